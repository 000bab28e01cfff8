package app.editor.text;

import app.attrs.BitMaskUtil;
import emo.commonkit.font.FontUtils;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.layout.page.ShapeNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.jalsalio.JalsaLioData;
import app.chart.style2.PositionRegistry;
import app.content.control.ContentControlUtil;
import app.content.layout.LayoutUtil;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.TextLeaf;
import app.doc.core.ShapeLocator;
import app.doc.core.field.FieldCharInfo;
import app.text.run.CharStyle;
import app.doc.util.TextEditor;
import app.draw.style.ImageStyle;
import app.editor.input.CaretPainter;
import app.editor.input.DocumentViewUtils;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.link.CommentManager;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import app.style2.CellLookup;
import app.style2.RangeOps;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.style2.ViewRefresher;
import app.style2.WpDocument;
import app.doc.layout.DocumentHelper2;
import app.layout.comment.CommentLayout;
import app.contentcontrol.ContentControls;
import app.fields.FieldManager;
import app.editor.text.link.LinkRemover;
import app.list.format.CellFormatter;
import app.edit.input.TextInputSink;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.hyperlink.LinkController;
import app.clipboard.SelectionEvent;
import text.lookup.ShortPairTable;
import app.border2.BorderResolver;
import app.border2.TableHelper;

import java.awt.Cursor;
import java.util.ArrayList;

public class TextEditController {

    private ISolidObject editingObject;
    private TextEditor view;
    private WpDocument layout;
    private AttrStyleManager attributes;
    private TextInputSink inputSink;

    private int positionType = -1;

    private int editMode = -1;
    private long[] selectionRanges;
    private int[] rangeBookmarks;
    private long blockStart = -1;
    private long origStart = -1;

    private long viewEnd = -1;
    private long selStart = -1;
    private long selEnd = -1;
    private int startMark;
    private int endMark;

    private long cursorStart = -1;
    private long cursorEnd = -1;
    private int cursorMark;

    private String text;

    private long editFrom = -1;
    private long editTo = -1;
    private boolean firstEdit = true;
    private StringBuffer buffer;
    private boolean inPlaceMode;
    private String pendingText;

    private long newCursor;
    private long markStart;
    private int startBookmark;
    private int markBookmark;

    private boolean hasRanges;
    private boolean inTextBox;

    private long shiftDelta;
    private boolean wrapMode;
    private boolean batchMode;
    private boolean objectChanged;
    private long anchor;

    public TextEditController(TextEditor view) {
        this.view = view;
        if (view == null) {
            return;
        }
    }

    private void prepareEdit(ISolidObject object, IShapeMediator shapeMediator) {
        this.pendingText = "";
        this.objectChanged = false;
        ISolidObject textHolder = null;
        if (object != null && shapeMediator.getTextBoxState() != 0) {
            this.inTextBox = true;
            if (this.view.getViewState() != 2) {
                this.view.getCaret().resetState();
            }
            Object data = object.getDataByPointer();
            if (data instanceof TextContent) {
                textHolder = object;
            }
        }
        ISolidObject target = null;
        if (textHolder != null) {
            this.editingObject = textHolder;
            target = this.editingObject;
            ISolidObject preLink = target.getPreSolidInLink();
            if (preLink != null) {
                target = preLink;
            }
            TextContent content = (TextContent) target.getDataByPointer();
            if (shapeMediator.getAppType() == 2) {
                this.objectChanged = true;
                this.layout = (WpDocument) content.getDocumentModel();
                long start = content.getTextRange().getStartOffset(this.layout);
                this.cursorStart = start;
                this.blockStart = start;
                this.origStart = start;
                this.viewEnd = this.cursorEnd = content.getTextRange().getEndOffset(this.layout);
                this.text = this.layout.getString(this.blockStart, this.viewEnd - this.blockStart);
                this.buffer = new StringBuffer(this.text);

                if (content.getContentType() == 10 || content.getContentType() == 9) {
                    this.anchor = blockStart;
                }
            }
            else if (shapeMediator.getAppType() == 0) {
                this.objectChanged = true;
                this.layout = (WpDocument) content.getDocumentModel();
                long start = content.getTextRange().getStartOffset(this.layout);
                this.cursorStart = start;
                this.blockStart = start;
                this.origStart = start;
                this.viewEnd = this.cursorEnd = content.getTextRange().getEndOffset(this.layout);
                this.text = this.layout.getString(this.blockStart, this.viewEnd - this.blockStart);
                this.buffer = new StringBuffer(this.text);
            }
            else {
                this.layout = (WpDocument) content.getHost().getHostDocument();
                long start = content.getTextRange().getStartOffset(this.layout);
                this.cursorStart = start;
                this.blockStart = start;
                this.origStart = start;
                this.viewEnd = this.cursorEnd = content.getTextRange().getEndOffset(this.layout);
                this.text = this.layout.getString(this.blockStart, this.viewEnd - this.blockStart);
                this.buffer = new StringBuffer(this.text);
            }

            this.inputSink = new TextInputSink(this.layout, false);
            this.attributes = (AttrStyleManager) this.layout.getEditor();
            this.inPlaceMode = this.attributes.isTrackingRevisions(this.layout) && this.positionType != 6;
            if (this.inTextBox || this.batchMode) {
                // marks are kept while editing inside a text box or a batch
            }
            else {
                if (this.startMark != 0) {
                    this.layout.getPositionRegistry().removePosition(this.startMark);
                    this.layout.getPositionRegistry().removePosition(this.endMark);
                }
                TextRun run = this.layout.getParagraphElement(this.selStart);
                long runStart = run != null ? run.getStartOffset(this.layout) : -1;
                boolean atStart = this.view.getCaret().getDot() == runStart;
                this.startMark = this.layout.getPositionRegistry().addPosition(this.selStart, atStart);
                boolean endBool = this.hasRanges ? !this.view.getCaret().isBack() : atStart;
                this.endMark = this.layout.getPositionRegistry().addPosition(this.selEnd, endBool);
            }

            this.cursorStart = this.newCursor = this.hasRanges ? (this.editMode == 9 ? this.selStart : this.layout.getParagraphElement(this.selStart).getStartOffset(this.layout)) : this.blockStart;
            if (this.cursorStart < this.blockStart) {
                this.cursorStart = this.newCursor = this.blockStart;
            }
            if (this.startBookmark != 0) {
                this.layout.getPositionRegistry().removePosition(this.startBookmark);
            }
            this.startBookmark = this.layout.getPositionRegistry().addPosition(this.newCursor, false);
            this.markStart = -1;
            long endPos = this.hasRanges ? (this.editMode == 9 ? this.selEnd : this.layout.getParagraphElement(this.selEnd - 1).getEndOffset(this.layout)) : this.viewEnd;
            this.cursorEnd = endPos;
            this.cursorMark = this.layout.getPositionRegistry().addPosition(this.cursorEnd, !this.view.getCaret().isBack());
            if (this.cursorMark != 0) {
                this.layout.getPositionRegistry().removePosition(this.cursorMark);
            }
            this.wrapMode = TableHelper.hasTables(this.layout);
        }
    }

    private boolean loadSelection(IShapeMediator shapeMediator, ISolidObject object) {
        this.pendingText = "";
        this.objectChanged = false;
        this.layout = (WpDocument) this.view.getDocument();
        long[] ranges = this.view.getSelectionRanges();
        this.hasRanges = ranges != null;
        this.positionType = classifyCursor(this.view);

        if (ranges != null && ranges[0] >= 2) {
            this.selectionRanges = new long[(int) ranges[0] * 2];
            this.rangeBookmarks = new int[(int) ranges[0] * 2];
            for (int i = 1; i < ranges[0] + 1; i++) {
                this.selectionRanges[2 * (i - 1)] = ranges[2 * i];
                this.selectionRanges[2 * i - 1] = ranges[2 * i + 1];
                this.rangeBookmarks[2 * (i - 1)] = this.layout.getPositionRegistry().addPosition(this.selectionRanges[2 * (i - 1)], false);
                boolean isEnd = this.hasRanges ? !this.view.getCaret().isBack() : false;
                this.rangeBookmarks[2 * i - 1] = this.layout.getPositionRegistry().addPosition(this.selectionRanges[2 * i - 1], isEnd);
            }
        }
        else {
            this.selectionRanges = null;
        }

        ranges = BorderResolver.getSelectionRanges(this.view);
        if (this.view.hasCellSelection()) {
            ranges = ((CaretPainter) this.view.getCaret()).copyRanges();
            if (ranges == null) {
                ranges = new long[]{this.view.getCellSelectionStart(), this.view.getCellSelectionEnd()};
            }
        }

        this.selStart = ranges[0];
        this.selEnd = ranges[ranges.length - 1];
        long cursor1 = this.view.getCaret().getDot();
        long cursor2 = this.view.getCaret().getMark();
        long start = Math.min(cursor1, cursor2);
        if (cursor1 == cursor2 && start > 0 && this.view.getCaret().isBack()) {
            --start;
        }

        this.origStart = this.blockStart = this.layout.getParagraphStart(start);
        this.viewEnd = BitMaskUtil.getParagraphEnd(this.view, start);
        this.text = this.layout.getString(this.blockStart, this.viewEnd - this.blockStart);
        long paraStart;
        if (this.positionType == 1) {
            this.blockStart = this.layout.getHeaderSection(start).getStartOffset(this.layout);
            this.viewEnd = this.layout.getHeaderSection(start).getEndOffset(this.layout);
        }
        else if (this.positionType == 2) {
            this.blockStart = this.layout.getFooterSection(start).getStartOffset(this.layout);
            this.viewEnd = this.layout.getFooterSection(start).getEndOffset(this.layout);
        }
        this.buffer = new StringBuffer(this.text);

        if (this.positionType == 0 || this.positionType == 1 || this.positionType == 2) {
            paraStart = this.blockStart;
            while (paraStart < this.selStart && this.layout.getCharAt(paraStart) == '\b') {
                ISolidObject wrapObj = ShapeLayoutUtil.getObjectAt(this.layout, this.blockStart);
                if (wrapObj == null || wrapObj.getLayoutType() == 6) {
                    break;
                }
                ++this.blockStart;
                ++paraStart;
            }
        }
        else if (this.positionType == 6) {
            this.blockStart += this.text.indexOf('\u0007') + 1;
        }

        this.inputSink = new TextInputSink(this.layout, false);
        this.attributes = (AttrStyleManager) this.layout.getEditor();
        this.inPlaceMode = this.attributes.isTrackingRevisions(this.layout) && this.positionType != 6;

        if (this.hasRanges && this.editMode != 9) {
            TextRun rangeStartRun = this.layout.getParagraphElement(this.selEnd - 1);
            if (this.selEnd - 1 == rangeStartRun.getStartOffset(this.layout)) {
                FieldCharInfo fieldInfo = ((FieldManager) this.layout.getHandler(5)).fieldAt(this.selEnd - 1);
                if (fieldInfo != null && fieldInfo.getType() == 86 && fieldInfo.getEnd(this.layout) == this.selEnd) {
                    --this.selEnd;
                }
            }
        }

        if (this.inTextBox || this.batchMode) {
            // marks are kept while editing inside a text box or a batch
        }
        else {
            if (this.startMark != 0) {
                this.layout.getPositionRegistry().removePosition(this.startMark);
                this.layout.getPositionRegistry().removePosition(this.endMark);
            }
            TextRun run = this.layout.getParagraphElement(this.selStart);
            long runStart = run != null ? run.getStartOffset(this.layout) : -1;
            boolean atStart = this.view.getCaret().getDot() == runStart;
            this.startMark = this.layout.getPositionRegistry().addPosition(this.selStart, atStart);
            boolean endBool = this.hasRanges ? !this.view.getCaret().isBack() : atStart;
            this.endMark = this.layout.getPositionRegistry().addPosition(this.selEnd, endBool);
        }

        paraStart = this.hasRanges ? (this.editMode != 9 && this.editMode != -1 ? this.layout.getParagraphElement(this.selStart).getStartOffset(this.layout) : this.selStart) : this.blockStart;
        this.cursorStart = this.newCursor = paraStart;
        if (this.cursorStart < this.blockStart) {
            this.cursorStart = this.newCursor = this.blockStart;
        }
        if (this.startBookmark != 0) {
            this.layout.getPositionRegistry().removePosition(this.startBookmark);
        }

        this.startBookmark = this.layout.getPositionRegistry().addPosition(this.newCursor, false);
        this.markStart = -1;
        long endPos = this.hasRanges ? (this.editMode != 9 && this.editMode != -1 ? this.layout.getParagraphElement(this.selEnd - 1).getEndOffset(this.layout) : this.selEnd) : this.viewEnd;
        this.cursorEnd = endPos;
        if (this.cursorMark != 0) {
            this.layout.getPositionRegistry().removePosition(this.cursorMark);
        }

        this.cursorMark = this.layout.getPositionRegistry().addPosition(this.cursorEnd, !this.view.getCaret().isBack());
        this.wrapMode = TableHelper.hasTables(this.layout);
        if (object != null && shapeMediator != null && shapeMediator.getTextBoxState() == 0) {
            Object data = object.getDataByPointer();
            if (data instanceof TextContent) {
                int gtType = ((TextContent) data).getContentType();
                if (gtType == 9 || gtType == 10) {
                    this.anchor = blockStart;
                }
            }
        }
        return true;
    }

    private long findLineEnd(long start, long end) {
        TextRun run = this.layout.getParagraphElement(start);
        long viewEndLocal = BitMaskUtil.getParagraphEnd(view, start);
        long cur = end;
        while (run != null) {
            long runStart = run.getStartOffset(this.layout);
            if (DocumentHelper2.isTableCell(this.layout, this.layout.getElementAt(runStart))) {
                break;
            }
            cur = run.getEndOffset(this.layout);
            if (cur >= viewEndLocal) {
                break;
            }
            run = this.layout.getParagraphElement(cur);
        }

        return cur;
    }

