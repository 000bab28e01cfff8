/*
 * Refits the text rectangle of drawing shapes after their text changes. onStateChange receives
 * text events from the edit view and copies the event flags into the shared
 * TextFormatUtils.flagBits while it runs. It then routes the event: slide documents go to
 * adjustSlideObjects, and other documents refit the edited object, the selected objects or the
 * event's layout objects. adjustTextSize does the work. It first lets fitTextSpacing step the text
 * spacing until the text fits. It then builds a text rectangle from the layout's content size, the
 * insets and the placement attributes, and either stores it with setTextSize or resizes the shape,
 * optionally firing a selection state event. flagBits is set back to 0 when onStateChange
 * finishes.
 */
package app.shape.draw;

import game.commonkit.CellAttributes;
import app.jalsalio.JalsaLioData;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import app.attrs.BitMaskUtil;
import app.attrs.CellHelper;
import app.attrs.RowSpanElement;
import app.text.run.CellBounds;
import app.border.BorderUtil;
import app.doc.util.ChartPartBase;
import app.doc.util.EditorHelper;
import app.doc.util.MathUtil;
import app.doc.util.TextEditor;
import app.render.HandleMetrics;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;
import app.geom.render.StyleSettings;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeEditView;
import app.layout4.CommandRunner;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ShapeUtils;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.chart.interaction.EmbeddedShapeView;
import app.sheet.view.SheetView;
import app.slide.layout.PresentationSlide;
import app.text.layout3.TextFrame;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Instances are listeners bound to one edit view; the static methods can also be called directly
 * with any ShapeView.
 */
public final class TextAutoFitter extends ChartPartBase
{

	/**
	 * View whose objects are refitted on each event; release sets it to null, after which
	 * onStateChange does nothing.
	 */
	private ShapeEditView editor = null;

	public TextAutoFitter(ShapeEditView sws)
	{
		editor = sws;
	}

	/**
	 * Refits every text-holding object on the slides whose range overlaps the edited span [pos,
	 * pos+len] of a slide document, but only while the view document is in text mode for the
	 * current editor.
	 */
	public static void adjustSlideObjects(DocumentModel doc, long pos, long len, ShapeView view)
	{
		// Positions at or above this fixed bound are not handled here; in onStateChange that value
		// is the type-bits value that marks text inside drawing objects.
		if (pos < 5764607523034234880L && EditorHelper.isSlideType(doc.getNodeType()))
		{
			app.imagecache.DocumentModel pm = ShapeUtil.getDocumentOf(doc);
			DocumentModel viewDoc = pm.getViewObject();
			TextEditor editor = EditorHelper.getNavigationService().getEditor(pm.getDocument(), 10);
			if (viewDoc != null && editor != null && viewDoc.isTextMode(editor.getDocument()))
			{
				try
				{
					// 先计算修改区域所在的幻灯片范围
					int s1 = TextFormatUtils.findParentIndexDefault(viewDoc, pos);
					// s1 and s2 are the slide indexes of the span's start and end; the loop below
					// visits both ends inclusively.
					int s2 = TextFormatUtils.findParentIndexDefault(viewDoc, pos + len);
					for (; s1 <= s2; s1++)
					{
						PresentationSlide ps = (PresentationSlide) pm.getSlide(s1);
						Vector slotObjects = new Vector();
						ISolidObject solidObject = ps.getTitleObject();
						if (solidObject != null)
						{
							slotObjects.add(solidObject);
							JalsaLioData sd = (JalsaLioData) solidObject.getDataByPointer();
							long p0 = sd.getContent().getStartPosition(viewDoc);
							long p1 = sd.getContent().getEndPosition(viewDoc);
							// Overlap test: the edit start lies inside the object's text, or the
							// edit end does, or the edit covers the whole object. With object text
							// 10..20, an edit at pos 5 with len 20 matches only by the third
							// clause; pos 20 with len 0 does not match, because the end bound is
							// exclusive.
							if ((p0 <= pos && pos < p1) || (p0 <= pos + len && pos + len < p1)
									|| (pos <= p0 && p1 <= pos + len))
							{
								adjustTextSize(solidObject, view, 1);
							}
						}
						// Slides of a non-system slot type are checked through their main and body
						// objects (object type 10 only). Other slides check every object of type
						// 10 or 14.
						if (!ShapeUtil.isSystemType(ps.getSlotType()))
						{
							solidObject = ps.findMainObject();
							if (solidObject != null)
							{
								slotObjects.add(solidObject);
								JalsaLioData sd = (JalsaLioData) solidObject.getDataByPointer();
								if (sd.getObjectType() == 10)
								{
									long p0 = sd.getContent().getStartPosition(viewDoc);
									long p1 = sd.getContent().getEndPosition(viewDoc);
									if ((p0 <= pos && pos < p1) || (p0 <= pos + len && pos + len < p1)
											|| (pos <= p0 && p1 <= pos + len))
									{
										adjustTextSize(solidObject, view, 1);
									}
								}
							}
							solidObject = ps.getBodyObject();
							if (solidObject != null)
							{
								slotObjects.add(solidObject);
								JalsaLioData sd = (JalsaLioData) solidObject.getDataByPointer();
								if (sd.getObjectType() == 10)
								{
									long p0 = sd.getContent().getStartPosition(viewDoc);
									long p1 = sd.getContent().getEndPosition(viewDoc);
									if ((p0 <= pos && pos < p1) || (p0 <= pos + len && pos + len < p1)
											|| (pos <= p0 && p1 <= pos + len))
									{
										adjustTextSize(solidObject, view, 1);
									}
								}
							}
						}
						else
						{
							ISolidObject[] so = ps.getJalsaLioObjects();
							if (so != null && so.length > 0)
							{
								for (int i = 0; i < so.length; i++)
								{
									solidObject = so[i];
									slotObjects.add(solidObject);
									JalsaLioData sd = (JalsaLioData) solidObject.getDataByPointer();
									if (sd.getObjectType() == 10 || sd.getObjectType() == 14)
									{
										long p0 = sd.getContent().getStartPosition(viewDoc);
										long p1 = sd.getContent().getEndPosition(viewDoc);
										if ((p0 <= pos && pos < p1) || (p0 <= pos + len && pos + len < p1)
												|| (pos <= p0 && p1 <= pos + len))
										{
											adjustTextSize(solidObject, view, 1);
										}
									}
								}
							}
						}
						// While printing, the slide's collected slot objects are handed to the
						// document model; this happens whether or not each object was refitted.
						if (pm.isPrinting())
						{
							pm.setObjectsList(ps, slotObjects);
						}
					}
				}
				catch (Exception e)
				{
				}
				view.repaint(null, false);
			}
		}
	}

