// Stand-in for the crash-report service's SDK (can't be had here): keeps an uncaught crash as a
// CrashRecord file and sends it once to the local crash endpoint of the API host.
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Crash reporting of the base screens, registered with the crash service's app id. An uncaught
 * crash is kept as a CrashRecord in files/crashes before the previous handler runs. init (each
 * screen's onResume) sends the kept records when the callback asks for automatic upload, with its
 * contact, user id and description, to the crash endpoint of the API host, and deletes each one the
 * server took, so every crash is sent once. Repeated calls only replace the callback.
 */
public class CrashReportManager {
  private static CrashReportCallback crashCallback;
  private static File crashDir;
  /** Record files on their way, so a second init meanwhile doesn't send them again. */
  private static final Set<String> sending = new HashSet<>();

  public static void init(Context context, String appId, CrashReportCallback callback) {
    final boolean install = crashCallback == null;
    crashCallback = callback;
    crashDir = new File(context.getApplicationContext().getFilesDir(), "crashes");
    if (install) {
      final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
          save(new CrashRecord(throwable));
          if (previous != null) {
            previous.uncaughtException(thread, throwable);
          }
        }
      });
    }
    if (callback.shouldAutoUploadCrashes()) {
      sendSaved(appId);
    }
  }

  private static void save(CrashRecord record) {
    crashDir.mkdirs();
    File file = new File(crashDir, record.getTimestamp() + ".stacktrace");
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(String.valueOf(record.getStackTrace()).getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      Log.e("CrashReportManager", "crash not saved", e);
    }
  }

  private static void sendSaved(String appId) {
    File[] files = crashDir.listFiles();
    if (files == null) {
      return;
    }
    String url = ServerConfig.getApiUrl(Country2.valueOf(ServerConfig.region.name())) + "/api/crashes/" + Uri.encode(appId);
    for (final File file : files) {
      if (!sending.add(file.getName())) {
        continue;
      }
      String form = new Uri.Builder()
          .appendQueryParameter("raw", FileUtils.readFile(file.getPath()))
          .appendQueryParameter("contact", text(crashCallback.getContact()))
          .appendQueryParameter("userID", text(crashCallback.getUserID()))
          .appendQueryParameter("description", text(crashCallback.getDescription()))
          .build().getEncodedQuery();
      BaseApiClient.getDefault().sendRequest(new Request<ApiResponse>("POST", url, new HashMap<String, String>(),
          form.getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded", new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
              file.delete();
              sending.remove(file.getName());
            }

            @Override
            public void onError(ApiError apiError) {
              sending.remove(file.getName());
            }
          }, null, false));
    }
  }

  private static String text(String value) {
    return value == null ? "" : value;
  }
}
