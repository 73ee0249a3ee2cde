package com.tellaza.caicai;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
