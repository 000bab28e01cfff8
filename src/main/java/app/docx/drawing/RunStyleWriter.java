/*
 * Writes a text run's stroke, fill and visual-effect properties as DrawingML child elements under
 * an rPr, endParaRPr or defRPr node, reading every value from the CellFormat and CellRef pair
 * through static attribute getters. applyRunStyle and applyEndParaStyle are the public entry
 * points; both call applyLine, applyFill and applyEffects, which branch into the gradient,
 * texture, pattern, glow, shadow and reflection writers. A boolean mode flag is passed through
 * every writer to ElementBuilder. It also changes what is written: shadows become "shadow",
 * effects go straight into the target rather than an effect list, and texture and pattern fills
 * are skipped. The builder, preset codec and document context live as fields until release(),
 * which must be the last call because it nulls them.
 */
package app.docx.drawing;

import app.attrs.CellFormat;
import app.doc.model.CellRef;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeAttributes;
import app.doc.field.FormatUtils;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.Relationships;
import app.drawing.reader.PictureWriter;
import app.props.ColorScheme;
import app.style2.SprmUtil;
import game.commonkit.CellAttributes3;
import emo.commonkit.LeaderResolver;

import java.awt.Color;
import java.io.File;

import org.milato.Element;

/**
 * RunStyleWriter 将文本格式属性写入 DrawingML XML 元素中。
 * 
 * 它按照 [线条, 填充, 效果] 的顺序写出属性，具体元素由 {@link ElementBuilder} 创建。
 */
public class RunStyleWriter {

    /** 样式预设查找工具，用于渐变路径、阴影方向等 */
    private ShapeXmlCodec presets;

    /** DrawingML XML 元素创建工厂 */
    private ElementBuilder builder;

    /** 文档上下文 */
    private DocumentContext context;

    public final static int MODE_RUN = 0;
    public final static int MODE_PARAGRAPH = 1;

    /**
     * The builder shares this writer's document context, while the preset codec is a fresh
     * instance owned by this writer alone.
     */
    public RunStyleWriter(DocumentContext context) {
        this.context = context;
        presets = new ShapeXmlCodec();
        builder = new ElementBuilder(context);
    }

    /**
     * 应用运行级样式（rPr、endParaRPr、defRPr）— 按顺序处理线条、填充、效果。
     */
    public void applyRunStyle(Element xmlElement, CellFormat attributes, CellRef range, Relationships relationships,
                              boolean checkInMode) {
        // 仅在有效的运行级/段落级元素上操作
        if (range == null || xmlElement == null)
            return;
        // All three property element names are accepted here; any other element, or a null range,
        // leaves the XML untouched.
        String sname = xmlElement.getName();
        if (!"rPr".equals(sname) && !"endParaRPr".equals(sname) && !"defRPr".equals(sname))
            return;

        // 1. 线条（笔触）
        applyLine(xmlElement, range, attributes, false, checkInMode);

        // 2. 填充（颜色、渐变、图片）
        // 如果缺少填充索引且存在线条元素，则将 solidFill 移到末尾，使其位于线条之后
        if (CellAttributes3.getFillIndex(attributes, range, null) == -1) {
            // An unset fill index (-1) makes applyFill write no new fill for types 0 to 4, so an
            // existing solidFill is kept but moved after ln. Removing and re-adding appends it
            // last, turning children [solidFill, ln] into [ln, solidFill].
            if (xmlElement.element("ln") != null) {
                Element solidFill = xmlElement.element("solidFill");
                if (solidFill != null) {
                    xmlElement.remove(solidFill);
                    xmlElement.add(solidFill);
                }
            }
        }

        // Run mode (false) leaves texture and pattern fills enabled. The checkInMode flag given to
        // applyLine and applyEffects above turns on their raw-attribute fallbacks.
        applyFill(xmlElement, attributes, range, relationships, false);

        // 3. 视觉效果（阴影、发光、倒影）
        applyEffects(xmlElement, attributes, range, false, checkInMode);
    }

