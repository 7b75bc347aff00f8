/*
 * Draws one document's molecule for a ViewPanel cell with its own zoom, fit mode and pan offsets,
 * and moves between pages in the document's page settings. A mouse press selects the cell in the
 * panel, a double click in a cell asks the panel to detach it into its own window, and drags pan
 * the drawing. Every page or document change clears the panning, repaints and tells the frame, if
 * one is set, to refresh its status bar.
 */
package beldetia.marvin.view.swing;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.view.swing.modules.MViewFrame;
import beldetia.struc.*;
import beldetia.struc.graphics.MMoleculeMovie;

import java.awt.*;
import java.awt.event.*;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Shows the document of one cell of a ViewPanel.
 */
public class ViewCanvas extends JComponent {
    private final ViewPanel viewPanel;
    private MDocument document;
    private MViewFrame viewFrame;
    private int winmode;
    private int fitMode;
    /**
     * Package-visible so the panel's zoom items can multiply it directly; fit resets it to 1.
     */
    double zoom = 1;
    /**
     * Pixel offsets added to the drawing area's origin, changed by dragging.
     */
    private double panX, panY;
    private Point dragStart;

    ViewCanvas(ViewPanel viewPanel, int cell) {
        this.viewPanel = viewPanel;
        setPreferredSize(new Dimension(250, 250));
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                dragStart = e.getPoint();
                viewPanel.setSelectedCellIndex(cell);
                // Detaches only when the canvas is still in its cell (winmode 0) and shows a
                // document.
                if (e.getClickCount() == 2 && winmode == 0 && document != null) {
                    viewPanel.setWinmode(1, cell);
                }
            }

            public void mouseDragged(MouseEvent e) {
                // Adds the movement since the last event and then moves the anchor, so the drawing
                // follows the mouse step by step.
                panX += e.getX() - dragStart.x;
                panY += e.getY() - dragStart.y;
                dragStart = e.getPoint();
                repaint();
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public MDocument getDocument() {
        return document;
    }

    public void setDocument(MDocument doc) {
        document = doc;
        centralize(null);
    }

    public void setViewFrame(MViewFrame frame) {
        viewFrame = frame;
    }

    /** 1 while the canvas stands in a window of its own. */
    public void setWinmode(int mode) {
        winmode = mode;
    }

    /** Shows the selected page centred again and tells the frame. */
    public void centralize(PageSettings ps) {
        // Centring only clears the pan offsets; zoom and fit mode are kept.
        panX = panY = 0;
        repaint();
        if (viewFrame != null) {
            viewFrame.updateStatusBarSettings();
        }
    }

    public void fitPage() {
        fit(0);
    }

    public void fitPageWidth() {
        fit(1);
    }

    public void fitPageHeight() {
        fit(2);
    }

    private void fit(int mode) {
        // Does not repaint by itself.
        fitMode = mode;
        zoom = 1;
        panX = panY = 0;
    }

    public boolean isMultipageEnabled() {
        return document != null && document.getPageSettings().isMultiPageEnabled();
    }

    public void firstPage() {
        page(0);
    }

    public void previousPage() {
        // Stepping past either end stays on the first or last page because page clamps the index.
        page(document.getPageSettings().getSelectedPage() - 1);
    }

    public void nextPage() {
        page(document.getPageSettings().getSelectedPage() + 1);
    }

    public void lastPage() {
        page(Integer.MAX_VALUE);
    }

    void page(int p) {
        PageSettings ps = document.getPageSettings();
        // Clamps to 0 .. columns x rows - 1; in a 2 x 3 grid, p = 7 becomes 5, p = -1 becomes 0,
        // and Integer.MAX_VALUE becomes 5.
        ps.setSelectedPage(Math.max(0, Math.min(p, ps.getColumnCount() * ps.getRowCount() - 1)));
        centralize(ps);
    }

    /** The molecule of the selected page, or the primary one. */
    Molecule getMolecule() {
        MMoleculeMovie movie = document.getMoleculeMovie();
        // Uses the movie's current frame when the document has a movie.
        return (movie != null) ? movie.getCurrentMolecule() : document.getPrimaryMolecule();
    }

    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D)graphics;
        g.setBackground(viewPanel.molbg);
        g.clearRect(0, 0, getWidth(), getHeight());
        if (document == null) {
            return;
        }
        // The panel's margins inset the drawing rectangle on each side, and the pan offsets shift
        // it.
        int h = viewPanel.marginH, v = viewPanel.marginV;
        g.setColor(Color.BLACK);
        MolPanel.paintMolecule(g, getMolecule(), new Rectangle2D.Double(
            h + panX, v + panY, getWidth() - 2 * h, getHeight() - 2 * v), fitMode, zoom,
            viewPanel.getUserSettings().getAtomSize(), viewPanel.getBondSpacing(),
            viewPanel.getDispopts());
    }
}
