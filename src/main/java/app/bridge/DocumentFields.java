/*
 * Serves the fields of one editor's document. Queries take field lists from DocumentHelper2 and
 * wrap each CharInfo in a FieldSpan, while inserting, removing, hiding and locking are passed to
 * the editor's controller. Index lookups are 1-based and return null, or 0, when out of range. Two
 * maps hold bookmark data: attributes, filled by storeField, and fieldByField, read by fieldOf;
 * both are handed out directly through getters. release clears the editor reference, after which
 * the editor-based methods cannot run.
 */
package app.bridge;

import app.doc.util.TextEditor;
import app.editor.input.FormatController;
import app.style2.CellLookup;
import app.doc.layout.DocumentHelper2;
import app.doc.model.DocumentModel;
import java.util.HashMap;
import java.util.Vector;
import app.fields.CharInfo;
import tools.word.model.BookmarkItem;
import app.bridge.FieldSource;
import app.bridge.FieldView;
import tools.word.model.Host;

public class DocumentFields implements FieldSource {
    private TextRange3 range;
    /**
     * Keyed by BookmarkItem; each value is the Object[] {type, flags, format, code, item} built in
     * storeField.
     */
    public HashMap attributes;
    /**
     * Read by fieldOf as a CharInfo-to-BookmarkItem map; nothing in this class adds entries,
     * callers fill it through getFieldByField.
     */
    public HashMap fieldByField;
    private TextEditor document;

    public DocumentFields(TextEditor document, TextRange3 range) {
        this.attributes = new HashMap();
        this.fieldByField = new HashMap();
        this.document = document;
        this.range = range;
    }

    @Override
    public FieldView insertField(long pos, long len, int type, String code) {
        document.getDocView().invalidate(pos);
        CharInfo f = document.getController().insertFieldImpl(document, pos, len, type, code, true);
        return new FieldSpan(document, f);
    }

    @Override
    public FieldView findField(long pos) {
        // Handler 5 of the model is cast to FieldManager; fieldNear is called twice with the same
        // arguments, once to test for null and once to wrap.
        app.fields.FieldManager fm = (app.fields.FieldManager) document.getModel().getHandler(5);
        return (fm.fieldNear(pos, true) == null) ? null : new FieldSpan(document, fm.fieldNear(pos, true));
    }

    @Override
    public void removeField(FieldView view) {
        CharInfo ch = ((FieldSpan) view).getFieldHandle();
        long pos = ch.getStart(document.getModel());
        // Length runs from the field's start to its end, so the whole span that getStart..getEnd
        // reports is cleared.
        long len = ch.getEnd(document.getModel()) - pos;
        DocumentActions.clearRangeAt(document, pos, len);
    }

    @Override
    public void removeRange(long start, long end) {
        document.getController().removeRangeInternal(document, start, end);
    }

    @Override
    public void hideRange(long start, long end) {
        ((FormatController) document.getController()).setHidden(document, start, end);
    }

    @Override
    public void setLockedRange(long start, long end, boolean lock) {
        document.getController().setRangeLocked(document, start, end, lock);
    }

    @Override
    public FieldView[] getFieldsIn(long from, long to) {
        DocumentModel model = document.getModel();
        long pos1 = from;
        long pos2 = to;
        int n = -1;
        CharInfo[] references = DocumentHelper2.getFieldsIn(model, pos1, pos2);
        if (references != null && references.length >= 1)
            n = references.length;
        // A null or empty list from getFieldsIn gives an empty array, never null.
        if (n < 1) return new FieldSpan[0];
        Vector spans = null;
        for (int j = 0; j < n; j++) {
            CharInfo ci = references[j];
            // Null entries are skipped, so the result can be shorter than references.
            if (ci != null) {
                if (spans == null) spans = new Vector();
                spans.add(new FieldSpan(document, ci));
            }
        }
        if (spans == null) return new FieldSpan[0];
        // toArray with a one-slot array fills it when exactly one span exists and allocates a
        // larger FieldSpan array otherwise.
        return (FieldView[]) spans.toArray(new FieldSpan[1]);
    }

    public FieldView findFieldInRange(long from, long to, int idx) {
        DocumentModel tc = document.getModel();
        CharInfo[] fields = null;
        int n = -1;
        fields = DocumentHelper2.getFieldsIn(tc, from, to);
        if (fields != null && fields.length >= 1) {
            n = fields.length;
        }
        // idx is 1-based: with 3 fields, 1 to 3 map to fields[0] to fields[2], while 0 or 4 give
        // null.
        if (n < 1 || idx > n || idx == 0) {
            return null;
        }
        return new FieldSpan(document, fields[idx - 1]);
    }

    /**
     * Flags 1 to 4 give a case switch string; any other flag gives an empty string.
     */
    public static String getCaseSwitch(int flag) {
        String casew = "";
        switch (flag) {
        case 1:
            casew = "\\* Upper";
            break;
        case 2:
            casew = "\\* Lower";
            break;
        case 3:
            casew = "\\* FirstCap";
            break;
        case 4:
            casew = "\\* Caps";
            break;
        }
        return casew;
    }

