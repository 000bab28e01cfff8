/*
 * Paints a small preview of a pivot table style as an icon: an 8-row by 5-column grid of tiny
 * cells, each styled by the PivotTableStyle for its position. Header and banding options come from
 * the region under the active cell of the active sheet, or from defaults when there is none. Every
 * cell is filled before any border is drawn, and every color is grayed when the host component is
 * disabled.
 */
package app.filter.menu;

import game.commonkit.ColorUtil;
import game.commonkit.CellAttributes3;
import app.format2.CellStyle2;
import app.layout6.DialogLayoutB;
import app.pivot.FormulaEvaluator;
import app.pivot.PivotStyleManager;
import app.pivot.style.PivotTableStyle;
import app.sheet.filter.CellRangeResolver;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JPanel;

public class BorderPreviewPanel extends JPanel implements Icon{
	
	private String tooltip;
	private PivotTableStyle cell;
	private SpreadsheetView sheetHost;
	/**
	 * Supplies the style's display name and the region lookup; despite the field name it is a
	 * PivotStyleManager.
	 */
	private PivotStyleManager sheet;
	
	public BorderPreviewPanel(PivotTableStyle cell,SpreadsheetView sheetHost,PivotStyleManager sheet){
		super();
		this.tooltip = sheet.getStyleDisplayName(cell);
		setToolTipText(tooltip);
		setOpaque(false);
		this.cell = cell;
		this.sheet = sheet;
		// The preferred size is square, built from previewWidth on both sides, while getIconWidth
		// and getIconHeight vary with the DPI zoom.
		setPreferredSize(new Dimension(DialogLayoutB.previewWidth-UIConstants.DPIAdjust(8),DialogLayoutB.previewWidth-UIConstants.DPIAdjust(8)));
		this.sheetHost = sheetHost;
	}
	
