/*
 * Turns BIFF record streams into entries of a sheet data model. View records become field, item,
 * format and condition rows in a DoorData model, and the cache streams they point to become field,
 * item-range and row-value entries registered on the SpreadsheetView. parseRecords runs first and
 * fills three parallel lists with each cache stream id, a size value and a position for its
 * source-range record. loadSheet then reads one view: findObjectId parses the referenced cache
 * stream once, swapping the reader to it and back, and keys the result by stream id for later
 * views. loadCellRanges afterwards attaches source ranges to the caches registered so far, and
 * releaseResources clears the shared state.
 */
package app.export.biff;

import app.chart.style2.NumberUtils2;
import app.propset.ChartData;
import app.office.color.BitFlags;
import app.numfmt.DateFormatter;
import app.numfmt.CellTextUtil;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.range.model.FilterCondition;
import app.sheet.pivot.filter.border.RecordItem;
import app.graph.plot.model.series.SeriesAttributes;
import app.sheet.filter2.Binding;
import app.core.io.DataStream;
import app.props.CellAddress;
import app.props.ErrorValue;
import app.value.CellValue;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.ConfigStore;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetFormula;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;

import java.awt.Color;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import sun.text.IntHashtable;

/*
 * Reads BIFF records of a stream and of the cache streams it refers to,
 * and stores the decoded objects in the sheet model.
 */
public class SheetChartParser {
    
	/**
	 * Supplies the cache streams, looked up by the hexadecimal names built in openStreamByHex.
	 */
	private ChartData host;
	/**
	 * The stream every read method works on; parseChartStream replaces it with a cache stream and
	 * findObjectId restores the view stream afterwards. Positions come from available(), and
	 * seekTo(p1 + size) after a length prefix is the pattern used throughout to land exactly at
	 * the end of a record whatever was read inside it.
	 */
	private DataStream reader;
	/**
	 * Set by parseRecords; resolveRange, the style decoding and formatNumber read through it, so
	 * parseRecords must run before them.
	 */
	private SpreadsheetView sheet;
	/**
	 * Model that receives the rows of one view; replaced on each loadSheet call.
	 */
	private DoorData model;
	
	private Calendar baseDate = DateFormatter.BASE_DATE;
	
	/**
	 * Cache stream id of each stream record in file order; index i lines up with sizeIndex and
	 * offsetIndex, and a slot set to -1 marks a stream that was rejected or failed.
	 */
	private IntList rowIndex;
	/**
	 * Value read from each 0xE3 record; findObjectId accepts a view only when the entry for its
	 * stream is 1.
	 */
	private IntList sizeIndex;
	/**
	 * Stream position of the rest of each 0xE3 record, or -1 when the stream has none;
	 * loadCellRanges seeks to these positions to resolve source ranges.
	 */
	private IntList offsetIndex;
	/**
	 * Item values per column of the current cache: base field slots first, then appended group
	 * columns. Rebuilt by parseChartStream and cleared when a registered cache is reused.
	 */
	private Object[][] cellValues;
	/**
	 * Per column and row, the item index of that row; raw-value columns hold the row itself, and
	 * rows cut off by the trimming step point at the last kept value.
	 */
	private int[][] cellFormats;
	
