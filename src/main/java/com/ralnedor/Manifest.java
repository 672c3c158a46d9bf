package com.ralnedor;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Custom permission names; they must match the ones declared in the manifest.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.ralnedor.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.ralnedor.permission.MAPS_RECEIVE";
    }
}
