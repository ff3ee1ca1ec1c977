/*
 * Static helpers turn a boxed boolean, number or String into a requested primitive or String,
 * choosing the branch by the value's runtime class. Unsupported classes are logged and yield zero
 * or false rather than throwing, but malformed numeric strings still throw. The is-like predicates
 * accept both the primitive and the wrapper class, so a member type of int.class is handled the
 * same as Integer.class.
 */
package com.zenrotia.mvvmdroid;

import android.util.Log;

public final class Conversion
{
    private static final String TAG = Conversion.class.getName();

    static <T> boolean toBoolean(T t)
    {
        // t must not be null, since getClass would throw. Because t is an object, its class is
        // always the wrapper, so the wrapper comparisons are the ones that match.
        Class<?> type = t.getClass();
        boolean result = false;

        // Numbers are true when non-zero, so 0.5f gives true. A String is true only for "true" in
        // any letter case, so "yes" gives false. Other types fall through to logError and stay
        // false.
        if (type.equals(boolean.class) || type.equals(Boolean.class))
            result = (Boolean) t;
        else if (type.equals(int.class) || type.equals(Integer.class))
            result = ((int)t != 0);
        else if (type.equals(float.class) || type.equals(Float.class))
            result = ((float)t != 0.0f);
        else if (type.equals(double.class) || type.equals(Double.class))
            result = ((double)t != 0.0);
        else if (type.equals(long.class) || type.equals(Long.class))
            result = ((long)t != 0L);
        else if (type.equals(String.class))
            result = Boolean.valueOf((String) t);
        else
            logError(t, result);
        return result;
    }

    static <T> int toInt(T t)
    {
        Class<?> type = t.getClass();
        int result = 0;

        // Float and Double are truncated toward zero and clamped, so 2.9f gives 2, -2.9 gives -2
        // and 1e10 gives 2147483647. A Long keeps its low 32 bits, so 4294967297L gives 1. A
        // String such as "1.5" throws NumberFormatException.
        if (type.equals(boolean.class) || type.equals(Boolean.class))
            result = ((boolean)t ? (1) : (0));
        else if (type.equals(int.class) || type.equals(Integer.class))
            result = (int) t;
        else if (type.equals(float.class) || type.equals(Float.class))
            result = ((Float)t).intValue();
        else if (type.equals(double.class) || type.equals(Double.class))
            result = ((Double)t).intValue();
        else if (type.equals(long.class) || type.equals(Long.class))
            result = ((Long)t).intValue();
        else if (type.equals(String.class))
            result = Integer.valueOf((String) t);
        else
            logError(t, result);
        return result;
    }

    static <T> float toFloat(T t)
    {
        Class<?> type = t.getClass();
        float result = 0.0f;

        // Values with more significant bits than a float can hold are rounded, so 16777217 as an
        // Integer or Long gives 16777216.0f.
        if (type.equals(boolean.class) || type.equals(Boolean.class))
            result = ((boolean)t ? (1.0f) : (0.0f));
        else if (type.equals(int.class) || type.equals(Integer.class))
            result = ((Integer)t).floatValue();
        else if (type.equals(float.class) || type.equals(Float.class))
            result = (float) t;
        else if (type.equals(double.class) || type.equals(Double.class))
            result = ((Double)t).floatValue();
        else if (type.equals(long.class) || type.equals(Long.class))
            result = ((Long)t).floatValue();
        else if (type.equals(String.class))
            result = Float.valueOf((String) t);
        else
            logError(t, result);
        return result;
    }

    static <T> double toDouble(T t)
    {
        Class<?> type = t.getClass();
        // The 0.0f start widens to 0.0. A Float is widened exactly, so 0.1f becomes
        // 0.10000000149011612, not 0.1.
        double result = 0.0f;

        if (type.equals(boolean.class) || type.equals(Boolean.class))
            result = ((boolean)t ? (1.0) : (0.0));
        else if (type.equals(int.class) || type.equals(Integer.class))
            result = ((Integer)t).doubleValue();
        else if (type.equals(float.class) || type.equals(Float.class))
            result = ((Float)t).floatValue();
        else if (type.equals(double.class) || type.equals(Double.class))
            result = (double) t;
        else if (type.equals(long.class) || type.equals(Long.class))
            result = ((Long)t).doubleValue();
        else if (type.equals(String.class))
            result = Double.valueOf((String) t);
        else
            logError(t, result);
        return result;
    }

    static <T> long toLong(T t)
    {
        Class<?> type = t.getClass();
        long result = 0L;

        // Float and Double truncate toward zero, NaN gives 0, and out-of-range values clamp to
        // Long.MAX_VALUE or Long.MIN_VALUE; an Integer widens unchanged.
        if (type.equals(boolean.class) || type.equals(Boolean.class))
            result = ((boolean)t ? (1L) : (0L));
        else if (type.equals(int.class) || type.equals(Integer.class))
            result = ((Integer)t).intValue();
        else if (type.equals(float.class) || type.equals(Float.class))
            result = ((Float)t).longValue();
        else if (type.equals(double.class) || type.equals(Double.class))
            result = ((Double)t).longValue();
        else if (type.equals(long.class) || type.equals(Long.class))
            result = (long) t;
        else if (type.equals(String.class))
            result = Long.valueOf((String) t);
        else
            logError(t, result);
        return result;
    }

    static <T> String toString(T t)
    {
        // A null argument yields the string "null" rather than an exception.
        return String.valueOf(t);
    }

    public static boolean isBooleanLike(Class<?> type)
    {
        return type.equals(boolean.class) || type.equals(Boolean.class);
    }

    public static boolean isIntegerLike(Class<?> type)
    {
        return type.equals(int.class) || type.equals(Integer.class);
    }

    public static boolean isFloatLike(Class<?> type)
    {
        return type.equals(float.class) || type.equals(Float.class);
    }

    public static boolean isDoubleLike(Class<?> type)
    {
        return type.equals(double.class) || type.equals(Double.class);
    }

    public static boolean isLongLike(Class<?> type)
    {
        return type.equals(long.class) || type.equals(Long.class);
    }


    private static <From, To> void logError(From from, To to)
    {
        // The target is the boxed default, so toInt(new Object()) logs a conversion from
        // java.lang.Object to java.lang.Integer.
        String format = String.format("cannot convert from \"%s\" to \"%s\"", from.getClass().getName(), to.getClass().getName());
        Log.e(TAG, format);
    }
}
