/*
 * Renders a small 5-by-5 grid preview of a table style as a Swing icon. paintIcon picks one of
 * five pairs of helpers from styleIndex, in blocks of four. A fill helper paints every cell's
 * background and a short line inside it, then a line helper draws the cell rules on top. Each
 * helper re-reads the format array that BorderApplier.getDefaultFormat returns for the stored
 * TextEditor into the shared flags field, and picks colors from those flags and from styleIndex%4
 * through the palette methods. When the host component is disabled, every color is replaced by a
 * gray of matching luminance through grayLevel.
 */
package app.comment.preview;

import game.commonkit.ColorUtil;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.doc.model.DocumentModel;
import app.layout.align.BorderApplier;

import app.ui.style.BorderMetrics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * Acts both as a transparent panel whose preferred size equals the icon size and as an Icon
 * painted through paintIcon.
 */
public class DrawSurface extends JPanel implements Icon{
	private AppContext2 workbook;
	private DocumentModel model;
	/**
	 * Values 0..19 select a drawing branch in paintIcon: the block of four picks the helpers,
	 * index%4 the palette entry. Any other value paints nothing.
	 */
	private int styleIndex;
	private TextEditor table;
	/**
	 * Overwritten by every fill and line helper call, once per cell per pass, so it holds the
	 * result of the most recent getDefaultFormat call. Indices 1 through 6 are read, and only the
	 * value 2 changes the output.
	 */
	private int[] flags;

	/**
	 * Stores the references unchecked; model and table are dereferenced on every paint, so they
	 * must be non-null by then.
	 */
	public DrawSurface(AppContext2 workbook2,DocumentModel model,int styleIndex,TextEditor table){
		workbook=workbook2;
		setOpaque(false);
		// Uses the same width and height expressions as getIconWidth and getIconHeight, so the
		// panel and the icon report one size.
		setPreferredSize(new Dimension(BorderMetrics.borderInner-UIConstants.DPIAdjust(4),BorderMetrics.borderOuter-UIConstants.DPIAdjust(4)));
		this.styleIndex=styleIndex;
		this.model=model;
		this.table=table;
	}

	@Override
	public void paintIcon(Component component, Graphics g, int x, int y) {
		// With no document loaded nothing is drawn, leaving the transparent area empty.
		if(model.getDocument()==null) return;

		// Shifts the whole grid one DPI-scaled pixel in from the given origin.
		x += UIConstants.DPIAdjust(1);
		y += UIConstants.DPIAdjust(1);

		// Each branch fills all 25 cells first and only then draws the lines, so a neighbour's
		// fillRect cannot paint over lines already drawn. component.isEnabled() is passed as the
		// selected argument, so a disabled component gets gray output.
		if (0<=styleIndex&&styleIndex<=3) {//更改背景及边框
			// Row j runs in the outer loop and column k in the inner one. Cell (j,k) sits at x +
			// k*borderRadius, y + j*borderSmall and is borderRadius wide and borderSmall high.
			for(int j=0; j<=4; j++){
				for(int k=0; k<=4; k++){
					fillCellStyle0(g, x + k * BorderMetrics.borderRadius, y + j * BorderMetrics.borderSmall, component.isEnabled(), j, k);
				}
			}
			for(int j=0; j<=4; j++){
				for(int k=0; k<=4; k++){
					drawCellRulesStyle0(g, x + k * BorderMetrics.borderRadius, y + j * BorderMetrics.borderSmall, component.isEnabled(), j, k);
				}
			}
		}else if (4<=styleIndex&&styleIndex<=7) {
			for(int j=0; j<=4; j++){
				for(int k=0; k<=4; k++){
					fillCellStyle1(g, x  + k * BorderMetrics.borderRadius, y + j * BorderMetrics.borderSmall, component.isEnabled(), j, k);
				}
			}
			for(int j=0; j<=4; j++){
				for(int k=0; k<=4; k++){
					drawCellBoxStyle1(g, x + k * BorderMetrics.borderRadius, y + j * BorderMetrics.borderSmall, component.isEnabled(), j, k);
				}
			}
		}else if (8<=styleIndex&&styleIndex<=11) {
			for(int j=0; j<=4; j++){
				for(int k=0; k<=4; k++){
					fillCellStyle2(g, x + k * BorderMetrics.borderRadius, y + j * BorderMetrics.borderSmall, component.isEnabled(), j, k);
				}
			}
			for(int j=0; j<=4; j++){
				for(int k=0; k<=4; k++){
					drawCellBoxStyle2(g, x  + k * BorderMetrics.borderRadius, y + j * BorderMetrics.borderSmall, component.isEnabled(), j, k);
				}
			}
		}else if (12<=styleIndex&&styleIndex<=15) {
			for(int j=0; j<=4; j++){
				for(int k=0; k<=4; k++){
					fillCellStyle3(g, x + k * BorderMetrics.borderRadius, y + j * BorderMetrics.borderSmall, component.isEnabled(), j, k);
				}
			}
			for(int j=0; j<=4; j++){
				for(int k=0; k<=4; k++){
					drawCellRulesStyle3(g, x  + k * BorderMetrics.borderRadius, y + j * BorderMetrics.borderSmall, component.isEnabled(), j, k);
				}
			}
		}else if (16<=styleIndex&&styleIndex<=19) {
			for(int j=0; j<=4; j++){
				for(int k=0; k<=4; k++){
					fillCellStyle4(g, x + k * BorderMetrics.borderRadius, y + j * BorderMetrics.borderSmall, component.isEnabled(), j, k);
				}
			}
			for(int j=0; j<=4; j++){
				for(int k=0; k<=4; k++){
					drawCellEdgesStyle4(g, x + k * BorderMetrics.borderRadius, y + j * BorderMetrics.borderSmall, component.isEnabled(), j, k);
				}
			}
		}
	}

