/*
 * Presents a NameManager2-backed MNames as a collection of Name objects. Count reads the manager
 * directly. Add passes the text arguments to modify and, on success, looks the new definition up
 * again by name. Item finds a definition either by 1-based position or by name text. Every Name
 * built here gets this collection's parent, which Name.getRefersToRange casts to Workbook.
 */
package vba.excel;

import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.ss.ma.MNames;

import app.sheet.selection2.NameManager2;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

/**
 * Collection view over an MNames, which the code casts to NameManager2 for lookup and
 * creation.
 */
public class Names extends OfficeBaseImpl {

    private static final short clsid = 2123;

    /**
     * Manager shared with every Name created here, so changes made through a Name show up in this
     * collection.
     */
    private MNames names;

    public Names(Object application, Object parent, MNames nameCollection) {
        super(application, parent);
        names = nameCollection;
    }

    public int getCount() {
        return (Integer) invoke(this, "getCountImpl", null, null);
    }

    public int getCountImpl() {
        writeLog("Names::getCount");
        return names.getCount();
    }

    public Name add(Object name, Object refersTo, Object visible, Object macroType, Object shortcutKey, Object category, Object nameLocal, Object refersToLocal, Object categoryLocal, Object refersToR1C1, Object refersToR1C1Local) {
        return (Name) invoke(this, "addImpl", new Class<?>[] { Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class }, new Object[] { name, refersTo,
                        visible, macroType, shortcutKey, category, nameLocal, refersToLocal, categoryLocal, refersToR1C1, refersToR1C1Local });
    }

    /**
     * Only name, refersTo and refersToR1C1 reach modify; the other eight arguments are only
     * logged.
     */
    public Name addImpl(Object name, Object refersTo, Object visible, Object macroType, Object shortcutKey, Object category, Object nameLocal, Object refersToLocal, Object categoryLocal, Object refersToR1C1, Object refersToR1C1Local) {
        writeLog("Names::add(" + name + "," + refersTo + "," + visible + "," + macroType + "," + shortcutKey + "," + category + "," + nameLocal + "," + refersToLocal + "," + categoryLocal + "," + refersToR1C1 + "," + refersToR1C1Local + ")");
        String nameText = null;
        String refersToText = null;
        String refersToR1C1Text = null;
        // Non-String arguments become null, so for example a Range passed as refersTo arrives at
        // modify as null.
        if (name instanceof String) {
            nameText = String.valueOf(name);
        }
        if (refersTo instanceof String) {
            refersToText = String.valueOf(refersTo);
        }
        if (refersToR1C1 instanceof String) {
            refersToR1C1Text = String.valueOf(refersToR1C1);
        }
        if (((NameManager2) names).modify(nameText, refersToText, refersToR1C1Text)) {
            // The new entry is found again by its name text after modify reports
            // success; when it reports failure, null is returned.
            Name added = new Name(getApplication(), getParent(), names, ((NameManager2) names).getDefinition(nameText));
            return added;
        }
        return null;
    }

    /**
     * Calls itemImpl directly rather than through invoke.
     */
    public Name item(Object index, Object indexLocal, Object refersTo) {
        return itemImpl(index, indexLocal, refersTo);
    }

    /**
     * An Integer index is 1-based, so index 1 reads the definition at position 0. An Integer
     * outside 1..count falls past both branches and throws, as does any index that is neither
     * Integer nor String. indexLocal and refersTo are only logged.
     */
    public Name itemImpl(Object index, Object indexLocal, Object refersTo) {
        writeLog("Names::item(" + index + "," + indexLocal + "," + refersTo + ")");
        if ((index instanceof Integer)) {
            int i = ((Integer) index).intValue();
            if ((i > 0) && (i <= getCount())) {
                SheetClipboard entry = ((NameManager2) names).getDefinitionAt(i - 1);
                if (entry != null) {
                    return new Name(getApplication(), getParent(), names, entry);
                }
                return null;
            }
        }
        // Lookup by name text returns null, rather than throwing, when no definition matches.
        if ((index instanceof String)) {
            SheetClipboard entry = ((NameManager2) names).getDefinition(index.toString());
            if (entry != null) {
                return new Name(getApplication(), getParent(), names, entry);
            }
            return null;
        }
        throw new MacroRunException("无效参数");
    }
}
