/*
 * Wraps the autocorrect entry list, where an entry's name identifies it and the name list comes
 * from EntryStore for the application's main control. add and item record a current name and value
 * in two fields, then return a new AutoCorrectEntry that reads those fields back through this
 * collection. That entry therefore always shows whatever add or item selected most recently on
 * this collection, not a copy taken when it was created. Adding and value lookup go through the
 * backend, while counting and listing go through EntryStore.
 */
package vba.word;

import java.util.ArrayList;
import java.util.Vector;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import tools.layout.store.entries.EntryStore;
import tools.text.autocorrect.AutoCorrectEntriesBackend;

public class AutoCorrectEntries extends OfficeBaseImpl{
    private static final short clsid=(short)10;
    private AutoCorrectEntriesBackend mAutoCorrectEntries;
    /**
     * Together with the value field this is shared selection state. Every AutoCorrectEntry made by
     * this collection reads it.
     */
    private String autoCorrectEntriesItemName;
    private String autoCorrectEntriesItemValue;
    public AutoCorrectEntries(Application application, Object parent, AutoCorrectEntriesBackend mAutoCorrectEntries) {
        super(application,parent);
        this.mAutoCorrectEntries = mAutoCorrectEntries;
    }

    /**
     * @param name 词条名称
     * @param o 替换文本
     */
    public AutoCorrectEntry add(String name, String o) {
        // Checks run in order. For example " abc" fails the first check on surrounding spaces,
        // while "" passes that check and fails the blank-name check. A null or empty replacement
        // text is rejected last.
        writeLog("AutoCorrectEntries::add("+name+","+o+")");
        if(name != null && !name.equals(name.trim())) {
            throw new MacroRunException("首尾存在空格");
        }
        if(name == null || name.trim().equals("")) {
            throw new MacroRunException("参数不能为空: ");
        }
        if(o == null || o.equals("")) {
            throw new MacroRunException("参数不能为空: ");
        }
        // The backend is written before the current-item fields change, so if addEntry throws, the
        // previous selection stays.
        mAutoCorrectEntries.addEntry(name, o);
        this.setAutoCorrectEntryItemName(name);
        this.setAutoCorrectEntryItemValue(o);
        // Passes the application itself as the new entry's parent.
        return new AutoCorrectEntry((Application) this.getApplication(),this.getApplication(),this,this.mAutoCorrectEntries);
    }

    public AutoCorrectEntry addRichText(String appName,Range range) {
        return (AutoCorrectEntry)invoke(this, "addRichTextImpl",new Class[]{String.class,Range.class},new Object[]{appName,range});
        }

    public AutoCorrectEntry addRichTextImpl(String appName,Range range) {
        writeLog("AutoCorrectEntries::addRichText("+appName+","+range+")");
        // Only logs; the range is not stored, and null is returned.
        return null;
    }

    /**
     * @return 返回集合中的对象数。
     */
    public int getCount() {
        writeLog("AutoCorrectEntries::getCount");
        // Rebuilds the whole name list from EntryStore on every call just to take its size.
        return getAllAutoCorrectEntry().size();
}

    /**
     * @param index 集合项的索引编号（从 1 开始）或名称。
     */
    public AutoCorrectEntry item(Object index) {
        writeLog("AutoCorrectEntries::item("+index+")");
        if(index == null)
            return null;
        else if(index instanceof Number){
            // Counts from 1 and truncates through intValue. For example, 3 selects list element 2
            // and 2.7 becomes 2, while 0, negative numbers or anything past the size return null.
            int  n = ((Number) index).intValue();
            ArrayList arrayList = getAllAutoCorrectEntry();
            if(n<=arrayList.size() && n > 0) {
                this.setAutoCorrectEntryItemName((String) arrayList.get(n - 1));
                this.setAutoCorrectEntryItemValue(this.mAutoCorrectEntries.getEntryValue((String) arrayList.get(n - 1)));
                return new AutoCorrectEntry((Application) this.getApplication(), this.getApplication(), this, this.mAutoCorrectEntries);
            }
            else
                return null;
        }
        else if(index instanceof String){
            String str = (String)index;
            ArrayList arrayList = getAllAutoCorrectEntry();
            // Matches names exactly and case-sensitively through equals. Index types other than
            // Number and String fall through to null.
            if(arrayList.contains(str)) {
                this.setAutoCorrectEntryItemName(str);
                this.setAutoCorrectEntryItemValue(this.mAutoCorrectEntries.getEntryValue(str));
                return new AutoCorrectEntry((Application)this.getApplication(),this.getApplication(),this,this.mAutoCorrectEntries);
            }
        }
        return null;
    }

    private void setAutoCorrectEntryItemName(String autoCorrectEntriesItemName) {
        this.autoCorrectEntriesItemName = autoCorrectEntriesItemName;
    }

    public String getAutoCorrectEntryItemName() {
        return (String)invoke(this, "getAutoCorrectEntryItemNameImpl", null, null);
    }

    public String getAutoCorrectEntryItemNameImpl() {
        writeLog("AutoCorrectEntries::getAutoCorrectEntryItemName");
        return autoCorrectEntriesItemName;
    }

    private void setAutoCorrectEntryItemValue(String autoCorrectEntriesItemValue) {
        this.autoCorrectEntriesItemValue = autoCorrectEntriesItemValue;
    }

    /**
     * Unlike the name getter, this is not routed through invoke.
     */
    public String getAutoCorrectEntryItemValue() {
        writeLog("AutoCorrectEntries::getAutoCorrectEntryItemValue");
        return autoCorrectEntriesItemValue;
    }

    public ArrayList getAllAutoCorrectEntry(){
        writeLog("AutoCorrectEntries::getAllAutoCorrectEntry");
        ArrayList arrayList = new ArrayList();
        // Every element of the store result is itself a Vector whose first element is the entry
        // name, and the cast assumes that name is a String. Null names are skipped, so list
        // positions can differ from raw store positions.
        Vector vector = EntryStore.getAllEntries(((Application)this.getApplication()).getMainControl());
        int size = vector.size();
        for(int i=0;i<size;i++){
            Vector tempVector = (Vector)vector.get(i);
            if(tempVector.get(0)!=null)
                arrayList.add((String) tempVector.get(0));
        }
        return arrayList;
    }

}
