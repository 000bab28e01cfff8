package app.doc.util;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.chart.style2.CharacterStyle;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.editor.input.LockedTextHelper;
import app.editor.input.TipPanel;
import app.doc.layout.ShapeEditBridge;
import app.jalsalio.JalsaLioData;
import app.style2.CellLookup;
import app.style2.WpDocument;
import app.text.layout.service.TextService;
import app.api.editing.core.SheetContext;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import g.a9.view.DocumentPanel;
import doc.paragraph.ParagraphStub;

import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Static helpers for the text editors: finding the editor of an application window or of a
 * document, the area an offset lies in, the protection state kept in a document's attributes,
 * text snippets, and the shared state of keyboard scrolling. The utility classes of the editor
 * extend it to share these helpers.
 * <p>
 * Offsets are longs whose top four bits name the area of the document: 0 the main text, 1 and 2
 * the notes, 3 the headers, 4 the footers and 5 the text of text boxes and shapes.
 */
public class EditorHelper {

    /** The mask of the area bits of an offset. */
    public static final long AREA_MASK = 0xF000000000000000L;
    /** The area of the headers. */
    public static final int AREA_HEADER = 3;
    /** The area of the footers. */
    public static final int AREA_FOOTER = 4;
    /** The area of the text of text boxes and shapes. */
    public static final int AREA_TEXT_BOX = 5;

    /** Horizontal and vertical resolution of the screen, in dots per inch. */
    public static int[] defaultSize = screenResolution();
    /** The resolution pages are laid out for, in dots per inch. */
    public static int[] resolution = defaultSize;
    /** The resolution of the printer while a print runs, or null. */
    public static int[] printResolution;
    /** Set while the font dialog applies its choice. */
    public static boolean activeFlag;

    /** The scroll step ratios of a held navigation key, from the resting one up. */
    public static final float defaultRatio = 1.0F;
    public static final float ratioSmall = 2.0F;
    public static final float ratioNormal = 4.0F;
    public static final float ratioLarge = 8.0F;
    public static final float ratioXLarge = 16.0F;

    private static boolean editingFlag;
    private static boolean editingLock;
    private static boolean autoFlag = true;
    private static boolean fastScroll;
    private static boolean paintEnabled = true;
    private static boolean pageKeyDown;
    private static int indentOffset;
    private static float scale = defaultRatio;
    private static TipPanel tipPanel;
    private static TextService textService;

    protected EditorHelper() {
    }

    private static int[] screenResolution() {
        int dpi = 96;
        if (!GraphicsEnvironment.isHeadless()) {
            dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        }
        return new int[] {dpi, dpi};
    }

    // ---- the editors of a window ----

    /** The text editor that has the input of the window, else the window's main editor. */
    public static TextEditor getActiveEditor(AppContext2 context) {
        if (context == null) {
            return null;
        }
        if (context.currentEditor instanceof TextEditor) {
            return (TextEditor) context.currentEditor;
        }
        return getMainEditor(context);
    }

    /** The editor that shows the document whose attributes format manages. */
    public static TextEditor getActiveEditor(CellFormat format) {
        if (format == null || format.getModel() == null) {
            return null;
        }
        DocumentModel doc = format.getModel();
        TextEditor editor = EditorRegistry.getShared().getEditor(doc);
        return editor != null ? editor : getActiveEditor(doc.getAppContext());
    }

    /** Records editor as the one that has the input of its window. */
    public static void setActiveEditor(AppContext2 context, TextEditor editor) {
        if (context != null) {
            context.currentEditor = editor;
            if (!(context.mainEditor instanceof TextEditor) && editor != null && editor.getEditorType() == TextEditor.WRITER_TYPE) {
                context.mainEditor = editor;
            }
        }
    }

    /** Forgets editor wherever its window holds it. */
    public static void releaseEditor(TextEditor editor) {
        AppContext2 context = editor == null ? null : editor.getMainControl();
        if (context != null) {
            if (context.currentEditor == editor) {
                context.currentEditor = null;
            }
            if (context.mainEditor == editor) {
                context.mainEditor = null;
            }
            if (context.floatingEditor == editor) {
                context.floatingEditor = null;
            }
        }
        if (editor != null) {
            EditorRegistry.getShared().unregister(editor);
        }
    }

