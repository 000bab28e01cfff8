/*
 * Builds and runs the macro editor's main frame: a toolbar dock on each border, and a horizontal
 * split with the navigator tree above the property tabs on the left and the shared desktop pane on
 * the right. The private constructor does all the setup and stores itself in instance, so
 * getInstance and release only read or clear that field. The toolbar manager and menu resource are
 * static and replaced each time a frame is built, while the shortcut registry is made once and
 * reused. Closing the window first walks the open macro form windows asking whether to save
 * changes, and only then hides this frame, its popup and its output window.
 */
package app.desktop;

import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.UpdateUiListener;
import emo.macro.model.FormModelRef;
import emo.macro.model.MacroController;
import emo.macro.model.BinderImpl;
import emo.macro.modules.form.TitledForm;
import emo.macro.ob.ObjectBrowserFrame;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.ImageLoader;
import emo.system.MessageBox;
import emo.system.ToolBarManager;

import app.macro.props.PropertyTabbedPane;
import app.macro.run.MacroFormWindow;
import app.macro.run.MacroNodeHolder;
import app.browser.event.DocEventListener;

import app.macro.editor.console.ConsolePane;
import app.macro.editor.navigator.NavigatorTree;
import app.macro.editor.view.DocumentView;
import app.macro.editor.view.PropertyPanel;

import ui.LayoutMetrics;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Macro editor main window; one instance is kept in MainFrame.instance and its static bar
 * manager, menu resource and shortcut registry are shared by all callers.
 */
public class MainFrame extends JFrame implements UpdateUiListener {

    /**
     * Rebuilt by initBars on every frame construction; dock indexes 0 to 3 are placed north, east,
     * south and west of the content pane.
     */
    public static ToolBarManager barManager; // 宏编辑器菜单工具栏管理器
    /**
     * Made once when the class loads and made again in initBars, so each new frame gets a fresh
     * resource.
     */
    public static MacroMenuResource macroState = new MacroMenuResource(); // 宏编辑器资源
    /**
     * Created once with a null argument by the first frame; every later frame registers itself
     * with that same registry.
     */
    public static FrameKeyboardShortcut frameRegistry;
    /**
     * Static, and cleared only by checkFirstShow, so show repeats its first-show steps on every
     * call until checkFirstShow has run.
     */
    private static boolean firstShow = true;
    /** The macro editor's one frame, once made. */
    private static MainFrame instance;
    private JFrame outputFrame;
    /**
     * Set to true by getOutputFrame once the output frame has been built and positioned.
     */
    private boolean outputFrameReady;
    private JScrollPane treeScroll;
    private Container contentPane;
    private JSplitPane mainSplit;
    private JSplitPane leftSplit;
    private JDesktopPane desktop;
    private PropertyTabbedPane editorPane;
    private NavigatorTree navigator;
    private PropertyPanel propertyPanel;
    private DocumentView activeDocument;
    private String statusText;
    private boolean updating;
    private DocEventListener frameHandler;
    /**
     * Only stored here; nothing in this class reads it.
     */
    private int outputState;

    /**
     * Returns the frame already stored in instance if there is one, so appContext is
     * used only the first time.
     */
    public static MainFrame getInstance(AppContext2 appContext) {
        // No assignment to instance is needed here because the constructor sets it before
        // returning.
        JFrame jFrame = instance;
        if (jFrame == null) {

            jFrame = new MainFrame(appContext);

        }
        return (MainFrame) jFrame;
    }

    /** The macro editor's frame if one was made, else null. */
    static MainFrame getMade() {
        return instance;
    }

    /**
     * Closes the macro editor's frame, if one was made, so that the next getInstance makes a new
     * one.
     */
    static void release() {
        // Clearing the field before dispose means a getInstance call made during or after disposal
        // builds a new frame.
        MainFrame frame = instance;
        if (frame != null) {
            instance = null;
            frame.dispose();
        }
    }

