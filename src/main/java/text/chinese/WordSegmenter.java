/*
 * Splits Chinese text into words using a character trie that a static, shared dictionary loader
 * supplies. segmentTokens drives the work. scan records every dictionary word and fallback single
 * character found at each offset into the tokens field. mergeTokens then walks those overlapping
 * candidates and keeps a left-to-right chain, running again until the kept lengths add up to the
 * text length or the pass limit is reached. recognizeNames finally joins tagged runs of tokens
 * that look like personal names. The tokens, text and allSame fields carry state from one step to
 * the next, so the synchronized entry points allow one segmentation per instance at a time.
 */
package text.chinese;

import emo.system.AppContext2;
import game.commonkit.CompareContext;
import dict.lexicon.DictLoader;
import dict.lexicon.TextRecords;
import dict.lexicon.TrieNode;
import dict.lexicon.WordNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Per-call working state lives in instance fields, so one instance serves one segmentation at a
 * time; only the dictionary loader is static and shared by all instances.
 */
public class WordSegmenter {
    /**
     * Candidate list from scan; mergeTokens reads this field rather than a parameter, so
     * segmentTokens reassigns it to the previous pass's result before each repeated merge.
     */
    private ArrayList tokens = new ArrayList(); // 分出的所有词
    /**
     * Text of the current call; isComplete compares the summed token lengths against its length.
     */
    private String text; // 输入文本
    /**
     * Set by scan when every character equals the first, and left true for texts of length 0 or 1;
     * mergeTokens reads it before trimming an overlapping earlier word.
     */
    private boolean allSame; // 是否全部重复词
    private AppContext2 context; // 应用程序上下文
    /**
     * Created lazily by getDictionary and shared across all instances.
     */
    private static LexiconLoader loader; // 词典装载器

    public WordSegmenter(AppContext2 context) {
        this.context = context;
    }

    /**
     * 分词主方法
     *
     * @param text String
     * @return ArrayList
     */
    public synchronized ArrayList segment(String text) {
        // Plain segmentation looks words up in the ordinary dictionary rather than the pinyin one.
        return segmentTokens(text, false);
    }

    /**
     * 分词并返回可能的词条
     *
     * @param text String
     * @param pinyin boolean
     * @return ArrayList
     */
    public synchronized ArrayList segmentTokens(String text, boolean pinyin) {
        // Clearing is needed because scan appends to this same list object before returning it;
        // without it, tokens from the previous call would stay ahead of the new ones.
        if (tokens != null)
            tokens.clear();
        this.text = text;
        // scan fills this.tokens and returns that same list.
        tokens = scan(text, pinyin); // 扫描分词
        ArrayList nodes = mergeTokens(); // 合并
        // The counter starts at 1 and the loop breaks once it passes 10, so at most ten passes
        // follow the first, and the last result is returned even if it is still incomplete.
        int i = 1;
        while (!isComplete(nodes)) {
            // 如果不完整,继续合并,最多十次
            tokens = nodes;
            nodes = mergeTokens();
            i++;
            if (i > 10)
                break;
        }
        // When the context holds the attribute "MergeCompare Doc", name recognition is skipped and
        // the merged tokens are returned unchanged.
        boolean docode = (context.getAttribute("MergeCompare Doc") != null);
        if (!docode)
            nodes = refine(nodes); // 优化处理
        return nodes;
    }

