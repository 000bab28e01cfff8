package doc.parse.rtf;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.TextDocument;
import app.core.io.FileSession;
import app.doc.model.DocumentModel;
import app.format2.IntList;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import doc.paragraph.Paragraph;
import emo.commonkit.font.FontFileInfo;
import emo.doors.Binder;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.system.AppContext2;
import emo.uof.handlers.NameUtils;
import tools.core.model.values.DefaultValues;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Reads an RTF file into a text document. The reader splits the bytes into groups, control words
 * (passed on as the hash code of the word) and text, and hands them to the handler of the
 * destination group that is open; text and formatting outside any such group go to the body
 * handler. The handlers keep their results in the tables and attribute sets held here.
 */
public class DocState implements FileSession {

    /** The file type of RTF documents, as the document opener numbers them. */
    private static final int FILE_TYPE = 7;

    /** Paragraph mark written at the end of each paragraph. */
    private static final String PARAGRAPH_END = "\n";

    private static final int WORD_SECTD = 109312641;
    private static final int WORD_UC = 3726;
    private static final int WORD_UNICODE = 117;
    private static final int WORD_BIN = 97543;
    private static final int WORD_CODE_PAGE = -847817865;
    private static final int WORD_RED = 112785;
    private static final int WORD_GREEN = 98619139;
    private static final int WORD_BLUE = 3027034;

    private static final int DEST_FONTS = -680911601;
    private static final int DEST_COLORS = -628805253;
    private static final int DEST_STYLES = 158213710;
    private static final int DEST_INFO = 3237038;
    private static final int DEST_GENERATOR = 286956243;
    private static final int DEST_USER_PROPS = 355173509;
    private static final int DEST_LATENT_STYLES = 1070417614;
    private static final int DEST_DEFAULT_CHAR = -1335639418;
    private static final int DEST_DEFAULT_PARA = -1335627142;
    private static final int DEST_ANNOTATION = -1555043537;
    private static final int DEST_ANNOTATION_ID = 93146358;
    private static final int DEST_ANNOTATION_AUTHOR = -1492059162;
    private static final int DEST_ANNOTATION_START = -2095719653;
    private static final int DEST_ANNOTATION_END = -677053996;
    private static final int DEST_FIELD = 97427706;
    private static final int DEST_LIST_TABLE = -1205256720;
    private static final int DEST_OVERRIDE_TABLE = -1092853852;

    /**
     * Destinations whose content is not text of the document (pictures, objects, generated list
     * labels, data stores), read by no handler even where they are not marked ignorable.
     */
    private static final int[] SKIPPED_DESTINATIONS = {3440682, 1597991928, -1023368385, 1346598603, -983358421,
            17848563, -36087546, -344898697, -165427678, 1488620322};

    private File file;
    private byte[] bytes;
    private String fileName;

    /** The document the file is read into, and its text model and attribute manager. */
    Document2 document;
    DocumentModel context;
    AttrStyleManager model;

    /** Current, default and section attributes. */
    AttributeSet2 charAttrs;
    AttributeSet2 paraAttrs;
    AttributeSet2 defaultCharAttrs;
    AttributeSet2 defaultParaAttrs;
    private AttributeSet2 sectAttrs;

    /** Makes fresh attribute sets from the current character and section attributes. */
    final FormatState attrFactory = new FormatState(false);
    final FormatState currentValue = new FormatState(true);

    /** The mark about to be opened, and the marks opened so far. */
    final MarkStub stub = new MarkStub();
    final RangeBinder activeBinder = new RangeBinder();

    /** The paragraph text not yet written. */
    final ParagraphBuffer current = new ParagraphBuffer();

    /** Tables the handlers fill, keyed by table kind and index; written to the document at the end. */
    final TableStore paraTable = new TableStore();

    /** Output target: 0 is the body; other states collect runs for annotations and headers. */
    private int state;
    final int defaultState = 0;
    private final LinkedList<Integer> stateStack = new LinkedList<>();
    private final List<Object[]> collected = new ArrayList<>();

    int mode;
    int savedMode;

