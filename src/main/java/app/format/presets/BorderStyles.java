/*
 * Supplies two constant two-entry arrays of border line labels.
 */
package app.format.presets;

public interface BorderStyles {
    String[] solidBorderLines = new String[]{"20×20 黑线", "20×20 绿线"};
    String[] doubleBorderLines = new String[]{"20 行红色单线", "20 行红色双线"};
}
