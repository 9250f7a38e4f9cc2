package co.velrario.pos;

public final class R {
    private R() {}

    public static final class color {
        public static int splash_background = 2130968593;

        private color() {}
    }

    public static final class drawable {
        public static int splash_mark = 2131099688;
        public static int splash_window = 2131099689;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131361792;

        private mipmap() {}
    }

    public static final class style {
        public static int Theme_Velrario = 2131558409;

        private style() {}
    }

    public static final class xml {
        public static int device_filter = 2131689473;
        public static int file_paths = 2131689474;

        private xml() {}
    }
}
