/*
 * Plain holder: a success flag and the renewed URL to upload to.
 */
package unnamed;

/**
 * Reply to renewing a refused upload URL.
 */
public class RetryResult {
    public boolean success;
    public String url;
}
