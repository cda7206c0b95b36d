/*
 * Holds the string keys under which values are put into and read back from bundles. Each value is
 * spelled the same as its constant name, so a sender and a receiver stay matched as long as both
 * refer to the same constant rather than retyping the literal.
 */
package com.garnolia.lib.mix.miscellaneous;

/**
 * Constants for naming the keys of the bundle arguments used as Android intents
 * extras
 */
public class BundleKeys
{
    public static final String USERNAME = "USERNAME";
    public static final String PASSWORD = "PASSWORD";
    public static final String ORGANISATION_ID = "ORGANISATION_ID";
    public static final String SITE_ID = "SITE_ID";
    public static final String SUBTRIP_ID = "SUBTRIP_ID";
    public static final String POSITION_ID = "POSITION_ID";
    public static final String MOVEMENT_ID = "MOVEMENT_ID";
    public static final String EVENT_ID = "EVENT_ID";
    public static final String TITLE_TEXT = "TITLE_TEXT";
    public static final String WEB_VIEW_CONTENT = "WEB_VIEW_CONTENT";
    public static final String ASSET_ID = "ASSET_ID";
    public static final String VEHICLE_ID = "VEHICLE_ID";
    public static final String DRIVER_ID = "DRIVER_ID";
    public static final String ASSET_TYPE = "ASSET_TYPE";
    public static final String MAP_OVERLAY_TYPE = "MAP_OVERLAY_TYPE";
    public static final String ALLOW_ASSOCIATED_NAVIGATION = "ALLOW_ASSOCIATED_NAVIGATION";
    
    /**
     * These four keys carry a progress dialog's title, message, indeterminate flag and cancelable
     * flag between the code that builds the bundle and the code that reads it back.
     */
    public static final String PROGRESS_DIALOG_TITLE = "PROGRESS_DIALOG_TITLE";
    public static final String PROGRESS_DIALOG_MESSAGE = "PROGRESS_DIALOG_MESSAGE";
    public static final String PROGRESS_DIALOG_INDETERMINATE = "PROGRESS_DIALOG_INDETERMINATE";
    public static final String PROGRESS_DIALOG_CANCELABLE = "PROGRESS_DIALOG_CANCELABLE";
}