    /**
     * Whether type is one of the standalone text components, types 15 to 18 (text field, text
     * area, password field and text pane, which TextEditor gives a TextEditorHandler of that
     * mode): they hold one paragraph, keep the caret before its mark and take no window-wide
     * input.
     */
    public static boolean isGroupE(int type) {
        return type >= 15 && type <= 18;
    }

    /** Whether doc has a list under id: a list group stored in row 52 of its store. */
    public static boolean isValidGroup(DocumentModel doc, int id) {
        return id >= 0 && CellLookup.getValueAt(doc.getDocument(), 52, id) instanceof ParagraphStub;
    }

    /**
     * Whether type is one of the document editors, types 1 to 3 (the editor a document panel
     * shows a document's body in): they track revisions, keep a linked document view and start
     * active when they have the focus.
     */
    public static boolean isGroupG(int type) {
        return type >= 1 && type <= 3;
    }

    /**
     * Ends the input method composition the active editor of the window has under way, before
     * a dialog takes the input.
     */
    public static void resetEditorStatue(AppContext2 context) {
        TextEditor editor = getActiveEditor(context);
        if (editor != null) {
            editor.finishComposition();
        }
    }

    /**
     * Ends the input method composition editor has under way, before a dialog or a command takes
     * the input.
     */
    public static void resetEditorStatue(TextEditor editor) {
        if (editor != null) {
            editor.finishComposition();
        }
    }

    /** Lays out again the text that object holds and has its shape view show the change. */
    public static void refreshObjectText(ISolidObject object, IShapeMediator mediator) {
        if (object == null) {
            return;
        }
        SolidContentInterface data = object.getDataByPointer();
        if (data instanceof JalsaLioData) {
            ((JalsaLioData) data).refreshState(true);
        }
        if (mediator != null) {
            mediator.fireChangeEvent(object);
        }
    }

    /** The editor of the window's document body. */
    public static TextEditor getMainEditor(AppContext2 context) {
        if (context == null) {
            return null;
        }
        return context.mainEditor instanceof TextEditor ? (TextEditor) context.mainEditor : null;
    }

    /** The editor of the document body of editor's window: editor itself when it has none. */
    public static TextEditor getMainEditor(TextEditor editor) {
        TextEditor main = editor == null ? null : getMainEditor(editor.getMainControl());
        return main != null ? main : editor;
    }

    /** The editor floating over the main one (a header, note or text box being edited), or null. */
    public static TextEditor getSubEditor(AppContext2 context) {
        if (context == null) {
            return null;
        }
        return context.floatingEditor instanceof TextEditor ? (TextEditor) context.floatingEditor : null;
    }

    /** The active editor when its selection lies in a header or a footer, else null. */
    public static TextEditor getHeaderEditor(AppContext2 context) {
        TextEditor editor = getActiveEditor(context);
        if (editor != null) {
            int area = getStyleIndex(editor.getSelectionStart());
            if (area == AREA_HEADER || area == AREA_FOOTER) {
                return editor;
            }
        }
        return null;
    }

    /** The outermost text editor that holds editor among its components, else editor itself. */
    public static TextEditor findOuterEditor(TextEditor editor) {
        TextEditor outer = editor;
        for (Container c = editor == null ? null : editor.getParent(); c != null; c = c.getParent()) {
            if (c instanceof TextEditor) {
                outer = (TextEditor) c;
            }
        }
        return outer;
    }

    /** The document of the active editor of the window. */
    public static DocumentModel getCurrentDocument(AppContext2 context) {
        TextEditor editor = getActiveEditor(context);
        return editor == null ? null : editor.getDocument();
    }

    /** The frame of the window. */
    public static Frame getFrame(AppContext2 context) {
        return context == null ? null : context.getFrame();
    }

    /** The nearest component of type kind that holds editor, or null. */
    public static <T> T findAncestor(Component editor, Class<T> kind) {
        for (Component c = editor; c != null; c = c.getParent()) {
            if (kind.isInstance(c)) {
                return kind.cast(c);
            }
        }
        return null;
    }