	/**
	 * Clears the object's cached text attributes and refits with mask 2. That mask bypasses the
	 * "rectangle unchanged" shortcut in adjustTextSize, so the rectangle is always recomputed.
	 */
	public static void resetAndAdjust(ISolidObject solidObject, ShapeView view)
	{
		if (solidObject != null)
		{
			SolidContentInterface ai = solidObject.getDataByPointer();
			if (ai instanceof JalsaLioData)
			{
				((JalsaLioData) ai).resetAttrs();
				adjustTextSize(solidObject, view, 2);
			}
		}
	}

	/**
	 * Recomputes and stores the text rectangle of one object. The mask controls side effects: with
	 * 0 no selection event is fired, with 1 the adjust-by-shape flag is cleared, and with 2 the
	 * unchanged shortcut is skipped and attributes may be reset. Objects with link data, or whose
	 * data is not JalsaLioData, are left alone.
	 */
	public static void adjustTextSize(ISolidObject solidObject, ShapeView view, int mask)
	{
		if (solidObject == null)
		{
			return;
		}
		SolidContentInterface ai = solidObject.getDataByPointer();
		if (ai != null && ai instanceof JalsaLioData && solidObject.getLinkData() == null)
		{
			// The size before fitting is compared at the end to decide whether a type 1 object
			// fires a state event.
			float oldWidth = solidObject.getWidth();
			float oldHeight = solidObject.getHeight();
			JalsaLioData jalsalio = (JalsaLioData) ai;
			int objectType = solidObject.getApplicationType();
			AttrTable att = solidObject.getShareAttLib();
			int row = solidObject.getTextAttRow();
			int col = solidObject.getTextAttLib();
			boolean free = CellAttributes.isSelected(att, row, col); // 自由内容区域
			int mode = CellAttributes.getMode(att, row, col);
			boolean matrix = TextFormatUtils.isSupportedType(mode);
			int modeFlag = CellAttributes.getWeight(att, row, col);
			boolean auto = CellAttributes.isEnabled(att, row, col);
			// Runs first because it can change the spacing attributes and refresh the layout, and
			// the content sizes read below depend on that; its result also allows the final event
			// for type 1 objects.
			boolean mergedCellSpace = fitTextSpacing(solidObject, jalsalio, objectType, att, row, col, matrix, mode,
					auto, jalsalio.getEditor());
			// For auto-fit type 2 objects that are not master holders, and that pass the same
			// isBold check fitTextSpacing uses, the frame's current content extent along the flow
			// direction (width when vertical, height otherwise) is stored as its column offset.
			if (objectType == 2 && auto && !solidObject.isMasterHolder() && !solidObject.isJalsaLio()
					&& CellAttributes.isBold(att, row, col))
			{
				LayoutNode node = jalsalio.getLayout();
				if (node instanceof TextFrame)
				{
					TextFrame frame = (TextFrame) node;
					if (matrix)
					{
						frame.setColumnOffset(frame.getContentWidth(), true);
					}
					else
					{
						frame.setColumnOffset(frame.getContentHeight(), false);
					}
				}
			}
			int align = CellAttributes.getStyle(att, row, col);
			boolean zoomText = false;
			// Type 1 shapes and type 10 objects that are neither free nor auto-fit scale their
			// text instead of growing; the next check returns early for the remaining auto-fit
			// ones, so these objects continue only when free or zoomed.
			if ((objectType == 1 || solidObject.getObjectType() == 10) && !free && !auto)
			{
				zoomText = true; // 应缩放文字
			}
			if ((objectType == 1 || solidObject.getObjectType() == 10) && !free && !zoomText)
			{
				return;
			}
			// Non-free type 2 objects that belong to a JalsaLio structure are not resized here;
			// for parts, only the cached effect images of the part and its parent are dropped so
			// they redraw.
			if (objectType == 2 && !free
					&& (solidObject.isJalsaLio() || solidObject.getJalsaLio_NodeType() == -2))
			{
				if (solidObject.isJalsaLio())
				{
					JalsaLioShape parent = (JalsaLioShape) solidObject.getParentObject();
					if (parent != null)
					{
						parent.clearEffectImage();
					}
					solidObject.clearEffectImage();
				}
				return;
			}
			// Climbs the leader chain to the nearest container for which isJalsaLioCan holds. The
			// walk gives up after 50000 steps and then acts as if no container was found.
			ISolidObject objectText = solidObject.getLeaderObject();
			int cc = 0;
			while (objectText != null && !objectText.isJalsaLioCan())
			{
				objectText = objectText.getLeaderObject();
				if (++cc > 50000) // 出错保护
				{
					objectText = null;
					break;
				}
			}
			if (solidObject.getJalsaLio_Type() == 1)
			{
				solidObject.setJalsaLioToShape(false); // 退出模式重设标志
			}
			// Objects inside such a container, or parts themselves, keep their size unless free or
			// zoomed.
			if ((solidObject.isJalsaLio() || objectText != null) && !free && !zoomText)
			{
				return;
			}
			TextEditor editor = jalsalio.getEditor();
			DocumentModel dm = editor.getDocument();
			Rectangle2D rect = new Rectangle2D.Float();
			// The working rectangle starts as a copy of the default text area, so changes to rect
			// never touch the object's stored default.
			rect.setFrame(solidObject.getDefaultTextSize());
			LayoutNode li = null;
			// A type 1 shape whose layout is not auto-fit drops any computed text size and keeps
			// its default area.
			if (objectType == 1 && jalsalio.getLayout() != null
					&& !((StyleSettings) jalsalio.getLayout()).isAutoFit())
			{ // 不支持自动调整的形状
				solidObject.setTextSize(null);
				return;
			}
			// A free table is always laid out as free content with auto-fit off, whatever its
			// attributes say.
			if (solidObject.isPGFreeTable())
			{
				free = true;
				auto = false;
			}
			DoorData table = solidObject.getCellObjectSheet();
			byte styleType = jalsalio.getStyleType();
			boolean edit = jalsalio.isEditing();
			long v = 0;
			double width;
			double height;
			double layoutWidth;
			double layoutHeight;
			// Picks the layout that supplies content size. A non-editing type 2 object with a
			// style type and a span value of 1 uses either a fixed size or fresh settings built
			// from a sheet editor's document at the rect's size; all other cases use the object's
			// own layout. The method stops if no layout exists.
			if (objectType == 2 && styleType != -1 && !edit)
			{
				v = jalsalio.getContent().getSpanAt(dm);
				if (v == 1)
				{
					app.imagecache.DocumentModel pm = ShapeUtil.getDocumentFromSheet(table);
					if (pm.isVisibleObject() && pm.getSystemHandle() != null && pm.isFrozen())
					{
						width = 200;
						// Fixed size used when the owning document is visible, has a system handle
						// and is frozen: 200 wide and 52 points converted to pixels high.
						height = 52.0f * DlgUtility.POINT_TO_PIXEL;
						layoutWidth = width;
						layoutHeight = height;
					}
					else
					{
						if (pm.getSystemHandle() != null)
						{
							pm.refreshView();
						}
						// dm is replaced here, so the span row lookup, sheet view and draft mode
						// check below use this sheet editor's document.
						dm = EditorHelper.getNavigationService().getEditor(table, 14).getDocument();
						li = pm.getShapeRenderer().createSettings(jalsalio, dm, (float) rect.getWidth(),
								(float) rect.getHeight());
						if (li == null)
						{
							return;
						}
						layoutWidth = ((StyleSettings) li).getContentWidth();
						layoutHeight = ((StyleSettings) li).getContentHeight();
						width = layoutWidth;
						height = layoutHeight;
					}
				}
				else
				{
					li = jalsalio.getLayout();
					if (li == null)
					{
						return;
					}
					layoutWidth = ((StyleSettings) li).getContentWidth();
					layoutHeight = ((StyleSettings) li).getContentHeight();
					width = layoutWidth;
					height = layoutHeight;
				}
			}
			else
			{
				li = jalsalio.getLayout();
				if (li == null)
				{
					return;
				}
				layoutWidth = ((StyleSettings) li).getContentWidth();
				layoutHeight = ((StyleSettings) li).getContentHeight();
				width = layoutWidth;
				height = layoutHeight;
			}
			float left = MathUtil.toFloat(CellAttributes.getLeft(att, row, col));
			float right = MathUtil.toFloat(CellAttributes.getRight(att, row, col));
			float top = MathUtil.toFloat(CellAttributes.getTop(att, row, col));
			float bottom = MathUtil.toFloat(CellAttributes.getBottom(att, row, col));
			// (x0, y0) is the text origin inside the left and top insets; the placement and base
			// switches below move it.
			double x0 = rect.getX() + left;
			double y0 = rect.getY() + top;
			// A zero content width is treated as 1; height gets the same guard only for type 1
			// shapes.
			double outwidth = (width == 0) ? 1 : width;
			if (objectType == 1)
			{
				height = (height == 0) ? 1 : height;
			}

			// Placement shifts apply only to objects other than type 1, type 10 and free tables.
			// Cases 1 and 4 center the text, and cases 2 and 5 push it to the far edge.
			int placing = CellAttributes.getIndex(att, row, col);
			if (objectType != 1 && solidObject.getObjectType() != 10 && !solidObject.isPGFreeTable())
			{
				switch (placing)
				{
				// Horizontal centering example: with rect height 100, content height 60 and top =
				// bottom = 5, y0 moves by -(60 - 100 + 10) / 2 = +15 to y + 20, leaving 20 above
				// and below the text.
				case 1:
				case 4:
					if (matrix)
					{ // 纵向
						x0 -= (outwidth - rect.getWidth() + left + right) / 2.0;
						break;
					}
					// 横向
					y0 -= (height - rect.getHeight() + bottom + top) / 2.0;
					break;
				case 2:
				case 5:
					if (matrix)
					{ // 纵向
						// In vertical text, far-edge placement right-aligns only for modes 2 and
						// 7, or mode 5 with weight 0; other modes keep x0.
						if (mode == 2 || mode == 7)
						{
							x0 = rect.getX() + rect.getWidth() - outwidth - right;
						}
						else if (mode == 5 && modeFlag == 0)
						{
							x0 = rect.getX() + rect.getWidth() - right - layoutWidth;
						}
						break;
					}
					// 横向
					y0 = rect.getY() + rect.getHeight() - height - bottom;
					break;
				default:
					if (matrix)
					{ // 纵向
						// The default placement right-aligns vertical text for every mode except 2
						// and 7; mode 5 does so only with weight 1.
						if (mode == 5)
						{
							if (modeFlag == 1)
							{
								x0 = rect.getX() + rect.getWidth() - right - layoutWidth;
							}
						}
						else if (mode != 2 && mode != 7)
						{
							x0 = rect.getX() + rect.getWidth() - outwidth - right;
						}
					}
					break;
				}
			}
			// Auto-fit fills the cross axis with the available space (for example, rect width 100
			// with 5 and 5 insets gives 90). Types 0 and 3 instead use the layout extent minus the
			// far inset when content spills past the rect and the object is not free.
			if (auto)
			{
				if (matrix)
				{
					if (objectType != 0 && objectType != 3 || !(top + layoutHeight > rect.getHeight()) || free)
					{
						height = rect.getHeight() - top - bottom;
					}
					else
					{
						height = layoutHeight - bottom;
					}
				}
				else if (objectType != 0 && objectType != 3 || !(left + layoutWidth > rect.getWidth()) || free)
				{
					outwidth = rect.getWidth() - left - right;
				}
				else
				{
					outwidth = layoutWidth - right;
				}
			}
			// base defaults to 1 (centered). When placing is below 3, it comes from the editor
			// context of the style of the first item in the text's start row, looked up first in a
			// copy of the sheet and then in the span's owner sheet.
			int base = 1;
			if (objectType != 1 && !solidObject.isPGFreeTable())
			{
				if (placing < 3)
				{
					RowSpanElement spanElement = jalsalio.getContent();
					if (spanElement != null)
					{
						int r = spanElement.getStartRow(dm);
						if (jalsalio.getObjectType() == 10)
						{
							// table is replaced by the duplicate or copy here, so the read-only
							// check in the final event condition sees the copy.
							table = table.duplicate();
						}
						else
						{
							table = table.copy();
						}
						TextRun item = CellHelper.getItemAt(table, r, 0);
						if (item == null)
						{
							item = CellHelper.getItemAt(spanElement.getOwnerSheet(dm), r, 0);
						}
						base = dm.getSheetView().getEditorContext(item.getStyleKind());
					}
				}
				// Aligns along the flow axis. Base 0 with mode 2 pins the text to the bottom. Base
				// 1 centers it, except when auto-fit content already fits. Base 2 pins it to the
				// far edge when not auto-fit and mode is not 2. For example, rect width 100,
				// insets 5 and 5 and width 60 move x0 by 15.
				switch (base)
				{
				case 0:
					if (mode == 2)
					{
						y0 = rect.getY() + rect.getHeight() - bottom - height;
					}
					break;
				case 1: // 居中
					if (matrix)
					{
						if (auto && !(layoutHeight > height))
						{
							break;
						}
						y0 += (rect.getHeight() - top - bottom - height) / 2.0;
						break;
					}
					if (auto && !(layoutWidth > outwidth))
					{
						break;
					}
					x0 += (rect.getWidth() - left - right - outwidth) / 2.0;
					break;
				case 2:
					if (!auto && mode != 2)
					{
						if (matrix)
						{
							y0 = rect.getY() + rect.getHeight() - bottom - height;
							break;
						}
						x0 = rect.getX() + rect.getWidth() - right - outwidth;
					}
					break;
				default:
					break;
				}
			}
			// Non-auto type 1 shapes size the flow-direction extent from the measured text extent
			// instead of the content box.
			if (!auto && objectType == 1 && li instanceof StyleSettings)
			{
				if (matrix)
				{
					height = ((StyleSettings) li).getTextExtent();
				}
				else
				{
					outwidth = ((StyleSettings) li).getTextExtent();
				}
			}
			// The width is then capped by the data's maximum width, except for free vertical text.
			if (!auto && objectType == 1 && (!free || !matrix))
			{
				float maxWidth = jalsalio.getMaxWidth();
				if (outwidth > maxWidth)
				{
					outwidth = maxWidth;
				}
			}
			// Converts the text box back to the outer rectangle by adding the insets again. With
			// x0 = x + 5, left 5 and outwidth 90 with right 5, the result is x with width 100.
			double outX = x0 - left;
			double outY = y0 - top;
			double outW = outwidth + (left + right);
			double outH = height + (top + bottom);
			// Zoomed text keeps the default extent across the flow: the width for vertical text,
			// the height otherwise.
			if (zoomText)
			{
				if (matrix)
				{
					outW = rect.getWidth();
				}
				else
				{
					outH = rect.getHeight();
				}
				rect.setFrame(outX, outY, outW, outH);
			}
			else if (objectType == 2 && !solidObject.isPGFreeTable() && free)
			{
				// Free type 2 objects, and the fixed or fresh layout case, never shrink below the
				// layout's content size.
				rect.setFrame(outX, outY, Math.max(outW, layoutWidth), Math.max(outH, layoutHeight));
			}
			else if (objectType == 2 && styleType != -1 && v == 1 && !edit)
			{
				rect.setFrame(outX, outY, Math.max(outW, layoutWidth), Math.max(outH, layoutHeight));
			}
			else
			{
				rect.setFrame(outX, outY, outW, outH);
			}
			int modify = 0;
			Rectangle2D bounds = solidObject.getTextSize();
			// Coordinates are compared after truncation to int, so 10.7 and 10.2 count as equal;
			// mask 2 is never treated as unchanged.
			boolean unchanged = mask != 2 && (int) rect.getX() == (int) bounds.getX()
					&& (int) rect.getY() == (int) bounds.getY()
					&& (int) rect.getWidth() == (int) bounds.getWidth()
					&& (int) rect.getHeight() == (int) bounds.getHeight() && modify == 0;
			Rectangle2D def = solidObject.getDefaultTextSize();
			if (unchanged && !solidObject.needAdjustBySSShape())
			{
				// Even when nothing moved, the overflow offsets are still cleared for oversized
				// auto-fit text before returning.
				resetOverflowOffset(solidObject, jalsalio, base, placing, layoutWidth, layoutHeight, rect, def, mode,
						matrix, auto);
				return;
			}
			if (mask == 1)
			{
				solidObject.setAdjustBySSShape(false);
			}
			// Free or zoomed objects change the shape itself to the text rectangle, except while
			// being dragged or resized, or when they are a type 10 comment not being edited. The
			// mediator is told about the text change in either case.
			if (free || zoomText)
			{
				boolean isUpdateState = solidObject != null && (solidObject.isDnd() || solidObject.isResize());
				if ((solidObject.getObjectType() != 10 || !solidObject.isCommentFlag() || solidObject.isEditing())
						&& !isUpdateState)
				{
					solidObject.changeShapeByText((float) outX, (float) outY, (float) outW, (float) outH);
				}
				if (view != null && view.getMediator() != null)
				{
					view.getMediator().changeTextAction(solidObject);
				}
			}
			double px = def.getX();
			double py = def.getY();
			double pw = def.getWidth();
			double ph = def.getHeight();
			// Checks whether the new outer rectangle lies within the default text area, using
			// truncated coordinates as in the unchanged test.
			boolean contain = (int) outX >= (int) px && (int) outY >= (int) py
					&& (int) (outX + outW) <= (int) (px + pw) && (int) (outY + outH) <= (int) (py + ph);
			// For auto-fit types 0 and 3 whose text fits both ways, the stored size stays as it
			// is; only alignment 3 with mask 2 after the first paint clears it.
			if (contain && isWithinDefaultBounds(solidObject, objectType) && !free && auto)
			{
				if (align == 3 && !solidObject.isFirstPaint() && mask == 2)
				{
					jalsalio.resetAttrs();
					solidObject.setTextSize(null);
				}
				return;
			}
			// Types other than 0 and 3 always store the rectangle. Types 0 and 3 store it while
			// editing with text that overflows or is not auto-fit, or always for alignment 3 when
			// not editing; otherwise they fall back to the default area (null).
			if (objectType != 0 && objectType != 3)
			{
				solidObject.setTextSize(rect);
			}
			else
			{
				if (align != 3)
				{
					if (edit && (!contain || !auto))
					{
						solidObject.setTextSize(rect);
					}
					else
					{
						solidObject.setTextSize(null);
					}
				}
				else if (edit)
				{
					if (contain && auto)
					{
						solidObject.setTextSize(null);
					}
					else
					{
						solidObject.setTextSize(rect);
					}
				}
				else
				{
					solidObject.setTextSize(rect);
					solidObject.setShowBoundsChanged(true);
				}
				jalsalio.resetAttrs();
				resetOverflowOffset(solidObject, jalsalio, base, placing, layoutWidth, layoutHeight, rect, def, mode,
						matrix, auto);
			}
			// In draft mode, non-free type 2 objects get an extra fitting pass over the final
			// rectangle.
			if (!free && objectType == 2 && dm.isDraftMode())
			{
				TextFormatUtils.autoFitText(solidObject, rect, editor, matrix);
			}
			// While editing, moves the in-place editor to the object's text origin in view pixels.
			// For example, object x 100, left inset 5 and scale 2 give editX 210 before the view
			// location offset; y is also divided by the width-to-height scale.
			if (view != null && edit && objectType != 1)
			{
				Rectangle2D objectBounds = ShapeUtils.getObjectBounds(solidObject);
				double editX = (objectBounds.getX() + left) * view.getViewScale();
				double editY = (objectBounds.getY() + top) * view.getViewScale() / view.getWHScale();
				Point2D offPoint = view.getViewLocation();
				if (offPoint != null)
				{
					editX += offPoint.getX();
					editY += offPoint.getY();
				}
				// Gives the editor's cell bounds a slot from the current layout if none is set,
				// before the preferred size is asked for.
				if (editor.getEditorUI().getCellBounds().getSlot() == null)
				{
					editor.getEditorUI().getCellBounds().setSlot((byte) 6, li, false);
				}
				Dimension size = editor.getEditorUI().getPreferredSize(editor);
				// Keeps the editor at least 1 pixel wide, since the preferred width can be zero
				// for empty text.
				if (size.width <= 0)
				{
					size.width = 1;
				}
				if (!EditorHelper.isGroupG(editor.getOwnerType()))
				{
					// For type 0 the editor, or its parent when present, covers at least the
					// cell's minimum size and the object's box minus insets. Only the parent path
					// is placed through computeAlignedPoint, which needs the view to be an
					// EmbeddedShapeView inside a SheetView.
					if (objectType == 0)
					{
						CellBounds ele = editor.getEditorUI().getCellBounds();
						if (ele == null)
						{
							editor.setSize(size.width, size.height);
						}
						else
						{
							int minW = (int) (ele.getMinWidth() * view.getViewScale());
							int minH = (int) (ele.getMinHeight() * view.getViewScale() / view.getWHScale());
							int have_w = Math.max(minW, size.width);
							int have_h = Math.max(minH, size.height);
							EmbeddedShapeView emb = (EmbeddedShapeView) view;
							Point finalPoint = computeAlignedPoint((SheetView) emb.getParent(), emb, editX, editY);
							if (editor.getParent() != null)
							{
								double x1 = finalPoint.getX();
								double y1 = finalPoint.getY();
								editor.getParent().setBounds((int) x1, (int) y1,
										(int) Math.max(have_w, objectBounds.getWidth() - left - right),
										(int) Math.max(have_h, objectBounds.getHeight() - top - bottom));
							}
							else
							{
								editor.setBounds((int) editX, (int) editY,
										(int) Math.max(have_w, objectBounds.getWidth() - left - right),
										(int) Math.max(have_h, objectBounds.getHeight() - top - bottom));
							}
						}
					}
					else
					{
						CellBounds ele = editor.getEditorUI().getCellBounds();
						if (ele == null)
						{
							editor.setSize(size.width, size.height);
						}
						else
						{
							// For other types, the minimum size includes the insets, and the
							// editor is placed directly at the computed origin.
							int minW = (int) ((ele.getMinWidth() + left + right) * view.getViewScale());
							int minH = (int) ((ele.getMinHeight() + top + bottom) * view.getViewScale()
									/ view.getWHScale());
							editor.setBounds((int) editX, (int) editY, Math.max(size.width, minW),
									Math.max(size.height, minH));
						}
					}
				}
			}
			// A single-object selection event (position 148) is fired only when a mask is given,
			// the view has a mediator, the debug, restricted and picture-export conditions allow
			// it, and, for type 1 shapes, the spacing changed or the shape's size changed.
			if (mask != 0 && view != null && view.getMediator() != null && !ShapeUtil.debugFlag
					&& (!ShapeUtils.restrictedFlag
							|| ShapeUtils.restrictedFlag && objectType == 2 && ShapeUtil.isReadOnlyDoc(table))
					&& (!ShapeUtil.inPictureExport || editor.getContext().getDocInfo().mode != 2)
					&& (mergedCellSpace || objectType != 1 || oldWidth != solidObject.getWidth()
							|| oldHeight != solidObject.getHeight()))
			{
				SelectionEvent sn = SelectionEvent.obtainSingleFlagged(view, solidObject, true);
				sn.setPosition(148);
				view.getMediator().getModel().fireStateChangeEvent(sn);
			}
		}
	}