	public PivotTableStyle getCell(){
		return cell;
	}
	
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y){
		if(sheetHost.getActiveSheet()==null) return;
		int r = sheetHost.getActiveSheet().getActiveRow();
		int col = sheetHost.getActiveSheet().getActiveColumn();
		// A non-null region must be a FormulaEvaluator, or this cast throws ClassCastException.
		FormulaEvaluator pivot = (FormulaEvaluator)sheet.findRegionAt(sheetHost.getActiveSheet(),r,col);
		CellRangeResolver table = null;
		boolean[] flags = new boolean[4];
		boolean colhead = true;
		boolean rowhead = true;
		if(pivot!=null){
			table = pivot.getTable();
			colhead = table.hasColumnHeader();
			rowhead = table.hasRowHeader();
			flags[0] = pivot.showsRowHeaders();
			flags[1] = pivot.showsColumnHeaders();
			flags[2] = pivot.isBandedRows();
			flags[3] = pivot.isBandedColumns();
		}else{
			flags[0] = true;
			flags[1] = true;
			flags[2] = false;
			flags[3] = false;
		}
		int offset_x =UIConstants.DPIAdjust(4);
		int offset_y = UIConstants.DPIAdjust(4);
		// Cell (i, j) starts at the offset plus j cell widths across and i rows of DPIAdjust(6)
		// down, so row 2, column 3 starts three cell widths right and two row heights below the
		// corner.
		for(int i=0;i<=7;i++)
			for(int j=0;j<=4;j++){
				CellStyle2 info = cell.createBordersWithOptions(i, j, flags, sheetHost, colhead,rowhead);
				drawFillLayer(g, info, offset_x+j*DialogLayoutB.cellWidth, offset_y+i*UIConstants.DPIAdjust(6),c.isEnabled());
			}
		
		// Borders need their own later pass because a bottom border at y plus DPIAdjust(6) lands
		// on the first pixel row of the next row's fill, which a single pass would paint over.
		for(int i=0;i<=7;i++)
			for(int j=0;j<=4;j++){
				CellStyle2 info = cell.createBordersWithOptions(i, j, flags, sheetHost, colhead,rowhead);
				drawBorderLines(g, info, offset_x+j*DialogLayoutB.cellWidth, offset_y+i*UIConstants.DPIAdjust(6),c.isEnabled());
			}
	}
	
	/**
	 * Fills white unless the style has a fill, in which case the palette lookup gives the color
	 * and a null result leaves the cell unfilled. A short stroke in the font color, black by
	 * default, stands in for text.
	 */
	private void drawFillLayer(Graphics g, CellStyle2 info, int x, int y,boolean isEnabled){
		Color old = g.getColor();
		Color fillForeground = Color.WHITE;
		if(info.hasFill){
			fillForeground = CellAttributes3.getFillColor(sheetHost.getPalette(), 0x10000017, info.fillIndex);
		}
		if(fillForeground!=null){
			g.setColor(isEnabled ? fillForeground : ColorUtil.getColor(toGray(fillForeground)));
			g.fillRect(x+0, y+0, DialogLayoutB.cellWidth, UIConstants.DPIAdjust(6));
		}
		Color fontColor = Color.black;
		if(info.hasFontColor){
			if(info.fontColor!=null)
				fontColor = info.fontColor;
		}
		g.setColor(isEnabled ? fontColor : ColorUtil.getColor(toGray(fontColor)));
		g.drawLine(x+UIConstants.DPIAdjust(3), y+UIConstants.DPIAdjust(3), x+UIConstants.DPIAdjust(9), y+UIConstants.DPIAdjust(3));
		g.setColor(old);
	}
	
	/**
	 * A side is drawn only when its flag is set and its type is non-negative; top and bottom span
	 * cellLineLength rather than cellWidth, and the right side sits one scaled pixel inside the
	 * cell.
	 */
	private void drawBorderLines(Graphics g, CellStyle2 info, int x, int y,boolean isEnabled){
		Color old = g.getColor();
		if(info.hasLeftBorder&&info.leftBorderType>=0){ //draw left border 
			g.setColor(isEnabled ? info.leftBorderColor : ColorUtil.getColor(toGray(info.leftBorderColor)));
			g.drawLine(x, y, x, y+UIConstants.DPIAdjust(6));
		}
		if(info.hasRightBorder&&info.rightBorderType>=0){ //draw right border
			g.setColor(isEnabled ? info.rightBorderColor : ColorUtil.getColor(toGray(info.rightBorderColor)));
			g.drawLine(x+DialogLayoutB.cellWidth-UIConstants.DPIAdjust(1), y, x+DialogLayoutB.cellWidth-UIConstants.DPIAdjust(1), y+UIConstants.DPIAdjust(6));
		}
		if(info.hasTopBorder&&info.topBorderType>=0){ //draw top border
			g.setColor(isEnabled ? info.topBorderColor : ColorUtil.getColor(toGray(info.topBorderColor)));
			g.drawLine(x, y, x+DialogLayoutB.cellLineLength, y);
		}
		if(info.hasBottomBorder&&info.bottomBorderType>=0){ //draw bottom border 
			g.setColor(isEnabled ? info.bottomBorderColor : ColorUtil.getColor(toGray(info.bottomBorderColor)));
			g.drawLine(x, y+UIConstants.DPIAdjust(6), x+DialogLayoutB.cellLineLength, y+UIConstants.DPIAdjust(6));
		}
		g.setColor(old);
	}
	
	@Override
	public int getIconWidth() {
		// The zoom is compared exactly, so only 1.5 and 1.25 get their own margins; any other zoom
		// subtracts DPIAdjust(8).
		if(UIConstants.DPIZoom==1.5){
			return DialogLayoutB.previewWidth-UIConstants.DPIAdjust(5);
		}
		if(UIConstants.DPIZoom==1.25){
			return DialogLayoutB.previewWidth-UIConstants.DPIAdjust(7);
		}
		
		return DialogLayoutB.previewWidth-UIConstants.DPIAdjust(8);
	}

	@Override
	public int getIconHeight() {
		if(UIConstants.DPIZoom==1.5){
			return DialogLayoutB.previewHeight-UIConstants.DPIAdjust(5);
		}
		if(UIConstants.DPIZoom==1.25){
			return DialogLayoutB.previewHeight-UIConstants.DPIAdjust(9);
		}
		return DialogLayoutB.previewHeight-UIConstants.DPIAdjust(7);
	}
	
	// packs the luminance of the color as an ARGB gray value, keeping its alpha
	private int toGray(Color color){
		// Weights red 0.3, green 0.59 and blue 0.11, then truncates; opaque pure red (255, 0, 0)
		// gives 76, packed as 0xFF4C4C4C.
		int y = (int)(0.3 * ((color.getRGB()>>16)&0xFF)
				+ 0.59 * ((color.getRGB())>>8&0xFF)
				+ 0.11 * ((color.getRGB())&0xFF));
		// The unbracketed +y<<8 still adds before shifting, since + binds tighter than <<, so the
		// result is alpha<<24 | y<<16 | y<<8 | y.
		return ((((((0<<8)+color.getAlpha())<<8) + y)<<8)+y<<8)+y;
	}

}
