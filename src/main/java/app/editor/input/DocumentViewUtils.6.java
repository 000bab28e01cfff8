package app.editor.input;

import app.api.text.caret.CaretState;
import app.api.text.caret.JalsaLioData;
import app.api.text.layout.Bounds;
import app.api.text.layout.LayoutNode;
import app.api.text.model.CellRef;
import app.api.text.model.DocumentModel;
import app.api.text.model.EditContext;
import app.api.text.model.TextRun;
import app.border2.BorderResolver;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.ShapeEditor;
import app.doc.model.field.CharInfo;
import app.text.run.CharStyle;
import app.doc.util.EditorHelper;
import app.doc.util.MathUtil;
import app.doc.util.PointerState;
import app.doc.util.TextEditor;
import app.doc.layout.DocumentHelper2;
import app.layout.comment.CommentLayout;
import app.contentcontrol.ContentControls;
import app.fields.FieldManager;
import app.list.format.CellFormatter;
import app.list.format.ListNumbering;
import app.ui.handle.AutoFormatter;
import app.barcode.ShapeLayoutUtil;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.editor.layout.LayoutView;
import app.style2.CommentRangeTracker;
import app.style2.TextEditUtil;
import app.comment.StylePanel;
import app.render.HandleMetrics;
import app.graphics.view.SpacingConstants;
import app.items.core.StyledItems;
import app.shape.GroupShape2;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.FontCache;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.MessageBox;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

// Static helpers for the text editor: visible bounds, caret and selection movement, and style updates.
public final class DocumentViewUtils extends EditorHelper
{

	/**
	 * Determines the visible bounding rectangle for the current view.
	 */
	public static Rectangle getVisibleBounds(TextEditor editor, Rectangle reuse, long offset, boolean force, Point2D.Float scroll)
	{
		Rectangle result;
		Rectangle visible;
		float zoom = EditorHelper.getBorderService().getZoomFactor(editor);

		if (ActionTarget.isFloatingType(editor.getViewType(), offset))
		{
			if (force)
			{
				result = ActionTarget.getPageRect(editor, scroll);
			}
			else
			{
				JalsaLioData jalsaLio = editor.getJalsaLio();
				ISolidObject shape;
				if (jalsaLio != null && (shape = jalsaLio.getSolidObject()) != null)
				{
					ISolidObject parent = (ISolidObject) shape.getParentObject();
					if (parent != null && parent.isGroup())
					{
						// When the shape is part of a group, use the group bounds instead
						result = ActionTarget.getGroupBounds(editor, scroll);
					}
					else
					{
						Rectangle2D.Float bounds = (Rectangle2D.Float) ShapeLayoutUtil.getObjectBoundsNoScale(editor, shape, scroll);
						// Grow the shape bounds by a DPI-scaled pad: 3 on the left and top, 6 in
						// total across and 8 in total down, so the bottom gets 5.
						bounds.x -= UIConstants.DPIAdjust(3);
						bounds.y -= UIConstants.DPIAdjust(3);
						bounds.width += UIConstants.DPIAdjust(3 + 3);
						bounds.height += UIConstants.DPIAdjust(3 + 5);

						// Shrink by the insets of the text frame
						float leftIn = MathUtil.toPixels(jalsaLio.getLeftInset());
						float topIn = MathUtil.toPixels(jalsaLio.getTopInset());
						float rightIn = MathUtil.toPixels(jalsaLio.getRightInset());
						float bottomIn = MathUtil.toPixels(jalsaLio.getBottomInset());
						bounds.x += leftIn;
						bounds.y += topIn;
						bounds.width -= (leftIn + rightIn);
						bounds.height -= (topIn + bottomIn);

						// getBounds rounds outward to whole pixels, so the float rectangle is
						// never cut short.
						result = bounds.getBounds();
					}
				}
				else
				{
					result = null;
				}
			}
		}
		else
		{
			// When a rectangle is passed in, it is filled in place and returned, so the caller's
			// object is changed.
			if (reuse == null)
			{
				visible = new Rectangle();
			}
			else
			{
				visible = reuse;
			}
			// For view type 12 the whole editor is used and computeVisibleRect is skipped.
			if (editor.getViewType() == 12)
			{
				// The whole editor area is visible
				visible.x = 0;
				visible.y = 0;
				visible.width = editor.getWidth();
				visible.height = editor.getHeight();
			}
			else
			{
				editor.computeVisibleRect(visible);
			}
			// When force is set the rectangle stays in screen pixels; otherwise it is divided by
			// the zoom. For example, x=300 at zoom 1.5 gives x=200.
			if (!force)
			{
				// Scale to zoom
				visible.x = (int) (visible.x / zoom);
				visible.y = (int) (visible.y / zoom);
				visible.width = (int) (visible.width / zoom);
				visible.height = (int) (visible.height / zoom);
			}
			if (editor.getViewType() == 7)
			{
				int parentHeight = editor.getParent().getHeight();
				int top = editor.getY();
				// This uses the height after the zoom scaling above, so with force unset it is
				// compared in unzoomed units.
				if (top + visible.height > parentHeight - HandleMetrics.margin)
				{
					// Keep the rectangle inside the parent, less the margin
					visible.height = parentHeight - top - HandleMetrics.margin;
					// A negative height is possible when the editor top is already inside the
					// margin, so it is clamped to 0.
					if (visible.height < 0)
					{
						visible.height = 0;
					}
				}
			}
			result = visible;
		}
		return result;
	}

