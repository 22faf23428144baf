/*
 * A one-value enum naming the kind of an error record.
 */
package unnamed;

/**
 * Kind of a recorded error; LEGIT is a real crash.
 */
public enum RecordType {
    LEGIT
}
