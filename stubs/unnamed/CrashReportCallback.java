// Part of the stand-in for the crash-report service's SDK (can't be had here): the callback that
// CrashReportManager.init asks about a crash.
package unnamed;

/**
 * What CrashReportManager.init asks about a crash; each answer defaults to none / false.
 */
public abstract class CrashReportCallback {

    public boolean ignoreDefaultHandler() {
        return false;
    }

    public String getContact() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getUserID() {
        return null;
    }

    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
