/*
 * Shows a Marvin view in a dialog, either a single ViewCanvas handed in by another module or a
 * one-cell ViewPanel that this class builds itself. Other modules drive it through string commands
 * sent to callback. The "newPanel" command runs createPanel on a worker thread and relies on
 * earlier "setMolPanel" and "setSketchDoc" commands, because it reads molPanel and document. Both
 * paths go through setupContent, which lays out the view, an optional table of molecule properties
 * and an optional page status bar. Menu, window and page events are passed back to viewPanel, with
 * this frame's cell index attached.
 */
package beldetia.marvin.view.swing.modules;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.PagesActions;
import beldetia.marvin.swing.BasicActions;
import beldetia.marvin.swing.MAction;
import beldetia.marvin.swing.MDialogProgressMonitor;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.MarvinModule;
import beldetia.marvin.util.SwingUtil;
import beldetia.marvin.view.swing.ViewCanvas;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.PageSettings;
import beldetia.struc.graphics.MMoleculeMovie;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Dialog containing a ViewPanel module.
 */
public final class MViewFrame extends JDialog 
    implements PagesActions.Listener, CallbackIface, 
               ActionListener, KeyListener, WindowListener,
               PropertyChangeListener, MenuListener { 

    private static final long serialVersionUID = -5254790510542955255L;
    
    /** Page actions allowing to navigate within multi-page documents */
    private PagesActions pagesActions;
    /** Basic actions (close window, create standard menus) */
    private BasicActions basicActions;

    /**
     * Bound to the command-P keystroke in initialize; when it fires, actionPerformed handles its
     * "print" command.
     */
    private MAction printAction;

    /**
     * Holds the result of cloneDocument for the document given by "setSketchDoc"; only createPanel
     * reads it.
     */
    private MDocument document;
    private ViewPanel viewPanel;
    /**
     * Cell index this frame stands for inside viewPanel; it is used for animation lengths, cell
     * selection, setWinmode and the "viewframe<index>" event tag.
     */
    private int index ;
    private ViewCanvas viewCanvas = null;
    /**
     * Menu item returned by makeEditMenu in init; propertyChange enables or disables it.
     */
    private JMenuItem editableItem;
    private MolPanel molPanel = null;
    /**
     * When set by "setText", createPanel picks the layout that has a text cell and puts this
     * string into cell 0.
     */
    private String text = null;

    private JMenuBar menuBar;
    /**
     * Created only by setupContent, and only for multi-page documents; the page actions and
     * updateStatusBarSettings use it.
     */
    private ViewFrameStatusBar statusBar;

    /** The 'Pages' menu */
    private JMenu pagesMenu;


    public MViewFrame() {
        super();
        initialize();
    }

    public MViewFrame(Dialog owner) {
        super(owner);
        initialize();
    }

    public MViewFrame(Frame parent) {
        super(parent);
        initialize();
    }

    /**
     * Shared by all three constructors: it registers this dialog as its own window and key
     * listener and sets up the print and close actions.
     */
    private void initialize() {
        this.addWindowListener(this);
        this.addKeyListener(this);

        printAction = new MAction("print", 
                                  BasicActions.RESOURCES.getString("print"), 
                                  SwingUtil.getCommandKeyStroke(
                                            KeyEvent.VK_P));

        pagesActions = new PagesActions(this);
        basicActions = new BasicActions();
        basicActions.addWindowCloseAction(this, this);
        // The WHEN_ANCESTOR_OF_FOCUSED_COMPONENT condition lets Escape close the dialog while any
        // child component has the focus, not just the dialog itself.
        getRootPane().registerKeyboardAction(basicActions.getWindowCloseAction(),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Events go to actionPerformed, which runs the print branch only when the event source is
        // not a JMenuItem.
        printAction.addActionListener(this);

    }

    /**
     * Executes commands received from other modules.
     *
     * @param cmd    Command.
     * @param param  Parameter.
     *
     * @return       Return value.
     */
    public Object callback(String cmd, Object param) {
        // Commands are matched by exact string; "setTransform" and any unknown command do nothing,
        // and every command returns null.
        if (cmd.equals("setIndex")) { 
            index = ((Integer)param).intValue();
        } else if (cmd.equals("setViewPanel")) { 
            viewPanel = (ViewPanel)param;
            // Registering here is what lets "editable" changes from the panel reach
            // propertyChange.
            viewPanel.addPropertyChangeListener(this);
        } else if (cmd.equals("setViewCanvas")) { 
            viewCanvas = (ViewCanvas)param;
            viewCanvas.setWinmode(1);
            // Passing a null document makes setupContent take the document from the canvas just
            // stored.
            setupContent(viewCanvas, null);
        } else if (cmd.equals("init")) { 
            init();
        } else if (cmd.equals("setTitle")) {
            // The title comes from the main molecule's name, then from the current molecule of the
            // document's movie, and falls back to "MarvinView "; for example, an unnamed molecule
            // and no movie gives "MarvinView ".
            MDocument doc = (MDocument)param;
            Molecule m = doc.getMainMoleculeGraph();
            String name =  (m == null ? "" : m.getName());
            if (name.length() == 0) {
                MMoleculeMovie movie = doc.getMoleculeMovie();
                if (movie != null) {
                    name = movie.getCurrentMolecule().getName();
                }
            }
            setTitle((name.length() == 0) ? "MarvinView " : name);
        } else if (cmd.equals("startrot")) {
            // "startrot" and "stoprot" differ only in the flag; both use the animation length of
            // this frame's cell.
            viewPanel.setAnimMenuItems(true, viewPanel.getAnimLength(index));
        } else if (cmd.equals("stoprot")) {
            viewPanel.setAnimMenuItems(false, viewPanel.getAnimLength(index));

        } else if (cmd.equals("setMolPanel")) { 
            molPanel = (MolPanel) param;
        } else if (cmd.equals("setSketchDoc")) { 
            document = ((MDocument)param).cloneDocument();
        } else if (cmd.equals("setText")) { 
            text = (String)param;
        } else if (cmd.equals("newPanel")) {
            Object[] args = (Object[])param;
            final int dimension = ((Integer)args[0]).intValue();
            final String title = (String)args[1];
            // The hourglass starts on the calling thread and is ended in the worker's finally
            // block, so it is cleared even if createPanel throws.
            molPanel.beginHourglass();
            (new Thread () {
                public void run() {
                    try {
                        createPanel(dimension, title);
                    } finally {
                        molPanel.endHourglass();
                    }
                }
            }).start();
            
        } else if (cmd.equals("setTransform")) { 
        }
        return null;
    }

    /**
     * Builds a one-row, one-column ViewPanel from molPanel's properties, loads the sketch document
     * into it, builds the menus, sets the title and size, and then shows the dialog.
     */
    private void createPanel(int dimension, String title) {

        Properties properties = molPanel.getProperties();
        properties.put("rows", "1");
        properties.put("cols", "1");
        properties.put("visibleRows", "1");
        properties.put("visibleCols", "1");
        // With text, the background is read from a key built from the dimension; for example,
        // dimension 3 reads "viewmolbg3d". If that key is absent, the background properties are
        // left as they are.
        if (text != null) {
            properties.put("layout", ":2:1:M:1:0:1:1:c:b:1:1:T:0:0:1:1:w:n:0:1");
            properties.put("param", ":M:10:10:T:12b");
            String molbg =  properties.getProperty( "viewmolbg"+dimension+"d");
            if (molbg != null) {
                properties.put("molbg", molbg);
                properties.put("background",molbg);
            }
        } else {
            properties.put("layout", ":1:1:M:1:0:1:1:c:b:1:1");
            properties.put("param", ":M:10:10");
        }
        viewPanel = new ViewPanel(this, molPanel, dimension, properties);
        if (text != null) {
            viewPanel.setT(0, text);
        }

        viewPanel.startstop(false);
        int cellCount = viewPanel.getCellCount();
        // Takes the canvas of the last cell, so the page and print code works on the panel's own
        // canvas.
        viewCanvas = viewPanel.getCanvas(cellCount-1);

        // Lays out the panel using the sketch document; this needs "setSketchDoc" to have been
        // sent first, because the next line reads document.
        setupContent(viewPanel, this.document);

        // clean... if needed
        Molecule m = this.document.getPrimaryMolecule();
        // If the molecule's dimension differs from the requested one, for example a 2D molecule
        // opened for 3D, it is cleaned to that dimension. The cleaning uses molPanel's options and
        // shows progress in a dialog.
        if (dimension != m.getDim()) {
            MDialogProgressMonitor monitor =
                new MDialogProgressMonitor(viewPanel, "Cleaning...");
            m.clean(dimension, molPanel.getCleanOpts(dimension), monitor);
        }
        // Hands the document to the new panel for cell 0.
        viewPanel.callback("setMol", new Object[] {this.document, 
                                                   new Integer(0), 
                                                   new Boolean(true)}); 
        // The menus can only be built at this point, because init reads the viewPanel created
        // above.
        init();

        if (title != null) {
            setTitle(title);
        } else {
            callback("setTitle", this.document);
        }

        setSize(400, 400);
        // setLocationRelativeTo is called via reflection
        try {
            // Any exception from the reflective lookup or call is swallowed, and the dialog keeps
            // its default position.
            JDialog.class
                .getMethod("setLocationRelativeTo", new Class[] { Component.class })
                .invoke(this, new Object[] { molPanel });
        } catch (Exception e) {
            // just ignore
        }

        this.setVisible(true);
    }



    /**
     * Initializes the frame.
     */
    public void init() { 
        // Each call replaces the whole menu bar. The menus are added in the order File, Edit,
        // View, Structure, Tools, Pages, Help, and the later menu code relies on Pages being
        // inserted before the last menu.
        menuBar = new JMenuBar();
        setJMenuBar(menuBar);

        JMenu fileMenu = BasicActions.createFileMenu();

        viewPanel.makeRecentFileListMenu(fileMenu);
        viewPanel.makeSaveAsMenu(fileMenu, false, null);
        
        // export image action
        viewPanel.getCommonActions().getSaveImageAction().addTo(fileMenu, 0);

        printAction.addTo(fileMenu, 0, null);
        basicActions.getWindowCloseAction().addTo(fileMenu, 0, null);

        menuBar.add(fileMenu);
        
        JMenu editMenu = BasicActions.createEditMenu(true);
        editableItem = viewPanel.makeEditMenu(editMenu, false, null);
        
        menuBar.add(editMenu);
        
        JMenu viewMenu = BasicActions.createViewMenu();
        final JMenu transformSubmenu = viewPanel.createTransformMenu(false);
        viewMenu.add(transformSubmenu);
        viewPanel.addTransformViewMenuItems(transformSubmenu, false, null);
        viewPanel.addAnimationMenu(viewMenu, false, index, null);
        
        viewMenu.addSeparator();
        viewPanel.addViewSubmenus(viewMenu, false);
        
        viewMenu.addSeparator();
        
        viewPanel.addOpenMSpaceMenuItem(viewMenu);

        menuBar.add(viewMenu);
        
        // structure menu
        JMenu structureMenu = BasicActions.createStructureMenu(true);
        viewPanel.makeStructureMenu(structureMenu, false, null);
        menuBar.add(structureMenu);

        viewPanel.addToolsMenu(menuBar, null);
        
        // The Pages menu is always added here; updatePagesMenu later removes it or puts it back
        // depending on the document's page settings.
        pagesMenu = pagesActions.createMenu();
        menuBar.add(pagesMenu);
        
        viewPanel.addHelpMenu(menuBar, false, null);
        
        // Attaches this frame to every top-level menu so that using any menu or item selects this
        // frame's cell first.
        for (int i = 0; i < menuBar.getMenuCount(); ++i) { 
            addMenuListeners(menuBar.getMenu(i));
        }
    }

    public void windowOpened(WindowEvent e) {
        // The new value names the frame, for example "viewframe2" for index 2, so listeners can
        // tell frames apart.
        viewPanel.firePropertyChangeEvent("windowOpened", 
                                          null, 
                                          "viewframe" + 
                                          Integer.toString(index));
    }


    public void windowClosing(WindowEvent e) {
        viewPanel.firePropertyChangeEvent("windowClosing", 
                                          null, 
                                          "viewframe" + 
                                          Integer.toString(index));
        // This is true only when createPanel put its own ViewPanel into the content pane, not when
        // a canvas arrived through "setViewCanvas". It must be checked before dispose, and only in
        // that case is the panel destroyed.
        boolean viewPanelBuilt = (getContentPane().getComponent(0) == viewPanel);
        viewPanel.setWinmode(0, index);
        ViewPanel.removeFromActionsRecursively(getJMenuBar());

        if (viewPanelBuilt) {
            viewPanel.destroy();
            viewPanel = null;
        }
        // Disposing afterwards triggers windowClosed, which sees viewPanel as null if it was
        // destroyed above.
        dispose();
    }

    /**
     * Walks the menu tree recursively: submenus get this frame as a menu listener and leaf items
     * get it as an action listener. Separators, for which getItem returns null, are skipped.
     */
    private void addMenuListeners(JMenu menu) {
        menu.addMenuListener(this);
        for (int i = 0; i < menu.getItemCount(); ++i) { 
            JMenuItem item = menu.getItem(i);
            if (item != null) {
                if (item instanceof JMenu) {
                    addMenuListeners((JMenu)item);
                } else {
                    item.addActionListener(this);
                }
            }
        }
    }

    public void windowClosed(WindowEvent e) {

        // The null check covers the case where windowClosing already destroyed and cleared the
        // panel; in that case no "windowClosed" event is fired.
        if (viewPanel != null) {
            viewPanel.firePropertyChangeEvent("windowClosed", 
                                              null, 
                                              "viewframe" + 
                                              Integer.toString(index));
        }
    }
    
    public void windowIconified(WindowEvent e) {
    }


    public void windowDeiconified(WindowEvent e) {
    }


    public void windowActivated(WindowEvent e) {
    }


    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * Opening any menu makes this frame's cell the selected cell of the shared viewPanel, so the
     * menu's actions apply to this frame.
     */
    public void menuSelected(MenuEvent e) {
        viewPanel.setSelectedCellIndex(index);
    }

    public void menuDeselected(MenuEvent e) {

    }
    public void menuCanceled(MenuEvent e) {

    }


    public void actionPerformed(ActionEvent e) {
        // Menu items only update the selected cell here, because their own actions are handled
        // elsewhere.
        if (e.getSource() instanceof JMenuItem) {
            viewPanel.setSelectedCellIndex(index);
            return;
        }
        String command = e.getActionCommand();
        MDocument document = viewCanvas.getDocument();
        viewPanel.beginHourglass();

        if (command.equals("print")) { 
            CallbackIface printModule = null;
            try {
                // Loads the print module at run time. A SecurityException is reported as a
                // firewall error and leaves printModule null, which skips printing.
                printModule = (CallbackIface)MarvinModule.load("common.swing.Print", viewPanel);
            } catch (SecurityException s) { 
                viewPanel.getErrorDisplay().firewallError(s, null);
            }

            if (printModule != null) {
                printModule.callback("setAtomsize", 
                                     viewPanel.getUserSettings().getAtomSize());
                printModule.callback("setBondSpacing", 
                                     new Double(viewPanel.getBondSpacing()));
                printModule.callback("setDispopts", 
                                     new Integer(viewPanel.getDispopts()));
                // Only the main molecule graph of the canvas document is passed on for printing.
                printModule.callback("setMol", document.getMainMoleculeGraph());
            }
            // The hourglass is ended before "print" is sent, so the print dialog is not shown
            // under a busy cursor.
            viewPanel.endHourglass();

            if (printModule != null) {
                printModule.callback("print", this);
            }
        } else {
            viewPanel.endHourglass();
        }
    }

    /**
     * Implementation of <tt>PagesActions.Listener</tt>.
     * Callback of the "go to page" action. If the user entered
     * an invalid or out of range page number, an error message is shown.
     *
     * @see beldetia.marvin.common.swing.PagesActions.Listener#doGoToPage()
     */
    public void doGoToPage() {
        MDocument document = viewCanvas.getDocument();
        if (document == null) return;
        PageSettings ps = document.getPageSettings();
        int i = 0;
        try {
            // Input that is not a number leaves i at 0, which fails the range check below and
            // shows the error dialog.
            i = Integer.valueOf(statusBar.getSelectedPageField().getText());
        } catch (NumberFormatException n) {
        }
        // Valid page numbers run from 1 to columns times rows; for example, a 3 by 2 layout
        // accepts 1 to 6, and entering 4 selects page index 3.
        if ((i > 0) && (i <= ps.getColumnCount() * ps.getRowCount())) {
            // index -> page number
            ps.setSelectedPage(i-1);
        } else {
            PagesActions.showErrorMessageDialog(viewCanvas);
        }
        // The view is re-centred and the status bar refreshed in both branches, including after an
        // error.
        viewCanvas.centralize(ps);
        viewCanvas.repaint();
        statusBar.refresh();
    }

    /**
     * Implementation of <tt>PagesActions.Listener</tt>.
     * Repeats the fit page event received for view canvas.
     *
     * @see beldetia.marvin.common.swing.PagesActions.Listener#doFitPage()
     */
    public void doFitPage() {
        viewCanvas.fitPage();
        viewCanvas.repaint();
    }

    /**
     * Implementation of <tt>PagesActions.Listener</tt>.
     * Repeats the fit page width event received for view canvas.
     *
     * @see beldetia.marvin.common.swing.PagesActions.Listener#doFitPageWidth()
     */
    public void doFitPageWidth() {
        viewCanvas.fitPageWidth();
        viewCanvas.repaint();
    }

    /**
     * Implementation of <tt>PagesActions.Listener</tt>.
     * Repeats the fit page height event received for view canvas.
     *
     * @see beldetia.marvin.common.swing.PagesActions.Listener#doFitPageHeight()
     */
    public void doFitPageHeight() {
        viewCanvas.fitPageHeight();
        viewCanvas.repaint();
    }

    /**
     * Implementation of <tt>PagesActions.Listener</tt>.
     * If multipage document is available, this method calls
     * the last page method of the view canvas and refresh the
     * status bar.
     *
     * @see beldetia.marvin.common.swing.PagesActions.Listener#doLastPage()
     */
    public void doLastPage() {
        // Like the other page-step methods, this does nothing unless the canvas has multi-page
        // mode on; it then moves the page and refreshes the status bar.
        if (!viewCanvas.isMultipageEnabled()) return;
        viewCanvas.lastPage();
        statusBar.refresh();
    }

    /**
     * Implementation of <tt>PagesActions.Listener</tt>.
     * If multipage document is available, this method calls
     * the first page method of the view canvas and refresh the
     * status bar.
     *
     * @see beldetia.marvin.common.swing.PagesActions.Listener#doFirstPage()
     */
    public void doFirstPage() {
        if (!viewCanvas.isMultipageEnabled()) return;
        viewCanvas.firstPage();
        statusBar.refresh();
    }

    /**
     * Implementation of <tt>PagesActions.Listener</tt>.
     * If multipage document is available, this method calls
     * the next page method of the view canvas and refresh the
     * status bar.
     *
     * @see beldetia.marvin.common.swing.PagesActions.Listener#doNextPage()
     */
    public void doNextPage() {
        if (!viewCanvas.isMultipageEnabled()) return;
        viewCanvas.nextPage();
        statusBar.refresh();
    }

    /**
     * Implementation of <tt>PagesActions.Listener</tt>.
     * If multipage document is available, this method calls
     * the previous page method of the view canvas and refresh the
     * status bar.
     *
     * @see beldetia.marvin.common.swing.PagesActions.Listener#doPreviousPage()
     */
    public void doPreviousPage() {
        if (!viewCanvas.isMultipageEnabled()) return;
        viewCanvas.previousPage();
        statusBar.refresh();
    }

    /**
     * Implementation of <tt>PagesActions.Listener</tt>.
     * This opens the "go to page" dialog.
     *
     * @see beldetia.marvin.common.swing.PagesActions.Listener#doGoToPageFromMenu()
     */
    public void doGoToPageFromMenu() {
        // If the module cannot be loaded, load returns null and nothing happens. Otherwise the
        // dialog receives the document, this frame and the canvas before it is shown.
        CallbackIface dialog =
            (CallbackIface)MarvinModule.load("common.swing.IntegerDialog", viewPanel);
        if (dialog != null) {
            dialog.callback("setDocument", viewCanvas.getDocument());
            dialog.callback("setViewFrame", this);
            dialog.callback("setViewCanvas", viewCanvas);
            dialog.callback("show", null);
        }
    }


    /**
     * Receives property change events.
     * Enables or disables the editable item on "editable" changes.
     *
     * @param evt
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String command = evt.getPropertyName();
        Object param = evt.getNewValue();
        // Only Integer values are acted on: zero disables the editable item and any other value
        // enables it.
        if (command.equals("editable") && (param instanceof Integer)) {
            editableItem.setEnabled(((Integer)param).intValue() != 0);
        } 
    }
    
    public void keyReleased(KeyEvent e) {
        
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // Calls windowClosing directly, which ignores its event argument, so passing null is
            // enough.
            windowClosing(null);
        }
    } 


    public void keyTyped(KeyEvent e) {
    }

    /**
     * Read-only HTML list of the molecule's properties, one "key: value" line each. It is an inner
     * class so that its sizing can read the outer viewCanvas.
     */
    public class FieldView extends JScrollPane {
        private static final long serialVersionUID = -785712208091222222L;
        JEditorPane editorPane;
        public FieldView(Molecule m) {
            StringBuffer text = new StringBuffer("<html>");
            int n = m.getPropertyCount();
            for (int i = 0; i < n; ++i) {
                if (i != 0) {
                    text.append("\n<br>");
                }
                String key = m.getPropertyKey(i);
                text.append("<b>");
                text.append(key);
                text.append(":</b> ");
                text.append(m.getProperty(key));
            }
            text.append("</html>");
            this.setViewportView(
                editorPane = new JEditorPane("text/html", text.toString()));
            editorPane.setEditable(false);
        }

        /**
         * Width 0 leaves the width to the grid layout. The height is the text height capped at
         * half the canvas's preferred height; for example, 300 px of text with a 400 px canvas
         * gives a minimum of 200 and a preferred height of 300.
         */
        public Dimension getMinimumSize() {
            Dimension pref = editorPane.getPreferredSize();
            Dimension viewSize = viewCanvas.getPreferredSize();
            int height = Math.min(pref.height, viewSize.height / 2);
            return new Dimension(0, height);
        }

        public Dimension getPreferredSize() {
            Dimension pref = editorPane.getPreferredSize();
            Dimension viewSize = viewCanvas.getPreferredSize();
            int height = Math.min(pref.height, viewSize.height);
            return new Dimension(0, height);
        }

        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }
    
    /**
     * Rebuilds the content pane as a single grid column. The given component fills row 0 and takes
     * all spare space, the property view goes in the next row if the molecule has properties, and
     * the status bar goes in the row after that for multi-page documents.
     */
    private void setupContent(Component comp, MDocument doc) {
        Container content = this.getContentPane();
        content.removeAll();
        GridBagLayout gbl = new GridBagLayout();
        content.setLayout(gbl);
        
        
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        gbl.setConstraints(content.add(comp), c);
        
        MDocument currentDoc = doc;
        if (currentDoc == null) {
            // A null document falls back to the canvas's document, so viewCanvas must already be
            // set.
            currentDoc = viewCanvas.getDocument();
        }
        Molecule currentMolecule = 
            currentDoc != null ? currentDoc.getMainMoleculeGraph() : null;
        
        int propCount = 
            (currentMolecule != null ? currentMolecule.getPropertyCount() : 0);
        if (propCount != 0) {
            c.gridy++;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.anchor = GridBagConstraints.NORTHWEST;
            gbl.setConstraints(content.add(new FieldView(currentMolecule)), c);
        }

        if (isMultiPage(currentDoc)) {
            c.gridy++;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.anchor = GridBagConstraints.SOUTH;
            statusBar = new ViewFrameStatusBar(pagesActions, viewCanvas);
            gbl.setConstraints(content.add(statusBar), c);
            statusBar.refresh();
            // Links the canvas to this frame and syncs the Pages menu with the document.
            viewCanvas.setViewFrame(this);
            updatePagesMenu();
        }
    }
    
    private boolean isMultiPage(MDocument doc) {
        if (doc == null) {
            return false;
        }
        return doc.getPageSettings().isMultiPageEnabled();
    }
    
    /** Adds or removes the pages menu based on
     * whether paging is enabled for the active document. */
    public void updatePagesMenu() {
        MDocument doc = viewCanvas.getDocument();
        if (doc == null) return;
        
        // Finds where the Pages menu currently sits in the menu bar, or leaves -1 if it is absent.
        int pageMenuIndex = -1;
        for (int i=0; i < menuBar.getMenuCount() && pageMenuIndex < 0; i++) {
            if (menuBar.getMenu(i) == pagesMenu) {
                pageMenuIndex = i;
            }
        }
        if (doc.getPageSettings().isEnabled() && pageMenuIndex == -1) {
            // Re-inserts the menu before the last menu, which keeps Help at the end.
            menuBar.add(pagesMenu, menuBar.getMenuCount()-1);
        } else if (!doc.getPageSettings().isEnabled() && pageMenuIndex >= 0) {
            menuBar.remove(pageMenuIndex);
        }
        menuBar.repaint();
    }
    
    /** Refreshes the status bar. */
    public void updateStatusBarSettings() {
        statusBar.refresh();
    }
}
