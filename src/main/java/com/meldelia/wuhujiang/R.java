package com.meldelia.wuhujiang;

public final class R {

    private R() {}

    public static final class drawable {

        private drawable() {}

        public static int icon = 2130968597;
        public static int img_tiaoguo_word = 2130968598;

    }

    public static final class id {

        private id() {}

        public static int account_back = 2131034145;
        public static int account_ensure = 2131034146;
        public static int common_progress_horizontal = 2131034158;
        public static int common_text = 2131034159;
        public static int ed_id = 2131034162;
        public static int ed_key = 2131034163;
        public static int enter_role_listview = 2131034164;
        public static int imageView = 2131034169;
        public static int progressBar = 2131034180;
        public static int result_bt = 2131034181;
        public static int result_title = 2131034182;
        public static int role_item = 2131034185;
        public static int textView1 = 2131034202;
        public static int textView2 = 2131034203;
        public static int textView3 = 2131034204;
        public static int textView4 = 2131034205;
        public static int view1 = 2131034208;

    }

    public static final class layout {

        private layout() {}

        public static int fanyou_bind = 2131165185;
        public static int fanyou_item_role = 2131165186;
        public static int fanyou_result = 2131165187;
        public static int fanyou_select_roles = 2131165188;
        public static int notification = 2131165189;

    }

    public static final class string {

        private string() {}

        public static int Cancle = 2131296256;
        public static int DownLoadError = 2131296257;
        public static int GOTOSDKExitMsg = 2131296258;
        public static int GoToSDKExitTitle = 2131296259;
        public static int NO = 2131296260;
        public static int NoSdCard = 2131296261;
        public static int PleaseCheckNet = 2131296262;
        public static int PleaseWait = 2131296263;
        public static int Sure = 2131296264;
        public static int SureToExitMsg = 2131296265;
        public static int SureToExitTitle = 2131296266;
        public static int Tishi = 2131296267;
        public static int UpdateText = 2131296268;
        public static int UpdateTextEnd = 2131296269;
        public static int UpdateTitle = 2131296270;
        public static int YES = 2131296271;
        public static int alypay_result_4000 = 2131296272;
        public static int alypay_result_4001 = 2131296273;
        public static int alypay_result_4003 = 2131296274;
        public static int alypay_result_4004 = 2131296275;
        public static int alypay_result_4005 = 2131296276;
        public static int alypay_result_4006 = 2131296277;
        public static int alypay_result_4010 = 2131296278;
        public static int alypay_result_6000 = 2131296279;
        public static int alypay_result_6001 = 2131296280;
        public static int alypay_result_6002 = 2131296281;
        public static int alypay_result_9000 = 2131296282;
        public static int app_name = 2131296283;
        public static int cangetfreecard = 2131296285;
        public static int cangetmiji = 2131296286;
        public static int confirm_install = 2131296307;
        public static int confirm_install_hint = 2131296308;
        public static int goodmorning = 2131296310;
        public static int goodmorningtips = 2131296311;
        public static int gzbm = 2131296316;
        public static int gzzbxz = 2131296317;
        public static int imageisnotrightformedtips = 2131296318;
        public static int installAli = 2131296319;
        public static int jtgczrc = 2131296320;
        public static int paying = 2131296321;
        public static int qyhjljs = 2131296323;
        public static int rectoolong = 2131296324;
        public static int tilineilifull = 2131296326;
        public static int twodaynologin = 2131296327;
        public static int zbqhbfb = 2131296328;
        public static int zfzgwj = 2131296329;

    }

    public static final class style {

        private style() {}

        public static int fanyou_DialogParent = 2131361799;
        public static int fanyou_txt_button = 2131361800;
        public static int fanyou_txt_main = 2131361801;
        public static int fanyou_txt_title = 2131361802;
        public static int fanyou_view_divider = 2131361803;

    }

}
