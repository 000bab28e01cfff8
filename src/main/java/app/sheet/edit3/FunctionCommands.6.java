package app.sheet.edit3;

import app.api.table.command.RangeStyleBuilder;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.api.text.doc.DocumentModel;
import app.api.text.shape.JalsaLioData;
import app.view.layout.SheetContext;
import app.border2.BorderResolver;
import app.border2.CalcContext;
import app.border.util.CursorLocator;
import app.border.util.TableLocator;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import sheet.edit.Command;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.doc.layout.DocumentHelper2;
import app.command.DocumentGuard;
import app.ui.shape.MarkManager;
import app.editor.model.marks.ShapeElement;
import app.editor.model.sdt.ContentControl;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.barcode.SolidObjectModel;
import app.sort.SortOperation;
import app.editor.task.TaskPaneHelper;
import app.dropdown.FormulaBar;
import app.shape.draw.ShapeUtil;
import app.layout.align.BorderApplier;
import app.sheet.edit4.RangeEditor;
import app.sheet.edit4.TableObject;
import app.attributes.RangeAttributes;
import app.attributes.RangePaster;
import app.commands.CellRefAction;
import game.commonkit.ReflectUtil;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.util.ArrayList;
import java.util.Vector;

public class FunctionCommands implements RangeStyleBuilder {

	/**
	 * 拆分单元格
	 */
	@Override
	public void splitCells(TextEditor editor, int cols, int rows, boolean down) {

		if (!checkAccess(editor, 1023)) return;
		if (!editor.getApp().getFeatures().supports(206)) return;

		editor.beginUpdate();
		editor.clearPending();
		long[] ranges = BorderResolver.getSelectionRanges(editor);
		DocumentModel doc = editor.getDocument();

		/** 获取选择区域所在的表格*/
		ShapeNode table = BorderResolver.findTable(doc, ranges[0], ranges[ranges.length - 1]);
		if (table == null)
            return;
		if (table.getAttributes().isProtected()) {  //文档是否被保护
			MessageBox.show("w11070");
			return;
		}

		long endPosition = table.getEndOffset();
		// Only a split with more than one column that touches the last segment of the table can
		// push content past the table end, so only that case snapshots the guards and marks at the
		// end.
		boolean lastRowSplit = (cols > 1)
				&& table.getSegment(table.getFlipCount() - 1).containsOffset(ranges[ranges.length - 1]);
		ArrayList save = null;
		ArrayList saver = null;

		int type = EditorHelper.getStyleIndex(ranges[0]); //区域类型
		// Guard bookkeeping runs only while the input handler is active, and never for style index
		// 5; if the table end is not locked the split stops before any update is done.
		if (editor instanceof DocumentPane && ((DocumentPane) editor).isImeActive() && type != 5) {
			if (!DocumentGuard.isRangeLocked((DocumentPane) editor, endPosition - 1L, endPosition)) {
				return;
			}
			DocumentGuard ime = ((DocumentPane) editor).getImeHandler();
			if (lastRowSplit) {
				// 表格末尾处的保护下标及其偏移
				save = ime.findGuardIndexes(endPosition, true);
				if (save != null) {
					save.add(Long.valueOf(doc.getPositions().getPosition(
							((Integer) save.get(0)).intValue())));
					save.add(Long.valueOf(doc.getPositions().getPosition(
							((Integer) save.get(1)).intValue())));
				}
			}

			ArrayList buf = ime.getGuardPairs();
			if(buf.size()>0){
				saver = new ArrayList<>();
				saver.add((Integer) buf.get(0));
				saver.add((Integer) buf.get(1));
				saver.add(Long.valueOf(doc.getPositions().getPosition(((Integer) buf.get(0)).intValue())));
				saver.add(Long.valueOf(doc.getPositions().getPosition(((Integer) buf.get(1)).intValue())));
			}
		}

		ArrayList handleRedrawUrl = null;  //手绘
		if ((lastRowSplit) && (EditorHelper.isTextMode(editor.getMode())) && (DocumentHelper2.hasPlugin(0, doc))) {
			handleRedrawUrl = ((MarkManager) doc.getLayer(0)).getMarksAt(endPosition);
		}

		// A tracked position is placed at the old table end before the split so the new end can be
		// read back afterwards; it must be removed once read, otherwise the position list keeps
		// growing with each split.
		int sys = doc.getPositions().addPosition(endPosition, true);
		long[] ranges2 = AutoSumHelper.applyRangeOperation(editor, ranges, down, cols, rows);

		TableLocator.updateBounds(table, CursorLocator.findCursorFor(table, editor).getHeight());
		long pos = doc.getPositions().getPosition(sys);
		doc.getPositions().removePosition(sys);
		if (handleRedrawUrl != null) {
			for (int i = 0; i < handleRedrawUrl.size(); i++) {
				ShapeElement mark = (ShapeElement) handleRedrawUrl.get(i);
				// A mark that collapsed to one offset is moved whole to the new table end; other
				// marks only have their end stretched to it.
				if (mark.readStart(doc) == mark.readEnd(doc)) {
					mark.setStartOffset(pos, doc);
				}
				mark.setEndOffset(pos, doc);
			}
		}
		if (save != null) {
			// 表格变长时将保护起点顺移相同长度
			long q = (Long) save.get(2);
			long len = (Long) save.get(3);
			long u = doc.getPositions().getPosition((Integer) save.get(1)) - len;
			if (u > 0L) {
				doc.getPositions().setPosition((Integer) save.get(0), q + u);
			}
		}
		if (saver != null) {
			// saver's third entry is the offset of the first guard index before the split; the
			// guard end is moved to the table's new end only when that offset still lies in this
			// same table.
			ShapeNode node = TableLocator.getTableAt((Long) saver.get(2), doc);
			if((node!=null)&&(node.equals(table))){
                int index = (Integer) saver.get(1);
                long tableEnd = table.getEndOffset();
                doc.getPositions().setPosition(index, tableEnd);
            }
		}

		editor.endUpdate();

		// The cursor goes to the first returned offset before the full list is applied as the
		// selection, so the caret sits at the start of the split result.
		editor.getRangeOps().setCursor(ranges2[0],false);
		editor.getRangeOps().setSelectedRanges(ranges2);
		SelectionUtil.refreshSelection(editor);
		editor.recordAction("拆分单元格");
		refreshEditor(editor, 15);

	}

