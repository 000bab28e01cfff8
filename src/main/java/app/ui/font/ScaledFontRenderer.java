/*
 * Text font metrics for a family font that apply fixed width corrections for styles 1, 2 and 3,
 * chosen first by offsetIndex and then by exact scale, mostly within 60 to 720. adjustAdvance
 * corrects any character's advance, while adjustWidth mostly touches only printable ASCII other
 * than space. A few cases depend on whether the caller is the thread registered through
 * setOwnerThread, a static value shared by every instance.
 */
package app.ui.font;

import java.awt.font.FontRenderContext;

import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.TextFontMetrics;

public class ScaledFontRenderer extends TextFontMetrics {
    /**
     * Hash code of the registered thread; -1 until setOwnerThread is called.
     */
    static int ownerThread = -1;
    private boolean []flags = new boolean[4];

    public ScaledFontRenderer(FamilyFont font) { super(font); }

    public ScaledFontRenderer(FamilyFont font, FontRenderContext context) { super(font, context); }

    // per-key corrections of an advance for certain sizes; style 1 and 3 share one table, style 2 has its own
    private float adjustAdvance(char charAt, float width, float scale, int offsetIndex) {
        // Styles 1 and 3 return from this block, and any style outside 1, 2 and 3 gets the width
        // back unchanged.
        if (style == 1 || style == 3) {
            switch (offsetIndex) {
                case 650348:
                    // scale is a float compared exactly: width 10 gives 9.5 at scale 240 and 11.1
                    // at scale 100.
                    if ((scale >= 60) && (scale <= 720)) {
                        if (scale == 240) width = width - 0.5f;
                        else width = width + 1.1f;
                    }
                    break;
                case 746792:
                    if ((scale >= 60) && (scale <= 720)) {
                        // One branch applies per scale: width 10 at scale 90 gives 10.6 on the
                        // owner thread and 10.7 elsewhere; 100 and 240 keep it, and unlisted
                        // in-range scales add 1.1.
                        if (scale == 105) width = width * 1.02f;
                        else if (scale == 110) width = width * 1.1f;
                        else if (scale == 90 || scale == 120) width = width * (isOwnerThread() ? 1.06f : 1.07f);
                        else if (scale == 80) width = width * 1.068f;
                        else if (scale == 160) {
                            // At scale 160 the width shrinks only on the owner thread.
                            if (isOwnerThread()) width = width * 0.94f;
                        }
                        else if (scale != 100 && scale != 240) width = width + 1.1f;
                    }
                    break;
                case 857276: case 1216112: case 660950565: case 661146968:
                case 1280674:
                    if ((scale >= 60) && (scale <= 720)) {
                        if (scale == 120) width = width + 0.5f;
                        else if (scale == 240) width = width - 0.5f;
                    }
                    break;
                case 661516329:
                    // This case truncates scale and skips the range check, so any scale from 120
                    // to below 121 adds 0.35.
                    if ((int) scale == 120) width = width + 0.35f;
                    break;
                case 803258827:
                    if ((scale >= 60) && (scale <= 720) && scale == 240) width = width + 1;
                    break;
            }
            return width;
        }
        if (style == 2) {
            // These cases fall through: key 661516329 at scale 160 turns width 10 into 11, the
            // next step adds 1.1 for 12.1, and the last step multiplies only at 120.
            switch (offsetIndex) {
                case 661516329:
                    if ((scale >= 60) && (scale <= 720) && scale == 160) width = width * 1.1f;
                    // fall through
                case 746792:
                    if ((scale >= 60) && (scale <= 720)) width = width + 1.1f;
                    // fall through
                case 661146968: case 766224877:
                    if ((scale >= 60) && (scale <= 720) && scale == 120) width = width * 1.1f;
                    break;
            }
        }
        return width;
    }

