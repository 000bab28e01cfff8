/*
 * Collects document summary properties and the creation, modification and print times, then writes
 * them to owner7.document when the element ends. Each token picks a destination: text tokens open
 * a fresh buffer that later text fills, and date tokens start a fresh Calendar that later numeric
 * tokens fill. Tokens and text this class does not handle go to SectionEndHandler.
 */
package doc.parse.rtf;

import game.commonkit.ColorUtil;
import app.settings.DocumentPropertyUtils;

import java.util.Calendar;

class DocPropsHandler extends SectionEndHandler {
   /**
    * The buffer now receiving text. Each property field below aliases the buffer that was active
    * for it, and null sends text to the superclass.
    */
   private StringBuffer buffer;
   private StringBuffer authorBuffer;
   private StringBuffer titleBuffer;
   private StringBuffer subjectBuffer;
   private StringBuffer keywordsBuffer;
   private StringBuffer commentsBuffer;
   private StringBuffer templateBuffer;
   private StringBuffer lastAuthorBuffer;
   private StringBuffer revisionBuffer;
   private StringBuffer appBuffer;
   private Calendar createdCal;
   private Calendar modifiedCal;
   private Calendar printedCal;
   /**
    * The calendar now receiving date numbers. Before any date token it is an instance tied to none
    * of the three date fields.
    */
   private Calendar calendar = Calendar.getInstance();
   private StringBuffer languageBuffer;
   final DocState owner7;

   public DocPropsHandler(DocState owner, DocState state) {
      super(owner, state);
      this.owner7 = owner;
   }

   @Override
   public void handleText(String text) {
      // Empty text is dropped whether or not a buffer is active.
      if (text.length() > 0) {
         if (this.buffer != null) {
            this.buffer.append(text);
         } else {
            super.handleText(text);
         }
      }
   }

   @Override
   public boolean handleNumber(int token, int value) {
      // The field numbers are Calendar constants: 1 YEAR, 2 MONTH, 5 DAY_OF_MONTH, 11 HOUR_OF_DAY,
      // 12 MINUTE and 13 SECOND. MONTH counts from zero, so a parsed 7 is stored as 6.
      if (token == 3865) {
         this.calendar.set(1, value);
      } else if (token == 3490) {
         this.calendar.set(2, value - 1);
      } else if (token == 3221) {
         this.calendar.set(5, value);
      } else if (token == 3338) {
         this.calendar.set(11, value);
      } else if (token == 108114) {
         this.calendar.set(12, value);
      } else if (token == 113745) {
         this.calendar.set(13, value);
      } else if (token != 351608024 && token != -1307719296) {
         return super.handleNumber(token, value);
      }

      return true;
   }

   @Override
   public boolean handleToken(int token) {
      // Each text property gets a new buffer, so a repeated token throws away the earlier text for
      // that property.
      if (token == -1406328437) {
         this.buffer = new StringBuffer();
         this.authorBuffer = this.buffer;
         return true;
      } else if (token == 110371416) {
         this.buffer = new StringBuffer();
         this.titleBuffer = this.buffer;
         return true;
      } else if (token == 950484093) {
         this.buffer = new StringBuffer();
         this.subjectBuffer = this.buffer;
         return true;
      } else if (token == -1867885268) {
         this.buffer = new StringBuffer();
         this.keywordsBuffer = this.buffer;
         return true;
      } else if (token == 835260333) {
         this.buffer = new StringBuffer();
         this.commentsBuffer = this.buffer;
         return true;
      } else if (token == 50511102) {
         this.buffer = new StringBuffer();
         this.templateBuffer = this.buffer;
         return true;
      } else if (token == 523149226) {
         this.buffer = new StringBuffer();
         this.lastAuthorBuffer = this.buffer;
         return true;
      } else if (token == 1828378692) {
         this.buffer = new StringBuffer();
         this.revisionBuffer = this.buffer;
         return true;
      } else if (token == -500553564) {
         this.buffer = new StringBuffer();
         this.appBuffer = this.buffer;
         return true;
      } else if (token == 567653929) {
         this.buffer = new StringBuffer();
         this.languageBuffer = this.buffer;
         return true;
      } else if (token != 950398559 && token != 1216985755) {
         if (token != 1028554605 && token != 1586485005) {
            // Date tokens clear the text buffer and start a Calendar at the current time. Fields
            // not set later, such as milliseconds, keep the values from that time.
            if (token == -934338283) {
               this.buffer = null;
               this.calendar = Calendar.getInstance();
               this.modifiedCal = this.calendar;
               return true;
            } else if (token == -314718063) {
               this.buffer = null;
               this.calendar = Calendar.getInstance();
               this.printedCal = this.calendar;
               return true;
            } else {
               return super.handleToken(token);
            }
         } else {
            this.buffer = null;
            this.calendar = Calendar.getInstance();
            this.createdCal = this.calendar;
            return true;
         }
      } else {
         this.buffer = new StringBuffer();
         return true;
      }
   }

