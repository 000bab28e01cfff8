/*
 * Paints a symbol string as a Swing icon for menu items and toolbar buttons. The symbol is drawn
 * in a composite font built from the stored font name or, when that name is empty, from the UI
 * font scheme. The constructor fixes the font once. paintIcon fills a highlight for selected menu
 * items, then centers the key using that font's metrics. RecentFilesMenu supplies the icon sizes.
 */
package app.symbol;

import game.commonkit.ColorUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.ButtonModel;
import javax.swing.Icon;

public class LabelIcon extends EPanel implements Icon {
	private boolean big;
	private AppContext2 context;
	private String key;
	private String value;
    private CompositeFont font;
	/**
	 * Overwritten in the constructor with 20 or 12, DPI-adjusted, depending on the context's
	 * large-font flag.
	 */
	private int fontSize = UIConstants.DPIAdjust(20);
	public LabelIcon(String key, String value, AppContext2 context, boolean big) {
        this.key = key;
		this.value = value;
		this.context = context;
		this.big = big;
		fontSize = context.largeFont?UIConstants.DPIAdjust(20):UIConstants.DPIAdjust(12);
        // A null or empty value means no font name was stored, so the first two font-scheme
        // entries are used instead.
        if(value == null || value.length() < 1){
            String fontNm =UIConstants.FONT_SCHEME[0];
            font = FontCache.createCompositeFont(fontNm, fontNm, fontNm,
                                                 UIConstants.FONT_SCHEME[1], Font.PLAIN, fontSize);
        }else{
            font = FontCache.createCompositeFont(value, value, value, value, Font.PLAIN, fontSize);
        }

	}

	/**
	 * Big icons report the narrow width (35, DPI-adjusted) and all others the wide one (45).
	 */
	public int getIconWidth() {
		if(!big) {
			return RecentFilesMenu.wideIconWidth;
		} else {
			return RecentFilesMenu.narrowIconWidth;
		}
	}

	public int getIconHeight() {
		return RecentFilesMenu.iconHeight;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		ButtonModel model = null;
		if(c instanceof EMenuItem) {
			EMenuItem mi = (EMenuItem)c;
			model = mi.getModel();
			// Only a selected item gets a fill: the rollover color while armed, white otherwise.
			// The fill covers the whole component from its origin, not from the x, y passed in.
			if(model.isSelected()) {
				if(model.isArmed()) {
					g.setColor(ColorUtil.getSchemeColor(PaintGraphics.rolloverScheme));
				} else {
					g.setColor(Color.WHITE);
				}
				g.fillRect(0, 0, c.getWidth(), c.getHeight());
			}
			if(!mi.isEnabled()) {
				g.setColor(Color.GRAY);
			}
		}
        // After clear the key is null, so only the highlight is painted.
        if(key != null && key.length() > 0){
            int left = UIConstants.DPIAdjust(3);
			int height = context.largeFont?UIConstants.DPIAdjust(22):UIConstants.DPIAdjust(16);

			// Below 1.3 zoom the fallback baseline is 16, whatever the large-font setting.
			if(UIConstants.DPIZoom < 1.3) {
				height = UIConstants.DPIAdjust(16);
			}

			int descend = 0;
            FontConfig attr = FontConfig.fromGraphics((Graphics2D)g);
            attr.setRenderMode((byte)0);
            // With a font, centering replaces the fallback position. For a 45-wide, 30-high item,
            // a key 15 wide and a font height of 16 give left 15 and baseline 23.
            if(font != null){
                attr.setFont(font);
                FontMetrics fm = getFontMetrics(font);
                int chw = fm.stringWidth(key);
                left = (c.getWidth()-chw)/2;
                height = (c.getHeight() + fm.getHeight())/2;
            }
            SymbolConfig.drawSymbol(attr,key,left,height);
        }
	}

	public String getValue() {
		return value;
	}

    public String getKey(){
        return key;
    }

	public void clear() {
		value = null;
		key = null;

	}

}
