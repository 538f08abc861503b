/*
 * Saves SharedPreferences edits with Editor.apply when it exists. The method is looked up once by
 * reflection, and the code falls back to a blocking commit when the method is missing or the
 * reflective call throws.
 */
package com.video.util;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesCompat {
    /**
     * Null means apply was not found, and every call then goes straight to commit.
     */
    private static final Method sApplyMethod = findApplyMethod();

    private static Method findApplyMethod() {
        try {
            Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
            return cls.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            return null;
        }
    }

    public static void apply(SharedPreferences.Editor editor) {
        if (sApplyMethod != null) {
            try {
                sApplyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException unused) {
            } catch (IllegalAccessException unused2) {
            }
        }
        // Also reached after a failed reflective invoke, so the edits are still written.
        editor.commit();
    }
}
