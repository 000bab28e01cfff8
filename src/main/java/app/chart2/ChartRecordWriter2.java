/*
 * Writes one chart text object as a sequence of binary records to a DataStream, reading its
 * attributes from the DoorData workbook for one sheet. The entry point is write(objectType,
 * objectIndex, chartTypeId). It first calls resolveFillColor to fill the per-call fields
 * colorIndex, text and pointList. It then calls the record writers in a fixed order: text,
 * position, font index, runs, number format, string, frame, object link and label contents.
 * Formats and layout go through context.writer. The codec, the label and flags set by
 * setFlags/setLabel, and indexCache all persist across write calls; indexCache lasts until
 * clearFormatCache.
 */
package app.chart2;

import app.chart.data.ChartUtil;
import chart.render.BitFields;
import chart.render.ChartColors;
import app.format2.IntList;
import app.chart.style2.CharacterStyle;
import app.core.io.DataStream;
import app.jalsalio.JalsaLioData;
import app.office.color.BitFlags;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.attrs.StyleUtil;
import app.attrs.TextLeaf;
import app.text.attrs.TextRange;

import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.doors.DoorObject;

import java.awt.Color;
import java.awt.Paint;
import java.io.IOException;

public class ChartRecordWriter2 {

    /**
     * Flat list of (run length, color index) pairs built from JalsaLioData text. More than one
     * pair (size above 2) makes the object rich: writeRuns and writeRichFormat then act on it.
     * write clears it but never sets it back to null.
     */
    private IntList pointList;
    /**
     * Value written into the writeLinkedData record and passed to addRichSeriesFormat. It comes
     * from colorMapper.addNumberFormat or from indexCache, and writeLinkedData resets it to 0 on
     * each call.
     */
    private int fontIndex;
    /**
     * For objectType 5 the high 16 bits select the parent entry read from range 655360
     * (objectIndex >> 16) and the low 16 bits select the point (objectIndex & 65535).
     */
    private int objectIndex;
    private int objectType;
    private int sheetIndex;
    private DataStream output;
    /**
     * When true, most records get an extra 2129 wrapper header in front, and each writeEnd call
     * gets four zero bytes around it.
     */
    private boolean boxed;
    private DoorData workbook;
    /**
     * Shared codec taken from the ActionTarget. It supplies default and fallback indexes, the
     * palette mapper, plot buffers, the end-marker writer and the optional format writer.
     */
    private ChartObjectCodec context;
    /**
     * Font or style index resolved per object. The values -1 and Integer.MAX_VALUE both mean that
     * no index was found.
     */
    private int colorIndex;
    /**
     * Pairs of (format index, negated format id) kept across write calls, so a number format id is
     * registered with colorMapper only once until clearFormatCache drops the list.
     */
    private IntList indexCache;
    /**
     * Option bits set by setFlags before write. Masks 31, 23, 6 and 63 and single bits 2, 4, 8, 16
     * and 32 are tested in writeText, writeLinkedData, writeObjectLink and writeLabelContents.
     */
    private int flags;
    private String label;
    private String text;

    /**
     * Only the codec is taken from target. The stream, workbook and sheet index are kept as given
     * and used by every later write call.
     */
    public ChartRecordWriter2(DataStream out, DoorData book, int sheet, ActionTarget target) {
        this.output = out;
        this.workbook = book;
        this.sheetIndex = sheet;
        context = target.getCodec();
    }

    /**
     * Runs the whole sequence for one object. The order matters: resolveFillColor must come first,
     * because every later writer reads the colorIndex, text and pointList it sets. writeLinkedData
     * must come before writeRichFormat, because it sets fontIndex. The two writeEnd calls (true,
     * then false) bracket the body. Empty titles of type 3 return before any byte is written.
     */
    protected void write(int objectType, int objectIndex, int chartTypeId) throws IOException {
        this.objectType = objectType;
        this.objectIndex = objectIndex;
        // Clearing the per-object fields stops the text, color and runs of the previous call from
        // leaking into this one. pointList is reused, not reallocated.
        colorIndex = -1;
        text = null;
        if (pointList != null) {
            pointList.clear();
        }
        // Attribute range used for this object type. It is passed to resolveFillColor, writeText
        // and writeFrame and stays -1 for other types. writeText replaces it with 786432 for type
        // 3.
        int i = -1;
        if (objectType == 4 || objectType == 9) {
            i = 655360;
        } else if (objectType == 5) {
            i = 327680;
        } else if (objectType == 8) {
            i = 851968;
        }
        // Example: flags 0x21 with objectType 4 gives 0x21 & 31 = 1, so the object is boxed. Type
        // 3 is boxed only for indexes above 4 other than 9, and type 9 is boxed every time.
        boxed = false;
        if (objectType == 3 && objectIndex > 4 && objectIndex != 9) {
            boxed = true;
        } else if ((objectType == 4 || objectType == 5) && (flags & 31) == 1) {
            boxed = true;
        } else if (objectType == 9) {
            boxed = true;
        }
        // Must run before the empty-title check and before writeText, because it fills text,
        // colorIndex and, for JalsaLioData, pointList.
        Color color = resolveFillColor(i);
        // A title counts as empty when it is null, "" or only "\n". If bit 0 of attribute -187 is
        // clear, empty titles with indexes 1 to 4 are skipped. If that bit is set, an empty index
        // 0 is skipped only when the sheet has more than one series. All other empty titles are
        // still written.
        if (objectType == 3 && (text == null || text.length() == 0 || "\n".equals(text))) {
            if ((CommonKit.read(workbook, sheetIndex, 786432, objectIndex, -187) & 1) != 1) {
                if (objectIndex > 0 && objectIndex < 5) {
                    return;
                }
            } else if (objectIndex == 0 && CommonKit.getSeriesCount(workbook, sheetIndex) > 1) {
                return;
            }
        }
        if (objectType == 3 && boxed) {
            output.writeInt(2623569);
            output.writeInt(2129);
        } else if (((objectType == 4 || objectType == 5) && (flags & 31) == 1) || objectType == 9) {
            // For types 4 and 5, the auto frame is written when colorIndex is unset or when
            // getColorIndex maps it below 0. Type 9 skips the auto frame but still gets the fixed
            // block.
            if (objectType != 9) {
                if (colorIndex != -1 && colorIndex != Integer.MAX_VALUE) {
                    if (objectType != 1 && colorIndex == context.defaultIndex && objectType != 4 && objectType != 5 && objectType != 9) {
                        writeAutoFrame();
                    } else if (context.getColorIndex(colorIndex, chartTypeId) < 0) {
                        writeAutoFrame();
                    }
                } else {
                    writeAutoFrame();
                }
            }
            output.writeInt(788586);
            output.writeShort(2154);
            output.writeZeros(10);
            output.writeInt(788564);
            output.writeInt(2132);
            output.writeShort(18);
            output.writeZeros(6);
            output.writeInt(2623569);
            output.writeInt(2129);
        }
        // Returns the offsets that writeText computed in units of 1/4000. These stay {0, 0} for
        // types 1, 2, 6 and 7, and writeLayout uses them later.
        int[] textPosition = writeText(i, color);
        if (boxed) {
            output.writeInt(788561);
            output.writeInt(2129);
            context.writeEnd(output, true);
            output.writeZeros(4);
        } else {
            context.writeEnd(output, true);
        }
        // The returned pair decides below whether a layout record is needed, because any non-zero
        // value sets hasPolyPoints.
        int[] position = writePos();
        writeFontIndex(chartTypeId);
        writeRuns();
        writeLinkedData();
        writeSeriesText();
        writeFrame(i);
        writeObjectLink();
        // Only types 4, 5 and 9 carry label contents. writeLabelContents may still skip the record
        // depending on flags and label.
        if (objectType == 4 || objectType == 9 || objectType == 5) {
            writeLabelContents();
        }
        // A run list with a single pair does not count as rich, so such objects fall back to
        // writeFormat when a color index exists.
        boolean colorAcquired = colorIndex != -1 && colorIndex != Integer.MAX_VALUE;
        boolean isPoly = pointList != null && pointList.size() > 2;
        boolean hasPolyPoints = position != null && (position[0] != 0 || position[1] != 0);
        // For type 8, writePos returns the raw offsets times 4000; for example, 0.25 gives 1000.
        // They only serve to request a layout. Zeroing them makes writeLayout write offsets 0 and
        // checksum 0 while it keeps the text position.
        if (objectType == 8 && hasPolyPoints) {
            position[0] = 0;
            position[1] = 0;
        }
        boolean hasLabels = CommonKit.read(workbook, sheetIndex, 196608, 16606) == 1;
        // Format and layout records need context.writer. A rich run list takes precedence over the
        // plain format.
        if (context.writer != null) {
            if (isPoly) {
                writeRichFormat();
            } else if (colorAcquired) {
                writeFormat();
            }
            if (hasPolyPoints) {
                writeLayout(textPosition, position);
            }
            // A fixed record is added only for title index 0 when the chart attribute 16606 equals
            // 1.
            if (objectType == 3 && objectIndex == 0 && hasLabels) {
                output.writeShort(2206);
                output.writeShort(30);
                output.writeShort(2206);
                output.writeZeros(10);
                output.writeInt(10);
                output.writeShort(0);
                output.writeShort(25);
                output.writeShort(2);
                output.writeShort(47);
                output.writeShort(1);
                output.writeInt(0);
            }
        }
        if (boxed) {
            output.writeInt(788561);
            output.writeInt(2129);
            context.writeEnd(output, false);
            output.writeZeros(4);
        } else {
            context.writeEnd(output, false);
        }
        // For types 2, 6 and 7 the format and layout calls are also made after the closing end
        // marker.
        if ((objectType == 2 || objectType == 6 || objectType == 7) && context.writer != null) {
            if (colorAcquired) {
                writeFormat();
            }
            if (hasPolyPoints) {
                writeLayout(textPosition, position);
            }
        }
        // Trailer for boxed types 4 and 5 and for type 9. It pairs with the fixed block written
        // before the text record.
        if (((objectType == 4 || objectType == 5) && (flags & 31) == 1) || objectType == 9) {
            output.writeInt(788565);
            output.writeInt(2133);
            output.writeShort(0x12);
            output.writeZeros(6);
        }
    }