    private int classifyCursor(TextEditor view) {
        JalsaLioData paragraphData = view.getContentHolder();
        long cursorPos;
        if (paragraphData != null) {
            cursorPos = paragraphData.getParagraphRange().getStartOffset(view.getDocument());
        }
        else {
            cursorPos = view.getDocument().getParagraphStart(view.getCaret().getDot());
        }

        long hiTag = TextEditUtil.getTypeBits(cursorPos);
        if (hiTag == 0L) {
            return 0;
        }
        else if (hiTag == 1152921504606846976L) {
            return 1;
        }
        else if (hiTag == 2305843009213693952L) {
            return 2;
        }
        else if (hiTag == 3458764513820540928L) {
            return 3;
        }
        else if (hiTag == 4611686018427387904L) {
            return 4;
        }
        else if (cursorPos >= 5764607523034234880L) {
            ISolidObject solid = ShapeLocator.findShape(view, cursorPos);
            int type = solid == null ? -1 : solid.getObjectType();
            return type != 23 && type != -1 ? 5 : 6;
        }
        else {
            return 0;
        }
    }

    public DocumentModel getLayout() {
        return this.layout;
    }

    public void handleObjectsMode0(IShapeMediator shapeMediator, ISolidObject[] objects) {
        if (objects != null) {
            for(int i = 0; i < objects.length; ++i) {
                ISolidObject object = objects[i];
                this.handleObjectMode0(shapeMediator, object);
            }
        }
        else {
            this.handleObjectMode0(shapeMediator, null);
        }

    }

    public void handleObjectMode0(IShapeMediator shapeMediator, ISolidObject object) {
        if (shapeMediator == null || object == null || shapeMediator.getView().isEditing()) {
            if (!this.loadSelection(shapeMediator, object)) {
                return;
            }

            this.inputSink.setEnabled(true);
            this.inputSink.setPattern(String.valueOf(new char[0]));
            this.beginEditMode(0);
        }
        else {
            Object data = object.getDataByPointer();
            if (data instanceof TextContent) {
                this.prepareEdit(object, shapeMediator);
                this.inputSink.setEnabled(true);
                this.inputSink.setPattern(String.valueOf(new char[0]));
                this.beginEditMode(0);
            }
        }

    }

    public void indentEach(int spaceCount, IShapeMediator shapeMediator, ISolidObject[] objects) {
        if (objects != null) {
            for(int i = 0; i < objects.length; ++i) {
                this.indentObject(spaceCount, shapeMediator, objects[i]);
            }
        }
        else {
            this.indentObject(spaceCount, shapeMediator, null);
        }

    }

    public void indentObject(int spaceCount, IShapeMediator shapeMediator, ISolidObject object) {
        if (shapeMediator == null || object == null || shapeMediator.getView().isEditing()) {
            if (!this.loadSelection(shapeMediator, object)) {
                return;
            }

            this.inputSink.setEnabled(true);
            this.pendingText = "";

            for(int i = 0; i < spaceCount; ++i) {
                this.pendingText += " ";
            }

            this.inputSink.setPattern(String.valueOf('\u001a'));
            this.beginEditMode(1);
        }
        else {
            Object data = object.getDataByPointer();
            if (data instanceof TextContent) {
                this.prepareEdit(object, shapeMediator);
                this.inputSink.setEnabled(true);
                this.pendingText = "";

                for(int i = 0; i < spaceCount; ++i) {
                    this.pendingText += " ";
                }

                this.inputSink.setPattern(String.valueOf('\u001a'));
                this.beginEditMode(1);
            }
        }

    }

    public void editEachMode2(IShapeMediator shapeMediator, ISolidObject[] objects) {
        if (objects != null) {
            for(int i = 0; i < objects.length; ++i) {
                this.editObjectMode2(shapeMediator, objects[i]);
            }
        }
        else {
            this.editObjectMode2(shapeMediator, null);
        }

    }

    public void editObjectMode2(IShapeMediator shapeMediator, ISolidObject object) {
        if (shapeMediator == null || object == null || shapeMediator.getView().isEditing()) {
            if (!this.loadSelection(shapeMediator, object)) {
                return;
            }

            this.inputSink.setEnabled(true);
            this.beginEditMode(2);
        }
        else {
            Object data = object.getDataByPointer();
            if (data instanceof TextContent) {
                this.prepareEdit(object, shapeMediator);
                this.inputSink.setEnabled(true);
                this.beginEditMode(2);
            }
        }

    }

    public void padEach(int count, IShapeMediator shapeMediator, ISolidObject[] objects) {
        if (shapeMediator != null && objects != null) {
            for(int i = 0; i < objects.length; ++i) {
                this.padObject(count, shapeMediator, objects[i]);
            }
        }
        else {
            this.padObject(count, shapeMediator, null);
        }

    }

    public void padObject(int count, IShapeMediator shapeMediator, ISolidObject object) {
        if (shapeMediator == null || object == null || shapeMediator.getView().isEditing()) {
            if (!this.loadSelection(shapeMediator, object)) {
                return;
            }

            this.view.setBatchEditing(true);
            this.padWithChar(count, ' ');
            this.view.setBatchEditing(false);
        }
        else {
            Object data = object.getDataByPointer();
            if (data instanceof TextContent) {
                this.prepareEdit(object, shapeMediator);
                this.view.setBatchEditing(true);
                this.padWithChar(count, ' ');
                this.view.setBatchEditing(false);
            }
        }

    }

    public void formatEach(IShapeMediator shapeMediator, ISolidObject[] objects) {
        this.editMode = 9;
        if (shapeMediator != null && objects != null) {
            for(int i = 0; i < objects.length; ++i) {
                this.formatObject(shapeMediator, objects[i]);
            }
        }
        else {
            this.formatObject(shapeMediator, null);
        }

    }

    public void formatObject(IShapeMediator shapeMediator, ISolidObject object) {
        this.editMode = 9;
        if (shapeMediator == null || object == null || shapeMediator.getView().isEditing()) {
            if (!this.loadSelection(shapeMediator, object)) {
                return;
            }

            this.view.setBatchEditing(true);
            this.view.setCursor(Cursor.getPredefinedCursor(3));
            this.markRanges(this.layout, this.cursorStart, this.cursorEnd);
            this.finishEdit();
            this.view.endEdit();
            this.view.setCursor(Cursor.getDefaultCursor());
            this.view.setBatchEditing(false);
        }
        else {
            Object data = object.getDataByPointer();
            if (data instanceof TextContent) {
                this.prepareEdit(object, shapeMediator);
                this.view.setBatchEditing(true);
                this.view.setCursor(Cursor.getPredefinedCursor(3));
                this.markRanges(this.layout, this.cursorStart, this.cursorEnd);
                this.finishEdit();
                this.view.endEdit();
                this.view.setCursor(Cursor.getDefaultCursor());
                this.view.setBatchEditing(false);
            }
        }

    }

    private void markRanges(DocumentModel doc, long start, long end) {
        TextRun run = doc.getLeafElement(start);
        AttributeSet2 fmt = new AttributeSet2();
        long nextStart = doc.getRunStart(start);
        long nextEnd = doc.getRunEnd(start);
        ArrayList<Integer> marks = new ArrayList<>();

        while(nextStart < end) {
            long curStart = Math.max(start, nextStart);
            long curEnd = Math.min(end, nextEnd);

            if (LockedTextHelper.canEditText(this.view, curStart, 0) &&
                    this.attributes.getAttr282(run) > 0) {
                if (!ContentControlUtil.isControlAt(doc, nextStart)) {
                    this.attributes.setHighlightLevel(fmt, 0);
                    doc.applyAttributes(curStart, curEnd - curStart, fmt);
                    if (marks != null) {
                        marks.add(this.layout.getPositionRegistry().addPosition(curStart, false));
                    }
                }
            }

            nextStart = nextEnd;
            if (nextStart >= end) {
                break;
            }
            run = doc.getLeafElement(nextStart);
            nextEnd = doc.getRunEnd(nextStart);
        }

        this.releaseMarks(marks);
    }

    public void quoteEach(IShapeMediator shapeMediator, ISolidObject[] objects) {
        this.batchMode = true;
        if (shapeMediator != null && objects != null) {
            for(int i = 0; i < objects.length; ++i) {
                this.quoteObject(shapeMediator, objects[i]);
            }
        }
        else {
            this.quoteObject(shapeMediator, null);
        }

        this.batchMode = false;
    }

    public void quoteObject(IShapeMediator shapeMediator, ISolidObject object) {
        this.batchMode = true;
        if (shapeMediator == null || object == null || shapeMediator.getView().isEditing()) {
            if (!this.loadSelection(shapeMediator, object)) {
                return;
            }

            this.pendingText = String.valueOf('\u201c');
            this.inputSink.setPattern(String.valueOf(new char[0]));
            this.inputSink.setEnabled(true);
            this.beginEditMode(6);
        }
        else {
            Object data = object.getDataByPointer();
            if (data instanceof TextContent) {
                this.prepareEdit(object, shapeMediator);
                this.pendingText = String.valueOf('\u201c');
                this.inputSink.setPattern(String.valueOf(new char[0]));
                this.inputSink.setEnabled(true);
                this.beginEditMode(6);
            }
        }

        this.batchMode = false;
    }

    public void ellipsisEach(IShapeMediator shapeMediator, ISolidObject[] objects) {
        if (shapeMediator != null && objects != null) {
            for(int i = 0; i < objects.length; ++i) {
                this.ellipsisObject(shapeMediator, objects[i]);
            }
        }
        else {
            this.ellipsisObject(shapeMediator, null);
        }

    }

    public void ellipsisObject(IShapeMediator shapeMediator, ISolidObject object) {
        if (shapeMediator == null || object == null || shapeMediator.getView().isEditing()) {
            if (!this.loadSelection(shapeMediator, object)) {
                return;
            }

            this.inputSink.setPattern(String.valueOf(new char[0]));
            this.inputSink.setEnabled(true);
            this.beginEditMode(7);
        }
        else {
            Object data = object.getDataByPointer();
            if (data instanceof TextContent) {
                this.prepareEdit(object, shapeMediator);
                this.inputSink.setPattern(String.valueOf(new char[0]));
                this.inputSink.setEnabled(true);
                this.beginEditMode(7);
            }
        }

    }

    public void lineBreakEach(IShapeMediator shapeMediator, ISolidObject[] objects) {
        this.batchMode = true;
        if (shapeMediator != null && objects != null) {
            for(int i = 0; i < objects.length; ++i) {
                this.lineBreakObject(shapeMediator, objects[i]);
            }
        }
        else {
            this.lineBreakObject(shapeMediator, null);
        }

        this.batchMode = false;
    }

    public void lineBreakObject(IShapeMediator shapeMediator, ISolidObject object) {
        this.batchMode = true;
        if (shapeMediator == null || object == null || shapeMediator.getView().isEditing()) {
            if (!this.loadSelection(shapeMediator, object)) {
                return;
            }

            this.pendingText = String.valueOf('\n');
            this.inputSink.setPattern(String.valueOf('\u000b'));
            this.inputSink.setEnabled(true);
            this.beginEditMode(8);
        }
        else {
            Object data = object.getDataByPointer();
            if (data instanceof TextContent) {
                this.prepareEdit(object, shapeMediator);
                this.pendingText = String.valueOf('\n');
                this.inputSink.setPattern(String.valueOf('\u000b'));
                this.inputSink.setEnabled(true);
                this.beginEditMode(8);
            }
        }

        this.batchMode = false;
    }

    private void padLinesWithChar(int length, char ch) {
        this.pendingText = "";

        for(int i = 0; i < length; ++i) {
            this.pendingText += ch;
        }

        this.editMode = 3;
        this.buffer = null;
        this.view.setCursor(Cursor.getPredefinedCursor(3));
        long cStart = this.cursorStart;
        long cEnd = this.cursorEnd;

        DocumentModel doc = this.view.getDocument();
        long rangeEndLimit = Math.min(this.cursorEnd, this.viewEnd);
        TextRun startRun = this.layout.getParagraphElement(this.cursorStart);
        long lineStart = startRun.getStartOffset(doc);
        int lineStartMark = doc.getPositionRegistry().addPosition(lineStart, false);
        TextRun endRun = this.layout.getParagraphElement(this.cursorStart != rangeEndLimit ? rangeEndLimit - 1 : this.cursorStart);
        long lineEnd = endRun.getStartOffset(doc);
        int lineEndMark = 0;
        boolean savedPasteClean = this.layout.getEditOptions().isCleanPaste();
        boolean insideBreak = false;
        long pos = lineStart;

        // the first paragraph is handled before walking back from the last one
        if (lineEnd == pos) {
            if (this.firstEdit) {
                this.view.beginEdit();
                this.layout.getEditOptions().setCleanPaste(false);
                this.firstEdit = false;
            }

            if (this.attributes.getLineSpacingRule(this.layout.getParagraphElement(lineEnd).getCellRef()) == 1) {
                String runText = doc.getString(lineEnd, endRun.getEndOffset(this.layout) - lineEnd);
                ISolidObject shape = ShapeLayoutUtil.getObjectAt(doc, lineEnd);
                if (shape != null && shape.getObjectType() == 28) {
                    lineEnd += 1L;
                }

                ContentControlUtil.insertEdgeBreak(doc, this.pendingText, lineEnd);
                this.insertDefaultAt(SelectionUtil.isCellStart(this.view, lineEnd) ? lineEnd + runText.indexOf(7) + 1L : lineEnd);
                AttributeSet2 fmt = new AttributeSet2();
                this.layout.getEditor().setSpacingRule(fmt, 0);
                this.layout.setParagraphAttributes(lineEnd, 1L, fmt);
            }

            ContentControls.updateControlRange(doc, lineEnd, 1L, 0);
        }

        for (; endRun != null && (lineEnd > pos || this.firstEdit); endRun = this.layout.getParagraphElement(doc.getPositionRegistry().getPosition(lineEndMark) - 1L), pos = doc.getPositionRegistry().getPosition(lineStartMark)) {
            lineEnd = endRun.getStartOffset(this.layout);
            if (lineEndMark == 0) {
                lineEndMark = doc.getPositionRegistry().addPosition(lineEnd, false);
            }
            else {
                doc.getPositionRegistry().setPosition(lineEndMark, lineEnd);
                if (lineEnd == pos) {
                    if (insideBreak) {
                        break;
                    }
                    insideBreak = true;
                }
            }

            if (LockedTextHelper.canEditText(this.view, lineEnd, 0L) && !TableHelper.isMergeStart(lineEnd, this.layout) && !LinkRemover.isLinked(this.layout, lineEnd)) {
                if (this.firstEdit) {
                    this.view.beginEdit();
                    this.layout.getEditOptions().setCleanPaste(false);
                    this.firstEdit = false;
                }

                TextRun leaf = this.layout.getLeafElement(lineEnd);
                if (this.attributes.getLineSpacingRule(this.layout.getParagraphElement(lineEnd).getCellRef()) == 1) {
                    String runText = doc.getString(lineEnd, endRun.getEndOffset(this.layout) - lineEnd);
                    boolean atEdge = SelectionUtil.isCellStart(this.view, lineEnd);
                    if (!ContentControlUtil.isControlAt(doc, lineEnd + 1L) || !this.attributes.isControlStart(leaf)) {
                        this.insertDefaultAt(atEdge ? lineEnd + runText.indexOf(7) + 1L : lineEnd);
                        AttributeSet2 fmt = new AttributeSet2();
                        this.layout.getEditor().setSpacingRule(fmt, 0);
                        this.layout.setParagraphAttributes(lineEnd, 1L, fmt);
                    }
                }

                ContentControls.updateControlRange(doc, lineEnd, 1L, 0);
            }
        }

        doc.getPositionRegistry().removePosition(lineStartMark);
        doc.getPositionRegistry().removePosition(lineEndMark);
        this.layout.getEditOptions().setCleanPaste(savedPasteClean);
        ViewRefresher.refreshRange(this.layout, cStart, cEnd - cStart);
        this.finishEdit();
        this.view.endEdit();
        this.restoreSelection(this.layout.getPositionRegistry().getPosition(this.startMark), this.layout.getPositionRegistry().getPosition(this.endMark));
        this.view.setCursor(Cursor.getDefaultCursor());
    }