	/**
	 * 拆分表格
	 */
	public long splitTable(TextEditor editor, boolean copy, boolean fixed) {

		if (!checkAccess(editor, 1023)) return -1L;
		editor.beginUpdate();
		editor.clearPending();
		long index = splitTableCore(editor, copy, fixed);
		// An early -1 returns without endUpdate, so the update opened above is left open on this
		// path.
		if (index == -1L)
			return -1L;
		editor.endUpdate();

		ISolidObject shapes[] = editor.getShapeMediator().getSelectedObjects();
		if (shapes != null && SelectionUtil.getSelectionKind(index) == 5) {
			IShapeMediator mediator = editor.getShapeMediator();
			if (shapes[0].getDataByPointer() == null && editor.getJalsaLio() != null) {
				ISolidObject shape = editor.getJalsaLio().getSolidObject();
				if (shape != null) {
					mediator.deSelect(shapes[0]);
					editor.getShapeMediator().select(shape, false);
					editor.getShapeMediator().getView().beginEdit(shape);
				}
			}
		}
		TaskPaneHelper.refreshFor(editor.getApp());
		editor.getRangeOps().removeRangeAt(index);

		if (editor instanceof DocumentPane && ((DocumentPane) editor).isImeActive()) {
			((DocumentPane) editor).getImeHandler().clearPending();
			((DocumentPane) editor).getImeHandler().setSelectionBounds(editor.getSelectionStart(), editor.getSelectionStart());
		}
		editor.recordAction("拆分表格");
		refreshEditor(editor, 15);
		return index;

	}

	@Override
	public long splitTableSimple(TextEditor editor, boolean fixed) {
		return splitTable(editor, true, fixed);
	}

