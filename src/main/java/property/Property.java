package property;

/**
 * This class provides information about and provides access to properties of objects.
 * Subclasses of this class implement specific kinds of properties.
 *<p>
 * Parametrize this class: T corresponds to the class which has a property; V corresponds to the class of the property.
 */
public abstract class Property<T, V> {

    private final String name;
    private final Class<V> valueType;


    /**
     * A constructor that takes the value type and a name for this Property.
     */
    public Property(Class<V> valueType, String name) {
        // name is stored as given and may be null.
        this.name = name;
        // valueType is stored but has no getter in this class.
        this.valueType = valueType;
    }


    /**
     * Returns the name of this property.
     *
     * @return The name of this property. The name returned will be the same as the name
     * passed to {@link #Property(Class, String) super()} in the constructor of this object,
     * which could be <code>null</code>.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of this property on the given object. The default implementation
     * throws, as the property is read-only unless a subclass overrides this method.
     *
     * @param object The subject whose property is to be set.
     * @param value The new value of the property.
     */
    public void set(T object, V value) {
        // Subclasses that support writes must override this. FloatProperty and IntegerProperty do
        // so with a final override.
        throw new UnsupportedOperationException("Property " + getName() + " is read-only");
    }

    /**
     * 返回泛型 V 值。
     *
     * @param object the subject whose property is to be read.
     * @return the value of the property.
     */
    public abstract V get(T object);


}
