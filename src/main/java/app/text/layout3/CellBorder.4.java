package app.text.layout3;

import base.awt.print.device.PrinterGraphics;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.PooledGraphics;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import app.columns.ColumnModel;
import app.attrs.CellFormat;
import app.text.run.BaseLayout;
import app.doc.util.CellUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.draw.pattern.BorderStroke;
import app.view.control2.OfdExporter;
import app.frame.layout.FrameCell;
import app.frame.layout.FrameItem;
import app.layout.flow.GeometryUtil;
import app.frame.layout.TextFrame;
import app.model.flow.cell.CellRef;
import app.layout.pagestate.TextFlowEditor;
import app.layout.page.ShapeNode;
import app.model.layout.doc.DocumentModel;
import app.model.layout.doc.DocumentSource;
import app.model.layout.node.Bounds;
import app.model.layout.node.Container2;
import app.model.layout.node.GroupNode;
import app.model.layout.node.ItemNode;
import app.model.layout.node.LayoutNode;
import app.model.layout.node.LayoutParams;
import app.model.layout.node.LevelMargins;
import app.clipboard.ShapeMouseHandler;
import app.shape.edit.ShapeUtils;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.editor.input.SelectionUtil;
import app.text.content.ShapeContent;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.text.pos.PositionUtil;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

import sun.java2d.SunGraphics2D;

