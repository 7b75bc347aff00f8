/*
 * Lays out a grid of cells inside a scroll pane, each holding a ViewCanvas and a text label placed
 * by the layout parameter, and builds the menus and actions that act on the cells. Documents reach
 * cells through the "setMol" callback, from files, the clipboard or the recent-files list kept in
 * user preferences. A shared timer steps every multi-page canvas to its next page, and canvases
 * can move into windows of their own and back. The selected field, set by canvas mouse presses,
 * picks the cell that the file, edit, transform, structure and tools items act on.
 */
package beldetia.marvin.view.swing;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.*;
import beldetia.marvin.util.*;
import beldetia.marvin.view.swing.modules.MViewFrame;
import beldetia.struc.*;
import beldetia.struc.graphics.MMoleculeMovie;

import java.awt.*;
import java.awt.datatransfer.*;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.*;
import javax.swing.Timer;

/**
 * Shows documents in rows x cols cells, each laid out by the "layout" parameter.
 */
public class ViewPanel extends MolPanel implements CallbackIface {
    /**
     * Each entry is a space, a symbol and a single valence digit; the leading space makes a lookup
     * of " " + symbol match at a symbol's start.
     */
    private static final String VALENCES = " C4 N3 O2 S2 P3 F1 Cl1 Br1 I1";
    /**
     * Recent file paths are stored in this node under the keys "0" to "4".
     */
    private static final Preferences PREFS = Preferences.userNodeForPackage(ViewPanel.class);

    private final CallbackIface owner;
    private final int dimension;
    private final JPanel[] cells;
    private final ViewCanvas[] canvases;
    private final JLabel[] texts;
    /** The windows of the detached cells. */
    private final MViewFrame[] frames;
    private GridBagConstraints canvasConstraints;
    /**
     * Index of the cell most menu items act on; starts at 0.
     */
    int selected;
    /**
     * Read directly by each ViewCanvas while painting.
     */
    Color molbg;
    int marginH, marginV;
    private final CommonActions commonActions = new CommonActions();
    private final MAction startAction = new MAction("start", getText("start"), null);
    private final MAction stopAction = new MAction("stop", getText("stop"), null);
    /**
     * Fires every 500 ms while running; its listener is added in the constructor.
     */
    private final Timer timer = new Timer(500, null);

