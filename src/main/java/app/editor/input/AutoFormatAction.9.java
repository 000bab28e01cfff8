package app.editor.input;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.core.text.chars.CharInfo;
import app.doc.api.caret.CaretState;
import app.doc.api.caret.DocumentController;
import app.doc.api.layout.LayoutNode;
import app.doc.api.model.DocumentModel;
import app.layout.page.ShapeNode;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.layout3.LayoutElement;
import app.editor.layout.LayoutLine;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayout3;
import app.editor.layout.RangeAdjuster;
import app.text.layout3.RulerIndentMarker;
import g.a9.e.fieldformat.FieldHandler;
import g.a9.e.fieldformat.TableEditUtil;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.SelectionGuard;
import app.barcode.ShapeLayoutUtil;
import g.a9.a.menu.ScrollViewport;
import app.border2.BorderResolver;
import app.border2.CursorFinder;
import app.border2.PGTableUtil;
import app.border2.TableHelper;
import emo.commonkit.font.FontLayoutUtil;
import emo.ebeans.EAction;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import emo.system.AppContext2;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Caret movement for left, right, home and end keys. The left and right moves may defer setting
 * the caret to run() on the event queue.
 */
public class AutoFormatAction extends EAction implements DocumentController, Runnable {

    private AppContext2 application;

    /**
     * Boundary flag handed to the deferred caret update; written before invokeLater.
     */
    protected boolean[] activeFlags = new boolean[]{true};
    private Timer timer;
    /**
     * Target offset handed to the deferred caret update.
     */
    private long lastPosition;

