/*
 * Handles the start of an annotation. Construction pushes state 3 and emits a numbered label and
 * an end mark, tokens gather the annotation's name and a numeric value, and endElement registers
 * the annotation under that name in the owner's per-name maps. The owner's annotationAuthor,
 * annotationText and annotationPos are copied into those maps and then cleared, so the next
 * annotation starts fresh.
 */
package doc.parse.rtf;

import app.attrs.AttributeSet2;
import app.constants2.SpacingConstants;
import tools.core.model.values.DefaultValues;
import app.model.constants.EncodingConstants;
import game.commonkit.ColorUtil;

import java.util.HashMap;
import java.util.LinkedList;

class CommentStartHandler extends TokenHandler {
   private String label;
   private int mode;
   private long value;
   final DocState owner;

   public CommentStartHandler(DocState owner, DocState state) {
      super(state);
      this.owner = owner;
      owner.pushState(3);
      String text;
      // Shared collections are created lazily; each group of maps is created together, so the null
      // check on one covers its siblings.
      if (owner.groupStack == null) {
         owner.groupStack = new LinkedList<>();
      }

      if (owner.bookmarkBodies == null) {
         owner.bookmarkBodies = new HashMap<>();
         owner.bookmarkEnds = new HashMap<>();
         owner.bookmarkValues = new HashMap<>();
      }

      if (owner.bookmarkNames == null) {
         owner.bookmarkNames = new LinkedList<>();
      }

      if (owner.bookmarkStarts == null) {
         owner.bookmarkStarts = new HashMap<>();
         owner.bookmarkFinishes = new HashMap<>();
         owner.bookmarkAuthors = new HashMap<>();
         owner.bookmarkTitles = new HashMap<>();
      }

      // The counter is pre-incremented, so the first label carries 1; annotationPos records the
      // label's length plus one.
      text = "批注[" + owner.annotationText + ++owner.annotationCounter + "]" + SpacingConstants.labelSuffix;
      owner.annotationPos = text.length() + 1;
      AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
      // When findPosition(106) returns a non-negative index, the binder inserts into the label's
      // attributes at that index before the label is emitted.
      int pos = owner.activeBinder.findPosition(106);
      if (pos > -1) {
         owner.activeBinder.insertAt(attrs, pos);
      }
      owner.emitAttrs(attrs, text);
      attrs = new AttributeSet2(DefaultValues.DEFAULT);
      owner.activeBinder.flush(attrs, true);
      owner.emitAttrs(attrs, EncodingConstants.END_MARK);
   }

   @Override
   public boolean handleToken(int token) {
      // The mode chooses where the following text goes: 1 stores it as the label, 2 parses it as a
      // long value, and 3 passes it to TokenHandler.
      if (token == -1407421416) {
         this.mode = 1;
      } else if (token == -680811319) {
         this.mode = 2;
      } else {
         this.mode = 3;
         return super.handleToken(token);
      }

      return true;
   }

   @Override
   public void handleText(String text) {
      if (this.mode == 1) {
         this.label = text;
      } else if (this.mode == 2) {
         this.value = ColorUtil.parseLong(text);
      } else {
         super.handleText(text);
      }
   }

   @Override
   public boolean isNested() {
      return false;
   }

   @Override
   public void endElement() {
      this.owner.stub.reset();
      this.owner.applyValue(this.owner.currentValue);
      this.owner.stub.extraData = this.owner.currentValue;
      this.owner.emitAttrs(new AttributeSet2(DefaultValues.DEFAULT), EncodingConstants.START_MARK);
      // seenFlags[3] is set the first time the binder contains the stub's extra data, and this
      // method never clears it.
      if (!this.owner.seenFlags[3] && this.owner.activeBinder.indexOf(this.owner.stub.extraData) >= 0) {
         this.owner.seenFlags[3] = true;
      }

      this.owner.groupStack.addLast(this.owner.snapshot());
      // drop the lower 32 bits and step the upper 32 bits by one
      this.owner.bookmarkCounter &= ~0xffffffffL;
      this.owner.bookmarkCounter += 4294967296L;
      // Example: a counter of 0x1_0000_0007 becomes 0x2_0000_0000. Each annotation gets a fresh
      // upper-half id, and its finish id below is that value plus one.
      this.owner.bookmarkId = this.owner.bookmarkCounter;
      this.owner.currentId = this.owner.bookmarkId;
      this.owner.setState(this.owner.defaultState);
      if (this.owner.groupStack != null && this.owner.groupStack.size() > 0) {
         if (this.label != null) {
            // An explicit label keeps any start or finish already recorded for it, such as one
            // from CommentFieldHandler; the end mark is emitted only when the finish is newly
            // added.
            if (this.owner.bookmarkStarts.get(this.label) == null) {
               this.owner.bookmarkStarts.put(this.label, this.owner.bookmarkId);
            }

            if (this.owner.bookmarkFinishes.get(this.label) == null) {
               this.owner.bookmarkFinishes.put(this.label, this.owner.bookmarkId + 1L);
               AttributeSet2 attrs = this.owner.attrFactory.create();
               this.owner.activeBinder.flush(attrs, true);
               this.owner.emitAttrs(attrs, EncodingConstants.END_MARK);
            }
         } else {
            // Without a label, a name is built from nameCounter in binary; for example, 5 gives
            // '101'.
            this.label = Long.toBinaryString(this.owner.nameCounter++);
            this.owner.bookmarkStarts.put(this.label, this.owner.bookmarkId);
            this.owner.bookmarkFinishes.put(this.label, this.owner.bookmarkId + 1L);
            AttributeSet2 attrs = this.owner.attrFactory.create();
            this.owner.activeBinder.flush(attrs, true);
            this.owner.emitAttrs(attrs, EncodingConstants.END_MARK);
         }

         this.owner.bookmarkNames.add(this.label);
         // The group stack is cloned before it is cleared, so the stored body keeps its snapshots
         // while the shared stack starts empty.
         this.owner.bookmarkBodies.put(this.label, (LinkedList) this.owner.groupStack.clone());
         this.owner.groupStack.clear();
         this.owner.bookmarkValues.put(this.label, this.value);
         // A missing author defaults to 'Unknown', and missing text gives an empty title.
         if (this.owner.annotationAuthor == null) {
            this.owner.annotationAuthor = "Unknown";
         }

         this.owner.bookmarkAuthors.put(this.label, this.owner.annotationAuthor);
         if (this.owner.annotationText == null) {
            this.owner.annotationText = "";
         }

         this.owner.bookmarkTitles.put(this.label, this.owner.annotationText);
         this.owner.bookmarkEnds.put(this.label, this.owner.annotationPos);
         this.value = 0L;
         this.owner.annotationAuthor = null;
         this.owner.annotationText = "";
         this.owner.annotationPos = -1L;
      }
   }

   @Override
   public void reset() {
      this.label = null;
   }
}
