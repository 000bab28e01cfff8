/*
 * Acts as the root of a layout chain tied to one editor and one page view. It keeps the newest
 * child node, hands node creation to the page view's createLine, and answers as its own start
 * node, end node and container. Most geometry, selection and data queries return null, zero or
 * false, or do nothing, so this root never reports a hit, a range or a size of its own. Calling
 * reset walks the child chain backward and then releases the editor, document, page view and style
 * references.
 */
package app.comment;

import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.geom.render.BlockProperties;
import app.geom.render.Bounds;
import app.geom.render.Container2;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.text.run.CharStyle;
import app.text.run.EmptyShape;
import app.doc.util.TextEditor;
import app.text.layout3.DefaultSpanList;

import java.awt.Component;
import java.awt.Image;
import java.awt.Paint;

public class LayoutTree extends EmptyShape implements Container2,LayoutDispatcher{
    private PageView owner;
    private TextEditor docView;
    private DocumentModel document;
    /**
     * Holds only the newest node of the chain; earlier nodes are reached through getPrevious, the
     * way reset walks them.
     */
    private LayoutNode children;
    /**
     * Style returned by getBounds. It is created with useDefaultColor off, and dispose clears its
     * effects.
     */
    private CharStyle drawCache;
    private LayoutParams settings;
    /**
     * Backs setDirty and isDirty and has no other use in this class.
     */
    private boolean highlighted;

    public LayoutTree(TextEditor editor, PageView view) {
        this.docView = editor;
        this.owner = view;
        // The model is read from the editor once, here. Since setDocView swaps only the editor,
        // getDocument keeps returning this first model.
        this.document = editor.getModel();
        this.drawCache = new CharStyle();
        this.drawCache.useDefaultColor = false;
        this.settings = new DefaultSpanList();
    }

    /**
     * Replaces only the component returned by getComponent; owner, document and the style stay as
     * they were.
     */
    public void setDocView(TextEditor editor) {
        this.docView = editor;
    }

    @Override
    public Component getComponent() {
        return this.docView;
    }

    @Override
    public DocumentModel getDocument() {
        return this.document;
    }

    @Override
    public void setChildren(LayoutNode child) {
        this.children = child;
    }

    @Override
    public LayoutNode getChildren() {
        return this.children;
    }

    @Override
    public void reset() {
        // Goes from the newest child back to the oldest, resetting each one. The loop stops when
        // getPrevious yields null, which leaves children null before dispose drops the other
        // references.
        while (this.children != null) {
            LayoutNode prev = this.children.getPrevious();
            this.children.reset();
            this.children = prev;
        }
        dispose();
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return false;
    }

    @Override
    public boolean isInRange(long start, long end, long point) {
        return false;
    }

    /**
     * Afterwards owner is null, so createNode must not be called, and getBounds returns null.
     */
    @Override
    public void dispose() {
        this.docView = null;
        this.document = null;
        this.owner = null;
        // The null check lets dispose run more than once, for example reset followed by a direct
        // call, without failing on the cleared style.
        if (this.drawCache != null) {
            this.drawCache.clearEffects();
            this.drawCache = null;
        }
    }

    @Override
    public LayoutNode createNode(float x, float y, float width, float height, long startOffset, long endOffset, LayoutNode eleType) {
        // Passes every argument through to the page view unchanged, so the page view decides what
        // kind of line node is built.
        return this.owner.createLine(x, y, width, height, startOffset, endOffset, eleType);
    }

    /**
     * With no nodes of its own to dispatch from, the tree names itself as both ends of the range.
     */
    @Override
    public LayoutDispatcher getStartNode() {
        return this;
    }

    @Override
    public LayoutDispatcher getEndNode() {
        return this;
    }

    @Override
    public int getIndex() {
        return 27;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void clearSelection() {
    }

    @Override
    public void moveBy(float dx, float dy) {
    }

    @Override
    public void setRange(long start, long end, long time) {
    }

    @Override
    public BlockProperties getRange() {
        return null;
    }

    @Override
    public void addItem(TextEvent event) {
    }

    @Override
    public LayoutNode findElementAt(int x, long index) {
        return null;
    }

    @Override
    public LayoutNode getElementAt(long offset) {
        return null;
    }

    @Override
    public LayoutNode findElement(long position, boolean flag) {
        return null;
    }

    @Override
    public void setScale(DocumentModel model) {
    }

    @Override
    public void setTag(Object tag) {
    }

    @Override
    public Object getTag() {
        return null;
    }

    @Override
    public void setData(Object data) {
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public LayoutNode getParentElement() {
        return null;
    }

    @Override
    public Paint getPaint() {
        return null;
    }

    @Override
    public Image getImage() {
        return null;
    }

    @Override
    public int getWidthValue() {
        return 0;
    }

    @Override
    public int getHeightValue() {
        return -1;
    }

    @Override
    public Bounds getBorder() {
        return null;
    }

    @Override
    public void setBorder(Bounds insets) {
    }

    @Override
    public TextEvent getAnchor() {
        return null;
    }

    @Override
    public Container2 getContainer() {
        return this;
    }

    /**
     * Hands back the style instance itself rather than geometric bounds.
     */
    @Override
    public CharStyle getBounds() {
        return this.drawCache;
    }

    @Override
    public Paint getPaint(DocumentModel model) {
        return null;
    }

    @Override
    public int getWidthFor(DocumentModel model) {
        return 0;
    }

    /**
     * Set only in the constructor to a DefaultSpanList, and dispose does not clear it, so this
     * stays non-null.
     */
    @Override
    public LayoutParams getParams() {
        return this.settings;
    }

    @Override
    public int getHeightFor(DocumentModel model) {
        return 0;
    }

    @Override
    public void setDirty(boolean hl) {
        this.highlighted = hl;
    }

    @Override
    public boolean isDirty() {
        return this.highlighted;
    }
}