    /**
     * 按词典扫描文本 全切分
     *
     * @param text String
     * @param pinyin boolean
     * @return ArrayList
     */
    private ArrayList scan(String text, boolean pinyin) {
        // p is the start offset stamped on each token created at this position; it advances in
        // step with i.
        int p = 0;
        allSame = true;
        HashMap dictionary;
        if (pinyin)
            dictionary = getDictionary(context).getPinyinDictionary();
        else
            dictionary = getDictionary(context).getDictionary();
        // 判断是不是重复词条
        int size = text.length();
        // A text of one character or less keeps allSame true.
        if (size > 1) {
            char[] chars = text.toCharArray();
            for (int i = 1; i < size; i++) {
                if (chars[i] != chars[0]) {
                    allSame = false;
                    break;
                }
            }
        }
        // 开始切分词汇
        for (int i = 0; i < size; i++) {
            char c = text.charAt(i);
            // Any exception during the lookup falls to the outer catch, which adds the rest of the
            // text from i as one token. One such exception is charAt(i + 1) running past the end
            // when the last character starts a dictionary entry.
            try {
                // The first-level map is keyed by the first character, autoboxed to Character; its
                // TrieNode value holds a child map keyed by the second character.
                if (dictionary.containsKey(c)) {
                    char sc = text.charAt(i + 1);
                    HashMap secondLevelDict = ((TrieNode) dictionary.get(c))
                            .getChildren();
                    if (secondLevelDict.containsKey(sc)) {
                        WordNode w = (WordNode) secondLevelDict.get(sc);
                        // isSingle marks the two-character prefix as a word in its own right, so
                        // that prefix is added with the node's count as its frequency.
                        if (w.isSingle()) {
                            // 加入双字词
                            String wt = text.substring(i, i + 2);
                            WordInfo token = new WordInfo(wt, w.getCount(), wt
                                    .length(), p);
                            tokens.add(token);
                        }
                        // 加入三字或多字词
                        TextRecords suffix = ((WordNode) secondLevelDict.get(sc))
                                .getSuffixes();
                        if (suffix != null) {
                            boolean has = false;
                            int l = suffix.getMaxLength();
                            ArrayList subList = suffix.getChars();
                            int ssz = 0;
                            if (subList != null)
                                ssz = subList.size();
                            try {
                                // Every suffix length from 1 to getMaxLength is tried, and each
                                // length that matches adds its own token, so "ABC" and "ABCD" can
                                // both come from one offset. substring throws once i + 2 + j
                                // passes the end of the text, which ends the search through the
                                // inner catch.
                                for (int j = 1, m = l; j <= m; j++) {
                                    char[] c3 = text.substring(i + 2, i + 2 + j)
                                            .toCharArray();
                                    // Linear search of the suffix list; the break stops at the
                                    // first equal entry for this length only, and the next length
                                    // is still tried.
                                    for (int k = 0; k < ssz; k++) {
                                        if (String.valueOf(
                                                (char[]) subList.get(k))
                                                .equals(new String(c3))) {
                                            long cnt = ((Long) suffix
                                                    .getValues().get(k)).longValue();
                                            String wt = text.substring(i,
                                                    i + 2 + j);
                                            WordInfo token = new WordInfo(wt, cnt,
                                                    wt.length(), p);
                                            tokens.add(token);
                                            has = true;
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                // Reached when a suffix length would run past the end of the text.
                                // The lone character is added only if no longer word matched and
                                // the two-character prefix is not itself a word.
                                if (!has && !w.isSingle()) {
                                    // 加入单字
                                    WordInfo token = new WordInfo(String.valueOf(c),
                                            1, 1, p);
                                    tokens.add(token);
                                }
                            }
                            // The same fallback applies when the suffix search ends normally, so
                            // the character at i still has a token of its own when neither the
                            // prefix nor a longer word was added.
                            if (!w.isSingle() && !has) {
                                // 加入单字
                                WordInfo token = new WordInfo(String.valueOf(c), 1,
                                        1, p);
                                tokens.add(token);
                            }
                        }
                    } else {
                        // No word continues with the next character, so the character stands
                        // alone; both branches add the same single-character token.
                        if (tokens.size() != 0
                                && ((WordInfo) tokens.get(tokens.size() - 1))
                                .getWord().indexOf(c) < 0) {
                            // 加入单字
                            WordInfo token = new WordInfo(String.valueOf(c), 1, 1, p);
                            tokens.add(token);
                        } else {
                            // 加入单字
                            WordInfo token = new WordInfo(String.valueOf(c), 1, 1, p);
                            tokens.add(token);
                        }
                    }
                } else {
                    // The character begins no dictionary entry; both branches add it as a
                    // single-character token.
                    if (tokens.size() != 0
                            && ((WordInfo) tokens.get(tokens.size() - 1))
                            .getWord().indexOf(c) < 0) {
                        // 加入单字
                        WordInfo token = new WordInfo(String.valueOf(c), 1, 1, p);
                        tokens.add(token);
                    } else {
                        // 加入单字
                        WordInfo token = new WordInfo(String.valueOf(c), 1, 1, p);
                        tokens.add(token);
                    }
                }
            } catch (Exception ex) {
                // Both branches take the remainder of the text from i. At the last offset that is
                // just one character, e.g. i = 2 in "ABC" gives "C" at position 2.
                if (tokens.size() != 0
                        && ((WordInfo) tokens.get(tokens.size() - 1))
                        .getWord().indexOf(c) < 0) {
                    // 加入剩余部分
                    String ws = text.substring(i);
                    WordInfo token = new WordInfo(ws, 1, ws.length(), p);
                    tokens.add(token);
                } else {
                    // 加入剩余部分
                    String ws = text.substring(i);
                    WordInfo token = new WordInfo(ws, 1, ws.length(), p);
                    tokens.add(token);
                }
            }
            p++;
        }
        // Returns the field's own list, which segmentTokens stores back into tokens.
        return tokens;
    }

    /**
     * 合并已切分的词
     * 合并规则:
     * 1.前词完全包含后词
     * 2.前词的长度与前权重之和等于后词的权重
     *
     * @return ArrayList
     */
    private ArrayList mergeTokens() {
        // Compares each next candidate with right, the last token accepted into the chain, and
        // treats getWeight() as a start offset and getCategory() as a length.
        ArrayList tree = new ArrayList();
        // An empty candidate list gives an empty chain, which isComplete accepts only for empty
        // text.
        if (tokens.size() < 1)
            return tree;
        // The first candidate seeds the chain with no checks.
        tree.add((WordInfo) tokens.get(0));

        int n = tokens.size();
        WordInfo right = null;
        for (int i = 0, j = 1; i < n - 1; i++, j++) {
            WordInfo left = (WordInfo) tokens.get(i);
            WordInfo current = (WordInfo) tokens.get(j);
            // From the second pair on, left is overwritten with right, so both name the last
            // accepted token.
            if (i == 0)
                right = left;
            else
                left = right;
            // Adjacency test: the chain's end offset equals the candidate's start, e.g. "AB" at 0
            // and "CD" at 2 give 0 + 2 == 2, so "CD" is appended. The next branch drops a
            // candidate lying wholly inside the last kept token, such as "BC" at 1 after "ABC" at
            // 0.
            if (right.getWeight() + right.getCategory() == current.getWeight()) {
                // 1.第一词的长度与前权之和等于第二词的前权
                right = current;
                tree.add(current);
            } else if (right.getWeight() < current.getWeight()
                    && right.getWeight() + right.getCategory() >= current
                    .getWeight() + current.getCategory()) {
                // 2.前(第一)词包含后(第二)词
            } else if (current.getCategory() == 1) {
                // 3.后词为单字
                String s1 = right.getWord();
                // Reached for a single character that neither abuts nor lies inside the last kept
                // token; it is considered only when that token's text does not contain it.
                String s2 = current.getWord();
                if (!s1.endsWith(s2) && !s1.contains(s2)) {
                    // A gap between the chain's end and the character's start re-adds the last
                    // kept token instead of the character.
                    if (right.getWeight() + right.getWord().length() < current.getWeight()) {
                        right = left;
                        tree.add(left);
                    } else if (right.getWeight() + right.getCategory() == current.getWeight()) {
                        right = current;
                        tree.add(current);
                    }
                }
            } else {
                // 4.词的最小分类
                int minCategory = Math.min(left.getCategory(), current
                        .getCategory());
                // Rule 4 handles multi-character candidates that overlap the chain without lying
                // inside it; minCategory caps how many overlap lengths are tested. This branch
                // covers differing lengths; equal lengths go to the final else.
                if (left.getCategory() != current.getCategory()) {
                    // 4.1: the candidate extends the kept word from the same start, e.g. "AB" then
                    // "ABC". The kept entry is removed when it is not longer than the kept word,
                    // so the longer word can take its place.
                    if (current.getWord().startsWith(left.getWord())) { // 4.1
                        // i词是否含j词(开头)
                        if (((WordInfo) tree.get(tree.size() - 1)).getWord()
                                .length() <= left.getWord().length())
                            tree.remove(tree.size() - 1);
                        // If that removal emptied the chain, the candidate is taken without
                        // checking adjacency.
                        if (tree.size() > 0) {
                            WordInfo temp = (WordInfo) tree
                                    .get(tree.size() - 1);
                            // Otherwise the candidate is added only if it starts at or after the
                            // end of the chain's new last entry.
                            if (temp.getWeight() + temp.getCategory() <= current
                                    .getWeight()) {
                                right = current;
                                tree.add(current);
                            }
                        } else {
                            right = current;
                            tree.add(current);
                        }
                    } else {
                        String s1 = left.getWord();
                        String s2 = current.getWord();
                        // repeated flags a kept word that begins with the candidate, reaches past
                        // the candidate's start, and consists of one repeated character, as with
                        // "AAA" at 0 and "AA" at 2. Such pairs skip both frequency branches, so
                        // nothing is added.
                        boolean repeated = false;
                        if (s1.startsWith(s2)
                                && right.getWeight() + right.getCategory() > current
                                .getWeight()) {
                            int len = s1.length();
                            repeated = true;
                            if (len > 1) {
                                char[] chars = s1.toCharArray();
                                for (int k = 1; k < len; k++) {
                                    if (chars[k] != chars[0]) {
                                        repeated = false;
                                        break;
                                    }
                                }
                            }
                        }
                        // 4.2: the kept word is more frequent. When the two words overlap, the
                        // overlapping characters are removed from the shorter of the two.
                        if (!repeated && left.getFrequency() > current.getFrequency()) {
                            // 4.2.i词频率大于j词
                            int k = 0;
                            int len1 = s1.length();
                            boolean b = false;
                            int start = 0;
                            // Measures how far the kept word's ending matches the candidate's
                            // beginning. Unlike the lower-frequency branch, a mismatch at the
                            // first length does not end this scan; b and start record that case so
                            // it can be undone after the loop.
                            for (; k < minCategory; k++) {
                                if (!s1.endsWith(s2.substring(0, k + 1))) {

                                    if (k == 0) {
                                        start++;
                                        b = true;
                                        continue;
                                    } else {
                                        if (start == 1) {
                                            start--;
                                            b = false;
                                        }
                                        break;
                                    }
                                }
                            }
                            if (b)
                                start--; // 退一步
                            if (start == 1)
                                k--; // 退一步
                            // k == 0 is taken as no overlap, and the candidate is appended unless
                            // the kept word already contains it.
                            if (k == 0) // 4.2.1.不重叠
                            {
                                if (!left.getWord().contains(current.getWord())) {
                                    right = current;
                                    tree.add(current);
                                }
                            } else {
                                // 4.2.2.重叠
                                if (left.getCategory() < current.getCategory()) {
                                    // Example: kept "AB" at 0 and candidate "BCD" at 1 give k = 1,
                                    // so the chain's last entry becomes "A" at 0. That entry now
                                    // ends where the candidate starts, so "BCD" is appended as
                                    // well.
                                    String s = s1.substring(0, len1 - k);
                                    if (s.length() > 0) {
                                        WordInfo w = new WordInfo(s, left
                                                .getFrequency(), s.length(),
                                                left.getWeight());
                                        tree.set(tree.size() - 1, w);
                                        right = w;
                                    }
                                    if (right.getWeight()
                                            + right.getCategory() == current
                                            .getWeight()) {
                                        right = current;
                                        tree.add(current);
                                    }
                                } else {
                                    // Example: kept "ABC" at 0 and candidate "CD" at 2 give k = 1,
                                    // so "D" is added at 3, the candidate without its first k
                                    // characters and with its start moved by k.
                                    String s = s2.substring(k);
                                    if (s.length() > 0) {
                                        WordInfo w = new WordInfo(s, current
                                                .getFrequency(), s.length(),
                                                current.getWeight() + k);
                                        right = w;
                                        tree.add(w);
                                    }
                                }
                            }
                        } else if (!repeated && left.getFrequency() <= current.getFrequency()) {
                            // j词f>=i词f 4.2.3.
                            int k = 0;
                            int len1 = s1.length();
                            int len2 = s2.length();
                            // Here the scan stops at the first failed length, so k counts the
                            // successive prefix lengths, from one upward, that the kept word ends
                            // with; k = 0 means the kept word's last character differs from the
                            // candidate's first.
                            for (; k < minCategory; k++) {
                                if (!s1.endsWith(s2.substring(0, k + 1))) {
                                    break;
                                }
                            }
                            // With no overlap, the candidate is appended only if it also starts
                            // exactly where the kept word ends.
                            if (k == 0) // 4.2.3.1.不重叠
                            {
                                if (!left.getWord().contains(current.getWord())) {
                                    if (left.getWeight()
                                            + left.getCategory() == current
                                            .getWeight()) {
                                        right = current;
                                        tree.add(current); //加入第二词
                                    }
                                }
                            } else {
                                // The words share one character and the kept word is at least two
                                // characters longer, so the candidate loses its first character.
                                // Example: "ABCD" at 0 and "DE" at 3 give "E" at 4.
                                if (k == 1 && len1 - len2 >= 2) {
                                    String s = s2.substring(k);
                                    if (s.length() > 0) {
                                        WordInfo w = new WordInfo(s, current
                                                .getFrequency(), s.length(),
                                                current.getWeight() + k);
                                        right = w;
                                        tree.add(w);
                                    }
                                } else {
                                    // Otherwise the kept word loses k characters from its end.
                                    // That happens only when the text is not one repeated
                                    // character, the chain's last entry is no longer than the kept
                                    // word, and the two words end at different offsets.
                                    if (!allSame && ((WordInfo) tree.get(tree.size() - 1)).getWord().length() <= s1.length() && left.getWeight() + left.getCategory() != current.getWeight() + current.getCategory()) {
                                        // 不全是重复词且已加入的词不长于当前词
                                        String s = s1.substring(0, len1 - k);
                                        if (s.length() > 0) {
                                            WordInfo w = new WordInfo(s, left
                                                    .getFrequency(), s.length(),
                                                    left.getWeight());
                                            tree.set(tree.size() - 1, w);
                                            right = w;
                                        }
                                    } else if (left.getWeight() + left.getCategory() == current.getWeight() + current.getCategory()) {
                                        // 重复词进行合并
                                        String s = s1;
                                        // When both words end at the same offset, the chain's last
                                        // entry is replaced by a copy of the kept word, and
                                        // continue skips the candidate, so the kept word absorbs
                                        // the pair.
                                        WordInfo w = new WordInfo(s, left
                                                .getFrequency(), s.length(),
                                                left.getWeight());
                                        tree.set(tree.size() - 1, w);
                                        right = w;
                                        continue;
                                    }
                                    // After trimming, the candidate is appended only if the
                                    // shortened chain now ends where the candidate starts.
                                    if (right.getWeight()
                                            + right.getCategory() == current
                                            .getWeight()) {
                                        right = current;
                                        tree.add(current);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // 4.3.两词长度相同
                    if (left.getFrequency() > current.getFrequency()) {
                        // i词f>j词f
                        String s1 = left.getWord();
                        // 4.3: equal lengths and a more frequent kept word; the overlap scan works
                        // as in 4.2.
                        String s2 = current.getWord();
                        int k = 0;
                        int len1 = s1.length();
                        boolean b = false;
                        int start = 0;
                        for (; k < minCategory; k++) {
                            if (!s1.endsWith(s2.substring(0, k + 1))) {

                                if (k == 0) {
                                    start++;
                                    b = true;
                                    continue;
                                } else {
                                    if (start == 1) {
                                        start--;
                                        b = false;
                                    }
                                    break;
                                }
                            }
                        }
                        if (b)
                            start--; // 退一步
                        if (start == 1)
                            k--; // 退一步
                        // No overlap found: the candidate is appended unless the kept word
                        // contains it.
                        if (k == 0) // 4.3.1.不重叠
                        {
                            if (!left.getWord().contains(current.getWord())) {
                                right = current;
                                tree.add(current);
                            }
                        } else {
                            // 4.3.2.重叠
                            if (left.getCategory() < current.getCategory()) {
                                String s = s1.substring(0, len1 - k);
                                if (s.length() > 0) {
                                    WordInfo w = new WordInfo(s, left
                                            .getFrequency(), s.length(), left
                                            .getWeight());
                                    tree.set(tree.size() - 1, w);
                                }
                                right = current;
                                tree.add(current);
                            } else {
                                // Lookahead: the candidate after this one is taken instead when it
                                // starts with the current candidate's text beyond the overlap and
                                // has the kept word's length.
                                if ((j + 1 < n)
                                        && ((WordInfo) tokens.get(j + 1))
                                        .getWord().startsWith(
                                                s2.substring(k))
                                        && ((WordInfo) tokens.get(j + 1))
                                        .getCategory() == left
                                        .getCategory()) {
                                    // 第三词接第二词, 第二词终词在第三词以内
                                    WordInfo n1 = (WordInfo) tokens.get(j + 1);
                                    right = n1;
                                    tree.add(n1);
                                    // Advancing both indices here, together with the loop's own
                                    // increment, moves past the consumed third candidate.
                                    i++;
                                    j++; // 调整位置
                                } else {
                                    // Otherwise the overlap is cut from the front of the
                                    // candidate, with its start moved forward by k.
                                    String s = s2.substring(k);
                                    if (s.length() > 0) {
                                        WordInfo w = new WordInfo(s, current
                                                .getFrequency(), s.length(),
                                                current.getWeight() + k);
                                        right = w;
                                        tree.add(w);
                                    }
                                }
                            }
                        }
                    } else if (left.getFrequency() <= current.getFrequency()) {
                        // i词f<=j词f
                        String s1 = left.getWord();
                        String s2 = current.getWord();
                        int k = 0;
                        int len1 = s1.length();
                        // Stops at the first failed length, as in 4.2.3.
                        for (; k < minCategory; k++) {
                            if (!s1.endsWith(s2.substring(0, k + 1))) {
                                break;
                            }
                        }
                        // With no overlap, the candidate is appended only if the kept word does
                        // not contain it and the two are adjacent.
                        if (k == 0) { // 4.3.1不重叠
                            if (!left.getWord().contains(current.getWord()) && left.getWeight()
                                    + left.getCategory() == current.getWeight()) {
                                right = current;
                                tree.add(current);
                            }
                        } else {
                            // This lookahead also requires the third candidate to start exactly
                            // where the current one ends.
                            if ((j + 1 < n) && ((WordInfo) tokens.get(j + 1)).getWord().startsWith(s2.substring(k)) && ((WordInfo) tokens.get(j + 1)).getCategory() == left.getCategory() && (current.getWeight() + current.getCategory()) == ((WordInfo) tokens.get(j + 1)).getWeight()) {
                                //第三词接第二词, 第二词终词在第三词以内
                                WordInfo n1 = (WordInfo) tokens.get(j + 1);
                                right = n1;
                                tree.add(n1);
                                i++;
                                j++; // 调整位置
                            } else {
                                // Example: kept "AB" at 0 with frequency 2 and candidate "BC" at 1
                                // with frequency 5 give k = 1. Unless the next candidate
                                // qualifies, "AB" is trimmed to "A" and "BC" is appended.
                                if (((WordInfo) tree.get(tree.size() - 1)).getWord().length() <= s1.length()) {
                                    String s = s1.substring(0, len1 - k);
                                    if (s.length() > 0) {
                                        WordInfo w = new WordInfo(s, left.getFrequency(), s.length(), left.getWeight());
                                        tree.set(tree.size() - 1, w);
                                        right = w;
                                    }
                                }
                                if (right.getWeight() + right.getCategory() == current.getWeight()) {
                                    right = current;
                                    tree.add(current);
                                }
                            }
                        }
                    }
                }
            }
        }
        // segmentTokens checks the summed lengths with isComplete and runs another pass if they do
        // not match the text length.
        return tree;
    }

    /**
     * 分词后优化处理
     * 1.识别出人名
     *
     * @param tree ArrayList
     * @return ArrayList
     */
    private ArrayList refine(ArrayList tree) {
        // 识别出人名

        tree = recognizeNames(tree);
        // Name recognition is the only refinement, so the result is the tree with recognized name
        // spans joined into single tokens.
        return tree;
    }


    /**
     * 名字识别
     *
     * @param tree ArrayList
     * @return ArrayList
     */
    private ArrayList recognizeNames(ArrayList tree) {
        // 姓前称谓
        String[] names = {"小", "老", "大"};
        // 姓后称谓
        String[] sns = {"哥", "公", "姐", "老", "某", "嫂", "氏", "帅", "总"};
        // reg holds tag patterns, and po holds a value at the same index for each. Patterns are
        // tried in this order until the empty string ends the list, so BCD is tried before BC and
        // BBCD before BBC.
        String[] reg = {"BBCD", "BBC", "BBE", "BBZ", "BCD", "BEE", "BC", "BG", "BXD", "BZ", "CDCD", "CD", "EE", "FB", "Y", "XD", "BB", ""};
        double[] po = {0.003606, 0.000021, 0.001314, 0.000315, 0.656624, 0.000021, 0.146116, 0.009136, 0.000042, 0.038971, 0, 0.090367, 0.000273, 0.009157, 0.034324, 0.009735, 0.001314, 0};
        // nr collects tag letters for the tokens: F for a title before a surname, G for a title
        // after one, B for a name-map hit, C and D for the first and second single characters
        // after it, and * otherwise.
        String nr = "";
        if (tree != null) {
            // fo is set after a name-map hit and bo after the first character that follows it; sn
            // collects the surname and given-name characters for the phrase check.
            boolean fo = false;
            boolean bo = false;
            int n = tree.size();
            String sn = "";
            HashMap nmap = getDictionary(context).getNameMap();
            for (int i = 0; i < n; i++) {
                boolean b = false;
                WordInfo wo = (WordInfo) tree.get(i);
                String word = wo.getWord();
                // Tokens are checked against the pre-surname titles only while no surname is
                // pending, and against the post-surname titles only right after one.
                if (!fo) {
                    // 姓前模式
                    for (String string : names) {
                        if (string.equals(word)) {
                            nr += "F"; // 小王
                            b = true;
                        }
                    }
                } else {
                    // 姓后模式
                    for (String string : sns) {
                        if (string.equals(word)) {
                            nr += "G"; // 王老
                            b = true;
                            fo = false;
                        }
                    }
                }
                // A name-map hit is checked only when no title matched; two hits in a row produce
                // BB.
                if (!b && nmap != null && nmap.get(word) != null) // 全名
                {
                    nr += "B";
                    fo = true;
                    b = true;
                    sn += word;
                } else if (fo && word.length() == 1) // 姓氏连名,识别出的第一个
                {
                    // A single character right after the surname becomes the first given-name
                    // character.
                    nr += "C";
                    fo = false;
                    bo = true;
                    b = true;
                    sn += word;
                } else if (bo && word.length() == 1) // 姓氏连名,识别出的第二个
                {
                    // A single character after that is the second given-name character and closes
                    // the run.
                    nr += "D";
                    b = true;
                    String name = sn + word;
                    HashMap pindex = getDictionary(context).getPhraseIndex();
                    // 匹配后两字, 是词组就不是名字
                    if (name.length() > 2) {
                        String phrase = name.substring(1, name.length());
                        String pinyin = "";
                        for (int t = 0, e = 2; t < e; t++) {
                            pinyin += CompareContext.getCharKey(phrase.charAt(t)) + "|";
                        }
                        String ss = (String) pindex.get(pinyin);
                        if (pindex.containsKey(pinyin) && ss != null
                                && (ss.indexOf(phrase.charAt(0)) > 0 || ss
                                .indexOf(phrase.charAt(1)) > 0)) {
                            // The last three letters, which are this run's B, C and D, are
                            // replaced by '*'.
                            nr = nr.substring(0, nr.length() - 3) + "***";
                            b = false;
                        }
                    }
                    fo = false;
                    bo = false;
                    sn = "";
                } else {
                    // Any other token ends the pending surname run.
                    fo = false;
                    bo = false;
                    sn = "";
                }
                // A token that earned no tag gets '*', and the surname buffer is cleared.
                if (!b) {
                    nr += "*";
                    sn = "";
                }
            }
        }
        // 再匹配
        ArrayList doc = new ArrayList();
        if (tree != null) {
            int i = 0;
            while (nr != null && i < nr.length()) {
                boolean is = false;
                for (int j = 0; !is && reg[j].length() > 0; j++) {
                    // match requires the pattern's span starting at i to end inside tree.
                    boolean match = i - 1 + reg[j].length() < tree.size();
                    // The pattern is looked for anywhere in the rest of nr from i onward.
                    if (match && nr.substring(i).indexOf(reg[j]) != -1) {
                        // A span that begins or ends with the middle dot is not joined; the next
                        // pattern is tried instead.
                        if ("·".equals(((WordInfo) tree.get(i)).getWord()) || "·".equals(((WordInfo) tree.get(i - 1 + reg[j].length())).getWord())) {
                            continue;
                        }
                        // end is the tag two places after i. It vetoes FB when followed by E, C or
                        // G, and BB when followed by G.
                        String end = nr.substring(i + 2);
                        if (end.length() > 1)
                            end = end.substring(0, 1);
                        if ("FB".equals(reg[j])
                                && ("E".equals(end) || "C".equals(end) || "G"
                                .equals(end)))
                            continue; // 不形成
                        if ("BB".equals(reg[j]) && "G".equals(end))
                            continue; // 不形成
                        String wd = "";
                        int m = i; // 起始位置
                        // The joined token takes the start offset of its first token.
                        int ww = tree.get(m) != null ? ((WordInfo) tree.get(m)).getWeight()
                                : i;
                        for (; m < i + reg[j].length(); m++) {
                            WordInfo w = (WordInfo) tree.get(m);
                            wd += w.getWord();
                        }
                        // Every entry in po is below 1, so each result is below log 2 ≈ 0.693 and
                        // the cast truncates it to 0; the largest entry, 0.656624, gives about
                        // 0.505.
                        long wc = (long) Math.log(po[j] + 1);
                        // The length argument is the pattern length, which counts joined tokens
                        // rather than characters.
                        WordInfo nw = new WordInfo(wd, wc, reg[j].length(), ww);
                        doc.add(nw);
                        // Moves past the whole joined span, and is ends the pattern search for
                        // this position.
                        i += reg[j].length();
                        is = true;
                    }
                }
                if (!is) {
                    // Guards against nr being longer than tree, so only existing tokens are
                    // copied.
                    if (i < tree.size()) {
                        doc.add((WordInfo) tree.get(i));
                    }
                    i++;
                }
            }
        }

        return doc;
    }

    /**
     * 校验分词是否完整
     *
     * @param tree ArrayList
     * @return boolean
     */
    private boolean isComplete(ArrayList tree) {
        // Adds up each token's getCategory() and compares the total with the text length; for
        // example, "AB" plus "C" against "ABC" gives 2 + 1 = 3, which counts as complete.
        int result = 0;
        WordInfo wi;
        int n = tree.size();
        for (int i = 0; i < n; i++) {
            wi = (WordInfo) tree.get(i);
            result = result + wi.getCategory();
        }
        if (result == text.length())
            return true;
        return false;
    }

    public String getText() {
        return text;
    }

    /**
     * Changing text affects only what isComplete compares against; segmentTokens overwrites it at
     * the start of each call.
     */
    public void setText(String string) {
        text = string;
    }

    /**
     * 获取词典
     *
     * @param context AppContext2
     * @return DictLoader
     */
    public synchronized DictLoader getDictionary(AppContext2 context) {
        // The loader is built once, from the context of the first caller; later calls reuse it
        // whatever context they pass.
        if (loader == null)
            loader = new LexiconLoader(context);
        return loader.getDictionary();
    }

}
