/**
 * Holds one public static boolean flag, which starts out false.
 */
public final class loader {

    public static boolean controlFlag;

}
