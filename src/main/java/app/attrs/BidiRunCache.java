/*
 * Caches bidi runs for the text run most recently looked up in each of six slots, where a slot is
 * chosen by the top four bits of an offset (offset >> 60, 0 to 5). getRunAt first searches the
 * cached slot and, on a miss, fills it: fillRunCache reads the run's characters, computeBidiLevels
 * gives each character a level, and buildRuns merges equal levels into PooledElements. Instances
 * are shared per document through acquire and release with a reference count. Any insert, remove
 * or change notification empties every slot, so the next lookup rebuilds. hasRtlInRange and
 * hasRightToLeft test text for right-to-left content without using the cache.
 */
package app.attrs;

import com.ibm.icu.text.Bidi;

import app.doc.model.DocumentModel;
import app.doc.model.RangeListener;
import app.doc.model.TextRun;
import emo.doors.DoorData;
import tools.text.bidi.CharArrayOps;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 对TextBlock采用搜索的方式，存储Bidi的TextRun缓存池。
 *
 */
public final class BidiRunCache implements RangeListener {
    //0-5即可存储所有的Bidi类型的信息。

    /// ----------------------------------------初始化及管理模块-----------------------------------------
    /**
     * 使用引用计数器管理实例化和清除。
     */
    private int refCount = 0;

    /**
     * 按所属document对象的identityHashCode缓存共享实例，
     * 所以不用把document作为关键字,而采用long值。
     */
    private static Hashtable cacheByDocument;

    /**
     * 根据性质来缓存.
     * 数组编号对应offset的高4位（offset >> 60），取值0~5。
     */
    private PooledElement[][] runsByLevel;
    int hitCount =0;
    int missCount = 0;

    /**
     * Six slots cover every level number 0 to 5 that findCachedRun and storeRuns accept; each slot
     * starts null, which means empty.
     */
    private BidiRunCache() {
        refCount = 0;
        runsByLevel = new PooledElement[6][];
    }

    /**
     * 获取doorData所属document对应的共享实例，并增加引用计数。
     *
     * @param doorData 标记一个唯一的document对象
     */
    public static BidiRunCache acquire(DoorData doorData) {
        //没有doorData时返回一个不共享的新实例。
        if (doorData == null) {
            return new BidiRunCache();
        }
        // The same document key must be derived in release, or the reference count for this
        // instance is never decremented.
        final long documentId = identityKey(doorData);

        if (cacheByDocument == null)
            cacheByDocument = new Hashtable();


        BidiRunCache cache = (BidiRunCache) cacheByDocument.get(documentId);
        if (cache == null) {
            cache = new BidiRunCache();
            cacheByDocument.put(documentId, cache);
        }
        // Every acquire on a shared instance adds one, so two acquires for the same document need
        // two matching releases before the cache is removed and reset.
        cache.refCount++;
        return cache;

    }

    /**
     * 以doorData所属对象的identityHashCode作为缓存关键字。
     *
     * @param doorData 标记document的doorData属性记录器
     */
    private static long identityKey(DoorData doorData) {
        return System.identityHashCode(doorData.duplicate());
    }


    /**
     * 释放一个引用，计数归零时移除并清空缓存；实例不在缓存中时直接清空。
     */
    public static void release(DoorData doorData, BidiRunCache bidiRunCache) {
        if (bidiRunCache == null) {
            return;
        }
        final long documentId = identityKey(doorData);
        // An instance that is not the one mapped for this document, such as an unshared one from
        // acquire, is emptied immediately and its count forced to zero.
        if (cacheByDocument == null || cacheByDocument.get(documentId) != bidiRunCache) {
            bidiRunCache.refCount = 0;
            bidiRunCache.reset();
            return;
        }
        bidiRunCache.refCount--;
        if (bidiRunCache.refCount == 0) {
            cacheByDocument.remove(Long.valueOf(documentId));
            bidiRunCache.reset();
        }

    }

