/*
 * Runs a dialog-driven spell check over a word-processing document. checkNextWord picks the start
 * and end from the selection and any selected shapes, then pulls text chunks from nextWord and
 * feeds them to the SpellChecker. It stops at the first reported error whose text has not already
 * been tagged. Positions are kept as marks in the document's PositionRegistry and read back
 * through getPosition; finish and dispose remove them. The callbacks select, replace, delete or
 * tag the current word. A single-shot 500 ms Swing timer later refreshes the spell checker's range
 * at the caret on the event thread.
 */
package app.spell.check;

import emo.commonkit.spell.spelling.ControlSpelling;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.MessageBox;

import office.api.check.ChartCallback;
import office.doc.api.SpellChecker;
import app.view.text.caret.CaretState;
import doc.api.editor.spell.EditorHost;
import office.api.view.model.Caret;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.chart.style2.PositionRegistry;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.Searcher;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.shape.BorderUtil;
import g.a2.b.spell.SpellRangeUtil;
import app.text.run.CharStyle;
import app.settings.DocumentSettings;
import office.lang.spell.check.SpellMatch;
import text.chinese.ChineseUtils;
import office.text.editing.StyledTextUtil;
import app.link.CommentManager;
import app.doc.layout.DocumentHelper2;
import app.contentcontrol.ContentControls;
import office.wp.doc.control.ControlManager;
import app.contentcontrol.ShapeElement;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.editor.input.LockedTextHelper;
import app.editor.input.RulerView;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class SpellCheckController
        implements ChartCallback, Runnable, ActionListener {
    /**
     * Registry mark id for the document start of the chunk most recently returned by nextWord;
     * checkNextWord measures error offsets from its position.
     */
    private int pendingMark;
    /**
     * startMark is where the current scan began; nextWord compares it with the area start when
     * deciding whether to restart or return null.
     */
    private int startMark;
    /**
     * endMark is the scan cursor: nextWord reads the leaf run at its position and moveEndMark
     * advances it past that run.
     */
    private int endMark;
    /**
     * Queue of registry mark ids, one per entry of pendingWords at the same index; both are
     * dequeued from index 0 together.
     */
    private ArrayList pendingOffsets = new ArrayList();
    private ArrayList pendingWords = new ArrayList();
    private TextEditor editor;
    private DocumentModel document;
    private PositionRegistry markTable;
    private AttrStyleManager charAttributes;
    /**
     * Compared in moveEndMark with the new scan offset; finish sets it to -1.
     */
    private long lastEnd;
    /**
     * True when the check started with a non-empty span (localStart differs from the selection
     * end); checkRange then limits the scan and may prompt.
     */
    private boolean hasRange;
    /**
     * Marks for the span as first given, used by checkRange and finish to reselect it.
     */
    private int rangeStartMark;
    private int rangeEndMark;
    /**
     * True when the check started on a shape selection of the kinds tested in checkNextWord; while
     * set, checkRange never prompts.
     */
    private boolean hasSelection;
    /**
     * Marks for the span that checkRange tests, widened to leaf element bounds when the wrap-text
     * option is on.
     */
    private int selectionStartMark;
    private int selectionEndMark;
    /**
     * Set when checkNextWord stops on an error; onReplace clears it and calls the caret's
     * clearPending before its first replacement.
     */
    private boolean dirty;
    /**
     * Passed to isSkipped on every run; checkNextWord refreshes its frozen and highlight fields
     * before each check.
     */
    private CharStyle tokenBuffer = new CharStyle();
    /**
     * Set by collectWords when any run was left out of the chunk text, so selectText must map
     * chunk indexes through the runs.
     */
    private boolean changed;
    private TextRun currentItem;
    /**
     * Values from the last selectText call, used for its early return; finish and resetState set
     * lastStart and lastLength to -1.
     */
    private int lastStart;
    private int lastLength;
    private long lastPosition;
    private int lastSelection;
    /**
     * Set by onSuspend; onReplace skips its refresh while set, and onResume refreshes once and
     * scrolls back to savedCaretMark.
     */
    private boolean pendingScroll;
    private int savedCaretMark;
    /**
     * Set when the user declines the shape prompt, so finish leaves the selection as it is; finish
     * clears it again.
     */
    private boolean suppressRestore;
    private boolean repaintPending = false;
    /**
     * Copy of the auto-spell option; when true, isSkippable also excludes runs that carry an image
     * style.
     */
    private boolean hasPreCheck;
    /**
     * Last checkRange result; finish shows its closing message only when this is not -1.
     */
    private int lastResult;
    private Timer timer;

    /**
     * Casts the document to WpDocument and its editor to AttrStyleManager, so a document of other
     * types fails here with ClassCastException.
     */
    public SpellCheckController(TextEditor textEditor) {
        this.editor = textEditor;
        this.document = textEditor.getDocument();
        this.markTable = ((WpDocument) this.document).getPositionRegistry();
        this.charAttributes = (AttrStyleManager) this.document.getEditor();
    }

    public TextEditor getEditor() {
        return this.editor;
    }

    @Override
    public boolean checkNextWord(SpellChecker checker) {
        // Options are read anew on each call, so changes made between checks take effect.
        DocumentSettings settings = this.editor.getMainControl().getOptions();
        this.hasPreCheck = settings.isAutoSpell();
        this.tokenBuffer.frozen = settings.isFrozen((WpDocument) this.document);
        RulerView rulerView = (RulerView) EditorHelper.getParentLayout(this.editor);
        boolean IsLayout = settings.isWrapText();
        // && binds tighter than ||, so this is layout-active OR (ruler mode AND a ruler view
        // exists AND its tick size is 3).
        this.tokenBuffer.highlight = this.editor.isLayoutActive() || settings.isRulerModeEnabled() &&
                rulerView != null && rulerView.getTickSize() == 3;
        long selectionStart = this.editor.getSelectionStart();
        long selectionEnd = this.editor.getSelectionEnd();
        ISolidObject[] solidObjects = this.editor.getShapeMediator().getSelectedObjects();
        this.hasSelection = false;
        // A shape selection changes where the check starts: some kinds are deselected, some are
        // entered for editing, and some need the user's consent.
        if (solidObjects != null && solidObjects.length > 0) {
            SolidContentInterface solidContentInterface = solidObjects[0].getDataByPointer();
            // True for a group that is not being edited, for a single non-group object whose
            // content is not TextContent, or for TextContent with layout type 6 while not editing.
            this.hasSelection =
                    (solidObjects[0].isGroup() && !this.editor.getShapeMediator().getView().isEditing()) ||
                            (solidObjects.length == 1 && !solidObjects[0].isGroup() &&
                                    (!(solidContentInterface instanceof TextContent) ||
                                            (solidContentInterface instanceof TextContent &&
                                                    solidObjects[0].getLayoutType() == 6 &&
                                                    !this.editor.getShapeMediator().getView().isEditing())));
            if (this.hasSelection) {
                if (this.editor.getShapeMediator().getCurrentCanvas() != null) {
                    this.editor.getShapeMediator().deSelectAll();
                    // With a canvas the text selection is restored after deselecting; without one
                    // the start collapses to the selection end, so the check begins there.
                    this.editor.select(selectionStart, selectionEnd);
                } else {
                    selectionStart = selectionEnd;
                }
                // Any answer other than 0 aborts; suppressRestore keeps finish from moving the
                // selection.
                if (MessageBox.show("c50797") != 0) {
                    this.suppressRestore = true;
                    return false;
                }
                // Unless the start position's type bits equal this constant, shapes are deselected
                // and refresh resumes. Otherwise the object at that position is reselected, and
                // editing begins in it when it holds text and is not object type 23.
                if (TextEditUtil.getTypeBits(selectionStart) != 5764607523034234880L) {
                    this.editor.getShapeMediator().deSelectAll();
                    ((DocumentPane) this.editor).hideLayoutButton();
                    ((DocumentPane) this.editor).hidePopups();
                    this.editor.unlockRefresh();
                } else {
                    solidObjects[0].setSelected(this.editor.getShapeMediator().getView(), false);
                    solidObjects[0] = BorderUtil.getObjectAt(this.document, selectionStart);
                    if (solidObjects[0] != null && solidObjects[0].getObjectType() != 23) {
                        SolidContentInterface solidContent = solidObjects[0].getDataByPointer();
                        if (solidContent instanceof TextContent) {
                            solidObjects[0].setSelected(this.editor.getShapeMediator().getView(), true);
                            TextContent textContent = (TextContent) solidContent;
                            // In app mode 0, editing begins through the mediator of the parent
                            // ShapeView, and only when that parent has app type 0; in other modes
                            // it uses the editor's own shape view.
                            if (this.editor.getMainControl().appMode == 0) {
                                ShapeView shapeView;
                                Container container = this.editor.getParent();
                                if (container instanceof ShapeView && (shapeView = (ShapeView) container).getAppType() == 0) {
                                    IShapeMediator mediator = shapeView.getMediator();
                                    if (mediator != null && mediator.getView() != null) {
                                        mediator.getView().beginEdit(solidObjects[0], true);
                                    }
                                }
                            } else {
                                this.editor.getShapeMediator().getView().beginEdit(solidObjects[0], true);
                            }
                        }
                    }
                }
            } else if (solidObjects.length > 1) {
                // With several objects selected the check runs on the text selection after
                // deselecting them.
                this.editor.getShapeMediator().deSelectAll();
                ((DocumentPane) this.editor).hideLayoutButton();
                this.editor.unlockRefresh();
            } else if (solidContentInterface instanceof TextContent &&
                    !solidObjects[0].isEditing()) {
                // A single text box not yet in edit mode is entered, and the selection is read
                // again so the check starts inside its text.
                this.editor.getShapeMediator().getView().beginEdit(solidObjects[0], true);
                selectionStart = this.editor.getSelectionStart();
                selectionEnd = this.editor.getSelectionEnd();
            }
        }
        // Stored ranges of kind 1 are created on demand; isMisspelled and the ignore and
        // correction callbacks read and write the same kind.
        if (SpellRangeUtil.getStoredRanges(this.document, selectionStart, 1) == null) {
            SpellRangeUtil.initStoredRanges(this.document, selectionStart, 1);
        }
        long segmentStart = this.document.getAreaStart(selectionStart);
        if (SelectionUtil.isCellBoundary(this.editor.getLayoutData(), selectionStart)) {
            segmentStart = this.adjustForShape(segmentStart);
        }
        // The start is clamped to the area start, which adjustForShape may have moved forward
        // inside a type-23 object.
        long localStart = Math.max(selectionStart, segmentStart);
        // When the area holds at most one position past the start, there is nothing to check: for
        // example, segmentStart 50 with area end 51 gives 50 >= 50 and ends the check.
        if (segmentStart >= this.document.getAreaEnd(localStart) - 1L) {
            ControlSpelling.setIsCheckEnd(true);
            return false;
        }
        this.hasRange = localStart != selectionEnd;
        if (this.hasRange) {
            this.rangeStartMark = this.markTable.addPosition(localStart, true);
            this.rangeEndMark = this.markTable.addPosition(selectionEnd, false);
        }
        long lStart = localStart;
        long lEnd = selectionEnd;
        // With wrap text on, the tested span grows to whole leaf elements: the start of the leaf
        // at localStart and the end of the leaf at selectionEnd.
        if (IsLayout) {
            lStart = this.document.getLeafElement(localStart).getStart(this.document);
            lEnd = this.document.getLeafElement(selectionEnd).getEnd(this.document);
        }
        if (this.hasRange) {
            this.selectionStartMark = this.markTable.addPosition(lStart, true);
            this.selectionEndMark = this.markTable.addPosition(lEnd, false);
        }
        boolean isSuggQuery = false;
        // Each pass restarts the scan at lStart. A second pass happens only after checkRange
        // returned 0, which has cleared hasRange, so the repeat scans without range limits.
        while (true) {
            this.markTable.removePosition(this.startMark);
            this.startMark = this.markTable.addPosition(lStart, false);
            this.markTable.removePosition(this.endMark);
            this.endMark = this.markTable.addPosition(lStart, false);
            String str = this.nextWord();
            if (str == null) {
                ControlSpelling.setIsCheckEnd(true);
                return false;
            }
            // Offsets reported by the checker are relative to this chunk start, plus nStart for
            // any text already cut from the front of str.
            long wordStart = this.markTable.getPosition(this.pendingMark);
            int nStart = 0;
            do {
                checker.check(str);
                if (checker.isErrorFound()) {
                    int offset = checker.getErrorStart();
                    String matchText = checker.getErrorWord();
                    // An empty error word ends the check at once, without setting the end flag.
                    if (matchText == null || matchText.length() < 1) {
                        return false;
                    }
                    // Example: chunk "teh cat" at 100, error "teh" at offset 0 gives 100+0+3+0 =
                    // 103. After cutting, the error "cat" at offset 1 of " cat" with nStart 3
                    // gives 100+1+3+3 = 107.
                    long matchEnd = wordStart + offset + matchText.length() + nStart;
                    // A hit inside styled text leaves the do-while; with isSuggQuery false the
                    // code below then ends the whole check.
                    if (StyledTextUtil.hasStyledRange(this.document, wordStart + offset, matchText.length())) {
                        break;
                    }
                    boolean isMisspelled = this.isMisspelled(matchEnd - matchText.length(), matchEnd);
                    // A tagged error, or one ending before the range end, is cut from str so the
                    // next check call starts after it; nStart keeps the offsets anchored to
                    // wordStart.
                    if (isMisspelled || this.hasRange && matchEnd < selectionEnd) {
                        nStart += offset + matchText.length();
                        str = str.substring(offset + matchText.length());
                    }
                    this.lastResult = this.checkRange(matchEnd, wordStart, isMisspelled);
                    if (this.lastResult < 1) {
                        if (this.lastResult == 0) {
                            isSuggQuery = true;
                            break;
                        }
                        return false;
                    }
                    // Stop on an untagged error. The marks move to the chunk start before
                    // resetState removes pendingMark, because its position must still be readable
                    // here. Queued chunks are dropped, so the next call collects again from that
                    // point.
                    if (!isMisspelled) {
                        this.markTable.removePosition(this.startMark);
                        this.startMark = this.markTable.addPosition(this.markTable.getPosition(this.pendingMark), false);
                        this.markTable.removePosition(this.endMark);
                        this.endMark = this.markTable.addPosition(this.markTable.getPosition(this.pendingMark), false);
                        this.resetState();
                        this.dirty = true;
                        return true;
                    }
                } else if (checker.isSuggestionFound()) {
                    SpellMatch suggestion;
                    ArrayList arrayList = checker.getSuggestions();
                    int index = 0;
                    int count = 0;
                    if (arrayList != null) {
                        count = arrayList.size();
                    }
                    index = 0;
                    while (index < count) {
                        suggestion = (SpellMatch) arrayList.get(index);
                        int matchIndex = suggestion.getOffset();
                        String matchValue = suggestion.getText();
                        long mStart = wordStart + matchIndex + matchValue.length() + nStart;
                        boolean isMisspelled = this.isMisspelled(mStart - matchValue.length(), mStart);
                        if (!isMisspelled) {
                            this.lastResult = this.checkRange(mStart, wordStart, isMisspelled);
                            if (this.lastResult < 1) {
                                if (this.lastResult == 0) {
                                    isSuggQuery = true;
                                    break;
                                }
                                return false;
                            }
                            if (!isMisspelled) {
                                this.markTable.removePosition(this.startMark);
                                this.startMark = this.markTable.addPosition(this.markTable.getPosition(this.pendingMark), false);
                                this.markTable.removePosition(this.endMark);
                                this.endMark = this.markTable.addPosition(this.markTable.getPosition(this.pendingMark), false);
                                this.resetState();
                                this.dirty = true;
                                return true;
                            }
                        }
                        ++index;
                    }
                }
                // While the checker last reported an error and more than one character remains,
                // the shortened str is checked again. Otherwise the next chunk is fetched and
                // nStart resets.
                if (str != null && str.length() > 1 && checker.isErrorFound()) continue;
                str = nextWord();
                wordStart = this.markTable.getPosition(this.pendingMark);
                nStart = 0;
            } while (str != null);
            // Running out of chunks ends the check unless checkRange returned 0, in which case the
            // outer loop rescans.
            if (!isSuggQuery) {
                ControlSpelling.setIsCheckEnd(true);
                this.resetState();
                return false;
            }
            isSuggQuery = false;
        }
    }

    /**
     * Queued chunks are returned first, oldest first, and each one's mark replaces pendingMark.
     * Only when the queue is empty is the next leaf run read at endMark and split by collectWords.
     */
    @Override
    public String nextWord() {
        if (this.pendingOffsets != null && this.pendingOffsets.size() > 0) {
            this.markTable.removePosition(this.pendingMark);
            this.pendingMark = (Integer) this.pendingOffsets.get(0);
            this.pendingOffsets.remove(0);
            return (String) this.pendingWords.remove(0);
        }
        long startPosition = this.markTable.getPosition(this.startMark);
        // Once the scan reaches the area end it restarts from the area start. Example: startMark
        // 500 in area 0–1000 with endMark at 1000 restarts at 0; the next time startMark is 0, so
        // 0 <= 0 returns null.
        if (this.markTable.getPosition(this.endMark) == this.document.getAreaEnd(startPosition)) {
            long segmentStart = this.document.getAreaStart(startPosition);
            if (SelectionUtil.isCellBoundary(this.editor.getLayoutData(), segmentStart) &&
                    segmentStart == this.document.getAreaStart(segmentStart)) {
                segmentStart = this.adjustForShape(segmentStart);
            }
            CellCursor cursor = this.document.createCursor(segmentStart);
            CellCursor lastCursor = cursor;
            boolean SRReadOnly = false;
            ControlManager controlManager = ContentControls.getFormStore(this.document);
            ShapeElement shapeElement = controlManager != null ? controlManager.getControlAt(segmentStart, false) : null;
            // A content control of type 7, or a read-only one while the feature check fails, marks
            // the area start as not checkable.
            if (shapeElement != null && (shapeElement.getType() == 7 ||
                    shapeElement.isReadOnly() && !DocumentViewUtils.isFeatureEnabled(this.editor.getMainControl()))) {
                SRReadOnly = true;
            }
            boolean hasStyledItem = false;
            if (StyledTextUtil.hasStyledItemAt(this.document, segmentStart)) {
                hasStyledItem = true;
            }
            // SRReadOnly and hasStyledItem do not change inside the loop, so when either is set
            // every run is skipped up to the area end.
            while (cursor != null && cursor.getStart() < this.document.getAreaEnd(startPosition) &&
                    (this.isSkippable(cursor.getRun()) || SRReadOnly || hasStyledItem)) {
                segmentStart = cursor.getEnd();
                cursor = cursor.next();
                lastCursor = cursor != null ? cursor : lastCursor;
            }
            // The last non-null cursor is released, because the loop can step the cursor to null.
            CellCursor.release(lastCursor);
            if (startPosition <= segmentStart) {
                return null;
            }
            long position = segmentStart;
            // Leading table-cell leaves are stepped over; a cell that reaches the original start
            // returns null instead.
            for (TextRun run = this.document.getLeafElement(position); DocumentHelper2.isTableCell(this.document, run);
                    run = this.document.getLeafElement(position)) {
                if (run.getEnd(this.document) >= startPosition) {
                    return null;
                }
                position = run.getEnd(this.document);
            }
            this.markTable.removePosition(this.startMark);
            this.startMark = this.markTable.addPosition(position, false);
            this.markTable.removePosition(this.endMark);
            this.endMark = this.markTable.addPosition(position, false);
        }
        this.currentItem = this.document.getLeafElement(this.markTable.getPosition(this.endMark));
        long runStart = this.currentItem.getStart(this.document);
        // With a limited range, checkRange can prompt here; -1 ends the stream, and 0 lets it
        // continue without limits.
        if (this.hasRange) {
            this.lastResult = this.checkRange(runStart, 0L, false);
            if (this.lastResult == -1) {
                return null;
            }
        }
        long runEnd = this.currentItem.getEnd(this.document);
        if (SelectionUtil.isCellBoundary(this.editor.getLayoutData(), runStart) &&
                runStart == this.document.getAreaStart(runStart)) {
            runStart = this.adjustForShape(runStart);
        }
        // A run of length 1 has no checkable text, so the end mark moves past it and the next run
        // is tried by recursion.
        if (this.currentItem.getLength(this.document) == 1L) {
            this.moveEndMark(runEnd);
            return this.nextWord();
        }
        // The run's last position is left out, because the range ends at runEnd - 1.
        this.collectWords(runStart, runEnd - 1L, this.currentItem);
        // A run that yields no usable chunk is also passed over by recursion, so a long stretch of
        // such runs deepens the call stack.
        if (this.pendingWords.size() == 0 || this.pendingWords.get(0) == null || ((String) this.pendingWords.get(0)).length() == 0) {
            this.moveEndMark(runEnd);
            return this.nextWord();
        }
        this.markTable.removePosition(this.pendingMark);
        this.pendingMark = (Integer) this.pendingOffsets.get(0);
        this.pendingOffsets.remove(0);
        this.moveEndMark(runEnd);
        return (String) this.pendingWords.remove(0);
    }

    @Override
    public String peekWord() {
        return null;
    }

    /**
     * Returns 1 while the word lies inside the checked range; at the range end it restores the
     * selection and asks the user, returning 0 to go on with the whole document or -1 to stop.
     */
    private int checkRange(long position, long wordStart, boolean misspelled) {
        long rangeStart = this.markTable.getPosition(this.selectionStartMark);
        long rangeEnd = this.markTable.getPosition(this.selectionEndMark);
        // Each trigger needs hasRange and no shape selection. Example: with rangeEnd 200, a
        // misspelled word ending at 199 meets 199 >= 199 and prompts.
        if ((this.hasRange && position >= rangeEnd - 1L && misspelled
                || this.hasRange && wordStart >= rangeEnd - 1L
                || this.hasRange && wordStart <= rangeStart && this.document.getLeafElement(rangeStart) != this.currentItem
                || this.hasRange && this.editor.getSelectionEnd() > rangeEnd - 1L && misspelled) && !this.hasSelection) {
            // The original span is reselected before the prompt, so the user sees what was
            // checked.
            this.editor.select(this.markTable.getPosition(this.rangeStartMark),
                    this.markTable.getPosition(this.rangeEndMark));
            if (MessageBox.show("c50797") == 0) {
                this.hasRange = false;
                return 0;
            }
            return -1;
        }
        return 1;
    }

    @Override
    public boolean isMisspelledSelection(int index, String word) {
        return this.isMisspelled(this.editor.getSelectionStart(), this.editor.getSelectionEnd());
    }

    /**
     * Text counts as tagged only when collectRanges returns exactly three values and the third is
     * 0 or -2. -2 is the code onIgnoreWord writes; the -1 from onApplyCorrection does not count.
     */
    private boolean isMisspelled(long startOffset, long endOffset) {
        long[] ranges = SpellRangeUtil.collectRanges(this.document, startOffset, endOffset - startOffset, 1);
        if (ranges != null && ranges.length > 2) {
            if (ranges.length == 3 && (ranges[2] == 0L || ranges[2] == -2L)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void onTextInput(int index, String word) {
        this.selectText(index, word.length());
    }

    /**
     * Turns a character index inside the current chunk into document offsets and selects them; the
     * early return compares against the values cached by the previous call.
     */
    private void selectText(int start, int length) {
        long position = this.markTable.getPosition(this.pendingMark);
        if (this.lastStart + position == this.lastStart + start && this.lastLength == length && this.lastSelection == start && this.lastPosition == position) {
            return;
        }
        this.lastStart = start;
        this.lastLength = length;
        this.lastSelection = start;
        this.lastPosition = position;
        int mode = 0;
        // Revision modes 2 and 3 are switched to 0 while selecting and restored afterwards.
        // collectWords does the same, so chunk text and offsets come from the same view of the
        // document.
        if (this.document.isTrackChanges()) {
            mode = this.document.getRevisionMode();
            if (mode == 2 || mode == 3) {
                AttributeSet2 attributeSet2 = new AttributeSet2();
                this.charAttributes.setTrackMode(attributeSet2, 0);
                ((WpDocument) this.document).setDocumentAttributes(attributeSet2, false);
            }
        }
        long selectionAnchor = 0L;
        long selectionEnd = 0L;
        // When runs were left out of the chunk, or changes are tracked, chunk indexes do not match
        // document offsets. Only the lengths of kept runs are counted while walking the runs.
        if (this.changed || this.document.isTrackChanges()) {
            CellCursor cellCursor = this.document.createCursor(position);
            CellCursor lastCursor = cellCursor;
            // Runs that start before the chunk position are passed over first.
            while (cellCursor != null && cellCursor.getStart() < position) {
                cellCursor = cellCursor.next();
                lastCursor = cellCursor != null ? cellCursor : lastCursor;
            }
            long runOffset = 0L;
            long runIncrementalPosition = 0L;
            while (cellCursor != null) {
                TextRun SRun = cellCursor.getRun();
                long SRunLength = SRun.getLength(this.document);
                if (!this.charAttributes.isSkipped(SRun, this.currentItem, this.tokenBuffer, false)) {
                    runIncrementalPosition += SRunLength;
                    if (runIncrementalPosition > start) {
                        // Example: chunk at 100 with runs "ab" (kept), "XY" (skipped) and "cde"
                        // (kept), start 3: counts 2 then 5 > 3, so anchor = 4 + (3 - 2) + 100 =
                        // 105, the "d".
                        selectionAnchor = runOffset + (SRunLength - (runIncrementalPosition - start)) + position;
                        // The run holding the start is counted again by the end loop, so its
                        // length is taken back off here.
                        runIncrementalPosition -= SRunLength;
                        break;
                    }
                }
                runOffset += SRunLength;
                cellCursor = cellCursor.next();
                lastCursor = cellCursor != null ? cellCursor : lastCursor;
            }
            int nEnd = start + length;
            while (cellCursor != null) {
                TextRun SRun = cellCursor.getRun();
                long SRunLength = SRun.getLength(this.document);
                if (!this.charAttributes.isSkipped(SRun, this.currentItem, this.tokenBuffer, false)) {
                    runIncrementalPosition += SRunLength;
                    if (runIncrementalPosition >= nEnd) {
                        // Continuing the example with length 2: nEnd 5 and count 2 + 3 = 5 >= 5,
                        // so end = 4 + (3 - 0) + 100 = 107.
                        selectionEnd = runOffset + (SRunLength - (runIncrementalPosition - nEnd)) + position;
                        break;
                    }
                }
                runOffset += SRunLength;
                cellCursor = cellCursor.next();
                lastCursor = cellCursor != null ? cellCursor : lastCursor;
            }
            CellCursor.release(lastCursor);
        } else {
            // Without skipped runs or tracking, chunk indexes map directly onto the offsets from
            // the chunk start.
            selectionAnchor = position + start;
            selectionEnd = selectionAnchor + length;
        }
        // The caret's enabled flag is forced on only for the select call and then put back as it
        // was.
        boolean enabled = this.editor.getCaret().isEnabledFlag();
        this.editor.getCaret().setEnabledFlag(true);
        this.editor.select(selectionAnchor, selectionEnd);
        this.editor.getCaret().setEnabledFlag(enabled);
        if (this.document.isTrackChanges() && (mode == 2 || mode == 3)) {
            AttributeSet2 attributeSet2 = new AttributeSet2();
            this.charAttributes.setTrackMode(attributeSet2, mode);
            ((WpDocument) this.document).setDocumentAttributes(attributeSet2, false);
        }
        this.editor.updateCaret(false);
    }

    @Override
    public void onIgnoreWord(int index, String word) {
        long selectionStart = this.editor.getSelectionStart();
        long selectionEnd = this.editor.getSelectionEnd();
        SpellRangeUtil.applyRange(this.document, selectionStart, selectionEnd - selectionStart, -2, 1, true);
    }

    @Override
    public void onApplyCorrection(int index, String word) {
        long selectionStart = this.editor.getSelectionStart();
        long selectionEnd = this.editor.getSelectionEnd();
        long startOffset = this.skipTrailingSpaces(selectionStart);
        // The start moves back to the word start before any spaces only when the text from there
        // to the word's end equals the selected text.
        if (startOffset != selectionStart) {
            String selectedText = this.document.getString(selectionStart, selectionEnd - selectionStart);
            if (selectedText != null && selectedText.equals(this.document.getText(startOffset,
                    DocumentViewUtils.findWordEnd(this.editor, startOffset) - startOffset))) {
                selectionStart = startOffset;
            }
        }
        SpellRangeUtil.applyRange(this.document, selectionStart, selectionEnd - selectionStart, -1, 1, true);
        EditorHost editorHost = this.editor.getSpellChecker();
        if (editorHost != null && editorHost instanceof SpellGrammarChecker) {
            ((SpellGrammarChecker) editorHost).setHasPendingWord(true);
            ((SpellGrammarChecker) editorHost).restartIfPending();
        }
    }

    /**
     * Steps back over spaces just before the offset, not past the paragraph start, then returns
     * the word start at that point. Example: offset 10 with spaces at 8 and 9 gives
     * findWordStart(8).
     */
    private long skipTrailingSpaces(long startOffset) {
        long dPos = startOffset;
        char chars = ' ';
        while (dPos > this.document.getParagraphStart(startOffset) && this.document.getCharAt(dPos - 1L) == chars) {
            --dPos;
        }
        return DocumentViewUtils.findWordStart(this.editor, dPos);
    }

    @Override
    public boolean onReplace(int index, int length, String replacement) {
        long startOffset = this.editor.getSelectionStart();
        long endOffset = this.editor.getSelectionEnd();
        boolean SLock = LockedTextHelper.touchesLockMark(this.document, startOffset, endOffset);
        boolean check = SelectionUtil.getSelectionFlag(this.document) == 0;
        if (check || SLock) {
            if (this.dirty) {
                this.dirty = false;
                this.editor.getCaret().clearPending();
            }
            if (this.replaceRange(index, startOffset, endOffset, replacement)) {
                // While suspended, the refresh is left to onResume.
                if (!this.pendingScroll) {
                    this.editor.refresh();
                }
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void onAfterChange(long startOffset, String beforeText, String afterText) {
        Caret caret = this.editor.getCaret();
        if (caret != null) {
            String currentText = caret.getCurrentText();
            if (currentText != null && currentText.endsWith("更改拼写")) {
                this.editor.getSpellService().applyChange(this.editor);
            }
        }
    }

    @Override
    public boolean onDelete(int index, int length) {
        this.selectText(index, length);
        if (this.replaceRange(index, this.editor.getSelectionStart(), this.editor.getSelectionEnd(), "")) {
            this.editor.refresh();
            return true;
        }
        return false;
    }

    /**
     * Returns false without editing when, with handler 1 present, any run in the span has a
     * non-zero special code; the span is then tagged as ignored.
     */
    private boolean replaceRange(int index, long startOffset, long endOffset, String replacement) {
        boolean canReplace = true;
        boolean hasComment = false;
        if (this.document.hasHandler(1)) {
            hasComment = ((CommentManager) this.document.getHandler(1)).hasCommentAt(startOffset);
            if (canReplace) {
                TextRun[] SRunArray = Searcher.getRuns(this.document, startOffset, endOffset - startOffset);
                if (SRunArray != null) {
                    int length = SRunArray.length;
                    AttrStyleManager SRAttrSet = (AttrStyleManager) this.document.getEditor();
                    for (int i = 0; i < length; i++) {
                        if (SRAttrSet.getSpecialCode(SRunArray[i]) != 0) {
                            this.onIgnoreWord(index, "");
                            canReplace = false;
                        }
                    }
                }
            }
        }
        if (canReplace) {
            // Resumes the update tracker that startTimer pauses, before the edit is made.
            this.document.getUpdateTracker().setPaused(false);
            // The open edit is closed and a new one begun, so the replacement forms one edit unit,
            // closed below with its label.
            this.editor.endEdit();
            this.editor.beginEdit();
            TextRun SRun = this.document.getEditRun(startOffset);
            // The inserted text takes the raw attributes of the run at the start merged with that
            // run's own attrs.
            short[] sArray = SprmUtil.copyOf(SRun.getRawAttributes(this.document));
            short[] sArray2 = SRun.getAttrs();
            if (sArray2 != null) {
                sArray = SprmUtil.merge(sArray, sArray2);
            }
            AttributeSet2 attributeSet = new AttributeSet2(sArray);
            this.charAttributes.setStyleData(attributeSet, null);
            this.editor.getCaret().setPosition(startOffset);
            int tMark = 0;
            // With tracking, a mark at the old end is read back after removal, and the replacement
            // is inserted at that position.
            if (this.document.isTrackChanges()) {
                tMark = this.document.getPositionRegistry().addPosition(endOffset, true);
            }
            // With a comment at the start, the new text goes in first and the old text is removed
            // after it. Example: span 10–15 with "abc" inserts at 10 and removes 5 from 13.
            if (hasComment) {
                long SRlength = endOffset - startOffset;
                long deleteStart = startOffset;
                if (replacement != null && replacement.length() > 0) {
                    if (!this.document.isTrackChanges() || tMark == 0) {
                        this.document.insertString(startOffset, replacement, attributeSet);
                    } else {
                        this.document.insertString(this.document.getPositionRegistry().getPosition(tMark), replacement, attributeSet);
                    }
                    deleteStart = startOffset + replacement.length();
                }
                this.document.removeText(deleteStart, SRlength);
                ContentControls.refreshControl(this.document, deleteStart);
            } else {
                if (replacement == null || replacement.length() < 1) {
                    this.document.removeText(startOffset, endOffset - startOffset);
                } else if (this.document.isTrackChanges() || !this.document.replaceString(startOffset, endOffset - startOffset, replacement)) {
                    this.document.removeText(startOffset, endOffset - startOffset);
                    if (this.document.isTrackChanges() && tMark != 0) {
                        this.document.insertString(this.document.getPositionRegistry().getPosition(tMark), replacement, attributeSet);
                    } else {
                        this.document.insertString(startOffset, replacement, attributeSet);
                    }
                }
                ContentControls.refreshControl(this.document, startOffset);
            }
            this.document.getPositionRegistry().removePosition(tMark);
            this.editor.endEdit("更改拼写");
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        this.markTable.removePosition(this.pendingMark);
        this.pendingMark = 0;
        this.markTable.removePosition(this.startMark);
        this.startMark = 0;
        this.markTable.removePosition(this.endMark);
        this.endMark = 0;
        this.lastEnd = -1L;
        if (this.pendingOffsets != null) {
            int size = this.pendingOffsets.size();
            for (int i = 0; i < size; i++) {
                this.markTable.removePosition((Integer) this.pendingOffsets.remove(0));
            }
        }
        if (this.pendingWords != null) {
            this.pendingWords.clear();
        }
        if (!this.suppressRestore) {
            // With a range, the original span is reselected only when it is still non-empty;
            // otherwise the caret range is reset from its dot and mark.
            if (this.hasRange) {
                long selectionStart = this.markTable.getPosition(this.rangeStartMark);
                long selectionEnd = this.markTable.getPosition(this.rangeEndMark);
                if (selectionEnd > selectionStart) {
                    this.editor.select(selectionStart, selectionEnd);
                }
            } else {
                CaretState state = this.editor.getCaret();
                SelectionUtil.resetCaretRange(this.editor, state.getDot(), state.getMark());
            }
        }
        this.markTable.removePosition(this.rangeStartMark);
        this.markTable.removePosition(this.rangeEndMark);
        this.markTable.removePosition(this.selectionStartMark);
        this.markTable.removePosition(this.selectionEndMark);
        this.editor.finishCheck();
        if (ControlSpelling.isCheckEnd() && this.lastResult != -1) {
            MessageBox.show("c10542");
        }
        this.lastStart = -1;
        this.lastLength = -1;
        this.suppressRestore = false;
    }

    @Override
    public void onIdle() {
    }

    public boolean isActive() {
        return true;
    }

    @Override
    public void onSuspend() {
        this.pendingScroll = true;
        this.savedCaretMark = this.markTable.addPosition(this.editor.getSelectionStart(), false);
    }

    @Override
    public void onResume() {
        if (this.pendingScroll) {
            this.pendingScroll = false;
            this.editor.refresh();
            Rectangle rectangle = this.editor.modelToView(this.markTable.getPosition(this.savedCaretMark), false);
            if (rectangle != null) {
                this.editor.scrollRectToVisible(rectangle);
            }
            this.markTable.removePosition(this.savedCaretMark);
        }
    }

    public DocumentModel getDocument() {
        return this.document;
    }

    /**
     * For a type-23 object at the offset whose content is TextContent, the offset moves forward to
     * the content start when that is larger. Example: 40 with content start 52 gives 52.
     */
    private long adjustForShape(long startOffset) {
        long l2 = startOffset;
        ISolidObject object = BorderUtil.getObjectAt(this.document, l2);
        if (object != null && object.getObjectType() == 23) {
            TextContent date = (TextContent) object.getDataByPointer();
            if (date != null) {
                startOffset = l2 = Math.max(date.getStartOffset(), l2);
            }
        }
        return startOffset;
    }

    /**
     * Moves endMark to the given offset. When lastEnd is not past it and it is not the area end,
     * table-cell leaves are stepped over first, stopping at the area end.
     */
    private void moveEndMark(long startOffset) {
        long l2 = startOffset;
        long l3 = startOffset;
        long l4 = this.document.getAreaEnd(l3);
        if (this.lastEnd <= l3 && l3 != l4) {
            TextRun SRun = this.document.getLeafElement(l3);
            if (SRun != null) {
                // Each cell leaf is passed by jumping to its end; a missing leaf or reaching the
                // area end pins the mark to the area end.
                while (DocumentHelper2.isTableCell(this.document, SRun)) {
                    l2 = SRun.getEnd(this.document);
                    SRun = this.document.getLeafElement(l2);
                    if (SRun == null || l2 == l4) {
                        l2 = l4;
                        break;
                    }
                }
            }
            this.markTable.removePosition(this.endMark);
            this.endMark = this.markTable.addPosition(l2, false);
        } else {
            this.markTable.removePosition(this.endMark);
            this.endMark = this.markTable.addPosition(startOffset, false);
        }
    }

    /**
     * Splits the text from startOffset to endOffset into chunks. Each chunk is queued with a mark
     * at its start.
     */
    private void collectWords(long startOffset, long endOffset, TextRun run) {
        this.changed = false;
        CellCursor mark = this.document.createCursor(startOffset);
        CellCursor cellCursor = mark;
        StringBuffer stringBuffer = new StringBuffer();
        int mode = 0;
        if (this.document.isTrackChanges()) {
            mode = this.document.getRevisionMode();
            if (mode == 2 || mode == 3) {
                AttributeSet2 attributeSet2 = new AttributeSet2();
                this.charAttributes.setTrackMode(attributeSet2, 0);
                ((WpDocument) this.document).setDocumentAttributes(attributeSet2, false);
            }
        }
        while (mark != null && mark.getStart() < endOffset) {
            TextRun SRun = mark.getRun();
            boolean skipped = this.charAttributes.isSkipped(SRun, run, this.tokenBuffer, false);
            // changed stays true once any run is left out, so selectText remaps indexes for the
            // whole chunk.
            this.changed = this.changed ? this.changed : skipped;
            boolean splitHere = this.isSkippable(SRun);
            ControlManager controlManager = ContentControls.getFormStore(this.document);
            // The control and styled-item tests use startOffset, which is the start of the chunk
            // being built, not the current run.
            ShapeElement sdtBlock = controlManager != null ? controlManager.getControlAt(startOffset, false) : null;
            if (sdtBlock != null && (sdtBlock.getType() == 7 || sdtBlock.isReadOnly() && !DocumentViewUtils.isFeatureEnabled(this.editor.getMainControl()))) {
                splitHere = true;
            }
            if (StyledTextUtil.hasStyledItemAt(this.document, startOffset) || this.charAttributes.getObjectCode(SRun) == 10001) {
                splitHere = true;
            }
            // Runs left out by isSkipped are dropped but do not split, so text on both sides joins
            // into one chunk; split runs end the chunk.
            if (!splitHere && !skipped) {
                stringBuffer.append(SRun.getString());
            }
            if (splitHere && stringBuffer.length() > 0) {
                this.pendingOffsets.add(Integer.valueOf(this.markTable.addPosition(startOffset, false)));
                this.pendingWords.add(stringBuffer.toString());
                stringBuffer.setLength(0);
            }
            // After a split the next chunk starts at the end of the splitting run. Example: "hel",
            // a field, "lo" gives "hel" at its start and "lo" at the field's end.
            if (splitHere) {
                startOffset = mark.getEnd();
            }
            mark = mark.next();
            cellCursor = mark != null ? mark : cellCursor;
        }
        CellCursor.release(cellCursor);
        // Text still in the buffer after the last run becomes the final chunk.
        if (stringBuffer.length() > 0) {
            this.pendingOffsets.add(Integer.valueOf(this.markTable.addPosition(startOffset, false)));
            this.pendingWords.add(stringBuffer.toString());
        }
        if (this.document.isTrackChanges() && (mode == 2 || mode == 3)) {
            AttributeSet2 attributeSet2 = new AttributeSet2();
            this.charAttributes.setTrackMode(attributeSet2, mode);
            ((WpDocument) this.document).setDocumentAttributes(attributeSet2, false);
        }
    }

    /**
     * A run is excluded and splits chunks when any of these attribute tests hold; the image-style
     * test applies only when hasPreCheck is set.
     */
    private boolean isSkippable(TextRun run) {
        return this.charAttributes.isNoProofRun(run) || this.charAttributes.isHiddenRun(run) || this.charAttributes.isFieldCodeRun(run) || TextEditUtil.hasRunContent(run, this.document) || this.charAttributes.getSpanIndex(run) >= 0 || this.charAttributes.getFlagCount(run) > 0 || (this.hasPreCheck && this.charAttributes.getImageStyle(run) != null) || this.charAttributes.getPinyinElement(run) != null && run.getLength(this.document) >= 1L || this.charAttributes.getKindCode(run) == 1 || this.charAttributes.getKindCode(run) == 2;
    }

    /**
     * Drops pendingMark and every queued chunk with its mark, and clears the selectText cache; the
     * scan marks are kept.
     */
    private void resetState() {
        this.markTable.removePosition(this.pendingMark);
        this.pendingMark = 0;
        if (this.pendingOffsets != null) {
            int size = this.pendingOffsets.size();
            for (int i = 0; i < size; i++) {
                this.markTable.removePosition((Integer) this.pendingOffsets.remove(0));
            }
        }
        if (this.pendingWords != null) {
            this.pendingWords.clear();
        }
        this.lastStart = -1;
        this.lastLength = -1;
    }

    @Override
    public void onHighlightStart(long startOffset, String pattern, int length, boolean highlight) {
        // After dispose the editor is null and the call does nothing.
        if (this.editor == null) {
            return;
        }
        SpellCheckController.highlightMatches(startOffset, pattern, length, highlight, this.editor);
    }

    /**
     * Acts only when the editor's spell checker is a SpellGrammarChecker and the pattern is
     * non-empty, comparing case-insensitively. Table entry 67 holds int triples of offset, length
     * and state; offsets are relative to encodeOffset(entry).
     */
    public static void highlightMatches(long startOffset, String pattern, int length, boolean highlight, TextEditor editor) {
        EditorHost editorHost = editor.getSpellChecker();
        if (editorHost != null && editorHost instanceof SpellGrammarChecker) {
            if (pattern == null || pattern.length() < 1) {
                return;
            }
            String lowerPattern = pattern.toLowerCase();
            editorHost.clearSuggestions();
            String previous = "";
            boolean changed = false;
            WpDocument wpDocument = (WpDocument) editor.getDocument();
            DoorData doorData = wpDocument.getTableData();
            int entryCount = CellLookup.getValueCount(doorData, 67);
            for (int entry = 0; entry < entryCount; entry++) {
                int[] nArray = (int[]) CellLookup.getEntryAt(doorData, 67, entry);
                if (nArray != null) {
                    int rangeCount = nArray.length / 3;
                    long tableId = SpellRangeUtil.encodeOffset(entry);
                    // The last triple of each entry is never visited, because the loop bound is
                    // rangeCount - 1.
                    for (int i = 0; i < rangeCount - 1; i++) {
                        String text = wpDocument.getString(tableId + nArray[i * 3], nArray[i * 3 + 1]);
                        if (text != null && text.length() >= 1) {
                            String lowerText = text.toLowerCase();
                            if (lowerText.indexOf(lowerPattern) >= 0) {
                                // Highlighting turns state 1 into 0 for an exact match unless the
                                // previous text was the same. Example: "the", "the" changes only
                                // the first. Clearing turns state 0 into -1 for any text that
                                // contains the pattern.
                                if (highlight && nArray[i * 3 + 2] == 1 && lowerText.equals(lowerPattern) && !previous.equals(lowerPattern)) {
                                    nArray[i * 3 + 2] = 0;
                                    changed = true;
                                } else if (!highlight && nArray[i * 3 + 2] == 0) {
                                    nArray[i * 3 + 2] = -1;
                                    changed = true;
                                }
                                // previous is reset to empty after Han-initial text, empty text,
                                // or blank text containing a line feed or carriage return;
                                // otherwise it keeps the latest text.
                                if (ChineseUtils.startsWithHan(lowerText.trim().substring(0, 1))) {
                                    previous = "";
                                } else {
                                    previous = lowerText;
                                }
                            } else {
                                if (lowerText.trim() != null && lowerText.trim().length() > 0 && !Character.isWhitespace(lowerText.trim().charAt(0))) {
                                    previous = lowerText;
                                } else if (lowerText.indexOf(10) >= 0 || lowerText.indexOf(13) >= 0) {
                                    previous = "";
                                }
                            }
                        } else {
                            previous = "";
                        }
                    }
                }
            }
            // A repaint and a range refresh happen only when some state changed.
            if (changed) {
                editor.repaint();
                editorHost.refreshRange(0L, 1L);
            }
        }
    }

    /**
     * Removes the marks, stops the timer and nulls the references; apart from the two highlight
     * callbacks, the other methods are not usable afterwards.
     */
    public void dispose() {
        this.markTable.removePosition(this.pendingMark);
        this.markTable.removePosition(this.startMark);
        this.markTable.removePosition(this.endMark);
        if (this.pendingOffsets != null) {
            int size = this.pendingOffsets.size();
            for (int i = 0; i < size; i++) {
                this.markTable.removePosition((Integer) this.pendingOffsets.remove(0));
            }
            this.pendingOffsets = null;
        }
        if (this.pendingWords != null) {
            this.pendingWords.clear();
            this.pendingWords = null;
        }
        this.markTable.removePosition(this.rangeStartMark);
        this.markTable.removePosition(this.rangeEndMark);
        if (this.tokenBuffer != null) {
            this.tokenBuffer.clearEffects();
            this.tokenBuffer = null;
        }
        this.editor = null;
        this.document = null;
        this.markTable = null;
        this.charAttributes = null;
        this.currentItem = null;
        if (this.timer != null) {
            if (this.timer.isRunning()) {
                this.timer.stop();
            }
            this.timer = null;
        }
        this.repaintPending = false;
        this.hasPreCheck = false;
    }

    @Override
    public void onHighlightUpdate(long startOffset, String pattern, int length, boolean highlight) {
        if (this.editor != null) {
            SpellCheckController.highlightMatches(startOffset, pattern, length, highlight, this.editor);
        }
    }

    @Override
    public void startTimer() {
        // Pauses and flushes the update tracker; replaceRange resumes it.
        this.document.getUpdateTracker().setPaused(true);
        this.document.getUpdateTracker().flush();
        if (this.timer == null) {
            // The non-repeating timer is created once; restarting a running timer merges bursts of
            // calls into one refresh 500 ms after the last call.
            this.timer = new Timer(500, this);
            this.timer.setRepeats(false);
        }
        this.repaintPending = true;
        if (this.timer.isRunning()) {
            this.timer.restart();
        } else {
            this.timer.start();
        }
    }

    @Override
    public void run() {
        // Refreshes one unit at the high bits of the caret dot, and only when a refresh is still
        // pending.
        if (this.editor.getSpellChecker() != null && this.repaintPending) {
            long offset = TextEditUtil.highBits(this.editor.getCaret().getDot());
            this.editor.getSpellChecker().refreshRange(offset, 1L);
        }
        this.repaintPending = false;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // run is posted to the event thread and the timer stopped, so each burst gives at most one
        // refresh.
        if (actionEvent.getSource() == this.timer) {
            SwingUtilities.invokeLater(this);
            this.timer.stop();
        }
    }
}
