/*
 * Turns chart formatting into binary records on a DataStream. Most records wrap an XML fragment,
 * such as text properties, rich text or shape properties, that a ChartContext builds and
 * EXMLWriter serializes. The constructor and init() obtain that ChartContext: they take the one
 * held by the codec, or build a new one over an ExportContext. Callers can set paints and the
 * offsets of earlier records before calling writeShapeProperties, which reads those earlier bytes
 * back from out, writes a checksum of what it derives, and then calls init() to clear the
 * per-object state. exportLegacyChart zips a spPr document on disk and embeds the zip bytes in a
 * record whose size fields are patched afterwards.
 */
package app.chart2;

import game.commonkit.CellAttributes3;
import game.commonkit.CommonKit;
import game.commonkit.DocumentFileKit;

import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsConfig;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.attrs.AttributeSet2;
import app.chart.data.ChartUtil;
import chart.render.BitFields;
import app.core.io.DataStream;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.export.html.ColorParser;
import app.office.ooxml.Relationships;
import app.office.ooxml.StringPairTable;
import ooxml.chart.ChartContext;
import app.docx.drawing.ShapeXmlWriter2;
import app.sheet.filter3.ExportContext;
import app.office.color.BitFlags;
import app.style2.AttrStyleManager;

import java.awt.Color;
import java.awt.Paint;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;
import org.milato.io.EXMLWriter;
import org.milato.io.OutputFormat;

public class ChartSectionWriter {
	
	/**
	 * Records are appended here, and writeShapeProperties and writeLegacyProperties also seek back
	 * into this stream to reread earlier records before returning to the end.
	 */
	private DataStream out;
	private DoorData context;
	private int sheetIndex;
	
	/**
	 * Attribute table from the binder; writeFont resolves a font attribute id through it.
	 */
	private AttrTable styleTable;
	private ChartObjectCodec chartData;
	
	/**
	 * Every fragment written here is renamed into this namespace before it is serialized.
	 */
	private Namespace nsA;
	/**
	 * Set at the start of each write method; writeTxPr, writeRichTextBody and writeSpPr read it to
	 * choose which ChartContext call or rule applies.
	 */
	private int chartType;
	/**
	 * Set only by the two text methods and passed to the ChartContext as the point or object
	 * index.
	 */
	private int pointIndex;

	/**
	 * Fallback fill and outline used by writeSpPr when no attribute id is valid; set through the
	 * setters and cleared by init().
	 */
	private Paint fillPaint;
	private Object[] gradientParams;
	private Paint outlinePaint;
	private int lineWidth;
	private int outlineFlags;
	/**
	 * Offsets in out of earlier records, with -1 meaning none; writeShapeProperties reads them
	 * back.
	 */
	private int txPrStart;
	private int spPrStart;
	private int linePropStart;
	
	/**
	 * Created only when a new ChartContext has to be built; release() frees it.
	 */
	private ShapeXmlWriter2 pathHelper;
	private ChartContext chartWriter;
	
	public ChartSectionWriter(DataStream out, DoorData app, int sheetIndex,
			ChartObjectCodec chartData) {
		this.out = out;
		this.context = app;
		this.sheetIndex = sheetIndex;
		this.chartData = chartData;
		this.styleTable = app.getBinder().getAttrTable();
		
		nsA = new Namespace("a", "http://schemas.openxmlformats.org/drawingml/2006/main");
		
		init();
	}
	
	/**
	 * Resets all per-object state, so it runs once at construction and again after each
	 * shape-properties record that is written.
	 */
	private void init() {
		txPrStart = -1;
		spPrStart = -1;
		linePropStart = -1;
		
		outlinePaint = null;
		lineWidth = 0;
		outlineFlags = 1;
		fillPaint = null;
		gradientParams = null;
		
		// Clears the codec's rich flag each time, so one object's setting does not carry over to
		// the next.
		chartData.needsRich = false;
		chartWriter = chartData.chartContext;
		// When the codec holds no context, a new one is built here; this happens again on every
		// later init() call while chartData.chartContext stays null.
		if(chartWriter == null) {
			String fileName = BitFlags.createTempFileName(".xls");
			File Tempfile = DocumentFileKit.canonicalFileOf(fileName);
	        // Starts from the active sheet's view; if duplicate() is not a SheetModel2, the first
	        // target item for sheetIndex supplies the view when one is found.
	        SpreadsheetView view = context.getBinder().getActiveSheet();
	        if (!(context.duplicate() instanceof SheetModel2)) {
	        	SheetModel2 model = ChartUtil.findFirstTargetItem(context, sheetIndex);
	        	if (model != null)
	        		view = model.getSpreadsheetView();
	        }

			ExportContext context2 = new ExportContext(
					context.duplicate().getBinder().getOutputDir(),
					context.getSlotCount(), view, Tempfile, fileName);
			
			pathHelper = new ShapeXmlWriter2(context2, context.getSlotCount());
			chartWriter = new ChartContext(context, context2);
			chartWriter.setup(context, sheetIndex);
		}
	}
	
