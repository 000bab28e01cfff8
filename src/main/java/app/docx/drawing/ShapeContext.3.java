package app.docx.drawing;

import game.commonkit.CellAttributes;
import game.commonkit.DlgUtility;
import emo.doors.AttrTable;
import emo.doors.ShortPairBuffer;

import app.sydarex.DocxImporter;
import app.drawing.reader.AnchorGeometry;
import app.drawing.reader.ObjectLayouter;
import app.numfmt.NumberParser;
import app.export.html.ColorParser;
import app.shape.ShapeObject;
import app.slide.layout.SheetModel;
import java.util.HashMap;
import javax.swing.text.AttributeSet;

import org.ixsator.css.WStyleSheet;
import tools.graphics.metric.common.UnitScale;

/**
 * This class holds per-shape state that carries over between declaration calls: last size, depth,
 * stroke flag and parked flips.
 */
public class ShapeContext {

    protected String baseHref;

    private byte docType;
    protected HashMap shapeAttrs;
    private String name;


    private boolean autoFit2;

    private WStyleSheet styleSheet;
    private DocxImporter formatter;
    private byte flagByte;

    private int shapeType = -1;
    /**
     * lastWidth and lastHeight outlive a single call. A declaration without width or height reuses
     * the previous shape's size, and later code reads these fields back as the current size.
     */
    private float lastWidth;
    private float lastHeight;


    private int depth;
    private boolean hasStroke;
    private SheetModel colorRef;
    private boolean flipVertical;

    private boolean flipHorizontal;

    private float[][] pathPoints = new float[6][2];

    private int alignIndex;