    /**
     * 应用段落结尾样式（endParaRPr）。
     */
    public void applyEndParaStyle(Element xmlElement, CellFormat attributes, CellRef range, Relationships relationships) {
        if (range == null || xmlElement == null)
            return;
        // Unlike applyRunStyle, defRPr is rejected here, so only rPr and endParaRPr get
        // paragraph-end styling.
        String sname = xmlElement.getName();
        if (!"rPr".equals(sname) && !"endParaRPr".equals(sname))
            return;

        // 先应用效果和线条
        applyEffects(xmlElement, attributes, range, true, false);
        // Effects are written before the line here, the reverse of applyRunStyle. Mode true makes
        // applyEffects write effect children directly into xmlElement instead of into a new effect
        // list.
        applyLine(xmlElement, range, attributes, true, false);
        // 段落填充（如果需要）
        if (CellAttributes3.getFillIndex(attributes, range, null) > -1) {
            // The fill goes into a separate container. In paragraph mode, types 3 and 4 and the
            // attribute-based fallback are skipped, so the container can stay empty and is then
            // removed.
            Element fillElement = builder.addFillContainer(xmlElement);
            applyFill(fillElement, attributes, range, relationships, true);
            // 如果填充元素为空则移除
            if (fillElement.elements() == null || fillElement.elements().size() == 0)
                xmlElement.remove(fillElement);
        }
    }

    /**
     * 根据当前填充类型分发到相应的填充写入方法。
     * 
     * 填充类型编码：-1=未设置, 0=无填充, 1=纯色, 2=渐变, 3=纹理/图片, 4=图案。
     */
    private void applyFill(Element xmlElement, CellFormat attributes, CellRef range, Relationships relationships,
            boolean paragraphMode) {
        // The type is read once and drives the chain below. Type 1 is tested on its own before the
        // chain, so types 1 and -1 both fall through to the final attribute-based branch.
        int fillType = CellAttributes3.getFillIndex(attributes, range, null);
        if (fillType == 1) {
            // 纯色
            Color color = CellAttributes3.getFillColor(attributes, range, null);
            if (color != null) {
                Element ele = builder.addSolidFill(xmlElement, paragraphMode);
                ele = builder.addColor(ele, color, paragraphMode);
                // 透明度
                float alpha = CellAttributes3.getLineWeight(attributes, range, null);
                // Only values in (0, 100] produce an alpha element. Zero or out-of-range values
                // leave the colour opaque, and the cast truncates, so 50.7 becomes 50.
                if (alpha > 0 && alpha <= 100) {
                    builder.addAlpha(ele, (int) alpha, paragraphMode);
                }
            }
        }
        if (fillType == 2) {
            // 渐变
            applyGradientFill(xmlElement, attributes, range, 0, paragraphMode);
        } else if (fillType == 3 && !paragraphMode) {
            applyTextPath(xmlElement, attributes, range, relationships);
        } else if (fillType == 4 && !paragraphMode) {
            applyPictureFill(xmlElement, attributes, range, relationships);
        } else if (fillType == 0) {
            builder.addNoFill(xmlElement, paragraphMode);
        } // end if
          // 特殊处理
        else if (xmlElement.attributeValue("yzfc") != null && !paragraphMode) {
            Element e2 = builder.addSolidFill(xmlElement, paragraphMode);
            e2 = context.addDrawingElement(e2, "srgbClr");
            e2.addAttribute("val", xmlElement.attributeValue("yzfc"));
        }
    }

