/*
 * Checks spelling and grammar on a low-priority background thread and draws the resulting zigzag
 * underlines during painting. Editor calls such as requestCheck store a range, set pending, clear
 * idle and wake run. run then walks unchecked range triples (start, length, state, where -1 means
 * not yet checked), splits each into sentences, sends them to the spelling or grammar checker and
 * merges the validated results through SpellRangeUtil. paint reads the merged triples to draw
 * underlines, and requests a check of the painted span when none is pending. The stopped, idle,
 * pending and finished flags are shared by both threads, and startChecking must run before any
 * request is served.
 */
package app.spell.check;

import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.attrs.RowSpanElement;
import app.barcode.ShapeLayoutUtil;
import app.border2.TableHelper;
import g.a2.b.spell.SpellRangeUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.TextContent;
import app.style2.CellLookup;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.LayoutUtils;
import app.text.layout3.TextFrame;
import app.geom.render.Bounds;
import app.doc.model.CellRef;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import doc.api.editor.spell.EditorHost;
import doc.api.editor.spell.SpellListener;
import doc.api.editor.spell.SpellStatusSink;
import emo.commonkit.spell.spelling.ControlSpelling;
import emo.commonkit.spell.spelling.GrammarChecker;
import emo.commonkit.spell.spelling.SpellCheckDialog;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.link.ClipItem;
import text.chinese.ChineseUtils;
import tools.text.spell.SpellEngine;

import java.awt.Color;
import java.awt.Graphics;

/**
 * The same object is both the worker that start runs and the host the editor calls from its own
 * thread. Most public methods only flip the shared flags and wake the worker.
 */
public class SpellGrammarChecker extends Thread implements EditorHost {
    /**
     * baseEngine and grammarEngine start as one shared object, so the spelling and grammar passes
     * in checkRange feed text to the same engine. spellEngine and grammarEngineAlt are likewise
     * one object, which getEngine hands out.
     */
    protected static SpellEngine baseEngine = SpellEngine.create();
    protected static SpellEngine grammarEngine = baseEngine;
    protected static SpellEngine spellEngine = SpellEngine.create();
    protected static SpellEngine grammarEngineAlt = spellEngine;

    /**
     * As initialised, both branches and the fallback return the same object, because
     * grammarEngineAlt aliases spellEngine. Types other than 1 and 2 get that object too.
     */
    public static SpellEngine getEngine(int engineType) {
        if (engineType == 1) {
            return spellEngine;
        } else if (engineType == 2) {
            return grammarEngineAlt;
        }
        return spellEngine;
    }

    /**
     * rangeStart and rangeEnd hold the last requested start offset and length. rangeEnd is a
     * length, not an end offset, as both requestCheck and updateFromInput store it.
     */
    private long rangeStart;
    private long rangeEnd;
    /**
     * stopped ends the run loop for good. idle true means no request is outstanding, pending true
     * means a check is wanted, and finished false means runCheck is mid-pass. waitForCancel clears
     * pending and then polls finished.
     */
    private boolean stopped = false;
    private boolean idle = true;
    private boolean pending = false;
    private boolean finished = true;
    private WpDocument document;
    private TextEditor appContext;
    private SpellListener spellListener;
    private SpellListener grammarListener;
    /**
     * Reused buffer for the single state-0 triple that marks a sentence as checked with no
     * findings; applyResults receives this same array each time.
     */
    private transient int[] sentenceRange = new int[3];
    private boolean forceCheck = false;
    /**
     * Zero makes paint draw nothing; onCheckRequest and setStyle set it.
     */
    private byte checkLevel;
    /**
     * Set by detectErrors and read by notifyState: -1 when no stored range arrays exist, 0 when
     * arrays exist but no triple has a positive state, and 1 when some triple does.
     */
    transient byte errorState = -1;
    public static final int TYPE_NONE = -1;
    public static final int TYPE_SPELL = 0;
    public static final int TYPE_GRAMMAR = 1;
    public static final int TYPE_BOTH = 2;
    /**
     * updateFromInput sets this when an edit should trigger a recheck, and restartIfPending acts
     * on it.
     */
    boolean hasPendingWord = false;

    /**
     * Tears the checker down. stopped makes the run loop exit, and notifyAll wakes the loop if it
     * is blocked in wait. With appContext and document nulled, notifyState returns early from then
     * on, so the status sink gets no further updates.
     */
    @Override
    public void reset() {
        stopped = true;
        document = null;
        appContext = null;
        spellListener = null;
        grammarListener = null;
        forceCheck = false;
        synchronized (this) {
            this.notifyAll();
        }
    }

    /**
     * Only prepares the thread; startChecking must call start before any request is served.
     * Minimum priority keeps checking from competing with the editing thread.
     */
    public SpellGrammarChecker(TextEditor appContext) {
        this.appContext = appContext;
        setName("English Speling & Grammar checker");
        setPriority(Thread.MIN_PRIORITY);
        document = (WpDocument) this.appContext.getDocument();
    }

