/*
 * Holds eighteen menu actions starting at id 0x7000. getAction returns null outside that range and
 * creates an entry only for a negative id, whose low 16 bits select the slot.
 */
package app.pdf.view;

import emo.ebeans.EAction;
import emo.system.ActionCommand;
import emo.system.ActionManager;
import emo.system.AppContext2;

public class PdfMenuActionSet extends ActionManager {
   public PdfMenuActionSet(AppContext2 owner) {
      super(owner, 18, 0);
      this.baseIndex = 28672;
   }

   @Override
   public EAction getAction(int id) {
      int n2 = (char) id - '\u7000';
      if(n2 >= 0 && n2 < 18) {
         EAction action = this.actions[n2];
         if(action == null && id < 0) {
            this.actions[n2] = new ActionCommand(this.owner, (char)id, -134217728, this.defaultStatus[n2]);
         }

         return this.actions[n2];
      } else {
         return null;
      }
   }
}