    /**
     * 渐变填充。包括停止点颜色、透明度、线性/放射状渐变配置。
     */
    private void applyGradientFill(Element xmlElement, CellFormat attributes, CellRef range, int mine, boolean paragraphMode) {
        // The source selector decides where the gradient data comes from. Value 0 reads the text
        // fill through CellAttributes3, and value 1 reads the line gradient through
        // LeaderResolver, as applyLineFill uses. Any other value leaves every array null and style
        // at -1, so only an empty gradient element is added.
        if (context == null || xmlElement == null)
            return;
        Element gradientFill = builder.addGradientFill(xmlElement, paragraphMode);

        int[] color = null;
        float[] alpha = null;
        int style = -1;
        float[] stopPositions = null;
        float[] color2Offset = null;
        if (mine == 0) {
            color = CellAttributes3.getColorArray(attributes, range, null, null, null);
            alpha = CellAttributes3.getFloatArray174(attributes, range, null);
            stopPositions = CellAttributes3.getFloatArray176(attributes, range, null);
            style = CellAttributes3.getLineStyle(attributes, range, null);
            color2Offset = CellAttributes3.getFloatArray175(attributes, range, null);
        } else if (mine == 1) {
            color = LeaderResolver.readArgbColors(attributes, range, null, null, null);
            alpha = LeaderResolver.readFloatArrayC(attributes, range, null);
            stopPositions = LeaderResolver.readFloatArrayA(attributes, range, null);
            style = LeaderResolver.readIntOrZeroA(attributes, range, null);
            color2Offset = LeaderResolver.readFloatArrayB(attributes, range, null);
        }
        // Stops are written only when both colours and positions exist. Positions may be shorter
        // than colours, since missing ones default to 0.
        if (color != null && stopPositions != null) {
            applyGradientStops(gradientFill, color, color2Offset, alpha, stopPositions, paragraphMode);
        } // end if

        // 线性渐变
        if (style == 0) {
            // Style 0 selects a linear gradient. Styles 1 to 3 select a path gradient, and any
            // other style adds no shading child.
            Element linear = builder.addLinearShade(gradientFill, paragraphMode);
            float angle = -1;
            if (mine == 0) {
                angle = CellAttributes3.getScaledFloat(attributes, range, null);
            } else if (mine == 1) {
                angle = LeaderResolver.readFloatValue(attributes, range, null);
            }
            // Degrees are scaled to DrawingML's 1/60000-degree units, so 45 becomes "2700000". An
            // angle of 0 or below writes no angle attribute, while the scaled flag is always
            // written as "0".
            if (angle > 0) {
                builder.setShadeAngle(linear, String.valueOf((int) (angle * 60000)), paragraphMode);
            }
            builder.setShadeScaled(linear, "0", paragraphMode);
        }
        // 路径渐变
        else if (style > 0 && style < 4) {
            // Path styles map as 1 to circle, 2 to rect and 3 to shape.
            Element path = builder.addPathShade(gradientFill, paragraphMode);
            String pathText = null;
            if (style == 3)
                pathText = "shape";
            else if (style == 2)
                pathText = "rect";
            else if (style == 1)
                pathText = "circle";
            if (pathText != null)
                builder.setPathType(path, pathText, paragraphMode);
            int index = -1;
            if (mine == 0) {
                index = CellAttributes3.getIntOrZero(attributes, range, null);
            } else if (mine == 1) {
                index = LeaderResolver.readOptionalInt(attributes, range, null);
            }
            // The preset index is turned into a four-value fill-to rectangle. It is written only
            // when the first (left) value is non-zero, so a preset whose left value is 0 writes no
            // rectangle even if the others are set.
            int[] temp = presets.gradientRectFromPreset(index);
            int l = temp[0];
            int t = temp[1];
            int r = temp[2];
            int b = temp[3];
            if (l != 0) {
                builder.setFillToRect(path, gradientFill, l, t, r, b, paragraphMode);
            }
        } // end if
    }

