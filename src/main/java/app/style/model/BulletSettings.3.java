package app.style.model;

import emo.doors.IntObjectTable;
import emo.doors.DoorData;
import emo.uof.handlers.NameUtils;

import app.doc.util.MathUtil;
import app.format2.IntList;
import app.style2.WpDocument;
import app.style2.SprmUtil;
import app.mail.MailMergeController;
import app.office.util.ColorParser;
import app.office.ooxml.ColorNames;
import app.office.ooxml.Dispatch;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.drawing.reader.ObjectLayouter;
import app.document.format.DocumentConstants;
import app.office.layout.ColumnLayout;
import app.numfmt.NumberParser;
import app.graphics.model.border.DefaultValues;

import java.awt.Color;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.XmlPullParser;

public class BulletSettings {
    private FrameEdge context;
    protected boolean dirty;
    private DoorData context2;
    protected IntObjectTable glyphTable;
    protected HashMap divIdMap;
    protected Vector activeFonts;
    protected boolean compatFlag;
    protected boolean[] flags;
    protected Hashtable numIdMap;
    /** OOXML读进来的数据在设置中的缓冲区。 */
    protected ColumnLayout fontData = new ColumnLayout();
    private ColumnLayout pageProps;
    /** 关联的document对象。 */
    private WpDocument charset;
    private int compatibilityLevel;
    /** 颜色解析工具类。 */
    private DrawingContext colorParser;

    /** 根据包解析信息，填充mailmerge属性。 */
    private void readMailMerge(KXmlParser reader, Relationships context) throws Exception {
        String nameINS = reader.getNameINS();
        int docType = -1;
        int recIndex = 1;
        String attrVal;
        String path = null;
        boolean flag = false;
        do {
            // Event 3 is an end tag and event 2 a start tag. The loop stops at the end tag that
            // matches the element it started in.
            if (reader.next() == 3 && reader.equalsName(nameINS))
                break;
            if (reader.getEventType() == 2) {
                if (reader.equalsName("mainDocumentType")) {
                    // mailingLabels gives 1 and any other document type gives 0. docType stays -1
                    // when the element is absent, and nothing is applied.
                    if ("mailingLabels".equals(reader.getAttributeValueINS("val")))
                        docType = 1;
                    else
                        docType = 0;
                } else if (reader.equalsName("dataSource")) {
                    attrVal = reader.getAttributeValue("r:id");
                    if (ColorParser.isNotEmpty(attrVal)) {
                        path = context.getTargetById(attrVal);
                        if (path != null && path.startsWith("file:///") && path.length() > 8)
                            path = path.substring(8);
                    }
                } else if (reader.equalsName("viewMergedData"))
                    flag = true;
                else if (reader.equalsName("activeRecord")) {
                    String s = reader.getAttributeValueINS("val");
                    if (ColorParser.isNotEmpty(s))
                        recIndex = NumberParser.parseInt(s, 1);
                }
            }
        } while (true);
        // Merge settings are stored only when a document type was read and the data source file
        // exists.
        if (docType >= 0 && ObjectLayouter.exists(path)) {
            MailMergeController mergeController = (MailMergeController) charset.getModule(8);
            // The flag is set only for the duration of setDataSource and is then cleared by
            // setting it to null.
            charset.setProperty("isFCMacroData", true);
            mergeController.setDataSource(path);
            charset.setProperty("isFCMacroData", null);

            context2.setAt(106, 7, docType);
            context2.setAt(106, 10, path);
            context2.setAt(106, 5, flag);
            context2.setAt(106, 6, recIndex);
        }
    }

    /** 读取文档变量数据。 */
    private void readDocVars(KXmlParser reader) throws Exception {
        emo.doors.VariableMap dvs = null;
        String nameINS = reader.getNameINS();
        do {
            if (reader.next() == 3 && reader.equalsName(nameINS))
                break;
            if (reader.getEventType() == 2 && reader.equalsName("docVar")) {
                String name = reader.getAttributeValueINS("name");
                String value = reader.getAttributeValueINS("val");
                // Variables with an empty name or value are skipped. The map is created only for
                // the first kept entry, so nothing is set when none qualify.
                if (ColorParser.isNotEmpty(name) && ColorParser.isNotEmpty(value)) {
                    if (dvs == null)
                        dvs = new emo.doors.VariableMap(12);
                    dvs.put(name, value);
                }
            }
        } while (true);
        if (dvs != null)
            fontData.setDocVariables(dvs);
    }