	/**
	 * Removes the auto canvas of the shape view when the conditions allow it.
	 */
	public static void releaseAutoCanvas(TextEditor editor)
	{
		if (EditorHelper.isGroupG(editor.getViewType()))
		{
			ShapeView shapeView = editor.getMediator().getView();
			if (shapeView != null && !editor.getAppContext().autoCanvas)
			{
				if (ObjectRenderUtil.hasFlag1(editor.getAppContext()) || ObjectRenderUtil.isEditableView(shapeView))
				{
					shapeView.getMediator().removeAutoCanvas();
				}
			}
		}
	}

	/**
	 * Shows a notice message to the user.
	 * 
	 * @param changed selects which of the two messages is shown
	 */
	public static void showNoticeMessage(boolean changed)
	{
		if (changed)
		{
			MessageBox.show("w10168");
		}
		else
		{
			MessageBox.show("w10167");
		}
	}


	/**
	 * Returns whether the point lies more than 5 pixels below the rectangle at the given offset.
	 */
	public static boolean isBelowPoint(TextEditor editor, long offset, Point point)
	{
		Rectangle rect = editor.getRectForOffset(offset, false);
		// The 5 pixel allowance means a point just under the line still counts as on it. For
		// example, a rect at y=100 with height 20 needs point.y > 125.
		if (rect != null && rect.y + rect.height + 5 < point.y)
		{
			return true;
		}
		return false;
	}


