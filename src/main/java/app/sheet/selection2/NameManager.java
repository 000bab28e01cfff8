/*
 * Manages the list of scenarios kept on a worksheet as an int array of scenario handles in the
 * sheet attribute (210, 11), wrapping each handle in a fresh ScenarioModel whenever it is read.
 * Lookups, indexing and summaries read the active sheet's array, while getCount, add and the
 * static helpers use the sheet of the SheetModel2 given to the constructor. New or merged
 * scenarios all pass through addName, which appends one handle and marks the document modified.
 * Merging copies each scenario from another book's sheet, renaming it with uniqueName and giving
 * it an unused index before appending it.
 */
package app.sheet.selection2;

import app.names.ScenarioModel;
import app.names.summary.ScenarioSummary;
import app.sheet.edit.ProtectionHandler;
import g.a4.h.protect.ProtectDialog;
import app.sheet.protect.ScenarioIndexer;
import app.sheet.protect.ScenarioSupport;
import game.commonkit.SheetFormulaUtil;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.Scenario;
import emo.interfaces.ss.ma.ScenarioCollection;

import java.util.Vector;

/**
 * 	工作表中方案集合的操作实现，方案句柄保存在工作表属性 (210, 11) 中。
 */
public class NameManager implements ScenarioCollection{
	private SpreadsheetView book;
	private SheetModel2 view;

	public NameManager(final SpreadsheetView book, final SheetModel2 view) {
        this.book = book;
        this.view = view;
    }

	@Override
	public Scenario add(final String name, final String formula, final String remark) {
        final int id = this.book.getActiveSheetIndex();
        this.book.setActiveIndex(this.view.getIndex());
		final Vector changedCell = ProtectDialog.parseRanges(this.book, formula, false);
        // The new scenario is numbered one past the current count, so a sheet holding 3 scenarios
        // gives it index 4.
        final ScenarioModel scenario = new ScenarioModel(this.book, this.view.getIndex(), this.getCount() + 1, name, remark, changedCell, false, false, SheetFormulaUtil.ssEnabled);
        scenario.setFormula(formula);
        addName(this.book, this.view, scenario);
        this.book.setActiveIndex(id);
        return scenario;
    }

	@Override
	public Scenario remove(final String name) {
        // Lookup goes through find, so only the active sheet's scenarios are searched, and a name
        // that is not there yields null.
        final ScenarioModel scenario = (ScenarioModel)this.find(name);
        ScenarioSupport.delete(this.book, scenario);
        return scenario;
    }

	@Override
	public Scenario find(final String name) {
        // Handles are scanned in stored order and the first name match wins, so with duplicate
        // names the earliest entry is returned.
        final int tid = this.book.getActiveSheet().getIndex();
        final int[] ids = (int[])this.book.getAttr(tid, 210, 11);
        if (ids != null) {
            for (int i = 0; i < ids.length; ++i) {
                final ScenarioModel scenario = new ScenarioModel(this.book, tid, ids[i]);
                if (scenario.getName().equals(name)) {
                    return scenario;
                }
            }
        }
        return null;
    }

