package app.jaldenia.singhaclock;

public final class R {

    public static final class attr {
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2130968578;
        public static final int activity_vertical_margin = 2130968579;
        public static final int bluetooth_spp_padding = 2130968577;
        public static final int bluetooth_spp_text_size = 2130968576;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837504;
        public static final int rbsd_logo3 = 2130837505;
        public static final int singha_logo2 = 2130837506;
        public static final int singhalogo = 2130837507;
        public static final int singhalogo3 = 2130837508;
        public static final int singhalogo4 = 2130837509;
    }

    public static final class id {
        public static final int action_settings = 2131230737;
        public static final int btnConnect = 2131230723;
        public static final int btnSend = 2131230724;
        public static final int btnSetTemp = 2131230732;
        public static final int button_scan = 2131230736;
        public static final int imageView1 = 2131230734;
        public static final int imageView2 = 2131230720;
        public static final int list_devices = 2131230735;
        public static final int radio0 = 2131230728;
        public static final int radio1 = 2131230729;
        public static final int radio2 = 2131230730;
        public static final int radio3 = 2131230731;
        public static final int radioGroup1 = 2131230727;
        public static final int switch1 = 2131230721;
        public static final int textView1 = 2131230726;
        public static final int textView2 = 2131230733;
        public static final int timePicker1 = 2131230722;
        public static final int txtConnectTo = 2131230725;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int device_list = 2130903041;
        public static final int device_name = 2130903042;
    }

    public static final class menu {
        public static final int main = 2131165184;
    }

    public static final class string {
        public static final int action_settings = 2131034113;
        public static final int app_name = 2131034112;
        public static final int hello_world = 2131034114;
        public static final int time_mode = 2131034115;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
    }
}
