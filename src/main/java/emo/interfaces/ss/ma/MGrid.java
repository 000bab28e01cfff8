package emo.interfaces.ss.ma;

import emo.interfaces.spreadsheet.SheetGrid;

/**
 * The grid of a filtered range as the macro object model hands it out: the frozen and hidden
 * rows and columns of the sheet grid it stands for.
 */
public interface MGrid extends SheetGrid {
}