   @Override
   public void endElement() {
      String value;
      // Only non-empty values are written; properties that were never collected are not touched by
      // this method.
      if (this.authorBuffer != null && this.authorBuffer.length() > 0) {
         value = this.authorBuffer.toString();
         DocumentPropertyUtils.setAuthor(this.owner7.document, value);
      }

      if (this.titleBuffer != null && this.titleBuffer.length() > 0) {
         value = this.titleBuffer.toString();
         DocumentPropertyUtils.setTitle(this.owner7.document, value);
      }

      if (this.subjectBuffer != null && this.subjectBuffer.length() > 0) {
         value = this.subjectBuffer.toString();
         DocumentPropertyUtils.setSubject(this.owner7.document, value);
      }

      if (this.keywordsBuffer != null && this.keywordsBuffer.length() > 0) {
         value = this.keywordsBuffer.toString();
         DocumentPropertyUtils.setKeywords(this.owner7.document, value);
      }

      if (this.commentsBuffer != null && this.commentsBuffer.length() > 0) {
         value = this.commentsBuffer.toString();
         DocumentPropertyUtils.setComments(this.owner7.document, value);
      }

      if (this.templateBuffer != null && this.templateBuffer.length() > 0) {
         value = this.templateBuffer.toString();
         DocumentPropertyUtils.setTemplate(this.owner7.document, value);
      }

      if (this.lastAuthorBuffer != null && this.lastAuthorBuffer.length() > 0) {
         value = this.lastAuthorBuffer.toString();
         DocumentPropertyUtils.setLastAuthor(this.owner7.document, value);
      }

      if (this.revisionBuffer != null && this.revisionBuffer.length() > 0) {
         value = this.revisionBuffer.toString();
         DocumentPropertyUtils.setRevision(this.owner7.document, value);
      }

      if (this.appBuffer != null && this.appBuffer.length() > 0) {
         value = this.appBuffer.toString();
         DocumentPropertyUtils.setApplication(this.owner7.document, value);
      }

      // Creation and modification times fall back to the current time when no date was parsed; the
      // print time is set only when one was parsed.
      if (this.createdCal != null) {
         DocumentPropertyUtils.setCreated(this.owner7.document, this.createdCal.getTimeInMillis());
      } else {
         DocumentPropertyUtils.setCreated(this.owner7.document, System.currentTimeMillis());
      }

      if (this.modifiedCal != null) {
         DocumentPropertyUtils.setModified(this.owner7.document, this.modifiedCal.getTimeInMillis());
      } else {
         DocumentPropertyUtils.setModified(this.owner7.document, System.currentTimeMillis());
      }

      if (this.printedCal != null) {
         DocumentPropertyUtils.setPrintTime(this.owner7.document, this.printedCal.getTimeInMillis());
      }

      // This call runs after any parsed application name was written, so the fixed string is the
      // value that remains.
      DocumentPropertyUtils.setApplication(this.owner7.document, "示例套件 文件");
      // The language is kept on the owner rather than written to the document.
      if (this.languageBuffer != null && this.languageBuffer.length() > 0) {
         this.owner7.language = this.languageBuffer.toString();
      }
   }

   @Override
   public void reset() {
      // Drops every buffer and calendar, the active ones included, so no collected data is left
      // after a reset.
      this.languageBuffer = null;
      this.appBuffer = null;
      this.revisionBuffer = null;
      this.lastAuthorBuffer = null;
      this.templateBuffer = null;
      this.commentsBuffer = null;
      this.keywordsBuffer = null;
      this.subjectBuffer = null;
      this.titleBuffer = null;
      this.authorBuffer = null;
      this.buffer = null;
      this.printedCal = null;
      this.modifiedCal = null;
      this.createdCal = null;
      this.calendar = null;
   }

   @Override
   public boolean isNested() {
      return false;
   }
}
