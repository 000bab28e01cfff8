package app.text.layout3;

import ofd.export.graphics.canvas.OfdCanvas;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.text.run.DrawingDefaults;
import app.text.run.FillStyle;
import app.draw.pattern.BorderStroke;
import app.draw.pattern.BorderStrokeFactory;
import app.shape.draw.ShapeUtil;
import app.model.layout.caret.CaretState;
import app.model.layout.doc.CellRef;
import app.model.layout.doc.DocumentModel;
import app.model.layout.doc.TextRun;
import app.model.layout.node.Container2;
import app.model.layout.node.GroupNode;
import app.model.layout.node.ItemNode;
import app.model.layout.node.LayoutNode;
import app.model.layout.node.LayoutParams;
import app.model.layout.node.PaintParams;
import app.view.control2.OfdExporter;
import app.clipboard.ShapeEditView;
import app.shape.ShapeObject;
import app.shape.edit.AbsorbPointTool;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ShapeUtils;
import app.text.control.DocumentEditor;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.editor.input.ShapeMouseHandler;
import app.editor.input.TextContent;
import app.style2.TextEditUtil;
import app.text.doc.TextStyleManager;
import app.style2.WpDocument;
import app.doc.layout.DocumentHelper2;
import app.comment.nav.CommentSorter;
import app.textframe.TextFrameUtil;
import app.command.DocumentGuard;
import app.barcode.ShapeLayoutUtil;
import app.text.view.shape.TextShapeMediator;

import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.PooledGraphics;
import emo.doors.DoorData;

import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.List;

public class CellBorder extends BaseLayout implements GroupNode, Anchor {
	private float anchorPos;
	private float contentWidth;
	private int index;
	private boolean flagged;
	private int pageIndex;
	private boolean marked = false;

