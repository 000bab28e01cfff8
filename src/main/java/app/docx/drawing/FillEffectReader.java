/*
 * Reads DrawingML fill, line and effect markup for a shape and records the results as attribute
 * ids in a shared AttrTable. The markup can come from a DOM element or from a pull parser sitting
 * on the element's start tag. Entry points (readFillElement, readFillPull, applyEffects and its
 * variants, readEffectsInto, applyLineStyle) first set shareAttLib from the shape or the caller.
 * They then dispatch by tag name to builders for gradients, pictures, shadows, reflections and
 * glow or soft edges. Each builder threads an id through a chain of setter calls: every call takes
 * the current id and returns the one the next call builds on, and the final id goes back to the
 * shape or the caller's array. Strict-namespace values are rescaled to the transitional units
 * before they are stored, and release() clears all three fields.
 */
package app.docx.drawing;

import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import emo.doors.AttrTable;
import emo.interfaces.graphics.ISolidObject;

import app.numfmt.NumberParser;
import app.format2.IntList;
import app.listformat.ShapeAttributes;
import app.listformat.ShapeBorderAttributes;
import app.listformat.ListFormatUtil;
import app.shape.connector.IconStyles;
import app.office.ooxml.ColorParser;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.props.ColorScheme;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.milato.Element;
import org.kxml2.io.XmlPullParser;

/**
 * 形状填充和效果读取器
 */
public class FillEffectReader {
    /**
     * Codec that parses alignment, path type, line cap and gradient stops and writes the gradient
     * paint arrays; it is created once per reader and nulled by release().
     */
    private ShapeXmlCodec fillHelper;
    /**
     * Supplies the document type, the strict-namespace flag, the shared color model, the security
     * context and relationship resolution used by the builders.
     */
    private DrawingContext context;
    /**
     * Table that every private builder writes into, since they take only a row and an id. Entry
     * points overwrite it on each call, so it holds whatever table the most recent entry point
     * set.
     */
    public AttrTable shareAttLib;

    /**
     * Keeps the context and creates its own codec; shareAttLib stays null until an entry point
     * assigns it.
     */
    public FillEffectReader(DrawingContext context) {
        this.context = context;
        this.fillHelper = new ShapeXmlCodec();
    }

    /**
     * 读取填充元素
     */
    public boolean readFillElement(Element fillElem,
                                    ISolidObject shape,
                                    Relationships relations,
                                    int fillType,
                                    Color presetColor,
                                    int presetAlpha,
                                    boolean isPresetFill) {
        // Routes a DOM fill element to the shape's interior fill (fillType 0) or to its line-other
        // fill (fillType 1). Any other fillType builds nothing. The return value depends only on
        // the tag: true for gradFill or blipFill even when the builder returns -1, and false for
        // any other tag. Every exception thrown on the way is caught here and also reported as
        // false.
        try {
            String fillTag = fillElem.getName();
            boolean hasFill = "gradFill".equals(fillTag) || "blipFill".equals(fillTag);

            // Both branches start from the fill attribute row, the line branch included, and
            // shareAttLib is refreshed from the shape before any builder runs.
            int oldAttrRow = shape.getFillAttRow();
            shareAttLib = shape.getShareAttLib();

            // 0: 形状内部填充, 1: 其他线条填充
            if (fillType == 0) {
                int baseLib = shape.getFillAttLib();
                // readFillDom forwards presetColor and presetAlpha but drops isPresetFill, so
                // buildGradientFill receives false for it on this route.
                int newLib = readFillDom(fillElem, shareAttLib, oldAttrRow, baseLib,
                        relations, presetColor, presetAlpha, isPresetFill);
                // -1 means nothing was built, so an unrecognised tag or a picture without a
                // resolvable image leaves the shape's existing id in place.
                if (newLib != -1) {
                    shape.setFillAttLib(newLib);
                }
            } else if (fillType == 1) {
                int baseLib = shape.getLineOtherLib();
                // readLineFill passes null and -1 for the preset color and alpha, so only the
                // markup feeds the line fill.
                int newLib = readLineFill(fillElem, shareAttLib, oldAttrRow, baseLib, relations);
                if (newLib != -1) {
                    shape.setLineOtherLib(newLib);
                }
            }

            return hasFill;
        } catch (Exception fillEx) {
            return false;
        }
    }

    /**
     * 读取填充（拉取解析器版本）
     */
    public boolean readFillPull(XmlPullParser parser,
                                 ISolidObject shape,
                                 Relationships relations,
                                 int fillType,
                                 Color presetColor,
                                 int presetAlpha,
                                 boolean isPresetFill,
                                 boolean hasSolidFill) {
        // Pull-parser twin of readFillElement. The parser must sit on the fill's start tag,
        // because the tag name is read first and the builders then consume events up to the
        // matching end tag. Return value, -1 handling and exception handling match the DOM
        // version.
        try {
            String fillTag = parser.getNameINS();
            boolean hasFill = "gradFill".equals(fillTag) || "blipFill".equals(fillTag);

            int oldAttrRow = shape.getFillAttRow();
            shareAttLib = shape.getShareAttLib();

            // 0: 形状内部填充, 1: 其他线条填充
            if (fillType == 0) {
                int baseLib = shape.getFillAttLib();
                // Unlike the DOM route, hasSolidFill reaches the gradient builder here and can
                // enable its black-to-white fallback for a gradFill with no children.
                int newLib = buildFillPull(parser, shareAttLib, oldAttrRow, baseLib,
                        relations, presetColor, presetAlpha, isPresetFill, hasSolidFill);
                if (newLib != -1) {
                    shape.setFillAttLib(newLib);
                }
            } else if (fillType == 1) {
                int baseLib = shape.getLineOtherLib();
                // The isPresetFill flag is passed into readLineFillPull's hasSolidFill slot.
                int newLib = readLineFillPull(parser, shareAttLib, oldAttrRow, baseLib,
                        relations, isPresetFill);
                if (newLib != -1) {
                    shape.setLineOtherLib(newLib);
                }
            }

            return hasFill;
        } catch (Exception fillEx) {
            return false;
        }
    }

    /**
     * 读取线条填充
     */
    public int readLineFill(Element lineElem,
                             AttrTable attrLib,
                             int attrRow,
                             int baseFillId,
                             Relationships relations) {
        // Line fills reuse the generic DOM path with no preset color and both flags false. The
        // result is -1 for tags other than gradFill or blipFill.
        return readFillDom(lineElem, attrLib, attrRow, baseFillId, relations,
                null, -1, false);
    }

    /**
     * 读取线条填充（拉取解析器版本）
     */
    public int readLineFillPull(XmlPullParser lineParser,
                                 AttrTable attrLib,
                                 int attrRow,
                                 int baseFillId,
                                 Relationships relations,
                                 boolean hasSolidFill) {
        // Its hasSolidFill argument is forwarded as buildFillPull's isPresetFill, and false is
        // always passed as hasSolidFill. As a result, the gradient builder's fallback for an empty
        // gradFill never runs for line fills.
        return buildFillPull(lineParser, attrLib, attrRow, baseFillId, relations,
                null, -1, hasSolidFill, false);
    }

    /**
     * 读取填充 DOM 节点
     */
    public int readFillDom(Element fillElem,
                            AttrTable attrLib,
                            int attrRow,
                            int baseFillId,
                            Relationships relations,
                            Color presetColor,
                            int presetAlpha,
                            boolean isPresetFill) {
        // Ignores isPresetFill and passes false for both flags to buildFill.
        return buildFill(fillElem, attrLib, attrRow, baseFillId, relations,
                presetColor, presetAlpha, false, false);
    }

    /**
     * 构建填充
     */
    public int buildFill(Element fillElem,
                          AttrTable attrLib,
                          int attrRow,
                          int baseFillId,
                          Relationships relations,
                          Color presetColor,
                          int presetAlpha,
                          boolean isPresetFill,
                          boolean hasSolidFill) {
        // The table is stored before dispatch because the private builders read shareAttLib
        // instead of taking the table as an argument. The result is the new attribute id, or -1
        // when the tag is neither gradFill nor blipFill.
        shareAttLib = attrLib;
        String fillTag = fillElem.getName();

        // For document type 29 without hasSolidFill, gradient and picture fills go to the
        // context's shape filler together with the model's current scheme index; presetAlpha and
        // isPresetFill are not passed on.
        if (context.docType == 29 && !hasSolidFill &&
            ("gradFill".equals(fillTag) || "blipFill".equals(fillTag))) {
            return context.getShapeFiller().buildFill(fillElem, attrLib, attrRow, baseFillId,
                    relations, presetColor, context.getModel().getSchemeIndex());
        }

        if ("gradFill".equals(fillTag)) {
            return buildGradientFill(fillElem, attrRow, baseFillId, presetColor,
                    presetAlpha, isPresetFill);
        } else if ("blipFill".equals(fillTag)) {
            return buildPictureFill(fillElem, attrRow, baseFillId, relations);
        }

        return -1;
    }

    /**
     * 构建填充（拉取解析器版本）
     */
    public int buildFillPull(XmlPullParser fillParser,
                              AttrTable attrLib,
                              int attrRow,
                              int baseFillId,
                              Relationships relations,
                              Color presetColor,
                              int presetAlpha,
                              boolean isPresetFill,
                              boolean hasSolidFill) {
        // Same dispatch as buildFill without the document-type delegation. Any parsing exception
        // is caught and becomes -1, which the callers treat as keeping the existing id.
        shareAttLib = attrLib;
        String fillTag = fillParser.getNameINS();

        try {
            if ("gradFill".equals(fillTag)) {
                return buildGradientFillPull(fillParser, attrRow, baseFillId,
                        presetColor, presetAlpha, isPresetFill, hasSolidFill);
            } else if ("blipFill".equals(fillTag)) {
                return buildPictureFillPull(fillParser, attrRow, baseFillId, relations,
                        presetColor, presetAlpha, isPresetFill);
            }
            return -1;
        } catch (Exception fillEx) {
            return -1;
        }
    }

