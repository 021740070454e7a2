package property;

/**
 * Integer-valued property with a final set.
 */
public abstract class IntegerProperty<T> extends Property<T, Integer> {

    public IntegerProperty(String name) {
        // Fixes the value type to Integer for every subclass.
        super(Integer.class, name);
    }

    /**
     * Note that this is the <code>final</code> implementation for <code>IntegerProperty</code>
     * objects; it unboxes the value and passes it to setInt.
     */
    @Override
    final public void set(T object, Integer value) {
        setInt(object, value.intValue());
    }

    public abstract void setInt(T object, int value);
}
