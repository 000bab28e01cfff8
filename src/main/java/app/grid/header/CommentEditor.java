/*
 * Hosts the note text editor for a slide document inside a ViewScrollPane and answers edit events
 * by clearing or reseeding the note text of the current slide. The constructor wraps either a
 * NotePromptPanel, when the viewport reports its editor pane already created, or the viewport's
 * editor view, whose style scale it sets from the document's X offset. It then registers this
 * object as a mode listener on the viewport and as a preview listener on the text editor held in
 * sheet. handleEvent does the main work: it ensures the editor pane exists, reads the editor's
 * TextDocument and the document's last slide, and rewrites the note run with edit flags active and
 * tracking lowered. dispose undoes both registrations and drops the pane and editor references.
 */
package app.grid.header;

import app.attrs.AttributeSet2;
import app.attrs.RowSpanElement;
import app.doc.util.ChartPartBase;
import app.doc.util.TextEditor;
import app.doc.util.TextEditorSupport;
import app.drawing.style.ShapeStyle;
import app.imagecache.DocumentModel;
import app.sheet.edit5.AttrApplier;
import app.sheet.edit5.NotePromptPanel;
import app.slide.layout.PresentationSlide;
import app.slide.view.EditEvent;
import app.slide.view.EditEventListener;
import app.style2.CellLookup;
import app.style2.WpDocument;
import app.text.layout3.TextFrame;
import app.sheet.edit5.EditorHelper;

import app.attrs.TextDocument;
import app.doc.model.TextEvent;

import javax.swing.JComponent;

public final class CommentEditor extends ChartPartBase implements ScrollConstants, EditEventListener {
    /**
     * Text editor whose TextDocument holds the note runs; assigned in the constructor's second
     * branch or through setSheet, and cleared by dispose.
     */
    private TextEditor sheet;
    /**
     * Scroll pane wrapping the prompt panel or the editor; isShowing, release, setComponent and
     * the resize check in onTextChanged all go through it.
     */
    private ViewScrollPane helper;
    private DocumentModel document;

    // ------------------------------ CONSTRUCTION ------------------------------
    public CommentEditor(DocumentModel doc) {
        document = doc;
        // sheet is assigned only in the else branch; when the prompt panel is wrapped, the editor
        // must come from setSheet.
        if (document.getViewport().isEditorPaneCreated()) {
            NotePromptPanel note = new NotePromptPanel(doc);
            helper = new ViewScrollPane(note, 2, 1, this);
        } else {
            sheet = document.getViewport().getEditorView();
            helper = new ViewScrollPane(sheet, 2, 1, this);
            ShapeStyle style = new ShapeStyle();
            // The X offset is narrowed to short, so a value outside the short range wraps.
            style.setScale((short) doc.getOffsetX());
            TextEditorSupport.getInstance().setStyle(sheet, style);
        }
        attachListeners();
    }

    private void attachListeners() {
        document.getViewport().addModeListener(this);
        sheet.addPreviewListener(this);
    }

    @Override
    public void onTextChanged(TextEvent e) {
        // Relayout happens only when the editor's height no longer matches the pane's, so a text
        // change that keeps the height costs nothing.
        if (sheet.getHeight() != helper.getHeight()) {
            helper.revalidate();
        }
    }

    public boolean isShowing() {
        // Answers with the pane's scrollable state.
        return helper.isScrollable();
    }

    public void release() {
        helper.reset();
    }

    // ------------------------------ PUBLIC METHODS ------------------------------
    public void setComponent(JComponent cp) {
        helper.attachComponent(cp);
    }

    public void showCommentAt(int x, int y) {
        // x is shifted 16 pixels left before the guard, and the guard returns silently when there
        // is no document, no last slide or no editor.
        x -= 16;
        if (document == null || document.getLastObject() == null || sheet == null)
            return;
        EditorHelper.updateEditorSizeTo(sheet, document.getLastObject().getEditObject(), x, y, 0);
    }

    @Override
    public int getViewMode() {
        // Fixed mode reported by this listener; the two row headers report 1 and 4.
        return 2;
    }

    public TextEditor getSheet() {
        // The viewport is asked to create its editor pane first, but the value returned is still
        // the stored field, which this call does not assign.
        document.getViewport().ensureEditorPane();
        return sheet;
    }

    public void setSheet(TextEditor sheet) {
        this.sheet = sheet;
    }

    @Override
    public ViewScrollPane getScrollPane() {
        return helper;
    }

    public void dispose() {
        // The mode listener is removed unconditionally, so document must still be set; the pane
        // and editor are released only while present.
        document.getViewport().removeModeListener(this);
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
        if (sheet != null) {
            sheet.removePreviewListener(this);
            sheet = null;
        }
    }

