/*
 * Opens the background dialog for a slide editor and acts as that dialog's config holder.
 * getConfig builds a BackgroundSpec from the current page, and setConfig hands the chosen spec to
 * the editor's input handler. The dialog type passed to the dialog depends on the editor mode. The
 * reported note status merges the note flag of every selected slide or layout into one value.
 */
package app.capture.export;

import app.fill.BackgroundDialog;
import app.fill.ConfigHolder;
import app.format2.BackgroundSpec;
import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.view.SlideEditorPanel;

import java.awt.Frame;

public class NoteDialogLauncher implements ConfigHolder {

	private SlideEditorPanel document = null;
	public NoteDialogLauncher(SlideEditorPanel dps) {
		document = dps;
	}


    public void openDialog(Frame frame){
    	// The default type is 3. Modes 8 and 9 map to 5, and mode 7 maps to 6.
    	int type = 3;

		int mode = document.getCurrentMode();
    	if(mode == 8 || mode == 9){
    		type = 5;
    	}else if(mode == 7){
    		type = 6;
    	}

		new BackgroundDialog(document.getApp(), frame, true, document.getDocumentProxy().getModel().getFillSource(), this, type);
    }

	@Override
	public BackgroundSpec getConfig() {
		DocumentModel dps = document.getDocument();

		// The document is refreshed before the current page is read, so the spec reflects its
		// latest state.
		dps.update();
		SheetModel st = dps.getCurrentPage();

		BackgroundSpec config = new BackgroundSpec();
		config.setNoteStatus(getNoteStatus());
		config.setSlideIndex(getSlideIndex(st));
		config.setFillAttribute(st.getFillAttribute());

		int docType = dps.getOwnerDocument().getAttributes().getIntValue(1104);
		config.setDocType(docType);
		return config;
	}

	@Override
	public void setConfig(BackgroundSpec backgroundSpec) {
        document.getInputHandler().applyBackground(backgroundSpec);
	}



	/**
	 * 获得配置的复合状态：使用/不使用两个状态，对于选定存在使用与不使用的都返回-1
	 */
	private int getNoteStatus() {
		// Returns 1 or 0 when every inspected item agrees and -1 as soon as one differs. Modes not
		// listed keep status false and return 0. Modes 1, 4 and 0, and mode 6, read element 0, so
		// they need at least one selected slide or layout.
		boolean status = false;
		DocumentModel dps = document.getDocument();
		int documentType = document.getCurrentMode();


		if(documentType == 1 || documentType == 4 || documentType == 0) {
			int[] indexes = dps.getSelectedIndexes();
			status = dps.getSlide(indexes[0]).isNoteEnabled();
			int len = indexes.length;
			for(int i=1;i<len;i++) {
				if(dps.getSlide(indexes[i]).isNoteEnabled() != status) {
					return -1;
				}
			}

		}else if(documentType == 2 || documentType == 3
				|| documentType == 9 || documentType == 5) {
			status = dps.getCurrentPage().isNoteEnabled();

		}else if(documentType == 6) {
			SlideLayout[] sls = dps.getSelectedLayouts();
			status = sls[0].isNoteEnabled();
			int len = sls.length;
			for(int i=1;i<len;i++) {
				if(sls[i].isNoteEnabled() != status) {
					return -1;
				}
			}
		}
		return status ? 1 : 0;
	}

    private int getSlideIndex(SheetModel st){
        int index = st.getIndex();

        // When the index is Integer.MAX_VALUE and the page has a layout, the layout's index is
        // used instead. If that layout is custom and also has no index, the same lookup runs again
        // on the layout.
        if(st.hasLayout() && index == Integer.MAX_VALUE){
            SlideLayout sl = (SlideLayout)st.getLayout();
            index = sl.getIndex();
            if(isCustomLayout(sl) && index == Integer.MAX_VALUE){
                return getSlideIndex(sl);
            }
        }else if(isCustomLayout(st) && index == Integer.MAX_VALUE){
            // A custom layout with no index of its own reports the index of its base layout.
            return ((SlideLayout)st).getBaseLayout().getIndex();
        }

        return index;
    }

    private boolean isCustomLayout(SheetModel st){
        // True only for a draw delegate that is also custom or user-defined.
        if(st.isDrawDelegate() && (st.isCustom() || st.isUserDefined())){
            return true;
        }
        return false;
    }
}
