package ooxml.chart;

import emo.chart.control.ChartControl;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.doors.DoorObject;

import app.attrs.TextLeaf;
import app.chart.data.BorderEditor;
import app.chart.data.ChartUtil;
import app.numfmt.CellTextUtil;
import app.format2.CellStyle2;
import app.sheet.filter3.ExportContext;
import app.office.ooxml.ColorNames;
import app.office.util.BitFlags;
import app.editor.input.TextContent;
import java.util.HashMap;

import org.milato.Document;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

/**
 * 将ChartData数据写入到chartxx.xml部件
 * 1表示存在
 * 0表示不存在
 */
public class ChartContext {

	private int labelFlag; // 反应坐标轴标签方向
	private Namespace drawingNamespace; // Drawing命名空间
	private boolean autoColor; // 自动颜色
	private int[] axisSubIds;
	/**
	 * axisSecondary, pointIndexes and axisSubIds are read at the same series index. The other two
	 * must be at least as long as axisSecondary.
	 */
	private boolean[] axisSecondary; // 坐标轴次序
	/**
	 * The high 16 bits of each entry hold the chart type.
	 */
	private int[] pointIndexes; // 点标识索引
	private Document document; // chartxx.xml部件
	private HashMap axisElements;
	private int colorScheme; // 配色设计
	private int chartId;
	private DoorData chartModel; // chart数据容器
	private boolean is3D; // 是否为3D图表
	private ExportContext chartContext; // chart数据上下文
	private int alphaBase;
	private ChartControl chartControl;
	private int[] groupIndexes;
	private double scaleRatio;