    /**
     * 构建图片填充（DOM 版本）
     */
    private int buildPictureFill(Element blipFillElem,
                                  int attrRow,
                                  int baseFillId,
                                  Relationships relations) {
        // Builds a picture fill from a DOM blipFill in this order: tile transform or stretch
        // rectangle, text flag, styling from the security context, then the image reference.
        // Returns -1 when no blip embed resolves to a path; the ids built up to that point are
        // then discarded and the caller keeps its previous fill.
        Element tileElem = blipFillElem.element("tile");
        Element stretchElem = blipFillElem.element("stretch");
        Element blipElem = blipFillElem.element("blip");
        int alphaValue = 0;
        String imagePath = null;
        boolean tileMode = false;
        // rotWithShape defaults to 1 when the attribute is missing, so the flag is true unless the
        // attribute parses to another number; for example "0" gives false.
        boolean rotWithShape = NumberParser.parseInt(blipFillElem.attributeValue("rotWithShape"), 1) == 1;

        // tile is handled first and a stretch child then resets tileMode to false. When both are
        // present the image is stretched, but the tile transform values stay in the id.
        if (tileElem != null) {
            tileMode = true;
            baseFillId = applyTransform(tileElem, attrRow, baseFillId);
        }

        if (stretchElem != null) {
            tileMode = false;
            Element fillRectElem = stretchElem.element("fillRect");

            if (fillRectElem != null) {
                float leftV = 0f, topV = 0f, rightV = 0f, bottomV = 0f;

                // In strict documents the fillRect sides are percent strings. The last character
                // is cut off and the number multiplied by 1000 to reach the transitional
                // thousandths-of-a-percent scale; for example l="-25%" gives -25 * 1000 = -25000,
                // the same as transitional l="-25000". Sides absent in strict form stay 0.
                if (context.strictNamespace) {
                    String valStr = fillRectElem.attributeValue("l");

                    if (valStr != null) {
                        leftV = app.office.common.ParseUtil.toFloat(valStr.substring(0, valStr.length() - 1), -1f) * 1000;
                    }

                    valStr = fillRectElem.attributeValue("t");

                    if (valStr != null) {
                        topV = app.office.common.ParseUtil.toFloat(valStr.substring(0, valStr.length() - 1), -1f) * 1000;
                    }

                    valStr = fillRectElem.attributeValue("r");

                    if (valStr != null) {
                        rightV = app.office.common.ParseUtil.toFloat(valStr.substring(0, valStr.length() - 1), -1f) * 1000;
                    }

                    valStr = fillRectElem.attributeValue("b");

                    if (valStr != null) {
                        bottomV = app.office.common.ParseUtil.toFloat(valStr.substring(0, valStr.length() - 1), -1f) * 1000;
                    }
                } else {
                    // Transitional values are read as they stand and truncated to whole numbers. A
                    // value that ends at the -1 default is treated by applyFillRect as unset.
                    leftV = (int) app.office.common.ParseUtil.toFloat(fillRectElem.attributeValue("l"), -1);
                    topV = (int) app.office.common.ParseUtil.toFloat(fillRectElem.attributeValue("t"), -1);
                    rightV = (int) app.office.common.ParseUtil.toFloat(fillRectElem.attributeValue("r"), -1);
                    bottomV = (int) app.office.common.ParseUtil.toFloat(fillRectElem.attributeValue("b"), -1);
                }

                baseFillId = applyFillRect(attrRow, baseFillId, leftV, topV, rightV, bottomV);
            }
        }

        // The text flag is set before writeRange so the security context builds on it; a -1 result
        // from writeRange leaves the id unchanged.
        baseFillId = CellAttributes3.setTextFlag(shareAttLib, attrRow, baseFillId, 1);
        int styleResult = context.getSecurityContext().writeRange(blipFillElem,
                shareAttLib, attrRow, baseFillId, null, -1);

        if (styleResult != -1) {
            baseFillId = styleResult;
        }

        if (blipElem != null) {
            // Alpha comes from the blip's alpha modulation through the codec and stays 0 when
            // there is no blip.
            alphaValue = fillHelper.getAlphaModFix(blipElem);
            String embedAttr = blipElem.attributeValue("embed");

            // The embed id is resolved only when both it and relations exist. With either one
            // missing no image path is found, and the method returns -1.
            if (embedAttr != null && relations != null) {
                imagePath = context.resolveRelativePath(relations, embedAttr, null, 0);
            }
        }

        if (imagePath != null) {
            Color imgColor = ColorUtil.DEFAULT_COLOR;
            int imageFillId;

            // Tiled images get tile mode 1 and are encoded with encodeTextChecked (32 and empty
            // text). Stretched ones use encodeLabelChecked with 3. Both carry rotWithShape and the
            // alpha.
            if (tileMode) {
                baseFillId = CellAttributes3.setTileMode(shareAttLib, attrRow, baseFillId, 1);
                imageFillId = CellAttributes3.encodeTextChecked(shareAttLib, attrRow, baseFillId, 32, "", imagePath, rotWithShape, alphaValue);
            } else {
                imageFillId = CellAttributes3.encodeLabelChecked(shareAttLib, attrRow, baseFillId, imagePath, 3, rotWithShape, alphaValue);
            }

            // The last step stores the default color's RGB under -229, and the id it returns is
            // the method's result.
            return shareAttLib.setAttribute(attrRow, imageFillId, -229, imgColor.getRGB());
        }

        return -1;
    }

    /**
     * 构建图片填充（拉取解析器版本）
     */
    private int buildPictureFillPull(XmlPullParser imgParser,
                                      int attrRow,
                                      int baseFillId,
                                      Relationships relations,
                                      Color presetColor,
                                      int presetAlpha,
                                      boolean isPresetFill) throws Exception {
        // Pull version of the picture fill. tileMode starts true here, so a blipFill with neither
        // tile nor stretch is tiled, while the DOM version stretches it. The loop consumes events
        // up to the blipFill end tag and handles blip, tile, stretch and fillRect in document
        // order, so the last tile or stretch seen decides the mode.
        boolean tileMode = true;
        int alphaValue = 0;
        String imagePath = null;
        // The blip parser is taken from the security context and reused across calls. initProps
        // runs before any reading, so this fill does not start from properties left by an earlier
        // call.
        BlipFillParser blipFillParser = context.getSecurityContext().getTextWriter();

        blipFillParser.initProps();
        boolean rotWithShape = NumberParser.parseInt(imgParser.getAttributeValue("rotWithShape"), 1) == 1;

        while (true) {
            // 3: 结束标签
            if (imgParser.next() == 3 && imgParser.equalsName("blipFill")) {
                break;
            }

            // 2: 开始标签
            if (imgParser.getEventType() == 2) {
                if (imgParser.equalsName("blip")) {
                    // embed is tried before link, and the chosen id is resolved only when
                    // relations is present.
                    String embedVal = imgParser.getAttributeValueINS("embed");
                    if (embedVal == null) {
                        embedVal = imgParser.getAttributeValueINS("link");
                    }

                    if (embedVal != null && relations != null) {
                        imagePath = context.resolveRelativePath(relations, embedVal, null, 0);
                    }

                    // readBlipStream reads the blip's contents into the parser's properties. Only
                    // a transparency above 0 replaces the starting alpha of 0.
                    blipFillParser.readBlipStream(imgParser, presetColor, presetAlpha, isPresetFill);

                    if (blipFillParser.getProps().transparency > 0) {
                        alphaValue = blipFillParser.getProps().transparency;
                    }

                    continue;
                }

                if (imgParser.equalsName("tile")) {
                    tileMode = true;
                    baseFillId = applyTransformPull(imgParser, attrRow, baseFillId);
                    continue;
                }

                if (imgParser.equalsName("stretch")) {
                    tileMode = false;
                    continue;
                }

                // Sides absent from fillRect keep 0 and are still passed on, so applyFillRect
                // writes them as 0 instead of skipping them.
                if (imgParser.equalsName("fillRect")) {
                    float leftV = 0f, topV = 0f, rightV = 0f, bottomV = 0f;
                    int attrCount = imgParser.getAttributeCount();

                    for (int i = 0; i < attrCount; i++) {
                        String attrName = imgParser.getAttributeName(i);

                        if ("l".equals(attrName)) {
                            String valStr = imgParser.getAttributeValue(i);

                            // Strict values lose their last character and are scaled by 1000;
                            // transitional ones are parsed as given. Both l="-25%" and l="-25000"
                            // therefore become -25000.
                            if (context.strictNamespace) {
                                if (valStr != null) {
                                    leftV = app.office.common.ParseUtil.toFloat(valStr.substring(0, valStr.length() - 1), -1f) * 1000;
                                }
                            } else {
                                leftV = NumberParser.parseFloat(valStr, -1);
                            }
                        } else if ("t".equals(attrName)) {
                            String valStr = imgParser.getAttributeValue(i);

                            if (context.strictNamespace) {
                                if (valStr != null) {
                                    topV = app.office.common.ParseUtil.toFloat(valStr.substring(0, valStr.length() - 1), -1f) * 1000;
                                }
                            } else {
                                topV = NumberParser.parseFloat(valStr, -1);
                            }
                        } else if ("r".equals(attrName)) {
                            String valStr = imgParser.getAttributeValue(i);

                            if (context.strictNamespace) {
                                if (valStr != null) {
                                    rightV = app.office.common.ParseUtil.toFloat(valStr.substring(0, valStr.length() - 1), -1f) * 1000;
                                }
                            } else {
                                rightV = NumberParser.parseFloat(valStr, -1);
                            }
                        } else if ("b".equals(attrName)) {
                            String valStr = imgParser.getAttributeValue(i);

                            if (context.strictNamespace) {
                                if (valStr != null) {
                                    bottomV = app.office.common.ParseUtil.toFloat(valStr.substring(0, valStr.length() - 1), -1f) * 1000;
                                }
                            } else {
                                bottomV = NumberParser.parseFloat(valStr, -1);
                            }
                        }
                    }

                    baseFillId = applyFillRect(attrRow, baseFillId, leftV, topV, rightV, bottomV);
                }
            }
        }

        // The blip parser's applyEffects takes the place of the DOM version's security-context
        // step and follows the text flag, so it builds on that id.
        baseFillId = CellAttributes3.setTextFlag(shareAttLib, attrRow, baseFillId, 1);
        baseFillId = blipFillParser.applyEffects(shareAttLib, attrRow, baseFillId);

        // Without a resolved image path the accumulated ids are dropped, and -1 tells the caller
        // to keep its fill.
        if (imagePath != null) {
            Color imgColor = ColorUtil.DEFAULT_COLOR;
            int imageFillId;

            if (tileMode) {
                baseFillId = CellAttributes3.setTileMode(shareAttLib, attrRow, baseFillId, 1);
                imageFillId = CellAttributes3.encodeTextChecked(shareAttLib, attrRow, baseFillId, 32, "", imagePath, rotWithShape, alphaValue);
            } else {
                imageFillId = CellAttributes3.encodeLabelChecked(shareAttLib, attrRow, baseFillId, imagePath, 3, rotWithShape, alphaValue);
            }

            return shareAttLib.setAttribute(attrRow, imageFillId, -229, imgColor.getRGB());
        }

        return -1;
    }