    private void padWithChar(int length, char ch) {
        this.pendingText = "";

        for(int i = 0; i < length; ++i) {
            this.pendingText += ch;
        }

        this.editMode = 3;
        this.buffer = null;
        this.view.setCursor(Cursor.getPredefinedCursor(3));
        long cStart = this.cursorStart;
        long cEnd = this.cursorEnd;

        DocumentModel doc = this.view.getDocument();
        long rangeEndLimit = Math.min(this.cursorEnd, this.viewEnd);
        TextRun startRun = this.layout.getParagraphElement(this.cursorStart);
        long lineStart = startRun.getStartOffset(doc);
        int lineStartMark = doc.getPositionRegistry().addPosition(lineStart, false);
        TextRun endRun = this.layout.getParagraphElement(this.cursorStart != rangeEndLimit ? rangeEndLimit - 1 : this.cursorStart);
        long lineEnd = endRun.getStartOffset(doc);
        int lineEndMark = 0;
        boolean savedPasteClean = this.layout.getEditOptions().isCleanPaste();
        boolean insideBreak = false;
        long pos = lineStart;

        // the first paragraph is handled before walking back from the last one
        if (lineEnd == pos) {
            if (this.firstEdit) {
                this.view.beginEdit();
                this.layout.getEditOptions().setCleanPaste(false);
                this.firstEdit = false;
            }

            String runText = doc.getString(lineEnd, endRun.getEndOffset(this.layout) - lineEnd);
            if (!SelectionUtil.isCellStart(this.view, lineEnd) || runText.indexOf(7) <= -1) {
                this.insertDefaultAt(lineEnd);
                ContentControls.updateControlRange(doc, lineEnd, 1L, 0);
            }
        }

        for (; endRun != null && (lineEnd > pos || this.firstEdit); endRun = this.layout.getParagraphElement(doc.getPositionRegistry().getPosition(lineEndMark) - 1L), pos = doc.getPositionRegistry().getPosition(lineStartMark)) {
            lineEnd = endRun.getStartOffset(this.layout);
            if (lineEndMark == 0) {
                lineEndMark = doc.getPositionRegistry().addPosition(lineEnd, false);
            }
            else {
                doc.getPositionRegistry().setPosition(lineEndMark, lineEnd);
                if (lineEnd == pos) {
                    if (insideBreak) {
                        break;
                    }
                    insideBreak = true;
                }
            }

            if (LockedTextHelper.canEditText(this.view, lineEnd, 0L) && !TableHelper.isMergeStart(lineEnd, this.layout) && !LinkRemover.isLinked(this.layout, lineEnd)) {
                if (this.firstEdit) {
                    this.view.beginEdit();
                    this.layout.getEditOptions().setCleanPaste(false);
                    this.firstEdit = false;
                }

                String runText = doc.getString(lineEnd, endRun.getEndOffset(this.layout) - lineEnd);
                if (!SelectionUtil.isCellStart(this.view, lineEnd) || runText.indexOf(7) <= -1) {
                    this.insertDefaultAt(lineEnd);
                    ContentControls.updateControlRange(doc, lineEnd, 1L, 0);
                }
            }
        }

        doc.getPositionRegistry().removePosition(lineStartMark);
        doc.getPositionRegistry().removePosition(lineEndMark);
        this.layout.getEditOptions().setCleanPaste(savedPasteClean);
        ViewRefresher.refreshRange(this.layout, cStart, cEnd - cStart);
        this.finishEdit();
        this.view.endEdit();
        this.restoreSelection(this.layout.getPositionRegistry().getPosition(this.startMark), this.layout.getPositionRegistry().getPosition(this.endMark));
        this.view.setCursor(Cursor.getDefaultCursor());
    }

    public void alignEach(IShapeMediator shapeMediator, ISolidObject[] objects) {
        if (shapeMediator != null && objects != null) {
            for(int i = 0; i < objects.length; ++i) {
                this.alignObject(shapeMediator, objects[i]);
            }
        }
        else {
            this.alignObject(shapeMediator, null);
        }

    }

    public void alignObject(IShapeMediator shapeMediator, ISolidObject object) {
        this.editMode = 4;
        if (shapeMediator == null || object == null || shapeMediator.getView().isEditing()) {
            if (!this.loadSelection(shapeMediator, object)) {
                return;
            }

            this.view.setBatchEditing(true);
            this.collapseSpaces();
            this.view.setBatchEditing(false);
        }
        else {
            Object data = object.getDataByPointer();
            if (data instanceof TextContent) {
                this.prepareEdit(object, shapeMediator);
                this.view.setBatchEditing(true);
                this.collapseSpaces();
                this.view.setBatchEditing(false);
            }
        }

    }

    public void collapseSpaces() {
        this.view.setCursor(Cursor.getPredefinedCursor(3));
        TextRun run = this.layout.getParagraphElement(this.cursorStart);
        AttributeSet2 refAttrs = null;
        CellRef refAttr = null;
        boolean firstRef = true;

        while (run != null && this.cursorStart < this.cursorEnd && this.cursorStart < this.viewEnd && RangeOps.isRangeInSingleBlock(this.layout, this.cursorStart, this.cursorEnd - this.cursorStart - 1L)) {
            TextRun last = run;
            this.cursorStart = last.getEndOffset(this.layout);
            run = this.layout.getParagraphElement(this.cursorStart);
            if (this.cursorStart != this.viewEnd && this.cursorStart != this.cursorEnd
                    && (last.getLength(this.layout) <= 1L || this.cursorStart >= this.viewEnd
                    || !LockedTextHelper.canEditText(this.view, this.cursorStart, 1L)
                    || this.layout.getElementAt(this.cursorStart - 1L).getEndOffset(this.layout) == this.cursorStart
                    || LinkRemover.isLinked(this.layout, this.cursorStart - 1L)
                    || this.wrapMode && (this.isLineBreakAt(this.cursorStart, this.layout) || TableHelper.isCellMerged(this.cursorStart - 1L, this.layout)))) {
                continue;
            }

            if (this.firstEdit) {
                this.view.beginEdit();
                this.firstEdit = false;
            }

            if (this.cursorStart != this.cursorEnd) {
                if (this.cursorStart > this.blockStart) {
                    if (run.getLength(this.layout) > 1L && !LinkRemover.isLinked(this.layout, this.cursorStart - 1L)
                            && (!this.wrapMode || !TableHelper.hasTableAt(this.layout, this.cursorStart) || TableHelper.isSameCellSpan(this.cursorStart - 1L, this.cursorStart + 1L, this.layout))) {
                        if (this.attributes.getHeadingLevel(run) > -1) {
                            continue;
                        }

                        if (firstRef) {
                            refAttrs = new AttributeSet2(last.getAttributeData(this.layout));
                            firstRef = false;
                        }

                        if (this.inPlaceMode) {
                            this.shiftDelta = DocumentViewUtils.measureSelectedLength(this.view, this.cursorStart, this.cursorStart + 1L);
                        }

                        this.view.remove(this.cursorStart - 1L, 1L, true, false, true);
                        if (!this.inPlaceMode || this.shiftDelta == 1L) {
                            --this.cursorStart;
                        }
                    }
                    else if (refAttrs != null && refAttr != null) {
                        short[] values = new short[3];
                        values[0] = -9;
                        AttributeSet2 zeroLenAttr = new AttributeSet2(values);
                        this.layout.setParagraphAttributes(this.cursorStart - 1L, 1L, zeroLenAttr);
                        this.layout.setParagraphAttributes(this.cursorStart - 1L, 1L, refAttr);
                        this.layout.setParagraphAttributes(this.cursorStart - 1L, 1L, refAttrs);
                        refAttrs = null;
                        refAttr = null;
                        firstRef = true;
                    }

                    this.cursorEnd = this.layout.getPositionRegistry().getPosition(this.cursorMark);
                    this.viewEnd = BitMaskUtil.getParagraphEnd(this.view, this.blockStart);
                }
                continue;
            }

            if (this.cursorStart > this.blockStart + 1L && run.getLength(this.layout) > 1L && this.cursorEnd == this.selEnd && !LinkRemover.isLinked(this.layout, this.cursorStart - 1L)
                    && (!this.wrapMode || !TableHelper.hasTableAt(this.layout, this.cursorStart) || TableHelper.isSameCellSpan(this.cursorStart - 1L, this.cursorStart + 1L, this.layout))) {
                this.view.remove(this.cursorStart - 1L, 1L, true, false, true);
            }

            if (refAttrs != null && refAttr != null) {
                short[] values = new short[3];
                values[0] = -9;
                AttributeSet2 zeroLenAttr = new AttributeSet2(values);
                this.layout.setParagraphAttributes(this.cursorStart - 1L, 1L, zeroLenAttr);
                this.layout.setParagraphAttributes(this.cursorStart - 1L, 1L, refAttr);
                this.layout.setParagraphAttributes(this.cursorStart - 1L, 1L, refAttrs);
            }
            break;
        }

        this.finishEdit();
        this.view.endEdit();
        this.restoreSelection(this.layout.getPositionRegistry().getPosition(this.startMark), this.layout.getPositionRegistry().getPosition(this.endMark));
        this.view.setCursor(Cursor.getDefaultCursor());
    }

    public void justifyEach(IShapeMediator shapeMediator, ISolidObject[] objects) {
        if (shapeMediator != null && objects != null) {
            for(int i = 0; i < objects.length; ++i) {
                this.justifyObject(shapeMediator, objects[i]);
            }
        }
        else {
            this.justifyObject(shapeMediator, null);
        }

    }

    public void justifyObject(IShapeMediator shapeMediator, ISolidObject object) {
        if (shapeMediator == null || object == null || shapeMediator.getView().isEditing()) {
            if (!this.loadSelection(shapeMediator, object)) {
                return;
            }

            this.view.setBatchEditing(true);
            this.mergeTableCells(true);
            this.view.setBatchEditing(false);
        }
        else {
            Object data = object.getDataByPointer();
            if (data instanceof TextContent) {
                this.prepareEdit(object, shapeMediator);
                this.view.setBatchEditing(true);
                this.mergeTableCells(true);
                this.view.setBatchEditing(false);
            }
        }

    }

    private long measureIndent(TextRun run) {
        long start = run.getStartOffset(this.layout);
        long end = run.getEndOffset(this.layout);

        for (; start < end; ++start) {
            char ch = this.layout.getCharAt(start);
            if (ch != ' ' && ch != '\u3000' && !String.valueOf(ch).equals("\t")) {
                break;
            }
        }

        if (start == end - 1L) {
            return run.getLength(this.layout);
        }

        return -1;
    }

