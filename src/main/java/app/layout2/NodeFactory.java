/*
 * Builds layout nodes from numeric type codes, lending each from a static ObjectPool per class so
 * nodes can be reused rather than allocated. Each of the 25 classes has a pool and a lazily
 * created instance that is passed to that pool's borrow call. createNode then binds the borrowed
 * node to the given run with setSource. The node classes hand instances back through recycle by
 * calling giveBack on these protected pools, and resetPools trims the listed pools to zero. The
 * type codes are not the values getKind returns: code 41 yields a ColumnNode whose kind is 79.
 */
package app.layout2;

import app.pool.ObjectPool;
import app.pool.Poolable;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.ViewNode;

public class NodeFactory {

    /**
     * Pools are protected so node classes in this package can reach them from recycle; each pool
     * pairs with the Poolable field just after it.
     */
    protected static ObjectPool frameBoxPool = new ObjectPool(128, 128);
    /**
     * Stays null until the first request for its type, then is handed to every later borrow from
     * frameBoxPool.
     */
    private static Poolable frameBoxInstance;
    protected static ObjectPool delimiterDrawerPool = new ObjectPool(128, 128);
    private static Poolable delimiterDrawerInstance;
    protected static ObjectPool frameNodePool = new ObjectPool(128, 128);
    private static Poolable frameNodeInstance;
    protected static ObjectPool lineNodePool = new ObjectPool(128, 128);
    private static Poolable lineNodeInstance;
    protected static ObjectPool textRunBlockPool = new ObjectPool(128, 128);
    private static Poolable textRunBlockInstance;
    protected static ObjectPool layoutBoxAPool = new ObjectPool(128, 128);
    private static Poolable layoutBoxAInstance;
    protected static ObjectPool rectContainerPool = new ObjectPool(128, 128);
    private static Poolable rectContainerInstance;
    protected static ObjectPool columnNodePool = new ObjectPool(128, 128);
    private static Poolable columnNodeInstance;
    protected static ObjectPool layoutBoxDPool = new ObjectPool(128, 128);
    private static Poolable layoutBoxDInstance;
    protected static ObjectPool layoutBoxBPool = new ObjectPool(128, 128);
    private static Poolable layoutBoxBInstance;
    protected static ObjectPool fractionBoxPool = new ObjectPool(128, 128);
    private static Poolable fractionBoxInstance;
    protected static ObjectPool layoutBoxCPool = new ObjectPool(128, 128);
    private static Poolable layoutBoxCInstance;
    protected static ObjectPool rectClipContainerPool = new ObjectPool(128, 128);
    private static Poolable rectClipContainerInstance;
    protected static ObjectPool borderFramePool = new ObjectPool(128, 128);
    private static Poolable borderFrameInstance;
    protected static ObjectPool rangeContainerPool = new ObjectPool(128, 128);
    private static Poolable rangeContainerInstance;
    protected static ObjectPool clipBoxPool = new ObjectPool(128, 128);
    private static Poolable clipBoxInstance;
    protected static ObjectPool textRunRowLinePool = new ObjectPool(128, 128);
    private static Poolable textRunRowLineInstance;
    protected static ObjectPool textRunLinePool = new ObjectPool(128, 128);
    private static Poolable textRunLineInstance;
    protected static ObjectPool radicalBoxPool = new ObjectPool(128, 128);
    private static Poolable radicalBoxInstance;
    protected static ObjectPool textRunRowBlockPool = new ObjectPool(128, 128);
    private static Poolable textRunRowBlockInstance;
    protected static ObjectPool paragraphFramePool = new ObjectPool(128, 128);
    private static Poolable paragraphFrameInstance;
    protected static ObjectPool columnContainerPool = new ObjectPool(128, 128);
    private static Poolable columnContainerInstance;
    protected static ObjectPool bracketBoxPool = new ObjectPool(128, 128);
    private static Poolable bracketBoxInstance;
    protected static ObjectPool columnFramePool = new ObjectPool(128, 128);
    private static Poolable columnFrameInstance;
    protected static ObjectPool shapeFramePool = new ObjectPool(128, 128);
    private static Poolable shapeFrameInstance;

