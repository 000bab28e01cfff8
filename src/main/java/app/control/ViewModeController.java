/*
 * Implements SeekViewHost over a DocumentBody. The view-mode, seek-index, scroll, layout-ready and
 * mark-flag calls read or write the body's settings, while the seek and attribute calls work on
 * its editor, model and layout. shiftViewMode toggles modes in the pairs 0↔2 and 1↔3, and
 * stepViewMode in the pairs 0↔1 and 2↔3. seekTo moves the caret into a region chosen by kind,
 * getSeekKind maps the caret offset back to such a kind, and seekTo returns early when the two
 * already agree.
 */
package app.control;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.attrs.AttributeSet2;
import app.attrs.BitMaskUtil;
import app.attrs.CellFormat;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.comment.nav.CommentSorter;
import app.editor.input.DocumentViewUtils;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.text.layout3.Anchor;
import app.text.layout3.ItemBand;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayoutView;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import g.a9.a.menu.ScrollViewport;
import tools.word.model.DocumentBody;
import app.ui.kit.ScrollInfo;
import app.ui.view.SeekViewHost;

import game.commonkit.ChartUtils;

import java.awt.Point;

public class ViewModeController implements SeekViewHost {

    private DocumentBody host;

    public ViewModeController(Object owner, DocumentBody body) {
        this.host = body;
    }

    @Override
    public int getViewMode() {
        return this.host.getSettings().getModeHolder().getMode();
    }

    @Override
    public boolean isPageAligned() {
        int codeMode = this.host.getSettings().getModeHolder().getMode();
        // Modes 1 and 3 report false, while 0, 2 and any other value report true.
        switch (codeMode) {
            default:
                return true;
            case 1:
            case 3:
                return false;
            case 0:
            case 2:
                return true;
        }
    }

    @Override
    public void shiftViewMode(int dir) {
        int codeMode = this.host.getSettings().getModeHolder().getMode();

        // dir 1 moves mode 0 to 2 and 1 to 3, and dir 0 moves them back. Both tests use the mode
        // read before any change, so at most one setMode happens, and any other dir or mode
        // changes nothing.
        if (dir == 1) {
            if (codeMode == 0)
                this.host.getSettings().getModeHolder().setMode(2);
            if (codeMode == 1)
                this.host.getSettings().getModeHolder().setMode(3);
        } else if (dir == 0) {
            if (codeMode == 2)
                this.host.getSettings().getModeHolder().setMode(0);
            if (codeMode == 3)
                this.host.getSettings().getModeHolder().setMode(1);
        }
    }

    @Override
    public void stepViewMode(boolean backward) {
        int codeMode = this.host.getSettings().getModeHolder().getMode();

        // Backward steps 3 to 2 and 1 to 0, and forward steps 2 to 3 and 0 to 1. Stepping backward
        // from 0 or 2, or forward from 1 or 3, leaves the mode unchanged.
        if (backward) {
            if (codeMode == 3)
                this.host.getSettings().getModeHolder().setMode(2);
            if (codeMode == 1) {
                this.host.getSettings().getModeHolder().setMode(0);
            }
        } else {
            if (codeMode == 2)
                this.host.getSettings().getModeHolder().setMode(3);
            if (codeMode == 0)
                this.host.getSettings().getModeHolder().setMode(1);
        }
    }

    @Override
    public int getSeekIndex() {
        return this.host.getSettings().getSeekSettings().getIndex();
    }

    @Override
    public ScrollInfo getScrollInfo() {
        return this.host.getSettings().getScrollInfo();
    }

    @Override
    public void setSeekIndex(int index) {
        this.host.getSettings().setSeekIndex(index);
    }

    @Override
    public boolean isLayoutReady() {
        return this.host.getSettings().isLayoutReady();
    }

    @Override
    public void setLayoutReady(boolean v) {
        this.host.getSettings().setLayoutReady(v);
    }

