// Stand-in for the Mato acceleration SDK (can't be had here): one crash report: a stack trace, live or as saved in the crash file.
package unnamed;

public final class CrashPayload {
    private final String text;

    private CrashPayload(String text) {
        this.text = text;
    }

    public static CrashPayload fromMessage(String text) {
        return new CrashPayload(text);
    }

    // Null when no crash was saved.
    public static CrashPayload fromFile(String path) {
        String text = FileUtils.readFile(path);
        return text.isEmpty() ? null : new CrashPayload(text);
    }

    public String getText() {
        return text;
    }
}
