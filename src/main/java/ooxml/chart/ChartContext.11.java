package ooxml.chart;

import emo.chart.control.ChartControl;
import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.DocumentFileKit;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.WorkbookSource;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CellEditor2;
import app.chart.data.BorderEditor;
import app.chart.data.ChartUtil;
import chart.render.BitFields;
import app.dalsavia.AppState;
import app.format2.CellStyle2;
import app.attr.AdjustAttr;
import app.attr.SeriesRefAttr;
import app.core.io.Exporter;
import app.fileio.DocumentOpener;
import app.office.ooxml.ColorNames;
import app.sheet.filter3.ExportContext;
import app.tablestyle2.PresentationExporter;
import app.style.model.DocxPartWriter;
import app.office.util.BitFlags;
import app.office.util.EncoderFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.milato.Document;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

public class ChartContext {
	private String outputDir;
	private int chartId;
	private DoorData chartModel;
	private SheetModel2 workbook;
	private int dataType;
	private ExportContext chartContext;
	private PresentationExporter bgFill;
	private DocxPartWriter formatSource;
	private ISolidObject chartObject;
	private Namespace chartNamespace;
	private Namespace drawingNamespace;
	private Document document;
	private ChartControl chartControl;
	private int chartType;
	private int chartSubType;
	private int chartNumber;
	private int colorScheme2;
	private int seriesCount;
	private int[] seriesIds;
	private int[] pointIndexes;
	private boolean[] axisSecondary;
	private int defaultFormat;
	private HashMap cache;
	private int[] offsets;
	private HashMap axisElements;
	private int[] axisSubIds;
	private int fillType;
	private boolean autoColor;
	private int fillMode;
	private int borderMode;
	private int alphaBase;
	private boolean is3D;
	private int colorScheme;
	private int labelFlag;
	private String chartTitle;

	/**
	 * barDir is "col" for type 0 and "bar" for type 1. For types 10–12, subtypes 0–2 and 6 give
	 * "col", subtypes 3–5 give "bar", and other subtypes leave barDir without a val. grouping is
	 * indexed by chartSubType, which must lie within GROUPINGS.
	 */
	private Element writeBarChart(Element element, int n) throws Exception {
		Element element2 = this.addChildElement(element, "bar3DChart");
		Element element3 = this.addChildElement(element2, "barDir");
		if (this.chartType == 0) {
			this.setElementValue(element3, "col");
		} else if (this.chartType == 1) {
			this.setElementValue(element3, "bar");
		} else if (this.chartType > 9 && this.chartType < 13) {
			if (this.chartSubType >= 3 && this.chartSubType != 6) {
				if (this.chartSubType > 2 && this.chartSubType < 6) {
					this.setElementValue(element3, "bar");
				}
			} else {
				this.setElementValue(element3, "col");
			}
		}
		this.setElementValue(this.addChildElement(element2, "grouping"), ColorNames.GROUPINGS[this.chartSubType]);
		return element2;
	}

	private Element writeBubbleChart(Element element) throws Exception {
		return this.addChildElement(element, "bubbleChart");
	}

	/**
	 * The four parts are written in the order the chart schema's element sequence requires:
	 * view3D, floor, sideWall, backWall. Any exception stops the remaining parts and is discarded,
	 * so the elements already added stay in place.
	 */
	private void writeThreeDParts(Element element) {
		try {
			if (this.is3D) {
				this.writeView3D(element);
				this.writeFloor(element);
				this.writeSideWall(element);
				this.writeBackWall(element);
			}
		}
		catch (Exception exception) {}
	}