    public void mergeTableCells(boolean refresh) {
        this.view.setCursor(Cursor.getPredefinedCursor(3));
        TextRun run = this.layout.getParagraphElement(this.cursorStart);
        this.cursorStart = run.getStartOffset(this.layout);

        boolean flag = this.viewEnd == this.cursorEnd;
        this.layout.putUserData("MergeTableByRemove", null);
        ArrayList<Integer> marks = new ArrayList<>();

        while (run != null && RangeOps.isRangeInSingleBlock(this.layout, this.cursorStart, this.cursorEnd - this.cursorStart - (flag ? 1 : 0)) && this.cursorStart < this.cursorEnd && this.cursorStart < this.viewEnd) {
            long lineEnd = run.getEndOffset(this.layout);
            this.measureIndent(run);
            long totalBytes;
            if (run.getStartOffset(this.layout) == lineEnd - 1L) {
                totalBytes = run.getLength(this.layout);
            } else {
                totalBytes = 0L;
            }
            char prevChar = '\0';

            if (run.getLength(this.layout) == totalBytes && lineEnd < this.viewEnd && !LinkRemover.isLinked(this.layout, this.cursorStart) && !this.layout.getText(lineEnd - 1L, 1L).equals(String.valueOf('\f')) && (!this.wrapMode || (!this.isLineBreakAt(lineEnd, this.layout) || this.cursorStart - 1L > this.blockStart && TableHelper.isSameCellSpan(this.cursorStart - 1L, lineEnd, this.layout) && ((prevChar = this.layout.getCharAt(this.cursorStart - 1L)) == '\n' || prevChar == '\r')) && !TableHelper.isCellMerged(lineEnd - 1L, this.layout))) {
                if (this.firstEdit) {
                    this.firstEdit = false;
                }

                if (lineEnd == this.viewEnd || lineEnd == this.cursorEnd) {
                    if (lineEnd > this.blockStart + 1L && !LinkRemover.isLinked(this.layout, this.cursorStart - 1L) && (!this.wrapMode || !TableHelper.isCellMerged(this.cursorStart - 1L, this.layout))) {
                        this.layout.removeText(this.cursorStart, totalBytes);
                        if (marks != null) {
                            marks.add(this.layout.getPositionRegistry().addPosition(this.cursorStart, false));
                        }
                    }
                    break;
                }

                if (lineEnd > this.blockStart) {
                    if (this.isLineBreakAt(lineEnd, this.layout) && (!this.wrapMode || this.cursorStart - 1L > this.blockStart && TableHelper.isSameCellSpan(this.cursorStart - 1L, lineEnd, this.layout) && (prevChar == '\n' || prevChar == '\r'))) {
                        if (!LinkRemover.isLinked(this.layout, this.cursorStart - 1L)) {
                            if (this.inPlaceMode) {
                                this.shiftDelta = DocumentViewUtils.measureSelectedLength(this.view, this.cursorStart - 1L, lineEnd - 1L);
                            }

                            long nameStart = findLineStartBefore(this.view, this.cursorStart);
                            this.view.remove(nameStart, totalBytes + this.cursorStart - 1L - nameStart, true, false, true);
                            if (marks != null) {
                                marks.add(this.layout.getPositionRegistry().addPosition(nameStart, false));
                            }
                            if (this.inPlaceMode) {
                                lineEnd -= this.shiftDelta;
                            } else {
                                lineEnd -= totalBytes;
                            }
                        }
                    }
                    else if (!LinkRemover.isLinked(this.layout, lineEnd - 1L) && !DocumentHelper2.isTableCell(this.layout, this.layout.getElementAt(lineEnd))) {
                        if (this.inPlaceMode) {
                            this.shiftDelta = DocumentViewUtils.measureSelectedLength(this.view, this.cursorStart, lineEnd);
                        }

                        boolean result = true;
                        CellAttr firstAttr = this.attributes.getCellAttr(this.layout.getParagraphElement(this.cursorStart));
                        CellAttr lastAttr = this.attributes.getCellAttr(this.layout.getParagraphElement(lineEnd));
                        if (firstAttr != null && lastAttr == null) {
                            result = false;
                        }

                        if (result) {
                            this.layout.removeText(this.cursorStart, totalBytes);
                        }

                        if (marks != null) {
                            marks.add(this.layout.getPositionRegistry().addPosition(this.cursorStart, false));
                        }
                        if (this.inPlaceMode) {
                            lineEnd -= this.shiftDelta;
                        } else if (result) {
                            lineEnd -= totalBytes;
                        }
                    }

                    this.cursorEnd = this.layout.getPositionRegistry().getPosition(this.cursorMark);
                    this.viewEnd = BitMaskUtil.getParagraphEnd(this.view, this.blockStart);
                }
            }

            Object tableNode = this.layout.getUserData("MergeTableByRemove");
            if (tableNode != null) {
                lineEnd = ((ShapeNode) tableNode).getMergeEnd();
            }

            this.layout.putUserData("MergeTableByRemove", null);
            this.cursorStart = lineEnd;
            run = this.layout.getParagraphElement(this.cursorStart);
        }

        this.releaseMarks(marks);
        if (refresh) {
            this.finishEdit();
            this.view.endEdit();
            this.restoreSelection(this.layout.getPositionRegistry().getPosition(this.startMark), this.layout.getPositionRegistry().getPosition(this.endMark));
            this.view.setCursor(Cursor.getDefaultCursor());
        }

    }

    public void toggleEach(IShapeMediator shapeMediator, ISolidObject[] objects) {
        if (shapeMediator != null && objects != null) {
            for(int i = 0; i < objects.length; ++i) {
                this.toggleObject(shapeMediator, objects[i]);
            }
        }
        else {
            this.toggleObject(shapeMediator, null);
        }

    }

    public void toggleObject(IShapeMediator shapeMediator, ISolidObject object) {
        if (shapeMediator == null || object == null || shapeMediator.getView().isEditing()) {
            if (!this.loadSelection(shapeMediator, object)) {
                return;
            }

            this.view.setBatchEditing(true);
            this.inputSink.setEnabled(true);
            this.inputSink.setPattern(String.valueOf(new char[0]));
            this.beginEditMode(10);
            this.editMode = -1;
            this.loadSelection(shapeMediator, object);
            this.inputSink.setEnabled(true);
            this.inputSink.setPattern(String.valueOf(new char[0]));
            this.beginEditMode(11);
            this.view.setBatchEditing(false);
        }
        else {
            Object data = object.getDataByPointer();
            if (data instanceof TextContent) {
                this.prepareEdit(object, shapeMediator);
                this.view.setBatchEditing(true);
                this.inputSink.setEnabled(true);
                this.inputSink.setPattern(String.valueOf(new char[0]));
                this.beginEditMode(10);
                this.prepareEdit(object, shapeMediator);
                this.inputSink.setEnabled(true);
                this.inputSink.setPattern(String.valueOf(new char[0]));
                this.beginEditMode(10);
                this.prepareEdit(object, shapeMediator);
                this.inputSink.setEnabled(true);
                this.inputSink.setPattern(String.valueOf(new char[0]));
                this.beginEditMode(11);
                this.view.setBatchEditing(false);
            }
        }

    }

    public void spacingEach(int lines, IShapeMediator shapeMediator, ISolidObject[] objects) {
        if (shapeMediator != null && objects != null) {
            for(int i = 0; i < objects.length; ++i) {
                this.spacingObject(lines, shapeMediator, objects[i]);
            }
        }
        else {
            this.spacingObject(lines, shapeMediator, null);
        }

    }

    public void spacingObject(int lines, IShapeMediator shapeMediator, ISolidObject object) {
        if (shapeMediator == null || object == null || shapeMediator.getView().isEditing()) {
            if (!this.loadSelection(shapeMediator, object)) {
                return;
            }

            this.insertBlankLines(lines);
        }
        else {
            Object data = object.getDataByPointer();
            if (data instanceof TextContent) {
                this.prepareEdit(object, shapeMediator);
                this.insertBlankLines(lines);
            }
        }

    }

    public void insertBlankLines(int lines) {
        this.view.setBatchEditing(true);
        this.viewEnd = BitMaskUtil.getParagraphEnd(this.view, this.blockStart);
        this.pendingText = "";

        for(int i = 0; i < lines; ++i) {
            this.pendingText += "\n";
        }

        if (this.pendingText == "") {
            this.view.setBatchEditing(false);
            return;
        }

        this.view.setCursor(Cursor.getPredefinedCursor(3));
        CellFormatter formatter = (CellFormatter) this.layout.getHandler(6);
        boolean extendEnd = false;
        long[] curRange = this.view.getSelections();
        if (curRange[0] >= 1L && curRange[2] != curRange[3]) {
            int shiftCount = 0;
            int inserted = 0;
            for (int index = 1; index <= curRange[0]; index++) {
                shiftCount += inserted;
                long pos = curRange[index * 2] + shiftCount * lines;
                long rangeEnd = Math.min(curRange[index * 2 + 1] + shiftCount * lines, this.viewEnd);
                inserted = 0;
                TextRun run = this.layout.getParagraphElement(pos);
                while (run != null && pos < rangeEnd + inserted * lines) {
                    DocumentModel doc = this.view.getDocument();
                    long runStart = run.getStartOffset(this.layout);
                    doc.getLeafElement(runStart);
                    long runEnd = run.getEndOffset(this.layout);
                    boolean hasComment = CommentLayout.findAtPosition(this.view, runEnd) != null;
                    if (runEnd <= rangeEnd + inserted * lines && (!this.wrapMode || !TableHelper.isCellMerged(runEnd, this.layout) || !TableHelper.isCellMerged(runEnd - 1L, this.layout))) {
                        if (this.firstEdit) {
                            this.view.beginEdit();
                            this.firstEdit = false;
                        }

                        if (runEnd > rangeEnd + inserted * lines) {
                            break;
                        }

                        if (TableHelper.isStartOfTable(runEnd, this.layout) && !TableHelper.isMergeStart(runEnd, this.layout)) {
                            if (!hasComment && runEnd - 1L > 0L && this.layout.getParagraphElement(runStart).getLength(this.layout) > 1L && run.getLength(this.layout) > 1L) {
                                this.insertDefaultAt(runEnd - 1L);
                                long[] paraRange = new long[4];
                                paraRange[0] = 1L;
                                paraRange[2] = runEnd - 1L;
                                paraRange[3] = runEnd - 1L + lines;
                                formatter.applyRanges(paraRange, false);
                                inserted++;
                                pos = runEnd + lines;
                                this.viewEnd += (long) lines;
                            } else {
                                pos = runEnd;
                            }

                            run = this.layout.getParagraphElement(pos);
                            continue;
                        }

                        if (!TableHelper.isStartOfTable(runStart, this.layout) && runStart > this.blockStart && !TableHelper.isEndBoundary(runStart, this.layout) && TableHelper.isCellMerged(runStart - 1L, this.layout)
                                && TableHelper.isCellMerged(runStart, this.layout) && runEnd - runStart >= 1L) {
                            this.insertDefaultAt(runStart);
                            long[] paraRange = new long[4];
                            paraRange[0] = 1L;
                            paraRange[2] = runStart;
                            paraRange[3] = runStart + lines;
                            formatter.applyRanges(paraRange, false);
                            inserted++;
                            pos = runStart;
                            run = this.layout.getParagraphElement(pos);
                            this.viewEnd += (long) lines;
                            continue;
                        }

                        if (runEnd > pos && !TableHelper.isCellMerged(runEnd, this.layout)) {
                            run = this.layout.getParagraphElement(runEnd);
                            if (!hasComment && this.layout.getParagraphElement(runStart).getLength(this.layout) > 1L && run.getLength(this.layout) > 1L) {
                                this.insertDefaultAt(runEnd);
                                if (runEnd >= rangeEnd) {
                                    extendEnd = true;
                                }

                                long[] paraRange = new long[4];
                                paraRange[0] = 1L;
                                paraRange[2] = runEnd;
                                paraRange[3] = runEnd + lines;
                                formatter.applyRanges(paraRange, false);
                                inserted++;
                                pos = runEnd + lines;
                                run = this.layout.getParagraphElement(pos);
                                this.viewEnd += (long) lines;
                                TextRun nextPara = doc.getParagraphElement(pos);
                                TextRun prevLeaf = doc.getLeafElement(runEnd - 1L);
                                int frameType = this.attributes.getFrameType(nextPara.getCellRef());
                                int prevFrameType = this.attributes.getFrameType(prevLeaf.getCellRef());
                                if (frameType == 0 && prevFrameType == 85) {
                                    AttributeSet2 frameAttrs = new AttributeSet2();
                                    this.attributes.setFrameType(frameAttrs, prevFrameType);
                                    doc.applyAttributes(runEnd, 1L, frameAttrs);
                                }
                                continue;
                            }

                            pos = runEnd;
                            continue;
                        }
                    }

                    pos = runEnd;
                    run = this.layout.getParagraphElement(pos);
                }
            }
        } else {
            TextRun run = this.layout.getParagraphElement(this.blockStart);
            int insertedCount = 0;
            this.cursorStart = run.getStartOffset(this.layout);
            while (run != null && this.cursorStart < this.viewEnd) {
                long runEnd = run.getEndOffset(this.layout);
                long runStart = run.getStartOffset(this.layout);
                boolean hasComment = CommentLayout.findAtPosition(this.view, runEnd) != null;
                if (runEnd < this.viewEnd && (!this.wrapMode || !TableHelper.isMergeStart(runEnd - 1L, this.layout) || !TableHelper.isCellMerged(runEnd - 1L, this.layout))) {
                    if (this.firstEdit) {
                        this.view.beginEdit();
                        this.firstEdit = false;
                    }

                    if (runEnd > this.viewEnd) {
                        break;
                    }

                    if (TableHelper.isStartOfTable(runEnd, this.layout) && !TableHelper.isCellMerged(runEnd, this.layout)) {
                        if (!hasComment && runEnd - 1L > 0L && this.layout.getParagraphElement(runEnd).getLength(this.layout) > 1L && run.getLength(this.layout) > 1L) {
                            this.insertDefaultAt(runEnd - 1L);
                            long[] paraRange = new long[4];
                            paraRange[0] = 1L;
                            paraRange[2] = runEnd - 1L;
                            paraRange[3] = runEnd - 1L + lines;
                            formatter.applyRanges(paraRange, false);
                            insertedCount++;
                            this.cursorStart = runEnd + lines;
                            this.viewEnd += (long) lines;
                        } else {
                            this.cursorStart = runEnd;
                        }

                        run = this.layout.getParagraphElement(this.cursorStart);
                        continue;
                    }

                    if (!TableHelper.isStartOfTable(runStart, this.layout) && runStart > this.blockStart && !TableHelper.isEndBoundary(runStart, this.layout) && TableHelper.isCellMerged(runStart, this.layout) && runEnd - runStart >= 1L
                            && this.layout.getParagraphElement(runEnd).getLength(this.layout) > 1L && run.getLength(this.layout) > 1L) {
                        this.insertDefaultAt(runStart);
                        long[] paraRange = new long[4];
                        paraRange[0] = 1L;
                        paraRange[2] = runStart;
                        paraRange[3] = runStart + lines;
                        formatter.applyRanges(paraRange, false);
                        insertedCount++;
                        this.cursorStart = runStart;
                        run = this.layout.getParagraphElement(this.cursorStart);
                        this.viewEnd += (long) lines;
                        continue;
                    }

                    if (!hasComment && runEnd > this.blockStart && !TableHelper.isCellMerged(runEnd, this.layout) && !DocumentHelper2.isTableCell(this.layout, this.layout.getElementAt(runEnd))) {
                        int regionType = SelectionUtil.getStyleIndex(runEnd);
                        long insertAt = runEnd;
                        if ((regionType == 1 || regionType == 2 || this.layout.getCharAt(runStart) == '\u0007' || this.layout.getCharAt(runEnd) == '\u0007' || this.attributes.getBreakType(this.layout.getParagraphElement(runEnd)) == 4)
                                && run.getLength(this.layout) > 1L) {
                            insertAt -= 1L;
                        }

                        int breakType = this.attributes.getBreakType(run);
                        run = this.layout.getParagraphElement(insertAt);
                        if (this.layout.getParagraphElement(runStart).getLength(this.layout) > 1L && run.getLength(this.layout) > 1L) {
                            this.insertDefaultAt(insertAt);
                            if (breakType == 4) {
                                AttributeSet2 breakAttrs = new AttributeSet2();
                                this.attributes.setBreakType(breakAttrs, breakType);
                                this.layout.setParagraphAttributes(insertAt, 1L, breakAttrs);
                            }

                            long[] paraRange = new long[4];
                            paraRange[0] = 1L;
                            paraRange[2] = runEnd;
                            paraRange[3] = runEnd + lines;
                            formatter.applyRanges(paraRange, false);
                            insertedCount++;
                            this.cursorStart = runEnd + lines;
                            run = this.layout.getParagraphElement(this.cursorStart);
                            this.viewEnd += (long) lines;
                            continue;
                        }

                        this.cursorStart = runEnd;
                        continue;
                    }
                }

                this.cursorStart = runEnd;
                if (this.cursorStart == this.viewEnd) {
                    break;
                }

                run = this.layout.getParagraphElement(this.cursorStart);
            }

            if (this.layout.getParagraphElement(BitMaskUtil.getParagraphEnd(this.view, this.blockStart)).getLength(this.layout) > 1L) {
                long blockEnd = BitMaskUtil.getParagraphEnd(this.view, this.cursorStart);
                this.insertDefaultAt(blockEnd);
                long[] paraRange = new long[4];
                paraRange[0] = 1L;
                paraRange[2] = blockEnd;
                paraRange[3] = blockEnd + lines;
                formatter.applyRanges(paraRange, false);
            }
        }

        this.finishEdit();
        this.view.endEdit();
        if (extendEnd) {
            this.restoreSelection(this.layout.getPositionRegistry().getPosition(this.startMark), this.layout.getPositionRegistry().getPosition(this.endMark) + 1L);
        } else {
            this.restoreSelection(this.layout.getPositionRegistry().getPosition(this.startMark), this.layout.getPositionRegistry().getPosition(this.endMark));
        }

        this.view.setCursor(Cursor.getDefaultCursor());
        this.view.setBatchEditing(false);
    }

