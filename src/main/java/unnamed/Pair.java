/*
 * A mutable holder for one string key and one int value, settable but with no getters.
 */
package unnamed;

/** A string key mapped to an int value. */
public class Pair {
    private String key;
    private int value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