	private void writeAxis(Element axisGroup,int groupId){
		try
		{
			int v = CommonKit.getAreaAttr(chartModel, chartId, 131072, groupId, -189);
			boolean isCategory = true;
			boolean auto = BitFlags.isBitSet(v, 16);
		    boolean isDate = BitFlags.isBitSet(v, 2);
		    // 设置了日期刻度、非自动且非三维时直接采用日期轴
		    Element axis;
		    // A date axis is forced only when the date bit (2) is set, the auto bit (16) is clear
		    // and the chart is not 3D. Otherwise a category axis may still become dateAx below.
		    if (!isDate || auto || this.is3D)	{// 类别轴
		    	CellStyle2 lblAttr = BorderEditor.getLabelFormat(chartModel, chartId, false, true);
                // An auto axis switches to dateAx when the label format has type 4, or is type 11
                // with a pattern whose format type is 4.
                if (lblAttr != null && auto && (lblAttr.getType() == 4 ||
                        (lblAttr.getType() == 11 && lblAttr.getPattern() != null &&
                        CellTextUtil.getFormatType(lblAttr.getPattern()) == 4)))
                    isCategory = false;
                if (isCategory)
                    axis = addChildElement(axisGroup, "catAx");
                else
                    axis = addChildElement(axisGroup, "dateAx");
            } else { // 时间轴
                axis = addChildElement(axisGroup, "dateAx");
		        isCategory = false;
            }
            Element axidID = addChildElement(axis, "axId"); // 添加轴id元素
            setElementValue(axidID , ColorNames.axisIds[groupId]);
            int scaleAttr = CommonKit.getAreaAttr(chartModel, chartId, 131072, groupId, 29);
            int scaleFlags = CommonKit.getSharedAttr(chartModel, 268435489, scaleAttr, -140);
            Element scale = addChildElement(axis, "scaling"); // 添加缩放元素
            Element orderEl = addChildElement(scale, "orientation");
            // -1 and Integer.MAX_VALUE both mean unset and give the default minMax. Only bit 7
            // reverses the axis.
            if (scaleFlags == -1 || scaleFlags == Integer.MAX_VALUE || !BitFlags.isBitSet(scaleFlags, 7)) // 默认轴的方向为从左向右
            	setElementValue(orderEl, "minMax");
            else
            	setElementValue(orderEl, "maxMin");
            
            Element zhou = addChildElement(axis, "delete");// 添加坐标轴删除元素
            int v1 = CommonKit.getChartAttr(chartModel, chartId, 196608, -197);
            int v2 = CommonKit.getSeriesAttr(chartModel, chartId, 196608, groupId == 0 ? 58 : 59, -460);
            int cv = groupId == 0 ? 4 : 6;
            boolean cval = BitFlags.isBitSet(v1, cv);
            // Only the first series matching the group sets the delete value (the group 0 match is
            // a series with axisSecondary true, the group 2 match one with false). If none
            // matches, the delete element stays without a value. Type 7 series read the per-group
            // series attribute; others read bit 4 (group 0) or bit 6 of the chart attribute.
            for(int i = 0; i < axisSecondary.length; i++)
            	if(axisSecondary[i] == true && groupId == 0 || axisSecondary[i] == false && groupId==2){
            		int serType = pointIndexes[i] >> 16; // 高16位为图表类型
            		if(serType == 7 && v2 != 0)
            			setElementValue(zhou, ColorNames.flagValues[0]);
            		else if(serType != 7 && cval)
            			setElementValue(zhou, ColorNames.flagValues[0]);
            		else
            			setElementValue(zhou, ColorNames.flagValues[1]);
            		break;
            	}

            // pi is the partner axis, pairing 0↔1, 2↔3 and 4→5. Its flags decide axis direction
            // and where this axis crosses.
            int pi;
            if ((groupId % 2) == 1)
            	pi = groupId - 1;
            else
            	pi = groupId + 1;
            int crossFlags = CommonKit.getNestedAttr(chartModel, chartId, 131072, pi, 29, -140);
            boolean reverse = false;
            if(crossFlags == -1 || crossFlags == Integer.MAX_VALUE||!BitFlags.isBitSet(crossFlags, 7))
            	reverse = false;
            else
            	reverse = true;
            Element axisPos = addChildElement(axis, "axPos");
            setElementValue(axisPos, axisPosition(groupId, reverse));
            v = CommonKit.getAreaAttr(chartModel, chartId, 131072, groupId, 25);
            v2 = CommonKit.getAreaAttr(chartModel, chartId, 131072, groupId, -190);
            // A date axis with no stored format (attr 25 unset) and bit 4 of -190 clear gets a
            // fixed date format not linked to the source.
            if(isCategory || (v != -1 && v != Integer.MAX_VALUE) || BitFlags.isBitSet(v2, 4))
            	writeAxisNumFormat(axis, groupId);
            else{
            	Element numFmt = addChildElement(axis, "numFmt");
            	numFmt.addAttribute("formatCode", "yyyy\"年\"m\"月\"d\"日\";@");
            	numFmt.addAttribute("sourceLinked", "0");
            }
            writeGridlines(axis, groupId);
            writeTitle(axis, groupId+1);
            writeTickMarks(axis, groupId);
            writeFontColor(axis, groupId);
            writeTextProperties(axis, groupId);
            
            // The map is created on first use and keyed by groupId. Writing the same group again
            // replaces the earlier element.
            if(axisElements == null)
            	axisElements = new HashMap();
            axisElements.put(groupId, axis);
            
            // crossFlags comes from the partner axis. Bit 8 puts the crossing at the far end (min
            // in 3D, max otherwise). A clear bit 4 means an explicit crossesAt value, and anything
            // else is autoZero.
            if (crossFlags != -1 && (crossFlags & 0x100) == 256){
            	Element cro = addChildElement(axis, "crosses");
            	
            	if(this.is3D)
            		setElementValue(cro , "min");
            	else
            		setElementValue(cro , "max");
            }
            else if(!BitFlags.isBitSet(crossFlags, 4)){
            	// The partner's cross value is scaled down by 10^(unit+1) when a display unit
            	// index 1..9 is set. For example, unit 2 and a stored 5000 give 5000 / 1000,
            	// written as "5.0".
            	double d = CommonKit.getDoubleAttr(chartModel, chartId, 131072, pi, 139);
            	v1 = CommonKit.getNestedAttr(chartModel, chartId, 131072, pi, 29, -138);
            	if(v1 > 0 && v1 <= 9)
            		d /= Math.pow(10,v1+1);
            	String dval = Double.toString(d);
            	Element valueEl = addChildElement(axis, "crossesAt");
            	setElementValue(valueEl , dval);

            }else{
            	Element cro = addChildElement(axis, "crosses");
            	setElementValue(cro , "autoZero");
            }
            // auto is "1" only for a non-3D category axis whose auto bit is set.
            boolean auto2 = !is3D && isCategory && auto;
            Element autoX = addChildElement(axis, "auto");
            setElementValue(autoX , auto2 ? "1" : "0");

            // The label offset is clamped to 0..1000 before writing.
            v = CommonKit.getNestedAttr(chartModel, chartId, 131072, groupId, 26, -148);
            if(v < 0)
            	v = 0;
            else if(v > 1000)
            	v = 1000;
            Element off = addChildElement(axis, "lblOffset");
            setElementValue(off , Integer.toString(v));
            if (isCategory){// 类别轴
            	Element lblAlg = addChildElement(axis, "lblAlgn");
            	setElementValue(lblAlg , "ctr");
            	
            	v = CommonKit.getNestedAttr(chartModel, chartId, 131072, groupId, 29, -139);
            	// A label skip is written only when bit 5 is clear and the value is at least 1. A
            	// tick mark skip is written only above 1.
            	if (!BitFlags.isBitSet(scaleFlags, 5) && v>= 1){// 每隔1个来显示
            		Element tick = addChildElement(axis, "tickLblSkip");
                	setElementValue(tick , Integer.toString(v));
            	}
            	
            	v = CommonKit.getNestedAttr(chartModel, chartId, 131072, groupId, 29, -136);
            	if(v > 1){// 每隔1个刻度显示一次
            		Element tick = addChildElement(axis, "tickMarkSkip");
                	setElementValue(tick , Integer.toString(v));
            	}
            	
            	Element multi = addChildElement(axis, "noMultiLvlLbl");
            	setElementValue(multi , ColorNames.flagValues[0]);
            }else {// 时间轴
            	// Each clear bit (11 max, 10 min, 12 base unit, 13 major, 14 minor) enables the
            	// matching element. Numeric values must be positive and not MAX_VALUE, and time
            	// unit indexes must fall inside timeUnits. max is appended to scaling before min,
            	// after orientation.
            	if (!BitFlags.isBitSet(scaleFlags, 11)){
            		v = CommonKit.getSharedAttr(chartModel, 268435489, scaleAttr, -469);
            		if (v > 0 && v != Integer.MAX_VALUE){
            			Element max = addChildElement(scale, "max");
                    	setElementValue(max , Integer.toString(v));
            		}
            	}
            	
            	if (!BitFlags.isBitSet(scaleFlags, 10)){
            		v = CommonKit.getSharedAttr(chartModel, 268435489, scaleAttr, -468);
            		if (v > 0 && v != Integer.MAX_VALUE){
            			Element min = addChildElement(scale, "min");
                    	setElementValue(min , Integer.toString(v));
            		}
            	}
            	
            	if (!BitFlags.isBitSet(scaleFlags, 12)){
            		v = CommonKit.getSharedAttr(chartModel, 268435489, scaleAttr, -470);
            		if (v >= 0 && v < ColorNames.timeUnits.length){
            			Element valu = addChildElement(axis, "baseTimeUnit");
                    	setElementValue(valu , ColorNames.timeUnits[v]);
            		}
            	}
            	
            	if (!BitFlags.isBitSet(scaleFlags, 13)){
            		v = CommonKit.getSharedAttr(chartModel, 268435489, scaleAttr, -472);
            		if (v > 0 && v != Integer.MAX_VALUE){
            			Element mar = addChildElement(axis, "majorUnit");
                    	setElementValue(mar , Integer.toString(v));
            		}
            		
            		v = CommonKit.getSharedAttr(chartModel, 268435489, scaleAttr, -471);
            		if (v >= 0 && v < ColorNames.timeUnits.length){
            			Element mar = addChildElement(axis, "majorTimeUnit");
                    	setElementValue(mar , ColorNames.timeUnits[v]);
            		}
            	}
            	if (!BitFlags.isBitSet(scaleFlags, 14)){
            		v = CommonKit.getSharedAttr(chartModel, 268435489, scaleAttr, -474);
            		if (v > 0 && v != Integer.MAX_VALUE){
            			Element major = addChildElement(axis, "minorUnit");
                    	setElementValue(major , Integer.toString(v));
            		}
            		
            		v = CommonKit.getSharedAttr(chartModel, 268435489, scaleAttr, -473);
            		if (v >= 0 && v < ColorNames.timeUnits.length){
            			Element minor = addChildElement(axis, "minorTimeUnit");
                    	setElementValue(minor , ColorNames.timeUnits[v]);
            		}
            	}
            }
			}catch(Exception ex)
			{

			}
	}
	
