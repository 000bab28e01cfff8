package app.office.ooxml.drawing;

import game.commonkit.CellAttributes2;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.interfaces.graphics.ISolidObject;

import app.numfmt.NumberParser;
import app.format2.IntList;
import app.core.io.DataStream;
import app.doc.model.DocumentModel;
import app.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.export.html.ColorParser;
import app.sydarex.DocxImporter;
import app.office.ooxml.DrawingContext;
import app.sheet.filter3.PartContext;
import app.drawing.reader.ObjectLayouter;
import app.office.reader.ShapeConverter;
import app.doc.field.FormatUtils;
import app.shape.connector.ArcShape;
import app.shape.connector.ConnectorShape2;
import app.shape.connector.ElbowConnector;
import app.shape.ShapeObject;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import org.kxml2.io.XmlPullParser;

public class ShapeContext {

    private byte docType;
    private ShapeConverter converter;
    private DoorData document;
    private int shapeType = -1;
    private ArrayList pendingShapes;
    private DrawingContext colorParser;
    protected HashMap fontMap;
    private boolean flipHorizontal;
    private boolean flipVertical;
    protected boolean complete;
    private IntObjectTable columnCounter;
    private ArrayList childList;
    private Color[] gradientColors;
    private Color[] gradientColors2;
    private float[] floatBuffer;
    private ActionTarget2 defaultStyle;
    protected boolean autoFit;
    private DocxImporter formatter;
    protected HashMap attrMap;
    protected int count;
    protected boolean autoPosition;
    private PartContext cellRefParser;
    private DataStream charReader;
    private StringBuffer textBuffer;
    private AttrStyleManager gradientInfo;
    private int index = 0;
    private boolean closedPath;
    private Vector clipPaths;
    private RowSpanElement currentShape;
    private WpDocument container;
    private int baseIndex = 251;
    private int defaultTextLib = 251;
    private Vector cacheList;
    private byte[] binaryBuffer;
    private byte[] dataBuffer;
    private char[] dotSuffix;
    private char[] plainSuffix;
    private char[] charBuffer;
    private char[] closeParenSuffix;
    private IntList bounds;

    private void applyToShapes(Object value, int mode, int start, int end) {
        int firstIndex;
        int lastIndex;
        if (this.currentShape != null) {
            firstIndex = this.currentShape.getStartRow(null);
            lastIndex = this.currentShape.getEndRow(null) - 1;
        } else {
            firstIndex = this.baseIndex;
            lastIndex = this.defaultTextLib;
        }
        long baseRef = ((FtRangeAttr) this.document.getAt(firstIndex, 0)).getStart(this.container);
        Object placeholder = null;
        // Narrow the row range to the rows that cover the offsets start and end
        for (int row = firstIndex; row <= lastIndex; row++) {
            FtRangeAttr range = (FtRangeAttr) this.document.getAt(row, 0);
            int startOffset = (int) (range.getStart(this.container) - baseRef);
            int endOffset = (int) (range.getEnd(this.container) - baseRef);
            if (endOffset > start) {
                if (startOffset <= start && endOffset >= start) {
                    firstIndex = row;
                }
                if (startOffset <= end && endOffset >= end) {
                    lastIndex = row;
                    break;
                }
            }
        }
        for (; lastIndex >= firstIndex; firstIndex++) {
            FtRangeAttr range = (FtRangeAttr) this.document.getAt(firstIndex, 0);
            if (!this.gradientInfo.isSkipped(range)) {
                int styleIndex = this.gradientInfo.getParagraphIndex(range);
                Paragraph para = (Paragraph) this.document.getAt(53, styleIndex);
                if (mode != 0 && !SprmUtil.hasSprm(range, -10, this.container)) {
                    // Give this range its own copy of the shared paragraph entries
                    AttributeSet2 set = new AttributeSet2(range.getRawAttributes(this.container));
                    int newIndex = this.document.rangeStart(53, 53);
                    ParagraphStub stub = (ParagraphStub) ((ParagraphStub) this.document.getAt(52, styleIndex)).clone();
                    stub.setId(++this.index);
                    this.document.setAt(52, newIndex, stub);
                    styleIndex = newIndex;
                    para = (Paragraph) para.clone();
                    this.document.setAt(53, styleIndex, para);
                    this.gradientInfo.setKind(set, (byte) 0);
                    this.gradientInfo.setParagraphIndex(set, styleIndex);
                    range.applyAttributes(set, this.document);
                }
                if (para != null) {
                    if (mode == 0) {
                        if (SprmUtil.hasSprm(range, -10, this.container) && para.isWrapped()) {
                            para.setWrapped(false);
                            this.document.setAt(53, styleIndex, para);
                        }
                    } else {
                        applyShapeProperty(mode, value, styleIndex, para, this.gradientInfo.getListLevel(range));
                    }
                }
            }
        }
    }

