package beldetia.marvin.common.swing;

import java.util.Properties;

/**
 * Settings read from the parameters.
 */
public class UserSettings {
    private final Properties params;

    public UserSettings(Properties params) {
        this.params = params;
    }

    /** Label size relative to the bond length. */
    public double getAtomSize() {
        return Double.parseDouble(params.getProperty("atomsize", "0.4"));
    }
}