	protected void drawPageObjects(FontConfig g2d, DocumentModel doc,
								   float zoom, List objs, int mode, TextEditor editor, ShapeView sv, ItemNode item) {
		long pos0, pos1;
		if (mode != 1) {
			for (int i = 0; i < objs.size(); i++) {
				ItemNode item1 = (ItemNode) objs.get(i);
				if (item1 != null && item1.getItemType() == 49 && item1.getIndex() >= 0) {// 非编辑状态下，被选中的自选图形绘制状选
					ISolidObject so = (ISolidObject) item1.getData();
					if (so != null && so.isSelected()) {
						ShapeLayoutUtil.paintDragOutline(sv, g2d, so, zoom,
								zoom, null);
					}
				} else if (item1 != null && item1.getKind() == 66 &&
						!item1.isMarked()) {// 绘制文本框选择边框
					((FrameLayoutBox) item1).paintSelection(g2d, zoom);
					if (TextFrameUtil.isCaretInFrame(editor, item1) &&
							!((ShapeMouseHandler) editor.getMouseHandler()).getObjectHandler().isActive()) {
						pos1 = item1.getRangeEnd(doc);// 非编辑状态下文本框绘状编辑符
						long chr = doc.getCharAt(pos1 - 1);
						if (pos1 < chr) {
							LayoutNode nood1 = LayoutUtils.findItemAt(editor,
									pos1, false);
							float x = 0;
							while (nood1 != null && nood1.getKind() == 66) {
								nood1 = nood1.getNext();
							}
							if (nood1 == null) {
								x = ShapeLayoutUtil.iconNormal.getIconWidth() / zoom;
								nood1 = item1;
							}
							float dx = 0f;
							float dy = 0f;
							LayoutNode node = item1.getParent();
							while (node != null && node != this && node.getKind() != this.getKind()) {
								dx += node.getX();
								dy += node.getY();
								node = node.getParent();
							}
							dx = dx * zoom;
							dy = dy * zoom;
							g2d.translate(dx, dy);
							ShapeLayoutUtil.paintEditIcon(editor,
									g2d,
									new Point2D.Float(nood1.getX() + x - 20,
											nood1.getY()), item1.getLayoutParams().isAnchorLock());
							if (dx != 0 || dy != 0) {
								g2d.translate(-dx, -dy);
							}
						}
					}
				}
			}
		} else {
			if (item.getIndex() >= 0 &&
					(((ISolidObject) item.getData()).getObjectType() != 3 || ((ISolidObject) item.getData()).isTempObject())) {
				CaretState caret = editor.getCaretState();
				pos0 = caret.getOffset();
				if (SelectionUtil.getSelectionLevel(pos0) == 1 ||
						SelectionUtil.getSelectionLevel(pos0) == 2) {
					Point2D.Float pt = caret.getPoint();
					Anchor anchor = LayoutUtils.findAnchorAt(editor, pt.x / zoom, pt.y / zoom);
					if (anchor.getPageIndex() == pageIndex) {
						ShapeLayoutUtil.paintDragOutline(sv, g2d, (ISolidObject) item.getData(), zoom, zoom, null);
						if (defaultHandler == null || defaultHandler != anchor) {
							editor.repaint();
							defaultHandler = anchor;
						}
					}

				} else {
					ShapeLayoutUtil.paintDragOutline(sv, g2d, (ISolidObject) item.getData(), zoom, zoom, null);
				}
			}

		}
		if (mode == 1 && item.getIndex() >= 0) {
			ISolidObject obj = (ISolidObject) item.getData();
			LayoutParams p0 = obj.getLayoutByPointer();
			pos0 = doc.mapOffset(p0.getPositionID());
			if (obj.getPrintMode() == 1 && obj.getLayoutType() != 6 &&
					!((TextShapeMediator) editor.getShapeMediator()).isLocked()) {// 绘制编辑标识小图标
				Point2D pt = null;
				float dx = 0f, dy = 0f;
				LayoutNode node = item.getParent();
				if (node != null && node != this &&
						node.getKind() != this.getKind()) {
					while (node != null && node != this) {
						dx += node.getX();
						dy += node.getY();
						if (node.getKind() == this.getKind()) {
							break;
						}
						node = node.getParent();
					}
				}
				dx = dx * zoom;
				dy = dy * zoom;
				g2d.translate(dx, dy);
				pt = FlowUtil.getFlowPosition(editor, item.getParent(), p0, pos0);
				if (pt.getX() < 0) {
					pt.setLocation(ShapeLayoutUtil.iconNormal.getIconWidth(),
							pt.getY());
				}
				ShapeLayoutUtil.paintEditIcon(editor, g2d, pt, p0.isAnchorLock());
				if (dx != 0 || dy != 0) {
					g2d.translate(-dx, -dy);
				}
			}

			// 绘制图形选择控制点
			ISolidObject selected = ((ShapeEditView) sv).getEditObject();
			ISolidObject editObj =
					BarcodeUtils.isBarcode(selected) != null ? selected : null;
			if (editObj != null) {
				ShapeUtils.drawEditObject(sv, g2d, editObj, zoom, zoom,
						null, true);
			}
			if (ShapeUtils.isMainControlSelected(
					sv.getMediator().getMainControl(), obj)) {
				ShapeUtils.drawObjectFrame(sv, g2d, obj, zoom,
						zoom, null);
			}
			ShapeUtils.drawObjectOverlay(sv, g2d, obj, zoom,
					zoom, null);
			IShapeMediator med = ((TextEditor) getComponent()).getShapeMediator();
			if (sv != null && sv.isDrawAbsorb()) {
				AbsorbPointTool.drawObjectAbsorbPoints(g2d, med.getSelectedObjects(0), zoom, zoom, null, 0);
				if (mode == 1) {
					AbsorbPointTool.drawSelectedAbsorbPoint(g2d, med, zoom, zoom, null, 0);
				}
			}
		}


	}

