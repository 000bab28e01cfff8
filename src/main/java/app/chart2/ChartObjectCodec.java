/*
 * Decodes chart formatting records from a binary stream into small parameter arrays and document
 * attributes, and encodes document line, fill and font settings back into fixed-size byte records
 * and property blocks. Reading starts at readRecords, which walks a record sequence and dispatches
 * to readStyleBlock, readBorderBlock and readChartBlock; each leaves its result in styleParams,
 * lineParams or fillParams, which readRecords nulls first. Encoders build into the shared cValue
 * buffer, set needsRich when the basic record cannot hold a value, and hand the extra paint
 * details to the ChartSectionWriter. setPalette, setColorMapper and setChartContext must run
 * before any method that uses palette, colorMapper or writer, and reset drops all of this state.
 */
package app.chart2;

import app.chart.data.ChartObject;
import app.chart.data.ChartUtil;
import chart.render.BitFields;
import chart.render.ChartColors;
import app.format.presets.PatternFills;
import app.format2.IntList;
import app.chart.style2.CharacterStyle;
import app.core.io.DataStream;
import app.sheet.view.EmbeddedObjectEditor;
import app.attrs.StyleUtil;
import app.text.run.FillStyle;
import app.text.run.FlagUtil;
import app.office.color.BitFlags;
import app.drawing.reader.ChartNameEncoder;
import app.drawing.reader.ObjectLayouter;
import app.drawing.reader.PictureExporter;
import app.drawing.reader.ShapeAttributes;
import app.drawing.reader.ShapeRecordWriter;
import app.export.biff.BiffWorkbookReader;
import app.export.biff.ColorMapper;
import ooxml.chart.ChartContext;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.CellAttributes2;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;
import game.commonkit.DocumentFileKit;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import java.awt.Color;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import org.kxml2.io.XmlPullParser;

/**
 * Chart object codec. Reads MS chart binary records (BIFF-style sub-records)
 * and writes chart records back to a data stream.
 */
public class ChartObjectCodec {

	/** 纯色填充/实线模式值。 */
	private static final int OOXML_FILL_MODE_SOLID = 2;

	/** 填充相关属性 id。 */
	private static final int FCID_FILL_MODE           = 384;
	/**
	 * Property ids matched by readRecordProperty; writePaint emits several of the same ids as
	 * literal numbers, so a change here must be mirrored there.
	 */
	private static final int FCID_FILL_COLOR_START    = 385;
	private static final int FCID_TRANSPARENCY        = 386;
	private static final int FCID_FILL_COLOR_END      = 387;
	private static final int FCID_GRAD_TRANSPARENCY   = 388;
	private static final int FCID_IMAGE_ID            = 390;
	private static final int FCID_GRAD_BLEND          = 396;
	private static final int FCID_GRAD_FLIP_H         = 397;
	private static final int FCID_GRAD_FLIP_V         = 398;
	private static final int FCID_GRADIENT_ANGLE      = 395;
	private static final int FCID_GRADIENT_STYLE      = 406;
	private static final int FCID_FILL_MASK           = 412;

	/**
	 * The stream consumed by every read method that takes no stream argument; setChartContext also
	 * builds the section writer over it.
	 */
	private DataStream dataStream;
	private DoorData doorData;
	private int objectId;
	/**
	 * Attribute table taken from doorData's binder in the constructor; the fill encoders query it
	 * and readChartBlock passes it to ShapeAttributes.drawContent.
	 */
	private AttrTable pool;

	/**
	 * Set by readFlags from bit 0x2 of a flag word.
	 */
	protected boolean isSpanned;
	/**
	 * readRecords sets this when the short after the chunk length equals 4; readFlags later
	 * overwrites it with bit 0x4.
	 */
	protected boolean sTwo;
	/**
	 * readStyleBlock fills five slots: [0] mode 1 or 2, [1] remapped style, [2] width, [3] extra
	 * value, [4] bit-0x4 flag. encodeLineStyle reuses the array as mode, style, width and RGB
	 * colour.
	 */
	protected int[] styleParams;
	/**
	 * readBorderBlock fills [0] a flag bit, [2] kind 0, 1 or 2, [3] mapped colour and [4]/[5] two
	 * raw values; readChartBlock then overwrites [1] to [3]. encodeFillStyle uses [0], [2] and
	 * [3].
	 */
	protected int[] lineParams;
	/**
	 * Written by readScaleValues as {scale type minus one, scale value}; a new array each call.
	 */
	protected float[] scaleParams;
	/**
	 * Seven slots from readLineStyle: mode, mapped style, item count, two colours and two colour
	 * markers (-1 for a given colour, -2 for none).
	 */
	protected int[] fillParams;
	/**
	 * Output buffer of the encode and writePaint methods; each call allocates a fresh array, so an
	 * array returned earlier is not changed by a later call.
	 */
	protected byte[] cValue;
	/**
	 * Set by encodeFillStyle when a solid fill is backed by a non-plain fill type, in which case
	 * only the flag byte of the record is written.
	 */
	protected boolean sThree;

	/**
	 * Output slot of readColorValue; stays null when the colour form is not recognised.
	 */
	private Color lastColor;
	/**
	 * Flat cache of triples (style index, aDno, registered index) used by getColorIndex, which
	 * reads it without a null check, so it must be assigned before that call.
	 */
	protected IntList pointList;

	/**
	 * Lazily created map from a style index to its CharacterStyle, filled by getCachedStyle.
	 */
	protected HashMap chartCache;
	/**
	 * -1 until readColorValue sees a flag-16 colour; readRecordProperty copies it into
	 * gradientStops when the end fill colour property arrives.
	 */
	private int pendingColorStop = -1;
	/**
	 * Font size times 20 of the style resolved by the last cache miss in getColorIndex.
	 */
	private int widthHint;
	/**
	 * Font scale factor applied by getColorIndex; starts at 1 and changes only through setScale.
	 */
	private float scale;

	protected int defaultIndex;
	protected int colorIndex;
	protected ColorMapper colorMapper;
	/**
	 * Supplies the palette array indexed 8 to 63, the picture reader used by readChartBlock and
	 * the font specs for getCachedStyle.
	 */
	private BiffWorkbookReader palette;
	/**
	 * Supplies the optional fontSizes map consulted by getCachedStyle.
	 */
	private BinderImpl styleContext;

	/**
	 * Chart style read once in the constructor; measureText derives scheme, variant, tint and
	 * shade from it.
	 */
	protected int chartType;
	protected boolean isPresent;
	protected int styleIndex;
	protected int sizeIndex;
	protected int categoryIndex;
	protected int typeIndex;
	protected boolean isInverted;
	protected Object sourceObject;
	/**
	 * Slice weights read by computeAngle; null or empty makes it return -1.
	 */
	protected double[] weights;
	protected int[] indexes;
	protected double[] doubleBuffer;
	protected float[] floatBuffer;
	protected double[] doubleBuffer2;
	protected float[] floatBuffer2;

	protected int countValue;
	protected IntList primaryList;
	protected IntList secondaryList;
	protected int orderValue;
	/**
	 * Created by setChartContext; receives line start positions, paints, fill details and outline
	 * settings from the write methods.
	 */
	protected ChartSectionWriter writer;
	/**
	 * Reads text shapes and spPr XML for readRecords and applyLegacyProps; setPalette attaches the
	 * palette to it, so it must be set before setPalette.
	 */
	protected ChartTextReader seriesWriter;
	/**
	 * Lazily built 256-entry table for computeCrc.
	 */
	protected int[] crcTable;
	/**
	 * Set by applyLegacyProps from a record-0x37 double, truncated to int.
	 */
	protected int widthValue;
	protected boolean needsRefresh;
	/**
	 * Set to true by the encoders whenever a colour, width, alpha or fill detail cannot be
	 * expressed by the basic fixed-size record.
	 */
	protected boolean needsRich;

	/**
	 * One-shot colour overrides consumed and cleared by writeLineProps.
	 */
	protected Color foregroundColor;
	protected Color backgroundColor;
	protected boolean isInitialized;
	protected boolean isReversed;
	protected CharacterStyle styleOverrides;
	protected ChartContext chartContext;

	public ChartObjectCodec(DataStream dataStream, DoorData doorData, int objectId) {

		this.dataStream = dataStream;
		this.doorData = doorData;
		this.objectId = objectId;
		// All attribute lookups in the fill encoders go through this table, so it must come from
		// the same binder as doorData.
		this.pool = doorData.getBinder().getAttrTable();
		this.scale = 1.0F;
		this.isInitialized = false;
		this.chartType = CommonKit.getChartStyle(doorData, objectId);
		// A chart style counts as present only when positive and not Integer.MAX_VALUE, which the
		// code treats elsewhere as an unset value, alongside -1.
		this.isPresent = this.chartType > 0 && this.chartType != 2147483647;
		this.styleIndex = CommonKit.getStyleIndex(doorData, objectId);
		this.sizeIndex = CommonKit.getSizeIndex(doorData, objectId);
		this.typeIndex = CommonKit.getTypeIndex(doorData, objectId);
		this.categoryIndex = ChartUtil.getCategoryIndex(doorData, objectId);
		this.isInverted = ChartUtil.isInverted(doorData, objectId);
	}

	/**
	 * Reads all chart record blocks from the data stream until the block end
	 * record is encountered.
	 *
	 * @param isSubBlock whether this is a sub-block
	 * @return the value read from the block header, or 0 if the header is too short
	 */
	protected int readRecords(boolean isSubBlock) throws IOException {

		boolean flag;
		// Outputs are nulled first so a caller can tell from a null array that no block of that
		// kind appeared in this sequence.
		this.sTwo = false;
		this.styleParams = null;
		this.lineParams = null;
		this.fillParams = null;

		// The header length counts bytes after the length field; p1 marks where that payload
		// begins.
		short chunk_len = this.dataStream.readShort();
		int p1 = this.dataStream.getPosition();
		this.sTwo = this.dataStream.readShort() == 4;

		short ret_code;

		// A header shorter than four bytes has no room for the returned short, so 0 is returned
		// instead.
		if (chunk_len < 4) {
			ret_code = 0;
		} else {
			ret_code = this.dataStream.readShort();
		}

		// Jumps past the whole header whatever its length, so any header bytes not read above are
		// skipped.
		this.dataStream.seekTo(p1 + chunk_len);
		// base holds the content length of the last 0x851 wrapper; while set, the record after the
		// wrapper is followed by a jump to p1 + base instead of a read of its own length. Example:
		// a wrapper with base 12 sets p1 after that field and skips 4, and after the wrapped
		// record is handled the next id is read at p1 + 12.
		int base = -1;
		flag = false;

		int op;

		do {
			// flag is false right after the wrapper itself, so the jump happens only after the
			// wrapped record has been processed.
			if (base != -1 && flag) {
				this.dataStream.seekTo(p1 + base);
				base = -1;
			}

			// Each record begins with an unsigned 16-bit id.
			op = this.dataStream.readUnsignedShort();
			flag = (op != 0x851);

			switch (op) {
				case 0x851:
					base = this.dataStream.readUnsignedShort();
					p1 = this.dataStream.getPosition();
					this.dataStream.skipBytes(4);
					break;
				case 0x8A4:
					// Without a series writer the text record is skipped by its length prefix.
					if (this.seriesWriter != null) {
						this.seriesWriter.readTextShape(-1, -1);
					} else {
						this.dataStream.skipBytes(this.dataStream.readShort());
					}
					break;
				case 0x1007:
					this.readStyleBlock();
					break;
				case 0x100A:
					this.readBorderBlock(isSubBlock);
					break;
				// readChartBlock consumes its own continuation and wrapper records, so any pending
				// wrapper offset would point into data already read and is dropped.
				case 0x1066:
					this.readChartBlock();
					base = -1;
					break;
				default:
					// An unhandled record inside a wrapper is skipped by jumping to the wrapper's
					// end; outside one, by its length prefix.
					if (base != -1) {
						this.dataStream.seekTo(p1 + base);
						base = -1;
					} else {
						this.dataStream.skipBytes(this.dataStream.readShort());
					}
			}
		} while (op != 0x1034);

		// The loop stops only after the 0x1034 record itself has been skipped through the default
		// case.
		return ret_code;
	}

