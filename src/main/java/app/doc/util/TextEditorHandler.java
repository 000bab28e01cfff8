/*
 * Configures a text view as one of four inline form controls and removes that setup again. install
 * picks a setup routine by mode (15 text field, 16 text area, 17 password field, 18 text pane),
 * and every routine starts with configureView. configureView first attaches helper objects (status
 * control, control handler, caret, selection layer, text support, input handler, layout), reusing
 * any the view already holds, then registers listeners and switches off document features. Each
 * routine then sets a border, hands one of the four key tables to the key binder, builds a
 * TextFlow stored in slot 6 of the view's flow table and sets edit types; uninstall only removes
 * listeners, timer and command handler, and dispose drops the view so the handler cannot be used
 * again.
 */
package app.doc.util;

import game.commonkit.DlgUtility;
import emo.commonkit.font.TextFontHelper;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.ShapeEditor;
import app.editor.input.CaretPainter;
import app.editor.input.RangeSelection;
import app.editor.input.SelectionUtil;
import app.sheet.input2.SheetSelectionScroller;
import app.text.run.LineChain;
import app.text.run.TextFlow;
import app.view.text.caret.CaretState;
import app.text.core.edit.SelectionLayer;
import app.text.core.edit.InputModeHandler;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.geom.render.Bounds;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ShapeView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Hashtable;

import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

/**
 * Handler for inline text editing in controls: text fields, text areas,
 * text panes and password fields.
 */
public class TextEditorHandler implements InputModeHandler {

    /**
     * Attribute set returned by getTextShape while editing is inactive; it is created on the first
     * such call, rewritten in place on later calls and disposed in dispose.
     */
    private AttributeSet2 setup;
    /**
     * The view every method configures or reads; it is set only by the constructor and set to null
     * by dispose, after which any method that reaches it throws NullPointerException.
     */
    private ActionContext view;

    //   Mode identifies the type of control being edited
    private int mode;

    //   Routes mouse events to appropriate handlers
    private HitState mouseHandler;

    //   Tracks whether text editing is currently active
    private boolean active;
    protected Bounds support = new Bounds();

    // Key tables per control type
    public int[] fieldKeymap;
    /**
     * The key tables are public, built per instance in the constructor and passed to the view's
     * key binder by the matching setup routine; dispose sets all four to null.
     */
    public int[] areaKeymap;
    public int[] paneKeymap;
    public int[] passwordKeymap;

