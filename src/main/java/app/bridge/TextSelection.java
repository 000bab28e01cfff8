/*
 * Wraps one text run in a host view's editor and answers the ParagraphItem calls by turning the
 * run into document offsets and passing them to DocumentActions, ParagraphAttributes or layout
 * helpers. Offsets are read from the editor's model again on every call rather than stored, so the
 * item follows edits to the run. The indent, spacing and tab getters read the paragraph attributes
 * at the run's start, convert between the stored and the other unit with getUnitScale or
 * getPageScale, and the setters write back through applyParagraphProperties with the fill mask on.
 * The only cached state is the lazily built tab list. getElriNorInfo reads slots of the list built
 * by buildElriNorList by position.
 */
package app.bridge;

import emo.interfaces.graphics.ISolidObject;

import app.barcode.ShapeLayoutUtil;
import app.chart.style2.DrawSource;
import app.chart.style2.NumberUtils2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.macro.support.StyleUtils;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import app.text.layout3.LayoutUtils;
import app.writer.format.util.FormatUtil;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import java.util.List;
import java.util.Vector;
import app.doc.shape.BorderUtil;
import app.tools.attr.FrameProperties;
import app.tools.attr.ParagraphAttributes;
import app.tools.attr.StyleProperties;
import tools.word.model.DocumentBody;
import app.tools.api.ElriNorSettings;
import app.tools.api.Element;
import tools.word.model.Host;
import app.tools.api.StyleModel;
import app.tools.api.TabList;
import app.tools.api.Vertex;

public class TextSelection implements ParagraphItem {

    /**
     * Run whose start and end offsets, resolved against the host editor's model, bound this
     * selection.
     */
    private TextRun range;
    /**
     * Built on the first getTabList call from the host's tab range for the run's offsets at that
     * moment, then reused.
     */
    private TabList tabList;
    /**
     * Supplies the document editor, the selection helper used by getIndex, and the tab range.
     */
    private RangeViewBase host;
    /**
     * Getters return this instead of a measurement when the indent mode is -1 or a stored value is
     * more than 0.1 above 1584.
     */
    private final int unsetValue = 9999999;

    public TextSelection(RangeViewBase host, TextRun range) {
        this.range = range;
        this.host = host;
    }

    @Override
    public ParagraphAttributes getParagraphProperties() {
        TextEditor editor = host.document;
        DocumentModel model = editor.getModel();
        return DocumentActions.getFrame(editor, range.getStartOffset(model));
    }

    @Override
    public void applyParagraphProperties(ParagraphAttributes paraAttr, boolean isFillMask) {
        TextEditor editor = host.document;
        DocumentModel model = editor.getModel();
        long start = range.getStartOffset(model);
        long end = range.getEndOffset(model);

        // With the mask on, clearFlags runs on a clone, so the caller's object does not have
        // clearFlags called on it before the clone is applied.
        if (isFillMask) {
            ParagraphAttributes copy = (ParagraphAttributes)((DrawSource)paraAttr).clone();
            copy.clearFlags();
            DocumentActions.applyFrame(editor, start, end, copy, isFillMask);
        } else {
            DocumentActions.applyFrame(editor, start, end, paraAttr, isFillMask);
        }
    }

    @Override
    public void clearRange() {
        TextEditor editor = host.document;
        DocumentModel model = editor.getModel();
        long start = range.getStartOffset(model);
        // Length is end minus start; an empty run passes a length of 0.
        long length = range.getEndOffset(model) - start;
        DocumentActions.resetLayoutRange(editor, start, length);
    }

    @Override
    public long getStartPosition() {
        DocumentModel model = host.document.getModel();
        return range.getStartOffset(model);
    }

    @Override
    public long getEndPosition() {
        DocumentModel model = host.document.getModel();
        return range.getEndOffset(model);
    }

    @Override
    public long getLogicalStart() {
        TextEditor editor = host.document;

        // An absolute position becomes relative to its element when the style index is non-zero.
        // For example, pos 1200 in an element at offset 1000 with type 1 gives 200. Type 0 returns
        // the position unchanged.
        long pos = getStartPosition();
        int selectionType = EditorHelper.getStyleIndex(pos);

        Element el = editor.getElementTree().getElementAt(pos);
        long offset = 0;
        if (selectionType != 0) {
            offset = el.getOffset();

            // For types 3 and 4 the base is not the element's own offset but that of the first
            // primary (type 3) or secondary (type 4) child of the tree's first child.
            if (selectionType == 3 || selectionType == 4) {
                offset = selectionType == 3 ?
                        editor.getElementTree().getChildAt(0).getPrimaryChild(0).getOffset() :
                        editor.getElementTree().getChildAt(0).getSecondaryChild(0).getOffset();
            }
            pos = pos - offset;
        }
        return pos;
    }

