/*
 * Writes one drawing shape's properties to a binary property stream. writeShape emits the records
 * in a fixed order: rotation, locks, text, geometry, fill, line, shadow, 3D and layout.
 * writeShapeData then appends the variable-length data those records describe. Many records are
 * first written as a zero value; its position, read from output.available(), is kept in an offset
 * field and overwritten with the measured length once the data exists. reset clears those offsets
 * between shapes. The PaintState passed to init carries blip ids, text ids and link positions from
 * shape to shape, and byteCount totals every appended byte. The fill, gradient and picture helpers
 * are also called directly for backgrounds and stand-alone fill records.
 */
package app.drawing.reader;

import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes2;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.ColorUtil2;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.TemplateHelper;
import emo.commonkit.font.FontUtils;
import emo.doors.AttrTable;
import emo.doors.ImageObject2;
import emo.ebeans.UIConstants;
import emo.eiobeans.com.MacroComponentContainer;
import emo.graphics.wordart.WordArtShape;
import emo.interfaces.graphics.IAdjustHandler;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IFormula;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IVector2D;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import app.format2.IntList;
import app.format2.PictureObject;
import app.chart.style.ColorPalette;
import app.render3.BarcodeData;
import app.hyperlink.dialog.BorderState;
import app.doors.model.ClipUtils;
import app.export.biff.BiffRecordWriter2;
import app.export.biff.ColorMapper;
import app.doc.field.ShapeRenderState;
import app.office.color.BitFlags;
import app.editor.input.TextContent;
import app.format.presets.PatternFills;
import app.graphics.measure.UnitScale;
import app.props.ColorScheme;
import app.core.io.DataStream;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeBorderAttributes;
import app.shape.edit.ArrowHelper;
import app.shape.connector.ArcShape;
import app.shape.connector.ConnectorShape2;
import app.shape.connector.ElbowConnector;
import app.shape.connector.PresetShape;
import app.shape.line.CurveLine;
import app.shape.model.ShapeKinds;
import app.shape.ShapeObject;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SheetModel;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import app.shape.attr.ShadowAttributes;
import app.clipboard.ShapeFactory;

public class ShapeRecordWriter {
    /**
     * Document kind set by the constructor or reset. Nearly every branch in the writer tests it
     * against 1, 2, 3 or 103, and kinds 3 and 103 usually take the same path.
     */
    private byte kind;

    /**
     * Shape being written, set by init. writeShape does nothing when it is null, but most helpers
     * it calls dereference it directly. The fill helpers test it for null in places because
     * initWithBackground and writeFillRecord never set it.
     */
    private ISolidObject shape;

    /**
     * Stream that receives every record. output.available() is read as the current write position
     * whenever a placeholder is reserved. writeFillRecord swaps in its own stream before writing.
     */
    private DataStream output;

    /**
     * Render mode from init, or 1 when initWithBackground runs. Mode 2 adds records for object
     * type 21, mode 3 affects kind 3 lock flags, and mode 4 replaces the line attributes with a
     * fixed record.
     */
    private byte renderMode;

    /**
     * Buffer that registerPicture appends picture writers to for kind 103. Kinds 1, 2 and 3
     * register picture headers in the PaintState instead.
     */
    private WriteBuffer sink;

    /**
     * Whether the shape is treated as grouped. writeShape widens it to framed shapes and shapes
     * held by shapeState. When true it forces the text id records, replaces fill and line details
     * with fixed records, and skips the trailing fill data in writeShapeData.
     */
    private boolean inGroup;

    /**
     * Running total of the variable-length bytes appended after the property records, returned by
     * getByteCount. The sums treat a writeMark as 2 bytes and a writeLengthPrefix or a color as 4.
     * For example, a stop list of n entries counts 6 + 8n bytes.
     */
    private int byteCount;

    /**
     * Set by setFlags. For kind 1 it adds a layer name record and moves the alternative-text
     * placeholder from writeShape into writeLayoutFlags, so only one of the two is reserved.
     */
    private boolean layerVisible;

    /**
     * Index into UnitScale.LAYER_NAMES for the kind 1 layer name. writeShapeData replaces any
     * value outside 0 to 17 with 0.
     */
    private int layerIndex;

    /**
     * Byte length of the last hyperlink block. It is measured around
     * BiffRecordWriter2.writeHyperlink, added to byteCount and written into the placeholder at
     * linkOffset.
     */
    private int linkLength;

    /**
     * Position of the hyperlink length placeholder. Zero means none was reserved, and
     * writeShapeData writes the link only when the value is non-zero.
     */
    private int linkOffset;

    /**
     * Position of the placeholder for the surround point list that kinds 3 and 103 append near the
     * end of writeShapeData.
     */
    private int surroundOffset;

    /**
     * Position of the kind 1 layer name length placeholder. writeLayoutFlags reserves it and
     * writeShapeData patches it after writing the name.
     */
    private int layerOffset;

    /**
     * State shared across shapes: blip and text id counters, an optional fixed blip id, the list
     * of registered picture headers, and the positions of link sources and targets kept for later
     * patching.
     */
    private PaintState recordContext;

    /**
     * Position of the size placeholder for the point list. writeGeometry or writeBasicGeometry
     * reserves it and writeShapeData patches it.
     */
    private int pointsOffset;

    /**
     * Position of the size placeholder for the segment code list, patched together with
     * pointsOffset.
     */
    private int pointsEndOffset;

    /**
     * Placeholder for a preset shape's connection-site values, reserved only when the geometry has
     * a connector string.
     */
    private int connectorOffset;

    /**
     * Placeholder for a preset shape's text rectangle values, reserved only when the geometry has
     * a text rectangle string.
     */
    private int textRectOffset;

    /**
     * Placeholder for a preset shape's name length. It is reserved in writeLayoutFlags for shape
     * types 204 to 282 and 100 and patched when writeShapeData appends the name.
     */
    private int shapeTextOffset;

    /**
     * Placeholder for a preset shape's formula list size, reserved for every preset shape in
     * writeGeometry.
     */
    private int formulaOffset;

    /**
     * Placeholder for a preset shape's adjust handle list size, reserved for every preset shape in
     * writeGeometry.
     */
    private int handlerOffset;

    /**
     * Placeholder for connection angle values, reserved only when the geometry has connector
     * angles.
     */
    private int connectorAngleOffset;

    /**
     * Placeholder for the alternative text length. Zero means nothing was reserved, and
     * writeShapeData then skips the text.
     */
    private int altTextOffset;

    /**
     * Placeholder for the kind 1 name taken from shape.getName().
     */
    private int nameOffset;

    /**
     * Placeholder for the kind 3 name taken from ShapeObject.getShapeName().
     */
    private int shapeNameOffset;

    /**
     * Placeholder for the kind 3 name of object types 0 and 1; a default name gets a space and the
     * object id appended.
     */
    private int defaultNameOffset;

    /**
     * Placeholder for ink point data. Both -1 and 0 mean none, because writeShapeData only acts on
     * values above 0.
     */
    private int inkPathOffset = -1;

    /**
     * Placeholder for the ink text length, reserved only together with an ink path.
     */
    private int inkTextOffset = -1;

    /**
     * Placeholder for the length of a macro component's "name" property.
     */
    private int macroNameOffset;

    /**
     * Eighteen arc coordinates that writeGeometry computes for shape type 19 and writeShapeData
     * writes later.
     */
    private int[] pathValues;

    /**
     * Six arc values: the two morph points and the center, in the same scaled units as pathValues.
     */
    private int[] adjustPoints;

    /**
     * Object type read from the shape at the start of writeShape and tested by most helpers.
     */
    private int objectType;

    /**
     * Shape type read at the start of writeShape. For connectors it is replaced by the
     * ConnectorShape2 type, which writeArrowPoints and the geometry choice depend on.
     */
    private int shapeType;

    /**
     * Sheet model from setContext. It supplies the background, color table and color map for kind
     * 2 and must be set before a kind 2 background or follow-background fill is written.
     */
    private SheetModel document;

    /**
     * Shape state from setContext. A shape it contains counts as grouped and loses its kind 2 text
     * attributes. It is also handed to each PictureWriter created here.
     */
    private ShapeRenderState shapeState;

    /**
     * Name of the texture, pattern or picture picked by writeFillBitmap. writeFillColor clears it
     * before each picture-like fill, and writeFillText appends it as trailing data.
     */
    private String linkText;

    /**
     * True only while writeFillRecord runs writeFillColor. It makes writeColor write palette
     * indices from options instead of RGB bytes.
     */
    private boolean inFillPass;

    /**
     * Color mapper from setFlags or setColorMapper. It supplies the hyperlink base path and maps
     * RGB values to palette indices during the fill pass.
     */
    private ColorMapper options;

    /**
     * Sequence value stored as the last character of each watermark name and incremented after
     * use, so successive watermarks get different names. reset leaves it alone.
     */
    public byte watermarkSeq = 49;

    /**
     * Gradient stop colors prepared by writeFillStyle. writeFillText and writeFillRecord read them
     * after the fill properties are written.
     */
    private Color[] gradientColors;

    /**
     * Gradient stop positions that pair with gradientColors. writeFillStyle turns them into
     * absolute positions starting at 0.
     */
    private float[] gradientStops;

    /**
     * When true, writeFillColor omits its closing fill flags record.
     */
    private boolean suppressFill;

    /**
     * Creates a writer for the given document kind.
     */
    public ShapeRecordWriter(byte documentKind) {
        // Only the kind is stored; the offsets keep their field defaults until reset runs.
        kind = documentKind;
    }

    /**
     * Resets the writer state for a new shape.
     */
    public void reset(byte documentKind) {
        // Every placeholder offset is cleared so writeShapeData cannot patch a position left by
        // the previous shape. The shape, streams, flags, options, recordContext, shapeState,
        // linkText, surroundOffset, layerOffset and watermarkSeq keep their values.
        kind = documentKind;
        byteCount = 0;
        pointsOffset = 0;
        pointsEndOffset = 0;
        connectorOffset = 0;
        textRectOffset = 0;
        shapeTextOffset = 0;
        formulaOffset = 0;
        handlerOffset = 0;
        connectorAngleOffset = 0;
        altTextOffset = 0;
        nameOffset = 10;
        shapeNameOffset = 0;
        defaultNameOffset = 0;
        // The ink offsets go back to -1, and writeShapeData treats that the same as 0.
        inkPathOffset = -1;
        inkTextOffset = -1;
        macroNameOffset = 0;
        linkLength = 0;
        linkOffset = 0;
        // Clearing the arc and gradient buffers stops a later shape from appending data computed
        // for an earlier one.
        pathValues = null;
        adjustPoints = null;
        objectType = 0;
        shapeType = 0;
        document = null;
        gradientColors = null;
        gradientStops = null;
        suppressFill = false;
    }

    /**
     * The sheet model may be null for kinds that never read it, but kind 2 backgrounds and
     * follow-background fills dereference it.
     */
    public void setContext(SheetModel sheetModel, ShapeRenderState shapeState) {
        this.document = sheetModel;
        this.shapeState = shapeState;
    }

    /**
     * The mapper given here also decides whether the fill pass writes palette indices, see
     * writeColor.
     */
    public void setFlags(boolean isLayerVisible, int layerIndex, ColorMapper options) {
        this.layerVisible = isLayerVisible;
        this.layerIndex = layerIndex;
        this.options = options;
    }

    /**
     * Must run before writeShape for each shape. The inGroup value given here is only a starting
     * point that writeShape may widen.
     */
    public void init(ISolidObject shape, WriteBuffer sink, DataStream writableOutput,
            byte renderMode, boolean inGroup, PaintState recordContext) {
        this.shape = shape;
        this.sink = sink;
        this.output = writableOutput;
        this.renderMode = renderMode;
        this.inGroup = inGroup;
        this.recordContext = recordContext;
    }

    /**
     * Writes the background records immediately with render mode 1. The shape field is not
     * changed, so the fill helpers see whatever init last set, or null. Kind 2 also needs the
     * document from setContext.
     */
    public void initWithBackground(WriteBuffer sink, DataStream writableOutput,
            AttrTable attributes, int row, int lib, PaintState recordContext)
            throws IOException {
        this.sink = sink;
        this.output = writableOutput;
        this.renderMode = 1;
        this.recordContext = recordContext;
        writeBackground(attributes, row, lib);
    }

    /**
     * Writes a fill record for the given attributes, including the gradient stops when present.
     */
    public void writeFillRecord(DataStream writableOutput, AttrTable attributes, int lib, int row)
            throws IOException {
        // inFillPass is raised only around this call, so these colors are written as palette
        // indices when a mapper is set. It is cleared before the stop list, so the stops stay RGB.
        output = writableOutput;
        inFillPass = true;
        writeFillColor(attributes, lib, row, true, -1);
        inFillPass = false;
        // The stop list follows only for a visible gradient (fill type 0) with fill kind 2 whose
        // arrays, filled by writeFillStyle during writeFillColor, have equal length. Unlike
        // writeFillText, no minimum of three stops is required here.
        if (CellAttributes3.isFillVisible(attributes, row, lib)
                && CellAttributes3.getFillType(attributes, row, lib) == 0
                && CellAttributes3.getFillKind(attributes, row, lib) == 2
                && gradientColors != null && gradientStops != null
                && gradientColors.length == gradientStops.length) {
            writeGradientStops(gradientColors, gradientStops);
            // Three 2-byte header marks plus 4 color bytes and 4 position bytes per stop: five
            // stops add 46 bytes.
            byteCount += gradientColors.length * 8 + 6;
        }
    }

    /**
     * The property records go out in a fixed order, and writeShapeData runs last to append the
     * data and patch the placeholders they reserved. Moving any placeholder-reserving helper after
     * writeShapeData would leave its length at zero. A null shape writes nothing.
     */
    public void writeShape() throws IOException {
        if (shape != null) {
            objectType = shape.getObjectType();
            shapeType = shape.getShapeType();
            // Connectors are written under their own connector type, so the cached shape type is
            // replaced before the rotation, geometry and arrow code reads it.
            if (ObjectRenderUtil.isConnectorType(shapeType, false)) {
                shapeType = ((ConnectorShape2) shape.getShapeByPointer()).getType();
            }
            // A shape in a frame, or one held by shapeState, is treated as grouped for the rest of
            // this shape even if init passed false. init sets the flag again for the next shape.
            if (!inGroup) {
                inGroup = ObjectLayouter.getFrameType(shape) != -1 || ObjectLayouter.isInFrame(shape)
                        || shapeState != null && shapeState.containsShape(shape);
            }
            // Connector rotation is an integer angle written in 16.16 fixed point, so 90 gives
            // 5898240, and zero writes nothing. Non-connector shapes inside a frame get no
            // rotation record.
            if (ObjectRenderUtil.isConnectorType(shapeType, false)) {
                int rot = ((ConnectorShape2) shape.getShapeByPointer()).getRotation();
                if (rot != 0) {
                    output.writeShort(1024);
                    output.writeLengthPrefix(rot * 65536);
                }
            } else if (!ObjectLayouter.isInFrame(shape)) {
                writeRotation();
            }
            // Lock flags come next; writeLockFlags writes nothing when no bit ends up set.
            writeLockFlags();
            // Text attributes are written only for content types 7 and 8 with a non-zero text
            // attribute library. For kind 2, free tables and shapes held by shapeState are left
            // out.
            if ((kind != 2 || !shape.isPGFreeTable()) && shape.getDataByPointer() != null
                    && (shape.getDataByPointer().getContentType() == 7
                            || shape.getDataByPointer().getContentType() == 8)
                    && shape.getTextAttLib() > 0
                    && (kind != 2 || shapeState == null || !shapeState.containsShape(shape))) {
                writeTextAttributes();
            }
            // Object type 2 reserves the word art lengths here; the text and font name are
            // appended in writeShapeData.
            if (objectType == 2) {
                writeWordArt();
            }
            // These object types, and any grouped shape, get the blip and text id records. Types 8
            // and 3 qualify only outside kind 1, and type 7 only as a free table.
            if (objectType == 0 || inGroup || objectType == 17 || objectType == 5
                    || objectType == 6 || objectType == 12 || objectType == 33 || objectType == 14
                    || objectType == 13 || objectType == 16 || objectType == 15 || objectType == 11
                    || objectType == 8 && kind != 1 || objectType == 31 || objectType == 32
                    || objectType == 9 || objectType == 24 || objectType == 27 || objectType == 35
                    || objectType == 7 && shape.isPGFreeTable()
                    || objectType == 3 && kind != 1) {
                writeTextProperties();
            }
            // Curve lines other than line type 3, and path shapes, get the basic geometry with
            // point placeholders; every other shape goes through writeGeometry. Shape type 0 must
            // hold a CurveLine for the cast to succeed.
            if (shapeType == 0 && ((CurveLine) shape.getShapeByPointer()).getLineType() != 3
                    || ObjectLayouter.isPathShape(shapeType)) {
                writeBasicGeometry();
            } else {
                writeGeometry();
            }
            // Object type 21 in render mode 2, except arcs, gets a fixed pair of records after its
            // geometry.
            if (objectType == 21 && renderMode == 2 && shapeType != 19) {
                output.writeMark(344);
                output.writeLengthPrefix(0);
                output.writeMark(383);
                output.writeLengthPrefix(3735609);
            }
            // Ungrouped shapes with a fill attribute get their fill here, and grouped or unfilled
            // shapes get the fixed record in the else branch. Object type 1 with shape type 502
            // writes a fixed value that, for kind 2, depends on whether the shape is a placeholder
            // (type neither 0 nor -1). Object type 14 in kinds 3 and 103 writes fixed flags.
            if (!inGroup && shape.getFillAttLib() != 0) {
                if (objectType == 1 && shapeType == 502) {
                    output.writeShort(48897);
                    if (kind == 2) {
                        int placeHolderType = shape.getPlaceHolderType();
                        if (placeHolderType != 0 && placeHolderType != -1) {
                            output.writeLengthPrefix(1114113);
                        } else {
                            output.writeLengthPrefix(1048576);
                        }
                    } else {
                        output.writeLengthPrefix(1048576);
                    }
                } else if (objectType == 14 && (kind == 3 || kind == 103)) {
                    output.writeMark(447);
                    output.writeInt(201334528);
                } else {
                    writeFillColor(shape.getCellObjectSheet().getBinder().getAttrTable(),
                            shape.getFillAttLib(), shape.getFillAttRow(), false,
                            shape.getPlaceHolderType());
                }
            } else {
                output.writeShort(48897);
                output.writeLengthPrefix(1048576);
            }
            // Grouped shapes other than type 9, groups, and render mode 4 get a fixed line record
            // instead of the full attributes. Object type 1001 gets no line record at all.
            if (inGroup && objectType != 9 || shape.isGroup() || renderMode == 4) {
                output.writeShort(65281);
                output.writeInt(2048);
            } else if (objectType != 1001) {
                writeLineAttributes();
            }
            // A shadow needs a shadow attribute library and is left out for object types 8 and 30.
            if (shape.getShadowAttLib() != 0 && shape.getObjectType() != 8 && shape.getObjectType() != 30) {
                writeShadow();
            }
            // Only these object types, plus type 21 in render mode 2, can carry 3D properties;
            // write3D still returns early when 3D is disabled.
            if (objectType == 1 || objectType == 7 || objectType == 18 || objectType == 2
                    || objectType == 10 || objectType == 11
                    || objectType == 21 && renderMode == 2 || objectType == 28) {
                write3D();
            }
            writeExtraShapeProps();
            // At most one of these four name placeholders is reserved, since the branches form an
            // else-if chain. The matching branches in writeShapeData test the same conditions plus
            // a non-zero offset before writing the name and patching its length. Kind 1 skips
            // default names, preset types 204 to 282 and 100, and type 8 macro components, which
            // take the last branch.
            if (kind == 1 && !shape.getIsDefaultName() && (shapeType < 204 || shapeType > 282) && shapeType != 100
                    && (kind != 1 || !(shape.getDataByPointer() instanceof MacroComponentContainer)
                            || shape.getObjectType() != 8)) {
                output.writeShort(32963);
                // The offset read just before the 4-byte zero is where writeShapeData later writes
                // the name's byte length.
                nameOffset = output.available();
                output.writeInt(0);
            } else if (kind == 3 && ((ShapeObject) shape).getShapeName() != null
                    && ((ShapeObject) shape).getShapeName().length() > 0
                    && (shapeType < 204 || shapeType > 282) && shapeType != 100
                    && shape.getObjectType() != 0
                    && (shape.getObjectType() != 2 || !shape.getIsDefaultName())
                    && shape.getWaterMarkStringByPointer() == null) {
                output.writeShort(32963);
                shapeNameOffset = output.available();
                output.writeInt(0);
            } else if (kind == 3 && (shape.getObjectType() == 0 || shape.getObjectType() == 1)
                    && shape.getWaterMarkStringByPointer() == null) {
                output.writeShort(32963);
                defaultNameOffset = output.available();
                output.writeInt(0);
            } else if (kind == 1 && shape.getDataByPointer() instanceof MacroComponentContainer
                    && shape.getObjectType() == 8) {
                HashMap map = ((MacroComponentContainer) shape.getDataByPointer()).getProperties();
                if (map != null && map.get("name") != null) {
                    output.writeShort(32963);
                    macroNameOffset = output.available();
                    output.writeInt(0);
                }
            }
            // With layerVisible this placeholder is reserved in writeLayoutFlags instead, and
            // watermarks reserve theirs there for kinds 3 and 103, so a shape never gets two.
            if (shape != null && shape.getWaterMarkStringByPointer() == null
                    && shape.getAlternativeText() != null
                    && shape.getAlternativeText().length() > 0 && !layerVisible) {
                output.writeShort(33219);
                altTextOffset = output.available();
                output.writeInt(0);
            }
            // Kind 3 callouts write their settings through writeChartProps, which requires
            // ElbowConnector geometry.
            if (kind == 3 && ShapeKinds.isCallout(shapeType, false, false)) {
                writeChartProps();
            }
            // Layout flags may reserve the preset name, layer name, alternative text, hyperlink
            // and surround placeholders that writeShapeData patches.
            writeLayoutFlags();
            if (shape.getObjectType() == 28) {
                output.writeMark(8224);
                int elrinor = shape.getElrinorType() << 8 | shape.getElrinorLineNum();
                output.writeLengthPrefix(elrinor);
            }
            // Barcode shapes must hold BarcodeData for the cast; their options value follows only
            // when it is positive.
            if (shape.getObjectType() == 24) {
                output.writeMark(8229);
                BarcodeData barcodeData = (BarcodeData) shape.getDataByPointer();
                if (barcodeData.getOptions() > 0) {
                    output.writeLengthPrefix(barcodeData.getOptions());
                }
            }
            // Ink curves with points reserve placeholders for the point list and, when there is
            // ink text, for its length. writeShapeData fills both; any other shape leaves
            // inkPathOffset at -1.
            if (shape.isInkMark()) {
                CurveLine curveLine = (CurveLine) shape.getShapeByPointer();
                double[] inkPoints = curveLine.getInkPoints();
                if (curveLine.isInk() && inkPoints != null && inkPoints.length > 0) {
                    output.writeMark(40984);
                    inkPathOffset = output.available();
                    output.writeInt(0);
                    if (curveLine.getInkText() != null) {
                        output.writeMark(40985);
                        inkTextOffset = output.available();
                        output.writeInt(0);
                    }
                }
            }
            // Kind 1 writes the style read with the shared attribute library, and only when it is
            // non-zero.
            if (kind == 1) {
                int lineType = CellAttributes.getStyle(shape.getShareAttLib(), shape.getTextAttRow(),
                        shape.getTextAttLib());
                if (lineType != 0) {
                    output.writeMark(8225);
                    output.writeLengthPrefix(lineType);
                }
            }
            // Kind 2 writes the bold flag record in both cases; spacing and padding follow only
            // when the flag is set.
            if (kind == 2) {
                boolean bold = CellAttributes.isBold(shape.getShareAttLib(), shape.getTextAttRow(),
                        shape.getTextAttLib());
                int p = CellAttributes.getSpacing(shape.getShareAttLib(), shape.getTextAttRow(),
                        shape.getTextAttLib());
                int r = CellAttributes.getPadding(shape.getShareAttLib(), shape.getTextAttRow(),
                        shape.getTextAttLib());
                if (bold) {
                    output.writeMark(8226);
                    output.writeLengthPrefix(1);
                    output.writeMark(8227);
                    output.writeLengthPrefix(p);
                    output.writeMark(8228);
                    output.writeLengthPrefix(r);
                } else {
                    output.writeMark(8226);
                    output.writeLengthPrefix(0);
                }
            }
            // When present, the macro "enabled" property must be a Boolean because it is cast
            // directly; when absent, no record is written.
            if (kind == 1 && shape != null && shape.getDataByPointer() != null
                    && shape.getDataByPointer() instanceof MacroComponentContainer
                    && shape.getObjectType() == 8) {
                Object enabled = ((MacroComponentContainer) shape.getDataByPointer()).getProperties()
                        .get("enabled");
                if (enabled != null) {
                    if ((Boolean) enabled) {
                        output.writeMark(8230);
                        output.writeLengthPrefix(1);
                    } else {
                        output.writeMark(8230);
                        output.writeLengthPrefix(0);
                    }
                }
            }
            // Appends the variable-length data and patches every placeholder reserved above, so it
            // has to stay last.
            writeShapeData();
        }
    }

