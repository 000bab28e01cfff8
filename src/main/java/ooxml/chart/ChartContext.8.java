package ooxml.chart;

import emo.chart.control.AuxHandleSet;
import emo.chart.control.ChartControl;
import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.uof.handlers.NameUtils;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import app.chart.data.BorderEditor;
import app.chart.data.ChartUtil;
import chart.render.BitFields;
import chart.render.ChartColors;
import app.format2.CellStyle2;
import app.attr.AdjustAttr;
import app.attr.SeriesRefAttr;
import app.export.html.ColorParser;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.sheet.filter3.ExportContext;
import app.style.model.DocxPartWriter;
import app.tablestyle2.PresentationExporter;
import app.office.util.BitFlags;

import java.awt.Color;
import java.util.ArrayList;

import org.milato.Document;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

/**
 * Writes series-level chart XML into dom4j elements: data points, series names, trendlines and
 * category data. Chart elements such as marker use chartNamespace, while the fill and line
 * children under spPr use drawingNamespace.
 */
public class ChartContext {

	/**
	 * Ends each level in arrays built by getCategoryStrings. A category value equal to this text
	 * would be read as a level break.
	 */
	private static final String SEPARATOR = "&sxmk&";

	/**
	 * Category values equal to this text are left out of caches.
	 */
	private static final String NAN = "Infinity";

	private static final String N_A = "*N/A";

	private static final String REF_SYMBOL = "REF";

	private int chartId;

	private DoorData chartModel;

	private SheetModel2 workbook;

	private int dataType;

	private ExportContext chartContext;

	private PresentationExporter bgFill;

	private DocxPartWriter formatSource;

	private ISolidObject chartObject;

	private Namespace chartNamespace;

	private Namespace drawingNamespace;

	private Document document;

	private ChartControl chartControl;

	private int chartType;

	private int chartSubType;

	private int colorScheme2;

	private int[] pointIndexes;

	private int[] offsets;

	private int fillType;

	private boolean autoColor;

	private int fillMode;

	private int borderMode;

	private int alphaBase;

	private boolean is3D;

	private int colorScheme;

