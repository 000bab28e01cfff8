/*
 * Stands for a chart's legend entry collection but holds no entries: the count is 0 and both item
 * lookups return null after logging.
 */
package vba.excel;

import vba.office.OfficeBaseImpl;

public class LegendEntries extends OfficeBaseImpl { // C 2102
    
    private final static short clsid = 2102;

    /**
     * Takes a vba.word.Application rather than an untyped application object.
     */
    public LegendEntries(vba.word.Application _app, Object _parent) {
        super(_app, _parent);
    }
    
    public int getCount() {
        return (Integer)invoke(this, "getCountImpl", null, null);
    }
    
    public int getCountImpl() {
        writeLog("LegendEntrys::getCount");
        return 0;
    }
    
    public LegendEntry item(int value) {
        return (LegendEntry)invoke(this, "itemImpl", new Class[] {int.class},
                new Object[] {value});
    }
    
    public LegendEntry itemImpl(int value) {
        writeLog(new StringBuffer().append("LegendEntrys::item(").append(value).
        append(")").toString());
        return null;
    }
    
    public LegendEntry item(String name) {
        // The String overload is told apart from the int one only by the parameter class array
        // passed to invoke.
        return (LegendEntry)invoke(this, "itemImpl", new Class[] {String.class},
                new Object[] {name});
    }
    
    public LegendEntry itemImpl(String name) {
        writeLog(new StringBuffer().append("LegendEntrys::item(").append(name).append(
        ")").toString());
        return null;
    }
    
}