	private void writeView3D(Element element) throws Exception {
		Element element2 = this.addChildElement(element, "view3D");
		// Integer.MAX_VALUE is the "not set" result. The default is then 90 for type 13 subtypes 2
		// and 3, 30 for type 3, and 15 otherwise.
		int n = game.commonkit.CommonKit.getAttribute(this.chartModel, this.chartId, 196608, 58, -381, false);
		if (n == Integer.MAX_VALUE) {
			n = 15;
			if (this.chartType == 13) {
				if (this.chartSubType == 2 || this.chartSubType == 3) {
					n = 90;
				}
			} else if (this.chartType == 3) {
				n = 30;
			}
		}
		this.setElementValue(this.addChildElement(element2, "rotX"), Integer.toString(n));
		// hPercent is written when height is not automatic, and always for type 3 subtypes 1 and
		// 3.
		if (!this.isAutoHeight() || this.chartType == 3 && (this.chartSubType == 1 || this.chartSubType == 3)) {
			Element element3 = this.addChildElement(element2, "hPercent");
			n = game.commonkit.CommonKit.getAttribute(this.chartModel, this.chartId, 196608, 58, -100, false);
			if (n == Integer.MAX_VALUE) {
				n = 100;
			}
			this.setElementValue(element3, Integer.toString(n));
		}
		if (this.chartType == 3 && (this.chartSubType == 1 || this.chartSubType == 3)) {
			// labelFlag carries the rotY value and stays on the instance after this method. Type 3
			// subtypes 1 and 3 read it from a different attribute.
			this.labelFlag = game.commonkit.CommonKit.getIntAttribute(this.chartModel, this.chartId, 196608, 58, -126);
		} else {
			this.labelFlag = game.commonkit.CommonKit.getAttribute(this.chartModel, this.chartId, 196608, 58, -380, false);
		}
		if (this.labelFlag == Integer.MAX_VALUE) {
			// Unset defaults: layout mode 1 gives 340 only when originX is non-zero and originY is
			// within 3..6, otherwise 20. Type 13 subtypes 2/3 and type 3 subtypes 1/3 give 0.
			if (this.chartControl.getSurface().getSettings().getLayoutMode() == 1) {
				if (this.chartControl.getOriginX() != 0 && this.chartControl.getOriginY() >= 3 && this.chartControl.getOriginY() <= 6) {
					this.labelFlag = 340;
				} else {
					this.labelFlag = 20;
				}
			} else if (this.chartType == 13 && (this.chartSubType == 2 || this.chartSubType == 3) || this.chartType == 3 && (this.chartSubType == 1 || this.chartSubType == 3)) {
				this.labelFlag = 0;
			} else {
				this.labelFlag = 20;
			}
		}
		this.setElementValue(this.addChildElement(element2, "rotY"), Integer.toString(this.labelFlag));
		n = game.commonkit.CommonKit.getIntAttribute(this.chartModel, this.chartId, 196608, 58, -379);
		// Values outside 20..2000 fall back to 100, so a stored 10 and a stored 2500 both give
		// depthPercent 100.
		if (n < 20 || n > 2000) {
			n = 100;
		}
		this.setElementValue(this.addChildElement(element2, "depthPercent"), Integer.toString(n));
		int n2 = 0;
		if (this.isRightAngleAxes()) {
			n2 = 1;
		}
		this.setElementValue(this.addChildElement(element2, "rAngAx"), ColorNames.BOOLEANS[n2]);
		if (!this.isRightAngleAxes()) {
			n = game.commonkit.CommonKit.getAttribute(this.chartModel, this.chartId, 196608, 58, -69, false);
			if (n == Integer.MAX_VALUE) {
				// An unset perspective defaults to 15 for subtype 6, type 5, or type 13 subtypes 0
				// and 1, and to 0 otherwise. An explicit value on type 3 is forced to 0.
				if (this.chartSubType != 6 && this.chartType != 5 && (this.chartType != 13 || this.chartSubType != 0 && this.chartSubType != 1)) {
					n = 0;
				} else {
					n = 15;
				}
			} else if (this.chartType == 3) {
				n = 0;
			}
			// The stored value is doubled on output, so a stored 15 is written as "30". This
			// element is only written when the axes are not right-angled.
			this.setElementValue(this.addChildElement(element2, "perspective"), Integer.toString(n * 2));
		}
	}

