/*
 * Presents the tab stops of one paragraph, chosen by paragraphIndex, from a ParagraphTabs store as
 * a macro collection. add builds a custom tab vertex and registers it. after and before search the
 * stored tabs by position with a tolerance of 5 units and fall back to add when nothing fits;
 * TabStop uses them for its next and previous links.
 */
package vba.word;

import engine.text.model.PageSettings;

import engine.text.model.ParagraphTabs;
import engine.text.model.Vertex;

import vba.office.OfficeBaseImpl;

public class TabStops extends OfficeBaseImpl {
    private static final short clsid = 225;    
    
    private ParagraphTabs mtabs;
    public ParagraphTabs getMtabs() {
        return (ParagraphTabs) invoke(this, "getMtabsImpl", null, null);        
    }

    public ParagraphTabs getMtabsImpl() {
        writeLog("TabStops::getMtabs");
        return this.mtabs;
    }
    
    /**
     * The paragraph that every query and change targets; add passes it as both paragraph arguments
     * of addTab.
     */
    private int paragraphIndex;
    
    public TabStops(Object application,Object parent,ParagraphTabs tabs, int paragraphIndex) {
        super(application, parent);
        this.mtabs = tabs;
        this.paragraphIndex = paragraphIndex;
    }
    
    public int getCount() {
        writeLog("TabStops::getCount");
        Vertex[] verts = this.mtabs.getTabs(this.paragraphIndex);
        // A null array from the store counts as zero tabs.
        return verts == null ? 0 : verts.length;
    }

    public TabStop add(double position, Object alignment, Object leader) {
        writeLog("TabStops::add(" + position + "," + alignment + "," + leader + ")");        
        // A non-numeric alignment or leader, null included, defaults to 0; numbers are truncated
        // by intValue, so 1.7 becomes 1.
        int alin = alignment instanceof Number ? ((Number)alignment).intValue() : 0;
        int lead = leader instanceof Number ? ((Number)leader).intValue() : 0;               
        Vertex tab = new PageSettings();
        tab.setPosition((float)position);
        tab.setAlignment(alin);
        tab.setLeader(lead);
        // Tabs created here are always marked custom, which TabStop.isCustomTab then reports.
        tab.setCustom(true);
        this.mtabs.addTab(this.paragraphIndex, this.paragraphIndex, tab);
        return new TabStop((Application)super.getApplication(), getParent(), tab, this);
    }
    
    public TabStop after(double position) {
        writeLog("TabStops::after(" + position + ")");
        int length = this.mtabs.getTabs(this.paragraphIndex).length;
        for (int idx = 0; idx < length; idx ++) {
            float pos = this.mtabs.getTabs(this.paragraphIndex)[idx].getPosition();
            // A last tab within 5 units of the position is taken as the current tab with nothing
            // after it, so null is returned.
            if (idx == length - 1 && pos > (position - 5) && pos <= (position + 5)) {
                return null;
            }
            // Otherwise the first stored tab above position minus 5 is returned. For example, with
            // tabs at 36 and 108 and position 72, 36 is skipped (not above 67) and 108 is
            // returned. If no tab qualifies, a new tab is added at position plus 5.
            if (pos > (position - 5)) {
                return new TabStop((Application)super.getApplication(), getParent(), this.mtabs.getTabs(this.paragraphIndex)[idx], this);
            }
        }
        return add(position + 5, 0, 0);
    }  
    
    public TabStop before(double position) {
        writeLog("TabStops::before(" + position + ")");
        int length = this.mtabs.getTabs(this.paragraphIndex).length;
        for (int idx = 0; idx < length; idx ++) {
            float pos = this.mtabs.getTabs(this.paragraphIndex)[idx].getPosition();
            // When the first stored tab lies within 5 units of the position, a new tab at 0 is
            // added and returned as its predecessor.
            if (idx == 0 && pos > (position - 5) && pos <= (position + 5)) {
                return add(0, 0, 0);
            }
            // Otherwise the scan returns the first stored tab not beyond position plus 5; with
            // tabs at 36 and 108 and position 108, that is 36. If none qualifies, a new tab is
            // added at position minus 5.
            if (pos <= position + 5) {
                return new TabStop((Application)super.getApplication(), getParent(), this.mtabs.getTabs(this.paragraphIndex)[idx], this);
            }
        }
        return add(position - 5, 0, 0);
    }  
    
    public void clearAll() {
        invoke(this, "clearAllImpl", null, null);   
    }

    public void clearAllImpl() {
        writeLog("TabStops::clearAll");
        // 清空制表符
        this.mtabs.clearTabs(this.paragraphIndex);        
    }
    
    public TabStop item(Object index) {
        writeLog("TabStops::item(" + index + ")");
        if (index == null) {
            return null;
        }
        int length = getCount();
        // Only numbers from 1 to getCount are accepted, and they are passed to getTab unchanged;
        // 0, a String or any other value yields null.
        if (index instanceof Number && ((Number)index).intValue() > 0 && ((Number)index).intValue() <= length) {
            Vertex tab = this.mtabs.getTab(this.paragraphIndex, ((Number)index).intValue());
            return new TabStop((Application)super.getApplication(), getParent(), tab, this);
        }
        return null;
    }
}