    /**
     * 渐变停止点颜色、透明度和线性偏移列表。
     */
    private void applyGradientStops(Element gradientFill, int[] color, float[] color2Offset, float[] alpha, float[] stopPositions,
                                    boolean paragraphMode) {
        Element lst = builder.addGradientStopList(gradientFill, paragraphMode);
        // One stop is written per colour, so the colour array length sets the stop count.
        int num = color.length;
        for (int i = 0; i < num; i++) {
            float p = 0;
            if (i < stopPositions.length) {
                p = stopPositions[i];
            }
            // Positions are multiplied by 1000, so 50 becomes "50000", the
            // thousandths-of-a-percent form DrawingML stop positions use.
            Element stop = builder.addGradientStop(lst, String.valueOf((int) (p * 1000)), paragraphMode);
            // The mask drops the top (alpha) byte and the hex is zero-padded to six digits. For
            // example, 0xFF00A0FF gives "A0FF", which is padded to "00A0FF".
            String valueStr = Integer.toHexString(color[i] & 0x00FFFFFF).toUpperCase();
            int len = valueStr.length();
            for (int k = len; k < 6; k++) { // 如果不是6位则补零
                valueStr = "0" + valueStr;
            }

            Element c = builder.addRgbColor(stop, valueStr, paragraphMode);
            // 其他色(LineOffset)
            if (color2Offset != null && color2Offset.length > 0) {
                // Offset and alpha are read at the same index as the colour. A zero offset or a
                // non-positive alpha adds no child to that stop.
                int offset = (int) color2Offset[i];
                if (offset != 0) {
                    builder.addColorOffset(c, offset, paragraphMode);
                }
            }
            // 透明度
            if (alpha != null && alpha.length > 0) {
                int teme = (int) alpha[i];
                if (teme > 0) {
                    builder.addAlpha(c, teme, paragraphMode);
                }
            }
        } // end for
    }

    /**
     * 纹理/图片填充：平铺或拉伸方式。
     */
    private void applyTextPath(Element xmlElement, CellFormat attributes, CellRef range, Relationships relationships) {
        // The blip element is created first so the picture reference and alpha can go on it later.
        // The blipFill then gets either a tile or a stretch child.
        Element path = builder.addBlipFill(xmlElement);
        Element fill = builder.addBlip(path);
        // A value of 1 selects tiling, and every other value stretches the picture.
        boolean status = (CellAttributes3.getIntMinThree552(attributes, range, null) == 1);
        if (status) {
            Element trc = builder.addTile(path);
            float l = CellAttributes3.getFloatOrZero546(attributes, range, null);
            float t = CellAttributes3.getFloatOrZero547(attributes, range, null);
            float r = CellAttributes3.getFloatOrOne548(attributes, range, null);
            float b = CellAttributes3.getFloatOrOne549(attributes, range, null);
            builder.setTileOffsets(trc, l, t, r, b);
            int align = CellAttributes3.getIntOrZero551(attributes, range, null);
            // Tile modes outside 0 to 3 and alignments outside 0 to 8 are skipped, so only known
            // preset values are written.
            if (align >= 0 && align < 4) {
                builder.setTileMode(trc, align);
            }
            // 对齐方式
            int stretchWay = CellAttributes3.getIntOrZero550(attributes, range, null);
            if (stretchWay >= 0 && stretchWay <= 8) {
                String style = presets.formatRectAlignment(stretchWay);
                builder.setTileAlignment(trc, style);
            }
        } else {
            builder.addStretch(path);
        }
        // Picture reference and transparency are attached to the blip, not to the blipFill.
        applyRunStyleForward(fill, attributes, range, relationships);
    }

    /**
     * 纹理图片的透明度和图片引用。
     */
    private void applyRunStyleForward(Element xmlElement, CellFormat attributes, CellRef range,
            Relationships relationships) {
        // Without a relationships table nothing is written here, not even the transparency,
        // because no image can be embedded.
        if (relationships == null)
            return;
        String relTarget = null;
        // 透明度
        int transparency = CellAttributes3.getIntOrZero553(attributes, range, null);
        if (transparency > 0 && transparency <= 100)
            builder.setBlipAlpha(xmlElement, transparency);
        // 内置纹理
        int picIndex = CellAttributes3.getIntOrMinusOne554(attributes, range, null);
        // Any index below 32 other than -1 loads a built-in texture for the current document type.
        // Otherwise the attribute's string is treated as a file path.
        if (picIndex != -1 && picIndex < 32) {
            PictureWriter w = new PictureWriter(null);
            w.load(picIndex, (byte) context.documentType, 2, false);
            String path = w.getPath();
            if (path != null)
                relTarget = context.getTagHelper().addImage(path, relationships);
        } else {
            // 文件路径
            String pic = CellAttributes3.getStringValue(attributes, range, null);
            File file = new File(pic);
            // Only a file that exists on disk is registered as an image relationship.
            if (file.exists() && relationships != null) {
                relTarget = context.getTagHelper().addImage(pic, relationships);
            }
        }

        // The embed reference is set only when a relationship id was obtained. A failed lookup
        // leaves the blip without a picture.
        if (relTarget != null)
            builder.setBlipEmbed(xmlElement, relTarget);

    }