    /**
     * Kinds 3 and 103 always write background records, kind 2 writes them unless the document
     * hides its background, and other kinds write nothing. A visible fill goes through
     * writeFillColor and ends with writeFillText's trailing data; an invisible one writes a fixed
     * set of records.
     */
    private void writeBackground(AttrTable attributes, int row, int lib) throws IOException {
        if (kind != 3 && kind != 103) {
            if (kind == 2) {
                // Requires the document from setContext; a hidden background writes nothing.
                if (document.isBackgroundHidden()) {
                    return;
                }
                if (CellAttributes3.isFillVisible(attributes, row, lib)) {
                    writeFillColor(attributes, lib, row, false, -1);
                    output.writeShort(1027);
                    output.writeInt(150994944);
                    output.writeShort(16131);
                    output.writeInt(16777472);
                    // The gradient stops or picture name that writeFillColor prepared follow
                    // directly after the fixed records.
                    writeFillText(attributes, lib, row);
                } else {
                    output.writeShort(33025);
                    output.writeInt(-256);
                    output.writeShort(33537);
                    output.writeInt(83886088);
                    output.writeShort(37633);
                    output.writeInt(-1902146816);
                    output.writeShort(37889);
                    output.writeInt(-558012416);
                    output.writeShort(48897);
                    output.writeInt(301994496);
                    output.writeShort(65281);
                    output.writeInt(2048);
                    output.writeShort(1027);
                    output.writeInt(150994944);
                    output.writeShort(16131);
                    output.writeInt(16777472);
                }
            }
        } else {
            boolean cell;
            // A negative library index means there is no attribute set, so the background is
            // treated as an invisible fill.
            if (lib < 0) {
                cell = false;
            } else {
                cell = CellAttributes3.isFillVisible(attributes, row, lib);
            }
            if (cell) {
                writeFillColor(attributes, lib, row, false, -1);
                output.writeShort(51969);
                output.writeZeros(4);
                output.writeShort(65281);
                output.writeInt(2048);
                output.writeShort(1027);
                output.writeInt(150994944);
                output.writeShort(16131);
                output.writeInt(16777472);
                writeFillText(attributes, lib, row);
            } else {
                output.writeShort(48897);
                output.writeInt(4096);
                output.writeShort(51969);
                output.writeZeros(4);
                output.writeShort(65281);
                output.writeInt(2048);
                output.writeShort(1027);
                output.writeInt(150994944);
                output.writeShort(16131);
                output.writeInt(16777472);
            }
        }
    }

    /**
     * The rotation is written as degrees in 16.16 fixed point and truncated, so 30.5 gives
     * 1998848. A zero angle writes nothing.
     */
    private void writeRotation() throws IOException {
        float angle = shape.getRotateAngle();
        if (angle != 0.0F) {
            output.writeShort(1024);
            // For frame types 4 and 5 with exactly one of the two flips, the angle is mirrored: 30
            // becomes 330.
            if ((ObjectLayouter.getFrameType(shape) == 4 || ObjectLayouter.getFrameType(shape) == 5)
                    && shape.isHorizontalFlip() ^ shape.isVerticalFlip()) {
                angle = 360.0F - angle;
            }
            output.writeLengthPrefix((int) (65536.0F * angle));
        }
    }

    /**
     * Each lock is collected as 0 or 1 and then packed into one flags value that is written only
     * when non-zero. Framed shapes lock rotation, crop, text, handles and vertices. Kind 2
     * placeholders of types 1 to 103 lock grouping. Kinds 3 and 103 lock most items for layout
     * type 6 when the shape is locked, is type 21 in render mode 3, or is an object type 0 shape
     * field.
     */
    private void writeLockFlags() throws IOException {
        int lockRotation = 0;
        int lockAspect = 0;
        int lockPosition = 0;
        int lockSelect = 0;
        int lockCrop = 0;
        int lockVertices = 0;
        int lockText = 0;
        int lockHandles = 0;
        int lockGrouping = 0;
        // A ratio lock of 1 locks the aspect.
        if (shape.getLockRatio() == 1) {
            lockAspect = 1;
        }
        boolean isGroupLocked = ObjectLayouter.getFrameType(shape) != -1;
        if (isGroupLocked) {
            lockRotation = 1;
            lockCrop = 1;
            lockText = 1;
            lockHandles = 1;
            lockVertices = 1;
        }
        if (kind != 3 && kind != 103) {
            if (kind == 2) {
                int placeHolderType = shape.getPlaceHolderType();
                if (placeHolderType > 0 && placeHolderType < 104) {
                    lockGrouping = 1;
                }
            }
        } else if (shape.getLayoutType() == 6
                && (LayoutHelper.isLocked(shape) || renderMode == 3 && objectType == 21
                        || shape.isShapeField() && shape.getObjectType() == 0)) {
            lockRotation = 1;
            lockPosition = 1;
            lockCrop = 1;
            lockVertices = 1;
            lockHandles = 1;
            lockGrouping = 1;
        }
        // each protection bit is paired with its "use" bit sixteen places higher
        int flag = 0;
        if (lockRotation != 0) {
            flag = BitFlags.setBit(BitFlags.setBit(flag, 8, true), 24, true);
        }
        // When the aspect is not locked, framed shapes and object types 0, 17, 5, 6 and 12 still
        // set use bit 23 with bit 7 cleared. That writes an explicit unlocked aspect instead of
        // leaving it out.
        if (lockAspect != 0) {
            flag = BitFlags.setBit(BitFlags.setBit(flag, 7, true), 23, true);
        } else {
            int etype = shape.getObjectType();
            if (isGroupLocked || etype == 0 || etype == 17 || etype == 5 || etype == 6 || etype == 12) {
                flag = BitFlags.setBit(BitFlags.setBit(flag, 7, false), 23, true);
            }
        }
        if (lockPosition != 0) {
            flag = BitFlags.setBit(BitFlags.setBit(flag, 6, true), 22, true);
        }
        if (lockSelect != 0) {
            flag = BitFlags.setBit(BitFlags.setBit(flag, 5, true), 21, true);
        }
        if (lockCrop != 0) {
            flag = BitFlags.setBit(BitFlags.setBit(flag, 4, true), 20, true);
        }
        if (lockVertices != 0) {
            flag = BitFlags.setBit(BitFlags.setBit(flag, 3, true), 19, true);
        }
        if (lockText != 0) {
            flag = BitFlags.setBit(BitFlags.setBit(flag, 2, true), 18, true);
        }
        if (lockHandles != 0) {
            flag = BitFlags.setBit(BitFlags.setBit(flag, 1, true), 17, true);
        }
        if (lockGrouping != 0) {
            flag = BitFlags.setBit(BitFlags.setBit(flag, 0, true), 16, true);
        }
        // An aspect-only lock gives bits 7 and 23, which is 8388736.
        if (flag != 0) {
            output.writeShort(32512);
            output.writeLengthPrefix(flag);
        }
    }

    /**
     * Writes the text box attributes: text id, margins, wrap, anchor, direction, linked box and
     * flags. Macro components of component type 8, 5 or 6 skip the id, wrap and anchor records.
     */
    private void writeTextAttributes() throws IOException {
        AttrTable attr = shape.getCellObjectSheet().getBinder().getAttrTable();
        int row = shape.getTextAttRow();
        int col = shape.getTextAttLib();
        int flag = 0;
        boolean isTable = false;
        if (kind == 1 && shape != null && shape.getObjectType() == 8
                && shape.getDataByPointer() instanceof MacroComponentContainer) {
            int nameType = ((MacroComponentContainer) shape.getDataByPointer()).getComponentType();
            if (nameType == 8 || nameType == 5 || nameType == 6) {
                isTable = true;
            }
        }
        if (!isTable) {
            output.writeMark(128);
            if (kind != 3 && kind != 103) {
                // Outside kinds 3 and 103 the id is the shape's data pointer plus the context's
                // text offset plus 848.
                output.writeLengthPrefix(shape.getDataPointer() + recordContext.getTextOffset() + 848);
            } else if (shape != null) {
                // Kinds 3 and 103 advance the shared text id by 65536 per text box. A box with a
                // previous linked box writes 0 and is registered under its column number. The id
                // advances in both cases.
                int next = recordContext.getTextId() + 65536;
                if (shape.getPreSolidInLink() != null) {
                    // the link target is patched in later at this position
                    int idx = output.available();
                    recordContext.addLinkSource(shape.getColumnNumber(), idx);
                    output.writeLengthPrefix(0);
                } else {
                    output.writeLengthPrefix(next);
                }
                recordContext.setTextId(next);
            }
        }
        // Margins are written only when they differ from the defaults checked in tenths: 7.2 for
        // right and bottom, 3.6 for left and top. Each is scaled by 12700 and rounded, so 0.5
        // gives 6350.
        float f = CellAttributes.getRight(attr, row, col);
        if (Math.round(f * 10.0F) != 72) {
            output.writeMark(129);
            output.writeLengthPrefix(Math.round(f * 12700.0F));
        }
        f = CellAttributes.getLeft(attr, row, col);
        if (Math.round(f * 10.0F) != 36) {
            output.writeMark(130);
            output.writeLengthPrefix(Math.round(f * 12700.0F));
        }
        f = CellAttributes.getBottom(attr, row, col);
        if (Math.round(f * 10.0F) != 72) {
            output.writeMark(131);
            output.writeLengthPrefix(Math.round(f * 12700.0F));
        }
        f = CellAttributes.getTop(attr, row, col);
        if (Math.round(f * 10.0F) != 36) {
            output.writeMark(132);
            output.writeLengthPrefix(Math.round(f * 12700.0F));
        }
        if (!isTable) {
            // A disabled attribute writes 2; kind 1 writes 1 when enabled, and other kinds write
            // nothing in that case.
            if (!CellAttributes.isEnabled(attr, row, col)) {
                output.writeMark(133);
                output.writeLengthPrefix(2);
            } else if (kind == 1) {
                output.writeMark(133);
                output.writeLengthPrefix(1);
            }
        }
        int index = CellAttributes.getIndex(attr, row, col);
        if (index > 0 && !isTable) {
            output.writeMark(135);
            output.writeLengthPrefix(index);
        }
        index = CellAttributes.getMode(attr, row, col);
        if (index > 0) {
            output.writeMark(136);
            output.writeLengthPrefix(index);
        }
        int depth = CellAttributes.getDepth(attr, row, col);
        // Kind 2 without the checked flag derives the direction from the view rotation in quarter
        // turns. 45 up to 135 degrees gives 270, 135 to 225 gives 180, and 225 to 315 gives 90; a
        // vertical flip adds 180 modulo 360. For example, 100 degrees flipped gives 270 + 180 =
        // 450, which is 90, so one quarter turn is written. Otherwise a positive depth is written.
        if (kind == 2 && !CellAttributes.isChecked(attr, row, col)) {
            index = 0;
            float rotation = shape.getViewRotateAngle();
            if (rotation >= 45.0F && rotation < 135.0F) {
                index = 270;
            } else if (rotation >= 135.0F && rotation < 225.0F) {
                index = 180;
            } else if (rotation >= 225.0F && rotation < 315.0F) {
                index = 90;
            }
            if (shape.isVerticalFlip()) {
                index += 180;
                index %= 360;
            }
            int quarterTurns = 0;
            if (index == 90) {
                quarterTurns = 1;
            } else if (index == 180) {
                quarterTurns = 2;
            } else if (index == 270) {
                quarterTurns = 3;
            }
            output.writeMark(137);
            output.writeLengthPrefix(quarterTurns);
        } else if (depth > 0) {
            output.writeMark(137);
            output.writeLengthPrefix(depth);
        }
        // A following linked box gets a 0 value whose position is registered under that shape's
        // column number, so the link pass can fill it in.
        ISolidObject next = shape.getNextSolidInLink();
        if (next != null) {
            output.writeMark(138);
            int idx = output.available();
            recordContext.addLinkTarget(next.getColumnNumber(), String.valueOf(idx));
            output.writeLengthPrefix(0);
        }
        if (kind == 1) {
            index = CellAttributes.getCount(attr, row, col);
            if (index > 0) {
                output.writeMark(139);
                output.writeLengthPrefix(index);
            }
        }
        // Use bit 17 is set in both branches, so the flags record is always written. Bit 1 carries
        // the selected state, and bits 2 and 18 the checked state.
        if (CellAttributes.isSelected(attr, row, col)) {
            flag = BitFlags.setBit(BitFlags.setBit(flag, 1, true), 17, true);
        } else {
            flag = BitFlags.setBit(BitFlags.setBit(flag, 1, false), 17, true);
        }
        if (CellAttributes.isChecked(attr, row, col)) {
            flag = BitFlags.setBit(BitFlags.setBit(flag, 2, true), 18, true);
        }
        if (flag != 0) {
            output.writeMark(191);
            output.writeLengthPrefix(flag);
        }
    }

    /**
     * Only WordArtShape geometry writes anything here. Both lengths count UTF-16 bytes plus a
     * 2-byte terminator and must match what writeShapeData appends.
     */
    private void writeWordArt() throws IOException {
        IBaseShape gpShape = shape.getShapeByPointer();
        if (gpShape instanceof WordArtShape) {
            WordArtShape wordArtShape = (WordArtShape) gpShape;
            // Text of 5 characters gives (5 + 1) * 2 = 12.
            int len = (wordArtShape.getText().length() + 1) * 2;
            output.writeShort(49344);
            output.writeLengthPrefix(len);
            int index = ObjectLayouter.mapStyleIndex(wordArtShape.getAlignment());
            if (index != 1) {
                output.writeShort(49664);
                output.writeLengthPrefix(index);
            }
            float width = wordArtShape.getFontSize();
            if (wordArtShape.isFitShape()) {
                width = 1.0F;
            }
            // The cast binds before the multiply, so the size is rounded to whole units first:
            // 36.4 gives 36 * 65536 = 2359296, the default value that is left out. Fit-to-shape
            // uses 1.
            int size = (int) (width + 0.5) * 65536;
            if (size != 2359296) {
                output.writeShort(49920);
                output.writeLengthPrefix(size);
            }
            int spacing = ObjectLayouter.mapSpacing(wordArtShape.getSpacing());
            if (spacing != 0) {
                output.writeShort(50176);
                output.writeLengthPrefix(spacing);
            }
            int fontNameLen = (wordArtShape.getTextFont().getName().length() + 1) * 2;
            output.writeShort(50624);
            output.writeLengthPrefix(fontNameLen);
            // A fixed base value with style bits ORed in: vertical 0x2000, kerning 0x1000,
            // normalized 0x80, bold 0x20 and italic 0x10.
            int flags = -47360;
            if (wordArtShape.isVertical()) {
                flags |= 0x2000;
            }
            if (wordArtShape.isKerning()) {
                flags |= 0x1000;
            }
            if (wordArtShape.isNormalized()) {
                flags |= 0x80;
            }
            if (wordArtShape.isBold()) {
                flags |= 0x20;
            }
            if (wordArtShape.isItalic()) {
                flags |= 0x10;
            }
            output.writeShort(65280);
            output.writeLengthPrefix(flags);
        }
    }

