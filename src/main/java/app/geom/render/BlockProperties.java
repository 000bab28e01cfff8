/*
 * Declares drawing a layout node onto AWT Graphics at a scale, and setting alpha.
 */
package app.geom.render;

import app.doc.model.DocumentModel;

import java.awt.Graphics;

public interface BlockProperties {
	void drawElement(DocumentModel formModel, Graphics g, LayoutNode shapeModel,
	  float x, float y, long position, long len, float scale);

	void setAlpha(byte alpha);
}
