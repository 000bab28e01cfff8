package app.contentcontrol;

import emo.commonkit.font.FontConfig;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.ImageLoader;

import app.doc.util.TextEditor;
import app.editor.input.DocumentPanel;
import app.editor.input.EditorSettings;
import app.editor.input.SelectionUtil;
import app.editor.input.SolidLinkUtils;
import app.shape.edit.ShapeUtils;
import app.style2.TextEditUtil;
import app.text.layout3.LayoutUtils;
import app.text.layout3.TextFrame;
import app.textframe.TextFrameUtil;
import app.textmodel.doc.DocumentModel;
import app.textmodel.layout.LayoutElement;
import app.textmodel.layout.LayoutNode;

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

public class BorderPainter {

	/**
	 * 绘制占位符图片
	 */
	public static void drawPlaceholder(Graphics g, ISolidObject sh, double xScale, double yScale, Point2D offset) {
		// A null offset means no shift, so the shape is drawn at its scaled position.
		double offsetX = offset != null ? (double) offset.getX() : 0;
		double offsetY = offset != null ? (double) offset.getY() : 0;

		float x = (float) (sh.getX() * xScale + offsetX);
		float y = (float) (sh.getY() * yScale + offsetY);

		float width = (float) (sh.getWidth() * xScale);
		float height = (float) (sh.getHeight() * yScale);

		Image image = ImageLoader.getImageFor(5202, true);
		int w = image.getWidth(null);
		int h = image.getHeight(null);

		// Centres the icon in the scaled shape. w / 2 and h / 2 are integer halves, so odd icon
		// sizes round down by half a pixel.
		float drawX = x + width / 2f - w / 2;
		float drawY = y + height / 2f - h / 2;

		// The icon is skipped when it would not fit inside the shape, so small shapes get no
		// placeholder and no grey backing.
		if (w >= width || h >= height)
			return;

		g.setColor(new Color(220, 220, 220));
		// The grey backing extends 5 pixels past the icon on every side, so it is 10 pixels wider
		// and taller than the icon.
		g.fillRect((int) drawX - 5, (int) drawY - 5, w + 10, h + 10);

		g.drawImage(image, (int) drawX, (int) drawY, w, h, null);
	}

	public static void paintChain(FontConfig g, DocumentModel doc, TextEditor editor, LayoutNode ln, float gx,
			float gy, float zoom) {
		AppContext2 context = editor.getContext();
		if (context.getSessionInfo().view == null)
			return;
		CallbackHandler handler = context.getSessionInfo().view.getHandler();
		if (!(handler instanceof DocumentPanel))
			return;
		DocumentPanel dp = (DocumentPanel) handler;
		// Only the editors owned by this panel paint chains. Other editors that share the document
		// leave.
		if (dp != null && editor != dp.getPrimaryEditor() && editor != dp.getSecondaryEditor()
				&& editor != dp.getTertiaryEditor())
			return;
		if (ContentControls.getFormStore(doc) == null)
			return;
		if (editor.getEditMode() == 27)
			return;
		if (editor.getContext().getSessionInfo().flags != 0)
			return;

		long[] range = editor.getRanges();
		long cAno1 = TextEditUtil.getPositionType(ln.getStartPos(doc));
		long cAno2 = TextEditUtil.getPositionType(range[2]);
		// When exactly one of the two positions has one of these two types, and the types differ,
		// nothing is painted.
		if ((cAno1 == 2305843009213693952L || cAno1 == 1152921504606846976L || cAno2 == 2305843009213693952L
				|| cAno2 == 1152921504606846976L) && cAno1 != cAno2) {

		} else {
			if (cAno2 == 5764607523034234880L && ln.getElementType() == 8) {
				long pos1 = range[2];
				// range[0] holds the number of ranges, and each range i is stored at indices 2i+2
				// and 2i+3. This loop finds the lowest position over all of them.
				for (int i = 1; i < range[0]; i++) {
					pos1 = Math.min(pos1, Math.min(range[i * 2 + 2], range[i * 2 + 3]));
				}

				LayoutElement box = LayoutUtils.getNodeAt(editor, pos1, false).asLayout();

				if (box != null && box.getElementType() == 18) {
					TextFrame frame = SolidLinkUtils.getHeadCursor((TextFrame) box);
					long startPos = frame.getPositionOffset();
					ISolidObject shape = frame.getShape();
					ISolidObject anchor = (ISolidObject) shape.getParentObject();
					if ((startPos < ln.getEndPos(doc) && startPos >= ln.getStartPos(doc))
							|| shape.getObjectType() == 23
							|| (anchor != null && anchor.getObjectType() == 22)) {
						// Walks every linked frame from the head frame. Each frame is painted with
						// the origin moved by its shape bounds plus the frame offset, so that
						// nested markers land inside that frame.
						while (frame != null) {
							float lx = gx;
							float ly = gy;
							shape = frame.getShape();
							if (shape != null) {
								Rectangle2D rect = ShapeUtils.getShapeBounds(shape, 1, 1, null);
								if (rect != null) {
									lx += rect.getX() + frame.getOffsetX();
									ly += rect.getY() + frame.getOffsetY();
								}
							}
							paintChain(g, doc, editor, frame, lx, ly, zoom);

							frame = SolidLinkUtils.getNextCursor(frame);
						}
					}

				}
			} else {
				paintMarkers(g, doc, editor, ln, gx, gy, zoom);
				paintFlag(g, doc, editor, ln, gx, gy, zoom);
				paintHighlights(g, doc, editor, ln, gx, gy, zoom);
			}
		}
	}

