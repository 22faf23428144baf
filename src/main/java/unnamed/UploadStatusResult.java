/*
 * Plain data holder with public fields and no logic; callers fill and read it directly.
 */
package unnamed;

/**
 * Reply to asking how a completed upload is doing: failed, or the photo id (0 while the server is
 * still making the photo, with the delay to wait before asking again).
 */
public class UploadStatusResult {
    public boolean success;
    public Exception error;
    public boolean failed;
    public long photoId;
    public int retryDelayMillis;
}