    /** 处理 pos 值为 sectEnd 的设置。 */
    private void readSectionEnd(KXmlParser reader) throws Exception {
        String nameINS = reader.getNameINS();
        do {
            if (reader.next() == 3 && reader.equalsName(nameINS))
                break;
            if (reader.getEventType() == 2 && reader.equalsName("pos")) {
                // Only sectEnd changes the note position. Other values keep the current setting.
                if ("sectEnd".equals(reader.getAttributeValueINS("val"))) {
                    fontData.setNotePosition(0);
                }
            }
        } while (true);
    }

    /** 处理文档的兼容信息。 */
    private void readCompatSettings(KXmlParser reader) throws Exception {
        String nameINS = reader.getNameINS();
        do {
            if (reader.next() == 3 && reader.equalsName(nameINS))
                break;
            if (reader.getEventType() != 2)
                continue;
            // Each flag is switched on by the element's presence alone; its val attribute is not
            // read.
            if (reader.equalsName("spaceForUL")) {
                fontData.setSpaceForUL(true);
            } else if (reader.equalsName("adjustLineHeightInTable")) {
                fontData.setAdjustLineHeightInTable(true);
            } else if (reader.equalsName("alignTablesRowByRow")) {
                fontData.setAlignTablesRowByRow(true);
            } else if (reader.equalsName("growAutofit")) {
                fontData.setGrowAutofit(true);
            } else if (reader.equalsName("balanceSingleByteDoubleByteWidth")) {
                fontData.setBalanceSingleByteDoubleByteWidth(true);
            } else if (reader.equalsName("noTabHangInd")) {
                fontData.setNoTabHangInd(true);
            } else if (reader.equalsName("doNotBreakWrappedTables")) {
                fontData.setDoNotBreakWrappedTables(true);
            } else if (reader.equalsName("doNotExpandShiftReturn")) {
                fontData.setDoNotExpandShiftReturn(true);
            } else if (reader.equalsName("doNotUseIndentAsNumberingTabStop")) {
                fontData.setDoNotUseIndentAsNumberingTabStop(true);
            } else if (reader.equalsName("doNotUseHTMLParagraphAutoSpacing")) {
                fontData.setDoNotUseHTMLParagraphAutoSpacing(true);
            } else if (reader.equalsName("ulTrailSpace")) {
                fontData.setUlTrailSpace(true);
            } else if (reader.equalsName("shapeLayoutLikeWW8")) {
                fontData.setShapeLayoutLikeWW8(true);
            } else if (reader.equalsName("splitPgBreakAndParaMark")) {
                fontData.setSplitPgBreakAndParaMark(true);
            } else if (reader.equalsName("useAltKinsokuLineBreakRules")) {
                fontData.setUseAltKinsokuLineBreakRules(true);
            } else if (reader.equalsName("doNotSuppressIndentation")) {
                fontData.setDoNotSuppressIndentation(true);
            } else if (reader.equalsName("useWord97LineBreakRules")) {
                fontData.setUseWord97LineBreakRules(true);
            } else if (reader.equalsName("wrapTrailSpaces")) {
                fontData.setWrapTrailSpaces(true);
            } else if (reader.equalsName("autofitToFirstFixedWidthCell")) {
                fontData.setAutofitToFirstFixedWidthCell(true);
            } else if (reader.equalsName("compatSetting")) {
                String name = reader.getAttributeValueINS("name");
                if ("compatibilityMode".equals(name)) {
                    String attrVal = reader.getAttributeValueINS("val");
                    if (ColorParser.isNotEmpty(attrVal)) {
                        // An unparsable mode falls back to 14. An empty value leaves the previous
                        // level in place.
                        compatibilityLevel = NumberParser.parseInt(attrVal, 14);
                        fontData.setCompatibilityMode(compatibilityLevel);
                    }
                }
            }
        } while (true);
    }