	/**
	 * Reads chart style block (0x1007).
	 */
	protected void readStyleBlock() throws IOException {

		// Length prefix, then the start of the record data; the seek at the end jumps to p2 + p1
		// so trailing fields are skipped.
		int p1 = this.dataStream.readUnsignedShort();
		int p2 = this.dataStream.getPosition();
		// skip 4 bytes of header
		this.dataStream.skipBytes(4);
		int iTmp = this.dataStream.readShort();
		short s1 = this.dataStream.readShort();
		short flags = this.dataStream.readShort();
		short extra = this.dataStream.readShort();
		this.dataStream.seekTo(p2 + p1);

		if (this.styleParams == null) {
			this.styleParams = new int[5];
		}

		// A style value of 5 selects mode 1 and leaves slots 1 to 3 untouched; every other value
		// selects mode 2.
		if (iTmp == 0x5) {
			this.styleParams[0] = 1;
		} else {
			this.styleParams[0] = 0x2;
		}

		// Remaps the style: values below 5 go up by one, 5 becomes 0, 6 and 7 swap, larger values
		// stay. Example: 2 becomes 3; encodeLineStyle applies the reverse mapping.
		if (this.styleParams[0] == 0x2) {
			int iTmp2 = iTmp;
			if (iTmp < 0x5) {
				iTmp2++;
			} else if (iTmp == 0x5) {
				iTmp2 = 0;
			} else if (iTmp == 0x6) {
				iTmp2 = 0x7;
			} else if (iTmp == 0x7) {
				iTmp2 = 0x6;
			}
			this.styleParams[1] = iTmp2;

			// When BitFlags.isSet reports bit 0 of flags the width is 2; otherwise it is s1 + 2
			// with 3 bumped to 4. Example: s1 = 1 gives 3, stored as 4.
			if (BitFlags.isSet(flags, 0)) {
				this.styleParams[2] = 0x2;
			} else {
				this.styleParams[2] = s1 + 0x2;
				if (this.styleParams[2] == 0x3) {
					this.styleParams[2]++;
				}
			}

			this.styleParams[3] = extra;
		}

		// Slot 4 is filled in both modes.
		if ((flags & 0x4) == 4) {
			this.styleParams[4] = 1;
		} else {
			this.styleParams[4] = 0;
		}
	}

	protected void readBorderBlock(boolean autoFill) throws IOException {

		// The array is reused between blocks, so every slot is zeroed to keep values from the
		// previous block out.
		if (this.lineParams == null) {
			this.lineParams = new int[6];
		} else {
			this.lineParams[0] = 0;
			this.lineParams[1] = 0;
			this.lineParams[2] = 0;
			this.lineParams[3] = 0;
			this.lineParams[4] = 0;
			this.lineParams[5] = 0;
		}

		int i0 = this.dataStream.readUnsignedShort();
		int i1 = this.dataStream.getPosition();
		// These two raw values are later used as colours by readChartBlock and by the autoFill
		// branch.
		this.lineParams[4] = this.dataStream.readCount();
		this.lineParams[5] = this.dataStream.readCount();
		short s1 = this.dataStream.readShort();
		short flags = this.dataStream.readShort();
		short colorIdx = this.dataStream.readShort();
		short bgColorIdx = this.dataStream.readShort();
		this.dataStream.seekTo(i1 + i0);

		// With bit 0x1 set the kind and colour are left at zero.
		if ((flags & 0x1) != 1) {
			// A zero s1 gives kind 1 with no colour; otherwise kind 2 with a colour from the
			// palette.
			if (s1 == 0) {
				this.lineParams[2] = 1;
			} else {
				this.lineParams[2] = 2;
				int i2 = colorIdx;

				// Bit 0x10 selects the second colour index instead of the first.
				if ((flags & 0x10) == 16) {
					i2 = bgColorIdx;
				}

				// Indices 0x4d to 0x4f carry no palette colour and give kind 1.
				if (i2 == 0x4d || i2 == 0x4e || i2 == 0x4f) {
					this.lineParams[2] = 1;
				} else {
					// Folds the index into the palette range 8 to 63: subtract 56 while above 63,
					// add 8 while below 8. Example: 70 becomes 14 and 3 becomes 11.
					while (i2 > 0x3f) {
						i2 = (i2 - 56);
					}
					while (i2 < 8) {
						i2 = (i2 + 8);
					}
					this.lineParams[3] = ChartUtil.mapColor(this.doorData, 2, this.palette.palette[i2].getRGB());
				}
			}

			if (autoFill && this.lineParams[2] == 0) {
				this.lineParams[2] = 2;
				this.lineParams[3] = ChartUtil.mapColor(this.doorData, 2, this.lineParams[4]);
			}
		}

		// Slot 0 takes bit 0x2 regardless of the branch taken above.
		this.lineParams[0] = (flags & 0x2) == 2 ? 1 : 0;
	}

	/**
	 * Reads the chart block (0x1066). The shape properties are collected into a
	 * {@link ShapeAttributes} whose drawn content is stored into lineParams.
	 */
	protected void readChartBlock() throws IOException {

		// Seeded with 0x1066 because the caller has already read that id; the loop reads the first
		// length itself.
		int charId = 0x1066;
		boolean q = false;
		// Scratch stream that joins the payloads of a record and its continuation records into one
		// property block.
		DataStream stream = BitFlags.newDataStream();

		// 1. 读取块内多段数据
		while (charId == 0x1066 || charId == 0x3C || charId == 0x851) {
			// A 0x851 wrapper has no payload to keep; q remembers that the next record was
			// wrapped.
			if (charId == 0x851) {
				q = true;
				this.dataStream.skipBytes(6);
			} else {
				// 0x1066 and 0x3C records carry a length prefix followed by payload that is
				// appended to the scratch stream.
				int tempLen = this.dataStream.readUnsignedShort();
				q = false;

				byte[] temp = new byte[tempLen];
				this.dataStream.readBytes(temp, 0, tempLen);
				stream.writeBytes(temp, 0, temp.length);
			}
			// The loop stops at the first id outside the three chunk ids, which is then handled
			// below.
			charId = this.dataStream.readUnsignedShort();
		}

		// 2. 处理后续记录
		if (charId == 0x1033) {
			// A nested 0x1033 block after a wrapper is skipped whole; otherwise it is read so its
			// scale values are kept.
			if (q) {
				this.skipBlock(2);
			} else {
				this.readNestedBlock(false);
			}
		} else if (charId == 0x103C) {
			this.readScaleValues();
		} else {
			// Any other id is stepped back over so the caller's loop reads it again.
			this.dataStream.seekTo(this.dataStream.getPosition() - 2);
		}

		// 3. 读取属性 (Property 块)
		stream.seekTo(0);
		// The upper 12 bits of the first header short give the property count. Example: 0x0033
		// gives 3.
		int total = (stream.readShort() & 0xFFFF & 0xFFF0) >> 4;
		// Skips the rest of the 8-byte property header.
		stream.skipBytes(6);

		IntList typeList = null;   // 存储复杂属性的类型
		IntList lenList = null;    // 存储复杂属性的长度

		ShapeAttributes shape = new ShapeAttributes();
		shape.setKind((byte) 1);

		// Every property has a 16-bit id and a 4-byte value; for complex ones the value is a data
		// length, and that data follows all the fixed entries, so only the ids and lengths are
		// kept in this pass.
		for (int i = 0; i < total; i++) {
			int typeAndFlag = stream.readShort() & 0xFFFF;
			// The low 14 bits hold the property id and the top bit marks a complex property.
			int prop_id = typeAndFlag & 0x3FFF;      // 低 14 位为属性 ID
			int flag = (typeAndFlag & 0x8000) >> 15; // 最高位为复杂属性标志

			if (flag == 1) {
				if (typeList == null) {
					typeList = new IntList();
					lenList = new IntList();
				}
				typeList.add(prop_id);
				int entity_len = stream.readCount();
				lenList.add(entity_len);
			} else {
				readRecordProperty(stream, prop_id, shape);
			}
		}

		// 处理复杂属性（390=图片，391=名称，407=渐变节点）
		Object img = null;
		// Complex data is read in the order the properties were listed, since each block follows
		// the previous one in the stream.
		if (typeList != null) {
			int sz = typeList.size();
			for (int j = 0; j < sz; j++) {
				int t = typeList.get(j);
				int l = lenList.get(j);

				// The picture reader is created once and reset for later images; result 7 yields
				// the subtype object and any other result a placeholder path.
				if (t == 390 && l >= 2) {
					if (this.palette.sourceReader == null) {
						this.palette.sourceReader = new PictureExporter(this.palette.normalizedPath);
					} else {
						this.palette.sourceReader.reset();
					}
					int result = this.palette.sourceReader.readImage(stream, stream.getPosition(), l, this.doorData.getBinder());
					if (result == 7) {
						img = this.palette.sourceReader.getSubType();
					} else {
						img = this.palette.sourceReader.getPlaceholderPath();
					}
				} else if (t == 391 && l >= 2) {
					// Reads (l - 2) / 2 characters and then skips the final two bytes. Example: l
					// = 10 reads 4 characters.
					shape.textureName = stream.readString((l - 2) / 2, 1);
					stream.skipBytes(2);
				} else if (t == 407 && l > 6) {
					// 渐变节点
					readGradientStops(stream, l, shape);
				}
			}
		}
		stream.closeStream();

		// Results land in lineParams, so readBorderBlock must have run first: it allocates the
		// array and supplies slots 4 and 5, used here as the two colours.
		this.lineParams[1] = 1;
		this.lineParams[2] = 2;
		this.lineParams[3] = shape.drawContent(
				0,
				0x10000017,
				img,
				this.pool,
				null,
				ColorUtil.getColor(this.lineParams[4]),
				ColorUtil.getColor(this.lineParams[5])
		);
	}

