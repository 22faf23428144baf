/*
 * Holds a retry count, a timeout and a token for use across threads. The two numbers are atomics
 * read and written without locking, and the token is guarded by the object's own lock.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class RequestConfig
{
    private final AtomicInteger retryCount = new AtomicInteger(10);
    private final AtomicInteger timeout = new AtomicInteger(100);
    private String token = null;

    public final int getRetryCount()
    {
        return this.retryCount.get();
    }

    public final void setRetryCount(int count)
    {
        this.retryCount.set(count);
    }

    public final void setToken(String token)
    {
        synchronized(this) {
            this.token = token;
        }
    }

    public final String getToken()
    {
        synchronized(this) {
            String tmpToken = this.token;
            return tmpToken;
        }
    }

    public final void setTimeout(int timeout)
    {
        this.timeout.set(timeout);
    }

    public final int getTimeout()
    {
        return this.timeout.get();
    }

    public final boolean isTimeoutDisabled()
    {
        // -1 marks a disabled timeout, which isExhausted does not count as spent.
        return this.timeout.get() == -1;
    }

    public final boolean isExhausted()
    {
        // Exhausted when the timeout is exactly 0 or retries are 0 or below; the defaults of 10
        // and 100 start out not exhausted.
        return (this.timeout.get() == 0) || (this.retryCount.get() <= 0);
    }
}
