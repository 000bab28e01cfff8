/*
 * Pastes a copied cell block from a clipboard item's source document into a target block,
 * repeating the source as many whole times as fit across and down the target, optionally
 * transposed and optionally skipping empty cells. paste writes the cells themselves through
 * copyCellBlocks. pasteChecked first refuses locked or protected targets with a message, records
 * an undo, and then combines each source value with the value already in the target through
 * pasteOperation. Both public entries then copy attributes, call PasteHelper.pasteCells unless
 * mode is 8, and update the selection border last. Both private workers walk the source from its
 * last column and row back to the first and finish by marking the target cursor dirty with flag 4.
 */
package app.sheet.paste;

import game.commonkit.CalcOptions;
import game.commonkit.CellPool;
import game.commonkit.ColorUtil;
import game.commonkit.SheetUtils;
import emo.doors.AttrMapper;
import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.doors.DoorsObject;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.spreadsheet.AttributeCell;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.StyledCell;
import emo.system.MessageBox;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import sheet.edit.CompoundEdit;
import app.base.values.ErrorValues;
import app.chart.data.ChartObject;
import app.view.control.ControlEditor;
import app.media.MediaObject;
import app.format2.CellStyle2;
import app.format2.DataSeries;
import app.format2.PictureObject;
import app.sheet.edit2.CellEditor2;
import app.sheet.edit.CellTextBuilder;
import app.sheet.calc.RecalcController;
import formula.eval.CellDrawing;
import formula.eval.CellEvaluator;
import app.sheet.formula.eval.FormulaText;
import app.sheet.formula.parse.FormulaParser;
import app.names.RangeSelection;
import app.layout.RangeStyler;
import app.attrs.RowSpanElement;
import app.task.CellRangeUndo;
import app.text.PasteOperators;

import java.awt.Rectangle;

/**
 * Holds only static methods and no fields; all block geometry is read by casting the source and
 * target documents to CellBlock, so both must be CellBlock instances or a ClassCastException is
 * thrown.
 */
public class ClipPaster {

	/**
	 * <p>将剪贴板中的单元格粘贴到目标区域
	 * @param owner 剪贴板项
	 * @param target 粘贴的目标区域
	 * @param skipEmpty 是否跳过空单元格
	 * @param transpose 是否进行行列转置
	 * @param mode 粘贴类型
	 * @param edit 
	 */
	public static void paste(ClipItem owner, SheetDocument target, boolean skipEmpty, boolean transpose, int mode, CompoundEdit edit){
		// The source document comes from the clipboard item's assistant; its cursor supplies the
		// application context for the attribute copy below.
		SheetDocument source = (SheetDocument)owner.getAssistant();
		SheetModel2 sheet = source.getCursor();
		SheetModel2 cursor = target.getCursor();
		int left = ((CellBlock)target).left; 
        int top = ((CellBlock)target).top; 
        int width = ((CellBlock)target).width;
        int height = ((CellBlock)target).height;
        // Cell contents are written first, so the attribute and cell steps that follow operate on
        // a target that already holds the pasted cells.
        copyCellBlocks(owner, target, skipEmpty, transpose, mode, edit);
        // Attributes are copied cell by cell unless the source block is exactly 16384 high or
        // 1048576 wide and neither skipEmpty nor transpose is set; only in that case is the whole
        // range applied at once by RangeCopier, told whether mode is 6.
        if((((CellBlock)source).height != 16384 && ((CellBlock)source).width != 1048576) || skipEmpty || transpose){
        	CellPaster.copyCellAttributes(sheet.getSheet().getAppContext(), source, target, skipEmpty, transpose);
        }else
        	RangeCopier.applyRange(source, target, mode == 6, edit);
        // Mode 8 leaves out PasteHelper.pasteCells entirely; every other mode runs it with the
        // transpose flag.
        if(mode != 8)
        	PasteHelper.pasteCells(source, target, transpose, edit);
        // The selection border is recomputed after all cell changes so it reflects the final
        // target, and the change is recorded into edit.
        CellRegionHelper.getSelectionBorderIndex(cursor, target, edit);
	}
	