    private void applyShapeProperty(int mode, Object value, int styleIndex, Paragraph para, int extraValue) {
        if (mode == 1) {
            if (this.cacheList != null) {
                int intValue = (Integer) value;
                if (intValue == 65535 && para.isWrapped()) {
                    para.setWrapped(false);
                    para.setPictureName(null);
                }
                if (intValue >= 0 && intValue < this.cacheList.size()) {
                    para.setKind((byte) 23);
                    para.setWrapped(true);
                    para.setShowBullet(true);
                    para.setPictureName((String) this.cacheList.get(intValue));
                    this.document.setAt(53, styleIndex, para);
                }
            }
        } else if (para != null) {
            int[] values = (int[]) value;
            para.setKind(FormatUtils.toFormatCode((byte) values[0]));
            if (values[0] != 12 && values[0] != 10 && values[0] != 8) {
                para.setLevelFlags(getFlagBytes(true));
            } else {
                para.setLevelFlags(getFlagBytes(false));
            }
            if (!this.closedPath) {
                this.closedPath = true;
            }
            para.setStartNumber(values[1]);
            para.setText(getNumberDelimiters((short) values[0]));
            AttributeSet2 set = new AttributeSet2(para.getTabStops());
            para.setWrapped(false);
            set.removeAttribute(106);
            para.setTabStops(set.getRawAttributes(null));
            this.document.setAt(53, styleIndex, para);
        }
    }

    // Cached level text templates; the number goes into the empty slot
    private char[] getNumberDelimiters(short numberType) {
        switch (numberType) {
            case 0:
            case 1:
            case 3:
            case 6:
            case 7:
            case 38:
                if (this.dotSuffix == null) {
                    this.dotSuffix = new char[2];
                    this.dotSuffix[1] = '.';
                }
                return this.dotSuffix;
            case 2:
            case 5:
            case 9:
                if (this.closeParenSuffix == null) {
                    this.closeParenSuffix = new char[2];
                    this.closeParenSuffix[1] = ')';
                }
                return this.closeParenSuffix;
            case 8:
            case 10:
            case 12:
                if (this.charBuffer == null) {
                    this.charBuffer = new char[3];
                    this.charBuffer[0] = '(';
                    this.charBuffer[2] = ')';
                }
                return this.charBuffer;
            case 13:
            case 16:
            case 18:
            case 19:
            case 26:
                if (this.plainSuffix == null) {
                    this.plainSuffix = new char[1];
                }
                return this.plainSuffix;
            default:
                if (this.dotSuffix == null) {
                    this.dotSuffix = new char[2];
                    this.dotSuffix[1] = '.';
                }
                return this.dotSuffix;
        }
    }

    private byte[] getFlagBytes(boolean first) {
        if (first) {
            if (this.binaryBuffer == null) {
                this.binaryBuffer = new byte[9];
                this.binaryBuffer[0] = 1;
            }
            return this.binaryBuffer;
        }
        if (this.dataBuffer == null) {
            this.dataBuffer = new byte[9];
            this.dataBuffer[0] = 2;
        }
        return this.dataBuffer;
    }

