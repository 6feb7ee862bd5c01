package com.drarodex.app;

import com.drarodex.app.utils.PreferenceManager;

import java.lang.reflect.Field;

/**
 * Robolectric gives every test a new Application, but statics live on: the preferences singleton
 * would still hold the previous test's SharedPreferences.
 */
public class TestSupport {

    public static void resetPreferences() {
        try {
            Field instance = PreferenceManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
