/*
 * Moves shape properties between a binary property block in a DataStream and entries in the
 * document's attribute table. buildShapeAttributes reads a block into a temporary ShapeObject,
 * first the fixed entries through ShapeAttrDecoder and the variable-length records in
 * writeChildRecords, then applies them in writeFillAndLine. It returns the resulting ids copied
 * into one table row. writeEmbeddedShape goes the other way: it collects a default style's ids,
 * writes fill, line, shadow and 3D properties, then patches the block header. The stream's
 * available() value serves as its position for every seek and patch, and the mode byte picks the
 * palette source and some property values.
 */
package app.drawing.reader;

import app.attrs.StyleUtil;
import app.chart.style.ColorPalette;
import doc.api.DocumentView;
import app.core.io.DataStream;
import app.office.color.BitFlags;
import app.office.ooxml.StyleAttrShape;
import app.listformat.ShapeBorderAttributes;
import app.shape.ShapeObject;
import app.shape.ShapeUtil;
import app.imagecache.DocumentModel;
import app.slide.layout.GridKey;
import app.text.view.TextDocumentView;
import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;

public class ShapeWriter {
    /**
     * One stream serves both directions; its available() value is taken as the current position
     * for reads, seeks and header patches.
     */
    private DataStream stream;
    private DoorData document;
    /**
     * Mode 1 takes its view from an object on the first page and passes gradientColors to the
     * decoder; mode 2 takes its view from the first slide.
     */
    private byte mode;
    private AttrTable attributes;
    /**
     * Not null once setGradientColors has run; handed to the decoder only in mode 1.
     */
    private Color[] gradientColors;

    /**
     * The attribute table is fetched once here, so the document's binder must already be set up.
     */
    public ShapeWriter(DataStream stream, DoorData doc, byte mode) {
        this.stream = stream;
        this.document = doc;
        this.mode = mode;
        this.attributes = this.document.getBinder().getAttrTable();
    }