    /**
     * Main loop - processes spell checking requests.
     */
    public void run() {
        // The loop survives a failing pass, because the catch swallows the exception and the loop
        // continues until stopped is set.
        while (!stopped) {
            try {
                synchronized (this) {
                    // Sleeps until a request sets pending and clears idle, or until reset sets
                    // stopped. requestCheck and reset both call notifyAll under this monitor.
                    while ((!pending || idle) && !stopped) {
                        notifyState();
                        wait();
                    }
                }

                if (stopped) {
                    break;
                }

                // Right after waking, idle is false and pending is true, so this reports the busy
                // status 2 before any work starts.
                notifyState();
                // Spelling runs first as level 1, then grammar as level 2. The grammar pass tests
                // pending again, because a waitForCancel during the spelling pass clears it.
                if (appContext.getContext().getOptions().isCheckSpelling() || forceCheck) {
                    if (!idle) {
                        runCheck(1);
                    }
                }
                if (appContext.getContext().getOptions().isCheckGrammar()) {
                    if (pending && !idle) {
                        runCheck(2);
                    }
                }

                // idle is set before detectErrors so that the following notifyState reports the
                // final error state rather than the busy status.
                idle = true;
                detectErrors();
                notifyState();
            } catch (Exception e) {
                // Ignore
            }
        }

        // Reached only once stopped is set. It leaves the flags in the same resting state a new
        // instance has, so waitForCancel and isPending see nothing outstanding.
        notifyState();
        pending = false;
        finished = true;
        idle = true;
    }

    @Override
    public void setListener(SpellListener listener, int type) {
        // Type 1 stores the spelling listener; any other type stores the grammar listener.
        if (type == 1) {
            spellListener = listener;
        } else {
            grammarListener = listener;
        }
    }

    /**
     *
     * @param startPos document position to start checking
     * @param length - length in document to check
     * @return true
     */
    @Override
    public synchronized boolean requestCheck(long startPos, long length) {
        // A newer request overwrites the stored range instead of queueing it, so the next pass
        // uses only the latest start and length.
        this.rangeStart = startPos;
        this.rangeEnd = length;
        idle = false;
        if (!pending) {
            pending = true;
        }
        notifyAll();
        return true;
    }

    /**
     * Waits until thread will notify it's finished
     * @return true
     */
    @Override
    public boolean waitForCancel() {
        // Cancels by clearing pending. applyResults then sets finished after its next merge, which
        // stops checkText and runCheck. sleep is the static Thread.sleep, so each 20 ms poll
        // pauses the calling thread, not this checker. When no pass is running, finished is
        // already true and the loop exits at once.
        if (!pending) return true;
        pending = false;
        while (!finished) {
            try {
                sleep(20);
            } catch (Exception e) {
                // Ignore
            }
        }
        return finished;
    }

    @Override
    public boolean isPending() {
        return pending;
    }

    @Override
    public boolean isIdle() {
        return idle;
    }

    @Override
    public void setIdle(boolean v) {
        idle = v;
    }

    @Override
    public void updateStatus() {
        notifyState();
    }

    @Override
    public void startChecking() {
        // start comes before pending is set, but run still waits while idle is true, so nothing is
        // checked until requestCheck clears idle.
        start();
        pending = true;
    }

    @Override
    public void onCheckRequest(boolean force, int level) {
        // A request at offset 0 with length 1 only seeds runCheck. After the first range, runCheck
        // moves on through findNextError, which scans every area and then the text frames for
        // unchecked triples.
        checkLevel = (byte) level;
        if (force) {
            idle = false;
            requestCheck(0, 1);
        } else {
            // Without force, any running pass is cancelled first, and a new one starts only if
            // spelling or grammar checking is on.
            waitForCancel();
            if (isEnabled(2) || isEnabled(1)) {
                idle = false;
                requestCheck(0, 1);
            }
        }
    }

    @Override
    public boolean isEnabled(int checkType) {
        // Type 1 reports the spelling option or forceCheck, type 2 reports the grammar option, and
        // any other type gives false.
        if (checkType == SpellGrammarChecker.TYPE_GRAMMAR) {
            if (appContext.getContext().getOptions().isCheckSpelling() || forceCheck) {
                return true;
            }
            return false;
        } else if (checkType == SpellGrammarChecker.TYPE_BOTH) {
            return appContext.getContext().getOptions().isCheckGrammar();
        }
        return false;
    }

    public boolean isForceCheck() {
        return forceCheck;
    }

    public void setForceCheck(boolean forceCheck) {
        this.forceCheck = forceCheck;
    }

    /**
     * The document read lock is held for the whole pass. It is released in finally, together with
     * setting finished, even when a step throws.
     */
    private void runCheck(int level) {
        document.lockRead();
        try {
            finished = false;
            long start = rangeStart;
            long end = rangeEnd;
            // First tries the unchecked span that collectRanges reports around the requested
            // start. When there is none, it falls back to the first unchecked triple anywhere.
            long range[] = findErrorRange(start, end, level);
            long currentPos = 1L;
            ISolidObject tfs[] = ShapeLayoutUtil.getObjectsWithContent(document);
            if (range == null) {
                // With no span around the start, currentPos is first the area end plus one. It is
                // replaced by the end of the found range's area when findNextError returns a full
                // triple.
                currentPos += document.getAreaLength(start)
                        + document.getAreaStart(start);
                range = new long[3];
                range[0] = start;
                range[1] = end;
                range[2] = -1L;
                // The triple built just above is discarded; this call's result replaces it.
                range = findNextError(level, tfs);
                if (range != null && range.length > 2) {
                    currentPos = document.getAreaLength(range[0])
                            + document.getAreaStart(range[0]);
                }
            } else {
                currentPos = document.getAreaLength(range[0])
                        + document.getAreaStart(start);
            }
            long prevEndOffset = range[0];
            long prevReachedOffset = range[1];
            // repetitionsCount only grows when both offsets match the previous round, and it is
            // never reset. So the fifth repeat in total ends the pass, whether or not the repeats
            // came back to back.
            int repetitionsCount = 0;
            // Each round checks one unchecked triple and asks for the next. The loop stops when
            // the next triple runs past the area end in currentPos, when idle is set (for instance
            // by a table hit in checkText), or when cancellation sets finished. Example: an area
            // starting at 0 with length 500 gives currentPos 500. [100, 40, -1] ends at 140 and is
            // checked; [480, 30, -1] ends at 510 and ends the loop.
            while (range != null && range[1] + range[0] <= currentPos && !idle && !finished) {
                checkRange(range[0], range[1], level);
                range = findNextError(level, tfs);
                if (range != null) {
                    currentPos = document.getAreaLength(range[0]) + document.getAreaStart(range[0]);
                }
                // give up when the same range keeps coming back
                if (prevEndOffset == range[0] && prevReachedOffset == range[1] && ++repetitionsCount >= 5) {
                    break;
                }
                prevEndOffset = range[0];
                prevReachedOffset = range[1];
            }
        } catch (Exception e) {
            // a failing pass just ends this run
        } finally {
            finished = true;
            document.unlockRead();
        }
        return;
    }

