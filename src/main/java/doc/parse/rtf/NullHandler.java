/*
 * Swallows every parser callback: text and group events do nothing, and onToken and onNumber
 * always return true.
 */
package doc.parse.rtf;

class NullHandler implements ParseHandler {
   final DocState owner;

   NullHandler(DocState owner) {
      this.owner = owner;
   }

   @Override
   public void onText(String text) {
   }

   @Override
   public boolean onToken(int token) {
      return true;
   }

   @Override
   public boolean onNumber(int token, int value) {
      return true;
   }

   @Override
   public void onBeginGroup() {
   }

   @Override
   public void onEndGroup() {
   }

   @Override
   public void onEndElement() {
   }

   @Override
   public boolean isNested() {
      return false;
   }

   @Override
   public void onReset() {
   }
}