    public RowSpanElement createShape(DocumentModel model, DoorData data, int row, int col) {
        int styleId = ((AttrStyleManager) model.getAttrTable()).getAttributeIndex(-1, 268435468);
        RowSpanElement shape = new RowSpanElement(data, row, col, styleId, (short) 350);
        shape.attachToOwnSheet(model);
        return shape;
    }

    private void readTextLines(int lineCount, boolean flag) throws IOException {
        if (this.textBuffer == null) {
            this.textBuffer = new StringBuffer();
        } else {
            this.textBuffer.setLength(0);
        }
        if (this.bounds == null) {
            this.bounds = new IntList();
        } else {
            this.bounds.clear();
        }
        this.bounds.add(0);
        for (int pos = 0; pos < lineCount; pos = flag ? pos + 1 : pos + 2) {
            int code = flag ? this.charReader.readInt() : this.charReader.readUnsignedShort();
            if (code == 13) {
                this.textBuffer.append('\n');
                this.bounds.add(this.textBuffer.length());
            } else if (code == 10) {
                this.textBuffer.append('\u000b');
            } else {
                this.textBuffer.append((char) code);
            }
        }
        this.textBuffer.append('\n');
        this.bounds.add(this.textBuffer.length());
    }

    private void applyGeometry(String geometry, float[] offsets, ShapeObject shape) {
        ArcShape shapeByPointer = (ArcShape) shape.getShapeByPointer();
        if (geometry != null) {
            int[] coords = parsePathData(geometry, ',', true);
            if (coords != null) {
                int[] selected = {coords[0], coords[1], coords[2], coords[3], coords[4], coords[5], coords[6], coords[7], coords[16], coords[17]};
                if (selected != null && offsets != null && offsets.length == 2) {
                    ObjectLayouter.applyShapeTransform(shape, selected, (int) offsets[0], (int) offsets[1]);
                }
            } else {
                shapeByPointer.setArcBounds(2.0F * shape.getWidth(), 2.0F * shape.getHeight(), shape.getX(), shape.getHeight() + shape.getY());
            }
        } else {
            shapeByPointer.setArcBounds(2.0F * shape.getWidth(), 2.0F * shape.getHeight(), shape.getX(), shape.getHeight() + shape.getY());
        }
        shapeByPointer.initData(shape, 19);
        if (this.flipHorizontal || this.flipVertical) {
            shapeByPointer.flip(this.flipHorizontal, this.flipVertical);
            if (this.flipHorizontal) {
                shape.setHorizontalFlip(true);
            }
            if (this.flipVertical) {
                shape.setVerticalFlip(true);
            }
            this.flipHorizontal = false;
            this.flipVertical = false;
        }
    }

    private void applyLine(boolean flag, int[] coords, ShapeObject shape) {
        ConnectorShape2 shapeByPointer = (ConnectorShape2) shape.getShapeByPointer();
        shapeByPointer.setRotated(true);
        shapeByPointer.setAngle(shape.getRotateAngle());
        shapeByPointer.setHorizonFlip(shape.isHorizontalFlip());
        shapeByPointer.setVerticalFlip(shape.isVerticalFlip());
        float startX = shape.getX();
        float startY = shape.getY();
        float endX = shape.getX2();
        float endY = shape.getY2();
        // Keep a degenerate line from having zero width or height
        float offset = 0.05F * DlgUtility.POINT_TO_PIXEL;
        if (startX == endX) {
            endX += offset;
        }
        if (startY == endY) {
            endY += offset;
        }
        shapeByPointer.setStartPoint(startX, startY);
        shapeByPointer.setEndPoint(endX, endY);
        ObjectLayouter.applyMorphPoints(shapeByPointer, this.shapeType, coords, startX, startY, endX, endY);
        shapeByPointer.commitTo(shape);
    }

