/*
 * Binds fields of a plain model object to views under a root view by reflection. A static block
 * registers the built-in setter and labeler classes. bind then walks every declared field of the
 * model and its superclasses and matches each binding annotation (BindTo, BindAdapterTo,
 * BindExpandableAdapterTo, BindHook) to views found by id. Each found view is paired with the
 * first registered class that accepts it, and the resulting ViewInfo entries go into a ViewHolder,
 * which does the actual binding with the optional change listener. LabelsFor fields are applied to
 * their views at once instead. The class registries are static and shared by every call, so
 * classes added through the add methods apply to all later binds.
 */
package com.zenrotia.mvvmdroid;

import android.util.Log;
import android.view.View;

import com.zenrotia.mvvmdroid.labelables.ListViewLabelable;
import com.zenrotia.mvvmdroid.labelables.RadioGroupLabelable;
import com.zenrotia.mvvmdroid.labelables.SpinnerLabelable;
import com.zenrotia.mvvmdroid.labelables.TextViewLabelable;
import com.zenrotia.mvvmdroid.settables.CompoundButtonBinderSetter;
import com.zenrotia.mvvmdroid.settables.ExpandableListViewBinderSetter;
import com.zenrotia.mvvmdroid.settables.ListViewAdapterBinderSetter;
import com.zenrotia.mvvmdroid.settables.ListViewBinderSetter;
import com.zenrotia.mvvmdroid.settables.ProgressBarBinderSetter;
import com.zenrotia.mvvmdroid.settables.RadioGroupBinderSetter;
import com.zenrotia.mvvmdroid.settables.RatingBarBinderSetter;
import com.zenrotia.mvvmdroid.settables.SpinnerBinderSetter;
import com.zenrotia.mvvmdroid.settables.TextViewBinderSetter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ModelBinder<T> {
    private static final List<Class<? extends ISettable<?>>> sSettableClasses = new LinkedList<>();
    /**
     * Candidates tried in order by createBindable for BindTo and BindExpandableAdapterTo fields;
     * the first whose constructor accepts the view wins.
     */
    private static final List<Class<? extends IBindable<?>>> sBindableClasses = new LinkedList<>();
    /**
     * Candidate list consulted only by bindToAdapterView.
     */
    private static final List<Class<? extends IBindable<?>>> sAdapterBindableClasses = new LinkedList<>();
    /**
     * Unlike the bindable lists, every class here is applied to each labeled view, in registration
     * order.
     */
    private static final List<Class<? extends Labelable>> sLabelableClasses = new LinkedList<>();
    private final static String TAG;

    static {

        // Registration order matters: createBindable stops at the first class whose constructor
        // accepts a view, so the built-ins registered here are tried before any class added later
        // through addBindable.
        addSettable(CompoundButtonBinderSetter.class);
        addBindable(CompoundButtonBinderSetter.class);

        addSettable(ProgressBarBinderSetter.class);
        addBindable(ProgressBarBinderSetter.class);

        addSettable(RatingBarBinderSetter.class);
        addBindable(RatingBarBinderSetter.class);

        addSettable(TextViewBinderSetter.class);
        addBindable(TextViewBinderSetter.class);

        addSettable(SpinnerBinderSetter.class);
        addBindable(SpinnerBinderSetter.class);

        addSettable(ExpandableListViewBinderSetter.class);
        addBindable(ExpandableListViewBinderSetter.class);

        addSettable(ListViewBinderSetter.class);
        addBindable(ListViewBinderSetter.class);

        // Registered as adapter-bindable instead of bindable, which keeps it out of the candidates
        // for BindTo and BindExpandableAdapterTo fields.
        addSettable(ListViewAdapterBinderSetter.class);
        addAdapterBindable(ListViewAdapterBinderSetter.class);

        addSettable(RadioGroupBinderSetter.class);
        addBindable(RadioGroupBinderSetter.class);

        addLabelable(ListViewLabelable.class);
        addLabelable(RadioGroupLabelable.class);
        addLabelable(SpinnerLabelable.class);
        addLabelable(TextViewLabelable.class);

        TAG = ModelBinder.class.getName();
    }

    /**
     * Handed unchanged to ViewHolder.bind, which gives it to each bindable along with the model
     * and field.
     */
    public static interface OnModelChangeListener {
        void onModelChanged(View sender, Object model);
    }

    /**
     * Same as the three-argument form with no change listener.
     */
    public static <T> ViewHolder<T> bind(T model, View rootView) {
        return bind(model, rootView, null);
    }

    /**
     * Returns null for a null model without looking up any view; an unsupported model type throws
     * IllegalArgumentException before any field is read. Fields whose views or binders cannot be
     * found are logged and left out rather than failing the call.
     */
    public static <T> ViewHolder<T> bind(T model, View rootView, OnModelChangeListener onModelChangeListener) {
        ViewHolder<T> viewHolder = null;
        if (model != null) {
            raiseIfUnsupported(model);
            viewHolder = processFields(model, rootView);
            if (viewHolder != null) {
                viewHolder.bind(model, onModelChangeListener);
            }
        }
        return viewHolder;
    }

    /**
     * Appends clazz unless the same Class object is already present, so registering twice has no
     * effect.
     */
    public static <T> void addSettable(Class<?> clazz) {
        if (!sSettableClasses.contains(clazz)) {
            sSettableClasses.add((Class<? extends ISettable<?>>) clazz);
        }
    }

    /**
     * New classes go at the end, so they are only tried after every built-in from the static
     * block; a duplicate is ignored.
     */
    public static <T> void addBindable(Class<?> clazz) {
        if (!sBindableClasses.contains(clazz)) {
            sBindableClasses.add((Class<? extends IBindable<?>>) clazz);
        }
    }

    /**
     * Same rule as addBindable, for the list that bindToAdapterView consults.
     */
    public static <T> void addAdapterBindable(Class<?> clazz) {
        if (!sAdapterBindableClasses.contains(clazz)) {
            sAdapterBindableClasses.add((Class<? extends IBindable<?>>) clazz);
        }
    }

    /**
     * Each added class is constructed with the view for every LabelsFor target, so it needs a
     * public constructor taking a View.
     */
    public static <T> void addLabelable(Class<? extends Labelable> clazz) {
        if (!sLabelableClasses.contains(clazz)) {
            sLabelableClasses.add(clazz);
        }
    }

    /**
     * Collects ViewInfo entries for all fields in superclass-first order; a field that fails or
     * matches nothing adds no entries, so the holder may be empty but is never null.
     */
    private static <T> ViewHolder<T> processFields(T model, View rootView) {
        List<ViewInfo<T>> aggregateInfos = new LinkedList<>();

        Field[] fields = getAllDeclaredFields(model.getClass());
        for (Field field : fields) {
            List<ViewInfo<T>> infos = processField(model, rootView, field);
            if (infos != null) {
                aggregateInfos.addAll(infos);
            }
        }
        return new ViewHolder<>(aggregateInfos);
    }

    /**
     * Runs all four binding kinds on the same field, so one field can feed several views through
     * different annotations. Results are only added after all four calls return: an exception in
     * any of them is logged and the field contributes no views.
     */
    private static <T> List<ViewInfo<T>> processField(T model, View rootView, Field field) {
        List<ViewInfo<T>> views = new LinkedList<>();

        try {
            List<ViewInfo<T>> normalViews =
                    bindToNormalView(model, field, rootView);

            List<ViewInfo<T>> adapterViews =
                    bindToAdapterView(model, field, rootView);

            List<ViewInfo<T>> expandableAdapterViews =
                    bindToExpandableAdapterView(model, field, rootView);

            List<ViewInfo<T>> hookedViews =
                    bindHookToView(model, field, rootView);

            if (normalViews != null) {
                views.addAll(normalViews);
            }

            if (adapterViews != null) {
                views.addAll(adapterViews);
            }

            if (expandableAdapterViews != null) {
                views.addAll(expandableAdapterViews);
            }

            if (hookedViews != null) {
                views.addAll(hookedViews);
            }

            // Labels are written straight into the views now and never enter the holder; if this
            // throws, the views gathered above are already in the list and are still returned.
            applyLabels(model, field, rootView);

        } catch (Exception e) {
            Log.e(TAG, String.format("Failed processing field %s", field.getName()), e);
        }
        return views;
    }

    /**
     * True for a BindTo field unless its declared type is Collection, Map, a supertype of either
     * (for example Object, since Object is assignable from Collection), or an array.
     */
    private static boolean canBindToNormalView(Field field) {
        BindTo annotation = field.getAnnotation(BindTo.class);
        Class<?> fieldType = field.getType();
        return (annotation != null &&
                !fieldType.equals(Collection.class) &&
                !fieldType.isAssignableFrom(Collection.class) &&
                !fieldType.equals(Map.class) &&
                !fieldType.isAssignableFrom(Map.class) &&
                !fieldType.isArray());
    }

    private static boolean canBindHookToView(Field field) {
        BindHook annotation = field.getAnnotation(BindHook.class);
        return (annotation != null);
    }

    /**
     * Accepts List or any subtype and any array; other collections such as Set do not qualify.
     */
    private static boolean canBindToAdapterView(Field field) {
        BindAdapterTo annotation = field.getAnnotation(BindAdapterTo.class);
        Class<?> fieldType = field.getType();
        return (annotation != null &&
                (List.class.isAssignableFrom(fieldType) ||
                        fieldType.isArray()));
    }

    /**
     * Only fields whose declared type is IBilevelList or implements it qualify.
     */
    private static boolean canBindToExpandableAdapterView(Field field) {
        BindExpandableAdapterTo annotation = field.getAnnotation(BindExpandableAdapterTo.class);
        Class<?> fieldType = field.getType();
        return (annotation != null &&
               (IBilevelList.class.isAssignableFrom(fieldType)));
    }

    /**
     * Requires a String[] field; for a non-array field getComponentType is never reached because
     * isArray short-circuits first.
     */
    private static boolean canApplyLabels(Field field) {
        LabelsFor annotation = field.getAnnotation(LabelsFor.class);
        Class<?> fieldType = field.getType();
        return (annotation != null &&
                fieldType.isArray() &&
                fieldType.getComponentType().equals(String.class));
    }

    /**
     * Builds a new hook from the class named in the annotation via its no-argument constructor;
     * any failure, such as a missing or non-public constructor, yields null, which the caller
     * reports as an unbound view.
     */
    private static IBindHook createBindHook(Field field) {
        BindHook annotation = field.getAnnotation(BindHook.class);
        IBindHook hook = null;
        if (annotation != null) {
            try {
                Class<? extends IBindHook> hookClass = annotation.hook();
                hook = hookClass.newInstance();
            } catch (Exception e) {
                // Ignore
            }
        }
        return hook;
    }

    /**
     * Returns null when the field is not eligible, otherwise a list with one entry per annotated
     * id that resolves to both a view and a bindable. Ids that don't resolve are logged in hex,
     * e.g. id 255 logs "View ff could not be bound".
     */
    private static <T> List<ViewInfo<T>> bindToNormalView(
            T model, Field field, View rootView) {
        List<ViewInfo<T>> viewInfos = null;
        if (canBindToNormalView(field)) {
            BindTo annotation = field.getAnnotation(BindTo.class);
            viewInfos = new LinkedList<>();
            for (int viewId : annotation.value()) {
                ViewInfo<T> viewInfo = new ViewInfo<>();
                viewInfo.field = field;
                viewInfo.view = rootView.findViewById(viewId);
                viewInfo.bindable = createBindable(viewInfo.view, field, sBindableClasses);
                if (viewInfo.view != null && viewInfo.bindable != null) {
                    viewInfos.add(viewInfo);
                } else {
                    String msg =
                            String.format("View %x could not be bound", viewId);
                    Log.w(TAG, msg);
                }
            }
        }
        return viewInfos;
    }

    private static <T> List<ViewInfo<T>> bindHookToView(
            T model, Field field, View rootView) {
        List<ViewInfo<T>> viewInfos = null;
        if (canBindHookToView(field)) {
            BindHook annotation = field.getAnnotation(BindHook.class);
            viewInfos = new LinkedList<>();
            // Each view id gets its own hook instance, because createBindHook is called inside the
            // loop.
            for (int viewId : annotation.viewId()) {
                ViewInfo<T> viewInfo = new ViewInfo<>();
                viewInfo.field = field;
                viewInfo.view = rootView.findViewById(viewId);
                viewInfo.hook = createBindHook(field);
                if (viewInfo.view != null && viewInfo.hook != null) {
                    Log.i(TAG, String.format("Binding hook %s to %s", annotation.hook().getName(), viewInfo.view.toString()));
                    viewInfos.add(viewInfo);
                } else {
                    String msg =
                            String.format("View %x could not be bound", viewId);
                    Log.w(TAG, msg);
                }
            }
        }
        return viewInfos;
    }

    /**
     * Unlike bindToNormalView this handles a single view id and returns null, not an empty list,
     * when the view or binder is missing.
     */
    private static <T> List<ViewInfo<T>> bindToAdapterView(
            T model, Field field, View rootView) {
        List<ViewInfo<T>> viewInfos = null;
        if (canBindToAdapterView(field)) {
            BindAdapterTo annotation = field.getAnnotation(BindAdapterTo.class);
            int viewId = annotation.viewId();
            ViewInfo<T> viewInfo = new ViewInfo<>();
            viewInfo.view = rootView.findViewById(viewId);
            viewInfo.field = field;
            viewInfo.bindable = createBindable(viewInfo.view, field, sAdapterBindableClasses);
            if (viewInfo.view != null && viewInfo.bindable != null) {
                viewInfos = new LinkedList<>();
                viewInfos.add(viewInfo);
            } else {
                String msg =
                        String.format("View %x could not be bound", viewId);
                Log.w(TAG, msg);
            }
        }
        return viewInfos;
    }

    private static <T> List<ViewInfo<T>> bindToExpandableAdapterView(
            T model, Field field, View rootView) {
        List<ViewInfo<T>> viewInfos = null;
        if (canBindToExpandableAdapterView(field)) {
            BindExpandableAdapterTo annotation = field.getAnnotation(BindExpandableAdapterTo.class);
            int viewId = annotation.viewId();
            ViewInfo<T> viewInfo = new ViewInfo<>();
            viewInfo.view = rootView.findViewById(viewId);
            viewInfo.field = field;
            // Draws from the regular bindable list, where ExpandableListViewBinderSetter is
            // registered, not from the adapter list.
            viewInfo.bindable = createBindable(viewInfo.view, field, sBindableClasses);
            if (viewInfo.view != null && viewInfo.bindable != null) {
                viewInfos = new LinkedList<>();
                viewInfos.add(viewInfo);
            } else {
                String msg =
                        String.format("View %x could not be bound", viewId);
                Log.w(TAG, msg);
            }
        }
        return viewInfos;
    }

    /**
     * Reads the label array once and offers it to every view listed in the annotation; an id that
     * is not found still reaches tryLabelView as a null view.
     */
    private static <T> void applyLabels(T model, Field field, View rootView) {
        if (canApplyLabels(field)) {
            LabelsFor annotation = field.getAnnotation(LabelsFor.class);
            int[] viewIds = annotation.value();
            String[] labels = (String[]) Util.getFieldValue(model, field);
            for (int viewId : viewIds) {
                View view = rootView.findViewById(viewId);
                tryLabelView(view, labels);
            }
        }
    }

    /**
     * Tries each candidate class in list order and returns the first instance its View constructor
     * produces. A constructor that throws surfaces as InvocationTargetException and moves the
     * search to the next class. Any other failure, such as a class without a public View
     * constructor, ends the search, is logged, and returns null.
     */
    private static <T> IBindable<T> createBindable(View view, Field field, List<Class<? extends IBindable<?>>> bindableClasses) {
        IBindable<T> bindable = null;
        try {
            // With a null view this call itself throws, so the outer catch logs it and the method
            // returns null.
            Log.d(TAG, String.format("Binding %s to %s", field.getName(), view.toString()));
            for (Class<? extends IBindable<?>> clz : bindableClasses) {
                Constructor<? extends IBindable<?>> ctor = clz.getConstructor(View.class);
                try {
                    bindable = (IBindable<T>) ctor.newInstance(view);
                    break;
                } catch (InvocationTargetException e) {
                    // ignore the exception, it doesn't matter if the view cannot be casted
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return bindable;
    }

    /**
     * Unlike createBindable, every registered labeler is constructed and asked to label the view.
     * The first exception from a constructor or label call stops the loop, is logged, and makes
     * the method return false.
     */
    private static <T> boolean tryLabelView(View view, String[] labels) {
        boolean success = false;
        try {
            Log.d(TAG, String.format("Labeling %s", view));

            for (Class<? extends Labelable> clz : sLabelableClasses) {
                Constructor<? extends Labelable> ctor = clz.getConstructor(View.class);
                Labelable labelable = ctor.newInstance(view);
                labelable.label(labels);
            }
            success = true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return success;
    }

    @SuppressWarnings("unchecked")
    private static <T> void raiseIfUnsupported(T model) {
        if (Collection.class.isAssignableFrom(model.getClass())
                || Map.class.isAssignableFrom(model.getClass())
                || model.getClass().isArray()
                || model.getClass().isPrimitive()
                || isWrapperType(model.getClass())
                || String.class.isAssignableFrom(model.getClass())
                || model.getClass().isEnum()
                || model.getClass().isInterface()) {
            throw new IllegalArgumentException(Util.Errors.SUPPORTED_TYPES);
        }
    }

    // Superclass fields come before subclass fields
    private static Field[] getAllDeclaredFields(Class<?> type) {
        List<Field> allFields = new LinkedList<Field>();

        // Walks up until getSuperclass returns null after Object; static and private fields are
        // included, since getDeclaredFields returns every field the class declares.
        while (type != null) {
            List<Field> localFields = new LinkedList<Field>();

            Field[] fields = type.getDeclaredFields();
            for (Field field : fields) {
                localFields.add(field);
            }

            // Putting the fields gathered so far, which come from subclasses, after this class's
            // own fields keeps ancestors first: for B extends A the first pass gives [B fields],
            // the second [A fields, B fields].
            localFields.addAll(allFields);
            allFields = localFields;

            type = type.getSuperclass();
        }

        return allFields.toArray(new Field[allFields.size()]);
    }

    /**
     * Covers the eight boxed primitive types; an Integer model, for example, is rejected by
     * raiseIfUnsupported.
     */
    private static boolean isWrapperType(final Class<?> type) {
        return
                type.equals(Boolean.class) ||
                        type.equals(Integer.class) ||
                        type.equals(Character.class) ||
                        type.equals(Byte.class) ||
                        type.equals(Short.class) ||
                        type.equals(Double.class) ||
                        type.equals(Long.class) ||
                        type.equals(Float.class);
    }
}
