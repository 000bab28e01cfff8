/*
 * A file chooser filter that keeps every directory so the user can navigate, and otherwise only
 * names that IconEditor.isImageFileName accepts.
 */
package app.font.chooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ImageFileFilter extends FileFilter {
	
	   public boolean accept(File f) {
	      if(!f.isDirectory() && !IconEditor.isImageFileName(f.getName())){
	         	return false;
	   		}
	   		return true;
	   }
	   
	   public String getDescription() {
	   		return "ImagesExtensionName";
	   }
		
	}
