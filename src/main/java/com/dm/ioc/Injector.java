package com.dm.ioc;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.utils.Perference;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills the @Inject and @InjectView fields of an object, private ones and those declared in its
 * superclasses included (up to the android classes).
 */
public class Injector {

    private interface FieldAction {
        void run(Field f) throws Exception;
    }

    /**
     * Gives each empty @Inject field an object: a new one for a Perference subclass, otherwise what
     * Ioc has bound to the field's type.
     */
    public static void inject(Object target) {
        each(target, Inject.class, f -> {
            if (f.get(target) == null) {
                Class<?> type = f.getType();
                f.set(target, Perference.class.isAssignableFrom(type) ? type.getDeclaredConstructor().newInstance() : Ioc.get(type));
            }
        });
    }

    /** Finds each @InjectView field's view in the activity and binds its click and itemClick methods. */
    public static void injectViews(Activity act) {
        each(act, InjectView.class, f -> {
            InjectView a = f.getAnnotation(InjectView.class);
            View v = act.findViewById(a.id());
            f.set(act, v);
            if (a.click().length() > 0) {
                Method m = act.getClass().getMethod(a.click());
                v.setOnClickListener(view -> call(m, act));
            }
            if (a.itemClick().length() > 0) {
                Method m = act.getClass().getMethod(a.itemClick(), AdapterView.class, View.class, int.class, long.class);
                ((AdapterView<?>) v).setOnItemClickListener((parent, view, position, id) -> call(m, act, parent, view, position, id));
            }
        });
    }

    private static void each(Object target, Class<? extends Annotation> anno, FieldAction action) {
        for (Class<?> c = target.getClass(); c != Object.class && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(anno)) {
                    f.setAccessible(true);
                    try {
                        action.run(f);
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new RuntimeException("cannot inject " + f, e);
                    }
                }
            }
        }
    }

    /** Runs a bound method; what it throws is passed on unchanged (wrapped when checked). */
    private static void call(Method m, Object target, Object... args) {
        try {
            m.setAccessible(true);
            m.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw new RuntimeException(t);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
