/*
 * Exposes the document's handler number 17, cast to CrossRefHandler, through the CrossRefControl
 * interface. Reads are answered from the handler's counter values, which CaptionUtil decodes into
 * fields. Changes routed through the editor's action handler are passed as the shared names
 * Vector, which each such call clears and refills in a fixed order. getNames and refresh fetch the
 * handler from the document again and replace the cached reference. After release all fields are
 * null, so any later call throws a NullPointerException.
 */
package app.bridge;

import app.bridge.CrossRefControl;
import app.doc.util.TextEditor;
import app.text.table.CaptionConstants;
import app.writer.crossref.CaptionUtil;
import app.writer.crossref.CrossRefHandler;
import game.commonkit.DlgUtility;

import java.util.Vector;

public class StyleBridge implements CrossRefControl {

    /**
     * Reused argument list for action-handler calls; its contents are valid only for the call that
     * just filled it.
     */
    private Vector names;
    /**
     * Cached handler, taken from the document in the constructor and replaced whenever getNames or
     * refresh runs.
     */
    private CrossRefHandler styleTable;
    private TextEditor context;

    public StyleBridge(TextEditor controller) {
        this.context = controller;
        this.styleTable = (CrossRefHandler) controller.getDocument().getHandler(17);
        this.names = new Vector();
    }

    @Override
    public void selectName(String name) {
        // getNames also refreshes the cached handler; a name that already exists ends the call
        // without notifying the action handler.
        String[] existing = this.getNames();
        for (int i = 0; i < existing.length; ++i) {
            if (existing[i].equals(name))
                return;
        }
        this.names.clear();
        this.names.add(name);
        this.context.getActionHandler().handleSelectName(this.context, this.names);
    }

    @Override
    public void setCurrent(String name) {
        this.names.clear();
        this.names.add(name);
        this.context.getActionHandler().handleSetCurrent(this.context, this.names);
    }

    @Override
    public void addNumbered(String name, int idx, boolean flag, int width, int start) {
        this.names.clear();
        this.names.add(name);
        // The above/below bit is kept from the name's existing counter value and packed together with
        // the new start, width, flag and index into one long value.
        long value = CaptionUtil.encode(start, CaptionUtil.isAbove(this.styleTable.getCounterValue(name)), width, flag, CaptionUtil.fromFormatIndex(idx));
        // The argument list ends up as [name, encoded long].
        this.names.add(value);
        this.context.getActionHandler().handleNumbering(this.context, this.names);
    }

    @Override
    public int getLevel(String name) {
        // Decodes the format field of the name's counter value and converts it to a format index,
        // the reverse of fromFormatIndex in addNumbered.
        return CaptionUtil.toFormatIndex(CaptionUtil.getFormat(this.styleTable.getCounterValue(name)));
    }

    @Override
    public boolean isNumbered(String name) {
        return CaptionUtil.includesChapter(this.styleTable.getCounterValue(name));
    }

    @Override
    public int getNumberStart(String name) {
        // Returns the separator-index field of the counter value.
        return CaptionUtil.getSeparatorIndex(this.styleTable.getCounterValue(name));
    }

    @Override
    public int getNumberWidth(String name) {
        // Returns the chapter-level field of the counter value.
        return CaptionUtil.getChapterLevel(this.styleTable.getCounterValue(name));
    }

    @Override
    public int getCount() {
        // Fetches the handler from the document for this count instead of using the cached one.
        return ((CrossRefHandler) this.context.getDocument().getHandler(17)).getCount();
    }

    @Override
    public void rename(int idx, String id, boolean flag) {
        String[] keys = this.styleTable.getLabels();
        // An index outside the label array returns silently; with three labels, an idx of 3 or -1
        // changes nothing.
        if (idx < 0 || idx >= keys.length)
            return;
        // A given id is added to the handler's names only if no existing name equals it, so
        // duplicates are not created.
        if (id != null) {
            boolean found;
            found = false;
            String[] others = this.styleTable.getNames();
            for (int i = 0; i < others.length; ++i) {
                if (others[i].equals(id)) {
                    found = true;
                    break;
                }
            }
            if (!found)
                this.styleTable.addName(id);
        } else {
            // A null id falls back to the third entry of CaptionConstants.LABELS.
            id = CaptionConstants.LABELS[2];
        }
        this.styleTable.updateCounter(id, flag);
        // Maps the label at idx to the chosen id after its counter has been updated.
        this.styleTable.addEntry(keys[idx], id);
    }

    @Override
    public void refresh(String name, boolean flag) {
        this.styleTable = (CrossRefHandler) this.context.getDocument().getHandler(17);
        this.styleTable.updateCounter(name, flag);
    }

    @Override
    public void remove(int idx) {
        String[] keys = this.styleTable.getLabels();
        if (idx < 0 || idx >= keys.length)
            return;
        // Same bounds rule as rename; a valid index removes the label found at that position.
        this.styleTable.removeLabel(keys[idx]);
    }

    @Override
    public void reset() {
        ((CrossRefHandler) this.context.getDocument().getHandler(17)).resetLabels();
    }

    @Override
    public void changeCounter(String key, String newValue) {
        // A null key or a key not in the handler is ignored.
        if (key == null || !this.styleTable.containsKey(key))
            return;
        this.names.clear();
        boolean flag = CaptionUtil.includesChapter(this.styleTable.getCounterValue(key));
        // The action handler receives a fixed order: key, new value, current chapter flag, then
        // true.
        this.names.add(0, key);
        this.names.add(1, newValue);
        this.names.add(2, flag);
        this.names.add(3, true);
        this.context.getActionHandler().handleCounterChange(this.context, this.names);
    }

    @Override
    public String[] getNames() {
        this.styleTable = (CrossRefHandler) this.context.getDocument().getHandler(17);
        Vector collected = new Vector();
        // Copies the names into a Vector, sorts it with DlgUtility.sortNames, then writes the
        // sorted order back into the same array and returns it.
        String[] arr = this.styleTable.getNames();
        for (int i = 0; i < arr.length; ++i)
            collected.add(arr[i]);
        DlgUtility.sortNames(collected, true);
        for (int i = 0; i < arr.length; ++i)
            arr[i] = (String) collected.get(i);
        return arr;
    }

    @Override
    public String[] getLabels() {
        return this.styleTable.getLabels();
    }

    public void release() {
        // After this call every method that uses these fields throws a NullPointerException.
        this.names = null;
        this.context = null;
        this.styleTable = null;
    }
}