    /**
     * Constructs a TextEditorHandler for the specified view and mode.
     *
     * @param targetView the view to attach the handler to
     * @param controlMode 15 text field, 16 text area, 17 password field, 18 text pane
     */
    public TextEditorHandler(ActionContext targetView, int controlMode) {
        // The constructor only fills the four key tables and records mode and view; nothing on the
        // view changes until install or initialize runs. The mode is not checked, so a value other
        // than 15 to 18 makes install and uninstall skip every setup and teardown routine.
        int[] fieldKeys = new int[78];
        fieldKeys[1] = 8;
        fieldKeys[3] = 36;
        fieldKeys[5] = 35;
        fieldKeys[7] = 127;
        fieldKeys[9] = 39;
        fieldKeys[11] = 37;
        fieldKeys[13] = 39;
        fieldKeys[15] = 37;
        fieldKeys[16] = 2;
        fieldKeys[17] = 65;
        fieldKeys[18] = 2;
        fieldKeys[19] = 67;
        fieldKeys[20] = 2;
        fieldKeys[21] = 8;
        fieldKeys[22] = 2;
        fieldKeys[23] = 86;
        fieldKeys[24] = 2;
        fieldKeys[25] = 88;
        fieldKeys[26] = 2;
        fieldKeys[27] = 37;
        fieldKeys[28] = 2;
        fieldKeys[29] = 37;
        fieldKeys[30] = 2;
        fieldKeys[31] = 39;
        fieldKeys[32] = 2;
        fieldKeys[33] = 39;
        fieldKeys[34] = 2;
        fieldKeys[35] = 36;
        fieldKeys[36] = 2;
        fieldKeys[37] = 35;
        fieldKeys[38] = 2;
        fieldKeys[39] = 90;
        fieldKeys[40] = 2;
        fieldKeys[41] = 89;
        fieldKeys[42] = 2;
        fieldKeys[43] = 127;
        fieldKeys[44] = 3;
        fieldKeys[45] = 37;
        fieldKeys[46] = 3;
        fieldKeys[47] = 37;
        fieldKeys[48] = 3;
        fieldKeys[49] = 39;
        fieldKeys[50] = 3;
        fieldKeys[51] = 39;
        fieldKeys[52] = 3;
        fieldKeys[53] = 36;
        fieldKeys[54] = 3;
        fieldKeys[55] = 35;
        fieldKeys[56] = 1;
        fieldKeys[57] = 36;
        fieldKeys[58] = 1;
        fieldKeys[59] = 35;
        fieldKeys[60] = 1;
        fieldKeys[61] = 38;
        fieldKeys[62] = 1;
        fieldKeys[63] = 38;
        fieldKeys[64] = 1;
        fieldKeys[65] = 9;
        fieldKeys[66] = 1;
        fieldKeys[67] = 37;
        fieldKeys[68] = 1;
        fieldKeys[69] = 37;
        fieldKeys[70] = 1;
        fieldKeys[71] = 39;
        fieldKeys[72] = 1;
        fieldKeys[73] = 39;
        fieldKeys[74] = 1;
        fieldKeys[75] = 127;
        fieldKeys[76] = 1;
        fieldKeys[77] = 155;
        this.fieldKeymap = fieldKeys;
        // Table handed to the key binder by setupTextArea.
        int[] areaKeys = new int[120];
        areaKeys[1] = 8;
        areaKeys[3] = 9;
        areaKeys[5] = 10;
        areaKeys[7] = 33;
        areaKeys[9] = 34;
        areaKeys[11] = 35;
        areaKeys[13] = 36;
        areaKeys[15] = 37;
        areaKeys[17] = 37;
        areaKeys[19] = 38;
        areaKeys[21] = 38;
        areaKeys[23] = 39;
        areaKeys[25] = 39;
        areaKeys[27] = 40;
        areaKeys[29] = 40;
        areaKeys[31] = 127;
        areaKeys[32] = 1;
        areaKeys[33] = 33;
        areaKeys[34] = 1;
        areaKeys[35] = 34;
        areaKeys[36] = 1;
        areaKeys[37] = 35;
        areaKeys[38] = 1;
        areaKeys[39] = 36;
        areaKeys[40] = 1;
        areaKeys[41] = 37;
        areaKeys[42] = 1;
        areaKeys[43] = 37;
        areaKeys[44] = 1;
        areaKeys[45] = 38;
        areaKeys[46] = 1;
        areaKeys[47] = 38;
        areaKeys[48] = 1;
        areaKeys[49] = 39;
        areaKeys[50] = 1;
        areaKeys[51] = 39;
        areaKeys[52] = 1;
        areaKeys[53] = 40;
        areaKeys[54] = 1;
        areaKeys[55] = 40;
        areaKeys[56] = 1;
        areaKeys[57] = 127;
        areaKeys[58] = 1;
        areaKeys[59] = 155;
        areaKeys[60] = 2;
        areaKeys[61] = 8;
        areaKeys[62] = 2;
        areaKeys[63] = 35;
        areaKeys[64] = 2;
        areaKeys[65] = 36;
        areaKeys[66] = 2;
        areaKeys[67] = 37;
        areaKeys[68] = 2;
        areaKeys[69] = 37;
        areaKeys[70] = 2;
        areaKeys[71] = 38;
        areaKeys[72] = 2;
        areaKeys[73] = 38;
        areaKeys[74] = 2;
        areaKeys[75] = 39;
        areaKeys[76] = 2;
        areaKeys[77] = 39;
        areaKeys[78] = 2;
        areaKeys[79] = 40;
        areaKeys[80] = 2;
        areaKeys[81] = 40;
        areaKeys[82] = 2;
        areaKeys[83] = 65;
        areaKeys[84] = 2;
        areaKeys[85] = 67;
        areaKeys[86] = 2;
        areaKeys[87] = 86;
        areaKeys[88] = 2;
        areaKeys[89] = 88;
        areaKeys[90] = 2;
        areaKeys[91] = 90;
        areaKeys[92] = 2;
        areaKeys[93] = 89;
        areaKeys[94] = 2;
        areaKeys[95] = 127;
        areaKeys[96] = 3;
        areaKeys[97] = 33;
        areaKeys[98] = 3;
        areaKeys[99] = 34;
        areaKeys[100] = 3;
        areaKeys[101] = 36;
        areaKeys[102] = 3;
        areaKeys[103] = 35;
        areaKeys[104] = 3;
        areaKeys[105] = 37;
        areaKeys[106] = 3;
        areaKeys[107] = 37;
        areaKeys[108] = 3;
        areaKeys[109] = 38;
        areaKeys[110] = 3;
        areaKeys[111] = 38;
        areaKeys[112] = 3;
        areaKeys[113] = 39;
        areaKeys[114] = 3;
        areaKeys[115] = 39;
        areaKeys[116] = 3;
        areaKeys[117] = 40;
        areaKeys[118] = 3;
        areaKeys[119] = 40;
        this.areaKeymap = areaKeys;
        // Table handed to the key binder by setupTextPane.
        int[] paneKeys = new int[118];
        paneKeys[1] = 8;
        paneKeys[3] = 9;
        paneKeys[5] = 10;
        paneKeys[7] = 33;
        paneKeys[9] = 34;
        paneKeys[11] = 35;
        paneKeys[13] = 36;
        paneKeys[15] = 37;
        paneKeys[17] = 37;
        paneKeys[19] = 38;
        paneKeys[21] = 38;
        paneKeys[23] = 39;
        paneKeys[25] = 39;
        paneKeys[27] = 40;
        paneKeys[29] = 40;
        paneKeys[31] = 127;
        paneKeys[32] = 1;
        paneKeys[33] = 33;
        paneKeys[34] = 1;
        paneKeys[35] = 34;
        paneKeys[36] = 1;
        paneKeys[37] = 35;
        paneKeys[38] = 1;
        paneKeys[39] = 36;
        paneKeys[40] = 1;
        paneKeys[41] = 37;
        paneKeys[42] = 1;
        paneKeys[43] = 37;
        paneKeys[44] = 1;
        paneKeys[45] = 38;
        paneKeys[46] = 1;
        paneKeys[47] = 38;
        paneKeys[48] = 1;
        paneKeys[49] = 39;
        paneKeys[50] = 1;
        paneKeys[51] = 39;
        paneKeys[52] = 1;
        paneKeys[53] = 40;
        paneKeys[54] = 1;
        paneKeys[55] = 40;
        paneKeys[56] = 1;
        paneKeys[57] = 155;
        paneKeys[58] = 2;
        paneKeys[59] = 8;
        paneKeys[60] = 2;
        paneKeys[61] = 35;
        paneKeys[62] = 2;
        paneKeys[63] = 36;
        paneKeys[64] = 2;
        paneKeys[65] = 37;
        paneKeys[66] = 2;
        paneKeys[67] = 37;
        paneKeys[68] = 2;
        paneKeys[69] = 38;
        paneKeys[70] = 2;
        paneKeys[71] = 38;
        paneKeys[72] = 2;
        paneKeys[73] = 39;
        paneKeys[74] = 2;
        paneKeys[75] = 39;
        paneKeys[76] = 2;
        paneKeys[77] = 40;
        paneKeys[78] = 2;
        paneKeys[79] = 40;
        paneKeys[80] = 2;
        paneKeys[81] = 65;
        paneKeys[82] = 2;
        paneKeys[83] = 67;
        paneKeys[84] = 2;
        paneKeys[85] = 86;
        paneKeys[86] = 2;
        paneKeys[87] = 88;
        paneKeys[88] = 2;
        paneKeys[89] = 90;
        paneKeys[90] = 2;
        paneKeys[91] = 89;
        paneKeys[92] = 2;
        paneKeys[93] = 127;
        paneKeys[94] = 3;
        paneKeys[95] = 33;
        paneKeys[96] = 3;
        paneKeys[97] = 34;
        paneKeys[98] = 3;
        paneKeys[99] = 36;
        paneKeys[100] = 3;
        paneKeys[101] = 35;
        paneKeys[102] = 3;
        paneKeys[103] = 37;
        paneKeys[104] = 3;
        paneKeys[105] = 37;
        paneKeys[106] = 3;
        paneKeys[107] = 38;
        paneKeys[108] = 3;
        paneKeys[109] = 38;
        paneKeys[110] = 3;
        paneKeys[111] = 39;
        paneKeys[112] = 3;
        paneKeys[113] = 39;
        paneKeys[114] = 3;
        paneKeys[115] = 40;
        paneKeys[116] = 3;
        paneKeys[117] = 40;
        this.paneKeymap = paneKeys;
        // Table handed to the key binder by setupPasswordField.
        int[] passwordKeys = new int[68];
        passwordKeys[1] = 8;
        passwordKeys[3] = 36;
        passwordKeys[5] = 35;
        passwordKeys[7] = 127;
        passwordKeys[9] = 39;
        passwordKeys[11] = 37;
        passwordKeys[13] = 39;
        passwordKeys[15] = 37;
        passwordKeys[16] = 2;
        passwordKeys[17] = 86;
        passwordKeys[18] = 2;
        passwordKeys[19] = 8;
        passwordKeys[20] = 2;
        passwordKeys[21] = 65;
        passwordKeys[22] = 2;
        passwordKeys[23] = 37;
        passwordKeys[24] = 2;
        passwordKeys[25] = 37;
        passwordKeys[26] = 2;
        passwordKeys[27] = 39;
        passwordKeys[28] = 2;
        passwordKeys[29] = 39;
        passwordKeys[30] = 2;
        passwordKeys[31] = 36;
        passwordKeys[32] = 2;
        passwordKeys[33] = 35;
        passwordKeys[34] = 2;
        passwordKeys[35] = 127;
        passwordKeys[36] = 3;
        passwordKeys[37] = 37;
        passwordKeys[38] = 3;
        passwordKeys[39] = 37;
        passwordKeys[40] = 3;
        passwordKeys[41] = 39;
        passwordKeys[42] = 3;
        passwordKeys[43] = 39;
        passwordKeys[44] = 3;
        passwordKeys[45] = 36;
        passwordKeys[46] = 3;
        passwordKeys[47] = 35;
        passwordKeys[48] = 1;
        passwordKeys[49] = 36;
        passwordKeys[50] = 1;
        passwordKeys[51] = 35;
        passwordKeys[52] = 1;
        passwordKeys[53] = 38;
        passwordKeys[54] = 1;
        passwordKeys[55] = 38;
        passwordKeys[56] = 1;
        passwordKeys[57] = 37;
        passwordKeys[58] = 1;
        passwordKeys[59] = 37;
        passwordKeys[60] = 1;
        passwordKeys[61] = 39;
        passwordKeys[62] = 1;
        passwordKeys[63] = 39;
        passwordKeys[64] = 1;
        passwordKeys[65] = 127;
        passwordKeys[66] = 1;
        passwordKeys[67] = 155;
        this.passwordKeymap = passwordKeys;
        this.mode = controlMode;
        this.view = targetView;
    }