	/**
	 * 拆分表格逻辑
	 */
	protected long splitTableCore(TextEditor editor, boolean copy, boolean fixed) {
		long startPos = editor.getSelectionStart();
		DocumentModel doc = editor.getDocument();
		ShapeNode table = TableLocator.getTableAt(startPos, doc);
		if (table.getAttributes().isProtected()) {
			MessageBox.show("w11070");
			return -1L;
		}

		int attrsType = EditorHelper.getStyleIndex(startPos);
		long rowStart = doc.getStartOffset(startPos);

		if (editor.getShapeMediator().getSelectedObjects() != null && attrsType != 5) {
			editor.getShapeMediator().deSelectAll();
		}

		long end = table.getEndOffset();
		boolean lastRowSplit = (fixed)
				&& (table.getSegment(table.getFlipCount() - 1).containsOffset(startPos));

		ArrayList saverMarks = null; //表格末尾的踩点数据
		ArrayList handleRedrawMarks = null;
		ArrayList headMarks = null; //表格开头的踩点数据

		if (editor instanceof DocumentPane && ((DocumentPane) editor).isImeActive() && attrsType != 5) {
			if (!DocumentGuard.isRangeLocked((DocumentPane) editor, startPos, startPos)) {
				return -1L;
			}
			DocumentGuard ime = ((DocumentPane) editor).getImeHandler();
			long orig = table.getStartOffset();
			// When splitting in the first segment of a table whose row starts before the table
			// start, the guards that end just before the table are recorded; otherwise, for a
			// fixed split in the last segment, the guards at the table end are recorded. Only one
			// of the two is ever taken.
			if ((fixed) && rowStart < orig && (table.getSegment(0).containsOffset(startPos))) {
				headMarks = ime.findGuardIndexes(doc.getNodeAt(orig - 1L).getEndOffsetIn(doc), true);
				if (headMarks != null) {
					headMarks.add(Long.valueOf(doc.getPositions().getPosition(((Integer) headMarks.get(0)).intValue())));
					headMarks.add(Long.valueOf(doc.getPositions().getPosition(((Integer) headMarks.get(1)).intValue())));
				}
			} else if (lastRowSplit) {
				saverMarks = ime.findGuardIndexes(end, true);
				if (saverMarks != null) {
					saverMarks.add(Long.valueOf(doc.getPositions().getPosition(((Integer) saverMarks.get(0)).intValue())));
					saverMarks.add(Long.valueOf(doc.getPositions().getPosition(((Integer) saverMarks.get(1)).intValue())));
				}
			}

			ArrayList buf = ime.getGuardPairs();
			if (buf.size() > 0) {
				handleRedrawMarks = new ArrayList<>();
				handleRedrawMarks.add((Integer) buf.get(0));
				handleRedrawMarks.add((Integer) buf.get(1));
				handleRedrawMarks.add(Long.valueOf(doc.getPositions().getPosition(((Integer) buf.get(0)).intValue())));
				handleRedrawMarks.add(Long.valueOf(doc.getPositions().getPosition(((Integer) buf.get(1)).intValue())));
			}
		}

		ArrayList flagMarks = null;  //手绘数据
		if ((lastRowSplit) && (EditorHelper.isTextMode(editor.getMode())) && (DocumentHelper2.hasPlugin(0, doc))) {
			flagMarks = ((MarkManager) doc.getLayer(0)).getMarksAt(end);
		}

		int endTableMark = doc.getPositions().addPosition(end, true);

		long startBefore = table.getStartOffset();
		long tableLen = table.getEndOffset() - startBefore;

		long newSels = RangeEditor.splitTableAt(editor, doc, startPos, copy, fixed);

		long pos = doc.getPositions().getPosition(endTableMark);
		doc.getPositions().removePosition(endTableMark);

		long startAfter = table.getStartOffset();
		// If the original table's length changed, the split created a new table; this decides
		// whether the guard end has to move onto the following table.
		boolean tableAdded = table.getEndOffset() - startAfter != tableLen;

		/**
		 * 给拆分表格后新增加表格设置手绘
		 */
		if (flagMarks != null) {
			for (int i = 0; i < flagMarks.size(); i++) {
				ShapeElement mark = (ShapeElement) flagMarks.get(i);
				if (mark.readStart(doc) == mark.readEnd(doc)) {
					mark.setStartOffset(pos, doc);
				}
				mark.setEndOffset(pos, doc);
			}
		}
		if (saverMarks != null) {
			long endMarkStart = (Long) saverMarks.get(2);
			long endPosition = (Long) saverMarks.get(3);
			long grow = doc.getPositions().getPosition((Integer) saverMarks.get(1)) - endPosition;
			if (grow > 0L) {
				doc.getPositions().setPosition((Integer) saverMarks.get(0), endMarkStart + grow);
			}
		}
		// The guard pair's start offset before the split is looked up again: if it is no longer
		// inside a table and lies before this table, its start index is put back at that offset;
		// if it is still inside this table and a new table was made, its end index is moved to the
		// end of the table that now follows.
		if (handleRedrawMarks != null) {
			long longV = (Long) handleRedrawMarks.get(2);
			ShapeNode newTable = TableLocator.getTableAt(longV, doc);
			if (newTable == null) {
				if (longV < table.getStartOffset()) {
					int rendered = (Integer) handleRedrawMarks.get(0);
					doc.getPositions().setPosition(rendered, longV);
				}
			} else if ((newTable != null)&&(newTable.equals(table)) && tableAdded) {
				int rendered = (Integer) handleRedrawMarks.get(1);
				// The table right after this one is assumed to exist here, since tableAdded says
				// the split produced one.
				long nextEnd = TableLocator.getTableAt(table.getEndOffset() + 1L, doc).getEndOffset();
				doc.getPositions().setPosition(rendered, nextEnd);
			}
		}

		// The table start moved by startAfter minus startBefore; the guard end is pulled back by
		// the same distance. Example: start 100 to 120 with the guard end at 130 gives 110.
		if (headMarks != null) {
			// 表格起点移动后把踩点终点移回相同距离
			long headPos = doc.getPositions().getPosition((Integer) headMarks.get(1));
			doc.getPositions().setPosition((Integer) headMarks.get(1), headPos - (startAfter - startBefore));
		}

		int appType = doc.getView().getConfig().getAppContext();
		// When the feature check fails, a removable content control at the new split offset is
		// deleted so it is not left holding the split point.
		if (!DocumentViewUtils.isFeatureEnabled(appType)) {
			SdtController elAt = ContentControls.getFormStore(doc);
			ContentControl control = elAt == null ? null : elAt.getControlAt(newSels, true);
			if (control != null && control.isRemovable()){
				elAt.deleteControl(control);
			}
		}

		return newSels;

	}

