package com.google.android.gms.maps;

import android.app.Fragment;

/**
 * Stand-in for the Google Maps Android API v2 MapFragment (platform-Fragment flavour). The code
 * only declares a field of this type, so it has no behaviour.
 */
public class MapFragment extends Fragment {
}