	/**
	 * Returns the lightest palette entry for index%4; for example, index 6 gives 6%4 = 2 and RGB
	 * (237,237,237). A negative index matches no case and returns the passed color unchanged.
	 */
	private Color pastelColor(int index, Color color){
		switch(index%4){//浅色
			case 0: color = new Color(222, 234, 246); break;
			case 1: color = new Color(251, 228, 213); break;
			case 2: color = new Color(237, 237, 237); break;
			case 3: color = new Color(255, 242, 204); break;
		}
		return color;
	}

	/**
	 * Replaces the passed color only for index <= 8 or >= 16; for 9..15 the argument comes back
	 * unchanged. Its callers run only for styleIndex 4..7 and 16..19, where the replacement
	 * applies; for example, 17%4 = 1 gives (237,125,49).
	 */
	private Color brightColor(int index, Color color){//鲜色
		if (index <= 8||index >= 16) {
			switch(index%4){
			case 0: color = new Color(91, 155, 213); break;
			case 1: color = new Color(237, 125, 49); break;
			case 2: color = new Color(165, 165, 165); break;
			case 3: color = new Color(255, 192, 0); break;
		}
		}
		return color;
	}

	/**
	 * Replaces the color only for index 4..7, the range in which its only caller, fillCellStyle1,
	 * runs; elsewhere the argument is returned unchanged.
	 */
	private Color paleColor(int index, Color color){//淡色
		if (index > 3 &&index < 8) {
			switch(index%4){
			case 0: color = new Color(189, 214, 238); break;
			case 1: color = new Color(247, 202, 172); break;
			case 2: color = new Color(219, 219, 219); break;
			case 3: color = new Color(255, 229, 153); break;
		}
		}
		return color;
	}

	/**
	 * Unconditional four-entry lookup by index%4, used as the inner line color by fillCellStyle2
	 * and fillCellStyle4.
	 */
	private Color deepColor(int index, Color color){//深色
		switch(index%4){
			case 0: color = new Color(46, 116, 181); break;
			case 1: color = new Color(196, 89, 17); break;
			case 2: color = new Color(123, 123, 123); break;
			case 3: color = new Color(191, 143, 0); break;
		}
		return color;
	}

	/**
	 * Mid-tone palette by index%4, used for the rule lines of styles 0-3, 8-11 and 12-15.
	 */
	private Color softColor(int index, Color color){//中等色
		switch(index%4){
			case 0: color = new Color(156, 194, 229);break;
			case 1: color = new Color(244, 176, 131);break;
			case 2: color = new Color(201, 201, 201);break;
			case 3: color = new Color(255, 217, 102);break;
		}
		return color;
	}