	@Override
	public int indexOf(final String name) {
        final int tid = this.book.getActiveSheet().getIndex();
        final int[] ids = (int[])this.book.getAttr(tid, 210, 11);
        // Returns the position within the handle array rather than the scenario's own index, and
        // -1 when there is no match or no array.
        if (ids != null) {
            for (int i = 0; i < ids.length; ++i) {
                final ScenarioModel scenario = new ScenarioModel(this.book, tid, ids[i]);
                if (scenario.getName().equals(name)) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

	@Override
	public Scenario get(final int index) {
        final int tid = this.book.getActiveSheet().getIndex();
        final int[] ids = (int[])this.book.getAttr(tid, 210, 11);
        if (ids != null && index >= 0 && index < ids.length) {
            return new ScenarioModel(this.book, tid, ids[index]);
        }
        return null;
    }

	@Override
	public void summarize(final String formula) {
        final Vector list = new Vector();
        final int tid = this.book.getActiveSheet().getIndex();
        final int[] ids = (int[])this.book.getAttr(tid, 210, 11);
        final ProtectionHandler handler = (ProtectionHandler)this.book.getActiveSheet().getOperations(0);
        // Protection is tested for the fixed area from (0, 0) to (1048575, 16383); when that check
        // is true, scenarios reporting isProtected are left out of the summary.
        final boolean protectedArea = handler != null && handler.checkArea(0, 0, 1048575, 16383);
        if (ids != null) {
            for (int i = 0; i < ids.length; ++i) {
                final ScenarioModel scenario = new ScenarioModel(this.book, tid, ids[i]);
                if (!protectedArea) {
                    list.add(scenario);
                }
                else {
                    if (scenario.isProtected()) {
                        continue;
                    }
                    list.add(scenario);
                }
            }
        }
		// The formula is parsed with the flag set to true here, unlike add, and the parsed ranges
		// are passed to ScenarioSummary together with the collected scenarios.
		final Vector changedCell = ProtectDialog.parseRanges(this.book, formula, true);
        final ScenarioSummary editor = new ScenarioSummary(this.book, this.view, list, changedCell);
        editor.build();
    }

	@Override
	public int getCount() {
        // Counts the array of this view's sheet, which can differ from the active sheet that find
        // and get read.
        final int[] ids = (int[])this.book.getAttr(this.view.getIndex(),210, 11);
        if (ids == null) {
            return 0;
        }
        return ids.length;
    }

	@Override
	public void merge(final String bookName, final String sheetName) {
        // The source book is found by name among the application's open books and the sheet by
        // name within that book.
        final SpreadsheetView srcBook = this.book.getAppContext().getBooks().find(bookName).getView();
        final SheetModel2 srcView = srcBook.getSheetByName(sheetName);
        mergeNames(this.book, this.view, srcBook, srcView);
    }

	/**
	 * Grows the handle array by one and writes it back as a new array, so [5, 9] becomes [5, 9, h]
	 * with h the added scenario's handle.
	 */
	public static void addName(final SpreadsheetView book, final SheetModel2 view, final ScenarioModel name) {
        final int tid = view.getIndex();
        final int[] arr = (int[])book.getAttr(tid, 210, 11);
        int[] newArr;
        if (arr != null) {
            newArr = new int[arr.length + 1];
            System.arraycopy(arr, 0, newArr, 0, arr.length);
        }
        else {
            newArr = new int[1];
        }
        newArr[newArr.length - 1] = name.getHandle();
		book.setAttr(tid, 210, 11, newArr);
        book.getDocument().markModified();
    }

	/**
	 * Compares against each item's scenario index, not its handle or its position in the vector.
	 */
	public static boolean hasIndex(final Vector items, final int index) {
        for (int i = items.size() - 1; i >= 0; --i) {
            if (index == ((ScenarioModel)items.get(i)).getIndex()) {
                return true;
            }
        }
        return false;
    }

	public static boolean hasName(final Vector items, final String name) {
        for (int i = items.size() - 1; i >= 0; --i) {
            if (name.equals(((ScenarioModel)items.get(i)).getName())) {
                return true;
            }
        }
        return false;
    }

	/**
	 * A free name is returned unchanged; a taken one gets a space and the document's suffix, and
	 * if that is also taken a space and a counter, so "Plan" becomes "Plan S", then "Plan S 1",
	 * then "Plan S 2", where S is the suffix.
	 */
	public static String uniqueName(final Document2 document, final Vector items, final String name) {
        String str = name;
        if (hasName(items, str)) {
            final String str2 = ScenarioSupport.nameSuffix(document);
            str = String.valueOf(String.valueOf(str)) + " " + str2;
            int length = str.length();
            if (length > 255) {
                final String str3 = name;
                length -= 255 - length;
                str = String.valueOf(String.valueOf(str3.substring(0, length))) + " " + str2;
            }
            if (hasName(items, str)) {
                int n = 1;
                final String str4 = str;
                str = String.valueOf(String.valueOf(str)) + " " + n;
                length = str.length();
                if (str.length() > 255) {
                    final String str5 = str4;
                    length -= 255 - length;
                    str = String.valueOf(String.valueOf(str5.substring(0, length))) + " " + str2;
                }
                while (hasName(items, str)) {
                    // The last character is dropped and the incremented counter appended in its
                    // place.
                    final String str6 = String.valueOf(str.substring(0, str.length() - 1));
                    ++n;
                    str = String.valueOf(String.valueOf(str6)) + n;
                }
            }
        }
        return str;
    }

	public static void mergeNames(final SpreadsheetView book, final SheetModel2 view, final SpreadsheetView srcBook, final SheetModel2 srcView) {
        final int[] srcArr = (int[])srcBook.getAttr(srcView.getIndex(),210, 11);
        final int[] tgtArr = (int[])book.getAttr(view.getIndex(),210, 11);
        // Holds the target sheet's scenarios as they were before the merge; copies added below are
        // not put into it, so later name and index checks compare only against those.
        final Vector includeElements = new Vector();
        for (int i = 0; i < tgtArr.length; ++i) {
            includeElements.add(new ScenarioModel(book, view.getIndex(), tgtArr[i]));
        }
        // The merge is dropped entirely when the two sheets together would exceed 252 scenarios,
        // for example 200 plus 60.
        if (srcArr.length + tgtArr.length > 254 - 2) {
            return;
        }
        int maxIndex = ScenarioIndexer.findMaxIndex(book.getAppContext(), book.getDocument().getTitle(), view.getPosition(), true) + 1;
        for (int i = 0; i < srcArr.length; ++i) {
            ScenarioModel scenario = new ScenarioModel(srcBook, srcView.getIndex(), srcArr[i]);
            scenario = (ScenarioModel)scenario.copyTo(book, view.getIndex());
            scenario.setName(uniqueName(book.getDocument(), includeElements, scenario.getName()));
            while (hasIndex(includeElements, maxIndex)) {
                ++maxIndex;
            }
            scenario.setIndex(maxIndex++);
            addName(book, view, scenario);
        }
    }
}
