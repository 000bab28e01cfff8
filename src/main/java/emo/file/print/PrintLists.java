/*
 * Holds two untyped lists, pages and ranges, as public fields.
 */
package emo.file.print;

import java.util.ArrayList;

class PrintLists {
    public ArrayList pages;
    public ArrayList ranges;
}
