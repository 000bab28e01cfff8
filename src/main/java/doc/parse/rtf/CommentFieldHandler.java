/*
 * Collects the text of one annotation-related field, chosen by the mode given at construction.
 * Modes 0 and 1 record the text as the name of a bookmark start or finish id. Modes 2 and 3
 * accumulate text until the element ends, then store it on the owner as the annotation text or
 * author.
 */
package doc.parse.rtf;

import app.attrs.AttributeSet2;
import app.model.constants.EncodingConstants;

import java.util.HashMap;

public class CommentFieldHandler implements ParseHandler {
   private int mode;
   StringBuffer buffer;
   Integer pendingValue;
   final DocState owner;

   public CommentFieldHandler(DocState owner, int second) {
      this.owner = owner;
      this.buffer = new StringBuffer(5);
      // All four bookmark maps are created together, so a non-null start map means the other three
      // exist.
      if (owner.bookmarkStarts == null) {
         owner.bookmarkStarts = new HashMap<>();
         owner.bookmarkFinishes = new HashMap<>();
         owner.bookmarkAuthors = new HashMap<>();
         owner.bookmarkTitles = new HashMap<>();
      }

      this.mode = second;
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
   public boolean isNested() {
      return false;
   }

   @Override
   public void onEndElement() {
      // An empty buffer leaves the owner's current annotation text or author unchanged.
      if (this.mode == 2 && this.buffer.length() > 0) {
         this.owner.annotationText = this.buffer.toString();
         this.buffer = null;
      } else if (this.mode == 3 && this.buffer.length() > 0) {
         this.owner.annotationAuthor = this.buffer.toString();
         this.buffer = null;
      }
   }

   @Override
   public void onReset() {
      this.pendingValue = null;
   }

   @Override
   public void onBeginGroup() {
   }

   @Override
   public void onEndGroup() {
   }

   @Override
   public void onText(String text) {
      if (this.mode == 0) {
         this.owner.bookmarkStarts.put(text, this.owner.bookmarkId);
      } else if (this.mode == 1) {
         // A finish id is the shared bookmarkId plus one. It is emitted with an end mark that
         // carries the binder's flushed attributes.
         this.owner.bookmarkFinishes.put(text, this.owner.bookmarkId + 1L);
         AttributeSet2 attrs = this.owner.attrFactory.create();
         this.owner.activeBinder.flush(attrs, true);
         this.owner.emitAttrs(attrs, EncodingConstants.END_MARK);
      } else if (this.mode == 2) {
         this.buffer.append(text);
      } else if (this.mode == 3) {
         this.buffer.append(text);
      }
   }
}