	/**
	 * Updates the selection after dragging to a new position.
	 * 
	 * @param anchor        the anchor position of the selection
	 * @param focus         the current focus position
	 * @param prevAffinity  whether the focus previously had front affinity
	 */
	public static void updateCursorSelection(TextEditor editor, long anchor, long focus, boolean prevAffinity)
	{
		PointerState state = editor.getInputHandler().getPointerState();
		boolean affinity = prevAffinity;
		long mark = focus;
		// The focus is compared to the anchor to find the drag direction. Mode 1 snaps by
		// adjustForward/adjustBackward and mode 2 snaps to whole layout node bounds.
		if (focus > anchor)
		{
			if (state.getMode() == 1)
			{
				mark = LayoutUtils.adjustForward(editor, focus, prevAffinity);
				affinity = true;
			}
			else if (state.getMode() == 2)
			{
				LayoutNode node = LayoutUtils.getLayoutNodeAt(editor, focus, prevAffinity);
				if (node != null)
				{
					mark = node.getEndOffset(editor.getModel());
					affinity = true;
				}
			}
		}
		else if (focus < anchor)
		{
			if (state.getMode() == 1)
			{
				// When dragging backwards past an anchor that lies inside the current selection,
				// the anchor is moved to the end of its unit, so the unit under it stays selected.
				if (anchor < editor.getSelectionEnd())
				{
					long pos2 = LayoutUtils.adjustForward(editor, anchor, false);
					editor.getCaret().setAnchor(pos2);
				}
				mark = LayoutUtils.adjustBackward(editor, focus, prevAffinity);
			}
			else if (state.getMode() == 2)
			{
				if (anchor < editor.getSelectionEnd())
				{
					LayoutNode node1 = LayoutUtils.getLayoutNodeAt(editor, anchor, false);
					// There is no null check here, so getLayoutNodeAt must find a node at the
					// anchor in mode 2.
					long pos3 = node1.getEndOffset(editor.getModel());
					editor.getCaret().setAnchor(pos3);
				}
				LayoutNode node2 = LayoutUtils.getLayoutNodeAt(editor, focus, prevAffinity);
				mark = node2.getStartOffset(editor.getModel());
			}
		}
		else
		{
			if (state.getMode() == 1)
			{
				// If focus equals anchor, the anchor is moved back to the start of its unit so the
				// unit containing it is selected.
				if (anchor > editor.getSelectionStart())
				{
					long pos4 = LayoutUtils.adjustBackward(editor, anchor, true);
					editor.getCaret().setAnchor(pos4);
				}
				mark = LayoutUtils.adjustOffset(editor, focus, prevAffinity);
			}
			else if (state.getMode() == 2)
			{
				if (anchor > editor.getSelectionStart())
				{
					LayoutNode node1 = LayoutUtils.getLayoutNodeAt(editor, anchor, true);
					long pos5 = node1.getStartOffset(editor.getModel());
					editor.getCaret().setAnchor(pos5);
				}
				LayoutNode node2 = LayoutUtils.getLayoutNodeAt(editor, focus, prevAffinity);
				mark = node2.getEndOffset(editor.getModel());
			}
		}
		// Mode 3 leaves the caret alone; every step below applies only to the other modes.
		if (state.getMode() != 3)
		{
			if (BorderResolver.isRangeEnd(editor, anchor, mark))
			{
				// A mark on a range end is moved back one, and the affinity is recomputed for the
				// new position.
				mark -= 1;
				LayoutNode node = LayoutUtils.getLayoutNodeBefore(editor, mark, false);
				if (node != null)
				{
					if (mark == node.getStartOffset(editor.getModel()))
					{
						// At the start of the node there is no front affinity
						affinity = false;
					}
					else
					{
						affinity = true;
					}
				}
			}
			if (EditorHelper.isGroupG(editor.getViewType()))
			{
				// A styled item just after the mark forces back affinity, so the caret does not
				// attach to that item.
				if (StyledItems.hasStyledItemAt(editor.getModel(), mark + 1))
				{
					affinity = false;
				}
				if (mark <= anchor)
				{
					// This applies only to a backward or empty selection that starts after the
					// start of the anchor's run.
					if ((affinity && mark > TextEditUtil.getRunStart(editor.getModel(), anchor)))
					{
						// Leave a preceding line break out of the selection
						String text = editor.getTextRange(mark - 1, 1);
						if (text != null)
						{
							char ch = text.charAt(0);
							if (ch == '\n' || ch == '\r')
							{
								mark -= 1;
							}
						}
					}
				}
			}

			DocumentModel model = editor.getModel();
			if (mark < anchor)
			{
				if (DocumentHelper2.isSupported(model)
						&& TextEditUtil.getMarkBits(mark) != 5764607523034234880L)
				{
					FieldManager fh = (FieldManager) model.getComponent(5);
					CharInfo fi = fh.fieldNear(mark, false);
					// Only a mark lying exactly on a field start is moved, and it moves to that
					// field's end.
					if (fi != null && fi.getStart(model) == mark)
					{
						// If it is a field start, include the entire field
						mark = fi.getEnd(model);
					}
				}
				TextRun run = model.getRunAt(anchor);
				if (run != null)
				{
					long start = run.getStart(model);
					// An anchor at the very start of a run belongs to the previous run, so that
					// run's bounds are used instead. The run found at anchor - 1 is assumed to be
					// non-null.
					if (start == anchor)
					{
						run = model.getRunAt(anchor - 1);
						start = run.getStart(model);
					}
					long end = run.getEnd(model);
					boolean docForms = false;
					// Runs only when the anchor is on the last character of its run and the mark
					// reaches back to the run start or before it.
					if (anchor == end - 1 && mark <= start && !BorderResolver.isRangeEnd(editor, anchor, anchor + 1))
					{
						CommentLayout commentHelper = (CommentLayout) model.getComponent(22);
						CommentRangeTracker rangeHelper = commentHelper.getTracker();
						Object[] arr1 = rangeHelper.getRangeObjectsWithin(model, rangeHelper.getBoundary(model, mark, (byte) 2), end, true);
						int align = model.getAlignment();
						// Element 2 of the range objects is read as a Byte type code. Codes 2 and
						// 1 are paired with alignments 0 and 2.
						if (arr1 != null && arr1.length > 0
								&& ((((Byte) arr1[2]).byteValue() == 2 && align == 0)
										|| (((Byte) arr1[2]).byteValue() == 1 && align == 2)))
						{
							docForms = true;
						}

						// A backspace character just before the anchor keeps the focus where it
						// is.
						boolean changeFrontAffinity = (mark + 1 == anchor) && model.charAt(mark) == '\b';
						boolean isOvertype = editor.getInsertMode() == 1;
						if (!changeFrontAffinity && !docForms)
						{
							ISolidObject s = (editor.getJalsaLio() == null) ? null : editor.getJalsaLio().getSolidObject();
							// In overtype mode, or for object type 10, the focus stays on the
							// anchor; otherwise it moves one past the anchor so the final
							// character is included.
							if (isOvertype || (s != null && s.getObjectType() == 10))
							{
								editor.getCaret().setFocus(anchor);
							}
							else
							{
								editor.getCaret().setFocus(anchor + 1);
							}
						}
					}
				}
			}
			editor.getCaret().moveTo(mark, affinity);
			if (TextEditUtil.getMarkBits(mark) == 5764607523034234880L)
			{
				((FrameEdge) editor.getCaret()).updateCaret(true, false);
			}
		}
	}
	
