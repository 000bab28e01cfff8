/*
 * Reads pivot cache definitions and pivot table definitions from XML parts with a KXml pull
 * parser, and stores them as nested value arrays in the workbook's door store. indexOfDoorValue
 * and indexOfAll return integer indexes, and later records refer to earlier ones through those
 * indexes. parseCacheDefinition must run before parseTableDefinition for the same cache id,
 * because it fills cacheIndexes, itemCountMap and groupVectorMap, which the table pass reads to
 * find the stored cache and to check item counts. Cache records come from the records part named
 * by the definition's relationship, or from the source sheet's cells when that part is missing,
 * empty, mismatched or not saved. The table pass then attaches each table to its cache's binding
 * record, and release() drops the shared state.
 */
package app.sheet.filter3;

import game.commonkit.CellReferenceParser;
import game.commonkit.SheetUtils;
import emo.doors.DoorData;
import emo.uof.handlers.NameUtils;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;

import app.numfmt.CellTextUtil;
import app.numfmt.NumberParser;
import emo.doors.CellRange;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.props.CellAddress;
import app.props.ErrorValue;
import app.sheet.filter.FieldFilterInfo;
import sheet.formula.text.FormulaUtil;
import app.sheet.pivot.filter.border.BorderEdge;
import app.sheet.pivot.filter.border.RecordItem;
import app.sheet.filter2.Binding;
import app.value.CellValue;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.kxml2.io.KXmlParser;

import sun.text.IntHashtable;

/**
 * PivotCacheParser class is used to parse the pivot cache xml and the pivot table xml
 * into the spreadsheet model
 */
public class PivotCacheParser {
	
	/**cache parse fields**/
	private CellEditor2 workbook;
    private DrawingContext packageReader;
    private PartContext styleHandler;
    /**
     * Maps a cache id to the index of its stored cache record. The code treats 0 as "no entry",
     * both to skip a repeated cache definition and to make the table pass ignore tables whose
     * cache was never stored.
     */
    private IntHashtable cacheIndexes;
    /**
     * Only the first number-format table passed to either parse method is kept. Later calls reuse
     * it even if they pass a different table.
     */
    private Hashtable numFormats;
    /**
     * Per-call accumulator: parseCacheDefinition creates it, the private readers append shared
     * items, types, ranges and records to it, and it is cleared and set to null at the end of the
     * call.
     */
    private PivotCacheData cacheData;
    /**
     * Active sheet captured by parseCacheDefinition; record, shared-item and range readers format
     * dates against it, and readLocation parses the table location against it.
     */
    private SheetContent sheet;
    /**
     * Indexes of fields that carry a rangePr group but no shared items of their own; readFilter
     * drops filters with type codes up to 25 on these fields.
     */
    private IntList groupedFields;
    /**
     * Keys are the fieldGroup "base" attribute as a string, values are IntLists of the grouped
     * field indexes built on that base; readFilter copies a filter on the base field to each of
     * them.
     */
    private HashMap fieldGroupMap;
	/**
	 * Set by readRangePr for date ranges and reset after each cacheField; it selects the
	 * shared-item rewrite path in parseCacheDefinition.
	 */
	private boolean dateGroupFlag;
	/**
	 * Field indexes that contain a fieldGroup; created once, appended across calls, and stored per
	 * cache id so readPivotFields can skip the item count check for them.
	 */
	private Vector discreteItemIdxsColloection;
	/**
	 * True when the current field's shared items are exactly one empty item; written into the
	 * field record and reset after each cacheField.
	 */
	private boolean isblankItem;
	/**
	 * limitedRead holds missingItemsLimit (-1 when absent) and is written into the cache record by
	 * storeCache.
	 */
	private int cacheId,limitedRead;
	/**
	 * Field index to shared-item vector, for date-grouped fields with more shared items than
	 * records; consumed after the records are stored.
	 */
	private HashMap moreItemsGroupbyInfo;
	/**
	 * Both maps are keyed by cache id and read by readPivotFields during the table pass.
	 */
	private HashMap groupVectorMap;
	private HashMap itemCountMap;
	private DoorData doors;
	/**
	 * Subtotal codes collected from typed items of the current pivot field; created when
	 * defaultSubtotal="0" or on the first non-default typed item, and consumed and nulled by
	 * readPivotField.
	 */
	private IntList defaultSubtitems;
	
	/** table parsing fields **/
	private boolean abortTableParser;
	/**
	 * Set by readFieldIndexes when -2 appears in rowFields (disContainCol) or colFields
	 * (disContainRow); parseTableDefinition uses them to drop -2 when there are no data fields,
	 * then resets both.
	 */
	private boolean disContainCol;
	private boolean disContainRow;
	/**
	 * Cache id to binding record index; pivotCaches lists the ids that already have a binding, so
	 * a second table on the same cache is appended to the existing binding instead of creating a
	 * new one.
	 */
	private IntHashtable pivotCacheBinds;
    private IntList pivotCaches;
	
