package app.export.html;

import game.commonkit.DlgUtility;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import app.editor.input.TextContent;
import app.attrs.RowSpanElement;
import app.doc.util.TextEditor;
import app.layout.text.run.CellRef;
import app.layout.text.run.TextRun;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.view2.ContentView;
import app.shape.GroupShape;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.drawing.reader.ObjectLayouter;
import app.border2.TableHelper;
import app.table.data.lookup.TextRunLookup;
import app.export.util.DocUtil;
import java.awt.Color;
import java.util.Calendar;
import java.util.TreeSet;
import java.util.Vector;
import org.milato.Element;
import org.milato.io.HTMLWriter;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

public class WordHtmlExporter {
    private WpDocument docContext;

    private DoorData cellRange;

    private Document2 docContext2;

    private SpreadsheetView layoutInfo;

    private AttrStyleManager attrQuery;

    private ExportContext context;

    private int exportMode;

    private FontStyleWriter cssWriter;

    private IntList cellMap;

    private Vector bookmarks2;

    private Vector annotations;

    private Vector pendingObjects;

    private IntList cellBorders;

    private IntList cellBounds;

    private boolean dirtyFlag;

    private boolean hasSubtitle;

    private boolean exportFlag;

    private Vector anchorIds = new Vector<>();

    private IntList colBorders = new IntList();

    private IntList cellBorders2 = new IntList();

    private int currentRow;

    private int currentCol;

    private boolean firstRow;

    private boolean deleteMarkup;

    private TreeSet anchorPositions;

    private IntList cellFormats;

    private IntList commentIds;

    private boolean hasBorders;

    protected boolean compactMode2;

    private Calendar calendar;

    private SheetFlags docProps;

    private BackgroundWriter backgroundWriter;

    private boolean hasPendingBreak;

    private int pageNumber;

    private int sdtDepth;

    private long carryOffset;

    private int pendingLevelShift;

    /**
     * Maps an index to a CSS color name. Several indexes share a name, and unknown indexes give
     * "red".
     */
    private String colorNameOf(int index) {
        String name;
        switch (index) {
            case 0:
                name = "red";
                break;
            case 1:
            case 2:
                name = "black";
                break;
            case 3:
                name = "blue";
                break;
            case 4:
                name = "aqua";
                break;
            case 5:
                name = "black";
                break;
            case 6:
                name = "gray";
                break;
            case 7:
                name = "lime";
                break;
            case 8:
                name = "silver";
                break;
            case 9:
                name = "fuchsia";
                break;
            case 10:
                name = "olive";
                break;
            case 11:
                name = "fuchsia";
                break;
            case 12:
                name = "red";
                break;
            case 13:
                name = "white";
                break;
            case 14:
                name = "yellow";
                break;
            case 15:
                name = "navy";
                break;
            case 16:
                name = "teal";
                break;
            case 17:
                name = "green";
                break;
            case 18:
                name = "purple";
                break;
            case 19:
                name = "maroon";
                break;
            case 20:
                name = "olive";
                break;
            default:
                name = "red";
                break;
        }
        return name;
    }