	/**
	 * Background for styles 0-3: starts white and runs a cascade of flag checks in which each
	 * later matching block overwrites the earlier choice, so block order decides the result.
	 * Example with flags[3] and flags[1] both 2: row 2 turns pastel at the first check and white
	 * again in the nested one, while row 1 goes from white to pastel, so the stripes swap rows.
	 */
	private void fillCellStyle0(Graphics g, int x, int y, boolean selected, int j, int k){
		Color color = g.getColor();
		Color color1 = Color.WHITE;//背景颜色
		flags = BorderApplier.getDefaultFormat(table);//获得边框样式

		if (flags[3] == 2) {//加粗外边框
			if(j==0||j==2||j==4){
				color1 = pastelColor(styleIndex,color1);//条纹背景颜色
			}
			if (flags[1] == 2) {
				if(j==1||j==3){//内上框线加粗
					color1 = pastelColor(styleIndex,color1);
				}else if (j==2||j==4) {//深色行，内上框线加粗与背景融合
					color1 = Color.WHITE;
				}
			}
		}
		if(flags[6] == 2) {
			if(k==0||k==2||k==4){
				color1 = pastelColor(styleIndex,color1);//条形背景
			}
			if (flags[5] == 2&&k==4) {
				color1 = Color.WHITE;
			}
			if (flags[4] == 2) {//浅色列内左框线加粗后与背景融合
				if(k==0||k==2||k==4){
					color1 = Color.WHITE;
				}else if (k==1||k==3) {
					color1 = pastelColor(styleIndex,color1);
				}
			}
		}
		// Runs after the column rules, so rows 0 and 4 turn white even where a column stripe was
		// chosen, until the combined-flag blocks below override again.
		if (flags[1] == 2) {//上外框线加粗后与背景融合
			if(j == 0) color1 = Color.WHITE;
		}
		if (flags[2] == 2) {
			if(j == 4) color1= Color.WHITE;//下外框线加粗
		}
		// Combined cases come last so they win over the single-flag results above; this block only
		// adjusts column 4.
		if (flags[3] == 2&&flags[5] == 2&&flags[6] == 2) {
			if(k==4&&(j==0||j==2||j==4)){
				color1 = pastelColor(styleIndex,color1);//第二条件格式列和第一条件格式行交界条纹背景
			}
			if (flags[1] == 2) {
				if(k == 4&&(j==0||j==2||j==4))color1 = Color.WHITE; //右上框加粗为白色
				else if (k == 4&&(j==1||j==3)) {
					color1 = pastelColor(styleIndex,color1);
				}
			}
			if (flags[2] == 2&&j==4&&k==4) {
				color1 = Color.WHITE;//深色行内顶框线、右外框线加粗为白色
			}
		}
		if (flags[3] == 2&&flags[4] == 2&&flags[6] == 2) {
			if(j==0||j==2||j==4){
				color1 = pastelColor(styleIndex,color1);//边框加粗的条纹背景颜色
			}
			if (flags[1] == 2) {
				if(j==1||j==3){//内上框线加粗
					color1 = pastelColor(styleIndex,color1);
				}else if (j==2||j==4) {//深色行，内上框线加粗与背景融合
					color1 = Color.WHITE;
				}
				if(k==1||k==3) color1 = pastelColor(styleIndex,color1);
				if(j == 0) color1 = Color.WHITE;//上外框加粗为白色
			}
			if (flags[2] == 2&&j==4) {
				color1 = Color.WHITE;//下外框线加粗
			}
		}
		g.setColor(selected?color1:ColorUtil.getColor(grayLevel(color1)));
		g.fillRect(x, y, BorderMetrics.borderRadius, BorderMetrics.borderSmall);//根据颜色状态更改背景

		Color color2 = Color.BLACK;//底边框颜色
		g.setColor(selected?color2:ColorUtil.getColor(grayLevel(color2)));
		// Draws a short horizontal line inside the cell at vertical offset borderWidth, from
		// borderHairline to borderThick across. In this style it is black, or its gray.
		g.drawLine(x + BorderMetrics.borderHairline,  y + BorderMetrics.borderWidth, x + BorderMetrics.borderThick, y + BorderMetrics.borderWidth);//绘制单元格底边

		// Restores the color read at entry, so the next cell's helper and the caller see the
		// original color.
		g.setColor(color);
	}

