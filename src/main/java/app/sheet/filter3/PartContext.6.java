package app.sheet.filter3;

import game.commonkit.DocumentFileKit;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.IntObjectTable;
import emo.doors.LongObjectTable;
import emo.spreadsheet.SheetContent;
import emo.spreadsheet.Workbook;
import app.style2.WpDocument;
import app.numfmt.NumberParser;
import app.format2.CellRange2;
import app.format2.IntList;
import app.export.html.MailCallback;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.calc.formula.eval.FormulaEvaluator;
import formula.eval.FunctionRegistry;
import app.sheet.edit2.TrackChanges;
import app.names.CellRangeObject;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

public class PartContext implements MailCallback {
	private DrawingContext context;
	private Relationships relations;
	private Workbook workbook;
	private SheetContent sheet;
	private Document2 document;
	private CellRange2 cellRef;
	private Hashtable indexTable;
	private Hashtable valueTable;
	private LongObjectTable longTable;
	private Vector itemList;
	private Vector pendingList;
	private WpDocument dataRangeHelper;
	private AttrTable attrTable;
	private int currentIndex;
	private boolean enabled;
	private boolean pending;
	private IntObjectTable calcChain;
	private int defaultPosition = 1;
	private boolean abortRequested;
	private Object[][] cellData;
	private HashMap extraMap;

	private void loadHeaders() throws Exception {
		String headersPath = context.findPartByTarget(relations,
				"http://schemas.openxmlformats.org/officeDocument/2006/relationships/revisionHeaders",
				"application/vnd.openxmlformats-officedocument.spreadsheetml.revisionHeaders+xml",
				"xl/");
		if (headersPath == null) {
			return;
		}
		Relationships headerRels = context.readRelationshipsOf(headersPath);
		if (headerRels == null || !headerRels.hasRelationships()) {
			return;
		}
		KXmlParser parser = new KXmlParser();
		parser.setInput(new FileInputStream(headersPath), "UTF-8");
		workbook.dirty2 = true;
		calcChain = new IntObjectTable();
		while (parser.next() != 1) {
			if (parser.getEventType() == 2 && parser.equalsName("header")) {
				String headerId = parser.getAttributeValueINS("id");
				if (headerId == null || headerId.length() == 0) {
					continue;
				}
				String revisionPath = headerRels.getTargetById(headerId);
				if (revisionPath == null) {
					continue;
				}
				String baseDir = String.valueOf(context.extractDir);
				String revisionFilePath = new StringBuilder(baseDir).append("xl/").append("revisions").append("/").append(revisionPath.substring(revisionPath.indexOf("/") + 1)).toString();
				if (!isInsideFolder(baseDir, revisionFilePath)) {
					continue;
				}
				readRevisionFile(parser, revisionFilePath);
			}
			if (abortRequested) {
				return;
			}
		}
		parser.close();
		calcChain.clear();
		calcChain = null;
	}