    /**
     * Expects the stream to sit just after the 8-byte header of a block anchorLength bytes long,
     * and leaves it at the end of that block. Returns 15 slots: 0 level, 1 fill, 2 line, 3 shadow,
     * 4 3D, 5 text, 8 line-other, 9 reflect and 10 shine, read back from the temporary shape.
     * Slots 6 and 7 keep the defaults from createAttrIndexes, and 11 to 14 stay -1.
     */
    public int[] buildShapeAttributes(int anchorLength, ShapeContext ctx)
            throws IOException {
        int[] attrIndices = ShapeUtil.createAttrIndexes(this.attributes);
        int[] result = new int[]{
                attrIndices[4], attrIndices[0], attrIndices[1], attrIndices[2],
                attrIndices[3], attrIndices[5], attrIndices[6], attrIndices[7],
                -1, -1, -1, -1, -1, -1, -1
        };
        // The shape only carries attribute ids while properties are applied; it starts from the
        // context's ids and is disposed before returning.
        ShapeObject shape = new ShapeObject(this.document, 1, 1, null, null);
        shape.setFCReadFlag(true);
        shape.setFcNeedBool(true);
        shape.setFirstPaint(true);
        shape.setFillAttLib(ctx.getFillAttId());
        shape.setLineAttLib(ctx.getLineAttId());
        shape.setShadowAttLib(ctx.getShadowAttId());
        shape.setThreeDAttLib(ctx.getThreeDAttId());
        shape.setTextAttLib(ctx.getTextAttId());
        shape.setShareAttLib(ctx.getShareAttId());
        // Both resets run before setKind, so the decoder fills a blank attribute set.
        ShapeAttributes attrs = new ShapeAttributes();
        attrs.resetFillColors();
        attrs.reset();
        attrs.setKind(this.mode);
        this.writeChildRecords(attrs, shape, anchorLength);
        this.writeFillAndLine(attrs, ctx, shape);
        result[0] = shape.getLevel();
        result[1] = shape.getFillAttLib();
        result[2] = shape.getLineAttLib();
        result[3] = shape.getShadowAttLib();
        result[4] = shape.getThreeDAttLib();
        result[5] = shape.getTextAttLib();
        result[8] = shape.getLineOtherLib();
        result[9] = shape.getReflectAttLib();
        result[10] = shape.getShineAttLib();
        // Each slot that holds an id is copied from the shape's own row into row 67108873 and
        // replaced by the id it gets there; the level slot also gets three fixed keys.
        if (result[0] != -1) {
            result[0] = this.attributes.convertAttributes(shape.getSolidAttRow(), result[0],
                    67108873, result[0], false);
            result[0] = this.attributes.setAttribute(67108873, result[0], -417, 0);
            result[0] = this.attributes.setAttribute(67108873, result[0], -418, 1);
            result[0] = this.attributes.setAttribute(67108873, result[0], -457, 0);
        }
        if (result[1] != -1) {
            result[1] = this.attributes.convertAttributes(shape.getFillAttRow(), result[1],
                    67108873, result[1], false);
        }
        if (result[2] != -1) {
            result[2] = this.attributes.convertAttributes(shape.getLineAttRow(), result[2],
                    67108873, result[2], false);
        }
        if (result[8] != -1) {
            result[8] = this.attributes.convertAttributes(shape.getFillAttRow(), result[8],
                    67108873, result[8], false);
        }
        if (result[3] != -1) {
            result[3] = this.attributes.convertAttributes(shape.getShadowAttRow(), result[3],
                    67108873, result[3], false);
        }
        if (result[4] != -1) {
            result[4] = this.attributes.convertAttributes(shape.getThreeDAttRow(), result[4],
                    67108873, result[4], false);
        }
        if (result[5] != -1) {
            result[5] = this.attributes.convertAttributes(shape.getTextAttRow(), result[5],
                    67108873, result[5], false);
        }
        // Slot 7 never comes from the shape, so its source row is the fixed 268435475 rather than
        // a getter.
        if (result[7] != -1) {
            result[7] = this.attributes.convertAttributes(268435475, result[7],
                    67108873, result[7], false);
        }
        if (result[9] != -1) {
            result[9] = this.attributes.convertAttributes(shape.getReflectAttRow(), result[9],
                    67108873, result[9], false);
        }
        if (result[10] != -1) {
            result[10] = this.attributes.convertAttributes(shape.getShineAttRow(), result[10],
                    67108873, result[10], false);
        }
        if (!DoorsUtil.isValid(
                this.attributes.getInt(67108873, result[1], -32767))) {
            result[1] = this.attributes.setAttribute(67108873, result[1], -32767,
                    1);
        }
        if (!DoorsUtil.isValid(
                this.attributes.getInt(67108873, result[2], -32767))) {
            result[2] = this.attributes.setAttribute(67108873, result[2], -32767,
                    2);
        }
        if (!DoorsUtil.isValid(
                this.attributes.getInt(67108873, result[3], -32767))) {
            result[3] = this.attributes.setAttribute(67108873, result[3], -32767,
                    4);
        }
        if (!DoorsUtil.isValid(
                this.attributes.getInt(67108873, result[4], -32767))) {
            result[4] = this.attributes.setAttribute(67108873, result[4], -32767,
                    3);
        }
        if (!DoorsUtil.isValid(
                this.attributes.getInt(67108873, result[0], -32767))) {
            result[0] = this.attributes.setAttribute(67108873, result[0], -32767,
                    5);
        }
        if (!DoorsUtil.isValid(
                this.attributes.getInt(67108873, result[5], -32767))) {
            result[5] = this.attributes.setAttribute(67108873, result[5], -32767,
                    8);
        }
        if (!DoorsUtil.isValid(
                this.attributes.getInt(67108873, result[6], -32767))) {
            result[6] = this.attributes.setAttribute(67108873, result[6], -32767,
                    7);
        }
        if (!DoorsUtil.isValid(
                this.attributes.getInt(67108873, result[7], -32767))) {
            result[7] = this.attributes.setAttribute(67108873, result[7], -32767,
                    6);
        }
        shape.dispose();
        shape = null;
        return result;
    }

