/*
 * Carries out sheet operations that span the open workbooks: it passes a view's changes to every
 * visible document, copies and moves sheets between views, merges or exports selected sheets into
 * new workbooks, and switches the calculation mode. The fan-out helpers walk the document
 * manager's visible binders from last to first and hand each view's FormatHolder the current view.
 * Copy and move requests go through performCopyFull. It either takes the fast path at or above a
 * copy-mode threshold, or copies the sheets and then carries over formats, print setups, links and
 * recalculation. Each merge or export method builds a new workbook whose first sheet is named
 * "报告", fills the result sheets, switches to the new document and ends with writeMergeReport; the
 * type code it passes picks the link targets and the summary wording.
 */
package emo.spreadsheet;

import emo.chart.control.ChartHelper;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.ConfigStore;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.file.print.PageSetup;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetNumber;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.chart.data.ChartReloader;
import app.layout.BorderMatcher;
import app.value.CellValue;
import app.dalsavia.AppState;
import app.dalsavia.CellSyncSender;
import app.doors.model.AppOptions;
import app.doors.link.model.DoorModelOps;
import app.format2.CellStyle2;
import app.format2.DataSeries;
import app.hyperlink.dialog.BorderState;
import app.hyperlink.dialog.ExternalLinks;
import app.macro.record.support.MacroHelper;
import app.find.labels.WorkbookStrings;
import app.sheet.edit2.DoorStateCache;
import app.sheet.edit2.RefCache;
import app.sheet.paste.ClipItemFactory;
import app.sheet.edit.format.FormatHolder;
import app.sheet.fill.PrintNames;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.DocumentObserver;
import app.sheet.subtotal.TableStyleManager;
import app.sheet.calc.FormulaRecalc;
import app.sheet.calc.RecalcController;
import formula.eval.CellDrawing;
import app.ixvator.IxvaTorUtil;
import app.chart.interaction.EmbeddedShapeView;
import app.chart.interaction.SheetShapeModel;
import app.sheet.view.SheetView;
import app.sheet.border.PrintJobUtil;
import app.sync.link.SheetLinkSync;
import app.attrs.RowSpanElement;
import app.ui.sheetselect.ExportProgressDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * 工作簿之间共享的工作表操作 - 移动/复制、合并、导出等
 */
public class SheetOps {

	/**
	 * 收集各视图中与当前视图相关的区域
	 *
	 * @param sheetView SpreadsheetView    当前工作表视图
	 * @return Object[]     视图与区域交替存放的数组
	 */
	protected static Object[] collectHitRegions(SpreadsheetView sheetView, boolean remove, boolean output){
		// A missing or detached view has nothing to match against, so null is returned, the same
		// result as when no view contributes anything.
		if(sheetView == null || sheetView.isDetached()) {
			return null;
		}

		AppContext2 context = sheetView.getAppContext();
		ConfigStore config = context.getDocumentManager();
		Vector documents = config.getVisibleBinders();
		int index = documents.size();
		// In the worst case every visible document contributes a view/int[] pair, so the buffer
		// holds two slots per document.
		Object[] values = new Object[index * 2];
		int count = 0;

		// Documents are visited from the last to the first; when output is false each holder only
		// drops what it keeps for sheetView, and nothing is collected.
		while(index-- > 0){
			Document2 document = (Document2)documents.get(index);
			SpreadsheetView view = document.getView();
			FormatHolder helper = view != null ? (FormatHolder)view.getFormatHolder() : null;
			if(helper != null){
				if(output){
					int[] change = helper.hitRegionsFor(sheetView, remove);
					if(change != null){
						// Each hit is stored as the view followed by its int[] in two consecutive
						// slots, filled from slot 0 with no gaps, so the pairs end up in reverse
						// document order.
						int idx = count++;
						values[idx] = view;
						idx = count++;
						values[idx] = change;
					}
				}
				else{
					helper.clearFor(sheetView);
				}
			}
		}

		//读取完成
		if(count == 0) return null;
		// This point is reached only when at least one pair was collected; when output is false
		// count stays 0 and the method has already returned null.
		Object[] data = new Object[count];

		// Copies the non-null slots backwards into an array of exactly count entries, which keeps
		// their order: with count 4 in a buffer of 6, slots 3..0 go to data[3..0].
		for(index = count - 1, count = values.length; count-- > 0;){
			if(values[count] != null){
				data[index--] = values[count];
			}
		}
		return data;
	}


	/**
	 * 移除各视图中与当前视图相关的项
	 *
	 * @param sheetView SpreadsheetView    当前工作表视图
	 * @param changes   String[]
	 */
	protected static void removeEntries(SpreadsheetView sheetView, String[] changes){
		// A null view or an empty list of changes returns at once, without refreshing any view.
		if(sheetView == null || changes == null || changes.length == 0) {
			return;
		}

		AppContext2 context = sheetView.getAppContext();
		ConfigStore config = context.getDocumentManager();
		Vector vector = config.getVisibleBinders();
		int index = vector.size();
		// Every visible document whose view has a FormatHolder removes its entries for sheetView;
		// afterwards all holders are refreshed through refreshAllViews.
		while(index-- > 0){
			Document2 document = (Document2)vector.get(index);
			SpreadsheetView view = document.getView();
			FormatHolder helper = view != null ? (FormatHolder)view.getFormatHolder() : null;
			if(helper != null){
				helper.removeFor(sheetView);
			}
		}

		//刷新其它视图
		refreshAllViews(context);
	}



	/**
	 * 同步各视图中的重命名
	 * @param sheetView SpreadsheetView    当前视图
	 * @param newName   String             新名称
	 * @param oldName   String             原名称
	 */
	protected static void renameTarget(SpreadsheetView sheetView, String newName, String oldName){
		// Both names must be non-empty, otherwise no holder is told about the rename.
		if(sheetView == null || newName == null || newName.length() == 0
							 || oldName == null || oldName.length() == 0){
			return;
		}
		AppContext2   context     = sheetView.getAppContext();
		ConfigStore   config      = context.getDocumentManager();
		Vector   documents = config.getVisibleBinders();
		int           index       = documents.size();
		while(index-- > 0){
			Document2 document = (Document2)documents.get(index);
			SpreadsheetView   view      = document.getView();
			FormatHolder   helper    = view != null ? (FormatHolder)view.getFormatHolder() : null;
			if(helper != null){
				// Each holder rewrites its references from oldName to newName for sheetView.
				helper.renameFor(sheetView, newName, oldName);
			}
			// The print-name lookup runs for every document, including one whose getView returned
			// null, and reloads whatever PrintNames it finds.
			PrintNames printNames = PrintNames.find(view);
			if(printNames != null){
				printNames.reload();
			}
		}
	}

	/**
	 * Asks the FormatHolder of every visible document to refresh its data tied to sheetView; a
	 * null view does nothing.
	 */
	static void refreshShapes(SpreadsheetView sheetView){
		if(sheetView == null){return;}
		AppContext2              context = sheetView.getAppContext();
		ConfigStore               config  = context.getDocumentManager();
		Vector    documents = config.getVisibleBinders();
		int                      count   = documents.size();
		while(count-- > 0){
			Document2 helper  = (Document2)documents.get(count);
			SpreadsheetView view    = helper.getView();
			FormatHolder associate = (FormatHolder)(view != null ? view.getFormatHolder() : null);
			if(associate != null){
				associate.refreshFor(sheetView);
			}
		}
	}

	/**
	 * 复制工作表
	 *
	 * @param src SpreadsheetView
	 * @param dst SpreadsheetView
	 */
	public static int[] copyShapes(SpreadsheetView src, SpreadsheetView dst){
		// Copies every sheet of src into dst with position -1.
		return copyShapesFrom(src, src.getSheets(), dst, -1);
	}

	/**
	 * Same as copyShapes, but forwards pos.
	 */
	public static int[] copyShapesAt(SpreadsheetView src, SpreadsheetView dst, int pos){
		return copyShapesFrom(src, src.getSheets(), dst, pos);
	}

	/**
	 * 复制源视图的全部工作表
	 *
	 * @param src SpreadsheetView
	 * @param maps Vector
	 * @param dst SpreadsheetView
	 */
	public static int[] copyShapesFrom(SpreadsheetView src, Vector maps, SpreadsheetView dst, int pos){
		// Always copies src's full sheet list with checkProte false, so the destination holder's
		// refreshAfterCopy can run.
		return copyShapesCore(src, src.getSheets(), dst, pos, false);
	}

	/**
	 * 复制若干工作表
	 *
	 * @param src SpreadsheetView
	 * @param maps Vector
	 * @param dst SpreadsheetView
	 */
	public static int[] copyShapesCore(SpreadsheetView src, Vector maps, SpreadsheetView dst, int pos, boolean checkProte){
		// Returns null without copying when either view is null, when dst.checkAction rejects the
		// sheets, or otherwise the int[] from performCopy.
		if(src == null || dst == null) {
			return null;
		}
		//校验
		SheetModel2[] array = new SheetModel2[maps.size()];
		maps.toArray(array);
		// A non-null result from checkAction means the destination refused the sheets, so nothing
		// is copied.
		if(dst.checkAction(null, null, array, null, true, 80, true) != null) {
			return null;
		}

		// The destination document's updating flag is switched off during the copy and the saved
		// value is put back before returning.
		boolean update = dst.isUpdating();
		dst.getDocument().setUpdating(false);
		// Only a source that has a FormatHolder leads to refreshAfterCopy on the destination.
		boolean holder = src.getFormatHolder() != null;
		SheetContent[] contents = new SheetContent[maps.size()];
		maps.toArray(contents);
		// Calls performCopy with target position -1 and type 0; the caller's pos travels as
		// performCopy's copyMode argument.
		int[] ids = performCopy(src, contents, dst, -1, 0, false, pos);
		FormatHolder associate = (FormatHolder)dst.getFormatHolder();
		// The post-copy refresh is skipped when checkProte is true or when either view lacks a
		// holder.
		if(holder && associate != null && !checkProte){
			associate.refreshAfterCopy();
		}
		RecalcController.refresh(dst);
		dst.getDocument().setUpdating(update);
		return ids;
	}

