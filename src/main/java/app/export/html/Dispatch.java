package app.export.html;

import app.chart.style2.ChartStyle;
import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.AttributeSet;

import app.attrs.AttributeSet2;
import app.style2.AttrStyleManager;
import tools.core.model.values.DefaultValues;

/**
 * Maps CSS and mso- attributes onto AttrStyleManager style data: header and footer values,
 * borders, padding and shading.
 */
public class Dispatch {
    private Hashtable attributeMap = new Hashtable<>();

    private AttrStyleManager styleWriter;

    protected boolean compatMode;

    /**
     * 存储文档页眉、页脚信息的List.
     */
    protected Vector list;

    /**
     * 控制词。
     */
    protected String elementName;

    /**
     * 临时的边框风格索引。
     */
    private int borderStyleIndex;
    /**
     * 临时边框颜色。
     */
    private Color borderColor;
    /**
     * 临时边框宽度。
     */
    private float borderWidth;

    /**
     * 设置文档页眉、页脚信息。
     *
     * @param attrs    <code>AttributeSet</code>类型对象，
     *                 页眉、页脚相关属性的集合。
     * @param position 段落索引。
     */
    private void setHeaderFooter(AttributeSet attrs, int position) {
        // Position is 1-based; zero or a negative value is ignored.
        if (position <= 0)
            return;

        // Slots: 0 header, 1 footer, 2 even header, 3 even footer, 4 first header, 5 first footer.
        // An absent attribute leaves its slot at 0.
        int[] arr = new int[6];

        if (list == null) {
            list = new Vector(position);
        }
        // The list grows to at least position entries, padded with null, and never shrinks.
        // Example: position 3 on an empty list gives size 3, with index 2 filled and indices 0 and
        // 1 left null.
        if (list.size() < position) {
            list.setSize(position);
        }
        String val = (String) attrs.getAttribute("mso-header");
        if (ColorParser.hasText(val)) {
            arr[0] = ColorParser.toInt(val);
            // Only the header value is kept in elementName.
            elementName = val;
        }
        val = (String) attrs.getAttribute("mso-footer");
        if (ColorParser.hasText(val)) {
            arr[1] = ColorParser.toInt(val);
        }
        val = (String) attrs.getAttribute("mso-even-header");
        if (ColorParser.hasText(val)) {
            arr[2] = ColorParser.toInt(val);
        }
        val = (String) attrs.getAttribute("mso-even-footer");
        if (ColorParser.hasText(val)) {
            arr[3] = ColorParser.toInt(val);
        }
        val = (String) attrs.getAttribute("mso-first-header");
        if (ColorParser.hasText(val)) {
            arr[4] = ColorParser.toInt(val);
        }
        val = (String) attrs.getAttribute("mso-first-footer");
        if (ColorParser.hasText(val)) {
            arr[5] = ColorParser.toInt(val);
        }
        // Replaces any array stored earlier for this position.
        list.set(position - 1, arr);
    }