    private void writeTextProperties() throws IOException {
        // Object id -1112 writes nothing here, and writeShapeData also skips its picture file
        // name.
        if (shape.getObjectID() == -1112) {
            return;
        }
        boolean write = true;
        // Kind 2 asks the shared context whether text ids are wanted. Kind 1 object type 14 with
        // an embedded object is left out unless the export is direct.
        if (kind == 2) {
            write = recordContext.shouldWriteText();
        }
        if (kind == 1 && objectType == 14 && !recordContext.isDirectExport()
                && ClipUtils.getEmbeddedObject(shape) != null) {
            write = false;
        }
        int flag = 0;
        if (write) {
            // Non-picture types take a blip id, which is either the context's fixed id or the next
            // counter value, and then may take a text id.
            if (objectType != 0 && objectType != 17 && objectType != 5 && objectType != 12 && objectType != 6) {
                // Without a fixed blip id, each assignment advances the shared counter so
                // consecutive shapes get 1, 2, 3 and so on. A fixed id is reused without
                // advancing.
                int textId = recordContext.getBlipCount();
                if (recordContext.getFixedBlipId() != -1) {
                    textId = recordContext.getFixedBlipId();
                } else {
                    textId++;
                    recordContext.setBlipCount(textId);
                }
                output.writeMark(16644);
                output.writeLengthPrefix(textId);
                // Kinds 1 and 2 always take this first branch. Kinds 3 and 103 with type 11 or 35,
                // or with text boxes and one of the listed types, fall to the else branch, which
                // advances the text id by 65536.
                if (kind != 3 && kind != 103 || objectType != 5 && objectType != 6 && objectType != 11
                        && objectType != 35
                        && (!recordContext.hasTextBoxes() || objectType != 15 && objectType != 27
                                && objectType != 14 && objectType != 9 && objectType != 13 && objectType != 3)) {
                    // Kind 1 advances the text id by 1, and kind 2 reuses the current id without
                    // advancing. Types 15 and 27 add a record of 1 or 2, and bit 16 marks that a
                    // text id was written.
                    if (kind == 1 && (objectType == 5 || objectType == 6 || recordContext.hasTextBoxes()
                            && (objectType == 15 || objectType == 27 || objectType == 14 || objectType == 9
                                    || objectType == 13))) {
                        int id = recordContext.getTextId() + 1;
                        recordContext.setTextId(id);
                        output.writeMark(267);
                        output.writeLengthPrefix(id);
                        if (objectType == 15) {
                            output.writeMark(300);
                            output.writeLengthPrefix(1);
                        } else if (objectType == 27) {
                            output.writeMark(300);
                            output.writeLengthPrefix(2);
                        }
                        flag = BitFlags.setBit(flag, 16, true);
                    } else if (kind == 2 && recordContext.hasTextBoxes()
                            && (objectType == 15 || objectType == 27 || objectType == 9 || objectType == 14
                                    || objectType == 3 || objectType == 13 || objectType == 35
                                    || objectType == 7 && shape.isPGFreeTable())) {
                        output.writeMark(267);
                        output.writeLengthPrefix(recordContext.getTextId());
                        if (objectType == 15) {
                            output.writeMark(300);
                            output.writeLengthPrefix(1);
                        } else if (objectType == 27) {
                            output.writeMark(300);
                            output.writeLengthPrefix(2);
                        }
                        flag = BitFlags.setBit(flag, 16, true);
                    }
                } else {
                    int id = recordContext.getTextId() + 65536;
                    recordContext.setTextId(id);
                    output.writeMark(267);
                    output.writeLengthPrefix(id);
                    if (objectType == 15) {
                        output.writeMark(300);
                        output.writeLengthPrefix(1);
                    } else if (objectType == 27) {
                        output.writeMark(300);
                        output.writeLengthPrefix(2);
                    }
                    flag = BitFlags.setBit(flag, 16, true);
                }
            } else {
                // Picture types need PictureObject data. With no data nothing is written; with
                // data but no image, only the blip id and the file name length are.
                PictureObject em = (PictureObject) shape.getDataByPointer();
                if (em != null && em.getImage() != null) {
                    float cropTop = em.getCropTop();
                    float cropBottom = em.getCropBottom();
                    float cropLeft = em.getCropLeft();
                    float cropRight = em.getCropRight();
                    // Each non-zero crop value is scaled by 655.2636 and rounded, so 10 gives
                    // 6553.
                    if (cropTop != 0.0F) {
                        output.writeMark(256);
                        output.writeLengthPrefix(Math.round(cropTop * 655.2636F));
                    }
                    if (cropBottom != 0.0F) {
                        output.writeMark(257);
                        output.writeLengthPrefix(Math.round(cropBottom * 655.2636F));
                    }
                    if (cropLeft != 0.0F) {
                        output.writeMark(258);
                        output.writeLengthPrefix(Math.round(cropLeft * 655.2636F));
                    }
                    if (cropRight != 0.0F) {
                        output.writeMark(259);
                        output.writeLengthPrefix(Math.round(cropRight * 655.2636F));
                    }
                    int textId = recordContext.getBlipCount();
                    if (recordContext.getFixedBlipId() != -1) {
                        textId = recordContext.getFixedBlipId();
                    } else {
                        textId++;
                        recordContext.setBlipCount(textId);
                    }
                    output.writeMark(16644);
                    output.writeLengthPrefix(textId);
                    String imageName = em.getFilePath();
                    if (imageName != null) {
                        // Length in bytes of the path's last component plus a terminator: "a.png"
                        // gives 12. It must match the name appended in writeShapeData.
                        int uniLen = imageName.substring(imageName.lastIndexOf(File.separator) + 1).length() * 2 + 2;
                        output.writeMark(49413);
                        output.writeLengthPrefix(uniLen);
                    }
                    // Types other than 17 and 14 write 1 for kind 2 and 2 for kinds 3 and 103;
                    // kind 1 writes nothing.
                    if (objectType != 17 && objectType != 14) {
                        if (kind != 3 && kind != 103) {
                            if (kind == 2) {
                                output.writeMark(262);
                                output.writeLengthPrefix(1);
                            }
                        } else {
                            output.writeMark(262);
                            output.writeLengthPrefix(2);
                        }
                    }
                    Color imageColor = em.getVisibleShadowColor();
                    if (imageColor != null) {
                        output.writeMark(263);
                        writeColor(imageColor, imageColor, -1, true);
                    }
                    // Contrast and brightness of 50 are defaults and are left out; other values
                    // are converted by ObjectLayouter.
                    int contrast = em.getContrast();
                    if (contrast != 50) {
                        output.writeMark(264);
                        output.writeLengthPrefix(ObjectLayouter.percentToFixedPoint(contrast));
                    }
                    int brightness = em.getBrightness();
                    if (brightness != 50) {
                        output.writeMark(265);
                        output.writeLengthPrefix(ObjectLayouter.percentToFixedScale(brightness));
                    }
                    // A watermark picture with default contrast and brightness and effect type 3
                    // gets a fixed pair of values instead.
                    if (shape.getWaterMarkStringByPointer() != null && contrast == 50 && brightness == 50
                            && em.getEffectType() == 3) {
                        output.writeMark(264);
                        output.writeLengthPrefix(19661);
                        output.writeMark(265);
                        output.writeLengthPrefix(22938);
                    }
                    // Types 17 and 14 with text boxes take a text id: kinds 3 and 103 add 65536,
                    // kind 1 adds 1, and kind 2 keeps the current id. Bit 16 is set unless the
                    // type is 17 or the shape type is 201.
                    if ((objectType == 17 || objectType == 14) && recordContext.hasTextBoxes()) {
                        int id = recordContext.getTextId();
                        if (kind != 3 && kind != 103) {
                            if (kind == 1) {
                                id++;
                            }
                        } else {
                            id += 65536;
                        }
                        recordContext.setTextId(id);
                        output.writeMark(267);
                        output.writeLengthPrefix(id);
                        if (objectType != 17 && shapeType != 201) {
                            flag = BitFlags.setBit(flag, 16, true);
                        }
                    }
                    // Effect type 1 sets bits 2, 17 and 18, and type 2 adds bit 1 to those.
                    // Otherwise, contrast 15 with brightness 85 sets bit 17 alone.
                    int imageStyle = em.getEffectType();
                    if (imageStyle == 1) {
                        flag = BitFlags.setBit(BitFlags.setBit(BitFlags.setBit(flag, 17, true), 2, true), 18, true);
                    } else if (imageStyle == 2) {
                        flag = BitFlags.setBit(
                                BitFlags.setBit(BitFlags.setBit(BitFlags.setBit(flag, 1, true), 17, true), 2, true),
                                18, true);
                    } else if (contrast == 15 && brightness == 85) {
                        flag = BitFlags.setBit(flag, 17, true);
                    }
                } else if (em != null) {
                    int textId = recordContext.getBlipCount();
                    if (recordContext.getFixedBlipId() != -1) {
                        textId = recordContext.getFixedBlipId();
                    } else {
                        textId++;
                        recordContext.setBlipCount(textId);
                    }
                    output.writeMark(16644);
                    output.writeLengthPrefix(textId);
                    String imageName = em.getFilePath();
                    if (imageName != null) {
                        int uniLen = imageName.substring(imageName.lastIndexOf(File.separator) + 1).length() * 2 + 2;
                        output.writeMark(49413);
                        output.writeLengthPrefix(uniLen);
                    }
                }
            }
            // The collected flags are written only when some bit was set.
            if (flag != 0) {
                output.writeMark(319);
                output.writeLengthPrefix(flag);
            }
        }
    }

    /**
     * Chooses the geometry records. Arcs (shape type 19) are scaled into a 21600 box and buffered,
     * preset shapes reserve placeholders for their complex data, connectors write adjust values,
     * and other shapes defer to ObjectLayouter.
     */
    private void writeGeometry() throws IOException {
        IBaseShape shapeByPointer = shape.getShapeByPointer();
        // Object type 21 in render mode 2 starts with a fixed pair of records.
        if (objectType == 21 && renderMode == 2) {
            output.writeMark(344);
            output.writeLengthPrefix(0);
            output.writeMark(383);
            output.writeLengthPrefix(3735609);
        }
        if (shapeType == 19) {
            // An ungrouped arc is flipped to its shape's flip state before the geometry is read,
            // and the same flip call is made again just before returning.
            if (shape.getGroup() == null) {
                shapeByPointer.flip(shape.isHorizontalFlip(), shape.isVerticalFlip());
            }
            float x1 = shape.getX();
            float y1 = shape.getY();
            ArcShape arcShape = (ArcShape) shapeByPointer;
            float rx = arcShape.getArcWidth() / 2.0F;
            float ry = arcShape.getArcHeight() / 2.0F;
            float cx = arcShape.getCenterX();
            float cy = arcShape.getCenterY();
            float left = cx - rx;
            float top = cy - ry;
            float right = cx + rx;
            float bottom = cy + ry;
            Point2D[] points = arcShape.getMorphPoint();
            float pointx1 = (float) points[0].getX();
            float pointy1 = (float) points[0].getY();
            float pointx2 = (float) points[1].getX();
            float pointy2 = (float) points[1].getY();
            // geometry coordinates are scaled to a 21600 unit box
            float rWidth = 21600.0F / rx;
            // For example, rx of 50 gives rWidth 432, so a point 25 to the right of the shape's x
            // becomes 10800.
            float rHeight = 21600.0F / ry;
            cx = (cx - x1) * rWidth;
            cy = (cy - y1) * rHeight;
            pointx1 = (pointx1 - x1) * rWidth;
            pointy1 = (pointy1 - y1) * rHeight;
            pointx2 = (pointx2 - x1) * rWidth;
            pointy2 = (pointy2 - y1) * rHeight;
            left = (left - x1) * rWidth;
            top = (top - y1) * rHeight;
            right = (right - x1) * rWidth;
            bottom = (bottom - y1) * rHeight;
            // Width and height use the same factors, so a width of 100 with rx 50 gives 43200.
            int widthGeo = (int) (shape.getWidth() * rWidth);
            int heightGeo = (int) (shape.getHeight() * rHeight);
            output.writeShort(16897);
            output.writeLengthPrefix(widthGeo);
            output.writeShort(17153);
            output.writeLengthPrefix(heightGeo);
            output.writeShort(17857);
            output.writeLengthPrefix(78);
            // Each angle is shifted down by 360, reduced to at most 360 and made positive. A start
            // of 90 becomes -270 and then 270; 450 becomes 90. Only whole degrees survive, and
            // they are written in 16.16 fixed point.
            double min = arcShape.getStartAngle() - 360.0;
            double swda = arcShape.getEndAngle() - 360.0;
            while (min > 360.0) {
                min -= 360.0;
            }
            if (min < 0.0) {
                min = -min;
            }
            while (swda > 360.0) {
                swda -= 360.0;
            }
            if (swda < 0.0) {
                swda = -swda;
            }
            output.writeShort(18177);
            output.writeLengthPrefix(((int) min) * 65536);
            output.writeShort(18433);
            output.writeLengthPrefix(((int) swda) * 65536);
            output.writeShort(18689);
            output.writeLengthPrefix((int) cx);
            output.writeShort(18945);
            output.writeLengthPrefix((int) cy);
            output.writeShort(20929);
            output.writeLengthPrefix(30);
            // The path values hold the bounding box and the two morph points twice, then the
            // center; adjustPoints holds the morph points and the center. writeShapeData writes
            // both only for object type 1.
            pathValues = new int[18];
            adjustPoints = new int[6];
            pathValues[0] = (int) left;
            pathValues[1] = (int) top;
            pathValues[2] = (int) right;
            pathValues[3] = (int) bottom;
            pathValues[4] = (int) pointx1;
            pathValues[5] = (int) pointy1;
            pathValues[6] = (int) pointx2;
            pathValues[7] = (int) pointy2;
            pathValues[8] = (int) left;
            pathValues[9] = (int) top;
            pathValues[10] = (int) right;
            pathValues[11] = (int) bottom;
            pathValues[12] = (int) pointx1;
            pathValues[13] = (int) pointy1;
            pathValues[14] = (int) pointx2;
            pathValues[15] = (int) pointy2;
            pathValues[16] = (int) cx;
            pathValues[17] = (int) cy;
            adjustPoints[0] = (int) pointx1;
            adjustPoints[1] = (int) pointy1;
            adjustPoints[2] = (int) pointx2;
            adjustPoints[3] = (int) pointy2;
            adjustPoints[4] = (int) cx;
            adjustPoints[5] = (int) cy;
            if (shape.getGroup() == null) {
                shapeByPointer.flip(shape.isHorizontalFlip(), shape.isVerticalFlip());
            }
            return;
        }
        // Preset shape types 204 to 282 and 100 write their coordinate box and reserve
        // placeholders. writeShapeData fills each one from the shape's path, connector, handle,
        // formula and text rectangle data.
        if (shapeType >= 204 && shapeType <= 282 || shapeType == 100) {
            float x = shapeByPointer.getOriginX();
            float y = shapeByPointer.getOriginY();
            output.writeShort(16385);
            output.writeLengthPrefix((int) x);
            output.writeShort(16641);
            output.writeLengthPrefix((int) y);
            output.writeShort(16897);
            output.writeLengthPrefix((int) (x + shapeByPointer.getCoordWidth()));
            output.writeShort(17153);
            output.writeLengthPrefix((int) (y + shapeByPointer.getCoordHeight()));
            // sizes of the complex properties are patched in once their data is written
            output.writeShort(17857);
            pointsOffset = output.available();
            output.writeInt(0);
            output.writeShort(18113);
            pointsEndOffset = output.available();
            output.writeInt(0);
            // Adjust values go to consecutive identifiers starting at 327, one per entry.
            int[] prstGeom = shapeByPointer.getAdj();
            if (prstGeom != null) {
                for (int i = 0; i < prstGeom.length; i++) {
                    output.writeMark(327 + i);
                    output.writeLengthPrefix(prstGeom[i]);
                }
            }
            if (shapeByPointer.getConnectorString() != null) {
                output.writeShort(20929);
                connectorOffset = output.available();
                output.writeInt(0);
            }
            if (shapeByPointer.getConnectorAngle() != null) {
                output.writeShort(21185);
                connectorAngleOffset = output.available();
                output.writeInt(0);
            }
            // Geometry flagged isLimo gets a fixed pair of 500 values.
            if (shapeByPointer.isLimo()) {
                output.writeShort(21249);
                output.writeLengthPrefix(500);
                output.writeShort(21505);
                output.writeLengthPrefix(500);
            }
            // The handle and formula placeholders are reserved for every preset shape, unlike the
            // connector and text rectangle ones.
            output.writeShort(21953);
            handlerOffset = output.available();
            output.writeInt(0);
            output.writeShort(22209);
            formulaOffset = output.available();
            output.writeInt(0);
            if (shapeByPointer.getTextRectString() != null) {
                output.writeShort(22465);
                textRectOffset = output.available();
                output.writeInt(0);
            }
        } else if (ObjectRenderUtil.isConnectorType(shapeType, false)) {
            // Connector shape types write their elbow adjust values from the adjust points.
            writeArrowPoints((ConnectorShape2) shapeByPointer);
        } else if (shapeByPointer != null) {
            ObjectLayouter.writePresetGeometry(shape, output);
            // Kind 2 placeholders of type 4 get an extra fixed record after the preset geometry.
            if (kind == 2 && shape != null && shape.getPlaceHolderType() == 4) {
                output.writeMark(383);
                output.writeInt(256);
            }
        }
    }

    /**
     * The parameter hides the shape field, so every call inside reads the connector, while
     * shapeType is still the field. An empty point list or an inverted box writes nothing.
     */
    private void writeArrowPoints(ConnectorShape2 shape) throws IOException {
        Point2D.Float[] points = shape.getAdjustPoints();
        if (points == null || points.length == 0) {
            return;
        }
        Point2D.Float start = shape.getTopLeft();
        Point2D.Float end = shape.getBottomRight();
        if (end.x < start.x || end.y < start.y) {
            return;
        }
        // A box narrower or shorter than the minimum for its kind is widened, which keeps the
        // divisions below from dividing by zero for kinds 1, 2 and 3. Kind 103 and other kinds get
        // no minimum.
        float minValue = -1.0F;
        if (kind == 2) {
            minValue = 0.125F * DlgUtility.POINT_TO_PIXEL;
        } else if (kind == 1) {
            minValue = 1.0F;
        } else if (kind == 3) {
            minValue = 0.05F * DlgUtility.POINT_TO_PIXEL;
        }
        if (minValue != -1.0F) {
            if (end.x - start.x <= minValue) {
                end.setLocation(start.x + minValue, end.y);
            }
            if (end.y - start.y <= minValue) {
                end.setLocation(end.x, start.y + minValue);
            }
        }
        float width = end.x - start.x;
        float height = end.y - start.y;
        // Each adjust value is the point's offset as a fraction of the box in 21600 units: 30 from
        // the left of a 120-wide box gives 5400. Types 34 and 38 write one value, 35 and 39 two,
        // and 36 and 40 three, so the point array must hold that many entries.
        switch (shapeType) {
            case 34:
            case 38:
                output.writeMark(327);
                output.writeLengthPrefix((int) (21600.0F * (points[0].x - start.x) / width));
                break;
            case 35:
            case 39:
                output.writeMark(327);
                output.writeLengthPrefix((int) (21600.0F * (points[0].x - start.x) / width));
                output.writeMark(328);
                output.writeLengthPrefix((int) (21600.0F * (points[1].y - start.y) / height));
                break;
            case 36:
            case 40:
                output.writeMark(327);
                output.writeLengthPrefix((int) (21600.0F * (points[0].x - start.x) / width));
                output.writeMark(328);
                output.writeLengthPrefix((int) (21600.0F * (points[1].y - start.y) / height));
                output.writeMark(329);
                output.writeLengthPrefix((int) (21600.0F * (points[2].x - start.x) / width));
                break;
            default:
                break;
        }
    }

    /**
     * Writes the geometry for curve lines and path shapes. It reserves the two size placeholders
     * that writeShapeData later overwrites with writeIntAt, once the point and segment lists are
     * known.
     */
    private void writeBasicGeometry() throws IOException {
        CurveLine bLine = null;
        // Path shapes are converted from their GeneralPath. Plain curve lines use their own
        // geometry, and getShape is called before the bounds are read with its result unused.
        if (ObjectLayouter.isPathShape(shapeType)) {
            PresetShape presetShape = (PresetShape) shape.getShapeByPointer();
            if (presetShape != null) {
                GeneralPath path = presetShape.getShape();
                if (path != null) {
                    bLine = ArrowHelper.toCurveLine(path, shape.getCellObjectSheet());
                }
            }
        } else {
            bLine = (CurveLine) shape.getShapeByPointer();
            bLine.getShape();
        }
        Rectangle2D framer = bLine.getPathBounds();
        int widthGeo;
        int heightGeo;
        // Curve lines take their size from the path bounds, made positive; path shapes use the
        // shape's own size. Both are scaled by UnitScale.UNIT_FACTOR.
        if (framer != null && !ObjectLayouter.isPathShape(shapeType)) {
            widthGeo = (int) (framer.getWidth() * UnitScale.UNIT_FACTOR);
            heightGeo = (int) (framer.getHeight() * UnitScale.UNIT_FACTOR);
            if (widthGeo < 0) {
                widthGeo = -widthGeo;
            }
            if (heightGeo < 0) {
                heightGeo = -heightGeo;
            }
        } else {
            widthGeo = (int) (shape.getWidth() * UnitScale.UNIT_FACTOR);
            heightGeo = (int) (shape.getHeight() * UnitScale.UNIT_FACTOR);
        }
        output.writeShort(16897);
        output.writeLengthPrefix(widthGeo);
        output.writeShort(17153);
        output.writeLengthPrefix(heightGeo);
        output.writeShort(17409);
        output.writeLengthPrefix(4);
        output.writeShort(17857);
        // These positions are where writeShapeData writes the point list size and the segment list
        // size.
        pointsOffset = output.available();
        output.writeLengthPrefix(0);
        output.writeShort(18113);
        pointsEndOffset = output.available();
        output.writeLengthPrefix(0);
        output.writeShort(32513);
        output.writeInt(16777472);
    }