    public ViewPanel(CallbackIface owner, MolPanel parent, int dimension, Properties params) {
        super(params);
        this.owner = owner;
        this.dimension = dimension;
        // Sharing the parent's settings makes atom size come from the parent's parameters instead
        // of this panel's.
        if (parent != null) {
            userSettings = parent.getUserSettings();
        }
        // rows and cols default to 1, giving a single cell when neither is set.
        int rows = getInt("rows", 1), cols = getInt("cols", 1);
        cells = new JPanel[rows * cols];
        canvases = new ViewCanvas[cells.length];
        texts = new JLabel[cells.length];
        frames = new MViewFrame[cells.length];
        molbg = Color.decode(params.getProperty("molbg", "#ffffff"));
        String background = params.getProperty("background");
        Font font = null;
        // A colon list of tagged entries: "M:h:v" sets the margins in pixels and "T:size" or
        // "T:sizeb" sets a sans-serif label font, bold with a trailing b, e.g. "M:10:5:T:12b";
        // other tokens are skipped.
        String[] p = params.getProperty("param", "").split(":");
        for (int i = 0; i < p.length; ++i) {
            if (p[i].equals("M")) {
                marginH = Integer.parseInt(p[++i]);
                marginV = Integer.parseInt(p[++i]);
            } else if (p[i].equals("T")) {
                font = new Font(Font.SANS_SERIF, p[++i].endsWith("b") ? Font.BOLD : Font.PLAIN,
                                Integer.parseInt(p[i].replace("b", "")));
            }
        }
        // :rows:cols, then per component: type, row, col, height, width, anchor, fill, weights
        String[] l = params.getProperty("layout", ":1:1:M:0:0:1:1:c:b:1:1").split(":");
        JPanel grid = new JPanel(new GridLayout(rows, cols));
        for (int i = 0; i < cells.length; ++i) {
            cells[i] = new JPanel(new GridBagLayout());
            // Without a background parameter the cell's background is null, so it takes its
            // parent's.
            cells[i].setBackground(background == null ? null : Color.decode(background));
            canvases[i] = new ViewCanvas(this, i);
            texts[i] = new JLabel();
            texts[i].setFont(font);
            // Groups start at index 3, after the empty first field and rows and cols, and take
            // nine fields each; an incomplete trailing group is ignored. The default places the
            // canvas at row 0, column 0, one cell high and wide, centred, filling both ways, with
            // weights 1.
            for (int k = 3; k + 8 < l.length; k += 9) {
                GridBagConstraints c = new GridBagConstraints(
                    Integer.parseInt(l[k + 2]), Integer.parseInt(l[k + 1]),
                    Integer.parseInt(l[k + 4]), Integer.parseInt(l[k + 3]),
                    Double.parseDouble(l[k + 7]), Double.parseDouble(l[k + 8]),
                    // GridBagConstraints.CENTER (10) to NORTHWEST (18), NONE to VERTICAL
                    10 + Arrays.asList("c", "n", "ne", "e", "se", "s", "sw", "w", "nw")
                        .indexOf(l[k + 5]), "nbhv".indexOf(l[k + 6]),
                    new Insets(0, 0, 0, 0), 0, 0);
                // Type M places the canvas and any other type places the cell's label; the canvas
                // constraints are kept so setWinmode can put a detached canvas back in the same
                // spot.
                if (l[k].equals("M")) {
                    canvasConstraints = c;
                    cells[i].add(canvases[i], c);
                } else {
                    cells[i].add(texts[i], c);
                }
            }
            grid.add(cells[i]);
        }
        JScrollPane scroll = new JScrollPane(grid);
        scroll.getViewport().setPreferredSize(
            new Dimension(250 * getInt("visibleCols", cols), 250 * getInt("visibleRows", rows)));
        setLayout(new BorderLayout());
        add(scroll);
        startAction.addActionListener(e -> startstop(true));
        stopAction.addActionListener(e -> startstop(false));
        timer.addActionListener(e -> {
            for (ViewCanvas c : canvases) {
                if (c.isMultipageEnabled()) {
                    PageSettings ps = c.getDocument().getPageSettings();
                    // Advances each multi-page canvas and wraps to the first page: with 6 pages,
                    // index 5 goes to 0.
                    c.page((ps.getSelectedPage() + 1) % (ps.getColumnCount() * ps.getRowCount()));
                }
            }
        });
    }

    private int getInt(String name, int def) {
        // A non-numeric value throws NumberFormatException.
        return Integer.parseInt(params.getProperty(name, Integer.toString(def)));
    }

    private static String getText(String key) {
        return BasicActions.RESOURCES.getString(key);
    }

    /** Takes "setMol" {MDocument, Integer cell, Boolean fit}. */
    public Object callback(String cmd, Object param) {
        if (cmd.equals("setMol")) {
            Object[] args = (Object[])param;
            ViewCanvas c = canvases[(Integer)args[1]];
            c.setDocument((MDocument)args[0]);
            // With fit true the canvas also returns to whole-page fit at zoom 1.
            if ((Boolean)args[2]) {
                c.fitPage();
            }
        }
        return null;
    }

