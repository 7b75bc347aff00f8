/*
 * Collects drawing settings and a molecule through callback commands, then on "print" shows the
 * system print dialog and prints a single page through its Printable implementation. The molecule
 * is drawn by MolPanel.paintMolecule into the page's imageable area, fitted both ways at zoom 1.
 */
package beldetia.marvin.common.swing;

import beldetia.marvin.util.CallbackIface;
import beldetia.struc.Molecule;

import java.awt.*;
import java.awt.geom.Rectangle2D;
import java.awt.print.*;

import javax.swing.JOptionPane;

/**
 * Prints a molecule, fitted to the page.
 */
public class Print implements CallbackIface, Printable {
    private double atomSize, bondSpacing;
    private int dispopts;
    private Molecule molecule;

    public Object callback(String cmd, Object param) {
        if (cmd.equals("setAtomsize")) {
            atomSize = (Double)param;
        } else if (cmd.equals("setBondSpacing")) {
            bondSpacing = (Double)param;
        } else if (cmd.equals("setDispopts")) {
            dispopts = (Integer)param;
        } else if (cmd.equals("setMol")) {
            molecule = (Molecule)param;
        } else if (cmd.equals("print")) {
            // For "print", param must be the Component used as parent of the error dialog.
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setPrintable(this);
            try {
                // Printing starts only if the user confirms the dialog.
                if (job.printDialog()) {
                    job.print();
                }
            } catch (PrinterException e) {
                JOptionPane.showMessageDialog((Component)param, e.toString());
            }
        }
        return null;
    }

    public int print(Graphics g, PageFormat pf, int page) {
        // Only page index 0 exists, so the job prints exactly one page.
        if (page > 0) {
            return NO_SUCH_PAGE;
        }
        MolPanel.paintMolecule((Graphics2D)g, molecule, new Rectangle2D.Double(
            pf.getImageableX(), pf.getImageableY(), pf.getImageableWidth(),
            pf.getImageableHeight()), 0, 1, atomSize, bondSpacing, dispopts);
        return PAGE_EXISTS;
    }
}
