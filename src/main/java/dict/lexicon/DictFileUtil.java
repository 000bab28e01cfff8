/*
 * Static helpers that read and write the plain-text dictionary and properties files used by the
 * lexicon code. Readers open a path, decode it line by line and build a set, map or list. When the
 * file cannot be opened they return an empty or null result instead of throwing, and most I/O
 * errors after that are swallowed, leaving the partial result. Writers either rewrite a whole file
 * or append one line, and report failure through a boolean where they return one. Decoding and
 * encoding use UTF-8 except where a method notes otherwise.
 */
package dict.lexicon;

import text.chinese.ChineseUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class DictFileUtil {
  /**
   * Collects the first character of each line of a classpath resource, resolved through
   * ChineseUtils.class, so a relative path is looked up beside that class. A missing resource
   * gives an empty set. Reading stops at the first empty line as well as at end of input, so lines
   * after a blank line are never seen.
   */
  public static Set readResourceChars(String resourcePath) {
    Set resultSet = new HashSet();
    InputStream inputStream = ChineseUtils.class.getResourceAsStream(
        resourcePath);

    if (inputStream == null) {
      return resultSet;
    }

    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(
          inputStream, "utf-8"));
      for (String line = null;
           (line = reader.readLine()) != null && !line.equals("");) {
        resultSet.add(new Character(line.charAt(0)));
      }

      inputStream.close();
      reader = null;
      inputStream = null;
    } catch (IOException e) {
      e.printStackTrace(System.err);
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
          inputStream = null;
        }
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    }
    return resultSet;
  }

  /**
   * Counts lines by their first character, skipping empty lines; for lines "ab", "ac" and "b" the
   * result is {a=2, b=1}, keyed by Character with Integer values. The file is decoded with the
   * charset named by the file.encoding system property rather than UTF-8. A missing file gives an
   * empty map.
   */
  public static HashMap countFirstChars(String filePath) {
    HashMap counterMap = new HashMap();
    File dictFile = new File(filePath);

    FileInputStream inputStream = null;
    try {
      inputStream = new FileInputStream(dictFile);
    } catch (FileNotFoundException ex) {
      inputStream = null;
      return counterMap;
    }

    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(inputStream,
          System.getProperties().getProperty("file.encoding")));

      for (String line = null;
           (line = reader.readLine()) != null;) {
        if (!line.equals("")) {
          if (counterMap.get(new Character(line.charAt(0))) != null) {
            int value = ( (Integer) counterMap.get(
                new Character(line.charAt(0)))).intValue();
            counterMap.put(new Character(line.charAt(0)),
                           new Integer(value + 1));
          } else {
            counterMap.put(new Character(line.charAt(0)), new Integer(1));
          }
        }
      }
      inputStream.close();
      reader = null;
      inputStream = null;
    } catch (IOException e) {}
    finally {
      try {
        if (inputStream != null) {
          inputStream.close();
          inputStream = null;
        }
      } catch (IOException ex1) {}
    }
    return counterMap;
  }

  /**
   * Counts how often each whole non-empty line occurs, mapping the line text to an Integer, so a
   * line repeated three times maps to 3. A missing file gives an empty map, and a read error keeps
   * the counts gathered so far.
   */
  public static HashMap countLines(String filePath) {
    HashMap counterMap = new HashMap();
    File dictFile = new File(filePath);

    FileInputStream inputStream = null;
    try {
      inputStream = new FileInputStream(dictFile);
    } catch (FileNotFoundException ex) {
      inputStream = null;
      return counterMap;
    }
    BufferedReader reader = null;
    String line = null;
    try {
      for (reader = new BufferedReader(new InputStreamReader(
          inputStream, "utf-8")); (line = reader.readLine()) != null;) {
        if (!line.equals("")) {
          if (counterMap.get(line) != null) {
            int value = ( (Integer) counterMap.get(line)).intValue();
            counterMap.put(line, new Integer(value + 1));
          } else {
            counterMap.put(line, new Integer(1));
          }
        }
      }
      inputStream.close();
      reader = null;
      inputStream = null;
    } catch (IOException e) {} finally {
      try {
        if (inputStream != null) {
          inputStream.close();
          inputStream = null;
        }
      } catch (IOException ex1) {}
    }
    return counterMap;
  }

  /**
   * Returns null only when the file cannot be opened. A failure while parsing is ignored, so the
   * returned Properties may hold just the entries read before it.
   */
  public static Properties loadProperties(String filePath) {
    File propFile = new File(filePath);

    FileInputStream inputStream = null;
    try {
      inputStream = new FileInputStream(propFile);
    } catch (Exception ex) {
      inputStream = null;
      return null;
    }

    Properties props = new Properties();
    try {
      props.load(new BufferedInputStream(inputStream));
    } catch (Exception ex1) {}
    return props;
  }

  /**
   * Replaces the file with the given properties under an empty header comment. Null properties
   * leave the file untouched, and write errors are ignored.
   */
  public static void saveProperties(String filePath, Properties props) {
    if (props == null) {
      return;
    }

    try {
      props.store(new FileOutputStream(new File(filePath)), "");
    } catch (IOException ex) {}
  }

  /**
   * Treats items as alternating keys and values: index 2i is a key and 2i+1 its value. An odd
   * trailing element is dropped by the integer division, so [k1, v1, k2] writes only k1=v1. The
   * file is replaced, not merged.
   */
  public static void writeProperties(String filePath, ArrayList items) {
    Properties props = new Properties();
    int count = 0;
    if (items != null && items.size() > 0) {
      count = items.size() / 2;
    }

    for (int i = 0; i < count; i++) {
      props.setProperty( (String) items.get(2 * i),
                        (String) items.get(2 * i + 1));
    }

    try {
      props.store(new FileOutputStream(new File(filePath)), "");
    } catch (IOException ex) {}
  }

  /**
   * Read-modify-write of one key. Existing entries are loaded first, and a missing or unreadable
   * file starts from an empty set. The key is then set and the whole set is stored back. The
   * result is false only when storing fails.
   */
  public static boolean updateProperty(String filePath, String key,
                                        String val) {
    Properties props = new Properties();
    File propFile = new File(filePath);
    try {
      props.load(new FileInputStream(propFile));
    } catch (IOException ex1) {}

    try {
      props.setProperty(key, val);

      props.store(new FileOutputStream(filePath), "");
      return true;
    } catch (IOException ex) {
      return false;
    }
  }

  /**
   * Returns the distinct non-empty lines in first-seen order. Duplicates are found with
   * ArrayList.contains, so the cost grows with the square of the line count.
   */
  public static ArrayList readUniqueLines(String filePath) {
    ArrayList items = new ArrayList();
    File dictFile = new File(filePath);

    FileInputStream inputStream = null;
    try {
      inputStream = new FileInputStream(dictFile);
    } catch (FileNotFoundException ex) {
      inputStream = null;
      return items;
    }

    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(inputStream,
          "utf-8"));

      for (String line = null;
           (line = reader.readLine()) != null;) {
        if (!line.equals("")) {
          if (!items.contains(line)) {
            items.add(line);
          }
        }
      }
      inputStream.close();
      reader = null;
      inputStream = null;
    } catch (IOException e) {}
    finally {
      try {
        if (inputStream != null) {
          inputStream.close();
          inputStream = null;
        }
      } catch (IOException ex1) {}
    }
    return items;
  }

  /**
   * Appends the line plus the platform line separator in UTF-8, creating the file if it is absent.
   * Returns false if writing or closing fails.
   */
  public static boolean appendLine(String filePath, String line) {
    OutputStreamWriter writer = null;
    try {
      String lineSeparator = System.getProperty("line.separator");
      writer = new OutputStreamWriter(
          new FileOutputStream(filePath, true), "utf-8");
      writer.write(line + lineSeparator);
    } catch (IOException e) {
      return false;
    } finally {
      if (writer != null) {
        try {
          writer.close();
          writer = null;
        } catch (IOException ex) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Removes every line equal to the given text, and every empty line, by reading the remaining
   * lines into memory and rewriting the file from scratch. A missing file counts as success. A
   * read error returns false before the file is touched.
   */
  public static boolean removeLine(String filePath, String line) {
    File dictFile = new File(filePath);
    if (!dictFile.exists()) {
      return true;
    }

    ArrayList items = new ArrayList();
    try {
      FileInputStream inputStream = new FileInputStream(dictFile);
      BufferedReader reader = new BufferedReader(new InputStreamReader(
          inputStream, "utf-8"));
      for (String currentLine = ""; (currentLine = reader.readLine()) != null;) {
        if (!currentLine.equals("")) {
          if (!currentLine.equals(line)) {
            items.add(currentLine);
          }
        }
      }
      inputStream.close();
      inputStream = null;
      reader = null;
    } catch (IOException e) {
      return false;
    }

    int count = items != null ? items.size() : 0;
    OutputStreamWriter writer = null;
    try {
      String lineSeparator = System.getProperty("line.separator");
      dictFile.delete();
      writer = new OutputStreamWriter(
          new FileOutputStream(dictFile), "utf-8");
      for (int i = 0; i < count; i++) {
        writer.write( (String) items.get(i) + lineSeparator);
      }
      return true;
    } catch (IOException e) {
      return true;
    } finally {
      if (writer != null) {
        try {
          writer.close();
          writer = null;
        } catch (IOException ex) {}
      }
    }
  }
}
