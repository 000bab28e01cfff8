/*
 * Serializes a chart's type-specific formatting into a DataStream as a sequence of tagged binary
 * records. Each setting is read from the document through CommonKit.read, keyed by sheet and
 * usually dataIndex. writeChart is the only entry point: it decodes the chart code into the
 * chartType and barShape fields and then calls the private writers in a fixed order, and those
 * writers read the fields rather than parameters. Values read as -1 or out of range are replaced
 * by defaults before being written. Nested groups are bracketed by chart.writeEnd(out, true) and
 * chart.writeEnd(out, false), while chart.writer receives stream positions and paints and emits
 * shape properties whenever chart.needsRich is set.
 */
package app.chart2;

import app.chart.data.ChartUtil;
import chart.render.ChartColors;
import app.chart.render.ChartStyleColors;
import app.core.io.DataStream;
import app.office.color.BitFlags;
import emo.chart.control.ChartControl;
import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;
import game.commonkit.DlgUtility;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.doors.DoorData;

import java.awt.Color;
import java.awt.Paint;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * Per-call state lives in chartType, barShape, seriesIndex and dataIndex, which every writeChart
 * call overwrites. The stream, document, sheet number and codec stay fixed from construction
 * onward.
 */
public class ChartWriter {
	
	private DataStream out;
	private DoorData doc;
	private int sheetNo;
	/**
	 * Codec taken from cellData. It supplies group bracketing, encoders for line, fill and colour
	 * records, colour mapping, and flags such as isPresent, styleIndex, sizeIndex and needsRich
	 * that steer which defaults are written below.
	 */
	private ChartObjectCodec chart;
	/**
	 * High 16 bits of the chart code; this selects which style writers emit a record.
	 */
	private int chartType;
	/**
	 * Low 16 bits of the chart code; this picks the sub-variant within the type (stacked, percent,
	 * 3-D and similar, per the inline notes).
	 */
	private int barShape;
	/**
	 * Written at the end of the header record; a negative value is stored back as 0 there.
	 */
	private int seriesIndex;
	/**
	 * Item index passed to most CommonKit reads. The value 58 also switches several key sets to
	 * their alternate ids.
	 */
	private int dataIndex;
	private CellData cellData;
	
	/**
	 * cellData must be non-null, because its codec is fetched in the constructor.
	 */
	public ChartWriter(DataStream out, DoorData doc, int sheetNo, CellData cellData) {
		this.out = out;
		this.doc = doc;
		this.sheetNo = sheetNo;
		this.cellData = cellData;
		this.chart = cellData.getChartCodec();
	}

	/**
	 * index becomes seriesIndex and also gates the plot area, which is written only on the call
	 * with index 0. chartSize holds width and height and may be null, in which case writePlotArea
	 * falls back to 360 by 216.
	 */
	protected void writeChart(int index, int chartCode, int fmtIndex, double[] chartSize) throws IOException {
		// The unsigned shift keeps the type non-negative even when the top bit of chartCode is
		// set; for example, chartCode 0x000A0004 gives chartType 10.
		chartType = chartCode >>> 16;
		barShape = BitFlags.extractBits(0, 16, chartCode);
		seriesIndex = index;
		dataIndex = fmtIndex;
		writeHeader();
		
		/*开始 ChartFrameFormat */
		chart.writeEnd(out, true);
		// At most one of these nine writers emits anything for a given chartType and barShape
		// pair. Each writer returns early unless its type matches, and for types 3 and 7 the shape
		// decides between two writers. Type 9 matches none of them.
		writeBarStyle();
		writeAreaStyle();
		writeAngleStyle();
		writeLineStyle();
		writeMarkerStyle();
		writeFillStyle();
		writeScatterStyle();
		writeRadarStyle();
		writeOutlineStyle();
		
		/*结束 ChartFrameFormat*/
		out.writeMark(0x1022);
		out.writeMark(10);
		out.writeZeros(8);
		out.writeMark(15);
		
		if(chart.isInverted) {
			writeSeriesLayout();
		}
		
		// Bit 3 (value 8) of this sheet-level read, together with index 0, decides whether the
		// plot-area block is written.
		int bits = CommonKit.read(doc, sheetNo, 196608, -197);
		if(index == 0 && (bits & 8) == 8) {	
			writePlotArea(chartSize);
		}
		
		writeCategoryLabels();
		
		writeSeriesPaint();
		
		writeFooter();
		
		// Closes the group opened before the style writers; writeFooter's own open/close pair
		// nests inside it.
		chart.writeEnd(out, false);
	}

	/**
	 * The value before seriesIndex is 1 when the key reads 1, or when it reads -1 for chartTypes 3
	 * and 6; otherwise two zero bytes are written. For example, chartType 6 with -1 writes 1,
	 * while chartType 0 with -1 writes zeros.
	 */
	private void writeHeader() throws IOException {
		
		out.writeMark(0x1014);
		
		out.writeMark(20);
		out.writeZeros(16);
	
		int bits = CommonKit.read(doc, sheetNo, 196608, dataIndex, -458);
		if(bits != 1 && ((chartType != 3 && chartType != 6) || bits != -1)) {
			out.writeZeros(2);
		} else {
			out.writeMark(1);
		}
		
		// A negative index is clamped to 0 in the field itself, not just in the output.
		if(seriesIndex < 0) {
			seriesIndex = 0;
		}
		out.writeMark(seriesIndex);
	}
	
	/**
	 * Handles column types 0 and 1 and bar types 10, 11 and 12; every other type writes nothing
	 * here.
	 */
	private void writeBarStyle() throws IOException {
		/*条形图和柱形图格式*/
		if(chartType != 0 && chartType != 1 && chartType != 10 && chartType != 11 && chartType != 12) {
			return;
		}
		
		out.writeMark(0x1017);
		out.writeMark(6);
		
		//覆盖值
		int overlap = CommonKit.read(doc, sheetNo, 196608, dataIndex, -132);
		// An overlap outside -100..100 falls back to 100 for shapes other than 0 and 3, and to 0
		// for those two. The value is stored negated, so a read of 30 writes -30.
		if (overlap < -100 || overlap > 100){
			if (barShape != 0 && barShape != 3){
				overlap = 100;
			} else{
				overlap = 0;
			}
		}
		out.writeMark(-overlap);
		
		//分类间距
		int cateSpace = CommonKit.read(doc, sheetNo, 196608, dataIndex, -133);
		// A spacing outside 0..500 becomes 150.
		if (cateSpace < 0 || cateSpace > 500){
			cateSpace = 150;
		}
		out.writeMark(cateSpace);
		
		if (chartType == 0 || chartType == 1){ 
			// The value starts at 8 for type 0 or 9 for type 1. Shapes 1 and 4 OR in 2 (8 becomes
			// 10), shapes 2 and 5 OR in 6 (8 becomes 14), and shape 6 overrides everything with 0.
			// Other shapes keep the base value.
			int barStyle = (chartType == 1)? 0x09 : 0x08;
			if (barShape == 1 || barShape == 4)
				barStyle = barStyle | 2;
			else if (barShape == 2 || barShape == 5) 
				barStyle = barStyle | 0x06;
			else if (barShape == 6)
				barStyle = 0;
			out.writeMark(barStyle);
		}
		//条形图
		else if (chartType == 10 || chartType == 11 || chartType == 12){
			// Shapes not listed below leave type at -1, and that value is written unchanged.
			int type = -1;
			if(barShape == 0 || barShape == 6){
				type = 0;		//重叠式条形图
			} else if(barShape == 1){	//堆积式条形图
				type = 2;
			} else if(barShape == 2){	//百分比堆积式条形图
				type = 6;
			} else if(barShape == 3){	//重叠的三维条形图
				type = 1;
			} else if(barShape == 4){	//堆积的三维条形图
				type = 3;
			} else if(barShape == 5){	//百分比堆积的三维条形图
				type = 7;
			}

			out.writeMark(type);
		}
	}

