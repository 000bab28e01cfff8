package app.export.html;
import java.util.Hashtable;
import org.milato.tree.DefaultIValue;
import app.style2.WpDocument;
import app.style2.AttrStyleManager;
import app.chart.style2.NumberingStyle;
import app.document.format.DocumentConstants;
import doc.api.text.section.CellRef;
import emo.doors.IntObjectTable;
import tools.graphics.model.common.DefaultValues;

public class FontStyleWriter {

    private WpDocument document;

    private AttrStyleManager propertyReader;

    protected CellRef currentRef;

    protected float defaultFontSize = 10.5f;

    protected int counter;

    protected IntObjectTable buffer = new IntObjectTable(12);

    protected DefaultIValue attributes = new DefaultIValue();

    protected boolean active;

    protected boolean pending;

    protected int index;

    protected Hashtable primaryTable;

    protected Hashtable secondaryTable;

    protected CellRef lastRef;

    protected float marginTop;

    /**
     * Translates a section's page setup into mso page attributes. The grid settings are also
     * copied into the shared attributes field, so a later call overwrites them.
     */
    protected void writePageSetup(CellRef style, DefaultIValue pageAttributes) {

        // 获取页面版面设置属性
        short[] pageSettings = this.propertyReader.getPageSettings(style);

        // 获取页面大小属性参数
        short[] pageSize = this.propertyReader.getPageSize(style);
        float pageWidth = this.propertyReader.getPageWidth(pageSize);
        int count = this.propertyReader.getDocumentMode(document);
        // 设置页宽度
        if (count == 4
                || count == 3) {
            pageWidth = pageWidth / 2;
        }
        float pageHeight = this.propertyReader.getPageHeight(pageSize);
        pageAttributes.addAttribute(
                "size",
                new StringBuilder(Float.toString(pageWidth)).append("pt")
                        .append(" ")
                        .append(Float.toString(pageHeight)).append("pt")
                        .toString());

        // 设置页方向(横向页，纵向页)
        int pageOrientation = this.propertyReader
                .getOrientation(pageSettings);
        // 设置纸张方向：0-横向，其余-纵向
        if (count == 2) {
            if (pageOrientation == 1) {
                pageHeight = pageHeight / 2;
            } else {
                pageWidth = pageWidth / 2;
            }
        }
        // The orientation code 0 is the only one that writes "landscape".
        pageAttributes.addAttribute("mso-page-orientation",
                pageOrientation == 0 ? "landscape" : "luprightness");

        // 设置四边页边距
        float topMargin = this.propertyReader.getMarginTop(pageSettings);
        float rightMargin = this.propertyReader.getMarginRight(pageSettings);
        float bottomMargin = this.propertyReader.getMarginBottom(pageSettings);
        float leftMargin = this.propertyReader.getMarginLeft(pageSettings);
        pageAttributes.addAttribute("margin",
                new StringBuilder(String.valueOf(topMargin)).append("pt")
                        .append(" ").append(rightMargin)
                        .append("pt").append(" ")
                        .append(bottomMargin).append("pt")
                        .append(" ").append(leftMargin)
                        .append("pt").toString());

        // Page numbering is written only when attribute 144 is non-negative and a NumberingStyle
        // is present.
        if (this.propertyReader.getAttrValue(style, 144) >= 0) {
            NumberingStyle NumberingStyle = this.propertyReader
                    .getBorderSpec(style);
            if (NumberingStyle != null) {
                int startNumber = NumberingStyle.getNumberOffset();
                String format = NumberingStyle.getFormatName().trim();

                // filterIndex stays -1 when the format name is not in pageNumberFormats; that
                // value is still passed to numberingStyle.
                int filterIndex = -1;
                int filterCount = DocumentConstants.pageNumberFormats.length;
                for (int i = 0; i < filterCount; i++) {
                    if (DocumentConstants.pageNumberFormats[i].equals(format)) {
                        filterIndex = i;
                        break;
                    }
                }
                // The start number is appended only when isWithNumber() is false.
                if (!NumberingStyle.isWithNumber()) {
                    pageAttributes.addAttribute("mso-page-numbers",
                            new StringBuilder(String.valueOf(numberingStyle(filterIndex))).append(
                                    " ").append(startNumber)
                                    .toString());
                } else {
                    pageAttributes.addAttribute("mso-page-numbers",
                            numberingStyle(filterIndex));
                }

                // 设置章节前缀的编辑情况
                if (NumberingStyle.isChapterFormat()) {
                    pageAttributes
                            .addAttribute(
                                    "mso-page-numbers-chapter-style",
                                    new StringBuilder(
                                            "header-").append(
                                            NumberingStyle.getChapterLevel() + 1)
                                            .toString());
                    int separatorType = NumberingStyle.getSeparatorType();

                    // Separator 1, and any value above 4, falls back to "period". Zero or negative
                    // values write no separator at all.
                    if (separatorType > 0) {
                        String separatorTypeText = "period";
                        if (separatorType == 2) {
                            separatorTypeText = "colon";
                        } else if (separatorType == 3) {
                            separatorTypeText = "em-dash";
                        } else if (separatorType == 4) {
                            separatorTypeText = "en-dash";
                        }
                        pageAttributes.addAttribute(
                                "mso-page-numbers-chapter-separator",
                                separatorTypeText);
                    }
                }
            }
        }

        // 设置是否使用前文首页
        if (this.propertyReader.isTitlePage(style)) {
            pageAttributes.addAttribute("mso-title-page", "yes");
        }

        // 设置页眉边距
        float headerMargin = this.propertyReader
                .getHeaderMargin(pageSettings);
        pageAttributes.addAttribute("mso-header-margin",
                Float.toString(headerMargin).concat("pt"));
        // 设置页脚边距
        float footerMargin = this.propertyReader
                .getFooterMargin(pageSettings);
        pageAttributes.addAttribute("mso-footer-margin",
                Float.toString(footerMargin).concat("pt"));

        // 设置页装订线边距
        float gutterMargin = this.propertyReader
                .getGutterMargin(pageSettings);
        pageAttributes.addAttribute("mso-gutter-margin",
                Float.toString(gutterMargin).concat("pt"));

        // 设置装订线的位置
        int gutterPosition = this.propertyReader.getGutterPosition(style);

        // 设置页面垂直对齐方式
        pageAttributes.addAttribute("mso-paper-source", "0");
        int verticalAlign = this.propertyReader.getVerticalAlign(style);
        if (verticalAlign == 1) {
            pageAttributes.addAttribute("mso-vertical-page-align", "middle");
        } else if (verticalAlign == 2) {
            pageAttributes.addAttribute("mso-vertical-page-align",
                    "justified");
        } else if (verticalAlign == 3) {
            pageAttributes.addAttribute("mso-vertical-page-align", "bottom");
        }

        // 设置页边框属性
        this.addPageBorders(style, pageAttributes);

        // 设置分栏属性
        this.addColumns(style, pageAttributes);

        // 设置页文字方向
        int textDirection = this.propertyReader.getTextDirection(style);

        // 设置是否启用了保护
        if (!this.propertyReader.isFormsProtected(style)) {
            pageAttributes.addAttribute("mso-forms-protection", "no");
        }

        // 设置是否启用了行编号
        if (this.propertyReader.isLineNumbered(style)) {
            int startNumber = this.propertyReader
                    .getLineNumberStart(style);
            // The line-number start is written only between 2 and 32767, and the distance only
            // between 0 and 1584pt (exclusive of 0). A count-by outside 1 to 100 is written as 1.
            if (startNumber > 1 && startNumber <= 32767) {
                pageAttributes.addAttribute("mso-line-numbers-start",
                        Integer.toString(startNumber));
            }
            float distance = this.propertyReader
                    .getLineNumberDistance(style);
            if (distance > 0 && distance <= 1584) {
                pageAttributes.addAttribute("mso-line-numbers-distance",
                        Float.toString(distance).concat("pt"));
            }
            int countBy = this.propertyReader.getLineNumberCountBy(style);
            if (countBy >= 1 && countBy <= 100) {
                pageAttributes.addAttribute("mso-line-numbers-count-by",
                        Integer.toString(countBy));
            } else {
                pageAttributes.addAttribute("mso-line-numbers-count-by",
                        "1");
            }

            int restartMode = this.propertyReader
                    .getLineNumberRestart(style);
            if (restartMode == 1) {
                pageAttributes.addAttribute("mso-line-numbers-restart",
                        "new-section");
            } else if (restartMode == 2) {
                pageAttributes.addAttribute("mso-line-numbers-restart",
                        "continuous");
            }
        }

        // 设置页来源属性
        int firstReader = this.propertyReader.getFirstPaperSource(style);
        int otherPaperSource = this.propertyReader
                .getOtherPaperSource(style);
        // The paper source is written as a single value when both trays match, and as "first
        // other" when they differ. A missing side is written as 0, for example "3 0".
        if (firstReader > 0 && otherPaperSource > 0) {
            if (firstReader == otherPaperSource) {
                pageAttributes.addAttribute("mso-paper-source",
                        Integer.toString(firstReader));
            } else {
                pageAttributes
                        .addAttribute(
                                "mso-paper-source",
                                new StringBuilder(
                                        String.valueOf(firstReader)).append(
                                        " ").append(otherPaperSource)
                                        .toString());
            }
        } else if (firstReader > 0) {
            pageAttributes.addAttribute(
                    "mso-paper-source",
                    new StringBuilder(String.valueOf(firstReader)).append(
                            " ").append("0").toString());
        } else if (otherPaperSource > 0) {
            pageAttributes.addAttribute("mso-paper-source",
                    new StringBuilder("0 ").append(otherPaperSource)
                            .toString());
        }
        if (this.propertyReader.getGutterPosition(style) == 2) {
            pageAttributes.addAttribute("mso-gutter-direction", "rtl");
        }

        // 获取文档网格属性信息
        float fontSize;
        float verticalSpan = 0, horizontalSpan = 0;
        int gridType = this.propertyReader.getGridType(style);
        short[] gridAttr = this.propertyReader.getGridAttrs(style);
        // When a style has no grid attributes, the shared defaults are used, so getGridMode always
        // receives an array.
        if (gridAttr == null) {
            gridAttr = DefaultValues.defaultAttrs;
        }
        int gridMode = this.propertyReader.getGridMode(gridAttr);
        fontSize = defaultFontSize;
        if (gridType == 1) {
            int snap = 3;
            int gridSnap = this.propertyReader.getGridSnap(style);
            // Text directions 0 and 4 are horizontal, so the height feeds the vertical span. The
            // other directions swap the axes. The gutter is subtracted from the height when
            // gutterPosition is 1, and from the width otherwise.
            if (textDirection == 0 || textDirection == 4) {
                if (gutterPosition == 1) {
                    // The page dimension minus its margins is divided by 20. For example, a height
                    // of 842 with top and bottom margins of 72 gives (842 - 144) / 20 = 34.9.
                    verticalSpan = (pageHeight - topMargin - bottomMargin - gutterMargin) / 20;
                    horizontalSpan = (pageWidth - leftMargin - rightMargin) / 20;
                } else {
                    verticalSpan = (pageHeight - topMargin - bottomMargin) / 20;
                    horizontalSpan = (pageWidth - leftMargin - rightMargin - gutterMargin) / 20;
                }
            } else {// 包含textDirection为1和2的情况
                if (gutterPosition == 1) {
                    horizontalSpan = (pageHeight - topMargin - bottomMargin - gutterMargin) / 20;
                    verticalSpan = (pageWidth - leftMargin - rightMargin) / 20;
                } else {
                    horizontalSpan = (pageHeight - topMargin - bottomMargin) / 20;
                    verticalSpan = (pageWidth - leftMargin - rightMargin - gutterMargin) / 20;
                }
            }
            // gridSnap changes the span: 0 doubles the vertical span, 1 divides it by 0.75, and 3
            // divides the horizontal span by 1.25.
            if (gridSnap == 0) {
                verticalSpan *= 2;
            } else if (gridSnap == 1) {
                verticalSpan /= 0.75f;
            } else if (gridSnap == 3) {
                horizontalSpan /= 1.25f;
            }
            // Both spans are capped at 1584pt. A non-positive vertical span falls back to 1.36
            // times the font size, for example 10.5 * 1.36 = 14.28pt. The horizontal span never
            // drops below 0.9 times the font size, or 9.45pt.
            if (verticalSpan > 1584) {
                verticalSpan = 1584;
            } else if (verticalSpan <= 0) {
                verticalSpan = fontSize * 1.36f;
            }
            if (horizontalSpan > 1584) {
                horizontalSpan = 1584;
            } else if (horizontalSpan < fontSize * 0.9f) {
                horizontalSpan = fontSize * 0.9f;
            }
            String verticalText = new StringBuilder("strict ").append(Float.toString(verticalSpan)).append("pt").append(" ")
                    .append(Float.toString(horizontalSpan)).append("pt").toString();
            // The char-alt value is the grid pitch's excess over the font size, scaled by 4096 and
            // truncated to int. For example, with pitch 11.5pt and size 10.5pt, the result is
            // (11.5 - 10.5) * 4096 = 4096.
            String gridMsoText = Integer.toString((int) ((horizontalSpan - fontSize) * 4096));
            pageAttributes.addAttribute("layout-grid",
                    verticalText);
            pageAttributes.addAttribute("mso-layout-grid-char-alt",
                    gridMsoText);
            attributes.addAttribute("layout-grid",
                    verticalText);
            attributes.addAttribute("mso-layout-grid-char-alt",
                    gridMsoText);
        } else if (gridType == 2) {
            int snap = 1;
            int gridSnap = this.propertyReader.getGridSnap(style);
            // The line-only grid (type 2) measures along the height when the orientation is 1, and
            // along the width otherwise. The horizontal span is fixed at the font size.
            if (pageOrientation == 1) {
                if (gutterPosition == 1) {
                    verticalSpan = (pageHeight - topMargin - bottomMargin - gutterMargin) / 20;
                } else {
                    verticalSpan = (pageHeight - topMargin - bottomMargin) / 20;
                }
            } else if (gutterPosition == 1) {
                verticalSpan = (pageWidth - leftMargin - rightMargin) / 20;
            } else {
                verticalSpan = (pageWidth - leftMargin - rightMargin - gutterMargin) / 20;
            }

            horizontalSpan = fontSize;
            if (gridSnap == 0) {
                verticalSpan *= 2;
            } else if (gridSnap == 1) {
                verticalSpan /= 0.75f;
            } else if (gridSnap == 3) {
                // Unlike grid type 1, gridSnap 3 here shrinks the vertical span, dividing it by
                // 1.2.
                verticalSpan /= 1.2f;
            }
            if (verticalSpan > 1584) {
                verticalSpan = 1584;
            } else if (verticalSpan <= 0) {
                verticalSpan = fontSize * 1.36f;
            }
            String str = Float.toString(verticalSpan).concat("pt");
            pageAttributes.addAttribute("layout-grid", str);
            attributes.addAttribute("layout-grid", str);

        } else {
            float gridPitch = this.propertyReader.getGridPitch(gridAttr);
            float lineheight = this.propertyReader
                    .getGridLineHeight(gridAttr);
            // When there is no explicit grid type, the stored grid attributes are used as they
            // are. Only gridMode 1 is clamped; modes 2 and 3 write the pitch without limits.
            if (gridMode == 1) {
                float clampedPitch = gridPitch;
                if (gridPitch > 1584) {
                    clampedPitch = 1584;
                } else if (gridPitch <= 0) {
                    clampedPitch = fontSize * 1.36f;
                }
                String str = Float.toString(clampedPitch).concat("pt");
                pageAttributes.addAttribute("layout-grid", str);
                attributes.addAttribute("layout-grid", str);
            } else if (gridMode == 2) {
                // The character space is the grid line height's excess over the font size. The
                // char-alt value is that excess scaled by 4096.
                float charSpace = lineheight - fontSize;
                String str = new StringBuilder(String.valueOf(
                        Float.toString(gridPitch)).concat("pt")).append(" ")
                        .append(Float.toString(charSpace)).append("pt").toString();
                String msoText = Integer.toString((int) (charSpace * 4096));
                pageAttributes.addAttribute("layout-grid", str);
                pageAttributes.addAttribute("mso-layout-grid-char-alt",
                        msoText);
                attributes.addAttribute("layout-grid", str);
                attributes.addAttribute("mso-layout-grid-char-alt",
                        msoText);
            } else if (gridMode == 3) {
                String str = new StringBuilder("strict ").append(Float.toString(gridPitch)).append("pt").append(" ")
                        .append(Float.toString(lineheight)).append("pt").toString();

                String msoText = Integer.toString((int) ((lineheight - fontSize) * 4096));
                pageAttributes.addAttribute("layout-grid", str);
                pageAttributes.addAttribute("mso-layout-grid-char-alt",
                        msoText);
                attributes.addAttribute("layout-grid", str);
                attributes.addAttribute("mso-layout-grid-char-alt",
                        msoText);
            }
        }

        if (textDirection == 1) {
            pageAttributes
                    .addAttribute("layout-flow", "vertical-ideographic");
        } else if (textDirection == 2) {
            pageAttributes.addAttribute("mso-rotate", String.valueOf(90));
        } else if (textDirection == 3) {
            pageAttributes.addAttribute("mso-rotate", String.valueOf(-90));
        } else if (textDirection == 4) {
            pageAttributes.addAttribute("layout-flow",
                    "horizontal-ideographic");
        } else if (textDirection == 7) {
            pageAttributes.addAttribute("layout-flow", "vertical");
        }

        // marginTop holds the usable width after left and right margins, and after the gutter when
        // gutterPosition is 0. It is computed from the possibly halved width.
        this.marginTop = pageWidth - leftMargin - rightMargin;
        if (gutterPosition == 0) {
            this.marginTop -= gutterMargin;
        }
    }

