package app.sheet.filter3;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.ImageObject2;
import emo.doors.IntObjectTable;
import emo.file.print.Precision;
import emo.spreadsheet.AttributeCell;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;

import app.style2.WpDocument;
import app.numfmt.NumberParser;
import app.format2.IntList;
import app.format2.SheetRange;
import app.export.biff.CellStore;
import app.export.html.MailCallback;
import app.export.html.ColorParser;
import app.propset.ProjectPathResolver;
import app.docx.drawing.DrawingXmlReader;
import app.fileio.color.ColumnLayout;
import app.office.ooxml.PackageReader;
import app.office.ooxml.Relationships;
import app.office.ooxml.ThemePalette;
import app.drawing.reader.ObjectLayouter;
import app.shape.ShapeObject;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.XmlPullParser;

public class PartContext implements MailCallback {

    private ProjectPathResolver sheetHolder;

    private PackageReader context;

    private CellEditor2 workbook;

    private SheetContent sheet;

    private DoorData docModel;

    private DoorData styleTable;

    private Document2 docFlags;

    private Color[] indexedColors;

    private ThemePalette palette;

    private AttributeStore styleSheet;

    private CellStore cellGrid;

    private int defaultFontSize;

    private int defaultCharWidth;

    private double defaultColWidth;

    private IntList hiddenRows;

    private IntList colInfo;

    private boolean hasAutoFilter;

    private boolean hasCalcChain;

    private SheetRange currentRange;

    private IntObjectTable cellCache;

    private IntObjectTable cache = new IntObjectTable(5);

    private Hashtable cellCache2;

    private Hashtable rowCache;

    private WpDocument dataRangeHelper;

    private ColumnLayout borderStyle;

    private ColumnLayout cellFormat;

    private int cellRow;

    private int bodyFontId;

    private boolean dirty;

    private int columnGroupLevel;

    private int dataBaseEnd;

    private boolean dataBaseFound;

    private DoorData pageSetup;

    private int cellCount;

    private int fontCount;

    private String[][] cellValues;

    private ShapeObject[][] cellObjects;

    private Integer[] cellSpans;

    private int columnIndex2;

    private int activeRow;

    private int activeCol;

    private double scaleX;

    private double scaleY;

    private boolean dirtyFlag;

    private IntList externalRefs;

    private Vector borderList;

    private Vector externalNames;

    private IntObjectTable externalLinkUrls;

    private int activeSheet;

    private LinkedHashMap formatOverrides;

    private boolean convertRefs;

    private Hashtable externalBooks;

    private DrawingXmlReader cellImageLoader;

    private int autoFilterId;

    private IntList colorTable;

    private HashMap cellProps = new HashMap<>();

    private HashMap cacheMap;

    private int lastStyleIndex;

    private int emptyStyle;

    private int colOffset;

    private int anchorMode = -1;

    private int columnIndex;

    private boolean hasDefaultRowHeight;

    private boolean autoRecalc;

    private int linkCount;

    private IntList cellStore3;

    private IntList priorities;

    private int colorFilterCode;

    private int cellCount2;

    private boolean applyFlag;

    private Vector autoFilters;

    private Object[][] attributeTable;

    private IntObjectTable cellCache3;

    private boolean hasCustomHeight;

    private boolean customHeightApplied;

    public boolean compat;

    private boolean firstPassDone;

    private HashMap cellImageMap;

