package app.editor.input;

import app.doors.model.ClipUtils;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.core.text.render.LayoutNode;
import app.attrs.CellFormat;
import app.doc.util.EditorHelper;
import app.doc.util.HitState;
import app.doc.util.TextEditor;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.text.layout3.Anchor;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.ItemBand;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.editor.layout.TextLine;
import app.text.layout3.TextObject;
import app.comment.nav.CommentSorter;
import g.a9.e.fieldformat.FieldHandler;
import app.ui.shape.MarkManager;
import app.editor.model.marks.ShapeElement;
import app.editor.model.sdt.ContentControl;
import app.contentcontrol.SdtController;
import app.barcode.ShapeLayoutUtil;
import app.border2.BorderResolver;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ModuleBridge;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;

public final class SelectionUtil extends EditorHelper {

    public static boolean canModifySelection(TextEditor editor, int type) {
        if (editor != null && editor.getEditorType() == 19) {
            ModuleBridge bridge = editor.getMainControl().getModuleBridge();
            if (bridge != null) {
                Object target = bridge.query(0, null);
                if (target != null && target instanceof TextEditor) {
                    editor = (TextEditor) target;
                }
            }
        }
        long[] range = editor.getSelectionRanges();
        if (range == null) {
            ISolidObject[] selectedObjects = editor.getShapeMediator().getSelectedObjects();
            // With one selected object or none, range stays null, and the check falls back to the
            // caret offset.
            if (selectedObjects != null && selectedObjects.length > 1) {
                ArrayList<Long> list = new ArrayList<>();
                for (int i = 0; i < selectedObjects.length; i++) {
                    long objectPos = editor.getDocument().toOffset(selectedObjects[i].getPositionID());
                    // Several selected objects can share one anchor offset. Each offset is kept
                    // once, so the count in range[0] matches the pairs written.
                    if (!list.contains(objectPos)) {
                        list.add(Long.valueOf(objectPos));
                    }
                }
                int size = list.size();
                if (size > 0) {
                    // range layout: count at index 0, then start/end pairs from index 2
                    range = new long[2 * size + 2];
                    range[0] = size;
                    for (int i = 0; i < size; i++) {
                        long objectPos = list.get(i);
                        // Each object becomes an empty range whose start and end are both its
                        // position. For example, two objects at 40 and 95 give {2, 0, 40, 40, 95,
                        // 95}; index 1 is never written.
                        range[2 * i + 3] = objectPos;
                        range[2 * i + 2] = objectPos;
                    }
                }
            }
        }
        return isOperationPermitted(editor, type, range);
    }

    public static boolean isOperationPermitted(TextEditor editor, int type, long[] range) {
        DocumentModel model;
        long pos1;
        // Only types 7, 6 and 2 are checked. Every other type is permitted without looking at the
        // document.
        if (type != 7 && type != 6 && type != 2) return true;
        model = editor.getDocument();
        // Without ranges, the caret offset drives the marker checks below. With ranges, the start
        // of the first range does.
        pos1 = range != null ? range[2] : editor.getCaret().getOffset();
        IShapeMediator shapeMediator = editor.getShapeMediator();
        ISolidObject[] selObjs = shapeMediator == null ? null : shapeMediator.getSelectedObjects();
        // A single selected chart inside the marker range allows type 2, before any lock is looked
        // at.
        if (selObjs != null && selObjs.length == 1 && selObjs[0].isChartType() && type == 2
                && EditorHelper.isInMarkerRange(model, getObjectPosition(model, selObjs))) {
            return true;
        }
        if (EditorHelper.isInMarkerRange(model, pos1)) {
            if (type == 2) return true;
        }
        long docLen = model.getDocumentEnd(pos1);
        if (range != null) {
            for (int i = 1; i <= range[0]; i++) {
                long startPos = range[2 * i], endPos = range[2 * i + 1];
                long[] jalsaLioRange = JalsaLioHelper.getJalsaLioRange(editor, range[2], range[3]);
                if (jalsaLioRange != null) {
                    startPos = jalsaLioRange[0];
                    endPos = jalsaLioRange[1];
                }
                // An end equal to the document end is pulled back by one before the lock check, so
                // the final document position is never tested as part of a range.
                if (endPos == docLen) {
                    endPos -= 1L;
                }
                // Type 7 tests the lock helper, while types 6 and 2 go through canEditRange. The
                // first failing range rejects the whole operation.
                if (type == 7) {
                    if (LockedTextHelper.isRangeLocked(model, startPos, endPos)) return false;
                } else if (!canEditRange(model, startPos, endPos)) {
                    return false;
                }
            }
            return true;
        }
        long[] jalsaLioRange = JalsaLioHelper.getJalsaLioRange(editor, pos1, pos1);
        if (jalsaLioRange != null) {
            // Inside a JalsaLio range, the single-position check moves to the range start.
            pos1 = jalsaLioRange[0];
        }

        if (type == 7) {
            if (LockedTextHelper.isLocked(model, pos1)) return false;
        } else if (!isLockedForEdit(editor, pos1)) {
            return false;
        }
        return true;
    }