    /**
     * Order matters: initBars sets contentPane and the saved bounds that initLayout needs for
     * adding the split and sizing its divider, and instance is set only after both succeed, so an
     * exception during building leaves instance null.
     */
    private MainFrame(AppContext2 appContext) {

        super();

        if (frameRegistry == null) {
            frameRegistry = new FrameKeyboardShortcut(null);
        }
        frameRegistry.registerFrame(this);

        initBars();
        initLayout(appContext);

        instance = this;
        this.addWindowListener(new MainWindowListener(this, 1));
        frameHandler = new DocumentEventHandler(this);
        // The handler is registered on the given context under id 1, so document events reach this
        // frame from now on.
        appContext.addAppListener(frameHandler, 1);
        barManager.show(0);

    }

    private void initBars() {
        // Captured here because initLayout later adds the main split to this same container.
        contentPane = getContentPane();
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // Bounds come from the controller's saved settings and must be set before initLayout
        // derives the divider width from getBounds().
        this.setBounds(app.desktop.AppContext2.getController().getWindowBounds());
        FrameLayout.restoreState(app.desktop.AppContext2.getController().getSettings().isStateSaved());
        this.setIconImage(ImageLoader.getIcon(2034).getImage());
        this.setTitle("示例套件 宏编辑器 ");
        // Enabling the mask makes processComponentEvent receive component events even when no
        // component listener is attached.
        this.enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
        macroState = new MacroMenuResource();

        // 添加菜单
        barManager = new ToolBarManager(null, contentPane, 0);
        contentPane.add(barManager.getBarDock(1), BorderLayout.EAST);
        contentPane.add(barManager.getBarDock(2), BorderLayout.SOUTH);
        contentPane.add(barManager.getBarDock(3), BorderLayout.WEST);
        contentPane.add(barManager.getBarDock(0), BorderLayout.NORTH);

    }

    @Override
    protected void processComponentEvent(ComponentEvent e) {
        super.processComponentEvent(e);
        e.getID();
    }

    /**
     * Each part is refreshed only when it exists, except the two split-side components, which
     * initLayout always creates during construction.
     */
    @Override
    public void updateUIStyle() {
        ConsolePane consolePane = getConsole();
        if (consolePane != null) {
            consolePane.refreshStyle();
        }
        PropertyTabbedPane tabbedPane = editorPane;
        if (tabbedPane != null) {
            tabbedPane.refreshColors();
        }
        ObjectBrowserFrame objectBrowserFrame = getObjectBrowser();
        if (objectBrowserFrame != null) {
            objectBrowserFrame.updateUIStyle();
        }

        leftSplit.setBackground(UIConstants.OBJECT_BACKCOLOR);
        treeScroll.setBackground(UIConstants.OBJECT_BACKCOLOR);

        MacroController macroController = app.desktop.AppContext2.getController();
        if (null != macroController) {
            // Each element is cast to FormModelRef, so any other element type throws
            // ClassCastException; null entries and entries without a form are skipped.
            Vector allItems = macroController.getAllItems();
            if (null != allItems) {
                for (int i = 0; i < allItems.size(); i++) {
                    FormModelRef formModelRef = (FormModelRef) allItems.get(i);
                    if (null != formModelRef) {
                        TitledForm form = formModelRef.getForm();
                        if (null != form) {
                            form.refresh();
                        }
                    }
                }
            }
        }
        this.repaint();
    }

    /**
     * 显示窗口
     */
    @Override
    public void show() {
        // Showing is refused until AppContext2 reports it is running, so early show calls are
        // ignored.
        if (!app.desktop.AppContext2.running) {
            return;
        }

        // On a first show the bars are shown with -1, and the frame is set to MAXIMIZED_BOTH only
        // when the saved data settings report isMaximized as false.
        super.show();
        if (firstShow) {
            barManager.show(-1);
            if (!app.desktop.AppContext2.getController().getDataSettings().isMaximized()) {
                this.setExtendedState(JFrame.MAXIMIZED_BOTH);
            }
        }

    }