	private void writeDataPoints2(Element serElement, int seriesKey) {
        int numPoints = countPoints(seriesKey);
        for (int i = 0; i < numPoints; i++) {
            // point key: series key in the high 16 bits, point index in the low bits
            int index = (seriesKey << 16) + i;

            Element dPtElement = addChildElement(serElement, "dPt");
            Element idxElement = addChildElement(dPtElement, "idx");
            idxElement.addAttribute("val", Integer.toString(i));
            Element negativeElement = addChildElement(dPtElement, "invertIfNegative");
            negativeElement.addAttribute("val", ColorNames.BOOLEANS[0]);
            Element bubble3d = addChildElement(dPtElement, "bubble3D");
            bubble3d.addAttribute("val", ColorNames.BOOLEANS[0]);

            if (((this.chartType == 0) || (this.chartType == 1) || (this.chartType == 2 && this.chartSubType == 6) || (this.chartType == 8) || (this.chartType>=10 && this.chartType<=12))) {
                // The point's own color index wins. The series index is used only when the point
                // has none (-1).
                int colorIndex = CommonKit.getIntAttr(this.chartModel, this.chartId, 327680, index, 68);
                if (colorIndex == -1) {
                    int cIndex = CommonKit.getIntAttr(this.chartModel, this.chartId, 655360, seriesKey, 66);
                    if (cIndex != -1) {
                        colorIndex = cIndex;
                    }
                }

                // A stored fill is used when the table flag is neither -1 nor 0. In that case a
                // fill is written only if an index was found, so a point with no index gets no
                // fill element.
                int areaFlag = CommonKit.getTableInt(this.chartModel, 268435479, colorIndex, -210);
                if (areaFlag != -1 && areaFlag != 0) {
                    if (colorIndex != -1) {
                        writeFillIndex(dPtElement, colorIndex);
                    }
                } else {
                    if (this.autoColor) {
                        // The generated color depends on the point's position within the series,
                        // with numPoints - 1 as the upper bound.
                        Color areaColor = ChartColors.getStyledColor(index & 0xFFFF, numPoints - 1, this.borderMode, this.fillMode, this.alphaBase);
                        Object[] fillInfo = new Object[3];
                        // Type 8 subtype 1 writes the raw generated color without the fill-paint
                        // styling.
                        if (this.chartType == 8 && this.chartSubType == 1) {
                            writeFill(dPtElement, areaColor, fillInfo);
                        } else {
                            writeFill(dPtElement, BitFields.getFillPaint(this.fillType, areaColor, null, this.is3D, this.chartType == 1, fillInfo), fillInfo);
                        }
                    } else {
                        Color areaColor = ChartColors.getPlainColor(index & 0xFFFF, numPoints - 1, this.borderMode, this.fillMode);
                        writeFillProperties(dPtElement, areaColor);
                    }
                }
            }

            // Type 4 subtype 0 gets no point border.
            if (!(this.chartType == 4 && this.chartSubType == 0)) {
                int borderId = CommonKit.getIntAttr(this.chartModel, this.chartId, 327680, index, 74);
                if (borderId == -1) {
                    int seriesBorderId = CommonKit.getIntAttr(this.chartModel, this.chartId, 655360, seriesKey, 72);
                    if (seriesBorderId != -1) {
                        borderId = seriesBorderId;
                    }
                }

                int borderFlag = CommonKit.getTableInt(this.chartModel, 268435487, borderId, -155);
                if (borderFlag != 0 && borderFlag != -1) {
                    if (borderId != -1) {
                        writeDefaultLine(dPtElement, borderId);
                    }
                } else {
                    int lineType = BitFields.getLineType(this.fillType);
                    if (this.autoColor) {
                        Color borderColor = ChartColors.getStyledColor(index & 0xFFFF, numPoints - 1, this.borderMode, this.fillMode, this.alphaBase);
                        // && binds tighter than ||, so this condition reads (type 2 and subtype
                        // not 6) or type 4.
                        if (this.chartType == 2 && this.chartSubType != 6 || this.chartType == 4) {
                            writeBorder(dPtElement, lineType, BitFields.getLineChartBorderColor(this.fillType, borderColor), BitFields.getLineChartBorderWidth(this.fillType));
                        } else if (this.chartType != 13) {
                            writeBorder(dPtElement, lineType, BitFields.getBorderColor(this.fillType, borderColor, this.is3D), BitFields.getBorderWidth(this.fillType));
                        }
                    } else if ((this.chartType == 2) && (this.chartSubType != 6) || (this.chartType == 4)) {
                        Color borderColor = ChartColors.getPlainColor(index & 0xFFFF, numPoints - 1, this.borderMode, this.fillMode);
                        writeBorder(dPtElement, lineType, borderColor, BitFields.getBorderWidth(this.fillType));
                    }
                }
            }

            // output marker element
            if (((this.chartType == 2) && ((this.chartSubType >= 3) && (this.chartSubType <= 5))) || ((this.chartType == 4) && ((this.chartSubType == 0) || (this.chartSubType == 1) || (this.chartSubType == 3)))) {
                // Markers are written only for these type and subtype combinations.
                Element markerElement = dPtElement.addElement(new QName("marker", this.chartNamespace));

                // output symbol
                int symbolId = CommonKit.getIntAttr(this.chartModel, this.chartId, 327680, index, 30);
                if (symbolId == -1) {
                    symbolId = CommonKit.getIntAttr(this.chartModel, this.chartId, 655360, seriesKey, 30);
                }

                Element symbolElem = markerElement.addElement(new QName("symbol", this.chartNamespace));
                int symbolType = CommonKit.getTableInt(this.chartModel, 268435490, symbolId, -162);
                // -1 from the table means no stored symbol. A symbol is then derived from the
                // point position and fillType.
                if (symbolType == -1) {
                    symbolType = ChartColors.getMarkerSymbol(i, this.fillType);
                }
                // Only 1 to 10 index MARKER_SYMBOLS. Any other value leaves the symbol element
                // without a val.
                if ((symbolType >= 1) && (symbolType <= 10)) {
                    symbolElem.addAttribute("val", ColorNames.MARKER_SYMBOLS[symbolType]);
                }

                // output marker size
                Element symbolSizeElem = markerElement.addElement(new QName("size", this.chartNamespace));
                int symbolSize = CommonKit.getTableInt(this.chartModel, 268435490, symbolId, -161);

                int symbolAuto = CommonKit.getTableInt(this.chartModel, 268435490, symbolId, -163);

                // The stored size is kept only when the auto value is 1 or more. Otherwise the
                // size comes from fillType in auto-color mode, or is 3.
                if (this.autoColor && symbolAuto < 1) {
                    symbolSize = BitFields.getMarkerSize(this.fillType);
                } else if (symbolAuto < 1) {
                    symbolSize = 3; // default symbol size
                }
                symbolSizeElem.addAttribute("val", Integer.toString(symbolSize));

                // This reads the same point attribute as the symbol lookup above, but without the
                // series fallback. Generated marker colors are used whenever the point itself has
                // no symbol, even if its series has one.
                int symbolIx = CommonKit.getIntAttr(this.chartModel, this.chartId, 327680, index, 30);
                if (symbolIx == -1) {
                    Color fillColor = null;
                    Color lineColor = null;
                    if (this.autoColor) {
                        Color baseColor = ChartColors.getStyledColor(index & 0xFFFF, numPoints - 1, this.borderMode, this.fillMode, this.alphaBase);
                        // The names are crossed relative to their use: lineColor is written as the
                        // marker fill and fillColor as the marker border.
                        fillColor = BitFields.getMarkerBorderColor(this.fillType, baseColor);
                        lineColor = BitFields.getMarkerFillColor(this.fillType, baseColor);
                    } else {
                        fillColor = ChartColors.getPlainColor(index & 0xFFFF, numPoints - 1, this.borderMode, this.fillMode);
                        lineColor = fillColor;
                    }

                    // fill properties for the marker symbol
                    if (!(symbolType == 4 || symbolType == 5 || symbolType == 9)) {
                        writeFillProperties(markerElement, lineColor);
                    }

                    // border properties for the marker symbol
                    if (this.autoColor) {
                        int borderWidth = BitFields.getMarkerBorderWidth(this.fillType);
                        int borderType = BitFields.getLineType(this.fillType);
                        writeBorder(markerElement, borderType, fillColor, borderWidth);
                    } else {
                        writeLineProperties(markerElement, fillColor);
                    }
                } else {
                    // getTableValue returns Integer.MAX_VALUE when a value is absent. The fill
                    // prefers -156 over -158, while the line below prefers -157 over -159.
                    int strokeStyle = CommonKit.getTableValue(this.chartModel, 268435490, symbolIx, -156, false);
                    int forecolor = CommonKit.getTableValue(this.chartModel, 268435490, symbolIx, -158, false);
                    if (!(symbolType == 4 || symbolType == 5 || symbolType == 9)) {
                        if (strokeStyle != Integer.MAX_VALUE) {
                            writeFillProperties(markerElement, NameUtils.toColor(strokeStyle));
                        } else if (forecolor != Integer.MAX_VALUE) {
                            writeFillProperties(markerElement, NameUtils.toColor(forecolor));
                        }
                    }
                    int strokeStyle1 = CommonKit.getTableValue(this.chartModel, 268435490, symbolIx, -159, false);
                    int forecolor1 = CommonKit.getTableValue(this.chartModel, 268435490, symbolIx, -157, false);
                    if (forecolor1 != Integer.MAX_VALUE) {
                        writeLineProperties(markerElement, NameUtils.toColor(forecolor1));
                    } else if (strokeStyle1 != Integer.MAX_VALUE) {
                        writeLineProperties(markerElement, NameUtils.toColor(strokeStyle1));
                    }

                }

            }

            // A shadow is written only when the attribute is exactly 1.
            boolean shadow = 1 == CommonKit.getIntAttr(this.chartModel, this.chartId, 327680, index, -178);
            if (shadow) {
                writeShadow(dPtElement, true);
            }
        }
    }