	/**
	 * 另存新建工作表
	 *
	 * @param src SpreadsheetView
	 * @param dst Document2
	 */
	public static void saveSheetAs(SpreadsheetView src, Document2 dst){
		// Only the sheets selected in src are saved into the other document.
		SheetModel2[] array = src.getSelectedCells();
		//校验
		if(src.getValuesWithData(array, null, false, 80) != null) {
			return;
		}

		AppContext2 context = src.getAppContext();
		// Refreshing stays off across creation, copy and document switch, and is turned back on
		// only after switchTo.
		context.setRefreshing(false);
		//创建
		String name = AppState.getCurrentSheetName(context);
		// With no dst, a new document named after the current sheet name is created and wrapped in
		// a CellEditor2.
		CellEditor2 handler = new CellEditor2(dst != null ? dst : context.getDocumentManager().createNamed(name, 0));
		//复制
		copyWithName(src, array, handler, "", false, true);
		Document2 document = handler.getDocument();
		// Only a newly created document is prepared for saving and attached to its holder; a given
		// dst is used as it is.
		if(dst == null){
			document.prepareForSave();
			handler.getDocHolder().attachDocument(document);
		}
		context.getDocumentManager().switchTo(document, null);
		context.setRefreshing(true);
        // The macro step is recorded after the new document is active.
        MacroHelper.recordSaveAs(context);
	}

	/**
	 * Refreshes the FormatHolder of every visible document; it returns early when there is no
	 * document manager or no visible binders.
	 */
	static void refreshAllViews(AppContext2 context){
		if(context.getDocumentManager() == null){
			return;
		}
		Vector documents = context.getDocumentManager().getVisibleBinders();
		if(documents == null || documents.size() <= 0){
			return;
		}
		int count = documents.size();
		while(count-- > 0){
			SpreadsheetView view = ((Document2)documents.get(count)).getView();
			FormatHolder helper = (FormatHolder)(view != null ? view.getFormatHolder() : null);
			if(helper != null){
				helper.refresh();
			}
		}
	}

	/**
	 * 移动工作表到新文档
	 *
	 * @param src SpreadsheetView
	 * @param doc Document2
	 */
	public static void saveSheetMoved(SpreadsheetView src, Document2 doc){
		// An empty selection shows message w10146 and nothing is copied.
		SheetModel2[] array = src.getSelectedCells();
		if(array == null || array.length == 0){
			MessageBox.show("w10146");
			return;
		}
		//校验
		if(src.getValuesWithData(array, null, true, 80) != null) {
			// A non-null result from getValuesWithData (here with its flag true) cancels the
			// operation.
			return;
		}

		AppContext2 context = src.getAppContext();
		//创建
		CellEditor2 handler = new CellEditor2(doc != null ? doc : context.getDocumentManager().createNamed(AppState.getCurrentSheetName(context), 0));
		// Unlike saveSheetAs, the macro step is recorded before the copy runs.
		MacroHelper.recordMoveOut(context);
		//复制
		copyWithName(src, array, handler, "", true, true);
		Document2 document = handler.getDocument();
		// Only a newly created document is prepared for saving and attached; the result is then
		// activated.
		if(doc == null){
			document.prepareForSave();
			handler.getDocHolder().attachDocument(document);
		}
		context.getDocumentManager().switchTo(document, null);
	}

	/**
	 * Copies all of src's sheets, not only the selected ones, into a CellEditor2 built over doc,
	 * or over src's own document when doc is null, and returns that view.
	 */
	public static SpreadsheetView createSheetCopy(SpreadsheetView src, Document2 doc){
		Vector vSheets = src.getSheets();
		SheetModel2[] array = new SheetModel2[vSheets.size()];
		vSheets.toArray(array);
		// A workbook with no sheets shows message w10146 and returns null.
		if(array == null || array.length == 0){
			MessageBox.show("w10146");
			return null;
		}

		AppContext2 context = src.getAppContext();
		//创建
		CellEditor2 handler = new CellEditor2(doc != null ? doc : src.getDocument(), true);
		MacroHelper.recordMoveOut(context);
		//复制
		copyWithName(src, array, handler, "", true, true);

		return handler;
	}

    //*******************************************************合并功能开始**************************************************

	/**
	 * 合并所有选中的工作表到一张总表
	 *
	 * @param context        主要是为了创建合并表用
	 * @param selectionItems Vector  工作簿及其选中工作表的集合
	 * @param startRow       int     第一个表之后从哪一行开始复制
	 */
	public static void mergeWorkbooksToSheet(AppContext2 context, Vector selectionItems, int startRow){
		//创建合并报告
		CellEditor2 handler    = new CellEditor2(context.getDocumentManager().
															createNamed(AppState.getCurrentSheetName(context), 0));
		// The report sheet is created first, so it sits at index 0 of the new workbook, before the
		// "总表" sheet.
		SheetModel2             sheet         = handler.createShape();
		handler.setFlags(2097152L);
		handler.renameSheet(sheet, "报告");
		//结果统计信息
		Vector report         = new Vector();
		SheetModel2         resultItem     = null;
		int              allSuccess     =  0; //成功的工作表
		int              allFailure     =  0; //失败的工作表
		int              successRows    = 0; //成功合并的数据行
		SpreadsheetView  preData        = null;
		// selectionItems holds a SpreadsheetView followed by the SheetModel2 items chosen from it;
		// preData must already be set when a sheet arrives, because its names are read without a
		// null check.
		Object[]         items          = new Object[selectionItems.size()];
		selectionItems.toArray(items);
		for(Object eachData: items){
			if(eachData instanceof SpreadsheetView){
				preData = (SpreadsheetView)eachData; //对应当前工作簿
				continue;
			}

			//当前是选中的某个工作表
			SheetModel2 currSheet    = (SheetModel2)eachData;
			// The first successful sheet is copied from row 0 with its header; later ones start at
			// startRow - 1, so startRow 2 skips row 0 of each later sheet.
			int    sourceRow = successRows == 0 ? 0 : startRow - 1; //从源表的哪一行开始
			int    endRow    = currSheet.getRowCount();
			int    endCol    = currSheet.getColumnCount();
			String[]    resultMessage  = new String[4];
			resultMessage[0] = preData.getDisplayName();//工作簿名
			resultMessage[1] = currSheet.getName();//工作表名
			String filePath = preData.getName();
			// The workbook file must still exist on disk; otherwise the sheet is reported with
			// message 1 and skipped.
			boolean isWorkBookExit = new File(filePath).exists();
			if(!isWorkBookExit){
				allFailure++;
				resultMessage[2] = WorkbookStrings.resultMessages[1];
				report.add(resultMessage);
				continue;
			}

			// Negative row or column counts mark an empty source sheet, reported with message 2.
			if(endRow < 0 || endCol < 0){//源表是空表
				allFailure++;
				resultMessage[2] = WorkbookStrings.resultMessages[2];
				report.add(resultMessage);
				continue;
			}
			// A start row past the last row leaves nothing to copy: startRow 5 on a 3-row sheet
			// gives sourceRow 4 >= 3, reported with message 3.
			if(sourceRow >= endRow){//开始行已经超过源表的末尾
				allFailure++;
				resultMessage[2] = WorkbookStrings.resultMessages[3];
				report.add(resultMessage);
				continue;
			}
			// Checks the merged row total before writing: successRows 1048000 plus endRow 700
			// minus sourceRow 1 gives 1048699, which is over the limit, so the sheet fails with
			// message 4.
			if(successRows + endRow - sourceRow > 1048576){//合并表的数据行超过上限
				allFailure++;
				resultMessage[2] = WorkbookStrings.resultMessages[4];
				report.add(resultMessage);
				continue;
			}
			// Column 0 of the result holds the source title and the data moves one column right,
			// so sheets wider than 16383 columns are rejected.
			if(endCol > 16383){//列数超过上限
				allFailure++;
				resultMessage[2] = WorkbookStrings.resultMessages[5];
				report.add(resultMessage);
				continue;
			}

			allSuccess++;
			resultMessage[2] = WorkbookStrings.resultMessages[0];
			// The target location is recorded before the rows are written, using the current
			// successRows as the first row of this block.
			resultMessage[3] = "总表".concat("!").concat(SheetUtils.getRangeText(1, successRows, endCol, endRow - sourceRow));
			report.add(resultMessage);

			// The result sheet is created lazily at the first successful sheet, and only that
			// sheet's column widths are carried over, each moved one column right.
			if(resultItem == null){
				resultItem = handler.createShape();
				handler.setFlags(2097152L);
				handler.renameSheet(resultItem, "总表");
				int            defWidth     = currSheet.getColumnWidthDefault();
				int            resDefWidth  = resultItem.getColumnWidthDefault();
				for(int i = 0; i < endCol; i++){
					SheetNumber columnStyle = currSheet.getColumnFormat(i);
					if(columnStyle != null){
						int styleWidth = columnStyle.getWidth();
						// Only widths that differ from the result sheet's default are set
						// explicitly.
						if(styleWidth != resDefWidth){
							resultItem.setColumnWidth(i + 1, styleWidth, false, null);
						}
					}
					else if(defWidth != resDefWidth){
						resultItem.setColumnWidth(i + 1, defWidth, false, null);
					}
				}
			}

			//区域平移到合并表的对应行，列右移一列
			Vector sheetRanges = currSheet.getRangeList();
			if(sheetRanges != null){
				Vector resultFormatRanges = resultItem.getRangeList();
				int count = sheetRanges.size();
				for(int i = 0; i < count; i++){
					CellRange range = (CellRange)sheetRanges.elementAt(i);
					int left = range.getLeft();
					int top = range.getTop();
					int right = range.getRight();
					int bottom = range.getBottom();
					if(left >= sourceRow && right <= endRow && bottom < 16383){
						CellRange moved = new CellRange(left + successRows - sourceRow, top + 1, right + successRows - sourceRow, bottom + 1);
						if(resultFormatRanges == null){
							resultFormatRanges = new Vector();
						}
						resultFormatRanges.add(moved);
					}
				}
				// The updated range list is stored back on the result sheet.
				resultItem.setRangeList(resultFormatRanges);
			}

			// Builds "[book]Sheet" from the workbook display name up to its last dot; a display
			// name without a dot makes lastIndexOf return -1 and substring throw.
			String rowTitle = "[".concat(preData.getDisplayName().substring(0, preData.getDisplayName().lastIndexOf("."))).concat("]").
					concat(currSheet.getName());
			// Each copied source row writes the title into column 0 and its cells into column j +
			// 1 of row successRows.
			for(int i = sourceRow; i < endRow; i++){
				resultItem.setCellObject(successRows, 0, rowTitle); //如[工作簿]Sheet1
				int count = currSheet.getColumnCountForRow(i);
				for(int j = 0; j < count; j++){
					// Styled cells are first copied through adjustWithStyles; the plain value
					// written further down replaces the cell's object afterwards.
					if(currSheet.getCellStyle(i, j) != null){
						CellData val = currSheet.getCellObject(i, j);
						if(val != null && val instanceof AttributeCell){
							resultItem.setCellData(successRows, j + 1, (CellData)((AttributeCell)val).adjustWithStyles(
																								 currSheet,
																								 -1,
																								 resultItem,
																								 -1,
																								 0x30000000,
																								 false,
																								 preData,
																								 handler));

						}
					}
					// Computed and special values are reduced to plain display values, so the
					// merged sheet holds values, not live objects.
					Object orgVal = currSheet.getCellObject2(i, j);
					if(orgVal != null){
						if(orgVal instanceof CellValue){
							orgVal = ((CellValue)orgVal).getDisplayValue();
						}
						else if(orgVal instanceof RowSpanElement){
							orgVal = ((RowSpanElement)orgVal).getText();
						}
						else if(orgVal instanceof DataSeries){
							orgVal = ((DataSeries)orgVal).getValueFor(currSheet.getOwnerId());
						}

						resultItem.setCellObject(successRows, j + 1, orgVal);
					}
				}
				// successRows is both the next target row and the running count of merged rows
				// passed to the report.
				successRows++;
			}
		}

		// The result workbook is prepared, attached and activated before the report sheet is
		// written, and type 0 picks the wording for merged rows.
		Document2 document = handler.getDocument();
		document.prepareForSave();
		handler.getDocHolder().attachDocument(document);
		context.getDocumentManager().switchTo(document, null);
		writeMergeReport(sheet, allSuccess, allFailure, successRows, report, 0);
	}