    /**
     * Only reads: available() is taken as the block start, the property count is re-read from the
     * header 8 bytes before it, and the stream ends at startPos + anchorLength on every path.
     */
    private void writeChildRecords(ShapeAttributes attrs, ISolidObject object, int anchorLength)
            throws IOException {
        int startPos = this.stream.available();
        this.stream.seekTo(this.stream.available() - 8);
        // The count sits in the upper 12 bits of the first header short, so 0x00A3 gives 10.
        // Reading 2 bytes and skipping 6 returns the stream to startPos, where the fixed entries
        // begin.
        int recordCount = (this.stream.readUnsignedShort() & 0xFFF0) >> 4;
        this.stream.skipBytes(6);
        ShapeAttrDecoder decoder = new ShapeAttrDecoder(this.stream, object,
                1, this.mode);
        if (this.mode == 1) {
            decoder.setPalette(this.gradientColors);
        }
        decoder.readAttributes(attrs, this.attributes, recordCount, false,
                null);
        // keys and values list the type and length of each variable-length record that follows the
        // fixed entries, in stream order.
        if (decoder.keys != null) {
            int childCount = decoder.keys.size();
            // Fixed entries take 6 bytes each and the rest of the block holds variable data, so
            // anchorLength 100 with 10 entries leaves 40 bytes.
            int remaining = anchorLength - 6 * recordCount;
            for (int i = 0; i < childCount; i++) {
                int recordType = decoder.keys.get(i);
                int recordLength = decoder.values.get(i);
                if (recordLength != 0) {
                    // A record longer than what is left would run past the block, so reading stops
                    // there, later records are dropped, and the stream jumps to the block end.
                    if ((remaining -= recordLength) < 0) {
                        this.stream.seekTo(startPos + anchorLength);
                        return;
                    }
                    // (recordLength - 2) / 2 characters are read and the last 2 bytes skipped, so
                    // a 12-byte record yields 5 characters; type 261 below is read the same way.
                    if (recordType == 391 && recordLength >= 2) {
                        String fontName = this.stream.readString((recordLength - 2) / 2, 1);
                        attrs.fontNameAlt = fontName;
                        this.stream.skipBytes(2);
                    } else if (recordType == 407 && recordLength > 6) {
                        this.writeGradient(recordLength, attrs);
                    } else if (recordType == 261 && recordLength >= 2) {
                        String fontFace = this.stream.readString((recordLength - 2) / 2, 1);
                        attrs.fontFace = fontFace;
                        this.stream.skipBytes(2);
                    } else {
                        this.stream.skipBytes(recordLength);
                    }
                }
            }
        }
        // This seek puts the stream at the block end however many bytes the decoder and the
        // records consumed.
        this.stream.seekTo(startPos + anchorLength);
    }