	private void writeAxisGroup(Element axisGroup,int groupId, boolean isXason) throws Exception {
		// Groups 0 and 2 are category/date axes unless isXason is set. Groups 1 and 3 are always
		// value axes and group 4 is the series axis. Any other id writes nothing.
		switch (groupId) {
		case 0:{
			if (isXason)
				writeValueAxis(axisGroup, groupId, isXason);	
			else
				writeAxis(axisGroup,groupId);
			break;
		}
		case 1:{
			writeValueAxis(axisGroup, groupId, isXason);	
			break;
		}
		case 2:{//3维x轴
			if (isXason)
				writeValueAxis(axisGroup, groupId, isXason);	
			else
				writeAxis(axisGroup, groupId);
			break;
		}
		case 3:{
			writeValueAxis(axisGroup, groupId, isXason);	
			break;
		}
		case 4:{
			writeSeriesAxis(axisGroup);
			break;
		}
	}
	}
	
	private String axisPosition(int groupId,boolean reverse)
	{
		String axisPos = "";
		int serType = -1;
		boolean isBar = false;
		
		// Groups 0 and 1 take the first series with axisSecondary true, other groups the first
		// with false. If none is found, serType stays -1 and an empty position is returned.
		if(groupId == 0 || groupId == 1)
			for(int i = 0; i < axisSecondary.length; i++){
				if(axisSecondary[i] == true){
					serType = pointIndexes[i] >> 16;
					isBar = (axisSubIds[i] >= 3 &&axisSubIds[i] <= 5);
					break;
				}
			}
		else
			for(int i = 0; i < axisSecondary.length; i++){
				if(axisSecondary[i] == false){
					serType = pointIndexes[i] >> 16;
					isBar = (axisSubIds[i] >= 3 &&axisSubIds[i] <= 5);
					break;
				}
			}
		
		if(groupId == 0){//x轴
			if(serType == 0 || serType == 2 || serType == 4 || serType == 5 ||
					serType == 7 || serType == 8 || serType == 9 || serType == 13)
				axisPos = reverse ? "t" : "b";
			else if(serType == 1)
				axisPos = reverse ? "r" : "l";
			else if((serType > 9) && (serType < 13))
			{
				// For types 10..12, sub ids 3..5 swap the x axis to the left/right sides, like
				// type 1.
				if(isBar)
					axisPos = reverse ? "r" : "l";
				else
					axisPos = reverse ? "t" : "b";
			}
		}else if(groupId == 1){//y轴
			if(serType == 0 || serType == 2 || serType == 4 || serType == 5 ||
					serType == 7 || serType == 8 || serType == 9 || serType == 13)
				if(!reverse)
					axisPos = (!is3D || labelFlag <= 90 || labelFlag >= 270) ? "l" : "r";
				else
					axisPos = "r";
			else if(serType == 1)
				axisPos = reverse ? "t" : "b";
			else if((serType > 9) && (serType < 13))
			{
				if(isBar)
					axisPos = reverse ? "t" : "b";
				else
					axisPos = reverse ? "r" : "l";
			}
		}else if(groupId == 2){//3维类别轴
			if(serType == 1)
				axisPos = reverse ? "r" : "l";
			else
				axisPos = reverse ? "b" : "t";
		}else if(groupId == 3){//深度轴
			if(serType == 1)
				axisPos = reverse ? "b" : "t";
			else
				axisPos = reverse ? "l" : "r";
		}
		return axisPos;
	}
	