	private void drawCommentMarks(FontConfig g2d, PaintParams params,
								  float x, float y, DocumentModel doc, float zoom,
								  boolean firstFlag, boolean pass,
								  boolean framePass) {
		List objs = this.getComments();
		if (objs == null || objs.size() == 0) {
			return;
		}
		TextEditor editor = (TextEditor) this.getComponent();
		DocumentPane pane = (DocumentPane) EditorHelper.getParentDocView(editor);
		boolean isEnable = true;
		if (pane != null && !pane.isEditable() ||
				editor.getTextPainter() != null &&
						editor.getTextPainter().hasUndo()) {
			isEnable = false;
		}
		if (!isEnable) {
			return;
		}
		TextStyleManager sm = (TextStyleManager) doc.getStyleManager();
		int type = doc.getViewMode();
		if (type == 1 || type == 3) {
			// 这两种视图模式下不绘制批注
			return;
		}
		int cnt = objs.size();
		Rectangle rect = g2d.getClipBounds();
		CommentSorter cav =
				(CommentSorter) doc.getCommentSorter(3);
		Color defC = g2d.getColor();
		cav.getAuthorColor(((WpDocument) doc).getDocSettings().getColorSettings()[8]);
		boolean fm = g2d.isXorMode();
		for (int i = 0; i < cnt; i++) {
			ShapeObject item = (ShapeObject) objs.get(i);

			int author = item.getWpCommentAuthor();
			if (!((WpDocument) doc).getDocSettings().isAuthorVisible(author)) {
				// 该作者批注不显示
				continue;
			}
			TextContent data = (TextContent) item.getDataByPointer();
			if (data != null) {
				long start = doc.mapOffset(item.getWpCommentStart());
				long end = doc.mapOffset(item.getWpCommentEnd());
				long docStart = DocumentViewUtils.getStartPosition(doc, start);
				// 去掉末尾的终止符
				boolean isLast = (end - 1) > docStart &&
						doc.charAt(end - 1) == '\u0007';
				while (isLast) {
					end = end - 1;
					isLast = (end - 1) > docStart &&
							doc.charAt(end - 1) == '\u0007';
				}
				if (this.getFirstChild() instanceof LayoutBox &&
						this.getFirstChild().getNext() != null) {
					// 该 PageLayout 不是最后段，则取消段落标记
					end = end - 1;
				}
				if (start < 0 || end < 0) {
					continue;
				}
				if (start > end) {
					start = end;
				}
				if (firstFlag) {
					long attrBit = TextEditUtil.getFlagBits(start);
					boolean inHeaderFooter = attrBit == 1152921504606846976L ||
							attrBit == 2305843009213693952L;
					if (!inHeaderFooter && !framePass) {
						continue;
					}
					g2d.setXorMode(inHeaderFooter ^ pass);
				}
				Color commentColor = cav.getAuthorColor(author);
				int dsl = cav.getMarkerStyle();
				boolean changing = data.isEditing();
				if (((WpDocument) doc).getDocSettings().getAlignmentMode() != 1) {
					// 绘制批注的引导线
					g2d.setColor(commentColor);
					if (cav.isCommentVisible()) {
						DocumentHelper2.drawDottedConnector(type, changing, dsl, commentColor, g2d,
								start, end, editor, this, x, y, zoom);
					}
					DocumentHelper2.drawConnectorLine(type, changing, dsl, item, g2d,
							start, end, editor, this, x, y, zoom);
					// 绘制批注
					if (rect.intersects(item.getX() * zoom, item.getY() * zoom,
							item.getWidth() * zoom, item.getHeight() * zoom)) {
						cav.paintComment(item, g2d, start, start, editor, this, x,
								y, zoom, ShapeUtils.isOffscreen(g2d));
					}
				}
				g2d.setXorMode(fm);
			}
		}
		g2d.setColor(defC);
	}

	private static BorderStroke borderPen;
	private static BorderStroke highlightPen;