    @Override
    public long getLogicalEnd() {
        TextEditor editor = host.document;

        long pos = getEndPosition();
        // Start and end are resolved separately, so each is measured from the base of the element
        // containing it.
        int selectionType = EditorHelper.getStyleIndex(pos);

        Element el = editor.getElementTree().getElementAt(pos);
        long offset = 0;
        if (selectionType != 0) {
            offset = el.getOffset();
            if (selectionType == 3 || selectionType == 4) {
                offset = selectionType == 3 ?
                        editor.getElementTree().getChildAt(0).getPrimaryChild(0).getOffset() :
                        editor.getElementTree().getChildAt(0).getSecondaryChild(0).getOffset();
            }
            pos = pos - offset;
        }
        return pos;
    }

    /**
     * Create and return a TextRange object representing this selection
     */
    @Override
    public Host getTextRange() {
        // Each call builds a new TextRange3 from the current offsets; methods that call this twice
        // build two objects.
        return new TextRange3(host.getEditor(), getStartPosition(), getEndPosition());
    }

    @Override
    public void replaceWithText(String replacementText) {
        Host range = getTextRange();
        long startOffset = range.getStart();
        long endOffset = range.getEnd();
        // Replacement length covers the whole run; an empty run inserts without removing anything.
        long length = endOffset - startOffset;
        DocumentActions.applyTextStyle(host.document, startOffset, length, replacementText);
        // The view is refreshed only after text replacement; the style setters below do not call
        // updateView.
        host.document.getActionHandler().updateView(host.document, 15);
    }

    @Override
    public void setFontColor(int color) {
        Host range = getTextRange();
        long startOffset = range.getStart();
        long endOffset = range.getEnd();
        long length = endOffset - startOffset;
        // The color value is passed through as the style argument of applyStyleIndex over the full
        // run length.
        DocumentActions.applyStyleIndex(host.document, startOffset, length, color);
    }

    @Override
    public void setFontStyle(int fontMask) {
        Host range = getTextRange();
        long startOffset = range.getStart();
        long endOffset = range.getEnd();
        long length = endOffset - startOffset;
        DocumentActions.applyStyleName(host.document, startOffset, length, fontMask);
    }

    @Override
    public StyleModel getCharAt() {
        // Only the character style at the run's start is reported.
        return DocumentActions.getFontFamily(host.document, getTextRange().getStart());
    }

    @Override
    public void increaseIndent() {
        TextEditor editor = host.document;
        DocumentModel model = editor.getModel();
        // This and the three methods below act on one position at the run's start with length 1,
        // so the run's extent does not change the result.
        DocumentActions.setDimmedRange(editor, range.getStartOffset(model), 1);
    }

    @Override
    public void decreaseIndent() {
        TextEditor editor = host.document;
        DocumentModel model = editor.getModel();
        DocumentActions.setHiddenRange(editor, range.getStartOffset(model), 1);
    }

    @Override
    public void increaseSpacing() {
        TextEditor editor = host.document;
        DocumentModel model = editor.getModel();
        DocumentActions.setProtectedRange(editor, range.getStartOffset(model), 1);
    }

    @Override
    public void decreaseSpacing() {
        TextEditor editor = host.document;
        DocumentModel model = editor.getModel();
        DocumentActions.lockRange(editor, range.getStartOffset(model), 1);
    }

    @Override
    public void setLineSpacing(int spacing) {
    }

    @Override
    public void applyParagraphStyle(StyleProperties attrSet) {
        // Start and end come from two separate getTextRange calls, each building a new range
        // object.
        DocumentActions.applyListFormat(host.document, getTextRange().getStart(),
                getTextRange().getEnd(), attrSet);
    }

    @Override
    public int getIndex() {
        // Position of this item in the host's selection helper list; setTabList uses it as the
        // slot in the tab list.
        return host.getSelectionHelper().indexOf(this);
    }

