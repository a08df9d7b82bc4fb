/*
 * Stand-in for Google Fit's data classes (play-services-fitness is not served): a named
 * value of a data point, whole or decimal.
 */
package com.google.android.gms.fitness.data;

public final class Field {

    public static final Field FIELD_STEPS = new Field("steps", false);
    public static final Field FIELD_CALORIES = new Field("calories", true);
    public static final Field FIELD_DISTANCE = new Field("distance", true);

    private final String name;
    private final boolean decimal;

    private Field(String name, boolean decimal) {
        this.name = name;
        this.decimal = decimal;
    }

    public String getName() {
        return name;
    }

    boolean isDecimal() {
        return decimal;
    }
}
