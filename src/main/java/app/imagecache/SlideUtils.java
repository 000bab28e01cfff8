package app.imagecache;

import app.chart.style.LayoutRecord;
import app.slide.layout.GridKey;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.page.binder.BinderImpl;
import app.view.layout.DrawObject;
import emo.doors.DoorsObject;
import emo.interfaces.graphics.ISolidObject;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the presentation model: the placeholder kinds, the owners of shapes, the date and
 * number texts of headers and footers, slide names, the painting of a page into an image, and a
 * few switches shared by the views.
 */
public final class SlideUtils {

    /** How many times the held key has repeated; views paint at once only while it does. */
    public static int keyRepeatCount;

    /** The print or view mode of the page being laid out. */
    public static int currentMode;

    /** The size of the slides of the presentation shown last. */
    public static Dimension slideSize;

    private static boolean immediatePaint;
    private static boolean lockSelection;
    private static boolean dirty;
    private static boolean autoSync = true;

    /** The highest layout index, slide kind and outline level that attributes may hold. */
    private static final int MAX_LAYOUT_INDEX = 36;
    private static final int MAX_SLIDE_KIND = 3;
    private static final int MAX_LEVEL_COUNT = 9;

    /** Date patterns of the header and footer date field, by language (0 Chinese, 1 Western). */
    private static final String[][] DATE_FORMATS = {
        {"yyyy/M/d", "yyyy年M月d日", "yyyy年M月d日 EEEE", "yyyy-MM-dd", "yyyy年M月", "M月d日", "H:mm", "H时m分", "H:mm:ss"},
        {"M/d/yyyy", "EEEE, MMMM d, yyyy", "d MMMM yyyy", "MMMM d, yyyy", "d-MMM-yy", "MMMM yy", "MMM-yy", "h:mm a", "HH:mm"},
    };

    private SlideUtils() {
    }

    // ── switches shared by the views ──

    public static void setImmediatePaint(boolean immediate) {
        immediatePaint = immediate;
    }

    public static boolean isImmediatePaint() {
        return immediatePaint;
    }

    public static void setLockSelection(boolean lock) {
        lockSelection = lock;
    }

    public static boolean isLockSelection() {
        return lockSelection;
    }

    public static void setDirty(boolean d) {
        dirty = d;
    }

    public static boolean isDirty() {
        return dirty;
    }

    public static void setAutoSync(boolean sync) {
        autoSync = sync;
    }

    public static boolean isAutoSync() {
        return autoSync;
    }

    public static int getMaxLayoutIndex() {
        return MAX_LAYOUT_INDEX;
    }

    public static int getMaxSlideKind() {
        return MAX_SLIDE_KIND;
    }

    public static int getMaxLevelCount() {
        return MAX_LEVEL_COUNT;
    }

    /** The largest value of the layer attribute of the kind. */
    public static int getMaxValue(int kind) {
        return MAX_LEVEL_COUNT;
    }

    // ── placeholder kinds ──

    /** Placeholder types whose text the outline holds: body, text and the object slots. */
    public static boolean isTextType(int type) {
        return type == 0 || type == 6 || type == 13 || type == 14;
    }

    /** Title and centred title. */
    public static boolean isTitleType(int type) {
        return type == 11 || type == 12;
    }

    /** Date, footer and slide number. */
    public static boolean isFooterKind(int type) {
        return type == 24 || type == 25 || type == 26;
    }

    /** Header, on notes and handouts. */
    public static boolean isHeaderKind(int type) {
        return type == 22;
    }

    public static boolean isSpecialPlaceholder(int type) {
        return isFooterKind(type) || isHeaderKind(type);
    }

    /** Placeholders of objects: charts, tables, pictures, media. */
    public static boolean isObjectPlaceholder(int type) {
        return type >= 20 && type <= 21 || type >= 29 && type <= 31;
    }

    public static boolean isPlaceholderCode(int type) {
        return type >= 0 && type <= 31;
    }

    public static boolean isHandoutHolder(ISolidObject shape) {
        return shape != null && shape.getPlaceHolderType() == 4;
    }

    public static boolean isRenderable(ISolidObject shape) {
        return shape != null && shape.getWidth() > 0 && shape.getHeight() > 0;
    }

