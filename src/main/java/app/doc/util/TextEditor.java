/*
 * A Swing component that edits a DocumentModel. It turns text replacement, removal and character,
 * paragraph or section attribute changes into document calls, grouped into undo edits through the
 * undo manager the document holds. The caret and selection come from a CaretState, and most
 * display and behaviour switches live as bits in flagMask. The usual edit path is replaceRange,
 * then canEdit, then remove and insertString, then updateLayout, caret placement and endEdit.
 * Input method text is routed by the static imeMode: committed characters become typed keys,
 * composed text sits in the document between two layout-cache marks, or a separate
 * InputMethodController takes the events. dispose releases the helpers, timers and, unless told to
 * keep it, the document.
 */
package app.doc.util;

import emo.chart.control.ChartController;
import game.commonkit.CommonConstants;
import game.commonkit.DlgUtility;
import game.commonkit.KitState;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontHelper;
import emo.doors.DataRange;
import emo.doors.OfficeDocument;
import emo.doors.factory.BookFactory;
import emo.ebeans.UIConstants;
import emo.ebeans.mt.GestureEvent;
import emo.ebeans.mt.IProcessGesture;
import emo.ebeans.taskpane.ITaskPanel;
import emo.enative.ENativeMethods;
import emo.enative.GrabTextHandler;
import emo.enative.GrabTextInfo;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IToolbarInfo;
import emo.interfaces.spreadsheet.SeparatorSettings;
import emo.interfaces.spreadsheet.SheetApplication;
import emo.system.AppHelper;
import emo.system.AppContext2;
import emo.system.ViewState;
import emo.system.ShellMethods;

import app.hyperlink.dialog.BorderState;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.model.TextEvent;
import app.attrs.StyleUtil;
import app.attrs.TextDocument;
import app.doc.shape.paragraph.ParagraphData;
import g.a2.b.spell.SpellCheckController;
import app.drawing.style.ShapeStyle;
import g.a2.b.text.TextStyleData;
import app.doc.view.LayoutTarget;
import app.doc.view.TextLineNode;
import app.doc.view.TimeStampNode;
import app.paste.menu.PasteOptionsButton;
import app.editor.dialog.paste.PasteMenuHolder;
import app.sheet.validation.ValidationDropdown;
import app.editor.dialog.validation.ValidationPopup;
import app.style2.WpDocument;
import app.editor.input.AutoFormatAction;
import app.editor.input.CompositionHelper;
import app.editor.input.DocumentViewUtils;
import app.editor.input.FormatController;
import app.editor.input.InputView;
import app.editor.input.ShapeMouseHandler;
import app.contextmenu.ContextMenuController;
import app.comment.RevisionPanel;
import app.view.ZoomView;
import app.contentcontrol.ShapeElement;
import app.ui2.FloatingButtonPanel;
import app.ui2.ResumePanel;
import app.ui.paragraph.ParagraphLayoutButton;
import app.ui.paragraph.RulerController;
import app.barcode.ShapeEditor;
import app.symbol.SymbolListener;
import app.protect.check.ProtectUtil;
import app.shape.draw.ShapeUtil;
import app.text.layout.AutoCompleteKeyHandler;
import app.sheet.input.key.InputStateHandler;
import app.chart.style2.CharacterStyle;
import tools.word.model.DocumentBody;
import tools.word.model.Host;
import app.bridge.TextRange3;
import app.symbol.core.LayoutModel;
import app.tab.factory.TabManagerFactory;
import app.doc.model.CellRef;
import app.doc.model.ChangeListener2;
import app.doc.model.CommandListener;
import app.doc.util.CompositionRequests;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.text.core.document.UndoManager;
import app.text.core.edit.ActionHandler;
import app.text.core.edit.CaretProvider;
import app.view.text.caret.CaretState;
import app.text.core.edit.CellEditorInterface;
import app.text.core.edit.EditStatusListener;
import app.text.core.edit.EditorContentHost;
import app.text.core.edit.EditorElement;
import app.text.core.edit.EditorState;
import app.text.core.edit.InputListener;
import app.text.core.edit.InputModeHandler;
import app.text.core.edit.LayoutListener;
import app.text.core.edit.SelectionLayer;
import app.jalsalio.JalsaLioData;
import doc.api.editor.spell.EditorHost;
import app.text.core.edit.VirtualElement;
import app.dropdown.KeyHandler;
import app.api.core.print.PrintSource;
import app.text.core.layout.LayoutHost;
import app.text.core.layout.LayoutMarker;
import app.geom.render.LayoutNode;
import app.layout.select.SelectionInfo;
import app.text.view.tab.TextTabManager;
import sheet.edit.CompoundEdit;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import sheet.edit.ActionList;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.font.TextHitInfo;
import java.awt.geom.Rectangle2D;
import java.awt.im.InputContext;
import java.awt.im.InputMethodRequests;
import java.text.AttributedCharacterIterator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * Takes the host roles of the editing framework (content host, layout host, gesture target and
 * more). Document, caret, UI and helpers are held in the fields below, and the boolean switches in
 * flagMask.
 */