    public void unwrapEach(int percent, IShapeMediator shapeMediator, ISolidObject[] objects) {
        if (shapeMediator != null && objects != null) {
            for(int i = 0; i < objects.length; ++i) {
                this.unwrapObject(percent, shapeMediator, objects[i]);
            }
        }
        else {
            this.unwrapObject(percent, shapeMediator, null);
        }

    }

    public void unwrapObject(int percent, IShapeMediator shapeMediator, ISolidObject object) {
        if (shapeMediator == null || object == null || shapeMediator.getView().isEditing()) {
            if (!this.loadSelection(shapeMediator, object)) {
                return;
            }

            this.adjustIndentRange(percent);
        }
        else {
            Object data = object.getDataByPointer();
            if (data instanceof TextContent) {
                this.prepareEdit(object, shapeMediator);
                this.adjustIndentRange(percent);
            }
        }

    }

    public void adjustIndentRange(int percent) {
        this.view.setBatchEditing(true);
        this.view.setCursor(Cursor.getPredefinedCursor(3));
        TextRun run = this.layout.getParagraphElement(this.cursorStart);
        this.cursorStart = run.getStartOffset(this.layout);

        while (run != null && this.cursorStart < this.cursorEnd && this.cursorStart < this.viewEnd) {
            long runEnd = run.getEndOffset(this.layout);
            long runStart = run.getStartOffset(this.layout);
            ShapeNode table = TableHelper.findTableContaining(this.layout, runStart);
            ArrayList stops = new ArrayList<>();
            if (table != null) {
                stops = table.getRowAtOffset(runStart, this.layout).getItems();
            }

            if (runEnd <= this.viewEnd && (!this.wrapMode || !TableHelper.isCellMerged(runEnd - 1L, this.layout)) && !DocumentHelper2.isTableCell(this.layout, this.layout.getElementAt(this.cursorStart)) && (table == null || stops.size() > 1)) {
                AttributeSet2 attr = new AttributeSet2();
                if (this.firstEdit) {
                    this.view.beginEdit();
                    this.firstEdit = false;
                }

                if (runEnd >= this.blockStart + 1L && runEnd - runStart > 1L) {
                    CellFormat format = this.layout.getEditor();
                    int spacingType = format.getLineSpacingRule(run);
                    if (spacingType == 2 && percent == 0) {
                        this.cursorStart = runEnd;
                        run = this.layout.getParagraphElement(this.cursorStart);
                        continue;
                    }

                    if (spacingType == 2 || format.getSpacingValue(run) != percent) {
                        this.layout.getEditor().setSpacingRule(attr, 1);
                        this.layout.getEditor().setSpacingValue(attr, percent);
                        this.layout.setParagraphAttributes(run.getStartOffset(this.layout), 1L, attr);
                    }
                }
            }

            this.cursorStart = runEnd;
            run = this.layout.getParagraphElement(this.cursorStart);
        }

        this.finishEdit();
        this.view.endEdit();
        this.restoreSelection(this.layout.getPositionRegistry().getPosition(this.startMark), this.layout.getPositionRegistry().getPosition(this.endMark));
        this.view.setCursor(Cursor.getDefaultCursor());
        this.view.setBatchEditing(false);
    }

    public void indentFirstLineEach(int count, IShapeMediator shapeMediator, ISolidObject[] objects) {
        if (objects != null && objects.length == 1 && !this.loadSelection(shapeMediator, objects[0])) {
            return;
        }

        this.unwrapEach(0, shapeMediator, objects);
        if (shapeMediator != null && objects != null) {
            for(int i = 0; i < objects.length; ++i) {
                if (objects[i].getDataByPointer() instanceof TextContent) {
                    this.indentFirstLine(count, shapeMediator, objects[i]);
                }
            }
        }
        else {
            this.indentFirstLine(count, shapeMediator, null);
        }

    }

    public void indentFirstLine(int count, IShapeMediator shapeMediator, ISolidObject object) {
        if (!this.loadSelection(shapeMediator, object)) {
            return;
        }

        this.unwrapObject(0, shapeMediator, object);
        if (shapeMediator == null || object == null || shapeMediator.getView().isEditing()) {
            this.loadSelection(shapeMediator, object);
            this.view.setBatchEditing(true);
            this.padLinesWithChar(count, '\u3000');
            this.view.setBatchEditing(false);
            this.finishEdit();
            this.view.endEdit();
            this.restoreSelection(this.layout.getPositionRegistry().getPosition(this.startMark), this.layout.getPositionRegistry().getPosition(this.endMark));
            this.view.setCursor(Cursor.getDefaultCursor());
            this.view.setBatchEditing(false);
        }
        else {
            Object data = object.getDataByPointer();
            if (data instanceof TextContent) {
                this.prepareEdit(object, shapeMediator);
                this.view.setBatchEditing(true);
                this.padLinesWithChar(count, '\u3000');
                this.view.setBatchEditing(false);
                this.finishEdit();
                this.view.endEdit();
                this.restoreSelection(this.layout.getPositionRegistry().getPosition(this.startMark), this.layout.getPositionRegistry().getPosition(this.endMark));
                this.view.setCursor(Cursor.getDefaultCursor());
                this.view.setBatchEditing(false);
            }
        }

    }

    public void clearRangesEach(IShapeMediator shapeMediator, ISolidObject[] objects) {
        if (shapeMediator != null && objects != null) {
            for(int i = 0; i < objects.length; ++i) {
                this.clearRangesObject(shapeMediator, objects[i]);
            }
        }
        else {
            this.clearRangesObject(shapeMediator, null);
        }

    }

    public void clearRangesObject(IShapeMediator shapeMediator, ISolidObject object) {
        if (shapeMediator == null || object == null || shapeMediator.getView().isEditing()) {
            if (!this.loadSelection(shapeMediator, object)) {
                return;
            }

            this.clearRanges();
        }
        else {
            Object data = object.getDataByPointer();
            if (data instanceof TextContent) {
                this.prepareEdit(object, shapeMediator);
                this.clearRanges();
            }
        }

    }

    public void clearRanges() {
        this.view.setBatchEditing(true);
        long[] curRange = this.view.getSelections();
        LinkController rangeEditor = (LinkController) this.view.getDocument().getHandler(4);
        ArrayList<Integer> marks = new ArrayList<>();
        if (curRange[0] >= 1L && curRange[2] != curRange[3]) {
            for (int i = 1; i <= curRange[0]; i++) {
                long start = curRange[i * 2];
                long end = curRange[i * 2 + 1];
                long foundStart = rangeEditor.getLinkStart(start, end);
                long foundEnd = rangeEditor.getLinkEnd(start, end - 1L, foundStart);
                if (foundStart != -1L && foundEnd != -1L) {
                    rangeEditor.removeLinkFormat(foundStart, foundEnd - foundStart, true);
                    if (marks != null) {
                        marks.add(this.layout.getPositionRegistry().addPosition(foundStart, false));
                    }
                }
            }
        } else {
            TextRun run = this.layout.getParagraphElement(this.cursorStart);
            long lineEnd = this.findLineEnd(this.blockStart, this.viewEnd);
            long regionCode = TextEditUtil.getTypeBits(this.cursorStart);
            if (regionCode == 1152921504606846976L || regionCode == 2305843009213693952L) {
                lineEnd -= 1L;
            }

            if (lineEnd <= this.viewEnd && this.cursorStart >= run.getStartOffset(this.layout)) {
                long foundStart = rangeEditor.getLinkStart(this.cursorStart, lineEnd);
                long foundEnd = rangeEditor.getLinkEnd(this.cursorStart, lineEnd, foundStart);
                if (foundStart != -1L && foundEnd != -1L) {
                    rangeEditor.removeLinkFormat(foundStart, foundEnd - foundStart, true);
                    if (marks != null) {
                        marks.add(this.layout.getPositionRegistry().addPosition(foundStart, false));
                    }
                }
            }
        }

        this.releaseMarks(marks);
        this.finishEdit();
        this.view.endEdit();
        this.restoreSelection(this.layout.getPositionRegistry().getPosition(this.startMark), this.layout.getPositionRegistry().getPosition(this.endMark));
        this.view.setCursor(Cursor.getDefaultCursor());
        this.view.setBatchEditing(false);
    }

    public void wrapEach(int wrapColumn, IShapeMediator shapeMediator, ISolidObject[] objects) {
        if (shapeMediator != null && objects != null) {
            for(int i = 0; i < objects.length; ++i) {
                this.wrapObject(wrapColumn, shapeMediator, objects[i]);
            }
        }
        else {
            this.wrapObject(wrapColumn, shapeMediator, null);
        }

    }

    public void wrapObject(int wrapColumn, IShapeMediator shapeMediator, ISolidObject object) {
        if (shapeMediator == null || object == null || shapeMediator.getView().isEditing()) {
            if (!this.loadSelection(shapeMediator, object)) {
                return;
            }

            this.wrapTextAtColumn(wrapColumn);
        }
        else {
            Object data = object.getDataByPointer();
            if (data instanceof TextContent) {
                this.prepareEdit(object, shapeMediator);
                this.wrapTextAtColumn(wrapColumn);
            }
        }

    }

    public void wrapTextAtColumn(int wrapColumn) {
        this.pendingText = "";

        for(int mark = 0; mark < wrapColumn; ++mark) {
            this.pendingText += " ";
        }

        TextRun run;
        char flag;
        this.view.setBatchEditing(true);
        this.view.setCursor(Cursor.getPredefinedCursor(3));
        run = this.layout.getParagraphElement(this.cursorStart);
        this.cursorStart = run.getStartOffset(this.layout);
        flag = ' ';
        CharStyle charAttr = new CharStyle();
        this.layout.getEditor().fillFormat(this.layout, charAttr);
        boolean firstElement1 = false;
        int remaining = 0;
        long konjii = 0L;
        long previousRunStart = run.getStartOffset(this.layout);

        long paraEnd;
        while(run != null && this.cursorStart < this.cursorEnd + konjii && this.cursorStart < this.viewEnd + konjii) {
            int k = 0;
            paraEnd = run.getEndOffset(this.layout);
            long start = this.cursorStart;

            while(this.cursorStart < paraEnd + (long)k && previousRunStart < paraEnd + (long)k) {
                TextRun prev = this.layout.getLeafElement(start);
                TextRun cur = this.layout.getParagraphElement(start);
                if (!this.attributes.isFieldResult(prev) && this.attributes.getAttr282(prev.getCellRef()) <= 0 && !this.attributes.isHiddenText(prev, cur, charAttr) && !this.attributes.isDeletedText(prev) && this.attributes.getFootnoteRef(prev) <= 0 && this.attributes.getEndnoteRef(prev) <= 0 && this.attributes.getImageStyle(prev) == null && !DocumentHelper2.isTableCell(this.layout, this.layout.getElementAt(start))) {
                    char[] runText = ((TextLeaf)prev).getChars();
                    int runLen = runText.length;

                    for(int i = 0; i < runLen; ++i) {
                        if (this.isWordBoundary(this.attributes, prev, cur, flag) && firstElement1) {
                            if (this.isNonSpaceSymbol(this.attributes, prev, cur, runText[i])) {
                                if (remaining < wrapColumn) {
                                    this.replaceChars(this.cursorStart + 1L, this.cursorStart + 1L + (long)remaining, true);
                                    k += wrapColumn - remaining;
                                    previousRunStart += (long)(wrapColumn - remaining);
                                    remaining = 0;
                                    firstElement1 = false;
                                }
                            } else if (runText[i] != ' ' && runText[i] != '\u3000') {
                                if (this.isWordBoundary(this.attributes, prev, cur, runText[i])) {
                                    this.cursorStart = previousRunStart;
                                    remaining = 0;
                                    firstElement1 = true;
                                } else {
                                    remaining = 0;
                                    firstElement1 = false;
                                }
                            } else {
                                ++remaining;
                            }

                            ++previousRunStart;
                        } else {
                            if (this.isWordBoundary(this.attributes, prev, cur, runText[i])) {
                                this.cursorStart = previousRunStart;
                                flag = runText[i];
                                firstElement1 = true;
                            }

                            ++previousRunStart;
                        }
                    }

                    start = previousRunStart;
                } else {
                    start += prev.getLength(this.layout);
                    previousRunStart = start;
                }
            }

            konjii += (long)k;
            this.cursorStart = paraEnd + (long)k;
            run = this.layout.getParagraphElement(this.cursorStart);
            previousRunStart = run.getStartOffset(this.layout);
        }

        this.finishEdit();
        this.view.endEdit();
        this.restoreSelection(this.layout.getPositionRegistry().getPosition(this.startMark), this.layout.getPositionRegistry().getPosition(this.endMark));
        this.view.setCursor(Cursor.getDefaultCursor());
        this.view.setBatchEditing(false);
    }

