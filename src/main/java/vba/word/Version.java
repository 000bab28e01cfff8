/*
 * Represents one saved version of a document as the text record it was built from, split into
 * date, author and comment when constructed. Index-based actions look the record up again among
 * the owning Versions collection's records, so delete and open act on whichever position currently
 * holds identical text.
 */
package vba.word;

import emo.doors.Document2;

import app.dalsavia.VersionDialog;

import java.util.Date;

import vba.office.OfficeBaseImpl;

public class Version extends OfficeBaseImpl {
    private final static short clsid = 0xf3;

    private String 	savedBy;

    private String versionInfo;

    private String 	date;

    private String comment;

    private Versions versions;

    public Version(Application app, Object parent, Versions versions, String versionInfo) {
        super(app, parent);
        this.versions = versions;
        this.versionInfo = versionInfo;

        initInfo(versionInfo);
    }

    // The record holds date, author and comment, separated by line feeds
    private void initInfo(String versionInfo) {
        // Needs at least two line feeds, or indexOf returns -1 and substring throws; for
        // "d\nbob\nhi" date is "d", savedBy is substring(2,5) "bob", and comment is "hi", with any
        // later line feeds kept in the comment.
        String info = versionInfo;
        int st = 0;
        int end = info.indexOf('\n');
        date = info.substring(st, end);

        st = end;
        end = info.indexOf('\n', st + 1);
        savedBy = info.substring(st + 1, end);
        comment = info.substring(end + 1);
    }

    public String getComment() {
        super.writeLog("Version::getComment");
        return comment;
    }

    public Date getDate() {
        return getDateImpl();
    }

    public double getVersionDate(){


        // Expects the date field to be numeric text; otherwise Double.valueOf throws
        // NumberFormatException.
        return  Double.valueOf(date);
    }

    public Date getDateImpl() {
        super.writeLog("Version::getDate");
        return new Date(date);
    }

    public int getIndex() {
        super.writeLog("Version::getIndex");
        int size = versions.getCount();
        // Indexes are 1-based; the first record equal to this one wins, and -1 means none matched.
        for(int i = 1; i <= size; i++) {
            if(VersionDialog.getVersionRecord((Document2) versions.getMWorkbook(), i).equals(versionInfo))
                return i;
        }
        return -1;
    }

    public String getSavedBy() {
        super.writeLog("Version::getSavedBy");
        return savedBy;
    }

    public void delete() {
        super.writeLog("Version::delete");
        VersionDialog.removeVersion((Document2) versions.getMWorkbook(), getIndex());
    }


    public Document open() {
        // The reflective call finds openImpl by name with no parameter types, so renaming it
        // breaks open.
        return (Document) invoke(this, "openImpl", null, null);
    }
    public Document openImpl() {
        super.writeLog("Version::open");
        VersionDialog.restoreVersion((Document2) versions.getMWorkbook(), getIndex());
        // The restored content is read back from the application's active document rather than
        // from this record.
        return ((Application) getApplication()).getActiveDocument();
    }
}
