package com.midator.paohuishengcun;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 2131689534;

        private string() {}
    }

    public static final class xml {
        public static int config = 2131886082;

        private xml() {}
    }

    public static final class mipmap {
        public static int app_icon = 2131558400;

        private mipmap() {}
    }

    public static final class style {
        public static int AppTheme = 2131755014;
        public static int PrivacyActivityTheme = 2131755205;
        public static int PrivacyDialogTheme = 2131755206;

        private style() {}
    }
}