	/**
	 * Bit 0 marks the stacked shapes (anything but 0, 3 and 6) and bit 1 marks the percent shapes
	 * 2 and 5. So shape 2 writes 3, shape 1 writes 1, and shape 0 writes 0.
	 */
	private void writeAreaStyle() throws IOException {
		if(chartType != 2) {
			return;
		}
		
		out.writeMark(0x1018);
		out.writeMark(2);
		
		int bits = 0;
		if(barShape != 0 && barShape != 3 && barShape != 6) {//堆积
			bits |= 1;
		}
		if(barShape == 2 || barShape == 5) {//百分比
			bits |= 2;
		}
		out.writeMark(bits);
	}
	
	/**
	 * Type 3 (except shapes 2 and 5) and type 6 share the same tag, but they read different keys
	 * and write different trailing values.
	 */
	private void writeAngleStyle() throws IOException {
		if(chartType == 3 && barShape != 2 && barShape != 5) {
			out.writeMark(0x1019);
			out.writeMark(6);
			//首个扇区角度
			int angle = CommonKit.read(doc, sheetNo, 196608, dataIndex, -126);
			// Angles outside 0..360 become 0.
			if (angle < 0 || angle > 360){
				angle = 0;
			}
			out.writeMark(angle);

			out.writeZeros(2);
			// The direction key is 0x4026 when dataIndex is 58, otherwise 0x4027. Any non-zero
			// value writes 3 and zero writes 1.
			int reverse = CommonKit.read(doc, sheetNo, 196608, (dataIndex == 58 ? 0x4026 : 0x4027));
			if(reverse != 0) {//逆时针
				out.writeMark(3);
			}else {
				out.writeMark(1);
			}
		}else if(chartType == 6) {
			/*饼图格式*/
			out.writeMark(0x1019);
			out.writeMark(6);
			
			int angle = CommonKit.read(doc, sheetNo, 196608, dataIndex, -129);
			if (angle < 0 || angle > 360){
				angle = 0;
			}
			
			out.writeMark(angle);
			//饼图和圆环图的内径（直径的百分比）
			int radius = CommonKit.read(doc, sheetNo, 196608, dataIndex, -130);
			// A radius outside 10..90 becomes 50.
			if (radius < 10 || radius > 90){
				radius = 50;
			}
			out.writeMark(radius);
			
			out.writeMark(1);
		}
	}
	
	/**
	 * Only for type 5. Shapes 1 and 4 write 5, shapes 2 and 5 write 7, and every other shape
	 * writes six zero bytes instead of a single mark.
	 */
	private void writeLineStyle() throws IOException {
		if(chartType != 5) {
			return;
		}
		
		out.writeMark(0x101A);
		out.writeMark(2);
		//折线类型
		if(barShape ==1 || barShape == 4) {
			out.writeMark(5);//堆积
		}else if(barShape ==2 || barShape == 5) {
			out.writeMark(7);//百分比
		}else{
			out.writeZeros(6);
		}
	}

	private void writeMarkerStyle() throws IOException {
		// Type 4 writes a constant body; type 8 builds its body from three reads.
		if(chartType == 4) {
			out.writeMark(0x101B);
			out.writeMark(6);
			
			out.writeMark(100);
			out.writeMark(1);
			out.writeZeros(2);
		}else if(chartType == 8) {
			out.writeMark(0x101B);
			out.writeMark(6);
			
			//气泡大小
			int size = CommonKit.read(doc, sheetNo, 196608, 58, -533);
			if(size < 0) {
				size = 100;
			} else if(size > 300) {
				size = 300;
			}
			
			int variableSize = CommonKit.read(doc, sheetNo, 196608, 58, -532);
			// Collapsed to 0 or 1, so only the sign of the read matters.
			if(variableSize < 0){
				variableSize = 0;
			} else if(variableSize > 0){
				variableSize = 1;
			}
			
			int threeD = CommonKit.read(doc, sheetNo, 196608, 58, -534);
			
			out.writeMark(size);
			// A positive threeD writes 2, otherwise 1. A variable size then writes 3, otherwise 1.
			if(threeD > 0){
				out.writeMark(2);
			} else {
				out.writeMark(1);
			}
				
			if(variableSize <= 0){
				out.writeMark(1);
			} else if(variableSize > 0){
				out.writeMark(3);
			}
		}
	}
	
	/**
	 * Only for type 3 with shapes 2 or 5. The 26-byte block is filled by hand: byte 4 is 1 for
	 * shape 2 and 2 for shape 5, and byte 5 becomes 1 whenever the chosen fill value fell back to
	 * its default. Byte 6 holds the fill type, and multi-byte values are stored low byte first.
	 */
	private void writeFillStyle() throws IOException {
		if(!(chartType == 3 && (barShape == 2 || barShape == 5))) {
			return;
		}
		
		byte[] body = new byte[26];
		body[0] = 97;

		body[1] = 0x10;
		body[2] = 0x16;
		body[3] = 0x00;
		
		if(barShape == 2) {
			body[4] = 0x01;
		} else {
			body[4] = 0x02;
		}
		
		//填充方式
		int fillType = CommonKit.read(doc, sheetNo, 196608, dataIndex, -114);
		body[6] = (byte)fillType;
		
		int colorId = 0;
		int gradientId = 0;
		int textureId = 0;
		// The key set depends on whether dataIndex is 58, the same switch used by writeAngleStyle
		// and writeFooter.
		if(dataIndex == 58) {
			colorId = 0x4022;
			gradientId = 0x7FAB;
			textureId = 0x4024;
		}else {
			colorId = 0x4023;
			gradientId = 0x7FAA;
			textureId = 0x4025;
		}
		
		if(fillType == 0) {//纯色填充
			int color = CommonKit.read(doc, sheetNo, 196608, colorId);
			
			// Colour 2 or an unset -1 is normalised to 2 and flagged as a default in byte 5. Bytes
			// 8–9 hold the colour low byte first.
			if (color == 2 || color == -1){
				color = 2;
				body[5] = 0x01;
			}
			body[8]  = (byte)color;
			body[9]  = (byte)(color >> 8);
		} else if(fillType == 1){//渐变填充
			Double fillgradient = ChartUtil.getDoubleValue(doc, sheetNo, 196608, gradientId);
			// A missing value becomes -1, is then replaced by 2.0 and flagged. The double's raw 64
			// bits go into bytes 16–23, with the lowest byte at 16.
			double gradient = fillgradient == null ? -1 : fillgradient.doubleValue();
			
			if (gradient == 2.0 || gradient == -1){
				gradient = 2.0;
				body[5] = 0x01;
			}
			
			long colorBits = Double.doubleToLongBits(gradient);
			
			body[16] = (byte)colorBits;
			body[17] = (byte)(colorBits >>> 8);
			body[18] = (byte)(colorBits >>> 16);
			body[19] = (byte)(colorBits >>> 24);
			body[20] = (byte)(colorBits >>> 32);
			body[21] = (byte)(colorBits >>> 40);
			body[22] = (byte)(colorBits >>> 48);
			body[23] = (byte)(colorBits >>> 56);
		} else if(fillType == 2){//图片填充
			int textureClass = CommonKit.read(doc, sheetNo, 196608, textureId);
			// Texture 10 or an unset -1 becomes 10 and is flagged in byte 5; bytes 10–11 hold it.
			if (textureClass == 10 || textureClass == -1){
				textureClass = 10;
				body[5] = 0x01;
			}
			body[10] = (byte)textureClass;
			body[11] = (byte)(textureClass >> 8);
			
		}
		
		int foreTrans = CommonKit.read(doc, sheetNo, 196608, dataIndex, -113);
		// A foreground value outside 5..200 becomes 75, stored at bytes 12–13. For example, 300
		// becomes 75 and is written as 0x4B, 0x00.
		if (foreTrans < 5 || foreTrans > 200){
			foreTrans = 75;
		}
		body[12] = (byte)foreTrans;
		body[13] = (byte)(foreTrans >> 8);
		
		int backTrans = CommonKit.read(doc, sheetNo, 196608, dataIndex, -112);
		// A background value outside 0..200 becomes 100, stored at bytes 14–15.
		if (backTrans < 0 || backTrans > 200){
			backTrans = 100;
		}
		body[14] = (byte)backTrans;
		body[15] = (byte)(backTrans >> 8);
		body[24] = 0x01;
		out.writeByteArray(body);
		
	}