	/**
	 * Writes record 0x8A5 for an object's text properties. The font and alignment block in out1 is
	 * never copied to out; only its checksum is written, followed by the txPr XML.
	 */
	protected void writeTextProperties(int objectType, int objectId, int attrId1,
			int attrId2) throws IOException {
		
		this.chartType = objectType;
		this.pointIndex = objectId;
		
		DataStream out1 = BitFlags.newDataStream();
		writeFont(out1, attrId1, false);
		
		// The -1 defaults remain when attrId2 is -1, so the +1 mapping below writes 0 for both
		// alignments.
		int hAlign = -1;
		int vAlign = -1;
		int rotation = 0;
		if (attrId2 != -1) {
			hAlign = CommonKit.read(context, 268435486, attrId2, -259);
			vAlign = CommonKit.read(context, 268435486, attrId2, -258);
			rotation = CommonKit.read(context, 268435486, attrId2, -255);
		}
		
		// text objects other than 6 and 8 take their rotation from the chart object
		if (objectType == 131072 && objectId != 6 && objectId != 8) {
			rotation = CommonKit.read(context, sheetIndex, 131072,
					objectId, 26, -255);
			// Objects 0 and 2 get horizontal alignment 1, which is written as 2.
			if (objectId == 0 || objectId == 2)
				hAlign = 1;
		}
		
		// A negative angle is stored as 90 - angle, for example -45 becomes 135; angles of 0 or
		// more are written unchanged.
		out1.writeByte(rotation < 0 ? 90 - rotation : rotation);
		// Alignment 4 is written as 7, and every other value is shifted up by one, so 0 becomes 1.
		out1.writeLengthPrefix((hAlign == 4) ? 7 : (hAlign + 1));
		out1.writeLengthPrefix((vAlign == 4) ? 7 : (vAlign + 1));
		out1.writeByte(0);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		writeTxPr(attrId1, attrId2, bos);
		
		int size = bos.size();
		// An empty fragment means no record; out is left exactly as it was.
		if (size == 0) {
			return;
		}
		// The declared length is the XML size plus a fixed 20 for the fields that follow it.
		out.writeMark(0x8A5);// begin 1
		out.writeMark(20 + size);// size1
		out.writeMark(0x8A5);// begin 2
		out.writeRecordVersion(10);// rv
		int crc = this.chartData.computeCrc(out1);
		out.writeLengthPrefix(crc);
		out.writeLengthPrefix(size);// size2
		out.writeByteArray(bos.toByteArray());
		
		out1.closeStream();
		bos.close();
	}
	