	/**
	 * Background for styles 4-7: starts from the pastel entry instead of white, then overlays pale
	 * stripes. Any outer row or column whose flag is 2 takes the bright color with a white inner
	 * line. Example with only flags[4] = 2 at k = 0: pastel, then bright at the left-edge check,
	 * with the line white.
	 */
	private void fillCellStyle1(Graphics g, int x, int y, boolean selected, int j, int k){
		Color color = g.getColor();
		Color color1 = Color.WHITE;//背景颜色
		Color color2 = Color.BLACK;//边框颜色

		flags = BorderApplier.getDefaultFormat(table);

		// Because of this starting value, a cell that matches none of the checks below still gets
		// the light tint, not white.
		color1 = pastelColor(styleIndex,color1);//条纹背景颜色

		if (flags[3] == 2) {//加粗外边框
			if(j==0||j==2||j==4){
				color1 = paleColor(styleIndex,color1);
			}
			if (flags[1] == 2) {
				if(j==1||j==3){
					color1 = paleColor(styleIndex,color1);
				}else if (j==2||j==4) {//深色行，内上框线加粗与背景一致
					color1 = pastelColor(styleIndex,color1);
				}
			}
			if (flags[6] == 2&&j>=1&&(k==0||k==2||k==4)) {
				color1 = paleColor(styleIndex,color1);//深色列背景
			}
		}
		if(flags[6] == 2) {
			if(k==0||k==2||k==4){
				color1 = paleColor(styleIndex,color1);
			}
			if (flags[4] == 2) {
				if(k==1||k==3){
					color1 = paleColor(styleIndex,color1);
				}else if (k==2||k==4) {
					color1 = pastelColor(styleIndex,color1);
				}
				if (flags[3] == 2) {
					if(k>=1&&(j==0||j==2||j==4)){
						color1 = paleColor(styleIndex, color1);
					}
					if (flags[1] == 2) {
						if((j==1||j==3)&&(k==2||k==4)){//第一格式列内侧行背景与背景融合
							color1 = paleColor(styleIndex,color1);
						}else if ((j==2||j==4)&&(k==2||k==4)) {
							color1 = pastelColor(styleIndex,color1);
						}
					}
				}
			}
		}
		// These edge checks run last, so a flagged outer row or column is bright regardless of the
		// stripe logic above. A corner cell matching two of them is simply set bright twice.
		if (flags[4] == 2) {
			if(k == 0){
				color1 = brightColor(styleIndex,color1);//左内边框加粗与背景融合
				color2 = Color.WHITE;
			}
		}
		if (flags[5] == 2) {
			if(k == 4){
				color1 = brightColor(styleIndex,color1);//右内边框
				color2 = Color.WHITE;
			}
		}
		if (flags[1] == 2) {
			if(j == 0){
				color1 = brightColor(styleIndex,color1);//上内边框与背景融合
				color2 = Color.WHITE;
			}
		}
		if (flags[2] == 2) {
			if(j == 4) {
				color1= brightColor(styleIndex,color1);
				color2 = Color.WHITE;
			}
		}
		// As in every fill helper, the fill comes first and the inner line second, so the line
		// stays visible over the background.
		g.setColor(selected?color1:ColorUtil.getColor(grayLevel(color1)));
		g.fillRect(x, y, BorderMetrics.borderRadius, BorderMetrics.borderSmall);
		g.setColor(selected?color2:ColorUtil.getColor(grayLevel(color2)));
		g.drawLine(x + BorderMetrics.borderHairline,  y + BorderMetrics.borderWidth, x + BorderMetrics.borderThick, y + BorderMetrics.borderWidth);//边框颜色

		g.setColor(color);

	}

	/**
	 * Background for styles 8-11. The inner line uses deepColor instead of black. Nesting reaches
	 * five flags deep, and each inner block refines the outer blocks' result for the same cell.
	 */
	private void fillCellStyle2(Graphics g, int x, int y, boolean selected, int j, int k){
		Color color = g.getColor();
		Color color1 = Color.WHITE;//背景颜色
		Color color2 = Color.BLACK;//边框颜色
		flags = BorderApplier.getDefaultFormat(table);
		color2 = deepColor(styleIndex, color2);
		if (flags[3] == 2) {//加粗外边框
			if(j==0||j==2||j==4){
				color1 = pastelColor(styleIndex,color1);
			}
			if (flags[1] == 2) {
				if(j==0||j==2||j==4){//内上框线加粗与背景融合
					color1 = Color.WHITE;
				}else if (j==1||j==3) {//深色行，内上框线加粗与背景一致
					color1 = pastelColor(styleIndex,color1);
				}
			}
			if (flags[2] == 2&&j==4) {
				color1= Color.WHITE;
			}
		}
		if(flags[6] == 2) {
			if(k==0||k==2||k==4){
				color1 = pastelColor(styleIndex,color1);
			}
			if (flags[4]==2) {
				if(k==0||k==2||k==4){
					color1 = Color.WHITE;
				}else if (k==1||k==3) {
					color1 = pastelColor(styleIndex,color1);
				}
				if (flags[3]==2) {
					if(j==0||j==2||j==4){
						color1 = pastelColor(styleIndex,color1);
					}
					if (flags[1] == 2) {
						if((j==0||j==2||j==4)&&(k==0||k==2||k==4)){
							color1= Color.WHITE;
						}else if ((j==1||j==3)&&(k==0||k==2||k==4)) {
							color1 = pastelColor(styleIndex,color1);
						}
					}
					if (flags[2] == 2&&j==4&&(k==0||k==2||k==4)) {
						color1= Color.WHITE;
					}
				}
			}
			// Reached only inside the flags[6] block, so these right-column rules have no effect
			// unless flags[6] is 2.
			if (flags[5] == 2) {
				if(k==4){
					color1 = Color.WHITE;
				}
				if (flags[3] == 2) {
					if(j==0||j==2||j==4){
						color1 = pastelColor(styleIndex,color1);
					}
					if (flags[1] == 2) {
						if((k==4&&(j==1||j==3))){
							color1 = pastelColor(styleIndex,color1);
						}else if ((j==0||j==2||j==4)&&(k==1||k==3||k==4)) {
							color1= Color.WHITE;
						}
					}
					if (flags[2] == 2) {
						if(j==4&&(k==1||k==3||k==4)){
							color1= Color.WHITE;
						}
						if (flags[4] == 2) {
							if(j==4&&(k==0||k==2)){
								color1= Color.WHITE;
							}else if (j==4&&(k==1||k==3)) {
								color1 = pastelColor(styleIndex,color1);
							}
							if (flags[1]==2) {
								if((k==1||k==3)){
									color1 = pastelColor(styleIndex,color1);
								}else if ((j==0||j==2)&&(k==0||k==2)) {
									color1= Color.WHITE;
								}
							}
						}
					}
				}
			}
		}
		g.setColor(selected?color1:ColorUtil.getColor(grayLevel(color1)));
		g.fillRect(x, y, BorderMetrics.borderRadius, BorderMetrics.borderSmall);

		g.setColor(selected?color2:ColorUtil.getColor(grayLevel(color2)));
		g.drawLine(x + BorderMetrics.borderHairline,  y + BorderMetrics.borderWidth, x + BorderMetrics.borderThick, y + BorderMetrics.borderWidth);

		g.setColor(color);
	}

