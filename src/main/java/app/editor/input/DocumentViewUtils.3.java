package app.editor.input;

import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.barcode.ShapeLayoutUtil;
import app.border2.TableHelper;
import app.contentcontrol.ContentControls;
import app.contentcontrol.ShapeElement;
import app.doc.layout.DocumentHelper2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.fields.FieldManager;
import app.hyperlink.LinkController;
import app.shape.draw.ShapeUtil;
import app.style2.TextEditUtil;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayout3;
import app.text.run.CharStyle;
import app.ui.handle.AutoFormatter;
import app.view.ZoomView;
import app.view.layout.SheetContext;
import app.writer.layout.spacing.TextSpacingAdjuster;
import doc.api.model.edit.CaretState;
import doc.api.model.edit.SmartArtData;
import doc.api.model.layout.LayoutNode;
import doc.api.model.text.CellRef;
import doc.api.model.text.DocumentModel;
import doc.api.model.text.TextRun;
import game.commonkit.DlgUtility;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import formula.autocorrect.AutoCorrectData;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;
import text.editing.StyledTextUtil;
import tools.doc.base.entry.EntryIndex;
import tools.doc.base.field.CharInfo;

public final class DocumentViewUtils extends EditorHelper {

    public static boolean caretMoveFlag;
    public static boolean autoCorrectFlag;
    public static boolean autoSave;
    public static boolean autoFixedFlag;
    public static boolean editAllowed = true;


    private static HashMap cache = new HashMap();
    private static int backgroundSetting = -1;
    private static Vector history = new Vector();


    private static void applyCaretMove(long docPos, DocumentModel doc, TextEditor editor) {
        ((DocumentPane) editor).getTabManager().getTabStore().removeTabAt(docPos, doc);
    }

