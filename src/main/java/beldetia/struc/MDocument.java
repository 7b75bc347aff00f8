package beldetia.struc;

import beldetia.struc.graphics.MMoleculeMovie;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A document of SD file records; more than one record makes a multi-page document.
 */
public class MDocument {
    final List<Molecule> molecules = new ArrayList<>();
    private final PageSettings pageSettings = new PageSettings(this);

    /** Reads MDL molfile V2000 records, with their data fields, separated by "$$$$". */
    public static MDocument read(Reader in) throws IOException {
        BufferedReader r = new BufferedReader(in);
        MDocument doc = new MDocument();
        String line;
        while ((line = r.readLine()) != null) {
            Molecule m = new Molecule();
            m.name = line.trim();
            m.dim = r.readLine().startsWith("3D", 20) ? 3 : 2;
            r.readLine();
            line = r.readLine();
            int atoms = number(line, 0, 3), bonds = number(line, 3, 6);
            for (int i = 0; i < atoms; ++i) {
                line = r.readLine();
                m.symbols.add(line.substring(31, 34).trim());
                m.coords.add(new double[] {Double.parseDouble(line.substring(0, 10)),
                                           Double.parseDouble(line.substring(10, 20)),
                                           Double.parseDouble(line.substring(20, 30))});
            }
            for (int i = 0; i < bonds; ++i) {
                line = r.readLine();
                m.bonds.add(new int[] {number(line, 0, 3) - 1, number(line, 3, 6) - 1,
                                       number(line, 6, 9)});
            }
            while ((line = r.readLine()) != null && !line.startsWith("$$$$")) {
                if (line.startsWith(">")) {
                    String key = line.substring(line.indexOf('<') + 1, line.lastIndexOf('>'));
                    StringBuilder value = new StringBuilder();
                    while ((line = r.readLine()) != null && line.length() > 0) {
                        value.append(value.length() > 0 ? "\n" : "").append(line);
                    }
                    m.properties.put(key, value.toString());
                }
            }
            doc.molecules.add(m);
        }
        if (doc.molecules.isEmpty()) {
            throw new IOException("no structure");
        }
        return doc;
    }

    private static int number(String line, int begin, int end) {
        return Integer.parseInt(line.substring(begin, end).trim());
    }

    /** Writes the records as an SD file. */
    public void write(Writer out) throws IOException {
        PrintWriter w = new PrintWriter(out);
        for (Molecule m : molecules) {
            w.printf("%s\n  beldetia          %dD\n\n%3d%3d  0  0  0  0  0  0  0  0999 V2000\n",
                     m.name, m.dim, m.symbols.size(), m.bonds.size());
            for (int i = 0; i < m.symbols.size(); ++i) {
                double[] p = m.coords.get(i);
                w.printf(Locale.ROOT, "%10.4f%10.4f%10.4f %-3s 0  0  0  0  0  0\n",
                         p[0], p[1], p[2], m.symbols.get(i));
            }
            for (int[] b : m.bonds) {
                w.printf("%3d%3d%3d  0  0  0  0\n", b[0] + 1, b[1] + 1, b[2]);
            }
            w.print("M  END\n");
            for (Map.Entry<String, String> e : m.properties.entrySet()) {
                w.print("> <" + e.getKey() + ">\n" + e.getValue() + "\n\n");
            }
            w.print("$$$$\n");
        }
        if (w.checkError()) {
            throw new IOException("write failed");
        }
    }

    public Molecule getPrimaryMolecule() {
        return molecules.get(0);
    }

    public Molecule getMainMoleculeGraph() {
        return getPrimaryMolecule();
    }

    public PageSettings getPageSettings() {
        return pageSettings;
    }

    /** The records as frames, or null for a single record. */
    public MMoleculeMovie getMoleculeMovie() {
        return molecules.size() > 1 ? new MMoleculeMovie(molecules, pageSettings) : null;
    }

    /** A deep copy, made by writing and reading back the records. */
    public MDocument cloneDocument() {
        try {
            StringWriter w = new StringWriter();
            write(w);
            MDocument doc = read(new StringReader(w.toString()));
            doc.pageSettings.setSelectedPage(pageSettings.getSelectedPage());
            return doc;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
