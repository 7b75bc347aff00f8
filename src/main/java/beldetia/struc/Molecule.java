package beldetia.struc;

import java.util.*;

import javax.swing.ProgressMonitor;

/**
 * A molecule with its data fields.
 */
public class Molecule {
    /** Atom symbols, with their coordinates as {x, y, z}. */
    public final List<String> symbols = new ArrayList<>();
    /**
     * This list is parallel to symbols, with one {x, y, z} entry at the same index.
     */
    public final List<double[]> coords = new ArrayList<>();
    /** Bonds as {atom index, atom index, order}. */
    public final List<int[]> bonds = new ArrayList<>();
    /**
     * Insertion order keeps the file order of the fields, which getPropertyKey indexes.
     */
    final Map<String, String> properties = new LinkedHashMap<>();
    String name = "";
    int dim = 2;

    public String getName() {
        return name;
    }

    public int getDim() {
        return dim;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public String getPropertyKey(int i) {
        return new ArrayList<>(properties.keySet()).get(i);
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    /** Relaxes bonds to 1.54 and pushes other atoms apart in dim dimensions; opts: steps. */
    public void clean(int dim, String opts, ProgressMonitor monitor) {
        // A null opts means 300 steps; any other value must parse as an integer.
        int n = coords.size(), steps = (opts == null) ? 300 : Integer.parseInt(opts.trim());
        for (double[] p : coords) {
            // A 2D clean sets z to 0. Going from stored 2D to 3D gives z a random value in [-0.1,
            // 0.1), so atoms can leave the plane. A 3D to 3D clean keeps z.
            p[2] = (dim == 2) ? 0 : (this.dim == 2) ? Math.random() * 0.2 - 0.1 : p[2];
        }
        boolean[][] bonded = new boolean[n][n];
        for (int[] b : bonds) {
            bonded[b[0]][b[1]] = bonded[b[1]][b[0]] = true;
        }
        for (int s = 0; s < steps; ++s) {
            for (int i = 0; i < n; ++i) {
                for (int j = i + 1; j < n; ++j) {
                    double[] a = coords.get(i), b = coords.get(j);
                    // The distance is floored at 1e-6, so atoms on the same spot don't divide by
                    // zero.
                    double d = Math.max(Math.hypot(Math.hypot(b[0] - a[0], b[1] - a[1]),
                                                   b[2] - a[2]), 1e-6);
                    // each atom moves a quarter of the error, along the line joining them
                    double f = (bonded[i][j] ? (d - 1.54) / 4 : Math.min(d - 2.5, 0) / 8) / d;
                    // Only the first dim axes move. For example, a bond at d = 2.0 shortens by 2 ×
                    // 0.115 to 1.77 in one step. Unbonded atoms only push apart when closer than
                    // 2.5, each by an eighth of the shortfall.
                    for (int k = 0; k < dim; ++k) {
                        double t = (b[k] - a[k]) * f;
                        a[k] += t;
                        b[k] -= t;
                    }
                }
            }
            // Progress runs from 0 to 99; the monitor must not be null.
            monitor.setProgress(100 * s / steps);
        }
        monitor.close();
        // The new dimension is recorded only after all steps have run.
        this.dim = dim;
    }
}
