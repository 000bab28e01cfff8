/*
 * Draws content-control decorations (label tabs, outlines, the dropdown flag and hover highlights)
 * over laid-out document nodes, and maps mouse points back to the control they land on. paintChain
 * is the entry point: it gates on the view, editor and selection, then either recurses through a
 * chain of linked text frames or runs paintMarkers, paintFlag and paintHighlights for one layout
 * node. Those painters find the controls touching the selection or the stored hover position. They
 * turn each control's position range into geometry with buildFilterPath (an outline in node-local,
 * unzoomed units) or computeLayoutOffsets (a label anchor), and paint through translate and scale
 * calls that are reversed afterwards. The public find and hit-test methods reuse that geometry
 * with the editor zoom to test points, and computeSelectionBounds classifies a selection inside a
 * table.
 */
package app.contentcontrol;

import app.attrs.BitMaskUtil;
import emo.commonkit.font.FontConfig;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.ImageLoader;

import app.doc.util.TextEditor;
import g.a9.view.DocumentPanel;
import app.editor.input.EditorSettings;
import app.editor.input.SelectionUtil;
import app.editor.input.SolidLinkUtils;
import app.shape.edit.ShapeUtils;
import app.style2.TextEditUtil;
import app.text.layout3.LayoutUtils;
import app.text.layout3.TextFrame;
import app.textframe.TextFrameUtil;
import app.doc.model.DocumentModel;
import app.text.layout3.LayoutElement;
import app.geom.render.LayoutNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import app.attrs.CellFormat;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.sheet.validation.ValidationDropdown;
import app.text.form.validation.ValidationHint;
import app.text.layout3.Anchor;
import app.text.layout.ParagraphNode;
import app.editor.input.DocumentViewUtils;
import java.awt.Rectangle;
import emo.ebeans.EBeanUtilities;
import app.text.data.validation.ValidationState;
import app.api.text.layout.BlockNode;
import app.draw.pattern.PooledFrameBorder;
import app.constants2.GlyphSpacing;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;
import app.text.run.FillStyle;
import app.draw.border.BorderInfo;
import app.geom.render.CellRef;
import app.render.view.flow.TextFlowNode;
import emo.interfaces.graphics.ShapeView;
import app.attrs.AttributeSet2;
import app.doc.util.ActionContext;
import app.layout.flow.ContainerBox;
import app.layout.flow.LayoutRow;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.style2.AttrStyleManager;
import app.text.layout3.CellBorder;
import app.text.layout3.PageAnchor;
import app.text.layout3.ShapeFrame;
import app.doc.model.TextRun;
import app.fields.CharInfo;
import app.border2.BorderResolver;
import app.fields.FieldManager;
import app.layout.flow.FlowFrame;
import app.layout.pagestate.PageStateExtended;
import app.table.model.TableNode;
import java.awt.Point;

// Paints the flags, expand icons and highlights of content controls, and collects the
// controls that the current selection touches.
/**
 * Computes the outline drawn around a content control. The shape is built from the layout tree
 * alone, so every edge follows the current row and node geometry and is recomputed on each call.
 */
// Caret placement and hit testing for segments.
/** 给Content Control绘制框边用的. */
public class BorderPainter {

	/**
	 * 绘制占位符图片
	 */
	public static void drawPlaceholder(Graphics g, ISolidObject sh, double xScale, double yScale, Point2D offset) {
		// A null offset means no shift. The shape's position and size are both multiplied by the
		// per-axis scale, but only the position gets the offset added.
		double offsetX = offset != null ? (double) offset.getX() : 0;
		double offsetY = offset != null ? (double) offset.getY() : 0;

		float x = (float) (sh.getX() * xScale + offsetX);
		float y = (float) (sh.getY() * yScale + offsetY);

		float width = (float) (sh.getWidth() * xScale);
		float height = (float) (sh.getHeight() * yScale);

		// Image 5202 is drawn at its natural pixel size, so it does not grow or shrink with xScale
		// or yScale; only the box it is centred in does.
		Image image = ImageLoader.getImageFor(5202, true);
		int w = image.getWidth(null);
		int h = image.getHeight(null);

		// Centres the image in the scaled shape. w / 2 and h / 2 are integer divisions, so an odd
		// size rounds down. Example: a shape at x 0 scaled to 100 wide and an image 31 wide give
		// drawX = 0 + 50 - 15 = 35.
		float drawX = x + width / 2f - w / 2;
		float drawY = y + height / 2f - h / 2;

		// When the image is as wide or as tall as the scaled shape, nothing is drawn at all, not
		// even the grey backdrop below.
		if (w >= width || h >= height)
			return;

		// The grey backdrop reaches 5 pixels past the image on every side, hence the -5 offset and
		// the +10 size.
		g.setColor(new Color(220, 220, 220));
		g.fillRect((int) drawX - 5, (int) drawY - 5, w + 10, h + 10);

		g.drawImage(image, (int) drawX, (int) drawY, w, h, null);
	}

	/**
	 * Decides whether and how content controls are painted for one layout node ln whose origin is
	 * (gx, gy). zoom is the view scale that the painters apply when they translate and stroke.
	 * Each early return below is a gate: any one of them leaves the node without decorations.
	 */
	public static void paintChain(FontConfig g, DocumentModel doc, TextEditor editor, LayoutNode ln, float gx,
			float gy, float zoom) {
		// Painting needs a view whose handler is a DocumentPanel; a missing view or any other
		// handler type returns here.
		AppContext2 context = editor.getContext();
		if (context.getSessionInfo().view == null)
			return;
		CallbackHandler handler = context.getSessionInfo().view.getHandler();
		if (!(handler instanceof DocumentPanel))
			return;
		DocumentPanel dp = (DocumentPanel) handler;
		// Only the panel's primary, secondary or tertiary editor paints; any other editor sharing
		// the document returns here.
		if (dp != null && editor != dp.getPrimaryEditor() && editor != dp.getSecondaryEditor()
				&& editor != dp.getTertiaryEditor())
			return;
		// Without a form store the document has no controls to decorate. Editor type 27 and any
		// nonzero session flags also suppress painting.
		if (ContentControls.getFormStore(doc) == null)
			return;
		if (editor.getEditorType() == 27)
			return;
		if (editor.getContext().getSessionInfo().flags != 0)
			return;

		// The selection array holds the range count at index 0 and one start/end pair per range
		// from index 2 on, pair k at indexes 2k+2 and 2k+3. collectItems, paintHighlights,
		// paintFlag and findContainingSegment read the same layout.
		long[] range = editor.getSelections();
		long cAno1 = BitMaskUtil.getTypeBits(ln.getStartPos(doc));
		long cAno2 = BitMaskUtil.getTypeBits(range[2]);
		// When the node's start and the selection start carry different type bits, and either one
		// equals one of these two values, the empty branch paints nothing. A node whose type bits
		// differ from the selection's in this way gets no decorations.
		if ((cAno1 == 2305843009213693952L || cAno1 == 1152921504606846976L || cAno2 == 2305843009213693952L
				|| cAno2 == 1152921504606846976L) && cAno1 != cAno2) {

		} else {
			// For a type-8 node whose selection start carries this third type-bits value, painting
			// goes through the chain of linked frames instead of through the node itself.
			if (cAno2 == 5764607523034234880L && ln.getType() == 8) {
				// pos1 becomes the smallest start across all selection ranges: range[2] and both
				// ends of every later pair. Example: {2, 0, 40, 45, 30, 32} gives min(40, min(30,
				// 32)) = 30.
				long pos1 = range[2];
				for (int i = 1; i < range[0]; i++) {
					pos1 = Math.min(pos1, Math.min(range[i * 2 + 2], range[i * 2 + 3]));
				}

				// The leaf at pos1 is used only when it has type 18, and it is then cast to a
				// TextFrame. SolidLinkUtils.getHeadCursor steps back to the first frame of its
				// linked chain, so the walk below starts from the head.
				LayoutElement box = LayoutUtils.findLeafAt2(editor, pos1, false).asLayout();

				if (box != null && box.getType() == 18) {
					TextFrame frame = SolidLinkUtils.getHeadCursor((TextFrame) box);
					long startPos = frame.getPositionOffset();
					ISolidObject shape = frame.getSolidObject();
					ISolidObject anchor = (ISolidObject) shape.getParentObject();
					// The chain is painted when its head starts inside this node's range, when the
					// shape has object type 23, or when its parent object has type 22.
					if ((startPos < ln.getEndPos(doc) && startPos >= ln.getStartPos(doc))
							|| shape.getObjectType() == 23
							|| (anchor != null && anchor.getObjectType() == 22)) {
						while (frame != null) {
							// Each frame gets its own origin: the node origin plus the shape's
							// unscaled bounds plus the frame's offset. paintMarkers and paintFlag
							// subtract the same amounts when they move a frame's lookup back to
							// its anchor.
							float lx = gx;
							float ly = gy;
							shape = frame.getSolidObject();
							if (shape != null) {
								Rectangle2D rect = ShapeUtils.getShapeBounds(shape, 1, 1, null);
								if (rect != null) {
									lx += rect.getX() + frame.getOffsetX();
									ly += rect.getY() + frame.getOffsetY();
								}
							}
							// The recursive call repeats every gate. It reaches the chain branch
							// again only for a type-8 node, so a frame of any other type falls
							// through to the three painters below.
							paintChain(g, doc, editor, frame, lx, ly, zoom);

							frame = SolidLinkUtils.getNextCursor(frame);
						}
					}

				}
			} else {
				// Order matters for layering: labels and outlines first, then the dropdown flag,
				// then the hover highlight painted over them.
				paintMarkers(g, doc, editor, ln, gx, gy, zoom);
				paintFlag(g, doc, editor, ln, gx, gy, zoom);
				paintHighlights(g, doc, editor, ln, gx, gy, zoom);
			}
		}
	}

	/**
	 * Draws a label tab with grip bars at the start of every control touching the selection in
	 * node ln, and an outline around each control. All drawing is relative to (gx, gy). The
	 * transform and font are saved here and restored at the end.
	 */
	private static void paintMarkers(FontConfig g, DocumentModel doc, TextEditor editor, LayoutNode ln, float gx,
			float gy, float zoom) {
		SdtController sdt = ContentControls.getFormStore(doc);
		if (sdt == null)
			return;

		// gat is the transform restored after each filter button and once at the end. Every
		// translate inside the loop is also reversed inline, so each control starts from the same
		// origin.
		AffineTransform gat = g.getTransform();

		Font font = g.getFont();
		g.setFont(UIConstants.FONT);

		long[] range = editor.getSelections();
		// When exactly one object of type 0 is selected, the selection is replaced by a
		// one-position range at that object, so controls are looked up as if the caret covered it.
		// Example: an object at position 120 yields {1, 0, 120, 121}.
		ISolidObject[] shs = editor.getShapeMediator().getSelectedObjects();
		if (shs != null && shs.length == 1 && shs[0].getObjectType() == 0) {
			long pos = doc.getPosition(shs[0].getPositionID());
			range = new long[] { 1, 0, pos, pos + 1 };
		}

		ArrayList<ShapeElement> list = collectItems(doc, editor, ln, range);

		// For a type-18 node (a TextFrame) the controls are collected again below, possibly after
		// the lookup has moved to the frame's anchor.
		if (ln.getType() == 18) {
			TextFrame tf = (TextFrame) ln;

			ISolidObject sh = tf.getSolidObject();
			ISolidObject anchor = (ISolidObject) sh.getParentObject();
			int type = sh.getObjectType();
			long pos = 0;
			// When isJalsaLio holds and the shape has a parent object, the parent's type and
			// position are used instead of the shape's own.
			if (sh.isJalsaLio() && anchor != null) {
				type = anchor.getObjectType();
				pos = doc.getPosition(anchor.getPositionID());
			} else {
				pos = doc.getPosition(sh.getPositionID());
			}

			// A frame with no controls of its own whose object type is 7, 28 or 21 is looked up at
			// its anchor instead. The range becomes the anchor's single position, the origin is
			// shifted back by the amount paintChain added, and ln becomes the leaf at that
			// position. That leaf may be null, which skips the drawing loop.
			if ((list == null || list.size() == 0) && ln.getType() == 18
					&& (type == 7 || type == 28 || type == 21)) {
				range = new long[] { 1, 0, pos, pos + 1 };

				if (sh != null) {
					Rectangle2D rect = ShapeUtils.getShapeBounds(sh, 1, 1, null);
					if (rect != null) {
						gx -= rect.getX() + tf.getOffsetX();
						gy -= rect.getY() + tf.getOffsetY();
					}
				}

				ln = LayoutUtils.findLeafAt2(editor, pos, false);
			}

			// Runs for every type-18 node, whether or not it was retargeted, and replaces the list
			// gathered above.
			list = collectItems(doc, editor, ln, range);
		}

		// The feature flag changes which control types are skipped below: type 11 is skipped
		// without it, types 9 and 10 with it.
		boolean isNewUI = EditorSettings.isFeatureEnabled(editor.getContext());

		if (list != null && list.size() > 0 && ln != null) {
			for (ShapeElement se : list) {
				// Elements on a nonzero layer are handed to drawFilterButton. That method draws
				// only for layer 1, so controls on other nonzero layers get neither label nor
				// outline here.
				if (se == null || se.getLayer() != 0) {
					// 筛选按钮
					drawFilterButton(g, doc, editor, ln, gx, gy, zoom, se);

					g.setTransform(gat);
					continue;
				}

				// A control counts as selected only when its start and end equal the first
				// selection pair exactly. getSizeAttr and getPosAttr are used as a control's start
				// and exclusive end throughout this class.
				boolean isSelected = se.getSizeAttr(doc) == range[2] && se.getPosAttr(doc) == range[3];
				// Skipped entirely, with no label and no outline: type 11 without the feature,
				// types 9 and 10 with it, and a type-4 control whose plain display text equals the
				// fixed string given here.
				if (se.getType() == 0xb && !isNewUI
						|| ((se.getType() == 0x9 || se.getType() == 0x0a) && isNewUI)
						|| se.getType() == 4 && "\u5c01\u9762".equals(se.getDisplayText(false))) {
					continue;
				}

				// This outline is built only to check that one can be produced; a null result
				// skips the control. The path actually stroked is rebuilt below, possibly for an
				// outer control.
				GeneralPath cp = buildFilterPath(doc, editor, ln, se, gx, gy);
				if (cp == null)
					continue;

				Shape clip = g.getClip();
				Paint gcolor = g.getPaint();
				Stroke gstroke = g.getStroke();

				// Controls without a colour use grey 150. Type 10 takes instead the colour of the
				// control found by findNeighborControl(se, 1), with the same grey default.
				Color c = se.getColor() == null ? new Color(150, 150, 150) : se.getColor();
				if (se.getType() == 10) {
					ShapeElement repeat = sdt.getControl(sdt.findNeighborControl(se, 1));
					c = repeat.getColor() == null ? new Color(150, 150, 150) : repeat.getColor();
				}

				// cc is the same colour at alpha 73 of 255, about 29 percent opaque, and serves as
				// the tint laid over a white fill.
				Color cc = new Color(c.getRed(), c.getGreen(), c.getBlue(), 73);

				g.setPaint(c);

				// Type-10 controls get no label, only the outline drawn after this block.
				if (se.getType() != 10) {
					// offset holds the label anchor x, its baseline y and the display-text width,
					// all unzoomed. A null result means no anchor was found, and no label is
					// drawn.
					float[] offset = computeLayoutOffsets(editor, ln, se, gx, gy);

					long posBegin = se.getSizeAttr(doc);
					long posEnd = se.getPosAttr(doc);
					// Walks forward from the control start until some position has a laid-out
					// leaf, stopping at the control end. lnItem stays null only when none of those
					// positions is laid out.
					LayoutNode lnItem = LayoutUtils.findLeafAt2(editor, posBegin, false);
					while (lnItem == null && posBegin < posEnd) {
						posBegin++;

						lnItem = LayoutUtils.findLeafAt2(editor, posBegin, false);
					}

					if (offset != null) {
						// While a selection exists at the caret the clip is removed, so the label
						// may extend beyond the node; the clip is restored after drawing.
						boolean hasSeclect = SelectionUtil.isSelectionAt(editor, editor.getSelectionStart());
						if (hasSeclect)
							g.setClip(null);
						LayoutNode element = LayoutUtils.findLeafAt2(editor, se.getSizeAttr(doc), false);
						boolean suit = false;
						// suit marks a start leaf of type 66 when the frame alignment of the
						// selection is 0. It blocks the vertical correction below for nodes that
						// are neither type 18 nor type 7.
						if (element != null && element.getType() == 66
								&& TextFrameUtil.getFrameAlignment(editor, editor.getSelections()) == 0) {
							suit = true;
						}
						// The label is raised for type-18 or type-7 nodes with subtype 1, and for
						// other nodes with subtype 2 unless suit holds.
						if (((ln.getType() == 18 || ln.getType() == 7) && ln.getSubType() == 1)
								|| (ln.getType() != 18 && ln.getType() != 7 && ln.getSubType() == 2
										&& !suit)) {
							// nodeEnd is the leaf holding the control's last position. Inside a
							// frame it is clamped to the frame's inner end when the control runs
							// past it.
							LayoutNode nodeEnd = LayoutUtils.findLeafAt2(editor, se.getPosAttr(doc) - 1, false);

							if (ln.getType() == 18) {
								long innerEnd = ((TextFrame) ln).getInnerEndPos(doc);
								if (innerEnd < se.getPosAttr(doc)) {
									nodeEnd = LayoutUtils.findLeafAt2(editor, innerEnd - 1, false);
								}
							}

							// When the start and end leaves are followed by different nodes, the
							// label moves up by the height of the node after the start leaf plus
							// the start leaf's height, minus the height of the node after the end
							// leaf. Example: 14 + 12 - 14 lifts it 12 units.
							if (lnItem != null && nodeEnd != null && nodeEnd.getNext() != lnItem.getNext()) {
								offset[1] -= lnItem.getNext().getHeight() + lnItem.getHeight()
										- nodeEnd.getNext().getHeight();
							}
						}
						int labelType = se.getType();
						// Type 11 draws no text. Type 4 with display text enabled uses
						// getDisplayText(true), and every other type uses getDisplayText(false).
						String text = labelType == 11 ? null
								: labelType == 4 && se.isDisplayTextEnabled()
										? se.getDisplayText(true)
										: se.getDisplayText(false);

						// mh and mhi are the width and height of one grip bar, 3.5 and 2 units
						// scaled by DPIZoom. The bar is the mashu path, drawn three times.
						float mh = 7.f / 2 * (float) UIConstants.DPIZoom;
						float mhi = 2f * (float) UIConstants.DPIZoom;

						// next is the first node after the start leaf that has type 3, or null
						// when none follows.
						LayoutNode next = lnItem.getNext();
						while (next != null && next.getType() != 3) {
							next = next.getNext();
						}

						// pic removes the 4-unit left shift of the label. It holds for frames with
						// subtype 1, for type-8 nodes with subtype 2, and for a control inside one
						// table cell that is followed by a type-3 node of subtype 1.
						boolean pic = ln.getType() == 18 && ln.getSubType() == 1
								|| ln.getType() == 8 && ln.getSubType() == 2;

						pic = pic || isSameRun(editor, se.getSizeAttr(doc), se.getPosAttr(doc) - 1)
								&& next != null && next.getSubType() == 1;

						float xOffset = pic ? 0 : 4f * (float) UIConstants.DPIZoom;
						// From here the origin sits at the label anchor in zoomed units. The label
						// shapes use DPI-scaled sizes that do not change with the zoom.
						g.translate((offset[0] - xOffset) * zoom, offset[1] * zoom);

						GeneralPath mashu = new GeneralPath();
						mashu.moveTo(0f, 0f);
						mashu.lineTo(-mh, 0f);
						mashu.lineTo(-mh, mhi);
						mashu.lineTo(0f, mhi);
						mashu.lineTo(0f, 0f);
						mashu.closePath();

						float width = 10f * (float) UIConstants.DPIZoom;
						float height = 17f * (float) UIConstants.DPIZoom;
						float dis = 3f * (float) UIConstants.DPIZoom;
						float dis1 = 5f * (float) UIConstants.DPIZoom;
						float amount = 13f * (float) UIConstants.DPIZoom;

						GeneralPath sp;
						// With no text the label is a 10 by 17 box that hangs down and to the left
						// of the anchor and carries three grip bars.
						if (text == null || text.length() == 0) {
							g.setStroke(new BasicStroke(1f));

							sp = new GeneralPath();
							sp.moveTo(0f, 0f);
							sp.lineTo(-width, 0f);
							sp.lineTo(-width, height);
							sp.lineTo(0f, height);
							sp.lineTo(0f, 0f);
							sp.closePath();

							// Fill order: a white ground, then a translucent blue wash when the
							// control is selected, then the control tint, then the outline in full
							// colour.
							g.setPaint(Color.WHITE);
							g.fill(sp);
							if (isSelected) {
								g.setPaint(new Color(0, 0, 200, 50));
								g.fill(sp);
							}
							g.setPaint(cc);

							g.fill(sp);

							g.setPaint(c);
							g.draw(sp);

							// The bars sit 3, 8 and 13 units down, each 2 units tall, ending 3
							// units left of the box's right edge. The last translate undoes the
							// walk exactly: the x steps cancel, and amount = dis + 2 * dis1 = 3 +
							// 10 = 13.
							g.translate(-dis, dis);
							g.fill(mashu);
							g.translate(0, dis1);
							g.fill(mashu);
							g.translate(0, dis1);
							g.fill(mashu);
							g.translate(dis, -amount);
						} else {
							// The box is rw by rh units plus the text width, extending right and
							// up from the anchor. Type 3 widens it by 20 and raises it by 4 for an
							// image; type 4 without display text adds 30 and 7 for the dropdown
							// arrow.
							float rw = 13, rh = 17;
							if (labelType == 3) {
								rw += 20;
								rh += 4;
							}
							if (labelType == 4 && !se.isDisplayTextEnabled()) {
								rw += 30;
								rh += 7;
							}

							g.setStroke(new BasicStroke(1f));

							sp = new GeneralPath();
							sp.moveTo(0f, 0f);
							sp.lineTo(offset[2] + rw * (float) UIConstants.DPIZoom, 0f);
							sp.lineTo(offset[2] + rw * (float) UIConstants.DPIZoom, -rh * (float) UIConstants.DPIZoom);
							sp.lineTo(0f, -rh * (float) UIConstants.DPIZoom);
							sp.lineTo(0f, 0f);
							sp.closePath();

							g.setPaint(Color.WHITE);
							g.fill(sp);
							if (isSelected) {
								g.setPaint(new Color(0, 0, 200, 50));
								g.fill(sp);
							}
							g.setPaint(cc);
							g.fill(sp);
							if (labelType == 3) {
								// The image sits at the right end, 20 units (mhi * 10) in from the
								// box's right edge. The translate after drawing is the exact
								// negation of this one.
								g.translate(offset[2] + rw * (float) UIConstants.DPIZoom - mhi * 10, 0);

								Image img = null;
								// Image 6606 is used without the feature when flag 8 or display
								// text is set, when no object is selected, or when the first
								// selected object is not type 0. Image 2397 is used otherwise.
								if (!isNewUI && (se.isFlag8() || se.isDisplayTextEnabled())
										|| shs == null || shs[0].getObjectType() != 0) {
									img = ImageLoader.getImageFor(6606, true);
								} else {
									img = ImageLoader.getImageFor(2397, true);
								}
								g.drawImage(img, 0, (int) (dis - rh * (float) UIConstants.DPIZoom), null);

								g.translate(mhi * 10 - offset[2] - rw * (float) UIConstants.DPIZoom, 0);
							}

							if (labelType == 4 && !se.isDisplayTextEnabled()) {
								// 绘制下拉箭头
								boolean isPainted = editor.getBorderObject() != null;
								isPainted = isPainted || sdt.isVisible();
								drawDropArrow(g, offset, rw * (float) UIConstants.DPIZoom,
										rh * (float) UIConstants.DPIZoom, isPainted);
							}

							// The channels are weighted red 2.5, green 5 and blue 1. A sum of 515
							// or less together with selection gives white text, and anything else
							// black. Example: grey 150 sums to 375 + 750 + 150 = 1275, so its text
							// stays black.
							double temp = cc.getRed() * 2.5 + cc.getGreen() * 5 + cc.getBlue();
							boolean isLight = temp <= 515.0;
							g.setPaint((isSelected && isLight) ? Color.WHITE : Color.BLACK);

							g.setTextMode((byte) 0);

							// The text starts 9 units in from the anchor, with its baseline 12
							// units below the top edge of the box.
							g.drawString(text, 9f * (float) UIConstants.DPIZoom,
									12f * (float) UIConstants.DPIZoom - rh * (float) UIConstants.DPIZoom, true);

							g.setPaint(c);
							g.draw(sp);

							// The three bars are placed inside the box at x 6.5, starting 12 units
							// below its top and stepping up by 5. The final translate returns to
							// the anchor, since 12 - rh - 10 + rh - 2 = 0 in DPI units.
							g.translate(6.5 * (float) UIConstants.DPIZoom,
									12 * (float) UIConstants.DPIZoom - rh * (float) UIConstants.DPIZoom);
							g.fill(mashu);
							g.translate(0, -dis1);
							g.fill(mashu);
							g.translate(0, -dis1);
							g.fill(mashu);
							g.translate(-6.5 * (float) UIConstants.DPIZoom, rh * (float) UIConstants.DPIZoom - mhi);
						}

						// Reverses the anchor translate so the next control starts from the same
						// origin; the clip is restored after it.
						g.translate(-(offset[0] - xOffset) * zoom, -offset[1] * zoom);

						g.setClip(clip);
					}
				}

				// Unless flag 10 is set, se climbs to its parent for as long as the parent wraps
				// it with exactly one position on each side (isNestedIn). Nested controls
				// therefore share one outline, drawn for the outermost of them.
				while (!se.isFlag10()) {
					ShapeElement cp1 = sdt.getParentOf(se);
					if (cp1 == null || !isNestedIn(doc, se, cp1))
						break;

					se = cp1;
				}

				GeneralPath path = buildFilterPath(doc, editor, ln, se, gx, gy);

				// The path is in unzoomed units, so the graphics are scaled by zoom and the stroke
				// is 1/zoom wide, giving a one-pixel line at any zoom. Example: zoom 2 gives
				// stroke 0.5, drawn 1 pixel wide.
				g.scale(zoom, zoom);
				g.setStroke(new BasicStroke(1.0f / zoom));

				if (path != null)
					g.draw(path);

				g.scale(1 / zoom, 1 / zoom);

				// Stroke and paint were captured before this control's drawing. They are put back
				// so the next control and the other painters start from the same state.
				g.setStroke(gstroke);
				g.setPaint(gcolor);
			}
		}

		// Font and transform go back to what the caller had set.
		g.setFont(font);
		g.setTransform(gat);
	}


