/*
 * A menu item that paints its own icon and label and, when an action comes from an EMenuItem,
 * applies that item's order as a page setup choice for the active editor. actionPerformed passes
 * the source's order to applyOption. applyOption loads the current range into a new
 * PageSetupPanel, writes a paper id and two dimensions from the panel's range table into its
 * settings, targets one range, and hands the result to the editor's service. The mouse callbacks
 * do nothing, and release drops the context and the icon.
 */
package app.ui.menu;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.PageSetupPanel;
import app.about.TypedValueStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.Icon;

public class LayoutMenuItem extends EMenuItem implements ActionListener, MouseListener  {

	private AppContext2 context;
	private Icon icon;
	private String label;
	
	/**
	 * src goes to the superclass and is also cast to Icon, so it must be an Icon or null, or a
	 * ClassCastException is thrown; para becomes the painted label.
	 */
	public LayoutMenuItem(AppContext2 context, String str, Object src, final String para, int mask, int type) {
		super(str, src, mask, type);
		this.context = context;
		icon = (Icon) src;
		this.label = para;
		exFlag = 0x800000;
		setPreferredSize(UIConstants.DPIAdjust(204),  UIConstants.DPIAdjust(30));
	}

	@Override
	public void mouseClicked(MouseEvent arg0) {

	}

	@Override
	public void mouseEntered(MouseEvent arg0) {

	}

	@Override
	public void mouseExited(MouseEvent arg0) {

	}

	@Override
	public void mousePressed(MouseEvent arg0) {

	}

	@Override
	public void mouseReleased(MouseEvent arg0) {

	}

	@Override
	public void actionPerformed(ActionEvent e) {


		Object obj = e.getSource();
		if(obj instanceof EMenuItem) {
			applyOption(((EMenuItem)obj).order);
		}
		
	}
	
	/**
	 * opt indexes rows of getRangeValues, so it must be inside that array's bounds or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public void applyOption(int opt) {
		
		TextEditor editor = EditorHelper.getActiveEditor(context);
		PageSetupPanel pageSetupPanel = new PageSetupPanel(editor, null);
		
		pageSetupPanel.loadCurrentRange();
		
		TypedValueStore settings = pageSetupPanel.getSettings();
		
		Vector docList = new Vector();
		// onEvent runs before getRangeValues, so the table is read after that event; keep this
		// order.
		pageSetupPanel.onEvent(settings, -1, 1);
		double[][] rangeValue = pageSetupPanel.getRangeValues();

		// The check compares the stored 257 value with the raw index opt, not with
		// toPaperId(opt).
		if(settings.getInt(257) == opt) {
			return;
		}
		settings.setBoolean(2, true);
		
		settings.setInt(257, pageSetupPanel.toPaperId(opt));
		
		// When key 285 holds 0, the two columns of row opt go to keys 512 and 513 in reverse
		// order. Example: row {a, b} gives 512 = b and 513 = a; any other value gives 512 = a and
		// 513 = b.
		if(settings.getInt(285) == 0) {
			//交换纸张长宽值
			settings.setDouble(512, rangeValue[opt][1]);
			settings.setDouble(513, rangeValue[opt][0]);
		} else {
			//不交换纸张长宽值
			settings.setDouble(512, rangeValue[opt][0]);
			settings.setDouble(513, rangeValue[opt][1]);
		}
		
		// toPaperId is applied a second time, this time to the value already mapped; any
		// change here has to keep both mappings.
		settings.setInt(257, pageSetupPanel.toPaperId(settings.getInt(257)));
		
		//设置页面设置的目标文档范围
		String[] ranges = new String[1];
		ranges[0] = "\u6240\u9009\u8282";
		settings.setInt(266, 0);
		settings.setObject(777, ranges);


		// A true flag at key 10 of the returned store ends the method before anything reaches the
		// editor service.
		TypedValueStore var = pageSetupPanel.applyRangeSettings(settings);
		boolean result = var.getBoolean(10);
		if(result) {
			return;
		}
		
		// docList always holds exactly one store, the one returned above.
		docList.add(var);
		
		editor.getService().applyChanges(editor, docList);
		
	}
	
	@Override
    protected void paintBackground(Graphics g) {

        UI2019 ui2019 = UI2019.get(g, true);
        int w = getWidth();
        int h = getHeight();

        Color borderColor;
        Color bodyColor;
        // The cell is filled with the border colour when bits 1 and 2 are both set, when bit 8 is
        // set, or when bit 2 is set without bit 64. Example: masks = 2 is filled, and masks = 66
        // stays white.
        if ((((masks & 3) == 3) || (masks & 8) != 0)) {
            bodyColor = UIConstants.C2019_BUTTON_NORMAL_BORDER;
            borderColor = UIConstants.C2019_BUTTON_NORMAL_BORDER;
        } else {
            if((masks & (64 + 2)) == 2) {
                bodyColor = UIConstants.C2019_BUTTON_NORMAL_BORDER;
                borderColor = UIConstants.C2019_BUTTON_NORMAL_BORDER;
            } else {
                bodyColor = Color.WHITE;
                borderColor = Color.WHITE;
            }
        }
        ui2019.rect(0, 0, w, h, 0, 0, bodyColor, 0);
        ui2019.rect(0, 0, w, h, 0, 0, borderColor, UIConstants.DPIAdjust(1.0F));

        int hGap = UIConstants.DPIAdjust(10);
        int vGap = UIConstants.DPIAdjust(10);

        if(!isEnabled()) {
            setForeground(Color.GRAY);
        } else {
            setForeground(Color.BLACK);
        }

        // With an icon, hGap becomes the icon's width, so the label starts ten scaled units after
        // the icon. When the item is selected, a rectangle is drawn behind the icon.
        if(null!=icon){
        	hGap=icon.getIconWidth();
        	int height =icon.getIconHeight();
        	
        	if(isSelected())ui2019.rect(3, h/2-height/2-2, hGap+2, height+3, 0, 0, UIConstants.C2019_BUTTON_NORMAL_BORDER,0);
        	
            icon.paintIcon(this, g, UIConstants.DPIAdjust(4), h / 2 - height / 2);
        }


        if (label != null) {
            int pX = hGap + UIConstants.DPIAdjust(10);//文字左边距离父组件
            int pY = h / 4;
            EBeanUtilities.paintText(g, label, pX, pY, UIConstants.TITLE_FONT, 0);
        }
        // The superclass background is painted last, after the fill, the icon and the label.
        super.paintBackground(g);
    }
	
	public void release() {
		context = null;
		icon = null;
	}
	
}