    private boolean isWordBoundary(CellFormat attrs, CellRef attrRef, CellRef pa, char testChar) {
        if (testChar != '!' && testChar != ',' && testChar != '.' && testChar != ':' && testChar != ';' && testChar != '\"' && testChar != '\'' && testChar != ';' && testChar != '?') {
            if (testChar != '“' && testChar != '”' && testChar != '‘' && testChar != '’') {
                return false;
            } else {
                return !FontUtils.isWideChar(testChar, attrs.getLanguage(attrRef, pa));
            }
        } else {
            return true;
        }
    }

    private boolean isNonSpaceSymbol(CellFormat attrs, CellRef attrRef, CellRef pa, char testChar) {
        return testChar > ' ' && testChar < 127 && !this.isWordBoundary(attrs, attrRef, pa, testChar);
    }

    private boolean isLineBreakAt(long pos, WpDocument doc) {
        if(!this.wrapMode) {
            return false;
        }

        ShapeNode left = TableHelper.getTableAt(pos - 1, doc);
        ShapeNode right = TableHelper.getTableAt(pos, doc);

        if(left != right) {
            return TableHelper.endsAtPosition(left, pos, doc);
        }
        else {
            return TableHelper.isEndBoundary(pos, doc);
        }
    }

    private void applyEditRange(long cursorStart, long cursorEnd) {
        if (cursorStart < this.viewEnd && RangeOps.isRangeInSingleBlock(this.layout, cursorStart, cursorEnd - cursorStart - 1L)) {
            long rangeStart = cursorStart;
            long rangeEnd = cursorEnd;
            ArrayList<Integer> marks = new ArrayList<>();
            if (this.editMode == 0) {
                CharStyle charAttr = new CharStyle();
                this.layout.getEditor().fillFormat(this.layout, charAttr);
                long prevStart = -1L;
                TextRun prevRun = null;

                while(true) {
                    if (rangeStart > rangeEnd) {
                        return;
                    }

                    if (rangeStart >= this.viewEnd) {
                        this.releaseMarks(marks);
                        this.restoreSelection(this.selStart, this.selEnd);
                        return;
                    }

                    long indexStart = this.inputSink.find(this.text, rangeStart, rangeEnd, this.anchor);
                    if (indexStart <= -1L || DocumentHelper2.isTableCell(this.layout, this.layout.getElementAt(indexStart))) {
                        break;
                    }

                    if (indexStart >= prevStart) {
                        prevRun = this.layout.getParagraphElement(indexStart);
                        prevStart = prevRun.getEndOffset(this.layout);
                    }

                    long matchEnd = this.inputSink.getMatchEnd() + this.anchor;
                    this.editFrom = indexStart;
                    this.editTo = matchEnd;
                    if (this.markStart == -1L) {
                        this.markStart = this.editFrom;
                        this.markBookmark = this.layout.getPositionRegistry().addPosition(this.markStart, true);
                    }

                    TextRun txtRef = this.layout.getLeafElement(indexStart);
                    if (!this.attributes.isFieldResult(txtRef) && this.attributes.getFootnoteRef(txtRef) <= 0 && !this.attributes.isHiddenText(txtRef, prevRun, charAttr) && !this.attributes.isDeletedText(txtRef) && !DocumentHelper2.isTableCell(this.layout, this.layout.getElementAt(this.editFrom))) {
                        if (!ContentControlUtil.containsControl(this.layout, this.editFrom, this.editTo - this.editFrom)) {
                            this.deleteRange(this.editFrom, this.editTo, marks);
                            this.refreshState();
                            rangeStart = this.cursorStart;
                            rangeEnd = this.cursorEnd;
                            continue;
                        }

                        rangeStart = this.editTo;
                        rangeEnd = cursorEnd;
                        continue;
                    }

                    this.cursorStart = this.editTo;
                    rangeStart = this.cursorStart;
                    rangeEnd = this.cursorEnd;
                }

                if (rangeEnd >= this.viewEnd) {
                    this.releaseMarks(marks);
                    this.restoreSelection(this.selStart, this.selEnd);
                    return;
                }

                this.releaseMarks(marks);
                this.restoreSelection(this.selStart, this.selEnd);
                return;
            }
            else if (this.editMode == 1) {
                CharStyle charAttr = new CharStyle();
                this.layout.getEditor().fillFormat(this.layout, charAttr);
                long prevStart = -1L;
                long prevEnd = -1L;
                long nextEnd = -1L;
                TextRun prevRun = null;
                TextRun xtArrPrevRun = null;
                TextRun xtArrRun = null;

                while(rangeStart <= rangeEnd) {
                    if (rangeStart >= this.viewEnd) {
                        this.releaseMarks(marks);
                        this.restoreSelection(this.selStart, this.selEnd);
                        return;
                    }

                    long indexStart = this.inputSink.find(this.text, rangeStart, rangeEnd, this.anchor);
                    if (indexStart != cursorStart && indexStart <= -1L || DocumentHelper2.isTableCell(this.layout, this.layout.getElementAt(indexStart))) {
                        if (rangeEnd >= this.viewEnd) {
                            this.releaseMarks(marks);
                            this.restoreSelection(this.selStart, this.selEnd);
                            return;
                        }

                        this.releaseMarks(marks);
                        this.restoreSelection(this.selStart, this.selEnd);
                        return;
                    }

                    if (indexStart >= prevStart) {
                        prevRun = this.layout.getParagraphElement(indexStart);
                        prevStart = prevRun.getEndOffset(this.layout);
                    }

                    if (indexStart >= prevEnd) {
                        xtArrPrevRun = this.layout.getLeafElement(indexStart);
                        prevEnd = this.layout.getRunEnd(indexStart);
                    }

                    if (indexStart + 1L >= nextEnd) {
                        xtArrRun = this.layout.getLeafElement(indexStart + 1L);
                        nextEnd = this.layout.getRunEnd(indexStart + 1L);
                    }

                    char ch = this.text.charAt((int)(indexStart - this.anchor));
                    char ch2 = this.text.charAt((int)(indexStart + 1L - this.anchor));
                    Boolean enough = false;
                    if (Character.isHighSurrogate(ch) && Character.isLowSurrogate(ch2)) {
                        enough = true;
                    }

                    if (indexStart >= cursorStart && (ch2 == ' ' || ch2 == '\r' || this.attributes.isFieldResult(xtArrPrevRun) || this.attributes.isHiddenText(xtArrPrevRun, prevRun, charAttr)
                            || this.attributes.isDeletedText(xtArrPrevRun) && xtArrPrevRun == xtArrRun || this.attributes.getFootnoteRef(xtArrPrevRun) > 0 || this.attributes.getEndnoteRef(xtArrPrevRun) > 0
                            || this.attributes.getImageStyle(xtArrPrevRun) != null && this.attributes.getImageStyle(xtArrPrevRun) == this.attributes.getImageStyle(xtArrRun)) || enough) {
                        if (ch2 == ' ') {
                            int spaceCount = 0;

                            for(int i = 0; i < this.viewEnd; ++i) {
                                char curCh = this.text.charAt((int)(indexStart + 1L + (long)i - this.anchor));
                                if (curCh != ' ' && curCh != '\u3000') {
                                    break;
                                }

                                ++spaceCount;
                            }

                            if (spaceCount < this.pendingText.length()) {
                                String keepText = this.pendingText;
                                this.pendingText = "";

                                for(int i = 0; i < keepText.length() - spaceCount; ++i) {
                                    this.pendingText += " ";
                                }

                                long matchEnd = this.inputSink.getMatchEnd() + this.anchor;
                                this.editFrom = indexStart;
                                this.editTo = matchEnd;
                                if (this.markStart == -1L) {
                                    this.markStart = this.editFrom;
                                    this.markBookmark = this.layout.getPositionRegistry().addPosition(this.markStart, true);
                                }

                                ++this.editFrom;
                                this.insertTextAt(this.editFrom, marks);
                                this.refreshState();
                                rangeStart = this.cursorStart;
                                rangeEnd = this.cursorEnd;
                                this.pendingText = keepText;
                                continue;
                            }

                            if (spaceCount > this.pendingText.length()) {
                                String keepText = this.pendingText;
                                this.pendingText = "";

                                for(int i = 0; i < keepText.length(); ++i) {
                                    this.pendingText += " ";
                                }

                                long matchEnd = this.inputSink.getMatchEnd() + this.anchor;
                                this.editFrom = indexStart;
                                this.editTo = matchEnd;
                                if (this.markStart == -1L) {
                                    this.markStart = this.editFrom;
                                    this.markBookmark = this.layout.getPositionRegistry().addPosition(this.markStart, true);
                                }

                                ++this.editFrom;
                                this.deleteRange(this.editFrom, this.editTo + (long)spaceCount - (long)this.pendingText.length(), marks);
                                this.refreshState();
                                rangeStart = this.cursorStart;
                                rangeEnd = this.cursorEnd;
                                continue;
                            }
                        }

                        long matchEnd = this.inputSink.getMatchEnd() + this.anchor;
                        this.editFrom = indexStart;
                        this.editTo = matchEnd;
                        this.cursorStart = this.editTo;
                        rangeStart = this.cursorStart;
                        rangeEnd = this.cursorEnd;
                        continue;
                    }

                    long matchEnd = this.inputSink.getMatchEnd() + this.anchor;
                    this.editFrom = indexStart;
                    this.editTo = matchEnd;
                    if (this.markStart == -1L) {
                        this.markStart = this.editFrom;
                        this.markBookmark = this.layout.getPositionRegistry().addPosition(this.markStart, true);
                    }

                    ++this.editFrom;
                    if (ContentControlUtil.isControlAt(this.layout, this.editFrom + 1L)) {
                        this.cursorStart = LayoutUtil.skipControl(this.layout, this.editFrom + 1L);
                    } else {
                        this.insertTextAt(this.editFrom, marks);
                        this.refreshState();
                    }

                    rangeStart = this.cursorStart;
                    rangeEnd = this.cursorEnd;
                }

                if (rangeStart > rangeEnd) {
                    this.releaseMarks(marks);
                    this.restoreSelection(this.selStart, this.selEnd);
                    return;
                }

                return;
            }
            else if (this.editMode == 2) {
                long nextElemStart = this.layout.getParagraphElement(rangeStart).getStartOffset(this.layout);
                long nextValidPos = nextElemStart;

                while(rangeStart <= rangeEnd) {
                    if (rangeStart >= this.viewEnd) {
                        this.releaseMarks(marks);
                        this.restoreSelection(this.selStart, this.selEnd);
                        return;
                    }

                    this.inputSink.setPattern(String.valueOf(new char[0]));
                    long indexStart = this.inputSink.find(this.text, nextElemStart, rangeEnd, this.anchor);

                    for (; this.layout.getCharAt(nextValidPos) == '\b'; ++nextValidPos) {
                    }

                    if (indexStart == nextValidPos) {
                        long matchEnd = this.inputSink.getMatchEnd() + this.anchor;
                        this.editFrom = indexStart;
                        this.editTo = matchEnd;
                        if (this.markStart == -1L) {
                            this.markStart = this.editFrom;
                            this.markBookmark = this.layout.getPositionRegistry().addPosition(this.markStart, true);
                        }

                        int lastCh2check = ShortPairTable.lookup(this.layout.getLeafElement(this.editFrom).getAttributeValues(), 32728);
                        int nxtCheck = ShortPairTable.lookup(this.layout.getLeafElement(this.editTo).getAttributeValues(), 32728);
                        if (lastCh2check < 0) {
                            this.deleteRange(this.editFrom, nxtCheck > -1 ? this.layout.getRunStart(this.editTo) : this.editTo, marks);
                            this.refreshState();
                            if (ContentControlUtil.isControlAt(this.layout, this.editTo)) {
                                int startBookmark = this.layout.getPositionRegistry().addPosition(this.editFrom, false);
                                int endBookmark = this.layout.getPositionRegistry().addPosition(this.editFrom, true);
                                ContentControlUtil.fixRangeEdits(this.view, startBookmark, endBookmark);
                                this.layout.getPositionRegistry().removePosition(startBookmark);
                                this.layout.getPositionRegistry().removePosition(endBookmark);
                            }

                            rangeStart = this.cursorStart;
                            rangeEnd = this.cursorEnd;
                        }
                    }

                    this.inputSink.setPattern(String.valueOf(new char[0]));
                    long matchStart = this.inputSink.find(this.text, rangeStart, rangeEnd, this.anchor);
                    if (matchStart <= -1L || DocumentHelper2.isTableCell(this.layout, this.layout.getElementAt(matchStart))) {
                        if (rangeEnd >= this.viewEnd) {
                            this.releaseMarks(marks);
                            this.restoreSelection(this.selStart, this.selEnd);
                            return;
                        }

                        this.releaseMarks(marks);
                        this.restoreSelection(this.selStart, this.selEnd);
                        return;
                    }

                    long matchEnd = this.inputSink.getMatchEnd() + this.anchor;
                    this.editFrom = matchStart;
                    this.editTo = matchEnd;
                    if (this.markStart == -1L) {
                        this.markStart = this.editFrom;
                        this.markBookmark = this.layout.getPositionRegistry().addPosition(this.markStart, true);
                    }

                    ++this.editFrom;
                    int lastCh2check = this.attributes.getFrameType(this.layout.getLeafElement(this.editFrom).getCellRef());
                    int nxtCheck = this.attributes.getFrameType(this.layout.getLeafElement(this.editTo).getCellRef());
                    if (lastCh2check == 85) {
                        rangeStart = matchEnd;
                        rangeEnd = this.cursorEnd;
                        continue;
                    }

                    this.deleteRange(this.editFrom, nxtCheck == 85 ? this.layout.getRunStart(this.editTo) : this.editTo, marks);
                    this.refreshState();
                    if (ContentControlUtil.isControlAt(this.layout, this.editTo)) {
                        int startBookmark = this.layout.getPositionRegistry().addPosition(this.editFrom, false);
                        int endBookmark = this.layout.getPositionRegistry().addPosition(this.editFrom, true);
                        ContentControlUtil.fixRangeEdits(this.view, startBookmark, endBookmark);
                        this.layout.getPositionRegistry().removePosition(startBookmark);
                        this.layout.getPositionRegistry().removePosition(endBookmark);
                    }

                    rangeStart = this.cursorStart;
                    rangeEnd = this.cursorEnd;
                }

                return;
            }
            else if (this.editMode == 6) {
                CharStyle charAttr = new CharStyle();
                this.layout.getEditor().fillFormat(this.layout, charAttr);
                long prevStart = -1L;
                TextRun prevRun = null;

                while(true) {
                    if (rangeStart > rangeEnd) {
                        return;
                    }

                    if (rangeStart >= this.viewEnd) {
                        this.releaseMarks(marks);
                        this.restoreSelection(this.selStart, this.selEnd);
                        return;
                    }

                    long indexStart = this.inputSink.find(this.text, rangeStart, rangeEnd, this.anchor);
                    if (indexStart <= -1L || DocumentHelper2.isTableCell(this.layout, this.layout.getElementAt(indexStart))) {
                        break;
                    }

                    if (indexStart >= prevStart) {
                        prevRun = this.layout.getParagraphElement(indexStart);
                        prevStart = prevRun.getEndOffset(this.layout);
                    }

                    TextRun ta = this.layout.getLeafElement(indexStart);
                    if (indexStart >= cursorStart && (this.attributes.isFieldResult(ta) || this.attributes.isHiddenText(ta, prevRun, charAttr) || this.attributes.isSymbolText(ta) || this.attributes.isDeletedText(ta) || this.attributes.getFootnoteRef(ta) > 0 || this.attributes.getEndnoteRef(ta) > 0 || this.attributes.getImageStyle(ta) != null)) {
                        long matchEnd = this.inputSink.getMatchEnd() + this.anchor;
                        this.editFrom = indexStart;
                        this.editTo = matchEnd;
                        this.cursorStart = this.editTo;
                        rangeStart = this.cursorStart;
                        rangeEnd = this.cursorEnd;
                        continue;
                    }

                    long matchEnd = this.inputSink.getMatchEnd() + this.anchor;
                    this.editFrom = indexStart;
                    this.editTo = matchEnd;
                    if (this.markStart == -1L) {
                        this.markStart = this.editFrom;
                        this.markBookmark = this.layout.getPositionRegistry().addPosition(this.markStart, true);
                    }

                    this.replaceRangeWithText(this.editFrom, this.editTo, false, marks);
                    this.pendingText = this.swapQuotes(this.pendingText);
                    this.refreshState();
                    rangeStart = this.cursorStart;
                    rangeEnd = this.cursorEnd;
                }

                if (rangeEnd >= this.viewEnd) {
                    this.releaseMarks(marks);
                    this.restoreSelection(this.selStart, this.selEnd);
                    return;
                }

                this.releaseMarks(marks);
                this.restoreSelection(this.selStart, this.selEnd);
                return;
            }
            else if (this.editMode == 7) {
                CharStyle charAttr = new CharStyle();
                this.layout.getEditor().fillFormat(this.layout, charAttr);
                long prevStart = -1L;
                TextRun prevRun = null;

                while(true) {
                    if (rangeStart > rangeEnd) {
                        return;
                    }

                    if (rangeStart >= this.viewEnd) {
                        this.releaseMarks(marks);
                        this.restoreSelection(this.selStart, this.selEnd);
                        return;
                    }

                    long indexStart = this.inputSink.find(this.text, rangeStart, rangeEnd, this.anchor);
                    if (indexStart <= -1L || DocumentHelper2.isTableCell(this.layout, this.layout.getElementAt(indexStart))) {
                        break;
                    }

                    if (indexStart >= prevStart) {
                        prevRun = this.layout.getParagraphElement(indexStart);
                        prevStart = prevRun.getEndOffset(this.layout);
                    }

                    TextRun run = this.layout.getLeafElement(indexStart);
                    if (indexStart >= cursorStart && this.attributes.isHiddenText(run, prevRun, charAttr)) {
                        long matchEnd = this.inputSink.getMatchEnd() + this.anchor;
                        this.editFrom = indexStart;
                        this.editTo = matchEnd;
                        this.cursorStart = this.editTo;
                        rangeStart = this.cursorStart;
                        rangeEnd = this.cursorEnd;
                        continue;
                    }

                    long matchEnd = this.inputSink.getMatchEnd() + this.anchor;
                    this.editFrom = indexStart;
                    this.editTo = matchEnd;
                    if (this.markStart == -1L) {
                        this.markStart = this.editFrom;
                        this.markBookmark = this.layout.getPositionRegistry().addPosition(this.markStart, true);
                    }

                    this.deleteRange(this.editFrom, this.editTo, marks);
                    if (ContentControlUtil.isControlAt(this.layout, this.editFrom + 1L)) {
                        ContentControlUtil.markBreakFlag(this.view, this.editFrom, false);
                    }

                    this.refreshState();
                    rangeStart = this.cursorStart;
                    rangeEnd = this.cursorEnd;
                }

                if (rangeEnd >= this.viewEnd) {
                    this.releaseMarks(marks);
                    this.restoreSelection(this.selStart, this.selEnd);
                    return;
                }

                this.releaseMarks(marks);
                this.restoreSelection(this.selStart, this.selEnd);
                return;
            }
            else if (this.editMode == 8) {
                CharStyle charAttr = new CharStyle();
                this.layout.getEditor().fillFormat(this.layout, charAttr);
                long prevStart = -1L;
                TextRun prevRun = null;
                boolean isProtect = this.layout.getEditOptions().isCleanPaste();

                while(true) {
                    if (rangeStart > rangeEnd) {
                        return;
                    }

                    if (rangeStart >= this.viewEnd) {
                        this.releaseMarks(marks);
                        this.restoreSelection(this.selStart, this.selEnd);
                        return;
                    }

                    long indexStart = this.inputSink.find(this.text, rangeStart, rangeEnd, this.anchor);
                    if (indexStart <= -1L || DocumentHelper2.isTableCell(this.layout, this.layout.getElementAt(indexStart))) {
                        break;
                    }

                    if (indexStart >= prevStart) {
                        prevRun = this.layout.getParagraphElement(indexStart);
                        prevStart = prevRun.getEndOffset(this.layout);
                    }

                    TextRun run = this.layout.getLeafElement(indexStart);
                    if (indexStart >= cursorStart && this.attributes.isHiddenText(run, prevRun, charAttr)) {
                        long matchEnd = this.inputSink.getMatchEnd() + this.anchor;
                        this.editFrom = indexStart;
                        this.editTo = matchEnd;
                        this.cursorStart = this.editTo;
                        rangeStart = this.cursorStart;
                        rangeEnd = this.cursorEnd;
                        continue;
                    }

                    long matchEnd = this.inputSink.getMatchEnd() + this.anchor;
                    this.editFrom = indexStart;
                    this.editTo = matchEnd;
                    if (this.markStart == -1L) {
                        this.markStart = this.editFrom;
                        this.markBookmark = this.layout.getPositionRegistry().addPosition(this.markStart, true);
                    }

                    if (ContentControlUtil.isControlAt(this.layout, this.editFrom)) {
                        this.cursorStart = this.editTo;
                        rangeStart = this.cursorStart;
                        rangeEnd = this.cursorEnd;
                        continue;
                    }

                    this.replaceRangeWithText(this.editFrom, this.editTo, isProtect, marks);
                    this.refreshState();
                    rangeStart = this.cursorStart;
                    rangeEnd = this.cursorEnd;
                    AttributeSet2 fmt = new AttributeSet2();
                    if (this.attributes.getLineSpacingRule(this.layout.getParagraphElement(rangeStart).getCellRef()) == 1) {
                        this.attributes.setSpacingRule(fmt, 0);
                        this.layout.setParagraphAttributes(rangeStart, 1L, fmt);
                    }
                }

                if (rangeEnd >= this.viewEnd) {
                    this.releaseMarks(marks);
                    if (this.layout.getParagraphElement(this.selStart).getLength(this.layout) > 1L) {
                        this.restoreSelection(this.selStart, this.selEnd);
                    } else {
                        this.restoreSelection(this.editFrom, this.editFrom);
                    }
                    return;
                }

                this.releaseMarks(marks);
                this.restoreSelection(this.selStart, this.selEnd);
                return;
            }
            else if (this.editMode == 10) {
                CharStyle charAttr = new CharStyle();
                this.layout.getEditor().fillFormat(this.layout, charAttr);
                long prevStart = -1L;
                TextRun prevRun = null;

                while(true) {
                    if (rangeStart > rangeEnd) {
                        return;
                    }

                    if (rangeStart >= this.viewEnd) {
                        this.releaseMarks(marks);
                        this.restoreSelection(this.selStart, this.selEnd);
                        return;
                    }

                    long indexStart = this.inputSink.find(this.text, rangeStart, rangeEnd, this.anchor);
                    if (indexStart <= -1L || DocumentHelper2.isTableCell(this.layout, this.layout.getElementAt(indexStart))) {
                        break;
                    }

                    if (indexStart >= prevStart) {
                        prevRun = this.layout.getParagraphElement(indexStart);
                        prevStart = prevRun.getEndOffset(this.layout);
                    }

                    long matchEnd = this.inputSink.getMatchEnd() + this.anchor;
                    this.editFrom = indexStart;
                    this.editTo = matchEnd;
                    if (this.markStart == -1L) {
                        this.markStart = this.editFrom;
                        this.markBookmark = this.layout.getPositionRegistry().addPosition(this.markStart, true);
                    }

                    TextRun ta = this.layout.getLeafElement(indexStart);
                    if (!this.attributes.isFieldResult(ta) && this.attributes.getFootnoteRef(ta) <= 0 && !this.attributes.isHiddenText(ta, prevRun, charAttr) && !this.attributes.isDeletedText(ta)) {
                        if (ContentControlUtil.isControlAt(this.layout, this.editFrom + 1L)) {
                            this.cursorStart = LayoutUtil.skipControl(this.layout, this.editFrom + 1L);
                        } else {
                            this.deleteRange(this.editFrom, this.editTo - 1L, marks);
                            this.refreshState();
                        }

                        rangeStart = this.cursorStart;
                        rangeEnd = this.cursorEnd;
                        continue;
                    }

                    this.cursorStart = this.editTo;
                    rangeStart = this.cursorStart;
                    rangeEnd = this.cursorEnd;
                }

                if (rangeEnd >= this.viewEnd) {
                    this.releaseMarks(marks);
                    this.restoreSelection(this.selStart, this.selEnd);
                    return;
                }

                this.releaseMarks(marks);
                this.restoreSelection(this.selStart, this.selEnd);
                return;
            }
            else if (this.editMode == 11) {
                CharStyle charAttr = new CharStyle();
                this.layout.getEditor().fillFormat(this.layout, charAttr);
                long prevStart = -1L;
                TextRun prevRun = null;

                while(true) {
                    if (rangeStart > rangeEnd) {
                        return;
                    }

                    if (rangeStart >= this.viewEnd) {
                        this.releaseMarks(marks);
                        this.restoreSelection(this.selStart, this.selEnd);
                        return;
                    }

                    long indexStart = this.inputSink.find(this.text, rangeStart, rangeEnd, this.anchor);
                    if (indexStart <= -1L || DocumentHelper2.isTableCell(this.layout, this.layout.getElementAt(indexStart))) {
                        break;
                    }

                    if (indexStart >= prevStart) {
                        prevRun = this.layout.getParagraphElement(indexStart);
                        prevStart = prevRun.getEndOffset(this.layout);
                    }

                    long matchEnd = this.inputSink.getMatchEnd() + this.anchor;
                    this.editFrom = indexStart;
                    this.editTo = matchEnd;
                    if (this.markStart == -1L) {
                        this.markStart = this.editFrom;
                        this.markBookmark = this.layout.getPositionRegistry().addPosition(this.markStart, true);
                    }

                    TextRun ta = this.layout.getLeafElement(indexStart + 1L);
                    if (!this.attributes.isFieldResult(ta) && this.attributes.getFootnoteRef(ta) <= 0 && !this.attributes.isHiddenText(ta, prevRun, charAttr) && !this.attributes.isDeletedText(ta)) {
                        if (ContentControlUtil.isControlAt(this.layout, this.editFrom + 1L)) {
                            this.cursorStart = LayoutUtil.skipControl(this.layout, this.editFrom + 1L);
                        } else {
                            this.deleteRange(this.editFrom + 1L, this.editTo, marks);
                            this.refreshState();
                        }

                        rangeStart = this.cursorStart;
                        rangeEnd = this.cursorEnd;
                        continue;
                    }

                    this.cursorStart = this.editTo;
                    rangeStart = this.cursorStart;
                    rangeEnd = this.cursorEnd;
                }

                if (rangeEnd >= this.viewEnd) {
                    this.releaseMarks(marks);
                    this.restoreSelection(this.selStart, this.selEnd);
                    return;
                }

                this.releaseMarks(marks);
                this.restoreSelection(this.selStart, this.selEnd);
                return;
            }
            else {
                if (this.editMode != 12) {
                    return;
                }

                while(true) {
                    if (rangeStart > rangeEnd) {
                        return;
                    }

                    if (rangeStart >= this.viewEnd) {
                        this.releaseMarks(marks);
                        this.restoreSelection(this.selStart, this.selEnd);
                        return;
                    }

                    this.inputSink.setPattern(String.valueOf(new char[0]));
                    long indexStart = this.inputSink.find(this.text, rangeStart, rangeEnd, this.anchor);
                    if (indexStart <= -1L || DocumentHelper2.isTableCell(this.layout, this.layout.getElementAt(indexStart))) {
                        break;
                    }

                    long matchEnd = this.inputSink.getMatchEnd() + this.anchor;
                    this.editFrom = indexStart;
                    this.editTo = matchEnd;
                    if (this.markStart == -1L) {
                        this.markStart = this.editFrom;
                        this.markBookmark = this.layout.getPositionRegistry().addPosition(this.markStart, true);
                    }

                    ++this.editFrom;
                    this.replaceRangeWithText(this.editFrom, this.editTo, false, marks);
                    this.refreshState();
                    rangeStart = this.cursorStart;
                    rangeEnd = this.cursorEnd;
                }

                if (rangeEnd >= this.viewEnd) {
                    this.releaseMarks(marks);
                    this.restoreSelection(this.selStart, this.selEnd);
                    return;
                }

                this.releaseMarks(marks);
                this.restoreSelection(this.selStart, this.selEnd);
                return;
            }
        }
    }

