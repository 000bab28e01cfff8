/*
 * Routes each document edit through a priority-sorted list of EditListener objects placed ahead
 * of, or around, the WpDocument that holds the text. Each edit has an entry method that offers it
 * to the priority-1 listeners and falls back to the document's own method when none consumes it.
 * Most edits also have an apply method that runs the document's perform-style call between two
 * listener dispatches. All dispatch helpers share the listeners list and the parallel priorities
 * array, which addListener and removeListener keep sorted and as long as count. Text removal is
 * the one complex path: with content controls present, it narrows the range, removes control
 * boundary characters and uses layout-cache marks so that positions stay valid across the
 * intermediate deletions.
 */
package app.style2;

import emo.system.link.ClipItem;

import app.contentcontrol.BlockSegment;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.editor.input.DocumentViewUtils;
import app.doc.model.CellRef;
import doc.api.model.edit.EditListener;
import text.lookup.ShortPairTable;

import java.util.ArrayList;

/**
 * Dispatches edit operations to registered {@link EditListener} objects ordered by priority.
 * <p>
 * The entry methods let the listeners registered at priority 1 consume an edit before the document
 * handles it. The apply* methods notify the listeners at priority 16, let the document perform the edit,
 * and then notify the listeners at priority 18.
 */
public class ListenerChain implements EditListener {

    /** The WpDocument maintained by this listener chain. */
    private WpDocument target;
    /** The ordered list of registered EditListener objects, sorted by priority in ascending order. */
    private ArrayList listeners;
    /** The priority values of the listeners in the list, parallel to that list. */
    private byte[] priorities;
    /** The current number of entries in use in the list. */
    private transient int count;
    /**
     * Scratch list exposed through getPending; the three insertion entry methods and remove empty
     * it both before and after their work, so nothing added during one of those edits survives its
     * end.
     */
    private ArrayList pending = new ArrayList();

    /**
     * The listener list and priorities array stay null until the first addListener, and every
     * dispatch helper returns false while priorities is null, so a fresh chain passes each edit
     * straight to the document.
     */
    public ListenerChain(WpDocument wpDoc) {
        this.target = wpDoc;
    }

    @Override
    public void insertStrings(long from, String[] replacedUTF16WithUnicodeChars, String rulersLevel, CellRef[] specAttr) {
        ListenerChain chain = this;
        chain.beginBatch();
        // A priority-1 listener that sets its consumed flag takes over the insertion entirely, and
        // the document is then not touched.
        if (!chain.dispatchInsertStringAttrs((byte) 1, from, replacedUTF16WithUnicodeChars, rulersLevel, specAttr)) {
            chain.target.insertStrings(from, replacedUTF16WithUnicodeChars, rulersLevel, specAttr);
        }
        chain.endBatch();
    }

    @Override
    public long insertString(long from, String line, CellRef style) {
        ListenerChain chain = this;
        chain.beginBatch();
        if (!chain.dispatchInsertString((byte) 1, from, line, style)) {
            chain.target.insertString(from, line, style);
        }
        chain.endBatch();
        // The returned value is the position passed in, whichever path handled the insert.
        return from;
    }

    @Override
    public void replaceString(
            long from,
            String replacedUTF16WithUnicodeChars,
            CellRef style,
            CellRef rulersLevel,
            int copyJVX) {
        ListenerChain chain = this;
        chain.beginBatch();
        // Without a consuming listener the replacement falls back to the document's
        // insertStringWithAttrs, which receives all five arguments unchanged.
        if (!chain.dispatchReplaceString((byte) 1, from, replacedUTF16WithUnicodeChars, style, rulersLevel, copyJVX)) {
            chain.target.insertStringWithAttrs(from, replacedUTF16WithUnicodeChars, style, rulersLevel, copyJVX);
        }
        chain.endBatch();
    }

    public void applyInsertString(long from, String line, CellRef style) {
        ListenerChain chain = this;
        // The return values of both dispatches are ignored, so a listener that marks itself
        // consumed here cannot stop the legacy insert from running.
        chain.dispatchInsertString((byte) 16, from, line, style);
        chain.target.insertStringSimpleLegacy(from, line, style);
        chain.dispatchInsertString((byte) 18, from, line, style);
    }

    public void applyInsertStringAttrs(
            long from, String[] replacedUTF16WithUnicodeChars, String rulersLevel, CellRef[] specAttr) {
        ListenerChain chain = this;
        chain.dispatchInsertStringAttrs((byte) 16, from, replacedUTF16WithUnicodeChars, rulersLevel, specAttr);
        chain.target.insertStringsLegacy(from, replacedUTF16WithUnicodeChars, rulersLevel, specAttr);
        chain.dispatchInsertStringAttrs((byte) 18, from, replacedUTF16WithUnicodeChars, rulersLevel, specAttr);
    }

    public void applyReplaceString(
            long from,
            String replacedUTF16WithUnicodeChars,
            CellRef style,
            CellRef rulersLevel,
            int copyJVX) {
        ListenerChain chain = this;
        // Listeners receive this replacement as an insertString call carrying only the position,
        // text and style; rulersLevel and copyJVX go only to the document.
        chain.dispatchInsertString((byte) 16, from, replacedUTF16WithUnicodeChars, style);
        chain.target.insertStringCoreLegacy(from, replacedUTF16WithUnicodeChars, style, rulersLevel, copyJVX);
        chain.dispatchInsertString((byte) 18, from, replacedUTF16WithUnicodeChars, style);
    }

