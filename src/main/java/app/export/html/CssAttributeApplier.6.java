package app.export.html;

import java.awt.Color;
import java.util.Hashtable;

import javax.swing.text.AttributeSet;

import app.attrs.AttributeSet2;
import app.doc.util.MathUtil;
import app.common.model.config.DefaultValues;
import app.document.format.DocumentConstants;
import app.drawing.reader.ObjectLayouter;
import app.export.section.DocUtil;
import app.format2.IntList;
import app.chart.style2.NumberingStyle;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.numfmt.NumberParser;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.uof.handlers.NameUtils;
import emo.file.print.PageSetup;

// Applies page, border, column and line-numbering attributes from an attribute set to the style writer.
public class CssAttributeApplier {

    private IntObjectTable objectTable = new IntObjectTable(12);
    private Hashtable styleTable = new Hashtable<>();
    protected AttributeSet2 sectionAttributes = new AttributeSet2(DefaultValues.DEFAULT);
    private AttrStyleManager styleWriter;
    private DoorData doorData;
    private int currentLevel = 0;

    // 为 true 时表示 mso-forms-protection 为 no
    protected boolean formsUnprotected;
    private IntList indexList = new IntList();
    private IntList offsetList = new IntList();
    private float borderWidth;
    private int borderStyleIndex;
    private Color borderColor;

    private float defaultFontSize = 10.5f;

    private void applyFontColor(String color, AttributeSet2 attrs) {
        // CSS 里面，windowtext 代表的是自动，就是文档主窗口默认的颜色
        if("windowtext".equals(color)) {
            // A null colour means automatic.
            styleWriter.setFontColor(attrs, null);
        } else {
            Color cc = ColorNames.parseColor(color);
            styleWriter.setFontColor(attrs, cc);
        }
    }

    private void applyBoldWeight(String fontWeight, AttributeSet2 attrs) {
        // Numeric weights 600 and above count as bold. "normal", "lighter" and lower numbers clear
        // bold.
        if(fontWeight.equals("bold") || fontWeight.equals("bolder") || fontWeight.equals("600")
                || fontWeight.equals("700") || fontWeight.equals("800") || fontWeight.equals("900")) {
            styleWriter.setWeightBold(attrs, true);
        } else {
            styleWriter.setWeightBold(attrs, false);
        }
    }

    private void applyItalic(String fontStyle, AttributeSet2 attrs) {
        if (fontStyle.equals("italic")) {
            styleWriter.setStyleItalic(attrs, true);
        } else {
            styleWriter.setStyleItalic(attrs, false);
        }
    }

    private void applyBold(String fontStyle, AttributeSet2 attrs) {
        // Only the exact value "bold" sets the flag. Every other value clears it.
        if (fontStyle.equals("bold")) {// CSS 中的粗体
            styleWriter.setBoldFlag(attrs, true);
        } else {
            styleWriter.setBoldFlag(attrs, false);
        }
    }

    private void applyItalicSlant(String fontStyle, AttributeSet2 attrs) {
        if (fontStyle.equals("italic")) {
            styleWriter.setItalicFlag(attrs, true);
        } else {
            styleWriter.setItalicFlag(attrs, false);
        }
    }