    /**
     * Writes fill information for the supplied attribute state.
     *
     * @param table the attribute table
     * @param lib the attribute library index
     * @param row the attribute row
     * @param solid whether the fill is written inline
     * @param format the placeholder type of the shape
     * @throws IOException if the fill record cannot be written
     */
    public void writeFillColor(AttrTable table, int lib, int row, boolean solid, int format)
            throws IOException {
        // A macro component is a kind 1, object type 8 shape whose data is a
        // MacroComponentContainer. Component type 5 gets no fill records. For other components an
        // invisible fill does not stop early but falls through to the color path.
        boolean qIsMacroComponent = shape != null && shape.getObjectType() == 8 && kind == 1
                && shape.getDataByPointer() instanceof MacroComponentContainer;
        if (qIsMacroComponent
                && ((MacroComponentContainer) shape.getDataByPointer()).getComponentType() == 5) {
            return;
        }
        // An invisible fill writes one flags record chosen by kind and placeholder format and
        // nothing else. For kind 2 format 11, the value depends on whether the context has counted
        // any placeholders.
        if (!CellAttributes3.isFillVisible(table, row, lib) && !qIsMacroComponent) {
            output.writeMark(447);
            if (kind == 2 && (format == 19 || format == 20 || format == 22 || format == 21
                    || format == 24 || format == 23)
                    || shape != null && shape.getObjectType() == 21) {
                output.writeInt(16781568);
            } else if (kind == 2 && format == 4) {
                output.writeInt(285217024);
            } else if (kind == 2 && format == 11) {
                if (recordContext.getPlaceholderCount() > 0) {
                    output.writeInt(16781568);
                } else {
                    output.writeInt(16777472);
                }
            } else {
                output.writeInt(4096);
            }
            return;
        }
        // A kind 2 fill that follows the background writes fill type 9 and copies the background's
        // color from a fixed attribute row of the document. Auto fill gives the window color, a
        // gradient whose fill kind is not 2 gives the fore color, and anything else gives the fill
        // color.
        if (kind == 2 && CellAttributes3.isFollowBackground(table, row, lib)) {
            output.writeMark(384);
            output.writeLengthPrefix(9);
            output.writeMark(385);
            int idx = document.getBackgroundLib();
            AttrTable attr = document.getAttrTable();
            int backgroundRow = 268435479;
            if (CellAttributes3.isFillVisible(attr, backgroundRow, idx)) {
                Color clr;
                if (CellAttributes3.isAutoFill(attr, backgroundRow, idx)) {
                    clr = UIConstants.WINDOW_BACKCOLOR;
                } else if (CellAttributes3.getFillType(attr, backgroundRow, idx) == 0
                        && CellAttributes3.getFillKind(attr, backgroundRow, idx) != 2) {
                    clr = CellAttributes3.getForeColor(attr, backgroundRow, idx);
                } else {
                    clr = CellAttributes3.getColor(attr, backgroundRow, idx);
                }
                int t = CellAttributes3.getSchemeColorIndex(attr, backgroundRow, idx);
                writeColorRef(clr, ColorUtil.DEFAULT_FILL_COLOR, t);
            } else {
                output.writeLengthPrefix(134217728);
            }
            output.writeMark(387);
            output.writeLengthPrefix(134217728);
            output.writeMark(447);
            output.writeInt(335549440);
            return;
        }
        Object opaque = null;
        // Fill type -1 is a solid color and 0 a gradient. Types 1, 2 and 3 go to writeFillBitmap,
        // which reads a texture, a pattern or a picture for them.
        int level = CellAttributes3.getFillType(table, row, lib);
        if (level == -1) {
            // Macro components add a fixed record before the color.
            if (qIsMacroComponent) {
                output.writeMark(383);
                output.writeLengthPrefix(2687017);
            }
            output.writeMark(385);
            // Kind 2 auto fills, except object type 33, write a fixed scheme reference instead of
            // a color.
            if (kind == 2 && CellAttributes3.isAutoFill(table, row, lib) && shape.getObjectType() != 33) {
                output.writeLengthPrefix(134217732);
            } else {
                Color bgColor;
                if (CellAttributes3.isAutoFill(table, row, lib)) {
                    bgColor = UIConstants.WINDOW_BACKCOLOR;
                } else {
                    bgColor = CellAttributes3.getColor(table, row, lib);
                }
                // A macro component's "background" property replaces the color when it is a Color.
                // When it is absent, a light gray of 230, 231, 232 is used; any other value keeps
                // the attribute color. The "opaque" value is saved for the closing flags.
                if (qIsMacroComponent) {
                    HashMap map = ((MacroComponentContainer) shape.getDataByPointer()).getProperties();
                    Object background = map.get("background");
                    opaque = map.get("opaque");
                    if (background != null && background instanceof Color) {
                        bgColor = (Color) background;
                    } else if (background == null) {
                        bgColor = new Color(230, 231, 232);
                    }
                }
                int t = CellAttributes3.getSchemeColorIndex(table, row, lib);
                ColorScheme scheme = AttrStyleApplier.getBrushAt(table, row, lib);
                // A brush scheme resolves the color to RGB through the kind 2 document palette or
                // the application palette. The index is then cleared to -1 so writeColorRef writes
                // that RGB rather than a scheme reference.
                if (scheme != null) {
                    ColorPalette palette = null;
                    int[] colorMap = null;
                    if (kind == 2 && document != null) {
                        palette = document.getColorTable();
                        colorMap = document.getColorMap();
                    }
                    if (palette == null) {
                        palette = AppContext2.findContext(null).getColorPalette();
                    }
                    bgColor = ColorUtil2.toColor(ColorUtil2.resolveColorRgb(t, scheme, palette, colorMap));
                    t = -1;
                }
                writeColorRef(bgColor, ColorUtil.DEFAULT_FILL_COLOR, t);
            }
            // Transparency as a percentage becomes 16.16 opacity: 25 gives 65536 - 16384 = 49152.
            int transparency = CellAttributes3.getTransparency(table, row, lib);
            if (transparency != 0) {
                output.writeMark(386);
                output.writeLengthPrefix((int) (65536.0 - transparency * 655.36));
            }
        } else if (level == 0) {
            // The gradient fill type is 5 for direction 4 and 6 for direction 5. Otherwise it is 5
            // for gradient type 2, 6 for types 1 and 3, and 7 for the rest.
            int direction = CellAttributes3.getGradientDirection(table, row, lib);
            if (direction == 4) {
                output.writeMark(384);
                output.writeLengthPrefix(5);
            } else if (direction == 5) {
                output.writeMark(384);
                output.writeLengthPrefix(6);
            } else {
                int gradientType = CellAttributes3.getGradientType(table, row, lib);
                if (gradientType == 2) {
                    output.writeMark(384);
                    output.writeLengthPrefix(5);
                } else if (gradientType != 1 && gradientType != 3) {
                    output.writeMark(384);
                    output.writeLengthPrefix(7);
                } else {
                    output.writeMark(384);
                    output.writeLengthPrefix(6);
                }
            }
            // Fill kind 2 is a multi-stop gradient that writes only its first and last colors
            // here. writeFillStyle then prepares the full stop list for writeFillText or
            // writeFillRecord.
            int gradientStyle = CellAttributes3.getFillKind(table, row, lib);
            if (gradientStyle == 2) {
                writeGradientStopsFill(table, row, lib);
            } else {
                writeGradientFill(gradientStyle, table, row, lib);
            }
            writeFillStyle(gradientStyle, table, row, lib);
        } else {
            // Cleared first so a name left by an earlier fill cannot become this fill's trailing
            // data.
            linkText = null;
            if (level == 1) {
                output.writeMark(384);
                output.writeLengthPrefix(2);
                if (shape != null) {
                    int type = shape.getShapeType();
                    // A texture writes a color only when 3D is enabled or the shape type is one of
                    // those listed.
                    if (CellAttributes2.isEnabledAt(table, shape.getThreeDAttRow(), shape.getThreeDAttLib())
                            || type == 16 || type == 22 || type == 84 || type == 65 || type == 96
                            || type == 102 || type == 103 || type == 105 || type == 104 || type == 54
                            || type == 53 || type == 108 || type == 107 || type == 97 || type == 98) {
                        Color clr2 = CellAttributes3.getEffectiveColor(table, row, lib,
                                document == null ? null : document.getColorTable(), 0, 1,
                                document == null ? null : document.getColorMap());
                        output.writeMark(385);
                        writeColorRef(clr2, ColorUtil.DEFAULT_FILL_COLOR, -1);
                    }
                }
                int transparency = CellAttributes3.getTransparency(table, row, lib);
                if (transparency != 0) {
                    output.writeMark(386);
                    output.writeLengthPrefix((int) (65536.0 - transparency * 655.36));
                }
                writeFillBitmap(level, table, row, lib, solid);
            } else if (level == 2) {
                output.writeMark(384);
                output.writeLengthPrefix(1);
                output.writeMark(385);
                // A pattern with no explicit foreground but a scheme index and a brush scheme
                // resolves the color from the kind 2 document style or the application palette. It
                // then applies the scheme and drops the index so RGB is written.
                Color fg = CellAttributes3.getPrimaryColor(table, row, lib);
                int fgIndex = CellAttributes3.getPrimaryColorIndex(table, row, lib);
                ColorScheme sch = AttrStyleApplier.getBrushAt(table, table.getStyleIndex(row, lib), 193);
                if (fg == null && fgIndex >= 0 && sch != null && sch.getEntry(0) != null) {
                    if (kind == 2 && document != null) {
                        fg = ObjectLayouter.getColorFromStyle(document, fgIndex);
                    } else {
                        ColorPalette manager = AppContext2.findContext(null).getColorPalette();
                        if (manager != null) {
                            fg = manager.getColor(fgIndex);
                        }
                    }
                    if (fg != null) {
                        fg = sch.applyColor(fg, 0);
                        fgIndex = -1;
                    }
                }
                writeColorRef(fg, ColorUtil.DEFAULT_LINE_COLOR, fgIndex);
                int transparency = CellAttributes3.getTransparency(table, row, lib);
                if (transparency != 0) {
                    output.writeMark(386);
                    output.writeLengthPrefix((int) (65536.0 - transparency * 655.36));
                }
                output.writeMark(387);
                Color bg = CellAttributes3.getSecondaryColor(table, row, lib);
                int bgIndex = CellAttributes3.getSecondaryColorIndex(table, row, lib);
                writeColorRef(bg, ColorUtil.DEFAULT_FILL_COLOR, bgIndex);
                // The same transparency is applied to the background color.
                if (transparency != 0) {
                    output.writeMark(388);
                    output.writeLengthPrefix((int) (65536.0 - transparency * 655.36));
                }
                writeFillBitmap(level, table, row, lib, solid);
            } else if (level == 3) {
                output.writeMark(384);
                output.writeLengthPrefix(3);
                Color clr2;
                if (CellAttributes3.isAutoFill(table, row, lib)) {
                    clr2 = UIConstants.WINDOW_BACKCOLOR;
                } else {
                    clr2 = CellAttributes3.getColor(table, row, lib);
                }
                int backgroundPictureColor = CellAttributes3.getSchemeColorIndex(table, row, lib);
                if (clr2 == null && (backgroundPictureColor <= 0 || backgroundPictureColor >= 7) && clr2 != null
                        && shape.getFillInfo() != null) {
                    clr2 = shape.getFillInfo().getFillColor(table, row, lib,
                            document == null ? null : document.getColorTable(), 0, 1,
                            document == null ? null : document.getColorMap());
                }
                output.writeMark(385);
                writeColorRef(clr2, ColorUtil.DEFAULT_FILL_COLOR, backgroundPictureColor);
                int transparency = CellAttributes3.getTransparency(table, row, lib);
                if (transparency != 0) {
                    output.writeMark(386);
                    output.writeLengthPrefix((int) (65536.0 - transparency * 655.36));
                }
                writeFillBitmap(level, table, row, lib, solid);
                // Outside the inline pass, picture layout 2 adds a fixed group of records.
                if (!solid && CellAttributes3.getPictureLayout(table, row, lib) == 2) {
                    output.writeMark(405);
                    output.writeLengthPrefix(8);
                    output.writeMark(408);
                    output.writeInt(25231359);
                    output.writeMark(409);
                    output.writeInt(25231359);
                    output.writeMark(410);
                    output.writeInt(25231359);
                    output.writeMark(411);
                    output.writeInt(25231359);
                }
            }
        }
        // The closing flags follow every non-inline fill and inline solid or gradient fills.
        // Inline textures, patterns and pictures already end with their own flags inside
        // writeFillBitmap. Solid fills and the other types start from different values, kind 2
        // formats 4 and 11 add bits 0 and 16, and a macro component whose "opaque" is false uses a
        // fixed value.
        if ((!solid || solid && (level == 0 || level == -1)) && !suppressFill) {
            output.writeMark(447);
            int fillstyle;
            if (level == -1) {
                fillstyle = 1048592;
            } else {
                fillstyle = 1310740;
            }
            if (kind == 2 && (format == 4 || format == 11)) {
                fillstyle = BitFlags.setBit(BitFlags.setBit(fillstyle, 0, true), 16, true);
            }
            if (qIsMacroComponent && opaque != null && !(Boolean) opaque) {
                fillstyle = 1048576;
            }
            output.writeLengthPrefix(fillstyle);
        }
    }

    /**
     * Writes a two-color gradient fill.
     */
    public void writeGradientFill(int style, AttrTable table, int row, int lib)
            throws IOException {
        // The start color and its transparency come first. Style 0 encodes the end color from the
        // pattern style; other styles write the back color.
        Color color = CellAttributes3.getForeColor(table, row, lib);
        int t = CellAttributes3.getForeColorIndex(table, row, lib);
        output.writeMark(385);
        writeColorRef(color, ColorUtil.DEFAULT_FILL_COLOR, t);
        float o = CellAttributes3.getTransparency(table, row, lib);
        if (o != 0.0F) {
            output.writeMark(386);
            output.writeLengthPrefix((int) (65536.0 - o * 655.36));
        }
        // Style 0 writes four bytes: a fixed first byte, 1 plus angle / 256, the angle mirrored
        // above 255 as 510 minus angle, and a fixed last byte. Angle 300 gives 2 and 210; -1 or a
        // value above 510 uses 118.
        if (style == 0) {
            output.writeMark(387);
            output.writeByte(240);
            int angle = CellAttributes3.getPatternStyle(table, row, lib);
            if (angle == -1 || angle > 510) {
                angle = 118;
            }
            output.writeByte(1 + angle / 256);
            output.writeByte(angle > 255 ? 510 - angle : angle);
            output.writeByte(16);
        } else {
            Color color1 = CellAttributes3.getBackColor(table, row, lib);
            t = CellAttributes3.getBackColorIndex(table, row, lib);
            // Kind 2 scheme indices 0 to 7 are written even without an explicit color; any other
            // case writes the end color only when one exists.
            boolean remote = true;
            if (kind == 2 && t >= 0 && t <= 7) {
                remote = false;
            }
            if (!remote || color1 != null) {
                output.writeMark(387);
                writeColorRef(color1, null, t);
            }
        }
        // The end transparency uses the same percent-to-opacity scaling as the start.
        float endTransparency = CellAttributes3.getEndTransparency(table, row, lib);
        if (endTransparency != 0.0F) {
            output.writeMark(388);
            output.writeLengthPrefix((int) (65536.0 - endTransparency * 655.36));
        }
    }

    /**
     * Writes the first and last colors of a multi-stop gradient.
     */
    public void writeGradientStopsFill(AttrTable table, int row, int lib)
            throws IOException {
        // Both arrays come from the same attributes. When there are no colors nothing is written;
        // the packed values are used only as an alpha fallback.
        Color[] sColor = CellAttributes3.getGradientColors(table, row, lib);
        int[] ptrSColors = CellAttributes3.getGradientColorValues(table, row, lib);
        if (sColor == null) {
            return;
        }
        output.writeMark(385);
        writeColor(sColor[0], ColorUtil.DEFAULT_FILL_COLOR, -1, true);
        float alpha = CellAttributes3.getTransparency(table, row, lib);
        // Without explicit transparency, the alpha byte of the first packed value supplies it:
        // alpha 128 gives 100 - 12800 / 255 = 50 percent. A fully opaque 255 writes nothing.
        if (ptrSColors != null && alpha == 0.0F) {
            int i0 = ptrSColors[0] >> 24 & 0xff;
            if (i0 >= 0 && i0 < 255) {
                alpha = 100 - i0 * 100 / 255;
            }
        }
        if (alpha != 0.0F) {
            output.writeMark(386);
            output.writeLengthPrefix((int) (65536.0 - alpha * 655.36));
        }
        // The last stop becomes the end color, with the last packed value's alpha as its fallback.
        output.writeMark(387);
        writeColor(sColor[sColor.length - 1], ColorUtil.DEFAULT_LINE_COLOR, -1, true);
        alpha = CellAttributes3.getEndTransparency(table, row, lib);
        if (ptrSColors != null && alpha == 0.0F) {
            int i0 = ptrSColors[ptrSColors.length - 1] >> 24 & 0xff;
            if (i0 >= 0 && i0 < 255) {
                alpha = 100 - i0 * 100 / 255;
            }
        }
        if (alpha != 0.0F) {
            output.writeMark(388);
            output.writeLengthPrefix((int) (65536.0 - alpha * 655.36));
        }
    }

    private void writeGradientStops(Color[] theColor, float[] thePosition)
            throws IOException {
        // The count is written twice, then an element size of 8 that matches 4 color bytes plus a
        // 4-byte position. The first position is forced to 0 and the others are 16.16 fractions,
        // so 0.5 gives 32768.
        int iStop = theColor.length;
        output.writeMark(iStop);
        output.writeMark(iStop);
        output.writeMark(8);
        for (int i = 0; i < iStop; i++) {
            writeColor(theColor[i], null, -1, true);
            if (i == 0) {
                output.writeLengthPrefix(0);
            } else {
                output.writeLengthPrefix((int) (thePosition[i] * 65536.0F));
            }
        }
    }

