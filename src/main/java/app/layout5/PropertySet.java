/*
 * Stores a single flag, a level, three text slots and four flag slots, picking a slot by index.
 * Text has two numbered slots and flags have three, and any other index goes to a shared default
 * slot. Each setter uses the same index routing as its getter, so a value written at an index is
 * read back at that index.
 */
package app.layout5;

public class PropertySet implements app.layout5.PropertySource {
   private boolean flag;
   private boolean flagDefault;
   private boolean flagFirst;
   private boolean flagSecond;
   private boolean flagThird;
   private int level;
   private String textFirst;
   private String textSecond;
   private String textDefault;

   // index 0 and 1 pick their own slot, any other index the default slot
   @Override
   public String getText(int index) {
      if (index == 0) return this.textFirst;
      return index == 1 ? this.textSecond : this.textDefault;
   }

   @Override
   public int getLevel() {
      return this.level;
   }

   @Override
   public boolean isFlag() {
      return this.flag;
   }

   @Override
   public boolean isFlagAt(int index) {
      // Index 2 has its own flag slot, unlike text, where 2 goes to the default. For example,
      // setFlagAt(true, 9) followed by isFlagAt(-1) returns true, because both indexes fall to
      // flagDefault.
      return switch (index) {
         case 0 -> this.flagFirst;
         case 1 -> this.flagSecond;
         case 2 -> this.flagThird;
         default -> this.flagDefault;
      };
   }

   @Override
   public void setText(String s, int index) {
      // Mirrors getText, so setText("a", 2) followed by getText(7) returns "a", since both 2 and 7
      // share the default slot.
      if (index == 0) {
         this.textFirst = s;
      } else if (index == 1) {
         this.textSecond = s;
      } else {
         this.textDefault = s;
      }
   }

   @Override
   public void setLevel(int cap) {
      this.level = cap;
   }

   @Override
   public void setFlag(boolean set) {
      this.flag = set;
   }

   @Override
   public void setFlagAt(boolean flag, int index) {
      // Uses the same mapping as isFlagAt, so an out-of-range index overwrites flagDefault and
      // does not fail.
      switch (index) {
         case 0 -> this.flagFirst = flag;
         case 1 -> this.flagSecond = flag;
         case 2 -> this.flagThird = flag;
         default -> this.flagDefault = flag;
      }
   }
}
