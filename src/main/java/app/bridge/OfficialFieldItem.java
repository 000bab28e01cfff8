/*
 * Wraps a named mark element as an official document field and reads or writes its text through
 * the document model between the mark's start and end offsets. The stored name carries a leading
 * "@" that getName strips and setName adds. setText replaces the text in the range inside an edit,
 * opening its own edit only when no compound edit is active, and recreates the mark when it is
 * missing. delete removes the mark and its content, registering the selection ends as tracked
 * positions so the caret can be put back afterwards. The flag accessors pass through to the
 * element, and some also refresh the view or the mark range.
 */
package app.bridge;

import app.doc.model.DocumentModel;
import app.layout.page.ShapeNode;
import app.chart.style2.PositionRegistry;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.util.TextEditor;
import tools.word.model.Host;
import app.bridge.OfficialField;
import app.border2.TableHelper;
import app.editor.input.SelectionUtil;
import app.contentcontrol.ContentControls;
import app.ui.shape.ShapeElement;
import app.mark.BookmarkManager;
import app.style2.AttrStyleManager;
import app.style2.RangeOps;
import app.style2.WpDocument;

/**
 * Item model for an official document field stored as a bookmark.
 */
public class OfficialFieldItem implements OfficialField{

    /**
     * Editor used to bracket edits and lock the view; the model below is fetched from it once, in
     * the constructor.
     */
    private TextEditor document;
    private DocumentModel model;
    private ShapeElement field;

    public OfficialFieldItem(TextEditor doc, ShapeElement el){
        document = doc;
        model = document.getDocument();
        field = el;
    }

    @Override
    public String getName() {

        // A null name gives ""; "@Title" gives "Title", and a name without the prefix is returned
        // as is.
        String name = field.getName();
        if (name == null)
            return "";
        else if(name.startsWith("@"))
            return name.substring(1, name.length());
        else
            return name;
    }

    @Override
    public void setName(String name) {

        // The prefix is always added, so setName("Title") stores "@Title", while setName("@x")
        // stores "@@x" and getName then returns "@x".
        StringBuffer sbTmp = new StringBuffer();
        sbTmp.append("@");
        sbTmp.append(name);
        field.setName(sbTmp.toString());
    }

    @Override
    public String getText() {

        long start = field.readStart(model);
        long end = field.readEnd(model);
        long len = end - start;
        // An empty or inverted range (end <= start) returns "" without asking the model, and a
        // null result from RangeOps also gives "".
        if(len > 0){
            StringBuffer text = RangeOps.getText(model, start, len, false);
            return text != null ? text.toString() : "";
        }

        return "";
    }

    @Override
    public void setText(String text) {

        // Null is handled as an empty string, which takes the clearing branch below.
        if(text == null)
            text = "";

        long nwStart = field.readStart(model);
        ShapeNode tableElement = TableHelper.findTableContaining(model, nwStart);
        if( tableElement != null && tableElement.getContainer() != null &&
                tableElement.getCellAtOffset(nwStart, model) != null && tableElement.getSettings().isEnabled() ) {
            // inside a table cell the first character is doubled before insertion
            char firstChar = text.charAt(0);
            StringBuilder sb = new StringBuilder(text);
            sb.insert(0, firstChar);
            text = sb.toString();

            document.getController().prepareTableInput(document);
        }

        // When a compound edit is already open, this call joins it and leaves view locking and
        // endEdit to the outer caller; the same check at the end keeps begin and end paired.
        AttrStyleManager mgr = (AttrStyleManager)model.getEditor();
        if(!mgr.isInCompoundEdit((WpDocument)model)){ // outside compound edit so begin one
            document.lockView();
            document.beginEdit();
        }

        // Attributes are taken from the leaf at the field start, then image style, text index and
        // revision mark are removed so the new text does not inherit them.
        AttributeSet2 as = new AttributeSet2(model.getLeafElement(nwStart).getCellRef(), model);
        CellFormat cat = document.getDocument().getEditor();
        if(cat.getImageStyle(as) != null)
            cat.setImageStyle(as, null);
        if(cat.hasTextIndex(as))
            as.removeAttribute(32732);
        if(cat.hasRevisionMark(as))
            as.removeAttribute(16043);

        String actionTitle = "DocumentField";
        actionTitle = actionTitle.concat(" \"" + text + "\"");

        // The offsets are read again here because the table preparation above may have changed the
        // document.
        long start = field.readStart(model);
        long len = field.readEnd(model) - field.readStart(model);

        long nwStart_ = start;

        if(text.length() > 0){
            // A length of -1 is handled as a missing field: any mark with this name is removed, a
            // zero-length mark is added at start, and field is pointed at the new mark.
            if(len == -1){ //add a new field
                String bkName = getName();
                BookmarkManager bpm = (BookmarkManager)model.getHandler(23);
                bpm.removeMarkByName(bkName);
                if(bpm.findMarkByName(bkName) == null){ //create
                    bpm.addMark(start, start, bkName,
                            isHidden(), isEditable(), isProtected());
                    field = bpm.findMarkByName(bkName);
                }
            }

            // The new text goes in front of the old content, and the old content is then removed
            // after it. For example, with start 10, len 5 and "abc" inserted at 10, res becomes 13
            // and adjust_len 5, so offsets 13 to 18 are removed.
            long res = model.insertString(start, text, as);
            nwStart_ = res;
            res = res + text.length();
            long adjust_len = len - (nwStart_ - start);
            if(adjust_len > 0){
                model.removeText(res, adjust_len);
            }

        }else{ //clear the field's text
            // Clearing removes the whole range, then recreates the mark at start only if it no
            // longer exists under this name.
            model.removeText(nwStart_, len);
            String bkName = getName();
            BookmarkManager bpm = (BookmarkManager)model.getHandler(23);
            if(bpm.findMarkByName(bkName) == null){
                bpm.addMark(start, start, bkName,
                        isHidden(), isEditable(), isProtected());
                field = bpm.findMarkByName(bkName);
            }
        }

        if(!mgr.isInCompoundEdit((WpDocument)model)){
            document.endEdit(text, actionTitle, start, true);
            document.unlockView();
        }
    }