    /**
     * Applies the decoded attributes to the shape in a fixed order: fill, 3D, shadow, gradient
     * fill, text. pendingShapes is indexed 1-based, so gradientCount 3 uses entry 2; an index past
     * the list leaves the value null or 0.
     */
    private void writeFillAndLine(ShapeAttributes attrs, ShapeContext ctx,
                                  ISolidObject object) throws IOException {
        ArrayList pendingShapes = ctx.getPendingShapes();
        Object gradientColorObj = null;
        if (attrs.gradientCount > 0 && pendingShapes != null
                && pendingShapes.size() >= attrs.gradientCount) {
            gradientColorObj = pendingShapes.get(attrs.gradientCount - 1);
        }
        boolean skipFill = false;
        if (!skipFill || attrs.textWrapFlag) {
            int attrRow = object.getFillAttRow();
            int attrLib = object.getFillAttLib();
            // drawContent returns the fill id to keep; for a pattern fill its visible flag is
            // switched off before it is stored on the shape.
            int resultLib = attrs.drawContent(attrLib, attrRow, gradientColorObj,
                    this.attributes, object, null, null);
            if (CellAttributes3.isPatternFill(this.attributes, attrRow, resultLib)) {
                resultLib = CellAttributes3.setFillVisible(this.attributes, attrRow,
                        resultLib, false);
            }
            object.setFillAttLib(resultLib);
        }
        // The 3D step runs in every mode whenever perspective and extrude are both set.
        if (this.mode == 2 && attrs.threeDPerspective && attrs.threeDExtrude
                || attrs.threeDPerspective && attrs.threeDExtrude) {
            attrs.applyThreeD(object, this.attributes);
        }
        if (attrs.hasShadow) {
            attrs.applyShadow(object, this.attributes, false);
        }
        if (!attrs.hidden && attrs.gradientFill) {
            int colorObj = 0;
            // getPendingShapes never returns null here. Only an Integer entry becomes the color;
            // any other entry, or an index out of range, leaves 0.
            if (attrs.fillKind == 1 && attrs.fillSubType > 0
                    && pendingShapes.size() >= attrs.fillSubType) {
                Object pendingObj = pendingShapes.get(attrs.fillSubType - 1);
                if (pendingObj instanceof Integer) {
                    colorObj = (Integer) pendingObj;
                }
            }
            attrs.applyFill(object, colorObj, this.attributes, false);
        }
        if (attrs.anchor != -1 || attrs.wrapMode != -1) {
            attrs.applyTextAttributes(object, this.attributes, skipFill, ctx);
        }
    }

    /**
     * Reads a gradient record: a 6-byte header with the color count, 2 skipped bytes and the entry
     * size, then one entry per color holding red, green and blue, a skipped byte and a stop
     * position in 16.16 fixed point.
     */
    private void writeGradient(int totalSize, ShapeAttributes attrs)
            throws IOException {
        int startPos = this.stream.available();
        int colorCount = this.stream.readUnsignedShort();
        this.stream.skipBytes(2);
        int recordSize = this.stream.readUnsignedShort();
        int remainingBytes = totalSize - 6;
        // The count is capped at what the record can hold: totalSize 30 with 8-byte entries holds
        // (30 - 6) / 8 = 3 entries, even if the header claims more.
        int stopCount = remainingBytes / recordSize;
        if (stopCount < colorCount) {
            colorCount = stopCount;
        }
        // With no entries, attrs keeps its previous gradient and the stream skips the record.
        if (colorCount <= 0) {
            this.stream.seekTo(startPos + totalSize);
            return;
        }
        Color[] colors = new Color[colorCount];
        // Positions hold the gaps between neighbouring stops, one fewer than the colors. Stops
        // 32768 and 65536 read as 0.5 and 1.0, giving one gap of 0.5. The first stop's absolute
        // place is not kept.
        float[] positions = new float[colorCount - 1];
        float prevStop = 0.0f;
        for (int i = 0; i < colorCount; i++) {
            int r = this.stream.readByte();
            int g = this.stream.readByte();
            int b = this.stream.readByte();
            colors[i] = ColorUtil.getColor(r, g, b);
            this.stream.skipBytes(1);
            int stopPos = this.stream.readCount();
            float stop = stopPos / 65536.0f;
            if (i != 0) {
                positions[i - 1] = stop - prevStop;
            }
            prevStop = stop;
        }
        // Seeking to startPos + totalSize skips any bytes an entry has beyond the fields read.
        this.stream.seekTo(startPos + totalSize);
        attrs.gradientColors = colors;
        attrs.gradientPositionsF = positions;
    }

