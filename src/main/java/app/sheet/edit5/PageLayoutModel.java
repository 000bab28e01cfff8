/*
 * Row-cell table for a text document that belongs to a slide presentation. Its base value is the
 * owning sheet context's width, or 200 when there is none. Most cell queries resolve an offset to
 * a row span element through findIndexIn and getRowCell, trying the preceding index when nothing
 * sits at the one found. getRanges walks the slides covering an event's offset range and gathers
 * the text frames of their primary, secondary and tertiary objects, or of their children on free
 * layouts. It uses the shared selectedItems list as scratch storage. Paste, copy and remove hooks
 * do nothing, and merging is refused.
 */
package app.sheet.edit5;

import emo.interfaces.graphics.ISolidObject;
import emo.system.link.ClipItem;

import app.attrs.RowSpanElement;
import app.editor.input.TextContent;
import app.link.PasteLinkUtil;
import app.link.UndoRedoManager;
import app.command2.UndoManager2;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.slide.layout.PresentationSlide;
import app.slide.view.SlideEditorPanel;
import app.style2.RowCellTable;
import app.style2.TextEditUtil;
import app.text.layout3.TextFrame;
import app.view.layout.SheetContext;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;

import java.util.ArrayList;

public final class PageLayoutModel extends RowCellTable {

    /**
     * Scratch list reused by every getRanges call; it is cleared on entry and again after its
     * contents are copied to the result array.
     */
    private ArrayList selectedItems;
    /**
     * Base row value: the cell type is this plus 10, and a cell row is this plus the offset's row
     * offset.
     */
    private int defaultHeight;

    public PageLayoutModel(DocumentModel var1) {
        super(var1);
        this.selectedItems = new ArrayList();
        // Takes the width of the owning sheet context as the base; with no context the base falls
        // back to 200, so getCellType then yields 210.
        SheetContext var2 = ShapeUtil.getDocumentOf(var1);
        if (var2 != null) {
            this.defaultHeight = var2.getWidth();
        } else {
            this.defaultHeight = 200;
        }

        // Runs after the base is assigned, because it is passed that value.
        this.renumberRows(this.defaultHeight);
    }

    @Override
    public int getCellType(long var1) {
        // Ignores the offset, so every position maps to the same cell type; a base of 200 gives
        // 210.
        return this.defaultHeight + 10;
    }

    @Override
    public int getCellRow(long var1) {
        // The row is the base plus the row offset TextEditUtil derives from the position; base 200
        // and offset 3 give 203.
        int var3 = TextEditUtil.getRowOffset(var1);
        return this.defaultHeight + var3;
    }

    /**
     * Left empty: unlike the table layout model, no first-row elements are created here.
     */
    @Override
    public void initializeFirstRow() {
    }

    @Override
    public boolean isEditable(long var1, long var3, TextEvent var5, short var6) {
        // Edit code 101 is refused; code 111 and every other code are allowed, whatever the
        // offsets and event.
        switch (var6) {
            case 101:
                return false;
            case 111:
                return true;
            default:
                return true;
        }
    }

    @Override
    public int getSpan(long var1) {
        // If no row cell sits at the index found for this offset, the preceding index is tried
        // once.
        int var3 = this.findIndexIn(var1);
        RowSpanElement var4 = this.getRowCell(var1, var3);
        if (var4 == null) {
            --var3;
            var4 = this.getRowCell(var1, var3);
        }

        return var4.getStartRow(this.document) - this.getRightCount(var1);
    }

