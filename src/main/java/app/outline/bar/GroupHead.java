/*
 * Shows a strip of numbered outline-level buttons for a sheet's row or column grouping, and asks
 * the sheet's outline controller to show that level when one is clicked. createButtons makes one
 * button per level from the model's level count, shrinking size and font when zoom is below 1.
 * layoutButtons runs on every paint and centres the buttons across the strip. pageChanged rebuilds
 * the buttons when the level count changes and resizes the corner header. Repaint, validate,
 * bounds and focus calls are routed by name through SheetFormulaUtil to the matching _T methods,
 * which call the Swing superclass.
 */
package app.outline.bar;

import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EButton;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;

import g.a4.n.event.OutlineEvent;
import g.a4.n.event.PageListener;
import app.sheet.menu.HeaderSelectionBar;
import app.sheet.view.SheetView;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public class GroupHead extends JComponent implements ActionListener,PageListener,SSAwtInvokeInterface
{

	private SheetView host;
	private EButton[] buttons = new EButton[8];
	private  OutlineModel model;
	private boolean vertical;
	/**
	 * Level count the buttons were last built for; pageChanged compares it with the model to
	 * decide whether to rebuild.
	 */
	private int count;

	public GroupHead(SheetView host, OutlineModel model, boolean vertical)
	{
		this.vertical = vertical;
		this.model = model;
		this.host = host;
		setLayout(null);
		createButtons();
		// Enabling these masks lets processMouseEvent see MOUSE_ENTERED even though no mouse
		// listener is registered.
		enableEvents(MouseEvent.MOUSE_EVENT_MASK);
		enableEvents(MouseEvent.MOUSE_MOTION_EVENT_MASK);
	}

	private void createButtons()
	{
		// Button side is shrunk only for zoom below 1; larger zooms keep the full margin. Example:
		// margin 16 at zoom 0.75 gives (int)(12 + 0.5) = 12, and the font size is scaled the same
		// way.
		int oneBtnsize = OutlineModel.DPI_MARGIN;
		Font ft = UIConstants.FONT;
		if(host != null)
		{
			float zoom = host.getZoom();
			if(zoom < 1f)
			{
				oneBtnsize = (int)(oneBtnsize*zoom + 0.5);
				ft = new Font(ft.getName(),ft.getStyle(),(int)(ft.getSize()*zoom + 0.5));
			}
		}
		count = model.getLevelCount();
		if(vertical)
		{
			for(int i = 0; i < count; i++ )
			{
				// Mirrored row strips label right to left: with count 3, indices 0, 1 and 2 read
				// 3, 2 and 1, matching level = count - i in actionPerformed.
				if(host.isMirrored())
				buttons[i] = new EButton(""+ (count - i));
				else
				buttons[i] = new EButton(""+ (i + 1));
				buttons[i].setFont(ft);
				// Row-strip buttons get provisional bounds here; column-strip buttons get theirs
				// only in layoutButtons, which needs the component width.
				buttons[i].setBounds(i*oneBtnsize+3, 4, oneBtnsize, oneBtnsize);
				buttons[i].addActionListener(this);
		        buttons[i].setDefaultCapable(false);
		        buttons[i].setFocusPainted(false);
		        buttons[i].setFocusable(false);
				add(buttons[i]);
			}
		}
		else
		{
			for(int i = 0; i < count; i++ )
			{
				buttons[i] = new EButton(""+ (i + 1));
				buttons[i].setFont(ft);
				buttons[i].addActionListener(this);
		        buttons[i].setDefaultCapable(false);
		        buttons[i].setFocusPainted(false);
		        buttons[i].setFocusable(false);
				add(buttons[i]);
			}
		}
	}

	public void rebuild()
	{
		// Children and action listeners are dropped before createButtons adds the new set.
		removeAll();
		for(int i = 7; i >=0; i-- )
		{
			if(buttons[i] == null)
				break;
			buttons[i].removeActionListener(this);
			buttons[i] = null;
		}
		createButtons();
		repaint();
	}

	public int getCount()
	{
		return count;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Clicks are ignored when there is no host or an instant bar is open.
		if(host == null || host.hasInstantBarOpen()) return;
		// 权限判断。
		if(host.getEditTarget().isEditingLocked() )
		{
			MessageBox.show("w11393");
			return;
		}
		Object source = e.getSource();
		int level = 0;
		// Maps the clicked button back to its level; level stays 0 if no button matches.
		for(int i = 7; i >= 0; i--)
		{
			if(source == buttons[i])
			{
				if(vertical && host.isMirrored())
				{
					level = count - i;
				}
				else
				{
					level = i + 1;
				}
				break;
			}
		}

		SpreadsheetView sheet = host.getSheet();
	    // Does nothing when the selection has more than one range.
	    if (sheet.getRanges().length > 1)
	      return;
		// Auto recalculation is turned off while levels change, and the flag read here is restored
		// in finally, even if the controller throws.
		boolean v = sheet.isAutoRecalc();
		sheet.getDocument().setAutoRecalc(false);
		OutlineController controller = (OutlineController)sheet.getActiveSheet().getOperations(20);
		if(controller == null) return;

		try{
			if(vertical)
			{
				controller.showRowLevel(host, sheet.getActionManager(), level);
			}
			else
			{
				controller.showColLevel(host, sheet.getActionManager(), level);
			}
		}finally{
			sheet.getDocument().setAutoRecalc(v);
		}
	}

	/**
	 * 重新布置内部的按钮位置。
	 */
	private void layoutButtons()
	{
		Font ft = UIConstants.FONT;
		int oneBtnsize = OutlineModel.DPI_MARGIN;
		if(host != null)
		{
			float zoom = host.getZoom();
			if(zoom < 1f)
			{
				oneBtnsize = (int)(oneBtnsize*zoom + 0.5);
				ft = new Font(ft.getName(),ft.getStyle(),(int)(ft.getSize()*zoom + 0.5));
			}
		}

		int width = getWidth();
		Rectangle rect;
		if(!vertical && width > 0)
		{
			// Centres the column of buttons horizontally: width 20 with size 13 gives x = (20 -
			// 13) / 2 = 3.
			int wid = (width - oneBtnsize)/2;
			for(int i = 0; i < count; i++ )
			{
				rect = new Rectangle(wid, i*oneBtnsize + 3,oneBtnsize,oneBtnsize);
				// Unchanged bounds are skipped so repeated paints do not reset bounds, font and
				// validation each time.
				if(rect.equals(buttons[i].getBounds()))
					continue;

				buttons[i].setBounds(rect);
				buttons[i].setFont(ft);
				buttons[i].validate();
			}
		}
		int height = getHeight();
		if(vertical && height > 0)
		{
			int hei = (height - oneBtnsize)/2;
			for(int i = 0; i < count; i++ )
			{
				rect = new Rectangle(i*oneBtnsize + 3,hei,oneBtnsize,oneBtnsize);
				if(rect.equals(buttons[i].getBounds()))
					continue;
				buttons[i].setBounds(rect);
				buttons[i].setFont(ft);
				buttons[i].validate();
			}
		}
	}

	@Override
	public void paintComponent(Graphics g)
	{
		// Layout is redone on each paint so resizes and zoom changes move the buttons before
		// drawing.
		layoutButtons();
		g.setColor(UIConstants.OBJECT_BACKCOLOR);
		g.fillRect(0, 0, getWidth(), getHeight());
		int width = getWidth() - 1;
		int height = getHeight() - 1;
		g.setColor(ActionTarget.text);
		// The row strip leaves its right edge open; the column strip leaves its bottom edge open.
		if(vertical)
		{
			g.drawLine(0,0,0,height);
			g.drawLine(0,0,width,0);
			g.drawLine(0,height,width,height);
		}
		else
		{

			g.drawLine(0,0,width,0);
			g.drawLine(0,0,0,height);
			g.drawLine(width,0,width,height);
		}
	}



	@Override
	public void pageChanged(OutlineEvent event)
	{
		if(host == null)
			return;
		if(count != model.getLevelCount())
		{
			rebuild();
		}
		if(count <=0)
			return;
		HeaderSelectionBar barhead = host.getCornerHeader();
		if(barhead == null)
			return;
		Point dim = barhead.getSize();
		// 为了美观，两端加了空格
		int size = count * OutlineModel.DPI_MARGIN + 6;
		if (vertical)
			dim.x = size;
		else
			dim.y = size;
		barhead.setSize(dim.x,dim.y);
	}

	@Override
	public void processMouseEvent(MouseEvent e)
	{
		super.processMouseEvent(e);
		if(e.getID() == MouseEvent.MOUSE_ENTERED)
		{
			// Entering the strip resets the host's cursor to the default one.
			host.setCursor(Cursor.getDefaultCursor());
		}
	}

	@Override
	public Cursor getCursor()
	{
		if(host == null)
			return super.getCursor();
		// Takes the cursor from the host's parent, falling back to the default lookup if there is
		// none.
		Component c = host.getParent();
		if(c == null)
			return super.getCursor();
		return c.getCursor();
	}

	/**
	 * Detaches from the model and drops the buttons, so this must be the last call on the
	 * component.
	 */
	public void dispose()
	{
		if(model != null)
			model.removeOutlineListener(this);
		model = null;
		buttons = null;
	}

	// 以下方法经由 SheetFormulaUtil 按名称转调对应的 _T 方法
	@Override
	public void repaint_T(long tm, int x, int y, int width, int height) {
		super.repaint(tm, x, y, width, height);
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		// Forwards asynchronously by method name to repaint_T, so renaming a _T method or changing
		// its parameter types breaks the lookup.
		SheetFormulaUtil.invokeMethodAsync(this, "repaint_T", new Class[] {
				long.class, int.class, int.class, int.class, int.class }, new Object[] { tm, x, y, width, height },
				true, -1, true);
	}

	@Override
	public void validate_T() {
		super.validate();
	}

	@Override
	public void validate() {
		SheetFormulaUtil.invokeMethodAsync(this, "validate_T", null, null, true, -1, true);
	}

	@Override
	public void revalidate_T() {
		super.revalidate();
	}

	@Override
	public void revalidate() {
		SheetFormulaUtil.invokeMethodAsync(this, "revalidate_T", null, null, true, -1, true);
	}

	@Override
	public void setBounds_T(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		SheetFormulaUtil.invokeMethodAsync(this, "setBounds_T", new Class[] { int.class, int.class, int.class,int.class }, new Object[] { x, y, width, height }, true, -1, true);
	}

	@Override
	public void requestFocus_T() {
		super.requestFocus();
	}

	@Override
	public void requestFocus() {
		SheetFormulaUtil.invokeMethodAsync(this, "requestFocus_T", null, null, true, -1, true);
	}

	@Override
	public boolean requestFocusInWindow_T() {
		return super.requestFocusInWindow();
	}

	@Override
	public boolean requestFocusInWindow() {
		// Uses the returning invokeMethod instead of the async form, because the caller needs the
		// boolean that the cast unboxes.
		return (Boolean) SheetFormulaUtil.invokeMethod(this, "requestFocusInWindow_T", null, null, true, -1, true);
	}

}
