package pl.com.ixvovo.scanner;

public final class R {
    private R() {
    }

    public static final class array {
        public static int barcode_readers = 0x7f030000;
        public static int barcode_readers_values = 0x7f030001;

        private array() {
        }
    }

    public static final class color {
        public static int black = 0x7f060028;
        public static int purple_200 = 0x7f060277;
        public static int purple_500 = 0x7f060278;
        public static int purple_700 = 0x7f060279;
        public static int teal_200 = 0x7f06028a;
        public static int teal_700 = 0x7f06028b;
        public static int white = 0x7f060298;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg = 0x7f08005b;
        public static int bg_close = 0x7f080062;
        public static int ic_launcher_background = 0x7f0800b2;
        public static int ic_launcher_foreground = 0x7f0800b3;

        private drawable() {
        }
    }

    public static final class layout {
        public static int float_window = 0x7f0c004e;

        private layout() {
        }
    }

    public static final class raw {
        public static int barcodebeep = 0x7f100000;
        public static int beep = 0x7f100001;
        public static int msg = 0x7f100007;
        public static int serror = 0x7f100008;
        public static int serror1 = 0x7f100009;

        private raw() {
        }
    }

    public static final class string {
        public static int activity_action_from_service = 0x7f11001d;
        public static int activity_intent_filter_action = 0x7f11001e;
        public static int app_name = 0x7f110029;
        public static int datawedge_intent_key_data = 0x7f11009c;
        public static int datawedge_intent_key_label_type = 0x7f11009d;
        public static int datawedge_intent_key_source = 0x7f11009e;
        public static int no_camera_permission = 0x7f1101e4;
        public static int no_external_storage_permission = 0x7f1101ea;

        private string() {
        }
    }
}