	/**
	 * Only the collaborators are stored here; all other state is created lazily by the parse
	 * methods.
	 */
	public PivotCacheParser(CellEditor2 workbook,DrawingContext packageReader,PartContext styleHandler){
		this.workbook = workbook;
		this.packageReader = packageReader;
		this.styleHandler = styleHandler;
	}
	/**
	 * Open the cache file and pass it to KXml parser to parse out the data 
	 * in the cache file, and get token's name and value inorder to convert
	 * then into the spreadsheet data
	 *   
	 */
	public void parseCacheDefinition(String cacheDef,int cacheId,Hashtable numFmt) throws Exception{
		if(cacheIndexes==null)
			cacheIndexes = new IntHashtable();
		// A nonzero index means this id was stored by an earlier call, so the repeated definition
		// is ignored.
		if (cacheIndexes.get(cacheId) != 0)
			return;
		if(this.numFormats==null)
			this.numFormats = numFmt;
		
		boolean abortFailureRead = false;
		this.cacheId = cacheId;
		// The sheet captured here is also used by later table passes, through readLocation.
		sheet = (SheetContent) workbook.getActiveSheet();
		cacheData = new PivotCacheData();
		/**variables necessary for the pivot cache**/
		String cacheSource = "";		
		// -1 means "not known". refStartRow and refEndRow are start and end rows plus one, while
		// refColStart is the start column as parsed. countField counts database fields only and
		// sets the record width; curFiledIdx counts every cacheField from 0.
		int recordCount = -1,refStartRow = -1,refEndRow = -1,refColStart = -1,countField = 0,curFiledIdx=-1;
		String sheet_name = "";		
		IntList cacheFldIdsList = new IntList();
		boolean refreshOnLoad = false,saveData = true;
		String id_rdm = null;
		boolean isBackgroundQuery = false;
		boolean readFromSheet = false;
		/**use token kxml parse**/
		ArrayList itemCountList = new ArrayList();
		KXmlParser cacheParser  = new KXmlParser();
		cacheParser.setInput(new FileInputStream(cacheDef),"UTF-8");
		// event types: 1 end of document, 2 start tag, 3 end tag
		while(cacheParser.next()!=1){
			if(cacheParser.getEventType()==2){
				if(cacheParser.equalsName("pivotCacheDefinition")&&cacheParser.getDepth()==1){
					// recordCount later sizes the record arrays and is compared with the records
					// part's count attribute.
					recordCount = NumberParser.parseInt(cacheParser.getAttributeValue("recordCount"),0);
					// refreshOnLoad and invalid count as set whenever the attribute is present,
					// whatever its value; saveData is true only when its attribute is absent.
					refreshOnLoad = cacheParser.getAttributeValue("refreshOnLoad")!=null;
					saveData = (cacheParser.getAttributeValue("saveData")==null);
					limitedRead = NumberParser.parseInt(cacheParser.getAttributeValue("missingItemsLimit"),-1);
					isBackgroundQuery = (cacheParser.getAttributeValue("invalid")!=null);
					id_rdm = cacheParser.getAttributeValue("r:id");
					// too many records: the records part is not read
					if (recordCount > 1047575) {
						abortFailureRead = true;
					}
				} else if(cacheParser.equalsName("cacheSource")){
					cacheSource = cacheParser.getAttributeValue("type");
				} else if (cacheParser.equalsName("worksheetSource")){
					// parseRange yields null when ref is missing, which sends control to the
					// defined-name branch.
					CellRange range = CellReferenceParser.parseRange(cacheParser
							.getAttributeValue("ref"), workbook.getActiveSheet(), false);
					if (range != null) {// it has a reference and no name in
										// worksheetSource
						refStartRow = range.startRow + 1;
						refEndRow = range.endRow + 1;
						refColStart = range.startColumn;
						sheet_name = cacheParser.getAttributeValue("sheet");
						// Start and end sheet are the same index, and this address carries no book
						// reference or owner.
						CellAddress adr = new CellAddress(workbook.indexOfSheetName(sheet_name), 
								workbook.indexOfSheetName(sheet_name), range.startRow,
								range.endRow, range.startColumn, range.endColumn, null, null);
						cacheData.getSourceRanges().add(adr);

					} else {// deal with reference name in worksheetSource
						String refName = cacheParser.getAttributeValue("name");
						int staSheetInx = -1, endSheetInx = -1, staCol = -1, endCol = -1, sheetIndex = -1;
						if (refName != null) {
							// Both built-in database names are stored under the single name
							// "DataBase", which is then matched case-insensitively against the
							// defined names.
							if ("_xlnm._FilterDatabase"
									.equalsIgnoreCase(refName)
									|| "_xlnm.Database"
											.equalsIgnoreCase(refName)) {
								refName = "DataBase";
							}
							cacheData.setSourceName(refName);
							// Workbook-level names are scanned from the last entry back to the
							// first, and the first match stops the scan. sheetIndex is overwritten
							// by every visited entry, so it ends as the matching entry's size
							// value.
							DoorData doors = workbook.getDoors(0);
							int count = doors.getRowLength(21);
							if (count > 0) {
								for (int n = count; --n >= 0;) {
									SheetClipboard data = (SheetClipboard) doors
											.getItem(21, n);
									if (data != null) {
										sheetIndex = data.getSize();
										if (refName
												.equalsIgnoreCase(data.getText())) {
											CellRange[] ranges = workbook
													.getActiveSheet()
													.buildFormat(
															data.getExpression(),
															0, 0);
											// Only the first range of the expression is used; its
											// rows land in the staSheetInx and endSheetInx
											// variables.
											if (ranges != null
													&& ranges.length > 0
													&& ranges[0] != null) {
												staSheetInx = ranges[0].startRow;
												staCol = ranges[0].startColumn;
												endSheetInx = ranges[0].endRow;
												endCol = ranges[0].endColumn;
												sheet_name = ranges[0].sheetName;
											}
											break;
										}
									}
								}
							}
							// All four still -1 means no workbook-level name matched, so
							// sheet-scoped names are searched next.
							if (staSheetInx == -1 && endSheetInx == -1
									&& staCol == -1 && endCol == -1) {
								// Defined Name saves in these sheet
								Vector vec = workbook.getSheets();
								CellRange nameRange = null;
								int totleNum = vec.size();
								for (int n = 0; n < totleNum; n++) {
									SheetContent sheetContent = (SheetContent) vec
											.elementAt(n);
									if (sheetContent != null) {
										// Sheets keep their name ids in this property as an int
										// array; getNameData returns the name text at index 0 and
										// its range at index 1.
										Object nameobj = sheetContent
												.getProperty(210, 16);
										if (nameobj instanceof int[]) {
											int[] nameIds = (int[]) nameobj;
											for (int m = 0; m < nameIds.length; m++) {
												Object[] namedata = sheetContent
														.getNameData(nameIds[m]);
												if (namedata == null)
													continue;
												String carpName = (String) namedata[0];
												if (refName
														.equalsIgnoreCase(carpName)) {
													nameRange = (CellRange) namedata[1];
													staSheetInx = nameRange.getStartRow();
													staCol = nameRange.getStartCol();
													endSheetInx = nameRange.getEndRow();
													endCol = nameRange.getEndCol();
													sheetIndex = sheetContent
															.getIndex();
													sheet_name = sheetContent
															.getName();
													break;
												}
											}
										}
										// The first sheet holding a matching name wins.
										if (nameRange != null)
											break;
									}
								}
							}
						}
						// If no name matched, refStartRow and refEndRow become 0 and refColStart
						// stays -1, so the later sheet-read condition fails on refColStart.
						refStartRow = staSheetInx + 1;
						refEndRow = endSheetInx + 1;
						refColStart = staCol;
						// Unlike the ref branch, this address carries the workbook's book
						// reference and owner.
						CellAddress adr = new CellAddress(sheetIndex,
								sheetIndex, staSheetInx, endSheetInx, staCol,
								endCol, workbook.getBookReference(), workbook.getBookOwner());
						cacheData.getSourceRanges().add(adr);
					}
				} else if (cacheParser.equalsName("consolidation")) {
					readConsolidation(cacheParser);
				} else if (cacheParser.equalsName("cacheField")) {
					/**The cacheField descript the fields belong to the 
					 * data source,and the CacheField's order descript
					 * the fields order in the source data**/

					String caption = cacheParser.getAttributeValue("name");
					if(caption.contains("_x000a_"))
						caption = caption.replaceAll("_x000a_", "");
					String numfmtid = cacheParser.getAttributeValue("numFmtId");
					// databaseField defaults to true; only such fields widen the record arrays
					// through countField.
					boolean isDatabaseField = NameUtils.toBoolean(cacheParser
							.getAttributeValue("databaseField"), true);// databaseField
					if (isDatabaseField)
						countField++;
					curFiledIdx++;
					String formula = null;
					int itemssId = 0;
					String numformat;
					// Without numFmtId the format is looked up under key 0; otherwise it is looked
					// up under the id string.
					if (numfmtid == null)
						numformat = (String) numFmt.get(0);
					else {// num fmt
						numformat = (String) numFmt.get(numfmtid);
					}
					String fmt = numformat;
					int fmtCode = CellTextUtil.getFormatType(numformat);
					String tmpformula = cacheParser.getAttributeValue("formula");
					// A formula "A*2" becomes "=A*2"; the field then stores that text in slot 2 of
					// its record.
					if (tmpformula != null) {// a #VALUE! formula is read as 0
						if (tmpformula.equalsIgnoreCase("#VALUE!"))
							tmpformula = "0";
						formula = "=".concat(tmpformula);
					}
					// readCacheField consumes the whole cacheField subtree and appends exactly one
					// entry to sharedItems and itemTypes on each path, which is why lastElement
					// below belongs to this field.
					int fieldGroupIdx = readCacheField(cacheParser,curFiledIdx);
					Vector SharedItems = (Vector)cacheData.getSharedItems().lastElement();
					// Per-field shared-item counts, 0 when there are none; readPivotFields later
					// compares pivot field items against these.
					itemCountList.add(Integer.valueOf(SharedItems==null?0:SharedItems.size()));
					if(SharedItems!=null){
						// A date-grouped field with more shared items than records is held back
						// and rewritten after the records are loaded, so its items are not stored
						// here.
						if(SharedItems.size()>recordCount&&dateGroupFlag){
							if(moreItemsGroupbyInfo==null)
								moreItemsGroupbyInfo = new HashMap();
							moreItemsGroupbyInfo.put(curFiledIdx, SharedItems);
						} else {
							itemssId = workbook.indexOfDoorValue(0,SharedItems.toArray());
						}
					}
					// Field record slots: 0, database flag, formula, caption, format type, format,
					// group index or null, items index or null, item types, blank flag. Slots 7
					// and 8 are replaced later for rewritten fields, and index 0 results become
					// null.
					cacheFldIdsList.add(workbook.indexOfDoorValue(0,new Object[] { 0, isDatabaseField, formula, caption, fmtCode, fmt, fieldGroupIdx>0?Integer.valueOf(fieldGroupIdx):null,itemssId>0?Integer.valueOf(itemssId):null,cacheData.getItemTypes().lastElement(),isblankItem}));
					// Both flags are per field and must be cleared before the next cacheField is
					// read.
					isblankItem = false;
					dateGroupFlag = false;
				}else if (cacheParser.equalsName("calculatedItems")){
					readCalculatedItems(cacheParser);
				} 
			}
		}
		cacheParser.close();
		boolean isBgQuery = false;
		// A definition with an r:id but no relationships falls back to reading the source cells.
		Relationships xsh = packageReader
				.readRelationshipsOf(cacheDef);
		if (xsh==null && id_rdm!=null)
			isBgQuery = true;
		if (id_rdm != null && !abortFailureRead && !isBgQuery) {
			String p_sourceCache = null;
			String file = xsh.getTargetById(id_rdm);			
			// Targets starting with "/" are appended to the path up to the last backslash; other
			// targets are resolved against cacheDef's directory up to and including the last "/".
			if (file.startsWith("/")) {
				p_sourceCache = new StringBuilder(cacheDef.substring(0,cacheDef.lastIndexOf("\\"))).append(file).toString();
			} else {
				p_sourceCache = new StringBuilder(cacheDef.substring(0,cacheDef.lastIndexOf("/") + 1)).append(file).toString();
			}
			// A zero record count with a known worksheet range is derived from the range, e.g.
			// refStartRow 2 and refEndRow 10 give 8 rows.
			if (recordCount == 0 && StringUtils.isNotEmpty(cacheSource) 
					&& refStartRow != -1 && refEndRow != -1 && refColStart != -1){
				recordCount = refEndRow - refStartRow;
			}					
			// Rows beyond recordCount or columns beyond countField in the records part are skipped
			// by isCellInRange.
			Object[][] srcClls = new Object[recordCount][countField];
			short[][] d_Tps = new short[recordCount][countField];
			try {
				FileInputStream inStream = new FileInputStream(p_sourceCache);
				// An empty records part also switches to the sheet fallback.
				if ((inStream == null) || (inStream.available() == 0)) {
					inStream.close();
					isBgQuery = true;
				} else {
					KXmlParser cacheRecordParser  = new KXmlParser();
					cacheRecordParser.setInput(inStream, "UTF-8");
					// readRecords returns true when its count attribute differs from recordCount,
					// which triggers the sheet fallback below.
					isBgQuery = readRecords(cacheRecordParser,srcClls, d_Tps,recordCount);
				}
			} catch (NumberFormatException e) {
				cacheParser.close();
				isBgQuery = true;
			}
		} 
		
		// Cells are read from the sheet after any failed record load, or for a valid worksheet
		// source whose data was not saved.
		if ((isBgQuery || (!isBackgroundQuery&&StringUtils.isNotEmpty(sheet_name) && (refStartRow != -1)&& (refEndRow != -1)&& (refColStart != -1) 
				&& ("worksheet".equalsIgnoreCase(cacheSource))&& !saveData))){
			// read the records from the source cells
			SheetContent sheetRecord = (SheetContent) workbook.getSheetByName(sheet_name);
			if (sheetRecord != null){
				// Same derivation as above: the record count comes from the referenced row span
				// when the definition gave none.
				if (recordCount == 0)
					recordCount = refEndRow - refStartRow;
				Object[][] srcClls = new Object[recordCount][countField];
				short[][] d_Tps = new short[recordCount][countField];
				// refStartRow is passed to getCellObject as stored, one above the parsed start
				// row, and countField columns are read from refColStart.
				for (int cu_row = refStartRow, r = 0; r < recordCount; r++, cu_row++) {				
					for (int f = refColStart, g = 0; g < countField; f++, g++) {
						Object content = sheetRecord.getCellObject(cu_row, f);
						// Cell values are unwrapped so records hold plain payloads, like the ones
						// parsed from a records part.
						if (content instanceof CellValue) {
							content = ((CellValue) (content)).getPayload();
						}
						srcClls[r][g] = content;
						// Type codes match readRecords: 2 number, 4 string, 1 boolean, 6 error, 5
						// empty; any other content keeps 0, which readRecords uses for shared-item
						// indexes.
						if (content instanceof Number) {
							d_Tps[r][g] = 2;
						} else if (content instanceof String) {
							d_Tps[r][g] = 4;
						} else if (content instanceof Boolean) {
							d_Tps[r][g] = 1;
						} else if (content instanceof ErrorValue) {
							d_Tps[r][g] = 6;
						} else if (content == null) {
							d_Tps[r][g] = 5;
						}
					}
				}
				cacheData.setRecords(srcClls);
				cacheData.setRecordTypes(d_Tps);
				// Passed to storeCache, which stores it as 1, or -1 for records from the records
				// part.
				readFromSheet = true;
			}
		}
				
		// Bit 0 is refreshOnLoad, bit 1 saveData and bit 2 invalid; saveData alone gives 2, and
		// refreshOnLoad with saveData gives 3.
		int CacheOption = 0;
		if (refreshOnLoad)
			CacheOption = 1;
		if (saveData)
			CacheOption = CacheOption | (1 << 1);
		if (isBackgroundQuery)
			CacheOption = CacheOption | (1 << 2);
		cacheData.setCacheFields(cacheFldIdsList.toArray()); // recording cacheFields
		// storeCache stores nothing when there are no records, leaving this id without an index,
		// so tables on it are skipped and a later definition with the same id is parsed again.
		storeCache(cacheData,CacheOption,readFromSheet);
		
		// fields with more shared items than records get one item per record
		if (moreItemsGroupbyInfo!=null&& !isBgQuery) {
			Object[][] srcClls_comlpete = cacheData.getRecords();
			for (Map.Entry entry : (Set<Map.Entry>) moreItemsGroupbyInfo.entrySet()) {
				int field_Idx = (Integer) entry.getKey();
				Vector item_Vect = (Vector) entry.getValue();
				Vector add_Info = new Vector();
				int[] changedExpression = new int[recordCount];
				for (int p = 0; p < recordCount; p++) {
					// This cast assumes the record value is the Integer index that readRecords
					// stores for x elements.
					add_Info.add(item_Vect.get(((Integer) srcClls_comlpete[p][field_Idx]).intValue()));
					// Every rewritten item gets type code 3, the code the readers use for dates.
					changedExpression[p] = 3;
					srcClls_comlpete[p][field_Idx] = Integer.valueOf(p);
				}
				int new_Index = workbook.indexOfDoorValue(0,add_Info.toArray());

				// The stored field record is copied and written back under the same index, with
				// slot 7 pointing at the new items and slot 8 holding their types.
				Object[] new_Record = workbook.getDoorValues(0,cacheFldIdsList.get(field_Idx));
				new_Record[7] = Integer.valueOf(new_Index);
				new_Record[8] = changedExpression;

				workbook.setRecord(0,
						cacheFldIdsList.get(field_Idx), new_Record);				
			}
		}
		if(itemCountMap==null)
			itemCountMap = new HashMap();
		if(groupVectorMap==null)
			groupVectorMap = new HashMap();
		// The table pass looks these up by cache id, so they must be recorded even when no records
		// were stored.
		itemCountMap.put(cacheId, itemCountList);
		groupVectorMap.put(cacheId, discreteItemIdxsColloection);
		// Readers reached through parseCacheDefinition expect a fresh accumulator, which the next
		// call creates.
		cacheData.clear();
		cacheData = null;
	}
	
	/**
	 * Stores records and types as one value, then the cache record pointing at it, and maps
	 * cacheId to the cache record's index. Without records it returns early and the id gets no
	 * index. Any exception while building the cache record is swallowed.
	 */
	private void storeCache(PivotCacheData cData,int flag, boolean bReadOnly){
		if (cData==null)
			return;
		Object[][] labels = cData.getRecords();
		if (labels==null || labels.length==0)
			return;
		short[][] d_Tps = cData.getRecordTypes();
		int stLstId = workbook.indexOfDoorValue(0, labels);
		// Records store layout: 0, index of the records array, and the type array.
		int cachStoreClll = workbook.indexOfDoorValue(0,new Object[] { 0,stLstId, d_Tps });
		try {
			String nam = cData.getSourceName();
			// Cache record slots: fields, first source range or null, calculated items, option
			// bits, limitedRead, source name, records store index and the read-from-sheet flag as
			// 1 or -1; the rest are constant or null.
			int cacheStore = workbook.indexOfDoorValue(0, new Object[] { 0, cData.getCacheFields(),cData.getSourceRanges().size() > 0 ?cData.getSourceRanges().get(0):null, null, cData.getCalculatedItems(), flag,60, null, limitedRead,nam, cachStoreClll, null, null, bReadOnly?1:-1 });
			cacheIndexes.put(cacheId, cacheStore);
			// Slot 0 receives the record's own index, the same self-reference that table, field
			// and filter records get through setValueAt.
			workbook.setRecordIndex(0,cacheStore, 0, cacheStore);
		} catch (Exception e) {
		}
	}
	
