/*
 * Renders a preview of styled text with ruby text in an embedded StylePreviewField. The
 * constructor builds the field, sets the document's shape style scale to 130, loads font settings
 * and calls refresh once. refresh empties the document and rebuilds it from a TextStyleData. For
 * each of up to five entries it inserts the text with its own attributes and a rescaled font size,
 * overlays the buildSnapshot attributes, and attaches the entry's code string through the
 * paginator's addRuby. All of these edits sit between beginUpdate and endUpdate. release disposes
 * the field and clears the view, document and paginator references, so refresh cannot be used
 * after it.
 */
package app.pinyin.guide;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.chart.style2.CharacterStyle;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.drawing.style.ShapeStyle;
import g.a2.b.text.TextElement;
import g.a2.b.text.TextStyleData;
import app.pagetext.StylePreviewField;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.text.layout2.RunLayoutBuilder;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import app.panel.geometry.PanelConstants;

import java.awt.Insets;
import java.util.Vector;

public class PreviewPanel extends EPanel {
    private DocumentModel view;
    private CellFormat document;
    private RunLayoutBuilder paginator;
    private CharacterStyle params;
    private String title;
    private String author;
    private String keywords;
    private int mode;
    /**
     * Fixed preview size taken from PanelConstants; the field is placed at (1, 1) with these
     * dimensions.
     */
    private final int width = PanelConstants.PREVIEW_WIDTH;
    private final int height = PanelConstants.PREVIEW_HEIGHT;
    private StylePreviewField panel;

    /**
     * Builds the field before anything reads the view, because view, document and paginator are
     * all obtained from it.
     */
    public PreviewPanel(CharacterStyle params, TextStyleData data) {
        this.params = params;
        AppContext2 context = AppContext2.findContext(this);
        this.panel = new StylePreviewField(2, "", context);
        this.panel.setBounds(1, 1, this.width, this.height);
        this.panel.setMargins(new Insets(UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(20)));
        this.panel.getEditor().getController().getCaret().setPosition(-1);
        this.view = this.panel.getDocumentView();
        this.document = this.view.getEditor();
        // refresh calls addRuby on this object, which is the view's root store 7 cast to
        // RunLayoutBuilder.
        this.paginator = (RunLayoutBuilder) this.view.getRootStore(7);
        AttrStyleManager manager2 = (AttrStyleManager) this.view.getEditor();
        // setScale(130) is applied to a clone, so the change reaches the document only through
        // setDocumentAttributes below.
        ShapeStyle shapeStyle = manager2.getShapeStyle((CellRef) this.view).clone();
        shapeStyle.setScale((short) 130);
        AttributeSet2 attrs = new AttributeSet2();
        manager2.putShapeStyle(attrs, shapeStyle);
        ((WpDocument) this.view).setDocumentAttributes(attrs, false);
        // loadSettings runs before the first refresh so the font-name fields are filled before any
        // text is built.
        loadSettings();
        refresh(data, true);
    }