    /**
     * Applies page setup from CSS attributes: borders, size, margins, columns, header and footer,
     * line numbers, grid, page numbering and text flow. Any exception is logged and stops
     * processing, and settings applied before the failure remain on attr.
     */
    protected void applyPageAttributes(final AttributeSet cssAttr, AttributeSet2 attr, int mode) {
        try {
            NumberingStyle numberStyle = null;
            // Borders are applied first and do not depend on the size or margins below.
            applyPageBorders(cssAttr, attr);
            short[] size = null, flags = null;
            /*初始页面宽度,可被下方的纸型中的size值覆盖*/
            float _pageWidth = 10 * 72 + 30;
            float _leftMargin = 0, _rightMargin = 0, _gutterMargin = 0;

            String style = (String) cssAttr.getAttribute("size");
            if(ColorNames.hasValue(style)) {
                String values[] = ColorNames.splitValues(style);
                // The size is accepted only as exactly "width height", with both values above 36.
                // Otherwise the page size keeps no explicit width or height.
                if(values != null && values.length == 2 && ColorNames.parseLength(values[0], 0) > 36
                        && ColorNames.parseLength(values[1], 0) > 36) {
                    _pageWidth = ColorNames.parseLength(values[0], 0); // style中值按照：宽度+高度的格式排列
                    size = styleWriter.setPageWidth(size, _pageWidth);
                    size = styleWriter.setPageHeight(size, ColorNames.parseLength(values[1], 0));
                }
            }

            style = (String) cssAttr.getAttribute("mso-page-orientation");
            if(ColorNames.hasValue(style)) {
                // "landscape" gives orientation 0. Any other present value gives 1.
                if("landscape".equalsIgnoreCase(style)) {
                    flags = styleWriter.setOrientation(flags, 0);
                } else {
                    flags = styleWriter.setOrientation(flags, 1);
                }
            }

            style = (String) cssAttr.getAttribute("mso-paper-source");
            if(ColorNames.hasValue(style)) {
                String values[] = ColorNames.splitValues(style);
                if(values != null) {
                    // A single tray value is used for both the first page and the other pages.
                    if(values.length == 2) {
                        styleWriter.setFirstPageTray(attr, NumberParser.parseInt(values[0], 0));
                        styleWriter.setOtherPagesTray(attr, NumberParser.parseInt(values[1], 0));
                    } else if(values.length == 1) {
                        styleWriter.setFirstPageTray(attr, NumberParser.parseInt(values[0], 0));
                        styleWriter.setOtherPagesTray(attr, NumberParser.parseInt(values[0], 0));
                    }
                }
            }

            style = (String) cssAttr.getAttribute("margin");
            if(ColorNames.hasValue(style)) {
                String values[] = ColorNames.splitValues(style);
                // The shorthand is read only with exactly four values, in CSS order: top, right,
                // bottom, left. The margin-* attributes below run afterwards and override
                // individual sides.
                if(values != null && values.length == 4) {
                    flags = styleWriter.setTopMargin(flags, ColorNames.parseLength(values[0], 0));
                    _rightMargin = ColorNames.parseLength(values[1], 0);
                    flags = styleWriter.setRightMargin(flags, _rightMargin);
                    flags = styleWriter.setBottomMargin(flags, ColorNames.parseLength(values[2], 0));
                    _leftMargin = ColorNames.parseLength(values[3], 0);
                    flags = styleWriter.setLeftMargin(flags, _leftMargin);
                }
            }

            style = (String) cssAttr.getAttribute("margin-top");
            if(ColorNames.hasValue(style)) {
                flags = styleWriter.setTopMargin(flags, ColorNames.parseLength(style, 0));
            }

            style = (String) cssAttr.getAttribute("margin-right");
            if(ColorNames.hasValue(style)) {
                _rightMargin = ColorNames.parseLength(style, 0);
                flags = styleWriter.setRightMargin(flags, _rightMargin);
            }

            style = (String) cssAttr.getAttribute("margin-bottom");
            if(ColorNames.hasValue(style)) {
                flags = styleWriter.setBottomMargin(flags, ColorNames.parseLength(style, 0));
            }

            style = (String) cssAttr.getAttribute("margin-left");
            if(ColorNames.hasValue(style)) {
                _leftMargin = ColorNames.parseLength(style, 0);
                flags = styleWriter.setLeftMargin(flags, _leftMargin);
            }

            style = (String)cssAttr.getAttribute("mso-header-margin");
            if(ColorNames.hasValue(style)) {
                // 35.4 is the fallback when the header or footer margin cannot be parsed.
                flags = styleWriter.setHeaderMargin(flags, ColorNames.parseLength(style, 35.4f));
            }

            style = (String)cssAttr.getAttribute("mso-footer-margin");
            if(ColorNames.hasValue(style)) {
                flags = styleWriter.setFooterMargin(flags, ColorNames.parseLength(style, 35.4f));
            }

            style = (String)cssAttr.getAttribute("mso-gutter-margin");
            if(ColorNames.hasValue(style)) {
                _gutterMargin = ColorNames.parseLength(style, 0);
                flags = styleWriter.setGutterMargin(flags, _gutterMargin);
            }

            // Section start types 2, 3 and 4 double the page. Type 2 doubles the height when
            // orientation is 1 and the width otherwise. Types 3 and 4 always double the width.
            // _pageWidth is not changed by this doubling.
            int sectionType = styleWriter.getSectionStart(sectionAttributes);
            if(sectionType == 2) {
                if(styleWriter.getOrientation(flags) == 1) {
                    size = styleWriter.setPageHeight(size, styleWriter.getPageHeight(size) * 2);
                } else {
                    size = styleWriter.setPageWidth(size, styleWriter.getPageWidth(size) * 2);
                }
            }
            if(sectionType == 4 || sectionType == 3) {
                size = styleWriter.setPageWidth(size, styleWriter.getPageWidth(size) * 2);
            }
            /*根据纸张尺寸重新设置纸型*/
            size = styleWriter.setPaperId(size, PageSetup.findPaperIdBySize(styleWriter.getPageWidth(size), styleWriter.getPageHeight(size)));
            styleWriter.setPageSize(attr, size);
            styleWriter.setPageMargins(attr, flags);

            style = (String)cssAttr.getAttribute("mso-vertical-page-align");
            if(ColorNames.hasValue(style)) {
                // Any unrecognised alignment falls back to 0.
                int valign = 0;
                if("justified".equalsIgnoreCase(style)) {
                    valign = 3;
                } else if("middle".equalsIgnoreCase(style)) {
                    valign = 1;
                } else if("bottom".equalsIgnoreCase(style)) {
                    valign = 2;
                }
                styleWriter.setVerticalAlignment(attr, valign);
            }

            // mso-columns 和 mso-column-separator 放在一起处理
            style = (String) cssAttr.getAttribute("mso-columns");//mso-columns:2 3.0cm 0.5inch
            // The format is "count [no] values...". A count of 1, or fewer than three tokens,
            // leaves the columns untouched.
            if(ColorNames.hasValue(style)) {
                String values[] = ColorNames.splitValues(style);//values[]中是width和space值
                int columns = NumberParser.parseInt(values[0], 1);// 栏数
                if(columns > 1 && values.length > 2) {
                    styleWriter.setColumnCount(attr, columns);
                    String _values[] = ColorNames.splitValues(style);//values[]中是width和space值
                    // _cs holds each token parsed as a length and is capped at 2 * columns + 1
                    // entries. Tokens beyond that are dropped.
                    float[] _cs = new float[columns * 2 + 1];

                    for (int _i = 0; _i < _values.length; _i++) {
                        if (_i < _cs.length) {
                            _cs[_i] = ColorNames.parseLength(_values[_i], 0);
                        }
                    }

                    float[] widths = new float[columns];
                    float[] spaces = new float[columns];
                    boolean equ = true, lines = false;// equ：equalwidth lines：Separator line
                    // With "no" in the second token, widths sit at even positions and spaces at
                    // odd ones. For example, "3 no 100pt 10pt 120pt 12pt 90pt" gives widths 100,
                    // 120, 90 and spaces 10, 12. The last column has no space after it.
                    if(values[1].indexOf("no") >= 0) {
                        for (int i = 1; i < columns + 1; i++) {
                            widths[i - 1] = _cs[i * 2];
                            if (i < columns) {
                                spaces[i - 1] = (_cs[i * 2 + 1]);
                            }
                        }
                        equ = false;
                    } else {
                        // For equal widths, the third token is the shared spacing, and the width
                        // is computed from the page width and margins.
                        spaces[0] = _cs[2];
                        widths[0] = SprmUtil.computeColumnWidth(columns, _pageWidth, _leftMargin, _rightMargin, _gutterMargin, currentLevel, spaces);
                    }
                    style = (String)cssAttr.getAttribute("mso-column-separator");
                    // Any non-empty separator value turns the column lines on.
                    if(ColorNames.hasValue(style)) {
                        lines = true;
                    }
                    DocUtil.applyColumns(styleWriter, columns, widths, spaces, equ, lines, attr);
                }
            }

            style = (String)cssAttr.getAttribute("mso-title-page");
            // A title page also hides the page number on the first page.
            if(ColorNames.hasValue(style) && style.startsWith("yes")) {
                styleWriter.setTitlePage(attr, true);
                numberStyle = DocUtil.obtainNumberingStyle(numberStyle);
                numberStyle.setShowOnFirstPage(false);
            }

            // Header and footer handling runs between the title-page and forms-protection
            // settings.
            setHeaderFooter(cssAttr, mode);
            style = (String)cssAttr.getAttribute("mso-forms-protection");
            if(ColorNames.hasValue(style) && "no".equalsIgnoreCase(style)) {
                styleWriter.setFormsProtection(attr, false);
                // Recorded on the instance, so later code can see that forms protection was turned
                // off.
                formsUnprotected = true;
            }

            style = (String)cssAttr.getAttribute("mso-line-numbers-count-by");
            if(ColorNames.hasValue(style)) {
                int count = NumberParser.parseInt(style, 1);
                // Accepted range is 1 to 100, and values outside it become 1. Giving a count also
                // switches line numbering on.
                if(count >= 1 && count <= 100) {
                    styleWriter.setLineNumberCountBy(attr, count);
                } else {
                    styleWriter.setLineNumberCountBy(attr, 1);
                }
                styleWriter.setLineNumbering(attr, true);
            }

            style = (String)cssAttr.getAttribute("mso-line-numbers-start");
            if(ColorNames.hasValue(style)) {
                int start = NumberParser.parseInt(style, 1);
                // Accepted range is 1 to 0x7fff (32767), and values outside it become 1.
                if(start >= 1 && start <= 0x7fff) {
                    styleWriter.setLineNumberStart(attr, start);
                } else {
                    styleWriter.setLineNumberStart(attr, 1);
                }
            }

            style = (String)cssAttr.getAttribute("mso-line-numbers-distance");
            if(ColorNames.hasValue(style)) {
                float distance = ColorNames.parseNumber(style, 0);
                // Clamped to 0..1584. A missing attribute writes 0 rather than keeping an earlier
                // distance.
                if(distance < 0) {
                    distance = 0;
                } else if(distance > 1584) {
                    distance = 1584;
                }
                styleWriter.setLineNumberDistance(attr, distance);
            } else {
                styleWriter.setLineNumberDistance(attr, 0);
            }

            style = (String)cssAttr.getAttribute("mso-line-numbers-restart");
            if(ColorNames.hasValue(style)) {
                // "continuous" gives 2 and "new-section" gives 1. Any other present value writes
                // nothing, and a missing attribute gives 0.
                if(style.startsWith("continuous")) { // continuous
                    styleWriter.setLineNumberRestart(attr, 2);
                } else if(style.startsWith("new-section")) { // new-section
                    styleWriter.setLineNumberRestart(attr, 1);
                }
            } else { // new-page
                styleWriter.setLineNumberRestart(attr, 0);
            }

            style = (String) cssAttr.getAttribute("layout-grid");
            if (ColorNames.hasValue(style)) {
                short[] table = null;
                // Defaults: 10.5 characters and a line pitch of 10.5 * 1.36 = 14.28.
                float lines = defaultFontSize;// 行数
                float chars = lines;// 字数
                float pitch = lines * 1.36f;// 线间距，默认为行数的1.36倍

                String[] sets = ColorNames.splitValues(style);
                int length = 0;
                if (sets != null) {
                    length = sets.length;
                }
                // With three values, the pitch comes from the second and the character pitch from
                // the third, giving grid type 3. Both pitches are clamped to at most 1584, and a
                // value of zero or below becomes 0.05.
                if (length == 3) {
                    pitch = ColorNames.parseLength(sets[1], pitch);
                    if (pitch > 1584) {
                        pitch = 1584;
                    } else if (pitch <= 0) {
                        pitch = 0.05f;
                    }
                    chars = ColorNames.parseLength(sets[2], chars);
                    if (chars > 1584) {
                        chars = 1584;
                    } else if (chars <= 0) {
                        chars = 0.05f;
                    }
                    table = styleWriter.setGridType(table, 3);

                } else if (length == 2) {
                    pitch = ColorNames.parseLength(sets[0], pitch);
                    if (pitch > 1584) {
                        pitch = 1584;
                    } else if (pitch <= 0) {
                        pitch = 0.05f;
                    }
                    // The second value is added to the default character size. For example, 2pt
                    // gives 10.5 + 2 = 12.5, while 0 keeps 10.5.
                    float value = ColorNames.parseLength(sets[1], 0);
                    if (value == 0) {
                        chars = lines;
                    } else {
                        chars = (value + lines);
                    }
                    if (chars > 1584) {
                        chars = 1584;
                    } else if (chars <= 0) {
                        chars = 0.05f;
                    }
                    table = styleWriter.setGridType(table, 2);

                } else {
                    // With one value, only the line pitch is set (default 15.6), giving grid type
                    // 1. The character pitch stays at the default.
                    pitch = ColorNames.parseLength(sets[0], 15.6f);
                    if (pitch > 1584) {
                        pitch = 1584;
                    } else if (pitch <= 0) {
                        pitch = 0.05f;
                    }
                    table = styleWriter.setGridType(table, 1);
                }
                table = styleWriter.setGridLinePitch(table, pitch);
                table = styleWriter.setGridCharPitch(table, chars);
                styleWriter.setDocGrid(attr, table);

            } else {
                float lines = defaultFontSize;// 行数
                float chars = lines;// 字数
                float pitch = lines * 1.36f;// 线间距，默认为行数的1.36倍

                short[] table = styleWriter.setGridType(null, 0);
                table = styleWriter.setGridLinePitch(table, pitch);
                table = styleWriter.setGridCharPitch(table, chars);
                styleWriter.setDocGrid(attr, table);
            }

            //<*****************************************以下为页码处理
            style = (String)cssAttr.getAttribute("mso-page-numbers");
            if(ColorNames.hasValue(style)) {
                numberStyle = DocUtil.obtainNumberingStyle(numberStyle);
                String[] colon = ColorNames.splitValues(style);
                if (colon != null && colon.length > 0) {
                    // Each token is either a number-format name or, failing that, a start number.
                    // A start number also stops continuation from the previous section.
                    for (int i = 0, count = colon.length; i < count; i++) {
                        if (colon[i] != null) {
                            int result = getListNumberFormat(colon[i]);
                            if (result != -1) {// 自动编号
                                if (result >= 0 && result < DocumentConstants.NUMBER_FORMATS.length) {
                                    // The format string is stored with a leading space.
                                    numberStyle.setNumberFormat(" " + DocumentConstants.NUMBER_FORMATS[result]);
                                }
                            } else {
                                int start = (int)ColorNames.parseNumber(colon[i], 0);
                                numberStyle.setContinuePrevious(false);
                                numberStyle.setStartNumber(start);
                            }
                        }
                    }
                }
            }

            style = (String)cssAttr.getAttribute("mso-page-numbers-chapter-separator");
            if(ColorNames.hasValue(style)) {
                // An unrecognised separator is stored as 0.
                int type = 0;
                if("period".equalsIgnoreCase(style)) { // 句号
                    type = 1;
                } else if("colon".equalsIgnoreCase(style)) { // 冒号
                    type = 2;
                } else if("em-dash".equalsIgnoreCase(style)) { // 破折号
                    type = 3;
                } else if("en-dash".equalsIgnoreCase(style)) { // en分隔符
                    type = 4;
                }
                numberStyle = DocUtil.obtainNumberingStyle(numberStyle);
                numberStyle.setChapterSeparator(type);
            }

            style = (String)cssAttr.getAttribute("mso-page-numbers-chapter-style");
            if(ColorNames.hasValue(style)) {
                // The last character is read as a digit. Digits 1 to 9 become levels 0 to 8, so a
                // value ending in 3 gives level 2. Anything else gives 0.
                byte xifenlei = (byte)(style.charAt(style.length() - 1) - '0');
                numberStyle = DocUtil.obtainNumberingStyle(numberStyle);
                numberStyle.setChapterStyleLevel(xifenlei < 1 || xifenlei > 9 ? 0 : xifenlei - 1);
                numberStyle.setIncludeChapter(true);
            }
            //****************************************************以上为页码处理>

            if (numberStyle != null) {
                styleWriter.setPageNumbering(attr, numberStyle);
            }

            style = (String) cssAttr.getAttribute("layout-flow"); // 页面排版样式
            if (ColorNames.hasValue(style)) {
                if (style.equalsIgnoreCase("vertical-ideographic")) { // 竖排
                    styleWriter.setTextFlow(attr, 1);
                } else if (style.equalsIgnoreCase("horizontal-ideographic")) {
                    styleWriter.setTextFlow(attr, 4);
                } else if (style.equalsIgnoreCase("vertical")) {
                    styleWriter.setTextFlow(attr, 7);
                }
            }

            // Read after layout-flow, so a rotation of 90 or -90 overrides the flow chosen there.
            // Other angles leave it unchanged.
            style = (String) cssAttr.getAttribute("mso-rotate");
            if (ColorNames.hasValue(style)) {
                int i = NumberParser.parseInt(style, 0);
                if (i == 90) {
                    styleWriter.setTextFlow(attr, 2);
                } else if (i == -90) {
                    styleWriter.setTextFlow(attr, 3);
                }
            }

            style = (String) cssAttr.getAttribute("mso-gutter-direction"); // 装订线位置
            if (ColorNames.hasValue(style)) {
                // Only "rtl" sets the gutter position. Other values keep the current one.
                if ("rtl".equalsIgnoreCase(style)) {
                    styleWriter.setGutterPosition(attr, 2);
                }
            }

        } catch(Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Builds one side's border from a CSS border value. mode is that side's art index, and only
     * values from 64 to 227 count as page-border art. The border fields are reset to -1/null
     * afterwards, so a side that parses nothing cannot inherit the previous side's style, colour
     * or width.
     */
    private short[] buildBorder(String style, final AttributeSet cssAttr, boolean shadow, int mode) {
        short[] table = null;
        boolean art = (mode >= 64) && (mode <= 227);
        parseBorder(style, cssAttr, shadow, 0, art);
        table = styleWriter.setBorderType(borderStyleIndex, table);
        table = styleWriter.setBorderColor(borderColor, table);
        table = styleWriter.setBorderWidth(borderWidth, table);
        if(art) { // 页边框的装饰标志
            // The art index replaces the parsed border type. It is set after colour and width so
            // those still come from the CSS value.
            table = styleWriter.setBorderType(mode, table);
        }
        borderStyleIndex = -1;
        borderColor = null;
        borderWidth = -1;
        return table;
    }

    /**
     * 应用指定的页边框属性到属性集。
     * @param cssAttr 含页边框属性的属性集。
     * @param attr    属性集。
     */
    private void applyPageBorders(final AttributeSet cssAttr, AttributeSet2 attr) {
        short[] table = styleWriter.getPageBorders(attr);

        /* 边框阴影，应用于所有边框 */
        boolean shadow = false;
        String style = (String)cssAttr.getAttribute("mso-border-shadow");
        if(ColorNames.hasValue(style)) {
            table = styleWriter.setBorderShadow(table, true);
            shadow = true;
        }

        // Art indices per side: pict is top, pict1 left, pict2 bottom and pict3 right. Zero means
        // no art. A name found in clipartNames at position n becomes n + 64, so the first entry
        // maps to 64.
        int pict = 0, pict1 = 0, pict2 = 0, pict3 = 0;
        // parseBorder fills these fields. They are reset here so values left over from an earlier
        // call are never read.
        borderStyleIndex = -1;
        borderColor = null;
        borderWidth = -1;
        style = (String)cssAttr.getAttribute("mso-page-border-art"); /* 页边框 */
        // The all-sides art name takes precedence. The per-side art names are read only when it is
        // absent.
        if(ColorNames.hasValue(style)) {// 同边框
            int index = NameUtils.indexOf(BorderWidths.clipartNames, style);
            if(index >= 0) {
                pict = pict1 = pict2 = pict3 = index + 64;
            }
        } else {
            style = (String)cssAttr.getAttribute("mso-page-border-top-art"); /* 页边框top */
            if(ColorNames.hasValue(style)) {// 同边框
                int index = NameUtils.indexOf(BorderWidths.clipartNames, style);
                if(index >= 0) {
                    pict = index + 64;
                }
            }

            style = (String)cssAttr.getAttribute("mso-page-border-left-art"); /* 页边框Left */
            if(ColorNames.hasValue(style)) {// 同边框
                int index = NameUtils.indexOf(BorderWidths.clipartNames, style);
                if(index >= 0) {
                    pict1 = index + 64;
                }
            }

            style = (String)cssAttr.getAttribute("mso-page-border-bottom-art"); /* 页边框Bottom */
            if(ColorNames.hasValue(style)) {// 同边框
                int index = NameUtils.indexOf(BorderWidths.clipartNames, style);
                if(index >= 0) {
                    pict2 = index + 64;
                }
            }

            style = (String)cssAttr.getAttribute("mso-page-border-right-art"); /* 页边框Right */
            if(ColorNames.hasValue(style)) {// 同边框
                int index = NameUtils.indexOf(BorderWidths.clipartNames, style);
                if(index >= 0) {
                    pict3 = index + 64;
                }
            }
        }

        // mso-border-alt wins over border. A value of "none" in either one leaves all four sides
        // untouched.
        style = (String)cssAttr.getAttribute("mso-border-alt"); /* 边框和填充 */
        if(ColorNames.hasValue(style)) {
            if(!"none".equals(style)) {
                short[] brc = null;
                boolean art = pict >= 64 && pict <= 227; // 艺术型页边框
                parseBorder(style, cssAttr, shadow, 0, art);
                if(art) {
                    brc = styleWriter.setBorderType(pict, brc);
                } else {
                    brc = styleWriter.setBorderType(borderStyleIndex, brc);
                }
                brc = styleWriter.setBorderColor(borderColor, brc);
                brc = styleWriter.setBorderWidth(borderWidth, brc);

                styleWriter.setTopBorder(attr, brc);
                styleWriter.setLeftBorder(attr, brc);
                // With a shadow, bottom and right get the shadow variant of the border type on a
                // copy of brc. Top and left keep the plain type. If the variant equals the
                // original type, all four sides share one array.
                int index = MathUtil.toShadowBorderType(borderStyleIndex);
                if(shadow && borderStyleIndex != index) {
                    short[] shadow_brc = brc.clone();
                    shadow_brc = styleWriter.setBorderType(index, shadow_brc);
                    styleWriter.setBottomBorder(attr, shadow_brc);
                    styleWriter.setRightBorder(attr, shadow_brc);
                } else {
                    styleWriter.setBottomBorder(attr, brc);
                    styleWriter.setRightBorder(attr, brc);
                }
            } /* else 表示没有任何边框 */
        } else {
            style = (String)cssAttr.getAttribute("border");
            if(ColorNames.hasValue(style) && !"none".equals(style)) {
                short[] brc = null;
                boolean art = pict >= 64 && pict <= 227; // 艺术型页边框
                parseBorder(style, cssAttr, shadow, 0, art);
                brc = styleWriter.setBorderType(borderStyleIndex, brc);
                brc = styleWriter.setBorderColor(borderColor, brc);
                brc = styleWriter.setBorderWidth(borderWidth, brc);
                if(art) {
                    brc = styleWriter.setBorderType(pict, brc);
                }
                styleWriter.setTopBorder(attr, brc);
                styleWriter.setLeftBorder(attr, brc);
                styleWriter.setBottomBorder(attr, brc);
                styleWriter.setRightBorder(attr, brc);
            } /* else 表示没有任何边框 */
        }

        // Per-side values run after the all-sides values, so they override them. For each side,
        // mso-border-*-alt is preferred over border-*.
        short[] brc = null;
        style = (String)cssAttr.getAttribute("mso-border-top-alt");
        if(ColorNames.hasValue(style)) {
            brc = buildBorder(style, cssAttr, shadow, pict);
            styleWriter.setTopBorder(attr, brc);
        } else {
            style = (String)cssAttr.getAttribute("border-top");
            if(ColorNames.hasValue(style)) {
                brc = buildBorder(style, cssAttr, shadow, pict);
                styleWriter.setTopBorder(attr, brc);
            }
        }

        style = (String)cssAttr.getAttribute("mso-border-left-alt");
        if(ColorNames.hasValue(style)) {
            brc = buildBorder(style, cssAttr, shadow, pict1);
            styleWriter.setLeftBorder(attr, brc);
        } else {
            style = (String)cssAttr.getAttribute("border-left");
            if(ColorNames.hasValue(style)) {
                brc = buildBorder(style, cssAttr, shadow, pict1);
                styleWriter.setLeftBorder(attr, brc);
            }
        }

        style = (String)cssAttr.getAttribute("mso-border-bottom-alt");
        if(ColorNames.hasValue(style)) {
            brc = buildBorder(style, cssAttr, shadow, pict2);
            styleWriter.setBottomBorder(attr, brc);
        } else {
            style = (String)cssAttr.getAttribute("border-bottom");
            if(ColorNames.hasValue(style)) {
                brc = buildBorder(style, cssAttr, shadow, pict2);
                styleWriter.setBottomBorder(attr, brc);
            }
        }

        style = (String)cssAttr.getAttribute("mso-border-right-alt");
        if(ColorNames.hasValue(style)) {
            brc = buildBorder(style, cssAttr, shadow, pict3);
            styleWriter.setRightBorder(attr, brc);
        } else {
            style = (String)cssAttr.getAttribute("border-right");
            if(ColorNames.hasValue(style)) {
                brc = buildBorder(style, cssAttr, shadow, pict3);
                styleWriter.setRightBorder(attr, brc);
            }
        }

        // parseBoxValues is read in CSS order: top, right, bottom, left.
        style = (String)cssAttr.getAttribute("padding");
        if(ColorNames.hasValue(style)) {
            float values[] = ColorNames.parseBoxValues(style);
            table = styleWriter.setTopDistance(table, values[0]);
            table = styleWriter.setRightDistance(table, values[1]);
            table = styleWriter.setBottomDistance(table, values[2]);
            table = styleWriter.setLeftDistance(table, values[3]);
        }

        style = (String)cssAttr.getAttribute("mso-page-border-display"); //mso-page-border-display:first-page
        if(ColorNames.hasValue(style)) {
            if(style.equalsIgnoreCase("first-page")) {
                table = styleWriter.setFirstPageOnly(table, true);
            } else if(style.equalsIgnoreCase("all-pages-except-first")) {
                table = styleWriter.setExceptFirstPage(table, true);
            }
        }

        // Only "text" changes the offset reference. Any other value, or none, keeps what the
        // existing page borders already hold.
        style = (String)cssAttr.getAttribute("mso-page-border-offset-from");
        if("text".equalsIgnoreCase(style)) {
            table = styleWriter.setOffsetFrom(table, 0);
        }

        /*边框后面*/
        style = (String)cssAttr.getAttribute("mso-page-border-z-order");
        // Only "in-back" clears the in-front flag. Any other value leaves it as it was.
        if("in-back".equalsIgnoreCase(style)) {
            table = styleWriter.setInFront(table, false);
        }

        // Shadow, padding, display and offset flags all go into the table read from the existing
        // page borders, so unset options keep their earlier values.
        styleWriter.setPageBorders(attr, table);
    }

}
