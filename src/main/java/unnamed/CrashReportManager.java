package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Crash reporting of the base screens, registered with the crash service's app id. The report
 * service can't be had, so an uncaught crash is written to the log with the callback's contact
 * and user id, then handed to the previous handler. Repeated calls only replace the callback.
 */
public class CrashReportManager {
  private static CrashReportCallback crashCallback;

  public static void init(Context context, String appId, CrashReportCallback callback) {
    final boolean install = crashCallback == null;
    crashCallback = callback;
    if (!install) {
      return;
    }
    final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      @Override
      public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("CrashReporter", "crash (contact " + crashCallback.getContact() + ", user " + crashCallback.getUserID() + ")", throwable);
        if (previous != null) {
          previous.uncaughtException(thread, throwable);
        }
      }
    });
  }
}