    /**
     * Writes the gradient shading properties and prepares the gradient stops.
     */
    public void writeFillStyle(int fillProp, AttrTable table, int row, int lib)
            throws IOException {
        // With neither a preset direction nor a variant, gradient type 0 writes its angle and
        // other types write focus records chosen by type and focus. With presets, fixed values per
        // direction and variant are used. The stop arrays are then built for the trailing data.
        int ddirection = CellAttributes3.getGradientDirection(table, row, lib);
        int ptenr = CellAttributes3.getGradientVariant(table, row, lib);
        int gradientType = CellAttributes3.getGradientType(table, row, lib);
        int focus = CellAttributes3.getGradientFocus(table, row, lib);
        int angle = CellAttributes3.getGradientAngle(table, row, lib);
        if (ddirection <= 0 && ptenr <= 0) {
            if (gradientType == 0) {
                // Angle 90 is the default. Any other angle is stored as (450 - angle) in 16.16, so
                // 45 gives 405 * 65536 = 26542080.
                if (angle != 90) {
                    output.writeMark(395);
                    output.writeLengthPrefix((450 - angle) * 65536);
                }
                output.writeMark(396);
                output.writeLengthPrefix(100);
            } else if (gradientType != 1 && gradientType != 2) {
                if (gradientType == 3) {
                    output.writeMark(396);
                    output.writeLengthPrefix(100);
                    output.writeMark(397);
                    output.writeLengthPrefix(32768);
                    output.writeMark(398);
                    output.writeLengthPrefix(32768);
                    output.writeMark(399);
                    output.writeLengthPrefix(32768);
                    output.writeMark(400);
                    output.writeLengthPrefix(32768);
                } else {
                    output.writeMark(396);
                    output.writeLengthPrefix(100);
                }
            } else if (focus == 4) {
                output.writeMark(396);
                output.writeLengthPrefix(100);
                output.writeMark(397);
                output.writeLengthPrefix(65536);
                output.writeMark(398);
                output.writeLengthPrefix(65536);
                output.writeMark(399);
                output.writeLengthPrefix(65536);
                output.writeMark(400);
                output.writeLengthPrefix(65536);
            } else if (focus == 5) {
                output.writeMark(396);
                output.writeLengthPrefix(100);
                output.writeMark(398);
                output.writeLengthPrefix(65536);
                output.writeMark(400);
                output.writeLengthPrefix(65536);
            } else if (focus == 6) {
                output.writeMark(396);
                output.writeLengthPrefix(100);
                output.writeMark(397);
                output.writeLengthPrefix(32768);
                output.writeMark(398);
                output.writeLengthPrefix(32768);
                output.writeMark(399);
                output.writeLengthPrefix(32768);
                output.writeMark(400);
                output.writeLengthPrefix(32768);
            } else if (focus == 7) {
                output.writeMark(396);
                output.writeLengthPrefix(100);
                output.writeMark(397);
                output.writeLengthPrefix(65536);
                output.writeMark(399);
                output.writeLengthPrefix(65536);
            } else {
                output.writeMark(396);
                output.writeLengthPrefix(100);
            }
        } else {
            // Preset directions 1 to 3 each write a fixed angle.
            if (ddirection == 1 || ddirection == 2 || ddirection == 3) {
                if (ddirection == 1) {
                    output.writeMark(395);
                    output.writeInt(42751);
                } else if (ddirection == 2) {
                    output.writeMark(395);
                    output.writeInt(31231);
                } else if (ddirection == 3) {
                    output.writeMark(395);
                    output.writeInt(54271);
                }
            }
            // For directions other than 4 and 5, the variant picks the focus value. Variant 0
            // writes unless the direction is 3, variant 1 only for direction 3, and variants 2 and
            // 3 swap their values for direction 0.
            if (ddirection != 4 && ddirection != 5) {
                if (ptenr == 0) {
                    if (ddirection != 3) {
                        output.writeMark(396);
                        output.writeInt(1677721600);
                    }
                } else if (ptenr == 1) {
                    if (ddirection == 3) {
                        output.writeMark(396);
                        output.writeInt(1677721600);
                    }
                } else if (ptenr == 2) {
                    output.writeMark(396);
                    if (ddirection == 0) {
                        output.writeInt(838860800);
                    } else {
                        output.writeInt(-822083585);
                    }
                } else if (ptenr == 3) {
                    output.writeMark(396);
                    if (ddirection == 0) {
                        output.writeInt(-822083585);
                    } else {
                        output.writeInt(838860800);
                    }
                }
            } else if (ddirection == 4 || ddirection == 5 && (ptenr == 0 || ptenr == 2)) {
                output.writeMark(396);
                output.writeLengthPrefix(100);
            }
            // Direction 4 writes corner records that depend on the variant; direction 5 writes all
            // four at one fixed value.
            if (ddirection == 4) {
                if (ptenr == 1) {
                    output.writeMark(397);
                    output.writeInt(256);
                    output.writeMark(399);
                    output.writeInt(256);
                } else if (ptenr == 2) {
                    output.writeMark(398);
                    output.writeInt(256);
                    output.writeMark(400);
                    output.writeInt(256);
                } else if (ptenr == 3) {
                    output.writeMark(397);
                    output.writeInt(256);
                    output.writeMark(398);
                    output.writeInt(256);
                    output.writeMark(399);
                    output.writeInt(256);
                    output.writeMark(400);
                    output.writeInt(256);
                }
            } else if (ddirection == 5) {
                output.writeMark(397);
                output.writeInt(8388608);
                output.writeMark(398);
                output.writeInt(8388608);
                output.writeMark(399);
                output.writeInt(8388608);
                output.writeMark(400);
                output.writeInt(8388608);
            }
        }
        // Kind 2 adds two fixed records.
        if (kind == 2) {
            output.writeMark(403);
            output.writeInt(-1902146816);
            output.writeMark(404);
            output.writeInt(-558012416);
        }
        // Stop colors are resolved with the kind 2 document palette when there is one, otherwise
        // with the application palette.
        ColorPalette cm = null;
        int[] colorMap = null;
        if (kind == 2 && document != null) {
            cm = document.getColorTable();
            colorMap = document.getColorMap();
        }
        if (cm == null) {
            cm = AppContext2.findContext(null).getColorPalette();
        }
        gradientColors = CellAttributes3.getStopColors(table, row, lib, cm, colorMap);
        gradientStops = CellAttributes3.getStopPositions(table, row, lib);
        if (gradientStops != null && gradientColors != null) {
            // With one color more than positions, the positions are widths: widths 0.3 and 0.7 for
            // three colors become 0, 0.3 and 1.0.
            if (gradientColors.length == gradientStops.length + 1) {
                // relative stop widths are turned into absolute positions
                float[] pos = new float[gradientColors.length];
                pos[0] = 0.0F;
                float t = 0.0F;
                int iEnd = gradientStops.length;
                for (int i = 0; i < iEnd; i++) {
                    pos[i + 1] = gradientStops[i] + t;
                    t += gradientStops[i];
                }
                gradientStops = pos;
            } else if (gradientColors.length == gradientStops.length && gradientStops[0] != 0.0F) {
                int end = gradientColors.length - 1;
                for (int i = 0; i < end; i++) {
                    for (int j = i + 1; j < end; j++) {
                        if (gradientStops[i] > gradientStops[j]) {
                            float ooi = gradientStops[i];
                            gradientStops[i] = gradientStops[j];
                            gradientStops[j] = ooi;
                            Color c = gradientColors[i];
                            gradientColors[i] = gradientColors[j];
                            gradientColors[j] = c;
                        }
                    }
                }
                if (gradientStops[0] != 0.0F) {
                    float[] pos = new float[gradientStops.length + 1];
                    System.arraycopy(gradientStops, 0, pos, 1, gradientStops.length);
                    pos[0] = 0.0F;
                    gradientStops = pos;
                    Color[] colors = new Color[gradientColors.length + 1];
                    System.arraycopy(gradientColors, 0, colors, 1, gradientColors.length);
                    colors[0] = gradientColors[0];
                    gradientColors = colors;
                }
            }
        }
        // Multi-stop fills with more than two matched stops write a rotation value: 136 below
        // rotation 100, otherwise rotation - 100 + 136. They also write the stop list's length, 6
        // header bytes plus 8 per stop, which writeFillText or writeFillRecord then appends.
        if (fillProp == 2 && gradientColors != null && gradientStops != null
                && gradientColors.length == gradientStops.length && gradientColors.length > 2) {
            output.writeMark(406);
            int rotation = CellAttributes3.getGradientRotation(table, row, lib);
            if (rotation >= 100) {
                output.writeLengthPrefix(rotation - 100 + 136);
            } else {
                output.writeLengthPrefix(136);
            }
            output.writeMark(49559);
            output.writeLengthPrefix(6 + gradientColors.length * 8);
        }
        // Two-color gradients write fixed flags; multi-stop gradients write a value chosen by
        // whether the rotation is -1.
        if (fillProp == 0) {
            output.writeMark(412);
            output.writeInt(184549440);
        } else if (fillProp == 2 && gradientColors != null && gradientColors.length > 2) {
            output.writeMark(412);
            if (CellAttributes3.getGradientRotation(table, row, lib) == -1) {
                output.writeLengthPrefix(1073741827);
            } else {
                output.writeLengthPrefix(0);
            }
        }
    }

    /**
     * Builds a PictureWriter for the texture, pattern or picture. Inline (solid) it embeds the
     * picture data directly; otherwise it references the picture by blip id and registers it. An
     * empty texture image or picture clears linkText and writes nothing.
     */
    private void writeFillBitmap(int style, AttrTable table, int row, int lib,
            boolean solid) throws IOException {
        PictureWriter bitmapWrite = new PictureWriter(recordContext);
        bitmapWrite.setContext(shapeState);
        // hasTimestamps follows the inline flag and is cleared again after the inline write.
        bitmapWrite.hasTimestamps = solid;
        if (style == 1) {
            linkText = CellAttributes3.getTextureName(table, row, lib);
            int code = CellAttributes3.getGradientVariant(table, row, lib);
            // Variant codes of 32 and above use the stored texture image; lower codes select a
            // built-in texture.
            if (code >= 32) {
                ImageObject2 source = CellAttributes3.getTextureImage(table, row, lib);
                if (TemplateHelper.getDataSize(source, 3) <= 0L) {
                    linkText = null;
                    return;
                }
                bitmapWrite.initFromSource(source, kind, 5, !solid);
            } else {
                bitmapWrite.initFromTexture(code, kind, 2, !solid);
            }
        } else if (style == 2) {
            int seed = CellAttributes2.getPatternIndex(table, row, lib);
            linkText = BitFlags.lookupName(PatternFills.patternFillNames, seed);
            bitmapWrite.initFromIndex(seed, kind, !solid);
        } else {
            ImageObject2 filedf = CellAttributes3.getPictureImage(table, row, lib);
            if (TemplateHelper.getDataSize(filedf, 3) <= 0L) {
                linkText = null;
                return;
            }
            linkText = filedf.getName();
            bitmapWrite.initFromSource(filedf, kind, 5, !solid);
        }
        // The inline form reserves 4 bytes for the data size, writes the data, and patches the
        // size with the measured length. The name record carries length 0 and linkText is cleared,
        // so no name follows here or in writeFillText.
        if (solid) {
            output.writeMark(49542);
            int sizePosition = output.available();
            output.writeZeros(4);
            if (linkText != null && linkText.length() != 0) {
                output.writeMark(49543);
                if (solid) {
                    output.writeLengthPrefix(0);
                    linkText = null;
                } else {
                    output.writeLengthPrefix((linkText.length() + 1) * 2);
                }
            }
            output.writeMark(447);
            output.writeInt(469769984);
            int dataStart = output.available();
            bitmapWrite.writeData(output, false);
            int param = output.available() - dataStart;
            output.writeIntAt(sizePosition, param);
            byteCount += param;
            if (linkText != null && linkText.length() != 0) {
                output.writeUtf(linkText);
                output.writeZeros(4);
                byteCount += (linkText.length() + 1) * 2;
            }
            // Textures and pictures add a fixed block of records after their data.
            if (style == 1 || style == 3) {
                output.writeMark(179);
                output.writeMark(61730);
                output.writeLengthPrefix(66);
                output.writeMark(414);
                output.writeLengthPrefix(65535);
                output.writeMark(415);
                output.writeLengthPrefix(65535);
                output.writeMark(416);
                output.writeLengthPrefix(536870912);
                output.writeMark(49569);
                output.writeLengthPrefix(0);
                output.writeMark(418);
                output.writeLengthPrefix(65535);
                output.writeMark(419);
                output.writeLengthPrefix(65535);
                output.writeMark(420);
                output.writeLengthPrefix(536870912);
                output.writeMark(49573);
                output.writeLengthPrefix(0);
                output.writeMark(422);
                output.writeLengthPrefix(65535);
                output.writeMark(423);
                output.writeLengthPrefix(65535);
                output.writeMark(447);
                output.writeInt(469769984);
            }
            bitmapWrite.hasTimestamps = false;
        } else {
            // The referenced form takes a blip id like other pictures. With a fixed blip id the
            // existing picture is reused and not registered again.
            int param = recordContext.getBlipCount();
            if (recordContext.getFixedBlipId() != -1) {
                param = recordContext.getFixedBlipId();
            } else {
                param++;
                recordContext.setBlipCount(param);
            }
            output.writeMark(16774);
            output.writeLengthPrefix(param);
            if (linkText != null && linkText.length() != 0) {
                output.writeMark(49543);
                output.writeLengthPrefix((linkText.length() + 1) * 2);
            }
            if (recordContext.getFixedBlipId() == -1) {
                registerPicture(kind, recordContext, sink, bitmapWrite);
            }
        }
    }

    protected static void registerPicture(byte documentType, PaintState recordContext,
            WriteBuffer buffer, PictureWriter writer) {
        // Kinds 1, 2 and 3 add the picture's file header to the context's blip list, kind 103
        // queues the writer itself in the buffer, and other kinds drop it.
        if (documentType != 2 && documentType != 1 && documentType != 3) {
            if (documentType == 103) {
                buffer.records.add(writer);
            }
        } else {
            recordContext.getBlips().add(writer.getFileHeader());
        }
    }

    /**
     * The line color comes from the line-other library at the fill row, while width, dash, arrows,
     * join and cap come from the line library and row. A visible line writes the full set; an
     * invisible one writes a width and a flags value.
     */
    private void writeLineAttributes() throws IOException {
        AttrTable table = shape.getCellObjectSheet().getBinder().getAttrTable();
        int col = shape.getLineAttLib();
        int row = shape.getLineAttRow();
        int other = shape.getLineOtherLib();
        int borderRow = shape.getFillAttRow();
        if (CellAttributes3.isFillVisible(table, borderRow, other)) {
            // Object type 11 keeps a visible line only for kind 2 placeholders of types 4 and 11.
            // Otherwise it writes the fixed no-line record and stops.
            if (shape != null && shape.getObjectType() == 11) {
                if (kind != 2) {
                    output.writeShort(65281);
                    output.writeInt(2048);
                    return;
                }
                int placeHolderType = shape.getPlaceHolderType();
                if (placeHolderType != 4 && placeHolderType != 11) {
                    output.writeShort(65281);
                    output.writeInt(2048);
                    return;
                }
            }
            int level = CellAttributes3.getFillType(table, borderRow, other);
            if (level == -1) {
                output.writeShort(49153);
                boolean isBackColor = CellAttributes3.isAutoFill(table, borderRow, other);
                // A kind 2 auto color writes a fixed scheme reference. Otherwise auto uses the
                // default line color, and a brush scheme resolves to RGB as in writeFillColor.
                if (kind == 2 && isBackColor) {
                    output.writeLengthPrefix(134217729);
                } else {
                    Color b;
                    if (isBackColor) {
                        b = ColorUtil.DEFAULT_LINE_COLOR;
                    } else {
                        b = CellAttributes3.getColor(table, borderRow, other);
                    }
                    int colord = CellAttributes3.getSchemeColorIndex(table, borderRow, other);
                    ColorScheme em = AttrStyleApplier.getBrushAt(table, borderRow, other);
                    if (em != null) {
                        ColorPalette cm = null;
                        int[] ms = null;
                        if (kind == 2 && document != null) {
                            cm = document.getColorTable();
                            ms = document.getColorMap();
                        }
                        if (cm == null) {
                            cm = AppContext2.findContext(null).getColorPalette();
                        }
                        b = ColorUtil2.toColor(ColorUtil2.resolveColorRgb(colord, em, cm, ms));
                        colord = -1;
                    }
                    writeColorRef(b, ColorUtil.DEFAULT_LINE_COLOR, colord);
                }
                int transparency = CellAttributes3.getTransparency(table, borderRow, other);
                // Transparency from 1 to 100 percent becomes opacity with a factor of 655: 40
                // gives 60 * 655 = 39300.
                if (transparency > 0 && transparency <= 100) {
                    output.writeShort(49409);
                    output.writeLengthPrefix((100 - transparency) * 655);
                }
            } else if (level == 2) {
                // A patterned line writes both colors, a value of 1 and a pattern picture with its
                // blip id; the picture is registered unless a fixed id is in use.
                output.writeShort(49153);
                Color fg = CellAttributes3.getPrimaryColor(table, borderRow, other);
                int fgIndex = CellAttributes3.getPrimaryColorIndex(table, borderRow, other);
                writeColorRef(fg, ColorUtil.DEFAULT_LINE_COLOR, fgIndex);
                output.writeShort(49665);
                Color bg = CellAttributes3.getSecondaryColor(table, borderRow, other);
                int bgIndex = CellAttributes3.getSecondaryColorIndex(table, borderRow, other);
                writeColorRef(bg, ColorUtil.DEFAULT_FILL_COLOR, bgIndex);
                output.writeShort(50177);
                output.writeLengthPrefix(1);
                PictureWriter patternWriter = new PictureWriter(recordContext);
                patternWriter.setContext(shapeState);
                patternWriter.initFromIndex(CellAttributes2.getPatternIndex(table, borderRow, other), kind, true);
                int blipId = recordContext.getBlipCount();
                if (recordContext.getFixedBlipId() != -1) {
                    blipId = recordContext.getFixedBlipId();
                } else {
                    blipId++;
                    recordContext.setBlipCount(blipId);
                }
                output.writeShort(50497);
                output.writeLengthPrefix(blipId);
                if (recordContext.getFixedBlipId() == -1) {
                    registerPicture(kind, recordContext, sink, patternWriter);
                }
            }
            // Width is scaled by 12700, and ink curves with points use a third of it: 3 gives
            // 38100 and then 12700.
            int width = (int) (ShapeBorderAttributes.getWidth(table, row, col) * 12700.0F);
            if (shape.isInkMark()) {
                CurveLine inkLine = (CurveLine) shape.getShapeByPointer();
                double[] inkPoints = inkLine.getInkPoints();
                if (inkLine.isInk() && inkPoints != null && inkPoints.length > 0) {
                    width /= 3;
                }
            }
            output.writeShort(51969);
            output.writeLengthPrefix(width);
            output.writeShort(52481);
            output.writeLengthPrefix(ShapeBorderAttributes.getCompoundType(table, row, col));
            // Dash types map to stored values: 1 and 2 to 2, 3 to 6, 4 to 8, 5 to 7, 6 to 9, 7 to
            // 10, and anything else to 0. Dash type 1 also forces a cap value of 0 below.
            int beginShape = ShapeBorderAttributes.getDashType(table, row, col);
            int s0;
            switch (beginShape) {
                case 1:
                    s0 = 2;
                    break;
                case 2:
                    s0 = 2;
                    break;
                case 3:
                    s0 = 6;
                    break;
                case 4:
                    s0 = 8;
                    break;
                case 5:
                    s0 = 7;
                    break;
                case 6:
                    s0 = 9;
                    break;
                case 7:
                    s0 = 10;
                    break;
                default:
                    s0 = 0;
                    break;
            }
            output.writeShort(52737);
            output.writeLengthPrefix(s0);
            // Arrow heads are written only for object types 1 and 21 whose geometry allows arrows.
            // Negative styles count as 0, and styles map 0 to 0, 1 to 1, 2 to 5, 3 to 2, 4 to 3,
            // and anything higher to 4.
            if (shape.getObjectType() == 1 || shape.getObjectType() == 21) {
                IBaseShape objShape = shape.getShapeByPointer();
                if (objShape.isArrowOK()) {
                    int beginStyle = objShape.getBeginArrowStyle();
                    int endShape = objShape.getEndArrowStyle();
                    if (beginStyle < 0) {
                        beginStyle = 0;
                    }
                    if (endShape < 0) {
                        endShape = 0;
                    }
                    int beginArrow;
                    switch (beginStyle) {
                        case 0:
                            beginArrow = 0;
                            break;
                        case 1:
                            beginArrow = 1;
                            break;
                        case 2:
                            beginArrow = 5;
                            break;
                        case 3:
                            beginArrow = 2;
                            break;
                        case 4:
                            beginArrow = 3;
                            break;
                        default:
                            beginArrow = 4;
                            break;
                    }
                    int endArrow;
                    switch (endShape) {
                        case 0:
                            endArrow = 0;
                            break;
                        case 1:
                            endArrow = 1;
                            break;
                        case 2:
                            endArrow = 5;
                            break;
                        case 3:
                            endArrow = 2;
                            break;
                        case 4:
                            endArrow = 3;
                            break;
                        default:
                            endArrow = 4;
                            break;
                    }
                    int type = shape.getShapeType();
                    // these shape types draw from end to start, so the arrow heads swap sides
                    boolean flip = type >= 47 && type <= 49 || type == 85 || type == 87;
                    if (flip) {
                        int t = beginArrow;
                        beginArrow = endArrow;
                        endArrow = t;
                    }
                    output.writeShort(53249);
                    output.writeLengthPrefix(beginArrow);
                    output.writeShort(53505);
                    output.writeLengthPrefix(endArrow);
                    // Each arrow size is split into its quotient and remainder by 3, so size 7
                    // writes 2 and 1. When the ends are swapped, each size is taken from the
                    // opposite end as well.
                    if (beginArrow != 0) {
                        int n9 = flip ? objShape.getEndArrowSize() : objShape.getBeginArrowSize();
                        int m9 = n9 / 3;
                        int r9 = n9 % 3;
                        output.writeShort(53761);
                        output.writeLengthPrefix(m9);
                        output.writeShort(54017);
                        output.writeLengthPrefix(r9);
                    }
                    if (endArrow != 0) {
                        int n9 = flip ? objShape.getBeginArrowSize() : objShape.getEndArrowSize();
                        int m9 = n9 / 3;
                        int r9 = n9 % 3;
                        output.writeShort(54273);
                        output.writeLengthPrefix(m9);
                        output.writeShort(54529);
                        output.writeLengthPrefix(r9);
                    }
                }
            }
            // Join 0 writes 1, join 1 writes 2, join 2 writes 0, and other joins write nothing.
            int joinType = ShapeBorderAttributes.getJoinType(table, row, col);
            if (joinType == 0) {
                output.writeShort(54785);
                output.writeLengthPrefix(1);
            } else if (joinType == 1) {
                output.writeShort(54785);
                output.writeLengthPrefix(2);
            } else if (joinType == 2) {
                output.writeShort(54785);
                output.writeLengthPrefix(0);
            }
            // Cap 1 or dash type 1 writes 0, cap 2 writes 1, and other caps write nothing.
            int capType = ShapeBorderAttributes.getCapType(table, row, col);
            if (capType != 1 && beginShape != 1) {
                if (capType == 2) {
                    output.writeShort(55041);
                    output.writeLengthPrefix(1);
                }
            } else {
                output.writeShort(55041);
                output.writeLengthPrefix(0);
            }
            output.writeShort(65281);
            IBaseShape object = shape.getShapeByPointer();
            int placeHolderType = shape.getPlaceHolderType();
            // The closing flags differ for kind 2 placeholders 4 and 11, for geometry that allows
            // arrows, and for everything else.
            if (kind == 2 && (placeHolderType == 4 || placeHolderType == 11)) {
                output.writeInt(150997248);
            } else if (object != null && object.isArrowOK()) {
                output.writeInt(402659328);
            } else {
                output.writeInt(134219776);
            }
        } else {
            // An invisible line still writes a width. When none is set it uses 9525, which is 0.75
            // times the 12700 factor.
            int width = (int) (ShapeBorderAttributes.getWidth(table, row, col) * 12700.0F);
            if (width <= 0) {
                width = 9525;
            }
            output.writeShort(51969);
            output.writeLengthPrefix(width);
            if (ObjectRenderUtil.hasNoLine(shapeType)) {
                output.writeShort(65281);
                output.writeInt(2048);
            } else {
                output.writeShort(65281);
                int in99;
                // For kind 2 the value depends on the placeholder. 589825 goes to an empty
                // placeholder of type 1 to 35, a filled one of type 1 to 11, type 12 in a master
                // view with visible placeholders, or type 19 whose text is empty in view type 2.
                // Other kind 2 shapes and every other kind get 524288.
                if (kind == 2 && shape != null) {
                    int placeHolderType = shape.getPlaceHolderType();
                    SolidContentInterface content = shape.getDataByPointer();
                    if (content != null && content.hasContent() || placeHolderType <= 0
                            || placeHolderType >= 36) {
                        if (placeHolderType != 6 && placeHolderType != 8 && placeHolderType != 9
                                && placeHolderType != 7 && placeHolderType != 5 && placeHolderType != 1
                                && placeHolderType != 2 && placeHolderType != 10 && placeHolderType != 3
                                && placeHolderType != 11 && placeHolderType != 4) {
                            if (placeHolderType == 12 && document.isMasterView()
                                    && ((ShapeCollection) document).getSettings().isPlaceholderVisible()) {
                                in99 = 589825;
                            } else if (placeHolderType == 19 && content != null
                                    && content.getContentType() == 7) {
                                // an empty text body is checked in the second view type
                                TextContent em = (TextContent) content;
                                byte type0 = em.getViewType();
                                // The view type is switched only for this check and restored right
                                // after it.
                                em.setViewType((byte) 2);
                                if (!content.hasContent()) {
                                    in99 = 589825;
                                } else {
                                    in99 = 524288;
                                }
                                em.setViewType(type0);
                            } else {
                                in99 = 524288;
                            }
                        } else {
                            in99 = 589825;
                        }
                    } else {
                        in99 = 589825;
                    }
                } else {
                    in99 = 524288;
                }
                output.writeLengthPrefix(in99);
            }
        }
    }

