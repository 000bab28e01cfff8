/*
 * Adds or removes style codes in owner.charSet from semicolon-separated names. A preceding numeric
 * parameter can turn the next name into a removal, and when a group opens with the active flag
 * set, the whole range 0..count-1 is added.
 */
package doc.parse.rtf;

import emo.uof.handlers.NameUtils;

class CodeListHandler implements ParseHandler {
   /**
    * When false, the next completed name removes its code instead of adding it; the flag goes back
    * to true after every name.
    */
   private boolean pendingFlag;
   private boolean activeFlag;
   private int count;
   private StringBuffer buffer;
   final DocState owner;

   public CodeListHandler(DocState owner) {
      this.owner = owner;
      this.pendingFlag = true;
      this.buffer = new StringBuffer();
   }

   @Override
   public void onText(String text) {
      int semi = text.indexOf(";");

      // Text may arrive in pieces: for 'A;B', A is processed and B stays in the buffer until a
      // later ';' completes it.
      while (semi > -1) {
         if (semi > 0) {
            this.buffer.append(text.substring(0, semi));
         }

         if (this.buffer.length() > 0) {
            String name = this.buffer.toString();
            int code = NameUtils.builtInStyleIndex(name.hashCode(), true);
            // If the first lookup gives 4094, a second lookup runs with false; only codes 0 to
            // 4093 change charSet.
            if (code == 4094) {
               code = NameUtils.builtInStyleIndex(name.hashCode(), false);
            }

            if (code >= 0 && code < 4094) {
               if (this.pendingFlag) {
                  if (!this.owner.charSet.contains(code)) {
                     this.owner.charSet.add(code);
                  }
               } else {
                  this.owner.charSet.remove(code);
               }
            }
         }

         text = text.substring(semi + 1);
         semi = text.indexOf(";");
         this.buffer = new StringBuffer();
         this.pendingFlag = true;
      }

      if (text.length() > 0) {
         this.buffer.append(text);
      }
   }

   @Override
   public void onEndElement() {
   }

   @Override
   public void onReset() {
      this.buffer = null;
   }

   @Override
   public boolean onNumber(int i, int value) {
      if (i == -1618258681) {
         this.pendingFlag = value != 0;
      } else if (i == 1463631262) {
         this.activeFlag = value != 0;
      } else if (i == -1413056455) {
         this.count = value;
      }

      return true;
   }

   @Override
   public boolean onToken(int i) {
      return true;
   }

   @Override
   public void onBeginGroup() {
      if (this.activeFlag) {
         for (int i = 0; i < this.count; ++i) {
            this.owner.charSet.add(i);
         }
      }
   }

   @Override
   public void onEndGroup() {
   }

   @Override
   public boolean isNested() {
      return false;
   }
}
