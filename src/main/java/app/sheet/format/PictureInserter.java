/*
 * Inserts pictures, charts and form controls into a spreadsheet, either as floating shapes or
 * embedded in a cell through a DISPIMG formula whose key maps to the picture in the sheet view's
 * attribute map. It also sets or clears the sheet background, renders sheet ranges or charts to
 * preview images and temporary files, and rewrites numeric cell values to match their number
 * formats. Picture insertion runs from insertPictureBatch through placePicture into either the
 * cell-embedding branch or placeImageAt and createPictureObject. Each step adds undoable edits to
 * a shared CompoundEdit that the caller ends and applies under one undo name. The static
 * pendingObjects list lets a batch collect new shapes so they are selected together after the
 * loop, and several methods switch document updating off and restore the previous flag in a
 * finally block.
 */
package app.sheet.format;

import game.commonkit.CellAttributes3;
import game.commonkit.CellPool;
import game.commonkit.DocumentFileKit;
import game.commonkit.InsertQueue;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ReflectUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageInfo;
import emo.commonkit.image.ImageSaver;
import emo.commonkit.image.ImageUtils;
import emo.chart.control.ChartControl;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.ebeans.UIConstants;
import emo.eiobeans.IBean;
import emo.eiobeans.com.MacroComponentContainer;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.FormulaValue;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetExtension;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppConfig;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.MessageBox;

import app.art.control.ControlComponent;
import app.jalsalio.JalsaLioData;
import app.task.CellRangeUndo;
import app.value.CellValue;
import app.chart.mouse.ChartMediator;
import app.chart.data.ChartObject;
import app.doors.model.AppOptions;
import app.doors.model.ClipUtils;
import app.shape.menu.FileDialogs;
import app.numfmt.DoubleUtil;
import app.numfmt.FormatHelper;
import app.numfmt.FormatResult;
import app.numfmt.NumberFormatter;
import app.data.value.ShapeValue;
import app.macro.record.sheet.ChartRecorder;
import app.macro.record.sheet.ColorSetter;
import app.macro.record.sheet.MacroHelper;
import app.format2.CellStyle2;
import app.format2.PictureObject;
import app.object.io.ObjectSaver;
import app.ole.link.data.OleConstants;
import app.clipboard.SelectionEvent;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeAttributes;
import app.shape.canvas.Canvas;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ImageInsertCommand;
import app.shape.edit.ShapeController;
import app.sheet.calc.RecalcController;
import sheet.formula.text.FormulaUtil;
import app.sheet.calc.value.ValueUtil;
import app.sheet.edit2.DoorStateCache;
import app.sheet.edit2.SheetEditHandler;
import app.sheet.control.action.ObjectRepainter;
import app.sheet.drawing2.ShapeAnchor;
import app.sheet.edit.SheetUtil;
import app.sheet.object.control.ClipboardState;
import app.sheet.object.control.ControlExtension;
import app.chart.interaction.CommentShape;
import emo.interfaces.graphics.ShapeModel;
import sheet.render.CellPainter;
import app.shape.sync.RangeHelper;
import app.pivot.SheetInteractions;
import app.sheet.view.SheetView;
import app.filedialog.FileFilter;
import app.filedialog.OpenFileDialog;
import sheet.edit.CompoundEdit;
import sheet.edit.ActionList;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Holds no instance state: the instance methods work only through their arguments, and the static
 * pendingObjects list is what links insertPictureBatch to placeImageAt.
 */
public class PictureInserter {

	/**
	 * Shapes created during a batch insert. placeImageAt adds a shape here when the list is
	 * non-null and the call is not a replacement. insertPictureBatch creates the list when the
	 * context is not suspended, then selects every entry together and clears it. The shown code
	 * only clears the list and never sets it back to null, and because it is static it is shared
	 * by every sheet and every later call.
	 */
	private static transient ArrayList pendingObjects;
	/**
	 * DPI-adjusted upper bound on the width or height chosen when copyPictures and pastePictures
	 * size a picture for its cell.
	 */
	public static final int MAX_CELL_WIDTH = UIConstants.DPIAdjust(100);

	/**
	 * 选择一个图片文件作为电子表格的背景
	 * @param activeSheet
	 * @param spreadsheet
	 * @param frame
	 */
	public void chooseSheetBackground(SheetView activeSheet, SpreadsheetView spreadsheet, Frame frame) {
		// Lets the user pick one image file, through a multi-file chooser when UIConstants.OS is 1
		// or through the custom open dialog otherwise, then passes its path to setSheetBackground.
		// Cancelling either dialog returns without any change.
		File[] files;
		String name = null;
		File f1 = null;
		if (UIConstants.OS == 1) {
			files = FileDialogs.chooseFiles(activeSheet.getAppContext(), true, false, "工作表背景", new String[]{"*.jpg;*.jpeg;*.bmp;*.png;*.gif;*.tif;*.tiff;*.wmf;*.emf;*.dib;*.fpx;*.pgm;*.ppm", "所有图片", "*.*", "所有文件"});
			if (files != null && files.length > 0) {
				f1 = files[0];
			}
			// Only the first chosen file is used, and a path that is not a regular file stops
			// here. The other branch relies on the file check inside setSheetBackground.
			if (f1 == null|| !f1.isFile()) return;
		} else {
			OpenFileDialog fileDialogNew = new OpenFileDialog(activeSheet.getAppContext(),frame,2);
			FileFilter filter = new FileFilter(SheetFormulaUtil.imageFormats,"所有图片");

			fileDialogNew.addFilter(filter);
			fileDialogNew.selectFilter(filter);
			fileDialogNew.setDialogTitle("工作表背景");
			fileDialogNew.setOkTextAndMnemonic("插入(S)",'S');
			fileDialogNew.setResizable(true);
			fileDialogNew.show();
			f1 = fileDialogNew.getSelectedFile();
			// Released before the null check, so a cancelled dialog is released as well.
			fileDialogNew.releaseResources();
			if(f1 == null) return;
		}
		name = f1.getPath();
		setSheetBackground(activeSheet, spreadsheet, name);
	}
	
	/**
	 * 以特定文件名作为电子表格的背景
	 * @param activeSheet SheetView 管理视图
	 * @param spreadsheet SpreadsheetView 当前工作簿
	 * @param fileName String 磁盘上的图片文件名
	 */
	public void setSheetBackground(SheetView activeSheet, SpreadsheetView spreadsheet, String fileName){
		// The file is validated and decoded before the sheet is touched, so an unreadable image
		// leaves the background unchanged and only shows message w10418.
		File imgFile = new File(fileName);
		if (!isValidFile(imgFile)) return;
		BufferedImage img = ImageUtils.loadImageFor(fileName, false, null, false);
		if (img == null) {
			MessageBox.show("w10418");
			return;
		}
		// The previous background path is captured before it is overwritten and passed to
		// ImageLoadCommand, which is registered under the set-background undo name.
		SheetModel2 sheet = spreadsheet.getActiveSheet();
		String name = sheet.getImageFile();
		File oldFile = name == null ? null : new File(name);
		sheet.setImageFile(imgFile);
		sheet.setImage(img);
		// Marks the sheet changed with the same flag that removeSheetBackground uses. It then
		// registers the command, sets the painter's background flag and runs command 48 with 1
		// (removal passes 0). Finally it records the path for macros and repaints the whole
		// workbook.
		sheet.markDirty(33554432L);
		SheetFormulaUtil.applyToSheet(new ImageLoadCommand(activeSheet, sheet, oldFile), spreadsheet, "设置工作表背景");
		(activeSheet.getPainter()).hasBackground = true;
		((activeSheet.getAppContext().getCommands())).execute(48,1);
		ColorSetter.applyBackgroundPath(spreadsheet, fileName);
		spreadsheet.refreshAll();
		}
	
	/**
	 * 删除一个电子表格的背景
	 * @param activeSheet
	 * @param spreadsheet
	 */
	public void removeSheetBackground(SheetView activeSheet, SpreadsheetView spreadsheet) 
		{
	
		// Mirrors setSheetBackground with a null image: it clears the image and its link and keeps
		// the old path for the ImageLoadCommand registered under the remove-background undo name.
		// It then clears the painter flag, runs command 48 with 0 and clears the recorded macro
		// path. Unlike setSheetBackground, it does not call refreshAll.
		Image img = null;
		SheetModel2 sheet = spreadsheet.getActiveSheet();
		String name = sheet.getImageFile();
		File oldFile = name == null ? null : new File(name);
		sheet.setImage(img);
		sheet.setImageLink(null);
		sheet.markDirty(33554432L);
		SheetFormulaUtil.applyToSheet(new ImageLoadCommand(activeSheet, sheet, oldFile), spreadsheet, "删除工作表背景");
		
			
			(activeSheet.getPainter()).hasBackground = false;
			((activeSheet.getAppContext().getCommands())).execute(48,0);
			ColorSetter.clearBackgroundPath(spreadsheet);

	}


	/**
	 * Opens the image chooser and forwards the chosen paths. A null or empty result makes
	 * insertPictureBatch return at once.
	 */
	public void insertPicturesFromDialog(SpreadsheetView activeSpreadSheet,
			SheetView activeSheet, Frame owner, int commandId) {
		String[] files = ImageUtils.chooseImages(activeSheet
				.getAppContext(), owner);
		insertPictures(activeSpreadSheet, activeSheet, owner, files, commandId);
	}

	/**
	 * 一次插入多张图片
	 * 
	 * @param activeSpreadSheet 当前Spreadsheet视图
	 * @param activeSheet 当前Sheet视图
	 * @param owner  对话框父组件
	 * @param files  磁盘图片的路径
	 * @param commandId 命令号，为 5 时表示更改图片
	 */
	public void insertPictures(SpreadsheetView activeSpreadSheet,
			SheetView activeSheet, Frame owner, String[] files, int commandId) {
		// Always asks insertPictureBatch to scale each picture to fit the visible area.
		insertPictureBatch(activeSpreadSheet, activeSheet, owner, files, commandId, true);
	}

	/**
	 * 执行一次图片批量插入动作
	 * @param activeSpreadSheet 当前Spreadsheet视图
	 * @param activeSheet 当前Sheet视图
	 * @param owner  对话框父组件
	 * @param files  磁盘图片的路径
	 * @param commandId 命令号，为 5 时表示更改图片
	 * @param lockRadio 是否将图片缩放到可视区域内
	 */
	public void insertPictureBatch(SpreadsheetView activeSpreadSheet,
			SheetView activeSheet, Frame owner, String[] files, int commandId, boolean lockRadio) {
		// Inserts every path in files at the active cell and moves the target cell after each
		// picture, in the direction the document manager reports. All edits go into one
		// CompoundEdit, which is applied at the end under a change-picture name when commandId is
		// 5 and under an insert-picture name otherwise.
		AppContext2 ctx = activeSheet.getAppContext();
		if (files == null || files.length <= 0)
			return;
		// enterEdit is true when no shape is selected and the selection mode is below 2. Only then
		// are pictures embedded in cells and the target cell advanced.
		int selectionMode = ctx.getDocumentManager().getSelectionMode();
		SheetModel2 sheet = activeSpreadSheet.getActiveSheet();
		boolean enterEdit = !sheet.isShapeSelected() && selectionMode < 2;
		int move = ctx.getDocumentManager().getDirection();
		int row = sheet.getActiveRow();
		int col = sheet.getActiveColumn();
		int n;
		int size = files.length;
		CellRange range;
		int v, r, c;
		CompoundEdit comp = new CompoundEdit();
		// The door list holds the sheet's ranges, used below to find a merged area around the
		// target cell. A null list is treated as empty.
		Vector vector = sheet.getDoorList();
		int size2 = 0;
		if (vector != null)
			size2 = vector.size();
		// A fresh pendingObjects list is created only when the context is not suspended, so that
		// placeImageAt collects the new shapes instead of selecting each one.
		if (!ctx.isSuspended()) 
			pendingObjects = new ArrayList();
		for (int i = 0; i < size; i++) {
			// n is how many cells to advance: 1 plus the extra span of a merged range that
			// contains the target. For a range three rows tall and move 0, n becomes 1 + 2 = 3,
			// and the picture itself goes to the range's top-left cell r, c.
			n = 1;
			r = row;
			c = col;
			for (v = 0; v < size2; v++) {
				range = (CellRange) vector.get(v);
				if (range != null && range.contains(row, col)) {
					r = range.getStartRow();
					c = range.getStartColumn();
					// Moves 1 and 3 step through columns, so the range's column count is used.
					// Moves 0 and 2, and any other value, use its row count.
					if (move != 0 && move != 2)
						n += (range.getColumnCount() - 1);
					else
						n += (range.getRowCount() - 1);
					break;
				}
			}

			String file = files[i];
			// A null path shows a message and skips to the next file without advancing the target
			// cell.
			if (file == null) {
				MessageBox.show("w10418");
				continue;
			}

			// When the view has focus and canEditCell reports the target cell blocked, the whole
			// method returns. Later files are skipped, and the compound edit built so far is
			// neither ended nor applied.
			if (activeSheet.hasFocus() && enterEdit
					&& canEditCell(sheet, r, c))
				return;
			placePicture(activeSheet, file, sheet, r, c, enterEdit, lockRadio, comp);
			// Suspension is lifted around the cursor step and put back after it, matching the
			// state it had before this file.
			boolean oldSuspended = ctx.isSuspended();
			if(oldSuspended) {
				ctx.setSuspended(false);
			}
			if (!sheet.isShapeSelected() && enterEdit) {
				// Moves 0 and 2 change the row by n and moves 1 and 3 change the column. For
				// example, row 4 with move 0 and n of 1 sends the next picture to row 5.
				switch (move) {
				case 0: {
					row += n;
					break;
				}
				case 1: {
					col += n;
					break;
				}
				case 2: {
					row -= n;
					break;
				}
				case 3: {
					col -= n;
					break;
				}
				default:
					break;
				}
				// Stepping past the first or last row index (1048575) or column index (16383) ends
				// the batch at once, with the same effect on the compound edit as the early return
				// above.
				if (row < 0 || col < 0 || row > 1048575
						|| col > 16383)
					return;
			}
			if(oldSuspended) {
				ctx.setSuspended(true);
			}
		}
		// After the loop, and only when editing is allowed, the collected shapes replace the
		// current selection. Each one is announced to the selection notifier, and the mediator is
		// synchronised once with the full array.
		if (!ctx.isSuspended() && (activeSheet.getAppContext().getDocumentManager().isEditable(activeSheet.getAppContext())) && pendingObjects != null && pendingObjects.size() > 0) {
			final CommentShape shapeMediator = activeSheet.getSelectionMediator();
			shapeMediator.deSelectAll();
			{
				int i, imax;
				ISolidObject obj;
				ISolidObject[] objects = new ISolidObject[pendingObjects.size()];
				for (i = 0, imax = pendingObjects.size(); i < imax; i++) {
					obj = (ISolidObject)pendingObjects.get(i);
					objects[i] = obj;
					activeSheet.getAppContext().selectionNotifier.addItem(ShapeObjectUtils.getDisplayText(obj));
					shapeMediator.select(obj, false);
				}
				if (objects != null) {
					shapeMediator.synchronizeState(objects);
				}
			}
			// Clearing leaves the static list empty but still non-null for the next call.
			pendingObjects.clear();
		}
		// The edit is ended even when empty. An empty compound edit is not registered, so a batch
		// that inserted nothing adds no undo step.
		comp.end();
		if (!comp.isEmpty())
			SheetFormulaUtil.applyToSheet(comp, activeSpreadSheet, commandId == 5 ? "更改图片" : "插入图片");
	}
	