	/** read cache records info**/
	 private boolean readRecords(KXmlParser cacheRecordParser,Object[][] srcClls,short[][] d_Tps,int recordCount) throws Exception{
		 Object stringContent = null;
		 int r = -1,fldIdx = -1;
		 while (cacheRecordParser.next()!=1) {
			if(cacheRecordParser.getEventType()==2){
				if (cacheRecordParser.equalsName("pivotCacheRecords")) {
					// A missing count attribute parses as 0, which also mismatches any nonzero
					// recordCount.
					int count = NumberParser.parseInt(cacheRecordParser.getAttributeValue("count"), 0);
					if(count!=recordCount){
						cacheRecordParser.close();
						return true;
					}
				} else if (cacheRecordParser.equalsName("r")) {
					// r starts at -1, so the first record is row 0, and the column counter
					// restarts for each record.
					r++;
					fldIdx = -1;
				}else if (cacheRecordParser.equalsName("x")) {//The number index in fieldItems
					// An x value is an index into the field's shared items, and type 0 marks such
					// indexes.
					fldIdx++;
					// Out-of-range cells are skipped, but the column counter still advances so
					// later values stay in their own columns.
					if (!isCellInRange(srcClls, r, fldIdx))
						continue;
					srcClls[r][fldIdx] = NumberParser.toInt(cacheRecordParser.getAttributeValue("v"));
					d_Tps[r][fldIdx] = 0;
				} else if (cacheRecordParser.equalsName("m")) {
					fldIdx++;
					if (!isCellInRange(srcClls, r, fldIdx))
						continue;
					srcClls[r][fldIdx] = null;
					d_Tps[r][fldIdx] = 5;
				}else if (cacheRecordParser.equalsName("n")) {//int or double value
					fldIdx++;
					if (!isCellInRange(srcClls, r, fldIdx))
						continue;
					double value = NumberParser.parseDouble(cacheRecordParser.getAttributeValue("v"), 0);
					// Whole numbers are stored as Long: "3.0" gives 3L, while "2.5" stays Double
					// 2.5; both get type 2.
					if((long)value==value){//Integer
						srcClls[r][fldIdx] = (long)value;
						d_Tps[r][fldIdx] = 2;
					} else {
						srcClls[r][fldIdx] = value;
						d_Tps[r][fldIdx] = 2;
					}
				}else if (cacheRecordParser.equalsName("s")) { //String value
					fldIdx++;
					if (!isCellInRange(srcClls, r, fldIdx))
						continue;
					stringContent = cacheRecordParser.getAttributeValue("v");
					srcClls[r][fldIdx] = stringContent;
					d_Tps[r][fldIdx] = 4;
				}else if (cacheRecordParser.equalsName("b")) { //Boolean value
					fldIdx++;
					if (!isCellInRange(srcClls, r, fldIdx))
						continue;
					stringContent = cacheRecordParser.getAttributeValue("v");
					// Only "1", in any case, reads as true; any other value reads as false.
					srcClls[r][fldIdx] = "1".equalsIgnoreCase((String)stringContent);
					d_Tps[r][fldIdx] = 1;
				}else if (cacheRecordParser.equalsName("e")) { //error value
					fldIdx++;
					if (!isCellInRange(srcClls, r, fldIdx))
						continue;
					stringContent = cacheRecordParser.getAttributeValue("v");
					stringContent = ErrorValue.fromText((String)stringContent);
					srcClls[r][fldIdx] = stringContent;
					d_Tps[r][fldIdx] = 6;
				}else if (cacheRecordParser.equalsName("d")) { //date value
					fldIdx++;
					if (!isCellInRange(srcClls, r, fldIdx))
						continue;
					stringContent = cacheRecordParser.getAttributeValue("v");
					// The "T" between date and time is replaced with a space before parsing.
					String val = ((String)stringContent).replaceAll("T", " ");
					double dataValue = FormulaUtil.parseDate(val, workbook.getActiveSheet(), 2,true);
					// An unparseable date leaves the cell null with type 0.
					if (!Double.isNaN(dataValue)) {
						/**get the date format**/
						CellStyle2 style = sheet.getSheet().getDateStyle();
						style.showTime = false;
						style.formatIndex = 0;
						dataValue = Double.parseDouble(SheetUtils.formatValue(sheet.getSheet(), dataValue, style));
						srcClls[r][fldIdx] = dataValue;
						d_Tps[r][fldIdx] = 3;
					}
				}
			}
		}
		cacheData.setRecords(srcClls);
		cacheData.setRecordTypes(d_Tps);
		cacheRecordParser.close();
		return false;
	 }
	 
	/**
	 * Rejects row -1, so values before the first r element are dropped, along with rows and
	 * columns beyond the arrays.
	 */
	private static boolean isCellInRange(Object[][] cells, int row, int col) {
		return row >= 0 && row < cells.length && col >= 0 && col < cells[row].length;
	}
	 
	/** read item calculatedItem attribute info**/
	 private void readCalculatedItems(KXmlParser cacheParser)throws Exception{
		 int[] n_ItemAtt = new int[2];
		 IntList n_ItemList = new IntList(NumberParser.parseInt(
					cacheParser.getAttributeValue("count"), 0));
		 String Expressia_contr = "";
		 // The loop ends at the calculatedItems end tag; nested end tags of other names keep it
		 // running.
		 while (cacheParser.next() != 3 || !cacheParser.equalsName("calculatedItems")) {
				if (cacheParser.getEventType() == 2) {
					if (cacheParser.equalsName("calculatedItem")) {
						Expressia_contr = cacheParser
								.getAttributeValue("formula");
						// A missing formula is stored as a bare "=".
						if (Expressia_contr != null)
							Expressia_contr = "=".concat(Expressia_contr);
						else
							Expressia_contr = "=";
					} else if (cacheParser.equalsName("reference")) {
						n_ItemAtt[0] = NumberParser.toInt(cacheParser.getAttributeValue("field"));
					} else if (cacheParser.equalsName("x")) {
						n_ItemAtt[1] = NumberParser.toInt(cacheParser.getAttributeValue("v"));
					}	
				}else {
					if (cacheParser.equalsName("calculatedItem")&&cacheParser.getEventType()==3) {
						n_ItemList.add(workbook.indexOfDoorValue(0,new Object[]{0,Expressia_contr,n_ItemAtt.clone()}));
					}
				}
		 }
		 cacheData.setCalculatedItems(n_ItemList.toArray());		 
	 }
	
	 /**read Consolidation attribute info, it just stores the referenced ranges with their sheets**/
	private void readConsolidation(KXmlParser cacheParser)
			throws Exception {
		while (cacheParser.next() != 3
				|| !cacheParser.equalsName("consolidation")) {
			if (cacheParser.getEventType() == 2) {
				if (cacheParser.equalsName("rangeSet")) {
					String ref = cacheParser.getAttributeValue("ref");
					String sheet_name1 = cacheParser.getAttributeValue("sheet");
					if (sheet_name1 != null) {
						CellRange range1 = CellReferenceParser.parseReference(ref, workbook.getActiveSheet());
						CellAddress adr = new CellAddress(
								workbook.indexOfSheetName(sheet_name1), workbook
										.indexOfSheetName(sheet_name1),
								range1.startRow, range1.endRow,
								range1.startColumn, range1.endColumn, null, null);
						cacheData.getSourceRanges().add(adr);
					}
				}
			}
		}
	}
	 
	/**read cacheField attribute info in the cache file and store in the field**/
	private int readCacheField(KXmlParser cacheParser,int fCount) throws Exception {
		// A self-closing element has no children to consume, so only the null placeholders are
		// added.
		if (cacheParser.isEmptyElementTag()) {
			cacheData.getSharedItems().addElement(null);
			cacheData.getItemTypes().addElement(null);
			return -1;
		}
		int gpidx = 0;
		boolean isDis_items = false;
		Vector valueVector = null;
		IntList DE_tp = null;
		if(discreteItemIdxsColloection==null)
			discreteItemIdxsColloection = new Vector();
		// Reads until this cacheField's own end tag, so nested elements such as sharedItems and
		// fieldGroup are consumed here.
		while (cacheParser.next() != 3
				|| !cacheParser.equalsName("cacheField")) {
			if (cacheParser.getEventType() == 2) {
				if (cacheParser.equalsName("sharedItems")) {
					isDis_items = true;
					valueVector = new Vector();
					DE_tp = new IntList();
				} else if (cacheParser.equalsName("n")|| cacheParser.equalsName("s")) {// This is valueItem
					readSharedItem(cacheParser, valueVector, DE_tp);
				} else if (cacheParser.equalsName("b")) {
					readSharedItem(cacheParser,valueVector, DE_tp);
				} else if (cacheParser.equalsName("e")) {
					readSharedItem(cacheParser, valueVector, DE_tp);
				} else if (cacheParser.equalsName("d")) {
					readSharedItem(cacheParser, valueVector, DE_tp);
				} else if (cacheParser.equalsName("m")) {
					readSharedItem(cacheParser, valueVector, DE_tp);
				} else if (cacheParser.equalsName("fieldGroup")) {
					// The field index is recorded for every fieldGroup, whether range, discrete or
					// parent-only; readPivotFields skips the item count check for these fields.
					gpidx = readFieldGroup(cacheParser, isDis_items,fCount);
					discreteItemIdxsColloection.add(Integer.valueOf(fCount));
				}
			}
		}
		// A field whose shared items are a single empty item is flagged blank in its record.
		if (valueVector != null && valueVector.size()==1&&valueVector.toArray()[0]==null)
			isblankItem = true;
		if ((valueVector != null)) {
			cacheData.getSharedItems().addElement(valueVector);
			cacheData.getItemTypes().addElement(DE_tp.toArray());
		}
		// A field without a sharedItems element gets null placeholders so the caller's lastElement
		// lookups stay aligned.
		if (!isDis_items) {
			cacheData.getSharedItems().addElement(null);
			cacheData.getItemTypes().addElement(null);
		}
		return gpidx;
	}
	
	 /**read readSharedItem attribute info, which support Number/String/Boolean/Error/Date/Empty.
	  * Items with the "f" attribute get the type ored with 0x40000**/
	private void readSharedItem(KXmlParser cacheParser, Vector valueVector, IntList DE_tp) {
		String sB = cacheParser.getNameINS();
		String val = cacheParser.getAttributeValue("v");
		if ("n".equalsIgnoreCase(sB)) {
			double value = NumberParser.parseDouble(val, 0);
			// Same integer test as readRecords: whole numbers become Long, so "4" and "4.0" both
			// store 4L.
			if ((long) value == value) {
				valueVector.add(Long.valueOf((long) value));
			} else {
				valueVector.add(Double.valueOf(value));
			}
			if(cacheParser.getAttributeValue("f")!=null)
				DE_tp.add(262146);//Number
			else
				DE_tp.add(Integer.valueOf(2));
		} else if ("s".equalsIgnoreCase(sB)) {
			valueVector.add(val);
			if(cacheParser.getAttributeValue("f")!=null)
				DE_tp.add(262148);//String
			else
				DE_tp.add(Integer.valueOf(4));
		} else if ("b".equalsIgnoreCase(sB)) {
			valueVector.add(Boolean.valueOf("1".equalsIgnoreCase(val)));
			if(cacheParser.getAttributeValue("f")!=null)
				DE_tp.add(262145);//Boolean
			else
				DE_tp.add(Integer.valueOf(1));
		} else if ("e".equalsIgnoreCase(sB)) {
			valueVector.add(ErrorValue.fromText(val));
			if(cacheParser.getAttributeValue("f")!=null)
				DE_tp.add(262150);//Error
			else
				DE_tp.add(Integer.valueOf(6));
		} else if ("m".equalsIgnoreCase(sB)) {
			valueVector.add(null);
			if(cacheParser.getAttributeValue("f")!=null)
				DE_tp.add(262149);
			else
				DE_tp.add(Integer.valueOf(5));//No cell
		} else if ("d".equalsIgnoreCase(sB)) {
			double dataValue = FormulaUtil.parseDate(val.replaceAll("T", " "), workbook.getActiveSheet(), 2,true);
			if (!Double.isNaN(dataValue)) {
				CellStyle2 style = sheet.getSheet().getDateStyle();
				style.showTime = false;
				style.formatIndex = 0;
				dataValue = Double.parseDouble(SheetUtils.formatValue(sheet.getSheet(), dataValue, style));
			}
			valueVector.add(Double.valueOf(dataValue));
			if(cacheParser.getAttributeValue("f")!=null)
				DE_tp.add(262147);//Date
			else 
				DE_tp.add(Integer.valueOf(3));
		} else {
			valueVector.add(null);
			DE_tp.add(-1);
		}
	}
	
