/*
 * Handles list level definitions on top of ListHandlerBase. It tracks a level index, stores each
 * index's level position, and copies the paragraph styles gathered for an index into paraTable
 * slots 52 onward for the computed level. A numeric token can also open a new list entry, moving
 * the index to the next unused key before starting it.
 */
package doc.parse.rtf;

import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;

import java.util.Vector;

class ListLevelHandler extends ListHandlerBase {
   int currentLevel;
   int levelIndex;
   boolean inList;
   boolean listEnded;
   final DocState owner;

   public ListLevelHandler(DocState owner, DocState state) {
      super(owner, state);
      this.owner = owner;
   }

   @Override
   public boolean handleToken(int token) {
      if (token == 1549160042) {
         return true;
      } else if (token == -1438248337) {
         // This token is forwarded as the numeric form of another token, with currentLevel as its
         // value.
         return super.handleNumber(-1212506714, this.currentLevel);
      } else if (token == -1212506714) {
         // Saves the current group depth in the inherited savedDepth and marks it as set.
         this.savedDepth = this.owner.groupDepth;
         this.hasSavedDepth = true;
         return true;
      } else if (token == 93867745) {
         return true;
      } else if (token == 1690158699) {
         return true;
      } else {
         return super.handleToken(token);
      }
   }

   @Override
   public boolean handleNumber(int token, int value) {
      if (token == 2012243985) {
         return true;
      } else if (token == -1102508487) {
         this.levelIndex = value;
         this.currentLevel = value;
         return true;
      } else if (token == 3463) {
         // A single 0 makes levels zero-based, and nothing here clears that; otherwise values
         // count from one. For example, 3 gives level 2 before any 0 has been seen and level 3
         // after; negative results become 0.
         if (value == 0) {
            this.owner.zeroBased = true;
         }

         int level = value;
         if (!this.owner.zeroBased) {
            level = value - 1;
         }

         if (level < 0) {
            level = 0;
         }

         if (!this.inList) {
            this.owner.levelPositions.put(this.levelIndex, level);
         } else {
            // Inside a list, the base endElement runs now, and listEnded stops endElement from
            // running it a second time.
            super.endElement();
            this.listEnded = true;
         }

         Vector styles = (Vector) this.owner.levelStyles.get(this.levelIndex);
         if (styles == null) {
            return true;
         } else {
            byte styleCount = (byte) styles.size();
            if (styleCount <= 1) {
               return true;
            } else {
               ParagraphStub stub = (ParagraphStub) styles.get(0);
               int id = stub.getListId();
               // With exactly two styles and an unflagged base style for the list id, clones from
               // paraTable slots 54 to 61 for that id are appended.
               if (id != -1 && styleCount == 2) {
                  ParagraphStub baseStyle = (ParagraphStub) this.owner.paraTable.get(52, id);
                  if (baseStyle != null && !baseStyle.isFlagBit6()) {
                     for (int i = 1; i < 9; ++i) {
                        Paragraph styled = (Paragraph) this.owner.paraTable.get(53 + i, id);
                        if (styled != null) {
                           styles.add(styled.clone());
                        }
                     }
                  }
               }

               styleCount = (byte) styles.size();
               // At most 10 styles are used: slot 52 takes the first and slots 53 onward take the
               // rest, so 4 styles fill slots 53, 54 and 55.
               if (styleCount > 10) {
                  styleCount = 10;
               }

               if (styleCount == 2) {
                  stub.setFlagBit6(true);
                  this.owner.paraTable.put(52, level, stub);
               } else {
                  this.owner.paraTable.put(52, level, styles.get(0));
               }

               int i = 1;

               for (int j = 0; i < styleCount; ++j) {
                  this.owner.paraTable.put(53 + j, level, this.owner.copyParagraph((Paragraph) styles.get(i)));
                  ++i;
               }

               return true;
            }
         }
      } else if (token != -1108118299) {
         return super.handleNumber(token, value);
      } else {
         if (value != 0) {
            this.inList = true;
            super.handleToken(3322014);
            // The old level for this index is released. The index then moves past every key
            // already in levelStyles and past -1; for example, 2 with keys 3 and 4 present becomes
            // 5.
            Integer oldLevel = (Integer) this.owner.levelPositions.get(this.levelIndex);
            if (oldLevel != null) {
               this.listState.releaseIndex(oldLevel);
            }

            ++this.levelIndex;

            while (this.owner.levelStyles.containsKey(this.levelIndex) || this.levelIndex == -1) {
               ++this.levelIndex;
            }

            this.listState.start(this.levelIndex);
         } else {
            this.inList = false;
         }

         return true;
      }
   }

   @Override
   public void endElement() {
      if (!this.listEnded) {
         super.endElement();
      }

      this.owner.lastIndex = this.owner.paraTable.find(52);
   }
}