    /**
     * 设置边框和值。
     *
     * @param attrs <code>AttributeSet</code>类对象。
     * @param style 要设置边框的样式。
     */
    private void applyBorders(AttributeSet attrs, AttributeSet2 style) {

        short[] boxData = styleWriter.getBox(style);
        String val;
        boolean shadow = false;
        boolean topBorder = false, leftBorder = false;
        boolean bottomBorder = false, rightBorder = false;
        // These fields are scratch output of parseBorder. It overwrites them from the tokens it
        // finds, and falls back to the color and width attributes only while the color is null and
        // the width is not positive. They must therefore be cleared before each border is parsed,
        // or one side's values carry into the next.
        borderStyleIndex = -1;
        borderColor = null;
        borderWidth = -1;

        val = (String) attrs.getAttribute("mso-border-shadow");
        if (ColorParser.hasText(val)) {
            boxData = styleWriter.setShadow(boxData, true);
            shadow = true;
        }

        val = (String) attrs.getAttribute("mso-border-alt");
        if (ColorParser.hasText(val)) {
            // mso-border-alt takes precedence over the plain border attribute. It gives all four
            // sides one value and sets all four flags, so padding applies to every side. The
            // fields are not cleared after this branch, so a per-side attribute parsed below
            // starts from these values.
            parseBorder(val, attrs, shadow, 0, false);
            short[] boldStyle = styleWriter.setBorderStyle(borderStyleIndex, null);
            short[] thickness = styleWriter.setBorderWidth(borderWidth, boldStyle);
            short[] colorData = styleWriter.setBorderColor(borderColor, thickness);

            styleWriter.setTopBorder(style, colorData);
            styleWriter.setLeftBorder(style, colorData);

            // bottom and right borders take the shadow variant of the style
            int shadowStyleIndex = ChartStyle.mirrorType(1, borderStyleIndex);
            // The shadow variant is used for bottom and right only when it differs from the base
            // style. colorData is cloned first because the same array was already handed to
            // setTopBorder and setLeftBorder.
            if (shadow && borderStyleIndex != shadowStyleIndex) {
                short[] boxData2 = colorData.clone();
                colorData = styleWriter.setBorderStyle(shadowStyleIndex, boxData2);
            }

            styleWriter.setBottomBorder(style, colorData);
            styleWriter.setRightBorder(style, colorData);
            topBorder = leftBorder = true;
            bottomBorder = rightBorder = true;
        } else {
            val = (String) attrs.getAttribute("border");
            if (ColorParser.hasText(val)) {
                parseBorder(val, attrs, shadow, 0, false);
                short[] boldStyle = styleWriter.setBorderStyle(borderStyleIndex, null);
                short[] thickness = styleWriter.setBorderWidth(borderWidth, boldStyle);
                short[] colorData = styleWriter.setBorderColor(borderColor, thickness);

                // per-side border styles: top, right, bottom, left
                val = (String) attrs.getAttribute("border-style");
                String[] borderStyles = ColorParser.splitValues(val);
                int styleIndex;
                short[] boxData2;
                // Four values are taken in CSS order: top, right, bottom, left. A "none" entry
                // gives that side NO_BORDER. Any other count, or a null result, gives all four
                // sides the same border.
                if ((borderStyles != null) && (borderStyles.length == 4)) {
                    if ("none".equals(borderStyles[0])) {
                        styleWriter.setTopBorder(style, DefaultValues.NO_BORDER);
                    } else {
                        styleIndex = this.parseBorderStyle(borderStyles[0]);
                        boxData2 = colorData.clone();
                        // The return value is discarded and boxData2 is used afterwards, so this
                        // relies on setBorderStyle writing the style into the array it is given.
                        // Each side clones colorData so no two sides share one array.
                        styleWriter.setBorderStyle(styleIndex, boxData2);
                        styleWriter.setTopBorder(style, boxData2);
                    }

                    if ("none".equals(borderStyles[1])) {
                        styleWriter.setRightBorder(style, DefaultValues.NO_BORDER);
                    } else {
                        styleIndex = this.parseBorderStyle(borderStyles[1]);
                        boxData2 = colorData.clone();
                        styleWriter.setBorderStyle(styleIndex, boxData2);
                        styleWriter.setRightBorder(style, boxData2);
                    }

                    if ("none".equals(borderStyles[2])) {
                        styleWriter.setBottomBorder(style, DefaultValues.NO_BORDER);
                    } else {
                        styleIndex = this.parseBorderStyle(borderStyles[2]);
                        boxData2 = colorData.clone();
                        styleWriter.setBorderStyle(styleIndex, boxData2);
                        styleWriter.setBottomBorder(style, boxData2);
                    }

                    if ("none".equals(borderStyles[3])) {
                        styleWriter.setLeftBorder(style, DefaultValues.NO_BORDER);
                    } else {
                        styleIndex = this.parseBorderStyle(borderStyles[3]);
                        boxData2 = colorData.clone();
                        styleWriter.setBorderStyle(styleIndex, boxData2);
                        styleWriter.setLeftBorder(style, boxData2);
                    }
                } else {
                    styleWriter.setTopBorder(style, colorData);
                    styleWriter.setLeftBorder(style, colorData);
                    styleWriter.setBottomBorder(style, colorData);
                    styleWriter.setRightBorder(style, colorData);
                }

                // Cleared so the per-side attributes below parse from a clean state.
                borderStyleIndex = -1;
                borderWidth = -1;
                borderColor = null;
            }
        }

        // Each side prefers its mso-...-alt attribute over the plain CSS one. The side flag
        // records that the side got a border, and later decides whether its padding is applied.
        val = (String) attrs.getAttribute("mso-border-top-alt");
        if (ColorParser.hasText(val)) {
            parseBorder(val, attrs, shadow, 0, false);
            short[] boldStyle = styleWriter.setBorderStyle(borderStyleIndex, null);
            short[] thickness = styleWriter.setBorderWidth(borderWidth, boldStyle);
            short[] colorData = styleWriter.setBorderColor(borderColor, thickness);

            styleWriter.setTopBorder(style, colorData);
            borderStyleIndex = -1;
            borderWidth = -1;
            borderColor = null;
            topBorder = true;
        } else {
            val = (String) attrs.getAttribute("border-top");
            if (ColorParser.hasText(val)) {
                parseBorder(val, attrs, shadow, 0, false);
                short[] boldStyle = styleWriter.setBorderStyle(borderStyleIndex, null);
                short[] thickness = styleWriter.setBorderWidth(borderWidth, boldStyle);
                short[] colorData = styleWriter.setBorderColor(borderColor, thickness);

                styleWriter.setTopBorder(style, colorData);
                borderStyleIndex = -1;
                borderWidth = -1;
                borderColor = null;
                topBorder = true;
            }
        }

        val = (String) attrs.getAttribute("mso-border-left-alt");
        if (ColorParser.hasText(val)) {
            parseBorder(val, attrs, shadow, 0, false);
            short[] boldStyle = styleWriter.setBorderStyle(borderStyleIndex, null);
            short[] thickness = styleWriter.setBorderWidth(borderWidth, boldStyle);
            short[] colorData = styleWriter.setBorderColor(borderColor, thickness);

            styleWriter.setLeftBorder(style, colorData);
            borderStyleIndex = -1;
            borderWidth = -1;
            borderColor = null;
            leftBorder = true;
        } else {
            val = (String) attrs.getAttribute("border-left");
            if (ColorParser.hasText(val)) {
                parseBorder(val, attrs, shadow, 0, false);
                short[] boldStyle = styleWriter.setBorderStyle(borderStyleIndex, null);
                short[] thickness = styleWriter.setBorderWidth(borderWidth, boldStyle);
                short[] colorData = styleWriter.setBorderColor(borderColor, thickness);

                styleWriter.setLeftBorder(style, colorData);
                borderStyleIndex = -1;
                borderWidth = -1;
                borderColor = null;
                leftBorder = true;
            }
        }

        val = (String) attrs.getAttribute("mso-border-bottom-alt");
        if (ColorParser.hasText(val)) {
            parseBorder(val, attrs, shadow, 0, false);
            short[] boldStyle = styleWriter.setBorderStyle(borderStyleIndex, null);
            short[] thickness = styleWriter.setBorderWidth(borderWidth, boldStyle);
            short[] colorData = styleWriter.setBorderColor(borderColor, thickness);

            styleWriter.setBottomBorder(style, colorData);
            borderStyleIndex = -1;
            borderWidth = -1;
            borderColor = null;
            bottomBorder = true;
        } else {
            val = (String) attrs.getAttribute("border-bottom");
            if (ColorParser.hasText(val)) {
                parseBorder(val, attrs, shadow, 0, false);
                short[] boldStyle = styleWriter.setBorderStyle(borderStyleIndex, null);
                short[] thickness = styleWriter.setBorderWidth(borderWidth, boldStyle);
                short[] colorData = styleWriter.setBorderColor(borderColor, thickness);

                styleWriter.setBottomBorder(style, colorData);
                borderStyleIndex = -1;
                borderWidth = -1;
                borderColor = null;
                bottomBorder = true;
            }
        }

        val = (String) attrs.getAttribute("mso-border-right-alt");
        if (ColorParser.hasText(val)) {
            parseBorder(val, attrs, shadow, 0, false);
            short[] boldStyle = styleWriter.setBorderStyle(borderStyleIndex, null);
            short[] thickness = styleWriter.setBorderWidth(borderWidth, boldStyle);
            short[] colorData = styleWriter.setBorderColor(borderColor, thickness);

            styleWriter.setRightBorder(style, colorData);
            borderStyleIndex = -1;
            borderWidth = -1;
            borderColor = null;
            rightBorder = true;
        } else {
            val = (String) attrs.getAttribute("border-right");
            if (ColorParser.hasText(val)) {
                parseBorder(val, attrs, shadow, 0, false);
                short[] boldStyle = styleWriter.setBorderStyle(borderStyleIndex, null);
                short[] thickness = styleWriter.setBorderWidth(borderWidth, boldStyle);
                short[] colorData = styleWriter.setBorderColor(borderColor, thickness);

                styleWriter.setRightBorder(style, colorData);
                borderStyleIndex = -1;
                borderWidth = -1;
                borderColor = null;
                rightBorder = true;
            }
        }

        val = (String) attrs.getAttribute("mso-border-between");
        if (ColorParser.hasText(val)) {
            // between is 1 here. Only -1 makes parseBorder skip style tokens, and no call in this
            // class passes -1.
            parseBorder(val, attrs, shadow, 1, false);
            short[] boldStyle = styleWriter.setBorderStyle(borderStyleIndex, null);
            short[] thickness = styleWriter.setBorderWidth(borderWidth, boldStyle);
            short[] colorData = styleWriter.setBorderColor(borderColor, thickness);

            styleWriter.setBetweenBorder(style, colorData);
            borderStyleIndex = -1;
            borderWidth = -1;
            borderColor = null;
        }

        // process padding
        val = (String) attrs.getAttribute("mso-padding-alt");
        if (ColorParser.hasText(val)) {
            float[] padding = ColorParser.parseFloats(val);
            // Padding holds four values in top, right, bottom, left order. Each value is applied
            // only to a side flagged above, so a side without a border keeps its earlier padding.
            // Any other count leaves boxData unchanged.
            if ((padding != null) && (padding.length == 4)) {
                if (topBorder) {
                    boxData = styleWriter.setTopPadding(boxData,
                            padding[0]);
                }
                if (rightBorder) {
                    boxData = styleWriter.setRightPadding(boxData,
                            padding[1]);
                }
                if (bottomBorder) {
                    boxData = styleWriter.setBottomPadding(boxData,
                            padding[2]);
                }
                if (leftBorder) {
                    boxData = styleWriter.setLeftPadding(boxData,
                            padding[3]);
                }
            }
        } else {
            // Without mso-padding-alt, the box is read again from the style stored at this style's
            // index, replacing the local boxData.
            boxData = styleWriter.getBox(
                    getStyleAt(styleWriter.getStyleIndex(style)));
        }

        styleWriter.setBox(style, boxData);
    }