	/**read field groups info, which support the discrete and Range items.
	 * The discreate items have the discrete item indexs, and the Range item
	 * store the class splits info in the group, item split strings**/
	private int readFieldGroup(KXmlParser cacheParser, boolean isDis_items,int fieldIdx) throws Exception {
		String prop = cacheParser.getAttributeValue("base");
		String grTmp = cacheParser.getAttributeValue("par");
		if(grTmp!=null&&prop==null){//get the group idx
			Object[] groupData = new Object[7];
			groupData[0] = 0;
			groupData[2] = NumberParser.toInt(grTmp);
			return workbook.indexOfDoorValue(0,groupData);
		} else if(prop==null)
			return 0;
		else {
			int nextFieldIdx = NumberParser.toInt(prop);
			// The base field index is kept in cacheData for every group that names one.
			cacheData.getGroupBaseFields().append(nextFieldIdx);
			int groupbyIdx = 0;
			int[] itemIdx = null;
			Object[] itemsTypes = null;
			while (cacheParser.next()!=3||!cacheParser.equalsName("fieldGroup")) {
				if(cacheParser.getEventType()==2){
					if(cacheParser.equalsName("rangePr")){
						// Only fields without shared items are registered as grouped and mapped
						// under their base key, so readFilter can treat them together.
						if(!isDis_items){
							if(groupedFields==null)
								groupedFields = new IntList();
							groupedFields.add(fieldIdx);
							if(fieldGroupMap==null)
								fieldGroupMap = new HashMap();
							if(!fieldGroupMap.containsKey(prop)){
								IntList meta_fiel = new IntList();
								meta_fiel.add(fieldIdx);
								fieldGroupMap.put(prop, meta_fiel);
							} else {
								((IntList)fieldGroupMap.get(prop)).add(fieldIdx);
							}
						}
						// readRangePr returns the stored range index; 0 results become null in the
						// group record.
						groupbyIdx = readRangePr(cacheParser,isDis_items);
					} else if(cacheParser.equalsName("discretePr")){
						itemIdx = readDiscretePr(cacheParser);
					} else if(cacheParser.equalsName("groupItems")){
						itemsTypes = readGroupItems(cacheParser);
					}
				}
			}
			return workbook.indexOfDoorValue(0,new Object[]{0,nextFieldIdx,grTmp!=null?Integer.valueOf(NumberParser.toInt(grTmp)):null,itemsTypes!=null?itemsTypes[0]:null,itemsTypes!=null?itemsTypes[1]:null,groupbyIdx>0?Integer.valueOf(groupbyIdx):null,itemIdx});
		}
	}
	
	/**read field groupItems info, the items in the field group**/
	private Object[] readGroupItems(
			KXmlParser cacheParser) throws Exception {
		// Values and types are returned as two parallel arrays, stored in slots 3 and 4 of the
		// group record.
		Vector valueVector = new Vector();
		IntList DE_tp = new IntList();
		while (cacheParser.next() != 3
				|| !cacheParser.equalsName("groupItems")) {
			if (cacheParser.getEventType() == 2) {
				if (cacheParser.equalsName("n") || cacheParser.equalsName("s")) {
					readSharedItem(cacheParser, valueVector, DE_tp);
				} else if (cacheParser.equalsName("b")) {
					readSharedItem(cacheParser, valueVector, DE_tp);
				} else if (cacheParser.equalsName("e")) {
					readSharedItem(cacheParser, valueVector, DE_tp);
				} else if (cacheParser.equalsName("d")) {
					readSharedItem(cacheParser, valueVector, DE_tp);
				} else if (cacheParser.equalsName("m")) {
					readSharedItem(cacheParser, valueVector, DE_tp);
				}
			}
		}
		return new Object[]{valueVector.toArray(),DE_tp.toArray()};
	}
	
	/**read Discrete items info, just the items split index**/
	private int[] readDiscretePr(KXmlParser cacheParser) throws Exception {
		int[] itemss = new int[Math.max(0, NumberParser.toInt(cacheParser.getAttributeValue("count")))];
		int index = 0;
		while (true) {
			if (cacheParser.next() != 3 || !cacheParser
							.equalsName("discretePr")) {
				if (cacheParser.getEventType() == 2) {
					if (cacheParser.equalsName("x") && index < itemss.length) {
						itemss[index++] = NumberParser.toInt(cacheParser
										.getAttributeValue("v"));
					}
				}
			} else
				break;
		}
		return itemss;
	}
	
	 /**read RangePr  info,the Range item**/
	private int readRangePr(KXmlParser cacheParser,boolean isDis_items) {
		int awaking = 0;
		if (cacheParser.getAttributeValue("autoEnd") == null)
			awaking = 1 << 0;
		if (cacheParser.getAttributeValue("autoStart") == null)
			awaking = awaking | (1 << 1);
		String sd = cacheParser.getAttributeValue("startDate");
		String ed = cacheParser.getAttributeValue("endDate");
		double[] d_a_tt = null;
		if (sd != null && ed != null) {
			String gpby = cacheParser.getAttributeValue("groupBy");
			// Raw date strings are added for date ranges and null for numeric ones, so dateRanges
			// stays aligned with rangeProperties.
			cacheData.getDateRanges().add(new String[]{sd,ed,gpby});
			d_a_tt = new double[4];
			if(sd!=null)
				sd = sd.replaceAll("T", " ");
			double dataValue = FormulaUtil.parseDate(sd, workbook.getActiveSheet(), 2,true);
			// Start and end are formatted with the sheet's date style as it stands and parsed back
			// to numbers.
			d_a_tt[0] = Double.parseDouble(SheetUtils.formatValue(sheet.getSheet(), dataValue, sheet.getSheet().getDateStyle()));
			if(ed!=null)
				ed = ed.replaceAll("T", " ");
			dataValue = FormulaUtil.parseDate(ed, workbook.getActiveSheet(), 2,true);
			d_a_tt[1] = Double.parseDouble(SheetUtils.formatValue(sheet.getSheet(), dataValue, sheet.getSheet().getDateStyle()));
			d_a_tt[3] = parseGroupBy(gpby);
			d_a_tt[2] = NumberParser.parseDouble(cacheParser.getAttributeValue("groupInterval"), 1);
			// Tells parseCacheDefinition that this field may need its shared items rewritten per
			// record.
			dateGroupFlag = true;
		} else {
			d_a_tt = new double[3];
			String min = cacheParser.getAttributeValue("startNum");
			String max = cacheParser.getAttributeValue("endNum");
			d_a_tt[0] = NumberParser.parseDouble(min, 0);
			d_a_tt[1] = NumberParser.parseDouble(max, 0);
			d_a_tt[2] = NumberParser.parseDouble(cacheParser.getAttributeValue("groupInterval"), 1);
			cacheData.getDateRanges().add(null);
		}
		cacheData.getRangeProperties().addElement(d_a_tt);
		return workbook.indexOfDoorValue(0,new Object[] { 0, awaking, d_a_tt[1], d_a_tt.length > 3 ? d_a_tt[3] : null, d_a_tt[2],d_a_tt[0] });		
	}
	
	/**
	 * Codes 0 to 6 run from seconds to years; null or an unknown value also gives 0.
	 */
	private double parseGroupBy(String g){
		if("seconds".equalsIgnoreCase(g))
			return 0.0;
		if("minutes".equalsIgnoreCase(g))
			return 1.0;
		if("hours".equalsIgnoreCase(g))
			return 2.0;
		if("days".equalsIgnoreCase(g))
			return 3.0;
		if("months".equalsIgnoreCase(g))
			return 4.0;
		if("quarters".equalsIgnoreCase(g))
			return 5.0;
		if("years".equalsIgnoreCase(g))
			return 6.0;
		return 0.0;
	}
	
	/**
	 * Parses one table definition and stores the table record, a wrapper, and a location record,
	 * then binds the location to its cache. Returns early without storing when the cache id is
	 * missing or has no stored cache, when pivotFields comes before location, or when a pivot
	 * field's items do not match its cache field.
	 */
	public void parseTableDefinition(String sourceLoc, Hashtable numFmt,DoorData doors,CellEditor2 editor) throws Exception {
		FileInputStream fileInputStream = new FileInputStream(sourceLoc);		

		KXmlParser tableParser  = new KXmlParser();
 		tableParser.setInput(fileInputStream,"UTF-8");		
		long PivotTableOption = 0L;
		CellRange[] cellrange = null;
		
		Hashtable mapfilter = null;
		IntList idspageField = new IntList();
		int[] drSource = null;
		int[] source = null;
		int[][] posItems = new int[0][0];
		int[] idxsdataItem = null;
		int[] tilesBGS = null;
		
		String defaultBGS = null;
		int Is_see_post = 0;
		String error_twist = null,empty_texts = null,dp_twist = null;
		int rem = 0;
		String id_tabl = null;
		int fewData = 0;
		String id_surc = null;
 
		String rowNam = null,colNam = null;
		IntList ref_source = null;
		IntList ref_colu = null;
		
		int id_f = -1;
		int fOnShow = 1;
		while(tableParser.next()!=1){
			if(tableParser.getEventType()==2){
				// Only the root element at depth 1 carries the table attributes; the one at depth
				// 4 contributes hideValuesRow alone.
				if(tableParser.equalsName("pivotTableDefinition")&&tableParser.getDepth()==1){
					String idstr = tableParser.getAttributeValue("cacheId");
					id_f = NumberParser.toInt(idstr);
					// Tables on a cache that parseCacheDefinition did not store are skipped, since
					// the lookups below need its index and item counts.
					if(id_f==-1||cacheIndexes==null||cacheIndexes.get(id_f)==0){
						tableParser.close();
						return;
					}
					this.doors = doors;
					if(this.numFormats==null)
						this.numFormats = numFmt;
					PivotTableOption = readPivotTableFlags(tableParser,PivotTableOption);	
					error_twist = tableParser.getAttributeValue("errorCaption");
					empty_texts = tableParser.getAttributeValue("missingCaption");
					// pageWrap defaults to 0 and indent to 1 when absent.
					rem = NumberParser.parseInt(tableParser.getAttributeValue("pageWrap"),0);
					id_tabl = tableParser.getAttributeValue("name");
					dp_twist = tableParser.getAttributeValue("dataCaption");
					fewData = NumberParser.parseInt(tableParser.getAttributeValue("indent"), 1);
					id_surc = tableParser.getAttributeValue("grandTotalCaption");
					rowNam = tableParser.getAttributeValue("rowHeaderCaption");
					colNam = tableParser.getAttributeValue("colHeaderCaption");
				} else if(tableParser.equalsName("pivotTableDefinition")&&tableParser.getDepth()==4){
					// hideValuesRow="1" clears the flag that is later written to option bit 17.
					fOnShow  = NumberParser.parseInt(tableParser.getAttributeValue("hideValuesRow"),0)==1?0:1;
				} else if(tableParser.equalsName("location")){
					// readLocation fills all five ranges, the last one with the table's absolute
					// position.
					cellrange = new CellRange[5];
					readLocation(tableParser,cellrange);
				} else if(tableParser.equalsName("pivotFields")){
					// Location must come first, because the stored location record is built from
					// these ranges.
					if(cellrange==null){
						tableParser.close();
						return;
					}
					// Pivot field record indexes are appended in field order, so position n holds
					// field n; the filters step below relies on this.
					readPivotFields(tableParser,idspageField,id_f);
					if(abortTableParser){
						tableParser.close();
						return;
					}
				} else if(tableParser.equalsName("rowItems")
						||tableParser.equalsName("colItems")
						||tableParser.equalsName("chartFormats")
						||tableParser.equalsName("pivotHierarchies")
						||tableParser.equalsName("rowHierarchiesUsage")
						||tableParser.equalsName("colHierarchiesUsage")){// these nodes will be ignore
					tableParser.skipSubTree();
				} else if (tableParser.equalsName("rowFields")) {
					ref_source = readFieldIndexes(tableParser,"rowFields");
				} else if (tableParser.equalsName("colFields")){
					ref_colu = readFieldIndexes(tableParser,"colFields");
				} else if (tableParser.equalsName("pageFields")){
					posItems = readPageFields(tableParser);
				} else if (tableParser.equalsName("dataFields")){
					idxsdataItem = readDataFields(tableParser);
				} else if(tableParser.equalsName("filter")){
					if(mapfilter==null)
						mapfilter = new Hashtable();
					readFilter(tableParser,mapfilter);
				} else if (tableParser.equalsName("formats")){
					tilesBGS = readFormats(tableParser);
				} else if(tableParser.equalsName("pivotTableStyleInfo")){
					// idxsdataItem is set only if dataFields came earlier in the part; without
					// data fields bit 12 is cleared. Bits 37 to 41 hold the style's header, stripe
					// and last-column flags, so all defaults set bits 37, 38 and 41.
					Is_see_post = 1;
					if(idxsdataItem == null || idxsdataItem.length == 0){
						PivotTableOption = PivotTableOption & (~(1 << 12));// clear dataOnRows when there is no data field
					}
					defaultBGS = tableParser.getAttributeValue("name");
					int temp = NumberParser.parseInt(tableParser.getAttributeValue("showRowHeaders"), 1);
					PivotTableOption = PivotTableOption | ((long)temp << 37);
					temp = NumberParser.parseInt(tableParser.getAttributeValue("showColHeaders"), 1);
					PivotTableOption = PivotTableOption | ((long)temp << 38);
					temp = NumberParser.parseInt(tableParser.getAttributeValue("showRowStripes"), 0);
					PivotTableOption = PivotTableOption | ((long)temp << 39);
					temp = NumberParser.parseInt(tableParser.getAttributeValue("showColStripes"), 0);
					PivotTableOption = PivotTableOption | ((long)temp << 40);
					temp = NumberParser.parseInt(tableParser.getAttributeValue("showLastColumn"), 1);
					PivotTableOption = PivotTableOption | ((long)temp << 41);	
				}
			} else if(tableParser.equalsName("filters")){
				// This branch handles the filters end tag. Filters collected for field n are
				// written into slot 12 of that field's record, replacing any autoShow filter
				// readFieldAttributes put there; fields without filters keep slot 12 as it was.
				if(mapfilter!=null&&mapfilter.size()>0){	
					IntList li = null;
					int dc = idspageField.size();
					for (int n = 0; n <dc; n++) {
						li = (IntList)mapfilter.get(n);
						if(li!=null)
							this.doors.setValueAt(idspageField.get(n),12,li.toArray());
					}
				}
			} 
		}
		tableParser.close();
		// With no data fields, the values entry -2 is dropped from the row list, and likewise from
		// the column list below.
		if(disContainCol&&(idxsdataItem==null||idxsdataItem.length==0)){// without data fields the values field (-2) is dropped
			for (int j = 0; j < ref_source.size(); j++) {
				if (ref_source.get(j) == -2) {
					ref_source.removeAt(j);
				}
			}
		} 
		if(disContainRow&&(idxsdataItem==null||idxsdataItem.length==0)){// without data fields the values field (-2) is dropped
			for (int j = 0; j < ref_colu.size(); j++) {
				if (ref_colu.get(j) == -2) {
					ref_colu.removeAt(j);
				}
			}
		} 
		// Empty lists stay null in the table record.
		if(ref_source!=null&&ref_source.size()>0)
			drSource = ref_source.toArray();
		if(ref_colu!=null&&ref_colu.size()>0)
			source = ref_colu.toArray();
		// Both flags are reset so the next table starts clean.
		disContainRow = false;
		disContainCol = false;
		
		// Without pivotTableStyleInfo the bit 12 clearing above never ran, so it is done here.
		if(Is_see_post==0){// without style info the dataOnRows bit is cleared
			PivotTableOption = PivotTableOption & (~(1 << 12));
		}
		
		PivotTableOption = PivotTableOption | ((long)fOnShow << 17);
		// The cache index was checked as nonzero at the root element, so this is a stored cache.
		int cachStoreUnit = cacheIndexes.get(id_f);
		DoorData doors2 = this.doors;			
		int tb_formatId = doors2.indexOfAll(new Object[]{ 0, // 0 base
				PivotTableOption, // 1 option
				-1, // 2 lstlab
				colNam, // 3 colnm
				dp_twist, // 4 dpttl
				0, // 5 frcln
				error_twist, // 6 Error
				id_surc, // 7 Grand
				fewData, // 8
				empty_texts, // 9 missing
				id_tabl, // 10 name
				rem, // 11 pagewarp
				rowNam, // 12 rownam
				idspageField.toArray(), // 13spgln
				posItems, // 14pageflds
				drSource, // 15 row fields
				source, // 16 col fields
				idxsdataItem, // 17 data fiedlds
				null, // 18 tabled ran
				defaultBGS, // 19 tpl
				tilesBGS // 20 formats				
		});
		// The table record stores its own index in slot 0.
		this.doors.setValueAt(tb_formatId, 0, tb_formatId);
		int lo_exc_formats = this.doors.indexOfAll(new Object[]{ 0, tb_formatId});
		// Location record: the five ranges from readLocation, the current size of the duplicated
		// door data, and the wrapper index.
		int pl_info_exc = workbook.indexOfDoorValue(0,new Object[]{
				0,
				cellrange[0],
				cellrange[1],
				cellrange[2],
				cellrange[3],
				cellrange[4],				
				this.doors.duplicate().size(),
				lo_exc_formats});
		if(pivotCacheBinds==null){
			pivotCacheBinds = new IntHashtable();
		}
		int ex_sty_format = -1;
		if(pivotCaches==null)
			pivotCaches = new IntList();
		// A second table on the same cache is appended to slot 2 of the existing binding's
		// location list.
		if(pivotCaches.contains(id_f)){
			ex_sty_format = pivotCacheBinds.get(id_f);
			int[] formatItems = (int[])workbook.getAttr(0, ex_sty_format, 2);
			int cu_length = formatItems.length;
			int[] temps = new int[cu_length+1];
			System.arraycopy(formatItems, 0, temps, 0, cu_length);
			temps[cu_length] = pl_info_exc;
			workbook.setAttr(0, ex_sty_format, 2, temps);
		} else {
			// First table on this cache: a binding holding the cache index and a one-element
			// location list is created and appended to the workbook-level list read from
			// getAttr(0,11,7).
			ex_sty_format = workbook.indexOfDoorValue(0,new Object[]{
					0,
					cachStoreUnit,
					new int[]{pl_info_exc}
			});
			pivotCacheBinds.put(id_f, ex_sty_format);
			pivotCaches.add(id_f);
			Object ptcaches = workbook.getAttr(0,11,7);
			int[] formatItems = null;
			if(ptcaches!=null&&ptcaches instanceof int[]){
				int[] formatItems_2 = (int[])ptcaches;
				int cu_length = formatItems_2.length;
				formatItems = new int[cu_length+1];
				System.arraycopy(formatItems_2, 0, formatItems, 0, cu_length);
				formatItems[cu_length] = ex_sty_format;
			} else {
				formatItems = new int[]{ex_sty_format};
			}
			workbook.setAttr(0, 11, 7, formatItems);
		}
		ex_sty_format = -1;
	}
	
