/*
 * At element end, flushes the owner's header/footer list chosen by hfType and returns the owner to
 * state 0.
 */
package doc.parse.rtf;

import java.util.Vector;

class HeaderFooterHandler extends TokenHandler {
   final DocState owner;

   public HeaderFooterHandler(DocState owner, DocState state) {
      super(state);
      this.owner = owner;
      // The six lists are created together, so checking hfList2 covers all of them.
      if (owner.hfList2 == null) {
         owner.hfList2 = new Vector();
         owner.hfList3 = new Vector();
         owner.hfList4 = new Vector();
         owner.hfList5 = new Vector();
         owner.hfList6 = new Vector();
         owner.hfList7 = new Vector();
      }
   }

   @Override
   public void endElement() {
      // 0 flushes hfList3, 1 flushes hfList4, 2 flushes hfList2, 3 flushes hfList6, 4 flushes
      // hfList7 and 5 flushes hfList5. Any other hfType flushes nothing, but the state is still
      // reset.
      if (this.owner.hfType == 2) {
         this.owner.flushList(this.owner.hfList2);
      } else if (this.owner.hfType == 1) {
         this.owner.flushList(this.owner.hfList4);
      } else if (this.owner.hfType == 0) {
         this.owner.flushList(this.owner.hfList3);
      } else if (this.owner.hfType == 5) {
         this.owner.flushList(this.owner.hfList5);
      } else if (this.owner.hfType == 4) {
         this.owner.flushList(this.owner.hfList7);
      } else if (this.owner.hfType == 3) {
         this.owner.flushList(this.owner.hfList6);
      }

      this.owner.setState(0);
   }
}
