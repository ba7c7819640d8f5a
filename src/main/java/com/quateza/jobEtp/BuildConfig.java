package com.quateza.jobEtp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
