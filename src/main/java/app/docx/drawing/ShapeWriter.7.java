package app.docx.drawing;

import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes2;
import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.interfaces.graphics.ISolidObject;
import emo.graphics.wordart.WordArtAttributes;
import emo.eiobeans.com.MacroComponentContainer;

import app.attrs.RowSpanElement;
import app.attrs.FtRangeAttr;
import app.editor.input.TextContent;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.slide.layout.SheetModel;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.Relationships;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.office.ooxml.slide.SlideSaveContext;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

/**
 * Writes the DrawingML text body, body properties and 3D settings of shapes.
 */
public class ShapeWriter {
    private int appType;
    protected DocumentContext context;
    protected ShapeXmlWriter2 defaults;
    private SlideSaveContext document;
    private ChartWriter2 chartRelations;
    private Namespace namespace;
    protected Relationships drawingContext;
    private HashMap styleMap;
    private HashMap elementCache;
    private ArrayList pendingElements;
    private Element rootElement;
    protected boolean copyMode;
    private ArrayList collectedItems;
    private int currentIndex = -1;
    private DocumentModel chartModel;
    private boolean hasExtension;
    private int depth;
    private boolean mongolianEnabled = false;
    private SheetModel canvasContext;
    private ISolidObject currentObject;

    /**
     * Writes the 3D settings of obj under parent. Nothing is written unless the 3D attribute row
     * is enabled. WordArt run properties (object type 2, appType 28, parent named rPr) get only
     * the word-namespace props3d. Every other case gets scene3d, with camera and light rig, ahead
     * of the shape 3D properties.
     */
    public void writeScene3d(Element parent, ISolidObject obj) {
        boolean isTextState = false;
        Namespace dns;
        if (obj.getObjectType() == 2 && appType == 28 && "rPr".equals(parent.getName())) {
            dns = context.wordNamespace;
            isTextState = true;
        } else {
            dns = context.drawingNamespace;
        }
        AttrTable attrTable = obj.getCellObjectSheet().getData().getAttrTable();
        int threeDAttLib = obj.getThreeDAttLib();
        int threeDAttRow = obj.getThreeDAttRow();
        if (!CellAttributes2.isEnabledAt(attrTable, threeDAttRow, threeDAttLib)) {
            return;
        }
        // scene3d is added before writeShape3dProps so that it precedes the 3D properties element
        // in the parent.
        if (!isTextState) {
            QName qName = new QName("scene3d", dns);
            Element scene3dEl = parent.addElement(qName);
            qName = new QName("camera", dns);
            Element cameraEl = scene3dEl.addElement(qName);
            qName = new QName("lightRig", dns);
            Element lightRigEl = scene3dEl.addElement(qName);
            this.writeCamera(cameraEl, attrTable, threeDAttRow, threeDAttLib);
            this.writeLightRig(lightRigEl, attrTable, threeDAttRow, threeDAttLib);
        }
        this.writeShape3dProps(parent, attrTable, threeDAttRow, threeDAttLib, isTextState, obj);
    }