    private void moveLeft2(TextEditor editor) {
        if (TableEditUtil.isInTable(editor)) {
            SelectionUtil.handleCellEdit(editor, false);
            return;
        }
        // The in-progress flag is set for the whole move and cleared at the end; an early return
        // above leaves it untouched.
        ScrollViewport.inProgress = true;
        CaretState caret = editor.getCaretState();
        long pos = caret.getPosition();
        long origPos = pos;
        long anchor = caret.getAnchor();
        WpDocument doc = (WpDocument) editor.getModel();
        int cellType = editor.getHitObject() != null ? editor.getHitObject().getTypeCode() : -1;
        boolean isTable = cellType == 6 || cellType == 9
                || cellType == 8
                    || cellType == 7
                        || cellType == 2
                            || cellType == 3
                                || cellType == 4
                                	|| cellType == 5 || cellType == 10;
        if (isTable) {
            // A forward selection strictly inside the selected bounds has its anchor moved back
            // one so the low end below is computed from the anchor's own range.
            if(pos > anchor && editor.getSelectionStart() < pos && editor.getSelectionEndBound() > pos) {
                anchor--;
            }
            // For a backward selection in a table-like object, the caret jumps to the opposite
            // selection edge; the end edge is exclusive, hence the minus one.
            if (anchor > pos) {
                if (pos == editor.getSelectionEnd()) {
                    pos = editor.getSelectionStart();
                } else if (pos == editor.getSelectionStart()) {
                    pos = editor.getSelectionEnd() - 1;
                }
            }
        }
        boolean[] active = new boolean[]{true, false};
        long startPos = pos;
        long lowPos = pos > anchor ? anchor : pos;
        long lowStart = DocumentViewUtils.getStartPosition(doc, lowPos);
        long lowEnd = DocumentViewUtils.getEndPosition(doc, lowPos);
        long minPos = Math.min(pos, anchor);
        // Only when the caret is at least one past the range start: the range is then re-read at
        // startPos - 1, so a caret sitting on a range end uses the range it just left.
        if (startPos >= lowStart + 1) {
            long endAtPrev = DocumentViewUtils.getEndPosition(doc, startPos - 1);
            if (lowEnd != endAtPrev) {
                lowEnd = endAtPrev;
                lowStart = DocumentViewUtils.getStartPosition(doc, startPos - 1);
            }
        }
        // Scroll to the low edge first when it differs from where the caret started, so the layout
        // search below runs against visible content.
        if (minPos >= 0 && minPos != origPos) {
            Rectangle rect = editor.getLayoutView().getCellRect(minPos, false);
            if (rect != null) {
                caret.scrollTo(new Point(rect.x, rect.y));
            }
        }
        long textPos = editor.getLayoutView().findPosition(minPos, minPos == startPos ? caret.isFocusAtEnd() : false, active, (byte) 0, caret.getPoint().x, caret.getPoint().y,
                caret.getDirection(),caret.getFloatPoint(), false);
        int opt = editor.getOperation();
        // Only for operations 7 and 12: if the layout search did not move the caret and the line
        // start equals the range start, the caret is placed at the range start with no boundary
        // flag and no scroll.
        if (opt == 7 || opt == 12) {
            if (minPos == textPos && LayoutUtils.findLayoutPos(editor,Math.min(minPos, anchor), true) == lowStart && minPos <= caret.getAnchor()) {
                textPos = lowStart;
                active[0] = false;
                active[1] = false;
            }
        }
        textPos = FontLayoutUtil.adjustCaretOffset(textPos, startPos, editor, doc);

        // A styled run is skipped as a whole: the caret lands on its end when moving left.
        if (doc.getStyles().findStyle(doc.getRunAt(textPos).getKey()) != null){
                        textPos = doc.getRunEnd(textPos);
        }
        SdtController formStore = ContentControls.getFormStore(doc);
        if(SelectionUtil.isSdtCellType(doc.getCellType()) && formStore!=null){
            // 3: moving to the left
        	textPos = SelectionGuard.guardPosition(doc, textPos, anchor, 3, formStore);
        }
        Point2D.Float offset = caret.getFloatPoint();
        editor.setOffset(offset.x,offset.y);
        if (textPos >= 0) {
        	// The calculating flag brackets the cell resolution and caret update and is cleared
        	// before the view refresh.
        	FormulaNode.setCalculating(true);
        	long tpos = FormulaNode.resolveCell(editor, textPos, false);
        	// When the cell resolution moves the position, the boundary flag is dropped because
        	// the layout's flag no longer matches the new offset.
        	if(textPos != tpos){
        		active[0] = false;
        	}
            LayoutElement element = LayoutUtils.findElement(editor, textPos, false);
            if(element != null && element.wrapped){
                active[0] = false;
            }
            // The wrapped check above uses the unresolved position, so tpos is applied only after
            // it.
            textPos = tpos;
            // The range end itself is not a valid caret stop, so the caret steps back one; for
            // example, a range of 10 to 20 landing on 20 gives 19.
            if (textPos == lowEnd){
                textPos -= 1;
            }
            lastPosition = textPos;
            // Landing on the start of the line range always clears the boundary flag, whatever the
            // layout search reported, so the caret is not drawn at the end of the previous line.
            activeFlags[0] = textPos == lowStart ? false : active[0];
            // Above the threshold the caret update is deferred to run() on the event queue;
            // lastPosition and activeFlags carry the target there, so both must be set before
            // invokeLater is called.
            if (EditorHelper.isDeferredOperation(opt) && SelectionUtil.currentRatio() > SelectionUtil.threshold) {
                SwingUtilities.invokeLater(this);
            } else {
                caret.setPosition(textPos, activeFlags[0]);
            }
            FormulaNode.setCalculating(false);
            SelectionUtil.updateCaretView(editor, textPos);
        }
        if ((textPos >= 0)) {
            if (active[1]) {
                Rectangle rect = editor.getLayoutView().getCellRect(textPos, caret.isFocusAtEnd());
                if (rect != null) {
                    caret.scrollTo(new Point(rect.x, rect.y));
                }
            }
        }
        ScrollViewport.inProgress = false;
    }