    /**
     * The second argument is used as a length throughout, as in removeText(from, to). Without
     * content controls the range goes to the priority-1 listeners or else to removeText unchanged;
     * with them, the range is narrowed, boundary characters of overlapping controls are removed,
     * and the final removal uses positions read back from marks.
     */
    @Override
    public void remove(long from, long to) {
        ListenerChain chain = this;
        chain.beginBatch();
        if (chain.target.hasContentControls()) {
            long nIndex = from;
            // nIndex and nCount are the working start and length that the trimming loops shrink;
            // from and to stay untouched for the plain path.
            long nCount = to;
            // Trim marker characters at both ends whose content controls reach past the range
            while (ShortPairTable.lookup(chain.target.getLeafElement(nIndex).getAttrs(), 16659) == 1 && nCount > 1) {
                BlockSegment paspan = ContentControls.getControlAtPosition(chain.target, nIndex);
                // Trimming stops at the first character that has no control, or whose control's
                // pos attribute is at or before the range end; e.g. with nIndex 10, nCount 5 and a
                // control pos of 20, the start moves to 11 and the length to 4 before the next
                // check.
                if (paspan == null || paspan.getPosAttr(chain.target) <= nIndex + nCount) {
                    break;
                }
                nIndex += 1;
                nCount -= 1;
            }
            // The last character of the range is at nIndex + nCount - 1; because both loops
            // require nCount > 1, at least one character always stays in the range.
            while (ShortPairTable.lookup(chain.target.getLeafElement(nIndex + nCount - 1).getAttrs(), 16659) == 2 && nCount > 1) {
                BlockSegment paspan = ContentControls.getControlAtPosition(chain.target, nIndex + nCount - 1);
                // The end is trimmed only while the control's size attribute lies before the range
                // start.
                if (paspan == null || paspan.getSizeAttr(chain.target) >= nIndex) {
                    break;
                }
                nCount -= 1;
            }
            // Mark the range ends so their positions follow the removals below
            int nClip = chain.target.getLayoutCache().insert(nIndex, false);
            // insert returns an int handle for each mark; the handles are kept instead of
            // positions because the single-character and paired removals below shift text before
            // the final removal reads the positions back.
            int nBound = chain.target.getLayoutCache().insert(nIndex + nCount, false);
            // Without a form store, only the marked range itself is removed below.
            SdtController controller = ContentControls.getFormStore(chain.target);
            if (controller != null) {
                // A null result skips the control handling and goes straight to the final removal.
                BlockSegment[] pasArray = controller.getControlsIn(nIndex, nIndex + nCount, false);
                if (pasArray != null) {
                    // This value feeds only the mark-pair condition below, not the
                    // single-character removals.
                    boolean isHidden = DocumentViewUtils.isFeatureEnabled(chain.target.getAppContext());
                    ArrayList nAList = new ArrayList();
                    for (int i = 0; i < pasArray.length; ++i) {
                        // nSa and nPos sit one inside the control's size and pos attributes; e.g.
                        // size 8 and pos 12 give nSa 9 and nPos 11.
                        long nSa = pasArray[i].getSizeAttr(chain.target) + 1;
                        long nPos = pasArray[i].getPosAttr(chain.target) - 1;
                        // A control passes this test only if the range reaches from at or before
                        // nSa to at or past nPos; it then gets a pair of marks so that its span
                        // can be removed after the loop, once positions have moved.
                        if (pasArray[i].isFlag8() && pasArray[i].getType() != 5 && !isHidden && nIndex
                                <= nSa && nIndex + nCount >= nPos) {
                            // Marks are added in pairs, start then end, which the later loop
                            // relies on when it steps by two.
                            nAList.add(Integer.valueOf(chain.target.getLayoutCache().insert(nSa, false)));
                            nAList.add(Integer.valueOf(chain.target.getLayoutCache().insert(nPos, false)));
                        }
                        // When the range starts inside the control's span and nPos lies before the
                        // range end, the one character at nSa - 1 is removed; with nIndex 10,
                        // nCount 5, nSa 9 and nPos 11 that is the character at 8.
                        if (nSa <= nIndex && nIndex <= nPos && nPos < nIndex + nCount) {
                            // Each single-character removal is still offered to the priority-1
                            // listeners first, and removeText runs only if none consumes it.
                            if (!chain.dispatchRemoveRange((byte) 1, nSa - 1, 1L)) {
                                chain.target.removeText(nSa - 1, 1L);
                            }
                        } else if (nIndex < nSa && nSa <= nIndex + nCount && nPos
                                >= nIndex + nCount) {
                            if (!chain.dispatchRemoveRange((byte) 1, nPos, 1L)) {
                                chain.target.removeText(nPos, 1L);
                            }
                        }
                    }
                    // Positions are read from the marks only now, after the single-character
                    // removals, so each span reflects the shifted text.
                    if (nAList.size() > 0) {
                        for (int j = 0; j < nAList.size(); j += 2) {
                            int nTemp1 = ((Integer) nAList.get(j)).intValue();
                            int nTemp2 = ((Integer) nAList.get(j + 1)).intValue();
                            long nTempPos = chain.target.getLayoutCache().getPosition(nTemp1);
                            long nTempPos2 = chain.target.getLayoutCache().getPosition(nTemp2);
                            // Each pair's marks are released as soon as their positions are read,
                            // and the two range marks are released below, so every mark this
                            // method added is gone before it returns.
                            chain.target.getLayoutCache().removeMark(nTemp1);
                            chain.target.getLayoutCache().removeMark(nTemp2);
                            // The span removed runs from the pair's current start position up to
                            // its end position, so its length is their difference.
                            chain.target.removeText(nTempPos, nTempPos2 - nTempPos);
                        }
                    }
                }
            }
            // The outer range is read from its marks last, after every removal above, so its start
            // and length follow whatever those removals shifted.
            long nClipStart = chain.target.getLayoutCache().getPosition(nClip);
            long nClipEnd = chain.target.getLayoutCache().getPosition(nBound);
            chain.target.getLayoutCache().removeMark(nClip);
            chain.target.getLayoutCache().removeMark(nBound);
            // The final removal again goes to the priority-1 listeners first, and otherwise to
            // removeText with the start and length taken from the marks.
            if (!chain.dispatchRemoveRange((byte) 1, nClipStart, nClipEnd - nClipStart)) {
                chain.target.removeText(nClipStart, nClipEnd - nClipStart);
            }
        } else if (!chain.dispatchRemoveRange((byte) 1, from, to)) {
            chain.target.removeText(from, to);
        }
        // The pending list is emptied on every path, including when a listener consumed the
        // removal.
        chain.endBatch();
    }

