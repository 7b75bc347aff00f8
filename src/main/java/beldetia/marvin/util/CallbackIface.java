package beldetia.marvin.util;

/**
 * A module that takes named commands.
 */
public interface CallbackIface {
    /**
     * Implementations here ignore unknown commands and return null.
     */
    Object callback(String cmd, Object param);
}