    /**
     * The attribute ids of the shape, in the order fill, line, shadow, 3-D, level, text and
     * other line, as a master keeps them for its header and body holders.
     */
    public static int[] getObjectAttributes(ISolidObject shape) {
        return new int[] {shape.getFillAttLib(), shape.getLineAttLib(), shape.getShadowAttLib(),
                shape.getThreeDAttLib(), ((DoorsObject) shape).getLevel(), shape.getTextAttLib(),
                shape.getLineOtherLib()};
    }

    // ── owners of shapes ──

    /** Makes the page the parent of the shape. */
    public static void setOwner(ISolidObject shape, DrawObject page) {
        if (shape != null) {
            shape.setParent(page);
        }
    }

    public static int getSelectedIndex(DocumentModel model) {
        return model == null ? -1 : model.getLayerCount();
    }

    // ── texts of headers and footers ──

    /** Today's date in each pattern of the language (0 Chinese, otherwise Western). */
    public static String[] getDateFormats(int language, int kind) {
        String[] patterns = DATE_FORMATS[language == 0 ? 0 : 1];
        Locale locale = language == 0 ? Locale.CHINA : Locale.US;
        Date now = new Date();
        String[] out = new String[patterns.length];
        for (int i = 0; i < patterns.length; i++) {
            out[i] = new SimpleDateFormat(patterns[i], locale).format(now);
        }
        return out;
    }

    /** The slide number in the style: 0 arabic, 1 upper roman, 2 lower roman, 3 upper letters, 4 lower letters. */
    public static String formatSlideNumber(int number, int style) {
        switch (style) {
            case 1:
                return roman(number);
            case 2:
                return roman(number).toLowerCase();
            case 3:
                return letters(number);
            case 4:
                return letters(number).toLowerCase();
            default:
                return String.valueOf(number);
        }
    }

