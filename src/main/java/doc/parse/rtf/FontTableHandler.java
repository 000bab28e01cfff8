/*
 * Builds font-table entries: text and tokens fill fields for one font at a time. Each font is
 * committed when the next font number arrives or the element ends. Committing maps the font number
 * to its name in owner.fontIndexNames, and adds a FontFileInfo to owner.fontEntries the first time
 * that name is seen. Flags route text to the alternate name or the panose bytes; each flag is set
 * by a token and cleared when the group depth returns to the depth recorded then.
 */
package doc.parse.rtf;

import emo.commonkit.font.FontFileInfo;
import emo.commonkit.font.FontUtils;

import java.util.Vector;

class FontTableHandler implements ParseHandler {
   /**
    * -2 means no font number has been read yet; such a pending font is discarded on commit.
    */
   private int fontIndex;
   private byte fontFamily;
   private byte fontCharset;
   private String fontName;
   private boolean inNameFlag;
   private int nameToken;
   private String altName;
   private boolean inPanose;
   private int panoseToken;
   private byte[] panoseBytes;
   private int panoseLength;
   /**
    * Names already found after suffix stripping; they are checked before FontUtils.knownFamilies.
    */
   private Vector knownFonts;
   final DocState owner;

   FontTableHandler(DocState owner) {
      this.owner = owner;
      this.fontIndex = -2;
      this.fontName = "";
      this.altName = "";
      this.panoseBytes = new byte[10];
      this.knownFonts = new Vector();
   }

   @Override
   public void onText(String text) {
      if (this.inNameFlag) {
         this.altName = this.altName + text;
      } else if (this.inPanose) {
         // Two characters make one byte, the first giving the high four bits; for example, '0A1B'
         // gives 0x0A and 0x1B. An odd trailing character is ignored, and at most 10 bytes are
         // stored.
         int len = text.length() / 2;

         for (int i = 0; i < len && this.panoseLength != 10; ++i) {
            this.panoseBytes[this.panoseLength++] = (byte) (this.owner.parseHexDigit(text.charAt(i * 2)) << 4
                  | this.owner.parseHexDigit(text.charAt(i * 2 + 1)));
         }
      } else {
         this.fontName = this.fontName + text;
      }
   }

   private void flushFont() {
      // Only the part before the first ';' is the name.
      int sepIndex = this.fontName.indexOf(";");
      if (sepIndex >= 0) {
         this.fontName = this.fontName.substring(0, sepIndex);
      }

      this.fontName = this.fontName.trim();
      if (this.fontIndex > -2 && this.fontName.length() > 0) {
         // The name drops its charset suffix only if the stripped form is already known here or in
         // FontUtils.knownFamilies; otherwise the full name stays.
         String stripped = this.stripSuffix(this.fontName);
         if (this.knownFonts.contains(stripped)) {
            this.fontName = stripped;
         } else if (FontUtils.knownFamilies.contains(stripped)) {
            this.fontName = stripped;
            this.knownFonts.addElement(stripped);
         }

         // An empty alternate name falls back to the font name; a given one goes through
         // owner.resolveAlt.
         if (this.altName.length() == 0) {
            this.altName = this.fontName;
         } else {
            this.altName = this.owner.resolveAlt(this.altName);
         }

         this.owner.fontIndexNames.put(this.fontIndex, this.fontName);
         // The index-to-name map is updated for every committed font, but an entry is created only
         // for a new name, and that marks the table dirty.
         if (!this.owner.fontEntries.containsKey(this.fontName)) {
            this.owner.fontTableDirty = true;
            this.owner.fontEntries.put(this.fontName, new FontFileInfo(this.panoseBytes, this.fontName, this.fontFamily,
                  this.altName, new byte[]{this.fontCharset}));
         }
      }

      // The state for one font is reset even when nothing was committed, with a new panose array
      // rather than clearing the one just passed to FontFileInfo.
      this.fontIndex = -2;
      this.fontFamily = 0;
      this.fontCharset = 0;
      this.fontName = "";
      this.altName = "";
      this.panoseBytes = new byte[10];
      this.panoseLength = 0;
   }

   private String stripSuffix(String name) {
      try {
         int count = EncodingTables.charsetSuffixes.length;

         // Only the first matching suffix is removed; if an exception occurs, the name is returned
         // as modified so far.
         for (int i = 0; i < count; ++i) {
            if (name.endsWith(EncodingTables.charsetSuffixes[i])) {
               name = name
                     .substring(0, name.length() - EncodingTables.charsetSuffixes[i].length())
                     .trim();
               break;
            }
         }
      } catch (Exception ignored) {
      }

      return name;
   }

   @Override
   public boolean onToken(int token) {
      if (token == -995533500) {
         this.inPanose = true;
         this.panoseToken = this.owner.groupDepth;
         return true;
      } else if (token == 3135363) {
         this.inNameFlag = true;
         this.nameToken = this.owner.groupDepth;
         return true;
      } else if (token == -680925685) {
         this.owner.inFontTable = true;
         return true;
      } else if (token == -1266097833) {
         this.fontFamily = 1;
         return true;
      } else if (token == 3147755) {
         this.fontFamily = 0;
         return true;
      } else if (token == -1264939265) {
         this.fontFamily = 2;
         return true;
      } else if (token == -737736955) {
         this.fontFamily = 3;
         return true;
      } else if (token == -576623439) {
         this.fontFamily = 4;
         return true;
      } else if (token == -1279334209) {
         this.fontFamily = 5;
         return true;
      } else {
         return this.owner.handleFlag("f");
      }
   }

   @Override
   public boolean onNumber(int token, int value) {
      // A new font number first commits the previous font. It then records the owner's default
      // code for the new number, until a charset value replaces it.
      if (token == 102) {
         this.flushFont();
         this.fontIndex = value;
         this.owner.fontIndexValues.put(this.fontIndex, this.owner.fontCodeDefault);
         return true;
      } else if (token == -1882897882) {
         this.fontCharset = (byte) value;
         this.owner.setFontFamily(value);
         this.owner.fontIndexValues.put(this.fontIndex, value);
         return true;
      } else {
         return this.owner.handleFlag("f");
      }
   }

   @Override
   public void onBeginGroup() {
   }

   @Override
   public void onEndGroup() {
      if (this.inNameFlag && this.owner.groupDepth == this.nameToken) {
         this.inNameFlag = false;
      }

      if (this.inPanose && this.owner.groupDepth == this.panoseToken) {
         this.inPanose = false;
      }

      // isNested() is false here, so every group end clears owner.inFontTable.
      this.owner.inFontTable = this.isNested();
   }

   @Override
   public void onEndElement() {
      this.flushFont();
   }

   @Override
   public void onReset() {
      this.fontName = null;
      this.altName = null;
      this.panoseBytes = null;
      if (this.knownFonts != null) {
         this.knownFonts.clear();
         this.knownFonts = null;
      }
   }

   @Override
   public boolean isNested() {
      return false;
   }
}
