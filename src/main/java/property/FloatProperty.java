package property;

/**
 * A property of type <code>Float</code> whose value can be set as a primitive
 * <code>float</code> through {@link #setFloat(Object, float)}.
 */
public abstract class FloatProperty<T> extends Property<T, Float> {

    /**
     * A constructor that takes a name for this Property.
     */
    public FloatProperty(String name) {
        // Fixes the value type to Float for every subclass.
        super(Float.class, name);
    }

    /**
     * A type-specific variant of {@link #set(Object, Object)} for values of type
     * <code>float</code>.
     */
    public abstract void setFloat(T object, float value);

    /**
     * Note that this is the <code>final</code> implementation for <code>FloatProperty</code>
     * objects; instead of override this method, you should instead override
     * {@link #setFloat(Object, float)}, which avoids the need for the Float wrapper object.
     */
    @Override
    final public void set(T object, Float value) {
        // Unboxes value, so a null Float throws NullPointerException before setFloat runs.
        setFloat(object, value);
    }

}
