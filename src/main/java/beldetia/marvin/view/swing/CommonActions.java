package beldetia.marvin.view.swing;

import beldetia.marvin.swing.*;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/**
 * Actions of a ViewPanel that its windows share.
 */
public class CommonActions {
    private final MAction saveImageAction;

    CommonActions(ViewPanel viewPanel) {
        saveImageAction = new MAction("saveImage",
                                      BasicActions.RESOURCES.getString("saveImage"), null);
        saveImageAction.addActionListener(e -> {
            File f = ViewPanel.chooseFile(viewPanel);
            if (f != null) {
                ViewCanvas canvas = viewPanel.getCanvas(viewPanel.selected);
                BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(),
                                                        BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                canvas.paint(g);
                g.dispose();
                try {
                    ImageIO.write(image, "png", f);
                } catch (IOException x) {
                    JOptionPane.showMessageDialog(viewPanel, x.toString());
                }
            }
        });
    }

    /** Save As Image...: writes the selected cell's canvas as a PNG. */
    public MAction getSaveImageAction() {
        return saveImageAction;
    }
}