	/**
	 * Reuses an existing spPr so that fill and line end up under one shape-properties element. A
	 * null or "none" color gives noFill, and a leading '#' is stripped from string colors. A value
	 * that is neither a Color nor a String leaves srgbClr without a val.
	 */
	private void writeLineProperties(Element pElement, Object lineColor) {
		Element spPrElement = pElement.element("spPr");
		if (spPrElement == null) {
			spPrElement = addChildElement(pElement, "spPr");
		}
		Element lineElement = spPrElement.addElement(new QName("ln", this.drawingNamespace));
		if (lineColor != null && !lineColor.equals("none")) {
			Element fillElem = lineElement.addElement(new QName("solidFill", this.drawingNamespace));
			Element rgb = fillElem.addElement(new QName("srgbClr", this.drawingNamespace));
			if (lineColor instanceof Color) {
				rgb.addAttribute("val", ColorMapReader.colorToHexOrAuto((Color) lineColor));

			} else if (lineColor instanceof String) {
				String lineValue = (String) lineColor;
				if (lineValue.startsWith("#")) {
					lineValue = lineValue.substring(1);
				}
				rgb.addAttribute("val", lineValue);
			}
			Element dashElement = lineElement.addElement(new QName("prstDash", this.drawingNamespace));
			dashElement.addAttribute("val", ColorNames.DASH_TYPES[0]);
		} else {
			lineElement.addElement(new QName("noFill", this.drawingNamespace));
		}
	}