	/**
	 * Background for styles 12-15; the inner line is black, as in style 0.
	 */
	private void fillCellStyle3(Graphics g, int x, int y, boolean selected, int j, int k){
		Color color = g.getColor();
		Color color1 = Color.WHITE;
		flags = BorderApplier.getDefaultFormat(table);
		if (flags[3] == 2) {
			if(j==0||j==2||j==4){
				color1 = pastelColor(styleIndex,color1);
			}
			if (flags[2] == 2&&j==4) {
				color1= Color.WHITE;
			}
			if (flags[1] == 2) {
				if(j==0||j==2||j==4){
					color1= Color.WHITE;
				}else if (j==1||j==3) {
					color1 = pastelColor(styleIndex,color1);
				}
			}
		}
		if(flags[6] == 2) {
			if(k==0||k==2||k==4){
				color1 = pastelColor(styleIndex,color1);
			}
			if (flags[4]==2) {
				if(k==0||k==2||k==4){
					color1 = Color.WHITE;
				}else if (k==1||k==3) {
					color1 = pastelColor(styleIndex,color1);
				}
				if (flags[3]==2) {
					if((j==0||j==2||j==4)){
						color1 = pastelColor(styleIndex,color1);
					}
				}
			}
			// Splits on flags[3]. Without it, a flagged right column (flags[5]) is white in every
			// row. With it, only odd rows of column 4 turn white at first, and the nested checks
			// below decide the even rows.
			if (flags[3] != 2) {
				if (flags[5] == 2) {
					if(k==4){
						color1 = Color.WHITE;
					}
				}
			}else {
				if (flags[5] == 2) {
					if(k==4&&(j==1||j==3)){
						color1 = Color.WHITE;
					}
					if (flags[2] == 2&&j==4&&k==4) {
						color1= Color.WHITE;
					}
					if (flags[1] == 2) {
						if(k==4&&(j==0||j==2||j==4)){
							color1= Color.WHITE;
						}else if ((k==4&&(j==1||j==3))) {
							color1 = pastelColor(styleIndex,color1);
						}
						if (flags[4] == 2) {
							if(j==1||j==3){
								color1 = pastelColor(styleIndex,color1);
							}else if ((j==0||j==2||j==4)&&(k==0||k==2)) {
								color1= Color.WHITE;
							}
						}
					}
				}
				if (flags[4] == 2) {
					if (flags[1] == 2) {
						if(j==1||j==3){
							color1 = pastelColor(styleIndex,color1);
						}else if ((j==0||j==2||j==4)&&(k==0||k==2||k==4)) {
							color1= Color.WHITE;
						}
					}else if (flags[2] == 2&&j==4&&(k==0||k==2||k==4)) {
						color1= Color.WHITE;
					}
				}
			}
		}
		g.setColor(selected?color1:ColorUtil.getColor(grayLevel(color1)));
		g.fillRect(x, y, BorderMetrics.borderRadius, BorderMetrics.borderSmall);

		Color color2 = Color.BLACK;
		g.setColor(selected?color2:ColorUtil.getColor(grayLevel(color2)));
		g.drawLine(x + BorderMetrics.borderHairline,  y + BorderMetrics.borderWidth, x + BorderMetrics.borderThick, y + BorderMetrics.borderWidth);

		g.setColor(color);
	}

