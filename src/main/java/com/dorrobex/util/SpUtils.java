/*
 * Wraps one private SharedPreferences file so callers can read and write single typed values, or
 * write several key/value pairs in one batch, by passing only a Context and a key. Every method
 * opens the same file with the same mode, so values written by any setter are visible to every
 * getter. The setters come in pairs: the plain one writes to disk synchronously with commit(), the
 * Apply one with apply(), which updates memory at once and writes in the background.
 */
package com.dorrobex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    /**
     * Private mode keeps the file readable only by this app's own user ID.
     */
    private final static int
            mode = Context.MODE_PRIVATE;
    /**
     * Every method uses this file name, so all keys share one namespace; the same key written with
     * two different types replaces the earlier value.
     */
    private final static String name = "DJC_SharedPreferences";

    /**
     * Returns before the disk write finishes; a getBoolean right after still sees the new value
     * because apply() updates the in-memory map first.
     */
    public final static void
    putBooleanApply(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, mode).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Blocks the caller until the file is written; the success flag that commit() returns is
     * discarded.
     */
    public final static void
    putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, mode).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Tells a stored value from a default, which the getters cannot do because they return
     * defValue for a missing key.
     */
    public final static boolean
    getContainsKey(Context context, String key) {
        return context.getSharedPreferences(name, mode).contains(key);
    }

    public final static void
    putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, mode).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public final static void
    putStringApply(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, mode).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public final static void
    putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, mode).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public final static void
    putLongApply(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, mode).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public final static void
    putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, mode).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public final static void
    putIntApply(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, mode).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Reading a key that was stored with another type, such as a String, makes SharedPreferences
     * throw ClassCastException instead of returning defValue.
     */
    public final static int
    getInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(name, mode)
                .getInt(key, defValue);
    }

    public final static long
    getLong(Context context, String key, long defValue) {
        return context.getSharedPreferences(name, mode)
                .getLong(key, defValue);
    }

    public final static boolean
    getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(name, mode)
                .getBoolean(key, defValue);
    }

    public final static String
    getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(name, mode)
                .getString(key, defValue);
    }

    /**
     * These overloads are chosen at compile time from the cast applied in the varargs methods, so
     * each value reaches the matching typed Editor call.
     */
    private final static void
    putValue(SharedPreferences.Editor editor, String key, int value) {
        editor.putInt(key, value);
    }

    private final static void
    putValue(SharedPreferences.Editor editor, String key, long value) {
        editor.putLong(key, value);
    }

    private final static void
    putValue(SharedPreferences.Editor editor, String key, String value) {
        editor.putString(key, value);
    }

    private final static void
    putValue(SharedPreferences.Editor editor, String key, boolean value) {
        editor.putBoolean(key, value);
    }

    private final static void
    putValue(SharedPreferences.Editor editor, String key, float value) {
        editor.putFloat(key, value);
    }

    /**
     * key 和 value 交替赋值
     *
     * @param keyvalue Object...
     */
    public final static void
    putValue(Context context, Object... keyvalue) {

        // For example, putValue(ctx, "a", 1, "b", true) gives l = 4: i = 0 writes int "a", i = 2
        // writes boolean "b", and i = 4 ends the loop.
        int i = 0, l = keyvalue.length;
        // An odd count is rejected before any editor is opened, so nothing is written.
        if (l % 2 != 0) throw new IllegalStateException("数据格式不对,必须是 [key,value,key,value] 格式");

        // One editor collects all pairs, so they are saved together by the single commit at the
        // end.
        final SharedPreferences.Editor editor = context
                .getSharedPreferences(name, mode).edit();

        while (i < l) {
            // Each key must be a String; any other object fails this cast with ClassCastException.
            final String key = (String) keyvalue[i];
            final Object value = keyvalue[i + 1];
            i = i + 2;
            // Primitives arrive boxed in the Object array, so only the wrapper classes can match
            // here; a value of any other class matches no branch and its key is left out of the
            // batch.
            final Class cls = value.getClass();
            if (cls.equals(int.class) || cls.equals(Integer.class))
                putValue(editor, key, (int) value);
            else if (cls.equals(long.class) || cls.equals(Long.class))
                putValue(editor, key, (long) value);
            else if (cls.equals(float.class) || cls.equals(Float.class))
                putValue(editor, key, (float) value);
            else if (cls.equals(boolean.class) || cls.equals(Boolean.class))
                putValue(editor, key, (boolean) value);
            else if (cls.equals(String.class))
                putValue(editor, key, (String) value);
        }

        // Every pair is written in one synchronous write, after the loop has handled all of them.
        editor.commit();
    }

    /**
     * key 和 value 交替赋值
     *
     * @param keyvalue Object...
     */
    public final static void
    putValueApply(Context context, Object... keyvalue) {

        // Same pairing rules and type dispatch as putValue, differing only in saving with apply().
        int i = 0, l = keyvalue.length;
        if (l % 2 != 0) throw new IllegalStateException("数据格式不对,必须是 [key,value,key,value] 格式");

        final SharedPreferences.Editor editor = context
                .getSharedPreferences(name, mode).edit();

        while (i < l) {
            final String key = (String) keyvalue[i];
            final Object value = keyvalue[i + 1];
            i = i + 2;
            final Class cls = value.getClass();
            if (cls.equals(int.class) || cls.equals(Integer.class))
                putValue(editor, key, (int) value);
            else if (cls.equals(long.class) || cls.equals(Long.class))
                putValue(editor, key, (long) value);
            else if (cls.equals(float.class) || cls.equals(Float.class))
                putValue(editor, key, (float) value);
            else if (cls.equals(boolean.class) || cls.equals(Boolean.class))
                putValue(editor, key, (boolean) value);
            else if (cls.equals(String.class))
                putValue(editor, key, (String) value);
        }

        // Queues the whole batch for a background write; readers of this file see the values at
        // once.
        editor.apply();
    }
}