	/**
	 * Shows, positions or hides the validation dropdown for the control that contains the
	 * selection, and paints its flag tab. Only controls of type 6, 7 or 8 show the dropdown; other
	 * outcomes hide it, and some also clear the editor hint. The dropdown is fetched from the
	 * editor on each call, so a later call for another node can change what this call set.
	 */
	private static void paintFlag(FontConfig app2, app.doc.model.DocumentModel model, TextEditor edi, LayoutNode page, float curLeft,
			float cutTop, float f) {

		// x and y start as the node origin. They are moved back into the body when a frame is
		// redirected to its anchor.
		float x = curLeft, y = cutTop;
		long[] bounds = edi.getSelectionData();

		// coord2 is the start of the first selection range, and block is its type bits. block
		// tells whether the selection lies in the same group as the node.
		long coord2 = Math.min(bounds[2], bounds[3]);
		long block = BitMaskUtil.getTypeBits(coord2);

		long start = page.getStart(model);
		long end = page.getEnd(model);

		// A frame uses the range of its row collection. A type-8 node holding a table at coord2
		// uses the range of the first following node that reaches coord2. When the leaf at coord2
		// belongs to another anchor, the method returns without touching the dropdown.
		if (page.getType() == 18) {
			app.doc.model.TextRun rows = ((TextFrame) page).getRowCollection();
			start = rows.getStartPosition(model);
			end = rows.getEndPosition(model);
		} else if(TableHelper.hasTableAt(model, coord2) && page.getType() == 8){
			Anchor anchor = LayoutUtils.asAnchor(LayoutUtils.findLeafAt2(edi, coord2, false));
			int id = ((Anchor)page).getAnchorId();
			if(anchor == null || id != anchor.getAnchorId()){
				return;
			}

			LayoutNode node = anchor;
			while(node != null && coord2 > node.getEnd(model)){
				node = node.getNext();
			}

			if(node != null && page != node){
				start = node.getStart(model);
				end = node.getEnd(model);
			}
		}

		// 选区末端不在当前范围内,返回.
		if (block == BitMaskUtil.getTypeBits(start) && (bounds[3] < start || bounds[3] > end)) {
			return;
		}

		ValidationDropdown drop = edi.getValidationDropdown();
		ValidationHint hint = edi.getHint();

		// 获取items
		ArrayList items = collectItems(model, edi, page, bounds);

		// 没有flag,隐藏弹出菜单
		int index = findContainingSegment(model, edi, items, bounds);
		// No containing control was found. A frame that has overlapping controls but does not
		// start at its row collection start returns without touching the dropdown; otherwise the
		// dropdown is hidden and the hint cleared.
		if (items == null || index == -1) {
			if (page.getType() == 18) {
				ArrayList it = collectItemsFor(model, page);
				TextFrame tf = (TextFrame) page;
				if (it != null && it.size() != 0) {
					if (tf.getStartPos(model) != tf.getRowCollection().getStartPos(model)) {
						return;
					}
				}
			}

			if (drop != null) {
				drop.setVisible(false);
			}
			if (hint != null) {
				edi.setHint(null);
			}
			return;
		}

		// A frame whose object type is 7 and that has no controls is redirected to its anchor, the
		// same way paintMarkers does it. The items are then collected again for the frame or for
		// its anchor node.
		if (page.getType() == 18) {
			TextFrame frame = (TextFrame) page;
			ISolidObject shape = frame.getSolidObject();
			if ((items == null || (items != null && items.size() == 0))
					&& page.getType() == 18
					&& shape.getObjectType() == 7) {
				long pos = model.getPosition(shape.getPositionID());
				bounds = new long[4];
				bounds[0] = 1;
				bounds[2] = pos;
				bounds[3] = bounds[2] + 1;
				
				if(shape != null){
					java.awt.geom.Rectangle2D rect = ShapeUtils.getShapeBounds(shape, 1.0, 1.0, null);
					if(rect != null){
						x -= (rect.getX() + frame.getOffsetX());
						y -= (rect.getY() + frame.getOffsetY());
					}
				}

				page = LayoutUtils.getNodeAtOffset(edi, pos, false);
				
			}
			items = collectItems(model, edi, page, bounds);
		}
		// With the feature enabled there is no dropdown at all: it is hidden, the hint is cleared,
		// and nothing is drawn.
		if (DocumentViewUtils.isFeatureEnabled(edi.getMainControl())) {
			if (drop != null) {
				drop.setVisible(false);
			}
			if (hint != null) {
				edi.setHint(null);
			}
			return;
		}
		// index came from findContainingSegment, which chose the last control of type 6, 7 or 8
		// that contains the trimmed selection.
		ShapeElement cc = (ShapeElement) items.get(index);

		// 选区在cc范围内,则画边框和flag;如果不在cc范围内则隐藏弹出菜单
		if (bounds[0] <= 1 && (coord2 >= start && coord2 < end || cc.getPosAttr(model) > start && cc.getPosAttr(model) <= end)
				|| block == 3458764513820540928L
				|| block == 4611686018427387904L) {

			// 获取占位符属性
			CellFormat format = model.getEditor();
			// The run attributes of the style at the control start are scanned. A record value of
			// 2 ends the method with the dropdown hidden.
			int type =  model.getStyleCodeAt(cc.getSizeAttr(model));
			int[] ids = format.getRunAttrs(type);
			
			if (ids != null) {
				int size = format.countRecords(ids);
				for (int i = 0; i < size; i++) {
					int mode = format.getRecordValue(ids, i);
					if (mode == 2) {
						if (drop != null) {
							drop.setVisible(false);
						}
						return;
					}
				}
			}

			// 隐藏cc
			if (cc.isHidden() || cc.getLayer() == 2) {
				// 隐藏弹出菜单
				if (drop != null) {
					drop.setVisible(false);
				}
				return;
			}

			// 检测下拉菜单状态
			if (drop == null) {
				// The dropdown is created for the editor on first need. When one exists but is
				// configured for another control, its open list is closed first.
				ValidationDropdown.openFor(edi);
				drop = edi.getValidationDropdown();
			} else if (cc != drop.getValidation()) {
				drop.closeDropdown();
			}

			// Controls in a table get a flag with no 2-unit extension below, except in mode 1.
			boolean inTable = false;
			if(TableHelper.hasTableAt(model, cc.getSizeAttr(model)) && cc.getMode() != 1){
				inTable = true;
			}

			// leftbound comes from getEdgeBounds. Index 0 and 1 are the left and top of the flag;
			// index 2 is both the horizontal offset handed to the dropdown and the flag height. A
			// null result skips the flag and hides the dropdown.
			float[] leftbound = getEdgeBounds(edi, page, cc, x, y);
			LayoutNode prev = LayoutUtils.findLeafAt2(edi, cc.getPosAttr(model) - 1, false);
			LayoutNode sec = null;
			// 画边框
			if (leftbound != null && prev != null) {
				// The flag starts 2 DPI units right of the left bound.
				float left = leftbound[0] + 2 * (float) UIConstants.DPIZoom;
				float top = leftbound[1];
				
				java.awt.Color dark = cc.getColor() == null ? new java.awt.Color(150, 150, 150) : cc.getColor();
				// Each channel is raised by half and capped at 255, giving the light flag fill;
				// the values reach the Color constructor in red, green, blue order. Example: grey
				// 150 becomes 225, and a channel of 200 becomes 255.
				float flagColorRed = dark.getRed() * 1.5f > 255 ? 255 : dark.getRed() * 1.5f;
				float flagColorBlue = dark.getGreen() * 1.5f > 255 ? 255 : dark.getGreen() * 1.5f;
				float flagColorGreen = dark.getBlue() * 1.5f > 255 ? 255 : dark.getBlue() * 1.5f;
				java.awt.Color flag = new java.awt.Color((int) flagColorRed, (int) flagColorBlue, (int) flagColorGreen);
				java.awt.Color color = flag;
				// 如果当前选区正好是cc,则改用选中时的边框颜色.
				if (cc.getSizeAttr(model) == bounds[2] && cc.getPosAttr(model) == bounds[3]) {
					// When the selection is exactly the control, the colour handed to the dropdown
					// switches to a selection colour: opaque grey when UIConstants.OS is 1,
					// translucent blue otherwise. The flag fill below still uses the lighter
					// colour.
					if(UIConstants.OS == 1) 
						color = new java.awt.Color(145,145,157);
					else
						color = new java.awt.Color(0,0,200,50);
				}

				// The flag is 15.5 DPI units wide, 27.5 for type 8. This width is not multiplied
				// by the zoom, while the flag's height is.
				float width = 15.5f * (float) UIConstants.DPIZoom;
				if (cc.getType() == 8) {
					width = 27.5f * (float) UIConstants.DPIZoom;
				} 

				// Types other than 6, 7 and 8 hide the dropdown and stop here, after the colour
				// work above.
				if (cc.getType() != 8 && cc.getType() != 7 && cc.getType() != 6) {
					// 隐藏弹出菜单
					if (drop != null) {
						drop.setVisible(false);
					}
					return;
				}else{
					drop.setVisible(true);
				}

				// Outside tables the offset grows by 2 adjusted units. configure receives it
				// zoomed and rounded to the nearest pixel. Example: 14.3 at zoom 1.5 is 21.45,
				// plus 0.5 truncates to 21.
				float offset = leftbound[2];
				if(!inTable)
					offset += UIConstants.DPIAdjust(2.0f);
				drop.configure((int) (offset * f + 0.5), color, cc);

				float spacing = offset - prev.getContainer().getSpacingBefore();
				if (prev.getContainer().getNextSibling() == null) {
					float parentSpacing = spacing - prev.getContainer().getParent().getSpacingBefore();
				}

				boolean empty = cc.isFlag10() ? true : false;

				// isSeg is true when every position from the control's last position to the end of
				// the text run holding its start is an empty, type-68 leaf.
				boolean isSeg = isEmptyRange(edi, cc.getPosAttr(model) - 1, model
						.getLeafElement(cc.getSizeAttr(model)).getEndPosition(model) - 1);

				// For frames, the containment test below uses the frame's own range rather than
				// its row collection's.
				if (page.getType() == 18) {
					TextFrame frame = (TextFrame) page;
					start = frame.getStartPos(model);
					end = frame.getEndPos(model);
				}

				boolean blongCC  = false;
				// For these two type-bits values the control also counts as belonging here when
				// the anchor at its last position is this type-8 node's anchor.
				if(block == 3458764513820540928L || block == 4611686018427387904L) {
					Anchor owner = LayoutUtils.getNodeAtOffset(edi, cc.getPosAttr(model)-1, false);
					if(owner!=null && page.getType() == 8){
						if(owner.getAnchorId() == ((Anchor)page).getAnchorId())
							blongCC = true;
					}
				}

				// The flag is drawn only in the node where the control ends, that is with the end
				// in (start, end], so a control spread over several nodes gets one flag.
				if ((cc.getPosAttr(model) > start && cc.getPosAttr(model) <= end) || blongCC) {
					long position = cc.getSizeAttr(model);
					// 文本框中,位置取不早于文本框的起始位置
					if(page.getType() == 18){
						// Inside a frame the lookup position is clamped to the frame start, so the
						// leaf is found within the frame.
						long startPos = ((TextFrame)page).getStartPos(model);
						if (startPos > position) {
							position = startPos;					
						}
					}
					
					ParagraphNode node2 = LayoutUtils.findLayoutNode(edi, position, false);
					boolean bufferZone = false;
					// A paragraph node with role 2 applies the first repositioning rule below,
					// even to empty controls.
					if (node2 != null && node2.getRole() == 2){
						bufferZone = true;
					}
					// 重新定位光标位置
					if (!empty && !isSeg || bufferZone) {
						// The dropdown is anchored at the end of the paragraph node when that
						// comes before the control end, and at the control end otherwise. Empty or
						// trailing-empty controls outside role 2 always use the control end.
						if(node2 != null && node2.getEnd(model) < cc.getPosAttr(model)){
							ValidationDropdown.repositionFor(edi, node2.getEnd(model), false);
						} else {
							ValidationDropdown.repositionFor(edi, cc.getPosAttr(model), false);
						}
					}else{
						ValidationDropdown.repositionFor(edi, cc.getPosAttr(model), false);
					}
					sec = LayoutUtils.findLeafAt2(edi, position, false);

					// Inside a table, when the control's start and end leaves sit in different
					// containers and the control is not empty, the flag moves right by the cell
					// width minus the margins and trailing spacing of the dropdown cell's
					// container.
					if (!cc.isFlag10() && TableHelper.hasTableAt(model, cc.getSizeAttr(model))) {
						LayoutNode node = LayoutUtils.findLeafAt2(edi, drop.getCellPos(), true);
						long size = cc.getSizeAttr(model);
						LayoutNode p = TableHelper.getTableAt(size, model);
						LayoutNode cell = CursorFinder.findCursorAt(CursorFinder.locateCursor(p, edi), size, false);
						if (node != null && node.getContainer() != null && cell != null) {
							prev = LayoutUtils.findLeafAt2(edi, cc.getPosAttr(model)-1, false);
							if(sec != null && prev != null && sec.getContainer() != prev.getContainer()){
								if(!empty && !isSeg){
									left += cell.getLayoutBox().getWidth()
											- (node.getContainer().getMarginStart() + node.getContainer().getMarginEnd() + node.getContainer().getSpacingAfter());
								}
							}
						}
					}

					// For role-1 frames and role-2 type-8 nodes, the flag is placed relative to
					// the start leaf's position and its container's trailing spacing.
					if (page.getType() == 18 && page.getRole() == 1
							|| page.getRole() == 2 &&  page.getType() == 8) {
						top += sec.getY();
						left += sec.getContainer().getSpacingAfter() - sec.getX() - sec.getPadding();
					}
					// The flag is drawn in device units from here: the translate is zoomed, and
					// the path below uses the zoomed height directly.
					app2.translate(left * f, top * f);
					java.awt.geom.GeneralPath path = new java.awt.geom.GeneralPath();
					// In tables the flag is leftbound[2] tall after zoom; elsewhere it is 2 DPI
					// units taller. The dropdown button is sized one pixel shorter than the flag.
					if(inTable){
						path.moveTo(0, 0);
						path.lineTo(width, 0);
						path.lineTo(width, leftbound[2] * f);
						path.lineTo(0, leftbound[2] * f);
						path.lineTo(0, 0);
						path.closePath();

						drop.resizeButton((int) width, (int)( leftbound[2] * f - 1));
					}else{
						path.moveTo(0, 0);
						path.lineTo(width, 0);
						path.lineTo(width, (leftbound[2] + 2 * (float) UIConstants.DPIZoom) * f);
						path.lineTo(0, (leftbound[2] + 2 * (float) UIConstants.DPIZoom) * f);
						path.lineTo(0, 0);
						path.closePath();

						drop.resizeButton((int) width, (int)( (leftbound[2] + 2 * (float) UIConstants.DPIZoom) * f - 1 ));
					}

					// The light colour fills the flag, and only layer-0 controls also get a dark
					// outline.
					app2.setPaint(flag);
					app2.fill(path);
					// 画边框
					if (cc.getLayer() == 0) {
						app2.setPaint(dark);
						app2.draw(path);
					}
					app2.translate(-left * f, -top * f);
				}

				// Repaints the dropdown whether or not the flag was drawn, since its visibility,
				// size or position may have changed above.
				drop.repaint();
			} else {
				// 隐藏弹出菜单
				if (drop != null) {
					drop.setVisible(false);
				}
			}
			return;
		}

		// 选区不在cc范围内,隐藏弹出菜单
		if (block == BitMaskUtil.getTypeBits(start) && block == 0) {
			// The selection is outside every control. When the node start and the selection both
			// carry type bits 0, the dropdown is hidden and the hint cleared. On a type-8 node
			// whose anchor differs from the one at the selection, the method returns first and
			// leaves both alone.
			if (page.getType() == 8) {
				Anchor anchor = (Anchor) page;
				if (LayoutUtils.findNodeAtPosition(edi, coord2).getAnchorId() != anchor.getAnchorId()) {
					return;
				}
			}
			if (drop != null) {
				drop.setVisible(false);
			}
			if (hint != null) {
				edi.setHint(null);
			}
		}
	}			

	/**
	 * Draws an 18-unit square with a blue plus beside type-10 controls that touch the selection
	 * and where the control or its neighbouring control has flag 6. The position comes from
	 * caretPosition, relative to the node origin.
	 */
	private static void paintExpandIcon(FontConfig app2, app.doc.model.DocumentModel model, TextEditor edi, LayoutNode page, float curLeft,
			float cutTop, float f) {
		float x = curLeft, y = cutTop;

		long[] bounds = edi.getSelectionData();
		// With the feature enabled no icon is drawn.
		if (DocumentViewUtils.isFeatureEnabled(edi.getMainControl()))
			return;

		SdtController sdt = ContentControls.getFormStore(model);
		ArrayList items = null;
		if (sdt != null)
			items = collectItems(model, edi, page, bounds);
		else
			return;

		if (items == null) {
			return;
		}

		// Controls are examined in list order; the first one whose type is neither 9 nor 10 ends
		// the loop.
		for (Object item : items) {
			ShapeElement cc = (ShapeElement) item;
			int type = cc.getType();
			if (type != 9 && type != 10) {
				break;
			}

			ShapeElement[] input = sdt.getControlsIn(bounds[2], bounds[3], false);

			// For a type-9 control with at most two controls in the first selection range: a
			// selection running past the control into an empty trailing part ends the method.
			// Otherwise cc switches to the last type-10 control among them.
			if (input != null && input.length <= 2 && type == 9) {
				if(bounds[3] > cc.getPosAttr(model) && isEmptyRange(edi, cc.getPosAttr(model) - 1, model
						.getLeafElement(cc.getSizeAttr(model)).getEndPosition(model) - 1))
					return;

				for (int i = 0; i < input.length; i++) {
					if (input[i].getType() == 10) {
						cc = input[i];
					}
				}
			}

			// Controls for which hasMarkedRow holds are skipped.
			if (ContentControls.hasMarkedRow(model, cc)) {
				continue;
			}

			ShapeElement parentGroup = sdt.getControl(sdt.findNeighborControl(cc, 1));

			// type still holds the type from before any switch above, so a type-9 item is skipped
			// here even after cc moved to a type-10 control. A neighbour is also required, and
			// flag 6 on either the neighbour or the control.
			if (parentGroup == null || type != 10
					|| !parentGroup.isFlag6() && !cc.isFlag6()) {
				continue;
			}

			// A layer-2 control ends the whole method, not just this iteration.
			if (cc.getLayer() == 2) {
				return;
			}

			Paint old = app2.getPaint();
			java.awt.Color dark = cc.getColor();
			// bound holds x and y of the icon's bottom-left corner in unzoomed units; a null
			// result ends the method.
			float[] bound = caretPosition(edi, cc, page, x, y);

			if (bound == null) {
				return;
			}

			Shape clip = app2.getClip();
			// The clip is lifted so the icon may extend outside the node, and it is restored at
			// the end of the iteration.
			app2.setClip(null);

			float left = bound[0], top = bound[1];

			Rectangle rect = new Rectangle();
			// After the zoomed translate the icon is drawn in fixed pixel units, upward from the
			// anchor. It consists of an 18 by 18 outline from (0, -18) to (18, 0), a white 16 by
			// 15.5 ground, then a tint at alpha 50 over a 17 by 17 square.
			app2.translate(left * f, top * f);
			rect.setRect(1.5, -16.5, 17, 17);
			java.awt.geom.GeneralPath path = new java.awt.geom.GeneralPath();
			path.moveTo(0, 0);
			path.lineTo(18, 0);
			path.lineTo(18, -18);
			path.lineTo(0, -18);
			path.closePath();
			if(cc.getColor() == null)
				app2.setPaint(new java.awt.Color(150,150,150));
			else
				app2.setPaint(dark);
			app2.draw(path);
			app2.setPaint(old);
			if(cc.getColor() == null){
				app2.setPaint(new java.awt.Color(255,255,255));
				Rectangle rect2 = new Rectangle();
				rect2.setRect(2, -16, 16, 15.5);
				app2.fill(rect2);
				app2.setPaint(new java.awt.Color(150,150,150,50));
			}else{
				app2.setPaint(new java.awt.Color(255,255,255));
				Rectangle rect2 = new Rectangle();
				rect2.setRect(2, -16, 16, 15.5);
				app2.fill(rect2);
				app2.setPaint(new java.awt.Color(dark.getRed(),dark.getGreen(),dark.getBlue(), 50));
			}
			app2.fill(rect);
			app2.setPaint(old);

			// 画 +
			java.awt.geom.GeneralPath path2 = new java.awt.geom.GeneralPath();
			// The plus is a 12-corner polygon with 4-unit-wide arms spanning x 3 to 15 and y -15
			// to -3, centred at (9, -9) inside the square.
			path2.moveTo(7, -3);
			path2.lineTo(11, -3);

			path2.lineTo(11, -7);
			path2.lineTo(15, -7);
			path2.lineTo(15, -11);
			path2.lineTo(11, -11);

			path2.lineTo(11, -15);
			path2.lineTo(7, -15);
			path2.lineTo(7, -11);
			path2.lineTo(3, -11);
			path2.lineTo(3, -7);
			path2.lineTo(7, -7);
			path2.lineTo(7, -3);

			path2.closePath();
			app2.setPaint(new java.awt.Color(74,125,177));
			app2.fill(path2);

			app2.translate(-left * f, -top * f);
			app2.setClip(clip);
		}
	}

