/*
 * Implements a document editing view on top of g.a2.a.an that builds or adopts a document and
 * routes key, mouse, focus and input-method events into paragraph-aware editing. Format changes go
 * through o, q and r, which record into the object returned by m(); p commits such a change and
 * then marks the move and table buttons dirty, so that jc and jd rebuild those buttons only when
 * needed. Deletions enter through ej, which splits a range around the g.r.j.c.i_2 nodes that cover
 * its ends before calling bk. bk handles protection, cell marks, fields, spelling marks and list
 * attributes. Input-method composition keeps the uncommitted text between two document marks, e7
 * and e8, which handleTextChanged, c8 and finishComposition create and release. The event sources
 * fc, es, et and eu all report to actionPerformed, and aZ stops them and releases listeners,
 * helpers and the document in a fixed order.
 */
package g.a9.c;

import emo.commonkit.spell.spelling.ControlSpelling;
import emo.ebeans.EAction;
import emo.ebeans.InstantBar;
import emo.ebeans.UIConstants;
import emo.eiobeans.IBean;
import emo.enative.GrabTextInfo;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.ShellMethods;

import app.chart.ui.a;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.font.TextHitInfo;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.im.InputContext;
import java.awt.im.InputMethodRequests;
import java.text.AttributedCharacterIterator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;

public class o extends g.a2.a.an {
    /** 保护视图状态 */
    private boolean protectedView;
    /** 文档是否需要进行优化的状态 */
    private boolean optimizeFlag;
    /** 高亮显示拼写错误需要的信息 */
    private int spellHighlightIndex = -1;
    /**
     * Holds the bar built by jg. jg closes the previous bar before building another, and aZ closes
     * it.
     */
    private InstantBar instantBar;
    /**
     * Offset passed through jh and read through ji. It is created on the first jh call and cleared
     * in aZ.
     */
    private Point instantBarOffset;
    /** 可移动对象 */
    private g.a9.d.w.g_2 moveButton;
    /** 可移动表格 */
    private g.a9.d.w.b tableMoveButton;
    /** 可插入行 */
    private g.a9.d.w.c_2 insertRowButton;
    /** 可调整大小 */
    private a resizeButton;
    protected transient boolean E;
    /**
     * Set by ja after every commit in p, q and r, and cleared by jc and j3. While it is false and
     * jc is not forced, the move button is not recomputed.
     */
    private transient boolean moveButtonDirty;
    /**
     * Set by jb and cleared by jd and j4. It plays the same role for the three table buttons that
     * moveButtonDirty plays for the move button.
     */
    private transient boolean tableButtonsDirty;
    /**
     * When true, losing focus on OS 1 and disposing both remove the table buttons through j6.
     */
    private transient boolean tableButtonsPending;
    /**
     * Created lazily by gD. gE returns it without creating it, so gE can return null.
     */
    private v auxHandler;
    /**
     * Created on demand by ae, replaced through af and dropped by ag. A replaced watch is released
     * with b(), and aZ finishes it with F().
     */
    private g.r.k.a.g_2 primaryWatch;
    /**
     * Same life cycle as primaryWatch, driven by fA, fB and fC.
     */
    private g.r.k.a.g_2 secondaryWatch;
    /**
     * Set through b5 and read through b6. aZ calls d() on it before dropping it.
     */
    private emo.system.a formatManager;
    /**
     * Set by cF, which immediately runs U() so the new value takes effect.
     */
    private boolean refreshFlag;
    private boolean canDispatchEvent;
    private boolean optionFlag;
    private int optionValue;
    /**
     * When true, processMouseMotionEvent hands drag events to g.a9.a.b.b before deciding whether
     * to dispatch them itself.
     */
    private boolean autoscrollEnabled;
    /**
     * Starts true and is changed only through cN.
     */
    private boolean enabledFlag = true;
    /**
     * Created lazily by iG and released with F() in aZ.
     */
    protected g.a9.e.a9.b ae;
    /**
     * Created lazily by iQ and released with a() in aZ.
     */
    private g.a9.e.g.a changeHandler;
    /** 是否触发onchange事件 */
    private boolean onChangeEnabled;
    /**
     * Created lazily by iR. iT(-1) calls a() on it, and aZ calls b() on it.
     */
    private g.a9.e.g.c_2 changeRecorder;
    /**
     * Set by iT unless iX() reports the lock. Passing -1 also calls a() on changeRecorder.
     */
    private int changeId;
    /**
     * While true, iT ignores every request, so changeId and changeRecorder keep their state.
     */
    private boolean caretLocked;
    private boolean optimizeEnabled;
    /**
     * While true, p returns at once without committing, so edits made while typing are not
     * committed one by one.
     */
    private boolean typing;
    private g.i.l.d floatPanel;
    /**
     * Returned by X() instead of the base document while fu() is nonzero. It is set through it().
     */
    private transient g.r.k.c.h alternateDocument;
    /**
     * Copied from the ci() of a document passed to the constructor; a document created internally
     * leaves it false.
     */
    private transient boolean presentationMode;
    /**
     * Created or cleared by jn according to the popup type.
     */
    private g.a9.e.u.a predictData;
    /**
     * Nonzero while a popup type is set through jn. handleAction reads it through i0() to ignore
     * most timer events while it is set.
     */
    private int popupType;
    private String wordCaseType;
    /**
     * Captured by jn only at the moment popupType leaves 0, so it keeps the view as it was before
     * the first popup.
     */
    private Rectangle popupVisibleRect;
    private long checkId;
    /**
     * Set through jC. bk sets it to true when a deletion is widened to a whole type-9 field.
     */
    private boolean packedDocument;
    private boolean paraSplitMark;
    private boolean dpsFixFlag;
    /**
     * Set when focus loss hides the move button. The next focus gain tries to restore the button
     * once and then clears this flag.
     */
    private boolean moveButtonHidden;
    private byte appType;
    private int[] sizeHint;
    private g.a9.j.b.b linkedView;
    /**
     * White with zero alpha. It is used as the background while hR() is true and as the fill while
     * hS() is true.
     */
    private static Color TRANSPARENT = new Color(255, 255, 255, 0);

    /**
     * Same as o(viewType, null); that constructor adds the extra setup for view types 15 to 18.
     */
    public o(int viewType) {
        this(viewType, null);
    }

    /**
     * Builds the view without a document. For view types 15, 16, 17 and 18 it then installs a
     * g.a2.a.f created with the same type; every other type gets no such object.
     */
    public o(int viewType, emo.system.ar app) {
        this(null, viewType, app);
        if (viewType == 15) {
            a4(new g.a2.a.f(this, 15));
        } else if (viewType == 16) {
            a4(new g.a2.a.f(this, 16));
        } else if (viewType == 18) {
            a4(new g.a2.a.f(this, 18));
        } else if (viewType == 17) {
            a4(new g.a2.a.f(this, 17));
        }
    }

    public o(g.r.k.c.h document, int viewType) {
        this(document, viewType, null);
    }

    public o(g.r.k.c.h document, int viewType, emo.system.ar app) {
        // i_3 and f2 must be assigned before createDocument runs, because createDocument passes
        // i_3 on when it builds the default document.
        this.i_3 = app;
        this.f2 = viewType;
        if (document == null) {
            // With no document supplied, createDocument builds a g.a9.h.b5 for this view type.
            this.f1 = createDocument(viewType);
        } else {
            this.f1 = document;
        }
        // Only a supplied document sets the presentation state through d5(document.ci()).
        if (document != null) {
            d5(document.ci());
        }
        fa(true);
        // Mask 2056 is KEY_EVENT_MASK plus INPUT_METHOD_EVENT_MASK. processKeyEvent and
        // processInputMethodEvent therefore receive events even when no listener is registered.
        enableEvents(2056L);
        // Only views for which h.e(f2) is false become global AWT listeners and keep the system
        // event queue in eG. aZ removes the listener under the same test, and eventDispatched does
        // nothing while eG is null.
        if (!h.e(this.f2)) {
            Toolkit.getDefaultToolkit().addAWTEventListener(this, 788552L);
            eG = Toolkit.getDefaultToolkit().getSystemEventQueue();
        }
        // Disables focus traversal keys, so Tab reaches processKeyEvent instead of moving focus to
        // another component.
        setFocusTraversalKeysEnabled(false);
        // Z() creates f3 on its first call, so setUI receives the same object that later Z() calls
        // return.
        setUI(Z());
        i(new ap(this));
        eU = new p(this);
        setOpaque(true);
        g.a6.d.a.r.k(this);
        if (UIConstants.OS == 1) {
            em(g_2.a());
        }
    }

    @Override
    public g.r.k.c.h createDocument(int viewType) {
        return new g.a9.h.b5(emo.doors.n.a.c(i_3), viewType);
    }

    @Override
    public void eventDispatched(AWTEvent event) {
        // eG is set only for views registered as AWT listeners and is cleared in aZ, so after
        // dispose every event is ignored here.
        if (eG == null) {
            return;
        }
        Object source = event.getSource();
        int id = event.getID();
        // For window events from emo.system.a3, IDs 204, 206 and 208 (deiconified, deactivated,
        // lost focus) set g.a2.b.a.a.h. IDs 203, 205 and 207 (iconified, activated, gained focus)
        // clear it, and if it was set when cleared, g.a2.b.a.a.g_3 is raised.
        if (source instanceof emo.system.a3) {
            boolean pressed = id == 206 || id == 204 || id == 208;
            boolean released = id == 205 || id == 203 || id == 207;
            if (pressed) {
                g.a2.b.a.a.h = true;
            } else if (released) {
                if (g.a2.b.a.a.h) {
                    g.a2.b.a.a.g_3 = true;
                }
                g.a2.b.a.a.h = false;
            }
        }
        // When an editor component sees a key press (401) or an invocation event (1200), and the
        // next queued event is a key press with a code from 3 to 40, that queued press is
        // consumed. The first queued key-typed (400) and key-pressed events are consumed as well.
        if (source instanceof g.a2.a.an && (id == 401 || id == 1200)) {
            AWTEvent next = eG.peekEvent();
            if (next instanceof KeyEvent && next.getID() == 401) {
                // 只在特定键起作用
                if (!isConsumableKey(((KeyEvent) next).getKeyCode())) {
                    return;
                }
                ((KeyEvent) next).consume();
                KeyEvent typed = (KeyEvent) eG.peekEvent(400);
                KeyEvent pressedEvent = (KeyEvent) eG.peekEvent(401);
                if (typed != null) {
                    typed.consume();
                }
                if (pressedEvent != null) {
                    pressedEvent.consume();
                }
            }
        }
    }

    /**
     * Accepts key codes 3 through 40 inclusive. In KeyEvent this range runs from VK_CANCEL to
     * VK_DOWN and includes Enter, Backspace, Tab, Escape, Space, Page Up, Page Down, End, Home and
     * the arrow keys.
     */
    private boolean isConsumableKey(int keyCode) {
        if (keyCode >= 3 && keyCode <= 40) {
            return true;
        }
        return false;
    }

    @Override
    public g.r.k.c.p m() {
        if (X() instanceof g.a9.h.b5) {
            g.r.k.c.s doc = ((g.a9.h.b5) X()).b8();
            if (doc instanceof g.r.k.c.p) {
                return (g.r.k.c.p) doc;
            }
        }
        return null;
    }

    @Override
    public void o(g.j.e.b table) {
        if (m() != null && !b3()) {
            int appId = O();
            // With no table, g.a2.a.a.b.M builds one unless the app id passes g.a2.a.s.f or
            // g.a2.a.s.bI. In that case m().ax() must be true and the table comes from
            // g.f.c_2.at(X()).aE; otherwise nothing is recorded.
            if (table == null) {
                if (!g.a2.a.s.f(appId) && !g.a2.a.s.bI(appId, i_3)) {
                    table = g.a2.a.a.b.M(this);
                } else {
                    if (!m().ax()) {
                        return;
                    }
                    table = g.f.c_2.at(X()).aE(this);
                }
            } else if (g.a2.a.s.f(appId) && !m().ax()) {
                X().Q(table);
                return;
            }
            // For app id 12, or when h.b holds, each key from cg() becomes emo.commonkit.at.ai
            // followed by that character and the aU() group string. An empty key set falls back to
            // the single bc() character. For keys 'a' and 'b' with group "g", the table gets
            // ai+"ag" and ai+"bg".
            if (appId == 12 || h.b(appId)) {
                emo.interfaces.ss.ah formatSettings = f1.av().q().av();
                int[] keySet = formatSettings.cg();
                int length = keySet.length;
                String group = formatSettings.aU().intern();
                String[] escapeKey;
                if (length != 0) {
                    escapeKey = new String[length];
                    for (int index = 0; index < length; index++) {
                        escapeKey[index] = "" + emo.commonkit.at.ai
                                + new String(new char[]{(char) keySet[index]}).concat(group);
                    }
                } else {
                    char escapeChar = (char) formatSettings.bc();
                    escapeKey = new String[1];
                    escapeKey[0] = "" + emo.commonkit.at.ai + new String(new char[]{escapeChar}).concat(group);
                }
                table.m(escapeKey);
            }
            // For app ids passing g.a2.a.s.f, the table also goes through g.z.g.p.cQ before m().ap
            // records it.
            if (g.a2.a.s.f(appId)) {
                g.z.g.p.cQ(g.f.c_2.at(X()), table);
            }
            m().ap(table);
        }
    }

    @Override
    public void n() {
        jt(false);
        o(null);
    }

    @Override
    public void p(String cause) {
        // While hY() reports typing, nothing is committed, the change id is kept and the button
        // dirty flags are not touched.
        if (hY()) {
            return;
        }
        // iT(-1) resets changeId and calls a() on changeRecorder, unless iX() reports the lock.
        iT(-1);
        g.r.k.c.p doc = m();
        if (doc != null && !b3()) {
            g.j.e.c_2 handle = doc.ao();
            // As in is, q and r, a g.a2.a.a.b handle is given K(this) before the change is
            // recorded.
            if (handle instanceof g.a2.a.a.b) {
                ((g.a2.a.a.b) handle).K(this);
            }
            // In protected view the document is cast to g.a2.c.ae and committed with ay. In any
            // other view af commits it.
            if (js()) {
                ((g.a2.c.ae) doc).ay(cause);
            } else {
                doc.af(cause);
            }
            if (i_3 != null) {
                i_3.D().a();
                // 保护视图情况下 不弹出对话框提示需保存
                if (!protectedView && handle != null) {
                    g.a9.e.r.j_2.a7(gP());
                    g.a9.d.a1.p.v(i_3, cause);
                }
            }
        }
        // Outside protected view gl(true) is called. In protected view optimizeFlag is set and
        // gj(false) is called instead, the reverse of n(), which clears optimizeFlag.
        if (!protectedView) {
            gl(true);
        } else {
            jt(true);
            gj(false);
        }
        // Marks the move button and the table buttons dirty, so the next jc and jd calls recompute
        // them.
        ja();
        jb();
    }

    /**
     * Commits the change with aA on a g.a2.c.ae document. Unlike p it does no notification, no iT
     * reset, no flag updates and no button marking.
     */
    public void is() {
        g.r.k.c.p doc = m();
        if (doc != null && !b3() && doc instanceof g.a2.c.ae) {
            g.j.e.c_2 handle = doc.ao();
            if (handle instanceof g.a2.a.a.b) {
                ((g.a2.a.a.b) handle).K(this);
            }
            ((g.a2.c.ae) doc).aA();
        }
    }

    @Override
    public void q(String tfVar, String text, long length, boolean repaint) {
        if (m() != null && !b3()) {
            g.j.e.c_2 handle = m().ao();
            if (handle instanceof g.a2.a.a.b) {
                ((g.a2.a.a.b) handle).K(this);
            }
            g.o.d.c_2 canvas = g.o.f.g_2.aG(i_3);
            g.o.f.b.d undoData = null;
            if (canvas != null) {
                g.o.f.k recorder = g.o.f.k.A(i_3);
                undoData = new g.o.f.b.d(canvas, 4, recorder, i_3.ae());
            }
            m().ag(tfVar, text, length, repaint, undoData);
            if (i_3 != null) {
                i_3.D().a();
                g.a9.e.r.j_2.a7(gP());
                if (!protectedView) {
                    g.a9.d.a1.p.u(i_3);
                }
            }
        }
        // The flag updates and button marking run even when m() is null or b3() is true, so the
        // buttons are recomputed after every call.
        if (!protectedView) {
            gl(true);
        } else {
            gj(false);
        }
        ja();
        jb();
    }

    @Override
    public void r(g.j.e.c_2 table, String tfVar) {
        iT(-1);
        g.r.k.c.p doc = m();
        if (doc != null && !b3()) {
            g.j.e.b cell;
            if (table instanceof g.j.e.b) {
                cell = (g.j.e.b) table;
            } else {
                cell = new g.j.e.b();
                cell.f(table);
            }
            int appId = O();
            if (appId == 12 || h.b(appId)) {
                // Unlike o, the format settings come from i_3.J().Q().av(), and a null result
                // means no escape keys are set.
                emo.interfaces.ss.ah formatSettings = i_3.J().Q().av();
                if (formatSettings != null) {
                    int[] keySet = formatSettings.cg();
                    int length = keySet.length;
                    String group = formatSettings.aU().intern();
                    String[] escapeKey;
                    if (length != 0) {
                        escapeKey = new String[length];
                        for (int index = 0; index < length; index++) {
                            escapeKey[index] = "" + emo.commonkit.at.ai
                                    + new String(new char[]{(char) keySet[index]}).concat(group);
                        }
                    } else {
                        char escapeChar = (char) formatSettings.bc();
                        escapeKey = new String[1];
                        escapeKey[0] = "" + emo.commonkit.at.ai + new String(new char[]{escapeChar}).concat(group);
                    }
                    cell.m(escapeKey);
                }
            }
            // As in p, protected view commits through the g.a2.c.ae method aC, and other views
            // commit through an.
            if (js()) {
                ((g.a2.c.ae) doc).aC(cell, tfVar);
            } else {
                doc.an(cell, tfVar);
            }
            if (i_3 != null) {
                i_3.D().a();
                g.a9.e.r.j_2.a7(gP());
                if (!protectedView) {
                    g.a9.d.a1.p.u(i_3);
                }
            }
            if (!protectedView) {
                gl(true);
            } else {
                jt(true);
                gj(false);
            }
        }
        // X().av().ao(true) runs on every call, including those that recorded nothing.
        X().av().ao(true);
    }

    @Override
    public void B(g.a2.a.c_2 keyEditor) {
        // Stores the key editor. processKeyBinding lets it handle unconsumed events, and
        // handleAction flushes its pending text on fc events.
        this.eY = keyEditor;
    }

    @Override
    public void E(g.r.k.c.h document) {
        g.a2.a.s.aT().g(this);
        this.f1.K(Z().m());
        this.f1 = document;
        this.f1.J(Z().m());
        Z().j().P(document);
        g.a2.a.s.aT().e(this, document, Z().j());
        repaint();
    }

    @Override
    public g.r.k.c.h X() {
        if (fu() != 0 && alternateDocument != null) {
            return alternateDocument;
        }
        return super.X();
    }

    /**
     * Sets the document that X() substitutes while fu() is nonzero. null restores the base
     * document.
     */
    public void it(g.r.k.c.h document) {
        this.alternateDocument = document;
    }

    @Override
    public void processFocusEvent(FocusEvent event) {
        int id = event.getID();
        // On focus loss (1005): m().ak() runs except in view type 7. For views passing
        // g.a2.a.s.g(O()), the shared g.a2.a.s helpers are reset, A().S(true) is called when focus
        // moves to an IBean, and a selected text region whose content type is 10 gets aw().
        if (id == 1005) {
            if (f2 != 7 && m() != null) {
                m().ak();
            }
            if (g.a2.a.s.g(O())) {
                g.a2.a.s.aJ().e();
                g.a2.a.s.aK().e();
                g.a2.a.s.aM();
                Component opposite = event.getOppositeComponent();
                if (opposite != null && opposite instanceof IBean) {
                    A().S(true);
                }
                if (aM() != null && aM().getSelectedObjects() != null) {
                    g.a9.e.ag.r textRegion = (g.a9.e.ag.r) a2().P();
                    g.o.k content = textRegion != null ? textRegion.y() : null;
                    if (content != null && content.e() == 10) {
                        textRegion.aw();
                    }
                }
            }
            // On OS 1, pending table buttons are removed through j6 and hV(false, false) is
            // called.
            if (UIConstants.OS == 1) {
                if (tableButtonsPending) {
                    j6();
                }
                hV(false, false);
            }
            // When i_3.o is set, the move button is hidden and moveButtonHidden records this for
            // the next focus gain.
            if (i_3.o != null && moveButton != null) {
                j7(false);
                moveButtonHidden = true;
            }
        }
        // 1004 is FOCUS_GAINED. This branch runs only for views passing g.a2.a.s.g(f2): it calls
        // in(false), a8(false) on the drawing pane, and A().S(false) when A().a1() holds.
        if (id == 1004 && g.a2.a.s.g(f2)) {
            in(false);
            g.r.k.a.i_2 drawPane = a2() == null ? null : a2().L();
            if (drawPane != null) {
                ((g.a9.c.a.q) drawPane).a8(false);
            }
            if (A() != null && A().a1()) {
                A().S(false);
            }
            int os = UIConstants.OS;
            // The move button is restored only when exactly one object is selected, that object is
            // not JalsaLio, and the mediator accepts it through aX.
            if (i_3.o == null && moveButton != null && moveButtonHidden) {
                IShapeMediator mediator = aM();
                if (mediator != null) {
                    ISolidObject[] selected = mediator.getSelectedObjects();
                    if (selected != null && selected.length == 1 && !selected[0].isJalsaLio()
                            && ((g.a9.e.ag.m) mediator).aX(selected[0])) {
                        moveButton.a(i_3, selected[0]);
                    }
                }
                // moveButtonHidden is cleared even when no object qualifies, so the button is
                // restored at most once for each time it was hidden.
                moveButtonHidden = false;
            }
        }
        super.processFocusEvent(event);
    }

