/*
 * Shows a background-fill dialog whose layout and result handling depend on an integer mode. Every
 * constructor stores its context and then calls setupBackground. That method picks a title and
 * resolves a starting fill id, from the first list entry (mode 4 with no holder) or from the
 * ConfigHolder's BackgroundSpec. It then builds the full or basic controls around a ColorFillPanel
 * and shows the dialog unless told not to. actionPerformed keeps the swatch in step with the
 * ColorFillPanel. On OK or apply-all it runs a controller command (mode 4) or writes a
 * BackgroundSpec back to the holder. extraAction later detaches listeners and drops references.
 */
package app.fill;

import game.commonkit.CellAttributes3;
import game.commonkit.ReflectUtil;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.dialog.texture.PaintSwatch;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import app.color.picker.ColorFillPanel;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.format2.BackgroundSpec;
import app.watermark.WatermarkDialog;
import app.doc.api.control.DocumentController;
import app.view.layout.SheetContext;

import ui.LayoutMetrics;
import app.panel.geometry.PageSetupGeometry;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;

public class BackgroundDialog extends EDialog implements ActionListener
{
    private AppContext2 app;
    
    private ColorFillPanel preview;
    
    private ECheckBox ignoreTemplateBox;
    
    private EPanel examplePanel;
    
    private EButton applyAllButton;
    
    private EButton     watermarkButton;
    
    private EButton     clearButton;
    
    private PaintSwatch imagePanel;
    
    /**
     * Dialog kind after setupBackground has mapped 7 to 2: 3, 5 and 6 get the full layout, 1 and 2
     * get a clear button, and 4 gets a watermark button and commits through the controller.
     */
    private int mode;
    
    /**
     * Static, so the value returned by init is shared by all instances of this dialog and fed into
     * the next init call.
     */
    private static int layoutState;
    
    private AttrTable documentContext;
    
    /**
     * Fill id currently held; on every non-preview action it is replaced by the preview's id,
     * after addReference is called for the old value.
     */
    private int backgroundId;
    
    private ConfigHolder configHolder;
    
    private BackgroundSpec background;
    
    private TextEditor docRef;
    
    /**
     * Read only in mode 4 without a holder, where element 0 supplies the starting fill id;
     * extraAction clears it, which empties the caller's list because the same reference is kept.
     */
    private List backgroundList;
    
    /**
     * Set once the ColorFillPanel fires an event; in mode 4 it decides whether OK runs the
     * controller command at all.
     */
    private boolean templateChanged;
    
    private DocumentController controller;
    
    /**
     * Initialised before any constructor body runs, so the holder-based constructors always show
     * the dialog at the end of setupBackground.
     */
    private boolean showOnInit = true;
    
    public BackgroundDialog(AppContext2 appContext, Frame frame, boolean modal, AttrTable attrTable, TextEditor editor, List list, DocumentController document) {
        this(appContext, frame, modal, attrTable, editor, list, document, true);
    }