	// 绘制页眉、页脚标记
	private void drawHeaderFooterLabel(FontConfig g2d, DocumentModel doc, PaintParams para,
									   ItemBand head, float zoom, boolean isPage, Shape clip) {
		// ================================================
		// 绘制标记的矩形框
		// ================================================
		int border = 3;
		float thick = DlgUtility.POINT_TO_PIXEL;
		if (borderPen == null) {
			borderPen = BorderStrokeFactory.createStroke(border, Color.black, thick);
		}
		BorderStroke pen = borderPen;

		TextEditor editor = (TextEditor) this.getComponent();
		if (editor != null && editor instanceof DocumentEditor &&
				((DocumentEditor) editor).isImeActive() &&
				((DocumentEditor) editor).getImeHandler().isFlagged(head)) {
			if (highlightPen == null) {
				highlightPen = BorderStrokeFactory.createStroke(2,
						DocumentGuard.guardColor,
						DocumentGuard.guardStyle);
			}
			pen = highlightPen;
		}

		if (highlightPen == null) {
			g2d.setXORMode(Color.white);
		}
		float px = head.getX() - 1f;
		float py = head.getY() - 1f;
		float pw = head.getWidth() + 1f;
		float ph = head.getHeight() + 1f;
		long bit = TextEditUtil.getRunBit(head.getRangeStart(doc));
		// 标记离页面边缘太近时移入页面
		if (bit == 1152921504606846976L
				&& this.pageHeight - head.getY() < 30) {
			py = this.pageHeight - 30f / zoom;
		}

		if (bit == 2305843009213693952L &&
				head.getY() < 30) {
			py = 30f / zoom;
		}

		pen.setPosition(0);
		pen.drawStroke(g2d, px, py, pw, ph, zoom, clip);
		pen.drawStroke(g2d, px, py + ph, pw, ph, zoom, clip);
		pen.setPosition(1);
		pen.drawStroke(g2d, px, py, pw, ph, zoom, clip);
		pen.drawStroke(g2d, px + pw, py, pw, ph, zoom, clip);
		// ================================================
		// 确定当前节，用于显示节号及“与上一节相同”
		// ================================================
		long start = 0;
		LayoutNode first = this.getFirstChild();
		if (first != null) {
			LayoutNode child = first.getFirstChild();
			if (child == null) {
				child = this.getPrev();
				if (child != null) {
					child = child.getFirstChild();
					if (child != null) {
						child = child.getFirstChild();
					}
				}
			}
			if (child != null) {
				start = child.getRangeStart(doc);
			} else {
				start = this.pageLayout.getPageCode(doc);
			}
		} else {
			start = this.pageLayout.getPageCode(doc);
		}
		int pageIdx = doc.getPageIndex(start);
		TextStyleManager sm = (TextStyleManager) doc.getStyleManager();
		// 是否首页不同
		boolean firstPageDiffers = sm.isLocked2(this.pageLayout.getPageStyle());
		// 是否奇偶页不同
		boolean oddEvenDiffers = sm.isHidden2((CellRef) doc);
		TextRun run = head.getRun();
		StringBuffer text = new StringBuffer();
		int runID = 0;
		boolean same = false;
		if (isPage) {// 页眉
			if (firstPageDiffers && run ==
					TextEditUtil.getRunBeforeLevel2(doc, this.pageLayout)) {
				text.append("首页页眉");
				runID = 2;
			} else if (oddEvenDiffers) {
				if (run ==
						TextEditUtil.getRunBeforeLevel0(doc, this.pageLayout)) {
					text.append("偶数页页眉");
					runID = 0;
				} else {
					text.append("奇数页页眉");
					runID = 1;
				}
			} else {
				text.append("页眉");
				runID = 1;
			}
			same = TextEditUtil.checkStyle(doc, pageIdx, runID, 102);
		} else {// 页脚
			if (firstPageDiffers && run ==
					TextEditUtil.getRunAfterLevel2(doc, this.pageLayout)) {
				text.append("首页页脚");
				runID = 2;
			} else if (oddEvenDiffers) {
				if (run ==
						TextEditUtil.getRunAfterLevel0(doc, this.pageLayout)) {
					text.append("偶数页页脚");
					runID = 0;
				} else {
					text.append("奇数页页脚");
					runID = 1;
				}
			} else {
				text.append("页脚");
				runID = 1;
			}
			same = TextEditUtil.checkStyle(doc, pageIdx, runID, 103);
		}

		DoorData doorData = doc.getCurrentSheet();
		if (doorData != null && doorData.size() == 265537) {
			text.append("     ");
			try {
				text.append(doorData.getData().getContent()
						.getSegment((byte) 0, pageIdx).getText());
			} catch (Exception e) {
				g2d.setPaintMode();
			}
		} else if (doc.getPageCount() > 1) {
			text.append(' ');
			String se = "- 第 \u0001 节 -";
			int pos = se.indexOf((char) 0x01);
			if (pos > 0) {
				text.append(se.substring(0, pos));
			}
			text.append(Integer.toString(pageIdx + 1));
			if (pos + 1 < se.length()) {
				text.append(se.substring(pos + 1, se.length()));
			}
			text.append(' ');
		}
		int len = text.length();
		char[] data = new char[len];
		text.getChars(0, len, data, 0);
		// ================================================
		float x = 0, y = 0;
		Color color = g2d.getColor();
		Font font = g2d.getFont();

		Font defFont = DrawingDefaults.labelFont;
		CompositeFontMetrics cachedFontInfo = DrawingDefaults.baseFont;
		// ================================================
		// 绘制标记的文本
		// ================================================
		short texType = head.getAlignmentValue();
		float ty = 5;
		float tx = 10;
		int hor;
		int ver;

		if (texType == 1) {
			if (LayoutUtils.isRightToLeft()) {
				hor = 3;
				ver = 1;
				x = px + (pw + ty + cachedFontInfo.getHeight());
				y = py + (ph - tx);
			} else {
				hor = 2;
				ver = 1;
				x = px + (pw + ty + cachedFontInfo.getHeight());
				y = py + tx;
			}
		} else if (texType == 0) {
			if (LayoutUtils.isRightToLeft()) {
				hor = 2;
				ver = 51;
				x = px - ty;
				y = py + tx;
			} else {
				hor = 3;
				ver = 51;
				x = px - ty;
				y = py + (ph - tx);
			}
		} else {
			if (LayoutUtils.isRightToLeft()) {
				hor = 1;
				ver = 0;
				x = px + (pw - tx);
				y = py - ty;
			} else {
				hor = 0;
				ver = 0;
				x = px + tx;
				y = py - ty;
			}

		}

		g2d.setColor(Color.black);
		g2d.setFont(defFont, FillStyle.DEFAULT);

		if (LayoutUtils.isRightToLeft()) {
			FontUtils.reverse(data, 0, data.length, 0);
		}

		int lineCnt = FontUtils.getLineCount(0, 25);
		LayoutUtils.drawStringRun(data, data.length, x * zoom, y * zoom, g2d,
				cachedFontInfo, null, 0, 0, (short) hor, (byte) ver,
				false, 0, lineCnt,
				1f);

		if (same) {
			data = "与上一节相同".toCharArray();
			if (LayoutUtils.isRightToLeft()) {
				FontUtils.reverse(data, 0, data.length, 0);
			}
			float w = LayoutUtils.measureString(null, data, 0, data.length,
					cachedFontInfo,
					FillStyle.DEFAULT, doc, null, null, null, 0f,
					null, 0, false, (byte) ver, (short) hor, 0, Float.MAX_VALUE, 0,
					(byte) 0, false, 0, true);
			if (texType == 1) {
				if (LayoutUtils.isRightToLeft()) {
					y = y + (w + 2 * tx - ph);
				} else {
					y = y + (ph - w - 2 * tx);
				}
			} else if (texType == 0) {
				if (LayoutUtils.isRightToLeft()) {
					y = y + (ph - w - 2 * tx);
				} else {
					y = y - (ph - w - 2 * tx);
				}
			} else {
				if (LayoutUtils.isRightToLeft()) {
					x = x + (w + 2 * tx - pw);
				} else {
					x = x + (pw - w - 2 * tx);
				}
			}
			LayoutUtils.drawStringRun(data, data.length, x * zoom,
					y * zoom, g2d, cachedFontInfo, null, 0, 0, (short) hor,
					(byte) ver,
					false, 0, lineCnt,
					1f);
		}
		g2d.setPaintMode();
		g2d.setFont(font);
		g2d.setColor(color);
	}

