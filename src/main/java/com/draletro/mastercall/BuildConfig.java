package com.draletro.mastercall;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
