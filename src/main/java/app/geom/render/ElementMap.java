/*
 * Declares an indexed store of LayoutNode elements: lookup by int index or by a long value within
 * a DocumentModel, adding, moving, bulk setting, building from a TextRun, size, clear and release.
 */
package app.geom.render;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

public interface ElementMap {
	LayoutNode get(int pageIndex);

	LayoutNode getAt(long pageIndex, DocumentModel item);

	int indexOf(long changeEvent, DocumentModel beginIndex);

	void add(LayoutNode para);

	void move(int offset, int endIndex);

	void setAll(int type, LayoutNode[] element0);

	LayoutNode create(TextRun type, DocumentModel element0);

	void build(TextRun para, DocumentModel attr);

	void insert(TextRun element1, LayoutNode element0, DocumentModel elements);

	int size();

	void clear();

	void release();
}
