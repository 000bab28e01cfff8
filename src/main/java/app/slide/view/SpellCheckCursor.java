package app.slide.view;

import office.api.check.ChartCallback;
import office.doc.api.SpellChecker;
import app.view.text.caret.CaretState;
import app.attrs.TextDocument;
import app.doc.model.TextRun;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.doc.util.TextEditor;
import app.editor.input.CaretPainter;
import app.editor.input.TextContent;
import app.style2.SprmUtil;
import app.shape.edit.ShapeController;
import app.shape.GroupShape2;
import app.sheet.edit5.EditorHelper;
import app.imagecache.DocumentModel;
import app.slide.layout.PresentationSlide;
import app.border2.TableHelper;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.spell.spelling.ControlSpelling;
import emo.commonkit.spell.spelling.SpellCheckThread;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.ErrorLog;
import emo.system.MessageBox;

/**
 * Walks the text of a presentation's slides for the spell-check dialog.
 *
 * <p>The mode reported by {@link SlideEditorPanel#getCurrentMode()} decides
 * where the search starts:
 * <ul>
 *   <li>Mode 1 – the editor view item first, then the slides from the first one</li>
 *   <li>Mode 2 (and 0) – the shapes of the slides from the current one onward</li>
 *   <li>Mode 3 – the text area of the current slide, then the following slides</li>
 * </ul>
 */
public final class SpellCheckCursor implements ChartCallback {

    // ------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------

    /** The editor panel that owns the document. */
    private SlideEditorPanel host;

    /** Back-reference to the document model. */
    private DocumentModel view;

    /** Start offset of the current text segment being checked. */
    private long rangeStart;

    /** End offset of the current text segment being checked. */
    private long scanPos;

    /** The total length of the text being checked. */
    private long docLength;

    /** The text editor that owns the current text segment being scanned. */
    private TextEditor activeItem;

    /** Previously active item, restored when no further error is found. */
    private TextEditor savedItem;

    /** Number of characters consumed so far in the current item. */
    private long charsConsumed;

    /** Text range currently being checked. */
    private RowSpanElement textRange;

    /** Previous {@code textRange}, restored together with {@link #savedItem}. */
    private RowSpanElement savedRange;

    /** Index of the current slide being scanned. */
    private int currentIndex;

    /** Index of the current text object within the current slide. */
    private int objectIndex;

    /** Caret helper for the current item. */
    private CaretPainter positionModel;

    /** First character offset of the current range's text (inclusive). */
    private long baseOffset;

    /**
     * Last character offset of the current range's text (exclusive upper limit).
     */
    private long limitOffset;

    /** The spell-checking engine. */
    private SpellChecker checker;

    /** Total number of slides in the presentation. */
    private int objectCount;

    /** The editor view item, checked first in mode 1. */
    private TextEditor firstItem;

    /** The text editor of the slide text area. */
    private TextEditor startItem;

    /** Set by {@link #onSuspend()}; {@link #finish()} then restores the saved caret. */
    private boolean restartPending;

    /** Saved caret offset for resume-after-pause. */
    private long caretPosition;

    /** Reference to the current document text buffer (used in finishCheck). */
    private TextDocument textBuffer;

    /** Caret offset after the last replacement. */
    private long pendingOffset;

    // ------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------

    public SpellCheckCursor(SlideEditorPanel panel, DocumentModel view) {
        this.host = panel;
        this.view  = view;
    }

    // ------------------------------------------------------------------
    // ChartCallback implementation
    // ------------------------------------------------------------------