    /**
     * 应用背景(底纹)。
     *
     * @param attrs        <code>AttributeSet</code>对象。
     * @param style        要设置背景的样式。
     * @param isCell       是否是单元格。
     * @param hasCellAttrs 为真且是单元格时忽略background属性。
     * @param removeQuote  是否需要去掉前面字符标记。
     */
    public void applyBackground(AttributeSet attrs, AttributeSet2 style, boolean isCell, boolean hasCellAttrs, boolean removeQuote) {
        int pattern = 0;
        Color bgColor = null;
        Color patternColor = null;
        boolean hasPattern = false;
        String background;

        background = (String) attrs.getAttribute("background");
        // The background attribute is skipped for a cell that has its own cell attributes.
        if ((!isCell || !hasCellAttrs) && ColorParser.hasText(background)) {
            if (removeQuote) {
                background = stripMarker(background);
            }
            hasPattern = true;
            // "transparent" still marks shading as present but sets a null color, so it clears any
            // color.
            if (!"transparent".equalsIgnoreCase(background)) {
                bgColor = ColorParser.parseColor(background);
            } else {
                bgColor = null;
            }
        }

        // Later attributes override earlier ones: background, then background-color, with
        // mso-shading winning.
        background = (String) attrs.getAttribute("background-color");
        if (ColorParser.hasText(background)) {
            hasPattern = true;
            bgColor = ColorParser.parseColor(background);
        }

        background = (String) attrs.getAttribute("mso-shading");
        if (ColorParser.hasText(background)) {
            if (removeQuote) {
                background = this.stripMarker(background);
            }
            hasPattern = true;
            // "windowtext" on mso-shading likewise gives a null background color.
            if (!"windowtext".equalsIgnoreCase(background)) {
                bgColor = ColorParser.parseColor(background);
            } else {
                bgColor = null;
            }
        }

        background = (String) attrs.getAttribute("mso-pattern");
        if (ColorParser.hasText(background)) {
            if (removeQuote) {
                background = this.stripMarker(background);
            }
            String[] patterns = ColorParser.splitValues(background);
            if (patterns.length > 0) {
                pattern = this.patternIndex(patterns[0]);
                // A pattern name alone sets the index but does not make shading be written.
                // Shading is written only when a second value (the pattern color) is present or an
                // earlier attribute set hasPattern.
                if (patterns.length > 1) {
                    hasPattern = true;
                    patternColor = ColorParser.parseColor(patterns[1]);
                }
            }
        }
        if (hasPattern) {
            // A new attribute array is started from null, then background color and pattern are
            // chained onto it.
            short[] attributes = styleWriter.setPatternColor(patternColor, null);
            attributes = styleWriter.setBackgroundColor(bgColor, attributes);
            attributes = styleWriter.setPattern(pattern, attributes);
            if (isCell) {
                styleWriter.setCellShading(style, attributes);
            } else {
                styleWriter.setShading(style, attributes);
            }
        }
    }