    public static void handleAutoFormat(char typedChar, TextEditor editor, boolean autoEnabled, boolean autoRefresh, long historyPos) {
        CaretState caret = editor.getCaret();
        if (!(caret instanceof CaretPainter) || (editor instanceof ZoomView)) {
            return;
        }
        DocumentModel model = editor.getModel();
        boolean inDoubleQuote = StyledTextUtil.hasStyledItemAt(model, historyPos);
        boolean changed = false;
        if (autoEnabled && editor.isWritable()) {
            long adjusted = caret.getPosition();
            long adjust = 0L;
            // The low 28 bits of the caret position hold the offset; when it is at least 1 and the
            // typed character is not a line break (nor a space in word mode 1), the check point
            // steps back one so it lands on the character just typed.
            if ((adjusted & 0xFFFFFFFL) >= 1L && typedChar != '\r' && typedChar != '\n'
                    && (typedChar != ' ' || editor.getContext().getWordMode() != 1)) {
                adjusted -= 1L;
                adjust = 1L;
            }
            if (autoRefresh) {
                editor.endEdit();
            }
            boolean doAutoCorrect = true;
            AppContext2 context = editor.getContext();
            AutoFormatter autoFormatter = (AutoFormatter) editor.getModel().getPlugin(11);
            if (isBreakChar(typedChar) && !inDoubleQuote) {
                editor.setUpdateEnabled(false);
                autoFormatter.onCharInput(editor, adjusted, typedChar);
                int bracketTypex = EditorHelper.getBracketType(typedChar);
                if (bracketTypex == 0 && EntryIndex.isLatinEntry(editor.getContext())) {
                    // For bracket type 0 with a Latin entry, the formatter is run a second time
                    // one position further on, and the caret is then pulled back by one to offset
                    // what that pass leaves behind.
                    autoFormatter.onCharInput(editor, adjusted + 1L, typedChar);
                    caret.setPosition(caret.getPosition() - 1L);
                }
                editor.setUpdateEnabled(true);
                if (autoFormatter.isPending() || AutoFormatter.dirty) {
                    // The caret is nudged back forward by the one position stepped back above, but
                    // only for line breaks; each of the three flags is cleared before the move and
                    // restored in reverse order after it.
                    if (typedChar == '\r' || typedChar == '\n') {
                        editor.syncCaret();
                        caret.setSuppressed(false);
                        caret.setBlocked(false);
                        caret.setUpdating(false);
                        caret.setPosition(caret.getPosition() + adjust);
                        caret.setUpdating(true);
                        caret.setBlocked(true);
                        caret.setSuppressed(true);
                    }
                    autoFormatter.setModified(false);
                    changed = true;
                    editor.showStatus("自动套用格式");
                }
            }

            // When the formatter is inactive, autocorrect is skipped entirely; only a format
            // change already made above is recorded in history, and only for group G objects.
            if (!autoFormatter.isActive()) {
                if (changed && EditorHelper.isGroupG(editor.getObjectType())) {
                    editor.setDirty(false);
                    editor.getHistory().recordChange(historyPos);
                }
                return;
            }
            long caretPos2 = caret.getPosition();
            long prevPos = caretPos2 - 2;
            long advance = 0L;
            // Space and tab add no advance here; the advance of 1 for them is added further down,
            // only when the text is outside a double quote.
            if (typedChar != ' ' && typedChar != '\t') {
                advance = 1L;
            }
            if (autoRefresh) {
                editor.endEdit();
            }
            if (isBreakChar(typedChar)) {
                if (typedChar == ' ' || typedChar == '\t') {
                    // For space or tab, the correction point moves back one unless it is already
                    // at the start position; in mode 1 a space keeps the current position and only
                    // a tab steps back.
                    if (caretPos2 > getStartPosition(editor.getModel(), caretPos2)) {
                        if (context.mode == 1) {
                            caretPos2 = typedChar == ' ' ? caretPos2 : caretPos2 - 1;
                        } else {
                            caretPos2--;
                        }
                    }
                    if (!inDoubleQuote) {
                        advance += 1L;
                    }
                }
                if (doAutoCorrect) {
                    autoFormatter.symbolMatched = false;
                    if (!inDoubleQuote) {
                        autoFormatter.autoCorrect(editor, caretPos2, typedChar);
                        if (AutoCorrectData.isEnabled(context) && !AutoFormatter.isChanged() && AutoCorrectData.isInlineEnabled(context)) {
                            autoFormatter.autoCorrectWord(editor, caretPos2, typedChar);
                        }
                    } else if (AutoCorrectData.isInlineEnabled(context)) {
                        autoFormatter.autoCorrectWord(editor, caretPos2, typedChar);
                    }
                }
                // The caret is moved past the correction only when something actually changed and
                // suppression is on, and only for a terminator, a sentence end or an unmatched
                // symbol.
                if ((typedChar == '\r' || typedChar == ' ' || typedChar == '\t' || typedChar == '\n'
                        || AutoFormatter.isSentenceEnd(typedChar) || !autoFormatter.symbolMatched)
                        && AutoFormatter.isChanged() && AutoFormatter.isSuppressed()) {
                    editor.syncCaret();
                    caret.setSuppressed(false);
                    caret.setBlocked(false);
                    caret.setUpdating(false);
                    caret.setPosition(caret.getPosition() + advance);
                    caret.setUpdating(true);
                    caret.setBlocked(true);
                    caret.setSuppressed(true);
                }
                if (AutoFormatter.isChanged()) {
                    autoFixedFlag = true;
                    // The IME lock is forced on while the status text is shown, and the previous
                    // value is restored afterwards.
                    boolean canSave = ((DocumentPane) editor).isImeLocked();
                    ((DocumentPane) editor).setImeLocked(true);
                    editor.showStatus("自动更正");
                    ((DocumentPane) editor).setImeLocked(canSave);
                    changed = true;
                    autoFormatter.setChanged(false);
                }
            }
            if (autoRefresh) {
                if (editor.getLayoutView() != null) {
                    editor.getLayoutView().refreshLayout();
                }
            }
            editor.syncCaret();
            if (changed) {
                editor.refreshCaret();
                if (EditorHelper.isGroupG(editor.getObjectType())) {
                    editor.setDirty(false);
                    editor.getHistory().recordChange(historyPos);
                }
            }
        }

        long caretPos = caret.getPosition();
        // Inside a double quote, a letter checks the trailing 6 down to 2 characters of the
        // paragraph against the exception list. For example, with the caret 4 past the paragraph
        // start, the checks are 4, 3 and then 2 characters; the shorter candidates come from
        // trimming the first character of the longer one, and the first match wins.
        if (inDoubleQuote && Character.isLetter(typedChar)) {
            DocumentModel doc = editor.getModel();
            long lineStart = doc.getParaStart(caretPos);
            Vector exceptions = AutoCorrectData.getExceptions(editor.mainControl);
            String candidate = null;
            for (int i = 6; i >= 2; i--) {
                if (i <= caretPos - lineStart) {
                    if (candidate == null) {
                        candidate = doc.getText(caretPos - i, i);
                    } else {
                        candidate = candidate.substring(1);
                    }
                    if (exceptions.contains(candidate)) {
                        editor.endEdit();
                        CellFormat format = doc.getFormat();
                        if (SelectionUtil.isTrackedKind(editor.getObjectType())) {
                            AttributeSet2 attr = new AttributeSet2();
                            format.setAttr305(attr, false);
                            doc.applyAttrs(caretPos - i, i, attr);
                        } else {
                            StyledTextUtil.applyHighlight(doc, caretPos - i, i, format.findStyleIndex(401), editor.mainControl);
                        }
                        editor.syncCaret();
                        editor.showStatus("自动更正");
                        editor.refreshCaret();
                        return;
                    }
                }
            }
        }
    }