    /**
     * 应用填充矩形
     */
    private int applyFillRect(int row, int lib, float l, float t, float r, float b) {
        // Writes each side that is not -1, divided by 1000 to go from thousandths of a percent to
        // percent; for example -25000 becomes -25.0. l, t, r and b go to setOpacity, setScaleY,
        // setScaleX and setOffsetX in that order, each building on the previous id. A side of
        // exactly -1 cannot be told apart from an unset one and is skipped.
        if (l != -1) {
            lib = CellAttributes3.setOpacity(shareAttLib, row, lib, l / 1000);
        }

        if (t != -1) {
            lib = CellAttributes3.setScaleY(shareAttLib, row, lib, t / 1000);
        }

        if (r != -1) {
            lib = CellAttributes3.setScaleX(shareAttLib, row, lib, r / 1000);
        }

        if (b != -1) {
            lib = CellAttributes3.setOffsetX(shareAttLib, row, lib, b / 1000);
        }

        return lib;
    }

    /**
     * 构建渐变填充（DOM 版本）
     */
    private int buildGradientFill(Element gradFillElem,
                                   int attrRow,
                                   int baseFillId,
                                   Color presetColor,
                                   int presetAlpha,
                                   boolean isPresetFill) {
        // DOM gradient builder. It applies, in order: default flags, the linear angle, gradient
        // stops with their defaults, path shading and its rectangle, and a fallback for an empty
        // preset gradFill. It finishes with rotWithShape, the value 2 under -228 and the shading
        // index. The method returns early with the id so far when the codec cannot convert the
        // stop colors.
        float angDeg = -1;
        int angType = -1;
        int[] stopPositions = null;
        Color[] stopColors = null;
        int[] stopAlphas = null;
        int[] stopPatterns = null;
        Element linElem = gradFillElem.element("lin");
        Element pathElem = gradFillElem.element("path");
        Element tileRectElem = gradFillElem.element("tileRect");
        Element gsLstElem = gradFillElem.element("gsLst");
        int shadeIndex = 0;
        // renderWithDefaultFlags runs first, so every later setter builds on its id.
        baseFillId = fillHelper.renderWithDefaultFlags(shareAttLib, attrRow, baseFillId);

        if (linElem != null) {
            // ang is in 60000ths of a degree, so 5400000 gives 90.0. A missing ang gives -1 /
            // 60000, which is negative, so no angle is written. The angle is truncated to whole
            // degrees: 2700001 writes 45.
            int angVal = NumberParser.parseInt(linElem.attributeValue("ang"), -1);
            angDeg = angVal / 60000f;

            if (angDeg >= 0) {
                baseFillId = CellAttributes3.setBorderOffset(shareAttLib, attrRow, baseFillId, (int) angDeg);
            }
        }

        IntList positionList = new IntList();
        ArrayList<Color> colorList = new ArrayList<Color>();
        IntList alphaList = new IntList();
        IntList patternList = new IntList();

        if (gsLstElem != null) {
            // The codec appends to the position, color, alpha and pattern lists and receives the
            // preset color and alpha. Without gsLst the lists stay empty and the defaults below
            // apply.
            fillHelper.loadGradientStops(gsLstElem, context.getModel(), positionList, colorList, alphaList, patternList, presetColor, presetAlpha);
        }

        // Empty lists fall back to a two-stop black-to-white gradient at positions 0 and 100000
        // with both alphas 0; stopPatterns stays null when no patterns were read. The array
        // allocated before toArray is replaced by what toArray returns.
        if (positionList.size() > 0) {
            stopPositions = new int[positionList.size()];
            stopPositions = positionList.toArray();
        } else {
            stopPositions = new int[2];
            stopPositions[1] = 100000;
        }

        if (colorList.size() > 0) {
            stopColors = colorList.toArray(new Color[colorList.size()]);
        } else {
            stopColors = new Color[]{Color.BLACK, Color.WHITE};
        }

        if (alphaList.size() > 0) {
            stopAlphas = new int[alphaList.size()];
            stopAlphas = alphaList.toArray();
        } else {
            stopAlphas = new int[2];
        }

        if (patternList.size() > 0) {
            stopPatterns = new int[patternList.size()];
            stopPatterns = patternList.toArray();
        }

        // Positions in thousandths of a percent become fractions rounded to whole percent. For
        // example, 50000 gives round(50.0) / 100 = 0.5, and 33333 gives round(33.333) / 100 =
        // 0.33. Each of the three arrays is assigned a default above when its list is empty.
        if (stopPositions != null && stopColors != null && stopAlphas != null) {
            float[] fractions = new float[stopPositions.length];

            for (int i = 0; i < stopPositions.length; i++) {
                fractions[i] = Math.round(stopPositions[i] / 1000f) / 100f;
            }

            // toARGB combines the stop colors with their alphas. A null result ends the method
            // with the id built so far and skips the path, rotWithShape and shading steps.
            int[] paintRGBs = fillHelper.toARGB(stopColors, stopAlphas);

            if (paintRGBs == null) {
                return baseFillId;
            }

            // Pattern bits, then transparencies, then the paint arrays are written, each building
            // on the previous id.
            baseFillId = CellAttributes3.setPatternBits(shareAttLib, attrRow, baseFillId, stopPatterns);
            baseFillId = CellAttributes3.setTransparencies(shareAttLib, attrRow, baseFillId, stopAlphas);
            baseFillId = fillHelper.renderWithArrays(shareAttLib, attrRow, baseFillId, paintRGBs, fractions);
        }

        // With a path element, fillToRect is read first and tileRect second. In transitional form
        // a side that tileRect omits keeps the fillToRect value, because each parse takes the
        // current value as its default. Strict values are multiplied by 1000, so a strict value
        // parsed as 50 becomes 50000.
        if (pathElem != null) {
            String pathType = pathElem.attributeValue("path");
            Element fillToRectElem = pathElem.element("fillToRect");
            int fillL = 0;
            int fillT = 0;
            int fillR = 0;
            int fillB = 0;

            if (fillToRectElem != null) {
                if (context.strictNamespace) {
                    fillL = app.office.common.ParseUtil.toInt(fillToRectElem.attributeValue("l"), fillL) * 1000;
                    fillT = app.office.common.ParseUtil.toInt(fillToRectElem.attributeValue("t"), fillT) * 1000;
                    fillR = app.office.common.ParseUtil.toInt(fillToRectElem.attributeValue("r"), fillR) * 1000;
                    fillB = app.office.common.ParseUtil.toInt(fillToRectElem.attributeValue("b"), fillB) * 1000;
                } else {
                    fillL = NumberParser.parseInt(fillToRectElem.attributeValue("l"), fillL);
                    fillT = NumberParser.parseInt(fillToRectElem.attributeValue("t"), fillT);
                    fillR = NumberParser.parseInt(fillToRectElem.attributeValue("r"), fillR);
                    fillB = NumberParser.parseInt(fillToRectElem.attributeValue("b"), fillB);
                }
            }

            shadeIndex = fillHelper.parsePathType(pathType);

            if (tileRectElem != null) {
                if (context.strictNamespace) {
                    fillL = app.office.common.ParseUtil.toInt(tileRectElem.attributeValue("l"), fillL) * 1000;
                    fillT = app.office.common.ParseUtil.toInt(tileRectElem.attributeValue("t"), fillT) * 1000;
                    fillR = app.office.common.ParseUtil.toInt(tileRectElem.attributeValue("r"), fillR) * 1000;
                    fillB = app.office.common.ParseUtil.toInt(tileRectElem.attributeValue("b"), fillB) * 1000;
                } else {
                    fillL = NumberParser.parseInt(tileRectElem.attributeValue("l"), fillL);
                    fillT = NumberParser.parseInt(tileRectElem.attributeValue("t"), fillT);
                    fillR = NumberParser.parseInt(tileRectElem.attributeValue("r"), fillR);
                    fillB = NumberParser.parseInt(tileRectElem.attributeValue("b"), fillB);
                }
            }

            // Only shade indexes 1 and 2 classify the rectangle, and an unmatched rectangle falls
            // back to 4. Other path types leave angType at -1 and write no border width.
            if (shadeIndex == 1 || shadeIndex == 2) {
                angType = fillHelper.classifyRectPreset(fillL, fillT, fillR, fillB);

                if (angType == -1) {
                    angType = 4;
                }
            }

            if (angType != -1) {
                baseFillId = CellAttributes3.setBorderWidth(shareAttLib, attrRow, baseFillId, angType);
            }
        } else if (linElem == null) {
            baseFillId = CellAttributes3.setBorderOffset(shareAttLib, attrRow, baseFillId, 0);
        }

        // A preset gradFill with no lin, gsLst or path gets an explicit black-to-white paint:
        // fractions 0 and 1, zero alphas and zero patterns, written over whatever the stop step
        // produced.
        if (isPresetFill && linElem == null && gsLstElem == null && pathElem == null) {
            baseFillId = CellAttributes3.setBorderOffset(shareAttLib, attrRow, baseFillId, 0);
            int[] paintRGBs = fillHelper.toARGB(new Color[]{Color.BLACK, Color.WHITE}, new int[2]);
            baseFillId = CellAttributes3.setPatternBits(shareAttLib, attrRow, baseFillId, new int[2]);
            baseFillId = fillHelper.renderWithArrays(shareAttLib, attrRow, baseFillId, paintRGBs, new float[]{0f, 1f});
        }

        // rotWithShape defaults to 1 and is written after all paint steps, whereas the pull
        // version writes it first.
        int rotWithShape = NumberParser.parseInt(gradFillElem.attributeValue("rotWithShape"), 1);
        baseFillId = shareAttLib.setAttribute(attrRow, baseFillId, -213, rotWithShape);
        baseFillId = shareAttLib.setAttribute(attrRow, baseFillId, -228, 2);
        baseFillId = CellAttributes3.setShadingIndex(shareAttLib, attrRow, baseFillId, shadeIndex);

        return baseFillId;
    }