	/**
	 * Reuses an existing spPr if present. A null color writes noFill and returns; a leading '#' is
	 * stripped from string colors.
	 */
	private void writeFillProperties(Element pElement, Object fillColor) {
		Element spPrElement = pElement.element("spPr");
		if (spPrElement == null) {
			spPrElement = addChildElement(pElement, "spPr");
		}

		if (fillColor == null) {
			spPrElement.addElement(new QName("noFill", this.drawingNamespace));
			return;
		}
		Element fillElement = spPrElement.addElement(new QName("solidFill", this.drawingNamespace));
		Element rbgElement = fillElement.addElement(new QName("srgbClr", this.drawingNamespace));

		if (fillColor instanceof Color) {
			rbgElement.addAttribute("val", ColorMapReader.colorToHexOrAuto((Color) fillColor));
		} else if (fillColor instanceof String) {
			String colorValue = (String) fillColor;
			if (colorValue.startsWith("#")) {
				colorValue = colorValue.substring(1);
			}
			rbgElement.addAttribute("val", colorValue);
		}
	}

    private void writeSeriesName(Element serElement, int seriesKey) {
        AdjustAttr labelAttr = ChartUtil.getSeriesAttr(this.chartModel, this.chartId, seriesKey);
        if (labelAttr == null) {
            return;
        }
        String seriesName = null;
        int extFlags = ChartHelper.getSeriesFlags(labelAttr);
        SeriesRefAttr label = ChartHelper.getRefAttr(labelAttr, 16236, this.chartModel, this.chartId);
        String rangeRef = null;
        // The reference path needs flag bit 1 and a label, plus either bit 16 clear or no export
        // context. Otherwise the stored series text is used and rangeRef stays null.
        if ((extFlags & 1) == 1 && label != null
                && (!BitFlags.isSet(label.getFlags(), 16) || this.chartContext == null)) {
            seriesName = BorderEditor.getSeriesName(this.chartModel, this.chartId, seriesKey);
            if (this.workbook == null) {
            	rangeRef = formatRangeRef(label);
            } else if (this.dataType != -1) {
            	rangeRef = ChartHelper.formatRangeRefAt(label, this.chartModel, this.dataType, this.workbook);
            } else {
            	rangeRef = ChartHelper.formatRangeRef(label, (SheetModel2) this.chartModel.getBook());
            }
        } else {
            seriesName = ChartHelper.getSeriesText(this.chartModel, labelAttr);
        }

		// Because of operator precedence, a name element is written when the name is non-blank, or
		// when the reference is non-blank and does not contain "REF".
		if (seriesName != null && !seriesName.trim().equals("")
                || rangeRef != null && !rangeRef.trim().equals("") && !rangeRef.contains(REF_SYMBOL)) {
            // write series name element
             if (rangeRef != null && rangeRef.indexOf(':') == -1
					&& (rangeRef.indexOf('!') != -1 && rangeRef.indexOf('$') == -1)) {
				int start = rangeRef.indexOf("'");
				if (start == -1) {
					start = rangeRef.startsWith("=") ? 1 : 0;
				}
				int last = rangeRef.indexOf("!");
				if (start != -1 && last != -1 && start < last) {
					// sheet name
					String refName = rangeRef.substring(start, last);
					if (ColorParser.hasText(refName)) {
						// cell reference
						String refCell = rangeRef.substring(rangeRef.indexOf("!") + 1);
						if (ColorParser.hasText(refCell)) {
							refCell = formatCellRef(refCell);
							// If formatCellRef returns null, the reference is kept unchanged.
							if (refCell != null) {
								rangeRef = refName + "!" + refCell;
							}
						}
					}
				}
			} else if (workbook != null) {
				// toRangeRef may return null. In that case the name falls through to the literal
				// form below.
				rangeRef = toRangeRef(rangeRef);
			}
			
			if (rangeRef != null) {
                Element serNameElement = addChildElement(serElement, "tx");
                Element formula = addChildElement(serNameElement, "strRef");
                addChildElement(formula, "f").setText(rangeRef);
                
                if (seriesName != null){
                // write cache element
                Element strCache = addChildElement(formula, "strCache");
                Element strCount = addChildElement(strCache, "ptCount");
                strCount.addAttribute("val", "1");

                Element strPoint = addChildElement(strCache, "pt");
                strPoint.addAttribute("idx", "0");

                Element strV = addChildElement(strPoint, "v");
                strV.setText(seriesName);
                
                }
            } else if (seriesName != null) {
                Element serNameElement = addChildElement(serElement, "tx");
                Element value = addChildElement(serNameElement, "v");
                value.setText(seriesName);

            }
            return;
        }
        // This is reached only when there is neither a non-blank name nor a usable reference. A
        // blank but non-null name is still written as a literal.
        if (seriesName != null) {
            Element serNameElement = addChildElement(serElement, "tx");
            addChildElement(serNameElement, "v").setText(seriesName);
        }

    }