    private void readBorders(XmlPullParser p, ColumnLayout pbs, ColumnLayout bo, int borderType,
            String stopName) throws Exception {
        while (p.next() != 3 || !p.equalsName(stopName)) {// 直到属性读取完成
            if (p.getEventType() == 2) {
                if (p.equalsName("top")) {
                    // borderType 0 writes paragraph borders. Any other value writes page borders,
                    // which may also use art border styles.
                    if (borderType == 0) {
                        pbs.setTopBorder(parseBorderSpec(p, bo, 0, false));
                    } else {
                        pbs.setPageTopBorder(parseBorderSpec(p, bo, 0, true));
                    }
                } else if (p.equalsName("left")) {
                    if (borderType == 0) {
                        pbs.setLeftBorder(parseBorderSpec(p, bo, 1, false));
                    } else {
                        pbs.setPageLeftBorder(parseBorderSpec(p, bo, 1, true));
                    }
                } else if (p.equalsName("bottom")) {
                    if (borderType == 0) {
                        pbs.setBottomBorder(parseBorderSpec(p, bo, 2, false));
                    } else {
                        pbs.setPageBottomBorder(parseBorderSpec(p, bo, 2, true));
                    }
                } else if (p.equalsName("right")) {
                    if (borderType == 0) {
                        pbs.setRightBorder(parseBorderSpec(p, bo, 3, false));
                    } else {
                        pbs.setPageRightBorder(parseBorderSpec(p, bo, 3, true));
                    }
                } else if (p.equalsName("between")) {
                    // The between border always uses the paragraph setter and never looks up art
                    // borders.
                    pbs.setBetweenBorder(parseBorderSpec(p, bo, 4, false));
                }
            }
        }
    }

    /** 解析边框属性。 */
    protected short[] parseBorderSpec(XmlPullParser p, ColumnLayout bo, int id, boolean bgr) {
        String val = p.getAttributeValue("w:val");
        if ("none".equals(val) || "nil".equals(val))
            return DefaultValues.EMPTY;
        int i = NameUtils.indexOf(ColorNames.BORDER_STYLES, val);
        // 在普通边框中找不到时，再查找艺术型边框。
        boolean exist = false;
        // Art border names are looked up only for page borders and only when the name is not a
        // plain style. They are numbered after the plain styles, offset by 64, and only indices
        // below 164 are accepted.
        if (bgr == true && i == -1) {
            i = NameUtils.indexOf(ColorNames.ART_BORDER_STYLES, val);
            if (i >= 0 && i < 164) {
                exist = true;
                i += 64;
            }
        }
        float width = NumberParser.parseInt(p.getAttributeValue("w:sz"), 0);
        // An empty border returns before any spacing is written, so bo keeps its earlier spacing
        // values.
        if (width <= 0)
            return DefaultValues.EMPTY;
        // Plain border sz is in eighths of a point, so 12 becomes 1.5. Art border sz is in points
        // and is kept as is.
        if (!exist)
            width /= 8.0f;
        val = p.getAttributeValue("w:space");
        // id selects the side: 0 top, 1 left, 2 bottom, 3 right, 4 between. When w:space is
        // missing, left and right default to 4 and the other sides to 1.
        if (id == 0) {
            bo.setTopSpace(NumberParser.parseInt(val, 1));

        } else if (id == 1) {
            bo.setLeftSpace(NumberParser.parseInt(val, 4));

        } else if (id == 2) {
            bo.setBottomSpace(NumberParser.parseInt(val, 1));

        } else if (id == 3) {
            bo.setRightSpace(NumberParser.parseInt(val, 4));

        } else if (id == 4) {
            bo.setBetweenSpace(NumberParser.parseInt(val, 1));

        }
        val = p.getAttributeValue("w:color");
        Color c = colorParser.parseColor(val);
        val = p.getAttributeValue("w:shadow");
        if ("1".equals(val)) {
            bo.setShadow(true);// 添加阴影属性。
            // Only the bottom and right sides switch to the shadow style variant.
            if (id == 2 || id == 3)
                i = MathUtil.toShadowStyle(i);
        }

        pageProps.setBorderStyle(i < 0 ? 0 : i);
        pageProps.setBorderWidth(width);
        pageProps.setBorderColor(c);
        // pageProps is a shared scratch buffer. It is reset after each encode so the next border
        // or shading starts empty.
        short[] pbs = pageProps.encode();
        pageProps.reset();
        return pbs;
    }

