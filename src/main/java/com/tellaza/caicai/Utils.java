/*
 * Keeps three user settings, a music on/off switch, a wave number and a score, in one private
 * SharedPreferences file, and each setting has its own static getter and setter.
 */
package com.tellaza.caicai;

import android.content.Context;
import android.content.SharedPreferences;

public class Utils {
    public static final String PRE_NAME="doodle_preferences";
    public static final String PRE_MUSIC="music";
    public static final String PRE_WAVE="wave";
    public static final String PRE_SCORE="score";
    public static String[] TIPS;
    public static boolean getSoundPreferences(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PRE_NAME, Context.MODE_PRIVATE);
        // Music counts as on when nothing has been saved yet, while wave and score default to 0.
        return settings.getBoolean(PRE_MUSIC,true);
    }
    public static void setSoundPreferences(Context context,boolean switchs) {
        SharedPreferences settings = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread, and its success result is ignored by
        // every setter here.
        settings.edit().putBoolean(PRE_MUSIC,switchs).commit();
    }
    public static int getWavePreferences(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PRE_NAME, Context.MODE_PRIVATE);
        return settings.getInt(PRE_WAVE, 0);
    }
    public static void setWavePreferences(Context context,int wave) {
        SharedPreferences settings = context.getSharedPreferences(PRE_NAME,Context.MODE_PRIVATE);
        settings.edit().putInt(PRE_WAVE,wave).commit();
    }
    public static int getScorePreferences(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PRE_NAME, Context.MODE_PRIVATE);
        return settings.getInt(PRE_SCORE, 0);
    }
    public static void setScorePreferences(Context context,int score) {
        SharedPreferences settings = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        settings.edit().putInt(PRE_SCORE,score).commit();
    }
}