    public static boolean isPositionProtected(TextEditor editor, long pos) {
        if (editor != null && pos >= 0L)
            return LockedTextHelper.isLocked(editor.getDocument(), pos);
        return false;
    }

    public static boolean isRangeProtected(TextEditor editor, long pos1, long pos2) {
        return LockedTextHelper.isRangeLocked(editor.getDocument(), pos1, pos2);
    }

    public static boolean isLockedForEdit(TextEditor editor, long pos) {
        return isLockedAtPositionFlagged(editor, pos, false);
    }

    public static boolean isLockedAtPosition(DocumentModel model, long pos) {
        return hasLockAt(model, pos, false);
    }

    public static boolean isLockedAtPositionFlagged(TextEditor editor, long pos, boolean strict) {
        if (editor == null)
            return false;
        return hasLockAt(editor.getDocument(), pos, strict);
    }

    public static boolean hasLockAt(DocumentModel model, long pos, boolean strict) {
        MarkManager markManager;
        ShapeElement mark;
        long pos1;
        // Inside the marker range, a position that falls on a comment is checked at the comment's
        // end offset instead.
        if (EditorHelper.isInMarkerRange(model, pos1 = pos)) {
            ISolidObject comment = CommentSorter.findCommentAtPosition(model, pos1);
            if (comment != null) {
                pos1 = model.toOffset(comment.getWpCommentEnd());
            }
        }

        markManager = (MarkManager) model.getHandler(0);
        mark = markManager.findMarkOfKind(pos1, 7);
        if (mark != null) {
            boolean isLocked;
            // Strict mode also needs a kind-7 mark at the next position, so the last position of a
            // mark is not locked. The lock flag is then read from that next mark.
            if (strict) {
                mark = markManager.findMarkOfKind(pos1 + 1L, 7);
                if (mark == null)
                    return false;
            }
            isLocked = LockedTextHelper.isMarkLocked(model, mark);
            return isLocked;
        }

        return false;
    }

    public static boolean isSpanProtected(TextEditor editor, long startPos, long endPos) {
        if (hasObjectAt(editor, startPos)
                && hasObjectAt(editor, startPos + endPos)) {
            return true;
        }

        return false;
    }

    public static boolean hasObjectAt(TextEditor editor, long pos) {
        if (editor != null)
            return hasContentAt(editor, pos, false);
        return false;
    }

    public static boolean hasContentAt(TextEditor editor, long pos, boolean strict) {
        MarkManager markManager;
        ShapeElement mark;
        ContentControl cc;
        DocumentModel model = editor.getDocument();
        long pos1 = pos;
        if (EditorHelper.isInMarkerRange(model, pos1)) {
            ISolidObject comment = CommentSorter.findCommentAtPosition(model, pos1);
            if (comment != null) {
                pos1 = model.toOffset(comment.getWpCommentEnd());
            }
        }

        markManager = (MarkManager) model.getHandler(0);
        mark = markManager.findMarkOfKind(pos1, 13);
        cc = ((SdtController) model.getHandler(25)).findControlAt(pos1, true);
        if (mark != null) {
            // Strict applies only to kind-13 marks. A content control or a field at the position
            // counts without it.
            if (strict && markManager.findMarkOfKind(pos1 + 1L, 13) == null) {
                return false;
            }

            return true;
        } else if (cc != null) {
            return true;
        } else if (((FieldHandler) model.getHandler(24)).findFieldAt(model, pos1) != null) {
            return true;
        }
        return false;
    }

