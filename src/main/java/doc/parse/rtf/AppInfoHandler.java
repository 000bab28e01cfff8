/*
 * Detects from application-info text whether the producing word processor's major version is above
 * 9, and if so sets owner.isWordNewer; every other parser callback is ignored.
 */
package doc.parse.rtf;

import app.numfmt.NumberParser;

class AppInfoHandler implements ParseHandler {
   final DocState owner;

   AppInfoHandler(DocState owner) {
      this.owner = owner;
   }

   @Override
   public void onText(String text) {
      // Example: the prefix, a space and '11.0' gives '11.0' after substring(15) and '11' after
      // the cut at the dot; 11 is above 9, so the flag is set. Text that does not parse yields 0,
      // which leaves the flag alone.
      if (text.length() > 15 && text.startsWith("Microsoft Word")) {
         text = text.substring(15).trim();
         int dot = text.indexOf(".");
         if (dot > 0) {
            text = text.substring(0, dot);
         }

         int version = NumberParser.parseInt(text, 0);
         if (version > 9) {
            this.owner.isWordNewer = true;
         }
      }
   }

   @Override
   public boolean onToken(int token) {
      return false;
   }

   @Override
   public boolean onNumber(int token, int value) {
      return false;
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
