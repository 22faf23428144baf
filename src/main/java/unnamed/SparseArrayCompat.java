package unnamed;

/**
 * 抄袭了Android的SparseArray API。
 */

public class SparseArrayCompat<E> implements Cloneable {
    /**
     * Slots holding this marker count as removed. gc drops them.
     */
    private static final Object DELETED = new Object();
    /**
     * True when the value slots may still hold DELETED. Index-based reads compact first, so
     * indices 0..size()-1 are always dense.
     */
    private boolean mGarbage = false;

    /**
     * Creates a new SparseArray containing no mappings.
     */
    public SparseArrayCompat() {
        // The capacity of 10 is still rounded by idealIntArraySize.
        this(10);
    }

    /**
     * Creates a new SparseArray containing no mappings that will not require
     * any additional memory allocation to store the specified number of
     * mappings.
     * 
     * @param initialCapacity The initial number of items that this array can support before it has to grow internally.
     */
    public SparseArrayCompat(int initialCapacity) {
        // A zero capacity shares the constant empty arrays instead of allocating new ones.
        if (initialCapacity == 0) {
            mKeys = ContainerHelpers.EMPTY_INTS;
            mValues = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = ContainerHelpers.idealIntArraySize(initialCapacity);
            mKeys = new int[initialCapacity];
            mValues = new Object[initialCapacity];
        }
        mSize = 0;
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * 返回当前数组的浅拷贝
     */
    public SparseArrayCompat<E> copy() {
        // Shallow copy: the arrays are new, but the stored values are shared. Cloneable is
        // implemented, so the catch branch and a null result cannot occur.
        SparseArrayCompat<E> clone = null;
        try {
            clone = (SparseArrayCompat<E>) super.clone();
            clone.mKeys = mKeys.clone();
            clone.mValues = mValues.clone();
        } catch (CloneNotSupportedException cnse) {
            /* ignore */
        }
        return clone;
    }

    /**
     * Compacts in place and keeps the order of the remaining entries. For example, values [a,
     * DELETED, b] with size 3 become [a, b, null] with size 2.
     */
    private void gc() {
        int n = mSize;
        int o = 0;
        int[] keys = mKeys;
        Object[] values = mValues;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    // Nulls the vacated slot so it keeps no reference to a moved value.
                    values[i] = null;
                }

                o++;
            }
        }

        mGarbage = false;
        mSize = o;
    }

    /**
     * Returns the number of key-value mappings that this SparseArray currently stores.
     */
    public int size() {
        if (mGarbage) {
            gc();
        }

        return mSize;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the key from the <code>index</code>th key-value mapping that this
     * SparseArray stores.
     */
    public int keyAt(int index) {
        if (mGarbage) {
            gc();
        }

        return mKeys[index];
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the value from the <code>index</code>th key-value mapping that this
     * SparseArray stores.
     */
    public E valueAt(int index) {
        if (mGarbage) {
            gc();
        }

        return (E)mValues[index];
    }

    /**
     * Removes all key-value mappings from this SparseArray.
     */
    public void clear() {
        // Only the values are nulled. Keys and array capacity stay, and are ignored while mSize is
        // 0.
        int n = mSize;
        Object[] values = mValues;
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        
        mSize = 0;
        mGarbage = false;
    }

    private Object[] mValues;
    private int[] mKeys;
    private int mSize;

    /**
     * This implementation composes a string by iterating over its mappings.
     */
    @Override
    public String toString() {
        // size() compacts first, so the loop below can read mSize directly.
        if (size() <= 0) {
            return "{}";
        }
        // Assumes about 28 characters per entry, so 10 entries reserve 280.
        StringBuilder buffer = new StringBuilder(mSize * 28);
        buffer.append('{');
        for (int i = 0; i < mSize; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            // Prevents endless recursion when the array contains itself.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

}