	/**
	 * Background for styles 16-19, with deepColor inner lines as in style 2.
	 */
	private void fillCellStyle4(Graphics g, int x, int y, boolean selected, int j, int k){
		Color color = g.getColor();
		Color color1 = Color.WHITE;//背景颜色
		Color color2 = Color.BLACK;//边框颜色
		flags = BorderApplier.getDefaultFormat(table);
		color2 = deepColor(styleIndex, color2);
		if (flags[3] == 2) {//加粗外边框
			if(j==0||j==2||j==4){
				color1 = pastelColor(styleIndex,color1);
			}
			if (flags[1] == 2) {
				if(j==2||j==4){//内上框线加粗与背景融合
					color1 = Color.WHITE;
				}else if (j==1||j==3) {//深色行，内上框线加粗与背景一致
					color1 = pastelColor(styleIndex,color1);
				}
			}
		}
		if(flags[6] == 2) {
			if(k==0||k==2||k==4){
				color1 = pastelColor(styleIndex,color1);
			}
			if (flags[4]==2) {
				if(k==1||k==3){
					color1 = pastelColor(styleIndex,color1);
				}else if (k==2||k==4) {
					color1 = Color.WHITE;
				}
				if (flags[3] == 2) {
					if(j==0||j==2||j==4){
						color1 = pastelColor(styleIndex,color1);
					}
					if (flags[1] == 2) {
						if((j==2||j==4)&&(k==2||k==4)){
							color1= Color.WHITE;
						}else if ((j==1||j==3)&&(k==2||k==4)) {
							color1 = pastelColor(styleIndex,color1);
						}
					}
				}
			}
		}
		// Final edge overrides: a flagged outer column or row ends up white, whatever the stripe
		// logic chose.
		if (flags[4]==2) {//左内框线，背景融合
			if(k == 0) color1 = Color.WHITE;
		}
		if (flags[5]==2) {//右内框线，背景融合
			if(k == 4) color1 = Color.WHITE;
		}
		if (flags[1]==2) {//上内框线,背景融合
			if(j == 0) color1 = Color.WHITE;
		}
		if (flags[2] == 2) {
			if(j == 4) color1 = Color.WHITE;
		}
		g.setColor(selected?color1:ColorUtil.getColor(grayLevel(color1)));
		g.fillRect(x, y, BorderMetrics.borderRadius, BorderMetrics.borderSmall);

		g.setColor(selected?color2:ColorUtil.getColor(grayLevel(color2)));
		g.drawLine(x + BorderMetrics.borderHairline,  y + BorderMetrics.borderWidth, x + BorderMetrics.borderThick, y + BorderMetrics.borderWidth);

		g.setColor(color);
	}

	/**
	 * Rules for styles 0-3 in softColor. When flags[1] is 2, row 0 lines turn white and a
	 * 1.51-pixel line is drawn along the top of row 1; flags[2] does the same for row 4 and the
	 * bottom of row 3. Every cell then draws its bottom edge, row 0 its top edge and columns 1-4
	 * their left edge, so no outer left or right line is drawn.
	 */
	private void drawCellRulesStyle0(Graphics g, int x, int y, boolean selected, int j, int k){
		Color color = g.getColor();
		Color color1 = Color.WHITE;
		flags = BorderApplier.getDefaultFormat(table);
		color1 = softColor(styleIndex,color1);
		if (flags[1] == 2) {
			if(j == 0) {
				color1 = Color.WHITE;
			}else if (j==1) {
				Graphics2D g2d = (Graphics2D)g;
				// The cast requires the Graphics passed to paintIcon to be a Graphics2D.
				g2d.setStroke(new BasicStroke(1.51f));
				g.setColor(selected ? color1:ColorUtil.getColor(grayLevel(color1)));
				g.drawLine(x, y, x + BorderMetrics.borderRadius, y);//绘制深色行浅色边框
				// Resets to a default 1-pixel stroke rather than the stroke in effect before, so
				// lines drawn afterwards are thin again.
				g2d.setStroke(new BasicStroke());//还原线
			}
		}
		if (flags[2] == 2) {
			if(j == 4) {
				color1= Color.WHITE;
			}else if (j==3) {
				Graphics2D g2 = (Graphics2D)g;
				g2.setStroke(new BasicStroke(1.51f));
				g.setColor(selected ? color1:ColorUtil.getColor(grayLevel(color1)));
				g.drawLine(x, y+BorderMetrics.borderSmall, x + BorderMetrics.borderRadius, y+BorderMetrics.borderSmall);//绘制深色行浅色边框
				g2.setStroke(new BasicStroke());//还原线
			}
		}
		g.setColor(selected ? color1:ColorUtil.getColor(grayLevel(color1)));
		if(j == 0)
		g.drawLine(x, y, x + BorderMetrics.borderRadius, y);//绘制单元格上边
		if (k >= 1)
		g.drawLine(x, y, x , y + BorderMetrics.borderSmall);//绘制单元格左边
		g.drawLine(x, y + BorderMetrics.borderSmall, x + BorderMetrics.borderRadius, y + BorderMetrics.borderSmall);//绘制单元格下边

		g.setColor(color);
	}

