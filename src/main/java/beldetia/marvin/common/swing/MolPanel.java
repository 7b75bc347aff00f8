/*
 * Base panel that holds a Properties parameter set and reads display settings from it, falling
 * back to fixed defaults when a key is absent. Its static paintMolecule does the drawing: it
 * scales molecule coordinates into a target rectangle, draws single and multiple bonds as parallel
 * lines, and writes non-carbon labels and optional atom numbers. Screen canvases and printing both
 * call that method, so both share one layout.
 */
package beldetia.marvin.common.swing;

import beldetia.struc.Molecule;

import java.awt.*;
import java.awt.geom.*;
import java.util.Properties;

import javax.swing.*;

/**
 * Panel showing molecules, configured by parameters.
 */
public class MolPanel extends JPanel {
    protected final Properties params;
    /**
     * Not final, so a subclass can swap in another panel's settings object.
     */
    protected UserSettings userSettings;
    /** Display flags; flag 1 shows atom numbers. */
    protected int dispopts;
    private final ErrorDisplay errorDisplay = new ErrorDisplay();

    public MolPanel(Properties params) {
        this.params = params;
        userSettings = new UserSettings();
    }

    public class UserSettings {
        /** Label size relative to the bond length. */
        public double getAtomSize() {
            return Double.parseDouble(params.getProperty("atomsize", "0.4"));
        }
    }

    public class ErrorDisplay {
        public void firewallError(SecurityException e, String detail) {
            JOptionPane.showMessageDialog(MolPanel.this, detail == null ? e : e + "\n" + detail);
        }
    }

    public Properties getProperties() {
        // Returns a copy, so changes to it do not alter this panel's parameters.
        return (Properties)params.clone();
    }

    public void beginHourglass() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void endHourglass() {
        setCursor(null);
    }

    public String getCleanOpts(int dim) {
        // The key depends on the dimension, e.g. dim 2 reads "clean2dOpts"; the result is null
        // when unset.
        return params.getProperty("clean" + dim + "dOpts");
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public double getBondSpacing() {
        return Double.parseDouble(params.getProperty("bondspacing", "0.18"));
    }

    public int getDispopts() {
        return dispopts;
    }

    public ErrorDisplay getErrorDisplay() {
        return errorDisplay;
    }

    /** Paints m in area, fitted both ways (fit 0), to its width (1) or height (2), and zoomed. */
    public static void paintMolecule(Graphics2D g, Molecule m, Rectangle2D area, int fit,
                                     double zoom, double atomSize, double bondSpacing,
                                     int dispopts) {
        Rectangle2D bounds = null;
        // Each atom adds a 2 x 2 box around itself, so the bounds are padded by one unit on every
        // side and keep a nonzero size even for a single atom.
        for (double[] p : m.coords) {
            Rectangle2D r = new Rectangle2D.Double(p[0] - 1, p[1] - 1, 2, 2);
            bounds = (bounds == null) ? r : bounds.createUnion(r);
        }
        double sx = area.getWidth() / bounds.getWidth();
        double sy = area.getHeight() / bounds.getHeight();
        // Example: area 400 x 200 and bounds 8 x 8 give sx 50 and sy 25; fit 0 takes 25 so
        // everything fits, while fit 1 takes 50 and may overflow the height.
        double s = (fit == 1 ? sx : fit == 2 ? sy : Math.min(sx, sy)) * zoom;
        int n = m.symbols.size();
        double[] x = new double[n], y = new double[n];
        for (int i = 0; i < n; ++i) {
            x[i] = area.getCenterX() + s * (m.coords.get(i)[0] - bounds.getCenterX());
            // The bounds centre lands on the area centre, and y is flipped so larger coordinates
            // appear higher on screen.
            y[i] = area.getCenterY() - s * (m.coords.get(i)[1] - bounds.getCenterY());
        }
        double length = 0;
        for (int[] b : m.bonds) {
            // Mean on-screen bond length, built by adding each length divided by the bond count.
            length += Math.hypot(x[b[1]] - x[b[0]], y[b[1]] - y[b[0]]) / m.bonds.size();
        }
        // With no bonds of nonzero length, 1.54 coordinate units scaled to the screen are used
        // instead.
        length = (length > 0) ? length : 1.54 * s;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (int[] b : m.bonds) {
            double dx = x[b[1]] - x[b[0]], dy = y[b[1]] - y[b[0]];
            // The spacing is a fraction of the mean bond length; dividing by this bond's length
            // makes f a multiple of the bond vector, since the offset below is o times (-dy, dx).
            double f = bondSpacing * length / Math.hypot(dx, dy);
            for (int k = 0; k < b[2]; ++k) {
                // Offsets are centred on the bond axis: order 1 gives 0, order 2 gives -0.5f and
                // 0.5f, order 3 gives -f, 0 and f.
                double o = (k - (b[2] - 1) / 2.0) * f;
                g.draw(new Line2D.Double(x[b[0]] - o * dy, y[b[0]] + o * dx,
                                         x[b[1]] - o * dy, y[b[1]] + o * dx));
            }
        }
        // Label size is atomSize times the mean bond length, e.g. 0.4 x 50 = 20.
        Font font = g.getFont().deriveFont((float)(atomSize * length));
        for (int i = 0; i < n; ++i) {
            g.setFont(font);
            String label = m.symbols.get(i);
            if (!label.equals("C")) {
                int w = g.getFontMetrics().stringWidth(label), h = font.getSize();
                // Clears a label-sized box so bond lines do not show through the label; carbon
                // gets neither label nor box.
                g.clearRect((int)x[i] - w / 2, (int)y[i] - h / 2, w, h);
                g.drawString(label, (int)x[i] - w / 2, (int)y[i] + h * 3 / 8);
            }
            if ((dispopts & 1) != 0) {
                // Atom numbers are one-based, drawn at half size just up and to the right of the
                // atom.
                g.setFont(font.deriveFont(font.getSize2D() / 2));
                g.drawString(Integer.toString(i + 1), (float)x[i] + 2, (float)y[i] - 2);
            }
        }
    }
}