	/**
	 * 把各系列的分组索引与取值成对写入 groups，并去掉末尾的空对。
	 *
	 * @return 是否存在该属性为 0 的系列
	 */
	protected boolean collectSeriesGroups(IntList groups, int skipValue) {

		boolean hasZero = false;
		// Only the filtered series ids are examined; a null result leaves groups unchanged apart
		// from the pruning below.
		int[] seriesIds = ChartUtil.getItemIdsFiltered(this.doorData, this.objectId, false);

		if (seriesIds != null) {
			int length = seriesIds.length;
			for (int n = 0; n < length; n++) {
				// Reports whether any series has a zero value for this attribute, even when that
				// series is later skipped.
				int value = CommonKit.read(this.doorData, this.objectId, 655360, seriesIds[n], -180);
				if (value == 0) {
					hasZero = true;
				}
				// Series whose value equals skipValue add no group.
				if (value != skipValue) {
					int groupIndex = CommonKit.read(this.doorData, this.objectId, 655360, seriesIds[n], 16242);
					// A negative group index is treated as group 0.
					int index = groupIndex < 0 ? 0 : groupIndex;
					int groupValue = CommonKit.read(this.doorData, this.objectId, 655360, seriesIds[n], 16243);
					// A series without its own value (-1) takes the chart-level value.
					if (groupValue == -1) {
						groupValue = CommonKit.read(this.doorData, this.objectId, 196608, 16209);
					}
					// Keys are stored as -index - 1, so they are always negative and never 0.
					// Example: group 0 is stored as -1 and group 2 as -3.
					int key = -index - 1;
					// Only the first series seen for a group writes its pair.
					if (groups.indexOf(key) == -1) {
						// Pads with zero pairs until slot 2 * index exists. Example: an empty list
						// and index 1 grows to four entries, and the pair lands in slots 2 and 3.
						while (2 * index > groups.size() - 2) {
							groups.add(0);
							groups.add(0);
						}
						groups.set(2 * index, key);
						groups.set(2 * index + 1, groupValue);
					}
				}
			}
		}

		// Since keys are never 0, a pair of zeros is always padding; every such pair is removed,
		// walking from the end. Example: [0, 0, -2, v] becomes [-2, v].
		for (int n = groups.size() - 1; n > 0; n -= 2) {
			if (groups.get(n) == 0 && groups.get(n - 1) == 0) {
				groups.removeAt(n);
				groups.removeAt(n - 1);
			}
		}

		return hasZero;
	}

	/** 读取渐变节点（颜色与位置），写入 shape 的渐变颜色和位置数组。 */
	private void readGradientStops(DataStream stream, int len, ShapeAttributes shape) throws IOException {
		int b = stream.getPosition();
		// Data layout: stop count, two skipped bytes, entry size, then the entries.
		int pointCnt = stream.readUnsignedShort();
		stream.skipBytes(2);
		int cLen = stream.readUnsignedShort();
		// Caps the count at what fits in the data after its 6-byte header. Example: len 30 with
		// 8-byte entries allows 3 stops.
		int tmp = cLen > 0 ? (len - 6) / cLen : 0;
		if (tmp < pointCnt) pointCnt = tmp;
		// With no usable stop the whole data is skipped and the shape keeps no gradient arrays.
		if (pointCnt < 1) {
			stream.seekTo(b + len);
			return;
		}

		Color[] gradientColors = new Color[pointCnt];
		// Positions are stored as gaps between stops, so there is one fewer than colours.
		float[] gradientPos = new float[pointCnt - 1];
		float pre = 0f;
		for (int k = 0; k < pointCnt; k++) {
			// Each entry is three colour bytes, one skipped byte and a 16.16 fixed-point position.
			gradientColors[k] = ColorUtil.getColor(stream.readByte(), stream.readByte(), stream.readByte());
			stream.skipBytes(1);
			float f = stream.readCount() / 65536.0F;
			// A final stop short of 1.0 gets an extra stop using fillEndColor, which the
			// fixed-property pass has already set when present. Example: stops at 0, 0.4 and 0.8
			// give gaps 0.4, 0.4 and 0.2.
			if (k == pointCnt - 1 && f != 1.0F) {
				// 末尾节点不在 1.0 处, 以结束填充色补一个终点
				Color[] tmpColors = new Color[pointCnt + 1];
				System.arraycopy(gradientColors, 0, tmpColors, 0, gradientColors.length);
				tmpColors[pointCnt] = shape.fillEndColor;
				gradientColors = tmpColors;
				float[] newGradPos = new float[pointCnt];
				System.arraycopy(gradientPos, 0, newGradPos, 0, gradientPos.length);
				newGradPos[pointCnt - 1] = 1 - f;
				gradientPos = newGradPos;
			}
			if (k != 0) {
				gradientPos[k - 1] = f - pre;
			}
			pre = f;
		}

		// Ends at the end of the data whatever the entry size.
		stream.seekTo(b + len);

		shape.gradientColors = gradientColors;
		shape.gradientPositionsF = gradientPos;
	}

	/**
	 * Dispatch for a single chart-property record into {@code dst}.
	 */
	private void readRecordProperty(DataStream stream, int id, ShapeAttributes dst) throws IOException {

		switch (id) {
			case FCID_FILL_MODE:
				dst.fillMode = stream.readCount();
				break;
			case FCID_FILL_COLOR_START:
				// The colour form depends on the fill mode read earlier, so the fill mode property
				// must precede it to take effect.
				readColorValue(stream, dst.fillMode);
				dst.fillStartColor = this.lastColor;
				break;
			case FCID_TRANSPARENCY:
				dst.transparency = stream.readCount();
				break;
			case FCID_FILL_COLOR_END:
				readColorValue(stream, dst.fillMode);
				dst.fillEndColor = this.lastColor;
				// A flag-16 colour seen earlier becomes the gradient stop value here.
				if (this.pendingColorStop != -1) {
					dst.gradientStops = this.pendingColorStop;
				}
				break;
			case FCID_GRAD_TRANSPARENCY:
				dst.gradientTransparency = stream.readCount();
				break;
			case FCID_IMAGE_ID:
				dst.imageId = stream.readCount();
				break;
			case FCID_GRADIENT_ANGLE:
				// Integer division drops the 16-bit fraction, keeping whole degrees. Example:
				// 0x002D0000 gives 45.
				dst.gradientAngleDeg = stream.readCount() / 65536;
				break;
			case FCID_GRAD_BLEND:
				dst.gradientBlend = stream.readCount();
				break;
			case FCID_GRAD_FLIP_H:
				dst.gradientFlipH = stream.readCount();
				break;
			case FCID_GRAD_FLIP_V:
				dst.gradientFlipV = stream.readCount();
				break;
			case FCID_GRADIENT_STYLE:
				dst.gradientStyle = stream.readCount();
				break;
			case FCID_FILL_MASK:
				dst.fillMask = stream.readCount();
				break;
			case 0x1BF:
				int attr = stream.readCount();
				// Each of three settings is copied only when the call with true accepts it; the
				// call with false supplies the stored value.
				if (ObjectLayouter.isVisibleIndex(attr, 443, 447, true)) {
					dst.attr = ObjectLayouter.isVisibleIndex(attr, 443, 447, false);
				}
				if (ObjectLayouter.isVisibleIndex(attr, 441, 447, true)) {
					dst.alignFlags = ObjectLayouter.isVisibleIndex(attr, 441, 447, false);
				}
				if (ObjectLayouter.isVisibleIndex(attr, 442, 447, true)) {
					dst.anchorFlag = ObjectLayouter.isVisibleIndex(attr, 442, 447, false);
				}
				break;
			default:
				// Unknown fixed properties are skipped by their 4-byte value.
				stream.skipBytes(4);
				break;
		}
	}

	/**
	 * Decodes a four-byte colour whose last byte chooses the form, leaving the result in
	 * lastColor; dst is the fill mode of the property being read.
	 */
	private void readColorValue(DataStream stream, int dst) throws IOException {

		// Cleared first so an unrecognised form yields null.
		this.lastColor = null;

		int red = stream.readByte() & 0xFF;
		int green = stream.readByte() & 0xFF;
		int blue = stream.readByte() & 0xFF;
		int flag = stream.readByte() & 0xFF;

		// A flag below 8 means the first three bytes are a literal RGB colour.
		if (flag < 8) {
			this.lastColor = ColorUtil.getColor(red, green, blue);
		} else if (flag == 8) {
			if (red >= 8 && red <= 63) {
				this.lastColor = this.palette.palette[red];
			} else if (red == 65 || red == 78) {
				this.lastColor = Color.WHITE;
			} else if (red == 64) {
				this.lastColor = Color.BLACK;
			} else if (red == 80) {
				this.lastColor = ColorUtil.getColor(254, 255, 204);
			}
		} else if (flag == 16) {
			// 暂存该值, 由随后的结束填充色属性使用
			this.pendingColorStop = (green == 2) ? (510 - blue) : blue;
		} else if (dst == 0 && flag == 18) {
			this.lastColor = Color.WHITE;
		}
	}

	/** 读取缩放类型与缩放值。 */
	protected void readScaleValues() throws IOException {

		short length = this.dataStream.readShort();
		short s = this.dataStream.readShort();
		float f = 1.0F;

		// Type 3 carries an 8-byte double after four skipped bytes; any other type keeps the
		// default 1.0 and skips the rest of the record.
		if (s == 3) {
			this.dataStream.skipBytes(4);
			f = (float) Double.longBitsToDouble(this.dataStream.readLongValue());
		} else {
			this.dataStream.skipBytes(length - 2);
		}

		this.scaleParams = new float[2];
		this.scaleParams[0] = s - 1;
		this.scaleParams[1] = f;
	}

	/**
	 * Reads line style information into fillParams.
	 *
	 * @param val the series style value
	 */
	protected void readLineStyle(int val) throws IOException {

		int i0, i1;
		// Length prefix and data start; the seek after the fields skips whatever remains.
		int i2 = this.dataStream.readUnsignedShort();
		int i3 = this.dataStream.getPosition();

		// Each colour is three reads combined as red << 16 | green << 8 | blue, followed by one
		// skipped byte.
		int rgb0 = (this.dataStream.readInt() << 16) + (this.dataStream.readInt() << 8) + this.dataStream.readInt();
		this.dataStream.skipBytes(1);
		int rgb1 = (this.dataStream.readInt() << 16) + (this.dataStream.readInt() << 8) + this.dataStream.readInt();
		this.dataStream.skipBytes(1);

		int type0 = this.dataStream.readShort();
		short flag0 = this.dataStream.readShort();
		short type1 = this.dataStream.readShort();
		short flag1 = this.dataStream.readShort();
		// The count field is divided by 20 and clamped to 2 to 32. Example: 100 gives 5, and 1000
		// gives 50, clamped to 32.
		int itemCount = this.dataStream.readShort() / 20;

		if (itemCount > 0x20) {
			itemCount = (32);
		}

		if (itemCount < 0x2) {
			itemCount = (2);
		}

		this.dataStream.seekTo(i3 + i2);

		if (this.fillParams == null) {
			this.fillParams = new int[7];
		} else {
			this.fillParams[0] = 0;
			this.fillParams[1] = 0;
			this.fillParams[2] = 0;
			this.fillParams[3] = 0;
			this.fillParams[4] = 0;
			this.fillParams[5] = 0;
			this.fillParams[6] = 0;
		}

		// Bit 0x1 means no line; a zero type means mode 1; any other type means mode 2 with a
		// mapped style.
		if ((flag0 & 0x1) == 1) {
			this.fillParams[0] = 0;
		} else if (type0 == 0) {
			this.fillParams[0] = 1;
		} else {
			this.fillParams[0] = 2;

			if ((flag0 & 0x1) != 1) {

				// Style remap: 1 stays, 2 becomes 0, 3 to 5 go down by one, 6 and 7 go up by one,
				// 8 and above go down by 3. Example: 4 gives 3 and 9 gives 6.
				if (type0 == 1) {
					type0 = 1;
				} else if (type0 == 2) {
					type0 = 0;
				} else if (type0 < 6) {
					type0--;
				} else if (type0 < 8) {
					type0++;
				} else {
					type0 -= 3;
				}

				// Guards against negative input types before mapping.
				if (type0 < 0) {
					type0 = 0;
				}

				i0 = ChartColors.mapLineStyle(type0);
				this.fillParams[1] = i0;
				this.fillParams[2] = itemCount;

				// Indices 0x4d to 0x4f mean the automatic colour rather than the RGB value read.
				if (type1 == 0x4d || type1 == 0x4e || type1 == 0x4f) {
					i1 = ColorUtil.AUTO_COLOR.getRGB();
				} else {
					i1 = rgb0;
				}

				this.fillParams[3] = i1;
				this.fillParams[5] = -1;

				if (flag1 == 0x4d || flag1 == 0x4e || flag1 == 0x4f) {
					i1 = ColorUtil.AUTO_COLOR.getRGB();
				} else {
					i1 = rgb1;
				}

				this.fillParams[4] = i1;
				this.fillParams[6] = -1;

				// These flag bits replace a colour with Integer.MAX_VALUE and mark it with -2.
				if (BitFlags.isSet(flag0, 0x4)) {
					this.fillParams[4] = (2147483647);
					this.fillParams[6] = -2;
				}

				if (BitFlags.isSet(flag0, 0x5)) {
					this.fillParams[3] = (2147483647);
					this.fillParams[5] = -2;
				}
			} else {

				if (val >= 0) {
					i0 = ChartColors.mapLineStyle(val);
					this.fillParams[1] = i0;
					this.fillParams[2] = itemCount;

					i1 = val + 0x20;

					while (i1 > 0x3f) {
						i1 -= 56;
					}

					this.fillParams[3] = this.palette.palette[i1].getRGB();
					this.fillParams[4] = this.fillParams[3];
					return;
				}

				this.fillParams[0] = 0;
			}
		}
	}