    public void applyRemoveRange(long from, long to) {
        ListenerChain chain = this;
        // Unlike remove, this path does no content-control handling; listeners get the original
        // arguments, and performRemove runs between the two dispatches.
        chain.dispatchRemoveRange((byte) 16, from, to);
        chain.target.performRemove(from, to);
        chain.dispatchRemoveRange((byte) 18, from, to);
    }

    @Override
    public void setCharAttributes(long from, CellRef attrContext, int cpOfLastChar, int compIndex) {
        ListenerChain chain = this;
        // Attribute edits such as this one leave the pending list alone; only the insertion and
        // removal entry points clear it.
        if (!chain.dispatchCharAttr((byte) 1, from, attrContext, cpOfLastChar, compIndex)) {
            chain.target.setCharAttributes(from, attrContext, cpOfLastChar, compIndex);
        }
    }

    public void applyCharAttr(long from, CellRef attrContext, int cpOfLastChar, int compIndex) {
        ListenerChain chain = this;
        chain.dispatchCharAttr((byte) 16, from, attrContext, cpOfLastChar, compIndex);
        chain.target.performSetCharAttributes(from, attrContext, cpOfLastChar, compIndex);
        chain.dispatchCharAttr((byte) 18, from, attrContext, cpOfLastChar, compIndex);
    }

    @Override
    public void setRangeStyle(long from, long to, CellRef replacedUTF16WithUnicodeChars) {
        ListenerChain chain = this;
        // A range style that no priority-1 listener consumes falls back to the document's
        // applyAttributes, the same fallback that setRangeAttributes uses.
        if (!chain.dispatchRangeStyle((byte) 1, from, to, replacedUTF16WithUnicodeChars)) {
            chain.target.applyAttributes(from, to, replacedUTF16WithUnicodeChars);
        }
    }

    public void applyRangeStyle(long from, long to, CellRef replacedUTF16WithUnicodeChars) {
        ListenerChain chain = this;
        chain.dispatchRangeStyle((byte) 16, from, to, replacedUTF16WithUnicodeChars);
        chain.target.performSetRangeStyle(from, to, replacedUTF16WithUnicodeChars);
        chain.dispatchRangeStyle((byte) 18, from, to, replacedUTF16WithUnicodeChars);
    }

    @Override
    public void setRangeAttributes(long nIndex, long rulerLevel, CellRef reverse) {
        ListenerChain chain = this;
        if (!chain.dispatchRangeAttr((byte) 1, nIndex, rulerLevel, reverse)) {
            chain.target.applyAttributes(nIndex, rulerLevel, reverse);
        }
    }

    public void applyRangeAttr(long nIndex, long rulerLevel, CellRef reverse) {
        ListenerChain chain = this;
        chain.dispatchRangeAttr((byte) 16, nIndex, rulerLevel, reverse);
        chain.target.performSetRangeAttributes(nIndex, rulerLevel, reverse);
        chain.dispatchRangeAttr((byte) 18, nIndex, rulerLevel, reverse);
    }

    @Override
    public void setIndexedStyle(long idx, int attr, int pos, CellRef fontHeightLimit) {
        ListenerChain chain = this;
        if (!chain.dispatchIndexedStyle((byte) 1, idx, attr, pos, fontHeightLimit)) {
            chain.target.setIndexedStyle(idx, attr, pos, fontHeightLimit);
        }
    }