    private String swapQuotes(String originalString) {
        if (originalString.equals(String.valueOf('“'))) {
            originalString = String.valueOf('”');
        }
        else if (originalString.equals(String.valueOf('”'))) {
            originalString = String.valueOf('“');
        }

        return originalString;
    }

    private void restoreSelection(long selectionStart, long selectionEnd) {
        if (!this.inTextBox) {
            CaretPainter caret = (CaretPainter)this.view.getCaret();
            if (this.selectionRanges != null) {
                long[] ranges = this.selectionRanges;
                int length = ranges.length;

                for(int i = 0; i < length; ++i) {
                    ranges[i] = this.layout.getPositionRegistry().getPosition(this.rangeBookmarks[i]);
                    this.layout.getPositionRegistry().removePosition(this.rangeBookmarks[i]);
                }

                caret.setSelections(this.mergeRangeMarks(ranges), selectionEnd, selectionStart, caret.isBack(), caret.getSelectionMode());
            } else {
                if (selectionStart == selectionEnd) {
                    caret.setPosition(selectionStart);
                } else {
                    caret.setRange(selectionStart, selectionEnd, false);
                    caret.moveDot(selectionEnd);
                }

            }
        }
    }

    private long[] mergeRangeMarks(long[] ranges) {
        long[] ranges2 = this.view.getSelectionRanges();
        long[] result = new long[ranges2.length];
        System.arraycopy(ranges2, 0, result, 0, result.length);
        int length = ranges.length;

        for(int i = 0; i < length; ++i) {
            result[i + 2] = ranges[i];
        }

        return result;
    }

