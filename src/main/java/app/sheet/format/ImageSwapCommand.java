/*
 * Undoable command that switches a sheet's image between two files. Redo applies newFile and undo
 * applies oldFile. Each apply reads the image from disk again. A null file clears both the image
 * and its path.
 */
package app.sheet.format;

import sheet.edit.Command;
import emo.commonkit.image.ImageUtils;
import emo.interfaces.spreadsheet.SheetModel2;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

public class ImageSwapCommand extends Command {
	
	private SheetModel2 sheet;
	
	private File oldFile;
	
	private File newFile;

	public ImageSwapCommand(SheetModel2 sheet, File oldFile, File newFile) {
		this.sheet = sheet;
		this.oldFile = oldFile;
		this.newFile = newFile;
	}
	
	@Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        applyFile(true);
        return true;
    }
	
	@Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        applyFile(false);
        return true;
    }
	
	/**
	 * true selects newFile (redo) and false selects oldFile (undo).
	 */
	private void applyFile(boolean newState) {
		File targetFile = null;
        if (newState) {
        	targetFile = newFile;
        } else {
        	targetFile = oldFile;
        }
        if (targetFile != null) {
        	BufferedImage image = ImageUtils.loadImageFor(targetFile.getPath(), false, null, false);
        	sheet.setImageFile(targetFile);
        	sheet.setImage(image);
        } else {
        	// The cast picks the setImage overload that takes an Image.
        	sheet.setImage((Image)null);
            sheet.setImagePath(null);
        }
	}

	@Override
	public void dispose() {
		super.dispose();
		this.sheet = null;
		this.oldFile = null;
		this.newFile = null;
	}
}