    /**
     * Initializes this handler.
     *
     * <p>Delegates to {@link #install()}.</p>
     */
    public void initialize() {
        this.install();
    }

    /**
     * Installs this handler into the view according to its mode.
     */
    @Override
    public void install() {
        // An unknown mode matches no branch, so only the focus check below runs.
        if (this.mode == 15) {
            this.setupTextField();
        } else if (this.mode == 16) {
            this.setupTextArea();
        } else if (this.mode == 18) {
            this.setupTextPane();
        } else if (this.mode == 17) {
            this.setupPasswordField();
        }

        // Runs after the setup so that a view that already has focus gets edit type 2 applied on
        // top of the type 9 left by configureInputState; for the password field this is the only
        // place where edit type 2 is applied.
        if (this.view.focused) {
            this.view.getInputHandler().applyEditType((byte)2);
        }

    }

    /**
     * Uninstalls this handler from the view, removing its listeners.
     */
    @Override
    public void uninstall() {
        // Every teardown routine makes the same detachListeners call; the border, key table, flow
        // and edit types set at install stay on the view.
        if (this.mode == 15) {
            this.teardownTextField();
        } else if (this.mode == 16) {
            this.teardownTextArea();
        } else if (this.mode == 18) {
            this.teardownTextPane();
        } else if (this.mode == 17) {
            this.teardownPasswordField();
        }

    }

