/*
 * Gives formatting access to the text of one leaf of the document, or to all leaves when
 * sectionIndex is -1. Caller positions pass through the inherited toAbsolute or clampRange before
 * reaching a DocumentActions operation, which reads or applies formats, fields and marks on the
 * editor. Single-position writes go through clampRange with a zero end and pass length 0.
 */
package app.bridge;

import app.api.control.ChartStyleLayout;
import app.api.control.ColumnLayout;
import app.api.control.LayerFormat;
import app.api.control.LayerPage;
import app.api.control.LayerShape;
import app.api.control.LayerSource;
import app.api.control.LayerSpan;
import app.api.control.LayerStyle;
import app.api.control.TextRangeProvider;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.editor.input.SelectionUtil;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

public class TableBridge extends RangeViewBase implements TextRangeProvider {

    public TableBridge(TextEditor controller, int startIndex) {
        super(controller, startIndex);
    }

    @Override
    public TextRun[] getSegments() {
        DocumentModel doc = this.document.getDocument();
        TextRun[] result;
        // With index -1, every leaf from 0 to getRunCount minus 1 is returned in order; otherwise
        // only the leaf at sectionIndex, as a one-element array.
        if (this.sectionIndex == -1) {
            result = new TextRun[doc.getRunCount()];
            for (int i = 0; i < result.length; ++i)
                result[i] = doc.getLeafElement(i);
        } else {
            result = new TextRun[]{doc.getLeafElement(this.sectionIndex)};
        }
        return result;
    }

    @Override
    public LayerSource getBlockLayer(long start, long end, ChartStyleLayout input) {
        // Only the start is converted; end is passed through as given, in getLineLayer too.
        long adjustedStart = this.toAbsolute(start);
        return DocumentActions.getFormatBlock(this.document, adjustedStart, end, input);
    }

    @Override
    public LayerSpan getLineLayer(long start, long end, ChartStyleLayout input) {
        long adjustedStart = this.toAbsolute(start);
        return DocumentActions.getFormatLine(this.document, adjustedStart, end, input);
    }

    @Override
    public ChartStyleLayout getRangeLayout(long position) {
        long adjustedPos = this.toAbsolute(position);
        return DocumentActions.getRangeFormat(this.document, adjustedPos);
    }

    @Override
    public ChartStyleLayout getRangeStyle(long start, long end) {
        // clampRange returns a two-element array whose entries serve as start and end.
        long[] range = this.clampRange(start, end);
        return DocumentActions.getRangeFormatExt(this.document, range[0], range[1]);
    }

    @Override
    public ChartStyleLayout getShortLayout(long position) {
        long adjustedPos = this.toAbsolute(position);
        return DocumentActions.getRangeFormatShort(this.document, adjustedPos);
    }

    @Override
    public ChartStyleLayout getPlainLayout(long start, long end) {
        long[] range = this.clampRange(start, end);
        return DocumentActions.getRangeFormatPlain(this.document, range[0], range[1]);
    }

    @Override
    public void adjustBounds(long position, int mode, float x1, float y1, float x2, float y2) {
        this.toAbsolute(position); // result is not used
    }

    @Override
    public LayerStyle getTocField(long start, long end) {
        long[] range = this.clampRange(start, end);
        return DocumentActions.getTocField(this.document, range[0], range[1]);
    }

    @Override
    public LayerFormat getSelectedText(long start, long end) {
        long[] range = this.clampRange(start, end);
        return DocumentActions.getSelectedText(this.document, range[0], range[1]);
    }

    @Override
    public LayerShape getMarkedText(long start, long end) {
        long[] range = this.clampRange(start, end);
        return DocumentActions.getMarkedText(this.document, range[0], range[1]);
    }

    @Override
    public boolean hasMarkedText(long start, long end) {
        long[] range = this.clampRange(start, end);
        return DocumentActions.hasMarkedText(this.document, range[0], range[1]);
    }

    @Override
    public void updateTocField(long position, LayerStyle style) {
        // Only the converted start is used; the length argument is fixed at 0.
        long[] range = this.clampRange(position, 0);
        DocumentActions.updateTocField(this.document, style, range[0], 0);
    }

    @Override
    public void setSelectedText(long position, LayerFormat format) {
        long[] range = this.clampRange(position, 0);
        DocumentActions.setSelectedText(this.document, format, range[0], 0);
    }

    @Override
    public void applyMarkOption(long position, int option, LayerShape shape) {
        // The raw position goes to the caret without conversion, and the option is then applied at
        // the caret.
        document.getCaret().setPosition(position);
        DocumentActions.applyMarkOption(this.document, option, shape);
    }

    @Override
    public void insertField(int fieldType, int fieldId, int extra, String value) {
        DocumentActions.insertField(this.document, fieldType, fieldId, extra, value);
    }

    @Override
    public LayerPage getLayerPage() {
        return null;
    }

    @Override
    public void refreshSelection() {
        long selStart = this.getOffset();
        // When the caret lies in a different style index than this view's offset, an empty
        // selection is placed at the offset; range access is refreshed either way.
        long selVector = this.document.getCaret().getDot();
        if (EditorHelper.getStyleIndex(selStart) != EditorHelper.getStyleIndex(selVector))
            SelectionUtil.selectRange(this.document, selStart, selStart, false);
        this.document.getRangeAccess().refresh();
    }

    public void applyObjectAt(long start, long end) {
        long[] range = this.clampRange(start, end);
        DocumentActions.applyObjectAt(this.document, range[0], range[1]);
    }

    public void applyObjectRange(long start, long end) {
        long[] range = this.clampRange(start, end);
        DocumentActions.applyObjectRange(this.document, range[0], range[1]);
    }

    public void applyObjectFlag(long start, long end) {
        long[] range = this.clampRange(start, end);
        DocumentActions.applyObjectFlag(this.document, range[0], range[1]);
    }

    public void applyObjectMarkAt(long position) {
        long adjusted = this.toAbsolute(position);
        DocumentActions.applyObjectMark(this.document, adjusted);
    }

    public void applyObjectStyleAt(long position) {
        long adjusted = this.toAbsolute(position);
        DocumentActions.applyObjectStyle(this.document, adjusted);
    }

    @Override
    public void noOpShape(TextEditor controller, long start, long end, int typeCode, int valueCode) {
        long[] range = this.clampRange(start, end);
        // Uses the controller argument rather than this view's editor, while the range is still
        // clamped by this view.
        DocumentActions.noOpShape(controller, typeCode, valueCode, range[0], range[1]);
    }

    @Override
    public void applyStyleChange(ColumnLayout style, long start, long end) {
        long[] range = this.clampRange(start, end);
        DocumentActions.applyStyleChange(this.document, style, range[0], range[1]);
    }
}