	protected long splitTableKeepSelection(TextEditor editor, boolean fixed) {
		return splitTableCore(editor, true, fixed);
	}

	/**
	 * 自动套用格式
	 */
	@Override
	public void applyAutoFormat(TextEditor editor, int[] format) {

		if (!checkAccess(editor, 1023)) return;
		editor.clearPending();
		editor.beginUpdate();
		BorderApplier.applyToSelection(editor, format, false);
		editor.recordAction("自动套用格式");
		editor.endUpdate();
		refreshEditor(editor, 15);
		if (EditorHelper.isSheetMode(editor.getMode())) {
			SheetContext doc = ShapeUtil.getDocumentOf(editor.getDocument());
			if (doc != null && doc.getMediator() != null) {
				doc.getMediator().changeEditorBackground();
			}
		}

	}

	/**
	 * 平均行高或列宽
	 *
	 * @param flag   type
	 */
	@Override
	public void applyLayoutMode(TextEditor editor, int flag) {

		if (!checkAccess(editor, 1023)) return;
		editor.clearPending();
		switch (flag) {
			case 0:
			case 1:
			case 2:
				AutoSumHelper.autoAdjustTable(editor, flag, true);
				break;
			case 3: //平均行高
				AutoSumHelper.applyColumnWidthToSelection(editor);
				editor.recordAction("分布行");
				break;
			case 4: //平均列宽
				AutoSumHelper.applyRangeFormatToSelection(editor);
				editor.recordAction("分布列");
				break;
			default:
				break;
		}
		refreshEditor(editor, 15);

	}

	/**
	 * 表格标题行
	 */
	@Override
	public void toggleHeaderRow(TextEditor editor) {

		if (!checkAccess(editor, 1023)) return;
		editor.beginUpdate();
		editor.clearPending();
		RangeEditor.updateRowFlagsForRange(editor.getDocument(), BorderResolver.getSelectionRanges(editor));
		editor.recordAction("表格标题行");
		editor.endUpdate();
		refreshEditor(editor, 15);

	}

	/**
	 * 绘制斜线表头
	 */
	@Override
	public void drawDiagonalHeader(TextEditor editor, Vector vec) {

		if (!editor.getApp().getFeatures().supports(216)) {
			return;
		}
		if (!checkAccess(editor, 1023)) return;
		editor.beginUpdate();
		editor.clearPending();
		BorderApplier.applyDiagonalHeader(editor, vec);
		editor.recordAction("绘制斜线表头");
		editor.endUpdate();
		// Runs after the refresh; the cast assumes the editor is a DocumentPane, so any other
		// editor type fails here.
		refreshEditor(editor, 15);
		((DocumentPane) editor).getImeSecondary().notifyEvent(68, vec);
		((DocumentPane) editor).setInputFlag(false);
	}

