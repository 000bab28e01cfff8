/*
 * Counts matched elements and records their "Name" attributes. Each start increments the owner's
 * rowCount and appends the name, or null when the attribute is absent, to names. Each end appends
 * one null to marks when marks is shorter than rowCount, so an entry that nothing else filled
 * still gets a slot at its index.
 */
package app.sydarex;

import java.util.Vector;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class NameRecorder implements ElementHandler {
   final SpreadsheetXmlReader owner;
   private final Vector names;
   private final Vector marks;

   NameRecorder(SpreadsheetXmlReader owner, Vector names, Vector marks) {
      this.owner = owner;
      this.names = names;
      this.marks = marks;
   }

   @Override
   public boolean onStart(ElementPath path) {
      try {
         ++this.owner.rowCount;
         Element current = path.getCurrent();
         String name = current.attributeValue("Name");
         this.names.add(name);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return false;
   }

   @Override
   public boolean onEnd(ElementPath path) {
      if (this.marks.size() < this.owner.rowCount) {
         this.marks.add((Object)null);
      }

      return true;
   }
}