    private static boolean isWholeObjectAt(TextEditor editor, long position) {
        DocumentModel doc = editor.getModel();
        TextRun run = doc.findRun(position);
        // A run holding exactly one object matches when the position is its start and position + 1
        // equals run end - 1, so the run's length is 3.
        if (position == run.getStart(doc) && position + 1L == run.getEnd(doc) - 1L) {
            return true;
        }
        // Positions tagged 0x5 in the top bits carry the run start in their high bits; they count
        // as a whole object only when the selected smart art is anchored at this same position.
        if (TextEditUtil.getTagBits(position) == 0x5000000000000000L) {
            long anchor_item = TextEditUtil.highBits(position);
            if (run.getStart(doc) == anchor_item && position + 1L == run.getEnd(doc) - 1L) {
                SmartArtData so = editor.getSelectedJalsaLio();
                return so != null && so.getAnchor() == position;
            }
            return false;
        }
        return false;
    }

    /**
     * Punctuation, whitespace (tab, LF, CR) and the ideographic full stop all end a word and
     * trigger auto-format; the apostrophe appears in the list twice.
     */
    private static boolean isBreakChar(char ch) {
        return ch == '`'
                || ch == '~'
                || ch == '!'
                || ch == '@'
                || ch == '#'
                || ch == '$'
                || ch == '%'
                || ch == '^'
                || ch == '&'
                || ch == '*'
                || ch == '('
                || ch == ')'
                || ch == '_'
                || ch == '-'
                || ch == '+'
                || ch == '='
                || ch == '|'
                || ch == '\\'
                || ch == '{'
                || ch == '['
                || ch == '}'
                || ch == ']'
                || ch == ':'
                || ch == ';'
                || ch == '"'
                || ch == '\''
                || ch == '<'
                || ch == ','
                || ch == '>'
                || ch == '.'
                || ch == '?'
                || ch == ' '
                || ch == 9
                || ch == 0xa
                || ch == '\''
                || ch == 0xd
                || ch == '。';
    }