    /** Group nesting depth while reading. */
    int groupDepth;

    boolean isWordNewer;
    String language;
    String[] linked;
    boolean[] seenFlags = new boolean[8];
    boolean zeroBased;
    int lastIndex = -1;

    /** Font table. */
    final IntObjectTable fontIndexNames = new IntObjectTable();
    final IntObjectTable fontIndexValues = new IntObjectTable();
    final HashMap<String, FontFileInfo> fontEntries = new HashMap<>();
    boolean fontTableDirty;
    int fontCodeDefault;
    boolean inFontTable;
    private final IntList colors = new IntList();
    private int red;
    private int green;
    private int blue;

    /** Style table. */
    boolean inStyleTable;
    float defaultLineHeight;
    IntObjectTable styleLinks;
    final IntObjectTable styleIndexMap = new IntObjectTable();
    final IntObjectTable tableStyleMap = new IntObjectTable();
    private final IntObjectTable tableStyleNames = new IntObjectTable();
    final IntList flaggedStyles = new IntList();
    final IntList usedStyles = new IntList();
    boolean collectFonts = true;
    final Vector usedFontNames = new Vector();
    final LinkedHashSet<Integer> charSet = new LinkedHashSet<>();

    /** Lists and list levels. */
    LinkedList listTable;
    HashMap listIdMap;
    HashMap listOverrideMap;
    LinkedList overrideTable;
    long listPosition;
    long rangeStart;
    long rangeEnd;
    final IntObjectTable levelPositions = new IntObjectTable();
    final IntObjectTable levelStyles = new IntObjectTable();

    /** Annotations and bookmarks. */
    HashMap<String, Long> bookmarkStarts;
    HashMap<String, Long> bookmarkFinishes;
    HashMap<String, String> bookmarkAuthors;
    HashMap<String, String> bookmarkTitles;
    HashMap<String, LinkedList> bookmarkBodies;
    HashMap<String, Long> bookmarkEnds;
    HashMap<String, Long> bookmarkValues;
    LinkedList<String> bookmarkNames;
    LinkedList<Object> groupStack;
    long bookmarkId;
    long bookmarkCounter;
    long currentId;
    long nameCounter;
    int annotationCounter;
    long annotationPos = -1L;
    String annotationText = "";
    String annotationAuthor;

    /** Fields: ids of fields whose result has not started yet, and of those whose result has. */
    final Vector<Long> pendingIds = new Vector<>();
    final Vector<Long> completedIds = new Vector<>();
    final Vector styleStubsA = new Vector();
    final Vector styleStubsB = new Vector();
    final IntList styleIndexA = new IntList();
    final IntList styleIndexB = new IntList();
    int styleCountA;
    int styleCountB;

    /** Headers and footers: the runs of each kind, and the kind being read. */
    Vector hfList2;
    Vector hfList3;
    Vector hfList4;
    Vector hfList5;
    Vector hfList6;
    Vector hfList7;
    int hfType;

    /** Reading state. */
    private long position;
    private long paragraphStart;
    private long sectionStart;
    private final IntList tabStops = new IntList();
    private Charset defaultCharset = Charset.forName("windows-1252");
    private Charset charset = defaultCharset;
    private int unicodeSkip = 1;
    private String lastWord = "";

    public DocState(File file) {
        this.file = file;
        this.fileName = file.getAbsolutePath();
    }

    public DocState(byte[] bytes, String fileName) {
        this.bytes = bytes;
        this.fileName = fileName;
    }

    @Override
    public int getStatus() {
        return FILE_TYPE;
    }

    @Override
    public void openSession() {
    }

    /**
     * Creates the document (a temporary one for op 2) and reads the file into it.
     */
    @Override
    public void writeToSession(AppContext2 app, int op) throws Exception {
        Binder binder = op == 2 ? app.getDocumentManager().createTemp(this.fileName, 0)
                : app.getDocumentManager().createNamed(this.fileName, 0);
        this.document = binder;
        this.context = new TextDocument(binder.createNamed(this.fileName), 0);
        this.model = this.context.getStyleManager();
        this.charAttrs = new AttributeSet2(DefaultValues.DEFAULT);
        this.paraAttrs = new AttributeSet2(DefaultValues.DEFAULT);
        this.sectAttrs = new AttributeSet2(DefaultValues.DEFAULT);
        if (this.bytes == null) {
            this.bytes = Files.readAllBytes(this.file.toPath());
        }
        parse(this.bytes);
        this.paraTable.writeTo(this.context.getDocument());
    }

