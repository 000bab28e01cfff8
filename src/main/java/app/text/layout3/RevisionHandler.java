/*
 * Declares the revision callbacks: editor membership and index lookup, value scaling, node offsets
 * by flags, painting with format options, editor updates and attaching a layout node.
 */
package app.text.layout3;

import app.attrs.FormatOptions;
import app.doc.util.TextEditor;
import app.geom.render.LayoutNode;
import emo.system.AppContext2;

public interface RevisionHandler {
	
	public boolean contains(TextEditor node);
	
	public int indexOf(TextEditor node);
	
	public float scale(final float val);
	
	public float getOffset(LayoutNode node, final int flags);
	
	public void paint(AppContext2 holder, FormatOptions g);
	
	public void update(TextEditor cell, FormatOptions game);
	
	public void attach(LayoutNode readaleDiagram);
}
