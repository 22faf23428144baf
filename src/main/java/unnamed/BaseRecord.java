/*
 * A plain holder of three values set through setters; until they are set, timestamp is 0 and type
 * and stackTrace are null.
 */
package unnamed;

/**
 * One recorded error: when it happened, its kind and its stack trace.
 */
public class BaseRecord {
    private long timestamp;
    private RecordType type;
    private String stackTrace;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(RecordType type) {
        this.type = type;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }
}