    /**
     * Called when the spell check starts.  Initialises all state
     * and positions the cursor at the first text with a misspelling.
     *
     * @return {@code true} if the check should proceed
     */
    @Override
    public boolean checkNextWord(SpellChecker spellChecker) {
        this.checker    = spellChecker;
        this.startItem  = host.getNormalPanel().getTextPane().getTextEditor();
        this.firstItem  = host.getEditorView();
        // The slide count is cached for the whole check; slides added or removed during the check
        // are not seen by the scans that use objectCount.
        this.objectCount = this.view.getSlideCount();

        int mode = host.getCurrentMode();
        // Mode 0 is treated as mode 2, and the panel is switched to that mode so later calls to
        // getCurrentMode report 2.
        if (mode == 0) {
            host.setModeZoom(2);
            mode = 2;
        }

        int savedSlide = this.view.getLayerCount();

        if (mode == 1) {
            // ---------- editor view item first, then all slides ----------
            if (firstItem.getDocument().getAreaLength(0L) > 2L && this.spellCheckItem(firstItem)) {
                return true;
            }
            if (this.selectNextError(this.view, this.objectCount, 0, false)) {
                // The displayed slide changes only when the error lies on a different slide from
                // the one shown at start.
                if (savedSlide != this.currentIndex) {
                    this.view.gotoPage(this.currentIndex, true);
                }
                // A negative objectIndex means the error is in the slide text area, not in a
                // shape, so there is nothing to select or start editing.
                if (this.objectIndex < 0) {
                    return true;
                }
                PresentationSlide slide = this.view.getSlide(this.currentIndex);
                ISolidObject obj  = null;
                if (slide != null) {
                    obj = slide.getObjectAt(this.objectIndex);
                }
                // Group shapes and shapes already being edited are not selected again; for groups
                // the child was already selected inside selectNextError.
                if (obj != null && !obj.isEditing() && !obj.isGroup()) {
                    this.view.getMediator().select(obj, true);
                    this.view.getMediator().getView().beginEdit(obj);
                }
                return true;
            } else {
                ControlSpelling.setIsCheckEnd(true);
                return false;
            }

        } else if (mode == 2) {
            // ---------- slides from the current one onward ----------
            if (this.selectNextError(this.view, this.objectCount, savedSlide, false)) {
                if (savedSlide != this.currentIndex) {
                    this.view.gotoPage(this.currentIndex, true);
                }
                if (this.objectIndex < 0) {
                    return true;
                }
                PresentationSlide slide = this.view.getSlide(this.currentIndex);
                // Unlike mode 1, the slide and object are not checked for null here, so
                // selectNextError must have left a valid currentIndex and objectIndex.
                ISolidObject obj  = slide.getObjectAt(this.objectIndex);
                if (!obj.isEditing() && !obj.isGroup()) {
                    this.view.getMediator().select(obj, true);
                    this.view.getMediator().getView().beginEdit(obj);
                }
                return true;
            } else {
                ControlSpelling.setIsCheckEnd(true);
                return false;
            }

        } else if (mode == 3) {
            // ---------- current slide text area, then the following slides ----------
            PresentationSlide currentSlide = this.view.getLastObject();
            this.textRange = currentSlide.getEditObject2();

            // The current slide's text area is checked first; a hit leaves textRange and
            // activeItem on that area.
            if (!currentSlide.isTextAreaEmpty() && this.hasMisspelling(this.textRange, this.startItem)) {
                this.currentIndex = this.view.getLayerCount();
                return true;
            }

            // Switches to shape mode before scanning the following slides, so mode-dependent code
            // treats the rest of the run as a slide scan.
            host.setModeZoom(2);

            if (this.selectNextError(this.view, this.objectCount, savedSlide + 1, false)) {
                if (savedSlide != this.currentIndex) {
                    this.view.gotoPage(this.currentIndex, true);
                }
                if (this.objectIndex != -1) {
                    ISolidObject obj = this.view.getSlide(this.currentIndex).findChildById(this.objectIndex);
                    if (!obj.isEditing()) {
                        this.view.getMediator().select(obj, true);
                        this.view.getMediator().getView().beginEdit(obj);
                    }
                }
                // The search runs a second time after the selection has changed, and its result is
                // what the caller receives.
                return this.selectNextError(this.view, this.objectCount, savedSlide + 1, false);
            } else {
                ControlSpelling.setIsCheckEnd(true);
                return false;
            }
        }

        return true;
    }