    /**
     * Writes one shape into the element. Layout type 6 content gets a SPAN wrapper that shifts it
     * by the part cut off by scaling. For example, a height of 100 and scale 0.8 give a delta of
     * 0.2, so the shift is -(100*0.2/POINT_TO_PIXEL) pt. Any exception is logged and swallowed, so
     * a failing shape never aborts the export.
     */
    private void writeShape(AppContext2 ctx, Element element, ISolidObject shape) {
        try{
            if(shape.getObjectType()==15&&shape.getLayoutType()==6){
                ContentView cv = (ContentView)shape.getDataByPointer();
                float scale = cv.getContentScale();
                float scaleDetla = 0;
                // Scales outside 0..1 leave the delta at 0, so enlarged or negative scales get no
                // raise.
                if(scale<=1&&scale>=0)scaleDetla = 1-scale;
                // inline content is raised by the part cut off by its scale
                int yDelta = -(int) (shape.getHeight()*scaleDetla/DlgUtility.POINT_TO_PIXEL);
                element = element.addElement("SPAN");
                DefaultIValue value = new DefaultIValue();
                value.addAttribute("mso-text-raise", yDelta+"pt");
                value.setQuoteStrategy(2);
                element.add(new CompoundAttribute("style", value));
            }
            Object[] shapeData = null;
            if(shape.getObjectType()==21){
                GroupShape group = (GroupShape)shape;
                ISolidObject[] sols = group.getDirectChild();
                // A group with an empty child array is treated like a plain shape, so its own data
                // is used below.
                if(sols!=null&&sols.length<1)sols = null;
				if(sols!=null){
					shapeData = new Object[sols.length];
					int sl = sols.length;
					for(int i=0;i<sl;i++){
					    if(sols[i]!=null){
					        shapeData[i] = sols[i].getDataByPointer();
					    }
					}
				}
            }           
            if (shapeData == null) {
				shapeData = new Object[1];
				shapeData[0] = shape.getDataByPointer();
			}
			// selections are cleared while writing and restored afterwards
			ISolidObject selectedShape = null;
			TextEditor ted = null;
			long ss=0, se=0;
			int sl = shapeData.length;
			for (int i = 0; i < sl; i++) {
				Object obj = shapeData[i];
				if (obj==null||!(obj instanceof TextContent))
					continue;
				TextContent amo = (TextContent) obj;
				RowSpanElement span = amo.getSpanElement();
				if (span == null)
					continue;
				int rs = span.getStartRow(docContext);
				int re = span.getEndRow();
				for (; rs <= re; rs++) {
					Object[] objs = cellRange.getAllAsArray(rs);
					if (objs == null || objs.length <= 0)continue;
					// Runs are scanned from the last index down. The first selected shape found on
					// a row wins.
					for (int j = cellRange.getIndexAt(rs) - 1; j >= 0; j--) {
						CellRef cellRef = ((TextRun) objs[j]).getCellRef();
						int index = attrQuery.textIndexOf(cellRef);
						// -2 marks a run inside editable text. Its selection range is collapsed
						// through imeBuffer and kept in ss/se for restoring.
						if (index == -2) {
							TextEditor te = amo.getEditor();
							long start = te.getSelectionStart();
							long end = te.getSelectionEnd();
							if (end > start) {
								te.imeBuffer(0L, 0L);
								ted = te;
								ss = start;
								se = end;
							}
						} else {
							ISolidObject sho = (ISolidObject) cellRange.getAt(49, index);
							if (sho != null && sho.getState() == 1) {
								sho.setState((byte) 0);
								selectedShape = sho;
								break;
							}
						}
					}
				}
				// Only the first selection found is cleared and remembered. Scanning stops there,
				// because only one shape and one text selection can be restored afterwards.
				if(selectedShape!=null||ted!=null)break;
			}

            // Mode 5 always gets a fresh writer with background forced on. Every other mode reuses
            // one cached writer, reconfigured with the current break state (8 with a pending
            // break, 2 otherwise).
            if(exportMode==5){
                BackgroundWriter writer = new BackgroundWriter(hasPendingBreak?8:2,context,this);
                writer.forceBackground = true;
                writer.write(ctx, element, shape, false);
            }else{
                if(backgroundWriter==null){
                    backgroundWriter = new BackgroundWriter(hasPendingBreak?8:2,context,this);
                } else {
                    backgroundWriter.configure(hasPendingBreak?8:2,context,this);
                }
                backgroundWriter.write(ctx, element, shape, exportMode==1||exportMode==2||exportMode==7);
            }
			// Restores the selection state cleared above, so exporting leaves the editor view as
			// it was.
			if (selectedShape != null) {
				selectedShape.setState((byte) 1);
			}
			if (ted != null) {
				ted.imeBuffer(ss, se);
			}
        }catch(Exception e){
            ObjectLayouter.logException(e);
        }
    }
    /**
     * Only ever sets hasBorders. A count of zero leaves any earlier true value in place.
     */
    private void detectRevisions(){
        if(cellRange.getFlags(86)>0){
            hasBorders = true;
        }
    }

