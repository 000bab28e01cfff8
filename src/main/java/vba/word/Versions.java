/*
 * Exposes a workbook's stored version records as a 1-based collection, reading the count and
 * record text through VersionDialog each time they are asked for. item builds a fresh Version per
 * call and passes this collection so the Version can reach the same workbook for later lookups;
 * save appends a new record unless the document's action check blocks it.
 */
package vba.word;

import emo.doors.WorkbookDocument;
import emo.interfaces.ss.ma.Workbook2;

import app.dalsavia.VersionDialog;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class Versions extends OfficeBaseImpl {
    private final static short clsid = 0xf4;

    private Workbook2 mbook;

    protected Workbook2 getMWorkbook() {
        return mbook;
    }

    public Versions(Application app, Object parent, Workbook2 mbook) {
        super(app, parent);
        this.mbook = mbook;
    }

    public void setAutoVersion(int auto) {
        // The int is boxed for invoke, and Integer.TYPE makes the reflective lookup match the
        // primitive int signature of setAutoVersionImpl.
        invoke(this, "setAutoVersionImpl", new Class[]{Integer.TYPE}, new Object[]{auto});
    }

    public void setAutoVersionImpl(int auto) {
        super.writeLog("Versions::setAutoVersion(" + auto + ")");
    }

    public int getAutoVersion() {
        super.writeLog("Versions::getAutoVersion");
        return 0;
    }

    public int getCount() {
        super.writeLog("Versions::getCount");
        return VersionDialog.getVersionCount((WorkbookDocument)mbook);
    }

    public Version item(int index) {
        super.writeLog("Versions::item(" + index + ")");
        // Valid indexes run from 1 to the current count, so 0 or count+1 throws MacroRunException.
        if(index < 1 || index > getCount()) {
            throw new MacroRunException("参数越界" + ": " + index);
        }
        String versionInfo = VersionDialog.getVersionRecord((WorkbookDocument)mbook, index);
        return new Version((Application) getApplication(), getParent(), this, versionInfo);
    }

    public void save(Object arg) {
        super.writeLog("Versions::save(" + arg + ")");
        WorkbookDocument doc = (WorkbookDocument)mbook;
        if(doc.checkAction(0x20)) // 禁止另存为
            throw new MacroRunException("禁止另存为");

        // A null arg throws NullPointerException here; any other object is stored as its toString
        // text.
        VersionDialog.appendVersion(doc, arg.toString());
    }
}
