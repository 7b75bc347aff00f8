/*
 * Reads SD text into a list of Molecule records and writes them back in the same fixed-column
 * layout that read expects. cloneDocument relies on that round trip: it writes the records to a
 * string and reads them again to get a deep copy. PageSettings reads the molecules list directly,
 * so the page count always equals the record count. getMoleculeMovie hands that same live list to
 * a movie only when there is more than one record.
 */
package beldetia.struc;

import beldetia.struc.graphics.MMoleculeMovie;

import java.io.*;
import java.util.*;

/**
 * SD file records; more than one make a multi-page document.
 */
public class MDocument {
    /**
     * Package-private so that PageSettings can count the records.
     */
    final List<Molecule> molecules = new ArrayList<>();
    private final PageSettings pageSettings = new PageSettings(this);

    /** Reads MDL molfile V2000 records with their data fields, ended by "$$$$". */
    public static MDocument read(Reader in) throws IOException {
        BufferedReader r = new BufferedReader(in);
        MDocument doc = new MDocument();
        String line;
        while ((line = r.readLine()) != null) {
            Molecule m = new Molecule();
            m.name = line.trim();
            // On the second header line the dimension code starts at column 20; "3D" there gives
            // 3, and anything else gives 2.
            m.dim = r.readLine().startsWith("3D", 20) ? 3 : 2;
            r.readLine();
            line = r.readLine();
            // On the counts line, columns 0-2 hold the atom count and columns 3-5 hold the bond
            // count.
            int atoms = number(line, 0), bonds = number(line, 3);
            for (int i = 0; i < atoms; ++i) {
                line = r.readLine();
                m.symbols.add(line.substring(31, 34).trim());
                m.coords.add(new double[] {Double.parseDouble(line.substring(0, 10)),
                                           Double.parseDouble(line.substring(10, 20)),
                                           Double.parseDouble(line.substring(20, 30))});
            }
            for (int i = 0; i < bonds; ++i) {
                line = r.readLine();
                // The file numbers atoms from 1 and the stored indices start at 0, so "  1  2  1"
                // becomes {0, 1, 1}.
                m.bonds.add(new int[] {number(line, 0) - 1, number(line, 3) - 1, number(line, 6)});
            }
            // Every line up to "$$$$" that does not start with ">" is skipped, including "M  END".
            while ((line = r.readLine()) != null && !line.startsWith("$$$$")) {
                if (line.startsWith(">")) {
                    // The key lies between the first '<' and the last '>', so "> <NAME>" gives
                    // NAME.
                    String key = line.substring(line.indexOf('<') + 1, line.lastIndexOf('>'));
                    String value = "";
                    // A value runs until a blank line; each line gets a leading newline, which
                    // trim then strips from the front only.
                    while ((line = r.readLine()) != null && !line.isEmpty()) {
                        value += "\n" + line;
                    }
                    m.properties.put(key, value.trim());
                }
            }
            doc.molecules.add(m);
        }
        if (doc.molecules.isEmpty()) {
            throw new IOException("no structure");
        }
        return doc;
    }

    /**
     * Parses a right-aligned three-character integer field that starts at column.
     */
    private static int number(String line, int column) {
        return Integer.parseInt(line.substring(column, column + 3).trim());
    }

    public void write(Writer out) {
        PrintWriter w = new PrintWriter(out);
        for (Molecule m : molecules) {
            w.printf("%s\n  beldetia          %dD\n\n%3d%3d  0  0  0  0  0  0  0  0999 V2000\n",
                     m.name, m.dim, m.symbols.size(), m.bonds.size());
            for (int i = 0; i < m.symbols.size(); ++i) {
                double[] p = m.coords.get(i);
                // Locale.ROOT keeps '.' as the decimal mark so that Double.parseDouble can read it
                // back; the coordinates fill columns 0-29 and the symbol starts at 31, matching
                // read.
                w.printf(Locale.ROOT, "%10.4f%10.4f%10.4f %-3s 0  0\n",
                         p[0], p[1], p[2], m.symbols.get(i));
            }
            for (int[] b : m.bonds) {
                w.printf("%3d%3d%3d  0\n", b[0] + 1, b[1] + 1, b[2]);
            }
            w.print("M  END\n");
            // The blank line after each value is what read uses to end that value.
            m.properties.forEach((k, v) -> w.print("> <" + k + ">\n" + v + "\n\n"));
            w.print("$$$$\n");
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

    /** The records as frames, null for one record. */
    public MMoleculeMovie getMoleculeMovie() {
        return molecules.size() > 1 ? new MMoleculeMovie(molecules, pageSettings) : null;
    }

    public MDocument cloneDocument() {
        try {
            StringWriter w = new StringWriter();
            write(w);
            // The selected page is copied because a new PageSettings starts at 0. An empty
            // document makes read throw, which surfaces here as IllegalStateException.
            MDocument doc = read(new StringReader(w.toString()));
            doc.pageSettings.setSelectedPage(pageSettings.getSelectedPage());
            return doc;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