    /**
     * 将WORD支持的图案样式转换为CDM中的类型。
     *
     * @param pattern String,WORD支持的图案样式。
     * @return 图案样式。
     */
    public int patternIndex(String pattern) {
        int patIdx = 0;

        // Branches are prefix tests tried in order, so a longer name must come before any shorter
        // name that is its prefix. "gray-55" and "gray-50" sit above "gray-5" for this reason;
        // moved below it, both would return 2. An unmatched name returns 0.
        if (pattern.startsWith("solid"))
            patIdx = 1;
        else if (pattern.startsWith("gray-55"))
            patIdx = 14;
        else if (pattern.startsWith("gray-50"))
            patIdx = 13;
        else if (pattern.startsWith("gray-5"))
            patIdx = 2;
        else if (pattern.startsWith("gray-10"))
            patIdx = 3;
        else if (pattern.startsWith("gray-125"))
            patIdx = 4;
        else if (pattern.startsWith("gray-15"))
            patIdx = 5;
        else if (pattern.startsWith("gray-20"))
            patIdx = 6;
        else if (pattern.startsWith("gray-25"))
            patIdx = 7;
        else if (pattern.startsWith("gray-30"))
            patIdx = 8;
        else if (pattern.startsWith("gray-35"))
            patIdx = 9;
        else if (pattern.startsWith("gray-375"))
            patIdx = 10;
        else if (pattern.startsWith("gray-40"))
            patIdx = 11;
        else if (pattern.startsWith("gray-45"))
            patIdx = 12;
        else if (pattern.startsWith("gray-60"))
            patIdx = 15; // 60%灰色
        else if (pattern.startsWith("gray-625"))
            patIdx = 16;
        else if (pattern.startsWith("gray-65"))
            patIdx = 17;
        else if (pattern.startsWith("gray-70"))
            patIdx = 18;
        else if (pattern.startsWith("gray-75"))
            patIdx = 19;
        else if (pattern.startsWith("gray-80"))
            patIdx = 20;
        else if (pattern.startsWith("gray-85"))
            patIdx = 21;
        else if (pattern.startsWith("gray-875"))
            patIdx = 22;
        else if (pattern.startsWith("gray-90"))
            patIdx = 23;
        else if (pattern.startsWith("gray-95"))
            patIdx = 24; // 95%灰色
        else if (pattern.startsWith("horz-stripe"))
            patIdx = 36; // 水平条纹
        else if (pattern.startsWith("vert-stripe"))
            patIdx = 35; // 垂直条纹
        else if (pattern.startsWith("reverse-diag-stripe"))
            patIdx = 27; // 反对角条纹
        else if (pattern.startsWith("diag-stripe"))
            patIdx = 28; // 对角条纹
        else if (pattern.startsWith("horz-cross"))
            patIdx = 57; // 水平棋盘形图案
        else if (pattern.startsWith("diag-cross"))
            patIdx = 53;
        else if (pattern.startsWith("thin-horz-stripe"))
            patIdx = 32; // 薄的水平条纹
        else if (pattern.startsWith("thin-vert-stripe"))
            patIdx = 31; // 薄的垂直条纹
        else if (pattern.startsWith("thin-reverse-diag-stripe"))
            patIdx = 25; // 薄的反对角条纹
        else if (pattern.startsWith("thin-diag-stripe"))
            patIdx = 26;
        else if (pattern.startsWith("thin-horz-cross"))
            patIdx = 55;
        else if (pattern.startsWith("thin-diag-cross"))
            patIdx = 59;

        return patIdx;
    }