    private void moveRight2(TextEditor editor) {
        if (TableEditUtil.isInTable(editor)) {
            SelectionUtil.handleCellEdit(editor, true);
            return;
        }
        ScrollViewport.inProgress = true;
        CaretState caret = editor.getCaretState();
        long pos = caret.getPosition();
        long origPos = pos;
        long anchor = caret.getAnchor();
        WpDocument doc = (WpDocument) editor.getModel();


        boolean[] active = new boolean[2];
        long startPos = pos;
        long lowPos = pos;
        // With a one-character selection the caret position is kept; otherwise the later of caret
        // and anchor is used as the base.
        if (Math.abs(pos - anchor) != 1) {
            lowPos = Math.max(pos ,anchor);
        }
        // highEnd and lowEnd start as the two halves of the packed position and may be replaced
        // below by the real range start and end.
        long highEnd = TextEditUtil.highBits(lowPos);
        long lowEnd = TextEditUtil.lowBits(lowPos);
        boolean atEnd = caret.isFocusAtEnd();
        if(pos != anchor) {
            pos = lowPos;
            // A base at or past the range end is pulled back one and no longer drawn at the line
            // end.
            if(pos >= lowEnd){
                pos = lowEnd - 1;
                LayoutNode node = editor.getLayoutView().getDocumentLayout().getActiveNode();
                if(node != null && node instanceof RangeAdjuster){
                    pos = ((RangeAdjuster) node).adjustPos(pos, false, true);
                }
                atEnd = false;
            }
        }

        // Mirrors the left-move check. For cell type 10 the end is read at startPos itself rather
        // than at startPos - 1.
        if (startPos >= highEnd + 1) {
            long endAtPrev = 0;
            if(doc.getCellType() == 10) {
            	endAtPrev = DocumentViewUtils.getEndPosition(doc, startPos);
            }else {
            	endAtPrev = DocumentViewUtils.getEndPosition(doc, startPos - 1);
            }

            if (lowEnd != endAtPrev) {
                lowEnd = endAtPrev;
                highEnd = DocumentViewUtils.getStartPosition(doc, startPos - 1);
            }
        }
        long textPos;
        int cellType = editor.getHitObject() != null ? editor.getHitObject().getTypeCode() : -1;
        int state = BorderResolver.getBorderState(editor);
        boolean isTable = cellType == 6 || cellType == 9
                || cellType == 8
                    || cellType == 7
                        || cellType == 2
                            || cellType == 3
                                || cellType == 4
                                	|| cellType == 5 || cellType == 10;
        // In border state 16, a backward selection forces the line-end flag on.
        if (state == 16) {
            if (anchor > startPos) {
                atEnd = true;
            }
        }
        // Pre-scroll as in the left move, but never for table-like hit objects.
        if (pos >= 0 && pos != origPos) {
            if (!isTable) {
            Rectangle rect = editor.getLayoutView().getCellRect(pos, true);
            if (rect != null) {
                caret.scrollTo(new Point(rect.x, rect.y));
            }
            }
        }
        textPos = editor.getLayoutView().findPosition(pos, pos == highEnd ? false : atEnd, active, (byte) 2, caret.getPoint().x, caret.getPoint().y,
                caret.getDirection(),caret.getFloatPoint(), false);
        int opt = editor.getOperation();
        // When the search used the line-end flag on a non-start position, the table-scroll check
        // below is skipped.
        if(pos != highEnd && atEnd) {

        } else {
            Object node = null;
            LayoutLine ele_1 = LayoutUtils.findNodeAt(editor, pos, false);
            if(ele_1 != null) {
                if(SelectionUtil.isNodeEditable(ele_1, doc, pos) && TableHelper.getTableContaining(doc, pos) == null) {
                    ShapeNode table = TableHelper.getTableContaining(doc, textPos);
                    if(table != null && table.getObjectAt(textPos, doc) != null && !active[1]) {
                        Rectangle rect = editor.getLayoutView().getCellRect(textPos, caret.isFocusAtEnd());
                        if (rect != null) {
                            caret.scrollTo(new Point(rect.x, rect.y));
                        }
                    }
                }
            }
        }

        // Same rule at the right edge: an unmoved caret whose boundary equals the range end goes
        // to that end, if the caret is not before the anchor.
        if (opt == 7 || opt == 12) {
            if (pos == textPos) {
                long pos1 = LayoutUtils.findBoundary(editor,Math.max(pos, anchor), true);
                if (pos1 == lowEnd) {
                    if (pos >= caret.getAnchor()){
                        textPos = lowEnd;
                        active[0] = false;
                        active[1] = false;
                    }
                }
            }
        }
        LayoutNode inNode = CursorFinder.findCursorNode(editor, pos);
        // When the result still lies inside the node under the caret nothing changes; past its
        // end, the caret stays put if the target is on the same line but above the node's bottom.
        if (inNode == null || textPos < inNode.getRangeEnd(doc)) {
        } else {
            LayoutElement layoutElement = LayoutUtils.findElement(editor, textPos, false);
            boolean sameLine = LayoutUtils.getLayoutEdge(editor,textPos,false)
                    == LayoutUtils.getLayoutEdge(editor,pos,true);
            if(layoutElement != null && layoutElement.getNodeType() != 4) {
                if (sameLine && layoutElement.getY2() < inNode.getBottom()) {
                    textPos = pos;
                    active[0] = false;
                    active[1] = false;
                }
            }
            // Leaving a node for a position outside any table applies the pending table change.
            if(!TableHelper.containsTable(doc,textPos)) {
                PGTableUtil.applyTableChange(editor, false);
            }
        }

        // position found by the layout, before the caret adjustments below
        long foundPos = textPos;
        textPos = FontLayoutUtil.adjustCaretOffset(textPos, startPos, editor, doc);
        // Moving right within the range, a caret inside a styled run is moved back to the run's
        // start, unless it already sits on the run end.
        if(textPos < DocumentViewUtils.getEndPosition(doc, editor.getSelectionStart())) {
            if(textPos != doc.getRunEnd(textPos)){
                if (doc.getStyles().findStyle(doc.getRunAt(textPos).getKey()) != null){
                    textPos = doc.getRunStart(textPos);
                }
            }
        }

        SdtController sdtController = ContentControls.getFormStore(doc);
        if(SelectionUtil.isSdtCellType(doc.getCellType()) && sdtController != null){
            // 4: moving to the right
        	textPos = SelectionGuard.guardPosition(doc, textPos, anchor, 4, sdtController);
        }
        Point2D.Float offset = caret.getFloatPoint();
        editor.setOffset(offset.x,offset.y);
        if (textPos >= 0) {
           FormulaNode.setCalculating(true);
           textPos = FormulaNode.resolveCell(editor, textPos, true);
           int cellType2 = doc.getCellType();
           // This branch is empty on purpose, so the step-back below is bypassed for this case.
           if(cellType2 == 10 && editor.getText()!=null && "\r".equals(editor.getText())) {}
           else {
            // Same rule as moving left: a result equal to the range end steps back by one. The
            // check is skipped for cell type 10 when the editor text is a lone carriage return.
            if(textPos == lowEnd){
                textPos -= 1;
            }
           }

           // For cell type 14 in a table-like object, the last position before the table end is
           // also skipped, giving table end minus two.
           if (cellType2 == 14 && isTable) {
               ShapeNode table = TableHelper.getTableContaining(doc,highEnd);
               if (table != null && textPos == table.getTableEnd() - 1) {
                   textPos = textPos - 1;
               }
           }

           lastPosition = textPos;
           activeFlags[0] = active[0];
           if (EditorHelper.isDeferredOperation(opt) && SelectionUtil.currentRatio() > SelectionUtil.threshold) {
               SwingUtilities.invokeLater(this);
           } else {
               // When the adjustments after the layout search moved the position, focus and anchor
               // are set separately to collapse the selection there; otherwise the layout's own
               // boundary flag in active[0] is kept by setPosition.
               if (foundPos != textPos) {
	               FieldHandler fieldHandler = (FieldHandler) doc.getHandler(24);
	               CharInfo filed = fieldHandler.getFieldAt(doc, textPos);
	               if(filed!=null&&(EditorHelper.getCellAlignment(doc)==3 || TableEditUtil.isCellLocked(doc, textPos))){
	                   editor.setTimeStamp(filed.getLabel(doc));
	               }
                   caret.setFocus(textPos);
                   caret.setAnchor(textPos);
               } else {
                   caret.setPosition(textPos, active[0]);
               }
           }
            FormulaNode.setCalculating(false);
           SelectionUtil.updateCaretView(editor, textPos);
        }
        if ((textPos >= 0)) {
            if (active[1]) {
                Rectangle rect = editor.getLayoutView().getCellRect(textPos, caret.isFocusAtEnd());
                if (rect != null) {
                    caret.scrollTo(new Point(rect.x, rect.y));
                }
            }
        }
        ScrollViewport.inProgress = false;
    }

