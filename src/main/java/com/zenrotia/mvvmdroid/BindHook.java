/*
 * Runtime annotation for fields or methods that names one or more view ids together with an
 * IBindHook implementation class.
 */
package com.zenrotia.mvvmdroid;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface BindHook
{
    int[] viewId();
    Class<? extends IBindHook> hook();
}
