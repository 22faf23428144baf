/*
 * Holds a non-null value and rejects null at construction with IllegalArgumentException.
 */
package unnamed;

class WrappedValue<T> {
    final T value;
    WrappedValue(T wrapped)  {

        if( null == wrapped ) {
            throw new IllegalArgumentException("Wrapped Object can not be null.");
        }

        this.value = wrapped;
    }
}