    /**
     * 图案填充：预设图案及前景色、背景色。
     */
    private void applyPictureFill(Element xmlElement, CellFormat attributes, CellRef range, Relationships relationships) {
        int fillStyle = CellAttributes3.getIntOrMinusOne559(attributes, range, null);
        // Styles 0 to 47 index the pattern preset names, and other values write no pattern fill.
        // The colour read by getColor557 becomes the foreground and the one read by getColor555
        // the background, each written only if non-null.
        if (fillStyle >= 0 && fillStyle < 48) {
            String prstClr = ColorNames.patternPresets[fillStyle];
            Element ele = builder.addPatternFill(xmlElement, prstClr);
            Color fill = CellAttributes3.getColor557(attributes, range, null);
            Color stroke = CellAttributes3.getColor555(attributes, range, null);

            if (fill != null)
                builder.setPatternForeground(ele, fill);
            if (stroke != null)
                builder.setPatternBackground(ele, stroke);
        }
    }

    /**
     * Returns false when none of glow, shadow or reflection is enabled. In list mode (mode false),
     * the effects go into a new effect list; in mode true they go directly into xmlElement.
     */
    private boolean applyEffects(Element xmlElement, CellFormat attributes, CellRef range, boolean mode, boolean lostMode) {
        Element style = null;
        // 阴影类型
        int textOutline = ListFormatUtil.getOutlineLevel(attributes, range, null);
        // 倒影
        int neonWidth = ShapeAttributes.getEdgeMode(attributes, range, null);
        // 发光
        int backflowWidth = ShapeAttributes.getBackgroundAlpha(attributes, range, null);

        if ((textOutline <= 0) && (neonWidth == 0) && (backflowWidth == 0)) {
            // With no effect enabled, an empty effect list is still written in lostMode when the
            // raw attribute array holds any of the three listed codes.
            if (lostMode) {
                // 没有效果但设置过相关属性时，写出效果列表标签
                short[] sprms = range.getRawAttributes(attributes.getIndex());
                if (SprmUtil.contains(sprms, -511) || SprmUtil.contains(sprms, -597)
                        || SprmUtil.contains(sprms, -593)) {
                    builder.addEffectList(xmlElement);
                }
            }
            return false;
        } else
            style = mode ? xmlElement : builder.addEffectList(xmlElement);
        boolean temp = false;
        if (backflowWidth != 0) {
            // In lostMode, glow is written only if its raw code is present. Outside lostMode, any
            // non-zero glow value is enough. The write order is glow, shadow, reflection.
            if (!lostMode || (lostMode && SprmUtil.contains(range.getRawAttributes(attributes.getIndex()), -597))) {
                temp = true;
                applyGlow(style, attributes, range, mode);
            }
        }
        if (textOutline > 0) {
            temp = true;
            applyShadow(style, attributes, range, textOutline, mode);
        }
        if (neonWidth != 0) {
            temp = true;
            applyReflection(style, attributes, range, mode);
        }
        // An effect list can end up empty only when glow was skipped in lostMode and nothing else
        // applied. It is then detached, but the method still returns true.
        if (!mode && !temp)
            style.detach();
        return true;
    }