    private void deleteRange(long from, long to, ArrayList<Integer> marks) {
        if (this.firstEdit) {
            this.view.beginEdit();
            this.layout.getEditOptions().setCleanPaste(false);
            this.firstEdit = false;
        }

        if (this.inPlaceMode) {
            this.shiftDelta = DocumentViewUtils.measureSelectedLength(this.view, from, to);
        }

        this.layout.removeText(from, to - from);
        if (marks != null) {
            marks.add(this.layout.getPositionRegistry().addPosition(from, false));
        }

        if (!this.inPlaceMode && this.buffer != null) {
            this.buffer = this.buffer.delete((int)(from - this.anchor), (int)(to - this.anchor));
        }
    }

    private void releaseMarks(ArrayList<Integer> marks) {
        int markCount = marks == null ? 0 : marks.size();
        PositionRegistry positions = this.layout.getPositionRegistry();

        for(int i = markCount - 1; i >= 0; --i) {
            long position = positions.getPosition(marks.get(i));
            ContentControls.refreshControl(this.layout, position);
            positions.removePosition(marks.get(i));
        }

    }

    private void insertDefaultAt(long insertStart) {
        this.insertTextAt(insertStart, (ArrayList)null);
    }

    private void insertTextAt(long insertStart, ArrayList<Integer> marks) {
        if (this.firstEdit) {
            this.view.beginEdit();
            this.layout.getEditOptions().setCleanPaste(false);
            this.firstEdit = false;
        }

        AttributeSet2 attrs = new AttributeSet2();
        AttributeSet2 fmt = SelectionUtil.resolveAttributes(this.layout, this.layout.getLeafElement(this.editMode == 1 ? insertStart - 1L : insertStart));
        AttributeSet2 copy = TextEditUtil.copyAttributes(this.layout, fmt);
        SprmUtil.resetAttrs(attrs);
        SprmUtil.merge(attrs, copy);
        attrs.removeAttribute(16659);
        attrs.removeAttribute(16043);
        attrs.removeAttribute(-487);
        attrs.removeAttribute(-488);
        attrs.removeAttribute(-489);
        if (this.editMode != 1 && (this.attributes.getFootnoteRef(attrs) > 0 || this.attributes.getEndnoteRef(attrs) > 0)) {
            this.attributes.setFootnoteRef(attrs, 0);
            this.attributes.setEndnoteRef(attrs, 0);
            this.attributes.setNoteStyle(attrs, 0);
        }

        if (this.attributes.getAttr282(attrs) > 0) {
            attrs.removeAttribute(-282);
        }

        if (this.attributes.isDeletedText(attrs)) {
            attrs.removeAttribute(-277);
        }

        if (this.attributes.getPinyinElement(attrs) != null) {
            attrs.removeAttribute(32733);
        }

        if (this.attributes.getNumbering(attrs) != null) {
            attrs.removeAttribute(16042);
        }

        if (this.attributes.getAttr16370(attrs) > 0) {
            attrs.removeAttribute(16370);
        }

        if (this.attributes.isFlagC(attrs)) {
            attrs.removeAttribute(-141);
            TextRun run = this.layout.getLeafElement(insertStart);

            while (run != null && this.attributes.isFlagC(run)) {
                ++insertStart;
                run = this.layout.getLeafElement(insertStart);
            }
        }

        ImageStyle style = this.attributes.getImageStyle(attrs);
        if (style != null && style.getAnchorOffset() == insertStart) {
            attrs.removeAttribute(-307);
            attrs.removeAttribute(32728);
        }

        if (this.attributes.getInsertMode(attrs) == -2) {
            if (ContentControlUtil.isControlAt(this.layout, insertStart + 1L)) {
                SprmUtil.resetAttrs(attrs);
            }

            this.layout.insertString(insertStart, this.pendingText, attrs, false);
        } else {
            attrs.removeAttribute(32732);
            this.layout.insertString(insertStart, this.pendingText, attrs, false);
        }

        if (marks != null) {
            marks.add(this.layout.getPositionRegistry().addPosition(insertStart, false));
        }

        if (!this.inPlaceMode && this.buffer != null) {
            this.buffer = this.buffer.insert((int)(insertStart - this.anchor), this.pendingText);
        }
    }

    private void replaceChars(long left, long right, boolean isPastClean) {
        this.replaceRangeWithText(left, right, isPastClean, (ArrayList)null);
    }

    private void replaceRangeWithText(long replaceStart, long replaceEnd, boolean isPastClean, ArrayList<Integer> marks) {
        if (this.firstEdit) {
            this.view.beginEdit();
            this.layout.getEditOptions().setCleanPaste(isPastClean);
            this.firstEdit = false;
        }

        AttributeSet2 attrs = new AttributeSet2();
        CellRef prpi = this.layout.getLeafElement(replaceStart).getCellRef();
        short[] prpiPointer = prpi == null ? null : prpi.getValues();
        AttributeSet2 fmt = SelectionUtil.resolveAttributes(this.layout, prpi);
        SprmUtil.resetAttrs(attrs);
        SprmUtil.merge(attrs, fmt);
        attrs.removeAttribute(16659);
        if (this.editMode == 6) {
            this.attributes.setQuoteFlag(attrs, true);
        }

        boolean contains16370 = false;
        if (prpiPointer != null && SprmUtil.contains(prpiPointer, 16370)) {
            contains16370 = true;
        }

        if (this.inPlaceMode) {
            this.shiftDelta = DocumentViewUtils.measureSelectedLength(this.view, replaceStart, replaceEnd);
        }

        if (!contains16370 && (!this.layout.hasHandler(1) || ((CommentManager)this.layout.getHandler(1)).findComment(replaceStart) == -1L)) {
            this.layout.removeText(replaceStart, replaceEnd - replaceStart);
            this.layout.insertString(this.inPlaceMode ? replaceEnd - this.shiftDelta : replaceStart, this.pendingText, attrs, false);
        } else {
            this.layout.insertString(replaceStart, this.pendingText, attrs, false);
            this.layout.removeText(replaceStart + (long)this.pendingText.length(), replaceEnd - replaceStart);
        }

        if (!this.inPlaceMode && this.buffer != null) {
            this.buffer = this.buffer.replace((int)(replaceStart - this.anchor), (int)(replaceEnd - this.anchor), this.pendingText);
        }

    }

    private void refreshState() {
        this.viewEnd = BitMaskUtil.getParagraphEnd(this.view, this.origStart);
        if (!this.inTextBox && !this.batchMode) {
            this.selStart = this.layout.getPositionRegistry().getPosition(this.startMark);
            this.selEnd = this.layout.getPositionRegistry().getPosition(this.endMark);
        }

        if (this.inPlaceMode) {
            this.text = this.layout.getString(this.origStart, this.viewEnd - this.origStart);
        }
        else {
            this.text = this.buffer.toString();
        }

        this.newCursor = this.layout.getPositionRegistry().getPosition(this.startBookmark);
        if (this.markStart != -1L) {
            this.markStart = this.layout.getPositionRegistry().getPosition(this.markBookmark);
        }

        if (this.inPlaceMode) {
            this.cursorStart = this.editTo - this.shiftDelta + (long)this.pendingText.length();
        }
        else {
            this.cursorStart = this.editFrom + (long)this.pendingText.length();
        }

        this.cursorEnd = this.layout.getPositionRegistry().getPosition(this.cursorMark);
    }

    private void beginEditMode(int editMode) {
        this.editMode = editMode;
        this.view.setCursor(Cursor.getPredefinedCursor(3));
        this.view.setBatchEditing(true);
        boolean isPasteClean = this.layout.getEditOptions().isCleanPaste();
        long doStart = this.cursorStart;
        long doEnd = this.cursorEnd;
        this.applyEditRange(this.cursorStart, this.cursorEnd);
        this.anchor = 0L;
        if (editMode != 8) {
            this.layout.getEditOptions().setCleanPaste(isPasteClean);
            ViewRefresher.refreshRange(this.layout, doStart, doEnd - doStart);
        }

        this.view.setCursor(Cursor.getDefaultCursor());
        this.finishEdit();
        this.view.setBatchEditing(false);
    }

    private long findLineStartBefore(TextEditor view, long pos) {
        if (pos == this.blockStart) {
            return pos;
        } else {
            DocumentModel layout = view.getDocument();
            AttrStyleManager attributes = (AttrStyleManager) layout.getEditor();
            long current = pos - 1L;
            TextRun run = this.layout.getParagraphElement(current);
            long indent = this.measureIndent(run);

            while (current > this.blockStart && this.inPlaceMode && run.getLength(this.layout) == indent) {
                TextRun txtLft = this.layout.getLeafElement(current);
                int[] property = attributes.getNumbering(txtLft.getCellRef());
                if (attributes.getLevelValue(property, attributes.getLevelCount(property) - 1) != 2) {
                    break;
                }

                current -= txtLft.getLength(layout);
                run = this.layout.getParagraphElement(current);
                indent = this.measureIndent(run);
            }

            return current;
        }
    }

    private void finishEdit() {
        IShapeMediator shapeMediator = this.view.getMainControl().getShapeMediator();
        if (this.inTextBox) {
            if (this.editingObject != null) {
                if (this.objectChanged) {
                    ((TextContent)this.editingObject.getDataByPointer()).commitDocument(this.layout);
                }

                ((TextContent)this.editingObject.getDataByPointer()).updateLayout();
                shapeMediator.getView().recalcTextBox(this.editingObject, -1);
                shapeMediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(shapeMediator.getView(), this.editingObject));
                this.editingObject = null;
            }
        }

        if (shapeMediator instanceof ShapeEditor) {
            int firstFlag = CellLookup.getAttribute(this.layout.getDocumentAttributes(), 62);
            int secondFlag = CellLookup.getAttribute(this.layout.getDocumentAttributes(), 65);
            if (firstFlag > 0 || secondFlag > 0) {
                this.layout.setElementAttributes(0L, this.layout.getElementAttributes(0L));
            }
        }

    }

    public void releaseBookmarks() {
        if (this.startMark != 0) {
            this.layout.getPositionRegistry().removePosition(this.startMark);
            this.layout.getPositionRegistry().removePosition(this.endMark);
        }

        if (this.startBookmark != 0) {
            this.layout.getPositionRegistry().removePosition(this.startBookmark);
        }

        if (this.cursorMark != 0) {
            this.layout.getPositionRegistry().removePosition(this.cursorMark);
        }

        if (this.markBookmark != 0) {
            this.layout.getPositionRegistry().removePosition(this.markBookmark);
        }

    }
}