    /**
     * Scans slides starting at {@code start} looking for the first text object
     * that contains a misspelling and records where it was found.
     *
     * @param model      the document model
     * @param count      total slide count
     * @param start      the first slide to examine
     * @param skipFirst  when {@code true} the selected object on the first
     *                   slide is skipped
     * @return {@code true} if an error was found
     */
    private boolean selectNextError(DocumentModel model, int count,
                                    int start, boolean skipFirst) {
        // The selected object on the current slide is the resume point; it applies only to the
        // first slide scanned.
        int startPos = this.currentSelectionIndex();

        for (int slideIdx = start; slideIdx < count; slideIdx++) {
            PresentationSlide slide = model.getSlide(slideIdx);
            int objCount = slide.getChildCount();
            int from = 0;

            // If the selection index is past the end of the start slide, that slide is scanned
            // from its first object.
            if (slideIdx == start && startPos <= objCount - 1) {
                from = skipFirst ? startPos + 1 : startPos;
            }

            // The loop runs to objCount inclusive: indexes below objCount are shapes, and the last
            // pass, pos == objCount, is the slide's own text area.
            for (int pos = from; pos <= objCount; pos++) {
                if (pos < objCount) {
                    // iterate over each shape/object on this slide
                    TextContent tc = null;
                    ISolidObject obj = slide.getObjectAt(pos);
                    SolidContentInterface data = obj.getDataByPointer();
                    // A group's own data is never taken as text; only its children are looked at.
                    if (data instanceof TextContent && !obj.isGroup()) {
                        tc = (TextContent) data;
                    }

                    if (obj.isGroup()) {
                        // group — check each child
                        ISolidObject[] children = ((GroupShape2) obj).getObjects();
                        for (int k = 0, kl = children.length; k < kl; k++) {
                            SolidContentInterface childData = children[k].getDataByPointer();
                            // A child qualifies only if it is a supported text object with an
                            // editor and more than one character of text, and it contains a
                            // misspelling; hasMisspelling runs last because it moves activeItem,
                            // textRange and positionModel.
                            if (childData instanceof TextContent
                                    && ShapeObjectUtils.isSupportedObject(children[k])
                                    && ((TextContent) childData).getEditor() != null
                                    && ((TextContent) childData).getTextRange().getLength(
                                            ((TextContent) childData).activeEditor().getDocument()) > 1L
                                    && this.hasMisspelling(
                                            ((TextContent) childData).getContent(),
                                            ((TextContent) childData).activeEditor())) {
                                this.currentIndex = slideIdx;
                                this.objectIndex  = pos;
                                model.getMediator().select(children[k], true);
                                model.getMediator().getView().beginEdit(children[k]);
                                // positionModel was just set by hasMisspelling to this child's
                                // caret, so the saved caret belongs to the child that was found.
                                this.caretPosition = this.positionModel.getDot();
                                return true;
                            }
                        }
                    } else if (ShapeObjectUtils.isSupportedObject(obj)
                            && tc != null
                            && tc.getEditor() != null
                            && tc.getTextRange().getLength(tc.activeEditor().getDocument()) > 1L
                            && this.hasMisspelling(tc.getContent(), tc.activeEditor())) {
                        this.activeItem   = tc.activeEditor();
                        this.currentIndex = slideIdx;
                        this.objectIndex  = pos;
                        this.positionModel = (CaretPainter) tc.activeEditor().getCaret();
                        this.caretPosition = this.positionModel.getDot();
                        return true;
                    }

                } else {
                    // pos == objCount → the slide's own text area
                    if (slide != null && !slide.isTextAreaEmpty()) {
                        TextEditor item = host.getNormalPanel().getTextPane().getTextEditor();
                        if (this.hasMisspelling(slide.getEditObject2(), item)) {
                            model.getMediator().deSelectAll();
                            this.currentIndex = slideIdx;
                            // -1 marks the text area for callers, which then skip shape selection.
                            this.objectIndex  = -1;
                            this.caretPosition = this.positionModel.getDot();
                            this.activeItem   = item;
                            // Switches to text-area mode so the next fetch goes through the mode-3
                            // branch.
                            host.setModeZoom(3);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the index of the currently selected slide object, or 0 if
     * nothing is selected.
     */
    private int currentSelectionIndex() {
        PresentationSlide slide = this.view.getLastObject();
        int count = slide.getChildCount();
        ShapeController ctrl = this.view.getMediator();
        if (ctrl.getSelectedObjects() != null) {
            // Only the first selected object is matched; if it is not a top-level object of the
            // current slide, or the selection is empty, the result is 0.
            ISolidObject selected = ctrl.getSelectedObjects()[0];
            for (int i = 0; i < count; i++) {
                ISolidObject obj = slide.getObjectAt(i);
                if (selected != null && selected == obj) {
                    return i;
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Checks whether {@code item} contains any misspellings (mode-1 scan).
     *
     * @param item the text editor to check
     * @return {@code true} if a misspelling was found
     */
    protected boolean spellCheckItem(TextEditor item) {
        this.activeItem = item;
        if (item == null) return false;

        // Documents shorter than two characters are not checked.
        this.docLength = item.getDocument().getAreaLength(0L);
        if (this.docLength < 2L) return false;

        TextDocument docModel = item.getTextDocument();
        this.docLength = docModel.getAreaLength(0L);

        long offset = item.getSelectionStart();
        long count = 0L;
        String text = "";

        do {
            text = this.readSegment(offset, item);
            CellFormat fmt = docModel.getEditor();
            // A segment is rejected when the run at the start of textRange is locked, whatever the
            // offset of the segment itself.
            CellCursor pos = docModel.getCellCursor(this.textRange.getStartOffset(docModel));

            if (text == null || (pos != null && fmt.isLocked(pos.getTextRun()))) {
                return false;
            }

            // The inner loop never runs more than once: it returns on an error and otherwise exits
            // because hasError is false.
            do {
                this.checker.check(text);
                if (this.checker.isErrorFound()) {
                    return true;
                }
            } while (this.checker.isErrorFound() && text != null);
            count += (long) text.length();

            // The next segment starts one past the previous right boundary and wraps to offset 1
            // at the end; the loop stops once the characters read reach the document length, so
            // wrapped text can be counted twice.
            offset = this.scanPos + 1L;
            if (offset >= this.docLength) {
                offset = 1L;
            }
        } while (count < this.docLength);

        return false;
    }

    /**
     * Checks whether {@code item} contains a misspelling starting from the
     * cursor position.
     *
     * @param range the text range to scan
     * @param item  the text editor
     * @return {@code true} if a misspelling was found
     */
    protected boolean hasMisspelling(RowSpanElement range, TextEditor item) {
        this.textRange = range;
        this.activeItem = item;
        if (item == null) return false;

        app.doc.model.DocumentModel docModel = item.getDocument();
        this.docLength = range.getLength(docModel);
        this.positionModel = (CaretPainter) item.getCaret();

        // The caret offset is made relative to the range; a caret before the range gives a
        // negative value, which is clamped to 0.
        long start = this.positionModel.getDot() - range.getStartOffset(item.getDocument());
        if (start < 0L) start = 0L;

        String text = "";
        long count = 0L;

        do {
            text = this.readSegment(start, item);
            CellFormat fmt = docModel.getEditor();
            TextRun pos = docModel.getLeafElement(range.getStartOffset(docModel));

            // An empty segment ends the search as well as a null one, so a blank stretch at the
            // caret makes the item count as clean.
            if (text == null || text.length() == 0
                    || (pos != null && fmt.isLocked(pos))) {
                return false;
            }

            do {
                // A checker is created on demand from the item's language, so this method also
                // works when called before startCheck has supplied one.
                if (this.checker == null) {
                    this.checker = new SpellCheckThread(item.getLanguage());
                }
                this.checker.check(text);
                if (this.checker.isErrorFound()) {
                    // The caret is saved at the moment of the hit so that pause and finishCheck
                    // can restore it.
                    this.caretPosition = this.positionModel.getDot();
                    return true;
                }
            } while (this.checker.isErrorFound() && text != null);
            count += (long) text.length();

            // Same wrap rule as spellCheckItem: offsets are relative to the range, and the scan
            // continues at offset 1 after reaching the end.
            start = this.scanPos + 1L;
            if (start >= this.docLength) {
                start = 1L;
            }
        } while (count < this.docLength);

        return false;
    }

    // ------------------------------------------------------------------
    // readSegment / readTextAt
    // ------------------------------------------------------------------

    /**
     * Reads a segment of text starting at {@code pos} in {@code item},
     * expanding left to the nearest sentence boundary and right to the next
     * sentence end (or the end of the text).
     *
     * @param pos  starting character offset
     * @param item the text editor
     * @return the segment string, never {@code null} (may be {@code ""})
     */
    public String readSegment(long pos, TextEditor item) {
        String result = "";
        result = this.readTextAt(pos, item);
        return result;
    }

    /**
     * Finds sentence boundaries around {@code pos} and returns that segment
     * of text as a {@link String}.
     */
    private String readTextAt(long pos, TextEditor item) {
        // rangeStart and scanPos are relative offsets. For items other than type 8 the absolute
        // position is baseOffset + offset; for type 8, baseOffset is 0.
        this.rangeStart = pos;   // left boundary (inclusive)
        this.scanPos    = pos;   // right boundary (exclusive)

        // Type-8 items use whole-document offsets bounded by docLength; all other types are
        // bounded by the text range, whose length is limitOffset - baseOffset.
        if (item.getEditorType() != 8) {
            // bounds of the text range in the document
            this.baseOffset  = this.textRange.getStartOffset(item.getDocument());
            this.limitOffset = this.textRange.getEndOffset(item.getDocument());
        } else {
            // type 8: offsets are used as they are
            this.baseOffset = 0L;
        }

        // --- clamp rangeStart ---
        if (item.getEditorType() != 8) {
            if (this.rangeStart > this.limitOffset - this.baseOffset) {
                this.rangeStart = this.limitOffset - this.baseOffset;
            }
        } else {
            if (this.rangeStart > this.docLength) {
                this.rangeStart = this.docLength;
            }
        }

        // --- expand rangeStart left to the nearest sentence start ---
        char ch;
        if (item.getEditorType() != 8) {
            while (this.rangeStart > 0L) {
                // The pre-decrement steps back one character before reading, so the character at
                // the starting offset is never a left-boundary candidate.
                ch = this.charAt((this.rangeStart -= 1L) + this.baseOffset);
                // A sentence start is a '.', '!' or '?' followed by a space, or any line break;
                // the segment starts just after that character. Example: in "Hi. Yo" from offset
                // 5, the scan stops at '.' (2) and rangeStart becomes 3, the space.
                if (isSentenceEnd(ch) && this.charAt(this.rangeStart + 1L + this.baseOffset) == ' '
                        || ch == '\n' || ch == '\r') {
                    ++this.rangeStart;
                    break;
                }
            }
        } else {
            while (this.rangeStart > 0L) {
                ch = this.charAt(--this.rangeStart);
                if (isSentenceEnd(ch) && this.charAt(this.rangeStart + 1L) == ' '
                        || ch == '\n' || ch == '\r') {
                    // For type 8 the start moves two places past the terminator, skipping the
                    // space; the final adjustment further down takes one place back off again.
                    this.rangeStart += 2L;
                    break;
                }
            }
        }

        // --- expand scanPos right to the end of the sentence ---
        if (item.getEditorType() != 8) {
            while (this.scanPos < this.limitOffset - this.baseOffset) {
                // The post-increment makes scanPos exclusive: it ends one past the terminator or
                // line break, so that character belongs to the segment.
                ch = this.charAt(this.baseOffset + this.scanPos++);
                if (isSentenceEnd(ch) && this.charAt(this.baseOffset + this.scanPos) == ' '
                        || ch == '\n' || ch == '\r') {
                    break;
                }
            }
        } else {
            while (this.scanPos < this.docLength) {
                ch = this.charAt(this.scanPos++);
                if (isSentenceEnd(ch) && this.charAt(this.scanPos) == ' '
                        || ch == '\n' || ch == '\r') {
                    break;
                }
            }
        }

        // --- final adjustments ---
        if (item.getEditorType() == 8) {
            this.rangeStart = (this.rangeStart > 0L) ? this.rangeStart - 1L : this.rangeStart;
        }
        if (item.getEditorType() == 8) {
            // A start exactly at the end gives scanPos one past the end, which advances callers
            // that resume from scanPos + 1.
            if (pos == this.docLength) {
                this.scanPos = pos + 1L;
            }
        } else {
            if (pos == this.limitOffset - this.baseOffset) {
                this.scanPos = pos + 1L;
            }
        }

        String textOut = "";
        if (item.getEditorType() != 8) {
            // Nothing is read unless the segment starts inside the text and has at least one
            // character; otherwise the result is "".
            if (this.rangeStart < this.limitOffset - this.baseOffset
                    && this.scanPos > this.rangeStart) {
                textOut = item.getDocument()
                        .getChars(this.rangeStart + this.baseOffset,
                           this.scanPos - this.rangeStart)
                        .toString();
            }
        } else {
            if (this.rangeStart < this.docLength && this.scanPos > this.rangeStart) {
                textOut = item.getDocument()
                        .getChars(this.rangeStart + this.baseOffset,
                           this.scanPos - this.rangeStart)
                        .toString();
            }
        }

        return textOut;
    }

    /** Returns {@code true} for characters that end a sentence. */
    public boolean isSentenceEnd(char ch) {
        return ch == '.' || ch == '!' || ch == '?';
    }

    /**
     * Reads a single character at absolute text offset {@code abs} inside
     * {@link #activeItem}.
     */
    private char charAt(long abs) {
        // An offset outside the document is logged and read as 'a', a letter that never counts as
        // a boundary, so the scans above just keep going.
        char result = 'a';
        try {
            result = this.activeItem.getDocument()
                    .getChars(abs, 1L)
                    .first();
        } catch (StringIndexOutOfBoundsException e) {
            ErrorLog.log("WP021090", e);
        }
        return result;
    }

    // ------------------------------------------------------------------
    // ChartCallback — text iteration and replacement
    // ------------------------------------------------------------------

    /**
     * Returns the next text segment to check, or {@code null} when all
     * text has been checked.
     */
    @Override
    public String nextWord() {
        return this.fetchNext(false);
    }

    /**
     * Scans forward from the current position to find the next text segment
     * to spell-check.
     *
     * <p>In modes 0 and 2 the current item and range are kept in
     * {@link #savedItem} and {@link #savedRange} and restored when no
     * further error is found.
     */
    public String fetchNext(boolean forward) {
        String text = "";
        String word = "";

        this.positionModel = (CaretPainter) this.activeItem.getCaret();
        long caret = this.positionModel.getDot();

        if (this.activeItem.getEditorType() == 8) {
            this.docLength = this.activeItem.getDocument().getAreaLength(0L);
            // A caret past the end, for example after text was removed, is moved back to the start
            // of the item or range.
            if (caret > this.docLength) {
                caret = 0L;
            }
        } else {
            this.docLength = this.textRange.getLength(this.activeItem.getDocument());
            if (caret > this.docLength + this.textRange.getStartOffset(this.activeItem.getDocument())) {
                caret = this.textRange.getStartOffset(this.activeItem.getDocument());
            }
        }

        // If we've consumed all text, move to the next item
        if (this.charsConsumed + 1L > this.docLength) {
            this.charsConsumed = 0L;

            if (host.getCurrentMode() == 1) {
                // search again from the first slide
                if (!this.findFirstError()) {
                    this.activeItem = this.firstItem;
                    return null;
                }
                // The caret of the editor view item goes back to 0 so that the next pass over that
                // item starts from the top.
                this.firstItem.getCaret().setPosition(0L);
                host.setModeZoom(2);
                this.view.gotoPage(this.currentIndex, true);

            } else if (host.getCurrentMode() == 2 || host.getCurrentMode() == 0) {
                // search from the current slide
                this.savedItem  = this.activeItem;
                this.savedRange = this.textRange;

                if (!this.selectNextError(this.view, this.objectCount,
                        this.view.getLayerCount(), forward)) {
                    this.activeItem = this.savedItem;
                    this.textRange  = this.savedRange;
                    return null;
                }
                this.view.gotoPage(this.currentIndex, true);

            } else if (host.getCurrentMode() == 3) {
                // the slide text area, else the following slides
                if (this.view.getLastObject().isTextAreaEmpty()
                        || (this.objectIndex == -1 && this.activeItem == this.startItem)
                        || this.textRange.getLength(this.startItem.getDocument()) <= 2L
                        || !this.hasMisspelling(this.textRange, this.startItem)) {

                    if (!this.selectNextError(this.view, this.objectCount,
                            this.view.getLayerCount() + 1, forward)) {
                        return null;
                    }
                    host.setModeZoom(2);
                    this.view.gotoPage(this.currentIndex, true);
                } else {
                    this.currentIndex = this.view.getLayerCount();
                }
            }

            // nextItem is called repeatedly until it returns an editor or currentIndex reaches the
            // slide count.
            do {
                this.activeItem = this.nextItem();
            } while (this.activeItem == null && this.currentIndex < this.objectCount);
        }

        if (this.activeItem == null) {
            return null;
        }

        // Read the next segment from the current position
        if (this.charsConsumed == 0L) {
            // A fresh item is read from its start.
            text = this.readSegment(0L, this.activeItem);
        } else if (this.scanPos + 1L <= this.docLength) {
            do {
                // Each attempt moves the start one place further, so the next segment begins right
                // after the previous one's right boundary.
                text = this.readSegment(this.scanPos++, this.activeItem);
            } while (this.scanPos < this.docLength && text == null);
        } else {
            text = this.readSegment(0L, this.activeItem);
        }

        if (text == null) {
            return null;
        }

        this.charsConsumed += (long) text.length();

        // The identity comparison matches the "" literal that readTextAt returns when it reads
        // nothing. If a table sits at that point, the consumed count jumps to scanPos so the table
        // is stepped over instead of ending the check.
        if (text == "" && TableHelper.hasTableAt(
                this.activeItem.getDocument(), this.scanPos + this.baseOffset)) {
            this.charsConsumed = this.scanPos;
        } else if (text == "") {
            return null;
        }

        return text;
    }

    /**
     * Scans from the very beginning of the presentation to find the first
     * object that contains a misspelling.  Used in mode 1.
     *
     * @return {@code true} if found
     */
    private boolean findFirstError() {
        int count = this.view.getSlideCount();

        for (int slideIdx = 0; slideIdx < count; slideIdx++) {
            PresentationSlide slide = this.view.getSlide(slideIdx);
            int objCount = slide.getChildCount();

            for (int pos = 0; pos <= objCount; pos++) {
                if (pos < objCount) {
                    ISolidObject obj = slide.getObjectAt(pos);
                    TextContent tc = null;
                    SolidContentInterface data = obj.getDataByPointer();
                    if (data instanceof TextContent && !obj.isGroup()) {
                        tc = (TextContent) data;
                        // The caret of each plain text object is put at the start of its range
                        // before the check, so hasMisspelling scans from the top.
                        this.activeItem = tc.activeEditor();
                        ((CaretPainter) this.activeItem.getCaret())
                                .setPosition(tc.getTextRange().getStartOffset(this.activeItem.getDocument()));
                    }

                    if (obj.isGroup()) {
                        ISolidObject[] children = ((GroupShape2) obj).getObjects();
                        for (int k = 0, kl = children.length; k < kl; k++) {
                            SolidContentInterface d = children[k].getDataByPointer();
                            if (d instanceof TextContent
                                    && ShapeObjectUtils.isSupportedObject(children[k])
                                    && ((TextContent) d).getEditor() != null
                                    && ((TextContent) d).getTextRange().getLength(
                                            ((TextContent) d).activeEditor().getDocument()) > 1L
                                    && this.hasMisspelling(
                                            ((TextContent) d).getContent(),
                                            ((TextContent) d).activeEditor())) {
                                this.currentIndex = slideIdx;
                                this.objectIndex  = pos;
                                return true;
                            }
                        }
                    } else if (ShapeObjectUtils.isSupportedObject(obj)
                            && tc != null
                            && tc.getEditor() != null
                            && tc.getTextRange().getLength(tc.activeEditor().getDocument()) > 1L
                            && this.hasMisspelling(tc.getContent(), this.activeItem)) {
                        this.currentIndex = slideIdx;
                        this.objectIndex  = pos;

                        ISolidObject selected = this.view.getSlide(this.currentIndex)
                                .findChildById(this.objectIndex);
                        if (!selected.isEditing()) {
                            this.view.getMediator().select(selected, true);
                            this.view.getMediator().getView().beginEdit(selected);
                        }
                        return true;
                    }
                } else {
                    // slide text area
                    if (slide != null && !slide.isTextAreaEmpty()) {
                        TextEditor item = host.getNormalPanel().getTextPane().getTextEditor();
                        if (this.hasMisspelling(slide.getEditObject2(), item)) {
                            this.currentIndex = slideIdx;
                            // For the text area the result is objCount - 1, not -1, so callers
                            // that test for -1 treat it as a shape index.
                            this.objectIndex  = pos - 1;
                            return true;
                        }
                    }
                }
            }
        }

        // When nothing is found, the indexes are reset to the first slide.
        this.currentIndex = 0;
        this.objectIndex  = 0;
        return false;
    }

    /**
     * Advances to and returns the next {@link TextEditor} that contains a
     * misspelling, depending on the current mode.  Returns {@code null} when
     * there are no more.
     */
    private TextEditor nextItem() {
        TextEditor result = null;
        int mode = host.getCurrentMode();
        // Mode 0 is treated as mode 2, matching startCheck.
        if (mode == 0) mode = 2;

        if (mode == 1) {
            // Mode 1 — check firstItem first, then search from the first slide
            if (this.firstItem.getDocument().getAreaLength(0L) > 2L && this.spellCheckItem(this.firstItem)) {
                return this.firstItem;
            }
            if (this.findFirstError()) {
                this.firstItem.getCaret().setPosition(0L);
                host.setModeZoom(1);
                host.getSlidePane().showSlide(this.currentIndex);
            } else {
                // Putting currentIndex at the slide count stops the retry loop in fetchNext.
                this.currentIndex = this.objectCount;
            }

        } else if (mode == 2) {
            // Mode 2 — scan all objects on each slide
            while (this.currentIndex < this.objectCount) {
                // Negative indexes left by the text-area marker are clamped so the slide scan can
                // resume.
                if (this.currentIndex < 0) {
                    this.currentIndex = 0;
                }
                if (this.objectIndex < 0) {
                    this.objectIndex = 0;
                }

                PresentationSlide slide = this.view.getSlide(this.currentIndex);
                int objCount = slide.getChildCount();

                while (this.objectIndex <= objCount) {
                    if (this.objectIndex < objCount) {
                        ISolidObject obj = slide.getObjectAt(this.objectIndex);
                        TextContent tc   = null;
                        SolidContentInterface data = obj.getDataByPointer();

                        if (data instanceof TextContent && !obj.isGroup()) {
                            tc = (TextContent) data;
                            this.activeItem = tc.activeEditor();
                            ((CaretPainter) this.activeItem.getCaret())
                                    .setPosition(tc.getTextRange().getStartOffset(this.activeItem.getDocument()));
                        }

                        if (obj != null && obj.isGroup()) {
                            ISolidObject[] children = ((GroupShape2) obj).getObjects();
                            for (int k = 0, kl = children.length; k < kl; k++) {
                                SolidContentInterface d = children[k].getDataByPointer();
                                if (d instanceof TextContent) {
                                    TextEditor item = ((TextContent) d).activeEditor();
                                    if (ShapeObjectUtils.isSupportedObject(children[k])
                                            && item != null
                                            && ((TextContent) d).getTextRange().getLength(item.getDocument()) > 1L
                                            && this.hasMisspelling(
                                                    ((TextContent) d).getContent(), item)) {
                                        // The edit state is tested on the group, not the child,
                                        // before the child is selected.
                                        if (!obj.isEditing()) {
                                            this.view.getMediator().select(children[k], true);
                                            this.view.getMediator().getView().beginEdit(children[k]);
                                        }
                                        result = item;
                                    }
                                    if (result != null) {
                                        return result;
                                    }
                                }
                            }
                        } else if (ShapeObjectUtils.isSupportedObject(obj)
                                && tc != null
                                && tc.getEditor() != null
                                && tc.getTextRange().getLength(tc.activeEditor().getDocument()) > 1L
                                && this.hasMisspelling(tc.getContent(), this.activeItem)) {

                            if (!obj.isEditing()) {
                                this.view.getMediator().select(obj, true);
                                this.view.getMediator().getView().beginEdit(obj);
                            }
                            result = tc.activeEditor();
                            if (result != null) {
                                // objectIndex moves past the object found, so the next call
                                // continues with the following one.
                                ++this.objectIndex;
                                return result;
                            }
                        }
                    } else {
                        // slide text area
                        if (slide != null && !slide.isTextAreaEmpty()) {
                            TextEditor item = host.getNormalPanel().getTextPane().getTextEditor();
                            if (this.hasMisspelling(slide.getEditObject2(), item)) {
                                this.view.getMediator().deSelectAll();
                                host.setModeZoom(3);
                                // After the text area is found, objectIndex is reset to 0, but
                                // currentIndex is not advanced, so the next call scans this slide
                                // again.
                                this.objectIndex = 0;
                                return item;
                            }
                        }
                    }
                    ++this.objectIndex;
                }
                this.objectIndex = 0;
                ++this.currentIndex;
            }

        } else if (mode == 3) {
            // Mode 3 — text area of the current slide
            TextEditor item = host.getNormalPanel().getTextPane().getTextEditor();
            this.textRange = host.getDocument().getLastObject().getEditObject2();
            if (!this.view.getLastObject().isTextAreaEmpty()
                    && this.textRange.getLength(item.getDocument()) > 2L
                    && this.hasMisspelling(this.textRange, item)) {
                result = item;
            }
        }

        return result;
    }

    /**
     * Always returns {@code false}.
     */
    @Override
    public boolean isMisspelledSelection(int offset, String word) {
        return false;
    }

    /**
     * Selects the word at {@code offset} within the current segment.
     *
     * @param offset offset relative to the start of the segment from {@link #nextWord()}
     * @param word   the misspelled word
     */
    @Override
    public void onTextInput(int offset, String word) {
        this.positionModel = (CaretPainter) this.activeItem.getCaret();
        // The checker's offset is relative to the segment; adding rangeStart and baseOffset gives
        // the absolute offset in the document. Example: base 100, rangeStart 12, offset 4 selects
        // from 116.
        this.positionModel.setPosition((long) offset + this.baseOffset + this.rangeStart);
        this.positionModel.setEnd((long) offset + (long) word.length()
                + this.baseOffset + this.rangeStart);
        this.caretPosition = (long) offset + this.baseOffset + this.rangeStart;
    }

    @Override
    public void onIgnoreWord(int offset, String word) {
    }

    @Override
    public String peekWord() {
        return null;
    }

    @Override
    public void onApplyCorrection(int offset, String word) {
    }

    /**
     * Inserts {@code newWord} at relative offset {@code off} and removes the
     * {@code meanLen} characters that follow it.
     *
     * @return always {@code true}
     */
    @Override
    public boolean onReplace(int off, int meanLen, String newWord) {
        if (this.activeItem.getEditorType() != 8) {
            this.activeItem.beginEdit();
            // The new word takes the attributes of the run at the replacement point. It is
            // inserted before the old text is removed, so the run is still there when it is read.
            TextRun run = this.activeItem.getDocument()
                    .getLeafElement(this.baseOffset + (long) off + this.rangeStart);
            this.activeItem.getDocument().insertString(
                    this.baseOffset + (long) off + this.rangeStart,
                    newWord,
                    run.getCellRef());

            // The old word starts right after the inserted text, so its removal is offset by the
            // new word's length.
            this.activeItem.getDocument().removeText(
                    this.baseOffset + (long) off + this.rangeStart + (long) newWord.length(),
                    meanLen);

            this.pendingOffset = (long) off + (long) newWord.length()
                    + this.baseOffset + this.rangeStart;

            // If the run carries any of these three attribute codes, they are applied again across
            // the new word.
            short[] attrs = run.getAttributeCodes();
            if (SprmUtil.contains(attrs, 32728)
                    || SprmUtil.contains(attrs, 32726)
                    || SprmUtil.contains(attrs, 32727)) {
                AttributeSet2 charAttrs = new AttributeSet2(attrs);
                this.activeItem.getDocument().applyAttributes(
                        this.baseOffset + (long) off + this.rangeStart,
                        newWord.length(),
                        charAttrs);
            }
            this.activeItem.fireTextChanged();
            this.positionModel.setPosition(this.pendingOffset);
            // The undo edit is named with the tag that clearChangeMark looks for.
            this.activeItem.endEdit("\u66f4\u6539\u62fc\u5199");

        } else {
            this.activeItem.beginEdit();
            TextRun run = this.activeItem.getDocument()
                    .getLeafElement((long) off + this.rangeStart);
            this.activeItem.getDocument().insertString(
                    (long) off + this.rangeStart,
                    newWord,
                    run.getCellRef());

            this.activeItem.getDocument().removeText(
                    (long) off + this.rangeStart + (long) newWord.length(),
                    meanLen);

            short[] attrs = run.getAttributeCodes();
            if (SprmUtil.contains(attrs, 32728)
                    || SprmUtil.contains(attrs, 32726)
                    || SprmUtil.contains(attrs, 32727)) {
                AttributeSet2 charAttrs = new AttributeSet2(attrs);
                this.activeItem.getDocument().applyAttributes(
                        (long) off + this.rangeStart,
                        newWord.length(),
                        charAttrs);
            }
            this.activeItem.fireTextChanged();
            this.activeItem.endEdit("\u66f4\u6539\u62fc\u5199");
        }
        return true;
    }

    /**
     * Resets the caret state when its name ends with the "更改拼写" tag.
     */
    @Override
    public void onAfterChange(long off, String previousText, String currentText) {
        CaretState caret = this.activeItem.getCaret();
        if (caret != null) {
            String lastTag = caret.getName();
            // Only a caret state whose name ends with the replace/delete undo tag is reset.
            if (lastTag != null && lastTag.endsWith("\u66f4\u6539\u62fc\u5199")) {
                this.activeItem.getCaret().setState(1);
            }
        }
    }

    /**
     * Deletes the word at relative offset {@code off} with length {@code length}.
     *
     * @return always {@code true}
     */
    @Override
    public boolean onDelete(int off, int length) {
        this.activeItem.beginEdit();
        // The segment's right boundary moves back by the deleted length so that the next read
        // starts at the right place.
        this.scanPos -= (long) length;
        this.activeItem.getDocument().removeText(
                (long) off + this.baseOffset + this.rangeStart,
                length);
        this.activeItem.fireTextChanged();
        this.activeItem.endEdit("\u66f4\u6539\u62fc\u5199");
        return true;
    }

    /**
     * Ends the check and places the caret inside the document.
     */
    @Override
    public void finish() {
        // After a pause the saved caret is restored instead of moving to the end of the range, and
        // the shared state is cleared here, so the reset at the end of this method does not run.
        if (this.restartPending) {
            // Restore the saved caret position
            this.charsConsumed = 0L;
            this.rangeStart   = 0L;
            this.scanPos      = 0L;
            this.restartPending = false;

            if (this.activeItem.getEditorType() == 11) {
                host.setModeZoom(3);
                this.positionModel.setPosition(this.caretPosition);
            } else {
                this.positionModel.setPosition(this.caretPosition);
            }
            // Action ids 21 and 20 are disabled when a paused check ends.
            host.getApp().getActionManager().setEnabled3(21, false);
            host.getApp().getActionManager().setEnabled3(20, false);

            return;
        }

        if (this.activeItem == null) {
            this.view.getMediator().deSelectAll();

        } else {
            this.textBuffer = this.activeItem.getTextDocument();
            this.positionModel = (CaretPainter) this.activeItem.getCaret();

            if (this.activeItem.getEditorType() == 8) {
                if (this.textRange != null && this.activeItem != null) {
                    this.positionModel
                            .setPosition(this.textRange.getEndOffset(this.textBuffer));
                } else {
                    this.positionModel.setPosition(0L);
                }
            } else if (this.activeItem.getEditorType() == 11) {
                host.setModeZoom(3);
                // For type 11 the caret is put on the last character of the range, one before the
                // exclusive end.
                this.positionModel.setPosition(this.textRange.getEndOffset(this.activeItem.getDocument()) - 1L);
                this.positionModel.setEnd(this.textRange.getEndOffset(this.activeItem.getDocument()) - 1L);
            } else if (TableHelper.hasTableAt(this.textBuffer,
                    this.textRange.getEndOffset(this.activeItem.getDocument()) - 1L)) {

                if (this.pendingOffset <= this.textRange.getStartOffset(this.activeItem.getDocument())) {
                    this.positionModel
                            .setPosition(this.textRange.getStartOffset(this.activeItem.getDocument()));
                } else {
                    this.positionModel.setPosition(this.pendingOffset);
                }
            } else {
                this.positionModel
                        .setPosition(this.textRange.getEndOffset(this.activeItem.getDocument()) - 1L);
            }

            this.activeItem.refresh();
        }

        // Reset all accumulated state
        this.charsConsumed = 0L;
        this.rangeStart   = 0L;
        this.scanPos      = 0L;
        this.activeItem   = null;

        // The closing message is shown only when the check was marked as finished.
        if (ControlSpelling.isCheckEnd()) {
            MessageBox.show("c10542");
        }
    }

    /**
     * Collapses the selection at the saved caret position and marks the
     * state so that {@link #finish()} restores that position.
     */
    @Override
    public void onSuspend() {
        this.restartPending = true;
        // The selection collapses to the caret saved when the last error was found.
        this.positionModel.setPosition(this.caretPosition);
        this.positionModel.setEnd(this.caretPosition);
        this.activeItem.refresh();
    }

    /**
     * Clears every reference so that this object holds neither the panel nor the model; the object
     * cannot be used after this call.
     */
    public void release() {
        this.activeItem = null;
        this.savedItem  = null;
        this.textRange  = null;
        this.savedRange = null;
        this.checker    = null;
        this.firstItem  = null;
        this.startItem  = null;
        this.textBuffer = null;
        this.host       = null;
        this.view       = null;
        this.positionModel = null;
    }

    // ── ChartCallback interface ─────────────────────────────────────────────

    @Override public void onIdle() {}

    @Override public void onResume() {}

    @Override public void onHighlightStart(long beginPos, String origWord,
                                          int offset, boolean replaceAll) {}

    @Override public void onHighlightUpdate(long beginPos, String newWord,
                                         int offset, boolean replaceAll) {}

    @Override public void startTimer() {}
}
