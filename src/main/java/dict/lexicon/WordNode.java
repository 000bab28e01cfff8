/*
 * Serializable second-level trie node. single marks that the first two chars form a word on their
 * own, and count holds that word's frequency or -1 when there is none. suffixes holds the
 * remaining chars of longer words that share the two-char prefix.
 */
package dict.lexicon;

import java.io.Serializable;

public class WordNode
    implements Serializable {
  private boolean single;
  private long count;
  private TextRecords suffixes;

  public WordNode(boolean single, TextRecords suffixes, long count) {
    this.single = single;
    this.suffixes = suffixes;
    this.count = count;
  }

  public boolean isSingle() {
    return this.single;
  }

  public void setSingle(boolean single) {
    this.single = single;
  }

  public long getCount() {
    return this.count;
  }

  public void setCount(long count) {
    this.count = count;
  }

  public TextRecords getSuffixes() {
    return this.suffixes;
  }

  public void setSuffixes(TextRecords suffixes) {
    this.suffixes = suffixes;
  }
}