    /** The document view (the panel of the editors of one document) that holds c, or null. */
    public static DocumentPanel getParentDocView(Component c) {
        return findAncestor(c, DocumentPanel.class);
    }

    /** The document view that holds the active editor of the window of context, or null. */
    public static DocumentPanel getDocumentPanel(AppContext2 context) {
        return getParentDocView(getActiveEditor(context));
    }

    /** The sheet context (layout) of the document view that holds c, or null. */
    public static SheetContext getParentLayout(Component c) {
        DocumentPanel view = getParentDocView(c);
        return view == null ? null : view.getSheetContext();
    }

    /** The visible part of the editor, in document units when scaled is set. */
    public static Rectangle getVisibleRectScaled(TextEditor editor, boolean scaled) {
        Rectangle rect = editor.getVisibleRect();
        if (scaled) {
            float zoom = editor.getZoom();
            if (zoom > 0) {
                rect = new Rectangle((int) (rect.x / zoom), (int) (rect.y / zoom),
                        (int) Math.ceil(rect.width / zoom), (int) Math.ceil(rect.height / zoom));
            }
        }
        return rect;
    }

    // ---- macro recording ----

    /** Whether the window of editor records a macro. */
    public static boolean isMacroRecording(TextEditor editor) {
        AppContext2 context = editor == null ? null : editor.getMainControl();
        return context != null && context.isRecording();
    }

    public static boolean isMacroRecording(AppContext2 context) {
        return context != null && context.isRecording();
    }

    // ---- areas of offsets ----

    /** The area an offset lies in (0 main text, 1 and 2 notes, 3 headers, 4 footers, 5 text boxes). */
    public static int getStyleIndex(long pos) {
        return (int) (pos >>> 60);
    }

    /** The area bits of an offset. */
    public static long getFieldId(long pos) {
        return pos & AREA_MASK;
    }

    public static boolean isInTextBox(long pos) {
        return getStyleIndex(pos) == AREA_TEXT_BOX;
    }

    /** Whether pos lies in a header or a footer of doc. */
    public static boolean isInHeaderFooter(DocumentModel doc, long pos) {
        int area = getStyleIndex(pos);
        return area == AREA_HEADER || area == AREA_FOOTER;
    }

    /** Whether pos lies outside the main text of doc: in a note, header, footer or text box. */
    public static boolean isInSpecialStory(DocumentModel doc, long pos) {
        return getStyleIndex(pos) != 0;
    }

    /** The offset of the anchor of object in the document of editor. */
    public static long getAnchorPosition(TextEditor editor, ISolidObject object) {
        return app.editor.input.SelectionUtil.getObjectPosition(editor.getDocument(), new ISolidObject[] {object});
    }

    // ---- protection kept in the document's attributes ----

    /** The protection mode of doc (0 when it is not protected). */
    public static int getCellAlignment(DocumentModel doc) {
        return LockedTextHelper.getProtectMode(doc);
    }

    public static int getCellAlignment(WpDocument doc) {
        return getCellAlignment((DocumentModel) doc);
    }

    /** Sets the protection mode of doc. */
    public static void applyCellStyle(DocumentModel doc, int mode) {
        LockedTextHelper.setProtectMode(doc, mode);
    }

    public static boolean isProtected(DocumentModel doc) {
        return getCellAlignment(doc) != 0;
    }

    // ---- text of ranges ----

    /** The text of len characters from start of doc, cut to max characters. */
    public static String getText(DocumentModel doc, long start, long len, int max) {
        if (doc == null || len <= 0) {
            return "";
        }
        long n = max >= 0 ? Math.min(len, max) : len;
        return doc.getString(start, n);
    }

    /** The text as getText gives it, less the control characters (marks of fields, objects, breaks). */
    public static String getTextSnippetFiltered(DocumentModel doc, long start, long len, int max) {
        String text = getText(doc, start, len, max);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= ' ' || c == '\t') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---- small utilities ----

    /** Adds value to list unless the list holds it already. */
    public static void addUnique(ArrayList list, int value) {
        Integer v = Integer.valueOf(value);
        if (!list.contains(v)) {
            list.add(v);
        }
    }

