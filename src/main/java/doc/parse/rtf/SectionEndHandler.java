/*
 * Handles one section-ending token by applying attributes created from currentValue and then
 * finishing the section; every other token goes to TokenHandler.
 */
package doc.parse.rtf;

class SectionEndHandler extends TokenHandler {
   final DocState owner;

   public SectionEndHandler(DocState owner, DocState state) {
      super(state);
      this.owner = owner;
   }

   @Override
   public boolean handleToken(int token) {
      if (token == 3526211) {
         this.owner.applyAttrs(this.owner.currentValue.create());
         this.owner.finishSection();
         return true;
      } else {
         return super.handleToken(token);
      }
   }
}
