package g.a2.b.spell;

import emo.commonkit.spell.spelling.ControlSpelling;
import emo.system.MessageBox;

import office.api.check.ChartCallback;
import office.doc.api.SpellChecker;
import app.view.text.caret.CaretState;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.api.text.model.UndoEdit;
import app.chart.style2.PositionRegistry;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.TextDocument;
import app.text.run.CharStyle;
import app.doc.util.TextEditor;
import app.doc.layout.DocumentHelper2;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * SpellCheckController implements the spell-check logic:
 * - iterates words across the document paragraph by paragraph
 * - passes the words to the SpellChecker and reacts to the reported errors
 * - highlights words in the editor and keeps registered marks for positions in the document
 */
public class SpellCheckController implements ChartCallback {

    /** Current word mark position id (registered mark for a document offset) */
    private int wordPosition;

    /** Start and end mark ids used to track the current text segment bounds */
    private int startMark, endMark;

    /** List of candidate position ids and corresponding word strings */
    private ArrayList positions = new ArrayList();
    private ArrayList words = new ArrayList();

    /** The text editor/document this controller operates on */
    private TextEditor document;
    private DocumentModel sheet;
    private PositionRegistry markers;
    private CellFormat renderer;

    /** Lower bound from which table cells are skipped when advancing */
    private long lastPos;

    /** Whether a non-empty selection was present when the spell-check started */
    private boolean rangeSelected;

    /** Mark ids for the selection range bounds */
    private int rangeStartMark, rangeEndMark;

    private boolean pendingRefresh;

    /** Style passed to the visibility check when mapping word offsets */
    private CharStyle selection = new CharStyle();

    /** Forces word offsets to be mapped through the text runs */
    private boolean wordsDirty;

    /** Paragraph of the current word */
    private TextRun currentNode;

    /** Last highlighted selection bounds (start, length) */
    private int lastStart, lastLength;
    private long lastMark;
    private int lastOffset;

    /** Suspension flags */
    private boolean suspended;

    /** Saved selection position during suspension */
    private int savedMark;

    /** Preserve selection when finish() is called */
    private boolean keepSelection;

    /**
     * Caches the model, its position registry and its format once, so every later mark lookup
     * works against the same document; the cast assumes the model is a TextDocument.
     */
    public SpellCheckController(TextEditor document) {
        this.document = document;
        this.sheet = document.getModel();
        this.markers = ((TextDocument) sheet).getPositionRegistry();
        this.renderer = sheet.getEditor();
    }

    public TextEditor getDocument() {
        return document;
    }