    @Override
    public boolean isHidden() {

        return field.isHidden();
    }

    @Override
    public void setHidden(boolean hidden) {

        field.setHidden(hidden);
        // The view is refreshed so the new hidden state shows at once.
        SelectionUtil.refreshView(document);
    }

    @Override
    public boolean isEditable() {

        return field.isEditable();
    }

    @Override
    public void setEditable(boolean editable) {

        field.setEditable(editable);
    }

    @Override
    public boolean isProtected() {

        return field.isProtected();
    }

    @Override
    public void setProtected(boolean protect) {

        field.setProtected(protect);
        // After the protection change, the mark manager adjusts the mark's range.
        BookmarkManager bpm = (BookmarkManager)model.getHandler(23);
        bpm.adjustMarkRange(field);
    }

    @Override
    public void setLocked(boolean locked) {

        // Only unlocking takes effect, and only on a protected field; passing true changes
        // nothing.
        if(field.isProtected() && (!locked))
            field.setLocked(locked);
    }

    @Override
    public boolean isRequired() {

        return field.isRequired();
    }

    @Override
    public Host getRange() {

        Host range = new TextRange3(document, field.readStart(model), field.readEnd(model), true);

        return range;
    }

    @Override
    public void insertImage(String path) {

        document.lockView();
        document.beginEdit();
        document.endEdit("插入图片");
        document.unlockView();
    }

    @Override
    public void delete() {

        document.beginEdit();
        document.lockView();
        BookmarkManager bpm = (BookmarkManager)document.getDocument().getHandler(23);
        // When an object is selected, the end position's bias follows the caret direction;
        // otherwise both ends use false.
        boolean changeDocSelection = (document.getSelectedObject() != null)? true : false;
        WpDocument doc = (WpDocument)document.getDocument();
        PositionRegistry anchorMgr  = doc.getPositionRegistry();
        // The selection ends are registered before the removal so they shift with the edit, and
        // they are read back after endEdit.
        int oldStart = anchorMgr.addPosition(document.getSelectionStart(), false);
        int oldEnd = anchorMgr.addPosition(document.getSelectionEnd(), changeDocSelection ? !document.getCaret().isReversed() : false);
        long gc_start = field.readStart(doc);
        long gc_end = field.readEnd(doc);
        //remove mark
        bpm.removeMarkByName(field.getName());
        // The mark is always removed, but content is removed and the control refreshed only when
        // the range is not empty.
        if(gc_start != gc_end) {
            document.removeContent(gc_start, gc_end - gc_start, true, false, false);
            //remove control
            ContentControls.refreshControl(doc, gc_start);
        }
        document.endEdit("删除公文域");
        document.unlockView();
        long newStart = anchorMgr.getPosition(oldStart);
        long newEnd = anchorMgr.getPosition(oldEnd);
        // Equal positions give a plain caret; otherwise the range is restored with the dot at the
        // end.
        if(newStart == newEnd){
            document.getCaret().setPosition(newStart);
        }else{
            document.getCaret().setRange(newStart, newEnd, false);
            document.getCaret().moveDot(newEnd);
        }
        SelectionUtil.refreshView(document);
    }

    @Override
    public boolean isValid() {

        long start = field.readStart(model);
        long end = field.readEnd(model);
        // The field counts as valid when both offsets are non-negative.
        return  ( start < 0 || end < 0 ) ? false : true;
    }

    @Override
    public DocumentModel getDocument() {

        return model;
    }
}
