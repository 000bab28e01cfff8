package app.slide.layout;

import app.chart.style.ColorPalette;
import emo.interfaces.graphics.ISolidObject;

/**
 * A master page: the base of the slide masters and layouts and of the notes master. It keeps
 * which of the header, footer, date and number placeholders show, and its colour schemes.
 */
public class ShapeGroup extends SheetModel {

    /** Placeholder types of the header and footer holders. */
    public static final int HEADER = 22;
    public static final int DATE = 24;
    public static final int FOOTER = 25;
    public static final int NUMBER = 26;

    private boolean showHeader;
    private boolean showFooter = true;
    private boolean showDateTime = true;
    private boolean showSlideNumber = true;
    private boolean linkedLayout;
    private boolean linkedMaster;
    private boolean closed;
    private boolean group;
    private ColorPalette[] colorSchemes;
    private boolean autoUpdateDateTime;
    private String headerText;
    private String footerText;
    private String dateTimeText;
    private int dateFormatIndex;
    private int dateFormatKind;
    /** Attribute ids of the header (primary) and body (secondary) holders, as SlideUtils.getObjectAttributes orders them. */
    private int[] primaryAttrs;
    private int[] secondaryAttrs;

    public void setPrimaryAttrs(int[] value) {
        this.primaryAttrs = value;
    }

    public void setSecondaryAttrs(int[] value) {
        this.secondaryAttrs = value;
    }

    /** The attribute ids a new header holder takes. */
    public int[] getHeaderAttributes() {
        return primaryAttrs;
    }

    /** The attribute ids a new body holder takes. */
    public int[] getBodyAttributes() {
        return secondaryAttrs;
    }

    /** Whether the page has a placeholder of the type. */
    public boolean hasPlaceholder(int type) {
        return getChild(type) != null;
    }

    /** The first shape of the placeholder type, or null. */
    protected ISolidObject holderOf(int type) {
        for (ISolidObject o : getChildren()) {
            if (o != null && o.getPlaceHolderType() == type) {
                return o;
            }
        }
        return null;
    }

    public ISolidObject getHeaderHolder() {
        return holderOf(HEADER);
    }

    public ISolidObject getFooterHolder() {
        return holderOf(FOOTER);
    }

    public ISolidObject getDateHolder() {
        return holderOf(DATE);
    }

    public ISolidObject getPageNumberHolder() {
        return holderOf(NUMBER);
    }

    public void setShowHeader(boolean show) {
        showHeader = show;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public void setShowFooter(boolean show) {
        showFooter = show;
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    public void setShowDateTime(boolean show) {
        showDateTime = show;
    }

    public boolean isShowDateTime() {
        return showDateTime;
    }

    public void setShowSlideNumber(boolean show) {
        showSlideNumber = show;
    }

    public boolean isShowSlideNumber() {
        return showSlideNumber;
    }

    /** Whether the date holder shows the current date rather than the fixed text. */
    public void setAutoUpdateDateTime(boolean auto) {
        autoUpdateDateTime = auto;
    }

    public void setHeaderText(String text) {
        headerText = text;
    }

    public void setFooterText(String text) {
        footerText = text;
    }

    public String getFooterText() {
        return footerText;
    }

    /** The fixed text of the date holder. */
    public void setDateTimeText(String text) {
        dateTimeText = text;
    }

    /** The index of the date format in its list; see setDateFormatKind. */
    public void setDateFormatIndex(int index) {
        dateFormatIndex = index;
    }

    public int getDateFormatIndex() {
        return dateFormatIndex;
    }

    /** Which list the date format index is in: 0 the date formats, 1 the time formats. */
    public void setDateFormatKind(int kind) {
        dateFormatKind = kind;
    }

    public void setColorSchemes(ColorPalette[] schemes) {
        colorSchemes = schemes;
    }

    public ColorPalette[] getColorSchemes() {
        return colorSchemes;
    }

    public boolean isLinkedLayout() {
        return linkedLayout;
    }

    public void setLinkedLayout(boolean linked) {
        linkedLayout = linked;
    }

    public boolean isLinkedMaster() {
        return linkedMaster;
    }

    public void setLinkedMaster(boolean linked) {
        linkedMaster = linked;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }
}