    /**
     * Applies the CSS declarations of a shape style to the shape: flips, offsets, size, rotation,
     * z-order, visibility and the MSO alignment and wrap settings.
     */
    private void applyDeclaration(ShapeObject shape, String selector, boolean absolutePad, boolean asGroupMember, AnchorGeometry step, int[] adjusts) {
        AttributeSet declaration = styleSheet.getDeclaration(selector);
        // When autoFit2 is set, flips, position and size are all skipped, but rotation, z-order,
        // visibility and alignment below are still applied.
        if (!autoFit2) {
            String flipValue = (String) declaration.getAttribute("flip");
            if (flipValue != null) {
                boolean needHorizontalFlip = false;
                boolean needVerticalFlip = false;
                if (flipValue.equalsIgnoreCase("x y")) {
                    needHorizontalFlip = true;
                    needVerticalFlip = true;
                } else if (flipValue.equalsIgnoreCase("x")) {
                    needHorizontalFlip = true;
                } else if (flipValue.equalsIgnoreCase("y")) {
                    needVerticalFlip = true;
                }
                // Flips are only ever turned on, never cleared on the shape. Group members record
                // them on the step, and shapeType 19 parks them in fields instead of on the shape.
                if (asGroupMember && step != null) {
                    step.flipHorizontal = needHorizontalFlip;
                    step.flipVertical = needVerticalFlip;
                } else if (shapeType != 19) {
                    if (needHorizontalFlip) {
                        shape.setHorizontalFlip(true);
                    }
                    if (needVerticalFlip) {
                        shape.setVerticalFlip(true);
                    }
                } else {
                    flipHorizontal = needHorizontalFlip;
                    flipVertical = needVerticalFlip;
                }
            }
            String positionValue = (String) declaration.getAttribute("position");
            // A missing or static position marks the shape as layout type 6. For docType 28 in
            // flow mode, this is recomputed from depth further down.
            if (positionValue == null || "static".equalsIgnoreCase(positionValue)) {
                shape.setLayoutType((byte) 6);
            }
            String leftValue = null;
            String topValue = null;
            float left = 0f;
            float verticalOffset = 0f;
            if (absolutePad) {
                leftValue = (String) declaration.getAttribute("left");
                topValue = (String) declaration.getAttribute("top");
                // In absolute mode, a left of exactly "0" with no top falls back to both margins.
                // A left of "0pt" does not trigger this.
                if ("0".equals(leftValue) && topValue == null) {
                    leftValue = (String) declaration.getAttribute("margin-left");
                    topValue = (String) declaration.getAttribute("margin-top");
                }
            } else {
                leftValue = (String) declaration.getAttribute("margin-left");
                topValue = (String) declaration.getAttribute("margin-top");
                if (leftValue == null) {
                    leftValue = (String) declaration.getAttribute("left");
                }
                if (topValue == null) {
                    topValue = (String) declaration.getAttribute("top");
                }
            }
            if (leftValue != null) {
                if (absolutePad) {
                    left = ColorParser.toPixels(leftValue, 0f);
                } else {
                    left = ColorParser.toPoints(leftValue, 0f) * DlgUtility.POINT_TO_PIXEL;
                }
            }
            if (topValue != null) {
                if (absolutePad) {
                    verticalOffset = ColorParser.toPixels(topValue, 0f);
                } else {
                    verticalOffset = ColorParser.toPoints(topValue, 0f) * DlgUtility.POINT_TO_PIXEL;
                }
            }
            if (shape.getObjectType() != 8) {
                String widthValue = (String) declaration.getAttribute("width");
                if (widthValue != null) {
                    if (absolutePad) {
                        lastWidth = ColorParser.toPixels(widthValue, 0f);
                    } else {
                        lastWidth = ColorParser.toPoints(widthValue, 0f) * DlgUtility.POINT_TO_PIXEL;
                    }
                }
                String heightValue = (String) declaration.getAttribute("height");
                // Only this exact spelling is replaced with 50pt before conversion. Other huge
                // heights are converted unchanged.
                if ("9.22337203578103e+17pt".equals(heightValue)) {
                    heightValue = "50pt";
                }
                if (heightValue != null) {
                    if (absolutePad) {
                        lastHeight = ColorParser.toPixels(heightValue, 0f);
                    } else {
                        lastHeight = ColorParser.toPoints(heightValue, 0f) * DlgUtility.POINT_TO_PIXEL;
                    }
                }
            }
            // The 0.1 floor is applied before the docType 28/29 rescaling below, so with
            // absolutePad the final size can end up below 0.1. Object type 17 skips the floor, so
            // zero or negative sizes pass through for it.
            if (shape.getObjectType() != 17) {
                lastWidth = lastWidth <= 0.1 ? 0.1F : lastWidth;
                lastHeight = lastHeight <= 0.1 ? 0.1F : lastHeight;
            }
            // In absolute mode, all four values are converted together, divided for docType 29 and
            // multiplied for docType 28, so the shape's end stays consistent with its start and
            // size.
            if (absolutePad) {
                if (docType == 29) {
                    left /= UnitScale.scaleDivisor;
                    verticalOffset /= UnitScale.scaleDivisor;
                    lastWidth /= UnitScale.scaleDivisor;
                    lastHeight /= UnitScale.scaleDivisor;
                } else if (docType == 28) {
                    left *= UnitScale.scaleFactor;
                    verticalOffset *= UnitScale.scaleFactor;
                    lastWidth *= UnitScale.scaleFactor;
                    lastHeight *= UnitScale.scaleFactor;
                }
                if (!asGroupMember) {
                    // Object type 21 gets no start/end unless it is JalsaLio.
                    if (shape.getObjectType() != 21 || shape.isJalsaLio()) {
                        shape.setStartEnd(left, verticalOffset, left + lastWidth, verticalOffset + lastHeight, true);
                    }
                }
            } else if (!asGroupMember) {
                if (!absolutePad) {
                    // In flow mode, docType 27 anchors at cell 0,0 with the offsets as in-cell
                    // scales. Other doc types outside 27/28/29 get no placement.
                    if (docType == 27) {
                        shape.setStartRow(0);
                        shape.setStartColumn(0);
                        shape.setStartCellHorScale(left);
                        shape.setStartCellVerScale(verticalOffset);
                        shape.setSize(lastWidth, lastHeight);
                    } else if (docType == 28 || docType == 29) {
                        shape.setStartEnd(left, verticalOffset, left + lastWidth, verticalOffset + lastHeight, true);
                    }
                }
            }
            if (asGroupMember && step != null) {
                // A group step whose bounds have zero height or width is widened by this shape's
                // size, so the group never keeps empty bounds.
                if (lastHeight > 0 && step.boundsTop == step.boundsBottom) {
                    step.boundsBottom = step.boundsBottom + lastHeight;
                }
                if (lastWidth > 0 && step.boundsLeft == step.boundsRight) {
                    step.boundsRight = step.boundsRight + lastWidth;
                }
                step.left = left;
                step.top = verticalOffset;
                step.right = left + lastWidth;
                step.bottom = verticalOffset + lastHeight;
            }
        }

        String rotationValue = (String) declaration.getAttribute("rotation");
        float rotation = 0;
        if (rotationValue != null) {
            // values with an "f" or "fd" suffix are given in 1/65536 degree
            if (rotationValue.endsWith("f")) {
                // For example, "5898240f" gives 5898240 / 65536 = 90 degrees. The "f" test comes
                // first; it does not catch "fd", because that ends in "d".
                rotation = NumberParser.parseFloat(rotationValue.substring(0, rotationValue.length() - 1), 0f) / 65536;
            } else {
                if (rotationValue.endsWith("fd")) {
                    rotation = NumberParser.parseFloat(rotationValue.substring(0, rotationValue.length() - 2), 0f) / 65536;
                } else {
                    rotation = NumberParser.parseFloat(rotationValue, 0f);
                }
            }
        }
        // Only negative angles are normalised, and angles of 360 or more are left as they are. For
        // example, -450 becomes -90 and then 270.
        while (rotation < 0) {
            rotation += 360;
        }
        if (!asGroupMember) {
            shape.setRotateAngle(rotation);
        } else if (step != null) {
            step.rotation = rotation;
        }


        // Adjust values are applied only for docType 28 and this fixed set of shape types.
        if (docType == 28 && ((shapeType >= 102 && shapeType <= 105) || shapeType == 13 || shapeType == 66 || shapeType == 67 || shapeType == 68)) {
            ObjectLayouter.applyAdjusts(shape, adjusts);
        }


        // depth is reset on every call, so a declaration without z-index leaves 0. hasStroke is
        // recomputed only in flow mode outside docType 27 and keeps its old value otherwise.
        depth = 0;
        if (!absolutePad && docType != 27) {
            hasStroke = false;

            String depthValue = (String) declaration.getAttribute("z-index");
            if (depthValue != null) {
                int i = -1;
                boolean depthPathBadge = false;
                String substring = null;
                boolean negativeDepth = false;

                if ("pict".equals(baseHref)) {
                    if (shape.getObjectType() == 2 && depthValue.startsWith("-")) {
                        depthPathBadge = true;
                        // Only a "pict" base with object type 2 and a leading minus takes this
                        // path. The magnitude is parsed here and the sign is put back below, so
                        // that depth ends up negative.
                        i = Math.abs(NumberParser.parseInt(depthValue, 1));
                    }
                }
                if (i != -1) {
                    depth = i;
                    if (depthPathBadge) {
                        negativeDepth = true;
                        depth = -depth;
                    }
                } else {
                    depth = NumberParser.parseInt(depthValue, 1);
                    if (depth < 0) {
                        if (depth >> 31 == -1) {
                            if (!depthPathBadge) {
                                if (substring != null) {
                                    if (!substring.startsWith("-")) {
                                        depth = (depth & (0xFFFFFFFF >>> 4)) | 0x70000000;
                                    }
                                }
                            }
                        }
                    }
                }
                // The registered value is always the positive magnitude, while the depth field
                // stays negative for the "pict" case above, so the layout choice further down
                // still sees it as behind text. For example, "-5" registers 5 and leaves depth at
                // -5.
                registerObject(negativeDepth ? -depth : depth, shape);
            } else {
                hasStroke = true;
            }
        }

        String visible = (String) declaration.getAttribute("visibility");
        if ("hidden".equals(visible)) {
            shape.setHide(1);
        }

        // flagByte is overwritten on every docType 27 call, so it reflects only the latest
        // declaration. Object type 10 never sets it, even when hidden.
        if (docType == 27) {
            if ("hidden".equals(declaration.getAttribute("visibility")) && shape.getObjectType() != 10) {
                flagByte = 1;
            } else {
                flagByte = 0;
            }
        }

        if (docType == 28) {
            String horizontalPosition = (String) declaration.getAttribute("mso-position-horizontal");
            String horizontalPositionRelative = (String) declaration.getAttribute("mso-position-horizontal-relative");
            String verticalPosition = (String) declaration.getAttribute("mso-position-vertical");
            String verticalPositionRelative = (String) declaration.getAttribute("mso-position-vertical-relative");
            if (horizontalPosition != null) {
                if (horizontalPosition.equalsIgnoreCase("left")) {
                    shape.setHorAlignType((byte) 0);
                } else if (horizontalPosition.equalsIgnoreCase("center")) {
                    shape.setHorAlignType((byte) 1);
                } else if (horizontalPosition.equalsIgnoreCase("right")) {
                    shape.setHorAlignType((byte) 2);
                } else if (horizontalPosition.equalsIgnoreCase("inside")) {
                    shape.setHorAlignType((byte) 3);
                } else if (horizontalPosition.equalsIgnoreCase("outside")) {
                    shape.setHorAlignType((byte) 4);
                } else if (horizontalPosition.equalsIgnoreCase("absolute")) {
                    shape.setHorAlignType((byte) -1);
                }
            } else {
                // A missing horizontal position is treated like "absolute". The vertical side has
                // no "absolute" keyword; only a missing value gives -1 there.
                shape.setHorAlignType((byte) -1);
            }
            String horizontalPercent = (String) declaration.getAttribute("mso-left-percent");
            if (horizontalPercent != null) {
                int toIndex = horizontalPercent.indexOf(" ");
                if (toIndex != -1) {
                    horizontalPercent = horizontalPercent.substring(0, toIndex);
                }
                // Text after the first space is dropped, so "250 something" becomes 250. Values
                // from -10000 to 10000 are stored divided by 10 (250 becomes 25.0), and
                // out-of-range values leave the alignment untouched.
                int percent = NumberParser.parseInt(horizontalPercent, 0);
                if (percent >= -10000 && percent <= 10000) {
                    shape.setHorAlignNewType((byte) 5);
                    shape.setHorPercentValue(percent / 10f);
                }
            }

            if (horizontalPositionRelative != null) {
                if (horizontalPositionRelative.equalsIgnoreCase("margin")) {
                    shape.setHorAlignTo((byte) 0);
                } else if (horizontalPositionRelative.equalsIgnoreCase("page")) {
                    shape.setHorAlignTo((byte) 1);
                } else if (horizontalPositionRelative.equalsIgnoreCase("char")) {
                    shape.setHorAlignTo((byte) 3);
                } else if (horizontalPositionRelative.equalsIgnoreCase("text")) {
                    shape.setHorAlignTo((byte) 2);
                } else if (horizontalPositionRelative.equalsIgnoreCase("left-margin-area")) {
                    shape.setNewHorAlignTo((byte) 4);
                } else if (horizontalPositionRelative.equalsIgnoreCase("right-margin-area")) {
                    shape.setNewHorAlignTo((byte) 5);
                } else if (horizontalPositionRelative.equalsIgnoreCase("inner-margin-area")) {
                    shape.setNewHorAlignTo((byte) 6);
                } else if (horizontalPositionRelative.equalsIgnoreCase("outer-margin-area")) {
                    shape.setNewHorAlignTo((byte) 7);
                }
            } else {
                // A missing relative base is treated like "text".
                shape.setHorAlignTo((byte) 2);
            }
            if (verticalPosition != null) {
                if (verticalPosition.equalsIgnoreCase("top")) {
                    shape.setVerAlignType((byte) 0);
                } else if (verticalPosition.equalsIgnoreCase("center")) {
                    shape.setVerAlignType((byte) 1);
                } else if (verticalPosition.equalsIgnoreCase("bottom")) {
                    shape.setVerAlignType((byte) 2);
                } else if (verticalPosition.equalsIgnoreCase("inside")) {
                    shape.setVerAlignType((byte) 3);
                } else if (verticalPosition.equalsIgnoreCase("outside")) {
                    shape.setVerAlignType((byte) 4);
                }
            } else {
                shape.setVerAlignType((byte) -1);
            }

            String verticalPercent = (String) declaration.getAttribute("mso-top-percent");
            if (verticalPercent != null) {
                int toIndex = verticalPercent.indexOf(" ");
                if (toIndex != -1) {
                    verticalPercent = verticalPercent.substring(0, toIndex);
                }
                int percent = NumberParser.parseInt(verticalPercent, 0);
                if (percent >= -10000 && percent <= 10000) {
                    shape.setVerAlignNewType((byte) 5);
                    shape.setVerPercentValue(percent / 10f);
                }
            }
            if (verticalPositionRelative != null) {
                if (verticalPositionRelative.equalsIgnoreCase("margin")) {
                    shape.setVerAlignTo((byte) 0);
                    shape.setMovedByText(false);
                } else if (verticalPositionRelative.equalsIgnoreCase("page")) {
                    shape.setVerAlignTo((byte) 1);
                    shape.setMovedByText(false);
                } else if (verticalPositionRelative.equalsIgnoreCase("line")) {
                    shape.setVerAlignTo((byte) 3);
                    shape.setMovedByText(true);
                } else if (verticalPositionRelative.equalsIgnoreCase("text")) {
                    shape.setVerAlignTo((byte) 2);
                    shape.setMovedByText(true);
                } else if (verticalPositionRelative.equalsIgnoreCase("paragraph")) {
                    shape.setVerAlignTo((byte) 2);
                    shape.setMovedByText(true);
                } else if (verticalPositionRelative.equalsIgnoreCase("top-margin-area")) {
                    shape.setNewVerAlignTo((byte) 4);
                    shape.setMovedByText(false);
                } else if (verticalPositionRelative.equalsIgnoreCase("bottom-margin-area")) {
                    shape.setNewVerAlignTo((byte) 5);
                    shape.setMovedByText(false);
                } else if (verticalPositionRelative.equalsIgnoreCase("inner-margin-area")) {
                    shape.setNewVerAlignTo((byte) 6);
                    shape.setMovedByText(false);
                } else if (verticalPositionRelative.equalsIgnoreCase("outer-margin-area")) {
                    shape.setNewVerAlignTo((byte) 7);
                    shape.setMovedByText(false);
                }
            } else {
                shape.setVerAlignTo((byte) 2);
                shape.setMovedByText(true);
            }
            String verticalPositionTop = (String) declaration.getAttribute("mso-wrap-distance-top");
            String horizontalPositionLeft = (String) declaration.getAttribute("mso-wrap-distance-left");
            String verticalPositionBottom = (String) declaration.getAttribute("mso-wrap-distance-bottom");
            String horizontalPositionRight = (String) declaration.getAttribute("mso-wrap-distance-right");
            if (verticalPositionTop != null) {
                shape.setLevelUp(ColorParser.lengthToPoints(verticalPositionTop) * DlgUtility.POINT_TO_PIXEL);
            }
            if (horizontalPositionLeft != null) {
                shape.setLevelLeft(ColorParser.lengthToPoints(horizontalPositionLeft) * DlgUtility.POINT_TO_PIXEL);
            } else {
                // Left and right wrap distances default to 12 when absent, and that value is used
                // without the point-to-pixel conversion. Top and bottom keep their previous values
                // when absent.
                shape.setLevelLeft(12.0F);
            }
            if (verticalPositionBottom != null) {
                shape.setLevelDown(ColorParser.lengthToPoints(verticalPositionBottom) * DlgUtility.POINT_TO_PIXEL);
            }
            if (horizontalPositionRight != null) {
                shape.setLevelRight(ColorParser.lengthToPoints(horizontalPositionRight) * DlgUtility.POINT_TO_PIXEL);
            } else {
                shape.setLevelRight(12.0F);
            }

            // This overrides the layout type chosen from "position" near the top. Depth 0 with
            // absolute position gives 5, and any negative depth gives 4 whatever the position.
            if (!absolutePad) {
                String positionValue = (String) declaration.getAttribute("position");
                if (depth == 0 && !"absolute".equals(positionValue)) {
                    shape.setLayoutType((byte) 6);
                } else if (depth < 0) {
                    shape.setLayoutType((byte) 4);
                } else {
                    shape.setLayoutType((byte) 5);
                }
            }
            shape.setCoordinateState((byte) 1);
        }

        int objectType = shape.getObjectType();
        if (!asGroupMember) {
            // Text attributes are set only for object types 1, 7 and 10, and never for group
            // members.
            if (objectType == 1 || objectType == 7 || objectType == 10) {
                AttrTable attLib = shape.getShareAttLib();
                int attRow = shape.getTextAttRow();
                int attLibIndex = shape.getTextAttLib();
                ShortPairBuffer localAttr = attLib.newAttrBuffer();
                String verticalTextAlignment = (String) declaration.getAttribute("v-text-anchor");
                int verticalAlign = 0;
                int mask = 0;
                if (mask != 0) {
                    verticalAlign = CellAttributes.getIndex(attLib, attRow, attLibIndex);
                }
                if (verticalTextAlignment != null) {
                    if ("top".equalsIgnoreCase(verticalTextAlignment)) {
                        verticalAlign = 0;
                    } else if ("middle".equalsIgnoreCase(verticalTextAlignment)) {
                        verticalAlign = 1;
                    } else if ("bottom".equalsIgnoreCase(verticalTextAlignment)) {
                        verticalAlign = 2;
                    } else if ("top-center".equalsIgnoreCase(verticalTextAlignment)) {
                        verticalAlign = 3;
                    } else if ("middle-center".equalsIgnoreCase(verticalTextAlignment)) {
                        verticalAlign = 4;
                    } else if ("bottom-center".equalsIgnoreCase(verticalTextAlignment)) {
                        verticalAlign = 5;
                    } else if ("top-baseline".equalsIgnoreCase(verticalTextAlignment)) {
                        verticalAlign = 0;
                    } else if ("bottom-baseline".equalsIgnoreCase(verticalTextAlignment)) {
                        verticalAlign = 2;
                    } else if ("top-center-baseline".equalsIgnoreCase(verticalTextAlignment)) {
                        verticalAlign = 3;
                    } else if ("bottom-center-baseline".equalsIgnoreCase(verticalTextAlignment)) {
                        verticalAlign = 5;
                    }
                }
                localAttr.putInt(-423, verticalAlign);
                String wrapStyle = (String) declaration.getAttribute("mso-wrap-style");
                if (wrapStyle != null) {
                    // Only "none" disables wrapping; any other wrap style gives 2.
                    if ("none".equalsIgnoreCase(wrapStyle)) {
                        localAttr.putInt(-429, -1);
                    } else {
                        if (mask != 0) {
                            if (CellAttributes.isEnabled(attLib, attRow, attLibIndex)) {
                                localAttr.putInt(-429, 2);
                            } else {
                                localAttr.putInt(-429, -1);
                            }
                        } else {
                            localAttr.putInt(-429, 2);
                        }
                    }
                } else {
                    if (mask != 0) {
                        if (CellAttributes.isEnabled(attLib, attRow, attLibIndex)) {
                            localAttr.putInt(-429, 2);
                        } else {
                            localAttr.putInt(-429, -1);
                        }
                    } else {
                        localAttr.putInt(-429, 2);
                    }
                }
                if (mask == 0) {
                    // The four insets and attribute -362 are written together, only when
                    // hasDefaultInsets reports true.
                    if (hasDefaultInsets(shape)) {
                        localAttr.putInt(-362, 0);
                        localAttr.putFloat(-426, 3.6F);
                        localAttr.putFloat(-425, 3.6F);
                        localAttr.putFloat(-428, 7.2F);
                        localAttr.putFloat(-427, 7.2F);
                    }
                }
                // Attributes are gathered in a fresh buffer and committed once. The returned index
                // replaces the shape's text attribute reference, so nothing reaches the shape
                // before this call.
                shape.setTextAttLib(localAttr.commit(attRow, attLibIndex));
            }
        }
    }
}
