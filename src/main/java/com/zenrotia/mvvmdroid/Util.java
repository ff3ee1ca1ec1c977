/*
 * Reads and writes model fields by reflection and builds list adapters for them. Both accessors
 * look for a public method named get or set plus the field name with its first letter capitalised,
 * and fall back to the field itself made accessible. Writes first convert the value to the target
 * type through Conversion. Failures inside the reflective calls are logged, not thrown, so callers
 * see null on a failed read and an unchanged model on a failed write. getAdapter picks between a
 * string ArrayAdapter and a BindingAdapter from the BindAdapterTo annotation.
 */
package com.zenrotia.mvvmdroid;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public final class Util {

    private static final String TAG = Util.class.getName();

    public static class Errors {
        /**
         * Thrown by ModelBinder when a model type is rejected.
         */
        public static final String SUPPORTED_TYPES =
                "The supported model type is a concrete class";
    }

    public static class Warnings {
        public static final String LISTVIEW_CHOICEMODE_NONE_BOUND =
                "ListView is bound but choice mode is \"none\"";
    }

    /**
     * Getter lookup is by name alone over public methods, inherited ones included; a field named
     * title is read through getTitle if present. A failed read is logged and yields null, which
     * looks the same as a field holding null.
     */
    public static Object getFieldValue(Object model, final Field field) {
        Method[] methods = model.getClass().getMethods();
        Method getter = findGetter(methods, field.getName());
        Object fieldValue = null;
        try {
            if (getter == null) {
                // Needed for private fields; the flag stays set on this Field object for later
                // reads.
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                fieldValue = field.get(model);
            } else {
                fieldValue = getter.invoke(model);
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Could not read the value of field \"%s\"", field.getName()), e);
        }
        return fieldValue;
    }

    /**
     * A found setter takes precedence over the field. The setter's first parameter type, or the
     * field type when writing directly, picks the conversion. Types are tested in the order
     * boolean, int, float, double, long, String, and any other type receives the value as is.
     */
    public static <T> void setFieldValue(Object model, Field field, T value) {
        try {
            Method[] methods = model.getClass().getMethods();
            Method setter = findSetter(methods, field.getName());
            if (setter == null) {
                Class<?> targetType = field.getType();

                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }

                if (Conversion.isBooleanLike(targetType)) {
                    field.setBoolean(model, Conversion.toBoolean(value));
                } else if (Conversion.isIntegerLike(targetType)) {
                    field.setInt(model, Conversion.toInt(value));
                } else if (Conversion.isFloatLike(targetType)) {
                    field.setFloat(model, Conversion.toFloat(value));
                } else if (Conversion.isDoubleLike(targetType)) {
                    field.setDouble(model, Conversion.toDouble(value));
                } else if (Conversion.isLongLike(targetType)) {
                    field.setLong(model, Conversion.toLong(value));
                } else if (targetType.equals(String.class)) {
                    field.set(model, Conversion.toString(value));
                } else {
                    field.set(model, value);
                }
            } else {
                Class<?>[] parameterTypes = setter.getParameterTypes();
                // A setter with no parameters matches by name but is never invoked.
                if (parameterTypes.length >  0) {
                    Class<?> targetType = parameterTypes[0];

                    if (Conversion.isBooleanLike(targetType)) {
                        setter.invoke(model, Conversion.toBoolean(value));
                    } else if (Conversion.isIntegerLike(targetType)) {
                        setter.invoke(model, Conversion.toInt(value));
                    } else if (Conversion.isFloatLike(targetType)) {
                        setter.invoke(model, Conversion.toFloat(value));
                    } else if (Conversion.isDoubleLike(targetType)) {
                        setter.invoke(model, Conversion.toDouble(value));
                    } else if (Conversion.isLongLike(targetType)) {
                        setter.invoke(model, Conversion.toLong(value));
                    } else if (targetType.equals(String.class)) {
                        setter.invoke(model, Conversion.toString(value));
                    } else {
                        setter.invoke(model, value);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not set value", e);
        }
    }

    /**
     * Returns null when the field lacks BindAdapterTo, when the value cannot be cast, or when the
     * field is neither an array nor a List.
     */
    public static <T> BaseAdapter getAdapter(Context context, T model, Field field, ModelBinder.OnModelChangeListener listener) {
        BaseAdapter adapter = null;
        BindAdapterTo annotation = field.getAnnotation(BindAdapterTo.class);
        if (annotation != null) {
            Object fieldValue = getFieldValue(model, field);
            try {
                // A textViewId other than -1 selects a plain ArrayAdapter, which needs the field
                // value to be a String[]; any other value throws ClassCastException, is logged,
                // and leaves the adapter null.
                if (annotation.textViewId() != -1) {
                    adapter = new ArrayAdapter<>(
                            context,
                            annotation.layoutId(),
                            annotation.textViewId(),
                            (String[]) fieldValue);
                } else {
                    List<T> models = null;

                    if (field.getType().isArray()) {
                        // Arrays.asList wraps the array without copying, so the adapter sees the
                        // array's own elements; an array of primitives fails the cast and is
                        // logged.
                        models = Arrays.asList((T[]) fieldValue);
                    } else if (List.class.isAssignableFrom(field.getType())) {
                        models = (List<T>) fieldValue;
                    }

                    if (models != null) {
                        adapter = new BindingAdapter<T>(
                                context,
                                models,
                                annotation.layoutId(),
                                listener);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return adapter;
    }

    /**
     * Returns the first method whose name matches, regardless of its parameters; boolean getters
     * named isX are not recognised.
     */
    private static Method findGetter(Method[] methods, String fieldName) {
        String getterName = String.format("get%s", uppercaseFirst(fieldName));
        Method getter = null;
        for (Method method : methods) {
            if (method.getName().equals(getterName)) {
                getter = method;
                break;
            }
        }
        return getter;
    }

    private static Method findSetter(Method[] methods, String fieldName) {
        String setterName = String.format("set%s", uppercaseFirst(fieldName));
        Method setter = null;
        for (Method method : methods) {
            if (method.getName().equals(setterName)) {
                setter = method;
                break;
            }
        }
        return setter;
    }

    /**
     * For the field name count this yields Count; Java field names are never empty, so charAt(0)
     * always has a character.
     */
    private static String uppercaseFirst(String string) {
        return new StringBuilder()
                .append(Character.toUpperCase(string.charAt(0)))
                .append(string.substring(1)).toString();
    }
}