    @Override
    public void closeSession() {
        this.bytes = null;
    }

    @Override
    public Document2 getSessionInfo() {
        return this.document;
    }

    /** The document data the file was read into; none before it is read. */
    @Override
    public DoorData[] getSessionFiles() {
        return this.context == null ? new DoorData[0] : new DoorData[] {this.context.getDocument()};
    }

    /** Drops the tables the reading filled. */
    @Override
    public void flushSession() {
        this.fontEntries.clear();
        this.fontIndexNames.clear();
        this.fontIndexValues.clear();
        this.styleIndexMap.clear();
        this.collected.clear();
        this.bytes = null;
    }

    // ---------------------------------------------------------------- reading

    /** One open group: the handler and character attributes to restore when it closes. */
    private static final class Frame {
        final ParseHandler handler;
        final AttributeSet2 charAttrs;
        final Charset charset;
        final int unicodeSkip;
        final int states;

        Frame(ParseHandler handler, AttributeSet2 charAttrs, Charset charset, int unicodeSkip, int states) {
            this.handler = handler;
            this.charAttrs = charAttrs;
            this.charset = charset;
            this.unicodeSkip = unicodeSkip;
            this.states = states;
        }
    }

    private void parse(byte[] data) {
        LinkedList<Frame> frames = new LinkedList<>();
        ParseHandler handler = new TokenHandler(this);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        boolean groupStart = false;
        boolean ignorable = false;
        int skip = 0;
        int i = 0;
        int n = data.length;
        while (i < n) {
            int c = data[i] & 0xff;
            if (c == '{' || c == '}') {
                flushText(handler, text);
                if (c == '{') {
                    frames.push(new Frame(handler, this.charAttrs.copy(), this.charset, this.unicodeSkip, this.stateStack.size()));
                    this.groupDepth++;
                    handler.onBeginGroup();
                    groupStart = true;
                    ignorable = false;
                } else if (!frames.isEmpty()) {
                    handler.onEndGroup();
                    Frame frame = frames.pop();
                    if (frame.handler != handler) {
                        handler.onEndElement();
                        handler.onReset();
                    }
                    handler = frame.handler;
                    // output states entered in the group and not left by its handler end with it
                    while (this.stateStack.size() > frame.states) {
                        this.state = this.stateStack.pop();
                    }
                    this.charAttrs = frame.charAttrs;
                    this.charset = frame.charset;
                    this.unicodeSkip = frame.unicodeSkip;
                    if (this.colorTableOpen && this.groupDepth == this.colorDepth) {
                        this.colorTableOpen = false;
                    }
                    this.groupDepth--;
                    groupStart = false;
                }
                i++;
                continue;
            }
            if (c == '\\' && i + 1 < n) {
                int d = data[i + 1] & 0xff;
                if (isLetter(d)) {
                    int start = i + 1;
                    int j = start;
                    while (j < n && isLetter(data[j] & 0xff)) {
                        j++;
                    }
                    String word = new String(data, start, j - start, Charset.forName("US-ASCII"));
                    boolean hasParam = false;
                    int param = 0;
                    boolean negative = false;
                    if (j < n && data[j] == '-') {
                        negative = true;
                        j++;
                    }
                    while (j < n && data[j] >= '0' && data[j] <= '9') {
                        param = param * 10 + (data[j] - '0');
                        hasParam = true;
                        j++;
                    }
                    if (negative) {
                        param = -param;
                    }
                    if (j < n && data[j] == ' ') {
                        j++;
                    }
                    i = j;
                    int hash = word.hashCode();
                    if (hash == WORD_BIN && hasParam) {
                        i += Math.max(0, param);
                        continue;
                    }
                    if (hash == WORD_UNICODE && hasParam) {
                        flushText(handler, text);
                        deliverText(handler, String.valueOf((char) (param < 0 ? param + 65536 : param)));
                        skip = this.unicodeSkip;
                        continue;
                    }
                    flushText(handler, text);
                    this.lastWord = word;
                    if (groupStart) {
                        this.current.commit();
                        ParseHandler opened = openDestination(hash, ignorable);
                        groupStart = false;
                        if (opened != null) {
                            handler = opened;
                            continue;
                        }
                    }
                    boolean handled = hasParam ? handler.onNumber(hash, param) : handler.onToken(hash);
                    if (!handled) {
                        documentWord(hash, param);
                    }
                    continue;
                }
                i += 2;
                if (d == '*') {
                    ignorable = true;
                    continue;
                }
                if (d == '\'' && i + 1 < n) {
                    if (skip > 0) {
                        skip--;
                    } else {
                        text.write(parseHexDigit((char) data[i]) << 4 | parseHexDigit((char) data[i + 1]));
                    }
                    i += 2;
                    continue;
                }
                groupStart = false;
                if (d == '\\' || d == '{' || d == '}') {
                    text.write(d);
                } else if (d == '~') {
                    flushText(handler, text);
                    deliverText(handler, "\u00a0");
                } else if (d == '_') {
                    flushText(handler, text);
                    deliverText(handler, "\u2011");
                }
                continue;
            }
            i++;
            if (c == '\r' || c == '\n') {
                continue;
            }
            groupStart = false;
            if (skip > 0) {
                skip--;
                continue;
            }
            text.write(c);
        }
        flushText(handler, text);
        this.current.commit();
        if (this.position > this.paragraphStart) {
            appendParagraph(this.paraAttrs);
        }
    }