    private void clearAllLevels() {
        for (int i = runsByLevel.length - 1; i >= 0; i--) {
            runsByLevel[i] = null;
        }
    }

    private void clearLevel(long offset) {
        // Example: offset 0x2000000000000010 gives 2. Offsets with the sign bit set give a
        // negative value and are ignored.
        int level = (int) (offset >> 60); //offset的高4位为层编号,0x0~0x5
        if (level < 0 || level > 5) {

            return;
        }
        runsByLevel[level] = null;
    }

    @Override
    public void insertUpdate(DocumentModel document, long offset,
                            long length, boolean isRedo) {
        // Every edit empties all slots regardless of offset or length, since cached run bounds may
        // no longer match the document.
        clearAllLevels();
    }

    @Override
    public void removeUpdate(DocumentModel document, long offset,
                               long length, boolean isRedo) {
        clearAllLevels();
    }

    @Override
    public void changedUpdate(DocumentModel document, long offset,
                             long length, boolean isRedo) {
        clearAllLevels();
    }

    /**
     * 保持为对应的textRun至少会存在一个，如果没有找到，就需要手动补充一个新增的图层。
     */
    @Override
    public byte getLevelAt(long offset, DocumentModel document) {
        TextRun p = getRunAt(document, offset, null);
        return p.getLevel(document);
    }

    /// -----------------------------------------核心的基本实现--------------------------------

    @Override
    public byte getDirectionAt(long offset, DocumentModel document) {
        TextRun p = getRunAt(document, offset, null);
        return p.getDirection(document);
    }

    /**
     * If the slot has no matching runs it is rebuilt and searched once more; the result is null
     * when fillRunCache found no leaf run or the rebuilt runs still do not cover the offset.
     */
    @Override
    public TextRun getRunAt(DocumentModel docMdl, long offset, LineChain lineChain) {
        //寻找正确的图层。
        TextRun runAt = findCachedRun(docMdl, offset);
        if (runAt == null) {
            fillRunCache(docMdl, offset, lineChain);
            runAt = findCachedRun(docMdl, offset);
        }
        return runAt;
    }



    /**
     * 找到时返回包含offset的缓存run，否则为null。
     */
    private synchronized TextRun findCachedRun(DocumentModel document, long offset) {
        //p表示层数。0x0~0x5
        int p = (int) (offset >> 60);
        if (p < 0 || p > 5) {
            return null;
        }
        if (runsByLevel[p] == null) { //如果图层不存在的话，返回空。
            return null;
        }
        long s, e;
        int nl;
        nl = runsByLevel[p].length;
        //首尾两个run
        PooledElement s2;
        PooledElement lr;
        s2 = runsByLevel[p][0];
        lr = runsByLevel[p][nl - 1];
        // Element start and end values are relative to the parent run's start, so the parent's
        // current start converts them back to document offsets.
        s = s2.parent.getStart(document);
        e = s2.parent.getEnd(document);

        //offset不在缓存范围内，或缓存范围与当前run不符
        if ((s + (long) s2.start) > offset || (long) lr.end + s <= offset ||
                e - s != (lr.end - s2.start)) {
            return null;
        }


        if (s2 == lr) {
            return s2;
        }

        // The offset is converted to a position relative to the parent start so it can be compared
        // with element bounds; in the example above 107 becomes 7.
        return binarySearchRun(document, runsByLevel[p], nl, (int) (offset - s));
    }


    /**
     * 二分法，查找可用的。
     */
    public TextRun binarySearchRun(DocumentModel document, PooledElement[] bidiRuns, int fromIndex, int toIndex) {
        int low = 0;
        int m;
        int high = fromIndex - 1;
        int start, end;
        PooledElement key2;

        if (fromIndex == 0) {
            return bidiRuns[0];
        }

        while (low <= high) {
            m = low + ((high - low) / 2);
            key2 =  bidiRuns[m];
            start = key2.start;
            end = key2.end;

            // Bounds are half-open: position 5 matches [5,12), not [0,5).
            if (toIndex >= start && toIndex < end) {

                return key2;
            } else if (toIndex < start) {
                high = m - 1;
            } else {
                low = m + 1;
            }
        }
        //没有找到，就返回空
        return null;
    }