    /**
     * Stores 9 as both the current and the last edit type and applies 9 only for an embedded view.
     * The setups call this after setEditType(2), so the stored type is 9 when it returns; the text
     * field, area and pane setups then apply type 2 afterwards.
     */
    private void configureInputState() {
        this.view.getInputHandler().setEditType((byte)9);
        this.view.getInputHandler().setLastEditType((byte)9);
        if (this.view.isEmbedded()) {
            this.view.getInputHandler().applyEditType((byte)9);
        }

    }

    /**
     * Each getter returns the view's existing object or a new one, and the status control and
     * control handler are shared through the view's client table. The input handler is set last,
     * and configureView depends on it being present before it registers mouse listeners.
     */
    public void attachHelpers() {
        if (this.view.isEmbedded()) {
            this.view.setStatusControl(this.getStatusControl());
        }

        this.view.setControlHandler(this.getControlHandler());
        this.view.setCaret(this.getCaret());
        this.view.setSelectionLayer(this.getHighlighter());
        this.view.setTextSupport(this.getTextSupport());
        this.view.setInputHandler(this.getInputHandler());
    }

    /**
     * Order matters: attachHelpers must run first because the listener calls below use
     * view.getInputHandler() and the stroke-width call uses view.getCaret(), which can be null
     * until attachHelpers has set them.
     */
    private void configureView() {
        this.attachHelpers();
        this.attachRenderer();
        this.view.addMouseListener(this.view.getInputHandler());
        this.view.addMouseMotionListener(this.view.getInputHandler());
        // A fresh delay timer and command handler are created on every install; detachListeners
        // clears both.
        this.view.setDelayTimer(new DelayTimer());
        this.view.setCommandHandler(new EditCommandHandler(this.view.getContext()));
        // Switches off multi-select, drag select, auto format, spell check, auto correct, change
        // tracking, marks, links and field shading, and zeroes all four insets.
        this.view.setMultiSelectEnabled(false);
        this.view.setDragSelectEnabled(false);
        this.view.setAutoFormatEnabled(false);
        this.view.setSpellCheckEnabled(false);
        this.view.setAutoCorrectEnabled(false);
        this.view.setTrackChangesEnabled(false);
        this.view.setMarksVisible(false);
        this.view.setLinksEnabled(false);
        this.view.getCaret().setStrokeWidth(1.0F);
        this.view.setFieldShadingVisible(false);
        this.view.setLeftInset(0);
        this.view.setTopInset(0);
        this.view.setRightInset(0);
        this.view.setBottomInset(0);
        this.view.setControlMode(true);
    }

