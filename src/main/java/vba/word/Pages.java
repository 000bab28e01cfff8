/*
 * Exposes a PageList as a one-based page collection whose item builds a fresh Page around the
 * matching list snapshot.
 */
package vba.word;

import core.model.text.HistorySnapshot;
import core.model.text.PageList;

import vba.office.OfficeBaseImpl;

public class Pages extends OfficeBaseImpl {
    
    private final static short clsid = 155;
    private PageList mPages;
    
    public Pages(Application appliaction, Object parent, PageList pages) {
        super(appliaction, parent);
        mPages = pages;
    }
    
    public int getCount() { 
        writeLog("Pages::getCount");
        return mPages.getCount(true);
    }
    
    public Page item(int index) {
        writeLog("Pages::item(" + index + ")");
        int count = getCount();
        // Valid indices run from 1 to count; with 3 pages, item(3) reads getItem(2), and item(0)
        // or item(4) returns null.
        if (index < 1 || index > count) {
            return null;
        }
        HistorySnapshot historySnapshot = mPages.getItem(index - 1);
        return new Page((Application) getApplication(), getParent(), historySnapshot);
    }
}