	/** 读取图形属性标志位。 */
	protected boolean readFlags(DataStream stream) throws IOException {

		// Length prefix, then one flag word; bit 0x1 is returned, and the other two bits go to
		// isSpanned and sTwo.
		int p0 = stream.readUnsignedShort();
		int p1 = stream.getPosition();
		short flag = stream.readShort();

		boolean ret_val = (flag & 0x1) == 1;
		this.isSpanned = (flag & 0x2) == 2;
		this.sTwo = (flag & 0x4) == 4;
		// Jumps to the record end so any trailing bytes are skipped.
		stream.seekTo(p1 + p0);

		return ret_val;
	}

	/** 读取遗留属性记录。 */
	protected void applyLegacyProps(int countValue, int index) throws IOException {

		// Header: length, 12 skipped bytes, a byte count for the entries, two skipped bytes, then
		// the record code that selects the layout.
		short flag_len = this.dataStream.readShort();
		int p1 = this.dataStream.getPosition();
		this.dataStream.skipBytes(12);
		int count = this.dataStream.readCount();
		this.dataStream.skipBytes(2);
		short record_code = this.dataStream.readShort();

		// Record 4 walks typed entries and collects bits into k, starting from the stored
		// attribute value; position counts consumed bytes from 4 against count.
		if (record_code == 0x4) {
			int j = -1;
			int k = CommonKit.read(this.doorData, this.objectId, 0x20000, index, 0x19, -140);
			int position = 4;
			while (position < count) {
				int tmp = this.dataStream.readByte();
				this.dataStream.skipBytes(1);
				short typecode = this.dataStream.readShort();
				position = position + 4;
				// Type 4 entries carry a 4-byte value; an angle equal to the stored one sets bit
				// 0x20.
				if (tmp == 0x4) {
					if (typecode == 0x51) {
						int angle = this.dataStream.readCount();
						if (angle == CommonKit.read(this.doorData, this.objectId, 0x20000, index, 0x19, -139)) {
							k |= 0x20;
						}
					} else if (typecode == 0x52) {
						this.dataStream.skipBytes(4);
					}
					position = position + 4;
				} else if (tmp == 0x3) {
					if (typecode == 0x53) {
						k |= 0x2000;
					} else if (typecode == 0x54) {
						k |= 0x4000;
					}
					this.dataStream.skipBytes(12);
					position = position + 12;
				} else if (tmp == 0x5 && typecode == 0x64) {
					int len = this.dataStream.readCount();
					this.dataStream.skipBytes(len * 2);
					position = position + len * 3;
				} else if (tmp == 0x6) {
					if (typecode == 0x5f) {
						k |= 0x1000;
					}
					this.dataStream.skipBytes(2);
					position = position + 2;
				} else if (tmp == 0x2 && typecode == 0x2e) {
					this.dataStream.skipBytes(2);
					position = position + 2;
				} else {
					// An unknown entry type ends the walk; the final seek still lands on the
					// record end.
					break;
				}
			}
			// The collected bits are written back once, after the walk.
			CommonKit.setSubAttr(this.doorData, this.objectId, 131072, index, 29, -140, k);
		} else if (record_code == 0x5) {
			int j = -1;
			int position = 4;
			while (position < count) {
				int tmp = this.dataStream.readByte();
				this.dataStream.skipBytes(1);
				position = position + 2;
				if (tmp == 0x2 || tmp == 0x6) {
					this.dataStream.skipBytes(4);
					position = position + 4;
				} else if (tmp == 0x4) {
					this.dataStream.skipBytes(6);
					position = position + 6;
				} else if (tmp != 0x0 && tmp != 0x1) {
					if (tmp == 0x7) {
						this.dataStream.skipBytes(2);
						int len = this.dataStream.readCount();

						HashMap datasmap = BitFlags.readZipEntries(this.dataStream, len);
						XmlPullParser xmlParser = BitFlags.createParser(BitFlags.openZipEntry(this.dataStream, (Vector) datasmap.get("chartLegacyPb.xml")));
						try {
							if (xmlParser != null) {
								// next() returns 1 at END_DOCUMENT and event type 2 is START_TAG,
								// so every spPr start tag in the document is handed to the series
								// writer.
								while (xmlParser.next() != 1) {
									if ((xmlParser.getEventType() == 2) && (xmlParser.equalsName("spPr"))) {
										seriesWriter.readSpPr(xmlParser, 0x40000, 0x2, 0x4B, 0x45);
									}
								}
								// The fill attribute is set to 1 unless the parsed shape
								// properties reported no fill.
								if (!seriesWriter.hasNoFill) {
									CommonKit.setSubValue(this.doorData, this.objectId, 0x40000, 0x45, -0xd2, 1);
								}
								xmlParser.close();
							}
						} catch (Exception e) {
							// A parse failure is printed and the walk continues with the next
							// entry.
							e.printStackTrace();
						}
						position = position + 4 + 2 + len;
					} else {
						break;
					}
				} else {
					this.dataStream.skipBytes(2);
					position = position + 2;
				}
			}
		} else if (record_code == 0xF) {
			this.dataStream.skipBytes(4);
			int i = this.dataStream.readByte();
			if (i == 1) {
				CommonKit.setAttribute(this.doorData, this.objectId, 0x70000, 0x40F4, 1);
			}
		} else if (record_code == 0x19) {
			this.dataStream.skipBytes(4);
			int i = this.dataStream.readByte();
			if (i == 1) {
				CommonKit.setAttribute(this.doorData, this.objectId, 0x30000, 0x40DE, 1);
			}
		} else if (record_code == 0x37) {
			int j = -1;
			for (int position = 4; position < count; position++) {
				int tmp = this.dataStream.readByte();
				if (tmp == 2) {
					this.dataStream.skipBytes(5);
					position = position + 5;
				} else if (tmp == 3) {
					this.dataStream.skipBytes(1);
					if (this.dataStream.readShort() == 0x65) {
						this.dataStream.skipBytes(4);
						widthValue = (int) Double.longBitsToDouble(this.dataStream.readLongValue());
					}
					position = position + 15;
				} else if (tmp == 4) {
					this.dataStream.skipBytes(7);
					position = position + 7;
				} else {
					break;
				}
			}
		}
		// Always ends at the record end, so an early break or a partial walk cannot misplace the
		// next read.
		this.dataStream.seekTo(p1 + flag_len);
	}

	/** Set scale, ignoring NaN values. */
	protected void setScale(float val) {

		// The float is widened to double for the NaN test; a NaN leaves the current scale.
		if (!Double.isNaN(val)) {
			this.scale = val;
		}
	}

	/** Get a character style from cache, creating if necessary. */
	protected CharacterStyle getCachedStyle(int aIteks) {

		// Negative indices have no style and yield null.
		if (aIteks < 0) {
			return null;
		}

		if (this.chartCache == null) {
			this.chartCache = new HashMap();
		}

		// The int key is boxed, matching the Integer key used by put below.
		Object val = this.chartCache.get(aIteks);

		if (val != null) {
			return (CharacterStyle) val;
		}

		CharacterStyle fontSpec = this.palette.createFontSpec(aIteks);
		Float fontSize = this.styleContext.fontSizes == null ? null : (Float) this.styleContext.fontSizes.get(aIteks);
		// A font size from styleContext overrides only indices 0 to 3.
		if (aIteks < 4 && fontSize != null) {
			fontSpec.setFontSize(fontSize.floatValue());
			fontSpec.setFontSizeSet(true);
		}
		// Sizes of 0.01 or less are treated as unset.
		if (fontSpec.isFontSizeSet() && fontSpec.getFontSize() <= 1.0E-2) {
			fontSpec.setFontSizeSet(false);
		}

		this.chartCache.put((Integer) aIteks, fontSpec);

		return fontSpec;
	}

	/** 读取嵌套块。 */
	protected void readNestedBlock(boolean q) throws IOException {

		short anInt;

		// With q set, a length-prefixed record is skipped first and a 0x1033 must follow;
		// otherwise the id is stepped back over and nothing is read.
		if (q) {
			this.dataStream.skipBytes(this.dataStream.readShort());

			if (this.dataStream.readUnsignedShort() != 0x1033) {
				this.dataStream.seekTo(this.dataStream.getPosition() - 2);
				return;
			}

			q = false;
		}

		// Skips the two bytes after the 0x1033 id.
		this.dataStream.skipBytes(2);

		do {
			anInt = this.dataStream.readShort();

			// Nested blocks recurse, so nesting depth follows the data; a block right after a
			// wrapper is read as well.
			if (anInt == 0x1033) {
				if (q) {
					this.skipBlock(2);
				} else {
					this.readNestedBlock(false);
				}
			} else if (anInt == 0x103C) {
				this.readScaleValues();
			} else if (anInt == 0x851) {
				q = true;
				this.dataStream.skipBytes(6);
			} else {
				// Any other record, including the closing 0x1034, is skipped by its length prefix.
				q = false;
				this.dataStream.skipBytes(this.dataStream.readShort());
			}
		} while (anInt != 0x1034);
	}

	/** Skip block data. */
	protected void skipBlock(int val) throws IOException {

		boolean q = false;

		// Mode 1 skips a length-prefixed record and 16 more bytes; mode 2 skips a length-prefixed
		// record and 4 more.
		if (val == 0x01) {
			this.dataStream.skipBytes(this.dataStream.readShort());
			this.dataStream.skipBytes(0x10);
		} else if (val == 0x02) {
			this.dataStream.skipBytes(this.dataStream.readShort() + 4);
		}

		int anInt;

		do {
			anInt = this.dataStream.readShort();

			if (anInt == 0x1033) {
				if (q) {
					this.skipBlock(2);
				} else {
					this.readNestedBlock(false);
				}
			} else if (anInt == 0x851) {
				q = true;
				this.dataStream.skipBytes(6);
			} else if (anInt != 0x0) {
				q = false;
				this.dataStream.skipBytes(this.dataStream.readShort());
			}
		} while (anInt != 0x1034);

		// Skips four more bytes after the closing record.
		this.dataStream.skipBytes(4);
	}