    /**
     * isWordArt selects the word namespace and a props3d element; otherwise sp3d is written in the
     * drawing namespace. ri and attLib address the 3D attributes.
     */
    private void writeShape3dProps(Element parent, AttrTable attrTable, int ri, int attLib, boolean isWordArt, ISolidObject obj) {
        String color;
        Color fillColor;
        Namespace dns = isWordArt ? context.wordNamespace : context.drawingNamespace;
        Element sp3dEl;
        if (isWordArt) {
            QName qName = new QName("props3d", dns);
            sp3dEl = parent.addElement(qName);
        } else {
            sp3dEl = context.addDrawingChild(parent, "sp3d");
        }
        float spaceLevel = CellAttributes2.getScale(attrTable, ri, attLib);
        int lineStyle;
        // Points become EMU at 12700 per point, truncated: a depth of 36 pt gives 457200. A depth
        // of zero is still written, but a zero contour width below is skipped.
        lineStyle = (int) (spaceLevel * 12700);
        if (lineStyle >= 0) {
            this.defaults.setAttributeValue(sp3dEl, "extrusionH", String.valueOf(lineStyle), isWordArt);
        }
        float thickness = CellAttributes2.getThickness(attrTable, ri, attLib);
        lineStyle = (int) (thickness * 12700);
        if (lineStyle > 0) {
            this.defaults.setAttributeValue(sp3dEl, "contourW", String.valueOf(lineStyle), isWordArt);
        }
        lineStyle = CellAttributes2.getMaterialType(attrTable, ri, attLib);
        String materialName = this.materialPresetName(lineStyle);
        if (materialName != null) {
            this.defaults.setAttributeValue(sp3dEl, "prstMaterial", materialName, isWordArt);
        }
        QName qName = new QName("bevelT", dns);
        Element bevelT = sp3dEl.addElement(qName);
        this.writeBevel(bevelT, isWordArt);
        qName = new QName("bevelB", dns);
        Element bevelB = sp3dEl.addElement(qName);
        this.writeBevel(bevelB, isWordArt);
        lineStyle = CellAttributes2.getMaterialType(attrTable, ri, attLib);
        if (lineStyle == 0) {
            // Wireframe material: the contour takes the shape's line color
            int lineOtherLib = obj.getLineOtherLib();
            int fillAttRow = obj.getFillAttRow();
            // The line color is used only when getFillIndex reports -1; otherwise no contour color
            // is written. It is read from obj's line and fill rows, not from the 3D row.
            if (CellAttributes3.getFillIndex(attrTable, fillAttRow, lineOtherLib) == -1) {
                fillColor = CellAttributes3.getColor2(attrTable, fillAttRow, lineOtherLib);
                if (fillColor != null) {
                    Element contourEl = context.addDrawingChild(sp3dEl, "contourClr");
                    Element srgbEl = context.addDrawingChild(contourEl, "srgbClr");
                    srgbEl.addAttribute("val", ColorMapReader.colorToHexOrAuto(fillColor));
                    // The wireframe contour width is fixed at 12700 EMU (1 pt), whatever thickness
                    // was read above.
                    String contourW = String.valueOf(12700);
                    sp3dEl.addAttribute("contourW", contourW);
                }
            }
        } else {
            fillColor = CellAttributes2.getAltColor(attrTable, ri, attLib);
            if (fillColor != null) {
                Element contourEl = context.addDrawingChild(sp3dEl, "contourClr");
                Element srgbEl = context.addDrawingChild(contourEl, "srgbClr");
                srgbEl.addAttribute("val", ColorMapReader.colorToHexOrAuto(fillColor));
            }
        }
        int schemeIndex = CellAttributes2.getPatternIndex(attrTable, ri, attLib);
        Color extrusionColor = CellAttributes2.getColor(attrTable, ri, attLib);
        // Scheme indexes 0 to 7 become a schemeClr only for appType 29, whose context is a
        // SlideSaveContext. If no scheme name is found, no extrusion color is written at all, even
        // when an RGB color exists. The scheme elements always use the drawing namespace, even for
        // WordArt.
        if (schemeIndex >= 0 && schemeIndex <= 7 && appType == 29) {
            SlideSaveContext fd = (SlideSaveContext) context;
            color = fd.schemeColorName(schemeIndex);
            if (color != null) {
                qName = new QName("extrusionClr", context.drawingNamespace);
                sp3dEl = sp3dEl.addElement(qName);
                qName = new QName("schemeClr", context.drawingNamespace);
                Element schemeEl = sp3dEl.addElement(qName);
                schemeEl.addAttribute("val", color);
            }
        } else if (extrusionColor != null) {
            qName = new QName("extrusionClr", dns);
            Element extrusionClrEl = sp3dEl.addElement(qName);
            qName = new QName("srgbClr", dns);
            Element srgbEl = extrusionClrEl.addElement(qName);
            this.defaults.setAttributeValue(srgbEl, "val", ColorMapReader.colorToHexOrAuto(extrusionColor), isWordArt);
        }
    }

    /**
     * Only material types 0 to 3 have a preset name. Any other value returns null, and
     * prstMaterial is then left out.
     */
    private String materialPresetName(int presetIndex) {
        String result = null;
        switch (presetIndex) {
            case 0:
                result = "legacyWireframe";
                break;
            case 1:
                result = "legacyMatte";
                break;
            case 2:
                result = "legacyPlastic";
                break;
            case 3:
                result = "legacyMetal";
                break;
        }
        return result;
    }

