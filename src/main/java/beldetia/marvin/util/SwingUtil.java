/*
 * Builds keystrokes that combine a key with the platform's menu shortcut modifier, such as Ctrl or
 * Command.
 */
package beldetia.marvin.util;

import java.awt.Toolkit;

import javax.swing.KeyStroke;

public class SwingUtil {

    public static KeyStroke getCommandKeyStroke(int keyCode) {
        return KeyStroke.getKeyStroke(keyCode,
            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }
}
