/*
 * Shows a Swing Keymap's actions through the ActionMap interface, next to entries stored in this
 * map itself. keys() and size() add the keymap's bound actions, plus one slot for the shared
 * InputMapWrapper.DEFAULT_ACTION key when the keymap has a default action. get() resolves that key
 * to the keymap's default action, so strokes that InputMapWrapper maps to the sentinel reach it.
 */
package app.editor.input2;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.text.Keymap;

class ActionMapWrapper extends ActionMap {
   private Keymap keymap;

   ActionMapWrapper(Keymap keymap) {
      this.keymap = keymap;
   }

   @Override
   public Object[] keys() {
      Object[] ownKeys = super.keys();
      Action[] boundActions = this.keymap.getBoundActions();
      int ownCount = ownKeys == null ? 0 : ownKeys.length;
      int boundCount = boundActions == null ? 0 : boundActions.length;
      // The sentinel takes one extra slot at the end; for example 3 bound actions plus a default
      // give boundCount 4, copies indices 0 to 2 and puts the sentinel at index 3.
      int hasDefault = this.keymap.getDefaultAction() != null ? 1 : 0;
      if (hasDefault != 0) {
         ++boundCount;
      }

      if (ownCount == 0) {
         if (hasDefault == 0) {
            // Returns the keymap's array as is, which is null when the keymap reports none.
            return boundActions;
         }

         Object[] result = new Object[boundCount];
         // With only the default action there is nothing to copy, and boundActions may be null.
         if (boundCount > 1) {
            System.arraycopy(boundActions, 0, result, 0, boundCount - 1);
         }

         // the keymap's default action is listed under the shared sentinel key
         result[boundCount - 1] = InputMapWrapper.DEFAULT_ACTION;
         return result;
      } else if (boundCount == 0) {
         return ownKeys;
      } else {
         Object[] merged = new Object[ownCount + boundCount];
         System.arraycopy(ownKeys, 0, merged, 0, ownCount);
         if (hasDefault != 0) {
            if (boundCount > 1) {
               System.arraycopy(boundActions, 0, merged, ownCount, boundCount - 1);
            }

            merged[ownCount + boundCount - 1] = InputMapWrapper.DEFAULT_ACTION;
         } else {
            System.arraycopy(boundActions, 0, merged, ownCount, boundCount);
         }

         return merged;
      }
   }

   @Override
   public int size() {
      int count = 0;
      Action[] boundActions = this.keymap.getBoundActions();
      if (boundActions != null) {
         count = boundActions.length;
      }

      if (this.keymap.getDefaultAction() != null) {
         ++count;
      }

      return super.size() + count;
   }

   @Override
   public Action get(Object key) {
      Action action = super.get(key);
      if (action == null) {
         if (key == InputMapWrapper.DEFAULT_ACTION) {
            action = this.keymap.getDefaultAction();
         } else if (key instanceof Action) {
            action = (Action)key;
         }
      }

      return action;
   }
}