    void open(int cell, File f) {
        // The reader is closed by try-with-resources; a read or parse failure is shown in a
        // message dialog and leaves the cell unchanged.
        try (Reader r = new FileReader(f)) {
            callback("setMol", new Object[] {MDocument.read(r), cell, true});
            // Only files that loaded are added to the recent list.
            addRecentFile(f);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.toString());
        }
    }

    public void setT(int cell, String text) {
        texts[cell].setText(text);
    }

    public int getCellCount() {
        return cells.length;
    }

    public ViewCanvas getCanvas(int cell) {
        return canvases[cell];
    }

    public void setSelectedCellIndex(int cell) {
        selected = cell;
    }

    /** Plays or stops every cell's pages, telling the owner and the detached cells. */
    public void startstop(boolean play) {
        if (play) {
            // One timer serves all cells; the start or stop command then goes to the owner, if
            // any, and to each open detached window.
            timer.start();
        } else {
            timer.stop();
        }
        String cmd = play ? "startrot" : "stoprot";
        if (owner != null) {
            owner.callback(cmd, null);
        }
        for (MViewFrame f : frames) {
            if (f != null) {
                f.callback(cmd, null);
            }
        }
    }

    public int getAnimLength(int cell) {
        MDocument doc = canvases[cell].getDocument();
        MMoleculeMovie movie = (doc == null) ? null : doc.getMoleculeMovie();
        // 0 when the cell has no document or its document has no movie.
        return (movie == null) ? 0 : movie.getFrameCount();
    }

    public void setAnimMenuItems(boolean running, int length) {
        // Start is enabled only while stopped and when the movie has at least two frames; stop
        // only while running.
        startAction.setEnabled(!running && length > 1);
        stopAction.setEnabled(running);
    }

    /** 1: shows the cell's canvas in a window of its own; 0: puts it back into the cell. */
    public void setWinmode(int mode, int cell) {
        ViewCanvas c = canvases[cell];
        MViewFrame f = frames[cell];
        // Detaching a cell that already has a window, or reattaching one that has none, does
        // nothing.
        if (mode == 1 && f == null) {
            // The frame is loaded by name and configured through these callback commands, in this
            // order, before it is shown.
            f = (MViewFrame)MarvinModule.load("view.swing.modules.MViewFrame", this);
            frames[cell] = f;
            f.callback("setIndex", cell);
            f.callback("setViewPanel", this);
            f.callback("init", null);
            f.callback("setViewCanvas", c);
            f.callback("setTitle", c.getDocument());
            f.setSize(400, 400);
            f.setVisible(true);
        } else if (mode == 0 && f != null) {
            frames[cell] = null;
            c.setWinmode(0);
            // Adding the canvas here also takes it out of the window's container; revalidate lays
            // the cell out again.
            cells[cell].add(c, canvasConstraints);
            cells[cell].revalidate();
            f.dispose();
        }
    }

    public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {
        firePropertyChange(name, oldValue, newValue);
    }

    public void destroy() {
        // Stopping the timer keeps it from stepping pages after the panel is torn down.
        timer.stop();
        removeAll();
    }

    public static void removeFromActionsRecursively(MenuElement e) {
        // Walks the whole menu tree depth-first, detaching every item bound to an MAction so it no
        // longer follows that action.
        if (e instanceof JMenuItem && ((JMenuItem)e).getAction() instanceof MAction) {
            ((JMenuItem)e).setAction(null);
        }
        for (MenuElement child : e.getSubElements()) {
            removeFromActionsRecursively(child);
        }
    }

    public CommonActions getCommonActions() {
        return commonActions;
    }

    /** Adds the item named by key, doing action and extra. */
    private JMenuItem addItem(JMenu menu, String key, ActionListener extra,
                              ActionListener action) {
        JMenuItem item = menu.add(getText(key));
        item.addActionListener(action);
        item.addActionListener(extra);
        return item;
    }

    private File chooseFile() {
        JFileChooser chooser = new JFileChooser();
        // The save dialog serves both saving a document and exporting an image; null means the
        // user cancelled.
        return chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION
            ? chooser.getSelectedFile() : null;
    }

    public class CommonActions {
        private final MAction saveImageAction =
            new MAction("saveImage", getText("saveImage"), null);

        CommonActions() {
            saveImageAction.addActionListener(e -> {
                File f = chooseFile();
                if (f != null) {
                    // Exports the selected canvas at its current on-screen size as PNG, whatever
                    // the chosen file's extension.
                    ViewCanvas c = canvases[selected];
                    BufferedImage image =
                        new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
                    // Paints the canvas into the image with its background and its current zoom
                    // and pan.
                    c.paint(image.getGraphics());
                    try {
                        ImageIO.write(image, "png", f);
                    } catch (IOException x) {
                        JOptionPane.showMessageDialog(ViewPanel.this, x.toString());
                    }
                }
            });
        }

        public MAction getSaveImageAction() {
            return saveImageAction;
        }
    }

    /** Puts f first of the recent files, the preferences "0" to "4". */
    private static void addRecentFile(File f) {
        String path = f.getAbsolutePath();
        // Each step writes the carried path into slot i and carries the old entry onward, stopping
        // once the carried path is the one being added; e.g. A, B, C plus B gives B, A, C, and a
        // fifth entry falls off when a new path is added to a full list.
        for (int i = 0; i < 5 && path != null; ++i) {
            String old = PREFS.get("" + i, null);
            PREFS.put("" + i, path);
            path = f.getAbsolutePath().equals(old) ? null : old;
        }
    }

    public void makeRecentFileListMenu(JMenu menu) {
        menu.add(new JMenu(getText("recentFiles")) {
            // The submenu is rebuilt from preferences each time its popup is shown, so it lists
            // files added since the menu was made.
            public void setPopupMenuVisible(boolean visible) {
                removeAll();
                for (int i = 0; i < 5; ++i) {
                    String f = PREFS.get("" + i, null);
                    if (f != null) {
                        // Opens into the cell selected at click time.
                        add(f).addActionListener(e -> open(selected, new File(f)));
                    }
                }
                super.setPopupMenuVisible(visible);
            }
        });
    }

    public void makeSaveAsMenu(JMenu menu, boolean popup, ActionListener extra) {
        addItem(menu, "saveAs", extra, e -> {
            File f = chooseFile();
            if (f != null) {
                try (Writer w = new FileWriter(f)) {
                    // Writes the selected cell's document as text and records the file as recent.
                    canvases[selected].getDocument().write(w);
                    addRecentFile(f);
                } catch (IOException x) {
                    JOptionPane.showMessageDialog(this, x.toString());
                }
            }
        });
    }

    public JMenuItem makeEditMenu(JMenu menu, boolean popup, ActionListener extra) {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        addItem(menu, "copy", extra, e -> {
            StringWriter w = new StringWriter();
            canvases[selected].getDocument().write(w);
            // Copies the document as plain text; with a null owner nothing is notified when the
            // contents are replaced.
            clipboard.setContents(new StringSelection(w.toString()), null);
        });
        JMenuItem paste = addItem(menu, "paste", extra, e -> {
            try {
                // Non-text contents or unparsable text end in an error dialog.
                String text = (String)clipboard.getData(DataFlavor.stringFlavor);
                callback("setMol", new Object[] {MDocument.read(new StringReader(text)),
                                                 selected, true});
            } catch (Exception x) {
                JOptionPane.showMessageDialog(this, x.toString());
            }
        });
        // Enabled only when the editable parameter is "true", in any case; unset means disabled.
        paste.setEnabled(Boolean.parseBoolean(params.getProperty("editable")));
        return paste;
    }

    public JMenu createTransformMenu(boolean popup) {
        return new JMenu(getText("transform"));
    }

    public void addTransformViewMenuItems(JMenu menu, boolean popup, ActionListener extra) {
        // 1.25 and 0.8 are inverse, so zooming in and then out restores the scale.
        addItem(menu, "zoomIn", extra, e -> zoom(1.25));
        addItem(menu, "zoomOut", extra, e -> zoom(0.8));
        addItem(menu, "fit", extra, e -> {
            // fitPage resets zoom, fit mode and pan, and zoom(1) just repaints.
            canvases[selected].fitPage();
            zoom(1);
        });
    }

    private void zoom(double factor) {
        canvases[selected].zoom *= factor;
        canvases[selected].repaint();
    }

    public void addAnimationMenu(JMenu menu, boolean popup, int cell, ActionListener extra) {
        JMenu animation = new JMenu(getText("animation"));
        startAction.addTo(animation, 0, extra);
        stopAction.addTo(animation, 0, extra);
        // The items' state is set once, when the menu is built, from whether the timer runs and
        // the given cell's movie length.
        setAnimMenuItems(timer.isRunning(), getAnimLength(cell));
        menu.add(animation);
    }

    public void addViewSubmenus(JMenu menu, boolean popup) {
        JMenu display = new JMenu(getText("display"));
        JCheckBoxMenuItem numbers = new JCheckBoxMenuItem(getText("atomNumbers"));
        numbers.addActionListener(e -> {
            // Toggles display flag 1, which paintMolecule shows as atom numbers, keeping other
            // bits; every canvas repaints because all share dispopts.
            dispopts = numbers.isSelected() ? dispopts | 1 : dispopts & ~1;
            for (ViewCanvas c : canvases) {
                c.repaint();
            }
        });
        display.add(numbers);
        menu.add(display);
    }

    public void addOpenMSpaceMenuItem(JMenu menu) {
        addItem(menu, "open3d", null, e -> {
            CallbackIface f =
                (CallbackIface)MarvinModule.load("view.swing.modules.MViewFrame", this);
            // Hands the newly loaded frame this panel and the selected document before asking it
            // for a new panel with arguments 3 and null.
            f.callback("setMolPanel", this);
            f.callback("setSketchDoc", canvases[selected].getDocument());
            f.callback("newPanel", new Object[] {3, null});
        });
    }

    public void makeStructureMenu(JMenu menu, boolean popup, ActionListener extra) {
        addItem(menu, "clean", extra, e -> {
            // Cleans the selected molecule in this panel's dimension with the clean options
            // parameter and a progress dialog, then repaints through zoom(1).
            canvases[selected].getMolecule().clean(dimension, getCleanOpts(dimension),
                new MDialogProgressMonitor(this, getText("clean")));
            zoom(1);
        });
    }

    public void addToolsMenu(JMenuBar menuBar, ActionListener extra) {
        JMenu tools = new JMenu(getText("tools"));
        addItem(tools, "formula", extra, e -> JOptionPane.showMessageDialog(
            this, getFormula(canvases[selected].getMolecule())));
        menuBar.add(tools);
    }

    /** The formula in Hill order, with implicit hydrogens from the usual valences. */
    static String getFormula(Molecule m) {
        // Hill order applies only when carbon is present: C and H sort first, then the other
        // symbols alphabetically; without carbon every symbol, H included, is alphabetical.
        boolean hill = m.symbols.contains("C");
        Map<String, Integer> counts = new TreeMap<>(
            Comparator.comparing((String s) -> hill && s.matches("C|H") ? " " + s : s));
        int[] free = new int[m.symbols.size()];
        for (int i = 0; i < free.length; ++i) {
            String s = m.symbols.get(i);
            // Steps past " symbol" in VALENCES to its digit; e.g. "N" matches at 3, so k = 3 + 1 +
            // 1 = 5, the '3'.
            int k = VALENCES.indexOf(" " + s) + s.length() + 1;
            // An absent symbol gives indexOf -1, so k equals s.length() and the atom gets no
            // implicit hydrogens.
            free[i] = (k > s.length()) ? Character.digit(VALENCES.charAt(k), 10) : 0;
            counts.merge(s, 1, Integer::sum);
        }
        for (int[] b : m.bonds) {
            // Each bond uses up its order of valence at both ends.
            free[b[0]] -= b[2];
            free[b[1]] -= b[2];
        }
        for (int h : free) {
            // Negative remainders count as zero.
            counts.merge("H", Math.max(h, 0), Integer::sum);
        }
        StringBuilder formula = new StringBuilder();
        // Counts of 0 are left out and a count of 1 gets no digit; e.g. C-C-O with single bonds
        // leaves 3, 2 and 1 free, giving "C2H6O".
        counts.forEach((s, n) -> formula.append(n > 0 ? s : "").append(n > 1 ? n.toString() : ""));
        return formula.toString();
    }

    public void addHelpMenu(JMenuBar menuBar, boolean popup, ActionListener extra) {
        JMenu help = new JMenu(getText("help"));
        addItem(help, "about", extra,
                e -> JOptionPane.showMessageDialog(this, getText("aboutText")));
        menuBar.add(help);
    }

    public static void main(String[] args) {
        Properties params = new Properties();
        List<File> files = new ArrayList<>();
        for (String a : args) {
            String[] parameter = a.split("=", 2);
            // Arguments of the form name=value, split at the first '=', become parameters;
            // anything else is a file to open.
            if (parameter.length == 2) {
                params.put(parameter[0], parameter[1]);
            } else {
                files.add(new File(a));
            }
        }
        // Without an explicit cols parameter there is one column per file, and at least one.
        params.putIfAbsent("cols", "" + Math.max(files.size(), 1));
        JFrame frame = new JFrame(getText("aboutText"));
        ViewPanel viewPanel = new ViewPanel(null, null, 2, params);
        for (int i = 0; i < files.size(); ++i) {
            // File i is opened into cell i.
            viewPanel.open(i, files.get(i));
        }
        frame.add(viewPanel);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }
}