    private void readPageBorders(XmlPullParser p, ColumnLayout bo) {
        String val = p.getAttributeValue("w:val");
        // "none", "nil", or a non-positive size clears both the page and the body border.
        if ("none".equals(val) || "nil".equals(val)) {
            bo.setPageBorder(null);
            bo.setBodyBorder(null);
        } else {
            int i = NameUtils.indexOf(ColorNames.BORDER_STYLES, val);
            int width = NumberParser.parseInt(p.getAttributeValue("w:sz"), 0);
            if (width <= 0) {
                bo.setPageBorder(null);
                bo.setBodyBorder(null);
            } else {
                // This exact width is replaced by 40, which is 5 points after the division by 8.
                if (width == 84892712) {// 超大边框宽度改用40。
                    width = 40;
                }
                // 解析边框属性。
                val = p.getAttributeValue("w:color");
                Color c = colorParser.parseColor(val);
                val = p.getAttributeValue("w:shadow");
                boolean b = false;
                if ("1".equals(val)) {
                    b = true;
                }
                // The shadow is encoded alone and then cleared, so the body and page border
                // encodings that follow carry no shadow flag.
                pageProps.setShadow(b);
                bo.setBorderShadow(pageProps.encode());
                pageProps.reset();
                pageProps.setBorderWidth(width / 8.0f);
                pageProps.setBorderColor(c);

                if (i < 0)
                    i = 0;
                val = p.getAttributeValue("w:frame");
                // A body border is written only when frame or shadow is "1", and it uses the
                // shadow variant of the style. The page border is then re-encoded with the plain
                // style from the same width and color.
                if ("1".equals(val) || b) {
                    pageProps.setBorderStyle(MathUtil.toShadowStyle(i));
                    bo.setBodyBorder(pageProps.encode());// 正文区域边框。
                } else
                    bo.setBodyBorder(null);
                pageProps.setBorderStyle(i);
                bo.setPageBorder(pageProps.encode());// 页面边框。
                pageProps.reset();
            }
        }
    }

    private void readShading(XmlPullParser p, ColumnLayout bo, int type) {
        String val = p.getAttributeValue("w:val");
        // "nil" leaves bo untouched. A missing val still writes shading, with pattern 0.
        if ("nil".equals(val))
            return;
        int shad = 0;
        if (val != null)
            shad = parseShadingPattern(val);
        pageProps.setShadingPattern(shad);// 底纹样式。
        val = p.getAttributeValue("w:color");
        Color fore = colorParser.parseColor(val);// 前景色
        pageProps.setShadingForeground(fore);
        val = p.getAttributeValue("w:fill");
        Color back = colorParser.parseColor(val);// 背景色。
        pageProps.setShadingBackground(back);// 背景。

        // Any type other than 0 or 1 encodes nothing, but the buffer is still reset.
        if (type == 0) {
            bo.setTextShading(pageProps.encode());
        } else if (type == 1) {
            bo.setParagraphShading(pageProps.encode());
        }
        pageProps.reset();
    }