    /**
     * 分析边框，并且得到得到边框的属性。
     *
     * @param border  <code>String</code>边框字符解析。
     * @param attrs   控制属性集合。
     * @param shadow  布尔值，指定是否包含阴影。
     * @param between 为-1时不解析边框线样式。
     * @param inner   布尔值，指定是否是在单元格内部的边框线。
     */
    private void parseBorder(String border, AttributeSet attrs, boolean shadow, int between,
                             boolean inner) {

        String[] tokens = ColorParser.splitValues(border);
        if (tokens != null) {
            Color tokenColor;
            // Each token is tried first as a color, then as a width if it starts with a digit or
            // '.', and otherwise as a style name. A later token of the same kind overwrites an
            // earlier one. In "solid 1.5pt windowtext" the style becomes 0, the width comes from
            // "1.5pt", and the color is left for the fallback below.
            for (int i = 0, length = tokens.length; i < length; i++) {
                tokenColor = ColorParser.parseColor(tokens[i]);
                if (tokenColor != null) {
                    this.borderColor = tokenColor;
                } else if (tokens[i].startsWith("0")
                        || tokens[i].startsWith("1")
                        || tokens[i].startsWith("2")
                        || tokens[i].startsWith("3")
                        || tokens[i].startsWith("4")
                        || tokens[i].startsWith("5")
                        || tokens[i].startsWith("6")
                        || tokens[i].startsWith(".")
                        || tokens[i].startsWith("7")
                        || tokens[i].startsWith("8")
                        || tokens[i].startsWith("9")) {
                    this.borderWidth = ColorParser.parseLength(tokens[i]);
                } else {
                    if (between == -1)
                        continue;

                    // "windowtext" is a color name, not a border style
                    if ("windowtext".equalsIgnoreCase(tokens[i])) {
                        continue;
                    }

                    this.borderStyleIndex = this.parseBorderStyle(tokens[i]);
                }
            }
        }

        // The color falls back to mso-border-color-alt, then border-color, only when no token
        // supplied one.
        if (this.borderColor == null) {
            border = (String) attrs.getAttribute("mso-border-color-alt");
            if (ColorParser.hasText(border)) {
                this.borderColor = ColorParser.parseColor(border);
            } else {
                border = (String) attrs.getAttribute("border-color");
                if (ColorParser.hasText(border)) {
                    this.borderColor = ColorParser.parseColor(border);
                }
            }
        }

        // The width fallback works the same way; a value that cannot be parsed becomes 0.
        if (this.borderWidth <= 0) {
            border = (String) attrs.getAttribute("mso-border-width-alt");
            if (ColorParser.hasText(border)) {
                this.borderWidth = ColorParser.parseLength(border, 0);
            } else {
                border = (String) attrs.getAttribute("border-width");
                if (ColorParser.hasText(border)) {
                    this.borderWidth = ColorParser.parseLength(border, 0);
                }
            }
        }

        // Example: "double" at 4.5 with shadow gives 4.5 / 2 = 2.25, then / 3 = 0.75. Outer widths
        // are capped at 6 but never raised, so a zero or negative adjusted width passes through.
        // Inner widths are clamped to 1..31. No call in this class sets inner.
        if (borderWidth > 0) {
            borderWidth = adjustBorderWidth(borderWidth, shadow, borderStyleIndex);
            if (inner) {
                if (borderWidth > 31) {
                    borderWidth = 31;
                } else if (borderWidth < 1) {
                    borderWidth = 1;
                }
            } else if (borderWidth > 6) {
                borderWidth = 6;
            }
        } else {
            // A non-positive width means no border. All three fields are reset, so the caller then
            // passes index -1, width -1 and a null color to styleWriter.
            borderStyleIndex = -1;
            borderColor = null;
            borderWidth = -1;
        }
    }

