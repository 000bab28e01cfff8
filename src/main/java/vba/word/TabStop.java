/*
 * Wraps one tab stop vertex together with the TabStops collection it came from. Navigation passes
 * this tab's position to the collection's after and before lookups. Each setter edits the vertex,
 * then re-adds its current position, alignment and leader through TabStops.add.
 */
package vba.word;

import engine.text.model.Vertex;

import vba.office.OfficeBaseImpl;

public class TabStop extends OfficeBaseImpl {
    private static final short clsid = 224;    
    private Vertex mTabstop;
    private TabStops tabs;
    
    public TabStop(Application application,Object parent,Vertex mTabstop,TabStops tabs) {
        super(application, parent);
        this.mTabstop = mTabstop;
        this.tabs = tabs;
    }

    public boolean isCustomTab() {
        writeLog("TabStop::isCustomTab");
        return this.mTabstop.isCustom();
    }

    /**
     * Neighbours are found by position, not index: TabStops.after treats tabs within 5 units of
     * this position as this one, and may create a new tab when none follows.
     */
    public TabStop getNext() {
        return tabs.after(getPosition());
    }
    
    public TabStop getPrevious() {
        return tabs.before(getPosition());
    }

    public int getAlignment() {
        writeLog("TabStop::getAlignment");
        return this.mTabstop.getAlignment();
    }
    
    public void setAlignment(int Alignment) {
        writeLog("TabStop::setAlignment(" + Alignment + ")");
        this.mTabstop.setAlignment(Alignment);
        apply();
    }
    
    public int getLeader() {
        writeLog("TabStop::getLeader");
        return this.mTabstop.getLeader();
    }
    
    public void setLeader(int leader) {
        writeLog("TabStop::setLeader(" + leader + ")");
        this.mTabstop.setLeader(leader);
        apply();
    }
    
    public double getPosition() {
        writeLog("TabStop::getPosition");
        return this.mTabstop.getPosition();
    }
    
    public void setPosition(double position) {
        writeLog("TabStop::setPosition(" + position + ")");
        // The vertex stores positions as float, so the double argument is narrowed before apply
        // reads it back.
        this.mTabstop.setPosition((float)position);
        apply();
    }
    
    /**
     * Each call registers a fresh custom tab through TabStops.add from the vertex's current
     * values; the TabStop that add returns is not kept.
     */
    private void apply() {
        tabs.add(getPosition(), getAlignment(), getLeader());
    }

    public void clear() {
        writeLog("TabStop::clear");
    }
}
