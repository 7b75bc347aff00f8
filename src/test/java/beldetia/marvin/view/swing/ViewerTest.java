package beldetia.marvin.view.swing;

import static org.junit.Assert.*;

import beldetia.marvin.common.swing.Print;
import beldetia.marvin.swing.MDialogProgressMonitor;
import beldetia.marvin.view.swing.modules.*;
import beldetia.struc.*;

import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.*;
import javax.swing.Timer;

import org.junit.*;
import org.junit.rules.Timeout;

public class ViewerTest {
    static final File SAMPLE = new File("examples/sample.sdf");
    static final KeyEvent ESCAPE = new KeyEvent(new JLabel(), 0, 0, 0, KeyEvent.VK_ESCAPE, ' ');
    static Object message;
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    /** Two cells showing the sample, editable. */
    static ViewPanel panel() {
        Properties p = new Properties();
        p.put("cols", "2");
        p.put("editable", "true");
        ViewPanel v = new ViewPanel(null, null, 2, p);
        v.open(0, SAMPLE);
        v.open(1, SAMPLE);
        return v;
    }

    static MViewFrame detach(ViewPanel v, int cell) {
        ViewCanvas c = v.getCanvas(cell);
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 2, false));
        return (MViewFrame)SwingUtilities.getWindowAncestor(c);
    }

    static JMenuItem item(MViewFrame f, String text) {
        return item(f.getJMenuBar(), text);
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

    @Test
    public void startShowsEachFileInACell() throws Exception {
        ViewPanel.main(new String[] {SAMPLE.getPath(), "cols=2"});
        SwingUtilities.invokeAndWait(() -> { });
        JFrame f = (JFrame)Arrays.stream(Frame.getFrames()).filter(JFrame.class::isInstance)
            .findAny().get();
        ViewPanel v = (ViewPanel)f.getContentPane().getComponent(0);
        assertEquals(3, v.getAnimLength(0));
        assertNull(v.getCanvas(1).getDocument());
    }

    @Test
    public void newPanelOpensCleanedCopyWithTextAndEscapeClosesIt() throws Exception {
        ViewPanel v = panel();
        MViewFrame f = new MViewFrame();
        f.callback("setMolPanel", v);
        f.callback("setSketchDoc", v.getCanvas(0).getDocument());
        f.callback("setText", "Benzene");
        f.callback("newPanel", new Object[] {3, null});
        while (!f.isShowing()) {
            Thread.sleep(50);
        }
        ViewCanvas c = ((ViewPanel)f.getContentPane().getComponent(0)).getCanvas(0);
        assertEquals(3, c.getMolecule().getDim());
        assertEquals(2, v.getCanvas(0).getMolecule().getDim());
        assertEquals("Benzene", ((JLabel)c.getParent().getComponent(1)).getText());
        assertEquals("MarvinView ", f.getTitle());
        f.keyPressed(ESCAPE);
        assertFalse(f.isDisplayable());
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
        f.callback("setTitle", MDocument.read(new StringReader(text.substring(text.indexOf("Acetic")))));
        assertEquals("Acetic acid", f.getTitle());
    }

    @Test
    public void pagesFollowMenusAndTypedNumbers() throws Exception {
        ViewPanel v = panel();
        MViewFrame f = detach(v, 0);
        JTextField field = ((ViewFrameStatusBar)f.getContentPane().getComponent(2))
            .getSelectedPageField();
        item(f, "Last").doClick();
        assertEquals("3", field.getText());
        field.setText("9");
        answer(field::postActionEvent, ok(null));
        assertEquals("Invalid page number", message);
        assertEquals(2, page(v));
        answer(item(f, "Go to Page...")::doClick, ok("2"));
        assertEquals("2", field.getText());
        answer(item(f, "Go to Page...")::doClick, ok("x"), ok(null));
        assertEquals("Invalid page number", message);
        field.setText("1");
        field.postActionEvent();
        assertEquals(0, page(v));
    }

    @Test
    public void everyClosePathReturnsTheCanvas() {
        ViewPanel v = panel();
        Container cell = v.getCanvas(0).getParent();
        for (Consumer<MViewFrame> close : Arrays.<Consumer<MViewFrame>>asList(
                f -> item(f, "Close").doClick(),
                f -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)),
                f -> f.keyPressed(ESCAPE))) {
            MViewFrame f = detach(v, 0);
            close.accept(f);
            assertFalse(f.isDisplayable());
            assertSame(cell, v.getCanvas(0).getParent());
        }
    }

    @Test
    public void menuUseSelectsTheFramesCell() {
        ViewPanel v = panel();
        MViewFrame f = detach(v, 1);
        v.setSelectedCellIndex(0);
        item(f, "Zoom In").doClick();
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
            m.clean(dim, null, new MDialogProgressMonitor(null, ""));
            assertEquals(dim, m.getDim());
            for (int[] b : m.bonds) {
                double[] p = m.coords.get(b[0]), q = m.coords.get(b[1]);
                assertEquals(1.54, Math.hypot(Math.hypot(p[0] - q[0], p[1] - q[1]), p[2] - q[2]),
                             0.05);
            }
            assertEquals(dim == 3, m.coords.stream().anyMatch(p -> p[2] != 0));
        }
    }

    @Test
    public void animationPlaysPagesAndStops() throws Exception {
        ViewPanel v = panel();
        MViewFrame f = detach(v, 0);
        JMenuItem start = item(f, "Start"), stop = item(f, "Stop");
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
        JMenuItem paste = item(detach(v, 0), "Paste");
        v.firePropertyChangeEvent("editable", null, 0);
        assertFalse(paste.isEnabled());
        v.firePropertyChangeEvent("editable", null, 1);
        assertTrue(paste.isEnabled());
    }

    @Test
    public void formulaOfBenzene() throws Exception {
        answer(item(detach(panel(), 0), "Formula")::doClick, ok(null));
        assertEquals("C6H6", message);
    }

    @Test
    public void copyThenPasteGivesTheSameStructure() throws Exception {
        ViewPanel v = panel();
        MViewFrame f = detach(v, 0);
        MDocument d = v.getCanvas(0).getDocument();
        item(f, "Copy").doClick();
        item(f, "Paste").doClick();
        assertNotSame(d, v.getCanvas(0).getDocument());
        assertEquals(sd(d), sd(v.getCanvas(0).getDocument()));
    }

    @Test
    public void saveAsWritesAFileThatReadsBack() throws Exception {
        ViewPanel v = panel();
        File out = File.createTempFile("saved", ".sdf");
        answer(item(detach(v, 0), "Save As...")::doClick, c -> {
            ((JFileChooser)c).setSelectedFile(out);
            ((JFileChooser)c).approveSelection();
        });
        assertEquals(sd(v.getCanvas(0).getDocument()), sd(MDocument.read(new FileReader(out))));
    }

    @Test
    public void printPaintsTheMolecule() {
        Print p = new Print();
        p.callback("setAtomsize", 0.4);
        p.callback("setBondSpacing", 0.18);
        p.callback("setDispopts", 0);
        p.callback("setMol", panel().getCanvas(0).getMolecule());
        BufferedImage image = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        p.print(image.createGraphics(), new PageFormat(), 0);
        int[] pixels = image.getRGB(0, 0, 600, 800, null, 0, 600);
        assertTrue(Arrays.stream(pixels).filter(c -> c != 0xff000000).count() > 1000);
    }
}