    public void applyIndexedStyle(long idx, int attr, int pos, CellRef fontHeightLimit) {
        ListenerChain chain = this;
        chain.dispatchIndexedStyle((byte) 16, idx, attr, pos, fontHeightLimit);
        chain.target.performSetIndexedStyle(idx, attr, pos, fontHeightLimit);
        chain.dispatchIndexedStyle((byte) 18, idx, attr, pos, fontHeightLimit);
    }

    @Override
    public void setRangeProperty(long nIndex, long attr2, CellRef fontHeightLimit) {
        ListenerChain chain = this;
        // The fallback here is the document's setParagraphAttributes, with the arguments passed in
        // the same order.
        if (!chain.dispatchRangeProperty((byte) 1, nIndex, attr2, fontHeightLimit)) {
            chain.target.setParagraphAttributes(nIndex, attr2, fontHeightLimit);
        }
    }

    public void applyRangeProperty(long nIndex, long attr2, CellRef fontHeightLimit) {
        ListenerChain chain = this;
        chain.dispatchRangeProperty((byte) 16, nIndex, attr2, fontHeightLimit);
        chain.target.performSetRangeProperty(nIndex, attr2, fontHeightLimit);
        chain.dispatchRangeProperty((byte) 18, nIndex, attr2, fontHeightLimit);
    }

    @Override
    public void setObjectData(CellRef clipItems) {
        ListenerChain chain = this;
        if (!chain.dispatchObjectData((byte) 1, clipItems)) {
            chain.target.setObjectData(clipItems);
        }
    }

    public void applyObjectData(CellRef clipItems) {
        ListenerChain chain = this;
        chain.dispatchObjectData((byte) 16, clipItems);
        chain.target.performSetObjectData(clipItems);
        chain.dispatchObjectData((byte) 18, clipItems);
    }

    @Override
    public void setRangeFlag(long nIndex, long attr2, int type) {
        ListenerChain chain = this;
        if (!chain.dispatchRangeFlag((byte) 1, nIndex, attr2, type)) {
            chain.target.setRangeFlag(nIndex, attr2, type);
        }
    }

    public void applyRangeFlag(long nIndex, long attr2, int type) {
        ListenerChain chain = this;
        chain.dispatchRangeFlag((byte) 16, nIndex, attr2, type);
        chain.target.performSetRangeFlag(nIndex, attr2, type);
        chain.dispatchRangeFlag((byte) 18, nIndex, attr2, type);
    }

    @Override
    public void setRangeMode(long nIndex, long attr2, int type) {
        ListenerChain chain = this;
        if (!chain.dispatchRangeMode((byte) 1, nIndex, attr2, type)) {
            chain.target.setRangeMode(nIndex, attr2, type);
        }
    }

    public void applyRangeMode(long nIndex, long attr2, int type) {
        ListenerChain chain = this;
        chain.dispatchRangeMode((byte) 16, nIndex, attr2, type);
        chain.target.performSetRangeMode(nIndex, attr2, type);
        chain.dispatchRangeMode((byte) 18, nIndex, attr2, type);
    }

    @Override
    public void setNamedAttribute(
            long field,
            CellRef replacedUTF16WithUnicodeChars,
            int index,
            String value,
            int origLen) {
        ListenerChain chain = this;
        if (!chain.dispatchNamedAttr((byte) 1, field, replacedUTF16WithUnicodeChars, index, value, origLen)) {
            chain.target.setNamedAttribute(field, replacedUTF16WithUnicodeChars, index, value, origLen);
        }
    }

    public void applyNamedAttr(
            long field,
            CellRef replacedUTF16WithUnicodeChars,
            int index,
            String value,
            int origLen) {
        ListenerChain chain = this;
        chain.dispatchNamedAttr((byte) 16, field, replacedUTF16WithUnicodeChars, index, value, origLen);
        chain.target.performSetNamedAttribute(field, replacedUTF16WithUnicodeChars, index, value, origLen);
        chain.dispatchNamedAttr((byte) 18, field, replacedUTF16WithUnicodeChars, index, value, origLen);
    }

    @Override
    public void setRangeLevel(long nIndex, long attr2, int level) {
        ListenerChain chain = this;
        if (!chain.dispatchRangeLevel((byte) 1, nIndex, attr2, level)) {
            chain.target.setRangeLevel(nIndex, attr2, level);
        }
    }

    public void applyRangeLevel(long nIndex, long attr2, int level) {
        ListenerChain chain = this;
        chain.dispatchRangeLevel((byte) 16, nIndex, attr2, level);
        chain.target.performSetRangeLevel(nIndex, attr2, level);
        chain.dispatchRangeLevel((byte) 18, nIndex, attr2, level);
    }

    @Override
    public void setPositionData(long nIndex, CellRef attr) {
        ListenerChain chain = this;
        if (!chain.dispatchPositionData((byte) 1, nIndex, attr)) {
            chain.target.setPositionData(nIndex, attr);
        }
    }

    public void applyPositionData(long nIndex, CellRef attr) {
        ListenerChain chain = this;
        chain.dispatchPositionData((byte) 16, nIndex, attr);
        chain.target.performSetPositionData(nIndex, attr);
        chain.dispatchPositionData((byte) 18, nIndex, attr);
    }

