/*
 * Builds in-memory word lookup tables from tab-separated dictionary files, where each line is a
 * word optionally followed by a frequency. The constructor loads the files in a fixed order and
 * passes each line through parseLine. parseLine splits the line into instance fields, records two-
 * and four-char words in a phrase index, then hands the fields to insertMainEntry or
 * insertPinyinEntry. Both build a two-level structure: first char to TrieNode, whose children map
 * the second char to a WordNode, whose TextRecords hold the rest of longer words. The parse fields
 * are shared and no method is synchronized, so parsing and inserting a line must stay back to
 * back.
 */
package dict.lexicon;

import text.chinese.ChineseUtils;
import game.commonkit.CompareContext;
import emo.system.AppPaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

public class DictLoader {
  /**
   * First-char index of words passed through addEntry, mapping Character to TrieNode; it holds
   * every loaded file except pinyin.dic.
   */
  private HashMap dictionary = new HashMap();
  /**
   * Scratch reference to the children map of the TrieNode being filled.
   */
  private HashMap subDictionary = new HashMap();
  /**
   * Maps a key built from CompareContext.toKeyPart of each char of a two- or four-char word to a
   * comma-separated list of the words that share that key.
   */
  private HashMap phraseIndex = new HashMap();
  /**
   * Same layout as dictionary, filled by every parseLine call with isPinyin true. Every loader
   * makes such calls, so it ends up holding main, leader, place-name, custom and pinyin entries.
   */
  private HashMap pinyinDictionary = new HashMap();
  private HashMap pinyinSubDictionary = new HashMap();
  /**
   * Frequency of the line being parsed; it is 1 when the line has no second token or that token is
   * not a valid long.
   */
  private long frequency = 1;
  /**
   * Line-occurrence counts from name.dic and leader.dic, built by DictFileUtil.countLines.
   */
  private HashMap nameMap;
  private HashMap leaderMap;
  private StringBuffer lineBuffer = new StringBuffer();
  /**
   * Parse results of the current line, which the insert methods read right after parseLine sets
   * them.
   */
  private char firstChar;
  private char secondChar;
  /**
   * Chars after the second one. The array is refreshed only for words longer than two chars, and
   * it is read only in that case.
   */
  private char[] remainingChars;
  private int lineLength;

  /**
   * dictDir is concatenated directly with file names, so it must end with a separator. Later lines
   * for the same word update the nodes that earlier lines built, which makes the load order
   * matter. clearBuffers then releases scratch state; parseLine recreates its line buffer if
   * another load runs later.
   */
  public DictLoader(String dictDir) {
    loadMainDict(dictDir);
    loadLeaderDicts(dictDir);
    loadCustomDicts(dictDir);
    loadNameDicts(dictDir);
    loadPinyinDict(dictDir);
    clearBuffers();
  }