    private static boolean isLetter(int c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
    }

    private void flushText(ParseHandler handler, ByteArrayOutputStream text) {
        if (text.size() > 0) {
            String s = new String(text.toByteArray(), this.charset);
            text.reset();
            deliverText(handler, s);
        }
    }

    private void deliverText(ParseHandler handler, String s) {
        if (this.colorTableOpen) {
            readColors(s);
        } else {
            handler.onText(s);
        }
    }

    private boolean colorTableOpen;
    private int colorDepth;

    /** Each ';' in the colour table ends one colour. */
    private void readColors(String s) {
        for (int k = 0; k < s.length(); k++) {
            if (s.charAt(k) == ';') {
                this.colors.add(this.red << 16 | this.green << 8 | this.blue);
                this.red = 0;
                this.green = 0;
                this.blue = 0;
            }
        }
    }

    /**
     * Opens the handler of the destination named by the first word of a group, or returns null
     * when the word is not a destination read by a handler.
     */
    private ParseHandler openDestination(int hash, boolean ignorable) {
        switch (hash) {
            case DEST_FONTS:
                this.inFontTable = true;
                return new FontTableHandler(this);
            case DEST_COLORS:
                this.colorTableOpen = true;
                this.colorDepth = this.groupDepth;
                this.colors.setSize(0);
                return null;
            case DEST_STYLES:
                return new StyleTableHandler(this, this);
            case DEST_INFO:
                return new DocPropsHandler(this, this);
            case DEST_GENERATOR:
                return new AppInfoHandler(this);
            case DEST_USER_PROPS:
                return new CharsetHandler(this);
            case DEST_LATENT_STYLES:
                return new CodeListHandler(this);
            case DEST_DEFAULT_CHAR:
                return new ObjectSetupHandler(this, this);
            case DEST_DEFAULT_PARA:
                return new DefaultStyleHandler(this, this);
            case DEST_ANNOTATION:
                return new CommentStartHandler(this, this);
            case DEST_ANNOTATION_ID:
                return new CommentFieldHandler(this, 2);
            case DEST_ANNOTATION_AUTHOR:
                return new CommentFieldHandler(this, 3);
            case DEST_ANNOTATION_START:
                return new CommentFieldHandler(this, 0);
            case DEST_ANNOTATION_END:
                return new CommentFieldHandler(this, 1);
            case DEST_FIELD:
                return new StackPushHandler(this, this);
            case DEST_LIST_TABLE:
                return new ListLevelHandler(this, this);
            case DEST_OVERRIDE_TABLE:
                return new NullHandler(this);
            default:
                break;
        }
        for (int g = 0; g < EncodingTables.flagGroups.length; g++) {
            int[] kinds = EncodingTables.flagGroups[g];
            for (int k = 0; k < kinds.length; k++) {
                if (kinds[k] == hash) {
                    // first page, both/odd, odd, even: kinds 0, 1, 1, 2; footers follow headers
                    this.hfType = g * 3 + (k == 0 ? 0 : k == 3 ? 2 : 1);
                    pushState(2);
                    return new HeaderFooterHandler(this, this);
                }
            }
        }
        for (int skipped : SKIPPED_DESTINATIONS) {
            if (skipped == hash) {
                return new NullHandler(this);
            }
        }
        return ignorable ? new NullHandler(this) : null;
    }