	/**read filter items**/
	private void readFilter(KXmlParser cacheParser, Hashtable mapfilter) throws Exception{
		int SelectedField = -1;// Datafield or value field
		String Caption1 = "";// LabelMin
		String Caption2 = "";// LabelMax
		String s = cacheParser.getAttributeValue("type");
		if(s==null)
			return;
		int type = parseFilterType(s);
		int fld = NumberParser.parseInt(cacheParser.getAttributeValue("fld"),-1);
		if(fld<0)
			return;
		if(groupedFields!=null&&groupedFields.contains(fld)){//grouped fields skip value filters
			if(type<=25)
				return;
		}
		int label_condition = NumberParser.parseInt(cacheParser.getAttributeValue("evalOrder"),-1);
		// The file's id is stored minus one, so id="1" becomes 0.
		int labelSource = NumberParser.toInt(cacheParser.getAttributeValue("id"))-1;
		// Caption filters keep their two strings, with missing ones stored as empty strings.
		if(s.startsWith("caption")){
			Caption1 = cacheParser.getAttributeValue("stringValue1");
			Caption2 = cacheParser.getAttributeValue("stringValue2");
			if (Caption1 == null)
				Caption1 = "";
			if (Caption2 == null)
				Caption2 = "";
		}
		// Value, count, percent and sum filters record the measure field, -1 when absent.
		if (s.startsWith("value")||"count".equalsIgnoreCase(s)||"percent".equalsIgnoreCase(s)||"sum".equalsIgnoreCase(s)) {
			SelectedField = NumberParser.parseInt(cacheParser.getAttributeValue("iMeasureFld"), -1);
		}
		// Two events are consumed and the filter is stored only if the second is a filterColumn
		// start tag, which holds when exactly one event, such as whitespace, separates them.
		int child = cacheParser.next();
		child = cacheParser.next();
		if (child == 2 && cacheParser.equalsName("filterColumn")) {
			// Slots set here are defaults; styleHandler.parseFilter fills the rest from the
			// filterColumn.
			Object[] props = new Object[20];
			props[0] = Boolean.valueOf(false);
			props[1] = 10;
			props[2] = Boolean.valueOf(false);
			props[3] = 1;
			props[5] = Boolean.valueOf(false);
			props[6] = 0;
			props[8] = Boolean.valueOf(false);
			props[9] = 0;
			props[10] = Boolean.valueOf(false);
			props[11] = Boolean.valueOf(false);
			this.styleHandler.parseFilter(cacheParser,props, null,0,type);
			Object[] filterData = new Object[] { 0, // base
					fld, // fld
					type, // type
					labelSource, // ID
					SelectedField, // Measure field
					label_condition, // Eval order
					Caption1,// lable 1
					Caption2, // lable 2
					doors.indexOfAll(props)// condition
			};
			// The filter record stores its own index in slot 0.
			int lr_fnv3 = doors.indexOfAll(filterData);
			doors.setValueAt(lr_fnv3, 0, lr_fnv3);
			IntList tmpVector = (IntList) mapfilter.get(fld);
			if (tmpVector == null) {
				tmpVector = new IntList();
				tmpVector.add(lr_fnv3);/**filter sorted by field index**/
				mapfilter.put(fld, tmpVector);
			} else {
				tmpVector.add(lr_fnv3);
				mapfilter.put(fld, tmpVector);
			}
			// The same filter array is stored again through indexOfAll for every field grouped on
			// this base, and the result is added to that field's list.
			if(fieldGroupMap!=null&&fieldGroupMap.containsKey(String.valueOf(fld))){// the same filter for the related group fields
				IntList group_vec = (IntList)fieldGroupMap.get(String.valueOf(fld));
				for (int n = 0; n <group_vec.size(); n++) {
					int no_fiel = group_vec.get(n);
					lr_fnv3 = doors.indexOfAll(filterData);
					doors.setValueAt(lr_fnv3, 0, lr_fnv3);
					tmpVector = (IntList) mapfilter.get(no_fiel);
					if (tmpVector == null) {
						tmpVector = new IntList();
						tmpVector.add(lr_fnv3);/**filter sorted by field index**/
						mapfilter.put(no_fiel, tmpVector);
					} else {
						tmpVector.add(lr_fnv3);
						mapfilter.put(no_fiel, tmpVector);
					}
				}
			}
		}
	}
	
	/**parse filter type, including Date/String/Number filter type**/
	private int parseFilterType(String str){
		if(str==null||str.length()==0)
			return 0;
		if("count".equalsIgnoreCase(str))
			return 1;
		if("percent".equalsIgnoreCase(str))
			return 2;
		if("sum".equalsIgnoreCase(str))
			return 3;
		if("captionEqual".equalsIgnoreCase(str))
			return 4;
		if("captionNotEqual".equalsIgnoreCase(str))
			return 5;
		if("captionGreaterThan".equalsIgnoreCase(str))
			return 6;
		if("captionGreaterThanOrEqual".equalsIgnoreCase(str))
			return 7;
		if("captionLessThan".equalsIgnoreCase(str))
			return 8;
		if("captionLessThanOrEqual".equalsIgnoreCase(str))
			return 9;
		if("captionBeginsWith".equalsIgnoreCase(str))
			return 10;
		if("captionNotBeginsWith".equalsIgnoreCase(str))
			return 11;
		if("captionEndsWith".equalsIgnoreCase(str))
			return 12;
		if("captionNotEndsWith".equalsIgnoreCase(str))
			return 13;
		if("captionContains".equalsIgnoreCase(str))
			return 14;
		if("captionNotContains".equalsIgnoreCase(str))
			return 15;
		if("captionBetween".equalsIgnoreCase(str))
			return 16;
		if("captionNotBetween".equalsIgnoreCase(str))
			return 17;
		if("valueEqual".equalsIgnoreCase(str))
			return 18;
		if("valueNotEqual".equalsIgnoreCase(str))
			return 19;
		if("valueGreaterThan".equalsIgnoreCase(str))
			return 20;
		if("valueGreaterThanOrEqual".equalsIgnoreCase(str))
			return 21;
		if("valueLessThan".equalsIgnoreCase(str))
			return 22;
		if("valueLessThanOrEqual".equalsIgnoreCase(str))
			return 23;
		if("valueBetween".equalsIgnoreCase(str))
			return 24;
		if("valueNotBetween".equalsIgnoreCase(str))
			return 25;
		/**other type paraters related to date**/
		if("dateEqual".equalsIgnoreCase(str))
			return 26;
		if("dateNotEqual".equalsIgnoreCase(str))
			return 27;
		if("dateOlderThan".equalsIgnoreCase(str))
			return 28;
		if("dateOlderThanOrEqual".equalsIgnoreCase(str))
			return 29;
		if("dateNewerThan".equalsIgnoreCase(str))
			return 30;
		if("dateNewerThanOrEqual".equalsIgnoreCase(str))
			return 31;
		if("dateBetween".equalsIgnoreCase(str))
			return 32;
		if("dateNotBetween".equalsIgnoreCase(str))
			return 33;
		if("tomorrow".equalsIgnoreCase(str))
			return 34;
		if("today".equalsIgnoreCase(str))
			return 35;
		if("yesterday".equalsIgnoreCase(str))
			return 36;
		if("nextWeek".equalsIgnoreCase(str))
			return 37;
		if("thisWeek".equalsIgnoreCase(str))
			return 38;
		if("lastWeek".equalsIgnoreCase(str))
			return 39;
		if("nextMonth".equalsIgnoreCase(str))
			return 40;
		if("thisMonth".equalsIgnoreCase(str))
			return 41;
		if("lastMonth".equalsIgnoreCase(str))
			return 42;
		if("nextQuarter".equalsIgnoreCase(str))
			return 43;
		if("thisQuarter".equalsIgnoreCase(str))
			return 44;
		if("lastQuarter".equalsIgnoreCase(str))
			return 45;
		if("nextYear".equalsIgnoreCase(str))
			return 46;
		if("thisYear".equalsIgnoreCase(str))
			return 47;
		if("lastYear".equalsIgnoreCase(str))
			return 48;
		if("yearToDate".equalsIgnoreCase(str))
			return 49;
		if("Q1".equalsIgnoreCase(str))
			return 50;
		if("Q2".equalsIgnoreCase(str))
			return 51;
		if("Q3".equalsIgnoreCase(str))
			return 52;
		if("Q4".equalsIgnoreCase(str))
			return 53;
		if("M1".equalsIgnoreCase(str))
			return 54;
		if("M2".equalsIgnoreCase(str))
			return 55;
		if("M3".equalsIgnoreCase(str))
			return 56;
		if("M4".equalsIgnoreCase(str))
			return 57;
		if("M5".equalsIgnoreCase(str))
			return 58;
		if("M6".equalsIgnoreCase(str))
			return 59;
		if("M7".equalsIgnoreCase(str))
			return 60;
		if("M8".equalsIgnoreCase(str))
			return 61;
		if("M9".equalsIgnoreCase(str))
			return 62;
		if("M10".equalsIgnoreCase(str))
			return 63;
		if("M11".equalsIgnoreCase(str))
			return 64;
		if("M12".equalsIgnoreCase(str))
			return 65;
		return 0;//This is not process 
	}
	