	/** 将 lineParams 中的行样式写入文档属性。 */
	protected void writeLineProps(int type, int id, int dst, int[] lineParams) {

		if (lineParams == null) {
			return;
		}

		// 优先使用显式挂起的前景/背景色，否则按索引映射。
		int color = lineParams[3];
		// For type 0xA0000 a pending background colour wins and clears both pending colours;
		// otherwise a pending foreground colour is used and cleared.
		if (type == 0xA0000 && this.backgroundColor != null) {
			color = this.backgroundColor.getRGB();
			this.backgroundColor = null;
			this.foregroundColor = null;
		} else {
			if (this.foregroundColor != null) {
				color = this.foregroundColor.getRGB();
				this.foregroundColor = null;
			} else {
				// Without an override the colour is a palette index: folded by 56 into range
				// unless 0x4d to 0x4f; 0x4d becomes 0, 8 to 63 become palette RGB, anything else
				// Integer.MAX_VALUE, which is never written. Example: 70 becomes palette[14].
				if (color != 0x4d && color != 0x4e && color != 0x4f) {
					while (color > 0x3f) {
						color = (color - 56);
					}
				}

				if (color == 0x4d) {
					color = 0;
				} else if (color > 7 && color < 0x40) {
					color = this.palette.palette[color].getRGB();
				} else {
					color = (2147483647);
				}
			}
		}

		// An id of -1 writes to the object itself through setSubValue; any other id writes to that
		// sub-item through setSubAttr.
		if (id == -1) {
			CommonKit.setSubValue(this.doorData, this.objectId, type, dst, -0x9b, lineParams[0]);

			// Style, width and colour are written only for mode 2.
			if (lineParams[0] == OOXML_FILL_MODE_SOLID) {
				CommonKit.setSubValue(this.doorData, this.objectId, type, dst, -0x9a, lineParams[1]);
				CommonKit.setSubValue(this.doorData, this.objectId, type, dst, -0x99, lineParams[2]);

				if (color != (2147483647)) {
					CommonKit.setSubValue(this.doorData, this.objectId, type, dst, -0x97, color);
				}
			}
		} else {
			CommonKit.setSubAttr(this.doorData, this.objectId, type, id, dst, -0x9B, lineParams[0]);

			if (lineParams[0] == OOXML_FILL_MODE_SOLID) {
				CommonKit.setSubAttr(this.doorData, this.objectId, type, id, dst, -0x9A, lineParams[1]);
				CommonKit.setSubAttr(this.doorData, this.objectId, type, id, dst, -0x99, lineParams[2]);

				if (color != (2147483647)) {
					CommonKit.setSubAttr(this.doorData, this.objectId, type, id, dst, -0x97, color);
				}
			}
		}
	}

	/** 将标记样式写入文档属性。 */
	protected void writeMarkerProps(int type, int id, int dst, int[] markerParams) {

		if (markerParams == null) {
			return;
		}

		if (id == -1) {
			// Slot 3 is written only when kind 2; slot 2 is always written.
			if (markerParams[2] == 0x2) {
				CommonKit.setAttribute(this.doorData, this.objectId, type, dst, markerParams[3]);
			}

			CommonKit.setSubValue(this.doorData, this.objectId, type, dst, -0xD2, markerParams[2]);
		} else {
			if (markerParams[2] == 0x2) {
				CommonKit.setSubValue(this.doorData, this.objectId, type, id, dst, markerParams[3]);
			}

			CommonKit.setSubAttr(this.doorData, this.objectId, type, id, dst, -0xD2, markerParams[2]);
		}
	}

	/** 写入块开始或结束标记。 */
	protected void writeEnd(DataStream stream, boolean isParentType) throws IOException {

		// A block start or end id followed by two zero bytes.
		if (isParentType) {
			stream.writeMark(0x1033);
		} else {
			stream.writeMark(0x1034);
		}

		stream.writeZeros(2);
	}

	/** 编码线条属性为字节数组。 */
	protected byte[] encodeLineStyle(int id, int index, int state, int kind) {

		// 16-byte line record whose first three bytes are the header 7, 0x10, 0x0C.
		this.cValue = new byte[16];

		if (this.styleParams == null) {
			this.styleParams = new int[4];
		}

		if (index == 0) {
			// Without a real id, recursion with index -1 produces the grey default record.
			if (id == -1 || id == Integer.MAX_VALUE) {
				return encodeLineStyle(0, -1, state, kind);
			}
			// Style and width are read only for mode 2; the colour is read again below for every
			// mode.
			this.styleParams[0] = CommonKit.read(this.doorData, 0x1000001F, id, -0x9B);
			if (this.styleParams[0] == 0x2) {
				this.styleParams[1] = CommonKit.read(this.doorData, 0x1000001F, id, -0x9A);
				this.styleParams[2] = CommonKit.getStyleValue(this.doorData, 0x1000001F, id, -0x99, false);
				this.styleParams[3] = CommonKit.getStyleValue(this.doorData, 0x1000001F, id, -0x97, false);
			}

			this.cValue[0] = 0x7;
			this.cValue[1] = 0x10;
			this.cValue[2] = 0xC;

			this.styleParams[3] = CommonKit.getStyleValue(this.doorData, 0x1000001F, id, -0x97, false);

			// Mode 0 with no colour gives the no-line form: width 0xFFFF, byte 12 set to 9 and
			// index 0x4d.
			if (this.styleParams[0] == 0 && this.styleParams[3] == (2147483647)) {
				// None
				this.cValue[10] = (byte) 255;
				this.cValue[11] = (byte) 255;
				this.cValue[12] = 0x9;
				this.cValue[14] = 0x4d;
			} else if (this.styleParams[0] == 0x1) {
				this.cValue[8] = (byte) 0x5;
				this.cValue[14] = 0x4d;
			} else {
				boolean q = false;

				// Without a colour, state -1 uses the automatic colour and marks q so byte 14
				// becomes 0x4f; otherwise a series colour is chosen by state. Example without a
				// chart style: state 0 uses DEFAULT_COLORS[32] and state 40 folds 72 to 16.
				if (this.styleParams[3] == (2147483647)) {
					if (state == -1) {
						q = true;
						this.styleParams[3] = (ColorUtil.AUTO_COLOR.getRGB());
					} else {
						if (!this.isPresent) {
							int id2 = state + 0x20;

							while (id2 >= 0x40) {
								id2 -= 56;
							}

							if (id2 < 0x8) {
								id2 += 8;
							}

							this.styleParams[3] = (BitFlags.DEFAULT_COLORS[id2]).getRGB();
						} else {
							Color color = ChartColors.getSeriesColor(state, ChartUtil.getCategoryIndex(this.doorData, this.objectId), this.sizeIndex, this.styleIndex, this.typeIndex);
							this.styleParams[3] = color.getRGB();
						}
					}
				}

				if (this.styleParams[3] != (2147483647)) {
					this.cValue[4] = (byte) (this.styleParams[3] >>> 16);        // Red
					this.cValue[5] = (byte) (this.styleParams[3] >>> 8);        // Green
					this.cValue[6] = (byte) this.styleParams[3];            // Blue
				}

				// Reverses readStyleBlock's remap: 1 to 5 go down by one, 6 and 7 swap. Example: 3
				// gives 2.
				if (this.styleParams[1] < 6 && this.styleParams[1] > 0) {
					this.cValue[8] = (byte) (this.styleParams[1] - 1);
				} else if (this.styleParams[1] == 0x6) {
					this.cValue[8] = 0x7;
				} else if (this.styleParams[1] == 0x7) {
					this.cValue[8] = 0x6;
				} else {
					this.cValue[8] = (byte) (this.styleParams[1]);
				}

				// An unset width defaults by kind: 1 gives 3, 2 gives 1, any other gives 2.
				if (this.styleParams[2] == (2147483647)) {

					if (kind == 1) {
						this.styleParams[2] = 0x3;
					} else if (kind == 2) {
						this.styleParams[2] = 0x1;
					} else {
						this.styleParams[2] = 0x2;
					}
				}

				// Reverses readStyleBlock's width encoding: 4 becomes 3, then 2 is subtracted.
				// Example: 4 gives 1, 2 gives 0, and 1 gives -1, written as 0xFFFF.
				if (this.styleParams[2] == 0x4) {
					this.styleParams[2]--;
				}

				this.styleParams[2] -= 0x2;

				if (this.styleParams[2] == -1) {
					this.cValue[10] = (byte) (255);
					this.cValue[11] = (byte) (255);
				} else {
					this.cValue[10] = this.styleParams[2] < 0 ? 0 : (byte) this.styleParams[2];
				}

				if (this.styleParams[3] == (2147483647)) {
					this.cValue[14] = 0x4d;
				} else {
					this.cValue[14] = (byte) this.colorMapper.toPaletteIndex(this.styleParams[3]);
				}

				if (q) {
					this.cValue[14] = 0x4f;
				}
			}

			// Index 0x3f or a width above 0 needs the rich record; index 0x3f is replaced by black
			// with index 8.
			if (this.cValue[14] == 0x3f || this.cValue[10] > 0) {
				this.needsRich = true;

				if (this.cValue[14] == 0x3f) {
					this.cValue[4] = 0x0;        // Red
					this.cValue[5] = 0x0;        // Green
					this.cValue[6] = 0x0;        // Blue
					this.cValue[14] = 0x8;
				}
			}
		} else {
			// Every call with a non-zero index writes mid-grey with width 0xFFFF; kind 3 also sets
			// style 5 and byte 12 to 8.
			Color color = new Color(0x808080);

			this.cValue[0] = 0x7;
			this.cValue[1] = 0x10;
			this.cValue[2] = 0xC;
			this.cValue[4] = (byte) color.getRed();
			this.cValue[5] = (byte) color.getGreen();
			this.cValue[6] = (byte) color.getBlue();
			if (kind == 3) {
				this.cValue[8] = (byte) 0x5;
				this.cValue[12] = 0x8;
			}
			this.cValue[10] = (byte) 255;
			this.cValue[11] = (byte) 255;
			this.cValue[14] = (byte) this.colorMapper.toPaletteIndex(color.getRGB());
		}

		return this.cValue;
	}