    /**
     * Both bevels get the same fixed 13500 width and height and the angle preset. WordArt
     * attributes are namespace-qualified, while shape attributes are plain.
     */
    private void writeBevel(Element parent, boolean isWordArt) {
        if (parent == null) {
            return;
        }
        if (isWordArt) {
            Namespace dns = context.wordNamespace;
            parent.addAttribute(new QName("w", dns), "13500");
            parent.addAttribute(new QName("h", dns), "13500");
            parent.addAttribute(new QName("prst", dns), "angle");
        } else {
            parent.addAttribute("w", "13500");
            parent.addAttribute("h", "13500");
            parent.addAttribute("prst", "angle");
        }
    }

    private void writeCamera(Element cameraEl, AttrTable attrTable, int ri, int attLib) {
        String preset = this.cameraPresetName(attrTable, ri, attLib);
        if (preset != null) {
            cameraEl.addAttribute("prst", preset);
        }
        float rotX = CellAttributes2.getOffsetY(attrTable, ri, attLib);
        if (rotX < 0.0f) {
            rotX += 360.0f;
        }
        float rotY = CellAttributes2.getOffsetX(attrTable, ri, attLib);
        if (rotY < 0.0f) {
            rotY += 360.0f;
        }
        // Degrees become 60000ths of a degree: -30 wraps to 330 and then gives 19800000. Only one
        // wrap is applied, so angles below -360 stay negative. The Y offset ends up in lon and the
        // X offset in lat.
        int rotXVal = (int) (rotX * 60000);
        int rotYVal = (int) (rotY * 60000);
        // rot is left out when both angles are zero. Once written, it always carries lat, lon and
        // rev together.
        if (rotXVal != 0 || rotYVal != 0) {
            Element rotEl = context.addDrawingChild(cameraEl, "rot");
            if (rotYVal != 0) {
                rotEl.addAttribute("lat", String.valueOf(rotYVal));
            } else {
                rotEl.addAttribute("lat", "0");
            }
            if (rotXVal != 0) {
                rotEl.addAttribute("lon", String.valueOf(rotXVal));
            } else {
                rotEl.addAttribute("lon", "0");
            }
            rotEl.addAttribute("rev", "0");
        }
    }

    private String cameraPresetName(AttrTable attrTable, int ri, int attLib) {
        String result = null;
        boolean isOblique = CellAttributes2.isHatched(attrTable, ri, attLib);
        float angle = CellAttributes2.getAngleStart(attrTable, ri, attLib);
        // The angle is truncated to whole degrees, and only the nine listed values map to a
        // preset. Any other angle leaves prst off the camera. The oblique flag picks the alternate
        // name table at the same index.
        switch ((int) angle) {
            case -360:
                result = isOblique ? ColorNames.cameraPresetNamesAlt[6] : ColorNames.cameraPresetNames[6];
                break;
            case -135:
                result = isOblique ? ColorNames.cameraPresetNamesAlt[0] : ColorNames.cameraPresetNames[0];
                break;
            case -90:
                result = isOblique ? ColorNames.cameraPresetNamesAlt[7] : ColorNames.cameraPresetNames[7];
                break;
            case -45:
                result = isOblique ? ColorNames.cameraPresetNamesAlt[8] : ColorNames.cameraPresetNames[8];
                break;
            case 0:
                result = isOblique ? ColorNames.cameraPresetNamesAlt[5] : ColorNames.cameraPresetNames[5];
                break;
            case 45:
                result = isOblique ? ColorNames.cameraPresetNamesAlt[3] : ColorNames.cameraPresetNames[3];
                break;
            case 90:
                result = isOblique ? ColorNames.cameraPresetNamesAlt[2] : ColorNames.cameraPresetNames[2];
                break;
            case 135:
                result = isOblique ? ColorNames.cameraPresetNamesAlt[1] : ColorNames.cameraPresetNames[1];
                break;
            case 180:
                result = isOblique ? ColorNames.cameraPresetNamesAlt[4] : ColorNames.cameraPresetNames[4];
                break;
        }
        return result;
    }