    @Override
    public void deleteAt(long nIndex) {
        ListenerChain chain = this;
        // Unlike most edits here, no apply method dispatches this one at 16 and 18; only the
        // priority-1 path and the document's deleteAt handle it.
        if (!chain.dispatchRangeDelete((byte) 1, nIndex)) {
            chain.target.deleteAt(nIndex);
        }
    }

    @Override
    public void setRangeSpan(long nIndex, long attr2) {
        ListenerChain chain = this;
        if (!chain.dispatchRangeSpan((byte) 1, nIndex, attr2)) {
            chain.target.setRangeSpan(nIndex, attr2);
        }
    }

    public void applyRangeSpan(long nIndex, long attr2) {
        ListenerChain chain = this;
        chain.dispatchRangeSpan((byte) 16, nIndex, attr2);
        chain.target.performSetRangeSpan(nIndex, attr2);
        chain.dispatchRangeSpan((byte) 18, nIndex, attr2);
    }

    @Override
    public void setRangeUnits(long nIndex, long attr2) {
        ListenerChain chain = this;
        if (!chain.dispatchRangeUnits((byte) 1, nIndex, attr2)) {
            chain.target.setRangeUnits(nIndex, attr2);
        }
    }

    public void applyRangeUnits(long nIndex, long attr2) {
        ListenerChain chain = this;
        chain.dispatchRangeUnits((byte) 16, nIndex, attr2);
        chain.target.performSetRangeUnits(nIndex, attr2);
        chain.dispatchRangeUnits((byte) 18, nIndex, attr2);
    }

    @Override
    public void insertClipItems(long[] nIndexArr, ClipItem ida) {
        ListenerChain chain = this;
        // The whole index array and the clip item are passed to each listener as given; a
        // consuming listener replaces the document's insertClipItems.
        if (!chain.dispatchClipItems((byte) 1, nIndexArr, ida)) {
            chain.target.insertClipItems(nIndexArr, ida);
        }
    }

    public void applyClipItems(long[] nIndexArr, ClipItem ida) {
        ListenerChain chain = this;
        chain.dispatchClipItems((byte) 16, nIndexArr, ida);
        chain.target.performInsertClipItems(nIndexArr, ida);
        chain.dispatchClipItems((byte) 18, nIndexArr, ida);
    }

    @Override
    public void insertClipItem(long nIndex, ClipItem ida) {
        ListenerChain chain = this;
        if (!chain.dispatchClipItem((byte) 1, nIndex, ida)) {
            chain.target.insertClipItem(nIndex, ida);
        }
    }

    public void applyClipItem(long nIndex, ClipItem ida) {
        ListenerChain chain = this;
        chain.dispatchClipItem((byte) 16, nIndex, ida);
        chain.target.performInsertClipItem(nIndex, ida);
        chain.dispatchClipItem((byte) 18, nIndex, ida);
    }

    /**
     * Registers a listener at the given priority. A listener registered at priority 0
     * replaces an existing one at that priority.
     */
    public void addListener(EditListener e, byte cc) {
        // The list and the array are created together on first registration, so both start empty
        // and match a count of 0.
        if (listeners == null) {
            listeners = new ArrayList();
            priorities = new byte[0];
        }
        // At priority 0 the first existing 0 entry has its listener swapped in place, leaving
        // count and the priorities array as they were, so repeated registrations at 0 keep a
        // single entry.
        if (cc == 0 && count > 0) {
            for (int i = 0; i < count; ++i) {
                if (priorities[i] == cc) {
                    listeners.remove(i);
                    listeners.add(i, e);
                    return;
                }
            }
        }
        // A new listener goes before the first entry whose priority is equal or higher, which
        // keeps the array sorted ascending and puts the newest listener first among equals; e.g.
        // priorities [1, 16, 18] plus a listener at 16 give [1, 16(new), 16, 18].
        for (int i = 0; i < count; ++i) {
            if (priorities[i] >= cc) {
                listeners.add(i, e);
                // insertPriority reads count as the old length, so count is incremented only after
                // it returns.
                insertPriority(i, cc);
                ++count;
                return;
            }
        }
        // No entry has an equal or higher priority, so the listener is appended at the end.
        listeners.add(count, e);
        insertPriority(count, cc);
        ++count;
    }