	/** 编码填充样式为字节数组。 */
	protected byte[] encodeFillStyle(int scope, int id, boolean isPatternApplicable) {

		// 20-byte fill record with header 0x0A, 0x10, 0x10; sThree is cleared so it reflects only
		// this call.
		this.sThree = false;
		this.cValue = new byte[20];

		if (this.lineParams == null) {
			this.lineParams = new int[4];
		}

		if (id == 0) {
			// No scope means kind 0, the empty fill.
			if (scope == -1 || scope == (2147483647)) {
				this.lineParams[2] = 0x0;
			} else {
				// Slot 0 comes from attribute -0xD4 and the kind from -0xD2; isPatternApplicable
				// forces solid.
				this.lineParams[0] = CommonKit.read(this.doorData, 0x10000017, scope, -0xD4);
				this.lineParams[2] = CommonKit.read(this.doorData, 0x10000017, scope, -0xD2);

				if (isPatternApplicable) {
					this.lineParams[2] = OOXML_FILL_MODE_SOLID;
				}

				// Kind 0 becomes solid when no fill type is set and a valid colour is stored.
				if (this.lineParams[2] == 0) {
					if (CellAttributes3.getFillType(this.pool, 0x10000017, scope) == -1) {
						this.lineParams[3] = CommonKit.read(this.doorData, 0x10000017, scope, -0xE5);

						if (this.lineParams[3] != -1 && this.lineParams[3] != (2147483647)) {
							this.lineParams[2] = OOXML_FILL_MODE_SOLID;
						}
					}
				} else if (this.lineParams[2] == OOXML_FILL_MODE_SOLID) {
					int idx = CellAttributes3.getFillType(this.pool, 0x10000017, scope);

					if (idx == -1) {
						this.lineParams[3] = CommonKit.read(this.doorData, 0x10000017, scope, -0xE5);
					} else if (idx == 3) {
						if (CellAttributes3.getGradient(this.pool, 0x10000017, scope) == null) {
							this.lineParams[2] = 0x0;
						} else {
							this.sThree = true;
						}
					} else {
						this.sThree = true;
					}
				}
			}

			this.cValue[0] = 0xA;
			this.cValue[1] = 0x10;
			this.cValue[2] = 0x10;

			// Kind 0 sets bytes 12 and 14 to 1 with indices 0x4e and 0x4d; kind 1 writes white
			// with the same indices.
			if (this.lineParams[2] == 0) { // none
				this.cValue[12] = 0x1;
				this.cValue[14] = 0x1;
				this.cValue[16] = 0x4e;
				this.cValue[18] = 0x4d;
			} else if (this.lineParams[2] == 1) {
				this.cValue[4] = (byte) 255;        // Red
				this.cValue[5] = (byte) 255;        // Green
				this.cValue[6] = (byte) 255;        // Blue
				this.cValue[16] = 0x4e;
				this.cValue[18] = 0x4d;
			} else {
				if (!this.sThree) {
					int j = this.colorMapper.toPaletteIndex(this.lineParams[3]);
					// Colours without a palette slot (index 0x3f) need the rich record and get
					// only byte 12.
					if (j == 0x3f) {
						this.needsRich = true;
						this.cValue[12] = 0x1;
					} else {
						this.cValue[4] = (byte) (this.lineParams[3] >>> 16);
						this.cValue[5] = (byte) (this.lineParams[3] >>> 8);
						this.cValue[6] = (byte) this.lineParams[3];
						this.cValue[12] = 0x1;
						this.cValue[16] = (byte) j;
						this.cValue[18] = 0x4f;
					}
				} else {
					this.cValue[12] = 0x1;
				}
			}
		} else {
			this.cValue[0] = 0xA;
			this.cValue[1] = 0x10;
			this.cValue[2] = 0x10;
			this.cValue[14] = 0x1;
			this.cValue[16] = 0x4e;
			this.cValue[18] = 0x4d;
		}

		return this.cValue;
	}

	/**
	 * Write a chart object.
	 */
	protected void writeEmbeddedChart(DataStream stream, int i, boolean q) throws IOException {

		int scope = 0x10000017;

		// Records where this record starts so the section writer can refer back to it.
		this.writer.setLinePropStart(stream.getPosition());

		// Builds the property block in a scratch stream: two zero bytes, the 0xF00B id and a
		// 4-byte length placeholder, then the fill properties.
		DataStream temp = BitFlags.newDataStream();
		temp.writeZeros(2);
		temp.writeMark(0xf00b);
		temp.writeZeros(4);
		ShapeRecordWriter sengs = new ShapeRecordWriter((byte) 0x67);

		if (this.colorMapper != null) {
			sengs.setColorMapper(this.colorMapper);
		}

		sengs.writeFillRecord(temp, this.pool, i, scope);
		// The size reported by readVarInt minus the 8-byte header gives the property data length;
		// fill types 1 and 3 subtract 74 more.
		int dLen = temp.readVarInt() - 8;

		int objAttribute = CellAttributes3.getFillType(this.pool, scope, i);
		if (objAttribute == 1 || objAttribute == 3) {
			dLen = dLen - 74;
		}

		if (dLen != 0) {
			// Patches the header: 3 | count << 4 with count = (dLen - extra) / 6, and the length
			// at offset 4. Example: dLen 36 with no extra gives 6 properties and 0x63.
			temp.writeShortAt(0, 3 + ((dLen - sengs.getExtraLength()) / 6 << 4));
			temp.writeIntAt(4, dLen);
		}

		temp.seekTo(0);
		int total = temp.readVarInt();
		int currentSize = 0;
		int currentType = 1;
		// Data is split into chunks of at most 0x2018 bytes when wrapped, else 0x2020. Example:
		// 0x3000 unwrapped gives 0x2020 then 0xFE0.
		int base = q ? 0x2018 : 0x2020;

		while (total > 0) {
			currentSize = total > base ? base : total;
			// Each wrapped chunk gets a 0x851 header in front, the form readChartBlock skips.
			if (q) {
				stream.writeMark(0x851);
				stream.writeMark(currentSize + 8);
				stream.writeMark(0x851);
				stream.writeZeros(2);
			}

			// The first chunk uses id 4198 (0x1066) and later ones 60 (0x3C), the ids
			// readChartBlock joins back together.
			if (currentType == 1) {
				stream.writeMark(4198);
				currentType = 0;
			} else {
				stream.writeMark(60);
			}

			stream.writeMark(currentSize);
			DocumentFileKit.copyBytesChunk(temp, stream, currentSize);
			total -= currentSize;
		}

		temp.closeStream();

		// The rich record is flagged for a picture in type 0, a pattern with no preset index in
		// type 2, or, in types 1 and 3, any non-default offset, scale, flip, transparency or crop.
		if (objAttribute == 0) {
			if (CellAttributes3.getPictureIndex(this.pool, scope, i) >= 0) {
				this.needsRich = true;
			}
		} else if (objAttribute == 2) {
			int at = CellAttributes2.getPatternIndex(this.pool, scope, i);
			if (at == -1) {
				this.needsRich = true;
			}
		} else if (objAttribute == 1 || objAttribute == 3) {
			float rotationAngle = CellAttributes3.getOffsetX(this.pool, scope, i)
					, dbIndex = CellAttributes3.getOffsetY(this.pool, scope, i)
					, conv_density = CellAttributes3.getScaleX(this.pool, scope, i)
					, density = CellAttributes3.getScaleY(this.pool, scope, i);
			int idnex_datum = CellAttributes3.getFlipMode(this.pool, scope, i)
					, index_datum = CellAttributes3.getTransparency(this.pool, scope, i);
			float top = CellAttributes3.getCropTop(this.pool, scope, i)
					, bottom = CellAttributes3.getCropBottom(this.pool, scope, i)
					, left = CellAttributes3.getCropLeft(this.pool, scope, i)
					, right = CellAttributes3.getCropRight(this.pool, scope, i);
			int box = CellAttributes3.getPictureFormat(this.pool, scope, i);
			float dim = CellAttributes3.getStackUnit(this.pool, scope, i);
			if (rotationAngle != 0 || dbIndex != 0 || conv_density != 100 || density != 100

					|| (idnex_datum > 0 && idnex_datum <= 3) || (index_datum > 0 && index_datum <= 8)
					|| top != 0 || bottom != 0 || left != 0 || right != 0) {
				this.needsRich = true;
			}

			// Types 1 and 3 also get a picture format record.
			this.writeNumberFormat(stream, box, dim);

			if (DoorsUtil.isValid(this.pool.getInt(scope, i, -607))) {
				if (DoorsUtil.isValid(this.pool.getInt(scope, i, -608))) {
					this.needsRich = true;
				}
			} else {
				int i7 = this.pool.getInt(scope, i, -615);
				int i8 = this.pool.getInt(scope, i, -608);
				if (DoorsUtil.isValid(i7) && DoorsUtil.isValid(i8)) {
					this.needsRich = true;
				}
			}
		}
	}

	/**
	 * 写入图片格式记录。
	 */
	protected void writeNumberFormat(DataStream stream, int type, float dim) throws IOException {

		// Negative types write nothing; otherwise a 4156 record of 14 bytes holding type + 1, four
		// zero bytes and an 8-byte value.
		if (type > -1) {
			stream.writeMark(4156);
			stream.writeMark(14);
			stream.writeMark(type + 1);
			stream.writeZeros(4);
			if (type == 2) {
				// Going through the float's string keeps its short decimal form. Example: 0.1f is
				// written as the double 0.1, not 0.10000000149.
				stream.writeLongValue(Double.doubleToLongBits(Double.parseDouble(String.valueOf(dim))));
			} else {
				stream.writeZeros(8);
			}
		}
	}

	/** 获取字体样式对应的索引，带缓存。 */
	protected int getColorIndex(int sType, int aDno) {

		// A negative style index falls back to defaultIndex.
		if (sType < 0) {
			sType = this.defaultIndex;
		}

		int tmp_v, res = -1;
		int len = this.pointList.size();

		// Linear scan of the (style, aDno, index) triples; a hit returns without touching
		// widthHint.
		for (int i = 0; i < len; i += 3) {
			if (this.pointList.get(i) == sType && this.pointList.get(i + 1) == aDno) {
				res = this.pointList.get(i + 2);
				break;
			}
		}

		if (res >= 0) {
			return res;
		}

		CharacterStyle aStyle = StyleUtil.getCharacterStyle(sType, this.pool);
		// Example: a 10.5-point font gives 210.
		this.widthHint = (int) (aStyle.getFontSize() * 20);

		if (this.scale != 1) {
			// The scale factor is applied to the size before registering.
			aStyle.setFontSize(aStyle.getFontSize() * scale);
			aStyle.setFontSizeSet(true);
		}

		tmp_v = this.colorMapper.registerFont(aStyle, aDno);
		this.pointList.add((int) sType);
		this.pointList.add((int) aDno);
		this.pointList.add((int) tmp_v);

		return tmp_v;
	}

	/**
	 * Reflects only the most recent cache miss in getColorIndex.
	 */
	protected int getWidthHint() {

		return this.widthHint;
	}

	protected void setPalette(BiffWorkbookReader palette, BinderImpl aStyleList) {

		this.palette = palette;
		this.styleContext = aStyleList;
		// seriesWriter must already be set, since it is dereferenced here.
		this.seriesWriter.attach(palette);
	}

	protected void setColorMapper(ColorMapper colorMapper) {
		this.colorMapper = colorMapper;
	}

	protected int measureText(int j) {

		// The text size is computed from four values derived from the chart style and j.
		return CommonKit.computeTextSize(this.doorData, BitFields.getScheme(this.chartType, j)
				, BitFields.getVariant(this.chartType, j)
				, BitFields.getTint(this.chartType, j)
				, BitFields.getShade(this.chartType, j));
	}

