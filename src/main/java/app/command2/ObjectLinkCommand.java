/*
 * In select mode, the constructor records each sheet's linked id, or -1 when its link is cleared.
 * Redo writes those ids back, while undo writes the first sheet's id, captured on the first redo,
 * to every sheet. Sheets that are single, dirty or pending also pass the id to their clip store.
 * In update mode, redo applies linkedId to the cursor range after saving the cursor start once,
 * and undo applies that saved start.
 */
package app.command2;

import sheet.edit.Command;
import app.chart.style.ColorPalette;
import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;
import app.attrs.TextDocument;
import app.doc.model.TextRun;
import emo.interfaces.graphics.ISolidObject;

/**
 * Either switches the linked id of a set of sheets (SELECT_MODE) or applies a
 * range to a text run of a shape (UPDATE_MODE). -100 marks an original id that
 * has not been captured yet.
 */
public final class ObjectLinkCommand extends Command {
    private static final int SELECT_MODE = 0;
    private static final int UPDATE_MODE = 1;

    private int linkedId   = -1;
    private int savedCursorId = -1;
    private int originalId = -100;
    private int mode = SELECT_MODE;
    private int[] savedIds;
    /**
     * True after construction and after undo, false after redo; release reads it in select mode.
     */
    private boolean executed = true;

    private SheetModel[] sheets;
    private ISolidObject shape;
    private TextRun cursor;
    private TextDocument range;
    private DocumentModel controller;

    public ObjectLinkCommand(SheetModel sheet) {
        this(new SheetModel[] { sheet });
    }

    public ObjectLinkCommand(SheetModel[] sheets) {
        this.sheets = sheets;
        // The controller comes from the first sheet only, and release uses it for every id it
        // clears.
        controller = sheets[0].getDocument();
        savedIds = new int[sheets.length];

        for (int index = 0; index < sheets.length; index++) {
        	if(sheets[index].isLinkCleared()){
        		savedIds[index] = -1;
        	}else{
        		savedIds[index] = sheets[index].getLinkedId();
        	}
        }
    }

    public ObjectLinkCommand(TextDocument attr, ISolidObject shape, TextRun high, int linkedId) {
        mode = UPDATE_MODE;
        this.shape = shape;
        this.cursor = high;
        this.linkedId = linkedId;
        this.range = attr;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        executed = false;

        if (mode == SELECT_MODE) {
            // Set only on the first redo, so later redos do not replace the value undo restores
            // with ids this command has already written.
            if (originalId == -100) {
            	if(sheets[0].isLinkCleared()){
            		originalId = -1;
            	}else{
            		originalId = sheets[0].getLinkedId();
            	}
            }

            for (int j = 0; j < sheets.length; j++) {
                sheets[j].setLinkedId(savedIds[j]);
                if(sheets[j].isSingle() || sheets[j].isDirty() || sheets[j].isPending()){
                	sheets[j].getClipStore().restoreLinkId(savedIds[j]);
                }
            }

            return true;
        }

        if (mode == UPDATE_MODE) {
            // Recorded only on the first redo, before any applyRange, so every undo returns to
            // that start.
            if (savedCursorId == -1) {
                savedCursorId = cursor.getStart();
            }

            this.cursor.applyRange(linkedId, range);
            this.shape.setWantRecalTextSize();
        }

        return true;
    }

    @Override
    public boolean undo() {
        if (super.undo()) {
            executed = true;

            if (mode == SELECT_MODE) {
                for (int i = 0; i < sheets.length; i++) {
                    sheets[i].setLinkedId(originalId);
                    if(sheets[i].isSingle() || sheets[i].isDirty() || sheets[i].isPending()){
                    	sheets[i].getClipStore().restoreLinkId(originalId);
                    }
                }

            } else {
                this.cursor.applyRange(savedCursorId, range);
                this.shape.setWantRecalTextSize();
            }

            return true;
        }

        return false;
    }

    /**
     * Returns null for -1, and otherwise the entry of type 36 at that id, cast to ColorPalette.
     */
    private ColorPalette getPalette(int d2) {
        return d2 == -1 ? null : (ColorPalette) controller.getDocument().getEntry(36, d2);
    }

    @Override
    public void release() {
        super.release();

        if (mode == SELECT_MODE) {
            // After undo, or if redo never ran, the ids this command wrote are cleared from entry
            // type 36; after redo, the original id is cleared instead. Negative ids, including -1
            // for a cleared link, are skipped.
            if (this.executed) {

                if (this.savedIds != null) {
                    for (int i = 0; i < this.savedIds.length; i++) {
                        if (this.savedIds[i] >= 0) {
                            controller.getDocument().replaceItem(
                                    36, this.savedIds[i], null);
                        }
                    }
                }

            } else {
                if (this.originalId >= 0) {
                controller.getDocument().replaceItem(
                        36, this.originalId, null);
                }
            }

            if (this.sheets != null) {
                for (int i = 0; i < sheets.length; i++) {
                    sheets[i] = null;
                }

            }
        }

        this.range = null;
        this.cursor = null;
        this.shape = null;
        this.controller = null;
    }
}