	/**
	 * Reads bit 0 of the flags word. An unset word counts as automatic height.
	 */
	private boolean isAutoHeight() {
		int n = game.commonkit.CommonKit.getAttribute(this.chartModel, this.chartId, 196608, 58, -103, false);
		if (n == Integer.MAX_VALUE) {
			return true;
		}
		if ((n & 1) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Reads bit 1 of the same flags word that isAutoHeight reads. When the word is unset, the
	 * default is right-angled only for originY below 6 and types other than 13, type 5 subtype 3,
	 * and type 3 subtypes 1/3.
	 */
	private boolean isRightAngleAxes() {
		int n = game.commonkit.CommonKit.getAttribute(this.chartModel, this.chartId, 196608, 58, -103, false);
		if (n == Integer.MAX_VALUE) {
			if (this.chartControl.getOriginY() < 6 && this.chartType != 13 && (this.chartType != 5 || this.chartSubType != 3) && (this.chartType != 3 || this.chartSubType != 1 && this.chartSubType != 3)) {
				return true;
			}
			return false;
		}
		if ((n >> 1 & 1) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * With auto color and no explicit indexed fill (-1 or 0), the palette fill for element 37 is
	 * used. Otherwise a non-zero fill is written from its index, or as 808080 when no index
	 * exists. The border follows the same auto-color test. Floor uses 37, back wall 38, side wall
	 * 39.
	 */
	private void writeFloor(Element element) throws Exception {
		Element element2 = this.addChildElement(element, "floor");
		this.setElementValue(this.addChildElement(element2, "thickness"), ColorNames.BOOLEANS[0]);
		int n = game.commonkit.CommonKit.getIntAttribute(this.chartModel, this.chartId, 262144, 68, -210);
		int n2 = game.commonkit.CommonKit.getAttributeIndex(this.chartModel, this.chartId, 262144, 68);
		int n3 = game.commonkit.CommonKit.getIndexedAttribute(this.chartModel, 268435479, n2, -210);
		if (this.autoColor && (n3 == -1 || n3 == 0)) {
			Object[] objectArray = new Object[3];
			this.writeFill(element2, BitFields.getFillPaint(this.fillType, 37, null, objectArray), objectArray);
		} else if (n != 0) {
			if (n2 == -1) {
				this.writeFillProperties(element2, "808080");
			} else {
				this.writeFillIndex(element2, n2);
			}
		}
		int n4 = game.commonkit.CommonKit.getAttributeIndex(this.chartModel, this.chartId, 262144, 74);
		int n5 = game.commonkit.CommonKit.getIndexedAttribute(this.chartModel, 268435487, n4, -155);
		if (this.autoColor && (n5 == -1 || n5 == 0)) {
			this.writeBorder(element2, 0, BitFields.getLineColor(this.fillType, 37), BitFields.getLineWidth(this.fillType, 37));
		} else {
			this.writeNoLine(element2, n4);
		}
	}

	private void writeSideWall(Element element) throws Exception {
		Element element2 = this.addChildElement(element, "sideWall");
		this.setElementValue(this.addChildElement(element2, "thickness"), ColorNames.BOOLEANS[0]);
		int n = game.commonkit.CommonKit.getIntAttribute(this.chartModel, this.chartId, 262144, 69, -210);
		int n2 = game.commonkit.CommonKit.getAttributeIndex(this.chartModel, this.chartId, 262144, 69);
		int n3 = game.commonkit.CommonKit.getIndexedAttribute(this.chartModel, 268435479, n2, -210);
		if (this.autoColor && (n3 == -1 || n3 == 0)) {
			Object[] objectArray = new Object[3];
			this.writeFill(element2, BitFields.getFillPaint(this.fillType, 39, null, objectArray), objectArray);
		} else if (n != 0) {
			if (n2 == -1) {
				this.writeFillProperties(element2, "808080");
			} else {
				this.writeFillIndex(element2, n2);
			}
		}
		int n4 = game.commonkit.CommonKit.getAttributeIndex(this.chartModel, this.chartId, 262144, 75);
		int n5 = game.commonkit.CommonKit.getIndexedAttribute(this.chartModel, 268435487, n4, -155);
		if (this.autoColor && (n5 == -1 || n5 == 0)) {
			this.writeBorder(element2, 0, BitFields.getLineColor(this.fillType, 39), BitFields.getLineWidth(this.fillType, 39));
		} else {
			this.writeNoLine(element2, n4);
		}
	}

	/**
	 * Unlike floor and side wall, a back wall without auto color always writes its indexed fill,
	 * with no zero check and no 808080 fallback.
	 */
	private void writeBackWall(Element element) throws Exception {
		Element element2 = this.addChildElement(element, "backWall");
		this.setElementValue(this.addChildElement(element2, "thickness"), ColorNames.BOOLEANS[0]);
		int n = game.commonkit.CommonKit.getAttributeIndex(this.chartModel, this.chartId, 262144, 19);
		int n2 = game.commonkit.CommonKit.getIndexedAttribute(this.chartModel, 268435479, n, -210);
		if (this.autoColor && (n2 == -1 || n2 == 0)) {
			Object[] objectArray = new Object[3];
			this.writeFill(element2, BitFields.getFillPaint(this.fillType, 38, null, objectArray), objectArray);
		} else {
			this.writeFillIndex(element2, n);
		}
		int n3 = game.commonkit.CommonKit.getAttributeIndex(this.chartModel, this.chartId, 262144, 27);
		int n4 = game.commonkit.CommonKit.getIndexedAttribute(this.chartModel, 268435487, n3, -155);
		if (this.autoColor && (n4 == -1 || n4 == 0)) {
			this.writeBorder(element2, 0, BitFields.getLineColor(this.fillType, 38), BitFields.getLineWidth(this.fillType, 38));
		} else {
			this.writeNoLine(element2, n3);
		}
	}

	/**
	 * Also sets seriesCount as a side effect. With exactly one series and no title object, a
	 * non-blank series name forces val "1". Otherwise val is "0" only when bit 0 of the title
	 * flags is set. nArray[0] is reached only when seriesCount is 1, so nArray is non-null there.
	 */
	private void writeAutoTitleDeleted(Element element, int n) {
		Element element2 = this.addChildElement(element, "autoTitleDeleted");
		int n4 = game.commonkit.CommonKit.getFlagsAttribute(this.chartModel, this.chartId, 786432, 0, -187);
		int[] nArray = ChartUtil.getSeriesIds(this.chartModel, this.chartId, false);
		this.seriesCount = nArray == null ? 0 : nArray.length;
		int n5 = 0;
		DoorObject doorObject = ChartUtil.getTitleObject(this.chartModel, this.chartId, 786432, 0);
		if (this.seriesCount == 1 && doorObject == null) {
			AdjustAttr adjustAttr = ChartUtil.getSeries(this.chartModel, this.chartId, nArray[0]);
			if (adjustAttr != null) {
				int n6 = ChartHelper.getSeriesFlags(adjustAttr);
				SeriesRefAttr seriesRefAttr = ChartHelper.getSeriesRef(adjustAttr, 16236, this.chartModel, this.chartId);
				String string = null;
				// Linked label text is used when series flag bit 0 is set, a reference exists, and
				// either reference bit 16 is clear or there is no chartContext. Otherwise the
				// stored series name is used. Whitespace-only text counts as blank.
				string = (n6 & 1) == 1 && seriesRefAttr != null && (!BitFlags.isBitSet(seriesRefAttr.getFlags(), 16) || this.chartContext == null) ? BorderEditor.getLabelText(this.chartModel, this.chartId, nArray[0]) : ChartHelper.getSeriesName(this.chartModel, adjustAttr);
				n5 = string != null && !string.trim().equals("") ? 1 : 0;
			}
		}
		if (n5 != 0) {
			element2.addAttribute("val", "1");
		} else {
			element2.addAttribute("val", BitFlags.isBitSet(n4, 0) ? "0" : "1");
		}
	}

	/**
	 * Margins are fixed values in inches, independent of the document.
	 */
	private void writePrintSettings(Element element) {
		Element element2 = this.addChildElement(element, "printSettings");
		this.addChildElement(element2, "headerFooter");
		Element element3 = this.addChildElement(element2, "pageMargins");
		element3.addAttribute("b", "0.75");
		element3.addAttribute("l", "0.7");
		element3.addAttribute("r", "0.7");
		element3.addAttribute("t", "0.75");
		element3.addAttribute("header", "0.3");
		element3.addAttribute("footer", "0.3");
		this.addChildElement(element2, "pageSetup");
	}

	/**
	 * Output path precedence is chartContext, then bgFill, then formatSource. The charts directory
	 * is created as a side effect. These root children must precede the chart element, since
	 * chartSpace children form an ordered sequence.
	 */
	private void writeRootNamespaces() {
		String string = null;
		if (this.chartContext != null) {
			string = this.chartContext.getOutputPath();
		} else if (this.bgFill != null) {
			string = this.bgFill.getOutputPath();
		} else if (this.formatSource != null) {
			string = this.formatSource.outputPath;
		}
		this.outputDir = string + File.separator + "charts";
		DocumentFileKit.ensureDirectory(this.outputDir);
		Element element = this.document.getRootElement();
		this.drawingNamespace = new Namespace("a", "http://schemas.openxmlformats.org/drawingml/2006/main");
		element.add(this.drawingNamespace);
		element.add(new Namespace("r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships"));
		element.addElement(new QName("date1904", this.chartNamespace)).addAttribute("val", ColorNames.BOOLEANS[0]);
		element.addElement(new QName("lang", this.chartNamespace)).addAttribute("val", "zh-CN");
		element.addElement(new QName("roundedCorners", this.chartNamespace)).addAttribute("val", ColorNames.BOOLEANS[0]);
		Namespace namespace = new Namespace("mc", "http://schemas.openxmlformats.org/markup-compatibility/2006");
		Element element2 = element.addElement(new QName("AlternateContent", namespace));
		Element element3 = element2.addElement(new QName("Choice", namespace));
		element3.addAttribute("Requires", "c14");
		Namespace namespace2 = new Namespace("c14", "http://schemas.microsoft.com/office/drawing/2007/8/2/chart");
		element3.add(namespace2);
		// Readers that support c14 take style 102 from Choice; others read style 2 from Fallback.
		element3.addElement(new QName("style", namespace2)).addAttribute("val", "102");
		Element element4 = element2.addElement(new QName("Fallback", namespace));
		element4.addElement(new QName("style", this.chartNamespace)).addAttribute("val", "2");
	}

	/**
	 * @return the data label position value, or null when the chart type does not support it.
	 */
	private String getDataLabelPosition(int n) {
		String string = null;
		// Positions apply only to 2D types 0–2 and to types 3, 4, 8 and 9 whether 3D or not. Every
		// other case returns null. Type 8 falls back to "ctr" whenever no code matched.
		if (!this.is3D && (this.chartType == 0 || this.chartType == 1 || this.chartType == 2) || this.chartType == 3 || this.chartType == 4 || this.chartType == 8 || this.chartType == 9) {
			if (n == 1) {
				if (this.chartType != 2 && this.chartType != 4 && this.chartType != 8) {
					string = "inEnd";
				}
			} else if (n == 2) {
				if (this.chartType != 2 && this.chartSubType != 3 && this.chartType != 4 && this.chartType != 8) {
					string = "inBase";
				}
			} else if (n == 3) {
				string = "ctr";
			} else if (n == 4) {
				if (this.chartType != 0 && this.chartType != 1 && this.chartType != 3) {
					string = "t";
				}
			} else if (n == 5) {
				if (this.chartType != 0 && this.chartType != 1 && this.chartType != 3) {
					string = "b";
				}
			} else if (n == 6) {
				if (this.chartType != 0 && this.chartType != 1 && this.chartType != 3) {
					string = "l";
				}
			} else if (n == 7) {
				if (this.chartType != 0 && this.chartType != 1 && this.chartType != 3) {
					string = "r";
				}
			} else if (n == 0) {
				if (this.chartType == 0 && this.chartSubType == 0 || this.chartType == 1 && this.chartSubType == 0 || this.chartType == 3) {
					string = "outEnd";
				} else if (this.chartType == 8) {
					string = "ctr";
				}
			}
			if (this.chartType == 8 && string == null) {
				string = "ctr";
			}
		}
		return string;
	}

	/**
	 * With dataType -1, a new sheet is built in a fresh view on the document's book, and every
	 * cell value and style is copied into it. Otherwise the source workbook is exported as is. The
	 * embeddings path comes only from bgFill or formatSource.
	 */
	private void writeEmbeddedWorkbook(String string) throws Exception {
		SpreadsheetView spreadsheetView;
		if (this.dataType == -1) {
			SheetModel2 sheetModel2 = this.workbook;
			WorkbookSource workbookSource = new WorkbookSource(this.chartModel.getDocument().getBook());
			spreadsheetView = new CellEditor2(workbookSource);
			SheetModel2 targetSheet = spreadsheetView.createStyledShape((byte)0);
			targetSheet.setSheetName(sheetModel2.getSheetName());
			targetSheet.setSheetIndex(this.chartNumber);
			Object object = null;
			CellStyle2 object2 = null;
			int n = sheetModel2.getRowCount();
			int n2 = 0;
			while (n2 < n) {
				int n3 = sheetModel2.getColumnCount();
				int n4 = 0;
				while (n4 < n3) {
					object = sheetModel2.getCellValue(n2, n4);
					if (object != null) {
						targetSheet.setCellValue(n2, n4, object);
					}
					object2 = sheetModel2.getCellStyle(n2, n4);
					if (object2 != null) {
						// Each style is rebound to the new view before it is stored in the target
						// sheet.
						object2.bindWorkbook(spreadsheetView, null);
						targetSheet.setCellStyle(n2, n4, object2, false);
					}
					++n4;
				}
				++n2;
			}
			object2 = null;
			object = null;
		} else {
			spreadsheetView = this.workbook.getWorkbook();
		}
		String string2 = null;
		if (this.bgFill != null) {
			string2 = this.bgFill.getOutputPath() + File.separator + "embeddings" + File.separator;
		} else if (this.formatSource != null) {
			string2 = this.formatSource.outputPath + File.separator + "embeddings" + File.separator;
		}
		BitFlags.createDirectory(string2);
		String string3 = string2.concat(string);
		File file = DocumentFileKit.canonicalFileOf(string3);
		Exporter exporter = DocumentOpener.createExporter(this.chartModel.getDocument().getBook(), 0, string3, false, DocumentFileKit.detectFileFormat(file));
		exporter.startExport();
		exporter.exportTo(spreadsheetView, file, string3);
		exporter.finishExport();
		AppState.publishTo(this.chartModel.getDocument().getFrame(), file);
		Element element = null;
		// formatSource is checked before bgFill. When parts are inlined, the exported file is
		// copied to a temp file, and the part text becomes the marker immediately followed by that
		// temp path.
		if (this.formatSource != null && this.formatSource.inlineParts) {
			element = this.formatSource.addPart("/word/embeddings/".concat(string), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", null);
		} else if (this.bgFill != null && this.bgFill.inlineParts) {
			element = this.bgFill.addPart("/ppt/embeddings/".concat(string), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", null);
		}
		if (element != null) {
			String string4 = BitFlags.createTempFileName(".tmp");
			FileInputStream fileInputStream = new FileInputStream(string3);
			FileOutputStream fileOutputStream = new FileOutputStream(string4);
			EncoderFactory.getInstance().copy(fileInputStream, fileOutputStream);
			fileInputStream = null;
			fileOutputStream = null;
			element.addText(new StringBuilder().append("#RefFile@noEncode").append(string4).toString());
		}
		// Removes the file of the same name in the temp "write" directory, whether or not a part
		// was added.
		BitFlags.deleteFile(new File(new StringBuilder().append(BitFlags.getTempDirectory()).append("write").append(File.separator).append(string).toString()));
	}

	/**
	 * Every chart element is created in the "c" namespace set by setup, so setup must have run
	 * first.
	 */
	public Element addChildElement(Element element, String string) {
		QName qName = new QName(string, this.chartNamespace);
		return element.addElement(qName);
	}

	public void setElementValue(Element element, String string) {
		element.addAttribute("val", string);
	}

	/**
	 * Later sources overwrite earlier ones, so formatSource wins over bgFill, which wins over
	 * chartContext. This is the reverse of the path precedence in writeRootNamespaces.
	 */
	private String resolveName() {
		String string = null;
		if (this.chartContext != null) {
			string = this.chartContext.documentName;
		}
		if (this.bgFill != null) {
			string = this.bgFill.documentName;
		}
		if (this.formatSource != null) {
			string = this.formatSource.documentName;
		}
		return string;
	}

	/**
	 * Must run before any writer, because it sets the namespaces and all per-chart values they
	 * read.
	 */
	public void setup(DoorData doorData, int n) {
		this.chartModel = doorData;
		this.chartId = n;
		this.chartNamespace = new Namespace("c", "http://schemas.openxmlformats.org/drawingml/2006/chart");
		this.drawingNamespace = new Namespace("a", "http://schemas.openxmlformats.org/drawingml/2006/main");
		// high 16 bits hold the chart type, low 16 bits the subtype
		this.defaultFormat = game.commonkit.CommonKit.getPackedAttribute(doorData, n, 196608, 16209);
		// Example: packed 0x00030001 gives chartType 3 and chartSubType 1.
		this.chartType = this.defaultFormat >> 16;
		this.chartSubType = this.defaultFormat & 65535;
		this.fillType = game.commonkit.CommonKit.getFillType(doorData, n);
		// MAX_VALUE is the unset result, so only a positive, set fill type enables auto color.
		this.autoColor = this.fillType > 0 && this.fillType != Integer.MAX_VALUE;
		this.fillMode = game.commonkit.CommonKit.getFillMode(doorData, n);
		this.borderMode = game.commonkit.CommonKit.getBorderMode(doorData, n);
		this.alphaBase = game.commonkit.CommonKit.getAlphaBase(doorData, n);
		this.is3D = ChartUtil.is3DChart(doorData, n);
		this.colorScheme = game.commonkit.CommonKit.getAttributeIndex(doorData, n, 196608, 10);
		this.chartTitle = this.resolveName();
		this.colorScheme2 = ChartUtil.getColorScheme(doorData, n);
	}

	/**
	 * Builds 'text'!range for each area. Width and height are end - start + 1, so rows 2..4 give
	 * 3. Several areas are wrapped as ('t'!r1,'t'!r2), while a single area has no parentheses. A
	 * null reference gives null, and zero areas give an empty string.
	 */
	private String formatRangeRef(SeriesRefAttr seriesRefAttr) {
		if (seriesRefAttr == null) {
			return null;
		}
		StringBuffer stringBuffer = new StringBuffer();
		int[] nArray = seriesRefAttr.getStartRows();
		int[] nArray2 = seriesRefAttr.getStartColumns();
		int[] nArray3 = seriesRefAttr.getEndRows();
		int[] nArray4 = seriesRefAttr.getEndColumns();
		int n = nArray.length;
		int n2 = 0;
		while (n2 < n) {
			if (n > 1 && n2 == 0) {
				stringBuffer.append("(");
			}
			stringBuffer.append("'");
			stringBuffer.append(seriesRefAttr.text);
			stringBuffer.append("'");
			stringBuffer.append("!");
			stringBuffer.append(game.commonkit.SheetUtils.getRangeAddress(nArray[n2], nArray2[n2], nArray3[n2] - nArray[n2] + 1, nArray4[n2] - nArray2[n2] + 1));
			if (n > 1) {
				if (n2 == n - 1) {
					stringBuffer.append(")");
				} else {
					stringBuffer.append(",");
				}
			}
			++n2;
		}
		return stringBuffer.toString();
	}

	/**
	 * Drops references only. chartType, chartSubType and the other scalars keep their values until
	 * setup runs again.
	 */
	private void clearState() {
		this.outputDir = null;
		this.chartModel = null;
		this.chartObject = null;
		this.chartNamespace = null;
		this.drawingNamespace = null;
		this.document = null;
		this.chartControl = null;
		if (this.cache != null) {
			this.cache.clear();
			this.cache = null;
		}
		if (this.axisElements != null) {
			this.axisElements.clear();
			this.axisElements = null;
		}
		this.seriesIds = null;
		this.pointIndexes = null;
		this.axisSecondary = null;
		this.offsets = null;
		this.axisSubIds = null;
		this.chartTitle = null;
	}

}
