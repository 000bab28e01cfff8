/*
 * Icon button with a white background whose getBorder always returns null, so Swing paints no
 * border for it.
 */
package app.dropdown;

import emo.ebeans.EIconButton;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.border.Border;

class WhiteIconButton extends EIconButton {
   WhiteIconButton(Icon icon) {
      super(icon);
      this.setBackground(Color.white);
   }

   public Border getBorder() {
      return null;
   }
}
