/*
 * Represents one autocorrect entry but holds neither its name nor its value, reading both from the
 * owning collection's current-item fields. Two entries from the same collection therefore report
 * whichever item that collection selected last. A rename or value change is done by deleting the
 * backend entry and adding it again through the collection, which also resets that selection.
 */
package vba.word;

import java.util.ArrayList;

import vba.office.OfficeBaseImpl;
import tools.text.autocorrect.AutoCorrectEntriesBackend;

public class AutoCorrectEntry extends OfficeBaseImpl {
    private static final short clsid=(short)11;
    private AutoCorrectEntries autoCorrectEntries;
    private AutoCorrectEntriesBackend mAutoCorrectEntries;
    public AutoCorrectEntry(Application application, Object parent, AutoCorrectEntries autoCorrectEntries, AutoCorrectEntriesBackend mAutoCorrectEntries) {
        super(application,parent);
        this.mAutoCorrectEntries = mAutoCorrectEntries;
        this.autoCorrectEntries = autoCorrectEntries;
    }

    public void apply(Range range) {
        writeLog("AutoCorrectEntry::apply("+range+")");
        // Writes the current replacement text into the range, whatever text the range held before.
        range.setText(this.getValue());
    }

    public void delete() {
        writeLog("AutoCorrectEntry::delete");
        this.mAutoCorrectEntries.deleteEntry(getName());
    }

    /**
     * @return 词条在集合中的位置（从 1 开始），未找到时为 0
     */
    public int getIndex() {
        writeLog("AutoCorrectEntry::getIndex");
        // Does a linear search over a freshly built name list. A match at list position 0 gives 1,
        // and if no name matches the result is 0.
        ArrayList arrayList = this.autoCorrectEntries.getAllAutoCorrectEntry();
        for(int i=0 ;i<arrayList.size();i++){
            if(this.getName().equals(arrayList.get(i)))
                return i + 1;
        }
        return 0;
    }

    /**
     * @param name 指定的文本
     */
    public void setName(String name) {
        writeLog("AutoCorrectEntry::setName("+name+")");
        // The value is read before delete removes the backend entry. If add's validation then
        // throws, the deletion has already happened.
        String value = getValue();
        this.delete();
        this.autoCorrectEntries.add(name, value);
    }
    public String getName() {
        writeLog("AutoCorrectEntry::getName");
        return this.autoCorrectEntries.getAutoCorrectEntryItemName();
    }

    public boolean isRichText() {
        return (Boolean)invoke(this, "isRichTextImpl", null, null);
    }

    public boolean isRichTextImpl() {
        writeLog("AutoCorrectEntry::isRichText");
        return false;
    }

    /**
     * @param value 指定的文本
     */
    public void setValue(String value) {
        writeLog("AutoCorrectEntry::setValue("+value+")");
        // Same delete-then-add order as setName, but here the old name is kept.
        String name = getName();
        delete();
        this.autoCorrectEntries.add(name, value);
    }

    public String getValue() {
        writeLog("AutoCorrectEntry::getValue");
        return this.autoCorrectEntries.getAutoCorrectEntryItemValue();
    }
}