    private void writeTrendlines(Element serElement, int seriesKey) {

        int[] trendlineData = ChartUtil.getTrendlineIds(this.chartModel, this.chartId, seriesKey);

        // A null id array is treated as no trendlines.
        int trendlineNum = ((trendlineData == null) ? 0 : trendlineData.length);
        if (trendlineNum == 0) {
            return;
        }

        for (int i = 0; i < trendlineNum; i++) {
            int trendlineId = trendlineData[i];

            int flags = CommonKit.getIntAttr(this.chartModel, this.chartId, 851968, trendlineId, -172);
            // A trendline element is written for every id. Its name is written only while flag bit
            // 3 is clear.
            Element element = addChildElement(serElement, "trendline");

            if (!BitFlags.isSet(flags, 3)) {
                String trendlineName = CommonKit.getStringAttr(this.chartModel, this.chartId, 851968, trendlineId, 128);
                if (trendlineName != null) {
                    Element trendlineNameElement = addChildElement(element, "name");
                    trendlineNameElement.setText(trendlineName);
                }
            }

            int borderId = CommonKit.getIntAttr(this.chartModel, this.chartId, 851968, trendlineId, 76);
            int borderFlag = CommonKit.getTableInt(this.chartModel, 268435487, borderId, -155);

           // In auto-color mode with no explicit border, the line style is derived from seriesKey
           // and colorScheme2. Otherwise the stored border is written only when an id exists.
           if (this.autoColor && (borderFlag == -1 || borderFlag == 0)) {
                Color color = ChartColors.getStyledColor(seriesKey, this.colorScheme2, this.borderMode, this.fillMode, this.alphaBase);
                final int lineType = BitFields.getTrendlineType(this.fillType);
                writeBorder(element, lineType, BitFields.getTrendlineColor(this.fillType, color), BitFields.getTrendlineWidth(this.fillType));
            } else if (borderId != -1) {
                writeDefaultLine(element, borderId);
            }


            int type = CommonKit.getIntAttr(this.chartModel, this.chartId, 851968, trendlineId, -170);

            // Only types 0 to 5 are mapped. Other values produce no trendlineType element.
            if (type >= 0 && type < 6) {
                Element typeElement = addChildElement(element, "trendlineType");
                typeElement.addAttribute("val", ColorNames.TRENDLINE_TYPES[type]);
            }

			// Only type 2 carries an order and only type 5 carries a period.
			if (type == 2) {
				int trendlineOrder = CommonKit.getIntAttr(this.chartModel, this.chartId, 851968, trendlineId, -167);
                Element orderElement = addChildElement(element, "order");
				orderElement.addAttribute("val", Integer.toString(trendlineOrder));
			} else if (type == 5) {
				int trendQueue = CommonKit.getIntAttr(this.chartModel, this.chartId, 851968, trendlineId, -168);
                Element periodElement = addChildElement(element, "period");
				periodElement.addAttribute("val", Integer.toString(trendQueue));
            }
            
             // An intercept is written only when flag bit 2 is set and the type is not 1, 3 or 5.
             // Type 4 with a zero intercept is also skipped.
             if (BitFlags.isSet(flags, 2) && !(type == 1 || type == 3 || type == 5)) {
                final double intercept = CommonKit.getDoubleAttr(this.chartModel, this.chartId, 851968, trendlineId, 142);
                if(!(type == 4 && (intercept == 0))){
                	 Element interceptElement = addChildElement(element, "intercept");
                	 interceptElement.addAttribute("val", Double.toString(intercept));
                }
            }

            float forward = (float) CommonKit.getDoubleAttr(this.chartModel, this.chartId, 851968, trendlineId, 141);
            // Values below 1e-4, including zero and negatives, produce no element.
            if (forward >= 1.0e-4f && forward != Float.NaN) {
                Element forwardElement = addChildElement(element, "forward");
                forwardElement.addAttribute("val", Float.toString(forward));
            }

            final float backward = (float) CommonKit.getDoubleAttr(this.chartModel, this.chartId, 851968, trendlineId, 143);
            if (backward >= 1.0e-4f && backward != Float.NaN) {
            	
                Element backwardElement = addChildElement(element, "backward");
                backwardElement.addAttribute("val", Float.toString(backward));
            }

            // dispRSqr and dispEq are always written. Flag bits 5 and 4 select the BOOLEANS entry
            // at index 1 when set and index 0 when clear.
            final Element rsquaredElement = addChildElement(element, "dispRSqr");
            final int rValue = BitFlags.isSet(flags, 5) ? 1 : 0;
            rsquaredElement.addAttribute("val", ColorNames.BOOLEANS[rValue]);

            final Element eqnElement = addChildElement(element, "dispEq");
            final int eqValue = BitFlags.isSet(flags, 4) ? 1 : 0;
            eqnElement.addAttribute("val", ColorNames.BOOLEANS[eqValue]);

            if (rValue == 1 || eqValue == 1) {
                int textStyleId = CommonKit.getIntAttr(this.chartModel, this.chartId, 851968, trendlineId, 10);
                // The text style falls back from the trendline's own id to colorScheme, and then,
                // only in auto-color mode, to findColorIndex(32, null).
                if (textStyleId == -1) {
                    textStyleId = this.colorScheme;
                    if (this.autoColor && textStyleId == -1) {
                        textStyleId = this.findColorIndex(32, null);
                    }
                }

				final int labelPercentId = CommonKit.getIntAttr(this.chartModel, this.chartId, 851968, trendlineId, 26);
                final int borderId2 = CommonKit.getIntAttr(this.chartModel, this.chartId, 851968, trendlineId, 68);
                final int backgroundId = CommonKit.getIntAttr(this.chartModel, this.chartId, 851968, trendlineId, 25);
                final int lineId = CommonKit.getIntAttr(this.chartModel, this.chartId, 851968, trendlineId, 74);
                final DoorObject textRichTextData = ChartUtil.getRichText(this.chartModel, this.chartId, 851968, trendlineId);
				// Both -1 and Integer.MAX_VALUE mean unset. The label is skipped when every id is
				// unset and there is no rich text.
				if (!((labelPercentId == -1 || labelPercentId == Integer.MAX_VALUE)
						&& (textStyleId == -1 || textStyleId == Integer.MAX_VALUE)
						&& (borderId2 == -1 || borderId2 == Integer.MAX_VALUE)
						&& (backgroundId == -1 || backgroundId == Integer.MAX_VALUE)
						&& (lineId == -1 || lineId == Integer.MAX_VALUE) && textRichTextData == null)) {
                    final Element lblElement = addChildElement(element, "trendlineLbl");

                    float percentValue = CommonKit.getFloatAttr(this.chartModel, this.chartId, 851968, trendlineId, 16230);
                    float dblValue = CommonKit.getFloatAttr(this.chartModel, this.chartId, 851968, trendlineId, 16231);
                    float leftValue = CommonKit.getChartFloat(this.chartModel, this.chartId, 262144, 16211);
                    float topValue = CommonKit.getChartFloat(this.chartModel, this.chartId, 262144, 16212);
                    float unitValue1 = CommonKit.getChartFloat(this.chartModel, this.chartId, 262144, 16213);
                    float unitValue2 = CommonKit.getChartFloat(this.chartModel, this.chartId, 262144, 16214);
                    // All four chart values must be set to map the stored fractions into the chart
                    // area. For example, 0.5 * 0.8 + 0.1 = 0.5.
                    if (leftValue != -1 && topValue != -1 && unitValue1 != -1 && unitValue2 != -1) {
                        percentValue = percentValue * unitValue1 + leftValue;
                        dblValue = dblValue * unitValue2 + topValue;
                    } else if (this.chartControl != null) {
                        final AuxHandleSet globalInfo = this.chartControl.getAuxHandles();
                        final int facX = this.chartControl.getDragMode();
                        final int facY = this.chartControl.getSnapMode();
                        if (globalInfo != null && facX > 0 && facY > 0) {
                            // x = (width * value + X) / facX. For example, width 400, value 0.5, X
                            // 50 and facX 1000 give (200 + 50) / 1000 = 0.25. The facX > 0 and
                            // facY > 0 checks prevent division by zero.
                            percentValue = globalInfo.getWidth() * percentValue / facX + globalInfo.getX() * 1.0f / facX;
                            dblValue = globalInfo.getHeight() * dblValue / facY + globalInfo.getY() * 1.0f / facY;
                        }
                    }

                    // A manual layout is written only when both coordinates fall in [0, 1).
                    // Otherwise the label keeps its default position.
                    if ((percentValue >= 0.0f) && (percentValue < 1.0f) && (dblValue >= 0.0f) && (dblValue < 1.0f)) {
                        final Element layoutElement = addChildElement(addChildElement(lblElement, "layout"), "manualLayout");
                        Element xMode = addChildElement(layoutElement, "xMode");
                        xMode.addAttribute("val", "edge");
                        Element yMode = addChildElement(layoutElement, "yMode");
                        yMode.addAttribute("val", "edge");
                        Element xValue = addChildElement(layoutElement, "x");
                        xValue.addAttribute("val", Float.toString(percentValue));
                        Element yValue = addChildElement(layoutElement, "y");
                        yValue.addAttribute("val", Float.toString(dblValue));
                    }

                    if (backgroundId != -1 && backgroundId != Integer.MAX_VALUE) {
                        writeLabelAttrs(lblElement, backgroundId, false, 0);
                    }

                    if (borderId2 != -1 && borderId2 != Integer.MAX_VALUE) {
                        writeFillIndex(lblElement, borderId2);
                    }

                    if (lineId != -1 && lineId != Integer.MAX_VALUE) {
                        writeDefaultLine(lblElement, lineId);
                    }

                    if ((labelPercentId != -1 && labelPercentId != Integer.MAX_VALUE)
                            || (textStyleId != -1 && textStyleId != Integer.MAX_VALUE)) {
						writeLabelProps(lblElement, textStyleId, labelPercentId, null);
                    }

                    if (textRichTextData != null) {
                    	writeRichText(lblElement, 851968, trendlineId, textStyleId, labelPercentId);
                    }

                } 
           }


        }
    }

