/*
 * Button painted by ColorButtonUI. Its foreground is white when whiteText is on; otherwise it is
 * any explicitly set colour, or else C2019_FONT for a plain button and white for a default or
 * focused one.
 */
package app.filter.dialog;

import emo.ebeans.EButton;
import emo.ebeans.UIConstants;

import java.awt.Color;

import javax.swing.Icon;

public class ToggleIconButton extends EButton{
	private boolean flat;

	
	private boolean whiteText = false;
	
	public ToggleIconButton(boolean flat,Icon icon){
		super(icon);
		this.flat=flat;
	}
	public ToggleIconButton(String text){
		super(text);
	}

	@Override
	public void updateUI() {
		// Installing the custom UI here keeps it in place whenever Swing refreshes the look and
		// feel.
		setUI(new ColorButtonUI());
	}

	public boolean getFlat() {
		return flat;
	}
	
	@Override
	public Color getForeground() {
		
		if (whiteText) {
			return Color.white;
		}
		if (isForegroundSet()) {
			return super.getForeground();
		} else {
			return !isDefaultButton() && !hasFocus() ? UIConstants.C2019_FONT
					: Color.white;
		}
	}

	/**
	 * 标题文本色是否为白色
	 */
	public boolean getWhiteText() {
		return whiteText;
	}

	public void setWhiteText(boolean whiteText) {
		this.whiteText = whiteText;
	}

	
	
}