	/** 将填充数据写入数据流。 */
	protected void writePaint(DataStream stream, Paint paint, Object[] patternDetails, boolean isPatternApplicable) throws IOException {

		int stopPosition;
		int lenPosition;
		int picturePosition;
		int recordLength;
		int temp;
		int shapeType;
		int num;
		this.cValue = new byte[20];
		// A pattern request sets bit 0x2 of byte 14 before any other byte is written.
		if (isPatternApplicable) {
			this.cValue[14] |= 0x2;
		}
		
		if (paint != null) {
			if (paint instanceof Color) {
				num = ((Color) paint).getRGB();
				this.cValue[0] = 0xA;
				this.cValue[1] = 0x10;
				this.cValue[2] = 0x10;

				temp = this.colorMapper.toPaletteIndex(num);

				// A colour with no palette slot (index 0x3f) is handed to the writer and the
				// record carries only the flag byte.
				if (temp == 0x3f) {
					this.needsRich = true;
					this.writer.setFillPaint(paint);
					this.cValue[12] = 0x01;
				} else {
					this.cValue[4] = (byte) (num >>> 16);        // Red
					this.cValue[5] = (byte) (num >>> 8);        // Green
					this.cValue[6] = (byte) num;            // Blue
					this.cValue[12] = 0x1;
					this.cValue[16] = (byte) temp;
					this.cValue[18] = 0x4f;
				}
				stream.writeByteArray(this.cValue);

				// A colour with alpha below 255 also gets a 4198 property block with its palette
				// index and a transparency. Example: alpha 128 gives 0x10000 * 128 / 255 = 32896.
				num = (((Color) paint).getAlpha());
				if (num < 0xFF) {
					this.writer.setLinePropStart(stream.getPosition());
					this.needsRich = true;
					this.writer.setFillPaint(paint);
					this.writer.setFillParams(patternDetails);
					stream.writeMark(4198);
					// stopPosition marks the block's length field; the header short, 0xF00B id and
					// 4-byte length that follow are patched once the properties are written.
					stopPosition = stream.getPosition();

					stream.writeMark(0);
					stream.writeZeros(2);

					stream.writeMark(61451);
					stream.writeZeros(4);
					stream.writeMark(385);//FCID_FILL_COLOR_START
					stream.writeByte(temp);

					stream.writeZeros(2);

					stream.writeByte(0x8);
					stream.writeMark(386);//FCID_TRANSPARENCY
					stream.writeInt(0x10000 * num / 255);
					stream.writeMark(447);
					stream.writeInt(1048592);
					// num counts bytes after the 2-byte length; minus the 8-byte header it gives
					// the property bytes, 6 per property. Example: three properties give 26, then
					// 18, so the header is 3 << 4 | 3 = 0x33.
					num = stream.getPosition() - stopPosition - 2;
					stream.writeIntAt(stopPosition, num);
					num = num - 8;
					stream.writeShortAt(stopPosition + 2, ((num) / 6 << 4) | 0x3);
					stream.writeIntAt(stopPosition + 6, num);
				}

			} else if (paint instanceof TexturePaint) {
				// A texture is written only with patternDetails: [0] the preset number, [1] the
				// foreground and [2] the background colour.
				if (patternDetails != null) {
					this.cValue[0] = 0xA;
					this.cValue[1] = 0x10;
					this.cValue[2] = 0x10;
					this.cValue[12] = 0x1;
					stream.writeByteArray(this.cValue);

					this.writer.setLinePropStart(stream.getPosition());
					this.needsRich = true;
					this.writer.setFillPaint(paint);
					this.writer.setFillParams(patternDetails);
					stream.writeMark(4198);
					stopPosition = stream.getPosition();

					stream.writeMark(0);
					stream.writeZeros(2);

					stream.writeMark(61451);
					stream.writeZeros(4);
					stream.writeMark(384);
					stream.writeInt(1);//pattern
					Color value = (Color) patternDetails[1];
					stream.writeMark(385);
					if (value != null) {
						temp = (this.colorMapper.toPaletteIndex(value.getRGB()));

						// Colours whose index is above 0x38 are written as literal RGB with flag
						// 2; others as a palette index with flag 8, the form readColorValue
						// decodes.
						if (temp > 0x38) {
							stream.writeByte(value.getRed());
							stream.writeByte(value.getGreen());
							stream.writeByte(value.getBlue());
							stream.writeByte(2);
						} else {
							stream.writeByte(temp);
							stream.writeZeros(2);
							stream.writeByte(0x8);
						}
					} else {
						stream.writeZeros(4);
					}
					value = (Color) patternDetails[2];
					stream.writeMark(387);
					if (value != null) {
						temp = (this.colorMapper.toPaletteIndex(value.getRGB()));

						if (temp > 0x38) {
							stream.writeByte(value.getRed());
							stream.writeByte(value.getGreen());
							stream.writeByte(value.getBlue());
							stream.writeByte(2);
						} else {
							stream.writeByte(temp);
							stream.writeZeros(2);
							stream.writeByte(0x8);
						}
					} else {
						stream.writeZeros(4);
					}
					// Complex property whose data length at picturePosition is patched after the
					// encoded pattern is written.
					stream.writeMark(49542);
					picturePosition = stream.getPosition();
					stream.writeZeros(4);
					num = (Integer) patternDetails[0];
					String typeName = BitFlags.lookupName(PatternFills.NAMES, num);
					temp = typeName != null ? typeName.length() : 0;

					// A preset with a known name adds a name property of (length + 1) * 2 bytes.
					if (temp > 0) {
						stream.writeMark(49543);
						stream.writeInt((temp + 1) * 2);
					}

					stream.writeMark(447);
					stream.writeIntBigEndian(0x1C000000);
					lenPosition = stream.getPosition();
					byte[] tmpbuf = ChartNameEncoder.encode(num);
					stream.writeByteArray(tmpbuf);
					num = stream.getPosition() - lenPosition;
					stream.writeIntAt(picturePosition, num);
					if (temp > 0) {
						stream.writeChars(typeName);
						stream.writeZeros(4);
						num = num + (temp + 1) * 2;
					}

					recordLength = stream.getPosition() - stopPosition - 2;
					stream.writeIntAt(stopPosition, recordLength);
					recordLength = recordLength - 8;
					// The property count excludes num, the complex data bytes, which sit after the
					// fixed entries.
					stream.writeShortAt(stopPosition + 2, ((recordLength - num) / 6 << 4) | 0x3);
					stream.writeIntAt(stopPosition + 6, recordLength);
				}
			} else if (paint instanceof MultiStopGradientPaint) {

				this.cValue[0] = 0xA;
				this.cValue[1] = 0x10;
				this.cValue[2] = 0x10;
				this.cValue[12] = 0x1;
				stream.writeByteArray(this.cValue);

				this.writer.setLinePropStart(stream.getPosition());
				this.needsRich = true;
				this.writer.setFillPaint(paint);
				this.writer.setFillParams(patternDetails);

				MultiStopGradientPaint aPaint = (MultiStopGradientPaint) paint;
				shapeType = aPaint.getShapeType();
				Color[] colors = aPaint.getColors();
				float[] fractions = aPaint.getFractions();
				temp = colors.length;
				// A first stop above 0 gets a copy of the first colour placed at 0. Example:
				// fractions [0.2, 1] become [0, 0.2, 1] with colours [c0, c0, c1].
				if (fractions[0] != 0) {
					// 首个节点不在 0 处时, 复制首色补一个起点
					Color[] colors1 = new Color[temp + 1];
					colors1[0] = colors[0];
					System.arraycopy(colors, 0, colors1, 1, temp);
					colors = colors1;
					float[] fractions1 = new float[temp + 1];
					fractions1[0] = 0;
					System.arraycopy(fractions, 0, fractions1, 1, temp);
					fractions = fractions1;
					temp = temp + 1;
				}

				stream.writeMark(4198);
				stopPosition = stream.getPosition();

				stream.writeMark(0);
				stream.writeZeros(2);

				stream.writeMark(61451);
				stream.writeZeros(4);

				// Shape type 0 writes fill mode 7 and any other writes 6; the end colours are
				// written as literal RGB with flag 2.
				if (shapeType == 0) {
					stream.writeMark(384);
					stream.writeInt(7);
				} else {
					stream.writeMark(384);
					stream.writeInt(6);
				}
				stream.writeMark(385);
				stream.writeByte(colors[0].getRed());
				stream.writeByte(colors[0].getGreen());
				stream.writeByte(colors[0].getBlue());
				stream.writeByte(2);

				stream.writeMark(387);
				stream.writeByte(colors[temp - 1].getRed());
				stream.writeByte(colors[temp - 1].getGreen());
				stream.writeByte(colors[temp - 1].getBlue());
				stream.writeByte(2);
				if (shapeType == 0) {//FCID_GRAD_BLEND
					stream.writeMark(396);
					stream.writeIntBigEndian(100 << 24);
				} else {
					stream.writeMark(396);//FCID_GRAD_BLEND
					stream.writeInt(100);
					stream.writeMark(397);//FCID_GRAD_FLIP_H
					stream.writeIntBigEndian(0x800000);
					stream.writeMark(398);//FCID_GRAD_FLIP_V
					stream.writeIntBigEndian(0x800000);
					stream.writeMark(399);
					stream.writeIntBigEndian(0x800000);
					stream.writeMark(400);
					stream.writeIntBigEndian(0x800000);
				}

				// More than two stops adds a style value and a complex stop list of temp * 8 + 6
				// bytes.
				if (temp > 2) {
					stream.writeMark(406);//FCID_GRADIENT_STYLE
					stream.writeInt(136);

					stream.writeMark(49559);
					stream.writeInt(temp * 8 + 6);
					stream.writeMark(412);//FCID_FILL_MASK
					stream.writeIntBigEndian(0);
				}
				stream.writeMark(447);

				stream.writeInt(1310740);
				int stopsLength = 0;
				// The stop list layout (count, count, entry size 8, then RGB, a zero byte and a
				// 16.16 position) is the one readGradientStops decodes. Example: 3 stops take 30
				// bytes.
				if (temp > 2) {
					stream.writeMark(temp);
					stream.writeMark(temp);
					stream.writeMark(8);

					for (num = 0; num < temp; num++) {
						stream.writeByte(colors[num].getRed());
						stream.writeByte(colors[num].getGreen());
						stream.writeByte(colors[num].getBlue());
						stream.writeByte(0x0);
						stream.writeInt((int) (fractions[num] * 0x10000));
					}
					stopsLength = temp * 8 + 6;
				}

				num = stream.getPosition() - stopPosition - 2;
				stream.writeIntAt(stopPosition, num);
				num -= 8;
				// The property count excludes the stop list bytes.
				stream.writeShortAt(stopPosition + 2, (((num - stopsLength) / 6 << 4) | 0x3));
				stream.writeIntAt(stopPosition + 6, num);
			}
		} else {
			// A null paint writes white with indices 0x4e and 0x4d, the same record
			// encodeFillStyle writes for kind 1.
			this.cValue[0] = 0xA;
			this.cValue[1] = 0x10;
			this.cValue[2] = 0x10;
			this.cValue[4] = (byte) 255;        // Red
			this.cValue[5] = (byte) 255;        // Green
			this.cValue[6] = (byte) 255;        // Blue
			this.cValue[16] = 0x4e;
			this.cValue[18] = 0x4d;
			stream.writeByteArray(this.cValue);
		}
	}

	/** 编码线条颜色数据。 */
	protected byte[] encodeColorFill(int aStyle, Color color, int transparency) throws IOException {

		// 16-byte line record; a null colour gives style 5 with index 0x4d.
		this.cValue = new byte[16];

		this.cValue[0] = 0x7;
		this.cValue[1] = 0x10;
		this.cValue[2] = 0xC;

		if (color == null) {
			this.cValue[8] = (byte) 0x5;
			this.cValue[14] = 0x4d;
		} else {

			this.cValue[4] = (byte) color.getRed();
			this.cValue[5] = (byte) color.getGreen();
			this.cValue[6] = (byte) color.getBlue();
			this.cValue[14] = (byte) this.colorMapper.toPaletteIndex(color.getRGB());

			// Any positive style is written as 2; zero or negative values are written as they are.
			if (aStyle > 0) {
				this.cValue[8] = (byte) 0x2;
			} else {
				this.cValue[8] = (byte) aStyle;
			}

			// The width is capped at 3 and stored minus one. Example: 3 gives 2, and 0 gives -1.
			if (transparency > 0x3) {
				transparency = 3;
			}

			this.cValue[10] = (byte) (transparency - 1);
		}

		// Index 0x3f, a width above 0 or a translucent colour hand colour, style and width to the
		// writer; index 0x3f is then zeroed along with the RGB bytes.
		if (this.cValue[14] == 0x3f || this.cValue[10] > 0
				|| (color != null && color.getAlpha() < 0xFF)) {
			this.needsRich = true;
			this.writer.setOutlinePaint(color);
			this.writer.setLineStyle(aStyle);
			this.writer.setLineWidth(transparency);
			if (this.cValue[14] == 0x3f) {
				this.cValue[4] = 0x0;        // Red
				this.cValue[5] = 0x0;        // Green
				this.cValue[6] = 0x0;        // Blue
				this.cValue[14] = 0x0;
			}
		}

		return this.cValue;
	}

