/*
 * Hosts one presentation document in a Swing component and switches it among its views: the normal
 * pane, the sorter, the master, the two g.z.n.c.b masters and the mode-9 view. Two numbers drive
 * it. doc.x() is the document's layout state, changed by a3, af and ai, which tear down the old
 * view with K and build the new one. viewMode is the focused sub-view, changed only through aB,
 * which fires a0 events to registered a1 listeners. The host reaches this class through b(int,
 * Object) for lifecycle and UI events and through c(int, Object) for queries; r() and s() run on
 * activation and deactivation. Shows and dialogs go through activeDialogHelper, a static
 * dialogCache keyed by window and document, and, for mode 7, an az overlay added over the
 * component; bk() releases all of it.
 */
package g.z.n;

import emo.ebeans.EDialog;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.EShortcut;
import emo.ebeans.EToggleButton;
import emo.ebeans.InstantBar;
import emo.ebeans.ScreenUtil;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.enative.EClient;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.IAutoShapeManager;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.page.taskpane.CustomAnimationPane;
import emo.system.ShellMethods;
import emo.system.link.ClipItem;

import app.doc.field.d;
import app.shape.edit.bc;
import app.shape.edit.bj;
import g.r.g.a.a;
import g.r.g.a.b;
import app.grid.header.c_2;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.EventListenerList;

/**
 * Acts as the document's view host, as the mouse listener for the task-pane view buttons, and as
 * the listener for document events (d) and g.j.a.a events (e).
 */
public final class ax extends JComponent implements emo.system.h, MouseListener, b, g.j.a.b {
    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_MEDIUM = 2;
    public static final int LEVEL_HIGH = 3;
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    /**
     * Shared by every instance; a8 sets it from the dialog cache or a new helper, ba() creates it
     * on demand, and bk() disposes it only when it matches the cached dialog of this view's
     * helper.
     */
    public static g.z.a.z activeDialog;
    /**
     * Created on demand by o(); bk() sets it back to null once it holds no entries.
     */
    private static g.z.a.a0 dialogCache;
    private ai taskPane;
    private c_2 extraView;
    private n masterView;
    private g.z.n.c.b notesView;
    private g.z.n.c.b outlineView;
    /**
     * Starts at -1 and is set by ai() to the requested master mode; the layout code passes it to
     * H() after resizing a master view.
     */
    private int secondaryMode = -1;
    /**
     * Sorter zoom in percent, used by av() and bj() when doc.ed() is 0 and replaced by doc.ed() in
     * bz() when that is non-zero.
     */
    private int zoomPercent = 66;
    /**
     * Focused sub-view, 0 to 9; only aB() and the default branch of aE() assign it, and most
     * focus, zoom and command logic switches on it.
     */
    int viewMode = 2;
    /**
     * Captured by aE() before switching to a mode of 3 or less, so that moving to mode 2 can tell
     * whether the focus is leaving normalEditor.
     */
    private int previousViewMode = 1;
    /**
     * Written through aF() by the focus methods and read by a3() and X() to decide which editor
     * gets the focus back after a layout or state change.
     */
    private int focusTarget = 2;
    g.z.g.o doc;
    an mediator;
    g.a2.a.an normalEditor;
    private boolean dialogFlag;
    /**
     * State that aX() returns to; a3() writes doc.x() after the switch, af() writes 9, and ai()
     * writes the old state only when it was 3 or 9.
     */
    private int lastViewMode = 0;
    /**
     * Toolbar code sent to app.G().b, OR-ed with doc.G() shifted left by 8; bV() maps viewMode to
     * it, and c() case 37 tests it to answer enable queries.
     */
    private int toolbarCode = 32;
    /**
     * minScale and maxScale are the zoom range set by aM() for the current viewMode and pushed to
     * the task pane in aB().
     */
    private int minScale;
    private int maxScale;
    /**
     * Text editor of a shape being edited when s() deactivated the view; s() makes it non-editable
     * and r() restores it and clears the field.
     */
    private g.a2.a.an pendingEditor;
    private g.z.i.b pendingAction;
    /**
     * Slide selection captured by s() while a sorter exists, and handed back to the sorter by r()
     * (an empty array when nothing was captured).
     */
    private int[] savedSelection;
    /**
     * Holds the a1 listeners notified by bc(); bk() sets it to null.
     */
    private EventListenerList listeners = new EventListenerList();
    s normalPane;
    private g.z.n.c.a7 sorterView;
    private EToggleButton[] viewButtons;
    private am menuHelper;
    private g.z.m.au selectionHelper;
    private ay statusBridge;
    private boolean layoutDone;
    private b0 updateThread;
    private ab toolbarHelper;
    private boolean layoutPending;
    private g.a2.a.an sideEditor;
    private av taskRunner;
    private boolean showTaskPane;
    /**
     * savedSlideIndex and savedTableRow use -10 as "nothing saved"; b() cases 24 and 39 store a
     * position here while paused and restore it on resume.
     */
    private int savedSlideIndex = -10;
    private int savedTableRow = -10;
    private g.i.d.n dataProvider818;
    private g.i.d.q dataProvider819;
    private g.z.g.m stateListener;
    /**
     * Remembers whether app.K().gr() was set when c() case 58 cleared it, so that the next call
     * with a null argument can set it again.
     */
    private boolean wasFlagged = false;
    private ActionListener actionListener;
    private boolean converted;
    private g.z.j.u layoutHelper;
    private boolean panelEnabled = true;
    private boolean editingAllowed = true;
    private boolean busy;
    boolean pendingRepaint;
    private Timer refreshTimer;
    boolean suppressed;
    private boolean acceptingEvents = true;
    emo.system.ar app;
    private aj modeSwitcher;
    private InstantBar instantBar;
    private a7 redoAction;
    private az overlay;
    /**
     * Set in a8() mode 7 when the app-level panels were reset because no owned windows were open;
     * read back through cL().
     */
    private boolean resetPanels;
    private boolean taskPaneWasVisible;
    /**
     * fitPending and zoomKind are set from outside through cO() and cQ(); when fitPending is true,
     * a8() passes zoomKind to the dialog.
     */
    private boolean fitPending;
    private int zoomKind;
    private boolean allowEdits;
    private int savedIndex;
    private int savedZoom;
    private int savedState;
    public boolean restoreFlag;
    /**
     * While true, i() returns the helper selection from k() instead of selectionHelper; l() is the
     * only writer.
     */
    private boolean inClipMode;
    private g.z.m.au helperSelection;
    public boolean canEdit = true;
    private boolean changedFlag;
    /**
     * Per-object snapshot made by d0() and applied back by cZ(), index for index, over the
     * selected objects of type-2 mediators.
     */
    boolean[] smartSpacing;
    private boolean fitToWidth = false;
    /**
     * Picture-clip flag of the shape view at the start of a8(), which turns clipping off; exposed
     * through d3() and d4().
     */
    private boolean wasPictureClip;
    public boolean embedded;
    public d embedInfo;
    public boolean forceRefresh = false;
    public boolean resumeRequested = false;
    private boolean switching;
    private boolean newDocPending;
    private boolean previewActive;
    private g.z.a.q activeDialogHelper;
    private g.z.a.q savedDialogHelper;
    /**
     * imageA and imageB are reusable off-screen buffers from bn() and bp(); bufWidth and bufHeight
     * hold the last size, and bufferDirty tells bp() that bn() changed the size.
     */
    private BufferedImage imageA;
    private int bufWidth;
    private int bufHeight;
    private boolean bufferDirty = false;
    private BufferedImage imageB;
    protected transient g.z.j.k drawHelper;

    public g.r.l f() {
        return doc;
    }

    // handles the command codes 257..263 forwarded from c()
    public Object dispatch(int methodId, Object args) {
        switch (methodId) {
            // Command 257 calls H() on both selection helpers, refreshes the view through g.z.j.r
            // and doc.fW(), and calls D() on task panel 517 when it is an emo.pg.taskpane.a0.
            case 257: {
                i().H();
                if (helperSelection != null) {
                    helperSelection.H();
                }
                g.z.j.r.aV(b7());
                b7().fW();
                ITaskPanel panel = app.A.g(517);
                if (panel instanceof emo.pg.taskpane.a0) {
                    ((emo.pg.taskpane.a0) panel).D();
                }
                return null;
            }
            case 258: {
                // The argument must be Object[]{EDialog, String, Boolean}; the Boolean is unboxed,
                // so a null third element throws.
                Object[] source = (Object[]) args;
                EDialog dialog = (EDialog) source[0];
                String ctxID = (String) source[1];
                boolean global = (Boolean) source[2];
                mediator.Z(dialog, ctxID, global);
                return null;
            }
            case 259: {
                // Returns the text editor of the current viewMode: normalEditor for 1, the side
                // editor (created on demand by bS) for 3, and for the shape-view modes the view's
                // editor only when it is a g.a2.a.an; any other case yields null.
                int mode = aA();
                if (mode == 1) {
                    return an();
                }
                if (mode == 3) {
                    return bS();
                }
                if ((mode == 2 || mode == 5 || mode == 8 || mode == 7 || mode == 9) && v() != null
                        && v().getView() != null) {
                    JComponent editor = v().getView().getEditor();
                    if (editor instanceof g.a2.a.an) {
                        return (g.a2.a.an) editor;
                    }
                }
                return null;
            }
            case 260: {
                // When cI() reports that the current slide's owner from cG() differs from
                // app.b2(), the request is dropped.
                if (cI()) {
                    return null;
                }
                // Argument layout is {type1, presetAttr[, doAction]}; without the third element
                // the preset is applied at once.
                Object[] hotSpotArgs = (Object[]) args;
                int type1 = (Integer) hotSpotArgs[0];
                int presetAttr = (Integer) hotSpotArgs[1];
                if (hotSpotArgs.length > 2) {
                    int doAction = (Integer) hotSpotArgs[2];
                    // A negative doAction only leaves clip mode and applies nothing; for example
                    // -1 runs k().a() and l(false) and then falls through to the cH()
                    // notification.
                    if (doAction < 0) {
                        k().a();
                        l(false);
                    } else if ((doAction & 0x40000000) != 0) {
                        if (k().Z() != null) {
                            k().a();
                        }
                        l(true);
                        boolean paused = y().an();
                        boolean fixedScale = app.ax();
                        app.ay(false);
                        g.z.j.a0.J(this, type1, presetAttr);
                        app.ay(fixedScale);
                        if (selectionHelper != null) {
                            g.a2.a.an composeKit = g.a2.a.s.aR().e(doc.F(), 14);
                            g.a2.a.an mainKit = g.a2.a.s.aR().e(doc.F(), 10);
                            if (composeKit != null && mainKit != null) {
                                composeKit.k(selectionHelper);
                                mainKit.k(selectionHelper);
                            }
                        }
                        y().ao(paused);
                    } else if ((doAction & 0x20000000) != 0) {
                        k().a();
                        l(false);
                        if (selectionHelper != null) {
                            g.a2.a.an composeKit = g.a2.a.s.aR().e(doc.F(), 14);
                            g.a2.a.an mainKit = g.a2.a.s.aR().e(doc.F(), 10);
                            if (composeKit != null && mainKit != null) {
                                composeKit.k(selectionHelper);
                                mainKit.k(selectionHelper);
                            }
                        }
                        g.z.j.a0.J(this, type1, presetAttr);
                    } else {
                        g.z.j.a0.J(this, type1, presetAttr);
                    }
                    // With cH() true the same preset is also forwarded to the g.z.g.l from cG(),
                    // after the local change.
                    if (cH()) {
                        cG().v(this, type1, presetAttr);
                    }
                    return null;
                }
                g.z.j.a0.J(this, type1, presetAttr);
                if (cH()) {
                    cG().v(this, type1, presetAttr);
                }
                return null;
            }
            case 261: {
                // Argument layout is {x, y, point, param1, param2}; all five are unboxed, so none
                // may be null.
                Object[] bubbleParams = (Object[]) args;
                int x = (Integer) bubbleParams[0];
                int y = (Integer) bubbleParams[1];
                boolean point = (Boolean) bubbleParams[2];
                int param1 = (Integer) bubbleParams[3];
                int param2 = (Integer) bubbleParams[4];
                bE().an(x, y, point, param1, param2);
                return null;
            }
            case 262:
                bf();
                return null;
            case 263: {
                // Forwards the two arguments to the shared a7 action from cJ() under sub-command
                // 8.
                Object[] commentParams = (Object[]) args;
                cJ().a(8, commentParams[0], commentParams[1]);
                return null;
            }
            default:
                return null;
        }
    }

    /**
     * Builds the view from an untyped document, which must be an emo.doors.a7. app.aF() is
     * initialised and modeSwitcher prepared before h() loads the document, because h() and bB()
     * call through the app.
     */
    public ax(Object document, emo.system.ar parent) {
        parent.aF().init(parent);
        this.app = parent;
        modeSwitcher = (aj) this.app.D().c(null, 2);
        modeSwitcher.b();
        h((emo.doors.a7) document);
    }

    /**
     * Wraps an already built g.z.g.o without calling h(). It creates normalEditor and, unless
     * g.f.c_2.C is set, the side editor, and attaches a new an to the document when document.y()
     * is null.
     */
    public ax(g.z.g.o document, emo.system.ar parent) {
        this.app = parent;
        modeSwitcher = (aj) this.app.D().c(null, 2);
        doc = document;
        if (normalEditor == null) {
            normalEditor = new g.a2.a.an(doc.ad(), 8, this.app);
        }
        if (sideEditor == null && !g.f.c_2.C) {
            converted = false;
            emo.doors.a7 item = doc.T();
            sideEditor = g.a9.c.h.d6(this.app, item);
            g.z.j.a0.m(doc, sideEditor);
        }
        if (document.y() == null) {
            document.cl(new an(document, this.app));
        }
        canEdit = doc.W();
    }

    /**
     * Embedding constructor. It registers this view in the app's document list and, when info.i is
     * -1 or has bit 0 set, shows only a task pane and an s pane whose set-up bC(true) defers to
     * the event queue; otherwise the document loads through h().
     */
    public ax(Object document, emo.system.ar parent, d info) {
        embedInfo = info;
        this.app = parent;
        parent.aF().init(parent);
        modeSwitcher = (aj) this.app.D().c(null, 2);
        modeSwitcher.b();
        emo.doors.z documents = this.app.J().Q();
        info.f(documents.S());
        documents.p(this);
        if (info != null && (info.i == -1 || (info.i & 1) != 0)) {
            embedded = true;
            taskPane = new ai(this.app, this);
            taskPane.j(true);
            taskPane.i(false);
            db(1);
            bC(true);
        } else {
            h((emo.doors.a7) document);
        }
    }

    /**
     * Loads or re-attaches the g.z.g.o stored in the item under key 100, creating it when absent,
     * and then builds listeners, the task pane and the views. item.al(true) is held for the whole
     * load and cleared in finally, even when a step throws.
     */
    private void h(emo.doors.a7 item) {
        if (g.z.g.p.bT() != null) {
            EDialog.closeDialogs(true);
        }
        doc = (g.z.g.o) item.j(100, 0);
        item.al(true);
        try {
            // A new document gets its mediator and this view, then doc.bl(); forceRefresh marks
            // that the first display must refresh.
            if (doc == null) {
                doc = new g.z.g.o(item);
                mediator = new an(doc, app);
                doc.bz(this);
                doc.bl();
                forceRefresh = true;
            } else {
                doc.bz(this);
                converted = false;
                canEdit = doc.W();
                // newDocPending is true only for a non-embedded view with embedInfo whose document
                // is in state 0 with doc.af() of 1; da() later consumes it.
                newDocPending = embedInfo != null && !embedded && doc.x() == 0 && doc.af() == 1;
                // When doc.eI() is false the mediator is rebuilt. If item.q().ap().bg is set and
                // there are no slides, every shape on each of the doc.ak() pages whose placeholder
                // type is not 1, 2, 3 or 10 becomes a template object (or bl() runs when there are
                // no pages), and a new slide is inserted at index 0.
                if (!doc.eI()) {
                    doc.ac(item);
                    mediator = new an(doc, app);
                    doc.bo();
                    if (item.q().ap().bg && doc.I() == 0) {
                        int slides = doc.ak();
                        if (slides > 0) {
                            for (int i = 0; i < slides; i++) {
                                g.z.g.c.f page = doc.ao(i);
                                int shapeCount = page.a8();
                                for (int j = 0; j < shapeCount; j++) {
                                    ISolidObject obj = page.a9(j);
                                    int holderType = obj.getPlaceHolderType();
                                    if (holderType != 3 && holderType != 10 && holderType != 1
                                            && holderType != 2) {
                                        obj.setTemplateObj(true);
                                    }
                                }
                            }
                        } else {
                            doc.bl();
                        }
                        g.z.g.c.j_2 slide = new g.z.g.c.j_2();
                        doc.bL(0, slide);
                        g.z.g.c.f firstPage = doc.ao(0);
                        // Looks for the first page's companion page by type 101, then by the first
                        // id from eI(); when neither exists, a new g.z.g.c.m is created,
                        // registered with the document and linked both ways to the first page.
                        g.z.g.c.f notesPage = doc.as(firstPage.C(), 101);
                        if (notesPage == null) {
                            int[] ids = firstPage.eI();
                            if (ids != null && ids.length > 0) {
                                notesPage = doc.ar(ids[0]);
                            }
                        }
                        if (notesPage == null) {
                            notesPage = new g.z.g.c.m();
                            notesPage.ey(101);
                            doc.gN(notesPage);
                            ((g.z.g.c.m) notesPage).ff((g.z.g.c.k) firstPage);
                            notesPage.bo(doc);
                            notesPage.eA(firstPage.C());
                            firstPage.eD(notesPage);
                        }
                        slide.eP(notesPage);
                        slide.dY(0, 0, true);
                    }
                } else {
                    // A document already carrying a mediator reuses it instead of creating
                    // another.
                    mediator = doc.y();
                    doc.eH();
                }
                g.z.g.p.bJ(doc);
            }
            g.z.g.p.bB(doc);
            stateListener = new g.z.g.m(doc);
            showTaskPane = app.z.isVisible(23);
            if (taskPane == null) {
                taskPane = new ai(app, this);
            }
            taskPane.j(doc.x() == 0);
            taskPane.g(doc.an(0).el());
            statusBridge = new ay(doc);
            statusBridge.a(doc.x());
            // Registers this view, statusBridge and stateListener; bk() removes the same
            // registrations when the view is released.
            doc.a1(this);
            doc.a1(statusBridge);
            doc.a1(stateListener);
            doc.addStateChangeListener(stateListener);
            doc.cd(stateListener);
            doc.e0(1.0F);
            canEdit = doc.W();
            // Embedded views take the reduced bC(false) set-up; others build the view for the
            // saved state through bB().
            if (embedded) {
                bC(false);
            } else {
                bB();
            }
        } finally {
            item.al(false);
        }
        statusBridge.b(265);
        g.z.j.a0.ae(doc.Q(), null);
        // When doc.cK() is true, lifecycle points post an a event: 309 after loading, 305 in t(),
        // 306 in s() and 310 in u(false).
        if (doc.cK()) {
            doc.ay(new a(doc, 309));
        }
    }

    /**
     * Returns null when no document is loaded and the helper selection while in clip mode;
     * otherwise it creates selectionHelper on first use.
     */
    public g.z.m.au i() {
        if (doc == null) {
            return null;
        }
        if (inClipMode) {
            return k();
        }
        if (selectionHelper == null) {
            selectionHelper = new g.z.m.au(doc);
        }
        return selectionHelper;
    }

    /**
     * Same lazy creation as i(), but without the document and clip-mode checks.
     */
    public g.z.m.au j() {
        if (selectionHelper == null) {
            selectionHelper = new g.z.m.au(doc);
        }
        return selectionHelper;
    }

    /**
     * Helper selection created with flag 1; l() and the clip-mode commands in dispatch() use it.
     */
    public g.z.m.au k() {
        if (helperSelection == null) {
            helperSelection = new g.z.m.au(doc, 1);
        }
        return helperSelection;
    }

    /**
     * Switches clip mode on or off, mirroring it in app.aH and clearing the move/resize picture
     * state. When leaving, selectionHelper is reattached to kits 14 and 10, and the editor for
     * viewMode 1 or 3 gets a7().e(true).
     */
    public void l(boolean mode) {
        this.inClipMode = mode;
        app.aH = mode;
        mediator.setMovePicInClipState(false);
        mediator.setResizePicInClipState(false);
        if (!mode && selectionHelper != null) {
            g.a2.a.an composeKit = g.a2.a.s.aR().e(doc.F(), 14);
            g.a2.a.an mainKit = g.a2.a.s.aR().e(doc.F(), 10);
            if (composeKit != null && mainKit != null) {
                composeKit.k(selectionHelper);
                mainKit.k(selectionHelper);
            }
            g.a2.a.an kit = null;
            if (aA() == 1) {
                kit = an();
            } else if (aA() == 3) {
                kit = bS();
            }
            if (kit != null && kit.a7() != null) {
                kit.a7().e(true);
            }
        }
    }

    public boolean m() {
        return inClipMode;
    }

    /**
     * Created on demand; bD(), cc() and the constructors share this one layout helper, and bk()
     * drops it.
     */
    private g.z.j.u n() {
        if (layoutHelper == null) {
            layoutHelper = new g.z.j.u(doc.ad());
        }
        return layoutHelper;
    }

    public static g.z.a.a0 o() {
        if (dialogCache == null) {
            dialogCache = new g.z.a.a0();
        }
        return dialogCache;
    }

    /**
     * Type -2 forgets the current bar without closing it, and -1 returns it unchanged. Any other
     * type closes the open bar and builds a new one. Types 0 and 10 use the view when one is given
     * and 128 otherwise; 5 and 200 to 209 always use 128; the other listed types cast view to
     * emo.system.bb. Any unlisted type builds a g.i.ar with alignment 16, or 2 for type 60.
     */
    public InstantBar p(int type, Object view) {
        if (type == -2) {
            instantBar = null;
            return null;
        }
        if (type == -1) {
            return instantBar;
        }
        if (instantBar != null) {
            instantBar.close();
            instantBar = null;
        }
        if (type == 0) {
            if (view != null) {
                instantBar = new g.z.n.a.a(app, (emo.system.bb) view, 2, type);
            } else {
                instantBar = new g.z.n.a.a(app, 128, 2, type);
            }
        } else if (type == 10) {
            if (view != null) {
                instantBar = new g.z.n.a.a(app, (emo.system.bb) view, 2, type);
            } else {
                instantBar = new g.z.n.a.a(app, 128, 2, type);
            }
        } else if (type == 11) {
            instantBar = new g.z.n.a.a(app, (emo.system.bb) view, 2, type);
        } else if (type == 1) {
            instantBar = new g.z.n.a.a(app, (emo.system.bb) view, 2, type);
        } else if (type == 2) {
            instantBar = new g.z.n.a.a(app, (emo.system.bb) view, 0, type);
        } else if (type == 3) {
            instantBar = new g.z.n.a.a(app, (emo.system.bb) view, 0, type);
        } else if (type == 4) {
            instantBar = new g.z.n.a.a(app, (emo.system.bb) view, 2, type);
        } else if (type == 5) {
            instantBar = new g.z.n.a.a(app, 128, 2, type);
        } else if (type == 6) {
            instantBar = new g.z.n.a.a(app, (emo.system.bb) view, 2, type);
        } else if (type == 100) {
            instantBar = new g.z.n.a.a(app, (emo.system.bb) view, 0, type);
        } else if (type == 101) {
            instantBar = new g.z.n.a.a(app, (emo.system.bb) view, 0, type);
        } else if (type == 102) {
            instantBar = new g.z.n.a.a(app, (emo.system.bb) view, 0, type);
        } else if (type == 103) {
            instantBar = new g.z.n.a.a(app, (emo.system.bb) view, 0, type);
        } else if (type == 104) {
            instantBar = new g.z.n.a.a(app, (emo.system.bb) view, 2, type);
        } else if (type == 105) {
            instantBar = new g.z.n.a.a(app, (emo.system.bb) view, 2, type);
        } else if (type == 106) {
            instantBar = new g.z.n.a.a(app, (emo.system.bb) view, 2, type);
        } else if (type == 200) {
            instantBar = new g.z.n.a.a(app, 128, 0, type);
        } else if (type == 201) {
            instantBar = new g.z.n.a.a(app, 128, 0, type);
        } else if (type == 202) {
            instantBar = new g.z.n.a.a(app, 128, 0, type);
        } else if (type == 203) {
            instantBar = new g.z.n.a.a(app, 128, 0, type);
        } else if (type == 204) {
            instantBar = new g.z.n.a.a(app, 128, 0, type);
        } else if (type == 205) {
            instantBar = new g.z.n.a.a(app, 128, 0, type);
        } else if (type == 206) {
            instantBar = new g.z.n.a.a(app, 128, 0, type);
        } else if (type == 207) {
            instantBar = new g.z.n.a.a(app, 128, 2, type);
        } else if (type == 208) {
            instantBar = new g.z.n.a.a(app, 128, 2, type);
        } else if (type == 209) {
            instantBar = new g.z.n.a.a(app, 128, 2, type);
        } else {
            int align = 16;
            if (type == 60) {
                align = 2;
            }
            instantBar = new g.i.ar(app, -1, (emo.system.bb) view, this, align, type);
        }
        return instantBar;
    }

