package com.torneto.service;

/** Application resources class */
public final class R {

    /** Styles */
    public static final class style {
        public static final int AppBaseTheme = 2131427328;
        public static final int AppTheme = 2131427341;
    }

    /** String values */
    public static final class string {
        /** App name */
        public static final int app_name = 2131230840;
        public static final int sdk_always_pass = 2131231430;
        public static final int sdk_bind_a_term = 2131231431;
        public static final int sdk_compatible_error = 2131231432;
        public static final int sdk_connect_any_term = 2131231433;
        public static final int sdk_download_complete = 2131231434;
        public static final int sdk_download_failed = 2131231435;
        public static final int sdk_downloading = 2131231436;
        public static final int sdk_downloading2 = 2131231437;
        public static final int sdk_function_borbiden = 2131231438;
        public static final int sdk_has_no_account = 2131231439;
        public static final int sdk_home_model_error = 2131231440;
        public static final int sdk_no_download = 2131231441;
        public static final int sdk_sd_not_available = 2131231442;
        public static final int sdk_select_any_term = 2131231443;
        public static final int sdk_select_bind_term = 2131231444;
        public static final int sdk_select_or_bound_any_term = 2131231445;
        public static final int sdk_select_wifi_term = 2131231446;
        public static final int sdk_server_offline = 2131231447;
        public static final int sdk_term_going_to_sleep = 2131231448;
        public static final int sdk_term_going_to_startup = 2131231449;
        public static final int sdk_term_has_network = 2131231450;
        public static final int sdk_term_offline = 2131231451;
        public static final int sdk_term_package_url_error = 2131231452;
        public static final int sdk_upgrade_error_hint = 2131231453;
        public static final int success = 2131231529;
        public static final int upgrade_pkg_download_failed = 2131231615;
    }

    /** Mipmap (launcher icon) resource IDs */
    public static final class mipmap {
        /** Default icon set */
        public static final int ic_launcher = 2130903040;

        /** Round icon set */
        public static final int ic_launcher_round = 2130903041;
    }

    /** Drawable resource IDs */
    public static final class drawable {
        public static final int ic_launcher_background = 2130837600;
        public static final int ic_launcher_foreground = 2130837601;
        public static final int ic_launcher_foreground_1 = 2130838138;
        public static final int icon_logo = 2130837655;
    }

    /** Dimension resource IDs */
    public static final class dimen {
        /** Activity horizontal margin */
        public static final int activity_horizontal_margin = 2131296263;

        /** Activity vertical margin */
        public static final int activity_vertical_margin = 2131296264;
    }

    /** Raw resource IDs */
    public static final class raw {
        public static final int text_msg = 2131558400;
    }

    /** Color resource IDs */
    public static final class color {
        public static final int colorAccent = 2131492882;
        public static final int colorPrimary = 2131492883;
        public static final int colorPrimaryDark = 2131492884;
    }
}