    // per-key corrections of a printable ASCII character's width for certain sizes
    private float adjustWidth(char c, float width, int scale, int offsetIndex) {
        // Here scale is an int, and styles 1 and 3 return inside this block.
        if (style == 1 || style == 3) {
            switch (offsetIndex) {
                case -1858986692: case -1547891447: case -1349033639: case 650348:
                case 772106: case 857276: case 1216112: case 1280674:
                case 444932784: case 661146968: case 661251572: case 661346948:
                case 802856630: case 1182990432: case 1871484359:
                    // Only characters 0x21 to 0x7E qualify, so space and non-ASCII text keep their
                    // width; for these, each in-range scale adds 1.1.
                    if ((c > 0x20) && (c < 0x7F)) {
                        if ((scale >= 60) && (scale <= 720)) {
                            width = width + 1.1f;
                        }
                    }
                    break;
                case 746792:
                    if ((c > 0x20) && (c < 0x7F)) {
                        if ((scale >= 60) && (scale <= 720)) {
                            // Scale 120 adds 1.16 in place of 1.1.
                            if (scale == 120) width = width + 1.16f;
                            else width = width + 1.1f;
                        }
                    }
                    break;
                case 1010838:
                    if ((c > 0x20) && (c < 0x7F)) {
                        if ((scale >= 60) && (scale <= 720)) {
                            switch(scale) { 
                                case 110: width = width * 0.971f; break;
                            }
                        }
                    }
                    break;
                case 63529059:
                    if ((c > 0x20) && (c < 0x7F)) {
                        if ((scale >= 60) && (scale <= 720)) {
                            switch(scale) { 
                                case 80: width = width * 0.93f; break;
                                // Multiplying by 1.0 leaves the width as is, as do in-range scales
                                // not listed, such as 60 or 130.
                                case 90: width = width * 1.0f; break;
                                case 100: width = width * 0.94f; break;
                                case 110: width = width * 0.99f; break;
                                case 120: width = width * 0.94f; break;
                                case 140: width = width * 0.89f; break;
                                case 160: width = width * 0.8f; break;
                                // Computed in double, then cast back to float.
                                case 180: width = (float) (width * 0.9); break;
                                case 200: width = width * 0.9f; break;
                                case 220: width = width * 0.9f; break;
                                case 240: width = width * 0.9f; break;
                            }
                        }
                    }
                    break;
                // These keys run this table and then fall through every later case: width 10 at
                // scale 110 becomes (10 + 0.85) × 0.8 = 8.68, then 9.6348 after the 1.11 step; at
                // scale 240 it ends at 10 × 1.13 × 1.05 = 11.865.
                case -1670588712: case 499763907:
                    if ((c > 0x20) && (c < 0x7F)) {
                        if ((scale >= 60) && (scale <= 720)) {
                            switch(scale) { 
                                case 80: width = width * 1.11f; break;
                                case 90: width = width * 1.05f; break;
                                case 100: width = width * 1.1f; break;
                                case 110: width = (width + 0.85f) * 0.8f; break;
                                case 120: width = width * 1.12f; break;
                                case 140: width = width * 1.14f; break;
                                case 160: width = width * 1.12f; break;
                                case 180: width = width * 1.14f; break;
                                case 200: width = width * 1.14f; break;
                                case 220: width = width * 1.14f; break;
                                case 240: width = width * 1.13f; break;
                            }
                        }
                    }
                    // fall through
                case 766224877:
                    if ((c > 0x20) && (c < 0x7F)) {
                        if ((scale >= 60) && (scale <= 720)) {
                            if (scale == 240) width = width * 1.05f;
                        }
                    }
                    // fall through
                case 660950565:
                    if ((c > 0x20) && (c < 0x7F)) {
                        if ((scale >= 60) && (scale <= 720)) {
                            if (scale == 110) width = width * 1.11f;
                        }
                    }
                    // fall through
                case 661516329:
                    // From here on there is no character check, so scales 120 and 160 adjust any
                    // character, space and non-ASCII included.
                    if (scale == 120) width = width * 1.07f;
                    // fall through
                case -1797328664:
                    if ((scale >= 60) && (scale <= 720) && scale == 160) width = width * 1.2f;
                    break;
            }
            return width;
        }
        if (style == 2) {
            // Style 2 adjusts only at scale 160 and for any character; entering at 661516329,
            // width 10 becomes 10 × 1.1 × 1.05 × 1.07 ≈ 12.36.
            switch (offsetIndex) {
                case 661516329:
                    if ((scale >= 60) && (scale <= 720) && scale == 160) width = width * 1.1f;
                    // fall through
                case 499763907:
                    if ((scale >= 60) && (scale <= 720) && scale == 160) width = width * 1.05f;
                    // fall through
                case -1670588712: case 63529059:
                    if ((scale >= 60) && (scale <= 720) && scale == 160) width = width * 1.07f;
                    break;
            }
        }
        return width;
    }
        
    public static void setOwnerThread(int threadId) { ownerThread = threadId; }

    private boolean isOwnerThread() { 
        // True only when the current thread's hashCode equals the value stored by setOwnerThread.
        if (ownerThread == Thread.currentThread().hashCode()) { return true; }
        return false;
    }
}