	/**
	 * Writes fixed values into nine cell attributes of the single cell at row, col. Keys 16251,
	 * 16252 and 16253 get 1, keys 16257, 16258 and 16259 get 100, and keys 16254 to 16256 get 0.
	 */
	public static void resetImageFormat(SheetModel2 sheet, int row, int col, boolean setWidth) {
			sheet.setCellAttributeRange(row, col, 16251, 1);
			sheet.setCellAttributeRange(row, col, 16259, 100);
			sheet.setCellAttributeRange(row, col, 16252, 1);
			sheet.setCellAttributeRange(row, col, 16257, 100);
			sheet.setCellAttributeRange(row, col, 16254, 0);
			sheet.setCellAttributeRange(row, col, 16256, 0);
			sheet.setCellAttributeRange(row, col, 16255, 0);
			sheet.setCellAttributeRange(row, col, 16253, 1);
			sheet.setCellAttributeRange(row, col, 16258, 100);
	
	}

	/**
	 * 插入一张图片到指定的单元格
	 * @param sheetView
	 * @param picName
	 * @param sheet
	 * @param row
	 * @param col
	 * @param enterEdit 是否直接嵌入到单元格
	 * @param lockRadio 是否将图片缩放到可视区域内
	 * @param comp
	 */
	public static void placePicture(ObjectMediatorHub sheetView, String picName, SheetModel2 sheet, int row, int col, boolean enterEdit, boolean lockRadio, CompoundEdit comp){
		// Sends one picture to the first target that matches: the chart mediator's own objects, a
		// JalsaLio diagram being edited, the current drawing canvas, the target cell (embedding),
		// or a new floating shape through placeImage. Each of these branches returns, so only one
		// target receives the picture. Without a spreadsheet view, nothing happens.
		SpreadsheetView spreadsheetView = sheet.getSheet();
		if (spreadsheetView == null)return;
		// When the sheet view's shape controller is a ChartMediator, the picture becomes one of
		// that mediator's objects, placed at (3, 3).
		IShapeMediator shapeMediator = ((SheetView) sheetView).getShapeController();
       	if (shapeMediator instanceof ChartMediator){
       		ChartMediator chartMediator = (ChartMediator)shapeMediator;
        	ISolidObject obj = shapeMediator.getSolidObject(0);
        	PictureObject data = (PictureObject)obj.getDataByPointer();
        	if(data == null){
        		data = new PictureObject(chartMediator.getMainControl(), picName);
        			obj.setDataByPointer(data);
	        	}else{
        			data.setPath(picName);
        		}
	        	data.setSheet(spreadsheetView.getStorage(sheet.getName()));
	        	// Each dimension is clamped on its own to the viewport size less 6, which with the
	        	// 3-pixel offset leaves a 3-pixel margin on each side. A 500 by 300 picture in a
	        	// 400 by 400 viewport becomes 394 by 300, with no proportional rescaling.
	        	Dimension size = new Dimension(data.getNormalWidth(),data.getPhysicalHeight());
	        	Rectangle shapeBounds = chartMediator.getViewPortSize();
	        	if(size.width>shapeBounds.getWidth()){
	        		size.width = (int)(shapeBounds.getWidth()- 6);
	        	}
	        	if(size.height>shapeBounds.getHeight()){
	        		size.height =(int)(shapeBounds.getHeight()- 6);
	        	}
	        	obj.setBounds(3, 3, size.width,size.height);
	        	// A BarcodeEditCommand over the current selection is added before the selection is
	        	// cleared and the object added, keeping that order in the compound edit. With a
	        	// null comp, neither step is recorded.
	        	if(comp != null) 
	        		comp.add(new BarcodeEditCommand(chartMediator, chartMediator.getSelectedObjects(),null));
	        	chartMediator.deSelectAll();
	        	ActionList command = chartMediator.addObject(obj);
	        	if(comp != null) comp.add(command);
	        	ObjectRepainter.refresh(((SheetView)sheetView).getAppContext());
	        	chartMediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(chartMediator.getView(), obj, false));
	        	// The new object is selected only when the document is editable. The state-change
	        	// event above fires either way.
	        	if (((SheetView)sheetView).getAppContext().getDocumentManager().isEditable(((SheetView)sheetView).getAppContext())) {
	        		chartMediator.getMainControl().selectionNotifier.addItem(ShapeObjectUtils.getDisplayText(obj));
	        		chartMediator.select(obj, true);
	        		chartMediator.synchronizeState(obj);
	        	}
	        	return;
        	}
       	// In shape-edit mode, while a single non-JalsaLio shape is being edited, the picture goes
       	// to the JalsaLio diagram inside it. A group is replaced by its first selected child. The
       	// method returns in this branch even when no JalsaLio is found.
       	if (AppContext2.findContext(sheetView).shapeEditMode != 0) {
       		ISolidObject[] selectedObjects = shapeMediator.getSelectedObjects();
       		if (shapeMediator.getView().isEditing()
       				&& selectedObjects.length == 1
       				&& !selectedObjects[0].isJalsaLio()) {
				ISolidObject obj = selectedObjects[0];
				if (selectedObjects[0].isGroup()) {
					ISolidObject[] objs = ShapeObjectUtils.getSelectedChildren(new ISolidObject[] {selectedObjects[0]});
					if (objs != null && objs.length > 0) {
						obj = objs[0];
					}else {
						obj = null;
					}
				}
				if(obj != null && obj.getDataByPointer() instanceof JalsaLioData) {
					((ShapeController)((JalsaLioData)obj.getDataByPointer()).getDiagram().getController()).insertPicture(picName);
					((JalsaLioData)obj.getDataByPointer()).getDiagram().getDisplay().refresh();
				}
				return;
       		}
       	}
       	// Any current canvas other than a JalsaLio or organization canvas receives the picture at
       	// its natural size through BarcodeUtils.addToCanvas, with no scaling and no cell
       	// anchoring.
       	Canvas currentCanvas = ((SheetView) sheetView).getSelectionMediator().getCurrentCanvas();
       	if(currentCanvas != null && !currentCanvas.isJalsaLio() && !currentCanvas.isOrganization()){
		        		ISolidObject obj = ((SheetView) sheetView).getSelectionMediator().getSolidObject(0);
		        		PictureObject data = (PictureObject)obj.getDataByPointer();
		        		if(data == null){
		        			data = new PictureObject(((SheetView) sheetView).getAppContext(), picName);
		        			obj.setDataByPointer(data);
		        		}else{
		        			data.setPath(picName);
		        		}
						data.setSheet(spreadsheetView.getStorage(sheet.getName()));
						Dimension size = new Dimension(data.getNormalWidth(),data.getPhysicalHeight());
						obj.setSize(size.width,size.height);
						ActionList qCompoundEdit = BarcodeUtils.addToCanvas(((SheetView) sheetView).getSelectionMediator(), currentCanvas, obj);

				if(comp != null) comp.add(qCompoundEdit);
				return;
       	}
					boolean isOLE = false;
					// A name whose first nine characters equal OleConstants.PREFIX is treated as
					// OLE and skips the loadability check. Any other name must load, or the method
					// returns after isImageLoadable shows its message.
					if(picName.length() > 9 && picName.substring(0,9).equals(OleConstants.PREFIX))
						isOLE = true;
					if(!isOLE && !isImageLoadable(picName)) 
						return;
					
