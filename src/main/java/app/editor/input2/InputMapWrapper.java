package app.editor.input2;

import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.text.Keymap;

class InputMapWrapper extends InputMap {
   // sentinel key that stands for the keymap's default action
   static final Object DEFAULT_ACTION = new Object();
   private Keymap keymap;

   public InputMapWrapper(Keymap keymap) {
      this.keymap = keymap;
   }

   @Override
   public KeyStroke[] keys() {
      KeyStroke[] ownStrokes = super.keys();
      KeyStroke[] boundStrokes = this.keymap.getBoundKeyStrokes();
      int ownCount = ownStrokes == null ? 0 : ownStrokes.length;
      int boundCount = boundStrokes == null ? 0 : boundStrokes.length;
      if (ownCount == 0) {
         // Returns the keymap's array as is, which is null when the keymap reports none.
         return boundStrokes;
      } else if (boundCount == 0) {
         return ownStrokes;
      } else {
         KeyStroke[] merged = new KeyStroke[ownCount + boundCount];
         System.arraycopy(ownStrokes, 0, merged, 0, ownCount);
         System.arraycopy(boundStrokes, 0, merged, ownCount, boundCount);
         return merged;
      }
   }

   @Override
   public Object get(KeyStroke stroke) {
      Object action = this.keymap.getAction(stroke);
      if (action == null) action = super.get(stroke);
      if (action == null && stroke.getKeyChar() != '\uffff' && this.keymap.getDefaultAction() != null && (stroke.getModifiers() & 10) == 0) {
         action = DEFAULT_ACTION;
      }

      return action;
   }
}
