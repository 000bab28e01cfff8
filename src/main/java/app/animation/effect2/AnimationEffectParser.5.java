package app.animation.effect2;

import app.export.html.ColorParser;
import app.fileio.uof.ContentLoader;
import animation.effect.AnimationEffect;
import emo.uof.handlers.NameUtils;
import emo.uof.handlers.UofConstants;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.List;

import org.milato.Element;

/**
 * 动画效果解析器。
 *
 * <p>按照 UOF 动画效果的 XML 元素嵌套结构逐层解析，将效果编号及其速度、方向、颜色、
 * 尺寸、角度等参数写入 {@link AnimationEffect}。
 */
public class AnimationEffectParser extends ContentLoader {

    /**
     * 解析效果编号 23–34 的动画效果（翻转时由远及近_6B6E、回旋_6B75、渐入_6B6F、上升_6B76、
     * 伸展_6B70、升起_6B77、缩放_6B72、下降_6B78、压缩_6B74、颜色打字机_6B79、展开_6B6B、
     * 中心旋转_6B7B），未知元素按编号 23 处理。
     */
    private void parseEntranceEffects(Element entranceEffectsElem, AnimationEffect effect)
            throws Exception {
        List allElements = entranceEffectsElem.elements();
        if (allElements == null) {
            return;
        }
        int count = allElements.size();
        // Children are handled in document order and every recognised one overwrites the effect
        // id, so with several children the last one wins. Values such as level3 that an earlier
        // child set are not cleared and carry over to the final effect.
        for (int i = 0; i < count; i++) {
            Element child = (Element) allElements.get(i);
            if (child == null) {
                continue;
            }
            String childName = child.getName();
            if ("翻转时由远及近_6B6E".equals(childName)) {
                effect.setEffectId(23);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("回旋_6B75".equals(childName)) {
                effect.setEffectId(24);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("渐入_6B6F".equals(childName)) {
                effect.setEffectId(25);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("上升_6B76".equals(childName)) {
                effect.setEffectId(26);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("伸展_6B70".equals(childName)) {
                effect.setEffectId(27);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String paramStr = child.attributeValue("方向_6B71");
                if (ColorParser.isNotEmpty(paramStr)) {
                    // Matching ignores case. A direction outside these five values, or an empty
                    // one, leaves level3 as it was.
                    if ("across".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(0);
                    } else if ("from-bottom".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(1);
                    } else if ("from-left".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(2);
                    } else if ("from-right".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(3);
                    } else if ("from-top".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(4);
                    }
                }
            } else if ("升起_6B77".equals(childName)) {
                effect.setEffectId(28);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("缩放_6B72".equals(childName)) {
                effect.setEffectId(29);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String paramStr = child.attributeValue("方向_6B73");
                if (ColorParser.isNotEmpty(paramStr)) {
                    // Matching ignores case. Any value outside these six leaves level3 unchanged.
                    if ("in".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(0);
                    } else if ("in-from-screen-center".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(1);
                    } else if ("in-slightly".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(2);
                    } else if ("out".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(3);
                    } else if ("out-from-screen-bottom".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(4);
                    } else if ("out-slightly".equalsIgnoreCase(paramStr)) {
                        effect.setLevel3(5);
                    }
                }
            } else if ("下降_6B78".equals(childName)) {
                effect.setEffectId(30);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("压缩_6B74".equals(childName)) {
                effect.setEffectId(31);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("颜色打字机_6B79".equals(childName)) {
                effect.setEffectId(32);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("展开_6B6B".equals(childName)) {
                effect.setEffectId(33);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("中心旋转_6B7B".equals(childName)) {
                effect.setEffectId(34);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else {
                // An unknown element still sets id 23 but reads no speed, so any speed applied by
                // an earlier child stays in place.
                effect.setEffectId(23);
            }
        }
    }

    /**
     * 解析效果编号 35–51 的动画效果（弹跳_6B7D、放大_6B89、飞旋_6B7E、浮动_6B8A、光速_6B7F、
     * 滑翔_6B8B、挥鞭式_6B80、挥舞_6B8C、空翻_6B81、螺旋飞入_6B8D、曲线向上_6B82、投掷_6B8E、
     * 玩具风车_6B83、线形_6B8F、旋转_6B84、折叠_6B90、字幕式_6B87），未知元素按编号 35 处理。
     */
    private void parseMotionEffects(Element motionEffectsElem, AnimationEffect effect)
            throws Exception {
        List allElements = motionEffectsElem.elements();
        if (allElements == null) {
            return;
        }
        int count = allElements.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) allElements.get(i);
            if (child == null) {
                continue;
            }
            String childName = child.getName();
            if ("弹跳_6B7D".equals(childName)) {
                // Motion effects use ids 35–51, continuing after the entrance ids 23–34.
                effect.setEffectId(35);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("放大_6B89".equals(childName)) {
                effect.setEffectId(36);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("飞旋_6B7E".equals(childName)) {
                effect.setEffectId(37);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("浮动_6B8A".equals(childName)) {
                effect.setEffectId(38);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("光速_6B7F".equals(childName)) {
                effect.setEffectId(39);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("滑翔_6B8B".equals(childName)) {
                effect.setEffectId(40);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("挥鞭式_6B80".equals(childName)) {
                effect.setEffectId(41);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("挥舞_6B8C".equals(childName)) {
                effect.setEffectId(42);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("空翻_6B81".equals(childName)) {
                effect.setEffectId(43);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("螺旋飞入_6B8D".equals(childName)) {
                effect.setEffectId(44);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("曲线向上_6B82".equals(childName)) {
                effect.setEffectId(45);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("投掷_6B8E".equals(childName)) {
                effect.setEffectId(46);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("玩具风车_6B83".equals(childName)) {
                effect.setEffectId(47);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("线形_6B8F".equals(childName)) {
                effect.setEffectId(48);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("旋转_6B84".equals(childName)) {
                effect.setEffectId(49);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String rotateDir = child.attributeValue("方向_6B45");
                // Unlike the other direction attributes, a missing or unrecognised value here
                // resets level3 to 0. Only "vertical" gives 1.
                if ("vertical".equalsIgnoreCase(rotateDir)) {
                    effect.setLevel3(1);
                } else {
                    effect.setLevel3(0);
                }
            } else if ("折叠_6B90".equals(childName)) {
                effect.setEffectId(50);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("字幕式_6B87".equals(childName)) {
                effect.setEffectId(51);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else {
                // An unknown motion element falls back to id 35 and reads no speed.
                effect.setEffectId(35);
            }
        }
    }

    /**
     * 解析效果类（基本型_6C19、细微型_6C20、温和型_6C21、华丽型_6C22）。
     */
    private void parseEffectCategory(Element effectClassElem, AnimationEffect effect)
            throws Exception {
        List allElements = effectClassElem.elements();
        if (allElements == null) {
            return;
        }
        int count = allElements.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) allElements.get(i);
            if (child == null) {
                continue;
            }
            String childName = child.getName();
            // Each category child is passed to its own parser. Child names outside the four
            // categories are skipped without setting any effect id, unlike the per-effect parsers,
            // which fall back to a default id.
            if ("基本型_6C19".equals(childName)) {
                parseBasicEffects(child, effect);
            } else if ("细微型_6C20".equals(childName)) {
                parseSubtleEffects(child, effect);
            } else if ("温和型_6C21".equals(childName)) {
                parseModerateEffects(child, effect);
            } else if ("华丽型_6C22".equals(childName)) {
                applyEmphasis(child, effect);
            }
        }
    }

    /**
     * 解析基本效果（更改填充颜色_6B9F、更改线条颜色_6B94、更改字号_6BA0、更改字体_6B99、
     * 更改字体颜色_6BA2、更改字形_6B96、透明_6BA3、陀螺旋_6B9B、缩放_6B72）。
     */
    private void parseBasicEffects(Element basicEffectsElem, AnimationEffect effect)
            throws Exception {
        List allElements = basicEffectsElem.elements();
        if (allElements == null) {
            return;
        }
        int count = allElements.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) allElements.get(i);
            if (child == null) {
                continue;
            }
            String childName = child.getName();
            if ("缩放_6B72".equals(childName)) {
                effect.setEffectId(0);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String scaleDir = child.attributeValue("方向_6B91");
                if (ColorParser.isNotEmpty(scaleDir)) {
                    if ("horizontal".equalsIgnoreCase(scaleDir)) {
                        // The scale direction is stored in colorMode: horizontal is 0, vertical is
                        // 1 and both is 2. Other values leave colorMode unchanged.
                        effect.setColorMode(0);
                    } else if ("vertical".equalsIgnoreCase(scaleDir)) {
                        effect.setColorMode(1);
                    } else if ("both".equalsIgnoreCase(scaleDir)) {
                        effect.setColorMode(2);
                    }
                }
                String scalePreset = child.attributeValue("预定义尺寸_6B92");
                if (ColorParser.isNotEmpty(scalePreset)) {
                    // A preset size takes precedence: the custom size is read only when the preset
                    // attribute is absent or empty. A preset that matches none of the four entries
                    // sets nothing, and the custom size is then not consulted either. Here
                    // opacityScale holds the scale factor, not an opacity.
                    if (UofConstants.PRESET_SIZES[0].equalsIgnoreCase(scalePreset)) {
                        effect.setFillType(0);
                        effect.setOpacityScale(0.25F);
                    } else if (UofConstants.PRESET_SIZES[1].equalsIgnoreCase(scalePreset)) {
                        effect.setFillType(1);
                        effect.setOpacityScale(0.5F);
                    } else if (UofConstants.PRESET_SIZES[2].equalsIgnoreCase(scalePreset)) {
                        effect.setFillType(2);
                        effect.setOpacityScale(1.5F);
                    } else if (UofConstants.PRESET_SIZES[3].equalsIgnoreCase(scalePreset)) {
                        effect.setFillType(3);
                        effect.setOpacityScale(4.0F);
                    }
                } else {
                    String customScale = child.attributeValue("自定义尺寸_6B93");
                    if (ColorParser.isNotEmpty(customScale)) {
                        // A fillType of -1 marks a custom size, as opposed to the preset indexes
                        // 0–3.
                        effect.setFillType(-1);
                        // The custom scale is rounded half-up (rounding mode 4) to two decimals of
                        // its percentage, so four decimals of the factor survive. For example,
                        // 0.33333 becomes 33.333, then 33.33, then 0.3333.
                        float scaleVal = NameUtils.parseFloat(customScale, 1.5F);
                        // 按百分比保留两位小数
                        effect.setOpacityScale(
                                new BigDecimal(scaleVal * 100.0F)
                                        .setScale(2, 4)
                                        .floatValue()
                                / 100.0F);
                    }
                }
            } else if ("更改填充颜色_6B9F".equals(childName)) {
                effect.setEffectId(1);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String colorStr = child.attributeValue("颜色_6B95");
                if (ColorParser.isNotEmpty(colorStr)) {
                    Color color = NameUtils.parseColor(colorStr);
                    if (color != null) {
                        // getRGB packs alpha into the top byte, so opaque red is stored as
                        // 0xFFFF0000, which is -65536 as an int. When parseColor returns null, the
                        // strokeId from before is kept.
                        effect.setStrokeId(color.getRGB());
                    }
                }
            } else if ("更改线条颜色_6B94".equals(childName)) {
                effect.setEffectId(2);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String colorStr = child.attributeValue("颜色_6B95");
                if (ColorParser.isNotEmpty(colorStr)) {
                    Color color = NameUtils.parseColor(colorStr);
                    if (color != null) {
                        // The line colour is written to the same strokeId as the fill colour, so
                        // only the effect id (1 or 2) tells the two apart.
                        effect.setStrokeId(color.getRGB());
                    }
                }
            } else if ("更改字号_6BA0".equals(childName)) {
                effect.setEffectId(3);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String fontSizeStr = child.attributeValue("预定义尺寸_6B92");
                if (ColorParser.isNotEmpty(fontSizeStr)) {
                    if (UofConstants.PRESET_SIZES[0].equalsIgnoreCase(fontSizeStr)) {
                        effect.setFillType(0);
                    } else if (UofConstants.PRESET_SIZES[1].equalsIgnoreCase(fontSizeStr)) {
                        effect.setFillType(1);
                    } else if (UofConstants.PRESET_SIZES[2].equalsIgnoreCase(fontSizeStr)) {
                        effect.setFillType(2);
                    } else if (UofConstants.PRESET_SIZES[3].equalsIgnoreCase(fontSizeStr)) {
                        effect.setFillType(3);
                    }
                } else {
                    String customSize = child.attributeValue("自定义尺寸_6B93");
                    if (ColorParser.isNotEmpty(customSize)) {
                        // Unlike the custom scale above, the custom font size is stored unrounded
                        // and fillType is not set to -1. Any fillType left by an earlier child
                        // therefore remains.
                        effect.setOpacityScale(NameUtils.parseFloat(customSize, 1.5F));
                    }
                }
            } else if ("更改字体_6B99".equals(childName)) {
                // This effect reads no speed attribute, and the font name is stored in the text
                // field.
                effect.setEffectId(4);
                String fontName = child.attributeValue("字体_6B9A");
                if (ColorParser.isNotEmpty(fontName)) {
                    effect.setText(fontName);
                }
            } else if ("更改字体颜色_6BA2".equals(childName)) {
                effect.setEffectId(5);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String colorStr = child.attributeValue("颜色_6B95");
                if (ColorParser.isNotEmpty(colorStr)) {
                    Color color = NameUtils.parseColor(colorStr);
                    if (color != null) {
                        effect.setStrokeId(color.getRGB());
                    }
                }
            } else if ("更改字形_6B96".equals(childName)) {
                effect.setEffectId(6);
                String fontStyle = child.attributeValue("字形_6B97");
                if (ColorParser.isNotEmpty(fontStyle)) {
                    applyFontStyle(fontStyle, effect);
                }
                String periodStr = child.attributeValue("期间_6B98");
                if (ColorParser.isNotEmpty(periodStr)) {
                    // The period value is stored in speedMode and is written only when the
                    // attribute is non-empty, so an earlier speedMode survives otherwise.
                    effect.setSpeedMode(parseRepeatCount(periodStr));
                }
            } else if ("透明_6BA3".equals(childName)) {
                effect.setEffectId(7);
                String trPreset = child.attributeValue("预定义透明度_6BA4");
                if (ColorParser.isNotEmpty(trPreset)) {
                    // The comparison is exact, so a value such as "25%" or " 25" matches nothing
                    // and leaves fillType unchanged. Transparency presets set only fillType, never
                    // opacityScale.
                    if ("25".equals(trPreset)) {
                        effect.setFillType(0);
                    } else if ("50".equals(trPreset)) {
                        effect.setFillType(1);
                    } else if ("75".equals(trPreset)) {
                        effect.setFillType(2);
                    } else if ("100".equals(trPreset)) {
                        effect.setFillType(3);
                    }
                } else {
                    String customTr = child.attributeValue("自定义透明度_6BA5");
                    if (ColorParser.isNotEmpty(customTr)) {
                        // The custom transparency is read only when the preset is absent or empty,
                        // and it is stored unrounded in opacityScale.
                        effect.setOpacityScale(NameUtils.parseFloat(customTr, 0.5F));
                    }
                }
                String periodStr = child.attributeValue("期间_6BA6");
                if (ColorParser.isNotEmpty(periodStr)) {
                    // As with the font style effect, the period goes into speedMode only when it
                    // is present.
                    effect.setSpeedMode(parseRepeatCount(periodStr));
                }
            } else if ("陀螺旋_6B9B".equals(childName)) {
                effect.setEffectId(8);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String clockwiseStr = child.attributeValue("是否顺时针方向_6B9C");
                // Only the literal "false", in any case, selects groupId 1. A missing or any other
                // value gives 0.
                if ("false".equalsIgnoreCase(clockwiseStr)) {
                    effect.setGroupId(1);
                } else {
                    effect.setGroupId(0);
                }
                String angleStr = child.attributeValue("预定义角度_6B9D");
                if (ColorParser.isNotEmpty(angleStr)) {
                    // opacityScale is reused here to hold the spin angle in degrees.
                    if ("quarter-spin".equalsIgnoreCase(angleStr)) {
                        effect.setFillType(0);
                        effect.setOpacityScale(90.0F);
                    } else if ("half-spin".equalsIgnoreCase(angleStr)) {
                        effect.setFillType(1);
                        effect.setOpacityScale(180.0F);
                    } else if ("full-spin".equalsIgnoreCase(angleStr)) {
                        effect.setFillType(2);
                        effect.setOpacityScale(360.0F);
                    } else if ("two-spins".equalsIgnoreCase(angleStr)) {
                        effect.setFillType(3);
                        effect.setOpacityScale(720.0F);
                    } else {
                        // An unrecognised preset angle falls back to a full spin of 360 degrees
                        // instead of leaving the values unchanged. This differs from the other
                        // preset lists in this class.
                        effect.setFillType(2);
                        effect.setOpacityScale(360.0F);
                    }
                } else {
                    String customAngle = child.attributeValue("自定义角度_6B9E");
                    if (ColorParser.isNotEmpty(customAngle)) {
                        // As with the custom scale, -1 marks a custom angle. The parsed value is
                        // stored without rounding.
                        effect.setFillType(-1);
                        effect.setOpacityScale(NameUtils.parseFloat(customAngle, 1.5F));
                    }
                }
            } else {
                // An unknown basic effect gets id 0 and reads no speed or parameters.
                effect.setEffectId(0);
            }
        }
    }

    /**
     * 解析细微效果（变淡_6BA7、补色_6BAE、补色2_6BA8、不饱和_6BAF、彩色波纹_6BA9、
     * 垂直突出显示_6BB0、对比色_6BAA、忽明忽暗_6BB2、混色_6BAB、加粗闪烁_6BB3、
     * 加深_6BAC、添加下划线_6BB4、着色_6BAD）。
     */
    private void parseSubtleEffects(Element subtleEffectsElem, AnimationEffect effect)
            throws Exception {
        List allElements = subtleEffectsElem.elements();
        if (allElements == null) {
            return;
        }
        int count = allElements.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) allElements.get(i);
            if (child == null) {
                continue;
            }
            String childName = child.getName();
            if ("变淡_6BA7".equals(childName)) {
                // Subtle effects use ids 9–21, following the basic ids 0–8.
                effect.setEffectId(9);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("补色_6BAE".equals(childName)) {
                effect.setEffectId(10);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("补色2_6BA8".equals(childName)) {
                effect.setEffectId(11);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("不饱和_6BAF".equals(childName)) {
                effect.setEffectId(12);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("彩色波纹_6BA9".equals(childName)) {
                effect.setEffectId(13);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String colorStr = child.attributeValue("颜色_6B95");
                if (ColorParser.isNotEmpty(colorStr)) {
                    Color color = NameUtils.parseColor(colorStr);
                    if (color != null) {
                        effect.setStrokeId(color.getRGB());
                    }
                }
            } else if ("垂直突出显示_6BB0".equals(childName)) {
                effect.setEffectId(14);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String colorStr = child.attributeValue("颜色_6B95");
                if (ColorParser.isNotEmpty(colorStr)) {
                    Color color = NameUtils.parseColor(colorStr);
                    if (color != null) {
                        effect.setStrokeId(color.getRGB());
                    }
                }
            } else if ("对比色_6BAA".equals(childName)) {
                effect.setEffectId(15);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("忽明忽暗_6BB2".equals(childName)) {
                effect.setEffectId(16);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("混色_6BAB".equals(childName)) {
                effect.setEffectId(17);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String colorStr = child.attributeValue("颜色_6B95");
                if (ColorParser.isNotEmpty(colorStr)) {
                    Color color = NameUtils.parseColor(colorStr);
                    if (color != null) {
                        effect.setStrokeId(color.getRGB());
                    }
                }
            } else if ("加粗闪烁_6BB3".equals(childName)) {
                effect.setEffectId(18);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("加深_6BAC".equals(childName)) {
                effect.setEffectId(19);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("添加下划线_6BB4".equals(childName)) {
                effect.setEffectId(20);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else if ("着色_6BAD".equals(childName)) {
                effect.setEffectId(21);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String colorStr = child.attributeValue("颜色_6B95");
                if (ColorParser.isNotEmpty(colorStr)) {
                    Color color = NameUtils.parseColor(colorStr);
                    if (color != null) {
                        effect.setStrokeId(color.getRGB());
                    }
                }
            } else {
                // An unknown subtle effect falls back to id 9 and reads no speed.
                effect.setEffectId(9);
            }
        }
    }

    /**
     * 解析温和效果（彩色延伸_6BB5、跷跷板_6BB7、闪动_6BB6、闪现_6BB8）。
     */
    private void parseModerateEffects(Element moderateEffectsElem, AnimationEffect effect)
            throws Exception {
        List allElements = moderateEffectsElem.elements();
        if (allElements == null) {
            return;
        }
        int count = allElements.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) allElements.get(i);
            if (child == null) {
                continue;
            }
            String childName = child.getName();
            if ("彩色延伸_6BB5".equals(childName)) {
                // Ids 22–25 here overlap ids 23–25 set by parseEntranceEffects. An id therefore
                // does not identify the effect unless it is known which parser set it.
                effect.setEffectId(22);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String colorStr = child.attributeValue("颜色_6B95");
                if (ColorParser.isNotEmpty(colorStr)) {
                    Color color = NameUtils.parseColor(colorStr);
                    if (color != null) {
                        effect.setStrokeId(color.getRGB());
                    }
                }
            } else if ("跷跷板_6BB7".equals(childName)) {
                effect.setEffectId(23);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String colorStr = child.attributeValue("颜色_6B95");
                if (ColorParser.isNotEmpty(colorStr)) {
                    Color color = NameUtils.parseColor(colorStr);
                    if (color != null) {
                        effect.setStrokeId(color.getRGB());
                    }
                }
            } else if ("闪动_6BB6".equals(childName)) {
                effect.setEffectId(24);
                applySpeed(child.attributeValue("速度_6B44"), effect);
                String colorStr = child.attributeValue("颜色_6B95");
                if (ColorParser.isNotEmpty(colorStr)) {
                    Color color = NameUtils.parseColor(colorStr);
                    if (color != null) {
                        effect.setStrokeId(color.getRGB());
                    }
                }
            } else if ("闪现_6BB8".equals(childName)) {
                effect.setEffectId(25);
                applySpeed(child.attributeValue("速度_6B44"), effect);
            } else {
                // An unknown moderate effect falls back to id 22 and reads no speed.
                effect.setEffectId(22);
            }
        }
    }

}