    /**
     * Closes and forgets the instant bar, if one is open.
     */
    public void q() {
        if (instantBar != null) {
            instantBar.close();
            instantBar = null;
        }
    }

    /**
     * Activation: marks the document's current view active, refreshes the toolbar and menus for
     * viewMode, resumes editing of a single selected object, and restores the editor that s()
     * disabled. b() cases 0 and 29 call it after the app switches to this window.
     */
    public void r() {
        ax activeView = doc.ag();
        g.z.g.p.bM(activeView, true);
        // Picks toolbar code 36 when doc.af() is 0 and 32 otherwise, matching bV() for views 0 to
        // 3.
        if (doc.b7()) {
            toolbarCode = doc.af() == 0 ? 36 : 32;
            app.G().b(toolbarCode | doc.G() << 8);
            app.D().k(-1);
        }
        // Dialogs held by g.z.g.p are closed whenever the document is not in state 0.
        if (doc.x() != 0 && (g.z.g.p.bL() != null || g.z.g.p.bT() != null)) {
            EDialog.closeDialogs(true);
        }
        if (g.z.g.p.bL() != null) {
            ((emo.interfaces.ss.aa) g.z.g.p.bL()).z(activeView);
        }
        if (doc.bx()) {
            g.z.g.p.bB(doc);
            if (!doc.eK()) {
                g.z.j.a0.a7(doc);
            }
        }
        // Editing resumes only for a single selected object of type 3 that is selected and either
        // not editing or already the view's edit object; chart data (e_2) first gets the view
        // scale and that scale divided by the view's WH scale.
        ShapeView view = mediator.getView();
        if (view != null && mediator.getSelectedObjects() != null) {
            ISolidObject[] selObjs = mediator.getSelectedObjects();
            if (selObjs.length == 1 && selObjs[0] != null && selObjs[0].getObjectType() == 3
                    && selObjs[0].isSelected()
                    && (!selObjs[0].isEditing() || view.getEditObject() != null)) {
                SolidContentInterface data = selObjs[0].getDataByPointer();
                if (data != null && data instanceof g.c.c.e_2) {
                    g.r.a.d chartView = ((g.c.c.e_2) data).ae();
                    chartView.aG((float) view.getViewScale());
                    chartView.aI((float) (view.getViewScale() / view.getWHScale()));
                }
                view.beginEdit(selObjs[0]);
            }
        }
        doc.by(false);
        doc.eM(false);
        app.A.r(33948160, 0, null);
        app.A.r(67, 0, null);
        app.aF().updateState(app);
        app.A.z(true);
        // toolbarCode is recomputed from viewMode before being sent again a few lines below.
        bV(viewMode);
        app.G().b(toolbarCode | doc.G() << 8);
        if (doc.I() >= 1) {
            modeSwitcher.c(viewMode);
            app.E().u(53, true);
            app.E().u(41, true);
            app.D().C(40);
            // In the sorter, a valid row from aL() (not -10) restarts the sorter's g_2 timer with
            // value 400 and c(true); otherwise the selection saved by s() is handed back, an empty
            // array when none was saved.
            if (viewMode == 4 && sorterView != null) {
                if (sorterView.h().aL() != -10) {
                    sorterView.h().aP().a(400);
                    sorterView.h().aP().c(true);
                } else {
                    if (savedSelection == null) {
                        savedSelection = new int[0];
                    }
                    sorterView.h().ad(savedSelection);
                }
            }
        } else {
            modeSwitcher.c(0);
            app.E().u(53, false);
            app.E().u(41, false);
            app.E().u(38, false);
            app.D().B(40);
            app.E().u(186, false);
            if (viewMode == 4 && sorterView != null && sorterView.h() != null && sorterView.h().aP() != null
                    && sorterView.h().aL() != -10) {
                sorterView.h().aP().a(400);
                sorterView.h().aP().c(true);
            }
        }
        ay();
        app.E().k(80, false);
        app.E().o(-24, 0);
        if (!bH(viewMode)) {
            app.E().u(25, false);
        }
        if (an() != null) {
            an().setEditable(true);
        }
        // Without a selected object, command 38 is enabled in viewMode 1 when
        // normalEditor.X().au(0) is greater than the caret from cV() plus 1, and in viewMode 3
        // when au(caret) is greater than the caret plus 1.
        if (mediator.getSelectedObjects() == null) {
            app.L().setSelectedObject(null, null);
            app.E().u(20, false);
            app.E().u(21, false);
            app.E().u(37, false);
            app.E().u(38, false);
            if (viewMode == 1) {
                long dot = normalEditor.cV() + 1L;
                if (normalEditor.X().au(0L) > dot) {
                    app.E().u(38, true);
                }
            } else if (viewMode == 3) {
                g.a2.a.an kit = normalPane.H().j();
                kit.setEditable(true);
                long dot = kit.cV();
                if (kit.X().au(dot) > dot + 1L) {
                    app.E().u(38, true);
                }
            } else if (viewMode == 4 && sorterView != null && sorterView.h().aj()) {
                app.E().u(20, true);
                app.E().u(21, true);
            }
        } else {
            if (mediator.getSelectedObjects()[0] != null && mediator.getView() != null
                    && !mediator.getView().isEditing()) {
                app.E().u(20, true);
                app.E().u(21, true);
            }
            mediator.synchronizeState(mediator.getSelectedObjects());
            if (mediator.getView().isEditing()) {
                g.a2.a.an kit = g.f.g_2.c(app);
                if (kit != null) {
                    kit.U();
                }
            }
        }
        // pendingEditor is non-null only if s() disabled a shape's text editor; here it is
        // re-enabled and handed to g.q.c.c_2.bE, then cleared.
        if (pendingEditor == null) {
            app.E().o(820, 0);
        } else {
            g.q.c.c_2.bE(app, pendingEditor);
            pendingEditor.setEditable(true);
            pendingEditor = null;
        }
        if (doc.I() == 0) {
            int mode = doc.x();
            if (mode == 0 || mode == 9) {
                app.D().B(40);
            }
            app.E().u(41, false);
        }
        if (viewMode >= 0) {
            aG();
        }
        // The print entry name from bO() is shown in parentheses under the "special" key of menu
        // item 14; s() clears it with null.
        String oiName = null;
        if (bO() != null) {
            oiName = bO().b();
            if (oiName != null) {
                oiName = "(" + oiName + ")";
            }
        }
        app.E().q(14, "special", oiName);
        if (mediator.getView() != null) {
            if (!mediator.getView().isEditing()) {
                app.E().u(96, false);
            } else if (g.f.c_2.ap(app)) {
                mediator.synchronizeState(mediator.getView().getEditObject());
                g.a2.a.an kit = g.f.g_2.c(app);
                if (kit != null) {
                    kit.U();
                }
            }
        }
        // bu() is skipped while the overlay show from cK() is active.
        if (!cK()) {
            bu();
        }
        w().i(an().bE());
        g.a2.a.an kit = g.f.g_2.c(app);
        // editState.o(4) is applied both before and after app.ad().
        g.a2.a.s.aP(app, false);
        g.a9.c.a5 editState = (g.a9.c.a5) g.a2.a.s.bf(kit);
        if (editState != null) {
            editState.o(4);
        }
        app.D().a();
        app.E().k(510, false);
        if (mediator.getView() != null) {
            ((g.o.n) mediator.getView()).s(true);
        }
        app.L().resetButton();
        app.ad();
        if (editState != null) {
            editState.o(4);
        }
        aa.k(doc);
        aa.j(doc);
        g.z.n.b.d.a(app).j(0, mediator != null ? mediator.getSelectedObjects() : null);
    }

    @Override
    public boolean a() {
        return s(false);
    }

    /**
     * Deactivation: stops media and in-place editing, stops the sorter's g_2 timer, makes the text
     * editors read-only and clears menu state. It returns true in every case. With flag false it
     * also calls app.b().m(false, doc); b() case 0 passes true.
     */
    public boolean s(boolean flag) {
        if (mediator == null) {
            return true;
        }
        ShapeView view = mediator.getView();
        if (view != null) {
            view.stopMedia(true);
            mediator.exitOleCtrlEdit();
            emo.commonkit.mediaplayer.t.k();
            int mode = view.getEditMode();
            // Edit modes 2 and 4 end with stopEdit(); mode 3 ends by stopping and disposing the
            // table editor; other modes are left as they are.
            if (mode != 2 && mode != 4) {
                if (mode == 3) {
                    mediator.stopTableEdit();
                    mediator.disposeTableEditor();
                }
            } else {
                view.stopEdit();
            }
        }
        // Because && binds tighter than ||, the helper closes either when it is of kind 1 and aB()
        // or cd() holds, or whenever cK() reports the overlay show; cK() itself guarantees a
        // non-null helper.
        if (activeDialogHelper != null && (activeDialogHelper.aB() || activeDialogHelper.cd())
                && activeDialogHelper.c4() == 1 || cK()) {
            activeDialogHelper.a4();
        }
        // A focused outline in the normal or master pane is told aC() and the focus moves back to
        // the slide view (viewMode 2 or 5), so the next activation starts there.
        if (viewMode == 0 && !g.f.c_2.D) {
            normalPane.ay().aC();
            aB(2);
        } else if (viewMode == 6 && masterView != null) {
            masterView.Y().aC();
            aB(5);
        } else if (viewMode == 4) {
            g_2 playTimer = sorterView.h().aP();
            if (playTimer.b()) {
                playTimer.a(0);
            }
        }
        // With slides present, the cursor is reset and the selection saved for the sorter. cr()
        // runs only when acceptingEvents is true, which b() case 0 turns off around its s(true)
        // call.
        if (doc.I() > 0) {
            if (mediator.getView() != null) {
                ((f) v().getView()).aX();
                mediator.resetCursor();
            }
            if (sorterView != null) {
                savedSelection = doc.a8();
            }
            if (acceptingEvents) {
                cr();
            }
        }
        if (viewMode == 1) {
            if (an() != null) {
                an().setEditable(false);
            }
        } else if (viewMode == 3) {
            // Moves the mark to the caret from cV() before making the editor read-only, so no
            // range stays selected while the view is inactive.
            g.a2.a.an notesKit = normalPane.H().j();
            long mark = notesKit.cV();
            notesKit.a7().k(mark);
            notesKit.setEditable(false);
        } else if (mediator.getView() != null && mediator.getView().isEditing()) {
            JComponent comp = mediator.getView().getEditor();
            if (comp instanceof g.a2.a.an) {
                pendingEditor = (g.a2.a.an) comp;
                pendingEditor.setEditable(false);
            }
        }
        app.E().q(14, "special", null);
        app.E().i(508, -1, false);
        app.L().resetButton();
        app.ad();
        if (doc.cK()) {
            doc.ay(new a(doc, 306));
        }
        if (al() != null && al().ay() != null) {
            al().ay().aL();
        }
        if (!flag) {
            app.b().m(false, doc);
        }
        if (m()) {
            k().a();
            l(false);
        }
        g.z.n.b.d.a(app).j(2, null);
        return true;
    }

    /**
     * Focus-gained handling. It consumes the one-shot flag g.s.b.t.E and gives focus first to the
     * overlay during a show, then to the active shape editor (table, chart or text); with no shape
     * being edited, aG() picks the focus for viewMode.
     */
    public void t() {
        if (g.s.b.t.E) {
            g.s.b.t.E = false;
            return;
        }
        if (cK() && overlay != null) {
            overlay.requestFocus();
            return;
        }
        if (mediator != null && mediator.getView() != null && mediator.getView().isEditing()) {
            int mode = mediator.getView().getEditMode();
            if (mode == 3) {
                ((emo.interfaces.ss.aa) mediator.getView().getEditor()).u(1, null);
            } else if (mode == 6) {
                emo.chart.control.d.aZ(mediator.getView());
            } else if (mode == 1 && mediator.getView().getEditor() != null) {
                mediator.getView().getEditor().requestFocusInWindow();
            }
        } else {
            aG();
        }
        // After the editor handling, the sorter in viewMode 4 or the slide view in viewMode 2
        // requests focus again.
        if (aA() == 4 && sorterView != null && sorterView.h() != null && sorterView.h().isDisplayable()) {
            sorterView.h().requestFocusInWindow();
        } else if (aA() == 2 && !v().getView().isEditing()) {
            ((f) v().getView()).requestFocusInWindow();
        }
        // The toolbar is resent only when its code differs and app.D().a is null.
        if (app.G().Z != toolbarCode && app.D().a == null) {
            app.G().b(toolbarCode | doc.G() << 8);
        }
        app.A.r(33948160, 0, null);
        app.A.r(67, 0, null);
        app.A.z(true);
        if (doc.cK()) {
            doc.ay(new a(doc, 305));
        }
        aa.n(doc);
    }

    /**
     * With outward false, disposes the view: it stops editing, hands the sorter selection to
     * app.L() as type 16384, notifies the app and then calls bk(). With outward true it only calls
     * cq().
     */
    public void u(boolean outward) {
        if (!outward) {
            if (doc.cK()) {
                doc.ay(new a(doc, 310));
            }
            if (mediator.getView() != null) {
                mediator.getView().stopEdit();
            }
            if (sorterView != null) {
                if (viewMode == 4 && sorterView.h().aj()) {
                    bj item = new bj(mediator);
                    IAutoShapeManager manager = app.L();
                    int[] types = new int[1];
                    types[0] = 16384;
                    manager.setSelectedObject(types, item);
                }
                if (sorterView.h() != null && sorterView.h().bg() != null) {
                    sorterView.h().bg().l();
                }
            }
            app.A.r(33948160, 1, null);
            app.A.r(67, 1, null);
            app.A.r(518, 1, null);
            app.A.z(false);
            bk();
            if (al() != null && al().ay() != null) {
                if (al().ay().be() != null) {
                    al().ay().be().l();
                }
                al().ay().aL();
            }
        } else {
            cq();
        }
    }

    public IShapeMediator v() {
        return mediator;
    }

    public ai w() {
        return taskPane;
    }

    public void x() {
        T();
    }

    public emo.doors.a7 y() {
        return doc.T();
    }

    /**
     * Handles clicks on the task pane's four view buttons, taskPane.o[0] to o[3]. Modifier masks
     * 0x10 and 1 are InputEvent.BUTTON1_MASK and SHIFT_MASK, so shift plus left click takes the
     * alternate action of each button. Releases outside the source are ignored.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.getSource() instanceof JComponent && !((JComponent) e.getSource()).contains(e.getPoint())) {
            return;
        }
        // Buttons react only when app.a5 is false and either cH() is false or the source is button
        // 2; in any other case the selected index is resynchronised at the end.
        if (!app.a5 && (!cH() || e.getSource() == taskPane.o[2])) {
            if (e.getButton() == 3) {
                return;
            }
            // When button 0 is disabled, all four buttons are ignored.
            if (!taskPane.o[0].isEnabled()) {
                return;
            }
            if (e.getSource() == taskPane.o[0]) {
                if ((e.getModifiers() & 0x10) != 0 && (e.getModifiers() & 1) != 0) {
                    ag(5);
                } else {
                    // Outside the overlay show and already in state 0, the click flips the
                    // orientation. For example, state 0 with doc.af() 0 calls a3(0, true, 1,
                    // false); from another state the current orientation is kept.
                    boolean inDialog = cK();
                    boolean isNormal = doc.x() == 0;
                    int oldOrient = doc.af();
                    a3(0, isNormal, !inDialog && isNormal ? oldOrient == 0 ? 1 : 0 : oldOrient, inDialog);
                }
            } else if (e.getSource() == taskPane.o[1]) {
                if ((e.getModifiers() & 0x10) != 0 && (e.getModifiers() & 1) != 0) {
                    ag(7);
                } else {
                    a3(3, false, -1, cK());
                }
            } else if (e.getSource() == taskPane.o[2]) {
                if ((e.getModifiers() & 0x10) != 0 && (e.getModifiers() & 1) != 0) {
                    if (viewMode >= 5) {
                        taskPane.r.setSelectIndex(-1);
                    } else {
                        taskPane.r.setSelectIndex(normalPane.ad());
                    }
                    app.D().perform(8, 260, -1, null, 0, 0);
                } else {
                    a1(12, true);
                }
            } else if (e.getSource() == taskPane.o[3]) {
                if ((e.getModifiers() & 0x10) != 0 && (e.getModifiers() & 1) != 0) {
                    if (viewMode >= 5) {
                        taskPane.r.setSelectIndex(-1);
                    } else {
                        taskPane.r.setSelectIndex(normalPane.ad());
                    }
                    app.D().perform(8, 260, -1, null, 0, 0);
                } else if (cK()) {
                    activeDialogHelper.a4();
                    activeDialogHelper = null;
                    SwingUtilities.invokeLater(new ar(this));
                } else {
                    a0(4);
                }
            }
            return;
        }
        taskPane.r.setSelectIndex(normalPane.ad());
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    /**
     * Returns sorterView.a(), or false without a sorter.
     */
    private boolean z() {
        if (sorterView != null) {
            return sorterView.a();
        }
        return false;
    }

    /**
     * Returns extraView.c().k(), or false without the mode-9 view.
     */
    private boolean A() {
        if (extraView != null) {
            return extraView.c().k();
        }
        return false;
    }

    /**
     * Returns true only for mode 7 with an outlineView whose u() is true, or mode 8 with a
     * notesView whose u() is true.
     */
    public boolean B(int mode) {
        boolean visible = false;
        if (mode != -1) {
            switch (mode) {
                case 7:
                    if (outlineView != null && outlineView.u()) {
                        visible = true;
                    }
                    break;
                case 8:
                    if (notesView != null && notesView.u()) {
                        visible = true;
                    }
                    break;
                default:
                    break;
            }
        }
        return visible;
    }