    private synchronized void fillRunCache(DocumentModel document, long offset, LineChain lineChain) {
        // The slot is cleared first, so if no leaf run exists at the offset the slot stays empty
        // and the lookup returns null.
        clearLevel(offset);
        TextRun textRun = document.getLeafElement(offset);
        if (textRun == null) {
            return;
        }
        long rangeStart = textRun.getStart(document);
        long rangeEnd = textRun.getEnd(document);
        //计算该run中每个字符的bidi级别，再按级别切分。
        byte levels[] = computeBidiLevels(document, textRun, rangeStart, rangeEnd, lineChain);
        // Levels are indexed from 0, so element bounds are relative to rangeStart, matching the
        // offset - s conversion in findCachedRun.
        PooledElement[] runElements = buildRuns(textRun, levels, 0,
                (int) (rangeEnd - rangeStart));
        storeRuns(offset, runElements);
    }

    private void storeRuns(long offset, PooledElement[] runs) {
        int p = (int) (offset >> 60);
        if (p < 0 || p > 5) {
            return;
        }
        runsByLevel[p] = runs;
    }

    /**
     * 引用计数归零或实例不再共享时清空缓存。
     */
    private void reset() {
        clearAllLevels();
    }


    /// ----------------------------------------核心的细微实现-----------------------------------------

    /**
     * 把级别相同的连续字符合并为一个run。
     */
    private static PooledElement[] buildRuns(TextRun textRun, byte levels[],
                                             int lineStart, int lineEnd) {
        int localStart, localEnd;
        ArrayList runList = new ArrayList();
        localEnd = localStart = lineStart;
        // Each pass extends localEnd while the level equals the level at localStart. Example:
        // levels 0,0,1,1,1,0 yield [0,2) level 0, [2,5) level 1 and [5,6) level 0.
        while (localStart < lineEnd) {
            localEnd = localStart;
            while ((localEnd < lineEnd) && (levels[localEnd] == levels[localStart])) {
                localEnd++;
            }
            runList.add(PooledElement.obtain(textRun, localStart, localEnd, levels[localStart]));
            localStart = localEnd;
        }
        // After the loop localEnd equals lineEnd whenever the loop ran at least once.
        if (localEnd < lineEnd) {
            runList.add(PooledElement.obtain(textRun, localEnd, lineEnd, levels[lineEnd]));
        }
        PooledElement[] bidiRuns = new PooledElement[runList.size()];
        runList.toArray(bidiRuns);
        return bidiRuns;
    }

    private static byte[] computeBidiLevels(DocumentModel document,
                                            TextRun textRun, long runStart, long runEnd,
                                            LineChain lineChain) {
        byte levels[] = new byte[(int) (runEnd - runStart)];
        ChartPreviewModel previewModel = null;
        //取出该范围的字符。
        if (lineChain != null) {
            // With a line chain the text is read through it, using the distance from the chain
            // head's start as a second position; otherwise it comes straight from the document.
            previewModel = lineChain.getText(document, runStart,
                    runStart - lineChain.getHead().start, runEnd - runStart);
        } else {
            previewModel = document.getText(runStart, runEnd - runStart);
        }
        char chars[] = new char[(int) (runEnd - runStart)];
        // Positions passed to getChars are relative to the returned model's start, since the model
        // may begin before runStart.
        previewModel.getChars((int) (runStart - previewModel.start),
                (int) (runEnd - previewModel.start), chars);

        // When no character needs bidi processing, fillLevels gets 0x7e or 0x7f, chosen by whether
        // the paragraph direction is even or odd, instead of the direction itself.
        boolean requiresBidi = Bidi.requiresBidi(chars, 0, chars.length);
        //取出段落方向属性
        int paragraphDirection = document.getMainFrame().getParagraphDirection(textRun.getCellRef());
        //不需要bidi时，按段落方向的奇偶取0x7e或0x7f
        CharArrayOps.fillLevels(chars, levels, 0,
                (byte) (requiresBidi ? paragraphDirection : paragraphDirection % 2 == 0 ? 0x7e : 0x7f));

        //给与这些特殊字符一个默认的属性值。
        for (int i = 0; i < chars.length; i++) {
            // Characters 0x0e and 0x08 always get level 0 for paragraph direction 0 and level 1
            // for any other direction, overriding the computed level.
            if (chars[i] == 0x0e || chars[i] == 0x08) {
                levels[i] = (byte) (paragraphDirection == 0 ? 0 : 1);
            }
        }


        //回收。
        ChartPreviewModel.recycle(previewModel);
        return levels;
    }

