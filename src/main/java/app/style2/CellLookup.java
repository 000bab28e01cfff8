package app.style2;

import app.attrs.CellHelper;
import app.doc.layout.SolidObjectEnumeration;
import app.doc.model.DocumentModel;
import doc.api.text.model.SolidObjectSource;

/**
 * Adds enumeration helpers for solid objects over the inherited cell helpers.
 */
public final class CellLookup extends CellHelper {


	public static SolidObjectSource getRowOf(DocumentModel doc, int row){
		return SolidObjectEnumeration.createForSheet(doc, doc.getBook(), row);
	}			
	
	public static SolidObjectSource getCellOf(DocumentModel doc, int row, int col){
		return SolidObjectEnumeration.createForTypes(doc, doc.getBook(), row, col);
	}
	
	
}
