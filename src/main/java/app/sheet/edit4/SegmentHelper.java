/*
 * Supplies a shape edit handler that does no editing. It reports no edit or drag rectangles,
 * ignores edit start and resize, maps every offset to 0 and uses a fixed 18 for both hit margin
 * and handle size. Its only state is the document, which dispose clears, so getDocument returns
 * null after that.
 */
package app.sheet.edit4;

import app.doc.model.DocumentModel;
import app.doc.model.ViewFilter;
import app.layout.text.model.ShapeEditHandler;

/**
 * <p>
 * 不做任何编辑处理的编辑处理器
 */
public class SegmentHelper implements ShapeEditHandler {

    private DocumentModel document;

    public SegmentHelper(DocumentModel d) {
        document = d;
    }


    @Override
    public int[][] getEditRects(DocumentModel model, long startPos,
                                long endPos, ViewFilter filter) {
        // Returns null rather than an empty array, which is also what getDragRects does.
        return null;
    }


    @Override
    public int[][] getDragRects(DocumentModel model, long startPos,
                                long endPos, ViewFilter filter) {
        return null;
    }


    @Override
    public void onEditStart(DocumentModel model, long startPos, long endPos,
                            ViewFilter filter) {
    }


    @Override
    public int getHitMargin() {
        return 18;
    }


    @Override
    public long adjustOffset(long docOffset, long handleIndex) {
        return 0;
    }


    @Override
    public int getHandleSize() {
        return 18;
    }


    @Override
    public void onResize(long startPos, long endPos) {
    }

    @Override
    public DocumentModel getDocument() {
        return document;
    }

	@Override
	public void dispose() {
		document = null;
	}

}