    /**
     * showOnInit must be stored before setupBackground, which calls show() at its end; with
     * showNow false the dialog is built but not shown.
     */
    public BackgroundDialog(AppContext2 appContext, Frame frame, boolean modal, AttrTable attrTable, TextEditor editor, List list, DocumentController document, boolean showNow) {
        super(frame, modal);
        app      = appContext;
        backgroundList   = list;
        controller    = document;
        docRef   = editor;
        documentContext = attrTable;
        showOnInit = showNow;
        setupBackground(null, 4);
    }

    
    /**
     * The holder both supplies and receives the BackgroundSpec; type selects the title and layout
     * as setupBackground describes.
     */
    public BackgroundDialog(AppContext2 appContext, Frame frame, boolean modal, AttrTable attrTable, ConfigHolder holder, int type) {
        super(frame, modal);
        app      = appContext;
        documentContext = attrTable;
        setupBackground(holder, type);
    }

    
    public BackgroundDialog(AppContext2 appContext, Dialog dialog, boolean modal, AttrTable attrTable, ConfigHolder holder, int type) {
        super(dialog, modal);
        app      = appContext;
        documentContext = attrTable;
        setupBackground(holder, type);
    }

    
    /**
     * Reads app, documentContext and, in mode 4, backgroundList, so each constructor assigns those
     * before calling it.
     */
    private void setupBackground(ConfigHolder holder, int type) {
        configHolder = holder;
        if(type == 1)
            setTitle("\u80CC\u666F\u6761\u4EF6");
        else
            if(type == 2)
                setTitle("\u67E5\u627E\u80CC\u666F");
            else
                if(type == 7) {
                    // Type 7 gets its own title and is then folded into 2, so from here on it
                    // behaves like 2: basic layout, panel style 2 and a clear button.
                    type = 2;
                    setTitle("\u66FF\u6362\u80CC\u666F");
                } else
                    if(type == 5)
                        setTitle("\u5907\u6CE8\u80CC\u666F");
                    else
                        if(type == 6)
                            setTitle("\u8BB2\u4E49\u80CC\u666F");
                        else
                            setTitle("\u80CC\u666F");
        mode = type;
        if(holder == null && type == 4) {
            // With no holder, background stays null; this pairs with type 4, whose basic layout
            // and OK branch never read background.
            backgroundId = ((BackgroundSpec)backgroundList.get(0)).getFillId();
        } else {
            // A missing spec is replaced by a default BackgroundSpec, so the later setters in
            // actionPerformed always have a target.
            background = holder.getConfig();
            if(background == null)
                background = new BackgroundSpec();
            backgroundId = background.getFillId();
        }
        // 填充编号无效时重新取得
        if(!DoorsUtil.isValid(backgroundId) || backgroundId <= 0 && backgroundId != -1)
        {
            // An id replaced here is one that fails isValid, or is zero or below other than -1.
            // Types 4, 0 and 1 get a new id from setFillVisible, and the rest fall back to 0. For
            // example, 0 is always replaced, while a valid -1 is kept.
            if(type == 4 || type == 0 || type == 1)
                backgroundId = CellAttributes3.setFillVisible(documentContext, 268435479, backgroundId, false);
            else
                backgroundId = 0;
        }
        // Created before either builder runs, because both builders set its paint and add it to
        // examplePanel.
        imagePanel = new PaintSwatch(null);
        if(type == 3 || type == 5 || type == 6) buildFullControls();
        else
            buildBasicControls();
        imagePanel.setBorder(EBorder.TEXT_BORDER);
        // ok is only assigned inside the builders, so the default focus can be set only after
        // them.
        setDefaultFocus(ok);
        if(showOnInit) show();
    }

    
    /**
     * Uses background.getFillInfo, which is non-null here because types 3, 5 and 6 always pass
     * through the holder branch of setupBackground.
     */
    private void buildFullControls() {
        CallbackHandler handler = app.getCallbackHandler();
        preview = new ColorFillPanel(app, documentContext, backgroundId, background.getFillInfo(), ((SheetContext)handler.queryValue(46, null)).getCurrentPage(), new Rectangle(0, 0, 192, 35));
        panel = preview.buildPanel(this, panel, 0, this);
        int left = preview.getPanelRight() + LayoutMetrics.MARGIN;
        TextFontMetrics metrics = (TextFontMetrics)FontCache.getFontMetrics(UIConstants.FONT);
        examplePanel = new EPanel("\u793A\u4F8B", PageSetupGeometry.FULL_WIDTH - left, PageSetupGeometry.FULL_EXAMPLE_HEIGHT);
        examplePanel.added(panel, left, PageSetupGeometry.FULL_EXAMPLE_Y);
        // Each button is at least its minimum width and grows to fit its label plus one BUTTON_GAP
        // on each side.
        int resetWidth = Math.max(LayoutMetrics.BUTTON_WIDTH, metrics.stringWidth("\u91CD\u7F6E\u80CC\u666F(B)") + 2 * LayoutMetrics.BUTTON_GAP);
        int applyWidth = Math.max(PageSetupGeometry.APPLY_BUTTON_WIDTH, metrics.stringWidth("\u5168\u90E8\u5E94\u7528(T)") + 2 * LayoutMetrics.BUTTON_GAP);
        // The buttons are right-aligned with cancel last. For example, with FULL_WIDTH 400,
        // BUTTON_WIDTH 70, resetWidth 70, applyWidth 80 and gap 6, cancel sits at x 330, apply-all
        // at 244 and this button at 168.
        ok = new EButton("\u91CD\u7F6E\u80CC\u666F(B)", 'A', panel, PageSetupGeometry.FULL_WIDTH - LayoutMetrics.BUTTON_WIDTH - resetWidth - applyWidth - 2 * LayoutMetrics.BUTTON_GAP, PageSetupGeometry.FULL_BUTTON_Y, resetWidth, this);
        ok.addActionListener(this);
        applyAllButton = new EButton("\u5168\u90E8\u5E94\u7528(T)", 't', panel, PageSetupGeometry.FULL_WIDTH - LayoutMetrics.BUTTON_WIDTH - applyWidth - LayoutMetrics.BUTTON_GAP, PageSetupGeometry.FULL_BUTTON_Y, applyWidth, this);
        applyAllButton.addActionListener(this);
        // Mode 6 keeps the apply-all button but disabled.
        applyAllButton.setEnabled(mode != 6);
        cancel = new EButton("\u53D6\u6D88", panel, PageSetupGeometry.FULL_WIDTH - LayoutMetrics.BUTTON_WIDTH, PageSetupGeometry.FULL_BUTTON_Y, this);
        // Exists only in the full layout, which is why actionPerformed null-checks it on the OK
        // path.
        ignoreTemplateBox = new ECheckBox("\u5FFD\u7565\u6BCD\u7248\u7684\u80CC\u666F\u56FE\u5F62(G)", false, 'G', this);
        ignoreTemplateBox.added(panel, left, PageSetupGeometry.FULL_EXAMPLE_Y - LayoutMetrics.CHECKBOX_HEIGHT);
        ignoreTemplateBox.setEnabled(background.canIgnoreMaster());
        // -1 表示状态不确定, 使用三态复选框
        if(background.getIgnoreMaster() == -1)
        {
            ignoreTemplateBox.setThreeState(true);
            ignoreTemplateBox.setState(1);
        } else
        {
            ignoreTemplateBox.setSelected(background.getIgnoreMaster() == 1);
        }
        // The dialog height ends one button row below the button line.
        layoutState = init(layoutState, PageSetupGeometry.FULL_WIDTH, ok.getY() + LayoutMetrics.BUTTON_ROW_HEIGHT);
        imagePanel.setPaint(preview.getPaint());
        imagePanel.setBorder(BorderFactory.createLineBorder(Color.black));
        EBeanUtilities.added(imagePanel, examplePanel, PageSetupGeometry.SWATCH_X, PageSetupGeometry.SWATCH_Y, PageSetupGeometry.FULL_WIDTH - left - 2 * LayoutMetrics.PANEL_INSET, PageSetupGeometry.FULL_SWATCH_HEIGHT);
    }

    
    private void buildBasicControls() {
        // Smaller preview rectangle than the full layout, and no fill info or page is passed.
        preview = new ColorFillPanel(app, documentContext, backgroundId, new Rectangle(0, 0, 137, 35));
        int style = 0;
        // Modes 1 and 2 use panel style 2, mode 0 uses style 4, and all others, such as mode 4,
        // use 0.
        if(mode == 1 || mode == 2)
            style = 2;
        else
            if(mode == 0)
                style = 4;
        panel = preview.buildPanel(this, panel, style, this);
        int left = preview.getPanelRight() + LayoutMetrics.MARGIN;
        examplePanel = new EPanel("\u793A\u4F8B", PageSetupGeometry.BASIC_WIDTH - left, PageSetupGeometry.BASIC_EXAMPLE_HEIGHT);
        examplePanel.added(panel, left, PageSetupGeometry.BASIC_EXAMPLE_Y);
        // OK sits one button width plus a gap to the left of cancel, which is flush with the right
        // edge.
        ok = new EButton("\u786E\u5B9A", panel, PageSetupGeometry.BASIC_WIDTH - LayoutMetrics.BUTTON_WIDTH * 2 - LayoutMetrics.BUTTON_GAP, PageSetupGeometry.BASIC_BUTTON_Y, this);
        ok.addActionListener(this);
        cancel = new EButton("\u53D6\u6D88", panel, PageSetupGeometry.BASIC_WIDTH - LayoutMetrics.BUTTON_WIDTH, ok.getY(), this);
        if(mode == 1 || mode == 2)
        {
            clearButton = new EButton("\u6E05\u9664(C)", 'C', panel, PageSetupGeometry.LEFT_BUTTON_X, ok.getY(), this);
            clearButton.addActionListener(this);
        } else
        if(mode == 4) {
                // 标签为“浮水印”时按钮需加宽
                if("\u6C34\u5370(W)...".equals("\u6D6E\u6C34\u5370(W)..."))
                    watermarkButton = new EButton("\u6C34\u5370(W)...", 'W', panel, PageSetupGeometry.LEFT_BUTTON_X, ok.getY(), LayoutMetrics.BUTTON_WIDTH + PageSetupGeometry.WATERMARK_EXTRA_WIDTH + PageSetupGeometry.BUTTON_EXTRA_WIDTH, this);
                else
                    watermarkButton = new EButton("\u6C34\u5370(W)...", 'W', panel, PageSetupGeometry.LEFT_BUTTON_X, ok.getY(), LayoutMetrics.BUTTON_WIDTH + PageSetupGeometry.BUTTON_EXTRA_WIDTH, this);
           
                watermarkButton.addActionListener(this);
                // Disabled when the protection check reports the current document locked for flag
                // 64, or when EditorHelper marks the editor's type as disabled.
                watermarkButton.setEnabled(!app.getProtection().isLocked(app.getDocumentInfo().index, ((DoorData)app.getView(15, null)).size(), 64) && !EditorHelper.isDisabledType(docRef));
            }
        // Three extra pixels below the button row compared with the full layout.
        layoutState = init(layoutState, PageSetupGeometry.BASIC_WIDTH, ok.getY() + LayoutMetrics.BUTTON_ROW_HEIGHT + 3);
        imagePanel.setPaint(preview.getPaint());
        imagePanel.setBorder(BorderFactory.createLineBorder(Color.black));
        EBeanUtilities.added(imagePanel, examplePanel, PageSetupGeometry.SWATCH_X, PageSetupGeometry.SWATCH_Y, PageSetupGeometry.BASIC_WIDTH - left - 2 * LayoutMetrics.PANEL_INSET, PageSetupGeometry.BASIC_SWATCH_HEIGHT);
    }

    
    @Override
    public void actionPerformed(ActionEvent actionevent) {
        Object obj = actionevent.getSource();
        // Preview changes only refresh the swatch and mark the template changed; they do not touch
        // backgroundId.
        if(obj == preview) {
            templateChanged = true;
            imagePanel.setPaint(preview.getPaint());
            if(clearButton != null)
                clearButton.setEnabled(true);
        } else {
            // Every other source, including clear and watermark, swaps in the preview's id, so
            // backgroundId follows the last preview choice.
            int newId = preview.getObjectId();
            documentContext.addReference(268435479, backgroundId, true);
            backgroundId = newId;
            if(obj == ok) {
                close();
                // In mode 4 nothing is written to a holder; a changed fill is sent as a
                // one-element Vector through controller.execute, and the dialog result is set to
                // -1.
                if(mode == 4) {
                    if(templateChanged)
                    {
                        Vector vector = new Vector();
                        vector.add(Integer.valueOf(backgroundId));
                        controller.execute(vector, 5, 0);
                        super.setDialogResult(-1);
                    }
                } else {
                    background.setFillId(backgroundId);
                    background.setApplyAll(false);
                    // Box state 1 is the indeterminate third state and is stored as -1, the same
                    // value buildFullControls reads back to enable three-state mode.
                    if(ignoreTemplateBox != null)
                        if(ignoreTemplateBox.getState() == 1)
                            background.setIgnoreMaster(-1);
                        else
                            background.setIgnoreMaster(ignoreTemplateBox.isSelected() ? 1 : 0);
                    background.setChanged(preview.isChanged());
                    background.setAutomatic(preview.isAutomatic());
                    configHolder.setConfig(background);
                }
            } else
            if(obj == applyAllButton) {
                close();
                background.setFillId(backgroundId);
                background.setApplyAll(true);
                if(ignoreTemplateBox.getState() == 1)
                    background.setIgnoreMaster(-1);
                else
                    background.setIgnoreMaster(ignoreTemplateBox.isSelected() ? 1 : 0);
                background.setChanged(preview.isChanged());
                background.setAutomatic(preview.isAutomatic());
                configHolder.setConfig(background);
            } else
            if(obj == watermarkButton) {
                // The dialog is hidden rather than closed, so it can be shown again if the
                // watermark dialog is not confirmed.
                setVisible(false);
                List list = new ArrayList(10);
                EditorHelper.getTextService().collect(docRef, list);
                docRef.setState(0);
                // The watermark dialog is created by reflection with the main frame, the editor,
                // the collected list and the controller.
                WatermarkDialog w = (WatermarkDialog)ReflectUtil.newInstanceWithArgs("g.a9.d.ah.b", controller.getIMainControl().getMainFrame(), true, docRef, list, controller);
                if(w.isConfirmed()) {
                    // On confirmation, a changed fill in mode 4 is committed through the
                    // controller; otherwise this dialog is closed.
                    if(templateChanged && mode == 4)
                    {
                        Vector vector = new Vector();
                        vector.add(Integer.valueOf(backgroundId));
                        controller.execute(vector, 5, 0);
                    } else
                    {
                        close();
                    }
                } else {
                    setVisible(true);
                }
            } else
            if(obj == clearButton && (mode == 1 || mode == 2)) {
                preview.reset();
                imagePanel.setPaint(null);
                clearButton.setEnabled(false);
            }
        }
    }

    @Override
    public void extraAction() {
        preview.release();
        preview = null;
        if(ignoreTemplateBox != null)
        {
            ignoreTemplateBox.removeActionListener(this);
            ignoreTemplateBox = null;
        }
        examplePanel = null;
        if(applyAllButton != null)
        {
            applyAllButton.removeActionListener(this);
            applyAllButton = null;
        }
        if(watermarkButton != null)
        {
            watermarkButton.removeActionListener(this);
            watermarkButton = null;
        }
        if(clearButton != null)
        {
            clearButton.removeActionListener(this);
            clearButton = null;
        }
        imagePanel = null;
        documentContext = null;
        configHolder = null;
        background = null;
        if(docRef != null)
            docRef = null;
        if(backgroundList != null)
        {
            // Clearing empties the list the caller passed in, not a copy.
            backgroundList.clear();
            backgroundList = null;
        }
        controller = null;
    }
}
