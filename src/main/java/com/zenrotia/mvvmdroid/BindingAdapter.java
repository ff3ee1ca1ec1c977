/*
 * BaseAdapter that inflates one layout per list item and binds each model to its row through
 * ModelBinder. It keeps the resulting ViewHolder in the view's tag, so a recycled row only needs a
 * rebind. When the backing list also implements IObservable, the adapter subscribes to it and
 * refreshes the AdapterView on every notification.
 */
package com.zenrotia.mvvmdroid;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Binding Adapter.
 *
 * Adapts collections of plain old Java objects to AdapterViews.
 */
public class BindingAdapter<T> extends BaseAdapter
{
    private static final String TAG = BindingAdapter.class.getName();
    private final int mItemLayoutId;
    private final LayoutInflater mInflater;
    private final List<T> mModels;
    private final ModelBinder.OnModelChangeListener mListener;


    public BindingAdapter(Context context, List<T> models, int itemLayoutId,
                          ModelBinder.OnModelChangeListener listener)
    {
        mItemLayoutId = itemLayoutId;
        mInflater = LayoutInflater.from(context);
        mModels = models;
        mListener = listener;
        // Only observable lists refresh on their own; with a plain List the caller must call
        // notifyDataSetChanged after each change.
        if (mModels instanceof IObservable)
        {
            IObservable observableModels = (IObservable)mModels;
            observableModels.addObserver(new IObservable.IObserver()
            {
                @Override
                public void onNotified(Object data)
                {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getCount()
    {
        return mModels.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder<T> holder;
        View view = convertView;
        T model = mModels.get(position);
        if (convertView == null)
        {
            // The view is inflated without attaching it to parent, as AdapterView requires; the
            // fresh view is then bound and its holder is stored as the tag.
            view = mInflater.inflate(mItemLayoutId, parent, false);
            holder = populateView(view, model, mListener);
        }
        else
        {
            try
            {
                // Because of erasure, the cast checks only for ViewHolder. A foreign tag throws
                // ClassCastException and a missing tag throws NullPointerException on rebind, and
                // both cases fall through to a full bind below.
                holder = (ViewHolder<T>) view.getTag();
                holder.rebind(model);
            }
            catch (Exception e)
            {
                holder = populateView(view, model, mListener);
            }
        }
        Log.d(TAG, String.format("getView(%4d, %40s, %s):\n%s", position, convertView, parent, holder.dump(model)));
        return view;
    }

    private static <T> ViewHolder<T> populateView(View view, T model, ModelBinder.OnModelChangeListener listener)
    {
        ViewHolder<T> viewHolder = ModelBinder.bind(model, view, listener);
        view.setTag(viewHolder);
        return viewHolder;
    }
}