	private void writeValueAxis2(Element axisGroup,int groupId, boolean isCategory) throws Exception {
		int scaleF = 0;
		int v = CommonKit.getAreaAttr(chartModel, chartId, 131072, groupId, 29);
		scaleF = CommonKit.getSharedAttr(chartModel, 268435489, v, -140);
		
		if(!BitFlags.isBitSet(scaleF, 0)){
			float val = (float) CommonKit.getDoubleAttr(chartModel, chartId, 131072, groupId, 135);
			String str1 = Float.toString(val);
			Element min = addChildElement(axisGroup.element("scaling"), "min");
			setElementValue(min, str1);
		}
		
		if(!BitFlags.isBitSet(scaleF, 1)){
			float val = (float) CommonKit.getDoubleAttr(chartModel, chartId, 131072, groupId, 136);
			String str1 = Float.toString(val);
			Element max = addChildElement(axisGroup.element("scaling"), "max");
			setElementValue(max, str1);
		}
		
		Element orien = axisGroup.element("scaling").element("orientation");
		if(scaleF == -1 || scaleF == Integer.MAX_VALUE || !BitFlags.isBitSet(scaleF, 7))
			orien.attribute("val").setText("minMax");
		else
			orien.attribute("val").setText("maxMin");
			
		// Same pairing as in writeAxis, but only groups 0..3 are expected here. Group 4 would map
		// to 3.
		int pi = 0;
		if ((groupId == 0) || (groupId == 2))
			pi = groupId + 1;
		else
			pi = groupId - 1;

		v = CommonKit.getAreaAttr(chartModel, chartId, 131072, pi, 29);
		int v1 = CommonKit.getSharedAttr(chartModel, 268435489, v, -140);
		int axisFlags = CommonKit.getAreaAttr(chartModel, chartId, 131072, pi, -189);
		String str1;
		// Bit 8 of the partner flags wins first. In 3D without bit 7 it falls back to autoZero
		// instead of max. This method only edits crosses, scaling and orientation, so the caller
		// must already have added them, each carrying a val attribute.
		if (v1 != -1 && (v1 & 0x100) == 256)
		{
			Element axisOrient = axisGroup.element("crosses");
			if(!is3D || BitFlags.isBitSet(v1, 7))
				axisOrient.attribute("val").setText("max");
			else 
				axisOrient.attribute("val").setText("autoZero");
		}
		else if ((v1 != -1) && BitFlags.isBitSet(v1, 4))
		{
			Element axisOrient = axisGroup.element("crosses");
			axisOrient.attribute("val").setText("autoZero");
		}
		else if (BitFlags.isBitSet(axisFlags, 2)){
			if (!BitFlags.isBitSet(v1, 15)){
				pi = CommonKit.getSharedAttr(chartModel, 268435489, v, -475);
				if ((pi > 0) && (pi != Integer.MAX_VALUE)){
					axisGroup.remove(axisGroup.element("crosses"));
					Element crossElement = addChildElement(axisGroup, "crossesAt");				
					str1 = Float.toString(pi);
					setElementValue(crossElement, str1);
				}
			}
		}else if (isCategory){
			double cro = CommonKit.getDoubleAttr(chartModel, chartId, 131072, pi, 139);
			axisGroup.remove(axisGroup.element("crosses"));
			Element crossElement = addChildElement(axisGroup, "crossesAt");				
			str1 = Double.toString(cro);
			setElementValue(crossElement, str1);
		}else if(!is3D){
			float crossAt = CommonKit.getNestedFloat(chartModel, chartId, 131072, pi, 29, -137);
			axisGroup.remove(axisGroup.element("crosses"));
			Element crossElement = addChildElement(axisGroup, "crossesAt");				
			str1 = Float.toString(crossAt);
			setElementValue(crossElement, str1);
		}
		
		// midCat is used for category axes, unset partner flags, or partner flags without bit 9.
		Element crossBe = addChildElement(axisGroup, "crossBetween");
		if (isCategory || (v1 == -1) || (v1 & 0x200) != 512)
			crossBe.addAttribute("val", "midCat");
		else
			crossBe.addAttribute("val", "between");

		if (!BitFlags.isBitSet(scaleF, 2)){
			float sx = (float) CommonKit.getDoubleAttr(chartModel, chartId, 131072, groupId, 137);
			Element majorUnit = addChildElement(axisGroup, "majorUnit");
			str1 = Float.toString(sx);
			setElementValue(majorUnit, str1);
		}

		if (!BitFlags.isBitSet(scaleF, 3)){
			float sx = (float)CommonKit.getDoubleAttr(chartModel, chartId, 131072, groupId, 138);
			Element minorUnit = addChildElement(axisGroup, "minorUnit");
			str1 = Float.toString(sx);
			setElementValue(minorUnit, str1);
		}

		// Display units are written only for indexes 1..9. The unit label and its layout, fill,
		// line, shadow and text need bit 6 of valid scale flags.
		int axisLabel = CommonKit.getNestedAttr(chartModel, chartId, 131072, groupId, 29, -138);
		if(axisLabel > 0 && axisLabel <= 9){
			Element dispUnits = addChildElement(axisGroup, "dispUnits");
			Element builtIn = addChildElement(dispUnits, "builtInUnit");
			setElementValue(builtIn, ColorNames.builtInUnits[axisLabel]);
			if(axisLabel > 0 && scaleF != -1 && scaleF != Integer.MAX_VALUE){
				if(BitFlags.isBitSet(scaleF, 6)){
					Element dispUnitsLbl = addChildElement(dispUnits, "dispUnitsLbl");
					Element layout = addChildElement(dispUnitsLbl, "layout");
					writeManualLayout(layout, groupId+105);
					// Display unit labels use chart area index groupId + 5 and layout id groupId +
					// 105.
					writeFill(dispUnitsLbl, CommonKit.getIntAttr(chartModel, chartId, 786432, groupId+5, 19, false));
					
					v = CommonKit.getAreaAttr(chartModel, chartId, 786432, groupId+5, 27);
					if(v == -1){
						writeLineProperties(dispUnitsLbl, "none");
					}
					else 
						writeDefaultLine(dispUnitsLbl, v);
					
					v = CommonKit.getAreaAttr(chartModel, chartId, 786432, groupId+5, -187);
					if(BitFlags.isBitSet(v, 2))
						writeShadow(dispUnitsLbl, true);//阴影设置
					
					writeTextProperties2(dispUnitsLbl, groupId+5);
					
					DoorObject obj = ChartUtil.getTextObject(chartModel, chartId, 786432, groupId + 5);
					if (obj != null){
						String[] strs = new String[]{
								"百","千","万","十万","百万","千万","亿","十亿","兆",
						};
						// 标签文字不是内置单位名称时，按富文本写出
						boolean b = true;
						if(obj instanceof TextLeaf){
							String text = ((TextLeaf)obj).getText();
							if(text.endsWith("\n"))
								text = text.substring(0,text.length()-1);
							// The trailing newline is dropped before comparing, so a label ending
							// in "\n" still matches a built-in name. Rich text is written only for
							// non-matching text or TextContent objects.
							if (BitFlags.indexOf(strs, text) == -1){
								b = false;
							}else {
								b = true;
							}
						}else if (obj instanceof TextContent)
								b = false;
						if (!b){
							writeRichText(dispUnitsLbl, 786432, groupId + 5,
									CommonKit.getAreaAttr(chartModel, chartId, 786432, groupId + 5, 10),
									CommonKit.getAreaAttr(chartModel, chartId, 786432, groupId + 5, 26));
						}
					}
				}
			}
		}
	}
	