    /** Words of the whole document that no handler takes: the colour table and the encoding. */
    private void documentWord(int hash, int param) {
        switch (hash) {
            case WORD_SECTD:
                this.sectAttrs.reset(DefaultValues.DEFAULT);
                break;
            case WORD_RED:
                this.red = param;
                break;
            case WORD_GREEN:
                this.green = param;
                break;
            case WORD_BLUE:
                this.blue = param;
                break;
            case WORD_UC:
                this.unicodeSkip = param;
                break;
            case WORD_CODE_PAGE:
                try {
                    this.defaultCharset = Charset.forName("windows-" + param);
                } catch (RuntimeException e) {
                    this.defaultCharset = Charset.forName("windows-1252");
                }
                this.charset = this.defaultCharset;
                break;
            default:
                break;
        }
    }

    /** The colour of entry index of the colour table; null for the automatic colour (entry 0). */
    Color colorAt(int index) {
        return index > 0 && index < this.colors.size() ? new Color(this.colors.get(index)) : null;
    }

    /** The text encoding of an RTF font charset number. */
    private Charset charsetFor(int code) {
        String name;
        switch (code) {
            case 128:
                name = "Shift_JIS";
                break;
            case 129:
                name = "x-windows-949";
                break;
            case 134:
                name = "GBK";
                break;
            case 136:
                name = "Big5";
                break;
            case 161:
                name = "windows-1253";
                break;
            case 162:
                name = "windows-1254";
                break;
            case 177:
                name = "windows-1255";
                break;
            case 178:
                name = "windows-1256";
                break;
            case 186:
                name = "windows-1257";
                break;
            case 204:
                name = "windows-1251";
                break;
            case 222:
                name = "x-windows-874";
                break;
            case 238:
                name = "windows-1250";
                break;
            default:
                return this.defaultCharset;
        }
        try {
            return Charset.forName(name);
        } catch (RuntimeException e) {
            return this.defaultCharset;
        }
    }

    // ---------------------------------------------------------------- members the handlers use

    /** The value of one hex digit; characters that are not hex digits count as 0. */
    int parseHexDigit(char c) {
        return Math.max(0, Character.digit(c, 16));
    }

    /** Decodes the text of the font being defined in the encoding of its charset. */
    void setFontFamily(int code) {
        this.charset = charsetFor(code);
    }

    /** The alternative name of a font: the text before the first ';', trimmed. */
    String resolveAlt(String name) {
        int end = name.indexOf(';');
        return (end >= 0 ? name.substring(0, end) : name).trim();
    }

    /**
     * Whether the word just read belongs to the table whose words begin with prefix; such words are
     * consumed by the table without effect.
     */
    boolean handleFlag(String prefix) {
        return this.lastWord.startsWith(prefix);
    }

    /** The built-in style index of a style name hash; 4094 when the name is not built in. */
    int builtinStyleIndex(int nameHash) {
        int code = NameUtils.builtInStyleIndex(nameHash, true);
        if (code == 4094) {
            code = NameUtils.builtInStyleIndex(nameHash, false);
        }
        return code;
    }

