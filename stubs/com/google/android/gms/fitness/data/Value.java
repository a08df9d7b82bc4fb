/*
 * Stand-in for Google Fit's data classes (play-services-fitness is not served): the value of
 * one field of a data point.
 */
package com.google.android.gms.fitness.data;

public final class Value {

    private final boolean decimal;
    private double number = 0;

    Value(boolean decimal) {
        this.decimal = decimal;
    }

    public void setInt(int value) {
        number = value;
    }

    public void setFloat(float value) {
        number = value;
    }

    void add(Value other) {
        number += other.number;
    }

    @Override
    public String toString() {
        return decimal ? Float.toString((float) number) : Long.toString((long) number);
    }
}