    /**
     * 构建渐变填充（拉取解析器版本）
     */
    private int buildGradientFillPull(XmlPullParser gradParser,
                                       int attrRow,
                                       int baseFillId,
                                       Color presetColor,
                                       int presetAlpha,
                                       boolean isPresetFill,
                                       boolean hasSolidFill) throws Exception {
        // Pull gradient builder. The loop consumes child start tags up to the gradFill end tag and
        // records which of gsLst, lin and path occurred. Stops, path shading and fallbacks are
        // then applied with the same rules as the DOM version. It also keeps a scheme index per
        // stop and builds a ColorScheme of per-stop operations, which renderWithArraysAndBrush
        // receives alongside the paint arrays.
        float angDeg = -1;
        int angType = -1;
        int[] stopPositions = null;
        Color[] stopColors = null;
        int[] stopColorSchemes = null;
        int[] stopAlphas = null;
        int[] stopPatterns = null;
        int fillL = 0;
        int fillT = 0;
        int fillR = 0;
        int fillB = 0;
        boolean hasGsLst = false;
        boolean hasLin = false;
        boolean hasPath = false;
        int shadeIndex = 0;
        ColorParser colorParser = context.getModel();
        baseFillId = fillHelper.renderWithDefaultFlags(shareAttLib, attrRow, baseFillId);
        // rotWithShape (default 1) is written before the children are parsed, and the same value
        // is passed to the theme cache below.
        int rotWithShape = NumberParser.parseInt(gradParser.getAttributeValue("rotWithShape"), 1);
        baseFillId = shareAttLib.setAttribute(attrRow, baseFillId, -213, rotWithShape);

        IntList positionList = new IntList();
        ArrayList<Color> colorList = new ArrayList<Color>();
        IntList colorSchemeList = new IntList();
        ArrayList<ColorScheme> schemeList = new ArrayList<ColorScheme>();
        IntList alphaList = new IntList();
        IntList patternList = new IntList();

        while (true) {
            // 3: 结束标签
            if (gradParser.next() == 3 && gradParser.equalsName("gradFill")) {
                break;
            }

            // 2: 开始标签
            if (gradParser.getEventType() == 2) {
                if (gradParser.equalsName("gsLst")) {
                    hasGsLst = true;
                    // The codec reads gsLst and, compared with the DOM call, also fills the
                    // scheme-index and ColorScheme lists and receives isPresetFill.
                    fillHelper.loadGradientStops(gradParser, colorParser, positionList, colorList, colorSchemeList, schemeList, alphaList, patternList, presetColor, presetAlpha, isPresetFill);
                    continue;
                }

                if (gradParser.equalsName("lin")) {
                    hasLin = true;
                    // Here angDeg keeps the raw value in 60000ths of a degree and is divided only
                    // when written, so 5400000 stores 90. The raw value is what reaches
                    // ThemeStyleCache.setFillInfo.
                    angDeg = NumberParser.parseInt(gradParser.getAttributeValueINS("ang"), -1);

                    if (angDeg >= 0) {
                        baseFillId = CellAttributes3.setBorderOffset(shareAttLib, attrRow, baseFillId, (int) (angDeg / 60000f));
                    }

                    continue;
                }

                if (gradParser.equalsName("path")) {
                    hasPath = true;
                    String pathType = gradParser.getAttributeValueINS("path");
                    // The path type selects shadeIndex. fillToRect and tileRect arrive as separate
                    // start tags and are handled below.
                    shadeIndex = fillHelper.parsePathType(pathType);
                    continue;
                }

                // fillToRect and tileRect share the four variables, so the later element overrides
                // per attribute, and both are read whether or not a path came first. In strict
                // documents all four values are multiplied by 1000 after each such element.
                if (gradParser.equalsName("fillToRect") || gradParser.equalsName("tileRect")) {
                    int attrCount = gradParser.getAttributeCount();

                    for (int i = 0; i < attrCount; i++) {
                        String attrName = gradParser.getAttributeName(i);

                        if ("l".equals(attrName)) {
                            fillL = NumberParser.parseInt(gradParser.getAttributeValue(i), fillL);
                        }

                        if ("t".equals(attrName)) {
                            fillT = NumberParser.parseInt(gradParser.getAttributeValue(i), fillT);
                        }

                        if ("r".equals(attrName)) {
                            fillR = NumberParser.parseInt(gradParser.getAttributeValue(i), fillR);
                        }

                        if ("b".equals(attrName)) {
                            fillB = NumberParser.parseInt(gradParser.getAttributeValue(i), fillB);
                        }
                    }

                    if (context.strictNamespace) {
                        fillL *= 1000;
                        fillR *= 1000;
                        fillT *= 1000;
                        fillB *= 1000;
                    }
                }
            }
        }

        // Same fallbacks as the DOM version, plus scheme indexes {-1, -1} when none were read,
        // matching the two default stops.
        if (positionList.size() > 0) {
            stopPositions = new int[positionList.size()];
            stopPositions = positionList.toArray();
        } else {
            stopPositions = new int[2];
            stopPositions[1] = 100000;
        }

        if (colorList.size() > 0) {
            stopColors = colorList.toArray(new Color[colorList.size()]);
        } else {
            stopColors = new Color[]{Color.BLACK, Color.WHITE};
        }

        if (colorSchemeList.size() > 0) {
            stopColorSchemes = new int[colorSchemeList.size()];
            stopColorSchemes = colorSchemeList.toArray();
        } else {
            stopColorSchemes = new int[]{-1, -1};
        }

        if (alphaList.size() > 0) {
            stopAlphas = new int[alphaList.size()];
            stopAlphas = alphaList.toArray();
        } else {
            stopAlphas = new int[2];
        }

        if (patternList.size() > 0) {
            stopPatterns = new int[patternList.size()];
            stopPatterns = patternList.toArray();
        }

        if (stopPositions != null && stopColors != null && stopAlphas != null) {
            float[] fractions = new float[stopPositions.length];
            ColorScheme colorScheme = new ColorScheme();

            // Each stop adds an operation at its position to colorScheme. The operation uses the
            // parsed scheme at the same index, or null when fewer schemes than positions were
            // read; for example, three positions and two schemes give a null third entry.
            // Fractions are computed as in the DOM version.
            for (int i = 0; i < stopPositions.length; i++) {
                if (i < schemeList.size()) {
                    colorScheme.insertOpInto(schemeList.get(i), i, stopPositions[i], false);
                } else {
                    colorScheme.insertOpInto(null, i, stopPositions[i], false);
                }

                fractions[i] = Math.round(stopPositions[i] / 1000f) / 100f;
            }

            int[] paintRGBs = fillHelper.toARGB(stopColors, stopAlphas);

            if (paintRGBs == null) {
                return baseFillId;
            }

            // When the theme cache reports isLineSuppressed, the model, rotWithShape, raw angle,
            // scheme indexes and the model's effect are recorded there before the paint is
            // written.
            if (ThemeStyleCache.getInstance().isLineSuppressed()) {
                ThemeStyleCache.getInstance().setFillInfo("gradFill", colorParser, rotWithShape, angDeg, stopColorSchemes, colorParser.getEffect());
            }

            baseFillId = CellAttributes3.setPatternBits(shareAttLib, attrRow, baseFillId, stopPatterns);
            baseFillId = CellAttributes3.setTransparencies(shareAttLib, attrRow, baseFillId, stopAlphas);
            // Unlike the DOM version, the renderer also receives the scheme indexes and the
            // ColorScheme together with the colors and fractions.
            baseFillId = fillHelper.renderWithArraysAndBrush(shareAttLib, attrRow, baseFillId, paintRGBs, stopColorSchemes, colorScheme, fractions);
        }

        // Path handling uses the flags gathered in the loop, since no elements are kept, but
        // follows the DOM rules: classify for shade 1 or 2, fall back to 4, and write offset 0
        // when there is neither a path nor a lin element.
        if (hasPath) {
            if (shadeIndex == 1 || shadeIndex == 2) {
                angType = fillHelper.classifyRectPreset(fillL, fillT, fillR, fillB);

                if (angType == -1) {
                    angType = 4;
                }
            }

            if (angType != -1) {
                baseFillId = CellAttributes3.setBorderWidth(shareAttLib, attrRow, baseFillId, angType);
            }
        } else if (!hasLin) {
            baseFillId = CellAttributes3.setBorderOffset(shareAttLib, attrRow, baseFillId, 0);
        }

        // The fallback for an empty gradFill is keyed on hasSolidFill here rather than
        // isPresetFill, and no scheme data is passed with it.
        if (hasSolidFill && !hasLin && !hasGsLst && !hasPath) {
            baseFillId = CellAttributes3.setBorderOffset(shareAttLib, attrRow, baseFillId, 0);
            int[] paintRGBs = fillHelper.toARGB(new Color[]{Color.BLACK, Color.WHITE}, new int[2]);
            baseFillId = CellAttributes3.setPatternBits(shareAttLib, attrRow, baseFillId, new int[2]);
            baseFillId = fillHelper.renderWithArraysAndBrush(shareAttLib, attrRow, baseFillId, paintRGBs, null, null, new float[]{0f, 1f});
        }

        // The -228 value 2 and the shading index are written last; shadeIndex stays 0 without a
        // path.
        baseFillId = shareAttLib.setAttribute(attrRow, baseFillId, -228, 2);
        baseFillId = CellAttributes3.setShadingIndex(shareAttLib, attrRow, baseFillId, shadeIndex);

        return baseFillId;
    }

    /**
     * 应用变换
     */
    private int applyTransform(Element transformElem, int row, int lib) {
        // Reads tile attributes. tx and ty are EMUs converted to points at 12700 per point, and sx
        // and sy become percents. A value left at -1 is skipped, so an attribute that parses to
        // its default writes nothing.
        float tx = app.office.common.ParseUtil.toFloat(transformElem.attributeValue("tx"), -1);
        float ty = app.office.common.ParseUtil.toFloat(transformElem.attributeValue("ty"), -1);
        float sx = -1f;
        float sy = -1f;
        String sxStr = transformElem.attributeValue("sx");

        // Strict sx loses its last character and is already a percent. Transitional sx is in
        // thousandths, so sx="50000" and strict "50%" both give 50. A null sxStr takes the
        // transitional branch.
        if (context.strictNamespace && sxStr != null) {
            sx = app.office.common.ParseUtil.toFloat(sxStr.substring(0, sxStr.length() - 1), -1);
        } else {
            sx = app.office.common.ParseUtil.toFloat(sxStr, -1);

            if (sx != -1) {
                sx /= 1000;
            }
        }

        String syStr = transformElem.attributeValue("sy");

        if (context.strictNamespace && syStr != null) {
            sy = app.office.common.ParseUtil.toFloat(syStr.substring(0, syStr.length() - 1), -1);
        } else {
            sy = app.office.common.ParseUtil.toFloat(syStr, -1);

            if (sy != -1) {
                sy /= 1000;
            }
        }

        String flipStr = transformElem.attributeValue("flip");
        String algnStr = transformElem.attributeValue("algn");

        // tx goes to setOffsetY and ty to setSkew; for example tx="25400" becomes 2.0.
        if (tx != -1) {
            lib = CellAttributes3.setOffsetY(shareAttLib, row, lib, tx / 12700);
        }

        if (ty != -1) {
            lib = CellAttributes3.setSkew(shareAttLib, row, lib, ty / 12700);
        }

        if (sx != -1) {
            lib = CellAttributes3.setTileWidth(shareAttLib, row, lib, sx);
        }

        if (sy != -1) {
            lib = CellAttributes3.setTileHeight(shareAttLib, row, lib, sy);
        }

        // flip maps none, x, y and xy to 0 through 3 and is written with setRightInset; any other
        // string writes nothing.
        if (flipStr != null) {
            int flipVal = -1;

            if ("none".equals(flipStr)) {
                flipVal = 0;
            } else if ("x".equals(flipStr)) {
                flipVal = 1;
            } else if ("y".equals(flipStr)) {
                flipVal = 2;
            } else if ("xy".equals(flipStr)) {
                flipVal = 3;
            }

            if (flipVal != -1) {
                lib = CellAttributes3.setRightInset(shareAttLib, row, lib, flipVal);
            }
        }

        if (algnStr != null) {
            // The alignment code from parseRectAlignment goes to setLeftInset; -1 marks an
            // unrecognised value and writes nothing.
            int algnValue = fillHelper.parseRectAlignment(algnStr);

            if (algnValue != -1) {
                lib = CellAttributes3.setLeftInset(shareAttLib, row, lib, algnValue);
            }
        }

        return lib;
    }

