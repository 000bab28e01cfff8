/*
 * Decodes a run of shape property records from a DataStream into a ShapeAttributes holder and,
 * when a shape is bound, writes some results straight onto that shape's line, text and control
 * settings. readAttributes reads one unsigned-short tag per record. Tags with the top bit set are
 * only collected into the parallel keys/values lists; all others go to readAttribute, whose switch
 * reads the value and stores or converts it. Colour tags call readColor, which leaves its result
 * in the shared color, colorIndex and tintIndex fields for the calling case to copy. Bind the
 * stream with init or the constructor, supply a palette and colour table when needed, call reset
 * between shapes and release when done.
 */
package app.drawing.reader;

import app.format2.IntList;
import app.core.io.DataStream;
import app.listformat.ShapeBorderAttributes;
import app.slide.layout.SheetModel;
import game.commonkit.CellAttributes;
import game.commonkit.ColorUtil;
import emo.doors.AttrTable;
import emo.eiobeans.EIOCheckBox;
import emo.eiobeans.EIOLabel;
import emo.eiobeans.EIOOptionButton;
import emo.eiobeans.com.MacroComponentContainer;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;
import java.awt.SystemColor;
import java.io.IOException;
import java.util.Arrays;

/**
 * A single instance can decode many shapes: init rebinds the stream, shape, object type and mode,
 * and reset clears the state that would otherwise carry over from one shape to the next.
 */
public class ShapeAttrDecoder {

    /**
     * Source of every tag and value; each case in readAttribute must consume exactly its own value
     * bytes, or every later tag is read from the wrong offset.
     */
    private DataStream reader;
    /**
     * Target for changes applied at once, such as rotation, line attribute rows and form-control
     * properties; many cases check it for null and then only fill attr or skip the value.
     */
    private ISolidObject shape;
    /**
     * Style table passed to ObjectLayouter.getColorFromStyle; readColor uses it only in mode 2 for
     * colour type 8.
     */
    private SheetModel colorTable;
    /**
     * Indexed by the first colour byte when it is 8 to 63 outside mode 2, so it must hold at least
     * 64 entries if such an index appears; when it is null those colours stay null.
     */
    private Color[] palette;
    /**
     * Parallel lists in which the same position pairs a tag id with its value; they are created on
     * the first high-bit tag and stay null if none occur.
     */
    protected IntList keys, values;
    /**
     * Compared with 19, 32 to 40 and 184 to choose special handling for tab stops, gradient flags
     * and end arrows.
     */
    private int objectType = -1;
    /**
     * Selects the colour and flag rules; the code tests the values 1, 2, 3 and 103.
     */
    private byte mode = -1;
    /**
     * Outputs of readColor, overwritten on every call, so a case must copy them right after the
     * call, before another colour tag is read.
     */
    private Color color;
    /**
     * tintIndex is reset only by reset(), not by readColor, so a tint recorded by any earlier
     * colour tag can still reach case 387 later in the same shape.
     */
    private int tintIndex = -1, colorIndex = -1;

    /**
     * Delegates to init so that construction and reuse leave the same four fields set.
     */
    public ShapeAttrDecoder(DataStream reader, ISolidObject shape, int objectType, byte mode) {
        init(reader, shape, objectType, mode);
    }

    /**
     * Leaves palette, colorTable, the key/value lists and tintIndex untouched, so a reused decoder
     * needs reset() as well to drop state from the previous shape.
     */
    public void init(DataStream reader, ISolidObject shape, int objectType, byte mode) {
        this.reader = reader;
        this.shape = shape;
        this.objectType = objectType;
        this.mode = mode;
    }

    /**
     * The array is stored as given and read later in readColor.
     */
    public void setPalette(Color[] palette) {
        this.palette = palette;
    }

    /**
     * Needed before reading mode 2 colours whose type byte is 8.
     */
    public void setColorTable(SheetModel colorTable) {
        this.colorTable = colorTable;
    }

    /**
     * Empties the lists but keeps them allocated, unlike release(); colorIndex and color need no
     * reset here because readColor clears them at the start of each call.
     */
    public void reset() {
        tintIndex = -1;
        if (keys != null) {
            keys.clear();
        }
        if (values != null) {
            values.clear();
        }
    }

    /**
     * count is a number of records, not bytes; the loop has no other stop, so a count larger than
     * the records present makes the reader run into whatever data follows.
     */
    public void readAttributes(ShapeAttributes attr, AttrTable _table, int count, boolean loadLine, PictureHeader picHeader) throws IOException {
        // Object types 32 to 40 start with three tab stops of 10800 when none exist yet; because
        // of that shorter array, tags 327 to 329 are the only tab-stop tags stored for them later.
        if (objectType >= 32 && objectType <= 40 && attr.tabStops == null) {
            attr.tabStops = new int[3];
            Arrays.fill(attr.tabStops, 10800);
        }
        int attribute;
        int index = 0;
        while (index < count) {
            attribute = reader.readUnsignedShort();
            // The low 14 bits give the tag and bit 0x4000 is dropped; for example 0x8384 yields
            // tag 900 with the top bit set, so it is collected into keys/values and never reaches
            // the switch.
            int tagId = attribute & 0x3FFF;
            // 最高位为1时，属性值单独保存在keys/values中
            if ((attribute & 0x8000) >> 15 == 1) {
                // Both lists are created together, so checking keys alone is enough to know that
                // values exists as well.
                if (keys == null) {
                    keys = new IntList();
                    values = new IntList();
                }
                keys.add(tagId);
                int tagValue = reader.readCount();
                values.add(tagValue);
                // Tag 928 is the only collected tag that also sets a field directly, so
                // imageFrameTop is set here and never in readAttribute.
                if (tagId == 928) {
                    attr.imageFrameTop = tagValue;
                }
            } else {
                readAttribute(tagId, attr, _table, loadLine, picHeader);
            }
            index++;
        }
    }

