/*
 * Groups a level test and a storage probe; the probe is null unless external storage is mounted
 * for reading and writing.
 */
package unnamed;

import android.os.Environment;

/**
 * What decides where Logger writes: the level rule, and the external storage's free space.
 */
final class LogSettings {

    static final class LevelPolicy {
        /** Levels from the threshold up are written to the file. */
        static boolean isLoggable(int threshold, int level) {
            // Level bits grow with severity, so a numeric compare works: threshold 4 passes 8 and
            // 16, but not 1 or 2.
            return level >= threshold;
        }
    }

    interface LevelSettings {
        long getMinFreeSpace();
    }

    static final class LevelSettingsProvider {
        /** The mounted external storage's settings, or null when there is none. */
        static LevelSettings get() {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
            return new LevelSettings() {
                @Override
                public long getMinFreeSpace() {
                    // Queried on each call, so it reports the usable bytes at that moment.
                    return Environment.getExternalStorageDirectory().getUsableSpace();
                }
            };
        }
    }
}
