package app.docx.drawing;

import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.SolidContentInterface;

import app.numfmt.NumberParser;
import app.sydarex.DocxImporter;
import app.drawing.reader.ObjectLayouter;
import app.xml.nodes.NodeListParser;
import app.office.ooxml.Relationship;
import doc.paragraph.Paragraph;
import app.attrs.AttributeSet2;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.util.HashMap;

import org.ixsator.css.WStyleSheet;
import org.kxml2.io.XmlPullParser;

public class ShapeContext {
    private byte docType;
    private String basePath;
    private WStyleSheet styleSheet;
    private DoorData document;
    private String defaultOn;
    private String name;
    private int shapeType = -1;
    private int depth;
    private app.office.ooxml.Relationships paintState;
    private app.office.ooxml.DrawingContext colorParser;
    protected boolean complete;
    private Color[] gradientColors2;
    private float[] floatBuffer;
    protected boolean autoFit;
    private DocxImporter formatter;
    protected HashMap nodeMap;
    protected int count;
    private String objectKind;
    private String baseUrl;
    private app.core.io.DataStream charReader;
    private StringBuffer textBuffer;
    private AttributeSet2 currentAttrs;
    private int alignIndex;
    private Paragraph auxHandler;
    private String baseName;

    /**
     * Reads one fill element, writes the fill into the attribute table row of the shape, and
     * returns the resulting attribute value, or 0 when nothing is written. Only the radial and
     * solid branches advance the parser past this element.
     */
    protected int createFill(XmlPullParser parser, app.shape.ShapeObject shape, int mode, boolean allowed, String styleName) throws Exception {
        AttrTable table = this.document.getData().getAttrTable();
        int attrLib = shape.getFillAttLib();
        int attrIndex = shape.getFillAttRow();
        String on = parser.getAttributeValue("on");
        if (on == null) {
            on = this.defaultOn;
        }
        // The on flag is not "f", so the fill stays enabled when on is absent and there is no
        // default.
        if ("f".equalsIgnoreCase(on)) {
            return CellAttributes3.setFlag(table, attrIndex, attrLib, false);
        }
        String fillType = parser.getAttributeValue("type");
        String fillColor3 = parser.getAttributeValue("color");
        if (fillColor3 == null) {
            fillColor3 = this.name;
        }
        Color color1 = lookupColor(fillColor3, null);
        int backColorIndex = -1;
        String fillColor4 = parser.getAttributeValue("color2");
        // The replacement happens before lookup, so color2 holds a usable pale yellow.
        if ("infoBackground [80]".equalsIgnoreCase(fillColor4)) {
            fillColor4 = "#FFFFE2";
        }
        Color color2 = lookupColor(fillColor4, null);
        int backColorIndex2 = -1;
        String fillResId = app.office.fileio.BitFlags.decodePath(parser.getAttributeValue("src"));
        if (fillResId == null) {
            String resId = null;
            // docType 28 reads the id attribute and docTypes 27 and 29 read relid. Other types
            // only get a resource through src.
            if (this.docType == 28) {
                resId = parser.getAttributeValueINS("id");
            } else if (this.docType == 27 || this.docType == 29) {
                resId = parser.getAttributeValueINS("relid");
            }
            // With autoFit the raw id is kept, because extractResource later uses it as a nodeMap
            // key.
            if (this.autoFit) {
                fillResId = resId;
            } else if (resId != null && this.paintState != null && this.colorParser != null) {
                String relative = this.paintState.getTargetById(resId);
                // An absolute target drops its leading slash and is placed under extractDir, so
                // "/media/a.png" becomes extractDir + "media/a.png".
                if (relative == null || !relative.startsWith("/")) {
                    fillResId = Dispatch.resolvePath(this.colorParser, resId, this.paintState);
                } else {
                    int index = relative.indexOf("/");
                    if (index + 1 < relative.length()) {
                        fillResId = this.colorParser.extractDir + relative.substring(index + 1);
                    }
                }
            }
        }
        // In docType 28, an image-based fill with no resolvable resource falls back to solid.
        if (this.docType == 28 && ("tile".equalsIgnoreCase(fillType) || "pattern".equalsIgnoreCase(fillType) || "frame".equalsIgnoreCase(fillType))) {
            if (fillResId == null) {
                fillType = "solid";
            }
        }
        String fillText = parser.getAttributeValueINS("title");
        boolean autoScale = "t".equalsIgnoreCase(parser.getAttributeValue("rotate"));
        String opacityValue = parser.getAttributeValue("opacity");
        int alpha1 = 0;
        if (opacityValue != null) {
            alpha1 = ObjectLayouter.toTransparencyPercentFloat(NumberParser.parseFloat(opacityValue, 0.0f));
        }
        String opacityValue2 = parser.getAttributeValueINS("opacity2");
        int alpha2 = 0;
        if (opacityValue2 != null) {
            alpha2 = ObjectLayouter.toTransparencyPercentFloat(NumberParser.parseFloat(opacityValue2, 0.0f));
        }
        if ("gradient".equalsIgnoreCase(fillType) || "gradientRadial".equalsIgnoreCase(fillType)) {
            if (color1 == null) {
                color1 = Color.WHITE;
            }
            Color[] colors = null;
            float[] positions = null;
            int tint = -1;
            int fillStyle = 0;
            String method2 = parser.getAttributeValue("method");
            String colorsValue2 = parser.getAttributeValue("colors");
            int shaderType;
            // shaderType 2 is multi-stop, 1 is two-color and 0 is single-color shaded.
            if ("none".equalsIgnoreCase(method2) || !(colorsValue2 == null || colorsValue2.length() == 0)) {
                shaderType = 2;
                parseGradientStops(colorsValue2);
                colors = this.gradientColors2;
                positions = this.floatBuffer;
                // Multi-stop needs more than two colors and exactly one position fewer than
                // colors; three colors with two positions passes.
                if (colors == null || positions == null || colors.length <= 2 || positions.length + 1 != colors.length) {
                    // Two colors with one position become a two-color gradient only for a non-null
                    // shape that has object type 2 or when allowed is set; anything else becomes a
                    // plain white cell state.
                    if (colors == null || colors.length != 2 || positions == null || positions.length != 1 || shape == null || shape.getObjectType() != 2 && !allowed) {
                        return CellAttributes3.setCellState(table, attrIndex, -1, false, 4, Color.WHITE, alpha1);
                    }
                    shaderType = 1;
                }
            } else {
                if (method2 == null) {
                    if (colorsValue2 != null && colorsValue2.length() != 0) {
                        parseGradientStops(colorsValue2);
                        colors = this.gradientColors2;
                        positions = this.floatBuffer;
                        shaderType = 2;
                    } else {
                        if (color2 == null) {
                            color2 = Color.WHITE;
                        }
                        colors = new Color[]{color1, color2};
                        shaderType = 1;
                    }
                } else {
                    // color2 may carry a shade such as "fill darken(118)" or "fill lighten(80)"
                    String tintValue = fillColor4;
                    if (tintValue == null) {
                        tintValue = "fill darken(118)";
                    }
                    int tintStart = tintValue.indexOf("(");
                    int tintEnd = tintValue.indexOf(")");
                    if (!(tintStart == -1 || tintEnd == -1)) {
                        String valueStr = tintValue.substring(tintStart + 1, tintEnd);
                        if (valueStr != null) {
                            int value2 = NumberParser.parseInt(valueStr, 118);
                            if (tintValue.indexOf("lighten") != -1) {
                                tint = 510 - value2;
                            } else if (tintValue.indexOf("darken") != -1) {
                                tint = value2;
                            }
                        }
                    }
                    // With no second color the default darken(118) applies, so this branch always
                    // takes the single-color shaded form.
                    if (tint != -1 || color2 == null) {
                        shaderType = 0;
                    } else {
                        shaderType = 1;
                        colors = new Color[]{color1, color2};
                    }
                }
            }
            int direction = 0;
            int focusMode = 0;
            String angle = parser.getAttributeValue("angle");
            String focusValue = parser.getAttributeValue("focus");
            // Only -90, -135 and -45 are recognised; other angles give direction 0.
            if ("gradient".equalsIgnoreCase(fillType)) {
                if ("-90".equalsIgnoreCase(angle)) {
                    direction = 1;
                } else if ("-135".equalsIgnoreCase(angle)) {
                    direction = 2;
                } else if ("-45".equalsIgnoreCase(angle)) {
                    direction = 3;
                } else {
                    direction = 0;
                }
                // A focus of 50% and one of -50% choose modes 2 and 3, and the pair swaps when
                // direction is nonzero.
                if ("50%".equalsIgnoreCase(focusValue)) {
                    if (direction == 0) {
                        focusMode = 2;
                    } else {
                        focusMode = 3;
                    }
                } else if ("-50%".equalsIgnoreCase(focusValue)) {
                    if (direction == 0) {
                        focusMode = 3;
                    } else {
                        focusMode = 2;
                    }
                } else if ("100%".equalsIgnoreCase(focusValue)) {
                    if (direction == 3) {
                        focusMode = 1;
                    } else {
                        // The angle is re-read as whole degrees; for example "45" gives direction
                        // 2 and mode 0, "120" gives 3 and 1, "200" gives 2 and 1, and "-90" keeps
                        // direction 1 with mode 0.
                        float focalFloat = NumberParser.parseInt(angle, 0);
                        if (focalFloat <= 0.0f || focalFloat >= 90.0f) {
                            if (focalFloat == 90.0f) {
                                direction = 1;
                                focusMode = 0;
                            } else if (focalFloat > 90.0f && focalFloat < 180.0f) {
                                direction = 3;
                                focusMode = 1;
                            } else if (focalFloat == 180.0f) {
                                direction = 0;
                                focusMode = 1;
                            } else if (focalFloat <= 180.0f || focalFloat >= 270.0f) {
                                if (focalFloat == 270.0f) {
                                    direction = 1;
                                    focusMode = 1;
                                } else if (focalFloat > 270.0f) {
                                    direction = 3;
                                    focusMode = 0;
                                } else {
                                    focusMode = 0;
                                }
                            } else {
                                direction = 2;
                                focusMode = 1;
                            }
                        } else {
                            direction = 2;
                            focusMode = 0;
                        }
                    }
                } else if (direction == 3) {
                    focusMode = 0;
                } else {
                    focusMode = 1;
                }
            } else if ("gradientRadial".equalsIgnoreCase(fillType)) {
                String focusPos = parser.getAttributeValue("focusposition");
                boolean gradientCenter = false;
                String fillTypeInner = null;
                String startName = parser.getNameINS();
                // read up to the end of this element, noting a nested FILL element
                while (parser.next() != 3 || !parser.equalsName(startName)) {
                    if (parser.getEventType() == 2 && "FILL".equalsIgnoreCase(parser.getNameINS())) {
                        gradientCenter = true;
                        fillTypeInner = parser.getAttributeValue("type");
                    }
                }
                // A nested gradientCenter fill gives direction 4 with a mode from focusposition;
                // otherwise direction 5 uses mode 0 only for focus 100%.
                if (gradientCenter && "gradientCenter".equalsIgnoreCase(fillTypeInner)) {
                    direction = 4;
                    if ("1".equalsIgnoreCase(focusPos)) {
                        focusMode = 1;
                    } else if (",1".equalsIgnoreCase(focusPos)) {
                        focusMode = 2;
                    } else if ("1,1".equalsIgnoreCase(focusPos)) {
                        focusMode = 3;
                    } else {
                        focusMode = 0;
                    }
                } else {
                    direction = 5;
                    if ("100%".equalsIgnoreCase(focusValue)) {
                        focusMode = 0;
                    } else {
                        focusMode = 1;
                    }
                }
            }
            return CellAttributes3.encodeFillSimple(table, attrIndex, -1, shaderType, backColorIndex, color1, tint, backColorIndex2, color2, 100, colors, positions, alpha1, alpha2, direction, focusMode, autoScale);
        }
        if ("pattern".equalsIgnoreCase(fillType)) {
            int repeatMode = -1;
            String repeatValue = "";
            try {
                int flag = -1;
                if (this.autoFit) {
                    repeatValue = extractResource(fillResId);
                } else {
                    URL url = app.export.html.ColorParser.resolveUrl(this.basePath, fillResId, false);
                    if (url != null) {
                        repeatValue = url.getPath();
                    }
                }
                String nPath = emo.commonkit.image.ImageUtils.normalizePath(fillResId);
                // The normalized path is used only when OS is 1, that path exists and the resolved
                // URL path does not.
                if (UIConstants.OS != 1 || nPath == null || !new File(nPath).exists() || new File(repeatValue).exists()) {
                    flag = detectObjectType(repeatValue);
                } else {
                    flag = detectObjectType(nPath);
                }
                repeatMode = flag;
            } catch (Exception e) {
                ObjectLayouter.logException(e);
            }
            // Both colors missing gives white on white; otherwise the foreground defaults to black
            // and the background to white.
            if (color1 == null && color2 == null) {
                color1 = Color.WHITE;
                color2 = Color.WHITE;
            } else {
                if (color1 == null) {
                    color1 = Color.BLACK;
                }
                if (color2 == null) {
                    color2 = Color.WHITE;
                }
            }
            // docTypes 27 and 29 fall back to a preset pattern named by the title.
            if (repeatMode == -1 && (this.docType == 27 || this.docType == 29)) {
                repeatMode = Dispatch.getPatternIndex(fillText);
            }
            if (repeatMode != -1) {
                return CellAttributes3.encodeEffectSimple(table, attrIndex, -1, repeatMode, backColorIndex, color1, backColorIndex2, color2, alpha1);
            }
            // With no preset and no image path, nothing is written.
            if (repeatValue.length() == 0) {
                return 0;
            }
            if (this.docType == 27 || this.docType == 29) {
                return CellAttributes3.encodeTextChecked(table, attrIndex, -1, 32, fillText, repeatValue, autoScale, alpha1);
            }
            return CellAttributes3.encodeTextChecked(table, attrIndex, 1, 32, fillText, repeatValue, autoScale, alpha1);
        } else if ("tile".equalsIgnoreCase(fillType)) {
            String path = "";
            if (fillResId != null) {
                try {
                    if (this.docType == 28) {
                        path = fillResId;
                    } else {
                        path = app.export.html.ColorParser.resolveUrl(this.basePath, fillResId, false).getPath();
                    }
                    if (this.autoFit) {
                        path = extractResource(fillResId);
                    }
                    path = emo.commonkit.image.ImageUtils.normalizePath(path);
                } catch (Exception e2) {
                    ObjectLayouter.logException(e2);
                }
            }
            // A null path means extractResource or normalizePath found nothing, so no fill is
            // written.
            if (path == null) {
                return 0;
            }
            // A compressed metafile is expanded next to itself, so "a/b.wmz" becomes "a/b.wmf". If
            // this fails, the compressed path is kept.
            if (path.endsWith(".wmz") || path.endsWith(".emz")) {
                String newName = path.substring(0, path.length() - 4).concat(path.endsWith(".wmz") ? ".wmf" : ".emf");
                try {
                    path = decompressToFile(path, newName);
                } catch (Exception e3) {
                    ObjectLayouter.logException(e3);
                }
            }
            int beSpan = CellAttributes3.encodeTextChecked(table, attrIndex, -1, 32, fillText, path, autoScale, alpha1);
            if (color1 == null) {
                color1 = Color.WHITE;
            }
            // The primary color, white by default, is stored under key -229 next to the image
            // entry.
            return table.setAttribute(attrIndex, beSpan, -229, color1.getRGB());
        } else if ("frame".equalsIgnoreCase(fillType)) {
            String path2 = "";
            if (fillResId != null) {
                try {
                    if (this.docType == 28) {
                        path2 = fillResId;
                    } else {
                        path2 = app.export.html.ColorParser.resolveUrl(this.basePath, fillResId, false).getPath();
                    }
                    if (this.autoFit) {
                        path2 = extractResource(path2);
                    }
                    path2 = emo.commonkit.image.ImageUtils.normalizePath(path2);
                } catch (Exception e4) {
                    ObjectLayouter.logException(e4);
                }
            }
            if (path2 == null) {
                return 0;
            }
            if (path2.endsWith(".wmz") || path2.endsWith(".emz")) {
                String newName2 = path2.substring(0, path2.length() - 4).concat(path2.endsWith(".wmz") ? ".wmf" : ".emf");
                try {
                    path2 = decompressToFile(path2, newName2);
                } catch (Exception e5) {
                    ObjectLayouter.logException(e5);
                }
            }
            int effect = 0;
            if ("atLeast".equalsIgnoreCase(parser.getAttributeValue("aspect"))) {
                effect = 1;
            }
            // Mode 0 maps to 2 when aspect is atLeast and to 3 otherwise; mode 1 maps to 1, and
            // any other mode maps to 0.
            int framed = CellAttributes3.setTextFlag(table, attrIndex, CellAttributes3.encodeLabelChecked(table, attrIndex, -1, path2, mode == 0 ? effect != 0 ? 2 : 3 : mode == 1 ? 1 : 0, autoScale, alpha1), 1);
            if (color1 == null) {
                color1 = Color.WHITE;
            }
            return table.setAttribute(attrIndex, framed, -229, color1.getRGB());
        } else if ("solid".equalsIgnoreCase(fillType)) {
            boolean hasFill = false;
            String repeatValue = null;
            String startName2 = parser.getNameINS();
            while (true) {
                int parseToken2 = parser.next();
                if (parseToken2 != 3 || !parser.equalsName(startName2)) {
                    if (parser.getEventType() == 2 && "FILL".equalsIgnoreCase(parser.getNameINS())) {
                        hasFill = true;
                        repeatValue = parser.getAttributeValue("type");
                    }
                } else if (!hasFill) {
                    // For docType 28 background fills, color2 stands in for a missing primary
                    // color.
                    if (color1 == null && color2 != null && this.docType == 28 && "background".equalsIgnoreCase(styleName)) {
                        color1 = color2;
                    }
                    return CellAttributes3.setCellState(table, attrIndex, -1, false, backColorIndex, color1, alpha1);
                } else if ("background".equalsIgnoreCase(repeatValue)) {
                    return CellAttributes3.setFlag(table, attrIndex, attrLib, false);
                } else {
                    return 0;
                }
            }
        } else if ("infoBackground [80]".equalsIgnoreCase(fillColor4)) {
            return CellAttributes3.setColor(table, attrIndex, backColorIndex, lookupColor("#FFFFE2", Color.WHITE));
        } else {
            if (color1 == null) {
                color1 = Color.WHITE;
            }
            return CellAttributes3.setCellState(table, attrIndex, -1, false, backColorIndex, color1, alpha1);
        }
    }