    public static boolean matchesSpanBounds(DocumentModel model, long startPos, long endPos) {
        ShapeElement mark = ((MarkManager) model.getHandler(0)).findMarkOfKind(startPos, 7);
        // This is true only when a kind-7 mark found at startPos covers exactly startPos to
        // endPos, not a larger or smaller span.
        if (mark != null
                && startPos == mark.readStart(model)
                && endPos == mark.readEnd(model)) {
            return true;
        }
        return false;
    }

    public static boolean hitTestAt(TextEditor editor, long pos, Point pPos) {
        if (BorderResolver.hasShapeAt(editor, pPos)) {
            boolean contains;
            float scaling = editor.getZoom();
            Bounds cp = DrawObjectFactory.obtainBounds();

            // The point is divided by the zoom to reach layout units. The bounds are scaled back
            // below before being compared with the view point.
            cp = LayoutUtils.computeBounds(CursorFinder.findNodeAt(editor, pPos.x / scaling, pPos.y / scaling), false, null, cp);
            if (cp == null)
                return false;

            cp.x *= scaling;
            cp.y *= scaling;
            cp.height *= scaling;
            // A zero-width box is widened to 8 layout units so an empty spot still gets a hit
            // area; at zoom 1.5 it becomes 12 pixels.
            cp.width = scaling * (cp.width == 0.0F ? 8.0F : cp.width);
            contains = cp.containsPoint(pPos.x, pPos.y);
            // The result is read first because the bounds are reset here.
            cp.resetAndUpdate();
            return contains;
        } else {
            return hitTestCell(editor, pos, pPos);
        }
    }