	/**
	 * Selects the run containing the specified offset.
	 * 
	 * @param editor the text editor
	 * @param offset the position to locate the run
	 * @param fontWidth when set and the offset lies past the line index, the run before the offset is used
	 */
	public static void selectLineAt(TextEditor editor, long offset, boolean fontWidth)
	{
		CaretState caret = editor.getCaret();
		DocumentModel model = editor.getModel();
		long runEnd = model.getLineIndex(offset);
		long run;
		if (fontWidth)
		{
			// With fontWidth set, an offset past the line index is moved back one so the run
			// before it is chosen.
			run = offset > runEnd ? offset - 1 : offset;
		}
		else
		{
			run = offset;
		}
		TextRun textRun = model.getRunAt(run);
		if (textRun != null)
		{
			long start = textRun.getStart(model);
			long end = textRun.getEnd(model);
			// The selection is collapsed to the run start first; moving the caret to the end then
			// extends it over the whole run with front affinity.
			ActionTarget.applyRange(true, editor, caret.getCaretPosition(), start, start, false, false);
			caret.moveTo(end, true);
			// Mode 2 makes later drag updates extend the selection by whole layout nodes.
			editor.getInputHandler().getPointerState().setMode((byte) 2);
		}
	}

	/**
	 * Updates the style of the run at the selection from the run's current attributes.
	 * 
	 * @param fromStyleChange whether the update is wrapped in its own edit and reported in the status bar
	 */
	public static void updateStyleFromSelection(TextEditor editor, boolean fromStyleChange)
	{
		if (!EditorHelper.isGroupG(editor.getViewType()))
		{
			return;
		}
		ISolidObject[] selected = null;
		IShapeMediator mediator = editor.getMediator();
		ShapeView shapeView = null;
		if (mediator != null)
		{
			shapeView = mediator.getView();
		}
		DocumentModel model = editor.getModel();
		boolean hasBody = ((selected = (shapeView == null) ? null
				: mediator.getSelectedObjectsAndComment(2)) != null && selected.length > 0);
		boolean isEditing = ((shapeView == null) ? false : shapeView.isEditing());
		boolean newLine = (selected == null) ? false
				: EditorHelper.isSpecialMarker(ShapeLayoutUtil.getPositionOf(model, selected[0]));
		long startOffset, endOffset;
		TextRun run;
		int type;	
		// Shape selection is used when not editing, or when editing while the first selected
		// object sits on a special marker.
		if (hasBody && (!isEditing || (isEditing && newLine)))
		{
			ISolidObject group = null;
			if (selected.length == 1 && selected[0] != null && !selected[0].isGroup()
					&& selected[0].getObjectType() == 21)
			{
				// Get all shapes inside the object
				selected = selected[0].getObjects();
			}
			else if (selected.length == 1 && selected[0] != null && selected[0].isComposite())
			{
				ISolidObject[] temp = ((GroupShape2) selected[0]).getSelectedObjects();
				if (temp == null)
				{
					selected = ShapeObjectUtils.flattenGroupArray(selected);
				}
				else
				{
					selected = temp;
				}
			}
			else
			{
				selected = ShapeObjectUtils.flattenGroupArray(selected);
			}

			int cnt = (selected == null) ? 0 : selected.length;
			for (int i = 0; i < cnt; i++)
			{
				if (selected[i].getDataByPointer() instanceof HmtxTable)
				{
					group = selected[i];
					break;
				}
			}
			if (group != null)
			{
				HmtxTable info = (HmtxTable) group.getDataByPointer();
				startOffset = info.getStartPos();
				endOffset = info.getEndPos();
				if (startOffset == -1 || endOffset == -1)
				{
					return;
				}
			}
			else
			{
				startOffset = editor.getSelectionStart();
				endOffset = editor.getSelectionEnd();
				if (startOffset == endOffset)
				{
					// With a collapsed selection, start and end are both taken from the position
					// after the shape found from the run start. The end is looked up from the
					// start that was just recomputed.
					startOffset = ShapeLayoutUtil.findPosition(model, model.getRunAt(startOffset).getStart(model),
							false, false) + 1;
					endOffset = ShapeLayoutUtil.findPosition(model, model.getRunAt(startOffset).getStart(model),
							false, false) + 1;
				}
			}
		}
		else
		{
			startOffset = editor.getSelectionStart();
			endOffset = editor.getSelectionEnd();
		}
		boolean isDoUpdate = false;// Whether the update should be performed
		run = model.getRunAt(startOffset);
		if (startOffset == endOffset) // Position
		{
			isDoUpdate = true;
		}
		else if (run.getStart(model) == startOffset && (run.getEnd(model) == endOffset // Whole run
				|| run.getEnd(model) == endOffset + 1))
		{
			CharInfo field = ((FieldManager) model.getComponent(5)).fieldAt(startOffset);
			// Field type 86 blocks the update even when the whole run is selected.
			if (field != null && field.getType() == 86)
			{
				isDoUpdate = false;
			}
			else
			{
				isDoUpdate = true;
			}
		}
		if (isDoUpdate)// Update styles
		{
			if (fromStyleChange)
			{
				editor.beginEdit();
			}
			CellFormat cformat = model.getCellFormat();
			AttributeSet2 attr = ActionTarget.getRunStyle(model, run);
			attr.putAttr(-307);
			// Only records of type 2 or 3 are rewritten. The index is also used below to decide
			// whether the command is dispatched.
			int RecordIndex = cformat.findRecordIndex(run.getIndex());
			type = cformat.getTypeAt(RecordIndex);
			if (type == 2 || type == 3)
			{
				EditContext cursor = editor.getCursorState();
				ActionList editlist = cursor.getActionList();
				boolean begineditByParent = (editlist != null);
				// When no parent edit is open, the last recorded action is reopened if it is a
				// CompoundEdit, so the style change can be undone together with it.
				if (!begineditByParent)
				{
					int cnt = cursor.getActionCount();
					editlist = (cnt == 0) ? null : cursor.getActionAt(cnt - 1);
				}
				CompoundEdit edit = editlist instanceof CompoundEdit
						? (CompoundEdit) editlist
						: null;
				if (!begineditByParent && edit != null)
				{
					// Add the style edit operation to the last compound edit
					editor.attachEdit(edit);
					edit.begin();
				}
				CellFormatter listi = (CellFormatter) model.getComponent(6);
				ArrayList ids = new ArrayList();
				ListNumbering.setNumberingBits(model, RecordIndex, attr, ids);
				// The caches are cleared before the record is written, so nothing reads stale
				// cached font lists afterwards.
				cformat.clearCache();
				FontCache.clearFontLists(cformat);
				cformat.writeIntsAt(RecordIndex, attr, null);
				if (ids.size() > 0)
				{
					listi.applyIndexList(ids, true);
				}
				ActionTarget.refreshEditor(editor);
				if (!begineditByParent && edit != null)
				{// End the operation
					edit.end();
					((ShapeEditor) cursor).refreshShape();
				}
				StylePanel.refreshLater(editor.getAppContext());
			}
			if (fromStyleChange)
			{
				editor.showStatus("自动更新样式");
			}
			// Record index 0 never triggers the dispatch.
			if (RecordIndex > 0)
			{
				editor.getAppContext().getCommandDispatcher().dispatch(153, -3, 100, null);
			}
		}
	}

