/*
 * Callbacks for text, control tokens, numeric parameters, group bounds, element end and reset.
 */
package doc.parse.rtf;

interface ParseHandler {
   void onText(String text);

   boolean onToken(int code);

   boolean onNumber(int code, int paramValue);

   void onBeginGroup();

   void onEndGroup();

   void onEndElement();

   void onReset();

   boolean isNested();
}
