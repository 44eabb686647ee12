package my.talnodor.common;

/**
 * Common resources for this package.
 */
public final class R {
    public static final class string {
        public static final int errorParam = 0x7f05004b;
        public static final int noCameraApp = 0x7f05004a;
        public static final int fileNameTooLong = 0x7f05004c;
    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f020088;
    }

    public static final class layout {
        public static final int main = 0x7f030024;
    }
}
