/*
 * Records a pasted sheet format so that the paste can be reapplied or rolled back as an edit step.
 * The constructor takes a snapshot of settings from the new format: background path, default
 * style, wrap, fill, areas, default row height, default column width, and the lock and hide flags.
 * Redo writes that snapshot back onto the target. Undo copies the whole old format in source over
 * the target. Both return false without changing anything when the base command refuses or either
 * model has no sheet.
 */
package app.sheet.paste;

import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.SheetModel2;
import app.sheet.calc.FormulaRecalc;
import sheet.edit.Command;

import java.awt.Color;
import java.io.File;

/** 单元格粘贴时支持的undo和redo操作 */
class CellFormatCommand extends Command {

	/** 构造函数，参数是旧的格式 */
	CellFormatCommand(SheetModel2 oldFormat, SheetModel2 format) {

		// A null background path leaves file null, so redo clears the background image and data
		// instead of loading a file.
		String path = format.getBackgroundPath();
		if(path != null){
			this.file = new File(path);
		}
		this.index = format.getDefaultStyle();

		this.source = oldFormat;
		this.target = format;
		this.wrapText = format.isWrapText();
		this.fillColor = format.getFillColor();
		this.styles = format.getAreas();
		this.rowHeight = format.getDefaultRowHeight();
		this.borderStyle = format.getDefaultColumnWidth();
		this.locked = format.isLocked();
		this.hidden = format.isHidden();
	}

	/** 新产生格式复制样式到旧的格式 */
	@Override
	public boolean redo() {

		if (!super.redo() || target.getSheet() == null || source.getSheet() == null)
			return false;

		if(file != null)
			target.setBackgroundFile(file);
		else{
			target.setBackgroundImage(null);
			target.setBackgroundData(null);
		}
		target.setWrapText(wrapText);
		target.setFillColor(fillColor);
		target.setDefaultStyle(index);

		// When the stored height already matches, the setter is skipped and the model is only
		// marked dirty with flag 8, so a refresh is still requested.
		if (rowHeight != target.getDefaultRowHeight())
			target.setDefaultRowHeight(rowHeight, null);
		else
			target.markDirty(8L);

		if (borderStyle != target.getDefaultColumnWidth())
			target.setDefaultColumnWidth(borderStyle, null);
		else
			target.markDirty(4L);

		target.setLocked(locked);

		target.setHidden(hidden);

		ColorNames.restoreAreas(target, styles);
		FormulaRecalc.recalcAllCells(target, true);
		target.markDirty(33554432L);

		return true;
	}

	/** 新产生格式复制样式到老的格式的撤消操作 */
	@Override
	public boolean undo() {

		if (!super.undo() || target.getSheet() == null || source.getSheet() == null)
			return false;

		// Undo ignores the snapshot fields and relies only on the old format held in source.
		ColorNames.copyFormat(source, target, null);

		target.markDirty(262144L);
		target.markDirty(33554432L);

		return true;
	}

	@Override
	public void dispose() {
		super.dispose();
		source = null;
		target = null;
	}

	private SheetModel2 source;

	private SheetModel2 target;

	private boolean wrapText;

	private Color fillColor;

	int index;
	
	private File file;
	private int borderStyle;

	private int rowHeight;

	private boolean locked;

	private boolean hidden;

	private CellArea[] styles;
}