    /**
     * Writes shadow properties.
     *
     * @throws IOException if the shadow cannot be written
     */
    public void writeShadow() throws IOException {
        // A shadow type of Integer.MAX_VALUE takes the preset path in writeShadowAlt. Other types
        // write color, offsets, matrix and origin from the list-format attributes.
        AttrTable table = shape.getCellObjectSheet().getBinder().getAttrTable();
        int lib = shape.getShadowAttLib();
        int row = shape.getShadowAttRow();
        int shadowType = ShadowAttributes.getShadowType(table, row, lib);
        if (shadowType == Integer.MAX_VALUE) {
            writeShadowAlt(table, lib, row);
        } else {
            int alpha = ListFormatUtil.getOpacity(table, row, lib);
            Color color = ListFormatUtil.getColor(table, row, lib);
            int x = (int) ListFormatUtil.getOffsetX(table, row, lib);
            int y = (int) ListFormatUtil.getOffsetY(table, row, lib);
            // Type 0 with no offset writes only its color, half opacity when alpha is 128, zero
            // offsets and, when enabled, a flags record. It then returns before the shared closing
            // flags.
            if (shadowType == 0 && x == 0 && y == 0) {
                output.writeShort(258);
                int newIndex = ListFormatUtil.getColorIndex(table, row, lib);
                writeColorRef(color, ColorUtil.DEFAULT_SHADOW_COLOR, newIndex);
                if (alpha == 128) {
                    output.writeShort(1026);
                    output.writeLengthPrefix(32768);
                }
                output.writeShort(1282);
                output.writeLengthPrefix(x);
                output.writeShort(1538);
                output.writeLengthPrefix(y);
                if (CellAttributes.isEnabled(table, row, lib)) {
                    output.writeMark(575);
                    if (ListFormatUtil.isObscured(table, row, lib)) {
                        output.writeInt(50332416);
                    } else {
                        output.writeInt(33554944);
                    }
                }
                return;
            }
            output.writeShort(2);
            output.writeLengthPrefix(shadowType);
            output.writeShort(258);
            int newIndex = ListFormatUtil.getColorIndex(table, row, lib);
            writeColorRef(color, ColorUtil.DEFAULT_SHADOW_COLOR, newIndex);
            int objType = ListFormatUtil.getPresetType(table, row, lib);
            if (objType == 12 || objType == 16 || objType == 17) {
                output.writeShort(514);
                output.writeInt(-217881072);
            }
            if (alpha == 128) {
                output.writeShort(1026);
                output.writeLengthPrefix(32768);
            }
            // Offsets are whole units times 12700, so 3 gives 38100. The second offsets follow
            // only when non-zero.
            output.writeShort(1282);
            output.writeLengthPrefix(x * 12700);
            output.writeShort(1538);
            output.writeLengthPrefix(y * 12700);
            int secondX = (int) ListFormatUtil.getSecondOffsetX(table, row, lib);
            if (secondX != 0) {
                output.writeShort(1794);
                output.writeLengthPrefix(secondX * 12700);
            }
            int secondY = (int) ListFormatUtil.getSecondOffsetY(table, row, lib);
            if (secondY != 0) {
                output.writeShort(2050);
                output.writeLengthPrefix(secondY * 12700);
            }
            // Type 2 always writes the first scale entry and writes the other five only when
            // non-zero, each through toFixedPoint.
            if (shadowType == 2) {
                float[] matrix = ListFormatUtil.getScaleMatrix(table, row, lib);
                output.writeShort(2306);
                output.writeLengthPrefix(toFixedPoint(matrix[0]));
                if (matrix[1] != 0.0F) {
                    output.writeShort(2562);
                    output.writeLengthPrefix(toFixedPoint(matrix[1]));
                }
                if (matrix[2] != 0.0F) {
                    output.writeShort(2818);
                    output.writeLengthPrefix(toFixedPoint(matrix[2]));
                }
                if (matrix[3] != 0.0F) {
                    output.writeShort(3074);
                    output.writeLengthPrefix(toFixedPoint(matrix[3]));
                }
                if (matrix[4] != 0.0F) {
                    output.writeShort(3330);
                    output.writeLengthPrefix(toFixedPoint(matrix[4]));
                }
                if (matrix[5] != 0.0F) {
                    output.writeShort(3586);
                    output.writeLengthPrefix(toFixedPoint(matrix[5]));
                }
            }
            // Origins are 16.16 fractions, so 0.5 gives 32768.
            float f = ListFormatUtil.getOriginX(table, row, lib);
            if (f != 0.0F) {
                output.writeShort(4098);
                output.writeLengthPrefix((int) (f * 65536.0F));
            }
            f = ListFormatUtil.getOriginY(table, row, lib);
            if (f != 0.0F) {
                output.writeShort(4354);
                output.writeLengthPrefix((int) (f * 65536.0F));
            }
        }
        // These closing flags follow both the preset path and the full path: enabled and obscured,
        // enabled only, or disabled. Kind 2 placeholders of type 4 also set bits 0 and 16.
        output.writeMark(575);
        int flags;
        if (CellAttributes.isEnabled(table, row, lib)) {
            if (ListFormatUtil.isObscured(table, row, lib)) {
                flags = 196611;
            } else {
                flags = 131074;
            }
        } else {
            flags = 131072;
        }
        if (kind == 2 && shape.getPlaceHolderType() == 4) {
            flags = BitFlags.setBit(BitFlags.setBit(flags, 0, true), 16, true);
        }
        output.writeLengthPrefix(flags);
    }

    /**
     * Maps 0.5, -0.5 and -1 to their 16.16 values and 0 to 65536; any other value is truncated to
     * an int without scaling.
     */
    private int toFixedPoint(float f) {
        if (f == 0.5) {
            return 32768;
        }
        if (f == -0.5) {
            return -32768;
        }
        if (f == -1.0F) {
            return -65536;
        }
        if (f == 0.0F) {
            return 65536;
        }
        return (int) f;
    }

    /**
     * Preset shadows take their offsets and transforms from ObjectLayouter's definition for the
     * preset, blur and spread. Preset 20 writes nothing.
     */
    private void writeShadowAlt(AttrTable table, int lib, int row) throws IOException {
        int shadowType = ListFormatUtil.getPresetType(table, row, lib);
        if (shadowType == 20) {
            return;
        }
        int alpha = ListFormatUtil.getOpacity(table, row, lib);
        Color color = ListFormatUtil.getColor(table, row, lib);
        int blur = ListFormatUtil.getBlur(table, row, lib);
        int spread = ListFormatUtil.getSpread(table, row, lib);
        // An opaque preset 13 with no blur or spread writes only its color and, when enabled, the
        // flags record.
        if (shadowType == 13 && alpha == 255 && blur == 0 && spread == 0) {
            output.writeShort(258);
            int newIndex = ListFormatUtil.getColorIndex(table, row, lib);
            // Kind 2 with neither a color nor an index falls back to scheme index 2.
            if (kind == 2 && color == null && newIndex == -1) {
                newIndex = 2;
            }
            writeColorRef(color, ColorUtil.DEFAULT_SHADOW_COLOR, newIndex);
            if (alpha == 128) {
                output.writeShort(1026);
                output.writeLengthPrefix(32768);
            }
            if (CellAttributes.isEnabled(table, row, lib)) {
                output.writeMark(575);
                if (ListFormatUtil.isObscured(table, row, lib)) {
                    output.writeInt(50332416);
                } else {
                    output.writeInt(33554944);
                }
            }
            return;
        }
        int[] shadowDef = ObjectLayouter.getShadowDefinition(shadowType, blur, spread);
        // Presets other than 10, 11, 14, 15 and 18 take their origin from the attributes in 16.16,
        // negated for preset 8. For example, 0.5 gives 32768, or -32768 for preset 8.
        if (shadowType != 10 && shadowType != 11 && shadowType != 14 && shadowType != 15 && shadowType != 18) {
            float originX = ListFormatUtil.getOriginXRatio(table, row, lib);
            float originY = ListFormatUtil.getOriginYRatio(table, row, lib);
            shadowDef[11] = Math.round(shadowType == 8 ? originX * -65536.0F : originX * 65536.0F);
            shadowDef[12] = Math.round(shadowType == 8 ? originY * -65536.0F : originY * 65536.0F);
        }
        // Word art with a scale of 0.5 overrides three of the transform entries.
        if (shape.getObjectType() == 2 && ListFormatUtil.getScale(table, row, lib) == 0.5) {
            shadowDef[6] = 46340;
            shadowDef[8] = 32768;
            shadowDef[10] = -8;
        }
        output.writeShort(2);
        output.writeLengthPrefix(shadowDef[0]);
        output.writeShort(258);
        int newIndex = ListFormatUtil.getColorIndex(table, row, lib);
        if (kind == 2 && color == null && newIndex == -1) {
            newIndex = 2;
        }
        writeColorRef(color, ColorUtil.DEFAULT_SHADOW_COLOR, newIndex);
        if (shadowType == 12 || shadowType == 16 || shadowType == 17) {
            output.writeShort(514);
            output.writeInt(-217881072);
        }
        // A partial alpha is scaled from 0 to 255 into 16.16, so 128 gives 32896.
        if (alpha < 255 && alpha > 0) {
            output.writeShort(1026);
            output.writeLengthPrefix((int) (alpha * 65536 / 255.0F));
        }
        // Definition entries 1 and 2 are offsets scaled by 12700. Entries 3 and 4 are scaled by
        // 25400, and entries 5 to 12 are written as stored; all of these are written only when
        // non-zero.
        output.writeShort(1282);
        output.writeLengthPrefix(shadowDef[1] * 12700);
        output.writeShort(1538);
        output.writeLengthPrefix(shadowDef[2] * 12700);
        if (shadowDef[3] != 0) {
            output.writeShort(1794);
            output.writeLengthPrefix(shadowDef[3] * 25400);
        }
        if (shadowDef[4] != 0) {
            output.writeShort(2050);
            output.writeLengthPrefix(shadowDef[4] * 25400);
        }
        if (shadowDef[5] != 0) {
            output.writeShort(2306);
            output.writeLengthPrefix(shadowDef[5]);
        }
        if (shadowDef[6] != 0) {
            output.writeShort(2562);
            output.writeLengthPrefix(shadowDef[6]);
        }
        if (shadowDef[7] != 0) {
            output.writeShort(2818);
            output.writeLengthPrefix(shadowDef[7]);
        }
        if (shadowDef[8] != 0) {
            output.writeShort(3074);
            output.writeLengthPrefix(shadowDef[8]);
        }
        if (shadowDef[9] != 0) {
            output.writeShort(3330);
            output.writeLengthPrefix(shadowDef[9]);
        }
        if (shadowDef[10] != 0) {
            output.writeShort(3586);
            output.writeLengthPrefix(shadowDef[10]);
        }
        if (shadowDef[11] != 0) {
            output.writeShort(4098);
            output.writeLengthPrefix(shadowDef[11]);
        }
        if (shadowDef[12] != 0) {
            output.writeShort(4354);
            output.writeLengthPrefix(shadowDef[12]);
        }
    }

    /**
     * Writes 3D properties.
     *
     * @throws IOException if the 3D properties cannot be written
     */
    public void write3D() throws IOException {
        // 3D is written only when enabled. Style, depth, extrusion color, rotation, skew and
        // lighting each become records, and most are left out at their default value.
        AttrTable table = shape.getCellObjectSheet().getBinder().getAttrTable();
        int threeDAttIndex = shape.getThreeDAttLib();
        int threeDAttRow = shape.getThreeDAttRow();
        byte show3d = (byte) (CellAttributes2.isEnabledAt(table, threeDAttRow, threeDAttIndex) ? 1 : 0);
        if (show3d == 0) {
            return;
        }
        int value = CellAttributes.getStyle(table, threeDAttRow, threeDAttIndex);
        int contour = 0;
        int autoRotation = 0;
        // Style 0 turns on automatic rotation, style 2 writes one record, and style 3 writes two
        // and sets the contour bit.
        switch (value) {
            case 0:
                autoRotation = 1;
                break;
            case 2:
                output.writeMark(640);
                output.writeLengthPrefix(80000);
                break;
            case 3:
                output.writeMark(640);
                output.writeLengthPrefix(80000);
                output.writeMark(641);
                output.writeLengthPrefix(43712);
                contour = 1;
                break;
            default:
                break;
        }
        // Depth is scaled by 12700 and its sign picks the record: -2 writes 25400 to the first,
        // and 2 writes it to the second.
        int deep = (int) (CellAttributes.getDepth(table, threeDAttRow, threeDAttIndex) * 12700.0F);
        if (deep < 0) {
            output.writeMark(644);
            output.writeLengthPrefix(-deep);
        } else {
            output.writeMark(645);
            output.writeLengthPrefix(deep);
        }
        // For kind 2, scheme indices 0 to 7 are written as an index; otherwise an explicit color,
        // when there is one, is written as RGB.
        int iColorIndex = CellAttributes2.getExtrusionColorIndex(table, threeDAttRow, threeDAttIndex);
        if (iColorIndex >= 0 && iColorIndex <= 7 && kind == 2) {
            output.writeMark(647);
            writeColor(null, null, iColorIndex, false);
        } else {
            Color clr = CellAttributes2.getExtrusionColor(table, threeDAttRow, threeDAttIndex);
            if (clr != null) {
                output.writeMark(647);
                writeColor(clr, ColorUtil.DEFAULT_FILL_COLOR, -1, true);
            }
        }
        output.writeMark(703);
        // show3d is 1 at this point, so it adds 8, and the contour bit adds 4: with contour the
        // value is 786444.
        output.writeLengthPrefix(786432 + (show3d << 3) + (contour << 2));
        int light1 = (int) (CellAttributes2.getYRotation(table, threeDAttRow, threeDAttIndex) * 65536.0F);
        if (light1 != 0) {
            output.writeMark(704);
            output.writeLengthPrefix(light1);
        }
        // The X rotation is written negated.
        int light2 = (int) (CellAttributes2.getXRotation(table, threeDAttRow, threeDAttIndex) * 65536.0F);
        if (light2 != 0) {
            output.writeMark(705);
            output.writeLengthPrefix(-light2);
        }
        if (autoRotation == 1) {
            output.writeMark(713);
            output.writeLengthPrefix(1);
        }
        // Skew angles are degrees in 16.16. -8847360 is -135 and writes nothing. The cases are
        // -360, -90, -45, 0, 45, 90, 135 and 180, each setting some view and origin values, with
        // -1 meaning left out. Any other angle writes only the angle record.
        int angleX = (int) (CellAttributes2.getSkewAngle(table, threeDAttRow, threeDAttIndex) * 65536.0F);
        if (angleX != -8847360) {
            int viewX = -1;
            int viewY = -1;
            int originX = -1;
            int originY = -1;
            switch (angleX) {
                case -23592960:
                    viewX = -1250000;
                    viewY = 0;
                    originX = -32768;
                    originY = 0;
                    break;
                case -5898240:
                    viewX = 0;
                    originX = 0;
                    break;
                case -2949120:
                    viewX = -1250000;
                    originX = -32768;
                    break;
                case 0:
                    viewX = 0;
                    viewY = 0;
                    originX = 0;
                    originY = 0;
                    break;
                case 2949120:
                    viewX = -1250000;
                    viewY = 1250000;
                    originX = -32768;
                    originY = 32768;
                    break;
                case 5898240:
                    viewX = 0;
                    viewY = 1250000;
                    originX = 0;
                    originY = 32768;
                    break;
                case 8847360:
                    viewY = 1250000;
                    originY = 32768;
                    break;
                case 11796480:
                    viewY = 0;
                    originY = 0;
                    break;
                default:
                    break;
            }
            if (viewX != -1) {
                output.writeMark(715);
                output.writeLengthPrefix(viewX);
            }
            if (viewY != -1) {
                output.writeMark(716);
                output.writeLengthPrefix(viewY);
            }
            if (originX != -1) {
                output.writeMark(718);
                output.writeLengthPrefix(originX);
            }
            if (originY != -1) {
                output.writeMark(719);
                output.writeLengthPrefix(originY);
            }
            output.writeMark(720);
            output.writeLengthPrefix(angleX);
        }
        // A skew amount of 0.5, which is 32768 in 16.16, is the default and is left out.
        int angleY = (int) (CellAttributes2.getSkewAmount(table, threeDAttRow, threeDAttIndex) * 65536.0F);
        if (angleY != 32768) {
            output.writeMark(721);
            output.writeLengthPrefix(angleY);
        }
        int i8 = 0;
        int i9 = 0;
        int i10 = 0;
        // Intensities of exactly 0.7 and 0.4 pick fixed light levels; any other value writes none
        // of those three records.
        float keyToRender = CellAttributes2.getLightIntensity(table, threeDAttRow, threeDAttIndex);
        if (keyToRender == 0.7F) {
            i8 = 10000;
            i9 = 44000;
            i10 = 24000;
        } else if (keyToRender == 0.4F) {
            i8 = 4000;
            i9 = 52000;
            i10 = 14000;
        }
        if (i8 != 0) {
            output.writeMark(722);
            output.writeLengthPrefix(i8);
        }
        // Key light defaults are 50000 and 0, and fill light defaults are -50000 and 0; only other
        // values are written. Both arrays need at least two entries.
        float[] size = CellAttributes2.getKeyLight(table, threeDAttRow, threeDAttIndex);
        int filllayout = (int) size[0];
        if (filllayout != 50000) {
            output.writeMark(723);
            output.writeLengthPrefix(filllayout);
        }
        filllayout = (int) size[1];
        if (filllayout != 0) {
            output.writeMark(724);
            output.writeLengthPrefix(filllayout);
        }
        if (i9 != 0) {
            output.writeMark(726);
            output.writeLengthPrefix(i9);
        }
        size = CellAttributes2.getFillLight(table, threeDAttRow, threeDAttIndex);
        filllayout = (int) size[0];
        if (filllayout != -50000) {
            output.writeMark(727);
            output.writeLengthPrefix(filllayout);
        }
        filllayout = (int) size[1];
        if (filllayout != 0) {
            output.writeMark(728);
            output.writeLengthPrefix(filllayout);
        }
        if (i10 != 0) {
            output.writeMark(730);
            output.writeLengthPrefix(i10);
        }
        // The closing flags add 4 for flat shading, 2 in every case, and 1 when the intensity was
        // 0.4, on top of a fixed base.
        byte w = (byte) (CellAttributes2.isSmoothShading(table, threeDAttRow, threeDAttIndex) ? 0 : 1);
        output.writeMark(767);
        int metal;
        int lightFlag;
        if (keyToRender == 0.4F) {
            metal = 1;
            lightFlag = 1;
        } else {
            metal = 1;
            lightFlag = 0;
        }
        output.writeLengthPrefix(458752 + (w << 2) + (metal << 1) + lightFlag);
    }