    @Override
    public void handleEvent(EditEvent e) {
        // Four kind/code pairs return at once: 0 and 2 in either order, and 5 and 6 in either
        // order.
        int kind = e.getKind(), code = e.getCode();
        if ((kind == 0 && code == 2) || (kind == 2 && code == 0) || (kind == 5 && code == 6)
                || (kind == 6 && code == 5))
            return;
        // The editor pane must exist before the editor's TextDocument is read.
        document.getViewport().ensureEditorPane();
        TextDocument doc = sheet.getTextDocument();
        PresentationSlide l = document.getLastObject();
        if (l == null) {
            // With no last slide, kind 3 sets input flag 0, then re-reads the last slide and uses
            // its edit object directly.
            if (e.getKind() == 3) {
                document.getViewport().getInputHandler().setFlag(0, true);
                l = document.getLastObject();
                sheet.beginEdit();
                // The removal runs from the start up to but not including the run's last
                // character, so a run of length 5 loses 4 characters and keeps the final one.
                long startPos = l.getEditObject().getStartPosition(doc);
                ((WpDocument) doc).removeText(startPos, doc.getRunLength(startPos) - 1);
                sheet.endEdit();
            } else if (e.getCode() == 3 && e.getKind() >= 1 && e.getKind() <= 3) {
                // Edit flags stay active for the whole rewrite, and the finally block clears them
                // even when a cast or lookup throws.
                doc.getEditFlags().setActive(true);

                try {
                    int idx = document.getLayerCount();
                    // The layer count serves as the record index; a negative count skips the
                    // lookup and leads to a new field being created.
                    Object o = idx > -1 ? CellLookup.find(document.getRecords(), 23, idx) : null;
                    RowSpanElement f = null;
                    if (o != null)
                        f = (RowSpanElement) o;
                    else {
                        // A new field gets the placeholder followed by a carriage return, and the
                        // document's zoom level is moved to the field's link reference.
                        f = AttrApplier.createNoteField(11, doc, "单击此处添加备注\r".toCharArray());
                        int linkedIndex = f.getLinkRef();
                        document.setZoomLevel(linkedIndex);
                    }
                    long pos = f.getStartPosition(doc);
                    // Tracking is lowered around the rewrite and raised again only if it was on
                    // beforehand.
                    boolean isTracked = doc.isTrackingEnabled();
                    if (isTracked)
                        doc.setTrackingLevel(0, true);
                    // Text is removed only when the run is longer than one, so a run holding just
                    // its final character is left alone.
                    if (doc.getRunLength(pos) > 1) {
                        ((WpDocument) doc).removeText(pos, doc.getRunLength(pos) - 1);
                    }
                    // Attributes from the three-entry array go on the first character, then the
                    // placeholder is inserted at that same start position.
                    AttributeSet2 araSet = new AttributeSet2(new short[]{-9, 0, 0});
                    ((WpDocument) doc).applyAttributes(pos, 1, araSet);
                    ((WpDocument) doc).insertString(pos, "单击此处添加备注", null);
                    if (isTracked)
                        doc.setTrackingLevel(0, false);
                    // The editor's current frame is pointed at the field and its shape refreshed
                    // so the new text is laid out.
                    TextFrame tf = (TextFrame) sheet.getEditorView().getLayoutHost().getCurrentFrame();
                    tf.setContentRef(f);
                    tf.refreshShape();
                    sheet.endEdit();
                    sheet.repaint();
                } finally {
                    doc.getEditFlags().setActive(false);
                }
            }
            return;
        }
        // From here on all work uses the last slide's edit object; without one the handler ends
        // without touching the caret.
        RowSpanElement o = l.getEditObject();
        if (o == null)
            return;
        long startPos = o.getStartPosition(doc);
        // Code 3 on a slide linked to the master reseeds the placeholder in the same steps as the
        // new-field path, on the existing edit object.
        if (e.getCode() == 3 && l != null && l.getEditObject() != null && l.isLinkedToMaster()) {
            doc.getEditFlags().setActive(true);
            try {
                boolean isTracked = doc.isTrackingEnabled();
                if (isTracked)
                    doc.setTrackingLevel(0, true);
                if (doc.getRunLength(startPos) > 1) {
                    ((WpDocument) doc).removeText(startPos, doc.getRunLength(startPos) - 1);
                }
                AttributeSet2 araSet = new AttributeSet2(new short[]{-9, 0, 0});
                ((WpDocument) doc).applyAttributes(startPos, 1, araSet);
                ((WpDocument) doc).insertString(startPos, "单击此处添加备注", null);
                if (isTracked)
                    doc.setTrackingLevel(0, false);
                sheet.endEdit();
                sheet.repaint();
            } finally {
                doc.getEditFlags().setActive(false);
            }
        }
        // Kind 3 on a linked slide then cuts the run down to its last character; when the code-3
        // branch also matched, the placeholder just written is removed again.
        if (e.getKind() == 3 && doc != null && l.isLinkedToMaster()) {
            doc.getEditFlags().setActive(true);
            try {
                sheet.beginEdit();
                boolean isTracked = doc.isTrackingEnabled();
                if (isTracked)
                    doc.setTrackingLevel(0, true);
                ((WpDocument) doc).removeText(startPos, doc.getRunLength(startPos) - 1);
                if (isTracked)
                    doc.setTrackingLevel(0, false);
                sheet.endEdit();
                sheet.repaint();
            } finally {
                doc.getEditFlags().setActive(false);
            }
        }
        // Every event that gets past the edit-object check invalidates the caret at the run start,
        // whether or not text changed.
        sheet.getCaret().invalidate(startPos);
    }

    @Override
    public DocumentModel getScrollModel() {
        return document;
    }
}