    /**
     * 发光效果（backFlow） — 发光光晕和边缘颜色。
     */
    private void applyGlow(Element xmlElement, CellFormat attributes, CellRef range, boolean ownerLineMode) {
        // The radius is scaled by 12700, the same points-to-EMU factor the line width uses, so 5
        // becomes 63500.
        float radius = ShapeAttributes.getGlowRadius(attributes, range, null) * 12700;
        Element glow = builder.addGlow(xmlElement, radius, ownerLineMode);
        Color color = ShapeAttributes.getBackgroundColor(attributes, range, null);
        if (color != null) {
            Element ele = builder.addColor(glow, color, ownerLineMode);
            int efficient = ShapeAttributes.getGlowTransparency(attributes, range, null);

            // Colour and alpha are added only when a colour exists. Alpha outside (0, 100] is left
            // out.
            if (efficient > 0 && efficient <= 100) {
                builder.addAlpha(ele, efficient, ownerLineMode);
            } // end if
        } // end if
    }

    /**
     * 反射效果（neonWidth） — 镜像反射和渐变透明度。
     */
    private void applyReflection(Element xmlElement, CellFormat attributes, CellRef range, boolean ownerLineMode) {
        Element defy = builder.addReflection(xmlElement, ownerLineMode);
        int scale = ShapeAttributes.getShadowBlur(attributes, range, null);
        float fadeVvalue = ShapeAttributes.getOpacityPercent(attributes, range, null);
        float backflowWidth = ShapeAttributes.getCharSpacing(attributes, range, null);
        float backSndWidth = ShapeAttributes.getTextSpacing(attributes, range, null);

        // The stored value is inverted into a start alpha, so 30 gives 70. Values outside 0 to 100
        // write no start alpha.
        if (scale >= 0 && scale <= 100) {
            builder.setStartAlpha(defy, 100 - scale, ownerLineMode);
        } // end if

        // Blur and distance are written only when positive, while a fade position of 0 is still
        // written.
        if (backflowWidth > 0)
            builder.setBlurRadius(defy, backflowWidth, ownerLineMode);
        if (backSndWidth > 0)
            builder.setDistance(defy, backSndWidth, ownerLineMode);
        if (fadeVvalue >= 0)
            builder.setFadePosition(defy, fadeVvalue, ownerLineMode);

        float jiaodu = 90f;

        // The reflection direction is always fixed at 90 degrees, not read from attributes.
        builder.setDirection(defy, jiaodu, ownerLineMode);

        // Mode true adds a fade direction and completes the element. List mode instead sets sy to
        // -100000, a -100% vertical scale that mirrors the text.
        if (ownerLineMode) {
            builder.setFadeDirection(defy, 90f);
            builder.completeReflection(defy);
        } else {
            builder.putAttribute(defy, "sy", "-100000");
        }
    }

