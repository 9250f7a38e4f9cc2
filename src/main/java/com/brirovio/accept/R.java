package com.brirovio.accept;

public final class R {
    private R() {}

    public static final class xml {
        public static int accept_file_paths = 2131689472;

        private xml() {}
    }
}
