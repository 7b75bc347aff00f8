/*
 * Receives its document, frame and canvas through named callback commands, and all three set
 * commands must come before "show". The "show" command prompts for a one-based page number,
 * selects that page in the document's page settings and recentres the canvas, or reports an
 * invalid page.
 */
package beldetia.marvin.common.swing;

import beldetia.marvin.swing.BasicActions;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.view.swing.ViewCanvas;
import beldetia.marvin.view.swing.modules.MViewFrame;
import beldetia.struc.*;

import javax.swing.JOptionPane;

/**
 * Asks for a page number and shows that page.
 */
public class IntegerDialog implements CallbackIface {
    private MDocument document;
    private MViewFrame viewFrame;
    private ViewCanvas viewCanvas;

    public Object callback(String cmd, Object param) {
        if (cmd.equals("setDocument")) {
            document = (MDocument)param;
        } else if (cmd.equals("setViewFrame")) {
            viewFrame = (MViewFrame)param;
        } else if (cmd.equals("setViewCanvas")) {
            viewCanvas = (ViewCanvas)param;
        } else if (cmd.equals("show")) {
            String text = JOptionPane.showInputDialog(viewCanvas,
                BasicActions.RESOURCES.getString("goToPage"));
            PageSettings ps = document.getPageSettings();
            // Only one to nine digits are accepted, so parseInt cannot overflow; anything else,
            // blank text included, becomes 0 and fails the range check, as does "7" in a 2 x 3
            // grid.
            int i = (text != null && text.trim().matches("\\d{1,9}"))
                ? Integer.parseInt(text.trim()) : 0;
            if (i > 0 && i <= ps.getColumnCount() * ps.getRowCount()) {
                ps.setSelectedPage(i - 1);
                viewCanvas.centralize(ps);
                viewCanvas.repaint();
                if (ps.isMultiPageEnabled()) {
                    viewFrame.updateStatusBarSettings();
                }
            } else if (text != null) {
                PagesActions.showErrorMessageDialog(viewCanvas);
            }
        }
        return null;
    }
}