    /** The index of a table style name hash, numbered in the order the names are first seen. */
    int tableStyleIndex(int nameHash) {
        Integer index = (Integer) this.tableStyleNames.get(nameHash);
        if (index == null) {
            index = this.tableStyleNames.size();
            this.tableStyleNames.put(nameHash, index);
        }
        return index;
    }

    /** Registers paragraph attributes with the attribute manager, which keeps the index. */
    void registerParaAttrs(AttributeSet2 attrs) {
        attrs.setCurrentValue(this.model.register(attrs.getRawAttributes(this.context), CellFormat.PARAGRAPH_TYPE));
    }

    /** Registers character attributes with the attribute manager, which keeps the index. */
    void registerCharAttrs(AttributeSet2 attrs) {
        attrs.setCurrentValue(this.model.register(attrs.getRawAttributes(this.context), CellFormat.RUN_TYPE));
    }

    /** Clears the paragraph state that is not held in the attributes: the tab stops. */
    void resetParaState() {
        this.tabStops.setSize(0);
    }

    /** Clears the character state that is not held in the attributes: the font encoding. */
    void resetCharState() {
        this.charset = this.defaultCharset;
    }

    /**
     * Writes text with attrs: into the body at the reading position, or, while an annotation or
     * header is read, into the runs collected for it. An opening mark also opens the range of the
     * mark stub.
     */
    void emitAttrs(AttributeSet2 attrs, String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        registerCharAttrs(attrs);
        if (this.state == 0) {
            this.context.insertString(this.position, text, attrs);
            this.position += text.length();
        } else {
            this.collected.add(new Object[] {text, attrs});
        }
        if (this.stub.extraData != null && this.stub.attrs != null && this.activeBinder.indexOf(this.stub.extraData) < 0) {
            this.activeBinder.add(this.stub.extraData, this.stub.attrs);
        }
    }

    /** Ends the paragraph: writes the paragraph mark and gives the paragraph attrs. */
    void appendParagraph(AttributeSet2 attrs) {
        AttributeSet2 para = attrs.copy();
        registerParaAttrs(para);
        emitAttrs(this.charAttrs.copy(), PARAGRAPH_END);
        if (this.state == 0) {
            this.context.applyAttributes(this.paragraphStart, this.position - this.paragraphStart, para);
            this.paragraphStart = this.position;
        }
    }

    /** Makes attrs the attributes of the section being read. */
    void applyAttrs(AttributeSet2 attrs) {
        this.sectAttrs = attrs;
    }

    /** Ends the section: its text takes its attributes and the next section starts from defaults. */
    void finishSection() {
        this.current.commit();
        registerParaAttrs(this.sectAttrs);
        if (this.state == 0 && this.position > this.sectionStart) {
            this.context.applyAttributes(this.sectionStart, this.position - this.sectionStart, this.sectAttrs);
            this.sectionStart = this.position;
        }
        this.sectAttrs = new AttributeSet2(DefaultValues.DEFAULT);
    }

    /** Fills the mark stub with the attributes value creates. */
    void applyValue(FormatState value) {
        this.stub.attrs = value.create();
    }

    /** Sends output to state until the group closes, saving the state in use. */
    void pushState(int next) {
        this.stateStack.push(this.state);
        this.state = next;
    }

    /** Sends output to state; the saved states are dropped when it is the body. */
    void setState(int next) {
        this.state = next;
        if (next == this.defaultState) {
            this.stateStack.clear();
        }
    }

    /** The runs collected since the last snapshot, each a {text, attributes} pair. */
    Object snapshot() {
        Object[] runs = this.collected.toArray();
        this.collected.clear();
        return runs;
    }

    /** Moves the runs collected so far to list. */
    void flushList(Vector list) {
        list.addAll(this.collected);
        this.collected.clear();
    }

    /** Switches the reading mode, saving the mode in use. */
    void enterMode(int next) {
        this.savedMode = this.mode;
        this.mode = next;
    }

