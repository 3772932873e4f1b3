/*
 * Holds the app's C2D_MESSAGE permission name as a constant for code to reference.
 */
package com.velneza.valentinesdaycountdown2013;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.velneza.valentinesdaycountdown2013.permission.C2D_MESSAGE";
    }
}
