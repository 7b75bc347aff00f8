/*
 * A ProgressMonitor with no note and a fixed range of 0 to 100, so progress values are
 * percentages.
 */
package beldetia.marvin.swing;

import java.awt.Component;

import javax.swing.ProgressMonitor;

/**
 * Progress dialog counting from 0 to 100.
 */
public class MDialogProgressMonitor extends ProgressMonitor {

    public MDialogProgressMonitor(Component parent, String message) {
        super(parent, message, null, 0, 100);
    }
}