    private static boolean insertTypedChar(TextEditor editor, long linkPos2, long insertPos, String linkRef, CellRef hl) {
        DocumentModel model = editor.getModel();

        // When a styled item follows the position, the result depends only on whether the whole
        // text is made of CJK ideographs; linkRef must be non-null on this path.
        if (StyledTextUtil.hasStyledItemAt(model, linkPos2 + 1L)) {
            if (linkRef.matches("[一-龥]+")) {
                return true;
            } else {
                return false;
            }
        }
        if (model.isEmpty()) {
            return true;
        }
        if (linkRef != null && linkRef.length() == 1 && linkRef.equals(String.valueOf('\n'))) {
            return true;
        }
        long lineEndOffset = SelectionUtil.getLineEndOffset(editor, linkPos2);
        if (linkPos2 == lineEndOffset - 1L) {
            return true;
        }
        TextRun run_o = model.findRun(linkPos2);
        if (run_o.getEnd(model) == linkPos2 + 1L) {
            return true;
        }
        char ch1 = model.getCharAt(linkPos2);
        if (ch1 == '\u0010') {
            return true;
        }
        // Control characters 0x11 to 0x13, a lone field, the second-to-last offset of a nearby
        // field, and a link start each return false with the caret left on the position.
        if (ch1 == '\u0011' || ch1 == '\u0012' || ch1 == '\u0013') {
            editor.syncCaret();
            editor.getCaret().setPosition(linkPos2);
            return false;
        }
        if (editor.countBetween(linkPos2, 1L) == 1
                && DocumentHelper2.isSupported(model)
                && ((FieldManager) model.getPlugin(5)).fieldAt(linkPos2) != null) {
            editor.syncCaret();
            editor.getCaret().setPosition(linkPos2);
            return false;
        }
        if (DocumentHelper2.isSupported(model)) {
            CharInfo cell = ((FieldManager) model.getPlugin(5)).fieldNear(linkPos2, true);
            if (cell != null) {
                if (linkPos2 == cell.getEndOffset(model) - 2L) {
                    editor.syncCaret();
                    editor.getCaret().setPosition(linkPos2);
                    return false;
                }
            }
        }
        if (linkPos2 == ((LinkController) editor.getModel().getPlugin(4)).findLinkStart(linkPos2, linkPos2)) {
            editor.syncCaret();
            editor.getCaret().setPosition(linkPos2);
            return false;
        } else {
            CellRef ref2 = model.getRunAt(linkPos2).getRef();
            CellFormat format = model.getFormat();
            short shortValue = format.resolveShortValue(ref2, run_o);
            // The resolved short value is copied only when hl is an AttributeSet2; other CellRef
            // types leave it out.
            if (shortValue > 0 && hl instanceof AttributeSet2) {
                format.setShortValue((AttributeSet2) hl, shortValue);
            }
            // The selection to be replaced covers the whole run for flag 277 and attr 282 runs,
            // the run tail for layout bits 2, and the run length for span objects; otherwise only
            // one character, and only for the insert position or printable ASCII.
            if (format.isFlag277(ref2) || format.getAttr282(ref2) > 0) {
                long start2 = model.getRunStart(linkPos2);
                editor.selectRange(start2, model.getRunEnd(linkPos2) - start2, true, false);
                return true;
            } else if (format.getFlags16040(ref2) > 0 && format.getLayoutBits(ref2) == 2) {
                editor.selectRange(linkPos2, TextEditUtil.getRunTrailOffset(model, linkPos2), true, false);
                return true;
            } else if (format.getSpanObject(ref2) != null) {
                editor.selectRange(linkPos2, model.getRunEnd(linkPos2) - model.getRunStart(linkPos2), true, false);
                return true;
            } else {
                // linkRef must be non-empty here because charAt(0) is read from it.
                if (linkPos2 == insertPos || isPrintableAscii(linkRef.charAt(0))) {
                    editor.selectRange(linkPos2, 1L, true, false);
                    return true;
                }
                return true;
            }
        }
    }

    private static boolean isPrintableAscii(char ch) {
        return ch >= ' ' && ch <= '~';
    }

    /**
     * Group G editors read the flag from the parent document view; inline kinds and type 14 ask
     * the system handle for query 39. Everything else gives false.
     */
    public static boolean isTextFlagSet(TextEditor editor) {
        int type = editor.getObjectType();
        if (EditorHelper.isGroupG(type)) {
            DocumentPanel dv = (DocumentPanel) EditorHelper.getParentDocView(editor);
            if (dv != null) {
                return dv.isFlagOn();
            }
        } else if (SelectionUtil.isInlineKind(type) || type == 14) {
            SheetContext di = ShapeUtil.getDocumentOf(editor.getModel());
            if (di != null) {
                CallbackHandler ga = di.getSystemHandle();
                if (ga != null) {
                    return (Boolean) ga.queryValue(39, null);
                }
            }
        }
        return false;
    }

    public static ActionListener getActionListener(TextEditor editor) {
        int type = editor.getObjectType();
        if (EditorHelper.isGroupG(type)) {
            DocumentPanel dv = (DocumentPanel) EditorHelper.getParentDocView(editor);
            if (dv != null) {
                return dv.getListener();
            }
        } else if (SelectionUtil.isInlineKind(type) || type == 14) {
            SheetContext di = ShapeUtil.getDocumentOf(editor.getModel());
            if (di != null) {
                CallbackHandler ga = di.getSystemHandle();
                if (ga != null) {
                    return (ActionListener) ga.queryValue(40, null);
                }
            }
        }
        return null;
    }

