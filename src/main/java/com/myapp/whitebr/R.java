package com.myapp.whitebr;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int blob = 2131165284;
        public static int ic_launcher = 2131165326;
        public static int ic_launcher_background = 2131165327;
        public static int ic_launcher_foreground = 2131165328;
        public static int img = 2131165334;
        public static int logomain = 2131165335;
        public static int logomain_23 = 2131165336;
        public static int logow = 2131165337;
        public static int nfcbg1 = 2131165355;
        public static int smartphone = 2131165368;

        private drawable() {
        }
    }

    public static final class string {
        public static int app_name = 2131755035;
        public static int channel_description = 2131755038;
        public static int channel_name = 2131755039;
        public static int default_notification_channel_id = 2131755063;
        public static int first_fragment_label = 2131755071;
        public static int gcm_defaultSenderId = 2131755072;
        public static int google_api_key = 2131755073;
        public static int google_app_id = 2131755074;
        public static int google_crash_reporting_api_key = 2131755075;
        public static int google_storage_bucket = 2131755076;
        public static int hello_first_fragment = 2131755077;
        public static int hello_second_fragment = 2131755078;
        public static int next = 2131755121;
        public static int previous = 2131755127;
        public static int project_id = 2131755128;
        public static int second_fragment_label = 2131755130;
        public static int title_activity_main2 = 2131755132;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131820552;
        public static int AppTheme_AppBarOverlay = 2131820553;
        public static int AppTheme_NoActionBar = 2131820554;
        public static int AppTheme_PopupOverlay = 2131820555;

        private style() {
        }
    }

    public static final class navigation {
        public static int nav_graph = 2131558400;

        private navigation() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;

        private mipmap() {
        }
    }

    public static final class layout {
        public static int activity_home = 2131427356;
        public static int activity_login = 2131427357;
        public static int activity_main = 2131427358;
        public static int activity_nfc = 2131427359;
        public static int activity_nonet = 2131427360;
        public static int activity_scanner = 2131427361;
        public static int activity_sendotp = 2131427362;

        private layout() {
        }
    }

    public static final class id {
        public static int FirstFragment = 2131230725;
        public static int SecondFragment = 2131230729;
        public static int action_FirstFragment_to_SecondFragment = 2131230765;
        public static int action_SecondFragment_to_FirstFragment = 2131230766;
        public static int button = 2131230798;
        public static int gifImageView1 = 2131230858;
        public static int imageView = 2131230870;
        public static int nav_graph = 2131230916;
        public static int nfc_contents = 2131230920;
        public static int otp_id = 2131230929;
        public static int progressBar = 2131230940;
        public static int progressBar2 = 2131230941;
        public static int scannerView = 2131230953;
        public static int splashScreen = 2131230984;
        public static int thepass = 2131231023;
        public static int thephone = 2131231024;
        public static int view2 = 2131231042;

        private id() {
        }
    }

    public static final class dimen {
        public static int fab_margin = 2131099788;

        private dimen() {
        }
    }

    public static final class color {
        public static int colorAccent = 2131034157;
        public static int colorPrimary = 2131034158;
        public static int colorPrimaryDark = 2131034159;
        public static int ic_launcher_background = 2131034220;

        private color() {
        }
    }
}