    void restoreMode(int saved) {
        this.mode = saved;
    }

    /** A copy of a list level paragraph for the tables after the base table. */
    Paragraph copyParagraph(Paragraph paragraph) {
        return (Paragraph) paragraph.clone();
    }

    // ---------------------------------------------------------------- parts

    /** Creates attribute sets from the current character or section attributes. */
    final class FormatState {
        private final boolean section;

        FormatState(boolean section) {
            this.section = section;
        }

        AttributeSet2 create() {
            return (this.section ? DocState.this.sectAttrs : DocState.this.charAttrs).copy();
        }
    }

    /** The mark about to be opened: its attributes and the value it stands for. */
    static final class MarkStub {
        AttributeSet2 attrs;
        Object extraData;

        void reset() {
            this.attrs = null;
            this.extraData = null;
        }
    }

    /** The ranges opened by marks, in order, each with its key and attributes. */
    static final class RangeBinder {
        private final List<Object> keys = new ArrayList<>();
        private final List<AttributeSet2> values = new ArrayList<>();

        void add(Object key, AttributeSet2 attrs) {
            this.keys.add(key);
            this.values.add(attrs);
        }

        /** The first range whose attributes hold code, or -1. */
        int findPosition(int code) {
            for (int k = 0; k < this.values.size(); k++) {
                if (this.values.get(k).hasAttribute(code)) {
                    return k;
                }
            }
            return -1;
        }

        /** Merges the attributes of range pos into attrs. */
        void insertAt(AttributeSet2 attrs, int pos) {
            SprmUtil.merge(attrs, this.values.get(pos));
        }

        /** Merges the attributes of every range into attrs; clear closes the ranges. */
        void flush(AttributeSet2 attrs, boolean clear) {
            for (AttributeSet2 value : this.values) {
                SprmUtil.merge(attrs, value);
            }
            if (clear) {
                this.keys.clear();
                this.values.clear();
            }
        }

        int indexOf(Object key) {
            return this.keys.indexOf(key);
        }
    }

    /** Text of the paragraph read but not yet written, and how many characters it holds. */
    final class ParagraphBuffer {
        StringBuffer pendingText;
        int depth;

        void append(String text) {
            if (this.pendingText == null) {
                this.pendingText = new StringBuffer();
            }
            this.pendingText.append(text);
            this.depth += text.length();
        }

        /** Writes the pending text with the current character attributes. */
        void commit() {
            if (this.pendingText != null && this.pendingText.length() > 0) {
                emitAttrs(DocState.this.charAttrs.copy(), this.pendingText.toString());
            }
            this.pendingText = null;
            this.depth = 0;
        }
    }

    /** Values kept by table kind and index. */
    static final class TableStore {
        private final IntObjectTable kinds = new IntObjectTable();

        Object get(int kind, int index) {
            IntObjectTable table = (IntObjectTable) this.kinds.get(kind);
            return table == null ? null : table.get(index);
        }

        void put(int kind, int index, Object value) {
            IntObjectTable table = (IntObjectTable) this.kinds.get(kind);
            if (table == null) {
                table = new IntObjectTable();
                this.kinds.put(kind, table);
            }
            table.put(index, value);
        }

        void remove(int kind, int index) {
            IntObjectTable table = (IntObjectTable) this.kinds.get(kind);
            if (table != null) {
                table.remove(index);
            }
        }

        /** The highest index held in table kind, or -1 when it holds none. */
        int find(int kind) {
            IntObjectTable table = (IntObjectTable) this.kinds.get(kind);
            int last = -1;
            if (table != null) {
                for (int key : table.keys()) {
                    last = Math.max(last, key);
                }
            }
            return last;
        }

        /** Writes every value into the document data under its kind (row) and index (column). */
        void writeTo(DoorData data) {
            for (int kind : this.kinds.keys()) {
                IntObjectTable table = (IntObjectTable) this.kinds.get(kind);
                for (int index : table.keys()) {
                    data.setValue(kind, index, table.get(index));
                }
            }
        }
    }
}
