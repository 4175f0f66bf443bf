package com.google.android.gms.plus;

public final class R {

    private R() {}

    public static final class drawable {

        private drawable() {}

        public static final int ic_plusone_medium_off_client = 2131230930;

        public static final int ic_plusone_small_off_client = 2131230931;

        public static final int ic_plusone_standard_off_client = 2131230932;

        public static final int ic_plusone_tall_off_client = 2131230933;
    }
}