    public static boolean hitTestWithBounds(TextEditor editor, long pos, Point pPos, boolean detailed) {
        DocumentModel model = editor.getDocument();
        long zone = TextEditUtil.getZone(pos);
        TextRun tRun;
        // In this zone, the paragraph comes straight from the model instead of the view lookup.
        if (zone == 5764607523034234880L) {
            tRun = model.getParagraphAt(pos);
        } else {
            tRun = DocumentViewUtils.findRunAt(editor, pos, true, false, false);
        }
        float scaling = editor.getZoom();
        if (tRun == null)
            return false;
        if (editor.getHitScanner() == null)
            return false;
        boolean snapped = editor.getHitScanner().getHitState().isResolved();
        TextLine element = LayoutUtils.findLine(editor, pos, pPos.x, pPos.y, snapped, scaling);
        long lockPos = pos;
        boolean isMarker = false;
        if (zone == 5764607523034234880L) {
            ISolidObject marker = null;
            if (editor.getShapeMediator().getView().getEditMode() == 1) {
                marker = editor.getShapeMediator().getView().getEditObject();
            }

            // While an object is in edit mode 1, the check moves to the object's position and
            // zone. Only the two marker zones switch to the anchor-band lookup.
            if (marker != null) {
                long markerPos = ShapeLayoutUtil.getPositionOf(editor.getDocument(), marker);
                lockPos = markerPos;
                zone = TextEditUtil.getZone(markerPos);
                isMarker = zone == 1152921504606846976L || zone == 2305843009213693952L;
            }
        }
        Bounds cp = DrawObjectFactory.obtainBounds();
        if (isMarker) {
            Anchor anchor = LayoutUtils.findAnchor(editor, pPos.x / scaling, pPos.y / scaling);
            // The bounds come from the line under the point. Afterwards, element is replaced by
            // the line found in the anchor band, and only that line supplies the insets and text
            // offset below.
            cp = LayoutUtils.computeBounds(element, true, anchor, cp);

            ItemBand itemBand;
            if (zone == 1152921504606846976L) itemBand = anchor.getPrimaryBand();
            else itemBand = anchor.getSecondaryBand();
            if (itemBand != null) {
                LayoutNode layoutElement = LayoutUtils.findLineInBand(editor, lockPos, snapped, itemBand);
                if (layoutElement != null)
                    element = (TextLine) layoutElement;
            }

        } else {
            cp = LayoutUtils.computeBounds(element, false, null, cp);
            // The bounds were taken from the line under the point, but the insets below come from
            // the line at pos.
            element = LayoutUtils.findLineAt(editor, pos, snapped);
        }
        boolean contains;
        if (cp == null || element == null) return false;
        if (element.getContent() == null) return false;
        LayoutNode layoutParent = element.getParent();
        if (layoutParent != null) {
            AttrStyleManager attrManager = (AttrStyleManager) model.getStyleManager();
            int vertType = 0;
            if (attrManager != null) {
                vertType = attrManager.getTextDirection(tRun.getAttrs());
            }
            // Directions 0 and 4 pad vertically, while 1, 3, 2 and 7 pad horizontally. Any other
            // value keeps the raw bounds.
            switch (vertType) {
                case 0:
                case 4:
                    cp.y -= element.getTopInset();
                    cp.height = element.getExtent((byte) 1);
                    if (layoutParent.getFirst() == element) {
                        float leading = layoutParent.getTopInset();
                        cp.y -= leading;
                        cp.height += leading;
                    }
                    if (layoutParent.getLast() == element) {
                        float trailing = layoutParent.getBottomInset();
                        cp.height += trailing;
                    }
                    if (element.hasTextObject()) {
                        TextObject text = ((LayoutElement) layoutParent).getTextObject();
                        cp.x -= text.getOffset();
                    }
                    break;
                case 1:
                case 3:
                    cp.x -= element.getLeftInset();
                    cp.width = element.getExtent((byte) 0);
                    // For directions 1 and 3, the last line takes the parent's left inset and the
                    // first line takes the right one, the reverse of 2 and 7. The text object
                    // offset is subtracted here but added for 2 and 7.
                    if (layoutParent.getLast() == element) {
                        float leading = layoutParent.getLeftInset();
                        cp.x -= leading;
                        cp.width += leading;
                    }
                    if (layoutParent.getFirst() == element) {
                        float ypos = layoutParent.getRightInset();
                        cp.width += ypos;
                    }
                    if (element.hasTextObject()) {
                        TextObject text = ((LayoutElement) layoutParent).getTextObject();
                        cp.y -= text.getOffset();
                    }
                    break;
                case 7:
                case 2:
                    cp.x -= element.getLeftInset();
                    cp.width = element.getExtent((byte) 0);
                    if (layoutParent.getFirst() == element) {
                        float leading = layoutParent.getLeftInset();
                        cp.x -= leading;
                        cp.width += leading;
                    }
                    if (layoutParent.getLast() == element) {
                        float ypos = layoutParent.getRightInset();
                        cp.width += ypos;
                    }
                    if (element.hasTextObject()) {
                        TextObject text = ((LayoutElement) layoutParent).getTextObject();
                        cp.y += text.getOffset();
                    }
                    break;
            }
        }
        cp.x *= scaling;
        cp.y *= scaling;
        cp.height *= scaling;
        cp.width = scaling * (cp.width == 0.0F ? 8.0F : cp.width);
        // With detailed set, a marker-zone hit counts even when the point lies outside the box.
        contains = cp.containsPoint(pPos.x, pPos.y) || isMarker && detailed;

        cp.resetAndUpdate();
        return contains;
    }