    @Override
    public void seekTo(int kind) {
        if (getSeekKind()==kind)
            return;

        TextEditor edit = this.host.getEditor();
        // Only editor state 0 is handled. In any other state the caret and selection are left
        // untouched, and getSeekKind reports 0 as well.
        if(edit.getState() != 0)
            return;

        long offset = edit.getCaret().getDot();
        DocumentModel model = this.host.getModel();
        int runCount = model.getSectionCount();

        // A caret sitting on the start of a later section belongs to the previous one
        if (runCount > 1) {
            // Only the starts of sections 0 to runCount-2 are compared, and the first match shifts
            // the offset back by one. Example: a caret at 120, where section 1 starts, becomes
            // 119.
            for (int i = 0; i < runCount - 1; i++) {
                if (model.getSection(i).getStart(model) == offset) {
                    offset--;
                    break;
                }
            }
        }
        // Stays 0 for kind 0 and unknown kinds, so in those cases the caret goes to offset 0.
        long newLocation = 0L;
        TextRun run = model.getLeafElement(offset);
        int sectionIndex = model.getSectionIndex(offset);
        edit.mainControl.getLogger().log("MAView::setSeekView()::sectionIndex=" + (sectionIndex + 1), 2);
        switch (kind) {
            // Kinds 1, 2 and 3 start from the same fallback constant and replace it with the end
            // of the run found before the caret's run at their level, when such a run exists. All
            // three set both selection flags.
            case 1:
                newLocation = 0x1000000000000000L;
                TextRun r = TextEditUtil.getRunBeforeLevel1(model, run);
                if (r != null) {
                    newLocation = r.getEnd(model);
                }
                edit.setSelectionFlags(true, true);
                break;
            case 2:
                newLocation = 0x1000000000000000L;
                r = TextEditUtil.getRunBeforeLevel2(model, run);
                if (r != null) {
                    newLocation = r.getEnd(model);
                }
                edit.setSelectionFlags(true, true);
                break;
            case 3:
                newLocation = 0x1000000000000000L;
                r = TextEditUtil.getRunBeforeLevel0(model, run);
                if (r != null) {
                    newLocation = r.getEnd(model);
                }
                edit.setSelectionFlags(true, true);
                break;
            case 0:
                edit.setSelectionFlags(false, false);
                break;
            // Kinds 4 and 5 share one lookup. Both, like kind 6, set only the first selection
            // flag.
            case 4:
            case 5:
                newLocation = 0x2000000000000000L;
                r = TextEditUtil.getRunAfterLevel2(model, run);
                if (r != null) {
                    newLocation = r.getEnd(model);
                }
                edit.setSelectionFlags(true, false);
                break;
            case 6:
                newLocation = 0x2000000000000000L;
                r = TextEditUtil.getRunAfterLevel0(model, run);
                if (r != null) {
                    newLocation = r.getEnd(model);
                }
                edit.setSelectionFlags(true, false);
                break;
            // Kinds 7 and 8 look up a run by the adjusted offset rather than by the leaf run, and
            // they clear both selection flags.
            case 7:
                newLocation = 0x3000000000000000L;
                r = TextEditUtil.getRunAtOffsetAlt(model, offset);
                if (r != null) {
                    newLocation = r.getEnd(model);
                }
                edit.setSelectionFlags(false, false);
                break;
            case 8:
                newLocation = 0x4000000000000000L;
                r = TextEditUtil.getRunAtOffset(model, offset);
                if (r != null) {
                    newLocation = r.getEnd(model);
                }
                edit.setSelectionFlags(false, false);
                break;
            // Unless the caret is in the last section, the run start is stepped back by one, so a
            // run starting at 200 is looked up at 199. The primary band offset of the first anchor
            // there always replaces the constant.
            case 9:
                newLocation = 0x1000000000000000L;
                long newOffset = run.getStart(model);
                if ((runCount > 1) && (sectionIndex < runCount - 1)) {
                    newOffset--;
                }
                Anchor anchor = LayoutUtils.getFirstAt(edit, newOffset);

                int pageNo = anchor.getPageNumber();
                edit.mainControl.getLogger().log("MAView::setSeekView()::pageNumber=" + pageNo, 2);

                newLocation = anchor.getPrimaryBand().getOffset(model);
                edit.setSelectionFlags(true, true);
                break;
            // The secondary band is taken from the anchor at the adjusted offset, and its start
            // offset replaces the constant.
            case 10:
                newLocation = 0x2000000000000000L;
                ItemBand band = LayoutUtils.getFirstAt(edit, offset).getSecondaryBand();
                newLocation = band.getStartOffset(model);
                edit.setSelectionFlags(true, false);
                break;
            default:
                edit.setSelectionFlags(false, false);
                break;
        }
        // The caret moves before the view update, so the update sees the new position.
        edit.getCaret().setPosition(newLocation);
        edit.getActionHandler().updateView(edit, 15);
        if (edit.mainControl.getCursorState().index < 0)
            edit.mainControl.getKeyHandler().dispatchKey(81, false);
    }

