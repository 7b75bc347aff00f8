/*
 * Builds a pages panel with four navigation buttons around a page-number field and a page-count
 * label, all wired to actions looked up by name from a PageActionProvider. update reads the
 * document's page settings and keeps the field and label showing the one-based selected page and
 * the total page count. Subclasses decide through relayout how the bar rearranges itself when
 * multi-page mode turns on or off.
 */
package beldetia.marvin.common.swing;

import beldetia.struc.*;

import javax.swing.*;

/**
 * Status bar with a panel for moving between pages.
 */
public abstract class CommonStatusBar extends JPanel {

    /** The actions that the pages panel's buttons and field use, by name. */
    public interface PageActionProvider {
        Action getAction(String name);
    }

    private final JPanel pagesPanel = new JPanel();
    private final JTextField selectedPageField = new JTextField(3);
    private final JLabel pageCountLabel = new JLabel();
    /**
     * Starts true, so the first update with a null or single-page document calls relayout(false).
     */
    private boolean pagesEnabled = true;

    public CommonStatusBar(PageActionProvider p) {
        pagesPanel.add(new JButton(p.getAction("firstPage")));
        pagesPanel.add(new JButton(p.getAction("previousPage")));
        pagesPanel.add(selectedPageField);
        pagesPanel.add(pageCountLabel);
        pagesPanel.add(new JButton(p.getAction("nextPage")));
        pagesPanel.add(new JButton(p.getAction("lastPage")));
        selectedPageField.addActionListener(p.getAction("goToPage"));
    }

    public JPanel getPagesPanel() {
        return pagesPanel;
    }

    public JTextField getSelectedPageField() {
        return selectedPageField;
    }

    public void update(MDocument doc) {
        boolean enabled = doc != null && doc.getPageSettings().isMultiPageEnabled();
        // relayout runs only when the multi-page state flips, and pagesEnabled is updated before
        // the call.
        if (enabled != pagesEnabled) {
            relayout(pagesEnabled = enabled);
        }
        if (enabled) {
            PageSettings ps = doc.getPageSettings();
            // Pages are stored zero-based; e.g. selected page 0 of a 2 x 3 grid shows "1" and "/
            // 6".
            selectedPageField.setText(Integer.toString(ps.getSelectedPage() + 1));
            pageCountLabel.setText("/ " + ps.getColumnCount() * ps.getRowCount());
        }
    }

    public abstract void relayout(boolean pagesEnabled);
}