    @Override
    public TabList getTabList() {
        // Built once; later changes to the run's offsets do not rebuild the cached list.
        if (tabList == null) {
            tabList = new TableRuler(host.getTabRange(getStartPosition(), getEndPosition()));
        }
        return tabList;
    }

    @Override
    public void setTabList(TabList newList) {
        // Makes sure the cached list exists before it is resized to this item's index.
        tabList = getTabList();
        int index = getIndex();
        tabList.resize(index);

        Vertex[] vertices = newList.getVertices();
        for (int i = 0; i < vertices.length; i++) {
            tabList.setVertexAt(index, vertices[i]);
        }
    }

    @Override
    public void setAlignment(int align) {
        // Alignment is set and read at the run's start position only.
        DocumentActions.setFormatAt(host.document, getTextRange().getStart(), align);
    }

    @Override
    public int getAlignment() {
        return DocumentActions.getStyleAt(host.document, getTextRange().getStart());
    }

    @Override
    public void setIncreaseLeftIndent() {
        TextEditor editor = host.document;
        DocumentModel model = editor.getModel();
        // Same one-position toggle at the start that repeatIncreaseLeftIndent repeats.
        DocumentActions.toggleRange(editor, range.getStartOffset(model), 1L);
    }

    @Override
    public void repeatIncreaseIndent(int times) {
        TextEditor editor = host.document;
        DocumentModel model = editor.getModel();
        long start = range.getStartOffset(model);
        // Calls the same lockRange used by decreaseSpacing; a times value of zero or less makes no
        // call.
        for (int i = 0; i < times; i++) {
            DocumentActions.lockRange(editor, start, 1);
        }
    }

    @Override
    public void repeatIncreaseLeftIndent(int times) {
        TextEditor editor = host.document;
        DocumentModel model = editor.getModel();
        long start = range.getStartOffset(model);
        // Each of the times iterations passes times itself as the length, so times 3 makes three
        // calls of length 3; zero or less makes none.
        for (int i = 0; i < times; i++) {
            DocumentActions.toggleRange(editor, start, times);
        }
    }

    @Override
    public ElriNorSettings getElriNorInfo() {
        // Slot order is fixed by buildElriNorList; indexes 1 to 4 are read here, so both must
        // change together.
        List vector = buildElriNorList(host.document);
        if (vector == null)
            return null;

        SettingsBean setting = new SettingsBean();
        // Slot 0 and slots 5 to 7 are built but not read here; the casts rely on the slot types
        // buildElriNorList stores.
        setting.setLabel((String) vector.get(1));
        setting.setIndex((Integer) vector.get(2));
        setting.setCount((Integer) vector.get(3));
        setting.setScale((Float) vector.get(4));

        return setting;
    }

    @Override
    public void setElriNor(boolean enabled, int type, String fontName, int lineYPos, float distance) {
        TextEditor editor = host.document;
        DocumentModel model = editor.getModel();
        DocumentActions.addBarCode(editor, range.getStartOffset(model), enabled, type, fontName, lineYPos, distance);
    }

    @Override
    public void setElriNorInfo(ElriNorSettings setting) {
        TextEditor editor = host.document;
        DocumentModel model = editor.getModel();
        long start = range.getStartOffset(model);
        ShapeFormatBridge fmt = new ShapeFormatBridge(editor, start);
        // The enabled flag comes from whether the shape format at the run's start has a count
        // above 1, not from the passed settings.
        boolean hasElriNor = fmt.getCount() > 1;
        // The setting's line count is passed as the lineYPos argument of setElriNor.
        setElriNor(hasElriNor, setting.getType(), setting.getFontName(), setting.getLineCount(), setting.getDistance());
    }