    /**
     * Flags 1 to 13 give a number switch; any other value gives the same switch as 1, so the
     * result is never empty.
     */
    public static String getNumberSwitch(int flag) {
        // 设置数字格式开关
        String numb = "";
        switch (flag) {
        case 1:
            numb = "\\* Arabic";
            break;
        case 2:
            numb = "\\* ALPHABETIC";
            break;
        case 3:
            numb = "\\* alphabetic";
            break;
        case 4:
            numb = "\\* ROMAN";
            break;
        case 5:
            numb = "\\* roman";
            break;
        case 6:
            numb = "\\* GB1";
            break;
        case 7:
            numb = "\\* GB2";
            break;
        case 8:
            numb = "\\* GB3";
            break;
        case 9:
            numb = "\\* CHINESENUM3";
            break;
        case 10:
            numb = "\\* CHINESENUM2";
            break;
        case 11:
            numb = "\\* ZODIAC1";
            break;
        case 12:
            numb = "\\* ZODIAC2";
            break;
        case 13:
            numb = "\\* GB4";
            break;
        default:
            numb = "\\* Arabic";
            break;
        }
        return numb;
    }

    public static String getPictureSwitch(int i) {
        String str = "";
        StringBuffer sb = new StringBuffer();
        String prefix = "\\@ \"";
        String postfix = "\"";
        // For i from 0 to 20 the result is the switch prefix with an empty quoted string; any
        // other i gives an empty string, and i itself is not otherwise used.
        if (i >= 0 && i <= 20) {
            sb.append(prefix);
            sb.append(postfix);
        }
        str = sb.toString();
        return str;
    }

    public static String getShortPictureSwitch(int i) {
        String str = "";
        StringBuffer sb = new StringBuffer();
        String prefix = "\\@ \"";
        String postfix = "\"";
        // Same as getPictureSwitch, but the accepted range is 0 to 9.
        if (i >= 0 && i <= 9) {
            sb.append(prefix);
            sb.append(postfix);
        }
        str = sb.toString();
        return str;
    }

    // 获取文档中域的总数
    @Override
    public int getFieldCount() {
        CharInfo[] fs = DocumentHelper2.getFields(document.getModel());
        // A null list counts as zero fields.
        if (fs != null) return fs.length;
        return 0;
    }

    // 获得指定序号域
    @Override
    public FieldView getField(int index) {
        DocumentModel tc = document.getModel();
        CharInfo[] fields = null;
        int n = -1;
        fields = DocumentHelper2.getFields(tc);
        if (fields != null && fields.length >= 1) {
            n = fields.length;
        }
        // Same 1-based rule as findFieldInRange; a null entry also gives null.
        if (n < 1 || index > n || index == 0) {
            return null;
        }
        CharInfo fi = fields[index - 1];
        if (fi == null) return null;
        return new FieldSpan(document, fi);
    }

    @Override
    public int findFirstUnlocked() {
        DocumentModel mod = document.getModel();
        // Reads items of kind 64 through CellLookup rather than DocumentHelper2, so the returned
        // index is 0-based within that list.
        int n = CellLookup.getValueCount(mod.getDocument(), 64);
        if (n < 1) return -1;
        for (int i = 0; i < n; i++) {
            CharInfo fi = (CharInfo) CellLookup.getItemAt(mod.getDocument(), 64, i);
            if (fi != null) {
                FieldSpan field = new FieldSpan(document, fi);
                // isEmptyRange returns the controller's editability check for the field's span, so
                // this returns the first field the controller reports as not editable, or -1 when
                // there is none.
                if (!field.isEmptyRange()) return i;
            }
        }
        return -1;
    }

    /**
     * Returns the 1-based position of the view's field, matched by reference identity, or 0 when
     * it is absent or there are no fields; view must be a FieldSpan.
     */
    public int indexOfField(FieldView view) {
        DocumentModel tc = document.getModel();
        int result = 0;
        CharInfo[] fields = null;
        int n = -1;
        fields = DocumentHelper2.getFields(tc);
        if (fields != null && fields.length >= 1) {
            n = fields.length;
        }
        if (n < 1) {
            return 0;
        }
        for (int i = 0; i < n; i++) {
            if (((FieldSpan) view).getFieldRef() == fields[i]) {
                result = i + 1;
                break;
            }
        }
        return result;
    }

    public FieldView getNextField(FieldView view) {
        DocumentModel tc = document.getModel();
        int index = -1;
        CharInfo[] fields = null;
        int n = -1;
        fields = DocumentHelper2.getFields(tc);
        if (fields != null && fields.length >= 1) {
            n = fields.length;
        }
        // With zero or one field there can be no next one.
        if (n <= 1) {
            return null;
        }
        for (int i = 0; i < n; i++) {
            if (((FieldSpan) view).getFieldRef() == fields[i]) {
                index = i;
                break;
            }
        }
        // Returns null when the view's field is not found or is the last one. For example, with 3
        // fields and the view at index 1, a span for fields[2] is returned.
        return (index < 0 || index == n - 1) ? null : new FieldSpan(document, fields[index + 1]);
    }

    public void release() {
        document = null;
    }

    @Override
    public Host getRange() {
        return range;
    }

    @Override
    public void storeField(int type, int flags, int format, String code, BookmarkItem item) {
        // Nothing is stored for a null item; storing again for the same bookmark replaces the
        // earlier array.
        if (item != null) {
            Object[] alist = { type, flags, format, code, item };
            attributes.put(item, alist);
        }
    }

    @Override
    public Object loadField(BookmarkItem item) {
        // Returns the Object[] saved by storeField, or null when none was stored.
        Object attr = attributes.get(item);
        return attr;
    }

    @Override
    public void discardField(BookmarkItem item) {
        attributes.remove(item);
    }

    @Override
    public BookmarkItem fieldOf(CharInfo field) {
        BookmarkItem bookmark = (BookmarkItem) fieldByField.get(field);
        return bookmark;
    }

    @Override
    public void forgetField(CharInfo field) {
        fieldByField.remove(field);
    }

    @Override
    public HashMap getAttributes() {
        return attributes;
    }

    @Override
    public HashMap getFieldByField() {
        return fieldByField;
    }
}
