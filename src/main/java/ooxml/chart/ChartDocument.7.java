package ooxml.chart;

import app.chart.data.ChartUtil;
import app.numfmt.NumberParser;
import app.format2.IntList;
import app.chart.style2.CharacterStyle;
import app.office.common.BitFlags;
import app.office.ooxml.ColorNames;
import app.style2.SprmUtil;
import game.commonkit.CommonKit;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import java.util.concurrent.Callable;
import org.kxml2.io.XmlPullParser;

// Reads the axis, display unit, data table and legend elements of a chart part.
public class ChartDocument implements Callable {
	private DoorData document;
	private int chartId;
	private AttrTable defaultFormat;

	private CharacterStyle baseStyle;   // 基本风格

	private int chartType = 2;

	private int seriesCount;
    private IntList primaryAxes;    // 主坐标轴
    private IntList secondaryAxes;  // 副坐标轴

	private int chartCount;

    private boolean dirty2;
    private boolean autoScale;

	private boolean autoFormat;
    private boolean hasExplosion;
    private boolean hasDataTable;
    private boolean hasOtherChart;
    private boolean hasLegend;

    private float borderWidth = -1;
    private float bottomMargin = -1;

    private boolean hasDataLabels;

    private boolean hasLayoutSeen;

	private boolean hasFill;

    private String[] axisValues;

