/*
 * Checks one string for spelling and proofing errors, either on its own thread through run() or
 * directly through check(), and keeps the error positions for callers to read back. check()
 * normalizes the text and walks a cursor through the engine's nextError results, handing each
 * match to processMatch. processMatch skips ignored words, files each match by flag bit into the
 * sorted errorSpans array when collecting is on, and blocks while paused. If the scan did not stop
 * on an error, and suggestions are enabled, suggestText gets items from the suggester and replays
 * their positions through a SpellingTextCursor. The engine and suggester come from one static
 * LexiconLoader shared by every instance, and the results are read through the getters after check
 * returns.
 */
package emo.commonkit.spell.spelling;

import emo.system.AppContext2;

import app.attrs.BitMaskUtil;
import office.doc.api.SpellChecker;
import office.text.proof.check.api.BasicTextCursor;
import office.text.proof.check.api.ProofEngine;
import office.text.proof.check.api.TextCursor;
import text.chinese.ChineseUtils;
import text.chinese.WordEnumerator;
import office.text.lang.suggest.SuggestionFinder;
import office.text.lang.suggest.SuggestionItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpellCheckThread extends Thread implements SpellChecker
{   	
    /**
     * Static, so every instance shares one loader; it is created by whichever of getEngine or
     * getSuggester runs first.
     */
    public static LexiconLoader provider; // 拼写语法检查
    protected ProofEngine engine;
    protected TextCursor iterator;
    protected Object input;
    private boolean paused;
    private boolean cancelled; // 停止拼写检查
    private boolean found; //true:如果找过一个错误，否则false
    private int matchStart; //开始错误文本位置
    private String matchWord; //错误文本
    /**
     * When false, every record method returns false, which makes processMatch return false and
     * ends the scan at the first error found.
     */
    private boolean collecting;
    /**
     * Flat triples (start, length, type) kept sorted by start, e.g. {3,5,1, 10,2,2}; null while no
     * span has been recorded.
     */
    private int []errorSpans; // 存放错误文本的位置、长度和类型
    
    private static final int MODE_NORMAL = 1;
    private static final int MODE_FAST = 2;
    private static final int MODE_FULL = 3;
    
    // 建议匹配
    private boolean suggestionsEnabled; // 建议使能
    private SuggestionFinder suggester;
    private boolean hasSuggestions;
    private ArrayList suggestions;
    private WordEnumerator suggestionIndex;
    private SpellingTextCursor spellIterator;
    
    private static boolean initialized;
    private static boolean busy;
    private static AppContext2 context;
    
    /**
     * The context goes into a static field, so the most recently constructed instance's context
     * replaces any earlier one.
     */
    public SpellCheckThread(AppContext2 ctx)
    {
        engine = getEngine(ctx);
        suggestionsEnabled = ctx.getOptions().isSuggestCorrections(); //从配置中获取拼写检查建议使能标志
        suggester = getSuggester(ctx); //获取拼写建议对象
        context = ctx;
    }

    /**
     * The input is used only by run(), and only when it is a String.
     */
    public SpellCheckThread(AppContext2 ctx, Object input)
    {
        this(ctx);
        this.input = input;
    }

    // 获取拼写检查引擎
    public static ProofEngine getEngine(AppContext2 ctx)
    { 
        // Only the first call builds the loader; later calls reuse it even when they pass a
        // different context.
        if(provider == null){
            provider = new LexiconLoader(ctx);
        }
        return provider.getLexicon();
    }

    // 获取拼写建议对象
    public static SuggestionFinder getSuggester(AppContext2 ctx)
    {
        if(provider == null){
            provider = new LexiconLoader(ctx);
        }
        return provider.getSpellChecker();
    }

    /**
     * Reloads the shared loader if one exists; the provider reference itself is kept.
     */
    public static void shutdown()
    {
        if(provider != null)
            provider.reload();
    }

    @Override
    public void run()
    {
        // With no engine the thread ends without checking anything.
        if(engine != null)
            checkInput(input);
    }

    protected void checkInput(Object obj)
    {
        if(obj instanceof String)
        {
            //拼写检查
            check((String)input);
        }
    }
    /**
     * check: 拼写检查
     * api: 外部接口
     * @param s - 拼写字符串
     * */
    @Override
    public void check(String s)
    {
        // Cleared first so spans from an earlier call are not mixed with this one.
        errorSpans = null;
        checkText(s); // 拼写检查，检查和记录（拼写错误和风格错误）
        // In non-collecting mode, stopping here keeps matchStart and matchWord on the first error
        // instead of letting the suggestion pass overwrite them.
        if(found && !collecting) return;
        if(suggestionsEnabled) {
            suggestText(s); //拼写建议
        }
    }

    private void checkText(String s)
    {
        // Reset before the null test, so a null string reports no error.
        found = false;
        if(s == null) return;
        // normalizeText writes exactly one char for each input char, so cursor offsets line up
        // with offsets in the caller's text.
        s = normalizeText(s); //归一处理
        iterator = new BasicTextCursor();
        // The second argument is the inverse of engine option bit 4096.
        iterator.setText(s, !engine.isOptionSet(4096), null);
        StringBuffer buffer = new StringBuffer(s.length());
        int i;
        do
        {
            // nextError returns flag bits; bit 8 ends the loop, and the other bits are decoded by
            // processMatch. The loop also ends as soon as processMatch returns false.
            if(((i = engine.nextError(iterator, buffer)) & 8) != 0)
                break;
            if(!processMatch(i))
                return;
        } while(true);
    }

    // 拼写建议
    private void suggestText(String text)
    {
        // Reset before the null test, so a null string reports no suggestions.
        hasSuggestions = false;
        if(text == null) return;
        suggestions = suggester.find(text);
        hasSuggestions = suggestions != null && suggestions.size() >= 1;
        if(!hasSuggestions) return;

        if(suggestionIndex == null)
            suggestionIndex = new WordEnumerator(suggestions);
        else
            suggestionIndex.reset(suggestions);
        suggestionIndex.reset(suggestions);
        if(spellIterator == null)
            spellIterator = new SpellingTextCursor();
        // checkText installs a fresh BasicTextCursor on each call, so this branch normally
        // switches back to the spelling cursor and gives it the raw, unnormalized text.
        if(!(iterator instanceof SpellingTextCursor))
        {
            iterator = spellIterator;
            iterator.setText(text,!engine.isOptionSet(4096), suggestionIndex);
        }
        // Stops as soon as processSuggestions returns false, which happens in non-collecting mode
        // or on a cancelled pause.
        for(int i = 0; suggestions != null && i < suggestions.size(); i++)
            if(!processSuggestions(i))
                return;
    }
    /**
     * normalizeVowel: 规范化元音字符
     * 将带声调的拼音元音规范化: à->a, é->e...
     * @param c - 如 à, á, ā, ǎ
     * @return char - à, á, ā, ǎ 规范化后的值为  a; 其它字符原样返回
     * */
    private static char normalizeVowel(char c)
    {
        // Any char not listed comes back unchanged; normalizeText relies on that to tell tone
        // vowels from other characters. The ü forms map to 'v', so 'ǚ' gives 'v'.
        switch(c)
        {
            default:
                return c;
            case 224: // 'à'
            case 225: // 'á'
            case 257: // 'ā'
            case 462: // 'ǎ'
                return 'a';
            case 232: // 'è'
            case 233: // 'é'
            case 275: // 'ē'
            case 283: // 'ě'
                return 'e';
            case 236: // 'ì'
            case 237: // 'í'
            case 299: // 'ī'
            case 464: // 'ǐ'
                return 'i';
            case 242: // 'ò'
            case 243: // 'ó'
            case 333: // 'ō'
            case 466: // 'ǒ'
                return 'o';
            case 249: // 'ù'
            case 250: // 'ú'
            case 363: // 'ū'
            case 468: // 'ǔ'
                return 'u';
            case 252: // 'ü'
            case 470: // 'ǖ'
            case 472: // 'ǘ'
            case 474: // 'ǚ'
            case 476: // 'ǜ'
                return 'v';
        }
    }
    /**
     * normalizeText: 规范化拼写文本
     * 规范规则: 带声调的元音 -> 对应元音
     *           汉字、全角逗号 -> ,
     *           全角句号、句点、感叹号 -> !
     *           单引号 -> '
     *           其它字符 -> 空格
     * @param text - 拼写文本字符串
     * @return String - 规范化后的字符串
     **/
    public static String normalizeText(String text)
    {
        // A null text leaves len at 0, so the result is an empty string.
        int len = 0;
        if(text != null)
            len = text.length();
        StringBuffer buf = new StringBuffer(len);
        for(int i = 0; i < len; i++)
        {
            char ch = text.charAt(i);
            // The range from space to 'Z' covers digits, ASCII punctuation and uppercase letters,
            // so these pass through unchanged together with lowercase letters.
            if((ch >= ' ' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '\u0158' && ch <= '\u015A'))
            {
                // 字符为可显示字符 或 a~z A~Z 或 当前字符为0x0158<=ch<=0x015A
                buf.append(ch);
                continue;
            }
            // Each CJK ideograph in this range becomes one comma, e.g. "你好a" becomes ",,a".
            if((ch >= '\u4E00' && ch <= '\u9FA5') || ch == '\uFF0C')
            {
                buf.append(',');
                continue;
            }
            if(ch == '\u3002' || ch == '\uFF0E' || ch == '\uFF01')
            {
                buf.append('!');
                continue;
            }
            if(ch == '\u2018' || ch == '\u2019')
            {
                buf.append('\'');
                continue;
            }
            // Anything not matched above becomes its toneless vowel or else a space, e.g. "lǚ!"
            // stays length 3 as "lv!".
            char lowC = normalizeVowel(ch);
            if(lowC != ch) {
                buf.append(lowC);
            } else {
                buf.append(' ');
            }
        }
        return buf.toString();
    }
    /**
     * filterValidChars: 保留通过检查的字符，其它字符替换为逗号
     * @param text - 拼写文本字符串
     * @return String - 过滤后的字符串
     */
    public static String filterValidChars(String text)
    {
        String s3 = "";
        int len = 0;
        if(text != null) len = text.length();
        StringBuffer buf = new StringBuffer(len);
        // Each char is tested on its own, so the output keeps the input length; e.g. "a你" becomes
        // ",你".
        for(int i = 0; i < len; i++)
        {
            String s4 = text.substring(i, i + 1);
            if(ChineseUtils.startsWithHan(s4)) buf.append(s4);
            else buf.append(",");
        }
        return buf.toString();
    }

    /**
     * Returns whether checkText should keep scanning: true for an ignored word, a recorded span,
     * or an exhausted cursor that had already handled its match.
     */
    protected boolean processMatch(int flag)
    {
        boolean bHandled = false;
        matchStart = 0;
        matchWord = null;
        try
        {
            matchStart = iterator.getStart(); //错误起点
            matchWord = iterator.getWord(); //获取错误文本
            TreeSet set = SpellCheckDialog.getIgnoredWords(); //跳过内容
            // An ignored word leaves bHandled true so the scan goes on, and it does not set found.
            if(set != null && set.contains(iterator.getWord()))
            {
                matchWord = null;
                matchStart = 0;
                bHandled = true;
            }
            if(matchWord != null)
            {
                // Only the first set bit in the order 1, 2, 4, 16, 32, 64, 128 is used; a flag of
                // 5 is filed as a spelling error.
                if((flag & 1) != 0)
                    bHandled = recordSpellingError(matchStart, matchWord);
                else if((flag & 2) != 0)
                    bHandled = recordGrammarError(matchStart, matchWord);
                else if((flag & 4) != 0)
                    bHandled = recordStyleError(matchStart, matchWord);
                else if((flag & 16) != 0)
                    bHandled = recordPunctError(matchStart, matchWord);
                else if((flag & 32) != 0)
                    bHandled = recordCaseError(matchStart, matchWord);
                else if((flag & 64) != 0)
                    bHandled = recordPhraseError(matchStart, matchWord);
                else if((flag & 128) != 0)
                    bHandled = recordSymbolError(matchStart, matchWord);
                // found is set for every match that is not ignored, even one with none of the
                // listed bits; in that case bHandled stays false and the scan stops.
                found = true; // 如果找过一个错误
                try
                {
                    waitWhilePaused();
                }
                catch(InterruptedException e)
                {
                    // An interrupt during the pause ends the scan only when cancelled is set;
                    // otherwise the match is treated as handled as usual.
                    if(cancelled) return false;
                }
            }
            // Advancing here lets the next nextError call resume after the current match.
            iterator.next();
            return bHandled;
        }
        catch(NoSuchElementException e)
        {
            // Running past the end of the cursor is the normal way out; the result recorded so far
            // is returned.
            return bHandled;
        }
    }

    protected boolean processSuggestions(int startIdx)
    {
        boolean flag = false;
        matchStart = 0;
        matchWord = null;
        try
        {
            while(suggestions != null && startIdx < suggestions.size())
            {
                if(suggestions.get(startIdx) == null)
                {
                    iterator.next();
                    startIdx++;
                    continue;
                }
                // Each suggestion carries its own position, so the cursor jumps there instead of
                // stepping word by word.
                iterator.moveTo(((SuggestionItem)suggestions.get(startIdx)).getPosition());
                matchStart = iterator.getStart();
                matchWord = iterator.getWord();
                TreeSet set = SpellCheckDialog.getIgnoredWords();
                if(set != null && set.contains(iterator.getWord()))
                {
                    matchWord = null;
                    matchStart = 0;
                    flag = true;
                }
                if(matchWord != null)
                {
					hasSuggestions = true;
                    // The error type comes from the cursor, and a type of -1 is turned into 1 by
                    // recordErrorWithType.
                    flag = recordErrorWithType(matchStart, matchWord, iterator.getErrorType());
                    try
                    {
                        waitWhilePaused();
                    }
                    catch(InterruptedException e)
                    {
                        if(cancelled) return false;
                    }
                }
                iterator.next();
                startIdx++;
            }
            return flag;
        }
        catch(NoSuchElementException e)
        {
            return flag;
        }
    }

    /**
     * Spelling, grammar, case, phrase, symbol and punctuation errors are all stored as type 1, and
     * style errors as type 2.
     */
    protected boolean recordSpellingError(int start, String word)
    {
        if(collecting)
        {
            addSpan(start, word.length(), 1);
            return true;
        } else
        {
            return false;
        }
    }

    protected boolean recordGrammarError(int start, String word)
    {
        if(collecting)
        {
            addSpan(start, word.length(), 1);
            return true;
        } else
        {
            return false;
        }
    }

    protected boolean recordStyleError(int start, String word)
    {
        if(collecting)
        {
            addSpan(start, word.length(), 2);
            return true;
        } else
        {
            return false;
        }
    }

    protected boolean recordPunctError(int start, String word)
    {
        return recordErrorWithType(start, word, 1);
    }

    protected boolean recordErrorWithType(int start, String word, int type)
    {
        if(collecting)
        {
            // -1 stands for an unset type and is stored as type 1.
            if(type == -1)
                type = 1;
            addSpan(start, word.length(), type);
            return true;
        } else
        {
            return false;
        }
    }

    protected boolean recordCaseError(int start, String word)
    {
        if(collecting)
        {
            addSpan(start, word.length(), 1);
            return true;
        } else
        {
            return false;
        }
    }

    protected boolean recordPhraseError(int start, String word)
    {
        if(collecting)
        {
            addSpan(start, word.length(), 1);
            return true;
        } else
        {
            return false;
        }
    }

    protected boolean recordSymbolError(int start, String word)
    {
        if(collecting)
        {
            addSpan(start, word.length(), 1);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Returns true only when the external check returns 2 or 3. A missing class or a failed
     * reflective call leaves i at 0, which counts as no error.
     */
    protected boolean checkMongolian(int start, String word)
    {
        boolean flag = true;
        // Matches the first run of characters in U+1820–U+1842 or U+180A, U+180B, U+180E.
        Pattern pattern = Pattern.compile("[\\u1820-\\u1842\\u180a\\u180B\\u180E]+");
        Matcher matcher = pattern.matcher(word);
        if(matcher.find())
        {
            String s1 = matcher.group();
            // A run that is the single char U+1824 skips the external call and counts as correct.
            if(s1.length() != 1 || s1.charAt(0) != '\u1824')
            {
                int i = 0;
                Class class2 = null;
                Object obj = null;
                try
                {
                    // The checker is looked up by name at run time, so this code only runs when
                    // that class is on the classpath.
                    class2 = Class.forName("com.onon.OfficePluginSpell");
                }
                catch(Exception e) { class2 = null; }
                if(class2 != null)
                {
                    Method method = null;
                    Object obj2 = null;
                    try
                    {
                        obj2 = class2.newInstance();
                        method = class2.getMethod("ononOfficePluginSpellCheck", new Class[] {
                           String.class
                        });
                        obj = method.invoke(obj2, new Object[] {
                           s1
                        });
                        i = ((Integer)obj).intValue();
                    }
                    catch(Exception e1) {
                        e1.printStackTrace();
                    }
                }
                flag = i != 2 && i != 3;
                }
                if(flag)
                    iterator.next();
        } else
        {
            // Reached when the word has no matching run; flag stays true, so no error is reported.
            System.out.println("\u62FC\u5199\u68C0\u67E5\u5E93\u521D\u59CB\u5316\u5931\u8D25");
        }
        // In collecting mode the word gets a type-1 span whatever the external check returned,
        // using the same sorted insertion as addSpan.
        if(collecting)
        {
            int i = 0;
            if(errorSpans == null)
            {
                errorSpans = (new int[] {
                    start, word.length(), 1
                });
            } else
            {
                i = errorSpans.length;
                if(start >= errorSpans[errorSpans.length - 3])
                {
                    int ai[] = new int[i + 3];
                    System.arraycopy(errorSpans, 0, ai, 0, i);
                    ai[i] = start;
                    ai[i + 1] = word.length();
                    ai[i + 2] = 1;
                    errorSpans = ai;
                } else
                if(start < errorSpans[0])
                {
                    int ai1[] = new int[i + 3];
                    ai1[0] = start;
                    ai1[1] = word.length();
                    ai1[2] = 1;
                    System.arraycopy(errorSpans, 0, ai1, 3, i);
                    errorSpans = ai1;
                } else
                {
                    int ai2[] = new int[i + 3];
                    int i2 = BitMaskUtil.findIndex(errorSpans, start);
                    System.arraycopy(errorSpans, 0, ai2, 0, i2 * 3);
                    ai2[3 * i2] = start;
                    ai2[3 * i2 + 1] = word.length();
                    ai2[3 * i2 + 2] = 1;
                    System.arraycopy(errorSpans, i2 * 3, ai2, i2 * 3 + 3, i - i2 * 3);
                    errorSpans = ai2;
                }
            }
        }
        return !flag;
    }

    @Override
    public boolean isErrorFound()
    {
        return found;
    }

    @Override
    public int getErrorStart()
    {
        return matchStart;
    }

    @Override
    public String getErrorWord()
    {
        return matchWord;
    }

    /**
     * wait() must hold this object's monitor, hence synchronized. The loop re-checks paused after
     * every wake-up, so a notify alone does not resume the scan while paused is still true.
     */
    private synchronized void waitWhilePaused()
        throws InterruptedException
    {
        while(paused) 
            wait();
    }

    protected void setCollecting(boolean flag)
    {
        collecting = flag;
    }

    /**
     * Returns the internal array itself, or null when no span was recorded.
     */
    public int[] getErrorSpans()
    {
        return errorSpans;
    }

    // 按起点有序插入一组（起点，长度，类型）
    private void addSpan(int start, int length, int type)
    {
        // Keeps the array sorted by start. A start greater than or equal to the last one is
        // appended, a start before the first is prepended, and any other start is inserted at
        // triple index j from BitMaskUtil.findIndex. Example: for {2,3,1, 9,1,1}, start 12 is
        // appended and start 0 is prepended. Each insert copies the whole array.
        if(errorSpans == null)
        {
            errorSpans = (new int[] {
                start, length, type
            });
        } else
        {
            int i = errorSpans.length;
            if(start >= errorSpans[errorSpans.length - 3])
            {
                int ai[] = new int[i + 3];
                System.arraycopy(errorSpans, 0, ai, 0, i);
                ai[i] = start;
                ai[i + 1] = length;
                ai[i + 2] = type;
                errorSpans = ai;
            } else if(start < errorSpans[0])
            {
                int ai1[] = new int[i + 3];
                ai1[0] = start;
                ai1[1] = length;
                ai1[2] = type;
                System.arraycopy(errorSpans, 0, ai1, 3, i);
                errorSpans = ai1;
            } else
            {
                int ai2[] = new int[i + 3];
                int j = BitMaskUtil.findIndex(errorSpans, start);
                System.arraycopy(errorSpans, 0, ai2, 0, j * 3);
                ai2[3 * j] = start;
                ai2[3 * j + 1] = length;
                ai2[3 * j + 2] = type;
                System.arraycopy(errorSpans, j * 3, ai2, j * 3 + 3, i - j * 3);
                errorSpans = ai2;
            }
        }
    }
    
    @Override
    public boolean isSuggestionFound() {
        return hasSuggestions;
    }

    @Override
    public ArrayList getSuggestions() {
        return suggestions;
    }
}