	/** 计算饼图扇区的角度。 */
	protected double computeAngle(int aTmIdx, int j) {

		// -1 means there are no weights to place.
		if (this.weights == null || this.weights.length <= 0) {
			return -1;
		}

		double result = 0,
				len = 0, sum = 0, percent = 0;

		// With no slices grouped (j of 0 or less), the slice's mid angle is its cumulative share
		// of the total. Example: weights [1, 1, 2], slice 1: (2 - 0.5) / 4 * 360 = 135, plus the
		// stored start angle.
		if (j <= 0 && aTmIdx < this.weights.length) {
			int len_v = this.weights.length;

			for (int i = 0; i < len_v; i++) {
				sum = sum + this.weights[i];
				if (i <= aTmIdx) {
					len = sum;
				}
			}

			int angle = CommonKit.read(this.doorData, this.objectId, 0x30000, 0x3A, -0x7E);
			int item = CommonKit.getItemAttr(this.doorData, this.objectId, 196608, 0x3A, -0x17D, false);

			// -1 and Integer.MAX_VALUE are both treated as 0.
			if (item == -1 || item == (2147483647)) {
				item = 0;
			}

			// A non-zero tilt, or an inverted chart, projects the angle with atan2 using a tilt of
			// 90 - fix_ang degrees, 30 when none is stored; 0.0174… is pi / 180.
			if (item != 0 || this.isInverted) {
				int fix_ang = item == 0 ? 30 : item;
				double angy = (len - this.weights[aTmIdx] / 2) / sum * 360;
				result = Math.atan2(Math.sin(angy * 0.017453292519943295),
						Math.cos((0x5A - fix_ang) * 0.017453292519943295) * Math.cos(angy * 0.017453292519943295)) / 0.017453292519943295;
			} else {
				result = (len - this.weights[aTmIdx] / 2) / sum * 360 + angle;
			}
		} else if (aTmIdx < this.weights.length - j && aTmIdx < this.weights.length) {
			int len_v = this.weights.length;

			for (int i = 0; i < len_v; i++) {
				sum = sum + this.weights[i];

				if (i >= this.weights.length - j) {
					percent = percent + this.weights[i];
				} else {
					if (i <= aTmIdx) {
						len = sum;
					}
				}
			}
			result = (len - this.weights[aTmIdx] / 2) / sum * 360 + (percent / sum / 0x2 * 360 + 0x5A);
		} else if (aTmIdx >= this.weights.length - j && aTmIdx < this.weights.length) {
			int len_v = this.weights.length;
			for (int i = 0; i < len_v; i++) {
				sum = sum + this.weights[i];
				if (i >= this.weights.length - j) {
					percent = percent + this.weights[i];
					if (i <= aTmIdx) {
						len = percent;
					}
				}
			}
			result = percent / sum / 0x2 * 360 + 0x5A + (len - this.weights[aTmIdx] / 2) / percent * 360;
		} else if (aTmIdx == this.weights.length) {
			if (j < this.weights.length) {
				result = 0x5A;
			} else {
				result = -0x5A;
			}
		}

		// Wraps the result into the range up to 180.
		if (result > 0xB4) {
			result = result - 0x168;
		}

		return result;
	}

	/** Get chart environment. */
	protected ChartControl resolveTextStyle() {

		ChartControl env = null;

		// A solid object of type 14 takes its editor from the linked chart data; other solid
		// objects holding chart data use their own.
		if (this.sourceObject instanceof ISolidObject) {
			SolidContentInterface data = ((ISolidObject) this.sourceObject).getDataByPointer();
			if (data instanceof ChartObject) {
				if (((ISolidObject) this.sourceObject).getObjectType() == 14) {
					ChartObject chartData = (ChartObject) ChartHelper.getLinkedChartData((ISolidObject) this.sourceObject);
					if (chartData != null) {
						env = chartData.getChartEditor();
					}
				} else {
					env = ((ChartObject) data).getChartEditor();
				}
			} else if (data instanceof EmbeddedObjectEditor) {
				// An embedded editor yields the editor of its selected object, whose data is cast
				// to ChartObject.
				EmbeddedObjectEditor gdata = (EmbeddedObjectEditor) data;
				if (gdata.getSelectedIndex() >= 0) {
					ISolidObject object = gdata.findSelectedObject();
					if (object != null) {
						env = ((ChartObject) object.getDataByPointer()).getChartEditor();
					}
				}
			}
		} else if (this.sourceObject instanceof ChartObject) {
			env = ((ChartObject) this.sourceObject).getChartEditor();
		}

		return env;
	}

	/**
	 * 对流中的全部字节计算校验和（表驱动，多项式 0xAF，初值 0）。
	 */
	protected int computeCrc(DataStream dataStream) throws IOException {

		int i = 0;
		int k = 0;
		int j = 0;

		// The table is built once: each byte is shifted into the top of an int and, over 8 steps,
		// XORed with 0xAF whenever bit 31 is set; only the low 16 bits are kept.
		if (this.crcTable == null) {
			crcTable = new int[256];

			for (i = 0; i < 256; i++) {
				k = i << 24;
				for (j = 0; j < 8; j++) {
					if (BitFlags.isSet(k, 31)) {
						k = (k << 1) ^ 0xAF;
					} else {
						k = k << 1;
					}
				}
				crcTable[i] = k & 0xFFFF;
			}
		}

		int crc = 0;

		// A null stream gives 0.
		if (dataStream == null || crcTable == null) {
			return crc;
		}

		// The loop runs over the size reported by readVarInt, seeking to each offset in turn.
		int size = dataStream.readVarInt();

		for (k = 0; k < size; k++) {
			dataStream.seekTo(k);

			int masked = (int) ((crc >>> 24) ^ (dataStream.readInt()));
			crc = crc << 8;

			// Out-of-range table indices only shift the value.
			if (masked < 0 || masked >= 256) {
				continue;
			}

			crc = crc ^ crcTable[masked];
		}

		return crc;
	}

	/**
	 * 测量字符串的大小，返回相对于对象宽、高的比例 [宽度比例, 高度比例]；
	 * 无法确定对象大小时返回 null。
	 */
	protected float[] measureString(
			int widthRatio,
			int heightRatio,
			String lineName
	) {
		float lengthMeasure = 0f;
		float heightMeasure = 0f;

		ChartControl env = resolveTextStyle();

		// The editor's size is used only when the source is a solid object.
		if (env != null && this.sourceObject instanceof ISolidObject) {
			lengthMeasure = env.getWidth();
			heightMeasure = env.getHeight();
		}

		// A zero size falls back to the object's own size, or to 986 by 0x254 for a bare
		// ChartObject.
		if (this.sourceObject != null &&
				(lengthMeasure == 0 || heightMeasure == 0)) {
			if (this.sourceObject instanceof ISolidObject) {
				lengthMeasure = ((ISolidObject) this.sourceObject).getWidth();
				heightMeasure = ((ISolidObject) this.sourceObject).getHeight();
			} else if (this.sourceObject instanceof ChartObject) {
				lengthMeasure = 986;
				heightMeasure = 0x254;
			}
		}

		CompositeFontMetrics lFmt = ChartColors.getFontMetrics(widthRatio, this.doorData);
		CharacterStyle aDSyles = StyleUtil.resolveStyle((int) heightRatio, this.doorData.getBinder().getAttrTable(), ChartAccess.DEFAULT_SCOPE);
		FillStyle aPaint = ChartColors.toFillStyle(aDSyles);
		CompositeFont comp = (CompositeFont) lFmt.getFont();
		// lineName must be non-null, since its characters are read directly.
		float[] metrics = FlagUtil.measure(lineName.toCharArray(),
				aPaint, lFmt, lengthMeasure, heightMeasure, false, 0, comp.styleFlags);
		// Calculate the percentage value
		if (metrics == null || lengthMeasure == 0 || heightMeasure == 0) {
			return null;
		}
		// Example: a width of 98.6 on a 986-wide object gives 0.1.
		return new float[]{metrics[0] / lengthMeasure, metrics[1] / heightMeasure};
	}

	/** 将覆盖样式应用到字符样式。 */
	protected void applyOverrides(CharacterStyle sChAttrSet) {

		CharacterStyle style = this.styleOverrides;

		if (style == null || sChAttrSet == null) {
			return;
		}

		// Only attributes flagged as set are copied, each with its set flag.
		if (style.isForegroundSet()) {
			sChAttrSet.setForeground(style.getForeground());
			sChAttrSet.setForegroundSet(true);
		}

		if (style.isLatinFontSet()) {
			sChAttrSet.setLatinFontName(style.getLatinFontName());
			sChAttrSet.setLatinFontSet(true);
		}

		if (style.isUnderlineTypeSet()) {
			sChAttrSet.setUnderlineType(style.getUnderlineType());
			sChAttrSet.setUnderlineTypeSet(true);
		}

		if (style.isUnderlineColorSet()) {
			sChAttrSet.setUnderlineColor(style.getUnderlineColor());
			sChAttrSet.setUnderlineColorSet(true);
		}

		// Strike-through takes precedence over double strike and small caps over all caps, so at
		// most one of each pair is copied.
		if (style.isStrikeThroughSet()) {
			sChAttrSet.setStrikeThrough(style.getStrikeThrough());
			sChAttrSet.setStrikeThroughSet(true);
		} else if (style.isDoubleStrikeSet()) {
			sChAttrSet.setDoubleStrike(style.getDoubleStrike());
			sChAttrSet.setDoubleStrikeSet(true);
		}

		if (style.isSmallcapsSet()) {
			sChAttrSet.setSmallcaps(style.getSmallcaps());
			sChAttrSet.setSmallcapsSet(true);
		} else if (style.isAllcapsSet()) {
			sChAttrSet.setAllcaps(style.getAllcaps());
			sChAttrSet.setAllcapsSet(true);
		}
	}

	/** Sets the chart context and creates the section writer. */
	protected void setChartContext(ChartContext aOptions) {

		this.chartContext = aOptions;
		// A new section writer is built on each call, and it must exist before any write method
		// uses writer.
		this.writer = new ChartSectionWriter(this.dataStream, this.doorData, this.objectId, this);
	}

	protected void reset() {

		this.styleParams = null;
		this.lineParams = null;
		this.scaleParams = null;
		this.fillParams = null;
		this.cValue = null;
		this.lastColor = null;
		this.pointList = null;
		this.chartCache = null;
		this.palette = null;
		this.colorMapper = null;
		this.styleContext = null;

		// Lists are cleared before being dropped.
		if (this.primaryList != null) {
			this.primaryList.clear();
			this.primaryList = null;
		}

		if (this.secondaryList != null) {
			this.secondaryList.clear();
			this.secondaryList = null;
		}

		this.sourceObject = null;
		this.weights = null;
		this.indexes = null;
		this.doubleBuffer = null;
		this.floatBuffer = null;
		this.doubleBuffer2 = null;
		this.floatBuffer2 = null;
		this.crcTable = null;
		this.styleOverrides = null;

		// Both writers are released; since seriesWriter is nulled, setPalette cannot run again
		// until a new one is assigned.
		if (this.writer != null) {
			this.writer.release();
			this.writer = null;
		}

		if (this.seriesWriter != null) {
			this.seriesWriter.release();
			this.seriesWriter = null;
		}
	}

	// The names the record writers use.

}