    /**
     * Writes the document's default shape style as a property block. Nothing is written when the
     * mode is neither 1 nor 2, when slide 0 is missing, or when no view is found.
     */
    public void writeEmbeddedShape(PaintState state, DocumentModel docModel)
            throws IOException {
        DocumentView palette = null;
        if (this.mode == 1) {
            palette = (TextDocumentView) this.document
                    .getBinder().getPage(0)
                    .getObject(35, 0);
        } else if (this.mode == 2) {
            GridKey sheet = (GridKey) docModel.getSlide(0);
            if (sheet != null) {
                palette = sheet.getDocumentView();
            }
        }
        if (palette == null) {
            return;
        }
        StyleAttrShape style = new StyleAttrShape(
                this.document.getBinder(), 1, 1,
                null, null);
        // Style 0 of the view is applied only when its index is valid; otherwise style keeps its
        // defaults.
        int styleIdx = palette.getStyleIndex(0);
        if (DoorsUtil.isValid(styleIdx)) {
            AttrStyleApplier.applyStyleToObject(palette, style, 0, styleIdx, null);
        }
        // The array follows the slot layout of buildShapeAttributes: 1 fill, 2 line, 3 shadow, 4
        // 3D, 5 text, 8 line-other, 9 reflect, 10 shine. Each id is adopted only when its stored
        // attributes are not empty.
        int[] styleIds = palette.getLineBreaks(0);
        if (styleIds != null) {
            short[] obj = this.attributes.getAttrs(
                    style.getFillAttRow(), styleIds[1]);
            if (!this.isEmptyArray(obj)) {
                style.setFillAttLib(styleIds[1]);
            }
            short[] attr0 = this.attributes.getAttrs(
                    style.getFillAttRow(), styleIds[2]);
            short[] attr1 = this.attributes.getAttrs(
                    style.getLineAttRow(), styleIds[8]);
            // Line and line-other are adopted together when either holds attributes, so both come
            // from the same source.
            if (!this.isEmptyArray(attr0) || !this.isEmptyArray(attr1)) {
                style.setLineAttLib(styleIds[2]);
                style.setLineOtherLib(styleIds[8]);
            }
            obj = this.attributes.getAttrs(style.getShadowAttRow(),
                    styleIds[3]);
            if (!this.isEmptyArray(obj)) {
                style.setShadowAttLib(styleIds[3]);
            }
            obj = this.attributes.getAttrs(style.getReflectAttRow(),
                    styleIds[9]);
            if (!this.isEmptyArray(obj)) {
                style.setReflectAttLib(styleIds[9]);
            }
            obj = this.attributes.getAttrs(style.getShineAttRow(),
                    styleIds[10]);
            if (!this.isEmptyArray(obj)) {
                style.setShineAttLib(styleIds[10]);
            }
            obj = this.attributes.getAttrs(style.getThreeDAttRow(),
                    styleIds[4]);
            if (!this.isEmptyArray(obj)) {
                style.setThreeDAttLib(styleIds[4]);
            }
            obj = this.attributes.getAttrs(style.getTextAttRow(),
                    styleIds[5]);
            if (!this.isEmptyArray(obj)) {
                style.setTextAttLib(styleIds[5]);
            }
        }
        ShapeRecordWriter writer = new ShapeRecordWriter(this.mode);
        writer.init(style, null, this.stream, (byte) 2, false, state);
        // pos marks the header; the body starts 8 bytes after it, which the size calculation below
        // relies on.
        int pos = this.stream.available();
        ObjectLayouter.writeAnchorIndices(61451, 0, 0, this.stream);
        writer.writeFillColor(this.attributes, style.getFillAttLib(),
                67108873, false, 0);
        // Line properties go straight to the stream here, between the writer's fill and shadow
        // output.
        this.writeLineSettings(style, state, palette.getStyleSet());
        writer.writeShadow();
        writer.write3D();
        writer.writeFillText(this.attributes, style.getFillAttLib(),
                67108873);
        // patch the record header with the property count and the length
        int currentPos = this.stream.available();
        // A body of 70 bytes, of which the writer reports 10 as extra data, gives (70 - 10) / 6 =
        // 10 entries, stored as (10 << 4) + 3 = 163. writeChildRecords reads the count back from
        // the same upper bits. For the count to match, every property written in between must take
        // 6 bytes, apart from what getByteCount reports.
        int blockSize = currentPos - pos - 8;
        int blockCount = (blockSize - writer.getByteCount()) / 6;
        this.stream.writeIntAt(pos, (blockCount << 4) + 3);
        this.stream.writeShortAt(pos + 4, blockSize);
    }

