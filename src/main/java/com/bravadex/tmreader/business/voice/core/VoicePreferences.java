/*
 * Persists voice-mode settings as strings in a private SharedPreferences file named "voice_sp",
 * fetched from the application context on each access. Typed setters turn values into strings by
 * concatenation, and getters parse them back, falling back to a default when the key is missing or
 * cannot be parsed. Storage errors are swallowed: writes return false and reads return the
 * default.
 */
package com.bravadex.tmreader.business.voice.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravadex.tmreader.app.MelneTroApplication;

/**
 * TTS preferences
 */
public class VoicePreferences {

    public static void setGuideHasClicked(boolean dragChapter) {
        putString("key_voice_panel_guide_has_click", "" + dragChapter);
    }

    /**
     * A missing key yields "", which Boolean.parseBoolean reads as false, as it does any text
     * other than "true" in any case.
     */
    public static boolean isGuideHasClicked() {
        boolean isHas = false;
        try {
            isHas = Boolean.parseBoolean(getString("key_voice_panel_guide_has_click"));
        } catch (Exception e) {
        }
        return isHas;
    }

    public static void setRedHasClicked(boolean dragChapter) {
        putString("key_voice_red_has_click", "" + dragChapter);
    }

    public static void setVoiceHasInit(boolean dragChapter) {
        putString("key_voice_has_init", "" + dragChapter);
    }

    public static boolean isVoiceHasInit() {
        boolean isInit = false;
        try {
            isInit = Boolean.parseBoolean(getString("key_voice_has_init"));
        } catch (Exception e) {
        }
        return isInit;
    }

    public static void setSpeed(float speed) {
        putString("key_voice_speed", "" + speed);
    }

    /**
     * A missing key gives "", which throws NumberFormatException and yields 1.0f; a stored "1.5"
     * yields 1.5f.
     */
    public static float getSpeed() {
        String speed = getString("key_voice_speed");
        float result = 1.0f;
        try {
            result = Float.parseFloat(speed);
        } catch (Exception e) {
            result = 1.0f;
        }
        return result;
    }

    public static void setVoiceType(int type) {
        putString("key_voice_type", "" + type);
    }

    /**
     * Defaults to 1 when the key is missing or the stored text is not an integer.
     */
    public static int getVoiceType() {
        String type = getString("key_voice_type");
        int result = 1;
        try {
            result = Integer.parseInt(type);
        } catch (Exception e) {
            result = 1;
        }
        return result;
    }

    /**
     * apply() writes to disk asynchronously, so true only means the edit was queued. The
     * synchronized static methods all lock on the class.
     */
    private synchronized static boolean putString(String key, String val) {
        try {
            SharedPreferences spf = getPreferences("voice_sp");
            if (null != spf) {
                SharedPreferences.Editor editor = spf.edit();
                if (null != editor) {
                    editor.putString(key, val);
                    editor.apply();
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    private synchronized static String getString(String key) {
        return getStringOrDefault(key, "");
    }

    private synchronized static String getStringOrDefault(String key, String defValue) {
        String result = defValue;
        try {
            SharedPreferences spf = getPreferences("voice_sp");
            if (null != spf) {
                return spf.getString(key, defValue);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * An empty name falls back to the default shared preferences; every caller here passes
     * "voice_sp".
     */
    private static SharedPreferences getPreferences(String spfName) {
        Context context = MelneTroApplication.getAppContext();
        return !TextUtils.isEmpty(spfName) ? context.getSharedPreferences(spfName, Context.MODE_PRIVATE) : PreferenceManager.getDefaultSharedPreferences(context);
    }
}
