package com.calnotor.dts.mobile.nativeextensions.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