    /**
     * Resolves the object's font or color index into colorIndex and, for text-bearing types, its
     * text. Fallback order is own attribute, then context.colorIndex, then measureText when
     * context.isPresent, then the defaults at the end. It returns a color only for JalsaLioData
     * text.
     */
    private Color resolveFillColor(int cellRange) {
        // Type 1 takes the codec default and falls back to the workbook's default attribute when
        // the codec has none (-1).
        if (objectType == 1) {
            colorIndex = context.defaultIndex;
            if (colorIndex == -1) {
                colorIndex = CommonKit.getDefaultAttr(workbook);
            }
        } else if (objectType == 2) {
            colorIndex = CommonKit.read(workbook, sheetIndex, 393216, 10);
            if (colorIndex == -1) {
                colorIndex = context.colorIndex;
                if (context.isPresent && colorIndex == -1) {
                    colorIndex = context.measureText(12);
                }
            }
        } else if (objectType == 6) {
            // Type 6 has no codec fallback here. If the read gives -1, the defaults block at the
            // end tries range 458752 and then defaultIndex.
            colorIndex = CommonKit.read(workbook, sheetIndex, 524288, objectIndex, 10);
        } else if (objectType == 7) {
            colorIndex = CommonKit.read(workbook, sheetIndex, 458752, 10);
            if (colorIndex == -1) {
                colorIndex = context.colorIndex;
                if (context.isPresent && colorIndex == -1) {
                    colorIndex = context.measureText(2);
                }
            }
        } else {
            // Types 3, 8 and the remaining types also fetch the workbook object, because its text
            // is needed as well as its color.
            DoorObject doorObj;
            if (objectType == 3) {
                doorObj = ChartUtil.getObject(workbook, sheetIndex, 786432, objectIndex);
                colorIndex = CommonKit.read(workbook, sheetIndex, 786432, objectIndex, 10);
                if (colorIndex == -1) {
                    colorIndex = context.colorIndex;
                    if (context.isPresent && colorIndex == -1) {
                        // The measureText argument depends on the index: 7 for title index 0 and 9
                        // for every other title.
                        colorIndex = context.measureText(objectIndex == 0 ? 7 : 9);
                    }
                }
            } else if (objectType == 8) {
                colorIndex = CommonKit.read(workbook, sheetIndex, cellRange, objectIndex, 10);
                if (colorIndex == -1) {
                    colorIndex = context.colorIndex;
                    if (context.isPresent && colorIndex == -1) {
                        colorIndex = context.measureText(32);
                    }
                }
                doorObj = ChartUtil.getObject(workbook, sheetIndex, cellRange, objectIndex);
            } else {
                colorIndex = CommonKit.read(workbook, sheetIndex, cellRange, objectIndex, 10);
                if (objectType == 4 && colorIndex == -1) {
                    colorIndex = context.colorIndex;
                    if (context.isPresent && colorIndex == -1) {
                        colorIndex = context.measureText(17);
                    }
                }
                doorObj = ChartUtil.getObject(workbook, sheetIndex, cellRange, objectIndex);
            }
            // Only one trailing newline is dropped; for example, "Sales\n" becomes "Sales".
            if (doorObj instanceof TextLeaf) {
                text = ((TextLeaf) doorObj).getText();
                if (text.endsWith("\n")) {
                    text = text.substring(0, text.length() - 1);
                }
            } else if (doorObj instanceof JalsaLioData) {
                // Rich text: the loop joins the text of all leaves in rows row1 to row2 - 1. The
                // color is taken from the style of the first row's column 0 value, and it is the
                // only non-null value this method returns.
                JalsaLioData chartShape = (JalsaLioData) doorObj;
                CellFormat cellStyle = chartShape.activeEditor().getDocument().getEditor();
                TextRange shapeRange = chartShape.getTextRange();
                int row1 = shapeRange.getStart(null);
                int row2 = shapeRange.getEnd(null);
                Color color = cellStyle.getColor(((FtRangeAttr) workbook.getValue(row1, 0)).getColorValue());
                if (pointList == null) {
                    pointList = new IntList();
                }
                text = "";
                workbook.getBinder().getAttrTable();
                // reverseFlag is 1 when chart attribute -194 is non-zero. It is passed as the
                // second argument of every getColorIndex call in the loop.
                int reverseFlag = CommonKit.read(workbook, sheetIndex, 196608, -194) != 0 ? 1 : 0;
                // Collect (run length, color index) pairs for every text leaf
                for (int i2 = row1; i2 < row2; i2++) {
                    // Leaves sit at columns 1 to cc of each row. Null cells add neither text nor a
                    // pair, so the pairs match the joined text in order.
                    int cc = workbook.getCellCount(i2, i2);
                    for (int j = 0; j < cc; j++) {
                        TextLeaf text2 = (TextLeaf) workbook.getValue(i2, 1 + j);
                        if (text2 != null) {
                            text = text + text2.getText();
                            int leafColor = text2.getColorIndex();
                            int colorIndex2 = context.getColorIndex(leafColor, reverseFlag);
                            pointList.add(text2.getLength());
                            pointList.add(colorIndex2);
                        }
                    }
                }
                int count = pointList.size();
                // A trailing newline is removed from both the text and the last run. Example:
                // pairs [5,3, 1,4] with text "Hello\n" shortens the last length from 1 to 0, so
                // that pair is dropped. The result is "Hello" with [5,3], and then the single-run
                // block below runs.
                if (pointList.size() > 2 && text.endsWith("\n")) {
                    text = text.substring(0, text.length() - 1);
                    int length = pointList.get(count - 2) - 1;
                    if (length > 0) {
                        pointList.set(count - 2, length);
                    } else {
                        pointList.removeLast();
                        pointList.removeLast();
                    }
                }
                // Single run: pointList.get(1) is the run's color index, not a length.
                // context.pointList is scanned in steps of 3, comparing the element at positions
                // 2, 5, 8 and so on. Each match sets colorIndex to the element two before it, so
                // the last match wins.
                if (pointList.size() == 2) {
                    if (text.endsWith("\n")) {
                        text = text.substring(0, text.length() - 1);
                    }
                    int length2 = pointList.get(1);
                    int idx2 = context.pointList.size();
                    for (int idx = 2; idx < idx2; idx += 3) {
                        if (length2 == context.pointList.get(idx)) {
                            colorIndex = context.pointList.get(idx - 2);
                        }
                    }
                    // JalsaLioData text returns before the generic text lookup and before the
                    // colorIndex == -1 defaults below, so colorIndex keeps whatever the run scan
                    // set.
                    return color;
                }
                return color;
            }
            // Types 3 and 8 never take this generic lookup. Other types use it only when nothing
            // set text and attribute -135 of sub-entry 31 reads 0.
            if (text == null && objectType != 8 && objectType != 3 && CommonKit.read(workbook, sheetIndex, cellRange, objectIndex, 31, -135) == 0) {
                text = CommonKit.getStringValue(workbook, sheetIndex, cellRange, objectIndex, 31, 126);
                if (text != null && text.endsWith("\n")) {
                    text = text.substring(0, text.length() - 1);
                }
            }
        }
        // Defaults for an unset index. Types 2 and 7 end on defaultIndex. Type 6 tries range
        // 458752 first. Type 5 tries its parent entry, then context.colorIndex, then
        // measureText(17) when the codec is present. Every other type takes defaultIndex.
        if (colorIndex == -1) {
            if (objectType == 2 || objectType == 7) {
                colorIndex = context.defaultIndex;
            }
            if (objectType == 6) {
                colorIndex = CommonKit.read(workbook, sheetIndex, 458752, 10);
                if (colorIndex == -1) {
                    colorIndex = context.defaultIndex;
                }
            } else if (objectType == 5) {
                colorIndex = CommonKit.read(workbook, sheetIndex, 655360, objectIndex >> 16, 10);
                if (colorIndex == -1) {
                    colorIndex = context.colorIndex;
                }
                if (context.isPresent && colorIndex == -1) {
                    colorIndex = context.measureText(17);
                }
            } else {
                colorIndex = context.defaultIndex;
            }
        }
        return null;
    }