    /**
     * 判断字符数组是否含有bidi的特性，如果有就返回true。
     *
     * @param chars 无装饰字符数组
     */
    public static boolean hasRightToLeft(char chars[]) {
        // True when the direction type reported for the array is 3 or higher.
        if( ( CharArrayOps.getDirectionType(chars)) >= 3)
            return true;
        return false;
    }

    /**
     * 判断offset起length长度所涉及的段落中是否有方向为1的段落或含有bidi特性的字符。
     *
     * @param offset
     * @param document
     */
    private static boolean hasRtlInRange(DocumentModel document, long offset, long length) {
        TextRun run = document.getLeafElement(offset);
        if (run == null) {
            throw new IllegalArgumentException("请检查Offset是否越界?Doc 长度：" + document.getAreaLength(offset) + "；offset：" + Long.toHexString(offset));
        }
        long start = run.getStart(document);
        long end = document.getAreaEnd(offset);
        TextRun lastRun;

        // When the range ends inside the area, scanning stops at the end of the run holding offset
        // + length; otherwise it runs to the area end.
        if( (offset + length) < end){//未超过document的范围时，只检查到最后一个run的结尾。
            lastRun = document.getLeafElement(offset + length);
            if (lastRun == null) {
                throw new IllegalArgumentException("请检查Offset是否越界?Doc 长度：" + document.getAreaLength(offset) + "；offset：" + Long.toHexString(offset));
            }
            end = lastRun.getEnd(document);
        }

        long endIndex = end;

        int levelred = 1;
        MainFrame mainFrame = document.getMainFrame(); //获取段落方向属性。
        long nextStart;
        ChartPreviewModel charPreview; //用来暂时接收从doc文档中截获存储的无装饰字符数组

        boolean round = false;
        boolean isBidi = false;
        long fromOffset = start;
        while (!round && fromOffset < endIndex) {
            TextRun fragRun = document.getLeafElement(fromOffset);

            if (fragRun == null) {
                throw new IllegalArgumentException("请检查Offset是否越界?Doc 长度：" + document.getAreaLength(offset) + "；offset：" + Long.toHexString(offset));
            }
            // A paragraph whose direction equals 1 makes the result true without reading its
            // characters; the continue then ends the loop because round is set.
            int readio = mainFrame.getParagraphDirection(fragRun.getCellRef());
            if (readio == levelred) {
                isBidi = true;
                round = true;
                continue;
            } else { //段落方向是默认的，检查字符。
                nextStart = fragRun.getStart(document);
                end = fragRun.getEnd(document);
                // Only runs in paragraphs with another direction are read as plain characters and
                // checked for bidi content; the first positive run stops the scan.
                charPreview = document.getText(nextStart, end - nextStart);
                isBidi = CharArrayOps.containsBidi(charPreview.toCharArray());
                ChartPreviewModel.recycle(charPreview);
                if (isBidi) {
                    break;
                }
            }

            // Moves to the next leaf run by starting at the current run's end.
            fromOffset = end;
        }

        return isBidi;
    }


}