	/**
	 * Returns (m, n) truncated to int, but never before the sheet grid's origin converted into the
	 * embedded view's coordinates; each coordinate becomes max(value, origin) on the axes the grid
	 * index selects. The origin gets the handle size added when flag bit 1 or 2 is set, and
	 * mirrored sheets measure the column from the right edge.
	 */
	private static Point computeAlignedPoint(SheetView vi, EmbeddedShapeView embView, double m, double n)
	{
		int x = (int) m;
		int y = (int) n;
		if (vi == null)
		{
			return new Point(x, y);
		}
		int flags = vi.getFlags();
		int placement = vi.getGridIndex();
		Point point;
		int _hc = 1;
		if ((flags & 2) == 2 || (flags & 1) == 1)
		{
			_hc = HandleMetrics.size;
		}
		int col = vi.getColumnCount();
		if (vi.isMirrored())
		{
			col = vi.getWidth() - col - _hc;
		}
		point = SwingUtilities.convertPoint(vi, col, vi.getRowOffset(), embView);
		int lx = 0;
		int ly = 0;
		if (vi.isMirrored())
		{
			switch (placement)
			{
			case 0:
				point.x += _hc;
				lx = point.x;
				// Example: x = 30 with the grid origin at 40 after the handle shift gives lx = 40,
				// while x = 55 stays 55.
				if (x > lx)
				{
					lx = x;
				}
				ly = y;
				break;
			case 2:
				point.x += _hc;
				lx = point.x;
				if (x > lx)
				{
					lx = x;
				}
				point.y += _hc;
				ly = point.y;
				if (y > ly)
				{
					ly = y;
				}
				break;
			case 3:
				lx = x;
				point.y += _hc;
				ly = point.y;
				if (y > ly)
				{
					ly = y;
				}
				break;
			default:
				lx = x;
				ly = y;
				break;
			}
		}
		else
		{
			switch (placement)
			{
			case 1:
				point.x += _hc;
				lx = point.x;
				if (x > lx)
				{
					lx = x;
				}
				ly = y;
				break;
			case 2:
				lx = x;
				point.y += _hc;
				ly = point.y;
				if (y > ly)
				{
					ly = y;
				}
				break;
			case 3:
				point.x += _hc;
				lx = point.x;
				if (x > lx)
				{
					lx = x;
				}
				point.y += _hc;
				ly = point.y;
				if (y > ly)
				{
					ly = y;
				}
				break;
			default:
				lx = x;
				ly = y;
				break;
			}
		}
		Point finalPoint = new Point(lx, ly);
		return finalPoint;
	}

