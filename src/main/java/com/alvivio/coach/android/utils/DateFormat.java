/*
 * An empty public class with no fields or methods.
 */
package com.alvivio.coach.android.utils;

public class DateFormat {
}