    protected void registerObject(int id, ISolidObject object) {
        if (this.columnCounter == null) {
            this.columnCounter = new IntObjectTable(11);
        }
        if (this.childList == null) {
            this.childList = new ArrayList<>();
        }
        int[] keys = this.columnCounter.keys();
        if (keys != null && keys.length > 0) {
            for (; this.columnCounter.containsKey(id); id++) {
            }
        }
        this.columnCounter.put(id, object.getObjectID());
        // Keep the id list sorted in ascending order
        if (this.childList.size() == 0) {
            this.childList.add(Integer.valueOf(id));
        } else {
            int pos = 0;
            int size = this.childList.size();
            if (pos < size) {
                if (id < ((Integer) this.childList.get(0)).intValue()) {
                    this.childList.add(0, Integer.valueOf(id));
                } else {
                    for (; pos < size && id > ((Integer) this.childList.get(pos)).intValue(); pos++) {
                    }
                    if (pos == size) {
                        this.childList.add(Integer.valueOf(id));
                    } else {
                        this.childList.add(pos, Integer.valueOf(id));
                    }
                }
            }
        }
    }

    private boolean isSupportedObject(ISolidObject object) {
        if (object == null) {
            return false;
        }
        int objectType = object.getObjectType();
        int typeCode = object.getShapeType();
        if (objectType != 1 && objectType != 7 && objectType != 23 && objectType != 10 && objectType != 18 && objectType != 28) {
            return false;
        }
        if (ObjectRenderUtil.isLineShapeType(typeCode) || ObjectRenderUtil.isConnectorType(typeCode, false) || object.isGroup() || typeCode == 500 || typeCode == 501) {
            return false;
        }
        return true;
    }

    private boolean parseShapeType(String ref, String typeAttr) {
        if (this.autoPosition) {
            typeAttr = "100";
            this.autoPosition = false;
        }
        if (typeAttr != null) {
            this.shapeType = NumberParser.parseInt(typeAttr, this.shapeType);
            return true;
        }
        if (ref != null && ref.indexOf("shapetype_") != -1) {
            this.shapeType = NumberParser.parseInt(ref.substring(ref.indexOf("shapetype_") + 10), this.shapeType);
            return true;
        }
        if (ref != null && ref.lastIndexOf(116) != -1) {
            this.shapeType = NumberParser.parseInt(ref.substring(ref.lastIndexOf(116) + 1), this.shapeType);
            if (this.shapeType == 24) {
                this.shapeType = 136;
            } else if (this.shapeType == 18) {
                this.shapeType = 59;
            } else if (this.shapeType == 751 && ref != null && ref.startsWith("#") && this.fontMap != null) {
                HashMap map = (HashMap) this.fontMap.get(ref.substring(1));
                if (map != null) {
                    String sptValue = (String) map.get("o:spt");
                    if (sptValue != null) {
                        this.shapeType = NumberParser.parseInt(sptValue, this.shapeType);
                    }
                }
            }
            return true;
        }
        if (ref != null && ref.startsWith("#") && this.fontMap != null) {
            HashMap map = (HashMap) this.fontMap.get(ref.substring(1));
            if (map != null) {
                String sptValue = (String) map.get("o:spt");
                if (sptValue != null) {
                    this.shapeType = NumberParser.parseInt(sptValue, this.shapeType);
                    return true;
                }
            }
        }
        return false;
    }

