package unnamed;

/**
 * A property is a key that describes a value of a certain type that can be get/set
 * on a containing object of another type.
 *
 * @param <T> The class to use this property
 * @param <V> The value type of this property
 */
public abstract class Property<T, V> {
    private final Class<V> valueType;
    private final String name;

    public Property(Class<V> valueType, String name) {
        this.name = name;
        this.valueType = valueType;
    }

    /**
     * Properties are read-only by default; a writable one overrides set. Example message:
     * "Property alpha is read-only".
     */
    public void set(T object, V value) {
        throw new UnsupportedOperationException("Property " + getName() + " is read-only");
    }

    public abstract V get(T object);

    public String getName() {
        return name;
    }

}
