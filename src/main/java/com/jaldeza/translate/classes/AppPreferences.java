/*
 * Keeps the app's dialog flags in a private preference file and reads the auto-speech switch from
 * the default preferences. The constructor opens both stores and their editors once. init then
 * seeds the languages-dialog flag as true if it has never been written, and reset rewrites both
 * that flag and auto-speech to true. Every write commits synchronously.
 */
package com.jaldeza.translate.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {
    public static final String APP_PREFERENCES = "app_preferences";
    public static final String IDIOMAS_DISPLAY_DIALOG = "0";
    public static final String WELCOME_DISPLAY_DIALOG = "1";
    public static final String AUTO_TTS = "auto_tts";

    private SharedPreferences mAppSharedPreferences;
    private SharedPreferences mDefaultSharedPreferences;
    private SharedPreferences.Editor mAppEditor;
    private SharedPreferences.Editor mDefaultEditor;

    /**
     * Once reset sets it, it stays true for this instance; only the constructor and reset call
     * init.
     */
    private boolean mResetMode;

    public AppPreferences(Context context) {
        mResetMode = false;
        mAppSharedPreferences = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mAppEditor = mAppSharedPreferences.edit();
        mDefaultEditor = mDefaultSharedPreferences.edit();
        init();
    }

    public boolean idiomasDisplayDialog() {
        return mAppSharedPreferences.getBoolean(IDIOMAS_DISPLAY_DIALOG, true);
    }

    public void idiomasUnsetDisplayDialog() {
        mAppEditor.putBoolean(IDIOMAS_DISPLAY_DIALOG, false);
        mAppEditor.commit();
    }

    private void init() {
        if (mResetMode) {
            mDefaultEditor.putBoolean(AUTO_TTS, true);
            mDefaultEditor.commit();
        }
        if (!mAppSharedPreferences.contains(IDIOMAS_DISPLAY_DIALOG) || mResetMode) {
            mAppEditor.putBoolean(IDIOMAS_DISPLAY_DIALOG, true);
            mAppEditor.commit();
        }
    }

    public void reset() {
        mResetMode = true;
        init();
    }

    public boolean isAutoTtsEnabled() {
        return mDefaultSharedPreferences.getBoolean(AUTO_TTS, true);
    }

    /**
     * The first call seeds the flag as true and returns true. After cancelWelcomeDialog it returns
     * false from then on.
     */
    public Boolean displayWelcomeDialog() {
        if (!mAppSharedPreferences.contains(WELCOME_DISPLAY_DIALOG)) {
            mAppEditor.putBoolean(WELCOME_DISPLAY_DIALOG, true);
            mAppEditor.commit();
        }
        return mAppSharedPreferences.getBoolean(WELCOME_DISPLAY_DIALOG, false);
    }

    /**
     * Does nothing if displayWelcomeDialog has never run, so the welcome dialog would still show
     * on that first call.
     */
    public void cancelWelcomeDialog() {
        if (mAppSharedPreferences.contains(WELCOME_DISPLAY_DIALOG)) {
            mAppEditor.putBoolean(WELCOME_DISPLAY_DIALOG, false);
            mAppEditor.commit();
        }
    }
}