    private void writeLightRig(Element lightRigEl, AttrTable attrTable, int ri, int attLib) {
        String rigType = null;
        float adjVal = CellAttributes2.getLightLevel(attrTable, ri, attLib);
        if (adjVal == 1.0f) {
            rigType = "legacyFlat4";
        }
        // Float comparisons here are exact, so only a level stored as exactly 1.0f, 0.7f or 0.4f
        // picks a rig. Any other level falls back to legacyNormal4 below. This if is not chained
        // to the one above, but 1.0f matches neither of its branches, so legacyFlat4 survives.
        if (adjVal == 0.7f) {
            rigType = "legacyNormal4";
        } else if (adjVal == 0.4f) {
            rigType = "legacyHarsh4";
        }
        float[] fillRect = CellAttributes2.getFillOffsets(attrTable, ri, attLib);
        int l = (int) fillRect[0];
        int t = (int) fillRect[1];
        float[] strokeRect = CellAttributes2.getStrokeOffsets(attrTable, ri, attLib);
        int r = (int) strokeRect[0];
        int b = (int) strokeRect[1];
        String dir = "b";
        // The tests run from most to least specific. The exact "r" pattern must come before the
        // looser "l == 0 && t == -50000" test, or a light from the right would be written as "br".
        // The same holds for "l" before "bl". Offsets are truncated to int first, so 49999.9
        // becomes 49999 and no longer matches 50000.
        if (l == -50000 && t == -50000 && r == 50000 && b == 0) {
            dir = "tr";
        } else if (l == 0 && t == -50000 && r == 0 && b == 50000) {
            dir = "r";
        } else if (l == 0 && t == -50000) {
            dir = "br";
        } else if (l == -50000 && t == 0 && r == 50000 && b == 0) {
            dir = "t";
        } else if (l == 0 && t == 0 && r == 0 && b == 0) {
            dir = "t";
            if (adjVal == 1.0f) {
                rigType = "legacyFlat1";
            }
        } else if (l == -50000 && t == 50000 && r == 50000 && b == 0) {
            dir = "tl";
        } else if (l == 0 && t == 50000 && r == 0 && b == -50000) {
            dir = "l";
        } else if (l == 0 && t == 50000) {
            dir = "bl";
        }
        if (rigType != null) {
            lightRigEl.addAttribute("rig", rigType);
        } else {
            lightRigEl.addAttribute("rig", "legacyNormal4");
        }
        lightRigEl.addAttribute("dir", dir);
        // This offset pattern matches none of the direction tests above. The direction therefore
        // stays "b", and an explicit zero rotation is added.
        if (l == 50000 && t == 0 && r == -50000 && b == 0) {
            Element rotEl = context.addDrawingChild(lightRigEl, "rot");
            rotEl.addAttribute("lat", "0");
            rotEl.addAttribute("lon", "0");
            rotEl.addAttribute("rev", "0");
        }
    }

