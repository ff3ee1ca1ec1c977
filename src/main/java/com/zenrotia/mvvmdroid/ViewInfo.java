/*
 * Pairs one found view with its model field and bindable or hook.
 */
package com.zenrotia.mvvmdroid;

import android.view.View;

import java.lang.reflect.Field;

class ViewInfo<T> {
    public View view;
    public Field field;
    public IBindable<T> bindable;
    public IBindHook hook;
}
