/*
 * Contract for an object that shows a FilterCondition: it holds the rule, reports visibility, lock
 * and style flags plus fill and stroke colour lists, and builds Paint arrays for a sheet and
 * index.
 */
package app.range.model;

import app.format2.IntList;
import emo.interfaces.spreadsheet.SheetModel2;

import java.awt.Paint;

public interface ConditionRenderer {
   boolean USE_CACHE = false;
   boolean ALLOW_EDIT = true;
   boolean SHOW_GRID = true;
   boolean SKIP_HIDDEN = false;
   boolean AUTO_REFRESH = false;
   boolean ENABLE_SORT = true;

   void setRule(FilterCondition rule);

   FilterCondition getRule();

   void setVisible(boolean visible);

   boolean isEnabled();

   boolean isLocked();

   boolean isReversed();

   boolean isAutoFit();

   IntList getFillColor();

   IntList getStrokeColor();

   boolean isBold();

   boolean isItalic();

   Paint[] createPaints(SheetModel2 sheet, int index);
}
