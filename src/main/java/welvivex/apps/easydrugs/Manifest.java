package welvivex.apps.easydrugs;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission names carry the app package as their prefix.
     */
    public static final class permission {
        /**
         * Permission required to receive messages sent with C2DM.
         */
        public static final java.lang.String C2D_MESSAGE="welvivex.apps.easydrugs.permission.C2D_MESSAGE";
    }
}
