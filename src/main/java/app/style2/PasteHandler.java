/*
 * Provides clipboard data: for action 0 it turns a ClipItem and a requested DataFlavor into image,
 * HTML or RTF data. For image flavors it returns a cached BufferedImage if there is one; otherwise
 * it pastes the clip into a throwaway off-screen DocumentPane and renders that. HTML and RTF are
 * written from the shared copy document using the clip's selection. Other actions and flavors
 * return null.
 */
package app.style2;

import emo.system.AppContext2;
import emo.system.link.ClipItem;

import emo.doors.Document2;
import emo.doors.WorkbookDocument;

import app.rentavia.DocumentConverter;
import app.dispatch.Executable;
import app.editor.input.CopySelection;
import app.editor.input.DocumentPane;
import app.doc.model.DocumentModel;
import doc.parse.rtf.RtfWriter;
import tools.graphics.render.Edits;

import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

public class PasteHandler implements Executable {

	@Override
	public Object execute(int action, Object... params) throws Exception {
		// params must hold the ClipItem first and the DataFlavor second.
		emo.system.link.ClipItem i = (emo.system.link.ClipItem)params[0];
		DataFlavor flavor = (DataFlavor)params[1];
		AppContext2 mainControl = i.getMainControl();
				
		if(action == 0){
			if(flavor.equals(ClipItem.IMAGE_DATAFLAVOR) || flavor.equals(ClipItem.BMP_DATAFLAVOR)){
				Object o = i.getHashData(flavor);
				
				// Only a cached BufferedImage is returned as is; any other cached value falls
				// through to rendering.
				if(o instanceof BufferedImage){
					return o;
				}
				
				boolean autoshape = i.isCopyAutoShape();

				// render the copied content in an off-screen pane to produce the image
				Document2 wd = new WorkbookDocument(mainControl);
				WpDocument wp = new WpDocument(wd.getObject(1));
				DocumentPane doc = new DocumentPane(wp, 0, mainControl);
					
				// Decoration, insets and gap are all zeroed, so the rendered image holds only the
				// pasted content.
				doc.setDecorated(false);
				doc.setViewType(0);
				doc.setLeftInset(0);
				doc.setRightInset(0);
				doc.setTopInset(0);
				doc.setBottomInset(0);
				doc.setGap(0);
				
				// The caller's exporting flag is saved so that finally can put it back.
				boolean exp = mainControl.exporting;
				
				try {
					doc.setOffscreen(true);
					mainControl.exporting = true;
					mainControl.putProperty("copycallback", true);
					doc.getController().paste(doc, i, doc.getCaret());
					mainControl.putProperty("copycallback", null);
					// Layout runs after the paste, then an AsyncRunner pass on the Swing event
					// thread via invokeAndWait, and only then is the image created.
					doc.doLayout();
					SwingUtilities.invokeAndWait(new AsyncRunner(this, doc));
					return Edits.createImage(doc, 0, i, autoshape, true); 
				} catch (Exception ex) {
					return null;
				} finally {
					doc.setOffscreen(false);
					mainControl.exporting = exp;
				}
			} else if(flavor.equals(emo.system.link.ClipItem.HTML_DATAFLAVOR)){
				DocumentModel doc = ClipItem.copyWord.getDocument();
				// Both text flavors build a CopySelection from the clip's selection and
				// multi-select flag over the shared copy document.
				CopySelection select = new CopySelection(i.getCopySelect(), (short)-1, i.getIsMultiSelect(), doc);
				return DocumentConverter.formatMessage(1, doc, select);				
			} else if(flavor.equals(ClipItem.RTF_DATAFLAVOR)){
				DocumentModel doc = ClipItem.copyWord.getDocument();
				CopySelection select = new CopySelection(i.getCopySelect(), (short)-1, i.getIsMultiSelect(), doc);
				// RTF output needs the copy document to be a WpDocument.
				return new RtfWriter(mainControl).write((WpDocument)doc, select);
			}
		} 
		return null;
	}

	@Override
	public void release() {
		
	}

}
