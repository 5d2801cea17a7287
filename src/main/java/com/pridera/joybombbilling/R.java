package com.pridera.joybombbilling;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02004b;
    }
    public static final class id {
        public static final int jbsdk_btnClose=0x7f0a001f;
        public static final int jbsdk_btnHome=0x7f0a0020;
        public static final int jbsdk_webview=0x7f0a0021;
        public static final int menu_settings=0x7f0a003e;
    }
    public static final class layout {
        public static final int activity_billing=0x7f030000;
    }
    public static final class menu {
        public static final int activity_billing=0x7f090000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050002;
        public static final int menu_settings=0x7f050003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