	/**
	 * Writes the report sheet: a header row at row 3, one row per result, links in the location
	 * column, an AutoFilter over the table and a bold summary in cell (1,1); type 0/1 are merges,
	 * 2 is copy-by-mode and 3 is export to a folder.
	 */
	private static void writeMergeReport(SheetModel2 sheet, int allSuccess, int allFailure, int successRows, Vector report, int type){
		CellEditor2 handler     = (CellEditor2)sheet.getSheet();
		// The sheet's object list is saved here and restored with applySelections at the end,
		// after all writes are done.
		Vector    saveObjList = sheet.getObjectList();
		AppContext2   context     = handler.getAppContext();
		int           sheetIndex  = handler.indexOfSheet(sheet);
		// The report sheet is selected and refreshed before writing so that it is the active sheet
		// of the new workbook.
		handler.selectIndex(sheetIndex);
		handler.refreshCellsWithFlags(new int[]{sheetIndex}, 1048576L);
		handler.getAppContext().getEngine().refreshDocument(handler.getAppContext(), false);
		//报告表头加在结果前面
		int          resultLength = report.size();
		// Works on a clone so that report keeps its own order; the header row is inserted at index
		// 0.
		Vector title  = (Vector)report.clone();
		title.add(0, new String[]{"工作簿",
								  "工作表",
								  "合并状态",
								  "合并位置"});

		String[]     temp;
		BorderState borderState;
		// For type 3 the loop covers one row fewer than title holds, leaving out report's last
		// entry, which the type-3 block below writes after the filter area.
		int tmpLength = resultLength + 1;
		if(type == 3){
			tmpLength = resultLength;
		}
		for(int i0 = 0; i0 < tmpLength; i0++){
			temp = (String[])title.elementAt(i0);
			for(int i = 0; i < temp.length; i++){
				if(temp[i] != null){
					// In every row but the header, the last column becomes a hyperlink placed at
					// row i0 + 3, so the first result lands on row 4 under the header on row 3;
					// null entries, such as a failed sheet's location, are skipped.
					if(i == temp.length - 1 && i0 != 0){ //报告中的"位置"增加链接
						borderState  = new BorderState(context);
						// For folder exports the stored text is a file path and is passed straight
						// to the link with target kind 0.
						if(type == 3){
							//导出到文件夹时位置是绝对路径
							borderState.setTarget(context, 0, temp[i]);
						}
						else if(type == 2){
							// Type 2 stores only a sheet name, so the link points at its cell A1.
							borderState.setTarget(context, 1,
												   ExternalLinks.formatSheetRef(
														     temp[i]) + "!A1");
						}
						else{
							// Types 0 and 1 store "name!range": the text is split at the first
							// '!', the name goes through formatSheetRef and the "!range" part is
							// added back unchanged.
							int i4 = temp[i].indexOf("!");
							String eioName = temp[i].substring(0, i4);
							String result = temp[i].substring(i4);
							borderState.setTarget(context, 1,
												   ExternalLinks.formatSheetRef(
														     eioName).concat(result));
						}
						borderState.setSheet(sheet);
						borderState.setText(temp[i]);
						borderState.setNewWindow(false);
						borderState.setUnderline(true);
						borderState.setColored(true);
						borderState.setTooltip(null);
						borderState.setTargetType(0);
						borderState.setLinkMode(0);
						sheet.setRangeBorder(i0 + 3, i + 1, i0 + 3, i + 1, borderState, null);
					}
					else{
						sheet.setCellObject(i0 + 3, i + 1, temp[i]);
					}
				}
			}
		}
		//加上筛选
		TableStyleManager source = (TableStyleManager)handler.findEntry(10);
		if(source == null){
			new TableStyleManager(handler);
		}
		// The filter spans rows 3 to 3 + tmpLength - 1 and columns 1 to 4; with 5 results and the
		// header that is rows 3 to 8.
		AutoFilter sheetHander = new AutoFilter(sheet, new CellRange(3, 1, 3 + tmpLength - 1, 4), true,
						      null,
						      false);

		// The summary cell gets a bold 12-point style with alignment 1, applied after the text is
		// set.
		CellStyle2 tip = (CellStyle2)(new CellStyle2(sheet)).clone();
		tip.setBold(true);
		tip.sizeSet = true;
		tip.fontSize = 12f;
		// Types 2 and 3 report copied sheets (and for type 3 the number of workbooks produced),
		// while types 0 and 1 report merged data rows.
		if(type != 1 && type != 0){
			if(allFailure == 0){
				if(type == 3){ //不合表导出
					sheet.setCellObject(1, 1, "报告：成功合并 " + allSuccess + " 个工作表，" + "共 " + "生成 " + successRows + " 个工作簿" + "。");
				}
				else{
					// Cutting the last character from " 个工作表，" drops the trailing comma, so the
					// sentence ends with a full stop instead.
					sheet.setCellObject(1, 1, "报告：成功合并 " + allSuccess + " 个工作表，".substring(0, " 个工作表，".length() - 1) + "。");
				}
			}
			else if(type == 3){
				sheet.setCellObject(1, 1, "报告：成功合并 " + allSuccess + " 个工作表，" + "共 " + "生成 " + successRows + " 个工作簿" + "，" + "失败 " + " " + allFailure + " "
									+ " 个工作表，".substring(0, " 个工作表，".length() - 1) + "。");
			}
			else{
				sheet.setCellObject(1, 1, "报告：成功合并 " + allSuccess + " 个工作表，" + "失败 " + " " + allFailure + " "
									+ " 个工作表，".substring(0, " 个工作表，".length() - 1) + "。");
			}
			// For type 3 the last report entry is written one row below the filter's last row,
			// outside the filtered table, and its path gets link mode 1.
			if(type == 3){
				//最后一行(结果文件夹)放在筛选区域之后
				temp = (String[])report.lastElement();
				int tempLen = temp.length;
				int currRow = sheetHander.getArea().getLastRow();
				for(int i4 = 1; i4 <= tempLen; i4++){
					if(i4 == tempLen){
						borderState  = new BorderState(context);
						borderState.setSheet(sheet);
						borderState.setTarget(context, 0, temp[i4 - 1]);
						borderState.setText(temp[i4 - 1]);
						borderState.setNewWindow(false);
						borderState.setUnderline(true);
						borderState.setColored(true);
						borderState.setTooltip(null);
						borderState.setTargetType(0);
						borderState.setLinkMode(1);
						sheet.setRangeBorder(currRow + 1, i4, currRow + 1, i4, borderState, null);
					}
					else{
						sheet.setCellObject(currRow + 1, i4, temp[i4 - 1]);
					}
				}
			}
		}
		else{//合表提示语
			if(allFailure != 0){
				sheet.setCellObject(1, 1, "报告：成功合并 " + allSuccess + " 个工作表，" + "失败 " + allFailure + " " + "个" + "，" + "共 " + successRows + " 行数据。");
			}
			else{
				sheet.setCellObject(1, 1, "报告：成功合并 " + allSuccess + " 个工作表，" + "共 " + successRows + " 行数据。");
			}
		}
		tip.alignSet = true;
		tip.alignment = 1;
		sheet.setCellStyle(1, 1, tip, null);
		// The active view gets a DocumentObserver as its hit handler when it has none.
		SheetView view = (SheetView)context.getActiveView();
		if(view != null && view.getHitHandler() == null){
			view.setHitHandler(new DocumentObserver(view));
		}
		sheet.applySelections(saveObjList, true);
	}