	/**
	 * read pivot table format info
	 * @param parser Kxml parser
	 */
	private int[] readFormats(KXmlParser parser) throws Exception{
		int type = 0;
		int refField = 0;
		int item1= -2;
		int item2 = 0;
		int field = -1;
		int axis = 0;
		boolean selected = true;
		boolean grandRow = false;
	    boolean grandCol = false;
	    boolean collapsedLevelsAreSubtotals = false;
	    
	    boolean dataOnly = false;
		boolean labelOnly = false;
		boolean outline = false;
	    
		int [] offsets = null;
		BorderEdge pardd = null;
		
		CellStyle2 format= null;
		Binding f= null;
		IntList id_formi = null;
		
		IntList formats = new IntList();
		
		// The duplicated door data serves both as the reference model for offsets and as the
		// target of Binding.save.
		SheetModel2 model = (SheetModel2) doors.duplicate();
		Vector dplScope = null;
		
		while(true){
			if (parser.next()!=3 || !parser.equalsName("formats")) {
				if (parser.getEventType() == 2) {
					if (parser.equalsName("format")) {
						/**initialize style attributes**/
						format = new CellStyle2(workbook.getDocument());
						styleHandler.readDxf(parser.getAttributeValue("dxfId"), format, true, true);
					} else if (parser.equalsName("pivotArea")){
						String areaField = parser.getAttributeValue("field");
						// This value is read as -2, the same index the row and column field lists
						// use for the values field.
						if("4294967294".equals(areaField)){
							field = -2;
						} else {
							field = NumberParser.parseInt(areaField,-1);
						}
						type = parsePivotAreaType(parser.getAttributeValue("type"));
						// grandRow, grandCol, collapsedLevelsAreSubtotals and labelOnly count as
						// true whenever their attribute is present; dataOnly and outline are the
						// reverse, true only when absent.
						if(parser.getAttributeValue("grandRow") == null){
							grandRow = false;
						} else {
							grandRow = true;
						}
						if(parser.getAttributeValue("grandCol") == null){
							grandCol = false;
						} else {
							grandCol = true;
						}
						if(parser.getAttributeValue("collapsedLevelsAreSubtotals") == null){
							collapsedLevelsAreSubtotals = false;
						} else {
							collapsedLevelsAreSubtotals = true;
						}
						if(parser.getAttributeValue("dataOnly") == null){
							dataOnly = true;
						} else {
							dataOnly = false;
						}
						if(parser.getAttributeValue("labelOnly") == null){
							labelOnly = false;
						} else {
							labelOnly = true;
						}
						if(parser.getAttributeValue("outline") == null){
							outline = true;
						} else {
							outline = false;
						}
						axis = parseAxis(parser.getAttributeValue("axis"));
						String whe = parser.getAttributeValue("offset");
						// Offsets hold [start column, span, start row + 1]. The span is 1 when the
						// end column is -1, the row span when the end row is above 0, and
						// otherwise the column span. So A1:C1 gives [0,3,1] and B2:B4 gives
						// [1,3,2].
						CellRange range2 = CellReferenceParser.parseRange(whe, model, false);
						if (range2 != null) {
							int staSheetInx = range2.startRow;
							int staCol = range2.startColumn;
							int endSheetInx = range2.endRow;
							int endCol = range2.endColumn;
							offsets = new int[3];
							offsets[0] = staCol;
							if(endCol==-1){
								offsets[1] = 1;
							} else if(endSheetInx>0){
								offsets[1] = endSheetInx - staSheetInx + 1;
							} else {
								offsets[1] = endCol - staCol + 1;
							}
							offsets[2] = staSheetInx + 1;
						}
						// fieldPosition defaults to 0.
						item2 = NumberParser.parseInt(parser.getAttributeValue("fieldPosition"),0);
					} else if (parser.equalsName("reference")) {
						if(dplScope == null)
							dplScope = new Vector();
						String refFieldValue = parser.getAttributeValue("field");
						if("4294967294".equals(refFieldValue)){
							refField = -2;
						} else {
							refField = NumberParser.parseInt(refFieldValue,-1);
						}
						if(parser.getAttributeValue("selected") == null){
							selected = true;
						} else {
							selected = false;
						}
						// Codes match parseSubtotal for data fields, from 0 sum to 10 varP; -1 is
						// default and -2 none.
						item1 = readSubtotalType(parser);
					} else if (parser.equalsName("x")) {
						if(id_formi == null)
							id_formi = new IntList();
						id_formi.add(NumberParser
								.parseInt(
										parser
												.getAttributeValue("v"),
										0));
					}
				} else if (parser.getEventType() == 3) {
					if (parser.equalsName("reference")) {
						int[] dataFieldIdxs = null;
						// A reference without x children stores an empty index array.
						if(id_formi==null||id_formi.size()==0)
							dataFieldIdxs = new int[0];
						else
							dataFieldIdxs = id_formi.toArray();
						RecordItem dplrde = new RecordItem(refField,selected,dataFieldIdxs, item1);
						// The list is emptied so the next reference in the same area starts with
						// no indexes.
						if(id_formi!=null){
							id_formi.clear();
						}
						dplScope.addElement(dplrde);
					} else if (parser.equalsName("pivotArea")){
						pardd = new BorderEdge();
						pardd.setField(field);
						pardd.setType(type);
						pardd.setGrandRow(grandRow);
						pardd.setGrandCol(grandCol);
						pardd.setCollapsedLevelsAreSubtotals(collapsedLevelsAreSubtotals);
						pardd.setDataOnly(dataOnly);
						pardd.setLabelOnly(labelOnly);
						pardd.setOutline(outline);
						pardd.setAxis(axis);
						pardd.setOffsets(offsets);
						pardd.setFieldPosition(item2);
						pardd.setReferences(dplScope);
						// format is the style from the most recent format start tag, so pivotAreas
						// share their enclosing format's style.
						f = new Binding(
								pardd,
								workbook.getSheetFlags().countStyle(format));
						f.setFormatFlags(format.formatFlags);
						f.setFormatMask(format.formatMask);
						formats.add(f.save(model));
						// Per-area collections are reset so the next pivotArea starts empty.
						id_formi = null;
						offsets = null;
						dplScope = null;
					} 
				}
			} else
				break;
		}
		return formats.toArray();
	}
	
	/**identify whether there are some more deatils for the field**/
	private int readSubtotalType(KXmlParser parser){
		if(parser.getAttributeValue("defaultSubtotal")!=null){
			return -1;
		}else if(parser.getAttributeValue("sumSubtotal")!=null){
			return 0;
		}else if(parser.getAttributeValue("countASubtotal")!=null){
			return 1;
		}else if(parser.getAttributeValue("avgSubtotal")!=null){
			return 2;
		}else if(parser.getAttributeValue("maxSubtotal")!=null){
			return 3;
		}else if(parser.getAttributeValue("minSubtotal")!=null){
			return 4;
		}else if(parser.getAttributeValue("productSubtotal")!=null){
			return 5;
		}else if(parser.getAttributeValue("countSubtotal")!=null){
			return 6;
		}else if(parser.getAttributeValue("stdDevSubtotal")!=null){
			return 7;
		}else if(parser.getAttributeValue("stdDevPSubtotal")!=null){
			return 8;
		}else if(parser.getAttributeValue("varSubtotal")!=null){
			return 9;
		}else if(parser.getAttributeValue("varPSubtotal")!=null){
			return 10;
		}else{
			return -2;
		}
	}
	
	/**
	 * get the pivot area type
	 * @param type
	 * @return
	 */
	private int parsePivotAreaType(String type){
		if(type==null||type.length()==0)
			return 0;
		if("all".equalsIgnoreCase(type)){
			return 1;
		} else if("origin".equalsIgnoreCase(type)){
			return 2;
		} else if("button".equalsIgnoreCase(type)){
			return 3;
		} else if("topRight".equalsIgnoreCase(type)){
			return 4;
		} else {
			return 0;
		}
	}
	
	/**get item axis**/
	private int parseAxis(String axis){
		if (axis==null)
			return 0;
		if ("axisPage".equalsIgnoreCase(axis)){
			return 1;
		} else if("axisRow".equalsIgnoreCase(axis)){
			return 2;
		} else if("axisCol".equalsIgnoreCase(axis)){
			return 3;
		} else {
			return 0;
		}
	}
	
	/**
	 * Data fields at depth 3 open a record, and a nested dataField at depth 6 overrides the
	 * show-as code from pivotShowAs. The record is stored at the depth-3 end tag, so the override
	 * is included. Slots: 0, baseField, baseItem, fld, name, format type, format, show-as code,
	 * subtotal.
	 */
	private int[] readDataFields(KXmlParser cacheParser)
		throws Exception {
		String caption = "";
		int baseField = 0;
		int baseItem = 0;
		int prop = 0,flag = 0;
		String fmt = "";
		IntList dataItemIdxVect = new IntList();
		int substotal = 0;
		int index = 0;
		while (true) {// parse dataField in the DataItems
			if (cacheParser.next() == 3
					&& cacheParser.equalsName("dataFields"))
				break;
			if (cacheParser.getEventType() == 2) {
				if (cacheParser.equalsName("dataField")&&cacheParser.getDepth()==3) {
					baseField = NumberParser.parseInt(cacheParser.getAttributeValue("baseField"), -1);
					baseItem = NumberParser.parseInt(cacheParser.getAttributeValue("baseItem"), -1);
					prop = NumberParser.toInt(cacheParser.getAttributeValue("fld"));
					caption = cacheParser.getAttributeValue("name");
					String format = cacheParser.getAttributeValue("numFmtId");
					// A missing numFmtId uses the format stored under "0".
					if(format==null)
						format = "0";
					fmt = (String)numFormats.get(format);
					flag = CellTextUtil.getFormatType(fmt);
					// For data fields, a missing subtotal reads as sum (0) and "count" as countA
					// (1).
					substotal = parseSubtotal(cacheParser.getAttributeValue("subtotal"),true);
					index = parseShowDataAs(cacheParser.getAttributeValue("showDataAs"));
				} else if (cacheParser.equalsName("dataField")&&cacheParser.getDepth()==6) {
					index = parseShowDataAs(cacheParser.getAttributeValue("pivotShowAs"));
				}
			} else if (cacheParser.getEventType() == 3) {
				if (cacheParser.equalsName("dataField")&&cacheParser.getDepth()==3) {
					int oid = doors.indexOfAll(new Object[] {
							0,
							baseField,
							baseItem,
							prop,
							caption,
							flag,
							fmt,
							index,
							substotal});
					doors.setValueAt(oid, 0, oid);
					dataItemIdxVect.add(oid);
				}
			}
		}
		
		return dataItemIdxVect.toArray();
	}
	
