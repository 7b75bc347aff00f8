package beldetia.marvin.common.swing;

import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Properties;

import javax.swing.JPanel;

/**
 * Panel showing molecules, configured by parameters.
 */
public class MolPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    protected final Properties params;
    protected UserSettings userSettings;
    /** Display flags; flag 1 shows atom numbers. */
    protected int dispopts;
    private final ErrorDisplay errorDisplay = new ErrorDisplay(this);

    public MolPanel(Properties params) {
        this.params = params;
        userSettings = new UserSettings(params);
    }

    public Properties getProperties() {
        return (Properties)params.clone();
    }

    public void beginHourglass() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void endHourglass() {
        setCursor(null);
    }

    public String getCleanOpts(int dim) {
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

    /** The molecule's x, y extent, one unit wider on each side. */
    public static Rectangle2D getBounds(Molecule m) {
        Rectangle2D r = null;
        for (double[] p : m.coords) {
            Rectangle2D a = new Rectangle2D.Double(p[0] - 1, p[1] - 1, 2, 2);
            r = (r == null) ? a : r.createUnion(a);
        }
        return (r == null) ? new Rectangle2D.Double(-1, -1, 2, 2) : r;
    }

    /**
     * Paints m, scaled by s, with the centre of its bounds at (cx, cy). Sizes are relative to the
     * bond length.
     */
    public static void paintMolecule(Graphics2D g, Molecule m, double s, double cx, double cy,
                                     double atomSize, double bondSpacing, int dispopts) {
        Rectangle2D bounds = getBounds(m);
        int n = m.symbols.size();
        double[] x = new double[n], y = new double[n];
        for (int i = 0; i < n; ++i) {
            x[i] = cx + s * (m.coords.get(i)[0] - bounds.getCenterX());
            y[i] = cy - s * (m.coords.get(i)[1] - bounds.getCenterY());
        }
        double length = 0;
        for (int[] b : m.bonds) {
            length += Math.hypot(x[b[1]] - x[b[0]], y[b[1]] - y[b[0]]) / m.bonds.size();
        }
        if (length == 0) {
            length = 1.54 * s;
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (int[] b : m.bonds) {
            double dx = x[b[1]] - x[b[0]], dy = y[b[1]] - y[b[0]], d = Math.hypot(dx, dy);
            double nx = -dy / d * bondSpacing * length, ny = dx / d * bondSpacing * length;
            for (int k = 0; k < b[2]; ++k) {
                double o = k - (b[2] - 1) / 2.0;
                g.draw(new Line2D.Double(x[b[0]] + o * nx, y[b[0]] + o * ny,
                                         x[b[1]] + o * nx, y[b[1]] + o * ny));
            }
        }
        Font font = g.getFont().deriveFont((float)(atomSize * length));
        Color color = g.getColor();
        for (int i = 0; i < n; ++i) {
            String label = m.symbols.get(i);
            g.setFont(font);
            if (!label.equals("C")) {
                Rectangle2D r = g.getFontMetrics().getStringBounds(label, g);
                float lx = (float)(x[i] - r.getWidth() / 2);
                float ly = (float)(y[i] - r.getCenterY());
                g.setColor(g.getBackground());
                g.fill(new Rectangle2D.Double(lx, ly + r.getY(), r.getWidth(), r.getHeight()));
                g.setColor(color);
                g.drawString(label, lx, ly);
            }
            if ((dispopts & 1) != 0) {
                g.setFont(font.deriveFont(font.getSize2D() / 2));
                g.drawString(Integer.toString(i + 1), (float)x[i] + 2, (float)y[i] - 2);
            }
        }
    }
}