    /**
     * An entry is removed only when both the listener identity and the priority match; if one
     * object is registered twice at the same priority, only the first entry, which is the most
     * recently added, is removed.
     */
    public void removeListener(EditListener e, byte cc) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        int n = listeners.size();
        for (int i = 0; i < n; ++i) {
            if (listeners.get(i) == e && priorities[i] == cc) {
                listeners.remove(i);
                removePriorityAt(i);
                // removePriorityAt has already run with the old count, so the decrement must
                // follow it.
                --count;
                break;
            }
        }
    }

    @Override
    public byte getPriority() {
        // 17 lies between the 16 and 18 used by the apply methods.
        return 17;
    }

    /**
     * This chain never reports itself as consumed and ignores setConsumed, so a dispatch loop like
     * the ones below never stops at it.
     */
    @Override
    public boolean isConsumed() {
        return false;
    }

    @Override
    public void setConsumed(boolean tx) {
    }

    /**
     * Builds a new array one longer than count, copying the entries before index and shifting the
     * rest up one slot; e.g. [1, 18] with index 1 and cc 16 becomes [1, 16, 18]. When count is 0
     * nothing is copied and the array holds only cc.
     */
    private void insertPriority(int index, byte cc) {
        byte[] tmp = new byte[count + 1];
        if (tmp.length > 1) {
            if (index > 0) {
                System.arraycopy(priorities, 0, tmp, 0, index);
            }
            if (index < count) {
                System.arraycopy(priorities, index, tmp, index + 1, count - index);
            }
        }
        priorities = tmp;
        priorities[index] = cc;
    }

    /**
     * Builds an array one shorter than count, copying the entries before index and shifting the
     * later ones down; e.g. removing index 1 from [1, 16, 18] leaves [1, 18].
     */
    private void removePriorityAt(int index) {
        byte[] tmp = new byte[count - 1];
        if (index > 0) {
            System.arraycopy(priorities, 0, tmp, 0, index);
        }
        if (index + 1 < count) {
            System.arraycopy(priorities, index + 1, tmp, index, count - index - 1);
        }
        priorities = tmp;
    }

    /**
     * Calls each listener whose priority equals cc, in list order, and returns true at the first
     * one that reports itself consumed, or false if none does. Because the array is sorted
     * ascending, a first entry above cc means there is no match; e.g. with [1, 1, 16, 18] and cc
     * 16 the scan starts at index 2 and calls one listener.
     */
    private boolean dispatchInsertStringAttrs(
            byte cc, long from, String[] replacedUTF16WithUnicodeChars, String rulersLevel, CellRef[] specAttr) {
        if (priorities == null || count == 0 || priorities[0] > cc) {
            return false;
        }
        int fni = 0;
        while (fni < count && priorities[fni] < cc) {
            ++fni;
        }
        while (fni < count && priorities[fni] == cc) {
            EditListener e = (EditListener) listeners.get(fni);
            // The flag is cleared before each call, so a value left over from an earlier dispatch
            // cannot end this one.
            e.setConsumed(false);
            e.insertStrings(from, replacedUTF16WithUnicodeChars, rulersLevel, specAttr);
            if (e.isConsumed()) {
                return true;
            }
            ++fni;
        }
        return false;
    }

    private boolean dispatchInsertString(byte cc, long from, String line, CellRef style) {
        if (this.priorities == null || count == 0 || this.priorities[0] > cc) {
            return false;
        }
        int fni = 0;
        while (fni < count && this.priorities[fni] < cc) {
            ++fni;
        }
        while (fni < count && this.priorities[fni] == cc) {
            EditListener e = (EditListener) this.listeners.get(fni);
            e.setConsumed(false);
            e.insertString(from, line, style);
            if (e.isConsumed()) {
                return true;
            }
            ++fni;
        }
        return false;
    }

    /**
     * Used only by the priority-1 path of replaceString; the apply path notifies listeners through
     * dispatchInsertString instead.
     */
    private boolean dispatchReplaceString(
            byte cc,
            long from,
            String replacedUTF16WithUnicodeChars,
            CellRef style,
            CellRef rulersLevel,
            int copyJVX) {
        if (this.priorities == null || count == 0 || this.priorities[0] > cc) {
            return false;
        }
        int fni = 0;
        while (fni < count && this.priorities[fni] < cc) {
            ++fni;
        }
        while (fni < count && this.priorities[fni] == cc) {
            EditListener e = (EditListener) this.listeners.get(fni);
            e.setConsumed(false);
            e.replaceString(
                    from, replacedUTF16WithUnicodeChars, style, rulersLevel, copyJVX);
            if (e.isConsumed()) {
                return true;
            }
            ++fni;
        }
        return false;
    }

    /**
     * remove calls this with its trimmed ranges and its single-character ranges; applyRemoveRange
     * calls it with its original arguments.
     */
    private boolean dispatchRemoveRange(byte cc, long from, long to) {
        if (priorities == null || count == 0 || priorities[0] > cc) {
            return false;
        }
        int fni = 0;
        while (fni < count && priorities[fni] < cc) {
            ++fni;
        }
        while (fni < count && priorities[fni] == cc) {
            EditListener e = (EditListener) listeners.get(fni);
            e.setConsumed(false);
            e.remove(from, to);
            if (e.isConsumed()) {
                return true;
            }
            ++fni;
        }
        return false;
    }

    private boolean dispatchCharAttr(
            byte cc, long from, CellRef attrContext, int cpOfLastChar, int compIndex) {
        // If no listener is registered at cc, the loop body never runs and false is returned,
        // leaving the caller to apply the edit itself.
        if (this.priorities == null || count == 0 || this.priorities[0] > cc) {
            return false;
        }
        int fni = 0;
        while (fni < count && this.priorities[fni] < cc) {
            ++fni;
        }
        while (fni < count && this.priorities[fni] == cc) {
            EditListener e = (EditListener) this.listeners.get(fni);
            e.setConsumed(false);
            e.setCharAttributes(from, attrContext, cpOfLastChar, compIndex);
            if (e.isConsumed()) {
                return true;
            }
            ++fni;
        }
        return false;
    }

    private boolean dispatchRangeStyle(byte cc, long from, long to, CellRef replacedUTF16WithUnicodeChars) {
        if (this.priorities == null || count == 0 || this.priorities[0] > cc) {
            return false;
        }
        int fni = 0;
        while (fni < count && this.priorities[fni] < cc) {
            ++fni;
        }
        while (fni < count && this.priorities[fni] == cc) {
            EditListener e = (EditListener) this.listeners.get(fni);
            e.setConsumed(false);
            e.setRangeStyle(from, to, replacedUTF16WithUnicodeChars);
            if (e.isConsumed()) {
                return true;
            }
            ++fni;
        }
        return false;
    }

    private boolean dispatchRangeAttr(byte cc, long nIndex, long rulerLevel, CellRef reverse) {
        if (this.priorities == null || count == 0 || this.priorities[0] > cc) {
            return false;
        }
        int fni = 0;
        while (fni < count && this.priorities[fni] < cc) {
            ++fni;
        }
        while (fni < count && this.priorities[fni] == cc) {
            EditListener e = (EditListener) this.listeners.get(fni);
            e.setConsumed(false);
            e.setRangeAttributes(nIndex, rulerLevel, reverse);
            if (e.isConsumed()) {
                return true;
            }
            ++fni;
        }
        return false;
    }

    private boolean dispatchIndexedStyle(byte cc, long idx, int attr, int pos, CellRef fontHeightLimit) {
        if (this.priorities == null || count == 0 || this.priorities[0] > cc) {
            return false;
        }
        int fni = 0;
        while (fni < count && this.priorities[fni] < cc) {
            ++fni;
        }
        while (fni < count && this.priorities[fni] == cc) {
            EditListener e = (EditListener) this.listeners.get(fni);
            e.setConsumed(false);
            e.setIndexedStyle(idx, attr, pos, fontHeightLimit);
            if (e.isConsumed()) {
                return true;
            }
            ++fni;
        }
        return false;
    }

    private boolean dispatchRangeProperty(byte cc, long nIndex, long attr, CellRef fontHeightLimit) {
        if (this.priorities == null || count == 0 || this.priorities[0] > cc) {
            return false;
        }
        int fni = 0;
        while (fni < count && this.priorities[fni] < cc) {
            ++fni;
        }
        while (fni < count && this.priorities[fni] == cc) {
            EditListener e = (EditListener) this.listeners.get(fni);
            e.setConsumed(false);
            e.setRangeProperty(nIndex, attr, fontHeightLimit);
            if (e.isConsumed()) {
                return true;
            }
            ++fni;
        }
        return false;
    }

    private boolean dispatchObjectData(byte cc, CellRef clipItems) {
        if (this.priorities == null || count == 0 || this.priorities[0] > cc) {
            return false;
        }
        int fni = 0;
        while (fni < count && this.priorities[fni] < cc) {
            ++fni;
        }
        while (fni < count && this.priorities[fni] == cc) {
            EditListener e = (EditListener) this.listeners.get(fni);
            e.setConsumed(false);
            e.setObjectData(clipItems);
            if (e.isConsumed()) {
                return true;
            }
            ++fni;
        }
        return false;
    }

    private boolean dispatchRangeFlag(byte cc, long nIndex, long attr2, int type) {
        if (priorities == null || count == 0 || priorities[0] > cc) {
            return false;
        }
        int fni = 0;
        while (fni < count && priorities[fni] < cc) {
            ++fni;
        }
        while (fni < count && priorities[fni] == cc) {
            EditListener e = (EditListener) listeners.get(fni);
            e.setConsumed(false);
            e.setRangeFlag(nIndex, attr2, type);
            if (e.isConsumed()) {
                return true;
            }
            ++fni;
        }
        return false;
    }

    private boolean dispatchRangeMode(byte cc, long nIndex, long attr2, int type) {
        if (priorities == null || count == 0 || priorities[0] > cc) {
            return false;
        }
        int fni = 0;
        while (fni < count && priorities[fni] < cc) {
            ++fni;
        }
        while (fni < count && priorities[fni] == cc) {
            EditListener e = (EditListener) listeners.get(fni);
            e.setConsumed(false);
            e.setRangeMode(nIndex, attr2, type);
            if (e.isConsumed()) {
                return true;
            }
            ++fni;
        }
        return false;
    }

    private boolean dispatchNamedAttr(
            byte cc,
            long field,
            CellRef replacedUTF16WithUnicodeChars,
            int index,
            String value,
            int origLen) {
        if (this.priorities == null || count == 0 || this.priorities[0] > cc) {
            return false;
        }
        int fni = 0;
        while (fni < count && this.priorities[fni] < cc) {
            ++fni;
        }
        while (fni < count && this.priorities[fni] == cc) {
            EditListener e = (EditListener) this.listeners.get(fni);
            e.setConsumed(false);
            e.setNamedAttribute(field, replacedUTF16WithUnicodeChars, index, value, origLen);
            if (e.isConsumed()) {
                return true;
            }
            ++fni;
        }
        return false;
    }

    private boolean dispatchRangeLevel(byte cc, long nIndex, long attr2, int level) {
        if (priorities == null || count == 0 || priorities[0] > cc) {
            return false;
        }
        int fni = 0;
        while (fni < count && priorities[fni] < cc) {
            ++fni;
        }
        while (fni < count && priorities[fni] == cc) {
            EditListener e = (EditListener) listeners.get(fni);
            e.setConsumed(false);
            e.setRangeLevel(nIndex, attr2, level);
            if (e.isConsumed()) {
                return true;
            }
            ++fni;
        }
        return false;
    }

    private boolean dispatchPositionData(byte cc, long nIndex, CellRef attr) {
        if (this.priorities == null || count == 0 || this.priorities[0] > cc) {
            return false;
        }
        int fni = 0;
        while (fni < count && this.priorities[fni] < cc) {
            ++fni;
        }
        while (fni < count && this.priorities[fni] == cc) {
            EditListener e = (EditListener) this.listeners.get(fni);
            e.setConsumed(false);
            e.setPositionData(nIndex, attr);
            if (e.isConsumed()) {
                return true;
            }
            ++fni;
        }
        return false;
    }

    /**
     * Only the priority-1 path of deleteAt uses this helper.
     */
    private boolean dispatchRangeDelete(byte cc, long nIndex) {
        if (priorities == null || count == 0 || priorities[0] > cc) {
            return false;
        }
        int fni = 0;
        while (fni < count && priorities[fni] < cc) {
            ++fni;
        }
        while (fni < count && priorities[fni] == cc) {
            EditListener e = (EditListener) listeners.get(fni);
            e.setConsumed(false);
            e.deleteAt(nIndex);
            if (e.isConsumed()) {
                return true;
            }
            ++fni;
        }
        return false;
    }

    private boolean dispatchRangeSpan(byte cc, long nIndex, long attr2) {
        if (priorities == null || count == 0 || priorities[0] > cc) {
            return false;
        }
        int fni = 0;
        while (fni < count && priorities[fni] < cc) {
            ++fni;
        }
        while (fni < count && priorities[fni] == cc) {
            EditListener e = (EditListener) listeners.get(fni);
            e.setConsumed(false);
            e.setRangeSpan(nIndex, attr2);
            if (e.isConsumed()) {
                return true;
            }
            ++fni;
        }
        return false;
    }

    private boolean dispatchRangeUnits(byte cc, long nIndex, long attr2) {
        if (priorities == null || count == 0 || priorities[0] > cc) {
            return false;
        }
        int fni = 0;
        while (fni < count && priorities[fni] < cc) {
            ++fni;
        }
        while (fni < count && priorities[fni] == cc) {
            EditListener e = (EditListener) listeners.get(fni);
            e.setConsumed(false);
            e.setRangeUnits(nIndex, attr2);
            if (e.isConsumed()) {
                return true;
            }
            ++fni;
        }
        return false;
    }

    /**
     * Forwards a single-position clip insertion; dispatchClipItems below does the same for the
     * array form.
     */
    private boolean dispatchClipItem(byte cc, long nIndex, ClipItem ida) {
        if (priorities == null || count == 0 || priorities[0] > cc) {
            return false;
        }
        int fni = 0;
        while (fni < count && priorities[fni] < cc) {
            ++fni;
        }
        while (fni < count && priorities[fni] == cc) {
            EditListener e = (EditListener) listeners.get(fni);
            e.setConsumed(false);
            e.insertClipItem(nIndex, ida);
            if (e.isConsumed()) {
                return true;
            }
            ++fni;
        }
        return false;
    }

    private boolean dispatchClipItems(byte cc, long[] nIndexArr, ClipItem ida) {
        if (priorities == null || count == 0 || priorities[0] > cc) {
            return false;
        }
        int fni = 0;
        while (fni < count && priorities[fni] < cc) {
            ++fni;
        }
        while (fni < count && priorities[fni] == cc) {
            EditListener e = (EditListener) listeners.get(fni);
            e.setConsumed(false);
            e.insertClipItems(nIndexArr, ida);
            if (e.isConsumed()) {
                return true;
            }
            ++fni;
        }
        return false;
    }

    /**
     * Returns the live list, not a copy, so entries a caller adds stay visible here until the next
     * batch boundary clears them; after release this returns null.
     */
    public ArrayList getPending() {
        return pending;
    }

    /**
     * beginBatch and endBatch both just clear the list and keep no depth, so a batch started by a
     * listener calling back into this chain empties the list for the outer edit too.
     */
    private void beginBatch() {
        pending.clear();
    }

    private void endBatch() {
        pending.clear();
    }

    /**
     * Drops the document, the priorities array and the pending list, and empties the listener
     * list. Dispatch helpers then return false because priorities is null, but methods that use
     * the document or the pending list must not be called afterwards.
     */
    public void release() {
        target = null;
        if (priorities != null) {
            priorities = null;
            pending.clear();
        }
        pending = null;
        if (listeners != null) {
            listeners.clear();
            priorities = null;
        }
    }
}