	/**
	 * 表格转文本
	 */
	@Override
	public void convertToText(TextEditor editor, final Object cp) {
		TableTextConverter.convertTableToTextFromInput(editor, cp);
	}

	/**
	 * 文本转表格
	 */
	@Override
	public void convertToTableLayout(TextEditor editor, final Object cp) {
		TableTextConverter.convertSelectionToTableLayout(editor, cp);
	}

	/**
	 * 排序
	 */
	@Override
	public void sortRows(TextEditor editor, Object option) {

		ArrayList optnList = (ArrayList) option;
		// A sixth option set to true sends the whole option list to the list-based sort, with no
		// access check or table lookup here.
		boolean b = optnList.size() > 5 ? ((Boolean) optnList.get(5)).booleanValue() : false;
		if (b) {
			sortWithList(editor, optnList);
			return;
		}

		if (!checkAccess(editor, 1023)) return;
		long[] ranges = BorderResolver.getSelectionRanges(editor);
		TableObject table = (TableObject) TableLocator.getTableAt(
				ranges[0] == ranges[1] ? ranges[0] : ranges[ranges.length - 1] - 1L, editor.getDocument());
		if (table != null) {
			boolean dividable = false;
			if (optnList.size() >= 2) {
				Object obj = optnList.get(1);
				if (obj instanceof Boolean) {
					dividable = (Boolean) obj;
				}
			}

			editor.beginUpdate();
			// The dividable option keeps pending input from being cleared before the sort.
			if (!dividable) {
				editor.clearPending();
			}

			RangeAttributes ranges2 = (RangeAttributes) optnList.get(0);
			if (new RangePaster().paste(editor, table, ranges2, editor.getIndex())) {
				if (ranges2 != null && editor.getApp().viewMode == 1) {
					IShapeMediator mediator = editor.getShapeMediator();
					if (mediator != null) {
						SolidObjectModel model = (SolidObjectModel) mediator.getModel();
						if (model != null) {
							// 关闭排序范围内正在运行的OLE对象
							long start1 = table.getSegment(ranges2.minRow).getStartOffset();
							ISolidObject[] shapes = model.getObjectsInRange(start1,
									table.getSegment(ranges2.maxRow).getEndOffset() - start1);
							if (shapes != null) {
								for (int i = 0; i < shapes.length; i++) {
									if (shapes[i].getDataByPointer() instanceof OleObject) {
										OleObject ole = (OleObject) shapes[i].getDataByPointer();
										if (ole.isOleRunning()) {
											ole.setOleRunning(false);
											ole.opOleObject(3);
										}
									}
								}
							}
						}
					}
				}
				editor.recordAction("排序");
			}

			editor.endUpdate();
			refreshEditor(editor, 15);
		}
	}

	/**
	 * 排序
	 */
	@Override
	public void sortWithList(TextEditor editor, ArrayList optnList) {

		if (!checkAccess(editor, 1023)) return;

		boolean dividable = false;
		boolean covered = false;
		Object obj = optnList.get(4);
		if (obj instanceof Boolean) {
			dividable = (Boolean) obj;
		}
		// The covered flag is read only when the list has at least ten entries; index 4 is always
		// read, so shorter lists must still have five entries.
		if (optnList.size() >= 10) {
			Object obj2 = optnList.get(9);
			if (obj2 instanceof Boolean) {
				covered = (Boolean) obj2;
			}
		}

		editor.beginUpdate();
		if (!dividable) editor.clearPending();
		// The sorting flag is switched off only for the duration of the sort when covered is set,
		// and always switched back on afterwards, even when the sort reports no change.
		if (covered) {
			editor.getDocument().setSortingMode(false); //设置排序标志
		}
		boolean sorted = new SortOperation().sort(editor, optnList);
		if (covered) {
			editor.getDocument().setSortingMode(true);
		}
		if (sorted) {
			editor.recordAction("排序");
		}
		editor.endUpdate();
		refreshEditor(editor, 15);
	}