    /**
     * Assembles the left split (navigator scroll pane on top, editor panel below) and places the
     * shared desktop pane on the right of the main split.
     */
    private void initLayout(AppContext2 aContext2) {
        editorPane = new PropertyTabbedPane(aContext2, this);
        mainSplit = new JSplitPane();
        leftSplit = new BackgroundSplitPane();
        mainSplit.setDividerSize(2);

        desktop = app.desktop.AppContext2.getDesktopPane();
        mainSplit.setRightComponent(desktop);

        navigator = new NavigatorTree();
        leftSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
        leftSplit.setDividerSize(2);

        treeScroll = new JScrollPane(navigator);
        leftSplit.setTopComponent(treeScroll);
        // The navigator scroll pane starts 250 pixels tall.
        leftSplit.setDividerLocation(250);

        EPanel editorPanel = new EPanel();
        EPanel vEditorPanel = new EPanel();

        editorPanel.setLayout(new BorderLayout());

        vEditorPanel.setPreferredSize(new Dimension(editorPane.getWidth() / 2, LayoutMetrics.PANEL_HEIGHT));

        editorPanel.add(vEditorPanel, BorderLayout.NORTH);
        editorPanel.add(editorPane, BorderLayout.CENTER);
        leftSplit.setBottomComponent(editorPanel);

        leftSplit.setBackground(UIConstants.OBJECT_BACKCOLOR);

        mainSplit.setLeftComponent(leftSplit);
        FrameLayout.setPanelVisible(0, true);
        FrameLayout.setPanelVisible(1, true);
        // The left side gets 27.4% of the frame width taken from the bounds set in initBars; a
        // 1000-pixel-wide frame gives a divider at 274.
        int width = (int) (getBounds().width * 0.274);
        mainSplit.setDividerLocation(width);
        contentPane.add("Center", mainSplit);
        mainSplit.addHierarchyBoundsListener(new MinimumSizeListener(this));
        // A zero minimum size lets the vertical divider move all the way up over the tree.
        navigator.setMinimumSize(new Dimension(0, 0));
        // With weight 1 all extra height from resizing goes to the top navigator component, so the
        // editor panel keeps its height.
        leftSplit.setResizeWeight(1);
    }

    public JSplitPane getLeftSplit() {
        return leftSplit;
    }

    public void setOutputState(int i) {
        this.outputState = i;
    }

    /**
     * The warning w10574 is shown on every call whose controller document is flagged, not only on
     * the first.
     */
    public void checkFirstShow() {
        if (firstShow) {
            firstShow = false;
        }
        if (app.desktop.AppContext2.getController() != null && BinderImpl.isDocumentFlagged(app.desktop.AppContext2.getController().getDoc())) {
            MessageBox.showMessage(this, "w10574");
        }
    }

    public JDesktopPane getDesktop() {
        return desktop;
    }

    public int getMainSplitHeight() {
        return mainSplit.getHeight();
    }

    public JSplitPane getMainSplit() {
        return mainSplit;
    }

    public NavigatorTree getNavigator() {
        return navigator;
    }

    public PropertyTabbedPane getEditorPane() {
        return getOrCreateEditorPane(true);
    }

    /**
     * With false this returns the current pane, which may be null; with true a missing pane is
     * created with the application's context.
     */
    public PropertyTabbedPane getOrCreateEditorPane(boolean b) {
        if (b && editorPane == null) {
            editorPane = new PropertyTabbedPane(app.desktop.AppContext2.getAppContext(), this);
        }
        return editorPane;
    }

    /**
     * Created lazily on first use, and getNavigatorPath relies on that.
     */
    public PropertyPanel getPropertyPanel() {
        if (propertyPanel == null) {
            propertyPanel = new PropertyPanel();
        }
        return propertyPanel;
    }

    public void setUpdating(boolean b) {
        updating = b;
    }

    public boolean isUpdating() {
        return updating;
    }

    public ObjectBrowserFrame getObjectBrowser() {
        return ObjectBrowserFrame.getInstance();
    }