	/**
	 * 合并工作表，同名工作表合并到结果工作簿的同一张表
	 *
	 * @param context        主要是为了创建合并表用
	 * @param selectionItems Vector  工作簿及其选中工作表的集合
	 * @param startRow       int     非空目标表从哪一行开始复制
	 */
	public static void mergeSheetsToSheet(AppContext2 context, Vector selectionItems, int startRow){
		//创建合并报告
		CellEditor2 handler    = new CellEditor2(context.getDocumentManager().createNamed(AppState.getCurrentSheetName(context), 0));
		SheetModel2             sheet         = handler.createShape();
		handler.setFlags(2097152L);
		handler.renameSheet(sheet, "报告");
		//结果统计信息
		Vector report         = new Vector();
		int              allSuccess     = 0; //成功的工作表
		int              allFailure     = 0; //失败的工作表
		SpreadsheetView  preData        = null;
		String           sumSheetName   = null;
		Object[]         items          = new Object[selectionItems.size()];
		selectionItems.toArray(items);
		for(Object eachData: items){
			if(eachData instanceof SpreadsheetView){
				preData = (SpreadsheetView)eachData; //对应当前工作簿
				continue;
			}

			//当前是选中的某个工作表
			SheetModel2 currSheet    = (SheetModel2)eachData;
			SheetModel2 resultItemTmp = null;
			String      currSheetName = currSheet.getName();
			//与报告表同名时换一个名称
			if(currSheetName.equals("报告")){
				if(sumSheetName == null){
					sumSheetName = context.getDocumentManager().uniqueName(handler.getDocument(), 0, currSheetName, resultItemTmp);
				}
				currSheetName = sumSheetName;
			}
			int successRows = 0; //已合并到该表的数据行
			// When a result sheet of that name exists, its row count becomes the next free row,
			// with negative counts treated as 0.
			if(handler.getSheetByName(currSheetName) != null){//存在
				resultItemTmp = handler.getSheetByName(currSheetName);
				successRows = resultItemTmp.getRowCount();
				if(successRows < 0){
					successRows = 0;
				}
			}
			// The header row is kept only when the target sheet is still empty; otherwise copying
			// starts at startRow - 1.
			int sourceRow = successRows == 0 ? 0 : startRow - 1; //从源表的哪一行开始
			int endRow  = currSheet.getRowCount();
			int endCol      = currSheet.getColumnCount();
			String[]    resultMessage  = new String[4];
			resultMessage[0] = preData.getDisplayName();
			resultMessage[1] = currSheet.getName();
			String filePath = preData.getName();
			boolean isWorkBookExit = new File(filePath).exists();
			if(!isWorkBookExit){
				allFailure++;
				resultMessage[2] = WorkbookStrings.resultMessages[1];
				report.add(resultMessage);
				continue;
			}

			if(endRow < 0 || endCol < 0){//源表是空表
				allFailure++;
				resultMessage[2] = WorkbookStrings.resultMessages[2];
				report.add(resultMessage);
				continue;
			}
			if(sourceRow >= endRow){//开始行已经超过源表的末尾
				allFailure++;
				resultMessage[2] = WorkbookStrings.resultMessages[3];
				report.add(resultMessage);
				continue;
			}
			if(successRows + endRow - sourceRow > 1048576){//合并表的数据行超过上限
				allFailure++;
				resultMessage[2] = WorkbookStrings.resultMessages[4];
				report.add(resultMessage);
				continue;
			}
			if(endCol > 16383){//列数超过上限
				allFailure++;
				resultMessage[2] = WorkbookStrings.resultMessages[5];
				report.add(resultMessage);
				continue;
			}

			allSuccess++;
			resultMessage[2] = WorkbookStrings.resultMessages[0];
			// The location points at the per-name result sheet rather than at "总表".
			resultMessage[3] = currSheetName.concat("!").concat(SheetUtils.getRangeText(1, successRows, endCol, endRow - sourceRow));
			report.add(resultMessage);

			// A new result sheet takes its column widths from the first source sheet merged into
			// it.
			if(resultItemTmp == null){
				resultItemTmp = handler.createShape();
				handler.setFlags(2097152L);
				handler.renameSheet(resultItemTmp, currSheetName);
				int            defWidth     = currSheet.getColumnWidthDefault();
				int            resDefWidth  = resultItemTmp.getColumnWidthDefault();
				for(int i = 0; i < endCol; i++){
					SheetNumber columnStyle = currSheet.getColumnFormat(i);
					if(columnStyle != null){
						int styleWidth = columnStyle.getWidth();
						if(styleWidth != resDefWidth){
							resultItemTmp.setColumnWidth(i + 1, styleWidth, false, null);
						}
					}
					else if(defWidth != resDefWidth){
						resultItemTmp.setColumnWidth(i + 1, defWidth, false, null);
					}
				}
			}

			//区域平移到合并表的对应行，列右移一列
			Vector sheetRanges = currSheet.getRangeList();
			if(sheetRanges != null){
				Vector resultFormatRanges = resultItemTmp.getRangeList();
				int count = sheetRanges.size();
				for(int i = 0; i < count; i++){
					CellRange range = (CellRange)sheetRanges.elementAt(i);
					int left = range.getLeft();
					int top = range.getTop();
					int right = range.getRight();
					int bottom = range.getBottom();
					if(left >= sourceRow && right <= endRow && bottom < 16383){
						CellRange moved = new CellRange(left + successRows - sourceRow, top + 1, right + successRows - sourceRow, bottom + 1);
						if(resultFormatRanges == null){
							resultFormatRanges = new Vector();
						}
						resultFormatRanges.add(moved);
					}
				}
				resultItemTmp.setRangeList(resultFormatRanges);
			}

			// Rows are copied just as in mergeWorkbooksToSheet, except that successRows is local
			// to the target sheet.
			String rowTitle = "[".concat(preData.getDisplayName().substring(0, preData.getDisplayName().lastIndexOf("."))).concat("]").concat(currSheet.getName());
			for(int i = sourceRow; i < endRow; i++){
				resultItemTmp.setCellObject(successRows, 0, rowTitle); //如[工作簿]Sheet1
				int count = currSheet.getColumnCountForRow(i);
				for(int j = 0; j < count; j++){
					if(currSheet.getCellStyle(i, j) != null){
						CellData val = currSheet.getCellObject(i, j);
						if(val != null && val instanceof AttributeCell){
							resultItemTmp.setCellData(successRows, j + 1, (CellData)((AttributeCell)val).adjustWithStyles(
																								 currSheet,
																								 -1,
																								 resultItemTmp,
																								 -1,
																								 0x30000000,
																								 false,
																								 preData,
																								 handler));

						}
					}
					Object orgVal = currSheet.getCellObject2(i, j);
					if(orgVal != null){
						if(orgVal instanceof CellValue){
							orgVal = ((CellValue)orgVal).getDisplayValue();
						}
						else if(orgVal instanceof RowSpanElement){
							orgVal = ((RowSpanElement)orgVal).getText();
						}
						else if(orgVal instanceof DataSeries){
							orgVal = ((DataSeries)orgVal).getValueFor(currSheet.getOwnerId());
						}

						resultItemTmp.setCellObject(successRows, j + 1, orgVal);
					}
				}
				successRows++;
			}
		}

		//除报告表外各表的已用行数
		int componentNum = 0;
		int count = handler.getItemCount();
		if(count > 1){
			for(int i = 1; i < count; i++){
				componentNum += handler.getSheetByIndex(i).getUsedRowCount();
			}
		}

		Document2 document = handler.getDocument();
		document.prepareForSave();
		handler.getDocHolder().attachDocument(document);
		context.getDocumentManager().switchTo(document, null);
		// Type 1 selects the same merge wording as type 0, but with the recounted total.
		writeMergeReport(sheet, allSuccess, allFailure, componentNum, report, 1);
	}

	/**
	 * 把选中的工作表复制到一个新工作簿
	 *
	 * @param context SpreadsheetView
	 * @param reportData Vector
	 * @param method int  1-表名_文件名 2-文件名_表名 其它-表名
 	 */
	public static void mergeSheetsByMode(AppContext2 context, Vector reportData, int method) {
		//创建合并报告
		CellEditor2 handler    = new CellEditor2(context.getDocumentManager().createNamed(AppState.getCurrentSheetName(context), 0));
		SheetModel2             sheet         = handler.createShape();
		handler.setFlags(2097152L);
		handler.renameSheet(sheet, "报告");
		//结果统计信息
		Vector report = new Vector();
		Object[]         items          = new Object[reportData.size()];
		reportData.toArray(items);  // [book,sheet1,sheet2...]
		int              allSuccess     = 0; //成功的工作表
		int              allFailure     = 0; //失败的工作表
		SpreadsheetView  preData        = null;
		String           fileName   = null;

		Vector mergeContents = new Vector();
		for(Object eachData: items){
			if(eachData instanceof SpreadsheetView) { // 该数据是工作簿
				// 先复制上一个工作簿中收集的工作表
				if(preData != null && mergeContents.size() > 0) {
					SheetModel2[] sheets = new SheetModel2[mergeContents.size()];
					mergeContents.toArray(sheets);
					mergeContents.clear();
					copyWithNameAndIndex(preData, sheets, handler, "", true, true, method);

					// The copied sheets are the last sheets.length sheets of the workbook: with 5
					// sheets after copying 2, indexes 3 and 4 supply the names for the last 2
					// report entries.
					int startRow = sheets.length;
					int count = handler.getItemCount();

					// The existence test depends only on the workbook, so a batch is either all
					// successes or all failures, and its successes are exactly the last entries of
					// report.
					int k = report.size();
					for(int m = 0; m < startRow; m++){
						String[] message = (String[])report.elementAt(k - startRow + m);
						message[3] = handler.getSheetByIndex(count - startRow + m).getName(); // 更新合并报告
						report.setElementAt(message, k - startRow + m);
					}
				}

				preData = (SpreadsheetView)eachData; //对应当前工作簿
				fileName = preData.getDisplayName();
				continue;
			}

			SheetModel2 currSheet = (SheetModel2)eachData;
			String[]    resultMessage  = new String[4];
			resultMessage[0] = fileName;
			resultMessage[1] = currSheet.getName();
			String filePath = preData.getName();
			boolean isWorkBookExit = new File(filePath).exists();
			if(!isWorkBookExit){
				allFailure++;
				resultMessage[2] = WorkbookStrings.resultMessages[1];
				report.add(resultMessage);
				continue;
			}
			allSuccess++;
			resultMessage[2] = WorkbookStrings.resultMessages[0];
			// The location set here is a predicted name; after the copy it is replaced with the
			// real name of the new sheet.
			if(method == 1) {
				resultMessage[3] = currSheet.getName().concat("_").concat(fileName.substring(0, fileName.lastIndexOf(".")));
			}
			else if(method == 2){
				resultMessage[3] = fileName.substring(0, fileName.lastIndexOf(".")).concat("_").concat(currSheet.getName());
			}
			else{
				resultMessage[3] = currSheet.getName();
			}
			report.add(resultMessage);
			mergeContents.add(currSheet);
		}

		// 复制最后一个工作簿中收集的工作表
		if(preData != null && mergeContents.size() > 0) {
			SheetModel2[] sheets = new SheetModel2[mergeContents.size()];
			mergeContents.toArray(sheets);
			mergeContents.clear();
			copyWithNameAndIndex(preData, sheets, handler, "", true, true, method);

			int tmpStartRow = sheets.length;
			int tmpCount = handler.getItemCount();

			int k = report.size();
			for(int m = 0; m < tmpStartRow; m++){
				String[] message = (String[])report.elementAt(k - tmpStartRow + m);
				message[3] = handler.getSheetByIndex(tmpCount - tmpStartRow + m).getName(); // 更新合并报告
				report.setElementAt(message, k - tmpStartRow + m);
			}
		}

		Document2 document = handler.getDocument();
		document.prepareForSave();
		handler.getDocHolder().attachDocument(document);
		context.getDocumentManager().switchTo(document, null);
		// Type 2 uses the copy wording and links each location to the new sheet's A1; the row
		// count passed is 0.
		writeMergeReport(sheet, allSuccess, allFailure, 0, report, 2);
	}