    // Collects the frames of the slide text objects that match the event's element or overlap its range.
    @Override
    public LayoutNode[] getRanges(TextEvent var1, LayoutNode var2) {
        // Type 2 events are matched by element identity rather than by offset range; the flag is
        // cleared below when the event carries no elements.
        boolean var3 = var1.getType() == 2;
        // Drops leftovers, since an earlier call that returned null part way through may have left
        // frames in the list.
        this.selectedItems.clear();
        // The cast expects the owning context to be an imagecache DocumentModel; any other kind
        // throws ClassCastException here, outside the try block.
        app.imagecache.DocumentModel var4 = (app.imagecache.DocumentModel) ShapeUtil.getDocumentOf(this.document);
        DocumentModel var5 = var4.getTextDocument();
        SlideEditorPanel var6 = var4.getViewport();
        UndoManager2 var7 = null;
        if (var6 != null) {
            var7 = var6.getController();
        }

        // With no reference node and an undo controller that reports availability for argument 1,
        // no ranges are computed and null is returned.
        if (var2 == null && var7 != null && var7.isAvailable(1)) {
            return null;
        } else {
            // The event spans offset to offset + length, for example 10 to 15 for offset 10 and
            // length 5.
            long var8 = var1.getOffset();
            long var10 = var1.getLength();
            TextRun var12 = null;
            // True while undo/redo is running, paste-linking is disabled, or this document or the
            // text document is locked.
            boolean var13 = UndoRedoManager.isRunning() || !PasteLinkUtil.getEnabled() || this.document.getLockState().isLocked() || var5 != null && var5.getLockState().isLocked();
            // Without elements there is nothing to compare by identity, so range matching is used;
            // otherwise only the first element is compared.
            if (var1.getElements() == null) {
                var3 = false;
            } else {
                var12 = var1.getElements()[0];
            }

            try {
                // Slide indexes are walked in order, from the one holding the start offset to the
                // one holding the end offset; a missing slide stops the walk.
                int var14 = TextFormatUtils.findParentIndexDefault(var5, var8);

                int var15;
                for (var15 = TextFormatUtils.findParentIndex(var5, var8 + var10, true); var14 <= var15; ++var14) {
                    PresentationSlide var16 = var4.getSlide(var14);
                    if (var16 == null) {
                        break;
                    }

                    // Primary object: in identity mode a match adds its frame and stops the slide
                    // walk; in range mode its text span is compared with the event range.
                    ISolidObject var17 = var16.getPrimaryObject();
                    TextContent var18;
                    if (var17 != null) {
                        var18 = (TextContent) var17.getDataByPointer();
                        RowSpanElement var19 = var18.getContent();
                        if (var3) {
                            if (var12 == var19) {
                                // When no frame exists yet, the active editor's renderer is
                                // rebuilt before the frame is read and added.
                                if (var18.getTextFrame() == null) {
                                    var18.activeEditor().getLayout().getRenderer().rebuild();
                                }

                                if (var13) {
                                    this.selectedItems.add(var18.getTextFrame());
                                } else {
                                    this.selectedItems.add(var18.getTextFrame());
                                }
                                break;
                            }
                        } else {
                            // The object's span runs from the start of the run at its start row to
                            // the end of the run at its last row (end row minus one); a missing
                            // run aborts the whole call with null.
                            TextRun var20 = (TextRun) this.sheet.getValueAt(var19.getStartRow(this.document), 0);
                            if (var20 == null) {
                                return null;
                            }

                            long var21 = var20.getStartPosition(var5);
                            TextRun var23 = (TextRun) this.sheet.getValueAt(var19.getEndRow(this.document) - 1, 0);
                            if (var23 == null) {
                                return null;
                            }

                            long var24 = var23.getEndPosition(var5);
                            // Overlap test: the object starts at or before the event start and
                            // ends after it, or it contains the event end, or it lies wholly
                            // inside the event range. An object from 10 to 20 and an event from 15
                            // to 25 match by the first clause.
                            if (var21 <= var8 && var24 > var8 || var21 <= var8 + var10 && var24 > var8 + var10 || var21 >= var8 && var24 <= var8 + var10) {
                                if (var18.getTextFrame() == null) {
                                    var18.activeEditor().getLayout().getRenderer().rebuild();
                                }

                                if (var13) {
                                    this.selectedItems.add(var18.getTextFrame());
                                } else {
                                    this.selectedItems.add(var18.getTextFrame());
                                }
                            }

                            // When the event ends before this object's end, the slide walk stops
                            // here, so this slide's other objects are not examined; an event from
                            // 15 to 25 against an object ending at 30 stops.
                            if (var8 + var10 < var24) {
                                break;
                            }
                        }
                    }

                    // Slides whose layout type is not free use the fixed secondary and tertiary
                    // objects; free-layout slides scan their children instead.
                    if (!ShapeUtil.isFreeLayout(var16.getLayoutType())) {
                        var17 = var16.getSecondaryObject();
                        RowSpanElement var27;
                        if (var17 != null) {
                            var18 = (TextContent) var17.getDataByPointer();
                            // Only content of object type 10 is considered in the secondary and
                            // tertiary slots.
                            if (var18.getObjectType() == 10) {
                                var27 = var18.getContent();
                                if (var3) {
                                    if (var12 == var27) {
                                        if (var18.getTextFrame() == null) {
                                            var18.activeEditor().getLayout().getRenderer().rebuild();
                                        }

                                        if (var13) {
                                            this.selectedItems.add(var18.getTextFrame());
                                        } else {
                                            this.selectedItems.add(var18.getTextFrame());
                                        }
                                        // An identity match on the secondary object also ends the
                                        // slide walk.
                                        break;
                                    }
                                } else {
                                    TextRun var28 = (TextRun) this.sheet.getValueAt(var27.getStartRow(this.document), 0);
                                    if (var28 == null) {
                                        return null;
                                    }

                                    long var22 = var28.getStartPosition(var5);
                                    TextRun var31 = (TextRun) this.sheet.getValueAt(var27.getEndRow(this.document) - 1, 0);
                                    if (var31 == null) {
                                        return null;
                                    }

                                    long var26 = var31.getEndPosition(var5);
                                    // Same overlap test as for the primary object, but a range
                                    // match here does not stop the slide walk.
                                    if (var22 <= var8 && var26 > var8 || var22 <= var8 + var10 && var26 > var8 + var10 || var22 >= var8 && var26 <= var8 + var10) {
                                        if (var18.getTextFrame() == null) {
                                            var18.activeEditor().getLayout().getRenderer().rebuild();
                                        }

                                        if (var13) {
                                            this.selectedItems.add(var18.getTextFrame());
                                        } else {
                                            this.selectedItems.add(var18.getTextFrame());
                                        }
                                    }
                                }
                            }
                        }

                        var17 = var16.getTertiaryObject();
                        if (var17 != null) {
                            var18 = (TextContent) var17.getDataByPointer();
                            if (var18.getObjectType() == 10) {
                                var27 = var18.getContent();
                                TextFrame var29;
                                if (var3) {
                                    // For the tertiary object the renderer is rebuilt whenever no
                                    // frame exists, even before the identity check.
                                    if (var18.getTextFrame() == null) {
                                        var18.activeEditor().getLayout().getRenderer().rebuild();
                                    }

                                    if (var12 == var27) {
                                        if (var13) {
                                            var29 = var18.getTextFrame();
                                        } else {
                                            var29 = var18.getTextFrame();
                                        }

                                        // Tertiary frames are added only when non-null and not
                                        // already listed, so a frame already taken from an earlier
                                        // slot is not listed twice.
                                        if (var29 != null && !this.selectedItems.contains(var29)) {
                                            this.selectedItems.add(var29);
                                        }
                                    }
                                } else {
                                    TextRun var30 = (TextRun) this.sheet.getValueAt(var27.getStartRow(this.document), 0);
                                    if (var30 == null) {
                                        return null;
                                    }

                                    long var33 = var30.getStartPosition(var5);
                                    TextRun var34 = (TextRun) this.sheet.getValueAt(var27.getEndRow(this.document) - 1, 0);
                                    if (var34 == null) {
                                        return null;
                                    }

                                    long var35 = var34.getEndPosition(var5);
                                    // Same overlap test, except that the middle clause uses a
                                    // strict less-than against the event end.
                                    if (var33 <= var8 && var35 > var8 || var33 < var8 + var10 && var35 > var8 + var10 || var33 >= var8 && var35 <= var8 + var10) {
                                        if (var18.getTextFrame() == null) {
                                            var18.activeEditor().getLayout().getRenderer().rebuild();
                                        }

                                        if (var13) {
                                            var29 = var18.getTextFrame();
                                        } else {
                                            var29 = var18.getTextFrame();
                                        }

                                        if (var29 != null && !this.selectedItems.contains(var29)) {
                                            this.selectedItems.add(var29);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Free layouts: each non-null child with content type 10 or 14 is checked;
                        // an identity match breaks only this child loop, and the check after it
                        // then ends the slide walk.
                        ISolidObject[] var32 = var16.getChildren();
                        if (var32 != null && var32.length > 0) {
                            for (int var42 = 0; var42 < var32.length; ++var42) {
                                var17 = var32[var42];
                                if (var17 != null) {
                                    TextContent var43 = (TextContent) var17.getDataByPointer();
                                    if (var43.getObjectType() == 10 || var43.getObjectType() == 14) {
                                        RowSpanElement var38 = var43.getContent();
                                        if (var3) {
                                            if (var12 == var38) {
                                                if (var43.getTextFrame() == null) {
                                                    var43.activeEditor().getLayout().getRenderer().rebuild();
                                                }

                                                if (var13) {
                                                    this.selectedItems.add(var43.getTextFrame());
                                                } else {
                                                    this.selectedItems.add(var43.getTextFrame());
                                                }
                                                break;
                                            }
                                        } else {
                                            TextRun var36 = (TextRun) this.sheet.getValueAt(var38.getStartRow(this.document), 0);
                                            // Unlike the fixed slots, a missing start or end run
                                            // here only skips the child instead of returning null.
                                            if (var36 != null) {
                                                long var37 = var36.getStartPosition(var5);
                                                TextRun var39 = (TextRun) this.sheet.getValueAt(var38.getEndRow(this.document) - 1, 0);
                                                if (var39 != null) {
                                                    long var41 = var39.getEndPosition(var5);
                                                    if (var37 <= var8 && var41 > var8 || var37 <= var8 + var10 && var41 > var8 + var10 || var37 >= var8 && var41 <= var8 + var10) {
                                                        if (var43.getTextFrame() == null) {
                                                            var43.activeEditor().getLayout().getRenderer().rebuild();
                                                        }

                                                        if (var13) {
                                                            this.selectedItems.add(var43.getTextFrame());
                                                        } else {
                                                            this.selectedItems.add(var43.getTextFrame());
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Identity mode examines only the first slide in range, whether or not a match
                    // was found.
                    if (var3) {
                        break;
                    }
                }

                // Matches are copied out and the list is emptied; with no matches the result is
                // null, not an empty array.
                if (this.selectedItems.size() > 0) {
                    LayoutNode[] var40 = new LayoutNode[this.selectedItems.size()];
                    this.selectedItems.toArray(var40);
                    this.selectedItems.clear();
                    return var40;
                } else {
                    return null;
                }
            } catch (Exception var25) {
                return null;
            }
        }
    }

    /**
     * Row cell at the index findIndexIn gives for the offset; it may be null.
     */
    private RowSpanElement findItem(long var1) {
        int var3 = this.findIndexIn(var1);
        return this.getRowCell(var1, var3);
    }

    @Override
    public int getCellSpan(long var1) {
        int var3 = this.findIndexIn(var1);
        RowSpanElement var4 = this.getRowCell(var1, var3);
        // Number of rows the element spans; a start row of 4 and an end row of 7 give 3.
        return var4.getEndRow(this.document) - var4.getStartRow(this.document);
    }

    @Override
    public long getPosition(DocumentModel var1, long var2) {
        // Tries the element at the offset, then the one just before it; when neither exists the
        // position is 0.
        RowSpanElement var4 = this.findItem(var2);

        if (var4 == null) {
            var4 = this.findItem(var2 - 1L);
        }

        return var4 == null ? 0L : var4.getStartPosition(var1);
    }

    @Override
    public long getRowEnd(DocumentModel var1, long var2) {
        RowSpanElement var4 = this.findItem(var2);

        if (var4 == null) {
            var4 = this.findItem(var2 - 1L);
        }

        // Same lookup as getPosition, but the fallback when nothing is found is 1 rather than 0.
        return var4 == null ? 1L : var4.getEndPosition(var1);
    }

    @Override
    public void onRemove(long var1, long var3) {
    }

    @Override
    public void onPaste(long var1, ClipItem var3) {
    }

    @Override
    public void onCopy(long var1, ClipItem var3) {
    }

    /**
     * Merging is refused for every pair of offsets.
     */
    @Override
    public boolean canMerge(long var1, long var3) {
        return false;
    }

    @Override
    public void replaceText(long var1, long var3, String var5, CellRef var6) {
        // Replacement is a plain remove followed by an insert at the same offset, with none of the
        // paragraph-end handling the table model applies.
        this.document.removeText(var1, var3);
        this.document.insertString(var1, var5, var6);
    }

    @Override
    public void updateRows(TextEvent var1, RowSpanElement var2) {
        // After the base class updates the rows, CurveFlags.refresh is run on the document's
        // container.
        super.updateRows(var1, var2);
        CurveFlags.refresh(this.document.getContainer());
    }
}
