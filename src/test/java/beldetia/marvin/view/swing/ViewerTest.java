package beldetia.marvin.view.swing;

import static org.junit.Assert.*;

import beldetia.marvin.common.swing.Print;
import beldetia.marvin.view.swing.modules.MViewFrame;
import beldetia.marvin.view.swing.modules.ViewFrameStatusBar;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class ViewerTest {
    static final File SAMPLE = new File("examples/sample.sdf");
    static Object message;
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    static ViewPanel panel(String... param) {
        Properties p = new Properties();
        if (param.length > 0) {
            p.put(param[0], param[1]);
        }
        ViewPanel v = new ViewPanel(null, null, 2, p);
        v.open(0, SAMPLE);
        return v;
    }

    static MViewFrame detach(ViewPanel v, int cell) {
        ViewCanvas c = v.getCanvas(cell);
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 2, false));
        return (MViewFrame)SwingUtilities.getWindowAncestor(c);
    }

    static JMenuItem item(MenuElement e, String text) {
        for (MenuElement c : e.getSubElements()) {
            JMenuItem i = c instanceof JMenuItem && text.equals(((JMenuItem)c).getText())
                ? (JMenuItem)c : item(c, text);
            if (i != null) {
                return i;
            }
        }
        return null;
    }

    /** Runs task on the event thread, handing each modal dialog it opens to the next answer. */
    @SafeVarargs
    static void answer(Runnable task, Consumer<Component>... answers) throws Exception {
        List<Consumer<Component>> left = new ArrayList<>(Arrays.asList(answers));
        Timer timer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && ((JDialog)w).isModal() && w.isShowing()) {
                    left.remove(0).accept(((JDialog)w).getContentPane().getComponent(0));
                }
            }
        });
        timer.start();
        SwingUtilities.invokeAndWait(task);
        timer.stop();
    }

    /** Keeps the message, types input and presses OK. */
    static Consumer<Component> ok(String input) {
        return c -> {
            message = ((JOptionPane)c).getMessage();
            ((JOptionPane)c).setInputValue(input);
            ((JOptionPane)c).setValue(0);
        };
    }

    static int page(ViewPanel v) {
        return v.getCanvas(0).getDocument().getPageSettings().getSelectedPage();
    }

    static String sd(MDocument d) throws Exception {
        StringWriter w = new StringWriter();
        d.write(w);
        return w.toString();
    }

    static MViewFrame newPanel(ViewPanel v) throws Exception {
        MViewFrame f = new MViewFrame();
        f.callback("setMolPanel", v);
        f.callback("setSketchDoc", v.getCanvas(0).getDocument());
        f.callback("setText", "Benzene");
        f.callback("newPanel", new Object[] {3, null});
        while (!f.isShowing()) {
            Thread.sleep(50);
        }
        return f;
    }

    @Test
    public void startShowsEachFileInACell() throws Exception {
        ViewPanel.main(new String[] {SAMPLE.getPath(), "cols=2"});
        SwingUtilities.invokeAndWait(() -> { });
        for (Frame f : Frame.getFrames()) {
            if (f instanceof JFrame) {
                ViewPanel v = (ViewPanel)((JFrame)f).getContentPane().getComponent(0);
                assertEquals(3, v.getAnimLength(0));
                assertNull(v.getCanvas(1).getDocument());
            }
        }
    }

    @Test
    public void newPanelOpensCleanedCopyWithText() throws Exception {
        ViewPanel v = panel();
        MViewFrame f = newPanel(v);
        ViewCanvas c = ((ViewPanel)f.getContentPane().getComponent(0)).getCanvas(0);
        assertEquals(3, c.getMolecule().getDim());
        assertEquals(2, v.getCanvas(0).getMolecule().getDim());
        assertEquals("Benzene", ((JLabel)c.getParent().getComponent(1)).getText());
        assertEquals("MarvinView ", f.getTitle());
    }

    @Test
    public void doubleClickDetachesCellWithFieldsAndPages() {
        ViewPanel v = panel();
        Container c = detach(v, 0).getContentPane();
        assertSame(v.getCanvas(0), c.getComponent(0));
        assertTrue(c.getComponent(1) instanceof MViewFrame.FieldView);
        assertTrue(c.getComponent(2) instanceof ViewFrameStatusBar);
    }

    @Test
    public void titleIsMainNameElseFrameName() throws Exception {
        ViewPanel v = panel();
        MViewFrame f = detach(v, 0);
        v.getCanvas(0).page(1);
        f.callback("setTitle", v.getCanvas(0).getDocument());
        assertEquals("Ethanol", f.getTitle());
        String text = new String(Files.readAllBytes(SAMPLE.toPath()));
        text = text.substring(text.lastIndexOf("$$$$", text.length() - 6) + 5);
        f.callback("setTitle", MDocument.read(new StringReader(text)));
        assertEquals("Acetic acid", f.getTitle());
    }

    @Test
    public void pagesFollowMenuAndTypedNumber() throws Exception {
        ViewPanel v = panel();
        MViewFrame f = detach(v, 0);
        JTextField field = ((ViewFrameStatusBar)f.getContentPane().getComponent(2))
            .getSelectedPageField();
        item(f.getJMenuBar(), "Last").doClick();
        assertEquals("3", field.getText());
        field.setText("2");
        field.postActionEvent();
        assertEquals(1, page(v));
        field.setText("9");
        answer(field::postActionEvent, ok(null));
        assertEquals("Invalid page number", message);
        assertEquals(1, page(v));
    }

    @Test
    public void everyClosePathClosesTheWindow() throws Exception {
        ViewPanel v = panel();
        Container cell = v.getCanvas(0).getParent();
        for (Consumer<MViewFrame> close : Arrays.<Consumer<MViewFrame>>asList(
                f -> item(f.getJMenuBar(), "Close").doClick(),
                f -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)),
                f -> f.keyPressed(new KeyEvent(f, 0, 0, 0, KeyEvent.VK_ESCAPE, ' ')))) {
            MViewFrame f = detach(v, 0);
            close.accept(f);
            assertFalse(f.isDisplayable());
            assertSame(cell, v.getCanvas(0).getParent());
        }
        MViewFrame f = newPanel(v);
        f.keyPressed(new KeyEvent(f, 0, 0, 0, KeyEvent.VK_ESCAPE, ' '));
        assertFalse(f.isDisplayable());
    }

    @Test
    public void menuUseSelectsTheFramesCell() {
        ViewPanel v = panel("cols", "2");
        v.open(1, SAMPLE);
        MViewFrame f = detach(v, 1);
        v.setSelectedCellIndex(0);
        item(f.getJMenuBar(), "Zoom In").doClick();
        assertEquals(1.25, v.getCanvas(1).zoom, 0);
    }

    @Test
    public void sdFileReadsAndWritesBack() throws Exception {
        assertEquals(new String(Files.readAllBytes(SAMPLE.toPath())),
                     sd(MDocument.read(new FileReader(SAMPLE))));
    }

    @Test
    public void cleanRelaxesBondsInTheAskedDimension() throws Exception {
        for (int dim = 2; dim <= 3; ++dim) {
            Molecule m = MDocument.read(new FileReader(SAMPLE)).getPrimaryMolecule();
            m.coords.forEach(p -> p[0] *= 2);
            m.clean(dim, null, null);
            assertEquals(dim, m.getDim());
            for (int[] b : m.bonds) {
                double[] p = m.coords.get(b[0]), q = m.coords.get(b[1]);
                assertEquals(1.54, Math.sqrt(Math.pow(p[0] - q[0], 2) + Math.pow(p[1] - q[1], 2)
                                             + Math.pow(p[2] - q[2], 2)), 0.05);
            }
            assertEquals(dim == 3, m.coords.stream().anyMatch(p -> p[2] != 0));
        }
    }

    @Test
    public void animationPlaysPagesAndStops() throws Exception {
        ViewPanel v = panel();
        MViewFrame f = detach(v, 0);
        JMenuItem start = item(f.getJMenuBar(), "Start"), stop = item(f.getJMenuBar(), "Stop");
        start.doClick();
        assertFalse(start.isEnabled());
        while (page(v) == 0) {
            Thread.sleep(50);
        }
        stop.doClick();
        assertTrue(start.isEnabled());
        assertFalse(stop.isEnabled());
    }

    @Test
    public void editableEventTogglesPaste() {
        ViewPanel v = panel();
        JMenuItem paste = item(detach(v, 0).getJMenuBar(), "Paste");
        v.firePropertyChangeEvent("editable", null, 1);
        assertTrue(paste.isEnabled());
        v.firePropertyChangeEvent("editable", null, 0);
        assertFalse(paste.isEnabled());
    }

    @Test
    public void formulaOfBenzene() throws Exception {
        answer(item(detach(panel(), 0).getJMenuBar(), "Formula")::doClick, ok(null));
        assertEquals("C6H6", message);
    }

    @Test
    public void copyThenPasteGivesTheSameStructure() throws Exception {
        ViewPanel v = panel("editable", "true");
        MViewFrame f = detach(v, 0);
        MDocument d = v.getCanvas(0).getDocument();
        item(f.getJMenuBar(), "Copy").doClick();
        item(f.getJMenuBar(), "Paste").doClick();
        assertNotSame(d, v.getCanvas(0).getDocument());
        assertEquals(sd(d), sd(v.getCanvas(0).getDocument()));
    }

    @Test
    public void saveAsWritesAFileThatReadsBack() throws Exception {
        ViewPanel v = panel();
        File out = File.createTempFile("saved", ".sdf");
        answer(item(detach(v, 0).getJMenuBar(), "Save As...")::doClick, c -> {
            ((JFileChooser)c).setSelectedFile(out);
            ((JFileChooser)c).approveSelection();
        });
        assertEquals(sd(v.getCanvas(0).getDocument()), sd(MDocument.read(new FileReader(out))));
    }

    @Test
    public void printPaintsTheMolecule() throws Exception {
        Print p = new Print();
        p.callback("setAtomsize", 0.4);
        p.callback("setBondSpacing", 0.18);
        p.callback("setDispopts", 0);
        p.callback("setMol", panel().getCanvas(0).getMolecule());
        BufferedImage image = new BufferedImage(600, 800, BufferedImage.TYPE_BYTE_BINARY);
        p.print(image.createGraphics(), new PageFormat(), 0);
        int painted = 0;
        for (int x = 0; x < 600; ++x) {
            for (int y = 0; y < 800; ++y) {
                painted += image.getRGB(x, y) & 1;
            }
        }
        assertTrue(painted > 1000);
    }

    @Test
    public void goToPageSelectsOnlyAValidPage() throws Exception {
        ViewPanel v = panel();
        JMenuItem item = item(detach(v, 0).getJMenuBar(), "Go to Page...");
        answer(item::doClick, ok("2"));
        assertEquals(1, page(v));
        answer(item::doClick, ok("x"), ok(null));
        assertEquals("Invalid page number", message);
        assertEquals(1, page(v));
    }
}
