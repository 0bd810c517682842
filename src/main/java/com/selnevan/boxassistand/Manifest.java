/*
 * Holds the app's custom permission names as string constants in a nested permission class, so
 * other code can refer to each one without retyping its full dotted name.
 */
package com.selnevan.boxassistand;

public final class Manifest {

    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.selnevan.boxassistand.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.selnevan.boxassistand.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.selnevan.boxassistand.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.selnevan.boxassistand.permission.PUSH_WRITE_PROVIDER";
    }
}