    public void attachRenderer() {
        this.view.setTextLayout(this.getTextLayout());
    }

    /**
     * Undoes only the listener, timer and command handler registration from configureView. The
     * listeners removed are whatever view.getInputHandler() returns now, so they match the
     * installed ones only if the view's input handler was not replaced after install.
     */
    private void detachListeners() {
        this.view.removeMouseListener(this.view.getInputHandler());
        this.view.removeMouseMotionListener(this.view.getInputHandler());
        this.view.clearDelayTimer();
        this.view.clearCommandHandler();
    }

    /**
     * Focus traversal keys are enabled only here and in setupPasswordField; the area and pane
     * setups leave that setting unchanged.
     */
    private void setupTextField() {
        this.view.setFocusTraversalKeysEnabled(true);
        this.configureView();
        Border border = this.view.getBorder();
        // A border is installed only when the view has none or its current one is a UIResource,
        // the Swing marker for values set by the look and feel; a border set by application code
        // is kept.
        if (border == null || border instanceof UIResource) {
            this.view.setBorder(UIManager.getBorder("TextField" + ".border"));
        }

        DocumentModel model = this.view.getDocument();
        CellFormat format = model.getEditor();
        AttributeSet2 attrs = new AttributeSet2();
        // Vertical alignment 1 is written into a fresh attribute set and applied to document range
        // 0 to 1; the area and pane setups skip this step.
        format.setVerticalAlignment(attrs, 1);
        model.applyAttributes(0L, 1L, attrs);
        this.view.getKeyBinder().setKeyTable(this.fieldKeymap);
        this.view.getInputHandler().setEditType((byte)2);
        int docType = model.getDocType();
        // The root element is fetched with a fixed key when the document type is 7 and with 0
        // otherwise; the text field and password field pass (1, 0) as the last two arguments,
        // while area and pane pass (0, 2).
        TextFlow flow = new TextFlow(model, model.getRootElement(docType == 7 ? 5764607523034234880L : 0L), this.view.getFlowContainer().getFlowTable(), new LineChain(), docType, true, (short)1, (short)0);
        // All four setup routines put their flow in the same slot 6.
        this.view.getFlowContainer().getFlowTable().putFlow((byte)6, flow);
        this.configureInputState();
        this.view.setShapeEditor(new ShapeEditor(100));
        // Only a view whose exact runtime class name equals this string skips the type-2 apply and
        // the editable and selectable flags; any other class, including a subclass of that editor,
        // gets all three.
        if (!this.view.getClass().getName().equals("emo.ebeans.EComboItem$Editor")) {
            this.view.getInputHandler().applyEditType((byte)2);
            this.view.setContentEditable(true);
            this.view.setContentSelectable(true);
        }

    }