    private void writeCategoryData(Element serElement, int seriesKey) {
        // Any exception ends category output. Elements already appended to the series stay in
        // place.
        try {
            String categoryRange = getFormulaText(seriesKey);
            // A blank formula means the series gets neither a cat nor an xVal element.
            if (categoryRange == null || categoryRange.trim().equals("")) {
                return;
            }

            String[] catData = this.getCategoryStrings();
            // write category data
            final String formula;
			boolean isMultiLevel = false;
            Element catElement;
			// Types 8 and 4 write x values (xVal) rather than categories.
			if(this.chartType == 8 || this.chartType == 4)  { // x values instead of categories
                final Element xValElement = addChildElement(serElement, "xVal");
				String ref = null;
				if (this.workbook != null) {
					ref = toRangeRef(categoryRange);
				} else {
					ref = categoryRange;
				}
				formula = ref;
				if (formula != null) {
					if (this.isNumericArray(catData)) {
						final String elemName = "numRef";
						final Element numRefElement = addChildElement(xValElement, elemName);
						addChildElement(numRefElement, "f").setText(formula);
						// The cache name comes from the reference name: numRef becomes numCache,
						// strRef becomes strCache, and multiLvlStrRef becomes multiLvlStrCache.
						catElement = addChildElement(numRefElement, elemName.replace("Ref", "Cache"));
                    } else {
						final String elemName = "strRef";
						final Element strRefElement = addChildElement(xValElement, elemName);
						addChildElement(strRefElement, "f").setText(formula);
						catElement = addChildElement(strRefElement, elemName.replace("Ref", "Cache"));
                    }
                } else {
                    // When no reference text is available, the cache is filled from the series'
                    // own label values, under numRef without an f element, or as strLit.
                    final AdjustAttr labelData = ChartUtil.getSeriesAttr(this.chartModel, this.chartId, seriesKey);
                    catData = ChartHelper.getLabelValues(this.chartModel, labelData);
					if (this.isNumericArray(catData)) {
						final Element numRefElement = addChildElement(xValElement, "numRef");
						catElement = addChildElement(numRefElement, "numCache");
                    } else {
						catElement = addChildElement(xValElement, "strLit");
					}
                }
            } else {
                final Element catElemt = addChildElement(serElement, "cat");
				String ref = null;
                if (this.workbook != null) {
					ref = toRangeRef(categoryRange);
                } else {
					ref = categoryRange;
                }
				formula = ref;
				if (formula != null) {
					if (this.isNumericArray(catData)) {
						final String elemName = "numRef";
						final Element numRefElement = addChildElement(catElemt, elemName);
						addChildElement(numRefElement, "f").setText(formula);
						catElement = addChildElement(numRefElement, elemName.replace("Ref", "Cache"));
                    } else {
                        // Multi-level categories are detected only for cat, never for xVal.
                        isMultiLevel = this.containsMarker(catData);
						if (isMultiLevel) {
							final String elemName = "multiLvlStrRef";
							final Element strRefElement = addChildElement(catElemt, elemName);
							addChildElement(strRefElement, "f").setText(formula);
							catElement = addChildElement(strRefElement, elemName.replace("Ref", "Cache"));
                        } else {
							final String elemName = "strRef";
							final Element strRefElement = addChildElement(catElemt, elemName);
							addChildElement(strRefElement, "f").setText(formula);
							catElement = addChildElement(strRefElement, elemName.replace("Ref", "Cache"));
                        }
                    }
                } else {
                    final AdjustAttr labelData = ChartUtil.getSeriesAttr(this.chartModel, this.chartId, seriesKey);
                    catData = ChartHelper.getLabelValues(this.chartModel, labelData);
					if (this.isNumericArray(catData)) {
						final Element numRefElement = addChildElement(catElemt, "numRef");
						catElement = addChildElement(numRefElement, "numCache");
                    } else {
                    	isMultiLevel = this.containsMarker(catData);
						if (isMultiLevel) {
							final Element strRefElement = addChildElement(catElemt, "multiLvlStrRef");
							catElement = addChildElement(strRefElement, "multiLvlStrCache");
                        } else {
							catElement = addChildElement(catElemt, "strLit");
                        }
                    }
                }
            }
            // With no data, the reference and an empty cache remain, without ptCount.
            if (catData == null || catData.length == 0) {
                return;
            }
            // A formatCode is added only to numCache, only when a fill or format source exists,
            // and never for "General".
            if ((this.bgFill != null || this.formatSource != null) && "numCache".equals(catElement.getName())) {
                final boolean isSourceFormat = CommonKit.getIntAttr(this.chartModel, this.chartId, 655360, seriesKey, -180) == 1;
                final CellStyle2 formatInfo = BorderEditor.getNumberFormat(this.chartModel, this.chartId, false, isSourceFormat, seriesKey, true);
                if ((formatInfo != null) && formatInfo.hasFormat && ColorParser.hasText(formatInfo.formatCode) && !"General".equals(formatInfo.formatCode)) {
                    addChildElement(catElement, "formatCode").addText(formatInfo.formatCode);
                }
            }
            final Element countElement = addChildElement(catElement, "ptCount");
            if (isMultiLevel) {
                // The count is the position of the first separator, which is the number of entries
                // in the first level. For ["a","b",SEP,"x","y",SEP] this gives 2.
                countElement.addAttribute("val", Integer.toString(indexOfSeparator(catData)));
				Element mlvElement = addChildElement(catElement, "lvl");
                int cnt = 0;
				// The loop stops before the last entry. getCategoryStrings always ends a joined
				// array with a separator, so no empty trailing lvl is opened. For
				// ["a","b",SEP,"x","y",SEP], entries 0..4 are visited, the SEP at 2 opens the
				// second lvl, and the final SEP is skipped.
				int catDataLength = catData.length - 1;
                for (int z = 0; z < catDataLength; z++) {
					if (SEPARATOR.equals(catData[z])) {
						mlvElement = addChildElement(catElement, "lvl");
						cnt = 0;
                    } else {
						// Blank, "Infinity" and "*N/A" entries get no pt, but cnt still advances.
						// The idx values therefore keep each value's position within its level.
						if (ColorParser.hasText(catData[z]) && (!NAN.equals(catData[z])) && (!N_A.equals(catData[z]))) {
							final Element ptElement = addChildElement(mlvElement, "pt");
                            ptElement.addAttribute("idx", String.valueOf(cnt));
                            final Element vElement = addChildElement(ptElement, "v");
                            vElement.setText(catData[z]);
                        }
                        cnt++;
                    }
                }
                return;
            }
            // The count is the full length, so skipped values leave gaps in idx.
            countElement.addAttribute("val", Integer.toString(catData.length));
            int clen = catData.length;
            for (int i = 0; i < clen; i++) {
				if (ColorParser.hasText(catData[i]) && (!NAN.equals(catData[i])) && (!N_A.equals(catData[i]))) {
                    final Element ptElement = addChildElement(catElement, "pt");
                    ptElement.addAttribute("idx", String.valueOf(i));
                    final Element vElement = addChildElement(ptElement, "v");
                    vElement.setText(catData[i]);
                }
            }
        } catch (final Exception e) {
        }
    }