    @Override
    public int getSeekKind() {
        TextEditor edit = this.host.getEditor();
        if (edit.getState() != 0) {
            return 0;
        }

        long offset = edit.getCaret().getDot();
        DocumentModel model = this.host.getModel();
        Anchor anchor = LayoutUtils.getFirstAt(edit, offset);

        // Tag 1 maps to 9, 2 or 3, and tag 2 maps to 10, 5 or 6. Tag 3 maps to 7, tag 4 to 8 and
        // anything else to 0. No path returns 1 or 4, so in state 0 seekTo with those kinds always
        // passes its early check.
        int tag = BitMaskUtil.sectionIndex(offset);
        ItemBand band;
        if (tag == 1) {
            band = anchor.getPrimaryBand();
            // Band bounds are inclusive, so an offset equal to the band's start or end counts as
            // inside.
            if ((offset >= band.getStart(model)) && (offset <= band.getEnd(model))) {
                return 9;
            }
            // Outside the band, a run count of exactly 2 selects the first variant, and any other
            // count selects the second.
            int runCount = TextEditUtil.getRunCount(model, offset);
            if (runCount == 2) {
                return 2;
            }
            return 3;
        }
        if (tag == 2) {
            band = anchor.getSecondaryBand();
            if ((offset >= band.getStart(model)) && (offset <= band.getEnd(model))) {
                return 10;
            }
            int runCount = TextEditUtil.getRunCount(model, offset);
            if (runCount == 2) {
                return 5;
            }
            return 6;
        }
        if (tag == 3) {
            return 7;
        }
        if (tag == 4) {
            return 8;
        }
        return 0;
    }

    @Override
    public void setMarkFlag(boolean flag) {
        this.host.getSettings().getMarkState().setMarkFlag(flag);
    }

    @Override
    public boolean isMarkFlag() {
        return this.host.getSettings().getMarkState().isMarkFlag();
    }

    @Override
    public void setTextLocked(boolean lock) {
        // LockedTextHelper.setLocked receives the negation of lock, and the view is refreshed
        // after the change.
        LockedTextHelper.setLocked(this.host.getModel(), !lock);
        this.host.getSettings().refreshView();
    }

    @Override
    public boolean isTextUnlocked() {
        DocumentModel model = this.host.getModel();
        return !LockedTextHelper.isLockedDoc(model);
    }

    @Override
    public void applyAttr476(boolean flag) {
        TextEditor edit = this.host.getEditor();
        ScrollViewport port = SelectionUtil.getSelectionHolder(edit).getScrollViewport();
        // The cursor point and its model offset are captured before the attribute change. The
        // viewport is later realigned from them.
        Point p = port.getCursorPoint();
        long cp = edit.viewToOffset(p.x, p.y);
        WpDocument doc = (WpDocument) edit.getDocument();
        CellFormat format = doc.getEditor();
        // The set is filled only when there is a selection. Without one, the new unfilled set is
        // still applied to the document.
        AttributeSet2 as = new AttributeSet2();

        // The busy flag is set just for the attribute write and cleared right after it.
        doc.getViewState().setBusy(true);
        if (SelectionUtil.hasSelection(edit))
            format.setAttr476(as, !flag);
        doc.setDocumentAttributes(as, false);
        doc.getViewState().setBusy(false);

        PageLayoutView layoutView = (PageLayoutView) EditorHelper.getNavigationService().findLayout(doc, 10);
        // The layout lookup can return null. Relayout, the renderer and caret moves, and the chart
        // resize run only when a layout is found.
        if (layoutView != null) {
            layoutView.relayout();
            layoutView.getRenderer().moveTo(layoutView.getX(), layoutView.getY());
            edit.setCaretPosition(layoutView.getX(), layoutView.getY());
            ChartUtils.resizeSelectedChart(host.getEditor().mainControl);
        }

        long editStart = DocumentViewUtils.findEditStart(doc, SelectionUtil.getCursorBlock(edit, cp));

        // Keep the viewport on the caret line unless the caret is at the edit start or inside a comment
        if (cp != editStart && !((CommentSorter) doc.getRootStore(3)).isInCommentRange(cp)) {
            // Only y changes, to the caret's new view position, while x keeps the captured value.
            port.setCursorPoint(new Point(p.x, edit.modelToView(cp, false).getLocation().y));
        }
    }

}
