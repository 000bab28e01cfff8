package app.style.model;

import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.CellEditor;
import emo.spreadsheet.SheetContent;

import app.attrs.base.chars.CharInfo;
import app.attrs.core.AttributeSet2;
import app.hyperlink.dialog.BorderState;
import app.format.CellStyle;
import app.format2.IntList;
import app.graphics.model.config.DefaultValues;
import app.document.format.MathFont;
import doc.parse.rtf.ShapeNode;
import app.export.html.FieldState;
import app.style.ids.IdAllocator;
import app.drawing.reader.ObjectLayouter;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.docx.drawing.DrawingReader;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds many working collections and references. After dispose() nearly every field is null, so
 * the instance cannot be reused, and dereferencing a released field fails with
 * NullPointerException.
 */
public class DrawingSink {
    private String label;
    public DrawingContext context;
    protected DoorData defaultStyle;
    protected DoorData docModel;
    protected WpDocument context2;
    protected AttrStyleManager tableModel;
    protected AttrTable docModel2;
    protected Relationships currentContainer;
    private Relationships fontRels;
    private Relationships columnScroller;
    private Relationships commentSource;
    protected ShapeNode textState = new ShapeNode();
    private StringBuffer textBuffer = new StringBuffer();
    protected AttributeSet2 defaultAttrs = new AttributeSet2(DefaultValues.DEFAULTS);
    private AttributeOps attrOps;
    private Vector nodeList = new Vector<>();
    private Vector entryList = new Vector<>();
    private Vector pendingItems = new Vector<>();
    private Vector collectedItems = new Vector<>();
    private IntList styleList;
    private Vector displayItems = new Vector<>();
    private CellEditor editor;
    private AttributeStore attributeStore;
    private IntList fillStyle = new IntList();
    private IntList lineStyle = new IntList();
    private SheetContent sheetContent;
    private DoorData doorSource;
    private Vector tempList = new Vector<>();
    private IntList textStyle = new IntList();
    private Vector segmentList = new Vector<>();
    private Vector rowList;
    private Vector colList = new Vector<>();
    private IntList borderStyle;
    private CellStyle cellStyle;
    private Vector zoneList = new Vector<>();
    private MathFont mathFont;
    private Hashtable indexMap = new Hashtable<>();
    private Hashtable nameMap = new Hashtable<>();
    private Vector partList = new Vector<>();
    private Vector gapList = new Vector<>();
    private Vector blockList = new Vector<>();
    private Vector linkList = new Vector<>();
    private Hashtable keyMap = new Hashtable<>();
    private Hashtable valueMap = new Hashtable<>();
    private Hashtable lookupMap = new Hashtable<>();
    private Vector queueList = new Vector<>();
    public Vector publicList = new Vector<>();
    private Vector stackList = new Vector<>();
    private Vector tagList = new Vector<>();
    public Vector exportList = new Vector<>();
    private Vector idList = new Vector<>();
    private ArrayList rowsList = new ArrayList<>();
    protected IdAllocator allocator = new IdAllocator();
    private FieldState fieldState;
    private CharInfo charInfo;
    private Vector runList = new Vector<>();
    private Vector frameList = new Vector<>();
    private Vector groupList = new Vector<>();
    private Hashtable aliasMap = new Hashtable<>();
    private Vector markList = new Vector<>();
    private Vector lineList = new Vector<>();
    private Vector offsetList = new Vector<>();
    private Hashtable startMap = new Hashtable<>();
    private Hashtable endMap = new Hashtable<>();
    private Vector borderList = new Vector<>();
    private Vector columnList = new Vector<>();
    private BorderState borderState;
    private Vector cellList = new Vector<>();
    private IntList paraStyle = new IntList();
    private Vector nodeRefs = new Vector<>();
    private Vector stackItems = new Vector<>();
    private Vector spanList = new Vector<>();
    private Hashtable styleMap = new Hashtable<>();
    private IntList leftStyle = new IntList();
    private IntList rightStyle = new IntList();
    private ShapeStyle shapeStyle;
    private DrawingReader drawingReader;
    private boolean[] flagArray = new boolean[7];
    private Vector bracketList = new Vector<>();
    private IntList bottomStyle = new IntList();
    private IntList shadowStyle = new IntList();
    private Vector objectList = new Vector<>();
    private Vector rangeList = new Vector<>();
    private Vector itemList = new Vector<>();
    private Hashtable indexLookup = new Hashtable<>();
    private Vector fieldList = new Vector<>();
    private Hashtable idMap = new Hashtable<>();
    private AttributeSet2 attrSet = new AttributeSet2(DefaultValues.DEFAULTS);
    private IntList hatchStyle = new IntList();
    private Vector boxList = new Vector<>();
    private Vector elementList = new Vector<>();
    private Vector nameList;
    private Vector anchorList;
    private IntList outlineStyle = new IntList();
    private IntList frameStyle = new IntList();
    private AttributeSet2 surfaceAttrs;
    private Vector textRuns;
    private boolean[] flagsA;
    private boolean[] flagsB;
    private int[] intArray;
    private float[] floatArray;
    private Color[] colorArray;
    private int[] intArray2;
    private float[] floatArray2;
    private Color[] colorArray2;
    private Vector cellDataList = new Vector<>();
    private Vector cellRefList = new Vector<>();
    private Vector grid = new Vector<>();
    private Vector bookmarkQueue = new Vector<>();
    private IntList cellMarks = new IntList();
    private AttributeSet2 textAttrs = new AttributeSet2(DefaultValues.DEFAULTS);
    private Vector nestedList = new Vector<>();

