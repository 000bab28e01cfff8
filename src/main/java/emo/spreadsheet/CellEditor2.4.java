package emo.spreadsheet;

import app.chart.data.ChartObject;
import app.dalsavia.CellSyncSender;
import app.format2.CellStyle2;
import app.format2.PictureObject;
import app.layout.RangeStyler;
import app.macro.recorder.support.ColorSetter;
import app.macro.recorder.support.MacroColumnOps;
import app.macro.recorder.support.MacroRangeOps;
import app.macro.recorder.support.MacroRowOps;
import app.media.MediaObject;
import app.names.DefinedName;
import app.sheet.drawing2.LayoutSettings;
import app.sheet.fill.PrintNames;
import app.sheet.calc.RecalcController;
import app.protect.dialog.ProtectWorkbookDialog;
import app.shape.sync.RangeHelper;
import app.chart.interaction.SheetShapeModel;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import game.commonkit.ColorUtil;
import game.commonkit.InsertQueue;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetAttributes;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;
import java.util.Vector;

/** 
 *  Here are Sheet(tab) operation functions
 */
public class CellEditor2 extends SheetModelBase 
                    implements Disposable, SpreadsheetView, Runnable {
	Document2 document;

	public SheetAttributes sheetView;

	private Vector items = new Vector<>(0, 1);

	private SheetModel2 activeCell;

	private LayoutSettings itemStates[];

	public CellStyle2 baseStyle;

	public boolean loaded;

	public int activeIndex =  -1;

	public int lastIndex =  -1;

	private int currentIndex;

	private Vector names;

	private Vector dirtyCells;

	@Override
	public Vector getSwapped() {
		PrintNames printNames = (PrintNames) findEntry(3);
		if(printNames==null){
			return null;
		}
		return printNames.getAllNames();
	}

	public Vector getSortVector(){
		return dirtyCells;		
	}	

	public void setSortVector(Vector vector){
		dirtyCells=vector;
	}

	@Override
	public byte[] loadBytes(SheetModel2 sheet, String name) {
        DefinedName obj = null;
        PrintNames printNames=PrintNames.find(this);
        if(printNames==null){
        	return null;
        }
        obj=printNames.getDefinedName(sheet,name);
        if(obj!=null){
        	return obj.getBytes();
        }
        return null;
    }

	@Override
	public SheetStorage loadSource(SheetModel2 sheet, String name) {
        DefinedName obj = null;
        PrintNames printNames=PrintNames.find(this);
        if(printNames==null){
        	return null;
        }
        obj=printNames.getDefinedName(sheet,name);
        if(obj!=null){
        	return obj.getStorage();
        }
        return null;
    }

	@Override
	public byte[] loadBytesWithFlag(SheetModel2 sheet, int cellX, int cellY, String name, byte type) {
        DefinedName obj = null;
        PrintNames printNames=PrintNames.find(this);
        if(printNames==null){
        	return null;
        }
        obj=printNames.getDefinedName(sheet,name);
        if(obj!=null){
        	return obj.getBytes();
        }
        return null;
    }

	@Override
	public void setPendingData(Vector names) {
		this.names=names;
		setPropertyValues(0, 21, names!=null?names.toArray():null);
		refreshLayout();
	}

	@Override
	public boolean commitEdits(boolean flag) {
        // Each entry is renamed through a prompt. Cancelling any prompt (a null result) stops and
        // returns false, leaving earlier renames in place.
        Vector list =getSwapped();
        int n = (list != null) ? list.size() : 0;
        if (n == 0) {
            return true;
        }
        SheetClipboard entry = null;
        String str = null;
        for (int i = 0; i < n; i++) {
            entry = (SheetClipboard) list.get(i);
            if (entry != null) {
                SheetModel2 sheet = getSheetById(entry.getSize());
                str = PrintNames.promptNewName(this, sheet, entry.getText(), flag);
                if (str == null) {
                    return false;
                }
                ((AttributeStore)sheetView).setName(entry.getText(), str);
                entry.setText(str);
            }
        }
        return  ((AttributeStore)sheetView).resolveNames(flag); 
    }

	@Override
	public boolean validateName(String name) {
        return ((AttributeStore)sheetView).containsName(name);
    }

	public void renameEntry(String oldName, String newName) {
        ((AttributeStore)sheetView).setName(oldName, newName);
	}

	private void initPopup() {
        baseStyle=new CellStyle2(this);
        baseStyle.visible = true;
        baseStyle.locked = true;
        baseStyle.enabledFlag = true;
        baseStyle.borderFlag = true;
        baseStyle.shadowFlag = true;
        activeIndex = sheetView.indexOfStyle(baseStyle);
        // The index returned for baseStyle is stored as property 1,2 so later lookups can find the
        // default style.
        setProperty(0, 1, 2, activeIndex);
        loaded=true;
        try{
        	// The class is loaded by name and failures are ignored, so a missing class leaves the
        	// view fully initialised.
        	Class.forName("g.a4.r.d").getConstructor(SpreadsheetView.class).newInstance(this);
        }catch (Exception ex){}
    }

	@Override
	public boolean isProtected() {
        // Property 1,11 holds the protection data. Element 0 carries option bits (structure,
        // password) and element 1 is a count; null means unprotected.
        int[] protection=(int[])getProperty(0, 1, 11);
        if (protection != null) {
            int options = protection[0];
            if ((options & ProtectWorkbookDialog.STRUCTURE_FLAG) != 0) { //工作簿结构已被保护, 不能 ...
                return true;
            }
       }
        return false;
    }

	@Override
	public boolean isLocked3() {
        int[] protection=(int[])getProperty(0, 1, 11);
        if (protection != null) {
            int options = protection[0];
            if ((options & ProtectWorkbookDialog.PASSWORD_FLAG) != 0) {
                return true;
            }
       }
        return false;
    }

	public boolean hasRows() {
        int[] protection = (int[])getProperty(0, 1, 11);
        if (protection != null) {
            int count = protection[1];
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

	@Override
	public boolean supportsUndo() {
        return false;
    }

	@Override
	public boolean hasSelectedCells() {
        if (items == null) {
            return false;
        }
        for (int i = items.size() - 1; i >= 0; --i) {
            SheetModel2 sheet = (SheetModel2)items.get(i);
            if (sheet.isDirty()) {
                return true;
            }
        }
        return false;
    }

	@Override
	public void setRowHeight() {
		boolean save=isEnabled();
        setEnabled(false);
        try{
            CompoundEdit edit = new CompoundEdit();
            int[] indices = getSelectedIndices();
            for (int i = 0; i < indices.length; i++) {
                SheetModel2 sheet = getSheetByIndex(indices[i]);
                ((SheetShapeModel)sheet.getContent()).getCommentModel().setOwner(null);
                sheet.recordRowHeight(edit);
                edit.addAction(((SheetShapeModel)sheet.getContent()).getCommentModel().snapshot());
            }
            
            edit.finish();
            SheetFormulaUtil.applyToSheet(edit, this, "\u8BBE\u7F6E\u884C\u9AD8"); //设置行高
            ColorSetter.commitRowHeights(getAppContext());
        }finally{
          	setEnabled(save);		
        }
    }

	@Override
	public void setColumnWidth() {
		boolean save=isEnabled();
        setEnabled(false);
        try{
            CompoundEdit edit = new CompoundEdit();
            int[] indices = getSelectedIndices();
            for (int i = 0; i < indices.length; i++) {
                SheetModel2 sheet = getSheetByIndex(indices[i]);
                ((SheetShapeModel)sheet.getContent()).getCommentModel().setOwner(null);
                sheet.recordColumnWidth(edit);
                edit.addAction(((SheetShapeModel)sheet.getContent()).getCommentModel().snapshot());
            }
            
            edit.finish();
            SheetFormulaUtil.applyToSheet(edit, this, "\u8BBE\u7F6E\u5217\u5BBD"); //设置列宽
            ColorSetter.commitColumnWidths(getAppContext());
        }finally{
          	setEnabled(save);		
        }
    }

	@Override
	public void setColumnWidthTo(int width) {
		boolean save=isEnabled();
        setEnabled(false);
        try{
            CompoundEdit edit = new CompoundEdit();
            int[] indices = getSelectedIndices();
            for (int i = 0; i < indices.length; i++) {
                SheetModel2 sheet = getSheetByIndex(indices[i]);
                ((SheetShapeModel)sheet.getContent()).getCommentModel().setOwner(null);
                sheet.applyColumnWidth(width,edit);
                edit.addAction(((SheetShapeModel)sheet.getContent()).getCommentModel().snapshot());
            }
            edit.finish();
            SheetFormulaUtil.applyToSheet(edit, this, "\u8BBE\u7F6E\u5217\u5BBD"); //设置列宽
            ColorSetter.commitColumnWidth(getAppContext(), width);
            fireUpdate(this, new Object[] {5, Integer.valueOf(width)});
        }finally{
          	setEnabled(save);		
        }
    }

	@Override
	public void setRowHeightTo(int height) {
		boolean save=isEnabled();
        setEnabled(false);
        try{
            CompoundEdit edit = new CompoundEdit();
            int[] indices = getSelectedIndices(); 
            for (int i = 0; i < indices.length; i++) {
                applyRowHeight(getSheetByIndex(indices[i]),height,edit);
            }
            edit.finish();
            SheetFormulaUtil.applyToSheet(edit, this, "\u8BBE\u7F6E\u884C\u9AD8"); //设置行高
            ColorSetter.commitRowHeight(getAppContext(), height);
            fireUpdate(this, new Object[]{4, height});
        } finally{
          	setEnabled(save);		
        }
    }

	@Override
	public void applyRowHeight(SheetModel2 sheet, int height, CompoundEdit edit){
		boolean save = isEnabled();
        setEnabled(false);
        try{
            ((SheetShapeModel)sheet.getContent()).getCommentModel().setOwner(null);
            sheet.applyRowHeightEdit(height, edit);
            ActionList actions = ((SheetShapeModel)sheet.getContent()).getCommentModel().snapshot();
            if (edit != null) 
            	edit.addAction(actions);
	     }finally{
	    	 setEnabled(save);		
	     }
    }

	@Override
	public void setRowHeightByIndex(int height) {
		// The height is packed as a single char, with negatives clamped to 0, followed by "1".
		CellSyncSender.sendPlainVectors(this, String.valueOf('\6'), getIndices(getSelectedCells()), getActiveSheetRows(), String.valueOf((char)(height<0?0:height))+"1", null);
		CompoundEdit edit = new CompoundEdit();
		applyFormatToCells(height, getSelectedIndices(), getActiveSheetRanges(), edit);
		edit.finish();
		SheetFormulaUtil.applyToSheet(edit, this, "\u8BBE\u7F6E\u884C\u9AD8"); //设置行高
		MacroRowOps.setRowHeight(getAppContext(), height);
		fireUpdate(this, new Object[]{2, height});
	}

	@Override
	public void applyFormatToCells(int height, int[] indices, CellRange[] ranges, CompoundEdit edit){
		boolean save = isEnabled();
        setEnabled(false);
        try{
        	for (int i = 0; i < indices.length; i++) {
        		SheetModel2 sheet = getSheetByIndex(indices[i]); 
        		// Ranges resolved for this sheet replace the given ones; when resolution returns
        		// null, the shared ranges are used.
        		CellRange _ranges[] = resolveRanges(sheet,ranges,null,13);
        		sheet.applyFormatAt(height, _ranges!=null?_ranges:ranges, edit);
        	}
        	
        	refreshLayout();
        }finally{
	    	 setEnabled(save);		
	    }
	}

	@Override
	public void setColumnWidthAt(int width) {
		CompoundEdit edit = new CompoundEdit();
		applyColumnFormat(width, getSelectedIndices(), getActiveSheetRanges(), edit);		
		edit.finish();
		SheetFormulaUtil.applyToSheet(edit, this, "\u8BBE\u7F6E\u5217\u5BBD"); //设置列宽
		MacroColumnOps.setColumnWidth(getAppContext(), width);
		fireUpdate(this, new Object[]{3, width});
	}

	@Override
	public void applyColumnFormat(int width, int[] indices, CellRange[] ranges, CompoundEdit edit){
		boolean save = isEnabled();
        setEnabled(false);
        try{
        	for (int i = 0; i < indices.length; i++) {
        		getSheetByIndex(indices[i]).applyStyleRanges(width, ranges, edit);
        	}
        	refreshLayout();
        }finally{
	    	 setEnabled(save);		
	    }
	}

	@Override
	public void refreshCells(int[] indices) {
		refreshCellsWithFlags(indices, 0L);
	}

	@Override
	public void refreshCellsWithFlags(int[] indices, long flags) {
		refreshRange(indices, currentIndex, flags);
	}

	@Override
	public void refreshRange(int[] indices, int flag, long flags) {
        validateSelection(indices);
        // Bit 2097152 applies the selection to all layers of row-limit type 0. Without it, only
        // the layer named by flag is updated. applyChange runs only for positive flags, so 0 means
        // a plain selection change.
        if ((flags & 2097152L) != 0L) {
            for (int i = itemStates.length - 1; i >= 0; i--) {
                if (itemStates[i] != null && SheetUtils.getRowLimitType(itemStates[i].getMode()) == 0) {
                    itemStates[i].setValues(indices);
                }
            }
        }
        else {
            LayoutSettings pair = getItemState(flag);
            if (pair != null) {
                pair.setValues(indices);
            }
        }
        if (flags > 0L) {
            applyChange(flag, flags);
        }
    }

	private void validateSelection(int[] indices) {
        // Only while recalc is enabled and the dirty flag is set is a differing selection passed
        // to MacroRangeOps. Arrays of different length always count as different.
        if (getAppContext().isRecalcEnabled() && getAppContext().isDirtyFlag()) {
            int[] current = getSelectedIndices();
            boolean flag = false;
            if (current.length == indices.length) {
                for (int i = 0; i < current.length; i++) {
                    for (int j = 0; j < indices.length; j++) {
                        if (current[i] != indices[j]) {
                            flag = true;
                            break;
                        }
                    }
                    if (flag) {
                        break;
                    }
                }
            }
            else {
                flag = true;
            }
            if (flag) {
                MacroRangeOps.setRanges(getAppContext(), indices);
            }
        }
    }

	@Override
	public int[] getSelectedIndices() {
        return getIndicesForLayer(currentIndex);
    }

	@Override
	public int[] getIndicesForLayer(int flag) {
        LayoutSettings pair = getItemState(flag);
        // A missing layer yields {0}, a one-element array holding index 0, never null, so callers
        // can always index it.
        return (pair == null) ? new int[1] : pair.getValues();
    }

	@Override
	public SheetModel2[] getSelectedCells() {
        int length = 0;
        int[] indices = getSelectedIndices();
        length = indices.length;
        SheetModel2[] result = new SheetModel2[length];
        
        for (int i = 0; i < length; i++) {
            result[i] = getSheetByIndex(indices[i]);
            // If any selected position has no sheet, null is returned for the whole array rather
            // than a partial array.
            if (result[i] == null) {
                return null;
            }
        }
        return result;
    }

	@Override
	public void setSelectedLocked(boolean lock) {
        int[] indices = getSelectedIndices();
        for (int i = 0; i < getSelectedIndices().length; i++) {
        	getSheetByIndex(indices[i]).setSelected(lock);
        }
	}

	/**
	 * Returns 0 when every selected sheet is selected, 1 when none are, and -1 for a mix. A mix is
	 * reported only when a non-selected sheet follows a selected one in the scan.
	 */
	@Override
	public int checkAllSelectedFlag() {
        boolean isAllFlag = false;
        SheetModel2[] cs = getSelectedCells();
        if (cs != null) {
            for (int i = 0; i < cs.length; i++) {
                if (cs[i] != null && cs[i].isSelected()) {
                    isAllFlag = true;
                }
                else if (isAllFlag) {
                    return -1;
                }
            }
        }
        return isAllFlag ? 0 : 1;
    }

	@Override
	public int checkAllSelectedActive() {
        boolean isAllActived = true;
        boolean hasOtherActived = false;
        SheetModel2[] cs = getSelectedCells();
        if (cs != null) {
            for (int i = 0; i < cs.length; i++) {
                if (cs[i] != null && cs[i].getLockState() == 1) {
                    hasOtherActived = true;
                }
                else {
                    isAllActived = false;
                }
            }
            if (!isAllActived && hasOtherActived) {
                return -1;
            }
        }
        return hasOtherActived ? 0 : 1;
    }

	@Override
	public void setSelectedVisible(boolean visible) {
        int[] indices = getSelectedIndices();
        for (int i = 0; i < indices.length; i++) {
            getSheetByIndex(indices[i]).setVisibleAt(visible, currentIndex);
        }
    }

	@Override
	public int checkAllSelectedEnabled() {
        boolean hasEnabled = false;
        int[] indices = getSelectedIndices();
        SheetModel2 sheet;
        for (int i = 0; i < indices.length; i++) {
            sheet = getSheetByIndex(indices[i]);
            if (sheet != null && sheet.isFlagAt(currentIndex)) {
                hasEnabled = true;
            }
            else if (hasEnabled) {
                return -1;
            }
        }
        return hasEnabled ? 0 : 1;
    }

	@Override
	public void setSelectedFlag(boolean flag) {
        int[] indices = getSelectedIndices();
        SheetModel2 sheet;
        for (int i = 0; i < indices.length; i++) {
            sheet = getSheetByIndex(indices[i]);
            if (sheet != null) {
                sheet.setFlagAt(flag, currentIndex);
                // Repaints the full grid extent of 1048576 rows by 16384 columns after the flag
                // changes.
                RangeHelper.refreshCellArea(0, 0, 1048576, 16384, sheet);
            }
        }
    }

	@Override
	public int checkAllSelectedFormat() {
        boolean isAllFormated = false;
        SheetModel2[] cs = getSelectedCells();
        if (cs == null) {
            return 1;
        }
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] != null && cs[i].isEnabledAt(currentIndex)) {
                isAllFormated = true;
            }
            else if (isAllFormated) {
                return -1;
            }
        }
        return isAllFormated ? 0 : 1;
    }

	@Override
	public void applyValue(SheetModel2[] cs, int col, int row, Object value) {
		if(cs == null)
			return;
	    String title=null;
		if(value instanceof MediaObject){
        	title=InsertQueue.describeInsert(null, col, row, 2);
        } else if(value instanceof PictureObject){
        	title=InsertQueue.describeInsert(null, col, row, 1);
        } else{
        	title=InsertQueue.describeInsert(String.valueOf(value), col, row, 3);
        }
		boolean save=isEnabled();
        // Editing is disabled while each copy is written. Pictures and charts are cloned per
        // target sheet so that no two sheets share one object; other values are stored as is. The
        // edit is finished only after the enabled state is restored.
        setEnabled(false);
        Object newValue = null;
        CompoundEdit edit = new CompoundEdit();
        for(int i=cs.length-1; i>=0; i--) {
        	if(value instanceof PictureObject) {
        		PictureObject picOld = (PictureObject) value;
        		newValue = picOld.clone(picOld.getSheet(), -1, cs[i], -1, 0);
        	} else if(value instanceof ChartObject) {
        		ChartObject c = (ChartObject) value;
        		newValue = c.clone(c.getShape(), c.getMode(), cs[i].getSheetId(), -1, 0);
        	} else {
        		newValue = value;
        	}
        	cs[i].putCellValue(col, row, newValue, edit);
            RecalcController.applyRect(this, cs[i], col, row, col, row);
            cs[i].updateCell(col, col, edit);
         }
        setEnabled(save);	
	    edit.finish();
	    SheetFormulaUtil.applyToSheet(edit, this,title); 
    }

	private boolean hasUnselectedOther(SheetModel2[] cs) {
        for (int i = items.size() - 1; i >= 0; i--) {
            SheetModel2 sheet = (SheetModel2)items.get(i);
            // The sheet named "日志" never counts as a remaining visible sheet.
            if (!containsCell(cs, sheet) && !sheet.isHidden() && !sheet.getName().equals("日志")) {
                return true;
            }
        }
        return false;
    }

	private boolean containsCell(SheetModel2[] cs, SheetModel2 sheet) {
        for (int i = cs.length - 1; i >= 0; i--) {
            if (sheet == cs[i]) {
                return true;
            }
        }
        return false;
    }

	@Override
	public int[] getCellIndicesByLayer() {
		return getIndices(getSelectedCells());
	}

	@Override
	public Vector getSortedNames() {
		Vector vector = new Vector<>();
		int[] selectedIndices= getSelectedIndices();
		int n1= selectedIndices.length;
		int[] array=new int[n1];
		// Copies the selection and sorts it ascending with a simple exchange sort, so names come
		// out in sheet order without changing the stored selection.
		for (int i = 0; i < array.length; i++) {
			array[i]=selectedIndices[i];
		}
		for (int i = 0; i < array.length; i++) {
			for (int j = i+1; j < array.length; j++) {
				if(array[i]>array[j]){
					int t=array[i];
					array[i]=array[j];
					array[j]=t;
				}
			}
		}
		for (int i = 0; i < array.length; i++) {				
			vector.add(ColorUtil.displayNameOf(getActiveSheetIdFor(array[i])));
		}
		return vector;
	}

	@Override
	public boolean moveCell(SheetModel2 sheet, int sheetIndex, boolean unmove) {
		if(sheet==null)
			return false;
		return moveCells(new SheetModel2[] {sheet}, sheetIndex, unmove);
	}

	private boolean moveCells(SheetModel2[] sheets, int targetIndex, boolean redo) {
		// Hiding (redo true) is refused when it would leave no visible sheet other than those
		// being hidden and the one named "日志"; a message is shown instead.
		if (redo && !hasUnselectedOther(sheets)) {
			MessageBox.show("w10149");
			return false;
		}
		int size = sheets.length;
    	// Walks the sheets in reverse, so the reference adjustment for later positions runs before
    	// earlier ones.
    	while(size-- > 0) {
    		sheets[size].setHidden(redo);
    		stopOleObjects(sheets[size]);
            if (redo) {
            	adjustReferences(itemStates, items, indexOfSheet(sheets[size]), currentIndex, 0);
            	SheetFormulaUtil.getCurrentUndoManager(getAppContext()).addEntry(document.getTitle(), sheets[size].getId());
            }
            else {
            	adjustReferences(itemStates, items, indexOfSheet(sheets[size]), currentIndex, 1);
            }
    	}
    	refreshLayout();
        int index;
        // After hiding, the new active sheet is the first one not hidden, scanning forward from
        // the active index and wrapping to 0. This ends because hasUnselectedOther guaranteed that
        // a visible sheet exists.
        if (redo) {
        	index = getActiveIndex();
            while (getSheetByIndex(index).isHidden()) {
            	index++;
                if (index >= items.size()) {
                	index = 0;
                }
            } 
        }
        else {
        	if(!AppContext2.quiet){
        		getAppContext().getWorkbook().recordRemoval(getWorkbook(), sheets[0]);
        	}
        	index = indexOfSheet(sheets[0]);
        }
        // Flag 2097152 makes refreshRange write the new position into every layer of row-limit
        // type 0, not only the target layer.
        refreshRange(new int[] {index}, targetIndex, 2097152L);
        selectIfValid(targetIndex, getSheetByIndex(index));
        // Notification and the pending workbook record are skipped in quiet mode, matching the
        // skipped removal record above.
        if (!AppContext2.quiet) {
            notifyModelChanged(9, targetIndex);
            getAppContext().getWorkbook().setPendingRecord(getWorkbook(), null);            
        }
        return true;
	}

	@Override
	public void reapplyMove() {
		int[] indices = getSelectedIndices();
        SheetModel2[] sheets = new SheetModel2[indices.length];
        for (int i = 0; i < indices.length; i++) {
        	sheets[i] = getSheetByIndex(indices[i]);
        }
        moveCells(sheets, getTargetIndex(), true);
	}

	@Override
	public void moveToSheetByName(String name) {
		AppContext2 c = getAppContext();
		boolean bl = c.isRecalcEnabled();
		// Recalc is switched off around the move so that validateSelection does not record range
		// changes while sheets are re-indexed. It is restored on both paths; the inner restore
		// only lets renameSheet run with recalc back on.
		if(bl){
			c.setRecalcEnabled(false);
		}
	    if (moveCell(getSheetByIndex(indexOfSheetName(name)), getTargetIndex(), false)) {
	    	if(bl){
				c.setRecalcEnabled(true);
			}
        	MacroRangeOps.renameSheet(getAppContext(), name);
        }
	    if(bl){
			c.setRecalcEnabled(true);
		}
	}

	private void adjustReferences(LayoutSettings itemStates[], Vector items, int index, int flag, int type) {
        if (itemStates == null || index < 0) {
            // When the active layer's row-limit type is 10, states of that type only shift their
            // first value down by one when it sits at or past the removed index and is above zero,
            // so it never goes negative; every other adjustment below is skipped.
            return;
        }
        if (SheetUtils.getRowLimitType(flag) == 10) {
            for (int i = itemStates.length - 1; i >= 0; i--) {
                if (itemStates[i] != null && SheetUtils.getRowLimitType(itemStates[i].getMode()) == 10) {
                    int[] values = itemStates[i].getValues();
                    if (values != null && values[0] >= index && values[0] > 0) {
                        values[0]--;
                    }
                }
            }
            return;
        }
        // Works out which visible sheet takes over as the selection when the sheet at index
        // changes state. Type 2 keeps index as it is; other types search forward from index + 1,
        // wrapping to 0, for the first sheet that is not hidden.
        int last = index;
        if (type != 2) {
            int n = items.size();
            if (index + 1 < n) {
                last = index + 1;
                while (((SheetModel2)items.get(last)).isHidden()) {
                    if (++last >= n) {
                        last = 0;
                    }
                }
                // Past the loop, a sheet found after index is stepped back by one, which leaves
                // last equal to index when the next visible sheet sits right after it.
                if (last > index) {
                    --last;
                }
            }
            else {
                for (int i = index - 1; i >= 0; i--) {
                    if (!((SheetModel2)items.get(i)).isHidden()) {
                        last = i;
                        break;
                    }
                }
            }
        }
        for (int i = itemStates.length - 1; i >= 0; i--) {
            if (itemStates[i] != null && SheetUtils.getRowLimitType(itemStates[i].getMode()) == 0) {
                int[] values = itemStates[i].getValues();
                // A layer with no selection is given the single position last, so
                // getIndicesForLayer never returns null for it afterwards.
                if (values == null) {
                    itemStates[i].setValues(new int[] {last});
                }
                else if (type == 2) {
                    // Type 2 walks forward from last past hidden sheets, wrapping to 0. The count
                    // guards against looping forever: after the second wrap, the sheet reached is
                    // made visible so the layer always points at something shown.
                    if (itemStates[i].getCode() == flag) {
                        SheetModel2 sheet = getSheetByIndex(last);
                        int count = 0;
                        while (sheet != null && sheet.isHidden()) {
                            sheet = getSheetByIndex(++last);
                            if (sheet == null) {
                                sheet = getSheetByIndex(last = 0);
                                ++count;
                            }
                            if (count != 2) {
                                continue;
                            }
                            if (sheet != null) {
                                sheet.setHidden(false);
                                break;
                            }
                            break;
                        }
                        itemStates[i].setValues(new int[] {last});
                    }
                    else {
                        // For other layers under type 2, each stored position is remapped through
                        // indexOfSheet on the sheet currently at that slot. Positions at or beyond
                        // items.size() are left untouched.
                        for (int j = values.length - 1; j >= 0; j--) {
                            if (values[j] < items.size()) {
                                values[j] = indexOfSheet((SheetModel2)items.get(values[j]));
                            }
                        }
                    }
                }
                else {
                    // With a single selected position, the layer that owns the change moves to
                    // last. Otherwise, type 0 shifts positions at or after index up by one and
                    // type 1 shifts positions after index down by one. For example, with index 2
                    // and type 1, a stored 5 becomes 4.
                    if (values.length == 1) {
                        if (values[0] == index) {
                            if (itemStates[i].getCode() == flag) {
                                values[0] = last;
                            }
                            else if (type == 0) {
                                values[0] = values[0] + 1;
                            }
                            itemStates[i].setValues(values);
                            continue;
                        }
                        if (values[0] <= index) {
                            continue;
                        }
                        if (type == 0) {
                            values[0] = values[0] + 1;
                        }
                        else {
                            --values[0];
                        }
                        itemStates[i].setValues(values);
                    }
                    else {
                        // With several selected positions, type 0 collapses the selection to one
                        // entry once it hits index. Type 1 removes the entry equal to index: for
                        // example, {1,2,4} with index 2 becomes {1,3}, because 4 is also
                        // decremented as it lies past the removed slot.
                        for (int j = values.length - 1; j >= 0; j--) {
                            if (values[j] == index) {
                                if (type == 0) {
                                    if (itemStates[i].getCode() == flag) {
                                        values = new int[] {index};
                                        break;
                                    }
                                    values = new int[] {values[0]};
                                    break;
                                }
                                else {
                                    int[] t = new int[values.length - 1];
                                    System.arraycopy(values, 0, t, 0, j);
                                    if (j + 1 < values.length) {
                                        System.arraycopy(values, j + 1, t, j, values.length - (j + 1));
                                    }
                                    values = t;
                                }
                            }
                            else if (values[j] > index) {
                                if (type == 0) {
                                    values[j] = values[j] + 1;
                                }
                                else {
                                    --values[j];
                                }
                            }
                        }
                        itemStates[i].setValues(values);
                    }
                }
            }
        }
	}

	private boolean isCellWritable(SheetModel2 cellModel, int col, int row){
		if (cellModel != null) {
			return SheetUtils.isDataLinkType(RangeStyler.resolveStyle(sheetView, cellModel, col, row));
		}
		return false;
	}
}
