/*
 * Single-method contract that takes a model and one of its reflected fields.
 */
package com.zenrotia.mvvmdroid;

import java.lang.reflect.Field;

public interface ISettable<T>
{
    void set(T model, Field field);
}
