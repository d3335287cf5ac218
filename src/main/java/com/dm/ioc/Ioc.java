package com.dm.ioc;

import com.dm.ui.dialog.DialogImpl;
import com.dm.ui.dialog.IDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps which class serves a type: Ioc.bind(Impl.class).to(Type.class).scope(...). IDialog is
 * served by dlib's DialogImpl.
 */
public class Ioc {

    private static final Map<Class<?>, Instance> BINDINGS = new HashMap<Class<?>, Instance>();

    static {
        bind(DialogImpl.class).to(IDialog.class);
    }

    public static Instance bind(Class<?> impl) {
        return new Instance(impl);
    }

    static synchronized void put(Class<?> type, Instance instance) {
        BINDINGS.put(type, instance);
    }

    /** An object of the class bound to type (the same one each time for a singleton), or null when nothing is bound. */
    public static <T> T get(Class<T> type) {
        Instance instance;
        synchronized (Ioc.class) {
            instance = BINDINGS.get(type);
        }
        return instance == null ? null : type.cast(instance.get());
    }
}
