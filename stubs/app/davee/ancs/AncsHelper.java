// Stand-in for the app.davee.ancs notification-forwarding library (not served by any registry): its debug switch.
package app.davee.ancs;

public class AncsHelper {
    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }
}
