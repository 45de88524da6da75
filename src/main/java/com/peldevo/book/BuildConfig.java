package com.peldevo.book;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