    /**
     * 阴影效果（textOutline） — 外部/内部阴影、偏移和模糊。
     */
    private void applyShadow(Element xmlElement, CellFormat attributes, CellRef range, int shadowMet,
            boolean sxEngineMode) {
        // 内/外阴影
        String name = shadowTypeName(shadowMet, sxEngineMode);
        // A null name (list mode with a type other than 1 or 2) writes no shadow at all.
        if (name != null) {
            Element shadow = builder.addNamedElement(xmlElement, name, sxEngineMode);
            // 偏移
            float x = 0, y = 0;
            // Offsets and scales are written for the outer shadow and for every mode-true shadow,
            // but never for an inner shadow in list mode.
            if (name != "innerShdw" || sxEngineMode) {
                x = ListFormatUtil.getLeadingSpace(attributes, range, null);
                y = ListFormatUtil.getTrailingSpace(attributes, range, null);
                float sx = ListFormatUtil.getMinLineHeight(attributes, range, null);
                float sy = ListFormatUtil.getMaxLineHeight(attributes, range, null);
                // In mode true, type 2 zeroes the x and y offsets while still writing the scale
                // values.
                if (sxEngineMode && shadowMet == 2) {
                    x = 0;
                    y = 0;
                }
                builder.setShadowOffset(shadow, x, y, sx, sy, sxEngineMode);
            }
            Color color = ListFormatUtil.getBulletFillColor(attributes, range, null);
            if (color != null) {
                Element ele = builder.addColor(shadow, color, sxEngineMode);
                float efficient = ListFormatUtil.getLineSpacingRatio(attributes, range, null);

                // Alpha is added only for values in (0, 100], and the cast truncates, so 75.9
                // becomes 75.
                if (efficient > 0 && efficient <= 100) {
                    builder.addAlpha(ele, (int) efficient, sxEngineMode);
                } // end if
            } // end if

            float blur = ListFormatUtil.getSpaceAfter(attributes, range, null);
            if (blur > 0)
                builder.setBlurRadius(shadow, blur, sxEngineMode);
            // 方向
            float skewRadiant = ListFormatUtil.getLeftIndentRatio(attributes, range, null);
            // Direction is always written, even when its value is 0.
            builder.setDirection(shadow, skewRadiant, sxEngineMode);

            // 阴影的远近
            float distanceEfficient = ListFormatUtil.getRightIndentRatio(attributes, range, null);
            if (distanceEfficient > 0)
                builder.setDistance(shadow, distanceEfficient, sxEngineMode);

            // 外部阴影的方向
            if (shadowMet == 1) {
                // Only the outer shadow (type 1) gets an alignment, taken from the nine-way
                // rectangle alignment presets. A null name is skipped.
                int direction = ListFormatUtil.getParaIndentLevel(attributes, range, null);
                String localName = presets.formatRectAlignment(direction);
                if (localName != null) {
                    builder.setShadowAlignment(shadow, localName, sxEngineMode);
                } // end if
            } // end if
        }
    }

    /**
     * Mode true always yields "shadow", whatever the type. List mode maps 2 to innerShdw and 1 to
     * outerShdw, and returns null for anything else.
     */
    private String shadowTypeName(int shadowMet, boolean sxEngineMode) {
        String name = null;
        if (!sxEngineMode) {
            if (shadowMet == 2) {
                name = "innerShdw";
            } else if (shadowMet == 1) {
                name = "outerShdw";
            } // end if
        } else {
            name = "shadow";
        }
        return name;
    }

    private void applyLine(Element xmlElement, CellRef range, CellFormat attributes, boolean ownerLineMode, boolean endParaMode) {
        // A width of 0 or more together with a fill type above 0 gives a full line: width,
        // compound type, dash, fill, end and join. Without a width, only fill type 1 produces a
        // line, and it holds just the fill.
        float width = LeaderResolver.readFloatOrMinusOne(attributes, range, null);

        int fill = CellAttributes3.getIntOrZero526(attributes, range, null);
        if ((width >= 0) && fill > 0) {
            Element ln;
            if (ownerLineMode)
                ln = builder.addOutline(xmlElement);
            else
                ln = builder.addLine(xmlElement);
            // 宽度 1磅等于12700EMU
            builder.setLineWidth(ln, width * 12700, ownerLineMode);
            // 复合样式
            int compoundStyle = LeaderResolver.readIntOrZeroB(attributes, range, null);
            // A compound style with no preset name writes no compound attribute. The dash type
            // below is always passed on.
            String cmd = presets.formatCompoundType(compoundStyle);
            if (cmd != null) {
                builder.setCompoundType(ln, cmd, ownerLineMode);
            } // end if
              // 虚线
            int dash = LeaderResolver.readIntOrZeroC(attributes, range, null);
            builder.setDashType(ln, dash, ownerLineMode);
            applyLineJoin(ln, range, attributes, fill, ownerLineMode);
        }
        // 无宽度时仅写线条填充
        else if (fill > 0 && fill < 2) {
            Element ln;
            if (ownerLineMode)
                ln = builder.addOutline(xmlElement);
            else
                ln = builder.addLine(xmlElement);
            applyLineFill(ln, range, attributes, fill, ownerLineMode);
        } else if (SprmUtil.contains(range.getRawAttributes(attributes.getIndex()), -527) && endParaMode) {
            Color lineColor = CellAttributes3.getColor527(attributes, range, null);
            float gtransform = LeaderResolver.readFloatPerMille(attributes, range, null);
            if (lineColor != null) {
                Element ln = builder.addLine(xmlElement);
                Element styleci = builder.addSolidFill(ln, ownerLineMode);
                Element element2 = builder.addColor(styleci, lineColor, ownerLineMode);
                // 透明度
                if (gtransform > 0 && gtransform <= 100) {
                    builder.addAlpha(element2, (int) gtransform, ownerLineMode);
                }
            }
        }
    }