    private void teardownTextField() {
        this.detachListeners();
    }

    /**
     * Unlike the single-line setups, this leaves focus traversal alone, applies no alignment, and
     * binds shift ENTER and ctrl ENTER to separate PanelAction instances built with arguments 0
     * and 10.
     */
    private void setupTextArea() {
        this.configureView();
        Border border = this.view.getBorder();
        if (border == null || border instanceof UIResource) {
            this.view.setBorder(UIManager.getBorder("TextArea" + ".border"));
        }

        this.view.getInputHandler().setEditType((byte)2);
        this.view.getKeyBinder().setKeyTable(this.areaKeymap);
        this.view.registerKeyAction("shift ENTER", new PanelAction(this.view.getContext(), 0, 10), 0);
        this.view.registerKeyAction("ctrl ENTER", new PanelAction(this.view.getContext(), 0, 10), 0);
        DocumentModel model = this.view.getDocument();
        int docType = model.getDocType();
        TextFlow flow = new TextFlow(model, model.getRootElement(docType == 7 ? 5764607523034234880L : 0L), this.view.getFlowContainer().getFlowTable(), new LineChain(), docType, true, (short)0, (short)2);
        this.view.getFlowContainer().getFlowTable().putFlow((byte)6, flow);
        this.configureInputState();
        this.view.setShapeEditor(new ShapeEditor(100));
        this.view.getInputHandler().applyEditType((byte)2);
        this.view.setContentEditable(true);
        this.view.setContentSelectable(true);
    }

    private void teardownTextArea() {
        this.detachListeners();
    }

    /**
     * Follows setupTextArea step for step, with its own border key and key table and with no extra
     * ENTER bindings.
     */
    private void setupTextPane() {
        this.configureView();
        Border border = this.view.getBorder();
        if (border == null || border instanceof UIResource) {
            this.view.setBorder(UIManager.getBorder("TextPane" + ".border"));
        }

        this.view.getKeyBinder().setKeyTable(this.paneKeymap);
        this.view.getInputHandler().setEditType((byte)2);
        DocumentModel model = this.view.getDocument();
        int docType = model.getDocType();
        TextFlow flow = new TextFlow(model, model.getRootElement(docType == 7 ? 5764607523034234880L : 0L), this.view.getFlowContainer().getFlowTable(), new LineChain(), docType, true, (short)0, (short)2);
        this.view.getFlowContainer().getFlowTable().putFlow((byte)6, flow);
        this.configureInputState();
        this.view.setShapeEditor(new ShapeEditor(100));
        this.view.getInputHandler().applyEditType((byte)2);
        this.view.setContentEditable(true);
        this.view.setContentSelectable(true);
    }

    private void teardownTextPane() {
        this.detachListeners();
    }