public class TextEditor extends JComponent implements ActionContext, EditorContentHost, ActionListener,
    EditorElement, DocumentBody, SymbolListener, LayoutHost, AWTEventListener, GrabTextHandler
    , IProcessGesture {

    /**
     * Separate from the Swing enabled state: setEnabledState and isEnabledState read and write
     * only this field, and super.isEnabled is not affected by it.
     */
    private boolean enabled = true;
    private int flagValue;
    public RulerController popupHelper;
    public ParagraphLayoutButton mainMenuBar;
    /**
     * Both time fields start at -1 and are only stored and returned by their accessors.
     */
    private long lastTime = -1L;
    private long timeStamp = -1L;
    protected JalsaLioData contentGetter;
    protected boolean visibleFlag;
    protected boolean readOnly;
    /**
     * The caret style fields use -1 for unset. isCaretStyleA, B, C and F treat -1 like 1 and
     * answer true, isCaretStyleE treats -1 as false, and any other value gives false.
     */
    protected int caretStyleA = -1;
    protected int caretStyleB = -1;
    protected int caretStyleC = -1;
    protected int caretStyleD = -1;
    protected int caretStyleE = -1;
    protected int caretStyleF = -1;
    protected boolean fieldFlag;
    protected boolean extendedFlag;
    protected Color caretColor;
    protected String labelText;
    /**
     * Defaults to '*', so isEchoCharSet is true until setEchoChar('\0') is called.
     */
    protected char passwordChar = '*';
    protected Insets margins;
    protected boolean dirtyFlag;
    /**
     * Set to the mode of setSize only while that method calls super.setSize, and -1 otherwise. The
     * Swing setSize ends up in the overridden setBounds, which changes the paper size only when
     * this is -1, so the two do not both rework the page for one resize.
     */
    protected int resizeMode = -1;
    protected boolean centered;
    /**
     * Single bits of flagMask, each driving one accessor pair: 1 cursor enabled, 2 auto scroll, 4
     * selection visible, 8 custom cursor, 16 show marks, 32 cursor visible, 64 refresh, 128
     * editable, 256 word wrap, 512 auto resize, 1024 auto indent, 2048 auto complete, 4096
     * password field, 8192 resize editor, 16384 tab, 32768 key binding disabled, locked, 131072
     * immediate update, 262144 UI flag.
     */
    protected static final int FLAG_1 = 0x00000001;
    protected static final int FLAG_2 = 0x00000002;
    protected static final int FLAG_4 = 0x00000004;
    protected static final int FLAG_8 = 0x00000008;
    protected static final int FLAG_16 = 0x00000010;
    protected static final int FLAG_32 = 0x00000020;
    protected static final int FLAG_64 = 0x00000040;
    protected static final int FLAG_128 = 0x00000080;
    protected static final int FLAG_256 = 0x00000100;
    protected static final int FLAG_512 = 0x00000200;
    protected static final int FLAG_1024 = 0x00000400;
    protected static final int FLAG_2048 = 0x00000800;
    protected static final int FLAG_4096 = 0x00001000;
    protected static final int FLAG_8192 = 0x00002000;
    protected static final int FLAG_16384 = 0x00004000;
    protected static final int FLAG_32768 = 0x00008000;
    protected static final int locked = 0x00010000;
    protected static final int FLAG_131072 = 0x00020000;
    protected static final int FLAG_262144 = 0x00040000;
    /**
     * Starts editable, auto resize, auto complete, locked and UI flag set. FLAG_64 is clear, so
     * isRefreshEnabled is false until setRefreshEnabled(true), and until then replaceRange neither
     * opens undo edits nor moves the caret unless immediate update is on.
     */
    protected int flagMask = FLAG_128 | FLAG_512 | FLAG_2048 | locked | FLAG_262144;
    /**
     * Handles from doc.getLayoutCache().insert around the text now being composed. They follow
     * later edits, getPosition turns them back into offsets, and 0 means there is no mark.
     */
    protected int composeStartMark;
    protected int composeEndMark;
    /**
     * The not yet committed part of the composition, stored by storeComposedText. endComposition
     * inserts it through the action list when it is not null.
     */
    protected String pendingText;
    /**
     * Made once by getCompositionRequests from the mark fields of that moment and added as a
     * listener to the document; endComposition removes it as a listener again.
     */
    protected InputMethodRequests inputRequests;
    /**
     * setCompositionStyle fills both: compositionStyle (a greyer or darker colour with underline
     * 5) for a plain composition insert, defaultStyle for the runs of a styled composition, whose
     * underline insertComposedRuns changes run by run.
     */
    protected AttributeSet2 compositionStyle = new AttributeSet2();
    protected AttributeSet2 defaultStyle = new AttributeSet2();
    /**
     * The input method caret's character index from the last styled composition, or 0 when that
     * composition had one character.
     */
    protected int composeLength;
    /**
     * Chooses insertComposedRuns over one plain insert in handleTextChanged. processComposition
     * sets it and endCompositionUpdate clears it.
     */
    protected boolean styledComposition;
    /**
     * True between beginCompositionUpdate and endCompositionUpdate; while it is set
     * setCompositionStyle keeps the styles it already has.
     */
    protected boolean compositionUpdating;
    /**
     * Set by endComposition along with compositionEndTime. handleTextChanged drops committed text
     * that comes within 1000 ms after, or any time when the end time is -1, and resets both
     * fields.
     */
    protected boolean compositionEnded;
    protected long compositionEndTime = -1L;
    /**
     * isComposingText reports this in imeMode 1; handleTextChanged and endComposition clear it
     * when text is committed.
     */
    protected boolean commitPending;
    /**
     * The first character of the last composition event's text, or '\0'. A change of it between
     * events marks the composition as styled.
     */
    protected char composeChar;
    /**
     * Layout-cache marks around the text committed last (from b to e in handleTextChanged), 0 when
     * that commit left no range.
     */
    protected int committedStartMark;
    protected int committedEndMark;
    protected boolean timerFlag;
    /**
     * True between the press and the release of the Control key, as seen by processKeyEvent.
     */
    protected boolean controlDown;
    protected boolean composing;
    /**
     * Static, so all editors share one input method state. -1 is unset, 0 sends committed
     * characters as typed keys, 1 composes in the document, 2 hands events to the
     * InputMethodController. getInputMethodRequests changes it.
     */
    protected static int imeMode = -1;
    /**
     * The raw value from ENativeMethods.getInputMethodTypeWin, kept by detectInputMethodType and
     * read by getCompositionOffsetY.
     */
    protected static int imeType = -1;
    /**
     * Counts the switches out of imeMode 2 in a row; the controller's composition is ended only on
     * the first one.
     */
    protected static int imeCounter;
    /**
     * The input method window position last worked out by getCaretforIME; imeOffset is the caret
     * height, added to y on OS 1.
     */
    protected static int imeX;
    protected static int imeY;
    protected static int imeOffset = 1;
    /**
     * Set on each key press other than a lone Shift, Control or Alt, Escape or F10, and cleared on
     * a release or on a typed space, newline or '。'.
     */
    protected boolean keyPressed;
    /**
     * Lets processKeyEvent tell a space release whose press it saw from one whose press it did
     * not.
     */
    protected boolean spacePressed;
    protected boolean resizeFlag;
    /**
     * blinkTimer and repaintTimer fire every 200 ms and updateTimer every 5 ms, all with this
     * editor as listener, so they arrive in actionPerformed.
     */
    protected Timer blinkTimer;
    protected Timer repaintTimer;
    protected boolean autoScrolling;
    public Timer scrollTimer;
    protected boolean partPaint;
    protected boolean widgetMenuEnabled;
    public TimeStampNode timeStampNode;
    protected boolean unrestricted;
    protected boolean viewBackground = true;
    protected boolean positionLocked;
    protected boolean alternateCursor;
    protected boolean bodyEnabled = true;
    protected boolean headerEnabled;
    protected boolean footerEnabled;
    protected boolean editingEnabled = true;
    protected boolean updateEnabled = true;
    protected boolean ignoreEnter;
    /**
     * The system event queue, kept only by editors whose type is not in group E.
     */
    protected EventQueue eventQueue;
    protected boolean pressedFlag;
    protected boolean cursorStyle;
    protected long paraArtId;
    protected boolean movingEnabled;
    /**
     * Locale to spell checker, filled by setSpellChecker and made on its first call.
     */
    protected Hashtable localeTable;
    /**
     * The spell checker registered for Locale.ENGLISH, which is also the default checker and the
     * one that paints spell marks.
     */
    protected EditorHost layoutHolder;
    protected boolean readOnlyView;
    protected int buttonState = -1;
    /**
     * Set by dispose(boolean) before it calls dispose(); processInputMethodEvent consumes and
     * drops events from an editor that has it set.
     */
    protected boolean disposed;
    protected boolean helperActive;
    protected boolean undoDisabled;
    protected boolean paintEnabled = true;
    protected Hashtable properties;
    protected EditorEvent editorEvent;
    protected boolean embedded;
    protected SelectionStyler selectionStyler;
    /**
     * When set, canEdit, checkEditRanges and getEditState ask it; without it every edit is allowed
     * and the edit state is 0.
     */
    protected CellEditorInterface cellEditor;
    /**
     * Gets key events first in processKeyBinding and receives committed input method text through
     * insertText.
     */
    protected ActionList actionList;
    protected EditStatusListener statusListener;
    protected ActionHandler actionHandler;
    public DocumentModel document;
    /**
     * The module number given to the constructor; many branches test it directly (7, 8, 11, 12, 15
     * to 18, 19) or through the EditorHelper group tests.
     */
    protected int editorType;
    /**
     * Made on first call of getEditorUI as a TextEditorUI.
     */
    protected AttrOps editorUI;
    protected Marker marker;
    protected StateHolder stateHolder;
    protected CaretState caret;
    /** Set while the caret is kept off the screen; see setCaretVisible. */
    private boolean caretHidden;
    protected SelectionLayer selectionLayer;
    /**
     * The action tables are made empty on first use and cleared in dispose; setMainControl passes
     * the new context to the AutoFormatAction entries of the key and primary tables.
     */
    protected Hashtable primaryActions;
    protected Hashtable keyActions;
    protected Hashtable mouseActions;
    protected Hashtable clientData;
    /** The table state of this editor, made on first use; see getTableState. */
    protected TableEditState tableState;
    protected Timer updateTimer;
    /**
     * Sixty slots, returned as they are by getActions.
     */
    protected Action[] actions = new Action[60];
    /**
     * One-element out parameter for the UI's viewToModel; each viewToModel call first resets it to
     * false.
     */
    protected boolean[] biasHolder = new boolean[1];
    /**
     * toString reports the editor as top when this is 0.
     */
    protected int depth = 1;
    /**
     * With updateEnabled it gates updateFormatState.
     */
    protected boolean formatUpdate = true;
    /**
     * Once disableKeyEvents sets it, processKeyEvent still tracks key state but no longer passes
     * the event to Swing's key handling.
     */
    protected boolean keyEventsDisabled;
    protected LayoutModel layoutModel;
    protected KeyHandler keyHandler;
    protected boolean autoCorrectControl;
    protected boolean pictureFlag;
    protected Vector validationData;
    protected ValidationPopup validationPopup;
    protected PasteOptionsButton pasteOptionsButton;
    protected ValidationDropdown validationDropdown;
    private boolean pasteAuto;
    /**
     * Bit 0 holds the paste-option visible state and bit 1 the paste-menu visible state, read and
     * written through FlagUtil.
     */
    private int pasteFlags;
    protected PasteMenuHolder pasteMenu;
    protected boolean popupFlag;
    protected JPopupMenu popupMenu;
    protected InputMethodForwarder inputForwarder;
    protected TextTabManager tabManager;
    protected AutoFormatTarget autoFormatTarget;
    protected TextFormatHandler formatHandler;
    protected PropertyHandler propertyHandler;
    protected InputMethodController inputMethodController;
    protected ObjectTracker objectTracker;
    protected boolean inputMethodEnabled = true;
    /**
     * getZoom returns scaleX for every editor type but 7; setScale writes both.
     */
    protected float scaleX = 1.0F;
    protected float scaleY = 1.0F;
    protected ParagraphData[] paragraphData;
    public AppContext2 mainControl;
    protected int viewType;
    public static final int OTHER_TYPE = 0;
    public static final int WRITER_TYPE = 1;
    private boolean painted;
    private SpellCheckController spellCheckController;
    private ShapeStyle startStyle;
    private ShapeStyle middleStyle;
    private ShapeStyle endStyle;
    private boolean slopeEnabled = true;
    private boolean highlightEnabled = true;
    /**
     * While set, getUndoManager returns null, so beginEdit, endEdit and addEdit skip the undo
     * manager.
     */
    private boolean undoSuspended;
    private boolean pendingUpdate;
    private boolean marked;
    /**
     * Set when imeMode becomes 0; resetInputMethods then switches input methods off and on once
     * and clears it.
     */
    protected boolean needInputMethodReset;
    private boolean campusMode;
    protected ResumePanel resumePanel;
    protected FloatingButtonPanel floatingPanel;
    private String revisionText;
    protected boolean attached;
    private boolean floating;
    protected InputView inputView;
    private boolean suspended;
    /**
     * Routes setFont through the Latin and Asian font name choice and makes getInputAttributes
     * copy the first run's merged attributes.
     */
    private boolean useThemeFonts;
    private boolean hiddenMode;
    private boolean regionMode;
    /** Name of the undo edit open now; endEdit() closes the edit under it. */
    protected String editName;
    /** The edit closed last: a name given after the close goes to it. */
    protected TextEditUndo closedEdit;
    /** Depth of beginUpdate calls not yet matched by endUpdate. */
    protected int updateDepth;
    /** Runs the format commands when the action handler is not a FormatController. */
    protected FormatController formatController;
    /** The mode the editor's UI put it in (0 the plain text mode; 30 the chart mode ...). */
    protected int currentMode;
    /** The protection mode of the document (form filling, review ...); 0 when it has none. */
    protected int protectionMode;
    /** Whether spaces, tabs, breaks, hidden text and paragraph marks are drawn. */
    protected boolean showSpaces;
    protected boolean showTabs;
    protected boolean showBreaks;
    protected boolean showHidden;
    protected boolean showParagraphMarks;
    /** Whether mouse events reach the editor. */
    protected boolean mouseEnabled = true;
    protected boolean dragEnabled = true;
    protected boolean forceEdit;
    protected boolean formulaEditing;
    protected boolean dndDragging;
    protected boolean dropPending;
    protected boolean interactive = true;
    protected boolean cellSelection;
    protected boolean cellSelectionMoved;

    /**
     * Leaves every field at its declared default: no document, state holder, UI or caret is set
     * up.
     */
    public TextEditor() {

    }

    public TextEditor(int module) {
        this(module, null);
    }

    /**
     * Runs after the full construction, so the state holder exists when setInputModeHandler
     * replaces its state. Types 15, 16, 17 and 18 each get a TextEditorHandler made for their own
     * type; other types keep what the StateHolder gives.
     */
    public TextEditor(int module, AppContext2 mainControl) {

        this(null, module, mainControl);

        if (module == 15) {
            setInputModeHandler(new TextEditorHandler(this, 15));
        } else if (module == 16) {
            setInputModeHandler(new TextEditorHandler(this, 16));
        } else if (module == 18) {
            setInputModeHandler(new TextEditorHandler(this, 18));
        } else if (module == 17) {
            setInputModeHandler(new TextEditorHandler(this, 17));
        }
    }

    public TextEditor(DocumentModel doc, int module) {
        this(doc, module, null);
    }

    public TextEditor(DocumentModel doc, int module, AppContext2 mainControl) {

        // mainControl and editorType are set before the document is made, since createDocument
        // reads the mainControl field to find its book.
        this.mainControl = mainControl;
        editorType = module;
        if (doc == null) {
            document = createDocument(module);
        } else {
            document = doc;
        }
        // The steps after the document are ordered: register, UI flag, event masks, then setUI
        // before setStateHolder and the EditorEvent.
        EditorRegistry.getShared().register(this);
        setUIFlag(true);
        // Key and input method events must be enabled for processKeyEvent and
        // processInputMethodEvent to receive them without listeners.
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.INPUT_METHOD_EVENT_MASK);
        // Only editors outside group E watch the window and key events of the whole toolkit, and
        // then only outside embedded mode; dispose removes the listener for the same editors.
        if (!EditorHelper.isGroupE(editorType)) {
            if (!AppContext2.embeddedMode) {
                Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.WINDOW_FOCUS_EVENT_MASK | AWTEvent.WINDOW_STATE_EVENT_MASK | AWTEvent.INPUT_METHOD_EVENT_MASK | AWTEvent.WINDOW_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
            }
            eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        }
        // With traversal keys off, Tab and Shift-Tab reach the editor's key handling instead of
        // moving the focus.
        setFocusTraversalKeysEnabled(false);

        setUI(getEditorUI());
        setStateHolder(new StateHolder(this));
        editorEvent = new EditorEvent(this);
        setOpaque(true);
        // On OS 1 the CompositionHelper instance also follows caret updates.
        if (UIConstants.OS == 1) {
            addCaretListener(CompositionHelper.getInstance());
        }
    }

    @Override
    public void setAutoFormat(int autoFormatData) {
        // Unlike most methods here, a missing document is an error rather than a silent return.
        DocumentModel doc = getDocument();
        if (doc == null) {
            throw new IllegalStateException("Document 还没有建立！");
        }
        AttributeSet2 attrSet = new AttributeSet2();
        doc.getEditor().setAutoFormat(attrSet, autoFormatData);
        // The auto-format attributes go to every paragraph of the area that starts at offset 0.
        doc.setParagraphAttributes(0L, doc.getAreaLength(0L), attrSet);
        updateLayout();
    }

    /**
     * Replaces the selection with null attributes, so the input attributes at the caret apply.
     */
    public void replaceSelection(String text) {
        replaceSelection(text, (CellRef) null);
    }

    /**
     * isInputing true keeps replaceRange from opening and closing its own undo edit, so the caller
     * can group several inserts into one edit.
     */
    public void replaceSelection(String text, boolean isInputing) {
        replaceRange(text, getSelectionStart(), getSelectionEnd(), null, isInputing);
    }

    public void replaceSelection(String text, CellRef set) {
        replaceRange(text, getSelectionStart(), getSelectionEnd(), set);
    }

    public void replaceRange(String text, long sel, long f, CellRef set) {
        replaceRange(text, sel, f, set, false);
    }

    /**
     * The public forms end with isComposite true, which places the caret after the text with
     * setPosition.
     */
    public void replaceRange(String text, long sel, long f, CellRef set, boolean isInputing) {
        replaceRange(text, sel, f, set, isInputing, true);
    }

    /**
     * sel and f are the two ends of the range; the length removed is |f - sel| from sel. The caret
     * ends after the inserted text, capped to the last position before the area end, and the edit
     * is named after the text.
     */
    private void replaceRange(String text, long sel, long f, CellRef set, boolean isInputing, boolean isComposite) {
        // A null text does nothing at all, so replaceSelection(null) leaves the document and caret
        // unchanged.
        if (text == null) {
            return;
        }
        DocumentModel doc = getDocument();
        long offset = 0L;
        // In group E the inserted length is measured as how much the area grew, not as
        // text.length().
        boolean isEditorMode = EditorHelper.isGroupE(getEditorType());
        if (isEditorMode) {
            offset = doc.getAreaLength(sel);
        }
        long s = doc.getAreaStart(sel);
        if (doc != null) {
            // Without attributes from the caller, the input attributes apply; when they carry
            // attribute 16040, null is passed on to the insert hooks instead.
            if (set == null) {
                set = getInputAttributes();
                if (set instanceof AttributeSet2 && ((AttributeSet2) set).hasAttribute(16040)) {
                    set = null;
                }
            }
            // canEdit is asked for the range being replaced; when it refuses, nothing is removed
            // or inserted.
            if (canEdit(sel, Math.abs(f - sel), 0)) {
                // An own undo edit is opened only for non-input calls while refresh is enabled,
                // matching the endEdit further down, which runs only in that case too.
                if (!isInputing && isRefreshEnabled()) {
                    beginEdit();
                }
                // A non-empty range is removed first; the remove path passes true as its flag, so
                // removeContent opens no edit of its own inside this one.
                if (f != sel) {
                    remove(sel, Math.abs(f - sel), true);
                    if (isEditorMode) {
                        // The area length is read again after the removal, so the growth counted
                        // below is from the insert alone.
                        offset = doc.getAreaLength(sel);
                    }
                    resetLayoutIfEmpty();
                }
                // getInsertInfo runs before the insert and its result goes to afterInsert, so a
                // subclass can compare the states around the insert.
                int len = getInsertInfo(sel, text, set);
                insertString(sel, text, set);
                afterInsert(sel, text, set, len);
                // Layout and caret placement run only while refresh or immediate update is
                // enabled; otherwise the caller must update the layout itself.
                if (isRefreshEnabled() || isImmediateUpdate()) {
                    updateLayout();
                    long inputLen = text.length();
                    long endOffest = doc.getAreaLength(sel);
                    if (isEditorMode) {
                        // Example in group E: area length 10 after the removal and 13 after the
                        // insert gives inputLen 3, whatever the length of text.
                        inputLen = endOffest - offset;
                    }
                    // Only the low 32 bits of sel are used; the result is then moved by the area
                    // start s. Example: s 0, sel 5, three characters inserted, area length 20
                    // gives min(19, 8), so the caret goes to 8.
                    long offset2 = Math.min(endOffest - 1L, (sel & 0xffffffffL) + inputLen);
                    // The caret's selecting state is saved and restored, since an active formula
                    // bar needs it set while the caret is placed.
                    boolean direction = getCaret().isSelecting();
                    if (mainControl != null && mainControl.formulaBar != null && mainControl.formulaBar.isActive()) {
                        getCaret().setSelecting(true);
                    }
                    // setTextWithoutMove sends isComposite false, which places the caret with
                    // placeDot instead of setPosition.
                    if (isComposite) {
                        getCaret().setPosition(s + offset2);
                    } else {
                        getCaret().placeDot(s + offset2);
                    }
                    getCaret().setSelecting(direction);
                    // Closes the edit opened above, with the text as both undo and redo name and
                    // sel as the caret position.
                    if (!isInputing) {
                        endEdit(text, text, sel, false);
                    }
                }
            }
        }
    }

    public void insertIcon(Icon icon) {

    }

    /**
     * Builds an AttributeSet2 from the leaf run at pos, or returns null without a document or run.
     * A positive mark type on the set is set back to 0.
     */
    public CellRef getCharacterAttributes(long pos) {
        DocumentModel doc = getDocument();
        if (doc != null) {
            TextRun attrNode = doc.getLeafElement(pos);
            if (attrNode != null) {
                AttributeSet2 set = new AttributeSet2(attrNode.getCellRef(), doc);
                if (doc.getEditor().getMarkType(set) > 0) {
                    doc.getEditor().setMarkType(set, 0);
                }
                return set;
            }
        }
        return null;
    }

    public CellRef getCharacterAttributes() {
        return getCharacterAttributes(getCaret().getDot());
    }

    public void setCharacterAttributes(CellRef set, boolean isRestore) {
        setCharacterAttributes(set, getSelectionStart(), getSelectionEnd(), isRestore);
    }

    /**
     * f is the start and s the end. Nothing happens when f is at or past the end of its area.
     */
    public void setCharacterAttributes(CellRef set, long f, long s, boolean isRestore) {
        DocumentModel doc = getDocument();
        if (doc != null) {
            if (f >= doc.getAreaEnd(f)) {
                return;
            }
            if (isRestore) {
                // clears the existing attributes before the new ones are applied
                short[] clearData = new short[3];
                clearData[0] = -9;
                AttributeSet2 undoAttrs = new AttributeSet2(clearData);
                doc.applyAttributes(f, Math.max(1L, Math.abs(s - f)), undoAttrs);
            }
            // The length is at least 1, so an empty selection still formats the character at f: f
            // 4 and s 4 apply the set to one character at 4.
            doc.applyAttributes(f, Math.max(1L, Math.abs(s - f)), set);
            if (isRefreshEnabled()) {
                updateLayout();
            }
        }
    }

    public CellRef getParagraphAttributes() {
        return getParagraphAttributes(getCaret().getDot());
    }

    /**
     * The set is built from the paragraph run holding pos, or null without a document or
     * paragraph.
     */
    public CellRef getParagraphAttributes(long pos) {
        DocumentModel doc = getDocument();
        if (doc != null) {
            TextRun textRun = doc.getParagraphElement(pos);
            if (textRun != null) {
                return new AttributeSet2(textRun.getCellRef(), doc);
            }
        }
        return null;
    }

    public void setParagraphAttributes(CellRef set, boolean isRestore) {
        setParagraphAttributes(set, getSelectionStart(), getSelectionEnd(), isRestore);
    }

    /**
     * Works like setCharacterAttributes on paragraphs: start f, end s, at least one position, a
     * clearing set first when isRestore.
     */
    public void setParagraphAttributes(CellRef set, long f, long s, boolean isRestore) {
        DocumentModel doc = getDocument();
        if (doc != null) {
            if (f >= doc.getAreaEnd(f)) {
                return;
            }
            if (isRestore) {
                short[] clearData = new short[3];
                clearData[0] = -9;
                AttributeSet2 undoAttrs = new AttributeSet2(clearData);
                doc.setParagraphAttributes(f, Math.max(1L, Math.abs(s - f)), undoAttrs);
            }
            doc.setParagraphAttributes(f, Math.max(1L, Math.abs(s - f)), set);
            if (isRefreshEnabled()) {
                updateLayout();
            }
        }
    }

    /**
     * Returns the section run's own CellRef, not a new AttributeSet2 built from it as the
     * character and paragraph getters do.
     */
    public CellRef getSectionAttributes(long pos) {
        DocumentModel doc = getDocument();
        if (doc != null) {
            TextRun text = doc.getSectionRun(pos);
            if (text != null) {
                return text.getCellRef();
            }
        }
        return null;
    }

    public void setSectionAttributes(CellRef set, boolean isRestore) {
        setSectionAttributes(set, getSelectionStart(), getSelectionEnd(), isRestore);
    }

    /**
     * Works like setCharacterAttributes on sections: start f, end s, at least one position, a
     * clearing set first when isRestore.
     */
    public void setSectionAttributes(CellRef set, long f, long s, boolean isRestore) {
        DocumentModel doc = getDocument();
        if (doc != null) {
            if (f >= doc.getAreaEnd(f)) {
                return;
            }
            if (isRestore) {
                short[] clearData = new short[3];
                clearData[0] = -9;
                AttributeSet2 undoAttrs = new AttributeSet2(clearData);
                doc.setSectionAttributes(f, Math.max(1L, Math.abs(s - f)), undoAttrs);
            }
            doc.setSectionAttributes(f, Math.max(1L, Math.abs(s - f)), set);
            if (isRefreshEnabled()) {
                updateLayout();
            }
        }
    }

    /**
     * Applies to the whole document through setAllAttributes; no layout update follows.
     */
    public void setTabSpacing(float delta) {
        DocumentModel doc = getDocument();
        if (doc != null) {
            AttributeSet2 attr = new AttributeSet2();
            doc.getEditor().setTabSpacing(attr, delta);
            doc.setAllAttributes(attr);
        }
    }

    public float getTabSpacing() {
        DocumentModel doc = getDocument();
        if (doc != null) {
            return doc.getEditor().getTabSpacing((CellRef) doc);
        }
        // 8.0 is returned when there is no document.
        return 8.0F;
    }

    public void setLineWrap(boolean lineWrap) {
        LayoutTarget as = getEditorUI().getLayoutTarget();
        if (as != null) {
            LayoutNode ln = as.getRootNode();
            // Only a TextLineNode root gets a wrap mode: 0 when lines wrap and 2 when they do not.
            if (ln instanceof TextLineNode) {
                ((TextLineNode) ln).setWrapMode(lineWrap ? (short) 0 : (short) 2);
            }
        }
    }

    public boolean getLineWrap() {
        return true;
    }

    /**
     * Turns a component size in pixels into page size and margins in points and writes them to the
     * first section.
     */
    public void setPaperSize(float width, float height) {
        // A zero width or height changes nothing, so a component not yet laid out keeps its page.
        if (width == 0.0F || height == 0.0F) {
            return;
        }
        // Negative sizes count as 0; the insets are still taken off afterwards.
        float h = height <= 0.0F ? 0.0F : height;
        float w = width <= 0.0F ? 0.0F : width;
        Insets insets = getInsets();
        // Example: width 200 with insets of 5 on each side leaves 190 pixels, which pixelToPoint
        // turns into the page width in points.
        float viewWidth = w - insets.left - insets.right;
        float viewHeight = h - insets.top - insets.bottom;
        float viewActualWidth = DlgUtility.pixelToPoint(viewWidth);
        float viewActualHeight = DlgUtility.pixelToPoint(viewHeight);
        DocumentModel doc = getDocument();
        CellFormat schema = doc.getEditor();

        // Without section defaults the page is left as it is.
        if (schema.getSectionDefaults() == null) {
            return;
        }
        // Set margins are turned from pixels into points; without them the defaults of StyleUtil
        // for this editor type apply to each side.
        Insets marginInches = getMargins();
        short[] pageData = schema.createPageMargins(
                marginInches != null ? DlgUtility.pixelToPoint(marginInches.top) : StyleUtil.getDefaultAttr(-47, getEditorType()),
                marginInches != null ? DlgUtility.pixelToPoint(marginInches.bottom) : StyleUtil.getDefaultAttr(-46, getEditorType()),
                marginInches != null ? DlgUtility.pixelToPoint(marginInches.left) : StyleUtil.getDefaultAttr(-45, getEditorType()),
                marginInches != null ? DlgUtility.pixelToPoint(marginInches.right) : StyleUtil.getDefaultAttr(-44, getEditorType()),
                StyleUtil.getAttributeValue(-43, getEditorType(), doc),
                StyleUtil.getAttributeValue(-42, getEditorType(), doc), StyleUtil.getDefaultAttr(-41, getEditorType()),
                StyleUtil.getDefaultAttr(-40, getEditorType()), StyleUtil.getAttributeValue(-39, getEditorType(), doc),
                StyleUtil.getDefaultAttr(-38, getEditorType()), StyleUtil.getDefaultAttr(-37, getEditorType()));
        short[] cellDim = schema.createPageSize(-1, viewActualWidth, viewActualHeight, 0, 0);
        AttributeSet2 attrs = new AttributeSet2();
        schema.setPageMargins(attrs, pageData);
        schema.setPageSize(attrs, cellDim);
        // Written to one position at offset 0, which sets the attributes of the first section.
        doc.setSectionAttributes(0L, 1L, attrs);
    }

    /**
     * The page size of the first section turned back into pixels as {width, height}.
     */
    public float[] getPaperSize() {
        DocumentModel doc = getDocument();
        CellFormat schema = doc.getEditor();
        short[] data = schema.getPageSize(doc.getSectionRun(0L));
        float[] size = new float[2];
        float w = DlgUtility.toPixels(schema.getPageWidth(data));
        float h = DlgUtility.toPixels(schema.getPageHeight(data));
        size[0] = w;
        size[1] = h;
        return size;
    }

    public void setResizeEditor(boolean resizeEditor) {
        this.setFlag(FLAG_8192, resizeEditor);
    }

    public boolean isResizeEditor() {
        return this.hasFlag(FLAG_8192);
    }

    public int getLineCount() {
        return 1;
    }

    /**
     * The int offset is widened, and the insert goes through the full replaceRange path with null
     * attributes.
     */
    public void insert(String text, int pos) {
        replaceRange(text, pos, pos, null);
    }

    /**
     * Inserts before the last position of the caret's area, so the area's closing position stays
     * last.
     */
    public void append(String text) {
        long length = getDocument().getAreaLength(getCaret().getDot());
        replaceRange(text, length - 1L, length - 1L, null);
    }

    public void replaceRange(String text, int start, int end) {
        replaceRange(text, start, end, null);
    }

    public int getRows() {
        return 0;
    }

    public void setRows(int rows) {
    }

    public int getColumns() {
        return 0;
    }

    public void setColumns(int columns) {
    }

    @Override
    public Dimension getPreferredSize() {
        // A size set through setPreferredSize wins; otherwise the UI works one out from the
        // layout.
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        return getEditorUI().getPreferredSize(this);
    }

    /**
     * Applies the font to the whole text of the area from offset 0 as character attributes. A null
     * font is ignored.
     */
    @Override
    public void setFont(Font font) {
        if (font == null) {
            return;
        }
        // The component font is set first, so it changes even when there is no document.
        super.setFont(font);
        DocumentModel doc = getDocument();
        if (doc == null) {
            return;
        }
        int fontSize = font.getSize();
        int fontStyle = font.getStyle();
        AttributeSet2 set = new AttributeSet2();
        CellFormat format = doc.getEditor();
        format.setFontStyle(set, fontStyle);
        // The pixel size is divided by POINT_TO_PIXEL, plus 0.01 to keep the point size from
        // falling just below the intended value.
        float floatFontSize = fontSize / DlgUtility.POINT_TO_PIXEL + 0.01F;
        format.setFontSize(set, floatFontSize);
        format.setFontSizeCs(set, floatFontSize);
        String fontName = font.getName();
        // With theme fonts, the given font becomes the Asian font when FontFileParseKit sees it as
        // a CJK font, and the Latin font otherwise; the other slot gets the UIConstants default,
        // and the complex-script font comes from FONT_SCHEME[2].
        if (useThemeFonts) {
            boolean isCJKFT = FontFileParseKit.isCJKFont(fontName);
            String latinFont = isCJKFT ? UIConstants.LATIN_FONT_NAME : fontName;
            String asianFont = !isCJKFT ? UIConstants.ASIAN_FONT_NAME : fontName;
            format.setFontName(set, latinFont);
            format.setAsianFontName(set, asianFont);
            format.setComplexFontName(set, UIConstants.FONT_SCHEME[2]);
            format.setFontName(set, fontName);
        } else {
            FontHelper.applyFont(format, set, fontName);
        }
        // Applied without restore, so attributes the font does not set are kept.
        setCharacterAttributes(set, 0L, doc.getAreaLength(0L), false);
    }

    /**
     * Changes only the size, not name or style: the pixel size plus 0.5 turned into points, for
     * both normal and complex-script text.
     */
    public void setFontSize(Font font) {
        if (font == null) {
            return;
        }
        DocumentModel doc = getDocument();
        if (doc == null) {
            return;
        }
        int fontSize = font.getSize();
        AttributeSet2 set = new AttributeSet2();
        CellFormat format = doc.getEditor();
        format.setFontSize(set, DlgUtility.pixelToPoint(fontSize + 0.5F));
        format.setFontSizeCs(set, DlgUtility.pixelToPoint(fontSize + 0.5F));
        setCharacterAttributes(set, 0L, doc.getAreaLength(0L), false);
    }

    @Override
    public void setForeground(Color color) {
        // The component colour is set even for null; only a non-null colour reaches the document
        // text.
        super.setForeground(color);
        if (color == null) {
            return;
        }
        DocumentModel doc = getDocument();
        if (doc == null) {
            return;
        }
        AttributeSet2 set = new AttributeSet2();
        doc.getEditor().setColor(set, color);
        setCharacterAttributes(set, 0L, doc.getAreaLength(0L), false);
    }

    /**
     * The action listeners share the component's listenerList with the caret and state listeners
     * and are told apart by class.
     */
    public synchronized void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    public synchronized void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

    public synchronized ActionListener[] getActionListeners() {
        return listenerList.getListeners(ActionListener.class);
    }

    /**
     * Returns true when at least one action listener was told.
     */
    @Override
    public boolean fireActionPerformed() {
        ActionListener[] array = getActionListeners();
        if (array != null && array.length > 0) {
            int i = 0;
            // The modifiers come from the event being dispatched when it is an input or action
            // event, and are 0 otherwise.
            AWTEvent e = EventQueue.getCurrentEvent();
            if (e instanceof InputEvent) {
                i = ((InputEvent) e).getModifiers();
            } else if (e instanceof ActionEvent) {
                i = ((ActionEvent) e).getModifiers();
            }
            // The command is the action command when setActionCommand gave one, else the current
            // text.
            ActionEvent evt = new ActionEvent(this,
                    ActionEvent.ACTION_PERFORMED,
                    labelText != null ? labelText : getText(),
                    EventQueue.getMostRecentEventTime(), i);
            // The listeners are told in reverse order of adding, the last added first.
            for (int j = array.length; j-- > 0; ) {
                array[j].actionPerformed(evt);
            }
            return true;
        } else {
            return false;
        }
    }

    public void setActionCommand(String text) {
        labelText = text;
    }

    /**
     * Reads the format id of the first paragraph only, and returns 0 without a document.
     */
    public int getAlignment() {
        DocumentModel doc = getDocument();
        if (doc == null) {
            return 0;
        }
        CellRef set = doc.getParagraphElement(0L).getCellRef();
        return doc.getEditor().getFormatId(set);
    }

    /**
     * Sets the format id on every paragraph of the area from offset 0.
     */
    public void setAlignment(int state) {
        DocumentModel doc = getDocument();
        if (doc == null) {
            return;
        }
        AttributeSet2 set = new AttributeSet2();
        doc.getEditor().setFormatId(set, state);
        setParagraphAttributes(set, 0L, doc.getAreaLength(0L), false);
    }

    /**
     * Inside a viewport the editor is not a validate root, so revalidation goes up to the scroll
     * pane and the viewport can resize it.
     */
    @Override
    public boolean isValidateRoot() {
        if (getParent() instanceof JViewport) {
            return false;
        }
        return true;
    }

    /**
     * Replaces the area from 0 up to its last position, which stays, so the area keeps its closing
     * position.
     */
    public void setText(String text) {
        DocumentModel doc = getDocument();
        if (doc == null) {
            return;
        }
        replaceRange(text, 0L, doc.getAreaLength(0L) - 1L, null);
        // A group E editor that is not editable or not enabled shows its text from the start.
        if (EditorHelper.isGroupE(getEditorType()) && (!isEditable() || !isEnabled())) {
            getCaret().setPosition(0L);
        }
    }

    public void setTextWithoutMove(String text) {
        DocumentModel doc = getDocument();
        if (doc == null) {
            return;
        }
        // The same replacement as setText, but isComposite false makes the caret move with
        // placeDot.
        replaceRange(text, 0L, doc.getAreaLength(0L) - 1L, null, false, false);
        if (EditorHelper.isGroupE(getEditorType()) && (!isEditable() || !isEnabled())) {
            getCaret().setPosition(0L);
        }
    }

    /**
     * For types 15 and 17 only, an empty text resets the page to the component's size and the
     * layout origin to the insets.
     */
    public void resetLayoutIfEmpty() {
        int type = getEditorType();
        if ((type == 15 || type == 17) && getText().length() == 0) {
            LayoutTarget as = getEditorUI().getLayoutTarget();
            Insets insets = getInsets();
            setPaperSize(getWidth(), getHeight());
            as.setOrigin(insets.left, insets.top);
        }
    }

    @Override
    public String getSelectedText() {
        DocumentModel doc = getDocument();
        if (doc == null) {
            return "";
        }
        long f = getSelectionStart();
        // With more than one range only the range that getSelectionStart and getSelectionEnd
        // report is returned.
        return doc.getString(f, Math.abs(getSelectionEnd() - f));
    }

    public char getEchoChar() {
        return passwordChar;
    }

    public void setEchoChar(char passwordChar) {
        this.passwordChar = passwordChar;
    }

    /** Whether an echo character is set (not '\0'), which stands in for each character shown. */
    public boolean isEchoCharSet() {
        return passwordChar != 0;
    }

    public boolean isPasswordField() {
        return this.hasFlag(FLAG_4096);
    }

    public void setPasswordField(boolean newState) {
        this.setFlag(FLAG_4096, newState);
    }

    @Override
    public String getText() {
        // A content holder supplies the text in place of the document.
        if (contentGetter != null) {
            return contentGetter.getContentText();
        }

        DocumentModel doc = getDocument();
        if (doc == null) {
            return "";
        }
        // The text is that of the area holding the selection start.
        long s = doc.getAreaStart(getSelectionStart());

        // The area's last position is left out: an area from 0 with end 11 gives the ten
        // characters from 0.
        return getText(s, doc.getAreaEnd(s) - 1L - s);
    }

    public String getText(long index, long len) {
        DocumentModel doc = getDocument();
        if (doc == null) {
            return "";
        }
        return doc.getString(index, len);
    }

    /**
     * The plain text as characters; the echo character plays no part here.
     */
    public char[] getPassword() {
        return getText().toCharArray();
    }

    /**
     * @return a range of this editor's document from the offset start to the offset end
     */
    public Host createRange(long start, long end) {
        return new TextRange3(this, start, end);
    }

    /**
     * Orders the two ends, clamps both into the area of the current dot (not the area of f), puts
     * the caret at f and extends it to s.
     */
    public void select(long f, long s) {
        DocumentModel doc = getDocument();
        if (doc != null) {
            // Example: select(12, 3) in an area from 0 to 10 becomes f 3 and s 10.
            if (s < f) {
                long v = s;
                s = f;
                f = v;
            }

            CaretState caret = getCaret();
            long offsetStart = doc.getAreaStart(caret.getDot());
            long offsetEnd = doc.getAreaEnd(caret.getDot());
            if (f < offsetStart) {
                f = offsetStart;
            }
            if (f > offsetEnd) {
                f = offsetEnd;
            }
            if (s < offsetStart) {
                s = offsetStart;
            }
            if (s > offsetEnd) {
                s = offsetEnd;
            }
            if (caret != null) {
                // Selecting is set while the caret goes to f only when there is a range to select.
                if (f != s) {
                    caret.setSelecting(true);
                }

                // Group E editors that are not centered place the dot with placeDot; the others
                // use setPosition.
                if (EditorHelper.isGroupE(getEditorType()) && !isCentered()) {
                    caret.placeDot(f);
                } else {
                    caret.setPosition(f);
                }

                caret.setSelecting(false);
                // moveDot runs with caret updates off, so moving the dot to s does not raise a
                // second round of updates.
                if (f != s) {
                    caret.setUpdate(false);
                    caret.moveDot(s);
                    caret.setUpdate(true);
                }
            }
        }
    }

    /**
     * Selects the area from offset 0 up to its last position; select still clamps to the area of
     * the current dot.
     */
    public void selectAll() {
        DocumentModel doc = getDocument();
        if (doc != null) {
            select(0L, doc.getAreaLength(0L) - 1L);
        }
    }

    @Override
    public long getSelectionStart() {
        CaretState caret = getCaret();
        if (caret == null) {
            return 0L;
        }
        // Without separate ranges the lower of dot and mark is the start; with them the array's
        // first element is returned.
        long[] range = caret.getSelectionRanges();
        if (range == null) {
            return Math.min(caret.getDot(), caret.getMark());
        } else {
            return range[0];
        }
    }

    @Override
    public long getSelectionEnd() {
        CaretState caret = getCaret();
        if (caret == null) {
            return 0L;
        }
        long[] range = caret.getSelectionRanges();
        if (range == null) {
            return Math.max(caret.getDot(), caret.getMark());
        } else {
            return range[1];
        }
    }

    /**
     * Returns the second last element of the ranges array, or the lower of dot and mark without
     * ranges.
     */
    public long getLastSelectionStart() {
        long[] ranges = getCaret().getSelectionRanges();
        if (ranges == null) {
            return Math.min(getCaret().getDot(), getCaret().getMark());
        }
        return ranges[ranges.length - 2];
    }

    public long getLastSelectionEnd() {
        long[] ranges = getCaret().getSelectionRanges();
        if (ranges == null) {
            return Math.max(getCaret().getDot(), getCaret().getMark());
        }
        return ranges[ranges.length - 1];
    }

    /**
     * Returns the position the document gives back from insertString, or pos unchanged when
     * editing is refused or there is no document.
     */
    public long insertStringAt(long pos, String text, CellRef set) {
        if (canEdit(pos, 0L, 0)) {
            DocumentModel doc = getDocument();
            if (doc != null) {
                if (set == null) {
                    set = getInputAttributes();
                }

                // beforeInsert runs with the attributes already chosen, just before the document
                // changes.
                beforeInsert(pos, text, set);
                pos = doc.insertString(pos, text, set);
                if (isRefreshEnabled()) {
                    updateLayout();
                }
            }
        }
        return pos;
    }

    public void insertString(long pos, String text, CellRef set) {
        insertStringAt(pos, text, set);
    }

    /**
     * Unlike insertStringAt there is no beforeInsert call and nothing is returned; propMode goes
     * to the document's insert.
     */
    public void insertString(long offset, String text, CellRef attrs, boolean propMode) {
        if (canEdit(offset, 0L, 0)) {
            DocumentModel doc = getDocument();
            if (doc != null) {
                if (attrs == null) {
                    attrs = getInputAttributes();
                }
                doc.insertStringWithFlag(offset, text, attrs, propMode);
                if (isRefreshEnabled()) {
                    updateLayout();
                }
            }
        }
    }

    /**
     * info[0] is the count and pair i sits at 2i and 2i + 1. Returns the result of the last
     * removal, which is that of the first pair.
     */
    public boolean removeRanges(long[] info, boolean uiChange) {
        boolean result = false;
        if (info == null)
            return result;
        // Ranges are removed from the last to the first, so removing one does not shift the
        // offsets of those still to come: {2, _, 3, 5, 8, 10} removes 8 to 10, then 3 to 5.
        for (int i = (int) info[0]; i > 0; i--) {
            result = remove(info[2 * i], info[2 * i + 1] - info[2 * i], true, uiChange);
        }
        return result;
    }

    public boolean remove(long sel, long size) {
        return remove(sel, size, true);
    }

    /**
     * Each step of this chain passes true as the flag, so removeContent opens no undo edit of its
     * own on this path.
     */
    public boolean remove(long sel, long size, boolean flag) {
        return remove(sel, size, true, true);
    }

    public boolean remove(long sel, long data, boolean flag, boolean uiChange) {
        return remove(sel, data, true, uiChange, true);
    }

    public boolean remove(long offset, long length, boolean flag, boolean uiChange, boolean isSelMode) {
        // A length of zero or less counts as done without touching the document.
        if (length <= 0L) {
            return true;
        }

        long b = offset;
        removeContent(b, offset + length - b, flag, uiChange, isSelMode);
        return true;
    }

    /**
     * Removes text if the edit state is 0 and deleting is allowed (or the editor is in group E),
     * keeping the area's closing position. Returns true when it removed or had nothing to remove,
     * also when the option forbids deleting, and false when the edit state refuses.
     */
    @Override
    public boolean removeContent(long offset, long length, boolean flag, boolean uiChange, boolean isSelMode) {
        boolean backgroundColorFlg = true;
        // Only a change from the UI, with a main control, asks the options whether deleting is
        // allowed.
        if (uiChange && mainControl != null) {
            backgroundColorFlg = mainControl.getOptions().isDeleteAllowed();
        }
        int editState = getEditState(offset, length);
        if (editState == 0 && (backgroundColorFlg || EditorHelper.isGroupE(getEditorType()))) {
            // flag false makes this call open and close its own undo edit.
            if (!flag) {
                beginEdit();
            }

            DocumentModel doc = getDocument();
            int type = getEditorType();
            // In group E selection mode a range that ends exactly at a paragraph end keeps that
            // paragraph's mark: offset 0 and length 6, with the paragraph ending at 6, become
            // length 5.
            if (isSelMode && EditorHelper.isGroupE(type) && length > 0L
                    && doc.getParagraphElement(offset + length - 1L).getEndOffset(doc) == offset + length) {
                length -= 1L;
            }
            boolean ctlLen = false;
            boolean isStoredAttr = false;
            // For every type but 8 the start is clamped to the area start and a range running into
            // the area end is cut so the area's last position stays. Example: area end 20, offset
            // 15, length 10 gives length 4. ctlLen records the cut.
            if (type != 8) {
                long docLen = doc.getAreaEnd(offset);
                long startPara = doc.getAreaStart(offset);
                offset = offset < startPara ? startPara : offset;
                if (offset + length >= docLen) {
                    length = docLen - 1L - offset;
                    ctlLen = true;
                }
                if (length <= 0L) {
                    return true;
                }
            }
            AttributeSet2 foreBgAttr1 = null;
            AttributeSet2 foreBgAttr2 = null;
            // keeps the highlight of the following paragraph when its mark gets removed
            if (isSelMode && !isStoredAttr && EditorHelper.isGroupG(type)) {
                long operEnd = offset + length;
                if (operEnd <= doc.getAreaStart(offset)) {
                    return true;
                }
                CellFormat cs = doc.getEditor();
                TextRun run = doc.getParagraphElement(operEnd - 1L);
                // The highlight is saved only when the range ends at a paragraph end (or was cut),
                // starts in an earlier paragraph or inside the same one, and the paragraph after
                // it belongs to another parent.
                if ((operEnd == run.getEndOffset(doc) || ctlLen) && length > 0L) {
                    TextRun operRun = doc.getParagraphElement(offset);
                    if ((ctlLen && offset < run.getStartOffset(doc) || run == operRun && offset != run.getStartOffset(doc))
                            && doc.getParagraphElement(operEnd).getParent() != operRun.getParent()) {
                        // Background types -48 and 1 need no restoring. Otherwise the first
                        // paragraph's attributes and its highlight alone are kept for after the
                        // removal.
                        int bgColor = cs.getBackgroundType(run.getCellRef());
                        if (bgColor != -48 && bgColor != 1) {
                            foreBgAttr1 = new AttributeSet2(operRun.getCellRef().getRawAttributes(doc));
                            int highlight = cs.getHighlight(foreBgAttr1);
                            foreBgAttr2 = new AttributeSet2();
                            cs.setHighlight(foreBgAttr2, highlight);
                        }
                    }
                }
            }

            if (doc != null) {
                // Protected text is not removed, yet the layout update, edit close and true result
                // still follow.
                if (!ProtectUtil.isProtected(doc, offset, offset + length)) {
                    doc.removeText(offset, length);
                }
                // The paragraph now at offset is cleared, then given the highlight, then the saved
                // attributes.
                if (foreBgAttr1 != null && foreBgAttr2 != null) {
                    short[] clearData = new short[3];
                    clearData[0] = -9;
                    doc.setParagraphAttributes(offset, 1L, new AttributeSet2(clearData));
                    doc.setParagraphAttributes(offset, 1L, foreBgAttr2);
                    doc.setParagraphAttributes(offset, 1L, foreBgAttr1);
                }

                if (isRefreshEnabled()) {
                    updateLayout();
                }

                // Closes the edit opened above when flag was false.
                if (!flag) {
                    endEdit("清除");
                }
            }
            return true;
        }
        // Deleting forbidden by the options is reported as handled, so callers do not try another
        // route.
        if (editState == 0 && !backgroundColorFlg) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canEdit(long sel, long size) {
        return canEdit(sel, size, 0);
    }

    /**
     * The cell editor decides; without one every range may be edited.
     */
    public boolean canEdit(long sel, long size, int context) {
        if (getCellEditor() != null) {
            return getCellEditor().canEdit(sel, size, context);
        }
        return true;
    }

    /**
     * The cell editor checks the ranges; without one the answer is 0.
     */
    @Override
    public int checkEditRanges(long[] parms) {
        if (getCellEditor() != null) {
            return getCellEditor().checkRanges(parms);
        }
        return 0;
    }

    @Override
    public int getEditState(long sel, long size) {
        return getEditState(sel, size, 0);
    }

    /**
     * 0 is the state removeContent needs to go on; without a cell editor it is always 0.
     */
    public int getEditState(long sel, long size, int context) {
        if (getCellEditor() != null) {
            return getCellEditor().getEditState(sel, size, context);
        }
        return 0;
    }

    /**
     * Caret listeners are stored under the CellEditorInterface class of the app.api.edit.listener
     * package, a different type from the cellEditor field's.
     */
    public void addCaretListener(app.api.edit.listener.CellEditorInterface listener) {
        listenerList.add(app.api.edit.listener.CellEditorInterface.class, listener);
    }

    public void removeCaretListener(app.api.edit.listener.CellEditorInterface listener) {
        listenerList.remove(app.api.edit.listener.CellEditorInterface.class, listener);
    }

    public app.api.edit.listener.CellEditorInterface[] getCaretListeners() {
        return listenerList.getListeners(app.api.edit.listener.CellEditorInterface.class);
    }

    /**
     * Registers a listener for the editor's state events (enter, exit, change, reset), each
     * carrying the text event that caused it.
     */
    public void addPreviewListener(StateListener listener) {
        listenerList.add(StateListener.class, listener);
    }

    public void removePreviewListener(StateListener listener) {
        listenerList.remove(StateListener.class, listener);
    }

    public void fireCaretUpdate(EditEvent evt) {
        Object[] listeners = listenerList.getListenerList();
        // The listener list holds class and listener pairs, walked from the end, so the last added
        // listener is told first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == app.api.edit.listener.CellEditorInterface.class) {
                ((app.api.edit.listener.CellEditorInterface) listeners[i + 1]).caretUpdate(evt);
            }
        }
    }

    /**
     * Layout change listeners are kept by the layout target; without a target the call does
     * nothing.
     */
    public void addLayoutChangeListener(ChangeListener2 listener) {
        if (getEditorUI().getLayoutTarget() != null) {
            getEditorUI().getLayoutTarget().addChangeListener(listener);
        }
    }

    public void removeLayoutChangeListener(ChangeListener2 listener) {
        if (getEditorUI().getLayoutTarget() != null) {
            getEditorUI().getLayoutTarget().removeChangeListener(listener);
        }
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        int ox = getX();
        int oy = getY();
        int w = getWidth();
        int h = getHeight();

        // Identical bounds return at once, without the Swing call or any page work.
        if (x == ox && y == oy && w == width && h == height) {
            return;
        }
        super.setBounds(x, y, width, height);
        // An auto-resize editor follows its content, so its bounds never change the page.
        if (isAutoResize()) {
            return;
        }
        if (width != 0 && height != 0) {
            // A move without a size change, a document with a host object or one without page
            // layout keep their page.
            if (w == width && h == height) {
                return;
            }
            if (getDocument().getHostObject() != null) {
                return;
            }
            if (getDocument().getPageLayout() == null) {
                return;
            }
            // Only a direct setBounds, not one made by setSize (which keeps resizeMode set
            // meanwhile), sets the paper size from the new size and updates the layout.
            if (resizeMode == -1) {
                beginLayoutUpdate();
                setPaperSize(width, height);
                updateLayout();
            }
        }
    }

    @Override
    public void setSize(int width, int height) {
        setSize(width, height, 1);
    }

    /**
     * mode 1 sets the paper size from the new size and updates the layout when refresh is enabled,
     * mode 2 adds the top and bottom margins to the height and sets the paper without layout, mode
     * 0 sets neither.
     */
    public void setSize(int width, int height, int mode) {
        int w = getWidth();
        int h = getHeight();
        // A centered editor counts as unchanged when its height is already 3 more than asked.
        if (isCentered())
            height += 3;
        if (w == width && h == height) {
            return;
        }
        if (isCentered()) {
            height -= 3;
        }
        resizeMode = mode;
        // Type 11 grows to at least the largest shape bounds in the parent and never changes the
        // page; when the shape helper gives no bounds nothing is resized.
        if (getEditorType() == 11) {
            Container parent = getParent();
            Rectangle maxRect = ShapeUtil.getShapeHelper(getDocument()).getMaxBounds(parent);
            if (maxRect != null) {
                super.setSize(Math.max(width, maxRect.width), Math.max(height, maxRect.height));
            }
            resizeMode = -1;
            return;
        }
        // Example for mode 2: height 100 with margins 10 at top and 12 at bottom makes the
        // component 122 high.
        if (mode == 2) {
            Insets insets = getMargins();
            super.setSize(width,
                    (int) ((float) height + (insets != null ? insets.top : StyleUtil.getDefaultAttr(-47, getEditorType()))
                    + (insets != null ? insets.bottom : StyleUtil.getDefaultAttr(-46, getEditorType()))));
        } else {
            super.setSize(width, height);
        }
        resizeMode = -1;
        // An auto-resize editor, a document with a host object or with a floating view keep their
        // page.
        if (isAutoResize()) {
            return;
        }
        if (width != 0 && height != 0) {
            if (getDocument().getHostObject() != null) {
                return;
            }
            if (getDocument().getFloatingView() != null) {
                return;
            }
            if (mode == 1) {
                setPaperSize(width, height);
                if (isRefreshEnabled()) {
                    updateLayout();
                }
            } else if (mode == 2) {
                setPaperSize(width, height);
            }
        }
    }

    public Insets getMargins() {
        return margins;
    }

    public void setMargins(Insets margins) {
        this.margins = margins;
    }

    /**
     * Editable is FLAG_128, which is set from the start.
     */
    @Override
    public boolean isEditable() {
        return this.hasFlag(FLAG_128);
    }

    /**
     * Also switches between the text and the default cursor and shows or hides the caret and the
     * selection to match; an unchanged value does nothing.
     */
    public void setEditable(boolean newState) {
        if (newState == isEditable()) {
            return;
        }

        this.setFlag(FLAG_128, newState);
        if (newState) {
            setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        CaretState caret = getCaret();
        if (caret != null) {
            caret.setVisibleFlag(newState);
            repaint();
        }

        SelectionLayer sel = getSelectionLayer();
        if (sel != null) {
            sel.setVisible(newState);
            repaint();
        }
    }

    /**
     * Sets the locked bit and the editable bit to opposite values, so isEditable is false while
     * locked and true after unlocking; the caret is shown while locked.
     */
    public void setLocked(boolean flag) {
        this.setFlag(locked, flag);
        this.setFlag(FLAG_128, !flag);
        if (flag) {
            setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        CaretState caret = getCaret();
        if (caret != null) {
            caret.setVisibleFlag(flag);
            repaint();
        }
    }

    public boolean isLocked() {
        return this.hasFlag(locked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (isEnabled() == enabled) {
            return;
        }

        super.setEnabled(enabled);
        CaretState caret = getCaret();
        if (caret != null) {
            // The caret shows only when the editor has the focus and is enabled.
            if (!hasFocus()) {
                getCaret().setVisibleFlag(false);
            } else {
                getCaret().setVisibleFlag(enabled);
            }
            repaint();
        }

        SelectionLayer sel = getSelectionLayer();
        if (sel != null) {
            sel.setVisible(enabled);
            repaint();
        }
    }

    public void addRangeAction(long start, long end, ActionListener listener) {
    }

    public void scrollRectToPoint(int px, int py) {
        Rectangle r = getVisibleRect();

        int x = (px < 0) ? 0 : px;
        int y = (py < 0) ? 0 : py;
        if ((x + r.width) > getWidth())
            x = getWidth() - r.width;
        if ((y + r.height) > getHeight())
            y = getHeight() - r.height;
    }

    public void setViewPosition(int px, int py) {

    }

    /**
     * Auto resize (FLAG_512) is on from the start; with it setBounds and setSize leave the page
     * alone and adjustSize sizes the editor to its content.
     */
    public void setAutoResize(boolean autoResize) {
        this.setFlag(FLAG_512, autoResize);
    }

    public boolean isAutoResize() {
        return this.hasFlag(FLAG_512);
    }

    public void setImmediateUpdate(boolean root) {
        this.setFlag(FLAG_131072, root);
    }

    public void setAutoFit(boolean isFlag) {
        LayoutTarget as = getEditorUI().getLayoutTarget();
        if (as != null) {
            LayoutNode ln = as.getRootNode();
            // Auto-fit applies only when the root node's type is 49, which is then handled as a
            // TextLineNode; isAutoFit is false otherwise.
            if (ln.getNodeType() == 49) {
                ((TextLineNode) ln).setAutoFit(isFlag);
            }
        }
    }

    public boolean isAutoFit() {
        LayoutTarget as = getEditorUI().getLayoutTarget();
        if (as != null) {
            LayoutNode ln = as.getRootNode();
            if (ln.getNodeType() == 49) {
                return ((TextLineNode) ln).isAutoFit();
            }
        }
        return false;
    }

    public void setWordWrap(boolean newWordWrap) {
        this.setFlag(FLAG_256, newWordWrap);
    }

    /**
     * Group E editors never report word wrap, whatever the flag says.
     */
    @Override
    public boolean isWordWrap() {
        if (hasFlag(FLAG_256) && !EditorHelper.isGroupE(getEditorType())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Color getCaretColor() {
        return caretColor;
    }

    public void setCaretColor(Color color) {
        caretColor = color;
    }

    /**
     * FLAG_64, clear at first. While it is clear, edits do not update the layout and replaceRange
     * does not group or place the caret.
     */
    public void setRefreshEnabled(boolean textMode) {
        setFlag(FLAG_64, textMode);
    }

    public boolean isRefreshEnabled() {
        return hasFlag(FLAG_64);
    }

    @Override
    public boolean isFocusable() {
        return super.isFocusable();
    }

    public boolean isAutoIndent() {
        return hasFlag(FLAG_1024);
    }

    public void setAutoIndent(boolean newMode) {
        setFlag(FLAG_1024, newMode);
    }

    public void setAutoComplete(boolean newState) {
        this.setFlag(FLAG_2048, newState);
    }

    public boolean isAutoComplete() {
        return hasFlag(FLAG_2048);
    }

    /**
     * -1 (the start value) and 1 mean true, any other value false.
     */
    public boolean isCaretStyleA() {
        if (caretStyleA == -1) {
            return true;
        } else if (caretStyleA == 1) {
            return true;
        }
        return false;
    }

    public void setCaretStyleA(int caretStyleA) {
        this.caretStyleA = caretStyleA;
    }

    public boolean isCaretStyleB() {
        if (caretStyleB == -1) {
            return true;
        } else if (caretStyleB == 1) {
            return true;
        }
        return false;
    }

    public void setCaretStyleB(int caretStyleB) {
        this.caretStyleB = caretStyleB;
    }

    public boolean isCaretStyleC() {
        if (caretStyleC == -1) {
            return true;
        } else if (caretStyleC == 1) {
            return true;
        }
        return false;
    }

    public void setCaretStyleC(int caretStyleC) {
        this.caretStyleC = caretStyleC;
    }

    /**
     * Unlike the other caret styles, the unset value -1 counts as false here.
     */
    public boolean isCaretStyleE() {
        if (caretStyleE == -1) {
            return false;
        } else if (caretStyleE == 1) {
            return true;
        }
        return false;
    }

    public void setCaretStyleE(int caretStyleE) {
        this.caretStyleE = caretStyleE;
    }

    public boolean isCaretStyleF() {
        if (caretStyleF == -1) {
            return true;
        } else if (caretStyleF == 1) {
            return true;
        }
        return false;
    }

    public void setCaretStyleF(int caretStyleF) {
        this.caretStyleF = caretStyleF;
    }

    public boolean isTransparentCaret() {
        return false;
    }

    public void setCaretStyleD(int caretStyleD) {
        this.caretStyleD = 0;
    }

    /**
     * Goes through getMainControl, which finds the context when the field is empty.
     */
    public boolean isMarkupShown() {
        return getMainControl().getOptions().isMarkupShown();
    }

    public void setFieldFlag(boolean fieldFlag) {
        this.fieldFlag = fieldFlag;
    }

    public boolean isExtendedFlag() {
        return extendedFlag;
    }

    public void setExtendedFlag(boolean extendedFlag) {
        this.extendedFlag = extendedFlag;
    }

    public void setCursorVisible(boolean cursorVisible) {
        this.setFlag(FLAG_32, cursorVisible);
    }

    public boolean isCursorVisible() {
        return this.hasFlag(FLAG_32);
    }

    public void setShowMarks(boolean flag) {
        this.setFlag(FLAG_16, flag);
    }

    public boolean isShowMarks() {
        return this.hasFlag(FLAG_16);
    }

    public void setCustomCursor(boolean flag) {
        this.setFlag(FLAG_8, flag);
    }

    public boolean isCustomCursor() {
        return this.hasFlag(FLAG_8);
    }

    public void setSelectionVisible(boolean flag) {
        this.setFlag(FLAG_4, flag);
    }

    public boolean isSelectionVisible() {
        return this.hasFlag(FLAG_4);
    }

    public void setUIFlag(boolean flag) {
        this.setFlag(FLAG_262144, flag);
    }

    public boolean isUIFlag() {
        return hasFlag(FLAG_262144);
    }

    public void setContentHolder(JalsaLioData holder) {
        this.contentGetter = holder;
    }

    public JalsaLioData getContentHolder() {
        return this.contentGetter;
    }

    public void setCursorEnabled(boolean cursorEnabled) {
        this.setFlag(FLAG_1, cursorEnabled);
    }

    public boolean isCursorEnabled() {
        return hasFlag(FLAG_1);
    }

    public boolean isAutoScrollEnabled() {
        return this.hasFlag(FLAG_2);
    }

    public void setAutoScrollEnabled(boolean enabled) {
        this.setFlag(FLAG_2, enabled);
    }

    public void setTabEnabled(boolean flag) {
        this.setFlag(FLAG_16384, flag);
    }

    public boolean isTabEnabled() {
        return this.hasFlag(FLAG_16384);
    }

    public void setKeyBindingDisabled(boolean flag) {
        this.setFlag(FLAG_32768, flag);
    }

    public boolean isKeyBindingDisabled() {
        return this.hasFlag(FLAG_32768);
    }

    public void setDirty(boolean flag) {
        this.dirtyFlag = flag;
    }

    public boolean isDirty() {
        return this.dirtyFlag;
    }

    public boolean isAutoSrcollByCaret() {
        return false;
    }

    /**
     * Turns refresh on before selecting, then selects the whole area from offset 0 through
     * SelectionUtil.
     */
    public void highlightAll() {
        setRefreshEnabled(true);
        DocumentModel textModel = getDocument();
        app.editor.input.SelectionUtil.selectRange(this, textModel.getAreaStart(0L), textModel.getAreaEnd(0L), false);
    }

    public void setReadOnly(boolean flag) {
        this.readOnly = flag;
    }

    public boolean isReadOnly() {
        if (mainControl == null) {
            return readOnly;
        }
        // The read-only option of the main control overrides the editor's own flag when set.
        boolean b = mainControl.getOptions().getReadOnly();
        return b ? b : readOnly;
    }

    public void setVisibleFlag(boolean flag) {
        this.visibleFlag = flag;
    }

    public boolean isVisibleFlag() {
        return visibleFlag;
    }

    public void setViewType(int type) {
        this.viewType = type;
    }

    public int getViewType() {
        return viewType;
    }

    @Override
    public void setEnabledState(boolean e) {
        this.enabled = e;
    }

    public boolean isEnabledState() {
        return enabled;
    }

    public float getContentHeight() {
        LayoutTarget as = getEditorUI().getLayoutTarget();
        if (as != null) {
            return as.getContentHeight();
        }
        return 0.0F;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    public boolean isCentered() {
        return centered;
    }

    /**
     * Found through AppContext2.findContext on first use and kept.
     */
    @Override
    public AppContext2 getMainControl() {
        if (mainControl == null) {
            mainControl = AppContext2.findContext(this);
        }
        return mainControl;
    }

    /**
     * Reads the mainControl field directly, so it depends on the constructor having set it
     * beforehand.
     */
    @Override
    public DocumentModel createDocument(int moduleType) {
        return new TextDocument(BookFactory.getBook(mainControl), moduleType);
    }

    @Override
    public void eventDispatched(AWTEvent e) {
    }

    @Override
    public void setPropertyHandler(PropertyHandler handler) {
        if (propertyHandler == handler) {
            return;
        }

        propertyHandler = handler;
    }

    @Override
    public void setSelectionStyler(SelectionStyler spp) {
        if (selectionStyler == spp) {
            return;
        }

        selectionStyler = spp;
    }

    @Override
    public void removeSelectionStyler() {
        selectionStyler = null;
    }

    @Override
    public SelectionStyler getSelectionStyler() {
        return selectionStyler;
    }

    @Override
    public void applySelectionStyle(AttributeSet2 style) {
        if (selectionStyler != null) {
            selectionStyler.setAttributes(style);
        }
    }

    @Override
    public void setStateHolder(StateHolder holder) {
        stateHolder = holder;
    }

    @Override
    public StateHolder getStateHolder() {
        return stateHolder;
    }

    /**
     * The undo manager is kept by the document as its selection listener; there is no field for it
     * here.
     */
    @Override
    public void setUndoManager(UndoManager manager) {
        getDocument().setSelectionListener(manager);
    }

    @Override
    public void removeUndoManager(UndoManager manager) {

    }

    @Override
    public UndoManager getUndoManager() {
        // While undo is suspended the editor acts as if it had no undo manager.
        if (undoSuspended) {
            return null;
        }
        // Only a TextDocument whose selection listener is an UndoManager gives one back.
        if (getDocument() instanceof TextDocument) {
            CommandListener sc = getDocument().getSelectionListener();
            if (sc instanceof UndoManager) {
                return (UndoManager) sc;
            }
        }
        return null;
    }

    @Override
    public void beginEdit() {
        beginEdit(null);
    }

    @Override
    public void beginEdit(CompoundEdit change) {
        // Nothing happens without an undo manager or while undo is disabled, so endEdit then has
        // nothing to close.
        if (getUndoManager() != null && !isUndoDisabled()) {
            int type = getEditorType();
            // Without a given edit a TextEditUndo bound to this editor is opened.
            if (change == null) {
                change = new TextEditUndo(this);
            }
            // For type 12 and group B the edit carries one info string per separator: INFO_PREFIX,
            // the separator character, then the format. Separators ',' and ';' with format F give
            // INFO_PREFIX + ",F" and INFO_PREFIX + ";F".
            if (type == 12 || EditorHelper.isGroupB(type)) {
                SeparatorSettings settings = document.getOfficeDocument().getContent().getSeparatorSettings();
                int[] param = settings.getSeparators();
                int paramLength = param.length;
                String exFormat = settings.getFormat().intern();
                String[] s;
                if (paramLength != 0) {
                    s = new String[paramLength];
                    for (int i = 0; i < paramLength; i++) {
                        s[i] = String.valueOf(CommonConstants.INFO_PREFIX)
                                + new String(new char[]{(char) param[i]}).concat(exFormat);
                    }
                } else {
                    // With no separator list the default separator gives the only string.
                    char separator = (char) settings.getDefaultSeparator();
                    s = new String[1];
                    s[0] = String.valueOf(CommonConstants.INFO_PREFIX)
                            + new String(new char[]{separator}).concat(exFormat);
                }
                change.setExtraInfo(s);
            }
            getUndoManager().beginEdit(change);
        }
    }

    /**
     * Binds a TextEditUndo to this editor and keeps it as the edit closed last, so a name set
     * after the close can still reach it through setEditName.
     */
    public void attachEdit(sheet.edit.ActionList edit) {
        if (edit instanceof TextEditUndo) {
            ((TextEditUndo) edit).setEditor(this);
            closedEdit = (TextEditUndo) edit;
        }
    }

    @Override
    public void endEdit(String presentationName) {
        if (getUndoManager() != null && !isUndoDisabled()) {
            // The current edit is taken before the manager closes it, since it is no longer
            // current afterwards.
            attachEdit(getUndoManager().getCurrentEdit());
            getUndoManager().endEdit(presentationName);
            if (mainControl != null) {
                mainControl.getStatusUpdater().update();
            }
        }
    }

    /** Shows the name of the action just done in the status bar. */
    public void showMessage(String text) {
        if (mainControl != null && mainControl.getStatusBar() != null) {
            mainControl.getStatusBar().setStatusText(text);
        }
    }

    /**
     * Closes the edit with separate undo and redo names and the caret position to go back to.
     */
    @Override
    public void endEdit(String undoString, String redoString, long caretPos, boolean arg3) {
        if (getUndoManager() != null && !isUndoDisabled()) {
            attachEdit(getUndoManager().getCurrentEdit());
            getUndoManager().endEdit(undoString, redoString, caretPos, arg3, null);
            if (mainControl != null) {
                mainControl.getStatusUpdater().update();
            }
        }
    }

    @Override
    public void addEdit(sheet.edit.ActionList compoundEdit, String presentationName) {
        if (getUndoManager() != null && !isUndoDisabled()) {
            CompoundEdit wpEdit;
            // A single action is wrapped in a new CompoundEdit so the extra info can be attached.
            if (compoundEdit instanceof CompoundEdit) {
                wpEdit = (CompoundEdit) compoundEdit;
            } else {
                wpEdit = new CompoundEdit();
                wpEdit.addEdit(compoundEdit);
            }
            int type = getEditorType();
            // Same separator info as beginEdit, but read from the main control's active book.
            if (type == 12 || EditorHelper.isGroupB(type)) {
                SeparatorSettings settings = mainControl.getActiveBook().getContent().getSeparatorSettings();
                int[] param = settings.getSeparators();
                int paramLength = param.length;
                String exFormat = settings.getFormat().intern();
                String[] s;
                if (paramLength != 0) {
                    s = new String[paramLength];
                    for (int i = 0; i < paramLength; i++) {
                        s[i] = String.valueOf(CommonConstants.INFO_PREFIX)
                                + new String(new char[]{(char) param[i]}).concat(exFormat);
                    }
                } else {
                    char separator = (char) settings.getDefaultSeparator();
                    s = new String[1];
                    s[0] = String.valueOf(CommonConstants.INFO_PREFIX)
                            + new String(new char[]{separator}).concat(exFormat);
                }
                wpEdit.setExtraInfo(s);
            }
            getUndoManager().addEdit(wpEdit, presentationName);
            if (mainControl != null) {
                mainControl.getStatusUpdater().update();
            }
        }
        // The document is marked modified even when no undo manager took the edit.
        getDocument().getOfficeDocument().setModified(true);
    }

    @Override
    public void setCellEditor(CellEditorInterface cee) {
        cellEditor = cee;
    }

    @Override
    public CellEditorInterface getCellEditor() {
        return cellEditor;
    }

    @Override
    public void setStatusListener(EditStatusListener listener) {
        statusListener = listener;
    }

    @Override
    public void removeStatusListener() {
        statusListener = null;
    }

    @Override
    public EditStatusListener getStatusListener() {
        return statusListener;
    }

    @Override
    public void setFormatHandler(TextFormatHandler handler) {
        formatHandler = handler;
    }

    @Override
    public void setAutoFormatTarget(AutoFormatTarget target) {
        if (autoFormatTarget == target) {
            return;
        }

        autoFormatTarget = target;
    }

    @Override
    public void removeAutoFormatTarget() {
        autoFormatTarget = null;
    }

    @Override
    public AutoFormatTarget getAutoFormatTarget() {
        return autoFormatTarget;
    }

    @Override
    public void setActionList(ActionList action) {
        actionList = action;
    }

    @Override
    public void removeActionList() {
        actionList = null;
    }

    @Override
    public ActionList getActionList() {
        return actionList;
    }

    /**
     * Moves the layout listener from the old document to the new one and points the layout target
     * at it; a current document must exist.
     */
    @Override
    public void setDocument(DocumentModel doc) {
        document.removeListener(getEditorUI().getLayoutListener());
        document = doc;
        document.addListener(getEditorUI().getLayoutListener());
        getEditorUI().getLayoutTarget().setDocument(doc);
        repaint();
    }

    @Override
    public void processFocusEvent(FocusEvent e) {
        // In host mode 1 focus events only get the Swing handling.
        if (getHostMode() == 1) {
            super.processFocusEvent(e);
            return;
        }
        int eventID = e.getID();
        // Losing the focus flushes the pending undo work, except in type 7.
        if (eventID == FocusEvent.FOCUS_LOST && editorType != 7 && getUndoManager() != null) {
            getUndoManager().flushPending();
        }
        if (eventID == FocusEvent.FOCUS_GAINED) {
            // Gaining the focus makes this the active editor of its window.
            EditorHelper.setActiveEditor(mainControl, this);
        }
        // A group G editor closes a visible auto-format popup when it gains the focus.
        if (eventID == FocusEvent.FOCUS_GAINED && EditorHelper.isGroupG(editorType) && getAutoFormatTarget().isPopupVisible()) {
            getAutoFormatTarget().setPopupVisible(false);
        }
        super.processFocusEvent(e);
    }

    /**
     * Tracks Control, key-pressed and space state around the Swing key handling and tells the
     * status listener where the caret went once a key is done.
     */
    @Override
    public void processKeyEvent(KeyEvent e) {
        int keyCode = e.getKeyCode();
        int eventID = e.getID();

        // A lone Shift, Control or Alt neither clears the pending input nor counts as a key press.
        boolean meta = keyCode == KeyEvent.VK_SHIFT
                || keyCode == KeyEvent.VK_CONTROL
                || keyCode == KeyEvent.VK_ALT;

        if (!meta && eventID == KeyEvent.KEY_PRESSED && mainControl != null) {
            mainControl.setInputPending(false);
        }
        // Host mode 1 bypasses the tracking below.
        if (getHostMode() == 1) {
            super.processKeyEvent(e);
            return;
        }
        // Home during a composition puts the caret at the start of the composed text, with
        // scrolling and updates off while it moves.
        if (keyCode == KeyEvent.VK_HOME && getCaret().isComposing()) {
            caret.setScrollEnabled(false);
            caret.setUpdate(false);
            getCaret().setPosition(document.getLayoutCache().getPosition(composeStartMark));
            caret.setUpdate(true);
            caret.setScrollEnabled(true);
        }

        if (eventID == KeyEvent.KEY_PRESSED && keyCode == KeyEvent.VK_CONTROL) {
            controlDown = true;
        }

        // Escape and F10 do not count as key presses.
        if (!meta && eventID == KeyEvent.KEY_PRESSED
                && (keyCode != KeyEvent.VK_ESCAPE)
                && (keyCode != KeyEvent.VK_F10)) {
            keyPressed = true;
            if (keyCode == KeyEvent.VK_SPACE) {
                spacePressed = true;
            }
        }

        // Types 15 to 18 without immediate update flush the pending undo work before each key.
        if (editorType >= 15 && editorType <= 18 && !isImmediateUpdate() && getUndoManager() != null) {
            getUndoManager().flushPending();
        }
        if (!keyEventsDisabled) {
            super.processKeyEvent(e);
        }
        char cc = e.getKeyChar();
        // A typed space, newline or '。' finishes the key like a release does, as these can end the
        // input.
        boolean lastKeyExp = eventID == KeyEvent.KEY_TYPED && (cc == ' ' || cc == '\n' || cc == '。');
        if (eventID == KeyEvent.KEY_RELEASED && keyCode == KeyEvent.VK_CONTROL) {
            controlDown = false;
        }

        if (!meta && (eventID == KeyEvent.KEY_RELEASED || lastKeyExp)) {
            keyPressed = false;
            // A space release whose press was not seen here does not report a caret move.
            boolean isSpace = keyCode == KeyEvent.VK_SPACE && !spacePressed;
            if (statusListener != null && caret != null && !isSpace) {
                statusListener.caretMoved(caret.getDot());
            }
            spacePressed = false;
        }
    }

    /**
     * The action list gets the key first, unless the event is already consumed; a group G editor
     * with key bindings disabled handles none.
     */
    @Override
    public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        if (getHostMode() == 1) {
            return super.processKeyBinding(ks, e, condition, pressed);
        }

        if (EditorHelper.isGroupG(editorType) && isKeyBindingDisabled()) {
            return false;
        }
        if (actionList != null && !e.isConsumed()) {
            return actionList.processKey(e, e.getSource());
        }
        return super.processKeyBinding(ks, e, condition, pressed);
    }

    @Override
    public void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
    }

    @Override
    public void processMouseMotionEvent(MouseEvent e) {
        super.processMouseMotionEvent(e);
    }

    @Override
    public boolean registerKeyAction(String strKeyStroke, Action action, int type) {
        // Blank strokes and strokes ending in "alt ctrl F5" are refused with false. The stroke is
        // parsed with KeyStroke.getKeyStroke and used as key in the key-action table; a null
        // action removes the entry.
        if (strKeyStroke != null && strKeyStroke.trim().length() > 0 && !strKeyStroke.endsWith("alt ctrl F5")) {
            Hashtable table = (type == 1) ? getKeyActions() : getKeyActions();
            if (action != null) {
                table.put(KeyStroke.getKeyStroke(strKeyStroke), action);
            } else {
                table.remove(KeyStroke.getKeyStroke(strKeyStroke));
            }
            return true;
        }
        return false;
    }

    /** The action the key stroke strKeyStroke runs: the registered key action, else the editor's own. */
    public Action getKeyAction(String strKeyStroke) {
        // An unparsable stroke gives null and no action.
        KeyStroke ks = strKeyStroke == null ? null : KeyStroke.getKeyStroke(strKeyStroke);
        if (ks == null) {
            return null;
        }
        Object bound = getKeyActions().get(ks);
        return bound instanceof Action ? (Action) bound : createKeyAction(strKeyStroke);
    }

    /**
     * Runs the action bound to the key stroke strKeyStroke (the registered key action, else the
     * editor's own key handling), as if the keys were pressed: the event comes from source, or the
     * editor when source is null, with the given modifiers.
     */
    public void performAction(String strKeyStroke, Object source, int modifiers) {
        // Disabled actions and strokes without an action do nothing.
        Action action = getKeyAction(strKeyStroke);
        if (action != null && action.isEnabled()) {
            action.actionPerformed(new ActionEvent(source != null ? source : this,
                    ActionEvent.ACTION_PERFORMED, strKeyStroke, modifiers));
        }
    }

    /**
     * The modifiers of the parsed stroke are divided by 65 before they go to the PanelAction with
     * the key code; an unparsable stroke gives null.
     */
    @Override
    public Action createKeyAction(String strKeyStroke) {
        KeyStroke ks = KeyStroke.getKeyStroke(strKeyStroke);
        if (ks == null) {
            return null;
        }
        return new PanelAction(ks.getModifiers() / 65, ks.getKeyCode(), this);
    }

    /**
     * Embedded mode never has separate ranges.
     */
    @Override
    public long[] getMultiSelection() {
        if (AppContext2.embeddedMode) {
            return null;
        }
        return caret.getSelectionRanges();
    }

    /**
     * A single range comes out as {1, 0, start, end}: count 1 at index 0 and the pair from index
     * 2, as with a selection from 4 to 9 giving {1, 0, 4, 9}.
     */
    @Override
    public long[] getSelectionData() {
        long[] range = getMultiSelection();
        if (range == null) {
            long[] single = new long[4];
            single[0] = 1L;
            single[2] = getSelectionStart();
            single[3] = getSelectionEnd();
            range = single;
        }
        return range;
    }

    @Override
    public void setActionHandler(ActionHandler handler) {
        actionHandler = handler;
    }

    @Override
    public void removeActionHandler() {
        actionHandler = null;
    }

    @Override
    public void removeFormatHandler() {
        formatHandler = null;
    }

    @Override
    public ActionHandler getActionHandler() {
        return actionHandler;
    }

    @Override
    public TextFormatHandler getFormatHandler() {
        return formatHandler;
    }

    @Override
    public int getEditorType() {
        return editorType;
    }

    @Override
    public void setEditorType(int type) {
        editorType = type;
    }

    @Override
    public void setHorizontalScroll(boolean vp) {

    }

    @Override
    public void setVerticalScroll(boolean vp) {

    }

    @Override
    public void setScrollbarVisible(boolean vp) {

    }

    @Override
    public void lockView() {
    }

    @Override
    public void unlockView() {
    }

    @Override
    public void setUpdateEnabled(boolean updateEnabled) {
        this.updateEnabled = updateEnabled;
    }

    @Override
    public boolean isUpdateEnabled() {
        return updateEnabled;
    }

    @Override
    public void updateFormatState() {
        // Runs only while format updates and updates are enabled (beginUpdate turns the latter
        // off), with a parent and a format handler.
        if (isFormatUpdate() && isUpdateEnabled()) {
            if (getParent() == null) {
                return;
            }
            if (formatHandler != null) {
                if (mainControl != null) {
                    mainControl.getStatusUpdater().refreshFormat();
                }
                // The handler's own update runs only for types 19, 7 and 12; the others get only
                // the status refresh.
                if (editorType == 19 || editorType == 7 || editorType == 12) {
                    formatHandler.update();
                }
            }
        }
    }

    /**
     * 0 when the state holder has no state.
     */
    @Override
    public int getInputMode() {
        if (stateHolder.getState() == null) {
            return 0;
        }
        return stateHolder.getState().getMode();
    }

    @Override
    public int getEffectiveInputMode() {
        int mode = getInputMode();
        if (mode == 0 && mainControl != null) {
            // Mode 0 is reported as 5 while the main control has pending input.
            return mainControl.getInputInfo().pendingCount != 0 ? 5 : mode;
        }
        return mode;
    }

    @Override
    public void notifyStatusChange(int type, int value) {
        if (statusListener != null) {
            statusListener.statusChanged();
        }
    }

    @Override
    public DocumentModel getDocument() {
        return document;
    }

    /**
     * The shared event's owner is set back to this editor each time it is handed out.
     */
    @Override
    public EditorEvent getEditorEvent() {
        if (editorEvent != null) {
            editorEvent.setOwner(this);
        }
        return editorEvent;
    }

    @Override
    public AttrOps getEditorUI() {
        if (editorUI == null) {
            editorUI = new TextEditorUI();
        }
        return editorUI;
    }

    @Override
    public void setMarker(Marker marker) {
        if (this.marker == marker) {
            return;
        }
        this.marker = marker;
    }

    @Override
    public void removeMarker() {
        marker = null;
    }

    @Override
    public Marker getMarker() {
        return marker;
    }

    @Override
    public void setInputModeType(int type) {
        stateHolder.setState(type);
    }

    @Override
    public void setInputModeHandler(InputModeHandler handler) {
        stateHolder.replaceState(handler);
    }

    @Override
    public InputModeHandler getInputModeHandler() {
        return stateHolder.getState();
    }

    /**
     * The old caret is uninstalled before the new one is installed; the same caret again does
     * nothing.
     */
    @Override
    public void setCaret(CaretState caret) {
        if (this.caret == caret) {
            return;
        }
        if (this.caret != null) {
            this.caret.uninstall();
        }
        if (caret != null) {
            this.caret = caret;
            this.caret.install();
        }
    }

    @Override
    public CaretState getCaret() {
        return caret;
    }

    /**
     * Needs a caret; it is uninstalled before the field is cleared.
     */
    @Override
    public void removeCaret() {
        caret.uninstall();
        caret = null;
    }

    /** True while the caret is kept off the screen; the caret draws nothing then. */
    public boolean isCaretHidden() {
        return caretHidden;
    }

    /**
     * Hides the caret (while a drag runs, say) or shows it again. Hiding erases a drawn caret
     * first, since a hidden caret is not toggled off; once shown, the next blink draws it.
     */
    public void setCaretVisible(boolean visible) {
        if (!visible && caret != null && caret.isPainting()) {
            safeRepaint(caret.getCaretBounds());
            caret.setPainting(false);
        }
        caretHidden = !visible;
    }

    @Override
    public void removeMouseHandlers() {
        removeMouseListener(getMarker());
        removeMouseMotionListener(getMarker());
    }

    @Override
    public void disableKeyEvents() {
        keyEventsDisabled = true;
    }

    @Override
    public SelectionLayer getSelectionLayer() {
        return selectionLayer;
    }

    /**
     * The old layer is cleared before the new one replaces it and is initialised.
     */
    @Override
    public void setSelectionLayer(SelectionLayer layer) {
        if (selectionLayer == layer) {
            return;
        }
        if (selectionLayer != null) {
            selectionLayer.clear();
        }
        selectionLayer = layer;
        selectionLayer.init();
    }

    @Override
    public void removeSelectionLayer() {
        if (selectionLayer != null) {
            selectionLayer.clear();
        }
        selectionLayer = null;
    }

    @Override
    public SelectionLayer getSecondSelectionLayer() {
        return null;
    }

    @Override
    public void setSecondSelectionLayer(SelectionLayer layer) {
    }

    @Override
    public void removeSecondSelectionLayer() {
    }

    public SelectionLayer getThirdSelectionLayer() {
        return null;
    }

    public void setThirdSelectionLayer(SelectionLayer layer) {
    }

    public void removeThirdSelectionLayer() {
    }

    public SelectionLayer getFourthSelectionLayer() {
        return null;
    }

    public void setFourthSelectionLayer(SelectionLayer layer) {
    }

    public void removeFourthSelectionLayer() {
    }

    @Override
    public void setInputForwarder(InputMethodForwarder forwarder) {
        if (inputForwarder == forwarder) {
            return;
        }
        inputForwarder = forwarder;
    }

    @Override
    public void removeInputForwarder() {
        inputForwarder = null;
    }

    public void setTabManager(TextTabManager manager) {
        if (tabManager == manager) {
            return;
        }
        tabManager = manager;
    }

    /**
     * New insets mean a new page: the paper size is set again from the component size and the
     * layout origin moves to the insets.
     */
    @Override
    public void setBorder(Border border) {
        super.setBorder(border);
        if (getEditorUI() != null) {
            LayoutTarget target = getEditorUI().getLayoutTarget();
            DocumentModel doc = getDocument();
            // The change event spans the whole area from offset 0 and is used to refresh the
            // layout target when refresh is enabled.
            TextEvent change = new app.attrs.ChangeEvent2(doc, 0L, doc.getAreaLength(0L), 4, 1048576);
            Insets insets = getInsets();
            setPaperSize(getWidth(), getHeight());
            target.setOrigin(insets.left, insets.top);
            if (isRefreshEnabled()) {
                target.refresh(change);
            }
        }
    }

    /**
     * Needs a marker with a drag handler. While enter is being ignored it does nothing, not even
     * set autoScrolling.
     */
    @Override
    public void startAutoScroll() {
        if (getMarker() != null && getMarker().getDragHandler() != null) {
            if (ignoreEnter) {
                return;
            }
            autoScrolling = true;
            int type = getEditorType();
            // Only groups G, D and E run the repaint timer; it is made once and started when not
            // running.
            if (EditorHelper.isGroupG(type) || EditorHelper.isGroupD(type) || EditorHelper.isGroupE(type)) {
                if (repaintTimer == null) {
                    repaintTimer = new Timer(200, this);
                }
                if (!repaintTimer.isRunning()) {
                    repaintTimer.start();
                }
            }
        }
    }

    @Override
    public Hashtable getPrimaryActions() {
        if (primaryActions == null) {
            primaryActions = new Hashtable<>();
        }
        return primaryActions;
    }

    /** The table action type, cell selection and drag state of this editor, made on first use. */
    public TableEditState getTableState() {
        if (tableState == null) {
            tableState = new TableEditState();
        }
        return tableState;
    }

    @Override
    public Hashtable getKeyActions() {
        if (keyActions == null) {
            keyActions = new Hashtable<>();
        }
        return keyActions;
    }

    @Override
    public Hashtable getMouseActions() {
        if (mouseActions == null) {
            mouseActions = new Hashtable<>();
        }
        return mouseActions;
    }

    /**
     * Made once with this editor as listener; dispose stops it.
     */
    @Override
    public Timer getUpdateTimer() {
        if (updateTimer == null) {
            updateTimer = new Timer(5, this);
        }
        return updateTimer;
    }

    @Override
    public boolean isPaintEnabled() {
        return paintEnabled;
    }

    @Override
    public void setPaintEnabled(boolean paintEnabled) {
        this.paintEnabled = paintEnabled;
    }

    /**
     * All timers of this editor end here; an exception from the timer work is discarded so the
     * timer keeps firing.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            handleTimer(event);
        } catch (Exception e) {
        }
    }

    private void handleTimer(ActionEvent event) {
    }

    @Override
    public TimeStampNode getTimeStampNode() {
        return timeStampNode;
    }

    @Override
    public void setTimeStampNode(TimeStampNode node) {
    }

    @Override
    public void beginRestrict(long start, long end) {
        if (getEditorType() == 0) {
            setUnrestricted(false);
            timeStampNode = null;
        }
    }

    @Override
    public void endRestrict() {
        if (getEditorType() == 0) {
            setUnrestricted(true);
        }
    }

    @Override
    public void setUnrestricted(boolean unrestricted) {
        this.unrestricted = unrestricted;
    }

    @Override
    public boolean isUnrestricted() {
        return unrestricted;
    }

    /**
     * Types other than 0, and an unrestricted editor, allow every position; a restricted one
     * without a time stamp node allows none.
     */
    @Override
    public boolean isPositionAllowed(long pos, boolean inclusive) {
        if (getEditorType() != 0) {
            return true;
        }
        if (unrestricted) {
            return true;
        }
        if (timeStampNode == null) {
            return false;
        }
        // Style index 0, 3 and 4 compare pos with the first, second and third limit. Example:
        // first limit 50 and pos 50 is allowed when inclusive and refused when not. Other indexes
        // are allowed.
        int area = EditorHelper.getStyleIndex(pos);
        int i = 0;
        if (area == 0) {
            return inclusive ? timeStampNode.getFirstLimit() >= pos : timeStampNode.getFirstLimit() > pos;
        }
        if (area == 3) {
            return inclusive ? timeStampNode.getSecondLimit() >= pos : timeStampNode.getSecondLimit() > pos;
        }
        if (area == 4) {
            return inclusive ? timeStampNode.getThirdLimit() >= pos : timeStampNode.getThirdLimit() > pos;
        }
        return true;
    }

    /**
     * The caret's back flag decides whether the limit itself counts.
     */
    @Override
    public boolean isCaretPositionAllowed() {
        return isPositionAllowed(getCaret().getDot(), getCaret().isBack());
    }

    @Override
    public synchronized void putClientData(String key, Object value) {
        // Null keys or values are ignored; the table is made on the first store.
        if (value != null && key != null) {
            if (clientData == null) {
                clientData = new Hashtable<>();
            }
            // The default for a key is looked up the first time the key is stored.
            if (clientData.put(key, value) == null) {
                getDefaultProperty(key);
            }
            getPropertyHandler();
        }
    }

    @Override
    public PropertyHandler getPropertyHandler() {
        return propertyHandler;
    }

    @Override
    public synchronized Object getClientData(String key) {
        if (clientData == null) {
            return null;
        }
        return clientData.get(key);
    }

    /** The table that holds the editor's client data, made on first use. */
    public synchronized Hashtable getClientTable() {
        if (clientData == null) {
            clientData = new Hashtable<>();
        }
        return clientData;
    }

    /**
     * The handler that enables and disables the window's commands for this editor, kept in the
     * client data under "statusControl" and made on first use.
     */
    public ShapeStateHandler getStateHandler() {
        Hashtable table = getClientTable();
        Object value = table.get("statusControl");
        if (value instanceof ShapeStateHandler) {
            return (ShapeStateHandler) value;
        }
        ShapeStateHandler handler = new ShapeStateHandler(getContext());
        table.put("statusControl", handler);
        return handler;
    }

    /**
     * "viewMode" gives "pageView", "editArea" gives 0, other keys null.
     */
    protected Object getDefaultProperty(String key) {
        if (key.equals("viewMode")) {
            return "pageView";
        }
        if (key.equals("editArea")) {
            return 0;
        }
        return null;
    }

    @Override
    public void releaseClientData(Hashtable table) {
    }

    /**
     * Turning the UI's layout listener off holds back layout work until enableLayout.
     */
    @Override
    public void disableLayout() {
        getEditorUI().getLayoutListener().setEnabled(false);
    }

    @Override
    public void enableLayout() {
        if (getEditorUI() != null && getEditorUI().getLayoutListener() != null) {
            getEditorUI().getLayoutListener().setEnabled(true);
        }
    }

    @Override
    public void beginLayoutUpdate() {
    }

    /**
     * Only turns the layout listener back on; the listener then does the layout work.
     */
    @Override
    public void updateLayout() {
        enableLayout();
    }

    @Override
    public Action[] getActions() {
        return actions;
    }

    /**
     * The bias is reset before each search.
     */
    @Override
    public long viewToModel(long pos, int x, int y) {
        biasHolder[0] = false;
        return getEditorUI().viewToModel(pos, x, y, biasHolder, false);
    }

    @Override
    public long viewToModel(int x, int y) {
        biasHolder[0] = false;
        long start = document.getAreaStart(getCaret().getDot());
        return getEditorUI().viewToModel(start, x, y, biasHolder, false);
    }

    @Override
    public long viewToModel(float x, float y) {
        biasHolder[0] = false;
        long start = document.getAreaStart(getCaret().getDot());
        return getEditorUI().viewToModel(start, x, y, biasHolder, false);
    }

    /**
     * The UI maps the document position to a rectangle; backward chooses the side of the position.
     */
    @Override
    public Rectangle modelToView(long pos, boolean backward) {
        return getEditorUI().modelToView(pos, backward);
    }

    @Override
    public void scrollToCaret() {
    }

    @Override
    public void autoScroll(Point point) {
    }

    /**
     * Moves the view while a drag leaves the visible part: above it the point goes 40 pixels above
     * the top, below it the scroll step is at least 40.
     */
    public void scrollForDrag(Point point) {
        Rectangle visibleRect = getVisibleRect();
        int y = point.y;
        int top = visibleRect.y;
        // Above the top, the point is put at the left edge of the visible part and autoScroll runs
        // on this editor.
        if (y < top) {
            point.x = visibleRect.x;
            if (y - top < 40) {
                point.y = top - 40;
            }
            autoScroll(point);
            return;
        }
        // Below the bottom, the marker's editor scrolls to the point, with x moved to the left
        // edge.
        int delta = y - (top + visibleRect.height);
        if (delta >= 0) {
            if (delta < 40) {
                delta = 40;
            }
            point.x = visibleRect.x;
            int bottom = delta + top;
            marker.getTextEditor().autoScroll(point);
        }
    }

    @Override
    public void adjustSize(float width, float height) {
        // An auto-resize editor takes the UI's preferred size in mode 0, which changes no page,
        // and only while it has a parent.
        if (isAutoResize()) {
            Dimension preferredSize = getEditorUI().getPreferredSize(this);
            if (getParent() != null) {
                setSize(preferredSize.width, preferredSize.height, 0);
            }
        } else {
            Component parent = getParent();
            // In a viewport the editor is made at least the viewport's size, and larger when the
            // content needs it.
            if (parent instanceof JViewport) {
                Insets insets = getInsets();
                int parentWidth = parent.getWidth();
                LayoutTarget target = getEditorUI().getLayoutTarget();
                int contentWidth = parentWidth;
                // While getLineWrap is true the width is the viewport's.
                if (!getLineWrap()) {
                    contentWidth = (int) target.getContentWidth();
                }
                int parentHeight = parent.getHeight();
                float extra = 0.0F;
                // A centered editor adds 0.5 before the height is cut to an int: content 520.7
                // gives 521, not 520.
                if (isCentered()) {
                    extra = 0.5F;
                }
                int contentHeight = (int) (target.getContentHeight() + extra);
                int newWidth = parentWidth > contentWidth ? parentWidth : contentWidth;
                int newHeight = parentHeight > contentHeight ? parentHeight : contentHeight;
                // Mode 2 adds the margins and sets the paper without a layout pass. Example:
                // viewport 400 x 300, content 520 high, insets 2 each gives 404 x 524 before the
                // margins.
                setSize(newWidth + insets.left + insets.right, newHeight + insets.top + insets.bottom, 2);
            }
        }
    }

    /**
     * Turns the view background off, which also stops the caret selecting, before the action
     * handler runs the action.
     */
    @Override
    public void performAction(int action) {
        setViewBackground(false);
        getActionHandler().performAction(this, action);
    }

    /**
     * Type 7 takes the zoom from the document's zoom style, all others from scaleX.
     */
    @Override
    public float getZoom() {
        if (getEditorType() == 7) {
            return getDocumentZoom();
        }
        return scaleX;
    }

    /**
     * The style's percent over 100, so 150 gives 1.5; no style gives 1.
     */
    private float getDocumentZoom() {
        DocumentModel doc = getDocument();
        ShapeStyle style = doc.getEditor().getZoomStyle((CellRef) doc);
        return style == null ? 1.0F : style.getPercent() / 100.0F;
    }

    @Override
    public byte getDeviceType() {
        return 1;
    }

    @Override
    public void setPrinting(boolean printing) {
    }

    @Override
    public int getDepth() {
        return depth;
    }

    @Override
    public void setDepth(int depth) {
        this.depth = depth;
    }

    @Override
    public void setFormatUpdate(boolean formatUpdate) {
        this.formatUpdate = formatUpdate;
    }

    @Override
    public boolean isFormatUpdate() {
        return formatUpdate;
    }

    /**
     * Off the event thread the repaint is posted with invokeLater; the super call skips this
     * class's repaint override.
     */
    public void repaintLater(final long tm, final int x, final int y, final int width, final int height) {
        if (SwingUtilities.isEventDispatchThread()) {
            super.repaint(tm, x, y, width, height);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    TextEditor.super.repaint(tm, x, y, width, height);
                }
            });
        }
    }

    @Override
    public void repaintRegion(int x, int y, int width, int height) {
        safeRepaint(x, y, width, height);
    }

    /**
     * Same thread rule as repaintLater, without the delay argument.
     */
    @Override
    public void safeRepaint(final int x, final int y, final int width, final int height) {
        if (SwingUtilities.isEventDispatchThread()) {
            super.repaint(x, y, width, height);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    TextEditor.super.repaint(x, y, width, height);
                }
            });
        }
    }

    @Override
    public void repaintAll() {
        repaint();
    }

    @Override
    public void safeRepaint(Rectangle rect) {
        safeRepaint(rect.x, rect.y, rect.width, rect.height);
    }

    @Override
    public int getPaintMode() {
        return 0;
    }

    @Override
    public Component asComponent() {
        return this;
    }

    @Override
    public void setViewPoint(Point point) {
    }

    @Override
    public Point getViewPoint() {
        return marker.getMouseState().getViewPoint();
    }

    @Override
    public void setScrollLock(boolean lock) {
        marker.getScrollState().setLocked(lock);
    }

    @Override
    public boolean isScrollLock() {
        return marker.getScrollState().isLocked();
    }

    @Override
    public void stopDrag() {
        marker.getDragHandler().stop();
    }

    @Override
    public int getPageCount() {
        return 1;
    }

    @Override
    public void directRepaint(int x, int y, int width, int height) {
        super.repaint(x, y, width, height);
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public boolean canClose(boolean force) {
        return false;
    }

    /**
     * Caret listeners and margins are always dropped; the full teardown runs only once.
     */
    @Override
    public void dispose() {
        app.api.edit.listener.CellEditorInterface[] listeners = getCaretListeners();
        if (listeners != null) {
            for (app.api.edit.listener.CellEditorInterface listener : listeners) {
                removeCaretListener(listener);
            }
        }
        margins = null;
        // The nested dispose(false) calls this method again only after disposed is set, so it does
        // not go round again.
        if (!disposed) {
            dispose(false);
        }
    }

    /**
     * keepDocument true leaves the document and its layout listener in place, for one the caller
     * goes on using.
     */
    @Override
    public void dispose(boolean keepDocument) {
        boolean isEditorMode = EditorHelper.isGroupE(editorType);
        // Only editors that added the toolkit listener in the constructor remove it.
        if (!isEditorMode) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        }
        OfficeDocument officeDocument = null;
        OfficeDocument attachedDocument = null;
        // A group E editor takes its office document and the attached one now, before the document
        // field is dropped, and disposes them at the end.
        if (isEditorMode && document != null) {
            officeDocument = document.getOfficeDocument();
            if (officeDocument != null) {
                attachedDocument = officeDocument.getAttachedDocument();
            }
        }
        // The layout listener is removed before the document is disposed.
        if (document != null && !keepDocument) {
            document.removeListener(getEditorUI().getLayoutListener());
            document.dispose();
        }
        // disposed is set before dispose() is called, so that call skips the teardown.
        EditorHelper.releaseEditor(this);
        disposed = true;
        dispose();
        if (layoutHolder != null) {
            layoutHolder.reset();
        }
        if (popupHelper != null) {
            popupHelper.release();
            popupHelper = null;
        }
        if (mainMenuBar != null) {
            mainMenuBar.dispose();
            mainMenuBar = null;
        }
        if (pasteOptionsButton != null) {
            pasteOptionsButton.dispose();
            pasteOptionsButton = null;
        }
        if (validationDropdown != null) {
            validationDropdown.dispose();
            validationDropdown = null;
        }
        if (validationPopup != null) {
            validationPopup.release();
            validationPopup = null;
        }
        if (marker != null) {
            removeMouseListener(marker);
            removeMouseMotionListener(marker);
            marker.dispose();
            marker = null;
        }
        if (statusListener != null) {
            statusListener.dispose();
            statusListener = null;
        }
        // The UI is uninstalled and disposed before the caret and selection layer, which it may
        // still draw.
        if (editorUI != null) {
            editorUI.uninstallUI(this);
            editorUI.dispose(keepDocument);
            editorUI = null;
        }
        if (caret != null) {
            caret.uninstall();
            caret.dispose();
            caret = null;
        }
        if (selectionLayer != null) {
            selectionLayer.clear();
            selectionLayer.dispose();
            selectionLayer = null;
        }
        if (editorEvent != null) {
            editorEvent.release();
            editorEvent = null;
        }
        if (selectionStyler != null) {
            selectionStyler.release();
            selectionStyler = null;
        }
        if (inputMethodController != null) {
            inputMethodController.dispose();
            inputMethodController = null;
        }
        marker = null;
        if (keyActions != null) {
            keyActions.clear();
        }
        keyActions = null;
        if (mouseActions != null) {
            mouseActions.clear();
        }
        mouseActions = null;
        if (primaryActions != null) {
            primaryActions.clear();
        }
        primaryActions = null;
        releaseClientData(clientData);
        clientData = null;
        // All four timers are stopped before their fields are cleared, so none fires into a
        // disposed editor.
        if (updateTimer != null) {
            updateTimer.stop();
        }
        updateTimer = null;
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        blinkTimer = null;
        if (repaintTimer != null) {
            repaintTimer.stop();
        }
        repaintTimer = null;
        if (scrollTimer != null) {
            scrollTimer.stop();
        }
        scrollTimer = null;
        selectionLayer = null;
        biasHolder = null;
        editorEvent = null;
        cellEditor = null;
        actionList = null;
        actionHandler = null;
        if (stateHolder != null) {
            stateHolder.dispose();
            stateHolder = null;
        }
        actions = null;
        biasHolder = null;
        document = null;
        localeTable = null;
        // These documents were owned by the group E editor and go with it.
        if (isEditorMode) {
            if (officeDocument != null) {
                officeDocument.dispose();
                officeDocument = null;
            }
            if (attachedDocument != null) {
                attachedDocument.dispose();
                attachedDocument = null;
            }
        }
        eventQueue = null;
    }

    @Override
    public boolean isEmbedded() {
        return embedded;
    }

    @Override
    public void setEmbedded(boolean b) {
        embedded = b;
    }

    @Override
    public Hashtable getProperties() {
        if (properties == null) {
            properties = new Hashtable<>();
        }
        return properties;
    }

    @Override
    public boolean isUndoDisabled() {
        return undoDisabled;
    }

    /**
     * Tells the document's property listeners with property 5 and the new value.
     */
    @Override
    public void setUndoDisabled(boolean b) {
        undoDisabled = b;
        getDocument().fireProperty(5, b);
    }

    @Override
    public void setAppHelper(AppHelper helper) {

    }

    @Override
    public AppHelper getAppHelper() {
        return null;
    }

    @Override
    public void setHelperActive(boolean b) {
        helperActive = b;
    }

    /**
     * False while getAppHelper returns null, as it does here, whatever setHelperActive stored.
     */
    @Override
    public boolean isHelperActive() {
        if (getAppHelper() == null) {
            return false;
        }
        return helperActive;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void setModifiedFlag(boolean vp) {
    }

    @Override
    public boolean isRangeFinderEnabled() {
        if (mainControl == null) {
            return false;
        }

        return mainControl.getActionManager().isEnabled3(82);
    }

    /**
     * Highlights each pair in a cleared selection layer and puts the caret on the last pair.
     * Example: {2, _, 3, 5, 8, 10} highlights 3 to 5 and 8 to 10 and gives the caret start 8 and
     * end 10. A count of 0 only clears.
     */
    @Override
    public void setSelectionRanges(long[] locationData) {
        // The work is done on a copy of the array.
        long[] selectData = new long[locationData.length];
        System.arraycopy(locationData, 0, selectData, 0, selectData.length);
        getSelectionLayer().clear();
        for (int i = 1; i <= selectData[0]; i++) {
            getSelectionLayer().updateSelection(true, selectData[2 * i],
                    selectData[2 * i + 1], false, true);
        }
        if (selectData[0] > 0L) {
            int locationCount = (int) selectData[0];
            getCaret().setStart(selectData[2 * locationCount]);
            getCaret().setEnd(selectData[2 * locationCount + 1]);
        }
    }

    @Override
    public boolean isResizeFlag() {
        return resizeFlag;
    }

    @Override
    public void setResizeFlag(boolean b) {
        resizeFlag = b;
    }

    public static void updateView(AppContext2 mainControl, boolean format, int viewType) {
    }

    public static void refreshView(AppContext2 mainControl) {
    }

    @Override
    public long[] getRanges(int type) {
        return null;
    }

    @Override
    public void markPosition(long s, int type) {

    }

    @Override
    public void unmarkPosition(long f, int i) {

    }

    public static void updatePageInfo(long currentPage, String strPageTotal, int pageMode) {
    }

    /**
     * Returns value 1 of the document content's feature table.
     */
    public static int getFootnoteCount(OfficeDocument officeDoc) {
        return officeDoc.getContent().getFeatureTable().getValue(1);
    }

    /**
     * null until setSpellChecker has stored at least one checker; then the English checker.
     */
    @Override
    public EditorHost getSpellChecker() {
        if (localeTable != null && localeTable.size() != 0) {
            return layoutHolder;
        }
        return null;
    }

    /**
     * One checker per locale: an old one for the same locale is reset before it is replaced.
     */
    @Override
    public void setSpellChecker(Locale locale, EditorHost checker) {
        if (localeTable == null) {
            localeTable = new Hashtable<>();
        }

        EditorHost saved = (EditorHost) localeTable.get(locale);

        if (saved != null) {
            saved.reset();
            saved = null;
        }

        localeTable.put(locale, checker);

        // The locale is compared by reference with Locale.ENGLISH; that checker becomes the
        // default.
        if (locale == Locale.ENGLISH) {
            this.layoutHolder = checker;
        }
    }

    /**
     * Called by insertStringAt just before the document insert; does nothing here.
     */
    public void beforeInsert(long offset, String text, CellRef set) {
    }

    /**
     * Called by replaceRange before the insert; its result is passed to afterInsert, and 0 here.
     */
    public int getInsertInfo(long f, String text, CellRef set) {
        return 0;
    }

    public void afterInsert(long offset, String text, CellRef set, int len) {

    }

    @Override
    public void switchLocale(Locale locale) {

    }

    @Override
    public void startSpellCheck() {
    }

    @Override
    public void stopSpellCheck() {
    }

    @Override
    public EditorHost getDefaultSpellChecker() {
        return layoutHolder;
    }

    @Override
    public void paintSpellMarks(DocumentModel model, Graphics g, LayoutNode cxt, float x,
                                float y, long start, long end, float scale) {
        if (layoutHolder != null) {
            layoutHolder.paint(model, g, cxt, x, y, start, end, scale);
        }
    }

    @Override
    public void setSpellMode(byte misp) {
        if (layoutHolder != null) {
            layoutHolder.setStyle(misp);
        }
    }

    /**
     * Returns the text of the caret's paragraph, its start offset and the caret offset, in that
     * order.
     */
    @Override
    public Vector getParagraphInfo() {
        Vector result = new Vector<>();
        long offset = getCaret().getDot();
        DocumentModel dmPro = getDocument();
        TextRun attr = dmPro.getParagraphElement(offset);

        long s = attr.getStartOffset(dmPro);

        result.add(dmPro.getText(s, attr.getEndOffset(dmPro) - s));
        result.add(new Long(s));
        result.add(new Long(offset));
        return result;
    }

    @Override
    public CellRef getInputAttributes() {
        // With theme fonts the typed text takes the merged attributes of the first run.
        if (useThemeFonts) {
            DocumentModel model = getDocument();
            if (model != null) {
                TextRun attr = model.getLeafElement(0L);
                if (attr != null) {
                    return new AttributeSet2(attr.getMergedAttrs(model));
                }
            }
        }
        // Otherwise the input mode handler's current text shape gives the attributes.
        return getInputModeHandler().getTextShape();
    }

    @Override
    public void setOrigin(float x, float y) {
    }

    @Override
    public PrintSource getPrintSource() {
        return null;
    }

    /**
     * Only groups G, D and E and type 7 blink the caret; the timer is made once and started when
     * not running.
     */
    @Override
    public void startBlinkTimer() {
        int type = getEditorType();

        if (EditorHelper.isGroupG(type)
                || EditorHelper.isGroupD(type)
                || EditorHelper.isGroupE(type)
                || type == 7) {
            if (blinkTimer == null) {
                blinkTimer = new Timer(200, this);
            }
            if (!blinkTimer.isRunning()) {
                blinkTimer.start();
            }
        }
    }

    @Override
    public boolean scroll(boolean scrollUp) {
        return scroll(scrollUp, true);
    }

    @Override
    public boolean scroll(boolean scrollUp, boolean isScroll) {
        return false;
    }

    @Override
    public boolean scroll(boolean scrollUp, Point contentPosition, boolean isAdjustView) {
        return false;
    }

    @Override
    public void setAttribute(String attr, String value) {

    }

    @Override
    public void setAttribute(String attr, String value, int repaint) {

    }

    /**
     * View coordinates are divided by the zoom to get layout coordinates: zoom 2 and (100, 40)
     * give (50, 20).
     */
    @Override
    public void moveTo(Point p) {
        float scale = getZoom();
        getEditorUI().getLayoutTarget().moveTo(p.x / scale, p.y / scale);
    }

    @Override
    public void moveTo(float x, float y) {
        float scale = getZoom();
        getEditorUI().getLayoutTarget().moveTo(x / scale, y / scale);
    }

    @Override
    public boolean isReadOnlyView() {
        return readOnlyView;
    }

    @Override
    public String getName() {
        return ".W00";
    }

    @Override
    public void setPartPaint(boolean partPaint) {
        this.partPaint = partPaint;
    }

    @Override
    public boolean isPartPaint() {
        return partPaint;
    }

    @Override
    public boolean isWidgetMenuEnabled() {
        return widgetMenuEnabled;
    }

    @Override
    public void setWidgetMenuEnabled(boolean widgetMenuEnabled) {
        this.widgetMenuEnabled = widgetMenuEnabled;
    }

    @Override
    public void setMovingEnabled(boolean movingEnabled) {
        this.movingEnabled = movingEnabled;
    }

    @Override
    public boolean isMovingEnabled() {
        return movingEnabled;
    }

    @Override
    public void setParaArtId(long paraArtId) {
        this.paraArtId = paraArtId;
    }

    @Override
    public long getParaArtId() {
        return paraArtId;
    }

    @Override
    public void setCursorStyle(boolean cursorStyle) {
        this.cursorStyle = cursorStyle;
    }

    /**
     * The stored style counts only while the custom cursor flag is set.
     */
    @Override
    public boolean isCursorStyle() {
        if (isCustomCursor()) {
            return cursorStyle;
        } else {
            return false;
        }
    }

    @Override
    public void setAlternateCursor(boolean alternateCursor) {
        this.alternateCursor = alternateCursor;
    }

    @Override
    public boolean isAlternateCursor() {
        return alternateCursor;
    }

    @Override
    public void setBodyEnabled(boolean bodyEnabled) {
        this.bodyEnabled = bodyEnabled;
    }

    @Override
    public boolean isBodyEnabled() {
        return bodyEnabled;
    }

    @Override
    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
    }

    @Override
    public boolean isHeaderEnabled() {
        return headerEnabled;
    }

    @Override
    public void setFooterEnabled(boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
    }

    @Override
    public boolean isFooterEnabled() {
        return footerEnabled;
    }

    @Override
    public void setEditingEnabled(boolean enabled) {
        editingEnabled = enabled;
    }

    @Override
    public boolean isEditingEnabled() {
        return editingEnabled;
    }

    @Override
    public void setPositionLocked(boolean isLocked) {
        positionLocked = isLocked;
    }

    /** Whether the caret position is locked; see setPositionLocked. */
    public boolean isPositionLocked() {
        return positionLocked;
    }

    /**
     * Whether the selection is in a header or footer region (style index 1 or 2) rather than in
     * the body; the selection code sets it as the caret enters or leaves such a region.
     */
    public boolean isRegionMode() {
        return regionMode;
    }

    public void setRegionMode(boolean regionMode) {
        this.regionMode = regionMode;
    }

    public boolean isViewBackground() {
        return viewBackground;
    }

    /**
     * Also stops the caret selecting, so the next caret move starts no selection.
     */
    @Override
    public void setViewBackground(boolean viewBgFlg) {
        viewBackground = viewBgFlg;
        if (getCaret() != null) {
            getCaret().setSelecting(false);
        }
    }

    @Override
    public void setIgnoreEnter(boolean ignoreEnter) {
        this.ignoreEnter = ignoreEnter;
    }

    @Override
    public String toString() {
        String attach = super.toString();
        return "isTop:" + (getDepth() == 0) + "\nType=" + getEditorType() + "\n" + attach;
    }

    @Override
    public boolean isKeyPressed() {
        return keyPressed;
    }

    @Override
    public void setKeyPressed(boolean b) {
        keyPressed = b;
    }

    @Override
    public void setPressedFlag(boolean b) {
        pressedFlag = b;
    }

    @Override
    public boolean isPressedFlag() {
        return pressedFlag;
    }

    @Override
    public void setButtonState(int btnState) {
        buttonState = btnState;
    }

    @Override
    public int getButtonState() {
        return buttonState;
    }

    @Override
    public LayoutModel getLayoutModel() {
        return layoutModel;
    }

    /**
     * Painting waits until the state holder exists and the document has its editor.
     */
    @Override
    public void paint(Graphics g) {
        if (this != null && stateHolder != null && document.getEditor() != null) {
            super.paint(g);
        }
    }

    /**
     * Works out where the input method window goes: the caret's position, moved to the window's
     * coordinates. The static ime fields keep the result.
     */
    @Override
    public Point getCaretforIME() {
        CaretState sel = getCaret();
        imeX = sel.getImeX();
        imeY = sel.getImeY();
        imeOffset = sel.getImeHeight();
        // In input mode 28 with separate ranges and no position from the caret, the selection
        // start's view rectangle gives it.
        if (getInputMode() == 28 && getMultiSelection() != null && imeX == 0 && imeY == 0) {
            Rectangle rect = getEditorUI().modelToView(getSelectionStart(), sel.isBack());
            imeX = rect.x;
            imeY = rect.y;
        }
        // On OS 1 the window goes below the caret line.
        if (UIConstants.OS == 1) {
            imeY += imeOffset;
        }
        Point p = new Point(imeX, imeY);
        // The point is converted to the nearest enclosing window whose class is not exactly
        // JWindow; without one it stays in editor coordinates.
        for (Container parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof Window && parent.getClass() != JWindow.class) {
                return SwingUtilities.convertPoint(this, p, parent);
            }
        }
        return p;
    }

    /**
     * The parent's size with the visible part's origin, or just the visible part without a parent.
     */
    @Override
    public Rectangle getViewBounds() {
        Container parent = getParent();
        if (parent == null) {
            return getVisibleRect();
        }
        Rectangle rect = parent.getBounds();

        Rectangle visible = getVisibleRect();
        rect.x = visible.x;
        rect.y = visible.y;

        return rect;
    }

    /**
     * A custom cursor wins over the Swing cursor; getCustomCursor returns null here.
     */
    @Override
    public Cursor getCursor() {
        Cursor cursor = getCustomCursor();
        if (cursor != null) {
            return cursor;
        }
        return super.getCursor();
    }

    @Override
    public Cursor getCustomCursor() {
        return null;
    }

    /**
     * Made once from the mark values of that moment and registered with the document so it hears
     * of its changes.
     */
    @Override
    public InputMethodRequests getCompositionRequests() {
        if (inputRequests == null) {
            inputRequests = new InputMethodSupport(this, committedStartMark, committedEndMark,
                    composeStartMark, composeEndMark, composeLength);
            DocumentModel doc = getDocument();
            if (doc != null) {
                doc.addListener((CompositionRequests) inputRequests);
            }
        }

        return inputRequests;
    }

    /**
     * Commits or drops the composition in imeMode 1: the composed text between the marks is
     * removed, the marks freed and pending text inserted as typed text. flag true also ends the
     * input context's composition.
     */
    @Override
    public void endComposition(boolean flag) {
        // KitState.composing is true while the composition is ended and false once done.
        AppContext2.imeCompositionActive = false;
        KitState.composing = true;
        if (caret != null && caret.isComposing()) {
            // In the sheet module the focus returns to the editor unless the visible formula bar
            // is editing for it.
            if (mainControl != null && mainControl.getModules().getModule(3, null) instanceof SheetApplication) {
                if (!mainControl.getFormulaBar().isVisible()
                        || !mainControl.getFormulaBar().isEditing()
                        || mainControl.getFormulaBar().getActions() != this) {
                    requestFocusInWindowLater();
                }
            } else {
                requestFocusInWindowLater();
            }
            // Both marks must exist; the composed text between them is removed and the caret goes
            // to its start.
            if (composeStartMark != 0 && composeEndMark != 0) {
                DocumentModel doc = getDocument();
                try {
                    long start = doc.getLayoutCache().getPosition(composeStartMark);
                    doc.removeText(start, doc.getLayoutCache().getPosition(composeEndMark) - start);
                    caret.setSelecting(true);
                    caret.placeDot(start);
                    caret.setSelecting(false);
                    endCompositionUpdate();
                } catch (Exception e) {
                }
                // The marks are freed even when removing the text failed.
                doc.getLayoutCache().removeMark(composeStartMark);
                doc.getLayoutCache().removeMark(composeEndMark);
                composeEndMark = 0;
                composeStartMark = 0;
                applySelectionStyle((AttributeSet2) getInputAttributes());
                // The pending text goes in through the action list, like text typed at the caret.
                if (pendingText == null) {
                    return;
                }
                getActionList().insertText(pendingText, this);
                commitPending = false;
                pendingText = null;
            }
            caret.setComposing(false);
            composing = false;
            compositionEnded = true;
            compositionEndTime = System.currentTimeMillis();
            // With flag false the input context is not told, as when the input method itself ended
            // the composition.
            if (flag) {
                getInputContext().endComposition();
            }
            // Setting the caret to its own dot refreshes it after the composition flags changed.
            long fix = caret.getDot();
            caret.setPosition(fix);
            // The composition requests stop listening to the document until the next composition.
            if (document != null && inputRequests != null) {
                document.removeListener((CompositionRequests) inputRequests);
            }
        }
        KitState.composing = false;
    }

    public void resetInputMethods() {
        if (caret != null && needInputMethodReset) {
            needInputMethodReset = false;
            ShellMethods.enableInputMethods(this, false);
            ShellMethods.enableInputMethods(this, true);
        }
    }

    @Override
    public InputMethodController getInputMethodController() {
        if (inputMethodController == null) {
            inputMethodController = new InputMethodController(this);
        }
        return inputMethodController;
    }

    @Override
    public boolean isInputMethodEnabled() {
        return inputMethodEnabled;
    }

    /**
     * Passes input method events on by imeMode, after the checks for disposed editors, the
     * forwarder and dragging, and then updates a formula bar fed by this editor. Exceptions are
     * discarded.
     */
    @Override
    public void processInputMethodEvent(InputMethodEvent ime) {
        try {
            if (getHostMode() == 1) {
                super.processInputMethodEvent(ime);
                return;
            }
            boolean forwarded = true;
            // An event from a disposed editor is consumed and dropped; otherwise the editor's
            // forwarder decides whether it goes on.
            if (ime.getSource() instanceof TextEditor) {
                TextEditor editor = (TextEditor) ime.getSource();
                if (editor.disposed) {
                    ime.consume();
                    return;
                }
                forwarded = editor.getInputForwarder().dispatchInputMethodEvent(editor, ime);
            }

            // A refused event and one that comes during a drag end the input context's composition
            // and are consumed, which the composition path checks first.
            if (!forwarded) {
                getInputContext().endComposition();
                ime.consume();
            }
            if (getMarker().isDragging()) {
                getInputContext().endComposition();
                ime.consume();
            }

            // The Swing handling runs first; then mode 0 turns committed text into keys, mode 1
            // composes in the document and mode 2 hands the event to the controller.
            super.processInputMethodEvent(ime);
            if (imeMode == 0) {
                dispatchCommittedText(ime);
            } else if (imeMode == 1) {
                processComposition(ime);
            } else if (imeMode == 2) {
                getInputMethodController().dispatchInputMethodEvent(ime);
            }

            // When the formula bar is shown but not editing and its actions are the editor this
            // event came from, the bar gets a copy of the text.
            if (mainControl != null && mainControl.state == 0 && mainControl.getFormulaBar().isVisible()
                    && !mainControl.getFormulaBar().isEditing()
                    && mainControl.getFormulaBar().getActions() instanceof TextEditor
                    && ime.getSource() == mainControl.getFormulaBar().getActions()) {
                String text = getText();
                // The trailing '\r' of the document text is not shown in the bar.
                if (text.endsWith("\r")) {
                    text = text.substring(0, text.length() - 1);
                }
                boolean autoReplace = mainControl.formulaBar.isAutoReplace();
                int caretIndex = ime.getCaret() == null ? 0 : ime.getCaret().getCharIndex();
                int position = ime.getVisiblePosition() == null ? 0 : ime.getVisiblePosition().getCharIndex();
                // With the input method caret and visible position both 0, auto-replace is on for
                // this update and restored after.
                if (caretIndex == 0 && position == 0) {
                    mainControl.formulaBar.setAutoReplace(true);
                }
                // The bar text is set only when the completion handler did not handle the input.
                if (!((AutoCompleteKeyHandler) ((InputStateHandler) getInputModeHandler()).getCompletionHandler()).handle(null, this)) {
                    mainControl.formulaBar.setText(text);
                }
                if (caretIndex == 0 && position == 0) {
                    mainControl.formulaBar.setAutoReplace(autoReplace);
                }
                mainControl.formulaBar.setState(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Chooses imeMode for this editor's input method and returns the requests that mode needs, or
     * null for direct commit.
     */
    @Override
    public InputMethodRequests getInputMethodRequests() {
        // On OS 1 only the Japanese input locale composes in the document; others commit directly
        // with mode 0.
        if (UIConstants.OS == 1) {
            InputContext con = getInputContext();
            if (con != null) {
                Locale locale = con.getLocale();
                if (locale != null && locale.equals(Locale.JAPAN)) {
                    imeMode = 1;
                    return getCompositionRequests();
                }
            } else if (imeMode == 1) {
                imeMode = 1;
                return getCompositionRequests();
            }
            imeMode = 0;
            return null;
        }
        // Elsewhere the native input method type decides the mode.
        int type = detectInputMethodType(this);
        if (type != imeMode) {
            // Leaving any mode but 2 resets the counter of switches out of mode 2.
            if (imeMode != 2) {
                imeCounter = 0;
            }
            // Leaving mode 1 ends the composition without telling the input context; leaving mode
            // 2 ends the controller's composition only on the first switch.
            if (imeMode == 1 || imeMode == 2) {
                if (imeMode == 1) {
                    endComposition(false);
                }
                if (imeMode == 2) {
                    imeCounter++;
                    if (imeCounter == 1) {
                        getInputMethodController().endComposition();
                    }
                }
            }
        }
        imeMode = type;
        // Mode 0 asks for an input method reset on the next finishComposition; modes below 1
        // return null.
        if (imeMode < 1) {
            if (imeMode == 0) {
                needInputMethodReset = true;
            }
            return null;
        }
        if (imeMode == 1) {
            return getCompositionRequests();
        }
        if (imeMode == 2) {
            return getInputMethodController().getInputMethodRequests();
        }
        return null;
    }

    @Override
    public int getCompositionOffsetX() {
        if (imeType == 11) {
            return 0;
        }
        return 0;
    }

    /**
     * imeType 11 is moved 20 down (0 in compact mode) and imeType 20 is moved 40 (12 in compact
     * mode); others are not moved.
     */
    @Override
    public int getCompositionOffsetY() {
        if (imeType == 11) {
            if (mainControl != null && mainControl.isCompactMode()) {
                return 0;
            }
            return 20;
        }
        if (imeType == 20) {
            if (mainControl != null && mainControl.isCompactMode()) {
                return 12;
            }
            return 40;
        }
        return 0;
    }

    /**
     * Stores the native type and maps it to a mode: 10 to 19 give 1, 20 and up give 2, the rest 0.
     * Example: 15 gives 1, 25 gives 2, 5 gives 0.
     */
    protected static int detectInputMethodType(Component comp) {
        imeType = ENativeMethods.getInputMethodTypeWin(comp);
        if (imeType > 9 && imeType < 20) {
            return 1;
        }
        if (imeType >= 20) {
            return 2;
        }
        return 0;
    }

    public static int getInputMethodMode() {
        return imeMode;
    }

    public static int getInputMethodType() {
        return imeType;
    }

    /**
     * Mode 1 answers with the commit-pending flag and mode 2 with the controller; on OS 1 mode 2
     * answers false.
     */
    @Override
    public boolean isComposingText() {
        if (UIConstants.OS == 1) {
            if (imeMode == 1) {
                return isCommitPending();
            }
        } else {
            if (imeMode == 1) {
                return isCommitPending();
            }
            if (imeMode == 2) {
                return getInputMethodController().isComposing();
            }
        }
        return false;
    }

    /**
     * Focus loss ends composition by the route of the current mode.
     */
    @Override
    public void handleCompositionFocus(FocusEvent fe) {
        if (imeMode == 1) {
            handleCompositionFocusLost(fe);
        } else if (imeMode == 2) {
            getInputMethodController().onFocusLost(fe);
        } else if (imeMode == 0) {
            handleDefaultFocusLost(fe);
        }
    }

    /**
     * Mode 1 ends the composition and tells the input context, mode 2 tells the controller, mode 0
     * resets the input methods when a reset is pending.
     */
    @Override
    public void finishComposition() {
        if (imeMode == 1) {
            endComposition(true);
        } else if (imeMode == 2) {
            getInputMethodController().endComposition();
        } else if (imeMode == 0) {
            resetInputMethods();
        }
    }

    /**
     * keep is cloned for both styles, so later changes to it do not reach them.
     */
    @Override
    public void setCompositionStyle(AttributeSet2 keep) {
        // While a composition is being updated, the styles stay as set at its start.
        if (!compositionUpdating) {
            defaultStyle = (AttributeSet2) keep.clone();
            CellFormat format = document.getEditor();
            compositionStyle = (AttributeSet2) keep.clone();
            // A set without values gets the component's foreground; black becomes gray and other
            // colours darker, so composed text stands out; a set without a colour keeps none. All
            // get underline 5.
            if (compositionStyle.getValues() == null) {
                format.setColor(compositionStyle, getForeground());
                format.setUnderline(compositionStyle, 5);
            } else {
                Color color = format.getColor303(compositionStyle);
                if (color != null) {
                    if (color.equals(Color.BLACK)) {
                        format.setColor(compositionStyle, Color.GRAY);
                    } else {
                        format.setColor(compositionStyle, color.darker());
                    }
                }
                format.setUnderline(compositionStyle, 5);
            }
        }
    }

    private boolean isCompositionBlocked() {
        return false;
    }

    @Override
    public boolean isComposing() {
        return composing;
    }

    /**
     * Handles a composition event when the editor can take input at its selection: marks styled
     * compositions, sets the styles, handles text changes and consumes the event.
     */
    @Override
    public void processComposition(InputMethodEvent ime) {
        if (!ime.isConsumed()) {
            // A non-editable editor, one without a caret, or a selection that may not be edited
            // ignores the event, which stays unconsumed.
            if (!isEditable() || caret == null || !canEdit(getSelectionStart(), getSelectionEnd() - getSelectionStart())
                    || isCompositionBlocked()) {
                return;
            }
            TextHitInfo latestInsertion = ime.getCaret();
            AttributedCharacterIterator text = ime.getText();
            // Styled when the text has more than one attribute run or its first character changed
            // since the last event, on OS other than 0 or with the insertion at index 0.
            if (latestInsertion != null && text != null
                    && (UIConstants.OS != 0 || latestInsertion.getInsertionIndex() == 0)
                    && (text.getEndIndex() != text.getRunLimit() || composeChar != '\0' && composeChar != text.current())) {
                styledComposition = true;
            }
            composing = true;
            // The first character is kept for the comparison with the next event.
            composeChar = text != null ? text.current() : '\0';
            // The input attributes at the caret give the styles, unless an update is under way.
            setCompositionStyle((AttributeSet2) getInputAttributes());
            switch (ime.getID()) {
                case InputMethodEvent.INPUT_METHOD_TEXT_CHANGED:
                    handleTextChanged(ime);
                    break;
                default:
                    break;
            }
            // Every event that got this far is consumed, text-changed or not.
            ime.consume();
        }
    }

    /**
     * Replaces the composed text of the last event with the text of this one: committed characters
     * go in as typed text, the rest is inserted between new marks.
     */
    private void handleTextChanged(InputMethodEvent ime) {
        AttributedCharacterIterator acit = ime.getText();
        // A one-character text when no composition runs starts the update, with caret updates off.
        if (!caret.isComposing() && acit != null && acit.getEndIndex() - acit.getIndex() == 1) {
            beginCompositionUpdate();
        }
        DocumentModel doc = getDocument();
        // The composed text of the last event is removed first, whatever this event brings.
        if (composeStartMark != 0) {
            try {
                long start = doc.getLayoutCache().getPosition(composeStartMark);
                doc.removeText(start, doc.getLayoutCache().getPosition(composeEndMark) - start);
                composing = false;
                // When text follows, the caret only collapses at the removal point for it.
                if (acit != null) {
                    caret.setSelecting(true);
                    caret.placeDot(start);
                    caret.setSelecting(false);
                } else {
                    // A null text ends the composition: the layout is updated, the focus returned,
                    // the caret put back at the start and the typing edit closed.
                    updateLayout();
                    if (mainControl != null && mainControl.getModules().getModule(3, null) instanceof SheetApplication) {
                        if (!mainControl.getFormulaBar().isVisible()
                                || !mainControl.getFormulaBar().isEditing()
                                || mainControl.getFormulaBar().getActions() != this) {
                            requestFocusInWindowLater();
                        }
                    } else {
                        requestFocusInWindowLater();
                    }
                    caret.setPosition(start);
                    endCompositionUpdate();
                    commitPending = false;
                    endEdit("键入");
                }
            } catch (Exception e) {
            }
            // The marks are freed even when removing the text failed.
            doc.getLayoutCache().removeMark(composeStartMark);
            doc.getLayoutCache().removeMark(composeEndMark);
            composeEndMark = 0;
            composeStartMark = 0;
            pendingText = null;
        }

        if (acit != null) {
            long b = 0L;
            long e = 0L;
            int committedCharacterCount = ime.getCommittedCharacterCount();
            // A commit within 1000 ms after endComposition, or when its time is -1, is taken as
            // already handled and dropped.
            if (committedCharacterCount > 0) {
                // text committed right after an ended composition is ignored
                if (compositionEnded) {
                    compositionEnded = false;
                    if (compositionEndTime < 0L || System.currentTimeMillis() - compositionEndTime <= 1000L) {
                        compositionEndTime = -1L;
                        return;
                    }
                }

                // With one range the caret collapses at its dot, so committed text does not
                // replace a selection.
                if (getMultiSelection() == null) {
                    b = caret.getDot();
                    caret.setSelecting(true);
                    caret.placeDot(b);
                    caret.setSelecting(false);
                }
                endCompositionUpdate();
                StringBuffer inputData = new StringBuffer();
                // The committed characters are read from the iterator's current index, which
                // leaves the iterator on the first uncommitted one.
                char c = acit.current();
                for (; committedCharacterCount > 0; committedCharacterCount--) {
                    inputData.append(c);
                    c = acit.next();
                }
                if (mainControl != null && mainControl.getModules().getModule(3, null) instanceof SheetApplication) {
                    if (!mainControl.getFormulaBar().isVisible()
                            || !mainControl.getFormulaBar().isEditing()
                            || mainControl.getFormulaBar().getActions() != this) {
                        requestFocusInWindowLater();
                    }
                } else {
                    requestFocusInWindowLater();
                }
                // The committed text goes in through the action list like typed text and the input
                // is finished there; e records where the caret ended.
                getActionList().insertText(new String(inputData), this);
                composing = false;
                commitPending = false;
                e = caret.getDot();
                getActionList().finishInput(this, this);
            }

            int composeIndex = acit.getIndex();
            // Characters after the committed ones are still being composed and are stored as the
            // pending text.
            if (composeIndex < acit.getEndIndex()) {
                caret.setComposing(true);
                storeComposedText(composeIndex, acit);
                try {
                    replaceSelection(null);
                    // With separate ranges the selection text is removed and the caret goes to its
                    // start, so the composition replaces it.
                    if (getMultiSelection() != null) {
                        long start = getSelectionStart();
                        doc.removeText(start, getSelectionEnd() - start);
                        caret.setSelecting(true);
                        caret.setPosition(start);
                        caret.setSelecting(false);
                        updateFormatState();
                    }
                    // Styled text goes in run by run; the caret is put after it and the marks
                    // around it.
                    if (styledComposition) {
                        insertComposedRuns(doc, caret.getDot(), pendingText, ime);
                        caret.setAdjusting(false);
                        caret.setPosition(caret.getDot() + pendingText.length());
                        caret.setAdjusting(true);
                        composeStartMark = doc.getLayoutCache().insert(caret.getDot() - pendingText.length(), true);
                        composeEndMark = doc.getLayoutCache().insert(caret.getDot(), true);
                    } else {
                        // A caret at the area end steps back one place, so the composition goes
                        // before the area's closing position.
                        long areaEnd = doc.getAreaEnd(getSelectionStart());
                        if (areaEnd == caret.getDot()) {
                            caret.setPosition(areaEnd - 1L);
                        }
                        doc.insertString(caret.getDot(), pendingText, compositionStyle);
                        updateLayout();
                        // The marks enclose the composed text: dot 12 and pending "cd" give marks
                        // at 12 and 14.
                        long end = caret.getDot() + pendingText.length();
                        composeStartMark = doc.getLayoutCache().insert(caret.getDot(), true);
                        composeEndMark = doc.getLayoutCache().insert(end, true);
                        caret.setAdjusting(false);
                        // The caret sits inside the composed text at the input method's insertion
                        // index: 12 plus index 1 gives 13.
                        caret.setPosition(caret.getDot() + ime.getCaret().getInsertionIndex());
                        caret.setAdjusting(true);
                    }
                } catch (Exception ex) {
                    // A failure drops the marks and the pending text, so no later removal uses
                    // stale marks.
                    doc.getLayoutCache().removeMark(composeStartMark);
                    doc.getLayoutCache().removeMark(composeEndMark);
                    composeEndMark = 0;
                    composeStartMark = 0;
                    pendingText = null;
                }
            }

            // The old commit marks are freed before new ones are set around this event's committed
            // text.
            if (committedStartMark != 0) {
                doc.getLayoutCache().removeMark(committedStartMark);
                doc.getLayoutCache().removeMark(committedEndMark);
            }
            // When no text was committed, b and e are both 0 and no marks are kept.
            if (b != e) {
                try {
                    committedStartMark = doc.getLayoutCache().insert(b, true);
                    committedEndMark = doc.getLayoutCache().insert(e, true);
                } catch (Exception ex) {
                    committedStartMark = 0;
                    committedEndMark = 0;
                }
            } else {
                committedStartMark = 0;
                committedEndMark = 0;
            }
        } else {
            endCompositionUpdate();
        }
    }

    @Override
    public boolean isCommitPending() {
        return commitPending;
    }

    public void setCommitPending(boolean pending) {
        commitPending = pending;
    }

    /**
     * Copies from composeIndex to the end of the iterator.
     */
    private void storeComposedText(int composeIndex, AttributedCharacterIterator text) {
        StringBuffer inputData = new StringBuffer();
        for (char c = text.setIndex(composeIndex); c != AttributedCharacterIterator.DONE; c = text.next()) {
            inputData.append(c);
        }
        pendingText = new String(inputData);
    }

    /**
     * Inserts each attribute run with its own underline, all at offset f. Going from the last run
     * to the first, each insert lands before the one made just before it, so the runs end up in
     * their order.
     */
    private void insertComposedRuns(DocumentModel doc, long f, String text, InputMethodEvent ime) {
        AttributedCharacterIterator ci = ime.getText();
        ci.getRunStart();
        int endIndex = ci.getEndIndex();
        int beginIndex = ci.getBeginIndex();
        int property = 99;
        int lastBreak = ci.getRunStart();
        int localEnd = text.length();
        CellFormat cs = doc.getEditor();
        // A single-character composition is inserted with underline 4 and the caret put back
        // before it.
        if (endIndex == 1) {
            cs.setUnderline(defaultStyle, 4);
            doc.insertString(f, text, defaultStyle);
            updateLayout();
            caret.setSelecting(true);
            caret.setPosition(f);
            caret.setSelecting(false);
            composeLength = 0;
            return;
        }

        // The input method caret's character index is kept as composeLength and, away from OS 1,
        // marks the run that gets underline 4.
        int lboundNPO = ime.getCaret().getCharIndex();
        composeLength = lboundNPO;
        // On OS 1 the runs are first collected as start and end pairs, the last run in the first
        // pair.
        if (UIConstants.OS == 1) {
            int[] index = new int[6];
            int runIndex = 0;
            for (int runCount = endIndex; runCount > beginIndex; runCount--) {
                ci.previous();
                int runStart = ci.getRunStart();
                if (lastBreak != runStart) {
                    int currentLength = localEnd - runStart;
                    runIndex += 2;
                    index[runIndex - 1] = localEnd;
                    index[runIndex - 2] = localEnd - currentLength;
                    lastBreak = runStart;
                    localEnd -= currentLength;
                }
            }

            // Two, four or six entries mean one, two or three runs. The last run gets underline
            // 99, the one before it 4, and a third (first) run 100.
            if (runIndex == 2) {
                cs.setUnderline(defaultStyle, 4);
                doc.insertString(f, text.substring(index[0], index[1]), defaultStyle);
            } else if (runIndex == 4) {
                cs.setUnderline(defaultStyle, property++);
                doc.insertString(f, text.substring(index[0], index[1]), defaultStyle);
                cs.setUnderline(defaultStyle, 4);
                doc.insertString(f, text.substring(index[2], index[3]), defaultStyle);
            } else if (runIndex == 6) {
                cs.setUnderline(defaultStyle, property++);
                doc.insertString(f, text.substring(index[0], index[1]), defaultStyle);
                cs.setUnderline(defaultStyle, 4);
                doc.insertString(f, text.substring(index[2], index[3]), defaultStyle);
                cs.setUnderline(defaultStyle, property++);
                doc.insertString(f, text.substring(index[4], index[5]), defaultStyle);
            }
        } else {
            // Elsewhere each run is inserted as it is found: the run starting at the caret index
            // gets underline 4 and the others 99, 100 and up in order.
            for (int runCount = endIndex; runCount > beginIndex; runCount--) {
                ci.previous();
                int runStart = ci.getRunStart();
                if (lastBreak != runStart) {
                    int currentLength = localEnd - runStart;
                    if (runStart == lboundNPO) {
                        cs.setUnderline(defaultStyle, 4);
                    } else {
                        cs.setUnderline(defaultStyle, property++);
                    }
                    doc.insertString(f, text.substring(localEnd - currentLength, localEnd), defaultStyle);
                    lastBreak = runStart;
                    localEnd -= currentLength;
                }
            }
        }
        updateLayout();
    }

    /**
     * Caret updates stay off until endCompositionUpdate.
     */
    private void beginCompositionUpdate() {
        compositionUpdating = true;
        getCaret().setUpdate(false);
        caret.setComposing(true);
    }

    /**
     * Also clears the styled flag, so the next composition is judged anew.
     */
    private void endCompositionUpdate() {
        compositionUpdating = false;
        styledComposition = false;
        getCaret().setUpdate(true);
        caret.setComposing(false);
    }

    /**
     * A click outside the composed text finishes the composition first.
     */
    @Override
    public void checkCompositionClick(MouseEvent e) {
        if (caret.isComposing() && composeStartMark != 0 && composeEndMark != 0) {
            long pos = viewToModel(e.getX(), e.getY());
            if (pos < document.getLayoutCache().getPosition(composeStartMark)
                    || pos > document.getLayoutCache().getPosition(composeEndMark)) {
                finishComposition();
            }
        }
    }

    /**
     * On OS 1 with the Japanese input locale the composition survives focus loss.
     */
    @Override
    public void handleCompositionFocusLost(FocusEvent fe) {
        Locale locale = InputContext.getInstance().getLocale();
        if (UIConstants.OS != 1 || locale == null || !locale.equals(Locale.JAPAN)) {
            finishComposition();
        }
    }

    /**
     * On OS 1 direct-commit input keeps its state on focus loss.
     */
    public void handleDefaultFocusLost(FocusEvent fe) {
        if (UIConstants.OS != 1) {
            finishComposition();
        }
    }

    @Override
    public void activateActions() {
        getActionHandler().activate(this, true);
    }

    @Override
    public void enableImmediateUpdate(boolean newLineEnabled) {
        this.setFlag(FLAG_131072, newLineEnabled);
    }

    @Override
    public boolean isAutoCorrect() {
        return false;
    }

    /**
     * Turning it on gives the marker input mode 2 when it has no input listener.
     */
    @Override
    public void setAutoCorrectControl(boolean acCtrlEnabled) {
        autoCorrectControl = acCtrlEnabled;
        if (acCtrlEnabled) {
            Marker marker = getMarker();
            if (marker.getInputListener() == null) {
                marker.setInputMode((byte) 2);
            }
        }
    }

    @Override
    public boolean isAutoCorrectControl() {
        return autoCorrectControl;
    }

    @Override
    public void setPictureFlag(boolean pictureFlag) {
        this.pictureFlag = pictureFlag;
    }

    @Override
    public boolean isPictureFlag() {
        return pictureFlag;
    }

    @Override
    public void setValidationData(Vector validateContosData) {
        validationData = validateContosData;
    }

    @Override
    public Vector getValidationData() {
        return validationData;
    }

    public ValidationDropdown getValidationDropdown(AppContext2 mainControl) {
        return validationDropdown;
    }

    public ValidationDropdown getValidationDropdown() {
        return validationDropdown;
    }

    public ValidationPopup getValidationPopup(AppContext2 mainControl, ShapeElement element) {
        return validationPopup;
    }

    public ValidationPopup getValidationPopup() {
        return validationPopup;
    }

    /**
     * Clearing with null hides and disposes the current popup.
     */
    public void setValidationPopup(ValidationPopup popup) {
        if (popup == null && validationPopup != null) {
            validationPopup.setVisible(false);
            validationPopup.dispose();
        }
        validationPopup = popup;
    }

    public PasteOptionsButton getPasteOptionsButton(AppContext2 mainControl) {
        return pasteOptionsButton;
    }

    public PasteOptionsButton getPasteOptionsButton() {
        return pasteOptionsButton;
    }

    public boolean isPasteAuto() {
        return pasteAuto;
    }

    public void setPasteAuto(boolean auto) {
        pasteAuto = auto;
    }

    public boolean isPasteOptionVisible() {
        return app.text.run.FlagUtil.isSet(pasteFlags, 0);
    }

    public void setPasteOptionVisible(boolean visible) {
        pasteFlags = app.text.run.FlagUtil.set(pasteFlags, 0, visible);
    }

    public boolean isPasteMenuVisible() {
        return app.text.run.FlagUtil.isSet(pasteFlags, 1);
    }

    public void setPasteMenuVisible(boolean visible) {
        pasteFlags = app.text.run.FlagUtil.set(pasteFlags, 1, visible);
    }

    public void setValidationDropdownVisible(boolean visiable) {
        if (validationDropdown != null) {
            validationDropdown.setVisible(visiable);
        }
    }

    public void setPasteOptionsVisible(boolean visiable) {
        if (pasteOptionsButton != null) {
            pasteOptionsButton.setVisible(visiable);
        }
    }

    public void hidePasteOptions() {
        hidePasteOptions(false);
    }

    /**
     * The work runs on the event thread, posted there when needed.
     */
    public void hidePasteOptions(final boolean removeOption) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    doHidePasteOptions(removeOption);
                }
            });
        } else {
            doHidePasteOptions(removeOption);
        }
    }

    /**
     * Nothing happens while paste is automatic; otherwise the button is destroyed right away or
     * hidden later.
     */
    final void doHidePasteOptions(boolean removeOption) {
        if (pasteOptionsButton != null && !pasteAuto) {
            if (removeOption) {
                pasteOptionsButton.setVisible(false);
                pasteOptionsButton.destroy();
                pasteOptionsButton = null;
            } else {
                pasteOptionsButton.scheduleHide();
            }
        }
    }

    public PasteMenuHolder getPasteMenu(AppContext2 mainControl) {
        return pasteMenu;
    }

    public PasteMenuHolder findPasteMenu(AppContext2 mainControl) {
        return pasteMenu;
    }

    public FloatingButtonPanel getFloatingPanel(AppContext2 mainControl) {
        return floatingPanel;
    }

    public FloatingButtonPanel findFloatingPanel(AppContext2 mainControl) {
        return floatingPanel;
    }

    public ResumePanel getResumePanel(AppContext2 mainControl) {
        return resumePanel;
    }

    public ResumePanel findResumePanel(AppContext2 mainControl) {
        return resumePanel;
    }

    /**
     * Hiding the floating panel also hides a visible resume panel.
     */
    public void setFloatingPanelVisible(boolean visiable) {
        if (floatingPanel != null) {
            floatingPanel.setVisible(visiable);
        }
        if (!visiable && resumePanel != null && resumePanel.isVisible()) {
            resumePanel.setVisible(visiable);
        }
    }

    public void setPasteMenuHolderVisible(boolean visiable) {
        if (pasteMenu != null) {
            pasteMenu.setVisible(visiable);
        }
    }

    /**
     * Hides, releases and drops the paste menu, which getPasteMenu then no longer returns.
     */
    public void disposePasteMenu() {
        if (pasteMenu != null) {
            pasteMenu.setVisible(false);
            pasteMenu.release();
            pasteMenu = null;
        }
    }

    @Override
    public void setExpandEnabled(boolean enableExpand) {

    }

    @Override
    public boolean isExpandEnabled() {
        return false;
    }

    @Override
    public void setPopupMenu(JPopupMenu popMenu) {
    }

    @Override
    public JPopupMenu getPopupMenu() {
        return null;
    }

    @Override
    public boolean isTimerFlag() {
        return timerFlag;
    }

    @Override
    public void setTimerFlag(boolean timerFlag) {
        this.timerFlag = timerFlag;
    }

    @Override
    public boolean isControlDown() {
        return controlDown;
    }

    public ObjectTracker getObjectTracker() {
        return null;
    }

    @Override
    public void registerTracker(ObjectTracker tracker) {
        objectTracker = tracker;
    }

    @Override
    public void unregisterTracker(ObjectTracker tracker) {
        if (objectTracker == tracker) {
            objectTracker = null;
        }
    }

    @Override
    public void resetView() {
    }

    @Override
    public void setAutoscrolls(boolean autoscrolls) {
    }

    @Override
    public boolean getAutoscrolls() {
        return false;
    }

    @Override
    public void setForceLayout(boolean forceFlag) {
    }

    @Override
    public boolean isForceLayout() {
        return false;
    }

    @Override
    public void setForcePaint(boolean forceFlag) {
    }

    @Override
    public boolean isForcePaint() {
        return false;
    }

    @Override
    public void setForceScroll(boolean forceFlag) {
    }

    @Override
    public boolean isForceScroll() {
        return false;
    }

    @Override
    public int getBlinkMode() {
        return 1;
    }

    @Override
    public void setBlinkMode(int blinkMode) {
    }

    @Override
    public void setPrimary(boolean primeFlag) {
    }

    @Override
    public boolean isPrimary() {
        return false;
    }

    @Override
    public void addLayoutListener(LayoutListener listener) {
    }

    @Override
    public void removeLayoutListener(LayoutListener listener) {
    }

    @Override
    public void startLayout() {
    }

    @Override
    public void finishLayout() {
    }

    @Override
    public void flushLayout() {
    }

    /**
     * Turns every bit of mask on or off together.
     */
    public void setFlag(int mask, boolean state) {
        if (state) {
            flagMask |= mask;
        } else {
            flagMask &= ~mask;
        }
    }

    /**
     * True only when all bits of mask are set: FLAG_128 | FLAG_512 is true from the start, as both
     * bits are in the initial mask.
     */
    public boolean hasFlag(int mask) {
        if ((flagMask & mask) == mask) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isImmediateUpdate() {
        return hasFlag(FLAG_131072);
    }

    @Override
    public IShapeMediator getShapeMediator() {
        return null;
    }

    public IShapeMediator getShapeMediator(DocumentModel doc) {
        return null;
    }

    public void alignObject(ISolidObject object, int yAlignment, long attribute) {
    }

    @Override
    public KeyHandler getKeyHandler() {
        return null;
    }

    @Override
    public TextEditor getEditor() {
        return this;
    }

    @Override
    public GrabTextInfo getGrabTextInfo(int pageNum, int mode) {
        return null;
    }

    @Override
    public SelectionInfo getCurrentSelectionInfo() {
        return null;
    }

    @Override
    public SelectionInfo getPreviousSelectionInfo() {
        return null;
    }

    public InputMethodForwarder getInputForwarder() {
        return inputForwarder;
    }

    public CaretProvider getCaretProvider() {
        return null;
    }

    public CaretProvider getSecondCaretProvider() {
        return null;
    }

    /**
     * A set tab manager wins; otherwise one is made by the factory once and kept in the properties
     * under "tabManager".
     */
    public TextTabManager getTabManager() {
        if (tabManager != null) {
            return tabManager;
        }
        Hashtable props = getProperties();
        Object obj = props.get("tabManager");
        if (obj == null) {
            TextTabManager tm = TabManagerFactory.create(this);
            props.put("tabManager", tm);
            return tm;
        }
        return (TextTabManager) obj;
    }

    public Rectangle2D getObjectBounds(ISolidObject so, Point p) {
        return null;
    }

    public void setScale(float w, float h) {
        scaleX = w;
        scaleY = h;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public long getPositionAt(Point p) {
        return -1L;
    }

    public void setParagraphData(ParagraphData[] rowData) {
        paragraphData = rowData;
    }

    /**
     * null when no data is set or rowsId is not below the array length.
     */
    public ParagraphData getParagraphData(byte rowsId) {
        if (paragraphData != null && paragraphData.length > rowsId) {
            return paragraphData[rowsId];
        }
        return null;
    }

    public Rectangle getObjectRect(ISolidObject so, boolean useCurrentPoint, Rectangle globalRect) {
        return globalRect;
    }

    public void setObjectsEnabled(AppContext2 mainControl, boolean disableEnable) {

    }

    public TextEditor getRootEditor() {
        return this;
    }

    /**
     * The text editor this editor is placed in (as an editor shown inside another editor's
     * view), or null for an editor that no other editor holds.
     */
    public TextEditor getHostEditor() {
        for (Container c = getParent(); c != null; c = c.getParent()) {
            if (c instanceof TextEditor) {
                return (TextEditor) c;
            }
        }
        return null;
    }

    public boolean isBodyDocument(DocumentModel bodyModel) {
        return false;
    }

    public void addElement(AppContext2 mainControl, VirtualElement element) {

    }

    public void removeElement(AppContext2 mainControl, VirtualElement element) {

    }

    public void updateElement(AppContext2 mainControl, VirtualElement element) {

    }

    public void selectElement(AppContext2 mainControl, VirtualElement element) {

    }

    public void moveElement(AppContext2 mainControl, VirtualElement element, int offset) {

    }

    public void copyElement(AppContext2 mainControl, VirtualElement element) {

    }

    public void pasteElement(AppContext2 mainControl, VirtualElement element) {

    }

    public void insertElement(AppContext2 mainControl, VirtualElement element, int identifier) {

    }

    public int getElementCount() {
        return 0;
    }

    public void resizeElement(AppContext2 mainControl, VirtualElement element, int guaTipsQty) {
    }

    public void setElementSize(AppContext2 mainControl, VirtualElement element, int size) {
    }

    public void groupElement(AppContext2 mainControl, VirtualElement element) {
    }

    public void ungroupElement(AppContext2 mainControl, VirtualElement element) {
    }

    public void deleteElement(AppContext2 mainControl, VirtualElement element) {
    }

    public void findElement(AppContext2 mainControl, VirtualElement element, ISolidObject virtualFind) {
    }

    public Object getElementData() {
        return null;
    }

    public void refreshElement(AppContext2 mainControl, VirtualElement element) {
    }

    public Object createStyleObject(TextStyleData properties) {
        return null;
    }

    public void createThumbnail(int width, int height, String thumbnailPath, int orgDataType) {

    }

    public void showObjects(AppContext2 mainControl) {

    }

    public void hideObjects(AppContext2 mainControl) {

    }

    public EditorState getEditorState() {
        return null;
    }

    public void applyZoomAndRender(AppContext2 appContext, int row, int col, int op, float factor) {
    }

    public CompoundEdit getCompoundEdit() {
        return null;
    }

    public void limitSelection(long[] locationData, int limitRow) {

    }

    public void rotateObject(ISolidObject so, double angle) {

    }

    public void clearCache() {
    }

    public Vector getObjects() {
        return null;
    }

    public String[] getObjectNames() {
        return null;
    }

    public void applyBorder(BorderState state, DataRange target) {
    }

    public void setRange(float range) {
    }

    public LayoutMarker getLayoutMarker(int cellid) {
        return null;
    }

    public void setShowGrid(boolean b) {

    }

    public void setShowGuides(boolean b) {
    }

    public void refreshUI(AppContext2 mainControl, int uiId) {
    }

    /**
     * The repaint switch is static on ChartPreviewModel, so it acts on every editor.
     */
    public void setPreviewRepaint(boolean repaint) {
        ChartPreviewModel.setRepaint(repaint);
    }

    public void replaceText(AppContext2 mainControl, String oldString, String newString) {
    }

    public void copyCells(DataRange src, DataRange dst, int[] rows, int[] cols) {
    }

    public void setPreferredArea(int width, int height) {
    }

    public void applyCharacterStyle(CharacterStyle attr) {
    }

    public int getHostMode() {
        return 0;
    }

    public boolean isPainted() {
        return painted;
    }

    public void setPainted(boolean b) {
        painted = b;
    }

    public int getZoomType() {
        return 0;
    }

    public SpellCheckController getSpellCheckController() {
        if (spellCheckController == null) {
            spellCheckController = new SpellCheckController(this);
        }
        return spellCheckController;
    }

    public ShapeStyle getStartStyle() {
        return startStyle;
    }

    public ShapeStyle getMiddleStyle() {
        return middleStyle;
    }

    public ShapeStyle getEndStyle() {
        return endStyle;
    }

    public void setStartStyle(ShapeStyle seg) {
        startStyle = seg;
    }

    public void setMiddleStyle(ShapeStyle seg) {
        middleStyle = seg;
    }

    public void setEndStyle(ShapeStyle seg) {
        endStyle = seg;
    }

    public boolean isSlopeEnabled() {
        return slopeEnabled;
    }

    public void setSlopeEnabled(boolean slope) {
        slopeEnabled = slope;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean highlight) {
        highlightEnabled = highlight;
    }

    public void setLastTime(long time) {
        lastTime = time;
    }

    public long getLastTime() {
        return lastTime;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long time) {
        timeStamp = time;
    }

    public void setUndoSuspended(boolean suspended) {
        undoSuspended = suspended;
    }

    public void setCampusMode(boolean beCampus) {
        campusMode = beCampus;
    }

    public boolean isCampusMode() {
        return campusMode;
    }

    /**
     * Types 12, 13 and 14 are the shape text types.
     */
    public boolean isShapeTextType() {
        int type = getEditorType();
        if (type != 12 && type != 13 && type != 14) {
            return false;
        }
        return true;
    }

    /**
     * One of those types whose content holder's solid object reports itself as JalsaLio.
     */
    public boolean isJalsaLioText() {
        int type = getEditorType();
        if (type == 12 || type == 13 || type == 14) {
            JalsaLioData data = getContentHolder();
            if (data != null) {
                ISolidObject obj = data.getSolidObject();
                if (obj != null && obj.isJalsaLio()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean canProcessGestureEvent(int gestureID) {
        return true;
    }

    /**
     * Gestures go to the marker, which needs to be set.
     */
    @Override
    public void processGestureEvent(GestureEvent e) {
        getMarker().processGesture(e);
    }

    /**
     * Made on first use and kept in the popupHelper field, which dispose releases.
     */
    public RulerController getRulerController() {
        if (popupHelper == null) {
            popupHelper = new RulerController(this);
        }
        return popupHelper;
    }

    public ParagraphLayoutButton getParagraphLayoutButton() {
        if (mainMenuBar == null) {
            mainMenuBar = new ParagraphLayoutButton(mainControl, this);
        }
        return mainMenuBar;
    }

    /**
     * Showing makes the button when needed and repaints when the effective input mode is 0; hiding
     * disposes it only when isDispose is true.
     */
    public void setParagraphLayoutButtonVisible(boolean visibale, boolean isDispose) {
        if (visibale) {
            getParagraphLayoutButton();
            mainMenuBar.setVisible(visibale);

            if (getEffectiveInputMode() == 0) {
                repaint();
            }
        } else if (mainMenuBar != null) {
            if (isDispose) {
                mainMenuBar.setVisible(visibale);
                mainMenuBar.dispose();
                mainMenuBar = null;
            } else {
                mainMenuBar.setVisible(visibale);
            }
        }
    }

    /**
     * Each committed character is sent through processKeyBinding as a KEY_TYPED event, so the
     * action list handles it like a typed key.
     */
    protected void dispatchCommittedText(InputMethodEvent ime) {
        AttributedCharacterIterator acit = ime.getText();
        if (acit != null) {
            int length = ime.getCommittedCharacterCount();

            // At most the committed count of characters is sent, and fewer when the text runs out.
            for (char c = acit.first(); length-- > 0 && c != AttributedCharacterIterator.DONE; c = acit.next()) {
                processKeyBinding(null, new KeyEvent(this, KeyEvent.KEY_TYPED, 0L, 0, 0, c),
                        JComponent.WHEN_FOCUSED, false);
            }
        }
    }

    public void showPasteMenu(boolean isShow, boolean isBand) {
        setPasteMenuHolderVisible(isShow);
    }

    public boolean isSimple() {
        return false;
    }

    /**
     * Asks the main control's action manager about action 864; a main control is needed.
     */
    public boolean isThesaurusEnabled() {
        return mainControl.getActionManager().isEnabled3(864);
    }

    @Override
    public boolean isDefaultStyle() {
        return false;
    }

    @Override
    public void setDefaultStyle(boolean defaultStyle) {
    }

    public int getRevisionCount() {
        return 0;
    }

    public boolean isPendingUpdate() {
        return pendingUpdate;
    }

    public void setPendingUpdate(boolean update) {
        pendingUpdate = update;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean b) {
        marked = b;
    }

    public int getFlagValue() {
        return flagValue;
    }

    public void setFlagValue(int i) {
        this.flagValue = i;
    }

    public String getRevisionText() {
        return revisionText;
    }

    public void setRevisionText(String noIsRectRevisionStr) {
        this.revisionText = noIsRectRevisionStr;
    }

    /**
     * Group G editors first look at the revision panel (task panel 4112): when its editor has the
     * focus nothing happens, when it is zoomed the focus goes to it.
     * needNotAutoPreventScrollIfLose true skips that check.
     */
    public void requestEditorFocus(boolean needNotAutoPreventScrollIfLose) {
        AppContext2 control = getMainControl();
        if (control != null && !needNotAutoPreventScrollIfLose && EditorHelper.isGroupG(getEditorType())) {
            ITaskPanel task = control.navPanel.getTaskPanel(4112);
            if (task != null && task instanceof RevisionPanel) {
                TextEditor revisionEditor = ((RevisionPanel) task).getView();
                if (revisionEditor != null) {
                    if (revisionEditor.hasFocus()) {
                        return;
                    }
                    if (((ZoomView) revisionEditor).isZoomed()) {
                        revisionEditor.requestFocusInWindow();
                        return;
                    }
                }
            }
        }
        // The Swing request is made directly, so requestFocus does not loop back here.
        super.requestFocus();
    }

    @Override
    public void requestFocus() {
        requestEditorFocus(false);
    }

    /**
     * The same revision panel check as requestEditorFocus, with false when the focus stays or goes
     * to the revision editor.
     */
    @Override
    public boolean requestFocusInWindow() {
        AppContext2 control = getMainControl();
        if (control != null && EditorHelper.isGroupG(getEditorType())) {
            ITaskPanel task = control.navPanel.getTaskPanel(4112);
            if (task != null && task instanceof RevisionPanel) {
                TextEditor revisionEditor = ((RevisionPanel) task).getView();
                if (revisionEditor != null) {
                    if (revisionEditor.hasFocus()) {
                        return false;
                    }
                    if (((ZoomView) revisionEditor).isZoomed()) {
                        revisionEditor.requestFocusInWindow();
                        return false;
                    }
                }
            }
        }
        return super.requestFocusInWindow();
    }

    public boolean isAttached() {
        return attached;
    }

    public void setAttached(boolean b) {
        attached = b;
    }

    public boolean isFloating() {
        return floating;
    }

    public void setFloating(boolean b) {
        floating = b;
    }

    public InputView getInputView() {
        return null;
    }

    public AppContext2 getOwnerControl() {
        return mainControl;
    }

    /**
     * Passes a new context to every helper that keeps one, then installs the context's undo
     * manager; the same context does nothing.
     */
    public void setMainControl(AppContext2 mainControl) {
        if (this.mainControl == mainControl) {
            return;
        }

        this.mainControl = mainControl;
        // Handlers, target, marker, its input listener, shape mediator and toolbar all take the
        // new context.
        if (formatHandler != null) {
            formatHandler.context = mainControl;
        }
        if (autoFormatTarget != null) {
            autoFormatTarget.mainControl = mainControl;
        }
        if (marker != null) {
            marker.mainControl = mainControl;
            if (marker instanceof ShapeMouseHandler) {
                ((ShapeMouseHandler) marker).setMainControl(mainControl);
                InputListener listener = ((ShapeMouseHandler) marker).getInputListener();
                if (listener != null) {
                    if (listener instanceof ContextMenuController) {
                        ((ContextMenuController) listener).setAppContext(mainControl);
                    } else if (listener instanceof ChartController) {
                        ((ChartController) listener).setMainControl(mainControl);
                    }
                }
            }
        }
        IShapeMediator mediator = getShapeMediator();
        if (mediator != null) {
            if (mediator instanceof ShapeEditor) {
                ((ShapeEditor) mediator).setMainControl(mainControl);
            } else {
                mediator.setMainControl(mainControl);
            }
            IToolbarInfo toolbarInfo = mediator.getToolbarInfo();
            if (toolbarInfo != null) {
                toolbarInfo.setMainControl(mainControl);
            }
        }

        DocumentModel doc = getDocument();
        if (doc != null && doc instanceof WpDocument) {
            doc.setAppContext(mainControl);
        }

        if (actionHandler != null && actionHandler instanceof FormatController) {
            ((FormatController) actionHandler).setMainControl(mainControl);
        }
        // Only AutoFormatAction entries of the key and primary tables hold a context.
        if (keyActions != null) {
            Enumeration enumeration = keyActions.elements();
            if (enumeration != null) {
                while (enumeration.hasMoreElements()) {
                    Action action = (Action) enumeration.nextElement();
                    if (action instanceof AutoFormatAction) {
                        ((AutoFormatAction) action).setMainControl(mainControl);
                    }
                }
            }
        }
        if (primaryActions != null) {
            Enumeration enumeration = primaryActions.elements();
            if (enumeration != null) {
                while (enumeration.hasMoreElements()) {
                    Action action = (Action) enumeration.nextElement();
                    if (action instanceof AutoFormatAction) {
                        ((AutoFormatAction) action).setMainControl(mainControl);
                    }
                }
            }
        }
        // The undo manager of the new context goes to the document, so undo follows the window.
        setUndoManager(KitState.getUndoManager(mainControl));
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean b) {
        suspended = b;
    }

    public void setUseThemeFonts(boolean b) {
        useThemeFonts = b;
    }

    public boolean isUseThemeFonts() {
        return useThemeFonts;
    }

    /**
     * Off the event thread the repaint is posted with invokeLater.
     */
    @Override
    public void repaint() {
        if (SwingUtilities.isEventDispatchThread()) {
            super.repaint();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    TextEditor.super.repaint();
                }
            });
        }
    }

    /**
     * Off the event thread the Swing focus request is posted, skipping requestEditorFocus.
     */
    public void requestFocusLater() {
        if (SwingUtilities.isEventDispatchThread()) {
            super.requestFocus();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    TextEditor.super.requestFocus();
                }
            });
        }
    }

    /**
     * On the event thread this calls the overridden requestFocusInWindow, so the revision panel
     * check applies.
     */
    public void requestFocusInWindowLater() {
        if (SwingUtilities.isEventDispatchThread()) {
            requestFocusInWindow();
        } else {
            SwingUtilities.invokeLater(new FocusWindowTask(this, this));
        }
    }

    public void setHiddenMode(boolean b) {
        hiddenMode = b;
    }

    public boolean isHiddenMode() {
        return hiddenMode;
    }

    /**
     * True for type 14 while the content's solid object has a temp object.
     */
    public boolean isTempObjectEditing() {
        if (getEditorType() == 14) {
            JalsaLioData data = getContentHolder();

            if (data != null && data.getSolidObject() != null
                    && data.getSolidObject().getTempObject() != null) {

                // A side effect: the caret is hidden while the temp object is edited.
                if (getCaret() != null) {
                    getCaret().setVisibleFlag(false);
                }

                return true;
            }
        }

        return false;
    }

    // The caret and selection, the view mode and zoom, undo grouping, held updates and the
    // display and input flags of the editor.

    public AppContext2 getContext() {
        return getMainControl();
    }

    /** The view state (display mode, view mode) of the window this editor shows its document in. */
    public ViewState getViewState() {
        AppContext2 context = getMainControl();
        return context == null ? null : context.getViewState();
    }

    /** Whether this editor has the input of its window. */
    public boolean isActive() {
        AppContext2 context = getMainControl();
        return context != null && EditorHelper.getActiveEditor(context) == this;
    }

    /**
     * Makes this editor the one that has the input of its window, or, with false, takes the input
     * from it when it has it (the window then falls back to its main editor).
     */
    public void setActive(boolean active) {
        // Taking the input only works when the window's current editor is this one.
        AppContext2 context = getMainControl();
        if (active) {
            EditorHelper.setActiveEditor(context, this);
        } else if (context != null && context.currentEditor == this) {
            EditorHelper.setActiveEditor(context, null);
        }
    }

    public long getCaretPosition() {
        return getCaret().getDot();
    }

    /**
     * The selected ranges as start and end pairs, or null while one range is selected.
     */
    public long[] getSelectionRanges() {
        return getCaret().getSelectionRanges();
    }

    /**
     * The selection in the form of getSelectionData (the count at index 0, start and end pairs
     * from index 2), or null when nothing is selected.
     */
    public long[] getSelections() {
        // null when there are no separate ranges and the one range is empty.
        if (getMultiSelection() == null && getSelectionStart() == getSelectionEnd()) {
            return null;
        }
        return getSelectionData();
    }

    /**
     * The shape mediator when it is a ShapeEditor, else null.
     */
    public ShapeEditor getShapeEditor() {
        IShapeMediator mediator = getShapeMediator();
        return mediator instanceof ShapeEditor ? (ShapeEditor) mediator : null;
    }

    /**
     * The controller that runs the format commands on this editor: the action handler when it is
     * one, else one made on first use.
     */
    public FormatController getController() {
        // The action handler wins when it is a FormatController.
        if (actionHandler instanceof FormatController) {
            return (FormatController) actionHandler;
        }
        if (formatController == null) {
            formatController = new FormatController(getMainControl());
        }
        return formatController;
    }

    /** Sets the controller getController returns when the action handler is not one. */
    public void setFormatController(FormatController controller) {
        formatController = controller;
    }

    public int getViewMode() {
        return getViewType();
    }

    public float getZoomFactor() {
        return getZoom();
    }

    // Undo edits: beginEdit opens one, endEdit closes it; the name may come before or after the
    // close.

    /**
     * Closes the open edit under the name given by setEditName.
     */
    public void endEdit() {
        // The name is used once: it is cleared before the edit closes, so a later close has none
        // unless named again.
        String name = editName;
        editName = null;
        endEdit(name);
    }

    /**
     * Names the open edit, or the edit closed last when none is open.
     */
    public void setEditName(String name) {
        UndoManager manager = getUndoManager();
        if (manager != null && manager.getCurrentEdit() != null) {
            editName = name;
        } else if (closedEdit != null) {
            closedEdit.setName(name);
        }
    }

    /**
     * true opens an edit and false closes it under the name given to setEditName.
     */
    public void setBatchEditing(boolean batch) {
        if (batch) {
            beginEdit();
        } else {
            endEdit();
        }
    }

    /**
     * Holds back the format-state updates until the matching endUpdate, which then updates the
     * format state and repaints once.
     */
    public void beginUpdate() {
        // Only the outer call turns updates off: begin, begin, end keeps them off and the second
        // end turns them on.
        if (updateDepth++ == 0) {
            setUpdateEnabled(false);
        }
    }

    /**
     * Extra endUpdate calls without a beginUpdate do nothing.
     */
    public void endUpdate() {
        if (updateDepth > 0 && --updateDepth == 0) {
            setUpdateEnabled(true);
            updateFormatState();
            repaint();
        }
    }

    /**
     * Updates the format state and repaints without waiting for endUpdate.
     */
    public void refresh() {
        updateFormatState();
        repaint();
    }

    /**
     * The document when it is a TextDocument, else null.
     */
    public TextDocument getTextDocument() {
        DocumentModel doc = getDocument();
        return doc instanceof TextDocument ? (TextDocument) doc : null;
    }

    /**
     * Reads the document's track-changes setting.
     */
    public boolean isRevisionMode() {
        return getDocument().isTrackChanges();
    }

    /**
     * Drops the selection and leaves the caret at the dot.
     */
    public void clearSelection() {
        getCaret().resetSelection();
    }

    public Rectangle getCaretBounds() {
        return getCaret().getCaretBounds();
    }

    public void refreshCaret() {
        getCaret().updateCaretBounds();
    }

    public void setAdjusting(boolean adjusting) {
        getCaret().setAdjusting(adjusting);
    }

    public void setNotifying(boolean notifying) {
        getCaret().setUpdate(notifying);
    }

    public CellRef getCellRef() {
        return getInputAttributes();
    }

    public RulerController getPopupHelper() {
        return popupHelper;
    }

    public boolean hasCustomPopup() {
        return getPopupMenu() != null;
    }

    public void setViewMode(int mode) {
        setViewType(mode);
    }



    /**
     * Turns the layout listener back on and repaints.
     */
    public void resumeLayout() {
        updateLayout();
        repaint();
    }

    /** Begins a run of edits or selection changes: painting is held until onSelectionEnd. */
    public void onSelectionStart() {
        setPaintEnabled(false);
    }

    /** Ends a run of edits or selection changes: painting resumes and the editor repaints once. */
    public void onSelectionEnd() {
        setPaintEnabled(true);
        repaint();
    }

    /**
     * Scrolls the viewport that holds the editor so that the point is its top-left corner.
     */
    public void scrollTo(Point point) {
        Container parent = getParent();
        if (parent instanceof JViewport) {
            ((JViewport) parent).setViewPosition(point);
        } else {
            // Outside a viewport a 1 x 1 rectangle at the point is scrolled into view.
            scrollRectToVisible(new Rectangle(point.x, point.y, 1, 1));
        }
    }

    public void scrollTo(int x, int y) {
        scrollTo(new Point(x, y));
    }

    /**
     * The size of the viewport that shows the editor, or the editor's own size outside one.
     */
    public Dimension getViewportSize() {
        Container parent = getParent();
        return parent instanceof JViewport ? ((JViewport) parent).getExtentSize() : getSize();
    }

    /**
     * Ends the composition and tells the input context.
     */
    public void endComposition() {
        endComposition(true);
    }

    public boolean hasMultiSelection() {
        return getMultiSelection() != null;
    }

    public void showCaret() {
        getCaret().setVisibleFlag(true);
    }


    /**
     * The name is given after the edit opens, so setEditName stores it for the open edit.
     */
    public void startUndoGroup(String name) {
        beginEdit();
        setEditName(name);
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(int mode) {
        currentMode = mode;
    }

    /**
     * The protection mode of the document in this editor (form filling, review ...), 0 when it
     * has none.
     */
    public int getMode() {
        return protectionMode;
    }

    public void setMode(int mode) {
        protectionMode = mode;
    }

    /**
     * Whether an undo edit is open (between beginEdit and endEdit).
     */
    public boolean isEditing() {
        // Open means the undo manager has a current edit.
        return getUndoManager() != null && getUndoManager().getCurrentEdit() != null;
    }

    public boolean isShowSpaces() {
        return showSpaces;
    }

    /**
     * The show flags repaint at once; what they draw is decided in the painting code.
     */
    public void setShowSpaces(boolean show) {
        showSpaces = show;
        repaint();
    }

    public boolean isShowTabs() {
        return showTabs;
    }

    public void setShowTabs(boolean show) {
        showTabs = show;
        repaint();
    }

    public boolean isShowBreaks() {
        return showBreaks;
    }

    public void setShowBreaks(boolean show) {
        showBreaks = show;
        repaint();
    }

    public boolean isShowHidden() {
        return showHidden;
    }

    public void setShowHidden(boolean show) {
        showHidden = show;
        repaint();
    }

    public boolean isShowParagraphMarks() {
        return showParagraphMarks;
    }

    public void setShowParagraphMarks(boolean show) {
        showParagraphMarks = show;
        repaint();
    }

    /**
     * Only stores the switch.
     */
    public void setMouseEnabled(boolean enabled) {
        mouseEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isForceEdit() {
        return forceEdit;
    }

    public void setForceEdit(boolean force) {
        forceEdit = force;
    }

    public boolean isFormulaEditing() {
        return formulaEditing;
    }

    public void setFormulaEditing(boolean editing) {
        formulaEditing = editing;
    }

    public boolean isDndDragging() {
        return dndDragging;
    }

    public void setDndDragging(boolean dragging) {
        dndDragging = dragging;
    }

    public boolean isDropPending() {
        return dropPending;
    }

    public void setDropPending(boolean pending) {
        dropPending = pending;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * Whether the selection is a block (column) selection.
     */
    public boolean isBlockSelection() {
        CaretState caret = getCaret();
        return caret != null && caret.isBlockFlag();
    }

    public boolean isCellSelection() {
        return cellSelection;
    }

    /**
     * A new cell selection starts as not moved.
     */
    public void setCellSelection(boolean selection) {
        cellSelection = selection;
        cellSelectionMoved = false;
    }

    public boolean isCellSelectionMoved() {
        return cellSelectionMoved;
    }

    public void setCellSelectionMoved(boolean moved) {
        cellSelectionMoved = moved;
    }

    /**
     * Brings the caret bounds up to date and returns the selection as getSelectionData does.
     */
    public long[] updateSelection() {
        CaretState caret = getCaret();
        if (caret != null) {
            caret.updateCaretBounds();
        }
        return getSelectionData();
    }

    /**
     * Refreshes the caret bounds and repaints.
     */
    public void refreshSelection() {
        updateSelection();
        repaint();
    }

    /**
     * Drops the selection, then updates the format state for the caret position.
     */
    public void clearSelectionState() {
        clearSelection();
        updateFormatState();
    }

    /** The fixed end of the selection: the caret's mark. */
    public long getAnchorPosition() {
        return getCaret().getMark();
    }

    /**
     * Whether the layout has placed the position yet.
     */
    public boolean isPositionLaidOut(long pos, boolean backward) {
        return modelToView(pos, backward) != null;
    }

    /**
     * 0 without margins.
     */
    public int getTopInset() {
        return margins == null ? 0 : margins.top;
    }

    /** The selection mode of the caret (1 selects by words ...). */
    public int getSelectionMode() {
        return getCaret().getSelectionMode();
    }

    /** Whether the document in this editor is protected. */
    public boolean isProtected() {
        // EditorHelper decides for the current document.
        return EditorHelper.isProtected(getDocument());
    }

    /** Tells the status listener that the state of the editor changed. */
    public void updateStatus() {
        // Goes through notifyStatusChange with type and value 0, which tells the status listener
        // when one is set.
        notifyStatusChange(0, 0);
    }

}
