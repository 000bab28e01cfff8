/*
 * Produces clipboard content for a copied sheet block in the data flavor requested. execute
 * answers only for id 0 and only with exactly two arguments, a ClipItem and a DataFlavor. Image
 * flavors render the block to an Image through LinkRange, text goes through the view's event call,
 * HTML through DocumentConverter and RTF through RtfExporter. When the item has a data binder, the
 * sheet model found there replaces the live cursor model, except for images whose block overlaps a
 * region of the live model. Unmatched flavors or a null image give null.
 */
package app.sheet.paste;

import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.link.ClipItem;
import emo.doors.Document2;
import emo.doors.CellRange;
import emo.commonkit.image.ImageSaver;
import app.rentavia.DocumentConverter;
import app.names.LinkRange;
import app.sheet.range.RectRegion;
import app.dispatch.Executable;
import app.doc.parse.rtf.RtfExporter;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.util.Vector;

public class ClipDataRenderer implements Executable{
	
	@Override
	public Object execute(int id, Object... args) throws Exception {
		if(args == null || args.length != 2){
			return null;
		}

		ClipItem item = (ClipItem)args[0];
		SheetDocument sheetView = (SheetDocument)item.getAssistant();
		SheetModel2 model = sheetView.getCursor();
		int firstRow = sheetView.getRowTotal();
		int firstColumn = sheetView.getColumnTotal();
		// lastRow adds visibleWidth and lastColumn adds visibleHeight, each less one, so a block
		// starting at row 10 with visibleWidth 3 ends at row 12.
		int lastRow = firstRow + ((CellBlock)sheetView).visibleWidth - 1;
		int lastColumn = firstColumn + ((CellBlock)sheetView).visibleHeight - 1;
		DataFlavor flavor = (DataFlavor)args[1];
		AppContext2 mainControl = item.getMainControl();
		Document2 binder = item.getDataBinder();
		
		SheetModel2 copyModel = binder != null ? (SheetModel2)binder.getObject(sheetView.getSheetCount()) : null;

		if (id != 0){
			return null;
		}
		
		if (flavor.equals(ClipItem.IMAGE_DATAFLAVOR) || flavor.equals(ClipItem.BMP_DATAFLAVOR)){
			if (binder != null){
			    Vector ranges;
			    ranges = model.getRegions();
				if (ranges != null){
				    for (int i = 0; i< ranges.size(); i++){
				        // Any region of the live model that intersects the block drops the binder
				        // model, so the image is then rendered from the live sheet.
				        if (((RectRegion)ranges.get(i)).intersects(firstRow, firstColumn, lastRow, lastColumn)){
				            copyModel = null;
				            break;
				        }
				    }
				}

			}
			
			CellRange fmts = sheetView.getFormat();
	        
	        // When the view has a format range, its last row and column replace the bounds derived
	        // from the visible size.
	        if (fmts != null){
	            lastRow = fmts.getLastRow();
	            lastColumn = fmts.getLastColumn();
	        }
	        
	        Image image;
	            
			if(copyModel != null) {

				// Pixel sizes are measured on the same model that renders the image, at the view's
				// scale.
				int iWR= Dispatch.toPixelX(copyModel, firstRow, lastRow, sheetView.getScale());
				int iWC= Dispatch.toPixelY(copyModel, firstColumn, lastColumn, sheetView.getScale());
			
				LinkRange table = new LinkRange(binder.getApp(), binder, binder.getTitle(), copyModel.getIndex(), firstRow, firstColumn, iWR, iWC);
		        table.setMode(3);
		        image = table.renderImage(binder);
	        }else{
				int iWR= Dispatch.toPixelX(model, firstRow, lastRow, sheetView.getScale());
				int iWC= Dispatch.toPixelY(model, firstColumn, lastColumn, sheetView.getScale());
			
				LinkRange table = new LinkRange(mainControl, sheetView.getName(), sheetView.getSheetCount(), firstRow, firstColumn, iWR, iWC);
		        table.setMode(3);
		        image = table.getImage();
			}
	        
	        String name = item.getTempBinderFileName();
	        
	        if (image != null){
	            // For the BMP flavor the file name is the temp binder name, plus "_" and the sheet
	            // count when that count is not negative, plus ".bmp". For example, "clip" with
	            // count 2 gives "clip_2.bmp". The saved path is returned.
	            if (! flavor.equals(ClipItem.IMAGE_DATAFLAVOR)){
	            	if (sheetView.getSheetCount() >= 0)
	                    name = name + "_" + Integer.toString(sheetView.getSheetCount());
	                name += ".bmp";
	                ImageSaver.saveToFileName(image, name);
	                
	                return name;
	            }else{
	                Object object = item.getHashData(ClipItem.IMAGE_DATAFLAVOR);

	                // For the image flavor the item must already hold a String path under that
	                // flavor; when UIConstants.OS is 1 the Image itself is returned, otherwise the
	                // image is saved to that path and the path is returned.
	                if (object instanceof String){
	                    if (UIConstants.OS == 1){
	                        return image;
	                    }else{
	                        ImageSaver.saveToFileName(image, (String)object);
	                    
	                        return (String)object;
	                    }
	                }
	            }
	        }
		}else if (flavor.equals(ClipItem.TEXT_DATAFLAVOR)){
		    String ret = (String)sheetView.callEvent(28, item);
		        
		    // A text result loses its trailing line break through removeLastEnter; a null result
		    // falls through to the final null.
		    if (ret != null)
		        return item.removeLastEnter(ret);    
		}else if (flavor.equals(ClipItem.HTML_DATAFLAVOR)){
			CellRange[] fmts = sheetView.getFormats();
			// HTML needs both a cursor model and selected formats; the array is copied into a
			// Vector for formatMessage.
			if(model != null&& fmts != null) {
		    	Vector cellRange = new Vector();
		    	for(int i=0;i<fmts.length;i++) {
		    		cellRange.add(fmts[i]);
		    	}

				return DocumentConverter.formatMessage(0, 
													   copyModel != null ? copyModel: model, 
														cellRange);
			}
		}else if(flavor.equals(ClipItem.RTF_DATAFLAVOR)){
			return new RtfExporter(copyModel != null ? copyModel: model, 
									         sheetView.getFormats()).convert();
		}
		return null;
	}

	@Override
	public void release() {

		
	}

}