    /**
     * Only acts for shape type 75, object type 17, or when complete is set. Data that is not a
     * picture is removed from the document and replaced by a new PictureObject.
     */
    public void applyPictureAttributes(XmlPullParser parser, app.shape.ShapeObject shape) {
        if (this.shapeType == 75 || shape.getObjectType() == 17 || this.complete) {
            app.format2.PictureObject targetPic;
            Object userShape = null;
            SolidContentInterface pictureData = shape.getDataByPointer();
            if (pictureData instanceof app.format2.PictureObject) {
                targetPic = (app.format2.PictureObject) pictureData;
            } else {
                targetPic = new app.format2.PictureObject();
                this.document.removeItem(48, shape.getDataPointer());
                shape.setDataByPointer(targetPic);
            }
            targetPic.setSheet(this.document);
            String color = parser.getAttributeValue("chromakey");
            if (color != null) {
                targetPic.setShadowColor(app.export.html.ColorParser.parseColor(color));
            }
            // crop values between -1 and 1 are fractions, larger ones are fixed-point
            String cropBottom = parser.getAttributeValue("cropbottom");
            if (cropBottom != null) {
                float cb = app.export.html.ColorParser.parseFloat(cropBottom, 0.0f);
                // Zero is skipped, so an existing crop value on a reused picture stays.
                if (cb != 0.0f) {
                    // The cast truncates, so any value above -2 and below 1 (for example -1.5 or
                    // 0.25) counts as a fraction. 0.25 becomes 25, while 13107 becomes about 20
                    // after dividing by 655.2636.
                    if (((int) cb) < -1 || ((int) cb) >= 1) {
                        targetPic.setShadowOffsetY(cb / 655.2636f);
                    } else {
                        targetPic.setShadowOffsetY(cb * 100.0f);
                    }
                }
            }
            String cropLeft = parser.getAttributeValue("cropleft");
            if (cropLeft != null) {
                float cl = app.export.html.ColorParser.parseFloat(cropLeft, 0.0f);
                if (cl != 0.0f) {
                    if (((int) cl) < -1 || ((int) cl) >= 1) {
                        targetPic.setShadowSizeX(cl / 655.2636f);
                    } else {
                        targetPic.setShadowSizeX(cl * 100.0f);
                    }
                }
            }
            String cropRight = parser.getAttributeValue("cropright");
            if (cropRight != null) {
                float cr = app.export.html.ColorParser.parseFloat(cropRight, 0.0f);
                if (cr != 0.0f) {
                    if (((int) cr) < -1 || ((int) cr) >= 1) {
                        targetPic.setShadowSizeY(cr / 655.2636f);
                    } else {
                        targetPic.setShadowSizeY(cr * 100.0f);
                    }
                }
            }
            String cropTop = parser.getAttributeValue("croptop");
            if (cropTop != null) {
                float ct = app.export.html.ColorParser.parseFloat(cropTop, 0.0f);
                if (ct != 0.0f) {
                    if (((int) ct) < -1 || ((int) ct) >= 1) {
                        targetPic.setShadowOffsetX(ct / 655.2636f);
                    } else {
                        targetPic.setShadowOffsetX(ct * 100.0f);
                    }
                }
            }
            String blackLevel = parser.getAttributeValue("blacklevel");
            if (blackLevel != null) {
                float levelValue = app.export.html.ColorParser.parseFloat(blackLevel, 0.0f);
                // Values strictly between -10 and 10 count as fractions and become 16.16
                // fixed-point; for example, 0.5 becomes 32768.
                if (levelValue < 10.0f && levelValue > -10.0f) {
                    levelValue *= 65536.0f;
                }
                targetPic.setContrastPercent(ObjectLayouter.fixedPointToPercent((int) levelValue));
            }
            String gain = parser.getAttributeValue("gain");
            if (gain != null) {
                // An unparseable gain defaults to 65536, and values strictly between 0 and 30 are
                // scaled, so 2 becomes 131072.
                float gainValue = app.export.html.ColorParser.parseFloat(gain, 65536.0f);
                if (gainValue < 30.0f && gainValue > 0.0f) {
                    gainValue *= 65536.0f;
                }
                targetPic.setBrightnessPercent(ObjectLayouter.fixedScaleToPercent((int) gainValue));
            }
            String grayScale = parser.getAttributeValue("grayscale");
            if ("t".equalsIgnoreCase(grayScale)) {
                targetPic.setEffectType(1);
            }
            String binary = parser.getAttributeValue("bilevel");
            // This runs after grayscale, so bilevel wins when both are "t".
            if ("t".equalsIgnoreCase(binary)) {
                targetPic.setEffectType(2);
            }
            String srcPath = null;
            // With autoFit, src is read only when a formatter is present.
            if (this.autoFit) {
                if (this.formatter != null) {
                    srcPath = parser.getAttributeValue("src");
                }
            } else if (this.docType == 28) {
                String relId = parser.getAttributeValue("r:id");
                if (!(relId == null || this.paintState == null)) {
                    Relationship relation = this.paintState.findRelationship(relId);
                    if (relation != null) {
                        srcPath = relation.getTarget();
                    }
                }
            } else if (this.docType == 27 || this.docType == 29) {
                String relId2 = parser.getAttributeValueINS("relid");
                if (!(relId2 == null || this.paintState == null)) {
                    srcPath = this.colorParser.resolveRelativePath(this.paintState, relId2, null, 0);
                }
            } else {
                srcPath = parser.getAttributeValue("src");
            }
            String srcPath2 = parser.getAttributeValue("althref");
            // althref overrides every other source except a .pcz target.
            if (srcPath2 != null && !srcPath2.endsWith(".pcz")) {
                srcPath = srcPath2;
            }
            if (srcPath != null) {
                String path = app.office.fileio.BitFlags.decodePath(srcPath);
                try {
                    if (this.autoFit) {
                        path = extractResource(path);
                    } else if (this.docType == 28) {
                        path = app.export.html.ColorParser.resolveUrl(this.basePath, path, false).getPath();
                    }
                    path = emo.commonkit.image.ImageUtils.normalizePath(path);
                } catch (Exception e) {
                }
                if (path != null && (path.endsWith(".wmz") || path.endsWith(".emz"))) {
                    String newName = path.substring(0, path.length() - 4).concat(path.endsWith(".wmz") ? ".wmf" : ".emf");
                    try {
                        path = decompressToFile(path, newName);
                    } catch (Exception e2) {
                        ObjectLayouter.logException(e2);
                    }
                }
                // docType 28 uses setPathAndFlag with true; every other docType uses the plain
                // setter.
                if (this.docType == 28) {
                    targetPic.setPathAndFlag(path, true);
                } else {
                    targetPic.setPath(path);
                }
                if (shape.getObjectType() == 17) {
                    ((OleObject) targetPic).setPicFilePath(path, false);
                }
            }
        }
    }