    /**
     * Returns two values in dialog units, both scaled by modeFlag; the second also subtracts the
     * spacing b, clamped at 0, and one more unit. If the node is of kind 2, its parent is used
     * instead, when there is one.
     */
    public static float[] computeBoundsOffset(TextEditor editor, long position, int modeFlag) {
        float[] result = new float[2];
        LayoutNode tli = LayoutUtils.getLayoutNode(editor, position, false).getParent();
        if (tli.getKind() == 2) {
            tli = tli.getParent() == null ? tli : tli.getParent();
        }
        int cx = editor.getModel().getFormat().getDepth(editor.getModel().getRun(position).getRef());
        float space;
        if (cx == 2) {
            space = tli.getBottomSpace();
        } else {
            space = tli.getTopSpace() + tli.getBottomSpace();
        }
        float a, b;
        if (cx == 0 || cx == 4) {

            a = tli.getMargin((byte) 1) - 1f;
            b = tli.getTopSpace() + tli.getBottomSpace();
        } else {
            a = tli.getMargin((byte) 0) - 1f;
            b = tli.getInnerHeight() + tli.getOuterHeight();
        }
        result[0] = DlgUtility.toUnitValue((int) (a * modeFlag));
        result[1] = DlgUtility.toUnitValue((int) (a * modeFlag - (b < 0 ? 0 : b))) - 1f;
        return result;
    }