    /*
    读取单个属性
     tagId－属性标签
     attr－存放临时读取的属性值
     _table－存放属性的属性表
     loadLine－为true时不按读到的线宽更新线属性
    */
    private void readAttribute(int tagId, ShapeAttributes attr, AttrTable _table, boolean loadLine, PictureHeader picHeader) throws IOException {
        int value;

        switch (tagId) {
            case 4:
                // Divides by 65536 to get degrees, so 5898240 gives 90. The loops bring the angle
                // into 0 to 360: -5898240 becomes -90 and then 270, while exactly 360 is kept as
                // 360.
                float angle = reader.readCount() / 65536f;
                while (angle > 360f) {
                    angle -= 360f;
                }
                while (angle < 0f) {
                    angle += 360f;
                }
                attr.angle = angle;
                // A zero angle is still stored in attr, but the shape is never told to rotate by
                // 0.
                if (shape != null && angle != 0) {
                    shape.setRotateAngle(angle);
                }
                break;
            case 127:
                value = reader.readCount();
                // In each flag group below, the call with true decides whether the field is
                // touched at all, and the call with false supplies the value; a field whose guard
                // fails keeps its earlier value.
                if (ObjectLayouter.isVisibleIndex(value, 122, 127, true)) {
                    attr.dirty = ObjectLayouter.isVisibleIndex(value, 122, 127, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 121, 127, true)) {
                    attr.selected = ObjectLayouter.isVisibleIndex(value, 121, 127, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 120, 127, true)) {
                    attr.visible = ObjectLayouter.isVisibleIndex(value, 120, 127, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 119, 127, true)) {
                    attr.locked = ObjectLayouter.isVisibleIndex(value, 119, 127, false);
                }
                break;
            case 128:
                attr.anchor = reader.readCount();
                break;
            case 129:
                attr.leftInset = reader.readCount();
                // Any inset or alignment tag changes an unset anchor (-1) to 100, so it no longer
                // reads as unset. Tag 134 has no case and falls to the default skip.
                if (attr.anchor == -1) {
                    attr.anchor = 100;
                }
                break;
            case 130:
                attr.topInset = reader.readCount();
                if (attr.anchor == -1) {
                    attr.anchor = 100;
                }
                break;
            case 131:
                attr.rightInset = reader.readCount();
                if (attr.anchor == -1) {
                    attr.anchor = 100;
                }
                break;
            case 132:
                attr.bottomInset = reader.readCount();
                if (attr.anchor == -1) {
                    attr.anchor = 100;
                }
                break;
            case 133:
                attr.vertAlign = reader.readCount();
                if (attr.anchor == -1) {
                    attr.anchor = 100;
                }
                break;
            case 135:
                attr.horzAlign = reader.readCount();
                if (attr.anchor == -1) {
                    attr.anchor = 100;
                }
                break;
            case 136:
                attr.wrapMode = reader.readCount();
                break;
            case 137:
                attr.autoFit = reader.readCount();
                break;
            case 138:
                attr.zOrder = reader.readCount();
                break;
            case 139:
                attr.lineSpacing = reader.readCount();
                break;
            case 191:
                if (attr.anchor == -1) {
                    attr.anchor = 100;
                }
                value = reader.readCount();
                if (ObjectLayouter.isVisibleIndex(value, 191, 191, true)) {
                    attr.frozen = ObjectLayouter.isVisibleIndex(value, 191, 191, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 190, 191, true)) {
                    attr.paused = ObjectLayouter.isVisibleIndex(value, 190, 191, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 189, 191, true)) {
                    attr.vertical = true;
                    attr.outlined = ObjectLayouter.isVisibleIndex(value, 189, 191, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 188, 191, true)) {
                    attr.autoSize = ObjectLayouter.isVisibleIndex(value, 188, 191, false);
                }
                break;
            case 194:
                // mapMode turns the stored code into the internal line mode; for example 0 becomes
                // 4 and 2 becomes 1.
                attr.textLineMode = mapMode(reader.readCount());
                break;
            case 195:
                // Integer division drops the fraction: 786432 gives 12, but 98304 gives 1, not
                // 1.5.
                attr.textSize = reader.readCount() / 65536;
                break;
            case 196:
                // Goes through fixedToFloat, so common ratios such as 52429 come out as exactly
                // 0.8.
                attr.textScale = fixedToFloat(reader.readCount());
                break;
            case 255:
                value = reader.readCount();
                if (ObjectLayouter.isVisibleIndex(value, 242, 255, true)) {
                    attr.boldText = ObjectLayouter.isVisibleIndex(value, 242, 255, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 243, 255, true)) {
                    attr.italicText = ObjectLayouter.isVisibleIndex(value, 243, 255, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 248, 255, true)) {
                    attr.underlineText = ObjectLayouter.isVisibleIndex(value, 248, 255, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 250, 255, true)) {
                    attr.strikeText = ObjectLayouter.isVisibleIndex(value, 250, 255, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 251, 255, true)) {
                    attr.smallCapsText = ObjectLayouter.isVisibleIndex(value, 251, 255, false);
                }
                break;
            case 256:
                attr.cropLeft = reader.readCount();
                break;
            case 257:
                attr.cropTop = reader.readCount();
                break;
            case 258:
                attr.cropRight = reader.readCount();
                break;
            case 259:
                attr.cropBottom = reader.readCount();
                break;
            case 260:
                attr.pictureIndex = reader.readCount();
                break;
            case 262:
                attr.fontWeight = reader.readCount();
                break;
            case 263:
                readColor(attr);
                attr.textColor = color;
                break;
            case 264:
                attr.scaleX = reader.readCount();
                break;
            case 265:
                attr.scaleY = reader.readCount();
                break;
            case 267:
                attr.firstLineIndent = reader.readCount();
                break;
            case 282:
                readColor(attr);
                attr.shadowColor = color;
                break;
            case 283:
                readColor(attr);
                attr.outlineColor = color;
                break;
            case 300:
                attr.hangingIndent = reader.readCount();
                break;
            case 319:
                value = reader.readCount();
                if (ObjectLayouter.isVisibleIndex(value, 318, 319, true)) {
                    attr.italicFlag = ObjectLayouter.isVisibleIndex(value, 318, 319, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 317, 319, true)) {
                    attr.boldFlag = ObjectLayouter.isVisibleIndex(value, 317, 319, false);
                }
                break;
            case 320:
                attr.tabStopCount = reader.readCount();
                break;
            case 321:
                attr.tabWidth = reader.readCount();
                break;
            case 322:
                attr.offsetX = reader.readCount();
                break;
            case 323:
                attr.offsetY = reader.readCount();
                break;
            case 324:
                attr.skew = reader.readCount();
                break;
            case 327:
            case 328:
            case 329:
            case 330:
            case 331:
            case 332:
            case 333:
            case 334:
            case 335:
            case 336:
                value = reader.readCount();
                // A missing array is created with ten slots filled with -1, one slot per tag 327
                // to 336, so -1 marks a tab stop that was never read.
                if (attr.tabStops == null) {
                    attr.tabStops = new int[10];
                    Arrays.fill(attr.tabStops, -1);
                }
                // The bound matters when readAttributes created a three-slot array: tags 330 to
                // 336 are then read and dropped.
                if (tagId - 327 < attr.tabStops.length) {
                    attr.tabStops[tagId - 327] = value;
                }
                break;
            case 339:
                // Only shapes of type 100 get the flag. The value bytes are skipped either way, so
                // the stream stays aligned.
                if (shape != null && shape.getShapeType() == 100) {
                    shape.getShapeByPointer().setLimo(true);
                }
                reader.skipBytes(4);
                break;
            case 344:
                attr.textColorIndex = reader.readCount();
                break;
            case 384:
                attr.fillMode = reader.readCount();
                break;
            case 385:
                readColor(attr);
                attr.fillStartColor = color;
                // In mode 2 readColor also reports a style index, 0 to 7 or -1, which is kept next
                // to the resolved colour.
                if (mode == 2) {
                    attr.patternIndex = colorIndex;
                }
                break;
            case 386:
                attr.transparency = reader.readCount();
                break;
            case 387:
                readColor(attr);
                attr.fillEndColor = color;
                if (this.mode == 2) {
                    attr.gradientIndex = colorIndex;
                }
                // Uses any tint left by an earlier readColor call, not only one from this tag,
                // because readColor never clears tintIndex.
                if (tintIndex != -1) {
                    attr.gradientStops = tintIndex;
                }
                // A gradient end colour that arrives without a start colour gets white as its
                // start; a start colour read later replaces it.
                if (attr.fillStartColor == null) {
                    attr.fillStartColor = Color.WHITE;
                }
                break;
            case 388:
                attr.gradientTransparency = reader.readCount();
                break;
            case 390:
                int gradientCount = reader.readCount();
                // A negative value keeps only its low 16 bits, so -1 is stored as 65535.
                if (gradientCount < 0) {
                    gradientCount = gradientCount & 0xFFFF;
                }
                attr.gradientCount = gradientCount;
                break;
            case 395:
                // Integer division, so the angle is truncated to whole degrees: 2949120 gives 45,
                // and 2981888 also gives 45.
                attr.gradientAngleDeg = reader.readCount() / 65536;
                break;
            case 396:
                attr.gradientBlend = reader.readCount();
                break;
            case 397:
                attr.gradientFlipH = reader.readCount();
                break;
            case 398:
                attr.gradientFlipV = reader.readCount();
                break;
            case 399:
                attr.gradientOffsetX = reader.readCount();
                break;
            case 400:
                attr.gradientOffsetY = reader.readCount();
                break;
            case 405:
                int textSpacingFlag = reader.readCount();
                // Any nonzero value sets the flag, and zero leaves it as it was; it is never
                // cleared here.
                if (textSpacingFlag != 0) {
                    attr.textSpacing = true;
                }
                break;
            case 406:
                attr.gradientStyle = reader.readCount();
                break;
            case 412:
                attr.fillMask = reader.readCount();
                break;
            case 447:
                // Set before the value is read, so this flag is true whenever tag 447 appears,
                // whatever its value.
                attr.gradientRotateWithShape = true;
                value = reader.readCount();
                // The gradient flags are taken from this group in mode 2, and in mode 1 only for
                // object type 19 when the 443 group is absent, where the text box visibility
                // follows too.
                if (ObjectLayouter.isVisibleIndex(value, 447, 447, true)) {
                    if (this.mode == 2) {
                        attr.gradientMirror = true;
                        attr.gradientEnabled = ObjectLayouter.isVisibleIndex(value, 447, 447, false);
                    } else if (this.mode == 1 && this.objectType == 19 && !ObjectLayouter.isVisibleIndex(value, 443, 447, true)) {
                        attr.gradientMirror = true;
                        attr.gradientEnabled = ObjectLayouter.isVisibleIndex(value, 447, 447, false);
                        attr.textBoxVisible = attr.gradientEnabled;
                    }
                }
                // When the 443 group is present it decides textBoxVisible, overriding what the
                // mode 1 branch above may have set, and in mode 2 it also sets textWrapFlag.
                if (ObjectLayouter.isVisibleIndex(value, 443, 447, true)) {
                    attr.gradientFlag = true;
                    attr.textBoxVisible = ObjectLayouter.isVisibleIndex(value, 443, 447, false);
                    if (this.mode == 2) {
                        attr.textWrapFlag = attr.textBoxVisible;
                    }
                    // A hidden text box on a mode 1 form control of object type 8 makes the
                    // control non-opaque.
                    if (this.shape != null && this.shape.getObjectType() == 8 && this.mode == 1
                            && this.shape.getDataByPointer() instanceof MacroComponentContainer && !attr.textBoxVisible) {
                        MacroComponentContainer obj = (MacroComponentContainer) this.shape.getDataByPointer();
                        obj.setProperty("opaque", false);
                        int formType = obj.getState();
                        // The component is cast by the state value: 4 to an option button, 2 to a
                        // check box and 11 to a label; other states only get the opaque property.
                        if (formType == 4) {
                            ((EIOOptionButton) obj.getComponent2()).setOpaque(false);
                        } else if (formType == 2) {
                            ((EIOCheckBox) obj.getComponent2()).setOpaque(false);
                        } else if (formType == 11) {
                            ((EIOLabel) obj.getComponent2()).setOpaque(false);
                        }
                    }
                }
                if (ObjectLayouter.isVisibleIndex(value, 442, 447, true)) {
                    attr.textOutline = ObjectLayouter.isVisibleIndex(value, 442, 447, false);
                }
                break;
            case 448:
                readColor(attr);
                attr.fillColor = color;
                attr.useFillColor = true;
                if (this.mode == 2) {
                    attr.fillType = this.colorIndex;
                }
                break;
            case 449:
                attr.fillTransparency = reader.readCount();
                break;
            case 450:
                readColor(attr);
                attr.gradientEnd = color;
                if (this.mode == 2) {
                    attr.gradientAngle = colorIndex;
                }
                break;
            case 452:
                attr.fillKind = reader.readCount();
                break;
            case 453:
                attr.fillSubType = reader.readCount();
                break;
            case 459:
                attr.lineWidth = reader.readCount();
                // The width is always stored, but the arrow scale is updated only when a shape is
                // bound, the width is not 9525 and loadLine is false; 25400 passes 2.0f.
                if (shape != null && attr.lineWidth != 9525 && !loadLine) {
                    int arrowScale = ShapeBorderAttributes.setArrowScale(_table, shape.getLineAttRow(), shape.getLineAttLib(), attr.lineWidth / 12700f);
                    shape.setLineAttLib(arrowScale);
                }
                break;
            case 461:
                if (shape != null) {
                    // Object type 184 discards the stored value and always sets the end arrow size
                    // to 0.
                    if (objectType == 184) {
                        reader.skipBytes(4);
                        shape.setLineAttLib(ShapeBorderAttributes.setEndArrowSize(_table, shape.getLineAttRow(), shape.getLineAttLib(), 0));
                    } else {
                        shape.setLineAttLib(ShapeBorderAttributes.setEndArrowSize(_table, shape.getLineAttRow(), shape.getLineAttLib(), reader.readCount()));
                    }
                } else {
                    reader.skipBytes(4);
                }
                break;
            case 462:
                attr.capStyle = reader.readCount();
                if (shape != null) {
                    // The stored code is converted by mapAlignment before use, so a cap style of 6
                    // gives a begin arrow size of 3.
                    shape.setLineAttLib(ShapeBorderAttributes.setBeginArrowSize(_table, shape.getLineAttRow(), shape.getLineAttLib(), app.drawing.reader.ShapeAttrDecoder.mapAlignment(attr.capStyle)));
                }
                break;
            case 464:
                attr.beginArrow = reader.readCount();
                break;
            case 465:
                attr.endArrow = reader.readCount();
                break;
            case 466:
                attr.beginArrowWidth = reader.readCount();
                break;
            case 467:
                attr.beginArrowLength = reader.readCount();
                break;
            case 468:
                attr.endArrowWidth = reader.readCount();
                break;
            case 469:
                attr.endArrowLength = reader.readCount();
                break;
            case 470:
                if (shape != null) {
                    value = reader.readCount();
                    // Value 1 lowers a begin arrow size of 2 to 1. Separately, value 0 sets join
                    // style 2 and value 2 sets join style 1; other values leave the join style
                    // alone.
                    if (value == 1 && ShapeBorderAttributes.getBeginArrowSize(_table, shape.getLineAttRow(), shape.getLineAttLib()) == 2) {
                        shape.setLineAttLib(ShapeBorderAttributes.setBeginArrowSize(_table, shape.getLineAttRow(), shape.getLineAttLib(), 1));
                    }
                    if (value == 0) {
                        shape.setLineAttLib(ShapeBorderAttributes.setJoinStyle(_table, shape.getLineAttRow(), shape.getLineAttLib(), 2));
                    } else if (value == 2) {
                        shape.setLineAttLib(ShapeBorderAttributes.setJoinStyle(_table, shape.getLineAttRow(), shape.getLineAttLib(), 1));
                    }
                } else {
                    reader.skipBytes(4);
                }
                break;
            case 471:
                attr.endCapStyle = reader.readCount();
                if (shape != null) {
                    // End cap code 0 is stored as 1 and also lowers a begin arrow size of 2 to 1;
                    // code 1 is stored as 2; other codes change nothing on the shape.
                    if (attr.endCapStyle == 0) {
                        shape.setLineAttLib(ShapeBorderAttributes.setEndCapStyle(_table, shape.getLineAttRow(), shape.getLineAttLib(), 1));
                        if (ShapeBorderAttributes.getBeginArrowSize(_table, shape.getLineAttRow(), shape.getLineAttLib()) == 2) {
                            shape.setLineAttLib(ShapeBorderAttributes.setBeginArrowSize(_table, shape.getLineAttRow(), shape.getLineAttLib(), 1));
                        }
                    } else if (attr.endCapStyle == 1) {
                        shape.setLineAttLib(ShapeBorderAttributes.setEndCapStyle(_table, shape.getLineAttRow(), shape.getLineAttLib(), 2));
                    }
                }
                break;
            case 511:
                int mask = reader.readCount();
                // Only when the flag group is present: a set flag makes the fill visible;
                // otherwise, in mode 103, a picture header with a positive palette width supplies
                // the fill and line settings instead.
                if (ObjectLayouter.isVisibleIndex(mask, 508, 511, true)) {
                    if (ObjectLayouter.isVisibleIndex(mask, 508, 511, false)) {
                        attr.fillVisible = true;
                    } else if (mode == 103) {
                        if (picHeader != null && picHeader.palette.width > 0) {
                            attr.fillVisible = true;
                            attr.fillColor = picHeader.palette.color;
                            int dir = picHeader.palette.style;
                            // Must run before the arrow updates below, because it sets the
                            // capStyle and dashStyle they read.
                            this.setDirectionFlags(attr, dir);
                            if (shape != null) {
                                if (attr.capStyle != 0) {
                                    shape.setLineAttLib(ShapeBorderAttributes.setBeginArrowSize(_table, shape.getLineAttRow(), shape.getLineAttLib(), mapAlignment(attr.capStyle)));
                                }
                                shape.setLineAttLib(ShapeBorderAttributes.setEndArrowSize(_table, shape.getLineAttRow(), shape.getLineAttLib(), attr.dashStyle));
                                // Width is divided by 8 and cast to int; a palette width of 20
                                // gives a line width of 2.
                                attr.lineWidth = (int) (picHeader.palette.width / 8);
                                int arrowScale = ShapeBorderAttributes.setArrowScale(_table, shape.getLineAttRow(), shape.getLineAttLib(), picHeader.palette.width / 8);
                                shape.setLineAttLib(arrowScale);
                            }
                        } else {
                            attr.fillVisible = false;
                        }
                    } else {
                        attr.fillVisible = false;
                    }
                    // Set whenever the 508 group is present, whichever branch chose fillVisible.
                    attr.gradientFill = true;
                }
                break;
            case 512:
                attr.shadowType = reader.readCount();
                attr.hasShadow = true;
                break;
            case 513:
                // readColor clears colorIndex as well, so after this call shadowAngle is -1 unless
                // mode 2 resolved a style index.
                colorIndex = -1;
                readColor(attr);
                attr.shadowColorValue = color;
                attr.shadowAngle = colorIndex;
                // In mode 2 a style index of 2 marks the shadow as absent; every other result
                // marks it present.
                if (this.mode == 2 && this.colorIndex == 2) {
                    attr.hasShadow = false;
                    break;
                } else {
                    attr.hasShadow = true;
                    break;
                }
            case 516:
                // Each shadow geometry tag from here to 529 also turns the shadow on, whatever
                // value it carries.
                attr.hasShadow = true;
                attr.shadowAlpha = reader.readCount();
                break;
            case 517:
                attr.hasShadow = true;
                attr.shadowDx = reader.readCount();
                break;
            case 518:
                attr.hasShadow = true;
                attr.shadowDy = reader.readCount();
                break;
            case 519:
                attr.hasShadow = true;
                attr.secondShadowDx = reader.readCount();
                break;
            case 520:
                attr.hasShadow = true;
                attr.secondShadowDy = reader.readCount();
                break;
            case 521:
                attr.hasShadow = true;
                attr.matrixA = reader.readCount();
                break;
            case 522:
                attr.hasShadow = true;
                attr.matrixB = reader.readCount();
                break;
            case 523:
                attr.hasShadow = true;
                attr.matrixC = reader.readCount();
                break;
            case 524:
                attr.hasShadow = true;
                attr.matrixD = reader.readCount();
                break;
            case 525:
                attr.hasShadow = true;
                attr.matrixE = reader.readCount();
                break;
            case 526:
                attr.hasShadow = true;
                attr.matrixF = reader.readCount();
                break;
            case 528:
                attr.hasShadow = true;
                attr.shadowScaleX = reader.readCount();
                break;
            case 529:
                attr.hasShadow = true;
                attr.shadowScaleY = reader.readCount();
                break;
            case 575:
                attr.hasShadow = true;
                value = reader.readCount();
                if (ObjectLayouter.isVisibleIndex(value, 574, 575, true)) {
                    attr.shadowRotateWithShape = ObjectLayouter.isVisibleIndex(value, 574, 575, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 575, 575, true)) {
                    attr.shadowBlurFlag = ObjectLayouter.isVisibleIndex(value, 575, 575, false);
                }
                break;
            case 640:
                attr.shadowSkew = reader.readCount();
                break;
            case 641:
                attr.shadowScale = reader.readCount();
                break;
            case 644:
                // Divided by 12700f, so 25400 gives a depth of 2.0.
                attr.threeDDepth = reader.readCount() / 12700f;
                break;
            case 645:
                attr.threeDElevation = reader.readCount() / 12700f;
                break;
            case 647:
                readColor(attr);
                attr.threeDColor = color;
                if (this.mode == 2) {
                    attr.threeDLightIndex = colorIndex;
                }
                break;
            case 703:
                value = reader.readCount();
                if (ObjectLayouter.isVisibleIndex(value, 700, 703, true)) {
                    attr.threeDExtrude = ObjectLayouter.isVisibleIndex(value, 700, 703, false);
                    attr.threeDPerspective = true;
                }
                if (ObjectLayouter.isVisibleIndex(value, 701, 703, true)) {
                    attr.threeDFlat = ObjectLayouter.isVisibleIndex(value, 701, 703, false);
                }
                break;
            case 704:
                attr.threeDRotationX = reader.readCount();
                break;
            case 705:
                attr.threeDRotationY = reader.readCount();
                break;
            case 713:
                attr.threeDRotationZ = reader.readCount();
                break;
            case 720:
                // Unlike tag 4 this angle is not normalized, so values outside 0 to 360 are kept
                // as they are.
                attr.threeDRotateAngle = reader.readCount() / 65536f;
                break;
            case 721:
                attr.threeDDepthPercent = reader.readCount();
                break;
            case 722:
                attr.lightX = reader.readCount();
                break;
            case 723:
                attr.lightY = reader.readCount();
                break;
            case 724:
                attr.lightZ = reader.readCount();
                break;
            case 725:
                attr.viewpointX = reader.readCount();
                break;
            case 726:
                attr.viewpointY = reader.readCount();
                break;
            case 727:
                attr.lightDirX = reader.readCount();
                break;
            case 728:
                attr.lightDirY = reader.readCount();
                break;
            case 729:
                attr.lightDirZ = reader.readCount();
                break;
            case 730:
                attr.lightShade = reader.readCount();
                break;
            case 767:
                value = reader.readCount();
                if (ObjectLayouter.isVisibleIndex(value, 765, 767, true)) {
                    attr.threeDLightOn = ObjectLayouter.isVisibleIndex(value, 765, 767, false);
                }
                break;
            case 769:
                attr.index = reader.readCount();
                break;
            case 771:
                reader.skipBytes(4);
                break;
            case 777:
                // Read as a long and narrowed to int, so any bits above the low 32 are lost.
                attr.tableColumn = (int) reader.readLong();
                break;
            case 778:
                attr.tableRow = (int) reader.readLong();
                break;
            case 831:
                value = reader.readCount();
                if (ObjectLayouter.isVisibleIndex(value, 831, 831, true)) {
                    attr.hidden = ObjectLayouter.isVisibleIndex(value, 831, 831, false);
                }
                break;
            case 832:
                attr.textIndent = reader.readCount();
                attr.wrapText = true;
                break;
            case 833:
                attr.lineHeight = reader.readCount();
                attr.wrapText = true;
                break;
            case 834:
                attr.spaceBefore = reader.readCount();
                attr.wrapText = true;
                break;
            case 835:
                attr.lineRule = reader.readCount();
                attr.wrapText = true;
                break;
            case 836:
                attr.spaceAfter = reader.readCount();
                attr.wrapText = true;
                break;
            case 837:
                attr.lineSpaceExact = reader.readCount();
                attr.wrapText = true;
                break;
            case 895:
                value = reader.readCount();
                if (ObjectLayouter.isVisibleIndex(value, 895, 895, true)) {
                    attr.doubleStrike = ObjectLayouter.isVisibleIndex(value, 895, 895, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 894, 895, true)) {
                    attr.strike = ObjectLayouter.isVisibleIndex(value, 894, 895, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 893, 895, true)) {
                    attr.smallCaps = ObjectLayouter.isVisibleIndex(value, 893, 895, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 892, 895, true)) {
                    attr.caps = ObjectLayouter.isVisibleIndex(value, 892, 895, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 891, 895, true)) {
                    attr.ligatures = ObjectLayouter.isVisibleIndex(value, 891, 895, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 890, 895, true)) {
                    attr.kerning = ObjectLayouter.isVisibleIndex(value, 890, 895, false);
                }
                break;
            case 900:
                attr.shadowBlur = reader.readCount();
                break;
            case 901:
                attr.shadowSpread = reader.readCount();
                break;
            case 902:
                attr.glowRadius = reader.readCount();
                break;
            case 903:
                attr.glowSpread = reader.readCount();
                break;
            case 904:
                attr.pictureIndex = reader.readCount();
                break;
            case 911:
                attr.threeDMaterial = reader.readCount();
                break;
            case 912:
                attr.threeDTexture = reader.readCount();
                break;
            case 913:
                attr.threeDBevelTop = reader.readCount();
                break;
            case 914:
                attr.threeDBevelBottom = reader.readCount();
                break;
            case 915:
                // Divided by 10f, so 25 gives 2.5, and any bevel depth tag turns the bevel on.
                attr.threeDBevelDepth = reader.readCount() / 10f;
                attr.threeDBevelOn = true;
                break;
            case 916:
                attr.threeDContour = reader.readCount();
                break;
            case 917:
                // Divided by 20f, so 10 gives 0.5; tag 918 uses the same scale.
                attr.threeDSpecular = reader.readCount() / 20f;
                break;
            case 918:
                attr.threeDDiffuse = reader.readCount() / 20f;
                break;
            case 923:
                // Reads red, green and blue one byte each and skips the fourth byte, so four bytes
                // are consumed in all.
                int red = reader.readUnsignedByte();
                int green = reader.readUnsignedByte();
                int blue = reader.readUnsignedByte();
                attr.threeDContourColor = ColorUtil.getColor(red, green, blue);
                reader.skipBytes(1);
                // In mode 103 a visible fill takes this colour, overriding a fill colour set
                // earlier from a picture header.
                if (mode == 103 && attr.fillVisible) {
                    attr.fillColor = attr.threeDContourColor;
                }
                break;
            case 927:
                attr.imageFrameLeft = reader.readCount();
                break;
            case 959:
                value = reader.readCount();
                if (ObjectLayouter.isVisibleIndex(value, 959, 959, true)) {
                    attr.pictureVisible = ObjectLayouter.isVisibleIndex(value, 959, 959, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 958, 959, true)) {
                    attr.pictureAlpha = ObjectLayouter.isVisibleIndex(value, 958, 959, false) ? 1 : 0;
                }
                if (ObjectLayouter.isVisibleIndex(value, 954, 959, true)) {
                    attr.pictureCropped = ObjectLayouter.isVisibleIndex(value, 954, 959, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 950, 959, true)) {
                    attr.threeDZBuffer = ObjectLayouter.isVisibleIndex(value, 950, 959, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 944, 959, true)) {
                    attr.threeDShadowOn = ObjectLayouter.isVisibleIndex(value, 944, 959, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 948, 959, true)) {
                    attr.threeDSmooth = ObjectLayouter.isVisibleIndex(value, 948, 959, false);
                }
                break;
            case 1280:
                attr.tableRowIndex = (int) reader.readLong();
                break;
            case 1343:
                value = reader.readCount();
                if (ObjectLayouter.isVisibleIndex(value, 1343, 1343, true)) {
                    attr.diagramFlag = ObjectLayouter.isVisibleIndex(value, 1343, 1343, false);
                }
                if (ObjectLayouter.isVisibleIndex(value, 1342, 1343, true)) {
                    attr.diagramLayoutFlag = ObjectLayouter.isVisibleIndex(value, 1342, 1343, false);
                }
                break;
            case 1355:
                attr.leftBorderWidth = reader.readCount();
                break;
            case 1407:
                value = reader.readCount();
                // Border flags act only while no fill has been made visible yet, so the first
                // border whose flag is set supplies lineWidth and later border flags are ignored.
                if (ObjectLayouter.isVisibleIndex(value, 1404, 1407, true) && !attr.fillVisible) {
                    if (ObjectLayouter.isVisibleIndex(value, 1404, 1407, false)) {
                        attr.fillVisible = true;
                        // Copies the left border width read by tag 1355, so that tag must come
                        // earlier in the stream to take effect.
                        attr.lineWidth = attr.leftBorderWidth;
                        if (shape != null && attr.lineWidth != 9525 && !loadLine) {
                            shape.setLineAttLib(ShapeBorderAttributes.setArrowScale(_table, shape.getLineAttRow(), shape.getLineAttLib(), attr.lineWidth / 12700f));
                        }
                        break;
                    }
                    attr.fillVisible = false;
                }
                break;
            case 1419:
                attr.topBorderWidth = reader.readCount();
                break;
            case 1471:
                value = reader.readCount();
                // Same rule as the left border, using the top width from tag 1419.
                if (ObjectLayouter.isVisibleIndex(value, 1468, 1471, true) && !attr.fillVisible) {
                    if (ObjectLayouter.isVisibleIndex(value, 1468, 1471, false)) {
                        attr.fillVisible = true;
                        attr.lineWidth = attr.topBorderWidth;
                        if (shape != null && attr.lineWidth != 9525 && !loadLine) {
                            shape.setLineAttLib(ShapeBorderAttributes.setArrowScale(_table, shape.getLineAttRow(), shape.getLineAttLib(), attr.lineWidth / 12700f));
                        }
                        break;
                    }
                    attr.fillVisible = false;
                }
                break;
            case 1483:
                attr.rightBorderWidth = reader.readCount();
                break;
            case 1535:
                value = reader.readCount();
                // Same rule, using the right width from tag 1483.
                if (ObjectLayouter.isVisibleIndex(value, 1532, 1535, true) && !attr.fillVisible) {
                    if (ObjectLayouter.isVisibleIndex(value, 1532, 1535, false)) {
                        attr.fillVisible = true;
                        attr.lineWidth = attr.rightBorderWidth;
                        if (shape != null && attr.lineWidth != 9525 && !loadLine) {
                            shape.setLineAttLib(ShapeBorderAttributes.setArrowScale(_table, shape.getLineAttRow(), shape.getLineAttLib(), attr.lineWidth / 12700f));
                        }
                        break;
                    }
                    attr.fillVisible = false;
                }
                break;
            case 1547:
                attr.bottomBorderWidth = reader.readCount();
                break;
            case 1599:
                value = reader.readCount();
                // Same rule, using the bottom width from tag 1547.
                if (ObjectLayouter.isVisibleIndex(value, 1596, 1599, true) && !attr.fillVisible) {
                    if (ObjectLayouter.isVisibleIndex(value, 1596, 1599, false)) {
                        attr.fillVisible = true;
                        attr.lineWidth = attr.bottomBorderWidth;
                        if (shape != null && attr.lineWidth != 9525 && !loadLine) {
                            shape.setLineAttLib(ShapeBorderAttributes.setArrowScale(_table, shape.getLineAttRow(), shape.getLineAttLib(), attr.lineWidth / 12700f));
                        }
                        break;
                    }
                    attr.fillVisible = false;
                }
                break;
            case 1855:
                value = reader.readCount();
                if (ObjectLayouter.isVisibleIndex(value, 1855, 1855, true)) {
                    attr.extendedFlag = ObjectLayouter.isVisibleIndex(value, 1855, 1855, false);
                }
                break;
            case 8199:
                attr.styleIndex = reader.readCount();
                break;
            case 8229:
                value = reader.readCount();
                if (value > 0) {
                    attr.tableDirty = true;
                }
            case 8213:
                // Read as a long and narrowed to int; ids below 20000 leave the shape's plug id
                // unchanged.
                int plugID = (int) reader.readLong();
                if (plugID >= 20000) {
                    shape.setPlugID(plugID);
                }
                break;
            case 8224:
                shape.setObjectType(28);
                value = reader.readCount();
                // Bits 8 to 15 give the type and the low 4 bits give the line count; 0x0305 gives
                // type 3 and 5 lines.
                byte type = (byte) (value >> 8);
                byte lineNum = (byte) (value & 0x0F);
                shape.setElrinorType(type);
                shape.setElrinorLineNum(lineNum);
                break;
            case 8225:
                value = reader.readCount();
                // Only styles 1 to 3 are written; any other value is read and dropped.
                if (value > 0 && value <= 3) {
                    int attLib = CellAttributes.setStyle(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), value);
                    shape.setTextAttLib(attLib);
                }
                break;
            case 8226:
                value = reader.readCount();
                // Only exactly 1 enables text; any other value, 0 or larger, disables it.
                if (value == 1) {
                    attr.textEnabled = true;
                } else {
                    attr.textEnabled = false;
                }
                break;
            case 8227:
                attr.insetX = reader.readCount();
                break;
            case 8228:
                attr.insetY = reader.readCount();
                break;
            case 8230:
                int enabledMode = reader.readCount();
                // Only a mode 1 shape of object type 8 whose data is a MacroComponentContainer is
                // updated; in every other case the value is read and ignored.
                if (this.mode == 1) {
                    if (this.shape != null && this.shape.getDataByPointer() != null && this.shape.getDataByPointer() instanceof MacroComponentContainer) {
                        if (this.shape.getObjectType() == 8) {
                            MacroComponentContainer obj = (MacroComponentContainer) this.shape.getDataByPointer();
                            if (enabledMode == 1) {
                                obj.setProperty("enabled", Boolean.TRUE);
                            } else {
                                obj.setProperty("enabled", Boolean.FALSE);
                            }
                        }
                    }
                }
                break;
            case 8406:
                value = reader.readCount();
                // Only the value 1 sets the flag, and any other value clears it.
                attr.pageFlag = value == 1;
                break;
            case 8407:
                // Integer division by 15, so 150 gives 10 and 29 gives 1; tag 8408 is handled the
                // same way.
                attr.pageIndex = reader.readCount() / 15;
                break;
            case 8408:
                attr.pageCount = reader.readCount() / 15;
                break;
            default:
                // Unknown tags skip four value bytes so that the next unsigned-short tag is read
                // from the right offset.
                reader.skipBytes(4);
                break;
        }
    }

    /**
     * Sets capStyle and dashStyle together for a picture header style; codes not listed, including
     * 0, 2, 4 and 5, clear both to 0.
     */
    private void setDirectionFlags(ShapeAttributes attr, int dir) {
        // For example, style 7 gives capStyle 6, which mapAlignment later turns into a begin arrow
        // size of 3, while style 12 gives dashStyle 2 and capStyle 0.
        switch (dir) {
            case 1:
            case 20:
            case 23:
            case 24:
            case 25:
                attr.capStyle = 0;
                attr.dashStyle = 0;
                break;
            case 3:
            case 21:
                attr.capStyle = 0;
                attr.dashStyle = 1;
                break;
            case 6:
            case 22:
                attr.capStyle = 2;
                attr.dashStyle = 0;
                break;
            case 7:
                attr.capStyle = 6;
                attr.dashStyle = 0;
                break;
            case 8:
                attr.capStyle = 8;
                attr.dashStyle = 0;
                break;
            case 9:
                attr.capStyle = 10;
                attr.dashStyle = 0;
                break;
            case 10:
            case 13:
            case 16:
            case 19:
                attr.capStyle = 0;
                attr.dashStyle = 4;
                break;
            case 11:
            case 14:
            case 17:
                attr.capStyle = 0;
                attr.dashStyle = 3;
                break;
            case 12:
            case 15:
            case 18:
                attr.capStyle = 0;
                attr.dashStyle = 2;
                break;
            default:
                attr.capStyle = 0;
                attr.dashStyle = 0;
                break;
        }
    }

    /*
    读取4字节颜色值，结果存入color；
    图表模式下同时记录colorIndex，部分系统颜色记录到tintIndex
    */
    private void readColor(ShapeAttributes attr) throws IOException {
        // Clearing both first means any byte pattern that no branch handles returns a null colour
        // and a colorIndex of -1.
        this.color = null;
        this.colorIndex = -1;
        // Each byte is masked to 0 to 255 so that the comparisons below see unsigned values; the
        // fourth byte selects the encoding.
        int first = reader.readByte() & 0xFF;
        int second = reader.readByte() & 0xFF;
        int third = reader.readByte() & 0xFF;
        int type = reader.readByte() & 0xFF;
        // Types 0 and 2 hold plain RGB in the first three bytes in every mode.
        if (type == 0) {
            this.color = ColorUtil.getColor(first, second, third);
        } else if (type == 8) {
            if (this.mode == 2) {
                this.color = ObjectLayouter.getColorFromStyle(this.colorTable, first);
                // Only style indexes 0 to 7 are reported back; the colour itself still comes from
                // the style table for any value.
                if (first >= 0 && first < 8) {
                    this.colorIndex = first;
                } else {
                    this.colorIndex = -1;
                }
            } else if (first >= 8 && first <= 63) {
                // This early return also skips the form-control step at the end of the method.
                if (this.palette == null) {
                    return;
                }
                this.color = this.palette[first];
            } else if (first == 65) {
                // Index 65 gives white, and for a mode 1 form control of object type 8 it also
                // makes the component non-opaque.
                if (this.mode == 1 && this.shape != null && this.shape.getObjectType() == 8 && this.shape.getDataByPointer() instanceof MacroComponentContainer) {
                    MacroComponentContainer obj = (MacroComponentContainer) this.shape.getDataByPointer();
                    int formType = obj.getState();
                    if (formType == 4) {
                        ((EIOOptionButton) obj.getComponent2()).setOpaque(false);
                    } else if (formType == 2) {
                        ((EIOCheckBox) obj.getComponent2()).setOpaque(false);
                    } else if (formType == 11) {
                        ((EIOLabel) obj.getComponent2()).setOpaque(false);
                    }
                }
                // In type 8 outside mode 2, only the fixed values 5, 64, 65 and 80 and the palette
                // range 8 to 63 produce a colour; any other index leaves it null.
                this.color = Color.WHITE;
            } else if (first == 64) {
                this.color = Color.BLACK;
            } else if (first == 80) {
                this.color = ColorUtil.getColor(254, 255, 226);
            } else if (first == 5) {
                this.color = ColorUtil.getColor(255, 255, 0);
            }
        } else if (type == 2) {
            this.color = ColorUtil.getColor(first, second, third);
        } else if (this.mode == 2) {
            // Type 254 is read as plain RGB only in mode 2; in other modes it gives no colour.
            if (type == 254) {
                this.color = ColorUtil.getColor(first, second, third);
            } else if (first == 241) {
                // The base colour depends on tags read earlier: the fill colour if the fill is
                // already visible, otherwise the gradient start colour, otherwise white.
                this.color = ObjectLayouter.adjustColor(second, third, attr.fillVisible ? attr.fillColor :
                        attr.fillStartColor == null ? Color.WHITE : attr.fillStartColor);
            } else if (attr.fillMode == 0 && first == 1 && second == 0 && third == 0 && type == 16) {
                this.color = Color.BLACK;
            } else if (attr.fillMode == 0 && first == 17 && second == 0 && third == 0 && type == 16) {
                this.color = SystemColor.window;
            } else if (attr.fillMode == 0) {
                // With fill mode 0, any combination not matched above is adjusted against white;
                // with any other fill mode the bytes become a tint index instead.
                this.color = ObjectLayouter.adjustColor(second, third, Color.WHITE);
            } else {
                // The third byte is the tint; when the second byte is 2 it is mirrored as 510
                // minus the tint, so 200 becomes 310.
                this.tintIndex = third;
                if (second == 2) {
                    this.tintIndex = 510 - third;
                }
            }
        } else if (type == 16) {
            // Outside mode 2, only type 16 is handled from here; other types leave the colour
            // null.
            if (first == 241) {
                this.color = ObjectLayouter.adjustColor(second, third, attr.fillVisible ? attr.fillColor :
                        attr.fillStartColor == null ? Color.WHITE : attr.fillStartColor);
            } else if ((this.mode == 3 || this.mode == 1) && attr.fillMode == 0) {
                // With fill mode 0 in modes 1 and 3, only these two exact byte patterns give a
                // colour; any other pattern gives null and no tint.
                if (first == 17 && second == 0 && third == 0) {
                    this.color = SystemColor.window;
                } else if (first == 1 && second == 0 && third == 0) {
                    this.color = Color.BLACK;
                }
            } else {
                // Reached in modes other than 1 and 3, or when fill mode is not 0; no colour is
                // set and only the tint is recorded, mirrored as above.
                this.tintIndex = third;
                if (second == 2) {
                    this.tintIndex = 510 - third;
                }
            }
        }
        // Every colour read for a mode 1 form control of object type 8 forces the text box
        // visible, unless the palette return above has already left the method.
        if (this.mode == 1 && this.shape != null && this.shape.getObjectType() == 8 && this.shape.getDataByPointer() instanceof MacroComponentContainer) {
            attr.textBoxVisible = true;
        }
    }

    /*
    value—旧的值
    返回：线端
    */
    public static int mapAlignment(int value) {
        // Maps a stored cap code to a begin arrow size: 2 and 5 give 2, 1 and 6 give 3, 3 and 8
        // give 4, 7 gives 5, 9 gives 6, 4 and 10 give 7, and every other value gives 0.
        int mode = 0;
        switch (value) {
            case 0:
            default:
                mode = 0;
                break;
            case 2:
            case 5:
                mode = 2;
                break;
            case 1:
            case 6:
                mode = 3;
                break;
            case 3:
            case 8:
                mode = 4;
                break;
            case 7:
                mode = 5;
                break;
            case 9:
                mode = 6;
                break;
            case 4:
            case 10:
                mode = 7;
                break;
        }
        return mode;
    }

    /**
     * The full mapping is 0 to 4, 1 to 2, 2 to 1, 3 to 3, 4 to 5 and 5 to 6, and any other value
     * to 2.
     */
    public static int mapMode(int value) {
        int mode;
        switch (value) {
            case 0:
                mode = 4;
                break;
            case 2:
                mode = 1;
                break;
            case 3:
                mode = 3;
                break;
            case 1:
            case 4:
            case 5:
                // Adding one covers three inputs at once: 1 becomes 2, 4 becomes 5 and 5 becomes
                // 6.
                mode = value + 1;
                break;
            default:
                mode = 2;
                break;
        }
        return mode;
    }

    //比例
    public static float fixedToFloat(int value) {
        // Divides by 65536, so 65536 gives 1.0 and 32768 gives 0.5.
        float result = (float) value / 65536f;
        // Four inputs are snapped to round ratios: 52429 divides to about 0.800003 and becomes
        // 0.8, and 58985 and 78650 become 0.9 and 1.2; 98304 already divides to exactly 1.5.
        if (value == 52429) {
            result = 0.8f;
        } else if (value == 58985) {
            result = 0.9f;
        } else if (value == 78650) {
            result = 1.2f;
        } else if (value == 98304) {
            result = 1.5f;
        }
        return result;
    }

    /**
     * Unlike reset, this drops both lists, so the next high-bit tag makes readAttributes allocate
     * new ones; tintIndex and the bound stream and shape are not cleared.
     */
    public void release() {
        if (this.keys != null) {
            this.keys.clear();
            this.keys = null;
        }
        if (this.values != null) {
            this.values.clear();
            this.values = null;
        }
    }

}
