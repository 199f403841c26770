/*
 * Holds the app's custom message permission name as a string constant.
 */
package com.prilelix.tangpoetry;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.cijianh6.whyl.permission.JPUSH_MESSAGE";
    }
}