	private void fillPageBackground(FontConfig g2d, DocumentModel doc, float zoom) {
		Color temp = g2d.getColor();
		Container2 box = this.getLayoutContainer();
		CharStyle prop = null;
		if (box != null) {
			prop = box.getStyle();
		}
		if (prop != null && prop.baseline != 2) {
			TextEditor editor = (TextEditor) this.getComponent();
			if (prop.baseline == 1 ||
					!editor.getConfig().getSettings().isGridVisible()) {
				g2d.setColor(UIConstants.WINDOW_BACKCOLOR);
			} else {
				g2d.setColor(editor.getConfig().getSettings().getGridColor());//网格颜色
			}
			g2d.fillRect(0, 0, (int) (pageWidth * zoom), (int) (pageHeight * zoom));
		}
		g2d.setColor(temp);
	}

	private void drawPageBorder(FontConfig g2d, DocumentModel doc, float zoom) {
		Color temp = g2d.getColor();
		Container2 box = this.getLayoutContainer();
		CharStyle prop = null;
		if (box != null) {
			prop = box.getStyle();
		}
		if (prop != null && prop.baseline != 2) {
			TextEditor editor = (TextEditor) this.getComponent();
			int showBorder = editor.getConfig().pageBorderVisible ? 1 : 2;
			if (showBorder == 1) {
				g2d.setColor(PaintGraphics.pageBorderColor);
				g2d.drawRect(0, 0,
						(int) (pageWidth * zoom - 1),
						(int) (pageHeight * zoom - 1));
			} else {
				g2d.setColor(Color.black);
				g2d.drawRect(0, 0, (int) (pageWidth * zoom - 1),
						(int) (pageHeight * zoom - 1));
				g2d.fillRect(2, (int) (pageHeight * zoom),
						(int) (pageWidth * zoom), 2);
				g2d.fillRect((int) (pageWidth * zoom), 2, 2,
						(int) (pageHeight * zoom));
			}
		}
		g2d.setColor(temp);
	}

