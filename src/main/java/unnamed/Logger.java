/*
 * Routes log calls through one shared instance. Each call goes to a dispatcher, and calls whose
 * level passes the policy check are also handed to an asynchronous disk writer. The writer's
 * configuration and directory are fixed once when the class loads, before any instance exists.
 * reset closes the writer and drops the instance, so the next call builds a fresh one.
 */
package unnamed;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class Logger
{
  public static final String TAG = LogLevels.LOG_TAG;
  public static Logger instance = null;
  /**
   * Instance initializer, so it runs at each construction after the static block has set
   * diskCacheConfig; releaseCache sets it to null.
   */
  protected AsyncLogWriter diskCache = new AsyncLogWriter(diskCacheConfig);

  protected static final DiskCacheConfig diskCacheConfig;

  public static Logger getInstance()
  {
    // The outer null test skips the lock once an instance exists; the inner one stops two threads
    // that both saw null from each building one.
    if (instance == null)
      synchronized (Logger.class)
      {
        if (instance == null)
        {
          instance = new Logger();
        }
      }
    return instance;
  }

  private Logger()
  {
  }

  static
  {
    int maxFileCount = LogLevels.MAX_FILE_COUNT;
    long maxCacheSize = LogLevels.MAX_CACHE_SIZE;
    File cacheDir = createCacheDir();
    diskCacheConfig = new DiskCacheConfig(cacheDir, maxFileCount, LogLevels.BUFFER_SIZE, LogLevels.FLUSH_DELAY_MS, LogLevels.MAX_LINE_LENGTH, LogLevels.FLUSH_LIMIT, 10, LogLevels.ROTATE_INTERVAL_MS, maxCacheSize);
  }

  protected void log(int level, String tag, String word, Throwable t)
  {
    // Dispatch happens for every call whatever the level; only the disk write below is filtered.
    LogDispatcher.instance.dispatch(level, Thread.currentThread(), System.currentTimeMillis(), tag, word, t);
    if (LogSettings.LevelPolicy.isLoggable(LogLevels.LEVEL, level))
    {
      AsyncLogWriter cache = this.diskCache;
      // Null once releaseCache has run on this instance, so later calls on it skip the disk write.
      if (cache == null)
      {
        return;
      }
      cache.write(level, Thread.currentThread(), System.currentTimeMillis(), tag, word, t);
    }
  }

  /**
   * Levels double per step: v is 1, d 2, i 4, w 8 and e 16.
   */
  public static final void v(String tag, String word)
  {
    getInstance().log(1, tag, word, null);
  }

  public static final void d(String tag, String word)
  {
    getInstance().log(2, tag, word, null);
  }

  public static final void d(String tag, String word, Throwable t)
  {
    getInstance().log(2, tag, word, t);
  }

  public static final void i(String tag, String word)
  {
    getInstance().log(4, tag, word, null);
  }

  public static final void w(String tag, String word)
  {
    getInstance().log(8, tag, word, null);
  }

  public static final void e(String tag, String word)
  {
    getInstance().log(16, tag, word, null);
  }

  public static final void e(String tag, String word, Throwable t)
  {
    getInstance().log(16, tag, word, t);
  }

  public static void reset()
  {
    synchronized(Logger.class) {
      // With no instance yet, getInstance builds one just to release it, so reset always ends with
      // instance null.
      getInstance().releaseCache();
      if (null != instance)
        instance = null;
    }
  }

  protected static File createCacheDir()
  {
    String subDir = StorageUtil.getSubDirName();
    // TextUtils.isEmpty covers both null and empty, so either falls back to "default".
    if (TextUtils.isEmpty(subDir))
    {
      subDir = "default";
    }
    String dir = LogLevels.LOG_DIR + File.separator + subDir;
    LogSettings.LevelSettings levelSettings = LogSettings.LevelSettingsProvider.get();
    // External storage is chosen only when level settings exist and their minimum free space
    // exceeds LogLevels.MIN_FREE_SPACE; otherwise the app's files directory is used.
    boolean diskSettingOverrideAvailable = (levelSettings != null) && (levelSettings.getMinFreeSpace() > LogLevels.MIN_FREE_SPACE);
    if (diskSettingOverrideAvailable)
    {
      return new File(Environment.getExternalStorageDirectory(), dir);
    }
    return new File(StorageUtil.getFilesDir(), dir);
  }

  protected void releaseCache()
  {
    if (this.diskCache != null) {
      // close runs before shutdown, and the field is cleared last so later log calls return early.
      this.diskCache.close();
      this.diskCache.shutdown();
      this.diskCache = null;
    }
  }
}