    /**
     * Writes one border's CSS and mso properties into buffer. prefix and otherPrefix are the
     * property names for the simple and alternate forms, art is the property for the art-border
     * name, and semicolon is appended to each value.
     */
    protected void writeBorders(short[] attribute, DefaultIValue buffer, int attrCode, int processMode, String prefix, String otherPrefix, String art, String semicolon) {


        float width = propertyReader.getBorderWidth(attribute);
        int style = propertyReader.getBorderStyle(attribute);

        // A zero or negative width, or a negative style, writes "none" and returns at once. No
        // color, style or shadow entry is added in that case.
        if (width <= 0 || style < 0) {
            buffer.addAttribute(prefix, new StringBuilder("none").append(semicolon).toString());
            return;
        }

        // Styles 64 through 227 take the art-border path only in processMode 2; the art name is
        // read from clipartNames[style - 64], so that table must hold at least 164 entries and
        // keep this order.
        boolean isNewborder = processMode == 2 && style >= 64 && style <= 227;

        if (!isNewborder) {
            // Art borders keep their raw width. All other widths go through adjustFontSize, which
            // receives whether attrCode is 6 and the style.
            width = adjustFontSize(width, attrCode == 6, style);
        }

        String colorText = ColorParser.parseColor(propertyReader.getBorderColor(attribute), "windowtext");
        String senseText = new StringBuilder(String.valueOf(Float.toString(width))).append("pt").toString();
        String standardText = new StringBuilder(String.valueOf(colorText)).append(" ").append(senseText).append(semicolon).toString();

        if (isNewborder) {
            buffer.addAttribute(prefix, standardText);
            String artValue = OfficeConstants.clipartNames[style - 64];
            buffer.addAttribute(art, new StringBuilder(String.valueOf(artValue)).append(semicolon).toString());
        } else {
            String borderText = new StringBuilder(" ").append(standardText).toString();

            // Style 2, styles 4 to 21, and any width under 1pt take this branch. When the width is
            // under 1pt, the primary entry is written at 1pt, while senseText still carries the
            // real width.
            if (style == 2 || (style > 3 && style < 22) || width < 1) {

                String extraText;

                if (width >= 1) {
                    extraText = borderText;
                } else {
                    extraText = new StringBuilder(" ")
                            .append(colorText).append(" ")
                            .append(Float.toString(1.0f)).append("pt")
                            .append(semicolon).toString();
                }

                String msoBorderStyle = mapBorderStyle(style);
                buffer.addAttribute(prefix, msoBorderStyle.concat(extraText));

                // 左上与右下分别使用互补的边框样式
                if (style == 8 || style == 9 || style == 11 || style == 12 || style == 4 || style == 5) {
                    // In processMode 0, attrCode 6 or 7 splits the border into top/left and
                    // bottom/right alt entries. Any other code writes one entry under otherPrefix.
                    if (processMode == 0) {
                        if (attrCode == 6 || attrCode == 7) {
                            String topLeftValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                            buffer.addAttribute("mso-border-top-alt", topLeftValue);
                            buffer.addAttribute("mso-border-left-alt", topLeftValue);

                            // Styles 4/5, 8/9 and 11/12 are complementary pairs: the first of each
                            // pair steps up, the second steps down, so bottom and right get the
                            // partner of the top and left style.
                            if (style == 4 || style == 8 || style == 11) {
                                ++ style;
                            } else {
                                -- style;
                            }

                            String bottomRightValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                            buffer.addAttribute("mso-border-bottom-alt", bottomRightValue);
                            buffer.addAttribute("mso-border-right-alt", bottomRightValue);
                            buffer.addAttribute("mso-border-color-alt", new StringBuilder(String.valueOf(colorText)).append(semicolon).toString());
                            buffer.addAttribute("mso-border-width-alt", new StringBuilder(String.valueOf(senseText)).append(semicolon).toString());
                        } else {
                            buffer.addAttribute(otherPrefix, mapBorderArt(style).concat(borderText));
                        }
                    } else if (attrCode == 5) {
                        String topLeftValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                        buffer.addAttribute("mso-border-top-alt", topLeftValue);
                        buffer.addAttribute("mso-border-left-alt", topLeftValue);

                        if (style == 4 || style == 8 || style == 11) {
                            ++ style;
                        } else {
                            -- style;
                        }

                        String bottomRightValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                        buffer.addAttribute("mso-border-bottom-alt", bottomRightValue);
                        buffer.addAttribute("mso-border-right-alt", bottomRightValue);
                        buffer.addAttribute("mso-border-color-alt", new StringBuilder(String.valueOf(colorText)).append(semicolon).toString());
                        buffer.addAttribute("mso-border-width-alt", new StringBuilder(String.valueOf(senseText)).append(semicolon).toString());
                    } else {
                        buffer.addAttribute(otherPrefix, mapBorderArt(style).concat(borderText));
                    }
                } else if (style == 20 || style == 21) {
                    // The 20/21 pair splits only for attrCode 7 in processMode 0, and only for
                    // attrCode 5 otherwise. attrCode 6 does not split here, unlike the first style
                    // group.
                    if (processMode == 0) {
                        if (attrCode == 7) {
                            String topLeftValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                            buffer.addAttribute("mso-border-top-alt", topLeftValue);
                            buffer.addAttribute("mso-border-left-alt", topLeftValue);

                            if (style == 20) {
                                ++ style;
                            } else {
                                -- style;
                            }

                            String bottomRightValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                            buffer.addAttribute("mso-border-bottom-alt", bottomRightValue);
                            buffer.addAttribute("mso-border-right-alt", bottomRightValue);
                            buffer.addAttribute("mso-border-color-alt", new StringBuilder(String.valueOf(colorText)).append(semicolon).toString());
                            buffer.addAttribute("mso-border-width-alt", new StringBuilder(String.valueOf(senseText)).append(semicolon).toString());
                        } else {
                            buffer.addAttribute(otherPrefix, mapBorderArt(style).concat(borderText));
                        }
                    } else if (attrCode == 5) {
                        String topLeftValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                        buffer.addAttribute("mso-border-top-alt", topLeftValue);
                        buffer.addAttribute("mso-border-left-alt", topLeftValue);

                        if (style == 20) {
                            ++ style;
                        } else {
                            -- style;
                        }

                        String bottomRightValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                        buffer.addAttribute("mso-border-bottom-alt", bottomRightValue);
                        buffer.addAttribute("mso-border-right-alt", bottomRightValue);
                        buffer.addAttribute("mso-border-color-alt", new StringBuilder(String.valueOf(colorText)).append(semicolon).toString());
                        buffer.addAttribute("mso-border-width-alt", new StringBuilder(String.valueOf(senseText)).append(semicolon).toString());
                    } else {
                        buffer.addAttribute(otherPrefix, mapBorderArt(style).concat(borderText));
                    }
                } else if (style == 14 || style == 15) {
                    // The 14/15 pair accepts attrCode 5 or 6 when processMode is not 0, which is
                    // wider than the other style groups.
                    if (processMode == 0) {
                        if (attrCode == 7) {
                            String topLeftValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                            buffer.addAttribute("mso-border-top-alt", topLeftValue);
                            buffer.addAttribute("mso-border-left-alt", topLeftValue);

                            if (style == 14) {
                                ++ style;
                            } else {
                                -- style;
                            }

                            String bottomRightValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                            buffer.addAttribute("mso-border-bottom-alt", bottomRightValue);
                            buffer.addAttribute("mso-border-right-alt", bottomRightValue);
                            buffer.addAttribute("mso-border-color-alt", new StringBuilder(String.valueOf(colorText)).append(semicolon).toString());
                            buffer.addAttribute("mso-border-width-alt", new StringBuilder(String.valueOf(senseText)).append(semicolon).toString());
                        } else {
                            buffer.addAttribute(otherPrefix, mapBorderArt(style).concat(borderText));
                        }
                    } else if (attrCode == 5 || attrCode == 6) {
                        String topLeftValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                        buffer.addAttribute("mso-border-top-alt", topLeftValue);
                        buffer.addAttribute("mso-border-left-alt", topLeftValue);

                        if (style == 14) {
                            ++ style;
                        } else {
                            -- style;
                        }

                        String bottomRightValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                        buffer.addAttribute("mso-border-bottom-alt", bottomRightValue);
                        buffer.addAttribute("mso-border-right-alt", bottomRightValue);
                        buffer.addAttribute("mso-border-color-alt", new StringBuilder(String.valueOf(colorText)).append(semicolon).toString());
                        buffer.addAttribute("mso-border-width-alt", new StringBuilder(String.valueOf(senseText)).append(semicolon).toString());
                    } else {
                        buffer.addAttribute(otherPrefix, mapBorderArt(style).concat(borderText));
                    }
                } else {
                    buffer.addAttribute(otherPrefix, mapBorderArt(style).concat(borderText));
                }

            } else if (style != 22 && style != 23) {
                buffer.addAttribute(prefix, mapBorderArt(style).concat(borderText));
            } else if (processMode == 0 && (attrCode == 6 || attrCode == 7) ||
                    processMode != 0 && attrCode == 5) {
                String topValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                buffer.addAttribute("border-top", topValue);
                buffer.addAttribute("border-left", topValue);
                // Styles 22 and 23 pair with each other through 45 - style: 22 maps to 23 and 23
                // to 22, so bottom and right get the complementary art of top and left.
                String rawBottomValue = String.valueOf(mapBorderArt(45 - style));
                String bottomValue = new StringBuilder(rawBottomValue).append(semicolon).toString();
                buffer.addAttribute("border-bottom", bottomValue);
                buffer.addAttribute("border-right", bottomValue);
                buffer.addAttribute("border-color", new StringBuilder(String.valueOf(colorText)).append(semicolon).toString());
                buffer.addAttribute("border-width", new StringBuilder(String.valueOf(senseText)).append(semicolon).toString());
            } else {
                buffer.addAttribute(prefix, mapBorderArt(style).concat(borderText));
            }
        }

        // 阴影边框
        if (attrCode == 6) {
            buffer.addAttribute("mso-border-shadow", new StringBuilder("yes").append(semicolon).toString());
        }
    }

}