    /**
     * 应用变换（拉取解析器版本）
     */
    private int applyTransformPull(XmlPullParser transParser, int row, int lib) {
        // Applies the same conversions as applyTransform, but driven by the attributes actually
        // present and in their document order. Transitional tx and ty are parsed with
        // NumberParser, and attributes absent from the tag write nothing.
        int attrCount = transParser.getAttributeCount();

        for (int i = 0; i < attrCount; i++) {
            String attrName = transParser.getAttributeName(i);

            if ("tx".equals(attrName)) {
                float txVal = NumberParser.parseFloat(transParser.getAttributeValue(i), -1);

                if (txVal != -1) {
                    lib = CellAttributes3.setOffsetY(shareAttLib, row, lib, txVal / 12700);
                }
            } else if ("ty".equals(attrName)) {
                float tyVal = NumberParser.parseFloat(transParser.getAttributeValue(i), -1);

                if (tyVal != -1) {
                    lib = CellAttributes3.setSkew(shareAttLib, row, lib, tyVal / 12700);
                }
            } else if ("sx".equals(attrName)) {
                float sxVal = -1f;
                String sxStr = transParser.getAttributeValue(i);

                // Strict sx loses its last character; transitional sx is divided by 1000, so
                // 150000 becomes 150.0.
                if (context.strictNamespace && sxStr != null) {
                    sxVal = app.office.common.ParseUtil.toFloat(sxStr.substring(0, sxStr.length() - 1), -1);
                } else {
                    sxVal = app.office.common.ParseUtil.toFloat(sxStr, -1f);

                    if (sxVal != -1) {
                        sxVal /= 1000;
                    }
                }

                if (sxVal != -1) {
                    lib = CellAttributes3.setTileWidth(shareAttLib, row, lib, sxVal);
                }
            } else if ("sy".equals(attrName)) {
                float syVal = -1f;
                String syStr = transParser.getAttributeValue(i);

                if (context.strictNamespace && syStr != null) {
                    syVal = app.office.common.ParseUtil.toFloat(syStr.substring(0, syStr.length() - 1), -1);
                } else {
                    syVal = app.office.common.ParseUtil.toFloat(syStr, -1f);

                    if (syVal != -1) {
                        syVal /= 1000;
                    }
                }

                if (syVal != -1) {
                    lib = CellAttributes3.setTileHeight(shareAttLib, row, lib, syVal);
                }
            } else if ("flip".equals(attrName)) {
                String flipVal = transParser.getAttributeValue(i);

                if (flipVal != null) {
                    int fVal = -1;

                    if ("none".equals(flipVal)) {
                        fVal = 0;
                    } else if ("x".equals(flipVal)) {
                        fVal = 1;
                    } else if ("y".equals(flipVal)) {
                        fVal = 2;
                    } else if ("xy".equals(flipVal)) {
                        fVal = 3;
                    }

                    if (fVal != -1) {
                        lib = CellAttributes3.setRightInset(shareAttLib, row, lib, fVal);
                    }
                }
            } else if ("algn".equals(attrName)) {
                String alnVal = transParser.getAttributeValue(i);

                if (alnVal != null) {
                    int aVal = fillHelper.parseRectAlignment(alnVal);

                    if (aVal != -1) {
                        lib = CellAttributes3.setLeftInset(shareAttLib, row, lib, aVal);
                    }
                }
            }
        }

        return lib;
    }

    /**
     * 应用线条样式（DOM 版本）
     */
    public void applyLineStyle(Element lineElem, ISolidObject shape) {
        // Copies an ln element's cap and join onto the shape's line row and id, and stores the
        // final id back on the shape. A cap code recognised by parseLineCap is written with
        // setEndArrowStyle.
        shareAttLib = shape.getShareAttLib();
        int attrRow = shape.getLineAttRow();
        int baseLineId = shape.getLineAttLib();
        String capVal = lineElem.attributeValue("cap");

        if (capVal != null) {
            int capStyle = fillHelper.parseLineCap(capVal);

            if (capStyle != -1) {
                baseLineId = ShapeBorderAttributes.setEndArrowStyle(shareAttLib, attrRow, baseLineId, capStyle);
            }
        }

        // The last round, bevel or miter child wins. With none of them the join stays 0, the same
        // value as miter, and non-element content is skipped.
        List children = lineElem.content();
        int joinStyle = 0;

        if (children != null && children.size() > 0) {
            for (Object child : children) {
                if (child != null && child instanceof Element) {
                    String childName = ((Element) child).getName();

                    if ("round".equals(childName)) {
                        joinStyle = 1;
                    } else if ("bevel".equals(childName)) {
                        joinStyle = 2;
                    } else if ("miter".equals(childName)) {
                        joinStyle = 0;
                    }
                }
            }
        }

        boolean hasEndArrow = false;

        // The join is written only when ln has attributes, or when it has child elements beyond
        // headEnd and tailEnd. For example, ln with round and headEnd has 2 elements against a
        // count of 1, so the join is written; ln with only headEnd has 1 against 1 and is not.
        if (lineElem.attributeCount() == 0) {
            int childCount = 0;

            if (lineElem.element("headEnd") != null) {
                childCount++;
            }

            if (lineElem.element("tailEnd") != null) {
                childCount++;
            }

            if (lineElem.elements().size() > childCount) {
                hasEndArrow = true;
            }
        } else {
            hasEndArrow = true;
        }

        if (hasEndArrow) {
            // The join code is written with setBeginArrowStyle.
            baseLineId = ShapeBorderAttributes.setBeginArrowStyle(shareAttLib, attrRow, baseLineId, joinStyle);
        }

        shape.setLineAttLib(baseLineId);
    }

    /**
     * 应用效果列表（DOM 版本）
     */
    public void applyEffects(Element effectLst, ISolidObject shape,
                              Color presetColor, int presetAlpha, boolean isPresetFill) {
        // Does nothing unless effectLst is non-null and named effectLst and the shape is non-null.
        // Child elements are applied in document order, so two shadow children both write to the
        // shadow id, the second building on the first.
        if (effectLst == null || !"effectLst".equals(effectLst.getName()) || shape == null) {
            return;
        }

        List children = effectLst.content();

        if (children != null && children.size() > 0) {
            for (Object child : children) {
                if (child != null && child instanceof Element) {
                    applyEffect((Element) child, shape, presetColor, presetAlpha, isPresetFill);
                }
            }
        } else {
            // An empty effectLst writes fixed values instead: a shadow entry built from the shadow
            // row with false and 20, shine line style 0 then border width 0, and reflection group
            // id 0. The shine setter runs before the second call re-reads getShineAttLib, so the
            // border width builds on the line-style id. A list holding only text content counts as
            // non-empty and gets neither effects nor these values.
            int shadowAttrRow = shape.getShadowAttRow();
            int shadowAttrLib = ListFormatUtil.applyBulletFormatWithBullet(shape.getShareAttLib(), shadowAttrRow,
                    false, 20, 0, 0, 0, null, null, 0);
            shape.setShadowAttLib(shadowAttrLib);

            int shineAttrRow = shape.getShineAttRow();
            int shineAttrLib = ShapeAttributes.setLineStyle(shape.getShareAttLib(), shineAttrRow, shape.getShineAttLib(), 0);
            shape.setShineAttLib(shineAttrLib);
            shineAttrLib = ShapeAttributes.setBorderWidth(shape.getShareAttLib(), shineAttrRow, shape.getShineAttLib(), 0);
            shape.setShineAttLib(shineAttrLib);

            int reflectAttrRow = shape.getReflectAttRow();
            int reflectAttrLib = ShapeAttributes.setGroupId(shape.getShareAttLib(), reflectAttrRow, shape.getReflectAttLib(), 0);
            shape.setReflectAttLib(reflectAttrLib);
        }
    }

    /**
     * 应用效果列表（拉取解析器版本）
     */
    public void applyEffectsPull(XmlPullParser effectParser, ISolidObject shape,
                                  Color presetColor, int presetAlpha, boolean isPresetFill,
                                  boolean hasSolidFill) throws Exception {
        // Consumes events up to the effectLst end tag. Each start tag the loop sees sets hasEffect
        // and is passed to applyEffectPull, which acts only on shadow, reflection, glow and
        // softEdge names.
        if (effectParser == null || !effectParser.equalsName("effectLst") || shape == null) {
            return;
        }

        boolean hasEffect = false;

        while (true) {
            // 3: 结束标签
            if (effectParser.next() == 3 && effectParser.equalsName("effectLst")) {
                break;
            }

            // 2: 开始标签
            if (effectParser.getEventType() == 2) {
                hasEffect = true;
                applyEffectPull(effectParser, shape, presetColor, presetAlpha, isPresetFill, hasSolidFill);
            }
        }

        // When the loop saw no start tag, the same fixed shadow, shine and reflection values as in
        // applyEffects are written.
        if (!hasEffect) {
            int shadowAttrRow = shape.getShadowAttRow();
            int shadowAttrLib = ListFormatUtil.applyBulletFormatWithBullet(shape.getShareAttLib(), shadowAttrRow,
                    false, 20, 0, 0, 0, null, null, 0);
            shape.setShadowAttLib(shadowAttrLib);

            int shineAttrRow = shape.getShineAttRow();
            int shineAttrLib = ShapeAttributes.setLineStyle(shape.getShareAttLib(), shineAttrRow, shape.getShineAttLib(), 0);
            shape.setShineAttLib(shineAttrLib);
            shineAttrLib = ShapeAttributes.setBorderWidth(shape.getShareAttLib(), shineAttrRow, shape.getShineAttLib(), 0);
            shape.setShineAttLib(shineAttrLib);

            int reflectAttrRow = shape.getReflectAttRow();
            int reflectAttrLib = ShapeAttributes.setGroupId(shape.getShareAttLib(), reflectAttrRow, shape.getReflectAttLib(), 0);
            shape.setReflectAttLib(reflectAttrLib);
        }
    }

