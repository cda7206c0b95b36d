package com.cyletix;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f02008b;
    }
    public static final class string {
        public static final int cobi_sdk=0x7f0800f1;
    }
}
