/*
 * Runtime annotation for fields or methods, giving an expandable list view id, separate group and
 * child layout ids, and an optional text view id that is -1 by default.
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
public @interface BindExpandableAdapterTo
{
    int viewId();
    int groupLayoutId();
    int childLayoutId();
    int textViewId() default -1;
}