    /**
     * Each case follows the same three steps. It creates the class's instance on first use with a
     * null run, borrows a node from the matching pool with it, and sets the requested run through
     * setSource before returning. The cast after borrow relies on each pool being used for one
     * class only, as every case here does.
     */
    public static ViewNode createNode(TextRun model, short type, DocumentModel owner) {
        switch (type) {
            case 34:
                if (frameBoxInstance == null) {
                    // Built with a null run; only nodes returned to callers get a run, through
                    // setSource.
                    frameBoxInstance = new FrameBox(null);
                }
                FrameBox frameBox = (FrameBox) frameBoxPool.borrow(frameBoxInstance);
                frameBox.setSource(model);
                return frameBox;
            case 35:
                if (delimiterDrawerInstance == null) {
                    delimiterDrawerInstance = new DelimiterDrawer(null);
                }
                DelimiterDrawer delimiterDrawer = (DelimiterDrawer) delimiterDrawerPool.borrow(delimiterDrawerInstance);
                delimiterDrawer.setSource(model);
                // Besides the run, every borrowed drawer also has its base offset set to 0.
                delimiterDrawer.setBaseOffset(0);
                return delimiterDrawer;
            case 36:
                if (frameNodeInstance == null) {
                    frameNodeInstance = new FrameNode(null);
                }
                // Type 36 gives a FrameNode, whose getKind reports 74.
                FrameNode frameNode = (FrameNode) frameNodePool.borrow(frameNodeInstance);
                frameNode.setSource(model);
                return frameNode;

            case 37:
                if (lineNodeInstance == null) {
                    lineNodeInstance = new LineNode(null);
                }
                // Type 37 gives a LineNode, whose getKind reports 75.
                LineNode lineNode = (LineNode) lineNodePool.borrow(lineNodeInstance);
                lineNode.setSource(model);
                return lineNode;

            case 38:
                if (textRunBlockInstance == null) {
                    textRunBlockInstance = new TextRunBlock(null);
                }
                TextRunBlock textRunBlock = (TextRunBlock) textRunBlockPool.borrow(textRunBlockInstance);
                textRunBlock.setSource(model);
                return textRunBlock;
            case 39:
                if (layoutBoxAInstance == null) {
                    layoutBoxAInstance = new LayoutBoxA(null);
                }
                LayoutBoxA layoutBoxA = (LayoutBoxA) layoutBoxAPool.borrow(layoutBoxAInstance);
                layoutBoxA.setSource(model);
                return layoutBoxA;
            case 40:
                if (rectContainerInstance == null) {
                    rectContainerInstance = new RectContainer(null);
                }
                RectContainer rectContainer = (RectContainer) rectContainerPool.borrow(rectContainerInstance);
                rectContainer.setSource(model);
                return rectContainer;

            // Type 41 gives a ColumnNode. Its getKind returns 79, while ColumnNode and LineNode
            // compare a previous sibling's kind against 41.
            case 41:
                if (columnNodeInstance == null) {
                    columnNodeInstance = new ColumnNode(null);
                }
                ColumnNode columnNode = (ColumnNode) columnNodePool.borrow(columnNodeInstance);
                columnNode.setSource(model);
                return columnNode;

            case 42:
                if (layoutBoxDInstance == null) {
                    layoutBoxDInstance = new LayoutBoxD(null);
                }
                LayoutBoxD layoutBoxD = (LayoutBoxD) layoutBoxDPool.borrow(layoutBoxDInstance);
                layoutBoxD.setSource(model);
                return layoutBoxD;

            case 43:
                if (layoutBoxBInstance == null) {
                    layoutBoxBInstance = new LayoutBoxB(null);
                }
                LayoutBoxB layoutBoxB = (LayoutBoxB) layoutBoxBPool.borrow(layoutBoxBInstance);
                layoutBoxB.setSource(model);
                return layoutBoxB;

            case 44:
                if (fractionBoxInstance == null) {
                    fractionBoxInstance = new FractionBox(null);
                }
                FractionBox fractionBox = (FractionBox) fractionBoxPool.borrow(fractionBoxInstance);
                fractionBox.setSource(model);
                return fractionBox;

            case 45:
                if (layoutBoxCInstance == null) {
                    layoutBoxCInstance = new LayoutBoxC(null);
                }
                LayoutBoxC layoutBoxC = (LayoutBoxC) layoutBoxCPool.borrow(layoutBoxCInstance);
                layoutBoxC.setSource(model);
                return layoutBoxC;

            case 46:
                if (rectClipContainerInstance == null) {
                    rectClipContainerInstance = new RectClipContainer(null);
                }
                RectClipContainer rectClipContainer = (RectClipContainer) rectClipContainerPool.borrow(rectClipContainerInstance);
                rectClipContainer.setSource(model);
                return rectClipContainer;

            case 47:
                if (borderFrameInstance == null) {
                    borderFrameInstance = new BorderFrame(null);
                }
                BorderFrame borderFrame = (BorderFrame) borderFramePool.borrow(borderFrameInstance);
                borderFrame.setSource(model);
                return borderFrame;

            case 48:
                if (rangeContainerInstance == null) {
                    rangeContainerInstance = new RangeContainer(null);
                }
                RangeContainer rangeContainer = (RangeContainer) rangeContainerPool.borrow(rangeContainerInstance);
                rangeContainer.setSource(model);
                return rangeContainer;
            // Type 49 fills the clipBox pool and instance with BinderImpl nodes.
            case 49:
                if (clipBoxInstance == null) {
                    clipBoxInstance = new BinderImpl(null);
                }
                BinderImpl clipBox = (BinderImpl) clipBoxPool.borrow(clipBoxInstance);
                clipBox.setSource(model);
                return clipBox;

            case 50:
                if (textRunRowLineInstance == null) {
                    textRunRowLineInstance = new TextRunRowLine(null);
                }
                TextRunRowLine textRunRowLine = (TextRunRowLine) textRunRowLinePool.borrow(textRunRowLineInstance);
                textRunRowLine.setSource(model);
                return textRunRowLine;

            case 51:
                if (textRunLineInstance == null) {
                    textRunLineInstance = new TextRunLine(null);
                }
                TextRunLine textRunLine = (TextRunLine) textRunLinePool.borrow(textRunLineInstance);
                textRunLine.setSource(model);
                return textRunLine;
            case 52:
                if (radicalBoxInstance == null) {
                    radicalBoxInstance = new RadicalBox(null);
                }
                RadicalBox radicalBox = (RadicalBox) radicalBoxPool.borrow(radicalBoxInstance);
                radicalBox.setSource(model);
                return radicalBox;

            case 53:
                if (textRunRowBlockInstance == null) {
                    textRunRowBlockInstance = new TextRunRowBlock(null);
                }
                TextRunRowBlock textRunRowBlock = (TextRunRowBlock) textRunRowBlockPool.borrow(textRunRowBlockInstance);
                textRunRowBlock.setSource(model);
                return textRunRowBlock;

            case 54:
                if (paragraphFrameInstance == null) {
                    paragraphFrameInstance = new ParagraphFrame(null);
                }
                ParagraphFrame paragraphFrame = (ParagraphFrame) paragraphFramePool.borrow(paragraphFrameInstance);
                paragraphFrame.setSource(model);
                return paragraphFrame;

            case 55:
                if (columnContainerInstance == null) {
                    columnContainerInstance = new ColumnContainer(null);
                }
                ColumnContainer columnContainer = (ColumnContainer) columnContainerPool.borrow(columnContainerInstance);
                columnContainer.setSource(model);
                return columnContainer;

            case 56:
                if (bracketBoxInstance == null) {
                    bracketBoxInstance = new BracketBox(null);
                }
                BracketBox bracketBox = (BracketBox) bracketBoxPool.borrow(bracketBoxInstance);
                bracketBox.setSource(model);
                return bracketBox;

            case 57:
                if (columnFrameInstance == null) {
                    columnFrameInstance = new ColumnFrame(null);
                }
               // Cases 57 and 58 follow the same pattern for ColumnFrame and ShapeFrame.
               ColumnFrame columnFrame = (ColumnFrame) columnFramePool.borrow(columnFrameInstance);
               columnFrame.setSource(model);
               return columnFrame;

            case 58:
                if (shapeFrameInstance == null) {
                    shapeFrameInstance = new ShapeFrame(null);
                }
               ShapeFrame shapeFrame = (ShapeFrame) shapeFramePool.borrow(shapeFrameInstance);
               shapeFrame.setSource(model);
               return shapeFrame;
        }
        // Reached for any code outside 34 to 58, including negative codes; nothing is borrowed,
        // and callers get null.
        return null;
    }

    /**
     * Calls trim(0) on each pool listed below. The lazily created instances are kept, so later
     * createNode calls borrow with the same ones.
     */
    public static void resetPools() {
        frameBoxPool.trim(0);
        delimiterDrawerPool.trim(0);
        lineNodePool.trim(0);
        textRunBlockPool.trim(0);
        layoutBoxAPool.trim(0);
        rectContainerPool.trim(0);
        columnNodePool.trim(0);
        layoutBoxDPool.trim(0);
        layoutBoxBPool.trim(0);
        fractionBoxPool.trim(0);
        layoutBoxCPool.trim(0);
        rectClipContainerPool.trim(0);
        borderFramePool.trim(0);
        rangeContainerPool.trim(0);
        textRunRowLinePool.trim(0);
        textRunLinePool.trim(0);
        radicalBoxPool.trim(0);
        textRunRowBlockPool.trim(0);
        paragraphFramePool.trim(0);
        columnContainerPool.trim(0);
        bracketBoxPool.trim(0);
        columnFramePool.trim(0);
        shapeFramePool.trim(0);
    }
}