    // Slots: 0 multi-line flag, 1 font name, 2 drop cap type, 3 line count,
    // 4 distance, 5 taken from an object, 6 format state, 7 selection flags
    private List buildElriNorList(TextEditor editor) {
        // Vector.add(int, E) throws ArrayIndexOutOfBoundsException if the index exceeds the
        // current size, so each slot below must be added in order 0 to 7.
        Vector list = new Vector();

        DocumentModel model = editor.getModel();
        // The start moves back to the beginning of the node containing the run's start, so the
        // lookups below begin there.
        long start = model.getNodeAt(range.getStartOffset(model)).getStartOffset(model);

        AttrStyleManager styleManager = (AttrStyleManager)model.getStyleManager();

        int lineCount = styleManager.getLineCount(model.getParagraphAt(start));
        // Slot 0 is true when the style manager reports more than one line for that paragraph.
        list.add(0, Boolean.valueOf(lineCount > 1));

        ISolidObject object = null;
        // A selected shape takes priority; the first of the selected objects is used.
        if (editor.getShapeMediator().getSelectedObjects(0) != null) {
            object = editor.getShapeMediator().getSelectedObjects(0)[0];
        } else {
            // Without a selection, style index 0 searches the text and index 5 asks BorderUtil;
            // any other index leaves the object null and falls through to the defaults.
            int type = EditorHelper.getStyleIndex(start);
            if (type == 0) {
                object = ShapeLayoutUtil.getObjectAt(model, start);
                ISolidObject ssbObject = object;
                // scan forward for the first object of type 28
                for (; object != null && object.getObjectType() != 28; ) {
                    object = ShapeLayoutUtil.getObjectAt(model, ++start);
                }
                // If the scan runs out, the object at the starting position is restored, which may
                // still be a type other than 28.
                if (object == null) {
                    object = ssbObject;
                }
            } else if (type == 5) {
                object = BorderUtil.getObjectAt(model, start);
            }
        }

        // Only a type 28 object supplies slots 1 to 5 from its own content; anything else, or
        // none, takes the defaults.
        if (object != null && object.getObjectType() == 28) {
            TextContent content = (TextContent) object.getDataByPointer();
            DocumentModel contentModel = content.getEditor().getModel();
            AttrStyleManager contentStyleManager = (AttrStyleManager) contentModel.getStyleManager();
            TextRun tran = contentModel.getLeafElement(content.getStartOffset());

            // Whether the first character of the object's first leaf text is Asian selects the
            // Asian or the regular font name, resolved against the content model's root font info.
            if (NumberUtils2.isAsianChar(tran.getText().charAt(0))) {
                list.add(1, contentStyleManager.getAsianFontName(tran.getFontInfo(), contentModel.getNodeAt(0L).getFontInfo()));
            } else {
                list.add(1, contentStyleManager.getFontName(tran.getFontInfo(), contentModel.getNodeAt(0L).getFontInfo()));
            }
            // Slots 2 to 4 hold the object's type, line number and right level; slot 5 is true
            // because the values came from an object.
            list.add(2, Integer.valueOf(object.getElrinorType()));
            list.add(3, Integer.valueOf(object.getElrinorLineNum()));
            list.add(4, Float.valueOf(object.getLevelRight()));
            list.add(5, Boolean.valueOf(true));
        } else {
            long end = model.getNodeAt(start).getSpanEnd(model);
            // Text from the paragraph start to the node's span end decides the font kind; a null
            // or empty snippet falls back to the regular font name.
            String text = EditorHelper.getTextSnippetFiltered(model, start, end, (int)end);
            if (text != null && text.length() > 0 && NumberUtils2.isAsianChar(text.charAt(0))) {
                list.add(1, styleManager.getAsianFontName(model.getLeafElement(start).getFontInfo(), model.getNodeAt(start).getFontInfo()));
            } else {
                list.add(1, styleManager.getFontName(model.getLeafElement(start).getFontInfo(), model.getNodeAt(start).getFontInfo()));
            }
            // Defaults: type 0, line count 3, distance 0.0, and slot 5 false to show no object
            // supplied them.
            list.add(2, Integer.valueOf(0));
            list.add(3, Integer.valueOf(3));
            list.add(4, Float.valueOf(0.0F));
            list.add(5, Boolean.valueOf(false));
        }

        // Slots 6 and 7 are added on both branches, so the list always has eight entries.
        list.add(6, Integer.valueOf(FormatUtil.getFormatState(editor)));
        list.add(7, Integer.valueOf(SelectionUtil.getSelectionFlags(editor)));

        return list;
    }

    public TextRun getRange() {
        return range;
    }

    @Override
    public FrameProperties getFrameProperties() {
        // This and getShadowProperties build a style from the whole run with a final argument of
        // 1.
        return DocumentActions.buildNumberStyle(host.document, getTextRange().getStart(),
                getTextRange().getEnd(), 1);
    }

    @Override
    public StyleProperties getShadowProperties() {
        return DocumentActions.buildCharStyle(host.document, getTextRange().getStart(),
                getTextRange().getEnd(), 1);
    }

