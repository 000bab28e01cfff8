/*
 * Lays out and paints a vertical column of images as a layout node, centred horizontally,
 * separated by a fixed gap and drawn under a zoom scale. rebuildLayout and refresh find an editor,
 * then layoutImages fills the images array and computes offsetX, contentWidth and contentHeight.
 * The images come either from the editor's thumbnail provider, when a regeneration is forced, or
 * from cells of the owner's document, loaded once while the array is null. paint reads the same
 * images, gap, scale and contentWidth, so it draws nothing until a layout has filled the array.
 * Most LayoutNode and Container2 methods are empty or return zero, null or false, so the node has
 * no children, text range or position of its own.
 */
package app.text.run;

import emo.file.print.DocumentHandle;
import app.doc.api.editor.EditorPane;
import app.doc.api.editor.SpellStatusSink;
import app.geom.render.BlockProperties;
import app.geom.render.Bounds;
import app.geom.render.Bounds2;
import app.geom.render.Container2;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.draw.pattern.FrameRenderer;
import app.image.shape.PictureShape;
import app.attrs.CellHelper;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import emo.commonkit.font.FontConfig;
import emo.doors.DoorData;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class ThumbnailStack implements LayoutNode, Container2 {

    /**
     * Source of the view component used to find the editor and of the document cells that hold the
     * images; set only by the two-argument constructor and nulled by clear.
     */
    private DocumentModel owner;
    /**
     * Left margin derived from the first image only and reused for every later image when widening
     * the layout; it is never below scaledOffset.
     */
    public float offsetX;
    public float offsetY;
    /**
     * Vertical spacing in pixels: added after each image when measuring height, and used as the
     * top margin in paint. Constructors and clear set it to 20.
     */
    public int gap;
    /**
     * The array paint draws from; null slots are skipped both when measuring and when painting.
     */
    private BufferedImage[] images;
    /**
     * Reported by getWidth and also used by paint as the width each image is centred in.
     */
    public float contentWidth;
    public float contentHeight;
    /**
     * Zoom factor: layoutImages divides sizes by it to get unscaled layout units, and paint
     * applies it to the graphics.
     */
    public float scale;
    /**
     * Raw list from the thumbnail provider, kept between calls; it is replaced only on a forced
     * layout and its elements are cast to BufferedImage.
     */
    private ArrayList imageList;
    /**
     * Set by the two-argument constructor; while it is true, updateScale re-lays out only when
     * forced.
     */
    public boolean initialized;

    /**
     * Leaves owner null and initialized false; no layout is run.
     */
    public ThumbnailStack() {
        gap=20;
        this.scale=1;
    }

    /**
     * Stores the document and immediately runs a non-forced layout, so the first images are read
     * from the document cells rather than the thumbnail provider.
     */
    public ThumbnailStack(LayoutNode pRow, DocumentModel pText)
    {
        this.gap=20;
        this.owner=pText;
        this.initialized=true;
        this.scale=1;
        this.rebuildLayout(false);
    }

    /**
     * Unlike setScale, this stores the scale even if it is unchanged. After the two-argument
     * constructor it re-lays out only when forceUpdate is true, and that path also refetches the
     * images from the provider.
     */
    public void updateScale(boolean forceUpdate, float scale)
    {
        this.scale=scale;
        if(!initialized||forceUpdate)
            rebuildLayout(forceUpdate);
        return;
    }

    /**
     * Prefers the editor of the active component and falls back to the navigation service. It
     * returns silently, leaving sizes as they were, when either the editor or its parent document
     * view is missing.
     */
    private void rebuildLayout(boolean forceRegenerate)
    {
        TextEditor editor=EditorHelper.getActiveEditor(owner.getContext().getView().getComponent());
        if(editor==null)
            editor=EditorHelper.getNavigationService().getEditor(owner);
        if(editor==null)
            return;
        DocumentHandle docView=EditorHelper.getParentDocView(editor);
        if(docView==null)
            return;
        Dimension dim=docView.getEditorSize(editor);
        layoutImages(editor,dim.width,dim.height,forceRegenerate);
    }

    /**
     * Passing 0 for width and height makes layoutImages take its sizes from the editor's view
     * bounds. A null editor is passed through because layoutImages returns early on null.
     */
    public void refresh()
    {
        TextEditor editor=EditorHelper.getActiveEditor(owner.getContext().getView().getComponent());
        if(editor==null)
            editor=EditorHelper.getNavigationService().getEditor(owner);
        this.layoutImages(editor, 0,0, false);
    }


    /**
     * width and height are in device pixels; everything is converted to unscaled units before
     * being stored in contentWidth and contentHeight.
     */
    public void layoutImages(TextEditor textEditor, int width, int height, boolean forceRegenerate)
    {
        if(textEditor==null)
            return;
        SpellStatusSink spellSink=textEditor.getSpellChecker();
        EditorPane txtPane=null;
        if(spellSink!=null)
            txtPane = textEditor.getSpellChecker().getEditorPane();
        // A right margin of 24 is added when the pane is showing, or on any non-forced layout;
        // only a forced layout with no visible pane gets 0.
        float rightMarginOffset=0;
        if(txtPane!=null&&txtPane.isShowing())
            rightMarginOffset=24;
        else if(!forceRegenerate)
            rightMarginOffset=24;
        float rulerThickness=textEditor.getRulerThickness();
        // Multiplying and then dividing by scale cancels, so this is half the ruler thickness; for
        // a ruler of 16 it is 8.
        float scaledOffset=(rulerThickness*this.scale)/2/this.scale;
        float layoutWidth = 0;
        // Height starts at the ruler thickness, and each image adds its own height plus the gap.
        float viewHeight=rulerThickness;
        float renderWidth;
        float renderHeight;
        // a width of 0 means: take the size from the editor's own view bounds
        if(width==0) {
            Rectangle c5 =textEditor.getViewBounds();
            // Only the width is unscaled here; the height is divided by scale at the end, where
            // contentHeight is computed.
            renderWidth =c5.width/this.scale;
            renderHeight =c5.height;

        }
        else {
                // For example, width 800, scale 2 and ruler 16 give 800/2 - 8 = 392.
                renderWidth = width/this.scale-scaledOffset;
                renderHeight =height;
        }
        if(forceRegenerate)
        {
            // A forced layout replaces the cached list, which may be null; in that case the else
            // branch runs with the existing images.
            this.imageList = textEditor.getThumbnailProvider().getImages();
        }
        if (this.imageList!=null&&forceRegenerate) {
            int count =this.imageList.size();
            this.images = new BufferedImage[count];
            for (int i = 0; i < count; i++) {
                // Each element must be a BufferedImage or the cast throws ClassCastException.
                this.images[i] = (BufferedImage)this.imageList.get(i);
                float imgWidth =this.images[i].getWidth();
                float imgHeight =this.images[i].getHeight();
                if(i==0) {
                    // Centres the first image within renderWidth. With renderWidth 392, an image
                    // 300 wide and scaledOffset 8: 92/2 + 4 = 50. An image 400 wide gives -4 + 4 =
                    // 0, which is then clamped to 8.
                    this.offsetX =(renderWidth- imgWidth)/2+scaledOffset/2;
                    if(this.offsetX <scaledOffset)
                        this.offsetX =scaledOffset;
                }
                // The layout is as wide as the widest image plus offsetX on both sides.
                layoutWidth =Math.max(layoutWidth, imgWidth+ 2* this.offsetX);
                viewHeight=viewHeight+ imgHeight + this.gap;
            }
        }else {
            // The document is read only while images is null, that is on the first layout or after
            // clear. Row 93, column 0 holds the count, and columns 1 to count hold the picture
            // shapes.
            if(this.images==null) {
                DoorData routeData=  owner.getDocument();
                int thumbCount = (Integer) CellHelper.getValueAt(routeData, 93, 0);
                this.images = new BufferedImage[thumbCount];
                for (int i = 0; i < thumbCount; i++) {
                    PictureShape imgObj = (PictureShape) CellHelper.getValueAt(routeData, 93, i + 1);
                    float imgWidth  = imgObj.getWidth();
                    float imgHeight = imgObj.getHeight();
                    if(i==0) {
                        this.offsetX =(renderWidth- imgWidth)/2+scaledOffset/2;
                        if(this.offsetX <scaledOffset)
                            this.offsetX =scaledOffset;
                    }
                    // Puts the shape at the origin at its own size before its image is taken.
                    imgObj.setBounds(0f, 0f, imgWidth, imgHeight);
                    layoutWidth = Math.max(layoutWidth, imgWidth + 2 * this.offsetX);
                    viewHeight = viewHeight + imgHeight + this.gap;
                    this.images[i] = imgObj.getImage();
                }
            }


            // Walks the images array, skipping null slots, adding each image's height plus gap to
            // viewHeight and widening layoutWidth from that image's pixel size.
            for (int i = 0; i < this.images.length; i++) {
                if (this.images[i] == null)
                    continue;
                float imgWidth_0 =(float) this.images[i].getWidth();
                float thumbvHeight =(float) this.images[i].getHeight();
                if(i==0) {
                    this.offsetX =(renderWidth- imgWidth_0)/2+scaledOffset/2;
                    if(this.offsetX <scaledOffset)
                        this.offsetX =scaledOffset;
                }
                layoutWidth = Math.max(layoutWidth, imgWidth_0 + 2f* this.offsetX);
                viewHeight = viewHeight + thumbvHeight + (float)this.gap;
            }
        }
        // The width never falls below the render area plus scaledOffset. For example, with
        // layoutWidth 316, renderWidth 392 and scaledOffset 8, the result is 400 + 24 = 424 when
        // the margin applies.
        this.contentWidth=Math.max(layoutWidth, renderWidth+scaledOffset)+rightMarginOffset;
        // renderHeight is still in device pixels, so it is unscaled here; viewHeight is already in
        // layout units.
        this.contentHeight = Math.max(viewHeight, renderHeight/scale);
    }

    /**
     * Does nothing for an unchanged value. Otherwise it runs a non-forced layout, so the cached
     * images are kept rather than refetched.
     */
    public void setScale(float scale)
    {
        if(this.scale==scale)return;
        this.scale=scale;
        this.rebuildLayout(false);
    }

    public float getScale()
    {
        return this.scale;
    }

    /**
     * Returns the internal array itself, which may be null before any layout.
     */
    public Image[] getImages()
    {
        return this.images;
    }

    @Override
    public int getNodeType() {
        return 7;
    }

    /**
     * Draws only from its own fields; dx, dy, width and layoutParams are not read. Images are
     * stacked from y = gap downward, each one centred on contentWidth.
     */
    @Override
    public void paint(FontConfig g2d, LayoutParams layoutParams, float dx, float dy, float width) {
        if(this.images==null)
            return;
        int yOffset=0;

        // Apply scaling if needed
        int topY=this.gap;
        // Scales the shared graphics before drawing so that layout-unit coordinates map to device
        // pixels; the matching inverse comes after the loop.
        if(this.scale!=1)
            g2d.scale(this.scale,this.scale);
        for(int rt=0;rt<this.images.length;rt++)
        {
            if (this.images[rt] == null)
                continue;
            int imgWidth=this.images[rt].getWidth(null);
            int imgHeight=this.images[rt].getHeight(null);

            // contentWidth includes the right margin, so centring shifts each image right by half
            // of it. For example, contentWidth 424 and an image 300 wide give (424 - 300) / 2 =
            // 62, and the int cast truncates any fraction.
            int xOffset = (int) ((this.contentWidth -imgWidth)/2);
            g2d.drawImage(this.images[rt],xOffset,topY,null);
            // The next image starts below this one plus the gap, in the same order the heights
            // were added during layout.
            topY+=imgHeight+this.gap;
        }
        // Multiplies by the reciprocal so the graphics return to the scale they had before paint.
        if(this.scale!=1)
            g2d.scale(1.0f/this.scale, 1.0f/this.scale);
    }


    /**
     * Restores the constructor defaults and drops the owner and the images. The cached list is
     * emptied in place before the reference is dropped, so the list object itself ends up empty.
     */
    @Override
    public void clear() {
        this.contentWidth=0;
        this.contentHeight=0;
        this.gap=20;
        this.scale=1;
        this.owner=null;
        this.images=null;
        this.initialized=false;
        if(this.imageList!=null){
            this.imageList.clear();
            this.imageList =null;
        }
    }


    @Override
    public float getWidth() {
        return contentWidth;
    }

    @Override
    public float getHeight() {
        return contentHeight;
    }

    /**
     * Disposal is the same as clear.
     */
    @Override
    public void dispose() {
        clear();
    }

    /**
     * This node holds no children, so child insertion is ignored and getChildCount reports 0.
     */
    @Override
    public void appendChild(LayoutNode layoutNode) {

    }

    @Override
    public void onTextChanged(TextEvent event) {

    }

    /**
     * Reports that no reflow was done.
     */
    @Override
    public boolean reflowFrom(long parOff, boolean promoteAnchoredFloaters) {
        return false;
    }

    @Override
    public void mergeNode(LayoutNode layoutNode, boolean xorShapes) {

    }

    @Override
    public LayoutNode createChild(float x, float y, float w, float h, LayoutDispatcher lDispatch) {
        return null;
    }

    @Override
    public float getBaseline() {
        return 0;
    }

    @Override
    public float getElementOffset(int pElementIndex) {
        return 0;
    }

    @Override
    public FrameRenderer getColorModel() {
        return null;
    }

    @Override
    public float getColumnPosition(byte pColHint) {
        return 0;
    }

    @Override
    public float getIndent() {
        return 0;
    }

    @Override
    public Bounds2 getClipBounds() {
        return null;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public LayoutNode getFirstChild() {
        return null;
    }

    @Override
    public LayoutNode getChildAtOffset(long start, boolean isFirst) {
        return null;
    }

    @Override
    public LayoutNode findParagraphAt(long paragraphStartOffset) {
        return null;
    }

    @Override
    public Component getComponent() {
        return null;
    }

    @Override
    public short getFlags() {
        return 0;
    }

    @Override
    public DocumentModel getDocument() {
        return null;
    }

    @Override
    public long getStartOffset(DocumentModel iDocumentService) {
        return 0;
    }

    @Override
    public TextRun getTextRun() {
        return null;
    }

    @Override
    public long getEndOffset(DocumentModel iDocumentService) {
        return 0;
    }

    @Override
    public long getLength(DocumentModel iDocumentService) {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public LayoutNode getParent() {
        return null;
    }

    @Override
    public float getColumnStart(byte pColumnType) {
        return 0;
    }

    @Override
    public float getColumnEnd(byte pColumnType) {
        return 0;
    }

    @Override
    public float getTopMargin() {
        return 0;
    }

    @Override
    public LayoutNode getRoot() {
        return null;
    }

    @Override
    public LayoutNode getLastChild() {
        return null;
    }

    @Override
    public long computeOffset(long offset, boolean allowWhisker, boolean[] trailing, byte flags, float posSoughtX, float posSoughtY, boolean wholeWordPos, boolean m) {
        return 0;
    }

    @Override
    public LayoutNode getPrevious() {
        return null;
    }

    @Override
    public long getLineStart(long ioAbsI, boolean bullet, boolean w, boolean[] hitinfo, boolean eff) {
        return 0;
    }

    @Override
    public long getLineEnd(long offset, boolean hint, boolean adjustForBullet, boolean[] trailing, boolean isMultiByteLocale) {
        return 0;
    }

    @Override
    public LayoutNode getNext() {
        return null;
    }

    @Override
    public float getBottomMargin() {
        return 0;
    }

    @Override
    public Container2 getContainer() {
        return null;
    }

    @Override
    public Paint getPaint2() {
        return null;
    }

    @Override
    public long getContentOffset(DocumentModel iDocumentService) {
        return 0;
    }

    @Override
    public float getLineSpacing() {
        return 0;
    }

    /**
     * Returns the caller's bounds object unchanged; no bounds are written into it.
     */
    @Override
    public Bounds getBounds(Bounds footPrint) {
        return footPrint;
    }

    @Override
    public float getX() {
        return 0;
    }

    @Override
    public float getY() {
        return 0;
    }

    @Override
    public void insertAfter(LayoutNode child, LayoutNode layoutNode) {

    }

    @Override
    public void insertItem(TextEvent event) {

    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean intersects(float x, float y, float w, float h) {
        return false;
    }

    @Override
    public boolean isFloating() {
        return false;
    }

    @Override
    public boolean contains(float xPos, float yPos) {
        return false;
    }

    /**
     * Returns the supplied object untouched, since the node maps no text offsets.
     */
    @Override
    public Bounds modelToView(long i, boolean wholeWord, Bounds toReturn) {
        return toReturn;
    }

    @Override
    public Bounds mergeAt(long i, Bounds overlap, boolean wholeWord, Bounds toReturn) {
        return toReturn;
    }



    @Override
    public void paintBackground(FontConfig g2d, LayoutParams frame, float pGlobal_AbsoluteX, float pGlobal_AbsoluteY, float r) {

    }



    @Override
    public void removeItem(TextEvent event) {

    }

    @Override
    public void setIndent(float columnType) {

    }

    @Override
    public void setBounds(float x, float y, float w, float h) {

    }

    @Override
    public void setBounds(Bounds footPrint) {

    }

    @Override
    public void setNext(LayoutNode layoutNode) {

    }

    @Override
    public void setFlags(short shortValue) {

    }

    @Override
    public void setModel(TextRun fragment) {

    }

    @Override
    public void setLeftInset(float length) {

    }

    @Override
    public void setRepaintAll(boolean maxPaint) {

    }

    @Override
    public void setNeedsLayout(boolean maxPaint) {

    }

    @Override
    public void setTopMargin(float scalar) {

    }

    @Override
    public void setLocation(float x, float y) {

    }

    @Override
    public void setPrevious(LayoutNode layoutNode) {

    }

    @Override
    public void setParent(LayoutNode layoutNode) {

    }

    @Override
    public void removeChild(LayoutNode delGuy) {

    }

    @Override
    public void setBottomMargin(float length) {

    }

    @Override
    public void translate(float dx, float dy) {

    }

    @Override
    public void setLineSpacing(float length) {

    }

    @Override
    public void setRightInset(float length) {

    }

    @Override
    public void setFirstLineIndent(float length) {

    }

    @Override
    public void setOriginalWidth(float original) {

    }

    @Override
    public long hitTest(float xFromOrigin, float yFromOrigin, boolean[] trailing, boolean forOperatingOnThisChar) {
        return 0;
    }

    @Override
    public boolean hitTest(float x, float y) {
        return false;
    }

    @Override
    public void invalidate() {

    }

    @Override
    public void moveTo(float x, float y) {

    }

    @Override
    public void setRange(long start, long end, long visibleLocalEnd) {

    }

    @Override
    public boolean isInRange(float start, float w) {
        return false;
    }

    @Override
    public boolean isInRange(long start, long end, long visibleLocalEnd) {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void setScale(DocumentModel docModel) {

    }

    @Override
    public LayoutDispatcher getDispatcher() {
        return null;
    }

    @Override
    public Object getGraphicsData() {
        return null;
    }

    @Override
    public Object getProperties() {
        return null;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public LayoutDispatcher getLayoutDispatcher() {
        return null;
    }

    @Override
    public TextEvent getAnchor() {
        return null;
    }

    @Override
    public LayoutNode findElement(long paragraphStartOffset, boolean isFirst) {
        return null;
    }

    @Override
    public LayoutNode findElementAt(int k, long offset) {
        return null;
    }

    @Override
    public LayoutNode findLineAt(long start) {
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

    /**
     * Returns -1 rather than a real index, because the node keeps no position among siblings.
     */
    @Override
    public int getIndex() {
        return -1;
    }

    @Override
    public LayoutDispatcher getPaintDispatcher() {
        return null;
    }

    @Override
    public Bounds getFootprint() {
        return null;
    }

    @Override
    public LayoutNode getOwnerNode() {
        return null;
    }


    @Override
    public BlockProperties getRange() {
        return null;
    }

    @Override
    public void setGraphicsData(Object grPar) {

    }

    @Override
    public void setProperties(Object props) {

    }

    @Override
    public void setFootprint(Bounds footPrint) {

    }

    @Override
    public void onAttributesChanged(TextEvent event) {

    }

    /** Whether the node's whole range is hidden text. */
    private boolean hidden;

    /**
     * The only state-changing setter among the interface methods; the flag is read back by
     * isHidden and not by paint or layout.
     */
    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }
}