	/**
	 * <p>检查目标区域是否被锁定或保护，再将复制单元格中的数据进行运算后粘贴
	 */
	public static void pasteChecked(AppContext2 context, ClipItem owner, SheetDocument target, int op, boolean skipEmpty, boolean transpose, int mode, CompoundEdit edit) {
	    SheetDocument source = (SheetDocument)owner.getAssistant();
        SheetModel2 sheet = source.getCursor();
        SheetModel2 cursor = target.getCursor();
        int left = ((CellBlock)target).left; 
        int top = ((CellBlock)target).top; 
        int width = ((CellBlock)target).width;
        int height = ((CellBlock)target).height;
        // The lock test runs before the protection test, so a range that is both shows only the
        // w10203 message; either failure returns before any undo record or cell change.
        if(CellRegionHelper.isRangeLocked(context, target.getName(), cursor.getIndex(), left, top, width, height)) {
        	MessageBox.show("w10203");
        	return;
        }
        if(CellRegionHelper.isRangeProtected(context, target.getName(), cursor.getIndex(), left, top, width, height)) {
        	MessageBox.show("w10013");
        	return;
        }
        // The undo record spans the target inclusively, for example left 2 and width 3 cover
        // columns 2 to 4; pasteOperation adds no undo record of its own.
        if(edit != null) { 
        	edit.addEdit(new CellRangeUndo(cursor, left, top, left + width - 1, top + height - 1)); }
		// Values are combined by pasteOperation instead of copied by copyCellBlocks; the
		// attribute, cell and border steps after it match paste.
		pasteOperation(owner, target, op, skipEmpty, transpose, mode, edit);
        if((((CellBlock)source).height != 16384 && ((CellBlock)source).width != 1048576) || skipEmpty || transpose){
        	CellPaster.copyCellAttributes(sheet.getSheet().getAppContext(), source, target, skipEmpty, transpose);
        }else
        	RangeCopier.applyRange(source, target, mode == 6, edit);
        if(mode != 8)
        	PasteHelper.pasteCells(source, target, transpose, edit); 
        CellRegionHelper.getSelectionBorderIndex(cursor, target, edit);
	}
	
