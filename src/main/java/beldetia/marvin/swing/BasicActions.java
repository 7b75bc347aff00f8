/*
 * Supplies menus titled from the RESOURCES bundle, which other classes also use for their texts,
 * and builds the Close action for a window. The edit and structure menus can be created disabled,
 * while the file and view menus are left enabled. getWindowCloseAction returns null until
 * addWindowCloseAction has been called.
 */
package beldetia.marvin.swing;

import beldetia.marvin.util.SwingUtil;

import java.awt.Window;
import java.awt.event.*;
import java.util.ResourceBundle;

import javax.swing.JMenu;

/**
 * The window close action and the standard menus.
 */
public class BasicActions {
    public static final ResourceBundle RESOURCES =
        ResourceBundle.getBundle("beldetia.marvin.swing.BasicActions");

    private MAction closeAction;

    public static JMenu createFileMenu() {
        return new JMenu(RESOURCES.getString("file"));
    }

    public static JMenu createEditMenu(boolean enabled) {
        return createMenu("edit", enabled);
    }

    public static JMenu createViewMenu() {
        return new JMenu(RESOURCES.getString("view"));
    }

    public static JMenu createStructureMenu(boolean enabled) {
        return createMenu("structure", enabled);
    }

    private static JMenu createMenu(String key, boolean enabled) {
        JMenu menu = new JMenu(RESOURCES.getString(key));
        menu.setEnabled(enabled);
        return menu;
    }

    /** Makes the Close action, which tells l that w is closing and disposes w. */
    public void addWindowCloseAction(Window w, WindowListener l) {
        closeAction = new MAction("close", RESOURCES.getString("close"),
                                  SwingUtil.getCommandKeyStroke(KeyEvent.VK_W));
        // The listener is told first, while the window still exists, and only then is the window
        // disposed.
        closeAction.addActionListener(e -> {
            l.windowClosing(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
            w.dispose();
        });
    }

    public MAction getWindowCloseAction() {
        return closeAction;
    }
}
