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
        Boolean music=settings.getBoolean(PRE_MUSIC,true);
        return music;
    }
    public static void setSoundPreferences(Context context,boolean switchs) {
        SharedPreferences settings = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        settings.edit().putBoolean(PRE_MUSIC,switchs).commit();
    }
    public static int getGlobePreferences(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PRE_NAME, Context.MODE_PRIVATE);
        int wave=settings.getInt(PRE_WAVE, 0);
        return wave;
    }
    public static void setGlobePreferences(Context context,int globe) {
        SharedPreferences settings = context.getSharedPreferences(PRE_NAME,Context.MODE_PRIVATE);
        settings.edit().putInt(PRE_WAVE,globe).commit();
    }
    public static int getScorePreferences(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PRE_NAME, Context.MODE_PRIVATE);
        int wave=settings.getInt(PRE_SCORE, 0);
        return wave;
    }
    public static void setScorePreferences(Context context,int score) {
        SharedPreferences settings = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        settings.edit().putInt(PRE_SCORE,score).commit();
    }
}
