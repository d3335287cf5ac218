package com.dm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of preference beans: a subclass's public fields (String, Integer/int, Boolean/boolean,
 * Long/long, Set&lt;String&gt;) are kept in a SharedPreferences file named after the subclass.
 * A field with no stored value keeps its current value on load.
 */
public class Perference {

    /** Reads the stored values into the fields. */
    public void load() {
        // The file is named after the subclass's full class name, so renaming or moving a subclass
        // leaves its stored values behind.
        SharedPreferences sp = prefs();
        try {
            for (Field f : fields()) {
                String k = f.getName();
                Class<?> t = f.getType();
                // Without this check getInt or getBoolean would overwrite the field with 0 or
                // false.
                if (!sp.contains(k))
                    continue;
                // Matched on the declared field type; a field of any other type is left as it is.
                if (t == String.class)
                    f.set(this, sp.getString(k, null));
                else if (t == Integer.class || t == int.class)
                    f.set(this, sp.getInt(k, 0));
                else if (t == Boolean.class || t == boolean.class)
                    f.set(this, sp.getBoolean(k, false));
                else if (t == Long.class || t == long.class)
                    f.set(this, sp.getLong(k, 0));
                else if (Set.class.isAssignableFrom(t))
                    f.set(this, new HashSet<String>(sp.getStringSet(k, null)));
            }
        } catch (IllegalAccessException e) {
            // Wrapped as unchecked so callers need not handle it.
            throw new IllegalStateException(e);
        }
    }

    /** Stores the fields; a null field removes its stored value. */
    @SuppressWarnings("unchecked")
    public void commit() {
        SharedPreferences.Editor ed = prefs().edit();
        try {
            for (Field f : fields()) {
                String k = f.getName();
                Object v = f.get(this);
                // Matched on the runtime value; a value of any other type is neither stored nor
                // removed, so its old stored value stays.
                if (v == null)
                    ed.remove(k);
                else if (v instanceof String)
                    ed.putString(k, (String) v);
                else if (v instanceof Integer)
                    ed.putInt(k, (Integer) v);
                else if (v instanceof Boolean)
                    ed.putBoolean(k, (Boolean) v);
                else if (v instanceof Long)
                    ed.putLong(k, (Long) v);
                else if (v instanceof Set)
                    ed.putStringSet(k, new HashSet<String>((Set<String>) v));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // commit() writes to disk before returning, on the caller's thread.
        ed.commit();
    }

    /** Removes every stored value and resets the fields to null, 0 or false. */
    public void clearAll() {
        // Clears the whole file, including keys that no longer match any field.
        prefs().edit().clear().commit();
        try {
            for (Field f : fields()) {
                Class<?> t = f.getType();
                // A one-element primitive array holds that type's default (0 or false), read back
                // boxed; set unboxes it.
                f.set(this, t.isPrimitive() ? Array.get(Array.newInstance(t, 1), 0) : null);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<Field> fields() {
        List<Field> list = new ArrayList<Field>();
        // getFields gives public fields, inherited ones too; static and final fields are skipped,
        // as set would throw on a final one.
        for (Field f : getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
                list.add(f);
        }
        return list;
    }

    /** The app is taken from the hidden ActivityThread.currentApplication(), as no Context is passed in. */
    private SharedPreferences prefs() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