	/**
	 * Type 7 except shape 2; shape 2 goes to writeRadarStyle, which writes the same body under
	 * another tag. A non-zero smoothing value writes 3, zero writes 2, and 100 always follows.
	 */
	private void writeScatterStyle() throws IOException {
		//散点与折线图格式
		if(!(chartType == 7 && barShape !=2)) {
			return;
		}
 	
		out.writeMark(0x103E);
		out.writeMark(4);
		//是否平滑线
		int isSmooth = CommonKit.read(doc, sheetNo, 196608, dataIndex, -460);
		if(isSmooth != 0) {
			out.writeMark(3);
		} else {
			out.writeMark(2);
		}
		out.writeMark(100);
	}

	private void writeRadarStyle() throws IOException {
		if(chartType == 7 && barShape ==2) {
			out.writeMark(0x1040);
			out.writeMark(4);
			
			int isSmooth = CommonKit.read(doc, sheetNo, 196608, dataIndex, -460);
			if(isSmooth != 0) {
				out.writeMark(3);
			} else {
				out.writeMark(2);
			}
			
			out.writeMark(100);
		}
	}
	
	/**
	 * Type 13 only. Shapes 0 and 2 write 3, and all other shapes write 0.
	 */
	private void writeOutlineStyle() throws IOException {
		if(chartType == 13) {
			out.writeMark(0x103F);
			out.writeMark(2);
			
			if(barShape == 0 || barShape == 2) {
				out.writeMark(3);
			} else {
				out.writeMark(0);
			} 
		}
	}
	
	/**
	 * Called only when chart.isInverted is set. A dataBits of -1 is treated as unset. Flags 0 and
	 * 1 of dataBits, tested through BitFlags.isSet, shape the overlap and viarity values that are
	 * ORed into the last value written.
	 */
	private void writeSeriesLayout() throws IOException {
		//数据系列格式
		int dataBits = CommonKit.read(doc, sheetNo, 196608, dataIndex, -103);
		
		// overlap starts at 1. It is cleared to 0 when dataBits is unset and the type is not 5 or
		// 13, or when flag 1 of dataBits is set. Value 4 is then added when dataBits is unset or
		// has flag 0.
		int overlap = 1;
		if((dataBits == -1 && chartType != 5 && chartType != 13) || (dataBits != -1 && BitFlags.isSet(dataBits, 1))) {
			overlap = 0;
		}
		//垂直线
		if(dataBits == -1 || BitFlags.isSet(dataBits, 0)) {
			overlap |= 4;
		}
		//间隙宽度
		int gap =  CommonKit.read(doc, sheetNo, 196608, dataIndex, -69);
		// An unset gap defaults to 15 for shape 6, type 5, or type 13 with shapes 0 or 1, and to 0
		// otherwise. The value is then doubled, so 15 becomes 30.
		if(gap == -1) {				
			if (barShape == 6 || chartType == 5 || (chartType == 13 && (barShape == 0 || barShape == 1))){
				gap = 15;
			} else {
				gap = 0;
			}
		}
		gap *= 2;
		//值转换
		int gapWidth =  CommonKit.read(doc, sheetNo, 196608, dataIndex, -100);
		// An unset value becomes 100 and is then clamped to 5..500; for example, 2 becomes 5 and
		// 900 becomes 500.
		if(gapWidth == -1) {
			gapWidth = 100;
		}
		if(gapWidth < 5) {
			gapWidth = 5;
		} else if(gapWidth > 500) {
			gapWidth = 500;
		}
		
		// Three layouts are possible. This branch serves type 13, types 0, 1 and 5 with shapes
		// above 2, and type 2 with shape 6. The else part serves type 3 with shapes 1 or 3 and bar
		// types 10–12. Any other combination writes no layout record but still reaches the flag-0
		// block below.
		if (chartType == 13 || ((chartType == 0 || chartType == 1 || chartType == 5) && barShape > 2) || (chartType == 2 && barShape == 6)){
			out.writeMark(0x103A);
			out.writeMark(14);
			//重叠系数
			int overlaplen = CommonKit.getItemAttr(doc, sheetNo, 196608, dataIndex, -380, false);
			// getItemAttr results of -1 and Integer.MAX_VALUE both count as unset here. Type 13
			// with shapes 2 or 3 defaults to 0 and 90; everything else defaults to 20 and 15.
			if(overlaplen == -1 || overlaplen == Integer.MAX_VALUE){
				if (chartType == 13 && (barShape == 2 || barShape == 3)){ 
					overlaplen = 0;
				}else{ 
					overlaplen = 20;
				}
			}
			out.writeMark(overlaplen);

			int drawPos = CommonKit.getItemAttr(doc, sheetNo, 196608, dataIndex, -381, false);
			if(drawPos == -1 || drawPos == Integer.MAX_VALUE){
				if (chartType == 13 && (barShape == 2 || barShape == 3)){ 
					drawPos = 90;
				}else{ 
					drawPos = 15;
				}
			}
			out.writeMark(drawPos);
			out.writeMark(gap);
			
			out.writeMark(gapWidth);
			//数据系列间隔
			int serGap = CommonKit.read(doc, sheetNo, 196608, dataIndex, -379);
			// Written exactly as read, with no default applied.
			out.writeMark(serGap);
			//三维比例
			int threeDPercent = CommonKit.read(doc, sheetNo, 196608, dataIndex, -117);
			if(threeDPercent == -1) {
				threeDPercent = 150;
			}
			out.writeMark(threeDPercent);
			//单颜色
			int viarity = 0;
			if(barShape == 3 && chartType != 5 && chartType != 13) {
				viarity = 22;
			} else if(barShape == 6 || chartType == 5 || chartType == 13) {
				viarity = 21;
			} else {
				viarity = 20;
			}
			if(BitFlags.isSet(dataBits, 1) && dataBits != -1) {
				viarity &= 0xFE;
			}
			if(!BitFlags.isSet(dataBits, 0) && dataBits != -1) {
				viarity &= 0xFB;
			}
			out.writeMark(viarity | overlap);
		}else{
			
			if((chartType == 3) && (barShape == 1 || barShape == 3)) {
				//圆环图格式
				out.writeMark(0x103A);
				out.writeMark(14);
				out.writeZeros(2);

				//第一扇区角度
				int firstAngle = CommonKit.getItemAttr(doc, sheetNo, 196608, dataIndex, -381, false);
				// An unset value (MAX_VALUE) gives 30. Anything else is clamped to 10..80, so -1
				// becomes 10.
				if(firstAngle == Integer.MAX_VALUE) {
					firstAngle = 30;
				}else if(firstAngle < 10) {
					firstAngle = 10;
				}else if(firstAngle > 80) {
					firstAngle = 80;
				}
				out.writeMark(firstAngle);
				out.writeMark(gap);
				
				// An unset value becomes 100. Unlike gapWidth above, this value is not clamped.
				int valueTran =  CommonKit.read(doc, sheetNo, 196608, dataIndex, -100);
				if(valueTran == -1) {
					valueTran = 100;
				}
				out.writeMark(valueTran);
				out.writeMark(100);
				out.writeMark(150);
				// When bit 2 of overlap is set and valueTran is not 100, the XOR clears that bit.
				if(BitFlags.isSet(overlap, 2) && valueTran != 100) {
					overlap = overlap ^ 4;	
				}
				out.writeMark(overlap);	
			}else if(chartType == 10 || chartType == 11 || chartType == 12) { 
				//条形图格式
				out.writeMark(0x103A);
				out.writeMark(14);
				int overlaplen = CommonKit.getItemAttr(doc, sheetNo, 196608, dataIndex, -380, false);
				if(overlaplen == -1 ||overlaplen == Integer.MAX_VALUE){				
					overlaplen = 20;
				}
				out.writeMark(overlaplen);
				int drawPos = CommonKit.getItemAttr(doc, sheetNo, 196608, dataIndex, -381, false);
				if(drawPos == -1 || drawPos == Integer.MAX_VALUE){				
					drawPos = 15;
				}
				out.writeMark(drawPos);
				out.writeMark(gap);
				
				out.writeMark(gapWidth);
				//数据系列间隔
				int serGap = CommonKit.read(doc, sheetNo, 196608, dataIndex, -379);
				out.writeMark(serGap);
				//三维比例
				int threeDPercent = CommonKit.read(doc, sheetNo, 196608, dataIndex, -117);
				if(threeDPercent == -1) {
					threeDPercent = 150;
				}
				out.writeMark(threeDPercent);
				//单颜色
				int viarity = 0;
				// Unlike the first branch, shape 0 also gets 22 here.
				if(((barShape == 0 || barShape == 3) && (chartType != 5 && chartType != 13))) {
					viarity = 22;
				} else if(barShape == 6 || chartType == 5 || chartType == 13) {
					viarity = 21;
				} else {
					viarity = 20;
				}
				if(BitFlags.isSet(dataBits, 1) && dataBits != -1) {
					viarity &= 0xFE;
				}
				if(!BitFlags.isSet(dataBits, 0) && dataBits != -1) {
					viarity &= 0xFB;
				}
				out.writeMark(viarity | overlap);
			}
		} 
		//数据系列格式	
		if(BitFlags.isSet(dataBits, 0)) {
			//改写刚写出的标志位
			int st = out.available();
			out.seekTo(st-2);
			short n=out.readShort();
			int vv = n&0xFB;
			out.writeIntAt(st-2, vv);
			out.seekTo(st);
			// Fixed records appended whenever flag 0 of dataBits is set.
			out.writeMark(0x852);
			out.writeMark(0x000c);
			out.writeLengthPrefix(0x852);
			out.writeMark(5);
			out.writeZeros(6);
			out.writeMark(0x89E);
			out.writeMark(0x28);
			out.writeMark(0x89E);
			out.writeZeros(10);
			out.writeLengthPrefix(20);
			out.writeMark(0);
			out.writeMark(0x37);		
			out.writeMark(3);
			out.writeMark(0x65);
			
			out.writeLengthPrefix(0);
			out.writeLengthPrefix(0);
			out.writeLengthPrefix(0x40590000);
			out.writeLengthPrefix(0);
			
			out.writeMark(0x0853);
			out.writeMark(0x000c);
			out.writeLengthPrefix(0x853);
			out.writeMark(0x0005);
			out.writeZeros(6);
		}
	}
	
