package com.Ixrerix.IxrerixC;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