    private void parseShadow(XmlPullParser parser, ShapeObject shape) {
        if (this.docType != 28) {
            return;
        }
        ElbowConnector shapeByPointer = (ElbowConnector) shape.getShapeByPointer();
        if ("t".equalsIgnoreCase(parser.getAttributeValue("accentbar"))) {
            shapeByPointer.setExtendEnd(true);
        }
        String angleValue = parser.getAttributeValue("angle");
        int angleCode = 0;
        if ("30".equalsIgnoreCase(angleValue)) {
            angleCode = 1;
        } else if ("45".equalsIgnoreCase(angleValue)) {
            angleCode = 2;
        } else if ("60".equalsIgnoreCase(angleValue)) {
            angleCode = 3;
        } else if ("90".equalsIgnoreCase(angleValue)) {
            angleCode = 4;
        }
        if (angleCode != 0) {
            shapeByPointer.setBendAngle(angleCode);
        }
        String distanceValue = parser.getAttributeValue("distance");
        if (distanceValue != null) {
            shapeByPointer.setVerticalGap(ColorParser.parseLength(distanceValue, 0.0F));
        }
        String dropValue = parser.getAttributeValue("drop");
        if (dropValue != null) {
            int dropCode = 0;
            if ("top".equalsIgnoreCase(dropValue)) {
                dropCode = 0;
            } else if ("center".equalsIgnoreCase(dropValue)) {
                dropCode = 1;
            } else if ("bottom".equalsIgnoreCase(dropValue)) {
                dropCode = 2;
            }
            shapeByPointer.setExtraStyle(dropCode);
        }
        if ("t".equalsIgnoreCase(parser.getAttributeValue("dropauto"))) {
            shapeByPointer.setFixedEnds(true);
        }
        String gapValue = parser.getAttributeValue("gap");
        if (gapValue != null) {
            shapeByPointer.setHorizontalGap(ColorParser.parseLength(gapValue, 0.0F));
        }
        String lengthValue = parser.getAttributeValue("length");
        if (lengthValue != null) {
            shapeByPointer.setLimitDistance(ColorParser.parseLength(lengthValue, 0.0F));
        }
        if ("t".equalsIgnoreCase(parser.getAttributeValue("lengthspecified"))) {
            shapeByPointer.setUseLimit(true);
        }
        if ("t".equalsIgnoreCase(parser.getAttributeValue("minusx"))) {
            shapeByPointer.setReversedX(true);
        }
        if ("t".equalsIgnoreCase(parser.getAttributeValue("minusy"))) {
            shapeByPointer.setReversedY(true);
        }
        if ("f".equalsIgnoreCase(parser.getAttributeValue("textborder"))) {
            shapeByPointer.setShowOutline(false);
        }
    }