    public ConsolePane getConsole() {
        return ConsolePane.getInstance();
    }

    /**
     * Built once, then reused; it covers the right-hand part of the main frame along its bottom
     * edge at 30% of its height. For a frame at 0,0 sized 1200 by 1000 with the divider at 300 and
     * size 2, the result is x 302, width 898, height 300, y 700. The width is never below 100, and
     * the setBounds call replaces the position from setLocationRelativeTo.
     */
    public JFrame getOutputFrame() {
        if (this.outputFrame == null) {
            this.outputFrame = new JFrame();
            this.outputFrame.setIconImage(ImageLoader.getIcon(2076).getImage());
            this.outputFrame.setTitle("输出窗口");
            this.outputFrame.getContentPane().add("Center", new JScrollPane(ConsolePane.getInstance()));
            this.outputFrame.addWindowListener(new MainWindowListener(this, 2));

            MainFrame mainFrame = this;
            int mainSplitLocation = mainFrame.getMainSplit().getDividerLocation();
            int n = mainFrame.getBounds().x + mainSplitLocation + mainFrame.getMainSplit().getDividerSize();
            int frameHeight = mainFrame.getBounds().y + mainFrame.getHeight();
            int width = mainFrame.getWidth() - mainSplitLocation - mainFrame.getMainSplit().getDividerSize();
            if (width < 100) {
                width = 100;
            }
            int height = (int) (mainFrame.getHeight() * 0.3);
            this.outputFrame.setLocationRelativeTo(mainFrame);
            this.outputFrame.setBounds(n, frameHeight - height, width, height);
            mainFrame.setOutputFrameReady(true);
        }
        // State 1 is Frame.ICONIFIED and 0 is Frame.NORMAL, so an iconified output frame is
        // restored on each request.
        if (this.outputFrame.getState() == 1) {
            this.outputFrame.setState(0);
        }

        // 窗口超出屏幕底部时向上移回
        Rectangle rect = this.outputFrame.getBounds();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int screenHeight = screenSize.height;
        // Only the top edge is compared with the screen height, so the frame moves only when its
        // top lies below the screen; the new top is 10 pixels above the bottom, e.g. with a screen
        // height of 1080 and y 1200 the overflow is 120 and y becomes 1070.
        int overflow = rect.y - screenHeight;
        if (overflow > 0) {
            this.outputFrame.setBounds(rect.x, rect.y - overflow - 10, rect.width, rect.height);
        }
        return this.outputFrame;
    }

    public void setOutputFrameReady(boolean b) {
        outputFrameReady = b;
    }

    public boolean isOutputFrameReady() {
        return outputFrameReady;
    }

    public DocumentView getActiveDocument() {
        return activeDocument;
    }

    public void setActiveDocument(DocumentView documentView) {
        activeDocument = documentView;
    }

    public String getNavigatorPath() {
        return getPropertyPanel().getPath();
    }

    public void setStatusText(String s) {
        statusText = s;
    }

    /**
     * Nothing is saved unless the frame is in the NORMAL state; an iconified frame keeps the
     * previously stored settings.
     */
    public void saveState(AppContext2 appContext2) {
        MacroController macroController = app.desktop.AppContext2.getController();

        //保存数据
        if (getState() == JFrame.NORMAL) {
            boolean b = FrameLayout.isMaximized();
            macroController.getSettings().setStateSaved(b);
            macroController.setWindowBounds(getBounds());
            //保存
            if (propertyPanel != null) {
                // The property panel's window bounds are stored only when the panel has been
                // created and is inside a window.
                Window window = SwingUtilities.getWindowAncestor(propertyPanel);
                if (window != null) {
                    macroController.setDialogBounds(window.getBounds());
                }
            }

            //关闭输出窗口
            if (outputFrame != null) {
                app.desktop.AppContext2.showDialog(appContext2, 2, false);
            }

            //保存对象浏览器状态
            if (getObjectBrowser() != null) {
                getObjectBrowser().saveDialogState();
            }

        }
    }