    /**
     * Null or zero-length input counts as empty without calling StyleUtil.
     */
    private boolean isEmptyArray(short[] arr) {
        if (arr == null || arr.length == 0) {
            return true;
        }
        // empty once the two marker keys are left out
        return StyleUtil.removeKey(StyleUtil.removeKey(StyleUtil.normalize(arr), -32766),
                -32767).length == 0;
    }

    /**
     * Writes line properties from two ids: lineOtherLib decides visibility and color, and
     * lineAttLib gives the scale and arrow values. A visible line with fill type -1 gets one
     * color, and type 2 gets a start color, an end color and a blip index; other fill types write
     * no color. An invisible line writes only the scaled value and a fixed closing value.
     */
    private void writeLineSettings(ShapeObject shapeObj, PaintState state,
                                   ColorPalette palette) throws IOException {
        int lineAttId = shapeObj.getLineAttLib();
        int lineStyle = shapeObj.getLineOtherLib();
        if (CellAttributes3.isFillVisible(this.attributes, 67108873, lineStyle)) {
            int fillType = CellAttributes3.getFillType(this.attributes,
                    67108873, lineStyle);
            if (fillType == -1) {
                this.stream.writeShort(49153);
                boolean isId = CellAttributes3.isAutoFill(this.attributes,
                        67108873, lineStyle);
                // In mode 2, an automatic color is written as a fixed value instead of a color
                // reference; in other modes it becomes DEFAULT_FOREGROUND.
                if (this.mode == 2 && isId) {
                    this.stream.writeLengthPrefix(134217729);
                } else {
                    Color fillColor = isId ? ColorUtil.DEFAULT_FOREGROUND
                            : CellAttributes3.getFillColor(this.attributes,
                            67108873, lineStyle);
                    int paletteIdx = CellAttributes3.getSchemeColorIndex(
                            this.attributes, 67108873, lineStyle);
                    this.writeColorRef(fillColor, ColorUtil.DEFAULT_FOREGROUND, paletteIdx, palette);
                }
            } else if (fillType == 2) {
                this.stream.writeShort(49153);
                Color startColor = CellAttributes3.getFillColor(this.attributes,
                        67108873, lineStyle);
                int paletteIdx = CellAttributes3.getPrimaryColorIndex(this.attributes,
                        67108873, lineStyle);
                this.writeColorRef(startColor, ColorUtil.DEFAULT_FOREGROUND, paletteIdx, palette);
                this.stream.writeShort(49665);
                Color endColor = CellAttributes3.getSecondaryColor(this.attributes,
                        67108873, lineStyle);
                paletteIdx = CellAttributes3.getSecondaryColorIndex(
                        this.attributes, 67108873, lineStyle);
                this.writeColorRef(endColor, ColorUtil.DEFAULT_BACKGROUND, paletteIdx, palette);
                this.stream.writeShort(50177);
                this.stream.writeLengthPrefix(1);
                // The blip index comes from state: a fixed id wins and leaves the counter alone;
                // otherwise the counter is raised and the new value written, so blipCount 4 writes
                // 5 and leaves 5 in state.
                int colorIndex = state.getBlipCount();
                if (state.getFixedBlipId() != -1) {
                    colorIndex = state.getFixedBlipId();
                } else {
                    state.setBlipCount(++colorIndex);
                }
                this.stream.writeShort(50497);
                this.stream.writeLengthPrefix(colorIndex);
            }
            float arrowScale = ShapeBorderAttributes.getArrowScale(
                    this.attributes, 67108873, lineAttId);
            // The scale is multiplied by 12700 and truncated, so 1.5 writes 19050.
            int scaledValue = (int) (arrowScale * 12700.0f);
            this.stream.writeShort(51969);
            this.stream.writeLengthPrefix(scaledValue);
            this.stream.writeShort(52481);
            int endArrowVal = ShapeBorderAttributes.getEndArrowSize(this.attributes,
                    67108873, lineAttId);
            // Values outside 0 to 4 are written as 0.
            if (endArrowVal < 0 || endArrowVal > 4) {
                endArrowVal = 0;
            }
            this.stream.writeLengthPrefix(endArrowVal);
            int beginArrowVal = ShapeBorderAttributes.getBeginArrowSize(
                    this.attributes, 67108873, lineAttId);
            // Begin values 1 and 2 both map to 2; 3, 4, 5, 6 and 7 map to 6, 8, 7, 9 and 10;
            // anything else maps to 0. Value 1 also writes one extra property set to 0.
            int arrowType = 0;
            switch (beginArrowVal) {
                case 1: {
                    arrowType = 2;
                    break;
                }
                case 2: {
                    arrowType = 2;
                    break;
                }
                case 3: {
                    arrowType = 6;
                    break;
                }
                case 4: {
                    arrowType = 8;
                    break;
                }
                case 5: {
                    arrowType = 7;
                    break;
                }
                case 6: {
                    arrowType = 9;
                    break;
                }
                case 7: {
                    arrowType = 10;
                    break;
                }
            }
            this.stream.writeShort(52737);
            this.stream.writeLengthPrefix(arrowType);
            if (beginArrowVal == 1) {
                this.stream.writeShort(55041);
                this.stream.writeLengthPrefix(0);
            }
            this.stream.writeShort(65281);
            this.stream.writeInt(134219776);
        } else {
            float arrowScale = ShapeBorderAttributes.getArrowScale(this.attributes,
                    67108873, lineAttId);
            int scaledValue = (int) (arrowScale * 12700.0f);
            // Only this branch replaces a result of 0 or below with 9525.
            if (scaledValue <= 0) {
                scaledValue = 9525;
            }
            this.stream.writeShort(51969);
            this.stream.writeLengthPrefix(scaledValue);
            this.stream.writeShort(65281);
            this.stream.writeLengthPrefix(524288);
        }
    }

