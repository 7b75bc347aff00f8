package beldetia.marvin.util;

import java.awt.Toolkit;

import javax.swing.KeyStroke;

public class SwingUtil {

    /** The key with the platform's menu shortcut modifier. */
    public static KeyStroke getCommandKeyStroke(int keyCode) {
        return KeyStroke.getKeyStroke(keyCode, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }
}