    public static String concat2(String a, String b) {
        return a + b;
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    /** Parses a font size such as "10.5"; -1 when the text is no number. */
    public static float parseFontSize(String text) {
        if (text == null) {
            return -1;
        }
        try {
            return parseFontSize(Float.parseFloat(text.trim()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A font size rounded to the half point that sizes are given in. */
    public static float parseFontSize(float size) {
        return Math.round(size * 2.0F) / 2.0F;
    }

    private static final float[] FONT_SIZES = {5, 5.5F, 6.5F, 7.5F, 8, 9, 10, 10.5F, 11, 12, 14, 16, 18,
        20, 22, 24, 26, 28, 36, 42, 48, 72};

    /** The font sizes offered in the size lists, smallest first. */
    public static float[] getFontSizeList() {
        return FONT_SIZES.clone();
    }

    /** The next size of sizes above size (grow) or below it; one point on past either end. */
    public static float nextFontSize(float size, float[] sizes, boolean grow) {
        if (grow) {
            for (float s : sizes) {
                if (s > size) {
                    return s;
                }
            }
            return size + 1;
        }
        for (int i = sizes.length - 1; i >= 0; i--) {
            if (sizes[i] < size) {
                return sizes[i];
            }
        }
        return Math.max(1, size - 1);
    }

    // ---- shared state of editing and of keyboard scrolling ----

    public static void setEditingFlag(boolean flag) {
        editingFlag = flag;
    }

    public static boolean isEditingFlag() {
        return editingFlag;
    }

    public static void setEditingLock(boolean lock) {
        editingLock = lock;
    }

    public static boolean isEditingLock() {
        return editingLock;
    }

    public static void setAutoFlag(boolean flag) {
        autoFlag = flag;
    }

    public static boolean isAutoFlag() {
        return autoFlag;
    }

    public static void setFastScroll(boolean flag) {
        fastScroll = flag;
    }

    public static boolean isFastScroll() {
        return fastScroll;
    }

    public static void setPaintEnabled(boolean flag) {
        paintEnabled = flag;
    }

    public static boolean isPaintEnabled() {
        return paintEnabled;
    }

    public static void setPageKeyDown(boolean flag) {
        pageKeyDown = flag;
    }

    public static boolean isPageKeyDown() {
        return pageKeyDown;
    }

    /** Counts the repeats of a held navigation key: add one (count set) or reset to value. */
    public static void setIndentOffset(int value, boolean count) {
        indentOffset = count ? indentOffset + value : value;
    }

    public static int getIndentOffset() {
        return indentOffset;
    }

    public static void setScale(float ratio) {
        scale = ratio;
    }

    public static float getScale() {
        return scale;
    }

    // ---- shared popups ----

    /** The tip window the editors share, made on first use. */
    public static TipPanel getDrawingService() {
        if (tipPanel == null) {
            tipPanel = new TipPanel();
        }
        return tipPanel;
    }

    /** Hides and drops the shared tip window. */
    public static void releaseDrawingService() {
        if (tipPanel != null) {
            tipPanel.setVisible(false);
            tipPanel = null;
        }
    }

    // ---- settings kept per window ----

    private static final Map<AppContext2, Boolean> AUTO_SPACING = new WeakHashMap<AppContext2, Boolean>();
    private static final Map<AppContext2, Boolean> PREVIEW = new WeakHashMap<AppContext2, Boolean>();

    /** Whether the window spaces text automatically (between Asian and Latin text). */
    public static boolean isAutoSpacing(AppContext2 context) {
        Boolean on = context == null ? null : AUTO_SPACING.get(context);
        return on != null && on.booleanValue();
    }

    public static boolean isAutoSpacing(TextEditor editor) {
        return editor != null && isAutoSpacing(editor.getMainControl());
    }

    public static boolean isAutoSpacing(DocumentModel doc) {
        return doc != null && isAutoSpacing(doc.getAppContext());
    }

    public static void setAutoSpacing(AppContext2 context, boolean on) {
        if (context != null) {
            AUTO_SPACING.put(context, Boolean.valueOf(on));
        }
    }

    /** Whether the window shows the print preview. */
    public static boolean isPreviewMode(AppContext2 context) {
        Boolean on = context == null ? null : PREVIEW.get(context);
        return on != null && on.booleanValue();
    }

    public static void setPreviewMode(AppContext2 context, boolean on) {
        if (context != null) {
            PREVIEW.put(context, Boolean.valueOf(on));
        }
    }

    /** The window that target belongs to: that of an editor, a document, or of the editor holding a component. */
    private static AppContext2 contextOf(Object target) {
        if (target instanceof AppContext2) {
            return (AppContext2) target;
        }
        if (target instanceof TextEditor) {
            return ((TextEditor) target).getMainControl();
        }
        if (target instanceof DocumentModel) {
            return ((DocumentModel) target).getAppContext();
        }
        if (target instanceof Component) {
            TextEditor editor = findAncestor((Component) target, TextEditor.class);
            return editor == null ? null : editor.getMainControl();
        }
        return null;
    }

    /** Whether the actions on target are to be recorded: its window records a macro. */
    public static boolean isInputAllowed(Object target) {
        return isMacroRecording(contextOf(target));
    }

    // ---- documents ----

    public static int getDocumentType(DocumentModel doc) {
        return doc.getDocType();
    }

    public static int getDocumentKind(DocumentModel doc) {
        return doc.getDocType();
    }

    public static int getHeaderCount(DocumentModel doc) {
        return doc.getHeaderCount();
    }

    /** The view type of the editor that shows doc; 0 when none does. */
    public static int getViewType(DocumentModel doc) {
        TextEditor editor = EditorRegistry.getShared().getEditor(doc);
        return editor == null ? 0 : editor.getViewType();
    }

    public static boolean isLocked(TextEditor editor) {
        return editor != null && editor.isLocked();
    }

    /**
     * Whether editor shows its document in the reading layout (view type 25), which pages by
     * screens and has the page formatting tools off.
     */
    public static boolean isDisabledType(TextEditor editor) {
        return editor != null && editor.getViewType() == 25;
    }

    /**
     * Writes the character format style into set through format, the reverse of
     * CellUtil.fillCharAttrs: only the fields that style marks as set; an on/off effect is written
     * when it is on (2) or off (0), not while mixed (1). Bold is style bit 1, italic bit 2. Returns
     * set.
     */
    public static AttributeSet2 applyAttributes(CellFormat format, AttributeSet2 set, CharacterStyle style) {
        if (style == null) {
            return set;
        }
        if (style.isLatinFontSet() && style.getLatinFontName() != null && style.getLatinFontName().length() > 0) {
            format.setFontName(set, style.getLatinFontName());
        }
        if (style.isAsiaFontSet() && style.getAsiaFontName() != null && style.getAsiaFontName().length() > 0) {
            format.setAsianFontName(set, style.getAsiaFontName());
        }
        if (style.isComplexFontSet() && style.getComplexFontName() != null && style.getComplexFontName().length() > 0) {
            format.setSymbolFontName(set, style.getComplexFontName());
        }
        if (style.isFontStyleSet() && style.getFontStyle() >= 0) {
            format.setBold(set, (style.getFontStyle() & 1) != 0);
            format.setItalic(set, (style.getFontStyle() & 2) != 0);
        }
        if (style.isFontSizeSet() && style.getFontSize() > 0.0F) {
            format.setFontSize(set, style.getFontSize());
        }
        if (style.isComplexFontSizeSet() && style.getComplexFontSize() > 0.0F) {
            format.setFontSizeCs(set, style.getComplexFontSize());
        }
        if (style.isForegroundSet() && !style.isForegroundAuto() && style.getForeground() != null) {
            format.setColor(set, style.getForeground());
        }
        if (style.isUnderlineColorSet() && style.getUnderlineColor() != null) {
            format.setUnderlineColor(set, style.getUnderlineColor());
        }
        if (style.isUnderlineTypeSet() && style.getUnderlineType() >= 0) {
            format.setUnderline(set, style.getUnderlineType());
        }
        boolean strike = isOn(style.isStrikeThroughSet(), style.getStrikeThrough());
        boolean doubleStrike = isOn(style.isDoubleStrikeSet(), style.getDoubleStrike());
        if (strike || doubleStrike || isOff(style.isStrikeThroughSet(), style.getStrikeThrough())
                || isOff(style.isDoubleStrikeSet(), style.getDoubleStrike())) {
            format.setAttr298(set, strike ? 1 : doubleStrike ? 2 : 0);
        }
        boolean sup = isOn(style.isSuperScriptSet(), style.getSuperScript());
        boolean sub = isOn(style.isSubScriptSet(), style.getSubScript());
        if (sup || sub || isOff(style.isSuperScriptSet(), style.getSuperScript())
                || isOff(style.isSubScriptSet(), style.getSubScript())) {
            format.setAttr297(set, sup ? 1 : sub ? 2 : 0);
        }
        int effects = (isOn(style.isFontShadowSet(), style.getFontShadow()) ? 1 : 0)
                | (isOn(style.isOutlineSet(), style.getOutline()) ? 2 : 0)
                | (isOn(style.isEmbossSet(), style.getEmboss()) ? 4 : 0)
                | (isOn(style.isEngraveSet(), style.getEngrave()) ? 8 : 0);
        if (effects != 0 || isOff(style.isFontShadowSet(), style.getFontShadow()) || isOff(style.isOutlineSet(), style.getOutline())
                || isOff(style.isEmbossSet(), style.getEmboss()) || isOff(style.isEngraveSet(), style.getEngrave())) {
            format.setNibble296(set, effects);
        }
        boolean smallCaps = isOn(style.isSmallcapsSet(), style.getSmallcaps());
        boolean allCaps = isOn(style.isAllcapsSet(), style.getAllcaps());
        if (smallCaps || allCaps || isOff(style.isSmallcapsSet(), style.getSmallcaps())
                || isOff(style.isAllcapsSet(), style.getAllcaps())) {
            format.setAttr295(set, smallCaps ? 1 : allCaps ? 2 : 0);
        }
        if (isOn(style.isHiddenSet(), style.getHidden()) || isOff(style.isHiddenSet(), style.getHidden())) {
            format.setHidden(set, style.getHidden() == 2);
        }
        if (style.isCharacterScaleSet() && style.getCharacterScale() > 0.0F) {
            format.setFontScale(set, style.getCharacterScale());
        }
        return set;
    }

    /** Whether an on/off effect is marked set and on (2). */
    private static boolean isOn(boolean set, byte value) {
        return set && value == 2;
    }

    /** Whether an on/off effect is marked set and off (0). */
    private static boolean isOff(boolean set, byte value) {
        return set && value == 0;
    }

    /** Collapses the selection of editor to its end. */
    public static void clearSelection(TextEditor editor) {
        long end = editor.getSelectionEnd();
        editor.select(end, end);
    }

    /**
     * Draws text wrapped to the width of bounds, line under line from its top; align 0 centres
     * each line, 1 puts it at the left and 2 at the right.
     */
    public static void paintWrappedText(Graphics g, Rectangle bounds, String text, Object owner, int align) {
        if (text == null || bounds == null) {
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        List<String> lines = new ArrayList<String>();
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.add(line.toString());
                line.setLength(0);
                continue;
            }
            line.append(c);
            if (fm.stringWidth(line.toString()) > bounds.width && line.length() > 1) {
                int cut = line.lastIndexOf(" ");
                if (cut <= 0) {
                    cut = line.length() - 1;
                }
                lines.add(line.substring(0, cut));
                line.delete(0, line.charAt(cut) == ' ' ? cut + 1 : cut);
            }
        }
        lines.add(line.toString());
        int y = bounds.y + fm.getAscent();
        for (String l : lines) {
            int w = fm.stringWidth(l);
            int x = align == 1 ? bounds.x : align == 2 ? bounds.x + bounds.width - w : bounds.x + (bounds.width - w) / 2;
            g.drawString(l, x, y);
            y += fm.getHeight();
        }
    }

    // ---- registries ----

    public static EditorRegistry getNavigationService() {
        return EditorRegistry.getShared();
    }
    public static ZoomService getBorderService() {
        return ZoomService.getShared();
    }

    /** The text part's routines for the other parts: one facade, made on first use. */
    public static synchronized TextService getTextService() {
        if (textService == null) {
            textService = new ShapeEditBridge();
        }
        return textService;
    }
}
