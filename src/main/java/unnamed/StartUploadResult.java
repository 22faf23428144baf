/*
 * Plain data holder with public fields and no logic; callers fill and read it directly.
 */
package unnamed;

/**
 * Reply to starting an upload: where the blocks go (url, which carries a query), their size and the
 * upload's token.
 */
public class StartUploadResult {
    public boolean success;
    public Exception error;
    public String token;
    public String url;
    public int blockSize;
}