    /**
     * Popups, open documents and the menu selection path are cleared before the frame is hidden;
     * the output frame is hidden at once in every case.
     */
    public void hideFrame() {

        PopupMenuHolder popupMenu = app.desktop.AppContext2.getPopupMenu();
        if (null != popupMenu) {
            popupMenu.setPopupMenuVisible(false);
        }

        ActiveDocument2.closeAll();


        EMenuSelectionManager.clearPath();//菜单路径Menu Selection Path
        if (UIConstants.OS == 1) {
            // 延迟隐藏
            Timer timer = new Timer(50, new HideDialogListener(this));
            timer.setRepeats(false);
            timer.start();
        } else {
            this.setVisible(false);
        }
        if (outputFrame != null) {
            outputFrame.setVisible(false);
        }
    }

    @Override
    protected void processWindowEvent(WindowEvent windowEvent) {
        AppContext2 appContext2 = app.desktop.AppContext2.getAppContext();
        int id = windowEvent.getID();

        //关闭
        if (id == 201) { //WindowEvent.WINDOW_CLOSING

            ActiveDocument2[] frames = FrameLayout.getOpenFrames();
            for (int i = 0; i < frames.length; i++) {
                if (frames[i] instanceof MacroNodeHolder) {
                    MacroFormWindow form = ((MacroNodeHolder) frames[i]).getFormWindow();
                    // For each modified form a confirmation is shown. Answer 0 saves that form, 1
                    // drops its changes by marking it saved, 6 saves every open form and stops
                    // asking, and any other answer keeps the window open.
                    if (form.isModified()) {
                        String name = form.getFileName();
                        int n = MessageBox.showConfirm(app.desktop.AppContext2.getMainFrame(appContext2), "q90578", name, "");
                        if (n == 0) {
                            try {
                                form.save();
                            } catch (Exception e) {
                                if (e instanceof FileNotFoundException) {
                                    MessageBox.showMessage(app.desktop.AppContext2.getMainFrame(appContext2), "w10858");
                                } else {
                                    ErrorLog.log(e);
                                }
                                // A failed save stops the close and leaves the remaining forms
                                // untouched.
                                return;
                            }
                            form.markSaved();
                        } else if (n == 1) {
                            form.markSaved();
                        } else if (n == 6) {
                            // The open-frame list is fetched again, and every macro form in it is
                            // saved, whether modified or not.
                            frames = FrameLayout.getOpenFrames();
                            for (int j = 0; j < frames.length; j++) {
                                if (frames[j] instanceof MacroNodeHolder) {
                                    form = ((MacroNodeHolder) frames[j]).getFormWindow();
                                    try {
                                        form.save();
                                    } catch (Exception e) {
                                        if (e instanceof FileNotFoundException) {
                                            MessageBox.showMessage(app.desktop.AppContext2.getMainFrame(appContext2), "w10858");
                                        } else {
                                            ErrorLog.log(e);
                                        }
                                        return;
                                    }
                                    form.markSaved();
                                }
                            }
                            // The break leaves the outer loop, so no further forms are asked
                            // about.
                            break;
                        } else {
                            return;
                        }
                    }
                }
            }
            // The toolbar layout is stored before the frame is hidden, and on deactivation as
            // well.
            if (barManager != null) {
                barManager.saveBarCompose(-1, null);
            }
            hideFrame();
        } else if (id == 206) { // WindowEvent.WINDOW_DEACTIVATED

            if (barManager != null) {
                barManager.saveBarCompose(-1, null);
            }
        }

        super.processWindowEvent(windowEvent);
    }

    /**
     * The closing flag is cleared even when no context is given; only the step that brings the
     * context's main frame forward and sets it to NORMAL is skipped.
     */
    public void closeFrame(AppContext2 appContext2) {
        hideFrame();
        app.desktop.AppContext2.setClosing(false);

        if (appContext2 == null) {
            return;
        }
        appContext2.getMainFrame().toFront();
        appContext2.getMainFrame().setState(0);
    }
}