    /**
     * Mirrors setupTextField but turns on password mode with '*' as the mask and never sets the
     * editable or selectable flags; applying edit type 2 is left to the focus check in install.
     */
    private void setupPasswordField() {
        this.view.setFocusTraversalKeysEnabled(true);
        this.configureView();
        Border border = this.view.getBorder();
        if (border == null || border instanceof UIResource) {
            this.view.setBorder(UIManager.getBorder("PasswordField" + ".border"));
        }

        DocumentModel model = this.view.getDocument();
        CellFormat format = model.getEditor();
        AttributeSet2 attrs = new AttributeSet2();
        format.setVerticalAlignment(attrs, 1);
        model.applyAttributes(0L, 1L, attrs);
        this.view.getKeyBinder().setKeyTable(this.passwordKeymap);
        this.view.getInputHandler().setEditType((byte)2);
        this.view.setPasswordMode(true);
        this.view.setMaskChar('*');
        int docType = model.getDocType();
        TextFlow flow = new TextFlow(model, model.getRootElement(docType == 7 ? 5764607523034234880L : 0L), this.view.getFlowContainer().getFlowTable(), new LineChain(), docType, true, (short)1, (short)0);
        this.view.getFlowContainer().getFlowTable().putFlow((byte)6, flow);
        this.configureInputState();
        this.view.setShapeEditor(new ShapeEditor(100));
    }

    private void teardownPasswordField() {
        this.detachListeners();
    }

    /**
     * get mode of this handler
     * @return mode
     */
    @Override
    public int getMode() {
        return this.mode;
    }

    /**
     * set mode of this handler
     *
     * @param mode mode
     */
    @Override
    public void setMode(int mode) {
        // The view is not reconfigured here; uninstall dispatches on the current value, so a mode
        // outside 15 to 18 set after install makes uninstall skip detachListeners.
        this.mode = mode;
    }

    /**get mouse handler, created on first use
     *
     * @return mouse handler
     */
    @Override
    public HitState getMouseHandler() {
        // Created lazily on first use; dispose releases it and clears the field, so a later call
        // would build a new one.
        if (this.mouseHandler == null) {
            this.mouseHandler = new HitState(this.view);
        }

        return this.mouseHandler;
    }

    /**Updates the mouse handler's hit state for the given location.
     *
     * @param location
     */
    @Override
    public void handlePress(Point location) {
        // Returns without touching the hit state when there is no hit target or the resolved id is
        // negative. When hits are disabled, the hit type becomes -1; otherwise it ends at 0
        // whether or not the caret allows hit testing.
        if (this.view.getHitTarget() == null) {
            return;
        }
        HitState l = this.getMouseHandler();
        long id = l.resolveCurrentHit(false);
        if (id < 0L) {
            return;
        }
        if (!this.view.isHitEnabled()) {
            l.setHitType(-1);
            return;
        }
        // Passed to hitTest and false on every call.
        boolean rs2 = false;

        if (SelectionUtil.canHitTest(this.view.getCaret())) {
            int result= SelectionUtil.hitTest(this.view, id, location, 0, rs2, l.isResolved());
            // A result of 1 sets cursor kind 95 and 2 sets 96; any other positive result marks the
            // state ready without changing the cursor kind, and zero or below resets it to -1.
            if (result > 0) {
                if (result == 1) {
                    l.setCursorKind(95);
                } else if (result == 2) {
                    l.setCursorKind(96);
                }

                l.setReady(true);
            } else {
                l.setCursorKind(-1);
            }
        }        l.setHitType(0);

    }

    @Override
    public void flush() {
    }

    /**
     * Returns the text attributes: those of the text support while active,
     * otherwise ones built from the view's font and foreground.
     */
    @Override
    public CellRef getTextShape() {
        // While editing is active, the attributes come from the view's selection styler, and the
        // cached set is left untouched.
        if (this.isActive()) {
            return this.view.getSelectionStyler().getAttributes();
        } else {
            // If the document or the font is missing, the cached set is returned unchanged, empty
            // on a first call.
            if (this.setup == null) {
                this.setup = new AttributeSet2();
            }

            DocumentModel model = this.view.getDocument();
            if (model == null) {
                return this.setup;
            }

            Font f = this.view.getFont();
            if (f == null) {
                return this.setup;
            }

            String family = f.getName();
            int fontSize = f.getSize();
            int style = f.getStyle();
            Color color = this.view.getForeground();
            CellFormat format = model.getEditor();
            // The cached set is rewritten in place, so values from an earlier call remain unless
            // overwritten; for example, a colour from a previous call stays when the foreground is
            // now null.
            TextFontHelper.applyFontNames(format, this.setup, family);
            // Receives the AWT style bits, e.g. 3 for a bold italic font.
            format.setAttr306Value(this.setup, style);
            // The font size is divided by DlgUtility.POINT_TO_PIXEL and raised by 0.01, and the
            // same value is stored through both setFontSize and setFontSizeCs.
            float size = (float) fontSize / DlgUtility.POINT_TO_PIXEL + 0.01F;
            format.setFontSize(this.setup, size);
            format.setFontSizeCs(this.setup, size);
            if (color != null) {
                format.setColor(this.setup, color);
            }

            return this.setup;
        }
    }

