package app.view.layout;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

import emo.file.print.PageSetup;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;

/**
 * The page renderer of a view that the print code loads by name: it prints with the dialog's
 * settings, lays a page out for a paper, and counts the pages of a page size in points.
 */
public interface PrintHandler {

	void printWithSettings(PrintController params, PrintSettings settings);

	void preparePage(PageSetup setup, Paper paper, PageFormat format);

	int computePageNumber(int width, int height);
}
