/*
 * Declares the list-numbering operations that a formatter offers over a DocumentModel: applying,
 * shifting and removing lists over selections of story positions, renumbering list groups,
 * carrying numbering through copy, cut and paste, and computing numbers for one level of a group.
 * Implementations keep numbering consistent as text changes.
 */
package app.list.format;

import app.chart.style2.DocSettingsHolder;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.model.ViewFilter;
import app.doc.util.TextEditor;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import emo.doors.DoorPool;
import java.util.ArrayList;

/**
 * Applies list numbering (bullets, numbered and multi-level lists) to paragraphs and keeps the
 * numbers up to date. CellFormatter implements it.
 */
public interface ListFormatHandler {
    DocumentModel getDocument();

    void suspend();

    void resume();

    void refresh();

    void dispose();

    int getKindZero();

    int getKindOne();

    void prepareRemove(long start, long length);

    long resetAttributesAt(long start, long length);

    int[][] copyRange(DocumentModel doc, long start, long length, ViewFilter viewfilter);

    int[][] cutRange(DocumentModel doc, long start, long length, ViewFilter viewfilter);

    void pasteRange(DocumentModel doc, long start, long length, ViewFilter viewfilter);

    Object getNumberObject(TextRun run, DoorPool info);

    void applyList(TextEditor editor, long[] selection, ParagraphStub paraStyle, Paragraph[] paragraphs);

    /**
     * Takes the same editor, selection, group stub and level styles as applyList, plus reuse,
     * applyMode and paras.
     */
    void applyListFormat(TextEditor editor, long[] selection, ParagraphStub paraStyle, Paragraph[] paragraphs, boolean reuse, int applyMode, DocSettingsHolder paras);

    void shiftLevel(TextEditor editor, long[] selection, boolean forward);

    /**
     * BorderUndo records replay this call with the arguments they stored: the record made before a
     * change (when 1) calls it on undo, and the record made after it (when 2) calls it on redo.
     */
    void renumber(ArrayList indices, boolean force, long[] selection, boolean generateEvent);

    void renumberParagraph(long caret_dot);

    void listsChanged(ArrayList indices, boolean delete);

    void outlineChanged(boolean outlineContentChanged);

    void removeList(long[] selection, boolean generateEvent);

    int[] computeNumbers(ParagraphStub groupStyle, Paragraph[] paraStyles, int groupIdx, byte levelIdx, long range_start, int rvrefid, long position, int length);

    void applyGroupToRange(TextEditor editor, long left, long indent, ParagraphStub groupStyle, Paragraph[] paraStyles, int groupIdx);
}