	/**
	 * Redefines style for the range from start to end.
	 * 
	 * @param forceUpdate whether an empty range is updated as well
	 */
	public static void redefineStyleForRange(TextEditor editor, long start, long end, CellRef body,
			boolean forceUpdate)
	{
		if (!EditorHelper.isGroupG(editor.getViewType()))
		{
			return;
		}
		long startOffset, endOffset;
		boolean isDoUpdate = false;// Whether the update operation should be performed
		DocumentModel model = editor.getModel();
		startOffset = start;
		endOffset = end;
		TextRun textRun = model.getRunAt(startOffset);
		// The range must cover a whole run; an empty range passes only when forceUpdate is set.
		if (canApplyStyle(editor, startOffset, endOffset))// Check the selected range against the criteria
		{
			isDoUpdate = true;
		}
		else if (forceUpdate && startOffset == endOffset)
		{
			isDoUpdate = true;
		}
		if (isDoUpdate)// Update styles
		{
			CellFormat cformat = model.getCellFormat();
			int RecordIndex = cformat.findRecordIndex(textRun.getIndex());
			int type = cformat.getTypeAt(RecordIndex);
			if (type == 2 || type == 3)
			{
				editor.beginEdit();
				// The body is cast to AttributeSet2, so callers must pass that type.
				cformat.writeIntsAt(RecordIndex, (AttributeSet2) body, null);
				cformat.clearCache();
				FontCache.clearFontLists(cformat);
				ActionTarget.refreshEditor(editor);
				editor.showStatus("自动重新定义样式");
				StylePanel.refreshLater(editor.getAppContext());
			}
		}
	}

