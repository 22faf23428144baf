// Stand-in for the Mato acceleration SDK (can't be had here): one crash report: a stack trace, live or as saved in the crash file.
package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
        try {
            File file = new File(path);
            if (!file.isFile() || file.length() == 0) {
                return null;
            }
            return new CrashPayload(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    public String getText() {
        return text;
    }
}