public class CellBorder extends BaseLayout implements GroupNode,
		GroupLayoutItem {

	private float anchorPos;
	private float baseHeight;
	private boolean clipToPage;// 剪切到当前页面
	private boolean layoutReversed;
	private int level;
	private boolean flagged;
	protected float leftGap;
	protected float bottomEdge;
	protected float spacingLeft;
	private static BorderStroke highlightPen;
	private short flags;
	private boolean dirty = false;
	private static GroupLayoutItem currentGroup;

	/**
	 * 绘制剪切组合内部的对象
	 * 
	 * @param graphics
	 *            绘制环境
	 * @param doc
	 *            文档模型
	 * @param dc
	 *            设备环境
	 * @param scale
	 *            缩放比例
	 * @param drawB
	 *            绘制前是否先准备单元
	 * @param reversed
	 *            true反序，false正序
	 * @param cellList
	 *            排布的单元列表
	 */
	private void drawClippedShapes(FontConfig graphics, DocumentModel doc,
			LayoutParams dc, float scale, boolean drawB, boolean reversed,
			List cellList) {
		TextEditor host = (TextEditor) getEditor();
		if (host == null) {
			return;
		}
		NestedLayout nestedLayout = null;
		Rectangle clip = graphics.getClipBounds();
		/** 被选中对象个数 */
		int selectedNum = 0;
		ShapeView sView = ((ShapeEditor) host.getShapeController()).getView();
		// 在绘制所有的对象之后才绘制被选中的对象的编辑框信息
		ItemNode shape_selected = null;
		// 是否需要修改裁剪范围的标识
		boolean changeClip = true;
		// 修改裁剪范围的区域
		float clipX = Math.max(clip.x, 1);
		// The clip is kept inside the scaled view, inset by at least one device pixel on the right
		// and bottom, and never starts left of or above 1.
		float clipW = Math.min(clip.x + clip.width, viewWidth * scale
				- Math.max(scale, 1.0F)) - clipX;
		float clipY = Math.max(clip.y, 1);
		float clipH = Math.min(clip.y + clip.height, viewHeight * scale
				- Math.max(scale, 1.0F)) - clipY;
		// When clipping to the page and the clip reaches the anchor line, the bottom is pulled up
		// by at least 4 px, or by the scale if that is larger.
		if (clipToPage && clipH + clipY >= anchorPos * scale) {
			clipH -= Math.max(scale, 4.0F);
		}
		if (!AppContext2.silentMode
				&& ((ShapeMouseHandler) host.getEditorKit().getMouseHandler())
						.selection.getCurrent() != null) {
			ShapeUtils.refreshSelection(host.getAppContext(),
					((ShapeMouseHandler) host.getEditorKit()
							.getMouseHandler()).selection, null, null);
		}
		boolean isMobilePreview = false;
		boolean drawWatermarks = true;
		if (graphics.isPreview()) {
			LayoutNode layout = getParent();
			if (layout != null && layout.getType() == 10) {
				isMobilePreview = !(((Container2) layout).getViewInfo().viewKind != 2
						&& ((Container2) layout).getViewInfo().viewKind != 1);
			}
		}
		// 记录第一次设置的裁剪范围
		Shape temp = null;
		// 文本框的显示范围及其起止位置，用于裁剪链入其中的智能图形和图表
		List<Rectangle> polygonBox = new LinkedList<>();
		List<Long> minPos = new LinkedList<>();
		List<Long> maxPos = new LinkedList<>();
		for (int idx = 0; idx < cellList.size(); idx++) {
			ItemNode cell = (ItemNode) cellList.get(idx);
			if (cell != null) {
				long pos = cell.getStartOffset(doc);
				boolean inTable = TableHelper.isInTable(doc, pos);
				if (!inTable && SelectionUtil.getMark(pos) == 0
						&& !(getStartOffset(doc) <= pos && getEndOffset(doc) > pos))
					continue;

				AppContext2 appContext = host.getAppContext();
				IShapeMediator shapeMediator = appContext.getShapeMediator();
				boolean isPictureClip = shapeMediator != null
						&& shapeMediator.getView() != null ? shapeMediator
						.getView().isPictureClip() : false;
				ISolidObject obj = (ISolidObject) cell.getData();
				if (obj != null && !drawWatermarks
						&& obj.getWaterMarkStringByPointer() != null)
					continue;

				// 智能图形的裁剪范围取视口范围
				if (obj != null && obj.isJalsaLio() && !isMobilePreview
						&& !(graphics.getDelegate() instanceof PrinterGraphics)
						&& !(graphics instanceof PooledGraphics)
						&& !appContext.doubleEditing) {
					Rectangle showSize = shapeMediator != null ? shapeMediator
							.getViewPortSize() : null;
					Rectangle rec = SwingUtilities.computeIntersection(
							(int) (getX() * scale),
							(int) (getY() * scale),
							(int) (getWidth() * scale),
							(int) (getHeight() * scale), showSize);

					// The intersection is made relative to this group's scaled origin and clamped
					// at 0, so the smart-art clip uses the same local space as the other clips.
					rec.x = rec.x - (int) (getX() * scale) > 0 ? rec.x
							- (int) (getX() * scale) : 0;
					rec.y = rec.y - (int) (getY() * scale) > 0 ? rec.y
							- (int) (getY() * scale) : 0;

					clip = rec;
					clipX = Math.max(clip.x, 1);
					clipW = Math.min(clip.x + clip.width, viewWidth * scale
							- Math.max(scale, 1.0F)) - clipX;
					clipY = Math.max(clip.y, 1);
					clipH = Math.min(clip.y + clip.height, viewHeight * scale
							- Math.max(scale, 1.0F)) - clipY;
				}

				// 裁剪的区域需要改变
				if (changeClip && clip != null) {
					graphics.setClip((int) clipX, (int) clipY, (int) clipW,
							(int) clipH);
					temp = graphics.getClip();
					changeClip = false;
				}
				graphics.setClip(temp == null ? clip : temp);
				// During double editing a direct child is clipped to its own box, grown by 1 px on
				// each side.
				if (appContext.doubleEditing && cell.getParent() == this) {
					graphics.setClip((int) cell.getX() - 1,
							(int) cell.getY() - 1,
							(int) cell.getWidth() + 2,
							(int) cell.getHeight() + 2);
				}
				LevelMargins lm = cell.getLevelMargins();
				byte type = lm != null ? lm.getLayoutType() : (byte) -1;
				CellFormat cellFormat = doc.getCellFormat();
				CellRef cellPos = null;
				if (inTable
						&& LayoutUtils.getItem(host, pos, false).getType() == 4) {
					ShapeNode shape_ = TableHelper.findShapeNode(doc, pos);
					TextFlowEditor t = shape_ != null ? CursorFinder
							.getFlow(shape_, host) : null;
					cellPos = t != null ? CursorFinder.findCell(t, pos, false)
							: null;
					// If the cell is not found in the innermost flow, the search walks outward
					// through parent flows until a cell is found or the top is reached.
					while (cellPos == null && t != null
							&& t.getParentFlow() != null) {
						t = (TextFlowEditor) t.getParentFlow();
						cellPos = CursorFinder.findCell(t, pos, false);
					}
				}
				if (cellFormat.getLevel((DocumentSource) doc) >= 15
						&& cell.getType() == 26
						&& type >= 0
						&& type != 4
						&& type != 5
						&& inTable) {
					if (!ShapeUtils.isPrinting(graphics)
							&& (obj.getObjectType() == 0
									|| obj.getObjectType() == 22 || obj
									.getObjectType() == 17)) {
						long relationPos = ShapeLayoutUtil.getAnchorPos(doc, obj);
						TextFrame tf = (TextFrame) GeometryUtil.findFrame(host,
								relationPos, false);
						if (cellPos != null && tf != null) {
							int row = cellPos.getCursor().getRow();
							int column = cellPos.getCursor().getColumn();
							FrameCell textItem = (FrameCell) tf.getRow(row)
									.getCell(column);
							if (cellPos.getCursor().getState() == 0
									&& textItem != null
									&& textItem.getContent() instanceof LayoutElement) {
								Point2D.Float llastPoi = host.getCaret()
										.getLastPoint();
								Bounds rBounds = TableHelper.getCellBounds(host,
										new Bounds(), true, llastPoi,
										relationPos);
								GroupLayoutItem group = LayoutUtils.getGroup(
										host, relationPos);
								if (rBounds != null && group != null) {
									Rectangle rect_ = new Rectangle(0, 0, 0, 0);
									// The cell bounds are shifted by the group's scaled origin so
									// the clip lines up with the group's local drawing space.
									rect_.setRect(rBounds.x - group.getX()
											* scale, rBounds.y - group.getY()
											* scale, rBounds.width,
											rBounds.height);
									graphics.clip(clip.createIntersection(rect_));
								}
							}
						}
					} else {
						int rows = cellPos != null ? (int) cellPos.getHeight() : 0;
						int cols = cellPos != null ? (int) cellPos.getWidth() : 0;
						LayoutNode node = cellPos != null ? cellPos.getContent()
								: null;
						if (node != null && node.getType() == 3) {
							Shape clip_ = ((LayoutElement) node).getClipShape();
							AffineTransform t_ = ((LayoutElement) node)
									.getClipTransform();
							AffineTransform t__ = graphics.getTransform();
							((LayoutElement) node).getClipStart();
							((LayoutElement) node).getClipEnd();

							if (clip_ != null
									&& (!(graphics instanceof PooledGraphics)
											|| (Object) graphics.getDelegate() instanceof SunGraphics2D
											|| OfdExporter.isOfdGraphics(graphics) || doc
											.getSettings().isExporting())) {
								if (obj.getObjectType() == 1) {
									Rectangle bounds = clip_.getBounds();
									// The clip bounds are moved by the difference between the
									// current translation and the one recorded with the clip, so
									// they line up under the current transform.
									bounds.x = (int) (bounds.x - (t__
											.getTranslateX() - t_
											.getTranslateX()));
									bounds.y = (int) (bounds.y - (t__
											.getTranslateY() - t_
											.getTranslateY()));
									graphics.setClip(bounds);
								} else {
									Rectangle r_ = clip_.getBounds();
									if (OfdExporter.isOfdGraphics(graphics)) {
										r_.x = (int) (r_.x - (t__
												.getTranslateX() - t_
												.getTranslateX()));
										r_.y = (int) (r_.y - (t__
												.getTranslateY() - t_
												.getTranslateY()));
									}
									// Rows feed the height and cols feed the width. When these are
									// zero, the fallback swaps the clip's width and height as the
									// code stands.
									int height = rows != 0 ? (int) (rows * scale)
											: r_.width;
									int width = cols != 0 ? (int) (cols * scale)
											: r_.height;
									graphics.clipRect(r_.x, r_.y, width, height);
								}
							}
						}
					}
				}
				// Frame boxes are recorded with their offset range. Later smart art or charts
				// linked into a frame can then be clipped to the box found by the search below.
				if (cell instanceof FrameLayoutBox) {
					int textCurX = (int) (cell.getX() + getSpacingRight());
					int textCurY = (int) (cell.getY() + getSpacingLeft());
					polygonBox.add(new Rectangle((int) (textCurX * scale),
							(int) (textCurY * scale),
							(int) (cell.getWidth() * scale),
							(int) (cell.getHeight() * scale)));
					minPos.add(cell.getStartOffset(doc));
					maxPos.add(cell.getEndOffset(doc));
				}

				boolean isCut = false;
				if (cell instanceof ShapeGroupItem
						&& (((ShapeGroupItem) cell).getSolidObject().isJalsaLio() || ((ShapeGroupItem) cell)
								.getSolidObject().isChartType())) {
					// 二分查找链入此图形的文本框
					long position = cell.getEndOffset(doc);
					int minIndex = 0;
					int maxIndex = maxPos.size() - 1;
					while (minIndex <= maxIndex) {
						int mid = (minIndex + maxIndex) / 2;
						if (maxPos.get(mid) >= position) {
							maxIndex = mid - 1;
							// Binary search for the first entry whose end offset is at or after
							// this object's end offset. It relies on maxPos being ascending, which
							// holds because frame boxes are appended in cell list order.
							continue;
						}
						minIndex = mid + 1;
					}
					// minIndex lands in 0..maxPos.size(). With ends [10, 20, 30] and position 15
					// it is 1. It only counts as a hit if that box's range [minPos, maxPos)
					// contains the position; otherwise the object is not clipped to any text box.
					int end = minIndex;
					if (end > -1 && end < maxPos.size()
							&& minPos.get(end) <= position
							&& maxPos.get(end) > position) {
						isCut = true;
						graphics.clip(polygonBox.get(end));
					}
				}
				if (lm == null) {
					if (!reversed) {
						cell.draw(host, graphics, dc, scale);
					}
				} else if (cell.getKind() != 49) {
					// When reversed is false this draws every item whose layout type is not 4;
					// when reversed is true it draws only type 4. The two passes together cover
					// each item once.
					if (reversed ^ lm.getLayoutType() != 4) {
						if (drawB) {
							FlowUtil.prepareDraw(this, cell, null, scale, true);
						}
						cell.draw(host, graphics, dc, scale);
					}
				} else {
					if (obj.isSelected()) {
						shape_selected = cell;
						selectedNum++;
					}
					// Seal objects (type 20000 and up) are drawn only in the reversed pass. Any
					// other object is drawn in the pass matching its type-4 status. In addition it
					// needs picture clip mode, or a type other than 6, or a forward pass on an
					// unanchored cell.
					if (obj.getObjectType() >= 20000 && obj.isSeal() ? reversed
							: !(reversed ^ type == 4)
									&& (isPictureClip || type != 6 || !reversed
											&& !cell.isAnchored())) {
						long region = PositionUtil.getRegion(cell
								.getStartOffset(doc));
						boolean specialRegion = region == 2305843009213693952L
								|| region == 1152921504606846976L;
						if (drawB) {
							ISolidObject data = (ISolidObject) cell.getData();
							if (data != null && data.getObjectType() == 22) {
								ISolidObject[] objects = data.getObjects();
								if (objects != null) {
									int length = objects.length;
									for (int i = 0; i < length; i++) {
										if (objects[i] != null) {
											SolidContentInterface content = objects[i]
													.getDataByPointer();
											if (content instanceof ShapeContent) {
												LayoutNode layout = ((ShapeContent) content)
														.getLayout();
												if (layout != null
														&& layout.getType() == 18) {
													nestedLayout = (NestedLayout) layout;
													nestedLayout.setClipOwner(this);
												}
											}
										}
									}
								}
							} else {
								LayoutNode layout = cell.getContent();
								if (layout != null && layout.getType() == 18) {
									nestedLayout = (NestedLayout) layout;
									nestedLayout.setClipOwner(this);
								}
							}
							if (specialRegion) {
								FlowUtil.prepareDraw(this, cell, null, scale,
										true);
							}
						}
						// 左右两侧额外占用的宽度
						float[] margins = new float[2];
						if (obj.isComposite()) {
							ISolidObject[] directChild = obj.getDirectChild();
							if (directChild != null) {
								// For a composite, each side takes the largest margin over all
								// direct children, so the widest child decides the extra width.
								for (int i = 0; i < directChild.length; i++) {
									SolidContentInterface content = directChild[i]
											.getDataByPointer();
									if (content instanceof ShapeContent) {
										float[] childMargins = ((ShapeContent) content)
												.getMargins();
										margins[0] = Math.max(margins[0],
												childMargins[0]);
										margins[1] = Math.max(margins[1],
												childMargins[1]);
									}
								}
							}
						} else {
							SolidContentInterface content = obj
									.getDataByPointer();
							if (content instanceof ShapeContent) {
								margins = ((ShapeContent) content).getMargins();
							}
						}
						Rectangle2D.Float showBounds = obj.getShowBounds();
						if ((sView.isDndDragging() || sView.isDraging())
								&& obj.getTempObject() != null) {
							showBounds = obj.getTempObject().getShowBounds();
						}
						Rectangle2D.Float widened = null;
						// Child margins widen the bounds horizontally only. For example x=100,
						// width=50 with margins {5, 8} gives x=95, width=63.
						if (margins[0] != 0.0F || margins[1] != 0.0F) {
							widened = new Rectangle2D.Float(showBounds.x,
									showBounds.y, showBounds.width,
									showBounds.height);
							widened.x -= margins[0];
							widened.width += margins[0] + margins[1];
						}
						Rectangle2D.Float objectBound = widened != null ? widened
								: showBounds;
						Rectangle2D.Float picBounds = null;
						if (isPictureClip) {
							picBounds = shapeMediator.getPicObj().getShowBounds();
						}
						// 判断裁剪区域与图形对象范围是否相交
						boolean isInterSect = !(cell.getParent() == this
								&& !objectBound.intersects(clipX / scale,
										clipY / scale, clipW / scale, clipH
												/ scale) && (!isPictureClip || !picBounds
								.intersects(clipX / scale, clipY / scale,
										clipW / scale, clipH / scale)));
						if (isInterSect || appContext.doubleEditing) {
							if (type != 6 && !ShapeUtils.isEditing(sView, obj)
									|| SelectionUtil.canShowSelection(host)) {
								if (obj.isChartType() && !isCut) {
									Rectangle2D clipRect = null;
									if (appContext.editorType == 0) {
										AppContext2 chartEditor = (AppContext2) appContext
												.getAttribute("mainChartEditor");
										IShapeMediator childSM = chartEditor == null ? null
												: chartEditor.getShapeMediator();
										if (childSM != null) {
											clipRect = (Rectangle2D) ShapeUtils
													.getChartClip(host, obj,
															childSM.getViewPortSize());
										}
									} else {
										clipRect = (Rectangle2D) ShapeUtils
												.getChartClip(host, obj,
														shapeMediator
																.getViewPortSize());
									}
									ColumnModel column = CellUtil.getColumns(host);
									float[] solidSpace = column == null ? null
											: column.getSpaces();
									// With more than one column and the object outside a table,
									// the chart is clipped at the first column spacing plus its
									// position. Direction 0 limits the width; any other direction
									// limits the height.
									if (!inTable && solidSpace != null
											&& solidSpace.length > 1) {
										int clumns = column.getDirection();
										int spaceleft = DlgUtility
												.toPixels(solidSpace[0]);
										if (clumns == 0) {
											graphics.setClip(clipRect
													.createIntersection(new Rectangle(
															0,
															0,
															(int) ((spaceleft + obj
																	.getX()) * scale),
															(int) clipRect
																	.getHeight())));
										} else {
											graphics.setClip(clipRect
													.createIntersection(new Rectangle(
															0,
															0,
															(int) clipRect
																	.getWidth(),
															(int) ((spaceleft + obj
																	.getY()) * scale))));
										}
									}
									if (inTable
											&& cellPos != null
											&& (!(graphics instanceof PooledGraphics) || !(graphics
													.getDelegate() instanceof PrinterGraphics))) {
										LayoutUtils.getItem(host, pos, false);
										int height = (int) cellPos.getHeight();
										int width = (int) cellPos.getWidth();
										int x = (int) cellPos.getX();
										int y = (int) cellPos.getY();
										cellPos.getContent();
										// 累加到本对象为止的各级父节点偏移
										for (LayoutNode parent = cellPos
												.getParent(); !(parent instanceof CellBorder); parent = parent
												.getParent()) {
											x = (int) (x + parent.getX());
											y = (int) (y + parent.getY());
										}
										clip = new Rectangle((int) (x * scale),
												(int) (y * scale),
												(int) (width * scale),
												(int) (height * scale));
										graphics.setClip(clipRect
												.createIntersection(clip));
									}
								}
								cell.draw(host, graphics, dc, scale);
							} else {
								Rectangle2D.Float origRectangle = new Rectangle2D.Float();
								ShapeLayoutUtil.getOriginalBounds(obj,
										origRectangle);
								Rectangle2D.Float post2 = cell.getBoundsRect();
								float orig_x = (post2.x - origRectangle.x)
										* scale;
								float orig_y = (post2.y - origRectangle.y)
										* scale;
								boolean move = isMobilePreview
										&& cell instanceof FrameItem;

								LayoutNode p = cell.getParent();
								// For items nested below another kind of parent, the offsets
								// accumulated along the way are added. If the walk runs out of
								// parents before reaching this group or one of its type, the item
								// is skipped.
								if (p != this && p.getType() != getType()) {
									// 递归向上获得被替换节点距离
									float orig_x_ = 0.0F;
									float orig_y_ = 0.0F;
									for (; p != null && p != this
											&& p.getType() != getType()
											&& (!move || p.getType() != 8); p = p
											.getParent()) {
										orig_x_ += p.getX();
										orig_y_ += p.getY();
									}
									if (p == null) {
										continue;
									}
									// 获得位置上原来的锁定点的相对偏移
									float curA = cell.getX();
									float curB = cell.getY();
									float orgA = cell.getOriginX(false);
									float orgB = cell.getOriginY(false);
									// The translation is corrected only when the drift from the
									// original anchor point is at least one whole unit on either
									// axis.
									if ((int) Math.abs(orig_x_ + curA - orgA) > 0
											|| (int) Math.abs(orig_y_ + curB
													- orgB) > 0) {
										float z = orig_x_ + (curA - orgA);
										float z2 = orig_y_ + (curB - orgB);
										orig_x += z * scale;
										orig_y += z2 * scale;
									}
								}
								AffineTransform orig_transform = null;
								// The translation is undone right after drawing so later cells
								// keep the shared transform. In mobile preview, frame items are
								// not translated.
								if (!move && (orig_x != 0.0F || orig_y != 0.0F)) {
									orig_transform = graphics.getTransform();
									graphics.translate(orig_x, orig_y);
								}
								cell.draw(host, graphics, dc, scale);
								if (orig_transform != null) {
									graphics.setTransform(orig_transform);
								}
							}
						}
					}
				}
			}
		}
		// The clip owner is cleared once all cells are drawn. Only the last nested layout that was
		// found is reset here.
		if (nestedLayout != null) {
			nestedLayout.setClipOwner(null);
		}
		// The saved page clip is restored before overlays, so temporary objects and selection
		// frames are not limited by the last cell's clip.
		graphics.setClip(temp == null ? clip : temp);

		// 画布中子对象的临时对象（拖动中）单独绘制
		boolean tempDrawn = false;
		ISolidObject selectShape = shape_selected != null ? (ISolidObject) shape_selected
				.getData() : null;
		// Temporary drag copies of canvas children are drawn here. Once any is drawn, the
		// selection frames are skipped.
		if (selectShape != null && selectShape.isCanvasObject()) {
			ISolidObject children[] = selectShape.getDirectChild();
			if (children != null) {
				for (int i = 0, length = children.length; i < length; i++) {
					if (children[i].getTempObject() != null) {
						ShapeUtils.drawTempObject(sView, graphics,
								children[i].getTempObject(), scale, scale, null);
						tempDrawn = true;
					}
				}
			}
		}
		// 最后绘制被选中对象的选中框
		if (!reversed
				&& (!graphics.isPreview()
						|| graphics.isPreview()
						&& host.getAppContext().getViewSettings().mode != 0
						&& !EditorHelper.isReadOnly(host.getAppContext()) && !isMobilePreview)
				&& SelectionUtil.canShowSelection(host)
				&& !tempDrawn) {
			drawPageObjects(graphics, doc, scale, cellList, selectedNum, host,
					sView, shape_selected);
		}
		graphics.setClip(clip);
	}
}
