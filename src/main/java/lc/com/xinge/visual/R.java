package lc.com.xinge.visual;

public final class R {
    public static final class string {
        /**
         * The content of the <b>string</b> resource with name
         * 'app_name' in the project
         */
        public static final int app_name = 0x7f070022;
    }
}
