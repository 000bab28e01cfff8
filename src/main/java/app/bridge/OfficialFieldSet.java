/*
 * Lists, adds and removes official fields as named marks of the document's bookmark manager,
 * optionally limited to a position range. getFields wraps each qualifying mark in an
 * OfficialFieldItem, and delete and removeField go through that list, matching names as getName
 * returns them. Adding and removing marks run inside a locked-view edit that is closed with an
 * undo title and followed by a view refresh; the style setters run inside the same kind of edit.
 */
package app.bridge;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.attrs.AttributeSet2;
import app.doc.util.TextEditor;
import tools.word.model.Host;
import app.bridge.OfficialField;
import app.office.api.OfficialFieldCollection;
import app.editor.input.SelectionUtil;
import app.ui.shape.ShapeElement;
import app.mark.BookmarkManager;
import app.barcode.ShapeLayoutUtil;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import emo.interfaces.graphics.ISolidObject;
import java.util.Vector;

/**
 * Implementation of the official document-field collection backed by the editor bookmark manager.
 */
public class OfficialFieldSet implements OfficialFieldCollection{

    private TextEditor document;
    private long startPosition;
    private long endPosition;
    /**
     * 1 limits getFields to marks that overlap the start and end positions; 0 returns every mark.
     */
    private int includeVar = 1;

    public OfficialFieldSet(TextEditor doc, long startPoint, long endPoint){
        document = doc;
        startPosition = startPoint;
        endPosition = endPoint;
        if(startPoint == -100) // -100 means: list all fields regardless of range
            includeVar = 0;
    }

    @Override
    public void delete(String var) {

        // Deletes every field with that name, content included, through OfficialFieldItem.delete;
        // a null name deletes nothing.
        OfficialField[] fieldItems = getFields();
        for(int i = 0; i < fieldItems.length; i ++){
            if(var != null && var.equals(fieldItems[i].getName())){
                fieldItems[i].delete();
            }
        }
    }

    @Override
    public void removeField(String var) {

        document.beginEdit();
        document.lockView();
        OfficialField[] fieldItems = getFields();
        for(int i = 0; i < fieldItems.length; i ++){
            if(var != null && var.equals(fieldItems[i].getName())){
                BookmarkManager bpm = (BookmarkManager)document.getDocument().getHandler(23);
                // Removes only the mark and leaves the text it spanned in place; the call runs
                // once for each matching field.
                bpm.removeMarkByName(var);
            }
        }
        document.unlockView();
        document.endEdit("删除公文域");
        SelectionUtil.refreshView(document);
    }

    @Override
    public OfficialField[] getFields() {

        BookmarkManager bpm = (BookmarkManager)document.getDocument().getHandler(23);
        ShapeElement[] bookMarks = bpm.getAllMarks();
        // A null mark list yields an empty array, never null.
        if(bookMarks == null)
            return new OfficialFieldItem[0];
        Vector v = new Vector();
        for(int i = 0; i < bookMarks.length; i ++){
            if(includeVar == 1){
                DocumentModel doc = document.getDocument();
                // With filtering on, each mark is resolved to offsets against the current model
                // and kept only when it overlaps the range.
                if(overlaps(bookMarks[i].readStart(doc), bookMarks[i].readEnd(doc))){
                    v.add(bookMarks[i]);
                }
            }else{
                v.add(bookMarks[i]);
            }
        }
        OfficialFieldItem[] fieldItems = new OfficialFieldItem[v.size()];
        for(int i = 0; i < v.size(); i ++){
            ShapeElement bookMark = (ShapeElement)v.get(i);
            fieldItems[i] = new OfficialFieldItem(document, bookMark);
        }

        return fieldItems;
    }

    private boolean overlaps(long start, long end){

        // Ranges that do not touch are rejected here, and every other case matches one of the
        // three branches below, so the result is true exactly when the two ranges share at least
        // one position, shared endpoints included. Example: range 10 to 20 and mark 5 to 15 fail
        // both tests here and match the last branch.
        if(endPosition < start || startPosition > end)
            return false;

        if(startPosition <= start && endPosition >= end){ //include

            return true;

        }else if(endPosition >= start && endPosition <= end){ // intersect

            return true;

        }else if(startPosition >= start && startPosition <= end){ // intersect

            return true;
        }

        return false;
    }