	@Override
	public void setRangeBounds(TextEditor editor, Object obj) {

		if (!checkAccess(editor, 1023)) return;

		ArrayList list = (ArrayList) obj;
		Long val = (Long) list.get(0);
		// A null first entry skips both the removal and the addition; the second table offset is
		// added only after the first is removed.
		if (val != null) {
			editor.getRangeOps().removeTable(val);
			if (list.size() > 1) {
				Long next = (Long) list.get(1);
				if (next != null) {
					editor.getRangeOps().addTable(next);
				}
			}
		}
		refreshEditor(editor, 15);
	}

	/**
	 * 表格升序降序
	 */
	@Override
	public void sortByOrder(TextEditor editor, boolean bAscent) {

		if (!checkAccess(editor, 1023)) return;
		editor.clearPending();
		long[] ranges = BorderResolver.getSelectionRanges(editor);
		if (RangePaster.pasteRange(editor,
				(TableObject) TableLocator.getTableAt(ranges[0] == ranges[1] ? ranges[0] : ranges[ranges.length - 1] - 1L, editor.getDocument()),
				AutoSumHelper.getCellIndex(editor), bAscent, editor.getIndex())) {
			editor.recordAction(bAscent ? "递增排序" : "递减排序");
		}
		refreshEditor(editor, 15);
	}

	/**
	 * 编辑公式栏
	 */
	@Override
	public void openFormulaBar(TextEditor editor, Object rtc) {

		AppContext2 ar = editor.getApp();
		BorderResolver.resetSheetView(ar);

		long cv = editor.getSelectionStart();
		DocumentModel doc = editor.getDocument();
		PageLayout page = BorderResolver.findItemForRange(editor, BorderResolver.getSelectionRanges(editor)).findLayoutAt(cv, doc);

		// For a protected page, choosing answer 2 in the dialog restores the state and stops; any
		// other answer continues with calculating switched on.
		if(page.getAttributes().isProtectedPage()) {
			if (MessageBox.show("w21060") == 2) {
				CalcContext.restoreState(ar);
				return;
			}
			CalcContext.setCalculating(true);
		}

		// When confirmAndRestore returns true, the formula bar is not opened and the document is
		// not refreshed.
		if (BorderResolver.confirmAndRestore(editor))
			return;

		editor.suspendUpdates(false);

		if (page.getAttributes().isEditable()) {
			// The formula bar is created once per application context and reused after that.
			if (ar.formulaBar == null) {
				ar.formulaBar = new FormulaBar(ar);
			}
			ar.formulaBar.redo();
		} else {
			ReflectUtil.newInstanceWithArgs("g.a4.h.k.c", ar, ar.getAppName(), true);
		}
		doc.refresh();

	}

	/**
	 * 重绘
	 */
	@Override
	public void repaintView(TextEditor editor) {
		editor.repaint();
		refreshEditor(editor, 2);
	}

	/**
	 * 表格属性
	 */
	@Override
	public void applyTableProperties(TextEditor editor, Object fmt) {

		if (!checkAccess(editor, 1023)) return;
		editor.beginUpdate();
		editor.clearPending();
		setTableProperties(editor, fmt);
		editor.recordAction("表格属性");
		editor.endUpdate();
		refreshEditor(editor, 15);

	}

	protected void setTableProperties(TextEditor editor, Object obj) {
		BorderApplier.applyTableProperties(editor, obj);
	}

	/**
	 * 表格换行
	 */
	@Override
	public void applyCellWrap(TextEditor editor, Object fmt) {

		if (!checkAccess(editor, 1023)) return;
		editor.beginUpdate();
		editor.clearPending();
		BorderApplier.applyAlignment(editor, fmt);
		editor.recordAction("表格换行");
		editor.endUpdate();
		refreshEditor(editor, 15);
	}

	/**
	 * 表格选项
	 */
	@Override
	public void applyTableOptions(TextEditor editor, Object fmt) {

		if (!checkAccess(editor, 1023)) return;
		editor.beginUpdate();
		editor.clearPending();
		BorderApplier.applyLevelsFor(editor, fmt);
		editor.recordAction("表格选项");
		editor.endUpdate();
		refreshEditor(editor, 15);
	}

	/**
	 * 边框和底纹
	 */
	@Override
	public void applyBordersAndShading(TextEditor editor, Object o) {

		if (!editor.getApp().getFeatures().supports(507)) {
			return;
		}

		if (!checkAccess(editor, 1023)) return;
		editor.beginUpdate();
		editor.clearPending();
		BorderApplier.applyToRanges(editor, o);
		editor.recordAction("边框和底纹");
		editor.endUpdate();
		refreshEditor(editor, 15);
		((DocumentPane) editor).getImeSecondary().notifyEvent(30, o);
		((DocumentPane) editor).setInputFlag(false);
	}

