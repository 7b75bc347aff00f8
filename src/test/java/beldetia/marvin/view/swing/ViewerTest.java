/*
 * Swing tests that open ViewPanel with the sample SD file in two cells, detach cell 0 into an
 * MViewFrame, and drive its menus, status bar and dialogs. answer runs an action on the event
 * thread while a Swing timer fills in each modal dialog in turn. The message of the last option
 * pane answered is kept in the static message field for assertions. Each test is limited to 60
 * seconds.
 */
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
    /**
     * Escape key event with a throwaway source, reused by the tests that close frames.
     */
    static final KeyEvent ESCAPE = new KeyEvent(new JLabel(), 0, 0, 0, KeyEvent.VK_ESCAPE, ' ');
    /**
     * Static so that the timer lambda inside the static answer method can store an option pane's
     * message here.
     */
    static Object message;
    @Rule
    public Timeout timeout = Timeout.seconds(60);
    ViewPanel v;
    MViewFrame f;

    /** The sample in two cells, the first detached. */
    @Before
    public void setUp() {
        ViewPanel.main(new String[] {SAMPLE.getPath(), SAMPLE.getPath(), "editable=true"});
        // reduce keeps the last JFrame in Frame.getFrames() order, taken to be the one main just
        // opened.
        JFrame main = (JFrame)Arrays.stream(Frame.getFrames()).filter(JFrame.class::isInstance)
            .reduce((a, b) -> b).get();
        v = (ViewPanel)main.getContentPane().getComponent(0);
        f = detach(0);
    }

    MViewFrame detach(int cell) {
        ViewCanvas c = v.getCanvas(cell);
        // Sends a press with click count 2 at (5,5); afterwards the canvas's window ancestor is
        // the detached frame.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 2, false));
        return (MViewFrame)SwingUtilities.getWindowAncestor(c);
    }

    JMenuItem item(String text) {
        return item(f.getJMenuBar(), text);
    }

    /**
     * Searches the menu tree depth-first and returns the first item whose text matches exactly, or
     * null if none matches.
     */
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

    /** Runs task, answering each modal dialog it opens with the next input; keeps messages. */
    static void answer(Runnable task, Object... inputs) throws Exception {
        List<Object> left = new ArrayList<>(Arrays.asList(inputs));
        // The timer fires on the event thread every 100 ms. A modal dialog opened by the task
        // keeps dispatching events, so the timer can still answer it. File choosers get the input
        // file and approve it; option panes get the input value and then value 0 to close them.
        Timer timer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && ((JDialog)w).isModal() && w.isShowing()) {
                    Component c = ((JDialog)w).getContentPane().getComponent(0);
                    // Inputs are consumed in order, one for each dialog found.
                    Object input = left.remove(0);
                    if (c instanceof JFileChooser) {
                        ((JFileChooser)c).setSelectedFile((File)input);
                        ((JFileChooser)c).approveSelection();
                    } else {
                        message = ((JOptionPane)c).getMessage();
                        ((JOptionPane)c).setInputValue(input);
                        ((JOptionPane)c).setValue(0);
                    }
                }
            }
        });
        timer.start();
        // invokeAndWait returns only after the task and all its dialogs finish, so the timer is
        // stopped afterwards.
        SwingUtilities.invokeAndWait(task);
        timer.stop();
    }

    int page() {
        // Returns the 0-based page of cell 0's document, which is the one the detached frame
        // shows.
        return v.getCanvas(0).getDocument().getPageSettings().getSelectedPage();
    }

    /**
     * Gives a document's SD text, so that content can be compared rather than identity.
     */
    static String sd(MDocument d) {
        StringWriter w = new StringWriter();
        d.write(w);
        return w.toString();
    }

    @Test
    public void startShowsEachFileInACell() {
        assertEquals(2, v.getCellCount());
        // The second cell shows the sample's three records as animation frames.
        assertEquals(3, v.getAnimLength(1));
    }

    @Test
    public void newPanelOpensCleanedCopyWithTextAndEscapeClosesIt() throws Exception {
        MViewFrame n = new MViewFrame();
        n.callback("setMolPanel", v);
        n.callback("setSketchDoc", v.getCanvas(0).getDocument());
        n.callback("setText", "Benzene");
        n.callback("newPanel", new Object[] {3, null});
        // The new panel appears asynchronously, so this polls until it is showing.
        while (!n.isShowing()) {
            Thread.sleep(50);
        }
        ViewCanvas c = ((ViewPanel)n.getContentPane().getComponent(0)).getCanvas(0);
        // The new canvas reports dimension 3 while the source stays 2, so the panel works on a
        // copy.
        assertEquals(3, c.getMolecule().getDim());
        assertEquals(2, v.getCanvas(0).getMolecule().getDim());
        assertEquals("Benzene", ((JLabel)c.getParent().getComponent(1)).getText());
        assertEquals("MarvinView ", n.getTitle());
        n.keyPressed(ESCAPE);
        assertFalse(n.isDisplayable());
    }

    @Test
    public void detachedCellShowsFieldsPagesAndTitle() throws Exception {
        Container c = f.getContentPane();
        assertSame(v.getCanvas(0), c.getComponent(0));
        assertTrue(c.getComponent(1) instanceof MViewFrame.FieldView);
        assertTrue(c.getComponent(2) instanceof ViewFrameStatusBar);
        // Selects the second record; the title then follows that record.
        v.getCanvas(0).page(1);
        f.callback("setTitle", v.getCanvas(0).getDocument());
        assertEquals("Methanol", f.getTitle());
        String text = new String(Files.readAllBytes(SAMPLE.toPath()));
        // Reading from the first "Wa" produces a document with a different first record, and the
        // title follows it.
        f.callback("setTitle",
            MDocument.read(new StringReader(text.substring(text.indexOf("Wa")))));
        assertEquals("Water", f.getTitle());
    }

    @Test
    public void pagesFollowMenusAndTypedNumbers() throws Exception {
        JTextField field = ((ViewFrameStatusBar)f.getContentPane().getComponent(2))
            .getSelectedPageField();
        // Last shows "3" in the field, which counts from 1, while page() counts from 0 and gives
        // 2.
        item("Last").doClick();
        assertEquals("3", field.getText());
        field.setText("9");
        // Page 9 is beyond the three pages, so an error dialog appears and is answered OK, and the
        // selected page stays on the third page.
        answer(field::postActionEvent, "OK");
        assertEquals("Invalid page number", message);
        assertEquals(2, page());
        answer(item("Go to Page...")::doClick, "2");
        assertEquals("2", field.getText());
        // A non-numeric entry opens two dialogs, the input box and then the error, so two inputs
        // are given.
        answer(item("Go to Page...")::doClick, "x", "OK");
        assertEquals("Invalid page number", message);
    }

    @Test
    public void everyClosePathReturnsTheCanvas() {
        // Tries three close paths: the menu item, a window-closing event and Escape. Each must put
        // the canvas back into v, and the cell is detached again before the next path.
        for (Consumer<MViewFrame> close : Arrays.<Consumer<MViewFrame>>asList(
                f -> item(f.getJMenuBar(), "Close").doClick(),
                f -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)),
                f -> f.keyPressed(ESCAPE))) {
            close.accept(f);
            assertFalse(f.isDisplayable());
            assertTrue(SwingUtilities.isDescendingFrom(v.getCanvas(0), v));
            f = detach(0);
        }
    }

    @Test
    public void menuUseSelectsTheFramesCell() {
        f = detach(1);
        // Cell 0 is selected in the panel, yet the menu of cell 1's frame must act on cell 1.
        v.setSelectedCellIndex(0);
        item("Zoom In").doClick();
        assertEquals(1.25, v.getCanvas(1).zoom, 0);
    }

    @Test
    public void cleanRelaxesBondsInTheAskedDimension() {
        Molecule m = v.getCanvas(0).getMolecule();
        for (int dim = 2; dim <= 3; ++dim) {
            // Doubling every x stretches the bonds, so clean has to pull them back to 1.54 within
            // 0.01. The 2D pass goes through the menu; the 3D pass calls clean directly, with the
            // default of 300 steps when opts is null.
            m.coords.forEach(p -> p[0] *= 2);
            if (dim == 2) {
                item("Clean").doClick();
            } else {
                m.clean(dim, null, new MDialogProgressMonitor(null, ""));
            }
            assertEquals(dim, m.getDim());
            for (int[] b : m.bonds) {
                double[] p = m.coords.get(b[0]), q = m.coords.get(b[1]);
                assertEquals(1.54, Math.hypot(Math.hypot(p[0] - q[0], p[1] - q[1]), p[2] - q[2]),
                             0.01);
            }
            // A 2D clean sets every z to 0. A 3D clean of a molecule still marked 2D gives z
            // random values in [-0.1, 0.1), so some z becomes nonzero.
            assertEquals(dim == 3, m.coords.stream().anyMatch(p -> p[2] != 0));
        }
    }

    @Test
    public void animationPlaysPagesAndStops() throws Exception {
        item("Start").doClick();
        assertFalse(item("Start").isEnabled());
        // Waits until the animation has moved past the first page.
        while (page() == 0) {
            Thread.sleep(50);
        }
        item("Stop").doClick();
        assertTrue(item("Start").isEnabled());
        assertFalse(item("Stop").isEnabled());
    }

    @Test
    public void pasteFollowsEditableAndGivesTheCopiedStructure() {
        // An editable value of 0 disables Paste and 1 enables it.
        v.firePropertyChangeEvent("editable", null, 0);
        assertFalse(item("Paste").isEnabled());
        v.firePropertyChangeEvent("editable", null, 1);
        MDocument d = v.getCanvas(0).getDocument();
        item("Copy").doClick();
        item("Paste").doClick();
        // The paste must install a different document object whose SD text is identical.
        assertNotSame(d, v.getCanvas(0).getDocument());
        assertEquals(sd(d), sd(v.getCanvas(0).getDocument()));
    }

    @Test
    public void formulaOfBenzene() throws Exception {
        answer(item("Formula")::doClick, "OK");
        assertEquals("C6H6", message);
    }

    @Test
    public void saveAsWritesTheReadFileBackUnchanged() throws Exception {
        File out = File.createTempFile("saved", ".sdf");
        answer(item("Save As...")::doClick, out);
        // Byte equality holds only if the sample is already in exactly the layout that write
        // produces.
        assertArrayEquals(Files.readAllBytes(SAMPLE.toPath()), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void printPaintsTheMolecule() {
        Print p = new Print();
        p.callback("setMol", v.getCanvas(0).getMolecule());
        BufferedImage image = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        p.print(image.createGraphics(), new PageFormat(), 0);
        // Counts pixels that differ from the empty image's opaque black; more than 1000 means a
        // drawing was painted.
        assertTrue(Arrays.stream(image.getRGB(0, 0, 600, 800, null, 0, 600))
                   .filter(c -> c != 0xff000000).count() > 1000);
    }
}
