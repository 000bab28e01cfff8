/*
 * Reports page, word, character, paragraph and line counts for one TextRange3. Each count passes a
 * copy of the range data to WordCounter, with a mode of 1 when the range's state flag is not -1
 * and 0 otherwise. A separate boolean lives in the document-level attributes: applyFlag writes it
 * and isFlagSet reads it back. The constructor calls applyFlag, so creating an instance changes
 * the document's attributes.
 */
package app.bridge;

import app.api.model.TextStatistics;
import app.attrs.AttributeSet2;
import app.doc.util.TextEditor;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.style2.AttrStyleManager;
import app.quaverio.WordCounter;

/**
 * Text statistics for a page range: counts are delegated to WordCounter, the flag is kept
 * in the document model's attributes.
 */
public class PageRangeInfo implements TextStatistics {

    private TextEditor document;
    private TextRange3 pageRange;

    public PageRangeInfo(TextEditor document, boolean flag, TextRange3 pageRange) {
        this.document = document;
        this.pageRange = pageRange;
        applyFlag(flag);
    }

    @Override
    public int getPageCount() {
        // Of the counts here, only the page count calls DocumentActions.runOnEdt first.
        DocumentActions.runOnEdt(document);
        return WordCounter.countPages(document, this.pageRange.getRangeDataCopy(),
                this.pageRange.getStateFlag() != -1 ? 1 : 0);
    }

    @Override
    public int getMixedCount() {
        return WordCounter.countTotalWords(document, this.pageRange.getRangeDataCopy(),
                this.pageRange.getStateFlag() != -1 ? 1 : 0);
    }

    @Override
    public int getSpacedCharCount(boolean withSpaces) {
        // The character count alone also takes the document flag, which is read afresh on every
        // call.
        boolean flagSet = this.isFlagSet();
        return WordCounter.countCharacters(document, this.pageRange.getRangeDataCopy(),
                this.pageRange.getStateFlag() != -1 ? 1 : 0, withSpaces, flagSet);
    }

    @Override
    public int getParagraphCount() {
        return WordCounter.countParagraphs(document, this.pageRange.getRangeDataCopy(),
                this.pageRange.getStateFlag() != -1 ? 1 : 0);
    }

    @Override
    public int getLineCount() {
        return WordCounter.countLinesInRanges(document, this.pageRange.getRangeDataCopy(),
                this.pageRange.getStateFlag() != -1 ? 1 : 0);
    }

    @Override
    public int getWordCount() {
        return WordCounter.countWordsForRanges(document, this.pageRange.getRangeDataCopy(),
                this.pageRange.getStateFlag() != -1 ? 1 : 0);
    }

    @Override
    public int getCharCount() {
        return WordCounter.countCharsForRanges(document, this.pageRange.getRangeDataCopy(),
                this.pageRange.getStateFlag() != -1 ? 1 : 0);
    }

    @Override
    public void applyFlag(boolean flag) {
        DocumentModel documentModel = document.getDocument();
        // A new attribute set carries just this flag, and that set is what gets applied to the
        // document.
        AttributeSet2 attributeSet = new AttributeSet2();
        documentModel.getStyleManager().setAttrFlag(attributeSet, flag);
        documentModel.setDocumentAttributes(attributeSet, false);
    }

    @Override
    public boolean isFlagSet() {
        DocumentModel documentModel = document.getDocument();
        // Requires the style manager to be an AttrStyleManager and the document model to be a
        // CellRef; otherwise these casts throw ClassCastException.
        return ((AttrStyleManager) documentModel.getStyleManager()).isAttrFlagSet((CellRef) documentModel);
    }
}