    private void applyLineFill(Element xmlElement, CellRef range, CellFormat attributes, int fill,
            boolean ownerLineMode) {
        // Fill type 1 writes a solid fill, type 2 writes a gradient from the LeaderResolver
        // source, and any other type writes nothing.
        if (fill == 1) {
            // 色彩引用
            int iftw = CellAttributes3.getIntOrMinusOne612(attributes, range);
            // A non-negative theme index outside owner-line mode writes a scheme colour by name,
            // plus any colour-scheme transforms. Otherwise the RGB border colour is used.
            if (iftw >= 0 && !ownerLineMode) {

                Element element = builder.addSolidFill(xmlElement, ownerLineMode);
                // 主题色
                Element ele = context.addDrawingElement(element, "schemeClr");
                ele.addAttribute("val", FormatUtils.getThemeColorName(iftw));
                // 主题色变换
                ColorScheme scheme = CellAttributes3.getShape612(attributes, range);
                if (scheme != null) {
                    context.getColorWriter().applyColorScheme(scheme, ele);
                }
            } // end if
            else {
                // 边框色
                Color lineColor = CellAttributes3.getColor527(attributes, range, null);
                // 透明度
                float gtransform = LeaderResolver.readFloatPerMille(attributes, range, null);

                // No border colour means no solidFill element, so the line keeps only its other
                // properties.
                if (lineColor != null) {
                    Element styleci = builder.addSolidFill(xmlElement, ownerLineMode);
                    Element ele = builder.addColor(styleci, lineColor, ownerLineMode);
                    // 透明度
                    if (gtransform > 0 && gtransform <= 100) {
                        builder.addAlpha(ele, (int) gtransform, ownerLineMode);
                    }
                }
            } // end else
        }

        // 渐变色
        else if (fill == 2) {
            applyGradientFill(xmlElement, attributes, range, 1, ownerLineMode);
        }
    }

    /**
     * 写出线条填充，然后写出线端样式和连接方式。
     */
    private void applyLineJoin(Element ln, CellRef range, CellFormat attributes, int fill, boolean paragraphMode) {
        // The fill must be written first so it comes before the line-end and join children.
        // Line-end values 0 to 7 map through the preset codec, and other values are skipped.
        applyLineFill(ln, range, attributes, fill, paragraphMode);
        int join = LeaderResolver.readPositiveInt(attributes, range, null);
        if (join >= 0 && join <= 7) {
            String s = presets.getLineEnd(join);
            builder.setLineEnd(ln, s, paragraphMode);
        }
        int cap = LeaderResolver.readIntOrZeroD(attributes, range, null);
        // Values 0, 1 and 2 add a round, bevel or miter child element. Other non-negative values
        // add nothing.
        if (cap >= 0) {
            String s = null;
            if (cap == 0)
                s = "round";
            else if (cap == 1)
                s = "bevel";
            else if (cap == 2)
                s = "miter";
            if (s != null) {
                builder.addNamedElement(ln, s, paragraphMode);
            }
        }
    }

    /** 以非签入模式应用运行级样式 */
    public void applyDefaultRunStyle(Element xmlElement, CellFormat attributes, CellRef range, Relationships relationships) {
        // False disables the raw-attribute fallbacks: the empty effect list, the glow code check
        // and the -527 line branch.
        applyRunStyle(xmlElement, attributes, range, relationships, false);
    }

    public void release() {
        context = null;
        presets = null;
        // The null check lets release run twice without error. The builder is disposed only once,
        // because it is then nulled.
        if (builder != null) {
            builder.dispose();
            builder = null;
        }
    }
}
