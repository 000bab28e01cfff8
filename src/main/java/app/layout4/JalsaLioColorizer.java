package app.layout4;

import emo.interfaces.graphics.ISolidObject;

import app.jalsalio.style.ColorPalette;

import java.awt.Color;

/**
 * Colours the direct children of a JalsaLio leader from the palette of a colour type.
 */
public class JalsaLioColorizer
{
  /**
   * Fills each direct child of the leader with the palette colour of its position among the
   * children. Colour types are stored one-based and the palette takes them zero-based; type 0
   * (no colour type) leaves the children as they are.
   */
  public static void applyColorType(ISolidObject leader, int colorType)
  {
	ISolidObject[] children = leader.getDirectChild();
	if (children == null || colorType < 1) return;

	for (int i = 0; i < children.length; i++)
	{
	  ISolidObject child = children[i];
	  Color fill = ColorPalette.pickColor(colorType - 1, i, children.length);
	  child.setFillAttLib(child.getFillInfo().setBackground(child.getShareAttLib(), child.getFillAttRow(), child.getFillAttLib(), fill));
	}
  }
}
