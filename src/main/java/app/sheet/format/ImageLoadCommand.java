/*
 * Undoable command that sets a sheet's background image from a file. Undo and redo both call
 * apply. apply loads the current file into the sheet and then keeps the sheet's previous image
 * name as the file for the next call. So each call flips between the two images, and a null file
 * clears the image.
 */
package app.sheet.format;

import app.sheet.view.SheetView;
import sheet.edit.Command;
import emo.commonkit.image.ImageUtils;
import emo.interfaces.spreadsheet.SheetModel2;

import java.awt.image.BufferedImage;
import java.io.File;

class ImageLoadCommand extends Command {

	private SheetView view;
	
	private int sheetIndex;
	
	private int column;
	
	private File file;
	
	/**
	 * The sheet is stored as a workbook index plus a sheet index, not as a reference, and it is
	 * looked up again on every apply.
	 */
	ImageLoadCommand(SheetView view, SheetModel2 sheet, File file) {
		this.view = view;
		column = sheet.getIndex();
		sheetIndex = sheet.getSheet().getBookIndex();
		this.file = file;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		file = null;
	}

	@Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        apply();
        return true;
    }

	@Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        apply();
        return true;
    }
	
	// Loads the stored file as image and keeps the previous path for the opposite step.
	private void apply() {
        SheetModel2 sheet = view.getControl().getModel()
        		.getWorkbook(sheetIndex).getSheets().getSheet(column);
        String s = sheet.getImageName();
        File f = s == null ? null : new File(s);
        BufferedImage image = null;
        if (file != null) {
            image = ImageUtils.loadImageFor(file.getPath(), false, null, false);
        }
        sheet.setImage(image);
        sheet.setImageName(file == null ? null :
        		file.getAbsolutePath());
        // The view's hasImage option follows whether loading produced an image.
        view.getOptions().hasImage = (image != null);
        // The previous name becomes the file that the opposite step will load.
        file = f;
        if (view != null) {
            view.repaint();
        }
    }
}
