package app.export.html;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import org.milato.Element;
import org.milato.io.OutputFormat;

/**
 * Writes a document model out as HTML with a separate CSS stream. Per-export state lives in the
 * fields below, and reset() tears it down when an export ends.
 */
public class WordHtmlExporter
{
    private Element rootElement;
    private app.core.model.DocumentInfo document;
    private emo.doors.DocModel sourceModel;
    private emo.doors.DocModel targetModel;
    private emo.doors.Binder docBinder;
    private emo.interfaces.spreadsheet.ISheet sheet;
    private app.core.model.DocumentContext docContext;
    private HtmlWriter htmlWriter;
    private String outputPath;
    private FileOutputStream htmlStream;
    private FileOutputStream cssStream;
    private app.export.style.css.CssWriter cssWriter = new app.export.style.css.CssWriter();
    private OutputFormat outputFormat;
    private HtmlState exportState;
    private Element currentElement;
    private String[] fontNames;
    private int[] fontIds;
    private emo.doors.IntArray styleIndexes = new emo.doors.IntArray(24);
    private app.util.ObjectList paragraphObjects;
    private app.util.ObjectList runObjects;
    private Vector pendingElements = new Vector<>();
    private Vector pendingStyles = new Vector<>();
    private Element headElement;
    private Element bodyElement;
    private app.render.view.layout.LayoutInfo layoutInfo;
    private app.table.cell.CellRange cellRange;
    private boolean inTable;
    private Vector tableRows;
    private Vector tableCells;
    private Vector tableWidths;
    private Vector tableHeights;
    private Vector tableStyles;
    private app.util.ObjectList tableObjects;
    private boolean inList;
    private Vector listLevels;
    private Vector listStyles;
    private Vector listNumbers;
    private Vector listIds;
    private Vector listItems;
    private Vector listParents;
    private Vector listIndents;
    private Vector listMarkers;
    private Vector styleNames = new Vector<>();
    private app.data.doc.DataNode listData;
    private boolean inField;
    private boolean inHyperlink;
    private Hashtable bookmarkTable;
    private Vector bookmarks;
    private app.util.ObjectList bookmarkStarts;
    private app.util.ObjectList bookmarkEnds;
    private Vector hyperlinks;
    private Vector hyperlinkTargets;
    private app.util.ObjectList hyperlinkStarts;
    private app.util.ObjectList hyperlinkEnds;
    private Vector fields;
    private app.util.ObjectList fieldStarts;
    private app.util.ObjectList fieldEnds;
    private boolean inFootnote;
    private Vector footnotes = new Vector<>();
    private Vector endnotes = new Vector<>();
    private Vector footnoteIds = new Vector<>();
    private Vector endnoteIds = new Vector<>();
    private Vector noteTexts = new Vector<>();
    private Vector noteRefs;
    private Vector noteElements = new Vector<>();
    private boolean inComment;
    private app.data.doc.DataNode commentData;
    private boolean inHeader;
    private boolean inFooter;
    private boolean inTextBox;
    private Vector textBoxes = new Vector<>();
    private app.util.ObjectList textBoxStarts = new app.util.ObjectList();
    private app.util.ObjectList textBoxEnds = new app.util.ObjectList();
    private int textBoxCount;
    private int shapeCount;
    private HtmlNode currentNode;
    private Vector shapes = new Vector<>();
    private boolean hasImages;
    private boolean hasShapes;
    private Vector images;
    private Vector imagePaths;
    private Vector imageWidths;
    private Vector imageHeights;
    private app.util.ObjectList imageObjects;
    private TreeSet usedFonts;
    private app.util.ObjectList commentStarts;
    private app.util.ObjectList commentEnds;
    private Vector comments;
    private Vector commentAuthors;
    private ArrayList sectionList;
    private HashMap sectionMap;
    /**
     * The entry count of kind 48 in targetModel before export. reset() removes every entry at or
     * above this index.
     */
    private int originalListEntryCount;
    /**
     * The entry count of kind 26 in targetModel before export. reset() trims back to it in the
     * same way as the kind 48 entries.
     */
    private int originalStyleEntryCount;
    protected boolean exporting;
    private Calendar calendar;
    protected emo.doors.AttrTable attributeSet;
    private Vector revisions;
    private Vector revisionAuthors;
    private Vector revisionDates;
    private app.table.cell.CellRange selectedRange;
    protected int[][] headerFooterIds;
    private String backgroundColor;
    private Element styleElement;
    protected app.core.model.DocumentElement docElement;
    private emo.system.AppContext appContext;
    private Vector tableOfContents;
    private Vector tocEntries;
    private Vector tocLevels;
    private Vector tocPages;
    private app.util.ObjectList tocObjects;
    private Vector captions;
    private Vector captionLabels;
    private app.util.ObjectList drawingObjects;
    private Element tempElement;