    /**
     * Reads one worksheet or chartsheet part into the current sheet. Returns silently when the
     * file does not exist. Many fields carry over between calls for successive sheets, so
     * per-sheet state is reset both at the start and at the end.
     */
    private void loadWorksheet(String sheetPath, boolean isChartSheet) throws Exception {

    	File file = new File(sheetPath);
    	if (file == null || !file.exists()) {
			return;
		}

    	if (cellCache3 != null) {
			cellCache3.clear();
			cellCache3 = null;
		}

    	if (externalRefs != null) {
			externalRefs.clear();
			externalRefs = null;
		}

    	attributeTable = null;

    	boolean flag1 = false;

        int chartSheetFlag = 0;
        // The chart-sheet flag comes from the part path. isChartSheet only picks anchor mode 3 or
        // 1 further down.
        if (sheetPath.indexOf("xl/chartsheets/") != -1) {
        	chartSheetFlag = 1;
        }
        boolean chartSheetZoomFlag = false;

        Relationships rels = context.readRelationshipsOf(sheetPath);

        readQueryTables(rels);
        IntList cfList = new IntList();
        IntList dvList = new IntList();

        dataBaseFound = false;
        hasAutoFilter = false;
        hasCalcChain = false;
        if (cellGrid == null) {
            cellGrid = new CellStore(styleSheet);
        }
        cellGrid.attachSheet(sheet);

        cellProps.clear();
        dataRangeHelper = null;

        if (cellCache != null) {
            cellCache.clear();
        }

        if (cache != null) {
			cache.clear();
		}

        if (cellCache2 != null) {
        	cellCache2.clear();
		}

        if (rowCache != null) {
			rowCache.clear();
		}

        // Floored at 2. This value is the row key for every pageSetup write made for this sheet,
        // including the flags and scales written after parsing.
        this.cellCount = pageSetup.getRowCount();
        if (this.cellCount < 2) {
            this.cellCount = 2;
        }
        this.docModel.putObject(201, 42, this.cellCount);
        this.pageSetup.putObject(this.cellCount, 1, (byte) 2);
        this.pageSetup.putObject(this.cellCount, 3, (byte) 0);

        // Bit set filled during parsing: 1 marks a chart sheet, and 4 is set or cleared by
        // pageSetUpPr fitToPage in readSheetPr. It is written to pageSetup only after the whole
        // part has been read.
        this.fontCount = 0;
        if (chartSheetFlag != 0) {
            this.fontCount |= 1;
        }
        this.columnIndex2 = this.workbook.indexOfSheet(this.sheet);
        this.activeRow = -1;
        this.activeCol = 0;
        this.colorFilterCode = 0;
        // -1 means not set. anchorMode > -1 after the loop triggers the cell write that uses
        // columnIndex and colOffset.
        anchorMode = -1;
        columnIndex = -1;
        colOffset = -1;
        columnGroupLevel = 0;
        dataBaseEnd = 0;
        hasCustomHeight = false;

        KXmlParser parser = new KXmlParser();
        parser.setInput(new FileInputStream(sheetPath), "UTF-8");
        parser.next();
        String nameTag = parser.getName();
        if ("worksheet".equalsIgnoreCase(nameTag)) {
            this.docModel.setAt(201, 3, (byte) 0);
        } else if ("chartsheet".equalsIgnoreCase(nameTag)) {
            this.docModel.setAt(201, 3, (byte) 1);
        }

        String drawingRel = null;
        String oleRel = null;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // At depth 3 only col, row and tablePart are handled, and other names at that
                // depth are ignored. Elements at any other depth are matched by name alone.
                int level = parser.getDepth();
                if (level == 3) {
                    if (parser.equalsName("col")) {
                        readCols(parser);
                    } else if (parser.equalsName("row")) {
                        parseRow(parser);
                    } else if (parser.equalsName("tablePart")) {
                        readTablePart(parser, rels);
                    }
                } else {
                    if (parser.equalsName("sheetPr")) {
                        String value = parser.getAttributeValue("filterMode");
                        // filterMode="1" makes findDataBaseRange run before the autoFilter element
                        // is reached.
                        if ("1".equalsIgnoreCase(value)) {
                            findDataBaseRange();
                        }
                        String codeName = parser.getAttributeValue("codeName");
                        // The code name is mapped only when a holder exists and the name is
                        // already in its list. An unknown name leaves the index untouched.
                        if (this.sheetHolder != null && ColorParser.isValidCodeName(codeName)) {
                            int idx = this.sheetHolder.getCodeNames().indexOf(codeName);
                            if (idx >= 0) {
                                this.sheetHolder.setCodeIndex(this.sheet.getName(), idx);
                            }
                        }
                        readSheetPr(parser);
                    } else if (parser.equalsName("dimension")) {
                        readDimension(parser);
                    } else if (parser.equalsName("sheetFormatPr")) {
                        readSheetFormatPr(parser);
                    } else if (parser.equalsName("autoFilter")) {
                        String ref = parser.getAttributeValue("ref");
                        CellRange[] refs = parseRanges(ref);
                        CellRange md = refs[0];
                        // A range with any corner past row 1048575 or column 16383 is skipped
                        // completely. In that case dataBaseFound stays false and
                        // trimOversizedRanges does not run.
                        if (md != null && md.getStartRow() <= 1048575
                            && md.getStartCol() <= 16383
                            && md.getEndRow() <= 1048575
                            && md.getEndCol() <= 16383) {
                            dataBaseFound = true;
                            int filterId = readAutoFilter(parser, md, false);
                            // The filter id is stored only when it is positive.
                            if (filterId > 0) {
                                docModel.setAt(210, 9, new int[] { filterId });
                            }
                        }
                    } else if (parser.equalsName("sortState")) {
                        String ref = parser.getAttributeValue("ref");
                        CellRange[] refs = parseRanges(ref);
                        CellRange cr = refs[0];
                        if (cr != null && cr.getStartRow() <= 1048575
                            && cr.getStartCol() <= 16383
                            && cr.getEndRow() <= 1048575
                            && cr.getEndCol() <= 16383) {
                            readSortState(parser, cr, null, null, null, false);
                        }
                    } else if (parser.equalsName("dataValidations")) {
                        readDataValidations(parser, dvList);
                    } else if (parser.equalsName("scenarios")) {
                        readScenarios(parser);
                    } else if (parser.equalsName("hyperlinks")) {
                        readHyperlinks(parser, rels);
                    } else if (parser.equalsName("mergeCells")) {
                        readMergeCells(parser);
                    } else if (parser.equalsName("conditionalFormatting")) {
                        readConditionalFormatting(parser, cfList);
                    } else if (parser.equalsName("dataConsolidate")) {
                        readDataConsolidate(parser, rels);
                    } else if (parser.equalsName("sheetProtection")) {
                        readSheetProtection(parser);
                    } else if (parser.equalsName("protectedRanges")) {
                        readProtectedRanges(parser);
                    }else if (parser.equalsName("cellWatches")) {
                    	readCellWatches(parser);
                    } else if (parser.equalsName("picture")) {
                        if (rels != null && rels.hasEntries()) {
                            String rid = parser.getAttributeValueINS("id");
                            String imagePath = rels.getTarget(rid);
                            // Drops the first path segment and resolves the rest under extractDir
                            // + "xl/". For example, "../media/image1.png" becomes extractDir +
                            // "xl/media/image1.png". A target outside the extract directory yields
                            // null, and no background is set.
                            imagePath = imagePath.substring(imagePath.indexOf("/") + 1);
                            imagePath = resolveInExtractDir(this.context.extractDir + "xl/" + imagePath);
                            if (imagePath != null) {
                                ImageObject2 pictureBackground = new ImageObject2(imagePath);
                                this.docModel.setAt(201, 26, pictureBackground);
                            }
                        }
                    } else if (parser.equalsName("printOptions")) {
                        readPrintOptions(parser);
                    } else if (parser.equalsName("pageSetup")) {
                        readPageSetup(parser);
                    } else if (parser.equalsName("pageMargins")) {
                        readPageMargins(parser);
                    } else if (parser.equalsName("rowBreaks") || parser.equalsName("colBreaks")) {
                        readRowBreaks(parser, parser.getName());
                    } else if (parser.equalsName("headerFooter")) {
                        readHeaderFooter(parser);
                    } else if (parser.equalsName("legacyDrawingHF")) {
                        // Header/footer VML is read only when cellObjects exists. The shapes are
                        // stored at this sheet's workbook index.
                        if (this.cellObjects != null) {
                            String rid = parser.getAttributeValueINS("id");
                            String vmlPath = rels.getTarget(rid);
                            if (vmlPath != null) {
                                vmlPath = vmlPath.substring(vmlPath.indexOf("/") + 1);
                                vmlPath = resolveInExtractDir(this.context.extractDir + "xl/" + vmlPath);
                            }
                            // The store is attached to the document session before the shared
                            // reader is created or retargeted. The reader is reused across sheets
                            // through setSheet.
                            this.context.getStore().attach(this.docModel.getData().getSession());
                            if (this.cellImageLoader == null) {
                                this.cellImageLoader = new DrawingXmlReader(this.sheet, this.context);
                            } else {
                                this.cellImageLoader.setSheet(this.sheet);
                            }
                            this.cellObjects[this.columnIndex2] = this.cellImageLoader.readHeaderFooterShapes(vmlPath, this);
                        }
                    } else if (parser.equalsName("sheetViews")) {
                        // On the first pass, chart sheets read only their zoom and worksheets read
                        // full views. After firstPassDone, only a chart sheet's zoom-to-fit is
                        // read again.
                        if (!this.firstPassDone) {
                            if (chartSheetFlag != 0) {
                                chartSheetZoomFlag = readSheetZoom(parser);
                            } else {
                                readSheetViews(parser);
                            }
                        } else if (chartSheetFlag != 0) {
							chartSheetZoomFlag = readZoomToFit(parser);
						}
                    } else if (parser.equalsName("customSheetViews")) {
                        if (chartSheetFlag == 0) {
							readCustomSheetViews(parser);
						}
                    }  else if (parser.equalsName("extLst")) {
                        parseExtLst(parser, cfList, dvList);
                    } else if (parser.equalsName("drawing")) {
                        // A chart sheet with no view data at this point gets default views before
                        // its drawing is located.
                        if (chartSheetFlag != 0 && docModel.getAt(210, 1) == null) {
                            applyDefaultViews(false);
                        }
                        String rid = parser.getAttributeValueINS("id");
                        String drawingPath = rels.getTarget(rid);
                        // Handles three target forms. An absolute "/xl/..." target loses its
                        // leading slash and goes under extractDir. A "drawings/..." target is
                        // relative to the sheet's own folder. Anything else, e.g.
                        // "../drawings/drawing1.xml", becomes extractDir +
                        // "xl/drawings/drawing1.xml".
                        if (drawingPath != null && drawingPath.startsWith("/xl/")) {
                            drawingPath = drawingPath.substring(drawingPath.indexOf("/") + 1);
                            drawingPath = this.context.extractDir + drawingPath;
                        } else if (drawingPath != null && drawingPath.startsWith("drawings/")) {
                            drawingPath = sheetPath.substring(0, sheetPath.lastIndexOf("/") + 1) + drawingPath;
                        } else {
                            drawingPath = drawingPath.substring(drawingPath.indexOf("/") + 1);
                            drawingPath = this.context.extractDir + "xl/" + drawingPath;
                        }
                        // Only the path is recorded here. The drawing is parsed once, after the
                        // loop, when relationships for it can be read.
                        drawingRel = resolveInExtractDir(drawingPath);
                    } else if (parser.equalsName("oleObjects")) {
                        if (this.cacheMap != null) {
                            // cacheMap is filled by the legacyDrawing branch, so OLE objects are
                            // only read after that element. oleRel is the VML path it recorded.
                            parseOleObjects(parser, oleRel, rels);
                        }
                    } else if (parser.equalsName("controls")) {
                        if (this.cellImageLoader != null) {
                            this.cellImageLoader.parseControls(parser, this.cacheMap, rels, level);
                        }
                    } else if (parser.equalsName("legacyDrawing")) {
                        String rid = parser.getAttributeValueINS("id");
                        String vmlPath = rels.getTarget(rid);
                        if (vmlPath != null) {
                            vmlPath = vmlPath.substring(vmlPath.indexOf("/") + 1);
                            vmlPath = resolveInExtractDir(this.context.extractDir + "xl/" + vmlPath);
                        }
                        oleRel = vmlPath;
                        String commentPath = rels.getTargetOfType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments");
                        if (commentPath != null) {
                            commentPath = commentPath.substring(commentPath.indexOf("/") + 1);
                            commentPath = resolveInExtractDir(this.context.extractDir + "xl/" + commentPath);
                        }
                        this.context.getStore().attach(this.docModel.getData().getSession());
                        if (this.cellImageLoader == null) {
                            this.cellImageLoader = new DrawingXmlReader(this.sheet, this.context);
                        } else {
                            this.cellImageLoader.setSheet(this.sheet);
                        }
                        this.cellImageLoader.loadDrawing(this, vmlPath, commentPath, this.cellGrid, this.convertRefs);
                        if (this.compat) {
                            applyCompatFixes();
                        }
                        HashMap preShapes = this.cellImageLoader.getPreexistingShapes();
                        if (preShapes != null) {
                            // A copy of the pre-existing shapes is kept for the oleObjects and
                            // controls branches. flag1 then makes the shape layers get saved at
                            // the end.
                            this.cacheMap = (HashMap) preShapes.clone();
                            flag1 = true;
                        }
                    }
                }
            }
        }
        parser.close();

        // A custom height from sheetFormatPr is recorded only if it has not already been applied.
        if (this.hasCustomHeight && !this.customHeightApplied) {
            this.docModel.setAt(201, 5, 1);
        }

        // Covers a missing sheetFormatPr, or one that left the default column width at 0.
        if (this.defaultColWidth == 0.0d) {
            initDefaultFont();
        }
        if (colorTable != null) {
            docModel.setAt(210, 16, colorTable.toArray());
            colorTable.clear();
            colorTable = null;
        }
        if (this.cacheMap != null) {
            cacheMap.clear();
            cacheMap = null;
        }

        if (drawingRel != null) {
            this.context.getStore().attach(this.docModel.getData().getSession());
            if (this.cellImageLoader == null) {
                this.cellImageLoader = new DrawingXmlReader(
                    this.sheet, this.context.readRelationshipsOf(drawingRel), this.context);
            } else {
                this.cellImageLoader.initialize(this.sheet, this.context.readRelationshipsOf(drawingRel), this.context);
            }
            // Anchor mode is 0 for a worksheet part, 3 for a chartsheet part when the caller
            // passes isChartSheet, and 1 otherwise.
            int mode = chartSheetFlag == 0 ? 0 : (isChartSheet ? 3 : 1);
            flag1 |= this.cellImageLoader.parseAnchors(drawingRel, mode, chartSheetZoomFlag, this);
            this.cellImageLoader.clearCaches();
        }

        if (this.anchorMode > -1) {
            AttributeCell cell = (AttributeCell) this.cache.get(this.columnIndex);
            if (cell == null) {
                cell = (AttributeCell) this.sheet.getCellObject(this.colOffset, this.anchorMode);
                if (cell == null) {
                    cell = new AttributeCell(this.columnIndex);
                } else {
                    cell.withAttribute(this.columnIndex);
                }
            }
            this.sheet.putCellObject(this.colOffset, this.anchorMode, cell);
        }

        if (rels != null && rels.hasEntries()) {
            String[] fileName = rels.getTargetsOfType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotTable");
            if (fileName != null && fileName.length > 0) {
                if (this.formatOverrides == null) {
                    this.formatOverrides = new LinkedHashMap<>();
                }
                this.formatOverrides.put(this.sheet.getName(), fileName);
            }
        }

        if (this.hiddenRows != null && this.hiddenRows.size() != 0) {
            if (this.context.packageFile.rowSettings == null) {
                this.context.packageFile.rowSettings = new HashMap<>();
            }
            // Keyed by sheet.size(). The collected indices are grouped into consecutive runs
            // before storing.
            this.context.packageFile.rowSettings.put(this.sheet.size(), ObjectLayouter.groupConsecutiveIndices(this.hiddenRows));
        }
        if (this.colInfo != null && this.colInfo.size() != 0) {
            if (this.context.packageFile.colSettings == null) {
                this.context.packageFile.colSettings = new HashMap<>();
            }
            this.context.packageFile.colSettings.put(this.sheet.size(), ObjectLayouter.groupConsecutiveIndices(this.colInfo));
        }

        if (flag1) {
            ((app.chart.interaction.SheetShapeModel) this.sheet.getShapeModel()).saveLayers();
        }

        this.pageSetup.putObject(this.cellCount, 23, this.fontCount);

        // Scales are zeroed when neither cellValues slot holds an entry for this sheet, so stale
        // values from an earlier sheet are not written.
        if (this.cellValues == null || (this.cellValues[0][this.columnIndex2] == null && this.cellValues[1][this.columnIndex2] == null)) {
            this.scaleY = 0.0d;
            this.scaleX = 0.0d;
        }
        this.pageSetup.putDouble(this.cellCount, 12, Precision.roundToDevice(this.scaleX));
        this.pageSetup.putDouble(this.cellCount, 14, Precision.roundToDevice(this.scaleY));

        if (this.externalBooks != null) {
            Hashtable books = (Hashtable) this.externalBooks.get(this.columnIndex2);
            if (books != null) {
                applySolverParams(books);
            }
        }
        this.cellGrid.removeDataBaseObject(this.sheet.getDocument(), this.sheet.size(), this.styleTable);
        if (hasAutoFilter) {
            app.outline.bar.OutlineController.applyFlagsToSheet(this.workbook, this.sheet, true);
        }
        if (hasCalcChain) {
            app.outline.bar.OutlineController.applyFlagsToSheet(this.workbook, this.sheet, false);
        }
        if (hasAutoFilter || hasCalcChain) {
            app.outline.bar.OutlineController.clearCaches();
        }

        Vector undoLog = this.cellGrid.undoLog;
        if (undoLog != null) {
            int count = undoLog.size();
            if (count > 0) {
                int[] indices = new int[count];
                for (int i = count - 1; i >= 0; i--) {
                    // Each undo entry is replaced by its index in docModel, and the result is
                    // stored as one int array.
                    Object[] key = new Object[] { undoLog.elementAt(i) };
                    indices[i] = this.docModel.indexOfAll(key);
                }
                docModel.setAt(210, 14, indices);
            }
            this.borderList.clear();
            this.borderList = null;
        }

        if (externalRefs != null && externalRefs.size() > 0) {
            if (attributeTable != null) {
                int size0 = attributeTable.length;
                for (int row = 0; row < size0; row++) {
                    Object[] property = attributeTable[row];
                    // Each row with macroId > -1 becomes a four-element record: property[0], the
                    // row, a CellRange built from property[0], row, property[1], row, and
                    // property[7]. The docModel index of that record then replaces slot macroId in
                    // externalRefs. Rows are nulled as they are consumed.
                    if (property != null) {
                    	int macroId = (Integer) property[3];
                        if (macroId > -1) {
                            Object[] cellRange = new Object[4];
                            cellRange[0] = (Integer) property[0];
                            cellRange[1] = row;
                            cellRange[2] = new CellRange(
                                (Integer) property[0],
                                row,
                                (Integer) property[1],
                                row);
                            cellRange[3] = property[7];

                            int roid = macroId;
                            macroId = docModel.indexOfAll(cellRange);
                            externalRefs.setAt(roid, macroId);
                        }
                        attributeTable[row] = null;
                    }
                }
                attributeTable = null;
            }
            docModel.setAt(210, 15, externalRefs.toArray());
            externalRefs.clear();
            externalRefs = null;
        }
        if (cfList != null && cfList.size() > 0) {
            docModel.setAt(210, 7, cfList.toArray());
            cfList.clear();
            cfList = null;
        }
        if (dataBaseFound) {
            trimOversizedRanges();
        }
        // End-of-sheet reset, so the next sheet starts with empty collections. compat is public
        // and is set back to false here, so a caller must set it again before each sheet that
        // needs it.
        if (this.hiddenRows != null) {
			this.hiddenRows.clear();
		}
        if (this.colInfo != null) {
			this.colInfo.clear();
		}
        if (this.autoFilters != null) {
			this.autoFilters.clear();
		}
        if (this.cacheMap != null) {
            this.cacheMap.clear();
            this.cacheMap = null;
        }
        this.linkCount = 0;
        this.autoRecalc = false;
        this.compat = false;
        cellStore3 = null;
        this.priorities = null;
    }

    /**
     * Canonicalises both paths, so ".." segments and symbolic links are resolved before the prefix
     * test. Path.startsWith compares whole name elements, so a sibling directory whose name merely
     * begins with the extract directory's name does not match. Returns the path as given (not the
     * canonical one) only when it lies inside extractDir; otherwise it returns null. Null input
     * gives null.
     */
    private String resolveInExtractDir(String path) throws IOException {
        if (path == null) {
            return null;
        }
        File base = new File(String.valueOf(this.context.extractDir)).getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        return target.toPath().startsWith(base.toPath()) ? path : null;
    }

    /**
     * A missing or unparsable number falls back to -1 through parseDouble's default, and any value
     * at or below -1 leaves the current setting alone.
     */
    private void readSheetFormatPr(KXmlParser parser) throws Exception {
        double rh;
        int baseColWidth;
        String attributeValue = parser.getAttributeValue("defaultRowHeight");
        if (attributeValue != null && (rh = NumberParser.parseDouble(attributeValue, -1.0d)) > -1.0d) {
            // The row height is converted to device units. That unit value is shared by the sheet
            // line width and the grid's default index.
            this.defaultFontSize = (int) Precision.intToDevice(rh);
            this.hasDefaultRowHeight = true;
            this.docModel.setAt(201, 6, rh);
            this.sheet.assignLineWidth(this.defaultFontSize);
            this.cellGrid.setDefaultIndex(this.defaultFontSize);
        }
        String attributeValue2 = parser.getAttributeValue("customHeight");
        if ("1".equals(attributeValue2)) {
            this.hasCustomHeight = true;
        }
        if ("1".equals(parser.getAttributeValue("zeroHeight"))) {
            Integer option = (Integer) this.docModel.getAt(201, 4);
            // Sets bit 1 of the option word and keeps the bits already present.
            this.docModel.setAt(201, 4, (option != null ? option.intValue() : 0) | 1);
            this.cellGrid.setForceRedraw(true);
        }
        this.defaultColWidth = 0.0d;
        String baseWidthStr = parser.getAttributeValue("baseColWidth");
        if (baseWidthStr != null && (baseColWidth = (int) NumberParser.parseDouble(baseWidthStr, -1.0d)) > 0) {
            // baseColWidth n gives (n + 1) * 8. For example, 8 gives 72. It stays in force unless
            // defaultColWidth below replaces it.
            this.defaultColWidth = ((baseColWidth + 1) * 8);
        }
        initDefaultFont();
        String defaultColWidthStr = parser.getAttributeValue("defaultColWidth");
        if (defaultColWidthStr != null) {
            double width = NumberParser.parseDouble(defaultColWidthStr, -1.0d);
            if (width > -1.0d) {
                // Character width times the attribute. For example, 7 * 8.43 = 59.01, which rounds
                // half-up to 59. An unparsable attribute keeps the baseColWidth value.
                this.defaultColWidth = this.defaultCharWidth * width;
            }
            // A zero width sets bit 2 of the option word instead of being rounded.
            if (this.defaultColWidth == 0.0d) {
                Integer option2 = (Integer) this.docModel.getAt(201, 4);
                this.docModel.setAt(201, 4, (option2 != null ? option2.intValue() : 0) | 2);
            } else {
                this.defaultColWidth = (int) (this.defaultColWidth + 0.5d);
            }
        }
        this.docModel.setAt(201, 7, Precision.intToUnits(this.defaultColWidth));
        String rl = parser.getAttributeValue("outlineLevelRow");
        if (rl != null) {
            // outlineLevelRow only needs to be present, and any value counts. It drives
            // applyFlagsToSheet(..., true) after parsing, and outlineLevelCol drives the false
            // call.
            this.hasAutoFilter = true;
        }
        String cl = parser.getAttributeValue("outlineLevelCol");
        if (cl != null) {
            this.hasCalcChain = true;
        }
    }

    private void readDimension(KXmlParser parser) {
        this.currentRange = toRange(parser.getAttributeValue("ref"));
        if (this.currentRange != null) {
            int rows = this.currentRange.rows;
            int cols = this.currentRange.cols;
            if (rows > 0 && cols > 0) {
                rows = rows == 0 ? 1 : rows;
                cols = cols == 0 ? 1 : cols;
                this.cellGrid.putCell(rows, cols, null);
            }
        }
    }

    private void readSheetPr(KXmlParser parser) throws Exception {
        // Consumes events up to the closing sheetPr tag, so the caller's loop resumes after the
        // element.
        while (parser.next() != XmlPullParser.END_TAG || !parser.equalsName("sheetPr")) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.equalsName("tabColor")) {
                    Color tabColor = parseTabColor(parser);
                    if (tabColor != null) {
						this.docModel.setAt(201, 27, tabColor.getRGB());
					}
                } else if (parser.equalsName("outlinePr")) {
                    // Both flags default to 1 and a value is stored only when at least one is "0".
                    // Starting from 1 or -2 (all bits but bit 0), bit 1 is set or cleared by
                    // summaryRight. For example, below=0 and right=1 gives -2, below=1 and right=0
                    // gives 1, and both 0 gives -4.
                    int sumAB = "0".equals(parser.getAttributeValue("summaryBelow")) ? 0 : 1;
                    int sumAR = "0".equals(parser.getAttributeValue("summaryRight")) ? 0 : 1;
                    if (sumAB == 0 || sumAR == 0) {
                        int flag = sumAB != 0 ? 1 : -2;
                        byte b = sumAR != 0 ? (byte) (flag | 2) : (byte) (flag & -3);
                        this.docModel.putObject(217, 1, new byte[] { b, 0, 0 });
                    }
                } else if (parser.equalsName("pageSetUpPr")) {
                    String fitToPage = parser.getAttributeValue("fitToPage");
                    // Only "true" or "1" set bit 4. Any other value, including an absent one,
                    // clears it.
                    if ("true".equalsIgnoreCase(fitToPage) || "1".equalsIgnoreCase(fitToPage)) {
                        this.fontCount |= 4;
                    } else {
                        this.fontCount &= -5;
                    }
                }
            }
        }
    }

    /**
     * Precedence is auto (which gives null), then indexed, then rgb, then theme. A non-numeric
     * indexed value throws NumberFormatException.
     */
    private Color parseTabColor(XmlPullParser parser) {
        if (parser.getAttributeValue("auto") != null) {
            return null;
        }
        String indexed = parser.getAttributeValue("indexed");
        if (indexed != null) {
            int rgb = Integer.parseInt(indexed);
            // Indices 0–7 are shifted to 8–15. Only 8–63 are looked up, and anything larger (or
            // negative) gives null.
            if (rgb <= 7) {
                rgb += 8;
            }
            if (rgb > 7 && rgb <= 63) {
                return this.indexedColors[rgb];
            }
        } else {
            String rgb2 = parser.getAttributeValue("rgb");
            if (rgb2 != null) {
                // Eight-digit ARGB loses its first two (alpha) characters. For example, "FF1F4E79"
                // becomes "1F4E79".
                if (rgb2.length() == 8) {
                    rgb2 = rgb2.substring(2, rgb2.length());
                }
                return this.context.parseColor(rgb2);
            }
            String theme = parser.getAttributeValue("theme");
            if (theme != null) {
                String tint = parser.getAttributeValue("tint");
                Color tintColor = palette.tintColor(theme);
                // A tint is applied only when the theme colour resolves. Without a tint, the theme
                // colour is returned as is.
                if (tintColor != null && tint != null) {
                    tintColor = palette.applyTint(tintColor, NumberParser.parseFloatValue(tint));
                }
                return tintColor;
            }
        }
        return null;
    }

}