    /**
     * Returns the unchecked span around startPos as a new triple [start, length, -1]. It returns
     * null when the span is already checked or its length is not positive. Stored ranges are
     * created on first use so that collectRanges has data to read.
     */
    private long[] findErrorRange(long startPos, long length, int checkType) {
        long[] range = null;
        int[] storedRanges = SpellRangeUtil.getStoredRanges(
                document,
                startPos,
                checkType);

        if (storedRanges == null) {
            storedRanges = SpellRangeUtil.initStoredRanges(
                    document,
                    startPos,
                    checkType);
        }

        if (storedRanges != null) {
            long spanStart;
            long collected[] = SpellRangeUtil.collectRanges(document, startPos, length, checkType);
            if (collected != null &&
                    collected.length >= 3 &&
                    collected[2] == -1L) {
                // The outer test already requires collected[2] to be -1, so spanStart takes
                // collected[0] and spanLength equals collected[1]. Example: [120, 40, -1] yields
                // [120, 40, -1].
                if (collected[2] <= 0) {
                    spanStart = collected[2] == -1L ? collected[0] : Math.max(startPos, collected[0]);
                } else {
                    spanStart = collected[0];
                }
                long spanLength = collected[1] + collected[0] - spanStart;
                if (spanLength <= 0L) {
                    return null;
                }
                range = new long[3];
                range[0] = spanStart;
                range[1] = spanLength;
                range[2] = -1L;
            }
        }

        return range;
    }


    /**
     * Scans the five document areas in order and returns the first unchecked triple found. Only
     * when every area yields nothing does it search the text frames passed in, each from its
     * content's start offset.
     */
    private long[] findNextError(int checkType, ISolidObject tfs[]) {
        long[] range = null;
        // the five document areas start at multiples of 2^60
        for (int k = 0; k < 5 && range == null; k++) {
            range = findErrorInRange(checkType, 0x1000000000000000L * (long)k);
        }
        if (range == null && tfs != null) {
            long currentPos = 0L;
            for (ISolidObject tf : tfs) {
                TextContent panel = (TextContent) tf.getDataByPointer();
                RowSpanElement spanObj = panel.getContent();
                // This local shadows the document field. It is only null-checked here, and
                // findErrorInRange still reads the field.
                DocumentModel document = panel.getDocumentModel();
                if (spanObj != null && document != null) {
                    range = findErrorInRange(checkType, spanObj.getStartOffset(document));
                    if (range != null) {
                        break;
                    }
                }
            }
        }
        return range;
    }

    /**
     * Stored ranges are int triples relative to offset1, and the first triple whose state is -1 is
     * returned as an absolute [start, length, -1]. Example: offset1 0x1000000000000000 with stored
     * [0, 50, 0, 50, 30, -1] stops at index 5 and returns [offset1 + 50, 30, -1].
     */
    private long[] findErrorInRange(int checkType, long offset1) {
        long[] range = null;
        int[] storedRanges = SpellRangeUtil.getStoredRanges(
                document,
                offset1,
                checkType);
        if (storedRanges == null) {
            storedRanges = SpellRangeUtil.initStoredRanges(
                    document,
                    offset1,
                    checkType);
        }

        if (storedRanges != null) {
            int len = storedRanges.length;
            for (int k = 0; k < len; k++) {
                // Only every third slot, the state, is tested; k-2 and k-1 are then that triple's
                // start and length.
                if (k % 3 == 2 && storedRanges[k] == -1) {
                    range = new long[3];
                    range[0] = offset1 + storedRanges[k-2];
                    range[1] = storedRanges[k-1];
                    range[2] = -1L;
                    break;
                }
            }
        }

        return range;
    }

    private void checkRange(long startPos, long length, int checkType) {
        try {
            // The option is read again here, so a spelling pass is skipped if the option was
            // turned off after runCheck began.
            if (checkType == 1) {
                if (appContext.getContext().getOptions().isCheckSpelling() || forceCheck) {
                    checkText(startPos, length, baseEngine, 1);
                }
            }
            if (checkType == 2)
                if (appContext.getContext().getOptions().isCheckGrammar())
                    checkText(startPos, length, grammarEngine, 2);
        } catch (Exception e) {
            // Any failure here stops the checker for good: with stopped set, run leaves its loop
            // after the current pass instead of waiting again.
            pending = false;
            idle = true;
            stopped = true;
        }
    }

