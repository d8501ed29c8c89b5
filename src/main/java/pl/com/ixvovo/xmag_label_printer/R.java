package pl.com.ixvovo.xmag_label_printer;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int printer_resolution_not_supported_epl = 2131821160;
    }
}
