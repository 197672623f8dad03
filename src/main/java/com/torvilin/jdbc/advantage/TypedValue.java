/*
 * Carries one primitive result from a column getter, with one public field per type. Each factory
 * fills only its matching field and leaves the others at zero or false, so a caller must read the
 * field that matches the getter it called. In the column getters, SQL NULL is signalled by a null
 * TypedValue, not by a field.
 */
package com.torvilin.jdbc.advantage;

class TypedValue {

    TypedValue()
        throws ADSException {
        // The no-argument constructor always throws, so instances come only from the of factories.
        throw new ADSException("", null, 5400);
    }

    private TypedValue(boolean flag) {
        booleanValue = flag;
    }

    private TypedValue(byte value) {
        byteValue = value;
    }

    private TypedValue(short value) {
        shortValue = value;
    }

    private TypedValue(int i) {
        intValue = i;
    }

    private TypedValue(long l) {
        longValue = l;
    }

    private TypedValue(float f) {
        floatValue = f;
    }

    private TypedValue(double d) {
        doubleValue = d;
    }

    public static TypedValue of(boolean flag)
    {
        return new TypedValue(flag);
    }

    public static TypedValue of(byte value)
    {
        return new TypedValue(value);
    }

    public static TypedValue of(short value)
    {
        return new TypedValue(value);
    }

    public static TypedValue of(int i)
    {
        return new TypedValue(i);
    }

    public static TypedValue of(long l)
    {
        return new TypedValue(l);
    }

    public static TypedValue of(float f)
    {
        return new TypedValue(f);
    }

    public static TypedValue of(double d)
    {
        return new TypedValue(d);
    }

    public boolean booleanValue;
    public byte byteValue;
    public short shortValue;
    public int intValue;
    public long longValue;
    public float floatValue;
    public double doubleValue;
}