	/**
	 * Codes 1 to 14 run from percentOfTotal to index; null, empty or unknown values give 0.
	 */
	private int parseShowDataAs(String str){
		if(str==null||str.length()==0)
			return 0;
		if("percentOfTotal".equalsIgnoreCase(str))
			return 1;
		else if("percentOfCol".equalsIgnoreCase(str))
			return 2;
		else if("percentOfRow".equalsIgnoreCase(str))
			return 3;
		else if("percent".equalsIgnoreCase(str))
			return 4;
		else if("percentOfParentRow".equalsIgnoreCase(str))
			return 5;
		else if("percentOfParentCol".equalsIgnoreCase(str))
			return 6;
		else if("percentOfParent".equalsIgnoreCase(str))
			return 7;
		else if("difference".equalsIgnoreCase(str))
			return 8;
		else if("percentDiff".equalsIgnoreCase(str))
			return 9;
		else if("runTotal".equalsIgnoreCase(str))
			return 10;
		else if("percentOfRunningTotal".equalsIgnoreCase(str))
			return 11;
		else if("rankAscending".equalsIgnoreCase(str))
			return 12;
		else if("rankDescending".equalsIgnoreCase(str))
			return 13;
		else if("index".equalsIgnoreCase(str))
			return 14;
		else
			return 0;
	}
	
	/**read pivot page fields**/
	private int[][] readPageFields(KXmlParser cacheParser)
			throws Exception {
		ArrayList filedbasVec = new ArrayList();
		while (true) {// parse PageFields
			if (cacheParser.next() == 3
					&& cacheParser.equalsName("pageFields"))
				break;
			if (cacheParser.getEventType() == 2) {
				if (cacheParser.equalsName("pageField")) {
					// Each page field becomes [fld, hier, item], with defaults 0, -1 and -1.
					int[] puparr = new int[3];
					int fldId = NumberParser.parseInt(cacheParser
							.getAttributeValue("fld"), 0);
					
					puparr[0]  = fldId;
					int hierfld = NumberParser.parseInt(cacheParser
							.getAttributeValue("hier"), -1);
					puparr[1] = hierfld;
					int itemId = NumberParser.parseInt(cacheParser
							.getAttributeValue("item"), -1);
					puparr[2]  = itemId;
					filedbasVec.add(puparr);
				}
			}
		}
		return (int[][])filedbasVec.toArray(new int[0][]);
	}
	
	/**
	 * Every start tag inside the list contributes its x attribute. A -2 in rowFields sets
	 * disContainCol and in colFields sets disContainRow, which parseTableDefinition uses to drop
	 * -2 from that same list.
	 */
	private IntList readFieldIndexes(KXmlParser cacheParser,String fieIndex)
			throws Exception {
		IntList citFieIds = new IntList();
		while (true) {// parse the field indexes
			if (cacheParser.next() == 3
					&& cacheParser.equalsName(fieIndex))
				break;
			if (cacheParser.getEventType() == 2) {
				int fX = NumberParser.toInt(cacheParser
						.getAttributeValue("x"));
				if (fX == -2) {
					if ("rowFields".equals(fieIndex)) {
						disContainCol = true;
					} else
						disContainRow = true;
				}
				citFieIds.add(fX);
			}
		}
		return citFieIds;
	}
	
