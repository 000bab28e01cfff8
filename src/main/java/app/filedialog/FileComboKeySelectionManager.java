/*
 * Gives a file combo box type-ahead selection. Keys typed less than 500 ms apart extend a shared
 * prefix, and a pause starts a new one. Each key searches from the item after the current
 * selection, wrapping to the start once, for an item whose display name begins with the prefix's
 * first character. Repeated presses of one letter therefore cycle through the matching items.
 * Display names come from each entry's column code, the same way the list renderer labels them.
 */
package app.filedialog;

import emo.ebeans.UIConstants;

import java.io.File;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class FileComboKeySelectionManager implements JComboBox.KeySelectionManager
{
  /**
   * Returns the part after the last separator. It keeps the whole path when the separator is at
   * index 0 or is the final character: with separator \, "C:\data\a.txt" gives "a.txt" while
   * "C:\data\" stays as it is.
   */
  private String baseName(String path)
  {
    int i = path.lastIndexOf(File.separator);
    if ((i > 0) && (i + 1 < path.length())) {
      return path.substring(i + 1);
    }
    return path;
  }
  
  private String displayName(Object value)
  {
    String name = "";
    if (value == null) {
      return name;
    }
    int i = ((FileEntry)value).getColumn();
    // Column 5 shows the path, or a fixed label when the path is blank, and on OS 0 drops a
    // leading double backslash. Column 4 on other systems drops one leading slash before taking
    // the base name.
    if (i == 5)
    {
      name = ((FileEntry)value).getPath();
      if (name.trim().equals("")) {
        name = "整个网络";
      }
      if ((UIConstants.OS == 0) && 
        (name.startsWith("\\\\"))) {
        name = name.substring(2);
      }
    }
    else if (i == 6)
    {
      name = value.toString();
    }
    else if (i == 7)
    {
      name = "ftp://" + value.toString();
    }
    else if (i == 2)
    {
      name = ((FileEntry)value).getDisplayName();
    }
    else if (i == 13)
    {
      name = ((FileEntry)value).getDisplayName();
    }
    else if (i == 11)
    {
      name = afterLastSlash(value.toString());
    }
    else if (i == 4)
    {
      if (UIConstants.OS == 0)
      {
        name = baseName(value.toString());
      }
      else
      {
        String path = value.toString();
        if (path.startsWith("/")) {
          path = path.substring(1);
        }
        name = baseName(path);
      }
    }
    else {
      name = baseName(value.toString());
    }
    return name;
  }
  
  private String afterLastSlash(String path)
  {
    int i = path.lastIndexOf("/");
    if (i < 0) {
      return path;
    }
    return path.substring(i + 1);
  }
  
  private int indexAfterMatch(ComboBoxModel model, String name)
  {
    int i = model.getSize();
    if (name != null) {
      for (int j = 0; j < i; j++) {
        if (elementDisplayName(model, j).compareToIgnoreCase(name) == 0) {
          // Returns the index just past the selected item. It returns 0 when that item is last or
          // is not found, so the search then starts at the top.
          return j == i - 1 ? 0 : j + 1;
        }
      }
    }
    return 0;
  }
  
  private String selectedDisplayName(ComboBoxModel model)
  {
    return displayName(model.getSelectedItem());
  }
  
  private String elementDisplayName(ComboBoxModel model, int index)
  {
    return displayName(model.getElementAt(index));
  }
  
  private long lastKeyTime;
  private String typedPrefix;

  private int findMatchingFrom(ComboBoxModel model, int start)
  {
    int i = model.getSize();
    for (int j = start; j < i; j++)
    {
      String name = elementDisplayName(model, j);
      name = name.toLowerCase().trim();
      // Only the prefix's first character is compared with the lowercased, trimmed name. For names
      // "a", "b", "apple" with "a" selected, typing a starts at index 1 and picks "apple" at index
      // 2.
      if (typedPrefix.regionMatches(0, name, 0, 1)) {
        return j;
      }
    }
    return -1;
  }
  
  public int selectionForKey(char key, ComboBoxModel model)
  {
    appendTypedChar(key);
    int i = indexAfterMatch(model, selectedDisplayName(model));
    int j = findMatchingFrom(model, i);
    // The wrap-around pass is skipped when the first pass already began at 0; -1 means no item
    // matched.
    if ((j == -1) && (i != 0)) {
      j = findMatchingFrom(model, 0);
    }
    return j;
  }
  
  private void appendTypedChar(char key)
  {
    long now = System.currentTimeMillis();
    if (now - lastKeyTime < 500L) {
      typedPrefix += key;
    } else {
      typedPrefix = ("" + key);
    }
    lastKeyTime = now;
  }
}
