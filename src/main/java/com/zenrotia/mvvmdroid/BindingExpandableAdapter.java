/*
 * Expandable-list counterpart of BindingAdapter that reads groups and children from an
 * IBilevelList. It inflates the group or child layout and binds each model to its row through
 * ModelBinder, keeping the ViewHolder in the view's tag for reuse. The adapter passes itself as
 * the change listener for every binding and forwards those changes to the caller's listener. If
 * the model source implements IObservable, each notification triggers notifyDataSetChanged.
 */
package com.zenrotia.mvvmdroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

public class BindingExpandableAdapter<G, C> extends BaseExpandableListAdapter implements ModelBinder.OnModelChangeListener
{
    private final IBilevelList<G, C> mModels;
    private final int mGroupLayoutId;
    private final int mChildLayoutId;
    private final LayoutInflater mInflater;
    private final ModelBinder.OnModelChangeListener mListener;

    public BindingExpandableAdapter(Context context, IBilevelList<G, C> models, int groupLayoutId, int childLayoutId,
                                    ModelBinder.OnModelChangeListener listener)
    {
        mGroupLayoutId = groupLayoutId;
        mChildLayoutId = childLayoutId;
        mInflater = LayoutInflater.from(context);
        mModels = models;
        mListener = listener;
        // Observing works only when the IBilevelList implementation also implements IObservable;
        // otherwise the caller must refresh the adapter itself.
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
    public Object getChild(int groupPosition, int childPosition)
    {
        return mModels.get(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent)
    {
        C model = mModels.get(groupPosition, childPosition);
        // Passing this rather than mListener sends every child change through onModelChanged,
        // where a null caller listener is tolerated.
        return recycleView(convertView, model, mInflater, mChildLayoutId, parent, this);
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return mModels.getChildCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return mModels.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return mModels.getGroupCount();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        G model = mModels.get(groupPosition);
        return recycleView(convertView, model, mInflater, mGroupLayoutId, parent, this);
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    @Override
    public void onModelChanged(View view, Object value)
    {
        // mListener may be null; in that case changes are dropped silently instead of throwing.
        if (mListener != null)
            mListener.onModelChanged(view, value);
    }

    /**
     * Group and child views share this routine, and the type parameter lets it serve both G and C
     * models, each with its own layout id. A null convertView is inflated unattached and bound
     * from scratch.
     */
    private static <A> View recycleView(View convertView, A model, LayoutInflater inflater,
                                        int layoutId, ViewGroup parent, ModelBinder.OnModelChangeListener listener)
    {
        View view = convertView;
        if (convertView == null)
        {
            view = inflater.inflate(layoutId, parent, false);
            populateView(view, model, listener);
        }
        else
        {
            // A tag that is missing or is not a ViewHolder makes the rebind throw; the catch then
            // binds the recycled view again and replaces its tag.
            try
            {
                ViewHolder<A> holder = (ViewHolder<A>) view.getTag();
                holder.rebind(model);
            }
            catch(Exception e)
            {
                populateView(view, model, listener);
            }
        }
        return view;
    }

    private static <A> ViewHolder<A> populateView(View view, A model, ModelBinder.OnModelChangeListener listener)
    {
        ViewHolder<A> viewHolder = ModelBinder.bind(model, view, listener);
        view.setTag(viewHolder);
        return viewHolder;
    }
}
