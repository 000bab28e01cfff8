/*
 * Re-anchors chart and jalsalio objects held in cell attributes when cells are pasted, filled or
 * copied as a whole sheet, and records the steps in a CompoundEdit for undo. pasteCells chooses
 * tiled or transposed placement, fillRange and pasteSheet read the shape index already stored in
 * destination cells, and pasteAtSelection removes objects from an area. The tiled, transposed,
 * fill and whole-sheet routines pair each source cell whose kind is not -1 with the next handler
 * from the source's links. They repeat the block across the destination by integer division of
 * sizes, then update, anchor and collect each shape found. After the loops, if a shape was handled
 * and a mediator exists, the collected shapes are saved into the door data or announced in one
 * selection event, and the property boxes are refreshed.
 */
package app.sheet.paste;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.spreadsheet.StyledCell;
import game.commonkit.SheetUtils;
import emo.doors.DoorsUtil;
import app.chart.interaction.SheetShapeModel;
import app.chart.interaction.CommentShape;
import app.sheet.view.SheetView;
import app.sheet.edit2.CellEditor2;
import app.task.CellRangeUndo;
import app.doors.model.ClipUtils;
import app.clipboard.ShapeEditView;
import app.clipboard.SelectionEvent;
import app.dispatch.Handler2;
import app.jalsalio.JalsaLioData;
import app.doc.model.ViewFilter;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * 工作表粘贴辅助类
 */
public class PasteHelper {
	/**
	 * 粘贴单元格
	 */
	public static void pasteCells(SheetDocument src, SheetDocument dst, boolean pasteActualValue, CompoundEdit compoundEdit) {
		// A false flag tiles the block in its own orientation; true places it transposed, so
		// offsets along one axis become offsets along the other.
		if (!pasteActualValue) {
			pasteTiled(src, dst, compoundEdit);
		} else
        {
			pasteRotated(src, dst, compoundEdit);
		}
	}

