/*
 * Keeps up to four slide indices in least-recently-used order, with the last slot most recent and
 * -1 marking an empty slot. contains scans every slot. touch moves an existing key to the end, or
 * appends a new key while shifting the others toward slot 0. When no slot is empty, the slide in
 * slot 0 has its paint cache cleared before that slot is shifted out.
 */
package app.imagecache;

import app.slide.layout.PresentationSlide;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * 缓存最近访问过的 SlideIndex，根据 LRU 原则进行清理。
 *
 */
public class RecentIndexCache {

    final static int SIZE = 4;
    protected int[] slots;
    final DocumentModel owner;

    /**
     * 创建一个新的缓存对象。
     */
    public RecentIndexCache(DocumentModel owner) {
        this.owner = owner;
        this.slots = new int[SIZE];
        Arrays.fill(slots, -1);
        // The cache starts as [-1, -1, -1, 0], so slide index 0 counts as the most recent entry
        // from the start.
        slots[SIZE-1] = 0;
    }

    /**
     * 检查给定索引是否已在缓存中
     */
    public boolean contains(int key) {
        for (int i = 0; i < SIZE; i++) {
            if (key == slots[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将给定索引移到最近使用的位置。若缓存中没有空位且该索引不在缓存中，
     * 先清理最久未用的项。
     *
     * @param key 加入的索引
     */
    public void touch(int key) {
        int T = -1;
        boolean done = false;
        // T becomes the position of the key. done records whether an empty slot was seen, and it
        // covers the whole array whenever the key is absent.
        for (int i = 0; i < SIZE; i++) {
            if (slots[i] == -1) {
                done = true;
            }
            if (slots[i] == key) {
                if (i == (SIZE-1)) {
                    return;
                }
                T = i;
                break;
            }
        }
        if (T >= 0) {
            // Example: touch(5) on [2, 5, 7, 9] finds T = 1 and gives [2, 7, 9, 5].
            for (int i = T; i < SIZE-1; i++) {
                slots[i] = slots[i+1];
            }
            slots[SIZE-1] = key;
        } else {
            // Example: touch(4) on a full [2, 5, 7, 9] clears slide 2's cache and gives [5, 7, 9,
            // 4]. When some slot is empty, there is no eviction, and slot 0 is simply shifted out.
            if (!done) {
                evict(slots[0]);
                compact();
            }
            for (int i = 0; i < SIZE-1; i++) {
                slots[i] = slots[i+1];
            }
            slots[SIZE-1] = key;
        }
    }

    // 清理给定索引对应的幻灯片
    protected void evict(int key) {
        PresentationSlide slide = owner.getSlide(key);
        if (slide != null) {
            slide.clearPaintCache();
        }
    }

    /**
     * Slots 1 to 3 whose index no longer yields a slide are reset to -1, so they count as empty.
     * The shift that follows in touch then moves each one down a slot.
     */
    private void compact() {
        Hashtable collection = new Hashtable();
        for (int i = 1; i < slots.length; i++) {
            PresentationSlide slide = owner.getSlide(slots[i]);
            if (slide != null) {
                collection = slide.collectNames(collection);
            } else {
                slots[i] = -1;
            }
        }
    }
}