	public void paintPage(FontConfig g2d, DocumentModel doc, PaintParams para,
						  boolean isFidler, float zoom) {
		Color temp = g2d.getColor();
		Paint fillColor = null;
		Image fillImage = null;
		int patternStyle = 0;
		Container2 box = this.getLayoutContainer();
		CharStyle prop = null;
		if (box != null) {
			prop = box.getStyle();
			int fillType = box.getPatternMode();
			patternStyle = box.getPatternType();
			if (patternStyle == 3 && fillType == 3) {
				fillImage = box.getTileImage();
			} else {
				fillColor = box.getFillPaint();
			}
		}
		if ((fillImage != null || fillColor != null) && prop != null && prop.backFill && !ShapeUtil.isExporting()) {
			int split = 0;
			boolean isEd = PageLayout3.isShowable((TextEditor) getComponent(), doc, getState());
			if (split == 0 && isEd) {
				// 双页时只填充其中一侧
				int tabAlign = ((WpDocument) doc).getDocSettings().getTabAlign();
				float cw = PageLayout3.computeAvailableWidth(doc, getRangeStart(doc), this, tabAlign);
				if (((WpDocument) doc).getDocSettings().getPageOrder() == 1) {
					LayoutUtils.fillPatternArea(g2d, 0, 0, pageWidth - cw, pageHeight, zoom, box, fillColor, fillImage, patternStyle, isFidler);
				} else {
					LayoutUtils.fillPatternArea(g2d, cw, 0, pageWidth - cw, pageHeight, zoom, box, fillColor, fillImage, patternStyle, isFidler);
				}
			} else {
				LayoutUtils.fillPatternArea(g2d, 0, 0, pageWidth, pageHeight, zoom, box, fillColor, fillImage, patternStyle, isFidler);
			}
		}

		if (prop != null &&
				prop.baseline != 2 &&
				prop.useDefaultSize) {
			if (index == -1) {
				g2d.setColor(temp);
				return;
			}
			//游标或边框等在OFD中不需要导出。
			if (!OfdExporter.isOfdGraphics(g2d) &&
					!(g2d instanceof FontConfig && g2d.getTarget() instanceof OfdCanvas) &&
					!(g2d instanceof PooledGraphics)) {
				drawBorderLines(g2d, zoom);
			}
		}

		g2d.setColor(temp);
	}

	private static Anchor defaultHandler;
}
