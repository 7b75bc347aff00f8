/*
 * Status bar for the view dialog that holds the page navigation panel from CommonStatusBar, placed
 * at the west with a 10-pixel right gap. Its refresh method reloads the panel from the canvas's
 * current document and re-validates the layout. Its relayout method clears the bar and puts the
 * panel back only when paging is enabled.
 */
package beldetia.marvin.view.swing.modules;

import beldetia.marvin.common.swing.CommonStatusBar;
import beldetia.marvin.view.swing.ViewCanvas;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class ViewFrameStatusBar extends CommonStatusBar {
    private static final long serialVersionUID = -1446485354473544523L;
    private ViewCanvas viewCanvas;

    public ViewFrameStatusBar(PageActionProvider actionProvider, ViewCanvas canvas) {
        super(actionProvider);
        this.viewCanvas = canvas;
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets.right = 10;
        c.anchor = GridBagConstraints.WEST;
        gbl.setConstraints(add(getPagesPanel()), c);
    }

    void refresh() {
        update(viewCanvas.getDocument());
        validate();
    }

    public void relayout(boolean pagesEnabled) {
        GridBagLayout gbl;

        gbl = new GridBagLayout();
        // Removes every child first, so with paging off the bar ends up empty.
        removeAll();
        setLayout(gbl);

        GridBagConstraints c = new GridBagConstraints();
        if (pagesEnabled) {
                c.gridx = 0;
                c.gridy = 0;
                c.insets.right = 10;
                c.anchor = GridBagConstraints.WEST;
                gbl.setConstraints(add(getPagesPanel()), c);
            }
    }
}
