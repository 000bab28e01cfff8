/*
 * Pairs a key stroke with an integer command id; both fields are public and can be changed.
 */
package app.editor.input2;

import javax.swing.KeyStroke;

public class KeyBinding {
   public KeyStroke stroke;
   public int commandId;

   public KeyBinding(KeyStroke stroke, int commandId) {
      this.stroke = stroke;
      this.commandId = commandId;
   }
}
