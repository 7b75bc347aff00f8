package beldetia.marvin.swing;

import java.awt.event.*;
import java.util.*;

import javax.swing.*;

/**
 * Action that hands its listeners an event whose source is the action and whose command is its
 * name.
 */
public class MAction extends AbstractAction {
    private final List<ActionListener> listeners = new ArrayList<>();

    /**
     * accelerator may be null for no shortcut.
     */
    public MAction(String name, String text, KeyStroke accelerator) {
        super(text);
        putValue(ACTION_COMMAND_KEY, name);
        putValue(ACCELERATOR_KEY, accelerator);
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    public void actionPerformed(ActionEvent e) {
        // A new event, so listeners see this action and its name whatever menu item or button
        // fired it.
        ActionEvent ev = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                         (String)getValue(ACTION_COMMAND_KEY));
        for (ActionListener l : listeners) {
            l.actionPerformed(ev);
        }
    }

    public void addTo(JMenu menu, int mnemonic) {
        addTo(menu, mnemonic, null);
    }

    /** Appends an item for this action; extra also listens to it. */
    public void addTo(JMenu menu, int mnemonic, ActionListener extra) {
        JMenuItem item = menu.add(this);
        item.setMnemonic(mnemonic);
        // extra may be null; Swing ignores a null listener.
        item.addActionListener(extra);
    }
}
