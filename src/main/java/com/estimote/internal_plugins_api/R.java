package com.estimote.internal_plugins_api;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131755103;
        public static final int error_no_bluetooth_enabled = 2131755298;
        public static final int error_no_bluetooth_le = 2131755299;
        public static final int error_no_location_permission = 2131755300;
        public static final int requesting_location_access = 2131755708;
        public static final int requesting_location_access_cancel = 2131755709;
        public static final int requesting_location_access_ok = 2131755710;
        public static final int requesting_location_access_rationale = 2131755711;
        public static final int requesting_location_permission = 2131755712;
        public static final int requesting_location_permission_rationale = 2131755713;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_Transparent = 2131820941;

        private style() {
        }
    }
}
