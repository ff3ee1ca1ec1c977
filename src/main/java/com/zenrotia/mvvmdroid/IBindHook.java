/*
 * Callback that takes a view and a model object; BindHook names this type.
 */
package com.zenrotia.mvvmdroid;

import android.view.View;

public interface IBindHook
{
    void onBind(View view, Object model);
}