    /**
     * 应用效果列表（已缓存的拉取解析器）
     */
    public void applyEffectList(Vector effectLst, ISolidObject shape,
                                 Color presetColor, int presetAlpha, boolean isPresetFill,
                                 boolean hasSolidFill) throws Exception {
        // Applies a cached vector of parsers, each cast to XmlPullParser and handed to
        // applyEffectPull. A non-empty vector counts as having effects even if no entry matches a
        // known name; an empty vector writes the fixed values.
        if (effectLst == null || shape == null) {
            return;
        }

        boolean hasEffect = false;

        for (Object obj : effectLst) {
            XmlPullParser effectParser = (XmlPullParser) obj;
            hasEffect = true;
            applyEffectPull(effectParser, shape, presetColor, presetAlpha, isPresetFill, hasSolidFill);
        }

        if (!hasEffect) {
            int shadowAttrRow = shape.getShadowAttRow();
            int shadowAttrLib = ListFormatUtil.applyBulletFormatWithBullet(shape.getShareAttLib(), shadowAttrRow,
                    false, 20, 0, 0, 0, null, null, 0);
            shape.setShadowAttLib(shadowAttrLib);

            int shineAttrRow = shape.getShineAttRow();
            int shineAttrLib = ShapeAttributes.setLineStyle(shape.getShareAttLib(), shineAttrRow, shape.getShineAttLib(), 0);
            shape.setShineAttLib(shineAttrLib);
            shineAttrLib = ShapeAttributes.setBorderWidth(shape.getShareAttLib(), shineAttrRow, shape.getShineAttLib(), 0);
            shape.setShineAttLib(shineAttrLib);

            int reflectAttrRow = shape.getReflectAttRow();
            int reflectAttrLib = ShapeAttributes.setGroupId(shape.getShareAttLib(), reflectAttrRow, shape.getReflectAttLib(), 0);
            shape.setReflectAttLib(reflectAttrLib);
        }
    }

    /**
     * 读取效果到库
     */
    public boolean readEffectsInto(XmlPullParser effectParser, AttrTable attrLib, int[] libIds,
                                     Color presetColor, int presetAlpha, boolean isPresetFill,
                                     boolean hasSolidFill, boolean isLineFill) throws Exception {
        // Reads an effectLst into the caller's array instead of a shape: indexes 3, 4, 5 and 6
        // receive the glow, shadow, reflection and soft-edge ids, so libIds needs at least 7
        // entries. The row depends only on isLineFill. Each effect starts from id -1, so a
        // repeated effect of the same kind replaces the earlier slot rather than building on it.
        // The result tells whether any start tag was seen.
        if (effectParser == null || !effectParser.equalsName("effectLst")) {
            return false;
        }

        // Set before the loop because the pull builders write into shareAttLib.
        this.shareAttLib = attrLib;
        boolean hasEffect = false;

        while (true) {
            // 3: 结束标签
            if (effectParser.next() == 3 && effectParser.equalsName("effectLst")) {
                break;
            }

            // 2: 开始标签
            if (effectParser.getEventType() == 2) {
                hasEffect = true;

                if (effectParser.equalsName("glow")) {
                    // Glow is read with presetAlpha -1 and isPresetFill true, unlike the shadow
                    // and soft-edge calls, which forward the caller's values.
                    libIds[3] = buildGlowPull(effectParser, isLineFill ? 201326602 : 268435528, -1,
                            presetColor, -1, true, hasSolidFill);
                } else if (effectParser.equalsName("innerShdw") ||
                           effectParser.equalsName("outerShdw") ||
                           effectParser.equalsName("prstShdw") ||
                           effectParser.equalsName("shadow")) {
                    libIds[4] = buildShadowPull(effectParser, isLineFill ? 201326602 : 268435481, -1,
                            presetColor, presetAlpha, isPresetFill, hasSolidFill);
                } else if (effectParser.equalsName("reflection")) {
                    libIds[5] = buildReflectionPull(effectParser, isLineFill ? 201326602 : 268435528, -1);
                } else if (effectParser.equalsName("softEdge")) {
                    libIds[6] = buildGlowPull(effectParser, isLineFill ? 201326602 : 268435528, -1,
                            presetColor, presetAlpha, isPresetFill, hasSolidFill);
                }
            }
        }

        if (!hasEffect) {
            // Without effects the four slots get fixed values, and the soft-edge slot builds on
            // the new glow id in slot 3 rather than starting from -1.
            libIds[3] = ShapeAttributes.setLineStyle(attrLib, isLineFill ? 201326602 : 268435528, -1, 0);
            libIds[4] = ListFormatUtil.applyBulletFormatWithBullet(attrLib, isLineFill ? 201326602 : 268435481,
                    false, 20, 0, 0, 0, null, null, 0);
            libIds[5] = ShapeAttributes.setGroupId(attrLib, isLineFill ? 201326602 : 268435528, -1, 0);
            libIds[6] = ShapeAttributes.setBorderWidth(attrLib, isLineFill ? 201326602 : 268435528, libIds[3], 0);
        }

        return hasEffect;
    }

    /**
     * 应用单个效果（DOM 版本）
     */
    private void applyEffect(Element effectElem, ISolidObject shape,
                              Color presetColor, int presetAlpha, boolean isPresetFill) {
        // Dispatches one DOM effect by tag. Names ending in Shdw, and shadow, go to the shadow
        // builder; reflection goes to the reflection builder; glow and softEdge go to the glow
        // builder. Each reads the shape's row and current id and stores the result back. Other
        // tags change nothing except refreshing shareAttLib.
        String effectTag = effectElem.getName();
        shareAttLib = shape.getShareAttLib();

        if (effectTag != null && (effectTag.endsWith("Shdw") || effectTag.equals("shadow"))) {
            int shadowAttrRow = shape.getShadowAttRow();
            int shadowAttrLib = shape.getShadowAttLib();
            shadowAttrLib = buildOuterShadow(effectElem, shadowAttrRow, shadowAttrLib, isPresetFill);
            shape.setShadowAttLib(shadowAttrLib);
        } else if ("reflection".equals(effectTag)) {
            int reflectAttrRow = shape.getReflectAttRow();
            int reflectAttrLib = shape.getReflectAttLib();
            reflectAttrLib = buildReflection(effectElem, reflectAttrRow, reflectAttrLib);
            shape.setReflectAttLib(reflectAttrLib);
        } else if ("glow".equals(effectTag) || "softEdge".equals(effectTag)) {
            int shineAttrRow = shape.getShineAttRow();
            int shineAttrLib = shape.getShineAttLib();
            shineAttrLib = buildGlow(effectElem, shineAttrRow, shineAttrLib, presetColor, presetAlpha, isPresetFill);
            shape.setShineAttLib(shineAttrLib);
        }
    }

    /**
     * 应用单个效果（拉取解析器版本）
     */
    private void applyEffectPull(XmlPullParser effectParser, ISolidObject shape,
                                  Color presetColor, int presetAlpha, boolean isPresetFill,
                                  boolean hasSolidFill) throws Exception {
        // Pull twin of applyEffect with the same routing; hasSolidFill is forwarded to the shadow
        // and glow builders, where it decides the alpha inversion.
        String effectTag = effectParser.getNameINS();
        shareAttLib = shape.getShareAttLib();

        if (effectTag != null && (effectTag.endsWith("Shdw") || effectTag.equals("shadow"))) {
            int shadowAttrRow = shape.getShadowAttRow();
            int shadowAttrLib = shape.getShadowAttLib();
            shadowAttrLib = buildShadowPull(effectParser, shadowAttrRow, shadowAttrLib,
                    presetColor, presetAlpha, isPresetFill, hasSolidFill);
            shape.setShadowAttLib(shadowAttrLib);
        } else if ("reflection".equals(effectTag)) {
            int reflectAttrRow = shape.getReflectAttRow();
            int reflectAttrLib = shape.getReflectAttLib();
            reflectAttrLib = buildReflectionPull(effectParser, reflectAttrRow, reflectAttrLib);
            shape.setReflectAttLib(reflectAttrLib);
        } else if ("glow".equals(effectTag) || "softEdge".equals(effectTag)) {
            int shineAttrRow = shape.getShineAttRow();
            int shineAttrLib = shape.getShineAttLib();
            shineAttrLib = buildGlowPull(effectParser, shineAttrRow, shineAttrLib, presetColor,
                    presetAlpha, isPresetFill, hasSolidFill);
            shape.setShineAttLib(shineAttrLib);
        }
    }

    /**
     * 构建阴影（DOM 版本）
     */
    private int buildOuterShadow(Element shadowElem, int attrRow, int baseShadowId, boolean isPresetFill) {
        // blurRad and dist are EMUs converted to points, and dir is in 60000ths of a degree; for
        // example blurRad 38100 gives 3.0 and dir 2700000 gives 45.0. The color, scheme index and
        // alpha come from the shared color model, which parses the element with no preset color.
        float blurRad = NumberParser.parseInt(shadowElem.attributeValue("blurRad"), 0) / 12700f;
        float dist = NumberParser.parseInt(shadowElem.attributeValue("dist"), 0) / 12700f;
        float dir = NumberParser.parseInt(shadowElem.attributeValue("dir"), 0) / 60000f;
        String shadowTag = shadowElem.getName();
        ColorParser colorParser = context.getModel();
        colorParser.parseElement(shadowElem, null, -1);
        Color shadowColor = colorParser.getColor();
        int colorIndex = colorParser.getSchemeIndex();
        int alpha = colorParser.getAlpha();
        int shadowLibId = -1;

        // innerShdw sets type 2 with no transform. outerShdw and shadow set type 1 with scale,
        // skew and alignment. prstShdw writes a preset shadow, and only the shdw17 preset also
        // gets a type. For other tags the id comes back unchanged.
        if ("innerShdw".equals(shadowTag)) {
            shadowLibId = 2;
        } else if ("outerShdw".equals(shadowTag) || "shadow".equals(shadowTag)) {
            float sx = 1.0f;
            float sy = 1.0f;
            String sxStr = shadowElem.attributeValue("sx");

            // Strict sx and sy are whole percents divided by 100; transitional ones are
            // thousandths divided by 100000. The defaults give 1.0, and 50000 or strict 50 give
            // 0.5. kx and ky are divided by 10000000, so 1000000 becomes 0.1.
            if (context.strictNamespace) {
                sx = app.office.common.ParseUtil.toInt(sxStr, 100) / 100f;
            } else {
                sx = NumberParser.parseInt(sxStr, 100000) / 100000f;
            }

            String syStr = shadowElem.attributeValue("sy");

            if (context.strictNamespace) {
                sy = app.office.common.ParseUtil.toInt(syStr, 100) / 100f;
            } else {
                sy = NumberParser.parseInt(syStr, 100000) / 100000f;
            }

            float kx = NumberParser.parseInt(shadowElem.attributeValue("kx"), 0) / 10000000f;
            float ky = NumberParser.parseInt(shadowElem.attributeValue("ky"), 0) / 10000000f;
            String algnStr = shadowElem.attributeValue("algn");
            // parseRectAlignmentOrBottom turns algn, possibly null, into the code written by
            // setListNumberAlignment after the scale and skew.
            int algnVal = fillHelper.parseRectAlignmentOrBottom(algnStr);
            shadowLibId = 1;
            baseShadowId = applyShadowTransform(attrRow, baseShadowId, sx, sy, kx, ky);
            baseShadowId = ListFormatUtil.setListNumberAlignment(shareAttLib, attrRow, baseShadowId,
                    algnVal);

            // For the shadow tag on a preset fill the alpha is inverted, so 30 becomes 70.
            if ("shadow".equals(shadowTag) && isPresetFill) {
                alpha = 100 - alpha;
            }
        } else if ("prstShdw".equals(shadowTag)) {
            String prstStr = shadowElem.attributeValue("prst");
            int idx = -1;

            // shdwN yields N, which is then reduced by one. shdw17 becomes 16 and gets a 1% scale
            // with type 1, so the chain below runs. shdw3 becomes 2 and goes to buildPresetShadow.
            // A prst without the shdw prefix ends at -2.
            if (prstStr.startsWith("shdw")) {
                idx = NumberParser.parseInt(prstStr.substring(4), -1);
            }

            idx--;

            if (idx == 16) {
                baseShadowId = applyShadowTransform(attrRow, baseShadowId, 0.01f, 0.01f, 0f, 0f);
                shadowLibId = 1;
            } else {
                baseShadowId = buildPresetShadow(attrRow, baseShadowId, dir, dist,
                        shadowColor, colorIndex, alpha, idx);
            }
        }

        // Only shadows with a type get blur, angle, distance, color and alpha, and the type is
        // written last.
        if (shadowLibId != -1) {
            baseShadowId = applyShadowChain(attrRow, baseShadowId, blurRad, dist, dir,
                    shadowColor, colorIndex, alpha);
            baseShadowId = ListFormatUtil.setListAlignment(shareAttLib, attrRow, baseShadowId,
                    shadowLibId);
        }

        return baseShadowId;
    }