    public void refresh(TextStyleData data, boolean refreshParams) {
        this.panel.beginUpdate();
        // Removing everything from 0 to the area end means repeated calls replace the content
        // instead of appending to it.
        this.panel.remove(0L, this.view.getAreaEnd(0L));
        Vector texts = data.getTexts();
        Vector codes = data.getCodes();
        Vector styleIds = data.getStyleIds();
        Vector marks = data.getMarks();
        Vector elements = data.getTabs();
        CellFormat format = data.getOwner();
        AttrTable model = format.getAttrTable();
        // A single snapshot is built per call and overlaid on every inserted entry.
        AttributeSet2 snapshot = buildSnapshot();
        int size = texts.size();
        String[] textArray = new String[size];
        texts.copyInto(textArray);
        int count = data.getCount();
        boolean wrapped = data.isWrapped();
        int offset = 0;
        AttrTable guideAttrs = format.getAttrTable();
        AttrTable docAttrs = this.view.getAttrTable();
        DoorData docData = this.view.getDocument();
        DoorData ownerData = format.getModel().getDocument();
        // shows at most five entries, starting at the current one
        for (int i = 0; i < 5 && size > i + count; i++) {
            // idx counts from data.getCount(); with 8 texts and count 5, the loop shows entries 5,
            // 6 and 7.
            int idx = i + count;
            TextElement element = (TextElement) elements.get(idx);
            // Adds the entry's mark attributes to the owner's table, copies them into the preview
            // document's table, and reads them back as a raw array for this run.
            short[] raw = docAttrs.getAttributes(268435470, AttrTable.copyAttributes(guideAttrs, docAttrs, 268435470, model.addAttrs((short[]) marks.get(idx), 268435470), ownerData.size(), docData.size()));
            AttributeSet2 attrSet = new AttributeSet2(raw);
            String fontName = null;
            // Uses the run's own font size when the attribute set holds it, otherwise the parent
            // style's size; the unadjusted value is kept for the spacing fallback.
            float fontSize = SprmUtil.contains(attrSet, -304) ? this.document.getFontSize(attrSet) : data.getParentStyle().getFontSize();
            float adjusted = fontSize;
            int lowBound = 52;
            int midMin = 40;
            int maxSize = 44;
            int highBound = 62;
            int highMin = 46;
            // Worked examples: 12 doubles to 24 and is raised to 28, 20 becomes 40, 30 becomes 60
            // and is capped at 44, values between 52 and 62 end at 40, and values from 62 up end
            // at 46.
            if (adjusted <= lowBound) {
                adjusted = Math.max(28.0f, Math.min((float) maxSize, adjusted * 2.0f));
            } else if (adjusted >= highBound) {
                adjusted = Math.max((float) highMin, Math.min((float) maxSize, adjusted / 2.0f));
            } else if (adjusted > lowBound) {
                adjusted = Math.max((float) midMin, Math.min((float) maxSize, adjusted / 2.0f));
            }
            this.document.setFontSize(attrSet, adjusted);
            String text = (String) texts.get(idx);
            // Text is inserted at the running offset, so each entry follows the previous one.
            this.panel.insertString(offset, text, attrSet);
            // The snapshot is applied over the run just inserted, covering offset to offset plus
            // the text length.
            this.view.applyAttributes(offset, text.length(), snapshot);
            // A ruby is added only when codes is non-empty and holds a non-null value at idx.
            Object code = codes.size() > 0 ? codes.get(idx) : null;
            if (code != null) {
                String phoneticText = codes.isEmpty() ? "" : (String) codes.elementAt(idx);
                int styleId = ((Integer) styleIds.elementAt(idx)).intValue();
                // Negative style ids are clamped to 0 before being passed to addRuby.
                if (styleId < 0) {
                    styleId = 0;
                }
                float spacing = -1.0f;
                // For wrapped data, spacing stays -1 and fontName stays null.
                if (!wrapped) {
                    if (element != null) {
                        spacing = element.getSpacing(model);
                        fontName = element.getFontName(model);
                    } else {
                        // Without a TextElement, spacing is half the unadjusted size (12 gives 6),
                        // and the font name comes from the raw attributes.
                        spacing = fontSize / 2.0f;
                        fontName = this.document.getFontName(raw, null, false);
                    }
                }
                // The selected flag defaults to true when data has no selection array.
                this.paginator.addRuby(data, offset, false, phoneticText, styleId, textArray[idx].length(), data.getSelected() == null ? true : data.getSelected()[idx], spacing, true, fontName);
            }
            // Advances by the entry's length so the next insert and ruby start where this one
            // ended.
            offset += textArray[idx].length();
        }
        this.panel.endUpdate();
    }

    /**
     * Copies the document's default attributes so the original array is not modified. Then sets
     * each key to Integer.MIN_VALUE and lets resolveAttributes fill the set before it is returned.
     */
    private AttributeSet2 buildSnapshot() {
        short[] source = this.document.getDefaultAttributes(0);
        short[] copy = new short[source.length];
        System.arraycopy(source, 0, copy, 0, source.length);
        AttributeSet2 result = new AttributeSet2(copy);
        int[] indexes = result.getKeys();
        for (int i = 0; i < indexes.length; i++) {
            SprmUtil.setAttribute(result, indexes[i], Integer.MIN_VALUE);
        }
        this.document.resolveAttributes(result, false);
        return result;
    }

    /**
     * Fills the three font-name fields and mode from params. Any null or empty name falls back to
     * the CharacterStyle default, and a font style of -1 becomes 0; with no params, all four take
     * the defaults.
     */
    private void loadSettings() {
        if (this.params != null) {
            this.title = this.params.getLatinFontName();
            if (this.title == null || this.title.equals("")) {
                this.title = CharacterStyle.DEFAULT_LATIN_FONT;
            }
            this.author = this.params.getAsiaFontName();
            if (this.author == null || this.author.equals("")) {
                this.author = CharacterStyle.DEFAULT_ASIAN_FONT;
            }
            this.keywords = this.params.getComplexFontName();
            if (this.keywords == null || this.keywords.equals("")) {
                this.keywords = CharacterStyle.DEFAULT_ARAB_FONT;
            }
            this.mode = this.params.getFontStyle();
            if (this.mode == -1) {
                this.mode = 0;
                return;
            }
            return;
        }
        this.title = CharacterStyle.DEFAULT_LATIN_FONT;
        this.author = CharacterStyle.DEFAULT_ASIAN_FONT;
        this.keywords = CharacterStyle.DEFAULT_ARAB_FONT;
        this.mode = 0;
    }

    public StylePreviewField getPanel() {
        return this.panel;
    }

    /**
     * Each step is guarded, so a second call does nothing; afterwards panel, view, document and
     * paginator are null.
     */
    public void release() {
        if (this.panel != null) {
            this.panel.dispose();
            this.panel = null;
        }
        if (this.document != null) {
            this.paginator = null;
            this.view = null;
            this.document = null;
        }
    }
}
