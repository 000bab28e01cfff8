package app.menu2;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuItemData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

/**
 * Menu item showing a grid of cells for picking a column and row count.
 */
public class SwatchMenuItem extends EMenuItem
{
	private int rows;
	private int columns;
	private int cellSize = UIConstants.DPIAdjust(19);
	private int selectedCode;
	private int pressedState;
	private int offsetX = UIConstants.DPIAdjust(2);
	private int offsetY = UIConstants.DPIAdjust(22);
	
	public SwatchMenuItem(MenuItemData menuData)
	{
		this.rows = menuData.getValue('\u0002');
		this.columns = menuData.getValue('\0');
		exFlag |= 0x200000;
	}
	
	@Override
	public int getPreferredInfo()
	{
		return columns * cellSize + offsetX | 
				(rows * cellSize + offsetY) << 16;
	}
	
	@Override
	public void paint(Graphics g)
	{
		int select = this.pressedState < 0 ? 0 : this.selectedCode;
		byte sr = (byte)select;  //选择行
		int sc = select >> 8;    //选择列
		g.setColor(RUIConstants.MAIN_PANEL_BACKGROUND);
		g.fillRect(0, 0, this.getWidth() - 1, 
				UIConstants.DPIAdjust(20));
		g.setColor(UIConstants.WINDOW_FONTCOLOR);
		EBeanUtilities.paintText(g, (select > 0 ? new StringBuilder(String.valueOf(Integer.toString(sc))).append('x').append(sr).append(' ').append(this.menuData.getText(0, false, 1, (Color)null)).toString() : this.menuData.getText(0, false, 0, (Color)null)), 5, 4, UIConstants.FONT, 0);
		int mw = UIConstants.DPIAdjust(17);

		for(int rowIndex = 0; rowIndex < this.rows; ++rowIndex) {
			for(int colIndex = 0; colIndex < this.columns; ++colIndex) {
				if(rowIndex < sr && colIndex < sc) {
					g.setColor(Color.red);
					g.drawRect(colIndex * this.cellSize + this.offsetX, 
							rowIndex * this.cellSize + this.offsetY, mw, mw);
					g.setColor(Color.yellow);
				} else {
					g.setColor(this.isEnabled() ? Color.black : Color.gray);
				}

				g.drawRect(colIndex * this.cellSize + this.offsetX + 1,
						rowIndex * this.cellSize + this.offsetY + 1, 
						mw - 2, mw - 2);
			}
		}
	}
	
	@Override
	public void fire(ActionEvent event, int code, int mode) {
		if(code < 0 || this.selectedCode > 0) {
			super.fire(event, code | this.selectedCode,mode);
		}

	}
	
	@Override
	protected void processMouseEvent(MouseEvent e) {
		switch(e.getID()){
			case MouseEvent.MOUSE_PRESSED:
				this.pressedState = this.selectedCode > 0?this.selectedCode:-1;
				break;
			case MouseEvent.MOUSE_RELEASED:
				if(this.pressedState > 0 && this.selectedCode > 0 && EBeanUtilities.isLeftButton(e)){
					this.setPath((byte) -3);
					this.fire((ActionEvent)null, 0, 1);
				}

				this.pressedState = 0;
				return;
			case MouseEvent.MOUSE_EXITED:
				this.updateSelection((MouseEvent)null);
				break;
		}

		super.processMouseEvent(e);
	}
	
	@Override
	protected void processMouseMotionEvent(MouseEvent e) {
		super.processMouseMotionEvent(e);
		int oldSelect = this.selectedCode;
		if(this.pressedState >= 0 || e.getID() == MouseEvent.MOUSE_MOVED){
			this.updateSelection(e);
		}

		if(this.selectedCode != oldSelect) this.instPreview(this.selectedCode > 0?1073741824 | this.selectedCode:-1);
	}
	
	// Selection code: row count in the low byte, column count in the next byte.
	private void updateSelection(MouseEvent event) {
		if(this.isEnabled()) {
			int x = event == null?-1:event.getX() - this.offsetX;
			int y = event == null?-1:event.getY() - this.offsetY;
			int code = 0;
			int col = x / this.cellSize;
			int row;
			if(x >= 0 && y >= 0 && col < this.columns && (row = y / this.cellSize) < this.rows) {
				code = row + 1 | col + 1 << 8;
			}

			if(code != this.selectedCode) {
				this.selectedCode = code;
				this.repaint();
			}
		}
	}
}