	/**
	 * 行高
	 *
	 * @param size     高度
	 */
	@Override
	public void setRowHeight(TextEditor editor, ContainerNode dragline, float size) {

		if (!checkAccess(editor, 1023)) return;
		editor.clearPending();
		editor.beginUpdate();
		RangeEditor.adjustSeriesValue(size, dragline);

		// 关闭范围内正在运行的OLE对象
		if(editor.getApp().viewMode==1) {
			IShapeMediator mediator = editor.getShapeMediator();
			if(mediator!=null){
				SolidObjectModel model = (SolidObjectModel)mediator.getModel();
				if(model != null){
					ShapeNode item = (ShapeNode) dragline.getContent();
					long start = dragline.getStartOffset();
					ISolidObject[] shapes = model.getObjectsInRange(start, item.getEndOffset() - start);
					if (shapes != null) {
						for (int i = 0; i < shapes.length; i++) {
							if (shapes[i].getDataByPointer() instanceof OleObject) {
								OleObject ole=(OleObject)shapes[i].getDataByPointer();
								if(ole.isOleRunning()){
									ole.setOleRunning(false);
									ole.opOleObject(3);
								}
							}
						}
					}
				}
			}
		}

		// Here endUpdate comes before recordAction, the reverse of the order used by the other
		// commands.
		editor.endUpdate();
		editor.recordAction("行高");
		refreshEditor(editor, 0);

	}

	@Override
	public void setColumnWidth(TextEditor editor, PageLayout page, float size, boolean multi, boolean quick, boolean add) {

		if (!checkAccess(editor, 1023)) return;
		editor.clearPending();
		editor.beginUpdate();
		// add chooses between adjusting by the given size and resizing the column directly; both
		// run inside the same update and undo label.
		if (add) {
			adjustColumnWidth(editor, page, size, multi, quick);
		} else {
			resizeColumn(editor, page, size, multi, quick);
		}
		editor.endUpdate();
		editor.recordAction("表格列宽");
		refreshEditor(editor, 0);
	}

	@Override
	public void resizeColumn(TextEditor editor, PageLayout page, float size, boolean multi, boolean quick) {

		DocumentModel doc = editor.getDocument();
		ShapeNode owner = (ShapeNode) page.getContainer().getContent();
		// The cell reference action is pushed before the change, and only when the document is
		// recording.
		if (doc.isRecording()){
			doc.pushCommand(new CellRefAction(owner));
		}

		AppContext2 ar = editor.getApp();
		JalsaLioData diagram = editor.getJalsaLio();
		// For kind 0 in view mode 2 with a JalsaLio open, the diagram shape is moved left by the
		// same size, and an undo edit is pushed so that this move is undone together with the
		// resize.
		if ((page.getTarget().getKind() == 0) && (diagram != null) && (ar.viewMode == 2)) {
			ISolidObject shape = diagram.getSolidObject();
			Command cmd = ShapeUtil.getDocumentOf(doc).getMediator().getSolidObjectUndoEdit(new ISolidObject[]{shape}, 6);
			shape.setXY(shape.getX() - size, shape.getY(), true);
			doc.pushCommand(cmd);
		}

		RangeEditor.moveSeriesPoint(editor, ar, size, page, CursorLocator.findCursorFor(owner, editor).getHeight(), quick);

		// 关闭范围内正在运行的OLE对象
		if(ar.viewMode==1) {
			IShapeMediator mediator = editor.getShapeMediator();
			if(mediator!=null){
				SolidObjectModel model = (SolidObjectModel)mediator.getModel();
				if(model != null){
					long start = owner.getStartOffset();
					ISolidObject[] shapes = model.getObjectsInRange(start, owner.getEndOffset() - start);
					if (shapes != null) {
						for (int i = 0; i < shapes.length; i++) {
							if (shapes[i].getDataByPointer() instanceof OleObject) {
								OleObject ole=(OleObject)shapes[i].getDataByPointer();
								if(ole.isOleRunning()){
									ole.setOleRunning(false);
									ole.opOleObject(3);
								}
							}
						}
					}
				}
			}
		}

	}

}