    /** 解析DOCX制表位属性。 */
    private void readTabs(XmlPullParser p, ColumnLayout bo) throws Exception {
        IntList tabs = null;// 被清除的制表位的位置集合。
        IntList leaderTabs = null;
        int tabCount = 0;
        int leaderTabCount = 0;
        float[] tabPositions;
        String val;
        int pos;

        int attCount = p.getAttributeCount();
        do {
            if (p.next() == 3 && p.equalsName("tabs"))
                break;
            if (p.getEventType() == 2 && p.equalsName("tab")) {
                val = p.getAttributeValueINS("pos");
                // In strict documents pos is in points, so it is scaled to twips: "36" becomes
                // 720. Otherwise it must already be an integer in twips, and a missing or
                // non-numeric value throws NumberFormatException.
                if (colorParser.strict) {
                    pos = (int) (ColorParser.parseFloat(val, 0.0f) * 20.0f);
                } else {
                    pos = Integer.parseInt(val);
                }

                // Positions outside plus or minus 31680 twips are ignored.
                if (pos <= 7920 * 4 && pos >= -7920 * 4) {
                    int alignment = parseTabAlignment(p.getAttributeValueINS("val"));
                    if (alignment == -1) {// 清除制表位，按位置有序插入。
                        // Cleared positions are kept ascending. A position above the last one is
                        // appended, and an equal position is dropped as a duplicate.
                        if (tabs != null && pos <= tabs.get(tabCount - 1)) {
                            for (int i = 0; i < tabCount; ++i) {
                                int d = tabs.get(i);
                                if (d > pos) {
                                    tabs.insert(pos, i);
                                    ++tabCount;
                                    break;
                                } else if (d == pos)
                                    break;
                            }
                        } else {
                            if (tabs == null)
                                tabs = new IntList(attCount);
                            tabs.add(pos);
                            ++tabCount;
                        }
                    } else {
                        int leader = parseLeader(p.getAttributeValueINS("leader"));
                        // Each leader tab takes three slots (position, alignment, leader), so the
                        // last triple's position is at count - 3. A position larger than that is
                        // simply appended.
                        if (leaderTabs != null && pos <= leaderTabs.get(leaderTabCount - 3)) {
                            for (int i = 0; i < leaderTabCount; i += 3) {
                                int d = leaderTabs.get(i);
                                if (d > pos) {
                                    // Inserting at the same index in reverse order leaves the
                                    // triple as position, alignment, leader.
                                    leaderTabs.insert(leader, i);
                                    leaderTabs.insert(alignment, i);
                                    leaderTabs.insert(pos, i);
                                    leaderTabCount += 3;
                                    break;
                                } else if (d == pos)
                                    break;
                            }
                        } else {
                            if (leaderTabs == null)
                                leaderTabs = new IntList(attCount * 3);
                            leaderTabs.add(pos);
                            leaderTabs.add(alignment);
                            leaderTabs.add(leader);
                            leaderTabCount += 3;
                        }
                    }
                }
            }
            // 每处理一个事件都与已有的制表位重新合并。
            short[] dts = bo.getTabStops();
            if (tabs != null) {
                tabPositions = new float[tabCount];
                for (int i = 0; i < tabCount; ++i)
                    tabPositions[i] = tabs.getValue(i) / 20.0f;
                bo.setClearedTabs(tabPositions);
            } else
                tabPositions = null;

            short[] tabSet;
            if (leaderTabs != null) {
                tabSet = new short[leaderTabCount];
                for (int i = 0; i < leaderTabCount; i += 3) {
                    // Converts twips to the encoded tab unit, which is five times twips: 720 twips
                    // (half an inch) is stored as 3600.
                    pos = (int) (leaderTabs.get(i) / 20.0f * 10000.0f / 100.0f);
                    SprmUtil.putInt(tabSet, i, pos);
                    // Packs alignment into the low byte and leader into the high byte: a right tab
                    // (2) with a dot leader (1) gives 258.
                    tabSet[i + 2] = (short) ((leaderTabs.get(i + 1)) + (leaderTabs.get(i + 2) << 8));
                }
            } else
                tabSet = null;
            if (dts != null && (tabPositions != null || tabSet != null)) {
                tabSet = Dispatch.mergeTabs(tabSet, tabPositions, dts);
            }
            if (tabSet != null)
                bo.setTabStops(tabSet);
        } while (true);
    }

    /** dot为1，hyphen为2，underscore为3，middleDot为4，其它为0。 */
    protected int parseLeader(String s) {
        if (!ColorParser.isNotEmpty(s)) {
            return 0;
        }
        if (s.equals("dot")) {
            return 1;
        }
        if (s.equals("hyphen")) {
            return 2;
        }
        if (s.equals("underscore")) {
            return 3;
        }

        if (s.equals("middleDot")) {
            return 4;
        }
        return 0; // 无线形
    }