					// Document updating stays off for the rest of the insertion, and the earlier
					// flag is restored in the finally block, including on every early return
					// inside the try.
					boolean isRefresh = spreadsheetView.isUpdating();
					spreadsheetView.getDocument().setUpdating(false);
					try{
					String imageFile = picName;
			           if(imageFile == null)
			           {
			               MessageBox.show("w10597");
			               return;
			           }
					 // The insertion is recorded for macros, with the enterEdit flag, before any
					 // of the cell checks below run.
					 MacroHelper.recordPicture(((SheetView) sheetView).getAppContext(), imageFile, enterEdit);
					 
					// 如果是直接插入在单元格则 插入图片时必须检查目标单元格是否可以编辑
						if(!sheet.isShapeSelected() && enterEdit) {
							// Embedding refuses three kinds of cell. A cell that canEditCell
							// reports blocked is refused with no message. A cell whose pivot hit
							// test succeeds is refused with message w10941, and one whose window
							// placement is not clear with message w10203.
							if(canEditCell(sheet, row, col))
								return;
							if (SheetInteractions.hitTestShape(SheetInteractions.findPivot(sheet, row, col), row, col)) {
				                   MessageBox.show("w10941");
				                   return;
						}
							CellRange range[] = {
								new CellRange(row, col, row, col)
							};
							if (!DoorStateCache.isWindowPlacementClear(spreadsheetView.getDocument().getTitle(), new SheetModel2[]{sheet}, range)) {
								MessageBox.show("w10203");
								return;
							}
							// The embedded picture gets a fresh shape from the selection mediator.
							// The shape carries a new PictureObject and is given cell position 1.
							ISolidObject obj = ((SheetView) sheetView).getSelectionMediator().getSolidObject(0);
							PictureObject data = new PictureObject(((SheetView) sheetView).getAppContext(), picName);
							obj.setDataByPointer(data);
							data.setDocument(spreadsheetView.getDocument().getApp());
							data.initProperties();
							data.setSheet(sheet.getDoorData());
							// The reference name defaults to the part of the file name between the
							// last separator and the last dot. So "/pics/cat.png" gives "cat", and
							// a name without a dot keeps everything after the separator.
							int index = picName.lastIndexOf(File.separator) + 1;
							int index2 = picName.lastIndexOf(".");
							if(data.getReferenceName(sheet.getDoorData()) == null) data.setReferenceName(sheet.getDoorData(), picName.substring(index, index2 == -1 ? picName.length() : index2));
							obj.setCellPosition(1);
							float zoom = ((SheetView) sheetView).getZoom();
							int gridIndex = ((SheetView) sheetView).getGridIndex();
							int startX = ((SheetView) sheetView).computeColumnScreenX(gridIndex, row, false);
							int startY = ((SheetView) sheetView).computeRowScreenY(gridIndex, col, false);
							int endX = ((SheetView) sheetView).getColumnEndPosition(gridIndex, true);
							int endY = ((SheetView) sheetView).getRowEndPosition(gridIndex, true);
							// The space available runs from the computed start to the visible end
							// of the grid. A negative value disables the scaling below.
							int width = endX - startX;
							int height = endY - startY;
							// The picture's size is multiplied by the zoom so it can be compared
							// with screen space. It is divided by the zoom again when the bounds
							// are set.
							float pW = data.getNormalWidth() * zoom, pH = data.getPhysicalHeight() * zoom;
							// Scales down by the smaller of the two ratios, which keeps the aspect
							// ratio. For 800 by 600 in 400 by 400 space, wScale is 0.5 and hScale
							// about 0.667. Both sides exceed and wScale is smaller, so the result
							// is 400 by 300. When only one side exceeds, that side's ratio is
							// used.
							if (width >= 0 && height >= 0 && (pW > width || pH > height)) {
				                   float wScale = width / pW, hScale = height / pH;
				                   if (pW > width && pH > height) {
				                       if (wScale <= hScale) {
				                           pW = width;
				                           pH = wScale * pH;
				                       } else {
				                           pH = height;
				                           pW = hScale * pW;
				                       }
				                   } else if (pW > width) {
				                       pW = width;
				                       pH = wScale * pH;
				                   } else if (pH > height) {
				                       pH = height;
				                       pW = hScale * pW;
				                   }
				               }
							// The top-left corner is the summed width of the columns before col
							// and the summed height of the rows before row. In right-to-left
							// sheets, x is measured back from the right edge and reduced by the
							// picture's width. The legacy and default layouts set the same bounds.
							if (sheet.isRightToLeft())
				                   obj.setBounds(sheet.getRightEdge() - SheetUtil.sumColumnWidths(sheet, 0, col - 1) - pW / zoom, SheetUtil.sumRowHeights(sheet, 0, row - 1), pW / zoom, pH / zoom);
				               else if(AppContext2.legacyLayout) 
				                   obj.setBounds(SheetUtil.sumColumnWidths(sheet, 0, col - 1), SheetUtil.sumRowHeights(sheet, 0, row - 1), pW / zoom, pH / zoom);
				               else
					                   obj.setBounds(SheetUtil.sumColumnWidths(sheet, 0, col - 1), SheetUtil.sumRowHeights(sheet, 0, row - 1), pW / zoom, pH / zoom);
							// The insert command is added before the cell-value change, so the
							// compound edit holds them in that order.
							comp.add(new ImageInsertCommand(spreadsheetView, sheet, sheet, row, col,
									obj, true));
							// The shape's width and height, truncated to int, are stored on the
							// picture through setSoundIndex and setAnimationIndex before its
							// attributes are copied from the shape.
							int soundIndex = (int)obj.getWidth();
							int animationIndex = (int)obj.getHeight(); 
							data.setSoundIndex(soundIndex);
							data.setAnimationIndex(animationIndex);
							data.copyAttributesFrom(obj);
							
							// The key joins a random integer below one billion with the current
							// time in milliseconds, for example "ID_" + 123456789 + the millis, so
							// each embed uses a new entry. The DISPIMG formula names the key, and
							// the sheet view's attribute map holds the PictureObject under it.
							String key = "ID_" + (int) (Math.random() * 1000000000) + "" + System.currentTimeMillis();
							String value = "=DISPIMG(\"" + key + "\"" + "," + 1 + ")";
			
							Map attrs = ((SheetView) sheetView).getAttributes();
							if (attrs != null) {
								attrs.put(key, data);
							}
							// The formula is evaluated and stored with its undo step in comp, and
							// the one-cell rectangle is recalculated. Objects are then repainted,
							// the sheet is marked changed and the picture is handed to the painter
							// as its pending state. Last, the recalc notifications are flushed.
							sheet.setCellValueWith(row, col, FormulaUtil.evaluateRange(value, sheet, row, col), comp);
							RecalcController.applyRect(sheet.getSheet(), sheet, row,  col, row, col);
							ObjectRepainter.refresh(((SheetView) sheetView).getAppContext());
							sheet.markDirty(4194304L);
							((SheetView) sheetView).getPainter().pendingState = data;
							((SheetView) sheetView).getAppContext().getRecalcNotifier().flush();
						}else {
							// Floating insertion is refused with message w11393 when isDoorLocked
							// is true and bit 0x2000 of getFlags is clear.
							if(sheet.isDoorLocked()  && (sheet.getFlags() & 0x2000) == 0){
								MessageBox.show("w11393");
								return;
							}
							// Suspension is lifted around placeImage and then restored to its
							// earlier state. Both branches pass the same string, since imageFile
							// is picName.
							boolean isSuspended = ((SheetView) sheetView).getAppContext().isSuspended();
							if(isSuspended) {
								((SheetView) sheetView).getAppContext().setSuspended(false);
							}
							if(isOLE) {
								placeImage((SheetView)sheetView,picName, row, col,lockRadio,comp);
							}else {
								placeImage((SheetView)sheetView,imageFile, row, col,lockRadio,comp);
							}
							if(isSuspended) {
								((SheetView) sheetView).getAppContext().setSuspended(true);
							}
						}
						spreadsheetView.refreshAll();
					}finally{
						spreadsheetView.getDocument().setUpdating(isRefresh);
					}
	}
	
	/**
	 * 插入一张图片到指定的单元格
	 * @param sheetView 管理视图
	 * @param imageFile String 图像在磁盘上的路径
	 * @param row int 插入行
	 * @param col int 插入列
	 * @param adjustWidth boolean 是否将图片缩放到可视区域内
	 * @param comp CompoundEdit 混成动作
	 */
	public static void placeImage(SheetView sheetView,
			String imageFile,
			int row, int col,
			boolean adjustWidth,
			CompoundEdit comp)
	{
		// Passing a null old picture makes placeImageAt insert a new shape rather than replace an
		// existing one.
		placeImageAt(sheetView, null, imageFile, row, col, adjustWidth, comp);
	}

	/**
	 * Creates or replaces a floating picture sized to fit between the active cell's screen
	 * position and the end of the visible grid. It then announces the shape, cancels the format
	 * painter and selects the shape, unless a batch is collecting shapes. With oldPictureObject
	 * set, the new shape replaces that picture and is selected at once whenever the document is
	 * editable.
	 */
	public static void placeImageAt(SheetView sheetView, PictureObject oldPictureObject,
			String imageFile,
			int row, int col,
			boolean adjustWidth,
			CompoundEdit comp)
	{

		if(imageFile == null)
		{
		    MessageBox.show("w10597");
			return;
		}
		
		if (sheetView.getAppContext().getDocumentManager().isEditable(sheetView.getAppContext())) sheetView.setTrailingOffset(false);

		SheetModel2 sheet = sheetView.getEditTarget();
		int gridIndex = sheetView.getGridIndex();
		int startX = sheetView.computeColumnScreenX(gridIndex, row, false);
		int startY = sheetView.computeRowScreenY(gridIndex, col, false);
		// With a shape selected, the whole visible extent from the origin is used as the limit.
		if(sheet.isShapeSelected()){
			startX = 0;
			startY = 0;
		}
		int viewableEndX = sheetView.getColumnEndPosition(gridIndex, true);
		int viewableEndY = sheetView.getRowEndPosition(gridIndex, true);
		
		int viewWidth = viewableEndX - startX;
		int viewHeight = viewableEndY - startY;

		CommentShape shapeMediator = sheetView.getSelectionMediator();
		
		ISolidObject newShape = createPictureObject(shapeMediator, sheet, oldPictureObject, imageFile, row, col, viewWidth, viewHeight, sheetView.getZoom(), adjustWidth, comp);
		
		shapeMediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(shapeMediator.getView(), newShape, false));

		// 插入图片后取消格式刷功能
		sheetView.getAppContext().getCommands().setSelected(288, false);
		shapeMediator.setFormatPainterMode(0);
				
		// 批量插入图片时先记录插入的图片，最终一起选中
		if (pendingObjects != null && oldPictureObject == null) {
			pendingObjects.add(newShape);
		} else if (sheetView.getAppContext().getDocumentManager().isEditable(sheetView.getAppContext())) {
			sheetView.getAppContext().selectionNotifier.addItem(ShapeObjectUtils.getDisplayText(newShape));
			shapeMediator.select(newShape, oldPictureObject == null);
			newShape.setSelected(shapeMediator.getView(), true);
			shapeMediator.synchronizeState(newShape);
		}
		
		// A negative extent means the start lies beyond the visible area, and in that case the
		// cells are repainted with paintCells(33).
		if(viewWidth < 0 || viewHeight < 0)
			sheetView.paintCells(33);
		
	}

	
	/**
	 * 将多张图片依次嵌入到当前活动单元格
	 * @param ctx 应用上下文
	 * @param imageFiles 磁盘图片的路径
	 */
	public static void embedPicturesInCell(AppContext2 ctx,	String [] imageFiles) {
		// Embeds each file in turn into the active cell. A shape is built and sized as in
		// placePicture's embedding branch, then passed to pastePictures with the same sheet as
		// source and destination. Each file forms its own compound edit and undo step, and since
		// every file targets the same cell, the last file is the one that remains there.
		if(imageFiles == null || imageFiles.length == 0)return;
		SpreadsheetView spreadsheetView = ctx.getDocument().getViews().getActiveSpreadsheet();
		SheetModel2 sheet = spreadsheetView.getActiveSheet();
		DoorData dd = sheet.getDoorData();
		SheetView sheetView = (SheetView)ctx.getSheetView();
		float zoom = sheetView.getZoom();
		CommentShape commentShape = sheetView.getSelectionMediator();
		int row = sheet.getActiveRow();
		int col = sheet.getActiveColumn();
        // The pivot and window-placement checks run once, for the active cell, before any file is
        // processed.
        if (SheetInteractions.hitTestShape(SheetInteractions.findPivot(sheet, row, col), row, col))
        {
            MessageBox.show("w10941");
            return;
        }
        CellRange range = new CellRange(row, col, row, col);  
        if (!DoorStateCache.isWindowPlacementClear(spreadsheetView.getDocument().getTitle(),new SheetModel2[]{sheet},new CellRange[]{range}))
        {
            MessageBox.show("w10203");
            return;
        }
        int gridIndex = sheetView.getGridIndex();
		// The available extent is computed once and reused for every file.
		int startX = sheetView.computeColumnScreenX(gridIndex, row, false);
		int startY = sheetView.computeRowScreenY(gridIndex, col, false);
		if(sheet.isShapeSelected()){
			startX = 0;
			startY = 0;
		}
		int viewableEndX = sheetView.getColumnEndPosition(gridIndex, true);
		int viewableEndY = sheetView.getRowEndPosition(gridIndex, true);
		
		int viewWidth = viewableEndX - startX;
		int viewHeight = viewableEndY - startY;
		
		// Each iteration asks the mediator for a new shape. If the shape already carries a
		// PictureObject, it is reused by updating its path.
		for (String imageFile : imageFiles) {
			PictureObject obj;
			ISolidObject shape = commentShape.getSolidObject(0);
	        obj = (PictureObject)shape.getDataByPointer();
			if(obj == null){
				obj = new PictureObject(ctx,imageFile);
			}else{
				obj.setPath(imageFile);
			}
        	shape.setCellPosition(1);
        	if(obj.getReferenceName(dd) == null) {
				int index2 = imageFile.lastIndexOf(".");
				obj.setReferenceName(dd,imageFile.substring(imageFile.lastIndexOf(File.separator) + 1, index2 == -1 ? imageFile.length() : index2));
			}
	        obj.setSheet(dd);
	        float pW = obj.getNormalWidth() * zoom, pH = obj.getPhysicalHeight() * zoom;
	        if (viewWidth >= 0 && viewHeight >= 0 &&  (pW > viewWidth || pH > viewHeight)) {
				float wScale = viewWidth / pW, hScale = viewHeight / pH;
				if (pW > viewWidth && pH > viewHeight) {
					if (wScale <= hScale) {
						pW = viewWidth;
						pH = wScale * pH;
					} else {
						pH = viewHeight;
						pW = hScale * pW;
					}
				} else if (pW > viewWidth) {
					pW = viewWidth;
					pH = wScale * pH;
				} else if (pH > viewHeight) {
					pH = viewHeight;
					pW = hScale * pW;
				}
	        }
			
			if (sheet.isRightToLeft())
	            shape.setBounds(sheet.getRightEdge() - SheetUtil.sumColumnWidths(sheet, 0, col - 1) - pW / zoom, SheetUtil.sumRowHeights(sheet, 0, row - 1), pW / zoom, pH / zoom);
	        else if(AppContext2.legacyLayout) 
	        	shape.setBounds(SheetUtil.sumColumnWidths(sheet, 0, col - 1), SheetUtil.sumRowHeights(sheet, 0, row - 1), pW / zoom, pH / zoom);
	        else
	        	shape.setBounds(SheetUtil.sumColumnWidths(sheet, 0, col - 1), SheetUtil.sumRowHeights(sheet, 0, row - 1), pW / zoom, pH / zoom);
	        CompoundEdit comp = new CompoundEdit();
			comp.add(pastePictures(spreadsheetView, sheet, sheet, row, col, new ISolidObject[]{shape}));
			comp.end();
			// The default undo name is replaced when the cell now holds a CellValue. Its formula
			// text and the document's ranges are passed to InsertQueue.describeInsertRanges to
			// build the name.
			String undoName = "嵌入单元格";
			Object value = sheet.getCellValue(row, col);
	        if (value instanceof CellValue) {
                final String formula = ((CellValue) value).text;
				Vector vector = spreadsheetView.getDoorList();
				CellRange[] cellRanges = new CellRange[vector.size()];
				vector.toArray(cellRanges);
				undoName = InsertQueue.describeInsertRanges(formula, cellRanges, 0);
	        }
			SheetFormulaUtil.applyToSheet(comp, spreadsheetView, undoName);
		}
	}
	
	/**
	 * 在SheetModel上创建新图片对象
	 * @param shapeMediator CommentShape
	 * @param sheet SheetModel
	 * @param oldObj PictureObject
	 * @param imageFile String
	 * @param row int
	 * @param col int
	 * @param maxWidth int
	 * @param maxHeight int
	 * @param zoom float
	 * @param adjustWidth boolean
	 * @param comp CompoundEdit
	 * @return Shape
	 */
	public static ISolidObject createPictureObject(CommentShape shapeMediator, SheetModel2 sheet, 
			PictureObject oldObj, String imageFile, 
			int row, int col, 
			int maxWidth, int maxHeight, 
			float zoom, boolean adjustWidth, CompoundEdit comp){
		// Builds the floating picture shape and records its undo steps. A replacement clones the
		// old picture for the sheet, binds the clone to a new shape, keeps the cell's hyperlink
		// and locks the aspect ratio. A new insert takes a fresh shape instead. The size is scaled
		// to maxWidth by maxHeight only when adjustWidth is true and both limits are non-negative.
		ISolidObject newShape;
		PictureObject newPictureObject;
		DoorData dd = sheet.getDoorData();
		AppContext2 appContext = sheet.getSheet().getAppContext();
		if(oldObj != null){
			// The old picture's GIF readers are released before it is cloned.
			oldObj.releaseGifReaders();

			// create NewShape, bound it to PictureObject.
			newShape = shapeMediator.getSolidObject((PictureObject)oldObj.clone(dd, -1, dd, -1, 0));
			newPictureObject = (PictureObject)newShape.getDataByPointer();
			
			newPictureObject.bindShape(newShape);
			
			// copy hyperlink;
			int hyperPointer = sheet.findCellIndex(row, col, 32715);
			if(DoorsUtil.isValid(hyperPointer)){
				newShape.setHyperLinkPointer(hyperPointer);
			}
			newShape.setLockRatio(1);
		}else{
			newShape = shapeMediator.getSolidObject(0);
			newPictureObject = (PictureObject)newShape.getDataByPointer();
			
			if(newPictureObject == null){
				newPictureObject = new PictureObject(appContext, imageFile);
			}else{
				newPictureObject.setPath(imageFile);
			}
			newShape.setCellPosition(1);
		}
		
		// The reference name defaults to the bare file name, as in placePicture.
		if(newPictureObject.getReferenceName(dd) == null){
			int index = imageFile.lastIndexOf(".");
			newPictureObject.setReferenceName(dd,imageFile.substring(imageFile.lastIndexOf(File.separator) + 1, index == -1 ? imageFile.length() : index));
		}
		
		newPictureObject.setSheet(dd);
		
		float pW = newPictureObject.getNormalWidth() * zoom, pH = newPictureObject.getPhysicalHeight() * zoom;
		// This is the same proportional fit as in placePicture. For 1000 by 200 in 500 by 400,
		// only the width exceeds, so wScale of 0.5 gives 500 by 100.
		if (maxWidth >= 0 && maxHeight >= 0 && adjustWidth &&  (pW > maxWidth || pH > maxHeight)) {
			float wScale = maxWidth / pW, hScale = maxHeight / pH;
			if (pW > maxWidth && pH > maxHeight) {
				if (wScale <= hScale) {
					pW = maxWidth;
					pH = wScale * pH;
				} else {
					pH = maxHeight;
					pW = hScale * pW;
				}
			} else if (pW > maxWidth) {
				pW = maxWidth;
				pH = wScale * pH;
			} else if (pH > maxHeight) {
				pH = maxHeight;
				pW = hScale * pW;
			}
        }
		
		// create and set Shape bounds
		if (sheet.isRightToLeft())
            newShape.setBounds(sheet.getRightEdge() - SheetUtil.sumColumnWidths(sheet, 0, col - 1) - pW / zoom, SheetUtil.sumRowHeights(sheet, 0, row - 1), pW / zoom, pH / zoom);
        else if(AppContext2.legacyLayout) 
            newShape.setBounds(SheetUtil.sumColumnWidths(sheet, 0, col - 1), SheetUtil.sumRowHeights(sheet, 0, row - 1), pW / zoom, pH / zoom);
        else {
        		// In the default layout, when a single shape is being edited in object mode 0,
        		// only the size is set, and setBarCodePos positions the picture.
        		IShapeMediator shapeMediator_3 = appContext.getShapeMediator();
				ISolidObject[] currObjs =  shapeMediator_3.getSelectedObjects();
        		ShapeView shapeView = shapeMediator_3.getView();
        		if (appContext != null && appContext.getObjectMode() == 0 && currObjs != null && currObjs.length == 1 && shapeView.isEditing()) {
        			newShape.setSize(pW / zoom, pH / zoom);
        			shapeMediator_3.setBarCodePos(newShape, false, false);
        		} else if (oldObj != null) {
        			// For a replacement, the old picture's crop values drive the bounds when
        			// cropLeft and cropBottom are both non-zero. x and y are offset by cropRight
        			// and cropTop divided by the zoom, and cropLeft and cropBottom are used as
        			// width and height. A crop right or top of -1 counts as 0.
        			float cropLeft = newPictureObject.getCropLeft(), cropBottom = newPictureObject.getCropBottom();
        			float cropRight = newPictureObject.getCropRight() != -1 ? newPictureObject.getCropRight() : 0;
        			float cropTop = newPictureObject.getCropTop() != -1 ? newPictureObject.getCropTop() : 0;
        			if (cropLeft != 0 && cropBottom != 0) {
        				newShape.setBounds(SheetUtil.sumColumnWidths(sheet, 0, col - 1) + cropRight / zoom, SheetUtil.sumRowHeights(sheet, 0, row - 1) + cropTop / zoom, cropLeft, cropBottom);
        			} else {
        				newShape.setBounds(SheetUtil.sumColumnWidths(sheet, 0, col - 1), SheetUtil.sumRowHeights(sheet, 0, row - 1), pW / zoom, pH / zoom);
        			}
        		} else {
        			newShape.setBounds(SheetUtil.sumColumnWidths(sheet, 0, col - 1), SheetUtil.sumRowHeights(sheet, 0, row - 1), pW / zoom, pH / zoom);
        		}
        }
		
		ActionList command;
		// Edits are added in this order: the replacement command (replacements only), then a
		// BarcodeEditCommand over the current selection, then the add command. A new insert clears
		// the selection between the last two; a replacement keeps it.
		if (oldObj != null) {
			command = new ImageInsertCommand(sheet.getSheet(), sheet, sheet, row, col, newShape, false);
			if(comp != null) comp.add(command);
		}
		
		if (comp != null) {
			comp.add(new BarcodeEditCommand(shapeMediator, shapeMediator.getSelectedObjects(), null));
		}
		if (oldObj == null) {
			shapeMediator.deSelectAll();
		}
		command = shapeMediator.addObject(newShape);
		if(comp != null) comp.add(command);
		
		return newShape;
	}

	/**
	 * 把一个图表对象插入指定的单元格
	 * @param row int
	 * @param col int
	 * @param chart ChartObject
	 */
	public ActionList insertChartObject(SheetView sheetView, int row, int col, ChartObject chart) {
		// Places a clone of the chart over the cell at row, col. It is sized to the cell, or to
		// the whole merged area when the cell's style is merged, and shrunk to fit the space left
		// in the view. Row-edit marking, the add command and an anchor edit for the cell go into
		// one compound edit, which is ended and returned for the caller to apply.
		SheetModel2 sheet = sheetView.getEditTarget();
		CellStyle2 format = sheet.getCellStyleAt(row, col);
		int gridIndex = sheetView.getGridIndex();
		Rectangle contentBounds = sheetView.computeCellRect(gridIndex, row, col, false);
		if(format != null && format.merged){
			contentBounds.width = getMergedWidth(sheetView,row,col);
			contentBounds.height = getMergedHeight(sheetView,row,col);
		}
		// The clone is made for the chart's own shape with flag 268435456, and the selection
		// mediator wraps it in a new shape.
		ChartObject chartObject = (ChartObject) chart.clone(chart.getShape(), -1, chart.getShape(), -1, 268435456);
		ISolidObject shape = sheetView.getSelectionMediator().getSolidObject(chartObject);

		// The space left is getRowSize minus the cell's x and getColumnSize minus its y. If either
		// side overflows, the smaller ratio is applied and the other side is rounded. A 300 by 150
		// rectangle in 200 by 200 gives wScale about 0.667, so the result is 200 by (int)(100.0 +
		// 0.5) = 100.
		int width = sheetView.getRowSize(gridIndex) - contentBounds.x;
		int height = sheetView.getColumnSize(gridIndex) - contentBounds.y;

		if (contentBounds.width > width || contentBounds.height > height) {
			float wScale = (float) width / contentBounds.width;
			float hScale = (float) height / contentBounds.height;
			if (wScale <= hScale) {
				contentBounds.width = width;
				contentBounds.height = (int) (contentBounds.height * wScale + 0.5);
			} else {
				contentBounds.height = height;
				contentBounds.width = (int) (contentBounds.width * hScale + 0.5);
			}
		}

		// The screen rectangle is divided by the zoom to get the bounds, and mirrored from the
		// sheet's right edge in right-to-left sheets.
		float zoom = sheetView.getZoom();
	    if (sheet.isRightToLeft())
            shape.setBounds(sheet.getRightEdge() -  contentBounds.x / zoom - contentBounds.width / zoom, contentBounds.y / zoom, contentBounds.width / zoom, contentBounds.height / zoom);
        else
           shape.setBounds(contentBounds.x / zoom, contentBounds.y / zoom, contentBounds.width / zoom, contentBounds.height / zoom);

		shape.setCellPosition(0);

		CommentShape shapeMediator = sheetView.getSelectionMediator();
		shapeMediator.deSelectAll();
		CompoundEdit comp = new CompoundEdit();

		// The row is marked before the shape is added, so the compound edit holds that step first.
		sheet.markRowEdit(row,true,comp);
		// add Shape.
		comp.add(shapeMediator.addObject(shape));
		comp.add(ClipUtils.createAnchorEdit(sheet.getDoorData(), shape, row, col));

		// When the document is editable, the chart is selected, its editor's stroke width is set
		// to 0 and any cell editor is hidden.
		if(sheetView.getAppContext().getDocumentManager().isEditable(sheetView.getAppContext())) {
			sheetView.getAppContext().selectionNotifier.addItem(ShapeObjectUtils.getDisplayText(shape));
			shapeMediator.select(shape, true);
			ChartControl editor = chartObject.getChartEditor();
			if (editor != null) editor.setStrokeWidth(0);
			shapeMediator.synchronizeState(shape);
			sheetView.tryHideEditor(false);
		}
		ObjectRepainter.refresh(sheetView.getAppContext());
		comp.end();

		return(comp);
	}

	/**
	 * Works like insertChartObject, but for a control component. The component is bound to the new
	 * shape and the mediator, marked embedded, and registered with the sheet extension from
	 * operation 22 when one exists. The shape carries a clone of the component, and the original's
	 * index is reset to -1. Unlike the chart path, no row marking or anchor edit is recorded.
	 */
	public ActionList insertMacroComponent(SheetView sheetView,final int row,final int col,final ControlComponent macroComponent) {
		SheetModel2 sheet = sheetView.getEditTarget();
		CellStyle2 format = sheet.getCellStyleAt(row, col);
		int gridIndex = sheetView.getGridIndex();
		Rectangle contentBounds = sheetView.computeCellRect(gridIndex, row, col, false);
		if(format != null && format.merged){
			contentBounds.width = getMergedWidth(sheetView,row,col);
			contentBounds.height = getMergedHeight(sheetView,row,col);
		}
		ISolidObject shape = sheetView.getSelectionMediator().getSolidObject(macroComponent);
		macroComponent.setSolidObject(shape);
		macroComponent.setEmbedded(true);
		macroComponent.setMediator(sheetView.getSelectionMediator());
		SheetExtension extension = (SheetExtension) sheet.getOperations(22);
		if (extension != null) {
			extension.registerComponent(sheet, macroComponent);
		}
		shape.setDataByPointer((MacroComponentContainer) macroComponent.clone());
		macroComponent.setIndex(-1);

		int width = sheetView.getRowSize(gridIndex) - contentBounds.x;
		int height = sheetView.getColumnSize(gridIndex) - contentBounds.y;

		if (contentBounds.width > width || contentBounds.height > height) {
			float wScale = (float) width / contentBounds.width;
			float hScale = (float) height / contentBounds.height;
			if (wScale <= hScale) {
				contentBounds.width = width;
				contentBounds.height = (int) (contentBounds.height * wScale + 0.5);
			} else {
				contentBounds.height = height;
				contentBounds.width = (int) (contentBounds.width * hScale + 0.5);
			}
		}

		float zoom = sheetView.getZoom();
	    if (sheet.isRightToLeft())
            shape.setBounds(sheet.getRightEdge() -  contentBounds.x / zoom - contentBounds.width / zoom, contentBounds.y / zoom, contentBounds.width / zoom, contentBounds.height / zoom);
        else
           shape.setBounds(contentBounds.x / zoom, contentBounds.y / zoom, contentBounds.width / zoom, contentBounds.height / zoom);
	    // Line formatting from the shape's shared attribute library is applied before the shape is
	    // added.
	    shape.getLineInfo().applyFormat(shape.getShareAttLib(), shape.getFillAttRow(), shape.getLineOtherLib(), false);
		shape.setCellPosition(0);


		CommentShape shapeMediator = sheetView.getSelectionMediator();
		shapeMediator.deSelectAll();
		CompoundEdit comp = new CompoundEdit();
		// add Shape.
		comp.add(shapeMediator.addObject(shape));

		if(sheetView.getAppContext().getDocumentManager().isEditable(sheetView.getAppContext())) {
			sheetView.getAppContext().selectionNotifier.addItem(ShapeObjectUtils.getDisplayText(shape));
			shapeMediator.select(shape, true);
			shapeMediator.synchronizeState(shape);
			sheetView.tryHideEditor(false);
		}
		ObjectRepainter.refresh(sheetView.getAppContext());
		comp.end();
		return(comp);
	}
	
	/**
	 * 获取合并单元格的高度
	 * @return
	 */
	private static int getMergedHeight(SheetView sheetView,int row,int col){

		// Starts from the cell's own bounds. If a range in the sheet's door list contains the
		// cell, the height becomes the summed height of that range's rows at the sheet's scale.
		// The loop does not stop at the first match, so when ranges overlap the last one wins.
		int height;
		height = sheetView.getCellBounds(row, col).height;

		SheetModel2 sheet = sheetView.getEditTarget();
		Vector ranges = sheet.getDoorList();
		if (ranges != null && ranges.size() > 0) {
			int rangeSize = ranges.size();
			for (int i = 0; i < rangeSize; i++) {
				CellRange range = (CellRange) ranges.get(i);
				if (range.contains(row, col)) {
					height = SheetUtils.getRowsHeight(sheet, range.getStartRow(), range.getEndRow(), sheet.getScale());
				}
			}
		}
		return height;
	}

	/**
	 * 获取合并单元格的宽度
	 * @return
	 */
	private static int getMergedWidth(SheetView sheetView,int row,int col){

		// Width counterpart of getMergedHeight: it sums the column widths of the containing range
		// at the sheet's scale.
		int width = sheetView.getCellBounds(row, col).width;
		SheetModel2 sheet = sheetView.getEditTarget();
		Vector ranges = sheet.getDoorList();
		if (ranges != null && ranges.size() > 0) {
			int rangeSize = ranges.size();
			for (int i = 0; i < rangeSize; i++) {
				CellRange range = (CellRange) ranges.get(i);
				if (range.contains(row, col)) {
					width = SheetUtils.getColumnsWidth(sheet, range.getStartColumn(), range.getEndColumn(), sheet.getScale());
				}
			}
		}
		return width;
	}


	/**
	 * Returns true when the picture cannot be copied from its file alone. That is the case when
	 * the shape size and the show-bounds size differ after rounding, when fill attributes are set,
	 * or when the shape is a picture clip. For example, a 100 by 80 shape whose show bounds round
	 * to 100 by 60 counts as cropped.
	 */
	private static boolean isCropped(final ISolidObject shape) {
		final Rectangle2D.Float iBounds = shape.getShowBounds();
		final float dWidth = Math.round(shape.getWidth());
		final float dHeight = Math.round(shape.getHeight());
		final double iWidth = Math.round(iBounds.getWidth());
		final double iHeight = Math.round(iBounds.getHeight());
		final boolean isAttrSet = CellAttributes3.hasFillAttributes(shape.getShareAttLib(), shape.getFillAttRow(), shape.getLineOtherLib());
		final boolean isShapePictureClip = shape.isPictureClipShape();
		return dWidth != iWidth || dHeight != iHeight || isAttrSet || isShapePictureClip;
	}

	/**
	 * 兼容公式多次引用图片
	 * @param pictureObject
	 * @param shape
	 * @return
	 */
	private static String buildImageSignature(final PictureObject pictureObject, final ISolidObject shape) {
		// Builds a comma-separated key from the source path, the show-bounds size, the rotation,
		// the fill colour, five shadow values, four reflection values and three glow values.
		// copyPictures uses the key so that sources which look the same share one rendered PNG.
		String filename = pictureObject.resolveImagePath();
		final Rectangle2D.Float bounds = shape.getShowBounds();
		final int iWidth = (int) bounds.getWidth();
		final int iHeight = (int) bounds.getHeight();
		final float iRotation = shape.getRotateAngle();
		AttrTable attrLib = shape.getShareAttLib();
		int attrRow = shape.getFillAttRow();
		int by = shape.getLineOtherLib();
		final Color fillColor = CellAttributes3.getFillColor(attrLib, attrRow, by);
		// attrLib remains the shape's shared attribute library; only attrRow and by are switched
		// for the shadow, reflection and glow lookups.
		attrRow = shape.getShadowAttRow();
		by = shape.getShadowAttLib();
		final float size = ListFormatUtil.getShadowSize(attrLib, attrRow, by);
		final float bulletHeight = ListFormatUtil.getShadowBlur(attrLib, attrRow, by);
		final float textHeightRatio = ListFormatUtil.getShadowDistance(attrLib, attrRow, by);
		final float indentDistance = ListFormatUtil.getShadowAngle(attrLib, attrRow, by);
		final float textToBulletDistance = ListFormatUtil.getShadowTransparency(attrLib, attrRow, by);
		attrRow = shape.getReflectAttRow();
		by = shape.getReflectAttLib();
		final int type = ShapeAttributes.getReflectType(attrLib, attrRow, by);
	    final float blur = ShapeAttributes.getReflectBlur(attrLib, attrRow, by);
	    final float distance = ShapeAttributes.getReflectDistance(attrLib, attrRow, by);
	    final float angle = ShapeAttributes.getReflectAngle(attrLib, attrRow, by);
	    attrRow = shape.getShineAttRow();
		by = shape.getShineAttLib();
		final float thickness = ShapeAttributes.getGlowSize(attrLib, attrRow, by);
		final int height = ShapeAttributes.getGlowColor(attrLib, attrRow, by);
		final float leftDistance = ShapeAttributes.getGlowTransparency(attrLib, attrRow, by);

	    return filename + "," + iWidth + "," + iHeight + "," + iRotation + "," + fillColor + "," + size + ","
				+ bulletHeight + "," + textHeightRatio + "," + indentDistance + "," + textToBulletDistance + ","
				+  type + "," + blur + "," + distance
				+ "," + angle + "," + thickness + "," + height + "," + leftDistance;
	}

	/**
	 * 将选中的图片分别嵌入到其起始单元格
	 * @param spreadsheetView 
	 * @param srcsheet 源SheetModel
	 * @param destsheet 目标SheetModel
	 * @param objs 选中的图片
	 */
	public static ActionList copyPictures(SpreadsheetView spreadsheetView, SheetModel2 srcsheet, SheetModel2 destsheet,ISolidObject[] objs) {
		// Embeds each selected floating object into the destination cell at its own start row and
		// column, moved to the top-left of any range containing it, and returns one compound edit
		// for all of them. Only type 0 objects are embedded, though every object records a range
		// undo, a copy command and a selection delete. Returns null when there is no view, a
		// high-numbered source sheet differs from the destination, no sheet view exists, or a
		// target cell reports a value under code 76.
		if (spreadsheetView==null)
		{
		  return null;
		}
		if (srcsheet.getName() >= 100000 
				&& srcsheet.getName() != destsheet.getName()) {
			MessageBox.show("c10691");
			return null;
		}
		SheetView sheetView = (SheetView)spreadsheetView.getDocument().getApp().getSheetView();
		if (sheetView == null) {
			MessageBox.show("w10562");
			return null;
		}
		CommentShape commentShape = sheetView.getSelectionMediator();
		// Document updating is switched off for the copy, and the earlier flag is restored in
		// finally.
		boolean isRefresh = spreadsheetView.isUpdating();
		spreadsheetView.getDocument().setUpdating(false);
		try{
		CompoundEdit compoundEdit = new CompoundEdit();
		// Maps an image signature to the PNG already rendered in this call, so identical cropped
		// sources are rendered only once.
		Map seenImageFiles = new HashMap<>();
		Vector ranges = new Vector<>();
		for (int i = 0;i < objs.length; i++) {
			ISolidObject souceObj = objs[i];
			int row = souceObj.getStartRow();
			int col = souceObj.getStartColumn();
			CellRange range = destsheet.getRangeAt(row, col);
			if (range != null) {
				row = range.getStartRow();
				col = range.getStartColumn();
			}
			// Each object adds a range undo for its target cell, a copy command built from the
			// whole objs array, and the deletion of the current selection.
			compoundEdit.add(new CellRangeUndo(destsheet,row,col,row,col));
			compoundEdit.add(RangeHelper.buildCopyCommand(destsheet.getDoorData(),srcsheet.getDoorData(),objs,row,col));
			compoundEdit.add(commentShape.deleteSelectObjects());
			if (souceObj.getObjectType() == 0) {
				// A non-empty target cell goes through canEditCellChecked, which receives the
				// compound edit.
				if (destsheet.getCellValue(row, col) != null)
					spreadsheetView.canEditCellChecked(destsheet, row, col, row, col, true, compoundEdit);
				
				PictureObject picture;
				// 没有源图片路径时，先把图片渲染保存为临时文件
				if(((PictureObject)souceObj.getDataByPointer()).resolveImagePath() == null) {
					String imageFile = ImageSaver.saveAsPng(ObjectRenderUtil.createObjectsImage(new ISolidObject [] {souceObj},true));
					picture = new PictureObject(sheetView.getAppContext(),imageFile);
					picture.setSheet(destsheet.getDoorData());
					int index = imageFile.lastIndexOf(File.separator) + 1;
					int index2 = imageFile.lastIndexOf(".");
					if(picture.getReferenceName(destsheet.getDoorData()) == null) picture.setReferenceName(destsheet.getDoorData(),imageFile.substring(index, index2 == -1 ? imageFile.length() : index2));
				} else {
					// copy picture
					picture = (PictureObject)((PictureObject)souceObj.getDataByPointer()).clone(srcsheet.getDoorData(), -1, destsheet.getDoorData(), -1, 0);
					if (isCropped(souceObj)) {
						final String signature = buildImageSignature((PictureObject) souceObj.getDataByPointer(), souceObj);
						final String imageFile;
						if (seenImageFiles.containsKey(signature)) {
							imageFile = (String) seenImageFiles.get(signature);
						} else {
							imageFile = ImageSaver.saveAsPng(ObjectRenderUtil.createObjectsImage(new ISolidObject [] {souceObj},true));
							seenImageFiles.put(signature, imageFile);
						}
						picture.setTooltipText(destsheet.getDoorData(), imageFile);
						final PictureObject parent = new PictureObject(spreadsheetView.getAppContext(), imageFile, destsheet.getDoorData());
						parent.initProperties();
						picture.setParentPicture(parent);
					}
					picture.releaseGifReaders();
					compoundEdit.add(new ImageInsertCommand(spreadsheetView, destsheet, destsheet, row, col, souceObj, true));
					// The shape's width and height go to setSoundIndex and setAnimationIndex, and
					// its show-bounds width and height to setFrameIndex and setSlideIndex. iWidth
					// and iHeight below come from the show bounds.
					int soundIndex = (int)souceObj.getWidth();
					int animationIndex = (int)souceObj.getHeight(); 
					picture.setSoundIndex(soundIndex);
					picture.setAnimationIndex(animationIndex);
					final Rectangle2D.Float bounds = souceObj.getShowBounds();
					picture.setFrameIndex((int) bounds.getWidth());
					picture.setSlideIndex((int) bounds.getHeight());
					final int iWidth = bounds != null ? (int) bounds.getWidth() : soundIndex;
					final int iHeight = bounds != null ? (int) bounds.getHeight() : animationIndex;
					int cWidth = destsheet.getColumnWidthAt(col) ;
					int cHeight = destsheet.getRowHeight(row);
					float width_ = 0;
					float height_ = 0;
					CellRange d2d = SheetUtil.findMergedRange(destsheet, row, col);
					final boolean d2Row = destsheet.isRowAutoFit(row);

					final boolean isColumnBestFit = destsheet.isColumnAutoFit(col);
					// The cell size is stored with setCropAngle and setCropScale. A merged target
					// uses the column width and row height, and an auto-fit row sets neither
					// value. In a column that is not best-fit, a picture no wider than the column
					// takes the column width and its own height, and one up to MAX_CELL_WIDTH
					// keeps its size. A wider picture has its larger side capped at MAX_CELL_WIDTH
					// and the other scaled; a square caps both. A best-fit column with positive
					// width takes the column width and scales the height.
					if (d2d == null) {
						if (!d2Row) {
								if(iWidth == iHeight ){
									if(!isColumnBestFit) {
										if ((iWidth <= cWidth)) {
											width_ = cWidth;
											height_ = iHeight;
										}else if(iWidth <= MAX_CELL_WIDTH){
											width_ = iWidth;
											height_ = iHeight;
										}else{
											width_ = MAX_CELL_WIDTH;
											height_ = MAX_CELL_WIDTH;
										}
								}else if((cWidth > 0 && cWidth <=  iWidth) || (cWidth > iWidth)){
									width_ = cWidth;
									float factor = width_*100*iHeight/iWidth;
									height_ = Math.round(factor)/100.0f;
								}
							}else if(iWidth > iHeight){
								if(!isColumnBestFit) {
									if ((iWidth <= cWidth)) {
										width_ = cWidth;
										height_ = iHeight;
									}else if(iWidth <= MAX_CELL_WIDTH){
										width_ = iWidth;
										height_ = iHeight;
									}else{
										width_ = MAX_CELL_WIDTH;
										float factor = width_*100*iHeight/iWidth;
										height_ = Math.round(factor)/100.0f;
									}
							}else  if((cWidth > 0 && cWidth <=  iWidth) || (cWidth > iWidth)){
										width_ = cWidth;
										// The height is scaled by the width ratio and kept to two
										// decimals. A column width of 64 and a 200 by 100 picture
										// give 64*100*100/200 = 3200, which is rounded and divided
										// by 100 to give 32.0.
										float factor = width_*100*iHeight/iWidth;
										height_ = Math.round(factor)/100.0f;									}
							}else if(!isColumnBestFit) {
										if ((iWidth <= cWidth)) {
											height_ = iHeight;
											width_ = cWidth;
										}else if(iWidth <= MAX_CELL_WIDTH){
											height_ = iHeight;
											width_ = iWidth;
										}else{
											height_ = MAX_CELL_WIDTH;
											float factor = height_*100*iWidth/iHeight;
											width_ =  Math.round(factor)/100.0f;
										}
								}else  if((cWidth > 0 && cWidth <=  iWidth) || (cWidth > iWidth)){
										width_ = cWidth;
										float factor = width_*100*iHeight/iWidth;
										height_ = Math.round(factor)/100.0f;									}
								picture.setCropAngle(width_);
								picture.setCropScale(height_);
							}
					} else {
						picture.setCropAngle(cWidth);
						picture.setCropScale(cHeight);
					}
				}
				// The source shape's visual attributes are copied onto the picture in both the
				// rendered case and the cloned case.
				picture.copyAttributesFrom(souceObj);

				// copy link.
				int linkIndex = souceObj.getHyperLinkPointer();
				// A valid hyperlink is kept. When the source sheet differs from the destination,
				// the link object is added to the destination's data under type 30, and the cell's
				// attribute 32715 is set to the link index.
				if(DoorsUtil.isValid(linkIndex)){
					if(souceObj.getCellObjectSheet() != null && null != destsheet.getDoorData() && souceObj.getCellObjectSheet().getName() != destsheet.getDoorData().getName()){
						destsheet.getDoorData().addObject(30, souceObj.getHyperLinkByPointer());
					}
					destsheet.setCellAttributeRange(row, col, 32715, linkIndex);
				}
				
				// A non-null result under code 76 for the target cell returns null at once,
				// leaving out the edits gathered so far.
				if(spreadsheetView.getCellValues(new SheetModel2[]{destsheet}, new CellRange[]{new CellRange(row, col, row, col)}, 76) != null)
					return null;
				
				commentShape.select(souceObj, true);
				AppOptions.setUndoSuspended(true);
				AppOptions.setUndoSuspended(false);
				// As in placePicture, a fresh key links a DISPIMG formula in the cell to the
				// picture in the sheet view's attribute map.
				String key =  "ID_" + (int) (Math.random() * 1000000000) + "" +System.currentTimeMillis();
				String value1 = "=DISPIMG(\"" + key + "\"" + "," + 1 + ")";
				Map attrs = sheetView.getAttributes();
				if (attrs != null) {
					attrs.put(key, picture);
				}
				destsheet.setCellValueWith(row, col, FormulaUtil.evaluateRange(value1, destsheet, row, col) , compoundEdit);
				RangeHelper.repaintRange(row, col, 1, 1, destsheet);
				// A SheetEditHandler is constructed for the spreadsheet when entry 25 is missing,
				// before the cell is recalculated.
				if (destsheet.getSheet().findEntry(25) == null) {
					new SheetEditHandler(destsheet.getSheet());
				}
				RecalcController.applyRect(destsheet.getSheet(), destsheet, row, col, row, col);
				sheetView.setActiveSheet(destsheet.getName());
				// Each target cell is collected so that all of them become the selection after the
				// loop.
				ranges.add(new CellRange(row, col, row, col));
				MacroHelper.recordPicture(sheetView.getAppContext(), picture.resolveImagePath(), true);
			}
		}
		// A ListUndo for the source sheet's list is added before the selection is set and the edit
		// is ended. Objects are then repainted, the cut and copy states and the editors are
		// cleared, and the active sheet is marked changed.
		compoundEdit.add(new ListUndo(srcsheet,srcsheet.getList()));
		sheetView.setSelectionRanges(ranges);
		compoundEdit.end();
		ObjectRepainter.refresh(sheetView.getAppContext());
		ClipUtils.setCutState(sheetView.getAppContext(), false);
		ClipUtils.setCopyState(sheetView.getAppContext(), false);
		sheetView.clearEditors();
		spreadsheetView.getActiveSheet().markDirty(4194304L);
		return compoundEdit;
		}finally{
			spreadsheetView.getDocument().setUpdating(isRefresh);
		}
	}

	/**
	 * 将图片、图表或控件对象嵌入到指定单元格
	 * @param spreadsheetView 
	 * @param srcsheet 源SheetModel
	 * @param destsheet 目标SheetModel
	 * @param row 粘贴位置 
	 * @param col 粘贴位置
	 * @param objs 要嵌入的对象
	 */
	public static ActionList pastePictures(SpreadsheetView spreadsheetView, SheetModel2 srcsheet, SheetModel2 destsheet, int row, int col,ISolidObject[] objs) {
		// Embeds the first object of objs into one destination cell, moved to the top-left of its
		// merged range. A type 0 picture becomes a DISPIMG formula, while type 3 charts and type 8
		// controls become cell objects. Other types only get the range undo and the copy command.
		// The returned compound edit is already ended, and null means the paste was refused.
		if (spreadsheetView==null)
		{
		  return null;
		}
		CellRange range = destsheet.getRangeAt(row, col);
		if (range != null) {
			row = range.getStartRow();
			col = range.getStartColumn();
		}
	    // A blocked cell returns null before any message is shown or any state is changed.
	    if (canEditCell(destsheet, row, col)) {
	    	return null;
		}
		if (srcsheet.getName() >= 100000 
				&& srcsheet.getName() != destsheet.getName()) {
			MessageBox.show("c10691");
			return null;
		}
		SheetView sheetView = (SheetView)spreadsheetView.getDocument().getApp().getSheetView();
		if (sheetView == null) {
			MessageBox.show("w10562");
			return null;
		}
		CommentShape commentShape = sheetView.getSelectionMediator();
		boolean isRefresh = spreadsheetView.isUpdating();
		spreadsheetView.getDocument().setUpdating(false);
		boolean isRefreshActiveCel = false;
		try{
		CompoundEdit compoundEdit = new CompoundEdit();
		compoundEdit.add(new CellRangeUndo(destsheet,row,col,row,col));
		compoundEdit.add(RangeHelper.buildCopyCommand(destsheet.getDoorData(),srcsheet.getDoorData(),objs,row,col));
		// Only objs[0] is embedded, while the copy command above covers the whole array.
		if (objs[0].getObjectType() == 0) {
			Object value = destsheet.getCellValue(row, col);
			if (value != null)
				spreadsheetView.canEditCellChecked(destsheet, row, col, row, col, true, compoundEdit);
			PictureObject picture;
			// 没有源图片路径时，先把图片渲染保存为临时文件
		if(((PictureObject)objs[0].getDataByPointer()).resolveImagePath() == null){
			String imageFile = ImageSaver.saveAsPng(ObjectRenderUtil.createObjectsImage(objs,true));
			picture = new PictureObject(sheetView.getAppContext(),imageFile);
			picture.setSheet(destsheet.getDoorData());
			int index = imageFile.lastIndexOf(File.separator) + 1;
			int index2 = imageFile.lastIndexOf(".");
			if(picture.getReferenceName(destsheet.getDoorData()) == null) picture.setReferenceName(destsheet.getDoorData(),imageFile.substring(index, index2 == -1 ? imageFile.length() : index2));
			}else {
			picture = (PictureObject)((PictureObject)objs[0].getDataByPointer()).clone(srcsheet.getDoorData(), -1, destsheet.getDoorData(), -1, 0);
			picture.releaseGifReaders();
				compoundEdit.add(new ImageInsertCommand(spreadsheetView, destsheet, destsheet, row, col, objs[0], true));
				// The picture's stored width and height are used when greater than 1, and the
				// shape's size otherwise. The cell sizing below follows the same rules as
				// copyPictures, with these values in place of the show-bounds size.
				int soundIndex =(int) (picture.getStoredWidth() > 1 ?picture.getStoredWidth() : objs[0].getWidth()) ;
				int animationIndex = (int) (picture.getStoredHeight() > 1 ? picture.getStoredHeight() : objs[0].getHeight()) ;
				picture.setSoundIndex(soundIndex);
				picture.setAnimationIndex(animationIndex);
				
				int cWidth = destsheet.getColumnWidthAt(col) ;
				int cHeight = destsheet.getRowHeight(row);
				float width = 0;
				float height = 0;
				CellRange d2d = SheetUtil.findMergedRange(destsheet, row, col);
				final boolean d2Row = destsheet.isRowAutoFit(row);

				final boolean isColumnBestFit = destsheet.isColumnAutoFit(col);
				if (d2d == null) {
					if (!d2Row) {
						 if(soundIndex == animationIndex ){
								if(!isColumnBestFit) {
									if ((soundIndex <= cWidth)) {
										width = cWidth;
										height = animationIndex;
									}else if(soundIndex <= MAX_CELL_WIDTH){
										width = soundIndex;
										height = animationIndex;
									}else{
										width = MAX_CELL_WIDTH;
										height = MAX_CELL_WIDTH;
									}
							}else if((cWidth > 0 && cWidth <=  soundIndex) || (cWidth > soundIndex)){
								width = cWidth;
								float factor = width*100*animationIndex/soundIndex;
								height = Math.round(factor)/100.0f;
							}
						}else if(soundIndex > animationIndex){
							if(!isColumnBestFit) {
								if ((soundIndex <= cWidth)) {
									width = cWidth;
									height = animationIndex;
								}else if(soundIndex <= MAX_CELL_WIDTH){
									width = soundIndex;
									height = animationIndex;
								}else{
									width = MAX_CELL_WIDTH;
									float factor = width*100*animationIndex/soundIndex;
									height = Math.round(factor)/100.0f;
								}
						}else if((cWidth > 0 && cWidth <=  soundIndex) || (cWidth > soundIndex)){
									width = cWidth;
									float factor = width*100*animationIndex/soundIndex;
									height = Math.round(factor)/100.0f;
							}
						}else if(!isColumnBestFit) {
								if(!isColumnBestFit) {
									if ((soundIndex <= cWidth)) {
										height = animationIndex;
										width = cWidth;
									}else if(soundIndex <= MAX_CELL_WIDTH){
										height = animationIndex;
										width = soundIndex;
									}else{
										height = MAX_CELL_WIDTH;
										float factor = height*100*soundIndex/animationIndex;
										width =  Math.round(factor)/100.0f;
									}
								}
							}else   if((cWidth > 0 && cWidth <=  soundIndex) || (cWidth > soundIndex)){
									width = cWidth;
									float factor = width*100*animationIndex/soundIndex;
									height = Math.round(factor)/100.0f;
							}
						picture.setCropAngle(width);
						picture.setCropScale(height);
					}
			} else {
				picture.setCropAngle(cWidth);
				picture.setCropScale(cHeight);
			}
			}
		picture.copyAttributesFrom(objs[0]);
		 // copy link.
		int linkIndex = objs[0].getHyperLinkPointer();
		if(DoorsUtil.isValid(linkIndex)){
            if(objs[0].getCellObjectSheet() != null && null != destsheet.getDoorData() && objs[0].getCellObjectSheet().getName() != destsheet.getDoorData().getName()){
                destsheet.getDoorData().addObject(30, objs[0].getHyperLinkByPointer());
            }
			destsheet.setCellAttributeRange(row, col, 32715, linkIndex);
		}
			// A non-null result under code 76 returns null. The finally block still restores
			// updating, but the active cell does not move because the flag is still false.
			if(spreadsheetView.getCellValues(new SheetModel2[]{destsheet}, new CellRange[]{new CellRange(row, col, row, col)}, 76) != null)
				return null;
			// The source shape is selected and deleted with undo suspended, but the delete edit
			// still joins the compound edit.
			commentShape.select(objs[0], true);
			AppOptions.setUndoSuspended(true);
			// deletePicture
			compoundEdit.add(commentShape.deleteSelectObjects());
			AppOptions.setUndoSuspended(false);
			String key = "ID_" + (int) (Math.random() * 1000000000) + "" +System.currentTimeMillis();
			String value1 = "=DISPIMG(\"" + key + "\"" + "," + 1 + ")";
			Map attrs = sheetView.getAttributes();
			if (attrs != null) {
				attrs.put(key, picture);
			}
			destsheet.setCellValueWith(row, col, FormulaUtil.evaluateRange(value1, destsheet, row, col) , compoundEdit);
			RangeHelper.repaintRange(row, col, 1, 1, destsheet);
			if (destsheet.getSheet().findEntry(25) == null) {
				new SheetEditHandler(destsheet.getSheet());
			}
			RecalcController.applyRect(destsheet.getSheet(), destsheet, row, col, row, col);
			sheetView.setActiveSheet(destsheet.getName());
			sheetView.addSelection(new CellRange(row, col, row, col));
			// Setting this flag makes the finally block move the active cell to the embedded cell.
			isRefreshActiveCel = true;
			MacroHelper.recordPicture(sheetView.getAppContext(),picture.resolveImagePath(),true);
		} else if (objs[0].getObjectType() == 3) {
			ISolidObject object = objs[0];
			// Charts are only embedded within the same workbook, compared by title; otherwise
			// message w10562 is shown and null is returned.
			if (!object.getShapeByPointer().getBookName().equals(spreadsheetView.getDocument().getTitle())) {
				MessageBox.show("w10562");
				return null;
			}
			boolean isSuspended = sheetView.getAppContext().isSuspended();
			if (isSuspended) {
				sheetView.getAppContext().setSuspended(false);
			}
			// Existing content is cleared and the floating chart deleted, and a null delete edit
			// aborts with null. A clone bound to the destination's data is then stored as the
			// cell's value, wrapped with any existing cell data, after a hidden row has been
			// shown.
			if (destsheet.getCellValue(row, col) != null) {
				destsheet.getSheet().clearCellContents(destsheet, row, col, row, col, compoundEdit);
			}
			commentShape.select(objs[0], true);
			AppOptions.setUndoSuspended(true);
			ActionList deleteEdit = commentShape.deleteSelectObjects();
			AppOptions.setUndoSuspended(false);
			if (deleteEdit == null) {
				return null;
			}
			compoundEdit.add(deleteEdit);
			ChartObject chartData = (ChartObject) object.getDataByPointer();
			ChartObject chartCopy = (ChartObject) chartData.clone(object.getCellObjectSheet(), chartData.getObjectPointer(),
					destsheet.getDoorData(), chartData.getObjectPointer(), 0);
			if (destsheet.isRowHidden(row)) {
				destsheet.setRowHiddenWithEdit(row, false, compoundEdit);
			}
			compoundEdit.add(new CellObjectUndo(destsheet, row, col));
			CellData cellData = destsheet.getCellData(row, col);
			destsheet.setValue(row, col, cellData != null ? cellData.withObject(chartCopy) : CellPool.wrapChart(chartCopy));
			((ObjectSaver) destsheet.getDoorData().getValue(chartCopy.getObjectPointer(), 0)).justSave(destsheet.getSheet().getStorage(), destsheet.getDoorData(), chartCopy.getObjectPointer(), 0, false, 0);
			// After the chart is saved to storage, the cell is recalculated. The column width and
			// the row height are then fitted when the column or row is not auto-fit, and the row
			// grows by 1.
			RecalcController.applyRect(destsheet.getSheet(), destsheet, row, col, row, col);
			if (!destsheet.isColumnAutoFit(col)) {
				destsheet.fitColumnWidth(col, row, col, row, compoundEdit);
			}
			if (!destsheet.isRowAutoFit(row)) {
				destsheet.fitRowsWithEdit(row, row, compoundEdit);
				destsheet.setRowHeightWithEdit(row, destsheet.getRowHeight(row) + 1, true, compoundEdit);
			}
			// A sync edit from the shape model's object layer closes the chart steps.
			compoundEdit.add(((ShapeModel) destsheet.getShapeModel()).getObjectLayer().createSyncEdit());
			sheetView.setActiveSheet(destsheet.getName());
			sheetView.addSelection(new CellRange(row, col, row, col));
			isRefreshActiveCel = true;
			if (isSuspended) {
				sheetView.getAppContext().setSuspended(true);
			}
			ChartRecorder.recordChart(sheetView.getAppContext(), destsheet.getTitle(), row, col);
		} else if (objs[0].getObjectType() == 8) {
			ISolidObject object = objs[0];
			// Controls are only embedded on the sheet they came from.
			if (((SheetModel2) object.getCellObjectSheet().getSheet()).getName() != destsheet.getName()) {
				MessageBox.show("w10562");
				return null;
			}
			if (destsheet.getCellValue(row, col) != null) {
				destsheet.getSheet().clearCellContents(destsheet, row, col, row, col, compoundEdit);
			}
			commentShape.select(objs[0], true);
			AppOptions.setUndoSuspended(true);
			ActionList deleteEdit = commentShape.deleteSelectObjects();
			AppOptions.setUndoSuspended(false);
			if (deleteEdit == null) {
				return null;
			}
			compoundEdit.add(deleteEdit);
			// The cloned component is detached from the shape and the mediator, sized to the
			// target cell or merged area, and bound to the destination sheet. It is attached
			// through the sheet extension, which is created when missing. It is then stored as the
			// cell's control with the existing cell index, or -1.
			ControlComponent component = (ControlComponent) ((ControlComponent) object.getDataByPointer()).clone();
			compoundEdit.add(new CellObjectUndo(destsheet, row, col));
			CellData cellData = destsheet.getCellData(row, col);
			((IBean) component.getBean()).setWidth(getMergedWidth(sheetView, row, col));
			((IBean) component.getBean()).setHeight(getMergedHeight(sheetView, row, col));
			component.setEmbedded(false);
			component.setSolidObject(null);
			component.setSheet(destsheet);
			component.setMediator(null);
			SheetExtension extension = (SheetExtension) destsheet.getOperations(22);
			if (extension == null) {
				extension = new ControlExtension(destsheet);
			}
			extension.attachComponent(destsheet, row, col, component);
			destsheet.setCellControl(row, col, CellPool.wrapControl(component, cellData == null ? -1 : cellData.getIndex()));
			RecalcController.applyRect(destsheet.getSheet(), destsheet, row, col, row, col);
			compoundEdit.add(((ShapeModel) destsheet.getShapeModel()).getObjectLayer().createSyncEdit());
			sheetView.setActiveSheet(destsheet.getName());
			sheetView.addSelection(new CellRange(row, col, row, col));
			isRefreshActiveCel = true;
		}
			compoundEdit.end();
			ObjectRepainter.refresh(sheetView.getAppContext());
			ClipUtils.setCutState(sheetView.getAppContext(), false);
			ClipUtils.setCopyState(sheetView.getAppContext(), false);
			sheetView.clearEditors();
			spreadsheetView.getActiveSheet().markDirty(4194304L);
			return compoundEdit;
		}finally{
			// Runs on every exit. row and col here are the merged-range top-left chosen at the
			// start.
			spreadsheetView.getDocument().setUpdating(isRefresh);
			// 粘贴后重设活动单元格
			if(isRefreshActiveCel)
				sheetView.setActiveCell(sheetView.getGridIndex(), row, col);
		}
	}
	
	/**
	 * 把剪贴板中记录的图片粘贴到其目标单元格
	 * @param spreadsheetView 
	 * @param bookName
	 */
	public static void pasteFromClipboard(SpreadsheetView spreadsheetView, String bookName) {
		// Reloads the clipboard record for the book. With pictures recorded, the objects returned
		// by shape-model call 8 of the active sheet are pasted from the active sheet to the
		// recorded sheet and cell; otherwise message w10562 is shown.
		ClipboardState.load(spreadsheetView, bookName);
		if(ClipboardState.hasPictures()) {
            pastePictures(spreadsheetView, spreadsheetView.getSheetByIndex(spreadsheetView.getActiveSheetIndex()),
            		spreadsheetView.getSheetByIndex(ClipboardState.getSheetIndex()), ClipboardState.getRow(), ClipboardState.getColumn(),
					(ISolidObject[]) spreadsheetView.getActiveSheet().getShapeModel().call(8, null));
			return;
		}
		MessageBox.show("w10562");
	}
	
	/**
	 * 返回 true 表示单元格受保护，不可编辑
	 */
	public static boolean canEditCell(SheetModel2 sheet, int row, int col) {
		// True when the sheet has a shape selected or when the spreadsheet reports a value for
		// this cell under code 76. Every caller in this class aborts on true.
		sheet.getCellValue(row, col);
		if (sheet.isShapeSelected()) {
		    return true;
		}
		if (sheet.getSheet().getCellValue(sheet, new CellRange(row, col, row, col), 76) != null) {
		    return true;
		}
		return false;
	}
	
    /**
     * Rejects null and anything that is not a regular file, such as a directory or a missing path.
     */
    boolean isValidFile(File file) {
        if (file == null || !file.isFile()) return false;
        return true;
    }

    /**
     * Scans from the end. Null entries are skipped and an empty array passes; only a non-null
     * entry that is not a regular file fails.
     */
    boolean areAllFiles(File[] files) {
        if (files == null) return false;
        for (int i = files.length; (-- i) >= 0;)
            if (files[i] != null && !files[i].isFile()) return false;
        return true;
    }
	
	
    /**
     * Looks the name up in the cached image loader service. A null name, a missing service or no
     * lookup result shows message w10418 and returns false.
     */
    public static boolean isImageLoadable(final String fileName) {
   	 ImageInfo ii = CachedImageLoader.getService();
        if (fileName == null || ii == null ||
        		(ii != null && ii.lookup(fileName) == null)) {
        	MessageBox.show("w10418");
        	return false;
        }
        return true;
   }
    
    /**
     * Saves the document preview. When config 42 is "1", the image at the path in config 43 is
     * read and saved if that file exists, and read failures are ignored. Otherwise a thumbnail of
     * the active sheet is rendered.
     */
    public static void writeSheetImage(ObjectMediatorHub sheetView, Document2 doc) {
    	String option = AppConfig.get(42);
		//判断是否启用自定义预览图片
		if ("1".equals(option)) { 
			String customPreviewPath = AppConfig.get(43);
			File customPreViewImage = new File(customPreviewPath);
			if (customPreViewImage.exists()) {
				try {
					Image customImage = ImageIO.read(new FileInputStream(customPreViewImage));
					SheetUtils.savePreview(customImage, doc);
				} catch (Exception e) {
				}
			}
		} else {
	    	Image image = renderSheetImage((SheetView) sheetView, doc.getActiveSheet().getActiveSheet());
			SheetUtils.savePreview(image, doc);//保存生成预览图
		}		
    }
    
    /**
     * Renders the top-left of the sheet as a 209 by 208 thumbnail with headers. Rows and columns
     * are counted until their visible size reaches the image size, so hidden ones are included at
     * zero size.
     */
    private static Image renderSheetImage(SheetView sheetView, SheetModel2 sheet) {
    	 if (sheet == null) {
             return null;
         }
    	 int imageWidth = 209;
    	 int imageHeight = 208;
         
    	 int colNum = 0;
    	 int rowNum = 0;
    	 int sumRowHeight = 0;
    	 int sumColWidth = 0;
    	 
    	 for(; sumRowHeight < imageHeight && rowNum < 1048576; rowNum++){
    		 int rowHeight = visibleRowHeight(sheet, rowNum);
    		 sumRowHeight += rowHeight;
    		 
    	 }
    	
    	 for(; sumColWidth < imageWidth && colNum < 16384; colNum++){
    		 int colWidth = visibleColumnWidth(sheet, colNum);
    		 sumColWidth += colWidth;
    	 }
    			 
		 // The loop leaves rowNum one past the last row added, so rowCount is that row's index.
		 // With rows 20 high, 11 rows reach 220 >= 208, so rowNum ends at 11 and rowCount is 10. A
		 // sheet with no visible height gets 0.
		 int rowCount = sumRowHeight > 0 ? rowNum - 1 : 0;
		 int colCount = sumColWidth > 0 ? colNum - 1 : 0;
 
    	 return renderRangeImage(sheetView, sheet, 0, 0, rowCount, colCount, imageWidth, imageHeight);
     }
    
    /**
     * Renders a range without headers to a BMP file in the Temp folder under path 6. A zero n, n2,
     * width or height is replaced by the default measured from the first 10 visible rows and 7
     * visible columns.
     */
    public static String renderRangeToFile(SheetView sheetView, SheetModel2 sheet, int row, int col, int n, int n2, int width, int height) {
        if (sheet == null) {
            return null;
        }
        int rowEnd = 0;
        int colEnd = 0;
        int totalRowHeight = 0;
        int totalColWidth = 0;
        int nz = 0;
        
        // Counting stops after 10 rows of non-zero height, including any hidden rows passed on the
        // way, or at the last row.
        for(; nz < 10 && rowEnd < 1048576; rowEnd++){
        	int visibleRowHeight = visibleRowHeight(sheet, rowEnd);
        	if(visibleRowHeight > 0) nz++;
        	totalRowHeight += visibleRowHeight;
        }
        
        nz = 0;
        for(; nz < 7 && colEnd < 16384; colEnd++){
        	int visibleColumnWidth = visibleColumnWidth(sheet, colEnd);
        	if(visibleColumnWidth > 0) nz++;
        	totalColWidth += visibleColumnWidth;
        }
        int rowCount = totalRowHeight > 0 ? rowEnd - 1 : 0;
        int colCount = totalColWidth > 0 ? colEnd - 1 : 0;
        n = n == 0 ? rowCount : n;
        n2 = n2 == 0 ? colCount : n2;
        width = width == 0 ? totalColWidth : width;
        height = height == 0 ? totalRowHeight : height;
        
        AppContext2 ctx = sheet.getSheet().getAppContext();
        SpreadsheetView spreadsheetView = sheet.getSheet();
        // The viewport is created reflectively by class name, with the context, the sheet name,
        // the start cell and the counts.
        SheetViewport viewport = (SheetViewport) ReflectUtil.newInstanceWithArgs(
				"g.a4.n.b.b", ctx, sheet.getName(), row, col,
				n, n2);
		viewport.drawCaption(ctx, spreadsheetView.getDocument().getTitle());
        viewport.setShowHeaders(false);
        viewport.setShowGrid(true);
        
        // Type 2 is BufferedImage.TYPE_INT_ARGB, and the image is filled white before painting.
        BufferedImage image = new BufferedImage(width, height, 2);
        Graphics2D imageGraphics =  (Graphics2D) image.getGraphics().create();
        Rectangle rect = new Rectangle(0, 0, width, height);
        imageGraphics.setColor(Color.white);
        imageGraphics.fillRect(rect.x, rect.y, rect.width, rect.height);

        CellPainter.setShrink(ctx, false);
        CellPainter.attachContainer(ctx, sheetView);
        CellPainter.setVisible(ctx, true);
        Image backgroundImage = spreadsheetView.getBackgroundImage();
        if (backgroundImage != null) {
            // Background tiles start at the negative remainder of the scroll offset so that they
            // line up with it. An offset of 250 with 100-pixel tiles gives startX -50 and tiles at
            // -50, 50, 150 and onwards, up to the pane width less the offset. Right-to-left sheets
            // mirror each tile's x.
            ShapeAnchor anchor = sheetView.getViewState().getPanes()[sheetView.getGridIndex()];

            int bigWidth = backgroundImage.getWidth(sheetView);
            int bigHeight = backgroundImage.getHeight(sheetView);
            if (bigWidth > 0 && bigHeight > 0) {
            	int _W = sheetView.getRowSize(anchor.getKind());
                int _H = sheetView.getColumnSize(anchor.getKind());
                int offsetWidth = anchor.getLevel();
                int offsetHeight = anchor.getPosition();
                int endX = _W - offsetWidth + rect.x;
                int endY = _H - offsetHeight + rect.y;
                int startX = -(offsetWidth % bigWidth) + rect.x;
                int startY = -(offsetHeight % bigHeight) + rect.y;

            for (int x = startX; x < endX; x += bigWidth) {
                for (int y = startY; y < endY; y += bigHeight) {
                    if (sheet.isRightToLeft()) {
                        imageGraphics.drawImage(backgroundImage, rect.width - x - bigWidth, y, sheetView);
                    } else {
                        imageGraphics.drawImage(backgroundImage, x, y, sheetView);
                    }
                }
            }
        }
    }
        CellPainter.paintCellRect(ctx, spreadsheetView, imageGraphics, rect, viewport, true, 1.0f, 1.0f, 0);
         
        String dir = AppPaths.getPath(6) + File.separator + "Temp";
        File tempDir = new File(dir);
            if (!tempDir.isDirectory()) {
              DocumentFileKit.ensureDirectory(dir);
            }
	    // The output name is the document's file name before its last dot plus oleTemp.bmp, so
	    // repeated calls for one document overwrite the same file.
	    final String fileName = spreadsheetView.getDocument().getFileName().substring(0, spreadsheetView.getDocument().getFileName().lastIndexOf("."));
        String targetFile = dir.concat(File.separator + fileName  + "oleTemp.bmp");
 		ImageSaver.saveToFileName(image, targetFile);
 		return targetFile;
    }

    /**
     * 返回当前选中图表的图片文件，没有图表时返回单元格区域的图片文件
     */
	public static String exportSelectionToFile(SheetView sheetView, SheetModel2 sheet) {
        // Exports a chart image when a chart can be found, and the default rendered range
        // otherwise. The chart comes from the active chart control, sized to it; failing that,
        // from a single selected chart; failing that, from the first chart among the edit target's
        // current objects. A chart in edit mode is taken out of it first.
        if (sheetView==null||sheetView.getSelectionMediator()==null)
        {
           return renderRangeToFile(sheetView, sheet, 0, 0, 0, 0,0,0);
        }
		ISolidObject[] selectedObjs = null;	
		ChartObject create = null;		
		ISolidObject soc = null;
		ChartControl chartControl = sheetView.getChartControl();
		
		if (chartControl != null)
		{
			create = (ChartObject) sheetView.getSheet().getChartObjectAt(sheet.getName());
			soc = sheetView.getSelectionMediator().getSolidObject(create);
			// With a chart control, the chart's shape is sized to the control before rendering.
			soc.setBounds(0, 0, chartControl.getWidth(), chartControl.getHeight());
		}
		else
		{
			selectedObjs = sheetView.getSelectionMediator().getSelectedObjects();
			if (selectedObjs != null && selectedObjs.length == 1 && selectedObjs[0].getDataByPointer() instanceof ChartObject)
			{
				create = (ChartObject) selectedObjs[0].getDataByPointer();
				soc = (ISolidObject) create.getSolidObject();
			}
			else
			{
				// In this fallback only soc is set, so create stays null and the edit-stop step
				// below is skipped.
				selectedObjs = sheetView.getEditTarget().getShapeModel().getCurrentObjects();
				if (selectedObjs != null && selectedObjs.length > 0)
				{
					for (ISolidObject obj : selectedObjs)
					{
						if (obj.getDataByPointer() instanceof ChartObject)
						{
							soc = obj;
							break;
						}
					}
				}
			}
		}

		if (create != null && create.isEditing() && sheetView.getSelectionMediator().getView() != null) {
			create.stopEdit(sheetView.getSelectionMediator().getView().getComponent());
		}
		if(soc == null) return renderRangeToFile(sheetView, sheet, 0, 0, 0, 0,0,0); 
			Image img = ObjectRenderUtil.createObjectsImage(new ISolidObject[] {soc}, true);
		String dir = AppPaths.getPath(6) + File.separator + "Temp";
		// The file is named with the current time in milliseconds. The path is returned even when
		// rendering produced no image and nothing was written.
		String targetFile = dir.concat(File.separator + System.currentTimeMillis() + "oleTemp.bmp");
		if (img != null) {
			ImageSaver.saveToFileName(img, targetFile);
		}
		return targetFile;
    }

    /**
     * Like renderRangeToFile, but with row and column headers shown, no background tiles, and the
     * image returned instead of written to a file.
     */
    public static Image renderRangeImage(SheetView sheetView, SheetModel2 sheet, int row, int col, 
    		int rowCount, int colCount, int width, int height) {
        AppContext2 ctx = sheet.getSheet().getAppContext();
        SheetViewport viewport = (SheetViewport) ReflectUtil.newInstanceWithArgs(
					"g.a4.n.b.b", ctx, sheet.getName(), row, col,
					rowCount, colCount);
		viewport.drawCaption(ctx, sheet.getSheet().getDocument().getTitle());
        viewport.setShowHeaders(true);
        viewport.setShowGrid(true);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D imageGraphics = (Graphics2D) image.getGraphics().create();
        Rectangle rect = new Rectangle(0, 0, width, height);
        imageGraphics.setColor(Color.white);
        imageGraphics.fillRect(rect.x, rect.y, rect.width, rect.height);
        CellPainter.setShrink(ctx, false);
        CellPainter.attachContainer(ctx, sheetView);
        CellPainter.setVisible(ctx, true);
        CellPainter.paintCell(sheet.getSheet(), imageGraphics, rect, viewport, false);
        return image;
    }
    

    /**
     * Hidden rows count as zero height, so the thumbnail loops measure only what is shown.
     */
    private static int visibleRowHeight(SheetModel2 sheet, int rowIndex) {
        if (sheet.isRowHidden(rowIndex)) return 0;
        return sheet.getRowHeight(rowIndex);
    }
    private static int visibleColumnWidth(SheetModel2 sheet, int colIndex) {
        if (sheet.isColumnHidden(colIndex)) return 0;
        return sheet.getColumnWidthAt(colIndex);
    }

	/**
	 * 按数字格式刷新各工作表的单元格值，使之与显示值一致
	 * @param objectHub 当前Sheet视图
	 * @return void
	 */
	public static void applyNumberFormats(ObjectMediatorHub objectHub) {
		// When the spreadsheet has a pending format, each numeric cell of every sheet whose style
		// has a number format is replaced by its displayed value parsed back. This makes the
		// stored value equal what is shown, and the whole book is then recalculated. A wait cursor
		// is shown while this runs.
		if (objectHub == null) return;
		SheetView sheetView = (SheetView) objectHub;
		sheetView.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		SpreadsheetView sheet = sheetView.getSheet();
		if (sheet == null) return;

		Vector sheets = sheet.getSheets();
        if(sheets == null) return;

        if(sheet.hasPendingFormat()){
	        for(int i = sheets.size() - 1; i >= 0; i--){
	        	SheetModel2 sheetModel = (SheetModel2) sheets.get(i);
				
				for(int r = sheetModel.getRowCount() - 1; r >= 0; r--){	
	                for(int c = sheetModel.getColumnCountAt(r) - 1; c >= 0; c--){
	                	CellData cell = sheetModel.getCellData(r,c);
	    				if(cell == null)continue;
	    				
	                	Object value = cell.getValue();
	                	// Only Long values (valueType 1) and Double values (valueType 0) are
	                	// formatted; anything else is skipped.
	                	int valueType = 2;
                	if(value instanceof Long)
                		valueType = 1;
	                else if(value instanceof Double)
                		valueType = 0;
                  if(valueType == 2)continue;
	                	
	    				CellStyle2 format = sheetModel.getCellStyle(r, c);
						// Styles of type 0, 4, 5 and 9 are left alone, as is type 10 with no code
						// or with a code ending in General.
						if(format == null || format.formatType == 0 || format.formatType == 4 || format.formatType == 5 || format.formatType == 9 || (format.formatType == 10 && (format.formatCode == null || format.formatCode.endsWith("General"))) )
							continue;
						
						FormatResult result = NumberFormatter.format(valueType, value, format.formatType, format.formatCode, FormatHelper.getLocale(sheetModel, format), FormatHelper.getFormatFlags(format), 5000, sheetView.getAppContext().getDocumentManager().getFormatContext(sheetModel.getSheet()));
	            		if(result == null) continue;	
	    				
	    				// For example, 3.14159 shown with two decimals becomes "3.14" and is
	    				// stored as 3.14. Text that fails to parse leaves the cell unchanged.
	    				String formattedText = result.getText().trim();
		    				try {
		    					Object obj = FormulaUtil.parseValue(formattedText, sheetModel, (short)0);
		    					sheetModel.setCellValue(r, c, obj);
		    				} catch (Exception e) {
		    				}
	                }
	    		}
	        }
        }
        // The recalculation, the cursor reset and the change mark happen whether or not any cell
        // was rewritten.
        RecalcController.recalculate(sheet);
        sheetView.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        sheet.getActiveSheet().markDirty(33554432L);
	}

	/**
	 * 根据用户设定的数字格式获取当前单元格显示值
	 * @param sheetModel 单元格所在的SheetModel
	 * @param row 当前行
	 * @param col 当前列
	 * @return String
	 */
	public static String getFormattedText(SheetModel2 sheetModel, int row, int col) {
		// Returns the displayed text of a numeric cell whose style has format type 1. It returns
		// null for any other type, a missing style or value, or a value that is not numeric after
		// unwrapping.
		CellStyle2 format = sheetModel.getCellStyle(row, col);
		Object value = sheetModel.getCellValue(row, col);
		if(format == null || value == null || format == null || format.formatType != 1) 
			return null;

		int formatType = format.formatType;
		String formatCode = format.formatCode;
		int valueType = 2;
		Object origValue = ValueUtil.unwrap(value);
		if(origValue instanceof Long)
        	valueType = 1;
        else if(origValue instanceof Double)
        	valueType = 0;
        if(valueType == 2)
        	return null;
    	FormatResult result = NumberFormatter.format(valueType, origValue, formatType, formatCode, FormatHelper.getLocale(sheetModel, format), FormatHelper.getFormatFlags(format), 5000, sheetModel.getSheet().getAppContext().getDocumentManager().getFormatContext(sheetModel.getSheet()));
    	return result == null ? null : result.getText();
	}

    /**
     * 将数值按单元格数字格式进行四舍五入 
     * <p>
     * 注意,该方法只适用于数字格式所定义的小数位数。
     * 
     * @param sheetModel 
     * @param row 
     * @param col
     * @param nativeValue 从数据结构中获取到的数值
     * @return 返回舍位后的结果值，如果没有适用的数字格式，则返回 NaN
     */
    public static double roundNumericValue(SheetModel2 sheetModel, int row, int col, double nativeValue) {
        // Only format types 1, 2, 3, 6 and 11 apply. The number of decimals is the count of zeros
        // after the first ".0". "0%" and "0.0%" use 2 decimals, and other codes matching the
        // percent pattern add 2. For "0.00%", 2 + 2 gives 4 places, so 0.123456 rounds to 0.1235.
        CellStyle2 format = sheetModel == null ? null : sheetModel.getCellStyle(row, col);
        if (format == null || format != null && format.formatType != 1 && format.formatType != 2 && format.formatType != 3 &&
        		format.formatType != 11 && format.formatType != 6)
        	return Double.NaN;
        String formatCode = format.formatCode;
        
        int closedValue = countDecimalZeros(formatCode);
        if (formatCode.equals("0%") || formatCode.equals("0.0%"))
        	closedValue = 2;
        else if (formatCode.matches("^([0].+)[0]*%$"))
        	closedValue = closedValue + 2;
        return DoubleUtil.roundTo(nativeValue, closedValue);
    }
    
    /**
     * Counts the consecutive zeros right after the first ".0": "0.000" gives 3 and "0.00#" gives
     * 2. A code without ".0", such as "0.#", gives 0.
     */
    private static int countDecimalZeros(String formatCode) {
    	int index = formatCode.indexOf(".0");
        if (index == -1)
            return 0;
        int decimalZeros = 0;
        for (int i = index + 1; i < formatCode.length(); i++) {
            char ch = formatCode.charAt(i);
            if (ch == '0')
                decimalZeros++;
            else
                break;
        }
        return decimalZeros;
    }
    
    /**
     * Uses the view's spreadsheet and leaves all the work to recalculateRange.
     */
    public static void recalculateCell(SheetView sheetView, CellStyle2 format) {
        recalculateRange(sheetView.getSheet(), format);
    }
    
    /**
     * 将选中区域内以文本保存的数值按数字格式转换为数值
     * @param sheet
     * @param format 当前单元格样式
     */
    public static void recalculateRange(SpreadsheetView sheet, CellStyle2 format) {
    	// Runs only for a convertible style of type 1, 2 or 3, and only when the document manager
    	// allows number conversion. Each selected range is walked on every selected sheet, and the
    	// changed cells of each sheet are recalculated as one bounding rectangle.
    	if (!format.convertible || format.formatType != 1 && format.formatType != 2 && format.formatType != 3)
    		return;

        if (!sheet.getDocument().getApp().getDocumentManager().isNumberConversionEnabled(sheet.getDocument())) return;
    	
        Vector ranges = sheet.getDoorList();
        int[] sheetNames = sheet.getSelectedIndices();
        int rsize = ranges.size();
            while(rsize -- > 0) {                
                CellRange range = (CellRange) ranges.get(rsize);
                int rstart, cstart, rend, cend;
                rstart = range.getStartRow();
                cstart = range.getStartColumn();
                rend = range.getEndRow();
                cend = range.getEndColumn();
                for(int sheetIndex : sheetNames) {
                    SheetModel2 sheetModel = sheet.getSheetByIndex(sheetIndex);
                    // area starts unset and grows through expandRange. A start row still at -1
                    // means no cell changed on this sheet.
                    CellRange area = new CellRange();
                    int r, c;
                    boolean refresh;
                    for(r = rstart; r <= rend; r ++) {
                        for(c = cstart; c <= cend; c ++) {
                            refresh = convertTextToNumber(sheetModel, r, c);
                            if (refresh)
                                expandRange(area, r, c);
                        }
                    }
                    if(area.getStartRow() != -1){
                        RecalcController.applyRect(sheet, sheetModel, area.getStartRow(), area.getStartColumn(), area.getEndRow(), area.getEndColumn());
                    }
                }
            }

    	// Outside the legacy layout, objects along the spreadsheet's row and column keys are
    	// refreshed.
    	if(!AppContext2.legacyLayout) {
    		sheet.getDocument().getApp().selectionNotifier.refreshObjects(sheet.getRowKeys(), sheet.getColumnKeys(), null);
    	}
    }
    
    /**
     * Parses the cell's displayed text back into a number and stores it. Commas are removed, then
     * text with a dot becomes a Double and other text a Long, so "1,234.50" gives 1234.5. A
     * formula value is left alone but still reported as changed, and a ShapeValue keeps its
     * wrapper and receives the number. Returns false only when there is no formatted text.
     */
    private static boolean convertTextToNumber(SheetModel2 sheet, int row, int col){
        String keepText = getFormattedText(sheet, row, col);
        if(keepText == null) return false;
       
        keepText = keepText.trim();
		if(keepText.indexOf(',') != -1)
			keepText = keepText.replaceAll(",", "");
		Number number;
    	if (keepText.lastIndexOf('.') != -1) 
            number = Double.valueOf(keepText);
        else 
            number = Long.valueOf(keepText);
    	Object value = sheet.getCellValue( row, col);
		if(value instanceof ShapeValue) {
			value = ((ShapeValue) value).getValue();
	    }
		if(value instanceof FormulaValue) return true;
    	value = sheet.getCellValue( row, col);
		if(value instanceof ShapeValue) {
			((ShapeValue) value).setValue(number);
		} else{
			sheet.setCellValue( row, col, number);
		}
    	return true;
    }
    
    /**
     * 扩展单元格区域
     * @param area
     * @param row
     * @param col
     */
    private static void expandRange(CellRange area,int row, int col) {
        // Grows area to include the cell, treating -1 as unset. An empty area plus (5, 2) gives
        // rows 5..5 and columns 2..2, and then adding (3, 4) gives rows 3..5 and columns 2..4.
        int sr, sc;
        int er, ec;

        sr = area.getStartRow();
        sc = area.getStartColumn();
        er = area.getEndRow();
        ec = area.getEndColumn();

        sr = sr == -1 ? row : sr > row ? row : sr;
        sc = sc == -1 ? col : sc > col ? col : sc;
        er = er == -1 ? row : er < row ? row : er;
        ec = ec == -1 ? col : ec < col ? col : ec;

        area.setBounds(sr, sc, er ,ec);
    }
	 
}
