package app.hyperlink.dialog;

import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

/**
 * A hyperlink of a document: where it leads (an address, a bookmark, a slide or a sheet of a
 * document), how it leads there (its link type), the text it shows, its screen tip, and where it
 * stands in the text (offset and length). Several getters and setters are the other names callers
 * use for the same value.
 */
public class BorderState {
    private AppContext2 context;
    private String address;
    private String text;
    private String screenTip;
    private String bookmarkName;
    private String targetName;
    private String name;
    private int linkType;
    private int targetType;
    private int mode;
    private int flags;
    private int displayMode;
    private int styleIndex;
    private int index = -1;
    private int slideIndex = -1;
    private int docId;
    private long offset;
    private long length;
    private DoorData document;
    private SheetModel2 sheet;
    private boolean active;
    private boolean enabled = true;
    private boolean visited;

    public BorderState() {
    }

    public BorderState(AppContext2 context) {
        this.context = context;
    }

    /** The address the link leads to (a file, a URL ...). */
    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** The address, resolved in context; the address itself when it needs no resolving. */
    public String resolveAddress(AppContext2 context) {
        return this.address;
    }

    public void setTarget(String address) {
        this.address = address;
    }

    /** Points the link at the target called name, of the given kind, in context. */
    public void setTarget(AppContext2 context, int kind, String name) {
        this.context = context;
        this.targetType = kind;
        this.targetName = name;
    }

    public String getTargetName() {
        return this.targetName;
    }

    public int getTargetType() {
        return this.targetType;
    }

    public void setTargetType(int type) {
        this.targetType = type;
    }

    /** How the link leads to its target (a file, a place in the document, a mail ...). */
    public int getLinkType() {
        return this.linkType;
    }

    public void setLinkType(int type) {
        this.linkType = type;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The text the link shows. */
    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Sets the screen tip, the text shown when the pointer rests on the link. */
    public void setTitle(AppContext2 context, int kind, String tip) {
        this.context = context;
        this.screenTip = tip;
    }

    public String getTooltip() {
        return this.screenTip;
    }

    public void setTooltip(String tip) {
        this.screenTip = tip;
    }

    /** The bookmark (a place in the target document) the link leads to. */
    public String getBookmarkName() {
        return this.bookmarkName;
    }

    public void setBookmarkName(String name) {
        this.bookmarkName = name;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Sets the document the link leads into. */
    public void setDocument(DoorData document) {
        this.document = document;
    }

    public void setDoorData(DoorData document) {
        this.document = document;
    }

    public int getTargetDocId() {
        return this.docId;
    }

    public void setDocId(int docId) {
        this.docId = docId;
    }

    public void setSheet(SheetModel2 sheet) {
        this.sheet = sheet;
    }

    /** The slide the link leads to, or -1. */
    public int getTargetIndex() {
        return this.slideIndex;
    }

    public void setSlideIndex(int index) {
        this.slideIndex = index;
    }

    public void setSlideIndex(Integer index) {
        this.slideIndex = index == null ? -1 : index.intValue();
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIndex(Integer index) {
        this.index = index == null ? -1 : index.intValue();
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setFlag(int flags) {
        this.flags = flags;
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    public void setStyleIndex(int index) {
        this.styleIndex = index;
    }

    /** Where the link starts in the text. */
    public long getOffset() {
        return this.offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getLength() {
        return this.length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVisited() {
        return this.visited;
    }
}
