package com.dm.ioc;

/**
 * One Ioc binding: the class to create and its scope (a new object per request, or one shared
 * object for SCOPE_SINGLETON).
 */
public class Instance {

    public enum InstanceScope {
        SCOPE_PROTOTYPE, SCOPE_SINGLETON
    }

    private final Class<?> impl;
    private InstanceScope scope = InstanceScope.SCOPE_PROTOTYPE;
    private Object single;

    Instance(Class<?> impl) {
        this.impl = impl;
    }

    /** Serves type with this binding's class. */
    public Instance to(Class<?> type) {
        Ioc.put(type, this);
        return this;
    }

    public Instance scope(InstanceScope scope) {
        this.scope = scope;
        return this;
    }

    synchronized Object get() {
        if (scope == InstanceScope.SCOPE_SINGLETON && single != null) {
            return single;
        }
        try {
            Object o = impl.getDeclaredConstructor().newInstance();
            if (scope == InstanceScope.SCOPE_SINGLETON) {
                single = o;
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