	/**
	 * Highlights the control under a stored point. The form store keeps a position and a point;
	 * this method fills or outlines the control whose outline contains the point, searching
	 * neighbouring nodes when the control spans several.
	 */
	private static void paintHighlights(FontConfig app2, app.doc.model.DocumentModel model, TextEditor edi, LayoutNode page, float curLeft,
			float cutTop, float f) {
		SdtController sdt = ContentControls.getFormStore(model);

		if (sdt == null || page == null)
			return;

		// Only a node whose start has the same type bits as the stored position is considered.
		long pos = sdt.getSavedPos();
		if(BitMaskUtil.getTypeBits(page.getStart(model)) != BitMaskUtil.getTypeBits(pos))
			return;


		java.awt.Point pt = sdt.getAnchorPoint();
		// A frame is replaced by the node at the stored position. A missing point or node ends the
		// method.
		if(page.getType() == 18)
			page = LayoutUtils.findNodeAtPosition(edi, pos);

		if (pt == null || page == null)
			return;

		// items holds form-store indexes of the controls at the stored position.
		ArrayList items = sdt.getControlIndexesAt(pos);			

		if (items == null) {
			return;
		}

		long start = page.getStart(model);
		long end = page.getEnd(model);				

		// The point is moved to node-local device units here, and divided by the zoom for the hit
		// test below.
		int x = (int) (pt.getX() - page.getX() * f);
		int y = (int) (pt.getY() - page.getY() * f);

		long[] bounds = edi.getSelectionData();			
		ShapeElement parentGroup;
		boolean feature = DocumentViewUtils.isFeatureEnabled(edi.getMainControl());

		// Alpha for the i-th control: the first two get 30, later ones fade down to 4, and from
		// the 21st control on alpha is 0. Example: the third control gets 28.
		int[] catten = { 30, 30,28,26,24,22,20,20,18,16,14,12,10,10,6,4,4,4,4,4,4};
		for (int i = 0; i < items.size(); i++) {
			ShapeElement cc = sdt.getControl((Integer) items.get(i));
			long begin = cc.getSizeAttr(model);
			long stop = cc.getPosAttr(model);
			int type = cc.getType();
			// The first control lying outside the node's range ends the whole method, so later
			// controls are not examined.
			if (stop <= start || begin >= end){
				return;
			}
			boolean isSelection = true;
			// isSelection stays true only when no selection range overlaps the control. Overlap
			// means a range starts before the control end and ends after the control start.
			// Example: a caret at 15 overlaps a control spanning 10 to 20, so isSelection is false
			// and an outline is drawn instead of a fill.
			for (int k = 1; k <= bounds[0]; k++){
				if(bounds[k * 2] < stop && bounds[k * 2 + 1] > begin){
					isSelection = false;
					break;
				}
			}

			// Only layer-0 controls are highlighted: without the feature every type but 11, with
			// it only types 9 and 10.
			if(cc.getLayer() != 0)
				continue;
			if (!feature) {
				if (type == 11) {
					continue;
				}
			} else {
				if (type != 9 && type != 10) {
					continue;
				}
			}

			int alpha = 0;
			if(i<20)
				alpha = catten[i] ;

			java.awt.Color dark = cc.getColor();
			// Controls without a colour use grey 128, and for them the outline colour is the
			// translucent tint too.
			if(dark == null)
				dark = new java.awt.Color(128,128,128);
			java.awt.Color color = new java.awt.Color(dark.getRed(),dark.getGreen(), dark.getBlue(), alpha);
			if(cc.getColor() == null) dark =  color;

			// Climbs to the outermost control that wraps cc with one position on each side, the
			// same rule paintMarkers uses, so the hover area matches the drawn outline.
			while(!cc.isFlag10() && (parentGroup = sdt.getParentOf(cc)) != null && isNestedIn(model, cc, parentGroup)){
				cc = parentGroup;
			}

			// A null outline ends the whole method rather than moving on to the next control.
			java.awt.geom.GeneralPath path = buildFilterPath(model, edi, page, cc, curLeft, cutTop);
			if (path == null) {
				return;
			}
			boolean hit = path.contains(x / f, y / f);
			if(!hit){
				// The control started before this node, so previous nodes are tried one by one.
				// Each gets its own outline, and the point is moved to that node's origin. The
				// search stops on a hit, or after trying a node that starts at or before the
				// control start.
				if(page.getStart(model) > cc.getSizeAttr(model)){// 如果cc属于上一个page,则需要把前一个page的path也要生成,并判断是否选中
					LayoutNode prev = page.getPrevious();
					while(prev != null){
						java.awt.geom.GeneralPath prevPath = buildFilterPath(model, edi, prev, cc, curLeft, cutTop);
						if(prevPath != null && prevPath.contains((pt.getX() - prev.getX() * f) / f, (pt.getY() - prev.getY() * f) / f)){
							hit = true;
							break;
						}
						if(prev.getStart(model) > cc.getSizeAttr(model)){
							prev = prev.getPrevious();
						} else {
							break;
						}
					}
				}
			}
			if(!hit){
				// The same search runs forward through the following nodes when the control ends
				// after this node.
				if(page.getEnd(model) < cc.getPosAttr(model)){//如果cc属于下一个page,则需要把下一个page的path也要生成,并判断是否选中
					LayoutNode next = page.getNext();
					while(next != null){
						java.awt.geom.GeneralPath nextPath = buildFilterPath(model, edi, next, cc, curLeft, cutTop);
						if(nextPath != null && nextPath.contains((pt.getX() - next.getX() * f) / f, (pt.getY() - next.getY() * f) / f)){
							hit = true;
							break;
						}
						if(next.getEnd(model) < cc.getPosAttr(model)){
							next = next.getNext();
						} else {
							break;
						}
					}
				}
			}

			// With no selection overlap the outline is filled, except type 3, which gets nothing.
			// With an overlap it is stroked in the full colour.
			if (path != null && hit) {
				Paint oldPaint = app2.getPaint();
				app2.setColor(color);
				// The outline is in unzoomed units, so the graphics are scaled by f for drawing
				// and scaled back afterwards.
				app2.scale(f, f);
				// 选区与该元素不相交时画色块,否则画色框
				if (isSelection) {// 色块
					if(type != 3)
						app2.fill(path);
				}else {// 色框
					app2.setColor(dark);
					app2.draw(path);
				}
				app2.scale(1 / f, 1 / f);

				app2.setPaint(oldPaint);
			}
		}		
	}

	/**
	 * Merges all selection ranges into one span from the smallest to the largest position, and
	 * asks the form store for the controls in it for this node. Returns null when there is no
	 * range or no form store. Example: {2, 0, 40, 45, 30, 32} queries 30 to 45.
	 */
	private static ArrayList collectItems(app.doc.model.DocumentModel model, TextEditor edi, LayoutNode page, long[] bounds) {
		ArrayList ret = null;
		if (bounds == null || bounds[0] < 1) {
			return ret;
		}
		SdtController sdt = ContentControls.getFormStore(model);
		if (sdt == null) {
			return ret;
		}
		long start = Math.min(bounds[2], bounds[3]);
		long end = Math.max(bounds[2], bounds[3]);

		for (int i = 1; i < bounds[0]; i++) {
			start = Math.min(start, Math.min(bounds[i * 2 + 2], bounds[i * 2 + 3]));
			end = Math.max(end, Math.max(bounds[i * 2 + 2], bounds[i * 2 + 3]));
		}

		// When the span reaches into another type-3 node, or ends exactly at a paragraph end, one
		// position is dropped from its end before the query.
		if (hasBreakBetween(edi, start, end)) {
			end-=1;
		}
		ret = sdt.collectSelectedControls(edi, page, ret, start, end);
		return ret;
	}