	/**
	 * 依次粘贴
	 */
	private static void pasteTiled(SheetDocument src, SheetDocument dst, CompoundEdit compoundEdit) {
		// 包含多个区域时, 不粘贴
		int len = dst.getPrintSettings().getSelectedRanges().length;
		// Only a single selected destination range is handled; with zero or several ranges the
		// method returns before recording any edit.
		if (len != 1){	return;	}
		
		Handler2[] handlerArray = src.getLinks();
		// Handlers are consumed one per kept source cell, so with none there is nothing to pair
		// and nothing is pasted.
		if (handlerArray == null || handlerArray.length == 0) { return; }

		int index = 0;

		// Fields are read crosswise: left (the start row) feeds the column variable, width (the
		// row count) the width. The loops below keep the same crossing, so toRow is built from
		// left plus width-based offsets.
		int srcCol = ((CellBlock) src).left;
		int srcRow = ((CellBlock) src).top;
		int srcWidth = ((CellBlock) src).width;
		int srcHeight = ((CellBlock) src).height;
		SheetModel2 srcModel = src.getCursor();

		int dstCol = ((CellBlock) dst).left;
		int dstRow = ((CellBlock) dst).top;
		// Repeat counts use integer division, so a remainder is left unfilled: a destination 7
		// wide over a source 3 wide gives 2 repeats, and a destination narrower than the source
		// gives 0, so the inner loops never run. A zero source size throws ArithmeticException
		// here.
		int wRepeat = ((CellBlock) dst).width / srcWidth;
		int hRepeat = ((CellBlock) dst).height / srcHeight;
		SheetModel2 dstModel = dst.getCursor();
		boolean flag = false; //记录是否粘贴了图形
		Vector v = new Vector();
		// The names are compared with ==, which tests object identity rather than String.equals,
		// together with the sheet counts.
		boolean sameSheet = dst.getName() == src.getName() && dst.getSheetCount() == src.getSheetCount();
		Rectangle rect1 = new Rectangle(srcCol, srcRow, srcWidth, srcHeight);
		// b is true when source and destination blocks overlap; with sameSheet and !sameRng it
		// decides whether the source selection is cleared.
		boolean b = rect1.intersects(dstCol, dstRow, ((CellBlock) dst).width, ((CellBlock) dst).height);
		boolean sameRng = (srcCol == dstCol && srcRow == dstRow
				&& srcWidth == ((CellBlock) dst).width && srcHeight == ((CellBlock) dst).height);
		if (sameSheet && b && !sameRng) {
			//源数据块，在同样工作表中且与目标相交但不同，就清除选择.
			src.selectRange(null);
		}
		AppContext2 context = dstModel.getSheet().getAppContext(); //smartart粘贴时使用
		// Shape operations are fetched by code 21; they serve only to delete a chart already in a
		// target cell, and when null that old chart and its attributes are left in place.
		SheetShapeModel sm = (SheetShapeModel)dstModel.getOperations(21);
		// Both loops run from the last cell back to the first while the handler index rises once
		// per kept cell; changing loop order or direction changes which handler pairs with which
		// cell.
		for (int row = srcWidth - 1; row >= 0; row--) {
			for (int column = srcHeight - 1; column >= 0; column--) {
				int srcType = CellEditor2.getCellKind(
					src.getCellAt(null, row, column));
				// Cells of kind -1 are skipped without consuming a handler.
				if (srcType == -1)
					continue;
				// The handler is cast to ViewFilter, so a handler of another type throws
				// ClassCastException.
				ViewFilter vf = (ViewFilter)handlerArray[index++];
				for (int x = wRepeat - 1; x >= 0; x--) {
					for (int y = hRepeat - 1; y >= 0; y--)
                    {
						// Worked example: left 10, source width 3, repeat x 1 and row 2 give toRow
						// 10 + 3 + 2 = 15; toCol is built the same way from top, height, y and
						// column.
						int toRow = dstCol + srcWidth * x + row;
						int toCol = dstRow + srcHeight * y + column;
						// A target that is the source cell itself on the same sheet is skipped,
						// leaving its chart where it is.
						if (sameSheet && toRow == srcCol + row && toCol == srcRow + column) {	//原位复制粘贴
								continue;	//图表已经在该位置不用处理
						}
						CellData fromCell = dstModel.getCellObject(toRow, toCol);
						short[] values = null;
						// Old attributes are read only from a StyledCell; any other cell yields no
						// values, so the chart-removal step is skipped.
						if (fromCell != null && fromCell instanceof StyledCell) {
							values = ((StyledCell) fromCell).getAttrs();
						}
						StyledCell toCell = null; 
						// The new cell copies the old cell's data and type, or starts empty with
						// type -1; attributes are put on it only by the removal step below.
						if (fromCell == null) {
							toCell = new StyledCell(null, -1);
						} else {
							toCell = new StyledCell(fromCell.getData(), fromCell.getDataType());
						}
						
						//目标单元格也是图表单元格时,需要删除原图表
						if (values != null) {
							// The target's chart attribute is read first so an existing chart can
							// be deleted before the pasted one takes the cell.
							int index1 = fromCell.getAttr(32716);
							if (SheetUtils.isValidIndex(index1) ) {// 有目标图表
								//删除旧图表信息
								values = SheetUtils.removeShortEntry(values, 32716);
								values = SheetUtils.removeShortEntry(values, 32709);
								// With both the chart and jalsalio keys stripped, the old object
								// is looked up by the chart index and removed.
								ISolidObject dstObj = dstModel.getSolidObject(index1); //图表下标
								if (sm != null){
									sm.removeObject(dstObj,0);
									toCell.setAttrs(values);
								}
							}
						}
						//图表
						int shapeIndex = DoorsUtil.copyRow(32716, 													//数据类型: 图表
								SheetUtils.getShortIndex(((StyledCell) src.getCursor().getCellObject(srcCol + row, srcRow + column)).getAttrs(), 32716),	//粘贴单元格图表属性
								srcModel.getDoorData(),
								dst.getCursor().getDoorData(), 													//目标表格模型
								1342177280);
						// When the source cell holds no chart, the copy falls back to its jalsalio
						// attribute. The source cell is cast to StyledCell without a check, so a
						// cell of any other type throws here.
						if (!SheetUtils.isValidIndex(shapeIndex))
							shapeIndex = DoorsUtil.copyRow(32709, 										//数据类型: jalsalio
									SheetUtils.getShortIndex(((StyledCell) src.getCursor().getCellObject(srcCol + row, srcRow + column)).getAttrs(), 32709),	//粘贴单元格smartart属性
									srcModel.getDoorData(),
									dst.getCursor().getDoorData(),
									1342177280);
						// A valid index means one of the two copies produced a new entry in the
						// destination door data.
						if (SheetUtils.isValidIndex(shapeIndex)) {
							// The cell undo is added before setCellObject replaces the cell.
							compoundEdit.addEdit(new CellRangeUndo(dst.getCursor(), toRow, toCol, toRow, toCol));
							// Both charts and jalsalio are stored under the chart attribute in the
							// target cell.
							toCell.setAttribute(32716, shapeIndex); 		// 图表单元数据类型
							dst.getCursor().setCellObject(toRow, toCol, toCell);
							// Operation 17 moves the shape by the distance between source and
							// target cell: left 4 and row 2 (source row 6) with toRow 15 give a
							// row offset of 15 - 4 - 2 = 9. Its returned ActionList joins the
							// compound edit.
							compoundEdit.addEdit((ActionList) dstModel.getShapeModel().call(17,
									new int[] { shapeIndex, toRow - srcCol - row, toCol - srcRow - column, 1 }));
							// If no shape exists for the index, the cell keeps the new attribute
							// but nothing is collected for saving.
							ISolidObject shape = ((SheetShapeModel) dstModel.getShapeModel()).getObjectByColumn(shapeIndex);
							if(shape!=null){
								// The shape's jalsalio content is updated with the handler paired
								// to this source cell.
								CellRegionHelper.updateRelative((JalsaLioData) shape.getDataByPointer(), vf, shape, false, (SheetView) context.getView(), null, context);
								//创建Undo数据
								if (context.getMediator() != null && context.getMediator()instanceof CommentShape) { //批注
									// A separate object undo is recorded only when the mediator is
									// a comment shape.
									compoundEdit.addEdit(new SolidObjectCommand(shape, (JalsaLioData) shape.getDataByPointer(), (CommentShape) context.getMediator()));
								}
								shape.setCommentRow(toRow);
								shape.setCommentColumn(toCol);
								((SheetShapeModel) dstModel.getShapeModel()).positionComment(dstModel, toRow, toCol, shape);
								shape.setColumnNumber(shapeIndex);
								v.add(shape);
								// flag records that a shape was placed; the saving step below runs
								// only when it is set.
								flag = true;
							}
						}
					}
				}
			}
		}
		IShapeMediator mediator = context.getMediator();
		// Shapes from all repeats are handled together once the loops finish.
		if (flag && mediator != null) {
			ShapeEditView shaperoot = (ShapeEditView) mediator.getView();
			shaperoot.setChanged(true);
			ISolidObject[] shapeArr = (ISolidObject[]) v.toArray(new ISolidObject[0]);
			//模型(序列化),并刷新	
			if (!(mediator instanceof CommentShape)) {
				// For a mediator other than a comment shape, each collected shape is saved into
				// the destination door data under its column number; a comment-shape mediator
				// instead gets one multi-selection event for all of them.
				for(int k = shapeArr.length-1; k >=0; k--) {
					shapeArr[k].justSave(dstModel.getBinder().getAppState(),dstModel.getDoorData(),49,shapeArr[k].getColumnNumber(),false,0);
				}
			} else {
				mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(mediator.getView(), shapeArr, true));
			}
			ClipUtils.updateProperties(shapeArr); //更新属性编辑框内容
		} 
	}

	/**
	 * 转置粘贴
	 */
	private static void pasteRotated(SheetDocument src, SheetDocument dst, CompoundEdit compoundEdit) {
		// 包含多个区域时, 不粘贴
		int len = dst.getPrintSettings().getSelectedRanges().length;
		// Same single-range rule as the tiled paste.
		if (len != 1)
			return;

		Handler2[] handlerArray = src.getLinks();
		if (handlerArray == null || handlerArray.length == 0) {
			return;
		}

		int index = 0;

		int srcCol = ((CellBlock) src).left;
		int srcRow = ((CellBlock) src).top;
		int srcWidth = ((CellBlock) src).width;
		int srcHeight = ((CellBlock) src).height;
		SheetModel2 srcModel = src.getCursor();

		int dstCol = ((CellBlock) dst).left;
		int dstRow = ((CellBlock) dst).top;
		// In transposed paste the repeat counts swap destination dimensions: height divides
		// by the source width and width by the height.
		int wRepeat = ((CellBlock) dst).height / srcWidth;
		int hRepeat = ((CellBlock) dst).width / srcHeight;
		SheetModel2 dstModel = dst.getCursor();
		boolean flag = false;
		Vector v = new Vector();
		boolean sameSheet = dst.getName() == src.getName() && dst.getSheetCount() == src.getSheetCount();
		Rectangle rect1 = new Rectangle(srcCol, srcRow, srcWidth, srcHeight);
		// Destination height and width are passed swapped, in line with the swapped repeat counts
		// above.
		boolean b = rect1.intersects(dstCol, dstRow, ((CellBlock) dst).height, ((CellBlock) dst).width);
		boolean sameRng = (srcCol == dstCol && srcRow == dstRow
				&& srcWidth == ((CellBlock) dst).width && srcHeight == ((CellBlock) dst).height);
		if (sameSheet && b && !sameRng) {
			//源数据块，在同样工作表中且与目标相交但不同，就清除选择.
			src.selectRange(null);
		}
		// No shape-operations lookup is made here; target cells only lose their chart and jalsalio
		// attributes at the strip step below.
		AppContext2 context = dstModel.getSheet().getAppContext();
		for (int row = srcWidth - 1; row >= 0; row--) {
			for (int column = srcHeight - 1; column >= 0; column--) {
				if (CellEditor2.getCellKind(src.getCellAt(null, row, column)) != -1) {
					Handler2 vf = handlerArray[index++];
					for (int x = wRepeat - 1; x >= 0; x--) {
						for (int y = hRepeat - 1; y >= 0; y--)
                        {
							// The inner column index drives toRow and the outer row index drives
							// toCol, which transposes the block. Example: left 10, height 2, y 1
							// and column 1 give toRow 10 + 2 + 1 = 13.
							int toRow = dstCol + srcHeight * y + column;
							int toCol = dstRow + srcWidth * x + row;
							// Unlike the tiled paste there is no in-place skip, so every target
							// position is rewritten.
							CellData fromCell = dst.getCursor().getCellObject(toRow, toCol);
							short[] values = null;
							if (fromCell != null && fromCell instanceof StyledCell) {
								values = ((StyledCell) fromCell).getAttrs();
							}
							StyledCell toCell = null;
							if (fromCell == null) {
								toCell = new StyledCell(null, -1);
							} else {
								toCell = new StyledCell(fromCell.getData(), fromCell.getDataType());
							}

							// Chart and jalsalio keys are stripped from the target's attributes up
							// front, whether or not a new shape is copied in.
							toCell.setAttrs(SheetUtils.removeShortEntry(SheetUtils.removeShortEntry(values, 32716), 32709));
							int shapeIndex = DoorsUtil.copyRow(32716, SheetUtils.getShortIndex(
									((StyledCell) src.getCursor().getCellObject(srcCol + row, srcRow + column)).getAttrs(), 32716),// 粘贴单元格图表属性
									srcModel.getDoorData(), dst.getCursor().getDoorData(), 1342177280);
							// As in the tiled paste, jalsalio is copied only when the chart copy
							// yields no valid index.
							if (!SheetUtils.isValidIndex(shapeIndex))
								shapeIndex = DoorsUtil.copyRow(32709, SheetUtils.getShortIndex(
										((StyledCell) src.getCursor().getCellObject(srcCol + row, srcRow + column)).getAttrs(), 32709),// 粘贴单元格smartart属性
										srcModel.getDoorData(), dst.getCursor().getDoorData(), 1342177280);
							if (SheetUtils.isValidIndex(shapeIndex)) { // 单元格的图表数据类型
								compoundEdit.addEdit(new CellRangeUndo(dst.getCursor(), toRow, toCol, toRow, toCol));
								toCell.setAttribute(32716, shapeIndex); 		// 图表单元数据类型
								dst.getCursor().setCellObject(toRow, toCol, toCell);
								compoundEdit.addEdit((ActionList) dstModel.getShapeModel().call(17,
										new int[] { shapeIndex, toRow - srcCol - row, toCol - srcRow - column, 1 }));
								ISolidObject shape = ((SheetShapeModel) dstModel.getShapeModel()).getObjectByColumn(shapeIndex);
								if (shape != null) {
									CellRegionHelper.updateRelative((JalsaLioData) shape.getDataByPointer(), vf, shape, false, (SheetView) context.getView(), null, context);
									//创建Undo数据
									if (context.getMediator() != null && context.getMediator()instanceof CommentShape) { //批注
										compoundEdit.addEdit(new SolidObjectCommand(shape, (JalsaLioData) shape.getDataByPointer(), (CommentShape) context.getMediator()));
									}
									shape.setCommentRow(toRow);
									shape.setCommentColumn(toCol);
									((SheetShapeModel) dstModel.getShapeModel()).positionComment(dstModel, toRow, toCol, shape);
									shape.setColumnNumber(shapeIndex);
									v.add(shape);
									flag = true;
								}
							}
						}
					}
				}
			}
		}
		IShapeMediator mediator = context.getMediator(); //批注
		// Same saving and refresh step as the tiled paste.
		if (flag && mediator != null) {
			((ShapeEditView) mediator.getView()).setChanged(true);
			ISolidObject[] shapeArr = (ISolidObject[]) v.toArray(new ISolidObject[0]);
			//模型(序列化),并刷新	
			if (!(mediator instanceof CommentShape)) {
				for(int k = shapeArr.length-1; k >=0; k--) {
					shapeArr[k].justSave(dstModel.getBinder().getAppState(),dstModel.getDoorData(),49,shapeArr[k].getColumnNumber(),false,0);
				}
			} else {
				mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(mediator.getView(), shapeArr, true));
			}
			ClipUtils.updateProperties(shapeArr); //更新属性编辑框内容
		}
	}

	/**
	 * 填充区域
	 * @param src 源
	 * @param dst 目标
	 * @param horizontal
	 * @param compoundEdit 
	 */
	protected static void fillRange(SheetDocument src, SheetDocument dst,
			boolean horizontal, CompoundEdit compoundEdit) {
		// Handlers come from the source links, but shape indices are read from cells in the
		// destination sheet rather than copied from the source.
		final Handler2[] handlerArray = src.getLinks();
        if (handlerArray == null || handlerArray.length == 0) {
            return;
        }

        // Handlers are taken from the end of the array backwards while the loops run forwards, so
        // the first kept cell pairs with the last handler.
        int index = handlerArray.length - 1;

        int srcCol = ((CellBlock) src).left;
        int srcRow = ((CellBlock) src).top;
        final int srcWidth = ((CellBlock) src).width;
        final int srcHeight = ((CellBlock) src).height;

        int dstCol = ((CellBlock) dst).left;
        int dstRow = ((CellBlock) dst).top;
        final int wRepeat = ((CellBlock) dst).width / srcWidth;
        final int hRepeat = ((CellBlock) dst).height / srcHeight;

        int toSheet = ((CellBlock) dst).sheetId;
        SpreadsheetView spreadsheet = dst.getPrintSettings();
        SheetModel2 dstModel = dst.getCursor();
		boolean flag = false;
		SheetModel2 srcModel = src.getCursor();
		int maxSrcRow = srcModel.getRowCount();
		int maxSrcColumn = srcModel.getMaxColumnCount();
		// The source extent is clamped to the model: a width of 5 over a model with 3 rows gives
		// maxWidth 3; height is clamped the same way by the maximum column count.
		int maxWidth = srcWidth >= maxSrcRow ? maxSrcRow : srcWidth;

		int maxHeight = srcHeight >= maxSrcColumn ? maxSrcColumn : srcHeight;
        // Destination cells are read from the sheet picked by the destination block's sheet id,
        // and the save below uses that model too.
        SheetModel2 sheetModel = spreadsheet.getSheetByIndex(toSheet);
		AppContext2 context = spreadsheet.getAppContext(); //smartart粘贴时使用
        final SheetShapeModel sm = (SheetShapeModel)sheetModel.getShapeModel();
		// Same sheet means identical name objects and equal model indices.
		boolean sameSheet = src.getName() == dst.getName() && srcModel.getIndex() == dstModel.getIndex();
		Vector v = new Vector();
		for(int column = 0; column < maxWidth; column++)
        {
			for (int row = 0; row < maxHeight; row++) {
				if(srcModel == null) return;
				final CellData src2 = src.getCellAt(null, column, row);
				// Null, non-StyledCell and kind -1 cells are skipped without consuming a handler.
				if(src2 == null || !(src2 instanceof StyledCell) || CellEditor2.getCellKind(src2) == -1)
					continue;
				ViewFilter vf = (ViewFilter)handlerArray[index--];
				for (int x = wRepeat - 1; x >= 0; x--) {
					for (int y = hRepeat - 1; y >= 0; y--) {
						// The clamped sizes are the stride between repeats: left 2, maxWidth 3, x
						// 1 and column 0 give toRow1 5.
						final int toRow1 = dstCol + maxWidth * x + column;
						final int toCol1 = dstRow + maxHeight * y + row;
						// flag1 is true only on the first pass of the repeat loops, since x and y
						// both start at their maximum.
						boolean flag1 = x == wRepeat-1 && y == hRepeat - 1; //是否是第一次循环
						final CellData dstCell = sheetModel.getCellObject(toRow1, toCol1);
						// A missing cell or a cell of another type fails the instanceof test and
						// is skipped.
						if(!(dstCell instanceof StyledCell))	continue;

						int srcShapeIndex = dstCell.getAttr(32716);
						// Jalsalio is read only on the first repeat of a cross-sheet fill; later
						// repeats and same-sheet fills use the chart index alone.
						if (!SheetUtils.isValidIndex(srcShapeIndex) && flag1 && !sameSheet) {
							srcShapeIndex = dstCell.getAttr(32709);	//读取smartart
						}
						if(!SheetUtils.isValidIndex(srcShapeIndex)) continue;

						final ISolidObject shape = ((SheetShapeModel) dstModel.getShapeModel()).getObjectByColumn(srcShapeIndex);
						if (shape != null) {
							SolidContentInterface sci = shape.getDataByPointer();
							// Shapes whose content is not jalsalio are skipped before any edit is
							// recorded.
							if(!(sci instanceof JalsaLioData))	continue;

							// With a null compoundEdit no move operation or undo is recorded, yet
							// updateRelative and the comment anchoring still run.
							if (compoundEdit != null) {
								compoundEdit.addEdit((ActionList) dstModel.getShapeModel().call(17, 
									new int[] { srcShapeIndex, toRow1 - srcCol - column, toCol1 - srcRow - row, 1 })); 
							}
							CellRegionHelper.updateRelative((JalsaLioData) sci, vf, shape, false, (SheetView) context.getView(), null, context);
							//创建Undo数据
							if (compoundEdit != null && context.getMediator() != null && context.getMediator()instanceof CommentShape ) { //批注
								compoundEdit.addEdit(new SolidObjectCommand(shape, (JalsaLioData) sci, (CommentShape) context.getMediator()));
							}
							shape.setCommentRow(toRow1);
							shape.setCommentColumn(toCol1);
							shape.setColumnNumber(srcShapeIndex);
							v.add(shape);
						}
						// flag is set for any valid index, even when no shape is found.
						flag = true;
					}
				}
			}
		}
		// This JVM-wide system property is set on every call that gets past the handler check,
		// whether or not anything was filled.
		System.setProperty("resetComment", "1");
		IShapeMediator mediator = context.getMediator(); //批注	
		if (flag && mediator != null) {
			ShapeEditView shaperoot = (ShapeEditView) mediator.getView();
			shaperoot.setChanged(true);
			ISolidObject[] shapeArr = (ISolidObject[]) v.toArray(new ISolidObject[0]);
			//模型(序列化),并刷新	
			if (!(mediator instanceof CommentShape)) {
				for(int k = shapeArr.length-1; k >=0; k--) {
					shapeArr[k].justSave(sheetModel.getBinder().getAppState(),sheetModel.getDoorData(),49,shapeArr[k].getColumnNumber(),false,0);
				}
			} else {
				mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(mediator.getView(), shapeArr, true));
			}
			ClipUtils.updateProperties(shapeArr); //更新属性编辑框内容
			// When the flag on the destination model is set, action states 389 and 410 are
			// switched on and the document is marked modified.
			if (CellEditor2.isFlagSet(dstModel)) {
				context.getActionManager().setState(389, true);
				context.getActionManager().setState(410, true);
				context.getEditStatus().modified=true;	
			}
		}	
    	}

	/**
	 * 复制Sheet.
	 * @param src 源工作表
	 * @param dst 目标工作表
	 * @param toShape 源图形对应的处理器
	 * @return 撤销编辑
	 */
	protected static ActionList pasteSheet(SheetModel2 src, SheetModel2 dst, Handler2[] toShape) {
		// Returns null rather than an empty edit when there are no handlers or no source model.
		if (toShape == null || toShape.length == 0 || src == null) {
			return null;
		}

		int index = 0;

		int srcCol = 0;
		int srcRow = 0;
		// The whole source sheet is scanned from origin 0: width is its row count and height its
		// column count.
		final int srcWidth = src.getRowCount();
		final int srcHeight = src.getColumnCount();

		// With both origins at 0 the target cell equals the source cell, so the offsets given to
		// operation 17 are always 0, 0: for column 7, toRow1 - 0 - 7 = 0.
		int dstCol = 0;
		int dstRow = 0;

		int toSheet = dst.getIndex();
		SpreadsheetView spreadsheet = dst.getSheet();
		CompoundEdit compoundEdit = new CompoundEdit();
		boolean flag = false;

		// The destination resolved through its spreadsheet supplies the model that positions
		// comments and receives the saved shapes.
		SheetModel2 sheetModel = spreadsheet.getSheetByIndex(toSheet);
		SheetShapeModel sm = (SheetShapeModel)sheetModel.getShapeModel();
		// Same-sheet is decided by document id and sheet index; across sheets the jalsalio
		// attribute is also consulted.
		boolean sameSheet = src.getSheet().getDocument().getTitle() == spreadsheet.getDocument().getTitle() && src.getIndex() == dst.getIndex();
		Vector v = new Vector();
		AppContext2 context = dst.getSheet().getAppContext();
		// Backward loops with a rising handler index, the same pairing order as the tiled paste.
		for(int column = srcWidth - 1; column >= 0; column--)
        {
			for (int row = srcHeight - 1; row >= 0; row--) {
            
				final CellData src2 = src == null ? null :src.getCellObject(srcCol + column, srcRow + row);
				if(src2 == null || !(src2 instanceof StyledCell) || CellEditor2.getCellKind(src2) == -1)
					continue;
				// A handler of a type other than ViewFilter throws ClassCastException here.
				ViewFilter vf = (ViewFilter)toShape[index++];

				final int toRow1 = dstCol + column;
				final int toCol1 = dstRow + row;

				final CellData cell = sheetModel.getCellObject(toRow1, toCol1);
				if(!(cell instanceof StyledCell))	continue;

				int shapeIndex = cell.getAttr(32716);
				if(!SheetUtils.isValidIndex(shapeIndex) && !sameSheet) {
					shapeIndex = cell.getAttr(32709);			//jalsalio
				}
				if(!SheetUtils.isValidIndex(shapeIndex)) continue;

				// The shape is found through dst's shape model, while positionComment below uses
				// the one fetched from sheetModel.
				final ISolidObject shape = ((SheetShapeModel) dst.getShapeModel()).getObjectByColumn(shapeIndex);
				if (shape != null) {
					compoundEdit.addEdit((ActionList) dst.getShapeModel().call(17, 
							new int[] { shapeIndex, toRow1 - srcCol - column, toCol1 - srcRow - row, 1 })); 
					CellRegionHelper.updateRelative((JalsaLioData) shape.getDataByPointer(), vf, shape, false, (SheetView) context.getView(), null, context);
					//创建Undo数据
					if (context.getMediator() != null && context.getMediator()instanceof CommentShape ) { //批注
						compoundEdit.addEdit(new SolidObjectCommand(shape, (JalsaLioData) shape.getDataByPointer(), (CommentShape) context.getMediator()));
					}
					shape.setCommentRow(toRow1);
					shape.setCommentColumn(toCol1);
					sm.positionComment(sheetModel, toRow1, toCol1, shape);
					shape.setColumnNumber(shapeIndex);
					v.add(shape);
				}
				// flag is set for any valid index, even when no shape is found.
				flag = true;
			}
        }	
		
		IShapeMediator mediator = context.getMediator(); //批注	
		if (flag && mediator != null) {
			ShapeEditView shaperoot = (ShapeEditView) mediator.getView();
			shaperoot.setChanged(true);
			ISolidObject[] shapeArr = (ISolidObject[]) v.toArray(new ISolidObject[0]);
			//模型(序列化),并刷新	
			if (!(mediator instanceof CommentShape)) {
				for(int k = shapeArr.length-1; k >=0; k--) {
					shapeArr[k].justSave(sheetModel.getBinder().getAppState(),sheetModel.getDoorData(),49,shapeArr[k].getColumnNumber(),false,0);
				}
			} else {
				mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(mediator.getView(), shapeArr, true));
			}
			ClipUtils.updateProperties(shapeArr); //更新属性编辑框内容
			if (CellEditor2.isFlagSet(dst)) {
				context.getActionManager().setState(389, true);
				context.getActionManager().setState(410, true);
				context.getEditStatus().modified=true;	
			}
		}	
		
		// The edit is ended before it is returned, so callers get a closed edit, possibly with no
		// children.
		compoundEdit.end();
		return compoundEdit;
	}
	
	/**
	 * 删除所选区域内的图形对象
	 * @param src
	 */
	protected static void pasteAtSelection(SheetDocument src, CompoundEdit compoundEdit) {
		// The start row comes from getRowTotal and the start column from getColumnTotal; the
		// visible extents give inclusive ends.
		int nStartRow  = src.getRowTotal();
		int nStartColumn = src.getColumnTotal();
		// Example: start row 5 and visibleWidth 3 give end row 5 + 3 - 1 = 7, covering rows 5
		// through 7.
		int nEndRow = nStartRow + ((CellBlock) src).visibleWidth - 1;
		int nEndColumn = nStartColumn + ((CellBlock) src).visibleHeight - 1;
		// Removal of the objects in this inclusive area is delegated, with its undo edits added to
		// compoundEdit.
		CellEditor2.removeObjectsInArea(src.getCursor(),nStartRow,nStartColumn,nEndRow,nEndColumn,compoundEdit);
	}
}