    /**
     * Writes the body properties, then an empty lstStyle, then the paragraphs, in the order txBody
     * requires. Which paragraph writer runs depends on appType and the object type.
     */
    protected void writeTextContent(ISolidObject obj, Element txBody, Namespace ns) {
        if (appType == 29 && currentObject != null) {
            this.writeBodyProps(txBody, obj, obj.getPlaceHolderType());
        } else {
            this.writeBodyPr(txBody, obj);
        }
        QName qName = new QName("lstStyle", context.drawingNamespace);
        txBody.addElement(qName);
        if (obj.getObjectType() == 2) {
            this.writeWordArtText(txBody, obj);
        } else if (appType == 27 && obj.getObjectType() == 8) {
            // Object type 8 in appType 27 holds a component whose properties map supplies the
            // single run written below.
            MacroComponentContainer cmp = (MacroComponentContainer) obj.getDataByPointer();
            if (cmp != null) {
                int type = cmp.getComponentType();
                Element bodyPr = txBody.element("bodyPr");
                if (bodyPr != null) {
                    // Any anchor set earlier is dropped. Every component except type 11 is
                    // centered; type 11 takes its anchor from verticalAlignment below.
                    bodyPr.removeAttribute("anchor", true);
                    if (type != 11) {
                        bodyPr.addAttribute("anchor", "ctr");
                    }
                }
                HashMap attrs = cmp.getProperties();
                if (attrs != null) {
                    QName pQName = new QName("p", context.drawingNamespace);
                    Element p = txBody.addElement(pQName);
                    pQName = new QName("pPr", context.drawingNamespace);
                    Element pPr = p.addElement(pQName);
                    if (type == 3) {
                        pPr.addAttribute("algn", "ctr");
                    } else if (type == 11) {
                        int horizontalAlignment = -1;
                        Object obj2 = attrs.get("horizontalAlignment");
                        if (obj2 != null) {
                            // The stored value must parse as an int, or parseInt throws
                            // NumberFormatException. Values not listed fall to the default branch.
                            horizontalAlignment = Integer.parseInt(String.valueOf(obj2));
                        }
                        switch (horizontalAlignment) {
                            case 0:
                                pPr.addAttribute("algn", "ctr");
                                break;
                            case 2:
                                pPr.addAttribute("algn", "l");
                                break;
                            case 4:
                                pPr.addAttribute("algn", "r");
                                break;
                            default:
                                pPr.addAttribute("algn", "l");
                                break;
                        }
                        int verticalAlignment = -1;
                        obj2 = attrs.get("verticalAlignment");
                        if (obj2 != null) {
                            verticalAlignment = Integer.parseInt(String.valueOf(obj2));
                        }
                        switch (verticalAlignment) {
                            case 0:
                                bodyPr.addAttribute("anchor", "ctr");
                                break;
                            case 1:
                                bodyPr.addAttribute("anchor", "t");
                                break;
                            case 3:
                                bodyPr.addAttribute("anchor", "b");
                                break;
                            default:
                                bodyPr.addAttribute("anchor", "ctr");
                                break;
                        }
                    } else {
                        pPr.addAttribute("algn", "l");
                    }
                    pPr.addAttribute("rtl", "0");
                    pQName = new QName("r", context.drawingNamespace);
                    Element r = p.addElement(pQName);
                    pQName = new QName("rPr", context.drawingNamespace);
                    Element rPr = r.addElement(pQName);
                    Object obj2 = attrs.get("font");
                    if (obj2 != null && obj2 instanceof Font) {
                        // The font size is written in hundredths of a point, so 12 pt gives 1200.
                        rPr.addAttribute("sz", String.valueOf(((Font) obj2).getSize() * 100));
                        if (((Font) obj2).isBold()) {
                            rPr.addAttribute("b", "1");
                        }
                        if (((Font) obj2).isItalic()) {
                            rPr.addAttribute("i", "1");
                        }
                        // Without a Color foreground, the run is written in black.
                        Object foreground = attrs.get("foreground");
                        if (foreground != null && foreground instanceof Color) {
                            QName solidFillQName = new QName("solidFill", context.drawingNamespace);
                            Element solidFill = rPr.addElement(solidFillQName);
                            QName srgbQName = new QName("srgbClr", context.drawingNamespace);
                            Element srgbClr = solidFill.addElement(srgbQName);
                            srgbClr.addAttribute("val", ColorMapReader.colorToHexOrAuto((Color) foreground));
                        } else {
                            QName solidFillQName = new QName("solidFill", context.drawingNamespace);
                            Element solidFill = rPr.addElement(solidFillQName);
                            QName srgbQName = new QName("srgbClr", context.drawingNamespace);
                            Element srgbClr = solidFill.addElement(srgbQName);
                            srgbClr.addAttribute("val", ColorMapReader.colorToHexOrAuto(Color.BLACK));
                        }
                        // The same typeface is written for Latin and East Asian text.
                        String fontName = ((Font) obj2).getName();
                        QName latinQName = new QName("latin", context.drawingNamespace);
                        Element latin = rPr.addElement(latinQName);
                        latin.addAttribute("typeface", fontName);
                        latinQName = new QName("ea", context.drawingNamespace);
                        Element ea = rPr.addElement(latinQName);
                        ea.addAttribute("typeface", fontName);
                    }
                    // The t element is written only when a text entry exists; the run and its rPr
                    // are written either way.
                    obj2 = attrs.get("text");
                    if (obj2 != null) {
                        String text = String.valueOf(obj2);
                        QName tQName = new QName("t", context.drawingNamespace);
                        Element t = r.addElement(tQName);
                        t.setText(text);
                    }
                }
            }
        } else {
            TextContent tc = (TextContent) obj.getDataByPointer();
            if (appType == 29) {
                if (copyMode) {
                    writeTextRef(txBody, tc);
                } else {
                    document.writeSlideTextBody(txBody, tc.getRowSpanElement(), 0, obj.getPlaceHolderType(), obj);
                }
            } else if (appType == 27) {
                // chartRelations is bound lazily on the first chart text.
                if (chartRelations == null) {
                    this.bindContext();
                }
                this.chartRelations.writeChartTextBody(txBody, tc);
            } else if (appType == 28 && copyMode) {
                writeTextRef(txBody, tc);
            }
        }
    }

