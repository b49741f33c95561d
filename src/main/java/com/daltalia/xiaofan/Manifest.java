package com.daltalia.xiaofan;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * This permission string is prefixed with the application package name.
         */
        public static final String JPUSH_MESSAGE="com.daltalia.xiaofan.permission.JPUSH_MESSAGE";
    }
}