    /**
     * 构建阴影（拉取解析器版本）
     */
    public int buildShadowPull(XmlPullParser shadowParser,
                                int attrRow,
                                int baseShadowId,
                                Color presetColor,
                                int presetAlpha,
                                boolean isPresetFill,
                                boolean hasSolidFill) throws Exception {
        // Pull shadow builder. Attributes are read in one pass with the DOM version's unit
        // conversions; defaults are no blur, distance or angle, scale 1 and no skew. The color
        // model then parses the shadow color from the parser with the preset values. It also
        // yields a ColorScheme effect that is stored with the color.
        float blurRad = 0f;
        float dist = 0f;
        float dir = 0f;
        float sx = 1f;
        float sy = 1f;
        float kx = 0f;
        float ky = 0f;
        String algnVal = null;
        String prstVal = null;
        int attrCount = shadowParser.getAttributeCount();

        for (int i = 0; i < attrCount; i++) {
            String attrName = shadowParser.getAttributeName(i);

            if ("blurRad".equals(attrName)) {
                blurRad = NumberParser.parseInt(shadowParser.getAttributeValue(i), 0) / 12700f;
            } else if ("dist".equals(attrName)) {
                dist = NumberParser.parseInt(shadowParser.getAttributeValue(i), 0) / 12700f;
            } else if ("dir".equals(attrName)) {
                dir = NumberParser.parseInt(shadowParser.getAttributeValue(i), 0) / 60000f;
            } else if ("sx".equals(attrName)) {
                if (context.strictNamespace) {
                    sx = app.office.common.ParseUtil.toInt(shadowParser.getAttributeValue(i), 100) / 100f;
                } else {
                    sx = NumberParser.parseInt(shadowParser.getAttributeValue(i), 100000) / 100000f;
                }
            } else if ("sy".equals(attrName)) {
                if (context.strictNamespace) {
                    sy = app.office.common.ParseUtil.toInt(shadowParser.getAttributeValue(i), 100) / 100f;
                } else {
                    sy = NumberParser.parseInt(shadowParser.getAttributeValue(i), 100000) / 100000f;
                }
            } else if ("kx".equals(attrName)) {
                kx = NumberParser.parseInt(shadowParser.getAttributeValue(i), 0) / 10000000f;
            } else if ("ky".equals(attrName)) {
                ky = NumberParser.parseInt(shadowParser.getAttributeValue(i), 0) / 10000000f;
            } else if ("algn".equals(attrName)) {
                algnVal = shadowParser.getAttributeValue(i);
            } else if ("prst".equals(attrName)) {
                prstVal = shadowParser.getAttributeValue(i);
            }
        }

        ColorParser colorParser = context.getModel();
        // The color is parsed only after every attribute of the tag has been read; the final true
        // here differs from the false used for glow.
        colorParser.parseColor(shadowParser, presetColor, presetAlpha, isPresetFill, true);
        Color shadowColor = colorParser.getColor();
        int colorIndex = colorParser.getSchemeIndex();
        ColorScheme effect = colorParser.getLastEffect();
        int alpha = colorParser.getAlpha();
        String tag = shadowParser.getNameINS();
        int shadowType = -1;

        if ("innerShdw".equals(tag)) {
            shadowType = 2;
        } else if ("outerShdw".equals(tag) || "shadow".equals(tag)) {
            int algnVal_int = fillHelper.parseRectAlignmentOrBottom(algnVal);
            shadowType = 1;
            baseShadowId = applyShadowTransform(attrRow, baseShadowId, sx, sy, kx, ky);
            baseShadowId = ListFormatUtil.setListNumberAlignment(shareAttLib, attrRow, baseShadowId,
                    algnVal_int);

            // Alpha inversion here is keyed on hasSolidFill instead of isPresetFill: 30 becomes
            // 70.
            if ("shadow".equals(tag) && hasSolidFill) {
                alpha = 100 - alpha;
            }
        } else if ("prstShdw".equals(tag) && prstVal != null) {
            int idx = -1;

            if (prstVal.startsWith("shdw")) {
                idx = NumberParser.parseInt(prstVal.substring(4), -1);
            }

            idx--;

            if (idx == 16) {
                baseShadowId = applyShadowTransform(attrRow, baseShadowId, 0.01f, 0.01f, 0f, 0f);
                shadowType = 1;
            } else {
                baseShadowId = buildPresetShadowWithEffect(attrRow, baseShadowId, dir, dist,
                        shadowColor, colorIndex, effect, alpha, idx);
            }
        }

        if (shadowType != -1) {
            baseShadowId = applyShadowChainBlend(attrRow, baseShadowId, blurRad, dist, dir,
                    shadowColor, colorIndex, effect, alpha);
            baseShadowId = ListFormatUtil.setListAlignment(shareAttLib, attrRow, baseShadowId,
                    shadowType);
        }

        return baseShadowId;
    }

    /**
     * 应用阴影链
     */
    private int applyShadowChain(int attrRow, int baseShadowId, float blurRad, float dist, float dir,
                                  Color shadowColor, int colorIndex, int alpha) {
        // Writes blur, then angle, then distance, then the scheme index, the color and the alpha
        // converted by percentToAlpha, each building on the previous id. The angle goes to
        // setListSpacingAfter and the distance to setListLineSpacing.
        baseShadowId = ListFormatUtil.setListSpacingBefore(shareAttLib, attrRow, baseShadowId,
                blurRad);
        baseShadowId = ListFormatUtil.setListSpacingAfter(shareAttLib, attrRow, baseShadowId, dir);
        baseShadowId = ListFormatUtil.setListLineSpacing(shareAttLib, attrRow, baseShadowId, dist);
        baseShadowId = ListFormatUtil.setBulletIndexWithBullet(shareAttLib, attrRow, baseShadowId,
                colorIndex, null);
        baseShadowId = ListFormatUtil.setBulletColor(shareAttLib, attrRow, baseShadowId, shadowColor);
        baseShadowId = ListFormatUtil.setBulletSize(shareAttLib, attrRow, baseShadowId,
                IconStyles.percentToAlpha(alpha));
        return baseShadowId;
    }

    /**
     * 应用阴影链（带颜色效果）
     */
    private int applyShadowChainBlend(int attrRow, int baseShadowId, float blurRad, float dist, float dir,
                                        Color shadowColor, int colorIndex, ColorScheme effect, int alpha) {
        // Same values as applyShadowChain plus the color effect, with the color written before the
        // scheme index instead of after it.
        baseShadowId = ListFormatUtil.setListSpacingBefore(shareAttLib, attrRow, baseShadowId,
                blurRad);
        baseShadowId = ListFormatUtil.setListSpacingAfter(shareAttLib, attrRow, baseShadowId, dir);
        baseShadowId = ListFormatUtil.setListLineSpacing(shareAttLib, attrRow, baseShadowId, dist);
        baseShadowId = ListFormatUtil.setBulletColor(shareAttLib, attrRow, baseShadowId, shadowColor);
        baseShadowId = ListFormatUtil.setBulletIndexWithBullet(shareAttLib, attrRow, baseShadowId,
                colorIndex, effect);
        baseShadowId = ListFormatUtil.setBulletSize(shareAttLib, attrRow, baseShadowId,
                IconStyles.percentToAlpha(alpha));
        return baseShadowId;
    }

    /**
     * 应用阴影变换
     */
    private int applyShadowTransform(int attrRow, int baseShadowId, float sx, float sy, float kx, float ky) {
        // Scale x, scale y, skew x and skew y go to the left, right, top and bottom margin setters
        // in that order.
        baseShadowId = ListFormatUtil.setListLeftMargin(shareAttLib, attrRow, baseShadowId, sx);
        baseShadowId = ListFormatUtil.setListRightMargin(shareAttLib, attrRow, baseShadowId, sy);
        baseShadowId = ListFormatUtil.setListTopMargin(shareAttLib, attrRow, baseShadowId, kx);
        baseShadowId = ListFormatUtil.setListBottomMargin(shareAttLib, attrRow, baseShadowId, ky);
        return baseShadowId;
    }

    /**
     * 构建预设阴影
     */
    private int buildPresetShadow(int attrRow, int baseShadowId, float dir, float dist,
                                   Color shadowColor, int colorIndex, int alpha, int prstIndex) {
        // Splits the distance along the angle in degrees: dist 4 at dir 90 gives x = round(4 * cos
        // 90°) = 0 and y = round(4 * sin 90°) = 4, and zero distance skips the trigonometry. The
        // alpha percent becomes an inverse 0 to 255 value: 50 gives 255 - 127 = 128, and 100 gives
        // 0. The codec returns the offsets used for the preset before the shadow is written.
        int xOffset = dist != 0 ? (int) Math.round(dist * Math.cos(Math.PI * (dir / 180.0))) : 0;
        int yOffset = dist != 0 ? (int) Math.round(dist * Math.sin(Math.PI * (dir / 180.0))) : 0;
        int transparency = 255 - (int) (alpha * 255 / 100f);
        int[] offsets = new int[]{xOffset, yOffset};
        offsets = fillHelper.shadowOffsetByPreset(prstIndex, offsets);
        baseShadowId = ListFormatUtil.applyBulletFormatWithBullet(shareAttLib, attrRow,
                true, prstIndex, offsets[0], offsets[1], colorIndex, null, shadowColor, transparency);
        return baseShadowId;
    }

