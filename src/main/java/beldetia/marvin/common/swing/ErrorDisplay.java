package beldetia.marvin.common.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Shows errors in message dialogs.
 */
public class ErrorDisplay {
    private final Component parent;

    public ErrorDisplay(Component parent) {
        this.parent = parent;
    }

    public void firewallError(SecurityException e, String detail) {
        JOptionPane.showMessageDialog(parent, e + (detail == null ? "" : "\n" + detail),
                                      "Error", JOptionPane.ERROR_MESSAGE);
    }
}
