package com.bravavel.financialmanagement;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
