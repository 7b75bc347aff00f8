package beldetia.struc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.ProgressMonitor;

/**
 * A molecule with its data fields.
 */
public class Molecule {
    /** Atom symbols, with their coordinates as {x, y, z}. */
    public final List<String> symbols = new ArrayList<>();
    public final List<double[]> coords = new ArrayList<>();
    /** Bonds as {atom index, atom index, order}. */
    public final List<int[]> bonds = new ArrayList<>();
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

    /**
     * Computes new coordinates in dim dimensions from the present ones, relaxing bonded pairs to
     * 1.54 and pushing non-bonded atoms apart.
     *
     * @param opts  null or the number of relaxation steps
     */
    public void clean(int dim, String opts, ProgressMonitor monitor) {
        int n = coords.size();
        int steps = (opts == null) ? 300 : Integer.parseInt(opts.trim());
        Random random = new Random(n);
        for (double[] p : coords) {
            if (dim == 2) {
                p[2] = 0;
            } else if (this.dim == 2) {
                p[2] = random.nextDouble() * 0.2 - 0.1;
            }
        }
        boolean[][] bonded = new boolean[n][n];
        for (int[] b : bonds) {
            bonded[b[0]][b[1]] = bonded[b[1]][b[0]] = true;
        }
        for (int s = 0; s < steps; ++s) {
            for (int i = 0; i < n; ++i) {
                for (int j = i + 1; j < n; ++j) {
                    double[] a = coords.get(i), b = coords.get(j), v = new double[3];
                    double d = 0;
                    for (int k = 0; k < 3; ++k) {
                        v[k] = b[k] - a[k];
                        d += v[k] * v[k];
                    }
                    d = Math.max(Math.sqrt(d), 1e-6);
                    // each atom moves a quarter of the error, along the line joining them
                    double f = bonded[i][j] ? (d - 1.54) / 4 : (d < 2.5 ? (d - 2.5) / 8 : 0);
                    for (int k = 0; k < dim; ++k) {
                        a[k] += v[k] / d * f;
                        b[k] -= v[k] / d * f;
                    }
                }
            }
            if (monitor != null) {
                monitor.setProgress(100 * s / steps);
            }
        }
        if (monitor != null) {
            monitor.close();
        }
        this.dim = dim;
    }
}