    // Writes the text of an embedded resource to a file under baseUrl and returns that file's path.
    protected String extractResource(String path) throws Exception {
        // Returns null for a null path, a path without a dot, a missing nodeMap or an unknown key.
        // The file takes the last path segment, so "word/media/img.png" becomes baseUrl +
        // "img.png".
        if (path == null) {
            return null;
        }
        String realPath = null;
        NodeListParser parser = null;
        int dotIndex = path.lastIndexOf(".");
        if (!(this.nodeMap == null || dotIndex == -1)) {
            parser = (NodeListParser) this.nodeMap.get(path);
            int lastIndexOf = path.lastIndexOf("/");
            realPath = this.baseUrl + path.substring(lastIndexOf + 1);
        }
        if (parser == null) {
            return null;
        }
        String imageData = null;
        // Rewinding makes repeated extraction of the same resource read the same text.
        parser.setPosition(0);
        // Only a TEXT event (4) as the first token counts as content.
        if (parser.next() == 4) {
            imageData = parser.getText();
        }
        // Empty content or an invalid target path yields null and nothing is written.
        if (ObjectLayouter.isNonEmptyFile(imageData) && app.export.html.ColorParser.isValidPath(realPath)) {
            app.office.fileio.BitFlags.writeData(imageData, realPath);
        } else {
            realPath = null;
        }
        return realPath;
    }
}