	/**
	 * Row-by-field table of the current cache, holding item indexes for indexed fields and raw
	 * values for the others; resolveRange may overwrite it from sheet cells.
	 */
	private Object[][] defaultValues;
    /**
     * Type code per cell of defaultValues, using the codes of readValue: 1 boolean, 2 number, 3
     * date, 4 text, 5 empty, 6 error.
     */
    private short[][] valueTypes;
	/**
	 * Field names of the current cache indexed by field number; findObjectId reloads them from
	 * sheetNames when a stream is seen again.
	 */
	private String[] names;
	/**
	 * Door-value id of the current cache; 0 makes findObjectId parse the cache stream, any other
	 * value reuses the stored pointMap.
	 */
	private int chartId;
	/**
	 * Maps a cache stream id to the cache's door-value id, so each stream is parsed at most once.
	 */
	private IntHashtable chartIdMap;
	/**
	 * Field order of the current cache: base fields in their own order followed by the derived
	 * fields, so pointMap[n] is the field number of the n-th field header in a view.
	 */
	private int[] pointMap;
	/**
	 * Model row ids of the field entries written for the current view, in field header order;
	 * applyRecordName and addDataPoint reach fields through it.
	 */
	private IntList seriesList;
	/**
	 * View title and subtitle read from the view header by findObjectId and written into the view
	 * row.
	 */
	private String title;
	private String subtitle;
	/**
	 * View flags collected while one view is read; loadSheet resets it, and readChartObject adds
	 * one final bit before storing it.
	 */
	private long flagBits;
	/**
	 * Caption and legend strings from the 0xF1 record; null when their lengths are 0xffff.
	 */
	private Object caption;
	private Object legend;
	/**
	 * Field number of the field header being read, taken from pointMap.
	 */
	private int currentIndex;
	/**
	 * Item entries of the current field header, each an int[] of packed flags, -2 and the item
	 * reference, followed by the item's text.
	 */
	private Vector textRuns;
	/**
	 * Subtotal slots of the current field, filled by decodeFlags.
	 */
	private int[] seriesIndexes;
	/**
	 * Returned by readText for zero-length text.
	 */
	private String emptyText;
	/**
	 * Name of the current field, from its header or, for formula fields, from seriesTable.
	 */
	private String currentName;
	/**
	 * Month lengths with February fixed at 28; readDate corrects for leap years separately.
	 */
	private int[] daysPerMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31,30, 31};
	/**
	 * When true, text is read as raw bytes into buffer and some headers carry different fields,
	 * for example readSeriesHeader reads recordLimit and parseChartStream skips the formula
	 * section.
	 */
	private boolean bufferMode;
	/**
	 * Optional; supplies number format codes and, for theme colors in gradients, the color scheme.
	 * Without it number formats stay General.
	 */
	private ChartPreviewModel nameResolver;
	
	/** Internal byte buffer used for decoding text data. */
	private byte[] buffer = new byte[2048];
	
	/**
	 * Item entries read since the last field header, compared with recordLimit in buffer mode to
	 * decide when readChartObject adds a placeholder field entry.
	 */
	private int recordCount;
	private int recordLimit;
	private boolean firstPass = true;
    /**
     * Formula reader created for one cache stream and disposed before parseChartStream registers
     * the cache.
     */
    protected Dispatch chartBuilder;
    
	/**
	 * Maps a cache id to the names of its formula fields; readChartObject takes currentName from
	 * it for formula field headers, in order.
	 */
	private Hashtable seriesTable;
	/**
	 * Maps a cache id to a table from cache index to pairs of item reference and value, used by
	 * readSeriesEntry to fill an item's value reference.
	 */
	private Hashtable seriesLabels;
	/**
	 * Maps a cache id to its pointMap, restored when a later view reuses the cache.
	 */
	private Hashtable pointMaps;
	/**
	 * Maps a view's stream index to the id of the entry that lists every view using that stream.
	 */
	private IntHashtable cellMap;
	/**
	 * Stream indexes already registered by findObjectId; sheetNames keeps a copy of the field
	 * names for each of them.
	 */
	private IntList sheetIds;
	
	private Hashtable sheetNames;
	/**
	 * Header flag of the cache, combined with hasGrid and hasBorder by buildFlags.
	 */
	private boolean hasDataTable;
	
	/**
	 * Axis code set by readSeriesHeader and reset to 0 by readSeriesFormat after each field is
	 * stored.
	 */
	private int axisType;
	/**
	 * Set by decodeFlags; true only when the subtotal code is 1, and packed into the field flags
	 * by readSeriesFormat.
	 */
	private boolean hasSizeRecord = true;
	/**
	 * False only while the field entry being written in parseChartStream belongs to a grouped
	 * child field; reset to true after each field.
	 */
	private boolean autoColorB = true;
    /**
     * Font style value from readFontFlags, stored in the view row.
     */
    private int fontStyle;
	/**
	 * Maps the stream id of the last 0xD5 record to a count read from an 0x864 record;
	 * parseChartStream stores it in the cache entry, -1 when absent.
	 */
	private IntObjectTable sizeMap;
	/**
	 * Row being built for the current filter entry: [1] field index, [2] mapped filter type, [3]
	 * object number, [4] effect count, [5] -1, [6] and [7] the two short names, [8] the stored
	 * condition.
	 */
	private Object[] labelData;
	
	/**
	 * Filter entries still expected; addDataPoint writes the collected list when it reaches zero.
	 */
	private int pendingCount;
	/**
	 * Field index whose filter entries are being collected, -1 when none; activeSeries holds their
	 * row ids.
	 */
	private int currentChart = -1;
	private IntList activeSeries;
	
    /**
     * Cache header flags; when both are false resolveRange copies sheet cells into defaultValues,
     * and a true hasBorder stops parseChartStream from registering the cache.
     */
    private boolean hasGrid;
    private boolean hasBorder = false;
    /**
     * Read from an 0x864 record; below 3 the cache header supplies hasBorder instead.
     */
    private byte fileVersion;
	
	/**
	 * Maps a parent field number to the range child fields built on it, so addDataPoint can give
	 * each child a copy of the parent's filter entry.
	 */
	private Hashtable seriesRefs;
	/**
	 * View type from the view header, replaced by a 0x810 record whose check value is not 1.
	 */
	private int sheetType = -1;
	
	/**
	 * Keeps the stream source and the stream; nothing is read until parseRecords. Without a
	 * preview model number formats resolve to General and theme colors cannot be read.
	 */
	public SheetChartParser(ChartData chartData, DataStream stream, boolean buffered) {
		host = chartData;
		reader = stream;
		bufferMode = buffered;
		emptyText = "";
	}
	
	/**
	 * Adds the preview model used by readBlockInfo and readSeriesFormat for format codes and by
	 * readThemeColor for theme colors.
	 */
	public SheetChartParser(ChartData chartData, DataStream stream, boolean buffered, ChartPreviewModel preview) {
		this(chartData, stream, buffered);
		nameResolver = preview;
	}
	
	// Scans the stream and collects record ids and offsets for later processing.
	protected void parseRecords(SpreadsheetView spreadsheet) throws IOException {
        // Keeps the view for later steps, then reads records until the first 0x85, 0x160 or 0xA
        // id, leaving the reader on that record.
        sheet = spreadsheet;
        int ix = reader.readUnsignedShort();
        // Stream id of the most recent 0xD5 record; an 0x864 size record is filed under it.
        int gcnt = 0;
        for (;;) {
            if (ix == 0x85) {
                break;
            }
            if (ix == 0x160) {
                break;
            }
            if (ix == 0xA) {
                break;
            }
            switch (ix) {
                // readValueCount adds the id to rowIndex and creates the three lists on first use,
                // so an 0xE3 record needs at least one 0xD5 record before it.
                case 0x00D5:
                    gcnt = readValueCount();
                    break;
                case 0x00E3:
                    // After two skipped bytes, records a value for the stream and the position of
                    // the rest of the record, which resolveRange reads later.
                    reader.skipBytes(2);
                    sizeIndex.add(reader.readUnsignedShort());
                    offsetIndex.add(reader.available());
                    break;
                // Extended record: the two ints k and l after four skipped bytes choose the
                // layout; unknown pairs seek to the record end p1 + sz.
                case 0x864: {
                    int sz  = reader.readUnsignedShort();
                    int p1 = reader.available();
                    reader.skipBytes(4);
                    int k = reader.readInt();
                    int l = reader.readInt();
                    // The pair (3, 2) carries a count for the current stream id.
                    if ((k == 3) && (l == 2)) {
                        reader.skipBytes(6);
                        int i = reader.readCount();
                        if (sizeMap == null) {
                            sizeMap = new IntObjectTable();
                        }
                        sizeMap.put(gcnt, i);
                        reader.skipBytes(12);
                    } else {
                        // The pair (3, 0x18) gives fileVersion, and (3, 0x34) gives hasBorder from
                        // bit 1.
                        if ((k == 3) && (l == 0x18)) {
                            fileVersion = reader.readByte();
                            reader.skipBytes(5);
                        } else {
                            if ((k == 3) && (l == 0x34)) {
                                hasBorder = BitFlags.isSet(reader.readUnsignedShort(), 1);
                                reader.skipBytes(4);
                            } else {
                                reader.seekTo(p1 + sz);
                            }
                        }
                    }
                    break;
                }
                default:
                	// Any other record is skipped by its length prefix.
                	int sz = reader.readUnsignedShort();
                    reader.skipBytes(sz);
                    break;
            }
            ix = reader.readUnsignedShort();
        }
        // Steps back over the two-byte id just read, so the next reader sees the terminating
        // record.
        reader.seekTo(reader.available()-2);
        int cnt = rowIndex.size();
        // Gives the last stream an offset slot of -1 when it had no 0xE3 record, keeping
        // offsetIndex as long as rowIndex; readValueCount pads the earlier streams the same way.
        if (offsetIndex.size() < cnt) {
            offsetIndex.add(-1);
        }
    } 
	
	// Loads the records of the current object and stores them in the given model.
	protected boolean loadSheet(SpreadsheetView spreadsheet, DoorData model2) throws IOException {
	    // Per-view state is reset here, so flag bits and cell arrays never carry over between
	    // views.
	    model = model2;
		cellValues = null;
		cellFormats = null;
		flagBits = 0;
		// Without parseRecords there are no stream lists and no view can be resolved.
		if (rowIndex == null) {
			return false;
		}
		// findObjectId consumes the view header and returns -1 for a view whose stream is rejected
		// or whose cache fails to parse.
		int objectId = findObjectId(spreadsheet);
		if (objectId == -1) {
	        return false;
	    }
		else {
			readChartObject(objectId);
		}
		return true;
	}
	
	// Reads the records of one object and stores the result under the given object id.
	private void readChartObject(int objectId) throws IOException {
		// findObjectId adds 0x00010000 when the header's w1 is positive; that bit is split off
		// here and the low 16 bits are the model row to fill.
		boolean isExternal = (objectId & 0x000f0000)!=0;
		objectId &= 0x0000ffff;
		// Field entries of this view are collected afresh, and seriesList positions match field
		// header order.
		if (seriesList == null) {
			seriesList = new IntList(); 
		} else {
			seriesList.clear();
		}
		caption = null;
		legend = null;
		currentIndex = -1;
				
		// These locals collect per-view values until the end record; the final view row is
		// assembled from them after the loop.
		int axis1Index = 0;
		int[] boundFlags = null;
		int[] typeValues = null;
		IntList categories = null;
		int[][] labelFlags = null;
		Vector xValues = null;
		IntList flagRows = null;
		IntList typeRows = null;
		Vector dateValues = null;
		IntList arrayRows = null;
		IntList valueBlocks = null;
		IntList catRows = null;
		String sheetName = null;
		int seriesIndex = 0;
		int ix = reader.readUnsignedShort();
		int hasSide = -1;
		int boundBlocks = 0;
		int[] formatValues = null;
		// Formula field names and formula item pairs of the current cache, both null when the
		// cache had none.
		Vector seriesPages = seriesTable == null ? null : (Vector)seriesTable.get(chartId);
		Hashtable seriesIndexesB = seriesLabels == null ? null : (Hashtable)seriesLabels.get(chartId);
		String titleName = null;
		String baseSheetName = null;
		int nameIndex = -1;
		String outApprrance = null;
		String blockName = null;
		int labelFont = 0;
		String spAtt = "";
		String plaAtt = "";
		IntList recordIndexes = null;
		// Stops at 0x023E, 0x00B0 or 0x000A; the reposition after the loop leaves that id unread.
		while (ix != 0x023E && ix != 0x00B0 && ix != 0x000A) {
		    switch(ix) {
		        case 0x00B1: {
		            formatValues = null;
		            // Each field header takes the next field number from pointMap; seriesIndex
		            // counts the headers.
		            currentIndex = pointMap[seriesIndex];
		            readSeriesHeader();
		            hasSide = -1;
		            // Field numbers above 0xff and below 0xfffd are treated as formula fields;
		            // they take their names from seriesPages in order, and hasSide remembers which
		            // position for readSeriesFormat.
		            if ((currentIndex > 0xff) && (currentIndex < 0xfffd)) {
		                currentName = (String)seriesPages.get(boundBlocks);
		                hasSide = boundBlocks;
		                boundBlocks += 1;
		            }
		            // Item pairs for this header position, passed to each following item entry.
		            if ((seriesIndexesB != null) && (seriesIndexesB.get(seriesIndex) != null)) {
		                formatValues = ((IntList)seriesIndexesB.get(seriesIndex)).toArray();
		            }
		            seriesIndex += 1;
		            break;
		        }
		        case 0x00B2: {
		            // Uses formatValues from the last header, so items always belong to the
		            // preceding field.
		            readSeriesEntry(formatValues);
		            break;
		        }
		        case 0x00B4: {
		            int[] tmp = readShortArray();
		            // In a view marked external the first short array is kept as boundFlags, and
		            // any -2 in it sets flag 0x1000; every other array replaces typeValues.
		            if (isExternal && boundFlags == null) {
		                boundFlags = tmp;
		                for (int i = 0;i < boundFlags.length;i++) {
		                    if (boundFlags[i] == -2) {
		                        flagBits |= 0x1000L;
		                        break;
		                    }
		                } 
		            } else {
		                typeValues = tmp;
		            }
		            break;
		        }
		        case 0x00B6: {
		            labelFlags = readTriples();
		            break;
		        }
		        case 0x00C5: {
		            // The seven parallel lists are created together on the first data item, so
		            // index i in each refers to the same item.
		            if (xValues == null) {
		                xValues = new Vector();
		                dateValues = new Vector();
		                typeRows = new IntList();
		                flagRows = new IntList();
		                arrayRows = new IntList();
		                valueBlocks = new IntList();
		                catRows = new IntList();
		            } 
		            // readBlockInfo returns the item's source field position, mapped through
		            // pointMap to a field number.
		            int blockPtr = readBlockInfo(xValues, dateValues, typeRows, flagRows, arrayRows, valueBlocks, catRows);
		            if (categories == null) {
		                categories = new IntList();
		            }
		            categories.add(pointMap[blockPtr]);
		            break;
		        }
		        case 0x00F1: {
		            axis1Index = readChartFlags();
		            break;
		        }
		        case 0x00FB: {
		            // The 0xFB record holds a header with the style selector, a color value kept
		            // in top, a flag word, optional positions, point items and, when the selector
		            // is 1, a cell style block whose layout follows its own flag words.
		            reader.readUnsignedShort();
		            reader.available();
		            short style = BitFlags.extractBits(0, 4, reader.readInt());
		            reader.skipBytes(3);
		            reader.skipBytes(2);
		            reader.readUnsignedShort();
		            reader.available();
		            int left = reader.readInt();
		            int top = reader.readInt();
		            // A color value of 0xFF is stored as -1.
		            if (top == 0x00FF) {
						top = -1;
					}
		            int reserved = reader.readUnsignedShort();
		            // The direction comes from the highest of bits 0 to 3 that is set: bit 3 gives
		            // 0, bit 2 gives 1, bit 1 gives 3, bit 0 gives 2 and none gives 0; for example
		            // 0b0110 gives 1.
		            int direction0 = BitFlags.isSet(reserved, 0) ? 2 : 0;
		            int direction1 = BitFlags.isSet(reserved, 1) ? 3 : direction0;
		            int direction2 = BitFlags.isSet(reserved, 2) ? 1 : direction1;
		            int direction = BitFlags.isSet(reserved, 3) ? 0 : direction2;
		            short lineStyle = BitFlags.extractBits(4, 4, reserved);
		            int mLineStyle = mapLineStyle(lineStyle);
		            boolean b5 = BitFlags.extractBits(8, 1, reserved) == 1;
		            boolean b6 = BitFlags.isSet(reserved, 9);
		            boolean b7 = BitFlags.isSet(reserved, 10);
		            boolean b8 = BitFlags.isSet(reserved, 11);
		            boolean b9 = BitFlags.isSet(reserved, 12);
		            boolean b10 = false;
		            // Auto labels follow the show-labels bit.
		            if (b6) {
		                b10 = true;
		            }
		            BitFlags.extractBits(13, 1, reserved);
		            BitFlags.extractBits(14, 1, reserved);
		            BitFlags.extractBits(15, 1, reserved);
		            reader.skipBytes(2);
		            int polyPoints = reader.readUnsignedShort();
		            int[] pts = null;
		            // With bit 8 set four ints follow, and pts holds dy, a length and t + 1. For t
		            // = 2, dx = 5, dy = 3, ht = 9 the result is [3, 4, 3]; with dx not positive
		            // the length is ht - dy + 1 instead.
		            if (b5) {
		                pts = new int[3];
		                int t = reader.readInt();         
		                int dx = reader.readInt();
		                int dy = reader.readInt();
		                int ht = reader.readInt();
		                pts[0] = dy;
		                if (dx>0) {
		                	pts[1] = dx-t+1;
		                }
		                else {
		                	pts[1] = ht-dy+1;
		                }
		                pts[2] = t+1;
		            } 
		            Vector point = null;
		            if (polyPoints > 0) {
		                // Each point entry overwrites left with its bits 6 to 15, so the index
		                // stored later comes from the last entry.
		                for (int i = 0; i < polyPoints; i++) {
		                    reader.skipBytes(4);
		                    int pointFlags = reader.readUnsignedShort();
		                    BitFlags.extractBits(0, 1, pointFlags);
		                    BitFlags.extractBits(1, 1, pointFlags);
		                    BitFlags.extractBits(2, 1, pointFlags);
		                    BitFlags.extractBits(3, 1, pointFlags);
		                    left = BitFlags.extractBits(6, 10, pointFlags); 
		                    byte marker = reader.readByte();                      
		                    boolean autoColor = BitFlags.isSet(reader.readInt(), 2);             
		                    int noOfSize = reader.readUnsignedShort();          
		                    short rawPoint = reader.readShort();
		                    
		                    // Only entries with a positive count create a RecordItem, and its size
		                    // code is mapped through mapBorderStyle.
		                    if (rawPoint > 0) {
		                        reader.skipBytes(4);
		                        int[] rpointArray = new int[rawPoint];
		                        for (int j = 0;j < rawPoint;j++) {
		                            rpointArray[j] = reader.readUnsignedShort();
		                        }
		                        RecordItem item = new RecordItem(marker, autoColor, rpointArray, mapBorderStyle(noOfSize));
		                        if (point == null) {
		                            point = new Vector();
		                        }
		                        point.addElement(item);
		                    }
		                }
		            }
		            
		            int boldv = 0;
		            int underlineType = 0;
		            Color attFore = null;
		            Color attBack = null;
		            // Style index of the decoded cell style, -1 when the record has no style
		            // block.
		            int hbg = -1;
		            CellStyle2 l = new CellStyle2(sheet.getDocument());
		            if (style == 1) {
		                reader.readUnsignedShort();
		                // rectLen is the byte length of the style block measured from backPos; it
		                // decides below whether the color extension is present.
		                int rectLen = reader.readUnsignedShort();
		                int backPos = reader.available();
		                short languageFlag = -1;
		                short l5 = 0;
		                short l6 = 0;
		                int off = reader.readUnsignedShort();
		                BitFlags.extractBits(0, 1, off); 
		                // Bit 1 of the first flag word, when set, keeps the vertical alignment
		                // from being applied.
		                short frRecord = BitFlags.extractBits(1, 1, off);
		                BitFlags.extractBits(2, 1, off);
		                BitFlags.extractBits(3, 1, off);
		                BitFlags.extractBits(4, 1, off);
		                BitFlags.extractBits(5, 1, off);
		                BitFlags.extractBits(6, 1, off);
		                BitFlags.extractBits(7, 1, off);
		                BitFlags.extractBits(8, 1, off);
		                BitFlags.extractBits(9, 1, off);
		                BitFlags.extractBits(10, 1, off);
		                BitFlags.extractBits(11, 1, off);
		                BitFlags.extractBits(12, 1, off);
		                BitFlags.extractBits(13, 1, off);
		                BitFlags.extractBits(14, 1, off);
		                BitFlags.extractBits(15, 1, off);
		                off = reader.readUnsignedShort();
		                // Bit 0 of the second word selects whether the pattern word is read; bits
		                // 9 to 14 say which parts follow, in the order number format, font,
		                // alignment, borders, pattern, protection, and they are read in that
		                // order.
		                short mBold = BitFlags.extractBits(0, 1, off);
		                BitFlags.extractBits(1, 1, off);
		                BitFlags.extractBits(2, 1, off);
		                BitFlags.extractBits(3, 1, off);
		                BitFlags.extractBits(4, 1, off);
		                boolean hasNumberFormat = BitFlags.isSet(off, 9);
		                boolean hasFont = BitFlags.isSet(off, 10);
		                boolean hasAlignment = BitFlags.isSet(off, 11);
		                boolean hasBorders = BitFlags.isSet(off, 12);
		                boolean hasPattern = BitFlags.isSet(off, 13);
		                boolean hasProtection = BitFlags.isSet(off, 14);
		                BitFlags.isSet(off, 15);
		                off = reader.readUnsignedShort();
		                // Bit 0 of the third word chooses between a format index (0) and an inline
		                // format string (1).
		                short mHasShadow = BitFlags.extractBits(0, 1, off);
		                BitFlags.extractBits(2, 1, off);
		                BitFlags.extractBits(15, 1, off);
		                if (hasNumberFormat) {
		                    if (mHasShadow == 0) {        
		                        reader.skipBytes(1);
		                        reader.readInt();
		                    } else if (mHasShadow == 1) {
		                        reader.skipBytes(2);
		                        int optionFormatLen = reader.readUnsignedShort();
		                        String f = reader.readString(optionFormatLen, reader.readInt());
		                        String format;
		                        // A format string that cannot be converted falls back to General.
		                        try {
		                            format = Big5FontNameComparator.convertFormat(Big5FontNameComparator.prepareFormat(f), new StringBuffer());
		                        } catch (Exception ex) {
		                            format = "General";
		                        } 
		                        l.hasFormat = true;
		                        l.formatCode = format;
		                        l.formatType = CellTextUtil.getFormatType(format);
		                    }
		                }
		                
		                if (hasFont) {
		                    // A non-positive name length skips the whole fixed-size name field.
		                    int len1 = reader.readInt();
		                    if (len1 > 0) {
		                        int colorIndex = reader.readInt();
		                        String fontName = reader.readString(len1, colorIndex);
		                        l.hasFontName = true;
		                        l.fontName = fontName;
		                        // The second int is passed to readString as the character width
		                        // flag; the skip pads the name field, counting one byte per
		                        // character when it is 0 and two otherwise.
		                        if (colorIndex == 0) {
		                            reader.skipBytes(62-len1);
		                        } else {
		                            reader.skipBytes(62-len1*2);
		                        }
		                    } else {  
		                        reader.skipBytes(63);
		                    } 
		                    int i = reader.readCount();
		                    // The size is divided by 20 and rounded, so 240 gives 12.0; a
		                    // non-positive value stores 11.0 without marking the size as set.
		                    if (i > 0) {
		                        float fontSize = i/20.0F;
		                        if (fontSize - 12.0F > 0.001 || fontSize - 12.0F < 0.001) {
		                            l.hasFontSize = true;
		                            l.fontSize = NumberUtils2.roundFontSize(fontSize);
		                        }
		                    } else {
		                        l.fontSize = 11.0F;
		                    }
		                    int fontFlags = reader.readUnsignedShort();
		                    // When bit 1 is clear the code peeks 18 bytes ahead at a second flag
		                    // word; if its bit 1 is clear too, italic is explicitly off and boldv
		                    // becomes 4. Seeking back 20 bytes (18 skipped plus 2 read) returns to
		                    // the same position.
		                    if (BitFlags.isSet(fontFlags, 1)) {
		                        l.hasFontStyle = true;
		                        l.fontStyle |= 2;                
		                        l.italic = true;
		                    } else {
		                        reader.skipBytes(18);
		                        if (!BitFlags.isSet(reader.readUnsignedShort(), 1)) {
		                            l.hasFontStyle = true;
		                            l.italic = false;
		                            boldv = 4;
		                        }
		                        reader.seekTo(reader.available()-20);
		                    }
		                    
		                    // Strikeout uses the same peek, on bit 7.
		                    if (BitFlags.isSet(fontFlags, 7)) {
		                        l.hasStrikeout = true;
		                        l.strikeout = true; 
		                    } else {
		                        reader.skipBytes(18);
		                        if (!BitFlags.isSet(reader.readUnsignedShort(), 7)) {
		                            l.hasStrikeout = true;
		                            l.strikeout = false; 
		                        }
		                        reader.seekTo(reader.available()-20);
		                    }
		                    
		                    reader.skipBytes(2);
		                    int weight = reader.readUnsignedShort();
		                    // Weight 700 sets bold; 400 clears it, and when italic was explicitly
		                    // off the whole font style becomes 0 and boldv 0, otherwise boldv
		                    // becomes 2. Other weights leave bold unmarked.
		                    if (weight == 700) {
		                        l.hasFontStyle = true;
		                        l.fontStyle =  l.fontStyle | 1;
		                        l.bold = true;
		                    } else if (weight == 400) {
		                        l.bold = false;
		                        l.hasFontStyle = true;
		                        if (boldv == 4) {
		                            l.fontStyle = 0;
		                            boldv = 0;
		                        } else {
		                            boldv = 2;
		                        }
		                    }
		                    
		                    int superSubScript = reader.readUnsignedShort();
		                    // Only 1 and 2 are stored as a script setting.
		                    if ((superSubScript == 1) || (superSubScript == 2)) {
		                        l.hasScript = true;
		                        l.script = superSubScript;
		                    }
		                    
		                    int underline = reader.readInt();
		                    // Codes 1 and 0x21 give underline 2, codes 2 and 0x22 give 3; any
		                    // other code peeks 19 bytes ahead and, if that short is 0, marks an
		                    // underline through underlineType 2, then seeks back 21 bytes.
		                    if ((underline != 0x01) && (underline != 0x21)) {
		                        if ((underline != 0x02) && (underline != 0x22)) {
		                            reader.skipBytes(19);
		                            if (reader.readUnsignedShort() == 0) {
		                                l.hasUnderline = true;
		                                underlineType = 2;
		                            }
		                            reader.seekTo(reader.available()-21);
		                        } else {
		                            l.hasUnderline = true;
		                            l.underline = 3;
		                        }
		                    } else {
		                        l.hasUnderline = true;
		                        l.underline = 2;
		                    }
		                    
		                    // The rest of the font part is read only to advance the stream to the
		                    // next part.
		                    reader.readInt();
		                    reader.readInt();
		                    reader.skipBytes(1);
		                    reader.readCount();
		                    reader.skipBytes(4);
		                    int fontFeatures = reader.readUnsignedShort();
		                    BitFlags.extractBits(1, 1, fontFeatures);
		                    BitFlags.extractBits(7, 1, fontFeatures);
		                    reader.skipBytes(2);
		                    reader.readUnsignedShort();
		                    reader.skipBytes(2);
		                    reader.readUnsignedShort();
		                    reader.skipBytes(2);
		                    reader.readUnsignedShort();
		                    reader.skipBytes(6);
		                    reader.readCount();
		                    reader.readCount();
		                    reader.readUnsignedShort();
		                }
		                    
		                if (hasAlignment) {
		                    int bNum = reader.readInt();
		                    // Horizontal alignment comes from bits 0 to 2, wrap from bit 3,
		                    // vertical alignment from bits 4 to 6 and justify-last from bit 7.
		                    short hAlign = BitFlags.extractBits(0, 3, bNum);       
		                    if (hAlign >= 0) {
		                        l.hasHorizontalAlign = true;          
		                        l.horizontalAlign = hAlign;
		                    }
		                    if (BitFlags.extractBits(3, 1, bNum) == 1) {
		                        l.hasWrapText = true;
		                        l.wrapText = true;
		                    }
		                    if (frRecord != 1) {
		                        short vAlign = BitFlags.extractBits(4, 3, bNum);
		                        if (vAlign >= 0) {
		                            l.hasVerticalAlign = true;      
		                            l.verticalAlign = vAlign;
		                        }
		                    }
		                    if (BitFlags.extractBits(7, 1, bNum) == 1) {
		                        l.hasJustifyLast = true;
		                        l.justifyLast = true;
		                    }
		                    int rotation = reader.readInt();
		                    // Rotations 1 to 90 are kept, 255 means vertical text, and other
		                    // positive values become 90 minus the value, so 135 gives -45.
		                    if (rotation > 0) {
		                        if ((rotation > 0)&&(rotation <= 90)) {
		                            l.hasRotation = true;
		                            l.rotation = rotation;
		                        } else if (rotation  == 255) {
		                            l.setVerticalText(true);
		                        } else {
		                            l.hasRotation = true;
		                            l.rotation = 90-rotation;
		                        }
		                    }
		                    
		                    int indentFlags = reader.readUnsignedShort();
		                    // Indent is the low four bits, and bit 4 sets shrink-to-fit.
		                    short indent = BitFlags.extractBits(0, 4, indentFlags);       
		                    if (indent > 0) {
		                        l.hasIndent = true;          
		                        l.indent = indent;
		                    }
		                    if (BitFlags.extractBits(4, 1, indentFlags) == 1) {
		                        l.hasShrinkToFit = true;
		                        l.shrinkToFit = true;
		                    }
		                    BitFlags.extractBits(5, 1, indentFlags);
		                    BitFlags.extractBits(6, 2, indentFlags);
		                    reader.readShort();
		                    reader.skipBytes(2);
		                }
		                
		                if (hasBorders) { 
		                    // Each nibble of the first word is a line style for left, right, top
		                    // and bottom; toBorder writes style and width into corners, and a
		                    // negative style leaves that side unset.
		                    float[] corners = new float[2];
		                    int bLineLeft = reader.readUnsignedShort(); 
		                    Big5FontNameComparator.toBorder(BitFlags.extractBits(0, 4, bLineLeft), corners);       
		                    if ((int)corners[0] >= 0){
		                        l.hasLeftBorder = true; 
		                        l.leftBorder = (int)corners[0]; 
		                        l.leftBorderWidth = corners[1];
		                    }
		                    Big5FontNameComparator.toBorder(BitFlags.extractBits(4, 4, bLineLeft), corners);       
		                    if ((int)corners[0] >= 0){
		                        l.hasRightBorder = true; 
		                        l.rightBorder = (int)corners[0]; 
		                        l.rightBorderWidth = corners[1];
		                    }
		                    Big5FontNameComparator.toBorder(BitFlags.extractBits(8, 4, bLineLeft), corners);       
		                    if ((int)corners[0] >= 0){
		                        l.hasTopBorder = true; 
		                        l.topBorder = (int)corners[0]; 
		                        l.topBorderWidth = corners[1];
		                    }
		                    Big5FontNameComparator.toBorder(BitFlags.extractBits(12, 4, bLineLeft), corners);       
		                    if ((int)corners[0] >= 0){
		                        l.hasBottomBorder = true; 
		                        l.bottomBorder = (int)corners[0]; 
		                        l.bottomBorderWidth = corners[1];
		                    }
		                    int diagFlags = reader.readUnsignedShort();    
		                    BitFlags.extractBits(0, 7, diagFlags);
		                    BitFlags.extractBits(7, 7, diagFlags);
		                    // Bits 14 and 15 say whether the diagonal style below applies
		                    // downward, upward or both.
		                    l5 = BitFlags.extractBits(14, 1, diagFlags);
		                    l6 = BitFlags.extractBits(15, 1, diagFlags);
		                    long bDiagonal = reader.readLong();                 
		                    BitFlags.extractBits(0, 7, bDiagonal);
		                    BitFlags.extractBits(7, 7, bDiagonal);
		                    BitFlags.extractBits(14, 7, bDiagonal);
		                    // The diagonal line style sits in bits 21 to 24 of the eight-byte
		                    // value.
		                    Big5FontNameComparator.toBorder(BitFlags.extractBits(21, 4, bDiagonal), corners);       
		                    if ((int)corners[0] >= 0){
		                        if (l5==1) {
		                            l.hasDiagonalDown = true; 
		                            l.diagonalDown = (int)corners[0]; 
		                            l.diagonalDownWidth = corners[1];
		                        }
		                        if (l6==1) {
		                            l.hasDiagonalUp = true; 
		                            l.diagonalUp = (int)corners[0]; 
		                            l.diagonalUpWidth = corners[1];
		                        }
		                    }
		                }
		                
		                if (hasPattern) {
		                    // The pattern style, bits 10 to 15, is read only when bit 0 of the
		                    // second flag word is 0; otherwise languageFlag stays -1 and no
		                    // foreground color is taken from the extension.
		                    if (mBold == 0) { 
		                        languageFlag = BitFlags.extractBits(10, 6, reader.readUnsignedShort());   
		                    } else {
		                        reader.skipBytes(2); 
		                    }
		                    int patternColors = reader.readUnsignedShort();            
		                    BitFlags.extractBits(0, 7, patternColors);
		                    BitFlags.extractBits(7, 7, patternColors);
		                }
		                
		                if (hasProtection) {    
		                    int protection = reader.readUnsignedShort();  
		                    // Bit 0 locks and bit 1 hides; a clear bit leaves the setting
		                    // unmarked.
		                    if (BitFlags.extractBits(0, 1, protection) == 1){
		                        l.hasLocked = true; 
		                        l.locked = true;  
		                    }
		                    if (BitFlags.extractBits(1, 1, protection) == 1){
		                        l.hasHidden = true; 
		                        l.hidden = true;  
		                    }
		                }
		                
		                // extension block with colors and gradient fill follows when the record is longer
		                if ((reader.available()-backPos) < rectLen) {
		                    // Six header bytes precede the entry count; each entry starts with a
		                    // type and a byte length.
		                    reader.skipBytes(6);
		                    Color[] colors = new Color[2];
		                    int posR = 0;
		                    
		                    int noOfEntries = reader.readUnsignedShort(); 
		                    for (int i = 0; i < noOfEntries; i++) {
		                        // Color entries rely on readColor reading the entry; the gradient
		                        // and unknown types seek to back + blkLen.
		                        int back = reader.available();
		                        int dunit2 = reader.readUnsignedShort();
		                        int blkLen = reader.readUnsignedShort();
		                        switch(dunit2) {
		                            case 0x0004: {
		                                if (languageFlag > -1) {
		                                    attFore = readColor();
		                                }
		                                break;
		                            }
		                            case 0x0005: {
		                                attBack = readColor();
		                                break;
		                            }
		                            case 0x0006: {      
		                                int moddiagonal = 0;
		                                int modshadow = 0;
		                                // Type 0 is a linear gradient with a start angle; any
		                                // other type reads four doubles that pick a centre (all
		                                // 0.5 gives moddiagonal 5) or a corner (modshadow 0 to 3
		                                // with moddiagonal 4), and sets the angle to -1 so no
		                                // angle case below applies.
		                                int gradientType = reader.readUnsignedShort();
		                                reader.skipBytes(2);
		                                double fStartAngle;
		                                if (gradientType == 0) {
		                                    fStartAngle = reader.readDouble();
		                                    reader.skipBytes(32);
		                                } else {
		                                    fStartAngle = -1.0;
		                                    reader.skipBytes(8);
		                                    double toX = reader.readDouble();
		                                    double toY = reader.readDouble();
		                                    double rXY = reader.readDouble();
		                                    double rYX = reader.readDouble();
		                                    if ((toX == 0.5)&&(toY == 0.5)&&(rXY == 0.5)&&(rYX == 0.5)) {
		                                        modshadow = 0;
		                                        moddiagonal = 5;
		                                    } else {
		                                        if((toX == 0)&&(toY == 0)&&(rXY == 0)&&(rYX == 0)) {
		                                            modshadow = 0;    
		                                        } else if((toX == 1)&&(toY == 1)&&(rXY == 0)&&(rYX == 0)) {
		                                            modshadow = 1;
		                                        } else if((toX == 0)&&(toY == 0)&&(rXY == 1)&&(rYX == 1)) {
		                                            modshadow = 2;
		                                        } else if((toX == 1)&&(toY == 1)&&(rXY == 1)&&(rYX == 1)) {
		                                            modshadow = 3;
		                                        }  
		                                        moddiagonal = 4;
		                                    }
		                                }
		                                int iStopCount = reader.readUnsignedShort();
		                                reader.skipBytes(2);
		                                // Only the first two stop colors are kept; seeking to back
		                                // + blkLen afterwards puts the reader at the entry end
		                                // however many stops were read.
		                                for (int j = 0; j < iStopCount; j++) {
		                                    if (colors[0] == null) {
		                                        colors[0] = readThemeColor(posR); 
		                                    } else if (colors[1] == null) {
		                                        colors[1] = readThemeColor(posR); 
		                                    } else if (j == 2) {
		                                        readThemeColor(posR);
		                                    }
		                                }
		                                // Angles in steps of 45 pick a diagonal code and shading:
		                                // 0, 45, 90 and 135 give 1, 2, 0 and 3 with shading 2 when
		                                // there are more than two stops, else 0; 180 to 315 give
		                                // the same diagonals with shading 1. Other angles keep the
		                                // values set above.
		                                if (fStartAngle == 0d) {  
		                                    moddiagonal = 1;
		                                    modshadow = iStopCount > 2 ? 2 : 0;
		                                } else if (fStartAngle == 45d) { 
		                                    moddiagonal = 2;
		                                    modshadow = iStopCount > 2 ? 2 : 0;
		                                } else if (fStartAngle == 90d) {
		                                    moddiagonal = 0;
		                                    modshadow = iStopCount > 2 ? 2 : 0;
		                                } else if (fStartAngle == 135d) {
		                                    moddiagonal = 3;
		                                    modshadow = iStopCount > 2 ? 2 : 0;
		                                } else if (fStartAngle == 180d) {
		                                    moddiagonal =  1;
		                                    modshadow = 1;
		                                } else if (fStartAngle == 225d) {
		                                    moddiagonal =  2;
		                                    modshadow = 1;
		                                } else if (fStartAngle == 270d) {
		                                    moddiagonal =  0;
		                                    modshadow = 1;
		                                } else if (fStartAngle == 315d) {
		                                    moddiagonal =  3;
		                                    modshadow = 1;
		                                }
		                                l.hasFill = true;
		                                l.fill = CellAttributes3.encodeFillSimple(sheet.getAttributes(),
		                                        268435479,
		                                        -1,
		                                        1,
		                                        -1,
		                                        colors[0],
		                                        -1,
		                                        -1,
		                                        colors[1],
		                                        100,
		                                        colors,
		                                        null,
		                                        0,
		                                        0,
		                                        moddiagonal,
		                                        modshadow,
		                                        true);
		                                reader.seekTo(back+blkLen);
		                                break;
		                            }
		                            case 0x0007: {
		                                l.topBorderColor = readColor();
		                                break;
		                            }
		                            case 0x0008: {
		                                l.bottomBorderColor = readColor();
		                                break;
		                            }
		                            case 0x0009: {
		                                l.leftBorderColor = readColor();
		                                break;
		                            }
		                            case 0x000A: {
		                                l.rightBorderColor = readColor();
		                                break;
		                            }
		                            case 0x000B: {
		                                Color freeValued = readColor();
		                                if (l5==1) {
		                                    l.diagonalDownColor = freeValued;
		                                }
		                                if (l6==1) {
		                                    l.diagonalUpColor = freeValued;
		                                }
		                                break;
		                            }
		                            case 0x000D: {
		                                Color atto = readColor();
		                                l.hasFontColor = true;
		                                l.fontColor = atto;
		                                break;
		                            }
		                            default: {
		                                reader.seekTo(back+blkLen);
		                                break;
		                            }
		                        }
		                    }
		                    // A pattern fill with foreground and background comes first, then a
		                    // solid background fill; either replaces a gradient fill stored above.
		                    if (attFore != null) {
		                        l.hasFill = true;
		                        l.fill = CellAttributes3.encodeEffectSimple(sheet.getAttributes(),
		                                                        268435479, 
		                                                        -1,
		                                                        mapMarkerStyle(languageFlag),
		                                                        -1,
		                                                        attFore,
		                                                        -1,
		                                                        attBack,
		                                                        0);
		                    } else if (attBack != null) {
		                        l.hasFill = true;
		                        l.fill = CellAttributes3.setSolidFill(sheet.getAttributes(),
		                                                        268435479, 
		                                                        0,
		                                                        false,
		                                                        -1,
		                                                        attBack,
		                                                        0);
		                    }
		                }
		                // countStyle returns the style index passed to the Binding below.
		                hbg = sheet.getSheetFlags().countStyle(l);
		            }

		            // The attributes collect the header bits, the mapped line style and the point
		            // data; a mapped line style of 0 also marks no line.
		            SeriesAttributes att = new SeriesAttributes();
		            att.setColor(top);
		            att.setLineStyle(mapLineStyle(lineStyle));
		            att.setShowLegend(b8);
		            att.setShowTitle(b9);
		            att.setAutoLabels(b10);
		            att.setShowLabels(b6);
		            att.setShowValues(b7);
		            if (mLineStyle == 0) {
		                att.setNoLine(true);
		            }
		            att.setDirection(direction);
		            att.setPoints(pts);
		            att.setIndex(left);
		            att.setItems(point);
		            Binding shape = new Binding(att, hbg);
		            
		            shape.setFontStyle(boldv);
		            shape.setUnderline(underlineType);
		            
		            // Each style record registers against its own duplicate of the model, and the
		            // returned ids are kept in record order for the view row.
		            SheetModel2 shape11 = (SheetModel2)model.duplicate();
		            if (recordIndexes == null) {
		            	recordIndexes = new IntList();
		            }
		            recordIndexes.add(shape.register(shape11));
		            break;
		        }
		        case 0x0100: {
		            // hasSide is the formula field position from the last header, -1 for ordinary
		            // fields.
		            readSeriesFormat(hasSide);
		            break;
		        }
		        case 0x0803: {
		            readChartFlagsIndexValue();
		            break;
		        }
		        case 0x0810: {
		            sheetName = readSheetName();
		            break;
		        }
		        case 0x864: {
		            // Extended record keyed by k and l as in parseRecords; each known pair hands
		            // over to its reader, which reads the record body itself.
		            int rc = reader.readUnsignedShort();
		            int p1 = reader.available();
		            reader.skipBytes(4);
		            int k = reader.readInt();
		            int l = reader.readInt();
		            if ((k == 0) && (l == 0x19)) {
		                readFontFlags();
		            } else if ((k == 0x17) && (l == 0)) {
		                titleName = readTitle();
		            } else if ((k == 0x17) && (l == 0x19)) {
		                // Each (0x17, 0x19) record refers to the next field in seriesList order
		                // and is matched against the last title read.
		                nameIndex++;
		                applyRecordName(nameIndex, titleName);
		            } else if ((k == 0) && (l == 0x1e)) {
		                baseSheetName = readCaption();
		            } else if ((k == 0) && (l == 0x21)) {
		                outApprrance = readLabelText();
		            } else if ((k == 0) && (l == 0x22)) {
		                blockName = readSeriesLabel();
		            } else if ((k == 0x1c) && (l == 0)) {
		                readPointCount();
		            } else if ((k == 0x1d) && (l == 0)) {
		                readBlockHeader();
		            } else if ((k == 0x1d) && (l == 0x38)) {
		                // Filter records come in order: count, entry header, type, two names and
		                // finally the conditions, which use the type and names read before them.
		                labelFont = readEntry();
		            } else if ((k == 0x1d) && (l == 0x3A)) {
		                spAtt = readShortName();
		            } else if ((k == 0x1d) && (l == 0x3B)) {
		                plaAtt = readShortName();
		            } else if ((k == 0x1d) && (l == 0x3C)) {
		                addDataPoint(labelFont, spAtt, plaAtt);
		            } else {
		                reader.seekTo(p1 + rc);
		            }
		            break;
		        }
		        default: {
		        	int sz = reader.readUnsignedShort();
		            reader.skipBytes(sz);
		            break;
		        }
		    }
		    ix = reader.readUnsignedShort();
		    // In buffer mode, once the items read equal the header's limit and fewer field entries
		    // exist than cache fields, a placeholder field entry is added with the collected
		    // items, and both counters go back to 0.
		    if (bufferMode && (recordLimit == recordCount) && (names != null) && seriesList.size() < names.length) {
		        int valRef = 0;
		        if ((textRuns != null) && (textRuns.size() > 0)) {
		            valRef = model.indexOfAll(textRuns.toArray());
		        }
		        // The placeholder is a 15-element row holding the current field number, the item
		        // runs, the name and the subtotal slots; like the other stored rows, its first
		        // cell is then set to its own id.
		        int ijb = model.indexOfAll(new Object[] {
		                0,
		                currentIndex,
		                0,
		                "General", 
		                valRef,
		                currentName, 
		                0,
		                0,
		                0,
		                0,
		                0,
		                0,
		                false,
		                seriesIndexes,
		                -1
		                });
		        model.setValueAt(ijb, 0, ijb);
		        seriesList.add(ijb);
		        recordCount = 0;
		        recordLimit = 0;
		    } 
		} 
	    // Leaves the end record id for the caller.
	    reader.seekTo(reader.available()-2);
	    int[] seriesArray = seriesList == null ? null : seriesList.toArray();
	    int[] sidepointer = null;
	    // One model row per data item, built from the parallel lists in reading order; each row's
	    // first cell is set to its own id.
	    if (xValues != null) {
	        int xValuesNum = xValues == null ? 0 : xValues.size();
	        sidepointer = new int[xValuesNum];
	        for (int i = 0; i < xValuesNum; i++) {
	            String XString = (String)xValues.elementAt(i);
	            String y1String = (String)dateValues.elementAt(i);
	            int qe = model.indexOfAll(new Object[] {
	                        0,
	                        valueBlocks.get(i),
	                        catRows.get(i),
	                        categories.get(i),
	                        XString,
	                        typeRows.get(i),
	                        y1String,
	                        arrayRows.get(i),
	                        flagRows.get(i)
	                    });
	            model.setValueAt(qe, 0, qe);
	            sidepointer[i] = qe;
	        }
	    } 
	    
	    // This bit is set on every view stored here, after all other flags.
	    flagBits |= 0x40000000000L;
	    int t = model.indexOfAll(new Object[] {
	                            0,
	                            flagBits,
	                            sheetType,
	                            blockName,
	                            subtitle,
	                            0,
	                            caption,
	                            sheetName,
	                            fontStyle,
	                            legend,
	                            title,
	                            axis1Index,
	                            outApprrance,
	                            seriesArray,
	                            labelFlags,
	                            boundFlags, 
	                            typeValues, 
	                            sidepointer, 
	                            null, 
	                            baseSheetName, 
	                            recordIndexes == null ? null : recordIndexes.toArray()
	                    });
		// Column 1 of the row reserved by findObjectId receives the view row.
		model.setValueAt(objectId, 1, t);
	}
	
	// Reads the cache stream with the given id and builds the cached field data.
	private boolean parseChartStream(SpreadsheetView spreadsheet, int streamId) {
	    // Replaces the reader with the cache stream; findObjectId keeps the view stream and
	    // restores it on success and on failure.
	    reader = openStreamByHex(streamId);
	    if (reader == null) {
	        return false;
	    }
	    try {
	        // The stream must start with record 198, then the header whose counts drive the loops
	        // below.
	        if (reader.readUnsignedShort() != 198) {
	            return false;
	        }
	        int[] header = readFileHeader();
	        int[] formulaIds = null;
	        int[] formulaFlags = null;
	        Hashtable formulaTable = null;
	        // Only outside buffer mode: record 290 leads a formula section whose count is read
	        // after ten skipped bytes.
	        if (!bufferMode) {
	            if (reader.readUnsignedShort() != 290) {
	                return false;
	            }
	            // cacheIndex and formulaList carry over from the previous formula when a formula
	            // has no 242 record.
	            int cacheIndex = -1;
	            IntList formulaList = null;
	            reader.skipBytes(10);
	            int formulaCount = reader.readUnsignedShort();
	            reader.skipBytes(2);
	            int[] refs = null;
	            if (formulaCount > 0) {
	                if (chartBuilder == null) {
	                    chartBuilder = new Dispatch(spreadsheet);
	                    chartBuilder.setStream(reader);
	                    chartBuilder.setSheet(spreadsheet);
	                    formulaIds = new int[formulaCount];
	                    formulaTable = new Hashtable();
	                }
	                formulaFlags = new int[formulaCount];
	            }
	            for (int i = 0; i < formulaCount; i++) {
	                // A formula entry is record 249 with its token length and reference count; the
	                // tokens are skipped first so the references (248) and the cache index record
	                // (242) can be read, then the tokens are parsed from formulaPos and the reader
	                // returns to endPos.
	                if (reader.readUnsignedShort() == 249) {
	                    formulaFlags[i] = i;
	                    reader.skipBytes(2);
	                    int formulaLen = reader.readUnsignedShort();
	                    int refCount = reader.readUnsignedShort();
	                    int formulaPos = reader.available();
	                    reader.skipBytes(formulaLen);
	                    if (refCount > 0) {
	                        refs = new int[refCount];
	                        for (int j = 0; j < refCount; j++) {
	                            reader.skipBytes(12);
	                            if (reader.readUnsignedShort() == 248) {
	                                reader.skipBytes(2);
	                                reader.skipBytes(2);
	                                refs[j] = reader.readUnsignedShort();
	                                reader.skipBytes(4);
	                            }
	                        }
	                    }
	                    reader.skipBytes(12);
	                    if (reader.readUnsignedShort() == 242) {
	                        reader.skipBytes(4);
	                        cacheIndex = reader.readInt();
	                        reader.skipBytes(5);
	                        formulaList = (IntList)formulaTable.get(cacheIndex);
	                        if (formulaList == null) {
	                            formulaList = new IntList();
	                        }
	                    }
	                    int endPos = reader.available();
	                    reader.seekTo(formulaPos);
	                    SheetFormula formula = chartBuilder.readFormula(formulaLen, refs, true, cacheIndex);
	                    reader.seekTo(endPos);
	                    int sxIndex = 0;
	                    // An optional 245 record adds a pair of item index and 1 to the formula
	                    // list of the cache index.
	                    if (reader.readUnsignedShort() == 245) {
	                        reader.skipBytes(2);
	                        sxIndex = reader.readUnsignedShort();
	                        formulaList.add(sxIndex);
	                        formulaList.add(1);
	                    }
	                    formulaTable.put(cacheIndex, formulaList);
	                    // Each formula is registered with its cache index and item index;
	                    // formulaIds keeps the ids by formula position.
	                    formulaIds[i] = spreadsheet.indexOfDoorValue(0, new Object[] {0, formula, new int[] {cacheIndex, sxIndex}});
	                    reader.skipBytes(8);
	                }
	            }
	        }
	        // header[0] is the row count, header[1] the number of base fields and header[2] the
	        // total including derived fields.
	        int rowCount = header[0];
	        int fieldCount = header[1];
	        int totalCount = header[2];
	        names = new String[totalCount];
	        IntList fieldMap = new IntList();
	        IntList fieldOrder = new IntList();
	        Vector columns = new Vector();
	        Vector itemSets = new Vector();
	        // columns starts with one slot per base field; group columns are appended after them,
	        // and fieldMap and fieldOrder start as identity.
	        for (int i = 0; i < fieldCount; i++) {
	            columns.addElement(null);
	            fieldMap.add(i);
	            fieldOrder.add(i);
	        }
	        IntList emptyColumns = null;
	        IntList indexedColumns = null;
	        int[] wideIndex = new int[fieldCount];
	        int[][] itemIndexes = new int[fieldCount][];
	        IntList groupTypes = null;
	        Vector ranges = null;
	        int nextField = fieldCount;
	        int groupFlags = 0;
	        for (int i = 0; i < fieldCount; i++) {
	            // Each field record must be 199, and a rejected name length in readIndexArray ends
	            // parsing with false.
	            if (reader.readUnsignedShort() != 199) {
	                return false;
	            }
	            int[] info = readIndexArray(i);
	            if (info == null) {
	                return false;
	            }
	            if (!bufferMode) {
	                reader.skipBytes(2);
	                reader.skipBytes(reader.readUnsignedShort());
	            }
	            // A non-zero info[3] is the item count of a base field with its own item list;
	            // zero means the field is stored as raw values per row.
	            if (info[3] != 0) {
	                int groupItems = info[1];
	                // Group items come first, followed by an optional 216 range record: 201 is a
	                // numeric range of start, end and step, 206 a date range whose unit is bits 2
	                // to 4 minus 1 and whose step comes from an optional 204 record.
	                if (groupItems > 0) {
	                    if (groupTypes == null) {
	                        groupTypes = new IntList();
	                    }
	                    Object[] values = readValueArray(groupItems);
	                    if (values != null) {
	                        columns.addElement((Object[])values[0]);
	                        itemSets.addElement(values);
	                    }
	                    if (reader.readUnsignedShort() == 216) {
	                        reader.skipBytes(2);
	                        int rangeFlags = reader.readUnsignedShort();
	                        int rangeType = reader.readUnsignedShort();
	                        if (rangeType == 201) {
	                            // Bit 1 of the range flags sets groupFlags to 1 and bit 0 adds 2,
	                            // so both together give 3.
	                            if (BitFlags.extractBits(1, 1, rangeFlags) == 1) {
	                                groupFlags = 1;
	                            }
	                            if (BitFlags.extractBits(0, 1, rangeFlags) == 1) {
	                                groupFlags |= 2;
	                            }
	                            groupTypes.add(0);
	                            groupTypes.add(i);
	                            double[] range = new double[3];
	                            range[0] = readDouble();
	                            reader.skipBytes(2);
	                            range[1] = readDouble();
	                            reader.skipBytes(2);
	                            range[2] = readDouble();
	                            if (ranges == null) {
	                                ranges = new Vector();
	                            }
	                            ranges.addElement(range);
	                        } else if (rangeType == 206) {
	                            groupTypes.add(1);
	                            groupTypes.add(i);
	                            double[] range = new double[4];
	                            range[2] = 1.0;
	                            range[3] = BitFlags.extractBits(2, 3, rangeFlags) - 1;
	                            range[0] = readDate();
	                            reader.skipBytes(2);
	                            range[1] = readDate();
	                            if (reader.readUnsignedShort() == 204) {
	                                reader.skipBytes(2);
	                                range[2] = reader.readUnsignedShort();
	                            }
	                            if (ranges == null) {
	                                ranges = new Vector();
	                            }
	                            ranges.addElement(range);
	                        }
	                        // A grouped base field gets a new field number, which the fieldIds
	                        // loop uses to tell grouped fields from plain ones.
	                        fieldMap.set(i, nextField++);
	                    }
	                }
	                int itemCount = info[3];
	                if (itemCount > 0) {
	                    Object[] values = readValueArray(itemCount);
	                    // Fields with more than 255 items mark their row indexes as two-byte
	                    // values and others as four-byte; readCellValues reads them accordingly.
	                    wideIndex[i] = itemCount > 255 ? 1 : 0;
	                    columns.set(i, (Object[])values[0]);
	                    itemIndexes[i] = (int[])values[1];
	                    if (indexedColumns == null) {
	                        indexedColumns = new IntList();
	                    }
	                    indexedColumns.add(i);
	                } else {
	                    // Raw-value columns get one slot per row, filled while the row data is
	                    // read.
	                    columns.set(i, new Object[rowCount]);
	                    if (emptyColumns == null) {
	                        emptyColumns = new IntList();
	                    }
	                    emptyColumns.add(i);
	                }
	            } else {
	                columns.set(i, new Object[rowCount]);
	                if (emptyColumns == null) {
	                    emptyColumns = new IntList();
	                }
	                emptyColumns.add(i);
	            }
	        }
	        // Lists filled by derived fields; the arrays indexed by field number are created on
	        // first need, with -1 meaning no parent.
	        Vector discreteLists = new Vector();
	        boolean hasFormulas = false;
	        IntList formulaPositions = null;
	        Vector formulaRefs = null;
	        Vector formulaNames = null;
	        Vector discreteSets = new Vector();
	        int[] baseFields = null;
	        int[] discreteParents = null;
	        int[] rangeParents = null;
	        int[] formulaFields = null;
	        // Derived fields follow; info[3] must be 0 for them, and info[4] names the parent
	        // field.
	        for (int i = fieldCount; i < totalCount; i++) {
	            if (reader.readUnsignedShort() != 199) {
	                return false;
	            }
	            int[] info = readIndexArray(i);
	            reader.skipBytes(2);
	            reader.skipBytes(reader.readUnsignedShort());
	            if (info[3] == 0) {
	                int parent = info[4];
	                // A non-zero info[2] makes a discrete group: its item values, then an index
	                // list of info[2] entries that readIndexList stores.
	                if (info[2] != 0) {
	                    Object[] values = readValueArray(info[1]);
	                    columns.addElement((Object[])values[0]);
	                    discreteSets.addElement(values);
	                    if (groupTypes == null) {
	                        groupTypes = new IntList();
	                    }
	                    groupTypes.add(2);
	                    groupTypes.add(parent);
	                    if (baseFields == null) {
	                        baseFields = new int[totalCount];
	                    }
	                    if (discreteParents == null) {
	                        discreteParents = new int[totalCount];
	                        for (int j = 0; j < discreteParents.length; j++) {
	                            discreteParents[j] = -1;
	                        }
	                    }
	                    baseFields[parent] = i;
	                    discreteParents[i] = parent;
	                    readIndexList(info[2], discreteLists);
	                    fieldMap.add(nextField);
	                    nextField++;
	                    fieldOrder.add(i);
	                } else if (info[1] != 0) {
	                    Object[] values = readValueArray(info[1]);
	                    columns.addElement((Object[])values[0]);
	                    itemSets.addElement(values);
	                    if (groupTypes == null) {
	                        groupTypes = new IntList();
	                    }
	                    groupTypes.add(1);
	                    groupTypes.add(parent);
	                    int rangeFlags = 0;
	                    if (reader.readUnsignedShort() == 216) {
	                        reader.skipBytes(2);
	                        rangeFlags = reader.readUnsignedShort();
	                    }
	                    double[] range = new double[4];
	                    range[3] = BitFlags.extractBits(2, 3, rangeFlags) - 1;
	                    if (range[3] < 0.0) {
	                        range[3] = 0.0;
	                    }
	                    range[2] = 1.0;
	                    // Start and end are read as values and converted through their text, so a
	                    // number stored as a long still yields a double.
	                    range[0] = Double.valueOf(String.valueOf(readValue()[0]));
	                    range[1] = Double.valueOf(String.valueOf(readValue()[0]));
	                    // If no 204 step record follows, the reader steps back so that id is read
	                    // again.
	                    if (reader.readUnsignedShort() == 204) {
	                        reader.skipBytes(2);
	                        range[2] = reader.readUnsignedShort();
	                    } else {
	                        reader.seekTo(reader.available() - 2);
	                    }
	                    if (ranges == null) {
	                        ranges = new Vector();
	                    }
	                    ranges.addElement(range);
	                    if (rangeParents == null) {
	                        rangeParents = new int[totalCount];
	                        for (int j = 0; j < rangeParents.length; j++) {
	                            rangeParents[j] = -1;
	                        }
	                    }
	                    rangeParents[i] = parent;
	                    if (seriesRefs == null) {
	                        seriesRefs = new Hashtable();
	                    }
	                    // Range children are listed per parent for addDataPoint.
	                    if (!seriesRefs.containsKey(parent)) {
	                        IntList axB = new IntList();
	                        axB.add(i);
	                        seriesRefs.put(parent, axB);
	                    } else {
	                        ((IntList)seriesRefs.get(parent)).add(i);
	                    }
	                    fieldMap.add(nextField);
	                    nextField++;
	                    fieldOrder.add(i);
	                } else if (reader.readUnsignedShort() == 249) {
	                    if (formulaNames == null) {
	                        formulaNames = new Vector();
	                        formulaPositions = new IntList();
	                        formulaRefs = new Vector();
	                        hasFormulas = true;
	                    }
	                    formulaNames.add(names[i]);
	                    reader.skipBytes(2);
	                    int formulaLen = reader.readUnsignedShort();
	                    int refCount = reader.readUnsignedShort();
	                    formulaPositions.add(reader.available());
	                    formulaPositions.add(formulaLen);
	                    reader.skipBytes(formulaLen);
	                    if (refCount > 0) {
	                        int[] refs = new int[refCount];
	                        for (int j = 0; j < refCount; j++) {
	                            // readPointValue returns -1 for a reference that is not an 0xF6
	                            // record, and remapIndices leaves such entries alone.
	                            refs[j] = readPointValue();
	                        }
	                        formulaRefs.add(refs);
	                    } else {
	                        formulaRefs.add(null);
	                    }
	                    if (formulaFields == null) {
	                        formulaFields = new int[totalCount];
	                        for (int j = 0; j < formulaFields.length; j++) {
	                            formulaFields[j] = 0;
	                        }
	                    }
	                    formulaFields[i] = 1;
	                    fieldMap.add(i);
	                    fieldOrder.add(i);
	                }
	            }
	        }
	        // cellValues keeps the column order of columns: base fields first, group columns
	        // after.
	        int size = columns.size();
	        cellValues = new Object[size][];
	        for (int i = 0; i < size; i++) {
	            cellValues[i] = (Object[])columns.elementAt(i);
	        }
	        int[] emptyArray = emptyColumns == null ? null : emptyColumns.toArray();
	        int emptyCount = emptyArray == null ? 0 : emptyArray.length;
	        int[] indexedArray = indexedColumns == null ? new int[0] : indexedColumns.toArray();
	        // cellFormats has rowCount slots for every column, including group columns.
	        cellFormats = new int[size][rowCount];
	        int dataPos = reader.available();
	        // Record 10 right after the fields means there is no row data; otherwise the reader
	        // returns to dataPos and reads, per row, one index record and then the raw values.
	        if (reader.readUnsignedShort() != 10) {
	            defaultValues = new Object[rowCount][fieldCount];
	            valueTypes = new short[rowCount][fieldCount];
	            reader.seekTo(dataPos);
	            for (int row = 0; row < rowCount; row++) {
	                if (indexedArray.length > 0) {
	                    readCellValues(row, indexedArray, wideIndex);
	                }
	                // Raw values are stored both as column values and in defaultValues, with the
	                // row number as their own index.
	                for (int j = 0; j < emptyCount; j++) {
	                    Object[] value = readValue();
	                    cellValues[emptyArray[j]][row] = value[0];
	                    defaultValues[row][emptyArray[j]] = value[0];
	                    valueTypes[row][emptyArray[j]] = (Short)value[1];
	                    cellFormats[emptyArray[j]][row] = row;
	                }
	            }
	        } else {
	            reader.skipBytes(2);
	        }
	        // drop the trailing empty values of each column, keeping one
	        for (int j = 0; j < emptyCount; j++) {
	            // For a column [a, b, null, null] last ends at 2, the copy keeps [a, b, null], and
	            // the row formats of row 3 onward point to 2.
	            int column = emptyArray[j];
	            Object[] values = cellValues[column];
	            int length = values == null ? 0 : values.length;
	            int last = length - 1;
	            if (last >= 0 && values[last] == null) {
	                for (; last > 0 && values[last - 1] == null; last--) {}
	                if (last < length - 1) {
	                    Object[] trimmed = new Object[last + 1];
	                    System.arraycopy(values, 0, trimmed, 0, last + 1);
	                    cellValues[column] = trimmed;
	                    for (int k = last + 1; k < length; k++) {
	                        cellFormats[column][k] = last;
	                    }
	                }
	            }
	        }
	        // From here on, field headers in views map to field numbers through this order.
	        pointMap = fieldOrder.toArray();
	        SheetFormula[] formulas = null;
	        // Saved formula tokens are parsed now, each with its references remapped, and the
	        // reader then returns to where it was.
	        if (hasFormulas) {
	            int endPos = reader.available();
	            if (chartBuilder == null) {
	                chartBuilder = new Dispatch(spreadsheet);
	                chartBuilder.setStream(reader);
	                chartBuilder.setSheet(spreadsheet);
	            }
	            int formulaTotal = formulaRefs.size();
	            formulas = new SheetFormula[formulaTotal];
	            for (int j = 0; j < formulaTotal; j++) {
	                reader.seekTo(formulaPositions.get(2 * j));
	                int[] refs = remapIndices((int[])formulaRefs.get(j));
	                formulas[j] = chartBuilder.readFormula(formulaPositions.get(2 * j + 1), refs, false, -1);
	            }
	            formulaPositions.clear();
	            formulaRefs.clear();
	            reader.seekTo(endPos);
	        }
	        // Once parsing gets here the formula reader is disposed, so the next cache stream
	        // builds its own.
	        if (chartBuilder != null) {
	            chartBuilder.dispose();
	            chartBuilder = null;
	        }
	        // One id per field, stored in slot 1 of the cache entry.
	        int[] fieldIds = new int[totalCount];
	        int rangePos = 0;
	        int discretePos = 0;
	        int formulaPos = 0;
	        // rangePos and discretePos walk ranges, itemSets, discreteLists and discreteSets by
	        // position, relying on them having been filled in the same field order as this loop.
	        for (int i = 0; i < totalCount; i++) {
	            int valuesId = 0;
	            int groupId = 0;
	            if (i < fieldCount && itemIndexes[i] != null) {
	                valuesId = spreadsheet.indexOfDoorValue(0, cellValues[i]);
	                // A plain base field with a discrete child gets a group entry pointing at the
	                // child; a grouped base field gets a range entry and a group entry with its
	                // group items.
	                if (fieldMap.get(i) == i) {
	                    if (baseFields != null && baseFields[i] > 0) {
	                        Object[] group = new Object[7];
	                        group[0] = 0;
	                        group[2] = baseFields[i];
	                        groupId = spreadsheet.indexOfDoorValue(0, group);
	                    }
	                } else {
	                    double[] range = (double[])ranges.get(rangePos);
	                    int rangeId = spreadsheet.indexOfDoorValue(0, new Object[] {0, groupFlags, range[1],
	                            range.length > 3 ? Double.valueOf(range[3]) : null, range[2], range[0]});
	                    Object[] items = (Object[])itemSets.get(rangePos);
	                    Object[] group = new Object[7];
	                    group[0] = 0;
	                    group[1] = i;
	                    group[3] = items != null ? items[0] : null;
	                    group[4] = items != null ? items[1] : null;
	                    group[5] = rangeId > 0 ? Integer.valueOf(rangeId) : null;
	                    groupId = spreadsheet.indexOfDoorValue(0, group);
	                    rangePos++;
	                }
	            }
	            // Child fields get a group entry pointing at their parent, and autoColorB is false
	            // for their field entry only.
	            if (discreteParents != null && discreteParents[i] > -1) {
	                int parent = discreteParents[i];
	                int[] list = (int[])discreteLists.get(discretePos);
	                Object[] items = (Object[])discreteSets.get(discretePos);
	                Object[] group = new Object[7];
	                group[0] = 0;
	                group[1] = parent;
	                group[3] = items[0];
	                group[4] = items[1];
	                group[6] = list;
	                groupId = spreadsheet.indexOfDoorValue(0, group);
	                discretePos++;
	                autoColorB = false;
	            } else if (rangeParents != null && rangeParents[i] > -1) {
	                int parent = rangeParents[i];
	                double[] range = (double[])ranges.get(rangePos);
	                int rangeId = spreadsheet.indexOfDoorValue(0, new Object[] {0, 1, range[1],
	                        range.length > 3 ? Double.valueOf(range[3]) : null, range[2], range[0]});
	                Object[] items = (Object[])itemSets.get(rangePos);
	                Object[] group = new Object[7];
	                group[0] = 0;
	                group[1] = parent;
	                group[3] = items != null ? items[0] : null;
	                group[4] = items != null ? items[1] : null;
	                group[5] = rangeId > 0 ? Integer.valueOf(rangeId) : null;
	                groupId = spreadsheet.indexOfDoorValue(0, group);
	                rangePos++;
	                autoColorB = false;
	            }
	            SheetFormula formula = null;
	            if (formulaFields != null && formulaFields[i] == 1) {
	                formula = formulas[formulaPos];
	                formulaPos++;
	            }
	            // Field entries carry the formula, name, group and value ids; ids of 0 are stored
	            // as null.
	            fieldIds[i] = spreadsheet.indexOfDoorValue(0, new Object[] {0, autoColorB, formula, names[i], 0,
	                    "General",
	                    groupId > 0 ? Integer.valueOf(groupId) : null,
	                    valuesId > 0 ? Integer.valueOf(valuesId) : null,
	                    i < fieldCount ? itemIndexes[i] : null});
	            autoColorB = true;
	        }
	        // The cache is registered only when row data exists, hasBorder is false and there are
	        // rows; otherwise the method returns false and the view is skipped.
	        if (defaultValues != null && defaultValues.length != 0) {
	            if (!hasBorder && rowCount != 0) {
	                if (defaultValues == null && valueTypes == null) {
	                    defaultValues = new Object[rowCount][fieldCount];
	                    valueTypes = new short[rowCount][fieldCount];
	                }
	                // sizeValue comes from the 0x864 record filed under the same stream id, -1
	                // when there is none.
	                int sizeValue = -1;
	                if (sizeMap != null && sizeMap.containsKey(streamId)) {
	                    sizeValue = (Integer)sizeMap.get(streamId);
	                }
	                int valuesId = spreadsheet.indexOfDoorValue(0, defaultValues);
	                int dataId = spreadsheet.indexOfDoorValue(0, new Object[] {0, valuesId, valueTypes});
	                // The cache entry is an 11-slot array; slots 2, 3, 7 and 9 stay null here.
	                Object[] cache = new Object[11];
	                cache[0] = 0;
	                cache[1] = fieldIds;
	                cache[4] = formulaIds;
	                cache[5] = buildFlags();
	                cache[6] = 60;
	                cache[8] = sizeValue;
	                cache[10] = dataId;
	                // The cache entry's own id is written into it, and the lookup tables below are
	                // keyed by that id.
	                chartId = spreadsheet.indexOfDoorValue(0, cache);
	                spreadsheet.setIntProperty(0, chartId, 0, chartId);
	                if (pointMaps == null) {
	                    pointMaps = new Hashtable();
	                }
	                pointMaps.put(chartId, pointMap);
	                if (formulaNames != null) {
	                    if (seriesTable == null) {
	                        seriesTable = new Hashtable();
	                    }
	                    seriesTable.put(chartId, formulaNames);
	                }
	                if (formulaTable != null) {
	                    if (seriesLabels == null) {
	                        seriesLabels = new Hashtable();
	                    }
	                    seriesLabels.put(chartId, formulaTable);
	                }
	                if (fieldMap != null) {
	                    fieldMap.clear();
	                }
	                if (chartIdMap == null) {
	                    chartIdMap = new IntHashtable();
	                }
	                // Later views on the same stream reuse this cache through chartIdMap.
	                chartIdMap.put(streamId, chartId);
	                return true;
	            }
	            return false;
	        }
	        return false;
	    } catch (Exception ex) {
	        return false;
	    } finally {
	        // The cache stream is flushed on every path once it was opened.
	        reader.flushStream();
	    }
	}
	
	// Reads the given number of values and their value types.
	private Object[] readValueArray(int size) throws IOException {
	    // Returns {values, types}; values[i] and types[i] come from the i-th value record, so a
	    // number 3.0 and a text "x" give {[3, "x"], [2, 4]}.
	    Object[] valueArray = new Object[size];
	    int[] types = new int[size];
	    for (int i = 0;i < size;i++) {
	        Object[] ob = readValue();
	        valueArray[i] = ob[0];
	        types[i] = ((Short)ob[1]).shortValue();
	    }
	    return new Object[] {valueArray, types};
	}

	// Reads a single value and its type code depending on the record type.
	private Object[] readValue() throws IOException {
	    // Type codes: 0xC9 number 2, 0xCA boolean 1, 0xCB error 6, 0xCD text 4, 0xCE date 3; other
	    // records are skipped by length and give a null value with type 5. resolveRange uses the
	    // same codes.
	    int xx = reader.readUnsignedShort();
	    switch (xx) {
	        case 0x00C9:
	            return new Object[] {normalizeNumber(readDouble()), (short)2};
	        case 0x00CA: {
	            reader.skipBytes(2);
	            // The boolean is true only for 1.
	            int sx = reader.readUnsignedShort();
	            return new Object[] {(sx == 1) ? Boolean.TRUE : Boolean.FALSE, (short)1};
	        }
	        case 0x00CB: {
	            reader.skipBytes(2);
	            int sx = reader.readUnsignedShort();
	            return new Object[] {Dispatch.toErrorValue(sx), (short)6};
	        }
	        case 0x00CD:
	            return new Object[] {readText(), (short)4};
	        case 0x00CE:
	            return new Object[] {normalizeNumber(readDate()), (short)3}; 
	        default: {
	            reader.skipBytes(reader.readUnsignedShort());
	            Object[] empty = new Object[2];
	            empty[1] = (short)5;
	            return empty;
	        }
	    }
	}
	
	// Normalizes numeric values by converting whole numbers to long.
	private Object normalizeNumber(double val) {
	    // 3.0 becomes Long 3 and 3.5 stays Double 3.5; values beyond the long range or NaN are not
	    // equal after the cast and stay doubles.
	    return (long)val == val ? (Object)((long)val) : (Object)val;
	}
	
	// Reads a list of item indexes and adds it to the given list.
	private void readIndexList(int count, Vector nameList) throws IOException {
	    // Only an 0xD9 record whose length is exactly two bytes per expected entry is stored; any
	    // other record or length is skipped and nameList gets no entry for it.
	    int blk = reader.readUnsignedShort();
	    if (blk != 0x00D9) {
	        int sz = reader.readUnsignedShort();
	        reader.skipBytes(sz);
	        return;
	    } 
	    int len = reader.readUnsignedShort();
	    int p1 = reader.available();
	    if (len != count*2) {
	        reader.seekTo(p1+len);
	        return;
	    } 
	    
	    int[] snames = new int[count];
	    for (int i = 0;i < count;i++) {
	        snames[i] = reader.readUnsignedShort();
	    }
	    reader.seekTo(p1+len);
	    nameList.addElement(snames);
	}
	
	// Opens a stream by its id written as at least four hexadecimal digits.
	private DataStream openStreamByHex(int streamId) {
	    // Stream 26 becomes "1A" and then "001A"; ids with more than four digits keep all of them.
	    String shex = Integer.toHexString(streamId).toUpperCase();
	    while (shex.length() < 4) {
	        shex = "0" + shex;
		}
	    return host.getStream(shex);
	}
	
	// Reads a string value from the current record.
	private String readText() throws IOException {
	    // The record length sz bounds the read and the reader ends at p1 + sz whatever the text
	    // length. In buffer mode the bytes are decoded with the platform default charset.
	    int sz = reader.readUnsignedShort();
	    int p1 = reader.available();
	    int l = reader.readUnsignedShort();
	    String s = null;
		if (l>0) {
	    	 if (bufferMode) {
	    		ensureBuffer(l);
	    		reader.readBytes(buffer, 0, l);
		        s = new String(buffer, 0, l);
		    } else {
		        s = reader.readString(l, reader.readInt());
		    }
	    }
		reader.seekTo(p1+sz);
	    return s == null ? emptyText : s;
	}
	
	// Reads a date record and returns it as a serial day number.
	private double readDate() throws IOException {
	    // Eight-byte records also carry hour, minute and second, added as a fraction of a day.
	    int sz = reader.readUnsignedShort();
	    int p1 = reader.available();
	    int y = reader.readUnsignedShort();
	    int m = reader.readUnsignedShort();
	    int d = reader.readInt();
	    int t = 0;
	    int mi = 0;
	    int s = 0;
	    if (sz == 8) {
	        t = reader.readInt();
	        mi = reader.readInt();
	        s = reader.readInt();
	    }
	    reader.seekTo(p1+sz);
	    // Two-digit years below 30 are taken as 20xx, 30 to 99 as 19xx.
	    if (y < 30) {
	        y = y+2000;
	    } else if (y < 100) {
	        y = y+1900;
	    }
	    
	    boolean b = false;
	    if ((y %4 == 0 && y % 100 != 0) ||  y % 400 == 0) {
	        b = true;
	    } 
	    // Day count of the year start plus whole months with February at 28: 2000-01-01 gives
	    // 36526, minus 1 for the leap year, plus day 1 = 36526; 2000-03-01 gives 36526 + 31 + 28 =
	    // 36585, plus 1 = 36586.
	    int v =   (365 * y -693959 + y / 4 - y / 100 + y / 400);
	    for (int i = m - 2;i >= 0;i--) {
	        v = v + daysPerMonth[i];
	    }
	    // The decrement undoes the current year's leap day for January and February, and also
	    // applies for counts below 60: 1900-01-01 gives 1 - 1 + 1 = 1, while 1900-03-01 gives 60 +
	    // 1 = 61.
	    if ((m < 3 && b) || v < 60) {
	        v--;
	    }
	    return v + d + (t*3600 + mi*60 + s)/86400.0;
	}
	
	// Reads the stream id record and stores it in the index lists.
	private int readValueCount() throws IOException {
	    // The first call creates all three stream lists; later calls pad offsetIndex with -1 so
	    // the previous stream has an offset slot before the next id is added.
	    int sz = reader.readUnsignedShort();
	    int p1 = reader.available();
	    int rowcount = reader.readUnsignedShort();
	    if (rowIndex == null) {
	        rowIndex = new IntList();
	        sizeIndex = new IntList();
	        offsetIndex = new IntList();
	    } else {
	        int cnt = rowIndex.size();
	        if (offsetIndex.size() < cnt) {
	            offsetIndex.add(-1);
	        }
	    }
	    rowIndex.add(rowcount);
	    reader.seekTo(p1+sz);
	    return rowcount;
	}

	// Reads the header at the beginning of a cache stream.
	private int[] readFileHeader() throws IOException {
	    // Returns {row count, record count, chart flags}; parseChartStream treats the last two as
	    // base and total field counts.
	    int blocklen = reader.readUnsignedShort();
	    int p1 = reader.available();
	    int rowcount0 = reader.readCount();
	    reader.skipBytes(2);
	    int flags = reader.readUnsignedShort();
	    hasGrid = BitFlags.isSet(flags, 0);
		// When fileVersion is 3 or more, hasBorder keeps the value from the 0x864 record read by
		// parseRecords.
		if (fileVersion<3) {
	        hasBorder = BitFlags.isSet(flags, 1);
	    } 
	    hasDataTable = BitFlags.isSet(flags, 2);
	    reader.skipBytes(2);
	    int recordCount0 = reader.readUnsignedShort();
	    int chartFlags = reader.readUnsignedShort();
	    reader.skipBytes(2);
	    reader.seekTo(p1+blocklen);
		return new int[] {rowcount0, recordCount0, chartFlags};
	}

	// Reads a field header and stores the field name; returns null for an invalid name length.
	private int[] readIndexArray(int objk) throws IOException {
	    // Returns the four shorts after the sub type followed by the sub type itself, which
	    // parseChartStream reads as info[1] to info[4]. The name goes into names[objk], so names
	    // must be sized first.
	    int len = reader.readUnsignedShort();
	    int p1 = reader.available();
	    reader.skipBytes(4);
	    byte subType = reader.readByte();
	    reader.skipBytes(1);
	    int[] recIXFR = new int[] {
	                                reader.readUnsignedShort(),
	                                reader.readUnsignedShort(),
	                                reader.readUnsignedShort(),
	                                reader.readUnsignedShort(),
	                                subType
	                            };
	    int rc = reader.readUnsignedShort();
	    // Name lengths of 0 or over 256 return null before the name is read.
	    if ((rc == 0)||(rc>256)) {
	        return null; 
	    } else {
	        if (bufferMode) {
	            reader.readBytes(buffer, 0, rc);
	            names[objk] = new String(buffer,0,rc);
	        } else {
	            names[objk] = reader.readString(rc, reader.readInt());
	        }
	    }
	    reader.seekTo(p1+len);
	    return recIXFR;
	}

	// Reads the item indexes of one row for the indexed fields.
	private void readCellValues(int num, int[] cols, int[] colAlign) throws IOException {
	    // One row record: two skipped bytes, a length, then one index per indexed column, four
	    // bytes when colAlign is 0 and two otherwise.
	    reader.skipBytes(2);
	    int len = reader.readUnsignedShort();
	    int p1 = reader.available();
	    int s = cols.length;
	    for (int j = 0;j < s;j++) {
	        int i = 0;
	        if (colAlign[cols[j]] == 0) {
	            i = reader.readInt();
	        } else {
	            i = reader.readUnsignedShort();
	        }
	        // An index beyond the column's row count is replaced by the row number.
	        if (i > cellFormats[cols[j]].length) {
				i = num;
			}
	        cellFormats[cols[j]][num] = i;
	        defaultValues[num][cols[j]] = i;
	    }
	    // Any bytes left in the record are skipped.
	    if (reader.available() != (p1+len)) {  
	        reader.seekTo(p1+len);
	    }
	}

	// Makes the text buffer large enough for the given number of bytes.
	private void ensureBuffer(int len) throws IOException {
	    // The buffer only grows, so later reads reuse the largest size seen; a negative length
	    // fails with an IOException before any bytes are read.
	    if (len < 0) {
	        throw new IOException("Invalid length: " + len);
	    }
	    if (len > buffer.length) {
	        buffer = new byte[len];
	    }
	}

	// Reads a double value record.
	private double readDouble() throws IOException {
	    // Reads the eight-byte value and lands at the record end even when the record is longer.
	    int blklen = reader.readUnsignedShort();
	    int p1 = reader.available();
	    double tt = reader.readDouble();
	    reader.seekTo(p1+blklen);
	    return tt;
	}

	// Reads the view header, loads its cache and registers the view; returns -1 when it is skipped.
	private int findObjectId(SpreadsheetView spreadsheet) throws IOException {
	    // The view header gives the corner rows and columns of the view, the stream index it uses
	    // and the title strings; the other fields are skipped by fixed widths.
	    reader.skipBytes(2);
	    int len = reader.readUnsignedShort();
	    int p1 = reader.available();
	    int r1 = reader.readUnsignedShort();
	    int r2 = reader.readUnsignedShort(); 
	    int c1 = reader.readUnsignedShort();
	    int c2 = reader.readUnsignedShort();
	    // A next value exactly one more than r1 sets flag 0x20000.
	    int c3 = reader.readUnsignedShort() - r1;
	    if (c3 == 1) {
	        flagBits |= 0x20000; 
	    }
	    int r3 = reader.readUnsignedShort();
	    int r4 = reader.readUnsignedShort();
	    int index = reader.readUnsignedShort();
	    // A view is accepted only when its stream's 0xE3 value is 1; otherwise the stream is
	    // marked -1 in rowIndex and offsetIndex so loadCellRanges passes it over.
	    if (sizeIndex.get(index) != 0x01) {
	        rowIndex.set(index, -1);
	        offsetIndex.set(index, -1);
	        return -1;
	    }
	    
	    // Field names are kept per stream: a stream seen before gets its saved names, and a new
	    // one has names set while its cache is parsed.
	    if (sheetIds != null) {
	        if (sheetIds.contains(index)) {
	            names = (String[])sheetNames.get(index);
	        } else {
	            names = null; 
	        }
	    }
	    
	    reader.skipBytes(2);
	    reader.skipBytes(2);
	    reader.skipBytes(2);
	    reader.skipBytes(2);
	    int w1 = reader.readUnsignedShort(); 
	    int w2 = reader.readUnsignedShort(); 
	    reader.skipBytes(2);
	    reader.skipBytes(2);
	    reader.skipBytes(2);
	    reader.skipBytes(2);
	    
	    int align = reader.readUnsignedShort();
	    int a1 = BitFlags.isSet(align, 0) ? 1 : 0;
	    int a2 = BitFlags.isSet(align, 1) ? 1 : 0;
	    // Bits 0 and 1 are swapped: 0b01 gives a1 = 0, a2 = 1 and so flag 0x40, 0b10 gives flag
	    // 0x80, and equal bits pass through unchanged.
	    if (a2 != a1) {
	    	if (a2 != 0) {
	    		a2 = 0;
	    		a1 = 1;
	    	}else {
	    		a2 = 1; 
	    		a1 = 0;
	    	}
	    }
	    flagBits |= (long) (a1 << 7);
	    flagBits |= (long) (a2 << 6);
	    int a3 = BitFlags.isSet(align, 3) ? 1 : 0;
        // Bit 3 becomes flag 0x100.
        flagBits |= (long) (a3 << 8);
	    sheetType = reader.readUnsignedShort();             
	    int tLen = reader.readUnsignedShort();       
	    int stLen = reader.readUnsignedShort();         
	    // In buffer mode the lengths count bytes; otherwise a flag byte before each string is
	    // passed to readString.
	    if (bufferMode) {
	        ensureBuffer(tLen);
	        reader.readBytes(buffer, 0, tLen);
	        title = new String(buffer,0,tLen);
			if (stLen>0) {
	    	    ensureBuffer(stLen);
	    	    reader.readBytes(buffer, 0, stLen);
		        subtitle = new String(buffer,0,stLen);
		    } else {
		        subtitle = null; 
		    }
		} else {
		    title = reader.readString(tLen, reader.readByte());
		    subtitle = stLen > 0 ? reader.readString(stLen, reader.readByte()) : null; 
		}
		reader.seekTo(p1 + len);
		// u is the cache stream id, and a known id reuses the registered cache.
		int u = rowIndex.get(index);
		if (chartIdMap != null) {
		    chartId = chartIdMap.get(u);
		} 
		// A chartId of 0 means no registered cache: the stream is parsed with the reader swapped,
		// and on failure the view stream is restored and the stream is marked -1.
		if (chartId == 0) {
		    int clr = reader.available();
		    DataStream mono = reader;
		    if (!parseChartStream(spreadsheet, u)) {
		        reader = mono; 
		        rowIndex.set(index, -1);
		        offsetIndex.set(index, -1);
		        return -1;
		    }
		    reader.flushStream();
		    reader = mono;
		    reader.seekTo(clr);
		} else {
		    // A reused cache has no cellValues here; only its field order is restored.
		    pointMap = (int[])pointMaps.get(chartId);
		    cellValues = null;
		}
		// The ranges store counts relative to the view's top-left corner r1, c1, and anchorArea
		// spans from the r3, r4 offsets to the far corner.
		CellRange chartRange = new CellRange(0, 0, 0, 0);
		CellRange chartArea = new CellRange(0, 0, 0, 0);
		CellRange plotArea = new CellRange(0, 0, 0, 0);
		CellRange cellArea = new CellRange(r1, c1, r1, c1);
		chartRange.setSplitColumn(w2);
		chartRange.setRowCount(r2 - r1);
		if (w1 > 0) {                              
		    chartRange.setColumnCount(w1 - 1);
		}
		chartArea.setSplitRow(w1);
		chartArea.setRowCount(w2);
		chartArea.setColumnCount(c2 - c1); 
		CellRange anchorArea = new CellRange(r3 - r1, r4 - c1, r2 - r1, c2 - c1);  
		// Reserves the model row that readChartObject fills in column 1.
		int itemNo = model.indexOfAll(new Object[] {0, 0});
		int chartIndex = spreadsheet.indexOfDoorValue(0, new Object[] {0,
		                                            chartRange,
		                                            chartArea,
		                                            plotArea,
		                                            anchorArea,
		                                            cellArea, 
		                                            model.duplicate().getKey(),
		                                            itemNo
		                                        });
		if (cellMap == null) {
		    cellMap = new IntHashtable();
		}
		if (sheetIds == null) {
		    sheetIds = new IntList();
		    sheetNames = new Hashtable();
		}
		// A stream already registered gets this view appended to its list of views; otherwise a
		// new entry is created, remembered in cellMap, and appended to the list kept at attribute
		// (11, 7).
		if (sheetIds.contains(index)) {
		    int seriesIndexB = cellMap.get(index);
		    int[] refArray = (int[])spreadsheet.getAttr(0, seriesIndexB, 2);
		    int ln = refArray.length;
		    int[] refArrayB = new int[ln + 1];
		    System.arraycopy(refArray, 0, refArrayB, 0, ln);
		    refArrayB[ln] = chartIndex;
		    spreadsheet.setAttr(0, seriesIndexB, 2, refArrayB);
		    return itemNo+(w1>0 ? 0x00010000 : 0);
		} 
		int seriesIndexB = spreadsheet.indexOfDoorValue(0, new Object[] {
		                0,
		                chartId,
		                new int[] {chartIndex}
		             });
		cellMap.put(index, seriesIndexB);
		sheetIds.add(index);
		// names must be set at this point; it is cloned so later caches do not change the saved
		// copy.
		sheetNames.put(index, (String[])names.clone());
		Object referenceObj = spreadsheet.getAttr(0, 11, 7);
		int[] referenceArray = null;
		if ((referenceObj != null) && (referenceObj instanceof int[])) {
		    int[] refArray = (int[])referenceObj;
		    int ln1 = refArray.length;
		    referenceArray = new int[ln1 + 1];
		    System.arraycopy(refArray, 0, referenceArray, 0, ln1);
		    referenceArray[ln1] = seriesIndexB;
		} else {
		    referenceArray = new int[] {seriesIndexB};
		}
		spreadsheet.setAttr(0, 11, 7, referenceArray);
		// Bit 0x00010000 tells readChartObject that w1 was positive.
		return itemNo+(w1>0 ? 0x00010000 : 0);
	}

	// Reads a field header and prepares its text run entries.
	private void readSeriesHeader() throws IOException {
	    // Starts a new field: item runs and counters are cleared before the header is read.
	    seriesIndexes = null;
	    recordCount = 0;
		if (textRuns == null) {
	        textRuns = new Vector();
	    } else {
	        textRuns.clear();
	    }
	    int blklen = reader.readUnsignedShort();
	    int p1 = reader.available();
	    int indexValue = reader.readUnsignedShort();
	    // Codes above 8 lose 8 first, so 0x0A becomes 2 and gives axis type 3; codes that end as
	    // none of 1, 2, 4, 8 leave axisType as it was.
	    if(indexValue > 0x0008) {
	        indexValue = indexValue -0x0008;
	    }
	    if (indexValue==0x0001) {
	        axisType = 2;
	    } else if (indexValue == 0x0002) {
	        axisType = 3;
	    } else if (indexValue == 0x0004) {
	        axisType = 1;
	    } else if (indexValue == 0x0008) {
	        axisType = 4;
	    }
	    // The subtotal slot count sizes seriesIndexes, and decodeFlags then fills it from the flag
	    // word.
	    seriesIndexes = new int[reader.readUnsignedShort()];
	    decodeFlags(reader.readUnsignedShort());
	    if (!bufferMode) {
	        reader.skipBytes(2);
	    } else {
	        recordLimit = reader.readUnsignedShort();
	    }
	    int reference = reader.readUnsignedShort();
	    // A name length of 0 or 0xffff leaves the field without a name.
	    if (reference != 0xffff && reference > 0) {
	        currentName = reader.readString(reference, reader.readInt());
	    } else {
	        currentName = null;
	    }
	    reader.seekTo(p1+blklen);
	}
	
	// Decodes the subtotal flags into the series index list.
	private void decodeFlags(int number) {
	    // With no slots only hasSizeRecord is cleared. Code 0 gives no subtotals, code 1 a single
	    // -1 entry and sets hasSizeRecord; otherwise bits 1 to 11 give subtotal kinds 0 to 10, so
	    // 0b110 gives [0, 1].
	    if (seriesIndexes.length <= 0) {
	        hasSizeRecord = false;
	        return;
	    }
	    if (number == 0) {
	        seriesIndexes = new int[0];
	        hasSizeRecord = false;
	    } else if (number == 1) { 
	        seriesIndexes = new int[] {-1};
	        hasSizeRecord = true;
	    } else {
	        IntList nullList = new IntList();
	        if (BitFlags.isSet(number, 1)) nullList.add(0);
	        if (BitFlags.isSet(number, 2)) nullList.add(1);
	        if (BitFlags.isSet(number, 3)) nullList.add(2);
	        if (BitFlags.isSet(number, 4)) nullList.add(3);
	        if (BitFlags.isSet(number, 5)) nullList.add(4);
	        if (BitFlags.isSet(number, 6)) nullList.add(5);
	        if (BitFlags.isSet(number, 7)) nullList.add(6);
	        if (BitFlags.isSet(number, 8)) nullList.add(7);
	        if (BitFlags.isSet(number, 9)) nullList.add(8);
	        if (BitFlags.isSet(number, 10)) nullList.add(9);
	        if (BitFlags.isSet(number, 11)) nullList.add(10);
	        hasSizeRecord = false;
	        // The kinds are copied only when their number equals the slot count; otherwise the
	        // slots stay 0.
	        if (seriesIndexes.length == nullList.size()) {
	            for (int i = seriesIndexes.length-1;i >= 0;i--) {
	                seriesIndexes[i] = nullList.get(i);
	            }
	        }
	    }
	}


	// Reads a single item entry and creates an associated text run.
	private void readSeriesEntry(int[] indexes) throws IOException {
	    // Reads an item: flag word, item reference and optional text; recordCount counts items for
	    // the buffer-mode check in readChartObject.
	    int blklen = reader.readUnsignedShort();
	    int p1 = reader.available();
	    reader.skipBytes(2);
	    int m_dUserIdMin = reader.readUnsignedShort();
	    int reference = reader.readUnsignedShort(); 
	    int intCount = reader.readUnsignedShort();
	    if (intCount == 0xffff) {
	        intCount = 0;
	    }
	    String stringValue = null;
	    if (intCount > 0) {
	        stringValue = reader.readString(intCount, reader.readInt());
	    }
	    recordCount++;
	    reader.seekTo(p1+blklen);
	    Integer valRef = null;
	    // indexes holds pairs of item reference and value, and the first pair matching this item's
	    // reference supplies valRef.
	    if (indexes != null) {
	        int l1 = indexes.length/2;
	        for (int i = 0;i < l1;i++) {
	            if (indexes[2*i] == reference) {
	                valRef = indexes[2*i+1];
	                break;
	            }
	        }
	    }
	    
	    // Packs valRef with three flag bits: bit 0 to bit 1, a clear bit 1 to bit 3, bit 4 to bit
	    // 4. For flags 0x11 and no valRef the value is 2 + 8 + 16 = 26.
	    Object[] runEntry = new Object[] {
	                new int[] {
	                        (valRef != null ? valRef.intValue() : 0) |
	                        BitFlags.extractBits(0, 1, m_dUserIdMin) << 1 |
	                        (BitFlags.extractBits(1, 1, m_dUserIdMin) == 0 ? 1 : 0) << 3 |
	                        BitFlags.extractBits(4, 1, m_dUserIdMin) << 4,
	                        -2,
	                        reference
	                },
	                
	                stringValue
	            };
	            
	    textRuns.addElement(runEntry);
	}

	// Reads an array of signed shorts.
	private int[] readShortArray() throws IOException {
	    // A length of 6 gives three signed values; an odd final byte is passed over by the seek.
	    int blklen = reader.readUnsignedShort();
	    int p1 = reader.available();
	    int values = blklen / 2;
	    int[] valueArray = new int[values];
	    for (int i = 0;i < values;i++) {
	        valueArray[i] = reader.readShort();
	    }
	    reader.seekTo(p1+blklen);
	    return valueArray;
	}

	// Reads six-byte entries as triples; -1 marks a missing reference.
	private int[][] readTriples() throws IOException {
	    // Six bytes per triple, so a length of 12 gives two; a reference of 0x7FFD gives [value,
	    // -1, -1] and any other gives [value, 1, reference].
	    int blklen = reader.readUnsignedShort();
	    int p1 = reader.available();
	    int rcounts = blklen / 6;
	    int[][] iarray = new int[rcounts][3];
	    for (int i = 0;i < rcounts;i++) {
	        iarray[i][0] = reader.readShort();
	        int cr = reader.readUnsignedShort();
	        iarray[i][1] = -1;
	        iarray[i][2] = -1;
	        if ((cr >= 0) && (cr != 0x7FFD)) {
	            iarray[i][1] = 1;
	            iarray[i][2] = cr;
	        }
	        reader.skipBytes(2);
	    }
	    reader.seekTo(p1+blklen);
	    return iarray;
	}

	// Reads a data item record; returns the index of its source field.
	private int readBlockInfo(Vector valueRefs, 
	                            Vector numberFormats, 
	                            IntList tempNumberFormats, IntList readBlockInfo1,
	                            IntList readBlockInfo2, 
	                            IntList head_type,
	                            IntList allColors) throws IOException {
	    // Appends one entry to each list (a value, a mapped axis code, two more shorts, the format
	    // type, the format and a name) and returns the first short, which readChartObject uses as
	    // a field position.
	    int blklen = reader.readUnsignedShort();
	    int p1 = reader.available();
	    int blockFlags = reader.readUnsignedShort();
	    readBlockInfo1.add(reader.readUnsignedShort());
	    readBlockInfo2.add(mapAxisType(reader.readUnsignedShort()));
	    head_type.add(reader.readUnsignedShort());
	    allColors.add(reader.readUnsignedShort());
	    int nFormatIndex = reader.readUnsignedShort();
	    String code;
	    // Codes below 59 are looked up in the preview's table by hex and get the INNER_ prefix
	    // when absent, so 14 becomes INNER_e; codes from 59 up are plain hex, 164 becoming a4.
	    if (nFormatIndex < 59) {
	    	if (nameResolver != null && nameResolver.formatTable.get(Integer.toHexString(nFormatIndex)) != null) {
	    		code = Integer.toHexString(nFormatIndex);
	    	} else {
	    		code = "INNER_"+Integer.toHexString(nFormatIndex);
	    	}
    	} else {
    		code = Integer.toHexString(nFormatIndex);
    	}
	    String fmt = "General";
	    if (nameResolver != null) {
	    	fmt = nameResolver.getFormat(code);
	    }
	    // General in any letter case is normalised, so the format type is taken from the standard
	    // spelling.
	    if ("General".equalsIgnoreCase(fmt)) {
	    	fmt = "General";
	    }
	    tempNumberFormats.add(CellTextUtil.getFormatType(fmt));
	    numberFormats.addElement(fmt);
	    if (bufferMode) {
	        int ncount = reader.readUnsignedShort();
	        ensureBuffer(ncount);
	        reader.readBytes(buffer, 0, ncount);
	        valueRefs.addElement(new String(buffer, 0, ncount));
	    } else {
	        valueRefs.addElement(reader.readString(reader.readUnsignedShort(), reader.readByte()));
	    }
	    reader.seekTo(p1+blklen);
	    return blockFlags;
	}

	// Converts a BIFF function code to the internal function constant.
	private int mapAxisType(int bidx) {
        // Codes 1 to 8 map to 8, 4, 9, 10, 3, 2, 1 and 14; any other code is returned unchanged.
        switch (bidx) {
            case 1:
                bidx = 8;
                break;
            case 2:
                bidx = 4;
                break;
            case 3:
                bidx = 9;
                break;
            case 4:
                bidx = 10;
                break;
            case 5:
                bidx = 3;
                break;
            case 6:
                bidx = 2;
                break;
            case 7:
                bidx = 1;
                break;
            case 8:
                bidx = 14;
                break;
        }
	    return bidx;
	}

	// Reads the extended view flags and the two strings that follow them.
	private int readChartFlags() throws IOException {
	    // Reads two string lengths and two flag words, then the caption and legend strings.
	    int blklen = reader.readUnsignedShort();
	    int p1 = reader.available();
	    reader.skipBytes(2);
	    int captionLen = reader.readUnsignedShort();
	    int m_dUserIdLen = reader.readUnsignedShort();
	    reader.skipBytes(8);
	    int f = reader.readUnsignedShort();
	    // Bit 0 sets flag 0x00800000, and bits 1 to 7 are the returned value.
	    if (BitFlags.isSet(f, 0)) {
	        flagBits |= 0x00800000;
	    }
	    short m_dFileSaveOptBin = BitFlags.extractBits(1, 7, f);
	    f = reader.readUnsignedShort();
	    boolean b1 = BitFlags.extractBits(1, 1, f) == 1 ? true : false; if (b1) flagBits |= 0x00002000;
	    boolean b2 = BitFlags.extractBits(3, 1, f) == 1 ? true : false; if (b2) flagBits |= 0x800000000L;
	    boolean b3 = BitFlags.extractBits(4, 1, f) == 1 ? true : false; if (b3) flagBits |= 0x00080000;
	    boolean b4 = BitFlags.extractBits(5, 1, f) == 1 ? true : false; if (b4) flagBits |= 0x08000000;
	    boolean b5 = BitFlags.extractBits(6, 1, f) == 1 ? true : false; if (b5) flagBits |= 0x20000000;
	    boolean b6 = BitFlags.extractBits(7, 1, f) == 1 ? true : false; if (b6) flagBits |= 0x00000008;
	    // These three flags are set for every view with this record; readFontFlags may clear them,
	    // so its record has to come after this one for the clear to hold.
	    flagBits |= 0x00010000;
	    flagBits |= 0x04000000;
	    flagBits |= 0x10000000;
	    
	    reader.skipBytes(6);
	    caption = null;
	    // A length of 0xffff means no string.
	    if (captionLen != 0xffff) {
	        caption = reader.readString(captionLen, reader.readByte());
	    }
	    legend = null;
	    if (m_dUserIdLen != 0xffff) {
	        legend = reader.readString(m_dUserIdLen, reader.readByte());
	    }
	    reader.seekTo(p1+blklen);
	    return m_dFileSaveOptBin;
	}

	// Reads the extended field record and stores the field in the model.
	private void readSeriesFormat(int seriesIndex) throws IOException {
	    // Completes the field begun by the last header: decodes flag words, an optional filter
	    // condition and a number format, and stores the field entry with its item runs.
	    int blklen = reader.readUnsignedShort();
	    int p1 = reader.available();
	    int flags = reader.readUnsignedShort();
	    int b1 = BitFlags.isSet(flags, 0) ? 1 : 0;
	    int b2 = BitFlags.isSet(flags, 1) ? 1 : 0;
	    int b3 = BitFlags.isSet(flags, 2) ? 1 : 0;
	    int b4 = BitFlags.isSet(flags, 3) ? 1 : 0;
	    int b4e = BitFlags.isSet(flags, 5) ? 0 : 1;
	    boolean b5 = BitFlags.isSet(flags, 9);
	    boolean b6 = BitFlags.isSet(flags, 10);
	    boolean b7 = BitFlags.isSet(flags, 11);
	    boolean b8 = BitFlags.isSet(flags, 12);
	    int b9 = BitFlags.isSet(flags, 14) ? 1 : 0;
	    int off = reader.readInt();
	    int b5e = BitFlags.isSet(off, 5) ? 1 : 0;
	    int ixBar = BitFlags.isSet(off, 6) ? 1 : 0;
	    int ixLe = BitFlags.isSet(off, 7) ? 1 : 0;
	    int smk = reader.readInt();
	    int mm = 0;
	    // mm and nm encode pairs of bits: both set gives 1, only the first gives 2, neither gives
	    // 0; jm puts smk above nm, so nm 2 with smk 3 gives 14.
	    if (b5 && b6) {
	        mm = 1;
	    }else if (b5 && !b6) {
	        mm = 2;
	    }
	    int nm = 0;
	    if (b7 && b8) {
	        nm = 1;
	    }else if (b7 && !b8) {
	        nm = 2;
	    }
	    int jm = nm | smk << 2;
	    int jj = reader.readShort();
	    if (jj == 0xffff) {
	        jj = 0;
	    } else {
	        jj++;
	    }
	    int iBubT = 0 | b5e << 1;
	    int iSize = hasSizeRecord ? 1 : 0;
	    // Bit 0 stays clear for applyRecordName, and bit 5 of the flags is stored inverted; flags
	    // 0x0021 with hasSizeRecord true and off 0 give 8 + 8192 = 8200.
	    iBubT = iBubT | iSize<<3 | b3<<4 | b4e<<5 | b4<<6 | b2<<7 | ixBar<<9 | b9<<10 | b1<<13 | ixLe<<14;
	    int unitType = reader.readUnsignedShort();
	    // 0xffff and negative unit values are stored as 0.
	    if ((unitType == 0xffff) || (unitType < 0)) {
	        unitType = 0;
	    }
	    IntList floors = null;
	    // With bit 11 set a filter condition is stored as its own row, holding this field's
	    // number, 1 and the unit, and listed in floors.
	    if (b7) {
	        FilterCondition isc = new FilterCondition(b8,
	                smk, 
	                false, 
	                0,
	                "", 
	                false, 
	                0,
	                "",
	                null);
	        int itemNo = model.indexOfAll(new Object[] {
	                    0,
	                    currentIndex,
	                    1,
	                    0,
	                    unitType,
	                    -1,
	                    "",
	                    "",
	                    isc.store(model)
	                });
	        model.setValueAt(itemNo, 0, itemNo);
	        floors = new IntList();
	        floors.add(itemNo);
	    }
	    
	    // The format code is resolved the same way as in readBlockInfo.
	    int sColor = reader.readUnsignedShort();
	    String code;
	    if (sColor < 59) {
	    	if (nameResolver != null && nameResolver.formatTable.get(Integer.toHexString(sColor)) != null) {
	    		code = Integer.toHexString(sColor);
	    	} else {
	    		code = "INNER_"+Integer.toHexString(sColor);
	    	}
    	} else {
    		code = Integer.toHexString(sColor);
    	}
	    String fmt = "General";
	    if (nameResolver != null) {
	    	fmt = nameResolver.getFormat(code);
	    }
	    if ("General".equalsIgnoreCase(fmt)) {
	    	fmt = "General";
	    }
	    int fmtInex = CellTextUtil.getFormatType(fmt);
	    reader.seekTo(p1+blklen);
	    int refs = 0;
	    // Item runs collected since the header become one model row, referenced from the field
	    // entry when present.
	    if (textRuns != null && textRuns.size() > 0) {
	        refs = model.indexOfAll(textRuns.toArray());
	    }
	    int itemNo = model.indexOfAll(new Object[] {
	            0,
	            seriesIndexes,
	            axisType,
	            iBubT,
	            currentName,
	            fmtInex,
	            fmt, 
	            mm,
	            null,
	            refs > 0 ? Integer.valueOf(refs) : null,
	            -1,
	            jj,
	            floors == null ? null : floors.toArray(),
	            jm,
	            unitType
        });

	    // axisType is cleared so the next header starts without it.
	    axisType = 0;
	    model.setValueAt(itemNo, 0, itemNo);
	    seriesList.add(itemNo);
	}
	
	// Reads an RGBA color entry.
	private Color readColor() throws IOException {
	    // Each color entry is 28 bytes: two shorts, four ints passed to ColorUtil.getColor, and
	    // eight trailing bytes.
	    reader.readUnsignedShort();
	    reader.readShort();
	    int color0 = reader.readInt();
	    int color1 = reader.readInt();
	    int color2 = reader.readInt();
	    int color3 = reader.readInt();
	    Color crr = ColorUtil.getColor(color0, color1, color2, color3);
	    reader.skipBytes(8);
	    return crr;
	}
	
	/**
	 * function convert fill pattern index to the selfDefine
	 *
	 */
	private int mapMarkerStyle(int value) {
		// Pattern codes 2 to 18 map to fixed fill styles; any other code, including the -1 when no
		// pattern was read, gives 0.
		int selfStyle = 0;
		switch(value) {
	        case 0x0002:  
	            selfStyle = 1;
	            break;
	        case 0x0003:
	            selfStyle = 17;
	            break;
	        case 0x0004: 
	            selfStyle = 24;
	            break;
	        case 0x0005: 
	            selfStyle = 43;
	            break;
	        case 0x0006: 
	            selfStyle = 35;
	            break;
	        case 0x0007: 
	            selfStyle = 18;
	            break;
	        case 0x0008:
	            selfStyle = 26;
	            break;
	        case 0x0009:
	            selfStyle = 23;
	            break;
	        case 0x000A:  
	            selfStyle = 38;
	            break;
	        case 0x000B:  
	            selfStyle = 11;
	            break;
	        case 0x000C:  
	            selfStyle = 3;
	            break;
	        case 0x000D:
	            selfStyle = 2;
	            break;
	        case 0x000E:
	            selfStyle = 10;
	            break;
	        case 0x000F: 
	            selfStyle = 7;
	            break;
	        case 0x0010:
	            selfStyle = 32;
	            break;
	        case 0x0011: 
	            selfStyle = 16;
	            break;
	        case 0x0012: 
	            selfStyle = 8;
	            break;
        }
	    return selfStyle;
	}

	/**
	 * function convert lineStyleIndex to the selfDefine
	 *
	 */
	private int mapLineStyle(int value) {
		// Codes 3 to 6 give 1 to 4; everything else gives 0, which readChartObject treats as no
		// line.
		int selfStyle = 0;
		switch(value) {
	        case 0x0003: 
	            selfStyle = 1;
	            break;
	        case 0x0004:  
	            selfStyle = 2;
	            break;
	        case 0x0005:  
	            selfStyle = 3;
	            break;
	        case 0x0006:  
	            selfStyle = 4;
	            break;
	        default:
	            selfStyle = 0;
        }
	    return selfStyle;
	}

	/**
	 * function convert theme color index to the corresponding name of color
	 *
	 */
	private String themeColorName(int type) {
		// Indexes 0 to 11 map to scheme names; others give an empty name.
		String fontName = "";
		switch(type) {
	        case 0:
	            fontName = "lt1";
	            break; 
	        case 1:
	            fontName = "dk1";
	            break;                                  
	        case 2:
	            fontName = "lt2";
	            break; 
	        case 3:
	            fontName = "dk2";
	            break; 
	        case 4:
	            fontName = "accent1";
	            break; 
	        case 5:
	            fontName = "accent2";
	            break;
	        case 6:
	            fontName = "accent3";
	            break; 
	        case 7:
	            fontName = "accent4";
	            break; 
	        case 8:
	            fontName = "accent5";
	            break;  
	        case 9:
	            fontName = "accent6";
	            break; 
	        case 10:
	            fontName = "hlink";
	            break; 
	        case 11:
	            fontName = "folHlink";
	            break; 
        }
	    return fontName;
	}
	
	/**
	 * function read a gradient stop color, given as RGBA or as theme color
	 *
	 */
	private Color readThemeColor(int posR) throws IOException {
	    Color color = null;
	    // Type 2 is four ints as in readColor; type 3 is a theme index resolved through the
	    // preview model, which must then be set. Other types yield null, and the two trailing
	    // doubles are read in every case.
	    int dCelColType = reader.readUnsignedShort();
	    if (dCelColType == 2) {
	        int color0 = reader.readInt();
	        int color1 = reader.readInt();
	        int color2 = reader.readInt();
	        int color3 = reader.readInt();
	        color = ColorUtil.getColor(color0, color1, color2, color3);
	    } else if (dCelColType == 3){              
	        String fontName = themeColorName(reader.readUnsignedShort());
	        color = nameResolver.getTheme().getColorScheme().getColor(fontName);
	        reader.skipBytes(2);
	    }
	    
	    reader.readDouble();
	    reader.readDouble();
	    return color;
	}

	/**
	 * function read view option flags
	 *
	 */
	private void readFontFlags() throws IOException {
	    // Sets or clears view flags from a short and two ints; each clear removes one of the
	    // defaults set by readChartFlags.
	    int off = reader.readUnsignedShort();
	    int b1 = 0;
	    b1 = (BitFlags.isSet(off, 0) ? 1 : 0);
	    if (b1 == 1) flagBits |= 0x00000200; 
	    int m_dFontColor = 0;
	    m_dFontColor = (BitFlags.isSet(off, 3) ? 1 : 0);
	    if (m_dFontColor == 1) flagBits |= 0x00000400;  
	    m_dFontColor = (BitFlags.isSet(off, 4) ? 0 : 1);
	    if (m_dFontColor == 0) flagBits &= ~0x00010000;
	    int b2 = (BitFlags.isSet(off, 1) ? 1 : 0);
	    if (b2 == 1) flagBits |= 0x00200000; 
	    int b3 = (BitFlags.isSet(off, 2) ? 1 : 0);
	    if (b3 == 1) flagBits |= 0x00400000; 
	    b1 = (BitFlags.isSet(off, 7) ? 0 : 1);
	    if (b1 == 1) flagBits |= 0x00100000; 
	    m_dFontColor = (BitFlags.isSet(off, 8) ? 1 : 0);
	    if (m_dFontColor == 1) flagBits |= 0x00004000; 
	    m_dFontColor = (BitFlags.isSet(off, 10) ? 0 : 1);
	    if (m_dFontColor == 1) flagBits |= 0x00000800; 
	    int unknown1 = reader.readInt();
	    int m_dObjTrack = 0;
	    m_dObjTrack = (BitFlags.isSet(unknown1, 4) ? 0 : 1);
	    if (m_dObjTrack == 0) flagBits &= ~0x04000000;
	    m_dObjTrack = (BitFlags.isSet(unknown1, 5) ? 1 : 0);
	    if (m_dObjTrack == 1) flagBits |= 0x01000000; 
	    int unknown = reader.readInt();
	    b1 = (BitFlags.isSet(unknown, 7) ? 0 : 1);
	    if (b1 == 0) flagBits &= ~0x10000000;
	    // When bit 7 of the last int is set it clears flag 0x10000000 and is removed from the
	    // style, so 0x85 gives fontStyle 0x05.
	    fontStyle = 0;
	    if (b1 == 0) {
	        unknown &= ~0x80;
	    }
	    fontStyle = unknown;
	    
	    reader.skipBytes(2);
	}

	/**
	 * function read a name string
	 *
	 */
	private String readTitle() throws IOException {
	    // Returns null for a zero length; the next (0x17, 0x19) record compares it with the field
	    // name.
	    reader.skipBytes(6);
	    int xPosMode = reader.readUnsignedShort();
	    String title = null;
	    if (xPosMode > 0) { 
	        title = reader.readString(xPosMode, reader.readInt());
	    }
	    return title;
	}
	
	/**
	 * function apply a flag to the field whose name matches, otherwise step back to the record start
	 *
	 */
	private void applyRecordName(int index, String name) throws IOException {
	    // A null name always applies; a non-null name that differs from the field's name moves the
	    // reader back 10 bytes and leaves the entry unchanged.
	    if ((name != null) && !name.equals(names[index])) {
	        int pos = reader.available();
	        reader.seekTo(pos-10);
	        return;
	    }
	    
	    // Bit 3 of the record becomes bit 0 of the packed field flags, element 3 of the field row.
	    int flag = BitFlags.isSet(reader.readInt(), 3) ? 1 : 0;
	    int itemNo = seriesList.get(index);
	    Object itemArray[] = model.getRow(itemNo);
	    itemArray[3] = ((Integer)itemArray[3]).intValue() | flag;
	    model.fillFrom(itemNo, itemArray);
	    reader.skipBytes(5);
	}
	
	/**
	 * function read the option flags and the string that follows them
	 *
	 */
	private String readCaption() throws IOException {
	    // Bits 1 to 5 of the option word set five view flags; the string is read with width flag
	    // 1, and a length of 0xffff counts as none.
	    reader.skipBytes(6);
	    int oFlags = reader.readUnsignedShort();
	    if (BitFlags.isSet(oFlags, 4)) flagBits |= 0x0000002000000000L;
	    if (BitFlags.isSet(oFlags, 5)) flagBits |= 0x0000004000000000L;
	    if (BitFlags.isSet(oFlags, 2)) flagBits |= 0x0000008000000000L;
	    if (BitFlags.isSet(oFlags, 3)) flagBits |= 0x0000010000000000L;
	    if (BitFlags.isSet(oFlags, 1)) flagBits |= 0x0000020000000000L;
	    int cap = reader.readUnsignedShort();
	    if (cap == 0xffff) {
	        cap = 0;
	    }
	    String ca = null;
	    if (cap > 0) {
	        ca = reader.readString(cap, 1);
	    }
	    return ca;
	}

    // Reads a label text directly from the record data.
	private String readLabelText() throws IOException {
	    // A zero length gives null without reading further.
	    reader.skipBytes(6);
	    int len = reader.readUnsignedShort();
	    String label = null;
	    if (len > 0) {
	        label = reader.readString(len, reader.readInt());
	    }
	    return label;
	}
	
    // Reads another label text from the record data.
	private String readSeriesLabel() throws IOException {
	    // Same layout as readLabelText; the result becomes blockName in the view row.
	    reader.skipBytes(6);
	    int len = reader.readUnsignedShort();
	    String label = null;
	    if (len > 0) {
	        label = reader.readString(len, reader.readInt());
	    }
	    return label;
	}
	
	// Reads the number of filter entries that follow.
	private void readPointCount() throws IOException {
	    // Sets how many condition records addDataPoint expects before it writes the last field's
	    // list.
	    pendingCount = reader.readUnsignedShort();
	    reader.skipBytes(4);
	}
	
	// Starts a new filter entry.
	private void readBlockHeader() throws IOException {
	    // Each entry starts a new array, so later entries never write into an array already passed
	    // to the model.
	    labelData = new Object[9];
	    int objNo = reader.readUnsignedShort();
	    labelData[3] = objNo;
	    reader.skipBytes(4);
	}
	
	// Reads the field index and filter type of the current filter entry; returns the raw type.
	private int readEntry() throws IOException {
	    // labelData[2] holds the mapped type, while the raw type is returned for addDataPoint.
	    reader.skipBytes(6);
	    int blockObj0 = reader.readUnsignedShort();
	    labelData[1] = blockObj0;
	    reader.skipBytes(6);
	    labelData[5] = -1;
	    
	    int fFontno = reader.readUnsignedShort();
	    labelData[2] = mapFontIndex(fFontno);
	    reader.skipBytes(6);
	    short nFontEffs = reader.readShort();
	    labelData[4] = (int)nFontEffs;                                                          
	    reader.skipBytes(6);
	    return fFontno;
	}
	
	// Reads a short name string.
	private String readShortName() throws IOException {
	    // Unlike the label readers it reads the string without testing the length first.
	    reader.skipBytes(6);
	    int len = reader.readUnsignedShort();
	    String name = reader.readString(len, reader.readInt());
	    return name;
	}

	// Reads the conditions of the current filter entry and attaches it to its field.
	private void addDataPoint(int fontIndex, String p1, String p2) throws IOException {
	    // Defaults are count 10, no offset and empty texts. Layout 3 reads a count or, for raw
	    // types 2 and 3, a value; any other layout reads up to two comparisons.
	    boolean ccb = false;
	    int ccc = 10;
	    boolean m_dLevel = false;
	    int offset = 0;
	    int splitValuePos = 0;
	    String offsetStr = "";
	    String splitValueStr = "";
	    boolean m_dwFlags = false;
	    boolean m_dVer9Data = false;
	    reader.skipBytes(6);
	    int cmnBegin = reader.readUnsignedShort();
	    // The mapped type also chooses operator codes in mapTickMark.
	    int ix = (Integer)labelData[2];
	    if (cmnBegin != 3) {
	        reader.skipBytes(2);
	        int count = reader.readUnsignedShort();
	        reader.skipBytes(2);
	        // Each comparison has a value kind (4 number, 6 text taken from the short names p1 or
	        // p2), an operator and eight value bytes; a single comparison skips the second's 18
	        // bytes, and none skips 28.
	        if (count > 0) {
	            int ix1 = reader.readInt();
	            offset = mapTickMark(reader.readInt(), ix);
	            if (ix1 == 4) {
	                offsetStr = String.valueOf(normalizeNumber(reader.readDouble()));
	            } else if (ix1 == 6) {
	                offsetStr = p1;
	            	reader.skipBytes(8);
	            } else {
	                reader.skipBytes(8);
	            }
	            if  (count > 1) { 
	                ix1 = reader.readInt();
	                splitValuePos = mapTickMark(reader.readInt(), ix);
	                if (ix1 == 4) {
	                    splitValueStr = String.valueOf(normalizeNumber(reader.readDouble()));
	                } else if (ix1 == 6) {
                        splitValueStr = p2;
                        reader.skipBytes(8);
	                } else {
                        reader.skipBytes(8);
	                }
	                m_dwFlags = reader.readUnsignedShort() == 1;
	                reader.skipBytes(6);
	            } else {
	                reader.skipBytes(18);
	            }
	        } else {
	            reader.skipBytes(28);
	        }
	    } else if (cmnBegin == 3) {
	        reader.skipBytes(10);
	        m_dVer9Data = BitFlags.isSet(reader.readUnsignedShort(), 0);
	        
	        // Raw types 2 and 3 carry a value kept as text; other types carry a count.
	        if ((fontIndex != 3) && (fontIndex != 2)) {
	            ccc = (int)reader.readDouble();
	        } else {
	            offsetStr = String.valueOf(reader.readDouble());
	        }
	        
	        ccb = ((Integer)labelData[2]).intValue() == 2;
	        reader.skipBytes(14);
	    }
	    FilterCondition isc = new FilterCondition(m_dVer9Data,
	                                    ccc, 
	                                    ccb, 
                                        offset, 
	                                    offsetStr,
	                                    m_dwFlags, 
	                                    splitValuePos, 
	                                    splitValueStr,
	                                    null);
	    labelData[6] = p1;
	    labelData[7] = p2;
	    labelData[8] = isc.store(model);
	    int itemNo = model.indexOfAll(labelData);
	    int tIndex = (Integer)labelData[1];
	    // Entries are grouped by field index: when it changes, the list built so far goes into
	    // element 12 of the previous field's row and a new list starts.
	    if (currentChart != tIndex) {
	        if (currentChart >= 0) {
	            int itemNo0 = seriesList.get(currentChart);
	            Object item[] = model.getRow(itemNo0);
	            item[12] = activeSeries.toArray();
	            model.fillFrom(itemNo0, item);
	        }
	        
	        activeSeries = new IntList();
	        activeSeries.add(itemNo);
	        currentChart = tIndex;
	    } else {
	        activeSeries.add(itemNo);
	    }
	    // When the last expected entry arrives the current list is written and collection ends.
	    if (--pendingCount == 0) {
	        int itemNo0 = seriesList.get(currentChart);
	        Object item[] = model.getRow(itemNo0);
	        item[12] = activeSeries.toArray();
	        model.fillFrom(itemNo0, item);                
	        currentChart = -1;
	    }
	    // Each range child of the field gets its own copy of the entry as its only condition;
	    // activeSeries then holds the last copy's list.
	    if (seriesRefs != null && seriesRefs.containsKey(tIndex)) {
	        IntList axB = (IntList)seriesRefs.get(tIndex);
	        for (int i = 0;i < axB.size();i++) {
	            int ax = axB.get(i);
	            int copyNo = model.indexOfAll(labelData);
	            model.setValueAt(copyNo, 0, copyNo);
	            activeSeries = new IntList();
	            activeSeries.add(copyNo);
	            int itemNo0 = seriesList.get(ax);
	            Object item[] = model.getRow(itemNo0);
	            item[12] = activeSeries.toArray();
	            model.fillFrom(itemNo0, item);
	        }
	    }
	}
	
	// Maps BIFF filter types to internal filter types.
	private int mapFontIndex(int num) {
	    // Types 6 to 11 become 10 to 15 and 12 to 15 become 6 to 9; 27 to 30 become 28, 30, 32 and
	    // 34, 31 to 61 gain 4, and 62 to 65 become 27, 29, 31 and 33. Others are unchanged, so 3
	    // stays 3.
	    if (num == 6) {
	        num = 10;
	    } else if (num == 7) {
	        num = 11;
	    } else if (num == 8) {
	        num = 12;
	    } else if (num == 9) {
	        num = 13;
	    } else if (num == 10) {
	        num = 14;
	    } else if (num == 11) {
	        num = 15;
	    } else if (num == 12) {
	        num = 6;
	    } else if (num == 13) {
	        num = 7;
	    } else if (num == 14) {
	        num = 8;
	    } else if (num == 15) {
	        num = 9;
	    } else if (num == 27) {
	        num = 28;
	    } else if (num == 28) {
	        num = 30;
	    } else if (num == 29) {
	        num = 32;
	    } else if (num == 30) {
	        num = 34;
	    } else if (num == 31) {
	        num = 35;
	    } else if (num == 32) {
	        num = 36;
	    } else if (num == 33) {
	        num = 37;
	    } else if (num == 34) {
	        num = 38;
	    } else if (num == 35) {
	        num = 39;
	    } else if (num == 36) {
	        num = 40;
	    } else if (num == 37) {
	        num = 41;
	    } else if (num == 38) {
	        num = 42;
	    } else if (num == 39) {
	        num = 43;
	    } else if (num == 40) {
	        num = 44;
	    } else if (num == 41) {
	        num = 45;
	    } else if (num == 42) {
	        num = 46;
	    } else if (num == 43) {
	        num = 47;
	    } else if (num == 44) {
	        num = 48;
	    } else if (num == 45) {
	        num = 49;
	    } else if (num == 46) {
	        num = 50;
	    } else if (num == 47) {
	        num = 51;
	    } else if (num == 48) {
	        num = 52;
	    } else if (num == 49) {
	        num = 53;
	    } else if (num == 50) {
	        num = 54;
	    } else if (num == 51) {
	        num = 55;
	    } else if (num == 52) {
	        num = 56;
	    } else if (num == 53) {
	        num = 57;
	    } else if (num == 54) {
	        num = 58;
	    } else if (num == 55) {
	        num = 59;
	    } else if (num == 56) {
	        num = 60;
	    } else if (num == 57) {
	        num = 61;
	    } else if (num == 58) {
	        num = 62;
	    } else if (num == 59) {
	        num = 63;
	    } else if (num == 60) {
	        num = 64;
	    } else if (num == 61) {
	        num = 65;
	    } else if (num == 62) {
	        num = 27;
	    } else if (num == 63) {
	        num = 29;
	    } else if (num == 64) {
	        num = 31;
	    }
	    else if (num == 65) {
	        num = 33;
	    }
	    
	    return num;
	}
	
	// Maps BIFF comparison operators to internal operators, depending on the filter type.
	private int mapTickMark(int num, int ix) {
	    // Codes 2 and 5 depend on the filter type: 2 gives 7, 9 or 11 for types 10, 12, 14 and 1
	    // otherwise; 5 gives 8, 10 or 12 for types 11, 13, 15 and 2 otherwise. 4, 6, 1 and 3 give
	    // 3, 4, 5 and 6, anything else 0.
	    if (num == 2) {
	        if (ix == 10) {
	            num = 7;
	        } else if (ix == 12) {
	            num = 9;
	        } else if (ix == 14){
	            num = 11;
	        } else {
	            num = 1;
	        }
	    } else if (num == 5) {
	        if (ix == 11) {
	            num = 8;
	        } else if (ix == 13){
	            num = 10;
	        } else if (ix == 15){
	            num = 12;
	        } else {
	            num = 2;
	        }
	    } else if (num == 4) {
	        num = 3;
	    } else if (num == 6) {
	        num = 4;
	    } else if (num == 1) {
	        num = 5;
	    } else if (num == 3) {
	        num = 6;
	    } else {
	        num = 0;
	    }
	    return num;
	}
	
	// Reads a record value; values from 1 to 32767 are taken and flagged, otherwise 60 is used.
	private int readChartFlagsIndexValue() throws IOException {
	    // The value sits 22 bytes into the record, and the reader ends at the record end either
	    // way.
	    int sz = reader.readUnsignedShort();
		int p1 = reader.available();
		reader.skipBytes(22);
		int count = reader.readUnsignedShort();
		int i = 60;
	    if ((count >= 1) && (count <= 32767)) {
	        flagBits |= 0x00008000;
			i = count;
		}
	    reader.seekTo(sz+p1);
	    return i;
	}
	
	// Reads additional view flags and a name string.
	private String readSheetName() throws IOException {
	    // Bits 1 and 5 of the first word become flag bits 15 and 18.
	    int sz= reader.readUnsignedShort();
	    int p1 = reader.available();
	    reader.skipBytes(8);
	    
	    int unknown1 = reader.readUnsignedShort();
	    long am = BitFlags.extractBits(1, 1, unknown1);
	    flagBits |= am<<15;
	    am = BitFlags.extractBits(5, 1, unknown1);
	    flagBits |= am<<18;
	    reader.skipBytes(2);
	    int checkFlag = reader.readUnsignedShort();
	    // A check value other than 1 replaces the view type from the header.
	    if (checkFlag != 1) {
	        sheetType = checkFlag;
	    }
	    int cLen = reader.readUnsignedShort();
	    String dSheetName = null;
	    if (cLen > 0) {
	        dSheetName = reader.readString(cLen, reader.readInt());
	    }
	    reader.seekTo(sz+p1);
	    return dSheetName;
	}
	
	// Resolves the source range of each stream that has a recorded offset; failures are ignored.
	protected void loadCellRanges(Vector sheetNameVector) {
		// Streams with an offset of -1, including those marked by findObjectId, are passed over,
		// and a failure on one stream does not stop the others.
		int sizeL = offsetIndex == null ? 0 : offsetIndex.size();
		for (int i = 0;i < sizeL;i++) {
		    int offsetStream = offsetIndex.get(i);
		    if (offsetStream != -1){
		        try{
		            reader.seekTo(offsetStream);
		            resolveRange(sheetNameVector, i);
		        }
		        catch(Exception ex) {
		        }
			}
		}
	}
	
	// Resolves the source range of one stream and, for a local sheet, copies its cell values.
	private void resolveRange(Vector sheetNameVector, int cnt) throws IOException {
	    // A leading 0xd0 record is skipped; the next record decides the form: 0x51 an area with a
	    // sheet name, 0x52 a name (bookName) with an optional sheet name, 0x1b5 a name given by
	    // number; any other record leaves the stream without a range.
	    int subType = reader.readUnsignedShort();
	    if (subType == 0xd0) {
	        reader.skipBytes(reader.readUnsignedShort());
	        subType = reader.readUnsignedShort();
	    }
	    
	    int r1 = -1, r2 = -1, c1 = -1, c2 = -1;
	    String str = null;
	    String fileName = null;
	    String filePath = null;
	    int p1 = -1;
	    int p2 = -1;
	    ConfigStore userDefine = sheet.getDocument().getSettings().getConfig();
        String bookName = null;
        int externSide;
	    // An area gives rows r1, r2 and columns c1, c2 directly, followed by a text naming the
	    // sheet and possibly a file in brackets.
	    if (subType == 0x0051) {
	        reader.skipBytes(2);
	        r1 = reader.readUnsignedShort();
	        r2 = reader.readUnsignedShort();
	        c1 = reader.readInt();
	        c2 = reader.readInt();
	        if (bufferMode) {
	            int len0 = reader.readInt();
	            reader.skipBytes(1);
	            ensureBuffer(len0-1);
	            reader.readBytes(buffer, 0, len0-1);
	            str = new String(buffer,0,len0-1);
	        } else {
	            int len = reader.readUnsignedShort();
	            int len0 = reader.readInt();
	            reader.skipBytes(1+len0);
	            str = reader.readString(len-1, len0);
	        }
	        
	        // With both brackets present the text inside becomes fileName, with '*' and any rest
	        // appended; the part before '[' becomes filePath with ":\" inserted after its first
	        // character unless already there; and the sheet text resumes two characters after ']'.
	        if (str != null && (p1 = str.indexOf("[")) != -1 && (p2 = str.lastIndexOf("]")) != -1) {
	            fileName = str.substring(p1+1, p2);
	            if (p2+1 < str.length()) {
	                fileName += "*" + str.substring(p2+1);
	            }
	            filePath = str.substring(0, p1).trim();
	            if (filePath != null && filePath.length() > 1) {
	                if (filePath.length() < 3 || (!filePath.substring(1,3).equalsIgnoreCase(":\\"))) {
	                    filePath = filePath.substring(0,1) + ":\\" + filePath.substring(1) + "\\";
	                }
	                int pathLen = filePath.length();
	                for (int i = 0;i < pathLen;i++) {
	                    char c = filePath.charAt(i);
	                    if (c == '\3') {
	                        filePath = filePath.replace(c, '\\');
	                    }
	                }
	            }
	            str = str.substring(p2+2);
	        }
	        
	        // externSide is the 1-based position of the sheet name in sheetNameVector, 1 when none
	        // matches.
	        externSide = 1;
	        int scnt = sheetNameVector.size();
	        for (int i = 0;i < scnt;i++) {
	            if (str.equals(sheetNameVector.elementAt(i))) {
					externSide = i+1;
	                break;
	            }
	        } 
	    } else if (subType == 0x0052) {
	        reader.skipBytes(2);
	        if (bufferMode) {
	            int len0 = reader.readInt();
	            ensureBuffer(len0);
	            reader.readBytes(buffer, 0, len0);
	            bookName = new String(buffer, 0, len0);
	            len0 = reader.readInt();
	            if (len0 > 0) {
	                reader.skipBytes(1);
	                ensureBuffer(len0-1);
	                reader.readBytes(buffer, 0, len0-1);
	                str = new String(buffer,0,len0-1);
	            }
	        } else {
	            int len = reader.readUnsignedShort();
	            int len0 = reader.readInt();
	            bookName = reader.readString(len, len0);
	            len = reader.readUnsignedShort();
	            if (len > 0) {
	                len0 = reader.readInt();
	                reader.skipBytes(1+len0);
	                str = reader.readString(len-1, len0);
	            }
	        }
	            
	        // Here externSide starts at -1; the named entries in row 21 of model 0 are then
	        // searched from last to first for one whose size equals externSide and whose text
	        // equals bookName, ignoring case.
	        externSide = -1;
	        if (str != null) {
	            int scnt = sheetNameVector.size();
	            for (int i = 0;i < scnt;i++) {
	                if (str.equals(sheetNameVector.elementAt(i))) {
						externSide = i+1;
	                    break;
	                }
	            } 
	        }
            
            DoorData excel8 = sheet.getModel(0);
            int number = excel8.getRowLength(21);
            if (number > 0) {
	            for (int i = number-1;i >= 0;i--) {
	                SheetClipboard exficcel8 = (SheetClipboard)excel8.getItem(21, i);
	                if (exficcel8 == null) {
	                    continue;
                    } else if (exficcel8.getSize() == externSide && bookName.equalsIgnoreCase(exficcel8.getText())) {
                        CellRange[] ranges = exficcel8.getRanges(sheet.getDocument());
                        if (ranges != null && ranges.length > 0) {
                            r1 = ranges[0].startRow;
                            c1 = ranges[0].startColumn;
                            r2 = ranges[0].endRow;
                            c2 = ranges[0].endColumn;
                            externSide = ranges[0].getSheetIndex(userDefine);
                        } 
                        break;
                    } 
                }
            }
	        // If no entry matched, the sheets' own range entries (the id lists at 210, 16) are
	        // searched for the name, and the first match supplies the range and sheet index.
	        if ((r1 == -1) && (r2 == -1) && (c1 == -1) && (c2 == -1)) {
	            Vector dtSheet = sheet.getSheets();
                CellRange m_dFontItalic = null;
                int slen = dtSheet.size();
                
                for (int i = 0;i < slen;i++) {
                    SheetContent rowCT = (SheetContent)dtSheet.elementAt(i);
                    if (rowCT == null) {
	                    continue;
                    }
                    Object obj = rowCT.getValue(210, 16);
                    if (obj instanceof int[]) {
	                    int[] freamSeq = ((int[])obj);
                        for (int j = 0;j < freamSeq.length;j++) {
	                        Object[] dataAr = rowCT.getRangeEntry(freamSeq[j]);
	                        if (dataAr != null && bookName.equalsIgnoreCase((String)dataAr[0])) {
                                m_dFontItalic = (CellRange)dataAr[1];
	                            r1 = m_dFontItalic.getStartRow();
	                            c1 = m_dFontItalic.getStartColumn();
	                            r2 = m_dFontItalic.getEndRow();
	                            c2 = m_dFontItalic.getEndColumn();
	                            externSide = rowCT.sheetIndex;
	                        }
                            if (m_dFontItalic != null) {
								break;
							}
                        }
                    }
                    if (m_dFontItalic != null) {
                        break;
                    }
                }
            }
        } else {
            // Only 0x1b5 remains; it resolves like 0x52 but also takes the sheet name from the
            // matched range.
            if (subType != 0x01b5) {
                return;
            }
			reader.skipBytes(2);
            bookName = Big5FontNameComparator.nameOf(reader.readUnsignedShort());
			reader.skipBytes(2);
            int len = reader.readUnsignedShort();
	        if (len > 0) {
	            int len0 = reader.readInt();
	            reader.skipBytes(1+len0);
	            str = reader.readString(len-1, len0);
            }
	        externSide = -1;
	        if (str != null) {
	            int scnt = sheetNameVector.size();
	            for (int i = 0;i < scnt;i++) {
	                if (str.equals(sheetNameVector.elementAt(i))) {
					    externSide = i+1;
	                    break;
	                }
	            } 
	        }
	        DoorData excel8 = sheet.getModel(0);
	        int number0 = excel8.getRowLength(21);
            if (number0 > 0) {
	            for (int i = number0-1;i >= 0;i--) {
	                SheetClipboard exficcel8 = (SheetClipboard)excel8.getItem(21, i);
	                if (exficcel8 == null) {
	                    continue;
                    } else if (exficcel8.getSize() == externSide && bookName.equalsIgnoreCase(exficcel8.getText())) {
                        CellRange[] ranges = exficcel8.getRanges(sheet.getDocument());
                        if (ranges != null && ranges.length > 0) {
                            r1 = ranges[0].startRow;
                            c1 = ranges[0].startColumn;
                            r2 = ranges[0].endRow;
                            c2 = ranges[0].endColumn;
                            str  = ranges[0].sheetName;
                            externSide = ranges[0].getSheetIndex(userDefine);
                        } 
                        break;
                    }
                }
            }
        }
	    
	    // The range is attached to the cache registered for this stream; without any registered
	    // cache nothing is stored.
	    int id = rowIndex.get(cnt);
	    if (chartIdMap == null) {
			return;
		}
	    int seriesIndexB = chartIdMap.get(id);
	    // When the text had brackets, file name and path are taken from the current document
	    // instead.
	    if (p1 != -1 && p2 != -1){
	        fileName = sheet.getDocument().getFileName();
	        filePath = sheet.getDocument().getFilePath();
	    }
	    
        CellAddress attRef = new CellAddress(externSide, externSide, r1, r2, c1, c2, fileName, filePath);
	    sheet.setAttr(0, seriesIndexB, 2, attRef);
	    if (bookName != null) {
	        sheet.setAttr(0, seriesIndexB, 9, bookName);
        }   
	    // Without grid and border flags the source cells replace defaultValues of the cache parsed
	    // last, starting one row below r1 and at column c1, with the type codes of readValue; a
	    // non-null value of another class keeps its old type.
	    if (!hasGrid && !hasBorder) {
	        SheetContent sheetC = (SheetContent)sheet.getSheetByName(str);
	        if (sheetC != null) {
	            Object obj = null;
	            for (int i = r1+1, k = 0;k < defaultValues.length;i++, k++) {
	                for (int j = c1, l = 0;l < defaultValues[0].length;j++, l++) {
	                    obj = sheetC.getCellObject(i, j);
	                    if (obj instanceof CellValue) {
	                        obj = ((CellValue)obj).getPayload();
	                    }
	                    defaultValues[k][l] = obj;
	                    if (obj instanceof Number) {
	                        valueTypes[k][l] = 2;
	                    } else if (obj instanceof String) {
	                        valueTypes[k][l] = 4;
	                    } else if (obj instanceof Boolean) {
	                        valueTypes[k][l] = 1;
	                    } else if (obj instanceof ErrorValue) {
	                        valueTypes[k][l] = 6;
	                    } else if (obj == null) {
	                        valueTypes[k][l] = 5;
	                    }
	                }
	            }
	        }
	    }
	}
	
	// Reads a record with a flag and two optional strings and attaches it to the stream's object.
	private void writeBlockRef(int num) throws IOException {
	    // Does nothing unless the next record is 0x00dc; each text follows as an 0xcd record only
	    // when its length is non-zero, and the result is stored as property 6 of the stream's
	    // cache.
	    if (reader.readUnsignedShort() != 0x00dc) {
	        return;
	    }
	    int sz = reader.readUnsignedShort();
		int p1 = reader.available();
	    int flags = reader.readUnsignedShort();
	    reader.skipBytes(2);
	    int labelLen1 = reader.readUnsignedShort();
	    reader.skipBytes(2);
	    reader.skipBytes(2);
	    int labelLen2 = reader.readUnsignedShort();
	    reader.seekTo(sz+p1);
	    boolean showValue = BitFlags.isSet(flags, 3);
	    String text1 = null;
	    String text2 = null;
	    if ((labelLen1 > 0) && reader.readUnsignedShort() == 0x00cd) {
	        text1 = readText();
	    }
	    
	    if ((labelLen2 > 0) && reader.readUnsignedShort() == 0x00cd) {
	        text2 = readText();
	    }
	    
	    int lbObj =  sheet.indexOfDoorValue(0, new Object[] {showValue, 
	                                            text1,
	                                            text2
	                                        });
	    int fr = rowIndex.get(num);
	    int frB = chartIdMap.get(fr);
	    sheet.setIntProperty(0, frB, 6, lbObj);
	}
	
	// Reads a field reference of a formula; returns -1 and steps back when the record does not match.
	private int readPointValue() throws IOException {
	    // Returns the short from an 0xF6 record; otherwise the position is restored so the next
	    // reader sees the record.
	    int flks = reader.available();
	    if (reader.readUnsignedShort() == 0xF6) {
	    	reader.skipBytes(4);
	        short point = reader.readShort();
	        reader.skipBytes(4);
	        return point;
	    }
	    reader.seekTo(flks);
	    return -1;
	}
	
	// Remaps field reference indexes through the point map; unmapped ones get 256 added.
	private int[] remapIndices(int[] refs) {
	    // Edits refs in place: with pointMap[2] = 5, [2, -1] becomes [5, -1]; if pointMap[2] is -1
	    // it becomes [258, -1].
	    if (refs == null) {
			return null;
		}
	    int length = refs.length;
	    for (int i = 0;i < length;i++){
	        if (refs[i] >= 0) {
	            if (pointMap[refs[i]] == -1) {
	                refs[i]+=256;
	            } else {
	                refs[i] = pointMap[refs[i]];
	            }
	        }
	    }
	    return refs;
	}
	
	// Formats a number with the general format and parses it back.
	private String formatNumber(double dValue) {
	    // Clears the format on the style returned by getDefaultStyle, formats with it and parses
	    // the text back; text that is not a number throws NumberFormatException.
	    CellStyle2 sFormatAtt = sheet.getDefaultStyle();
		sFormatAtt.hasFormat = false;
		sFormatAtt.formatType = 0;
	    String str = SheetUtils.formatValue(sheet, Double.valueOf(dValue), sFormatAtt);
	    return String.valueOf(Double.parseDouble(str));
	}
	
	// Combines the header flags into one value.
	private int buildFlags() {
	    // hasDataTable gives 1, hasGrid 2 and hasBorder 4, so grid and border together give 6.
	    int m_dFlags = 0;
	    if (hasDataTable) m_dFlags = 0x01;
	    if (hasGrid) m_dFlags |= 0x02;
	    if (hasBorder) m_dFlags |= 0x04;
	    return m_dFlags;
	}
	
    // Maps a single-bit style code to its bit position minus two; -2 for other values.
	private int mapBorderStyle(int num) {
	    // For example 0x0010, bit 4, gives 2.
	    if (num == 0x0002) {
	        num = -1;
	    } else if (num == 0x0004) {
	        num = 0;
	    } else if (num == 0x0008) {
	        num = 1;
	    } else if (num == 0x0010) {
	        num = 2;
	    } else if (num == 0x0020) {
	        num = 3;
	    } else if (num == 0x0040) {
	        num = 4;
	    } else if (num == 0x0080) {
	        num = 5;
	    } else if (num == 0x0100) {
	        num = 6;
	    } else if (num == 0x0200) {
	        num = 7;
	    } else if (num == 0x0400) {
	        num = 8;
	    } else if (num == 0x0800) {
	        num = 9;
	    } else if (num == 0x1000) {
	        num = 10;
	    } else {
	        num = -2;
	    }
	    return num;
	}
	
	// Releases cached data structures.
	protected void releaseResources() {
		// Clears the shared tables and arrays; readDate needs daysPerMonth, so no dates can be
		// read afterwards.
		if (rowIndex != null) {
		    rowIndex.release();
		    rowIndex = null;
		}
		if (offsetIndex != null) {
		    offsetIndex.release();
		    offsetIndex = null;
		}
		if (textRuns != null) {
		    textRuns.clear();
		    textRuns = null;
		}
		if (seriesTable != null) {
		    seriesTable.clear();
		    seriesTable = null;
		}
		if (seriesLabels != null) {
		    seriesLabels.clear();
		    seriesLabels = null;
		}
		if (pointMaps != null) {
		    pointMaps.clear();
		    pointMaps = null;
		}
		if (sheetIds != null) {
		    sheetIds.clear();
		    sheetIds = null;
		}
		if (seriesRefs != null) {
		    seriesRefs.clear();
		    seriesRefs = null;
		}
		cellValues = null;
		cellFormats = null;
		names = null;
		chartIdMap = null;
		seriesList = null;
		caption = null;
		legend = null;
		title = null;
		seriesIndexes = null;
		emptyText = null;
		daysPerMonth = null;        
		nameResolver = null;
		cellMap = null;
		labelData = null;
		defaultValues = null;
        valueTypes = null;
		pointMap = null;          
	}

}