    /**
     * Writes four bytes. A scheme index from 0 to 7 is written as a reference: the index, two zero
     * bytes and then 8, so index 3 gives 3, 0, 0, 8. Indexes 8 to 11 take their color from the
     * palette when one is given. Anything else writes the given color, or gradientMask when that
     * is null, as red, green, blue, 0. The cast to short means only the low 16 bits of abstraction
     * decide the case.
     */
    private void writeColorRef(Color color, Color gradientMask, int abstraction,
                               ColorPalette docPal) throws IOException {
        short alignment = (short) abstraction;
        if (alignment > -1 && alignment < 8) {
            this.stream.writeByte(alignment);
            this.stream.writeZeros(2);
            this.stream.writeByte(8);
        } else {
            if (alignment >= 8 && alignment < 12 && docPal != null) {
                color = docPal.getColor(alignment);
            }
            if (color == null) {
                color = gradientMask;
            }
            this.stream.writeByte(color.getRed());
            this.stream.writeByte(color.getGreen());
            this.stream.writeByte(color.getBlue());
            this.stream.writeByte(0);
        }
    }

    /**
     * null is replaced by BitFlags.DEFAULT_COLORS, so once this has run the decoder gets an array
     * in mode 1.
     */
    public void setGradientColors(Color[] colors) {
        this.gradientColors = colors == null ? BitFlags.DEFAULT_COLORS : colors;
    }
}
