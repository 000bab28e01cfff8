package test.gs.mftest.haha;

import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileFilter;

/**
 * Lets the chooser of the distorting mirror show folders and the pictures ImageIO can read.
 */
class ImageFileFilter extends FileFilter {

    /** The window whose chooser uses this filter. */
    final TT3 owner;

    ImageFileFilter(TT3 owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return false;
        }
        String ext = name.substring(dot + 1).toLowerCase();
        for (String suffix : ImageIO.getReaderFileSuffixes()) {
            if (suffix.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return "Images";
    }
}