	/**
     * <p>将复制单元格中的数据粘贴到目标单元格
     * @param owner 剪贴板项，其中含有复制源数据
     * @param target 粘贴后的目标数据
     * @param skipEmpty 是否跳过空单元格
     * @param transpose 是否进行行列转置
     * @param mode 粘贴类型
     * @param edit 
     */
    private static void copyCellBlocks(ClipItem owner, SheetDocument target, 
    		boolean skipEmpty, boolean transpose, int mode, CompoundEdit edit){
		SheetDocument source = (SheetDocument)owner.getAssistant();
		int sLeft = ((CellBlock)source).left; 
        int sTop = ((CellBlock)source).top; 
        int tLeft = ((CellBlock)target).left; 
        int tTop = ((CellBlock)target).top; 
        int outWidth = ((CellBlock)source).width; 
        int outHeight = ((CellBlock)source).height; 
        int inWidth = ((CellBlock)target).width; 
        int inHeight = ((CellBlock)target).height;
        // When transposing, a target shorter than the source width is enlarged and the new height
        // is written back into the target block; for example a source 4 wide onto a target 1 high
        // makes the target 4 high, so one transposed copy fits vertically.
        if(transpose && inHeight < outWidth)  
        	inHeight = ((CellBlock)target).height = outWidth;
        // Repeat counts use integer division, and transposing swaps roles so source height tiles
        // across and source width tiles down; a source 2 wide and 3 high on a target 6 wide and 7
        // high gives wCount 3 and hCount 2, and the leftover row gets nothing. A target narrower
        // than the source gives a count of 0 and no writes.
        int wCount = transpose ? inWidth / outHeight 
        		: inWidth / outWidth;
        int hCount = transpose ? inHeight / outWidth 
        		: inHeight / outHeight;
        SheetModel2 cursor = target.getCursor();
        SheetModel2 sheet = source.getCursor();
		// The undo record uses the possibly enlarged height, so it covers every cell the loops can
		// write.
		if(edit != null) { 
			edit.addEdit(new CellRangeUndo(cursor, tLeft, tTop, tLeft + inWidth - 1, tTop + inHeight - 1)); }
		Rectangle rect = new Rectangle(sLeft, sTop, outWidth, outHeight);
        // sn tells whether source and target rectangles overlap; b tells whether they are exactly
        // the same rectangle.
        boolean sn = rect.intersects(tLeft, tTop, inWidth, inHeight);
        boolean b = sLeft == tLeft && sTop == tTop && outWidth == inWidth && outHeight == inHeight;
        SheetStorage f = null;
		CellArea srcStyleElement = null;   
		int newInd = -1;
		// More than five repeats, such as 2 by 3, switches on the shared range object created
		// below for formula values whose size is 0.
		boolean array = wCount * hCount > 5;
		// Document names are compared by reference, and sheets by index.
		boolean inBook = source.getName() == target.getName() && sheet.getIndex() == cursor.getIndex();
		// Pasting a block exactly onto itself loops only over the visible width and height of the
		// source.
		if(inBook && b){   
            outWidth = ((CellBlock)source).visibleWidth;
            outHeight = ((CellBlock)source).visibleHeight; 		  
		}
    	// For target sheet indexes of 465537 and above, cell flags are cleared after each write.
    	boolean targetIs3c = cursor.getIndex() >= 465537;
		boolean removeObjIn100 = false;
		// More than one running EIO forces every cell down the noteCell path and also rebuilds
		// cell text on the copy path.
		int ieoCount = ENativeMethods.getRuningEIOCount();
    	int objectType = owner.getSourceObjectType();
    	// A source object type of -1 returns before any cell is written, but the undo record and
    	// any height enlargement above remain.
    	if(objectType == -1) return;
		SpreadsheetView spreadsheet = owner.getDataBinder().getView();
    	SheetModel2 cellModel = sheet;
    	Document2 doc = sheet.getBinder();
		// For a read-only source the loop bounds become the full column and row counts of the
		// source sheet; if the target sheet has more columns, indexes from cmCount down to amCount
		// are cleared and styled with 128 over rows 0 to 16383.
		if(source.isReadOnly()){
			int cmCount = cursor.getColumnCount() - 1;
			int amCount = sheet.getColumnCount() - 1;
			outWidth = sheet.getColumnCount();
			outHeight = sheet.getRowCount();
			if (amCount < cmCount) {
				// 清除目标中多出的部分
				for(int i = cmCount; i >= amCount; i--) {
					int count = cursor.getLastColumnInRow(i);
					for(int j = 0; j < count; j++){
						cursor.setCellObject(i, j, null);
					}
				}
				RangeStyler.applyStyleToArea(cursor, (short) 128, 
						amCount, 0, cmCount, 16383, null);
			}
		}
		Object value3 = null;
		// When source and target overlap on the same sheet without being identical, the source
		// selection is cleared before writing.
		if(sn){    
			if(inBook && !b)
				source.selectRange(null);            
		}	
		boolean printMultiSheet = source.isGridLines();
		// Columns and rows are visited from last to first, and each source cell is written into
		// every repeat position before moving on.
		for(int i = outWidth - 1; i >= 0; i--){
			for(int j = outHeight - 1; j >= 0; j--){ 
				// A null source cell is not skipped here: unless skipEmpty applies, null is
				// written into each target position, clearing what was there.
				CellData cell = source.getCellAt(null, i, j); 
				Object value2;   
				CellStyle2 cs;
				if(cell == null){
					value2 = null;
					cs = null;
				}else{
					value2 = cell.getValue();
					// Clipboard copies wrap formulas, so the payload is used as the value.
					if(source.hasClipboard() && value2 instanceof SheetStorage)
						value2 = ((SheetStorage)value2).getPayload();
					cs = source.getPrintSettings().getSheetFlags().getCellStyle(cell.getAttrIndex());
				}
        		// skipEmpty skips a cell only when it has no value and either no style or a style
        		// whose applied flag is false; an empty cell with an applied style is still
        		// pasted.
        		if(skipEmpty){
						if(value2 == null && (cs == null
								|| cs != null && !cs.applied))
							continue;
        			
        		}
        		// With many repeats, a formula of size 0 is turned into one RangeSelection
        		// spanning from the first to the last repeat position; for a non-transposed tLeft
        		// 10, outWidth 2, wCount 3 and i 1 it runs from x 11 to x 15. Its style f then
        		// becomes the value of every repeat.
        		if(array && value2 instanceof SheetStorage) { 
        			SheetStorage nssr = (SheetStorage)value2;
        			if (nssr.getSize() == 0) {
        				srcStyleElement = new RangeSelection(cursor, sLeft + i, 
        						sTop + j, tLeft + (transpose ? j : i), tTop + (transpose ? i : j), 
        						transpose ? (tLeft + outHeight * (wCount - 1) + j) : (tLeft + outWidth * (wCount - 1) + i),
        								transpose ? (tTop + outWidth * (hCount - 1) + i) : (tTop + outHeight * (hCount - 1) + j),
        								(SheetStorage)((DoorsObject)value2).clone());
        				newInd = cursor.addObject(srcStyleElement);            
        				(srcStyleElement).setLevel(newInd);
        				f = srcStyleElement.createStyle();
        			}
        		}
        		// noteCell is true unless the cell is a StyledCell or holds a picture, chart or
        		// control editor; more than one running EIO makes it true regardless.
        		boolean noteCell = !(cell instanceof StyledCell || cell != null && (cell.getValue() instanceof PictureObject || cell.getValue() instanceof ChartObject)  || cell != null && cell.getValue() instanceof ControlEditor
				|| ieoCount > 1);
        		for(int i2 = wCount - 1; i2 >= 0; i2--)
        			for(int j2 = hCount - 1; j2 >= 0; j2--){
        				// Each repeat is offset by whole block sizes, for example tLeft 10,
        				// outWidth 2, i2 2 and i 1 give x 15; transposing swaps i and j so a
        				// source column becomes a target row.
        				int x = transpose ? (tLeft + outHeight * i2 + j) : (tLeft + outWidth * i2 + i);
        				int y = transpose ? (tTop + outWidth * j2 + i) : (tTop + outHeight * j2 + j);
        				CellData od = cursor.getCellData(x, y);
        				Object value1 = cursor.getCellValue(x, y);
        				// A drawing object anchored at a target cell outside the source rectangle
        				// is removed through the undo list, unless the target binder is read-only,
        				// and the later dirty-flag step is armed.
        				if(od instanceof StyledCell && !rect.contains(x, y)
								&& !cursor.getBinder().isReadOnly()){
							int objectID = od.getIntAttribute(32716);							
							if(SheetUtils.isValidIndex(objectID)){
								ISolidObject shod = cursor.getDrawingObject(objectID);
								if(shod != null){
									edit.addEdit(cursor.getObjectList().removeObject(shod, 0));								
									removeObjIn100 = true;
								}
							}
        				}
        				// Media held by the cell being overwritten is released first.
        				if(value1 instanceof MediaObject)
        					ClipItemFactory.releaseMedia(value1);
        				boolean drawobj = false;
						CellData cellCopy = null;
						// On the noteCell path the same source cell object is reused only within
						// the same document when the grid-lines flag is off and the value is not a
						// formula; otherwise it is cloned into the target, or rebuilt from its
						// value alone when there is neither a binder nor a view.
						if(noteCell){
							if (cell == null)
								cellCopy = null;
							else if (source.getName() == target.getName()
									&& (inBook && !printMultiSheet || !(cell.getValue() instanceof RowSpanElement))) {
								if (!printMultiSheet && !(cell.getValue() instanceof SheetStorage))
									cellCopy = cell;
								else cellCopy = (CellData) ((DoorsObject) cell).clone(cellModel, -1, cursor, -1, 0);
							}
							else if (doc == null) {
								if (spreadsheet == null) {
									cellCopy = CellPool.getCell(cell.getValue());
								}
								else cellCopy = (CellData) ((DoorsObject) cell).clone(cellModel, -1, cursor, -1, 0);
							}
							else cellCopy = (CellData) ((DoorsObject) cell).clone(cellModel, -1, cursor,
                            			        -1, 0);
						}else{
							// drawobj marks a styled cell carrying a valid 32716 attribute; the
							// copy's last argument is true only when the source model has a value
							// for the cell's 32715 attribute.
							drawobj = cell instanceof StyledCell
									&& SheetUtils.isValidIndex(cell
											.getIntAttribute(32716));
							if (cell == null) {
								cellCopy = null;
							} else {
								Object temp = null;
								if(cellModel.getValueOf(cell.getIntAttribute(32715)) != null)
									cellCopy = (CellData)cell.copyCell(cellModel, -1, cursor, -1, 1073741824, true);
								else cellCopy = (CellData)cell.copyCell(cellModel, -1, cursor, -1, 1073741824, false);
							}
							// Mode 8 strips attributes 32716 and 32709 from the copy.
							if(mode == 8){
								cellCopy = cellCopy.clearAttribute(32716).clearAttribute(32709);		
							}
							if (ieoCount > 1) {
								if (cellCopy != null)
									CellTextBuilder.buildCellText(cellCopy, cursor);
							}
						}
						// An AttributeCell with attribute index -2 is replaced by a plain pooled
						// cell holding the same value.
						if(cellCopy instanceof AttributeCell && cellCopy.getAttrIndex() == -2)
							cellCopy = CellPool.getCell(cellCopy.getValue());
        				// The style index is read before the write so mode 6 can reuse the
        				// target's original spacing.
        				int styleId = cursor.resolveIndex(x, y); 
						// Cells carrying drawing objects are not written into a read-only target
						// binder; all other copies are always written.
						if(drawobj){
							if(!cursor.getBinder().isReadOnly())
								cursor.setCellData(x, y, cellCopy);
						}else cursor.setCellData(x, y, cellCopy);

						if(targetIs3c)
							cursor.clearCellFlags(x, y);
						Object cellvalue = cellCopy != null ? cellCopy.getValue() : null;
						// Mode 6 starts from the target's current format, or a new one, resets a
						// clone of it and reapplies the spacing taken from the pre-paste style
						// index.
						if(mode == 6){
							SheetFlags styleFlags = cursor.getSheet().getSheetFlags();
							int pd = ((AttributeStore)styleFlags).getSpaceBefore(styleId);
							CellStyle2 cs2 = cursor.getCellFormat(x, y);
							if(cs2 == null)
		        				cs2 = new CellStyle2(cursor);
		        			CellStyle2 cs3 = (CellStyle2)cs2.clone();
		        			cs3.reset();
		        			((AttributeStore)styleFlags).applyParagraphAttr(pd, cs3);						
							cursor.setCellFormat(x, y, cs3, true, null);							
						}
						// Formulas are stored as their payload in mode 8; otherwise the shared
						// range style is used when present, the target compress flag is set, and a
						// size of 2 is kept.
						if(value2 instanceof SheetStorage){								
							if(mode == 8)
								cursor.setCellObject(x, y, ((SheetStorage)value2).getPayload());
							else{
								int len = ((SheetStorage)value2).getSize();
								if(f != null)
									cellvalue = ((DoorsObject)f).clone();
								if(cellvalue != null && cellvalue instanceof SheetStorage){
									((SheetStorage)cellvalue).setCompressed(cursor.getCompressFlag());
									if(len == 2)
										((SheetStorage)cellvalue).setSize(2);	
								}
								cursor.setCellObject(x, y, cellvalue);
							}
						}else if(cellvalue instanceof DataSeries){
                            if (sheet != null) {
                           		cursor.setCellObject(x, y, ((DataSeries)cellvalue).bindTo(sheet.getBinder()));
                            }else cursor.setCellObject(x, y, null);
						}
        			}
        		// Once set, newInd keeps its value for the rest of the loops, so the region is
        		// recalculated after this and every later source cell.
        		if(newInd != -1)
        			CellEvaluator.recalcRegion((RangeSelection) srcStyleElement, newInd);
			}
		}
		// Flag 4 is always marked; after drawing-object removal flag 131072 is marked too, and
		// unless CellEditor2 reports its flag, attributes 389 and 410 and the layout settings are
		// turned off.
		cursor.markDirty(4L);
		if(removeObjIn100){			
			cursor.markDirty(131072L);	
        	if(!CellEditor2.isFlagSet(cursor)){	        		
    			cursor.getSheet().getAppContext().getAttributes().setAttribute(389, false);  
    			cursor.getSheet().getAppContext().getAttributes().setAttribute(410, false);
    			cursor.getSheet().getAppContext().getLayoutSettings().enabled = false;		
        	}  
		}
    }

