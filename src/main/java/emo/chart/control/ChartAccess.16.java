package emo.chart.control;

import game.commonkit.CellAttributes3;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.MessageBox;

import app.api.kit.access.DocumentController;
import app.chart.data.BorderEditor;
import app.chart.data.ChartUtil;
import app.format2.CellStyle2;
import app.numfmt.NumberFormatter;
import app.shape.JalsaLioShape;
import app.text.run.FillStyle;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;

public class ChartAccess implements DocumentController {

	private static Color selectionColor;
	
	private static int defaultFormatId;
	private static String defaultFormatCode;
	private static Rectangle cachedBounds;

	static{
		selectionColor = new Color(0x57, 0x7c, 0xa4);
	}

	/**
	 * 计算单元的格式标识：位7表示各级格式不一致，位8表示为文本
	 */
	public static int computeCellFlags(DoorData dd, int docIndex, int clsId, int objIndex, boolean computeHorizontal) {
		int emhf = 0;   //第一级的数据格式
		String emhfc = null;
		int borderValue;
		final boolean FORMAT_ALL = computeHorizontal;
		if(FORMAT_ALL){
			int formId = CommonKit.getIntAttr(dd, docIndex, 655360, objIndex, 25);
			int quotePrefix = CommonKit.getIntAttr(dd, docIndex, 655360, objIndex, -175);
			int trulyquote = quotePrefix == 1 ? 1 : 0;		
			borderValue = CommonKit.getAttrBits(dd, docIndex, 655360, objIndex, 31, -134, false);
			// Integer.MAX_VALUE marks an unset attribute; the document default is used instead.
			if (borderValue == Integer.MAX_VALUE) {
				borderValue = CommonKit.getAttrDefault(dd, docIndex, 196608, 31, -134);
			}
			boolean noStyle = borderValue == 0 //if no style
					|| (borderValue & 1) == 1 
					|| (borderValue >> 2 & 1) == 1
					|| (borderValue >> 3 & 1) == 1
					|| (borderValue >> 4 & 1) == 1;

			// Bit 3 wins over the quote prefix: such a cell is never flagged as text. For clsId 3
			// or 6, bit 3 also selects the "0%" format.
			if ((borderValue >> 3 & 1) == 1) {
				trulyquote = 0;
			}
			int linkJudge = CommonKit.getIntAttr(dd, docIndex, 655360, objIndex, -180);
			linkJudge = linkJudge == 1 ? 1 : 0;
			CellStyle2 ucs = BorderEditor.getCellRangeByFlags(dd, docIndex, noStyle, linkJudge == 1, objIndex,true);
			
			boolean conditionFormat = false;
			if(formId != -1){
				emhf = CommonKit.getFormatId(dd, 268435485, formId, -260);
				emhfc = CommonKit.getFormatCode(dd, 268435485, formId, 124);	
			} else if((clsId== 3 || clsId == 6) && CommonKit.testBit(borderValue, 3)){
				emhf = 6;
				emhfc = "0%";
			} else {
				if(ucs!= null){
					emhf = ucs.formatId;
					emhfc =ucs.formatCode;
				}
			}

			//下面计算该行下的条件格式
			int[] ids = ChartUtil.getIdsByLevel(dd, docIndex, objIndex);
			if (ids != null) {
				// Snapshot of the parent bits taken before the loop. A child without bit 6
				// inherits them, while borderValue collects the OR of every child.
				int pre = borderValue;
				int tmpObjectIndex2 = 0;
				for (int i = 0, len = ids.length; i < len; i++) {
					tmpObjectIndex2 = ids[i];
					int childBorder = CommonKit.getAttrBits(dd, docIndex, 327680, tmpObjectIndex2, 31, -134, false);
					// Integer.MAX_VALUE or -1 means the child sets no own value, so it is judged
					// with the bits gathered so far.
					if (childBorder != Integer.MAX_VALUE && childBorder != -1) {
						if ((childBorder >> 6 & 1) == 0) {
							childBorder |= pre;
						}
						borderValue |= childBorder;
					} else {
						childBorder = borderValue;
					}
					int trulyquote2 = CommonKit.getAttrRaw(dd, docIndex, 327680, tmpObjectIndex2, -177, false);
					if (trulyquote2 == Integer.MAX_VALUE) {// 如果此处没有格式代码，按父级的标识走
						trulyquote2 = CommonKit.getIntAttr(dd, docIndex, 655360, objIndex, -175);
					}
					trulyquote2 = trulyquote2 == 1 ? 1 : 0;
					if ((childBorder >> 3 & 1) == 1) {
						trulyquote2 = 0;
					}
					trulyquote |= trulyquote2;

					// Once one child is found to differ, no more formats are compared. A child
					// whose only bit is 64 is never compared.
					if (conditionFormat == false && childBorder != 0) {
						if (childBorder != 64) {
							int formId2 = CommonKit.getIntAttr(dd, docIndex, 327680, tmpObjectIndex2, 25);
							// 未定义的话，需要默认父级的格式代码
							if (formId2 == -1 && trulyquote2 == 0) {
								formId2 = formId;
							}
							int emHF2 = CommonKit.getFormatId(dd, 268435485, formId2, -260);
							String emhfc2 = CommonKit.getFormatCode(dd, 268435485, formId2, 124);
							if (formId2 == -1) {
								if ((clsId == 3 || clsId == 6) && (childBorder >> 3 & 1) == 1) {
									emHF2 = 6;
									emhfc2 = "0%";
								} else {
									ucs = BorderEditor.getCellRangeByFlags(dd, docIndex, noStyle, linkJudge == 1, tmpObjectIndex2, false);
									if (ucs == null) {
										emHF2 = 0;
										emhfc2 = null;
									} else {
										emHF2 = ucs.formatId;
										emhfc2 = ucs.formatCode;
									}
								}
							}
							// Two formats differ if their ids differ. With equal ids they differ
							// only when the parent code is non-null and unequal, so a null parent
							// code never counts as a difference.
							if (emhf != emHF2 || emhf == emHF2 && (emhfc != null || emhfc2 != null) && (emhfc != null && !emhfc.equals(emhfc2))) {
								conditionFormat = true;
							}
						}
					}

				}
			}
			// For clsId 3 or 6, a level with no bits at all is also marked as inconsistent (bit
			// 7).
			if (conditionFormat == false && (clsId == 3 || clsId == 6) && borderValue == 0) {
				conditionFormat = true;
			}
			
			if(conditionFormat)
				borderValue |= 128;
			if(trulyquote == 1)
				borderValue |= 256;
		}else {
			// Child branch: the high 16 bits of objIndex hold the parent, e.g. (2<<16)+4 = 131076
			// gives parent 2 via objIndex>>16.
			int trulyquote2 = CommonKit.getAttrRaw(dd, docIndex, 327680, objIndex, -177, false);
			if (trulyquote2 == Integer.MAX_VALUE) {// 如果此处没有格式代码，按父级的标识走
				trulyquote2 = CommonKit.getIntAttr(dd,docIndex, 655360, objIndex>>16, -175);
			}
			int trulyquote = trulyquote2 == 1  ? 1 :0;	
				
			int formId = CommonKit.getAttrRaw(dd, docIndex, 327680, objIndex, 25, false);
			if (formId == Integer.MAX_VALUE) {
				if(trulyquote == 0){//如果不是文本，则取父级格式
					formId = CommonKit.getIntAttr(dd,docIndex, 655360, objIndex>>16, 25);
				}
			}

			borderValue = CommonKit.getAttrBits(dd, docIndex, 327680, objIndex, 31, -134, false);
			if (borderValue == Integer.MAX_VALUE) {
				borderValue = CommonKit.getAttrBits(dd,docIndex, 655360, objIndex >>16, 31, -134, false);
				if (borderValue == Integer.MAX_VALUE) {
					borderValue = CommonKit.getAttrDefault(dd, docIndex, 196608, 31, -134);
				}
			}

			if ((borderValue >> 3 & 1) == 1) {
				trulyquote = 0;
			}
			
			if(trulyquote == 1)
				borderValue |= 256;			
		}
		return borderValue;
	}	
	/**
	 * 获取图表当前活动单元按数字格式显示的文本，条件格式下默认按0%显示
	 */
	public static String formatCellValue(ChartControl chc) {
		int tmpObIndex = chc.getHandleSize();
		double emlo = 0;// 值
		// In fill mode 32 the value comes from the last enabled series item. If none is enabled, 0
		// is formatted with format id 0 and no code.
		if (chc.getFillMode() == 32) {
			ArrayList csParray = chc.getAuxHandles().getSeriesItems();
			if (csParray != null) {
				for (int c = chc.getAuxHandles().getSeriesItems().size() - 1; c >= 0; c--) {
					ChartSeriesItem csI = (ChartSeriesItem) csParray.get(c);
					if (csI.isEnabled()) {
						emlo = csI.getValue(); //正在编辑的分类系列列值（含合计列）
						int fg = CommonKit.getIntAttr(chc.document, chc.chartIndex, 851968, csI.getIndex(), 25);
						int emhv = 0;
						String F_C = null;
						if (fg != -1) {
							emhv = CommonKit.getFormatId(chc.document, 268435485, fg, -260);
							F_C = CommonKit.getFormatCode(chc.document, 268435485, fg, 124);
						}
						return NumberFormatter.format(emhv, emlo, F_C, NumberFormatter.defaultContext(), FillStyle.DEFAULT, 5000,false).toText();
					}
				}
			}
			return NumberFormatter.format(0, emlo, null, NumberFormatter.defaultContext(), FillStyle.DEFAULT, 5000,false).toText();
		}

		int acrc = CommonKit.getSpanPacked(chc.document, chc.chartIndex, (tmpObIndex >> 16) - 1);
		int acr = acrc >> 16;	//最小的一级类别
		int acc = acrc & 0x0000ffff;//最小的二级类别

		boolean emsv = (tmpObIndex & 0x0000ffff) == 0;
		// tmpObIndex holds a 1-based row in its high half and a 1-based position in its low half;
		// a low half of 0 means the whole row. E.g. 0x00030002 gives row 2, position 1 and
		// objectIndex (2<<16)+1 = 131073.
		int objectIndex = emsv ? ((tmpObIndex >> 16) - 1) : ((((tmpObIndex >> 16) - 1) << 16) + ((tmpObIndex & 0x0000ffff) - 1));
		// emsv selects the level path of computeCellFlags; otherwise the child path reads the
		// parent from objectIndex>>16.
		int flags = computeCellFlags(chc.document, chc.chartIndex, acr, objectIndex, emsv);

		//各级格式不一致时直接返回null
		if ((flags >> 7 & 1) == 1)
			return null;

		// A value counts as a number only if flags is nonzero and none of bits 0, 2, 3 or 4 is
		// set.
		boolean is_number =  flags != 0  && (flags & 1) != 1
				&& (flags >> 2 & 1) != 1 && (flags >> 3 & 1) != 1
				&& (flags >> 4 & 1) != 1;
		String[][] text_table = null;
		if (emsv) {// 取首子级别的数据
			if ((acr == 3 || acr == 6) && ((flags >> 3 & 1) == 1) && ((flags >> 8 & 1) != 1)) {
				emlo = chc.getAuxHandles().getComputedValue(tmpObIndex, 0);
			} else {
				if (is_number && !chc.hasPrimaryFlag()) {
					text_table = chc.getTextTable();
					if (text_table != null && text_table[0][0].length() != 0)
						emlo = Double.valueOf(text_table[0][0]);
				} else {
					double[] values = chc.getRowValues((tmpObIndex >> 16) - 1);
					if (values != null && values.length > 0)
						emlo = values[0];
				}
			}
			// These static fields are overwritten on every call, so they only hold the result of
			// the latest call.
			defaultFormatId=0;
			defaultFormatCode=null;
			int emhv2 = CommonKit.getIntAttr(chc.document, chc.chartIndex, 655360, objectIndex, 25);

			boolean linkJudge = CommonKit.getIntAttr(chc.document,chc.chartIndex, 655360, objectIndex, -180) == 1;
			boolean noStyle = flags == 0 //if no style
			|| (flags & 1) == 1 
			|| (flags >> 2 & 1) == 1
			|| (flags >> 3 & 1) == 1
			|| (flags >> 4 & 1) == 1;
			CellStyle2 ucs = BorderEditor.getCellRangeByFlags(chc.document, 
					chc.chartIndex, noStyle, linkJudge, objectIndex,true);
			if (emhv2 != -1) {
				defaultFormatId = CommonKit.getFormatId(chc.document, 268435485, emhv2, -260);
				defaultFormatCode = CommonKit.getFormatCode(chc.document,
						268435485, emhv2, 124);
			} else if((acr== 3 || acr == 6) && CommonKit.testBit(flags, 3)){
				defaultFormatId = 6;
				defaultFormatCode = "0%";
			} else {
				if(ucs!= null){
					defaultFormatId = ucs.formatId;
					defaultFormatCode =ucs.formatCode;
				}
			}
			return NumberFormatter.format(defaultFormatId,emlo, defaultFormatCode, NumberFormatter.defaultContext(), FillStyle.DEFAULT,5000,false).toText();
		}

		int pos = (tmpObIndex & 0x0000ffff) - 1;
		text_table = chc.getTextTable();
		//根据系列在分类系列中的位置获取值
		if ((acr == 3 || acr == 6) && (flags >> 3 & 1) == 1) {
			emlo = chc.getAuxHandles().getComputedValue(tmpObIndex, pos);			
		} else if (is_number && !chc.hasPrimaryFlag() && text_table != null && pos < text_table[0].length && text_table[0][0].length() != 0) {
			try {
				emlo = Double.valueOf(text_table[0][pos]);
			} catch (NumberFormatException e) {
				//无效数字返回0
				emlo = 0;
			}
		} else {
			double[] values = chc.getRowValues((tmpObIndex >> 16) - 1);
			if (values != null && values.length > 0) {
				if (pos < values.length) {
					emlo = values[pos];
				} else if (pos == values.length && acr == 3 && (acc == 2 || acc == 5)) {
					emlo = chc.getAuxHandles().getTrailingValue(tmpObIndex);
				}
			}
		}
		defaultFormatId=0;
		defaultFormatCode=null;
		int quoteValue = CommonKit.getAttrRaw(chc.document,chc.chartIndex, 327680, objectIndex, -177, false);
		if (quoteValue == Integer.MAX_VALUE) {
			quoteValue = CommonKit.getIntAttr(chc.document, chc.chartIndex, 655360, objectIndex >> 16, -175);
		}
		boolean trulyquote2 = quoteValue == 1;
		
		int emhv2 = CommonKit.getAttrRaw(chc.document, chc.chartIndex, 327680, objectIndex, 25, false);
		if (emhv2 == Integer.MAX_VALUE) {// 不定义的话，需要默认父级的格式代码
			if (!trulyquote2) {
				emhv2 = CommonKit.getIntAttr(chc.document,chc.chartIndex, 655360, objectIndex>>16, 25);
			}
		}
		// Holds the same no-style test as computeCellFlags. It goes in the noStyle position, with
		// the link argument fixed to true.
		boolean linkJudge = flags == 0 //if no style
		|| (flags & 1) == 1 
		|| (flags >> 2 & 1) == 1
		|| (flags >> 3 & 1) == 1
		|| (flags >> 4 & 1) == 1;

		CellStyle2 ucs = BorderEditor.getCellRangeByFlags(chc.document,chc.chartIndex,
				linkJudge,true,objectIndex,false);			
		// Integer.MAX_VALUE is left when a text cell has no own format, so it must fall through to
		// the later branches.
		if (emhv2 != -1 && emhv2 != Integer.MAX_VALUE) {
			defaultFormatId = CommonKit.getFormatId(chc.document, 268435485, emhv2, -260);
			defaultFormatCode=CommonKit.getFormatCode(chc.document,268435485, emhv2, 124);
		} else if((acr== 3 || acr == 6) && CommonKit.testBit(flags, 3)){
			defaultFormatId = 6;
			defaultFormatCode = "0%";
		} else {
			if(ucs!= null){
				defaultFormatId = ucs.formatId;
				defaultFormatCode = ucs.formatCode;			
			}
		}		
		return NumberFormatter.format(defaultFormatId, emlo, defaultFormatCode, NumberFormatter.defaultContext(), FillStyle.DEFAULT,5000, false).toText();
	}	

	
	/**
	 * Shows the message and returns true at the first object of type 3. The search covers the top
	 * level, one level inside groups (22), JalsaLio (21) current objects and groups directly under
	 * them. A null array returns false.
	 */
	public static boolean containsProtectedObject(ISolidObject[] arrayOfISolidObject) {
		if (arrayOfISolidObject != null) {
			for (int i = 0, len = arrayOfISolidObject.length; i < len; i++) {
				if(arrayOfISolidObject[i].getObjectType() == 3){
					MessageBox.show("w11127");
					return true;
				}				
				if(arrayOfISolidObject[i].getObjectType() == 22){//GroupGraphicsGeom
					ISolidObject[] o = arrayOfISolidObject[i].getObjects();					
					if(o != null){
						for(int n=0; n<o.length;n++){
							if(o[n].getObjectType() == 3){
								MessageBox.show("w11127");
								return true;
							}
						}
					}	

				}
				else if(arrayOfISolidObject[i].getObjectType() == 21){//JalsaLio
					JalsaLioShape sa = (JalsaLioShape)arrayOfISolidObject[i];
					ISolidObject[] tmp = sa.getCurrentObjects();
					if(tmp != null){
						for(int n=0, len2 = tmp.length; n<len2;n++){
							if(tmp[n].getObjectType() == 3){
								MessageBox.show("w11127");
								return true;
							}
							if(tmp[n].getObjectType() == 22){
								ISolidObject[] o = tmp[n].getObjects();
								if(o != null){
									for(int m=0; m<o.length;m++){
										if(o[m].getObjectType() == 3){
											MessageBox.show("w11127");
											return true;
										}
									}
								}	
							}
						}
					}
				}
			}
		}
		return false;
	}

	
	/**
	 * 根据索引获取文本的背景色
	 */
	public static Color getBackgroundColor(DoorData dd, int fillColorId) {
		// -1 means no fill colour. An unresolved colour falls back to the same window background.
		if(fillColorId == -1){
			return UIConstants.WINDOW_BACKCOLOR;
		}
		Color result = CellAttributes3.resolveFillColor(dd.getData().getStyleStore(), 268435479, fillColorId, null, 0, null);
		if(result==null){
			return UIConstants.WINDOW_BACKCOLOR;
		}
		return result;
	}


}