	private static void paintMarkers(FontConfig g, DocumentModel doc, TextEditor editor, LayoutNode ln, float gx,
			float gy, float zoom) {
		SdtController sdt = ContentControls.getFormStore(doc);
		if (sdt == null)
			return;

		// The transform and font saved here are restored at the end. Every translate or scale done
		// below must also be undone, or the next element paints shifted.
		AffineTransform gat = g.getTransform();

		Font font = g.getFont();
		g.setFont(UIConstants.FONT);

		long[] range = editor.getRanges();
		ISolidObject[] shs = editor.getView().getSelectedObjects();
		// When the selection is one object of type 0, the range is replaced by a single
		// one-position range at that object, in the same {count, 0, start, end} layout.
		if (shs != null && shs.length == 1 && shs[0].getObjectType() == 0) {
			long pos = doc.getPosition(shs[0].getPositionID());
			range = new long[] { 1, 0, pos, pos + 1 };
		}

		ArrayList<ShapeElement> list = collectItems(doc, editor, ln, range);

		if (ln.getElementType() == 18) {
			TextFrame tf = (TextFrame) ln;

			ISolidObject sh = tf.getShape();
			ISolidObject anchor = (ISolidObject) sh.getParentObject();
			int type = sh.getObjectType();
			long pos = 0;
			if (sh.isJalsaLio() && anchor != null) {
				type = anchor.getObjectType();
				pos = doc.getPosition(anchor.getPositionID());
			} else {
				pos = doc.getPosition(sh.getPositionID());
			}

			// When a frame of these object types has no items of its own, the lookup moves to the
			// frame's anchor position. The origin is shifted back by the frame bounds so that
			// coordinates match the node found there.
			if ((list == null || list.size() == 0) && ln.getElementType() == 18
					&& (type == 7 || type == 28 || type == 21)) {
				range = new long[] { 1, 0, pos, pos + 1 };

				if (sh != null) {
					Rectangle2D rect = ShapeUtils.getShapeBounds(sh, 1, 1, null);
					if (rect != null) {
						gx -= rect.getX() + tf.getOffsetX();
						gy -= rect.getY() + tf.getOffsetY();
					}
				}

				ln = LayoutUtils.getLayoutNodeAt(editor, pos, false);
			}

			list = collectItems(doc, editor, ln, range);
		}

		boolean isNewUI = EditorSettings.isFeatureEnabled(editor.getContext());

		if (list != null && list.size() > 0 && ln != null) {
			for (ShapeElement se : list) {
				// Null or layered elements only get a filter button. The transform is reset to the
				// saved one because that drawing may leave it moved.
				if (se == null || se.getLayer() != 0) {
					// 筛选按钮
					drawFilterButton(g, doc, editor, ln, gx, gy, zoom, se);

					g.setTransform(gat);
					continue;
				}

				// An element counts as selected only when its bounds equal the first selected
				// range exactly.
				boolean isSelected = se.getSizeAttr(doc) == range[2] && se.getPosAttr(doc) == range[3];
				if (se.getType() == 0xb && !isNewUI
						|| ((se.getType() == 0x9 || se.getType() == 0x0a) && isNewUI)
						|| se.getType() == 4 && "\u5c01\u9762".equals(se.getDisplayText(false))) {
					continue;
				}

				GeneralPath cp = buildFilterPath(doc, editor, ln, se, gx, gy);
				if (cp == null)
					continue;

				Shape clip = g.getClip();
				Paint gcolor = g.getPaint();
				Stroke gstroke = g.getStroke();

				Color c = se.getColor() == null ? new Color(150, 150, 150) : se.getColor();
				if (se.getType() == 10) {
					// Type 10 takes its colour from the neighbouring control, and falls back to
					// grey when that control has no colour.
					ShapeElement repeat = sdt.getControl(sdt.findNeighborControl(se, 1));
					c = repeat.getColor() == null ? new Color(150, 150, 150) : repeat.getColor();
				}

				// Alpha 73 of 255 gives a translucent fill of the outline colour, laid over the
				// white base.
				Color cc = new Color(c.getRed(), c.getGreen(), c.getBlue(), 73);

				g.setPaint(c);

				if (se.getType() != 10) {
					float[] offset = computeLayoutOffsets(editor, ln, se, gx, gy);

					long posBegin = se.getSizeAttr(doc);
					long posEnd = se.getPosAttr(doc);
					LayoutNode lnItem = LayoutUtils.getLayoutAt(editor, posBegin, false);
					// When there is no layout at the start position, the search steps forward one
					// position at a time. It can still end null if nothing lies before the end.
					while (lnItem == null && posBegin < posEnd) {
						posBegin++;

						lnItem = LayoutUtils.getLayoutAt(editor, posBegin, false);
					}

					if (offset != null) {
						boolean hasSeclect = SelectionUtil.isSelectionAt(editor, editor.getSelectionStart());
						if (hasSeclect)
							g.setClip(null);
						LayoutNode element = LayoutUtils.getNodeAt(editor, se.getSizeAttr(doc), false);
						boolean suit = false;
						if (element != null && element.getElementType() == 66
								&& TextFrameUtil.getFrameAlignment(editor, editor.getRanges()) == 0) {
							suit = true;
						}
						if (((ln.getElementType() == 18 || ln.getElementType() == 7) && ln.getSubType() == 1)
								|| (ln.getElementType() != 18 && ln.getElementType() != 7 && ln.getSubType() == 2
										&& !suit)) {
							LayoutNode nodeEnd = LayoutUtils.getLayoutAt(editor, se.getPosAttr(doc) - 1, false);

							if (ln.getElementType() == 18) {
								long innerEnd = ((TextFrame) ln).getInnerEndPos(doc);
								if (innerEnd < se.getPosAttr(doc)) {
									nodeEnd = LayoutUtils.getLayoutAt(editor, innerEnd - 1, false);
								}
							}

							if (lnItem != null && nodeEnd != null && nodeEnd.getNext() != lnItem.getNext()) {
								// When the first and last lines differ, the label is raised by the
								// difference in line heights, so it sits at the top of the
								// element.
								offset[1] -= lnItem.getNext().getHeight() + lnItem.getHeight()
										- nodeEnd.getNext().getHeight();
							}
						}
						int labelType = se.getType();
						String text = labelType == 11 ? null
								: labelType == 4 && se.isDisplayTextEnabled()
										? se.getDisplayText(true)
										: se.getDisplayText(false);

						float mh = 7.f / 2 * (float) UIConstants.DPIZoom;
						float mhi = 2f * (float) UIConstants.DPIZoom;

						LayoutNode next = lnItem.getNext();
						while (next != null && next.getElementType() != 3) {
							next = next.getNext();
						}

						boolean pic = ln.getElementType() == 18 && ln.getSubType() == 1
								|| ln.getElementType() == 8 && ln.getSubType() == 2;

						// Picture-like content gets no 4-pixel left inset.
						pic = pic || isSameRun(editor, se.getSizeAttr(doc), se.getPosAttr(doc) - 1)
								&& next != null && next.getSubType() == 1;

						float xOffset = pic ? 0 : 4f * (float) UIConstants.DPIZoom;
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
						if (text == null || text.length() == 0) {
							g.setStroke(new BasicStroke(1f));

							sp = new GeneralPath();
							sp.moveTo(0f, 0f);
							sp.lineTo(-width, 0f);
							sp.lineTo(-width, height);
							sp.lineTo(0f, height);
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

							g.setPaint(c);
							g.draw(sp);

							// These three marks sit dis1 apart. The closing translate leaves the
							// origin unchanged: y = dis + 2*dis1 - amount = (3 + 10 - 13) *
							// DPIZoom = 0.
							g.translate(-dis, dis);
							g.fill(mashu);
							g.translate(0, dis1);
							g.fill(mashu);
							g.translate(0, dis1);
							g.fill(mashu);
							g.translate(dis, -amount);
						} else {
							// The base label size is 13 by 17, in units scaled by DPIZoom. Type 3
							// adds 20 by 4 to fit an icon, and type 4 without display text adds 30
							// by 7 to fit the drop arrow.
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
								g.translate(offset[2] + rw * (float) UIConstants.DPIZoom - mhi * 10, 0);

								Image img = null;
								if (!isNewUI && (se.isFlag8() || se.isDisplayTextEnabled())
										|| shs == null || shs[0].getObjectType() != 0) {
									img = ImageLoader.getImageFor(6606, true);
								} else {
									img = ImageLoader.getImageFor(2397, true);
								}
								g.drawImage(img, 0, (int) (dis - rh * (float) UIConstants.DPIZoom), null);

								// Reverses the translate made before the icon was drawn.
								g.translate(mhi * 10 - offset[2] - rw * (float) UIConstants.DPIZoom, 0);
							}

							if (labelType == 4 && !se.isDisplayTextEnabled()) {
								// 绘制下拉箭头
								boolean isPainted = editor.getBorderObject() != null;
								isPainted = isPainted || sdt.isVisible();
								drawDropArrow(g, offset, rw * (float) UIConstants.DPIZoom,
										rh * (float) UIConstants.DPIZoom, isPainted);
							}

							// Weighted sum of the fill colour, with a maximum of 2.5*255 + 5*255 +
							// 255 = 2167.5. At or below 515, selected labels use white text.
							double temp = cc.getRed() * 2.5 + cc.getGreen() * 5 + cc.getBlue();
							boolean isLight = temp <= 515.0;
							g.setPaint((isSelected && isLight) ? Color.WHITE : Color.BLACK);

							g.setTextMode((byte) 0);

							g.drawString(text, 9f * (float) UIConstants.DPIZoom,
									12f * (float) UIConstants.DPIZoom - rh * (float) UIConstants.DPIZoom, true);

							g.setPaint(c);
							g.draw(sp);

							// Net vertical move over this block: (12 - rh) - 2*dis1 + (rh - mhi),
							// which gives 12 - 10 - 2 = 0 scaled units. So only the outer offset
							// translate remains to be undone.
							g.translate(6.5 * (float) UIConstants.DPIZoom,
									12 * (float) UIConstants.DPIZoom - rh * (float) UIConstants.DPIZoom);
							g.fill(mashu);
							g.translate(0, -dis1);
							g.fill(mashu);
							g.translate(0, -dis1);
							g.fill(mashu);
							g.translate(-6.5 * (float) UIConstants.DPIZoom, rh * (float) UIConstants.DPIZoom - mhi);
						}

						// Undoes the offset translate, so the outline below is drawn from the
						// untranslated origin.
						g.translate(-(offset[0] - xOffset) * zoom, -offset[1] * zoom);

						g.setClip(clip);
					}
				}

				// Climbs to the outermost ancestor that still contains this element, so the
				// outline covers the whole nested group.
				while (!se.isFlag10()) {
					ShapeElement cp1 = sdt.getParentOf(se);
					if (cp1 == null || !isNestedIn(doc, se, cp1))
						break;

					se = cp1;
				}

				GeneralPath path = buildFilterPath(doc, editor, ln, se, gx, gy);

				g.scale(zoom, zoom);
				// The stroke width is divided by zoom, so after scaling the outline stays 1 pixel
				// wide at any zoom.
				g.setStroke(new BasicStroke(1.0f / zoom));

				if (path != null)
					g.draw(path);

				g.scale(1 / zoom, 1 / zoom);

				g.setStroke(gstroke);
				g.setPaint(gcolor);
			}
		}

		g.setFont(font);
		g.setTransform(gat);
	}

}
