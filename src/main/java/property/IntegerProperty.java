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
     * objects; it unboxes the value and passes it, boxed again, back to this method.
     */
    @Override
    final public void set(T object, Integer value) {
        set(object, Integer.valueOf(value.intValue()));
    }


}