    @Override
    public boolean checkNextWord(SpellChecker checker) {
        // Check current selection and adjust start/end positions according to line boundaries.
        long docStart = document.getSelectionStart();
        long docEnd = document.getSelectionEnd();

        // The check starts at the later of the selection start and its paragraph start, and the
        // paragraph end is taken from that clamped start.
        long lineStart = sheet.getParagraphStart(docStart);
        long start = Math.max(docStart, lineStart);
        long lineEnd = sheet.getParagraphEnd(start);
        // If at the end of line, mark check end and return
        if (lineStart >= lineEnd - 1) {
            ControlSpelling.setIsCheckEnd(true);
            return false;
        }

        // A range counts as selected only when the clamped start differs from the selection end; a
        // plain caret leaves rangeSelected false.
        rangeSelected = start != docEnd;

        if (rangeSelected) {
            // Keep marks for the selection boundaries
            rangeStartMark = markers.addPosition(start, true);
            rangeEndMark = markers.addPosition(docEnd, false);
        }

        boolean selectionRetry = false;
        boolean restart = false;

        while (true) {
            // Initialize first word positions
            markers.removePosition(startMark);
            startMark = markers.addPosition(start, false);
            markers.removePosition(endMark);
            endMark = markers.addPosition(start, false);

            String word = nextWord();
            if (word == null) {
                ControlSpelling.setIsCheckEnd(true);
                return false;
            }

            long wordStart = markers.getPosition(wordPosition);
            int wordStartOffset = 0;

            // Check and handle the first word
            do {
                checker.check(word);
                if (checker.isErrorFound()) {
                    int matchPos = checker.getErrorStart();
                    String replace = checker.getErrorWord();
                    // Absolute end of the reported error: word start plus the offset inside the
                    // remaining text, its length, and what was already consumed. For example,
                    // wordStart 100, wordStartOffset 4, matchPos 2, a 3-letter error gives 109.
                    long markEnd = wordStart + matchPos + replace.length() + wordStartOffset;

                    onTextInput(matchPos + wordStartOffset, replace);

                    boolean replaced = isMisspelledSelection(matchPos + wordStartOffset, replace);
                    // If we replaced or still inside selection, advance offsets
                    if (replaced || (rangeSelected && markEnd < docEnd)) {
                        // Consuming the error moves the window past it, so the next check() sees
                        // only the rest of the word and later offsets stay relative to the
                        // original word start.
                        wordStartOffset += matchPos + replace.length();
                        word = word.substring(matchPos + replace.length());
                    }

                    // Any of these means the error ran to or past the end of the selection, or the
                    // paragraph changed, so the user is asked whether to go on past the selection.
                    boolean sheetEnd = (rangeSelected && (markEnd >= docEnd - 1) && replaced)
                                   || (rangeSelected && wordStart >= docEnd - 1)
                                   || (rangeSelected && wordStart <= start && sheet.getParagraphElement(start) != currentNode)
                                   || (rangeSelected && document.getSelectionEnd() > docEnd - 1 && replaced);

                    // selectionRetry makes sure the prompt is shown at most once per call; a zero
                    // answer continues after the selection, any other answer stops.
                    if (sheetEnd && !selectionRetry) {
                        selectionRetry = true;
                        document.select(start, docEnd);
                        if (MessageBox.show("c50797") == 0) {
                            // User chose to continue after the selection
                            rangeSelected = false;
                            // Continuing resumes from the old selection end as an unbounded check,
                            // and break leaves the inner loop so the outer loop rebuilds the marks
                            // from there.
                            start = docEnd;
                            restart = true;
                            break;
                        }
                        return false;
                    }

                    // If not replaced, stop and keep cursor at last found word
                    if (!replaced) {
                        // An error that was not replaced stops the check: both segment marks
                        // collapse onto the current word so the next call resumes at that word.
                        markers.removePosition(startMark);
                        startMark = markers.addPosition(markers.getPosition(wordPosition), false);
                        markers.removePosition(endMark);
                        endMark = markers.addPosition(markers.getPosition(wordPosition), false);
                        clearWords();
                        // pendingRefresh tells the next onReplace() to close the last edit
                        // before making its own.
                        pendingRefresh = true;
                        if (!selectionRetry && rangeSelected) {
                            rangeSelected = false;
                        }
                        return true;
                    }
                }

                // Advance to next word if current word is fully processed or no suggestions
                if (word == null || (word.length() <= 1) || !checker.isErrorFound()) {
                    word = nextWord();
                    wordStart = markers.getPosition(wordPosition);
                    wordStartOffset = 0;
                }
            } while (word != null);

            // If we fell out without a restart, indicate completion
            if (!restart) {
                ControlSpelling.setIsCheckEnd(true);
                clearWords();
                return false;
            }
            // Otherwise, loop to re-initialize from updated start and continue
            restart = false;
        }
    }

    @Override
    public String nextWord() {
        // If there are queued words, return them first
        if (positions != null && positions.size() > 0) {
            markers.removePosition(wordPosition);
            wordPosition = ((Integer) positions.get(0)).intValue();
            positions.remove(0);
            return (String) words.remove(0);
        }

        long pos = markers.getPosition(startMark);
        long end = markers.getPosition(endMark);
        long lineEnd = sheet.getParagraphEnd(pos);

        // The end mark at the paragraph end means this paragraph is used up, so the segment marks
        // move to the start of the paragraph before the first non-table-cell element.
        if (end == lineEnd) {
            // End of current line, advance to next line if possible
            long lineStart = sheet.getParagraphStart(pos);
            if (pos > lineStart) {
                long currentPos = lineStart;
                TextRun iterator = sheet.getElementAt(currentPos);
                while (DocumentHelper2.isTableCell(sheet, iterator)) {
                    // Returns null when a table cell reaches past pos, so the walk never goes back
                    // into a cell that has already been passed.
                    if (iterator.getEndOffset(sheet) >= pos) {
                        return null;
                    }
                    currentPos = iterator.getEndOffset(sheet);
                    iterator = sheet.getElementAt(currentPos);
                }

                markers.removePosition(startMark);
                startMark = markers.addPosition(currentPos, false);
                markers.removePosition(endMark);
                endMark = markers.addPosition(currentPos, false);
            } else {
                return null;
            }
        }

        currentNode = sheet.getParagraphElement(markers.getPosition(endMark));
        long nodeStart = currentNode.getStartOffset(sheet);
        long nodeEnd = currentNode.getEndOffset(sheet);

        // A length of 1 is just the paragraph terminator; the recursion steps past it until text
        // is found or the end is reached.
        if (currentNode.getLength(sheet) == 1) {
            // Empty node, advance and try again
            advancePast(nodeEnd);
            return nextWord();
        }

        // Collect the next word in this node
        collectWord(nodeStart, nodeEnd - 1, currentNode);

        if (words.size() == 0 || words.get(0) == null || ((String) words.get(0)).length() == 0) {
            // Nothing collected, advance and try again
            advancePast(nodeEnd);
            return nextWord();
        }

        // Take the first collected word
        markers.removePosition(wordPosition);
        wordPosition = ((Integer) positions.get(0)).intValue();
        positions.remove(0);
        // The end mark moves past this paragraph before returning, so the next call starts at the
        // following paragraph.
        advancePast(nodeEnd);
        return (String) words.remove(0);
    }