    @Override
    public void dispose() {
        // Releases the mouse handler before the view reference is dropped, then nulls the key
        // tables and disposes the cached attribute set; the null checks only skip redundant work.
        // After this call, install and every view-reading method fail.
        if (this.mouseHandler != null) {
            this.mouseHandler.release();
            this.mouseHandler = null;
        }

        this.view = null;
        if (this.areaKeymap != null) {
            this.areaKeymap = null;
        }

        if (this.fieldKeymap != null) {
            this.fieldKeymap = null;
        }

        if (this.paneKeymap != null) {
            this.paneKeymap = null;
        }

        if (this.passwordKeymap != null) {
            this.passwordKeymap = null;
        }

        if (this.setup != null) {
            this.setup.dispose();
            this.setup = null;
        }

    }

    @Override
    public ShapeView createView(ActionContext targetView, IShapeMediator mediator) {
        // Always returns null; this handler supplies no shape view.
        return null;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public void setActive(boolean tar) {
        this.active = tar;
    }

    /**
     * Returns the status control stored in the view's client table, creating it if absent.
     */
    protected ShapeStateHandler getStatusControl() {
        // Keyed by "statusControl" in the view's client table, so repeated installs share one
        // instance; attachHelpers requests it only for embedded views.
        Hashtable table = this.view.getClientTable();
        Object value = table.get("statusControl");
        if (value == null) {
            ShapeStateHandler control = new ShapeStateHandler(this.view.getContext());
            table.put("statusControl", control);
            return control;
        } else {
            return (ShapeStateHandler)value;
        }
    }

    /**
     * Returns the control handler stored in the view's client table, creating it if absent.
     */
    public InputMethodForwarder getControlHandler() {
        // Keyed by "controlHandler" in the view's client table, so repeated installs reuse the
        // same forwarder instead of creating a duplicate.
        Hashtable table = this.view.getClientTable();
        Object value = table.get("controlHandler");
        if (value == null) {
            InputMethodForwarder handler = new InputMethodForwarder();
            table.put("controlHandler", handler);
            return handler;
        } else {
            return (InputMethodForwarder)value;
        }
    }

    public CaretState getCaret() {
        // A new caret is built only when the view has none and is returned without being stored;
        // attachHelpers stores it through setCaret. Mode 7 gets a SheetSelectionScroller and any
        // other mode a CaretPainter, both black with a blink delay of 530.
        if (this.view.getCaret() == null) {
            CaretState caret;
            if (this.mode == 7) {
                caret = new SheetSelectionScroller(this.view);
            } else {
                caret = new CaretPainter(this.view);
            }

            caret.setCaretColor(Color.black);
            caret.setBlinkDelay(530);
            return caret;
        } else {
            return this.view.getCaret();
        }
    }

    public SelectionStyler getTextSupport() {
        // Like the getters below, returns the view's existing object when present and otherwise a
        // new, unstored one; the view keeps it only after attachHelpers or attachRenderer passes
        // it to the matching setter.
        return this.view.getSelectionStyler() == null ? new SelectionStyler(this.view) : this.view.getSelectionStyler();
    }

    public SelectionLayer getHighlighter() {
        return this.view.getSelectionLayer() == null ? new RangeSelection(this.view) : this.view.getSelectionLayer();
    }

    public Marker getInputHandler() {
        return this.view.getInputHandler() == null ? new Marker(this.view) : this.view.getInputHandler();
    }

    public PropertyHandler getTextLayout() {
        return this.view.getTextLayout() == null ? new PropertyHandler() : this.view.getTextLayout();
    }

}