	/**
	 * Size and offsets are read as fractions of the chart and converted to units of 4000 per whole
	 * chart. chartSize supplies fallbacks and turns the fractions back into offsets when the plot
	 * area is positioned.
	 */
	private void writePlotArea(double[] chartSize) throws IOException {
		//绘图区
		out.writeMark(0x1015);
		out.writeMark(20);
		
		//图表尺寸
		float w = CommonKit.getFloatAttr(doc, sheetNo, 0x70000, 0x3F5D);//宽度
		float h = CommonKit.getFloatAttr(doc, sheetNo, 0x70000, 0x3F5E);//高度
		float x = CommonKit.getFloatAttr(doc, sheetNo, 0x70000, 0x3F5F);//左偏移
		float y = CommonKit.getFloatAttr(doc, sheetNo, 0x70000, 0x3F60);//上偏移
		// A zero width becomes 2 / POINT_TO_PIXEL / chart width, using 360 when chartSize is null
		// or its entry is not positive. Height uses 216 in the same way.
		if (w == 0){
			w = (float)(2f/DlgUtility.POINT_TO_PIXEL/(chartSize != null && chartSize[0] > 0 ? chartSize[0] : 360.0));
		}
		if (h == 0){
			h = (float)(2f/DlgUtility.POINT_TO_PIXEL/(chartSize != null && chartSize[1] > 0 ? chartSize[1] : 216.0));
		}
		
		//判断是否设置了大小和位置
		boolean unit_setGrade = (w > 0 && h > 0);
		boolean unit_setPos = (x > 0 && y > 0);
		// Size counts as set only when both w and h are positive, and position only when both x
		// and y are. For example, w = 0.5 gives firstPos 2000.
		int firstPos = (int)(w*4000);
		int sideVert = (int)(h*4000);
		int offx = (int)(x*4000);
		int offy = (int)(y*4000);
		
		int caty = CommonKit.read(doc, sheetNo, 0x70000, 0x3F5C);
		// An out-of-range caty becomes 4 only when no size was set. With a size set it stays as
		// read, and layoutType then ends up 7 below.
		if((caty < 1 || caty > 5) && unit_setGrade == false) {
			caty = 4;
		}
		
		// caty values 5, 3, 1 and 2 map to layoutType 4, 2, 0 and 1 and supply default sizes when
		// the computed ones are negative. caty 4 keeps layoutType 3.
		int layoutType = 3;
		if (caty == 5){
			layoutType = 4;
			if(firstPos < 0)
				firstPos = 19;
			if(sideVert < 0)
				sideVert = 1344;
		}
		else if (caty == 3){
			layoutType = 2;
			if(firstPos < 0)
				firstPos = 1509;
			if(sideVert < 0)
				sideVert = 46;
		}
		else if (caty == 1){
			layoutType = 0;
			if(firstPos < 0)
				firstPos = 1509;
			if(sideVert < 0)
				sideVert = 3583;
		}
		else if (caty == 2){
			layoutType = 1;
			if(firstPos < 0)
				firstPos = 3580;
			if(sideVert < 0)
				sideVert = 46;
		}
		
		// This condition holds exactly when unit_setGrade is true, so any explicit size forces
		// layoutType 7.
		if((unit_setGrade == true || CommonKit.read(doc, sheetNo, 0x70000, 0x40F4) == 1) && unit_setGrade == true){
			layoutType = 7;
		}
		// Without chartSize the position is treated as unset, which keeps the chartSize
		// dereference further down from being reached.
		if(chartSize == null){
			unit_setPos = false;
		}
		// Last fallback when a negative size is still left: 3153 by 1270.
		if(firstPos < 0|| sideVert < 0)
		{
			firstPos = 3153;
			sideVert = 1270;
		}
		// Negative offsets are derived from the ChartControl header handle, scaled to 4000 units
		// by the control's pixel size; for example, width3 100 on a 400-pixel control gives 1000.
		// Without a layout or handle they become 798 and 1082. With a handle but a non-positive
		// pixel size they stay as read.
		if (offx < 0 || offy < 0){
			ChartControl layout = chart.resolveTextStyle();
			if (layout != null && layout.getHeaderHandle() != null){
				int baseWidth = layout.getWidthPixels();
				int baseHeight = layout.getHeightPixels();
				if(baseWidth > 0 && baseHeight > 0){
					offx = layout.getHeaderHandle().getWidth3() * 4000 / baseWidth;
					offy = layout.getHeaderHandle().getHeight2() * 4000 / baseHeight;
				}
			}else{
				offx = 798;
				offy = 1082;
			}
		}
		// With no size set and the codec buffers present, the size is recomputed. It comes from
		// the handle's preferred size when available, otherwise from chart.indexes[1] for caty 5
		// or 4. For example, with indexes[1] = 4, caty 5 gives firstPos 3000; caty 4 with offx 798
		// gives (1 − 0.1995 − 0.75) × 4000, about 202.
		if (unit_setGrade == false && chart.floatBuffer != null && chart.doubleBuffer != null && chart.indexes != null){
			ChartControl layout = chart.resolveTextStyle();
			if (layout != null && layout.getHeaderHandle() != null){
				int baseWidth = layout.getWidthPixels();
				int baseHeight = layout.getHeightPixels();
				if(baseWidth > 0 && baseHeight > 0){
					firstPos = layout.getHeaderHandle().getPreferredWidth() * 4000 / baseWidth;
					sideVert = layout.getHeaderHandle().getPreferredHeight() * 4000 / baseHeight;
				}
			}else if (caty == 5){
				firstPos = 12000 / chart.indexes[1];
				sideVert = (int)((chart.floatBuffer[1] + chart.doubleBuffer[1] / 2.0 - offy / 8000.0f) * 4000.0);
			}else if (caty == 4){ 
				firstPos = (int)((1.0f - offx / 4000.0f - 3.0f / chart.indexes[1]) * 4000.0f);
				sideVert = (int)((chart.floatBuffer[1] + chart.doubleBuffer[1] / 2.0 - offy / 8000.0f) * 4000.0);
			}
		}

		// labelX and labelY stay 0 and also feed the label position computed near the end.
		int labelX = 0;
		int labelY = 0;
		out.writeLengthPrefix(firstPos);
		out.writeLengthPrefix(sideVert);
		
		out.writeLengthPrefix(labelX);
		out.writeLengthPrefix(labelY); 
		out.writeByte(layoutType);
		out.writeByte(1);
		// bot starts at 2, and an unset size ORs in 0xF, giving 0xF. A non-zero autotext read adds
		// 0x10, so an unsized plot with autotext writes 0x1F.
		int bot = 2;
		if (unit_setGrade == false){
			bot |= 0xf;
		}
		int autotext = CommonKit.read(doc, sheetNo, 0x70000, 0x3F61);
		if (autotext != 0){
			bot |= 0x10;
		}
		out.writeMark(bot);

		/*开始ChartFrameFormat*/
		chart.writeEnd(out, true);

		out.writeMark(0x104F);
		out.writeMark(20);
		out.writeMark(5);
		
		// Positioned output converts the x and y fractions into chartSize units; otherwise both
		// offsets are written as 0.
		if(unit_setPos == true){
			out.writeMark(1);
			if (chartSize[0] > 0 && chartSize[1] > 0){ 
				offx = (int)(chartSize[0] * x);
				offy = (int)(chartSize[1] * y);
			}
		}else{
			out.writeMark(2);
			offx = 0;
			offy = 0;
		}
		
		out.writeLengthPrefix(firstPos);
		out.writeLengthPrefix(sideVert);
		out.writeLengthPrefix(offx);
		out.writeLengthPrefix(offy);
		
		boolean flag = CommonKit.read(doc, sheetNo, 0x70000, -184) != 0; 
		// Delegates to ChartRecordWriter2, passing the -184 read as 1 when non-zero and 0
		// otherwise.
		new ChartRecordWriter2(out, doc, sheetNo, cellData).write(7, -1, flag==true?1:0); 
		int toD = CommonKit.read(doc, sheetNo, 0x70000, -185);
		// clip is bit 1 (value 2) of the read.
		boolean clip = (toD & 0x02) == 0x02;
		
		int fillID = CommonKit.read(doc, sheetNo, 0x70000, 19);
		int lineID = CommonKit.read(doc, sheetNo, 0x70000, 27);
		// With no fill, no line, no clipping, no position and no codec presence, a default frame
		// is written. It uses fixed records when styleIndex is 0 and sizeIndex is -1, and encoded
		// ones otherwise. Every other combination takes the else branch.
		if (fillID == -1 && lineID == -1 && !clip && !unit_setPos && !chart.isPresent){
			if (fillID == -1 && lineID == -1 && !chart.isPresent){
				out.writeMark(0x1032);
				out.writeMark(4);
				out.writeMark(clip?4:0);
				out.writeMark(unit_setPos?0:1);
				chart.writeEnd(out, true);
				if (chart.styleIndex == 0 && chart.sizeIndex == -1){
					out.writeMark(0x1007);
					out.writeMark(12);
					out.writeLengthPrefix(0);
					out.writeZeros(6);
					out.writeMark(chart.colorMapper.getColorIndex(0));
				}else{
					out.writeByteArray(chart.encodeColorFill(0, null, 1));
				}
				if (chart.sizeIndex == -1){
					out.writeMark(0x100A);
					out.writeMark(16);
					out.writeLengthPrefix(0xFFFFFF);
					out.writeZeros(4);
					out.writeMark(1);
					out.writeMark(0);
					out.writeMark(chart.colorMapper.getColorIndex(0xFFFFFF));
					out.writeMark(77);
				}else{
					out.writeByteArray(chart.encodeFillStyle(fillID, 0, false));
				}
				chart.writeEnd(out, false);
			}
		}else{
			// The second value carries bit 0 when the plot area is unpositioned, matching the
			// default branch.
			out.writeMark(0x1032);
			out.writeMark(4);
			out.writeMark(clip?4:0);
			int bottomTD3 = 0;
			if (!unit_setPos){
				bottomTD3 |= 1;
			}
			out.writeMark(bottomTD3);
			
			chart.writeEnd(out, true);
			//线条格式
			chart.writer.setTxPrStart(out.available());
			// The line part starts at the position just reported to chart.writer.
			int area = CommonKit.read(doc, 0x1000001F, lineID, -155);
			// Priority order: theme colour and weight from ChartColors when the codec is present
			// and the area key is unset or 0. Next comes the fixed default record for an unset
			// line with styleIndex 0 and sizeIndex -1, then a no-border record for area 0, and
			// finally the encoded line style.
			boolean modifyed = chart.isPresent && (area == -1 || area == 0);
			if (modifyed == true){
				Color color = ChartColors.getAreaBorderColor(chart.chartType, 2);
				int bm = ChartColors.getAreaBorderWeight(chart.chartType, 2);
				out.writeByteArray(chart.encodeColorFill(0, color, bm));
			}else if(lineID == -1 && chart.styleIndex == 0 && chart.sizeIndex == -1){
				out.writeMark(0x1007);
				out.writeMark(12);
				out.writeLengthPrefix(0);
				out.writeZeros(6);
				out.writeMark(chart.colorMapper.getColorIndex(0));
			} else if(area == 0){//无边框
				out.writeMark(0x1007);
				out.writeMark(12);
				out.writeLengthPrefix(0);
				out.writeMark(5);
				out.writeMark(65535);
				out.writeMark(8);
				out.writeMark(0x4d);
			}else{
				out.writeByteArray(chart.encodeLineStyle(lineID, 0, -1, 0));
			}
			chart.writer.setSpPrStart(out.available());
			//填充效果
			int cbField = CommonKit.read(doc, 0x10000017, fillID, -210);
			// The fill follows the same pattern. A ChartColors paint is written when the codec is
			// present and the key is unset or 0. Otherwise the encoded fill is written, followed
			// by an embedded chart when sThree is set.
			modifyed = chart.isPresent && (cbField == -1 || cbField == 0);
			if (modifyed == true){
				Object[] nums = new Object[3];
				Paint paint = ChartColors.getAreaPaint(chart.chartType, 2, null, nums);
				chart.writePaint(out, paint, nums, false);
			} else{
				out.writeByteArray(chart.encodeFillStyle(fillID, 0, false));
				if(chart.sThree) {
					chart.writeEmbeddedChart(out, fillID, false);
				}
			}
			// When needsRich is set, chart.writer receives the fill and line ids to emit shape
			// properties.
			if(chart.needsRich) {
				chart.writer.writeShapeProperties(0x70000, fillID, lineID, 0, true);
			}
			chart.writeEnd(out, false);
		}
		/*开始 AttachedLabel*/
		out.writeMark(0x089D);
		out.writeMark(0x003c);
		out.writeMark(0x089D);
		out.writeZeros(10);
		//位置
		double canvasWidth = 360.0, canvasHeight = 216.0;
		// The canvas defaults to 360 by 216 when chartSize is null.
		if (chartSize != null){ 
			canvasWidth = chartSize[0];
			canvasHeight = chartSize[1];
		}
		// Since labelX and labelY are 0, left and top always come out as 0 here.
		float left = (float)(labelX / 4000.0f * (canvasWidth*65535.0/65536.0 - 8.0) * DlgUtility.POINT_TO_PIXEL);
		float top = (float)(labelY / 4000.0f * (canvasHeight*65535.0/65536.0 - 8.0) * DlgUtility.POINT_TO_PIXEL);
		int[] data = new int[]{
			firstPos, sideVert,
			Math.round(left),
			Math.round(top),
			0,
			0, 
			(unit_setPos ? 0 : 1)
		};
		// r is the XOR of all seven values. For example, firstPos 3153, sideVert 1270, four zeros
		// and the unpositioned 1 give 2214.
		int r = 0;
		for (int z = 0; z < data.length; z++){
			r ^= data[z];
		}
		out.writeLengthPrefix(r);
		// caty values 5, 3, 1 and 2 write 8, 4, 0 and 2. Otherwise 0 is written for an explicit
		// layout with both offsets -1 and autotext 0, and 6 in all other cases.
		if(caty == 5) {
			out.writeMark(8);
		}
		else if(caty == 3) {
			out.writeMark(4);
		}
		else if(caty == 1) {
			out.writeMark(0);
		}
		else if(caty == 2) {
			out.writeMark(2);
		}
		else if(layoutType == 7 && x == -1 && y == -1 && CommonKit.read(doc, sheetNo, 0x70000, 0x3F61) == 0) {
			out.writeMark(0);
		}else{
			out.writeMark(6);
		}
		// An explicit layout writes w and h as doubles. It then writes either zero doubles (when
		// both offsets are -1) or the right and bottom edges w + x and h + y.
		if (layoutType == 7){
			out.writeMark(2);
			out.writeMark(2);
			if(x ==-1 && y ==-1){
				out.writeMark(0);
				out.writeMark(0);
				out.writeLongValue(Double.doubleToLongBits(w));
				out.writeLongValue(Double.doubleToLongBits(h));
				out.writeLongValue(0);
				out.writeLongValue(0);
			}else{
				out.writeMark(2);
				out.writeMark(2);
				// Summing through Float.toString keeps the decimal form. For example, w 0.1 and x
				// 0.2 give exactly 0.3, whereas widening both floats first gives about
				// 0.3000000045.
				BigDecimal bw = new BigDecimal(Float.toString(w));
				BigDecimal bh = new BigDecimal(Float.toString(h));
				BigDecimal bx = new BigDecimal(Float.toString(x));
				BigDecimal by = new BigDecimal(Float.toString(y));
				out.writeLongValue(Double.doubleToLongBits(w));
				out.writeLongValue(Double.doubleToLongBits(h));
				out.writeLongValue(Double.doubleToLongBits(bw.add(bx).doubleValue()));
				out.writeLongValue(Double.doubleToLongBits(bh.add(by).doubleValue()));
			} 
			out.writeMark(0);
		}else{
			// Non-explicit layouts pad with 42 zero bytes instead.
			out.writeZeros(42);
		}
		// Extra fixed records are written only when key 0x40F4 reads 1.
		if (CommonKit.read(doc, sheetNo, 0x70000, 0x40F4) == 1){
			out.writeMark(0x89E);
			out.writeMark(0x1e);
			out.writeMark(0x89E);
			out.writeZeros(10);
			out.writeLengthPrefix(0xa);
			out.writeMark(0);
			out.writeMark(0xf);
			out.writeMark(2);
			out.writeMark(0x2F);
			out.writeMark(1);
			out.writeLengthPrefix(0);
		}
		/*结束AttachedLabel */
		chart.writeEnd(out, false);
	}
	