	private void writeTextProperties2(Element parent,int chartAreaType){
		Element element = addChildElement(parent, "txPr");
		Element firstElement = element.addElement(new QName("bodyPr", drawingNamespace));
		int attr = CommonKit.getAreaAttr(chartModel, chartId, 786432, chartAreaType, 26);
		int v1 = CommonKit.getSharedAttr(chartModel, 268435486, attr, -258);
		int v2 = CommonKit.getSharedAttr(chartModel, 268435486, attr, -256);
		int v3 = CommonKit.getSharedAttr(chartModel, 268435486, attr, -255);
		if (v1 == 1 && v2 == 0){
			// Rotation is negated and scaled by 60000 because DrawingML angles are in 60000ths of
			// a degree. For example, v3 = 45 gives rot "-2700000".
			firstElement.addAttribute("rot", String.valueOf(-v3 * 60000));
			firstElement.addAttribute("vert", ColorNames.vertTypes[v2]);
		}else if (v1 == 1 && v2 == 1){
			firstElement.addAttribute("rot", String.valueOf(-v3 * 60000));
			firstElement.addAttribute("vert", ColorNames.vertTypes[v2]);
		}else {
			// The anchor attributes are written only when v1 is not 1 or v2 is neither 0 nor 1.
			firstElement.addAttribute("rot", String.valueOf(-v3 * 60000));
			firstElement.addAttribute("vert", ColorNames.vertTypes[v2]);
			firstElement.addAttribute("anchor", ColorNames.anchorTypes[v1]);
			firstElement.addAttribute("anchorCtr", ColorNames.flagValues[0]);
		}
		element.addElement(new QName("lstStyle", drawingNamespace));
		int v = CommonKit.getAreaAttr(chartModel, chartId, 786432, chartAreaType, 10);
		// An unset text color falls back to the color scheme, then to color index 8 when auto
		// color is on.
		if (v == -1){
			v = colorScheme;
			if (autoColor && (v == -1))
				v = findColorIndex(8, null);
		}
		// If no paragraph was written, a minimal one with empty run defaults is added so txPr
		// still holds a paragraph.
		if (!writeParagraph(element, v, "title", null)){
			Element ep = element.addElement(new QName("p", drawingNamespace));
			Element eppr = ep.addElement(new QName("pPr", drawingNamespace));
			eppr.addElement(new QName("defRPr", drawingNamespace));
			ep = ep.addElement(new QName("endParaRPr", drawingNamespace));
			ep.addAttribute("lang", "zh-CN");
		}
	}
}