    /** 解析DOCX制表位的对齐标记。 */
    protected int parseTabAlignment(String s) {
        if (!ColorParser.isNotEmpty(s))
            return 0;
        // -1 is the marker readTabs uses to record a cleared position instead of a tab stop.
        if ("clear".equals(s))
            return -1;// 清除继承的制表位。
        if ("left".equals(s) || "start".equals(s))
            return 0;
        if ("center".equals(s))
            return 1;
        if ("right".equals(s) || "end".equals(s))
            return 2;
        if (ColorNames.TAB_TYPES[0].equals(s))
            return 3;
        if ("bar".equals(s))
            return 4;
        // Empty and unknown values are treated as left alignment.
        return 0;// 不做指定时，缺省值按左对齐
    }

    /** 取得符号字体对应的符号文本，前面加一个空格。 */
    private String getSymbolText(String font) {
        int num = NameUtils.indexOf(ColorNames.SYMBOL_FONTS, font);
        // Unknown fonts fall back to the first symbol text.
        if (num == -1)
            num = 0;
        return new StringBuilder(" ").append(DocumentConstants.SYMBOL_TEXTS[num]).toString();
    }

    /** 将底纹的 val 值转换为底纹样式编号。 */
    protected int parseShadingPattern(String v) {
        int pattern = 0;
        int length = v.length();
        // The bounds match the shortest accepted value ("pct5", 4 chars) and the longest
        // ("thinReverseDiagStripe", 21 chars), so anything outside them is no shading.
        if (length < 4 || length > 21)
            return pattern;
        if ("clear".equals(v))
            pattern = 0;
        else if ("solid".equals(v))
            pattern = 1;
        else if (v.regionMatches(true, 0, "pct", 0, 3)) {
            int perthousand = NumberParser.parseInt(v.substring(3), -1);
            if (perthousand < 1 || perthousand > 95)
                pattern = 0;
            else
                pattern = (perthousand + 4) / 5 + (perthousand + 35) / 25;
        } else if ("horzCross".equals(v))
            pattern = 57;
        else if ("diagCross".equals(v))
            pattern = 53;
        else if ("horzStripe".equals(v))
            pattern = 36;
        else if ("vertStripe".equals(v))
            pattern = 35;
        else if ("diagStripe".equals(v))
            pattern = 28;
        else if ("reverseDiagStripe".equals(v))
            pattern = 27;
        else if ("thinHorzStripe".equals(v))
            pattern = 32;
        else if ("thinVertStripe".equals(v))
            pattern = 31;
        else if ("thinReverseDiagStripe".equals(v))
            pattern = 25;
        else if ("thinDiagStripe".equals(v))
            pattern = 26;
        else if ("thinHorzCross".equals(v))
            pattern = 55;
        else if ("thinDiagCross".equals(v))
            pattern = 59;
        else
            pattern = 0;// 其它都为无底纹。
        return pattern;
    }

    /**
     * numOfSect is 1-based and must be at least 1. The vector is padded with nulls up to that
     * section, and each entry holds even, default and first references in slots 0, 1 and 2.
     */
    private Vector addHeaderFooterRef(Vector v, String type, String id, int numOfSect) {
        // When the package is closed or the target file does not exist, v is returned unchanged
        // and may be null.
        if (context.docPackage != null && context.docPackage.isOpen()) {
            String fileName = colorParser.resolveRelativePath(context.docPackage, id, null, 0);
            if (fileName != null && ObjectLayouter.exists(fileName)) {
                if (v == null)
                    v = new Vector();
                if (v.size() < numOfSect)
                    v.setSize(numOfSect);
                String[] refs = (String[]) v.get(numOfSect - 1);
                if (refs == null) {
                    refs = new String[3];
                    v.set(numOfSect - 1, refs);
                }
                int index = 1;
                if ("even".equals(type))
                    index = 0;
                else if ("first".equals(type))
                    index = 2;
                refs[index] = fileName;
            }
        }
        return v;
    }
}