    /**
     * <p>将复制单元格中的数据进行运算，再粘贴到目标单元格
     * @param owner 剪贴板项，其中含有复制源数据
     * @param target 运算后的数据
     * @param op 粘贴运算的类型
     * @param skipEmpty 是否跳过空单元格
     * @param transpose 是否进行行列转置
     * @param mode 粘贴类型
     * @param edit 
     */
    private static void pasteOperation(ClipItem owner, SheetDocument target, int op, boolean skipEmpty, boolean transpose, int mode, CompoundEdit edit){
    	SheetDocument source = (SheetDocument)owner.getAssistant();
		int sLeft = ((CellBlock)source).left; 
        int sTop = ((CellBlock)source).top; 
        int tLeft = ((CellBlock)target).left; 
        int tTop = ((CellBlock)target).top; 
        int outWidth = ((CellBlock)source).width;
        int outHeight = ((CellBlock)source).height; 
        int inWidth = ((CellBlock)target).width; 
        int inHeight = ((CellBlock)target).height;
        // Counts are computed like in copyCellBlocks, but the target height is never enlarged
        // here.
        int wCount = transpose ? inWidth / outHeight 
        		: inWidth / outWidth;
        int hCount = transpose ? inHeight / outWidth 
        		: inHeight / outHeight;
        double val = 0;
        SpreadsheetView srcView = source.getPrintSettings();
        SpreadsheetView tarView = target.getPrintSettings();
        SheetModel2 cursor = target.getCursor();
        SheetModel2 sheet = source.getCursor();		
        Rectangle rect = new Rectangle(sLeft, sTop, outWidth, outHeight);
        // Overlap and identity are tested against the target block fields.
        boolean sn = rect.intersects(tLeft, tTop, ((CellBlock)target).width, ((CellBlock)target).height);
        boolean b = sLeft == tLeft && sTop == tTop && outWidth == ((CellBlock)target).width && outHeight == ((CellBlock)target).height;
		int newInd = -1;
		boolean sameBook = source.getName() == target.getName() && sheet.getIndex() == cursor.getIndex();
		if(sameBook && b){   
            outWidth = ((CellBlock)source).visibleWidth;
            outHeight = ((CellBlock)source).visibleHeight; 		  
		}
		boolean removeObjIn100 = false;
		// Returns before any cell is changed when the source object type is -1.
		if(owner.getSourceObjectType() == -1) return;        
        if(sameBook && sn){    
			if(!b)
				source.selectRange(null);            
		}	
		for(int i = outWidth - 1; i >= 0; i--){
			for(int j = outHeight - 1; j >= 0; j--){  
				CellData srcData = source.getCellAt(null, i, j);
				// Unlike copyCellBlocks, null source cells are skipped entirely and leave their
				// targets untouched.
				if(srcData == null) continue;
				Object value2 = srcData.getValue();
				
				if(source.hasClipboard() && value2 instanceof SheetStorage)
					value2 = ((SheetStorage)value2).getPayload();
				
				if (skipEmpty && value2 == null)
					continue;
				
				// A data series is bound to the source binder; without a source cursor the cell is
				// skipped.
				if(value2 instanceof DataSeries){
					if(source.getCursor() == null) continue;
					value2 = ((DataSeries)value2).bindTo(source.getCursor().getBinder());
				}
				
				// Modes 2 and 8 operate on the formula's payload instead of the formula.
				if((mode == 2 || mode == 8) && value2 instanceof SheetStorage)
					value2 = ((SheetStorage)value2).getPayload();
				// With an operation selected, numeric text such as "12.5" becomes the Double 12.5
				// so it takes part in arithmetic.
				if (op != 0 && value2 instanceof String && SheetUtils.isNumberText(value2))
					value2 = Double.valueOf((String)value2);
				// Only Long, Double and formula values are combined; other values go to the branch
				// below that only copies formatting in modes 0, 6 and 8.
				if(value2 instanceof Long || value2 instanceof Double
						|| value2 instanceof SheetStorage){
					for(int i2 = wCount - 1; i2 >= 0; i2--)
						for(int j2 = hCount - 1; j2 >= 0; j2--){
							int x2;
							int y2;
        					if(transpose){
        						x2 = tLeft + i2 * outHeight + j;
        						y2 = tTop + j2 * outWidth + i;
        					}else{
        						x2 = tLeft + i2 * outWidth + i;
        						y2 = tTop + j2 * outHeight + j;
        					}

							Object value0 = cursor.getCellValue(x2, y2);
	        				int styleId = cursor.resolveIndex(x2, y2);
        					// Modes 0, 6 and 8 carry the source attribute index over, mapped
        					// through AttrTable when source and target views differ; an index
        					// below 1 becomes -1.
        					if(mode == 0 || mode == 6 || mode == 8){
        						int cellValueIndex = srcData.getAttrIndex();
        						int attr2 = -1;
        						if(cellValueIndex >= 1){
        							if(srcView != tarView)
        								attr2 = AttrTable.mapAttr(owner.getDataBinder().getContext(),
        										target.getPrintSettings().getSheetRef(), 
        										268435484, 
        										cellValueIndex,
        										0);
        							else
        								attr2 = cellValueIndex;
        						}
        						if(mode == 6){
        							SheetFlags styleFlags = cursor.getSheet().getSheetFlags();
        							int pd = ((AttributeStore)styleFlags).getSpaceBefore(styleId);
        							CellStyle2 cs3 = styleFlags.getCellStyle(attr2);
        							if(cs3 == null){
        								cs3 = new CellStyle2(cursor);
        							}
        							CellStyle2 cs2 = (CellStyle2)cs3.clone();
        							cs2.reset();
        							((AttributeStore)styleFlags).applyParagraphAttr(pd, cs2);
        							cursor.setCellFormat(x2, y2, cs2, true, null);
        						}else
        							cursor.setCellEntry(x2, y2, attr2);
        						// A valid 32715 attribute is remapped from the source pool to the
        						// target pool.
        						int valueIndex = srcData.getIntAttribute(32715);
        						if(SheetUtils.isValidIndex(valueIndex))
        							cursor.setIntAttribute(x2, y2, 32715, AttrMapper.mapValue(32715, valueIndex, sheet.getAttrPool(), cursor.getAttrPool(), 0));
        						CellData temp2 = cursor.getCellData(x2, y2);
        						// Drawing objects outside the source rectangle are removed; on a
        						// read-only target binder the whole arithmetic step for that
        						// position is skipped.
        						if(temp2 instanceof StyledCell && !rect.contains(x2, y2)){
        							if(cursor.getBinder().isReadOnly())
        								continue;
        							int objectID = temp2.getIntAttribute(32716);
        							if(SheetUtils.isValidIndex(objectID) && cursor.getDrawingObject(objectID) != null)
        								CellEditor2.removeObjectsInArea(cursor, x2, y2, x2, y2, edit);
        						}
        					}
        					// Only empty, Long, Double or formula targets are combined; text and
        					// other target values stay as they are.
        					if(value0 == null || value0 instanceof Long || value0 instanceof SheetStorage
        							|| value0 instanceof Double){
        						// The formula path is taken when the source is a formula or not a
        						// number, or when the target is a formula; a numeric source with
        						// an empty or numeric target goes to direct arithmetic.
        						if(!(value2 instanceof Double) && !(value2 instanceof Long)
        								|| value2 instanceof SheetStorage || (!(value0 instanceof Double)
        								&& !(value0 instanceof Long) || value0 instanceof SheetStorage)
        								&& value0 != null){
        							// 以公式形式进行运算
        							String operand;
        							// A source formula is moved to the target position first, by
        							// transposing it or shifting it by the repeat offset.
        							if(value2 instanceof SheetStorage){
        								int offsetX = tLeft + i2 * outWidth - sLeft;
        								int offsetY = tTop + j2 * outHeight - sTop;
        								Object formula;
        								if(transpose){
        									// A size-1 formula is first rebuilt from its sheet
        									// area before being transposed.
        									if(((SheetStorage)value2).getSize() == 1){
        										CellArea area = sheet.getAreas()[((SheetStorage)value2).getCount()];
        										value2 = CellDrawing.buildSelection(area.getFormat(), j + sTop - area.getTop(),
        												i + sLeft - area.getLeft(), sheet, i + sLeft, j + sTop, true);
        									}
        									formula = CellDrawing.transposeFormula((SheetStorage)value2, tarView, srcView,
        											target.getBook(), cursor, sLeft + i, sTop + j, x2, y2, false);
        								}else{
        									formula = CellDrawing.shiftCells(tarView, srcView, (SheetStorage)value2, cursor,
        											source.getCursor(), sLeft + i, sTop + j, offsetX, offsetY, false);
        								}
        								if(formula != "#REF!"){
        									if(formula instanceof SheetStorage){
        										String text = FormulaText.toText((SheetStorage)formula, cursor, x2, y2);
        										// Size-2 text loses its outer characters, then the
        										// leading character is dropped and the rest is
        										// parenthesized, so "=A1+B1" becomes "(A1+B1)"; a
        										// #REF! result becomes "(#REF!)".
        										if(((SheetStorage)formula).getSize() == 2){
        											text = text.substring(1, text.length() - 1);
        										}
        										operand = "(" + text.substring(1) + ")";
        									}else{
        										operand = formula.toString();
        									}
        								}else{
        									operand = "(#REF!)";
        								}
        							}else if(value2 instanceof Long){
        								operand = String.valueOf(value2);
        							}else if(value2 instanceof Double){
        								double doubleValue = (Double)value2;
        								operand = String.valueOf(doubleValue);
        							}else{
        								operand = "0";
        							}
        							String leftText;
        							// The target side becomes a formula text: "=(...)" for a
        							// formula, "=5" for the number 5, "=0" for an empty cell.
        							if(value0 instanceof SheetStorage){
        								String text = FormulaText.toText((SheetStorage)value0, cursor, x2, y2);
        								leftText = "=(" + text.substring(1) + ")";
        							}else if(value0 instanceof Long){
        								leftText = "=" + String.valueOf(value0);
        							}else if(value0 instanceof Double){
        								double doubleValue = (Double)value0;
        								leftText = "=" + doubleValue;
        							}else if(value0 == null){
        								leftText = "=0";
        							}else{
        								leftText = "=";
        							}
        							// For example a target formula "=A1" with source Long 2 gives
        							// "=(A1)" followed by PasteOperators.symbols[op] and "2",
        							// which is then parsed at the target position.
        							String expr = leftText + PasteOperators.symbols[op] + operand;
        							Object result = null;
        							Object parsed = FormulaParser.parse(expr, cursor, x2, y2);
        							// When CalcOptions mode is 1 the parsed formula's payload is
        							// set to 0.
        							if(parsed instanceof SheetStorage && CalcOptions.getMode() == 1){
        								((SheetStorage)parsed).setPayload(new Integer(0));
        							}
        							cursor.setCellObject(x2, y2, parsed);
        						}else{
        							// 直接对数值进行运算
        							Object result = null;
        							// Direct arithmetic: op 1 adds, 2 subtracts the source from
        							// the target, 3 multiplies, 4 divides the target by the
        							// source; target 10, source 4, op 2 stores 6. Division by zero
        							// stores ErrorValues.get(8), and any other op stores null.
        							double doubleValue = ((Number)value2).doubleValue();
        							double current = value0 == null ? 0.0 : ((Number)value0).doubleValue();
        							switch(op){
        								case 1:
        									result = ColorUtil.toNumber(doubleValue + current);
        									break;
        								case 2:
        									result = ColorUtil.toNumber(current - doubleValue);
        									break;
        								case 3:
        									result = ColorUtil.toNumber(current * doubleValue);
        									break;
        								case 4:
        									if(doubleValue == 0.0){
        										result = ErrorValues.get(8);
        										break;
        									}
        									result = ColorUtil.toNumber(current / doubleValue);
        									break;
        								default:
        									break;
        							}
        							cursor.setCellObject(x2, y2, result);
        						}
        					}
        				}
        		}else{
        			// Non-numeric source values are never written; in modes 0, 6 and 8 only the
        			// format moves, and the target keeps its value.
        			if(mode == 0
    						|| mode == 6
							|| mode == 8) {
        				for(int i2 = wCount - 1; i2 >= 0; i2--)
                			for(int j2 = hCount - 1; j2 >= 0; j2--){
                				int x2;
                				int y2;
                				if(transpose){
                					x2 = tLeft + i2 * outHeight + j;
                					y2 = tTop + j2 * outWidth + i;
                				}else{
                					x2 = tLeft + i2 * outWidth + i;
                					y2 = tTop + j2 * outHeight + j;
                				}
                    			CellData temp2 = cursor.getCellData(x2, y2);
                    			Object value0 = cursor.getCellValue(x2, y2);
                    			int styleId = cursor.resolveIndex(x2, y2);
                				if(temp2 instanceof StyledCell && !rect.contains(x2, y2)
										&& !cursor.getBinder().isReadOnly()){
                					int objectID = temp2.getIntAttribute(32716);							
                					if(SheetUtils.isValidIndex(objectID) && cursor.getDrawingObject(objectID) != null)
                						CellEditor2.removeObjectsInArea(cursor, x2, y2, x2, y2, edit);									
                				}
                				if(value0 instanceof MediaObject)
                					ClipItemFactory.releaseMedia(value0);
                				int cellValueIndex = srcData != null ? srcData.getAttrIndex() : -1;
                				int attr2 = -1;
                				if(cellValueIndex >= 1 && owner.getSourceObjectType() != -1) {
    		        				if(srcView != tarView)
    	        						attr2 = AttrTable.mapAttr(owner.getDataBinder().getContext(),
        									target.getPrintSettings().getSheetRef(), 
        									268435484, 
        									cellValueIndex,
        									0);
    		        				else
    		        					attr2 = cellValueIndex;
    		        			}	
            	        		if(mode == 6){
            	        			SheetFlags styleFlags = cursor.getSheet().getSheetFlags();
            	        			int pd = ((AttributeStore)styleFlags).getSpaceBefore(styleId);
            	        			CellStyle2 cs3 = styleFlags.getCellStyle(attr2);
            	        			if(cs3 == null){
            	        				cs3 = new CellStyle2(cursor);
                	        		}
                        			CellStyle2 cs2 = (CellStyle2)cs3.clone();
                        			cs2.reset();
                        			((AttributeStore)styleFlags).applyParagraphAttr(pd, cs2);
            	        			cursor.setCellFormat(x2, y2, cs2, true, null);					
            	        		}
            	        		else{
            	        			// Outside mode 6 the entry receives the alignment copied from
            	        			// the mapped attribute index.
            	        			cursor.setCellEntry(x2, y2, ((AttributeStore)cursor.getStyleAttributes()).copyAlignment(attr2));	
            	        		}	    	        						        				        			
                			}
        			}
        		
        		}
			}
		}
		// Flag 4 is marked and the whole target rectangle is recalculated, so formulas written
		// above get fresh results.
		cursor.markDirty(4L);
		RecalcController.applyRect(cursor.getSheet(), cursor, tLeft, tTop, tLeft + inWidth - 1, tTop + inHeight - 1);
		if(removeObjIn100){			
			cursor.markDirty(131072L);	
        	if(!CellEditor2.isFlagSet(cursor)){	        		
    			cursor.getSheet().getAppContext().getAttributes().setAttribute(389, false);  
    			cursor.getSheet().getAppContext().getAttributes().setAttribute(410, false);
    			cursor.getSheet().getAppContext().getLayoutSettings().enabled = false;		
        	}  
		}
    }

}