    /**
     * Splits the span into sentences at the engine's boundaries and runs each sentence through
     * runEngine. Findings are converted to absolute offsets before they are merged. Spans without
     * stored ranges are skipped.
     */
    private void checkText(long startPos, long length, SpellEngine engine, int checkType)  {
        int start = 0;
        int end = 0;
        int[] storedRanges = SpellRangeUtil.getStoredRanges(
                document,
                startPos,
                checkType);

        if (storedRanges == null)
            return;
        String text = TextEditUtil.getPlainText(appContext, startPos, length);
        // Text inside a table is not checked here. Its stored ranges for level 1 are cleared and
        // idle is set, which also ends the runCheck loop.
        if (TableHelper.findTableContaining(document, startPos) != null) {
            idle = true;
            SpellRangeUtil.clearStoredRanges(document, startPos, 1);
            return;
        }

        engine.setText(text);
        end = (int) length;
        // first and next give successive boundary offsets into text, with -1 after the last one.
        // Each sentence is the text between two consecutive boundaries. end is the span length, so
        // a start at or past it ends the loop.
        start = engine.first();
        int next = engine.next();
        while (next != -1 && start < end) {
            // applyResults sets finished when pending has been cleared, which is how waitForCancel
            // interrupts a pass between sentences.
            if (finished) {
                break;
            }
            String sentence = text.substring(start, next);
            int[] ranges = null;
            ranges = runEngine(sentence, checkType);
            if (ranges != null && ranges.length >= 3) {
                int rangesLength = ranges.length / 3;
                for (int k = 0; k < rangesLength; k++) {
                    // Engine offsets are relative to the sentence, so adding startPos and the
                    // sentence start makes them absolute. Example: startPos 100 and a sentence at
                    // 20 turn a finding at 5 into 125.
                    ranges[3 * k] += (int)startPos + start;
                }
            } else {
                // With no usable findings, the whole sentence is stored as one state-0 triple,
                // meaning checked and clean.
                this.sentenceRange[0] = (int)startPos + start;
                this.sentenceRange[1] = next - start;
                this.sentenceRange[2] = 0;
                ranges = this.sentenceRange;
            }

            applyResults(ranges, startPos, checkType);
            start = next;
            next = engine.next();
        }
    }

    /**
     * Merges the triples into the stored ranges. It then either signals cancellation or, when this
     * error kind is not hidden, asks the editor to repaint so new underlines appear.
     */
    private void applyResults(int[] ranges, long startPos, int checkType) {
        SpellRangeUtil.mergeRanges(document, startPos, ranges, checkType, true);

        // A pending flag cleared by waitForCancel turns into finished here, which checkText and
        // runCheck test in order to stop.
        if (!pending) {
            finished = true;
        } else if (!isCheckEnabled(appContext.getContext(), checkType)) {
            boolean hasStoredErrors = false;

            int j = 0;
            for (int k = ranges.length; j < k; j += 3) {
                // Any triple with state 0 or above counts, so a sentence checked as clean also
                // triggers the refresh.
                hasStoredErrors = (ranges[j + 2] >= 0);
                if (hasStoredErrors) {
                    break;
                }
            }
            if (hasStoredErrors) {
                appContext.refresh();
            }
        }
    }

    /**
     * Returns true when errors of the given kind are set to be hidden: type 1 reads the
     * hide-spelling option, any other type the hide-grammar option. applyResults refreshes only
     * when this is false.
     */
    public static boolean isCheckEnabled(AppContext2 appContext2, int checkType) {
        if (checkType == 1) {
            return appContext2.getOptions().isHideSpellingErrors();
        } else {
            return appContext2.getOptions().isHideGrammarErrors();
        }
    }

    /**
     * Maps the checker state to sink codes. -1 means stopped or no stored arrays; 0 means nothing
     * to show; 1 means errors exist, or the thread is busy without a pending request; 2 means a
     * requested check is underway. Nothing is reported without appContext, document or a sink.
     */
    private void notifyState() {
        if ((appContext == null) || document == null) {
            return;
        }

        SpellStatusSink sink = appContext.getStatusSink();

        if(sink == null) {
            return;
        }

        if (stopped) {
            sink.setStatus(-1);
            return;
        }
        if (idle) {
            // An array counts as untouched when it is exactly one triple [0, area length, -1] for
            // area k. Status 0 is reported only if every non-null array looks like that. Example:
            // area length 800 stored as [0, 800, -1] passes, while [0, 400, 0, 400, 400, -1] fails
            // on its length.
            if (errorState == 1) {
                boolean f = true;
                DoorData dt = document.getDocument();
                int j = CellLookup.getValueCount(dt, 67);
                int k = 0;
                for (k = 0; k < j; k++) {
                    int err[] = (int[]) CellLookup.getItem(dt, 67, k);
                    if (err != null) {
                        if (err.length > 3 || err[0] != 0 || err[1] != document.getAreaLength(SpellRangeUtil.getAreaOffset(k)) || err[2] != -1) {
                            f = false;
                            break;
                        }
                    }
                }
                if (f) {
                    sink.setStatus(0);
                } else {
                    sink.setStatus(1);
                }
            } else if (errorState == 0) {
                sink.setStatus(0);
            } else {
                sink.setStatus(-1);
            }
        } else {
            if (!idle && pending) {
                sink.setStatus(2);
            } else {
                sink.setStatus(1);
            }
        }
    }