    /**
     * Writes the table whose anchor is the first run of arr. It returns the element that later
     * content should attach to, which can differ from the input when level blocks are opened or
     * closed. On any early exit or exception the input element is returned unchanged.
     */
    private Element writeTable(AppContext2 ctx, Element element, Object[] arr, HTMLWriter htmlWriter, boolean ignoreWrappedText) {
        try{
            int index = TextRunLookup.lookup(((TextRun) arr[0]).getAttrData(), 16048);
            // The looked-up index must fall within the count reported by getFlags(89). A negative
            // index means the run carries no table.
            if(index>=0&&index<=cellRange.getFlags(89)){
                Object obj = cellRange.getAt(89, index);
                if(!(obj instanceof ShapeNode))return element;
                ShapeNode shapeNode = (ShapeNode)obj;
                if(docContext2==null)return element;
                if(layoutInfo==null){
                    layoutInfo = docContext2.getSpreadsheetView();
                    if(layoutInfo==null)return element;
                }
                int sheetIndex = shapeNode.getRowNumber();
                SheetModel2 model = layoutInfo.getSheetAt(sheetIndex);

                if(model==null)return element;
                DoorData cellRange = model.getDoorData();
                if(cellRange==null)return element;
                // pageNumber counts nesting depth and is decremented on the normal exit path. Only
                // the outermost table (depth 1) sets and later clears the linked-table state on
                // cssWriter.
                pageNumber++;
                if(docProps==null)docProps = layoutInfo.getStyleTable();
                Vector vector = null;
                // The span list is cloned because merged ranges are removed from it as their rows
                // are consumed. Removing from the model's own list would change it.
                if (model.getSpanList() != null) {
                    vector = (Vector)model.getSpanList().clone();
                }
                long oldstart = ((TextRun) arr[0]).getStartPos(docContext);
                // The end position excludes the last two positions of the run. carryOffset moves
                // the start forward when earlier content already reached past it.
                long oldend = ((TextRun) arr[0]).getEndPos(docContext) -2;
                long end = adjustEndPosition(oldstart, oldend);
                if(carryOffset>oldstart)oldstart = carryOffset;
                element = openLevelBlocks(element, oldstart, end);
                // The pending level shift is consumed once and applies only to the end of the last
                // row.
                int lshift = pendingLevelShift;
                pendingLevelShift = 0;

                CellRef cellRef = ((TextRun) arr[0]).getCellRef();
                int rowCount = shapeNode.getFlipCount();
                int colCount = shapeNode.getAnchor()-1;
                float[] widths = new float[colCount];
                for (int i = 0; i < colCount; i++) {
                    int val = model.getHeightAt(i, 16263);
                    // An unset width (MAX_VALUE) falls back to 25000, which is 25.0 after the
                    // division by 1000.
                    if (Integer.MAX_VALUE == val)val = 25000;
                    widths[i] = val / 1000f;
                }

                boolean oneCol = attrQuery.rowSpanOf(cellRef)==1;
                boolean linked = attrQuery.isLinkedCell(cellRef);
                int align = DocUtil.alignOf(cellRef, cellRange, oneCol, docContext, attrQuery);
                Element wrapper;
                Element table;
                // Only unlinked tables aligned center (1) or right (2) get a DIV wrapper.
                // Otherwise the table is its own wrapper, and later code tests the wrapper name
                // for "DIV" to decide whether to close it.
                if(!linked){
                    if (align == 1) {
                        wrapper = element.addElement("DIV");
                        wrapper.addAttribute("align", "center");
                        // When streaming at top level (a writer and no open controls), start tags
                        // are emitted at once so rows can be flushed and detached one by one.
                        if(htmlWriter!=null&&sdtDepth==0)htmlWriter.writeBeginElement(wrapper);
                        table = wrapper.addElement("table");
                    } else if (align == 2) {
                        wrapper = element.addElement("DIV");
                        wrapper.addAttribute("align", "right");
                        if(htmlWriter!=null&&sdtDepth==0)htmlWriter.writeBeginElement(wrapper);
                        table = wrapper.addElement("table");
                    } else {
                        wrapper = element.addElement("table");
                        table = wrapper;
                    }
                }else{
                    wrapper = element.addElement("table");
                    table = wrapper;
                }

                boolean visMark = false;
                Integer logFlag = (Integer)cellRange.getAt(203,0);
                if(logFlag!=null&&logFlag.intValue()!=0){
                    visMark = true;
                }
                int[] apr = DocUtil.colStartsOf(cellRange);
                CellStyle2 style = docProps.getCellStyle(model.getCellStyleId());
                String tableId = writeTableStyle(table, cellRange, model, align, apr, cellRef, shapeNode, linked, visMark);

                if(htmlWriter!=null&&sdtDepth==0)htmlWriter.writeBeginElement(table);
                if(pageNumber==1){
                    this.cssWriter.linkedTable  = linked;
                    this.cssWriter.tableRuns = attrQuery.getWrappedArray((TextRun)arr[0]);
                }
                int merge = 0;
                IntList splitCell = new IntList();
                boolean flag13 = false;
                // flag13 is true only when entry 12 of table 203 is exactly Integer 1.
                if(Integer.valueOf(1).equals(cellRange.getAt(203, 12))){
                    flag13 = true;
                }
                Element prev = table;
                for(int row=0; row<rowCount; row++){
                    // end1 is the column where this row's spans end. The first RowSpanElement
                    // before it supplies the row start. When there is none, the span at end1
                    // supplies both start and end.
                    int end1 = DocUtil.spanEndAt(row,colCount,model);
                    Object obj1 = null;
                    for(int col=0; col<end1; col++){
                        obj1 = TableHelper.getCellValue(model, row, col);
                        if(obj1 instanceof RowSpanElement){
                            break;
                        }
                    }
                    RowSpanElement span = (RowSpanElement)TableHelper.getCellValue(model, row, end1);
                    if(obj1==null)obj1 = span;
                    long f_oldstart = ((RowSpanElement)obj1).getStartPosition(docContext);
                    long f_oldend = span.getEndPosition(docContext) -2;
                    if(carryOffset>f_oldstart)f_oldstart = carryOffset;
                    // The consumed level shift shortens only the last row's range.
                    if(row == rowCount-1) f_oldend -= lshift;
                    Element block = openRangeBlocks(prev, f_oldstart, adjustEndPosition(f_oldstart, f_oldend));

                    DefaultIValue firstBorderSpacer = null;
                    DefaultIValue rowBorderSpacer = null;
                    int fls = -1;
                    int lls = -1;
                    CellStyle2 style2 = null;
                    CellStyle2 style3 = null;
                    int rowborder = model.getFlagAt(row, 16260);
                    boolean repeatHeader = false;
                    if(rowborder>0&&rowborder!=Integer.MAX_VALUE){
                        rowborder = DocUtil.borderWidthOf(rowborder);
                        repeatHeader = model.getFlagAt(row, 16269)==1;
                    }
                    DefaultIValue rowStyle = new DefaultIValue();
                    Element rowGroup;
                    Element rowWrapper;
                    // Rows flagged 1 under 16262 are placed in a THEAD. The row element is then
                    // nested, so rowGroup and rowWrapper differ.
                    if(model.getFlagAt(row, 16262)==1){
                        rowGroup = block.addElement("THEAD");
                        rowWrapper = addRowElement(rowGroup, row, model, rowStyle, rowborder, repeatHeader);
                    }else{
                        rowGroup = addRowElement(block, row, model, rowStyle, rowborder, repeatHeader);
                        rowWrapper = rowGroup;
                    }
                    boolean flag = false;
                    int k = 0;
                    boolean merge_flag = false;
                    boolean hidden = false;
                    int col = 0;
                    while (col < colCount) {
                        CellData cellData = model.cellDataAt(row, col);
                        // A cell is written only when it holds a RowSpanElement and lies before
                        // end1. Other columns are skipped, or end the row with a right margin.
                        if(cellData!=null&&TableHelper.getCellValue(model, row, col) instanceof RowSpanElement&&col<end1){

                            CellStyle2 cellStyle = docProps.getCellStyle(cellData.getStyleIndex());
                            if(!flag){
                                flag = true;
                                // Columns before the first real cell, less the k merge-end cells
                                // skipped so far, become a left margin placeholder whose width is
                                // the sum of those column widths in pixels. A total of 0 marks the
                                // row hidden, which later forces the misaligned spacer.
                                int sp = col-k;
                                if(sp>0){
                                    int sw = 0;
                                    for(int m = 0; m<sp; m++){
                                        sw += (int) (widths[m] * DlgUtility.POINT_TO_PIXEL);
                                    }
                                    // Any margin placeholder sets merge, which later adds the
                                    // spacer row for misaligned columns.
                                    merge = 1;
                                    if(sw==0)hidden = true;
                                    DefaultIValue marginCell;
                                    marginCell = writePlaceholderCell(rowWrapper, sw, sp, "mso-row-margin-left", rowStyle);
                                    try {
                                        int var = row+1;
                                        if(var< rowCount){
                                            PageLayout pageLayout = shapeNode.getPageAt(var, col-1);
                                            // The margin only takes a bottom border when the next
                                            // row starts at column 0, so its border matches the
                                            // cell below.
                                            if(pageLayout !=null&&!pageLayout.isEmptyPage()&&DocUtil.spanStartAt(var,colCount,model)==0){
                                                style2 = TableHelper.getStyleAt(model, pageLayout.getCellRef().getRow(), pageLayout.getCellRef().getCol());
                                                firstBorderSpacer = marginCell;
                                                fls = var;
                                            }
                                        }
                                    } catch (Exception e) {
                                        ObjectLayouter.logException(e);
                                    }
                                }
                            }
                            if(cellStyle==null)cellStyle = new CellStyle2(this.cellRange);
                            // Cells flagged both merge start and end are looked up in the span
                            // list by start column. On the range's start row one cell is written,
                            // spanning all its columns. Rows inside the range and its end row are
                            // skipped over. The range is dropped from the list on its end row, or
                            // at once when it covers a single row.
                            if(vector!=null&&cellStyle.isMergeStart&&cellStyle.isMergeEnd){
                                boolean inside = false;
                                int size = vector.size();
                                for(int m=0; m<size; m++){
                                    CellRange range = (CellRange)vector.get(m);
                                    if(range==null||col!=range.startCol())continue;
                                    int endCol = range.endCol()+1;
                                    int startRow = range.startRow();
                                    if(row==startRow){
                                        float width = 0;
                                        for(int n = col; n<endCol; n++){
                                            width += widths[n];
                                        }
                                        CellData cellData2 = model.cellDataAt(range.endRow(), col);
                                        if(cellData2!=null){
                                            CellStyle2 newstyle = docProps.getCellStyle(cellData2.getStyleIndex());
                                            if(newstyle!=null){
                                                // The style is cloned before changing it, because
                                                // docProps hands out shared instances. The merged
                                                // cell takes font, fill, number format and alignment
                                                // from the range's last row.
                                                cellStyle = (CellStyle2) cellStyle.clone();
                                                cellStyle.fontId = newstyle.fontId;
                                                cellStyle.fillId = newstyle.fillId;
                                                cellStyle.numFmtId = newstyle.numFmtId;
                                                cellStyle.alignId = newstyle.alignId;
                                            }
                                        }
                                        cellStyle = DocUtil.mergeStyle(cellStyle, docProps, model, row, range.endCol());
                                        writeCell(ctx, rowWrapper,cellRange,model, row, col,rowCount,end1,cellStyle,range,width,flag13,visMark,tableId,style,rowborder,repeatHeader);
                                        // splitCell holds start/end column pairs of multi-column
                                        // merges seen in this table. A merge that crosses an
                                        // earlier one sets merge and discards the list, so the
                                        // list is only used while merge is 0.
                                        if(merge==0&&range.span()>1){
                                            int pairs = splitCell.size()/2;
                                            for(int n=0; n<pairs; n++){
                                                if((col>splitCell.get(n)&&col<splitCell.get(n+1))||
                                                        (endCol>splitCell.get(n)&&endCol<splitCell.get(n+1))){
                                                    merge = 1;
                                                    splitCell.clear();
                                                    splitCell = null;
                                                    break;
                                                }
                                            }
                                            if(merge==0){
                                                splitCell.add(col);
                                                splitCell.add(endCol);
                                            }
                                        }
                                        col += range.span();
                                        if(startRow==range.endRow()){
                                            merge_flag = true;
                                            vector.remove(m);
                                        }
                                        inside = true;
                                        break;
                                    }else if(row>startRow&&row<range.endRow()){
                                        col += range.span();
                                        inside = true;
                                        break;
                                    }else if(row==range.endRow()){
                                        col += range.span();
                                        vector.remove(m);
                                        inside = true;
                                        break;
                                    }
                                }
                                // A merge-flagged cell that matches no listed range is written as
                                // a plain one-column cell, using a cloned style with both merge
                                // flags cleared.
                                if(!inside){
                                    merge_flag = true;
                                    CellStyle2 newStyle = (CellStyle2) cellStyle.clone();
                                    newStyle.isMergeEnd = false;
                                    newStyle.isMergeStart = false;
                                    writeCell(ctx, rowWrapper,cellRange,model, row, col,rowCount,end1,newStyle,null,widths[col],flag13,visMark,tableId,style,rowborder,repeatHeader);
                                    col++;
                                }
                                continue;
                            }
                            merge_flag = true;
                            writeCell(ctx, rowWrapper,cellRange,model, row, col,rowCount,end1,cellStyle,null,widths[col],flag13,visMark,tableId,style,rowborder,repeatHeader);
                            col++;
                            continue;
                        }
                        // Once a real cell has been written, the first column from which the row
                        // no longer continues ends it. The remaining columns become a right margin
                        // placeholder.
                        if(flag){
                            if(cellData!=null&&col <end1){
                                col++;
                                continue;
                            }
                            int sw = 0;
                            for(int m = col; m<colCount; m++){
                                sw += (int) (widths[m] * DlgUtility.POINT_TO_PIXEL);
                            }
                            merge = 1;
                            DefaultIValue marginCell;
                            marginCell = writePlaceholderCell(rowWrapper, sw, colCount-col, "mso-row-margin-right", rowStyle);
                            try {
                                int var = row+1;
                                if(var< rowCount){
                                    PageLayout pageLayout = shapeNode.getPageAt(var, col);
                                    if(pageLayout !=null&&!pageLayout.isEmptyPage()&&DocUtil.spanEndAt(var,colCount,model)==colCount){
                                        style3 = TableHelper.getStyleAt(model, pageLayout.getCellRef().getRow(), pageLayout.getCellRef().getCol());
                                        rowBorderSpacer = marginCell;
                                        lls = var;
                                    }
                                }
                            } catch (Exception e) {
                                ObjectLayouter.logException(e);
                            }
                            break;
                        }
                        col++;
                        // Merge-end cells before the first real cell are counted in k and
                        // subtracted from the left margin width.
                        if(cellData!=null&&docProps.getCellStyle(cellData.getStyleIndex())!=null&&docProps.getCellStyle(cellData.getStyleIndex()).isMergeEnd){
                            k++;
                        }
                    }

                    // Rows that wrote no real cell, or have a zero-width left margin, get a spacer
                    // so the column count stays consistent.
                    if(!merge_flag||hidden){
                        writeMisalignedSpacer(rowWrapper);
                    }

                    Object lastCell = TableHelper.getCellValue(model, row, end1);
                    if(lastCell instanceof RowSpanElement){
                        // The row's second run decides whether the row is hidden and which
                        // revision marks it carries. Rows with fewer than two runs get neither.
                        Object[] objs = cellRange.getAllAsArray(((RowSpanElement)lastCell).getRowKey());
                        if(objs!=null&&objs.length>=2){
                            CellRef cellRef2 = ((TextRun)objs[1]).getCellRef();
                            if(attrQuery.isHiddenCell(cellRef2)){
                                rowStyle.addAttribute("display", "none");
                            }
                            addRevisionAttributes(rowStyle, cellRef2);
                        }
                    }

                    // A style attribute is only added when some property was collected.
                    if(rowStyle.size()>0){
                        rowStyle.setQuoteStrategy(2);
                        rowWrapper.add(new CompoundAttribute("style",rowStyle));
                    }

                    try{
                        if(firstBorderSpacer!=null||rowBorderSpacer!=null){
                            CellStyle2 style4 = docProps.getCellStyle(model.getCellStyleId());
                            if(style4==null){
                                style4 = DocUtil.defaultStyleOf(cellRange);
                            }
                            Integer mi = (Integer)cellRange.getAt(203, 18);
                            Color cor = null;
                            float bw = 0;
                            // -2 means no table-wide border is defined. Color and width then stay
                            // null and 0 when passed to writeBorder.
                            int wt = -2;
                            if(mi!=null&&mi!=-2){
                                wt = mi;
                                Integer ci = (Integer)cellRange.getAt(203,19);
                                if(ci!=null){
                                    cor = TableHelper.toColor(ci);
                                }
                                Float mf = (Float)cellRange.getAt(203, 20);
                                if(mf!=null){
                                    bw = mf;
                                }
                            }
                            // A margin cell takes the border of the cell below it when that cell
                            // has one. Otherwise it falls back to the table style or to the
                            // table-wide border from entries 18 to 20.
                            if(firstBorderSpacer!=null&&style2!=null){
                                if(style2.hasBorder&&style2.borderCode!=-1){
                                    cssWriter.writeBorder(style2.borderColor,style2.borderCode,style2.borderWidth,firstBorderSpacer,"border-bottom","mso-border-bottom-alt");
                                }else if(style4!=null){
                                    if(fls==0&&!visMark){
                                        if(style4.hasBorder)
                                            cssWriter.writeBorder(style4.borderColor,style4.borderCode,style4.borderWidth,firstBorderSpacer,"border-bottom","mso-border-bottom-alt");
                                    }else{
                                        cssWriter.writeBorder(cor,wt,bw,firstBorderSpacer,"border-bottom","mso-border-bottom-alt");
                                    }
                                }
                            }
                            if(rowBorderSpacer!=null&&style3!=null){
                                if(style3.hasBorder&&style3.borderCode!=-1){
                                    cssWriter.writeBorder(style3.borderColor,style3.borderCode,style3.borderWidth,rowBorderSpacer,"border-bottom","mso-border-bottom-alt");
                                }else if(style4!=null){
                                    if(lls==0&&!visMark){
                                        if(style4.hasBorder)
                                            cssWriter.writeBorder(style4.borderColor,style4.borderCode,style4.borderWidth,rowBorderSpacer,"border-bottom","mso-border-bottom-alt");
                                    }else{
                                        cssWriter.writeBorder(cor,wt,bw,rowBorderSpacer,"border-bottom","mso-border-bottom-alt");
                                    }
                                }
                            }
                        }
                    }catch (Exception e) {
                        ObjectLayouter.logException(e);
                    }

                    // Controls ending at this row are closed here. When streaming at top level,
                    // the finished row is written and detached, so the tree never holds more than
                    // one row.
                    Element closed = closeInlineControlsAt(rowGroup, f_oldend);
                    prev = closed.getParent();
                    if(htmlWriter!=null&&sdtDepth==0){
                        htmlWriter.write(closed, true);
                        closed.detach();
                    }
                }
                // When margins or crossing merges occurred, a conditional zero-height row lists
                // every column width in pixels. Renderers without misaligned-column support use it
                // to lay out the grid.
                if(merge!=0){
                    Element tb = table.addIFElement("[if !supportMisalignedColumns]",(short) 15);
                    Element tr = tb.addElement("tr");
                    tr.addAttribute("height", "0");
                    DefaultIValue spacerStyle = new DefaultIValue();
                    spacerStyle.setQuoteStrategy(2);
                    spacerStyle.addAttribute("border", "none");
                    for(int i = 0,ll=widths.length; i<ll; i++){
                        Element tc = tr.addElement("td");
                        tc.addAttribute("width", Integer.toString((int)(widths[i]*DlgUtility.POINT_TO_PIXEL)));
                        tc.add(new CompoundAttribute("style",spacerStyle));
                    }
                    if(htmlWriter!=null&&sdtDepth==0){
                        htmlWriter.writeNode(tb, false, true);
                        tb.detach();
                    }
                }

                // Inside open controls nothing is streamed. The controls ending at the table end
                // are closed, and their parent becomes the insertion point.
                if(sdtDepth>0){
                    Element closed = closeInlineControlsAt(wrapper, oldend);
                    element = closed.getParent();
                    if(htmlWriter!=null&&sdtDepth==0){
                        htmlWriter.write(closed, true);
                        htmlWriter.flush();
                        closed.detach();
                    }
                }else if(htmlWriter!=null){
                    htmlWriter.writeEndElement(table);
                    table.detach();
                    if("DIV".equals(wrapper.getName())){
                        htmlWriter.writeEndElement(wrapper);
                        wrapper.detach();
                    }

                    htmlWriter.flush();
                }
                if(pageNumber==1){
                    this.cssWriter.linkedTable = false;
                    this.cssWriter.tableRuns  = null;
                }
                pageNumber--;
            }
        }catch(Exception e){
            ObjectLayouter.logException(e);
        }
        return element;
    }
    /**
     * Adds one style property per revision on the row: type 2 deleted, type 1 inserted, type 12
     * property change. Other types are ignored. The value is the author followed by the formatted
     * date, and a null author is written as "null".
     */
    private void addRevisionAttributes(DefaultIValue rowStyle, CellRef cellRef) {
        int[] ids = attrQuery.getPlaceholderIds(cellRef);
        if(ids!=null){
            int num = attrQuery.revisionCount(ids);
            for(int i=0; i<num; i++){
                int type = attrQuery.revisionKindAt(ids, i);
                String d = DocUtil.formatDate(attrQuery.revisionTimeAt(ids, i), false, calendar);
                String author = attrQuery.revisionAuthorAt(ids, i);
                if(type==2){
                    rowStyle.addAttribute("mso-table-deleted", new StringBuilder(String.valueOf(author)).append(" ").append(d).toString());
                }else if(type==1){
                    rowStyle.addAttribute("mso-table-inserted", new StringBuilder(String.valueOf(author)).append(" ").append(d).toString());
                }else if(type==12){
                    rowStyle.addAttribute("mso-table-prop-change", new StringBuilder(String.valueOf(author)).append(" ").append(d).toString());
                }
            }
        }
    }
}
