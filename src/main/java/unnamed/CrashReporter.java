/*
 * Reports crashes to a server in two ways. saveCrash writes a throwable's stack trace to the app's
 * crash log file, and reportCachedCrash later reads that file into a payload and uploads it.
 * reportException and reportExceptionWithExtra upload a live trace at once, skipping any trace
 * whose hash this instance has already sent. Both paths go through uploadReport, which submits the
 * request to the host and then deletes the crash file.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public final class CrashReporter extends ErrorReporter {
  public static final String EMPTY = "";
  private final AppEnvironment crashHost;
  /**
   * Hashes of traces already uploaded. They are held in memory only, so deduplication starts over
   * with each new instance, and each lookup scans the whole list.
   */
  private final ArrayList<String> sentHashes = new ArrayList<>();
  private final String crashFilePath;

  public CrashReporter(AppEnvironment host) {
    crashHost = host;
    crashFilePath = host.getAppInfo().getCrashLogPath();
  }

  private void uploadReport(CrashPayload payload) {
    try {
      final String host = AuthConfig.serverUrl;
      final UploadRequest uploadRequest = new UploadRequest(host, payload);
      uploadRequest.start(new ApiRequest.Callback() {
        @Override
        public void onSuccess() {
          crashHost.log("crash report success");
        }

        @Override
        public void onFailure(String error) {
          crashHost.log("crash report failed with " + error);
        }
      });
      crashHost.submit(uploadRequest);
      // The file is deleted right after submit rather than on onSuccess, so a cached crash whose
      // upload fails is not sent again.
      new File(crashFilePath).delete();
    } catch (Throwable ignore) {
    }
  }


  @Override
  public void reportCachedCrash() {
    final CrashPayload payload = CrashPayload.fromFile(crashFilePath);
    if (payload == null) {
      return;
    }
    uploadReport(payload);
  }

  @Override
  public void reportException(Throwable throwable) {
    reportExceptionWithExtra(throwable, null);
  }

  @Override
  public void reportExceptionWithExtra(Throwable throwable, String extra) {
    if (throwable == null) {
      return;
    }
    try {
      String stackTrace = stackTraceOf(throwable);
      if (TextUtils.isEmpty(stackTrace)) {
        return;
      }
      // Each distinct stack trace is reported only once
      String hash = HashUtils.hash(stackTrace.getBytes());
      if (sentHashes.contains(hash)) {
        return;
      }
      sentHashes.add(hash);
      // The marker is appended even when extra is null or empty, so every uploaded message carries
      // it.
      stackTrace += "\nmaaextra:";
      if (!TextUtils.isEmpty(extra)) {
        stackTrace += extra;
      }
      uploadReport(CrashPayload.fromMessage(stackTrace));
    } catch (Throwable ignore) {
    }
  }

  @Override
  public void saveCrash(Throwable throwable) {
    if (throwable == null) {
      return;
    }
    try {
      // writeFile overwrites the file, so only the latest saved crash waits for the next
      // reportCachedCrash.
      writeFile(stackTraceOf(throwable), crashFilePath);
    } catch (Throwable ignore) {
    }
  }

  /**
   * False for empty text or any I/O error, including one on close; an unchecked createNewFile is
   * harmless because FileOutputStream creates the file itself.
   */
  private static boolean writeFile(String text, String destPath) {
    if (TextUtils.isEmpty(text)) {
      return false;
    }
    FileOutputStream out = null;
    try {
      File f = new File(destPath);
      if (!f.exists()) {
        f.createNewFile();
      }
      out = new FileOutputStream(f);
      out.write(text.getBytes("utf-8"));
    } catch (IOException ex) {
      return false;
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException ignore) {
          return false;
        }
      }
    }
    return true;
  }

  private static String stackTraceOf(Throwable t) {
    StringWriter buffer = new StringWriter();
    PrintWriter printWriter = new PrintWriter(buffer);
    t.printStackTrace(printWriter);
    printWriter.close();
    String stackTrace = buffer.toString();
    // Longer traces are cut to their first 20480 characters; a 30000-character trace keeps
    // characters 0 to 20479.
    int end = 20480;
    if (stackTrace.length() > end) {
      return stackTrace.substring(0, end);
    }
    return stackTrace;
  }
}