    public static boolean hitTestCell(TextEditor editor, long pos, Point pPos) {
        TextRun textRun = DocumentViewUtils.getRunAt(editor, pos, true);
        TextLine element = null;
        boolean contains;
        float scaling = editor.getZoom();
        if (textRun == null)
            return false;
        if (editor.getHitScanner() == null)
            return false;
        boolean snapped = editor.getHitScanner().getHitState().isResolved();
        element = LayoutUtils.findLine(editor, pos, pPos.x, pPos.y, snapped, scaling);
        if (element == null || element.getContent() == null)
            return false;
        LayoutNode par = element.findChildAt(pos, snapped);
        if (par == null)
            return false;
        long zone = TextEditUtil.getZone(pos);
        boolean isMarker = zone == 1152921504606846976L || zone == 2305843009213693952L;
        Bounds cp = DrawObjectFactory.obtainBounds();
        if (isMarker) {
            cp = LayoutUtils.computeBounds(par, true, LayoutUtils.findAnchor(editor, pPos.x / scaling, pPos.y / scaling), cp);
        } else {
            cp = LayoutUtils.computeBounds(par, false, null, cp);
        }

        if (cp == null)
            return false;
        LayoutNode layoutParent = element.getParent();
        float encompassingHeight = element.getExtent((byte) 1);
        // The character box is centred on the line extent with one spare unit on each side. For
        // example, extent 20 and height 14 move y up by 4 and give height 22.
        cp.y -= (encompassingHeight - cp.height) / 2.0F + 1.0F;
        cp.height = encompassingHeight + 2.0F;
        if (layoutParent != null) {
            AttrStyleManager attrManager = (AttrStyleManager) editor.getDocument().getStyleManager();
            int vertType = 0;
            if (attrManager != null) {
                vertType = attrManager.getTextDirection(textRun.getAttrs());
            }

            switch (vertType) {
                case 0:
                case 4:
                    if (layoutParent.getFirst() == element) {
                        float leading = layoutParent.getTopInset();
                        cp.y -= leading;
                        cp.height += leading;
                    }
                    if (layoutParent.getLast() == element) {
                        float trailing = layoutParent.getBottomInset();
                        cp.height += trailing;
                    }
                    break;
                case 1:
                case 3:
                    // As in hitTestWithBounds, directions 1 and 3 give the left inset to the last
                    // line and the right inset to the first line.
                    if (layoutParent.getLast() == element) {
                        float leading = layoutParent.getLeftInset();
                        cp.x -= leading;
                        cp.width += leading;
                    }
                    if (layoutParent.getFirst() == element) {
                        float trailing = layoutParent.getRightInset();
                        cp.width += trailing;
                    }
                    break;
                case 7:
                case 2:
                    if (layoutParent.getFirst() == element) {
                        float leading = layoutParent.getLeftInset();
                        cp.x -= leading;
                        cp.width += leading;
                    }
                    if (layoutParent.getLast() == element) {
                        float trailing = layoutParent.getRightInset();
                        cp.width += trailing;
                    }
                    break;
            }
        }

        cp.x *= scaling;
        cp.y *= scaling;
        cp.height *= scaling;
        cp.width = scaling * (cp.width == 0.0F ? 8.0F : cp.width);
        contains = cp.containsPoint(pPos.x, pPos.y);
        cp.resetAndUpdate();

        return contains;
    }

    public static long adjustPositionForClick(TextEditor te, long pos, Point p) {
        DocumentModel model = te.getDocument();
        TextRun tRun = model.getParagraphAt(pos);
        boolean contains = false;
        int tFlag = 0;
        long listStartPos;

        if (tRun == null) return pos;

        tFlag = model.getStyleManager().getTextDirection(tRun.getAttrs());
        if (model.getListItem(pos) == null) return pos;
        listStartPos = model.getListItemStart(pos);
        // Only a position at or before the start of its list item is adjusted, and only when the
        // next paragraph starts somewhere else.
        if (pos > listStartPos) return pos;
        Rectangle listRect = te.getTextView().modelToView(listStartPos, false);
        if (listRect == null) return pos;
        TextRun next = model.getNextParagraph(pos);
        if (next == null || next.getStartOffset(model) == listStartPos)
            return pos;

        // A click on the marker side of the item start moves the position back by one and clears
        // the resolved flag. For directions 0 and 4 this is at or left of the item; for 2 it is at
        // or below; for the rest it is at or above.
        switch (tFlag) {
            case 0:
            case 4:
                contains = p.x <= listRect.x;
                break;
            case 2:
                contains = p.y >= listRect.y;
                break;
            default:
                contains = p.y <= listRect.y;
                break;
        }

        if (contains) {
            te.getInputHandler().getHitTracker().getHitState().setResolved(false);
            return pos - 1L;
        } else {
            return pos;
        }
    }

    public static boolean hitsVisibleStyle(TextEditor te, long pos, Point cp) {
        DocumentModel model = te.getDocument();
        CellFormat attrManager = model.getStyleManager();
        TextRun tRun;
        int borderIndex;
        // The click is first corrected for list starts, and it must land on the character before
        // the border is read.
        pos = adjustPositionForClick(te, pos, cp);

        if (!hitTestCell(te, pos, cp))
            return false;

        tRun = model.getListItem(pos);
        borderIndex = 0;

        if (tRun != null) {
            borderIndex = attrManager.getBorderIndex(tRun.getAttrs());
        }

        // Border index 0 means the list item has no border, so the attribute store is not
        // consulted.
        if ((borderIndex != 0) && ClipUtils.isVisibleBorder(model.getAttributeStore().getAttribute(79, borderIndex))) {
            return true;
        }

        return false;
    }