	//写分类轴标签
	private void writeCategoryLabels() throws IOException {
		// Nothing is written unless the -120 key reads exactly 1. Two groups with the same
		// structure follow. The first uses bodyColor for its line and font for its fill; the
		// second uses shadow for its line and border for its fill. Both write onlyLabel as read.
		boolean showSeriesName = CommonKit.read(doc, sheetNo, 196608, dataIndex, -120) == 1;
		if(!showSeriesName) {
			return;
		}
		int font = CommonKit.read(doc, sheetNo, 196608, dataIndex, 63);
		int bodyColor = CommonKit.read(doc, sheetNo, 196608, dataIndex, 78);
		int border = CommonKit.read(doc, sheetNo, 196608, dataIndex, 64);
		int shadow = CommonKit.read(doc, sheetNo, 196608, dataIndex, 81);
		
		out.writeMark(0x103D);
		out.writeMark(2);
		int onlyLabel = CommonKit.read(doc, sheetNo, 196608, dataIndex, -119);
		out.writeMark(onlyLabel);
		/*文字格式*/
		chart.writeEnd(out, true);
		chart.writer.setTxPrStart(out.available());
		int cbField = CommonKit.read(doc, 0x1000001F, bodyColor, -155);
		// A theme colour from ChartColors (slot 26 here, 27 in the second group) is used when the
		// codec is present and the line key is unset or 0. Otherwise an explicit line, the style-1
		// solid record, or a default encoded line is written.
		boolean modifyed = chart.isPresent && (cbField == -1 || cbField == 0);
		if (modifyed == true){
			Color color = ChartColors.getLabelBorderColor(chart.chartType, 26);
			out.writeByteArray(chart.encodeColorFill(0, color, 1));
		} else if(bodyColor != -1) {
			out.writeByteArray(chart.encodeLineStyle(bodyColor, 0, -1, 0));
		} else if (chart.styleIndex == 1){
			writeSolidFill(1, false);
		}else{
			out.writeByteArray(chart.encodeLineStyle(0, -1, -1, 0));
		}
		
		chart.writer.setSpPrStart(out.available());
		//填充效果
		cbField = CommonKit.read(doc, 0x10000017, font, -210);
		modifyed = chart.isPresent && (cbField == -1 || cbField == 0);
		if (modifyed == true){
			Object[] nums = new Object[3];
			Paint paint = ChartColors.getLabelPaint(chart.chartType, 0x1A, null, nums);
			chart.writePaint(out, paint, nums, false);
		}else if(font == -1 || cbField == 0) {
			// Default fill for an unset font or a key of 0. With styleIndex 0 the foreground
			// colour is written as RGB bytes plus its mapped index. If the mapper returns 0x3F,
			// the bytes are zeroed and the colour goes to chart.writer with needsRich set, so
			// writeShapeProperties below emits it.
			if (chart.styleIndex == 0){
				out.writeMark(0x100A);
				out.writeMark(16);
				Color color = ColorUtil.FORE_COLOR;
				int cm = chart.colorMapper.getColorIndex(color.getRGB());
				if (cm == 0x3F)
				{
					chart.needsRich = true;
					chart.writer.setFillPaint(color);
					out.writeZeros(8);
					out.writeMark(1);
					out.writeMark(0);
					out.writeMark(0);
					out.writeMark(0);
				} else{
					out.writeByte(color.getRed());
					out.writeByte(color.getGreen());
					out.writeByte(color.getBlue());
					out.writeZeros(5);
					out.writeMark(1);
					out.writeMark(0);
					out.writeMark(cm);
					out.writeMark(24);
				}
			}
			else if (chart.styleIndex == 1){
				writeSolidFill(0, true);
			}
		} else{
			out.writeByteArray(chart.encodeFillStyle(font, 0, false));
			if(chart.sThree) {
				chart.writeEmbeddedChart(out, font, false);
			}
		}
		
		if(chart.needsRich) {
			chart.writer.writeShapeProperties(0x30000, font, bodyColor, 0, true);
		}

		chart.writeEnd(out, false);
		/*文字格式*/
		out.writeMark(0x103D);
		out.writeMark(2);
		out.writeMark(onlyLabel);
		/*文字格式*/
		chart.writeEnd(out, true);
		chart.writer.setTxPrStart(out.available());
		cbField = CommonKit.read(doc, 0x1000001F, shadow, -155);
		modifyed = chart.isPresent && (cbField == -1 || cbField == 0);
		if (modifyed == true){
			Color color = ChartColors.getLabelBorderColor(chart.chartType, 27);
			out.writeByteArray(chart.encodeColorFill(0, color, 1));
		} else if(shadow != -1) {
			out.writeByteArray(chart.encodeLineStyle(shadow, 0, -1, 0));
		} else if (chart.styleIndex == 1){
			writeSolidFill(1, false);
		}else{
			out.writeByteArray(chart.encodeLineStyle(0, -1, -1, 0));
		}
		
		chart.writer.setSpPrStart(out.available());
		//填充效果
		cbField = CommonKit.read(doc, 0x10000017, border, -210);
		modifyed = chart.isPresent && (cbField == -1 || cbField == 0);
		if (modifyed == true){
			Object[] nums = new Object[3];
			Paint paint = ChartColors.getLabelPaint(chart.chartType, 0x1B, null, nums);
			chart.writePaint(out, paint, nums, false);
		}else if((border == -1 || cbField == 0) && chart.styleIndex == 0) {
			// Unlike the first group, this branch also requires styleIndex 0. So styleIndex 1 with
			// an unset border goes to the encoded fill.
			if (chart.styleIndex == 0){
				out.writeMark(0x100A);
				out.writeMark(16);
				Color color = ColorUtil.BACK_COLOR;
				int cm = chart.colorMapper.getColorIndex(color.getRGB());
				if (cm == 0x3F)
				{
					chart.needsRich = true;
					chart.writer.setFillPaint(color);
					out.writeZeros(8);
					out.writeMark(1);
					out.writeMark(0);
					out.writeMark(0);
					out.writeMark(0);
				} else{
					out.writeByte(color.getRed());
					out.writeByte(color.getGreen());
					out.writeByte(color.getBlue());
					out.writeZeros(5);
					out.writeMark(1);
					out.writeMark(0);
					out.writeMark(cm);
					out.writeMark(24);
				}
			}
			else if (chart.styleIndex == 1){
				writeSolidFill(0, false);
			}
		} else{
			out.writeByteArray(chart.encodeFillStyle(border, 0, false));
			if(chart.sThree) {
				chart.writeEmbeddedChart(out, border, false);
			}
		}
		if(chart.needsRich) {
			chart.writer.writeShapeProperties(0x30000, border, shadow, 0, true);
		}
		chart.writeEnd(out, false);
	}