    @Override
    public int countVisibleObjects() {
        int visibleCount = 0;
        WpDocument doc = (WpDocument) host.document.getModel();

        long beginPos = range.getStartOffset(doc);
        // A non-empty run ends one before its end offset, so 10 to 15 searches 10 to 14; an empty
        // run searches its single position.
        long endPos = beginPos != range.getEndOffset(doc) ? range.getEndOffset(doc) - 1 :
                range.getEndOffset(doc);

        ISolidObject[] objs = BorderUtil.getObjectsInRange(doc, beginPos, endPos);
        // No objects in range counts as zero.
        if (objs == null) {
            return visibleCount;
        }
        for (int i = 0; i < objs.length; i++) {
            // Objects with layout type 6 or horizontal alignment target 3 are left out of the
            // count.
            if (objs[i].getLayoutType() == 6) {
                continue;
            }
            if (objs[i].getHorAlignTo() == 3) {
                continue;
            }
            visibleCount++;
        }
        return visibleCount;
    }

    @Override
    public boolean isInSameTable(DocumentBody doc, Host range) {
        boolean isInTable = false;

        // Only the given range's start is checked in the given document; this item's own offsets
        // are not used.
        long index = range.getStart();
        if (doc.getElementTree().getElementAt(index) instanceof TableBridge)
            isInTable = true;
        return isInTable;
    }

    @Override
    public float getIndentValue(boolean isAlt) {
        ParagraphAttributes pa = getParagraphProperties();
        float indentValue = 1F;

        // The stored alternate or regular indent is read depending on the attributes' unit flag,
        // then converted only if the caller asked for the other unit.
        if (pa.isAltUnit()) {
            indentValue = pa.getAltIndent();
            if (!isAlt)
                indentValue *= getUnitScale();
        } else {
            indentValue = pa.getIndent();
            if (isAlt)
                indentValue /= getUnitScale();
        }
        // Rounded before the mode is applied. For example, a regular indent of 36 read with isAlt
        // and a scale of 18 gives 2.0, and mode 2 turns it into -2.0.
        indentValue = StyleUtils.roundFloat(indentValue, 2);

        // Mode -1 reports unsetValue, mode 0 reports 0, mode 2 negates, and any other mode leaves
        // the converted value.
        if (pa.getIndentMode() == -1)
            indentValue = unsetValue;
        else if (pa.getIndentMode() == 0)
            indentValue = 0;
        else if (pa.getIndentMode() == 2)
            indentValue = 0 - indentValue;
        return indentValue;
    }

    @Override
    public void setIndentValue(float indentValue, boolean isAlt) {
        ParagraphAttributes pa = getParagraphProperties();
        float setValue = indentValue;
        // The sign of the value picks the mode: 0 gives mode 0, positive gives 1, negative gives
        // 2; the value itself is stored as given.
        if (indentValue == 0)
            pa.setIndentMode(0);
        else if (indentValue > 0)
            pa.setIndentMode(1);
        else
            pa.setIndentMode(2);

        pa.setAltUnit(isAlt);
        if (isAlt)
            pa.setAltIndent(setValue);
        else
            pa.setIndent(setValue);
        // Written back with the fill mask on, so a flag-cleared clone is applied over the run.
        applyParagraphProperties(pa, true);
    }

    @Override
    public float getLineSpacingValue(boolean isAlt) {
        ParagraphAttributes pa = getParagraphProperties();
        float lineSpacingValue = 1F;

        if (pa.isAltLineSpacing()) {
            lineSpacingValue = pa.getAltLineSpacing();
            // The cap check comes before conversion, so a stored 2000 reports unsetValue whatever
            // unit is asked for.
            if (lineSpacingValue - 1584 > 0.1)
                lineSpacingValue = unsetValue;
            else if (!isAlt) {
                lineSpacingValue *= getUnitScale();
            }
        } else {
            lineSpacingValue = pa.getLineSpacing();
            if (lineSpacingValue - 1584 > 0.1)
                lineSpacingValue = unsetValue;
            else if (isAlt && lineSpacingValue != unsetValue) {
                // For example, a regular spacing of 24 read with isAlt and a unit scale of 12
                // gives 2.0.
                lineSpacingValue /= getUnitScale();
            }
        }
        return StyleUtils.roundFloat(lineSpacingValue, 2);
    }

