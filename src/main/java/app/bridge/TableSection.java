/*
 * Exposes one section of a text editor's document, picked by its index, through the SectionModel
 * interface. Nothing about the section is cached: each method fetches the section run again
 * through getRun, uses its start and end positions in the current document model, and hands the
 * work to DocumentActions, TextEditUtil or the style manager. Child views such as tables, form
 * controls, segments, layers and cell ranges are new bridge objects built from the same editor and
 * index, so they follow the same section. collectObjects gathers shape objects by walking the runs
 * of the form controls and segments of kinds 0 to 2.
 */
package app.bridge;

import app.api.format.BulletFormat;
import app.text.attrs.FontAttributes;
import app.api.format.ShapeProperties;
import tools.script.model.SegmentHolder;
import app.api.model.ControlSettings;
import app.api.objects.ControlRange;
import app.api.text.LayerSource;
import app.api.model.PageSetupModel;
import app.api.model.SectionModel;
import app.api.text.SegmentSource;
import app.api.control.ColumnLayout;
import app.api.control.TextRangeProvider;
import tools.word.model.Host;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.attrs.AttributeSet2;
import app.doc.util.TextEditor;
import app.barcode.ShapeEditor;
import app.editor.input.LockedTextHelper;
import app.style2.TextEditUtil;

import java.util.Vector;

public class TableSection implements SectionModel{
    private TextEditor document;
    /**
     * Index of the section passed to getSectionRun; each call resolves it again, so it keeps
     * pointing at the same index after edits elsewhere.
     */
    private int index;

    public TableSection(TextEditor document, int index){
        this.document = document;
        this.index = index;
    }

    @Override
    public TextRangeProvider getTables(){
        return new TableBridge(this.document, this.index);
    }

    @Override
    public ControlRange getDefaultFormControl(){
        // The default form control and the default segment both use kind 1.
        return new FormControl(this.document, this.index, 1);
    }

    @Override
    public ControlRange getFormControl(int kind){
        return new FormControl(this.document, this.index, kind);
    }

    @Override
    public SegmentSource getDefaultSegment(){
        return new SegmentNode(this.document, this.index, 1);
    }

    @Override
    public SegmentSource getSegment(int kind){
        return new SegmentNode(this.document, this.index, kind);
    }

    @Override
    public int getLayerCount(){
        DocumentModel model = this.document.getDocument();
        TextRun run = this.getRun();
        long start = run.getStart(model);
        // Layers are counted with getRunsBetween and cell ranges below with getRunsInRange, both
        // over the span that begins at the section start and has length end minus start.
        return TextEditUtil.getRunsBetween(model, start, run.getEnd(model) - start).length;
    }

    @Override
    public LayerSource getLayer(int position){
        // Layer and cell range views also receive this section object.
        return new LayerNode(this.document, this.index, position, this);
    }

    @Override
    public int getCellRangeCount(){
        DocumentModel model = this.document.getDocument();
        TextRun run = this.getRun();
        long start = run.getStart(model);
        return TextEditUtil.getRunsInRange(model, start, run.getEnd(model) - start).length;
    }

    @Override
    public SegmentHolder getCellRange(int position){
        return new CellRange(this.document, this.index, position, this);
    }

    @Override
    public void applyFontAttributes(long position, FontAttributes attributes){
        DocumentActions.applyStyleTo(this.document, position, 0, -1, attributes);
    }

    @Override
    public void clearFontAttributes(long position){
        // Passing null attributes to the same call used by applyFontAttributes clears the
        // formatting at that position.
        DocumentActions.applyStyleTo(this.document, position, 0, -1, null);
    }

    @Override
    public void applyBulletFormat(BulletFormat format){
        DocumentModel model = this.document.getDocument();
        TextRun run = this.getRun();
        long start = run.getStart(model);
        long end = run.getEnd(model);
        // The list format covers the whole section, from its start to its end.
        DocumentActions.applyListFormat(this.document, start, end, format);
    }

    @Override
    public ColumnLayout getShapeFormat(){
        DocumentModel model = this.document.getDocument();
        long start = this.getRun().getStart(model);
        return new ShapeFormatBridge(this.document, start);
    }

    @Override
    public PageSetupModel getPageSetup(){
        DocumentModel model = this.document.getDocument();
        long start = this.getRun().getStart(model);
        PageSetupModel pageSetup = DocumentActions.getParagraphFormat(this.document, start);
        // Scope is fixed to 0 with one fixed scope name, both here on reading and in setPageSetup
        // before writing, so the caller's scope choice is overwritten.
        pageSetup.setScope(0);
        pageSetup.setScopeNames(new String[]{"\u672c\u8282"});
        return pageSetup;
    }

    @Override
    public void setPageSetup(PageSetupModel pageSetup){
        DocumentModel model = this.document.getDocument();
        TextRun run = this.getRun();
        long start = run.getStart(model);
        long end = run.getEnd(model);
        pageSetup.setScope(0);
        pageSetup.setScopeNames(new String[]{"\u672c\u8282"});
        DocumentActions.setParagraphFormat(this.document, start, end, pageSetup);
    }

