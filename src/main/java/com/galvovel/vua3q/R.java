package com.galvovel.vua3q;

public final class R {
    private R() {}

    public static final class drawable {

        public static int icon = 0x7f040015;

        private drawable() {}
    }

    public static final class string {

        public static int app_name = 0x7f09001b;
        public static int app_other = 0x7f09001c;
        public static int channel_sdk_interfase = 0x7f09001f;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f090020;

        public static int gcm_defaultSenderId = 0x7f090035;
        public static int google_api_key = 0x7f090038;
        public static int google_app_id = 0x7f090039;

        public static int google_crash_reporting_api_key = 0x7f09003a;

        public static int google_storage_bucket = 0x7f09003b;

        public static int project_id = 0x7f090042;

        private string() {}
    }

}