	/**
	 * 把选中的工作表按表名导出到文件夹中的工作簿
	 *
	 * @param context SpreadsheetView
	 * @param reportData Vector
	 * @param rootDir String
	 */
	public static void exportSheetsToFiles(AppContext2 context, Vector reportData, String rootDir) {
		//创建合并报告
		CellEditor2 handler    = new CellEditor2(context.getDocumentManager().createNamed(AppState.getCurrentSheetName(context), 0));
		SheetModel2             sheet         = handler.createShape();
		handler.setFlags(2097152L);
		handler.renameSheet(sheet, "报告");

		//结果统计信息
		Vector report = new Vector();
		//所有要保存到文件夹的工作簿
		Vector containers = new Vector();
		Object[]         items          = new Object[reportData.size()];
		reportData.toArray(items);  // [book,sheet1,sheet2...]
		int              allSuccess     = 0; //成功的工作表
		int              allFailure     = 0; //失败的工作表
		SpreadsheetView  handlerContainer = null;

		for(Object eachData: items){
			if(eachData instanceof SpreadsheetView) { // 该数据是工作簿
				handlerContainer = (SpreadsheetView)eachData; //对应当前工作簿
				continue;
			}
			//工作表
			SheetModel2 currSheet = (SheetModel2)eachData;
			String fileName = handlerContainer.getDisplayName();
			String[]    resultMessage  = new String[4];
			resultMessage[0] = fileName;
			resultMessage[1] = currSheet.getName();
			String filePath = handlerContainer.getName();
			boolean isWorkBookExit = new File(filePath).exists();
			if(!isWorkBookExit){
				allFailure++;
				resultMessage[2] = WorkbookStrings.resultMessages[1];
				report.add(resultMessage);
				continue;
			}

			// All sheets with the same name go to rootDir/<sheet name>, so one output file gathers
			// that sheet from every source workbook.
			String rootPath = rootDir.concat(File.separator).concat(currSheet.getName());
			// An already open document at that path is reused, so a later sheet of the same name
			// is added to the same workbook.
			Document2 targetDocument = context.getDocumentManager().findBinder(rootPath + ".eio");
			SpreadsheetView target;

			if(targetDocument == null){
				target = new CellEditor2(context.getDocumentManager().createNamed(rootPath + ".eio", 0));
				containers.add(target.getDocument());
			}
			else{
				target = targetDocument.getView();
				// Each output document is listed once, so it is exported and closed only once.
				if(!containers.contains(targetDocument)) {
					containers.add(target.getDocument());
				}
			}

			copyWithName(handlerContainer, new SheetModel2[]{currSheet}, target, "", true, true);
			// The copied sheet is renamed after its source file without extension: sheet "Sales"
			// from "a.xlsx" becomes sheet "a" in Sales.eio.
			target.renameSheet(target.getSheetByName(currSheet.getName()),
							       fileName.substring(0, fileName.lastIndexOf(".")));

			allSuccess++;
			resultMessage[2] = WorkbookStrings.resultMessages[0];
			// The report shows the .xlsx path that the export step writes.
			resultMessage[3] = rootPath + ".xlsx";
			report.add(resultMessage);
		}

		int size = containers.size();
		//导出文件夹
		try {
			if(size > 0) {
				for(int j = 0; j < size; j++){
					Document2 doc = (Document2)containers.elementAt(j);
					String docPath = doc.getFileName();
					context.exporter.export(doc,
										  docPath.substring(0, docPath.lastIndexOf(".eio")) + ".xlsx",
										  "",
										  0);
					context.getDocumentManager().closeDocument(doc);
				}

				String[] result = new String[4];
				result[0] = "结果文件夹";
				result[2] = WorkbookStrings.resultMessages[0];
				result[3] = rootDir;
				report.add(result);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Document2 document = handler.getDocument();
		document.prepareForSave();
		handler.getDocHolder().attachDocument(document);
		context.getDocumentManager().switchTo(document, null);
		// For type 3 the row-count argument carries the number of output workbooks, printed as the
		// number of workbooks produced.
		writeMergeReport(sheet, allSuccess, allFailure, size, report, 3);
	}

	/**
	 * 在后台线程中拆分工作表，同时显示进度
	 */
	public static void splitSheet(AppContext2 context, SheetModel2 item, String name, boolean flag, Object[] params, AutoFilter filter, int firstRow, int lastRow){
		// Both checks run on the sheet's own view, and either one can cancel the split before any
		// thread starts.
		SpreadsheetView sheetView = item.getSheet();
		SheetModel2[] array = {item};
		if(array != null && array.length != 0){
			if(sheetView.getValuesWithData(array, null, true, 80) != null){
				return;
			}
			if(sheetView.checkAction(null, null, array, null, true, 80, true) != null){
				return;
			}
			// params[0] must be a Vector; its entries set the progress range and are handed to the
			// task.
			Object[] values = ((Vector)params[0]).toArray();
			int length = values.length;
			ExportProgressDialog progress = new ExportProgressDialog(context.getMainFrame(), true, flag, 0, length);
			// The dialog is shown later on the Swing event thread, while the split itself runs on
			// a new thread.
			SwingUtilities.invokeLater(new ShowTask(progress));
			new Thread(new ExportTask(length, progress, params, values, flag, name, context, sheetView, array, filter, firstRow, lastRow)).start();
			return;
		}
		MessageBox.show("w10146");
	}

	/**
	 * 删除指定行范围内除给定筛选之外的筛选
	 */
	static void removeOtherFilters(SpreadsheetView sheetView, SheetModel2 item, AutoFilter filter, int firstRow, int lastRow){
		// Uses the workbook's TableStyleManager, creating one when entry 10 is missing, so that
		// filters can be searched.
		TableStyleManager manager = (TableStyleManager)sheetView.findEntry(10);
		if(manager == null){
			manager = new TableStyleManager(sheetView);
		}
		// Finds every filter that starts within firstRow..lastRow across columns 0 to 16383.
		AutoFilter[] filters = manager.findCellsInRange(item, firstRow, 0, lastRow, 16383);
		if(filters != null){
			int length = filters.length;
			for(int i = 0; i < length; i++){
				// When the given filter has data, only filters with the same first row and first
				// column survive; with no filter, or an empty one, all matches are removed.
				if(filter != null && filter.hasData()){
					if(filter.getArea().getFirstRow() != filters[i].getArea().getFirstRow()
							|| filter.getArea().getFirstColumn() != filters[i].getArea().getFirstColumn()){
						manager.removeCell(filters[i]);
					}
				}
				else{
					manager.removeCell(filters[i]);
				}
			}
		}
	}

	/**
	 * 在后台线程中处理一组工作簿，同时显示进度
	 */
	public static void runBatchExport(AppContext2 context, Vector items, String path){
		// The dialog's range runs from 0 to size - 1, and the work runs on a new thread while
		// ShowViewTask shows the dialog on the event thread.
		int size = items.size();
		ExportProgressDialog progress = new ExportProgressDialog(context.getMainFrame(), true, true, 0, size - 1);
		progress.setMessage(path);
		SwingUtilities.invokeLater(new ShowViewTask(progress));
		new Thread(new ExportItemsTask(size, items, progress, path, context)).start();
	}

	/**
	 * 把名称中不能使用的字符替换为下划线
	 *
	 * @param forSheet true-工作表名 false-文件名
	 */
	static String toValidName(String name, boolean forSheet){
		// Both kinds replace newline, backslash, slash, colon, asterisk and question mark:
		// "a/b:c?" becomes "a_b_c_".
		String common = name.replace("\n", "_").replace("\\", "_").replace("/", "_").replace(":", "_").replace("*", "_")
				.replace("?", "_");
		String result;
		// Sheet names also lose square brackets; file names lose the double quote, angle brackets
		// and vertical bar instead.
		if(forSheet){
			result = common.replace("[", "_").replace("]", "_");
		}
		else{
			result = common.replace("\"", "_").replace("<", "_").replace(">", "_").replace("|", "_");
		}
		return result;
	}

	//*******************************************************合并功能结束**************************************************

	/**
	 * 移动工作表
	 *
	 * @param src SpreadsheetView
	 * @param item SheetModel2
	 * @param dst SpreadsheetView
	 * @param pos SheetModel2
	 * @param moveIfSelf boolean
	 */
	public static void moveItem(SpreadsheetView src, SheetModel2 item, SpreadsheetView dst, SheetModel2 pos, boolean moveIfSelf){
		// Inside one workbook without moveIfSelf only the sheet order changes, and a protected
		// workbook shows w11414 instead.
		if(src == dst && !moveIfSelf){//同一个工作簿内的移动
			if(src.isProtected()){
				MessageBox.show("w11414");
				return;
			}

			// A null pos moves the sheet to the end.
			int toIdx = pos != null ? src.indexOfSheet(pos) : src.getItemCount();
			int fromIdx = src.indexOfSheet(item);
			src.moveSheets(toIdx, new int[]{fromIdx});
			return;
		}

		//校验
		SheetModel2[] array = new SheetModel2[]{item};
		if(src.getValuesWithData(array, null, moveIfSelf, 80) != null) {
			return;
		}

		if(dst.checkAction(null, null, array, null, moveIfSelf, 80, true) != null) {
			return;
		}

		// moveIfSelf selects type 1, a copy; otherwise type 2 moves the sheet. The destination's
		// own copy mode is used and dst is activated afterwards.
		performCopy(src, new SheetModel2[]{item}, dst, dst.indexOfSheet(pos), moveIfSelf ? 1 : 2, false, dst.getCopyMode());
		dst.getAppContext().getDocumentManager().switchTo(dst.getDocument(), null);
	}

	/**
	 * Thin wrapper that uses 0 for the name-mode argument.
	 */
	static void copyWithName(SpreadsheetView src, SheetModel2[] array, SpreadsheetView dst, String name, boolean flag, boolean backficl){
		copyWithNameAndIndex(src, array, dst, name, flag, backficl, 0);
	}

	static void copyWithNameAndIndex(SpreadsheetView src, SheetModel2[] array, SpreadsheetView dst, String name, boolean flag, boolean backficl, int dataSeriesIndex){
		AppContext2 context = src.getAppContext();
		//复制期间关闭冻结
		boolean isfrozen = context.isFrozen();
		if(isfrozen) {
			context.setFrozen(false);
		}

		// flag true gives type 1 (copy) and false gives type 2 (move); the position comes from the
		// sheet name, and name is also passed on as insertPos.
		performCopyFull(src, array, dst, dst.indexOfSheetName(name), flag ? 1 : 2, backficl, dst.getCopyMode(), dataSeriesIndex, name);

		if(isfrozen) {
			context.setFrozen(true);
		}
	}

	/**
	 * 复制若干工作表
	 *
	 * @param src SpreadsheetView 源视图
	 * @param items Vector 源工作表集合
	 * @param posName String 目标位置的表名
	 * @param dst SpreadsheetView 目标视图
	 */
	public static int[] copyToNamed(SpreadsheetView src, Vector items, SpreadsheetView dst, String posName, int type, boolean isBag){
		SheetModel2[] array = new SheetModel2[items.size()];
		items.toArray(array);
		// The destination position is resolved from posName before the copy.
		return performCopy(src, array, dst, dst.indexOfSheetName(posName), type, isBag, dst.getCopyMode());
	}


	/**
	 * 复制若干工作表
	 *
	 * @param src SpreadsheetView 源视图
	 * @param array SheetModel2[] 源工作表集合
	 * @param index int 目标位置
	 * @param dst SpreadsheetView 目标视图
	 */
	public static int[] copyChecked(SpreadsheetView src, SheetModel2[] array, SpreadsheetView dst, int index, int type, boolean isBag){
		// Only moves into another workbook are checked here: an empty array shows w10146 and a
		// refusal from checkAction returns null.
		if(type == 2 && src != dst){//移动到其他工作簿
			if(array == null || array.length == 0){
				MessageBox.show("w10146");
				return null;
			}

			if(dst.checkAction(null, null, array, null, false, 80, true) != null){
				return null;
			}
		}

		return performCopy(src, array, dst, index, type, isBag, dst.getCopyMode());
	}

	/**
	 * 复制若干工作表
	 *
	 * @param src SpreadsheetView
	 * @param array SheetModel2[]
	 * @param dst SpreadsheetView
	 * @return int[] 源表与目标表索引成对排列
	 */
	public static int[] performCopy(SpreadsheetView src, SheetModel2[] array, SpreadsheetView dst, int toPos, int type, boolean copyShapes, int copyMode) {
		// Uses 0 for dataSeriesIndex and no insert name.
		return performCopyFull(src, array, dst, toPos, type, copyShapes, copyMode, 0, null);
	}


	/**
	 * 复制若干工作表
	 *
	 * @param src SpreadsheetView
	 * @param array SheetModel2[]
	 * @param dst SpreadsheetView
	 * @param type int 0-原地复制 1-复制 2-移动
	 * @return int[] 源表与目标表索引成对排列
	 */
	public static int[] performCopyFull(SpreadsheetView src, SheetModel2[] array, SpreadsheetView dst, int toPos, int type, boolean copyShapes, int copyMode, int dataSeriesIndex, String insertPos) {
		// Returns pairs of source and target sheet indexes sorted by source index, or null when
		// there is nothing to copy.
		if(array == null || array.length == 0) {
			return null;
		}

		// Copy modes at or above 465537 go to performCopyFast, which skips event firing, format
		// records, print setups and recalculation.
		if(copyMode >= 465537){
			return performCopyFast(src, array, dst, toPos, type, copyShapes, copyMode);
		}

		AppContext2 context = src.getAppContext();

		// The shared temp item is dropped only when shapes are copied between two attached views.
		if(copyShapes && !src.isDetached() && !dst.isDetached()){
			AppContext2.tempItemStore.deleteTempItem(context);
		}
		// The copying flag brackets copySheetsInto and is cleared right after it.
		AppOptions.setCopying(true);

		IShapeMediator mediator = context.getShapeMediator();
		ShapeModel model = mediator != null ? mediator.getModel() : null;
		// The shape editing state is read before the copy so it can be put back on the copied
		// shape models at the end.
		boolean editing = false;
		if(model != null && model instanceof SheetShapeModel){
			editing = ((SheetShapeModel)model).isEditing();
		}

		// result[0] is the active item and result[1] an int[] of source/target sheet id pairs, as
		// read by toShapeArray.
		Object[] result = ((CellEditor2)dst).copySheetsInto(toPos, array, copyMode, copyShapes, src, dataSeriesIndex, insertPos);
		AppOptions.setCopying(false);
		int[] current = (int[])result[1];

		SheetModel2[] sourceSheet = toShapeArray(src, current, true);
		SheetModel2[] targetSheet = toShapeArray(dst, current, false);
		// The full action is fired with the type and copyShapes as its arguments.
		src.fireFullAction(targetSheet, null, sourceSheet, null, new Object[]{type, copyShapes}, 80, false, null);
		if(src != dst){
			// Between two workbooks, a move updates drawing references to the new sheets and an
			// in-place copy (type 0) carries the cell-format records over.
			if(type == 2){//移动
				CellDrawing.updateAllReferences(src, dst, sourceSheet, targetSheet, copyShapes);
			}
			else if(type == 0){
				copyCellFormats(src, dst, sourceSheet, targetSheet);
			}
		}

		// Print settings are copied for each target sheet, except for moves within one workbook.
		copyMarks(src, sourceSheet, dst, targetSheet, type);

		refreshAllViews(context);
		BorderMatcher.updateBorders(context, sourceSheet, targetSheet, type);

		notifyCustomShapes(dst, true, targetSheet, dst.getCustomShapes());

		PrintJobUtil.pasteItems(sourceSheet, src.getDocument(), src, targetSheet, dst.getDocument(), dst, toPos);

		IxvaTorUtil.mergeRelations(src, sourceSheet, dst, targetSheet, type != 2);

		SheetContent activeItem = (SheetContent)result[0];
        // The mapping is sorted by source index: sources 4 and 1 copied to 7 and 6 give
        // activeIndexes [1,4] and newIndexes [1,6,4,7].
        int[] activeIndexes = new int[sourceSheet.length];

        for(int i = 0, icount = activeIndexes.length; i < icount; i++) {
            activeIndexes[i] = sourceSheet[i].getIndex();
        }

        Arrays.sort(activeIndexes);

        int[] newIndexes = new int[activeIndexes.length * 2];
        for(int i = 0; i < activeIndexes.length; i++) {
        	int index = indexOfItem(sourceSheet, activeIndexes[i]);
        	if(index != -1) {
            	newIndexes[i * 2] = activeIndexes[i];
            	newIndexes[i * 2 + 1] = targetSheet[index].getIndex();
        	}
        }

		// The copied sheets are refreshed and recalculated before links are copied or moved.
		RecalcController.refreshSheets(dst, targetSheet, false);
		int count = targetSheet.length;
		Vector a3s = new Vector(count);
		for(int i = 0; i < count; i++){
			a3s.add(targetSheet[i]);
		}
		FormulaRecalc.recalculate(dst, a3s, true, false);
		RecalcController.refresh(dst);

		// A copy duplicates data links; a detached destination passes its view index, any other
		// passes -1.
		if(type == 1) {
			DoorModelOps.copyDataLinks(src.getDocument(), dst.getDocument(), ((CellEditor2)dst).isDetached() ? dst.getDocument().indexOfView(dst) : -1, newIndexes);
		}
		else if(type == 2){//移动后清理源工作簿
			SheetFormulaUtil.forContext(context).releasePath(src.getName());
			try{
				SheetLinkSync.removeSheets(src.getDocument(), sourceSheet);
			}catch(Exception ex){}
			AppOptions.setRemoving(true);
			((CellEditor2)src).removeSheetObjects(array);
			AppOptions.setRemoving(false);
			if(src.getItemCount() > 0 && src != dst){
				DoorModelOps.moveDataLinks(src.getDocument(), dst.getDocument(), newIndexes);
			}
		}

		// Clip items are cleared unless shapes are copied while either view is detached.
		if(!copyShapes || !src.isDetached() && !dst.isDetached()){
			ClipItemFactory.clearFor(src, context);
		}
		try{
			if(copyShapes){
				SheetLinkSync.refreshAll(dst.getDocument());
			}else{
				SheetLinkSync.refreshSheets(dst.getDocument(), targetSheet);
			}
		}catch(Exception ex){}

		// A destination that is not editable is inserted into the document manager when shapes
		// were not copied, and refreshed at its active item unless its rows are already flagged.
		if(!dst.isEditable() && dataSeriesIndex >= 0){
			if(!copyShapes){
				context.getDocumentManager().insertDocument(dst.getDocument(), null);
			}
			if(!dst.isRowsFlagged()){
				dst.refreshCellsWithFlags(new int[]{dst.indexOfSheet(activeItem)}, 1048576L);
			}
		}
		// Each copied shape model with a selection gets back the editing state read before the
		// copy, and event 341 is fired.
		for(int i = 0; targetSheet !=null && i <targetSheet.length ; i++){
			if(targetSheet[i] !=null && targetSheet[i].getShapeModel() != null &&  targetSheet[i].getShapeModel() instanceof SheetShapeModel){
				SheetShapeModel model2 = (SheetShapeModel)targetSheet[i].getShapeModel();
				ShapeView view = mediator != null ? mediator.getView() : null;
				if(!editing && model2 != null && model2.getSelection() != null && view != null && view instanceof EmbeddedShapeView){
					model2.setEditing(editing, (EmbeddedShapeView)view);
					context.getEvents().fire(341, editing);
				}
			}
		}

		// Moves across workbooks release the destination path; every other case sets flag 2097152
		// on dst.
		if(src != dst && type == 2){
			SheetFormulaUtil.forContext(context).releasePath(dst.getName());
		}else{
			dst.setFlags(2097152L);
		}

		// Within one workbook the change is sent through CellSyncSender, with the copy-mode code,
		// toPos and type packed as characters; across workbooks in a collaborative engine, answer
		// 0 to q51107 refreshes both documents.
		if(type != 0){
			if(src == dst){//本工作簿内
				String actionType = new StringBuilder(String.valueOf(DoorsUtil.toCode(copyMode))).append((char)toPos).append((char)type).toString();
				CellSyncSender.sendPlainVectors(src, String.valueOf('8'), src.getIndices(array), null, actionType, dst.getName());
			}else if(context.getEngine().isCollaborative() && MessageBox.show("q51107") == 0){
				context.exporter.refreshView(src.getDocument());
				context.exporter.refreshView(dst.getDocument());
			}
		}

		return newIndexes;
	}

	/**
	 * Searches from the end and returns the position of the first model found with that index, or
	 * -1.
	 */
	private static int indexOfItem(SheetModel2[] items, int index) {
		if(items != null) {
            for(int i = items.length; --i >= 0;){
                SheetModel2 model = items[i];
                if(model != null && model.getIndex() == index){
                	return i;
                }
            }
        }
		return -1;
	}



	/**
	 * 复制工作表格式记录
	 *
	 * @param src SpreadsheetView
	 * @param dst SpreadsheetView
	 * @param fromSheets SheetModel2[]
	 * @param toSheets SheetModel2[]
	 */
	private static void copyCellFormats(SpreadsheetView src, SpreadsheetView dst,
	                                    SheetModel2[] fromSheets, SheetModel2[] toSheets){
		// fIndices[m] and tIndices[m] pair each source sheet index with its target, in array
		// order.
		int fLength = fromSheets.length;
		int[] fIndices = new int[fLength];
		int[] tIndices = new int[fLength];
		for(int m = 0; m < fLength; m++){
			fIndices[m] = fromSheets[m].getIndex();
			tIndices[m] = toSheets[m].getIndex();
		}


		// endIndex becomes the largest active sheet id over all destination items, or -1 when dst
		// has none.
		int endIndex = -1;
		for(int datIdx = 0; datIdx < dst.getItemCount(); datIdx++){
			int tmpIdx = dst.getActiveSheetIdFor(datIdx);
			if(endIndex < tmpIdx){
				endIndex = tmpIdx;
			}
		}

		DoorData d2  = (DoorData)dst.getDoorData(600009);//目标
		DoorData d1  = (DoorData)src.getDoorData(600009);//源

		//目标中第一个空记录
		int endRow = 0;
		// Finds the first empty record in the destination, starting at 1: with records 1 to 3 in
		// use, endRow becomes 4.
		do{
			endRow++;
		}while(d2.getValue(endRow, 1) != null);

		int row = 0;
		// Each source record from row 1 up to the first empty one is appended at endRow and then
		// cleared in the source, so the loop uses up the source records.
		while(true){
			row++;
			if(d1.getValue(row, 1) == null){
				return;
			}
			d2.setAllFromArray(endRow, d1.getAllAsArray(row));

			d2.putInt(endRow, 4, endIndex);
			// Column 5 is mapped from the source sheet index to the copied one; a sheet outside
			// the copied set falls back to dst's default index.
			int mtIdx = mapIndex(fIndices, tIndices, (Integer)d1.getValue(row, 5));
			if(mtIdx == -1){
				mtIdx = dst.getDefaultIndex();
			}
			d2.putInt(endRow, 5, mtIdx);
			// Column 8 is turned from a source row into a destination row through both views' row
			// mappings.
			d2.putInt(endRow, 8, dst.mapToRow(0, src.mapRowFrom(0, (Integer)d1.getValue(row, 8))));
			d1.setAllFromArray(row, null);

			//每条记录按工作表索引存放的数据块
			int d2Offest = 3728 + 256 * (endRow - 1) - 1;
			int d1Offest = 3728 + 256 * (row - 1) - 1;
			for(int i = 0; i < fLength; i++){
				// Each slot keyed by a fixed base plus the sheet index is moved from the source
				// sheet's index to the target sheet's index.
				d2.putObject(tIndices[i] + 257, endRow, d1.getValue(fIndices[i] + 257, row));
				d2.putObject(tIndices[i] + 513, endRow, d1.getValue(fIndices[i] + 513, row));
				d2.putObject(tIndices[i] + 769, endRow, d1.getValue(fIndices[i] + 769, row));
				d2.putObject(tIndices[i] + 1025, endRow, d1.getValue(fIndices[i] + 1025, row));
				d2.putObject(tIndices[i] + 1281, endRow, d1.getValue(fIndices[i] + 1281, row));
				d2.putObject(tIndices[i] + 1537, endRow, d1.getValue(fIndices[i] + 1537, row));
				d2.putObject(tIndices[i] + 1793, endRow, d1.getValue(fIndices[i] + 1793, row));
				d2.putObject(tIndices[i] + 2561, endRow, d1.getValue(fIndices[i] + 2561, row));
				d2.putObject(tIndices[i] + 2817, endRow, d1.getValue(fIndices[i] + 2817, row));
				d2.putObject(tIndices[i] + 3073, endRow, d1.getValue(fIndices[i] + 3073, row));
				d2.putInt(tIndices[i] + 2305, endRow, tIndices[i]);
				d2.setAllFromArray(d2Offest + tIndices[i], d1.getAllAsArray(d1Offest + fIndices[i]));
				d1.setAllFromArray(d1Offest + fIndices[i], null);
			}

			endRow++;
		}

	}

	/**
	 * Returns the target index paired with oldIdx, or -1 when oldIdx is not among the source
	 * indexes.
	 */
	private static int mapIndex(int[] fIndics, int[] tIndics, int oldIdx) {
		for(int i = 0; i < fIndics.length; i++){
			if(fIndics[i] == oldIdx){
				return tIndics[i];
			}
		}
		return -1;
	}

    /**
     * Shorter copy path: sheets are added through addTempSheets, and data links are copied
     * directly instead of through the view-aware copy.
     */
    private static int[] performCopyFast(SpreadsheetView src, SheetModel2[] array, SpreadsheetView dst, int toPos, int type, boolean copyShapes, int copyMode) {
    	AppContext2 context = src.getAppContext();

		// The temp item is dropped whenever shapes are copied, whether or not either view is
		// detached.
		if(copyShapes){
			AppContext2.tempItemStore.deleteTempItem(context);
		}
		AppOptions.setCopying(true);

		Object[] result = ((CellEditor2)dst).addTempSheets(toPos, array, copyMode, copyShapes);
		AppOptions.setCopying(false);
		int[] current = (int[])result[1];

		SheetModel2[] sourceSheet = toShapeArray(src, current, true);
		SheetModel2[] targetSheet = toShapeArray(dst, current, false);

		refreshAllViews(context);
		BorderMatcher.updateBorders(context, sourceSheet, targetSheet, type);

		notifyCustomShapes(dst, true, targetSheet, dst.getCustomShapes());

		IxvaTorUtil.mergeRelations(src, sourceSheet, dst, targetSheet, type != 2);

        int[] activeIndexes = new int[sourceSheet.length];

        for(int i = 0, icount = activeIndexes.length; i < icount; i++) {
            activeIndexes[i] = sourceSheet[i].getIndex();
        }

        Arrays.sort(activeIndexes);

        // Builds the same sorted source/target index pairs as performCopyFull.
        int[] newIndexes = new int[activeIndexes.length * 2];
        for(int i = 0; i < activeIndexes.length; i++) {
        	int index = indexOfItem(sourceSheet, activeIndexes[i]);
        	if(index != -1) {
            	newIndexes[i * 2] = activeIndexes[i];
            	newIndexes[i * 2 + 1] = targetSheet[index].getIndex();
        	}
        }

		if(type == 1){
			DoorModelOps.copyDataLinksDirect(src.getDocument(), dst.getDocument(), newIndexes);
		}
		else if(type == 2){//移动后清理源工作簿
			SheetFormulaUtil.forContext(context).releasePath(src.getName());
			try{
				SheetLinkSync.removeSheets(src.getDocument(), sourceSheet);
			}catch(Exception ex){}
			AppOptions.setRemoving(true);
			((CellEditor2)src).removeSheetObjects(array);
			AppOptions.setRemoving(false);
			if(src.getItemCount() > 0 && src != dst){
				DoorModelOps.moveDataLinks(src.getDocument(), dst.getDocument(), newIndexes);
			}
		}

		// Clip items are always cleared on this path.
		ClipItemFactory.clearFor(src, context);
		try {
			if(copyShapes){
				SheetLinkSync.refreshAll(dst.getDocument());
			}
			else{
				SheetLinkSync.refreshSheets(dst.getDocument(), targetSheet);
			}
		} catch (Exception ex) {
		}

		if(src != dst && type == 2){
            SheetFormulaUtil.forContext(context).releasePath(dst.getName());
		}else{
			dst.setFlags(2097152L);
		}

		if(type != 0){
			if(src == dst){//本工作簿内
				String actionType = new StringBuilder(String.valueOf(DoorsUtil.toCode(copyMode))).append((char)toPos).append((char)type).toString();
				CellSyncSender.sendPlainVectors(src, String.valueOf('8'), src.getIndices(array), null, actionType, dst.getName());
			}else if(context.getEngine().isCollaborative() && MessageBox.show("q51107") == 0){
				context.exporter.refreshView(src.getDocument());
				context.exporter.refreshView(dst.getDocument());
			}
		}

		return newIndexes;
	}

	/**
	 * Sheets that are null or have no shape model are skipped; any other shape model is cast to
	 * SheetShapeModel before its book info is updated.
	 */
	static void notifyCustomShapes(SpreadsheetView sheetView, boolean activate, SheetModel2[] array, int id){
		if(array == null){return;}
		for(int j = 0; j < array.length; j++){
			if(array[j] == null || array[j].getShapeModel() == null) {
				continue;
			}
			((SheetShapeModel)array[j].getShapeModel()).updateBookInfo(sheetView, activate, array[j], id);
		}
	}

	/**
	 * 转移打印设置信息
	 *
	 * @param src SpreadsheetView 源
	 * @param fromSheets SheetModel2[]
	 * @param dst SpreadsheetView 目标
	 * @param toSheets SheetModel2[]
	 * @param type int            转移类型
	 */
	private static void copyMarks(SpreadsheetView src, SheetModel2[] fromSheets,
	                                  SpreadsheetView dst, SheetModel2[] toSheets, int type){
		// A move within one workbook keeps its page setup, so nothing is copied.
		if(fromSheets == null || toSheets == null){return;}
		if(type == 2 && src == dst){return;}
		Document2 doc1 = src.getDocument();
		Document2 doc2 = dst.getDocument();
		Object value;
		int objProp;
		for(int i = fromSheets.length; i-- > 0;){
			if(fromSheets[i] == null) {
				continue;
			}
			//打印设置
			value = src.getAttr(fromSheets[i].getIndex(), 201, 42);
			if(value instanceof Integer){
				objProp = (Integer)value;
				int newId = PageSetup.allocate(doc2, 0);
				PageSetup.copy(PageSetup.get(doc1, objProp, 0), PageSetup.get(doc2, newId, 0));
				dst.setAttr(toSheets[i].getIndex(), 201, 42, newId);
			}
		}
	}

	/**
	 * 获得索引对所对应的工作表
	 *
	 * @param src SpreadsheetView
	 * @param sheetIdx int[]
	 * @param isSrc boolean
	 * @return SheetModel2[]
	 */
	private static SheetModel2[] toShapeArray(SpreadsheetView src, int[] sheetIdx, boolean isSrc){
		// Even slots hold source ids and odd slots target ids: [3,8,5,9] gives sheets 3 and 5 for
		// the source, 8 and 9 for the target.
		if(sheetIdx == null || sheetIdx.length <= 0) {
			return null;
		}
		int size = sheetIdx.length / 2;
		SheetModel2[] array = new SheetModel2[size];
		for(int i = 0; i < size; i++){
			array[i] = src.getSheetById(isSrc ? sheetIdx[i * 2] : sheetIdx[i * 2 + 1]);
		}
		return array;
	}

	public static void moveSheetTo(SpreadsheetView from, SpreadsheetView to, String posName) {
		if(to == from){//同一个工作簿
			// Within one workbook it only activates the sheet at posName's index, or at the index
			// equal to the sheet count when posName is null.
			to.activateSheet(posName == null ? to.getSheets().size() : to.indexOfSheetName(posName));
			return;
		}

		SheetModel2[] cells = from.getSelectedCells();
		if(cells == null || cells.length == 0){
			MessageBox.show("w10146");
			return;
		}

		// The selection is checked on the source, then on the destination, then against the
		// destination's permission.
		if(from.getValuesWithData(cells, null, false, 80) != null) {
			return;
		}

		if(to.checkAction(null, null, cells, null, false, 80, true) != null){
			return;
		}

		// 判断目标权限
		if(!AppState.checkPermission(to.getDocument(), 0)){
			return;
		}

		AppContext2 fromContext = from.getAppContext();
		// Refreshing is off in both contexts while the sheets move, and each is turned back on
		// after the switch.
		fromContext.setRefreshing(false);
		AppContext2 toContext = to.getAppContext();
		toContext.setRefreshing(false);
		// flag false makes this a move (type 2).
		copyWithName(from, cells, to, posName, false, false);

		if(from != null && from.getDocument() != null){
			fromContext.getDocumentManager().switchTo(to.getDocument(), null);
			fromContext.setRefreshing(true);
			MacroHelper.recordMove(from, to.getName(), posName);
			// If the newly active sheet has a filter, the active view gets a DocumentObserver when
			// it has no hit handler.
			TableStyleManager manager = (TableStyleManager)to.findEntry(10);
			if(manager != null && manager.findFilter(to.getActiveSheet()) != null){
				SheetView view = (SheetView)to.getAppContext().getActiveView();
				if(view != null && view.getSheet() == to && view.getHitHandler() == null){
					view.setHitHandler(new DocumentObserver(view));
				}
			}
		}
		to.getAppContext().setRefreshing(true);
	}

	public static void copySheetTo(SpreadsheetView from, SpreadsheetView to, String posName) {
		SheetModel2[] cells = from.getSelectedCells();

		if(cells == null || cells.length == 0){
			MessageBox.show("w10146");
			return;
		}

		//校验
		if(from.getValuesWithData(cells, null, true, 80) != null){
			return;
		}

		if(to.checkAction(null, null, cells, null, true, 80, true) != null){
			return;
		}

		// 判断目标权限
		if(!AppState.checkPermission(to.getDocument(), 0)){
			return;
		}

		// The macro step is recorded before the copy, and freezing is switched off for the copy's
		// duration.
		MacroHelper.recordCopy(from, to.getName(), posName);

		//复制期间关闭冻结
		boolean isfrozen = from.getAppContext().isFrozen();
		if(isfrozen) {
			from.getAppContext().setFrozen(false);
		}

		// flag true makes this a copy (type 1), after which the destination becomes active.
		copyWithName(from, cells, to, posName, true, false);
		to.getAppContext().getDocumentManager().switchTo(to.getDocument(), null);

		if(isfrozen) {
			from.getAppContext().setFrozen(true);
		}
	}

	public static void setMode(SpreadsheetView sheetView, int levelFlag, boolean isOpen) {
		if(!isOpen) {
		 	// When not opening, leaving level 1 for another level restarts recalculation, the ref
		 	// cache and the formula util with the new level already set.
		 	if(SheetFormulaUtil.level == 1 && levelFlag != 1) {
				SheetFormulaUtil.level = levelFlag;
				RecalcController.restart(sheetView);
				RefCache.reset(sheetView);
				SheetFormulaUtil.restart(sheetView.getAppContext());
			}

			DoorStateCache.updateDoorLinks(sheetView, levelFlag == 0);
		}
		Vector docs = sheetView.getAppContext().getDocumentManager().getVisibleBinders();
		ConfigStore config = sheetView.getAppContext().getDocumentManager();
		// The level is stored in SheetFormulaUtil and in the config store, then applied to every
		// visible view.
		SheetFormulaUtil.level = levelFlag;
		config.setInt(0, 56, 1, levelFlag);

		for(int i = 0, count = docs.size(); i < count; i++){
			Document2 doc = (Document2)docs.get(i);
			SpreadsheetView targetSheet = doc.getView();
			if(targetSheet != null){
				targetSheet.applyLevel(SheetFormulaUtil.level);
			}
		}
	}

	public static void refreshMode(SpreadsheetView sheetView){
		Vector docs = sheetView.getAppContext().getDocumentManager().getVisibleBinders();
		// With exactly one open document shown by this view, its own attributes set the global
		// options; otherwise the view takes the global options.
		if(docs != null && docs.size() == 1){
			//唯一打开的文档决定全局设置
			if(((Document2)docs.get(0)).getView() == sheetView){
				Object value = sheetView.getAttr(0, 1, 6);
				// Anything other than a Boolean attribute counts as false.
				SheetFormulaUtil.ssEnabled = value instanceof Boolean ? ((Boolean)value).booleanValue() : false;
				sheetView.getAppContext().getEngine().setSsEnabled(sheetView.getAppContext(), SheetFormulaUtil.ssEnabled);
				sheetView.getAppContext().getEngine().setLevel(sheetView.getAppContext(), SheetFormulaUtil.level = sheetView.getLevelOf());
			}
		}else {
			sheetView.setSsEnabled(SheetFormulaUtil.ssEnabled);
			sheetView.applyLevel(SheetFormulaUtil.level);
		}
	}

	public static void markDirty() {
		// Only sets the shared inProgress flag.
		SheetFormulaUtil.inProgress = true;
	}

	public static SpreadsheetView[] findOtherViews(SpreadsheetView from, SheetModel2 item) {
		Vector docs = from.getAppContext().getDocumentManager().getVisibleBinders();
		if (from == null || item == null || docs == null || docs.size() == 0) {
			return null;
		}

		// Each matching view is stored at its document's slot, and the gaps are removed by
		// compactArray; a null result becomes an empty array.
		SpreadsheetView[] views = new SpreadsheetView[docs.size()];
		int count = docs.size();
		while(count-- > 0){
			Document2 doc = (Document2)docs.get(count);
			SpreadsheetView sheetView = doc.getView();
			if(from != sheetView && sheetView != null && sheetView.containsItem(from, item)) {
				views[count] = sheetView;
			}
		}
		views = (SpreadsheetView[])SheetUtils.compactArray(views);
		return views == null? new SpreadsheetView[0] : views;
	}

	public static void reloadWorkbook(AppContext2 context) {
		ChartReloader.reload(context);
	}

	public static void refreshCharts() {
		// Refreshes charts in every registered AppContext2.
		for(AppContext2 context : (Vector<AppContext2>)AppContext2.instances) {
			ChartHelper.refreshCharts(context);
		}
	}

	/**
	 * 更新相关的视图
	 *
	 * @param from SpreadsheetView   来源视图
	 * @param doAll boolean 全部更新
	 */
	public static void refreshViews(SpreadsheetView from, boolean doAll) {
		// Every other visible view is notified of from; with no visible binders nothing happens.
		Vector documents = from.getAppContext().getDocumentManager().getVisibleBinders();
		if (documents == null || documents.size() <= 0) {return;}

		int count = documents.size();
		while(count-- > 0){
			Document2 doc = (Document2)documents.get(count);
			SpreadsheetView sheetView = doc.getView();
			if (sheetView != null && sheetView != from) {
					sheetView.notifyRelated(from, doAll);
			}
		}
	}
}