    /**
     * Releases the exporter's resources and clears its cached state.
     */
    private void reset() {
        // Every step runs inside one try. The first exception skips all later steps, so the
        // remaining fields keep their values and the remaining streams stay open.
        try {
            // Trimming needs targetModel, so it must run before targetModel is nulled further
            // down. If targetModel is already null, no entries are removed.
            if (targetModel != null) {
                // drop the entries of kinds 48 and 26 added during the export
                int count48 = targetModel.getCount(48);
                // If the count is equal to or below the baseline, nothing was added and the loop
                // is skipped.
                if (count48 > originalListEntryCount) {
                    // Removal runs from the last index down to the baseline, so each removal
                    // leaves the lower indices in place. For example, a count of 10 and a baseline
                    // of 7 remove indices 9, 8 and 7, leaving 7 entries.
                    for (int index = count48 - 1; index >= originalListEntryCount; index--) {
                        targetModel.removeEntry(48, index);
                    }
                }
                // The count of kind 26 is read fresh, after the kind 48 removals, and trimmed to
                // its own baseline.
                int count26 = targetModel.getCount(26);
                if (count26 > originalStyleEntryCount) {
                    for (int index = count26 - 1; index >= originalStyleEntryCount; index--) {
                        targetModel.removeEntry(26, index);
                    }
                }
            }
            // From here on, references are dropped. A field that was never set stays null and is
            // skipped by its null check.
            attributeSet = null;
            cssWriter = null;
            outputFormat = null;
            document = null;
            docContext = null;
            htmlWriter = null;
            outputPath = null;
            rootElement = null;
            sourceModel = null;
            targetModel = null;
            this.docBinder = null;
            sheet = null;
            // Each stream is closed before its field is nulled. If close throws, the field keeps
            // its stream and the rest of the reset is skipped.
            if (htmlStream != null) {
                htmlStream.close();
                htmlStream = null;
            }
            if (cssStream != null) {
                cssStream.close();
                cssStream = null;
            }
            inTable = false;
            // Each collection below is emptied before its reference is dropped, so anything else
            // still holding that same collection sees it empty.
            if (tableRows != null) {
                tableRows.clear();
                tableRows = null;
            }
            if (tableCells != null) {
                tableCells.clear();
                tableCells = null;
            }
            if (tableWidths != null) {
                tableWidths.clear();
                tableWidths = null;
            }
            if (tableHeights != null) {
                tableHeights.clear();
                tableHeights = null;
            }
            if (tableStyles != null) {
                tableStyles.clear();
                tableStyles = null;
            }
            if (tableObjects != null) {
                tableObjects.clear();
                tableObjects = null;
            }
            // This flag is cleared here while exportState is still set. exportState is disposed
            // and nulled further down, after the list and style state.
            exportState.started = false;
            listData = null;
            inList = false;
            if (listLevels != null) {
                listLevels.clear();
                listLevels = null;
            }
            if (listStyles != null) {
                listStyles.clear();
                listStyles = null;
            }
            if (listNumbers != null) {
                listNumbers.clear();
                listNumbers = null;
            }
            if (listIds != null) {
                listIds.clear();
                listIds = null;
            }
            if (listItems != null) {
                listItems.clear();
                listItems = null;
            }
            if (listParents != null) {
                listParents.clear();
                listParents = null;
            }
            if (listIndents != null) {
                listIndents.clear();
                listIndents = null;
            }
            if (listMarkers != null) {
                listMarkers.clear();
                listMarkers = null;
            }
            // styleNames is dropped without being cleared first, unlike most collections here.
            styleNames = null;
            exportState.continued = false;
            inField = false;
            inHyperlink = false;
            if (bookmarkTable != null) {
                bookmarkTable.clear();
                bookmarkTable = null;
            }
            if (bookmarks != null) {
                bookmarks.clear();
                bookmarks = null;
            }
            if (bookmarkStarts != null) {
                bookmarkStarts.clear();
                bookmarkStarts = null;
            }
            if (bookmarkEnds != null) {
                bookmarkEnds.clear();
                bookmarkEnds = null;
            }
            if (hyperlinkTargets != null) {
                hyperlinkTargets.clear();
                hyperlinkTargets = null;
            }
            if (hyperlinkStarts != null) {
                hyperlinkStarts.clear();
                hyperlinkStarts = null;
            }
            if (hyperlinkEnds != null) {
                hyperlinkEnds.clear();
                hyperlinkEnds = null;
            }
            if (hyperlinks != null) {
                hyperlinks.clear();
                hyperlinks = null;
            }
            if (fields != null) {
                fields.clear();
                fields = null;
            }
            if (fieldStarts != null) {
                fieldStarts.clear();
                fieldStarts = null;
            }
            if (fieldEnds != null) {
                fieldEnds.clear();
                fieldEnds = null;
            }
            inFootnote = false;
            if (footnotes != null) {
                footnotes.clear();
                footnotes = null;
            }
            if (endnotes != null) {
                endnotes.clear();
                endnotes = null;
            }
            if (footnoteIds != null) {
                footnoteIds.clear();
                footnoteIds = null;
            }
            if (endnoteIds != null) {
                endnoteIds.clear();
                endnoteIds = null;
            }
            if (noteTexts != null) {
                noteTexts.clear();
                noteTexts = null;
            }
            if (noteRefs != null) {
                noteRefs.clear();
                noteRefs = null;
            }
            if (noteElements != null) {
                noteElements.clear();
                noteElements = null;
            }
            inComment = false;
            commentData = null;
            inHeader = false;
            inFooter = false;
            inTextBox = false;
            if (textBoxes != null) {
                textBoxes.clear();
                textBoxes = null;
            }
            if (textBoxStarts != null) {
                textBoxStarts.clear();
                textBoxStarts = null;
            }
            if (textBoxEnds != null) {
                textBoxEnds.clear();
                textBoxEnds = null;
            }
            // The counters return to zero, so a later export starts numbering text boxes and
            // shapes again from the start.
            textBoxCount = 0;
            shapeCount = 0;
            currentNode = null;
            if (shapes != null) {
                shapes.clear();
                shapes = null;
            }
            layoutInfo = null;
            currentElement = null;
            fontNames = null;
            fontIds = null;
            if (styleIndexes != null) {
                // IntArray is emptied with reset() rather than clear() before its reference is
                // dropped.
                styleIndexes.reset();
                styleIndexes = null;
            }
            if (paragraphObjects != null) {
                paragraphObjects.clear();
                paragraphObjects = null;
            }
            if (runObjects != null) {
                runObjects.clear();
                runObjects = null;
            }
            if (pendingElements != null) {
                pendingElements.clear();
                pendingElements = null;
            }
            if (pendingStyles != null) {
                pendingStyles.clear();
                pendingStyles = null;
            }
            // exportState has its own dispose() and is only nulled after that call returns.
            if (exportState != null) {
                exportState.dispose();
                exportState = null;
            }
            hasImages = false;
            hasShapes = false;
            if (images != null) {
                images.clear();
                images = null;
            }
            if (imagePaths != null) {
                imagePaths.clear();
                imagePaths = null;
            }
            if (imageWidths != null) {
                imageWidths.clear();
                imageWidths = null;
            }
            if (imageHeights != null) {
                imageHeights.clear();
                imageHeights = null;
            }
            if (imageObjects != null) {
                imageObjects.clear();
                imageObjects = null;
            }
            if (usedFonts != null) {
                usedFonts.clear();
                usedFonts = null;
            }
            if (commentStarts != null) {
                commentStarts.clear();
                commentStarts = null;
            }
            if (commentEnds != null) {
                commentEnds.clear();
                commentEnds = null;
            }
            if (comments != null) {
                comments.clear();
                comments = null;
            }
            if (commentAuthors != null) {
                commentAuthors.clear();
                commentAuthors = null;
            }
            if (sectionMap != null) {
                sectionMap.clear();
                sectionMap = null;
            }
            if (sectionList != null) {
                sectionList.clear();
                sectionList = null;
            }
            // calendar, selectedRange and cellRange are only dropped here; nothing is closed or
            // cleared for them.
            calendar = null;
            if (revisions != null) {
                revisions.clear();
                revisions = null;
            }
            if (revisionAuthors != null) {
                revisionAuthors.clear();
                revisionAuthors = null;
            }
            if (revisionDates != null) {
                revisionDates.clear();
                revisionDates = null;
            }
            selectedRange = null;
            cellRange = null;
            // The nested id arrays are released by dropping the reference, without being walked or
            // cleared.
            if (headerFooterIds != null) {
                headerFooterIds = null;
            }
            headElement = null;
            bodyElement = null;
            backgroundColor = null;
            styleElement = null;
            docElement = null;
            appContext = null;
            if (tableOfContents != null) {
                tableOfContents.clear();
                tableOfContents = null;
            }
            if (tocEntries != null) {
                tocEntries.clear();
                tocEntries = null;
            }
            if (tocLevels != null) {
                tocLevels.clear();
                tocLevels = null;
            }
            if (tocPages != null) {
                tocPages.clear();
                tocPages = null;
            }
            if (tocObjects != null) {
                tocObjects.clear();
                tocObjects = null;
            }
            if (captions != null) {
                captions.clear();
                captions = null;
            }
            if (captionLabels != null) {
                captionLabels.clear();
                captionLabels = null;
            }
            // drawingObjects and tempElement are released through dispose() rather than clear(),
            // each before its field is nulled.
            if (drawingObjects != null) {
                drawingObjects.dispose();
                drawingObjects = null;
            }
            if (tempElement != null) {
                tempElement.dispose();
                tempElement = null;
            }
        } catch (Exception e) {
            // Any exception from the removals, closes, clears or disposes ends the reset here and
            // is logged rather than thrown, so callers never see a failure from reset().
            app.export.util.ErrorLogger.log(e);
        }
    }
}