    private void parse3D(XmlPullParser parser, ShapeObject shape) {
        boolean on = false;
        if ("t".equalsIgnoreCase(parser.getAttributeValue("on"))) {
            on = true;
        }
        float skewAngle = -135.0F;
        String skewAngleValue = parser.getAttributeValue("skewangle");
        if (skewAngleValue != null) {
            skewAngle = ColorParser.parseNumber(skewAngleValue, 0.0F);
        }
        float skewAmount = 50.0F;
        String skewAmountValue = parser.getAttributeValue("skewamount");
        if (skewAmountValue != null) {
            skewAmount = ColorParser.parseNumber(skewAmountValue, 0.0F);
        }
        float lightX1 = 50000.0F;
        float lightY1 = 0.0F;
        float lightZ1 = 10000.0F;
        float lightX2 = -50000.0F;
        float lightY2 = 0.0F;
        float lightZ2 = 10000.0F;
        String lightPosition = parser.getAttributeValue("lightposition");
        String lightPosition2 = parser.getAttributeValue("lightposition2");
        if (lightPosition != null) {
            String[] parts = ColorParser.split(lightPosition, ',', 'n');
            if (parts != null) {
                if (parts.length == 3) {
                    lightX1 = "n".equalsIgnoreCase(parts[0]) ? lightX1 : NumberParser.parseFloat(parts[0], 50000.0F);
                    lightY1 = "n".equalsIgnoreCase(parts[1]) ? lightX1 : NumberParser.parseFloat(parts[1], 0.0F);
                    lightZ1 = "n".equalsIgnoreCase(parts[2]) ? lightX1 : NumberParser.parseFloat(parts[2], 10000.0F);
                } else if (parts.length == 2) {
                    lightX1 = "n".equalsIgnoreCase(parts[0]) ? lightX1 : NumberParser.parseFloat(parts[0], 50000.0F);
                    lightY1 = "n".equalsIgnoreCase(parts[1]) ? lightX1 : NumberParser.parseFloat(parts[1], 0.0F);
                } else if (parts.length == 1) {
                    lightX1 = "n".equalsIgnoreCase(parts[0]) ? lightX1 : NumberParser.parseFloat(parts[0], 50000.0F);
                }
            }
        }
        if (lightPosition2 != null) {
            String[] parts = ColorParser.split(lightPosition2, ',', 'n');
            if (parts != null) {
                if (parts.length == 3) {
                    lightX2 = "n".equalsIgnoreCase(parts[0]) ? lightX1 : NumberParser.parseFloat(parts[0], -50000.0F);
                    lightY2 = "n".equalsIgnoreCase(parts[1]) ? lightX1 : NumberParser.parseFloat(parts[1], 0.0F);
                    lightZ2 = "n".equalsIgnoreCase(parts[2]) ? lightX1 : NumberParser.parseFloat(parts[2], 10000.0F);
                } else if (parts.length == 2) {
                    lightX2 = "n".equalsIgnoreCase(parts[0]) ? lightX1 : NumberParser.parseFloat(parts[0], -50000.0F);
                    lightY2 = "n".equalsIgnoreCase(parts[1]) ? lightX1 : NumberParser.parseFloat(parts[1], 0.0F);
                } else if (parts.length == 1) {
                    lightX2 = "n".equalsIgnoreCase(parts[0]) ? lightX1 : NumberParser.parseFloat(parts[0], -50000.0F);
                }
            }
        }
        float rotationX = 0.0F;
        float rotationY = 0.0F;
        String rotationValue = parser.getAttributeValue("rotationangle");
        if (rotationValue != null) {
            float[] rotation = ColorParser.parseFloats(rotationValue, ',', 0.0F);
            if (rotation != null) {
                rotationX = rotation[0];
                if (rotation.length == 2) {
                    rotationY = rotation[1];
                }
            }
        }
        float backDepth = 36.0F;
        String backDepthValue = parser.getAttributeValue("backdepth");
        if (backDepthValue != null) {
            backDepth = ColorParser.parseLength(backDepthValue);
        }
        String foreDepthValue = parser.getAttributeValue("foredepth");
        if (foreDepthValue != null) {
            float foreDepth = ColorParser.parseLength(foreDepthValue);
            if (foreDepth != 0.0F) {
                backDepth = -foreDepth;
            }
        }
        int extrusionType = -1;
        float brightness = 1.0F;
        String brightnessValue = parser.getAttributeValue("brightness");
        String lightLevelValue = parser.getAttributeValue("lightlevel");
        String lightLevel2Value = parser.getAttributeValue("lightlevel2");
        if ("10000f".equalsIgnoreCase(brightnessValue) && "44000f".equalsIgnoreCase(lightLevelValue) && "24000f".equalsIgnoreCase(lightLevel2Value)) {
            brightness = 0.7F;
        } else if ("4000f".equalsIgnoreCase(brightnessValue) && "52000f".equalsIgnoreCase(lightLevelValue) && "14000f".equalsIgnoreCase(lightLevel2Value)) {
            brightness = 0.4F;
        }
        boolean perspective = false;
        if ("perspective".equalsIgnoreCase(parser.getAttributeValue("type"))) {
            perspective = true;
        }
        Color color = null;
        String colorValue = parser.getAttributeValue("color");
        if (colorValue != null) {
            if (this.docType == 28) {
                color = this.colorParser.parseColor(colorValue);
            } else {
                color = ColorParser.parseColor(colorValue);
            }
        }
        int renderMode = 1;
        if ("wireFrame".equalsIgnoreCase(parser.getAttributeValue("render"))) {
            renderMode = 0;
        } else if ("80000f".equalsIgnoreCase(parser.getAttributeValue("specularity"))) {
            if ("t".equalsIgnoreCase(parser.getAttributeValue("metal"))) {
                renderMode = 3;
            } else {
                renderMode = 2;
            }
        }
        int threeDAttRow = shape.getThreeDAttRow();
        shape.setThreeDAttLib(CellAttributes2.createStyle(this.converter.getDocument(), threeDAttRow, on, skewAngle, skewAmount / 100.0F, new float[]{lightX1, lightY1, -lightZ1}, new float[]{lightX2, lightY2, lightZ2}, -rotationX, rotationY, backDepth, extrusionType, brightness, perspective, color, renderMode));
    }
}
