package com.talvirio.daiyanjie;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