    @Override
    public String peekWord() {
        return null;
    }

    @Override
    public boolean isMisspelledSelection(int start, String w) {
        // No interactive acceptance implemented in this controller
        return false;
    }

    @Override
    public void onTextInput(int pos, String word) {
        // Compute document offsets from word-relative offsets and apply selection
        updateSelection(pos, word.length());
    }

    @Override
    public void onIgnoreWord(int offset, String matchstr) {
        long start = document.getSelectionStart();
        long end = document.getSelectionEnd();

        // Applies the ignore marker to the current selection; ignoreAll below differs only in
        // passing -1 instead of -2.
        SpellRangeUtil.applyRange(sheet, start, end - start, -2, 1, true);
    }

    @Override
    public void onApplyCorrection(int offset, String matchstr) {
        long start = document.getSelectionStart();
        long end = document.getSelectionEnd();

        SpellRangeUtil.applyRange(sheet, start, end - start, -1, 1, true);
    }

    @Override
    public boolean onReplace(int start, int length, String dic) {
        long selStart = document.getSelectionStart();
        long selEnd = document.getSelectionEnd();

        // Closes the edit left open when checkNextWord() stopped on an unreplaced word, so the
        // replacement becomes a separate undo step.
        if (pendingRefresh) {
            pendingRefresh = false;
            document.getLastEdit().end();
        }

        boolean replaced = true;
        if (!replaced) {
            return false;
        }

        document.beginEdit();
        document.beginUpdate();

        // Clone attributes of current position
        short[] attrs = (short[]) sheet.getLeafElement(selStart).getRawAttributes(sheet).clone();
        AttributeSet2 attrset = new AttributeSet2(attrs);

        document.getCaret().setPosition(selStart);
        int markId = 0;
        if (sheet.isTrackChanges()) {
            // In revision mode a mark at the old selection end follows the removal, so the new
            // text is inserted where the removed text ends up rather than at the raw offset.
            markId = sheet.getPositionRegistry().addPosition(selEnd, true);
        }
        sheet.removeText(selStart, selEnd - selStart);
        if (sheet.isTrackChanges() && markId != 0) {
            // Inserting at a mark position so cursor doesn't move
            sheet.insertString(sheet.getPositionRegistry().getPosition(markId), dic, attrset);
            sheet.getPositionRegistry().removePosition(markId);
        } else {
            sheet.insertString((long) selStart, dic, attrset);
        }
        // This edit name is what onAfterChange() looks for to decide whether to undo the last
        // edit.
        document.endEdit("更改拼写");

        // While suspended, endUpdate() is left to onResume(), so the view is not refreshed after
        // each replacement.
        if (!suspended) {
            document.endUpdate();
        }

        return true;
    }

    @Override
    public void onAfterChange(long start, String dic, String oldWord) {
        UndoEdit sel = document.getLastEdit();
        if (sel != null) {
            String doc = sel.getName();
            // Only an edit whose name ends with the spelling-change label is undone, so unrelated
            // user edits are kept.
            if (doc != null && doc.endsWith("更改拼写")) {
                document.getUndoManager().undo(document);
            }
        }
    }

    @Override
    public boolean onDelete(int pos, int wordLength) {
        // Update selection spanning the word offsets then remove the selected text
        updateSelection(pos, wordLength);

        long start = document.getSelectionStart();
        long end = document.getSelectionEnd();

        boolean replaced = true;
        if (!replaced) {
            return false;
        }

        document.beginEdit();
        document.beginUpdate();

        sheet.removeText(start, end - start);
        document.endEdit("更改拼写");

        document.endUpdate();
        return true;
    }