    /**
     * Scans the run containing start for the first character that can begin a word and returns its
     * position, or -1 when there is none. Every exit after the cursor is opened releases the last
     * non-null cursor.
     */
    public static long findWordBoundary(TextEditor editor, long start) {
        DocumentModel doc = editor.getModel();
        CellFormat format = doc.getFormat();
        TextRun first_o = doc.findRun(start);
        if (first_o == null) {
            return -1L;
        }
        long first = first_o.getStart(doc);
        if (hasListItems(doc) && TableHelper.getTableAt(first, doc) != null) {
            return -1L;
        }
        long end = first_o.getEnd(doc) - 1L;
        CellRef first_ref = first_o.getRef();
        TextRun lft = doc.getRunAt(first);
        if (lft != null && !format.isFlag294(lft)) {
            if (format.getKind(lft) > 0 || format.getPatternIndex(lft) > 0) {
                return -1L;
            }
            char firstChar = lft.getText().charAt(0);
            if (isBlankChar(firstChar)) {
                return -1L;
            }
            ISolidObject firstObject = ShapeLayoutUtil.getObjectAt(doc, first);
            if (firstObject != null) {
                // The result of this call is discarded.
                format.isFlag294(lft);
            }
            if (firstObject != null && firstObject.getObjectType() == 28) {
                return first;
            }
        }
        boolean hasBlank = false;
        CellCursor cursor = doc.openCursor(first);
        CellCursor saved = cursor;
        while (cursor != null) {
            if (cursor.getPosition() >= end) {
                break;
            }
            TextRun run_o = cursor.getRun();
            long pos = cursor.getPosition();
            ISolidObject solid_o = ShapeLayoutUtil.getObjectAt(doc, pos);
            CellRef hl = run_o.getRef();
            int formType = format.getAttr16659(hl);
            if (formType > 0) {
                ShapeElement element = ContentControls.getFormStore(doc) == null ? null : ContentControls.getFormStore(doc).getElementAt(pos, true);
                int controlType = element == null ? 0 : element.getType();
                if (controlType != 4 && controlType != 9 && controlType != 1) {
                    if (controlType == 3) {
                        cursor = cursor.next();
                        saved = cursor == null ? saved : cursor;
                        continue;
                    }
                    CellCursor.release(saved);
                    return -1L;
                }
            }
            // Runs whose formatting blocks matching are skipped whole; once a blank has been seen,
            // a skipped run that begins with a blank character ends the search with -1.
            if (format.isFlag294Pair(hl, first_ref)
                    || format.isFlagB(hl)
                    || format.isConflicting(hl, first_ref, new CharStyle())
                    || formType > 0 || format.isFlagD(hl) || format.getAttr282(hl) != 0
                    || format.isFlag277(hl) || format.getSpanObject(hl) != null || SelectionUtil.isPlainRun(run_o)) {
                if (hasBlank) {
                    String rtext = run_o.getText();
                    if (rtext != null && rtext.length() > 0 && isBlankChar(rtext.charAt(0))) {
                        CellCursor.release(saved);
                        return -1L;
                    }
                }
                cursor = cursor.next();
                saved = cursor == null ? saved : cursor;
                continue;
            }
            boolean iswshape = solid_o != null && (solid_o.getObjectType() != 28);
            if (iswshape) {
                hasBlank = true;
                cursor = cursor.next();
                saved = cursor == null ? saved : cursor;
                continue;
            }
            // Object type 14 is listed twice.
            if (solid_o == null || solid_o.getObjectType() == 2 || solid_o.getObjectType() == 0 || solid_o.getObjectType() == 14 || solid_o.getObjectType() == 5 || solid_o.getObjectType() == 6 || solid_o.getObjectType() == 8 || solid_o.getObjectType() == 9 || solid_o.getObjectType() == 11 || solid_o.getObjectType() == 12 || solid_o.getObjectType() == 13 || solid_o.getObjectType() == 14 || solid_o.getObjectType() == 17 || solid_o.getObjectType() == 24 || solid_o.getObjectType() == 28) {
                while (pos < cursor.getEndPosition()) {
                    String charText = doc.getText(pos, 1L);
                    char ch = charText.charAt(0);
                    if (ch == 0x11) {
                        CellCursor.release(saved);
                        return -1L;
                    }
                    if (hasBlank && isBlankChar(ch)) {
                        CellCursor.release(saved);
                        return -1L;
                    }
                    // Space and control characters 7, 12, 14 and 15 are stepped over; only 7 marks
                    // that a blank has been seen.
                    if (charText != null && charText.length() == 1 && (ch == ' ' || ch == 7 || ch == 12 || ch == 14) || (ch == 15)) {
                        if (ch == 7) {
                            hasBlank = true;
                        }
                        pos = pos + 1;
                        continue;
                    }
                    if (doc.getLeftMark(pos) == null && doc.getRightMark(pos) == null) {
                        CellCursor.release(saved);
                        if (charText != null && charText.length() == 1 && charText.charAt(0) == '\n') {
                            return -1L;
                        }
                        FieldManager fn = (FieldManager) doc.getPlugin(5);
                        CharInfo before = fn.fieldNear(pos, false);
                        CharInfo after = fn.fieldAt(pos);
                        // A position with a 'V' field at it and a 'G' field before it does not
                        // count as a word start.
                        if (after != null && before != null && after.getCode() == 'V' && before.getCode() == 'G') {
                            return -1L;
                        }
                        return pos;
                    }
                    if (format.getRunLayoutBits(doc.getRunAt(pos)) == 2) {
                        CellCursor.release(saved);
                        return pos;
                    }
                    pos = pos + 1;
                }
                cursor = cursor.next();
                saved = cursor == null ? saved : cursor;
                continue;
            }
            cursor = cursor.next();
            saved = cursor == null ? saved : cursor;
        }
        CellCursor.release(saved);
        return -1L;
    }


    public static boolean isInEditableRegion(TextEditor editor) {
        if (editor == null) {
            return false;
        }
        final DocumentModel doc = editor.getModel();
        if (doc == null) {
            return false;
        }
        final int kind = EditorHelper.getCellAlignment(doc);
        if (kind == 3 || kind == 4) {
            return false;
        }
        if (!SelectionUtil.isAllowedForKind(editor, kind)) {
            return false;
        }
        TextSpacingAdjuster certOrder = (TextSpacingAdjuster) doc.getPlugin(21);
        return certOrder.needsSpacing(editor);
    }