	private static boolean isInsideFolder(String baseDir, String path) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return new File(path).getCanonicalPath().startsWith(base);
	}

	private void readRevisionFile(KXmlParser kXmlParser, String revisionFilePath) throws Exception {
		if(!DocumentFileKit.isExistingFile(revisionFilePath)){
			return;
		}

		String userName = kXmlParser.getAttributeValue("userName");
		String[] dt = splitDateTime(FormulaEvaluator.evaluateNumberWith(kXmlParser.getAttributeValue("dateTime").replaceAll("T", " "), workbook.getActiveSheet(), 2));

		int minRid = NumberParser.parseInt(kXmlParser.getAttributeValue("minRId"), -1);
		int maxRid = NumberParser.parseInt(kXmlParser.getAttributeValue("maxRId"), -1);

		IntList reviewed = null;
		while (kXmlParser.next() != 3 || !kXmlParser.equalsName("header")) {
			int eventType = kXmlParser.getEventType();
			if (eventType != 2) {
				continue;
			}
			if (kXmlParser.equalsName("reviewedList")) {
				String count = kXmlParser.getAttributeValue("count");
				if (count != null) {
					reviewed = new IntList(NumberParser.toInt(kXmlParser.getAttributeValue("count")));
				}
			} else if (kXmlParser.equalsName("reviewed")) {
				if (reviewed == null) {
					reviewed = new IntList();
				}
				reviewed.add(NumberParser.toInt(kXmlParser.getAttributeValue("rId")));
			}
		}

		KXmlParser kXmlParser2 = new KXmlParser();
		kXmlParser2.setInput(new FileInputStream(revisionFilePath), "UTF-8");
		while (kXmlParser2.next() != 1) {
			if (kXmlParser2.getEventType() == 2) {
				if (kXmlParser2.equalsName("rcc")) {
					int rId = NumberParser.parseInt(kXmlParser2.getAttributeValue("rId"), -1);
					boolean isRevised = false;
					if (reviewed != null && reviewed.contains(rId)) {
						isRevised = true;
					}
					String ua = kXmlParser2.getAttributeValue("ua");
					if (ua != null && ("true".equals(ua) || "1".equals(ua))) {
						continue;
					}
					if (rId == -1 || ((minRid != -1 && rId < minRid) || (maxRid != -1 && rId > maxRid))) {
						continue;
					}
					readCellChange(kXmlParser2, userName, dt, isRevised, rId);
				} else if (kXmlParser2.equalsName("rm")) {
					int rId = NumberParser.parseInt(kXmlParser2.getAttributeValue("rId"), -1);
					boolean isRevised = false;
					if (reviewed != null && reviewed.contains(rId)) {
						isRevised = true;
					}
					String ua = kXmlParser2.getAttributeValue("ua");
					if (ua != null && ("true".equals(ua) || "1".equals(ua))) {
						continue;
					}
					if (rId == -1 || ((minRid != -1 && rId < minRid) || (maxRid != -1 && rId > maxRid))) {
						continue;
					}
					readMoveRange(kXmlParser2, userName, dt, isRevised, rId);
				} else if (kXmlParser2.equalsName("rrc")) {
					int rId = NumberParser.parseInt(kXmlParser2.getAttributeValue("rId"), -1);
					boolean isRevised = false;
					if (reviewed != null && reviewed.contains(rId)) {
						isRevised = true;
					}
					String ua = kXmlParser2.getAttributeValue("ua");
					if (ua != null && ("true".equals(ua) || "1".equals(ua))) {
						continue;
					}
					if (rId == -1 || ((minRid != -1 && rId < minRid) || (maxRid != -1 && rId > maxRid))) {
						continue;
					}
					readRowColChange(kXmlParser2, userName, dt, isRevised, rId);
				} else if (kXmlParser2.equalsName("rcft")) {
					String ua = kXmlParser2.getAttributeValue("ua");
					if (ua != null && ("true".equals(ua) || "1".equals(ua))) {
						int rId = NumberParser.parseInt(kXmlParser2.getAttributeValue("rId"), -1);
						if (calcChain.get(rId) != null) {
							int id = ((Integer) calcChain.get(rId)).intValue();
							Object change = workbook.findObject(0, 20, id);
							if (change != null && change instanceof CellRangeObject) {
								CellRangeObject range = (CellRangeObject) change;
								range.setAccepted(true);
								range.setHidden(true);
								range.setPending(false);
							}
						}
					}
				}
			}
			if (!abortRequested) {
				continue;
			}
			return;
		}
		kXmlParser2.close();
	}

	private String[] splitDateTime(double dNum) {
		int iNum = (int) dNum;
		int[] ymd = FunctionRegistry.toDateParts(iNum);
		iNum = (int) Math.round((dNum - iNum) * 86400.0D);
		int h = iNum / 3600;
		int min = iNum % 3600 / 60;
		StringBuffer sb = new StringBuffer();
		sb.append(ymd[0]).append('-').append(ymd[1] < 10 ? new StringBuilder("0").append(ymd[1]).toString() : Integer.valueOf(ymd[1])).append('-').append(ymd[2] < 10 ? new StringBuilder("0").append(ymd[2]).toString() : Integer.valueOf(ymd[2]));
		String date = sb.toString();
		sb.setLength(0);
		sb.append(h < 10 ? new StringBuilder("0").append(h).toString() : Integer.valueOf(h));
		sb.append(':');
		sb.append(min < 10 ? new StringBuilder("0").append(min).toString() : Integer.valueOf(min));
		String time = sb.toString();
		return new String[] { date, time };
	}

	private void readCellChange(KXmlParser kXmlParser, String author, String[] dt, boolean isRevised, int index) throws Exception {
		CellRange range = null;
		int sId = NumberParser.parseInt(kXmlParser.getAttributeValue("sId"), -1);
		if (sId == -1) {
			return;
		}

		Object newValue = null;
		Object oldValue = null;
		String oldValueAsString = "<\u7a7a\u767d>";
		String newValueAsString = "<\u7a7a\u767d>";

		while (kXmlParser.next() != 3 || !kXmlParser.equalsName("rcc")) {
			if (kXmlParser.getEventType() == 2) {
				if (kXmlParser.equalsName("nc")) {
					CellRange2 cr = toRange(kXmlParser.getAttributeValue("r"));
					if (cr != null) {
						range = new CellRange(cr.startRow, cr.startColumn, cr.endRow == -1 ? cr.startRow : cr.endRow, cr.endColumn == -1 ? cr.startColumn : cr.endColumn);
					}
					Object[] values = readCellValue(kXmlParser, "nc");
					if (values[0] != null) {
						newValueAsString = (String) values[0];
					}
					newValue = values[1];
				} else if (kXmlParser.equalsName("oc")) {
					if (range == null) {
						CellRange2 cr = toRange(kXmlParser.getAttributeValue("r"));
						if (cr != null) {
							range = new CellRange(cr.startRow, cr.startColumn, cr.endRow == -1 ? cr.startRow : cr.endRow, cr.endColumn == -1 ? cr.startColumn : cr.endColumn);
						}
					}
					Object[] values = readCellValue(kXmlParser, "oc");
					if (values[0] != null) {
						oldValueAsString = (String) values[0];
					}
					oldValue = values[1];
				}
			}
		}

		if (range == null) {
			return;
		}

		CellRangeObject attr = new CellRangeObject(sId, -1, this.defaultPosition, isRevised, false, isRevised, dt[0], dt[1], author, "\u4fee\u8ba2\u5355\u5143\u683c", newValueAsString, oldValueAsString, null, range, null, newValue, oldValue, this.workbook);
		int changeIndex = TrackChanges.addRevision(this.workbook, attr, !this.context.checked);
		if (changeIndex < 0) {
			this.abortRequested = true;
			return;
		}
		this.calcChain.put(index, Integer.valueOf(changeIndex));

		// Tag every cell of the changed range with the revision index.
		int row1 = range.startRow();
		int row2 = range.endRow();
		int col1 = range.startColumn();
		int col2 = range.endColumn();
		int row;
		for (row = row1; row <= row2; row++) {
			for (int col = col1; col <= col2; col++) {
				this.workbook.getSheetById(sId).setCellAttribute(row, col, 16249, changeIndex);
			}
		}
		this.defaultPosition++;
	}

	private Object[] readCellValue(KXmlParser kXmlParser, String tag) throws Exception {
		String t = kXmlParser.getAttributeValue("t");
		Object[] value = new Object[2];
		while (kXmlParser.next() != 3 || !kXmlParser.equalsName(tag)) {
			if (kXmlParser.getEventType() == 2) {
				if (kXmlParser.equalsName("is") && "inlineStr".equalsIgnoreCase(t)) {
					Object o = parseRichText(kXmlParser, "is");
					if (o instanceof Object[]) {
						String s = "";
						for (int i = 0; i < ((Object[]) o).length; i++) {
							if (((Object[]) o)[i] != null) {
								s = s.concat(((Object[]) ((Object[]) o)[i])[1].toString());
							}
						}
						value[1] = s;
						value[0] = s;
					} else if (o instanceof String) {
						value[0] = o.toString();
						value[1] = value[0];
					}
				} else if (kXmlParser.equalsName("v") && "b".equalsIgnoreCase(t) && kXmlParser.next() == 4) {
					if ("0".equals(kXmlParser.getText()) || "false".equals(kXmlParser.getText())) {
						value[0] = "false";
						value[1] = Boolean.valueOf(false);
					} else {
						value[0] = "true";
						value[1] = Boolean.valueOf(true);
					}
				} else if (kXmlParser.equalsName("v") && "e".equalsIgnoreCase(t) && kXmlParser.next() == 4) {
					value[1] = parseErrorCode(kXmlParser.getText());
					value[0] = value[1].toString();
				} else if (kXmlParser.equalsName("v") && kXmlParser.next() == 4) {
					value[0] = kXmlParser.getText();
					double num = NumberParser.parseDouble((String) value[0], 0.0D);
					if ((long) num == num) {
						value[1] = Long.valueOf((long) num);
					} else {
						value[1] = Double.valueOf(num);
					}
				} else if (kXmlParser.equalsName("f") && kXmlParser.next() == 4) {
					value[0] = "=".concat(kXmlParser.getText());
					value[1] = FormulaEvaluator.evaluateReference((String) value[0], sheet, 0, 0);
				}
			}
		}
		return value;
	}

	private void readMoveRange(KXmlParser kXmlParser, String author, String[] dt, boolean isRevised, int index) throws Exception {
		CellRange sourceRange = null;
		CellRange destRange = null;

		int sId = NumberParser.parseInt(kXmlParser.getAttributeValue("sheetId"), -1);
		if (sId == -1) {
			return;
		}
		int sourceSheetId = NumberParser.parseInt(kXmlParser.getAttributeValue("sourceSheetId"), -1);
		if (sourceSheetId == -1) {
			sourceSheetId = sId;
		}

		CellRange2 destinationPos = toRange(kXmlParser.getAttributeValue("destination"));
		if (destinationPos != null) {
			destRange = new CellRange(destinationPos.startRow, destinationPos.startColumn, destinationPos.endRow == -1 ? destinationPos.startRow : destinationPos.endRow, destinationPos.endColumn == -1 ? destinationPos.startColumn : destinationPos.endColumn);
		} else {
			destRange = null;
		}

		CellRange2 sourcePos = toRange(kXmlParser.getAttributeValue("source"));
		if (sourcePos != null) {
			sourceRange = new CellRange(sourcePos.startRow, sourcePos.startColumn, sourcePos.endRow == -1 ? sourcePos.startRow : sourcePos.endRow, sourcePos.endColumn == -1 ? sourcePos.startColumn : sourcePos.endColumn);
		} else {
			sourceRange = null;
		}

		if (destRange == null || sourceRange == null) {
			return;
		}

		CellRangeObject attr = new CellRangeObject(sourceSheetId, sId == sourceSheetId ? -1 : sId, this.defaultPosition, isRevised, false, isRevised, dt[0], dt[1], author, "\u79fb\u52a8\u8303\u56f4", null, null, null, sourceRange, destRange, null, null, this.workbook);
		int changeIndex = TrackChanges.addRevision(this.workbook, attr, !this.context.checked);
		if (changeIndex < 0) {
			this.abortRequested = true;
			return;
		}
		this.calcChain.put(index, Integer.valueOf(changeIndex));

		int row1 = sourceRange.startRow();
		int row2 = sourceRange.endRow();
		int col1 = sourceRange.startColumn();
		int col2 = sourceRange.endColumn();
		int row;
		for (row = row1; row <= row2; row++) {
			for (int col = col1; col <= col2; col++) {
				this.workbook.getSheetById(sourceSheetId).setCellAttribute(row, col, 16249, changeIndex);
			}
		}

		int row1_d = destRange.startRow();
		int row2_d = destRange.endRow();
		int col1_d = destRange.startColumn();
		int col2_d = destRange.endColumn();
		for (row = row1_d; row <= row2_d; row++) {
			for (int col = col1_d; col <= col2_d; col++) {
				this.workbook.getSheetById(sId).setCellAttribute(row, col, 16249, changeIndex);
			}
		}

		this.defaultPosition++;
	}

	private void readRowColChange(KXmlParser kXmlParser2, String userName, String[] dt, boolean isRevised, int index) throws Exception {
		CellRange range = null;

		int sId = NumberParser.parseInt(kXmlParser2.getAttributeValue("sId"), -1);
		if (sId == -1) {
			return;
		}
		CellRange2 pos = toRange(kXmlParser2.getAttributeValue("ref"));
		if (pos != null) {
			range = new CellRange(pos.startRow, pos.startColumn, pos.endRow == -1 ? pos.startRow : pos.endRow, pos.endColumn == -1 ? pos.startColumn : pos.endColumn);
		} else {
			range = null;
		}
		if (range == null) {
			return;
		}

		String opr = kXmlParser2.getAttributeValue("action");
		String typeName3 = null;
		if ("insertRow".equals(opr)) {
			typeName3 = "\u63d2\u5165\u884c";
		} else if ("deleteRow".equals(opr)) {
			typeName3 = "\u5220\u9664\u884c";
		} else if ("insertCol".equals(opr)) {
			typeName3 = "\u63d2\u5165\u5217";
		} else if ("deleteCol".equals(opr)) {
			typeName3 = "\u5220\u9664\u5217";
		} else {
			return;
		}

		CellRangeObject moveRangeAttr = new CellRangeObject(sId, -1, this.defaultPosition, isRevised, false, isRevised, dt[0], dt[1], userName, typeName3, null, null, null, range, null, null, null, this.workbook);
		int changeIndex = TrackChanges.addRevision(this.workbook, moveRangeAttr, !this.context.checked);
		if (changeIndex < 0) {
			this.abortRequested = true;
			return;
		}
		this.calcChain.put(index, Integer.valueOf(changeIndex));

		// Row changes are marked in column 0, column changes in row 0.
		if ("\u63d2\u5165\u884c".equals(typeName3) || "\u5220\u9664\u884c".equals(typeName3)) {
			int row1 = range.startRow();
			int row2 = range.endRow();
			for (int row = row1; row <= row2; row++) {
				this.workbook.getSheetById(sId).setCellAttribute(row, 0, 16249, changeIndex);
			}
		} else if ("\u63d2\u5165\u5217".equals(typeName3) || "\u5220\u9664\u5217".equals(typeName3)) {
			int col1 = range.startColumn();
			int col2 = range.endColumn();
			for (int col = col1; col <= col2; col++) {
				this.workbook.getSheetById(sId).setCellAttribute(0, col, 16249, changeIndex);
			}
		}

		this.defaultPosition++;
	}

	private void loadSheetViews(String path) throws Exception {
		File pathFile = new File(path);
		if(pathFile == null || !pathFile.exists()){
			return;
		}
		int sheetType = 0;
		if (path.indexOf("xl/chartsheets/") != -1) {
			sheetType = 1;
		}
		KXmlParser kXmlParser = new KXmlParser();
		kXmlParser.setInput(new FileInputStream(path), "UTF-8");
		kXmlParser.next();
		while (kXmlParser.next() != 1) {
			if (kXmlParser.getEventType() == 2 && (kXmlParser.equalsName("sheetViews"))) {
				if (sheetType != 0) {
					readSheetZoom(kXmlParser);
				} else {
					readSheetViews(kXmlParser);
				}
				break;
			}
		}
		kXmlParser.close();
	}

}
