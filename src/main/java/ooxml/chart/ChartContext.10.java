package ooxml.chart;

import emo.chart.control.ChartControl;
import game.commonkit.DoorUtil;
import emo.doors.AttrTable;
import emo.doors.DocObject;
import emo.doors.DoorData;

import app.chart.data.ChartUtil;
import chart.render.BitFields;
import chart.render.ChartColors;
import office.filter.common.StringUtil;
import doc.parse.rtf.ResourceMap;
import app.sheet.filter3.ExportContext;
import office.filter.util.FilterUtil;
import office.text.doc.AttributeSet;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.editor.input.TextContent;
import app.style2.AttrStyleManager;

import java.awt.Color;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

public class ChartContext {
	private int chartId;
	private DoorData chartModel;
	private ExportContext chartContext;
	private Namespace chartNamespace;
	private Namespace drawingNamespace;
	private ChartControl chartControl;
	private int chartType;
	private int chartSubType;
	private int colorScheme2;
	private int[] pointIndexes;
	private boolean[] axisSecondary;
	private int[] offsets;
	private int fillType;
	private boolean autoColor;
	private int fillMode;
	private int borderMode;
	private int alphaBase;
	private int colorScheme;
	private String chartTitle; // language tag written on paragraph end runs

	/**
	 * Write data label for an element.
	 */
	private void writeDataLabels(Element owner, int ser, int flag, int count) {
		//first of all, check position
		int mid = DoorUtil.getVarValue(chartModel, chartId, 655360, ser, 16577);
		String posStr = getDataLabelPosition(mid);
		//1. write individual labels of each point
		if (autoColor && count > 0)
			writeIndividualLabels(owner, ser, flag, count);

		//2. alternatively, write the labels overridden at single points
		else {
			writeLabelOverrides(owner,ser,flag,posStr);
		}

		//3. at last, write position
		if (StringUtil.hasText(posStr))
			setElementValue(addChildElement(owner, "dLblPos"), posStr);

		boolean b = FilterUtil.isBitSet(flag, 5);
		setElementValue(addChildElement(owner, "showLegendKey"), String.valueOf(b ? 1 : 0));
		b = FilterUtil.isBitSet(flag, 2);
		setElementValue(addChildElement(owner, "showVal"), String.valueOf(b ? 1 : 0));
		b = FilterUtil.isBitSet(flag, 1);
		setElementValue(addChildElement(owner, "showCatName"), String.valueOf(b ? 1 : 0));
		b = FilterUtil.isBitSet(flag, 0);
		setElementValue(addChildElement(owner, "showSerName"), String.valueOf(b ? 1 : 0));
		b = FilterUtil.isBitSet(flag, 3);
		setElementValue(addChildElement(owner, "showPercent"), String.valueOf(b ? 1 : 0));
		b = FilterUtil.isBitSet(flag, 4);
		setElementValue(addChildElement(owner, "showBubbleSize"), String.valueOf(b ? 1 : 0));
		String sep = DoorUtil.getStringValue(chartModel, chartId, 655360, ser, 31, 125);
		if (!StringUtil.hasText(sep))
			sep = DoorUtil.getChartStringValue(chartModel, chartId, 196608, 31, 125);
		if (sep != null && !sep.equals(""))
			addChildElement(owner, "separator").setText(sep);
		int pieLabelPos = DoorUtil.getAttrIndex(chartModel, chartId, 655360, ser, -180);
		boolean pieLink = pieLabelPos == 1;
		int prop = pieLink ? 16422 : 16423;
		boolean showLat = DoorUtil.getChartFlag(chartModel, chartId, 196608, prop) != 0;

		setElementValue(addChildElement(owner, "showLeaderLines"), showLat ? "1" : "0");
		if (chartType != 3 && chartType < 10 && showLat) {
			Element extEle = addChildElement(addChildElement(owner, "extLst"), "ext");
			extEle.addAttribute("uri", "{CE6537A1-D6FC-4f65-9D91-7224C49458BB}");
			Namespace ns = new Namespace("c15", "http://schemas.microsoft.com/office/drawing/2012/chart");
			extEle.add(ns);
			Element llEle = extEle.addElement(new QName("showLeaderLines", ns));
			llEle.addAttribute("val", showLat ? "1" : "0");
		}
	}

