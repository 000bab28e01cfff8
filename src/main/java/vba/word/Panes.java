/*
 * Wraps a LineChain as a pane collection whose item builds a new Pane around the chain's
 * DrawSurface at the given index.
 */
package vba.word;

import app.editor.view.DrawSurface;
import core.model.view.LineChain;

import vba.office.OfficeBaseImpl;

public class Panes extends OfficeBaseImpl {
    
    private final static short clsid = 158;
    private LineChain mPanes;
    public Panes(Object application, Object parent, LineChain line){
        super(application, parent);
        mPanes = line;
    }
    
    public int getCount() {
        writeLog("Panes::getCount");
        return mPanes.getCount();
    }
    
    public Pane add(double row){
        return (Pane) invoke(this, "addImpl", new Class[]{double.class}, new Object[]{row});
    }
    public Pane addImpl(double row) {
        writeLog("Panes::add(" + row + ")");
        return null; 
    }
    
    public Pane item(int index){
        writeLog("Panes::item(" + index + ")");
        int count = getCount();
        // Accepts indices 0 through count inclusive and passes the index unchanged to getSurface;
        // outside that range, or when no surface comes back, item yields null.
        if (index < 0 || index > count) {
            return null;
        }
        DrawSurface pane = mPanes.getSurface(index);
        if (pane != null) {
            return new Pane(getApplication(), getParent(), pane);
        }
        return null;
    }
}