    /**
     * Writes the 4133 record and returns the offsets (x2, y2). Here color is the attribute range,
     * not a color. Each of the three branches writes exactly 32 bytes after the length field,
     * which matches the 32 written in the header.
     */
    private int[] writeText(int color, Color aColor) throws IOException {
        output.writeShort(4133);
        output.writeShort(32);
        int[] varr = new int[2];
        if (objectType == 1 || objectType == 2 || objectType == 7) {
            output.writeByte(2);
            output.writeByte(2);
            output.writeShort(1);
            // A character style found for colorIndex replaces the color passed in from
            // resolveFillColor.
            if (colorIndex != -1) {
                CharacterStyle textAttr = StyleUtil.getCharacterStyle(colorIndex, workbook.getBinder().getAttrTable());
                if (textAttr != null) {
                    aColor = textAttr.getForeground();
                }
            }
            // Flag arithmetic: 48 is the base, type 1 adds 128, and a missing color ORs in 49.
            // Example: type 1 with no color gives 48|128|49 = 177, and type 2 with no color gives
            // 49.
            int param = 48;
            if (objectType == 1) {
                param |= 128;
            }
            if (aColor == null) {
                param |= 49;
                aColor = ColorUtil.defaultColor;
            }
            output.writeByte(aColor.getRed());
            output.writeByte(aColor.getGreen());
            output.writeByte(aColor.getBlue());
            output.writeByte(0);
            output.writeInt(-54);
            output.writeInt(-93);
            output.writeZeros(8);
            output.writeShort(param);
            // When the palette lookup returns 63, the value 8 is written instead.
            int var = context.colorMapper.getPaletteIndex(aColor.getRGB());
            if (var == 63) {
                output.writeShort(8);
            } else {
                output.writeShort(var);
            }
            output.writeShort(10320);
            output.writeZeros(2);
        } else if (objectType == 6) {
            if (colorIndex != -1) {
                CharacterStyle textAttr = StyleUtil.getCharacterStyle(colorIndex, workbook.getBinder().getAttrTable());
                if (textAttr != null) {
                    aColor = textAttr.getForeground();
                }
            }
            int param = 48;
            if (aColor == null) {
                param = 177;
                aColor = ColorUtil.defaultColor;
            }
            output.writeShort(514);
            output.writeShort(1);
            if (aColor != null) {
                output.writeByte(aColor.getRed());
                output.writeByte(aColor.getGreen());
                output.writeByte(aColor.getBlue());
                output.writeByte(0);
            } else {
                output.writeZeros(4);
            }
            output.writeInt(-211);
            output.writeInt(-36);
            output.writeZeros(8);
            output.writeShort(param);
            int var2 = context.colorMapper.getPaletteIndex(aColor.getRGB());
            if (var2 == 63) {
                output.writeShort(8);
            } else {
                output.writeShort(var2);
            }
            output.writeShort(9024);
            output.writeZeros(2);
        } else {
            float num1;
            float num2;
            int x = 2;
            int y = 2;
            int x2 = 0;
            int y2 = 0;
            int param = 0;
            int int9 = 0;
            // az is the range for the attribute reads below. Titles use 786432 regardless of the
            // range passed in.
            int az = objectType == 3 ? 786432 : color;
            if (colorIndex == -1 || colorIndex == -1) {
                colorIndex = context.defaultIndex;
            }
            CharacterStyle textAttr = StyleUtil.getCharacterStyle(colorIndex, workbook.getBinder().getAttrTable());
            if (textAttr != null) {
                aColor = textAttr.getForeground();
            }
            // Bit 1 of param records that the object's own style gave no color, even when the
            // codec's default style then supplies one.
            if (aColor == null) {
                CharacterStyle textAttr1 = StyleUtil.getCharacterStyle(context.defaultIndex, workbook.getBinder().getAttrTable());
                if (textAttr1 != null) {
                    aColor = textAttr1.getForeground();
                }
                param |= 1;
            }
            // For titles, flag 16 marks an empty text with bit 0 of attribute -187 set. Otherwise
            // flag 64 is set when the workbook has no object for this title.
            if (objectType == 3) {
                int int10 = CommonKit.getItemAttr(workbook, sheetIndex, az, objectIndex, -187, false);
                if (int10 != Integer.MAX_VALUE && (int10 & 1) == 1 && (text == null || text.length() == 0)) {
                    param |= 16;
                } else if (ChartUtil.getObject(workbook, sheetIndex, 786432, objectIndex) == null) {
                    param |= 64;
                }
            } else if (objectType != 8) {
                if (text == null) {
                    param |= 16;
                }
                if ((flags & 32) == 32) {
                    param |= 2;
                }
                if ((flags & 4) == 4) {
                    param |= 4;
                }
                if ((flags & 8) == 8) {
                    if ((flags & 23) == 2) {
                        param |= 2048;
                    }
                    param |= 4096;
                }
                if ((flags & 16) == 16 && (flags & 7) != 7 && (flags & 6) == 0) {
                    param |= 8192;
                }
                if ((flags & 6) == 2) {
                    param |= 16384;
                }
                if ((flags & 63) == 0) {
                    param |= 64;
                }
                // Type 9 replaces every bit computed above with 145.
                if (objectType == 9) {
                    param = 145;
                }
            }
            // Attribute 26 points to an entry in table 268435486 that holds alignment and
            // rotation. A type 5 point without its own entry uses its parent's entry.
            int int10 = CommonKit.getItemAttr(workbook, sheetIndex, az, objectIndex, 26, false);
            if (objectType == 5 && int10 == Integer.MAX_VALUE) {
                int m = objectIndex >> 16;
                int10 = CommonKit.getItemAttr(workbook, sheetIndex, 655360, m, 26, false);
            }
            int param3 = 0;
            if (int10 != Integer.MAX_VALUE) {
                int int8 = CommonKit.read(workbook, 268435486, int10, -259);
                // Alignment mapping: a stored 4 becomes 7 and any other value v becomes v + 1, so
                // 0 becomes 1 and 2 becomes 3. Both default to 2 when no entry exists.
                x = int8 == 4 ? 7 : int8 + 1;
                int int12 = CommonKit.read(workbook, 268435486, int10, -258);
                y = int12 == 4 ? 7 : int12 + 1;
                // When bit 2 of attribute -254 is set, flag 8 is added and the rotation (-255) is
                // not read, so it stays 0.
                if ((CommonKit.read(workbook, 268435486, int10, -254) & 2) == 2) {
                    param |= 8;
                } else {
                    int9 = CommonKit.read(workbook, 268435486, int10, -255);
                }
                param3 = CommonKit.read(workbook, 268435486, int10, -256);
                if (param3 == 1) {
                    param = param | 256 | 8;
                }
            }
            // Rotation rules: values beyond ±90 become 0, and negative values are stored as 90 -
            // value, so -30 becomes 120. Option -256 equal to 1 forces 255 and adds flags 256 and
            // 8.
            if (int9 > 90 || int9 < -90) {
                int9 = 0;
            }
            if (int9 < 0) {
                int9 = 90 - int9;
            }
            if (param3 == 1) {
                int9 = 255;
            }
            // Title offsets come from the relative position times 4000. Index 0 uses its own
            // offset, and other indexes add the plot origin. Example: num3 = 0.1 and num5 = 0.2
            // give (0.3) × 4000 = 1200. Negative origins and results are clamped to 0.
            if (objectType == 3) {
                float num3 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 786432, objectIndex, 16215);
                float num4 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 786432, objectIndex, 16216);
                // The plot origin comes from attributes 16211/16212, then 16662/16663, then the
                // codec's floatBuffer. The next source is tried only while both values are -1.
                float num5 = CommonKit.getFloatAttr(workbook, sheetIndex, 262144, 16211);
                float num6 = CommonKit.getFloatAttr(workbook, sheetIndex, 262144, 16212);
                if (num5 == -1.0F && num6 == -1.0F) {
                    num5 = CommonKit.getFloatAttr(workbook, sheetIndex, 262144, 16662);
                    num6 = CommonKit.getFloatAttr(workbook, sheetIndex, 262144, 16663);
                }
                if (num5 == -1.0F && num6 == -1.0F && context.floatBuffer != null) {
                    num5 = context.floatBuffer[0];
                    num6 = context.floatBuffer[1];
                }
                if (num5 != -1.0F && num6 != -1.0F) {
                    if (num5 < 0.0F) {
                        num5 = 0.0F;
                    }
                    if (num6 < 0.0F) {
                        num6 = 0.0F;
                    }
                    if (objectIndex == 0) {
                        x2 = (int) (num3 * 4000.0F);
                        y2 = (int) (num4 * 4000.0F);
                    } else {
                        x2 = (int) ((num3 + num5) * 4000.0F);
                        y2 = (int) ((num4 + num6) * 4000.0F);
                    }
                    if (x2 < 0) {
                        x2 = 0;
                    }
                    if (y2 < 0) {
                        y2 = 0;
                    }
                }
                // Titles with index above 4 test attribute -140 of entry objectIndex - 5 in range
                // 131072, and they add flag 64 when its bit 64 is clear.
                if (objectIndex > 4 && (CommonKit.read(workbook, sheetIndex, 131072, objectIndex - 5, 29, -140) & 64) != 64) {
                    param |= 64;
                }
            } else if ((objectType == 4 || objectType == 9) && (text == null || text.length() == 0)) {
                param |= 32;
                x2 = -243;
                y2 = -73;
            } else if (objectType == 5) {
                num1 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 327680, objectIndex, 16226);
                num2 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 327680, objectIndex, 16227);
                int short6 = CommonKit.read(workbook, sheetIndex, 196608, 16209) >> 16;
                // Type 5 points without a stored offset (16226/16227) are placed only for chart
                // kinds 3 and 6. The kind is the high 16 bits of attribute 16209. The position is
                // the point on an ellipse around the plot center plus the offsets 16447/16448.
                if (num1 == -1.0F && num2 == -1.0F && (short6 == 3 || short6 == 6)) {
                    num1 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 327680, objectIndex, 16447);
                    num2 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 327680, objectIndex, 16448);
                    if (num1 != -1.0F && num2 != -1.0F && context.floatBuffer != null && context.doubleBuffer != null) {
                        // Center of the pie or doughnut
                        float num5 = (float) (context.floatBuffer[0] + context.doubleBuffer[0] / 2.0);
                        float num6 = (float) (context.floatBuffer[1] + context.doubleBuffer[1] / 2.0);
                        double angle = context.computeAngle(objectIndex & 65535, -1);
                        double plotWidth = context.doubleBuffer[0];
                        double plotHeight = context.doubleBuffer[1];
                        // Kind 6 scales the radius to the ring of this series. Example: t = 50 and
                        // 2 rings give n2 = (100 - 50) / 2 = 25 in integer math. Ring index 1 then
                        // gives a factor of (50 + 25 × 1.5) / 100 = 0.875.
                        if (short6 == 6) {
                            int t = CommonKit.read(workbook, sheetIndex, 196608, 58, -130);
                            int[] numArr = ChartUtil.getItemIdsFiltered(workbook, sheetIndex, false);
                            if (t >= 10 && t <= 90 && numArr != null) {
                                int length = numArr.length;
                                int index = CommonKit.read(workbook, sheetIndex, 655360, objectIndex >> 16, 16244);
                                double n2 = (100 - t) / length;
                                plotWidth *= (t + n2 * (index + 0.5F)) / 100.0;
                                plotHeight *= (t + n2 * (index + 0.5F)) / 100.0;
                            }
                        }
                        // The angle is in degrees: x = center + sin × width / 2 and y = center -
                        // cos × height / 2. So 0° is straight up and angles grow clockwise.
                        float[] fArr = new float[]{(float) (Math.sin(angle * 0.017453292519943295) * plotWidth / 2.0) + num5,
                                num6 - (float) (Math.cos(angle * 0.017453292519943295) * plotHeight / 2.0)};
                        // When text can be measured, the anchor is moved by the text size so the
                        // label sits outside the ellipse. Angles from 100 up to 170 leave the
                        // point unchanged here.
                        if (text != null) {
                            float[] fArr2 = context.measureString(objectIndex, colorIndex, text);
                            if (fArr2 != null) {
                                if (angle < 0.0) {
                                    angle += 360.0;
                                }
                                if (angle < 10.0 || angle > 350.0) {
                                    fArr[0] = fArr[0] - fArr2[0] / 2;
                                    fArr[1] = fArr[1] - fArr2[1];
                                } else if (angle >= 10.0 && angle < 80.0) {
                                    fArr[1] = fArr[1] - fArr2[1];
                                } else if (angle >= 80.0 && angle < 100.0) {
                                    fArr[1] = fArr[1] - fArr2[1] / 2;
                                } else if (angle >= 170.0 && angle < 190.0) {
                                    fArr[0] = fArr[0] - fArr2[0] / 2;
                                } else if (angle >= 190.0 && angle < 260.0) {
                                    fArr[0] = fArr[0] - fArr2[0];
                                } else if (angle >= 260.0 && angle < 280.0) {
                                    fArr[0] = fArr[0] - fArr2[0];
                                    fArr[1] = fArr[1] - fArr2[1] / 2;
                                } else if (angle >= 280.0 && angle <= 350.0) {
                                    fArr[0] = fArr[0] - fArr2[0];
                                    fArr[1] = fArr[1] - fArr2[1];
                                }
                            }
                        }
                        num1 = num1 + fArr[0];
                        num2 = num2 + fArr[1];
                    }
                }
                // Both coordinates must be known. The result goes to units of 1/4000; for example,
                // 0.5 becomes 2000.
                if (num1 != -1.0F && num2 != -1.0F) {
                    x2 = (int) (num1 * 4000.0F);
                    y2 = (int) (num2 * 4000.0F);
                }
            } else if (objectType == 8) {
                // Type 8 position is relative × plot size + plot origin, times 4000. The plot
                // values come from 16211 to 16214, then 16662 to 16665, then the codec buffers.
                // The position is used only when both origin values are above 0.
                num1 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 851968, objectIndex, 16230);
                num2 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 851968, objectIndex, 16231);
                if (num1 != -1.0F && num2 != -1.0F) {
                    float num5 = CommonKit.getFloatAttr(workbook, sheetIndex, 262144, 16211);
                    float num6 = CommonKit.getFloatAttr(workbook, sheetIndex, 262144, 16212);
                    float const3 = CommonKit.getFloatAttr(workbook, sheetIndex, 262144, 16213);
                    float const4 = CommonKit.getFloatAttr(workbook, sheetIndex, 262144, 16214);
                    if (num5 == -1.0F && num6 == -1.0F) {
                        num5 = CommonKit.getFloatAttr(workbook, sheetIndex, 262144, 16662);
                        num6 = CommonKit.getFloatAttr(workbook, sheetIndex, 262144, 16663);
                        const3 = CommonKit.getFloatAttr(workbook, sheetIndex, 262144, 16664);
                        const4 = CommonKit.getFloatAttr(workbook, sheetIndex, 262144, 16665);
                    }
                    if ((num5 == -1.0F && num6 == -1.0F) && (context.floatBuffer != null && context.doubleBuffer != null)) {
                        num5 = context.floatBuffer[0];
                        num6 = context.floatBuffer[1];
                        const3 = (float) context.doubleBuffer[0];
                        const4 = (float) context.doubleBuffer[1];
                    }
                    if (num5 > 0.0F && num6 > 0.0F) {
                        x2 = (int) ((num1 * const3 + num5) * 4000.0F);
                        y2 = (int) ((num2 * const4 + num6) * 4000.0F);
                    }
                }
                // Type 8 discards every flag computed above and keeps 16512, plus 16 when the text
                // is empty.
                param = 16512;
                if (text == null || text.length() == 0) {
                    param |= 16;
                }
            }
            // Fixed layout: two alignment bytes, a short 1, RGB plus a zero byte, the two offsets,
            // the constants 859 and 1422, the flags, the palette index, a type-specific short and
            // the rotation.
            output.writeByte(x);
            output.writeByte(y);
            output.writeShort(1);
            if (aColor == null) {
                aColor = ColorUtil.defaultColor;
            }
            output.writeByte(aColor.getRed());
            output.writeByte(aColor.getGreen());
            output.writeByte(aColor.getBlue());
            output.writeByte(0);
            varr[0] = x2;
            varr[1] = y2;
            output.writeInt(x2);
            output.writeInt(y2);
            output.writeInt(859);
            output.writeInt(1422);
            output.writeShort(param);
            int var = context.colorMapper.getPaletteIndex(aColor.getRGB());
            if (var == 63) {
                output.writeShort(8);
            } else {
                output.writeShort(var);
            }
            if (objectType == 3) {
                if (objectIndex > 4) {
                    output.writeShort(11680);
                } else {
                    output.writeShort(4144);
                }
            } else if (objectType == 4) {
                int t = CommonKit.getStyleValueWithOption(workbook, sheetIndex, 196608, 16209, false);
                int short7 = CommonKit.read(workbook, sheetIndex, 655360, objectIndex, 16577);
                if ((t >> 16) == 8 && short7 == 2) {
                    short7 = 3;
                }
                if (short7 == 2) {
                    output.writeShort(8116);
                } else if (short7 == 3 || ((short7 == -1 || short7 == 0) && (t >> 16) == 8)) {
                    output.writeShort(8115);
                } else if (short7 == 1 || short7 == 4 || short7 == 5 || short7 == 6 || short7 == 7) {
                    output.writeShort(8113 + short7);
                } else if (short7 == 8 || (short7 == -1 && (t >> 16) == 3)) {
                    output.writeShort(8112);
                } else {
                    output.writeShort(8113);
                }
            } else if (objectType == 5) {
                num1 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 327680, objectIndex, 16447);
                num2 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 327680, objectIndex, 16448);
                if (num1 == -1.0F && num2 == -1.0F) {
                    num1 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 327680, objectIndex, 16226);
                    num2 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 327680, objectIndex, 16227);
                }
                if (num1 == -1.0F || num2 == -1.0F) {
                    int short6 = CommonKit.getStyleValueWithOption(workbook, sheetIndex, 196608, 16209, false);
                    int short7 = CommonKit.read(workbook, sheetIndex, 327680, objectIndex, 16577);
                    if (short7 == -1) {
                        short7 = CommonKit.read(workbook, sheetIndex, 655360, objectIndex >> 16, 16577);
                    }
                    if (short7 == 2) {
                        output.writeShort(8116);
                    } else if (short7 == 3) {
                        output.writeShort(8115);
                    } else if (short7 == 1 || short7 == 4 || short7 == 5 || short7 == 6 || short7 == 7) {
                        output.writeShort(8113 + short7);
                    } else if (short7 == 8 || (short7 == -1 && (short6 >> 16) == 3)) {
                        output.writeShort(8112);
                    } else {
                        output.writeShort(8113);
                    }
                } else {
                    output.writeShort(8122);
                }
            } else {
                output.writeShort(7424);
            }
            output.writeShort(int9);
        }
        return varr;
    }

    /**
     * Writes the 4175 record: two shorts and four ints, which is the 20 bytes in its header. It
     * returns a pair whose units depend on the branch: per-thousand or 1/4000 for titles, degrees
     * plus per-thousand for polar points, and 1/4000 offsets for type 8.
     */
    private int[] writePos() throws IOException {
        if (boxed) {
            output.writeShort(2129);
            output.writeShort(28);
            output.writeShort(2129);
            output.writeZeros(2);
        }
        output.writeShort(4175);
        output.writeShort(20);
        if (objectType == 2) {
            output.writeShort(3);
        } else {
            output.writeShort(2);
        }
        output.writeShort(2);
        int x = 0;
        int y = 0;
        // Every branch writes this fixed size, 68 by 23.
        int width = 68;
        int height = 23;
        if (objectType == 3) {
            float x1 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 786432, objectIndex, 16395);
            float y1 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 786432, objectIndex, 16396);
            float const1 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 786432, objectIndex, 16215);
            float const2 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 786432, objectIndex, 16216);
            // Title offsets are used only when both lie strictly between -1 and 1. Axis-like
            // indexes 1 to 4 and 9 switch to per-thousand units and may be rotated by 90° or
            // mirrored, depending on chart kind and orientation.
            if (x1 > -1.0F && x1 < 1.0F && x1 != Float.NaN && y1 > -1.0F && y1 < 1.0F && y1 != Float.NaN) {
                x = (int) (x1 * 4000.0F);
                y = (int) (y1 * 4000.0F);
                if (objectIndex == 1 || objectIndex == 2 || objectIndex == 3 || objectIndex == 4 || objectIndex == 9) {
                    x = (int) (x1 * 1000.0F);
                    y = (int) (y1 * 1000.0F);
                    int short4 = CommonKit.read(workbook, sheetIndex, 196608, 16209);
                    int n9 = short4 >> 16;
                    int type = short4 & 65535;
                    // Example: indexes 1, 3 and 9 use their own entry, while 2 maps to entry 0 and
                    // 4 maps to entry 2.
                    int seriesId = objectIndex % 2 == 1 ? objectIndex : objectIndex - 2;
                    int b15 = CommonKit.read(workbook, sheetIndex, 131072, seriesId, 29, -140);
                    // b16 is true when exactly one of bits 128 and 256 is set.
                    boolean b16 = (b15 & 128) == 128 && (b15 & 256) != 256 || (b15 & 128) != 128 && (b15 & 256) == 256;
                    // For these kinds, odd indexes rotate by 90°. Example: x = 100, y = 50 with
                    // b16 false gives x = -50, y = 100. Even indexes negate y, and also x when b16
                    // is set.
                    if ((n9 == 0 && type < 3) || (n9 == 2 && type < 6) || n9 == 4 || (n9 == 5 && type < 3) || n9 == 8 || n9 == 9) {
                        if (objectIndex % 2 == 1) {
                            int oldX = x;
                            x = b16 ? y : -y;
                            y = oldX;
                        } else if (objectIndex % 2 == 0) {
                            x = b16 ? -x : x;
                            y = -y;
                        }
                    } else if (n9 == 1 && type < 3) {
                        if (objectIndex % 2 == 1) {
                            x = b16 ? -x : x;
                            y = -y;
                        } else if (objectIndex % 2 == 0 && objectIndex != 4) {
                            int oldX = x;
                            x = b16 ? y : -y;
                            y = oldX;
                        } else if (objectIndex == 4) {
                            int oldX = x;
                            x = b16 ? -y : y;
                            y = oldX;
                        }
                    }
                } else if (objectIndex == 6) {
                    // The patch needs a recorded position (orderValue above 0) and both buffers,
                    // and it runs only when their first values differ.
                    if (context.orderValue > 0 && context.floatBuffer != null && context.floatBuffer2 != null && context.floatBuffer[0] != context.floatBuffer2[0]) {
                        // Patch the flags of an earlier record, then return to the current position
                        int currentIndex = output.getPosition();
                        output.seekTo(context.orderValue);
                        int int14 = output.readShort() | 24;
                        output.writeShortAt(context.orderValue, int14);
                        output.seekTo(currentIndex);
                    }
                    x = (int) (x1 * 1000.0F);
                    y = (int) (y1 * 1000.0F);
                }
            } else if (x1 == -1.0F && y1 == -1.0F && const1 != -1.0F && const2 != -1.0F) {
                y = 100;
                x = 100;
            }
        } else if (objectType == 5 && objectIndex != 65535 && context.weights != null && (objectIndex & 65535) <= context.weights.length) {
            float int7 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 327680, objectIndex, 16447);
            float float3 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 327680, objectIndex, 16448);
            boolean z = false;
            // z records whether the offset came from 16226/16227 rather than 16447/16448. That
            // choice changes how the target point is built further down.
            if (int7 == -1.0F && float3 == -1.0F) {
                int7 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 327680, objectIndex, 16226);
                float3 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 327680, objectIndex, 16227);
                z = true;
            }
            if (int7 != -1.0F && float3 != -1.0F) {
                float float4;
                float float5;
                // The plot size comes from doubleBuffer2, then attributes 16213/16214, then
                // doubleBuffer, and finally 1 by 1.
                if (context.doubleBuffer2 != null) {
                    float4 = (float) context.doubleBuffer2[0];
                    float5 = (float) context.doubleBuffer2[1];
                } else {
                    float4 = CommonKit.getFloatAttr(workbook, sheetIndex, 262144, 16213);
                    float5 = CommonKit.getFloatAttr(workbook, sheetIndex, 262144, 16214);
                }
                if (float4 == -1.0F && float5 == -1.0F) {
                    if (context.doubleBuffer != null) {
                        float4 = (float) context.doubleBuffer[0];
                        float5 = (float) context.doubleBuffer[1];
                    } else {
                        float5 = 1.0F;
                        float4 = 1.0F;
                    }
                }
                // The kind comes from the series attribute 16243, or from chart attribute 16209
                // when the series has none. n14 is its high half and n15 its low half.
                int index3 = CommonKit.read(workbook, sheetIndex, 655360, objectIndex >> 16, 16243);
                if (index3 == -1) {
                    index3 = CommonKit.getStyleValueWithOption(workbook, sheetIndex, 196608, 16209, false);
                }
                int n14 = index3 >> 16;
                int n15 = index3 & 65535;
                boolean flag7 = CommonKit.read(workbook, sheetIndex, 655360, objectIndex >> 16, -180) == 1;
                int b16 = CommonKit.read(workbook, sheetIndex, 131072, flag7 ? 1 : 3, 29, -140);
                boolean flag8 = BitFlags.isSet(b16, 7);
                boolean b17 = (b16 & 256) == 256;
                if ((n14 == 3 || n14 == 6) && context.weights != null) {
                    int point2 = objectIndex & 65535;
                    // int14 is the size of the trailing group of points. When it is unset (-1),
                    // attribute -114 reads 0 and n15 is 2 or 5, it becomes a third of the points
                    // rounded up; for example, 10 weights give 4.
                    int int14 = CommonKit.read(workbook, sheetIndex, 196608, 16418);
                    if (CommonKit.read(workbook, sheetIndex, 196608, 58, -114) == 0 && (n15 == 5 || n15 == 2) && int14 == -1) {
                        int14 = context.weights.length / 3;
                        if (context.weights.length % 3 != 0) {
                            int14++;
                        }
                    }
                    // t2 is a percentage: 100 when unset, and 75 when it lies outside 5 to 200.
                    int t2 = CommonKit.read(workbook, sheetIndex, 196608, 58, -113);
                    if (t2 == -1 || t2 == Integer.MAX_VALUE) {
                        t2 = 100;
                    } else if (t2 < 5 || t2 > 200) {
                        t2 = 75;
                    }
                    int n17 = 1;
                    int n18 = 1;
                    if (context.indexes != null) {
                        n17 = context.indexes[0];
                        n18 = context.indexes[1];
                    }
                    // Radius used to place the label
                    float n19;
                    // Radius n19 is half the plot height times n18. Points in the trailing group
                    // shrink it by t2/100 when t2 ≤ 100, while the others divide by t2/100 when t2
                    // > 100. Example: height 200, n18 = 1, t2 = 150 gives 100 / 1.5 ≈ 66.7 for a
                    // leading point.
                    if (point2 >= context.weights.length - int14) {
                        if (t2 > 100) {
                            n19 = float5 * n18 / 2.0F;
                        } else {
                            n19 = float5 * n18 / 2.0F * (t2 / 100.0F);
                        }
                    } else if (t2 > 100) {
                        n19 = float5 * n18 / 2.0F / (t2 / 100.0F);
                    } else {
                        n19 = float5 * n18 / 2.0F;
                    }
                    // Trailing-group points with n15 = 5 use the stored offset directly as
                    // per-thousand of plot size. Here x is taken from float3 / float5 and y from
                    // int7 / float4.
                    if (n15 == 5 && point2 >= context.weights.length - int14 && point2 < context.weights.length) {
                        x = (int) (float3 * 1000.0F / float5);
                        y = (int) (int7 * 1000.0F / float4);
                    } else if (point2 < context.weights.length || ((n15 == 2 || n15 == 5) && point2 <= context.weights.length)) {
                        double angle = context.computeAngle(point2, int14);
                        // For an ellipse with half-axes a = n20 and b = n21, the radius along the
                        // angle is sqrt((tan² + 1)·a²·b² / (b²·tan² + a²)). This equals b at 0°
                        // and approaches a at 90°.
                        if (n14 == 3 && (n15 == 1 || n15 == 3)) {
                            double n20 = float4 * n17 / 2.0F;
                            double n21 = float5 * n18 / 2.0F;
                            n19 = (float) Math.sqrt((float) ((Math.pow(Math.tan(angle * 0.017453292519943295), 2.0) + 1.0)
                                    * Math.pow(n20, 2.0) * Math.pow(n21, 2.0)) / (float) (Math.pow(n21, 2.0)
                                    * Math.pow(Math.tan(angle * 0.017453292519943295), 2.0) + Math.pow(n20, 2.0)));
                        } else if (n14 == 6) {
                            // Kind 6 shrinks the radius to the middle of this series' ring, as in
                            // writeText. (100 - short4) / length uses integer division.
                            int short4 = CommonKit.read(workbook, sheetIndex, 196608, 58, -130);
                            int[] values = ChartUtil.getItemIdsFiltered(workbook, sheetIndex, false);
                            if (short4 >= 10 && short4 <= 90 && values != null) {
                                int length = values.length;
                                int index = CommonKit.read(workbook, sheetIndex, 655360, objectIndex >> 16, 16244);
                                n19 *= (short4 + (100 - short4) / length * (index + 0.5F)) / 100.0F;
                            }
                        }
                        // Nothing is placed when computeAngle returns -1, and x and y stay 0.
                        if (angle != -1.0) {
                            // This is the polar vector from the center to the anchor, with sine on
                            // x and cosine on y, so it is relative to the center.
                            float[] fArr = new float[]{(float) Math.sin(angle * 0.017453292519943295) * n19,
                                    (float) Math.cos(angle * 0.017453292519943295) * n19};
                            if (text != null) {
                                float[] fArr3 = context.measureString(objectIndex, colorIndex, text);
                                if (fArr3 != null) {
                                    // The measured text size is scaled by 986 and 596 before half
                                    // of it shifts the anchor away from the center.
                                    fArr3[0] = fArr3[0] * 986;
                                    fArr3[1] = fArr3[1] * 596;
                                    if (angle < 0.0) {
                                        angle += 360.0;
                                    }
                                    // Near the top, the x shift grows with the distance from 0°.
                                    // Example: angle 9 moves x right by a quarter of the text
                                    // width (half width × 9/18).
                                    if (angle <= 18.0 || angle >= 342.0) {
                                        if (angle < 10.0) {
                                            fArr[0] = (float) (fArr[0] + fArr3[0] / 2 * (angle / 18.0));
                                        } else {
                                            fArr[0] = (float) (fArr[0] - fArr3[0] / 2 * ((360.0 - angle) / 18.0));
                                        }
                                        fArr[1] = fArr[1] + fArr3[1] / 2;
                                    } else if (angle > 18.0 && angle < 80.0) {
                                        fArr[0] = fArr[0] + fArr3[0] / 2;
                                        fArr[1] = fArr[1] + fArr3[1] / 2;
                                    } else if (angle >= 80.0 && angle < 100.0) {
                                        fArr[0] = fArr[0] + fArr3[0] / 2;
                                    } else if (angle >= 100.0 && angle < 170.0) {
                                        fArr[0] = fArr[0] + fArr3[0] / 2;
                                        fArr[1] = fArr[1] - fArr3[1] / 2;
                                    } else if (angle >= 170.0 && angle < 190.0) {
                                        fArr[1] = fArr[1] - fArr3[1] / 2;
                                    } else if (angle >= 190.0 && angle < 260.0) {
                                        fArr[0] = fArr[0] - fArr3[0] / 2;
                                        fArr[1] = fArr[1] - fArr3[1] / 2;
                                    } else if (angle >= 260.0 && angle < 280.0) {
                                        fArr[0] = fArr[0] - fArr3[0] / 2;
                                    } else if (angle >= 280.0 && angle < 342.0) {
                                        fArr[0] = fArr[0] - fArr3[0] / 2;
                                        fArr[1] = fArr[1] + fArr3[1] / 2;
                                    }
                                }
                            }
                            // fArr2 is the label's actual point. With z it is relative to the plot
                            // center, built from the absolute offset. Otherwise it is the anchor
                            // plus the stored offset.
                            float[] fArr2;
                            if (z && (context.floatBuffer != null && context.doubleBuffer != null)) {
                                float ace = (float) (context.floatBuffer[0] + context.doubleBuffer[0] / 2.0);
                                float afe = (float) (context.floatBuffer[1] + context.doubleBuffer[1] / 2.0);
                                fArr2 = new float[]{(int7 - ace) * n17, (afe - float3) * n18};
                            } else {
                                fArr2 = new float[]{fArr[0] + int7 * n17, fArr[1] - float3 * n18};
                            }
                            // x is the angle between label and anchor in whole degrees, wrapped to
                            // ±180. y is their radial difference in thousandths of the diameter.
                            // Example: radii 110 and 100 with n19 = 50 give 10 × 1000 / 100 = 100.
                            double degrees = (int) (Math.atan2(fArr2[0], fArr2[1]) / 0.017453292519943295)
                                    - (int) (Math.atan2(fArr[0], fArr[1]) / 0.017453292519943295);
                            if (degrees > 180.0) {
                                degrees -= 360.0;
                            } else if (degrees < -180.0) {
                                degrees += 360.0;
                            }
                            float sqrt2 = (float) Math.sqrt(Math.pow(Math.abs(fArr2[0]), 2.0) + Math.pow(Math.abs(fArr2[1]), 2.0));
                            float sqrt3 = (float) Math.sqrt(Math.pow(Math.abs(fArr[0]), 2.0) + Math.pow(Math.abs(fArr[1]), 2.0));
                            x = (int) degrees;
                            y = (int) ((sqrt2 - sqrt3) * 1000.0F / (n19 * 2.0F));
                        }
                    }
                } else if (n14 == 1 && n15 < 3) {
                    if (flag8 && !b17 || !flag8 && b17) {
                        y = (int) (int7 * 1000.0F / float4);
                    } else {
                        y = (int) (-int7 * 1000.0F / float4);
                    }
                    x = (int) (-float3 * 1000.0F / float5);
                } else if (n14 == 0 && n15 < 3) {
                    if ((flag8 && !b17) || (!flag8 && b17)) {
                        y = (int) (-float3 * 1000.0F / float5);
                    } else {
                        y = (int) (float3 * 1000.0F / float5);
                    }
                    x = (int) (int7 * 1000.0F / float4);
                } else {
                    x = (int) (int7 * 1000.0F / float4);
                    y = (int) (float3 * 1000.0F / float5);
                }
            }
        } else if (objectType == 8) {
            float int7 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 851968, objectIndex, 16230);
            float float3 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 851968, objectIndex, 16231);
            // Type 8 writes the record with position 0 and returns the offsets times 4000 instead.
            // A non-zero result makes write emit a layout.
            if (int7 != -1.0F && float3 != -1.0F) {
                output.writeInt(x);
                output.writeInt(y);
                output.writeInt(width);
                output.writeInt(height);
                return new int[]{(int) (int7 * 4000.0F), (int) (float3 * 4000.0F)};
            }
        }
        output.writeInt(x);
        output.writeInt(y);
        output.writeInt(width);
        output.writeInt(height);
        return new int[]{x, y};
    }

    /**
     * Writes a fixed 40-byte block with no dependence on any field.
     */
    private void writeAutoFrame() throws IOException {
        output.writeInt(1312848);
        output.writeInt(2128);
        output.writeInt(199178);
        output.writeInt(140118096);
        output.writeInt(140576865);
        output.writeInt(141232234);
        output.writeInt(788562);
        output.writeInt(2130);
        output.writeShort(13);
        output.writeZeros(6);
    }

    /**
     * Writes the 4134 record with the codec-mapped index. Nothing is written for an unset index or
     * a negative mapping. For types 2, 6 and 7 nothing is written when the index equals the codec
     * default.
     */
    private void writeFontIndex(int chartTypeId) throws IOException {
        if (colorIndex == -1 || colorIndex == Integer.MAX_VALUE) {
            return;
        }
        if (objectType != 1 && colorIndex == context.defaultIndex && objectType != 3 && objectType != 4 && objectType != 5 && objectType != 9 && objectType != 8) {
            return;
        }
        int colorIndex2 = context.getColorIndex(colorIndex, chartTypeId);
        if (colorIndex2 < 0) {
            return;
        }
        if (boxed) {
            output.writeShort(2129);
            output.writeShort(12);
            output.writeShort(2129);
            output.writeZeros(2);
            output.writeShort(4134);
            output.writeShort(2);
            output.writeShort(colorIndex2);
            output.writeZeros(2);
        } else {
            output.writeShort(4134);
            output.writeShort(2);
            output.writeShort(colorIndex2);
        }
    }

    /**
     * Writes the runs record only for more than one pair. Example: pairs [5,3, 4,7] give length 6
     * + 8 = 14 and count 3. The entries are (0,3), (5,7) and the end position 9. Each start is the
     * sum of the earlier lengths.
     */
    private void writeRuns() throws IOException {
        if (pointList == null || pointList.size() <= 2) {
            return;
        }
        output.writeShort(4176);
        int count = pointList.size();
        output.writeShort(6 + 2 * count);
        output.writeShort(count / 2 + 1);
        int pos = 0;
        int halfCount = count / 2;
        for (int i = 0; i < halfCount; i++) {
            output.writeShort(pos);
            output.writeShort(pointList.get(2 * i + 1));
            pos += pointList.get(2 * i);
        }
        output.writeShort(pos);
        output.writeZeros(2);
    }

    /**
     * Writes the 4177 record of four shorts, which is the 8 bytes in its header. param5 and
     * fontIndex say whether and which number format applies, and they are only worked out for
     * types 4, 5, 8 and 9.
     */
    private void writeLinkedData() throws IOException {
        int param5 = 1;
        fontIndex = 0;
        if (boxed) {
            output.writeShort(2129);
            output.writeShort(16);
            output.writeShort(2129);
            output.writeZeros(2);
        }
        // The auto flag comes from attribute -175 for types 4 and 9, -177 for type 5, and bit 1 of
        // -172 for type 8. Attribute 25 holds the format id.
        if (objectType == 4 || objectType == 9 || objectType == 5 || objectType == 8) {
            int autoFormat;
            int range;
            if (objectType == 4 || objectType == 9) {
                range = 655360;
                autoFormat = CommonKit.read(workbook, sheetIndex, range, objectIndex, -175);
            } else if (objectType == 5) {
                range = 327680;
                autoFormat = CommonKit.read(workbook, sheetIndex, range, objectIndex, -177);
            } else {
                range = 851968;
                autoFormat = BitFlags.isSet(CommonKit.read(workbook, sheetIndex, range, objectIndex, -172), 1) ? 1 : 0;
            }
            int short5 = CommonKit.read(workbook, sheetIndex, range, objectIndex, 25);
            // An unknown auto flag means custom (0) when a format id exists, and auto (1)
            // otherwise. A type 5 point with neither uses its parent's format when the parent's
            // -175 reads 0. Otherwise it stays unknown and nothing is registered.
            if (autoFormat == -1 || autoFormat == Integer.MAX_VALUE) {
                if (objectType == 5 && (short5 == -1 || short5 == Integer.MAX_VALUE)) {
                    if (CommonKit.read(workbook, sheetIndex, 655360, objectIndex >> 16, -175) == 0) {
                        autoFormat = 0;
                        short5 = CommonKit.read(workbook, sheetIndex, 655360, objectIndex >> 16, 25);
                    }
                } else {
                    autoFormat = short5 != -1 && short5 != Integer.MAX_VALUE ? 0 : 1;
                }
            }
            if (autoFormat == 0) {
                if (short5 != -1) {
                    if (indexCache == null) {
                        indexCache = new IntList();
                    }
                    // The cache holds (format index, -format id) pairs
                    int index = indexCache.indexOf(-short5);
                    if (index == -1) {
                        String format = CommonKit.getAttrString(workbook, 268435485, short5, 124);
                        if (objectType != 8) {
                            int short6 = CommonKit.read(workbook, 268435485, short5, -260);
                            // When the format's category (-260) is 6, flag bit 3 is set and the
                            // string does not end with "%", the format string of entry 6 is used
                            // instead.
                            if (short6 == 6 && BitFlags.isSet(flags, 3) && format != null && !format.endsWith("%")) {
                                format = CommonKit.getAttrString(workbook, 268435485, short6, 124);
                            }
                        }
                        fontIndex = context.colorMapper.addNumberFormat(format, CommonKit.read(workbook, sheetIndex, range, objectIndex, 25, -260));
                        indexCache.add(fontIndex);
                        indexCache.add(-short5);
                    } else {
                        fontIndex = indexCache.get(index - 1);
                    }
                }
            } else if (objectType != 8) {
                param5 = 0;
                if (BitFlags.isSet(flags, 3)) {
                    fontIndex = context.colorMapper.addNumberFormat("0%", 6);
                    param5 = 1;
                }
            }
        }
        output.writeShort(4177);
        output.writeShort(8);
        output.writeShort(256);
        output.writeShort(param5);
        output.writeShort(fontIndex);
        output.writeZeros(2);
    }

    /**
     * Writes the 4109 string record. Its length is chars × 2 + 4 for two-byte text and chars + 4
     * otherwise. Example: "Total" in single bytes gives 9, which is two zero bytes, the length,
     * the flag and 5 characters.
     */
    private void writeSeriesText() throws IOException {
        if (text == null || "".equals(text)) {
            return;
        }
        // The length goes out in one byte, so longer text is cut to 255 characters.
        int title = text.length();
        if (title > 255) {
            title = 255;
            text = text.substring(0, 255);
        }
        // Vertical tabs become line breaks
        for (int i = text.indexOf(11); i != -1; i = text.indexOf(11)) {
            text = text.substring(0, i) + "\n" + text.substring(i + 1, title);
        }
        boolean boo = BitFlags.needsUnicode(text);
        // Any non-null pointList forces two-byte text, even an empty one. Because write only
        // clears the list, every object after the first rich text also uses two-byte text.
        if (pointList != null) {
            boo = true;
        }
        int i = boo ? title * 2 + 4 : title + 4;
        if (boxed) {
            output.writeShort(2129);
            output.writeShort(i + 8);
            output.writeShort(2129);
            output.writeZeros(2);
        }
        output.writeShort(4109);
        output.writeShort(i);
        output.writeZeros(2);
        output.writeByte(title);
        if (title > 0) {
            if (boo) {
                output.writeByte(1);
                output.writeUnicode(text);
            } else {
                output.writeByte(0);
                output.writeCompressed(text);
            }
        }
    }

    /**
     * Writes the frame block: 4146 record, line style, fill style, optional extras and end
     * markers. Types 1, 2, 6 and 7 get no frame. context.writer receives the start positions of
     * the line and fill parts.
     */
    private void writeFrame(int i) throws IOException {
        if (objectType < 3 || (objectType > 5 && objectType < 8)) {
            return;
        }
        if (objectType == 3) {
            // A title frame is written only when bit 4 of attribute -187 is set, or when it has
            // its own fill (19) or line (27) attribute.
            boolean shadow = (CommonKit.read(workbook, sheetIndex, 786432, objectIndex, -187) & 4) == 4;
            int t = CommonKit.getItemAttr(workbook, sheetIndex, 786432, objectIndex, 19, false);
            int lineColor = CommonKit.getItemAttr(workbook, sheetIndex, 786432, objectIndex, 27, false);
            if (shadow || t != Integer.MAX_VALUE || lineColor != Integer.MAX_VALUE) {
                if (boxed) {
                    output.writeShort(2129);
                    output.writeShort(12);
                    output.writeShort(2129);
                    output.writeShort(0);
                }
                output.writeShort(4146);
                output.writeShort(4);
                if (shadow) {
                    output.writeShort(4);
                } else {
                    output.writeZeros(2);
                }
                output.writeShort(3);
                if (boxed) {
                    output.writeShort(2129);
                    output.writeShort(8);
                    output.writeShort(2129);
                    output.writeZeros(2);
                }
                context.writeEnd(output, true);
                if (boxed) {
                    output.writeShort(2129);
                    output.writeShort(20);
                    output.writeShort(2129);
                    output.writeZeros(2);
                }
                context.writer.setTxPrStart(output.getPosition());
                // When the line's attribute -155 reads 0, a fixed line record is written.
                // Otherwise the codec encodes the line style.
                if (CommonKit.read(workbook, 268435487, lineColor, -155) == 0) {
                    output.writeShort(4103);
                    output.writeShort(12);
                    output.writeInt(0);
                    output.writeShort(5);
                    output.writeShort(65535);
                    output.writeShort(8);
                    output.writeShort(77);
                } else {
                    output.writeByteArray(context.encodeLineStyle(lineColor, 0, -1, 3));
                }
                if (boxed) {
                    output.writeShort(2129);
                    output.writeShort(24);
                    output.writeShort(2129);
                    output.writeZeros(2);
                }
                if (t == Integer.MAX_VALUE) {
                    t = ChartUtil.getDefaultAreaFormat(workbook, 1, -1);
                }
                context.writer.setSpPrStart(output.getPosition());
                output.writeByteArray(context.encodeFillStyle(t, 0, false));
                // When fill attribute -210 reads 0, the byte 8 bytes before the end of the encoded
                // fill is overwritten with 0.
                if (CommonKit.read(workbook, 268435479, t, -210) == 0) {
                    output.writeByteAt(output.getPosition() - 8, 0);
                }
                if (context.sThree) {
                    context.writeEmbeddedChart(output, t, boxed);
                }
                if (context.needsRich) {
                    context.writer.writeShapeProperties(786432, t, lineColor, 0, true);
                }
                if (boxed) {
                    output.writeShort(2129);
                    output.writeShort(8);
                    output.writeShort(2129);
                    output.writeZeros(2);
                }
                context.writeEnd(output, false);
            }
        } else {
            // The shadow comes from -179 for types 4 and 9, -176 for type 5, and bit 6 of -172 for
            // the others. The fill and line attribute ids vary by type in the same way.
            int shadowValue = (objectType == 4 || objectType == 9)
                    ? CommonKit.getItemAttr(workbook, sheetIndex, 655360, objectIndex, -179, false)
                    : objectType == 5 ? CommonKit.read(workbook, sheetIndex, 327680, objectIndex, -176)
                    : BitFlags.isSet(CommonKit.read(workbook, sheetIndex, i, objectIndex, -172), 6) ? 1 : 0;
            int fillAttr = (objectType == 4 || objectType == 9) ? 67 : objectType == 5 ? 69 : 68;
            int lineAttr = (objectType == 4 || objectType == 9) ? 73 : objectType == 5 ? 75 : 74;
            int fill = CommonKit.read(workbook, sheetIndex, i, objectIndex, fillAttr);
            int line = CommonKit.read(workbook, sheetIndex, i, objectIndex, lineAttr);
            // Type 5 points take the fill, line and shadow of their parent series for any value
            // they lack.
            if (objectType == 5) {
                int targetSeries = objectIndex >> 16;
                if (fill == -1) {
                    fill = CommonKit.read(workbook, sheetIndex, 655360, targetSeries, 67);
                }
                if (line == -1) {
                    line = CommonKit.read(workbook, sheetIndex, 655360, targetSeries, 73);
                }
                if (shadowValue == -1 || shadowValue == Integer.MAX_VALUE) {
                    shadowValue = CommonKit.getItemAttr(workbook, sheetIndex, 655360, targetSeries, -179, false);
                }
            }
            boolean boo2 = shadowValue == 1;
            int lineAuto = CommonKit.read(workbook, 268435487, line, -155);
            int fillAuto = CommonKit.read(workbook, 268435479, fill, -210);
            // The frame is skipped when there is no shadow and both line and fill are absent or
            // automatic (1). The exception is type 4 when the codec is present.
            if (!boo2 && (line == -1 || lineAuto == 1) && (fill == -1 || fillAuto == 1) && (!context.isPresent || objectType != 4)) {
                return;
            }
            if (boxed) {
                output.writeShort(2129);
                output.writeShort(12);
                output.writeShort(2129);
                output.writeZeros(2);
            }
            output.writeShort(4146);
            output.writeShort(4);
            if (boo2) {
                output.writeShort(4);
            } else {
                output.writeZeros(2);
            }
            output.writeShort(3);
            if (boxed) {
                output.writeShort(2129);
                output.writeShort(12);
                output.writeShort(2129);
                output.writeZeros(2);
                context.writeEnd(output, true);
                output.writeZeros(4);
            } else {
                context.writeEnd(output, true);
            }
            if (boxed) {
                output.writeShort(2129);
                output.writeShort(20);
                output.writeShort(2129);
                output.writeZeros(2);
            }
            context.writer.setTxPrStart(output.getPosition());
            // With the codec present, types 4 and 5 with a non-manual line derive the line color
            // from the series palette. That uses the series number (parent for points) and the
            // codec's style indexes.
            if (context.isPresent && (objectType == 4 || objectType == 5) && (lineAuto == -1 || lineAuto == 0)) {
                Color color = ChartColors.getSeriesColor(objectType == 4 ? objectIndex : objectIndex >> 16, context.categoryIndex, context.sizeIndex, context.styleIndex, context.typeIndex);
                Color color1 = BitFields.getLineColor(context.chartType, color);
                output.writeByteArray(context.encodeColorFill(0, color1, 1));
            } else if ((objectType != 4 && objectType != 5 && objectType != 8 && objectType != 9) || lineAuto != 0) {
                output.writeByteArray(context.encodeLineStyle(line, 0, -1, 3));
            } else {
                output.writeShort(4103);
                output.writeShort(12);
                output.writeInt(0);
                output.writeShort(5);
                output.writeShort(65535);
                output.writeShort(8);
                output.writeShort(77);
            }
            if (boxed) {
                output.writeShort(2129);
                output.writeShort(24);
                output.writeShort(2129);
                output.writeZeros(2);
            }
            context.writer.setSpPrStart(output.getPosition());
            // The fill follows the same rule. When no fill id exists, the fixed 4106 record is
            // written instead.
            if (context.isPresent && (objectType == 4 || objectType == 5) && (fillAuto == -1 || fillAuto == 0)) {
                int col = CommonKit.getColorStyle(workbook, sheetIndex);
                Color aColor = ChartColors.getSeriesColor(objectType == 4 ? objectIndex : objectIndex >> 16, col, context.sizeIndex, context.styleIndex, context.typeIndex);
                Object[] arr = new Object[3];
                Paint paint = BitFields.createPaint(context.chartType, aColor, arr);
                context.writePaint(output, paint, arr, false);
            } else if (fill != Integer.MAX_VALUE && fill != -1) {
                output.writeByteArray(context.encodeFillStyle(fill, 0, false));
                if ((objectType == 4 || objectType == 5 || objectType == 8 || objectType == 9) && CommonKit.read(workbook, 268435479, fill, -210) == 0) {
                    output.writeByteAt(output.getPosition() - 8, 0);
                }
                if (context.sThree) {
                    context.writeEmbeddedChart(output, fill, boxed);
                }
            } else {
                output.writeShort(4106);
                output.writeShort(16);
                output.writeShort(65535);
                output.writeShort(255);
                output.writeZeros(8);
                output.writeShort(78);
                output.writeShort(77);
            }
            if (context.needsRich) {
                context.writer.writeShapeProperties(786432, fill, line, 0, true);
            }
            if (boxed) {
                output.writeShort(2129);
                output.writeShort(12);
                output.writeShort(2129);
                output.writeZeros(2);
                context.writeEnd(output, false);
                output.writeZeros(4);
            } else {
                context.writeEnd(output, false);
            }
        }
    }

    /**
     * Writes the 4135 record of three shorts. The first identifies the linked object kind, and the
     * rest give series and point. Types 1, 2, 6 and 7 are skipped, as in writeFrame.
     */
    private void writeObjectLink() throws IOException {
        if (objectType < 3 || (objectType > 5 && objectType < 8)) {
            return;
        }
        if (boxed) {
            output.writeShort(2129);
            output.writeShort(14);
            output.writeShort(2129);
            output.writeZeros(2);
        }
        output.writeShort(4135);
        output.writeShort(6);
        // Title index mapping: 1 and 3 become 3, 2 and 4 become 2, 9 becomes 7, indexes above 4
        // become 12, and 0 stays 1.
        if (objectType == 3) {
            int short4 = 1;
            if (objectIndex == 1 || objectIndex == 3) {
                short4 = 3;
            } else if (objectIndex == 2 || objectIndex == 4) {
                short4 = 2;
            } else if (objectIndex == 9) {
                short4 = 7;
            } else if (objectIndex > 4) {
                short4 = 12;
            }
            output.writeShort(short4);
            output.writeZeros(4);
        } else if (objectType == 4 || objectType == 9) {
            output.writeShort(4);
            output.writeShort(CommonKit.read(workbook, sheetIndex, 655360, objectIndex, 16244));
            output.writeShort(-1);
        } else if (objectType == 5) {
            output.writeShort(4);
            int int10 = CommonKit.getStyleValueWithOption(workbook, sheetIndex, 196608, 16209, false);
            // 589826 and 589827 have 9 in the high half and 2 or 3 in the low half. For them the
            // series order is remapped: 0→1, 1→2, 2→3, 4→0, and 3→0 or 4.
            if (int10 == 589826 || int10 == 589827) {
                int num = CommonKit.read(workbook, sheetIndex, 655360, objectIndex >> 16, 16244);
                switch (num) {
                    case 0:
                        output.writeShort(1);
                        break;
                    case 1:
                        output.writeShort(2);
                        break;
                    case 2:
                        output.writeShort(3);
                        break;
                    case 3:
                        if (int10 == 589826) {
                            output.writeShort(0);
                        } else {
                            output.writeShort(4);
                        }
                        break;
                    case 4:
                        output.writeShort(0);
                        break;
                    default:
                        output.writeShort(num);
                        break;
                }
            } else {
                output.writeShort(CommonKit.read(workbook, sheetIndex, 655360, objectIndex >> 16, 16244));
            }
            // The point number is the low 16 bits of objectIndex.
            output.writeShort((short) objectIndex);
        } else {
            output.writeShort(4);
            output.writeShort(flags);
            output.writeShort(65535);
        }
    }

    /**
     * Nothing is written when flags & 23 is 0 and the label is empty. A non-boxed label of type 4
     * or 9 with flags & 31 equal to 2 is also skipped when its series kind has 5 in the high half.
     */
    private void writeLabelContents() throws IOException {
        if ((flags & 23) == 0 && (label == null || label.length() == 0)) {
            return;
        }
        if (boxed) {
            writeLabelContentsRecord();
        } else {
            if ((flags & 31) == 2 && (objectType == 4 || objectType == 9)) {
                int short7 = CommonKit.getItemAttr(workbook, sheetIndex, 655360, objectIndex, 16243, false);
                if (short7 == -1 || short7 == Integer.MAX_VALUE) {
                    short7 = CommonKit.read(workbook, sheetIndex, 196608, 16243);
                }
                if ((short7 >> 16) == 5) {
                    return;
                }
            }
            writeLabelContentsRecord();
        }
    }

    private void writeLabelContentsRecord() throws IOException {
        // Record size i2 counts the 4-byte header. The empty label gives 20, separators ",", ";"
        // and "." give 25, and space or newline gives 23. Other labels give length + 21, or 2 ×
        // length + 21 for two-byte text. Example: "abc" gives 24, so 20 is written.
        int i2 = 20;
        if (label == null) {
            label = "";
        }
        int length = label == null ? 0 : label.length();
        boolean b = BitFlags.needsUnicode(label);
        if (length > 0) {
            if (label.equalsIgnoreCase(",") || label.equalsIgnoreCase(";") || label.equalsIgnoreCase(".")) {
                i2 = 25;
            } else if (label.equalsIgnoreCase(" ") || label.equalsIgnoreCase("\n")) {
                i2 = 23;
            } else if (b) {
                i2 = 2 * length + 21;
            } else {
                i2 = length + 21;
            }
        }
        output.writeShort(2155);
        output.writeShort(i2 - 4);
        output.writeShort(2155);
        output.writeZeros(10);
        // Only the low five bits of flags are stored.
        output.writeShort(flags & 31);
        if (length > 0) {
            if (label.equalsIgnoreCase(",") || label.equalsIgnoreCase(";") || label.equalsIgnoreCase(".")) {
                // A separator is written as a count of 2: the character, a zero byte and then the
                // short 32.
                output.writeShort(2);
                output.writeByte(1);
                output.writeCompressed(label);
                output.writeByte(0);
                output.writeShort(32);
            } else if (label.equalsIgnoreCase(" ") || label.equalsIgnoreCase("\n")) {
                output.writeShort(1);
                output.writeByte(1);
                output.writeCompressed(label);
                output.writeByte(0);
            } else if (b) {
                output.writeShort(length);
                output.writeByte(1);
                output.writeUnicode(label);
            } else {
                output.writeShort(length);
                output.writeByte(0);
                output.writeCompressed(label);
            }
        } else {
            output.writeShort(0);
        }
    }

    /**
     * Passes type, index, colorIndex and the alignment entry (attribute 26) to the format writer.
     * Types 2, 6 and 7 pass -1, and type 5 points use their parent's entry. An IOException is
     * printed and write goes on.
     */
    private void writeFormat() {
        try {
            int color = -1;
            if (objectType == 3) {
                color = 786432;
            } else if (objectType == 4 || objectType == 9) {
                color = 655360;
            } else if (objectType == 5) {
                color = 327680;
            } else if (objectType == 8) {
                color = 851968;
            }
            int int8 = CommonKit.getItemAttr(workbook, sheetIndex, color, objectIndex, 26, false);
            if (objectType == 2 || objectType == 6 || objectType == 7) {
                int8 = -1;
            } else if (objectType == 5 && (int8 == -1 || int8 == Integer.MAX_VALUE)) {
                int8 = CommonKit.getItemAttr(workbook, sheetIndex, 655360, objectIndex >> 16, 26, false);
            }
            context.writer.addSeriesFormat(objectType, objectIndex, colorIndex, int8);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like writeFormat, but it also passes fontIndex, text and the run list. Types 4 and 9 keep
     * range -1 here.
     */
    private void writeRichFormat() {
        try {
            int color = -1;
            if (objectType == 3) {
                color = 786432;
            } else if (objectType == 5) {
                color = 327680;
            } else if (objectType == 8) {
                color = 851968;
            }
            int int9 = CommonKit.getItemAttr(workbook, sheetIndex, color, objectIndex, 26, false);
            if (objectType == 2 || objectType == 6 || objectType == 7) {
                int9 = -1;
            } else if (objectType == 5 && (int9 == -1 || int9 == Integer.MAX_VALUE)) {
                int9 = CommonKit.getItemAttr(workbook, sheetIndex, 655360, objectIndex >> 16, 26, false);
            }
            context.writer.addRichSeriesFormat(objectType, objectIndex, colorIndex, int9, fontIndex, text, pointList);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the 2205 layout record, which is the 60 bytes in its header. Offsets are written
     * through the checksum only. Text positions go as doubles in units of 1, so 1200 becomes 0.3,
     * and negative positions are clamped to 0.
     */
    private void writeLayout(int[] textPosition, int[] offset) throws IOException {
        output.writeShort(2205);
        output.writeShort(60);
        output.writeShort(2205);
        output.writeZeros(10);
        int[] iArr2 = new int[3];
        iArr2[0] = offset[0];
        iArr2[1] = offset[1];
        int[] array = iArr2;
        if (objectType == 5) {
            array[2] = 1;
        }
        // XOR checksum of the layout values
        int cs = 0;
        for (int i1 = 0; i1 < array.length; i1++) {
            // Example: offsets 100 and 36 with type 5 give 100 ^ 36 = 64, then 64 ^ 1 = 65.
            cs = cs ^ array[i1];
        }
        output.writeInt(cs);
        output.writeShort(0);
        if (objectType != 5) {
            output.writeShort(2);
            output.writeShort(2);
            output.writeShort(0);
            output.writeShort(0);
            if (textPosition != null) {
                if (textPosition[0] < 0) {
                    textPosition[0] = 0;
                }
                if (textPosition[1] < 0) {
                    textPosition[1] = 0;
                }
                output.writeLong(Double.doubleToLongBits(textPosition[0] / 4000.0F));
                output.writeLong(Double.doubleToLongBits(textPosition[1] / 4000.0F));
            } else {
                output.writeLong(0L);
                output.writeLong(0L);
            }
        } else {
            // Type 5 writes the raw relative offsets 16447/16448 instead of the text position.
            output.writeShort(1);
            output.writeShort(1);
            output.writeShort(0);
            output.writeShort(0);
            float double5 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 327680, objectIndex, 16447);
            float double6 = CommonKit.getIndexedFloatAttr(workbook, sheetIndex, 327680, objectIndex, 16448);
            output.writeLong(Double.doubleToLongBits(double5));
            output.writeLong(Double.doubleToLongBits(double6));
        }
        output.writeLong(0L);
        output.writeLong(0L);
        output.writeShort(0);
    }

    /**
     * Makes the next writeLinkedData register every format id again with colorMapper.
     */
    protected void clearFormatCache() {
        indexCache = null;
    }

    /**
     * Used by the next write calls until it is set again, so call it before write.
     */
    protected void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * It persists across write calls. writeLabelContentsRecord turns a null value into "".
     */
    protected void setLabel(String value) {
        this.label = value;
    }

}