    /**
     * Returns the first separator position. Returns data.length - 1 if there is none, for example
     * 1 for ["a","b"], and 0 for null or empty input.
     */
    public int indexOfSeparator(String[] data) {
        int ind = 0;
        if (data != null) {
            for (ind = 0; ind < data.length - 1; ind++) {
                if (SEPARATOR.equals(data[ind])) {
                    break;
                }
            }
            return ind;
        }
        return ind;

    }

    public String[] getCategoryStrings() {
    	// Radar charts (type 3) pass a flag when choosing the category series.
    	final boolean isRadar = this.chartType == 3;
        final int catIndex = BorderEditor.getCategorySeriesIndex(this.chartModel, this.chartId, isRadar);
        final String[][] data = BorderEditor.getCategoryValues(this.chartModel, this.chartId, catIndex);
        if (data != null && data.length > 0) {
            // A single level is returned without a separator, so it is not treated as multi-level.
            if (data.length == 1) {
                return data[0];
            }
            // levels are joined into one array, each followed by a separator
            final ArrayList catList = new ArrayList();
            int len = data.length;
            for (int i = 0; i < len; i++) {
                // Null levels are skipped entirely, including their separator.
                if (data[i] != null) {
                    int size = data[i].length;
                    for (int j = 0; j < size; j++) {
                        catList.add(data[i][j]);
                    }
                    catList.add(SEPARATOR);
                }
            }
            return (String[]) catList.toArray(new String[catList.size()]);
        }

        return null;
    }

}