	/**
	 * index 1 writes a fixed record. index 0 builds a 20-byte record from the style colour chosen
	 * by sizeIndex, styleIndex and fore, storing blue, green and red at bytes 4–6 and the mapped
	 * index at byte 16. Any other index writes nothing. A mapper result of 0x3F leaves the colour
	 * bytes zero and hands the colour to chart.writer instead.
	 */
	private void writeSolidFill(int index, boolean fore) throws IOException
	{
		if(index == 1) {
			out.writeLengthPrefix(0xC1007);
			out.writeZeros(6);
			out.writeMark(1);
			out.writeMark(9);
			out.writeMark(0x4f);
		}
		if (index == 0){
			Color color = ChartStyleColors.getStyleColor(chart.sizeIndex, chart.styleIndex, fore);
			byte[] body = new byte[20];

			body[0] = 10;

			body[1] = 0x10;
			body[2] = 0x10;
			int cm = chart.colorMapper.getColorIndex(color.getRGB());
			if (cm == 0x3F){
				chart.needsRich = true;
				chart.writer.setFillPaint(color);
				body[12] = 1;
			}else{
				
			body[4] = (byte)color.getBlue();
			body[5] = (byte)color.getGreen();
			body[6] = (byte)color.getRed();
			
			//前景透明度
			body[12] = 1;  
			
			body[16] = (byte)cm;
			body[18] = 0x4f;
			}

			out.writeByteArray(body);
		}
	}

