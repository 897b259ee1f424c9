package com.neusoft.maf;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Custom permission JPush uses to keep its messages to this package.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.neusoft.maf.permission.JPUSH_MESSAGE";
    }
}