    /**
     * Releases every collection and reference held by this sink; failures are logged.
     */
    public void dispose() {
        try {
            // This call must run while docModel still holds its reference. Moving it below the
            // assignment that nulls docModel would pass null instead of the document model.
            ObjectLayouter.clearFcReadFlags(docModel);
            // Runs after the read flags are cleared and before any field below is nulled. It
            // touches only fields that this method does not, so its position among the other steps
            // does not change their outcome.
            clearTransientState();
            label = null;
            context = null;
            defaultStyle = null;
            docModel = null;
            context2 = null;
            tableModel = null;
            docModel2 = null;
            textBuffer = null;
            defaultAttrs = null;
            textAttrs = null;
            // The shape node is cleared before the reference is dropped, so any other holder of
            // the same node sees it emptied.
            if (textState != null) {
                textState.clear();
                textState = null;
            }
            // Relationships objects are released rather than cleared before the reference is
            // dropped.
            if (currentContainer != null) {
                currentContainer.release();
                currentContainer = null;
            }
            if (fontRels != null) {
                fontRels.release();
                fontRels = null;
            }
            if (columnScroller != null) {
                columnScroller.release();
                columnScroller = null;
            }
            if (commentSource != null) {
                commentSource.release();
                commentSource = null;
            }
            // The allocator is reset before the field is dropped, so a holder sharing it sees it
            // in its reset state.
            if (allocator != null) {
                allocator.reset();
                allocator = null;
            }
            // Each collection is emptied before its field is dropped, so any other object sharing
            // the instance sees it empty too. The null checks skip fields that start null or were
            // already released. On a second call every guarded step is skipped, and the plain
            // assignments just repeat.
            if (rowsList != null) {
                rowsList.clear();
                rowsList = null;
            }
            if (blockList != null) {
                blockList.clear();
                blockList = null;
            }
            if (linkList != null) {
                linkList.clear();
                linkList = null;
            }
            if (partList != null) {
                partList.clear();
                partList = null;
            }
            if (gapList != null) {
                gapList.clear();
                gapList = null;
            }
            if (indexMap != null) {
                indexMap.clear();
                indexMap = null;
            }
            if (nameMap != null) {
                nameMap.clear();
                nameMap = null;
            }
            if (keyMap != null) {
                keyMap.clear();
                keyMap = null;
            }
            if (valueMap != null) {
                valueMap.clear();
                valueMap = null;
            }
            if (lookupMap != null) {
                lookupMap.clear();
                lookupMap = null;
            }
            if (queueList != null) {
                queueList.clear();
                queueList = null;
            }
            // publicList and exportList are public, so outside code may hold the same instances.
            // Clearing them before dropping the fields leaves such holders with empty lists rather
            // than the old contents.
            if (publicList != null) {
                publicList.clear();
                publicList = null;
            }
            if (stackList != null) {
                stackList.clear();
                stackList = null;
            }
            if (tagList != null) {
                tagList.clear();
                tagList = null;
            }
            if (exportList != null) {
                exportList.clear();
                exportList = null;
            }
            if (idList != null) {
                idList.clear();
                idList = null;
            }
            if (bookmarkQueue != null) {
                bookmarkQueue.clear();
                bookmarkQueue = null;
            }
            if (cellMarks != null) {
                cellMarks.clear();
                cellMarks = null;
            }
            // These references are dropped without clearing the objects they point to, so other
            // holders keep them intact.
            fieldState = null;
            charInfo = null;
            if (runList != null) {
                runList.clear();
                runList = null;
            }
            if (frameList != null) {
                frameList.clear();
                frameList = null;
            }
            if (groupList != null) {
                groupList.clear();
                groupList = null;
            }
            if (aliasMap != null) {
                aliasMap.clear();
                aliasMap = null;
            }
            if (markList != null) {
                markList.clear();
                markList = null;
            }
            if (offsetList != null) {
                offsetList.clear();
                offsetList = null;
            }
            if (startMap != null) {
                startMap.clear();
                startMap = null;
            }
            if (endMap != null) {
                endMap.clear();
                endMap = null;
            }
            if (borderList != null) {
                borderList.clear();
                borderList = null;
            }
            if (columnList != null) {
                columnList.clear();
                columnList = null;
            }
            if (lineList != null) {
                lineList.clear();
                lineList = null;
            }
            if (nestedList != null) {
                nestedList.clear();
                nestedList = null;
            }
            borderState = null;
            if (cellList != null) {
                cellList.clear();
                cellList = null;
            }
            if (paraStyle != null) {
                paraStyle.clear();
                paraStyle = null;
            }
            if (nodeRefs != null) {
                nodeRefs.clear();
                nodeRefs = null;
            }
            if (stackItems != null) {
                stackItems.clear();
                stackItems = null;
            }
            if (spanList != null) {
                spanList.clear();
                spanList = null;
            }
            if (styleMap != null) {
                styleMap.clear();
                styleMap = null;
            }
            if (leftStyle != null) {
                leftStyle.clear();
                leftStyle = null;
            }
            if (rightStyle != null) {
                rightStyle.clear();
                rightStyle = null;
            }
            if (drawingReader != null) {
                drawingReader.release();
                drawingReader = null;
            }
            if (bracketList != null) {
                bracketList.clear();
                bracketList = null;
            }
            if (bottomStyle != null) {
                bottomStyle.clear();
                bottomStyle = null;
            }
            if (shadowStyle != null) {
                shadowStyle.clear();
                shadowStyle = null;
            }
            if (objectList != null) {
                objectList.clear();
                objectList = null;
            }
            if (rangeList != null) {
                rangeList.clear();
                rangeList = null;
            }
            if (itemList != null) {
                itemList.clear();
                itemList = null;
            }
            if (indexLookup != null) {
                indexLookup.clear();
                indexLookup = null;
            }
            if (fieldList != null) {
                fieldList.clear();
                fieldList = null;
            }
            if (idMap != null) {
                idMap.clear();
                idMap = null;
            }
            // nameList and anchorList have no initializer in this class, so they may still be null
            // here even on a first call.
            if (nameList != null) {
                nameList.clear();
                nameList = null;
            }
            if (anchorList != null) {
                anchorList.clear();
                anchorList = null;
            }
            // These two IntList fields are released, while the other IntList fields are cleared.
            if (outlineStyle != null) {
                outlineStyle.release();
                outlineStyle = null;
            }
            if (frameStyle != null) {
                frameStyle.release();
                frameStyle = null;
            }
            // shapeStyle and mathFont are dropped as plain references with no cleanup call.
            // flagArray and attrSet are dropped the same way.
            shapeStyle = null;
            mathFont = null;
            flagArray = null;
            attrSet = null;
            if (hatchStyle != null) {
                hatchStyle.clear();
                hatchStyle = null;
            }
            if (boxList != null) {
                boxList.clear();
                boxList = null;
            }
            if (elementList != null) {
                elementList.clear();
                elementList = null;
            }
            // Only the array references are dropped. The arrays and their elements are left as
            // they are for any other holder.
            intArray = null;
            flagsA = null;
            floatArray = null;
            colorArray = null;
            intArray2 = null;
            flagsB = null;
            floatArray2 = null;
            colorArray2 = null;
        } catch (Exception exception) {
            // An exception stops the teardown where it occurs, so the fields after that point keep
            // their references. The exception is logged and never reaches the caller. Only
            // Exception is caught, so an Error still propagates.
            ObjectLayouter.logException(exception);
        }
    }