    private void moveHome(TextEditor editor) {
        ScrollViewport.inProgress = true;
        DocumentModel doc = editor.getModel();
        CaretState caret = editor.getCaretState();
        long pos = caret.getPosition();
        long origPos = pos;
        long[] selections = editor.getSelections();
        if (TableEditUtil.isInTable(editor)) {
            FieldHandler handler = (FieldHandler) doc.getHandler(24);
            CharInfo field = handler.getFieldAt(doc,pos);
            // Inside a table, Home on a field with code 131 moves only the anchor to the field's
            // label and marks the caret dirty; the focus stays.
            if (field != null && field.getCode() == 131) {
                long anchor = field.getLabel(doc);
                caret.setAnchor(anchor);
                caret.setDirty(true);
            }

        } else if(selections != null && BorderResolver.hasItemAtCursor(editor)){
            long[] sels = caret.getRanges();
            // The selection class decides where Home lands. Classes 0 and -1 use the layout offset
            // of the selection start; other unknown classes leave the caret alone.
            switch (BorderResolver.classifyRange(doc, sels[0], sels[1])){
                case 0:
                case -1:
                    long pos2 = ShapeLayoutUtil.findPositionWithFlag(doc, LayoutUtils.getLayoutOffset(editor,sels[0]), true);
                    caret.setPosition(pos2, false);
                    break;
                case 1:
                        pos2 = ShapeLayoutUtil.findPositionWithFlag(doc,sels[0],true);
                        caret.setPosition(pos2, false);
                    break;
                case 2:
                    // For class 2, when the cell's table ends within the selection, the caret goes
                    // to the selection start; otherwise to the cursor position found for it.
                    if(TableHelper.getTableAt(sels[0],doc).getCellAt(sels[0],doc).getTableEnd() <= sels[1]){
                        pos2 = ShapeLayoutUtil.findPositionWithFlag(doc,sels[0], true);
                        caret.setPosition(pos2, false);
                    }else {
                        pos2 = ShapeLayoutUtil.findPositionWithFlag(doc,CursorFinder.findCursorPos(editor, sels[0]), true);
                        caret.setPosition(pos2, false);
                    }
                    break;
                default:
                    break;
            }
        }else {
            LayoutNode node = editor.getLayoutView().getDocumentLayout().getActiveNode();
            if(node != null && node instanceof RangeAdjuster){
                pos = ((RangeAdjuster) node).adjustPos(pos, false, true);
            }
            long textPos = LayoutUtils.findLayoutPos(editor, pos, caret.isFocusAtEnd());

            SdtController sdtController = ContentControls.getFormStore(doc);
            // The guard is applied only with no selection, so extending a selection is not
            // clamped.
            if(SelectionUtil.isSdtCellType(doc.getCellType()) && sdtController != null && selections == null){
                // 1: move to the start of the line
                textPos = SelectionGuard.guardRange(doc, textPos, origPos, 1,sdtController);
            }
            IShapeMediator activeLayor = application.getShapeMediator();
            ISolidObject canvas = activeLayor == null ? null : activeLayor.getCurrentCanvas();
            boolean canvasJalsaLio =  (canvas != null && canvas.isJalsaLio() && !application.getOptions().isJalsaLioEnabled());
            // With a non-editable JalsaLio canvas and a selection, Home goes to the third
            // selection entry instead of the line start.
            if(canvasJalsaLio && selections != null){
                textPos = selections[2];
            }

            RulerIndentMarker marker = PageLayout3.getInstance().findMarker(LayoutUtils.getLayoutIndex(editor, origPos), origPos, caret.getCaretMode());
            // At the marker's range start the caret is placed not at a boundary.
            if (marker!=null&& textPos==marker.getRangeStart(doc)){
                caret.setAtBoundary(false);
            }
            caret.setPosition(ShapeLayoutUtil.findPositionWithFlag(doc,textPos,true), false);
        }
        Rectangle rect = editor.getLayoutView().getCellRect(caret.getPosition(), caret.isFocusAtEnd());
        if (rect != null) {
            caret.scrollTo(new Point(rect.x, rect.y));
        }
        ScrollViewport.inProgress = false;
    }