	/**
	 * Rules for styles 4-7: every cell outlines all four edges in white, or in the bright color
	 * for row 0 or row 4 when flags[1] or flags[2] is 2. Shared edges are drawn by both
	 * neighbouring cells, so the cell drawn later in loop order wins.
	 */
	private void drawCellBoxStyle1(Graphics g, int x, int y, boolean selected, int j, int k){
		Color color = g.getColor();
		Color color1 = Color.WHITE;

		flags = BorderApplier.getDefaultFormat(table);
		if (flags[1] == 2) {
			if(j == 0){
				color1 = brightColor(styleIndex,color1);
			}
		}
		if (flags[2] == 2) {
			if(j == 4) {
				color1 = brightColor(styleIndex,color1);
			}
		}
		g.setColor(selected ? color1:ColorUtil.getColor(grayLevel(color1)));
		g.drawLine(x, y, x + BorderMetrics.borderRadius, y);
		g.drawLine(x, y, x , y + BorderMetrics.borderSmall);
		g.drawLine(x, y+ BorderMetrics.borderSmall, x + BorderMetrics.borderRadius, y + BorderMetrics.borderSmall);
		g.drawLine(x+ BorderMetrics.borderRadius, y, x +BorderMetrics.borderRadius, y + BorderMetrics.borderSmall);
		// Row 4 repaints its top edge white after the outline, covering both the bottom line row 3
		// drew and the bright top from the flags[2] case.
		if(j == 4) {
			color1 = Color.WHITE;
			g.setColor(selected ? color1:ColorUtil.getColor(grayLevel(color1)));
			g.drawLine(x, y, x + BorderMetrics.borderRadius, y);
		}

		g.setColor(color);
	}

	/**
	 * Rules for styles 8-11: a 1.51-pixel softColor line on top of row 1 (flags[1]) or row 4
	 * (flags[2]), then a thin outline of every cell. The thin top line is redrawn in the same
	 * color, so it does not erase the thicker one.
	 */
	private void drawCellBoxStyle2(Graphics g, int x, int y, boolean selected, int j, int k){
		Color color = g.getColor();
		Color color1 = Color.WHITE;
		flags = BorderApplier.getDefaultFormat(table);

		color1 = softColor(styleIndex,color1);
		if (flags[1] == 2) {
			if(j == 1){
				Graphics2D g2 = (Graphics2D)g;
				g2.setStroke(new BasicStroke(1.51f));
				g2.setColor(selected ? color1:ColorUtil.getColor(grayLevel(color1)));
				g2.drawLine(x, y, x + BorderMetrics.borderRadius, y);//绘制深色行浅色边框
				g2.setStroke(new BasicStroke());//还原线
			}
		}
		if (flags[2] == 2) {
			if(j == 4) {
				Graphics2D g2 = (Graphics2D)g;
				g2.setStroke(new BasicStroke(1.51f));
				g2.setColor(selected ? color1:ColorUtil.getColor(grayLevel(color1)));
				g2.drawLine(x, y, x + BorderMetrics.borderRadius, y);
				g2.setStroke(new BasicStroke());//还原线
			}
		}
		g.setColor(selected ? color1:ColorUtil.getColor(grayLevel(color1)));
		g.drawLine(x, y, x+ BorderMetrics.borderRadius, y);
		g.drawLine(x, y+ BorderMetrics.borderSmall, x + BorderMetrics.borderRadius, y + BorderMetrics.borderSmall);
		g.drawLine(x, y, x , y + BorderMetrics.borderSmall);
		g.drawLine(x + BorderMetrics.borderRadius, y, x +BorderMetrics.borderRadius, y + BorderMetrics.borderSmall);

		g.setColor(color);
	}

	/**
	 * Rules for styles 12-15: only the top edges of row 1 (flags[1]) and row 4 (flags[2]) are
	 * drawn, in softColor at default width. With neither flag set, this draws nothing.
	 */
	private void drawCellRulesStyle3(Graphics g, int x, int y, boolean selected, int j, int k){
		Color color = g.getColor();
		Color color1 = Color.WHITE;

		flags = BorderApplier.getDefaultFormat(table);
		color1 = softColor(styleIndex,color1);
		if (flags[1] == 2) {
			if(j == 1){
				g.setColor(selected ? color1:ColorUtil.getColor(grayLevel(color1)));
				g.drawLine(x, y, x + BorderMetrics.borderRadius, y);//绘制深色行浅色边框
			}
		}
		if (flags[2] == 2) {
			if(j == 4) {
				g.setColor(selected ? color1:ColorUtil.getColor(grayLevel(color1)));
				g.drawLine(x, y, x + BorderMetrics.borderRadius, y);
			}
		}

		g.setColor(color);
	}