    /**
     * Releases the working state used while reading; called first by {@link #dispose()}.
     */
    private void clearTransientState() {
        // Plain references are dropped without touching the objects they point to.
        editor = null;
        attributeStore = null;
        cellStyle = null;
        sheetContent = null;
        doorSource = null;
        if (fillStyle != null) {
            fillStyle.clear();
            fillStyle = null;
        }
        if (lineStyle != null) {
            lineStyle.clear();
            lineStyle = null;
        }
        if (tempList != null) {
            tempList.clear();
            tempList = null;
        }
        if (textStyle != null) {
            textStyle.clear();
            textStyle = null;
        }
        if (segmentList != null) {
            segmentList.clear();
            segmentList = null;
        }
        // rowList and borderStyle have no initializer in this class, so this check is needed even
        // on a first call. The same holds for surfaceAttrs and textRuns below.
        if (rowList != null) {
            rowList.clear();
            rowList = null;
        }
        if (borderStyle != null) {
            borderStyle.clear();
            borderStyle = null;
        }
        if (colList != null) {
            colList.clear();
            colList = null;
        }
        if (zoneList != null) {
            zoneList.clear();
            zoneList = null;
        }
        if (nodeList != null) {
            nodeList.clear();
            nodeList = null;
        }
        if (attrOps != null) {
            attrOps.clear();
            attrOps = null;
        }
        if (entryList != null) {
            entryList.clear();
            entryList = null;
        }
        if (pendingItems != null) {
            pendingItems.clear();
            pendingItems = null;
        }
        if (collectedItems != null) {
            collectedItems.clear();
            collectedItems = null;
        }
        // styleList is dropped without being cleared, unlike the other IntList fields here, so any
        // other holder keeps its contents.
        styleList = null;
        if (displayItems != null) {
            displayItems.clear();
            displayItems = null;
        }
        if (surfaceAttrs != null) {
            surfaceAttrs.clear();
            surfaceAttrs = null;
        }
        if (textRuns != null) {
            textRuns.clear();
            textRuns = null;
        }
        if (grid != null) {
            grid.clear();
            grid = null;
        }
        if (cellDataList != null) {
            cellDataList.clear();
            cellDataList = null;
        }
        if (cellRefList != null) {
            cellRefList.clear();
            cellRefList = null;
        }
    }
}