  /**
   * Returns false only when main.dic cannot be opened. A read error midway still returns true,
   * keeping the entries loaded so far.
   */
  public boolean loadMainDict(String dictDir) {
    String line = "";
    String path = "";
    File dictFile = new File(dictDir.concat("main.dic"));
    FileInputStream inputStream = null;

    try {
      inputStream = new FileInputStream(dictFile);
    } catch (Exception ex) {
      inputStream = null;
      return false;
    }

    BufferedReader reader = null;
    try {
      for (reader = new BufferedReader(new InputStreamReader(
          inputStream, "utf-8")); (line = reader.readLine()) != null;) {
        // addEntry feeds the main dictionary and the parseLine call with true feeds the pinyin
        // one. Each call reparses the line into the shared fields before inserting.
        addEntry(line);
        parseLine(line, true);
      }
      inputStream.close();
    } catch (IOException e1) {
      return true;
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
          inputStream = null;
        }
      } catch (IOException ex1) {
      }
      path = null;
      dictFile = null;
      line = null;
      inputStream = null;
      reader = null;
    }
    return true;
  }

  /**
   * Lines of pinyin.dic go only into pinyinDictionary; a missing file is skipped silently.
   */
  private void loadPinyinDict(String dictDir) {
    String line = "";
    String path = "";
    File dictFile = new File(dictDir.concat("pinyin.dic"));
    FileInputStream inputStream = null;
    try {
      inputStream = new FileInputStream(dictFile);
    } catch (FileNotFoundException ex) {
      inputStream = null;
      return;
    }
    BufferedReader reader = null;
    try {
      for (reader = new BufferedReader(new InputStreamReader(
          inputStream, "utf-8")); (line = reader.readLine()) != null;) {
        parseLine(line, true);
      }
      inputStream.close();
    } catch (IOException ex1) {
      return;
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
          inputStream = null;
        }
      } catch (IOException ex2) {
      }
      path = null;
      dictFile = null;
      line = null;
      inputStream = null;
      reader = null;
    }
  }

  /**
   * The extra dictionary files are listed in custom_dic.properties under the Lexicon folder of an
   * application path. Each key is a file path, a value of exactly "false" disables that file and
   * any other value enables it. Keys naming this directory's main.dic or custom_dic.properties are
   * skipped, and so are files that cannot be opened.
   */
  private void loadCustomDicts(String dictDir) {
    String line = "";
    String path = "";
    FileInputStream inputStream = null;
    path = AppPaths.getPath(7) + File.separator.concat("Lexicon") +
        File.separator.concat("custom_dic.properties");
    Properties props = DictFileUtil.loadProperties(path);
    if (props == null) {
      return;
    }

    Enumeration en = props.propertyNames();
    while (en.hasMoreElements()) {
      String key = (String) en.nextElement();
      String value = props.getProperty(key);
      if (value == null || !value.equals("false")) {
        if (!key.equals(dictDir.concat("main.dic")) &&
            !key.equals(dictDir.concat("custom_dic.properties"))) {
          File propFile = new File(key);
          try {
            inputStream = new FileInputStream(propFile);
          } catch (FileNotFoundException ex) {
            inputStream = null;
            continue;
          }

          BufferedReader reader = null;
          try {
            // reading stops at the first non-empty line that does not start with a Han character
            for (reader = new BufferedReader(new InputStreamReader(
                inputStream, "utf-8"));
                 (line = reader.readLine()) != null &&
                 (line.length() <= 0 ||
                  ChineseUtils.startsWithHan(line.substring(0, 1)));) {
              addEntry(line);
              parseLine(line, true);
            }
          } catch (IOException ex1) {}
          finally {
            try {
              if (inputStream != null) {
                inputStream.close();
                inputStream = null;
              }
            } catch (IOException ex2) {}
            propFile = null;
            reader = null;
          }
        }
      }
    }
    path = null;
    props = null;
    line = null;
    inputStream = null;
  }

  /**
   * Loads leaders.dic and then placeName.dic into both dictionaries. If leaders.dic is missing the
   * method returns before reading placeName.dic; a missing placeName.dic is likewise skipped.
   */
  private void loadLeaderDicts(String dictDir) {
    String line = "";
    String path = "";
    File leaderFile = new File(dictDir.concat("leaders.dic"));
    FileInputStream inputStream = null;
    try {
      inputStream = new FileInputStream(leaderFile);
    } catch (FileNotFoundException ex) {
      inputStream = null;
      return;
    }
    BufferedReader reader = null;
    try {
      for (reader = new BufferedReader(new InputStreamReader(
          inputStream, "utf-8")); (line = reader.readLine()) != null;) {
        addEntry(line);
        parseLine(line, true);
      }
      inputStream.close();
    } catch (IOException ex1) {} finally {
      try {
        if (inputStream != null) {
          inputStream.close();
          inputStream = null;
        }
      } catch (IOException ex2) {}
      reader = null;
    }

    File placeFile = new File(dictDir.concat("placeName.dic"));
    inputStream = null;
    try {
      inputStream = new FileInputStream(placeFile);
    } catch (FileNotFoundException ex3) {
      inputStream = null;
      return;
    }
    BufferedReader placeReader = null;
    try {
      for (placeReader = new BufferedReader(new InputStreamReader(
          inputStream, "utf-8")); (line = placeReader.readLine()) != null;) {
        addEntry(line);
        parseLine(line, true);
      }
      inputStream.close();
    } catch (IOException ex4) {
      return;
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
          inputStream = null;
        }
      } catch (IOException ex5) {}
      path = null;
      line = null;
      leaderFile = null;
      inputStream = null;
      placeReader = null;
    }
  }

  /**
   * Fills nameMap and leaderMap with line counts; missing files give empty maps rather than null.
   */
  private void loadNameDicts(String dictDir) {
    nameMap = DictFileUtil.countLines(dictDir.concat("name.dic"));
    leaderMap = DictFileUtil.countLines(dictDir.concat("leader.dic"));
  }

  /**
   * Feeds one line into the main dictionary; calling parseLine with true is the counterpart for
   * the pinyin one.
   */
  private void addEntry(String entry) {
    parseLine(entry, false);
  }

  /**
   * Splits the line on tabs: the first token is the word, the second an optional frequency, and
   * any further tokens are ignored. A null or empty line does nothing. For "abcd\t3" the fields
   * become firstChar a, secondChar b, remainingChars {c, d}, lineLength 4 and frequency 3.
   */
  private void parseLine(String line, boolean isPinyin) {
    if (line == null || line.length() < 1) {
      return;
    }

    StringTokenizer tokenizer = new StringTokenizer(line, "\t");
    if (lineBuffer == null) {
      lineBuffer = new StringBuffer();
    }

    lineLength = lineBuffer.length();
    lineBuffer.setLength(0);
    if (tokenizer.hasMoreTokens()) {
      lineBuffer.append(tokenizer.nextToken());

      // strip a leading byte order mark
      if (lineBuffer.charAt(0) == 65279) {
        lineBuffer.deleteCharAt(0);
      }

      firstChar = lineBuffer.charAt(0);
      lineLength = lineBuffer.length();
      if (lineLength > 1) {
        secondChar = lineBuffer.charAt(1);
      }

      if (lineLength > 2) {
        remainingChars = new char[lineLength - 2];
        lineBuffer.getChars(2, lineLength, remainingChars, 0);
      }

      frequency = 1L;
      if (tokenizer.hasMoreTokens()) {
        try {
          frequency = Long.parseLong(tokenizer.nextToken());
        } catch (Exception ex) {
          frequency = 1L;
        }
      }

      tokenizer = null;
    }

    // Only words of two or four chars go into the phrase index. The key joins each char's key part
    // followed by "|", so "ab" gives toKeyPart(a)+"|"+toKeyPart(b)+"|". A later word with the same
    // key is appended after a comma.
    if ((lineBuffer != null) &&
        (lineBuffer.length() == 4 || lineBuffer.length() == 2)) {
      String key = "";
      for (int i = 0; i < lineBuffer.length(); i++) {
        char ch = lineBuffer.charAt(i);

        key = key + CompareContext.toKeyPart(ch) + "|";
      }

      if (phraseIndex.containsKey(key)) {
        String value = (String) phraseIndex.get(key);
        phraseIndex.remove(key);
        phraseIndex.put(key, value + "," + lineBuffer.toString());
      } else {
        phraseIndex.put(key, lineBuffer.toString());
      }
    }

    if (isPinyin) {
      insertPinyinEntry();
    } else {
      insertMainEntry();
    }
    return;
  }

  /**
   * Adds the parsed word to dictionary. For example, "ab\t5" on an empty map stores
   * TrieNode(false, {b: WordNode(true, null, 5)}, -1) under a. A later "abcd\t3" finds b with no
   * suffixes and replaces it with WordNode(true, TextRecords("cd", 3), 5), keeping the two-char
   * count. A longer word whose two-char prefix is not itself a word gets a WordNode with single
   * false and count -1.
   */
  private void insertMainEntry() {
    TextRecords suffixes;
    // One-char words become a childless TrieNode holding their frequency.
    if (lineLength == 1) { // only one char word
      dictionary.put(new Character(firstChar),
                     new TrieNode(false, null, frequency));
    } else if (dictionary.containsKey(new Character(firstChar))) {
      WordNode subNode;
      // subDictionary now aliases the stored children map, so the puts below change the trie
      // directly.
      subDictionary =
          ( (TrieNode) dictionary.get(new Character(firstChar)))
          .getChildren();
      if (subDictionary.containsKey(new Character(secondChar))) {
        subNode =
            ( (WordNode) subDictionary.get(new Character(secondChar)));
        // This line is the two-char word itself: mark the node as a complete word and store its
        // frequency, leaving any suffixes in place.
        if (lineLength == 2) { // current item is a single word
          subNode.setSingle(true);
          subNode.setCount(frequency);
        } else if ( ( (WordNode) subDictionary.get(new Character(secondChar))).
                   getSuffixes() != null) {
          ( (WordNode) subDictionary.get(new Character(secondChar))).
              getSuffixes().
              append(remainingChars, frequency);
        } else {
          subNode = new WordNode(true,
                                 new TextRecords(
              remainingChars, frequency),
                                 subNode.getCount());
          subDictionary.put(new Character(secondChar), subNode);
        }
      } else {
        suffixes = null;
        if (lineLength > 2) {
          suffixes = new TextRecords(remainingChars, frequency);
        }

        subNode = new WordNode(suffixes == null, suffixes,
                               suffixes == null ? frequency : -1);

        subDictionary.put(new Character(secondChar), subNode);
      }
    } else {
      suffixes = null;
      if (lineLength > 2) {
        suffixes = new TextRecords(remainingChars, frequency);
      }

      WordNode wordNode = new WordNode(suffixes == null, suffixes,
                                       suffixes == null ? frequency : -1);
      subDictionary = new HashMap();
      subDictionary.put(new Character(secondChar), wordNode);
      TrieNode trieNode = new TrieNode(false, subDictionary, -1);
      dictionary.put(new Character(firstChar), trieNode);
    }
    return;
  }

  /**
   * Mirror of insertMainEntry that writes to pinyinDictionary through pinyinSubDictionary; a
   * change to the trie layout has to be made in both methods.
   */
  private void insertPinyinEntry() {
    TextRecords suffixes;
    if (lineLength == 1) {
      pinyinDictionary.put(new Character(firstChar),
                           new TrieNode(false, null, frequency));
    } else if (pinyinDictionary.containsKey(new Character(firstChar))) {
      WordNode subNode;
      pinyinSubDictionary =
          ( (TrieNode) pinyinDictionary.get(new Character(firstChar)))
          .getChildren();
      if (pinyinSubDictionary.containsKey(new Character(secondChar))) {
        subNode =
            ( (WordNode) pinyinSubDictionary.get(new Character(secondChar)));
        if (lineLength == 2) {
          subNode.setSingle(true);
          subNode.setCount(frequency);
        } else if ( ( (WordNode) pinyinSubDictionary.get(new Character(secondChar))).
                   getSuffixes() != null) {
          ( (WordNode) pinyinSubDictionary.get(new Character(secondChar))).
              getSuffixes().
              append(remainingChars, frequency);
        } else {
          subNode = new WordNode(true,
                                 new TextRecords(
              remainingChars, frequency),
                                 subNode.getCount());
          pinyinSubDictionary.put(new Character(secondChar), subNode);
        }
      } else {
        suffixes = null;
        if (lineLength > 2) {
          suffixes = new TextRecords(remainingChars, frequency);
        }

        subNode = new WordNode(suffixes == null, suffixes,
                               suffixes == null ? frequency : -1);
        pinyinSubDictionary.put(new Character(secondChar), subNode);
      }
    } else {
      suffixes = null;
      if (lineLength > 2) {
        suffixes = new TextRecords(remainingChars, frequency);
      }

      WordNode child = new WordNode(suffixes == null, suffixes,
                                    suffixes == null ? frequency : -1);
      pinyinSubDictionary = new HashMap();
      pinyinSubDictionary.put(new Character(secondChar), child);
      TrieNode trieNode = new TrieNode(false, pinyinSubDictionary, -1);
      pinyinDictionary.put(new Character(firstChar), trieNode);
    }
  }

  /**
   * The getters return the live maps, not copies, so a caller that modifies one changes the
   * loader's state.
   */
  public HashMap getDictionary() {
    return dictionary;
  }

  public HashMap getPinyinDictionary() {
    return pinyinDictionary;
  }

  public HashMap getNameMap() {
    return nameMap;
  }

  public HashMap getLeaderMap() {
    return leaderMap;
  }

  public HashMap getPhraseIndex() {
    return phraseIndex;
  }

  /**
   * Drops scratch references after construction; the built maps are kept.
   */
  private void clearBuffers() {
    lineBuffer = null;
    subDictionary = null;
    pinyinSubDictionary = null;
    remainingChars = (char[]) null;
  }
}