	/**
	 * Determines if a style can be applied to the selected text range.
	 * 
	 * @param from the start position of the text
	 * @param to the end position of the text
	 * @return true if the style can be applied to the selected text range
	 */
	public static boolean canApplyStyle(TextEditor editor, long from, long to)
	{
		// A null editor or an empty range is never styleable.
		if (editor == null || from == to)
		{
			return false;
		}
		DocumentModel model = editor.getModel();
		CharStyle attr = new CharStyle();
		AppContext2 mainCtrl = editor.getAppContext();
		attr.font = editor.getAppContext().getSettings().getDefaultFont(mainCtrl);
		attr.highlight = editor.layoutHolder();
		CellFormat sFmt = model.getCellFormat();
		TextRun firstRun = model.findRun(to);
		TextRun dRun = model.getRunAt(from);
		if (firstRun == null || dRun == null)
		{
			return false;
		}
		long lineStart = dRun.getStart(model);
		long lineEnd = dRun.getEnd(model);
		// Skip the objects at the start of the run that are not of layout type 6
		ISolidObject object = ShapeLayoutUtil.getObjectAt(model, lineStart);
		while (object != null && object.getLayoutType() != 6)
		{
			lineStart++;
			object = ShapeLayoutUtil.getObjectAt(model, lineStart);
		}
		// Extend the end over the following runs that pass the format check
		while (firstRun != null && to < lineEnd - 1 && sFmt.isBlockedNone(firstRun, dRun, attr, false))
		{
			to += firstRun.getLength(model);
			firstRun = model.findRun(to);
		}
		if (isCellSelected(editor, lineStart))
		{
			// A selected cell at the line start pushes the accepted start forward by one.
			lineStart++;
		}
		// The start must be at the line start or at an object's start offset, and the end must be
		// the line end or one before it.
		if ((from > lineStart && !isStartOfObject(editor, from)) || (lineEnd != to && lineEnd != to + 1))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	private static boolean isStartOfObject(TextEditor editor, long from)
	{
		ISolidObject obj = AutoFormatter.findShape(editor, from);
		if (obj == null)
		{
			return false;
		}
		SolidContentInterface ob = obj.getDataByPointer();
		if (ob != null && ob instanceof HmtxTable && from == ((HmtxTable) ob).getOffset())
		{
			return true;
		}
		return false;
	}

	/**
	 * Redefines the style for the range from the selected range.
	 * 
	 * @param attr the style to apply
	 */
	public static void redefineStyleForSelection(TextEditor editor, AttributeSet2 attr)
	{
		long[] se = editor.getSelectedRanges();
		// Element 0 of the ranges array holds the range count; elements 2 and 3 of the expanded
		// array are the first range.
		if (se[0] > 1)
		{ // Don't support multiple selection
			return;
		}
		long[] temp = ContentControls.expandRangesForDocument(editor, se, true);
		redefineStyleForRange(editor, temp[2], temp[3], attr, false);
	}

	/**
	 * Redefines the style of the selection if the selection is a single range.
	 * 
	 * @param attr the style to apply
	 */
	public static void redefineStyleIfSimple(TextEditor editor, AttributeSet2 attr)
	{
		// Don't redefine for multiple selection or an empty document
		if (editor.getSelectedRanges()[0] > 1 || editor.getModel().isEmpty())
		{
			return;
		}
		redefineStyleForRange(editor, editor.getSelectionStart(), editor.getSelectionEnd(), attr, true);
	}

	/**
	 * Finds the layout node at the given offset and point and computes its zoomed area.
	 * 
	 * @param offset the offset of the run
	 * @param state the affinity used to look up the node
	 * @param pos the current point
	 * @param wordArea receives the merged area when a matching parent node is found
	 * @return the layout node where the point was found
	 */
	public static LayoutNode findRunAtPoint(TextEditor editor, long offset, boolean state, Bounds bounds, int rtl, Bounds wordArea, Point pos)
	{
		// Find the run node relating to the position
		LayoutNode node = LayoutUtils.hitTestNode(editor, offset, pos.x, pos.y, state, editor.getZoom());
		if (node == null)
		{
			node = LayoutUtils.getLayoutNodeAt(editor, offset, state);
			// Node types 24 and 25 are never returned when the hit test fails.
			if (node == null || node.getNodeType() == 24
					|| node.getNodeType() == 25)
			{
				return null;
			}
		}
		Bounds rect = LayoutUtils.getNodeBounds(node, bounds);
		float x = rect.x;
		float y = rect.y;
		float width = node.getWidth();
		float height = node.getHeight();
		if (width == 0)
		{
			// A zero width would give an empty area, so a fallback width of 8 is used.
			width = 8; // Fallback width
		}
		float zoom = editor.getZoom();
		LayoutNode parent1 = node.getParent();
		// Look for the nearest parent of type 5, 7, 18 or 28
		while (parent1 != null)
		{
			int type = parent1.getNodeType();
			if (type == 5 || type == 7 || type == 18 || type == 28)
			{
				break;
			}
			parent1 = parent1.getParent();
		}
		if (parent1 == null)
		{ // No such parent
			rect.setBounds(x * zoom, y * zoom, width * zoom, height * zoom);
			return node;
		}

		if (parent1.getNodeType() == 28)
		{
			// Inside a type 28 parent the area is always widened horizontally, whatever rtl was
			// passed in.
			rtl = 0;
		}
		// The same rect object is reused for the parent bounds, so the node's x and y were copied
		// out before this point.
		rect.setBounds(0, 0, 0, 0);
		rect = LayoutUtils.getNodeBounds(parent1, rect);
		float pX = rect.x;
		float pY = rect.y;
		float pW = parent1.getWidth();
		float pH = parent1.getHeight();

		// Direction 0 or 4 widens along x; any other direction widens along y. The union is taken
		// before zooming. For example, pX=10, x=20 and zoom 2 give rect.x=20.
		if (rtl == 0 || rtl == 4)
		{
			// Widen X and W to cover the parent
			rect.x = Math.min(pX, x) * zoom;
			rect.width = Math.max(pX + pW, x + width) * zoom - rect.x;
			rect.y = y * zoom;
			rect.height = height * zoom;
		}
		else
		{
			// Widen Y and H to cover the parent
			rect.y = Math.min(pY, y) * zoom;
			rect.height = Math.max(pY + pH, y + height) * zoom - rect.y;
			rect.x = x * zoom;
			rect.width = width * zoom;
		}
		wordArea.setBounds(rect.x, rect.y, rect.width, rect.height);
		return node;
	}

	/**
	 * Merges border rectangles for a compound node.
	 * 
	 * @param compoundChild the child node in the compound
	 * @param initRect rectangle used for the compound
	 * @param rect rectangle used for the child (reused for the result)
	 * @return merged rectangle, or null if either rectangle could not be computed
	 */
	public static Bounds mergeBorderRects(boolean update, int rtl,
			LayoutView compoundChild, Bounds initRect, Bounds rect, LayoutNode loc)
	{
		LayoutElement compound = (LayoutElement) compoundChild.getParent();
		int count = compound.getChildCount();
		LayoutNode first = compound.getFirstChild();
		LayoutNode last = compound.getLastChild();
		// Both rectangles come from computeEdgeBounds; the child's rectangle is changed and
		// returned.
		Bounds start = LayoutUtils.computeEdgeBounds(compound, update, initRect, loc);
		Bounds end = LayoutUtils.computeEdgeBounds(compoundChild, update, rect, loc);
		if (start == null || end == null)
		{
			return null;
		}
		if (count == 1)
		{ // Only child
			// With a single child, the child is stretched to the compound's extent on the cross
			// axis, and its main-axis size becomes the larger of the two plus the offset between
			// them plus the spacing.
			if (rtl != 0 && rtl != 4)
			{
				end.x = start.x;
				end.width = start.width;
				end.height = Math.max(end.height, start.height)
						+ Math.abs(end.y - start.y) + SpacingConstants.spacing;
			}
			else
			{
				end.y = start.y;
				end.width = Math.max(end.width, start.width)
						+ Math.abs(end.x - start.x) + SpacingConstants.spacing;
				end.height = start.height;
			}
		}
		else if (first == compoundChild) // First child
		{
			if (rtl != 0 && rtl != 4)
			{
				// Direction 2 reverses which edge is the far one, so first and last child swap
				// their formulas.
				if (rtl == 2)
				{
					end.width = end.x - start.x + end.width;
					end.height = Math.max(end.height, start.height) + Math.abs(end.y - start.y) + SpacingConstants.spacing;
					end.x = start.x;
				}
				else
				{
					end.width = start.width - (end.x - start.x);
					end.height = Math.max(end.height, start.height) + Math.abs(end.y - start.y) + SpacingConstants.spacing;
				}
			}
			else
			{
				// The first child extends back to the compound's start. For example, start.y=10,
				// end.y=30 and height 5 give height 25 at y=10.
				end.height = end.y - start.y + end.height;
				end.width = Math.max(end.width, start.width) + Math.abs(end.x - start.x) + SpacingConstants.spacing;
				end.y = start.y;
			}
		}
		else if (last == compoundChild) // Last child
		{
			if (rtl != 0 && rtl != 4)
			{
				if (rtl == 2)
				{
					end.width = start.width - (end.x - start.x);
					end.height = Math.max(end.height, start.height) + Math.abs(end.y - start.y) + SpacingConstants.spacing;
				}
				else
				{
					end.width = end.x - start.x + end.width;
					end.height = Math.max(end.height, start.height) + Math.abs(end.y - start.y) + SpacingConstants.spacing;
					end.x = start.x;
				}
			}
			else
			{
				// The last child extends to the compound's far edge: start.height minus how far
				// the child starts past the compound start.
				end.height = start.height - (end.y - start.y);
				end.width = Math.max(end.width, start.width) + Math.abs(end.x - start.x) + SpacingConstants.spacing;
			}
		}
		return end;
	}
}
