package com.up360.parentsschool.android.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