    /**
     * True when a sorter exists and its panel is wider than 140 pixels.
     */
    private boolean C() {
        if (sorterView != null) {
            if (sorterView.c().getSize().width > 140) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Compares the mode-9 panel width against 140 pixels; extraView must not be null.
     */
    private boolean D() {
        if (extraView.c().getSize().width > 140) {
            return true;
        }
        return false;
    }

    private void E() {
        sorterView.e();
    }

    /**
     * Calls v() on outlineView for mode 2 and on notesView for mode 3, when present.
     */
    private void F(int mode) {
        switch (mode) {
            case 2:
                if (outlineView != null) {
                    outlineView.v();
                }
                break;
            case 3:
                if (notesView != null) {
                    notesView.v();
                }
                break;
            default:
                break;
        }
    }

    private void G() {
    }

    private void H(int oldViewMode) {
        if (B(oldViewMode)) {
            F(oldViewMode);
        }
    }

    private void I() {
        if (extraView != null) {
            O();
        }
    }

    /**
     * Calls E() on the sorter when its panel is 140 pixels wide or less and z() reports true.
     */
    public void J() {
        if (C() && !z()) {
            G();
        }
        if (!C() && z()) {
            E();
        }
    }

    /**
     * Tears down the view of the document state being left. Only state 0 keeps its pane object,
     * with both offsets reset to 0; the others are disposed and their fields set to null. States 0
     * and 5 also record whether task panel 23 is visible.
     */
    private void K(int oldViewMode) {
        if (oldViewMode == 0) {
            normalPane.Y();
            remove(normalPane);
            normalPane.at(0);
            normalPane.av(0);
            showTaskPane = app.z.isVisible(23);
        } else if (oldViewMode == 3) {
            app.D().k(-1);
            if (sorterView != null) {
                // Before the sorter goes away, its selected row becomes the document's current
                // slide; with no row (-1) and at least one slide, slide 0 becomes current with no
                // selection.
                int index = ak().Z();
                if (index == -1 && doc.I() > 0) {
                    doc.aa(0);
                    doc.a9(null);
                } else {
                    b7().aa(index);
                    b7().a9(new int[]{index});
                }
                N();
                remove(sorterView.c());
                sorterView.i();
                sorterView = null;
            }
        } else if (oldViewMode == 9) {
            if (extraView != null) {
                app.D().k(-1);
                O();
                remove(extraView.c());
                extraView.L();
                extraView = null;
            }
        } else if (oldViewMode == 5) {
            app.E().u(89, false);
            masterView.F();
            remove(masterView);
            masterView.a();
            masterView = null;
            showTaskPane = app.z.isVisible(23);
        } else if (oldViewMode == 8) {
            notesView.v();
            remove(notesView.c());
            notesView.z();
            notesView = null;
        } else if (oldViewMode == 7) {
            outlineView.v();
            remove(outlineView.c());
            outlineView.z();
            outlineView = null;
        }
    }

    /**
     * Removes the component of the current doc.x() state from this container without disposing it;
     * a8() uses this before the mode-7 overlay is added.
     */
    private void L() {
        int mode = doc.x();
        if (mode == 0) {
            remove(normalPane);
        } else if (mode == 3) {
            if (sorterView != null) {
                remove(sorterView.c());
            }
        } else if (mode == 9) {
            if (extraView != null) {
                remove(extraView.c());
            }
        } else if (mode == 5) {
            remove(masterView);
        } else if (mode == 8) {
            if (notesView != null) {
                remove(notesView.c());
            }
        } else if (mode == 7 && outlineView != null) {
            remove(outlineView.c());
        }
    }

    /**
     * Calls I() when the mode-9 panel is wider than 140 pixels and A() is false, and O() when it
     * is 140 or less and A() is true.
     */
    public void M() {
        if (D() && !A()) {
            I();
        }
        if (!D() && A()) {
            O();
        }
    }

    public void N() {
        if (z()) {
            E();
        }
    }

    public void O() {
        if (A()) {
            extraView.c().l();
        }
    }

    public void P(int mode) {
        if (B(mode)) {
            F(mode);
        }
    }

    /**
     * Enters master state 5. The master view is built and registered with the mediator only the
     * first time, and then the selection is cleared and viewMode set to 5; toolbar code 42 is sent
     * without the doc.G() bits.
     */
    private void Q() {
        doc.cM(5);
        if (masterView == null) {
            g.z.n.c.a masterContent = new g.z.n.c.a(doc);
            masterView = new n(doc, masterContent);
            add(masterView);
            v().registerView(masterView.t());
            masterView.t().setChanged(true);
            doc.a9(null);
            aB(5);
            taskPane.r.setSelectIndex(-1);
        }
        toolbarCode = 42;
        app.G().b(toolbarCode);
        app.E().o(59, 0);
        bU(0);
    }

    /**
     * Builds the normal pane once. It is added only when doc.bx() is false or doc.x() is at most
     * 2. Key bindings use WHEN_ANCESTOR_OF_FOCUSED_COMPONENT: F6 and Shift+F6 move the focus
     * between panes, and Ctrl+Y and F4 run the shared a7 action from cJ().
     */
    private void R() {
        if (normalPane == null) {
            normalPane = new s(doc);
            normalPane.w().setChanged(true);
            normalEditor = normalPane.D();
            if (!doc.bx() || doc.x() <= 2) {
                add(normalPane);
            }
            normalPane.X();
            getInputMap(1).put(KeyStroke.getKeyStroke(117, 0), "FocusNext");
            getActionMap().put("FocusNext", new aw(this, true));
            getInputMap(1).put(KeyStroke.getKeyStroke(117, 1), "FocusPrevious");
            getActionMap().put("FocusPrevious", new aw(this, false));
            getInputMap(1).put(KeyStroke.getKeyStroke(89, 2), "RedoActions");
            getInputMap(1).put(KeyStroke.getKeyStroke(115, 0), "RedoActions");
            getActionMap().put("RedoActions", cJ());
            app.E().u(96, false);
            if (an() != null) {
                app.L().setOutliningExpandAll(1);
            }
        }
    }

    @Override
    public void doLayout() {
        S();
    }

    /**
     * Lays out either the overlay show or the view of the current state. It is skipped while a8()
     * builds the mode-7 overlay (switching), and after a normal layout it notifies g.z.n.b.d when
     * this is the app's active view and viewMode is 0 to 3.
     */
    private void S() {
        if (switching) {
            return;
        }
        if (cK()) {
            // With app.ay set and app.a2() false, a layout during the show closes the helper
            // instead of resizing it.
            if (app != null && app.ay && !app.a2()) {
                activeDialogHelper.a4();
                return;
            }
            int width = getWidth();
            int height = getHeight();
            overlay.setBounds(0, 0, width, height);
            // The helper is resized only when it already has a width (n() greater than 0) and the
            // overlay size differs from it.
            if (app != null && !app.ay && activeDialogHelper.n() > 0
                    && (activeDialogHelper.n() != width || activeDialogHelper.o() != height)) {
                activeDialogHelper.m(width, height);
                activeDialogHelper.ea();
            }
            return;
        }
        if (!layoutDone) {
            layoutDone = true;
        }
        if (embedded) {
            W(false);
            return;
        }
        U(false);
        if (mediator != null && mediator.getView() != null && mediator.getView().getEditMode() == 3) {
            mediator.resetEditorBounds();
        }
        ShellMethods.postICEvent(g.f.g_2.c(app), 1);
        if (bH(aA())) {
            emo.system.h active = emo.system.ar.q(null).V();
            if (active != null && active instanceof ax && (ax) active == this) {
                g.z.n.b.d.a(ct()).j(0, mediator != null ? mediator.getSelectedObjects() : null);
            }
        }
    }

    public void T() {
        U(true);
    }

    /**
     * Layout is skipped while the active text editor's edit state reports type 1, 3 or 5; with no
     * editor or no state, type stays -1 and layout proceeds.
     */
    private void U(boolean force) {
        int type = -1;
        g.a2.a.an kit = g.f.g_2.c(app);
        if (kit != null) {
            g.a9.c.a5 editState = (g.a9.c.a5) g.a2.a.s.bf(kit);
            if (editState != null) {
                type = editState.p();
            }
        }
        if (type != 1 && type != 3 && type != 5) {
            W(force);
        }
    }

    public void V() {
        W(true);
    }

    /**
     * Resizes the component of the current doc.x() state to fill this container. A component is
     * touched only when df() reports a size change or forceLayout is true; for example an 800x600
     * container with an 800x600 normal pane and no force is skipped unless normalPane.aT() is
     * true. A zero width or height returns at once.
     */
    public void W(boolean forceLayout) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        int mode = doc != null ? doc.x() : 0;
        if (mode == 0) {
            // Before laying out the normal pane, c2(false) closes any kind-1 dialog helper, since
            // the pane is about to change size.
            if (df(normalPane, width, height, forceLayout) || normalPane != null && normalPane.aT()) {
                c2(false);
                normalPane.setBounds(0, 0, width, height);
                X();
            }
        } else if (mode == 3) {
            if (sorterView != null && df(sorterView.c(), width, height, forceLayout)) {
                sorterView.c().setBounds(0, 0, width, height);
                J();
                sorterView.g(width, height);
                aH(zoomPercent);
            }
        } else if (mode == 5) {
            if (df(masterView, width, height, forceLayout)) {
                masterView.setBounds(0, 0, width, height);
                Y();
                H(secondaryMode);
            }
        } else if (mode == 7) {
            if (outlineView != null && df(outlineView.c(), width, height, forceLayout)) {
                outlineView.c().setBounds(0, 0, width, height);
                outlineView.y(width, height, forceLayout);
                H(secondaryMode);
                aR(viewMode);
            }
        } else if (mode == 8) {
            if (notesView != null && df(notesView.c(), width, height, forceLayout)) {
                notesView.c().setBounds(0, 0, width, height);
                notesView.y(width, height, forceLayout);
                H(secondaryMode);
                aR(viewMode);
            }
        } else if (mode == 9 && extraView != null && df(extraView.c(), width, height, forceLayout)) {
            extraView.c().setBounds(0, 0, width, height);
            extraView.I(width, height);
            M();
        }
    }

    /**
     * Places the normal pane's split positions after a resize and then restores the focus and the
     * slide scale. The embedded case takes a fraction from embedInfo.p(4): "0.25" with a width of
     * 800 and ax() of 10 gives 210. Other cases depend on doc.e6(), the pane's af() value and the
     * orientation.
     */
    private void X() {
        if (embedded) {
            int dX = (int) (Double.parseDouble(embedInfo.p(4)) * normalPane.getWidth()) + normalPane.ax();
            normalPane.aQ(dX);
            normalPane.q(normalPane.au());
            normalPane.K(normalPane.getHeight());
            normalPane.a1();
            return;
        }
        int orientation = doc.af();
        if (doc.e6()) {
            normalPane.q(g.z.g.p.bv(0, normalPane.getWidth()));
            if (ci()) {
                // When the panel is enabled (ci()), the height passed to K() is 22 pixels less
                // than the pane height.
                normalPane.K(normalPane.getHeight() - 22);
            } else {
                normalPane.K(normalPane.getHeight());
            }
        } else if (normalPane.af() == 1) {
            normalPane.q(g.z.g.p.bv(normalPane.a4(), normalPane.getWidth()));
            normalPane.G();
            normalPane.K((int) (normalPane.ab() * normalPane.getHeight()));
        } else if (normalPane.af() == 2) {
            int dX = g.z.g.p.bv(normalPane.a3(), normalPane.getWidth());
            if (orientation == 1) {
                normalPane.aQ(dX);
                dX = normalPane.au();
            }
            normalPane.q(dX);
            normalPane.G();
            normalPane.K((int) (normalPane.ab() * normalPane.getHeight()));
        } else {
            // The pane's first-time set-up (aB and aD(true)) runs once, guarded by aC().
            if (!normalPane.aC()) {
                normalPane.aB();
                normalPane.aD(true);
            }
            if (orientation == 0) {
                // Orientation 0 rounds a width fraction: doc.dY() of 0.2 with a width of 801 gives
                // (int)(160.2 + 0.5) = 160. Orientation 1 uses doc.e2() plus the ax() offset.
                int dX = (int) (doc.dY() * normalPane.getWidth() + 0.5);
                normalPane.av(dX);
                normalPane.aO();
                normalPane.q((int) normalPane.aw());
            } else {
                int dX = (int) (doc.e2() * normalPane.getWidth() + 0.5) + normalPane.ax();
                normalPane.aQ(dX);
                normalPane.q(normalPane.au());
            }
            normalPane.G();
            normalPane.K((int) (normalPane.ab() * normalPane.getHeight() + 0.5));
        }
        normalPane.a0();
        normalPane.X();
        by();
        if (viewMode == 1) {
            normalEditor.requestFocus();
        } else if (viewMode == 0) {
            normalPane.ay().requestFocus();
        }
        // Focus target 3 overrides the viewMode choice above by focusing the notes editor of the
        // H() container.
        if (focusTarget == 3) {
            normalPane.H().j().requestFocus();
        }
        aQ();
    }

    /**
     * Lays out the master view like X(); when doc.aj() is below 1, the secondary view and the
     * master zoom are not refreshed.
     */
    private void Y() {
        if (!masterView.Z()) {
            masterView.K();
            masterView.a0(true);
        }
        if (doc.e6()) {
            masterView.q(g.z.g.p.bv(0, masterView.getWidth()));
        } else if (masterView.J() == 1) {
            masterView.q(g.z.g.p.bv(masterView.H(), masterView.getWidth()));
        } else if (masterView.J() == 2) {
            masterView.q(g.z.g.p.bv(masterView.G(), masterView.getWidth()));
        } else {
            int dX = (int) (doc.e2() * masterView.getWidth() + masterView.f() + 0.5);
            masterView.a3(dX);
            masterView.v();
        }
        masterView.O();
        masterView.E();
        if (doc.aj() < 1) {
            return;
        }
        H(secondaryMode);
        aR(viewMode);
    }

    /**
     * Changes viewMode through aC() unless app.a5 is set. For modes 0, 1 and 3, it also resets the
     * shape button when bit 0 of app.aa() is set or app.ag() is positive.
     */
    public void Z(int mode) {
        if (!app.a5) {
            aC(mode);
        }
        if (((app.aa() & 1) != 0 || app.ag() > 0) && (mode == 1 || mode == 3 || mode == 0) && !app.a5) {
            app.L().resetButton();
        }
    }

    public void a0(int mode) {
        a1(mode, false);
    }

    public void a1(int mode, boolean force) {
        a2(mode, force, -1);
    }

    public void a2(int mode, boolean force, int orientation) {
        a3(mode, force, orientation, false);
    }

    /**
     * Switches the document to layout state newMode. Targets 0 and 3 rebuild views; 4 and 12 start
     * a show through a6() and return early; any other value updates shared state only. With no
     * slides, targets 4 and 12 skip to the end and show a message instead.
     */
    public void a3(int newMode, boolean force, int orientation, boolean inSlideShow) {
        // When app.aV() is true, the sorter state 3 cannot be entered.
        if (app.aV() && newMode == 3) {
            return;
        }
        // Target 12 is refused while the normal pane's ad() is 2 or an overlay show runs.
        if (newMode == 12 && (normalPane != null && normalPane.ad() == 2 || cK())) {
            return;
        }
        int oldMode = doc.x();
        // Same state and same orientation is a no-op unless inSlideShow is set. In state 0 with
        // orientation 1, a3(0, false, 1, false) returns here, while a3(0, false, 0, false)
        // continues and changes the orientation.
        if (!inSlideShow && oldMode == newMode && (orientation == -1 || doc.af() == orientation)) {
            return;
        }
        if (activeDialogHelper != null && (activeDialogHelper.c4() == 1
                && (activeDialogHelper.aB() || activeDialogHelper.cd()) || cK())) {
            activeDialogHelper.a4();
            activeDialogHelper = null;
        }
        // Media and editing stop unless leaving the sorter or starting mode 4.
        if (oldMode != 3 && newMode != 4) {
            mediator.stopAll();
        }
        if (newMode != 0) {
            EDialog.closeDialogs(true);
        }
        if (newMode != oldMode && newMode != 4) {
            emo.commonkit.h.a3(app);
        }
        // Target 12, and leaving state 0 with orientation 0, clear the document's hW and hX flags.
        if (newMode == 12 || oldMode == 0 && doc.af() == 0) {
            doc.hW(false);
            doc.hX(false);
        }
        if (newMode != 4 && newMode != 12 || doc.I() != 0) {
            ShapeView view = mediator.getView();
            if (view != null && view.getEditMode() == 3 && newMode != 4) {
                mediator.stopTableEdit();
            }
            // Target 4 marks ac(true), sets the normal pane to 3, selects the current task-pane
            // index and starts dialog mode 3 through a6(); the layout state itself is not changed.
            if (newMode == 4) {
                ac(true);
                if (normalPane != null) {
                    normalPane.ac(3);
                }
                if (doc.I() > 0) {
                    if (viewMode >= 5) {
                        taskPane.r.setSelectIndex(-1);
                    } else {
                        taskPane.r.setSelectIndex(normalPane == null ? -1 : normalPane.ad());
                    }
                    a6(3);
                }
                if (oldMode != 3) {
                    mediator.stopAll();
                }
                return;
            }
            if (newMode == 12) {
                // A helper of kind 0 blocks target 12; otherwise the show runs inside this
                // component through a6(7), and the task pane is switched out of state-0 mode.
                if (activeDialogHelper != null && activeDialogHelper.c4() == 0) {
                    return;
                }
                app.E().u(0, false);
                ac(force);
                if (normalPane != null) {
                    normalPane.ac(2);
                }
                app.b7(true);
                if (doc.I() > 0) {
                    if (viewMode >= 5) {
                        taskPane.r.setSelectIndex(-1);
                    } else {
                        taskPane.r.setSelectIndex(normalPane == null ? -1 : normalPane.ad());
                    }
                    w().j(false);
                    a6(7);
                }
                return;
            }
            app.E().u(89, false);
            if (newMode != 4) {
                app.E().u(41, doc.I() > 0);
            }
            // Leaving a view numbered 4 or higher for states 0 to 2 clears the shape selection so
            // no object stays selected across the switch.
            if (viewMode >= 4 && newMode < 3) {
                mediator.deSelectAll();
                mediator.synchronizeState((ISolidObject) null);
            }
            switch (newMode) {
                case 0: {
                    // Coming from the sorter with no current slide (P() of -1) but slides present,
                    // slide 0 becomes current.
                    if (oldMode == 3 && doc.P() == -1 && doc.I() > 0) {
                        doc.aa(0);
                        doc.a9(null);
                    }
                    // Open OLE objects are handled by dj() before the old view goes, except when
                    // the switch is part of a show.
                    if (oldMode != 0) {
                        if (!inSlideShow) {
                            dj();
                        }
                        K(oldMode);
                    }
                    if (newMode == 0 && b3.bZ(app)) {
                        app.L().resetButton();
                    }
                    if (orientation != -1) {
                        doc.e4(orientation);
                    }
                    doc.cM(0);
                    if (normalPane == null) {
                        R();
                    } else {
                        normalPane.v();
                        aN().setChanged(true);
                    }
                    v().registerView(normalPane.E().N());
                    taskPane.r.setSelectIndex(0);
                    normalPane.ac(0);
                    // Returning from the master re-applies the current slide index, clearing the
                    // selection.
                    if (oldMode == 5) {
                        doc.aa(doc.P());
                        doc.a9(null);
                    }
                    int currentOrientation = doc.af();
                    // From states 5, 8 or 7 with orientation 1, the outline (ay()) is told
                    // w(false), repainted and told aC().
                    if ((oldMode == 5 || oldMode == 8 || oldMode == 7) && currentOrientation == 1) {
                        w outline = normalPane.ay();
                        outline.w(false);
                        outline.repaint();
                        outline.aC();
                    }
                    add(normalPane);
                    // Command 59 and the button-0 tooltip get value 1 only when doc.e6() holds or
                    // the pane's af() is 1, and force is false; every other case gets 0.
                    if (doc.e6() && !force) {
                        app.E().o(59, 1);
                        bU(1);
                    } else if (normalPane.af() == 1 && !force) {
                        app.E().o(59, 1);
                        bU(1);
                    } else if (normalPane.af() == 2) {
                        app.E().o(59, 0);
                        bU(0);
                    } else if (currentOrientation == 0) {
                        app.E().o(59, 0);
                        bU(0);
                    } else if (currentOrientation == 1) {
                        app.E().o(59, 0);
                        bU(0);
                        normalPane.ay().ag(doc.P());
                    } else {
                        app.E().o(59, 0);
                        bU(0);
                    }
                    // A forced switch ends the e6 mode recorded on the document.
                    if (doc.e6() && force) {
                        doc.e5(false);
                    }
                    emo.commonkit.mediaplayer.i_2 player = emo.commonkit.mediaplayer.i_2.a();
                    if (player != null) {
                        player.K(doc.y().getView());
                        normalPane.E().N().bn(true);
                    }
                    if (oldMode != 0) {
                        normalPane.w().c9();
                    }
                    toolbarCode = currentOrientation == 0 ? 36 : 32;
                    app.G().b(toolbarCode | doc.G() << 8);
                    // When the focused sub-view is not 0 or 1, the previous focus target decides:
                    // target 1 or 0 from state 0 returns to those editors, target 3 goes to the
                    // notes editor, and otherwise the slide view gets focus. With sub-view 0 or 1,
                    // orientation 0 focuses normalEditor and orientation 1 the outline.
                    if (viewMode != 1 && viewMode != 0) {
                        if (focusTarget == 1 && oldMode == 0) {
                            ap();
                        } else if (focusTarget == 0 && oldMode == 0) {
                            aq();
                        } else if (focusTarget == 3) {
                            au();
                        } else if (focusTarget == 2 || oldMode > 0) {
                            mediator.restoreFocus();
                            as();
                            app.E().u(457, false);
                            app.E().u(456, true);
                        }
                    } else if (currentOrientation == 0) {
                        ap();
                        g.z.j.a0.E(doc);
                    } else {
                        aq();
                        g.z.j.a0.F(doc);
                    }
                    revalidate();
                    repaint();
                    break;
                }
                case 3: {
                    // Re-entering the sorter needs force; without it the call returns here before
                    // any state is touched.
                    if (oldMode == 3 && !force) {
                        return;
                    }
                    if (!inSlideShow) {
                        dj();
                    }
                    // Task panel 34 is hidden when app.ay is false and emo.system.ar.c is
                    // non-zero.
                    if (!app.ay && emo.system.ar.c != 0) {
                        app.z.setVisible(34, false);
                        app.E().i(66, 34, false);
                    }
                    mediator.disposeTableEditor();
                    mediator.deSelectAll();
                    if (oldMode == 0 && doc.I() > 0) {
                        doc.a9(null);
                    }
                    // The old view is torn down unless a show asked to re-enter the sorter from
                    // the sorter itself.
                    if (!inSlideShow || oldMode != 3) {
                        K(oldMode);
                    }
                    bz();
                    v().registerView(aN());
                    b8 sorter = sorterView.h();
                    sorter.repaint();
                    sorter.requestFocus();
                    c8();
                    break;
                }
                default:
                    break;
            }
            // Task panel 23 may stay visible only in states 0 and 5; it keeps its current
            // visibility there.
            if (newMode != 0 && newMode != 5) {
                app.z.setVisible(23, false);
            } else {
                app.z.setVisible(23, app.z.isVisible(23));
            }
            if (doc.I() == 0) {
                modeSwitcher.c(0);
                app.D().B(40);
            } else if (doc.X() != null && doc.X().ci()) {
                g.z.g.p.av(doc.X(), aN());
            }
            // deSelectAll() would drop picture-clip mode, so a single clipped object is reselected
            // afterwards and the view's clip flag restored.
            boolean pictureClip = view != null && view.isPictureClip();
            ISolidObject[] selObjs = null;
            if (pictureClip) {
                selObjs = mediator.getSelectedObjects();
            }
            mediator.deSelectAll();
            if (pictureClip && selObjs != null && selObjs.length == 1 && view != null) {
                mediator.select(selObjs[0], true);
                view.setPictureClip(pictureClip);
            }
            g.q.b.a.d.a9(newMode);
            statusBridge.a(newMode);
            bu();
            app.A.r(33948160, 4, null);
            if (b3.bZ(app)) {
                app.L().resetButton();
                setCursor(Cursor.getDefaultCursor());
                app.ad();
            }
            // Recorded so that aX() can later return to this state.
            lastViewMode = doc.x();
            g.q.b.a.d.h(doc.ax(), newMode);
            stateListener.p();
            aa.j(doc);
            w().j(newMode == 0);
            // changedFlag, read by a4(), marks a real switch made without force, excluding target
            // 12.
            if (newMode != 12 && !force && newMode != oldMode) {
                changedFlag = true;
            }
            return;
        }
        // Reached only for target 4 or 12 with no slides: the task pane reselects the old state,
        // the sorter's timer is paused for the message from emo.system.a9.B and then resumed.
        if (oldMode <= 3 && oldMode >= 0) {
            taskPane.r.setSelectIndex(oldMode == 3 ? 1 : 0);
        } else {
            taskPane.r.setSelectIndex(-1);
        }
        if (oldMode == 3 && ak() != null && ak().aP().b()) {
            ak().aP().c(false);
        }
        if (newMode == 4) {
            emo.system.a9.B("w10720");
        } else {
            emo.system.a9.B("w11849");
        }
        if (oldMode == 3 && ak() != null) {
            ak().aP().c(true);
        }
    }

    public boolean a4() {
        return changedFlag;
    }

    public ay a5() {
        return statusBridge;
    }

    public void a6(int mode) {
        a7(mode, false);
    }

    public void a7(int mode, boolean closeManageDatabase) {
        a8(mode, closeManageDatabase, true);
    }

    /**
     * Starts the dialog or show for mode 1 to 7. Modes 1 to 3 and 7 first look up a cached dialog
     * with the same window and document key. Mode 3 opens a kind-0 dialog helper, modes 4 to 6 a
     * kind-1 helper on the slide or master view (or hand off to the sorter in viewMode 4), mode 7
     * a kind-2 helper inside an overlay, and modes 1 and 2 a kind-0 helper.
     */
    public void a8(int mode, boolean closeManageDatabase, boolean time) {
        if (mode == 4 || mode == 6) {
            g.f.c_2.j = true;
        }
        resumeRequested = false;
        // Modes 4 to 6 do nothing while app.O() is iconified.
        if (mode >= 4 && mode <= 6 && app.O() != null && app.O().isIcon()) {
            return;
        }
        // The sub-chart editor window is hidden and its a1() called, except for modes 4 and 6.
        Object subChart = app.v("subChartEditor");
        if (subChart != null && mode != 6 && mode != 4) {
            ((emo.system.ar) subChart).aa_2.hide();
            ((emo.system.ar) subChart).a1();
        }
        EShortcut.skipFocusTime = System.currentTimeMillis();
        ShapeView view = mediator.getView();
        if (view != null) {
            view.stopMedia(true);
            mediator.exitOleCtrlEdit();
            emo.commonkit.mediaplayer.t.k();
            // Picture-clip mode is switched off for the show, and its previous value is kept in
            // wasPictureClip.
            wasPictureClip = view.isPictureClip();
            if (wasPictureClip) {
                view.setPictureClip(false);
            }
        }
        ISolidObject[] selObjs = mediator.getSelectedObjects();
        if (selObjs != null && selObjs.length > 0) {
            for (int i = 0; i < selObjs.length; i++) {
                if (selObjs[i] != null && selObjs[i].getDataByPointer() instanceof g.c.c.e_2) {
                    ((g.c.c.e_2) ((g.o.d.k) selObjs[i]).getDataByPointer()).bb(4, null);
                }
            }
        }
        // Modes 4 to 6 keep the current text edit open, and modes 4 and 6 also keep a table edit.
        if (mode != 4 && mode != 5 && mode != 6 && view != null) {
            view.stopEdit();
        }
        if (mode != 4 && mode != 6 && mediator.getView() != null && mediator.getView().getEditMode() == 3) {
            mediator.stopTableEdit(true);
        }
        String dialogKey;
        // The cache key joins app.J().af() and the document id with a dash, for example "3-7"; if
        // either lookup throws a NullPointerException, the method returns without showing
        // anything.
        try {
            dialogKey = new StringBuilder(String.valueOf(app.J().af())).append("-").append(doc.T().m()).toString();
        } catch (NullPointerException e) {
            return;
        }
        int index = -1;
        fitToWidth = g.i.a4.n.d != null && g.i.a4.n.d.isVisible();
        if (mode <= 3 || mode == 7) {
            app.b().m(false, doc);
        }
        if ((mode <= 3 || mode == 7) && o().e() != 0) {
            int size = dialogCache.e();
            // The loop does not stop at the first match, so the last cached dialog with the key is
            // used.
            for (int i = 0; i <= size - 1; i++) {
                if (dialogKey.equalsIgnoreCase(dialogCache.d(i))) {
                    index = i;
                }
            }
        }
        // A cached dialog is reused: it moves to the current slide, takes the focus and is brought
        // to the front (OS 1) or restored to normal state (OS 0, Frame.NORMAL).
        if (index != -1) {
            activeDialog = o().c(index);
            activeDialog.q().ek(doc.P());
            activeDialog.requestFocus();
            if (UIConstants.OS == 1) {
                activeDialog.toFront();
            }
            if (UIConstants.OS == 0) {
                activeDialog.setExtendedState(0);
            }
        } else {
            // The current helper is parked in savedDialogHelper before a new one is made, so
            // ab(null) can bring it back.
            savedDialogHelper = activeDialogHelper;
            activeDialogHelper = null;
            if (mode != 4 && mode != 6 && view != null) {
                ((f) view).b0();
            }
            if (mode == 3) {
                // Mode 3 needs at least one slide.
                if (doc.I() < 1) {
                    return;
                }
                dj();
                // When ad() is set and viewMode is above 2 but not 3, 4 or 9, the flag is cleared
                // instead of starting from the current slide; otherwise the dialog starts at
                // doc.P().
                if (ad()) {
                    activeDialogHelper = new g.z.a.q(doc, 0);
                    activeDialogHelper.d0(closeManageDatabase);
                    activeDialog = (g.z.a.z) activeDialogHelper.ar();
                    int current = aA();
                    if (current > 2 && current != 4 && current != 9 && current != 3) {
                        ac(false);
                    } else {
                        activeDialog.f(doc.P());
                        activeDialogHelper.w();
                    }
                    if (fitPending) {
                        activeDialog.f(zoomKind);
                    }
                    activeDialog.k(dialogKey);
                    activeDialog.requestFocus();
                    activeDialogHelper.b();
                } else {
                    activeDialogHelper = new g.z.a.q(doc, 0);
                    activeDialogHelper.d0(closeManageDatabase);
                    activeDialog = (g.z.a.z) activeDialogHelper.ar();
                    if (app.aV()) {
                        activeDialog.f(doc.P());
                    }
                    if (fitPending) {
                        activeDialog.f(zoomKind);
                    }
                    activeDialog.k(dialogKey);
                    activeDialog.requestFocus();
                    activeDialogHelper.b();
                }
            } else if (mode == 4) {
                // In viewMode 4 the sorter starts the show itself through bc(false, time);
                // elsewhere a kind-1 helper drives the slide view, or the master view for viewMode
                // 5 or 6.
                if (aA() != 4) {
                    activeDialogHelper = new g.z.a.q(doc, 1);
                    int current = aA();
                    if (current != 6 && current != 5) {
                        activeDialogHelper.r(aN());
                    } else {
                        activeDialogHelper.r(bK(0));
                    }
                    activeDialogHelper.y(time);
                } else {
                    b8 sorter = ak();
                    if (sorter != null) {
                        sorter.bc(false, time);
                    }
                }
            } else if (mode != 5 && mode != 6) {
                if (mode == 7) {
                    // shows the slides inside this component
                    if (doc.I() < 1) {
                        return;
                    }
                    dj();
                    emo.system.ay windowManager = app.I();
                    emo.system.w iconFrame = windowManager.c;
                    // An iconified frame is maximised first; the PropertyVetoException is ignored,
                    // so a veto leaves the frame as it is.
                    if (iconFrame != null && iconFrame.isIcon()) {
                        try {
                            windowManager.c.setMaximum(true);
                        } catch (PropertyVetoException e) {
                        }
                    }
                    L();
                    // switching makes S() skip layout until the helper is built, so the removed
                    // view is not laid out again in the meantime.
                    switching = true;
                    emo.system.w activeFrame = windowManager.b();
                    // Restore information for later: savedZoom keeps the window manager's f when
                    // it is not 0 or 3 and the frame is not maximised; otherwise savedState is 1
                    // for iconified, 2 for maximised and 0 for a plain frame.
                    if (windowManager.f != 0 && windowManager.f != 3 && !activeFrame.isMaximum()) {
                        savedZoom = windowManager.f;
                        windowManager.v(3, false);
                        windowManager.X(2);
                    } else if (activeFrame.isIcon()) {
                        savedState = 1;
                        windowManager.X(2);
                    } else if (activeFrame.isMaximum()) {
                        savedState = 2;
                    } else {
                        savedState = 0;
                        windowManager.X(2);
                    }
                    if (cz().isShowing()) {
                        bt();
                    }
                    taskPaneWasVisible = taskPane.isVisible();
                    // Without app.ay, the panel for the current state is hidden (34 for the
                    // sorter, 32 master, 33 state 7, 44 state 8); restoreFlag records that panel
                    // 34 was hidden. With app.ay, the app enters its show layout and resets panels
                    // only when no owned windows are open.
                    if (!app.ay) {
                        app.H.l();
                        app.H.validate();
                        int state = doc.x();
                        if (state == 3 && app.z.isVisible(34)) {
                            restoreFlag = true;
                            app.z.setVisible(34, false);
                        } else if (state == 5 && app.z.isVisible(32)) {
                            app.z.setVisible(32, false);
                        } else if (state == 7 && app.z.isVisible(33)) {
                            app.z.setVisible(33, false);
                        } else if (state == 8 && app.z.isVisible(44)) {
                            app.z.setVisible(44, false);
                        }
                    } else {
                        resetPanels = app.bb();
                        emo.system.c_2[] ownedWindows = app.A.R();
                        resetPanels = (ownedWindows == null || ownedWindows.length <= 0) && resetPanels;
                        app.A.U(true);
                        app.a4(1);
                        if (resetPanels) {
                            app.A.s(-1, false);
                        }
                        app.b7(true);
                        app.ba(false);
                        app.aa_2.setVisible(true);
                    }
                    // When bX() is true, the current index is kept in savedIndex and stopped
                    // through c0(false).
                    if (bX()) {
                        savedIndex = bW();
                        c0(false);
                    }
                    taskPane.r.setSelectIndex(2);
                    overlay = new az();
                    activeDialogHelper = new g.z.a.q(doc, 2);
                    activeDialogHelper.d0(closeManageDatabase);
                    switching = false;
                    int current = aA();
                    if (ad()) {
                        if (current > 2 && current != 4 && current != 9 && current != 3) {
                            ac(false);
                        } else {
                            activeDialogHelper.d(doc.P());
                            activeDialogHelper.w();
                        }
                    } else {
                        activeDialogHelper.d(doc.P());
                    }
                    // The title shows the current slide with the numbering offset from doc.J():
                    // with P() 2, J() 1 and 10 slides it is the fixed label followed by "3 / 10";
                    // with J() 5 it is the label followed by "7 / 5..14".
                    if (taskPane != null && (current == 4 || current == 9 || current == 5)) {
                        String title = "\u5e7b\u706f\u7247";
                        int count = doc.I();
                        int slideIndex = doc.P();
                        if (count > 0) {
                            int offset = doc.J();
                            String prefix = title + " " + (slideIndex + offset) + " / ";
                            if (offset == 1) {
                                title = prefix + count;
                            } else {
                                title = prefix + offset + ".." + (count + offset - 1);
                            }
                        }
                        taskPane.f(title);
                    }
                    int width = getWidth();
                    int height = getHeight();
                    // With app.ay on OS 1, the overlay takes the bounds of the screen under the
                    // component's centre, minus g.g.q.c_2.n and the task pane's preferred height.
                    if (app.ay && UIConstants.OS == 1) {
                        Rectangle bounds = ScreenUtil.getBounds(ScreenUtil.getScreen(getX() + getWidth() / 2,
                                getY() + getHeight() / 2));
                        int barHeight = taskPane != null && taskPane.isVisible()
                                ? taskPane.getPreferredSize().height : 0;
                        width = bounds.width;
                        height = bounds.height - g.g.q.c_2.n - barHeight;
                    }
                    activeDialogHelper.m(width, height);
                    activeDialogHelper.p();
                    overlay.add(activeDialogHelper.b7());
                    overlay.a(activeDialogHelper);
                    // The overlay starts at the current slide only when ad() is set, otherwise at
                    // 0.
                    overlay.b(ad() ? doc.P() : 0);
                    add(overlay);
                    doc.y().deSelectAll();
                    if (taskPane != null) {
                        taskPane.doLayout();
                        taskPane.repaint();
                    }
                    overlay.requestFocus();
                } else {
                    switch (mode) {
                        case 1:
                            activeDialogHelper = new g.z.a.q(doc, 0);
                            activeDialog = (g.z.a.z) activeDialogHelper.ar();
                            activeDialog.k(dialogKey);
                            activeDialog.h();
                            break;
                        case 2:
                            activeDialogHelper = new g.z.a.q(doc, 0);
                            activeDialog = (g.z.a.z) activeDialogHelper.ar();
                            activeDialog.k(dialogKey);
                            activeDialog.i();
                            break;
                        default:
                            break;
                    }
                }
            } else if (aA() != 4) {
                activeDialogHelper = new g.z.a.q(doc, 1);
                int current = aA();
                if (current != 6 && current != 5) {
                    activeDialogHelper.r(aN());
                } else {
                    activeDialogHelper.r(bK(0));
                }
                if (mediator != null) {
                    ShapeView editView = mediator.getView();
                    if (editView != null && editView.isEditing()) {
                        resumeRequested = true;
                        editView.stopEdit();
                    }
                }
                if (mode == 6) {
                    ITaskPanel pane = app.A.g(516);
                    if (pane != null && pane instanceof CustomAnimationPane) {
                        activeDialogHelper.ce((CustomAnimationPane) pane);
                    }
                    activeDialogHelper.z(true);
                } else {
                    activeDialogHelper.z(false);
                }
            } else {
                // In the sorter, mode 5 calls bb(true) and mode 6 bb(false).
                b8 sorter = ak();
                if (sorter != null) {
                    if (mode == 5) {
                        sorter.bb(true);
                    } else {
                        sorter.bb(false);
                    }
                }
            }
        }
        // The ad() flag is cleared once mode 3 or 7 has used it.
        if ((mode == 3 || mode == 7) && ad()) {
            ac(false);
        }
        switch (mode) {
            case 1:
                g.q.b.a.d.I(true);
                break;
            case 3:
                g.q.b.a.d.I(false);
                break;
            default:
                break;
        }
        // A text editor that s() disabled is taken away from g.q.c.c_2 while the show or dialog is
        // up.
        if (pendingEditor != null) {
            g.q.c.c_2.bE(app, null);
        }
    }

    public az a9() {
        return overlay;
    }

    public g.z.a.q aa() {
        return activeDialogHelper;
    }

    /**
     * Swaps the helper with one level of memory. With helper A active, ab(B) saves A and activates
     * B; a later ab(null) brings A back and clears the saved slot.
     */
    public void ab(g.z.a.q dialogHelper) {
        if (activeDialogHelper != null && dialogHelper != null) {
            savedDialogHelper = activeDialogHelper;
            activeDialogHelper = null;
        }
        activeDialogHelper = dialogHelper;
        if (savedDialogHelper != null && activeDialogHelper == null) {
            activeDialogHelper = savedDialogHelper;
            savedDialogHelper = null;
        }
    }

    public void ac(boolean resetUI) {
        this.dialogFlag = resetUI;
    }

    public boolean ad() {
        return dialogFlag;
    }

    public void ae() {
        af(false);
    }

    /**
     * Switches to state 9. Without force it does nothing when already in state 9 and handles open
     * OLE objects through dj(); with force, the old view is still torn down only when the state is
     * not 9.
     */
    public void af(boolean force) {
        int state = doc.x();
        if (!force && state == 9) {
            return;
        }
        emo.commonkit.h.a3(app);
        if (state == 0 && doc.af() == 0) {
            doc.hX(false);
        }
        // An open helper is closed with a5(false) when aB() holds or the overlay show runs.
        if (activeDialogHelper != null && (activeDialogHelper.aB() || cK())) {
            activeDialogHelper.a5(false);
        }
        if (!force) {
            dj();
        }
        doc.gy(null);
        app.E().u(25, false);
        EDialog.closeDialogs(true);
        if (doc.I() > 0) {
            app.E().u(41, true);
        }
        mediator.stopAll();
        mediator.deSelectAll();
        mediator.synchronizeState((ISolidObject) null);
        if (state != 9) {
            K(state);
        }
        bA();
        lastViewMode = 9;
        g.q.b.a.d.a9(9);
        bu();
        app.A.r(33948160, 4, null);
        stateListener.p();
        aa.j(doc);
        w().j(false);
    }

    public void ag(int mode) {
        ah(mode, true);
    }

    public void ah(int mode, boolean isSlideShow) {
        ai(mode, isSlideShow, false);
    }

    /**
     * Switches to master state 5, 7 or 8; any other mode leaves targetMode at -1 and still
     * rebuilds. The same state returns early unless radioPressedTwice is true, which also skips
     * dj().
     */
    public void ai(int mode, boolean isSlideShow, boolean radioPressedTwice) {
        if (activeDialogHelper != null && (activeDialogHelper.aB() || cK())) {
            activeDialogHelper.a5(false);
        }
        int targetMode = -1;
        int state = doc.x();
        if (mode == 5) {
            targetMode = 5;
        } else if (mode == 8) {
            targetMode = 8;
        } else if (mode == 7) {
            targetMode = 7;
        }
        if (state == targetMode && !radioPressedTwice) {
            return;
        }
        if (!radioPressedTwice) {
            dj();
        }
        boolean needCreateNotesMasterShape = false;
        // needCreateNotesMasterShape is taken from bX() while leaving state 0 with orientation 1
        // or the sorter; for mode 5 it makes the document call ii(hI(0), -1).
        if (state == 0 && doc.af() == 1) {
            doc.hX(false);
            if (normalPane.ay() != null) {
                needCreateNotesMasterShape = bX();
            }
        } else if (state == 3 && ak() != null) {
            needCreateNotesMasterShape = bX();
        }
        EDialog.closeDialogs(true);
        emo.commonkit.h.a3(app);
        if (mediator.getView() != null) {
            mediator.stopAll();
            mediator.disposeTableEditor();
        }
        mediator.deSelectAll();
        mediator.synchronizeState((ISolidObject) null);
        app.E().u(25, false);
        K(state);
        secondaryMode = mode;
        if (mode == 5) {
            // For state 5 from a show request, the document takes its master from the current
            // slide's Q(), or index 0 when there are no slides, before g.z.g.p.cG runs.
            if (isSlideShow && !radioPressedTwice) {
                if (doc.I() > 0) {
                    g.z.g.c.j_2 tempSlide = doc.X();
                    doc.hm(tempSlide.Q());
                } else {
                    doc.hp(0);
                }
                g.z.g.p.cG(doc, isSlideShow);
            }
            if (needCreateNotesMasterShape) {
                doc.ii(doc.hI(0), -1);
            }
            Q();
            if (showTaskPane) {
                app.z.setVisible(23, true);
            }
        } else if (mode == 8) {
            bM();
        } else if (mode == 7) {
            bN();
        }
        taskPane.r.setSelectIndex(-1);
        b9();
        // Toolbar codes follow the mode: 42 for 5, 44 for 7 and 45 for 8, each OR-ed with doc.G()
        // shifted left by 8; modes 7 and 8 also set a fixed task-pane title.
        if (secondaryMode == 5) {
            modeSwitcher.c(5);
            app.D().k(-1);
            app.G().b(0x2a | doc.G() << 8);
            toolbarCode = 42;
        } else if (secondaryMode == 7) {
            modeSwitcher.c(7);
            app.D().k(-1);
            taskPane.f("\u8bb2\u4e49\u6bcd\u7248");
            app.G().b(0x2c | doc.G() << 8);
            toolbarCode = 44;
        } else if (secondaryMode == 8) {
            modeSwitcher.c(8);
            app.D().k(-1);
            taskPane.f("\u5907\u6ce8\u6bcd\u7248");
            app.G().b(0x2d | doc.G() << 8);
            toolbarCode = 45;
        }
        // lastViewMode changes only when leaving the sorter or state 9, so aX() returns to one of
        // those or to the previously recorded state.
        if (state != 0 && (state == 3 || state == 9)) {
            lastViewMode = state;
        }
        az(aA());
        bu();
        revalidate();
        statusBridge.a(doc.x());
        if (b3.bZ(app)) {
            app.L().resetButton();
            setCursor(Cursor.getDefaultCursor());
            app.ad();
        }
        app.A.r(33948160, 4, null);
        stateListener.p();
        if (pendingEditor != null) {
            g.q.c.c_2.bE(app, null);
        }
        app.z.m();
        aa.j(doc);
        w().j(false);
    }

    public c_2 aj() {
        return extraView;
    }

    public b8 ak() {
        if (sorterView != null) {
            return sorterView.h();
        }
        return null;
    }

    public s al() {
        return normalPane;
    }

    public n am() {
        return masterView;
    }

    public g.a2.a.an an() {
        return normalEditor;
    }

    /**
     * Routes a target state to the right switcher: 9 to ae(), 5 to 8 to ah() without show
     * handling, and 0 to 4 to a0(); the current state is ignored.
     */
    public void ao(int mode) {
        if (mode != doc.x()) {
            if (mode >= 5) {
                if (mode == 9) {
                    ae();
                } else {
                    ah(mode, false);
                }
            } else {
                a0(mode);
            }
        }
    }

    /**
     * Focuses normalEditor as viewMode 1. With slides present, commands 452 to 455 are enabled
     * only for orientation 0, and toolbar 36 is sent unless it is already active or app.D().a is
     * set.
     */
    public void ap() {
        if (normalPane != null && normalPane.C() != null) {
            aB(1);
            aF(1);
            if (!emo.system.ar.e) {
                normalEditor.requestFocus();
            }
            int count = doc.I();
            b4(doc.P(), count);
            if (doc.I() >= 1) {
                boolean editable = doc.af() == 0;
                modeSwitcher.c(1);
                app.L().setSelectedObject(null, null);
                app.E().u(452, editable);
                app.E().u(453, editable);
                app.E().u(454, editable);
                app.E().u(455, editable);
                if (app.G().Z != 36 && app.D().a == null) {
                    app.G().b(36);
                    toolbarCode = 36;
                }
            }
            g.a2.a.an kit = g.f.g_2.c(app);
            if (kit != null) {
                kit.U();
            }
        }
    }

    /**
     * Focuses the outline as viewMode 0. When it holds at least one item, a bj selection of type
     * 16384 is registered and toolbar 32 sent.
     */
    public void aq() {
        if (normalPane != null && normalPane.ay() != null) {
            w outline = normalPane.ay();
            aB(0);
            aF(0);
            if (!emo.system.ar.e) {
                outline.requestFocus();
            }
            if (normalPane.ay().ab().size() >= 1) {
                bj item = new bj(mediator);
                IAutoShapeManager manager = app.L();
                int[] types = new int[1];
                types[0] = 16384;
                manager.setSelectedObject(types, item);
                app.E().u(41, true);
                app.E().u(20, true);
                app.E().u(21, true);
                app.E().u(38, true);
                if (app.G().Z != 32 && app.D().a == null) {
                    app.G().b(32);
                    toolbarCode = 32;
                }
            }
            if (doc.I() >= 1) {
                modeSwitcher.c(11);
            } else {
                modeSwitcher.c(0);
            }
            int count = doc.I();
            int current = doc.P();
            int visible = doc.a7();
            // The title shows the plain label only when doc.a7() equals the slide count and that
            // count is not 1; for example, 5 of 5 shows the label alone, while 3 of 5 goes through
            // b4().
            if (count == visible) {
                if (visible == 1 && count == 1) {
                    b4(current, count);
                } else {
                    w().f("\u5e7b\u706f\u7247");
                }
            } else {
                b4(current, count);
            }
        }
    }

    /**
     * Focuses the master outline as viewMode 6; does nothing when there is no master view.
     */
    public void ar() {
        if (masterView == null) {
            return;
        }
        aB(6);
        if (!emo.system.ar.e) {
            masterView.Y().requestFocus();
        }
        modeSwitcher.c(12);
    }

    public void as() {
        at(true);
    }

    /**
     * Focuses the slide view as viewMode 2; reload clears the document selection first. The label
     * range uses the larger of doc.ej() and the slide count, and with no slides the slide commands
     * are disabled through b9().
     */
    public void at(boolean reload) {
        if (reload) {
            doc.a9(null);
        }
        if (mediator.getView() != null) {
            if (mediator.getView().isEditing()) {
                mediator.getView().getEditor().requestFocus();
            }
            aF(2);
            aQ();
        }
        int index = doc.ej();
        int origin = doc.I();
        b4(doc.P(), index > origin ? index : origin);
        if (doc.I() >= 1) {
            modeSwitcher.c(2);
            if (normalPane != null) {
                boolean editable = doc.af() == 0;
                app.E().u(452, editable);
                app.E().u(453, editable);
                app.E().u(454, editable);
                app.E().u(455, editable);
            }
        } else {
            b9();
        }
        if (!emo.system.ar.e) {
            aB(2);
        }
        aa.j(doc);
    }

    /**
     * Focuses the notes editor of the H() container as viewMode 3 and clears the document
     * selection.
     */
    public void au() {
        mediator.synchronizeState(mediator.getSelectedObjects());
        aB(3);
        aF(3);
        if (!emo.system.ar.e) {
            normalPane.H().j().requestFocus();
        }
        int count = doc.I();
        b4(doc.P(), count);
        doc.a9(null);
        if (doc.I() >= 1) {
            modeSwitcher.c(3);
            boolean editable = doc.af() == 0;
            app.E().u(452, editable);
            app.E().u(453, editable);
            app.E().u(454, editable);
            app.E().u(455, editable);
        }
        g.a2.a.an kit = g.f.g_2.c(app);
        if (kit != null) {
            kit.U();
        }
    }

    /**
     * Applies the sorter zoom: doc.ed() when non-zero, otherwise zoomPercent. With both at
     * defaults, ed() 0 gives 66, Q(0.66) and "66%".
     */
    public void av() {
        int viewZoomState = doc.ed() != 0 ? doc.ed() : zoomPercent;
        if (!emo.system.ar.e) {
            sorterView.h().Q(viewZoomState / 100.0F);
        }
        aH(viewZoomState);
        if (doc.I() >= 1) {
            modeSwitcher.c(4);
        }
        aB(4);
        if (activeDialog == null && !emo.system.ar.e) {
            sorterView.h().ap();
        }
    }

    /**
     * Focuses the mode-9 view and refreshes its zoom and label; b5() numbers it with doc.J() like
     * the slide label.
     */
    public void aw() {
        mediator.restoreFocus();
        aB(9);
        aV();
        int count = doc.I();
        b5(doc.P(), count);
        if (doc.I() >= 1) {
            modeSwitcher.c(9);
        } else {
            modeSwitcher.c(0);
        }
        if (b3.bZ(app)) {
            app.L().resetButton();
            setCursor(Cursor.getDefaultCursor());
            app.ad();
        }
    }

    /**
     * Gives the focus to the editor of mode; the overlay show takes it first. Modes 5, 7 and 8 go
     * through az() with the current viewMode rather than mode.
     */
    public void ax(int mode) {
        if (cK() && overlay != null) {
            overlay.requestFocus();
            return;
        }
        switch (mode) {
            case 0:
                aq();
                break;
            case 1:
                ap();
                break;
            case 2:
                if (activeDialog == null) {
                    mediator.restoreFocus();
                }
                as();
                b9();
                break;
            case 3:
                au();
                break;
            case 4:
                aB(4);
                av();
                break;
            case 5:
            case 7:
            case 8:
                az(viewMode);
                break;
            case 6:
                ar();
                break;
            case 9:
                aw();
                break;
            default:
                break;
        }
    }

    public void ay() {
        ax(viewMode);
    }

    /**
     * Only master modes 5 to 8 are accepted; the mediator gets the focus and the zoom is refreshed
     * through aR().
     */
    public void az(int curEditModel) {
        if (!bI(curEditModel)) {
            return;
        }
        mediator.restoreFocus();
        modeSwitcher.c(curEditModel);
        aB(curEditModel);
        aR(curEditModel);
    }

    public int aA() {
        return viewMode;
    }

    /**
     * The only path that changes viewMode besides aE()'s default. The outgoing view is told it
     * lost focus, listeners receive an a0(old, new) event, and for modes other than 0, 1, 3 and 6
     * the zoom range is reset. With emo.system.ar.e set, only the mode and range change.
     */
    public void aB(int newViewMode) {
        boolean resetScale = !di(newViewMode);
        if (newViewMode != viewMode) {
            if (!emo.system.ar.e) {
                int oldViewMode = viewMode;
                if (oldViewMode == 4 && sorterView != null) {
                    sorterView.h().bg().l();
                } else if (oldViewMode == 0 && normalPane != null && normalPane.ay() != null) {
                    normalPane.ay().aC();
                } else if (oldViewMode == 6 && masterView != null) {
                    masterView.Y().aC();
                }
                if (newViewMode == 0) {
                    normalPane.ay().aD();
                } else if (newViewMode == 6) {
                    masterView.Y().aD();
                }
                viewMode = newViewMode;
                bc(new a0(this, oldViewMode, newViewMode));
                if (resetScale) {
                    aL();
                    w().c(minScale, maxScale);
                }
                if (newViewMode != 4) {
                    boolean notify = true;
                    // The app notification is skipped when the normal outline or the master
                    // outline reports aB() false in their states.
                    if (doc.x() == 0 && normalPane != null && normalPane.ay() != null && !normalPane.ay().aB()
                            || doc.x() == 5 && masterView != null && !masterView.Y().aB()) {
                        notify = false;
                    }
                    if (notify) {
                        app.A.r(33948160, 4, null);
                    }
                }
            } else {
                viewMode = newViewMode;
                if (resetScale) {
                    aL();
                    w().c(minScale, maxScale);
                }
            }
        }
    }

    public void aC(int newViewMode) {
        aD(newViewMode, false);
    }

    public void aD(int newViewMode, boolean force) {
        aE(newViewMode, false, true);
    }

    /**
     * Same mode without force returns, only disabling the slide commands when mode 2 has no
     * slides. Modes 0 to 3 record the previous sub-view first; values outside 0 to 9 are stored
     * directly.
     */
    public void aE(int newViewMode, boolean force, boolean needLocate) {
        if (viewMode == newViewMode && !force) {
            if (viewMode == 2 && doc.I() <= 0) {
                b9();
            }
            return;
        }
        if (newViewMode <= 3) {
            previousViewMode = viewMode;
        }
        switch (newViewMode) {
            case 0:
                mediator.synchronizeState((ISolidObject) null);
                EMenuSelectionManager.skipFocus();
                aq();
                break;
            case 1:
                mediator.synchronizeState((ISolidObject) null);
                EMenuSelectionManager.skipFocus();
                ap();
                break;
            case 2:
                EMenuSelectionManager.skipFocus();
                // Leaving normalEditor for the slide view sends a temporary FOCUS_LOST to the
                // editor, with the slide view as the opposite component, so the editor ends its
                // focused state before the switch.
                if (previousViewMode == 1) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(
                            new FocusEvent(normalEditor, FocusEvent.FOCUS_LOST, true, normalPane.E().N()));
                }
                at(needLocate);
                mediator.restoreFocus();
                break;
            case 3:
                EMenuSelectionManager.skipFocus();
                au();
                break;
            case 4:
                aB(4);
                av();
                break;
            case 5:
            case 7:
            case 8:
                az(newViewMode);
                break;
            case 6:
                ar();
                break;
            case 9:
                aw();
                break;
            default:
                viewMode = newViewMode;
                break;
        }
    }