    /**
     * Writes the kind 2 placeholder count for view type 5, the connector style, and a fixed record
     * for kind 3 object type 21 in render mode 2.
     */
    private void writeExtraShapeProps() throws IOException {
        if (kind == 2 && document != null && document.getViewType() == 5 && shape != null
                && shape.getPlaceHolderType() == 11 && recordContext.getPlaceholderCount() > 0) {
            output.writeMark(769);
            output.writeLengthPrefix(recordContext.getPlaceholderCount());
        }
        // Reads the shape's own type rather than the cached field, which writeShape replaces for
        // connectors.
        int currentType = shape.getShapeType();
        if (ObjectRenderUtil.isConnectorType(currentType, false)) {
            output.writeMark(771);
            // Type 32 writes 0, types 33 to 36 write 1, and types 37 to 40 write 2.
            if (currentType == 32) {
                output.writeLengthPrefix(0);
            } else if (currentType >= 33 && currentType <= 36) {
                output.writeLengthPrefix(1);
            } else if (currentType >= 37 && currentType <= 40) {
                output.writeLengthPrefix(2);
            }
        }
        if (kind == 3 && renderMode == 2 && shape.getObjectType() == 21) {
            output.writeMark(831);
            output.writeLengthPrefix(1048576);
        }
    }

    /**
     * Writes callout geometry: type, gap, angle, drop, length and flags. Distances are converted
     * from pixels by 12700 / DlgUtility.POINT_TO_PIXEL and rounded.
     */
    private void writeChartProps() throws IOException {
        ElbowConnector connector = (ElbowConnector) shape.getShapeByPointer();
        int propFlag = 0;
        output.writeMark(832);
        output.writeLengthPrefix(connector.getCalloutType());
        output.writeMark(833);
        output.writeLengthPrefix(Math.round(connector.getGap() * 12700.0F / DlgUtility.POINT_TO_PIXEL));
        if (connector.getAngle() != 0) {
            output.writeMark(834);
            output.writeLengthPrefix(connector.getAngle());
        }
        // Drop type 4 means a custom drop, written as a distance unless it is -1; any other drop
        // type writes the type itself.
        if (connector.getDropType() != 4) {
            output.writeMark(835);
            output.writeLengthPrefix(connector.getDropType());
        } else if (connector.getDrop() != -1.0F) {
            output.writeMark(836);
            output.writeLengthPrefix(Math.round(connector.getDrop() * 12700.0F / DlgUtility.POINT_TO_PIXEL));
        }
        if (connector.isLengthSpecified()) {
            propFlag = BitFlags.setBit(BitFlags.setBit(propFlag, 0, true), 16, true);
            if (connector.getLength() != -1.0F) {
                output.writeMark(837);
                output.writeLengthPrefix(Math.round(connector.getLength() * 12700.0F / DlgUtility.POINT_TO_PIXEL));
            }
        }
        // Bit 6 with use bit 22 is set unconditionally, so the flags record is always written.
        propFlag = BitFlags.setBit(BitFlags.setBit(propFlag, 6, true), 22, true);
        if (connector.hasAccentBar()) {
            propFlag = BitFlags.setBit(BitFlags.setBit(propFlag, 5, true), 21, true);
        }
        if (connector.hasTextBorder()) {
            propFlag = BitFlags.setBit(BitFlags.setBit(propFlag, 4, true), 20, true);
        }
        if (connector.isMinusX()) {
            propFlag = BitFlags.setBit(BitFlags.setBit(propFlag, 3, true), 19, true);
        }
        if (connector.isMinusY()) {
            propFlag = BitFlags.setBit(BitFlags.setBit(propFlag, 2, true), 18, true);
        }
        if (connector.isDropAuto()) {
            propFlag = BitFlags.setBit(BitFlags.setBit(propFlag, 1, true), 17, true);
        }
        if (propFlag != 0) {
            output.writeMark(895);
            output.writeLengthPrefix(propFlag);
        }
    }

    /**
     * Writes visibility and layout flags and reserves several name, link and surround
     * placeholders. Separate rules apply to object type 10, kind 1, kind 2, other kinds outside 3
     * and 103, and kinds 3 and 103.
     */
    private void writeLayoutFlags() throws IOException {
        int objType = shape.getObjectType();
        if (objType == 10) {
            if (shape.isVisible()) {
                output.writeMark(959);
                output.writeInt(2560);
            } else {
                output.writeMark(959);
                output.writeInt(33556992);
            }
        } else if (kind != 3 && kind != 103) {
            if (kind == 1) {
                // Preset shapes reserve the name length that writeShapeData patches after
                // appending the ShapeFactory name.
                if (shapeType >= 204 && shapeType <= 282 || shapeType == 100) {
                    output.writeShort(32963);
                    shapeTextOffset = output.available();
                    output.writeInt(0);
                }
                // The layer placeholder starts as 6 and is overwritten with the real name length
                // later. The alternative-text placeholder goes here as well, since writeShape
                // skips it when layerVisible is set.
                if (layerVisible) {
                    output.writeShort(32963);
                    layerOffset = output.available();
                    output.writeLengthPrefix(6);
                    if (shape != null && shape.getWaterMarkStringByPointer() == null
                            && shape.getAlternativeText() != null && shape.getAlternativeText().length() > 0) {
                        output.writeShort(33219);
                        altTextOffset = output.available();
                        output.writeInt(0);
                    }
                }
                int flags = 0;
                if (objType != 3) {
                    // Only a BorderState hyperlink reserves a length placeholder and starts the
                    // flags at 524296; other link objects add nothing.
                    Object link = shape.getHyperLinkByPointer();
                    if (link != null && link instanceof BorderState) {
                        output.writeShort(33475);
                        linkOffset = output.available();
                        output.writeInt(0);
                        flags = 524296;
                    }
                }
                // A hidden shape sets bit 1 with use bit 17.
                if (shape.getHide() == 1) {
                    flags = BitFlags.setBit(BitFlags.setBit(flags, 1, true), 17, true);
                }
                if (flags != 0) {
                    output.writeShort(48899);
                    output.writeLengthPrefix(flags);
                }
            } else if (kind == 2) {
                if (shapeType >= 204 && shapeType <= 282 || shapeType == 100) {
                    output.writeShort(32963);
                    shapeTextOffset = output.available();
                    output.writeInt(0);
                }
                int flags = 0;
                if (shape.getHide() == 1) {
                    flags = BitFlags.setBit(BitFlags.setBit(flags, 1, true), 17, true);
                }
                if (flags != 0) {
                    output.writeShort(48899);
                    output.writeLengthPrefix(flags);
                }
            } else {
                // Kinds other than 1, 2, 3 and 103 write fixed flags.
                output.writeShort(48899);
                output.writeInt(2048);
            }
        } else {
            // Watermarks of object types 0 and 2 write fixed name values and reserve their
            // alternative text here, since writeShape skips it for watermarks.
            if (shape.getWaterMarkStringByPointer() != null) {
                int watermarkType = shape.getObjectType();
                if (watermarkType == 0) {
                    output.writeShort(32963);
                    output.writeInt(738197504);
                } else if (watermarkType == 2) {
                    output.writeShort(32963);
                    output.writeInt(872415232);
                }
                if (shape.getAlternativeText() != null && shape.getAlternativeText().length() > 0) {
                    output.writeShort(33219);
                    altTextOffset = output.available();
                    output.writeInt(0);
                }
            } else if (shapeType >= 204 && shapeType <= 282 || shapeType == 100) {
                output.writeShort(32963);
                shapeTextOffset = output.available();
                output.writeInt(0);
            }
            Object link = shape.getHyperLinkByPointer();
            if (link != null && link instanceof BorderState) {
                output.writeShort(33475);
                linkOffset = output.available();
                output.writeInt(0);
            }
            // Surround points stored as a float array reserve a length placeholder; writeShapeData
            // writes them unless the shape type is 0.
            Object obj = shape.getSurroundPointsXByPointer();
            if (obj != null && obj instanceof float[]) {
                output.writeMark(50051);
                surroundOffset = output.available();
                output.writeInt(0);
            }
            int wrapFlag = 0;
            // Wrap distances are converted from pixels. Left and right default to 114300, which is
            // 9 times 12700, and top and bottom default to 0; only other values are written.
            int shapelevelL = (int) (shape.getLevelLeft(false) * 12700.0F / DlgUtility.POINT_TO_PIXEL);
            int shapelevelT = (int) (shape.getLevelUp(false) * 12700.0F / DlgUtility.POINT_TO_PIXEL);
            int shapelevelR = (int) (shape.getLevelRight(false) * 12700.0F / DlgUtility.POINT_TO_PIXEL);
            int shapelevelB = (int) (shape.getLevelDown(false) * 12700.0F / DlgUtility.POINT_TO_PIXEL);
            if (shapelevelL != 114300) {
                output.writeShort(33795);
                output.writeLengthPrefix(shapelevelL);
            }
            if (shapelevelT != 0) {
                output.writeShort(34051);
                output.writeLengthPrefix(shapelevelT);
            }
            if (shapelevelR != 114300) {
                output.writeShort(34307);
                output.writeLengthPrefix(shapelevelR);
            }
            if (shapelevelB != 0) {
                output.writeShort(34563);
                output.writeLengthPrefix(shapelevelB);
            }
            if (shape.getLayoutType() == 4) {
                wrapFlag = 1;
            }
            byte link1 = (byte) (shape.getHyperLinkByPointer() == null ? 0 : 1);
            int hidden = 0;
            if (shape.getHide() == 1) {
                hidden = 131074;
            }
            // Packs a fixed base with the link flag at bits 19 and 3, the wrap flag at bit 5, and
            // the hidden bits. Any hyperlink counts here, not only BorderState. A linked shape
            // with layout type 4 gives 2097152 + 524288 + 32 + 8 = 2621480.
            int flags = 2097152 + (link1 << 19) + (wrapFlag << 5) + (link1 << 3) + hidden;
            output.writeShort(48899);
            output.writeLengthPrefix(flags);
        }
    }