    private void moveEnd(TextEditor editor) {
        ScrollViewport.inProgress = true;
        DocumentModel doc = editor.getModel();
        CaretState caret = editor.getCaretState();
        boolean isInTable = TableEditUtil.isInTable(editor);
        long[] selections = caret.getRanges();
        // End works from the later of caret and anchor.
        long origPos = Math.max(caret.getPosition(),caret.getAnchor());
        if (isInTable) {
            FieldHandler handler = (FieldHandler) doc.getHandler(24);
            CharInfo field = handler.getFieldAt(doc, origPos);
            if (field != null && field.getCode() == 131) {
                long end = field.getEndAnchor(doc);
                caret.setAnchor(end);
            }
        }else if(selections != null && BorderResolver.hasItemAtCursor(editor)){
            switch (BorderResolver.classifyRange(doc,selections[0],selections[1])) {
                case 0:
                    // Class 0 keeps the focus and moves the anchor to the last selected position,
                    // one before the exclusive end.
                    caret.setAnchor(selections[1] - 1);
                    break;
                case -1:
                case 1:
                    long pos2 = LayoutUtils.findBoundary(editor,selections[1],caret.isFocusAtEnd());
                    boolean flag = SelectionUtil.isLineEnd(editor, pos2, true);
                    // When the boundary is a line end, the caret goes one before it with no end
                    // flag; otherwise it stays on the boundary with the end flag.
                    caret.setPosition(flag ? pos2 - 1 : pos2, !flag);
                    break;
                case 2:
                    if(TableHelper.getTableAt(selections[0],doc).getCellAt(selections[0],doc).getTableEnd() <= selections[1]){
                        // A merged last cell needs two steps back from the selection end instead
                        // of one.
                        if(TableHelper.getTableAt(selections[0],doc).getCellAt(selections[1] - 1,doc).isMerged()){
                            caret.setAnchor(selections[1] - 2);
                        }else {
                            caret.setAnchor(selections[1] - 1);
                        }
                    }else {
                        LayoutLine nearest = LayoutUtils.findNodeAt(editor,selections[1],true);
                        pos2 = nearest.getRangeEnd(doc);
                        flag = SelectionUtil.isLineEnd(editor, pos2, true);
                        caret.setPosition(flag ? pos2 - 1 : pos2, !flag);
                    }
                    break;
                default:
                    break;
            }
        } else {
            LayoutNode node = editor.getLayoutView().getDocumentLayout().getActiveNode();
            boolean verticalMoving = SelectionUtil.isVerticalOp(editor.getOperation());
            boolean isShapeAdjuster = node != null && node instanceof RangeAdjuster;
            if(isShapeAdjuster){
                origPos = ((RangeAdjuster) node).adjustPos(origPos, false, true);
            }
            long textPos = LayoutUtils.findBoundary(editor, origPos, selections == null ? caret.isFocusAtEnd() : true);

            // A line end that is a cell start or span boundary belongs to the next unit, so the
            // caret steps back one and is placed without the end flag.
            boolean isCellStart = SelectionUtil.isCellStart(editor, textPos, true)
                    || SelectionUtil.isSpanBoundary(editor, Math.min(origPos, caret.getAnchor()), textPos, true);
            if(isCellStart) {
                textPos--;
            }
            SdtController sdtController = ContentControls.getFormStore(doc);
            if(SelectionUtil.isSdtCellType(doc.getCellType()) && sdtController != null && selections == null){
                // 2: move to the end of the line
            	textPos = SelectionGuard.guardRange(doc, textPos, caret.getAnchor(), 2,sdtController);
            }
            IShapeMediator activeLayor = application.getShapeMediator();
            ISolidObject canvas = activeLayor == null ? null : activeLayor.getCurrentCanvas();
            boolean canvasJalsaLio =  (canvas != null && canvas.isJalsaLio() && !application.getOptions().isJalsaLioEnabled());
            if(canvasJalsaLio && selections != null){
                origPos = selections[1];
            }
            RulerIndentMarker marker = PageLayout3.getInstance().findMarker(LayoutUtils.getLayoutIndex(editor, origPos), origPos, caret.getCaretMode());
            if (marker!=null&& textPos==marker.getRangeEnd(doc)){
                caret.setAtBoundary(true);
            }

            // If End did not move the caret and a vertical move is under way, the boundary is
            // searched again from the current boundary to reach the next line end.
            if (textPos != origPos) {
                caret.setPosition(textPos, !isCellStart);
            } else if (verticalMoving) {
                long boundary = LayoutUtils.findBoundary(editor,origPos,caret.isFocusAtEnd());
                textPos = LayoutUtils.findBoundary(editor, boundary, true);
                if(isShapeAdjuster){
                    textPos = ((RangeAdjuster) node).adjustPos(textPos, false, true);
                }
                boolean isCellStart2 = SelectionUtil.isCellStart(editor, textPos, true) || SelectionUtil.isSpanBoundary(editor, Math.min(origPos, caret.getAnchor()), textPos, true);
                if(isCellStart2) {
                    textPos--;
                }
                caret.setPosition(textPos, !isCellStart2);
            } else if (editor.getSelections() != null) {
                caret.setPosition(textPos, true);
            }
        }
        Rectangle rect = editor.getLayoutView().getCellRect(caret.getPosition(), caret.isFocusAtEnd());
        if (rect != null) {
            caret.scrollTo(new Point(rect.x, rect.y));
        }
        ScrollViewport.inProgress = false;
    }
}