	/**read PivotTableOption**/
	private long readPivotTableFlags(KXmlParser cacheParser, long OPTION) {
		OPTION = OPTION | (NumberParser.parseInt(cacheParser
				.getAttributeValue("applyAlignmentFormats"), 0));// 0
		OPTION = OPTION | ((long)NumberParser
				.parseInt(cacheParser
						.getAttributeValue("applyBorderFormats"), 0) << 1);// 1
		OPTION = OPTION | ((long)NumberParser
				.parseInt(cacheParser
						.getAttributeValue("applyFontFormats"), 0) << 2);// 2
		OPTION = OPTION | ((long)NumberParser
				.parseInt(cacheParser
						.getAttributeValue("applyNumberFormats"), 0) << 3);// 3
		OPTION = OPTION | ((long)NumberParser
				.parseInt(cacheParser
						.getAttributeValue("applyPatternFormats"), 0) << 4);// 4
		OPTION = OPTION | ((long)NumberParser
				.parseInt(cacheParser
						.getAttributeValue("applyWidthHeightFormats"), 1) << 5);// 5
		int grand_Col = NumberParser
				.parseInt(cacheParser
						.getAttributeValue("colGrandTotals"), 1);
		int grand_Row = NumberParser
				.parseInt(cacheParser
						.getAttributeValue("rowGrandTotals"), 1);
		// Unequal grand-total flags are swapped: col 1 and row 0 become col 0 and row 1, and the
		// reverse; equal values are kept as they are.
		if(grand_Col!=grand_Row){
			if(grand_Col!=0){
				grand_Col = 0;
				grand_Row = 1;
			} else {
				grand_Col = 1;
				grand_Row = 0;
			}
		}
		OPTION = OPTION | ((long)grand_Col << 6);//6
		OPTION = OPTION | ((long)grand_Row << 7);//7
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("useAutoFormatting"),0)<<8);//8
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("compact"),1)<<9);//9
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("compactData"),1)<<10);//10
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("customListSort"),1)<<11);//11
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("dataOnRows"),0)<<12);//12
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("enableDrill"),1)<<13);//13
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("fieldListSortAscending"),0)<<14);//14
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("fieldPrintTitles"),0)<<15);//15
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("gridDropZones"),0)<<16);//16
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("itemPrintTitles"),0)<<18);//18
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("mergeItem"),0)<<19);//19
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("multipleFieldFilters"),1)<<20);//20
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("outline"),0)<<21);//21
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("outlineData"),0)<<22);//22
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("pageOverThenDown"),0)<<23);//23
		OPTION = OPTION | (NumberParser.parseInt(cacheParser.getAttributeValue("printDrill"),0)<<24);//24
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("showGrandTotals"),0)<<25);//25
		OPTION = OPTION | (NumberParser.parseInt(cacheParser.getAttributeValue("showDrill"),1)<<26);//26
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("showError"),0)<<27);//27
		OPTION = OPTION | (NumberParser.parseInt(cacheParser.getAttributeValue("showHeaders"),1)<<28);//28
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("showMissing"),1)<<29);//29
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("disableFieldList"),0)<<30);//30
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("editData"),0)<<31);//31
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("enableFieldProperties"),0)<<32);//32
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("enableWizard"),1)<<33);//33
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("showDataTips"),1)<<34);//34
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("preserveFormatting"),1)<<35);//35
		OPTION = OPTION | ((long)NumberParser.parseInt(cacheParser.getAttributeValue("asteriskTotals"),0)<<36);//36
		return OPTION;
	}
	
	/**
	 * read the location info; the table range is absolute, the other ranges
	 * are relative to the table's top left cell
	 * @param cacheParser
	 * @param cacprange
	 */
	private void readLocation(KXmlParser cacheParser,CellRange[] cacprange){
		int rowP = 0;
		int rowPa = 0;
		int colA = 0;
		int colB = 0;
		String currentField_id = cacheParser.getAttributeValue("ref");
		CellRange yrf = CellReferenceParser.parseRange(currentField_id,sheet, false);
		if(yrf!=null){
			 rowP = yrf.startRow;
			 rowPa = yrf.endRow;
			 colA = yrf.startColumn;
			 colB = yrf.endColumn;					
		}
		for(int i=0;i<5;i++){
			cacprange[i] = new CellRange();
		}
		// TableRange[4] ---- table position
		cacprange[4].setStartRow(rowP);
		cacprange[4].setEndRow(rowP);
		cacprange[4].setStartCol(colA);
		cacprange[4].setEndCol(colA);
		// TableRange[0]----exColFldRange
		int colfile = NumberParser
				.toInt(cacheParser
						.getAttributeValue("firstHeaderRow"));
		cacprange[0].setStartRow(colfile);
		cacprange[0].setEndRow(rowPa - rowP);
		cacprange[0].setStartCol(0);
		cacprange[0].setEndCol(0);
		// TableRange[1]----exRowFldRange
		cacprange[1].setStartRow(0);
		cacprange[1].setStartCol(1);
		cacprange[1].setEndRow(0);// bottom
		cacprange[1].setEndCol(colB - colA);// right
		// TableRange[2] ----expgRange
		cacprange[2].setStartRow(-2);
		cacprange[2].setStartCol(0);
		cacprange[2].setEndRow(-2);
		cacprange[2].setEndCol(colB - colA);
		// TableRange[3] ---- exDataFldRange
		cacprange[3].setStartRow(1);
		cacprange[3].setStartCol(1);
		cacprange[3].setEndRow(rowPa - rowP);
		cacprange[3].setEndCol(colB - colA);
		// get datafirstcol
		int fileDataCol = NumberParser.toInt(cacheParser.getAttributeValue("firstDataCol"));
		// Example: firstDataCol 2 ends [0] at column 1 and starts [1] and [3] at column 2.
		if(fileDataCol>0){
			cacprange[0].setEndCol(fileDataCol-1);// exColfldRange's right
			cacprange[1].setStartCol(fileDataCol);// exRowfldRange's left
			cacprange[3].setStartCol(fileDataCol);// exDataFldRange's left	
		}
		// and then the firstDataRow
		int fileDataRow = NumberParser.toInt(cacheParser.getAttributeValue("firstDataRow"));
		// Example: firstDataRow 2 starts [1] at row 1 and [3] at row 2.
		if(fileDataRow>0){
			cacprange[1].setStartRow(fileDataRow-1);
			cacprange[3].setStartRow(fileDataRow);
		}
		
		currentField_id = cacheParser.getAttributeValue("rowPageCount");
		// caculate the rowpagecount
		if(currentField_id!=null){
			// Example: rowPageCount 2 moves [2]'s start row to -3.
			int RowpNum = NumberParser.toInt(currentField_id);
			RowpNum = RowpNum + 1;
			cacprange[2].setStartRow(-RowpNum);						
		}
	}
	/**
	 * The field counter is the field index. Fields with a fieldGroup, or beyond the cache's item
	 * count list, are read unchecked; others must match the shared-item count or reading stops
	 * with abortTableParser set.
	 */
	private void readPivotFields(KXmlParser cacheParser,IntList pivotFieldIds,int cList) throws Exception{
		int count = 0;
		ArrayList differAmount = (ArrayList)itemCountMap.get(cList);
		Vector validfiels = (Vector)groupVectorMap.get(cList);
		while(true){
			if(cacheParser.next()==3
		             && cacheParser.equalsName("pivotFields"))
		       break;
		    if(cacheParser.getEventType() == 2){
		    	if (cacheParser.equalsName("pivotField")) {
					if(validfiels!=null&&validfiels.contains(count)||differAmount.size()<=count) {
						abortTableParser = readPivotField(cacheParser,-1,false,count,pivotFieldIds);
					} else {
						abortTableParser = readPivotField(cacheParser,(Integer)differAmount.get(count),true,count,pivotFieldIds);
						if(abortTableParser)
							return;
					}
					count++;
		    	}
		    }
		}
	}
	/**read one pivotField under <pivotFields>; returns true when the checked
	 * item count does not match the cache field**/
	private boolean readPivotField(KXmlParser cacheParser,int itemsAmount,boolean isChecked,int fieldID,IntList pivotFieldIds) throws Exception{
		// An item is dropped only when both it and the previously kept item have subtotal code -1,
		// so in x0, x1, default, default the second default is dropped. Plain items have code -2.
		int dbubt = 0;//subtotal type of the last kept item
		int tot_shi = 0;//auto sort scope
		Vector valueItems = new Vector();//item value info list
		// defaultSubtotal="0" creates an empty list, so the field stores no default subtotal
		// unless typed items add codes.
		if("0".equalsIgnoreCase(cacheParser.getAttributeValue("defaultSubtotal"))){
        	if(defaultSubtitems==null)
        		defaultSubtitems = new IntList();
		}
		Object[] fd_ltTo = readFieldAttributes(cacheParser, fieldID);
		int mul_seedsItem = 0;
		int skipedItems = 0;
		while (true) {
			if(cacheParser.next() == 3&& cacheParser.equalsName("pivotField"))
				break;
			if (cacheParser.getEventType() == 2) {
				if (cacheParser.equalsName("item")) {
					Object[] item_sub_indexes = readItem(cacheParser);
					int bgn = ((int[])item_sub_indexes[0])[1];
					if(dbubt!=-1||bgn!=-1){
						valueItems.add(item_sub_indexes);
						dbubt = bgn;
					}
					// Items with a t attribute are counted separately so the check below compares
					// only value items.
					if(cacheParser.getAttributeValue("t")!=null)
						mul_seedsItem++;
					skipedItems++;
				} else if (cacheParser.equalsName("autoSortScope")){
					tot_shi = readAutoSortScope(cacheParser);
				} else if(cacheParser.equalsName("extLst")&&cacheParser.getDepth()==4){
					// Only an extLst at depth 4, directly under this pivotField, is searched for
					// fillDownLabels.
					fd_ltTo[3] = readExtFillDown(cacheParser, fd_ltTo[3]);
				}
			} else if(cacheParser.equalsName("items")&&cacheParser.getEventType()==3){
				if(isChecked){
					// Checked fields fail when the cache has no shared items, or when the value
					// items differ in count; a cache count of 3 passes with 3 plain items plus one
					// default.
					if (itemsAmount == 0) {
							return true;
					}
					if(itemsAmount!=skipedItems-mul_seedsItem){
						return true;
					}
				}
			}
		}
		//valueItems
		int n_item_id = -1;
		// Items are stored as an array of [states, name] pairs, or -1 when none were kept.
		if(valueItems.size()>0)
			n_item_id = doors.indexOfAll(valueItems.toArray());
		int[] dr_Idx = null;
		if(defaultSubtitems!=null){
			if(defaultSubtitems.size()==0)
				dr_Idx = new int[]{};
			else
				dr_Idx = defaultSubtitems.toArray();
			defaultSubtitems.clear();
			defaultSubtitems = null;
		} else {
			// With no subtotal list, the field stores {-1} and sets flag bit 3.
			dr_Idx = new int[]{-1};
			fd_ltTo[3] = ((Integer)fd_ltTo[3]).intValue() | (1 << 3);
		}
		fd_ltTo[1] = dr_Idx;
		fd_ltTo[9] = n_item_id<0?null:Integer.valueOf(n_item_id);
		fd_ltTo[11] = tot_shi;
		// The field record stores its own index and is appended in field order for the filters
		// step.
		n_item_id = doors.indexOfAll(fd_ltTo);
		doors.setValueAt(n_item_id, 0, n_item_id);
		pivotFieldIds.add(n_item_id);
		return false;
	}
	 
	/**
	 * Scans the extLst until a nested pivotField start tag; if the extLst ends first, the flags
	 * are returned unchanged. fillDownLabels="1" sets bit 17.
	 */
	private int readExtFillDown(KXmlParser parser,Object fd_ltTo) throws Exception{
		int awaking = (Integer)fd_ltTo;
		while(true){
			if(parser.next()==3 && parser.equalsName("extLst"))
				return awaking;
			if(parser.getEventType()==2 && parser.equalsName("pivotField"))
				break;
		}
		if(NumberParser.parseInt(parser.getAttributeValue("fillDownLabels"), 0)==1){
			return awaking | (1 << 17);
		}
		return awaking;
	}
	
	/**
	 * Returns the field record skeleton: axis code, flags, caption, format type and text, sort
	 * code, and an optional autoShow filter list in slot 12. readPivotField fills slots 1, 9 and
	 * 11 and may change slot 3.
	 */
	private Object[] readFieldAttributes(KXmlParser parser,int id_field){
		int cl_rows = 0;
		String axis = parser.getAttributeValue("axis");
		if("1".equalsIgnoreCase(axis))
			cl_rows = 0;
		else if("axisPage".equalsIgnoreCase(axis))
			cl_rows = 1;
		else if("axisRow".equalsIgnoreCase(axis))
			cl_rows = 2;
		else if("axisCol".equalsIgnoreCase(axis))
			cl_rows = 3;
		String const_items = parser.getAttributeValue("name");
		int frcln = 0;
		String fmlinf = null;
		String currentField_id = parser.getAttributeValue("sortType");
		// No sortType gives 0, "ascending" gives 1, and any other value such as descending or
		// manual gives 2.
		int sort_type= 1;
		int ascending = 0;
		if(currentField_id==null){//it is default
			sort_type = 0;
		} else if("ascending".equalsIgnoreCase(currentField_id)){
			ascending = 1;
		}
		int frcls = 0;
		if(sort_type!=0&&ascending!=0){
			frcls = 1;
		} else if(sort_type!=0&&ascending==0){
			frcls = 2;
		}
		IntList abcArr = null;
		// autoShow is stored as a filter record of type 1 ranked by rankBy, keeping itemPageCount
		// items (default 10); an absent topAutoShow sets the first FieldFilterInfo argument to
		// true.
		if (parser.getAttributeValue("autoShow")!=null){//read autoShow as a top/bottom filter
			boolean isAutoShow = parser.getAttributeValue("topAutoShow")==null;
			int itemPageCount = NumberParser.parseInt(parser.getAttributeValue("itemPageCount"), 10);
			int rankBy = NumberParser.parseInt(parser.getAttributeValue("rankBy"), 0);
			FieldFilterInfo f = new FieldFilterInfo(isAutoShow, itemPageCount,
					false, 0, "", false, 0, "", null);
			int coindtion_id = doors.indexOfAll(new Object[] { 0,// base
					id_field,// idxRefer
					1,// Type
					0,
					rankBy,           
					-1,
					"",// Label_1
					"",// Label_2
					f.saveState(doors)
					});
			doors.setValueAt(coindtion_id, 0, coindtion_id);
			abcArr = new IntList();
			abcArr.add(coindtion_id);
		} 
		int randBackGrund = NumberParser.parseInt(parser.getAttributeValue("insertPageBreak"), 0);
		int unks = NumberParser.parseInt(parser.getAttributeValue("outline"), 1);
		int unlstp = NumberParser.parseInt(parser.getAttributeValue("compact"), 1);
		// outline="0" forces the compact bit off too.
		if(unks==0)
			unlstp = 0;
    	int isRotate = NumberParser.parseInt(parser.getAttributeValue("insertBlankRow"), 0);
    	// Bits: 0 compact, 1 outline, 2 dataField, 4 to 7 drag targets, 8 includeNewItemsInFilter,
    	// 9 insertBlankRow, 10 insertPageBreak, 11 measureFilter, 12 nonAutoSortDefault, 13
    	// showAll, 14 subtotalTop, 15 dragOff, 16 showDropDown, 18 multipleItemSelectionAllowed.
    	// All defaults give 24819.
    	int rand_id = unlstp|(unks<<1)|(NumberParser.parseInt(parser.getAttributeValue("dataField"), 0)<<2);
    	
    	int emptyComp = NumberParser.parseInt(parser.getAttributeValue("subtotalTop"), 1);
    	rand_id = rand_id|((emptyComp)<<14)|(NumberParser.parseInt(parser.getAttributeValue("dragToCol"), 1)<<4)
    	| (NumberParser.parseInt(parser.getAttributeValue("dragToData"), 1)<<5)
    	| (NumberParser.parseInt(parser.getAttributeValue("dragToPage"), 1)<<6)
    	| (NumberParser.parseInt(parser.getAttributeValue("dragToRow"), 1)<<7)
    	| (NumberParser.parseInt(parser.getAttributeValue("includeNewItemsInFilter"), 0)<<8)
    	| (isRotate<<9)
    	| (randBackGrund<<10)
    	| (NumberParser.parseInt(parser.getAttributeValue("measureFilter"), 0)<<11)
    	| (NumberParser.parseInt(parser.getAttributeValue("nonAutoSortDefault"), 0)<<12)
    	| (NumberParser.parseInt(parser.getAttributeValue("showAll"), 1)<<13)
    	| (NumberParser.parseInt(parser.getAttributeValue("dragOff"), 0)<<15)
    	| (NumberParser.parseInt(parser.getAttributeValue("showDropDown"), 0)<<16)
    	| (NumberParser.parseInt(parser.getAttributeValue("multipleItemSelectionAllowed"), 0)<<18);
    	
    	
    	currentField_id = parser.getAttributeValue("numFmtId");
   		if (currentField_id == null) {
   			currentField_id = "0";
   		}
   		// A missing numFmtId uses the format stored under "0".
   		fmlinf = (String) numFormats.get(currentField_id);
   		frcln = CellTextUtil.getFormatType(fmlinf);
		return new Object[] { 0,// base
			null,// subtotals
			cl_rows,// axis
			rand_id,// rand
			const_items,// cap
			frcln,// fmt
			fmlinf,// fmlinf
			frcls,// sort
			null,
			null,// items
			-1,
			null,// auto sort scope
			abcArr==null?null:abcArr.toArray(),
			0,
			-1
		};
	}
	
	/**
	 * Returns the first x value plus one, so v="0" gives 1 and 0 means no scope. It returns at
	 * that x, leaving the rest of the subtree to readPivotField's loop, which ignores those tags.
	 */
	private int readAutoSortScope(KXmlParser cacheParser)
			throws Exception {
		while (true) {
			if (cacheParser.next() == 3
					&& cacheParser.equalsName("autoSortScope"))
				break;
			if (cacheParser.getEventType() == 2) {
				if (cacheParser.equalsName("x")) {
					return NumberParser.toInt(cacheParser.getAttributeValue("v"))+1;
				}
			}
		}
		return 0;
	}
	
	/**
	 * State bits: f bit 0, h bit 1, s bit 2, sd bit 3 (default 1), m bit 4, so a plain item gives
	 * 8 and h="1" gives 10. Slot 1 holds the subtotal code (-2 when untyped) and slot 2 the x
	 * index (-1 when absent).
	 */
	private Object[] readItem(KXmlParser cacheParser){
		Object[] fact = new Object[2];
		int[] states = new int[3];
		String stus = cacheParser.getAttributeValue("f");
		int dct = NumberParser.parseInt(stus, 0);
		dct = dct | (NumberParser.parseInt(
				cacheParser.getAttributeValue("h"), 0)<<1)//2
				| (NumberParser.parseInt(
				cacheParser.getAttributeValue("s"), 0)<<2)//3
				| (NumberParser.parseInt(
				cacheParser.getAttributeValue("sd"), 1)<<3)//4
				| (NumberParser.parseInt(
				cacheParser.getAttributeValue("m"), 0)<<4);//5
		states[0] = dct;
		states[1] = parseSubtotal(cacheParser.getAttributeValue("t"),false);
		states[2] = NumberParser.parseInt(
				cacheParser.getAttributeValue("x"), -1);
		fact[0] = states;
		fact[1] = cacheParser.getAttributeValue("n");
		stus = cacheParser.getAttributeValue("t");
		// Typed items other than "default" add their subtotal code to the field's list.
		if(stus!=null&&!stus.equals("default")){
			if(defaultSubtitems==null)
				defaultSubtitems = new IntList();
			defaultSubtitems.add(parseSubtotal(stus,false));
		}
		return fact;
	}
	
	/**
	 * With needtogo true, as for data fields, null means sum (0) and "count" means countA (1).
	 * With needtogo false, as for items, null gives -2 and "count" gives 6.
	 */
	private int parseSubtotal(String subtotal,boolean needtogo){
		if ("default".equalsIgnoreCase(subtotal)) {
			return -1;
		} else if ("sum".equalsIgnoreCase(subtotal) || (subtotal==null&& needtogo))// a missing subtotal means sum
			return 0;
		else if ("countA".equalsIgnoreCase(subtotal) || ("count".equalsIgnoreCase(subtotal) && needtogo))
			return 1;
		else if ("avg".equalsIgnoreCase(subtotal)
				|| "average".equalsIgnoreCase(subtotal))
			return 2;
		else if ("max".equalsIgnoreCase(subtotal))
			return 3;
		else if ("min".equalsIgnoreCase(subtotal))
			return 4;
		else if ("product".equalsIgnoreCase(subtotal))
			return 5;
		else if ("count".equalsIgnoreCase(subtotal)
				|| "countNums".equalsIgnoreCase(subtotal))
			return 6;
		else if ("stdDev".equalsIgnoreCase(subtotal))
			return 7;
		else if ("stdDevP".equalsIgnoreCase(subtotal))
			return 8;
		else if ("var".equalsIgnoreCase(subtotal))
			return 9;
		else if ("varP".equalsIgnoreCase(subtotal))
			return 10;
		else
			return -2;
	}
	 
	 /**
	  * After this, parseTableDefinition returns at its cache check because cacheIndexes is null,
	  * and a later parseCacheDefinition starts a new index map.
	  */
	 public void release(){
		 if(cacheIndexes!=null)
			 cacheIndexes = null;
		 if(numFormats!=null){
			numFormats.clear();
			numFormats = null;
		 }
		if(cacheData!=null){
			cacheData.clear();
			cacheData = null;
		}
		if(pivotCacheBinds!=null){
			pivotCacheBinds = null;
		}
		if(pivotCaches!=null){
			pivotCaches.clear();
			pivotCaches = null;
		}
		if(itemCountMap!=null){
			itemCountMap.clear();
			itemCountMap = null;
		}
		if(discreteItemIdxsColloection!=null){
			discreteItemIdxsColloection.clear();
			discreteItemIdxsColloection = null;
		}
		if(groupVectorMap!=null){
			groupVectorMap.clear();
			groupVectorMap = null;
		}
		if(groupedFields!=null){
			groupedFields.clear();
			groupedFields = null;
		}
		if(fieldGroupMap!=null){
			fieldGroupMap.clear();
			fieldGroupMap = null;
		}
	 }
}