    @Override
    public void finish() {
        // Clear marks, positions and internal lists
        markers.removePosition(wordPosition);
        wordPosition = 0;
        markers.removePosition(startMark);
        startMark = 0;
        markers.removePosition(endMark);
        endMark = 0;
        lastPos = -1;

        if (positions != null) {
            int count = positions.size();
            // Marks are removed from the head one at a time, using the size read before the loop,
            // so every queued mark is released exactly once.
            for (int i = 0; i < count; i++) {
                markers.removePosition(((Integer) positions.remove(0)).intValue());
            }
        }
        if (words != null) {
            words.clear();
        }

        // Restore selection if user had a range selection
        if (!keepSelection) {
            if (rangeSelected) {
                long start = markers.getPosition(rangeStartMark);
                long end = markers.getPosition(rangeEndMark);
                if (end > start) {
                    document.select(start, end);
                }
            } else {
                CaretState sel = document.getCaret();
                // Without a range, the selection is set back from the caret's own mark and dot.
                sel.resetSelection(sel.getMark(), sel.getDot());
            }
        }

        markers.removePosition(rangeStartMark);
        markers.removePosition(rangeEndMark);
        document.refresh();
        if (ControlSpelling.isCheckEnd()) {
            MessageBox.show("c10542");
        }
        lastStart = -1;
        lastLength = -1;
        keepSelection = false;
    }

    public void release() {
        // Clear all marks and detach resources
        markers.removePosition(wordPosition);
        markers.removePosition(startMark);
        markers.removePosition(endMark);
        if (positions != null) {
            int count = positions.size();
            for (int i = 0; i < count; i++) {
                markers.removePosition(((Integer) positions.remove(0)).intValue());
            }
            // Setting the lists to null after release makes the null checks in finish() and
            // clearWords() skip them.
            positions = null;
        }
        if (words != null) {
            words.clear();
            words = null;
        }
        markers.removePosition(rangeStartMark);
        markers.removePosition(rangeEndMark);
        if (selection != null) {
            selection.clearEffects();
            selection = null;
        }
        document = null;
        sheet = null;
        markers = null;
        renderer = null;
        currentNode = null;
    }

    @Override
    public void onIdle() {
        // Currently unused
    }

    @Override
    public void onHighlightUpdate(long pos, String insert, int len, boolean isundo) {
        // Currently unused
    }

    @Override
    public void onHighlightStart(long insertpos, String insert, int insertlen, boolean inundo) {
        if (document == null) {
            return;
        }
        applyEdit(insertpos, insert, insertlen, inundo, document);
    }

    public static void applyEdit(long insertpos, String insert, int insertlen, boolean inundo, TextEditor document2) {
    }

    public boolean isEnabled() {
        // Controller is always enabled in this implementation
        return true;
    }

    @Override
    public void startTimer() {
    }

    @Override
    public void onSuspend() {
        suspended = true;
        // The saved mark follows edits made while suspended, so onResume() scrolls to where the
        // selection start has moved.
        savedMark = markers.addPosition(document.getSelectionStart(), false);
    }

    @Override
    public void onResume() {
        if (suspended) {
            suspended = false;
            document.endUpdate();
            Rectangle r = document.modelToView(markers.getPosition(savedMark), false);
            if (r != null) {
                document.scrollRectToVisible(r);
            }
            markers.removePosition(savedMark);
        }
    }

    public DocumentModel getSheet() {
        return sheet;
    }

    /**
     * Advance the current end mark to the given absolute position, skipping table cells when needed.
     */
    private void advancePast(long pos) {
        long markPos = pos;
        long lineEnd = sheet.getParagraphEnd(pos);

        // Table cells are skipped only when pos is at or beyond lastPos and is not already the
        // paragraph end; otherwise the end mark goes straight to pos.
        if (lastPos <= pos && pos != lineEnd) {
            TextRun iterator = sheet.getElementAt(pos);
            if (iterator != null) {
                while (DocumentHelper2.isTableCell(sheet, iterator)) {
                    markPos = iterator.getEndOffset(sheet);
                    iterator = sheet.getElementAt(markPos);
                    // A missing element or reaching the paragraph end stops the skip at the
                    // paragraph end, so the mark never goes past this paragraph.
                    if (iterator == null || markPos == lineEnd) {
                        markPos = lineEnd;
                        break;
                    }
                }
            }

            markers.removePosition(endMark);
            endMark = markers.addPosition(markPos, false);
            return;
        }

        markers.removePosition(endMark);
        endMark = markers.addPosition(pos, false);
    }