    /**
     * 获得编辑状态切换到非编辑状态时的通知事件
     */
    @Override
    public void hX(boolean editing, boolean again) {
        gu(editing);
        // The move button follows the editing state except when editing and again are both true,
        // in which case its visibility is left as it is. The table buttons always follow the
        // editing state.
        if (!again || !editing) {
            j7(editing);
        }
        j8(editing);
    }

    @Override
    public void processKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Key codes 16, 17 and 18 are Shift, Control and Alt. modifierKey marks events for those
        // keys themselves, while modifierDown checks the held modifiers of any key.
        boolean modifierKey = keyCode == 16 || keyCode == 17 || keyCode == 18;
        boolean modifierDown = event.isShiftDown() || event.isAltDown() || event.isControlDown();
        boolean textView = g.a2.a.s.g(f2);
        // Views passing g.a2.a.s.g drop every key event while fl() holds or while i_3.P() is 0. In
        // ink-mark mode they drop every key except Escape (27).
        if (textView && fl()) {
            return;
        }
        if (textView && i_3.P() == 0) {
            return;
        }
        if (textView && aM() != null && aM().getView().isInkMark() && keyCode != 27) {
            return;
        }
        // Home (36), while az() on f6 is true, moves a7() to the offset of mark e7. ag and a2 on
        // f6 are switched off around the move and restored in reverse order.
        if (keyCode == 36 && ((f) a7()).az()) {
            f6.ag(false);
            f6.a2(false);
            a7().k(this.f1.bU().f(e7));
            f6.a2(true);
            f6.ag(true);
        }
        boolean controlWasDown = this.cS;
        // cS follows the Control key: a press (401) sets it and a release (402) clears it. cC
        // exposes it.
        if (event.getID() == 401 && keyCode == 17) {
            this.cS = true;
        }
        // A press without Shift, Alt or Control, other than Escape or F10 (121), sets ep. A Space
        // press also sets eq. The release branch below reads and clears both flags.
        if (!modifierDown && event.getID() == 401 && keyCode != 27 && keyCode != 121) {
            this.ep = true;
            if (keyCode == 32) {
                eq = true;
            }
        }
        // In view types 15 to 18 without gz(), every key calls m().ak(). Views not passing
        // g.a2.a.s.f call it for typed events whose time differs from g.a2.a.am.b and whose
        // character passes the b8 test, and for any event that g.a2.a.am.e rejects.
        if (f2 >= 15 && f2 <= 18 && !gz()) {
            if (m() != null) {
                m().ak();
            }
        } else if (!g.a2.a.s.f(f2)) {
            if (event.getID() == 400 && event.getWhen() != g.a2.a.am.b
                    && (emo.commonkit.font.b8.c(g.a2.a.am.c, false)
                    || emo.commonkit.font.b8.c(event.getKeyChar(), false)) && m() != null) {
                m().ak();
            }
            if (!g.a2.a.am.e(event) && m() != null) {
                m().ak();
            }
        }
        // Up, Down, Left, Right and Enter go to the visible list from g6() instead of this view. A
        // press moves focus to that list and is forwarded to it, and every such event stops here.
        boolean navigationKey = keyCode == 38 || keyCode == 40 || keyCode == 37 || keyCode == 39 || keyCode == 10;
        g.a9.d.ac.v autoCompleteList = g6();
        if (navigationKey && autoCompleteList != null && autoCompleteList.v()) {
            if (event.getID() == 401) {
                autoCompleteList.requestFocus();
                autoCompleteList.processKeyEvent(event);
            }
            return;
        }
        char keyChar = event.getKeyChar();
        // While fh is set, the superclass does not see the event, but the auto-finish, release and
        // onchange handling below still runs.
        if (!fh) {
            super.processKeyEvent(event);
        }
        boolean autoFinish = false;
        Boolean jalsaLioEditing = false;
        IShapeMediator mediator = aM();
        if (mediator != null && mediator.getEditObject() != null && mediator.getEditObject().isJalsaLio()) {
            jalsaLioEditing = true;
        }
        // A typed Space, Enter or ideographic full stop (U+3002) sets autoFinish. This does not
        // happen while a JalsaLio object is being edited, or for Enter typed with modifiers
        // exactly Control (2) or Alt (8) when h.d(f2) or g.a2.a.s.bk holds for the caret.
        if (event.getID() == 400) {
            boolean listContext = h.d(f2) || g.a2.a.s.bk(a7().q());
            if (!jalsaLioEditing && (keyChar != '\n' || !listContext
                    || event.getModifiers() != 2 && event.getModifiers() != 8)) {
                if (keyChar == ' ' || keyChar == '\n' || keyChar == '\u3002') {
                    autoFinish = true;
                }
            } else {
                autoFinish = false;
            }
        }
        if (event.getID() == 402 && keyCode == 17) {
            this.cS = false;
        }
        // Runs on the release of a non-modifier key or on an autoFinish character. ep is read and
        // cleared. A Space release without a recorded Space press (eq false) is plainSpace: it
        // neither passes the caret to eZ nor runs the correction.
        if (!modifierKey && (event.getID() == 402 || autoFinish)) {
            boolean typedSincePress = this.ep;
            this.ep = false;
            boolean plainSpace = keyCode == 32 && !eq;
            if (eZ != null && f6 != null && !plainSpace) {
                eZ.i(f6.q());
            }
            eq = false;
            boolean autoCorrectPending = D() != null && D().r();
            char releasedChar = event.getKeyChar();
            boolean instantInsertChar = releasedChar == '*' || releasedChar == '"' || releasedChar == '_';
            // The correction runs only when D().r() holds or autoFinish is set. D().q(false) is
            // called before the remaining checks.
            if (autoCorrectPending || autoFinish) {
                if (plainSpace) {
                    return;
                }
                D().q(false);
                if (typedSincePress || autoFinish || instantInsertChar || g.a2.a.s.d(f2) && event.getID() == 402
                        && (aM() == null || aM().getView() == null || !aM().getView().isEditing())) {
                    // previousChar is the character before the caret, or '\0' when the caret
                    // equals f1.ay(caret). The step continues only when it equals the key
                    // character, when both are line breaks (CR or LF), or when the key is Space.
                    // For example, typing 'x' after 'y' returns here.
                    long caret = cV();
                    char previousChar = caret == this.f1.ay(caret) ? '\0' : this.f1.bq(caret - 1L);
                    if (previousChar != keyChar
                            && (previousChar != '\r' && previousChar != '\n' || keyChar != '\r' && keyChar != '\n')
                            && keyChar != ' ') {
                        return;
                    }
                    // Unless cK() is set, a mark is placed at the caret before i_2.bP, so restored
                    // follows any text change made by that call. The mark is then freed. Unless
                    // the key is Space while g.a9.e.b.a.F() is false, a7() is moved to restored
                    // with a1 and a2 switched off during the move.
                    if (!X().aw().q().cK()) {
                        int mark = this.f1.bU().b(caret, true);
                        i_2.bP(keyChar, this, true, true, cV());
                        long restored = this.f1.bU().f(mark);
                        this.f1.bU().c(mark);
                        if (keyChar != ' ' || g.a9.e.b.a.F()) {
                            g.r.k.a.c_2 editor = a7();
                            editor.a2(false);
                            editor.a1(false);
                            editor.k(restored);
                            editor.a1(true);
                            editor.a2(true);
                        }
                    }
                }
            }
        }
        // 回车时才触发onchange事件
        if (iP() && event.getID() == 402 && keyCode == 10 && event.getModifiers() != 8) {
            long caret = a7().q();
            if (g.a2.a.s.a(caret) != 5 && !g.q.c.f.S(this.f1, caret)) {
                g.a9.e.g.a handler = iQ();
                handler.z();
                handler.v(caret, caret);
            }
        }
        // Shift+F5 (116 with modifier 1), in views passing h.g, passes eV() and eX() of the
        // g.a9.h.b5 to f6.ah and f6.s when the document's eZ() holds.
        if (keyCode == 116 && event.getModifiers() == 1 && h.g(O())) {
            g.a9.h.b5 doc = (g.a9.h.b5) X();
            if (doc.eZ()) {
                f6.ah(doc.eV(), f6.i(), true, false, false);
                f6.s(doc.eX(), f6.i());
            }
        }
    }

    @Override
    public boolean processKeyBinding(KeyStroke stroke, KeyEvent event, int condition, boolean pressed) {
        if (h.da(this, stroke, event, condition, pressed)) {
            return true;
        }
        if (g.a2.a.s.g(f2) && (fl() || aM() != null && aM().getView().isInkMark())) {
            return false;
        }
        if (eY != null && !event.isConsumed()) {
            return eY.a(event, event.getSource());
        }
        return super.processKeyBinding(stroke, event, condition, pressed);
    }

    @Override
    public void processMouseEvent(MouseEvent event) {
        if (!h.db(this, event)) {
            super.processMouseEvent(event);
        }
    }

    @Override
    public void processMouseMotionEvent(MouseEvent event) {
        if (!h.dc(this, event)) {
            boolean dispatch = true;
            if (autoscrollEnabled && event.getID() == 506) {
                dispatch = !g.a9.a.b.b.b(this);
                g.a9.a.b.b.c(event);
            }
            if (dispatch) {
                super.processMouseMotionEvent(event);
            }
        }
    }

    /**
     * Sends a motion event straight to the superclass, bypassing both the h.dc hook and the
     * autoscroll check.
     */
    public void iu(MouseEvent event) {
        super.processMouseMotionEvent(event);
    }

    @Override
    public boolean F(String key, Action action, int operationType) {
        if (key != null && key.trim().length() > 0 && !key.endsWith("alt ctrl F5")) {
            Hashtable keyTable = operationType == 1 ? al() : al();
            if (action != null) {
                keyTable.put(KeyStroke.getKeyStroke(key), action);
            } else {
                keyTable.remove(KeyStroke.getKeyStroke(key));
            }
            return true;
        }
        return false;
    }

    @Override
    public Action G(String key) {
        KeyStroke keyStroke = KeyStroke.getKeyStroke(key);
        if (keyStroke == null) {
            return null;
        }
        return new aw(keyStroke.getModifiers() / 65, keyStroke.getKeyCode(), this);
    }

    @Override
    public void d7(boolean replace) {
        if (!aT()) {
            return;
        }
        if (b0()) {
            g.a2.a.s.aT().s(this, replace);
        } else if (eZ != null) {
            eZ.k(replace);
        }
    }

    @Override
    public void d8(boolean replace) {
        if (eZ != null && eZ.D()) {
            return;
        }
        if (b0()) {
            g.a2.a.s.aT().t(this, replace);
        } else if (eZ != null && i_3 != null) {
            if (eZ.u() && i_3.I().d != 2) {
                return;
            }
            eZ.l(replace);
        }
    }

    @Override
    public void dk(boolean checkScript) {
        b1.p(this, checkScript);
    }

    @Override
    public void Q() {
        if (!aT()) {
            return;
        }
        if (b0()) {
            g.a2.a.s.aT().v(this);
        } else if (eZ != null) {
            eZ.h();
        }
    }

    @Override
    public void R() {
        if (!aT()) {
            return;
        }
        if (b0()) {
            g.a2.a.s.aT().u(this);
        } else if (eZ != null) {
            eZ.j();
        }
    }

    @Override
    public void U() {
        if (aT() && T()) {
            if (getParent() == null) {
                return;
            }
            if (fx != null) {
                if (i_3 != null) {
                    i_3.D().q();
                }
                if (f2 == 19 || f2 == 7 || f2 == 12 || f2 == 14 || h.c(f2) || hT().g_3) {
                    fx.i();
                }
            }
        }
    }

    @Override
    public g.a2.a.d Z() {
        if (f3 == null) {
            f3 = new w();
        }
        return f3;
    }

    @Override
    public g.r.k.a.g_2 ae() {
        if (primaryWatch == null) {
            primaryWatch = new x(this);
            af(primaryWatch);
            primaryWatch.D(false);
            primaryWatch.E(false);
            primaryWatch.m(Color.LIGHT_GRAY);
        }
        return primaryWatch;
    }

    @Override
    public void af(g.r.k.a.g_2 watch) {
        if (primaryWatch != null) {
            primaryWatch.b();
        }
        primaryWatch = watch;
        primaryWatch.a();
    }

    @Override
    public void ag() {
        if (primaryWatch != null) {
            primaryWatch.b();
        }
        primaryWatch = null;
    }

    @Override
    public g.r.k.a.g_2 fA() {
        if (secondaryWatch == null) {
            secondaryWatch = new x(this);
            fB(secondaryWatch);
            secondaryWatch.D(false);
            secondaryWatch.E(false);
            secondaryWatch.m(Color.LIGHT_GRAY);
        }
        return secondaryWatch;
    }

    @Override
    public void fB(g.r.k.a.g_2 watch) {
        if (secondaryWatch != null) {
            secondaryWatch.b();
        }
        secondaryWatch = watch;
        secondaryWatch.a();
    }

    @Override
    public void fC() {
        if (secondaryWatch != null) {
            secondaryWatch.b();
        }
        secondaryWatch = null;
    }

    public void iv() {
        // Drops fv without calling d(), unlike aZ.
        fv = null;
    }

    @Override
    public void setBorder(Border border) {
        super.setBorder(border);
        if (Z() != null) {
            g.a2.d.w layout = Z().j();
            g.a9.h.b5 doc = (g.a9.h.b5) X();
            g.a2.c.i_2 range = new g.a2.c.i_2(doc, 0L, doc.au(0L), 4, 1048576);
            Insets insets = getInsets();
            setPaperSize(getWidth(), getHeight());
            layout.o(insets.left, insets.top);
            if (eH()) {
                layout.aa(range);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            handleAction(event);
        } catch (Exception e) {}
    }

    private void handleAction(ActionEvent event) {
        // While i0() is above 0, only an eu event with a non-empty ex selection acts, by calling
        // i_2.e9. Every other event is ignored.
        if (i0() > 0) {
            if (event.getSource() == eu && ex != null && ex.a() > 0) {
                i_2.e9(this);
            }
            return;
        }
        if (event.getSource() == fc) {
            // 当打开中或转换中不进行刷新操作
            if (b9()) {
                fc.stop();
                return;
            }
            if (eY == null) {
                return;
            }
            // Pending key editor text is passed to f together with this view, then the text and
            // the p() flag are reset. When both are empty, nothing happens.
            if (eY.n().length() > 0 || eY.p()) {
                if (eY.n().length() > 0) {
                    eY.f(eY.n(), this);
                }
                eY.m("");
                eY.o(false);
            }
        } else if (event.getSource() == es) {
            if (f1 == null) {
                return;
            }
            if (b9()) {
                es.stop();
                return;
            }
            // es work runs only when au() accepts the caret for the current selection.
            if (!au()) {
                return;
            }
            if (eZ != null) {
                // When eZ.w() is set, it is cleared and eZ.j() runs depending on the b() and c()
                // components. When eZ.u() is set, it is cleared and eZ.l(false) runs if aT() holds
                // and eZ.e() exists.
                if (eZ.w()) {
                    eZ.x(false);
                    if (eZ.b() != null || eZ.c() != null && (eZ.b().isShowing() || eZ.c().isShowing())) {
                        eZ.j();
                    }
                }
                if (eZ.u()) {
                    eZ.v(false);
                    if (aT() && eZ.e() != null) {
                        eZ.l(false);
                    }
                }
            }
            // check media time
            if (gq(i_3) == null && isShowing()) {
                // g.a9.e.a2.b.a is called only for a showing view with no gq(i_3) object, with
                // kE() on, a cA() layout type other than 0 and 4, no P() state from i_3.a(), and a
                // picture view whose bD() holds.
                g.a9.l.aa picture = (g.a9.l.aa) g.a2.a.s.aT().n(f1, 10);
                boolean clipArt = i_3.a() != null ? i_3.a().P() : false;
                boolean showMedia = i_3.K().kE();
                if (X() != null) {
                    int layoutType = X().av().q().ap().cA();
                    if (showMedia && layoutType != 0 && layoutType != 4 && !clipArt && picture != null
                            && picture.bD()) {
                        g.a9.e.a2.b.a(this);
                    }
                }
            }
            // check animation time
            if (fx != null && fx.bq()) {
                if (i_3 != null) {
                    i_3.D().q();
                }
                // View types 7, 12 and 14 and the h.c types call fx.i(). All other types clear br
                // and pass this view to fx.b.
                if (f2 != 7 && f2 != 12) {
                    if (!h.c(f2) && f2 != 14) {
                        fx.br(false);
                        fx.b(this);
                    } else {
                        fx.i();
                    }
                } else {
                    fx.i();
                }
            }
            // es is stopped after one run, so each bv() call leads to at most one pass through
            // this branch.
            es.stop();
        } else {
            // et runs only while cZ is set. If fg is false, the run returns with cZ still set and
            // the timer left running, so it fires again later. Otherwise cZ is cleared and et is
            // stopped before the work.
            if (event.getSource() == et && cZ) {
                try {
                    if (!fg) {
                        return;
                    }
                    cZ = false;
                    et.stop();
                    if (a5() == null) {
                        return;
                    }
                    // A negative position from a5().e().b(false), or a position for which f1.be
                    // finds nothing, ends the run.
                    long position = a5().e().b(false);
                    if (position < 0L) {
                        return;
                    }
                    if (f1.be(position) == null) {
                        return;
                    }
                    Point point = a2().T().a();
                    // When i_3.I().d is nonzero, the view passes g.a2.a.s.g and g.a2.a.s.aO(i_3)
                    // holds, the point goes to aI().aG on the s view instead.
                    if (i_3 != null && i_3.I().d != 0 && g.a2.a.s.g(f2) && g.a2.a.s.aO(i_3)) {
                        ((s) a2()).aI().aG(point);
                        return;
                    }
                    g.a9.e.ag.r textRegion = (g.a9.e.ag.r) a2().P();
                    // When the point falls on an object, and its layout type, its parent being a
                    // g.o.d.c_2 or the b2.dw test rules it out, aM() resets the cursor and the run
                    // stops.
                    if (g.a2.a.s.g(O()) && d3() != null && !d2().J() || d3() == null
                            && (f4.Q() || dl().aM().getView().isPictureClip()
                            || textRegion != null && textRegion.z(point).e() != -1)) {
                        ISolidObject object = textRegion.z(point).c();
                        int layoutType = g.a2.a.s.x(f1);
                        if (g.a9.l.b2.dw(this, 0) != 47 && h.bK(this) && layoutType != 3 && layoutType != 4
                                && layoutType != 6
                                || object != null && object.getLayoutType() == 6
                                || !h.bK(this) && object != null && object.getParentObject() instanceof g.o.d.c_2) {
                            aM().resetCursor();
                            return;
                        }
                    }
                    // When emo.system.bb.l() is null in a view passing g.a2.a.s.g, an inactive
                    // d3() is given P() before the point is applied.
                    if (emo.system.bb.l() == null && g.a2.a.s.g(O())) {
                        g.r.j.b.c_2 tableCaret = d3();
                        if (tableCaret != null && !tableCaret.J()) {
                            tableCaret.P();
                        }
                    }
                    // I().f() and I().a() bracket a5().f(point). H().y(point) follows unless
                    // c().aG is set.
                    a2().I().f();
                    a5().f(point);
                    a2().I().a();
                    if (!c().aG) {
                        a2().H().y(point);
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            // eu finishes a selection change queued by dp. It stops at once after b9() or when ex
            // is null. Otherwise it schedules an m on the event thread, calls aj(), calls gC().b
            // when ex.b() is before i_2.c6 of the document, and in edit mode 2 moves i_3.aC() to
            // the bounds of the edit object.
            if (event.getSource() == eu) {
                if (b9()) {
                    eu.stop();
                    return;
                }
                if (c2()) {
                    a7().ak();
                }
                if (ex == null) {
                    eu.stop();
                    return;
                }
                SwingUtilities.invokeLater(new m(this, this));
                aj();
                if (ex != null && ex.b() < i_2.c6(X(), 0L)) {
                    gC().b(this);
                }
                ShapeView view = aM().getView();
                if (view.getEditMode() == 2) {
                    ISolidObject editObject = view.getEditObject();
                    Rectangle2D bounds = g.o.b.bc.am(editObject, aN(), aN(),
                            g.a9.e.ag.t.a4(this, g.a9.e.ag.t.Y(X(), editObject)));
                    i_3.aC().setLocation((int) bounds.getX(), (int) bounds.getY());
                }
                // eu stops after one run, and dp restarts it for the next selection.
                eu.stop();
            }
        }
    }

    @Override
    public void dp(g.a2.d.h selection) {
        this.ex = selection;
        if (eu == null) {
            eu = new Timer(100, this);
        }
        if (!eu.isRunning()) {
            eu.start();
        }
        // When ez holds, the check position starts at 0. If g.a9.l.b2.aJ finds nothing there, the
        // position is replaced by the layout's edit position for X().
        if (ez) {
            long position = 0L;
            if (g.a9.l.b2.aJ(this, position, false) == null) {
                long editPosition = Z().j().K().y(X());
                if (editPosition != position) {
                    position = editPosition;
                }
            }
            // g.a9.h.a8.c gives the flag part of the position. Flag 0 matches up to ex.b(), flag
            // 2^62 up to ex.d(), and flag 3·2^60 when the position is at most that constant. Any
            // other flag matches only when ex.a() is 3.
            long docFlag = g.a9.h.a8.c(position);
            boolean matched = false;
            if (docFlag == 0L) {
                if (position <= this.ex.b()) {
                    matched = true;
                }
            } else if (docFlag == 4611686018427387904L) {
                if (position <= this.ex.d()) {
                    matched = true;
                }
            } else if (docFlag == 3458764513820540928L) {
                if (position <= 3458764513820540928L) {
                    matched = true;
                }
            } else if (this.ex.a() == 3) {
                matched = true;
            }
            b3 decorator = null;
            if (i_3.V() instanceof au) {
                decorator = ((au) i_3.V()).an();
            }
            // When i_3.V() is an au whose an() decorator has h() set and the caret is not at the
            // position, ap(false) is called on the caret and the match is cancelled.
            if (decorator != null && decorator.h() != null && a7().q() != position) {
                a7().ap(false);
                matched = false;
            }
            // On a match gC().e moves to the position, with its exceptions ignored. bX(false)
            // follows in either case.
            if (matched) {
                try {
                    gC().e(this, position);
                } catch (Exception e) {}
                bX(false);
            }
        }
        // With no selection, or a selection of type 1, d7(false) and Q() run unless
        // g.a9.e.s.c_2.i(this) holds or x().a().E() is null.
        if ((this.ex == null || this.ex.a() == 1) && !g.a9.e.s.c_2.i(this) && x().a().E() != null) {
            d7(false);
            Q();
        }
        if (this.ex == null) {
            return;
        }
        // For views passing g.a2.a.s.bj, with ex.g() 0 and type 1 or 3: the caret is placed with
        // i_2.dS, the g.a2.a.s.be object is revalidated, the view repaints, and the scroll step
        // below is skipped.
        if (g.a2.a.s.bj(this) && this.ex.g() == 0 && (this.ex.a() == 1 || this.ex.a() == 3)) {
            i_2.dS(this, cV());
            g.a2.a.s.be(this).revalidate();
            repaint();
            return;
        }
        // 双击编辑时不再调用滚动到显示区域功能
        if (i_3 != null && i_3.I().d == 1 && g.a2.a.s.aO(i_3)) {
            // When eA is set and the caret row is at or beyond panel.ag(), the view scrolls once
            // (eA is cleared) to that visible row's line. y is the line's d() times the scale,
            // divided by the line zoom, truncated, and multiplied by the zoom again. With scale
            // 1.5, d() 200 and zoom 1.2 this gives 250 × 1.2 = 300. Off the event thread, an n is
            // queued instead.
            g.r.k.d.q area = Z().j().K().a4();
            int row = area != null && area.ak() == 8 ? ((g.a9.l.q) area).a() : 0;
            g.r.k.a.j_2 panel = g.a2.a.s.bf(this);
            int visibleRow = panel.ag();
            if (eA && row >= visibleRow) {
                float scale = g.a2.a.s.aS().h(this);
                g.a9.l.q line = g.a9.l.b2.aQ(this, visibleRow, true);
                if (line != null && getHeight() - line.d() * scale > 1.0F) {
                    eA = false;
                    if (SwingUtilities.isEventDispatchThread()) {
                        float zoom = ((g.a9.l.aa) line.h()).cM();
                        ex((int) (line.c() * scale), (int) ((int) (line.d() * scale / zoom) * zoom));
                    } else {
                        SwingUtilities.invokeLater(new n(this, panel));
                    }
                }
            }
        }
    }

    @Override
    public void dr() {
        // Calls ar(true) only when O() is 0.
        if (O() == 0) {
            ar(true);
        }
    }

    /**
     * 当编辑view不为文字编辑状态时,字符或段落属性是否可用
     */
    @Override
    public boolean at(long position, boolean inclusive) {
        if (O() != 0) {
            return true;
        }
        if (g.a2.a.s.bk(position)) {
            return true;
        }
        if (ey) {
            return true;
        }
        if (ex == null) {
            return false;
        }
        // h.a gives the position's part flag. Parts 0, 3 and 4 compare with ex.b(), ex.c() and
        // ex.d() respectively, using at-or-below when inclusive and strictly below otherwise; any
        // other part is always allowed. With ex.b() 10, position 10 passes only when inclusive is
        // true.
        int flag = h.a(position);
        if (flag == 0) {
            return inclusive ? ex.b() >= position : ex.b() > position;
        }
        if (flag == 3) {
            return inclusive ? ex.c() >= position : ex.c() > position;
        }
        if (flag == 4) {
            return inclusive ? ex.d() >= position : ex.d() > position;
        }
        return true;
    }

    @Override
    public boolean au() {
        return at(a7().q(), a7().i());
    }

    @Override
    public synchronized void av(String key, Object value) {
        if (value != null && key != null) {
            if (fb == null) {
                fb = new Hashtable<>();
            }
            Object previous = fb.put(key, value);
            if (previous == null) {
                previous = fI(key);
            }
            aw();
            fy.a(this, key);
            fy.b(key, previous, value);
        }
    }

    @Override
    public void aA() {
        if (Z() != null && Z().m() != null) {
            Z().m().a(true);
            if (!h.e(O())) {
                bu().a();
            }
        }
    }

    @Override
    public void aB() {
        g.a2.a.s.aT().M(this);
    }

    @Override
    public void aC() {
        g.a2.a.s.aT().N(this);
    }

    @Override
    public String aE() {
        String text = "";
        long start = Math.min(f6.q(), f6.E());
        long end = Math.max(f6.q(), f6.E());
        if (start != end) {
            text = e8(start, end - start);
        }
        return text != null ? text : "";
    }

    @Override
    public long aG(int x, int y) {
        fe[0] = false;
        long position = i_2.c5(f1, a7().q());
        return Z().n(position, x, y, fe, false);
    }

    @Override
    public long aH(float x, float y) {
        fe[0] = false;
        long position = i_2.c5(f1, a7().q());
        return Z().n(position, x, y, fe, false);
    }

    @Override
    public void aJ() {
        if (fu() != 0) {
            return;
        }
        g.r.k.d.l picture = g.a2.a.s.aT().n(X(), 10);
        if (picture != null && picture.ak() == 10) {
            ((g.a9.l.aa) picture).N();
        }
    }

    @Override
    public void aK(Point location) {
        Component component;
        for (component = getParent(); component != null && !(component instanceof g.a9.a.c.j_2);
                component = component.getParent()) {}
        if (component != null) {
            g.a9.a.c.j_2 pane = (g.a9.a.c.j_2) component;
            Point current = pane.v().m();
            if (location.x < 0) {
                location.x = current.x;
            }
            if (location.y < 0) {
                location.y = current.y;
            }
            pane.v().n(location);
        }
    }

    @Override
    public void fJ(Point point) {
        Rectangle visibleRect = getVisibleRect();
        int pointY = point.y;
        int top = visibleRect.y;
        if (pointY < top) {
            point.x = visibleRect.x;
            if (pointY - top < 40) {
                point.y = top - 40;
            }
            aK(point);
            return;
        }
        int below = pointY - (top + visibleRect.height);
        if (below >= 0) {
            if (below < 40) {
                below = 40;
            }
            point.x = visibleRect.x;
            f4.D().aK(point);
        }
    }

    @Override
    public void aL(float x, float y) {
        int viewType = O();
        if (b0() && viewType != 10) {
            g.a2.a.s.aT().A(i_3, Z().j().ap(), x, y);
        } else {
            g.a2.a.s.aT().B(this, x, y);
        }
    }

    @Override
    public void dj(int eventId) {
        bX(false);
        M().D(this, eventId);
        g.a2.a.an linked = g.a2.a.s.aZ(i_3);
        if (linked != null) {
            linked.M().D(linked, eventId);
        }
    }

    @Override
    public g.a9.e.ag.m aM() {
        return gA(X());
    }

    @Override
    public g.a9.e.ag.m gA(g.r.k.c.h document) {
        if (document == null) {
            return null;
        }
        g.a9.e.ag.m mediator = (g.a9.e.ag.m) document.aK(i_3, 2);
        if (this instanceof g.a9.j.b.b) {
            return mediator;
        }
        if (mediator != null && mediator.getView(this) == null && !emo.system.ar.e) {
            g.r.k.a.t viewFactory = a5();
            if (viewFactory == null) {
                return null;
            }
            g.a9.e.ag.u view = (g.a9.e.ag.u) viewFactory.g(this, mediator);
            if (view == null) {
                return null;
            }
            mediator.registerView(view);
            if (((g.a9.h.b5) document).ej() == null) {
                ((g.a9.h.b5) document).ei(view);
            }
            view.ai();
        }
        return mediator;
    }

    @Override
    public void gB(ISolidObject root, int index, long caret) {
        g.a9.e.ag.m mediator = aM();
        if (mediator != null) {
            mediator.a7(root, index, caret);
        }
    }

    @Override
    public float aN() {
        return g.a2.a.s.aS().h(this);
    }

    @Override
    public void ex(int x, int y) {
        Component component = getParent();
        Rectangle visibleRect = getVisibleRect();
        int targetX = x < 0 ? 0 : x;
        int targetY = y < 0 ? 0 : y;
        if (targetX + visibleRect.width > getWidth()) {
            targetX = getWidth() - visibleRect.width;
        }
        if (targetY + visibleRect.height > getHeight() && i_3.I().d != 1) {
            targetY = getHeight() - visibleRect.height;
        }
        for (; component != null; component = component.getParent()) {
            if (component instanceof g.a9.a.b.o) {
                ((g.a9.a.b.o) component).n(new Point(targetX, targetY));
                return;
            }
            if (component instanceof JViewport) {
                ((JViewport) component).setViewPosition(new Point(targetX, targetY));
                return;
            }
        }
    }

    @Override
    public void ey(int horizontal, int vertical) {
        for (Component component = getParent(); component != null; component = component.getParent()) {
            if (component instanceof g.a9.a.b.o) {
                g.a9.a.b.o pane = (g.a9.a.b.o) component;
                Point position = pane.m();
                position.x += horizontal;
                position.y += vertical;
                position.x = position.x < 0 ? 0 : position.x;
                position.y = position.y < 0 ? 0 : position.y;
                Rectangle visibleRect = getVisibleRect();
                if (position.x + visibleRect.width > getWidth()) {
                    position.x = getWidth() - visibleRect.width;
                }
                if (position.y + visibleRect.height > getHeight()) {
                    position.y = getHeight() - visibleRect.height;
                }
                pane.n(position);
                return;
            }
            if (component instanceof JViewport) {
                JViewport viewport = (JViewport) component;
                Point position = viewport.getViewPosition();
                position.x += horizontal;
                position.y += vertical;
                position.x = position.x < 0 ? 0 : position.x;
                position.y = position.y < 0 ? 0 : position.y;
                Rectangle visibleRect = getVisibleRect();
                if (position.x + visibleRect.width > getWidth()) {
                    position.x = getWidth() - visibleRect.width;
                }
                if (position.y + visibleRect.height > getHeight()) {
                    position.y = getHeight() - visibleRect.height;
                }
                viewport.setViewPosition(position);
                return;
            }
        }
    }

    @Override
    public void aS(boolean state) {
        this.fg = state;
        if (!state) {
            g.r.j.b.c_2 tableCaret = d2();
            if (tableCaret != null) {
                tableCaret.P();
            }
        }
    }

    @Override
    public void aU(int x, int y, int width, int height) {
        super.aV(x, y, width, height);
    }

    @Override
    public void aV(int x, int y, int width, int height) {
        if (b0()) {
            g.a2.a.s.aT().p(this, x, y, width, height);
        } else {
            super.aV(x, y, width, height);
        }
    }

    @Override
    public void aW() {
        if (b0()) {
            g.a2.a.s.aT().q(this);
        } else {
            super.repaint();
        }
    }

    @Override
    public void aX(Rectangle rectangle) {
        if (b0()) {
            g.a2.a.s.aT().r(this, rectangle);
        } else {
            super.aX(rectangle);
        }
    }

    @Override
    public int aY() {
        int viewType = O();
        if (viewType == 15) {
            return 0;
        }
        if (viewType == 25) {
            return g.g.v.q.cz;
        }
        return g.g.v.q.cy;
    }

    @Override
    public void d9(Point location) {
        f4.T().b(location);
        aM().w().z(location);
        if (!f4.T().r()) {
            aj();
        }
    }

    @Override
    public int df() {
        return g.a9.l.b2.bd(this);
    }

    @Override
    public int hy() {
        return g.a9.l.b2.bc(this);
    }

    @Override
    public String dg() {
        return h.ci(this);
    }

    @Override
    public boolean dh(boolean editing) {
        return h.bM(this, editing);
    }

    @Override
    public g.r.k.a.v gD() {
        if (auxHandler == null) {
            auxHandler = new v(this);
        }
        return auxHandler;
    }

    @Override
    public g.r.k.a.v gE() {
        return auxHandler;
    }

    @Override
    public void dispose() {
        aZ(false);
    }

    @Override
    public void aZ(boolean byView) {
        // Views passing h.e(f2) never registered the AWT listener. Their document models are
        // captured here and disposed at the end, after f1 has been cleared.
        boolean embedded = h.e(f2);
        if (!embedded) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        }
        emo.doors.a7 docModel = null;
        emo.doors.a7 linkedModel = null;
        if (embedded && f1 != null) {
            docModel = f1.av();
            if (docModel != null) {
                linkedModel = docModel.L();
            }
        }
        // For views passing g.a2.a.s.g on a g.a9.h.b5 whose cA() layout type is nonzero,
        // g.a9.e.a2.d.d runs while the helpers still exist.
        if (f1 != null && f1 instanceof g.a9.h.b5 && g.a2.a.s.g(O()) && f1.av() != null && f1.av().q() != null
                && f1.av().q().ap().cA() != 0) {
            g.a9.e.a2.d.d(this);
        }
        if (dt != null) {
            dt.B();
            dt = null;
        }
        if (du != null) {
            du.a();
            du = null;
        }
        if (y != null) {
            y.c();
            y = null;
        }
        if (v != null) {
            v.g();
            v = null;
        }
        if (fo != null) {
            fo.i();
            fo = null;
        }
        if (fp != null) {
            fp.q();
            fp = null;
        }
        if (fn != null) {
            fn.dispose();
            fn = null;
        }
        if (instantBar != null) {
            instantBar.close();
            instantBar = null;
        }
        instantBarOffset = null;
        if (moveButton != null) {
            moveButton.o();
            moveButton = null;
        }
        // Pending table buttons are removed through j6 while the button fields are still set.
        if (tableButtonsPending) {
            j6();
        }
        if (changeHandler != null) {
            changeHandler.a();
            changeHandler = null;
        }
        if (changeRecorder != null) {
            changeRecorder.b();
            changeRecorder = null;
        }
        if (linkedView != null) {
            linkedView.dispose();
            linkedView = null;
        }
        // Only a full dispose touches the document here. Without a C box, bM is called on its
        // type-10 picture view, and Z().m() is passed to K. Z() still returns f3 at this point; f3
        // is cleared further down.
        if (f1 != null && !byView) {
            if (C == null) {
                g.r.k.d.l picture = g.a2.a.s.aT().o(i_3, f1, 10);
                if (picture != null && picture.ak() == 10) {
                    ((g.a9.l.aa) picture).bM();
                }
            }
            f1.K(Z().m());
        }
        // eP is set before super.dispose. processInputMethodEvent consumes and drops events whose
        // source view has eP set.
        eP = true;
        super.dispose();
        if (eM != null) {
            eM.d();
        }
        if (!byView) {
            g.a6.d.a.r.l(this);
        }
        // f4 is removed as mouse and motion listener before W() is called on it and the field is
        // cleared.
        if (f4 != null) {
            removeMouseListener(f4);
            removeMouseMotionListener(f4);
            f4.W();
            f4 = null;
        }
        if (eZ != null) {
            eZ.d();
            eZ = null;
        }
        emo.graphics.wintabaccess.a.b(false);
        // The UI is uninstalled and l(byView) is called before f3 is dropped.
        if (f3 != null) {
            f3.uninstallUI(this);
            f3.l(byView);
            f3 = null;
        }
        if (f6 != null) {
            f6.b();
            f6.Y();
            f6 = null;
        }
        if (f7 != null) {
            f7.b();
            f7.F();
            f7 = null;
        }
        if (fy != null) {
            fy.x();
            fy = null;
        }
        if (formatManager != null) {
            formatManager.d();
            formatManager = null;
        }
        if (d_2 != null) {
            d_2 = null;
        }
        if (eU != null) {
            eU.Q();
            eU = null;
        }
        if (auxHandler != null) {
            auxHandler.N();
            auxHandler = null;
        }
        if (fv != null) {
            fv.d();
            fv = null;
        }
        if (fw != null) {
            fw.d();
            fw = null;
        }
        if (cn != null) {
            cn.d();
            cn = null;
        }
        if (eW != null) {
            eW.z();
            eW = null;
        }
        if (c != null) {
            c.p();
            c = null;
        }
        f4 = null;
        if (f9 != null) {
            f9.clear();
        }
        f9 = null;
        if (fa != null) {
            fa.clear();
        }
        fa = null;
        if (f8 != null) {
            f8.clear();
        }
        f8 = null;
        // ay receives the client property table before fb is dropped.
        ay(fb);
        fb = null;
        // Each of the four event sources is stopped before its field is cleared.
        if (fc != null) {
            fc.stop();
        }
        fc = null;
        if (es != null) {
            es.stop();
        }
        es = null;
        if (et != null) {
            et.stop();
        }
        et = null;
        if (eu != null) {
            eu.stop();
        }
        eu = null;
        f7 = null;
        fy = null;
        fe = null;
        auxHandler = null;
        formatManager = null;
        eU = null;
        eX = null;
        eY = null;
        f0 = null;
        if (f5 != null) {
            f5.i();
            f5 = null;
        }
        if (primaryWatch != null) {
            primaryWatch.F();
            primaryWatch = null;
        }
        if (secondaryWatch != null) {
            secondaryWatch.F();
            secondaryWatch = null;
        }
        fi = null;
        fd = null;
        fe = null;
        auxHandler = null;
        // A full dispose of a view without C tells the shared object's J about the document model.
        // When f1.aM(2) holds, it disposes every mediator view whose key view has O() 0, calls
        // p.v(null) when p.w() is f1, and finally calls bi() on the document.
        if (f1 != null && !byView && C == null) {
            g.a2.a.s.aT().J(f1.av());
            if (f1.aM(2)) {
                g.a9.e.ag.m mediator = aM();
                Enumeration views = mediator.bq().keys();
                while (views.hasMoreElements()) {
                    g.a2.a.an view = (g.a2.a.an) views.nextElement();
                    if (view.O() == 0) {
                        mediator.getView(view).dispose();
                    }
                }
            }
            if (p.w() == f1) {
                p.v(null);
            }
            f1.bi();
        }
        f1 = null;
        // Helpers held in b2() get d() through disposeViews before eT is cleared.
        if (eT != null) {
            disposeViews();
            eT.clear();
            eT = null;
        }
        // eL, read by bl with a locale as key, is cleared only on a full dispose, but the field is
        // dropped in both cases.
        if (eL != null && !byView) {
            eL.clear();
        }
        eL = null;
        if (fx != null) {
            fx.d();
            fx = null;
        }
        // The embedded models captured at the start are disposed after f1 has been released.
        if (embedded) {
            if (docModel != null) {
                docModel.dispose();
            }
            if (linkedModel != null) {
                linkedModel.dispose();
            }
        }
        g.a2.a.s.aT().g(this);
        eG = null;
        if (ae != null) {
            ae.F();
            ae = null;
        }
        // All component listeners are removed.
        ComponentListener[] listeners = getComponentListeners();
        if (listeners != null && listeners.length > 0) {
            for (int index = 0; index < listeners.length; index++) {
                removeComponentListener(listeners[index]);
            }
        }
        if (floatPanel != null) {
            floatPanel.f();
        }
        // C is cleared last, after the checks above that read it.
        C = null;
    }

    private void disposeViews() {
        // Calls d() on every value of b2(). aZ runs this before clearing eT.
        Hashtable views = b2();
        if (views != null && views.size() > 0) {
            Enumeration elements = views.elements();
            while (elements.hasMoreElements()) {
                ((g.r.k.a.f) elements.nextElement()).d();
            }
        }
    }

    @Override
    public void b5(emo.system.a manager) {
        this.formatManager = manager;
    }

    @Override
    public emo.system.a b6() {
        return formatManager;
    }

    @Override
    public void ba(boolean need) {
        au controller = (au) g.a2.a.s.be(this);
        if (controller != null) {
            controller.bi(need);
        }
    }

    @Override
    public boolean bb() {
        au controller = (au) g.a2.a.s.be(this);
        if (controller != null) {
            return controller.bj();
        }
        if (i_3 == null) {
            return false;
        }
        return i_3.E().l(82);
    }

    /**
     * 激活 关闭拼写检查
     */
    public static void fM(emo.system.ar app, boolean enabled, int forceUpdate) {
        // Children of kinds 1 and 3 from app.F().m are updated the same way; a null array is
        // skipped.
        emo.system.h[] documents = app.F().m(app, 1);
        if (documents != null) {
            updateSpellCheckers(app, documents, enabled, forceUpdate);
        }
        emo.system.h[] views = app.F().m(app, 3);
        if (views != null) {
            updateSpellCheckers(app, views, enabled, forceUpdate);
        }
    }

    private static void updateSpellCheckers(emo.system.ar app, emo.system.h[] children, boolean enabled,
            int forceUpdate) {
        for (int index = 0; index < children.length; index++) {
            if (children[index] != null && children[index] instanceof au) {
                o view = (o) ((au) children[index]).h();
                if (view != null) {
                    g.r.k.a.z checker = view.bi();
                    if (checker != null) {
                        checker.l(enabled, forceUpdate);
                        if (!app.K().cj() && !app.K().cv()) {
                            view.bl(Locale.ENGLISH);
                        }
                        view.repaint();
                    } else if (enabled && view.fb()) {
                        g.a9.e.a9.a spellChecker = new g.a9.e.a9.a(view);
                        view.b2().put("EngSpGmChecker", spellChecker);
                        view.bj(Locale.ENGLISH, spellChecker);
                        spellChecker.k();
                        view.bi().l(enabled, forceUpdate);
                    }
                }
            }
        }
    }

    public static void fN(emo.system.ar app) {}

    /**
     * 忽略拼写检查仅针对当前文档中所有词
     */
    public static void iB(emo.system.ar app, int ignoreOnce) {
        // Only children of kind 1 are visited.
        emo.system.h[] children = app.F().m(app, 1);
        if (children == null) {
            return;
        }
        // For each au child: a g.a9.e.a9.a checker gets f(), g.a2.b.f.a.m runs on the view's
        // document, the view repaints, and then the checker gets i(false) and e(0, 1).
        for (int index = 0; index < children.length; index++) {
            if (children[index] != null && children[index] instanceof au) {
                g.a2.a.an view = ((au) children[index]).h();
                if (view != null) {
                    g.r.k.a.z checker = view.bi();
                    if (checker != null && checker instanceof g.a9.e.a9.a) {
                        ((g.a9.e.a9.a) checker).f();
                    }
                    g.a2.b.f.a.m((g.a9.h.b5) view.X());
                    view.repaint();
                    if (checker != null && checker instanceof g.a9.e.a9.a) {
                        ((g.a9.e.a9.a) checker).i(false);
                        ((g.a9.e.a9.a) checker).e(0L, 1L);
                    }
                }
            }
        }
    }

    @Override
    public long[] bf(int type) {
        long segment = 1152921504606846976L;
        for (int index = 0; index < 5; index++) {
            int[] states = g.a2.b.f.a.i(f1, segment * index, type);
            if (states != null) {
                int length = states.length;
                for (int k = 0; k < length; k++) {
                    if (k % 3 == 2 && states[k] == -1) {
                        return new long[]{segment * index + states[k - 2], states[k - 1], -1L};
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void bg(long position, int type) {
        int[] states = g.a2.b.f.a.i(f1, position, type);
        // 设置对应状态为false
        if (states != null && states.length > 2) {
            states[g.a9.h.a8.ar(states, (int) position) * 3 + 2] = 0;
        }
    }

    @Override
    public void bh(long position, int type) {
        int[] states = g.a2.b.f.a.i(f1, position, type);
        if (states == null || states.length < 3) {
            return;
        }
        int index = g.a9.h.a8.ar(states, (int) position);
        if (states[index * 3 + 2] <= 0) {
            return;
        }
        long length = states[index * 3 + 1];
        String word = f1.H((position & -4294967296L) + states[index * 3], length);
        iC(length, word, type, i_3);
        if (type == 1) {
            ControlSpelling.addToDictional(i_3, word);
        }
    }

    /**
     * Passes length, word and options to g.a9.e.a9.b.E for the view of every au child of kind 1.
     */
    public static void iC(long length, String word, int options, emo.system.ar app) {
        emo.system.h[] children = app.F().m(app, 1);
        if (children == null) {
            return;
        }
        for (int index = 0; index < children.length; index++) {
            if (children[index] != null && children[index] instanceof au) {
                g.a2.a.an view = ((au) children[index]).h();
                if (view != null) {
                    g.a9.e.a9.b.E(length, word, options, true, view);
                }
            }
        }
    }

    /**
     * 表格中拼写检查
     */
    @Override
    public void fQ(long position, String word, g.r.k.c.d attr) {
        // Runs the base handling first, then h on the manager from f1.aJ(21).
        super.fQ(position, word, attr);
        ((g.a9.e.a.a) f1.aJ(21)).h(this, position, word, attr);
    }

    @Override
    public int fR(long position, String word, g.r.k.c.d attr) {
        int result = super.fR(position, word, attr);
        g.a9.e.a.a spellManager = (g.a9.e.a.a) f1.aJ(21);
        if (spellManager.y(position) > 0) {
            spellManager.c(this, f1, position, 0);
            if (attr instanceof g.a2.c.s) {
                ((g.a2.c.s) attr).E(16428);
            }
            result = 1;
        }
        return result;
    }

    @Override
    public void fS(long position, String word, g.r.k.c.d attr, int cellIndex) {
        if (cellIndex == 1) {
            // 拼写检查时 重新计算状态
            ((g.a9.e.a.a) f1.aJ(21)).e(this, 0);
        }
    }

    @Override
    public boolean ej(long position, long length, boolean keepAttr, boolean checkShape, boolean autoClose) {
        if (g.q.c.f.z(X()) && hL() <= -1L) {
            // An empty or negative length deletes nothing.
            if (length <= 0L) {
                return true;
            }
            long start = position;
            long end = position + length;
            g.r.k.c.h doc = X();
            g.r.j.c.i_2 node1 = g.q.c.f.e(start, doc);
            g.r.j.c.i_2 node2 = g.q.c.f.e(end - 1L, doc);
            if (node1 != null) {
                if (node2 == null) {
                    // 要删除的文字开始于某段中间，但结束跨越了下段
                    g.r.j.c.i_2 lastNode;
                    // Only the start lies in a node. The walk follows C() to the last node in
                    // node1's chain. If the range starts at that node's A(), the whole range goes
                    // to bk. Otherwise aa receives {start, B()} and only the part from the node's
                    // B() to end is deleted.
                    for (lastNode = node1; lastNode.C() != null; lastNode = (g.r.j.c.i_2) lastNode.C()) {}
                    if (start == lastNode.A()) {
                        bk(start, end - start, keepAttr, checkShape, false);
                        return true;
                    }
                    long nodeEnd = lastNode.B();
                    lastNode.aa(doc, new long[]{start, nodeEnd});
                    bk(lastNode.B(), end - nodeEnd, keepAttr, checkShape, false);
                    return true;
                }
                // Both ends lie in the same node. If Q accepts the range: a flagged cell deletes
                // paragraph by paragraph; a range whose end leaves the node loses its trailing
                // cell marks (I), or its last character when autoClose is set; otherwise the whole
                // range goes. If Q rejects it, a4 deletes inside the node.
                if (node1 == node2) {
                    if (g.q.c.f.Q(node1, start, end, doc)) {
                        if (isCellFlagged(node1, start)) {
                            deleteByParagraphs(doc, position, length, checkShape);
                        } else if (g.q.c.f.e(end, doc) != node2) {
                            if (g.a9.e.z.b.I(doc, end - 1L)) {
                                bk(start, start + trimCellMarks(doc, start, length) - start, keepAttr, checkShape,
                                        autoClose);
                            } else if (autoClose) {
                                bk(start, end - start - 1L, keepAttr, checkShape, autoClose);
                            } else {
                                bk(start, end - start, keepAttr, checkShape, autoClose);
                            }
                        } else {
                            bk(start, end - start, keepAttr, checkShape, autoClose);
                        }
                    } else {
                        g.q.c.f.a4(node1, start, end - start, doc, checkShape);
                    }
                } else {
                    if (node2.A() > node1.B()) {
                        // 开始于某段的中间，结束于某段的中间
                        g.r.j.c.i_2 next = (g.r.j.c.i_2) node2.C();
                        // node2 has no successor, so node1's chain is walked to its end. From that
                        // node's start, the range is deleted whole when it ends at node2's end, or
                        // up to node2 with a4 for the rest. From inside the node, aa receives both
                        // node ranges and bk deletes the span between them.
                        if (next == null) {
                            g.r.j.c.i_2 lastNode;
                            for (lastNode = node1; lastNode.C() != null; lastNode = (g.r.j.c.i_2) lastNode.C()) {}
                            if (lastNode.A() == start) {
                                if (end == node2.B()) {
                                    bk(start, end - start, keepAttr, checkShape, false);
                                    return true;
                                }
                                if (end > node2.A()) {
                                    long tail = end - node2.A();
                                    bk(start, node2.A() - start, keepAttr, checkShape, false);
                                    g.q.c.f.a4(node2, node2.A(), tail, doc, checkShape);
                                }
                                return true;
                            }
                            if (end == node2.B()) {
                                bk(lastNode.B(), end - lastNode.B(), keepAttr, checkShape, false);
                                lastNode.aa(doc, new long[]{start, lastNode.B()});
                                return true;
                            }
                            if (end > node2.A()) {
                                node2.aa(doc, new long[]{node2.A(), end});
                                lastNode.aa(doc, new long[]{start, lastNode.B()});
                                bk(lastNode.B(), node2.A() - lastNode.B(), keepAttr, checkShape, false);
                            }
                            return true;
                        }
                        // current stops at the node whose C() is node2's successor, or at the end
                        // of node1's chain.
                        g.r.j.c.i_2 current = node1;
                        while (true) {
                            g.r.j.c.i_2 following = (g.r.j.c.i_2) current.C();
                            if (following == null || following == next) {
                                break;
                            }
                            current = following;
                        }
                        // Starting at current's start: the range is deleted whole when it ends at
                        // node2's end, or up to node2's start with aa receiving {A(), tail} when
                        // it ends inside node2. In other shapes nothing is deleted.
                        if (current.A() == start) {
                            if ((g.r.j.c.i_2) current.C() != null) {
                                if (end == node2.B()) {
                                    bk(start, end - start, keepAttr, checkShape, false);
                                    return true;
                                }
                                if (end > node2.A()) {
                                    long tail = end - node2.A();
                                    bk(start, node2.A() - start, keepAttr, checkShape, false);
                                    node2.aa(doc, new long[]{node2.A(), tail});
                                    return true;
                                }
                            }
                            return true;
                        }
                        if (end == node2.B()) {
                            // 开始于某段中间，结束于某段的结束
                            current.aa(doc, new long[]{start, current.B()});
                            bk(current.B(), node2.B() - current.B(), keepAttr, checkShape, false);
                            return true;
                        }
                        if (end > node2.A()) {
                            node2.aa(doc, new long[]{node2.A(), end});
                            current.aa(doc, new long[]{start, current.B()});
                            bk(current.B(), node2.A() - current.B(), keepAttr, checkShape, false);
                        }
                        return true;
                    }
                    if (node2.A() == node1.B()) {
                        // 开始某段结束，结束于下段开始
                        if (node1.A() == start) {
                            if (end == node2.B()) {
                                bk(start, end - start, keepAttr, checkShape, false);
                            } else {
                                node2.aa(doc, new long[]{node2.A(), end});
                                bk(start, node1.B() - start, keepAttr, checkShape, false);
                            }
                        } else if (end == node2.B()) {
                            long tail = end - node2.A();
                            bk(node2.A(), tail, keepAttr, checkShape, false);
                            node1.aa(doc, new long[]{start, node1.B()});
                        } else {
                            node2.aa(doc, new long[]{node2.A(), end});
                            node1.aa(doc, new long[]{start, node1.B()});
                        }
                    } else {
                        // When node2's successor is node1, the range is deleted when it reaches
                        // past node2's start. If it ends at node2's end with a cell mark at end,
                        // node2's part is deleted first and then the part before it, leaving one
                        // character between them. Deleting the later part first keeps start valid.
                        g.r.j.c.i_2 next = (g.r.j.c.i_2) node2.C();
                        if (next != null && next == node1) {
                            if (end > node2.A()) {
                                if (end == node2.B()) {
                                    if (g.a9.e.z.b.I(doc, end)) {
                                        long nodeStart = node2.A();
                                        bk(nodeStart, end - nodeStart, keepAttr, checkShape, false);
                                        bk(start, nodeStart - start - 1L, keepAttr, checkShape, false);
                                    } else {
                                        bk(start, end - start, keepAttr, checkShape, false);
                                    }
                                } else {
                                    node2.aa(doc, new long[]{node2.A(), end});
                                    bk(start, node2.A() - start, keepAttr, checkShape, false);
                                }
                            }
                        } else {
                            // When Q accepts node2, the node before node2 in node1's chain is
                            // found. A range starting at its A() is deleted whole only if it
                            // reaches past its B(). Otherwise aa receives {start, B()} and the
                            // part after B() is deleted. When Q rejects, a4 deletes the range
                            // inside node2.
                            if (g.q.c.f.Q(node2, start, end, doc)) {
                                g.r.j.c.i_2 current = node1;
                                while (true) {
                                    g.r.j.c.i_2 following = (g.r.j.c.i_2) current.C();
                                    if (following == null || following == node2) {
                                        break;
                                    }
                                    current = following;
                                }
                                if (start == current.A()) {
                                    if (end > current.B()) {
                                        bk(start, end - start, keepAttr, checkShape, false);
                                    }
                                    return true;
                                }
                                long nodeEnd = current.B();
                                current.aa(doc, new long[]{start, nodeEnd});
                                bk(current.B(), end - nodeEnd, keepAttr, checkShape, false);
                                return true;
                            }
                            g.q.c.f.a4(node2, start, end - start, doc, checkShape);
                        }
                    }
                }
            } else if (node2 != null) {
                // 删除的文字结束于某段中间，起始于某段开始处
                long nodeStart = node2.A();
                // The range ends at node2's end. It is deleted whole when end holds no cell mark
                // and no node starts there. Otherwise node2's part is deleted first and then the
                // part before it, keeping the character just before node2.
                if (end == node2.B()) {
                    if (!g.a9.e.z.b.I(doc, end) && g.q.c.f.e(end, doc) == null) {
                        bk(start, end - start, keepAttr, checkShape, false);
                    } else {
                        long cellStart = node2.A();
                        bk(cellStart, end - cellStart, keepAttr, checkShape, false);
                        bk(start, cellStart - start - 1L, keepAttr, checkShape, false);
                    }
                } else if (nodeStart < end) {
                    node2.aa(doc, new long[]{node2.A(), end});
                    long cursor = node2.A() - 1L;
                    long remaining = node2.A() - start;
                    long limit = i_2.c5(doc, position);
                    for (; cursor >= limit && remaining >= 0L && g.a9.e.z.b.I(doc, cursor);
                            cursor -= 1L, remaining -= 1L) {}
                    bk(start, remaining, keepAttr, checkShape, false);
                }
            } else if (g.q.c.f.e(end, doc) != null) {
                if (!g.a9.e.z.b.I(doc, end - 1L) && doc.aN()) {
                    bk(start, end - start - 1L, keepAttr, checkShape, autoClose);
                } else {
                    bk(start, start + trimCellMarks(doc, start, length) - start, keepAttr, checkShape, autoClose);
                }
            } else {
                // 删除文字与任何自然段不相交，即处于同一段落
                bk(start, end - start, keepAttr, checkShape, autoClose);
            }
        } else {
            // Documents that g.q.c.f.z rejects, or with hL() above -1, skip all node handling.
            bk(position, length, keepAttr, checkShape, autoClose);
        }
        return true;
    }

    /**
     * Looks up the cell of the node at the position (ak with x()) and reports b().aa(). No cell
     * gives false.
     */
    private boolean isCellFlagged(g.r.j.c.i_2 node, long position) {
        g.r.j.c.a cell = node.ak(position, node.x());
        if (cell == null) {
            return false;
        }
        return cell.b().aa();
    }

    /**
     * When the last character is a cell mark (I) and start is not the start of its paragraph, that
     * character and every mark directly before it are dropped. For start 0 and length 10 with
     * marks at 9 and 8, it returns 8. Otherwise the length is unchanged.
     */
    private long trimCellMarks(g.r.k.c.h doc, long start, long length) {
        if (g.a9.e.z.b.I(doc, start + length - 1L) && doc.ak(start).N(doc) != start) {
            length -= 1L;
            for (; g.a9.e.z.b.I(doc, start + length - 1L); length -= 1L) {}
            return length;
        }
        return length;
    }

    /**
     * 从后向前逐段删除
     */
    private void deleteByParagraphs(g.r.k.c.h doc, long start, long length, boolean checkShape) {
        long end = start + length;
        g.r.k.c.i_2 para;
        // Walks back from the end one paragraph at a time, deleting each paragraph that starts
        // after start. A paragraph ending exactly at end keeps its last character. Deleting from
        // the back keeps earlier offsets, including start, valid, and keepAttr true avoids an
        // n()/p() pair for each piece.
        while (true) {
            para = doc.ak(end - 1L);
            long paraStart = para.N(doc);
            if (paraStart <= start) {
                break;
            }
            if (para.O(doc) == end) {
                bk(paraStart, end - 1L - paraStart, true, checkShape, false);
            } else {
                bk(paraStart, end - paraStart, true, checkShape, false);
            }
            end = paraStart;
        }
        // The first paragraph's piece keeps its last character in the same way, unless the piece
        // is the single character at start and that character is a cell mark.
        if (para.O(doc) == end && (start != end - 1L || !g.a9.e.z.b.I(doc, start))) {
            bk(start, end - 1L - start, true, checkShape, false);
        } else {
            bk(start, end - start, true, checkShape, false);
        }
    }

    @Override
    public boolean bk(long position, long length, boolean keepAttr, boolean checkShape, boolean autoClose) {
        boolean deleteShape = true;
        // With checkShape, the gy() option can veto the deletion. A veto still returns true
        // without deleting, and views passing h.e(O()) delete anyway.
        if (checkShape) {
            deleteShape = i_3.K().gy();
        }
        // 判断选区受保护情况
        int protection = cU(position, length);
        if (protection == 0 && (deleteShape || h.e(O()))) {
            if (!keepAttr) {
                n();
            }
            g.r.k.c.h doc = X();
            int viewType = O();
            // With autoClose in h.c views, a range ending exactly at a paragraph's end keeps that
            // paragraph's last character.
            if (autoClose && h.c(viewType) && length > 0L
                    && doc.ak(position + length - 1L).O(doc) == position + length) {
                length -= 1L;
            }
            boolean reachedEnd = false;
            boolean startsInCell = false;
            // Except in view type 8, the range is clamped to the part between i_2.c5 and i_2.c6:
            // the start is raised to the part start, and the length is cut so that the part's last
            // character remains. For example, limit 100, position 95 and length 10 give length 4
            // and set reachedEnd. When nothing is left, the method returns true without any
            // change.
            if (viewType != 8) {
                long limit = i_2.c6(doc, position);
                long begin = i_2.c5(doc, position);
                position = position < begin ? begin : position;
                if (position + length >= limit) {
                    length = limit - 1L - position;
                    reachedEnd = true;
                }
                if (length <= 0L) {
                    return true;
                }
                // Views passing g.a2.a.s.g also drop trailing cell marks, as trimCellMarks does,
                // and note whether the range starts on a mark.
                if (g.a2.a.s.g(viewType)) {
                    if (g.a9.e.z.b.I(doc, position + length) && doc.ak(position).N(doc) != position) {
                        length -= 1L;
                        for (; g.a9.e.z.b.I(doc, position + length); length -= 1L) {}
                    }
                    if (g.a9.e.z.b.I(doc, position)) {
                        startsInCell = true;
                    }
                }
            }
            long docStart = i_2.c5(doc, position);
            long docFlag = h.a(position);
            boolean textView = g.a2.a.s.g(viewType);
            g.a2.c.a3 attrManager = doc.at();
            g.a2.c.s listAttr = null;
            g.a2.c.s savedAttr = null;
            // With autoClose, outside a starting mark, when the range ends at a paragraph end (or
            // reached the part end) and the S() of the first paragraph and of the text after the
            // range differ, the first paragraph's attributes and their aI set are saved, unless
            // hg() gives -48 or 1. They are reapplied after the deletion.
            if (autoClose && !startsInCell && textView) {
                long last = position + length;
                if (last <= docStart) {
                    return true;
                }
                g.r.k.c.i_2 lastPara = doc.ak(last - 1L);
                if ((last == lastPara.O(doc) || reachedEnd) && length > 0L) {
                    g.r.k.c.i_2 firstPara = doc.ak(position);
                    if ((reachedEnd && position < lastPara.N(doc) || lastPara == firstPara && position != lastPara.N(doc))
                            && doc.ak(last).S() != firstPara.S()) {
                        int listType = attrManager.hg(lastPara.P());
                        if (listType != -48 && listType != 1) {
                            listAttr = new g.a2.c.s(firstPara.P().L(doc));
                            int attrIndex = attrManager.aG(listAttr);
                            savedAttr = new g.a2.c.s();
                            attrManager.aI(savedAttr, attrIndex);
                        }
                    }
                }
            }
            g.r.k.c.i_2 para = doc.ak(position);
            // When the paragraph's U() is exactly length + 1 in part 5, its attributes are applied
            // through g to the whole paragraph before the text is removed.
            if (para.U(doc) == length + 1L && docFlag == 5L) {
                short[] attrs = (short[]) para.L(doc).clone();
                g.a2.c.s original = new g.a2.c.s(attrs);
                g.a2.c.a4.q(attrs, 48);
                g.a2.c.a4.q(attrs, 47);
                g.a2.c.a4.q(attrs, 49);
                g.a2.c.a4.q(attrs, 50);
                g.a2.c.a4.q(attrs, 153);
                doc.g(position, length + 1L, original);
            }
            // Whether the range holds spelling marks is recorded first, so that spellManager.g can
            // update them after the deletion.
            g.a9.e.a.a spellManager = (g.a9.e.a.a) doc.aJ(21);
            boolean hadSpellMarks = spellManager.f(position, length);
            // Nothing is deleted when g.a8.c.a.q accepts the range, but the method still returns
            // true.
            if (!g.a8.c.a.q(doc, position, position + length)) {
                g.a9.e.a7.g_2 fieldManager = g.a9.e.a7.h.g(doc);
                if (fieldManager != null) {
                    g.a9.e.a7.b startField = fieldManager.ae(position, false);
                    g.a9.e.a7.b endField = fieldManager.ae(position + length, false);
                    // When both ends lie in the same type-9 field and the range is exactly its
                    // inside (one after its start to one before its end), the whole field is
                    // deleted and jC(true) is set. For example, a field from 10 to 20 with range
                    // 11 to 19 becomes position 10, length 10.
                    if (startField != null && endField != null && startField == endField && startField.v() == 9) {
                        long fieldStart = startField.G(doc);
                        long fieldEnd = startField.I(doc);
                        if (fieldStart + 1L == position && fieldEnd - 1L == position + length) {
                            position = fieldStart;
                            length = fieldEnd - fieldStart;
                            jC(true);
                        }
                    }
                }
                if (fieldManager != null && g.a9.e.a7.h.k(doc, position, position + length) != -1 && !doc.aN()) {
                    doc.c(position, length);
                } else {
                    doc.c(position, length);
                }
                // After a "RemovebySelectAll" property is set, in views passing g.a2.a.s.g outside
                // part 5, the character at the position gets a marker attribute whose first entry
                // is -9. Parts 1, 2, 4 and 3 then get the a1 sets 31, 32, 43 and 29. Part 5 gets
                // 30 only for an editor object of type 23 whose P() is not 12.
                if (doc.cp("RemovebySelectAll") != null && textView && docFlag != 5L
                        && (!doc.aN() || !(doc instanceof g.a9.h.b5))) {
                    short[] attrs = new short[3];
                    attrs[0] = -9;
                    g.a2.c.s marker = new g.a2.c.s(attrs);
                    doc.g(position, 1L, marker);
                    doc.f(position, 1L, marker);
                    if (docFlag == 1L) {
                        doc.k(position, 1L, attrManager.a1(31));
                    } else if (docFlag == 2L) {
                        doc.k(position, 1L, attrManager.a1(32));
                    } else if (docFlag == 4L) {
                        doc.k(position, 1L, attrManager.a1(43));
                    } else if (docFlag == 3L) {
                        doc.k(position, 1L, attrManager.a1(29));
                    } else if (docFlag == 5L) {
                        g.r.k.a.q editor = fd();
                        if (editor != null && editor.getSolidObject() != null
                                && editor.getSolidObject().getObjectType() == 23 && editor.P() != 12) {
                            doc.k(position, 1L, attrManager.a1(30));
                        }
                    }
                }
            }
            // Saved attributes are reapplied at the position in order: first the -9 marker, then
            // the saved set, then the copied paragraph attributes.
            if (listAttr != null && savedAttr != null) {
                short[] attrs = new short[3];
                attrs[0] = -9;
                doc.g(position, 1L, new g.a2.c.s(attrs));
                doc.g(position, 1L, savedAttr);
                doc.g(position, 1L, listAttr);
            }
            if (hadSpellMarks) {
                spellManager.g(this, position, length);
            }
            if (eH()) {
                aC();
            }
            if (!keepAttr) {
                p("\u6e05\u9664");
            }
            return true;
        }
        if (protection == 0 && !deleteShape) {
            return true;
        }
        return false;
    }

    @Override
    public void bl(Locale locale) {
        if (eL == null) {
            return;
        }
        g.r.k.a.z checker = (g.r.k.a.z) eL.get(locale);
        if (checker != null) {
            if (locale == Locale.ENGLISH) {
                eM = null;
            }
            eL.remove(locale);
            checker.j();
        }
    }

    @Override
    public void bm() {}

    @Override
    public void bn() {}

    /**
     * Creates the g.a9.e.a9.b helper on first use. aZ releases it with F().
     */
    public g.a9.e.a9.b iG() {
        if (ae == null) {
            ae = new g.a9.e.a9.b(this);
        }
        return ae;
    }

    @Override
    public void bt(float x, float y) {
        g.a2.a.s.be(this).m();
    }

    @Override
    public g.r.k.b.d bu() {
        if (f1 != null) {
            return (g.a9.i.c_2) f1.bm();
        }
        return null;
    }

    @Override
    public void bv() {
        int viewType = O();
        if (g.a2.a.s.g(viewType) || h.d(viewType) || h.c(viewType) || viewType == 7) {
            if (es == null) {
                es = new Timer(200, this);
            }
            if (!es.isRunning()) {
                es.start();
            }
        }
    }

    @Override
    public boolean bx(boolean editing, boolean fullEdit) {
        if (!i_2.cA(this)) {
            return false;
        }
        if (i_3 == null) {
            return false;
        }
        gk();
        if (editing) {
            if (i_3.I().d == 1 && g.a2.a.s.g(O())) {
                i_3.I().p(null);
            }
            g.a9.h.b5 doc = (g.a9.h.b5) X();
            g.a2.c.a3 attrManager = doc.at();
            if (attrManager.aJ(doc) && h.eZ(this)) {
                g.a2.c.s attrs = new g.a2.c.s();
                attrManager.aK(attrs, false);
                doc.dF(attrs, false);
                g.a9.l.aa picture = (g.a9.l.aa) g.a2.a.s.aT().n(doc, 10);
                if (picture != null) {
                    picture.be();
                    picture.h().p(picture.e(), picture.f());
                    aL(picture.e(), picture.f());
                }
            }
        }
        this.eN = editing;
        aw().q(true);
        aw().s(fullEdit);
        if (editing) {
            if (i_3.I().d == 1 && g.a2.a.s.g(O())) {
                i_3.I().p(null);
            }
            av("editArea", fullEdit ? 1 : 2);
        } else {
            av("editArea", 0);
        }
        return true;
    }

    @Override
    public boolean by(boolean editing, Point point, boolean fullEdit) {
        if (!i_2.cA(this)) {
            return false;
        }
        if (i_3 == null) {
            return false;
        }
        boolean insertArea = Z().j().aT();
        if (!editing && !insertArea) {
            return false;
        }
        gk();
        iT(-1);
        if (editing) {
            g.a9.h.b5 doc = (g.a9.h.b5) X();
            g.a2.c.a3 attrManager = doc.at();
            if (attrManager.aJ(doc) && h.eZ(this)) {
                g.a2.c.s attrs = new g.a2.c.s();
                attrManager.aK(attrs, false);
                doc.dF(attrs, false);
                ((g.a9.l.aa) g.a2.a.s.aT().n(doc, 10)).be();
            }
        }
        this.eN = editing;
        aw().q(false);
        aw().s(fullEdit);
        if (editing) {
            if (i_3.I().d == 1 && g.a2.a.s.g(O())) {
                i_3.I().p(null);
            }
            // 设置插入点信息
            aw().r(new Point2D.Float(point.x, point.y));
            av("editArea", fullEdit ? 1 : 2);
        } else {
            av("editArea", 0);
        }
        return true;
    }

    @Override
    public void dn(String className, String messageId) {
        if (messageId != null && messageId.length() > 0) {
            g.a9.k.c.c_2.l(this, messageId, className, false);
        } else {
            M().dG(this, className);
        }
    }

    @Override
    public void do__2(String className, String messageId, int wrap) {
        g.a9.k.c.c_2.l(this, messageId, className, wrap != 0);
    }

    @Override
    public boolean bB() {
        return eN;
    }

    @Override
    public String toString() {
        String parentText = super.toString();
        return "isTop:" + (aQ() == 0) + "\nType=" + O() + "\n" + parentText;
    }

    @Override
    public g.a2.a.an dl() {
        return this;
    }

    @Override
    public g.u.k.r dm() {
        if (fi == null) {
            fi = new g.a9.f.t(this);
        }
        return fi;
    }

    @Override
    public void paint(Graphics graphics) {
        if (this != null && this.f5 != null && this.f1.at() != null) {
            if (ip()) {
                return;
            }
            if (hS()) {
                Graphics2D g2d = (Graphics2D) graphics;
                Color oldColor = g2d.getColor();
                g2d.setColor(TRANSPARENT);
                Rectangle bounds = getBounds();
                g2d.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
                g2d.setColor(oldColor);
                float angle = 0.0F;
                float nodeAngle = 0.0F;
                g.r.k.a.q editor = fd();
                ISolidObject solidObject = editor.getSolidObject();
                if (solidObject != null) {
                    // Degrees are converted to radians, so 90 becomes about 1.571. JalsaLio node
                    // types 4 and 6 add their own aI() angle. In views 12 and 14, a flipped object
                    // being edited with content type 7 and no node angle is turned a further half
                    // turn (pi).
                    angle = (float) (solidObject.getTotalAngle() * 3.141592653589793 / 180.0);
                    if (solidObject.getJalsaLio_NodeType() == 4 || solidObject.getJalsaLio_NodeType() == 6) {
                        nodeAngle = (float) (((g.o.d.k) solidObject).aI() * 3.141592653589793 / 180.0);
                    }
                    if ((O() == 12 || O() == 14) && editor.isEditing() && editor.getContentType() == 7
                            && solidObject.getFlip() >= 1 && nodeAngle == 0.0F) {
                        angle += 3.1415927F;
                    }
                }
                Rectangle clipBounds = g2d.getClipBounds();
                // While editing with as() 0 in views 12 or 14, the clip is extended upward and
                // lengthened by the scaled D() border.
                if (solidObject != null && editor.isEditing() && editor.as() == 0 && (O() == 12 || O() == 14)) {
                    float border = g.a2.a.z.a(editor.D() * aN());
                    g2d.setClip(clipBounds.x, (int) (clipBounds.y - border), clipBounds.width,
                            (int) (clipBounds.height + border));
                }
                AffineTransform transform = g2d.getTransform();
                // For a rotation, the clip becomes a square whose side is the diagonal of the
                // content plus the scaled B, C, E and D margins, centred on the content, so the
                // rotated corners stay inside it. For example, 300 by 400 gives a 500 square.
                // Rotation is about the content centre, and the transform and clip are restored
                // after super.paint.
                if (angle != 0.0F || nodeAngle != 0.0F) {
                    float scale = (float) i_3.ae().getView().getViewScale();
                    float left = g.a2.a.z.a(editor.B() * scale);
                    float right = g.a2.a.z.a(editor.C() * scale);
                    float bottom = g.a2.a.z.a(editor.E() * scale);
                    float top = g.a2.a.z.a(editor.D() * scale);
                    float width = bounds.width + left + right;
                    float height = bounds.height + top + bottom;
                    float diagonal = (float) Math.sqrt(width * width + height * height);
                    g2d.setClip((int) (0.0F - left + width / 2.0F - diagonal / 2.0F),
                            (int) (0.0F - top + height / 2.0F - diagonal / 2.0F), (int) diagonal, (int) diagonal);
                    double centerX = (bounds.getWidth() + left + right) / 2.0 - left;
                    double centerY = (bounds.getHeight() + top + bottom) / 2.0 - top;
                    g2d.translate(centerX, centerY);
                    if (angle != 0.0F) {
                        g2d.rotate(angle);
                    }
                    if (nodeAngle != 0.0F) {
                        g2d.rotate(nodeAngle);
                    }
                    g2d.translate(-centerX, -centerY);
                }
                super.paint(g2d);
                g2d.setTransform(transform);
                g2d.setClip(clipBounds);
                return;
            }
            // In view 12 without hS(), while editing with as() 0 or 1, the clip is widened by the
            // scaled top and bottom margins only under the parent test below, but setClip runs in
            // both cases.
            if (!hS() && O() == 12) {
                g.r.k.a.q editor = fd();
                float scale = aN();
                if (editor != null && (editor.as() == 1 || editor.as() == 0) && editor.isEditing()) {
                    Rectangle clipBounds = graphics.getClipBounds();
                    float top = g.a2.a.z.a(editor.D() * scale);
                    float bottom = g.a2.a.z.a(editor.E() * scale);
                    Container parent = getParent();
                    // 只有在y有偏移时，才进行上方偏移的绘制
                    if (parent != null && parent.getY() > 0) {
                        clipBounds.y = (int) (clipBounds.y - top);
                        clipBounds.height = (int) (clipBounds.height + (top + bottom));
                    }
                    graphics.setClip(clipBounds);
                }
            }
            super.paint(graphics);
            // After the base paint, d2() paints for documents accepted by g.q.c.f.z when the W()
            // mode is 0, or while i_3.I().d is nonzero and g.a2.a.s.aO(i_3) is false.
            int viewMode = W();
            boolean drawing = false;
            if (i_3 != null && i_3.I().d != 0 && !g.a2.a.s.aO(i_3)) {
                drawing = true;
            }
            if (g.q.c.f.z(X()) && (viewMode == 0 || drawing)) {
                float scale = g.a2.a.s.aS().h(this);
                d2().ab(this, graphics, scale);
            }
            if (O() == 28) {
                g.i.a4.a8.Z(this, graphics);
            }
            // When the broadcast c flag is set, l(graphics) paints the broadcast marks. Otherwise,
            // with option 864 on and i_3.P() equal to 1, hU() is placed at broadcast.d() when hZ()
            // holds and X().aN() is false. In mode 0 with neither set, or in any other mode,
            // hV(false, false) is called.
            g.a9.e.a5.a broadcast = hT();
            boolean broadcasting = i_3.E().t(864);
            if (viewMode == 0 && (broadcasting || broadcast.c)) {
                if (broadcast.c) {
                    broadcast.l(graphics);
                } else if (i_3.P() == 1) {
                    if (hZ() && !X().aN()) {
                        Point location = broadcast.d();
                        if (location != null) {
                            hU().b(this, location.x, location.y);
                        }
                    } else {
                        hV(false, false);
                    }
                }
            } else {
                hV(false, false);
            }
        }
    }

    @Override
    public g.r.j.b.c_2 d3() {
        return d2();
    }

    @Override
    public g.r.j.b.c_2 d2() {
        if (!g.q.c.f.z(X())) {
            return null;
        }
        g.r.j.b.e_2 caretManager = gF();
        return caretManager != null ? caretManager.c() : null;
    }

    @Override
    public Rectangle c5() {
        Container parent = getParent();
        if (parent == null) {
            return getVisibleRect();
        }
        Rectangle bounds = parent.getBounds();
        Rectangle visibleRect = getVisibleRect();
        bounds.x = visibleRect.x;
        bounds.y = visibleRect.y;
        return bounds;
    }

    @Override
    public Cursor getCursor() {
        Cursor cursor = c6();
        if (cursor != null) {
            return cursor;
        }
        return super.getCursor();
    }

    @Override
    public Cursor c6() {
        if (!g.a2.a.s.g(O())) {
            return null;
        }
        au controller = (au) g.a2.a.s.be(this);
        if (controller == null) {
            return null;
        }
        int state = controller.bm();
        if ((state & 1) != 0) {
            return Cursor.getDefaultCursor();
        }
        if ((state & 2) != 0) {
            Component parent = getParent();
            if (parent != null) {
                return parent.getCursor();
            }
        }
        return null;
    }

    @Override
    public InputMethodRequests c7() {
        return super.c7();
    }

    @Override
    public void c8(boolean endComposition) {
        emo.system.ar.ao = false;
        emo.commonkit.ar.d = true;
        if (f6 != null && ((f) f6).az()) {
            if (i_3 != null && i_3.V().c(3, null) instanceof emo.interfaces.ss.aa) {
                if (!i_3.aD().o() || !i_3.aD().ab() || i_3.aD().P() != this) {
                    im();
                }
            } else {
                im();
            }
            if (e7 != 0 && e8 != 0) {
                g.r.k.c.h doc = X();
                try {
                    long start = doc.bU().f(e7);
                    doc.c(start, doc.bU().f(e8) - start);
                    f6.ap(true);
                    f6.m(start);
                    f6.ap(false);
                    finishComposition();
                } catch (Exception e) {}
                doc.bU().c(e7);
                doc.bU().c(e8);
                e8 = 0;
                e7 = 0;
                h((g.a2.c.s) bs());
                if (e9 == null) {
                    return;
                }
                D().f(e9, this);
                eg = false;
                e9 = null;
            }
            ((f) f6).aA(false);
            // ee and ef record that composition was just ended. handleTextChanged drops a commit
            // that arrives within 1000 ms of ef.
            ek = false;
            ee = true;
            ef = System.currentTimeMillis();
            // The input context is asked to end composition only when endComposition is true. cf
            // passes true, and getInputMethodRequests passes false.
            if (endComposition) {
                getInputContext().endComposition();
            }
            long caret = f6.q();
            f6.k(caret);
            if (this.f1 != null && cV != null) {
                this.f1.K((g.r.k.c.b) cV);
            }
        }
        // When i_3.Y is 0 and another g.a2.a.an view owns the aD() input with ab() on, that view's
        // cf() ends its composition too.
        if (i_3 != null && i_3.Y == 0 && i_3.aD().P() != this && i_3.aD().ab()
                && i_3.aD().P() instanceof g.a2.a.an) {
            ((g.a2.a.an) i_3.aD().P()).cf();
        }
        emo.commonkit.ar.d = false;
    }

    @Override
    public void processInputMethodEvent(InputMethodEvent event) {
        boolean keepComposition = true;
        if (event.getSource() instanceof o) {
            o sourceView = (o) event.getSource();
            if (sourceView.eP) {
                event.consume();
                return;
            }
            keepComposition = sourceView.gC().r(sourceView, event);
        }
        if (!keepComposition) {
            getInputContext().endComposition();
            event.consume();
        }
        if (a2().T().r()) {
            getInputContext().endComposition();
            event.consume();
        }
        super.processInputMethodEvent(event);
        // cT picks the handler: 0 goes to hW, 1 to ci, 2 to c9().b.
        if (cT == 0) {
            hW(event);
        } else if (cT == 1) {
            ci(event);
        } else if (cT == 2) {
            c9().b(event);
        }
        // When this event's source is the aD() view, with o() on, ab() off and i_3.Y equal to 0,
        // that view's text without a trailing CR is copied into i_3.P through j. r(true) surrounds
        // the copy only when the caret and visible indexes are both 0.
        if (i_3 != null && i_3.Y == 0 && i_3.aD().o() && !i_3.aD().ab() && i_3.aD().P() instanceof g.a2.a.an
                && event.getSource() == i_3.aD().P()) {
            String text = getText();
            if (text.endsWith("\r")) {
                text = text.substring(0, text.length() - 1);
            }
            boolean previousState = i_3.P.q();
            int caretIndex = event.getCaret() == null ? 0 : event.getCaret().getCharIndex();
            int visibleIndex = event.getVisiblePosition() == null ? 0 : event.getVisiblePosition().getCharIndex();
            if (caretIndex == 0 && visibleIndex == 0) {
                i_3.P.r(true);
            }
            i_3.P.j(text);
            if (caretIndex == 0 && visibleIndex == 0) {
                i_3.P.r(previousState);
            }
            i_3.P.a(0);
        }
    }

    @Override
    public InputMethodRequests getInputMethodRequests() {
        if (UIConstants.OS == 1) {
            InputContext context = getInputContext();
            if (context != null) {
                Locale locale = context.getLocale();
                if (locale != null && locale.equals(Locale.JAPAN)) {
                    cT = 1;
                    return c7();
                }
            } else if (cT == 1) {
                cT = 1;
                return c7();
            }
            cT = 0;
            return null;
        }
        // 判断当前的编辑类型
        int inputType = fV(this);
        // On other systems fV picks the mode. Leaving mode 1 ends composition with c8(false).
        // Leaving mode 2 increments el, so c9().e() runs only on the first exit after el was reset
        // by leaving another mode.
        if (inputType != cT) {
            if (cT != 2) {
                el = 0;
            }
            if (cT == 1 || cT == 2) {
                if (cT == 1) {
                    c8(false);
                }
                if (cT == 2) {
                    el++;
                    if (el == 1) {
                        c9().e();
                    }
                }
            }
        }
        cT = inputType;
        // Mode 0 sets w_2, so that fU later restarts the input methods. Modes below 1 return null.
        if (cT < 1) {
            if (cT == 0) {
                w_2 = true;
            }
            return null;
        }
        if (cT == 1) {
            return c7();
        }
        if (cT == 2) {
            return c9().a();
        }
        return null;
    }

    public static int fW() {
        return cT;
    }

    @Override
    public void ce(FocusEvent event) {
        if (cT == 1) {
            cl(event);
        } else if (cT == 2) {
            c9().f(event);
        } else if (cT == 0) {
            g4(event);
        }
    }

    @Override
    public void cf() {
        if (cT == 1) {
            c8(true);
        } else if (cT == 2) {
            c9().e();
        } else if (cT == 0) {
            fU();
        }
    }

    @Override
    public void cg(g.a2.c.s attrs) {
        if (!ed) {
            ea = (g.a2.c.s) attrs.clone();
            g.a2.c.a3 attrManager = f1.at();
            cW = (g.a2.c.s) attrs.clone();
            if (cW.A() == null) {
                attrManager.dv(cW, getForeground());
                attrManager.dm(cW, 5);
            } else {
                Color color = attrManager.dp(cW);
                if (color != null) {
                    if (color.equals(Color.BLACK)) {
                        attrManager.dv(cW, Color.GRAY);
                    } else {
                        attrManager.dv(cW, color.darker());
                    }
                }
                attrManager.dm(cW, 5);
            }
        }
    }

    /**
     * Prepares for composed input and returns true when input must be refused. With a selection
     * (H()), or a paragraph that J accepts, n() opens a format change and eg is set. In views
     * passing g.a2.a.s.g, a multi-object selection refuses. A single object that is not being
     * edited refuses, is deselected, or starts editing through beginEdit, depending on its ah
     * data, object types 1 and 21, layout type 6 and content lock.
     */
    private boolean prepareComposition() {
        if (H() != null) {
            n();
            eg = true;
        } else {
            g.r.k.c.i_2 para = f1.ak(cW());
            if (g.a9.e.z.b.J(f1, para)) {
                n();
                eg = true;
            }
        }
        if (g.a2.a.s.g(O())) {
            IShapeMediator mediator = aM();
            if (mediator != null) {
                ISolidObject[] objects = emo.commonkit.c_2.o(mediator.getSelectedObjectsAndComment(2));
                if (objects != null) {
                    if (objects.length > 1) {
                        return true;
                    }
                    if (!mediator.getView().isEditing()) {
                        if (!(objects[0].getDataByPointer() instanceof ah) && objects[0].getObjectType() != 1
                                && objects[0].getObjectType() != 21) {
                            if (objects[0].getLayoutType() != 6) {
                                return true;
                            }
                            mediator.deSelectAll();
                        } else {
                            if (objects[0].getLayoutType() == 6) {
                                return true;
                            }
                            if (!(objects[0].getDataByPointer() instanceof ah)) {
                                return true;
                            }
                            if (objects[0].getContentLock() != 0) {
                                return true;
                            }
                            mediator.getView().beginEdit(objects[0]);
                        }
                    } else if (h.a(g.a9.e.ag.t.Y(f1, objects[0])) == 5) {
                        long position = g.a9.e.ag.t.Y(f1, objects[0]);
                        ISolidObject table = g.a2.b.i_2.u(f1, position);
                        mediator.deSelect(objects[0]);
                        if (table != null) {
                            table.setSelected(mediator.getView(), true);
                            mediator.synchronizeState(table);
                        }
                    }
                }
            }
            // When i_2.dn holds, a hyperlink at the caret is handled through D. If it sits in part
            // 5, its object is selected and a7().e(true) is called.
            if (i_2.dn(this)) {
                g.a9.l.y hyperlink = g.a9.e.z.b.y(this);
                if (hyperlink != null) {
                    g.a9.e.z.b.D(this);
                    long position = hyperlink.y(f1);
                    if (h.a(position) == 5) {
                        ISolidObject object = g.a2.b.i_2.u(f1, position);
                        if (object != null) {
                            object.setSelected(mediator.getView(), true);
                            mediator.synchronizeState(object);
                            a7().e(true);
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean ch() {
        return ek;
    }

    /**
     * 根据输入的字符，插入文本，实现中文逐渐输入功能
     */
    @Override
    public void ci(InputMethodEvent event) {
        if (!event.isConsumed()) {
            // Returns unhandled, leaving the event unconsumed, when cZ() is false, f6 is missing,
            // cS rejects the range from cV() to cW(), or prepareComposition refuses.
            if (!cZ() || f6 == null || !cS(cV(), cW() - cV()) || prepareComposition()) {
                return;
            }
            TextHitInfo caret = event.getCaret();
            AttributedCharacterIterator text = event.getText();
            // ec is set when the text has more than one attribute run (end index differs from the
            // run limit) or its first character differs from the previous eh. On OS 0 this also
            // requires insertion index 0. ec later selects insertComposedRuns.
            if (caret != null && text != null && (UIConstants.OS != 0 || caret.getInsertionIndex() == 0)
                    && (text.getEndIndex() != text.getRunLimit() || eh != '\0' && eh != text.current())) {
                ec = true;
            }
            ek = true;
            // eh keeps the first composed character for the comparison on the next event.
            eh = text != null ? text.current() : '\0';
            cg((g.a2.c.s) bs());
            // Only INPUT_METHOD_TEXT_CHANGED (1100) reaches handleTextChanged; other IDs are
            // consumed with no other effect.
            switch (event.getID()) {
                case 1100:
                    handleTextChanged(event);
                    break;
                default:
                    break;
            }
            event.consume();
        }
    }

    @Override
    public void fU() {
        if (f6 != null && w_2) {
            InputContext context = getInputContext();
            if (context != null) {
                context.endComposition();
            }
            w_2 = false;
            ShellMethods.enableInputMethods(this, false);
            ShellMethods.enableInputMethods(this, true);
        }
        if (i_3 != null && i_3.Y == 0 && i_3.aD().P() != this && i_3.aD().ab()
                && i_3.aD().P() instanceof g.a2.a.an) {
            ((g.a2.a.an) i_3.aD().P()).cf();
        }
    }

    /**
     * 根据输入法的事件来插入删除相应的文字
     */
    private void handleTextChanged(InputMethodEvent event) {
        AttributedCharacterIterator text = event.getText();
        // A single-character text starts composition when az() is false.
        if (!((f) f6).az() && text != null && text.getEndIndex() - text.getIndex() == 1) {
            beginComposition();
        }
        g.r.k.c.h doc = X();
        // The previous composed text between marks e7 and e8 is removed first. With new text, the
        // caret returns to its start. With null text, composition ends: im() runs under the same
        // rule as in c8, finishComposition is called, and the change is committed under a fixed
        // label. The marks are freed and zeroed in all cases.
        if (e7 != 0) {
            try {
                long start = doc.bU().f(e7);
                doc.c(start, doc.bU().f(e8) - start);
                ek = false;
                if (text != null) {
                    f6.ap(true);
                    f6.m(start);
                    f6.ap(false);
                } else {
                    aC();
                    if (i_3 != null && i_3.V().c(3, null) instanceof emo.interfaces.ss.aa) {
                        if (!i_3.aD().o() || !i_3.aD().ab() || i_3.aD().P() != this) {
                            im();
                        }
                    } else {
                        im();
                    }
                    f6.k(start);
                    finishComposition();
                    eg = false;
                    p("\u952e\u5165");
                }
            } catch (Exception e) {}
            doc.bU().c(e7);
            doc.bU().c(e8);
            e8 = 0;
            e7 = 0;
            e9 = null;
        }
        if (text != null) {
            long committedStart = 0L;
            long committedEnd = 0L;
            int committedCount = event.getCommittedCharacterCount();
            // Committed characters that arrive after a recent end (ee), either while ef is
            // negative or within 1000 ms of ef, are dropped and ef is set to -1. A commit 400 ms
            // after c8 is ignored; one after 1500 ms is inserted.
            if (committedCount > 0) {
                if (ee) {
                    ee = false;
                    if (ef < 0L || System.currentTimeMillis() - ef <= 1000L) {
                        ef = -1L;
                        return;
                    }
                }
                // Without a selection, committedStart is the caret. count characters from the
                // iterator's current position are inserted through D().f, D().t follows, and
                // committedEnd is the caret after the insertion.
                if (H() == null) {
                    committedStart = f6.q();
                    f6.ap(true);
                    f6.m(committedStart);
                    f6.ap(false);
                }
                finishComposition();
                StringBuffer buffer = new StringBuffer();
                char current = text.current();
                for (; committedCount > 0; committedCount--) {
                    buffer.append(current);
                    current = text.next();
                }
                if (i_3 != null && i_3.V().c(3, null) instanceof emo.interfaces.ss.aa) {
                    if (!i_3.aD().o() || !i_3.aD().ab() || i_3.aD().P() != this) {
                        im();
                    }
                } else {
                    im();
                }
                D().f(new String(buffer), this);
                ek = false;
                eg = false;
                committedEnd = f6.q();
                D().t(this, this);
            }
            // The uncommitted text, from the iterator index to the end, is stored in e9 and
            // inserted. A selection is deleted first, keeping its last paragraph character unless
            // J accepts that paragraph. Then the text goes in as styled runs when ec is set, or as
            // one insertString with cW. Marks e7 and e8 surround the inserted text, so the next
            // event can remove it.
            int index = text.getIndex();
            if (index < text.getEndIndex()) {
                ((f) f6).aA(true);
                storeComposedText(index, text);
                try {
                    ds(null);
                    if (H() != null) {
                        long selectionStart = cV();
                        long selectionEnd = cW();
                        g.r.k.c.i_2 para = doc.ak(selectionEnd - 1L);
                        if (para.O(doc) == selectionEnd && !g.a9.e.z.b.J(doc, para)) {
                            selectionEnd -= 1L;
                        }
                        doc.c(selectionStart, selectionEnd - selectionStart);
                        f6.ap(true);
                        f6.k(selectionStart);
                        f6.ap(false);
                        U();
                    }
                    if (ec) {
                        insertComposedRuns(doc, f6.q(), e9, event);
                        f6.a1(false);
                        f6.k(f6.q() + e9.length());
                        f6.a1(true);
                        e7 = doc.bU().b(f6.q() - e9.length(), true);
                        e8 = doc.bU().b(f6.q(), true);
                    } else {
                        // When h.bU reports the caret position as a boundary, the caret steps back
                        // one before the insertion.
                        long boundary = h.bU(this, cV());
                        if (boundary == f6.q()) {
                            f6.k(boundary - 1L);
                        }
                        doc.insertString(f6.q(), e9, this.cW);
                        aC();
                        long composedEnd = f6.q() + e9.length();
                        e7 = doc.bU().b(f6.q(), true);
                        e8 = doc.bU().b(composedEnd, true);
                        f6.a1(false);
                        // The caret ends at the composed start plus the input method's insertion
                        // index. For example, "abc" at 10 with index 2 puts it at 12.
                        f6.k(f6.q() + event.getCaret().getInsertionIndex());
                        f6.a1(true);
                    }
                } catch (Exception e) {
                    doc.bU().c(e7);
                    doc.bU().c(e8);
                    e8 = 0;
                    e7 = 0;
                    e9 = null;
                }
            }
            // The ei and ej marks from the previous commit are freed. They are replaced by marks
            // around this commit's range, or zeroed when nothing was committed.
            if (ei != 0) {
                doc.bU().c(ei);
                doc.bU().c(ej);
            }
            if (committedStart != committedEnd) {
                try {
                    ei = doc.bU().b(committedStart, true);
                    ej = doc.bU().b(committedEnd, true);
                } catch (Exception e) {
                    ei = 0;
                    ej = 0;
                }
            } else {
                ei = 0;
                ej = 0;
            }
        } else {
            finishComposition();
        }
    }

    /**
     * Copies the characters from start up to DONE into e9.
     */
    private void storeComposedText(int start, AttributedCharacterIterator iterator) {
        StringBuffer buffer = new StringBuffer();
        for (char ch = iterator.setIndex(start); ch != AttributedCharacterIterator.DONE; ch = iterator.next()) {
            buffer.append(ch);
        }
        e9 = new String(buffer);
    }

    /**
     * Inserts the composed text run by run at the same position, so later runs are inserted first
     * and earlier ones land before them in text order. The caret run is styled with dm value 4,
     * and the other runs with rising values starting at 99. A one-character text is a single
     * insert with value 4, after which the caret is reset to the position and eb is set to 0.
     */
    private void insertComposedRuns(g.r.k.c.h doc, long position, String composed, InputMethodEvent event) {
        AttributedCharacterIterator text = event.getText();
        text.getRunStart();
        int endIndex = text.getEndIndex();
        int beginIndex = text.getBeginIndex();
        int style = 99;
        int runStart = text.getRunStart();
        int remaining = composed.length();
        g.a2.c.a3 attrManager = doc.at();
        if (endIndex == 1) {
            attrManager.dm(ea, 4);
            doc.insertString(position, composed, ea);
            aC();
            f6.ap(true);
            f6.k(position);
            f6.ap(false);
            eb = 0;
            return;
        }
        int caretIndex = event.getCaret().getCharIndex();
        eb = caretIndex;
        // On OS 1, walking backward, each run change records a start and end pair in runBounds.
        // One, two or three runs are inserted: the first recorded with 99, the next with 4 and a
        // third with 100, except that a single run gets 4.
        if (UIConstants.OS == 1) {
            int[] runBounds = new int[6];
            int count = 0;
            for (int index = endIndex; index > beginIndex; index--) {
                text.previous();
                int currentRunStart = text.getRunStart();
                if (runStart != currentRunStart) {
                    int runLength = remaining - currentRunStart;
                    count += 2;
                    runBounds[count - 1] = remaining;
                    runBounds[count - 2] = remaining - runLength;
                    runStart = currentRunStart;
                    remaining -= runLength;
                }
            }
            if (count == 2) {
                attrManager.dm(ea, 4);
                doc.insertString(position, composed.substring(runBounds[0], runBounds[1]), ea);
            } else if (count == 4) {
                attrManager.dm(ea, style++);
                doc.insertString(position, composed.substring(runBounds[0], runBounds[1]), ea);
                attrManager.dm(ea, 4);
                doc.insertString(position, composed.substring(runBounds[2], runBounds[3]), ea);
            } else if (count == 6) {
                attrManager.dm(ea, style++);
                doc.insertString(position, composed.substring(runBounds[0], runBounds[1]), ea);
                attrManager.dm(ea, 4);
                doc.insertString(position, composed.substring(runBounds[2], runBounds[3]), ea);
                attrManager.dm(ea, style++);
                doc.insertString(position, composed.substring(runBounds[4], runBounds[5]), ea);
            }
        } else {
            // On other systems each run is inserted as it is found, last to first. The run that
            // starts at the caret index gets 4.
            for (int index = endIndex; index > beginIndex; index--) {
                text.previous();
                int currentRunStart = text.getRunStart();
                if (runStart != currentRunStart) {
                    int runLength = remaining - currentRunStart;
                    if (currentRunStart == caretIndex) {
                        attrManager.dm(ea, 4);
                    } else {
                        attrManager.dm(ea, style++);
                    }
                    doc.insertString(position, composed.substring(remaining - runLength, remaining), ea);
                    runStart = currentRunStart;
                    remaining -= runLength;
                }
            }
        }
        aC();
    }

    private void beginComposition() {
        // ed keeps cg from replacing ea and cW. a7().a2(false) is called, and f6.aA(true) is what
        // az() later reports as true.
        ed = true;
        a7().a2(false);
        ((f) f6).aA(true);
    }

    private void finishComposition() {
        // Reverses beginComposition and also clears ec, so the next composition starts with a
        // single insert unless ci sets ec again.
        ed = false;
        ec = false;
        a7().a2(true);
        ((f) f6).aA(false);
    }

    @Override
    public void ck(MouseEvent event) {
        if (((f) f6).az() && e7 != 0 && e8 != 0) {
            long position = aG(event.getX(), event.getY());
            if (position < f1.bU().f(e7) || position > f1.bU().f(e8)) {
                cf();
            }
        }
    }

    @Override
    public void cl(FocusEvent event) {
        Locale locale = InputContext.getInstance().getLocale();
        if (UIConstants.OS != 1 || locale == null || !locale.equals(Locale.JAPAN)) {
            cf();
        }
    }

    @Override
    public void cm() {
        M().fb(this, true);
    }

    @Override
    public void cn(boolean excludeSpaces) {
        super.cn(excludeSpaces);
    }

    @Override
    public void co(boolean diagonal) {
        gx(131072, diagonal);
    }

    @Override
    public boolean cp() {
        if (f2 != 16 && f2 != 15 && f2 != 17 && f2 != 18) {
            return false;
        }
        return gy(131072);
    }

    @Override
    public void cq(boolean value) {
        this.fk = value;
    }

    @Override
    public boolean cr() {
        return fk;
    }

    @Override
    public void cu(Vector values) {
        this.fm = values;
    }

    @Override
    public Vector cv() {
        return fm;
    }

    @Override
    public g.a9.d.ac.v g5(emo.system.ar app) {
        if (fp == null) {
            fp = new g.a9.d.ac.v(app, this);
        }
        return fp;
    }

    @Override
    public g.a9.d.ac.e_2 g7(emo.system.ar app, g.a9.e.a7.b field) {
        if (fn == null) {
            fn = new g.a9.d.ac.e_2(app, field);
        }
        return fn;
    }

    @Override
    public g.a9.d.aj ga(emo.system.ar app) {
        if (fo == null) {
            fo = new g.a9.d.aj(app, this);
        }
        return fo;
    }

    @Override
    public g.a9.d.s.c_2 gn(emo.system.ar app) {
        if (fs == null) {
            fs = new g.a9.d.s.c_2(app, this);
        }
        return fs;
    }

    @Override
    public g.a9.e.a2.b gp(emo.system.ar app) {
        if (y == null) {
            y = new g.a9.e.a2.b(app, this);
        }
        return y;
    }

    @Override
    public g.a9.e.a2.d gr(emo.system.ar app) {
        if (v == null) {
            v = new g.a9.e.a2.d(app, this);
        }
        return v;
    }

    @Override
    public void cw(boolean value) {
        this.ft = value;
    }

    @Override
    public boolean cx() {
        return ft;
    }

    @Override
    public void cy(JPopupMenu menu) {
        this.fu = menu;
    }

    @Override
    public JPopupMenu cz() {
        return fu;
    }

    @Override
    public boolean cA() {
        return bk;
    }

    @Override
    public void cB(boolean value) {
        this.bk = value;
    }

    @Override
    public boolean cC() {
        return cS;
    }

    @Override
    public g.a2.a.o gw() {
        if (d_2 == null) {
            d_2 = e_2.h(this);
        }
        return d_2;
    }

    @Override
    public g.r.k.b.a cD() {
        if (fj == null) {
            fj = new g.a9.e.r.b(this);
        }
        return fj;
    }

    @Override
    public void cE() {
        if (fj != null) {
            fj.J();
        }
        fj = null;
    }

    @Override
    public void setAutoscrolls(boolean autoscrolls) {
        if (autoscrollEnabled != autoscrolls) {
            autoscrollEnabled = autoscrolls;
            if (autoscrolls) {
                enableEvents(16L);
                enableEvents(32L);
            } else {
                g.a9.a.b.b.a(this);
            }
        }
    }

    @Override
    public boolean getAutoscrolls() {
        return autoscrollEnabled;
    }

    @Override
    public void cF(boolean value) {
        this.refreshFlag = value;
        U();
    }

    @Override
    public boolean cG() {
        return refreshFlag;
    }

    @Override
    public void cH(boolean canDispatch) {
        this.canDispatchEvent = canDispatch;
    }

    @Override
    public boolean cI() {
        return canDispatchEvent;
    }

    @Override
    public void cJ(boolean value) {
        optionFlag = value;
    }

    @Override
    public boolean cK() {
        return optionFlag;
    }

    @Override
    public int cL() {
        return optionValue;
    }

    @Override
    public void cM(int value) {
        optionValue = value;
    }

    @Override
    public void cN(boolean value) {
        enabledFlag = value;
    }

    @Override
    public boolean cO() {
        return enabledFlag;
    }

    @Override
    public void cP(g.r.k.a.y listener) {
        au controller = (au) g.a2.a.s.be(this);
        if (controller != null) {
            controller.br(listener);
        }
    }

    @Override
    public void cQ(g.r.k.a.y listener) {
        au controller = (au) g.a2.a.s.be(this);
        if (controller != null) {
            controller.bs(listener);
        }
    }

    @Override
    public GrabTextInfo getGrabTextInfo(int x, int y) {
        GrabTextInfo grabInfo = GrabTextInfo.getGrabTextInfoInstance();
        if (this.f2 == 17) {
            return grabInfo;
        }
        float scale = g.a2.a.s.aS().h(this);
        Point point = a2().T().a();
        long position = a5().e().b(false);
        g.a2.c.a3 attrManager = this.f1.at();
        Rectangle targetRect = grabInfo.getGrabTextRectangle();
        String text = null;
        boolean inObject = h.ei(O(), position);
        // Inside an object, the part flag comes from the object's anchor position. Flags 2^60 and
        // 2^61 set onTable.
        float docFlag = g.a9.h.a8.c(inObject ? g.a9.e.ag.t.Y(this.f1, g.a2.b.i_2.t(this, position)) : position);
        boolean onTable = docFlag == 1.1529215E18F || docFlag == 2.305843E18F;
        g.a9.l.x lineView = g.a9.l.b2.aH(this, position, false, true);
        if (lineView == null) {
            return null;
        }
        float docY = lineView.d();
        float docX = lineView.c();
        // Offsets are summed up the parent chain. With onTable, a g.a9.l.q parent is replaced by
        // the view under da(), scaled back to document units.
        for (g.r.k.d.q parentView = lineView.h(); parentView != null; parentView = parentView.h()) {
            if (parentView instanceof g.a9.l.q && onTable) {
                parentView = g.a9.l.b2.bo(this, da().x / scale, da().y / scale);
            }
            docY += parentView.d();
            docX += parentView.c();
        }
        targetRect.x = (int) (docX * scale);
        targetRect.y = (int) (docY * scale);
        targetRect.width = (int) (lineView.e() * scale);
        targetRect.height = (int) (lineView.f() * scale);
        // Inside an object, the object's position is added, and when not onTable the cell view's
        // offset from g.a9.l.b2.aW as well.
        if (inObject) {
            ISolidObject object = g.a2.b.i_2.t(this, position);
            if (object != null) {
                targetRect.x = (int) (targetRect.x + object.getX(false));
                targetRect.y = (int) (targetRect.y + object.getY(false));
                if (!onTable) {
                    g.a9.l.q cellView = g.a9.l.b2.aW(this, position);
                    targetRect.x = (int) (targetRect.x + cellView.c());
                    targetRect.y = (int) (targetRect.y + cellView.d());
                }
            }
        }
        if (targetRect.contains(point.x, point.y)) {
            long startPos = h.R(this, position);
            long endPos = h.S(this, position);
            // A form feed at the position yields no text.
            if (this.f1.bq(position) != '\f') {
                if (lineView != null) {
                    // The word range is clipped to the line's own range.
                    startPos = Math.max(lineView.y(this.f1), startPos);
                    endPos = Math.min(endPos, lineView.z(this.f1));
                }
                String value = g.a9.h.a9.A(this.f1, startPos, endPos - startPos);
                // Text longer than 256 characters is narrowed to a window near the position.
                if (value.length() > 256) {
                    long offset = position - startPos;
                    long skip = offset > 20L ? offset - 20L : offset;
                    long rest = value.length() - skip;
                    long count = rest > 256L ? skip + 255L : rest;
                    startPos += skip;
                    endPos = startPos + count;
                    value = value.substring((int) skip, (int) count);
                }
                // 去掉末尾的回车字符
                if (value.length() != 0) {
                    char lastChar = value.charAt(value.length() - 1);
                    if (lastChar == '\n' || lastChar == '\r') {
                        value = value.substring(0, value.length() - 2);
                        endPos -= 1L;
                    }
                }
                text = value.length() == 0 ? null : value;
                grabInfo.setGrabText(text);
            }
            if (text != null) {
                // The direction comes from the paragraph's iP, or from g.a2.b.i_2.z for the range
                // {1, 0, start, end} when y accepts it.
                g.r.k.c.i_2 para = this.f1.X(position);
                int direction = attrManager.iP(para != null ? para.P() : null);
                long[] range = new long[4];
                range[0] = 1L;
                range[2] = startPos;
                range[3] = endPos;
                if (g.a2.b.i_2.y(this, range)) {
                    direction = g.a2.b.i_2.z(this.f1, range);
                }
                grabInfo.setGrabTextDirection((byte) direction);
                g.r.k.c.i_2 charElement = this.f1.ah(startPos);
                g.r.k.d.e_2 line = g.a9.l.b2.aJ(this, startPos, false);
                if (charElement != null && line != null) {
                    // The largest font size over the range is found by stepping with aj. The font
                    // name comes from c7 or c2, depending on the b8 test on that character, and
                    // the size is multiplied by the scale.
                    float maxFontSize = attrManager.bh(charElement.P(), this.f1.ak(startPos).P());
                    long maxFontPos = line.y(this.f1);
                    for (long pos = line.z(this.f1); pos < endPos; pos = this.f1.aj(pos)) {
                        float fontSize = attrManager.bg(this.f1.ah(pos).P());
                        maxFontPos = fontSize > maxFontSize ? pos : maxFontPos;
                        maxFontSize = Math.max(maxFontSize, fontSize);
                    }
                    char maxFontChar = this.f1.bq(maxFontPos);
                    grabInfo.setGrabTextFontName(
                            emo.commonkit.font.b8.c(maxFontChar, emo.commonkit.font.b8.aw(maxFontChar))
                                    ? attrManager.c7(this.f1.ah(maxFontPos).P())
                                    : attrManager.c2(this.f1.ah(maxFontPos).P()));
                    grabInfo.setGrabTextMaxFontSize(maxFontSize * scale);
                    // The final rectangle runs from the start caret box to the end caret box. For
                    // directions other than 0 and 4 it spans them vertically, with the line width
                    // instead.
                    Rectangle startRect = Z().f(startPos, false);
                    Rectangle endRect = Z().f(endPos, true);
                    targetRect.x = startRect.x;
                    targetRect.width = endRect.x - startRect.x;
                    if (direction != 0 && direction != 4) {
                        targetRect.y = startRect.y;
                        targetRect.width = (int) (lineView.e() * scale);
                        targetRect.height = endRect.y - startRect.y;
                    }
                    grabInfo.setGrabTextRectangle(targetRect);
                    return grabInfo;
                }
            }
        }
        return grabInfo;
    }

    @Override
    public void cX() {
        h.eH(this);
    }

    @Override
    public void cY() {
        i_2.d0(this);
    }

    @Override
    public void d0() {
        g.a2.a.s.aJ().e();
        g.a2.a.s.aK().e();
        g.a2.a.s.aM();
    }

    @Override
    public Rectangle2D gG(ISolidObject object, Point point) {
        return g.a9.e.ag.t.a5(this, object, point);
    }

    @Override
    public long gK(Point point) {
        return h.ee(this, point);
    }

    @Override
    public Rectangle gN(ISolidObject object, boolean flag, Rectangle resultRect) {
        return g.a9.l.b2.bC(g.a9.e.ag.t.Y(X(), object), false, resultRect, this);
    }

    @Override
    public void gO(emo.system.ar app, boolean recoverSkin) {
        g.a9.h.d.Y(app, false);
    }

    @Override
    public g.a2.a.an gP() {
        return g.a2.a.s.aC(i_3);
    }

    @Override
    public boolean gQ(g.r.k.c.h document) {
        return i_2.do__2(document);
    }

    @Override
    public void gR(emo.system.ar app, g.r.k.a.a callback) {
        g.a9.l.b1.P(this);
        new g.a9.d.b.b(app.S(), true, g.a9.l.b1.z(this), callback);
    }

    @Override
    public void gS(emo.system.ar app, g.r.k.a.a callback) {
        if (!g.a9.l.l.a().q(this)) {
            return;
        }
        new g.a9.d.b.e_2(app.S(), true, g.a9.l.l.a().y(this), callback);
        U();
    }

    @Override
    public void gT(emo.system.ar app, g.r.k.a.a callback) {
        g.a9.d.f.s.m(app, -1, 5);
    }

    @Override
    public void gU(emo.system.ar app, g.r.k.a.a callback) {
        g.r.j.c.i_2 node = g.q.c.f.e(cV(), X());
        if (node != null && cW() <= node.B()) {
            g.e.d.b context = g.q.c.e_2.a(this);
            g.e.d.n numbering = g.q.c.e_2.n(this);
            String name = "";
            boolean visible = app.z.isVisible(37);
            long caret = cV();
            g.i.d.r rects = g.a9.k.a.a.b(new g.i.d.r(), X(), caret);
            Vector params = new Vector(4);
            params.add(0, name);
            params.add(1, emo.commonkit.ai.p(visible ? 1 : 0));
            params.add(2, context);
            params.add(3, rects);
            params.add(4, numbering);
            new g.i.d.f(app.S(), true, 4, params, (g.r.j.b.f) app.D().getMethods(6));
        } else {
            new g.i.d.f(app.S(), true, 3, g.a9.k.c.c_2.aq(this), callback);
        }
    }

    @Override
    public void gV(emo.system.ar app, g.r.k.a.a callback, int where) {
        if (where == 0) {
            Vector params = new Vector(1);
            params.add(0, Integer.valueOf(g.a9.k.c.c_2.aZ(this)));
            new g.a9.d.j.a(app.S(), true, params, callback, O());
        } else {
            M().bk(where - 1, this, aM());
        }
    }

    @Override
    public void gW(emo.system.ar app, g.r.k.a.a callback) {
        g.a9.l.b1.Q(this);
        new g.a9.d.b.f(app.S(), true, g.a9.l.b1.v(this), callback);
    }

    @Override
    public void gX(emo.system.ar app, g.r.k.a.a callback) {
        IShapeMediator mediator = app.ae();
        int editMode = mediator.getView().getEditMode();
        List params = g.a9.k.c.c_2.I(mediator);
        params.set(2, 1);
        ISolidObject canvas = mediator == null ? null : mediator.getCurrentCanvas();
        if (canvas == null && mediator != null && mediator.getView() != null && mediator.getView().isEditing()) {
            ISolidObject editObject = mediator.getView().getEditObject();
            if (editObject instanceof ISolidObject) {
                canvas = (ISolidObject) editObject.getParentObject();
            }
        }
        if (canvas != null && canvas.isJalsaLio()) {
            new g.a9.d.a8.d(i_3.S(), true, params, true, callback, true);
        } else if (editMode == 1) {
            new g.a9.d.a8.d(app.S(), true, params, callback);
        } else if (editMode == 0) {
            new g.a9.d.a8.d(app.S(), true, params, callback);
        }
    }

    @Override
    public void gY(emo.system.ar app, g.r.k.a.a callback, int undoable) {
        IShapeMediator mediator = app.ae();
        if (mediator.getView().getAppType() == 3 && !mediator.getView().isEditing()) {
            new g.i.q.d(app.S(), true, g.a9.k.c.c_2.u(mediator), 16, callback, undoable == 1);
        } else {
            new g.i.q.d(app.S(), true, g.a9.k.c.c_2.u(mediator), 5, callback, undoable == 1);
        }
    }

    @Override
    public int gZ() {
        return ((g.a9.i.a) X().aJ(1)).p(cV(), cW());
    }

    @Override
    public void h0(emo.system.ar app, g.r.k.a.a callback, int type) {
        h.eI(app, this, type, callback, app.ae());
    }

    @Override
    public void h1(emo.system.ar app, g.r.k.a.a callback, int type) {
        new g.i.h.a(app, app.S(), true, type, this);
    }

    @Override
    public void h2(emo.system.ar app, g.r.k.a.a callback) {
        List params = g.a9.k.c.c_2.r(this);
        if (params != null) {
            new g.a9.d.l.a(i_3, app.S(), true, params, callback);
        }
    }

    @Override
    public void h3(emo.system.ar app, g.r.k.a.a callback) {
        new g.i.k.b(app.S(), true, g.a9.k.c.c_2.aS(this), callback);
    }

    @Override
    public void h4(emo.system.ar app, g.r.k.a.a callback) {
        Vector params = new Vector(4);
        params.add(new Integer(1));
        params.add(g.a9.d.a2.a.i(this));
        new g.a9.d.a2.a(app.S(), true, params, callback);
    }

    @Override
    public void h5(emo.system.ar app, g.r.k.a.a callback, ISolidObject object) {
        ((g.a9.e.ag.m) ((g.r.k.a.q) object.getDataByPointer()).y().aM()).formatBarCode();
    }

    /**
     * 初始化显示的拼音转换的编辑状态
     */
    @Override
    public Object h6() {
        return g.a9.k.c.c_2.m(this);
    }

    /**
     * 弹出汉字转化拼音的对话框
     */
    @Override
    public void h7(emo.system.ar app, g.r.k.a.a callback) {
        g.r.k.c.h doc = X();
        long start = cV();
        long end = cW();
        // An empty or blank selection shows message w10340 and stops.
        if (start == end) {
            emo.system.a9.B("w10340");
            return;
        }
        if (doc.H(start, end - start).trim().isEmpty()) {
            emo.system.a9.B("w10340");
            return;
        }
        boolean convertible = false;
        // The dialog opens only if some character fails g.a9.e.aj.a3; otherwise the same message
        // is shown.
        for (int index = 0; index < end - start; index++) {
            g.r.k.c.i_2 element = doc.ah(start + index);
            if (!g.a9.e.aj.a3(doc, doc.H(start + index, 1L).charAt(0), element)) {
                convertible = true;
                break;
            }
        }
        if (convertible) {
            g.a2.b.e.c_2 phonetic = ((g.a9.e.a6.d) doc.aJ(7)).a(start, end);
            new g.a9.d.a9.a(app.S(), true, phonetic, callback);
        } else {
            emo.system.a9.B("w10340");
        }
    }

    /**
     * 插入拼音到文档中
     */
    @Override
    public Object h8(g.a2.b.e.c_2 phonetic) {
        // n() and p() make the insertion one committed change, with aB() and aC() around the
        // phonetic insertion.
        n();
        aB();
        ((g.a9.e.a6.d) X().aJ(7)).b(phonetic, cV(), cW());
        aC();
        p("\u62fc\u97f3");
        return null;
    }

    @Override
    public void h9(int x, int y, String text, int viewWidth) {
        k.aa(this, x, y, text, viewWidth);
    }

    /**
     * 英汉词典对话框调用方法
     */
    @Override
    public void ha(emo.system.ar app) {
        g.a9.g.e_2 remarks = new g.a9.g.e_2(app);
        new g.i.d.f(app.S(), true, 1, g.a9.k.c.c_2.aq(this), remarks);
    }

    @Override
    public void hb(emo.system.ar app) {
        new g.i.a1.l(app.S(), true, b5.V(this), new g.a9.g.n(i_3));
    }

    @Override
    public g.r.k.a.j_2 hc() {
        return g.a2.a.s.bf(this);
    }

    @Override
    public void hd(emo.system.ar app, int first, int second, int level, float zoomRate) {
        g.a2.b.h.a oldProps = g.a2.a.s.aS().k(this);
        float oldScale = aN();
        boolean caretVisible = false;
        if (a7().a8() != null) {
            caretVisible = getVisibleRect().contains(a7().a8());
        }
        g.a9.l.q topLine = g.a9.l.b2.bo(this, getVisibleRect().x / aN(), (getVisibleRect().y + 20) / aN());
        g.a2.b.h.a newProps = oldProps.clone();
        // Levels 4 and up become outline level level - 3, so level 5 gives 2. Lower levels give 0.
        byte outlineLevel = (byte) (level >= 4 ? level - 3 : 0);
        newProps.p(outlineLevel);
        newProps.v((byte) first, (byte) second);
        // The zoom rate becomes a rounded percentage, so 1.25 gives 125.
        short zoom = (short) Math.round(zoomRate * 100.0F);
        newProps.b(zoom, this);
        g.a2.a.s.aS().o(this, newProps, true);
        // Repagination is requested when C() holds and the old or new e() is at least 100. View
        // modes 1 and 2 refresh page views 14 and 16, mode 23 updates g.n.d.b and item 548, and
        // modes 0 and 5 refresh picture view 10.
        boolean repaginate = app.K().C() && (newProps.e() >= 100 || oldProps.e() >= 100);
        int viewMode = W();
        if (viewMode != 0 && viewMode != 5) {
            if (viewMode == 1) {
                ((g.a9.l.a6) g.a2.a.s.aT().n(X(), 14)).b4(repaginate);
            } else if (viewMode == 2) {
                ((g.a9.l.a6) g.a2.a.s.aT().n(X(), 16)).b4(repaginate);
            } else if (viewMode == 23) {
                g.n.d.b.h(this, zoom / 100.0F);
                c().E().e(548, String.valueOf(zoom) + "%");
            }
        } else {
            ((g.a9.l.aa) g.a2.a.s.aT().n(X(), 10)).be();
        }
        // The g.a2.a.s.aZ linked view receives the new scale as a percentage text only when its
        // own scale differs.
        g.a2.a.an linked = g.a2.a.s.aZ(i_3);
        if (linked != null) {
            float scale = g.a2.a.s.aS().h(this);
            if (scale != g.a2.a.s.aS().h(linked)) {
                linked.M().R(linked, String.valueOf(scale * 100.0F), null);
            }
        }
        aW();
        b1.l(this, oldScale, caretVisible, topLine);
        // In views passing g.a2.a.s.bh, outline level 4 or more (levels 7 and up) passes column
        // counts from the frame's container, defaulting to {1, 1}. Lower levels pass the zoom
        // instead.
        if (g.a2.a.s.bh(this)) {
            if (outlineLevel >= 4) {
                int[] columns = {1, 1};
                g.r.k.a.w frame = g.a2.a.s.aF(app);
                if (frame != null) {
                    g.a2.a.an container = frame.d();
                    columns[0] = g.a2.a.s.aS().j(container);
                    columns[1] = g.a2.a.s.aS().i(container);
                }
                g.q.b.a.r.s(this, columns);
            } else {
                g.q.b.a.r.t(this, zoom);
            }
        }
    }

    @Override
    public g.j.e.b he() {
        return g.a2.a.a.b.M(this);
    }

    @Override
    public void hf(long[] params, int options) {
        i_2.cf(this, params, options);
    }

    @Override
    public void hg(ISolidObject object, double rotation) {
        h.dy(this, object, rotation);
    }

    @Override
    public void hh() {
        g.a9.e.aj.m(X());
    }

    @Override
    public Vector hi() {
        return ((g.a9.e.t.a) X().aJ(4)).d(this);
    }

    @Override
    public String[] hj() {
        return ((g.a9.e.t.a) X().aJ(4)).j();
    }

    @Override
    public void hk(g.d.d.c_2 docInfo, emo.doors.z objects) {
        g.a9.e.t.a.a(docInfo, this, objects);
    }

    @Override
    public void hl(float rate) {
        g.a9.g.k.x = rate;
        g.a9.g.k.b = 1000;
    }

    @Override
    public g.r.k.d.l hm(int type) {
        return g.a2.a.s.aT().n(g.a2.a.s.aX(this).X(), type);
    }

    @Override
    public void hn(boolean value) {
        h.eb(this, value);
    }

    @Override
    public void ho(boolean value) {
        h.ec(this, value);
    }

    @Override
    public void hp(emo.system.ar app, int match) {
        h.ew(app, match);
        if (app.ay && app.ae() != null) {
            app.ae().setRibbonObjectData();
        }
    }

    @Override
    public void hq(boolean enabled) {
        f.bx(enabled);
        g.a2.a.q.bu(enabled);
    }

    @Override
    public void hr(emo.system.ar app, String command, String optionValue) {}

    public void iN() {
        g.a9.e.z.b.D(this);
    }

    @Override
    public void hs(emo.doors.z paraSet, emo.doors.z objects, int[] indexes, int[] cells) {}

    /**
     * Stores the onchange flag, passes it to the handler (creating it if needed) and runs U().
     */
    public void iO(boolean enabled) {
        this.onChangeEnabled = enabled;
        iQ().f(enabled);
        U();
    }

    public boolean iP() {
        return onChangeEnabled;
    }

    public g.a9.e.g.a iQ() {
        if (changeHandler == null) {
            changeHandler = new g.a9.e.g.a(this);
        }
        return changeHandler;
    }

    public g.a9.e.g.c_2 iR() {
        if (changeRecorder == null) {
            changeRecorder = new g.a9.e.g.c_2(this);
        }
        return changeRecorder;
    }

    public int iS() {
        return changeId;
    }

    /**
     * Ignored while iX() reports the lock. -1 also calls a() on changeRecorder, if present.
     */
    public void iT(int id) {
        if (iX()) {
            return;
        }
        this.changeId = id;
        if (id == -1 && changeRecorder != null) {
            changeRecorder.a();
        }
    }

    public boolean iU() {
        return optimizeEnabled;
    }

    public void iV(boolean optimize) {
        this.optimizeEnabled = optimize;
    }

    @Override
    public boolean hY() {
        return typing;
    }

    public void iW(boolean isTyping) {
        this.typing = isTyping;
    }

    public boolean iX() {
        return caretLocked;
    }

    public void iY(boolean locked) {
        this.caretLocked = locked;
    }

    @Override
    public int hv() {
        return 1;
    }

    public g.a9.d.w.g_2 iZ() {
        return moveButton;
    }

    public g.a9.d.w.b j0() {
        return tableMoveButton;
    }

    public g.a9.d.w.c_2 j1() {
        return insertRowButton;
    }

    public a j2() {
        return resizeButton;
    }

    /**
     * Clears moveButtonDirty and calls m() on the move button. With no button, the flag stays as
     * it is.
     */
    public void j3() {
        if (moveButton != null) {
            moveButtonDirty = false;
            moveButton.m();
        }
    }

    /**
     * Clears tableButtonsDirty when at least one table button exists, and calls each existing
     * button's release method.
     */
    public void j4() {
        if (tableMoveButton != null) {
            tableButtonsDirty = false;
            tableMoveButton.n();
        }
        if (insertRowButton != null) {
            tableButtonsDirty = false;
            insertRowButton.k();
        }
        if (resizeButton != null) {
            tableButtonsDirty = false;
            resizeButton.m();
        }
    }

    public void j5() {
        if (tableMoveButton != null) {
            tableMoveButton.b();
        }
        if (insertRowButton != null) {
            insertRowButton.l();
        }
        if (resizeButton != null) {
            resizeButton.a();
        }
    }

    /**
     * 切换文档时卸载编辑框
     */
    public void j6() {
        // Each button is torn down with two calls and forgotten. jf rebuilds all three together.
        if (tableMoveButton != null) {
            tableMoveButton.p();
            tableMoveButton.n();
            tableMoveButton = null;
        }
        if (insertRowButton != null) {
            insertRowButton.n();
            insertRowButton.k();
            insertRowButton = null;
        }
        if (resizeButton != null) {
            resizeButton.o();
            resizeButton.m();
            resizeButton = null;
        }
    }

    public void j7(boolean visible) {
        if (moveButton != null) {
            moveButton.setVisible(visible);
        }
    }

    public void j8(boolean visible) {
        if (tableMoveButton != null) {
            tableMoveButton.setVisible(visible);
        }
        if (insertRowButton != null) {
            insertRowButton.setVisible(visible);
        }
        if (resizeButton != null) {
            resizeButton.setVisible(visible);
        }
    }

    public void j9() {
        if (tableMoveButton != null) {
            tableMoveButton.f();
        }
        if (resizeButton != null) {
            resizeButton.e();
        }
    }

    public void ja() {
        moveButtonDirty = true;
    }

    public void jb() {
        tableButtonsDirty = true;
    }

    /**
     * Recomputes the move button. When not forced and not dirty, only g.a9.d.w.g_2.p(this) runs.
     * While i_3.I().d is nonzero it returns at once, leaving the dirty flag set.
     */
    public void jc(boolean force) {
        if (!force && !moveButtonDirty) {
            g.a9.d.w.g_2.p(this);
            return;
        }
        boolean shown = false;
        int docFlag = h.a(cV());
        if (i_3.I().d != 0) {
            return;
        }
        if (O() == 0) {
            ISolidObject[] selected = aM().getSelectedObjects(4);
            g.a9.e.ag.m mediator = aM();
            if (selected != null && selected.length == 1 && selected[0] != null) {
                long position = f1.ar(selected[0].getPositionID());
                // Single non-JalsaLio objects in parts 0 to 2, or objects being edited, get a move
                // button. Canvases only get one when nothing inside is selected.
                if ((docFlag >= 0 && docFlag <= 2 || selected[0].isEditing()) && !selected[0].isJalsaLio()
                        && !g.o.b.bc.aC(aM().getView(), selected[0]) && !g.a2.a.s.bk(position)
                        && (!selected[0].isCanvasObject() || selected[0].getSelectedObjects() == null
                        || selected[0].isOrganization()) && mediator.aX(selected[0])) {
                    shown = true;
                    je(i_3, selected[0], false);
                }
            }
        }
        // When no object qualifies, j3 runs. The dirty flag is cleared at the end of every
        // completed run.
        if (!shown) {
            j3();
        }
        moveButtonDirty = false;
    }

    /**
     * Same flow as jc for the three table buttons. Only a single selected object whose
     * isChartType() holds, in parts 0 to 2 or being edited, qualifies.
     */
    public void jd(boolean force) {
        if (!force && !tableButtonsDirty) {
            g.a9.d.w.b.q(this);
            g.a9.d.w.b.q(this);
            a.p(this);
            return;
        }
        boolean shown = false;
        int docFlag = h.a(cV());
        if (i_3.I().d != 0) {
            return;
        }
        if (O() == 0) {
            ISolidObject[] selected = aM().getSelectedObjects(4);
            if (selected != null && selected.length == 1 && selected[0] != null && selected[0].isChartType()) {
                long position = f1.ar(selected[0].getPositionID());
                if ((docFlag >= 0 && docFlag <= 2 || selected[0].isEditing()) && !selected[0].isJalsaLio()
                        && !g.a2.a.s.bk(position)) {
                    shown = true;
                    jf(i_3, selected[0], false);
                }
            }
        }
        if (!shown) {
            j4();
        }
        tableButtonsDirty = false;
    }

    /**
     * Shows or moves the move button for the object. It is skipped for JalsaLio objects, objects
     * that g.o.b.bc.aC flags, positions that a6.aq rejects, and type 35 objects when i_2.ea(app)
     * is false. In view 0 the button is allowed when force is set or the two EAction objects are
     * both enabled or both have status 0.
     */
    public void je(emo.system.ar app, ISolidObject object, boolean force) {
        if (object != null && !object.isJalsaLio() && !g.o.b.bc.aC(aM().getView(), object)) {
            long position = X().ax().p(object.getPositionID());
            if (!a6.aq(this, position, position)) {
                return;
            }
            if (!i_2.ea(app) && object != null && object.getObjectType() == 35) {
                return;
            }
            EAction cutAction = app.E().getAction(-2147482849);
            EAction pasteAction = app.E().getAction(-2147483263);
            boolean editable = cutAction.isEnabled() && pasteAction.isEnabled()
                    || cutAction.status == 0 && pasteAction.status == 0;
            if (O() == 0 && (force || editable)) {
                // An existing button for a different object, or any existing button on OS 1, is
                // removed first with n().
                if (moveButton != null && (UIConstants.OS == 1 || object != moveButton.g())) {
                    moveButton.n();
                    moveButton = null;
                }
                ISolidObject[] selected = aM().getSelectedObjects(4);
                // A single selected group whose first element from emo.commonkit.c_2.o has a
                // parent removes the button and stops.
                if (selected != null && selected.length == 1 && selected[0].isGroup()
                        && (ISolidObject) emo.commonkit.c_2.o(selected)[0].getParentObject() != null
                        && moveButton != null) {
                    moveButton.n();
                    moveButton = null;
                    return;
                }
                if (!object.isLayoutButtonVisible()) {
                    return;
                }
                long anchor = g.a2.b.i_2.C(X(), object);
                boolean canPaste = i_2.ea(app);
                g.a9.e.a7.b field = g.a9.e.a7.h.j(X(), anchor);
                // A field at the anchor that is R() without paste permission, or of type 3,
                // removes the button. When fd() exists, the same test runs on the field at the
                // caret, using g.a9.e.a7.h.A instead of type 3.
                if (field != null && (field.R() && !canPaste || field.v() == 3)) {
                    if (moveButton != null) {
                        moveButton.n();
                        moveButton = null;
                    }
                    return;
                }
                if (fd() != null) {
                    long caret = cV();
                    g.a9.e.a7.b caretField = g.a9.e.a7.h.j(X(), caret);
                    if (caretField != null && (caretField.R() && !canPaste || g.a9.e.a7.h.A(caretField))) {
                        if (moveButton != null) {
                            moveButton.n();
                            moveButton = null;
                        }
                        return;
                    }
                }
                // A new button is created and started with d(). An existing one is moved to the
                // object only when the object has no inner selection.
                if (moveButton == null) {
                    moveButton = new g.a9.d.w.g_2(app, object, this);
                    moveButton.d();
                } else if (object.getSelectedObjects() == null) {
                    moveButton.a(app, object);
                }
                return;
            }
            // Outside view 0, or without permission, the button is removed.
            if (moveButton != null) {
                moveButton.n();
                moveButton = null;
            }
        }
    }

    /**
     * Applies the same checks as je to the three table buttons, which are always created and moved
     * together. Every rejection after the permission check goes through j6.
     */
    public void jf(emo.system.ar app, ISolidObject object, boolean force) {
        if (object != null && !object.isJalsaLio()) {
            long position = X().ax().p(object.getPositionID());
            if (!a6.aq(this, position, position)) {
                return;
            }
            if (!i_2.ea(app) && object != null && object.getObjectType() == 35) {
                return;
            }
            EAction cutAction = app.E().getAction(-2147482849);
            EAction pasteAction = app.E().getAction(-2147483263);
            boolean editable = cutAction.isEnabled() && pasteAction.isEnabled()
                    || cutAction.status == 0 && pasteAction.status == 0;
            if (O() == 0 && (force || editable)) {
                if (tableMoveButton != null && (UIConstants.OS == 1 || object != tableMoveButton.i())) {
                    j6();
                }
                long anchor = g.a2.b.i_2.C(X(), object);
                boolean canPaste = i_2.ea(app);
                g.a9.e.a7.b field = g.a9.e.a7.h.j(X(), anchor);
                if (field != null && (field.R() && !canPaste || field.v() == 3)) {
                    if (tableMoveButton != null) {
                        j6();
                    }
                    return;
                }
                if (fd() != null) {
                    long caret = cV();
                    g.a9.e.a7.b caretField = g.a9.e.a7.h.j(X(), caret);
                    if (caretField != null && (caretField.R() && !canPaste || g.a9.e.a7.h.A(caretField))) {
                        if (tableMoveButton != null) {
                            j6();
                        }
                        return;
                    }
                }
                if (tableMoveButton == null) {
                    tableMoveButton = new g.a9.d.w.b(app, object, this);
                    tableMoveButton.e();
                    insertRowButton = new g.a9.d.w.c_2(app, object, this);
                    insertRowButton.c();
                    resizeButton = new a(app, object, this);
                    resizeButton.d();
                } else {
                    tableMoveButton.a(app, object);
                    insertRowButton.a(app, object);
                    resizeButton.b(app, object);
                }
                return;
            }
            j6();
        }
    }

    /**
     * type -2 forgets the bar without closing it, and -1 returns the current bar. Any other type
     * closes the current bar and builds a new one. Types below 20 need i_3.ay. The result may be
     * null.
     */
    public InstantBar jg(int type, Object source) {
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
        if (!i_3.ay && type < 20) {
            return null;
        }
        // Type 0 outside view 28 builds a bar only in part 5, with two layouts depending on
        // whether the selection is empty, or on a field accepted by J outside a text box. Types 1
        // to 7, 9 and 10 map to fixed g.a9.d.w.d layouts, and a type-1 hyperlink with K() set
        // gives none.
        if (type == 0 && O() != 28) {
            boolean inTextBox = g.a2.a.s.B(X());
            if (h.a(cV()) == 5) {
                if (cV() != cW()) {
                    instantBar = new g.a9.d.w.d(i_3, 128, 2, 0);
                } else {
                    instantBar = new g.a9.d.w.d(i_3, 128, 0, 5);
                }
            } else if (g.a9.e.a7.h.J(this) && !inTextBox) {
                instantBar = new g.a9.d.w.d(i_3, 128, 2, 0);
            }
        } else if (type == 1) {
            g.a9.l.y hyperlink = g.a9.e.z.b.y(this);
            if (hyperlink != null) {
                if (hyperlink.K() == null) {
                    instantBar = new g.a9.d.w.d(i_3, (emo.system.bb) source, 2, 0);
                }
            } else {
                instantBar = new g.a9.d.w.d(i_3, (emo.system.bb) source, 2, 0);
            }
        } else if (type == 2) {
            instantBar = new g.a9.d.w.d(i_3, (emo.system.bb) source, 0, 1);
        } else if (type == 6) {
            instantBar = new g.a9.d.w.d(i_3, 128, 0, 6);
        } else if (type == 3) {
            instantBar = new g.a9.d.w.d(i_3, (emo.system.bb) source, 0, 2);
        } else if (type == 7) {
            instantBar = new g.a9.d.w.d(i_3, 128, 0, 7);
        } else if (type == 4) {
            if (g.a9.e.a7.h.J(this)) {
                instantBar = new g.a9.d.w.d(i_3, 128, 2, 3);
            }
        } else if (type == 5) {
            instantBar = new g.a9.d.w.d(i_3, (emo.system.bb) source, 2, 8);
        } else if (type == 9) {
            instantBar = new g.a9.d.w.d(i_3, 128, 2, 4);
        } else if (type == 10) {
            instantBar = new g.a9.d.w.d(i_3, (emo.system.bb) source, 2, 4);
        } else {
            // Every other type, including 8 and everything from 11 up, builds a g.i.ar, with
            // prompt type 16 for types 46 and 47.
            int promptType = 2;
            if (type == 47 || type == 46) {
                promptType = 16;
            }
            instantBar = new g.i.ar(i_3, -1, (emo.system.bb) source, this, promptType, type);
        }
        return instantBar;
    }

    public void jh(int offsetX, int offsetY) {
        if (instantBarOffset == null) {
            instantBarOffset = new Point();
        }
        instantBarOffset.x = offsetX;
        instantBarOffset.y = offsetY;
    }

    public Point ji() {
        return instantBarOffset;
    }

    @Override
    public Color getBackground() {
        if (hR()) {
            return TRANSPARENT;
        }
        return super.getBackground();
    }

    @Override
    public void paintImmediately(int x, int y, int width, int height) {
        if (hR()) {
            RepaintManager manager = RepaintManager.currentManager((JComponent) null);
            boolean doubleBuffering = manager.isDoubleBufferingEnabled();
            manager.setDoubleBufferingEnabled(false);
            super.paintImmediately(x, y, width, height);
            manager.setDoubleBufferingEnabled(doubleBuffering);
        } else {
            super.paintImmediately(x, y, width, height);
        }
        if (i_3.v("isEMPHASIS") != null && (Boolean) i_3.v("isEMPHASIS")) {
            g.o.f.w.A(i_3, false);
            i_3.u("isEMPHASIS", null);
        }
    }

    @Override
    public void repaint(long time, int x, int y, int width, int height) {
        if (hR()) {
            Component buffered = null;
            int dirtyX = x;
            int dirtyY = y;
            for (Component component = this; component != null; component = component.getParent()) {
                if (component.isDoubleBuffered()) {
                    dirtyX += component.getX() - 1;
                    dirtyY += component.getY() - 1;
                    buffered = component;
                    break;
                }
                dirtyX += component.getX();
                dirtyY += component.getY();
            }
            if (buffered instanceof JComponent) {
                g.r.k.a.q editor = fd();
                if (editor != null) {
                    ISolidObject solidObject = editor.getSolidObject();
                    if (solidObject != null && !solidObject.isJalsaLio()
                            && (solidObject.getApplicationType() == 0 || solidObject.getApplicationType() == 2)) {
                        super.fL(time, x, y, width, height);
                    }
                    float angle = 0.0F;
                    if (solidObject != null) {
                        angle = (float) (solidObject.getTotalAngle() * 3.141592653589793 / 180.0);
                    }
                    float nodeAngle = 0.0F;
                    if (solidObject != null && solidObject.isJalsaLio()) {
                        nodeAngle = ((g.o.d.k) solidObject).aI();
                    }
                    if (angle == 0.0F && nodeAngle == 0.0F) {
                        RepaintManager.currentManager(this).addDirtyRegion((JComponent) buffered, dirtyX, dirtyY, width,
                                height);
                        return;
                    }
                    // 旋转后按对角线扩大重绘区域
                    float diagonal = (float) Math.sqrt(width * width + height * height);
                    RepaintManager.currentManager(this)
                            .addDirtyRegion((JComponent) buffered, (int) (dirtyX + width / 2 - diagonal / 2.0F),
                            (int) (dirtyY + height / 2 - diagonal / 2.0F), (int) diagonal, (int) diagonal);
                    return;
                }
                RepaintManager.currentManager(this).addDirtyRegion((JComponent) buffered, dirtyX, dirtyY, width, height);
                return;
            }
            if (buffered != null) {
                buffered.repaint(time);
            }
            return;
        }
        super.fL(time, x, y, width, height);
    }

    @Override
    public boolean a() {
        g.o.b.ak mediator = (g.o.b.ak) i_3.ae();
        ISolidObject canvas = mediator == null ? null : mediator.getCurrentCanvas();
        if (canvas != null && canvas.isJalsaLio()) {
            return false;
        }
        return super.a();
    }

    public g.i.l.d jj() {
        return floatPanel;
    }

    public g.i.l.d jk() {
        // Creates the float panel on first use. aZ calls f() on it but keeps the field.
        if (floatPanel == null) {
            floatPanel = new g.i.l.d(this);
        }
        return floatPanel;
    }

    public void jl(boolean visible) {
        if (floatPanel != null) {
            floatPanel.setVisible(visible);
        }
    }

    @Override
    public boolean d4() {
        return presentationMode;
    }

    @Override
    public void d5(boolean isPresentationMode) {
        this.presentationMode = isPresentationMode;
    }

    public g.a9.e.u.a jm() {
        return predictData;
    }

    /**
     * Positive types and -2 keep or create predictData; 0 and any other negative type clear it.
     * Only while popupType is still 0 is the visible rectangle saved for jq.
     */
    public void jn(int type) {
        if (type <= 0 && type != -2) {
            predictData = null;
        } else if (predictData == null) {
            predictData = new g.a9.e.u.a();
        }
        if (this.popupType == 0) {
            popupVisibleRect = getVisibleRect();
        }
        this.popupType = type;
    }

    @Override
    public int i0() {
        return popupType;
    }

    /**
     * 如果建议句式是一个单词时，用来判断单词的大小写状态
     */
    public String jo() {
        return wordCaseType;
    }

    public void jp(String caseType) {
        this.wordCaseType = caseType;
    }

    public Rectangle jq() {
        return popupVisibleRect;
    }

    /**
     * Also sets i_3.aF, so the application and this view share the same protected-view state.
     */
    public void jr(boolean value) {
        i_3.aF = value;
        protectedView = value;
    }

    public boolean js() {
        return protectedView;
    }

    public void jt(boolean value) {
        optimizeFlag = value;
    }

    public boolean ju() {
        return optimizeFlag;
    }

    public long jv() {
        return checkId;
    }

    public void jw(long id) {
        this.checkId = id;
    }

    public void jx(int index) {
        this.spellHighlightIndex = index;
    }

    public int jy() {
        return spellHighlightIndex;
    }

    /**
     * Unless the index is 1, it is refreshed from bb(1) of the document's settings.
     */
    public void jz() {
        if (spellHighlightIndex != 1) {
            spellHighlightIndex = f1.aw().q().bb(1);
        }
    }

    /** 文档优化过程中 段落属性拆分标记 */
    public void jA(boolean mark) {
        this.paraSplitMark = mark;
    }

    public boolean jB() {
        return paraSplitMark;
    }

    public void jC(boolean packed) {
        this.packedDocument = packed;
    }

    public boolean jD() {
        return packedDocument;
    }

    public void jE(boolean value) {
        this.dpsFixFlag = value;
    }

    public boolean jF() {
        return dpsFixFlag;
    }

    /**
     * Setting C makes aZ skip the picture view release and the document release steps, and aZ
     * clears C at the end.
     */
    public void jG(b3 box) {
        C = box;
    }

    @Override
    public b3 ie() {
        return C;
    }

    public void jH(byte type) {
        this.appType = type;
    }

    public byte jI() {
        return appType;
    }

    /**
     * Replaces the hint with a new two-element array: width first, height second.
     */
    public void jJ(int width, int height) {
        sizeHint = new int[2];
        sizeHint[0] = width;
        sizeHint[1] = height;
    }

    public int[] jK() {
        return sizeHint;
    }

    @Override
    public void repaint() {
        super.repaint();
    }

    public g.a9.j.b.b jL() {
        return linkedView;
    }

    public void jM(g.a9.j.b.b view) {
        this.linkedView = view;
    }
}