    /**
     * Draws the button tab of a layer-1 control of type 3 or 4 at its label anchor, with its icon.
     * Any other control, or a null node, draws nothing.
     */
    public static void drawFilterButton(FontConfig g, DocumentModel doc, TextEditor editor, LayoutNode node, float pageX, float pageY, float zoom, ShapeElement ce) {
        // The clip is read before the early returns, and it is restored only on the path that
        // lifts it.
        Shape clip = g.getClip();
        if (ce.getLayer() != 1 || node == null) {
            return;
        }

        float btnWidth = 0.0f;
        float btnHeight = 0.0f;
        int ceType = ce.getType();
        float dpi = (float)UIConstants.DPIZoom;
        // Type 3 gets a 23 by 21 tab and type 4 a 33 by 24 tab; type 4 with flag 1 draws nothing.
        if (ceType == 3) {
            btnWidth = 23.0f * dpi;
            btnHeight = 21.0f * dpi;
        } else if (ceType == 4) {
            if (ce.isFlag1()) {
                return;
            }
            btnWidth = 33.0f * dpi;
            btnHeight = 24.0f * dpi;
        } else {
            return;
        }

        g.setClip(null);
        ValidationState vState = editor.getValidationState();
        float[] offsets = computeLayoutOffsets(editor, node, ce, pageX, pageY);
        // The tab starts 4 DPI units left of the anchor and spans from 2 units above the baseline
        // up to btnHeight, in fixed pixel units after the zoomed translate.
        g.translate((offsets[0] - 4.0f * dpi) * zoom, offsets[1] * zoom);
        g.setStroke(new BasicStroke(1.0f));
        float base = 0.0f;
        GeneralPath path = new GeneralPath();
        path.moveTo(base, -2.0f * dpi);
        path.lineTo(base + btnWidth, -2.0f * dpi);
        path.lineTo(base + btnWidth, -btnHeight);
        path.lineTo(base, -btnHeight);
        path.lineTo(base, -2.0f * dpi);
        path.closePath();

        // Fill order: white, then the control tint at alpha 73, then a grey or full-colour overlay
        // chosen by validation state and layer.
        g.setPaint(Color.WHITE);
        g.fill(path);
        Color fillColor = ce.getColor() == null ? new Color(150, 150, 150) : ce.getColor();
        g.setPaint(new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), 73));
        g.fill(path);
        if (vState != null || ce.getLayer() == 1) {
            g.setPaint(new Color(197, 197, 197));
            g.fill(path);
        } else {
            g.setPaint(fillColor);
            g.fill(path);
        }

        int iconPad = UIConstants.DPIAdjust(3);
        g.translate(iconPad, 0);
        // Type 3 shows image 2397. It shows image 6606 instead when, without the feature, flag 2
        // or flag 1 is set, or when nothing is selected.
        if (ce.getType() == 3) {
            ISolidObject[] selected = editor.getShapeMediator().getSelectedObjects();
            boolean writeMode = DocumentViewUtils.isFeatureEnabled(editor.getContext());
            Image icon = ImageLoader.getImageFor(2397, true);
            if ((!writeMode && (ce.isFlag2() || ce.isFlag1())) || selected == null) {
                icon = ImageLoader.getImageFor(6606, true);
            }
            g.drawImage(icon, 0, (int)((float)UIConstants.DPIAdjust(2) - btnHeight), null);
        }
        // Type 4 shows image 6541 and a grey arrow drawn by EBeanUtilities.drawArrow.
        if (ce.getType() == 4) {
            g.drawImage(ImageLoader.getImageFor(6541, true), 0, (int)((float)iconPad - btnHeight), null);
            g.setPaint(Color.GRAY);
            EBeanUtilities.drawArrow(g, -UIConstants.DPIAdjust(14), UIConstants.DPIAdjust(22), iconPad, 0, null);
        }
        // The two translates are undone in reverse order, then the clip is restored.
        g.translate(-iconPad, 0);
        g.translate(-(offsets[0] - 4.0f * dpi) * zoom, -offsets[1] * zoom);
        g.setClip(clip);
    }

    /**
     * Draws the dropdown arrow at the right end of a label box that is offsets[2] + xOff wide and
     * yOff tall above the current origin, optionally on a 33-pixel grey button. The translate
     * inside is reversed before returning.
     */
    private static void drawDropArrow(FontConfig g, float[] offsets, float xOff, float yOff, boolean drawBackground) {
        float btnWidth = (float)UIConstants.DPIAdjust(33);
        float iconPad = (float)UIConstants.DPIAdjust(3);
        if (drawBackground) {
            // The button's right edge meets the label's right edge.
            float baseX = offsets[2] + xOff - btnWidth;
            GeneralPath path = new GeneralPath();
            path.moveTo(baseX, 0.0f);
            path.lineTo(baseX + btnWidth, 0.0f);
            path.lineTo(baseX + btnWidth, -yOff);
            path.lineTo(baseX, -yOff);
            path.lineTo(baseX, 0.0f);
            path.closePath();
            g.setPaint(new Color(197, 197, 197));
            g.fill(path);
        }
        // The icon starts 3 adjusted pixels inside the button, and the final translate is the
        // exact negation of this one.
        g.translate((double)(offsets[2] + xOff - (btnWidth - iconPad)), 0.0);
        g.drawImage(ImageLoader.getImageFor(6541, true), 0, (int)(iconPad - yOff), null);
        g.setPaint(Color.GRAY);
        EBeanUtilities.drawArrow(g, -UIConstants.DPIAdjust(14), UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(3), 0, null);
        g.translate((double)(btnWidth - iconPad - offsets[2] - xOff), 0.0);
    }

    /**
     * Builds the outline around control ce within node, in unzoomed units relative to (pageX,
     * pageY). It finds the leaves, their parent lines and the containers at the control's first
     * and last position, and narrows them to the part inside node and to table cells where needed.
     * It then hands them to one of four tracers chosen by the containers' side values, and returns
     * null whenever a needed layout node is missing.
     */
    private static GeneralPath buildFilterPath(DocumentModel doc, TextEditor editor, LayoutNode node, ShapeElement ce, float pageX, float pageY) {
        CellFormat cellFormat = doc.getEditor();
        // A placeholder record of value 2 at the control start means no outline.
        int[] recFlags = cellFormat.getPlaceholderIds(doc.toIndex(ce.getSizeAttr(doc)));
        if (recFlags != null) {
            int count = cellFormat.countRecords(recFlags);
            for (int k = 0; k < count; ++k) {
                if (cellFormat.getRecordValue(recFlags, k) == 2) {
                    return null;
                }
            }
        }
        GeneralPath path = new GeneralPath();
        // containerType is the ancestor type at which the tracers stop summing offsets: 8 for a
        // frame, otherwise the node's own type.
        int containerType = 8;
        if (node != null && node.getType() != 18) {
            containerType = node.getType();
        }

        long startPos = ce.getSizeAttr(doc);
        // endPos is the control's last position, one less than its exclusive end.
        long endPos = ce.getPosAttr(doc) - 1L;
        // The control must start with the marker character tested here; any other character gives
        // no outline.
        if (doc.getCharAt(startPos) != '\u0014') {
            return null;
        }
        // clamp the start to the beginning of the containing node
        if (startPos < node.getStartOffset(doc)) {
            // For frames the frame's own start is used. A clamped start at or beyond the control
            // end gives no outline, and a start without a leaf falls back to the control start.
            startPos = node.getStartOffset(doc);
            if (node.getType() == 18) {
                startPos = ((TextFrame)node).getStartPos(doc);
            }
            if (startPos >= ce.getPosAttr(doc)) {
                return null;
            }
            if (LayoutUtils.findLeafAt(editor, startPos, false) == null) {
                startPos = ce.getSizeAttr(doc);
            }
        }
        LayoutNode startLeaf = LayoutUtils.findLeafAt(editor, startPos, false);
        LayoutNode endLeaf = LayoutUtils.findLeafAt(editor, endPos, false);
        LayoutNode startContainer = LayoutUtils.findContainerAt(editor, startPos, false);
        LayoutNode endContainer = LayoutUtils.findContainerAt(editor, endPos, false);
        // A start position without a laid-out leaf gets one from findOrBuildLeaf, and its first
        // child is used; failing that there is no outline.
        if (startLeaf == null) {
            startLeaf = LayoutUtils.findOrBuildLeaf(editor, startPos, false, true);
            if (startLeaf == null) {
                return null;
            }
            startLeaf = startLeaf.getFirstChild();
            if (startLeaf == null) {
                return null;
            }
        }
        // sameFrame is true when the control begins or ends exactly on a line whose grandparent is
        // type 41 and reaches the far end. Only then may a type-41 grandparent lift an inline
        // control's line two levels.
        boolean sameFrame = spansFrame(doc, ce, ce.getSizeAttr(doc), ce.getPosAttr(doc), startLeaf, endLeaf);

        // startFrame is the start leaf's line. It is raised one level when its parent is type 2 or
        // 40, or two levels when its parent is type 41 for an inline control where sameFrame
        // holds.
        LayoutNode startFrame = startLeaf.getParent();
        if (startFrame.getParent().getType() == 2 || startFrame.getParent().getType() == 40) {
            startFrame = startFrame.getParent();
        } else if (startFrame.getParent().getType() == 41 && !ce.isBlockLevel() && sameFrame) {
            startFrame = startFrame.getParent().getParent();
        }
        // In a type-7 node an end without a leaf falls back to the leaf at the end of the node's
        // last child.
        if (endLeaf == null && node.getType() == 7) {
            LayoutNode lastChild = node.getLastChild();
            endLeaf = LayoutUtils.findLeafAt(editor, lastChild.getEndOffset(doc) - 1L, false);
            endContainer = lastChild;
        }
        if (endLeaf == null) {
            endLeaf = LayoutUtils.findOrBuildLeaf(editor, endPos, false, true);
            if (endLeaf == null) {
                return null;
            }
            endLeaf = endLeaf.getLastChild();
            if (endLeaf == null) {
                return null;
            }
        }
        LayoutNode endFrame = endLeaf.getParent();
        if (endFrame.getParent().getType() == 2 || endFrame.getParent().getType() == 40) {
            endFrame = endFrame.getParent();
        } else if (endFrame.getParent().getType() == 41 && !ce.isBlockLevel() && sameFrame) {
            endFrame = endFrame.getParent().getParent();
        }

        LayoutNode outerStartNode = startLeaf.getParent();
        // A container of any type other than 3 is replaced by the parent of the (possibly raised)
        // line.
        if (startContainer != null && startContainer.getType() != 3) {
            startContainer = startFrame.getParent();
        }
        if (endContainer != null && endContainer.getType() != 3) {
            endContainer = endFrame.getParent();
        }
        // When start and end fall in different segments and the node is type 8, the outline is cut
        // to this node. An earlier start moves to the node start, a later end to the node's last
        // position, and the lines and containers follow.
        Anchor startAnchor = LayoutUtils.getSegmentAt(editor, ce.getSizeAttr(doc));
        Anchor endAnchor = LayoutUtils.getSegmentAt(editor, ce.getPosAttr(doc));
        if (startAnchor.getIndex() != endAnchor.getIndex() && 
            node.getType() == 8) {
            if (startAnchor.getIndex() < ((Anchor)node).getIndex()) {
                Anchor anchor = (Anchor)node;
                long anchorStart = node.getStartOffset(doc);
                startLeaf = LayoutUtils.findLeafAt(editor, anchorStart, false);
                if (startLeaf == null) {
                    return null;
                }
                startFrame = startLeaf.getParent();
                if (startFrame.getParent().getType() == 2 || startFrame.getParent().getType() == 40) {
                    startFrame = startFrame.getParent();
                }
                sameFrame = spansFrame(doc, ce, anchorStart, ce.getPosAttr(doc), startLeaf, endLeaf);
                if (startFrame.getParent().getType() == 41 && !ce.isBlockLevel() && sameFrame) {
                    startFrame = startFrame.getParent().getParent();
                }
                startContainer = startFrame.getParent();
            }
            if (endAnchor.getIndex() > ((Anchor)node).getIndex()) {
                Anchor anchor = (Anchor)node;
                endPos = node.getEndOffset(doc) - 1L;
                endLeaf = LayoutUtils.findLeafAt(editor, endPos, false);
                if (endLeaf == null) {
                    return null;
                }
                endFrame = endLeaf.getParent();
                if (endFrame.getParent().getType() == 2 || endFrame.getParent().getType() == 40) {
                    endFrame = endFrame.getParent();
                }
                endContainer = endFrame.getParent();
            }
        }
        // Controls in a table with a mode other than 0 or 3 are outlined by table cell. Both ends
        // climb to their type-28 ancestors, then nested tables are climbed while the two
        // containers differ and both ends share one top table. Mode 2 starts the outline at the
        // cell, other modes at its container.
        if (!(ce.getMode() == 0 || ce.getMode() == 3 || !TableHelper.hasTableAt(doc, ce.getSizeAttr(doc)))) {
            for (startFrame = startLeaf.getParent(); startFrame != null && startFrame.getType() != 28; startFrame = startFrame.getParent()) {
            }
            if (startFrame == null) {
                return null;
            }
            for (endFrame = endLeaf.getParent(); endFrame != null && endFrame.getType() != 28; endFrame = endFrame.getParent()) {
            }
            if (endFrame == null) {
                return null;
            }
            startContainer = startFrame.getParent();
            endContainer = endFrame.getParent();
            while (startContainer != null && endContainer != null && 
                startContainer != endContainer && 
                startContainer.getId() != endContainer.getId() &&
                TableHelper.findTopTable(ce.getSizeAttr(doc), doc) == TableHelper.findTopTable(ce.getPosAttr(doc) - 1L, doc)) {
                if (TableHelper.getTableAt(ce.getSizeAttr(doc), doc) != TableHelper.findTopTable(ce.getSizeAttr(doc), doc)) {
                    for (startFrame = startFrame.getParent(); startFrame != null && startFrame.getType() != 28; startFrame = startFrame.getParent()) {
                    }
                    if (startFrame == null) {
                        return null;
                    }
                    startContainer = startFrame.getParent();
                }
                if (TableHelper.getTableAt(ce.getPosAttr(doc) - 1L, doc) != TableHelper.findTopTable(ce.getPosAttr(doc) - 1L, doc)) {
                    for (endFrame = endFrame.getParent(); endFrame != null && endFrame.getType() != 28; endFrame = endFrame.getParent()) {
                    }
                    if (endFrame == null) {
                        return null;
                    }
                    endContainer = endFrame.getParent();
                }
            }
            if (ce.getMode() == 2) {
                outerStartNode = startFrame;
            } else {
                outerStartNode = startContainer;
            }
        } else if (ce.getMode() == 0 && !isSameRun(editor, ce.getSizeAttr(doc), ce.getPosAttr(doc) - 1L)) {
            // A mode-0 control that does not stay inside one table cell snaps each end lying in a
            // table to its type-28 ancestor.
            if (TableHelper.hasTableAt(doc, startPos)) {
                for (startFrame = startLeaf.getParent(); startFrame != null && startFrame.getType() != 28; startFrame = startFrame.getParent()) {}
                startContainer = startFrame.getParent();
                outerStartNode = startContainer;
            }
            if (TableHelper.hasTableAt(doc, endPos)) {
                for (endFrame = endFrame.getParent(); endFrame != null && endFrame.getType() != 28; endFrame = endFrame.getParent()) {}
                endContainer = endFrame.getParent();
            }
            if (startContainer.getParent() != endContainer.getParent() && TableHelper.hasNextTable(startPos, doc, startContainer.getId()) && !TableHelper.hasNextTable(endPos, doc, endContainer.getId()) && (endFrame = endLeaf.getParent()) != null) {
                endContainer = endFrame.getParent();
            }
        }
        // Without both containers no outline can be traced.
        if (startContainer == null || endContainer == null) {
            return null;
        }
        LayoutNode outerStartSibling = startContainer.getParent();
        LayoutNode outerEndSibling = endContainer.getParent();
        boolean closedOutline = true;
        // An inline control whose containers have different parents, the start one of type 5, is
        // cut at the last child of that parent and left open. closedOutline false reaches the
        // tracer as its last argument.
        if (outerStartSibling != outerEndSibling && !ce.isBlockLevel() && outerStartSibling.getType() == 5) {
            LayoutNode lastChild = outerStartSibling.getLastChild();
            if (startContainer != lastChild) {
                endContainer = lastChild;
                LayoutNode paraEndLeaf = LayoutUtils.findLeafAt(editor, outerStartSibling.getEndOffset(doc), true);
                if (paraEndLeaf == null) {
                    paraEndLeaf = endLeaf;
                }

                endLeaf = paraEndLeaf;
                endFrame = endLeaf.getParent();
            }
            closedOutline = false;
        }
        // When the start container's parent is a type-18 frame other than node, the ends are
        // replaced by node's first and last content. The table structure is taken directly when
        // the position before the start or the end is in a table.
        if (outerStartSibling != outerEndSibling && outerStartSibling.getType() == 18) {
            if (outerStartSibling != node) {
                startPos = node.getStartOffset(doc);
                if (node.getType() == 18) {
                    startPos = ((TextFrame)node).getStartPos(doc);
                }
                if (startPos > 0L && TableHelper.hasTableAt(doc, startPos - 1L)) {
                    startContainer = node.getFirstChild();
                    startFrame = startContainer.getFirstChild();
                    startLeaf = startFrame.getFirstChild();
                } else {
                    startLeaf = LayoutUtils.findLeafAt(editor, startPos, false);
                    if (startLeaf == null) {
                        startLeaf = LayoutUtils.findOrBuildLeaf(editor, startPos, false, true);
                        if (startLeaf == null) {
                            return null;
                        }
                        startLeaf = startLeaf.getFirstChild();
                        if (startLeaf == null) {
                            return null;
                        }
                    }
                    startFrame = startLeaf.getParent();
                    if (startFrame.getParent().getType() == 2 || startFrame.getParent().getType() == 40) {
                        startFrame = startFrame.getParent();
                    } else if (startFrame.getParent().getType() == 41) {
                        startFrame = startFrame.getParent().getParent();
                    }
                    outerStartNode = startFrame;
                    startContainer = startFrame.getParent();
                }
            }
            if (outerEndSibling != node) {
                endPos = node.getEndOffset(doc);
                if (node.getType() == 18) {
                    endPos = ((TextFrame)node).getEndPos(doc);
                }
                if (endPos > 0L && TableHelper.hasTableAt(doc, endPos - 1L)) {
                    endContainer = node.getLastChild();
                    // Walks to the last child of the last container, so endLeaf is the final leaf
                    // of node.
                    for (endFrame = endContainer.getFirstChild(); endFrame.getNext() != null; endFrame = endFrame.getNext()) {
                    }
                    endLeaf = endFrame.getLastChild();
                } else {
                    endLeaf = LayoutUtils.findLeafAt(editor, endPos, true);
                    if (endLeaf == null) {
                        endLeaf = LayoutUtils.findOrBuildLeaf(editor, endPos, true, true);
                        if (endLeaf == null) {
                            return null;
                        }
                        endLeaf = endLeaf.getLastChild();
                        if (endLeaf == null) {
                            return null;
                        }
                    }
                    endFrame = endLeaf.getParent();
                    if (endFrame.getParent().getType() == 2 || endFrame.getParent().getType() == 40) {
                        endFrame = endFrame.getParent();
                    } else if (endFrame.getParent().getType() == 41) {
                        endFrame = endFrame.getParent().getParent();
                    }
                    endContainer = endFrame.getParent();
                }
            }
            closedOutline = false;
        }
        // Dispatch by side values. Start container side 2 goes to traceOuterBorderPath. Side 1
        // with the start line's side 2 goes to traceInnerBorderPath, side 0 with line side 2 to
        // buildBorderPath, and side 0 with line side 3 to buildBorderPath2. Any other combination
        // returns the empty path created above, which draws nothing and contains no point.
        if (startContainer.getSide() == 2) {
            path = traceOuterBorderPath(path, doc, editor, ce, containerType, node, outerStartNode, startLeaf, endLeaf, startFrame, endFrame, startContainer, endContainer, outerStartSibling, outerEndSibling, pageX, pageY, closedOutline);
        } else {
            if (startContainer.getSide() == 1 && startLeaf.getParent().getSide() == 2) {
                return traceInnerBorderPath(path, doc, editor, ce, containerType, node, outerStartNode, startLeaf, endLeaf, startFrame, endFrame, startContainer, endContainer, outerStartSibling, outerEndSibling, pageX, pageY, closedOutline);
            }
            if (startContainer.getSide() == 0 && startLeaf.getParent().getSide() == 2) {
                return buildBorderPath(path, doc, editor, ce, containerType, node, outerStartNode, startLeaf, endLeaf, startFrame, endFrame, startContainer, endContainer, outerStartSibling, outerEndSibling, pageX, pageY, closedOutline);
            }
            if (startContainer.getSide() == 0 && startLeaf.getParent().getSide() == 3) {
                path = buildBorderPath2(path, doc, editor, ce, containerType, node, outerStartNode, startLeaf, endLeaf, startFrame, endFrame, startContainer, endContainer, outerStartSibling, outerEndSibling, pageX, pageY, closedOutline);
            }
        }
        return path;
    }

    // Builds the outline of the border around the rows between startRow and endRow.
    private static GeneralPath buildBorderPath(GeneralPath path, DocumentModel model, TextEditor editor,
            ShapeElement shape, int stopType, LayoutNode startDecoration, LayoutNode startFrame,
            LayoutNode prevSibling, LayoutNode nextSibling, LayoutNode startRow, LayoutNode endRow,
            LayoutNode startLayoutNode, LayoutNode endLayoutNode, LayoutNode startCell, LayoutNode endCell,
            float originX, float originY, boolean addFirstOffset) {
        // buildFilterPath passes, in order: the stop type; its node; its outerStartNode as
        // startFrame; its start and end leaves as prevSibling and nextSibling; its startFrame and
        // endFrame as startRow and endRow; its start and end containers as startLayoutNode and
        // endLayoutNode; their parents as startCell and endCell; the origin; and closedOutline as
        // addFirstOffset.
        float layoutX = originX;
        float frameX = originX;
        float frameY = originY;
        // add the offsets of the ancestors below the node of the given type
        for (; startFrame != null && startFrame.getType() != stopType; startFrame = startFrame.getParent()) {
            // frameX and frameY add the offsets of the outer start node and of its ancestors below
            // the stop type. layoutX adds only horizontal offsets, from the start container's
            // parent upward.
            frameX += startFrame.getX();
            frameY += startFrame.getY();
        }
        for (LayoutNode ancestor = startLayoutNode.getParent(); ancestor != null && ancestor.getType() != stopType;
                ancestor = ancestor.getParent()) {
            layoutX += ancestor.getX();
        }
        // A negative container x, a hanging start, moves the outline left by that much. In tables
        // with a closed outline and equal start and end x, a positive x is added as well.
        if (startLayoutNode.getX() < 0.0F) {
            layoutX += startLayoutNode.getX();
        }
        if (TableHelper.hasTableAt(model, prevSibling.getStartOffset(model)) && addFirstOffset
                && startLayoutNode.getX() > 0.0F && endLayoutNode.getX() == startLayoutNode.getX()) {
            layoutX += startLayoutNode.getX();
        }
        // left is 4 units left of the content, and boxWidth is the wider of the container's extent
        // and width plus 6, which leaves 4 units on the left and 2 on the right. Example: width
        // 200 spans from left to left + 206, that is 4 before and 2 after the content.
        float left = layoutX - 4.0F;
        float boxWidth = Math.max(startLayoutNode.getExtent((byte) 0), startLayoutNode.getWidth()) + 6.0F;
        // emptyTail is true when every position from the end leaf's last position to the end of
        // the paragraph holding the control start is an empty, type-68 leaf. It lets the bottom
        // edge stop at the end leaf instead of running the full width.
        boolean emptyTail = isEmptyRange(editor, nextSibling.getEndOffset(model) - 1L,
                model.getParagraphAt(shape.getSizeAttr(model)).getEnd(model) - 1L);
        int inTable = TableHelper.hasTableAt(model, shape.getSizeAttr(model)) && shape.getMode() != 1 ? 1 : 0;
        // Every branch needs both leaves, their parents and both containers; otherwise the empty
        // path is returned.
        if (prevSibling != null && nextSibling != null && prevSibling.getParent() != null
                && nextSibling.getParent() != null && startLayoutNode != null && endLayoutNode != null) {
            if (shape.getMode() == 2) {
                LayoutNode row = startRow;
                float top = frameY - (row.getSpaceBefore() + row.getSpaceAfter());
                float innerLeft = frameX - 4.0F;
                LayoutNode rowParent = row.getParent();
                float height = 0.0F;
                float width = rowParent.getWidth() + 6.0F;
                for (; row != null && row != endRow; row = row.getNext()) {
                    height += row.getExtent((byte) 1);
                }
                float totalHeight = height + endRow.getExtent((byte) 1);
                path.moveTo(left, top);
                path.lineTo(left + width, top);
                path.lineTo(left + width, top + totalHeight);
                path.lineTo(left, top + totalHeight);
                path.lineTo(left, top);
            } else if (startRow == endRow) {
                // Start and end lie on the same line, so the result is a single rectangle from the
                // start leaf's x to the end leaf's right edge, or wider in the cases below.
                LayoutNode firstRow = prevSibling.getParent();
                float height;
                if (startRow.getType() != 1 && startRow.getType() != 28) {
                    if (firstRow != startRow) {
                        frameY -= firstRow.getSpaceBefore();
                    }
                    if (startRow.getType() == 2) {
                        height = firstRow.getExtent((byte) 1);
                    } else {
                        height = startRow.getExtent((byte) 1);
                        frameY -= startRow.getSpaceBefore();
                    }
                } else {
                    frameY -= firstRow.getSpaceBefore();
                    height = firstRow.getExtent((byte) 1);
                }
                LayoutNode row = startRow;
                float nextWidth = nextSibling.getWidth();
                float innerLeft = frameX - 4.0F;
                if (row.getParent().getType() == 2) {
                    frameY += row.getParent().getSpaceBefore();
                }
                // A line that is first in its parent, outside mode-1 table controls, extends up
                // over the parent's leading space. A line that is last extends down over the
                // trailing space, and outside tables 2 more units are added.
                if (row.getPrevious() == null
                        && (!TableHelper.hasTableAt(model, shape.getSizeAttr(model)) || shape.getMode() != 1)) {
                    frameY -= row.getParent().getSpaceBefore();
                    height += startLayoutNode.getSpaceBefore();
                }
                if (row.getNext() == null) {
                    height += row.getParent().getSpaceAfter();
                }
                if (inTable == 0) {
                    height += 2.0F;
                }
                float width = nextWidth + 6.0F;
                // On a type-40 line the width depends on whether the start sits in a type-41
                // group, shares the end leaf's parent, or spans into following type-41 siblings.
                if (startRow.getType() == 40) {
                    if (prevSibling.getParent().getParent().getType() == 41) {
                        innerLeft -= prevSibling.getParent().getX();
                        width = startRow.getWidth() + 6.0F;
                    } else if (prevSibling.getParent() == nextSibling.getParent()) {
                        width = nextSibling.getX() + nextSibling.getWidth() - prevSibling.getX() + 6.0F;
                    } else {
                        LayoutNode prevCell = prevSibling.getParent();
                        if (prevCell.getEndOffset(model) >= prevSibling.getEndOffset(model)) {
                            width += prevCell.getWidth() - prevSibling.getX();
                        }
                        LayoutNode nextCell = prevCell.getNext();
                        if (nextCell != null && nextCell.getType() == 41) {
                            width += nextCell.getExtent((byte) 0);
                        }
                        if (nextSibling.getParent().getStartOffset(model) < nextSibling.getStartOffset(model)) {
                            width += nextSibling.getX();
                        }
                    }
                    path.moveTo(innerLeft + prevSibling.getX(), frameY);
                    path.lineTo(innerLeft + prevSibling.getX() + width, frameY);
                    path.lineTo(innerLeft + prevSibling.getX() + width, frameY + height);
                    path.lineTo(innerLeft + prevSibling.getX(), frameY + height);
                    path.lineTo(innerLeft + prevSibling.getX(), frameY);
                    path.closePath();
                } else if (shape.getMode() == 1 && TableHelper.hasTableAt(model, shape.getSizeAttr(model))) {
                    // A mode-1 control in a table takes the container's full width and the line's
                    // height plus 1.
                    float rowWidth = startLayoutNode.getWidth() + 6.0F;
                    float rowHeight = startRow.getExtent((byte) 1) + 1.0F;
                    path.moveTo(innerLeft, frameY);
                    path.lineTo(innerLeft + rowWidth, frameY);
                    path.lineTo(innerLeft + rowWidth, frameY + rowHeight);
                    path.lineTo(innerLeft, frameY + rowHeight);
                    path.lineTo(innerLeft, frameY);
                    path.closePath();
                } else {
                    // atBoundary is 0 when the leaves sit exactly on the control's start and end,
                    // or when neither leaf is type 68; otherwise it is 1. With a non-empty tail
                    // the box then runs from the start leaf to the container's right edge.
                    int atBoundary = nextSibling.getEndOffset(model) == shape.getPosAttr(model)
                            && prevSibling.getStartOffset(model) == shape.getSizeAttr(model)
                            || nextSibling.getType() != 68 && prevSibling.getType() != 68 ? 0 : 1;
                    if (atBoundary != 0 && !emptyTail) {
                        width = startLayoutNode.getWidth() - prevSibling.getX() + 6.0F;
                        innerLeft = left;
                    }
                    // Inline controls that are not at a boundary and have no empty tail get
                    // GlyphSpacing.SPACING of extra width.
                    if (!shape.isBlockLevel() && !emptyTail && atBoundary == 0) {
                        width += (float) GlyphSpacing.SPACING;
                    }
                    path.moveTo(innerLeft + prevSibling.getX(), frameY);
                    if (atBoundary != 0 && !emptyTail) {
                        path.lineTo(innerLeft + prevSibling.getX() + width, frameY);
                        path.lineTo(innerLeft + prevSibling.getX() + width, frameY + height);
                    } else {
                        path.lineTo(innerLeft + nextSibling.getX() + width, frameY);
                        path.lineTo(innerLeft + nextSibling.getX() + width, frameY + height);
                    }
                    path.lineTo(innerLeft + prevSibling.getX(), frameY + height);
                    path.lineTo(innerLeft + prevSibling.getX(), frameY);
                    path.closePath();
                }
            } else {
                // Several lines: in a table boxWidth is recomputed, and mode 1 uses only the
                // container width.
                if (TableHelper.hasTableAt(model, prevSibling.getStartOffset(model))) {
                    if (shape.getMode() == 1) {
                        boxWidth = startLayoutNode.getWidth() + 6.0F;
                    } else {
                        boxWidth = Math.max(startLayoutNode.getExtent((byte) 0), startLayoutNode.getWidth()) + 6.0F;
                    }
                }
                // set when a row is wider than the box and the outline has to follow the rows
                int overflow = 0;
                LayoutNode row = startRow;
                // indent counts only when the control stays in one container and that container's
                // indent is positive.
                float indent = startLayoutNode.getIndent() > 0.0F && startLayoutNode == endLayoutNode
                        ? startLayoutNode.getIndent() : 0.0F;
                // Under a type-10 parent, overflow is set when some line, with its x and the
                // indent, is wider than boxWidth - 6. Meeting a line of type 2 or 40, a non-type-3
                // container, or a child not of type 1 resets it to 0 and stops the scan.
                if (startLayoutNode.getParent() != null && startLayoutNode.getParent().getType() == 10) {
                    if (startLayoutNode == endLayoutNode && startLayoutNode.getType() == 3) {
                        for (; row != null && row != endRow; row = row.getNext()) {
                            if (row.getType() == 2 || row.getType() == 40) {
                                overflow = 0;
                                break;
                            }
                            if (row.getWidth() + row.getX() + indent > boxWidth - 6.0F) {
                                overflow = 1;
                            }
                        }
                    } else if (startLayoutNode != endLayoutNode) {
                        int stop = 0;
                        float unusedWidth = 0.0F;
                        for (LayoutNode node = startLayoutNode; node != null && node != node.getNext();
                                node = node.getNext()) {
                            float nodeIndent = node.getIndent() > 0.0F ? node.getIndent() : 0.0F;
                            if (node.getType() != 3) {
                                overflow = 0;
                                break;
                            }
                            for (LayoutNode child = node.getFirstChild();
                                    child != null && child != endLayoutNode.getLastChild(); child = child.getNext()) {
                                if (child.getType() == 2 || child.getType() == 40 || child.getType() != 1) {
                                    overflow = 0;
                                    stop = 1;
                                    break;
                                }
                                if (Math.max(child.getExtent((byte) 0), child.getWidth()) + child.getX() + nodeIndent
                                        > boxWidth - 6.0F) {
                                    overflow = 1;
                                }
                            }
                            if (stop != 0) {
                                break;
                            }
                        }
                    }
                }
                // One container holding several lines.
                if (startLayoutNode == endLayoutNode) {
                    // spaceBefore is the container's leading space, floored at 0.
                    float spaceBefore = startLayoutNode.getSpaceBefore() > 0.0F ? startLayoutNode.getSpaceBefore() : 0.0F;
                    // A mode-0 control in a table uses the lines' parents as containers, and a
                    // block-level one also restarts left at the line origin.
                    if (TableHelper.hasTableAt(model, prevSibling.getStartOffset(model)) && shape.getMode() == 0) {
                        startLayoutNode = startRow.getParent();
                        endLayoutNode = endRow.getParent();
                        if (shape.isBlockLevel()) {
                            left = frameX - 4.0F;
                        }
                    }
                    // A style-3 control whose second line is wider than the container and ends
                    // before the control gets a stepped outline over the first line and then the
                    // second, built on a fresh path.
                    if (shape.getStyle() == 3 && startRow.getNext() != null
                            && startLayoutNode.getWidth() < startRow.getNext().getWidth()
                            && startRow.getNext().getEndOffset(model) < shape.getPosAttr(model)) {
                        boolean featureEnabled = DocumentViewUtils.isFeatureEnabled(editor.getComponent());
                        LayoutNode firstRow = prevSibling.getParent();
                        float height = firstRow.getExtent((byte) 1);
                        float innerLeft = frameX - 4.0F;
                        float top = frameY - (firstRow.getSpaceBefore() + firstRow.getSpaceAfter());
                        if (firstRow.getPrevious() == null) {
                            top -= firstRow.getParent().getSpaceBefore();
                            height += firstRow.getParent().getSpaceBefore();
                        }
                        path = new GeneralPath();
                        if (shape.isBlockLevel()) {
                            path.moveTo(innerLeft + prevSibling.getX(), top + firstRow.getY());
                        } else {
                            path.moveTo(left, top + firstRow.getY());
                        }
                        path.lineTo(left + boxWidth, top + firstRow.getY());
                        path.lineTo(left + boxWidth, top + firstRow.getY() + height);
                        if (prevSibling.getNext() == null && firstRow.getNext() != null) {
                            path.lineTo(left + firstRow.getNext().getWidth() + firstRow.getParent().getX() + 6.0F,
                                    top + firstRow.getY() + height);
                            // The condition reduces to the feature being enabled and endRow not
                            // being the second line. In that case the outline steps out again to
                            // the end leaf one line further down; otherwise it closes below the
                            // second line.
                            if (featureEnabled && (!featureEnabled || startRow.getNext() != endRow)) {
                                path.lineTo(left + firstRow.getNext().getWidth() + firstRow.getParent().getX() + 6.0F,
                                        top + firstRow.getY() + height + firstRow.getNext().getExtent((byte) 1));
                                path.lineTo(left + nextSibling.getX() + nextSibling.getWidth()
                                        + firstRow.getParent().getX() + 6.0F,
                                        top + firstRow.getY() + height + firstRow.getNext().getExtent((byte) 1));
                                path.lineTo(left + nextSibling.getX() + nextSibling.getWidth()
                                        + firstRow.getParent().getX() + 6.0F,
                                        top + firstRow.getY() + height + firstRow.getNext().getExtent((byte) 1) + height
                                        + 2.0F + firstRow.getParent().getSpaceAfter());
                                path.lineTo(left, top + firstRow.getY() + height + firstRow.getNext().getExtent((byte) 1)
                                        + height + 2.0F + firstRow.getParent().getSpaceAfter());
                            } else {
                                path.lineTo(left + firstRow.getNext().getWidth() + firstRow.getParent().getX() + 6.0F,
                                        top + firstRow.getY() + height + firstRow.getNext().getExtent((byte) 1) + 2.0F
                                        + firstRow.getParent().getSpaceAfter());
                                path.lineTo(left, top + firstRow.getY() + height + firstRow.getNext().getExtent((byte) 1)
                                        + 2.0F + firstRow.getParent().getSpaceAfter());
                            }
                        }
                        if (shape.isBlockLevel()) {
                            path.lineTo(left, top + firstRow.getY() + height);
                            path.lineTo(innerLeft + prevSibling.getX(), top + firstRow.getY() + height);
                            path.lineTo(innerLeft + prevSibling.getX(), top + firstRow.getY());
                        } else {
                            path.lineTo(left, top + firstRow.getY());
                        }
                        path.closePath();
                    } else if (shape.isBlockLevel()) {
                        // Block-level control across several lines of one container. In mode 0,
                        // left is reset to the line origin, less any positive line x, unless the
                        // start leaf's line is a type-1 line without the end leaf that sits
                        // directly in the container.
                        if (shape.getMode() == 0) {
                            LayoutNode parentRow = prevSibling.getParent();
                            if (parentRow.getType() != 1 || parentRow != prevSibling.getParent()
                                    || parentRow == nextSibling.getParent() || parentRow.getParent() != startLayoutNode) {
                                left = frameX - 4.0F;
                                if (startRow.getX() > 0.0F) {
                                    left -= startRow.getX();
                                }
                            }
                            if (startLayoutNode.getType() == 3 && ((LayoutElement) startLayoutNode).getDecoration() != null
                                    && startLayoutNode.getFirstChild().getModelElement() == startRow.getModelElement()
                                    && !shape.isBlockLevel()) {
                                left -= prevSibling.getParent().getX();
                            }
                        }
                        float innerLeft = frameX - 4.0F;
                        LayoutNode firstRow = prevSibling.getParent();
                        if (startRow.getType() != 1 && firstRow != startRow) {
                            frameY -= firstRow.getSpaceBefore();
                        }
                        float width;
                        // Styles 1 and 2 use the wider of extent and width, other styles only the
                        // width; type-41 parents override it with the group's extent.
                        if (shape.getStyle() != 1 && shape.getStyle() != 2) {
                            width = startLayoutNode.getWidth() + 6.0F;
                        } else {
                            width = Math.max(startLayoutNode.getExtent((byte) 0), startLayoutNode.getWidth()) + 6.0F;
                        }
                        if (startRow.getParent().getType() == 41) {
                            width = startRow.getParent().getExtent((byte) 0);
                            if (startRow.getParent().getParent() == endRow) {
                                width += nextSibling.getX() + 6.0F;
                            }
                        }
                        if (endRow.getParent().getType() == 41) {
                            width = endRow.getParent().getExtent((byte) 0) + endRow.getParent().getX();
                        }
                        float height;
                        // A type-2 start line shifts left and narrows the width by its x, and its
                        // height comes from the start leaf's line instead.
                        if (startRow.getType() == 2) {
                            left += startRow.getX();
                            width = startRow.getExtent((byte) 0) + 6.0F - startRow.getX();
                            height = firstRow.getExtent((byte) 1) + 2.0F;
                        } else {
                            frameY -= startRow.getSpaceBefore();
                            height = startRow.getExtent((byte) 1) + 2.0F;
                        }
                        // The first line of its parent takes in the parent's leading space, and
                        // the last line's height takes in the trailing space.
                        if (startRow.getPrevious() == null) {
                            frameY -= startRow.getParent().getSpaceBefore();
                            height += startRow.getParent().getSpaceBefore();
                        }
                        float lastHeight = endRow.getExtent((byte) 1);
                        if (endRow.getNext() == null) {
                            lastHeight += endRow.getParent().getSpaceAfter();
                        }
                        LayoutNode lastRow = endRow;
                        // With two lines where the first leaf starts right of where the last leaf
                        // ends, the outline is two separate rectangles: one from the start leaf to
                        // the right edge, one from the left edge to the end leaf. Outside tables
                        // they overlap by 2 units.
                        if (startRow.getNext() == endRow
                                && prevSibling.getX() > nextSibling.getX() + nextSibling.getWidth()) {
                            if (inTable != 0) {
                                float firstHeight = height - 2.0F;
                                path.moveTo(innerLeft + prevSibling.getX(), frameY);
                                path.lineTo(left + width, frameY);
                                path.lineTo(left + width, frameY + firstHeight);
                                path.lineTo(innerLeft + prevSibling.getX(), frameY + firstHeight);
                                path.lineTo(innerLeft + prevSibling.getX(), frameY);
                                path.closePath();
                                path.moveTo(left, frameY + firstHeight);
                                path.lineTo(left + nextSibling.getX() + nextSibling.getWidth() + 6.0F, frameY + firstHeight);
                                path.lineTo(left + nextSibling.getX() + nextSibling.getWidth() + 6.0F,
                                        frameY + firstHeight + lastHeight);
                                path.lineTo(left, frameY + firstHeight + lastHeight);
                                path.lineTo(left, frameY + firstHeight);
                            } else {
                                path.moveTo(innerLeft + prevSibling.getX(), frameY);
                                // With overflow, the first rectangle reaches the wider of its
                                // line's width and the box.
                                if (overflow != 0) {
                                    LayoutNode widest = prevSibling.getParent();
                                    float rowWidth = Math.max(widest.getExtent((byte) 0), widest.getWidth()) + widest.getX()
                                            + indent + 6.0F;
                                    float right = rowWidth > width ? rowWidth : width;
                                    path.lineTo(left + right, frameY);
                                    path.lineTo(left + right, frameY + height);
                                } else {
                                    path.lineTo(left + width, frameY);
                                    path.lineTo(left + width, frameY + height);
                                }
                                path.lineTo(innerLeft + prevSibling.getX(), frameY + height);
                                path.lineTo(innerLeft + prevSibling.getX(), frameY);
                                path.closePath();
                                path.moveTo(left, frameY + height - 2.0F);
                                path.lineTo(left + nextSibling.getX() + nextSibling.getWidth() + endRow.getX() + indent + 6.0F,
                                        frameY + height - 2.0F);
                                path.lineTo(left + nextSibling.getX() + nextSibling.getWidth() + endRow.getX() + indent + 6.0F,
                                        frameY + height + lastHeight);
                                path.lineTo(left, frameY + height + lastHeight);
                                path.lineTo(left, frameY + height - 2.0F);
                            }
                        } else {
                            // General case: one polygon. Its top starts at the start leaf, or at
                            // the left edge when that leaf opens its line; it runs down the right
                            // side, steps in at the end leaf on the last line, and returns up the
                            // left side with a notch under the first line.
                            LayoutNode between = startRow.getNext();
                            float firstHeight = height - 2.0F;
                            if (startRow.getType() != 40 || endRow.getParent().getType() != 41
                                    || endRow.getParent().getParent() != startRow) {
                                // The heights of the middle lines are added, except when a type-40
                                // start line holds the end line in a type-41 group.
                                for (; between != null && between != endRow; between = between.getNext()) {
                                    height += between.getExtent((byte) 1);
                                }
                            }
                            if (prevSibling.getPrevious() == null) {
                                path.moveTo(left, frameY);
                            } else {
                                path.moveTo(innerLeft + prevSibling.getX(), frameY);
                            }
                            if (inTable != 0) {
                                float bodyHeight = height - 2.0F;
                                path.lineTo(left + width, frameY);
                                path.lineTo(left + width, frameY + bodyHeight);
                                path.lineTo(left + endRow.getX() + nextSibling.getX() + nextSibling.getWidth() + 6.0F,
                                        frameY + bodyHeight);
                                path.lineTo(left + endRow.getX() + nextSibling.getX() + nextSibling.getWidth() + 6.0F,
                                        frameY + bodyHeight + lastHeight);
                                path.lineTo(left, frameY + bodyHeight + lastHeight);
                            } else {
                                // With overflow, the right edge steps per line to the wider of
                                // that line's width and the box. After the first line it is
                                // shifted down by spaceBefore when the container starts with the
                                // start line.
                                if (overflow != 0) {
                                    LayoutNode current = prevSibling.getParent();
                                    float offsetY = 0.0F;
                                    if (current == startRow && current == startLayoutNode.getFirstChild()
                                            && spaceBefore > 0.0F) {
                                        for (; current != null && current != endRow; current = current.getNext()) {
                                            float rowWidth = Math.max(current.getExtent((byte) 0), current.getWidth()) + 6.0F
                                                    + current.getX() + indent;
                                            float right = rowWidth > width ? rowWidth : width;
                                            if (current == startRow) {
                                                path.lineTo(left + right, frameY + offsetY);
                                            } else {
                                                path.lineTo(left + right, frameY + offsetY + spaceBefore);
                                            }
                                            path.lineTo(left + right, frameY + offsetY + current.getExtent((byte) 1) + spaceBefore);
                                            offsetY += current.getExtent((byte) 1);
                                        }
                                    } else {
                                        for (; current != null && current != endRow; current = current.getNext()) {
                                            float rowWidth = Math.max(current.getExtent((byte) 0), current.getWidth()) + 6.0F
                                                    + current.getX() + indent;
                                            float right = rowWidth > width ? rowWidth : width;
                                            path.lineTo(left + right, frameY + offsetY);
                                            path.lineTo(left + right, frameY + offsetY + current.getExtent((byte) 1));
                                            offsetY += current.getExtent((byte) 1);
                                        }
                                    }
                                } else {
                                    path.lineTo(left + width, frameY);
                                    path.lineTo(left + width, frameY + height - 2.0F);
                                }
                                if (startRow.getType() == 2) {
                                    left -= startRow.getX();
                                }
                                float endIndent = 0.0F;
                                if (shape.getStyle() == 1 || shape.getStyle() == 2) {
                                    endIndent = endLayoutNode.getX() > 0.0F ? endLayoutNode.getX() : 0.0F;
                                }
                                // When one end line sits in a type-41 group under the other, the
                                // bottom closes straight back to the left edge.
                                if (startRow.getParent().getType() == 41 && startRow.getParent().getParent() == endRow
                                        || endRow.getParent().getType() == 41 && endRow.getParent().getParent() == startRow) {
                                    path.lineTo(left, frameY + height - 2.0F);
                                } else {
                                    path.lineTo(left + endIndent + endRow.getX() + nextSibling.getX() + nextSibling.getWidth()
                                            + 6.0F, frameY + height - 2.0F);
                                    path.lineTo(left + endIndent + endRow.getX() + nextSibling.getX() + nextSibling.getWidth()
                                            + 6.0F, frameY + height + lastHeight);
                                    if (endRow.getType() == 2) {
                                        left += endRow.getX();
                                    }
                                    path.lineTo(left, frameY + height + lastHeight);
                                }
                            }
                            // The left side runs straight up when the start leaf opens its line;
                            // otherwise it steps in under the first line to the start leaf.
                            if (prevSibling.getPrevious() == null) {
                                path.lineTo(left, frameY);
                            } else {
                                path.lineTo(left, frameY + firstHeight);
                                path.lineTo(innerLeft + prevSibling.getX(), frameY + firstHeight);
                                path.lineTo(innerLeft + prevSibling.getX(), frameY);
                            }
                        }
                    } else {
                        // Inline control across several lines of one container. The box spans the
                        // container width, with a last segment that ends at the end leaf when the
                        // tail is empty, or at lastWidth otherwise. Mode 0 measures from the start
                        // leaf's line, other modes from startRow.
                        LayoutNode topRow = prevSibling.getParent();
                        if (shape.getMode() != 0) {
                            topRow = startRow;
                        }
                        float height;
                        if (startRow.getType() == 2) {
                            height = startLayoutNode.getExtent((byte) 1) - startRow.getSpaceBefore();
                        } else {
                            height = startLayoutNode.getExtent((byte) 1);
                            if (startRow.getType() != 1) {
                                frameY -= startRow.getSpaceBefore();
                            }
                        }
                        float top = frameY - (topRow.getSpaceBefore() + topRow.getY());
                        // A visible frame border raises the top by its width plus fixedLeft.
                        PooledFrameBorder border = (PooledFrameBorder) startLayoutNode.getFrameBorder();
                        if (border != null && !border.isNone()) {
                            top -= border.getWidth() + border.fixedLeft;
                        }
                        if (topRow.getPrevious() == null
                                && (!TableHelper.hasTableAt(model, shape.getSizeAttr(model)) || shape.getMode() != 1)) {
                            top -= spaceBefore;
                        }
                        float innerLeft = frameX - 4.0F;
                        if (TableHelper.hasTableAt(model, shape.getSizeAttr(model)) && shape.getMode() == 1) {
                            height -= spaceBefore;
                        }
                        // Under a type-66 parent the height is the container's height plus its
                        // trailing and leading space.
                        if (startLayoutNode.getParent() != null && startLayoutNode.getParent().getType() == 66) {
                            height = startLayoutNode.getHeight() + startLayoutNode.getSpaceAfter() + spaceBefore;
                        }
                        float lastWidth = Math.max(startLayoutNode.getExtent((byte) 0), startLayoutNode.getWidth()) + 6.0F;
                        if (shape.getMode() == 1) {
                            lastWidth = startLayoutNode.getWidth() + 6.0F;
                        }
                        if (startLayoutNode.getX() < 0.0F) {
                            lastWidth -= startLayoutNode.getX();
                        }
                        if (inTable != 0) {
                            path.moveTo(left, top + topRow.getY());
                            path.lineTo(left + boxWidth, top + topRow.getY());
                            path.lineTo(left + boxWidth, top + topRow.getY() + height - endRow.getExtent((byte) 1)
                                    - endLayoutNode.getSpaceAfter());
                            if (emptyTail) {
                                path.lineTo(left + endRow.getX() + nextSibling.getX() + nextSibling.getWidth() + 6.0F,
                                        top + topRow.getY() + height - endRow.getExtent((byte) 1)
                                        - endLayoutNode.getSpaceAfter());
                                path.lineTo(left + endRow.getX() + nextSibling.getX() + nextSibling.getWidth() + 6.0F,
                                        top + topRow.getY() + height);
                                path.lineTo(left, top + topRow.getY() + height);
                            } else {
                                path.lineTo(left + lastWidth, top + topRow.getY() + height - endRow.getExtent((byte) 1)
                                        - endLayoutNode.getSpaceAfter());
                                path.lineTo(left + lastWidth, top + topRow.getY() + height);
                                path.lineTo(left, top + topRow.getY() + height);
                            }
                            path.lineTo(left, top + topRow.getY() + height - endRow.getExtent((byte) 1)
                                    - endLayoutNode.getSpaceAfter());
                            path.lineTo(left, top + topRow.getY() + height - endRow.getExtent((byte) 1)
                                    - endLayoutNode.getSpaceAfter());
                            path.lineTo(left, top + topRow.getY());
                        } else {
                            path.moveTo(left, top + topRow.getY());
                            // With overflow the right edge follows each line, 2 units lower at the
                            // last step.
                            if (overflow != 0) {
                                for (LayoutNode current = prevSibling.getParent(); current != null && current != endRow;
                                        current = current.getNext()) {
                                    float rowWidth = Math.max(current.getExtent((byte) 0), current.getWidth()) + 6.0F
                                            + current.getX() + indent;
                                    float right = rowWidth > boxWidth ? rowWidth : boxWidth;
                                    if (current == startRow) {
                                        path.lineTo(left + right, top + current.getY());
                                    } else {
                                        path.lineTo(left + right, top + current.getY() + spaceBefore);
                                    }
                                    if (current.getNext() == endRow) {
                                        path.lineTo(left + right,
                                                top + current.getY() + current.getExtent((byte) 1) + spaceBefore + 2.0F);
                                    } else {
                                        path.lineTo(left + right, top + current.getY() + current.getExtent((byte) 1) + spaceBefore);
                                    }
                                }
                            } else {
                                path.lineTo(left + boxWidth, top + topRow.getY());
                                path.lineTo(left + boxWidth, top + topRow.getY() + height - endRow.getExtent((byte) 1)
                                        - endLayoutNode.getSpaceAfter() + 2.0F);
                            }
                            if (emptyTail) {
                                float endIndent = endLayoutNode.getX() > 0.0F ? endLayoutNode.getX() : 0.0F;
                                path.lineTo(left + endIndent + endRow.getX() + nextSibling.getX() + nextSibling.getWidth() + 6.0F,
                                        top + topRow.getY() + height - endRow.getExtent((byte) 1)
                                        - endLayoutNode.getSpaceAfter() + 2.0F);
                                path.lineTo(left + endIndent + endRow.getX() + nextSibling.getX() + nextSibling.getWidth() + 6.0F,
                                        top + topRow.getY() + height + 2.0F);
                                path.lineTo(left, top + topRow.getY() + height + 2.0F);
                            } else {
                                path.lineTo(left + lastWidth, top + topRow.getY() + height - endRow.getExtent((byte) 1)
                                        - endLayoutNode.getSpaceAfter() + 2.0F);
                                path.lineTo(left + lastWidth, top + topRow.getY() + height + 2.0F);
                                path.lineTo(left, top + topRow.getY() + height + 2.0F);
                            }
                            path.lineTo(left, top + topRow.getY() + height - endRow.getExtent((byte) 1)
                                    - endLayoutNode.getSpaceAfter());
                            path.lineTo(left, top + topRow.getY() + height - endRow.getExtent((byte) 1)
                                    - endLayoutNode.getSpaceAfter());
                            path.lineTo(left, top + topRow.getY());
                        }
                    }
                } else if (startLayoutNode.getParent() == endLayoutNode.getParent()) {
                    // The control spans several containers under one parent: the right edge is
                    // traced down through each container, then the left edge back up to the first
                    // one.
                    LayoutNode firstNode = startLayoutNode;
                    LayoutNode topRow;
                    // In a table, a control within one cell measures from the start leaf's line
                    // and any other from startRow; outside tables it always measures from the
                    // start leaf's line.
                    if (TableHelper.hasTableAt(model, shape.getSizeAttr(model))) {
                        if (isSameRun(editor, shape.getSizeAttr(model), shape.getPosAttr(model))) {
                            topRow = prevSibling.getParent();
                        } else {
                            topRow = startRow;
                        }
                    } else {
                        topRow = prevSibling.getParent();
                    }
                    if (startRow.getType() != 1 && startRow.getType() != 2) {
                        frameY -= startRow.getSpaceBefore();
                    }
                    // top removes the top line's y and leading space and the container's leading
                    // space. A type-4 block without leading space adds that space back, and a
                    // visible frame border raises the top further.
                    float top = frameY - (topRow.getY() + topRow.getSpaceBefore() + startLayoutNode.getSpaceBefore());
                    if (startLayoutNode.getType() == 4 && !((BlockNode) startLayoutNode).hasSpaceBefore()) {
                        top += startLayoutNode.getSpaceBefore();
                    }
                    PooledFrameBorder border = (PooledFrameBorder) startLayoutNode.getFrameBorder();
                    if (border != null && !border.isNone()) {
                        top -= border.getWidth() + border.fixedLeft;
                    }
                    float innerLeft = frameX - 4.0F;
                    // startLayoutNode advances in the loop below, while first and firstNode keep
                    // the first container for the return walk.
                    path.moveTo(left + topRow.getX(), top + topRow.getY());
                    float offsetY = 0.0F;
                    if (startLayoutNode.getX() < 0.0F) {
                        left -= startLayoutNode.getX();
                    }
                    LayoutNode first = startLayoutNode;
                    float rowSpace = 0.0F;
                    float nodeSpace = 0.0F;
                    // right edge, walking down through the nodes
                    for (; startLayoutNode != endLayoutNode.getNext(); startLayoutNode = startLayoutNode.getNext()) {
                        // For each container the right edge is its extent plus 6 (a type-4
                        // container uses x + width + 6), and offsetY grows by its height. A
                        // container with several lines steps in to its last line's right edge. A
                        // negative container x is added for the iteration and taken back at its
                        // end.
                        float nodeIndent = startLayoutNode.getIndent() > 0.0F ? startLayoutNode.getIndent() : 0.0F;
                        float extentRight = left + startLayoutNode.getExtent((byte) 0) + 6.0F;
                        if (startLayoutNode.getX() < 0.0F) {
                            left += startLayoutNode.getX();
                        }
                        float nodeWidth = startLayoutNode.getExtent((byte) 0) + 6.0F;
                        offsetY += startLayoutNode.getExtent((byte) 1);
                        if (startLayoutNode == first && startRow.getType() == 2) {
                            rowSpace = startRow.getSpaceBefore();
                            offsetY -= rowSpace;
                        }
                        if (startLayoutNode == first && startLayoutNode.getType() == 4
                                && !((BlockNode) startLayoutNode).hasSpaceBefore()) {
                            nodeSpace = startLayoutNode.getSpaceBefore();
                            offsetY -= nodeSpace;
                        }
                        startRow = startLayoutNode.getFirstChild();
                        LayoutNode lastChild = startLayoutNode.getLastChild();
                        if (lastChild == null) {
                            lastChild = startLayoutNode;
                        }
                        float lastRight = left + lastChild.getX() + lastChild.getWidth() + 6.0F;
                        float right;
                        if (startLayoutNode.getType() == 4) {
                            nodeWidth = startLayoutNode.getX() + startLayoutNode.getWidth() + 6.0F;
                            right = left + nodeWidth;
                        } else {
                            right = extentRight;
                        }
                        // The last container with an empty tail ends at its last child's right
                        // edge.
                        if (startLayoutNode == endLayoutNode && emptyTail) {
                            right = left + endLayoutNode.getX() + lastChild.getX() + lastChild.getWidth() + 6.0F;
                        }
                        if (startLayoutNode.getChildCount() > 1) {
                            if (inTable != 0) {
                                path.lineTo(left + nodeWidth, top + topRow.getY() + offsetY
                                        - startLayoutNode.getExtent((byte) 1) + nodeSpace);
                                path.lineTo(left + nodeWidth, top + topRow.getY() + offsetY - lastChild.getExtent((byte) 1)
                                        - startLayoutNode.getSpaceAfter());
                                path.lineTo(right, top + topRow.getY() + offsetY - lastChild.getExtent((byte) 1)
                                        - startLayoutNode.getSpaceAfter());
                            } else {
                                if (overflow != 0) {
                                    LayoutNode firstChild = startLayoutNode.getFirstChild();
                                    for (LayoutNode child = firstChild; child != null && child != lastChild;
                                            child = child.getNext()) {
                                        float childWidth = Math.max(child.getExtent((byte) 0), child.getWidth()) + 6.0F
                                                + child.getX() + nodeIndent;
                                        float childRight = childWidth > nodeWidth ? childWidth : nodeWidth;
                                        if (child == firstChild) {
                                            path.lineTo(left + childRight,
                                                    top + child.getY() + offsetY - startLayoutNode.getExtent((byte) 1));
                                        } else {
                                            path.lineTo(left + childRight, top + child.getY() + offsetY
                                                    - startLayoutNode.getExtent((byte) 1) + startLayoutNode.getSpaceBefore());
                                        }
                                        if (child.getNext() == lastChild) {
                                            path.lineTo(left + childRight,
                                                    top + child.getY() + offsetY - startLayoutNode.getExtent((byte) 1)
                                                    + child.getExtent((byte) 1) + startLayoutNode.getSpaceBefore()
                                                    + 2.0F);
                                        } else {
                                            path.lineTo(left + childRight,
                                                    top + child.getY() + offsetY - startLayoutNode.getExtent((byte) 1)
                                                    + child.getExtent((byte) 1) + startLayoutNode.getSpaceBefore());
                                        }
                                    }
                                } else {
                                    path.lineTo(left + nodeWidth, top + topRow.getY() + offsetY
                                            - startLayoutNode.getExtent((byte) 1) + rowSpace);
                                    path.lineTo(left + nodeWidth, top + topRow.getY() + offsetY
                                            - lastChild.getExtent((byte) 1) - startLayoutNode.getSpaceAfter() + 2.0F);
                                }
                                path.lineTo(right, top + topRow.getY() + offsetY - lastChild.getExtent((byte) 1)
                                        - startLayoutNode.getSpaceAfter() + 2.0F);
                            }
                        } else {
                            path.lineTo(right, top + topRow.getY() + offsetY - startLayoutNode.getExtent((byte) 1) + rowSpace);
                        }
                        // Outside tables the bottom sits 2 units below the last container.
                        if (startLayoutNode == endLayoutNode && inTable == 0) {
                            offsetY += 2.0F;
                        }
                        if (startLayoutNode != first && startLayoutNode.getType() == 3 && startRow.getType() == 2) {
                            offsetY -= startRow.getSpaceBefore();
                        }
                        path.lineTo(right, top + topRow.getY() + offsetY);
                        if (startLayoutNode.getX() < 0.0F) {
                            left -= startLayoutNode.getX();
                        }
                    }
                    // Going back up the left side, each container's height is taken off offsetY,
                    // with a step at its first line.
                    LayoutNode node = endLayoutNode;
                    if (node.getX() < 0.0F) {
                        path.lineTo(left + node.getX(), top + topRow.getY() + offsetY);
                    } else {
                        path.lineTo(left, top + topRow.getY() + offsetY);
                    }
                    // left edge, walking back up to the first node
                    for (; node != firstNode; node = node.getPrevious()) {
                        LayoutNode firstChild = node.getFirstChild();
                        if (node.getLastChild() == null) {
                            LayoutNode self = node;
                        }
                        if (firstChild == null) {
                            firstChild = node;
                        }
                        if (node.getX() < 0.0F) {
                            left += node.getX();
                        }
                        path.lineTo(left, top + topRow.getY() + offsetY);
                        path.lineTo(left, top + topRow.getY() + offsetY - node.getExtent((byte) 1)
                                + firstChild.getExtent((byte) 1));
                        if (node.getFirstChild() != null && node.getFirstChild().getType() == 2) {
                            offsetY += node.getFirstChild().getSpaceBefore();
                        }
                        path.lineTo(left, top + topRow.getY() + offsetY - node.getExtent((byte) 1));
                        if (node.getX() < 0.0F) {
                            left -= node.getX();
                        }
                        offsetY -= node.getExtent((byte) 1);
                    }
                    if (node.getX() < 0.0F) {
                        left += node.getX();
                    }
                    // The first container's segment closes the outline: its extent plus 2, less
                    // the leading space for a type-4 block without one, and less 2 in tables.
                    float firstHeight = firstNode.getExtent((byte) 1) + 2.0F;
                    if (firstNode.getType() == 4 && !((BlockNode) firstNode).hasSpaceBefore()) {
                        firstHeight -= firstNode.getSpaceBefore();
                    }
                    if (inTable != 0) {
                        firstHeight -= 2.0F;
                    }
                    LayoutNode firstChild = firstNode.getFirstChild();
                    firstNode.getLastChild();
                    path.lineTo(left, top + topRow.getY() + firstHeight);
                    path.lineTo(left, top + topRow.getY() + firstChild.getExtent((byte) 1));
                    path.lineTo(left, top + topRow.getY() + firstChild.getExtent((byte) 1));
                    path.lineTo(left, top + topRow.getY());
                } else {
                    // The start and end containers have different parents.
                    float innerLeft = frameX - 4.0F;
                    float top = frameY - startRow.getSpaceBefore();
                    if (startRow.getPrevious() == null) {
                        top -= startRow.getParent().getSpaceBefore();
                    }
                    // The last leaf of the start container's parent decides the shape. Block-level
                    // controls get a box down to that leaf's line, with a notch when the start
                    // leaf is not first on its line. An inline control whose container is that
                    // leaf gets a plain box.
                    LayoutElement cellElement = LayoutUtils.findLeafAt2(editor, startCell.getEndOffset(model), true);
                    LayoutNode cellNode = LayoutUtils.findLeafAt2(editor, startCell.getEndOffset(model), true);
                    if (cellNode != null) {
                        LayoutNode cellRow = cellNode.getParent();
                        if (shape.isBlockLevel()) {
                            float height = startRow.getExtent((byte) 1) + 2.0F;
                            if (startRow.getPrevious() == null) {
                                height += startRow.getParent().getSpaceBefore();
                            }
                            if (startRow != cellRow) {
                                LayoutNode lastRow = cellRow;
                                LayoutNode between = startRow.getNext();
                                float firstHeight = height - 2.0F;
                                for (; between != cellRow; between = between.getNext()) {
                                    height += between.getExtent((byte) 1);
                                }
                                float totalHeight = height + cellRow.getExtent((byte) 1);
                                if (prevSibling.getPrevious() == null) {
                                    path.moveTo(left, top);
                                } else {
                                    path.moveTo(innerLeft + prevSibling.getX(), top);
                                }
                                path.lineTo(left + boxWidth, top);
                                path.lineTo(left + boxWidth, top + totalHeight);
                                path.lineTo(left, top + totalHeight);
                                if (prevSibling.getPrevious() == null) {
                                    path.lineTo(left, top);
                                } else {
                                    path.lineTo(left, top + firstHeight);
                                    path.lineTo(innerLeft + prevSibling.getX(), top + firstHeight);
                                    path.lineTo(innerLeft + prevSibling.getX(), top);
                                }
                            } else {
                                if (prevSibling.getPrevious() == null) {
                                    path.moveTo(left, top);
                                } else {
                                    path.moveTo(innerLeft + prevSibling.getX(), top);
                                }
                                path.lineTo(left + boxWidth, top);
                                path.lineTo(left + boxWidth, top + height);
                                if (prevSibling.getPrevious() == null) {
                                    path.lineTo(left, top + height);
                                    path.lineTo(left, top);
                                } else {
                                    path.lineTo(innerLeft + prevSibling.getX(), top + height);
                                    path.lineTo(innerLeft + prevSibling.getX(), top);
                                }
                            }
                        } else if (startLayoutNode == cellElement) {
                            float height = startLayoutNode.getExtent((byte) 1) + 2.0F;
                            if (inTable != 0) {
                                height -= 2.0F;
                            }
                            path.moveTo(left, top);
                            path.lineTo(left + boxWidth, top);
                            path.lineTo(left + boxWidth, top + height);
                            path.lineTo(left, top + height);
                            path.lineTo(left, top);
                        }
                    }
                    // When both containers share a grandparent, the path is passed through
                    // traceCellBorderPath for the start container's parent.
                    if (startCell.getParent() == endCell.getParent()) {
                        path = traceCellBorderPath(model, editor, path, startDecoration, startCell, shape, originX, originY);
                    }
                }
                // The path is also passed through traceCellBorderPath when startCell is type 5 and
                // its next sibling shares its parent.
                if (startCell != endCell && startCell.getNext() != null && startCell.getType() == 5
                        && startCell.getParent() == startCell.getNext().getParent()) {
                    path = traceCellBorderPath(model, editor, path, startDecoration, startCell, shape, originX, originY);
                }
                // closePath throws when the path has no segments, and that becomes a null result,
                // so an empty outline is reported as no outline.
                try {
                    path.closePath();
                } catch (Exception e) {
                    path = null;
                }
            }
            return path;
        }
        return path;
    }

	// 返回边框的起始横坐标、底部坐标和占位文字宽度
	public static float[] computeLayoutOffsets(TextEditor editor, LayoutNode lastNodeOnOffset, ShapeElement destElement, float startOffset, float documentWidth) {
		// Works in unzoomed units. startOffset carries the x origin in, and documentWidth is used
		// as the y origin; they come back as the anchor x and baseline, and index 2 receives the
		// display-text width in the UI font.
		DocumentModel model = editor.getModel();
		// For a frame, a control that starts outside the frame's range gives null.
		if (lastNodeOnOffset.getNodeType() == 18) {
			long destS = ((TextFrame) lastNodeOnOffset).getStartPos(model);
			long destE = ((TextFrame) lastNodeOnOffset).getEndPos(model);
			long marks = destElement.getSizeAttr(model);
			if (destS > marks || destE <= marks)//没包含marks,返回
				return null;
		}
		
		BinderImpl dp = ActionTarget.getBinderImpl(model);
		if (dp == null) {
			return null;
		}
		ShapeElement shape2 = destElement;
		// Unless the control has flag 10, the label belongs to the outermost control wrapping it
		// with one position on each side. The climb stops at a wrapper with flag 10, so nested
		// controls share one label position.
		if (shape2.isFlag10()) {
		} else {
			ShapeElement realOwnerShape = destElement;
			while (true) {
				realOwnerShape = dp.getParentControl(realOwnerShape);
				if (realOwnerShape == null) {
					break;
				}
				if (isNestedIn(model, shape2, realOwnerShape)) {
					shape2 = realOwnerShape;
					if (shape2.isFlag10()) {
						break;
					}
				} else {
					break;
				}
			}
		}
		long posMark = shape2.getSizeAttr(model);
		// A control starting before the node is measured from the node start.
		if (posMark < lastNodeOnOffset.getStart(model)) {
			posMark = lastNodeOnOffset.getStart(model);
		}
		// The cells at the start and at the last position are looked up. The lookup falls back to
		// the container of any node found there, and for type-7 nodes to the end of the last
		// child.
		CellRef startChNode = LayoutUtils.findCellRef(editor, posMark, false);
		if (startChNode == null) {
			LayoutNode node2 = LayoutUtils.findNodeAt(editor, posMark, false, true);
			if (node2 == null) {
				return null;
			}
			startChNode = (CellRef) node2.getContainer();
			if (startChNode == null) {
				return null;
			}
		}
		CellRef endChNode = LayoutUtils.findCellRef(editor, shape2.getPosAttr(model) - 1, false);
		if (endChNode == null) {
			if (endChNode == null && lastNodeOnOffset.getNodeType() == 7) {
				endChNode = LayoutUtils.findCellRef(editor, lastNodeOnOffset.getLastChild().getEnd(model) - 1, false);
			}
			if (endChNode == null) {
				LayoutNode node2 = LayoutUtils.findNodeAt(editor, shape2.getPosAttr(model) - 1, false, true);
				endChNode = node2 != null ? (CellRef) node2.getContainer() : endChNode;
			}
			if (endChNode == null) {
				return null;
			}
		}
		float[] rb = new float[3];
		LayoutNode startNode = startChNode.getParent();
		// startNode is the nearest type-3 ancestor. A mode-1 or mode-2 table control uses the
		// first visible line of its table instead.
		while (startNode != null && startNode.getNodeType() != 3) {
			startNode = startNode.getParent();
		}
		if (TableHelper.hasTableAt(model, posMark) && (shape2.getMode() == 1 || shape2.getMode() == 2)) {
			// 从被分割的表格中寻找第一个可视行结点
			LayoutNode table = TableHelper.findTableContaining(model, posMark);
			LayoutNode row = CursorFinder.findFirstVisibleRow(table, editor);
			startNode = row;
		}
		if (startNode == null) {
			return null;
		}
		LayoutNode endNode = endChNode.getParent();
		while (endNode != null && endNode.getNodeType() != 3) {
			endNode = endNode.getParent();
		}
		// The wrap types of the type-3 ancestor and of the cell's parent pick the method. 1 and 2
		// use measureSpan, 0 and 2 measureSpanWithBorders, and 0 and 3 measureSpanSimple; any
		// other pair uses the walk below.
		if (startNode.getWrapType() == 1
				&& startChNode.getParent().getWrapType() == 2) {
			rb = measureSpan(model, editor, shape2, lastNodeOnOffset, startOffset, documentWidth);
		} else if (startNode.getWrapType() == 0
				&& startChNode.getParent().getWrapType() == 2) {
			rb = measureSpanWithBorders(model, editor, shape2, lastNodeOnOffset, startOffset, documentWidth);
		} else if (startNode.getWrapType() != 0
				|| startChNode.getParent().getWrapType() != 3) {
			// endNodeType is the stop type: 8, unless the node is a non-frame node of another
			// type.
			int endNodeType = 8;
			if(lastNodeOnOffset !=null && lastNodeOnOffset.getNodeType()!= 18){
				endNodeType = lastNodeOnOffset.getNodeType();
			}
			LayoutNode toChNode = LayoutUtils.findLeafNode(editor, shape2.getSizeAttr(model), false);
			if (toChNode == null) {
				return null;
			}
			// A type-66 leaf is replaced by its container.
			if (toChNode.getNodeType() == 66) {
				toChNode = toChNode.getContainer();
			}
			LayoutNode startOffsetNode = toChNode.getParent();
			LayoutNode endOffsetNode = startChNode.getParent();
			// endOffsetNode is the start cell's parent. It is raised two levels for a control
			// without flag 10 in a type-41 group, or one level under a type-2 or type-40 parent.
			if (!shape2.isFlag10() && endOffsetNode.getParent().getNodeType() == 41) {
				endOffsetNode = endOffsetNode.getParent().getParent();
			} else if (endOffsetNode.getParent().getNodeType() == 2 || endOffsetNode.getParent().getNodeType() == 40) {
				endOffsetNode = endOffsetNode.getParent();
			}
			// Controls starting on a continued line, or spanning lines when of type 1 or 2, get
			// the horizontal corrections below. A mode-0 control without flag 10 whose ends share
			// one line is excluded.
			if ((!shape2.isFlag10() && isContinuedLine(startChNode)
					|| startChNode.getParent() != endChNode.getParent() && (shape2.getType() == 1 || shape2.getType() == 2))
					&& (startChNode.getParent() != endChNode.getParent() || shape2.isFlag10()
						|| shape2.getMode() != 0)) {
				if (TableHelper.hasTableAt(model, startChNode.getStart(model))) {
					// Mode other than 0 and 3 in a table: both ends climb to type-28 ancestors,
					// then out of nested tables while they differ and share a top table, the same
					// climb buildFilterPath does. Mode 2 measures from the cell, others from its
					// container.
					if (shape2.getMode() != 0 && shape2.getMode() != 3) {
						// 找到开始和结束位置所属表格的头结点
						LayoutNode head1 = startChNode.getParent();
						while (head1 != null && head1.getNodeType() != 28) {
							head1 = head1.getParent();
						}
						if (head1 == null) {
							return null;
						}
						LayoutNode head2 = endChNode.getParent();
						while (head2 != null && head2.getNodeType() != 28) {
							head2 = head2.getParent();
						}
						if(head2==null){
							return null;
						}
						startNode = head1.getParent();
						endNode = head2.getParent();
						while (startNode != null
								&& endNode != null
								&& startNode != endNode
								&& startNode.getIndex() != endNode.getIndex()
								&& TableHelper.findTopTable(shape2.getSizeAttr(model), model) == TableHelper
										.findTopTable(
												shape2.getPosAttr(model) - 1,
												model)) {
							if (TableHelper.getTableAt(
									shape2.getSizeAttr(model), model) != TableHelper.findTopTable(
									shape2.getSizeAttr(model), model)) {
								head1 = head1.getParent();
								while (head1 != null
										&& head1.getNodeType() != 28) {
									head1 = head1.getParent();
								}
								if (head1 == null) {
									return null;
								}
								startNode = head1.getParent();
							}
							if (TableHelper.getTableAt(
									shape2.getPosAttr(model) - 1, model) != TableHelper.findTopTable(
									shape2.getPosAttr(model) - 1, model)) {
								head2 = head2.getParent();
								while (head2 != null
										&& head2.getNodeType() != 28) {
									head2 = head2.getParent();
								}
								if (head2 == null) {
									return null;
								}
								endNode = head2.getParent();
							}
						}
						if (shape2.getMode() == 2) {
							startOffsetNode = head1;
						} else {
							startOffsetNode = startNode;
						}
					} else {
						// Mode 0 or 3: a control not inside one cell measures from its type-28
						// ancestor. Within one cell the start cell's grandparent is used and its x
						// added.
						boolean b = isSameRun(editor, shape2.getSizeAttr(model), shape2.getPosAttr(model) - 1);
						if (TableHelper.hasTableAt(model, shape2.getSizeAttr(model)) && !b) {
							LayoutNode tableHead = startChNode.getParent();
							while (tableHead != null && tableHead.getNodeType() != 28) {
								tableHead = tableHead.getParent();
							}
							toChNode = tableHead.getParent();
							endOffsetNode = tableHead;
						} else {
							toChNode = startChNode.getParent().getParent();
							if (startChNode.getParent() == endChNode.getParent() || shape2.isFlag10()) {
								startOffset += startChNode.getParent().getX();
							}
							startOffset += toChNode.getX();
						}
						startOffsetNode = toChNode.getParent();
					}
				}
				// Outside tables, a negative leaf x or a nonzero line x adds those offsets. Some
				// are taken back again for type-3 leaves, and for a flag-10 control whose start
				// cell opens its line.
				if ((toChNode.getX() < 0 || endOffsetNode.getX() != 0)
						&& !TableHelper.hasTableAt(model, startChNode.getStart(model))) {
					startOffset += toChNode.getX();
					if (shape2.isFlag10() || startNode != null
							&& endNode != null
							&& startNode.getContainer() == endNode.getLastChild()) {
						startOffset += endOffsetNode.getX();
					}
					if (toChNode.getNodeType() == 3
							&& !shape2.isFlag10() && toChNode.getX() > 0) {
						startOffset -= toChNode.getX();
					}
					if (startChNode.getPrevious() == null && shape2.isFlag10()) {
						if (toChNode.getX() >= 0) {
							startOffset = startOffset - endOffsetNode.getX() - toChNode.getX();
						} else {
							startOffset -= endOffsetNode.getX();
						}
					}
				}
				// A flag-10 control not at the start of its line adds the leaf's left inset. One
				// inside a type-41 group adds the group's x and any decoration span of a type-3
				// leaf.
				if (shape2.isFlag10()
						&& endOffsetNode.getX() == 0
						&& startChNode.getPrevious() != null
						&& toChNode.getLeftInset() > 0
						&& !TableHelper.hasTableAt(model, startChNode.getStart(model))) {
					startOffset += toChNode.getLeftInset();
				}
				if (shape2.isFlag10()
						&& endOffsetNode.getParent().getNodeType() == 41) {
					startOffset += endOffsetNode.getParent().getX();
					if(toChNode.getNodeType() == 3){
						final LayoutElement element1= ((LayoutElement) toChNode);
						if(element1.getDecoration()!=null){
							startOffset +=element1.getDecoration().getSpan((byte) 0);
						}
					}
				}
			} else {
				// Otherwise the offset is taken from the start cell's line. Its parent is used
				// instead for type-2 parents, and for type-40 parents when the line is first.
				startOffsetNode = startChNode.getParent();
				if (startOffsetNode.getParent().getNodeType() == 2
						|| startOffsetNode.getParent().getNodeType() == 40
						&& startOffsetNode.getPrevious() == null) {
					startOffsetNode = startOffsetNode.getParent();
				}
			}
			LayoutNode sn = null;
			// Mode-1 controls measure from a type-4 node, or else from findTextFlow's node when
			// one is found.
			if (shape2.getMode() == 1) {
				if (startOffsetNode.getNodeType() == 4) {
					sn = startOffsetNode;
				} else {
					sn = CursorFinder.findTextFlow(editor, posMark);
					if (sn != null) {
						startOffsetNode = sn;
					}
				}
			}
			// 累加到指定类型结点为止的横向偏移
			LayoutNode posNode = startOffsetNode;
			while (posNode != null && posNode.getNodeType() != endNodeType) {
				startOffset += posNode.getX();
				if (posNode.getContainer() != null
						&& (posNode.getNodeType() == 2
						|| TableHelper.matchesTable(posMark, model, posNode.getContainer().getIndex()))) {
					startOffset += posNode.getContainer().getX();
				}
				if (posNode.getNodeType() == 1 && startChNode.getPrevious() == null
						&& posNode == startChNode.getParent()
						&& (posNode != endChNode.getParent() || startChNode.getStart(model) != shape2.getSizeAttr(model))) {
					startOffset -= posNode.getX();
				}
				if (posNode.getNodeType() == 3
						&& startChNode.getParent().getPrevious() == null && posNode == startChNode.getParent().getParent()
						&& !shape2.isFlag10()
						&& (startChNode.getStart(model) != shape2.getSizeAttr(model) || startChNode.getParent() != endChNode.getParent())) {
					startOffset -= posNode.getX();
				}

				posNode = posNode.getParent();
			}
			// The baseline adds every ancestor's y from endOffsetNode, or from the text-flow node,
			// up to the stop type.
			LayoutNode heightNode = endOffsetNode;
			if (sn != null) {
				heightNode = sn;
			}
			LayoutNode firstNode = heightNode;
			while (heightNode != null && heightNode.getNodeType() != endNodeType) {
				documentWidth += heightNode.getY();
				heightNode = heightNode.getParent();
			}
			// The top inset of that node is removed unless it is type 2, and its parent's as well
			// when it is the first child. A non-inline type-4 leaf in mode 0 and the text-flow
			// node in mode 1 add their top insets back. A visible border on startNode without flag
			// 10 removes its width and spacing.
			float bottom = documentWidth - (firstNode.getNodeType() != 2 ? firstNode.getTopInset() : 0F);
			if(firstNode.getPrevious() == null){
				bottom -= firstNode.getParent().getTopInset();
			}
			if (toChNode.getNodeType() == 4 && !((TextFlowNode) toChNode).isInline()
					&& toChNode.getTopInset() > 0 && shape2.getMode() == 0) {
				bottom += toChNode.getTopInset();
			}
			if (sn != null && shape2.getMode() == 1) {
				bottom += sn.getTopInset();
			}
			BorderInfo border = (BorderInfo) startNode.getBorderInfo();
			if (border != null && !border.isHidden() && !shape2.isFlag10()) {
				bottom -= border.getWidth() + border.spacing;
			}
			// The anchor x also includes the start cell's own x.
			rb[0] = startOffset + startChNode.getX();
			rb[1] = bottom;
		} else {
			rb = measureSpanSimple(model, editor, shape2, lastNodeOnOffset, startOffset, documentWidth);
		}
		// The text width is measured on the original control's display text, not on the wrapper's.
		// Layer-1 type-4 controls report width 0.
		String lastText = destElement.getDisplayText(false);
		char[] last = lastText != null ? lastText.toCharArray() : null;
		if (destElement.getLayer() == 1 && destElement.getType() == 4) {
			last = null;
		}
		int llen = last != null ? last.length : 0;
		float lead = 0;
		// For type 3, fill modes 1 and 2 are set to 0 on the fill object before measuring.
		FillStyle fs = startChNode.getFill();
		if (destElement.getType() == 3 && (fs.mode == 1 || fs.mode == 2)) {
			fs.mode = 0;
		}
		// A surrogate pair is measured as one code point, and the loop then skips the low half.
		// Example: a two-char pair adds one codePointWidth, not two charWidth values.
		for (int i = 0; i < llen; i++) {
			if (Character.isHighSurrogate(last[i]) && i + 1 < llen
					&& Character.isLowSurrogate(last[i + 1])) {
				int ch = Character.toCodePoint(last[i], last[i + 1]);
				lead += FontUtils.codePointWidth(FontCache.getFont(UIConstants.FONT), ch, fs, 0);
				i++;
			} else {
				lead += FontUtils.charWidth(FontCache.getFont(UIConstants.FONT), last[i], fs, false, 0);
			}
		}
		if (rb != null) {
			rb[2] = lead;
		}
		return rb;
	}

    /**
     * 输入用于确定插入点位置的参数，计算并返回插入模式中插入符（I型）的坐标。
     */
    private static float[] caretPosition(ActionContext ctx, ChartModel sveu, LayoutNode node,
                                         float xposn, float yposn)
    {
        // Returns [x, y, flag], used by paintExpandIcon and findObjectAt as the bottom-left corner
        // of the 18-unit icon, in unzoomed units relative to the stop node. The computed results
        // set flag to 1, and null means the control's last position has no cell.
        int kind = 8;
        if (node != null && node.getType() != 18)
            kind = node.getType();

        DocumentModel model = ctx.getDocument();
        float[] xy = new float[3];
        CellRef firstCell = LayoutUtils.findLeaf(ctx, sveu.getStart(model), false);
        CellRef lastCell = LayoutUtils.findLeaf(ctx, sveu.getEnd(model) - 1, false);
        if (lastCell == null)
            return null;
        LayoutNode leaf;
        leaf = LayoutUtils.findNode(ctx, sveu.getEnd(model), false);
        // When the control continues past a type-8 node that is not its parent's last child, the
        // icon goes to the end of that node's last line. It sits right of the wider of that line
        // and its parent plus 2, and on the line's baseline plus 2.
        if (node.getType() == 8 && node != node.getParent().getLastChild() && sveu.getEnd(model) > node.getEndPos(model))
        {
            float x = 0;
            float y = 0;
            CellRef cell = LayoutUtils.findLeaf(ctx, node.getEndPos(model) - 1, true);
            if (cell == null)
                return null;
            LayoutNode nd = cell.getParent();
            LayoutNode n = nd;
            while (n != null && n.getType() != kind)
            {
                x += n.getX();
                y += n.getY();
                n = n.getParent();
            }
            LayoutNode side = nd.getParent();
            x += nd.getWidth() > side.getWidth() ? nd.getWidth() : side.getWidth();
            x += 2;
            y += nd.getExtent((byte) 1);
            y -= nd.getDescent();
            y += 2;
            xy[0] = x;
            xy[1] = y;
            return xy;
        } else if (leaf.getType() == 4)
        {
            // When the node at the control end is type 4, it is treated as a frame. The frame
            // holding the control start is used when both ends are on the same page.
            TextFrame frame2, frame3;

            frame3 = (TextFrame) leaf;
            PageLayout page1 = frame3.getPageTable().getPageAt(sveu.getStart(model), model);
            PageLayout page2 = frame3.getPageTable().getPageAt((sveu.getEnd(model) - 1), model);

            frame2 = (TextFrame) CursorFinder.findFrame(ctx, sveu.getStart(model));
            if (frame2 == frame3 || page1 != page2)
                frame2 = frame3;
            else
            {
                page1 = frame2.getPageTable().getPageAt(sveu.getStart(model), model);
                page2 = frame2.getPageTable().getPageAt((sveu.getEnd(model) - 1), model);
            }

            // A control that fills the whole frame on its last page puts the icon at the frame's
            // bottom-right corner, 2 adjusted pixels to the right.
            if (page2 != null && page2.getLastOffset() == frame2.getEndPos(model) - 1 && sveu.getStart(model) == frame2.getStartPos(model) + 1)
            {
                float x = 0;
                float y = 0;

                float frmwidth = frame2.getX();
                float frmheight = frame2.getY();
                LayoutNode frmnode = frame2.getParent();
                float off[] = accumulateOffset(frmnode, frmwidth, frmheight);
                x = off[0];
                y = off[1];
                x += frame2.getWidth();

                x += UIConstants.DPIAdjust(2);

                y += frame2.getHeight();

                xy[0] = x;
                xy[1] = y;
                xy[2] = 1;
                return xy;
            } else if (page2 != null && page2.getNextSegment() != null && page2.getNextSegment().isSplit() && page1 != page2)
            {
                // A control ending on a page whose next segment is split gets the icon right of
                // the frame, level with the bottom of its last node.
                float x = 0;
                float y = 0;

                float frmwidth = frame2.getX();
                float frmheight = frame2.getY();
                LayoutNode frmnode = frame2.getParent();
                float off[] = accumulateOffset(frmnode, frmwidth, frmheight);
                x = off[0];
                y = off[1];
                x += frame2.getWidth();

                x += UIConstants.DPIAdjust(2);

                LayoutNode node2 = frame2.getNodeAt(sveu.getEnd(model) - 1);
                y += node2.getY();
                y += node2.getHeight();

                xy[0] = x;
                xy[1] = y;
                xy[2] = 1;
                return xy;
            } else if (page1 == page2)
            {
                CellBorder border1 = LayoutUtils.findLine(ctx, sveu.getStart(model), false);
                CellBorder border2 = LayoutUtils.findLine(ctx, sveu.getEnd(model) - 1, false);

                LayoutNode border_lastNode = LayoutUtils.findLeaf(ctx, sveu.getEnd(model) - 1, false);
                LayoutNode border_firstNode = LayoutUtils.findPreviousNode(ctx, sveu.getEnd(model) - 1, false);
                float x = 0;
                float y = 0;

                LayoutNode parentNode = null;
                //单行时光标所在位置
                if (sveu.getLineMode() == 1)
                {
                    // In line mode 1 two candidates are computed, one after the last leaf (+10)
                    // and one after the node before the end (+2), and the one further right wins.
                    float xCol = 0;
                    float yCol = 0;
                    xCol = border_lastNode.getX();

                    xCol += border_lastNode.getWidth();

                    xCol += UIConstants.DPIAdjust(10);

                    yCol = border_lastNode.getY();
                    yCol += border_lastNode.getHeight();

                    float[] xy1 = accumulateOffset(border_lastNode.getParent(), xCol, yCol);

                    xCol = border_firstNode.getX();
                    xCol += border_firstNode.getWidth();
                    xCol += UIConstants.DPIAdjust(2);
                    yCol = border_firstNode.getY();
                    yCol += border_firstNode.getHeight();

                    float[] xy2 = accumulateOffset(border_firstNode.getParent(), xCol, yCol);

                    x = xy2[0];
                    y = xy2[1];
                    if (xy1[0] > xy2[0])
                    {
                        x = xy1[0];
                        y = xy1[1];
                    }
                    xy[0] = x;
                    xy[1] = y;
                    xy[2] = 1;
                    return xy;
                } else
                {

                    // Outside line mode 1, a control on one line uses the first candidate and one
                    // spanning lines uses the second.
                    if (border1 == border2)
                    {
                        x = border_lastNode.getX();
                        x += border_lastNode.getWidth();
                        x += UIConstants.DPIAdjust(10);
                        y = border_lastNode.getY();
                        y += border_lastNode.getHeight();
                        parentNode = border_lastNode.getParent();

                    } else
                    {
                        x = border_firstNode.getX();
                        x += border_firstNode.getWidth();
                        x += UIConstants.DPIAdjust(2);
                        y = border_firstNode.getY();
                        y += border_firstNode.getHeight();
                        parentNode = border_firstNode.getParent();
                    }

                    float[] xy1 = accumulateOffset(parentNode, x, y);

                    x = xy1[0];
                    y = xy1[1];

                    xy[0] = x;
                    xy[1] = y;
                    xy[2] = 1;
                    return xy;
                }

            }

        }

        CellBorder nodefrom = LayoutUtils.findLine(ctx, sveu.getStart(model), false);
        CellBorder nodeto = LayoutUtils.findLine(ctx, sveu.getEnd(model) - 1, false);
        // Both ends are on type-3 lines. When the control is on one line and both end runs carry
        // nonzero protection, the icon follows that line's right edge at its baseline.
        if (nodefrom != null && nodeto != null
                && nodefrom.getParent().getType() == 3
                && nodeto.getParent().getType() == 3)
        {
            AttrStyleManager graphmgr = (AttrStyleManager) model.getStyleManager();
            TextRun run1 = model.getLeafElement(sveu.getStart(model));
            TextRun run2 = model.getLeafElement(sveu.getEnd(model) - 1);
            AttributeSet2 attrs1 = (AttributeSet2) new AttributeSet2(run1.getCellRef(), model).clone();
            AttributeSet2 attrs2 = (AttributeSet2) new AttributeSet2(run2.getCellRef(), model).clone();
            int f = graphmgr.getProtection(attrs1);
            int b = graphmgr.getProtection(attrs2);
            if (nodefrom == nodeto && f != 0 && b != 0)
            {
                float x = 0;
                float y = 0;
                x = nodefrom.getX();
                x += nodefrom.getWidth();
                x += UIConstants.DPIAdjust(2);
                y = nodefrom.getY();
                y += nodefrom.getExtent((byte) 1);
                y -= nodefrom.getDescent();
                y += UIConstants.DPIAdjust(2);
                float off[] = accumulateOffset(nodefrom.getParent(), x, y);
                x = off[0];
                y = off[1];
                xy[0] = x;
                xy[1] = y;
                xy[2] = 1;
                return xy;
            }
        }

        // General path: offsets are summed from the last cell's line up to the stop type, then x
        // is placed by alignment and by how the run relates to the control.
        LayoutNode current = lastCell.getParent();
        LayoutNode nodehead = lastCell.getParent();
        LayoutUtils.nextCell(lastCell);

        long globalStart = sveu.getStart(model);
        long globalEnd = sveu.getEnd(model);
        long runstart = nodehead.getStartPos(model);
        long runend = nodehead.getEndPos(model);
        boolean rtled = false;
        float x = xposn;
        float y = yposn;

        boolean drawshadow = false;

        // istotallyIsolated is true when everything after the last cell up to the paragraph end is
        // empty.
        boolean istotallyIsolated = isEmptyRange(ctx, lastCell.getEndPos(model) - 1, model.getParagraphAt(sveu.getStart(model)).getEndOffset(model) - 1);
        // sum the offsets of the ancestors up to the node of the wanted kind
        while (current != null)
        {
            // For line, row and frame containers in placement 1 or 2, only y is summed and
            // drawshadow is set, so x keeps the origin.
            if (current instanceof ContainerBox || current instanceof LayoutRow || current instanceof TextFrame)
            {
                if (sveu.getPlacement() == 1 || sveu.getPlacement() == 2)
                {
                    drawshadow = true;
                    y += current.getY();
                    current = current.getParent();
                    continue;
                }
                x = x + current.getX();
                y = y + current.getY();
                current = current.getParent();
            }
            else if (current.getType() == kind)
            {
                break;
            }
            else
            {
                x = x + current.getX();
                y = y + current.getY();
                current = current.getParent();
            }
        }

        short aligmemnt = nodehead.getAlignment();
        // Alignment 0: the baseline drops by the descent. x lands after the last cell when the
        // tail is empty, after the whole run when the run holds the control in placement 0, or
        // after the enclosing node otherwise; y ends at the line's height plus 2 plus the vertical
        // shift.
        if (aligmemnt == 0)
        {
            y = y - nodehead.getDescent();
            if (istotallyIsolated)
            {
                x = x + lastCell.getX() + lastCell.getWidth() + 2;
                if (sveu.getLineMode() == 1)
                {
                    CellRef newlastCell = LayoutUtils.findLeaf(ctx, sveu.getEnd(model), false);
                    x += newlastCell.getWidth();
                }
            }
            else if (runstart <= globalStart && runend > globalEnd && sveu.getPlacement() == 0)
            {
                x = x + nodehead.getWidth() + 2;

            }
            else if (leaf instanceof TextFrame || drawshadow)
            {
                if (sveu.getPlacement() == 0)
                {
                    x = x - nodehead.getX() + nodehead.getParent().getWidth() + 2;
                }
                else
                {
                    x += nodehead.getParent().getParent().getParent().getWidth();
                    if (sveu.getPlacement() == 2)
                        y = y + nodehead.getParent().getParent().getParent().getHeight() - (nodehead.getExtent((byte) 1) + 2);
                    if (sveu.getPlacement() == 1)
                        y = y + leaf.getHeight() - (leaf.getExtent((byte) 1) + 2);
                }

            }
            else if (leaf.getLeftInset() == 0 && leaf.getRightInset() == 0)
            {
                x = x - nodehead.getX() + leaf.getWidth() + 2;
            }
            else
            {
                if (sveu.getPlacement() == 0)
                    x = leaf.getParent().getX() + leaf.getParent().getWidth() + 2;
                else
                {
                    x += leaf.getExtent((byte) 0);
                    x += 2;
                }
            }

            // A non-collapsed control that ends at the last cell of its single line adds
            // GlyphSpacing.defaultLength.
            if (!sveu.isCollapsed() && !istotallyIsolated && firstCell.getParent() == lastCell.getParent() && lastCell.getEndPos(model) == globalEnd)
            {
                x += (float) GlyphSpacing.defaultLength;
            }

            y += nodehead.getExtent((byte) 1);
            y += 2;
            y += leaf.getVerticalShift();

            xy[0] = x;
            xy[1] = y;
            xy[2] = 1;
        }
        else if (aligmemnt == 2)
        {
            // Alignment 2 starts from the left inset and measures widths including insets. Frames
            // in placement 0 return early beside the first child.
            x = x - nodehead.getLeftInset();

            if (runstart <= globalStart && runend > globalEnd)
            {
                x = x + nodehead.getWidth() + nodehead.getRightInset() + nodehead.getLeftInset();
            }
            else if (leaf instanceof TextFrame || drawshadow)
            {
                if (sveu.getPlacement() == 0)
                {
                    x = x + nodehead.getParent().getFirstChild().getWidth() + nodehead.getParent().getFirstChild().getX() + 3;
                    y = y + nodehead.getParent().getFirstChild().getHeight() + nodehead.getParent().getFirstChild().getY() + 2;
                    xy[0] = x;
                    xy[1] = y;
                    xy[2] = 1;
                    return xy;
                }
                else
                {
                    x = x + leaf.getExtent((byte) 0) + 2;
                }
            }
            else if (leaf.getLeftInset() == 0 && leaf.getRightInset() == 0)
            {
                x = x + leaf.getWidth();
            }
            else
            {
                if (sveu.getPlacement() == 0)
                    x = x + leaf.getWidth() + leaf.getLeftInset();
                else
                {
                    x = x + leaf.getExtent((byte) 0) + 2;
                }
            }

            y = y + nodehead.getParent().getFirstChild().getHeight() + 2;
            y += leaf.getVerticalShift();

            xy[0] = x;
            xy[1] = y;
            xy[2] = 1;
        }
        else if (aligmemnt == 3)
        {
            // Alignment 3 adds a fixed 20 for leaves without insets. Frames in placement 0 return
            // 5 units beyond the run.
            if (runstart <= globalStart && runend > globalEnd)
            {
                x = x + nodehead.getWidth() + nodehead.getRightInset() + nodehead.getLeftInset();
            }
            else if (leaf instanceof TextFrame || drawshadow)
            {
                if (sveu.getPlacement() == 0)
                {
                    x = x + nodehead.getWidth() + 5;
                    y = y + nodehead.getHeight() + 5;
                    xy[0] = x;
                    xy[1] = y;
                    xy[2] = 1;
                    return xy;
                }
                else
                {
                    x = x + leaf.getExtent((byte) 0) + 2;
                }
            }
            else if (leaf.getLeftInset() == 0 && leaf.getRightInset() == 0)
            {
                x += 20;
            }
            else
            {
                if (sveu.getPlacement() == 0)
                    x = x + leaf.getWidth() + leaf.getLeftInset();
                else
                {
                    x = x + leaf.getExtent((byte) 0) + 2;
                }
            }

            y += nodehead.getHeight();
            y += leaf.getVerticalShift();

            xy[0] = x;
            xy[1] = y;
            xy[2] = 1;
        }
        // For any other alignment xy stays all zero, flag included.
        return xy;
    }

    /**
     * Checks whether both positions lie in the same cell of the same table.
     */
    private static boolean isSameRun(ActionContext ctx, long pos1, long pos2)
    {
        boolean ret = false;
        DocumentModel model = ctx.getDocument();
        ShapeNode dpr1 = TableHelper.findTableContaining(model, pos1);
        ShapeNode dpr2 = TableHelper.findTableContaining(model, pos2);
        // Positions outside any table, or in different tables or cells, give false.
        if (dpr1 != null && dpr1 == dpr2)
        {
            PageLayout cell1 = dpr1.getCellAtOffset(pos1, model);
            PageLayout cell2 = dpr1.getCellAtOffset(pos2, model);
            if (cell1 != null && cell1 == cell2)
            {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * True only when st lies exactly one position inside svt at both ends, and never for a
     * collapsed svt. Example: svt 10 to 30 with st 11 to 29 gives true; st 11 to 30 gives false.
     */
    private static boolean isNestedIn(DocumentModel model, ChartModel st, ChartModel svt)
    {
        if (svt.isCollapsed())
            return false;
        long stStart = st.getStart(model);
        long stEnd = st.getEnd(model);
        long svtStart = svt.getStart(model);
        long svtEnd = svt.getEnd(model);

        if (stStart != svtStart + 1 || stEnd != svtEnd - 1)
        {
            return false;
        }
        return true;
    }

    /**
     * 用来寻找符合条件的区间，即起点、终点都在列表中某个区间内，返回其下标。
     */
    private static int findContainingSegment(DocumentModel model, ActionContext ctx, ArrayList svtList, long[] pattern_border)
    {
        // Uses only the first selection pair, and pulls the end back by one when hasBreakBetween
        // holds.
        long l_curr_startp = pattern_border[2];
        long l_curr_endp = pattern_border[3];
        if (hasBreakBetween(ctx, l_curr_startp, l_curr_endp))
        {
            l_curr_endp--;
        }
        // 去掉首尾空字符（查找时不算在内）
        if (((l_curr_endp - l_curr_startp) != 2) || (model.getCharAt(l_curr_startp) != '\u0014') ||
                (model.getCharAt(l_curr_endp - 1) != '\u0014'))
        {
            // Leading and trailing marker characters are trimmed, unless the range is exactly two
            // positions with a marker at each end. Example: 40 to 45 with markers at 40 and 44
            // becomes 41 to 44.
            while (l_curr_startp < l_curr_endp && model.getCharAt(l_curr_startp) == '\u0014')
                l_curr_startp++;
            while (l_curr_startp < l_curr_endp && model.getCharAt(l_curr_endp - 1) == '\u0014')
                l_curr_endp--;
        }

        int index = -1;
        if (svtList == null || svtList.size() <= 0)
            return index;
        for (int i = 0; i < svtList.size(); i++)
        {
            ChartModel svt = (ChartModel) svtList.get(i);
            // Only kinds 6, 7 and 8 count, and a later match overwrites an earlier one, so the
            // last containing control in list order wins. The start must lie before the control
            // end, while the end may equal it.
            if (svt.getKind() != 8 && svt.getKind() != 7 && svt.getKind() != 6)
            {
                continue;
            }
            // 寻找首尾都属于区间的起点
            long l_startp = svt.getStart(model);
            long l_endp = svt.getEnd(model);
            if (l_curr_startp >= l_startp && l_curr_startp < l_endp &&
                    l_curr_endp >= l_startp && l_curr_endp <= l_endp)
            {
                index = i;
            }
        }
        return index;
    }

    /**
     * 检测选区之间（不包含首尾的始点终点）是否有换行符
     */
    private static boolean hasBreakBetween(ActionContext ctx, long startp, long endp)
    {
        DocumentModel model = ctx.getDocument();
        // Ranges of one position or less never contain a break.
        if (endp - startp <= 1)
            return false;
        // Each end is mapped to its type-3 ancestor, from the node at that position or else from
        // the leaf, and different ancestors mean a break. An end sitting exactly at its paragraph
        // end also counts as one.
        LayoutNode spn = LayoutUtils.findNode(ctx, startp, false);
        LayoutNode epn = LayoutUtils.findNode(ctx, endp, false);
        if (spn == null || spn.getType() != 3)
        {
            spn = LayoutUtils.findLeaf(ctx, startp, false);
            while (spn != null && spn.getType() != 3)
            {
                spn = spn.getParent();
            }
        }
        if (epn == null || epn.getType() != 3)
        {
            epn = LayoutUtils.findLeaf(ctx, endp, false);
            while (epn != null && epn.getType() != 3)
            {
                epn = epn.getParent();
            }
        }
        return ((spn != null && epn != null && spn != epn) ||
                (model.getParagraphAt(endp) != null && endp == model.getParagraphAt(endp).getEndOffset(model)));
    }

    /**
     * Checks whether the range starts or ends on a node whose grandparent is of type 41
     * and which reaches the other end of the range.
     */
    public static boolean spansFrame(DocumentModel dm, ChartModel treeAnchor, long l_curr_startp,
                                     long l_curr_endp, LayoutNode startSegNode, LayoutNode endSegNode)
    {
        // Any missing leaf, parent or grandparent gives false, and so does a missing binder.
        if (startSegNode == null || startSegNode.getParent() == null || startSegNode.getParent().getParent() == null ||
                endSegNode == null || endSegNode.getParent() == null || endSegNode.getParent().getParent() == null)
            return false;
        BinderImpl binder = ActionTarget.getBinder(dm);
        if (binder == null)
            return false;

        LayoutNode stns = startSegNode.getParent();
        LayoutNode eds = endSegNode.getParent();
        LayoutNode stns2 = startSegNode.getParent().getParent();
        LayoutNode eds2 = endSegNode.getParent().getParent();

        // For kind 10 the range widens by one at each end where the segment found through
        // getRelativeIndex(treeAnchor, 1) starts or ends one position outside it.
        if (treeAnchor.getKind() == 10)
        {
            ChartModel p = binder.getSegment(binder.getRelativeIndex(treeAnchor, 1));
            if (p.getStart(dm) == l_curr_startp - 1)
                l_curr_startp--;
            if (p.getEnd(dm) == l_curr_endp + 1)
                l_curr_endp++;
        }

        // True when the start line begins at the range start and its type-41 grandparent ends
        // within the range, or when the end line ends at the range end and its type-41 grandparent
        // starts within it.
        if ((stns2.getType() == 41 && stns.getStartPos(dm) == l_curr_startp && stns2.getEndPos(dm) <= l_curr_endp) ||
                (eds2.getType() == 41 && eds.getEndPos(dm) == l_curr_endp && eds2.getStartPos(dm) >= l_curr_startp))
        {
            return true;
        }
        return false;
    }

    /**
     * 检测特定选区内是否全部是空行
     */
    public static boolean isEmptyRange(ActionContext ctx, long startpos, long endpos)
    {
        boolean isEmpty = true;
        DocumentModel model = ctx.getDocument();
        LayoutUtils.findLeaf(ctx, startpos, false);

        // For four specific type-bits values, the caller's endpos is replaced by the end of the
        // run fetched for that value, minus one.
        long vk = BitMaskUtil.getTypeBits(startpos);
        TextRun tmr = null;

        int role;
        if (vk == 3458764513820540928L)
        {
            role = model.getTableIndex(startpos);
            tmr = model.getTable(role);
        }
        else if (vk == 4611686018427387904L)
        {
            role = model.getSectionIndex(startpos);
            tmr = model.getSection(role);
        }
        else if (vk == 1152921504606846976L)
        {
            role = model.getObjectIndex(startpos);
            tmr = model.getObject(role);
        }
        else if (vk == 2305843009213693952L)
        {
            role = model.getTextBoxIndex(startpos);
            tmr = model.getTextBox(role);
        }

        if (tmr != null)
        {
            endpos = tmr.getEndOffset(model) - 1;
        }
        // An empty or reversed range counts as not empty.
        if (startpos >= endpos)
        {
            isEmpty = false;
        }
        // Every position before endpos must have a type-68 leaf, and the first other position
        // gives false. Example: 10 to 13 checks 10, 11 and 12.
        while (startpos < endpos)
        {
            LayoutNode pnode = LayoutUtils.findLeaf(ctx, startpos, false);
            if (pnode == null || pnode.getType() != 68)
            {
                isEmpty = false;
                break;
            }
            startpos++;
        }

        return isEmpty;
    }

    /**
     * Returns whether every node of the chain has type 68.
     */
    public static boolean isAllEmptyChain(LayoutNode pnode)
    {
        boolean isEmptyChain = true;
        // A null start gives true. The whole chain is walked even after a node of another type is
        // found.
        while (pnode != null)
        {
            if (pnode.getType() != 68)
            {
                isEmptyChain = false;
            }
            pnode = pnode.getNext();
        }
        return isEmptyChain;
    }

    /**
     * 把一个结点逐级向上累加x/y位置，直到类型为8的结点为止。
     *
     * @param start  起始结点
     * @param xstart 起始的x位置
     * @param ystart 起始的y位置
     */
    private static float[] accumulateOffset(LayoutNode start, float xstart, float ystart)
    {
        float[] result = new float[2];
        float x0 = xstart;
        float y0 = ystart;
        LayoutNode dbxtmp = start;
        // The start node's own offset is included, and the walk stops before the first type-8 node
        // or at the root. Example: a node at (5, 7) whose parent at (10, 20) sits under a type-8
        // node turns (1, 1) into (16, 28).
        while (dbxtmp != null)
        {
            if (dbxtmp.getType() == 8)
                break;
            x0 = x0 + dbxtmp.getX();
            y0 = y0 + dbxtmp.getY();
            dbxtmp = dbxtmp.getParent();
        }
        result[0] = x0;
        result[1] = y0;
        return result;
    }

    /**
     * 点击区间标记的处理函数，当点中区间边框时返回被点击的对象，否则返回 null
     *
     * @param xposn 点击的X坐标，单位像素
     * @param yposn 点击的Y坐标，单位像素
     * @return 返回被点击到的对象；若未点击到，则返回空
     */
    public static ChartModel hitTestSegment(ActionContext ctx, float xposn, float yposn)
    {
        DocumentModel dm = ctx.getDocument();

        BinderImpl binder = ActionTarget.getBinder(dm);
        if (binder == null)
            return null;

        long caret = ctx.getCaret().getDot().getOffset(false);
        // Starts from the segment at the caret, then scans the visible segments. Unless the
        // caret's own segment is kind 5, the first kind-5 segment wins, or failing that the last
        // kind-3 one.
        ChartModel selSegment = binder.findSegmentAt(caret, true);

        ChartModel[] patterns = binder.findSegments(ctx.getVisibleStart(), ctx.getVisibleEnd(), false);

        if (patterns != null)
        {
            for (ChartModel pattern : patterns)
            {
                if (selSegment != null && selSegment.getKind() == 5)
                    break;
                if (pattern.getKind() == 3 ||
                        pattern.getKind() == 5)
                    selSegment = pattern;
            }
        }
        if (selSegment == null)
            return null;

        // 计算父级偏移
        float xoffset = 0, yoffset = 0;
        float tx = 0, ty = 0;
        Anchor anchor = LayoutUtils.findAnchor(ctx, caret);
        float pageTolWidth = 0, pageTolHeight = 0;
        ShapeView vu = ctx.getViewHolder().getView();
        // In view mode 0 the page offset is the view location divided by the zoom.
        if (ctx.getViewMode() == 0)
        {
            float zoom = ctx.getZoom();
            float pageLeadOffset = (float) vu.getViewLocation().getX() / zoom;
            float pageABoveOffset = (float) vu.getViewLocation().getY() / zoom;
            pageTolWidth = pageLeadOffset;
            pageTolHeight = pageABoveOffset;
        }

        if (anchor == null)
        {
            return null;
        }
        LayoutNode node;
        // When the caret leaf sits in a type-18 frame, the offset becomes the anchor's position
        // plus the shape's bounds and the frame offset.
        if ((node = LayoutUtils.findLeaf(ctx, caret, true)) != null && node.getContainer().getType() == 18)
        {
            ShapeFrame frameObj = (ShapeFrame) node.getContainer();
            ISolidObject solidObj = frameObj.getSolidObject();
            Rectangle2D srect = ShapeUtils.getShapeBounds(solidObj, 1.0, 1.0, null);
            if (solidObj != null && srect != null)
            {
                pageTolWidth = anchor.getX();
                pageTolHeight = anchor.getY();
                tx += srect.getX() + frameObj.getOffsetX();
                ty += srect.getY() + frameObj.getOffsetY();
            }
        }

        float zoom = ctx.getZoom();
        // x and y are the click in zoomed node-local units; the tests divide by zoom where the
        // geometry is unzoomed.
        float x = xposn - (pageTolWidth + tx) * zoom;
        float y = yposn - (pageTolHeight + ty) * zoom;
        Point2D pos = ShapeUtils.obtainPoint();
        pos.setLocation(x, y);

        // Kind 5, unless read-only without the feature: a hit is a point inside the outline's
        // bounding box while the caret lies strictly inside the segment.
        if (selSegment.getKind() == 5 && (!selSegment.isReadOnly() ||
                DocumentViewUtils.isFeatureEnabled(ctx.getMainControl())))
        {
            GeneralPath outline = buildFilterPath(dm, ctx, (PageAnchor) anchor,
                    selSegment, xoffset, yoffset);
            if (outline != null && outline.getBounds().contains(pos.getX() / zoom, pos.getY() / zoom) && caret > selSegment.getStart(dm) && caret < selSegment.getEnd(dm))
            {
                return selSegment;
            }

        }

        // Kind 3: a hit is a point inside the 20 by 21 button beside the label. For a start in a
        // type-18 frame with the alignments tested below, the leaf's x is removed first.
        if (selSegment.getKind() == 3)
        {
            float[] xy = computeLayoutOffsets(ctx, (PageAnchor) anchor, selSegment, xoffset, yoffset);
            LayoutNode astartn = LayoutUtils.findNode(ctx, selSegment.getStart(dm), false);
            LayoutNode bstartn = LayoutUtils.findLeaf(ctx, selSegment.getStart(dm), false);
            if (astartn != null && bstartn != null && astartn.getAlignment() == 1 &&
                    bstartn.getAlignment() == 2 &&
                    bstartn.getContainer().getType() == 18)
            {
                xy[0] -= bstartn.getX();
            }
            double dpi = UIConstants.DPIZoom;
            if (xy != null)
            {
                // The button sits after the label text, or at the label start in line mode 1.
                // Example: DPIZoom 1, zoom 1, anchor (100, 50) and text width 30 give x 96 + 30 +
                // 13 = 139, so the box is (139, 29, 20, 21).
                int x_r = (int) ((xy[0] - 4.0 * dpi) * zoom + xy[2] + 13.0 * dpi);
                if (selSegment.getLineMode() == 1)
                {
                    x_r = (int) ((xy[0] - 4.0 * dpi) * zoom);
                }
                Rectangle rectime = new Rectangle(x_r, (int) (xy[1] * zoom - 21.0 * dpi),
                        (int) (20.0 * dpi),
                        (int) (21.0 * dpi));
                if (rectime.contains(pos))
                {
                    return selSegment;
                }
            }
        }

        return null;
    }

	/**
	 * 返回在坐标处点中其按钮的内容控件, 没有则返回null.
	 */
	public static ShapeElement findObjectAt(TextEditor textView, float x, float y) {
		// Works from the selection start leakX[2]; a value of -1, or no form store, gives null.
		DocumentModel docModel = textView.getDocument();
		long[] leakX = textView.getSelectionData();
		SdtController sv = ContentControls.getFormStore(docModel);
		if (sv == null || leakX[2] == -1)
			return null;

		float s = textView.getZoom();
		ShapeElement content = sv.getControlAt(leakX[2], true);
		Anchor obj = LayoutUtils.getFirstAt(textView, leakX[2]);
		CharInfo ci = ((FieldManager) docModel.getHandler(5)).getInfoAt(leakX[2]);
		LayoutNode cell = LayoutUtils.findCell(textView, leakX[2], true);
		if (content == null || obj == null)
			return null;
		if (cell == null && ci == null) {
			return null;
		}
		// 向外查找类型为10或9的控件, 且它本身还须有外层控件
		while (!(content.getType() == 10 || content.getType() == 9)) {
			content = sv.getOuterControl(content);
			if (content == null) {
				return null;
			}
		}
		// The type-9 or type-10 control found must itself have an outer control.
		if (sv.getOuterControl(content) == null) {
			return null;
		}

		boolean flag = DocumentViewUtils.isFeatureEnabled(textView.getMainControl());
		ShapeElement[] content2 = sv.getControls();
		ArrayList<ShapeElement> stt = new ArrayList<ShapeElement>();
		// stt gathers the type-10 controls around the selection, whose end may reach one past the
		// control end. For a type-9 control with exactly one type-10 control inside, it adds the
		// element at index 1 of that list.
		for (int i = 0; i < content2.length; i++) {
			if (leakX[2] >= content2[i].getSizeAttr(docModel) && leakX[3] <= content2[i].getPosAttr(docModel) + 1) {
				if (content2[i].getType() == 10)
					stt.add(content2[i]);
				ShapeElement[] Tar = sv.getControlsIn(content2[i].getSizeAttr(docModel), content2[i].getPosAttr(docModel),
						true);
				int l = 0;
				for (int en = 0; en < Tar.length; en++) {
					if (Tar[en].getType() == 10)
						l++;
				}
				if (content2[i].getType() == 9 && Tar != null && l == 1)
					stt.add(Tar[1]);
			}
		}
		// With the feature enabled no button is hit.
		if (flag || stt == null) {
			return null;
		}
		for (int k = 0; k < stt.size(); k++) {
			ShapeElement sub = stt.get(k);
			if (sub.getLayer() == 2)
				continue;
			if (sub.getType() == 10) {
				LayoutNode target = obj;
				float xViewLeak = 0, yViewLeak = 0;
				ISolidObject ins = null;
				// Inside a frame the shape's position is added. In a cell whose start has one of
				// three type-bits values, the nearest type-7 or type-18 ancestor becomes the
				// target, and a type-7 one also supplies the offset.
				if (cell != null && cell.getContainer().getNodeType() == 18) {
					TextFrame frame = (TextFrame) cell.getContainer();
					ins = frame.getSolidObject();
				}
				if (ins != null) {
					xViewLeak += ins.getX();
					yViewLeak += ins.getY();
				}
				if (cell != null
						&& (BitMaskUtil.getTypeBits(cell.getStartOffset(docModel)) == 1152921504606846976L
								|| BitMaskUtil.getTypeBits(cell.getStartOffset(docModel)) == 2305843009213693952L
								|| BitMaskUtil.getTypeBits(cell.getStartOffset(docModel)) == 5764607523034234880L)) {
					LayoutNode targetO = cell;
					while (targetO != null) {
						if (targetO.getNodeType() == 7) {
							target = targetO;
							xViewLeak = target.getX();
							yViewLeak = target.getY();
							break;
						}
						if (targetO.getNodeType() == 18) {
							target = targetO;
							break;
						}
						targetO = targetO.getParent();
					}
				}
				float[] gf = caretPosition(textView, sub, target, xViewLeak, yViewLeak);
				if (gf == null)
					continue;
				// The hit box is 18 by 18 pixels above-right of the anchor in zoomed units, the
				// same size as the square paintExpandIcon draws.
				float tx = (float) ((gf[0] + obj.getX())) * s;
				float ty = (float) ((gf[1] + obj.getY())) * s;
				int wid = 18;
				int hei = 18;
				if (x >= tx && x <= tx + wid && y >= ty - hei && y <= ty) {
					return sub;
				}
			}
		}
		return null;
	}

	/**
	 * 在选择范围内的内容控件中查找坐标处的控件, 并设置其锁定状态.
	 */
	public static ShapeElement findItemInRange(TextEditor textView, long start, long end, float x, float y, long p) {
		// Finds, among the controls in the selection, the one whose label or button is under (x,
		// y), and sets the form store's lock: false for a label hit, true for a button hit.
		DocumentModel docModel = textView.getDocument();
		SdtController sv = ContentControls.getFormStore(docModel);
		if (sv == null) {
			return null;
		}
		ShapeElement[] ses = sv.getControlsIn(start, end, false);
		LayoutNode obj = LayoutUtils.getFirstAt(textView, p);
		LayoutNode cell = LayoutUtils.findCell(textView, p, false);
		// A selection of just one newline with no control in it collects the controls for the node
		// at p instead.
		if (start + 1 == end && docModel.getCharAt(start) == '\n' && ses == null && obj != null) {
			ArrayList sos = sv.collectSelectedControls(textView, obj, null, start, end);
			if (sos != null && sos.size() > 0) {
				ses = new ShapeElement[sos.size()];
				for (int i = 0; i < sos.size(); i++) {
					ses[i] = (ShapeElement) sos.get(i);
				}
			}
		}
		if (obj == null || ses == null || ses.length == 0) {
			return null;
		}
		LayoutNode target = obj;
		// For these two high-bits values the target becomes the nearest type-7 ancestor of the
		// cell's parent, when one exists.
		if (TextEditUtil.highBits(p) == 1152921504606846976L
				|| TextEditUtil.highBits(p) == 2305843009213693952L) {
			if (cell != null) {
				LayoutNode targetO = cell.getParent();
				while (targetO != null) {
					if (targetO.getNodeType() == 7) {
						break;
					}
					targetO = targetO.getParent();
				}
				if (targetO != null) {
					target = targetO;
				}
			}
		}
		ShapeElement res = null;
		float DPIZoom = (float) UIConstants.DPIZoom;
		for (ShapeElement content : ses) {
			if (content != null) {
				float s = textView.getZoom();
				float xViewLeak = 0, yViewLeak = 0;
				// Targets other than type 8 supply their position as the origin. A null anchor
				// ends the whole search with null.
				if (target.getNodeType() != 8) {
					xViewLeak = target.getX();
					yViewLeak = target.getY();
				}
				float[] gf = computeLayoutOffsets(textView, target, content, xViewLeak, yViewLeak);
				if (gf == null) {
					return null;
				}
				LayoutNode rows = LayoutUtils.findRow(textView, content.getSizeAttr(docModel), false);
				LayoutNode cells = LayoutUtils.findCell(textView, content.getSizeAttr(docModel), false);
				float xd = 0;
				// A depth-1 line in a frame with a depth-2 cell shifts the anchor left by the
				// cell's x.
				if (rows != null && cells != null && rows.getDepth() == 1 && cells.getDepth() == 2) {
					if (cells.getContainer().getNodeType() == 18) {
						xd = cells.getX();
						gf[0] -= xd;
					}
				}
				// The label box starts 4 DPI units left of the anchor, with x and y zoomed. Its
				// width is the text width plus 13 and its height 17, both in DPI units only.
				float tx = (gf[0] - 4 * DPIZoom) * s;
				float ty = (gf[1]) * s;
				float wid = gf[2] + 13 * DPIZoom;
				float hei = 17 * DPIZoom;
				String text = content.getDisplayText(false);
				int type = content.getType();
				int tarZone = content.getLayer();
				long contentStart = content.getSizeAttr(docModel);
				long contentEnd = content.getPosAttr(docModel);
				if (type == 10) {
					continue;
				} else {
					// Once the selection is not inside a control, the search stops; an end one
					// past the control at a newline still counts as inside.
					if (start < contentStart || end > contentEnd) {
						if (!(end == (contentEnd + 1) && docModel.getCharAt(contentEnd) == '\n')) {
							break;
						}
					}
					// Types 3 and 4 use the taller tab and count their text as present, while type
					// 11 is 13 wide with no text.
					if (type == 3) {
						hei = 21 * DPIZoom;
						wid = wid - 4 * DPIZoom;
						text = " ";
					} else if (type == 4) {
						hei = 24 * DPIZoom;
						wid = wid - 4 * DPIZoom;
						text = " ";
					} else if (type == 11) {
						wid = 13 * DPIZoom;
						text = null;
					}
					// A label with text extends up from the baseline. One without text hangs 13
					// units to the left, matching the empty box paintMarkers draws.
					if (text != null && text.length() != 0) {
						ty -= hei;
					} else {
						tx -= (13 * DPIZoom);
					}
					ISolidObject shapeObj = null;
					Rectangle2D lastRect = null;
					float cTrans = 0, rTrans = 0, cScale = 0, rScale = 0;
					// Inside a top-level frame the point is measured from the shape's bounds plus
					// the frame translation; elsewhere from the view location.
					if (cell != null && cell.getContainer().getNodeType() == 18) {
						TextFrame frame = (TextFrame) cell.getContainer();
						cTrans = frame.getTranslateX();
						rTrans = frame.getTranslateY();
						shapeObj = frame.getSolidObject();
						lastRect = ShapeUtils.getBounds(shapeObj, 1, 1, null);
						if (shapeObj != null && frame.getDepth() == 1) {
							if (content.getType() != 3) {
								cScale = cell.getParent().getParent().getX();
								rScale = 5 * DPIZoom;
							}
						}
					}
					ShapeView view = textView.getViewContainer().getView();
					float rx = (float) view.getViewLocation().getX() / s;
					float ry = (float) view.getViewLocation().getY() / s;
					if (lastRect != null) {
						rx = (float) (obj.getX() + (lastRect.getX() + cScale + cTrans));
						ry = (float) (obj.getY() + (lastRect.getY() - rScale + rTrans));
					}
					float textX = x - rx * s;
					float textY = y - ry * s;
					LayoutNode ob = textView.getShapeMediator().getSelectionManager().getSelectedNode();
					// With a selected node of type 10 the point is tested in view-adjusted units,
					// with type 16 as given. A hit unlocks, and keeps searching only when the
					// selection sits strictly inside the control.
					if (ob != null && tarZone == 0) {
						if (ob.getNodeType() == 10 && textX >= tx && textX <= tx + wid && textY >= ty
								&& textY <= ty + hei) {
							res = content;
							sv.setLocked(false);
							if (start > contentStart && end < contentEnd) {
								continue;
							}
							break;
						}
						if (ob.getNodeType() == 16 && x >= tx && x <= tx + wid && y >= ty && y <= ty + hei) {
							res = content;
							sv.setLocked(false);
							if (start > contentStart && end < contentEnd) {
								continue;
							}
							break;
						}
					}
					// Type 4 and type 3 buttons lie right of the label, 33 and 20 DPI units wide;
					// for layer-1 controls they start at the label start. A hit locks and stops
					// the search.
					if (type == 4) {
						float lens = 0;
						if (tarZone == 1) {
							wid = 0;
						}
						lens = 33 * DPIZoom;
						if (textX >= tx + wid && textX <= tx + wid + lens && textY >= ty && textY <= ty + hei) {
							res = content;
							sv.setLocked(true);
							break;
						}
					}
					if (type == 3) {
						float lens = 0;
						if (content.getLayer() == 1) {
							wid = 0;
						}
						lens = 20 * DPIZoom;
						if (textX >= tx + wid && textX <= tx + wid + lens && textY >= ty && textY <= ty + hei) {
							res = content;
							sv.setLocked(true);
							break;
						}
					}

				}

			}
		}
		return res;
	}

	/**
	 * 查找坐标落在其首字符或末字符上的内容控件.
	 */
	public static ShapeElement findItemAtEdge(TextEditor textView, long p, float x, float y) {
		DocumentModel docModel = textView.getDocument();
		SdtController sv = ContentControls.getFormStore(docModel);
		if (sv == null) {
			return null;
		}
		// Checks every control in the form store, not only those in the selection.
		ShapeElement[] ses = sv.getControls();
		Anchor obj = LayoutUtils.getFirstAt(textView, p);
		LayoutNode cell = LayoutUtils.findCell(textView, p, false);

		if (obj == null || ses == null || ses.length == 0) {
			return null;
		}
		float DPIZoom = (float) UIConstants.DPIZoom;
		ShapeElement res = null;
		for (ShapeElement content : ses) {
			if (content != null) {
				// Only layer-1 controls are tested, or every control when the feature is enabled.
				if (!(content.getLayer() == 1 || DocumentViewUtils.isFeatureEnabled(textView.getMainControl()))) {
					continue;
				}
				float s = textView.getZoom();
				// getRectangle gives x, y, width and height of the first and the last position in
				// unzoomed units; they are compared with the point after zoom.
				float[] gff = getRectangle(textView, content.getSizeAttr(docModel), 0, 0);
				float[] gffs = getRectangle(textView, content.getPosAttr(docModel) - 1, 0, 0);
				Rectangle2D rect = null;
				float cScale = 0, rScale = 0;
				// Outside view mode 19, a point inside a frame is measured from the shape's
				// bounds.
				if (textView.getViewMode() != 19 && cell != null
						&& cell.getContainer().getNodeType() == 18) {
					TextFrame frame = (TextFrame) cell.getContainer();
					ISolidObject shapeObj = frame.getSolidObject();
					rect = ShapeUtils.getBounds(shapeObj, 1, 1, null);
					if (shapeObj != null && frame.getDepth() == 1) {
						cScale = cell.getParent().getParent().getX();
						rScale = 5 * DPIZoom;
					}
				}
				float rx = obj.getX();
				float ry = obj.getY();
				if (rect != null) {
					rx = (float) (rx + (rect.getX() + cScale));
					ry = (float) (ry + (rect.getY() - rScale));
				}
				float textX = x - rx * s;
				float textY = y - ry * s;
				if (gff != null && gffs != null) {
					boolean flag, flag2;
					flag = textX >= gff[0] * s && textX <= (gff[0] + gff[2]) * s && (textY >= gff[1] * s)
							&& (textY <= (gff[1] + gff[3]) * s);
					flag2 = textX >= gffs[0] * s && textX <= (gffs[0] + gffs[2]) * s && (textY >= gffs[1] * s)
							&& (textY <= (gffs[1] + gffs[3]) * s);
					// Returns the first control whose first or last position contains the point;
					// res stays null otherwise.
					if (flag || flag2) {
						return content;
					}
				}
			}
		}
		return res;
	}

	/**
	 * Returns the screen point at the right end of the control's label: the anchor less 4 DPI
	 * units, zoomed, plus the text width and the editor's screen location.
	 */
	public static float[] getItemScreenPosition(TextEditor textView, ShapeElement content, float x, float y) {
		float DPIZoom = (float) UIConstants.DPIZoom;
		DocumentModel docModel = textView.getDocument();
		Point point = textView.getLocationOnScreen();
		long start = content.getSizeAttr(docModel);
		float s = textView.getZoom();
		CellRef cell = LayoutUtils.findCell(textView, start, false);
		if (cell == null) {
			return null;
		}
		float[] gf = computeLayoutOffsets(textView, cell, content, x, y);
		if (gf == null) {
			return null;
		}
		// Layer-0 controls move 10 screen pixels right, since 10 / s becomes 10 after zoom.
		// Example: anchor (100, 200), text width 30, zoom 2, DPIZoom 1 and layer 0 give (232 + px,
		// 400 + py).
		if (content.getLayer() == 0) {
			float l = 10 / s;
			gf[0] = gf[0] + l;
		}
		float tx = gf[0] - 4 * DPIZoom;
		float ty = gf[1];
		// Layer-1 controls are raised 2 DPI units.
		if (content.getLayer() == 1) {
			ty = ty - 2 * DPIZoom;
		}
		return new float[] { tx * s + gf[2] + point.x, ty * s + point.y };
	}

	private static ArrayList collectItemsFor(DocumentModel docModel, LayoutNode cell) {
		// Null without a form store; otherwise a new list of the controls overlapping the node.
		SdtController sv = ContentControls.getFormStore(docModel);
		if (sv == null) {
			return null;
		}
		ArrayList<ShapeElement> sourceList = collectOverlappingItems(docModel, cell, null, sv);
		return sourceList;
	}

	private static ArrayList collectOverlappingItems(DocumentModel docModel, LayoutNode cell,
			ArrayList<ShapeElement> sourceList, SdtController sv) {
		if (sourceList == null) {
			sourceList = new ArrayList<ShapeElement>();
		}
		int num = sv.getControlCount();
		long start = cell.getStartOffset(docModel);
		long end = cell.getEndOffset(docModel);
		// A frame uses its text run's range rather than its own offsets.
		if (cell.getNodeType() == 18) {
			TextRun cellTemp = ((TextFrame) cell).getTextRun();
			start = cellTemp.getStart(docModel);
			end = cellTemp.getEnd(docModel);
		}
		for (int i = 0; i < num; i++) {
			ShapeElement con = sv.getControl(i);
			if (con == null) {
				continue;
			}
			long startTemp = con.getSizeAttr(docModel);
			long endTemp = con.getPosAttr(docModel);
			// A control is included when it starts inside the node, ends inside it or at its end,
			// or covers it. Example: a node from 100 to 200 includes a control from 90 to 100,
			// which only touches its start.
			if ((startTemp >= start && startTemp < end) || (endTemp >= start && endTemp <= end)
					|| (startTemp <= start && endTemp >= end)) {
				sourceList.add(con);
			}
		}
		return sourceList;
	}

	/**
	 * 根据表格中的选择计算结果: res[0]为类别(0, 1或2), res[1]为位置.
	 */
	public static long[] computeSelectionBounds(TextEditor textView, long start, long end, int type) {
		long[] res = new long[2];
		DocumentModel docModel = textView.getDocument();
		long[] leakX = textView.getSelectionData();
		int index = (int) leakX[0];
		long caretPosition = leakX[2];
		// index is the range count, last the end of the last range, and caretPosition the start of
		// the first.
		long last = leakX[index * 2 + 1];
		String tempString = textView.getSelectedText();
		// An empty range, or a selected text of a single newline or return, gives category 0 at
		// end.
		if (end - start == 0 || "\n".equals(tempString) || tempString.equals("\r")) {
			res[0] = 0;
			res[1] = end;
			return res;
		}
		// When no table lies at the last selected position, the result is category 0 again.
		LayoutNode cell1 = (FlowFrame) CursorFinder.getTableAt(textView, last - 1);
		LayoutNode cell2 = (FlowFrame) CursorFinder.getTableAt(textView, caretPosition);
		if (cell1 == null) {
			res[0] = 0;
			res[1] = end;
			return res;
		}
		LayoutNode startCell = (FlowFrame) CursorFinder.getCellAt(textView, caretPosition);
		LayoutNode endCell = (FlowFrame) CursorFinder.getCellAt(textView, last - 1);
		long caretPositionLeak;
		// When the caret sits at its cell's first position, startCell becomes the table at the
		// caret.
		if (cell2 != null) {
			caretPositionLeak = startCell.getRangeStart(docModel);
			if (caretPositionLeak == caretPosition) {
				startCell = cell2;
			}
		} else {
			caretPositionLeak = cell1.getRangeStart(docModel);
		}
		long lastLeak = endCell.getRangeEnd(docModel);
		int mToBToB = BorderResolver.getSelectionMode(textView, (byte) 0);
		// Applies with a single range outside selection mode 2.
		if (index <= 1 && mToBToB != 2) {
			long temp = CursorFinder.getRowAt((TableNode) endCell, last - 1).getRangeEnd(docModel);
			PageStateExtended nRowUp1 = CursorFinder.getRowState((TableNode) endCell, caretPosition, false);
			PageStateExtended nRowUp2 = CursorFinder.getRowState((TableNode) startCell, caretPosition, false);
			PageStateExtended nRowDown = CursorFinder.getRowState((TableNode) endCell, last, true);
			// An end short of its cell end, unless the selection covers full cells, gives category
			// 0 when start and end share a row state, and otherwise 2 with the row end minus 2.
			if (last != lastLeak && (caretPosition != caretPositionLeak || last != lastLeak - 1)) {
				if (nRowUp1 == nRowDown) {
					res[0] = 0;
					res[1] = end;
					return res;
				}
				res[0] = 2;
				res[1] = temp - 2;
				return res;
			}
			// Otherwise the category is 0 when neither row state exists, 2 when the start is
			// inside a cell, and 1 for a full-cell start, each with the end cell's end minus 2.
			if (nRowUp1 == null && nRowUp2 == null) {
				res[0] = 0;
			} else if (caretPosition != caretPositionLeak) {
				res[0] = 2;
			} else {
				res[0] = 1;
			}
			res[1] = lastLeak - 2;
			return res;
		}
		LayoutNode count = null;
		// With several ranges or in mode 2, type 9 uses the row at the end and other types the row
		// at the caret.
		if (type == 9) {
			count = CursorFinder.getRowAt((TableNode) endCell, last - 1);
		} else {
			count = CursorFinder.getRowAt((TableNode) startCell, caretPosition);
		}
		long temp = count.getRangeEnd(docModel);
		// When the last range starts where the previous one ends, full cells give category 1 and
		// anything else 2 at the row end minus 2.
		if (leakX[index * 2] - leakX[index * 2 - 1] == 0) {
			if (caretPosition == caretPositionLeak && last == lastLeak) {
				res[0] = 1;
				res[1] = lastLeak - 2;
				return res;
			}
			res[0] = 2;
			res[1] = temp - 2;
			return res;
		}
		// Otherwise a full-cell selection gives category 1, and anything else 2 at the row end
		// minus 2.
		if (caretPosition == caretPositionLeak && last == lastLeak - 1) {
			res[0] = 1;
			res[1] = lastLeak - 2;
			return res;
		}
		res[0] = 2;
		res[1] = temp - 2;
		return res;
	}
}