    /**
     * Collect a word between start and end in the given run and store its position index.
     */
    private void collectWord(long start, long end, TextRun run) {
        this.wordsDirty = false;
        StringBuffer word = new StringBuffer();
        word.append(sheet.getText(start, end - start));
        if (word.length() > 0) {
            positions.add(Integer.valueOf(markers.addPosition(start, false)));
            words.add(word.toString());
        }
    }

    private void clearWords() {
        markers.removePosition(wordPosition);
        wordPosition = 0;
        if (positions != null) {
            int count = positions.size();
            for (int i = 0; i < count; i++) {
                markers.removePosition(((Integer) positions.remove(0)).intValue());
            }
        }
        if (words != null) {
            words.clear();
        }
        lastStart = -1;
        lastLength = -1;
    }

    /**
     * Update the visual selection to cover characters in the document based on
     * word-relative offsets.
     */
    private void updateSelection(int start, int length) {
        long docStart = markers.getPosition(wordPosition);
        // Skips redrawing when the same word offset, length and mark position were highlighted
        // last time; clearWords() sets the cache to -1 so the next call always redraws.
        if (lastStart + docStart == lastStart + start && lastLength == length &&
            lastOffset == start && lastMark == docStart) {
            return;
        }

        // Cache last selection render state
        lastStart = start;
        lastLength = length;
        lastOffset = start;
        lastMark = docStart;

        int sequenceMode = 0;
        if (sheet.isTrackChanges()) {
            sequenceMode = sheet.getRevisionDisplay();
            // Revision display modes 2 and 3 are switched to 0 while offsets are mapped and put
            // back after the select, so the mapping is done in mode 0.
            if (sequenceMode == 2 || sequenceMode == 3) {
                AttributeSet2 attrs = new AttributeSet2();
                renderer.setOrientation(attrs, 0);
                ((TextDocument) sheet).setAttributesInternal(attrs, false);
            }
        }

        long selStart = 0, selEnd = 0;
        // Hidden runs take up document offsets but are not part of the word text, so offsets are
        // mapped run by run; otherwise the offset is added directly.
        if (wordsDirty || sheet.isTrackChanges()) {
            // Walk the text runs, skipping hidden ones, to map word offsets to document offsets
            CellCursor iter = sheet.createCursor(docStart);
            CellCursor run = iter;

            // Advance to the run containing docStart
            while (iter != null && iter.getStart() < docStart) {
                iter = iter.next();
                if (iter != null) {
                    run = iter;
                } else {
                    break;
                }
            }

            long pos = 0, offset = 0;
            while (iter != null) {
                TextRun tr = iter.getRun();
                long charWidth = tr.getLength(sheet);
                if (!renderer.isHidden(tr, currentNode, this.selection, false)) {
                    offset += charWidth;
                    if (offset > start) {
                        // Maps the word-relative start into this run. For example, docStart 100,
                        // runs of 5 (hidden) and 10 (visible), start 3: offset 10 > 3, so selStart
                        // = 5 + (10 - 7) + 100 = 108.
                        selStart = pos + (charWidth - (offset - start)) + docStart;
                        // offset goes back to the visible length before this run, so the end
                        // search counts this run again from its start.
                        offset -= charWidth;
                        break;
                    }
                }
                pos += charWidth;
                iter = iter.next();
                if (iter != null) {
                    run = iter;
                }
            }

            int endOffset = start + length;
            while (iter != null) {
                TextRun tr = iter.getRun();
                long charWidth = tr.getLength(sheet);
                if (!renderer.isHidden(tr, currentNode, this.selection, false)) {
                    offset += charWidth;
                    // >= rather than > so a word that ends exactly at a run boundary ends in that
                    // run.
                    if (offset >= endOffset) {
                        selEnd = pos + (charWidth - (offset - endOffset)) + docStart;
                        break;
                    }
                }
                pos += charWidth;
                iter = iter.next();
                if (iter != null) {
                    run = iter;
                }
            }
            // Only the last cursor visited is released.
            CellCursor.release(run);
        } else {
            selStart = docStart + start;
            selEnd = selStart + length;
        }

        boolean originalSelectionFlag = document.getCaret().isEnabledFlag();
        // The caret is enabled during the select and then set back to its earlier state.
        document.getCaret().setEnabledFlag(true);
        document.select(selStart, selEnd);
        document.getCaret().setEnabledFlag(originalSelectionFlag);

        if (sheet.isTrackChanges() && (sequenceMode == 2 || sequenceMode == 3)) {
            AttributeSet2 attrs = new AttributeSet2();
            renderer.setOrientation(attrs, sequenceMode);
            ((TextDocument) sheet).setAttributesInternal(attrs, false);
        }

        document.refreshSelection(false);
    }
}