    /**
     * Builds bodyPr from obj's text attributes. WordArt (object type 2) gets fromWordArt, its own
     * vertical flag, a preset geometry and a 3D scene. Other shapes get overflow (appType 27
     * only), vertical mode, wrap, upright, warp and autofit settings.
     */
    private void writeBodyPr(Element txBody, ISolidObject obj) {
        Namespace dns = context.drawingNamespace;
        QName qName = new QName("bodyPr", dns);
        Element bodyPr = txBody.addElement(qName);
        AttrTable attrTable = obj.getShareAttLib();
        int ri = obj.getTextAttRow();
        int attLib = obj.getTextAttLib();
        boolean isWordArt = obj.getObjectType() == 2;
        if (!isWordArt && appType == 27) {
            int style = CellAttributes.getStyle(attrTable, ri, attLib);
            // Unknown styles fall back to clipping in both directions, the same as style 0.
            switch (style) {
                case 0:
                    bodyPr.addAttribute("vertOverflow", "clip");
                    bodyPr.addAttribute("horzOverflow", "clip");
                    break;
                case 1:
                    bodyPr.addAttribute("vertOverflow", "clip");
                    bodyPr.addAttribute("horzOverflow", "overflow");
                    break;
                case 2:
                    bodyPr.addAttribute("vertOverflow", "overflow");
                    bodyPr.addAttribute("horzOverflow", "clip");
                    break;
                case 3:
                    bodyPr.addAttribute("vertOverflow", "overflow");
                    bodyPr.addAttribute("horzOverflow", "overflow");
                    break;
                default:
                    bodyPr.addAttribute("vertOverflow", "clip");
                    bodyPr.addAttribute("horzOverflow", "clip");
                    break;
            }
        }
        if (isWordArt) {
            WordArtAttributes waa = (WordArtAttributes) obj.getShapeByPointer();
            if (waa.isWordArtVertical()) {
                bodyPr.addAttribute("vert", "wordArtVert");
            }
        } else {
            String vertVal = null;
            int vertDir = CellAttributes.getMode(attrTable, ri, attLib);
            int horizontalFlag = CellAttributes.getWeight(attrTable, ri, attLib);
            switch (vertDir) {
                case 0:
                    vertVal = "horz";
                    break;
                case 1:
                    vertVal = "eaVert";
                    break;
                case 2:
                    vertVal = "vert270";
                    break;
                case 3:
                    vertVal = "vert";
                    break;
                // Mode 5 reads the weight as a right-to-left flag. A weight other than 0 or 1
                // leaves vert unset, as does any mode not listed.
                case 5:
                    if (horizontalFlag == 1) {
                        vertVal = "wordArtVertRtl";
                    } else if (horizontalFlag == 0) {
                        vertVal = "wordArtVert";
                    }
                    break;
                case 7:
                    // Mongolian vertical text is written only for slides with the flag on;
                    // otherwise it becomes plain wordArtVert.
                    if (mongolianEnabled && appType == 29) {
                        vertVal = "mongolianVert";
                    } else {
                        vertVal = "wordArtVert";
                    }
                    break;
            }
            if (vertVal != null) {
                bodyPr.addAttribute("vert", vertVal);
            }
        }
        if (!isWordArt && CellAttributes.isEnabled(attrTable, ri, attLib)) {
            bodyPr.addAttribute("wrap", "square");
        } else {
            bodyPr.addAttribute("wrap", "none");
        }
        if (isWordArt) {
            bodyPr.addAttribute("fromWordArt", "1");
        }
        writeInsetsAndAnchor(attrTable, ri, attLib, bodyPr, obj);
        // upright is written only when the checked flag is off.
        if (!isWordArt && !CellAttributes.isChecked(attrTable, ri, attLib)) {
            bodyPr.addAttribute("upright", "1");
        }
        QName wrapQName = new QName("prstTxWarp", dns);
        Element warpEl = bodyPr.addElement(wrapQName);
        int warpType;
        if (isWordArt) {
            // For WordArt, the warp comes from the shape geometry, and the 3D scene is written
            // inside bodyPr.
            writePresetGeometry(obj, warpEl, dns);
            QName autoFitQName = new QName("spAutoFit", dns);
            bodyPr.addElement(autoFitQName);
            writeScene3d(bodyPr, obj);
        } else {
            warpType = CellAttributes.getAlignment(attrTable, ri, attLib);
            // Warp types are 1-based into textWarpNames, so type 1 uses index 0. Zero or a
            // negative value means no warp and is written as textNoShape.
            if (warpType > 0) {
                warpEl.addAttribute("prst", ColorNames.textWarpNames[warpType - 1]);
                float[] featel = CellAttributes.getAdjustValues(attrTable, ri, attLib);
                if (featel != null && featel.length > 0) {
                    writeFloatAvList(warpEl, featel, warpType, dns);
                }
            } else {
                warpEl.addAttribute("prst", "textNoShape");
            }
        }
        if (CellAttributes.isSelected(attrTable, ri, attLib) && !isWordArt) {
            context.addDrawingChild(bodyPr, "spAutoFit");
        }
        if (CellAttributes.isBold(attrTable, ri, attLib) && !isWordArt) {
            Element autofitEl = context.addDrawingChild(bodyPr, "normAutofit");
            warpType = CellAttributes.getSpacing(attrTable, ri, attLib);
            int scale = CellAttributes.getPadding(attrTable, ri, attLib);
            // A fontScale of 100000 (100%) is left out, and so is a line spacing reduction of 0.
            if (warpType != 100000) {
                autofitEl.addAttribute("fontScale", Integer.toString(warpType));
            }
            if (scale != 0) {
                autofitEl.addAttribute("lnSpcReduction", Integer.toString(scale));
            }
        }
        // noAutofit is written only when neither auto-fit flag is set.
        if (!CellAttributes.isSelected(attrTable, ri, attLib) && !CellAttributes.isBold(attrTable, ri, attLib) && !isWordArt) {
            context.addDrawingChild(bodyPr, "noAutofit");
        }
        if (!isWordArt && appType == 29) {
            TextContent textContent = (TextContent) obj.getDataByPointer();
            RowSpanElement rowSpan = textContent.getRowSpanElement();
            if (rowSpan != null) {
                int row = rowSpan.getStartRow(null);
                // The contour is looked up only for a start row above 0, from the record in column
                // 0 of that row.
                if (row > 0) {
                    FtRangeAttr refRecord = (FtRangeAttr) rowSpan.getSheet().getAt(row, 0);
                    if (refRecord != null) {
                        CellRef cell = refRecord.getCellRef();
                        float sp3dDistance = CellAttributes3.getFloat525(context.attrTable, null, cell);
                        if (sp3dDistance > 0.0f) {
                            Color sp3dColor = CellAttributes3.getColor524(context.attrTable, null, cell);
                            Element sp3dEl = context.addDrawingChild(bodyPr, "sp3d");
                            // The width is in EMU at 12700 per point, so 2.5 pt gives 31750.
                            // Nothing is written for a zero or negative width.
                            sp3dEl.addAttribute("contourW", String.valueOf((int) (sp3dDistance * 12700.0f)));
                            if (sp3dColor != null) {
                                Element contourEl = context.addDrawingChild(sp3dEl, "contourClr");
                                Element srgbEl = context.addDrawingChild(contourEl, "srgbClr");
                                srgbEl.addAttribute("val", ColorMapReader.colorToHexOrAuto(sp3dColor));
                            }
                        }
                    }
                }
            }
        }
    }
}
