/*
 * Creates one MAction per page command, each forwarding to the matching Listener method, and hands
 * them out by name to the status bar and to a Pages menu. NAMES and the runs array in the
 * constructor are paired by index, so both must keep the same order and length.
 */
package beldetia.marvin.common.swing;

import beldetia.marvin.swing.*;

import java.awt.Component;
import java.util.*;

import javax.swing.*;

/**
 * Actions moving between the pages of a multi-page document.
 */
public class PagesActions implements CommonStatusBar.PageActionProvider {

    public interface Listener {
        void doFirstPage();
        void doPreviousPage();
        void doNextPage();
        void doLastPage();
        void doGoToPage();
        void doGoToPageFromMenu();
        void doFitPage();
        void doFitPageWidth();
        void doFitPageHeight();
    }

    /** Action names; the last, the page field's, is not in the menu. */
    private static final String[] NAMES = {"firstPage", "previousPage", "nextPage", "lastPage",
        "goToPageFromMenu", "fitPage", "fitPageWidth", "fitPageHeight", "goToPage"};
    private final Map<String, MAction> actions = new HashMap<>();

    public PagesActions(Listener l) {
        Runnable[] runs = {l::doFirstPage, l::doPreviousPage, l::doNextPage, l::doLastPage,
            l::doGoToPageFromMenu, l::doFitPage, l::doFitPageWidth, l::doFitPageHeight,
            l::doGoToPage};
        for (int i = 0; i < NAMES.length; ++i) {
            Runnable run = runs[i];
            MAction a = new MAction(NAMES[i], BasicActions.RESOURCES.getString(NAMES[i]), null);
            // The listener ignores the event and calls the method reference captured for this
            // index.
            a.addActionListener(e -> run.run());
            actions.put(NAMES[i], a);
        }
    }

    public Action getAction(String name) {
        // Null for any name not in NAMES.
        return actions.get(name);
    }

    public JMenu createMenu() {
        JMenu menu = new JMenu(BasicActions.RESOURCES.getString("pages"));
        // Stops one short of the end so the page field's goToPage action stays out of the menu;
        // items get no mnemonic.
        for (int i = 0; i < NAMES.length - 1; ++i) {
            actions.get(NAMES[i]).addTo(menu, 0);
        }
        return menu;
    }

    public static void showErrorMessageDialog(Component parent) {
        JOptionPane.showMessageDialog(parent, BasicActions.RESOURCES.getString("invalidPage"));
    }
}