    /**
     * Scales the given width by a style index from parseBorderStyle; shadow halves it before the
     * style rule. The result can be zero or negative: width 1 with style 8 gives -0.5. Styles 0 to
     * 5, 22 and 23 pass unchanged.
     */
    protected static float adjustBorderWidth(float borderWidth, boolean shadow, int style) {
        float width = borderWidth;
        if (shadow) {
            width /= 2;
        }
        // Double and thin-thick-thin-medium-gap divide by 3, so 3 becomes 1.
        if ((style == 6)
            || (style == 13)) {
            width /= 3;
        } else if (style == 7) {
            // "triple" style
            width /= 5;
        } else if ((style == 8) || (style == 9)) {
            // "thin-thick-small-gap" or "thick-thin-small-gap" style
            width -= 1.5;
        } else if ((style == 10) || (style == 11) || (style == 12)) {
            // Styles 10 to 12 halve the width, so 3 becomes 1.5.
            width /= 2;
        } else if ((style == 14) || (style == 15) || (style == 17)) {
            // "thin-thick-large-gap", "thick-thin-large-gap" or "wave" style
            width -= 2.25;
        } else if (style == 16) {
            // "thin-thick-thin-large-gap" style
            width = (width - 3) / 2;
        } else if (style == 18) {
            // Styles 18 and 19 ignore the input width, so shadow has no effect on them.
            width = 0.75f;
        } else if (style == 19) {
            // "dash-dot-stroked" style, adjust it will be 3pt
            width = 3;
        } else if ((style == 20) || (style == 21)) {
            // Example: 6 becomes 3, and 4 becomes 2.5.
            if (width >= 6) {
                width -= 3;
            } else {
                width -= 1.5;
            }
        }

        return width;
    }