    @Override
    public void setLineSpacingValue(float lineSPValue, boolean isAlt) {
        ParagraphAttributes pa = getParagraphProperties();
        // The flag records which unit the value is in; the value is stored without conversion.
        pa.setAltLineSpacing(isAlt);
        if (isAlt)
            pa.setAltLineSpacingValue(lineSPValue);
        else
            pa.setLineSpacingValue(lineSPValue);
        applyParagraphProperties(pa, true);
    }

    @Override
    public float getSpacingAfterValue(boolean isAlt) {
        ParagraphAttributes pa = getParagraphProperties();
        float spacingValue = 1F;
        // Same flow as line spacing: alternate or regular value, cap check, then conversion by the
        // unit scale.
        if (pa.isAltSpacingAfter()) {
            spacingValue = pa.getAltSpacingAfterValue();
            if (spacingValue - 1584 > 0.1)
                spacingValue = unsetValue;
            else if (!isAlt) {
                spacingValue *= getUnitScale();
            }
        } else {
            spacingValue = pa.getSpacingAfterValue();
            if (spacingValue - 1584 > 0.1)
                spacingValue = unsetValue;
            else if (isAlt && spacingValue != unsetValue)
                spacingValue /= getUnitScale();
        }

        return StyleUtils.roundFloat(spacingValue, 2);
    }

    @Override
    public void setSpacingAfterValue(float afterValue, boolean isAlt) {
        ParagraphAttributes pa = getParagraphProperties();
        // As with line spacing, the unit flag is set and the value is stored without conversion.
        pa.setAltSpacingAfter(isAlt);
        if (isAlt) {
            pa.setAltSpacingAfterValue(afterValue);
        } else {
            pa.setSpacingAfterValue(afterValue);
        }
        applyParagraphProperties(pa, true);

    }

    @Override
    public float getTabValue(int tabNum, boolean isAlt) {
        ParagraphAttributes pa = getParagraphProperties();
        float tabValue = -1;

        // The alternate fields are read if either tab's alternate flag is set; tabNum 1 means left
        // and any other number means right.
        if (pa.isTabAlt() || pa.isTabAltRight()) {
            if (tabNum == 1) {
                tabValue = pa.getAltTabLeft();
            } else {
                tabValue = pa.getAltTabRight();
            }
            if (tabValue - 1584 > 0.1)
                tabValue = unsetValue;
            else if (!isAlt) {
                // The alternate branch converts by the unit scale, while the regular branch
                // divides by the page scale.
                tabValue *= getUnitScale();
            }

        } else {
            if (tabNum == 1) {
                tabValue = pa.getTabLeft();
            } else {
                tabValue = pa.getTabRight();
            }
            if (tabValue - 1584 > 0.1)
                tabValue = unsetValue;
            else if (isAlt && tabValue != unsetValue)
                tabValue /= getPageScale();

        }
        return StyleUtils.roundFloat(tabValue, 2);
    }

    @Override
    public void setTabValue(int tabNum, float tabValue, boolean isAlt) {
        ParagraphAttributes pa = getParagraphProperties();

        // Only the alternate flag of the chosen tab is changed; the other tab's flag keeps its
        // value.
        if (tabNum == 1) {
            pa.setTabAltLeft(isAlt);
        } else {
            pa.setTabAltRight(isAlt);
        }

        if (isAlt) {
            if (tabNum == 1)
                pa.setAltTabLeft(tabValue);
            else
                pa.setAltTabRight(tabValue);
        } else {
            if (tabNum == 1)
                pa.setTabLeft(tabValue);
            else
                pa.setTabRight(tabValue);
        }

        applyParagraphProperties(pa, true);
    }

    @Override
    public float getUnitScale() {
        // The scale comes from the layout at the run's start offset, so it can differ between
        // items in different sections.
        WpDocument doc = (WpDocument) host.getEditor().getModel();
        long startOffset = range.getStartOffset(doc);
        return LayoutUtils.computeUnitScale(host.getEditor().getModel(), startOffset);
    }

    @Override
    public float getPageScale() {
        WpDocument doc = (WpDocument) host.getEditor().getModel();
        // Page scale is also taken at the run's start; getTabValue uses it when converting regular
        // tab values.
        float scale = LayoutUtils.computePageScale(doc, range.getStartOffset(doc));
        return scale;
    }

}
