/*
 * Declares a Container2 that holds revision layout nodes; it is set up from a document model and
 * an anchor, replaces and inserts nodes, and reports its count and flags.
 */
package app.text.layout3;

import app.doc.model.DocumentModel;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;

public interface RevisionContainer extends Container2 {
	public void initialize(DocumentModel view, Anchor entry, int i);
	
	public void replace(LayoutNode cell, LayoutNode cell2);
	
	public void insert(LayoutNode sourceCell, boolean atomic);
	
	public LayoutNode getContainerRef();
	
	int getCount();

	public OffsetTable copy();

	public short getFlags();
}