    public void aF(int target) {
        focusTarget = target;
    }

    /**
     * Requests focus for the editor of the current viewMode without changing modes; does nothing
     * when emo.system.ar.e is set.
     */
    public void aG() {
        if (emo.system.ar.e) {
            return;
        }
        switch (viewMode) {
            case 0: {
                w outline = normalPane.ay();
                if (outline != null) {
                    outline.requestFocusInWindow();
                }
                break;
            }
            case 1:
                normalEditor.requestFocusInWindow();
                normalEditor.U();
                break;
            case 2:
            case 5:
            case 7:
            case 8:
            case 9:
                mediator.restoreFocus();
                break;
            case 3:
                normalPane.H().j().requestFocusInWindow();
                break;
            case 4:
                sorterView.h().requestFocusInWindow();
                break;
            case 6:
                if (masterView != null) {
                    w outline = masterView.Y();
                    if (outline != null) {
                        outline.requestFocusInWindow();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a percentage in command 294 only when app.P() is 2; for example 75 becomes "75%".
     */
    public void aH(int per) {
        if (app.P() == 2) {
            String value = String.valueOf(per) + "%";
            app.E().e(294, value);
        }
    }

    /**
     * Reads the live view scale as a truncated percentage for modes 2, 5, 7, 8 and 9 (a scale of
     * 0.756 gives 75); other modes, and any mode while emo.system.ar.e is set, return 63.
     */
    private int aI(int mode) {
        int percent = 63;
        if (emo.system.ar.e) {
            return percent;
        }
        switch (mode) {
            case 2:
                percent = (int) (normalPane.E().N().getViewScale() * 100.0);
                break;
            case 5:
                percent = (int) (masterView.t().getViewScale() * 100.0);
                break;
            case 7:
                percent = (int) (outlineView.t().getViewScale() * 100.0);
                break;
            case 8:
                percent = (int) (notesView.t().getViewScale() * 100.0);
                break;
            case 9:
                percent = (int) (extraView.K().getViewScale() * 100.0);
                break;
            default:
                break;
        }
        return percent;
    }

    public int aJ() {
        return minScale;
    }

    public int aK() {
        return maxScale;
    }

    public void aL() {
        aM(false);
    }

    /**
     * Sets the zoom range for viewMode: 0 and 6 use 5 to 100 (10 to 400 when isHigh), 1 uses 20 to
     * 100 (10 to 400 when isHigh), 3 uses 20 or 10 to 400, 4 uses 30 to 200, and 2, 5, 7, 8 and 9
     * use 10 to 400. Other values leave the range as it was.
     */
    public void aM(boolean isHigh) {
        switch (viewMode) {
            case 0:
            case 6:
                if (isHigh) {
                    minScale = 10;
                    maxScale = 400;
                    break;
                }
                minScale = 5;
                maxScale = 100;
                break;
            case 1:
                if (isHigh) {
                    minScale = 10;
                    maxScale = 400;
                    break;
                }
                minScale = 20;
                maxScale = 100;
                break;
            case 2:
            case 5:
            case 7:
            case 8:
            case 9:
                minScale = 10;
                maxScale = 400;
                break;
            case 3:
                minScale = isHigh ? 10 : 20;
                maxScale = 400;
                break;
            case 4:
                minScale = 30;
                maxScale = 200;
                break;
            default:
                break;
        }
    }

    public ba aN() {
        if (normalPane != null) {
            return normalPane.w();
        }
        return null;
    }

    public t aO() {
        if (extraView != null) {
            return extraView.K();
        }
        return null;
    }

    public int aP() {
        return (int) (((f) v().getView()).bl() * 100.0);
    }

    /**
     * Applies the slide zoom. In fit mode (doc.d1()) the view fits itself and the result is
     * stored. A result under 10 is raised to 10, or to 63 when doc.b7() or doc.bx() holds, but
     * only once the component has a width. A stored result above 10 is refitted. Outside fit mode
     * the stored doc.d3() percentage is applied.
     */
    private void aQ() {
        if (doc.d1()) {
            ((f) v().getView()).bk(true);
            int scale = aI(2);
            if (scale > 0) {
                doc.d4(scale);
            }
            if (doc.d3() < 10) {
                if (getWidth() <= 0) {
                    return;
                }
                if (!doc.b7() && !doc.bx()) {
                    doc.d4(10);
                } else {
                    doc.d4(63);
                }
                ((f) v().getView()).u(doc.d3() / 100.0F);
                aH(doc.d3());
            }
            if (doc.d3() > 10) {
                ((f) v().getView()).bk(true);
                doc.d4(aI(2));
                aH(doc.d3());
            }
        } else {
            ((f) v().getView()).u(doc.d3() / 100.0F);
            aH(doc.d3());
        }
    }

    /**
     * Dispatches the zoom refresh for master modes 5 and 6, 7 and 8; other modes are left alone.
     */
    private void aR(int mode) {
        switch (mode) {
            case 5:
            case 6:
                aS();
                break;
            case 7:
                aT();
                break;
            case 8:
                aU();
                break;
            default:
                break;
        }
    }

    /**
     * aS, aT, aU and aV refresh the zoom of one view the same way: in fit mode the view fits
     * itself, and results below 10 are clamped to 10 and applied; otherwise the stored percentage
     * is applied.
     */
    private void aS() {
        if (doc.d1()) {
            ((f) v().getView()).bk(true);
            int scale = aI(5);
            if (scale < 10 && getWidth() > 0) {
                scale = 10;
                ((f) v().getView()).u(scale / 100.0F);
            }
            aH(scale);
        } else {
            aH(doc.d3());
            ((f) v().getView()).u(doc.d3() / 100.0F);
        }
    }

    private void aT() {
        if (!doc.cP()) {
            aH(doc.cR());
            ((f) v().getView()).u(doc.cR() / 100.0F);
        } else {
            ((f) v().getView()).bk(true);
            int scale = aI(7);
            if (scale < 10) {
                scale = 10;
                ((f) v().getView()).u(scale / 100.0F);
            }
            aH(scale);
        }
    }

    private void aU() {
        if (doc.cP()) {
            ((f) v().getView()).bk(true);
            int scale = aI(8);
            if (scale < 10) {
                scale = 10;
                ((f) v().getView()).u(scale / 100.0F);
            }
            aH(scale);
        } else {
            aH(doc.cR());
            ((f) v().getView()).u(doc.cR() / 100.0F);
        }
    }

    private void aV() {
        if (doc.cP()) {
            int scale = aI(9);
            if (scale < 10) {
                scale = 10;
                ((f) v().getView()).u(scale / 100.0F);
            }
            aH(scale);
        } else {
            aH(doc.cR());
            ((f) v().getView()).u(doc.cR() / 100.0F);
        }
    }

    public int aW() {
        return doc.cV();
    }

    /**
     * Returns to lastViewMode; leaving the master state first clears the hW and hX flags.
     */
    public void aX() {
        if (doc.x() == 5) {
            doc.hW(false);
            doc.hX(false);
        }
        if (lastViewMode == 9) {
            ae();
        } else {
            a0(lastViewMode);
        }
    }

    public void aY(int zoom) {
        aZ(zoom, false);
    }

    /**
     * Applies a zoom percentage to the current viewMode. For modes 0, 1, 3 and 6 without fullMode,
     * the zoom is set on the pane or editor and stored, and then zoom is replaced with the slide
     * view's actual percentage from aI(), so the displayed value is that scale.
     */
    public void aZ(int zoom, boolean fullMode) {
        switch (viewMode) {
            case 0:
                if (fullMode) {
                    ((f) v().getView()).u(zoom / 100.0);
                    doc.d4(zoom);
                    break;
                }
                normalPane.ak(zoom);
                doc.cY(zoom);
                doc.d4(zoom = aI(2));
                break;
            case 1: {
                if (fullMode) {
                    ((f) v().getView()).u(zoom / 100.0);
                    doc.d4(zoom);
                    break;
                }
                // The editor zoom needs a re-layout: the height is set to Integer.MAX_VALUE and a
                // change update covering the whole text is fired before aC() runs.
                g.a2.b.h.a zoomAttr = new g.a2.b.h.a();
                zoomAttr.a((short) zoom);
                g.a2.a.s.aS().m(normalEditor, zoomAttr);
                normalEditor.setSize(new Dimension(normalEditor.getSize().width, Integer.MAX_VALUE));
                g.a9.h.b5 document = (g.a9.h.b5) normalEditor.X();
                g.a9.l.a6 layout = (g.a9.l.a6) normalEditor.Z().j().Y();
                document.fireChangedUpdate(document.bV(document, 0L, document.az(0L), 4, 0));
                layout.z.k(0);
                normalEditor.aC();
                normalPane.aj(zoom);
                doc.d0(zoom);
                doc.d4(zoom = aI(2));
                break;
            }
            case 2:
            case 5:
                ((f) v().getView()).u(zoom / 100.0);
                doc.d4(zoom);
                by();
                break;
            case 3: {
                if (fullMode) {
                    ((f) v().getView()).u(zoom / 100.0);
                    doc.d4(zoom);
                    break;
                }
                g.a2.b.h.a zoomAttr = new g.a2.b.h.a();
                zoomAttr.a((short) zoom);
                g.a2.a.s.aS().m(al().H().j(), zoomAttr);
                if (doc.X() != null) {
                    g.z.j.a0.k(al().H().j(), doc.X().d2());
                }
                doc.cW(zoom);
                if (activeDialogHelper != null && activeDialogHelper.dA() != null) {
                    activeDialogHelper.dA().e();
                }
                doc.d4(zoom = aI(2));
                break;
            }
            case 4:
                // Sorter zoom is saved both in zoomPercent and in the document through ee().
                if (sorterView != null) {
                    sorterView.h().Q(zoom / 100.0F);
                    zoomPercent = zoom;
                    doc.ee(zoomPercent);
                }
                break;
            case 6:
                if (fullMode) {
                    ((f) v().getView()).u(zoom / 100.0);
                    doc.d4(zoom);
                    break;
                }
                if (masterView != null) {
                    masterView.S(zoom);
                    doc.cY(zoom);
                    doc.d4(zoom = aI(5));
                }
                break;
            case 7:
            case 8:
            case 9:
                ((f) v().getView()).u(zoom / 100.0F);
                doc.cS(zoom);
                break;
            default:
                break;
        }
        aH(zoom);
    }

    /**
     * Fits the current view to its window and clamps the result to at least 10 percent before
     * showing it; modes 0 to 3 store it in the document.
     */
    public void b0() {
        switch (viewMode) {
            case 0:
            case 1:
            case 2:
            case 3:
                ((f) v().getView()).bk(true);
                doc.d4(aI(2));
                if (doc.d3() < 10) {
                    doc.d4(10);
                    ((f) v().getView()).u(doc.d3() / 100.0F);
                }
                by();
                aH(doc.d3());
                break;
            case 5:
            case 6: {
                ((f) v().getView()).bk(true);
                int scale = aI(5);
                if (scale < 10) {
                    scale = 10;
                    ((f) v().getView()).u(scale / 100.0F);
                }
                aH(scale);
                break;
            }
            case 7: {
                ((f) v().getView()).bk(true);
                int scale = aI(7);
                if (scale < 10) {
                    scale = 10;
                    ((f) v().getView()).u(scale / 100.0F);
                }
                aH(scale);
                break;
            }
            case 8: {
                ((f) v().getView()).bk(true);
                int scale = aI(8);
                if (scale < 10) {
                    scale = 10;
                    ((f) v().getView()).u(scale / 100.0F);
                }
                aH(scale);
                break;
            }
            case 9:
                if (extraView != null) {
                    ((f) v().getView()).bk(true);
                    int scale = aI(9);
                    if (scale < 10) {
                        scale = 10;
                        ((f) v().getView()).u(scale / 100.0F);
                    }
                    aH(scale);
                }
                break;
            default:
                break;
        }
    }

    public void b1(boolean fit) {
        b2(fit, false);
    }

    /**
     * Records the fit flag for the view group of viewMode. In modes 0, 1, 3 and 6, turning fit off
     * is recorded only with standard set; for example, b2(false, false) in viewMode 1 changes
     * nothing, while in viewMode 2 it stores false.
     */
    public void b2(boolean fit, boolean standard) {
        switch (viewMode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
                if (!fit && !standard && viewMode != 2 && viewMode != 5) {
                    break;
                }
                doc.d2(fit);
                break;
            case 7:
            case 8:
            case 9:
                doc.cQ(fit);
                break;
            default:
                break;
        }
    }

    public boolean b3() {
        switch (viewMode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
                return doc.d1();
            case 7:
            case 8:
            case 9:
                return doc.cP();
            default:
                return false;
        }
    }

    /**
     * Shows the slide label for an index, clamped to the last slide. With index 9, size 5 and
     * start 1, it shows the label followed by "5 / 5"; with start 3 and size 5, the tail becomes
     * "3..7". A size below 1 shows the label alone.
     */
    private void b4(int curIndex, int size) {
        if (curIndex > size - 1) {
            curIndex = size - 1;
        }
        if (size >= 1) {
            int start = doc.J();
            String prefix = "\u5e7b\u706f\u7247 " + (curIndex + start) + " / ";
            String text;
            if (start == 1) {
                text = prefix + size;
            } else {
                text = prefix + start + ".." + (size + start - 1);
            }
            w().f(text);
        } else {
            w().f("\u5e7b\u706f\u7247");
        }
    }

    /**
     * Same format as b4() for the mode-9 label, without clamping the index.
     */
    private void b5(int index, int maxItem) {
        if (maxItem >= 1) {
            int start = doc.J();
            String prefix = "\u5907\u6ce8 " + (index + start) + " / ";
            String text;
            if (start == 1) {
                text = prefix + maxItem;
            } else {
                text = prefix + start + ".." + (maxItem + start - 1);
            }
            w().f(text);
        } else {
            w().f("\u5907\u6ce8");
        }
    }

    /**
     * Returns the focus to the slide view, or to master mode 5 from viewMode 5 or 6; with deselect
     * it also stops editing and clears the selection. It does nothing in viewMode 9 or without a
     * normal pane.
     */
    public void b6(boolean deselect) {
        if (normalPane != null && viewMode != 9) {
            if (deselect) {
                if (mediator.getView().isEditing()) {
                    mediator.getView().stopEdit();
                }
                mediator.deSelectAll();
            }
            mediator.restoreFocus();
            if (viewMode != 5 && viewMode != 6) {
                as();
            } else {
                az(5);
            }
        }
    }

    public g.z.g.o b7() {
        return doc;
    }

    public g.z.g.o b8() {
        return doc;
    }

    /**
     * Disables the slide commands 447 to 453 and 457, and enables 456 only in viewMode 2.
     */
    public void b9() {
        app.E().u(447, false);
        app.E().u(448, false);
        app.E().u(449, false);
        app.E().u(450, false);
        app.E().u(451, false);
        app.E().u(452, false);
        app.E().u(453, false);
        app.E().u(457, false);
        app.E().u(456, viewMode == 2);
    }

    /**
     * Creates the shared static dialog on demand for this document.
     */
    public g.z.a.z ba() {
        if (activeDialog == null) {
            activeDialog = new g.z.a.z(doc);
        }
        return activeDialog;
    }

    public void bb() {
    }

    /**
     * EventListenerList stores type and listener pairs, so the loop steps back two places at a
     * time and calls a(evt) on each a1 listener, from the last added to the first.
     */
    public void bc(a0 evt) {
        if (emo.system.ar.e) {
            return;
        }
        Object[] listenerList = listeners.getListenerList();
        for (int i = listenerList.length - 2; i >= 0; i -= 2) {
            if (listenerList[i] == a1.class) {
                ((a1) listenerList[i + 1]).a(evt);
            }
        }
    }

    public void bd(a1 listener) {
        if (listeners == null) {
            listeners = new EventListenerList();
        }
        listeners.add(a1.class, listener);
    }

    public void be(a1 listener) {
        listeners.remove(a1.class, listener);
    }

    /**
     * Passes the document image from g.z.g.p.G to emo.commonkit.d.ad along with the window item;
     * nothing happens when there is no image.
     */
    public void bf() {
        Image image = g.z.g.p.G(doc);
        if (image != null) {
            emo.commonkit.d.ad(image, doc.T().q());
        }
    }

    /**
     * Hides or shows the task pane and reports the new visibility to app.J().
     */
    public void bg(boolean hidden) {
        taskPane.setVisible(!hidden);
        app.J().bb(0, 3, 25, !hidden);
    }

    /**
     * True when there is at least one slide and viewMode is 1, 2 or 3.
     */
    public boolean bh() {
        if (doc.I() >= 1 && (viewMode == 2 || viewMode == 1 || viewMode == 3)) {
            return true;
        }
        return false;
    }

    public int bi() {
        return bj(false);
    }

    /**
     * Returns the zoom percentage of viewMode. For an OLE request in modes 0, 1, 3 and 6 it
     * returns the slide or master view scale instead (aI(5) for viewMode 6, otherwise aI(2), or
     * doc.d3() outside fit mode). Unknown modes give 100.
     */
    public int bj(boolean isOle) {
        if (isOle && di(viewMode)) {
            return doc.d1() ? aI(viewMode == 6 ? 5 : 2) : doc.d3();
        }
        int curScale = 100;
        switch (viewMode) {
            case 0:
            case 6:
                return doc.cX();
            case 1:
                return doc.cZ();
            case 2:
                if (doc.d1()) {
                    curScale = aI(viewMode);
                    break;
                }
                curScale = doc.d3();
                break;
            case 3:
                return doc.cV();
            case 4:
                curScale = zoomPercent;
                break;
            case 5:
                if (doc.d1()) {
                    curScale = aI(viewMode);
                    break;
                }
                curScale = doc.d3();
                break;
            case 7:
            case 8:
            case 9:
                if (doc.cP()) {
                    curScale = aI(viewMode);
                    break;
                }
                curScale = doc.cR();
                break;
            default:
                break;
        }
        return curScale;
    }

    // releases editors, views, listeners and cached dialogs of this document
    public void bk() {
        layoutHelper = null;
        g.z.g.p.aw();
        aq.c(this);
        if (updateThread != null) {
            // After b() the caller blocks, checking every 100 ms until the thread has ended.
            updateThread.b();
            while (updateThread.isAlive()) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
            }
            updateThread = null;
        }
        removeAll();
        getActionMap().remove("FocusNext");
        getActionMap().remove("FocusPrevious");
        getActionMap().remove("RedoActions");
        if (redoAction != null) {
            redoAction.d();
        }
        redoAction = null;
        q();
        if (dialogCache != null) {
            if (dialogCache.e() != 0) {
                // Only the cached dialog equal to the helper's as() is disposed; the cache is
                // dropped once it is empty.
                int index = -1;
                if (activeDialogHelper != null && activeDialogHelper.as() != null) {
                    int size = dialogCache.e();
                    for (int i = 0; i <= size - 1; i++) {
                        g.z.a.z cachedDialog = dialogCache.c(i);
                        if (cachedDialog != null && cachedDialog.equals(activeDialogHelper.as())) {
                            index = i;
                            break;
                        }
                    }
                }
                if (index != -1) {
                    activeDialog = dialogCache.c(index);
                    activeDialog.w(true);
                    activeDialog.R();
                    activeDialog.dispose();
                    activeDialog = null;
                }
            }
            if (dialogCache.e() == 0) {
                dialogCache = null;
            }
        }
        if (activeDialogHelper != null) {
            activeDialogHelper.a4();
        }
        activeDialogHelper = null;
        if (normalEditor != null) {
            // The editor's selection listener is taken from doc.ag().i(), so doc.ag() must still
            // return a view at this point.
            if (normalEditor.X() != null) {
                normalEditor.X().P(doc.ag().i());
            }
            g.a9.c.h.eP(normalEditor);
            g.a2.a.s.aT().g(normalEditor);
            normalEditor.l(doc.ag().i());
            normalEditor.dispose();
            normalEditor = null;
        }
        if (sideEditor != null) {
            sideEditor.l(i());
            sideEditor.X().P(i());
            sideEditor.dispose();
            sideEditor = null;
        }
        if (masterView != null) {
            masterView.a();
            masterView = null;
        }
        if (outlineView != null) {
            outlineView.z();
            outlineView = null;
        }
        if (notesView != null) {
            notesView.z();
            notesView = null;
        }
        if (extraView != null) {
            extraView.L();
            extraView = null;
        }
        if (sorterView != null) {
            sorterView.i();
            sorterView = null;
        }
        if (normalPane != null) {
            normalPane.a();
            normalPane = null;
        }
        if (taskPane != null) {
            taskPane.h();
            taskPane = null;
        }
        if (doc != null) {
            if (!b2.q()) {
                b2.a().r(doc);
            }
            if (selectionHelper != null) {
                selectionHelper.aN(true);
                selectionHelper.b0();
                selectionHelper = null;
            }
            if (helperSelection != null) {
                helperSelection.aN(true);
                helperSelection.b0();
                helperSelection = null;
            }
            doc.a2(this);
            doc.a2(stateListener);
            doc.removeStateChangeListener(stateListener);
            doc.ce(stateListener);
            emo.commonkit.mediaplayer.i_2.S(doc);
            doc.bz(null);
            if (statusBridge != null) {
                doc.a2(statusBridge);
            }
            stateListener = null;
            doc.bG(null);
            if (doc.eo() != null) {
                doc.eo().o(null);
            }
            cy(null);
            doc.ef(null);
            // Releases kits 10, 14 and 11 of doc.F(), matching the kits that bD() and l() look up.
            g.a2.a.s.aR().d(doc.F(), 10);
            g.a2.a.s.aR().d(doc.F(), 14);
            g.a2.a.s.aR().d(doc.F(), 11);
            pendingEditor = null;
            g.z.j.a0.M(doc.T());
            doc.cp();
            doc = null;
        }
        if (statusBridge != null) {
            statusBridge.e();
        }
        if (toolbarHelper != null) {
            toolbarHelper.C();
            toolbarHelper = null;
        }
        if (mediator != null) {
            mediator.dispose();
            mediator = null;
        }
        listeners = null;
        doc = null;
        g.z.g.p.a(this);
        g.o.b.ai.h();
        imageA = null;
        actionListener = null;
        if (menuHelper != null) {
            menuHelper.aW();
            menuHelper = null;
        }
        g.o.s.y();
        if (refreshTimer != null) {
            refreshTimer.stop();
            refreshTimer = null;
        }
        if (pendingAction != null) {
            pendingAction.o();
            pendingAction = null;
        }
        if (modeSwitcher != null) {
            modeSwitcher = null;
        }
        // An embedded view removes itself from the app's document list and releases its embed
        // info.
        if (embedInfo != null) {
            app.J().Q().q(this);
            embedInfo.e();
            embedInfo = null;
        }
        g.z.j.r.bu();
    }

    public void bl(PropertyChangeEvent e) throws PropertyVetoException {
    }

    /**
     * Asks each existing view to refresh itself, then resets the background of taskPane.p to
     * UIConstants.OBJECT_BACKCOLOR; b() case 2 triggers it.
     */
    public void bm() {
        if (normalPane != null) {
            normalPane.ai();
        }
        taskPane.b();
        if (sorterView != null && sorterView.h() != null) {
            sorterView.h().an();
        }
        if (masterView != null) {
            masterView.R();
        }
        if (outlineView != null) {
            outlineView.c().w();
        }
        if (notesView != null) {
            notesView.c().w();
        }
        if (taskPane.p != null) {
            taskPane.p.setBackground(UIConstants.OBJECT_BACKCOLOR);
        }
    }

    /**
     * Reuses imageA while the size stays the same. A new size allocates a new buffer, records the
     * size and sets bufferDirty so that bp() reallocates imageB too; for example bn(800, 600)
     * followed by bn(1024, 768) makes the next bp(1024, 768) allocate.
     */
    public BufferedImage bn(int width, int height) {
        if (imageA == null) {
            imageA = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        } else if (bufWidth != width || bufHeight != height) {
            imageA = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            bufWidth = width;
            bufHeight = height;
            bufferDirty = true;
        }
        return imageA;
    }

    public BufferedImage bo(int width, int height) {
        return null;
    }

    /**
     * Returns imageB cleared for reuse, or reallocated when it is missing or bn() marked the size
     * as changed.
     */
    public BufferedImage bp(int width, int height) {
        if (imageB == null) {
            imageB = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            bufWidth = width;
            bufHeight = height;
        } else if (bufferDirty) {
            imageB = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            bufferDirty = false;
        } else {
            Graphics2D g2d = (Graphics2D) imageB.getGraphics();
            g2d.clearRect(0, 0, width, height);
            g2d.dispose();
        }
        return imageB;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * With app.ay set, hovering over the task pane's q button highlights it; mouseExited removes
     * the highlight.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        if (app.ay && e.getSource() == taskPane.q) {
            emo.pg.taskpane.a6 button = taskPane.q;
            button.d(true);
            button.repaint();
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if (app.ay && e.getSource() == taskPane.q) {
            emo.pg.taskpane.a6 button = taskPane.q;
            button.d(false);
            button.repaint();
        }
    }

    /**
     * Copies the shared scrollbar state from cC() to the visible horizontal and vertical bars,
     * only when doc.ax().K().gl() is set, viewMode is 0 to 3 or 5 to 9, and br() accepts the
     * current view.
     */
    public void bq() {
        if (!doc.ax().K().gl()) {
            return;
        }
        int mode = aA();
        if (mode <= 3 && mode >= 0 || mode == 9 || mode <= 8 && mode >= 5) {
            if (cz() == null && cA() == null) {
                return;
            }
            boolean matches = br();
            if (doc != null && matches) {
                g.a9.a.a.a horizontalBar = doc.ag().cz();
                g.a9.a.a.a verticalBar = doc.ag().cA();
                g.a9.a.a.b barState = doc.ag().cC();
                if (horizontalBar != null && horizontalBar.isVisible()) {
                    horizontalBar.a(barState);
                }
                if (verticalBar != null && verticalBar.isVisible()) {
                    verticalBar.a(barState);
                }
            }
        }
    }

    /**
     * Asks g.z.j.a0.t whether the view of the current viewMode matches the document; modes without
     * a view, or a missing view, give false.
     */
    public boolean br() {
        int mode = aA();
        if (mode <= 3 && mode >= 0) {
            if (normalPane != null && normalPane.E() != null && normalPane.E().N() != null) {
                return g.z.j.a0.t(normalPane.E().N(), doc);
            }
        } else if (mode == 9) {
            if (extraView != null && extraView.K() != null) {
                return g.z.j.a0.t(extraView.K(), doc);
            }
        } else if (mode != 6 && mode != 5) {
            if (mode == 7) {
                if (outlineView != null && outlineView.t() != null) {
                    return g.z.j.a0.t(outlineView.t(), doc);
                }
            } else if (mode == 8 && notesView != null && notesView.t() != null) {
                return g.z.j.a0.t(notesView.t(), doc);
            }
        } else if (masterView != null && masterView.t() != null) {
            return g.z.j.a0.t(masterView.t(), doc);
        }
        return false;
    }

    public void bs() {
        boolean showing = doc.ag().cz().isShowing();
        int mode = aA();
        int width = getWidth();
        int height = getHeight();
        if (mode <= 3 && mode >= 0) {
            if (normalPane != null) {
                g.z.n.c.a6 slidePane = normalPane.E();
                slidePane.G();
                slidePane.H();
                slidePane.I();
                slidePane.N().c6();
                if (!showing) {
                    normalPane.a0();
                }
            }
        } else if (mode == 9) {
            if (extraView != null) {
                extraView.F();
                extraView.G();
                extraView.H();
                extraView.K().c6();
                if (!showing) {
                    extraView.I(width, height);
                }
            }
        } else if (mode != 6 && mode != 5) {
            if (mode == 7) {
                if (outlineView != null) {
                    outlineView.q();
                    outlineView.r();
                    outlineView.s();
                    bq();
                    if (!showing) {
                        outlineView.x(width, height);
                    }
                }
            } else if (mode == 8 && notesView != null) {
                notesView.q();
                notesView.r();
                notesView.s();
                bq();
                if (!showing) {
                    notesView.x(width, height);
                }
            }
        } else if (masterView != null) {
            masterView.s().G();
            masterView.s().H();
            masterView.s().I();
            bq();
            if (!showing) {
                masterView.O();
            }
        }
    }

    public void bt() {
        int width = getWidth();
        int height = getHeight();
        boolean showing = doc.ag().cz().isShowing();
        int mode = aA();
        if (mode <= 3 && mode >= 0) {
            if (normalPane != null) {
                g.z.n.c.a6 slidePane = normalPane.E();
                slidePane.D();
                slidePane.E();
                slidePane.F();
                slidePane.N().c6();
                if (showing) {
                    normalPane.a0();
                }
            }
        } else if (mode == 9) {
            if (extraView != null) {
                extraView.C();
                extraView.D();
                extraView.E();
                extraView.K().c6();
            }
            if (showing) {
                extraView.I(width, height);
            }
        } else if (mode != 6 && mode != 5) {
            if (mode == 7) {
                if (outlineView != null) {
                    outlineView.n();
                    outlineView.o();
                    outlineView.p();
                    bq();
                }
                if (!showing) {
                    outlineView.x(width, height);
                }
            } else if (mode == 8) {
                if (notesView != null) {
                    notesView.n();
                    notesView.o();
                    notesView.p();
                    bq();
                }
                if (!showing) {
                    notesView.x(width, height);
                }
            }
        } else if (masterView != null) {
            masterView.s().D();
            masterView.s().E();
            masterView.s().F();
            bq();
            if (!showing) {
                masterView.O();
            }
        }
    }

    /**
     * Picks bs() or bt() from doc.ax().K().gl() and reports the same flag in command 78.
     */
    public void bu() {
        boolean shown = doc.ax().K().gl();
        if (shown) {
            bs();
        } else {
            bt();
        }
        app.E().k(78, shown);
    }

    public void bv() {
    }

    /**
     * Main event hub. The low 16 bits, through the short cast, pick the case, and the high 16 bits
     * carry a parameter; for example action (3 << 16) | 8 reaches case 8 and calls
     * modeSwitcher.c(3).
     */
    @Override
    public void b(int action, Object argument) {
        switch ((short) action) {
            case 0:
                // Re-activation runs s(true) with acceptingEvents off, so cr() is skipped, and
                // then r().
                acceptingEvents = false;
                if (!s(true)) {
                    return;
                }
                acceptingEvents = true;
                r();
                return;
            case 1:
                if (embedded) {
                    return;
                }
                if (mediator != null && argument != null) {
                    // A focus change to a component that is neither a Canvas nor a media component
                    // stops media, unless the dialog has the focus or the helper reports cc().
                    // busy is set when the new component is a slide view type (ba, p, q or t).
                    if (!(argument instanceof Canvas) && !(argument instanceof emo.commonkit.mediaplayer.c_2)
                            && (activeDialog == null || !activeDialog.hasFocus())) {
                        if (mediator instanceof an && mediator.aX() != null
                                && mediator.aX().L() != mediator.getView()) {
                            mediator.aX().K(mediator.getView());
                        }
                        if (activeDialogHelper == null || !activeDialogHelper.cc()) {
                            mediator.stopMedia();
                        }
                    }
                    if (argument instanceof ba || argument instanceof p || argument instanceof q
                            || argument instanceof t) {
                        busy = true;
                    }
                }
                return;
            case 2:
                bm();
                return;
            case 3:
                x();
                return;
            case 4:
                modeSwitcher.d(action >> 16);
                return;
            case 5:
                modeSwitcher.e(action >> 16);
                return;
            case 6:
                modeSwitcher.f(action >> 16);
                return;
            case 7:
                modeSwitcher.g();
                return;
            case 8:
                if (embedded) {
                    return;
                }
                modeSwitcher.c(action >> 16);
                return;
            case 11:
                app.G().b(app.D().a == null ? toolbarCode | doc.G() << 8 : 0);
                return;
            case 14:
                // Marks the document as shown and points the object info panel at this view's
                // mediator; embedded views stop before the panel.
                if (doc != null) {
                    if (doc.bx() && !doc.eF()) {
                        g.z.g.p.bB(doc);
                    }
                    doc.by(false);
                    doc.eM(false);
                }
                if (embedded) {
                    return;
                }
                app.L().objectInfo.setMediator(mediator);
                return;
            case 15:
                cb((emo.doors.a7) argument);
                return;
            case 16:
                g.f.c_2.W(false);
                return;
            case 17: {
                app.A.r(516, 17, argument);
                if (mediator != null) {
                    ShapeView view = mediator.getView();
                    boolean open = argument != null;
                    // A null argument means media closed: playback stops, and g.i.a4.n.d is told
                    // the new state; when media opens, as runs later on the event queue.
                    if (argument == null && view != null) {
                        view.stopMedia(true);
                        emo.commonkit.mediaplayer.t.k();
                    }
                    if (g.i.a4.n.d != null) {
                        g.i.a4.n.d.w(open, false);
                        if (open) {
                            SwingUtilities.invokeLater(new as(this));
                        }
                    }
                }
                return;
            }
            case 18:
                if (argument == null) {
                    app.A.r(33948160, 18, null);
                    app.A.z(false);
                }
                return;
            case 19:
                app.A.r(33948160, 19, null);
                return;
            case 20: {
                // Opens a preview: when g.z.i.a.d refuses, a message shows and command 13 is
                // disabled. Otherwise a new window item titled with a fixed string is opened, and
                // both editors of the normal pane become read-only.
                emo.doors.z documents = y().q();
                v().stopAll();
                if (g.z.i.a.d(documents, this, null)) {
                    emo.system.a9.C(app.S(), "w11011");
                    app.E().k(13, false);
                    return;
                }
                g.z.i.a.c = g.f.f.c.af();
                emo.doors.a7 preview = documents.a(15);
                preview.n("(\u9884\u89c8)");
                preview.as(1);
                g.a2.a.s.aP(app, true);
                app.D().w(2);
                emo.system.w previewWindow = app.F().j(documents, preview, false);
                g.a9.c.a5 editState = (g.a9.c.a5) g.a2.a.s.bf(g.f.g_2.c(app));
                if (editState != null) {
                    editState.c(true);
                }
                g.z.i.a.a(documents, previewWindow.Z(), this);
                if (normalPane != null) {
                    normalPane.H().j().setEditable(false);
                    normalPane.D().setEditable(false);
                }
                normalEditor.A().w(3);
                if (editState != null) {
                    editState.o(5);
                }
                return;
            }
            case 21: {
                // Closes the preview: the editors become editable again, the edit state and print
                // entry are restored, and the window is reactivated with the windowActivate flag
                // set only around the call.
                doc.gy(null);
                if (g.f.c_2.D) {
                    g.f.c_2.D = false;
                }
                if (normalPane != null) {
                    normalPane.H().j().setEditable(true);
                    normalPane.D().setEditable(true);
                }
                g.a9.c.a5 editState = (g.a9.c.a5) g.a2.a.s.bf(g.f.g_2.c(app));
                if (editState != null) {
                    editState.n(true);
                    editState.c(false);
                }
                g.f.f.d.bT(false);
                bP(g.f.f.d);
                g.f.f.c.aD(g.z.g.p.f_2);
                g.f.f.d.bx(true);
                g.a9.e.r.j_2.am(g.z.i.a.a);
                g.a9.e.r.j_2.ak(g.z.i.a.b);
                app.u("windowActivate", true);
                app.F().r(doc.T().q(), argument);
                app.u("windowActivate", null);
                if (editState != null) {
                    editState.g((short) 0);
                    editState.o(4);
                }
                g.a2.a.s.aP(app, false);
                g.z.i.a.h();
                return;
            }
            case 24:
                // A non-null argument pauses the outline, master outline and sorter timers, saving
                // their positions; a null argument resumes them from the saved positions and
                // resets those to -10. The sorter branch returns early when a position is already
                // saved, so a second pause keeps the first one.
                c2(false);
                if (argument != null) {
                    previewActive = true;
                    if (al() != null && doc.af() == 1 && b7().x() == 0) {
                        if (al().ay() != null && !emo.system.ar.e) {
                            al().ay().aZ(true);
                        }
                        if (al().ay().aP().b()) {
                            savedSlideIndex = al().ay().aQ();
                            al().ay().aP().c(false);
                        }
                    }
                    if (am() != null && b7().x() == 5) {
                        w outline = am().Y();
                        if (outline != null) {
                            outline.aZ(true);
                        }
                        if (outline != null && outline.aP().b()) {
                            savedSlideIndex = outline.aQ();
                            outline.aP().c(false);
                        }
                    }
                    if (sorterView != null && sorterView.h() != null) {
                        if (savedTableRow != -10) {
                            return;
                        }
                        sorterView.h().aR(true);
                        if (sorterView.h().aP().b()) {
                            savedTableRow = sorterView.h().aL();
                            sorterView.h().aP().c(false);
                        }
                    }
                    break;
                }
                previewActive = false;
                if (al() != null && doc.af() == 1 && b7().x() == 0 && al().ay() != null && !emo.system.ar.e) {
                    al().ay().aZ(false);
                    if (savedSlideIndex != -10) {
                        al().ay().aN(savedSlideIndex);
                        al().ay().aP().c(true);
                        savedSlideIndex = -10;
                    }
                }
                if (am() != null && b7().x() == 5) {
                    w outline = am().Y();
                    if (outline != null) {
                        outline.aZ(false);
                        if (savedSlideIndex != -10) {
                            outline.aN(savedSlideIndex);
                            outline.aP().c(true);
                            savedSlideIndex = -10;
                        }
                    }
                }
                if (sorterView != null && sorterView.h() != null) {
                    sorterView.h().aR(false);
                    if (savedTableRow != -10) {
                        sorterView.h().aK(savedTableRow);
                        sorterView.h().aP().c(true);
                        savedTableRow = -10;
                    }
                }
                break;
            case 26:
                if (argument == null && mediator != null) {
                    mediator.switchApp();
                    g.z.n.b.d.a(app).j(4, mediator.getSelectedObjects());
                }
                if (g.q.c.a.c(app)) {
                    g.a2.a.an kit = g.q.c.f.p(g.q.c.f.o(app));
                    if (kit != null) {
                        g.q.c.a.a(kit, false);
                    }
                }
                return;
            case 27:
                if (embedded) {
                    return;
                }
                ShellMethods.postICEvent(g.f.g_2.c(app), 1);
                g.z.n.b.d.a(b7().ax()).j(0, v().getSelectedObjects());
                return;
            case 28:
                app.I().o(true, false);
                doc.gy(null);
                return;
            case 29:
                if (embedded) {
                    return;
                }
                r();
                g.z.g.g_2.b().q();
                if (mediator != null && mediator instanceof an && mediator.aX() != null
                        && mediator.aX().L() != mediator.getView()) {
                    mediator.aX().K(mediator.getView());
                }
                app.ar(3888, y().q(), app.I().c);
                if (app.al() != null) {
                    app.al().b();
                }
                return;
            case 30:
                if (embedded) {
                    return;
                }
                t();
                g.z.n.b.d.a(b7().ax()).j(3, v().getSelectedObjects());
                return;
            case 31:
                dj();
                u(false);
                g.z.n.b.d.a(app).j(1, null);
                return;
            case 32:
                u(true);
                return;
            case 33:
                // Except for an emo.system.a8 argument, refreshes the mode switcher and status,
                // and calls aa.m for any argument other than null or a ClipItem.
                if (argument == null || !(argument instanceof emo.system.a8)) {
                    modeSwitcher.i(argument, doc);
                    statusBridge.b(265);
                    if (argument != null && !(argument instanceof ClipItem)) {
                        aa.m(this);
                    }
                }
                g.z.n.b.d.a(b7().ax()).j(0, v().getSelectedObjects());
                app.A.r(67, 16396, null);
                return;
            case 34:
                actionListener = (ActionListener) argument;
                if (argument == null) {
                    g.a2.a.an kit = g.f.g_2.c(app);
                    if (kit != null) {
                        kit.fh(false);
                        kit.repaint();
                    }
                }
                return;
            case 36:
                taskPane.setEnabled(false);
                if (ak() != null && ak().aP() != null && ak().aP().b()) {
                    ak().aP().a(0);
                }
                return;
            case 37:
                taskPane.setEnabled(true);
                if (ak() != null && ak().aP() != null) {
                    ak().aP().a(400);
                    if (ak().aP().b()) {
                        ak().aP().c(true);
                    }
                }
                app.A.r(33948160, 4, null);
                app.A.z(true);
                return;
            // Same pause and resume as case 24, except that Cursor arguments are ignored and the
            // resume also calls the sorter's aQ().
            case 39:
                if (argument instanceof Cursor) {
                    return;
                }
                if (argument != null) {
                    if (al() != null && doc.af() == 1) {
                        if (al().ay() != null) {
                            al().ay().aZ(true);
                        }
                        if (al().ay().aP().b()) {
                            savedSlideIndex = al().ay().aQ();
                            al().ay().aP().c(false);
                        }
                    }
                    if (sorterView != null && sorterView.h() != null) {
                        if (savedTableRow != -10) {
                            return;
                        }
                        sorterView.h().aR(true);
                        if (sorterView.h().aP().b()) {
                            savedTableRow = sorterView.h().aL();
                            sorterView.h().aP().c(false);
                        }
                    }
                    break;
                }
                if (al() != null && doc.af() == 1 && al().ay() != null) {
                    al().ay().aZ(false);
                    if (savedSlideIndex != -10) {
                        al().ay().aN(savedSlideIndex);
                        al().ay().aP().c(true);
                        savedSlideIndex = -10;
                    }
                }
                if (sorterView != null && sorterView.h() != null) {
                    sorterView.h().aR(false);
                    if (savedTableRow != -10) {
                        sorterView.h().aK(savedTableRow);
                        sorterView.h().aP().c(true);
                        sorterView.h().aQ();
                        savedTableRow = -10;
                    }
                }
                break;
            case 41:
                if (embedded) {
                    return;
                }
                if (aA() == 1) {
                    an().cf();
                } else if (aA() == 3) {
                    bS().cf();
                }
                if (mediator != null) {
                    ShapeView view = mediator.getView();
                    if (view != null && view.isEditing()) {
                        JComponent editor = view.getEditor();
                        if (editor instanceof g.a2.a.an) {
                            ((g.a2.a.an) editor).cf();
                        }
                    }
                }
                return;
            case 49:
                bu();
                return;
            case 51:
                ax((Integer) argument);
                return;
            case 52: {
                String[] texts = (String[]) argument;
                w().f(texts[0]);
                w().g(texts[1]);
                return;
            }
            case 53:
                c8();
                return;
            case 62:
                app.A.r(33948160, 1, null);
                return;
            case 63:
                if (b7() != null) {
                    g.z.n.b.d.a(b7().ax()).j(0, v().getSelectedObjects());
                }
                return;
            case 64: {
                // Applies the argument to the document, then refreshes every window item of type 1
                // in the window list with this mediator before marking the lists with 17.
                doc.bm(argument);
                emo.doors.z documents = y().q();
                int[] ids = documents.bE();
                int count = ids == null ? 0 : ids.length;
                for (int i = 0; i < count; i++) {
                    emo.doors.a7 item = documents.h(ids[i]);
                    if (item != null && item.o() == 1) {
                        g.o.f.x.a(item.L(), mediator);
                    }
                }
                documents.b8(17);
                documents.ba(17);
                if (doc.T() != null) {
                    ((emo.doors.g_2) doc.T().q()).b8(17);
                }
                forceRefresh = true;
                return;
            }
            case 65: {
                // A true argument moves counter 526 down by one under app.ay and up by one
                // otherwise.
                if (argument != null && argument instanceof Boolean && ((Boolean) argument).booleanValue()) {
                    int count = app.E().p(526, -1);
                    if (app.ay) {
                        app.E().o(526, count - 1);
                    } else {
                        app.E().o(526, count + 1);
                    }
                }
                g.z.n.b.d.a(app).j(3, true);
                return;
            }
            case 67:
                if (argument != null && argument instanceof emo.doors.g_2) {
                    h(((emo.doors.g_2) argument).h(400000));
                }
                return;
            case 68:
                if (argument != null && ((Integer) argument).intValue() == 67) {
                    app.A.r(67, 68, null);
                }
                return;
            default:
                return;
        }
    }

    public boolean bw() {
        return busy;
    }

    public void bx(boolean value) {
        busy = value;
    }

    /**
     * Events 124 and 126 repaint normalEditor. Events 104, 109 and 127 close a show helper, and
     * when no slides remain they move the focus from the notes editor to the slide view and
     * disable the slide commands.
     */
    @Override
    public void d(a evt) {
        int id = evt.a();
        if (id != 124 && evt.a() != 126) {
            if (id == 104 || id == 109 || id == 127) {
                c3(true, false);
                if (doc.I() == 0) {
                    if (aA() == 3) {
                        mediator.restoreFocus();
                        as();
                    }
                    b9();
                }
            }
        } else if (an() != null) {
            an().repaint();
        }
        aa.j(doc);
    }

    private void by() {
    }

    /**
     * Query hub: as in b(), the low 16 bits pick the case and the high 16 bits carry a sub-id.
     * Cases that break out of the switch return this only while the shared dialog is visible.
     */
    @Override
    public Object c(int type, Object argument) {
        switch ((short) type) {
            case 0:
                return dispatch(259, argument);
            case 1:
                return w();
            case 2:
                return j();
            case 3: {
                Object subChart = app.v("subChartEditor");
                if (subChart != null) {
                    return ((emo.system.ar) subChart).R();
                }
                return null;
            }
            case 4: {
                g.a2.a.an kit = g.f.g_2.c(app);
                if (kit == null) {
                    return null;
                }
                long[] selection = kit.I();
                if (!g.q.c.c_2.ab(kit)
                        && !g.q.c.c_2.aX(kit.X(), selection[2], selection[2 * (int) selection[0] + 1])) {
                    return null;
                }
                return this;
            }
            case 6: {
                // Task panel table in groups of four slots: id, title, an optional second title,
                // and the class name. The 40 slots hold the ten panels 64, 65, 512 to 518 and 67.
                Object[] panes = new Object[40];
                panes[0] = 64;
                panes[1] = "\u56fe\u8868\u6837\u5f0f";
                panes[3] = "emo.chart.control.ChartTaskPanel";
                panes[4] = 65;
                panes[5] = "\u56fe\u8868\u4e09\u7ef4\u89c6\u56fe";
                panes[7] = "emo.chart.control.c";
                panes[8] = 512;
                panes[9] = "\u5e7b\u706f\u7247\u7248\u5f0f";
                panes[11] = "emo.pg.taskpane.y";
                panes[12] = 513;
                panes[13] = "\u8bbe\u8ba1\u6a21\u677f";
                panes[15] = "emo.pg.taskpane.g";
                panes[16] = 514;
                panes[17] = "\u914d\u8272\u65b9\u6848";
                panes[18] = "\u914d\u8272\u65b9\u6848";
                panes[19] = "emo.pg.taskpane.i";
                panes[20] = 515;
                panes[21] = "\u52a8\u753b\u65b9\u6848";
                panes[22] = "\u52a8\u753b\u65b9\u6848";
                panes[23] = "emo.pg.taskpane.f";
                panes[24] = 516;
                panes[25] = "\u81ea\u5b9a\u4e49\u52a8\u753b";
                panes[27] = "emo.pg.taskpane.CustomAnimationPane";
                panes[28] = 517;
                panes[29] = "\u5e7b\u706f\u7247\u5207\u6362";
                panes[31] = "emo.pg.taskpane.a0";
                panes[32] = 518;
                panes[33] = "\u6279\u6ce8";
                panes[35] = "emo.pg.taskpane.p";
                panes[36] = 67;
                panes[37] = "\u5c5e\u6027";
                panes[39] = "g.o.g.ai";
                return panes;
            }
            case 7:
                if (activeDialog != null && activeDialog.q() != null && type >> 16 == -32256) {
                    return activeDialog.a2();
                }
                if (cK() && aa() != null) {
                    return aa().g();
                }
                return null;
            case 8:
                switch (type >> 16) {
                    case 397:
                        switch (aA()) {
                            case 4:
                                // The sorter offers five zoom choices; other views offer eight
                                // percentages plus a fixed final entry.
                                return new String[]{"100%", "75%", "66%", "50%", "33%"};
                            default:
                                return new String[]{"200%", "150%", "100%", "75%", "66%", "50%", "33%", "25%",
                                        "\u6700\u4f73\u5927\u5c0f"};
                        }
                    case 401:
                        return g.a1.b.e.c_2.h;
                    case 597:
                        return new String[]{"\u6700\u7ec8\u72b6\u6001",
                                "\u663e\u793a\u6807\u8bb0\u7684\u539f\u59cb\u72b6\u6001", "\u539f\u59cb\u72b6\u6001"};
                    case 799:
                        return g.a1.b.q.a.l;
                    case 800:
                        return g.a1.b.q.a.m;
                    case 818:
                        return g.e.d.p.a().h();
                    case 819:
                        return g.e.d.p.a().n();
                    case 1607:
                        if (UIConstants.OS == 0) {
                            String[][] info = (String[][]) EClient.getInfo(1L, 1, null);
                            if (info != null) {
                                return info[0];
                            }
                        }
                        return null;
                    default:
                        return null;
                }
            case 9:
                // Providers for sub-ids 818 and 819 are created on first request and then reused.
                if (type >> 16 == 818) {
                    if (dataProvider818 == null) {
                        dataProvider818 = new g.i.d.n();
                    }
                    return dataProvider818;
                }
                if (type >> 16 == 819) {
                    if (dataProvider819 == null) {
                        dataProvider819 = new g.i.d.q();
                    }
                    return dataProvider819;
                }
                return null;
            case 14: {
                if (embedded) {
                    return null;
                }
                g.z.g.c.c_2 slide = doc.Q();
                // The position comes from the current slide, otherwise from b7().hl(). Notes view
                // 3 prefers the cc() page, then the H() master, then g.e.c.c_2.K(0). A non-null
                // argument other than this asks D() with the sub-id, and a null one asks B().
                g.e.c.c_2 position = slide != null ? slide.B() : b7().hl().B();
                if (aA() == 3) {
                    g.z.g.c.i_2 notesPage = doc.cc();
                    if (notesPage != null) {
                        position = notesPage.B();
                    } else {
                        g.z.g.c.h master = doc.H();
                        if (master != null) {
                            position = master.B();
                        } else {
                            position = g.e.c.c_2.K(0);
                        }
                    }
                }
                if (position != null && argument != this) {
                    if (argument != null) {
                        return position.D(slide != null ? slide.ah() : null, type >> 16);
                    }
                    return position.B(slide != null ? slide.ah() : null);
                }
                return position;
            }
            case 15:
                return doc != null ? doc.T() : null;
            case 17:
                return this;
            case 18:
                return mediator;
            case 19: {
                // Sub-ids 2168 and 372 run special command 60 only when app.B().checkState(4) is
                // 0; sub-id 580 calls k() on the menu helper.
                if (type >> 16 != 2168 && type >> 16 != 372 || app.B().checkState(4) != 0) {
                    if (type >> 16 == 580) {
                        bE().k();
                        return this;
                    }
                    return null;
                }
                app.D().doSpecial(8, 60, 0, null);
                return this;
            }
            case 21: {
                Object[] menuSheets = (Object[]) c(14, null);
                if (menuSheets != null) {
                    switch (type >> 16) {
                        case 462:
                            return menuSheets[4];
                        case 466:
                        case 563:
                            return menuSheets[1];
                        default:
                            return null;
                    }
                }
                return null;
            }
            case 32: {
                Object[] params = (Object[]) argument;
                Point point = (Point) params[1];
                if (mediator != null) {
                    mediator.b0(point.x, point.y, (String) params[2], type >> 16);
                    return null;
                }
                break;
            }
            case 37:
                switch (type >> 16) {
                    case 5:
                    case 23:
                        // Each answer depends on toolbarCode: 5 and 23 are true outside codes 33,
                        // 34, 44 and 45; 6, 9, 10, 13, 16, 17 and 30 are true outside 33; 32, 33,
                        // 34 and 44 are true only for 42, 44, 33 and 45; 39 needs a document with
                        // a non-zero G().
                        if (toolbarCode != 33 && toolbarCode != 34 && toolbarCode != 44 && toolbarCode != 45) {
                            return true;
                        }
                        return false;
                    case 6:
                    case 9:
                    case 10:
                    case 13:
                    case 16:
                    case 17:
                    case 30:
                        if (toolbarCode != 33) {
                            return true;
                        }
                        return false;
                    case 32:
                        if (toolbarCode == 42) {
                            return true;
                        }
                        return false;
                    case 33:
                        if (toolbarCode == 44) {
                            return true;
                        }
                        return false;
                    case 34:
                        if (toolbarCode == 33) {
                            return true;
                        }
                        return false;
                    case 39:
                        if (doc != null && doc.G() != 0) {
                            return true;
                        }
                        return false;
                    case 44:
                        if (toolbarCode == 45) {
                            return true;
                        }
                        return false;
                    default:
                        return null;
                }
            case 38: {
                if (embedded) {
                    return null;
                }
                g.z.g.c.c_2 slide = b7().Q();
                return slide != null ? slide.B() : b7().hi().B();
            }
            case 39:
                return c9();
            case 40:
                return ca();
            case 41:
                return bh();
            case 42:
                return an();
            case 43:
                return aA();
            case 44:
                return g.z.j.a0.ac(this);
            case 45:
                return c7();
            case 46:
                return f();
            case 47:
                return f();
            case 48:
                return bE().z((String) argument);
            case 53:
                break;
            case 56: {
                // Items come as name and flag pairs: flag "1" adds bE().z(name) to one compound
                // edit, and any other flag goes to the mediator's a0 with a fixed label. The
                // compound edit is fired as one undoable edit only when its o() is false.
                String[] items = (String[]) argument;
                g.j.e.b compoundEdit = new g.j.e.b();
                int length = items.length;
                for (int i = 0; i < length; i += 2) {
                    if ("1".equals(items[i + 1])) {
                        compoundEdit.f(bE().z(items[i]));
                    } else {
                        ((an) v()).a0(items[i], true, false, "\u7c98\u8d34");
                    }
                }
                if (!compoundEdit.o()) {
                    doc.fireUndoableEditUpdate(compoundEdit, "\u7c98\u8d34");
                }
                return null;
            }
            case 58:
                // A null argument restores the app.K() flag saved by the previous non-null call
                // and resynchronises an isJalsaLio selection when command 902 is set; a non-null
                // argument clears that flag and closes the active view's show helper.
                if (argument == null) {
                    if (wasFlagged) {
                        app.K().gq(true);
                    }
                    if (mediator != null) {
                        ISolidObject[] objs = mediator.getSelectedObjects();
                        if (objs != null && objs[0].isJalsaLio() && app.E().l(902)) {
                            mediator.synchronizeState(mediator.getSelectedObjects());
                        }
                    }
                } else {
                    Object subChart = app.v("subChartEditor");
                    if (subChart != null) {
                        ((emo.system.ar) subChart).a1();
                    }
                    app.b().m(false, b7());
                    boolean isFlagged = app.K().gr();
                    wasFlagged = isFlagged;
                    if (isFlagged) {
                        app.K().gq(false);
                    }
                    if (app.V() instanceof ax) {
                        ax impl = (ax) app.V();
                        if (impl != null) {
                            g.z.a.q helper = impl.aa();
                            if (helper != null && (helper.aB() || helper.cd())) {
                                helper.a4();
                            }
                            g.z.n.b.d.a(app).j(2, null);
                        }
                    }
                }
                return null;
            case 59:
                return app.b();
            case 60:
                return p(-1, null);
            case 61:
                p(-2, null);
                return null;
            case 63:
                if (!embedded && doc != null) {
                    g.z.g.c.c_2 slide = doc.Q();
                    if (slide != null) {
                        return slide.dP();
                    }
                    return doc.ao(0).dP();
                }
                return null;
            case 64:
                if (cK()) {
                    activeDialogHelper.a4();
                    return true;
                }
                return null;
            case 66:
                if (activeDialogHelper != null && activeDialogHelper.as() != null
                        && activeDialogHelper.as().ag()) {
                    return true;
                }
                return null;
            case 257:
            case 258:
            case 259:
            case 260:
            case 261:
            case 262:
            case 263:
                return dispatch(type, argument);
            default:
                return null;
        }
        return activeDialog != null && activeDialog.isVisible() ? this : null;
    }

    /**
     * Builds sorter state 3: viewMode 4, the document zoom when set, a sorter created on first
     * use, toolbar code 33, and a bj selection of type 16384 when there are slides.
     */
    private void bz() {
        doc.cM(3);
        aB(4);
        if (doc.ed() != 0) {
            zoomPercent = doc.ed();
        }
        app.ad();
        taskPane.r.setSelectIndex(1);
        if (sorterView == null) {
            sorterView = new g.z.n.c.a7(doc);
        }
        add(sorterView.c());
        G();
        b9();
        app.G().b(0x21 | doc.G() << 8);
        toolbarCode = 33;
        av();
        if (doc.I() >= 1) {
            bj item = new bj(mediator);
            IAutoShapeManager manager = app.L();
            int[] types = new int[1];
            types[0] = 16384;
            manager.setSelectedObject(types, item);
            app.E().u(38, true);
        }
        app.E().o(59, 0);
        bU(0);
    }

    /**
     * Builds state 9: a mode-9 view created on first use and registered with the mediator, toolbar
     * code 34. A type-12 object on the cc() page is reconnected to the view.
     */
    private void bA() {
        doc.cM(9);
        doc.c9();
        if (extraView == null) {
            extraView = new c_2(this, mediator);
        }
        v().registerView(extraView.K());
        taskPane.r.setSelectIndex(-1);
        add(extraView.c());
        I();
        repaint();
        revalidate();
        extraView.K().setChanged(true);
        b9();
        app.G().b(0x22 | doc.G() << 8);
        toolbarCode = 34;
        aw();
        if (doc.I() <= 0) {
            app.D().B(40);
        } else {
            app.D().k(-1);
        }
        if (doc.cc() != null) {
            g.z.g.c.i_2 notesPage = doc.cc();
            ISolidObject object = notesPage.V(12);
            if (object != null) {
                g.a9.c.ah data = (g.a9.c.ah) object.getDataByPointer();
                g.z.j.a0.u(data.y().X(), object);
                data.aY().b9();
                bc.L(object, extraView.K());
            }
            if (notesPage.ci()) {
                g.z.g.p.av(notesPage, aO());
            }
        }
        app.E().o(59, 0);
        bU(0);
    }

    /**
     * Builds the initial view for the saved state after the editors exist; with emo.system.ar.e
     * set, only the editors are built. In state 0 and the fallback, the notes editor's zoom is
     * stored through cW() unless cd() is set.
     */
    private void bB() {
        bD();
        if (emo.system.ar.e) {
            return;
        }
        int mode = doc.x();
        if (mode == 0) {
            R();
            if (!cd()) {
                g.a2.a.an notesKit = normalPane.H().j();
                int zoom = (int) (g.a2.a.s.aS().h(notesKit) * 100.0F);
                doc.cW(zoom);
            }
            if (UIConstants.OS == 0) {
                normalPane.I.ab();
                normalPane.I.a8(true);
            }
        } else if (mode == 3) {
            bz();
        } else if (mode == 9) {
            bA();
        } else if (mode == 5) {
            viewMode = 5;
            secondaryMode = 0;
            doc.ii(doc.hI(0), -1);
            Q();
            if (UIConstants.OS == 0) {
                masterView.t().ab();
                masterView.t().a8(true);
            }
        } else if (mode == 8) {
            bM();
        } else if (mode == 7) {
            bN();
        } else {
            R();
            g.a2.a.an notesKit = normalPane.H().j();
            int zoom = (int) g.a2.a.s.aS().h(notesKit);
            doc.cW(zoom * 100);
        }
    }

    /**
     * Embedded set-up. openFirst only adds an s pane and defers its set-up through at on the event
     * queue. Otherwise it builds the editors, forces state 0 with orientation 1 and fit off,
     * stores the slide scale, activates and binds the same keys as R(); dd() runs when doc.ej() is
     * negative.
     */
    private void bC(boolean openFirst) {
        if (openFirst) {
            normalPane = new s(this);
            add(normalPane);
            SwingUtilities.invokeLater(new at(this));
        } else {
            bD();
            normalPane.s(doc);
            if (!cd()) {
                g.a2.a.an notesKit = normalPane.H().j();
                int zoom = (int) (g.a2.a.s.aS().h(notesKit) * 100.0F);
                doc.cW(zoom);
            }
            doc.d2(false);
            doc.d4((int) (aN().getViewScale() * 100.0));
            doc.e0(1.0F);
            doc.cM(0);
            doc.e4(1);
            g.a2.c.g_2 layoutInfo;
            if (sideEditor != null && doc.X() != null && (layoutInfo = doc.X().d2()) != null) {
                sideEditor.Z().j().Y().aq(layoutInfo);
            }
            r();
            normalPane.X();
            getInputMap(1).put(KeyStroke.getKeyStroke(117, 0), "FocusNext");
            getActionMap().put("FocusNext", new aw(this, true));
            getInputMap(1).put(KeyStroke.getKeyStroke(117, 1), "FocusPrevious");
            getActionMap().put("FocusPrevious", new aw(this, false));
            getInputMap(1).put(KeyStroke.getKeyStroke(89, 2), "RedoActions");
            getInputMap(1).put(KeyStroke.getKeyStroke(115, 0), "RedoActions");
            getActionMap().put("RedoActions", cJ());
            app.E().u(96, false);
            if (an() != null) {
                app.L().setOutliningExpandAll(1);
            }
            if (UIConstants.OS == 0) {
                normalPane.I.ab();
                normalPane.I.a8(true);
            }
            if (doc.ej() < 0) {
                dd();
            }
        }
    }

    /**
     * Builds normalEditor once. The layout helper is wired into the document model, the model and
     * kit 10's document are linked both ways, and kit 14 gets a g.z.j.x. The editor zoom follows
     * doc.cZ() when it differs: cZ() 75 against an editor zoom of 1.0 applies 75. A side editor is
     * also built unless emo.system.ar.e is set or cd() is true.
     */
    public void bD() {
        if (normalEditor == null) {
            g.r.k.c.h model = doc.ad();
            layoutHelper = n();
            doc.a1(layoutHelper);
            model.aW(layoutHelper, (byte) 1);
            model.aW(new g.z.j.v(model), (byte) 18);
            model.J(layoutHelper);
            g.a2.a.an mainKit = g.a2.a.s.aR().e(doc.F(), 10);
            model.ba(mainKit.X());
            mainKit.X().ba(model);
            if (!emo.system.ar.e) {
                mainKit.em(layoutHelper);
            }
            g.a2.a.an composeKit = g.a2.a.s.aR().e(doc.F(), 14);
            composeKit.X().aW(new g.z.j.x(composeKit.X(), 0), (byte) 1);
            normalEditor = new g.a9.c.o(doc.ad(), 8, app);
            normalEditor.a4(new g.z.j.m(normalEditor, 8));
            normalEditor.k(i());
            g.a2.a.s.aT().e(normalEditor, model, normalEditor.Z().j());
            if (!emo.system.ar.e) {
                normalEditor.em(layoutHelper);
                composeKit.em(layoutHelper);
            } else {
                normalEditor.e(new g.a9.c.z(normalEditor));
            }
            if (normalEditor != null && doc.cZ() != (int) (normalEditor.aN() * 100.0F)) {
                g.a2.b.h.a zoomAttr = new g.a2.b.h.a();
                zoomAttr.a((short) doc.cZ());
                g.a2.a.s.aS().m(normalEditor, zoomAttr);
            }
            app.G().D = doc.cZ() / 100.0F;
            app.D().q();
            if (!emo.system.ar.e && sideEditor == null && !cd()) {
                sideEditor = g.a9.c.h.d6(app, doc.T());
                sideEditor.k(i());
                sideEditor.em(n());
                if (!doc.eF() && !doc.eK() || doc.I() <= 0) {
                    g.z.j.a0.m(doc, sideEditor);
                }
            }
        }
    }

    public am bE() {
        if (menuHelper == null) {
            menuHelper = new am(this, doc);
        }
        return menuHelper;
    }

    public ab bF() {
        if (toolbarHelper == null) {
            toolbarHelper = new ab(this, doc);
        }
        return toolbarHelper;
    }

    /**
     * bG, bH and bI test whether mode is in 0..9, 0..3 and 5..8.
     */
    public boolean bG(int mode) {
        if (mode >= 0 && mode <= 9) {
            return true;
        }
        return false;
    }

    public boolean bH(int mode) {
        if (mode >= 0 && mode <= 3) {
            return true;
        }
        return false;
    }

    public boolean bI(int mode) {
        if (mode >= 5 && mode <= 8) {
            return true;
        }
        return false;
    }

    public g.z.n.c.b bJ(int index) {
        switch (index) {
            case 2:
                return outlineView;
            case 3:
                return notesView;
            default:
                return null;
        }
    }

    /**
     * Maps 0, 1 and 6 to the master view's slide view, 2 to outlineView and 3 to notesView; a
     * missing view gives null.
     */
    private f bK(int index) {
        switch (index) {
            case 0:
            case 1:
            case 6:
                if (masterView != null) {
                    return masterView.t();
                }
                break;
            case 2:
                if (outlineView != null) {
                    return outlineView.t();
                }
                break;
            case 3:
                if (notesView != null) {
                    return notesView.t();
                }
                break;
            default:
                return null;
        }
        return null;
    }

    public g.z.n.c.a bL() {
        if (masterView == null) {
            return null;
        }
        return masterView.s();
    }

    /**
     * Builds state 8 from the document's O() master, registered with the mediator, as viewMode 8.
     */
    private void bM() {
        doc.cM(8);
        g.z.g.c.h notesMaster = doc.O();
        notesView = new g.z.n.c.b(notesMaster);
        mediator.registerView(notesView.t());
        add(notesView.c());
        aB(8);
        app.E().o(59, 0);
        bU(0);
    }

    /**
     * Builds state 7 from doc.aB() as viewMode 7 and reports its ed() value in command 482.
     */
    private void bN() {
        doc.cM(7);
        g.z.g.c.d handoutMaster = doc.aB();
        outlineView = new g.z.n.c.b(handoutMaster);
        mediator.registerView(outlineView.t());
        add(outlineView.c());
        aB(7);
        app.E().o(59, 0);
        bU(0);
        app.E().j(482, handoutMaster.ed());
    }

    private emo.file.print.r bO() {
        return doc.Z();
    }

    private void bP(emo.file.print.r entry) {
        doc.a0(entry);
    }

    public boolean bQ() {
        return layoutDone;
    }

    public b0 bR() {
        if (updateThread == null) {
            updateThread = new b0(doc);
        }
        return updateThread;
    }

    /**
     * Makes sure the side editor exists, through cc(), before returning it; bT() returns it
     * without creating it.
     */
    public g.a2.a.an bS() {
        cc();
        return sideEditor;
    }

    public g.a2.a.an bT() {
        return sideEditor;
    }

    /**
     * Button 0 gets one of two fixed tooltips, the first for curEditModel 1.
     */
    public void bU(int curEditModel) {
        if (taskPane.o != null && taskPane.o.length > 0) {
            taskPane.o[0].setToolTipText(curEditModel == 1
                    ? "\u666e\u901a\u89c6\u56fe\uff08\u6062\u590d\u9762\u677f\uff09"
                    : "\u666e\u901a\u89c6\u56fe");
        }
    }

    /**
     * Maps viewMode to toolbarCode: 0 to 3 give 36 or 32 by orientation, 4 gives 33, 5 and 6 give
     * 42, 7 gives 44, 8 gives 45 and 9 gives 34; other values leave it unchanged.
     */
    public void bV(int mode) {
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
                toolbarCode = doc.af() == 0 ? 36 : 32;
                break;
            case 4:
                toolbarCode = 33;
                break;
            case 5:
            case 6:
                toolbarCode = 42;
                break;
            case 7:
                toolbarCode = 44;
                break;
            case 8:
                toolbarCode = 45;
                break;
            case 9:
                toolbarCode = 34;
                break;
            default:
                break;
        }
    }

    /**
     * Current row of the master outline, normal outline or sorter for states 5, 0 and 3, and -10
     * for any other state.
     */
    public int bW() {
        int mode = doc.x();
        if (mode == 5) {
            return am().Y().aQ();
        }
        if (mode == 0 && doc.af() == 1 || mode == 0) {
            return al().ay().aQ();
        }
        if (mode == 3) {
            return ak().aL();
        }
        return -10;
    }

    public boolean bX() {
        if (doc != null) {
            int mode = doc.x();
            if (mode == 5 && masterView != null) {
                return am().Y().aU();
            }
            if (mode == 0 && normalPane != null && doc.af() == 1) {
                return al().ay().aU();
            }
            if (mode == 3 && sorterView != null) {
                return ak().aO();
            }
        }
        return false;
    }

    public void bY(int index) {
        int mode = doc.x();
        if (mode == 5) {
            am().Y().aN(index);
        } else if (mode != 0) {
            if (mode == 3) {
                ak().aK(index);
            }
        } else {
            al().ay().aN(index);
        }
    }

    public int bZ() {
        return savedIndex;
    }

    /**
     * Saves the current bX() state in allowEdits before calling c(allowEdit) on the timer of the
     * current state's outline or sorter.
     */
    public void c0(boolean allowEdit) {
        allowEdits = bX();
        int mode = doc.x();
        if (mode == 5) {
            am().Y().aP().c(allowEdit);
        } else if (mode == 0) {
            al().ay().aP().c(allowEdit);
        } else if (mode == 3) {
            ak().aP().c(allowEdit);
        }
    }

    public boolean c1() {
        return allowEdits;
    }

    private void c2(boolean isSlideShow) {
        c3(isSlideShow, true);
    }

    /**
     * Closes the helper when it is of kind 1, or for any kind when isSlideShow is set. The helper
     * is closed with a5(fromF4) when cd() or cc() holds, and the field is cleared either way. A
     * show closing over state 0 repaints the normal pane.
     */
    private void c3(boolean isSlideShow, boolean fromF4) {
        if (activeDialogHelper != null && (isSlideShow || activeDialogHelper.c4() == 1)) {
            if (activeDialogHelper.cd()) {
                if (activeDialogHelper.dj() != null && activeDialogHelper.dj().x() == 3
                        && activeDialogHelper.dj().ag() != null) {
                    activeDialogHelper.dj().ag().ak().bi();
                }
                activeDialogHelper.a5(fromF4);
            } else if (activeDialogHelper.cc()) {
                activeDialogHelper.a5(fromF4);
            }
            activeDialogHelper = null;
            if (isSlideShow && doc != null && doc.x() == 0 && normalPane != null) {
                al().repaint();
            }
        }
    }

    /**
     * In state 0, viewMode 2 gives false, orientation 0 gives true only for viewMode 1, and
     * otherwise the result is the inverse of the outline's aU(). State 4 uses the inverse of the
     * sorter's aO(), and all other states give false.
     */
    public boolean c4() {
        int mode = doc.x();
        int current = aA();
        if (mode == 0) {
            if (current == 2) {
                return false;
            }
            if (doc.af() == 0) {
                if (current == 1) {
                    return true;
                }
                return false;
            }
            return !al().ay().aU();
        }
        boolean isInEditMode;
        if (mode == 4) {
            isInEditMode = !ak().aO();
        } else {
            isInEditMode = false;
        }
        return isInEditMode;
    }

    public void c5() {
        SwingUtilities.invokeLater(c6());
    }

    public av c6() {
        if (taskRunner == null) {
            taskRunner = new av(this);
        }
        return taskRunner;
    }

    /**
     * Builds a title from the first slide's ad() object text: carriage returns become spaces, the
     * text is trimmed and cut to 40 characters, and then cut before the first character that is
     * neither a letter, a digit nor a space. Surrogate pairs are skipped as a unit. "Hello, world"
     * gives "Hello", and text starting with such a character gives null.
     */
    public String c7() {
        g.z.g.c.j_2 firstSlide = doc.R(0);
        if (firstSlide != null) {
            String strText = null;
            ISolidObject object = firstSlide.ad();
            if (object != null) {
                strText = g.z.j.a0.s(doc.T(), (g.a9.c.ah) object.getDataByPointer()).replace('\r', ' ');
            }
            if (strText != null && strText != "" && strText.length() > 1) {
                String title = strText.trim();
                if (title.length() > 40) {
                    title = title.substring(0, 40);
                }
                int length = title.length();
                for (int i = 0; i < length; i++) {
                    char ch = title.charAt(i);
                    boolean surrogatePair = false;
                    if (Character.isHighSurrogate(ch) && i + 1 < length
                            && Character.isLowSurrogate(title.charAt(i + 1))) {
                        surrogatePair = true;
                        i++;
                    }
                    if (!Character.isLetterOrDigit(ch) && !Character.isSpaceChar(ch) && !surrogatePair) {
                        if (i == 0) {
                            return null;
                        }
                        return title.substring(0, i);
                    }
                }
                return title;
            }
            return null;
        }
        return null;
    }

    public void c8() {
        statusBridge.c();
    }

    private boolean c9() {
        if (actionListener != null) {
            return true;
        }
        return false;
    }

    private ActionListener ca() {
        return actionListener;
    }

    /**
     * Reloads the view for another window item: releases everything through bk(), rebuilds through
     * h(), and hands the task pane to the app when this is the active view.
     */
    private void cb(emo.doors.a7 item) {
        bk();
        modeSwitcher = (aj) app.D().c(null, 2);
        h(item);
        if (app.V() == this) {
            app.N(taskPane);
        }
        r();
        a5().c();
        revalidate();
    }

    /**
     * Creates the side editor on first use unless g.f.c_2.C is set, holding item.al(true) until it
     * is wired into the normal pane, which the finally block always releases.
     */
    public void cc() {
        if (sideEditor == null && !g.f.c_2.C) {
            converted = false;
            emo.doors.a7 item = doc.T();
            try {
                item.al(true);
                sideEditor = g.a9.c.h.d6(app, item);
                sideEditor.k(i());
                if (!emo.system.ar.e) {
                    sideEditor.em(n());
                }
                if (normalPane != null) {
                    normalPane.H().c().a(sideEditor);
                    normalPane.H().k(sideEditor);
                }
                g.z.j.a0.m(doc, sideEditor);
            } finally {
                item.al(false);
            }
        }
    }

    public boolean cd() {
        return converted;
    }

    public void ce(boolean value) {
        converted = value;
    }

    public int cf() {
        return savedTableRow;
    }

    public void cg(int value) {
        savedSlideIndex = value;
    }

    /**
     * Passing false collapses the pane to a single area: editing stops, e5 is set, the width goes
     * to the bv(0, width) split, and both editors become read-only. Passing true clears e5, forces
     * state 0 again and re-enables the editors.
     */
    public void ch(boolean enabled) {
        s pane = al();
        if (pane != null) {
            if (!enabled) {
                if (v() != null && v().getView() != null && v().getView().isEditing()) {
                    v().getView().stopEdit();
                    v().deSelectAll();
                }
                doc.e5(true);
                pane.q(g.z.g.p.bv(0, getWidth()));
                pane.K(pane.getHeight());
                pane.ae(0);
                pane.X();
                pane.a0();
                if (doc.x() == 0) {
                    app.E().o(59, 1);
                    if (doc.ag() != null) {
                        doc.ag().bU(1);
                    }
                }
                w outline = pane.ay();
                if (outline != null && outline.aP().b()) {
                    outline.aP().c(false);
                }
                if (normalEditor != null) {
                    normalEditor.setEditable(false);
                }
                if (sideEditor != null) {
                    sideEditor.setEditable(false);
                }
            } else {
                doc.e5(false);
                a1(0, true);
                if (normalEditor != null) {
                    normalEditor.setEditable(true);
                }
                if (sideEditor != null) {
                    sideEditor.setEditable(true);
                }
            }
        }
    }

    public boolean ci() {
        return panelEnabled;
    }

    public void cj(boolean enabled) {
        this.panelEnabled = enabled;
        ch(enabled);
    }

    public void ck(boolean allowed) {
        this.editingAllowed = allowed;
    }

    public boolean cl() {
        return editingAllowed;
    }

    /**
     * Creates the 300 ms timer with an au listener on first use; this method does not start it.
     */
    public Timer cm() {
        if (refreshTimer == null) {
            refreshTimer = new Timer(300, new au(this));
        }
        return refreshTimer;
    }

    public void cn(boolean sign) {
        suppressed = sign;
    }

    public boolean co() {
        return suppressed;
    }

    public void cp(boolean flag) {
        pendingRepaint = flag;
    }

    public void cq() {
        doc.fY();
        if (doc.fZ() && doc.x() == 0 && !doc.e6() && al() != null && doc.af() == 1) {
            al().ay().be().p();
        }
    }

    /**
     * cr() and cs() find the helper m of the current state (outline with orientation 1 in state 0,
     * sorter in 3, master outline in 5); cr() calls q(), and cs() returns r() or false when there
     * is none.
     */
    public void cr() {
        int mode = doc.x();
        m handler = null;
        if (mode == 0) {
            if (!doc.e6() && doc.af() == 1) {
                handler = al().ay().be();
            }
        } else if (mode == 3) {
            handler = ak().bg();
        } else if (mode == 5) {
            handler = am().Y().be();
        }
        if (handler != null) {
            handler.q();
        }
    }

    public boolean cs() {
        int mode = doc.x();
        m handler = null;
        if (mode == 0) {
            if (!doc.e6() && doc.af() == 1) {
                handler = al().ay().be();
            }
        } else if (mode == 3) {
            handler = ak().bg();
        } else if (mode == 5) {
            handler = am().Y().be();
        }
        if (handler != null) {
            return handler.r();
        }
        return false;
    }

    public emo.system.ar ct() {
        return app;
    }

    public void cu(emo.system.ar app) {
        this.app = app;
    }

    public aj cv() {
        return modeSwitcher;
    }

    public void cw(aj switcher) {
        modeSwitcher = switcher;
    }

    public g.z.j.k cx() {
        if (drawHelper == null) {
            drawHelper = new g.z.j.k(app);
        }
        return drawHelper;
    }

    /**
     * Setting null disposes the current helper through d() before dropping it.
     */
    public void cy(g.z.j.k drawHelper) {
        if (drawHelper == null && this.drawHelper != null) {
            this.drawHelper.d();
        }
        this.drawHelper = drawHelper;
    }

    public g.a9.a.a.a cz() {
        return cx().b();
    }

    public g.a9.a.a.a cA() {
        return cx().c();
    }

    public g.z.n.c.p cB() {
        return cx().a6();
    }

    public g.a9.a.a.b cC() {
        return cx().a5();
    }

    /**
     * Fits the document size to the screen: the width ratio is used unless it makes the height too
     * tall. A 1920x1080 screen and a 960x720 document give 2.0, then 720 * 2 > 1080, so 1080 / 720
     * = 1.5.
     */
    public double cD() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = doc.a5();
        double scale = (float) screenSize.width / size.width;
        if (size.height * scale > screenSize.height) {
            scale = screenSize.height / size.getHeight();
        }
        return scale;
    }

    /**
     * cE() shrinks the frame by 3 pixels in width and 1 in height, turns fit on and applies the
     * cD() scale; cF() undoes the frame change, turns fit off and applies 1.0 while storing the
     * cD() percentage.
     */
    public void cE() {
        if (aN() != null) {
            Frame frame = app.S();
            if (frame != null) {
                Rectangle bounds = frame.getBounds();
                frame.setBounds(bounds.x + 3, bounds.y, bounds.width - 3, bounds.height - 1);
            }
            al().aH();
            doc.e5(false);
            doc.d2(true);
            double scale = cD();
            aN().u(scale);
            doc.d4((int) (scale * 100.0));
            a1(0, true);
        }
    }

    public void cF() {
        if (aN() != null) {
            Frame frame = app.S();
            if (frame != null) {
                Rectangle bounds = frame.getBounds();
                frame.setBounds(bounds.x - 3, bounds.y, bounds.width + 3, bounds.height + 1);
            }
            al().aI();
            doc.e5(true);
            doc.d2(false);
            double scale = cD();
            aN().u(1.0);
            doc.d4((int) (scale * 100.0));
            a1(0, true);
        }
    }

    public g.z.g.l cG() {
        if (modeSwitcher != null) {
            return modeSwitcher.t();
        }
        return null;
    }

    public boolean cH() {
        if (modeSwitcher != null) {
            return modeSwitcher.u();
        }
        return false;
    }

    /**
     * True when sharing is active (cH()) with slides present and the current slide's owner from
     * cG() is null or differs from app.b2().
     */
    public boolean cI() {
        if (cH() && doc.I() > 0) {
            String owner = cG().E(doc.X().C());
            if (owner == null || !owner.equals(app.b2())) {
                return true;
            }
        }
        return false;
    }

    public a7 cJ() {
        if (redoAction == null) {
            redoAction = new a7(this);
        }
        return redoAction;
    }

    /**
     * True only during the mode-7 show inside this component: a kind-2 helper with a component and
     * the overlay present.
     */
    public boolean cK() {
        if (activeDialogHelper != null && activeDialogHelper.c4() == 2 && overlay != null
                && activeDialogHelper.b7() != null) {
            return true;
        }
        return false;
    }

    public boolean cL() {
        return resetPanels;
    }

    public boolean cM() {
        return taskPaneWasVisible;
    }

    public boolean cN() {
        return fitPending;
    }

    public void cO(boolean pending) {
        fitPending = pending;
    }

    public int cP() {
        return zoomKind;
    }

    public void cQ(int kind) {
        this.zoomKind = kind;
    }

    public int cR() {
        return savedZoom;
    }

    public void cS(int zoom) {
        this.savedZoom = zoom;
    }

    public int cT() {
        return savedState;
    }

    public void cU(int state) {
        savedState = state;
    }

    /**
     * Finds the scroll area of the current viewMode through its container; modes 7 and 8 map to
     * bJ(2) and bJ(3), and modes without a container return null.
     */
    public g.z.n.c.a0 cV() {
        g.z.n.c.a5 container = null;
        switch (viewMode) {
            case 0:
                container = normalPane.aA();
                break;
            case 1:
                container = normalPane.C();
                break;
            case 2:
                container = normalPane.E();
                break;
            case 3:
                container = normalPane.H();
                break;
            case 4:
                if (sorterView != null) {
                    container = sorterView;
                }
                break;
            case 5:
            case 6:
                container = masterView.s();
                break;
            case 7:
            case 8:
                container = bJ(viewMode - 5);
                break;
            default:
                container = null;
                break;
        }
        if (container == null) {
            return null;
        }
        return container.c();
    }

    /**
     * Sends the point to the j() ruler for the left view or the i() ruler otherwise; nothing
     * happens without a scroll area or ruler.
     */
    public void cW(boolean leftView, int x, int y) {
        g.z.n.c.a0 scrollArea = cV();
        if (scrollArea == null) {
            return;
        }
        g.z.n.c.r ruler;
        if (leftView) {
            ruler = scrollArea.j();
        } else {
            ruler = scrollArea.i();
        }
        if (ruler != null) {
            ((g.z.n.c.o) ruler.a()).G(x, y);
        }
    }

    public g.z.i.b cX() {
        return pendingAction;
    }

    public void cY(g.z.i.b action) {
        pendingAction = action;
    }

    /**
     * Restores the smart line spacing flags saved by d0(), by index, only when the snapshot has at
     * least as many entries as the current selection.
     */
    public void cZ(IShapeMediator shapeMediator) {
        if (shapeMediator != null && shapeMediator.getAppType() == 2) {
            ISolidObject[] objs = shapeMediator.getSelectedObjects(2);
            int count = objs != null ? objs.length : 0;
            if (smartSpacing != null && smartSpacing.length >= count) {
                for (int i = 0; i < count; i++) {
                    if (objs[i] != null && objs[i].isJalsaLio()) {
                        objs[i].setSmartChangeLineSpacing(smartSpacing[i]);
                    }
                }
            }
        }
    }

    /**
     * Snapshots hasSmartChangeLineSpacing() of each selected isJalsaLio object of a type-2
     * mediator; other entries stay false.
     */
    public void d0(IShapeMediator shapeMediator) {
        if (shapeMediator != null && shapeMediator.getAppType() == 2) {
            ISolidObject[] objs = shapeMediator.getSelectedObjects(2);
            int count = objs != null ? objs.length : 0;
            smartSpacing = new boolean[count];
            for (int i = 0; i < count; i++) {
                if (objs[i] != null && objs[i].isJalsaLio()) {
                    smartSpacing[i] = objs[i].hasSmartChangeLineSpacing();
                }
            }
        }
    }

    public final boolean d1() {
        return fitToWidth;
    }

    public final void d2(boolean value) {
        fitToWidth = value;
    }

    public final boolean d3() {
        return wasPictureClip;
    }

    public final void d4(boolean value) {
        wasPictureClip = value;
    }

    /**
     * Returns the component that holds the focus for viewMode; in the shape-view modes it falls
     * back to the view itself when nothing is being edited.
     */
    public Component d5() {
        Component editor = null;
        switch (viewMode) {
            case 0:
                if (normalPane != null) {
                    editor = normalPane.ay();
                }
                break;
            case 1:
                editor = normalEditor;
                break;
            case 2:
            case 5:
            case 7:
            case 8:
            case 9: {
                ShapeView view = mediator.getView();
                if (view != null && view.getEditor() != null) {
                    editor = view.getEditor();
                    break;
                }
                editor = (Component) view;
                break;
            }
            case 3:
                if (normalPane != null && normalPane.H() != null) {
                    editor = normalPane.H().j();
                }
                break;
            case 4:
                if (sorterView != null) {
                    editor = sorterView.h();
                }
                break;
            case 6:
                if (masterView != null) {
                    editor = masterView.Y();
                }
                break;
            default:
                break;
        }
        return editor;
    }

    public void d6() {
        // Re-applies the current slide's layout to the side editor only when the normal pane is
        // taller than its M() value plus 4 DPI-adjusted pixels.
        if (normalPane != null && normalPane.getHeight() > normalPane.M() + UIConstants.DPIAdjust(4)) {
            g.z.j.a0.k(sideEditor, doc.X().d2());
            normalPane.H().c().revalidate();
        }
    }

    public boolean d7() {
        if (activeDialogHelper != null && activeDialogHelper.cW()) {
            return true;
        }
        return false;
    }

    public void d8() {
        if (cK()) {
            activeDialogHelper.D();
        }
    }

    public void d9() {
        if (cK()) {
            activeDialogHelper.O(activeDialogHelper.am);
        }
    }

    /**
     * Consumes newDocPending once, passing the document to the embed info when it has a negative
     * ej() and its window item reports bb(1) of 0.
     */
    public void da(g.z.g.o document) {
        if (newDocPending && embedInfo != null && embedInfo.i >= 0 && document != null && document.ej() < 0
                && document.T() != null && document.T().q() != null && document.T().q().bb(1) == 0) {
            newDocPending = false;
            embedInfo.o(document);
        }
    }

    /**
     * Shows the embed slide label as index over embedInfo.p(2), with subtitle p(7) for the first
     * slide and p(8) otherwise.
     */
    public void db(int index) {
        String target = "\u5e7b\u706f\u7247 " + index + " / " + embedInfo.p(2);
        taskPane.f(target);
        taskPane.g(embedInfo.p(index == 1 ? 7 : 8));
    }

    public void dc() {
        int firstSlide = Integer.parseInt(embedInfo.p(2));
        db(firstSlide);
        normalPane.aN(firstSlide - 1);
    }

    /**
     * Leaves embedded display: the current slide follows the slide view's cu(), and the regular
     * slide label returns.
     */
    public void dd() {
        ba slides = aN();
        doc.aa(slides.cu());
        embedded = false;
        b4(doc.P(), doc.I());
    }

    /**
     * For event 512 with embed info, writes the document back when its window item reports bb(1)
     * of 0; the method returns true in every case.
     */
    @Override
    public boolean e(g.j.a.a event) {
        if (event != null && event.c() == 512 && embedInfo != null && doc != null && doc.T().q() != null) {
            if (doc.T().q().bb(1) == 0) {
                embedInfo.r(doc);
            }
            return true;
        }
        return true;
    }

    public boolean de() {
        if (activeDialogHelper != null && activeDialogHelper.c4() == 1) {
            return true;
        }
        return false;
    }

    /**
     * True when the component exists and either force is set or its size differs from width and
     * height.
     */
    public boolean df(JComponent component, int width, int height, boolean force) {
        if (component != null && (force || component.getWidth() != width || component.getHeight() != height)) {
            return true;
        }
        return false;
    }

    public void dg() {
        if (de()) {
            activeDialogHelper.a4();
        }
    }

    /**
     * Reserves 16 DPI-adjusted pixels at the bottom of the master view, or else the normal pane,
     * when add is set, and stores a positive previous scale through cY().
     */
    public void dh(boolean add, int lastScaleRate) {
        int bottomInset = add ? UIConstants.DPIAdjust(16) : 0;
        if (masterView != null) {
            masterView.P(bottomInset);
        } else if (normalPane != null) {
            normalPane.ar(bottomInset);
        }
        if (lastScaleRate > 0 && doc != null) {
            doc.cY(lastScaleRate);
        }
    }

    /**
     * True for modes 0, 1, 3 and 6, where the zoom belongs to an editor or outline rather than the
     * shape view.
     */
    public boolean di(int mode) {
        if (mode != 0 && mode != 3 && mode != 1 && mode != 6) {
            return false;
        }
        return true;
    }

    /**
     * Calls OleObject.opOpeningObjects(…, 3) on the window's items before a view change.
     */
    public void dj() {
        emo.doors.a7 item;
        if (doc != null && (item = doc.T()) != null && item.q() != null) {
            OleObject.opOpeningObjects(item.q(), 3);
        }
    }

    public boolean dk() {
        return newDocPending;
    }

    public boolean dl() {
        return previewActive;
    }
}