	/**
	 * Up to three records share a tag and differ in the third value. It is 2 for type 3 with
	 * shapes 2 or 5, 0 for the frame, and 1 when -121 reads 1. Each group records its start with
	 * setTxPrStart, then writes a ChartColors theme paint or an encoded line style.
	 */
	private void writeSeriesPaint() throws IOException {
			if( chartType == 3 && (barShape == 2 || barShape == 5) ) {
				out.writeMark(0x101C);
				out.writeMark(2);
				out.writeMark(2);
				chart.writer.setTxPrStart(out.available());
				
				int colorindex = CommonKit.read(doc, sheetNo, 196608, dataIndex, 79);
				// Codec presence alone selects the theme paint here, without checking the colour
				// key. A MultiStopGradientPaint is written as its first stop colour, and the full
				// paint goes to chart.writer as the outline paint with needsRich set.
				if(chart.isPresent == true){
					int area = ChartColors.getPointFillType(chart.chartType, 43);
					Paint paint = ChartColors.getPointPaint(chart.chartType, 43);
					if(paint instanceof Color) {
						out.writeByteArray(chart.encodeColorFill(area, (Color)paint, 1));
					} else if(paint instanceof MultiStopGradientPaint){
						out.writeByteArray(chart.encodeColorFill(area, ((MultiStopGradientPaint)paint).getColors()[0], 1));
						chart.needsRich = true;
						chart.writer.setOutlinePaint(paint);
					} else {
						out.writeByteArray(chart.encodeColorFill(area, null, 1));
					}
				}
				else if(colorindex != -1) {
					out.writeByteArray(chart.encodeLineStyle(colorindex, 0, -1, 0));
				}else{
					// Fixed record used when the colour key is unset.
					out.writeMark(0x1007);
					out.writeMark(12);
					out.writeZeros(6);
					out.writeMark(0xffff);
					out.writeZeros(2);
					out.writeMark(0x4f);
				}
				
				if (chart.needsRich)
				{
					chart.writer.writeShapeProperties(0x30000, -1, colorindex, 3, false);
				}
			}
			
			// The frame record needs the -122 flag plus one of: type 2 with a shape other than 6,
			// type 5 with a shape below 3, or type 9. Because && binds tighter than ||, each type
			// pairs only with its own shape test.
			boolean bShowLabels = CommonKit.read(doc, sheetNo, 196608, dataIndex, -122) == 1;//CHT_KEY_DATA_SERIES_SHOW_BORDER
			//绘制点填充框线  
			if(bShowLabels && (chartType == 2 && barShape != 6 || chartType == 5 && barShape < 3 || chartType == 9))
			{
				out.writeMark(0x101C);
				out.writeMark(2);
				out.writeMark(0);
				chart.writer.setTxPrStart(out.available());
				
				int frameindex = CommonKit.read(doc, sheetNo, 196608, dataIndex, 186);//CHT_KEY_DATA_SERIES_POINT_FILL_FRAME
				int cbField = CommonKit.read(doc, 0x1000001F, frameindex, -155);
				boolean modifyed = chart.isPresent && (cbField == -1 || cbField == 0);
				if(modifyed == true) {
					int area = ChartColors.getPointFillType(chart.chartType, 44);
					int vm = ChartColors.getPointLineWeight(chart.chartType, 44);
					Paint paint = ChartColors.getPointPaint(chart.chartType, 44);
					if(paint instanceof Color) {
						out.writeByteArray(chart.encodeColorFill(area, (Color)paint, vm));
					} else if(paint instanceof MultiStopGradientPaint){
						out.writeByteArray(chart.encodeColorFill(area, ((MultiStopGradientPaint)paint).getColors()[0], vm));
						chart.needsRich = true;
						chart.writer.setOutlinePaint(paint);
					} else {						
						out.writeByteArray(chart.encodeColorFill(area, null, vm));
					}
				} else {
					out.writeByteArray(chart.encodeLineStyle(frameindex, 0, -1, 2));
				}
				
				if (chart.needsRich)
				{
					chart.writer.writeShapeProperties(0x30000, -1, frameindex, 0, false);
				}
				
			}
			//绘制点阴影   小方点
			bShowLabels = CommonKit.read(doc, sheetNo, 196608, dataIndex, -121) == 1;//CHT_KEY_DATA_SERIES_SHOW_KEY_GROUND
			// bShowLabels is reused here for the -121 flag.
			if(bShowLabels)
			{
				out.writeMark(0x101C);
				out.writeMark(2);
				out.writeMark(1);
				chart.writer.setTxPrStart(out.available());
				
				
				int shadowindex = CommonKit.read(doc, sheetNo, 196608, dataIndex, 77);//CHT_KEY_DATA_LABEL_SER_SHADOW_BREA
				int cbField = CommonKit.read(doc, 0x1000001F, shadowindex, -155);
				boolean modifyed = chart.isPresent && (cbField == -1 || cbField == 0);
				if(modifyed == true) {
					int area = ChartColors.getPointFillType(chart.chartType, 41);
					int vm = ChartColors.getPointLineWeight(chart.chartType, 41);
					
					Paint paint = ChartColors.getPointPaint(chart.chartType, 41);
					if(paint instanceof Color) {
						out.writeByteArray(chart.encodeColorFill(area, (Color)paint, vm));
					} else if(paint instanceof MultiStopGradientPaint){
						out.writeByteArray(chart.encodeColorFill(area, ((MultiStopGradientPaint)paint).getColors()[0], vm));
						chart.needsRich = true;
						chart.writer.setOutlinePaint(paint);
					} else {
						out.writeByteArray(chart.encodeColorFill(area, null, vm));
					}
				} else {
					out.writeByteArray(chart.encodeLineStyle(shadowindex, 0, -1, 2));
				}
				
				if (chart.needsRich)
				{
					chart.writer.writeShapeProperties(0x30000, -1, shadowindex, 1, false);
				}
				
			}
	}
	
