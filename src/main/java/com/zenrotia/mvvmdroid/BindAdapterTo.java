/*
 * Runtime annotation for fields or methods, giving a list view id, an item layout id and an
 * optional text view id that is -1 by default.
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
public @interface BindAdapterTo
{
    int viewId();
    int layoutId();
    int textViewId() default -1;
}