	/**
	 * Rules for styles 16-19 in the bright color: vertical lines at the left edge of column 1
	 * (flags[4]) and column 4 (flags[5]), and horizontal lines at the top of row 1 (flags[1]) and
	 * row 4 (flags[2]). Where a vertical rule meets a flagged outer row, its segment in that row
	 * is redrawn white.
	 */
	private void drawCellEdgesStyle4(Graphics g, int x, int y, boolean selected, int j, int k){
		Color color = g.getColor();
		Color color1 = Color.WHITE;//边框颜色

		flags = BorderApplier.getDefaultFormat(table);
		color1 = brightColor(styleIndex,color1);
		if (flags[4] == 2) {
			if (k == 1) {
				g.setColor(selected ? color1:ColorUtil.getColor(grayLevel(color1)));
				g.drawLine(x, y,  x , y + BorderMetrics.borderSmall);
			}
			// color1 becomes white here, but no later check in this call draws for row 0, so the
			// white reaches no other line.
			if (flags[1] == 2) {
				if(j == 0&&k == 1){
					color1 = Color.WHITE;
					g.setColor(selected ? color1:ColorUtil.getColor(grayLevel(color1)));
					g.drawLine(x, y,  x , y + BorderMetrics.borderSmall);
				}
			}
		}
		if (flags[5] == 2) {
			if (k == 4) {
				g.setColor(selected ?color1:ColorUtil.getColor(grayLevel(color1)));
				g.drawLine(x, y,  x , y + BorderMetrics.borderSmall);
			}
			if (flags[1] == 2) {
				if(j == 0&&k == 4){
					color1 = Color.WHITE;
					g.setColor(selected ?color1:ColorUtil.getColor(grayLevel(color1)));
					g.drawLine(x, y,  x , y + BorderMetrics.borderSmall);//绘制单元格左边
				}
			}
		}
		if (flags[1] == 2) {
			if(j == 1){
				g.setColor(selected ?color1:ColorUtil.getColor(grayLevel(color1)));
				g.drawLine(x, y,  x+BorderMetrics.borderRadius, y);
			}
		}
		if (flags[2] == 2) {
			if(j == 4) {
				g.setColor(selected ?color1:ColorUtil.getColor(grayLevel(color1)));
				g.drawLine(x, y,  x+BorderMetrics.borderRadius, y);
			}
			// The vertical segment is redrawn white before color1 is reset with brightColor, which
			// replaces white because styleIndex is 16..19 here. Example j=4, k=1: a white left
			// segment, then a bright top line.
			if (flags[4] == 2) {
				if(j == 4&&k == 1) {
					color1= Color.WHITE;
					g.setColor(selected ?color1:ColorUtil.getColor(grayLevel(color1)));
					g.drawLine(x, y,  x , y + BorderMetrics.borderSmall);
				}
				if(j == 4) {
					color1= brightColor(styleIndex,color1);
					g.setColor(selected ?color1:ColorUtil.getColor(grayLevel(color1)));
					g.drawLine(x, y,  x+BorderMetrics.borderRadius, y);
				}
			}
			if (flags[5] == 2) {
				if(j == 4&&k == 4) {
					color1= Color.WHITE;
					g.setColor(selected ?color1:ColorUtil.getColor(grayLevel(color1)));
					g.drawLine(x, y,  x , y + BorderMetrics.borderSmall);
				}
				if(j == 4) {
					color1= brightColor(styleIndex,color1);
					g.setColor(selected ?color1:ColorUtil.getColor(grayLevel(color1)));
					g.drawLine(x, y,  x+BorderMetrics.borderRadius, y);
				}
			}
		}
		g.setColor(color);
	}

	/**
	 * Luminance by weights 0.3/0.59/0.11, truncated; for example, (222,234,246) gives
	 * 66.6+138.06+27.06 = 231.72, so 231. The shifts place alpha in bits 24-31 and the gray value
	 * in each of the three color bytes, forming the ARGB int passed to ColorUtil.getColor.
	 */
	private int grayLevel(Color color) {
	    int gray = (int)(0.3 * ((color.getRGB() >> 16) & 0xFF)
	                       + 0.59 * ((color.getRGB() >> 8) & 0xFF)
	                       + 0.11 * (color.getRGB() & 0xFF));
	    return (((0 + color.getAlpha() << 8) + gray << 8) + gray << 8) + gray;
	}

	/**
	 * Same expression as the height in the constructor's preferred size; it depends on
	 * BorderMetrics and the DPI factor.
	 */
	@Override
	public int getIconHeight() {
		return BorderMetrics.borderOuter-UIConstants.DPIAdjust(4);
	}

	/**
	 * Same expression as the preferred width set in the constructor.
	 */
	@Override
	public int getIconWidth() {
		return BorderMetrics.borderInner-UIConstants.DPIAdjust(4);
	}

	public AppContext2 getWorkbook() {
		return workbook;
	}

	public DocumentModel getModel() {
		return model;
	}

	/**
	 * Only stores the value; the next paintIcon call reads it to choose the branch and palette
	 * entry.
	 */
	public void setStyleIndex(int styleIndex) {
		this.styleIndex = styleIndex;
	}

	public TextEditor getTable() {
		return table;
	}
}
