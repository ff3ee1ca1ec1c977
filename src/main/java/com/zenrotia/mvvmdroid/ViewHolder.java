/*
 * Holds the ViewInfo entries built by ModelBinder and replays them against a model. bind connects
 * each bindable with the change listener and runs each hook with the field's current value, rebind
 * refreshes both from a new model, and unbind releases only the bindables. Entries are kept in the
 * order given.
 */
package com.zenrotia.mvvmdroid;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class ViewHolder<T> {

    private static final String TAG = ViewHolder.class.getName();
    private final List<ViewInfo<T>> mViewInfos;

    public ViewHolder() {
        mViewInfos = new LinkedList<>();
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here.
     */
    public ViewHolder(List<ViewInfo<T>> viewInfos) {
        mViewInfos = viewInfos;
    }

    public ViewHolder(ViewHolder<T> other) {
        mViewInfos = new LinkedList<>(other.mViewInfos);
    }

    /**
     * Either argument may be null; entries of one come before those of other.
     */
    public ViewHolder(ViewHolder<T> one, ViewHolder<T> other) {
        mViewInfos = new LinkedList<>();
        if (one != null) {
            mViewInfos.addAll(one.mViewInfos);
        }
        if (other != null) {
            mViewInfos.addAll(other.mViewInfos);
        }
    }

    /**
     * Each entry has its own try, so one failing binder does not stop the rest.
     */
    public void bind(T model, ModelBinder.OnModelChangeListener onModelChangeListener) {
        for (ViewInfo<T> viewInfo : this.mViewInfos) {
            try {
                if (viewInfo.bindable != null) {
                    viewInfo.bindable.bind(model, viewInfo.field, onModelChangeListener);
                }
                if (viewInfo.hook != null) {
                    Object value = Util.getFieldValue(model, viewInfo.field);
                    viewInfo.hook.onBind(viewInfo.view, value);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Without the per-entry try of bind, an exception here stops the remaining entries.
     */
    public void rebind(T model) {
        for (ViewInfo<T> viewInfo : this.mViewInfos) {
            if (viewInfo.bindable != null) {
                viewInfo.bindable.rebind(model);
            }
            if (viewInfo.hook != null) {
                Object value = Util.getFieldValue(model, viewInfo.field);
                viewInfo.hook.onBind(viewInfo.view, value);
            }
        }
    }

    public void unbind() {
        for (ViewInfo<T> viewInfo : this.mViewInfos) {
            if (viewInfo.bindable != null) {
                viewInfo.bindable.unbind();
            }
        }
    }

    public String dump(T model) {
        StringBuilder builder = new StringBuilder();
        return builder.toString();
    }
}