    /**
     * Scans every stored array under key 67 for a triple with a positive state, and returns at the
     * first one with errorState left at 1.
     */
    public void detectErrors() {
        errorState = -1;
        DoorData dt = document.getDocument();
        int j = CellLookup.getValueCount(dt, 67);
        for (int i = 0; i < j; i++) {
            int err[] = (int[]) CellLookup.getItem(dt, 67, i);
            if (err != null) {
                errorState = 0;
                int len = err.length;
                for (int k = 0; k < len; k++) {
                    if (k % 3 == 2 && err[k] > 0) {
                        errorState = 1;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Level 1 asks the spelling checker and level 2 the grammar checker for triples over one
     * sentence; any other level yields null. The output is used only after validateResults accepts
     * it.
     */
    private int[] runEngine(String text, int engine) {
        int[] result = null;
        if (engine == 1) {
            result = ControlSpelling.checkSentence(appContext.getContext(), text);
        } else if (engine == 2) {
            result = GrammarChecker.findRanges(appContext.getContext(), text);
        }
        return validateResults(text, engine, result);
    }

    /**
     * Returns null for results that are empty, not a multiple of three, out of start order,
     * zero-length, past the text end or with a negative state. checkText then marks the sentence
     * as clean instead.
     */
    private int[] validateResults(String text, int engine, int[] result) {
        if (result == null) {
            return null;
        }

        int len = result.length;
        if (len <= 0) {
            return null;
        }
        if (result.length % 3 != 0) {
            return null;
        }

        int textLen = text.length();
        int prev = 0;
        int i = 0;
        int endPos = -1;
        int last = -1;
        for (i = 0; i < len / 3; i++) {
            int pos = result[i * 3];
            endPos = pos + result[i * 3 + 1];
            int pSize = result[i * 3 + 2];
            if (pos < prev || endPos == pos || endPos > textLen || pSize < 0) {
                return null;
            }
            prev = pos;
        }

        // The gaps before the first finding and after the last one are filled with state-0 triples
        // so the sentence is covered to both ends; gaps between findings are left as they are.
        // Example: text length 30 and result [5, 4, 1] becomes [0, 5, 0, 5, 4, 1, 9, 21, 0].
        if (result[0] > 0) {
            int[] leading = new int[3];
            leading[1] = result[0];
            result = TextEditUtil.replaceRange(0, 0, leading, result);
        }

        // endPos still holds the end of the last triple from the loop above.
        if (endPos < textLen) {
            int[] trailing = new int[3];
            trailing[0] = endPos;
            trailing[1] = textLen - endPos;
            result = TextEditUtil.replaceRange(result.length, 0, trailing, result);
        }

        return result;
    }

    @Override
    public void paint(DocumentModel document, Graphics g, LayoutNode node, float x, float y, long spos, long epos, float scale) {
        // Called while text is painted. When no check is pending, it requests one for exactly the
        // painted span, so text scrolled into view starts being checked.
        if (checkLevel == 0) {
            return;
        }
        Container2 cont = node.getContainer();
        if (cont instanceof TextFrame && !((TextFrame) cont).isCheckable()) {
            return;
        }

        if (!isPending()) {
            requestCheck(spos, epos - spos);
        }

        // Grammar lines are drawn first and spelling lines second, so where both mark the same
        // text the spelling line lies on top.
        if (appContext.getContext().getOptions().isCheckGrammar()) {
            if (!appContext.getContext().getOptions().isHideGrammarErrors() && SpellRangeUtil.isEditable(document, spos)) {
                drawUnderlines(node, g, spos, epos, x, y, scale, 2);
            }
        }
        // && binds tighter than ||, so forceCheck alone enables the spelling pass even when
        // spelling is off or its errors are hidden.
        if (appContext.getContext().getOptions().isCheckSpelling() && !appContext.getContext().getOptions().isHideSpellingErrors() || forceCheck) {
            if (SpellRangeUtil.isEditable(document, spos)) {
                drawUnderlines(node, g, spos, epos, x, y, scale, 1);
            }
        }
    }

    /**
     * Fetches the stored triples for the node's span and draws a zigzag under each one whose state
     * is 1 or more. Each line is clipped to the node's offsets and placed using caret bounds at
     * both ends. The original colour is restored in finally, and any exception just ends drawing.
     */
    public void drawUnderlines(LayoutNode node, Graphics g, long spos, long epos, float x, float y, float scale, int checkType) {
        long len = epos - spos;
        long ranges[] = SpellRangeUtil.getRanges(document, node.getAnchorInfo(), spos, len, checkType);
        if (ranges == null || ranges.length == 0) {
            return;
        }
        Color c = g.getColor();
        g.setColor(checkType == 1 ? Color.red : Color.green);
        try {
            long prevSpos = -1L;
            long prevEpos = -1L;
            for (int k = 0, len1 = ranges.length; k < len1; k += 3) {
                long visibleSpos = node.getStartOffset(this.document);
                long visibleEpos = node.getEndOffset(this.document);
                // The walk stops at the first triple starting at or after the node's end, and
                // skips triples ending at or before its start.
                if (ranges[k] >= visibleEpos) {
                    break;
                }
                if (ranges[k+1] + ranges[k] <= visibleSpos) {
                    continue;
                }
                long rangePos = Math.max(visibleSpos, ranges[k]);
                long rangeEpos = Math.min(ranges[k+1] + ranges[k], visibleEpos);
                /* Skip this range */
                if (SpellCheckDialog.isIgnored(this.document.getText(ranges[k], ranges[k+1]))) {
                    continue;
                }

                // States below 1 are unchecked (-1) or clean (0), so only findings are drawn.
                // Spelling findings with state 3 or more are drawn in green instead of red.
                if (ranges[k+2] < 1L || checkType != 1 && checkType != 2)
                    continue;
                if (ranges[k + 2] >= 3L && checkType == 1)
                    g.setColor(Color.green);
                float rightFloat = 0.0f;
                float bottomFloat = 0.0f;
                boolean needMove = false;
                // Skip ranges over runs that are excluded from checking.
                LayoutNode startNode = node.findNode(rangePos);
                LayoutNode loopNode = startNode;
                // When one node holds the whole range, only that node is tested. Otherwise every
                // node from the start node up to those ending by rangeEpos is tested, and a single
                // skippable node hides the whole underline.
                if (loopNode.getStartOffset(this.document) <= rangePos && loopNode.getEndOffset(this.document) >= rangeEpos) {
                    if (isSkippable(loopNode.getAnchorInfo())) {
                        continue;
                    }
                } else {
                    while (loopNode != null && loopNode.getEndOffset(this.document) <= rangeEpos) {
                        needMove = isSkippable(loopNode.getAnchorInfo());
                        if (needMove) {
                            break;
                        }
                        loopNode = loopNode.getNext();
                    }
                    if (needMove) {
                        continue;
                    }
                }
                // Ranges starting with a Han character are drawn only when Asian text checking is
                // on.
                if (appContext.getContext().getOptions().isCheckAsianText() || !ChineseUtils.startsWithHan(this.document.getString(rangePos, 1L))) {
                    Bounds b = node.getCaretBounds(rangePos, false, DrawObjectFactory.defaultInstance());
                    Bounds e = node.getCaretBounds(rangeEpos, true, DrawObjectFactory.defaultInstance());
                    short idx = node.getTextDirection();
                    int contentType = node.getContainer().getType();
                    // Container types 10 and 47 are treated like type 8 for the offset lookups
                    // below. Type 18 uses the x and y passed in directly instead of LayoutUtils
                    // offsets.
                    if (contentType == 10 || contentType == 47) {
                        contentType = 8;
                    }
                    boolean toNextLine = true;
                    // Directions 0 and 1 draw a horizontal line. Directions 2 and 3 draw vertical
                    // lines, with the caret y values giving their extent.
                    if (idx == 0 || idx == 1) {
                        float y1;
                        if (contentType == 18) {
                            // Height minus descent gives the baseline, and the line sits one unit
                            // above it.
                            y1 = y + node.getY() + startNode.getY() + startNode.getHeight() - ((CellRef) startNode).getMetrics().getDescent();
                            y1 -= 1.0f;
                            bottomFloat = x + b.x;
                        } else {
                            y1 = LayoutUtils.getOffset(startNode, contentType, 1) + startNode.getY() + startNode.getHeight()
                                    - ((CellRef) startNode).getMetrics().getDescent();
                            y1 -= 1.0f;
                            bottomFloat = LayoutUtils.getOffset(startNode, contentType, 0) + b.x - node.getX();
                        }
                        float w = e.x - b.x;
                        if (w <= 0.0f) {
                            continue;
                        }
                        // The x values round to the nearest pixel while baseY is truncated; zero
                        // or negative widths were already skipped just above.
                        int x2 = (int) ((bottomFloat + w) * scale + 0.5);
                        int baseY = (int) ((double) (y1 * scale));
                        int startX = (int) (bottomFloat * scale + 0.5);
                        // Each full 4-pixel period draws down 2 and back up 2, and shorter tails
                        // draw partial strokes. Example: startX 10 and x2 20 draw full waves at 10
                        // and 14, then at 18 only a 2-pixel downward stroke to 20, and the loop
                        // stops at 22.
                        while (true) {
                            int x1;
                            int step;
                            if ((x1 = startX) >= x2) break;
                            if (x1 + 1 >= x2) {
                                if (x1 + 1 == x2) {
                                    step = 1;
                                } else {
                                    step = 0;
                                }
                                g.drawLine(x1, baseY, x1 + step, baseY + step);
                            } else if (x1 + 2 >= x2) {
                                if (x1 + 2 == x2) {
                                    step = 2;
                                } else {
                                    step = 1;
                                }
                                g.drawLine(x1, baseY, x1 + step, baseY + step);
                            } else if (x1 + 3 >= x2) {
                                g.drawLine(x1, baseY, x1 + 2, baseY + 2);
                                if (x1 + 3 == x2) {
                                    step = 1;
                                } else {
                                    step = 0;
                                }
                                g.drawLine(x1, baseY, x1 + step, baseY + step);
                            } else if (x1 + 4 > x2) {
                                g.drawLine(x1, baseY, x1 + 2, baseY + 2);
                                g.drawLine(x1, baseY, x1 + 1, baseY + 1);
                            } else {
                                g.drawLine(x1, baseY, x1 + 2, baseY + 2);
                                g.drawLine(x1 + 2, baseY + 2, x1 + 4, baseY + 0);
                            }
                            startX = x1 + 4;
                        }
                    } else if (idx == 2) {
                        // In this direction the caret y grows along the range, so the zigzag runs
                        // down the column at x1, stepping left by 2 and back in each period.
                        // rightFloat is the node's right edge less its ascent and 2 units.
                        if (contentType == 18) {
                            bottomFloat = y + b.y;
                            rightFloat = x + node.getX() + startNode.getX() + startNode.getWidth();
                            rightFloat -= ((CellRef) startNode).getMetrics().getAscent();
                            rightFloat -= 2.0f;
                        } else {
                            rightFloat = LayoutUtils.getOffset(startNode, contentType, 0) + startNode.getX() + startNode.getWidth();
                            rightFloat -= ((CellRef) startNode).getMetrics().getAscent();
                            rightFloat -= 2.0f;
                            bottomFloat = LayoutUtils.getOffset(startNode, contentType, 1) + b.y - node.getY();
                        }
                        float h = e.y - b.y;
                        if (h <= 0.0f) {
                            continue;
                        }
                        float l = bottomFloat;
                        int startY = (int) (bottomFloat * scale + 0.5);
                        int y2 = (int) ((l + h) * scale + 0.5);
                        int x1 = (int) (rightFloat * scale);
                        int x2 = x1 + (int) (((CellRef) startNode).getMetrics().getAscent() * scale);
                        while (true) {
                            int y1;
                            int step;
                            if ((y1 = startY) >= y2) break;
                            if (y1 + 1 >= y2) {
                                if (y1 + 1 == y2) {
                                    step = 1;
                                } else {
                                    step = 0;
                                }
                                g.drawLine(x1, y1, x1 - step, y1 + step);
                            } else if (y1 + 2 >= y2) {
                                if (y1 + 2 == y2) {
                                    step = 2;
                                } else {
                                    step = 1;
                                }
                                g.drawLine(x1, y1, x1 - step, y1 + step);
                            } else if (y1 + 3 >= y2) {
                                g.drawLine(x1, y1, x1 - 2, y1 + 2);
                                if (y1 + 3 == y2) {
                                    step = 1;
                                } else {
                                    step = 0;
                                }
                                g.drawLine(x1, y1, x1 + step, y1 + step);
                            } else if (y1 + 4 > y2) {
                                g.drawLine(x1, y1, x1 - 2, y1 + 2);
                                g.drawLine(x1, y1, x1 - 1, y1 + 1);
                            } else {
                                g.drawLine(x1, y1, x1 - 2, y1 + 2);
                                g.drawLine(x1 - 2, y1 + 2, x1 - 0, y1 + 4);
                            }
                            startY = y1 + 4;
                        }
                    } else if (idx == 3) {
                        // Here the caret y shrinks along the range. The height is b.y minus e.y,
                        // and the zigzag covers bottomFloat minus that height up to bottomFloat,
                        // stepping right by 2 in full periods.
                        if (contentType == 18) {
                            bottomFloat = b.y;
                            bottomFloat = y + bottomFloat - startNode.getY();
                            rightFloat = x + node.getX() + startNode.getX() + startNode.getWidth();
                            rightFloat -= ((CellRef) startNode).getMetrics().getDescent();
                        } else {
                            rightFloat = LayoutUtils.getOffset(startNode, contentType, 0) + startNode.getX() + startNode.getWidth();
                            rightFloat -= ((CellRef) startNode).getMetrics().getDescent();
                            bottomFloat = LayoutUtils.getOffset(startNode, contentType, 1) + b.y - node.getY();
                        }
                        float h = b.y - e.y;
                        if (h <= 0.0f) continue;
                        float l = bottomFloat;
                        int startY = (int) ((l - h) * scale + 0.5);
                        int y2 = (int) (l * scale + 0.5);
                        int x1 = (int) (rightFloat * scale);
                        while (true) {
                            int y1;
                            int step;
                            if ((y1 = startY) >= y2) break;
                            if (y1 + 1 >= y2) {
                                if (y1 + 1 == y2) {
                                    step = 1;
                                } else {
                                    step = 0;
                                }
                                g.drawLine(x1, y1, x1 - step, y1 + step);
                            } else if (y1 + 2 >= y2) {
                                if (y1 + 2 == y2) {
                                    step = 2;
                                } else {
                                    step = 1;
                                }
                                g.drawLine(x1, y1, x1 - step, y1 + step);
                            } else if (y1 + 3 >= y2) {
                                g.drawLine(x1, y1, x1 + 2, y1 + 2);
                                if (y1 + 3 == y2) {
                                    step = 1;
                                } else {
                                    step = 0;
                                }
                                g.drawLine(x1, y1, x1 + step, y1 + step);
                            } else if (y1 + 4 > y2) {
                                g.drawLine(x1, y1, x1 + 2, y1 + 2);
                                g.drawLine(x1, y1, x1 + 1, y1 + 1);
                            } else {
                                g.drawLine(x1, y1, x1 + 2, y1 + 2);
                                g.drawLine(x1 + 2, y1 + 2, x1, y1 + 4);
                            }
                            startY = y1 + 4;
                        }
                    }
                    b.flush();
                    e.flush();
                }
            }
        }
        catch (Exception e) {}
        finally {
            g.setColor(c);
        }
        return;
    }

    @Override
    public void setStyle(byte newLevel) {
        // paint tests the stored level, and 0 turns underline drawing off.
        this.checkLevel = newLevel;
    }

    /**
     * Decides after an edit whether restartIfPending should request a check, and records the
     * edited range once checking is on. A paste, or text ending in a space, newline or carriage
     * return, marks a finished word. Otherwise a single-unit edit that touches an existing finding
     * also marks one.
     */
    public void updateFromInput(long pos, long length, String v, ClipItem clip) {
        if (appContext.getSpellChecker() == null) {
            return;
        }
        if (!(appContext.getContext().getOptions().isCheckGrammar() || appContext.getContext().getOptions().isCheckSpelling()) && !this.forceCheck) {
            return;
        }

        this.rangeStart = pos;
        this.rangeEnd = length;

        if (clip != null) {
            this.hasPendingWord = true;
            return;
        }

        // When v is given, its last character decides. When v is null, the document text at the
        // edited range is read instead, and its buffer is released on both outcomes.
        if (v != null && v.length() >= 1 && v.charAt(v.length() - 1) == ' ' || v != null && v.length() >= 1 && v.charAt(v.length() - 1) == '\n' || v != null && v.length() >= 1 && v.charAt(v.length() - 1) == '\r') {
            hasPendingWord = true;
            return;
        }

        if (v == null) {
            DecodedText val = document.getTextBuffer(pos, length);
            if (val.length() <= 0) {
                return;
            }
            char chr = val.last();
            if (chr == ' ' || chr == '\n' || chr == '\r') {
                hasPendingWord = true;
                DecodedText.release(val);
                return;
            } else {
                DecodedText.release(val);
            }
        }

        // isGrammarEnabled here queries level-1 ranges, and isSpellEnabled below queries level-2
        // ranges. A triple with positive state at pos means the edit touched a finding. If that
        // triple starts right at pos, the one covering pos - 1 is tried as well.
        if (isGrammarEnabled() && length == 1L) {
            long[] p = SpellRangeUtil.collectRanges(document, pos, length, 1);
            hasPendingWord = p != null && p.length >= 3 && p[2] > 0;
            if (hasPendingWord) {
                return;
            }

            if (p != null && p.length >= 3 && p[0] == (int)pos && (int)pos > 0) {
                p = SpellRangeUtil.collectRanges(document, pos - 1, length, 1);
                hasPendingWord = p != null && p.length >= 3 && p[2] > 0;
                if (hasPendingWord) {
                    return;
                }
            }
        }

        if (isSpellEnabled() && length == 1L) {
            long[] p = SpellRangeUtil.collectRanges(document, pos, length, 2);
            hasPendingWord = p != null && p.length >= 3 && p[2] > 0;
            if (hasPendingWord) {
                return;
            }

            if (p != null && p.length >= 3 && p[0] == (int)pos && (int)pos > 0) {
                p = SpellRangeUtil.collectRanges(document, pos - 1, length, 2);
                hasPendingWord = p != null && p.length >= 3 && p[2] > 0;
                if (hasPendingWord) {
                    return;
                }
            }
        }

        // Edits longer than two units keep whatever value hasPendingWord already had; shorter
        // edits that reach this point clear it.
        if (length > 2L) {
            return;
        }

        hasPendingWord = false;
        return;
    }

    /**
     * Replays the range saved by updateFromInput. Clearing idle first lets the run loop proceed
     * once requestCheck wakes it.
     */
    public void restartIfPending() {
        if (hasPendingWord) {
            idle = false;
            requestCheck(rangeStart, rangeEnd);
        }
    }

    public void setHasPendingWord(boolean hasPendingWord) {
        this.hasPendingWord = hasPendingWord;
    }

    public boolean isGrammarEnabled() {
        // Looks up the editor for this document through the navigation service and asks its spell
        // checker about type 1; forceCheck alone also makes the result true.
        if (getDocumentContext() != null && getDocumentContext().getSpellChecker() != null && getDocumentContext().getSpellChecker().isEnabled(1) || forceCheck) {
            return true;
        }
        return false;
    }

    public boolean isSpellEnabled() {
        // Same lookup for type 2, but without the forceCheck shortcut.
        if (getDocumentContext() != null && getDocumentContext().getSpellChecker() != null && getDocumentContext().getSpellChecker().isEnabled(2)) {
            return true;
        }
        return false;
    }

    public boolean hasDocument() {
        // True only when an editor is registered for this document and that editor has a spell
        // checker.
        if (getDocumentContext() == null) {
            return false;
        }
        if (getDocumentContext().getSpellChecker() != null) {
            return true;
        }
        return false;
    }

    private TextEditor getDocumentContext() {
        // Resolved on each call rather than cached, so it follows the document's current
        // registration.
        return EditorHelper.getNavigationService().getEditor(document);
    }

    private boolean isSkippable(TextRun run) {
        int iconType = 0;
        CellFormat propertyTable = document.getEditor();
        String span = run.getText();
        // A run gets no underline when any one of these holds: no-proofing, hidden or field text,
        // depth 19, an object index of 0 or more, a positive flag value, an image style while
        // image runs are skipped, attribute 478 equal to 0, a pinyin element on a non-empty run,
        // or text that is exactly a carriage return or newline.
        return propertyTable.isNoProofing(run) ||
                propertyTable.isHidden(run) ||
                propertyTable.isFieldText(run) ||
                run.getDepth(document) == 19 ||
                propertyTable.getObjectIndex(run) >= 0 ||
                (iconType = propertyTable.getFlags16040(run)) > 0 || appContext.getContext().getOptions().isSkipImageRuns() && propertyTable.getImageStyle(run) != null ||
                propertyTable.getAttr478(run) == 0 ||
                propertyTable.getPinyinElement(run) != null && run.getLength(document) >= 1L ||
                (span != null && (span.equals("\r") || span.equals("\n")));
    }
}
