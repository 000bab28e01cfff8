package app.chart.data;

import game.commonkit.CommonKit;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.system.AppPaths;

import app.attrs.TextLeaf;
import app.attr.CountAttr;
import app.attr.AdjustAttr;
import app.attr.RankAttr;
import app.attr.LevelAttr;
import app.attr.FlagsAttr;
import app.attr.IntListAttr;
import doc.api.smartart.model.SmartArtData;
import java.io.File;

/**
 * 图表数据工具类
 */
public class ChartUtil {
	/**
	 * 复制图表设置
	 */
	public static void copyChart(DoorData srcData, int srcIndex, DoorData destData, int destIndex) {
		// Integer.MAX_VALUE from getLinkKey means the chart has no such linked row. The same test
		// guards every block below.
		int srcSeriesIndex = CommonKit.getLinkKey(srcData, srcIndex, 786432);
		if (srcSeriesIndex != Integer.MAX_VALUE) {
			int destSeriesIndex = CommonKit.getLinkKey(destData, destIndex, 786432);
			// The source series row is copied into a new destination row (-1). Entry texts are
			// then taken from the old destination row, matched by value, so existing names
			// survive. The old row is removed and the link moved.
			int newSeriesIndex = DoorsUtil.copyRow(srcData, srcSeriesIndex, destData, -1, 33554432);
			if (destSeriesIndex != Integer.MAX_VALUE) {
				Object[] destSeries = destData.getRow(newSeriesIndex);
				Object[] srcSeries = destData.getRow(destSeriesIndex);
				for (int i = 0; i < destSeries.length; i++) {
					if (destSeries[i] != null) {
						int index = CommonKit.findIndex(srcSeries, 786432, ((RankAttr) destSeries[i]).getValue());
						if(index < 0) {
							continue;
						}
						DoorObject destO = (DoorObject)destData.getEntry(74, DoorsUtil.findAttr(((RankAttr)destSeries[i]).getAttrs(), 0x7ffc));
						if (destO != null) {
							DoorObject srcO = (DoorObject)destData.getEntry(74, DoorsUtil.findAttr(((RankAttr)srcSeries[index]).getAttrs(), 0x7ffc));
							if (srcO != null && srcO instanceof TextLeaf){
								((TextLeaf)destO).setText(((TextLeaf)srcO).getText().toCharArray());
							}else if (srcO != null && srcO instanceof SmartArtData){
								String str = ((SmartArtData)srcO).getText();
								((TextLeaf)destO).setText(str.toCharArray());
							}
						}
					}
				}
				destData.removeAt(destSeriesIndex);
				CommonKit.setAttr(destData, destIndex, 196608, 16202, newSeriesIndex);
			} else {
				CommonKit.setAttr(destData, destIndex, 196608, 16202, newSeriesIndex);
			}
		}else {
			ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16202, false);
		}
		AttrTable srcAT = srcData.getData().getAttrTable();
		AttrTable destAT = destData.getData().getAttrTable();
		// Bit 8 is read before changeStyle, which rewrites these flags. It is put back afterwards
		// while the rest of the new style is kept.
		int changeIngoreFlag = CommonKit.getFlags(destData, destIndex, 196608, -197);
		boolean isIgnoreFilteredField = CommonKit.isBitSet(changeIngoreFlag, 8);
		int key = AttrTable.transferKey(srcAT, destAT, 268435492, ((FlagsAttr)srcData.getRow(srcIndex)[0]).getStyleKey(), destData.size());
		((FlagsAttr)destData.getRow(destIndex)[0]).changeStyle(srcAT, destAT, key, srcData.size(), destData.size());
		changeIngoreFlag = CommonKit.getFlags(destData, destIndex, 196608, -197);
		//利用位运算保留原来第8位的状态
		changeIngoreFlag = CommonKit.setBit(changeIngoreFlag, isIgnoreFilteredField, 8);
		CommonKit.setFlags(destData, destIndex, 196608, -197, changeIngoreFlag);
		CommonKit.setAttr(destData, destIndex, 196608, 16424, CommonKit.getAttr(srcData, srcIndex, 196608, 16424));
		CommonKit.setAttr(destData, destIndex, 196608, 16425, CommonKit.getAttr(srcData, srcIndex, 196608, 16425));
		CommonKit.setAttr(destData, destIndex, 196608, 16209, CommonKit.getAttr(srcData, srcIndex, 196608, 16209));
		CommonKit.setAttr(destData, destIndex, 196608, 16629, CommonKit.getAttr(srcData, srcIndex, 196608, 16629));
		// Kept in a variable because the single-category check below compares against it.
		int scrollEnable = CommonKit.getAttr(srcData, srcIndex, 196608, 16630);
		CommonKit.setAttr(destData, destIndex, 196608, 16630, scrollEnable);
		int visibleSeries = CommonKit.getOptionalAttr(srcData, srcIndex, 196608, 16431, false);
		if (visibleSeries != Integer.MAX_VALUE) {
			int visibleIndex = CommonKit.getAttr(srcData, srcIndex, 196608, 16432);
			CommonKit.setAttr(destData, destIndex, 196608, 16431, visibleSeries);
			CommonKit.setAttr(destData, destIndex, 196608, 16432, visibleIndex);
		}else {
			ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16431, false);
			ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16432, false);
		}
		
		int srcDLKey=CommonKit.getLinkKey(srcData, srcIndex, 262144);
		if(srcDLKey!=Integer.MAX_VALUE){
			int destDLKey=CommonKit.getLinkKey(destData, destIndex, 262144);
			// copyRow writes into the existing destination row when there is one. The link is only
			// rewritten when a different key comes back.
			int agentKey = DoorsUtil.copyRow(srcData, srcDLKey, destData, destDLKey, 268435456);
			if (agentKey != destDLKey) {
				CommonKit.setAttr(destData, destIndex, 196608, 16199, agentKey);
			}
		}else {
			ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16199, false);
		}
		srcDLKey=CommonKit.getLinkKey(srcData, srcIndex, 458752);
		if(srcDLKey!=Integer.MAX_VALUE){
			int destDLKey=CommonKit.getLinkKey(destData, destIndex, 458752);
			int agentKey = DoorsUtil.copyRow(srcData, srcDLKey, destData, destDLKey, 268435456);
			if (agentKey != destDLKey) {
				CommonKit.setAttr(destData, destIndex, 196608, 16200, agentKey);
			}
		}else{
			ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16200, false);
		}
		srcDLKey=CommonKit.getLinkKey(srcData, srcIndex, 393216);
		if(srcDLKey!=Integer.MAX_VALUE){
			int destDLKey=CommonKit.getLinkKey(destData, destIndex, 393216);
			int agentKey = DoorsUtil.copyRow(srcData, srcDLKey, destData, destDLKey, 268435456);
			if (agentKey != destDLKey) {
				CommonKit.setAttr(destData, destIndex, 196608, 16201, agentKey);
			}
		}else{
			ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16201, false);
		}
		srcDLKey=CommonKit.getLinkKey(srcData, srcIndex, 131072);
		if(srcDLKey!=Integer.MAX_VALUE){
			int destDLKey=CommonKit.getLinkKey(destData, destIndex, 131072);
			int agentKey = DoorsUtil.copyRow(srcData, srcDLKey, destData, destDLKey, 268435456);
			if (agentKey != destDLKey) {
				CommonKit.setAttr(destData, destIndex, 196608, 16207, agentKey);
			}
		}else{
			ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16207, false);
		}
		srcDLKey=CommonKit.getLinkKey(srcData, srcIndex, 524288);
		if(srcDLKey!=Integer.MAX_VALUE){
			int destDLKey=CommonKit.getLinkKey(destData, destIndex, 524288);
			// Unlike the blocks above, this row is only copied when the destination already has
			// one.
			if(destDLKey!=Integer.MAX_VALUE){
				int agentKey = DoorsUtil.copyRow(srcData, srcDLKey, destData, destDLKey, 268435456);
				if (agentKey != destDLKey) {
					CommonKit.setAttr(destData, destIndex, 196608, 16204, agentKey);
				}}
		}else{
			ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16204, false);
		}
		// 有系列则继续
		int[] seriesIndexes = ChartUtil.getShapeIdsFiltered(destData, destIndex, false);
		if(seriesIndexes != null){
			// 计数
			int shapeCount = seriesIndexes.length;
			srcDLKey = CommonKit.getLinkKey(srcData, srcIndex, 655360);
			int destDLKey = CommonKit.getLinkKey(destData, destIndex, 655360);
			if(srcDLKey !=Integer.MAX_VALUE &&  destDLKey !=Integer.MAX_VALUE) {
				int agentKey = DoorsUtil.copyRow(srcData, srcDLKey, destData, destDLKey, 268435456);
				if(agentKey != destDLKey) {
					CommonKit.setAttr(destData, destIndex, 196608, 16203, agentKey);
				}

				// Category entries are renumbered 0, 1, 2… in row order, skipping nulls. The
				// source's level (851968) and style (327680) rows are rewritten here so the copies
				// made further down already use the new numbers.
				Object [] destAttrList =destData.getRow(agentKey);
				int urlIndex=0;
				// 重新连续编号，并同步源图表中以高16位引用该编号的项
				for(int i=0;i<destAttrList.length;i++){
					if(destAttrList[i] !=null) {
						int currentIndex =((CountAttr)destAttrList[i]).getValue();
						if(currentIndex!=urlIndex){
								int levelKey = CommonKit.getLinkKey(srcData, srcIndex, 851968);
								if(levelKey != Integer.MAX_VALUE){
									Object [] levelLinkList =srcData.getRow(levelKey);
									for(int j=0;j<levelLinkList.length;j++){
										// Only the high 16 bits hold the category number; the low
										// 16 bits are kept. E.g. 0x00030005 with currentIndex 3
										// and urlIndex 1 becomes 0x00010005.
										if(levelLinkList[j] !=null && (((LevelAttr)levelLinkList[j]).getValue() >>16) ==currentIndex) {
											int text = ((LevelAttr)levelLinkList[j]).getValue() & 0xFFFF;
											((LevelAttr)levelLinkList[j]).setValue( (urlIndex << 16) +text);
										}
									}
								}
								int styleKey = CommonKit.getLinkKey(srcData, srcIndex, 327680);
								if(styleKey != Integer.MAX_VALUE){
									Object [] styleLinkList =srcData.getRow(styleKey);
									for(int j=0;j<styleLinkList.length;j++){
										if(styleLinkList[j] !=null && (((IntListAttr)styleLinkList[j]).getValue() >>16) ==currentIndex) {
											int text = ((IntListAttr)styleLinkList[j]).getValue() & 0xFFFF;
											((IntListAttr)styleLinkList[j]).setValue( (urlIndex << 16) + text );
										}
									}
								}
							((CountAttr)destAttrList[i]).setValue(urlIndex);
						}
						// Entries past the destination's shape count are dropped. urlIndex still
						// advances, so after the loop it counts every non-null entry seen.
						if(shapeCount < urlIndex + 1) {
							destAttrList[i] = null;
						}
						urlIndex++;
					}
				}

				// Fewer entries than shapes: a new entry is made for each missing index. It takes
				// its type and style from the first sorted id of the source's group 0.
				for (int i = urlIndex; i < shapeCount; i++) {
					CountAttr link = new CountAttr(i);
					link.setAttrs(DoorsUtil.putAttr(link.getAttrs(), 16244, i, false));
					int[] sortedIds = collectSortedIds(srcData, srcIndex, 0, false);
					int seriesIndex1 = CommonKit.getSeriesChartType(srcData, srcIndex, sortedIds[0]);
					link.setAttrs(DoorsUtil.putAttr(link.getAttrs(), 16243, seriesIndex1, false));
					int akey = CommonKit.getItemStyle(srcData, srcIndex, 655360, sortedIds[0], -180);
					AttrTable srcAT1 = destData.getData().getAttrTable();
					link.applyStyle(srcAT1, srcAT1.createKey(268435499, link.getStyleKey(), -180, akey), destData.size(), destData.size());
					destAttrList = CommonKit.putAt(destAttrList, i, link);
				}

				// fillFrom may move the row. The new key is stored only after the item indexes are
				// rewritten.
				int newNextKey = destData.fillFrom(agentKey, destAttrList);
				// Series precedence is reset to 0..shapeCount-1. The row must have at least
				// shapeCount slots.
				Object[] seriesPrecedenceList = destData.getRow(CommonKit.getLinkKey(destData, destIndex, 720896));
				for (int sp = 0; sp < shapeCount; sp++) {
					if (seriesPrecedenceList[sp] != null) {
						((AdjustAttr) seriesPrecedenceList[sp]).setValue(sp);
					}
				}

				int[] satp = getItemIdsFiltered(destData, destIndex, false);
				if (satp != null) {
					writeItemIndexes(destData, destIndex, satp);
				}

				if (newNextKey != agentKey) {
					CommonKit.setAttr(destData, destIndex, 196608, 16203, newNextKey);
				}

				// offset counts the groups with no ids seen so far. In later groups, each positive
				// 16242 value is lowered by that count. E.g. group 0 empty and a group 1 item with
				// 2 gives 1.
				int seriesAvailCount = CommonKit.getGroupCount(destData, destIndex);
				int offset = 0;
				for (int i = 0; i < seriesAvailCount; i++) {
					int[] availCount = collectSortedIds(destData, destIndex, i, false);
					if(availCount != null) {
						for (int j = 0; j < availCount.length; j++) {
							if (offset != 0) {
								int count = CommonKit.getItemInt(destData, destIndex, 655360, availCount[j], 16242, true);
								if (count > 0) {
									CommonKit.setItemInt(destData, destIndex, 655360, availCount[j], 16242, count - offset);
								}
							}
						}
					}else{
						offset++;
					}
				}

				// With no shapes selected, each category entry gets its default style. The chart
				// type comes from the last non-null entry, and both axes are reset unless hidden
				// by flag bits 6 and 7.
				int[] shapeIds	= ChartUtil.selectIndices(destData, destIndex, true, false, false);
				if(shapeIds ==null ||shapeIds.length==0){
					AttrTable srcAT1 = destData.getData().getAttrTable();
					int lastIndex = 0;
					for(int i=0;i<destAttrList.length;i++){
						if(destAttrList[i] !=null) {
							lastIndex = i;
							((CountAttr)destAttrList[i]).applyStyle(srcAT1, srcAT1.createDefaultKey(268435499, ((CountAttr)destAttrList[i]).getStyleKey(), -180), destData.size(), destData.size());
						}
					}
					int otype = DoorsUtil.findAttr(((CountAttr)destAttrList[lastIndex]).getAttrs(), 16243);
					CommonKit.setTypedAttr(destData, destIndex, 196608, -1, -1, 16209, otype, false);
					ChartUtil.refreshStyle(destData, destIndex, false);
					int legendShown = CommonKit.getFlags(destData, destIndex, 196608, -197);
					boolean isXHidden = CommonKit.isBitSet(legendShown, 6);
					boolean isYHidden = CommonKit.isBitSet(legendShown, 7);
					int gridLineValueIndex = 29;
					if(!isXHidden) {
						// Bit 8 of the x-axis flags is saved here and restored after the reset
						// actions.
						int xAxisFlag = CommonKit.getSubFlags(destData, destIndex, 131072, 2, gridLineValueIndex, -140);
						boolean xBandVisable = CommonKit.isBitSet(xAxisFlag, 8);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 2, -1, 70, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 2, -1, -189, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 2, -1, gridLineValueIndex, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 2, -1, 26, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 2, -1, 10, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 2, -1, 25, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 2, -1, -188, true);
						xAxisFlag = CommonKit.getSubFlags(destData, destIndex, 131072, 2, gridLineValueIndex, -140);
						xAxisFlag = CommonKit.setBit(xAxisFlag, xBandVisable, 8);
						CommonKit.setSubFlags(destData, destIndex, 131072, 2, gridLineValueIndex, -140,xAxisFlag );
					}
					if(!isYHidden) {
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 3, -1, 70, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 3, -1, -189, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 3, -1, gridLineValueIndex, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 3, -1, 26, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 3, -1, 10, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 3, -1, 25, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 3, -1, -188, true);
					}
					// otype packs the type in the high 16 bits and the sub type in the low 16.
					// E.g. 0x00010002 gives cmx 1, ctp 2, which sets style 58.
					int cmx = ((otype & 0xFFFF0000) >> 16);
					int ctp= (otype & 0xFFFF);
					if(((cmx == 0 || cmx == 1) && (ctp == 1 || ctp == 2))){
						CommonKit.setStyleAttr(destData, destIndex, 196608, 58, -132, 100);
					}

				}
			} else if(destDLKey != Integer.MAX_VALUE){
				Object [] attrList =destData.getRow(destDLKey);
				if(attrList != null && attrList.length > 0) {
					AttrTable srcAT1 = destData.getData().getAttrTable();
					for(int i=0;i<attrList.length;i++){
						if(attrList[i] !=null) {
							((CountAttr) attrList[i]).applyStyle(srcAT1, -1, destData.size(), destData.size());
							((CountAttr) attrList[i]).setAttrs(null);
						}
					}
				}
			}

			destDLKey = CommonKit.getLinkKey(destData, destIndex, 655360);
			if(destDLKey !=Integer.MAX_VALUE){
				Object [] destAttrList =CommonKit.compact(destData.getRow(destDLKey));
				// A single remaining category moves its own type up to the chart level. This
				// happens only if that type differs from the copied 16630 value and the 16630
				// value's high 16 bits are not 9.
				if(destAttrList !=null && destAttrList.length==1){
					int otype = DoorsUtil.findAttr(((CountAttr)destAttrList[0]).getAttrs(), 16243);
					if(otype != Integer.MAX_VALUE && otype != scrollEnable && scrollEnable >> 16 != 9) {
						CommonKit.setAttr(destData, destIndex, 196608, 16209, otype);
						ChartUtil.applyTypedAction(destData, destIndex, 655360, ((CountAttr)destAttrList[0]).getValue(), -1, 16243, false);
					}
				}
			}
		}

		srcDLKey = CommonKit.getLinkKey(srcData, srcIndex, 327680);
		if(srcDLKey !=Integer.MAX_VALUE){
			int destDLKey = CommonKit.getLinkKey(destData, destIndex, 327680);
			int agentKey = DoorsUtil.copyRow(srcData, srcDLKey, destData, destDLKey, 268435456);
			int categoryKey = CommonKit.getLinkKey(srcData, srcIndex, 655360);
			Object [] attrList =destData.getRow(agentKey);
			int attrCount = attrList.length;
			if(categoryKey != Integer.MAX_VALUE) {
				Object [] attrList1 =srcData.getRow(categoryKey);
				for(int i=0;i<attrCount;i++){
					if(attrList[i] !=null) {
						boolean isExist =false;
						for(int j=0;j<attrList1.length;j++){
							// Entries whose high 16 bits match no source category value are
							// removed. i is stepped back so the same slot is read again.
							if(attrList1[j] !=null && ((CountAttr)attrList1[j]).getValue() ==((IntListAttr)attrList[i]).getValue() >> 16) {
								isExist =true;
							}
						}
						if(!isExist) {
							destData.removeItem(agentKey, i);
							i--;
							attrCount--;
						}
					}else{
						attrCount--;
					}
				}
			}
			// Nothing left, or the source has no category row: the link is removed. agentKey is
			// reset so it is not written back.
			if((attrCount == 0 || categoryKey == Integer.MAX_VALUE)) {
				ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16205, false);
				agentKey = destDLKey;
			}
			if(agentKey != destDLKey) {
				CommonKit.setAttr(destData, destIndex, 196608, 16205, agentKey);
			}
		} else {
			ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16205, false);
		}
		srcDLKey = CommonKit.getLinkKey(srcData, srcIndex, 851968);
		if(srcDLKey != -1 && srcDLKey !=Integer.MAX_VALUE){
			int destDLKey = CommonKit.getLinkKey(destData, destIndex, 851968);
			int agentKey = DoorsUtil.copyRow(srcData, srcDLKey, destData, destDLKey, 268435456);
			int categoryKey = CommonKit.getLinkKey(srcData, srcIndex, 655360);
			Object [] attrList =destData.getRow(agentKey);
			int attrCount = attrList.length;
			if(categoryKey != Integer.MAX_VALUE) {
				Object [] attrList1 =srcData.getRow(categoryKey);
				for(int i=0;i<attrCount;i++){
					if(attrList[i] !=null) {
						boolean isExist =false;
						for(int j=0;j<attrList1.length;j++){
							if(attrList1[j] !=null && ((CountAttr)attrList1[j]).getValue() ==((LevelAttr)attrList[i]).getValue() >> 16) {
								isExist =true;
							}

						}
						if(!isExist) {
							destData.removeItem(agentKey, i);
							i--;
							attrCount--;
						}
					}else{
						attrCount--;
					}
				}
			}
			if((attrCount == 0 || categoryKey == Integer.MAX_VALUE)) {
				ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16206, false);
				agentKey = destDLKey;
			}

			if(agentKey != destDLKey) {
				CommonKit.setAttr(destData, destIndex, 196608, 16206, agentKey);

			}
		} else {
			ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16206, false);
		}
		
		// Rows were replaced above, so item indexes are rebuilt from the final state.
		int[] satp = getItemIdsFiltered(destData, destIndex, false);
		if(satp != null) {
		writeItemIndexes(destData, destIndex, satp);
		}
	}

	/**
	 * @return全部的顺序id的最后一个
	 */
	public static int getLastIndex(DoorData data,int chartIndex){
		// Returns -1 when the chart has no filtered item ids.
		int []ids= getItemIdsFiltered(data,chartIndex,false);
		return ids!=null?ids[ids.length-1]:-1;
	}

	/**
	 * 按属性值判断是否可见，未设置时由 globalChartType 决定
	 */
	public static boolean isSeriesVisible(DoorData data, int row, boolean label, int globalChartType) {
		// -1 means unset: visible only for global types 3 and 6. 1 means visible; any other value
		// hidden. label selects 58, otherwise 59.
		int i = CommonKit.getStyleInt(data, row, 196608, label? 58: 59, -458);
		if(i == -1){
			return globalChartType == 3 || globalChartType == 6;
		}else if(i == 1){
			return true;
		}else{
			return false;
		}
	}


	/***
	 * 模板路径
	 */
	public static String getTemplatesPath() {
		return AppPaths.getPath(7) + File.separator + "Templates" + File.separator + "ChartTemplates";
	}
	public static boolean hasBit0(int x){    //判断int型x的第0位是否为1
		if(x == 0||(x&0x00000001)!=1){      //通过按位与的方式判断第0位是否为1
			return false;
		}else{
			return true;
		}
	}
	public static boolean hasBit3(int x){    //判断int型x的第3位是否为1
		if((x == 0)||((x>>3)&0x00000001)!=1){      //计算移位把第3位变为第0位，然后通过按位与的方式判断第0位(原来的第3位)是否为1
			return false;
		}else{
			return true;
		}
	}
	public static boolean hasBit1(int x){    //判断int型x的第1位是否为1
		if((x == 0)||((x>>1)&0x00000001)!=1){      //计算移位把第1位变为第0位，然后通过按位与的方式判断第0位(原来的第1位)是否为1
			return false;
		}else{
			return true;
		}
	}
	/**
	 * 是否是特殊图表类型
	 */
	public static boolean isSpecialChartType(DoorData data, int chartKey){

		// High 16 bits are the chart type, low 16 the sub type. E.g. 0x00050004 gives type 5, sub
		// 4, which counts as supported.
		int cyt = CommonKit.getTypedAttr(data, chartKey, 196608, -1, -1, 16209, false, true);
		int sub = cyt & 0xFFFF;
		int type  = (cyt & 0xFFFF0000) >> 16;
		return isSupportedType(type, sub);
	}

	/**
	 * Types 10 to 13 with any sub type, 0 with 3 to 6, 1 with 3 to 5, 2 with 6, 3 with 1 or 3, and
	 * 5 with 3 to 5 return true.
	 */
	public static boolean isSupportedType(int type, int sub) {
		if( type == 10
				|| type == 11
				|| type == 12
				|| type == 13) {
			return true;
		}
		if ( (type == 0) && (sub == 3 || sub == 4 || sub == 5 || sub == 6)) {
			return true;
		}
		if (type == 2 &&  (sub == 6)) {
			return true;
		}
		if (type == 1 && (sub == 3 || sub == 4 || sub == 5)) {
			return true;
		}
		if (type == 3 && (sub == 1 || sub == 3)) {
			return true;
		}
		if(type == 5 && (sub >2 && sub < 6)) {
			return true;
		}
		return false;
	}

	/**
	 * 图表类型分类
	 */
	public static int classifyChartType(DoorData data, int chartKey){
		int cyt = CommonKit.getTypedAttr(data, chartKey, 196608, -1, -1, 16209, false, true);
		int sub = cyt & 0xFFFF;
		int type  = (cyt & 0xFFFF0000) >> 16;

		// Class 0 is checked first, so type 13 and any sub type 6 of types 0, 2, 10, 11 and 12
		// never reach the checks below.
		if( ((type == 0 || type == 2 || type == 10 || type == 11 || type == 12)   && sub == 6)
				|| (type == 5 && sub == 3)
				|| (type == 13)) {
			return 0;
		}
		// Only types 10, 11 and 12 with sub type 0, 1 or 2 can satisfy both parts; everything else
		// not matched is class 2.
		if( (  (type == 0 && (sub == 3 || sub == 4 || sub == 5))
				|| type == 10 || type == 11 ||  type == 12 )
				&& ( sub == 0 ||sub == 1 ||sub == 2)) {
			return 1;
		}
		return 2;
	}

	/***
	 * 取得默认的布局方式
	 */
	public static int getDefaultLayout(DoorData data, int chartKey){
		int layout = CommonKit.getOptionalAttr(data, chartKey, 458752, 16220, false);
		// No stored layout: 1 when the chart has levels, otherwise 4.
		if (layout == Integer.MAX_VALUE) {
			if (CommonKit.getLevelCount(data, chartKey) > 0) {
				layout = 1;
			} else {
				layout = 4;
			}
		}
		return layout;
	}
}