	/**
	 * For auto-fit text with style (placement) 3, 4 or 5, resets the frame's scroll offset along
	 * the flow direction when the content extent exceeds the default area. The data's layout must
	 * be a TextFrame for the cast.
	 */
	public static void resetOverflowOffset(ISolidObject solidObject, JalsaLioData jalsalio, int base, int style,
			double width, double height, Rectangle2D out, Rectangle2D def, int mode, boolean matrix, boolean auto)
	{
		TextFrame li = (TextFrame) jalsalio.getLayout();
		if (auto)
		{
			if (style == 3 || style == 4 || style == 5)
			{

				if (matrix)
				{ // 纵排
					if (height > def.getHeight())
					{
						li.setVerticalOffset(0.0f);
					}
				}
				else
				{
					if (width > def.getWidth())
					{
						li.setHorizontalOffset(0.0f);
					}
				}
			}
		}
	}

	/**
	 * Steps the spacing and padding attributes of an auto-fit type 2 object until its text neither
	 * overflows nor leaves unused room in the default text area. It refreshes the frame after each
	 * step and returns true if any attribute changed. Each change creates a new attribute column,
	 * which is stored on the object.
	 */
	public static boolean fitTextSpacing(ISolidObject solidObject, JalsaLioData smartData, int objectType,
			AttrTable att, int row, int col, boolean matrix, int mode, boolean auto, TextEditor editor)
	{
		if (objectType != 2 || solidObject == null || solidObject.isPauseAdjustByShape() || smartData == null
				|| editor == null || solidObject.isMasterHolder() || solidObject.isJalsaLio()
				|| solidObject.isPGFreeTable() || !CellAttributes.isBold(att, row, col))
		{
			return false;
		}
		LayoutNode layout = smartData.getLayout();
		if (!(layout instanceof TextFrame))
		{
			return false;
		}
		AppContext2 context = editor.getContext();
		if (context != null && context.viewOnly)
		{
			return false;
		}
		float availWidth = 0, availHeight = 0;
		Rectangle2D dst = solidObject.getDefaultTextSize();

		boolean title = ShapeUtil.isTitleType(solidObject.getPlaceHolderType());
		TextFrame textFrame = (TextFrame) layout;
		float contentWidth = textFrame.getContentWidth();
		float contentHeight = textFrame.getContentHeight();

		float left = MathUtil.toFloat(CellAttributes.getLeft(att, row, col));
		float right = MathUtil.toFloat(CellAttributes.getRight(att, row, col));
		float top = MathUtil.toFloat(CellAttributes.getTop(att, row, col));
		float bottom = MathUtil.toFloat(CellAttributes.getBottom(att, row, col));
		// Summed step values of the frame are subtracted from the content extent for non-title
		// objects before comparing, and again after every step.
		float offset = ShapeUtil.sumStepValues(textFrame, matrix);
		// 1. 实际文本框大小与实际内容大小进行比较
		boolean overflow;
		boolean underflow;
		if (matrix)
		{
			contentWidth = (title) ? contentWidth : (contentWidth - offset);
			availWidth = (float) dst.getWidth() - left - right;
			overflow = contentWidth > availWidth;
			underflow = !overflow;
		}
		else
		{
			contentHeight = (title) ? contentHeight : (contentHeight - offset);
			availHeight = (float) dst.getHeight() - top - bottom;
			overflow = contentHeight > availHeight;
			underflow = !overflow;
		}
		boolean changed = false;
		// When event flag bit 1 or 2 is set, the content extent is compared, rounded, with the
		// first stored column offset minus the second. A match means the layout has not moved
		// since it was recorded, so nothing is changed. Example: 120.4 and 119.6 both round to
		// 120.
		if ((TextFormatUtils.flagBits & 1) != 0 || (TextFormatUtils.flagBits & 2) != 0)
		{
			float[] offsets = textFrame.getColumnOffsets();
			if (offsets != null && offsets.length == 2)
			{
				offsets[0] = (title) ? offsets[0] : (offsets[0] - offsets[1]);
				changed = (matrix) ? (((int) (contentWidth + 0.5)) == ((int) (offsets[0] + 0.5)))
						: (((int) (contentHeight + 0.5)) == ((int) (offsets[0] + 0.5)));
			}
		}

		if (changed)
		{
			return false;
		}
		// A pending auto-fit on an overflowing object is resolved by applying text attributes
		// through AttLibUtil instead of stepping; the pending flag is cleared either way.
		if (((ShapeObject) solidObject).isAutoFitPending())
		{
			((ShapeObject) solidObject).setAutoFitPending(false);
			if (overflow)
			{
				AttLibUtil.applyTextAttrS(context, new ISolidObject[] { solidObject }, 0);
				return false;
			}
		}
		// 2. 逐步调整文字，直至不溢出
		if (title)
		{
			int spc = CellAttributes.getSpacing(att, row, col);
			if (underflow && spc != 100000)
			{
				spc = 100000;
				col = CellAttributes.setSpacing(att, row, col, spc);
				solidObject.setTextAttLib(col);
				textFrame.refreshShape();
				changed = true;
				overflow = (matrix) ? textFrame.getContentWidth() > availWidth
						: (textFrame.getContentHeight() > availHeight);
			}
			if (overflow && spc != 90000)
			{
				solidObject.setTextAttLib(CellAttributes.setSpacing(att, row, col, 90000));
				textFrame.refreshShape();
				changed = true;
			}
			return changed;
		}
		// Growing ladder in steps of 7500 spacing, trading padding 20000/10000/0 near the top. For
		// example, 92500/0 goes to 100000/10000, then 100000/0, where the guard stops. Values
		// outside 25000..100000 or padding outside 0..20000 stop immediately.
		while (underflow)
		{
			int spc = CellAttributes.getSpacing(att, row, col);
			int spb = CellAttributes.getPadding(att, row, col);
			if (spc < 25000 || spc > 100000 || spb < 0 || spb > 20000 || spc == 100000 && spb == 0)
			{
				return changed;
			}
			if (spc < 85000)
			{
				spc += 7500;
				col = CellAttributes.setSpacing(att, row, col, spc);
			}
			else if (spb == 20000)
			{
				spb = 10000;
				col = CellAttributes.setPadding(att, row, col, spb);
			}
			else if (spc == 85000)
			{
				col = CellAttributes.setPadding(att, row, col, spb = 20000);
				spc += 7500;
				col = CellAttributes.setSpacing(att, row, col, spc);
			}
			else if (spb == 10000)
			{
				col = CellAttributes.setPadding(att, row, col, spb = 0);
			}
			else
			{
				if (spc != 92500)
				{
					return changed;
				}
				col = CellAttributes.setPadding(att, row, col, spb = 10000);
				spc += 7500;
				col = CellAttributes.setSpacing(att, row, col, spc);
			}
			solidObject.setTextAttLib(col);
			textFrame.refreshShape();
			changed = true;
			offset = ShapeUtil.sumStepValues(textFrame, matrix);
			// The loop continues only while there is still room and the maximum (spacing 100000
			// with padding 0) is not reached; overflow is recomputed so the shrinking loop can
			// undo an overshoot.
			underflow = (matrix ? textFrame.getContentWidth() - offset < availWidth
					: textFrame.getContentHeight() - offset < availHeight) && (spc < 100000 || spb > 0);
			overflow = matrix ? textFrame.getContentWidth() - offset > availWidth
					: textFrame.getContentHeight() - offset > availHeight;
		}
		// Shrinking ladder, the reverse of the growing one: 100000/0 → 100000/10000 → 92500/0 →
		// 92500/10000 → 92500/20000 → 85000/10000 → 85000/20000 → 77500/20000, then 7500 less per
		// step until spacing reaches 25000.
		while (overflow)
		{
			int spc = CellAttributes.getSpacing(att, row, col);
			int spb = CellAttributes.getPadding(att, row, col);
			if (spc <= 25000 || spc > 100000 || spb < 0 || spb > 20000)
			{
				return changed; // 不能再小了
			}

			if (spb == 0)
			{
				col = CellAttributes.setPadding(att, row, col, 10000);
			}
			else if (spc == 100000)
			{
				col = CellAttributes.setPadding(att, row, col, 0);
				spc -= 7500;
				col = CellAttributes.setSpacing(att, row, col, spc);
			}
			else if (spb == 10000)
			{
				col = CellAttributes.setPadding(att, row, col, 20000);
			}
			else if (spb == 20000 && spc == 92500)
			{
				col = CellAttributes.setPadding(att, row, col, 10000);
				spc -= 7500;
				col = CellAttributes.setSpacing(att, row, col, spc);
			}
			else
			{
				spc -= 7500;
				col = CellAttributes.setSpacing(att, row, col, spc);
			}

			solidObject.setTextAttLib(col);
			textFrame.refreshShape();
			changed = true;
			offset = ShapeUtil.sumStepValues(textFrame, matrix);
			overflow = matrix ? textFrame.getContentWidth() - offset > availWidth
					: textFrame.getContentHeight() - offset > availHeight;
		}

		return changed;
	}

