/*
 * Moves an editor's caret to the start of a character run or paragraph run near it, chosen by the
 * selected button of an EButtonGroup, then asks the owning FormatController to update the view.
 * execute tries a forward search from the selection start, then a backward one, then searches from
 * a hit-tested caret point, keeping the first search that yields runs.
 */
package app.editor.input;

import emo.ebeans.EButtonGroup;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.text.layout3.LayoutUtils;
import app.doc.api.control.DocumentController;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

import java.awt.geom.Point2D;

/**
 * 选择框监听器
 * 
 */
class SelectionBoxHandler implements DocumentController {
    final FormatController owner;

    private final TextEditor document;

    private final DocumentModel view;

    SelectionBoxHandler(FormatController formatSelector,
            TextEditor adoc, DocumentModel ahandle) {
        owner = formatSelector;
        document = adoc;
        view = ahandle;
    }

    @Override
    public AppContext2 getIMainControl() {
        return owner.appContext;
    }

    @Override
    public Object execute(Object o, int i, int j) {
        // The argument must be an EButtonGroup; index 0 searches character runs, 1 paragraph runs,
        // and any other index leaves the caret unchanged.
        int selectIndex = ((EButtonGroup) o).getSelectIndex();

        long caret = document.getSelectionStart();
        // Forward search covers caret to next boundary, backward search previous boundary to
        // caret. Example: caret 30 with boundaries 20 and 45 gives a forward range at 30 of length
        // 15 and a backward range at 20 of length 10.
        long prevBoundary = view.getPrevBoundary(caret);
        long nextBoundary = view.getNextBoundary(caret);
        int direction = 0; // 0 取第一个结果, 1 取最后一个结果
        TextRun[] traverser = null; // 记录游标
        if (selectIndex == 0) { // 选择一个字
            // 向前获取一个字的边界
            traverser = view.getCharRuns(caret, nextBoundary - caret);
            direction = 0;
            if (traverser == null || traverser.length == 0) {
                // 向后获取字的边界
                traverser = view.getCharRuns(prevBoundary, caret - prevBoundary);
                direction = 1;
            }
            // When both boundary searches fail, the caret's screen point is hit-tested to an
            // offset, searched forward for a length equal to the first boundary after 0, then from
            // 0 up to the hit.
            if (traverser == null || traverser.length == 0) {
                // 在光标处命中获取字的边界
                Point2D.Float caretPoint = document.getFrame().getCaretPoint();
                long hit = LayoutUtils.hitTest(document,
                        caretPoint.x, caretPoint.y)
                        .resolveOffset(view);
                // 获取到命中的结果 向前找边界
                traverser = view.getCharRuns(hit, view.getNextBoundary(0));
                direction = 0;
                if (traverser == null || traverser.length == 0) {
                    // 向后搜索
                    traverser = view.getCharRuns(0, hit);
                    direction = 1;
                }
            }
        } else if (selectIndex == 1) { // 选一段
            // 向前获取段的边界
            traverser = view.getParaRuns(caret, nextBoundary - caret);
            direction = 0;
            if (traverser == null || traverser.length == 0) {
                // 向后获取段的边界
                traverser = view.getParaRuns(prevBoundary, caret - prevBoundary);
                direction = 1;
            }
            if (traverser == null || traverser.length == 0) {
                Point2D.Float caretPoint = document.getFrame().getCaretPoint();
                long hit = LayoutUtils.hitTest(document,
                        caretPoint.x, caretPoint.y).resolveOffset(view);
                traverser = view.getParaRuns(hit, view.getNextBoundary(0));
                direction = 0;
                if (traverser == null || traverser.length == 0) {
                    // 向后搜索
                    traverser = view.getParaRuns(0, hit);
                    direction = 1;
                }
            }
        }
        Object obj = null;
        if (traverser != null && traverser.length > 0) {
            long pos[];
            // Direction 0 takes the first run found, 1 the last; only that run's start, pos[0],
            // places the caret.
            if (direction == 0) {
                pos = new long[] { traverser[0]
                        .getStart(view),
                        traverser[0].getEnd(view) };
            } else {
                pos = new long[] {
                        traverser[traverser.length - 1]
                                .getStart(view),
                        traverser[traverser.length - 1]
                                .getEnd(view) };
            }

            long offset = pos[0];

            ActionTarget.setCaretAt(document, offset,
                    document.getFrame().getViewWidth());

            owner.updateView(document, 15);
        }

        // Always null; the effect lies in the caret move and view update.
        return obj;
    }
}
