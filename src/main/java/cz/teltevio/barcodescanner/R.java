package cz.teltevio.barcodescanner;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int switch_thumb_colors = 2131100622;
        public static int switch_track_colors = 2131100629;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_flash = 2131230894;
        public static int ic_flashlight_off = 2131230895;
        public static int ic_flashlight_on = 2131230896;
    }

    public static final class id {
        private id() {
        }

        public static int bottomControlsArea = 2131296371;
        public static int btnFlashlight = 2131296377;
        public static int cameraContainer = 2131296392;
        public static int cameraPreview = 2131296393;
        public static int switchRememberZoom = 2131296778;
        public static int tvZoomValue = 2131296863;
        public static int viewfinderView = 2131296881;
        public static int zoomControlsGroup = 2131296894;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_ml_kit_scanner = 2131492898;
    }
}
