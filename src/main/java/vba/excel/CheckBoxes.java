/*
 * Gives macros indexed access to a worksheet's check boxes, wrapping each stored component in a
 * CheckBox whose constructor reads this object's worksheet.
 */
package vba.excel;

import emo.eiobeans.com.MacroComponentContainer;
import emo.interfaces.ss.ma.MWorksheet;

import app.sheet.selection2.WorksheetImpl;

import java.util.Vector;

import vba.office.OfficeBaseImpl;

public class CheckBoxes extends OfficeBaseImpl {

    private static final short clsid = 2241;
    /**
     * Worksheet read by item and by CheckBox, which looks up shapes on it; it is null when the
     * parent is not a Worksheet, and item then returns null.
     */
    MWorksheet mSheet;

    public CheckBoxes(Object application, Object parent){
        super(application, parent);
        if(parent instanceof Worksheet){
            mSheet = ((Worksheet) parent).getMWorksheet();
        }
    }

    public Object item(Object index) {
        writeLog("CheckBoxes::item(" + index + ")");
        Vector validations = null;
        if(mSheet != null){
            validations = ((WorksheetImpl)mSheet).getValidationsAt(2);
        }
        if((index instanceof Integer) && validations != null){
          // The index is 1-based, so item(1) reads element 0; an index outside the vector throws
          // from Vector.get rather than returning null.
          MacroComponentContainer checkboxes =  (MacroComponentContainer)validations.get((int)index -1);
            if(checkboxes != null){
                return new CheckBox(this.getApplication(), this, checkboxes);
            }
        }
        return null;
    }
}
