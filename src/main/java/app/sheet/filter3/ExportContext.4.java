package app.sheet.filter3;

import app.value.CellValue;
import app.hyperlink.dialog.BorderState;
import app.sheet.range.RectRegion;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.Relationships;
import app.drawing.reader.ObjectLayouter;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

/**
 * Holds per-sheet export state: the lazily created x14 namespace, the sheet, dxfList for mapping
 * style ids to dxfId positions, and cellStyles2, which maps a GUID to {sqref, rule entry}.
 */
public class ExportContext extends DocumentContext {

    private Namespace x14Namespace;
    private SheetModel2 sheet;
    private Vector dxfList;
    private Hashtable cellStyles2;

    // 创建Hyperlink的rel
    private void writeHyperlink(Relationships rels, Element hlink, BorderState hl, String hyperlink){
        // 1: 文档内位置, 3: 邮件地址, 0: 文件
        int hType = hl.getType();

        // An in-document location is written as the location attribute and needs no relationship.
        // All other types get an External relationship.
        if (hType == 1){
            hlink.addAttribute("location", hyperlink);
        } else {
            // indexOf checks the whole string, so text that already contains "mailto:" anywhere is
            // left unchanged.
            if (hType == 3 && hyperlink.indexOf("mailto:") == -1){
                hyperlink = "mailto:" + hyperlink;
            }

            if(hType == 0 && (hyperlink.indexOf(File.separator) >= 0 && !(hyperlink.toLowerCase().startsWith("file:///")))){
                hyperlink = "file:///" + hyperlink;
            }
            // Only spaces are percent-encoded. For example, "my file.xls" becomes "my%20file.xls".
            String sid = rels.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink", hyperlink.replaceAll(" ", "%20"), "External");
            this.addRelationshipAttribute(hlink, "id", sid);
        }
    }


    /**
     * Writes nothing when the scenario id list is null or empty, so no empty scenarios element
     * appears.
     */
    private void writeScenarios(Element worksheet){
        // 方案(scenario)的ID列表
        int[] scIds = (int[]) PageSource.getAttribute(210, 11);
        if (scIds == null || scIds.length <= 0)
            return;
        java.lang.Object[] scValue;
        int[] inputcells;
        Object[] ovalue;

        Element scenarios = worksheet.addElement("scenarios");
        Element scenario, inputcell;
        int cellsLen;

        // Scenario entry indices: 1 is the name, 3 the comment, 5 locked, 6 hidden and 7 the
        // input-cell ids. Indices 5 and 6 are unboxed and must hold a Boolean.
        for(int id : scIds){
            scValue = PageSource.getScenarioEntry(id);
            scenario = scenarios.addElement("scenario");
            scenario.addAttribute("name", (String) scValue[1]);

            if ((Boolean) scValue[5]){
                scenario.addAttribute("locked", "1");
            }

            if ((Boolean) scValue[6]){
                scenario.addAttribute("hidden", "1");
            }

            inputcells = (int[]) scValue[7];
            // count equals the number of inputCells children written below, and a null id array
            // counts as 0.
            cellsLen = (inputcells == null ? 0 : inputcells.length);
            scenario.addAttribute("count", String.valueOf(cellsLen));
            scenario.addAttribute("user", OfficeApp.getInstance().getUserName());
            scenario.addAttribute("comment", String.valueOf(scValue[3]));

            // 添加*/InputCells元素
            if (cellsLen > 0){
                for(int burr = 0; burr < cellsLen; burr++){
                    // Input-cell ids resolve through the same lookup, with 0 the row, 1 the column
                    // and 2 the value. r is a single-cell range, so its start equals its end.
                    ovalue = PageSource.getScenarioEntry(inputcells[burr]);
                    inputcell = scenario.addElement("inputCells");
                    inputcell.addAttribute("r", ColorMapReader.toRangeString(((Integer)ovalue[0]), (Integer)ovalue[1], (Integer)ovalue[0], (Integer)ovalue[1]));
                    inputcell.addAttribute("val", (String) ovalue[2]);
                }
            }
        }
    }


