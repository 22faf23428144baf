/*
 * Clears a flag bit through a strategy picked once, when the class loads, by the running SDK
 * level: API 17 and later delegate to GravityCompat.getAbsoluteGravity, while earlier levels mask
 * out a single bit.
 */
package unnamed;

import android.os.Build;

public class ViewFlagsCompat {

    public static int clearFlag(int flag, int value) {
        return strategy.clearFlag(flag, value);
    }

    static FlagStrategy strategy;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            strategy = new Api17FlagStrategy();
        } else {
            strategy = new LegacyFlagStrategy();
        }

    }
    interface FlagStrategy {
        int clearFlag(int flag, int value);

    }
    static class Api17FlagStrategy implements FlagStrategy {

        @Override
        public int clearFlag(int flag, int value) {
            return android.support.v4.view.GravityCompat.getAbsoluteGravity(flag, value);
        }
    }

    static class LegacyFlagStrategy implements FlagStrategy {

        @Override
        public int clearFlag(int flag, int value) {
            // Clears only bit 23, so 0x00800003 gives 0x00000003; value is ignored.
            return flag &(~(1<<23));
        }
    }
}
