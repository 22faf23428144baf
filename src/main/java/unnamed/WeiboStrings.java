/*
 * Groups fixed int identifiers in a nested class; as compile-time constants, their values are
 * copied into each caller when it is compiled.
 */
package unnamed;

public final class WeiboStrings
{
    public static final class Strings
    {
        public static final int app_name = 2131493010;
        public static final int dialog_positive_button_label = 2131493056;
        public static final int weibosdk_demo_toast_share_canceled = 2131493494;
        public static final int weibosdk_demo_toast_share_failed = 2131493495;
        public static final int weibosdk_demo_toast_share_success = 2131493496;
    }
}