    /**
     * 构建预设阴影（带颜色效果）
     */
    private int buildPresetShadowWithEffect(int attrRow, int baseShadowId, float dir, float dist,
                                             Color shadowColor, int colorIndex, ColorScheme effect, int alpha, int prstIndex) {
        // Same computation as buildPresetShadow, additionally passing the color effect to the
        // shadow entry.
        int xOffset = dist != 0 ? (int) Math.round(dist * Math.cos(Math.PI * (dir / 180.0))) : 0;
        int yOffset = dist != 0 ? (int) Math.round(dist * Math.sin(Math.PI * (dir / 180.0))) : 0;
        int transparency = 255 - (int) (alpha * 255 / 100f);
        int[] offsets = new int[]{xOffset, yOffset};
        offsets = fillHelper.shadowOffsetByPreset(prstIndex, offsets);
        baseShadowId = ListFormatUtil.applyBulletFormatWithBullet(shareAttLib, attrRow,
                true, prstIndex, offsets[0], offsets[1], colorIndex, effect, shadowColor, transparency);
        return baseShadowId;
    }

    /**
     * 构建反射（DOM 版本）
     */
    private int buildReflection(Element reflectElem, int attrRow, int baseReflectId) {
        // stA is a start opacity in thousandths of a percent and is turned into an inverted
        // percent: 52000 gives 100 - 52 = 48, and a missing stA gives 0. Strict values are whole
        // percents, so 52 also gives 48. blurRad and dist go from EMUs to points, and endPos from
        // thousandths to percent (35000 gives 35.0, a missing value 100.0). alpha and endPos are
        // recomputed below according to the namespace.
        int alpha = 100 - NumberParser.parseInt(reflectElem.attributeValue("stA"), 100000) / 1000;
        float blurRad = NumberParser.parseInt(reflectElem.attributeValue("blurRad"), 0) / 12700f;
        float dist = NumberParser.parseInt(reflectElem.attributeValue("dist"), 0) / 12700f;
        float endPos = NumberParser.parseInt(reflectElem.attributeValue("endPos"), 100000) / 1000f;
        // Group id 1 is written first; the empty-list paths write 0 to the same setter.
        baseReflectId = ShapeAttributes.setGroupId(shareAttLib, attrRow, baseReflectId, 1);
        String stAStr = reflectElem.attributeValue("stA");

        if (context.strictNamespace && stAStr != null) {
            alpha = 100 - app.office.common.ParseUtil.toInt(stAStr, 100);
        } else {
            alpha = 100 - NumberParser.parseInt(stAStr, 100000) / 1000;
        }

        String endPosStr = reflectElem.attributeValue("endPos");

        if (context.strictNamespace && endPosStr != null) {
            endPos = app.office.common.ParseUtil.toInt(endPosStr, 100);
        } else {
            endPos = NumberParser.parseInt(endPosStr, 100000) / 1000f;
        }

        // Alphas outside 0 to 100 are not written; for example stA 120000 gives -20 and is
        // skipped.
        if (alpha >= 0 && alpha <= 100) {
            baseReflectId = ShapeAttributes.setOrderIndex(shareAttLib, attrRow, baseReflectId, alpha);
        }

        endPosStr = reflectElem.attributeValue("endPos");
        // endPos, blurRad and dist go to setOpacityValue, setShadowOffsetY and setShadowOffsetX in
        // that order.
        baseReflectId = ShapeAttributes.setOpacityValue(shareAttLib, attrRow, baseReflectId, endPos);
        baseReflectId = ShapeAttributes.setShadowOffsetY(shareAttLib, attrRow, baseReflectId, blurRad);
        baseReflectId = ShapeAttributes.setShadowOffsetX(shareAttLib, attrRow, baseReflectId, dist);
        return baseReflectId;
    }

    /**
     * 构建反射（拉取解析器版本）
     */
    public int buildReflectionPull(XmlPullParser reflectParser, int attrRow, int baseReflectId) {
        // When the attributes are absent, alpha stays 0 and endPos 100, the same results the DOM
        // defaults give. Attribute names lose any prefix up to the first colon, so a:stA becomes
        // stA; a name without a colon is kept whole because indexOf returns -1.
        int alpha = 0;
        float blurRad = 0f;
        float dist = 0f;
        float endPos = 100f;
        int attrCount = reflectParser.getAttributeCount();

        for (int i = 0; i < attrCount; i++) {
            String attrName = reflectParser.getAttributeName(i);
            attrName = attrName.substring(attrName.indexOf(":") + 1);

            if ("blurRad".equals(attrName)) {
                blurRad = NumberParser.parseInt(reflectParser.getAttributeValue(i), 0) / 12700f;
            } else if ("stA".equals(attrName)) {
                // Strict stA is a whole percent and transitional stA is in thousandths, so both 52
                // and 52000 give 48.
                if (context.strictNamespace) {
                    alpha = 100 - NumberParser.parseInt(reflectParser.getAttributeValue(i), 100);
                } else {
                    alpha = 100 - NumberParser.parseInt(reflectParser.getAttributeValue(i), 100000) / 1000;
                }
            } else if ("dist".equals(attrName)) {
                dist = NumberParser.parseInt(reflectParser.getAttributeValue(i), 0) / 12700f;
            } else if ("endPos".equals(attrName)) {
                if (context.strictNamespace) {
                    endPos = NumberParser.parseInt(reflectParser.getAttributeValue(i), 100);
                } else {
                    endPos = NumberParser.parseInt(reflectParser.getAttributeValue(i), 100000) / 1000f;
                }
            }
        }

        // Group id 1 is written after parsing, followed by the alpha when it is in range, then
        // endPos, blurRad and dist as in the DOM version.
        baseReflectId = ShapeAttributes.setGroupId(shareAttLib, attrRow, baseReflectId, 1);

        if (alpha >= 0 && alpha <= 100) {
            baseReflectId = ShapeAttributes.setOrderIndex(shareAttLib, attrRow, baseReflectId, alpha);
        }

        baseReflectId = ShapeAttributes.setOpacityValue(shareAttLib, attrRow, baseReflectId, endPos);
        baseReflectId = ShapeAttributes.setShadowOffsetY(shareAttLib, attrRow, baseReflectId, blurRad);
        baseReflectId = ShapeAttributes.setShadowOffsetX(shareAttLib, attrRow, baseReflectId, dist);
        return baseReflectId;
    }

    /**
     * 构建发光或柔化边缘（DOM 版本）
     */
    private int buildGlow(Element glowElem, int attrRow, int baseGlowId,
                           Color presetColor, int presetAlpha, boolean isPresetFill) {
        // rad in EMUs becomes points, so 63500 gives 5.0. A glow gets line style 1, its color, its
        // transparency and the radius. Any other tag (callers here send only softEdge) gets border
        // width 1 and the radius as scale factor.
        float radius = NumberParser.parseInt(glowElem.attributeValue("rad"), 0) / 12700f;

        if ("glow".equals(glowElem.getName())) {
            ColorParser colorParser = context.getModel();
            colorParser.parseElement(glowElem, presetColor, presetAlpha);
            Color glowColor = colorParser.getColor();
            int alpha = colorParser.getAlpha();

            // On a preset fill the glow alpha is inverted, so 25 becomes 75.
            if (isPresetFill) {
                alpha = 100 - alpha;
            }

            baseGlowId = ShapeAttributes.setLineStyle(shareAttLib, attrRow, baseGlowId, 1);
            baseGlowId = ShapeAttributes.setFillColor(shareAttLib, attrRow, baseGlowId, glowColor);
            baseGlowId = ShapeAttributes.setTransparency(shareAttLib, attrRow, baseGlowId, alpha);
            baseGlowId = ShapeAttributes.setTiltAngle(shareAttLib, attrRow, baseGlowId, radius);
        } else {
            baseGlowId = ShapeAttributes.setBorderWidth(shareAttLib, attrRow, baseGlowId, 1);
            baseGlowId = ShapeAttributes.setScaleFactor(shareAttLib, attrRow, baseGlowId, radius);
        }

        return baseGlowId;
    }

    /**
     * 构建发光或柔化边缘（拉取解析器版本）
     */
    public int buildGlowPull(XmlPullParser glowParser,
                              int attrRow,
                              int baseGlowId,
                              Color presetColor,
                              int presetAlpha,
                              boolean isPresetFill,
                              boolean hasSolidFill) throws Exception {
        // Works like buildGlow, but the color is parsed with the preset values and a final false.
        // setTextStyle writes the scheme index and color effect between the color and the
        // transparency. The alpha is inverted on hasSolidFill instead of isPresetFill.
        float radius = NumberParser.parseInt(glowParser.getAttributeValueINS("rad"), 0) / 12700f;

        if (glowParser.equalsName("glow")) {
            ColorParser colorParser = context.getModel();
            colorParser.parseColor(glowParser, presetColor, presetAlpha, isPresetFill, false);
            Color glowColor = colorParser.getColor();
            int colorIndex = colorParser.getSchemeIndex();
            ColorScheme effect = colorParser.getLastEffect();
            int alpha = colorParser.getAlpha();

            if (hasSolidFill) {
                alpha = 100 - alpha;
            }

            baseGlowId = ShapeAttributes.setLineStyle(shareAttLib, attrRow, baseGlowId, 1);
            baseGlowId = ShapeAttributes.setFillColor(shareAttLib, attrRow, baseGlowId, glowColor);
            baseGlowId = ShapeAttributes.setTextStyle(shareAttLib, attrRow, baseGlowId, colorIndex, effect);
            baseGlowId = ShapeAttributes.setTransparency(shareAttLib, attrRow, baseGlowId, alpha);
            baseGlowId = ShapeAttributes.setTiltAngle(shareAttLib, attrRow, baseGlowId, radius);
        } else {
            baseGlowId = ShapeAttributes.setBorderWidth(shareAttLib, attrRow, baseGlowId, 1);
            baseGlowId = ShapeAttributes.setScaleFactor(shareAttLib, attrRow, baseGlowId, radius);
        }

        return baseGlowId;
    }

    /**
     * 释放读取器资源
     */
    public void release() {
        // Drops the codec, context and table; a later call that reaches any of them would throw a
        // NullPointerException, so the reader cannot be used after this.
        this.fillHelper = null;
        this.context = null;
        this.shareAttLib = null;
    }
}
