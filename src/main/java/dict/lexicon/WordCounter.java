/*
 * Loads a UTF-8 file either as word counts from "word\tcount" lines or as raw lines, keeping both
 * results in the instance across calls.
 */
package dict.lexicon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class WordCounter {
  private HashMap counts = new HashMap();
  private ArrayList lines = new ArrayList();

  /**
   * Unboxes the stored Integer, so an absent key throws NullPointerException; check containsWord
   * first.
   */
  public int getCount(String key) {
    return ( (Integer) this.counts.get(key)).intValue();
  }

  public boolean containsWord(String key) {
    if (this.counts.get(key) == null) {
      return false;
    }
    else
    {
      return true;
    }
  }

  public void putCount(String key, int count) {
    this.counts.put(key, count);
  }

  public ArrayList getLines() {
    return this.lines;
  }

  /**
   * With isCounter true each line must hold a word, a tab and an integer, and a later line for the
   * same word overwrites the earlier count. A line without a tab or with a non-numeric count ends
   * the load with false, keeping the entries read before it. With isCounter false every line,
   * empty ones included, is appended to lines. A missing file returns false.
   */
  public synchronized boolean loadWords(String path, boolean isCounter) {
    File file = new File(path);
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(file);
    } catch (FileNotFoundException ex) {
      fis = null;
      return false;
    }

    BufferedReader bR = null;
    try {
      bR = new BufferedReader(new InputStreamReader(fis, "utf-8"));

      String readin = null;

      while ((readin = bR.readLine()) != null) {
        if (isCounter) {
          String[] words = readin.split("\t");
          String word = words[0];
          int count = Integer.parseInt(words[1]);

          if (!containsWord(word)) {
            this.counts.put(word, count);
          }
          else {
            putCount(word, count);
          }
        }
        else {
          this.lines.add(readin);
        }
      }
      fis.close();

      readin = null;bR = null;fis = null;
    } catch (IOException e) {
      return false;
    } catch (Exception e) {
      return false;
    }

    return true;
  }

  public WordCounter() {}
}