    @Override
    public Host insertFormField(int type, int style, boolean enabled, ControlSettings settings){
        DocumentModel model = this.document.getDocument();
        long start = this.getRun().getStart(model);
        long selectionStart = this.document.getSelectionStart();
        long region = TextEditUtil.getTypeBits(selectionStart);
        // inside these two regions the field goes over the current selection
        boolean inRegion = region == 1152921504606846976L || region == 2305843009213693952L;
        // By default the field is inserted at the section start with zero length.
        long length = 0L;
        if(inRegion){
            start = selectionStart;
            length = this.document.getSelectionEnd() - selectionStart;
        }

        TextRun inserted = DocumentActions.insertFormField(this.document, start, length, type, style, enabled, settings);
        // The returned range spans the inserted run as it is positioned after the insertion.
        return new TextRange3(this.document, inserted.getStart(model), inserted.getEnd(model));
    }

    @Override
    public Vector collectObjects(){
        Vector objects = new Vector();
        Object unused = null;
        ShapeEditor editor = (ShapeEditor)this.document.getShapeEditor();

        int kind;
        // Form controls of kinds 0, 1 and 2 are scanned first, then segments of the same kinds; an
        // object found in several runs is added each time, so duplicates are kept.
        for(kind = 0; kind < 3; ++kind){
            // The casts require getFormControl and getSegment to keep returning FormControl and
            // SegmentNode instances.
            TextRun[] runs = ((FormControl)this.getFormControl(kind)).getRuns();
            for(int i = 0; i < runs.length; ++i){
                Vector found = editor.getObjectsIn(runs[i]);
                for(int j = 0; j < found.size(); ++j){
                    objects.add(found.get(j));
                }
            }
        }

        for(kind = 0; kind < 3; ++kind){
            TextRun[] runs = ((SegmentNode)this.getSegment(kind)).getRuns();
            for(int i = 0; i < runs.length; ++i){
                Vector found = editor.getObjectsIn(runs[i]);
                for(int j = 0; j < found.size(); ++j){
                    objects.add(found.get(j));
                }
            }
        }

        return objects;
    }

    @Override
    public void setControlSettings(ControlSettings settings){
        DocumentModel model = this.document.getDocument();
        long start = this.getRun().getStart(model);
        // Control settings and shape properties are written over a length of one position at the
        // section start.
        DocumentActions.addFormControl(this.document, start, 1L, settings);
    }

    @Override
    public ControlSettings getControlSettings(){
        DocumentModel model = this.document.getDocument();
        long start = this.getRun().getStart(model);
        return DocumentActions.getFormControl(this.document, start);
    }

    @Override
    public ShapeProperties getShapeProperties(){
        DocumentModel model = this.document.getDocument();
        return DocumentActions.getShapeProperties(this.document, this.getRun().getStart(model));
    }

    @Override
    public void setShapeProperties(ShapeProperties properties){
        DocumentModel model = this.document.getDocument();
        DocumentActions.setShapeProperties(this.document, properties, this.getRun().getStart(model), 1L);
    }

    @Override
    public TextRun getRun(){
        return this.document.getDocument().getSectionRun(this.index);
    }

    @Override
    public boolean isEditable(){
        DocumentModel model = this.document.getDocument();
        TextRun run = this.getRun();
        long start = run.getStart(model);
        long end = run.getEnd(model);
        // The checked length is end minus start minus one, which leaves out the last position.
        // Example: start 100 and end 110 checks the 9 positions from 100 to 108.
        return !LockedTextHelper.isLocked(this.document, start, end - start - 1L);
    }

    @Override
    public Host insertBookmark(int type, int style, boolean enabled, ControlSettings settings, boolean insert, String name, FontAttributes attributes){
        TextRange3 range = null;
        // When insert is false nothing is changed and null is returned.
        if(insert){
            DocumentModel model = this.document.getDocument();
            long start = this.getRun().getStart(model);
            range = DocumentActions.insertBookmarkAt(this.document, start, 1L, type, style, enabled, settings, insert, name, attributes);
        }

        return range;
    }

    @Override
    public boolean hasSectionStyle(){
        DocumentModel model = this.document.getDocument();
        int sectionIndex = this.index;
        long start = this.getRun().getStart(model);
        return !TextEditUtil.checkStyle(model, sectionIndex, TextEditUtil.getStyleIndexAt(model, start), TextEditUtil.getTypeBits(start) == 1152921504606846976L?102:103)?false:true;
    }

    @Override
    public void setSectionFlag(boolean flag){
        DocumentModel model = this.document.getDocument();
        TextRun run = model.getSectionRun(this.index);
        // A fresh attribute set receives only the flag from the style manager and is then applied
        // over the whole section run, from its start for its length.
        AttributeSet2 attributes = new AttributeSet2();
        model.getStyleManager().applySectionFlag(attributes, flag);
        model.applyAttributes(run.getStart(model), run.getLength(model), attributes);
    }

    @Override
    public boolean getSectionFlag(){
        DocumentModel model = this.document.getDocument();
        TextRun run = model.getSectionRun(this.index);
        // Reads the flag back from the style manager for the current section run.
        return model.getStyleManager().hasSectionFlag(run);
    }
}