  /**
   * Format ids pair with the sheet's conditional regions by index, and only the shorter length is
   * used. For example, 5 ids and 3 regions give 3 formats. Exceptions are logged, so a failure
   * does not stop the rest of the export.
   */
  private void writeConditionalFormats(Element worksheet){
        try{
            // 条件格式的ID列表
            int[] all = (int[]) PageSource.getAttribute(210, 7);

            if(all == null || all.length <= 0)
                return;

            final Vector regs = sheet.getConditionalRegions();
            if(regs == null)
                return;

            int len = regs.size();
            int range_len = all.length;
            len = (len < range_len ? len : range_len);

            for(int a = 0; a < len; a++)
                writeConditionalFormat(worksheet, all[a], sheet.getName(), (RectRegion)regs.elementAt(a));

        }catch(Exception e){
          ObjectLayouter.logException(e);
        }
    }

    // 写出一个区域的条件格式
    private void writeConditionalFormat(Element worksheet, int cfid, String sheetName, RectRegion range){
        try{
            Object[] all;

            if(range.getRanges().length == 0)
            	return;
            all = PageSource.getFormatEntry(cfid);

            int len = ((int[]) all[5]).length, start;
            Element conditionalFormatting = null, cfRule, clement;
            Object[] ovalue;
            String type;
            int p1, n;
            Object p2;

            String sqref;
            int sysStartRow = range.getStartRow();
            int sysStartColumn = range.getStartColumn();

            // Every rule of this region shares this sqref.
            sqref = this.toDoorsSqref(range.getRanges());

            // A rule without an Integer at index 0 reuses the priority of the rule before it,
            // starting from 1.
            int priority = 1;
            for(int a = 0; a < len; a++){
            	ovalue = PageSource.getFormatEntry(((int[])all[5])[a]);
                type = ruleType(ovalue);
                //添加图标到xml的x14命名空间时，先存储需要添加的CfRule
                if("iconSet".equalsIgnoreCase(type)){
                    String ff = null;

                    if ( ovalue[10] != null )
                        ff = iconSetName(((Integer)ovalue[10]).intValue());

                    if((ovalue[11] != null && ((Integer)ovalue[11]).intValue() == 1) || ff.equalsIgnoreCase("3Stars")
                                || ff.equalsIgnoreCase("3Triangles") || ff.equalsIgnoreCase("5Boxes")){
                        if(cellStyles2 == null)
                            cellStyles2 = new Hashtable();
                        String rg = randomGuid();
                        while (cellStyles2.get(rg) != null) {
							rg = randomGuid();
						}
						cellStyles2.put(randomGuid(), new Object[] { sqref, ovalue });
                        continue;
                    }
                }
                // The element is created on the first rule written inline. A region whose rules
                // all go to cellStyles2 gets no empty conditionalFormatting.
                if(conditionalFormatting == null){
                	conditionalFormatting = worksheet.addElement("conditionalFormatting");
                	conditionalFormatting.addAttribute("sqref", sqref);
                }
                cfRule = conditionalFormatting.addElement("cfRule");

                cfRule.addAttribute("type", type);

                //0、是否忽略还有的样式
                if (ovalue.length > 7 && ovalue[7] instanceof Boolean && (Boolean)ovalue[7])
                    cfRule.addAttribute("stopIfTrue", "1");

                if(ovalue[0] instanceof Integer)
                	priority = ((Integer)ovalue[0]).intValue();
                cfRule.addAttribute("priority", String.valueOf(priority));

                if(("cellIs".equals(type)) || ("expression".equals(type))){
                    // A null or negative operator index falls back to 0 in operatorNames.
                    start = ovalue[2] != null ? ((Integer)ovalue[2]).intValue() : 0;
                    if(start < 0)
                        start = 0;
                    cfRule.addAttribute("operator", ColorNames.operatorNames[start]);
                    p2 = ovalue[3];
                    this.addFormulaText(cfRule.addElement("formula"), p2);
                    p2 = ovalue[4];
                    if(p2 != null){
                        this.addFormulaText(cfRule.addElement("formula"), p2);
                    }
                } else if("top10".equals(type)){
                    //10、部分分布
					if ((ovalue[2] instanceof Integer)
							&& (((Integer) ovalue[2]).intValue() == 9 || ((Integer) ovalue[2]).intValue() == 11)) {
						cfRule.addAttribute("bottom", "1");
					}
					if ((ovalue[2] instanceof Integer)
							&& (((Integer) ovalue[2]).intValue() == 10 || ((Integer) ovalue[2]).intValue() == 11)) {
						cfRule.addAttribute("percent", "1");
					}
                    	cfRule.addAttribute("rank", ovalue[3] instanceof Integer ? ((Integer)ovalue[3]).toString() : String.valueOf(10) );

                } else if("aboveAverage".equals(type)){
                    //12、平均值
                    if(ovalue[2] instanceof Integer){
	                    // Codes 17, 19 and 21 fall through on purpose: each adds aboveAverage="0"
	                    // and then shares the stdDev of 16, 18 or 20. For example, 19 gives
	                    // aboveAverage="0" and stdDev="2". Code 13 means below, 14 equal or above,
	                    // and 15 equal or below. Any other code writes no attribute.
	                    switch(((Integer)ovalue[2]).intValue()){
	                        case 13:
	                            cfRule.addAttribute("aboveAverage", "0");
	                            break;
	                        case 14:
	                            cfRule.addAttribute("equalAverage", "1");
	                            break;
	                        case 15:
	                            cfRule.addAttribute("aboveAverage", "0");
	                            cfRule.addAttribute("equalAverage", "1");
	                            break;
	                        case 17:
	                            cfRule.addAttribute("aboveAverage", "0");
	                        case 16:
	                            cfRule.addAttribute("stdDev", "1");
	                            break;
	                        case 19:
	                            cfRule.addAttribute("aboveAverage", "0");
	                        case 18:
	                            cfRule.addAttribute("stdDev", "2");
	                            break;
	                        case 21:
	                            cfRule.addAttribute("aboveAverage", "0");
	                        case 20:
	                            cfRule.addAttribute("stdDev", "3");
	                            break;
	                    }
                    }
                } else if("containsErrors".equals(type)){
                    //7、包含错误值
                    RectRegion region = range;
                    CellRange[] rgs = region.getRanges();
                    int rrow = 0;
                    int rcol = 0;

                    // The formula is anchored at the top-left corner of all ranges. The loop
                    // starts at 1 because the region's own start is the first candidate.
                    // sysStartRow and sysStartColumn are declared outside the rule loop, so a
                    // lowered corner stays in effect for later rules of this region.
                    for(n = 1; n < rgs.length; n++){
                        rrow = rgs[n].getStartRow();
                        rcol = rgs[n].getStartColumn();
                        if(rrow < sysStartRow)
                            sysStartRow = rrow;
                        if(rcol < sysStartColumn)
                            sysStartColumn = rcol;
                    }

                    // The single-cell reference is relative, so it applies to each cell of the
                    // sqref in turn.
                    clement = cfRule.addElement("formula").addText( "ISERROR(" + ColorMapReader.toRangeString(sysStartRow, sysStartColumn, sysStartRow, sysStartColumn)+ ")");
                } else if("notContainsErrors".equals(type)){
                    //7、不包含错误值
                    clement = cfRule.addElement("formula").addText("NOT(ISERROR(" + ColorMapReader.toRangeString(sysStartRow, sysStartColumn, sysStartRow, sysStartColumn) + "))");
                } else if("containsBlanks".equals(type)){
                    //7、包含空值
                    clement = cfRule.addElement("formula").addText("LEN(TRIM(" + ColorMapReader.toRangeString(sysStartRow, sysStartColumn, sysStartRow, sysStartColumn)+ "))=0");
                } else if("notContainsBlanks".equals(type)){
                	//7、不包含空值
                     clement = cfRule.addElement("formula").addText("LEN(TRIM(" + ColorMapReader.toRangeString(sysStartRow, sysStartColumn, sysStartRow, sysStartColumn)+ "))>0");
                 } else if("timePeriod".equals(type)){
                	 //7、日期发生
                	 p1 = (ovalue[2] instanceof Integer ? ((Integer)ovalue[2]).intValue() : -1);
                	 String str = ColorMapReader.toRangeString(sysStartRow, sysStartColumn, sysStartRow, sysStartColumn);
                	 // Codes 27 to 35 map to time periods. Any other code writes neither
                	 // timePeriod nor a formula.
                	 if(p1 == 27){
                		 //今日
                		 cfRule.addAttribute("timePeriod", "today");
                		 clement = cfRule.addElement("formula");
                		 clement.setText("FLOOR(" + str + ", 1)=TODAY()");
                	 } else if(p1 == 26){
                		 //昨日
                		 cfRule.addAttribute("timePeriod", "yesterday");
                		 clement = cfRule.addElement("formula");
                		 clement.setText("FLOOR(" + str + ", 1)=TODAY()-1");
                	 } else if(p1 == 28){
                		 //明日
                		 cfRule.addAttribute("timePeriod", "tomorrow");
                		 clement = cfRule.addElement("formula");
                		 clement.setText("FLOOR(" + str + ", 1)=TODAY()+1");
                	 } else if(p1 == 29){
                		 //最近7天
                		 cfRule.addAttribute("timePeriod", "last7Days");
                		 clement = cfRule.addElement("formula");
                		 // FLOOR drops the time of day. With today at serial 100, cells from 94 to
                		 // 100 match.
                		 clement.setText("AND(TODAY()-FLOOR(" + str +",1)<=6,FLOOR(" + str + ",1)<=TODAY())");
                	 } else if(p1 == 30){
                		 //上一周
                		 cfRule.addAttribute("timePeriod", "lastWeek");
                		 clement = cfRule.addElement("formula");
                		 // WEEKDAY returns 1 for Sunday. On a Wednesday (4), this matches cells 4
                		 // to 10 days back, which is the previous Sunday through Saturday.
                		 clement.setText("AND(TODAY()-ROUNDDOWN(" + str + ",0)>=(WEEKDAY(TODAY())),TODAY()-ROUNDDOWN(" + str + ",0)<(WEEKDAY(TODAY())+7))");
                	 } else if(p1 == 31){
                		 //本周
                		 cfRule.addAttribute("timePeriod", "thisWeek");
                		 clement = cfRule.addElement("formula");
                		 // On a Wednesday, this matches cells up to 3 days back and up to 3 days
                		 // ahead, which is the current Sunday through Saturday.
                		 clement.setText("AND(TODAY()-ROUNDDOWN(" + str + ",0)<=WEEKDAY(TODAY())-1,ROUNDDOWN(" + str + ",0)-TODAY()<=7-WEEKDAY(TODAY()))");
                	 } else if(p1 == 32){
                		 //下周
                		 cfRule.addAttribute("timePeriod", "nextWeek");
                		 clement = cfRule.addElement("formula");
                		 // On a Wednesday, this matches cells 4 to 10 days ahead, which is the
                		 // next Sunday through Saturday.
                		 clement.setText("AND(ROUNDDOWN(" + str + ",0)-TODAY()>(7-WEEKDAY(TODAY())),ROUNDDOWN(" + str + ",0)-TODAY()<(15-WEEKDAY(TODAY())))");
                	 } else if(p1 == 33){
                		 //上月
                		 cfRule.addAttribute("timePeriod", "lastMonth");
                		 clement = cfRule.addElement("formula");
                		 // EDATE(TODAY(),-1) moves the year along with the month, so in January
                		 // this compares against December of the year before.
                		 clement.setText("AND(MONTH(" + str + ")=MONTH(EDATE(TODAY(),0-1)),YEAR(" + str + ")=YEAR(EDATE(TODAY(),0-1)))");
                	 } else if(p1 == 34){
                		 //本月
                		 cfRule.addAttribute("timePeriod", "thisMonth");
                		 clement = cfRule.addElement("formula");
                		 clement.setText("AND(MONTH(" + str + ")=MONTH(TODAY()),YEAR(" + str + ")=YEAR(TODAY()))");
                	 } else if(p1 == 35){
                		 //下月
                		 cfRule.addAttribute("timePeriod", "nextMonth");
                		 clement = cfRule.addElement("formula");
                		 clement.setText("AND(MONTH(" + str + ")=MONTH(EDATE(TODAY(),0+1)),YEAR(" + str + ")=YEAR(EDATE(TODAY(),0+1)))");
                	 }
                } else if("colorScale".equalsIgnoreCase(type)){
                    Element colorScale = cfRule.addElement("colorScale");

                    Element cfvo, color;
                    String tp = null;
                    // cfvoNum 1 means a three-point scale. Otherwise only min and max are written,
                    // with two colors. The indices used are: min 1, 2, 3 with color 10; mid 11,
                    // 12, 4 with color 13; max 14, 15, 16 with color 17.
                    int cfvoNum = ovalue[8] instanceof Integer ? ((Integer)ovalue[8]).intValue() : -1;

                    //最小值
                    cfvo = colorScale.addElement("cfvo");
                    // When cfvoType gives null, the type falls back to min or max and no val is
                    // written.
                    tp = cfvoType( (Integer)ovalue[1], (Integer)ovalue[2]);
                    cfvo.addAttribute("type", tp==null?"min":tp);
                    if ( tp != null )
                        cfvo.addAttribute("val", toFormulaString((Object)ovalue[3]) );

                    //中间值
                    if ( cfvoNum == 1 ) {
                        cfvo = colorScale.addElement("cfvo");
                        tp = cfvoType( (Integer)ovalue[11], (Integer)ovalue[12]);
                        cfvo.addAttribute("type", tp==null?"min":tp);
                        if ( tp != null )
                            cfvo.addAttribute("val", toFormulaString((Object)ovalue[4]) );
                    }

                    //最大值
                    cfvo = colorScale.addElement("cfvo");
                    tp = cfvoType( (Integer)ovalue[14], (Integer)ovalue[15]);

                    // A CellValue at index 16 forces the max type to formula, whatever cfvoType
                    // returned.
                    if ( ovalue[16] instanceof CellValue ) {
                        tp = "formula";
                    }

                    cfvo.addAttribute("type", tp==null?"max":tp);
                    if ( tp != null )
                        cfvo.addAttribute("val", toFormulaString((Object)ovalue[16]) );

                        //颜色
                    color = colorScale.addElement("color");
                    // Colors are written after all cfvo elements, one for each cfvo and in the
                    // same order.
                    color.addAttribute("rgb", ColorMapReader.intToHex8(((Integer)ovalue[10]).intValue()));
                    if ( cfvoNum == 1 ) {
                        color = colorScale.addElement("color");
                        color.addAttribute("rgb", ColorMapReader.intToHex8(((Integer)ovalue[13]).intValue()));
                    }

                    color = colorScale.addElement("color");
                    color.addAttribute("rgb", ColorMapReader.intToHex8(((Integer)ovalue[17]).intValue()));

                } else if ("containsText".equalsIgnoreCase(type)){
                    cfRule.addAttribute("operator", "containsText");
                    cfRule.addAttribute("text", String.valueOf(ovalue[9]));

                    // The text attribute above keeps the leading "=". Only the SEARCH formula uses
                    // the text without it.
                    if (String.valueOf(ovalue[9]).startsWith("="))
                        ovalue[9] = String.valueOf(ovalue[9]).substring(1, String.valueOf(ovalue[9]).length());

                    RectRegion region = range;
                    CellRange[] rgs = region.getRanges();
                    int rrow = 0;
                    int rcol = 0;

                    for(n = 1; n < rgs.length; n++){
                        rrow = rgs[n].getStartRow();
                        rcol = rgs[n].getStartColumn();
                        if(rrow < sysStartRow)
                            sysStartRow = rrow;
                        if(rcol < sysStartColumn)
                            sysStartColumn = rcol;
                    }

                    cfRule.addElement("formula").setText("NOT(ISERROR(SEARCH(\""+ovalue[9]+"\", " + ColorMapReader.toRangeString(sysStartRow, sysStartColumn, sysStartRow, sysStartColumn) + ")))");

                } else if ("notContainsText".equalsIgnoreCase(type)){
                    cfRule.addAttribute("operator", "notContainsText");
                    cfRule.addAttribute("text", String.valueOf(ovalue[9]));

                    cfRule.addElement("formula").setText("ISERROR(SEARCH(\""+ovalue[9]+"\", " + ColorMapReader.toRangeString(sysStartRow, sysStartColumn, sysStartRow, sysStartColumn) + "))");

                } else if ("beginsWith".equalsIgnoreCase(type)){
                     cfRule.addAttribute("operator", "beginsWith");
                     cfRule.addAttribute("text", String.valueOf(ovalue[9]));

                     cfRule.addElement("formula").setText("LEFT(" + "A1" + ",LEN(\"" + ovalue[9] + "\"))=\"" + ovalue[9] + "\"");

                }else if ("endsWith".equalsIgnoreCase(type)){
                     cfRule.addAttribute("operator", "endsWith");
                     cfRule.addAttribute("text", String.valueOf(ovalue[9]));

                     cfRule.addElement("formula").setText("RIGHT(" + "A1" + ",LEN(\"" + ovalue[9] + "\"))=\"" + ovalue[9] + "\"");

                } else if ("dataBar".equalsIgnoreCase(type)) {
                    Element dataBar = cfRule.addElement("dataBar");

                    // A value of 0 at index 12 hides the cell value behind the bar.
                    if ( ((Integer)ovalue[12]).intValue() == 0 )
                        dataBar.addAttribute("showValue", "0");

                    Element cfvoMin = dataBar.addElement("cfvo");
                    Element cfvoMax = dataBar.addElement("cfvo");

                    String valueString;

                    {
                        //Min值
                    	valueString = String.valueOf(ovalue[3]);

                        // 8: 百分比类型
                        if ( ((Integer)ovalue[1]).intValue() == 8 )
                            cfvoMin.addAttribute("type", "percent");
                        else
                            cfvoMin.addAttribute("type", "min");

                        // A non-empty, non-numeric value gets "=" so it is read as a formula. For
                        // example, "B2" becomes "=B2", while "50" and "" stay as they are.
                        if (!isNumericText(valueString) && (valueString.length() > 0)) {
							valueString = "=" + valueString;
						}

                        cfvoMin.addAttribute("val", valueString);

                        //Max值
                        valueString = String.valueOf(ovalue[4]);
                        // 0: 数值类型
                        if ( ((Integer)ovalue[10]).intValue() == 0 )
                            cfvoMax.addAttribute("type", "num");
                        else
                            cfvoMax.addAttribute("type", "max");

                        if (!isNumericText(valueString) && (valueString.length() > 0)) {
							valueString = "=" + valueString;
						}

                        cfvoMax.addAttribute("val", valueString);
                    }

                    //颜色
                    Element color = dataBar.addElement("color");
                    color.addAttribute("rgb", ColorMapReader.intToHex8(((Integer)ovalue[14]).intValue()));
                    //x14扩展
                    {
                        // The namespace is created once and reused for every later dataBar in this
                        // context.
                        if ( x14Namespace == null )
                            x14Namespace = new Namespace( "x14","http://schemas.microsoft.com/office/spreadsheetml/2009/9/main");

                        final Element extLst = cfRule.addElement("extLst");
                        final Element ext = extLst.addElement("ext");
                        ext.add(x14Namespace);

                        // The uri is a fixed constant, unlike the id below, which is new for each
                        // rule.
                        ext.addAttribute("uri", "{B025F937-C7B1-47D3-B67F-A62EFF666E3E}");
                        if(cellStyles2 == null)
                            cellStyles2 = new Hashtable();

                        // A GUID is redrawn until it is unused in cellStyles2, so each id is
                        // unique within this context. The same string is both the map key and the
                        // x14:id text, which links the two.
                        String uuid = randomGuid();
                        while (cellStyles2.get(uuid) != null) {
                            uuid = randomGuid();
                        }

                        Element id = ext.addElement(new QName("id", x14Namespace));
                        id.setText(uuid);

                        cellStyles2.put(uuid, new Object[]{sqref, ovalue});
                    }
                    // 数据条规则不再写图标集和dxfId
                    continue;
                }

                // Thresholds are written in order: a fixed percent 0, then the optional ones at 24
                // and 20, then 4 and 3. A three-icon set with 20 and 24 empty writes three cfvo.
                if ("iconSet".equalsIgnoreCase(type)){
                    Element iconSet = cfRule.addElement("iconSet");
                    String ff = null;

                    if ( ovalue[10] != null )
                        ff = iconSetName(((Integer)ovalue[10]).intValue());

                    if (ff != null) {
						iconSet.addAttribute("iconSet", ff);
					}

                    if ( ovalue[12] != null && ((Integer)ovalue[12]).intValue() == 0 )
                        iconSet.addAttribute("showValue", "0");

                    if ( ovalue[13] != null && ((Integer)ovalue[13]).intValue() == 1 )
                        iconSet.addAttribute("reverse", "1");

                    // 第一个阈值: 百分比 0
                    addCfvo(iconSet, null, 8, -1, 0, -1, false);
                    // An optional threshold is written only when it is formula storage or a number
                    // above zero.
                    if (ovalue[24] != null){
                        if (ovalue[24] instanceof SheetStorage || ((Number)ovalue[24]).doubleValue() > 0)
                            addCfvo(iconSet, null, ((Integer)ovalue[22]).intValue(), ((Integer)ovalue[23]).intValue(), ovalue[24], ((Integer)ovalue[25]).intValue(), false);
                    }

                    if (ovalue[20] != null){
                        if(ovalue[20] instanceof SheetStorage || ((Number)ovalue[20]).doubleValue() > 0)
                            addCfvo(iconSet, null, ((Integer)ovalue[18]).intValue(), ((Integer)ovalue[19]).intValue(), ovalue[20], ((Integer)ovalue[21]).intValue(), false);
                    }
                    addCfvo(iconSet, null, ((Integer)ovalue[15]).intValue(), ((Integer)ovalue[16]).intValue(), ovalue[4], ((Integer)ovalue[17]).intValue(), false);
                    addCfvo(iconSet, null, (Integer)ovalue[1], (Integer)ovalue[2], ovalue[3], (Integer)ovalue[14], false);
                }

                //4、彩色条件
                p1 = (ovalue[5] != null ? ((Integer)ovalue[5]).intValue() : -1);
                if( p1 > -1 & dxfList != null){
                	n = dxfList.indexOf(Integer.valueOf(p1));
                	if (n >= 0){
                		cfRule.addAttribute("dxfId", String.valueOf(n));
                    }
                }
            }
        }catch(Exception e){
          ObjectLayouter.logException(e);
        }
    }
}
