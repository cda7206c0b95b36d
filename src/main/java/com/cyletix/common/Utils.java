/*
 * Holds a static helper that form-encodes text for URLs and turns any failure into null.
 */
package com.cyletix.common;

import java.net.URLEncoder;

public class Utils {

	/*
	 * URI encodes the string as UTF-8, e.g. "a b&c" gives "a+b%26c". A null string, or one that
	 * cannot be encoded, gives null.
	 */
	public static String URIEncode(String string) {
		try {
			return URLEncoder.encode(string, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