    /**
	 * 解析坐标轴
	 */
	private void parseAxis(XmlPullParser parser) throws Exception {
		String tag = parser.getNameINS();
        int axisType = 0;   // 坐标轴类型
        boolean isDatePer = false, isCatPer = false;  // 日期或分类轴
		int tickLabelPos = -1, majorTick = -1, minorTick = -1;
		String crossAt, axPos = null;
		double value;
		boolean setCrossAt = false;
		boolean deleted = false;
		int camera = 48;
		int xaStyle = 1;
		int otherFlags = 0;
		int bigValue, lower, axis2;
		int baseTimeUnit = 0;
        double minorUnit = -1;
		int axisOther = 0;

		if("dateAx".equals(tag)) {
			isDatePer = true;
		} else if("catAx".equals(tag)) {
			isCatPer = true;
		}

		// The loop reads until the end tag of the element being parsed, skipping every event that
		// is not a start tag.
		while (parser.next() != XmlPullParser.END_TAG || !parser.equalsName(tag)) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.equalsName("axId")) {    // 坐标轴id
                int val = NumberParser.parseInt(parser.getAttributeValue("val"), 0);
                // The high 16 bits of the first entry pick the value-axis rule below. primaryAxes
                // must be non-null and non-empty.
                bigValue = primaryAxes.get(0) >> 16;
                axis2 = primaryAxes.indexOf(val);

                // A result of -1 means the id is not in the primary list. If secondaryAxes is
                // null, axis2 stays -1 and bigValue keeps the primary bits.
                boolean primary = axis2 != -1;
                if(axis2 == -1 && secondaryAxes != null) {
                    axis2 = secondaryAxes.indexOf(val);
                    bigValue = secondaryAxes.get(0) >> 16;
                }
                // Category and date axes map to 0 (primary) or 2 (secondary), and series axes to
                // 4. Value axes map to 1 or 3, except that with high bits 4 or 8 the entry at
                // index 1 is mapped to 0 or 2.
                if("catAx".equalsIgnoreCase(tag) || "dateAx".equalsIgnoreCase(tag)) {
                    axisType = primary ? 0 : 2;
                } else if("serAx".equalsIgnoreCase(tag)) {
                    axisType = 4;
                } else {
                    if(bigValue == 4 || bigValue == 8) {
                        axisType = (axis2 == 1) ? (primary ? 0 : 2) : (primary ? 1 : 3);
                    } else {
                        axisType = primary ? 1 : 3;
                    }
                }

                // The low nibble is cleared so that exactly one of 8, 4 or 1 marks the axis kind.
                bigValue = CommonKit.getAttr(document, chartId, 131072, axisType, -189) & 0xfff0;

                if("catAx".equalsIgnoreCase(tag) || "serAx".equalsIgnoreCase(tag)) {
					xaStyle = bigValue | 8;
                } else if("dateAx".equalsIgnoreCase(tag)) {
					xaStyle = bigValue | 4;
				} else {
					xaStyle = bigValue | 1;
				}
				// The partner axis pairs 0 with 1, 2 with 3, and 4 with 5; for example 3 gives 2
				// and 4 gives 5.
				axisOther = (axisType % 2 == 1) ? (axisType - 1) : (axisType + 1);   // 另一个轴
                // axId must come first among the children: it sets axisType, axisOther, xaStyle
                // and otherFlags. Flags toggled by earlier children are lost here, and their
                // attribute writes go to axis 0.
                otherFlags = CommonKit.getSubAttr(document, chartId, 131072, axisType, 29, -140) | 0x20;
            } else if(parser.equalsName("scaling")) {   // 缩放
                while(parser.next() != XmlPullParser.END_TAG || !parser.equalsName("scaling")) {
                    if(parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if(parser.equalsName("orientation")) {
                        crossAt = parser.getAttributeValue("val");
						if("maxMin".equals(crossAt)) {
                            otherFlags |= 0x80;
                        }
                    } else if(parser.equalsName("max")) {
						value = NumberParser.parseDouble(parser.getAttributeValue("val"), Double.NaN);
						if (value == Double.NaN) {
							continue;
						}
						if (isDatePer) {
                            // A date maximum of exactly -1 is not stored; other values are
                            // truncated to int.
                            if(value != -1)
                            {
                                CommonKit.setSubAttr(document, chartId, 131072, axisType, 29, -469,
                                    (int) value);
                                // XOR flips the bit relative to the value read at axId, so a bit
                                // set there is cleared.
                                otherFlags ^= 0x800;
                            }
						} else {
                            CommonKit.setDoubleAttr(document, chartId, 131072, axisType, 136, value);
							otherFlags ^= 2;
						}
					} else if (parser.equalsName("min")) {
						value = NumberParser.parseDouble(parser.getAttributeValue("val"), Double.NaN);
						if (value == Double.NaN) {
							continue;
						}
						if (isDatePer) {
                            if(value != -1)
                            {
                                CommonKit.setSubAttr(document, chartId, 131072, axisType, 29, -468,
                                    (int) value);
                                otherFlags ^= 0x400;
                            }
                        } else {
                            CommonKit.setDoubleAttr(document, chartId, 131072, axisType, 135, value);
							otherFlags ^= 1;
						}
					}
				}
			} else if (parser.equalsName("delete")) {   // 去掉坐标轴
				if (NumberParser.parseInt(parser.getAttributeValue("val"), 0) == 1) {
					deleted = true;
				}
			} else if (parser.equalsName("axPos")) {    // 轴的位置
				axPos = parser.getAttributeValue("val");
			} else if (parser.equalsName("majorGridlines")) {   // 主要网格线
				camera |= 2;
                parseShapeProperties(parser, 131072, axisType, 71, -1);
            } else if (parser.equalsName("minorGridlines")) {
				camera |= 0x40;
                parseShapeProperties(parser, 131072, axisType, 82, -1);
            } else if (parser.equalsName("title")) {
                // Series axes use title slot 9, the others use axisType + 1 (1-4). axPos is set
                // only if axPos came before the title.
                parseTitle(parser, (axisType == 4) ? 9 : axisType + 1, axPos);
			} else if (parser.equalsName("numFmt")) {
				if (!applyNumberFormat(parser.getAttributeValue("formatCode"), parser.getAttributeValue("sourceLinked"), 131072,
                        axisType)) {
					camera ^= 0x10;
				}
			} else if (parser.equalsName("majorTickMark")) {
				String val = parser.getAttributeValue("val");
				majorTick = BitFlags.indexOf(ColorNames.TICK_MARKS, val);
            } else if (parser.equalsName("minorTickMark")) {
                String val = parser.getAttributeValue("val");
                minorTick = BitFlags.indexOf(ColorNames.TICK_MARKS, val);
            } else if(parser.equalsName("tickLblPos")) {
                String val = parser.getAttributeValue("val");
                tickLabelPos = BitFlags.indexOf(ColorNames.TICK_LABEL_POSITIONS, val);
			} else if (parser.equalsName("spPr")) {
                parseShapeProperties(parser, 131072, axisType, 70, -1);
			} else if (parser.equalsName("txPr")) {
                parseTextBody(parser, 131072, axisType);
			} else if (parser.equalsName("crosses")) {
				String val = parser.getAttributeValue("val");
				if ("max".equalsIgnoreCase(val) || "min".equalsIgnoreCase(val)) {
                    // max or min marks the partner axis's stored flags directly with 0x100, not
                    // this axis's otherFlags.
                    lower = CommonKit.getSubAttr(document, chartId, 131072, axisOther, 29, -140) | 0x100;
                    CommonKit.setSubAttr(document, chartId, 131072, axisOther, 29, -140, lower);
				}
            } else if (parser.equalsName("crossesAt")) {
                crossAt = parser.getAttributeValue("val");
                if (crossAt != null) {
                    if (axisValues == null) {
                        axisValues = new String[4];
                    }
                    // The series axis partner 5 is folded to slot 1, because axisValues has only
                    // four slots (0-3).
                    if(axisOther == 5) {
                        axisOther = 1;
                    }
					if(axisOther >= 0 && axisOther < 4) {
                        axisValues[axisOther] = crossAt;
                    }
                }
            } else if (parser.equalsName("auto")) {
				// auto is used only for category axes, where it sets 0x10000 below.
				setCrossAt = "1".equals(parser.getAttributeValue("val"));
			} else if (parser.equalsName("lblOffset")) {
				int val = NumberParser.parseInt(parser.getAttributeValue("val"), 100);
				CommonKit.setSubAttr(document, chartId, 131072, axisType, 26, -148, val);
			} else if (parser.equalsName("tickLblSkip")) {
                // The skip count is clamped to 1..31999; for example 0 gives 1 and 40000 gives
                // 31999.
                bigValue = NumberParser.parseInt(parser.getAttributeValue("val"), 0);
                if (bigValue < 1) {
					bigValue = 1;
                } else if (bigValue > 31999) {
					bigValue = 31999;
				}
                CommonKit.setSubAttr(document, chartId, 131072, axisType, 29, -139, bigValue);
                otherFlags ^= 0x20;
            } else if (parser.equalsName("tickMarkSkip")) {
                bigValue = NumberParser.parseInt(parser.getAttributeValue("val"), 0);
                if (bigValue > 0) {
                    CommonKit.setSubAttr(document, chartId, 131072, axisType, 29, -136, bigValue);
				}
            } else if (parser.equalsName("baseTimeUnit")) {
                crossAt = parser.getAttributeValue("val");
                if ("days".equals(crossAt)) {
                    baseTimeUnit = 0;
                } else if ("months".equals(crossAt)) {
                    baseTimeUnit = 1;
                } else if ("years".equals(crossAt)) {
                    baseTimeUnit = 2;
				}
                CommonKit.setSubAttr(document, chartId, 131072, axisType, 29, -470,
                        baseTimeUnit);
                otherFlags ^= 0x1000;
            } else if (parser.equalsName("crossBetween")) {
                if (!"between".equals(parser.getAttributeValue("val"))) {
                    lower = CommonKit.getSubAttr(document, chartId, 131072, axisOther, 29, -140) ^
                            0x200;
                    CommonKit.setSubAttr(document, chartId, 131072, axisOther, 29, -140, lower);
                }
            } else if(parser.equalsName("majorUnit")) {
                value = NumberParser.parseDouble(parser.getAttributeValue("val"), Double.NaN);
                if (value == Double.NaN) {
					continue;
				}
				if (isDatePer) {
                    CommonKit.setSubAttr(document, chartId, 131072, axisType, 29, -472, (int) value);
                    otherFlags ^= 0x2000;
                    // On a date axis, majorUnit also sets the label skip (-139) with the same
                    // clamp and the same 0x20 toggle as tickLblSkip.
                    int val = NumberParser.parseInt(parser.getAttributeValue("val"), 0);
                               if (val < 1) {
                                   val = 1;
                               } else if (val > 31999) {
                                   val = 31999;
                               }
                               CommonKit.setSubAttr(document, chartId, 131072, axisType, 29,
                                       -139, val);
                               otherFlags ^= 0x20;
				} else {
                    otherFlags ^= 4;
                    CommonKit.setDoubleAttr(document, chartId, 131072, axisType, 137, value);
                }
            } else if (parser.equalsName("majorTimeUnit")) {
                crossAt = parser.getAttributeValue("val");
                bigValue = -1;
                if ("days".equals(crossAt)) {
                    bigValue = 0;
                } else if ("months".equals(crossAt)) {
                    bigValue = 1;
                } else if ("years".equals(crossAt)) {
                    bigValue = 2;
                }
                if(bigValue != -1) {
                    CommonKit.setSubAttr(document, chartId, 131072, axisType, 29, -471,
							bigValue);
				}
            } else if (parser.equalsName("minorUnit")) {
                value = NumberParser.parseDouble(parser.getAttributeValue("val"), Double.NaN);
				if (value == Double.NaN) {
					continue;
				}
				if(isDatePer) {
                    // On a date axis the minor unit is only held here. It is stored by a later
                    // minorTimeUnit, which writes (int) -1 if no minorUnit came before it.
                    minorUnit = value;
                } else {
                    otherFlags ^= 8;
                    CommonKit.setDoubleAttr(document, chartId, 131072, axisType, 138, value);
                }
            } else if (parser.equalsName("minorTimeUnit")) {
                crossAt = parser.getAttributeValue("val");
                bigValue = -1;
                if ("days".equals(crossAt)) {
                    bigValue = 0;
                } else if ("months".equals(crossAt)) {
                    bigValue = 1;
                } else if ("years".equals(crossAt)) {
                    bigValue = 2;
				}
                if (bigValue != -1) {
					CommonKit.setSubAttr(document, chartId, 131072, axisType, 29,
							-473, bigValue);
                    CommonKit.setSubAttr(document, chartId, 131072, axisType, 29,
                            -474, (int) minorUnit);
					otherFlags ^= 0x4000;
				}
            } else if (parser.equalsName("dispUnits")) {
                if(!parseDispUnits(parser, axisType)) {
                    otherFlags ^= 0x40;
                }
            } else if (parser.equalsName("extLst")) { // 拓展
				parser.skipSubTree();
			}
		}
		// xaStyle holds one-hot nibbles: major tick in bits 4-7, minor tick in bits 8-11, label
		// position in bits 12-15. A missing major tick stores 0x20. For example majorTick 2 gives
		// 1 << 6 = 0x40.
		if(majorTick == -1) {   // 没主刻度线
			xaStyle = xaStyle & 0xff0f | 0x20;
		} else if (majorTick != -1) {
			xaStyle = xaStyle & 0xff0f | (1 << (majorTick + 4));
        }
        if (minorTick != -1) {  // 有次刻度线
			xaStyle = xaStyle & 0xf0ff | (1 << (minorTick + 8));
		}
        if(tickLabelPos != -1) {
			// These masks also clear bits 16 and up, so 0x10000 must be set after them.
			xaStyle = xaStyle & 0xfff | (1 << (tickLabelPos + 12));
        }
        if (isCatPer) {
            if (setCrossAt) {
                xaStyle |= 0x10000;
			}
		}
		if (!deleted) {
			if(axisType != 4) {
                // Visible axes 0-3 set bits 0x10-0x80 of chartCount (for example axis 2 gives
                // 0x40), and the series axis sets 0x200.
                chartCount |= 1 << (axisType + 4);
            } else {
                chartCount |= 512;
            }
        } else {    // 有delete属性
            if(isCatPer && (axisType == 0 || axisType == 2)) {
                bigValue = -1;
                if(axisType == 0) {
                    bigValue = CommonKit.getGroupProperty(document, chartId, 196608, 16209);
                } else if (secondaryAxes != null) {
                    bigValue = secondaryAxes.get(0);
                }
                if(bigValue >> 16 == 7) {
                    CommonKit.setGroupSubAttr(document, chartId, 196608, (axisType == 0) ? 58 : 59, -460, 0);
                }
            } else if((axisType == 1 || axisType == 3) && BitFlags.isBitSet(otherFlags, 6)) {
                otherFlags = otherFlags & 0xffbf;
            }
        }
        if((axisType == 1 && primaryAxes != null && primaryAxes.get(0) >> 16 == 7) ||
				(axisType == 3 && secondaryAxes != null && secondaryAxes.get(0) >> 16 == 7)) {
			// The shape format at 70 is rebuilt only when the -190 value stored for axis 0 lacks
			// bit 1.
			if (!BitFlags.isBitSet(CommonKit.getAttr(document, chartId, 131072, 0, -190), 1)) {
                bigValue = CommonKit.getAttr(document, chartId, 131072, axisType, 70);
                lower = CommonKit.lookupAttr(document, 0x1000001f, bigValue, -151);
                int parsedFlags = ChartUtil.createShapeFormat(document, 1, 1, 1, lower);
                CommonKit.setAttr(document, chartId, 131072, axisType, 70, parsedFlags);
			}
		}
        // All three values are written only after the closing tag, so any -140 value written to
        // this axis during the loop is replaced by otherFlags.
        CommonKit.setAttr(document, chartId, 131072, axisType, -190, camera);
        CommonKit.setAttr(document, chartId, 131072, axisType, -189, xaStyle);
        CommonKit.setSubAttr(document, chartId, 131072, axisType, 29, -140, otherFlags);
	}

    /**
     * 解析显示单位
     * @param parser
     * @throws Exception
     * @return 是否有显示单位标签
     */
    private boolean parseDispUnits(XmlPullParser parser, int axisType) throws Exception {
        // Axis 4 keeps dateLabel 0.
        int dateLabel = 0;
        switch(axisType)
        {
            case 0:
                dateLabel = 5;
                break;
            case 1:
                dateLabel = 6;
                break;
            case 2:
                dateLabel = 7;
                break;
            case 3:
                dateLabel = 8;
                break;
        }

        boolean result = false;
        // flags stays 1 only when neither tx nor an accepted txPr appeared; then the default
        // alignment and font are applied below.
        int flags = 1;
        int lblRef = 0;
        while(parser.next() != XmlPullParser.END_TAG || !parser.equalsName("dispUnits"))
        {
            if(parser.getEventType() == XmlPullParser.START_TAG)
            {
                if(parser.equalsName("builtInUnit"))
                {
                    String val = parser.getAttributeValue("val");
                    int part = BitFlags.indexOf(ColorNames.BUILT_IN_UNITS, val);
                    // The unit index is stored one-based.
                    CommonKit.setSubAttr(document, chartId, 131072, axisType, 29, -138, part + 1);
                }
                else if(parser.equalsName("dispUnitsLbl"))
                {
                    result = true;
                }
                else if(parser.equalsName("layout"))
                {
                    parseLayout(parser, 786432, dateLabel);
                }
                else if(parser.equalsName("tx"))
                {
                    // After a tx element, any later txPr in dispUnits is ignored.
                    lblRef = -1;
                    flags = 0;
                    parseTx(parser, 786432, dateLabel, -1);
                }
                else if(parser.equalsName("spPr"))
                {
                    if(parseShapeProperties(parser, 786432, dateLabel, 27, 19))
                    {
                        int temp = CommonKit.getAttr(document, chartId, 786432, dateLabel, -187) ^
                                4;
                        CommonKit.setAttr(document, chartId, 786432, dateLabel, -187, temp);
                    }
                }
                else if(parser.equalsName("txPr") && lblRef != -1)
                {
                    flags = 0;
                    parseRichText(parser, 786432, dateLabel);
                }
            }
        }

        if(flags != 0)
        {
            int type = -1;
            if(axisType == 1 && primaryAxes != null)
            {
                type = primaryAxes.get(0) >> 16;
            }
            else if(axisType == 3 && secondaryAxes != null)
            {
                type = secondaryAxes.get(0) >> 16;
            }

            // Only the first entry's type 1 keeps labels horizontal. Axes 0, 2 and 4 keep type -1
            // and get 90.
            int angle = type == 1 ? 0 : 90;

            //标签旋转角度
            lblRef = ChartUtil.createAlignment(document, 0, 100, 0, angle, 1, 1);
            CommonKit.setAttr(document, chartId, 786432, dateLabel, 26, lblRef);

            CharacterStyle source = (CharacterStyle) baseStyle.clone();
            source.setFontStyleInt(1);
            source.setFontStyleSet(true);
            int styleIndex = SprmUtil.getStyleIndex(source, defaultFormat);
            CommonKit.setAttr(document, chartId, 786432, dateLabel, 10, styleIndex);
        }
        return result;
    }

    /**
	 * 解析数据表
	 */
	private void parseDataTable(XmlPullParser parser) throws Exception {
		// chartCount bit 4 marks a data table; parseLegend uses 8.
		chartCount |= 4;
        int val = 0;
		while(parser.next() != XmlPullParser.END_TAG || !parser.equalsName("dTable")) {
			if(parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if(parser.equalsName("showHorzBorder")) {
                if("1".equals(parser.getAttributeValue("val"))) {
                    val |= 2;
				}
            } else if (parser.equalsName("showVertBorder")) {
                if("1".equals(parser.getAttributeValue("val"))) {
                    val |= 4;
				}
            } else if (parser.equalsName("showOutline")) {
                if("1".equals(parser.getAttributeValue("val"))) {
                    val |= 8;
				}
            } else if (parser.equalsName("showKeys")) {
                if("1".equals(parser.getAttributeValue("val"))) {
                    val |= 1;
				}
            } else if (parser.equalsName("spPr")) {
                parseShapeProperties(parser, 393216, -1, 27, -1);
            } else if (parser.equalsName("txPr")) {
                parseTextBody(parser, 393216, -1);
			}
		}
        // Bits: keys 1, horizontal border 2, vertical border 4, outline 8. Only the literal "1"
        // sets a bit.
        CommonKit.setGroupAttr(document, chartId, 393216, -192, val);
	}

	/**
	 * 解析图例
	 */
	private void parseLegend(XmlPullParser parser) throws Exception {
		chartCount |= 8;
		while(parser.next() != XmlPullParser.END_TAG || !parser.equalsName("legend")) {
			if(parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if(parser.equalsName("legendPos")) {
                // Positions are made one-based; anything outside 1..5 is skipped without a write.
                int bigValue = BitFlags.indexOf(ColorNames.LEGEND_POSITIONS, parser.getAttributeValue("val")) + 1;
                if (bigValue < 1 || bigValue > 5) {
					continue;
				}
                CommonKit.setGroupProperty(document, chartId, 458752, 16220, bigValue);
				// Positions 1 and 3 also reset property 16225 to 0.
				if(bigValue == 1 || bigValue == 3) {
                    CommonKit.setGroupProperty(document, chartId, 458752, 16225, 0);
				}
            } else if (parser.equalsName("legendEntry")) {
				parseLegendEntries(parser);
			} else if (parser.equalsName("layout")) { // 布局
                parseLayout(parser, 458752, -1);
			} else if (parser.equalsName("overlay")) { // 重叠
				if ("1".equals(parser.getAttributeValue("val"))) {
                    CommonKit.setGroupProperty(document, chartId, 458752, 16628, 1);
				} else {
                    CommonKit.setGroupProperty(document, chartId, 458752, 16628, 0);
				}
            } else if (parser.equalsName("spPr")) {
                if (parseShapeProperties(parser, 458752, -1, 27, 19)) {
                    CommonKit.setGroupAttr(document, chartId, 458752, -185, 3);
				}
			} else if (parser.equalsName("txPr")) {
                parseTextBody(parser, 458752, -1);
			}
		}
        // Without autoScale the legend gets a new default shape format. This replaces one set by
        // spPr in the loop above.
        if(!autoScale)
        {
            int bigValue = ChartUtil.createShapeFormat(document, 1, 1, 1, 0);
            CommonKit.setGroupAttr(document, chartId, 458752, 27, bigValue);
        }

        if(!dirty2)
        {
            CommonKit.setGroupSubAttr(document, chartId, 458752, 19,
                    -210, 1);
        }

	}

}
