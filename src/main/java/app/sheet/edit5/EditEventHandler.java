/*
 * Document listener whose mode chooses what it does. In modes 2 and 3 most edits, style changes,
 * moves, copies and pastes call AttrApplier at their start position. In mode 1 inserts, removals
 * and some pastes track whether the editing slide's paragraph becomes empty or non-empty, and fire
 * an EditModeCommand when that state flips. Both style hooks also run canApplyStyle, which filters
 * the element's raw attributes and applies them; its result is stored as the pending flag.
 * getEventMask reports a mask for each mode.
 */
package app.sheet.edit5;

import app.command2.EditModeCommand;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.shape.draw.ShapeUtil;
import app.slide.layout.PresentationSlide;
import app.style2.AttrStyleManager;
import app.doc.model.CellRef;
import doc.api.kit.core.DocumentListener;
import app.attrs.TextDocument;
import emo.system.link.ClipItem;
import text.lookup.ShortPairTable;

/**
 * Listens to edits of a text document and applies the updates that belong to the handler's mode.
 */
public final class EditEventHandler implements DocumentListener {
    private TextDocument model;
    /**
     * Holds the result of the last canApplyStyle call made by applyStyle or applyParagraphStyle.
     */
    private boolean pending;
    private int mode;

    public EditEventHandler(TextDocument model, int mode) {
        this.model = model;
        this.mode = mode;
    }

    @Override
    public boolean isPending() {
        return pending;
    }

    @Override
    public void setPending(boolean modified) {
        pending = modified;
    }

    /**
     * Applies the mode-specific update (modes 2 and 3) at the given position.
     */
    public void applyModeAt(long pos) {
        // Any other mode does nothing here.
        if (mode == 2) {
            AttrApplier.insertSlideAt(model, pos);
        } else if (mode == 3) {
            AttrApplier.cancelInsert(model, pos);
        }
    }

    /**
     * Checks whether the attributes of the given element can be applied to the given range.
     */
    private boolean canApplyStyle(long start, long end, CellRef pN) {
        AttrStyleManager sm = (AttrStyleManager) model.getStyleManager();
        if (sm.isStyleApplicable(model.getParagraphElement(start).getCachedAttr())) {
            // Attributes come in triples of shorts: a key followed by two halves of a value that
            // ShortPairTable.combineValue joins.
            short[] ans = pN.getRawAttributes(model);
            if (ans != null && ans.length >= 3) {
                // -307 blocks the change; the other listed attributes are dropped before applying
                for (int i = ans.length - 3; i >= 0; i -= 3) {
                    if (ans[i] == -307) {
                        return false;
                    } else if (ans[i] == -276 || ans[i] == 111 || ans[i] == 110
                            || ans[i] == -275 || ans[i] == -274 || ans[i] == -277
                            || ans[i] == -9 || ans[i] == -313 || ans[i] == 152
                            || ans[i] == -6 || ans[i] == -282 || ans[i] == -487
                            || ans[i] == -488 || ShortPairTable.combineValue(ans[i + 1], ans[i + 2]) == -2147483148) {

                        // Removing the only triple would leave nothing to apply, so it returns
                        // false without applying.
                        if (ans.length < 6) return false;
                        short[] tmp = new short[ans.length - 3];
                        System.arraycopy(ans, 0, tmp, 0, i);
                        System.arraycopy(ans, i + 3, tmp, i, tmp.length - i);
                        ans = tmp;
                    }
                }
                // Applies what remains of the triples; its result becomes the pending flag.
                return SlideUtils.applyAttributes(model, start, end, ans, false);
            }
        }
        // Also reached when the paragraph's cached attributes aren't applicable or there are fewer
        // than three shorts.
        return false;
    }

    /**
     * Updates the empty state of the edited slide text when text is inserted or removed.
     */
    private void updateMarkState(boolean insertMode, long curPos, long charsAffected) {
        // Only text edited inside a shape changes the slide's empty state.
        if (!model.isInShape()) return;

        PresentationSlide sh = ((DocumentModel) ShapeUtil.getDocumentOf(model)).getEditingSlide();
        long len = model.getParagraphLength(curPos);

        if(insertMode) {
        	// After an insert, a paragraph length of 1 on a slide marked empty fires the command
        	// and clears the empty mark.
        	if(len == 1 && sh.isEmpty()){
        		model.fireCommand(new EditModeCommand(sh, true, curPos));
        		sh.setEmpty(false);
        	}
        }else{
        	// On removal the count is subtracted first: a length of 5 with 4 removed gives 1,
        	// which marks the slide empty.
        	if( len - charsAffected <= 1 && !sh.isEmpty()){
        		model.fireCommand(new EditModeCommand(sh, false, curPos + charsAffected));
        		sh.setEmpty(true);
        	}
        }
    }

    @Override
    public byte getEventMask() {
        // Mode 3 and any mode other than 0 to 2 report an empty mask.
        switch (mode) {
            case 0:
                return 1;
            case 1:
                return 16;
            case 2:
                return 18;
            default:
                return 0;
        }
    }

    @Override
    public void insertStrings(long pos, String[] ns, String s, CellRef[] pNs) {
        // Only the combined string s is inserted; the separate strings and elements are ignored.
        insertString(pos, s, null);
    }

    @Override
    public void insertWithStyle(long pos, String s, CellRef pN, CellRef pri, int flag) {
        insertString(pos, s, pN);
    }

    @Override
    public long insertString(long pos, String s, CellRef pN) {
        applyModeAt(pos);
        if(mode == 1){
        	updateMarkState(true, pos, 0);
        }
        // The position is returned unchanged.
        return pos;
    }

    @Override
    public void removeRange(long spos, long ep) {
        if(mode == 1){
        	updateMarkState(false, spos, ep);
        }
    }

    @Override
    public void insertElement(long pos, CellRef pN, final int i, int flag) {
        if(mode == 1){
        	updateMarkState(true, pos, 0);
        }
    }

    @Override
    public void applyStyle(long spos, long ep, CellRef pN) {
        applyModeAt(spos);
        setPending(canApplyStyle(spos, ep, pN));
    }

    @Override
    public void applyParagraphStyle(long spos, long ep, CellRef pN) {
        applyModeAt(spos);
        setPending(canApplyStyle(spos, ep, pN));
    }

    @Override
    public void changeElement(long pos, final int i, int flag, final CellRef pN) {
    }

    @Override
    public void changeRange(long p1, long p2, CellRef pN) {
        applyModeAt(p1);
    }

    @Override
    public void changeStyle(CellRef pN) {
    }

    @Override
    public void moveRange(long spos, long ep, int flag) {
        applyModeAt(spos);
    }

    @Override
    public void copyRange(long spos, long ep, int mode) {
        applyModeAt(spos);
    }

    @Override
    public void setElementText(long spos, CellRef pN, int param, String text, int type) {
    }

    @Override
    public void markRange(long spos, long ep, int flag) {
    }

    @Override
    public void pasteBlocks(long[] block, ClipItem item) {
    }

    @Override
    public void paste(long spos, ClipItem item) {
        // In mode 1, pastes update the empty state only when AttrApplier.isEditingAt holds.
        if (mode == 1 && AttrApplier.isEditingAt(model)) {
        	updateMarkState(true, spos, 0);
        }
        applyModeAt(spos);
    }

    @Override
    public void removeElement(long spos, CellRef pN) {
    }

    @Override
    public void updatePosition(long a) {
    }

    @Override
    public void selectRange(long spos, long ep) {
    }

    @Override
    public void refreshRange(long spos, long ep) {
    }
}
