package com.zenrotia.barcodescanner;

public final class R {
    public static final class color {
        public static final int contents_text=0x7f08003b;
        public static final int encode_view=0x7f08003c;
        public static final int possible_result_points=0x7f08003d;
        public static final int result_minor_text=0x7f08003e;
        public static final int result_points=0x7f08003f;
        public static final int result_text=0x7f080040;
        public static final int result_view=0x7f080041;
        public static final int status_text=0x7f080042;
        public static final int transparent=0x7f08001a;
        public static final int viewfinder_laser=0x7f080043;
        public static final int viewfinder_mask=0x7f080044;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02015e;
    }
    public static final class id {
        public static final int debugging_snip=0x7f09003d;
        public static final int decode=0x7f090036;
        public static final int decode_failed=0x7f090037;
        public static final int decode_succeeded=0x7f090038;
        public static final int launch_product_query=0x7f090039;
        public static final int quit=0x7f09003a;
        public static final int restart_preview=0x7f09003b;
        public static final int return_scan_result=0x7f09003c;
    }
    public static final class string {
        public static final int app_name=0x7f0a001a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0c0000;
        public static final int AppTheme=0x7f0c0001;
    }
}
