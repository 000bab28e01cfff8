/*
 * Wraps an AutoTextStore that holds entries only as text. add stores a range's text and ignores
 * the entry name. Both add and item keep the selected text in autoTextEntryValue and return an
 * AutoTextEntry sharing this collection, so that entry sees the most recent selection.
 */
package vba.word;

import java.util.ArrayList;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import app.doc.base.autotext.AutoTextStore;

public class AutoTextEntries extends OfficeBaseImpl{
    private static final short clsid=(short) 12;
    private AutoTextStore mAutoTextEntries;
    private ArrayList autoTextEntryItems;
    private String autoTextEntryValue;

    public AutoTextEntries(Application application, Object parent, AutoTextStore mAutoTextEntries) {
        super(application,parent);
        this.mAutoTextEntries = mAutoTextEntries;
    }

    public AutoTextEntry add(String entry, Range range) {
        writeLog("AutoTextEntries::Add("+entry+","+range+")");
        // The entry name is only logged. Since getText is called twice, both calls need to return
        // the same text.
        this.mAutoTextEntries.addEntry(range.getText());
        this.setAutoTextEntryValue(range.getText());
        return new AutoTextEntry((Application) this.getApplication(),this.getParent(),this,this.mAutoTextEntries);
    }
    public AutoTextEntry AppendToSpikeImpl(Range range) {
        //应用暂无
        writeLog("AutoTextEntries::AppendToSpike("+range+")");
        return null;
    }

    public AutoTextEntry appendToSpike(Range range) {
        // The method name string must match the capitalised AppendToSpikeImpl exactly.
        return (AutoTextEntry)invoke(this, "AppendToSpikeImpl", new Class[]{Range.class}, new Object[]{range});
    }


    public int getCount() {
        writeLog("AutoTextEntries::getCount");
        return this.mAutoTextEntries.getCount();
    }
    public AutoTextEntry item(Object object) {
        writeLog("AutoTextEntries::item("+object+")");
        if(object == null)
            return null;
        // Replaces the cached list with a fresh copy from the store on every call.
        autoTextEntryItems = this.getAllAutoTextEntry();
        if(object instanceof Number){
            int  n = ((Number) object).intValue();
            // Counts from 1. For example, n=1 reads store index 0. Out-of-range numbers throw,
            // unlike the autocorrect item, while non-numeric indexes return null.
            if(n>=1 && n<=autoTextEntryItems.size()) {
                this.setAutoTextEntryValue(this.mAutoTextEntries.getEntryAt(n - 1));
                return new AutoTextEntry((Application) this.getApplication(), this.getParent(), this, this.mAutoTextEntries);
            }
            else {
                throw new MacroRunException("参数越界: " + n);
            }
        }
        return null;
    }

    public void setAutoTextEntryValue(String value) {
        writeLog("AutoTextEntries::setAutoTextEntryValue("+value+")");
        this.autoTextEntryValue = value;
    }
    public String getAutoTextEntryValue() {
        writeLog("AutoTextEntries::getAutoTextEntryValue");
        return this.autoTextEntryValue;
    }

    public ArrayList getAllAutoTextEntry() {
        writeLog("AutoTextEntries::getAllAutoTextEntry");
        ArrayList autoTextEntrys = new ArrayList();
        int count = this.getCount();
        // Copies getEntryAt for indexes 0 through count-1 in store order.
        for(int i=0 ;i<count;i++){
            autoTextEntrys.add(this.mAutoTextEntries.getEntryAt(i));
        }
        return autoTextEntrys;
    }
}