	private void writeIndividualLabels(Element owner, int ser, int flag, int count) {
		int[] ids = ChartUtil.getIdsByLevel(chartModel, chartId, ser);
		for (int i = 0; i < count; i++) {
			int pid = (ser << 16) + i;
			int pos;
			pos = DoorUtil.getAttrIndex(chartModel, chartId, 327680, pid, 31);
			if (pos == -1 || pos == Integer.MAX_VALUE) {
				pos = DoorUtil.getAttrIndex(chartModel, chartId, 655360, ser, 31);
				if (pos == -1 || pos == Integer.MAX_VALUE)
					pos = DoorUtil.getChartAttrIndex(chartModel, chartId, 196608, 31);
			}
			int visibility;
			visibility = DoorUtil.getAttrValue(chartModel, 268435491, pos, -134);

			if (chartType == 8)
				visibility &= 0x77;
			Element dlb = addChildElement(owner, "dLbl");
			Element idx = addChildElement(dlb, "idx");
			idx.addAttribute("val", Integer.toString(pid & 0xffff));
			float x = DoorUtil.getFloatValue(chartModel, chartId, 327680, pid, 16447);
			float y = DoorUtil.getFloatValue(chartModel, chartId, 327680, pid, 16448);
			if (chartType == 3 || chartType == 6) {
				if (x > -1.0f && x < 1.0f && y > -1.0f && y < 1.0f) {
					Element layout = addChildElement(dlb, "layout");
					Element manual = addChildElement(layout, "manualLayout");
					Element xEle = addChildElement(manual, "x");
					xEle.addAttribute("val", Float.toString(x));
					Element yEle = addChildElement(manual, "y");
					yEle.addAttribute("val", Float.toString(y));
				}
			}
			int txpr;
			txpr = DoorUtil.getAttrIndex(chartModel, chartId, 327680, pid, 25);
			if (txpr == -1 || txpr == Integer.MAX_VALUE)
				txpr = DoorUtil.getAttrIndex(chartModel, chartId, 655360, ser, 25);
			if (txpr != -1 && txpr != Integer.MAX_VALUE)
				writeLabelAttrs(dlb, txpr, false, visibility);
			int fill = DoorUtil.getAttrIndex(chartModel, chartId, 327680, pid, 69);
			if (fill == -1 || fill == Integer.MAX_VALUE)
				fill = DoorUtil.getAttrIndex(chartModel, chartId, 655360, ser, 67);
			int fillType = DoorUtil.getAttrValue(chartModel, 268435479, fill, -210);
			if (autoColor && (fillType == -1 || fillType == 0)) {
				Color color = ChartColors.getAutoColor(pid & 0xffff, count - 1, borderMode, fillMode,
						alphaBase);
				Object[] param = new Object[3];
				writeFill(dlb, BitFields.createPaint(this.fillType, color, param), param);
			} else if (fill != -1 && fill != Integer.MAX_VALUE)
				writeFillIndex(dlb, fill);

			int border = DoorUtil.getAttrIndex(chartModel, chartId, 327680, pid, 75);
			if (border == -1 || border == Integer.MAX_VALUE)
				border = DoorUtil.getAttrIndex(chartModel, chartId, 655360, ser, 73);
			int bpr = DoorUtil.getAttrValue(chartModel, 268435487, border, -155);
			if (autoColor && (bpr == -1 || bpr == 0)) {
				Color color = ChartColors.getAutoColor(pid & 0xffff, count - 1, this.borderMode, fillMode,
						alphaBase);
				Color bc = BitFields.getLineColor(this.fillType, color);
				writeBorder(dlb, 0, bc, 1);
			} else if (border != -1 && border != Integer.MAX_VALUE)
				writeDefaultLine(dlb, border);
			int clrIndex = DoorUtil.getAttrIndex(chartModel, chartId, 327680, pid, 10);
			if (clrIndex == -1 || clrIndex == Integer.MAX_VALUE) {
				clrIndex = DoorUtil.getAttrIndex(chartModel, chartId, 655360, ser, 10);
				if (clrIndex == -1 || clrIndex == Integer.MAX_VALUE)
					clrIndex = colorScheme;
			}
			if (autoColor && clrIndex == -1) {
				Color color = ChartColors.getAutoColor(pid & 0xffff, count - 1, borderMode, fillMode,
						alphaBase);
				int clrIdx = findColorIndex(17, color);
				clrIndex = clrIdx;
			}
			int txpr2 = DoorUtil.getAttrIndex(chartModel, chartId, 327680, pid, 26);
			if (txpr2 == -1 || txpr2 == Integer.MAX_VALUE)
				txpr2 = DoorUtil.getAttrIndex(chartModel, chartId, 655360, ser, 26);
			// plain label properties unless the point has its own rich text
			if (FilterUtil.indexOf(ids, pid) < 0 || !writeRichText(dlb, 327680, pid, clrIndex, txpr2))
				writeLabelProps(dlb, clrIndex, txpr2, null);
			if (chartType == 3) {
				if (x > -1.0f && x < 1.0f && y > -1.0f && y < 1.0f) {
					Element ddlbPos = addChildElement(dlb, "dLblPos");
					setElementValue(ddlbPos, "bestFit");
				} else {
					int pos2 = DoorUtil.getVarValue(chartModel, chartId, 327680, pid, 16577);
					if (pos2 == -1)
						pos2 = DoorUtil.getVarValue(chartModel, chartId, 655360, ser, 16577);
					String posStr2 = getDataLabelPosition(pos2);
					if (StringUtil.hasText(posStr2)) {
						Element ddlbPos = addChildElement(dlb, "dLblPos");
						setElementValue(ddlbPos, posStr2);
					}
				}
			}

			if (visibility == 0)
				writeLabelFlags(dlb, pid, flag);
			else
				writeLabelFlags(dlb, pid, visibility);
		}
	}
	/**
	 * Write the rich text of a data label; returns false if the element has no text object.
	 */
	public boolean writeRichText(Element owner, int elementType, int elementId, int clrIndex, int txpr) {
		DocObject obj = ChartUtil.findObject(chartModel, chartId, elementType,elementId);
		if (obj == null)
			return false;
		Element txEle = addChildElement(owner, "tx");
		Element richEle = addChildElement(txEle, "rich");
		Element bodyprEle = richEle.addElement(new QName("bodyPr", drawingNamespace));
		richEle.addElement(new QName("lstStyle", drawingNamespace));

		int font = txpr;
		if (font != -1 && font != Integer.MAX_VALUE) {
			int value = DoorUtil.getAttrValue(chartModel, 268435486, font, -255);
			if (value!=0) {
				int flag = -value  * 60000;
				bodyprEle.addAttribute("rot", String.valueOf(flag));
			}
			value = DoorUtil.getAttrValue(chartModel, 268435486, font, -256);
			String vertical = value == 1 ? "wordArtVertRtl" : "horz";
			bodyprEle.addAttribute("vert", vertical);
		}
		if (clrIndex == -1 || clrIndex == Integer.MAX_VALUE)
			clrIndex = DoorUtil.getDefaultTextAttr(chartModel);
		if (obj instanceof TextLeaf) {
			String vstr = ((TextLeaf) obj).getText();
			if (vstr.endsWith("\n"))
				vstr = vstr.substring(0, vstr.length() - 1);
			String lang = "title";
			this.writeParagraph(richEle, clrIndex, lang, vstr);
		} else if (obj instanceof TextContent) {
			AttrStyleManager asm = new AttrStyleManager(null, -1);
			AttrTable atable = chartModel.getData().getAttrTable();
			asm.setAttrTable(atable);
			AttributeSet ps2 = new AttributeSet(atable.getAttributes(268435470, clrIndex));
			RowSpanElement it = ((TextContent) obj).getOrCreateModel();
			int si = it.getStartRow(null);
			int ei = it.getEndRow(null);
			for (int p = si; p < ei; p++) {
				Element pEle = richEle.addElement(new QName("p", drawingNamespace));
				Element pPrEle = pEle.addElement(new QName("pPr", drawingNamespace));
				Element defPrEle = pPrEle.addElement(new QName("defRPr", drawingNamespace));
				this.writeCharFormat(defPrEle, ps2, asm);

				TextLeaf tl3 = null;
				AttributeSet ps = null;
				int maxNum = chartModel.rangeStart(p, p);
				for (int i = 1; i < maxNum; i++) {
					tl3 = (TextLeaf) chartModel.getAt(p, i);
					if (tl3 != null) {
						String c2 = tl3.getText();
						if (i == maxNum - 1 && c2.endsWith("\n"))
							c2 = c2.substring(0, c2.length() - 1);
						if (StringUtil.hasText(c2)) {
							ps = new AttributeSet(atable.getAttributes(268435470, tl3.getAttrId()));
							AttributeSet charSet = ps;
							ResourceMap buf = new ResourceMap();
							for (int j = 0, len = c2.length(); j < len; j++) {
								char ch = c2.charAt(j);
								if (ch == '\u000b' || ch == (char) 14 || ch == (char) 15) { // line break char or Annotation anchor
									if (buf.length() > 0)
										this.writeRun(pEle.addElement(new QName("r", drawingNamespace)), buf.toString(), ps2, charSet, asm,
												"rPr");
									this.writeRun(pEle.addElement(new QName("br", drawingNamespace)), null, ps2, charSet, asm, "rPr");
									buf.clear();
								} else
									buf.append(ch);
							}
							if (buf.length() > 0)
								this.writeRun(pEle.addElement(new QName("r", drawingNamespace)), buf.toString(), ps2, charSet, asm, "rPr");
						}
					}
				}
				if (p < ei - 1) {
					Element endElement = pEle.addElement(new QName("endParaRPr", drawingNamespace));
					endElement.addAttribute("lang", this.chartTitle);
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Write the data labels overridden at single points of a series.
	 */
	private void writeLabelOverrides(Element owner, int ser, int flag, String defaultPos) {
		int[] foundIds = ChartUtil.getIdsByLevel(chartModel, chartId, ser);
		int count = (foundIds == null) ? 0 : foundIds.length;
		if (count == 0)
			return;

		for (int count1 = 0; count1 < count; count1++) {

			if ((foundIds[count1] >> 16) != ser) continue;
			int visibility = DoorUtil.getIntValue(chartModel, chartId, 327680, foundIds[count1], 31, -134);
			if (visibility == -1 || visibility == Integer.MAX_VALUE) continue;
			if (chartType == 8) {
				visibility &= 0x77;
			}
			int clrIndex = DoorUtil.getAttrIndex(chartModel, chartId, 327680, foundIds[count1], 10);
			int txpr = DoorUtil.getAttrIndex(chartModel, chartId, 327680, foundIds[count1], 25);
			int fill = DoorUtil.getAttrIndex(chartModel, chartId, 327680, foundIds[count1], 69);
			int border = DoorUtil.getAttrIndex(chartModel, chartId, 327680, foundIds[count1], 75);
			int txpr2 = DoorUtil.getAttrIndex(chartModel, chartId, 327680, foundIds[count1], 26);
			int varzp = DoorUtil.getVarValue(chartModel, chartId, 327680, foundIds[count1], 16577);
			String posStr = getDataLabelPosition(varzp);
			String numfmt = DoorUtil.getStringValue(chartModel, chartId, 327680, foundIds[count1], 31, 125);
			float x = DoorUtil.getFloatValue(chartModel, chartId, 327680, foundIds[count1], 16447);
			float y = DoorUtil.getFloatValue(chartModel, chartId, 327680, foundIds[count1], 16448);
			boolean moved = false;
			if (x == -1 && y == -1) {
				x = DoorUtil.getFloatValue(chartModel, chartId, 327680, foundIds[count1], 16226);
				y = DoorUtil.getFloatValue(chartModel, chartId, 327680, foundIds[count1], 16227);
				moved = true;
			}
			String userSep=null;
			if(DoorUtil.getIntValue(chartModel, chartId, 327680, foundIds[count1], 31, -135) == 0){
				userSep  = DoorUtil.getStringValue(chartModel, chartId, 327680, foundIds[count1], 31, 126);
				if(userSep != null && userSep.endsWith("\n"))
					userSep = userSep.substring(0, userSep.length()-1);
			}
			DocObject obj = ChartUtil.findObject(chartModel, chartId, 327680, foundIds[count1]);
			if (txpr2 != -1 && txpr2 != Integer.MAX_VALUE || clrIndex != -1 && clrIndex != Integer.MAX_VALUE
					|| fill != -1 && fill != Integer.MAX_VALUE || border != -1 && border != Integer.MAX_VALUE
					|| txpr != -1 && txpr != Integer.MAX_VALUE || (x > -1.0f && x < 1.0f && y > -1.0f && y < 1.0f)
					|| visibility != 0 || StringUtil.hasText(userSep) || StringUtil.hasText(posStr) || StringUtil.hasText(numfmt) || obj != null) {
				Element dlb = addChildElement(owner, "dLbl");
				Element idx = addChildElement(dlb, "idx");
				idx.addAttribute("val", Integer.toString(foundIds[count1] & 0xffff));
				Element layout;
				if (x > -1.0f && x < 1.0f && y > -1.0f && y < 1.0f) {
					layout = addChildElement(dlb, "layout");
					Element manual = addChildElement(layout, "manualLayout");
					Element xEle = addChildElement(manual, "x");
					Element yEle = addChildElement(manual, "y");
					if (!moved) {
						if (chartType == 0 || chartType == 1 || (chartType > 9 && chartType < 13)) {
							boolean stacked = chartSubType == 1 || chartSubType == 2 || chartSubType == 4 || chartSubType == 5;
							boolean primaryAxes = DoorUtil.getAttrIndex(chartModel, chartId, 655360, ser, -180) == 1;
							// mirror the offsets along reversed axes
							for (int i = (primaryAxes ? 0 : 2); i < (primaryAxes ? 2 : 4); i++) {
								int od = DoorUtil.getIntValue(chartModel, chartId, 131072, i, 29, -140);
								boolean rev = FilterUtil.isBitSet(od, 7);
								boolean crossed = (od & 0x100) == 256;
								if ((i == 0 || i == 2) && rev) {
									if (chartType != 0 && (chartType <= 9 || chartType >= 13 || chartSubType > 2 && chartSubType < 6)) {
										if (chartType == 1 || chartType > 9 && chartType < 13 && chartSubType > 2 && chartSubType < 6)
											y = -y;
									} else {
										x = -x;
									}
								}
								if (i != 1 && i != 3 || (!rev || crossed) && (rev || !crossed) || stacked) {
									if (i == 1 && rev && stacked)
										y = -y;
								} else if (chartType != 0 && (chartType <= 9 || chartType >= 13 || chartSubType > 2 && chartSubType < 6)) {
									if (chartType == 1 || chartType > 9 && chartType < 13 && chartSubType > 2 && chartSubType < 6)
										x = -x;
								} else {
									y = -y;
								}
							}
						}
					} else {
						addChildElement(manual, "xMode").addAttribute("val", "edge");
						addChildElement(manual, "yMode").addAttribute("val", "edge");
					}
					xEle.addAttribute("val", Float.toString(x));
					yEle.addAttribute("val", Float.toString(y));
				}
				if (txpr == -1 || txpr == Integer.MAX_VALUE)
					if (DoorUtil.getAttrIndex(chartModel, chartId, 655360, ser, -175) == 0)
						txpr = DoorUtil.getAttrIndex(chartModel, chartId, 655360, ser, 25);
				if (txpr != -1 && txpr != Integer.MAX_VALUE)
					writeLabelAttrs(dlb, txpr, false, visibility);

				if (fill == -1 || fill == Integer.MAX_VALUE){
					fill = DoorUtil.getAttrIndex(chartModel, chartId, 655360, ser, 67);
				}
				int fillType = DoorUtil.getAttrValue(chartModel, 268435479, fill, -210);
				if (autoColor && (fillType == 0 || fillType == -1)) {
					Color color = ChartColors.getAutoColor(ser, colorScheme2, borderMode, fillMode, alphaBase);
					Object[] param = new Object[3];
					writeFill(dlb, BitFields.createPaint(this.fillType, color, param), param);
				} else if (fill != -1 && fill != Integer.MAX_VALUE)
					writeFillIndex(dlb, fill);

				if (border == -1 || border == Integer.MAX_VALUE) {
					border = DoorUtil.getAttrIndex(chartModel, chartId, 655360, ser, 73);
				}
				int bpr = DoorUtil.getAttrValue(chartModel, 268435487, border, -155);
				if (autoColor && (bpr == -1 || bpr == 0)) {
					Color color = ChartColors.getAutoColor(ser, colorScheme2, borderMode, fillMode, alphaBase);
					Color bc = BitFields.getLineColor(this.fillType, color);
					writeBorder(dlb, 0, bc, 1);
				} else if (border != -1 && border != Integer.MAX_VALUE)
					writeDefaultLine(dlb, border);

				// re-assign color for correct color.
				if (clrIndex == -1 || clrIndex == Integer.MAX_VALUE) {
					clrIndex = DoorUtil.getAttrIndex(chartModel, chartId, 655360, ser, 10);
					if (clrIndex == -1) {
						clrIndex = colorScheme;
						if (autoColor && clrIndex == -1) {
							Color color = ChartColors.getAutoColor(ser, colorScheme2, borderMode, fillMode, alphaBase);
							int clrIdx = findColorIndex(17, color);
							clrIndex = clrIdx;
						}
					}
				}
				if (txpr2 == -1 || txpr2 == Integer.MAX_VALUE)
					txpr2 = DoorUtil.getAttrIndex(chartModel, chartId, 655360, ser, 26);
				if (txpr2 != -1 && txpr2 != Integer.MAX_VALUE || clrIndex != -1 && clrIndex != Integer.MAX_VALUE
						|| StringUtil.hasText(userSep))
					writeLabelProps(dlb, clrIndex, txpr2, userSep);

				if (!StringUtil.hasText(posStr))
					posStr = defaultPos;
				if (StringUtil.hasText(posStr)) {
					Element ddlbPos = addChildElement(dlb, "dLblPos");
					if (x > -1.0f && x < 1.0f && y > -1.0f && y < 1.0f) {
						if ((chartType == 0 && (chartSubType == 1 || chartSubType == 2))
								|| (chartType == 1 && (chartSubType == 1 || chartSubType == 2)))
							setElementValue(ddlbPos, "ctr");
						else if (chartType == 3)
							setElementValue(ddlbPos, "bestFit");
						else if (chartType == 2 || chartType == 4
								|| chartType == 8)
							setElementValue(ddlbPos, "r");
						else
							setElementValue(ddlbPos, "outEnd");
					} else {
						setElementValue(ddlbPos, posStr);
					}
				}
				if (obj != null &&  !StringUtil.hasText(userSep)) {
					writeRichText(dlb, 327680, foundIds[count1], clrIndex, txpr2);
				}

				if (visibility == 0)
					writeLabelFlags(dlb, foundIds[count1], flag);
				else
					writeLabelFlags(dlb, foundIds[count1], visibility);
			}
		}
	}

	/**
	 * Write consistent label flags.
	 */
	private void writeLabelFlags(Element owner, int id, int flag) {
		if (flag == 64) {
			setElementValue(addChildElement(owner, "delete"), "1");
			return;
		}
		boolean b = FilterUtil.isBitSet(flag, 5);
		setElementValue(addChildElement(owner, "showLegendKey"), String.valueOf(b ? 1 : 0));
		b = FilterUtil.isBitSet(flag, 2);
		setElementValue(addChildElement(owner, "showVal"), String.valueOf(b ? 1 : 0));
		b = FilterUtil.isBitSet(flag, 1);
		setElementValue(addChildElement(owner, "showCatName"), String.valueOf(b ? 1 : 0));
		b = FilterUtil.isBitSet(flag, 0);
		setElementValue(addChildElement(owner, "showSerName"), String.valueOf(b ? 1 : 0));
		b = FilterUtil.isBitSet(flag, 3);
		setElementValue(addChildElement(owner, "showPercent"), String.valueOf(b ? 1 : 0));
		b = FilterUtil.isBitSet(flag, 4);
		setElementValue(addChildElement(owner, "showBubbleSize"), String.valueOf(b ? 1 : 0));
		String sep = DoorUtil.getStringValue(chartModel, chartId, 327680, id, 31, 125);
		if (!StringUtil.hasText(sep))
			sep = DoorUtil.getStringValue(chartModel, chartId, 655360, id >> 16, 31, 125);
		if (!StringUtil.hasText(sep))
			sep = DoorUtil.getChartStringValue(chartModel, chartId, 196608, 31, 125);
		if (sep != null && !sep.equals(""))
			addChildElement(owner, "separator").setText(sep);
	}
}