	/**
	 * True only for auto-fit objects of type 0 or 3 that have a default area, and whose stored
	 * text rectangle lies inside it; unlike the check in adjustTextSize, this one compares
	 * unrounded doubles.
	 */
	public static boolean isWithinDefaultBounds(ISolidObject solidObject, int objectType)
	{
		if (solidObject == null)
		{
			return false;
		}
		if (objectType != 0 && objectType != 3)
		{
			return false;
		}
		Rectangle2D def = solidObject.getDefaultTextSize();
		Rectangle2D rect = solidObject.getTextSize();
		if (def == null)
		{
			return false;
		}
		AttrTable att = solidObject.getShareAttLib();
		int rw = solidObject.getTextAttRow();
		int cl = solidObject.getTextAttLib();
		if (!CellAttributes.isEnabled(att, rw, cl))
		{
			return false;
		}
		double x = rect.getX();
		double y = rect.getY();
		double width = rect.getWidth();
		double height = rect.getHeight();
		double x1 = def.getX();
		double y1 = def.getY();
		double width1 = def.getWidth();
		double height1 = def.getHeight();
		if (x >= x1 && y >= y1 && x + width <= x1 + width1 && y + height <= y1 + height1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void onStateChange(TextEvent event)
	{
		if (editor == null)
		{
			return;
		}
		// The flags are published through a static field so that fitTextSpacing, called further
		// down, can read them during this event.
		TextFormatUtils.flagBits = event.getFlags();
		ISolidObject wO = editor.getEditObject();
		DocumentModel dm = event.getDocument();
		int type = dm.getNodeType();
		// Type 8 documents take the slide path with the flags cleared, so fitTextSpacing skips its
		// unchanged-offset shortcut there.
		if (type == 8)
		{
			TextFormatUtils.flagBits = 0;
			adjustSlideObjects(dm, event.getOffset(), event.getLength(), editor);
		}
		else if (!EditorHelper.isGroupG(type) && type != 13 && !TextFormatUtils.suspendFlag)
		{
			if (wO != null)
			{
				adjustTextSize(wO, editor, 1);
			}
		}
		else
		{
			// Events that are not handled through the edited object refit by position. Positions
			// whose type bits equal the fixed object-text value go to the object found at that
			// position, and all others go to the event's unlinked layout objects.
			long pos = event.getOffset();
			// 位置属于图形对象中的文本
			if (BitMaskUtil.getTypeBits(pos) == 5764607523034234880L)
			{
				if (!editor.isEditing())
				{
					ISolidObject so = TextFormatUtils.findSolidObjectAt(dm.getDocument(), pos);
					if (so != null)
					{
						adjustTextSize(so, editor, 1); // 自由格式，重排大小
					}
				}
				else
				{
					// While editing, every selected object is refitted. The object at the position
					// is refitted separately only if it is not among them; b is also set when no
					// object was found.
					ISolidObject so = TextFormatUtils.findSolidObjectAt(dm.getDocument(), pos);
					boolean b = false;
					ISolidObject[] list = BorderUtil.getSelectedObjects(editor);
					if (list != null)
					{
						for (int i = 0; i < list.length; i++)
						{
							adjustTextSize(list[i], editor, 1);
							if (so == null || so == list[i])
							{
								b = true;
							}
						}
					}
					if (!b)
					{
						adjustTextSize(so, editor, 1);
					}
				}
			}
			else
			{
				ISolidObject[] list = event.getLayoutObjects();
				if (list != null)
				{
					for (int i = 0; i < list.length; i++)
					{
						if (!ObjectRenderUtil.isLinked(list[i]))
						{
							adjustTextSize(list[i], editor, 1);
						}
					}
				}
			}
		}
		// 形状在SmartArt内时，重新布局所在的SmartArt
		if (wO != null && wO.isJalsaLio() && editor != null && editor.getEditMode() == 1
				&& (TextFormatUtils.flagBits & 1) != 0)
		{
			// When a part is being edited in mode 1 with flag bit 0, the nearest JalsaLioShape
			// container is found so its layout command can run again.
			ISolidObject leaderObj = wO.getLeaderObject();
			ISolidObject leaderJalsaLioShape = null;

			while (leaderObj != null)
			{
				if (leaderObj instanceof JalsaLioShape && leaderObj.isJalsaLioCan())
				{
					leaderJalsaLioShape = leaderObj;
					break;
				}
				leaderObj = leaderObj.getLeaderObject();
			}

			if (leaderJalsaLioShape != null)
			{
				// Container types 118 and 119 rerun the layout only when the edited part is one of
				// its employee objects after index 0; type 6 always reruns it.
				if (leaderObj.getJalsaLio_Type() == 118 || leaderObj.getJalsaLio_Type() == 119)
				{
					ISolidObject eList[] = leaderJalsaLioShape.getEmployeeObjects();

					int sz = eList == null ? 0 : eList.length;
					for (int i = 1; i < sz; i++)
					{
						if (wO == eList[i])
						{
							IShapeMediator pvm = editor.getMediator();
							CommandRunner sc = CommandRunner.getInstance(pvm.getMainControl());
							if (sc != null)
							{
								sc.run(pvm, leaderJalsaLioShape, false);
							}
							break;
						}
					}
				}
				else
				{
					if (leaderObj.getJalsaLio_Type() == 6)
					{
						IShapeMediator pvm = editor.getMediator();
						CommandRunner sc = CommandRunner.getInstance(pvm.getMainControl());
						if (sc != null)
						{
							sc.run(pvm, leaderJalsaLioShape, false);
						}
					}
				}
			}
		}
		// Cleared so the static flags never carry over to adjustTextSize calls made outside an
		// event.
		TextFormatUtils.flagBits = 0;
	}

	/**
	 * Detaches the view; this listener then ignores all further events.
	 */
	public void release()
	{
		editor = null;
	}
}