    @Override
    public OfficialField add(Host range, String var) {

        document.beginEdit();
        document.lockView();
        BookmarkManager bpm = (BookmarkManager)document.getDocument().getHandler(23);
        // Removing any mark with the same name first keeps names unique, so the lookup at the end
        // finds the new mark.
        if(bpm.findMarkByName(var) != null){
            bpm.removeMarkByName(var);
        }

        DocumentModel doc = document.getDocument();
        long rangeStart = range.getStart();
        int pm = SelectionUtil.getStyleIndex(rangeStart);
        // The style index decides how the start offset is shifted: by the start offset of the
        // containing paragraph or cell, or by a fixed constant for the other two indices; any
        // other index leaves it unchanged.
        switch(pm){
            case 1:
                rangeStart += TextEditUtil.findParagraph(doc, doc.getElementAt(rangeStart)).getStartOffset(doc);
                break;
            case 2:
                rangeStart += TextEditUtil.findCell(doc, doc.getElementAt(rangeStart)).getStartOffset(doc);
                break;
            case 3:
                rangeStart += 0x3000000000000000L;
                break;
            case 4:
                rangeStart += 0x4000000000000000L;
        }
        long rangeEnd = range.getEnd();
        // A collapsed range at the start of an element longer than one, whose cell has a text
        // index and which holds an object of a shape type other than 6, is moved one position
        // forward and kept collapsed.
        if(rangeStart == rangeEnd && rangeStart == doc.getElementStart(rangeStart) && doc.getElementLength(rangeStart) > 1){
            if(doc.getEditor().hasTextIndex(doc.getLeafElement(rangeStart).getCellRef())){
                ISolidObject obj = ShapeLayoutUtil.getObjectAt(doc, rangeStart);
                if(obj != null && obj.getShapeType() != 6){
                    rangeStart ++;
                    rangeEnd = rangeStart;
                }
            }
        }

        // The new mark is visible, editable and unprotected.
        bpm.addMark(rangeStart, rangeEnd, var, false, true, false);

        document.unlockView();
        document.endEdit("插入公文域");
        SelectionUtil.refreshView(document);
        return new OfficialFieldItem(document, bpm.findMarkByName(var));
    }

    @Override
    public boolean exists(String var) {

        // Existence is decided by the section lookup, not by the bookmark list used elsewhere in
        // this class.
        return (DocumentActions.findSection(document, var) != null) ? true : false;
    }

    @Override
    public void setFieldStyle(String var) {

        document.beginEdit();
        document.lockView();
        AttrStyleManager mgr = (AttrStyleManager)document.getDocument().getEditor();
        // The attribute set starts empty; the manager records the field style in it, and the
        // result is then applied as document attributes.
        AttributeSet2 setatr = new AttributeSet2();
        mgr.setFieldStyle(setatr, var);
        document.getDocument().setDocumentAttributes(setatr, false);
        document.unlockView();
        document.endEdit("设置公文域格式");

    }

    @Override
    public String getFieldStyle() {

        AttrStyleManager mgr = (AttrStyleManager)document.getDocument().getEditor();
        // Reads the style back from the document itself, cast to CellRef.
        return mgr.getFieldStyle((CellRef)document.getDocument());
    }

    @Override
    public void setValueStyle(String var) {

        document.beginEdit();
        document.lockView();
        AttrStyleManager mgr = (AttrStyleManager)document.getDocument().getEditor();
        AttributeSet2 setatr = new AttributeSet2();
        mgr.setValueStyle(setatr, var);
        document.getDocument().setDocumentAttributes(setatr, false);
        document.unlockView();
        document.endEdit("设置公文域格式");
    }

    @Override
    public String getValueStyle() {

        AttrStyleManager mgr = (AttrStyleManager)document.getDocument().getEditor();
        return mgr.getValueStyle((CellRef)document.getDocument());
    }
}