    /**
     * 获得对应的边框线样式。
     *
     * @param style String，样式字符串。
     * @return 边框线样式。
     */
    protected static int parseBorderStyle(String style) {
        // These indices must match the cases in adjustBorderWidth and the values styleWriter
        // expects. Null and unknown names return 0, the same as "solid".
        if ("solid".equals(style)) {
            return 0;
        } else if ("dotted".equals(style)) {
            return 1;
        } else if ("dash-small-gap".equals(style)) {
            return 2;
        } else if ("dashed".equals(style)) {
            return 3;
        } else if ("dot-dash".equals(style)) {
            return 4;
        } else if ("dot-dot-dash".equals(style)) {
            return 5;
        } else if ("double".equals(style)) {
            return 6;
        } else if ("triple".equals(style)) {
            return 7;
        } else if ("thin-thick-small-gap".equals(style)) {
            return 8;
        } else if ("thick-thin-small-gap".equals(style)) {
            return 9;
        } else if ("thin-thick-thin-small-gap".equals(style)) {
            return 10;
        } else if ("thin-thick-medium-gap".equals(style)) {
            return 11;
        } else if ("thick-thin-medium-gap".equals(style)) {
            return 12;
        } else if ("thin-thick-thin-medium-gap".equals(style)) {
            return 13;
        } else if ("thin-thick-large-gap".equals(style)) {
            return 14;
        } else if ("thick-thin-large-gap".equals(style)) {
            return 15;
        } else if ("thin-thick-thin-large-gap".equals(style)) {
            return 16;
        } else if ("wave".equals(style)) {
            return 17;
        } else if ("double-wave".equals(style)) {
            return 18;
        } else if ("dash-dot-stroked".equals(style)) {
            return 19;
        } else if ("three-d-emboss".equals(style)) {
            return 20;
        } else if ("three-d-engrave".equals(style)) {
            return 21;
        } else if ("outset".equals(style)) {
            return 22;
        } else if ("inset".equals(style)) {
            return 23;
        }

        // for unknown case
        return 0;
    }
}