    /**
     * Appends the variable-length data after the property records and patches each placeholder
     * with the length it measured, adding every appended byte to byteCount. The order is word art,
     * geometry data, picture file name, fill data, one name, layer name, alternative text,
     * hyperlink, surround points, then ink.
     */
    private void writeShapeData() throws IOException {
        IBaseShape shaperef = shape.getShapeByPointer();
        if (objectType == 2 && shaperef != null) {
            WordArtShape param = (WordArtShape) shaperef;
            String sWord = param.getText();
            if (FontUtils.isSymbolFont(param.getTextFont().getFamily())) {
                // symbol fonts map their glyphs into the private use area
                StringBuffer content = new StringBuffer();
                int ilen = sWord.length();
                for (int i = 0; i < ilen; i++) {
                    char c = sWord.charAt(i);
                    // Characters above space and below 0xFF are shifted by 61440, so 'A' at 0x41
                    // becomes 0xF041.
                    if (c > ' ' && c < '\u00ff') {
                        c += 61440;
                    }
                    content.append(c);
                }
                sWord = content.toString();
            }
            // Each string ends with a 2-byte zero, which gives the (length + 1) * 2 reserved in
            // writeWordArt.
            output.writeUtf(sWord);
            output.writeShort(0);
            byteCount += (sWord.length() + 1) * 2;
            sWord = param.getTextFont().getName();
            output.writeUtf(sWord);
            output.writeShort(0);
            byteCount += (sWord.length() + 1) * 2;
        }
        // Object type 1 curve lines and path shapes turn their segments into a point list and a
        // list of segment codes, then patch the two placeholders from writeBasicGeometry. Line
        // type 3 and empty coordinates write nothing.
        if (objectType == 1 && (shape.getShapeType() == 0 || ObjectLayouter.isPathShape(shapeType))) {
            CurveLine bLine = null;
            if (ObjectLayouter.isPathShape(shapeType)) {
                if (shaperef != null) {
                    GeneralPath path = shaperef.getShape();
                    if (path != null) {
                        bLine = ArrowHelper.toCurveLine(path, shape.getCellObjectSheet());
                    }
                }
            } else {
                bLine = (CurveLine) shaperef;
            }
            if (bLine.getLineType() == 3) {
                return;
            }
            int[] segmentTypes = bLine.getSegmentTypes();
            float[] offsetPoint = bLine.getCoords();
            if (offsetPoint == null || offsetPoint.length == 0) {
                return;
            }
            bLine.updatePath();
            int elemCount = offsetPoint.length;
            int i = 0;
            ArrayList points = new ArrayList<>();
            int iSize = segmentTypes.length;
            IntList vertices = new IntList();
            // The code list opens with a move code for the first point, which is also kept as the
            // subpath start.
            vertices.add(16384);
            float firstX = offsetPoint[i];
            float firstY = offsetPoint[i + 1];
            points.add(new float[] { offsetPoint[i++], offsetPoint[i++] });
            for (int idx = 1; idx < iSize && i < elemCount; idx++) {
                int count = ObjectRenderUtil.getPointCount(segmentTypes[idx]);
                int type = ObjectRenderUtil.getSegmentType(segmentTypes[idx]);
                // Segment type 0 adds one curve code and three points. When the coordinates run
                // out after the second point, that point is repeated as the third.
                if (type == 0) {
                    vertices.add(8193);
                    points.add(new float[] { offsetPoint[i++], offsetPoint[i++] });
                    if (i >= elemCount) {
                        break;
                    }
                    points.add(new float[] { offsetPoint[i++], offsetPoint[i++] });
                    if (i >= elemCount) {
                        points.add(new float[] { offsetPoint[i - 2], offsetPoint[i - 1] });
                    } else {
                        points.add(new float[] { offsetPoint[i++], offsetPoint[i++] });
                    }
                } else if (type == 1) {
                    // Type 1 adds the code that ObjectLayouter builds from the count and type,
                    // then a 1, then one point.
                    vertices.add(ObjectLayouter.getSegmentCode(count, type));
                    vertices.add(1);
                    points.add(new float[] { offsetPoint[i++], offsetPoint[i++] });
                    if (i >= elemCount) {
                        break;
                    }
                } else if (type == 2 && idx != 0) {
                    vertices.add(8193);
                    points.add(new float[] { offsetPoint[i++], offsetPoint[i++] });
                    points.add(new float[] { offsetPoint[i++], offsetPoint[i++] });
                    points.add(new float[] { firstX, firstY });
                    vertices.add(24577);
                    vertices.add(16384);
                    firstX = offsetPoint[i];
                    firstY = offsetPoint[i + 1];
                    points.add(new float[] { offsetPoint[i++], offsetPoint[i++] });
                    if (i >= elemCount) {
                        break;
                    }
                }
                // On the last segment of a closed line, a curve back to the start is added before
                // the close code, unless the start is (-1, -1).
                if (idx == iSize - 1 && bLine.isClosed()) {
                    if (firstX != -1.0F && firstY != -1.0F) {
                        vertices.add(8193);
                        points.add(new float[] { offsetPoint[i++], offsetPoint[i++] });
                        points.add(new float[] { offsetPoint[i++], offsetPoint[i++] });
                        points.add(new float[] { firstX, firstY });
                    }
                    vertices.add(24577);
                }
            }
            Object[] geoValueObj = points.toArray();
            int geoCount = geoValueObj.length;
            int geoRecordBegin = output.available();
            output.writeMark(geoCount);
            output.writeMark(geoCount);
            output.writeMark(8);
            // Points are written relative to the smaller of the start and end X and to the start
            // Y, or to the shape's position for path shapes, and scaled by UnitScale.UNIT_FACTOR.
            float startX = bLine.getStartX();
            float endX = bLine.getEndX();
            float currentX = startX > endX ? endX : startX;
            float currentY = bLine.getStartY();
            if (ObjectLayouter.isPathShape(shapeType)) {
                currentX = shape.getX();
                currentY = shape.getY();
            }
            for (int idx = 0; idx < geoCount; idx++) {
                float[] floatPoint = (float[]) geoValueObj[idx];
                output.writeLengthPrefix((int) ((floatPoint[0] - currentX) * UnitScale.UNIT_FACTOR));
                output.writeLengthPrefix((int) ((floatPoint[1] - currentY) * UnitScale.UNIT_FACTOR));
            }
            int bufferWrite = output.available();
            int vertCount = vertices.size();
            // The code list's count is one more than its codes, to cover the terminator written
            // after them.
            output.writeMark(vertCount + 1);
            output.writeMark(vertCount + 1);
            output.writeShort(512);
            for (int idx = 0; idx < vertCount; idx++) {
                output.writeMark(vertices.get(idx));
            }
            output.writeMark(32768);
            points.clear();
            vertices.clear();
            int geoRecordEOF = output.available();
            byteCount += geoRecordEOF - geoRecordBegin;
            // The point placeholder gets 8 bytes per point, and the segment placeholder gets the
            // bytes of the code list just written.
            output.writeIntAt(pointsOffset, geoCount * 8);
            output.writeIntAt(pointsEndOffset, geoRecordEOF - bufferWrite);
        } else if (objectType == 1 && shapeType == 19) {
            // Arc values buffered by writeGeometry follow, each list with a 6-byte header and 4
            // bytes per value.
            if (pathValues != null) {
                output.writeShort(2304);
                output.writeInt(201328640);
                for (int i = 0; i < pathValues.length; i++) {
                    output.writeLengthPrefix(pathValues[i]);
                }
                byteCount += 6 + pathValues.length * 4;
            }
            if (adjustPoints != null) {
                output.writeShort(768);
                output.writeInt(67110912);
                for (int i = 0; i < adjustPoints.length; i++) {
                    output.writeLengthPrefix(adjustPoints[i]);
                }
                byteCount += adjustPoints.length * 4 + 6;
            }
        } else if ((shapeType >= 204 && shapeType <= 282 || shapeType == 100)
                && (objectType == 1 || objectType == 7)) {
            // Preset shapes parse their path string into values and segment codes, write both
            // lists, then patch the reserved sizes by seeking to each placeholder and back to the
            // end.
            String geometry = ObjectLayouter.getPathString(shaperef, shapeType);
            if (geometry != null) {
                IntList vertices = new IntList();
                IntList values = ObjectLayouter.parsePath(vertices, geometry);
                int valueCount = values.size();
                int vertCount = vertices.size();
                int geoRecordBegin = output.available();
                if (valueCount > 0) {
                    output.writeMark(valueCount / 2);
                    output.writeMark(valueCount / 2);
                    output.writeShort(2048);
                    for (int i = 0; i < valueCount; i++) {
                        output.writeLengthPrefix(values.get(i));
                    }
                }
                if (vertCount > 0) {
                    output.writeMark(vertCount);
                    output.writeMark(vertCount);
                    output.writeShort(512);
                    for (int i = 0; i < vertCount; i++) {
                        output.writeMark(vertices.get(i));
                    }
                }
                int geoRecordEOF = output.available();
                byteCount += geoRecordEOF - geoRecordBegin;
                output.seekTo(pointsOffset);
                // Values come in pairs, so the header count is half the value count. The point
                // size is 4 bytes per value, and the segment size is 2 bytes per code plus the
                // 6-byte header.
                output.writeLengthPrefix(valueCount * 4);
                output.seekTo(pointsEndOffset);
                output.writeLengthPrefix(vertCount * 2 + 6);
                output.seekTo(geoRecordEOF);
                if (shaperef.getConnectorString() != null) {
                    geoRecordBegin = output.available();
                    // Connection sites are parsed as value pairs, and their stored size includes
                    // the 6-byte header.
                    IntList paramOne = ObjectLayouter.parseValues(shaperef.getConnectorString());
                    valueCount = paramOne.size();
                    output.writeMark(valueCount / 2);
                    output.writeMark(valueCount / 2);
                    output.writeShort(2048);
                    for (int i = 0; i < valueCount; i++) {
                        output.writeLengthPrefix(paramOne.get(i));
                    }
                    geoRecordEOF = output.available();
                    byteCount += geoRecordEOF - geoRecordBegin;
                    output.seekTo(connectorOffset);
                    output.writeLengthPrefix(valueCount * 4 + 6);
                    output.seekTo(geoRecordEOF);
                }
                if (shaperef.getConnectorAngle() != null) {
                    geoRecordBegin = output.available();
                    // Connection angles are written in 16.16 at 4 bytes each.
                    IntList paramOne = ObjectLayouter.parseValues(shaperef.getConnectorAngle());
                    valueCount = paramOne.size();
                    output.writeMark(valueCount);
                    output.writeMark(valueCount * 2);
                    output.writeShort(1024);
                    for (int i = 0; i < valueCount; i++) {
                        output.writeLengthPrefix(paramOne.get(i) * 65536);
                    }
                    geoRecordEOF = output.available();
                    byteCount += geoRecordEOF - geoRecordBegin;
                    output.seekTo(connectorAngleOffset);
                    output.writeLengthPrefix(valueCount * 4 + 6);
                    output.seekTo(geoRecordEOF);
                }
                IAdjustHandler[] handler = shaperef.getHandler();
                // Adjust handles are written only when morph points exist. Each handle writes a
                // type-dependent flags value followed by four coordinate pairs, 36 bytes in all,
                // taken from data slots 0, 3, 1 or else 4, and 2.
                if (shaperef.getMorphPoint() != null && handler != null && handler.length > 0) {
                    geoRecordBegin = output.available();
                    valueCount = handler.length;
                    int type = shaperef.getType();
                    int adjustValueLen = 544;
                    // Shape types 248 and 253 use 8, types 215, 255, 275 and 282 use their own
                    // values, and others use 544; types 250 and 277 change the value for each
                    // handle.
                    if (type != 248 && type != 253) {
                        if (type == 215) {
                            adjustValueLen = 8200;
                        } else if (type == 255) {
                            adjustValueLen = 160;
                        } else if (type == 275) {
                            adjustValueLen = 32;
                        } else if (type == 282) {
                            adjustValueLen = 36;
                        }
                    } else {
                        adjustValueLen = 8;
                    }
                    output.writeMark(valueCount);
                    output.writeLengthPrefix(2359300);
                    for (int i = 0; i < valueCount; i++) {
                        if (type == 250) {
                            if (i == 0) {
                                adjustValueLen = 800;
                            } else {
                                adjustValueLen = 1184;
                            }
                        } else if (type == 277) {
                            if (i == 0) {
                                adjustValueLen = 672;
                            } else if (i == 1) {
                                adjustValueLen = 1184;
                            } else if (i == 2) {
                                adjustValueLen = 800;
                            }
                        }
                        output.writeLengthPrefix(adjustValueLen);
                        IVector2D vec2DObj = handler[i].getData(0);
                        if (vec2DObj != null) {
                            output.writeLengthPrefix(ObjectLayouter.parseFormulaRef(vec2DObj.getXFormula()));
                            output.writeLengthPrefix(ObjectLayouter.parseFormulaRef(vec2DObj.getYFormula()));
                        }
                        vec2DObj = handler[i].getData(3);
                        if (vec2DObj != null) {
                            output.writeLengthPrefix(ObjectLayouter.parseFormulaRef(vec2DObj.getXFormula()));
                            output.writeLengthPrefix(ObjectLayouter.parseFormulaRef(vec2DObj.getYFormula()));
                        } else {
                            output.writeLengthPrefix(0);
                            output.writeLengthPrefix(0);
                        }
                        vec2DObj = handler[i].getData(1);
                        IVector2D vec2DObj4 = handler[i].getData(4);
                        if (vec2DObj != null) {
                            output.writeLengthPrefix(ObjectLayouter.parseFormulaRef(vec2DObj.getXFormula()));
                            output.writeLengthPrefix(ObjectLayouter.parseFormulaRef(vec2DObj.getYFormula()));
                        } else if (vec2DObj4 != null) {
                            output.writeLengthPrefix(ObjectLayouter.parseFormulaRef(vec2DObj4.getXFormula()));
                            output.writeLengthPrefix(ObjectLayouter.parseFormulaRef(vec2DObj4.getYFormula()));
                        } else {
                            // When neither range slot exists, a fixed pair of values is written.
                            output.writeInt(128);
                            output.writeInt(-129);
                        }
                        vec2DObj = handler[i].getData(2);
                        if (vec2DObj != null) {
                            output.writeLengthPrefix(ObjectLayouter.parseFormulaRef(vec2DObj.getXFormula()));
                            output.writeLengthPrefix(ObjectLayouter.parseFormulaRef(vec2DObj.getYFormula()));
                        } else {
                            output.writeInt(128);
                            output.writeInt(-129);
                        }
                    }
                    geoRecordEOF = output.available();
                    byteCount += geoRecordEOF - geoRecordBegin;
                    output.seekTo(handlerOffset);
                    output.writeLengthPrefix(36 * valueCount + 6);
                    output.seekTo(geoRecordEOF);
                }
                // Each formula is split on spaces into at most four tokens, and the token array is
                // cleared between formulas so a shorter formula cannot keep old tokens. A formula
                // with more than four tokens would index past the array. Each formula encodes to
                // four 2-byte values, 8 bytes in all.
                ArrayList formulas = shaperef.getFormula();
                if (formulas != null && formulas.size() > 0) {
                    valueCount = formulas.size();
                    geoRecordBegin = output.available();
                    output.writeMark(valueCount);
                    output.writeMark(valueCount);
                    output.writeShort(2048);
                    String[] paramFormula = null;
                    for (int i = 0; i < valueCount; i++) {
                        StringTokenizer st = new StringTokenizer(((IFormula) formulas.get(i)).getFormula(), " ");
                        if (paramFormula != null) {
                            for (int j = 0; j < 4; j++) {
                                paramFormula[j] = null;
                            }
                        } else {
                            paramFormula = new String[4];
                        }
                        for (byte idx = 0; st.hasMoreElements(); idx++) {
                            paramFormula[idx] = (String) st.nextElement();
                        }
                        short[] encoded = ObjectLayouter.encodeFormula(paramFormula);
                        for (int j = 0; j < 4; j++) {
                            output.writeMark(encoded[j]);
                        }
                    }
                    geoRecordEOF = output.available();
                    byteCount += geoRecordEOF - geoRecordBegin;
                    output.seekTo(formulaOffset);
                    output.writeLengthPrefix(valueCount * 8 + 6);
                    output.seekTo(geoRecordEOF);
                }
                if (shaperef.getTextRectString() != null) {
                    geoRecordBegin = output.available();
                    IntList textbounds = ObjectLayouter.parseValues(shaperef.getTextRectString());
                    valueCount = textbounds.size();
                    // Text rectangles hold four values each, so the first count is the number of
                    // values divided by 4.
                    output.writeMark(valueCount / 4);
                    output.writeMark(valueCount);
                    output.writeShort(4096);
                    for (int i = 0; i < valueCount; i++) {
                        output.writeLengthPrefix(textbounds.get(i));
                    }
                    geoRecordEOF = output.available();
                    byteCount += geoRecordEOF - geoRecordBegin;
                    output.seekTo(textRectOffset);
                    output.writeLengthPrefix(valueCount * 4 + 6);
                    output.seekTo(geoRecordEOF);
                }
            }
        } else if (shape.getObjectID() != -1112 && (objectType == 0 || objectType == 17
                || objectType == 5 || objectType == 6 || objectType == 12)) {
            PictureObject em = (PictureObject) shape.getDataByPointer();
            if (em != null) {
                String sb = em.getFilePath();
                if (sb != null) {
                    String fileName = sb.substring(sb.lastIndexOf(File.separator) + 1);
                    output.writeUtf(fileName);
                    output.writeShort(0);
                    byteCount += fileName.length() * 2 + 2;
                }
            }
        }
        // Ungrouped shapes append their fill's trailing data, which relies on the gradient arrays
        // and linkText set while the fill was written.
        if (!inGroup) {
            writeFillText(shape.getCellObjectSheet().getBinder().getAttrTable(),
                    shape.getFillAttLib(), shape.getFillAttRow());
        }
        // Watermarks append a fixed UTF-16 name whose last character comes from watermarkSeq,
        // which is then incremented; object types other than 0 and 2 append nothing. This branch
        // and the name branches below form one else-if chain, so at most one name is appended.
        if (shape.getWaterMarkStringByPointer() != null) {
            int watermarkType = shape.getObjectType();
            byte[] waterMarkBoxPictureBinaryStream = null;
            if (watermarkType == 0) {
                byte[] nameBytes = new byte[44];
                nameBytes[0] = 0x57; // W
                nameBytes[2] = 0x6F; // o
                nameBytes[4] = 0x72; // r
                nameBytes[6] = 0x64; // d
                nameBytes[8] = 0x50; // P
                nameBytes[10] = 0x69; // i
                nameBytes[12] = 0x63; // c
                nameBytes[14] = 0x74; // t
                nameBytes[16] = 0x75; // u
                nameBytes[18] = 0x72; // r
                nameBytes[20] = 0x65; // e
                nameBytes[22] = 0x57; // W
                nameBytes[24] = 0x61; // a
                nameBytes[26] = 0x74; // t
                nameBytes[28] = 0x65; // e
                nameBytes[30] = 0x72; // r
                nameBytes[32] = 0x6D; // m
                nameBytes[34] = 0x61; // a
                nameBytes[36] = 0x72; // r
                nameBytes[38] = 0x6B; // k
                nameBytes[40] = watermarkSeq++;
                waterMarkBoxPictureBinaryStream = nameBytes;
            } else if (watermarkType == 2) {
                byte[] nameBytes = new byte[52];
                nameBytes[0] = 0x50; // P
                nameBytes[2] = 0x6F; // o
                nameBytes[4] = 0x77; // w
                nameBytes[6] = 0x65; // e
                nameBytes[8] = 0x72; // r
                nameBytes[10] = 0x50; // P
                nameBytes[12] = 0x6C; // l
                nameBytes[14] = 0x75; // u
                nameBytes[16] = 0x73; // s
                nameBytes[18] = 0x57; // W
                nameBytes[20] = 0x61; // a
                nameBytes[22] = 0x74; // t
                nameBytes[24] = 0x65; // e
                nameBytes[26] = 0x72; // r
                nameBytes[28] = 0x4D; // M
                nameBytes[30] = 0x61; // a
                nameBytes[32] = 0x72; // r
                nameBytes[34] = 0x6B; // k
                nameBytes[36] = 0x4F; // O
                nameBytes[38] = 0x62; // b
                nameBytes[40] = 0x6A; // j
                nameBytes[42] = 0x65; // e
                nameBytes[44] = 0x63; // c
                nameBytes[46] = 0x74; // t
                nameBytes[48] = watermarkSeq++;
                waterMarkBoxPictureBinaryStream = nameBytes;
            }
            if (waterMarkBoxPictureBinaryStream != null) {
                output.writeByteArray(waterMarkBoxPictureBinaryStream);
                byteCount += waterMarkBoxPictureBinaryStream.length;
            }
        } else if (shapeType >= 204 && shapeType <= 282 || shapeType == 100) {
            int bufferWrite = output.available();
            // Preset shapes append their ShapeFactory name and patch its placeholder; when there
            // is no name, the stored length is 0.
            String geometry = ShapeFactory.getShapeName(shapeType);
            if (geometry != null) {
                output.writeUtf(geometry);
                output.writeShort(0);
            }
            int end = output.available();
            int size = end - bufferWrite;
            output.seekTo(shapeTextOffset);
            output.writeLengthPrefix(size);
            output.seekTo(end);
            byteCount += size;
        } else if (kind == 1 && nameOffset > 0 && !shape.getIsDefaultName()
                && (shapeType < 204 || shapeType > 282) && shapeType != 100
                && (kind != 1 || !(shape.getDataByPointer() instanceof MacroComponentContainer)
                        || shape.getObjectType() != 8)) {
            // Kind 1 names are written one character per 2-byte value, with zero characters
            // replaced by spaces, then a terminator. The conditions repeat those that reserved
            // nameOffset.
            int bufferWrite = output.available();
            String name = shape.getName();
            if (name != null) {
                int iend = name.length();
                for (int i = 0; i < iend; i++) {
                    char c = name.charAt(i);
                    if (c == '\0') {
                        output.writeMark(32);
                    } else {
                        output.writeMark(c);
                    }
                }
                output.writeShort(0);
            }
            int end = output.available();
            int size = end - bufferWrite;
            output.seekTo(nameOffset);
            output.writeLengthPrefix(size);
            output.seekTo(end);
            byteCount += size;
        } else if (kind == 3 && shapeNameOffset > 0 && (shapeType < 204 || shapeType > 282) && shapeType != 100) {
            // Kind 3 names from ShapeObject use the same per-character encoding.
            int bufferWrite = output.available();
            String name = ((ShapeObject) shape).getShapeName();
            int iend = name.length();
            for (int i = 0; i < iend; i++) {
                char c = name.charAt(i);
                if (c == '\0') {
                    output.writeMark(32);
                } else {
                    output.writeMark(c);
                }
            }
            output.writeShort(0);
            int end = output.available();
            int size = end - bufferWrite;
            output.seekTo(shapeNameOffset);
            output.writeLengthPrefix(size);
            output.seekTo(end);
            byteCount += size;
        } else if (kind == 3 && defaultNameOffset > 0) {
            int bufferWrite = output.available();
            String name = shape.getName();
            // A default name gets a space and the object id appended: "Oval" with id 4 becomes
            // "Oval 4".
            if (shape.getIsDefaultName()) {
                name = String.valueOf(name) + " " + shape.getObjectID();
            }
            int iend = name.length();
            for (int i = 0; i < iend; i++) {
                char c = name.charAt(i);
                if (c == '\0') {
                    output.writeMark(32);
                } else {
                    output.writeMark(c);
                }
            }
            output.writeShort(0);
            int end = output.available();
            int size = end - bufferWrite;
            output.seekTo(defaultNameOffset);
            output.writeLengthPrefix(size);
            output.seekTo(end);
            byteCount += size;
        } else if (kind == 1 && shape.getDataByPointer() instanceof MacroComponentContainer
                && shape.getObjectType() == 8 && macroNameOffset > 0) {
            // Macro components write their "name" property after converting it with
            // String.valueOf.
            HashMap map = ((MacroComponentContainer) shape.getDataByPointer()).getProperties();
            if (map != null) {
                Object objName = map.get("name");
                if (objName != null) {
                    String name = String.valueOf(objName);
                    int bufferWrite = output.available();
                    int iend = name.length();
                    for (int i = 0; i < iend; i++) {
                        char c = name.charAt(i);
                        if (c == '\0') {
                            output.writeMark(32);
                        } else {
                            output.writeMark(c);
                        }
                    }
                    output.writeShort(0);
                    int end = output.available();
                    int size = end - bufferWrite;
                    output.seekTo(macroNameOffset);
                    output.writeLengthPrefix(size);
                    output.seekTo(end);
                    byteCount += size;
                }
            }
        }
        // Kind 1 layers write the layer name and a 2-byte terminator, and its length goes into the
        // placeholder reserved in writeLayoutFlags.
        if (kind == 1 && layerVisible) {
            int bufferWrite = output.available();
            String name = UnitScale.LAYER_NAMES[layerIndex <= 17 && layerIndex >= 0 ? layerIndex : 0];
            output.writeUtf(name);
            output.writeZeros(2);
            int end = output.available();
            int size = end - bufferWrite;
            output.seekTo(layerOffset);
            output.writeLengthPrefix(size);
            output.seekTo(end);
            byteCount += size;
        }
        if (shape != null) {
            String name = shape.getAlternativeText();
            // Alternative text is written only when a placeholder was reserved for it.
            if (name != null && name.length() > 0 && altTextOffset != 0) {
                int bufferWrite = output.available();
                int iend = name.length();
                for (int i = 0; i < iend; i++) {
                    char c = name.charAt(i);
                    if (c == '\0') {
                        output.writeMark(32);
                    } else {
                        output.writeMark(c);
                    }
                }
                output.writeShort(0);
                int end = output.available();
                int size = end - bufferWrite;
                output.seekTo(altTextOffset);
                output.writeLengthPrefix(size);
                output.seekTo(end);
                byteCount += size;
            }
        }
        // Hyperlinks outside kind 2 and object types 10 and 3 are written by BiffRecordWriter2
        // with the mapper's base path, then measured and patched.
        if (kind != 2 && linkOffset != 0) {
            int os = shape.getObjectType();
            if (os != 10 && os != 3) {
                Object link = shape.getHyperLinkByPointer();
                if (link != null && link instanceof BorderState) {
                    int linkStart = output.available();
                    String setting = null;
                    if (options != null) {
                        setting = options.basePath;
                    }
                    BiffRecordWriter2.writeHyperlink(kind, output, (BorderState) link, setting);
                    linkLength = output.available() - linkStart;
                    byteCount += linkLength;
                    output.writeIntAt(linkOffset, linkLength);
                }
            }
        }
        if (kind == 3 || kind == 103) {
            Object obj = shape.getSurroundPointsXByPointer();
            // Surround points are scaled by 216. n values give a 6-byte header plus 4n bytes, so 8
            // values give 38.
            if (obj != null && obj instanceof float[] && shape.getShapeType() != 0) {
                float[] points = (float[]) obj;
                int bufferSize = points.length;
                output.writeMark(bufferSize / 2);
                output.writeMark(bufferSize / 2);
                output.writeMark(8);
                for (int i = 0; i < bufferSize; i++) {
                    output.writeLengthPrefix((int) (points[i] * 216.0F));
                }
                int len = (bufferSize + 2) * 4 - 2;
                byteCount += len;
                output.writeIntAt(surroundOffset, len);
            }
        }
        // Ink points are scaled by 12700 and take 4 bytes each. The ink text is written without a
        // terminator, and its length is 2 bytes per character.
        if (inkPathOffset > 0) {
            CurveLine obj = (CurveLine) shape.getShapeByPointer();
            double[] points = obj.getInkPoints();
            int size = points.length;
            for (int i = 0; i < size; i++) {
                output.writeLengthPrefix((int) (points[i] * 12700.0));
            }
            int len = 4 * size;
            byteCount += len;
            output.writeIntAt(inkPathOffset, len);
            if (inkTextOffset > 0) {
                String p = obj.getInkText();
                output.writeUtf(p);
                int textLen = p.length() * 2;
                byteCount += textLen;
                output.writeIntAt(inkTextOffset, textLen);
            }
        }
    }

    /**
     * Writes the trailing fill data (gradient stops or picture name).
     *
     * @param table the attribute table
     * @param lib the attribute library index
     * @param row the attribute row
     * @throws IOException if the fill data cannot be written
     */
    public void writeFillText(AttrTable table, int lib, int row)
            throws IOException {
        boolean skipPicture = false;
        // Only a visible fill appends anything.
        if (CellAttributes3.isFillVisible(table, row, lib)) {
            int level = CellAttributes3.getFillType(table, row, lib);
            // The stop list needs more than two matched stops, matching the length that
            // writeFillStyle reserved.
            if (level == 0 && CellAttributes3.getFillKind(table, row, lib) == 2 && gradientColors != null
                    && gradientStops != null && gradientColors.length == gradientStops.length
                    && gradientColors.length > 2) {
                writeGradientStops(gradientColors, gradientStops);
                byteCount += gradientColors.length * 8 + 6;
            }
            // Texture, pattern and picture fills append the name left in linkText, followed by a
            // terminator.
            if ((level == 1 || level == 2 || level == 3 && !skipPicture) && linkText != null
                    && linkText.length() != 0) {
                output.writeUtf(linkText);
                output.writeShort(0);
                byteCount += (linkText.length() + 1) * 2;
            }
        }
    }

    /**
     * Bytes of variable-length data appended since the last reset.
     */
    public int getByteCount() {
        return byteCount;
    }

    /**
     * Writes a 4-byte color. The RGB form is R, G, B and 0. During the fill pass with a mapper, or
     * when isRgb is false, it writes an index byte, two zeros and 8. A null color is replaced by
     * fallback, which must then be non-null.
     */
    private void writeColor(Color color, Color fallback, int index, boolean isRgb) throws IOException {
        if (isRgb) {
            if (color == null) {
                color = fallback;
            }
            if (!inFillPass) {
                output.writeByte(color.getRed());
                output.writeByte(color.getGreen());
                output.writeByte(color.getBlue());
                output.writeByte(0);
            } else if (options != null) {
                output.writeByte(options.getColorIndex(color.getRGB()));
                output.writeZeros(2);
                output.writeByte(8);
            } else {
                output.writeByte(color.getRed());
                output.writeByte(color.getGreen());
                output.writeByte(color.getBlue());
                output.writeByte(0);
            }
        } else {
            output.writeByte(index);
            output.writeZeros(2);
            output.writeByte(8);
        }
    }

    /**
     * A non-negative index is resolved first. Kind 2 indices 0 to 7 stay scheme references, other
     * kind 2 indices use the document style color, and other kinds look the index up in the
     * application palette; a missing color uses the fallback. Negative indices write the given
     * color as RGB. Kind 2 index 3 writes 3, 0, 0, 8.
     */
    private void writeColorRef(Color color, Color fallback, int index) throws IOException {
        boolean isRgb = true;
        if (index >= 0) {
            if (kind == 2) {
                short schemeIndex = (short) index;
                if (schemeIndex >= 0 && schemeIndex <= 7) {
                    isRgb = false;
                } else {
                    color = ObjectLayouter.getColorFromStyle(document, index);
                }
            } else {
                index = (short) index;
                ColorPalette palette = AppContext2.findContext(null).getColorPalette();
                if (palette != null) {
                    color = palette.getColor(index);
                }
            }
            if (color == null) {
                color = fallback;
            }
        }
        writeColor(color, fallback, (short) index, isRgb);
    }

    /**
     * Replaces the mapper given to setFlags; it affects hyperlink base paths and fill-pass colors.
     */
    public void setColorMapper(ColorMapper options) {
        this.options = options;
    }

    /**
     * Lets a caller drop the closing fill flags record that writeFillColor would otherwise write.
     */
    public void setSuppressFill(boolean suppressFill) {
        this.suppressFill = suppressFill;
    }
}
