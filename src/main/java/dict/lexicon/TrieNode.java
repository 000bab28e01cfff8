/*
 * Serializable top-level trie node holding a flag, a frequency and a map of child nodes keyed by
 * the next character. In DictLoader the flag is always false, and the frequency is -1 when the
 * node only leads to longer words. One-char entries have null children.
 */
package dict.lexicon;

import java.io.Serializable;
import java.util.HashMap;

public class TrieNode
    implements Serializable {
  private boolean terminal;
  private long frequency;
  private HashMap children;

  public TrieNode(boolean terminal, HashMap children, long frequency) {
    this.terminal = terminal;
    this.children = children;
    this.frequency = frequency;
  }

  public boolean isTerminal() {
    return this.terminal;
  }

  public void setTerminal(boolean terminal) {
    this.terminal = terminal;
  }

  public HashMap getChildren() {
    return this.children;
  }

  public void setChildren(HashMap children) {
    this.children = children;
  }

  public long getFrequency() {
    return this.frequency;
  }

  public void setFrequency(long frequency) {
    this.frequency = frequency;
  }
}