    /**
     * Same scan as findWordBoundary, but it rejects a start covered by a page layout item or by a
     * layout type 6 object, does not check form controls, and steps over char 15 only where no
     * mark is present.
     */
    public static long findWordStart2(TextEditor editor, long start) {
        DocumentModel doc = editor.getModel();
        CellFormat format = doc.getFormat();
        TextRun first_o = doc.findRun(start);
        if (first_o == null) {
            return -1L;
        }
        long first = first_o.getStart(doc);
        if (hasListItems(doc) && TableHelper.getTableAt(first, doc) != null) {
            return -1L;
        }
        long end = first_o.getEnd(doc) - 1L;
        CellRef first_ref = first_o.getRef();
        TextRun lft = doc.getRunAt(first);
        if (lft != null) {
            Anchor anchor1 = LayoutUtils.findAnchor(editor, first);
            CaretState caret = editor.getCaret();
            if (PageLayout3.getInstance().findItemAtPosition(anchor1, first, caret.getSelectionLock()) != null) {
                return -1L;
            }
            char firstChar = lft.getText().charAt(0);
            if (isBlankChar(firstChar)) {
                return -1L;
            }
            ISolidObject firstObject = ShapeLayoutUtil.getObjectAt(doc, first);
            if (firstObject != null && firstObject.getObjectType() == 28) {
                return first;
            }
            if (firstObject != null && (firstObject.getLayoutType() == 6) && (firstObject.getObjectType() != 2 && firstObject.getObjectType() != 0)) {
                return -1;
            }
        }
        boolean hasBlank = false;
        CellCursor cursor = doc.openCursor(first);
        CellCursor saved = cursor;
        while (cursor != null) {
            if (cursor.getPosition() >= end) {
                break;
            }
            TextRun run_o = cursor.getRun();
            long pos = cursor.getPosition();
            ISolidObject solid_o = ShapeLayoutUtil.getObjectAt(doc, pos);
            CellRef hl = run_o.getRef();
            if (format.isFlag294Pair(hl, first_ref)
                    || format.isFlagB(hl)
                    || format.isFlagD(hl) || format.getAttr282(hl) != 0
                    || format.isFlag277(hl) || format.getSpanObject(hl) != null || SelectionUtil.isPlainRun(run_o)) {
                if (hasBlank) {
                    String rtext = run_o.getText();
                    if (rtext != null && rtext.length() > 0 && isBlankChar(rtext.charAt(0))) {
                        CellCursor.release(saved);
                        return -1L;
                    }
                }
                cursor = cursor.next();
                saved = cursor == null ? saved : cursor;
                continue;
            }
            // Objects of layout type 6 are not counted as blanks here, unlike in findWordBoundary.
            boolean iswshape = solid_o != null && (solid_o.getLayoutType() != 6 && (solid_o.getObjectType() != 28));
            if (iswshape) {
                hasBlank = true;
                cursor = cursor.next();
                saved = cursor == null ? saved : cursor;
                continue;
            }
            if (solid_o == null || solid_o.getObjectType() == 2 || solid_o.getObjectType() == 0 || solid_o.getObjectType() == 14 || solid_o.getObjectType() == 5 || solid_o.getObjectType() == 6 || solid_o.getObjectType() == 8 || solid_o.getObjectType() == 9 || solid_o.getObjectType() == 11 || solid_o.getObjectType() == 12 || solid_o.getObjectType() == 13 || solid_o.getObjectType() == 14 || solid_o.getObjectType() == 17 || solid_o.getObjectType() == 24 || solid_o.getObjectType() == 28) {
                while (pos < cursor.getEndPosition()) {
                    String charText = doc.getText(pos, 1L);
                    char ch = charText.charAt(0);
                    if (hasBlank && isBlankChar(ch)) {
                        CellCursor.release(saved);
                        return -1L;
                    }
                    if (charText != null && charText.length() == 1 && (ch == ' ' || ch == 7 || ch == 12 || ch == 14)) {
                        if (ch == 7) {
                            hasBlank = true;
                        }
                        pos = pos + 1;
                        continue;
                    }
                    if (doc.getLeftMark(pos) == null && doc.getRightMark(pos) == null) {
                        if (ch == 15) {
                            pos = pos + 1L;
                            continue;
                        }
                        CellCursor.release(saved);
                        if (charText != null && charText.length() == 1 && ch == '\n') {
                            return -1L;
                        }
                        return pos;
                    }
                    pos = pos + 1;
                }
                cursor = cursor.next();
                saved = cursor == null ? saved : cursor;
                continue;
            }
            cursor = cursor.next();
            saved = cursor == null ? saved : cursor;
        }
        CellCursor.release(saved);
        return -1L;
    }

}