	/**
	 * Written for every chart type, inside its own open/close pair.
	 */
	private void writeFooter() throws IOException {
		out.writeMark(0x1006);
		out.writeMark(8);
		out.writeZeros(4);
		out.writeMark(65533);//-3
		out.writeZeros(2);
		
		chart.writeEnd(out, true);
		
		out.writeMark(0x105F);
		out.writeMark(2);
		// The bar-direction value is 1 for type 10. Types 11 and 12 write 0x0201/0x0101 and
		// 0x0200/0x0100, depending on whether the shape is 2 or 5. All other types write zero
		// bytes.
		if (chartType == 10 || chartType == 11 || chartType == 12){ 
			if (chartType == 10){
				out.writeMark(1);
			}else if (chartType == 11){
				if (barShape == 2 || barShape == 5) {
					//百分比堆积式3D条形图
					out.writeMark(0x0201);
				}else{
					//条形图
					out.writeMark(0x0101);
				}
			}else{
				if (barShape == 2 || barShape == 5) { 
					//百分比堆积式二维条形图 
					out.writeMark(0x0200);
				}else{
					//二维条形图
					out.writeMark(0x0100);
				}
			}
		}else{
			out.writeZeros(2);
		}

		/*线条格式 */
		byte[] body = chart.encodeLineStyle(0, -1, -1, 0);
		// For type 4 with shape 0, the default line body is patched in place, where -1 stores 0xFF
		// in bytes 10 and 11. This assumes the encoded body has at least 15 bytes.
		if(chartType == 4 && barShape == 0) {
			body[8] = 5;
			body[10] = -1;
			body[11] = -1;
			body[12] = 8;
			body[14] = 0x4d;
		}
		out.writeByteArray(body);
		
		/*填充效果 */
		out.writeByteArray(chart.encodeFillStyle(0, -1, false));

		// Type 3 shapes 0 and 1 write zero, while its other non-percent shapes read a value from a
		// key chosen by dataIndex, defaulting to 25 when negative. Type 6 shape 0 writes zero;
		// other shapes write 10 or 25, depending on whether chart.typeIndex is non-negative.
		if (chartType == 3 && barShape != 2 && barShape != 5){
			out.writeMark(0x100B);
			out.writeMark(2);
			if (barShape < 2)
				out.writeZeros(2);// 分离型 或者 扇形
			else{
				int value = 0;
				if (dataIndex == 58){
					value = CommonKit.read(doc, sheetNo, 196608, 0x4028);
				}else{
					value = CommonKit.read(doc, sheetNo, 196608, 0x4029);
				}
				if (value >= 0)
					out.writeMark(value);
				else
					out.writeMark(25);
			}
		}else if(chartType == 6){  //饼图
			out.writeMark(0x100B);
			out.writeMark(2);
			if (barShape == 0){
				out.writeZeros(2);// 分离型 
			}else{
				out.writeMark(chart.typeIndex >= 0 ? 10 : 25);
			}
		}
		// Type 4 shapes other than 1 and 2 write 1, and type 8 shape 1 writes 2.
		if(((chartType == 4 && barShape != 1 && barShape != 2) || (chartType == 8 && barShape == 1))) {
			//数据标签内容
			out.writeMark(0x105D);
			out.writeMark(2);
			if((chartType == 8 && barShape == 1)) {
				out.writeMark(2);
			}else {
				out.writeMark(1);
			}
		}
		
		//出错显示策略
		out.writeMark(0x1009);
		out.writeMark(20);
		out.writeZeros(8);
		// These type and shape pairs write four zero bytes; every other pair writes 2 and then 1.
		if(( (chartType == 2 && barShape < 3) ||(chartType == 4 && barShape == 2) || (chartType == 4 && barShape == 4) || (chartType == 7 && barShape == 0))) { 
			out.writeZeros(4);
		}else{
			out.writeMark(2);
			out.writeMark(1);
		}
		out.writeMark(77);
		out.writeMark(77);
		out.writeMark(100);
		out.writeZeros(2);
		chart.writeEnd(out, false);
	}
}
