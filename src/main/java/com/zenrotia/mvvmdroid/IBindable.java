/*
 * Binding contract for one model field: bind it with a change listener, rebind it to another
 * model, or unbind it.
 */
package com.zenrotia.mvvmdroid;

import java.lang.reflect.Field;

public interface IBindable<T>
{
    void bind(T model, Field field, ModelBinder.OnModelChangeListener listener);
    void rebind(T model);
    void unbind();
}