	/**
	 * Writes record 0x8A6 for rich text, packing a style word, an alignment word, a background
	 * word, the text and optional font runs into out1 for the checksum, then writing the richFrt
	 * XML.
	 */
	protected void writeRichText(int objectType, int objectId, int attrId1,
			int attrId2, int chartAngle, String displayText,
			IntList vbOffsetList) throws IOException {
		
		this.chartType = objectType;
		this.pointIndex = objectId;
		
		DataStream out1 = BitFlags.newDataStream();
		// writeFont returns true when no font colour was written, which sets style bit 0x2.
		boolean noneFont = writeFont(out1, attrId1, false);
		int style = 0;
		if (noneFont) style |= 0x2;
		if (objectType == 8) style |= 0x4;
		
		// Angle code 1 at -256 replaces the rotation with 0xff. Negative angles are packed as 90 -
		// angle from bit 3, so -30 gives 120 << 3 = 960.
		int align = CommonKit.read(context, 268435486,
				attrId2, -255);
		if (CommonKit.read(context, 268435486, attrId2,
				-256) == 1)
			align = 0xff;
		if (align < 0)
			style |= ((90 - align) << 3);
		else
			style |= (align << 3);
		
		// Every object except type 3 with id 0 gets bit 0x1000.
		if(objectType != 3 || objectId != 0)
			style |= 0x1000;
		
		out1.writeMark(style);

		align = 0;
		// Horizontal alignment occupies bits 3 to 5 and vertical alignment bits 6 to 8; hAlign 1
		// with vAlign 4 gives (2 << 3) | (7 << 6) = 464.
		int hAlign = CommonKit.read(context, 268435486,
				attrId2, -259);
		style = (hAlign == 4) ? 7 : (hAlign + 1);
		style <<= 3;
		align |= style;
		
		int vAlign = CommonKit.read(context, 268435486,
				attrId2, -258);
		style = (vAlign == 4) ? 7 : (vAlign + 1);
		style <<= 6;
		align |= style;
		out1.writeMark(align);

		style = 7;
		// Angles of 176 and above contribute angle - 128 from bit 8; 180 gives 7 | (52 << 8) =
		// 13319, and smaller angles leave just 7.
		int bg = (chartAngle >= 176) ? (chartAngle - 128) : 0;
		
		style |= (bg << 8);
		out1.writeMark(style);
		out1.writeUtf(displayText);

		// vbOffsetList holds (length, key) pairs. Each run writes its starting offset, then the
		// font of the pointList triple whose third value matches the key, using that triple's
		// first value as the attribute id. When no key matches, only the offset is written.
		if (vbOffsetList != null) {
			int offset = 0;
			IntList propsList = chartData.pointList;
			for (int ii = 0, isize = vbOffsetList.size() / 2; ii < isize; ii++) {
				out1.writeMark(offset);

				for (int i = 2, size = propsList.size(); i < size; i += 3) {
					if (propsList.get(i) == vbOffsetList.get(2 * ii + 1)) {
						writeFont(out1, propsList.get(i - 2), true);
						break;
					}
				}

				// Offsets accumulate, so the pairs (5, k1) and (3, k2) give run starts 0 and 5 and
				// a closing offset of 8.
				offset += vbOffsetList.get(2 * ii);
			}

			out1.writeMark(offset);
			// The closing run uses the sheet default font; passing true omits the trailing 0x10d
			// word.
			writeFont(out1, -1, true);
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		writeRichTextBody(attrId1, attrId2, bos);
		int size = bos.size();
		if (size == 0) {
			return;
		}
		out.writeMark(0x8A6);// begin 1
		out.writeMark(20 + size);// size1
		out.writeMark(0x8A6);// begin 2
		out.writeRecordVersion(10);
		int crc = this.chartData.computeCrc(out1);
		out.writeLengthPrefix(crc);
		out.writeLengthPrefix(size);// size2
		out.writeByteArray(bos.toByteArray());
		
		out1.closeStream();
		bos.close();
	}

	/**
	 * Builds nothing unless at least one id is neither -1 nor Integer.MAX_VALUE. The ChartContext
	 * fills a temporary root, and only its txPr child becomes the document; if that child is
	 * absent, bos stays empty and the caller writes no record.
	 */
	private void writeTxPr(int attrId1, int attrId2,
			ByteArrayOutputStream bos) {
		if ((attrId2 != -1 && attrId2 != Integer.MAX_VALUE)
				|| (attrId1 != -1 && attrId1 != Integer.MAX_VALUE)) {
			Document document = DocumentHelper.createDocument();
			Element root = DocumentHelper.createElement(new QName("txPr", nsA));
			// Chart objects of type 131072 are described by their point index; everything else is
			// described by the two attribute ids.
			if(chartType == 131072)
				chartWriter.writeTextProperties(root, pointIndex);
			else
				chartWriter.writeLabelProps(root, attrId1, attrId2, null);
			Element txPr = root.element("txPr");
			if (txPr != null) {
				txPr.setQName(new QName("txPr", nsA));
				document.add(txPr);
				try {
					// Serialization errors are only printed, so the caller measures whatever bytes
					// reached bos.
					EXMLWriter writer = new EXMLWriter(bos, "UTF-8");
					OutputFormat format = writer.getOutputFormat();
					format.setNewlines(false);
					format.setTrimText(false);
					format.setOOXML(true);
					writer.write(document);
					writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Uses the same id guard as writeTxPr. The chart type maps 3, 5 and 8 to fixed flags, with -1
	 * for anything else, and the document root is the tx/rich element renamed to richFrt.
	 */
	private void writeRichTextBody(int attrId1, int attrId2,
			ByteArrayOutputStream bos) {
		if ((attrId2 != -1 && attrId2 != Integer.MAX_VALUE)
				|| (attrId1 != -1 && attrId1 != Integer.MAX_VALUE)) {
			Document document = DocumentHelper.createDocument();
			
			Element root = DocumentHelper.createElement(new QName("richFrt", nsA));
			int chartFlag = -1;
			if(chartType == 3)
				chartFlag = 786432;
			else if(chartType == 5)
				chartFlag = 327680;
			else if(chartType == 8)
				chartFlag = 851968;
			chartWriter.writeRichText(root, chartFlag, pointIndex, attrId1, attrId2);
			
			Element tx = root.element("tx");
			
			if (tx != null) {
				Element rich = tx.element("rich");
				if(rich != null) {
					rich.setQName(new QName("richFrt", nsA));
					document.add(rich);
					try {
						EXMLWriter writer = new EXMLWriter(bos, "UTF-8");
						OutputFormat format = writer.getOutputFormat();
						format.setNewlines(false);
						format.setTrimText(false);
						format.setOOXML(true);
						writer.write(document);
						writer.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Writes record 0x8A4. The header's size placeholder is patched at the end to 24 + XML size,
	 * and a checksum of data rebuilt from earlier records precedes the spPr XML.
	 */
	protected void writeShapeProperties(int objectType, int attrId1,
			int attrId2, int flag, boolean flag2) throws IOException {
		
		this.chartType = objectType;

		out.writeMark(0x8A4);// begin 1
		int pos = out.available();
		out.writeMark(0);

		out.writeMark(0x8A4);// begin 2
		out.writeRecordVersion(10);

		// The flag word is written only for object types 196608 and 131072; all other types get 0.
		if (objectType == 196608 || objectType == 131072)
			out.writeMark(flag);
		else
			out.writeMark(0);
		out.writeMark(0);

		DataStream out1 = BitFlags.newDataStream();
		int offset;

		if (txPrStart != -1) {
			// Reads the earlier record past its 4 header bytes: a colour word, then four shorts.
			// The position is restored afterwards so writing continues at the end.
			offset = out.available();

			out.seekTo(txPrStart);
			out.skipBytes(4);

			int red = out.readCount();
			int green = out.readShort();
			int blue = out.readShort();
			int flag3 = out.readShort();
			int alpha = out.readShort();
			
			out1.writeByte(alpha);
			out1.writeByte(green);

			// A value of 5 in the second short replaces the colour with fixed values.
			if (green == 5) {
				out1.writeByte(0);
				out1.writeByte(0);
				out1.writeLengthPrefix(30311);
			} else {
				out1.writeByte(blue + 1);
				out1.writeByte(flag3 & 1);
				out1.writeLengthPrefix(red);
			}

			out.seekTo(offset);

			// For flag 9 or type 851968, with no outline set, the colour word's low three bytes
			// become the outline, with the low byte as red; 0x0000FF gives Color(255, 0, 0).
			if ((flag3 == 9 || objectType == 851968)
					&& outlinePaint == null) {
				outlinePaint = new Color(red & 0xff, (red >> 8) & 0xff,
						(red >> 16) & 0xff);
			}
		}

		// flag2 adds fill data to the checksum; line properties take precedence over the spPr
		// record.
		if (flag2) {
			offset = out.available();
			if (linePropStart != -1) {
				writeLegacyProperties(out1);
			} else if (spPrStart != -1) {
				out.seekTo(spPrStart);
				out.skipBytes(4);

				int red = out.readCount();
				
				out.skipBytes(4);
				int alpha = out.readShort();

				out1.writeLengthPrefix(red);
				out1.writeLengthPrefix(0);
				out1.writeByte((alpha == 0) ? 0 : 1);

				// A fill colour is derived only when there is no fill attribute, no paint is set
				// and the alpha is non-zero.
				if (attrId1 == -1 && fillPaint == null
						&& alpha != 0) {
					fillPaint = new Color(red & 0xff, (red >> 8) & 0xff,
							(red >> 16) & 0xff);
				}
			}

			out.seekTo(offset);
		}

		// The checksum is written even when out1 stayed empty because no start offsets were set.
		int crc = this.chartData.computeCrc(out1);
		out.writeLengthPrefix(crc);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		writeSpPr(268435479, attrId1, 268435487, attrId2, bos);
		int size = bos.size();
		// With an empty fragment the method returns here: the size placeholder keeps 0 and init()
		// is not reached.
		if (size == 0) {
			return;
		}

		out.writeIntAt(pos, 24 + size);

		out.writeLengthPrefix(size);
		out.writeByteArray(bos.toByteArray());

		out1.closeStream();
		bos.close();

		// Reset for the next object, so paints and offsets set for this record do not leak into
		// it.
		init();
	}

	/**
	 * Fill comes from the attribute id when it is valid, otherwise from fillPaint; failing both,
	 * an empty spPr child is added. The outline uses the stored paint when attrId2 is missing, or
	 * when type 851968 reads 0 at -155; otherwise the line comes from attrId2.
	 */
	private void writeSpPr(int iFillPrefPropId, int attrId1, int iLinePrefPropId, int attrId2,
			ByteArrayOutputStream bos) {
		Document document = DocumentHelper.createDocument();
		Element root = DocumentHelper.createElement(new QName("spPr", nsA));;
		
		if (attrId1 != -1 && attrId1 != Integer.MAX_VALUE) {
			chartWriter.writeFillIndex(root, attrId1);
		} else if (fillPaint != null) {
			chartWriter.writeFill(root, fillPaint, gradientParams);
		} else
			root.addElement(new QName("spPr", nsA));

		if (attrId2 == -1 || attrId2 == Integer.MAX_VALUE
				|| (chartType == 851968
				&& CommonKit.read(context, 268435487, attrId2, -155) == 0)) {
			if (outlinePaint != null) {
				// A plain Color is written as a border, while other paints go through writeLine
				// with the same width and flags.
				if(outlinePaint instanceof Color)
					chartWriter.writeBorder(root, lineWidth, (Color)outlinePaint, outlineFlags);
				else
					chartWriter.writeLine(root, lineWidth, outlinePaint, outlineFlags);
			}

		} else {
			chartWriter.writeLine(root, attrId2,
					outlinePaint != null ? (outlinePaint instanceof Color ? (Color)outlinePaint : null) : null);
		}

		// Only the spPr child that the ChartContext calls produced is serialized, renamed into
		// nsA.
		Element spPr = root.element("spPr");

		if (spPr != null) {
			spPr.setQName(new QName("spPr", nsA));
			document.add(spPr);
			try {
				EXMLWriter writer = new EXMLWriter(bos, "UTF-8");
				OutputFormat format = writer.getOutputFormat();
				format.setNewlines(false);
				format.setTrimText(false);
				format.setOOXML(true);
				writer.write(document);
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Gathers the payloads of consecutive records of types 4198 and 60 that start at linePropStart
	 * into temp, skipping 6 bytes for each 2129; it stops at the first other type. The result is
	 * then rewritten as id/value pairs in out1.
	 */
	private void writeLegacyProperties(DataStream out1)
			throws FileNotFoundException, IOException {
		int bakPos = out.available();
		out.seekTo(linePropStart);
		DataStream temp = BitFlags.newDataStream();

		int attrType = out.readShort();
		while (attrType == 4198 || attrType == 60 || attrType == 2129) {

			if (attrType == 2129) {
				out.skipBytes(6);
			} else {
				int size = out.readUnsignedShort();
				byte[] buf = new byte[size];
				out.readBytes(buf, 0, size);
				temp.writeBytes(buf, 0, size);
			}

			attrType = out.readUnsignedShort();
		}

		temp.seekTo(0);
		// The record count sits in bits 4 to 15 of the first short, so 0x0053 gives 5.
		int count = (temp.readShort() & 0xfff0) >> 4;
		temp.skipBytes(6);

		int cbInfoPos = 0;
		int cbInfoSize = 0;
		int complexPos = 0;
		int complexSize = 0;
		// Starting from 383 means the gap before the first property id is filled with defaults; a
		// first id of 386 first writes 384 and 385.
		int option = 383;

		for (int ii = 0; ii < count; ii++) {
			// Property ids keep only their low 14 bits.
			int cProp = temp.readShort() & 0x3fff;
			writeFontDefaults(cProp, option, out1);

			// property 447 ends the list: fixed values for 414-423 and 443-446 follow
			if (cProp == 447) {
				temp.skipBytes(4);
				out1.writeLengthPrefix(414);
				out1.writeLengthPrefix(-1);
				out1.writeLengthPrefix(415);
				out1.writeLengthPrefix(-1);
				out1.writeLengthPrefix(416);
				out1.writeLengthPrefix(536870912);
				out1.writeLengthPrefix(417);
				out1.writeLengthPrefix(0);
				out1.writeLengthPrefix(418);
				out1.writeLengthPrefix(-1);
				out1.writeLengthPrefix(419);
				out1.writeLengthPrefix(-1);
				out1.writeLengthPrefix(420);
				out1.writeLengthPrefix(536870912);
				out1.writeLengthPrefix(421);
				out1.writeLengthPrefix(0);
				out1.writeLengthPrefix(422);
				out1.writeLengthPrefix(-1);
				out1.writeLengthPrefix(423);
				out1.writeLengthPrefix(-1);
				out1.writeLengthPrefix(443);
				out1.writeLengthPrefix(0x1);
				out1.writeLengthPrefix(445);
				out1.writeLengthPrefix(0x1);
				out1.writeLengthPrefix(446);
				out1.writeLengthPrefix(0);
				break;
			}

			out1.writeLengthPrefix(cProp);
			switch (cProp) {
			case 389:
				temp.skipBytes(4);
				out1.writeLengthPrefix(268435700);
				break;
			// For 390 only the position and size are kept, and the value is written only when the
			// size is 0; a non-zero blob is inserted at that position later.
			case 390:
				cbInfoPos = out1.available();
				cbInfoSize = temp.readCount();
				if (cbInfoSize == 0) {
					out1.writeLengthPrefix(0);
				}
				break;
			case 391:
				temp.skipBytes(4);
				out1.writeLengthPrefix(0);
				break;
			case 407:
				// For 407 the size excludes 6 bytes, and a negative result writes a 0 value
				// instead of a later insertion.
				complexPos = out1.available();
				complexSize = temp.readCount() - 6;
				if (complexSize < 0) {
					out1.writeLengthPrefix(0);
				}
				break;
			default:
				out1.writeLengthPrefix(temp.readCount());
			}
			// Remembers the last id, so the next gap fill starts just after it.
			option = cProp;
		}

		// The 390 blob is read first, as it precedes the 407 data in temp: 8 bytes are skipped, 16
		// are inserted, and the rest of its cbInfoSize - 24 bytes are skipped.
		if (cbInfoPos > 0) {
			out1.seekTo(cbInfoPos);
			temp.skipBytes(8);

			byte[] buf = new byte[16];
			temp.readBytes(buf, 0, 16);
			writeBlob(out1, buf, cbInfoPos);
			temp.skipBytes(cbInfoSize - 24);
		}

		if (complexPos > 0 && complexSize > 0) {
			out1.seekTo(complexPos);
			temp.skipBytes(6);

			byte[] buf = new byte[complexSize];
			temp.readBytes(buf, 0, complexSize);
			writeBlob(out1, buf, complexPos);
		}

		// Returns out to where writing had reached.
		out.seekTo(bakPos);
	}

	// writes default values for the property ids between cProp1 and cProp2
	private void writeFontDefaults(int cProp2, int cProp1, DataStream out)
			throws IOException {
		// Writes the ids strictly between the two arguments and stops after 0x19c. From 383 to
		// 390, ids 384 to 389 get 0, 0x00ffffff, 0x00010000, 0x00ffffff, 0x00010000 and 268435700.
		if (cProp2 - cProp1 <= 1) {
			return;
		}

		int cProp = cProp1;
		for (int ii = 1, size = cProp2 - cProp1; ii < size; ii++) {
			cProp++;
			if (cProp > 0x19c)
				break;
			out.writeLengthPrefix(cProp);
			switch (cProp) {
			case 0x181:
			case 0x183:
				out.writeLengthPrefix(0x00ffffff);
				break;
			case 0x182:
			case 0x184:
				out.writeLengthPrefix(0x00010000);
				break;
			case 0x185:
				out.writeLengthPrefix(268435700);
				break;
			case 0x19c:
				out.writeLengthPrefix(0x40000003);
				break;
			default:
				if (cProp <= 0x19b) {
					out.writeLengthPrefix(0);
				}
			}
		}
	}

	// inserts buf at offset, moving the following bytes behind it
	private void writeBlob(DataStream out, byte[] buf, int offset)
			throws IOException {
		// Both the end position and the tail length come from readVarInt on out; nothing is
		// inserted when the end position lies before the offset.
		int endPos = out.readVarInt();
		if (endPos < offset) {
			return;
		}

		out.seekTo(offset);

		int size = out.readVarInt() - offset;
		byte[] sub = new byte[size];
		out.readBytes(sub, 0, size);

		out.seekTo(offset);
		out.writeByteArray(buf);
		out.writeByteArray(sub);

	}
	
    /**
     * Encodes a font block and returns true only when no font colour was written. For attribute id
     * -1 it uses the sheet's default style, and writes nothing when that style is missing. Sizes
     * are stored in twentieths, so 11 gives 220. The name bytes are copied from index 16 of the
     * encoded buffer at two bytes per character. When flag is false, a trailing 0x10d word is
     * added.
     */
    private boolean writeFont(DataStream out, int attrId, boolean flag) throws FileNotFoundException,IOException {
        String family = null;
        int size = 12;
        int bold = 0;
        boolean blank = false;
        int chartFlag = 0;
        
        Color color;
        if(attrId == -1) {
            SpreadsheetView view = context.getBinder().getActiveSheet();
            if (!(context.duplicate() instanceof SheetModel2)) {
            	SheetModel2 model = ChartUtil.findFirstTargetItem(context, sheetIndex);
            	if (model != null)
            		view = model.getSpreadsheetView();
            }
            CellStyle2 fontAttributes = null;
            if(view != null)
            	fontAttributes = view.getDefaultStyle();
            
            if(fontAttributes != null) {
            	if(fontAttributes.hasCustomFontName)family = fontAttributes.customFontName;
                if(family == null)family = DoorsConfig.secondaryFallbackName;
                byte[] fontNameBuf = this.chartData.colorMapper.encodeText(family);
                // Falls back to DoorsConfig.secondaryFallbackName when the style carries no custom
                // name.
                out.writeBytes(fontNameBuf, 16, family.length() * 2);
                
                size = (int)fontAttributes.fontSize;
                size *= 20;
                out.writeLengthPrefix(size);

                if(fontAttributes.italic) {
                	chartFlag |= 0x2;
                }

                if(fontAttributes.strikeMode != 0) {
                	chartFlag |= 0x80;
                }

                // Bit 0x2000000 is set only when the size in twentieths is below 6.
                if (size < 6) {
                	chartFlag |= 0x2000000;
    			}
                out.writeLengthPrefix(chartFlag);

                if(fontAttributes.bold) {
                	bold = 700;
				}else {
					bold = 400;
				}
                out.writeMark(bold);

                out.writeMark(fontAttributes.escapement);
                size = fontAttributes.pitch;
                // Pitch maps to 0 when it is 0 or less, to 2 when it is 3, and to 1 otherwise.
                if (size <= 0) {
					size = 0;
				}else {
					if (size == 3) {
						size = 2;
					}else {
						size = 1;
					}
				}
                out.writeByte(size);
                out.writeByte(fontNameBuf[11]);
                out.writeByte(fontNameBuf[12]);

                out.writeByte(0);// pad

                color = fontAttributes.fontColor;
                if (color == null) {
                	blank = true;
                    out.writeLengthPrefix(0);
                }else {
                	out.writeByte(color.getRed());
                    out.writeByte(color.getGreen());
                    out.writeByte(color.getBlue());
                    out.writeByte(0);
				}
                if(!flag) {
					chartFlag = 0x10d;
					out.writeLengthPrefix(chartFlag);
				}
            }
            return blank;
        }
        AttributeSet2 cellAttributes = new AttributeSet2(styleTable.getAttrs(268435470,
						attrId));
        
        AttrStyleManager styleMgr = new AttrStyleManager(null, -1);
        styleMgr.setAttrTable(styleTable);
        String latinFontName = styleMgr.getFontName(cellAttributes);
        String asianFontName = styleMgr.getAsianFontName(cellAttributes);
        
        // If the Latin name equals LATIN_FONT_NAME, the Asian name is used; otherwise, if the
        // Asian name equals ASIAN_FONT_NAME, the Latin name is used; in every other case the Asian
        // name is used.
        if (UIConstants.LATIN_FONT_NAME.equalsIgnoreCase(latinFontName)) {
            family = asianFontName;
        } else if (UIConstants.ASIAN_FONT_NAME.equalsIgnoreCase(asianFontName)) {
            family = latinFontName;
        } else {
            family = asianFontName;
        }
        
        // A blank family writes nothing and returns false.
        if(!ColorParser.isNotBlank(family))return blank;
        int familyLength = family.length();
        byte[] fontNameBuf = this.chartData.colorMapper.encodeText(family);
        out.writeBytes(fontNameBuf, 16, familyLength * 2);
        
        size = (int)(styleMgr.getFontSize(cellAttributes) * 20);
        out.writeLengthPrefix(size);
        
        if(styleMgr.isItalic(cellAttributes)) {
            chartFlag |= 0x2;
        }
        int fCharSet = styleMgr.getFontCharsetCode(cellAttributes);
        // Charset codes 1 and 2 set bit 0x80.
        if(fCharSet > 0 && fCharSet < 3) {
            chartFlag |= 0x80;
        }
        if(size < 6) {
            chartFlag |= 0x2000000;
        }
        out.writeLengthPrefix(chartFlag);
        
        if(styleMgr.isBold(cellAttributes)) {
            bold = 700;
        }else {
        	bold = 400;
        }
        out.writeMark(bold);
        
        out.writeMark(styleMgr.getFontLevel(cellAttributes));

        size = styleMgr.getFontPitch(cellAttributes);
        // Pitches of 18 and above are also written as 0.
        if (size <= 0 || size >= 18) {
        	size = 0;
        }else if(size == 3) {
        	size = 2;
        }else {
        	size = 1;
        }
        out.writeByte(size);
                            
        out.writeByte(fontNameBuf[11]);
        out.writeByte(fontNameBuf[12]);
        
        out.writeByte(0);// pad
        
        color = styleMgr.getFontColor(cellAttributes);
        if (color != null) {
            // Palette index 63 is written as a zero colour word, yet the method still returns
            // false in that case.
            if(this.chartData.colorMapper.findPaletteIndex(color.getRGB()) == 63) {
            	out.writeLengthPrefix(0);
            }else {
            	out.writeByte(color.getRed());
                out.writeByte(color.getGreen());
                out.writeByte(color.getBlue());
                out.writeByte(0);
			}
        } else {
        	blank = true;
            out.writeLengthPrefix(0);
        }
        if(!flag) {
            chartFlag = 0x10d;
            out.writeLengthPrefix(chartFlag);
        }
        return blank;
    }
    
    /**
     * Builds a spPr fragment for the chart background, packages it as a zip on disk and embeds the
     * zip bytes in record 0x89E.
     */
    protected void exportLegacyChart() throws IOException {
    	final Document docs = DocumentHelper.createDocument();
		Element root = DocumentHelper.createElement(new QName("spPr", nsA));

		int id = CommonKit.read(context, sheetIndex, 0x40000, 0x45);
		int r = CommonKit.read(context, 268435479, id, -210);
		// When chartData.isPresent and the fill type reads -1 or 0, the fill comes from BitFields.
		// Otherwise a non-zero type gives grey 808080 for id -1, noFill for types 1 and 3, and an
		// indexed fill for any other type.
		if(chartData.isPresent && (r == -1 || r == 0)) {
			Object[] params = new Object[3];
			Paint fillPaint = BitFields.getFillPaint(chartData.chartType, 0x27, null, params);
			
			chartWriter.writeFill(root, fillPaint, params);
		}else {
			Element eEle1 = root.element("spPr");
			if (eEle1 == null) {
				eEle1 = root.addElement(new QName("spPr", nsA));
			}
			
			if(r != 0) {
				if(id == -1) {
		            Element eFill = eEle1.addElement(new QName("solidFill", nsA));
		            Element eSub = eFill.addElement(new QName("srgbClr", nsA));
		            eSub.addAttribute("val", "808080");
				}else {
					r = CellAttributes3.getFillType(context.getBinder().getAttrTable(),
							268435479, id);
					if (r == 1 || r == 3) {
						eEle1.addElement(new QName("noFill", nsA));
					}else {
						chartWriter.writeFillIndex(root, id);
					}
				}
			}
		}

		id = CommonKit.read(context, sheetIndex, 0x40000, 0x4b);
		r = CommonKit.read(context, 268435487, id, -155);
		// The border follows the same rule: BitFields supplies colour and width, a missing id
		// gives ln with noFill, and any other id is written through writeLine.
		if(chartData.isPresent && (r == -1 || r == 0)) {
			Color color = BitFields.getBorderColor(chartData.chartType, 0x27);
			r = BitFields.getLineWidth(chartData.chartType, 0x27);
			chartWriter.writeBorder(root, 0, color, r);
		}else if (id == -1 || id == Integer.MAX_VALUE) {
			Element eEle1 = root.element("spPr");
			if (eEle1 == null) {
				eEle1 = root.addElement(new QName("spPr", nsA));
			}
			eEle1 = eEle1.addElement(new QName("ln", nsA));
			eEle1.addElement(new QName("noFill", nsA));
		} else {
			chartWriter.writeLine(root, id, null);
		}

		Element spPr = root.element("spPr");

		if (spPr != null) {
			spPr.setQName(new QName("spPr", nsA));
			// An spPr element with no children produces no record at all.
			if(spPr.nodeCount() == 0) {
				return;
			}
			docs.add(spPr);
		}
		
		// The directory receives chartLegacyPb.xml, a relationships part and content types before
		// it is zipped next to itself.
		String rootPath = BitFlags.createTempFileName("sideWall");
		BitFlags.ensureDir(rootPath);
		StringPairTable shapeTypeTable = new StringPairTable();
		shapeTypeTable.addPair("rels", "application/vnd.openxmlformats-package.relationships+xml");
		shapeTypeTable.addPair("xml", "application/xml");
		shapeTypeTable.addAltPair("/chartLegacyPb.xml",
				"application/vnd.ms-office.chartlegacypb+xml");

		Relationships rels = new Relationships();
		rels.addNewRelationship("http://schemas.microsoft.com/office/2006/relationships/chartLegacyPb", "chartLegacyPb.xml", null);

		BitFlags.writeXmlFile(rootPath + File.separator + "chartLegacyPb.xml", docs);
		BitFlags.writeRelationships(rootPath, "", rels);
		BitFlags.writeContentTypes(rootPath, shapeTypeTable);
		
		String zipPath = rootPath.concat(".zip");
		BitFlags.zipDirectory(rootPath, zipPath);
		
		// Three placeholders are patched at the end: pos1 becomes endPos - pos1 - 2, while pos2
		// and pos3 each become the distance to their end marker minus 4.
		out.writeMark(0x89E);// begin1
		int pos1 = out.available();
		out.writeMark(0);// size1
		out.writeMark(0x89E);// begin2
		out.writeRecordVersion(10);

		int pos2 = out.available();
		out.writeLengthPrefix(0);
		out.writeMark(0);
		out.writeMark(0x05);
		out.writeMark(0);
		out.writeMark(0x59);
		out.writeMark(0X07);
		out.writeMark(30);

		int pos3 = out.available();
		out.writeLengthPrefix(0);

		// The zip is copied into out in 4096-byte chunks.
		InputStream is = new FileInputStream(zipPath);
		byte[] bufferBytes = new byte[4096];

		int byteRead = 0;

		while ((byteRead = is.read(bufferBytes)) != -1) {
			out.writeBytes(bufferBytes, 0, byteRead);
		}

		is.close();
		int tPos = out.available();

		out.writeMark(1);
		out.writeMark(0x59);
		int pos6 = out.available();
		out.writeLengthPrefix(0);

		int endPos = out.available();
		out.writeIntAt(pos1, endPos - pos1 - 2);
		out.writeShortAt(pos2, pos6 - pos2 - 4);
		out.writeShortAt(pos3, tPos - pos3 - 4);
	}

	protected void setFillPaint(Paint fillPaint) {
		this.fillPaint = fillPaint;
	}

	protected void setFillParams(Object[] gradientParams) {
		this.gradientParams = gradientParams;
	}

	protected void setOutlinePaint(Paint outlinePaint) {
		this.outlinePaint = outlinePaint;
	}

	protected void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	protected void setLineFlags(int outlineFlags) {
		this.outlineFlags = outlineFlags;
	}

	/**
	 * Offsets of earlier records in out; writeShapeProperties seeks there and skips 4 header bytes
	 * before reading.
	 */
	protected void setTxPrStart(int txPrStart) {
		this.txPrStart = txPrStart;
	}

	protected void setSpPrStart(int spPrStart) {
		this.spPrStart = spPrStart;
	}

	protected void setLinePropStart(int backgroundStart) {
		this.linePropStart = backgroundStart;
	}

	/**
	 * Drops references and frees the namespace and path helper; the write methods need these
	 * fields, so this is called last.
	 */
	protected void release() {
		out = null;
		context = null;
		styleTable = null;
		chartData = null;
		
        if(nsA != null) {
        	nsA.dispose();
        	nsA = null;
        }
        
        if(pathHelper != null) {
			pathHelper.release();
			pathHelper = null;
		}
	}
}
