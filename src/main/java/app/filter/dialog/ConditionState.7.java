package app.filter.dialog;

import app.format2.CellStyle2;
import app.format2.IntList;
import app.sheet.range.CellLookup;
import app.range.model.ConditionRenderer;
import app.range.model.FilterCondition;
import app.range.model.FilterUtils;
import app.range.model.Layout;
import app.sheet.edit.CellTextBuilder;
import app.attrs.RowSpanElement;
import game.commonkit.CellAttributes3;
import game.commonkit.SheetUtils;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class ConditionState implements  Layout,ConditionRenderer,Serializable{

    private boolean			enabled;
    private boolean			customFilter;
    private boolean			autoColor;
    private boolean			byRow;
    private boolean			fillColorSet;				//背景色过滤可用
    private boolean			colorUseful;
    private boolean			autoApply;


	private FilterCondition	criteria;						
    private SheetGrid range;
    private boolean			filterEnabled;
    private Vector			entries         = new Vector();	//当前列文本信息
    private boolean        filterActive;
    //对话框打开模式
    private int dialogMode;

    private int row;

    /**
     * Hidden marks for the rows being scanned, indexed from the range's first row.
     */
    private  boolean[]  hiddenRows;


    //判断单元格文本的字体颜色是否与指定颜色匹配
    private boolean hasColorMatch(SheetModel2 model, Object cellValue, boolean fromLast, int targetColor, int gridRow, int selRow) {
        // cellValue must be a RowSpanElement. With no colour runs the result is false.
        RowSpanElement rowSpan = (RowSpanElement) cellValue;
        ArrayList colorLines = CellTextBuilder.collectRunViewsInRange(model, rowSpan);

        int lineCount = colorLines.size();
        if (lineCount > 0) {
            // Searching from the end ignores targetColor: any run with no colour or with the
            // default window font colour counts as a match.
            if (fromLast) {
                // 从后往前遍历
                for (int i = lineCount - 1; i >= 0; i--) {
                    Object cellColor = colorLines.get(i);
                    if (cellColor == null) {
                        return true;
                    }
                    if (((Color) cellColor).equals(UIConstants.WINDOW_FONTCOLOR)) {
                        return true;
                    }
                }
            } else {
                // 从前往后遍历
                for (int i = 0; i < lineCount; i++) {
                    Object cellColor = colorLines.get(i);
                    // A run without its own colour falls back to the cell style's font colour;
                    // with no style it cannot match.
                    if (cellColor == null) {
                        // 取单元格样式中的字体颜色
                        CellStyle2 cellStyle = FilterUtils.lookupStyle(gridRow, selRow, model);
                        if (cellStyle != null) {
                            cellColor = cellStyle.fontColor;
                        }
                    }
                    if (cellColor != null) {
                        if (targetColor == ((Color) cellColor).getRGB()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    //根据条件类型计算过滤方式
    private int resolveIconKind(Object tip, int iconType, int matchCol, SheetModel2 model, int minCol, int gridRow, boolean probeMode) {
        switch (iconType) {
            case 9:
            case 3:
                return 7;
            case 4:
                if (matchCol == 5) {
                    return 17;
                }
                return matchCol % 2 == 0 ? 11 : 12;
            case 5:
                if (matchCol == 24 || matchCol == 25) {
                    return matchCol;
                }
                return resolveEditCode(model, minCol, gridRow, matchCol, probeMode);
            case 6:
                if (matchCol == 20) {
                    return resolveEditCode(model, minCol, gridRow, 15, probeMode);
                }
                if (matchCol == 21) {
                    return resolveDialogCode(model.getDocument().getAppContext(), probeMode);
                }
                if (matchCol == 22) {
                    return 13;
                }
                if (matchCol == 23) {
                    return 14;
                }
                return resolveEditCode(model, minCol, gridRow, matchCol, probeMode);
            case 7:
                if (matchCol == 20) {
                    return resolveEditCode(model, minCol, gridRow, 15, probeMode);
                }
                return resolveEditCode(model, minCol, gridRow, matchCol, probeMode);
            case 8:
                return 16;
            case 10:
                return 10;
            default:
                // Unknown icon types give 10 only when a tip is present, otherwise 0.
                if (tip != null) {
                    return 10;
                }
                return 0;
        }
    }

    private int resolveDialogCode(AppContext2 ctx, boolean probeMode) {
        //过滤不可用时直接返回
        if (!filterEnabled) {
            return -1;
        }

        //设置过滤
        if (!probeMode) {
            // filterActive is raised before the dialog opens and read after it; if it is still
            // set, the call returns -1. In probe mode no dialog runs, so the value left by earlier
            // calls decides.
            filterActive = true;
        }

        // 前n项
        if (!probeMode) {
            new TopNFilterDialog(ctx.getOwnerWindow(), this).show();
        }

        //取消过滤
        if (filterActive) {
            return -1;
        }

        FilterCondition cri = getRule();
        boolean percent = cri.getItemOrPer();
        // getMinOrMax picks the pair 2/3 or 5/6; getItemOrPer picks the higher code of the pair.
        if (cri.getMinOrMax()) {
            return percent ? 3 : 2;
        }
        return percent ? 6 : 5;
    }

    private int resolveEditCode(SheetModel2 sheet, int row, int col, int code, boolean probeMode) {
        //设置过滤
        if (!probeMode) {
            filterActive = true;
        }

        // 读取中间过滤信息
        criteria = getRule();
        FilterCondition cri = criteria;

        // 当前列的类型
        int hidden = range.getHiddenRows();
        // The column index is shifted by the hidden row count before its kind is read.
        int colKind = range.getRowSize(col - hidden);
        
        // 算计当前列过滤类型
        int matched = 0;
        switch (colKind) {
        case 1:
        case 4:
            // For kinds 1 and 4, only a lone first condition preselects its compare type; a second
            // condition gives -1.
            if (cri.getCompare2() == 0) {
                matched = cri.getCompare1();
            } else {
                matched = -1;
            }
            break;
        case 10:
            String[] vals = cri.getValues();
            int valCount = vals != null ? vals.length : 0;
            // The enabled flag counts as one more value, so one value plus the flag gives 2 and no
            // preselection.
            if (cri.getEnabled()) {
                valCount++;
            }
            if (valCount == 1) {
                matched = 1;
            }
            break;
        case 15:
            matched = colKind;
            break;
        }

        Object tip = sheet.getCellValue(row, col);
        String[] pairs = getItemNames();

        // 打开条件对话框
        if (!probeMode) {
            // A null cell shows an empty string; dialogMode 2 sets the last flag.
            new AlignParams(sheet.getDocument().getAppContext().getOwnerWindow(), tip == null ? "" : SheetUtils.getCellDisplayText(sheet, row, col), this, pairs, matched, code, dialogMode == 2).show();
        }

        //当对话框模式处于取消
        if (filterActive) {
            return -1;
        }

        //对话框模式已设置过滤
        int t1 = cri.getCompare1();
        int t2 = cri.getCompare2();
        String s1 = cri.getComData1();
        String s2 = cri.getComData2();

        //正常条件
        if ((t1 != 0 && FilterUtils.isSpecialText(s1)) || (t2 != 0 && FilterUtils.isSpecialText(s2))) {
            return cri.getAndOrOr() ? 4 : 1;
        }
        
        //等于其中之一
        if (t1 == 1) {
            if (t2 == 0) {
                // A single "equals" becomes a one-item value list; an empty operand instead sets
                // enabled with an empty list.
                if ("".equals(s1)) {
                    cri.setEnabled(true);
                    cri.setValues(new String[] {});
                } else {
                    cri.setValues(new String[] { s1 });
                }
                return 10;
            }

            //条件1或条件2成立
            if (cri.getAndOrOr() && t2 == 1) {
                // Two "equals" joined by getAndOrOr become a two-item list; an empty operand also
                // sets enabled.
                cri.setValues(new String[] { s1, s2 });
                if ("".equals(s1) || "".equals(s2)) {
                    cri.setEnabled(true);
                }
                return 10;
            }
        }

        //两个条件类型分别为4和6
        else if (!cri.getAndOrOr() || cri.getAndOrOr()) {
            // Compare types 4 and 6 give 15 in either order.
            if (Math.min(t1, t2) == 4 && Math.max(t1, t2) == 6) {
                return 15;
            }
        }

        //条件1或条件2
        return cri.getAndOrOr() ? 4 : 1;
    }

    //将颜色列表转换为RGB值列表
    private IntList buildColorSet(Vector varValue) {
        int itemCount = varValue.size();
        // Every element must be a Color; order is kept.
        IntList colorSet = new IntList(itemCount);
        for (int i = 0; i < itemCount; i++) {
            colorSet.add(((Color) varValue.get(i)).getRGB());
        }
        return colorSet;
    }

    //收集背景色与字体颜色列表，去重后设置颜色过滤相关的开关
    private void updateColorFlags(SheetModel2 grid, IntList fillBuf, Vector fontBuf, int minRow, int mainCol, int maxRow, int markCol) {
        ArrayList colors = new ArrayList();
        IntList fillRefs = new IntList();
        IntList fontRefs = new IntList();

        //取单元格的当前底纹相关
        final SheetModel2 sheetModel = grid;
        emo.doors.Document2 doc = sheetModel.getDocument();

        // Both flags are reset here and are only ever set to true inside the loop.
        byRow = false;
        autoColor = false;

        int amount=0;
        // 遍历未隐藏的行
        for(int row = minRow; row <= maxRow; row++ ){
            // hiddenRows is indexed from minRow, so it must hold at least maxRow - minRow + 1
            // entries.
            if (hiddenRows[row - minRow]) {
                continue;
            }
            // A negative markCol also skips rows hidden in the sheet itself.
            if (markCol < 0 && sheetModel.isRowHidden(row)) {
                continue;
            }
            //取单元格的值
            Object value =FilterUtils.normalizeValue( sheetModel.getCellValue(row, mainCol));

            CellStyle2 style = CellLookup.findStyle(grid, row, mainCol);
            if (style != null) {
                int colorIdx = style.colorIndex;
                // Only an index of 1 or more that resolves to a paint counts as a fill. Any other
                // styled cell sets byRow; cells with no style affect neither list.
                if (colorIdx >= 1 && CellAttributes3.resolvePaint(doc.getAttrSet(), 268435479, colorIdx) != null) {
                    fillBuf.add(colorIdx);
                    fillRefs.add(row);
                } else {
                    byRow = true;
                }

            }

            if (value instanceof RowSpanElement) {
                ArrayList fonts = CellTextBuilder.collectRunViewsInRange(grid, (RowSpanElement)value);
                int cc = fonts.size();
                if (cc > 0) {
                    for (int i = 0; i < cc; i++) {
                        Object cellColor = fonts.get(i);
                        if (cellColor != null && !((Color) cellColor).equals(UIConstants.WINDOW_FONTCOLOR)) {
                            colors.add((Color)cellColor);
                            // fontRefs takes a running count, not a row number, so several runs in
                            // one cell each get their own position.
                            fontRefs.add(amount++);
                        } else {
                            autoColor = true;
                        }
                    }
                }
            } else {
                if (style != null) {
                    Color fColor = (Color) style.fontColor;
                    if (fColor == null || fColor.equals(UIConstants.WINDOW_FONTCOLOR)) {
                        autoColor = true;
                    } else {
                        colors.add((Color) fColor);
                        fontRefs.add(amount++);
                    }
                }
            }
        }

        // 底纹去重，并按所在行的先后排列
        int fillCount = fillBuf.size();
        if (fillCount > 2) {
            // Sort by colour, drop repeats keeping the lowest row of each colour, then sort back
            // by row. Example: colours 3,5,3 on rows 10,11,12 become 3,3,5 / 10,12,11, then 3,5 /
            // 10,11.
            sortPairsByFirst(fillBuf, fillRefs, 0, fillCount - 1);
            fillCount = removeDuplicatePairs(fillBuf, fillRefs, fillCount);
            sortPairsBySecond(fillBuf, fillRefs, 0, fillCount - 1);
        } else if (fillCount == 2) {
            // With exactly two entries a direct compare replaces the sort; zero or one entry needs
            // no work.
            if (fillBuf.get(0) == fillBuf.get(1)) {
                fillBuf.removeAt(1);
                fillRefs.removeAt(1);
            }
            fillCount = fillBuf.size();
        }

        // 添加字体颜色，去重后按出现的先后排列
        amount = colors.size();
        for(int i = 0; i <amount; i++){
            fontBuf.add((Color)colors.get(i));
        }
        if (amount > 2) {
            IntList fontList = buildColorSet(fontBuf);
            // fontRefs holds the order in which colours were met, so the last sort restores
            // first-appearance order.
            sortPairsByFirst(fontList, fontRefs, 0, amount - 1);
            amount = removeDuplicatePairs(fontList, fontRefs, amount);
            sortPairsBySecond(fontList, fontRefs, 0, amount - 1);
        } else if (amount == 2) {
            if (((Color) fontBuf.get(0)).getRGB() == ((Color) fontBuf.get(1)).getRGB()) {
                fontBuf.remove(1);
                fontRefs.removeAt(1);
            }
            amount = fontBuf.size();
        }

        //目标列无可用于过滤的颜色
        if((markCol <=10 && ((fillCount == 0 && amount == 0) || (fillCount == 1 && !byRow && (amount == 0 || amount == 1 && !autoColor)) || 
				(fillCount == 0 && amount == 1 && !autoColor)) || (markCol > 10 && fillCount == 0 && amount == 0))){
        	colorUseful = false;
        }else{
        	colorUseful = true;
        }
        
        // 背景色过滤的可用性
        if (fillCount == 0) {
            fillColorSet = false;
        } else {
            fillColorSet = true;
        }
        
        // 字体颜色过滤
        if (amount == 0) {
            enabled = false;
        } else {
            enabled = true;
        }
        
        //自定义过滤方式的开关
        if (markCol != 11 && fillCount < 2 && (fillCount != 1 || !byRow)) {
            customFilter = false;
        } else {
            customFilter = true;
        }
        
        //自动过滤的开关
        if (markCol != 12 && amount < 2  && (amount != 1 || !autoColor)) {
            autoApply = false;
        } else {
            autoApply = true;
        }
    }


    //按第二个列表的值升序同步排序两个列表，值相等时按第一个列表的值排序
    private void sortPairsBySecond(IntList lt1, final IntList lt2, int low,int high) {
        if (low >= high) {
            // Ranges of zero or one element end here.
            return;
        }
        int wayleft = low;
        int wayright= high;
        int mid = (wayleft + wayright)/2;
        
        //开始排序
        while (wayleft < wayright) {
        	//从左边开始与基准元素比较
        	while (wayleft <  mid) {
        		// mid follows the pivot as it is swapped. Equal lt2 values are ordered by lt1.
        		if (lt2.at(wayleft) > lt2.at(mid)) {
        			//交换数值列表中的排序依据
        			int temp = lt2.at(wayleft);
        			lt2.set(wayleft, lt2.at(mid));
        			lt2.set(mid, temp);
        			//同样交换关联列表中的元素数值
        			temp = lt1.at(wayleft);
        			lt1.set(wayleft, lt1.at(mid));
        			lt1.set(mid, temp);
        			//基准元素的位置更新
        			mid = wayleft;
        			break;
        		}else if(lt2.at(wayleft) == lt2.at(mid)){
        			//当两元素相等时，左边关联的大于中间额关联的，需要调换下
        			if(lt1.at(wayleft) > lt1.at(mid)){
        				int temp = lt1.at(wayleft);
        				lt1.set(wayleft, lt1.at(mid));
        				lt1.set(mid, temp);
        				//基准元素的位置更新
        				mid = wayleft;
        				break;
        			}else{
        				wayleft++;
        			}
        		}else{
        			wayleft++;
        		}
        	}
        	//从右边开始与基准元素比较
        	while (mid < wayright) {
        		if (lt2.at(mid) > lt2.at(wayright)) {
        			//交换数值列表中的排序依据
        			int temp = lt2.at(wayright);
        			lt2.set(wayright, lt2.at(mid));
        			lt2.set(mid, temp);
        			//同样交换关联列表中的元素数值
        			temp = lt1.at(wayright);
        			lt1.set(wayright, lt1.at(mid));
        			lt1.set(mid, temp);
        			//基准元素的位置更新
        			mid = wayright;
        			break;
        		}else if (lt2.at(mid) == lt2.at(wayright)) {
        			//继续比较关联数值的大小，调整后退出循环
        			if (lt1.at(mid) > lt1.at(wayright)) {
        				//交换关联列表中的元素数值
        				int temp = lt1.at(wayright);
        				lt1.set(wayright, lt1.at(mid));
        				lt1.set(mid, temp);
        				mid = wayright;
        				break;
        			}
        		}
        		wayright--;
        	}
        }
        //对基准元素两侧递归排序
        sortPairsBySecond(lt1, lt2, low, mid - 1);
        sortPairsBySecond(lt1, lt2, mid + 1, high);
    }

    //按第一个列表的值升序同步排序两个列表，值相等时按第二个列表的值排序
    private void sortPairsByFirst(IntList lt1, IntList lt2, int low,
			int high) {
    	// A one-element range passes this check, but both inner loops then do nothing.
    	if(low > high){
    		return;
    	}
    	
        int wleft = low;
        int wright = high;
        int mid = (wleft+ wright)/2;
        
        //开始根据中间元素来排序
        while (wleft < wright) {
        	//从左边开始与基准元素比较
        	while (wleft < mid) {
        		// Equal lt1 values are ordered by lt2, so after sorting the smallest lt2 leads
        		// each run of equal keys.
        		if (lt1.at(wleft) > lt1.at(mid)) {
        			//交换数值列表中的排序依据
        			int temp = lt1.at(wleft);
        			lt1.set(wleft, lt1.at(mid));
        			lt1.set(mid, temp);
        			//交换关联列表中的依据
        			temp = lt2.at(wleft);
        			lt2.set(wleft, lt2.at(mid));
        			lt2.set(mid, temp);
        			//基准元素的位置更新
        			mid = wleft;
        			break;
        		}else if(lt1.at(wleft) == lt1.at(mid)){
        			//当两元素相等时，左边关联的大于中间额关联的，需要调换下
        			if(lt2.at(wleft) > lt2.at(mid)){
        				//交换关联列表中的排序依据
        				int temp = lt2.at(wleft);
        				lt2.set(wleft, lt2.at(mid));
        				lt2.set(mid, temp);
        				//基准元素的位置更新
        				mid = wleft;
        				break;
        			}else{
        				wleft++;
        			}
        		}else{
        			wleft++;
        		}
        	}
        	//从右边开始与基准元素比较
        	while (mid < wright) {
        		if (lt1.at(mid) > lt1.at(wright)) {
        			//交换数值列表中的排序依据
        			int temp = lt1.at(wright);
        			lt1.set(wright, lt1.at(mid));
        			lt1.set(mid, temp);
        			//同样对关联列表中的元素进行排序
        			temp = lt2.at(wright);
        			lt2.set(wright, lt2.at(mid));
        			lt2.set(mid, temp);
        			//记录中间基准元素位置的更新
        			mid = wright;
        			break;
        		}else if (lt1.at(mid) == lt1.at(wright)) {
        			//继续比较关联数值的大小，调整后退出循环
        			if (lt2.at(mid) > lt2.at(wright)) {
        				//交换关联列表中的排序依据
        				int temp = lt2.at(wright);
        				lt2.set(wright, lt2.at(mid));
        				lt2.set(mid, temp);
        				mid = wright;
        				break;
        			}
        		}
        		wright--;
        	}
        }
        //对基准元素两侧递归排序
        sortPairsByFirst(lt1, lt2, low, mid - 1);
        sortPairsByFirst(lt1, lt2, mid + 1, high);
	}
    //去除相邻的重复项
    private int removeDuplicatePairs(IntList keys1, IntList keys2, int len) {
        // Only neighbouring equal keys1 values collapse, so both lists must already be sorted by
        // keys1. The first pair of each run is kept. len must be at least 1 because index 0 is
        // always read.
        IntList rk1 = new IntList();
        IntList rk2 = new IntList();
        int prev = keys1.get(0);
        rk1.add(prev);
        rk2.add(keys2.get(0));
        for(int i = 1; i < len; i++){
            int next = keys1.get(i);
            if (next != prev) {
                prev = next;
                rk1.add(prev);
                rk2.add(keys2.get(i));
            }
        }
        
        //重置数据列表，修正长度
        keys1.clear();
        // Both lists are rewritten in place, so entries past len are dropped as well; callers must
        // use the returned length.
        keys2.clear();
        int rlen = rk1.size();
        for(int i = 0; i < rlen; i++){
            keys1.add(rk1.get(i));
            keys2.add(rk2.get(i));
        }
        return rlen;
    }

    
    //设置选择的项名称列表
    private String[] getItemNames() {
        int dataSize;
        // A null or empty list still yields one empty name, so callers always get at least one
        // item.
        if (entries == null || (dataSize = entries.size()) == 0) {
            return new String[] { "" };
        }
        String[] values = new String[dataSize];
        entries.toArray(values);
        return values;
    }

    public void applyRule(SheetModel2 grid, int markedRow, int fromType, int toType, int[][] typeList, Object condition, boolean fromDoc) {
     // Delegates with the final flag false.
     this.applyCommand(grid, markedRow, fromType, toType, typeList, condition, fromDoc, false);
    }

}