    public static boolean hitTestCaret(TextEditor editor) {
        HitState hitState = editor.getInputHandler().getHitTracker().getHitState();
        return hitTestPosition(editor, hitState.resolveCurrentHit(false), editor.getInputHandler().getHitTracker().getLastPoint(), -1, hitState.isResolved());
    }

    public static boolean hitTestCaretAt(TextEditor editor, Point p) {
        HitState hitState = editor.getInputHandler().getHitTracker().getHitState();
        return hitTestPosition(editor, hitState.resolveCurrentHit(false), p, -1, hitState.isResolved());
    }

    public static boolean hitTestPosition(TextEditor editor, long pos, Point p, int vertType, boolean isLeading) {
        return hitTestPositionDetailed(editor, pos, p, vertType, false, isLeading);
    }

    public static boolean hitTestPositionDetailed(TextEditor editor, long pos, Point p, int vertType, boolean bDetail, boolean isLeading) {
        DocumentModel model;
        long pos2 = pos;
        long[] prevMod = editor.getSelectionRanges();
        // A usable selection array holds range[0] start/end pairs after two header slots. A
        // missing selection, a shorter array or a negative position is a miss.
        if (prevMod == null || prevMod.length < prevMod[0] * 2L + 2L || pos2 < 0L)
            return false;
        if (editor.isInputBlocked()) {
            return false;
        }
        model = editor.getDocument();
        if (vertType == -1) {
            CellFormat attrManager = model.getStyleManager();
            TextRun tRun = null;
            // Kinds 1 and 2 take the direction from the primary or secondary paragraph. A
            // direction from BorderResolver wins over the style unless it is -1.
            int kind = getStyleIndex(pos);
            if (kind == 1 || kind == 2) {
                if (kind == 1) tRun = model.getPrimaryParagraph(pos);
                else tRun = model.getSecondaryParagraph(pos);
            }

            TextRun tRun2 = DocumentViewUtils.getRunAt(editor, pos, true);
            if (tRun != null) {
                vertType = BorderResolver.getDirectionAt(editor, pos);
                if (vertType == -1) {
                    vertType = attrManager.getTextDirection(tRun);
                }
            } else if (tRun2 != null) {
                vertType = BorderResolver.getDirectionAt(editor, pos);
                if (vertType == -1) {
                    vertType = attrManager.getTextDirection(tRun2);
                }
            } else {
                vertType = 0;
            }
            // Editor types 1 and 2 are always tested as horizontal text, whatever the text
            // direction.
            if (editor.getEditorType() == 1 || editor.getEditorType() == 2) {
                vertType = 0;
            }
        }

        Point2D.Float pMin = new Point2D.Float();
        for (int i = 1; i <= (int) prevMod[0]; i++) {
            long pos1 = prevMod[i * 2];
            long pos3 = prevMod[i * 2 + 1];
            long pos4 = -1L;
            // pos4 is the start of the next range. When an end edge equals it, the two ranges
            // join, so the end-edge rejections below don't apply.
            if (i + 1 <= (int) prevMod[0]) {
                pos4 = prevMod[(i + 1) * 2];
            }
            // Only the first range that holds the position is tested. A position strictly inside
            // it is a hit without any geometry.
            if (pos2 < pos1 || pos2 > pos3) {
                continue;
            }
            // only the edges of a range need a geometric check
            if (!bDetail && (pos2 == pos3 || pos2 == pos1)) {
                Rectangle minR = editor.getCharBounds(pos1, false);
                Rectangle maxR = editor.getCharBounds(pos3, true);

                if ((p == null) || (maxR == null) || (minR == null))
                    return false;

                // Hit type 25 counts as a hit as soon as both edge rectangles exist.
                if (editor.getHitScanner().getHitState().getHitType() == 25) {
                    return true;
                }

                if (DocumentViewUtils.hasListItems(model)) {
                    // The leading flag moves the position back by one, and every edge comparison
                    // further down uses that moved value.
                    if (isLeading) {
                        pos2 -= 1L;
                    }
                    ShapeNode s = TableHelper.findShapeNode(pos2, model);
                    if (s != null) {
                        PageLayout s2 = s.findLayout(pos2, model);
                        if (s2 != null) {
                            long ePos = s2.getEnd();
                            if (pos3 >= s2.getStart() && pos1 <= ePos) {
                                // cache is kept between calls and zeroed before each use.
                                if (cache == null) {
                                    cache = new Bounds();
                                } else {
                                    cache.setBounds(0.0F, 0.0F, 0.0F, 0.0F);
                                }
                                pMin.setLocation(p.x, p.y);
                                cache = computeRangeRect(editor, cache, true, pMin, pos2);
                                if (cache != null && cache.containsPoint(p.x, p.y)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
                switch (vertType) {
                    case 0:
                    case 4: {
                        HitState hitState = editor.getHitScanner().getHitState();
                        boolean isLeading1 = hitState.isResolved();

                        float lum = 0.0F;
                        float yLumDiff = 0.0F;
                        float scaling = editor.getZoom();
                        TextLine tmp = LayoutUtils.findLine(editor, pos, p.x, p.y, isLeading1, scaling);

                        if (tmp != null && tmp.getParent() != null) {
                            LayoutNode par = tmp.getParent();
                            if (par != null) {
                                if (par.getFirst() == tmp) {
                                    lum = par.getTopInset();
                                }
                                if (par.getLast() == tmp) {
                                    yLumDiff = par.getBottomInset();
                                }
                            }
                        }

                        // The paragraph's top inset on its first line and bottom inset on its last
                        // line extend both edge rectangles, so clicks in paragraph spacing still
                        // hit.
                        maxR.y -= lum;
                        maxR.height += lum + yLumDiff;
                        minR.y -= lum;
                        minR.height += lum + yLumDiff;

                        // At a line end, a click at or beyond the end character's left edge (less
                        // one unit) is outside, unless the ranges join.
                        if ((pos2 == pos3) && (pos2 != pos4) && (p.x >= (maxR.x - 1)) && TableHelper.isLineEnd(model, pos3)) {
                            return false;
                        }
                        // A caret direction that differs from the hit direction, one right-to-left
                        // and the other not, is a miss.
                        boolean b1 = editor.getCaret().isRightToLeft() && !hitState.isRightToLeft()
                                || !editor.getCaret().isRightToLeft() && hitState.isRightToLeft();

                        if ((pos2 == pos3) && (pos2 != pos4) && (p.y >= (maxR.y + maxR.height)) || b1) {
                            return false;
                        }
                        if ((pos2 == pos1) && (p.y < minR.y))
                            return false;

                        Rectangle rr = editor.getCharBounds(pos2, false);
                        if (rr != null) {
                            rr.y -= lum;
                            rr.height += lum + yLumDiff;
                            // The point may lie up to 5 units below the character's extended box
                            // and still count.
                            if (rr.y + rr.height + 5 < p.y) {
                                return false;
                            }
                        }
                        break;
                    }
                    case 1:
                    case 7:
                    case 3:
                        // At the end edge, a point at or below the end character's top (less one
                        // unit), or at or left of its x, is a miss. At the start edge, the point
                        // must lie between the two edge tops and not right of the first character.
                        if ((pos2 == pos3) && (pos2 != pos4) && (p.y >= (maxR.y - 1)))
                            return false;
                        if ((pos2 == pos3) && (pos2 != pos4) && (p.x <= maxR.x))
                            return false;
                        if ((pos2 == pos1) && ((p.y < minR.y) || (p.y > maxR.y)))
                            return false;
                        if ((pos2 == pos1) && (p.x > minR.x + minR.width))
                            return false;
                        break;
                    default:
                        // For the remaining directions, the vertical tests are mirrored. At the
                        // end edge, points at or above the end character's top, or right of its
                        // box, miss. At the start edge, points below the start top, above the end
                        // top, or left of the first character miss.
                        if ((pos2 == pos3) && (pos2 != pos4) && (p.y <= maxR.y))
                            return false;
                        if ((pos2 == pos3) && (pos2 != pos4) && (p.x > maxR.x + maxR.width))
                            return false;
                        if ((pos2 == pos1) && ((p.y > minR.y) || (p.y < maxR.y)))
                            return false;
                        if ((pos2 == pos1) && (p.x < minR.x))
                            return false;
                        break;
                }
            }
            return true;
        }
        return false;
    }
}