    private static String roman(int n) {
        if (n <= 0 || n >= 4000) {
            return String.valueOf(n);
        }
        int[] values = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        String[] digits = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            while (n >= values[i]) {
                sb.append(digits[i]);
                n -= values[i];
            }
        }
        return sb.toString();
    }

    private static String letters(int n) {
        if (n <= 0) {
            return String.valueOf(n);
        }
        StringBuilder sb = new StringBuilder();
        while (n > 0) {
            n--;
            sb.insert(0, (char) ('A' + n % 26));
            n /= 26;
        }
        return sb.toString();
    }

    /** The name a new slide of the kind gets, with today's date in the format of that index. */
    public static String defaultSlideName(int kind, int dateFormat) {
        String name = kind == 1 ? "标题幻灯片" : "幻灯片";
        if (dateFormat >= 0 && dateFormat < DATE_FORMATS[0].length) {
            name += " " + new SimpleDateFormat(DATE_FORMATS[0][dateFormat], Locale.CHINA).format(new Date());
        }
        return name;
    }

    /** The name of the slide shown in lists: its title, or "幻灯片 n". */
    public static String getName(PresentationSlide slide, boolean numbered) {
        if (slide == null) {
            return "";
        }
        String title = slide.getTitle();
        if (title != null && title.trim().length() > 0) {
            return title.trim();
        }
        return numbered ? "幻灯片 " + (slide.getLayer() + 1) : "幻灯片";
    }

    /** The label of a layout or master: its name, with "版式" or "母版" before it when asked. */
    public static String getSlideLabel(SlideLayout layout, boolean withKind) {
        if (layout == null) {
            return "";
        }
        String name = layout.getName();
        if (!withKind) {
            return name;
        }
        return (layout.isSlideMaster() ? "母版" : "版式") + ": " + name;
    }

    public static String getDisplayName(SlideLayout layout, boolean withKind, boolean numbered) {
        String label = getSlideLabel(layout, withKind);
        return numbered && layout != null ? (layout.getIndex() + 1) + " " + label : label;
    }

    /** The name with a number after it that no master or layout of the document has yet. */
    public static String createUniqueName(DocumentModel doc, String base) {
        String name = base;
        for (int n = 1; doc != null && nameUsed(doc, name); n++) {
            name = base + " " + n;
        }
        return name;
    }

    private static boolean nameUsed(DocumentModel doc, String name) {
        for (int i = 0; i < doc.getObjectCount(); i++) {
            SlideLayout m = doc.getLayerObject(i);
            if (m != null && name.equals(m.getName())) {
                return true;
            }
        }
        for (int i = 0; i < doc.getFlatCount(); i++) {
            SlideLayout l = doc.getFlatObject(i);
            if (l != null && name.equals(l.getName())) {
                return true;
            }
        }
        return false;
    }

    // ── layout records ──

    /**
     * A new record of the layout: its layout type, the placeholder kind of the placeholder at each
     * layout position (0 where none stands), its group (master) and its id; null without a layout.
     */
    public static LayoutRecord createLayoutRecord(SlideLayout layout) {
        if (layout == null) {
            return null;
        }
        int[] kinds = new int[LayoutRecord.SLOTS];
        for (ISolidObject o : layout.getChildren()) {
            int position = o == null ? -1 : o.getLayoutPosition();
            if (position >= 0 && position < kinds.length) {
                kinds[position] = o.getPlaceHolderType();
            }
        }
        return new LayoutRecord(layout.getLayoutType(), kinds, layout.getGroupIndex(), layout.getId());
    }

    /** The largest layout position that a placeholder of the layout takes; -1 when none takes one. */
    public static int maxLayoutPosition(SlideLayout layout) {
        return layout == null ? -1 : maxLayoutPosition(layout.getChildren());
    }

    /** The largest layout position that a placeholder of the page takes; -1 when none takes one. */
    public static int maxLayoutPosition(SheetModel page) {
        return page == null ? -1 : maxLayoutPosition(page.getChildren());
    }

    private static int maxLayoutPosition(ISolidObject[] objects) {
        int max = -1;
        for (int i = 0; objects != null && i < objects.length; i++) {
            if (objects[i] != null) {
                max = Math.max(max, objects[i].getLayoutPosition());
            }
        }
        return max;
    }

    /** The record bound to the layout, or a new one made from it when none is bound. */
    public static LayoutRecord layoutRecordOf(SlideLayout layout) {
        LayoutRecord record = layout == null ? null : layout.getLayoutRecord();
        return record != null ? record : createLayoutRecord(layout);
    }

    /** The layout of the master with the layout type; else the master's first layout (the master when it has none). */
    public static SlideLayout findLayout(GridKey master, int layoutType) {
        if (master == null) {
            return null;
        }
        for (SlideLayout layout : master.getLayoutChildren()) {
            if (layout != null && layout.getLayoutType() == layoutType) {
                return layout;
            }
        }
        return master.getLayout();
    }

    // ── attributes ──

    /** The attributes of the first table with those of the second put over them. */
    public static short[] mergeAttrs(short[] base, short[] over) {
        if (base == null) {
            return over == null ? null : over.clone();
        }
        if (over == null) {
            return base.clone();
        }
        short[] out = base.clone();
        return emo.doors.DoorsUtil.mergeAttrs(out, over, false);
    }

    public static short[] getAttributeList(short[] attributes) {
        return attributes == null ? null : attributes.clone();
    }

    // ── geometry ──

    /** The offset kept within 0 and the width. */
    public static int clampOffset(int offset, int width) {
        return Math.max(0, Math.min(offset, width));
    }

    /** A position counted from the right edge of the width turned into one from the left. */
    public static int toModelX(int position, int width) {
        return width - position;
    }

    public static int toViewX(int position, int width) {
        return width - position;
    }

    // ── images ──

    private static Image placeholder;

    /** The image shown where a placeholder's picture is missing: a blank one. */
    public static Image getPlaceholderImage() {
        if (placeholder == null) {
            placeholder = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        }
        return placeholder;
    }

    /** Paints the page into the image at the scale. */
    public static void renderSlide(SheetModel page, BufferedImage target, double scale) {
        if (page == null || target == null) {
            return;
        }
        Graphics2D g = target.createGraphics();
        try {
            BinderImpl renderer = new BinderImpl(page);
            renderer.paint(g, 0f, 0f, target.getWidth(), target.getHeight(), 0f, -1, (float) scale, (float) scale, false, 0, false);
        } finally {
            g.dispose();
        }
    }

    /**
     * Gets the page ready before it is shown: paints it once, at a quarter of its size, into an
     * image that is then dropped, so that its shapes lay out their text and load their pictures.
     */
    public static void preload(SheetModel page) {
        if (page == null) {
            return;
        }
        int w = Math.max(1, page.getWidth() / 4);
        int h = Math.max(1, page.getHeight() / 4);
        renderSlide(page, new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), 0.25);
    }

    public static void paintMaster(SlideLayout master, BufferedImage target) {
        renderSlide(master, target, 1);
    }

    public static void paintLayout(SlideLayout layout, BufferedImage target) {
        renderSlide(layout, target, 1);
    }

    /** How far x lies from the nearer edge of a span of the given width. */
    public static int distanceToEdge(int x, int width) {
        return Math.min(x, width - x);
    }
}
