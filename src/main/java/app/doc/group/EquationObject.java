/*
 * Represents an equation as a document object stored in a DoorData sheet: row rootRow holds this
 * object in column 0 and, in column 1, a link to its child subtree, either as that child's row
 * number or as the child object itself, which EquationUtil.getNode resolves. Navigation methods
 * start at that child and descend through repeated containsIndex and getChild calls until they
 * reach a leaf or a target level. Editing methods change the subtree or the attribute table, add
 * an UndoCommand to the static pendingEdit while an edit opened by beginEdit is in progress, and
 * then notify the host editor. Five integer borderValues feed scaleRatios. Page-attribute
 * accessors forward to the child only when that child is a shape. Cloning, pasting and getBytes
 * move or write the object together with its child and rewrite the row links.
 */
package app.doc.group;

import game.commonkit.DlgUtility;
import emo.doors.AttrTable;
import emo.doors.ConfigStore;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.ShortPairBuffer;
import emo.system.ErrorLog;

import app.editor.input2.CaretHandler;
import app.editor.input2.EquationEditor;
import app.doc.layout.ScaleTransform;
import app.doc.util.EquationUtil;
import app.doc.util.OperatorCodes;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import app.view2.ContentView;
import app.view2.PageView;
import app.view2.TextView;
import app.view2.ViewItem;

import java.awt.geom.GeneralPath;
import java.util.ArrayList;

/**
 * Sits at the top of the tree: getParent returns null, getChildCount reports one child, and every
 * child lookup resolves the single node linked from column 1 of rootRow.
 */
public class EquationObject extends DoorObject implements PageView, NavigableNode {
    /**
     * Five values, not transient, so they are written by getBytes. Index 0 is the base that
     * repaintPage divides by. changeScales fills the five slots from its bs, us, ls, rs and rate
     * arguments in that order.
     */
    private int[] borderValues = new int[5];
    /**
     * Derived by repaintPage as borderValues[i] / borderValues[0] and read through getScaleByAttr
     * with ids 100 to 104.
     */
    transient float[] scaleRatios = new float[5];
    transient TextView host;
    /**
     * Created only in addChild, and only for a composite child; insertNodes and removeNodes call
     * shift on it, so it must be non-null before those run.
     */
    transient Config metrics;
    /**
     * Rebuilt from the current host on every addChild; the page getters and setters multiply or
     * divide by its scales, and getPageTop borrows one from the context's model when this is null.
     */
    transient ScaleTransform scaleTransform;
    transient ContentView context;
    /**
     * Static, so the nesting depth and the record below are shared by every EquationObject, not
     * kept per instance.
     */
    static transient int editDepth; // 撤销记录的嵌套层数
    static transient UndoCommand pendingEdit; // 尚未提交的撤销记录

    private transient DoorData sheet;


    /**
     * Stays -1 until the constructor, adjustAfterOpen, clone or pasteFrom assigns the row this
     * object occupies in its sheet.
     */
    protected transient int rootRow = -1;

    /*  构造函数  */
    public EquationObject() {

    }

    /**
     * Registers itself first so rootRow is known, then builds the attribute level, loads the
     * borders and derives the ratios, links a fresh child, and finally writes itself back into
     * column 0 so the sheet holds the finished object.
     */
    public EquationObject(DoorData sheet) {
        this.sheet = sheet;
        rootRow = sheet.indexOfAll(new ViewItem[]{this});

        AttrTable at = EquationUtil.resolveAttrTable(sheet.getBinder().getApp(), sheet);

        // 为九个公式级别依次写入样式属性
        int level = getLevel();

        // Each pass feeds the level returned by the previous setAttribute back in, so the style of
        // all nine levels accumulates into one attribute index before commitValue applies it.
        for (int i = 0; i < 9; i++) {
            int row = FormulaTables.getTableIndex(sheet.getBinder().getStore(), i, at);
            int style = at.getAttrs(row, 268435506);
            level = at.setAttribute(268435504, level, OperatorCodes.getAttrCode(i), style);
        }
        commitValue(level);

        // Must come before repaintPage, which divides by borderValues[0] from this array.
        borderValues = FormulaTables.getBorders(sheet.getBinder().getStore());
        repaintPage();// 计算比例

        addChildren(new ViewItem[]{EquationFactory.create(sheet)});

        sheet.setValueAt(rootRow, 0, this);
    }


    /**
     * Float division, so a base of zero raises no exception and yields Infinity or NaN ratios.
     * Example: borders {12, 8, 6, 6, 24} give ratios {1, 0.667, 0.5, 0.5, 2}.
     */
    @Override
    public void repaintPage() {
        int base = borderValues[0];
        scaleRatios[0] = 1f;
        scaleRatios[1] = (float) borderValues[1] / base;
        scaleRatios[2] = (float) borderValues[2] / base;
        scaleRatios[3] = (float) borderValues[3] / base;
        scaleRatios[4] = (float) borderValues[4] / base;

    }


    /**
     * Only rebinds the sheet and row after a load; rootCol is ignored and scaleRatios are not
     * recomputed here.
     */
    @Override
    public void adjustAfterOpen(DoorData sheet, int rootRow, int rootCol) {
        this.sheet = sheet;
        this.rootRow = rootRow;
    }

    public void setHost(TextView host) {
        this.host = host;
    }

    @Override
    public DoorObject getDoorObject() {
        return this;
    }

    /**
     * Walks from the column-1 child down through the child that contains index at each step until
     * a leaf, then returns that leaf's door-object level. Each non-leaf on the path must have a
     * NavigableNode and a child covering index.
     */
    @Override
    public final int getPageHeight(int index) {
        NavigableNode pt = (NavigableNode) EquationUtil.getNode(sheet, rootRow, 1).getNavigable();
        ViewItem root = pt.getChild(pt.containsIndex(index));
        while (!root.isLeaf()) {
            NavigableNode nn = (NavigableNode) root.getNavigable();
            root = nn.getChild(nn.containsIndex(index));
        }
        return root.getDoorObject().getLevel();
    }


    /**
     * 确定指定位置 index 的字符节点。
     *
     * @param index ： 位置
     * @return CharItem：终端节点为字符且字符类型不为 11 时返回该字符，否则返回 null
     */
    public final CharItem getCharItemAt(int index) {
        NavigableNode pt = (NavigableNode) EquationUtil.getNode(sheet, rootRow, 1).getNavigable();
        ViewItem root = pt.getChild(pt.containsIndex(index));
        while (!root.isLeaf()) {
            NavigableNode nn = (NavigableNode) root.getNavigable();
            root = nn.getChild(nn.containsIndex(index));
        }

        // A leaf yields a result only when its object type is 106 and its code is not 11; every
        // other leaf gives null.
        if (root.getObjectType() == 106) {
            CharItem ci = (CharItem) root;
            if (ci.getCode() != 11) {
                return ci;
            }
        }
        return null;
    }

    /**
     * 查找指定范围 [start, end)内的 CharItem
     *
     * @param start : 开始位置
     * @param end   ： 结束位置
     */
    public final CharItem findCharItem(int start, int end) {
        // Probes positions in order and stops at the first match, so a range such as [3, 6) tries
        // 3, 4 and 5; when start >= end nothing is probed and the result is null.
        for (int i = start; i < end; i++) {
            CharItem rt = getCharItemAt(i);
            if (rt != null) {
                return rt;
            }
        }
        return null;
    }


    /**
     * Same leaf descent as getPageHeight, returning the leaf itself.
     */
    @Override
    public final ViewItem getPageItem(int index) {
        NavigableNode pt = (NavigableNode) EquationUtil.getNode(sheet, rootRow, 1).getNavigable();

        ViewItem root = pt.getChild(pt.containsIndex(index));
        while (!root.isLeaf()) {
            NavigableNode nn = (NavigableNode) root.getNavigable();
            root = nn.getChild(nn.containsIndex(index));
        }

        return root;
    }


    @Override
    public final ViewItem getItemAt(int start, int end) {
        // Returns the first non-null leaf from start upward, and null when start >= end.
        for (int i = start; i < end; i++) {
            ViewItem rt = getPageItem(i);
            if (rt != null) {
                return rt;
            }
        }
        return null;
    }

    /**
     * Descends while the current node's getLevel8 is below size, then returns the child of the
     * first node that reaches size. Example: with levels 0, 1, 2 on the path and size 2, the walk
     * stops at the level-2 node and returns its child that contains start.
     */
    @Override
    public final ViewItem getItemInRange(int start, int size) {
        NavigableNode pt = (NavigableNode) getParentItem().getNavigable();
        ViewItem root = pt.getChild(pt.containsIndex(start));
        while (root.getLevel8() < size) {
            NavigableNode nn = (NavigableNode) root.getNavigable();
            root = nn.getChild(nn.containsIndex(start));
        }
        NavigableNode nd = (NavigableNode) root.getNavigable();
        return nd.getChild(nd.containsIndex(start));
    }

    @Override
    public final ViewItem[] getItemsInRegion(int start, int end, int size) {
        NavigableNode pt = (NavigableNode) getParentItem().getNavigable();
        ViewItem root = pt.getChild(pt.containsIndex(start));
        while (root.getLevel8() < size) {
            NavigableNode nn = (NavigableNode) root.getNavigable();
            root = nn.getChild(nn.containsIndex(start));
        }
        // After the same descent as getItemInRange, collects consecutive children from the one
        // containing start up to, but not including, the one containing end; child indices 2 and 5
        // give 3 nodes, and equal indices give an empty array.
        NavigableNode rn = (NavigableNode) root.getNavigable();
        int index = rn.containsIndex(start);
        int count = rn.containsIndex(end) - index;
        ViewItem[] nodes = new ViewItem[count];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = rn.getChild(index + i);
        }
        return nodes;
    }


    @Override
    public final int getNodeCount() {
        return EquationUtil.getNode(sheet, rootRow, 1).getNodeCount();
    }

    @Override
    public final int getLevel8() {
        return 0;
    }

    @Override
    public final int getObjectType() {
        return 107;
    }

    @Override
    public final Config getMetrics() {
        return metrics;
    }

    @Override
    public final int getStartOffset() {
        return 0;
    }

    @Override
    public final void checkContent(int offset, int length, int attrType, ArrayList runs, int pre, ArrayList objects,
                                  int[] counts, boolean collectAll) {

    }

    @Override
    public final void setPageBounds(int offset, int length, int attrType, int value) {
        // Expands one value into a per-position array, so length 3 and value 7 become {7, 7, 7}.
        int[] attrs = new int[length];
        for (int i = 0; i < length; i++) {
            attrs[i] = value;
        }
        fillPageBounds(offset, length, attrType, attrs);
    }

    @Override
    public final void fillPageBounds(int offset, int length, int attrType, int[] attrs) {
        int end = offset + length;
        // Runs a full applyFormat first, which builds and sends its own change event and may add
        // its own undo entry, before the per-character styles below are set.
        applyFormat(offset, end, attrType, null, -1, null, null, null, true);
        ChangeInfo ci = new ChangeInfo((byte) 14);
        ViewItem item = getItemInRange(offset, attrType);
        ViewItem nl = item.getParent();
        // The event covers the row holding offset: index is the child containing offset, and
        // length counts children up to the one containing end.
        int index = ((NavigableNode) nl.getNavigable()).containsIndex(offset);
        ci.parent = nl;
        ci.index = index;
        ci.length = ((NavigableNode) nl.getNavigable()).containsIndex(end) - index;
        ci.offset = offset;
        ci.size = nl.getLevel8();
        ci.extent = length;
        int[] ts = null;
        // The old-value array exists only while an edit is open; otherwise ts stays null and is
        // never written.
        if (editDepth > 0) {
            ts = new int[length];
        }
        // i walks document positions while j indexes attrs and ts from zero; a null leaf or a
        // code-11 character keeps its style and leaves ts[j] at 0.
        for (int i = offset, j = 0; i < end; i++, j++) {
            CharItem rt = getCharItemAt(i);
            if (rt != null && rt.getCode() != 11) {
                if (editDepth > 0) {
                    ts[j] = rt.getCode();
                }
                rt.setStyle(attrs[j]);
            }
        }
        // Appends straight to pendingEdit instead of going through recordEdit, so it relies on
        // beginEdit having created pendingEdit.
        if (editDepth != 0) {
            ci.removed = ts;
            ci.added = attrs;
            UndoCommand undo = UndoCommand.newRangeOp((byte) 8, offset, ci.size, ts, attrs, this);
            undo.length = ci.extent;
            pendingEdit.append(undo);
        }

        notifyUpdate(ci);
    }

    @Override
    public final boolean isComposite() {
        return EquationUtil.getNode(sheet, rootRow, 1).isComposite();
    }


    /**
     * The incoming ci is overwritten by insertNodes' result. chars must be non-empty because its
     * last element is read; a trailing '\r' marks the event as type 3.
     */
    public final ChangeInfo insertText(int index, int index1, char[] chars, short[] token, int length, ChangeInfo ci) {
        ViewItem items[] = EquationFactory.parse(sheet, chars, token, length);
        ci = insertNodes(index, index1, items);
        if (chars[chars.length - 1] == '\r') {
            ci.type = 3;
        }
        if (editDepth != 0) {
            recordEdit((byte) 0, ci);
        }

        notifyInsert(ci);
        return ci;
    }

    /**
     * metrics is shifted before the child list changes, so offsets stay in step with the insert.
     * metrics must already exist, which addChild only guarantees for a child with a subtree.
     */
    public final ChangeInfo insertNodes(int index, int index1, ViewItem[] nodes) {
        ChangeInfo ci = new ChangeInfo((byte) 1);
        ci.offset = index;
        int length = 0;
        // extent is the sum of node lengths; nodes of length 1 and 3 give 4.
        for (int i = 0; i < nodes.length; i++) {
            length += nodes[i].getLength();
        }
        ci.extent = length;
        metrics.shift(index, length);
        GroupNode gn = (GroupNode) EquationUtil.getNode(sheet, rootRow, 1);
        // The child list returns the ChangeInfo it filled, and that object replaces ci.
        ci = gn.getChildList().insertNodesWithEvent(index, index1, nodes, ci);
        return ci;
    }

    /**
     * Adds undo recording and the insert notification on top of insertNodes; the passed ci is
     * ignored.
     */
    @Override
    public final ChangeInfo insertNodesWithEvent(int index, int index1, ViewItem[] nodes, ChangeInfo ci) {
        ci = insertNodes(index, index1, nodes);
        if (editDepth != 0) {
            recordEdit((byte) 0, ci);
        }
        notifyInsert(ci);
        return ci;
    }


    @Override
    public final ChangeInfo removeNodes(int index, int count, int attrType, ChangeInfo ci) {
        ci = new ChangeInfo((byte) 2);
        ci.offset = index;
        GroupNode gn = (GroupNode) EquationUtil.getNode(sheet, rootRow, 1);

        // The child list returns the event that is used from here on.
        ci = gn.getChildList().removeNodes(index, count, attrType, ci);
        // count is treated as an end position: index 4 with count 9 shifts metrics by -5 and sets
        // extent to 5.
        metrics.shift(index, index - count);
        ci.extent = count - index;
        if (editDepth != 0) {
            recordEdit((byte) 1, ci);
        }
        notifyRemove(ci);
        return ci;
    }


    public final ChangeInfo setRange(int pageIndex, int count, int attrType, int attr, boolean ro) {
        // count is passed as applyFormat's end, and a fresh list collects the old values.
        return applyFormat(pageIndex, count, attrType, null, attr, new ArrayList(), null, null, ro);
    }


    /**
     * 把属性应用到范围 [offset, end)
     *
     * @param offset   ：起始位置
     * @param end      ：结束位置
     * @param size     ：查找所在行时使用的层级
     * @param attrRun  :目标属性集
     * @param objects  :旧值属性集列表
     * @param ro 格式属性刷
     * @return 发出的事件
     */
    @Override
    public final ChangeInfo applyFormat(int offset, int end, int size,
                                        ArrayList attrRun, int attr, ArrayList objects,
                                        int[] counts, ChangeInfo ci, boolean ro) {
        // Any ci passed in is replaced by a new type-10 event.
        ci = new ChangeInfo((byte) 10);
        // Finds the node at level size that holds offset; its parent is the row that the event and
        // the formatting act on.
        ViewItem item = getItemInRange(offset, size);
        ViewItem nl = item.getParent();
        NavigableNode nn = (NavigableNode) nl.getNavigable();

        ci.parent = nl;
        ci.offset = offset;
        ci.extent = end - offset;
        ci.size = nl.getLevel8();
        ci.index = nn.containsIndex(offset);
        int r = nn.containsIndex(end) - ci.index;
        ci.length = r;

        // While an edit is open, the caller's attrRun is replaced by a fresh list that goes down
        // to the row and then into the undo record with objects.
        if (editDepth > 0) {
            attrRun = new ArrayList();
        }
        // The caller's counts array is not used; a one-slot array is passed down instead.
        nn.applyFormat(offset, end, size, attrRun, attr, objects, new int[1], ci, ro);
        if (editDepth > 0) {
            UndoCommand undo = UndoCommand.newRangeOp((byte) 2, offset, size, attrRun, objects, this);
            undo.length = ci.extent;
            pendingEdit.append(undo);
        }
        notifyUpdate(ci);

        return ci;
    }

    /**
     * 修改公式的比例值，不大于 0 的参数保留原值
     */
    public final ChangeInfo changeScales(int us, int bs, int ls, int rs, int rate) {
        ChangeInfo ci = new ChangeInfo((byte) 11);
        // The event spans the whole first container under the child group: index 0 through all of
        // its children.
        ContainerNode parent = ((GroupNode) EquationUtil.getNode(sheet, rootRow, 1)).getChildArray()[0];
        ci.parent = parent;
        ci.offset = 0;
        ci.index = 0;
        ci.length = parent.getChildCount();
        ci.extent = parent.getLength();
        ci.size = parent.getLevel8();

        if (editDepth != 0) {
            // Clones the old values before any slot changes so the undo data is not altered by the
            // writes below.
            ci.removed = borderValues.clone();
        }

        // Example: changeScales(0, 14, 0, 0, 0) changes only borderValues[0] to 14, and
        // repaintPage then recomputes every ratio against 14.
        if (bs > 0) {
            borderValues[0] = bs;
        }
        if (us > 0) {
            borderValues[1] = us;
        }
        if (ls > 0) {
            borderValues[2] = ls;
        }
        if (rs > 0) {
            borderValues[3] = rs;
        }
        if (rate > 0) {
            borderValues[4] = rate;
        }

        repaintPage();

        // Rewrites column 0 so the sheet holds the object with its updated borders.
        sheet.setValueAt(rootRow, 0, this);


        if (editDepth != 0) {
            ci.added = borderValues.clone();
            recordEdit((byte) 5, ci);
        }
        notifyUpdate(ci);
        return ci;
    }


    /**
     * 选择公式对象
     *
     * @param flag
     */
    @Override
    public final void setActive(boolean flag) {
        // Selection applies only when the linked child is a GroupNode; any other child leaves the
        // call with no effect.
        ViewItem tmp = EquationUtil.getNode(sheet, rootRow, 1);
        if (!(tmp instanceof GroupNode)) {
            return;
        }
        GroupNode gn = (GroupNode) tmp;
        gn.getChildList().setSelected(flag);
    }


    @Override
    public final NavigableNode getNavigable() {
        return (NavigableNode) EquationUtil.getNode(sheet, rootRow, 1).getNavigable();
    }

    @Override
    public void addChild(ViewItem node) {
        // A missing child is logged with the sheet size and row links, then replaced by a freshly
        // created child whose row is stored in column 1.
        if (node == null) {
            int childRow = (Integer) sheet.getItem(rootRow, 1);
            ErrorLog.log("COM_USER292_01",
                    new Error(new StringBuilder("equation: child == null at   sheet:").append(sheet.size())
                    .append(" rootRow:").append(rootRow).append("  childRowNum:").append(childRow).toString()));
            node = EquationFactory.create(sheet);
            sheet.setValueAt(rootRow, 1, node.getRootRow());
        }

        // metrics is created only for a composite child and otherwise keeps its previous value.
        if (node.isComposite()) {
            metrics = new Config();
        }

        node.getSpanAt(rootRow, 0);
        // Built from whatever host is set at this moment, so it is rebuilt each time a child is
        // attached.
        scaleTransform = new ScaleTransform(this.host, this);

    }


    /**
     * 设置子对象，并写入 sheet
     *
     * @param nodes
     */
    @Override
    public void addChildren(ViewItem[] nodes) {
        // Three cases: a single type-1 node is stored as an object in column 1; a type-0 GroupNode
        // in nodes[0] is stored by its row number; anything else is wrapped into a new GroupNode
        // stored by row. In each case the previous child is disposed unless it is the same node or
        // row. nodes must be non-empty.
        if (nodes.length == 1 && nodes[0].getObjectType() == 1) {
            ViewItem parent = getParentItem();
            if (parent != null && parent != nodes[0]) {
                parent.dispose();
            }
            sheet.setValueAt(rootRow, 1, nodes[0]);
            addChild(nodes[0]);
            nodes[0].getSpanAt(rootRow, 0);
        } else if (nodes[0].getObjectType() == 0) {
            ViewItem parent = getParentItem();
            if (parent != null && parent.getRootRow() != ((GroupNode) nodes[0]).getRootRow()) {
                parent.dispose();
            }
            sheet.setValueAt(rootRow, 1, ((GroupNode) nodes[0]).getRootRow());
            addChild(nodes[0]);
        } else {
            GroupNode gn = EquationFactory.wrap(sheet, nodes);
            ViewItem parent = getParentItem();
            if (parent != null && parent.getRootRow() != gn.getRootRow()) {
                parent.dispose();
            }
            sheet.setValueAt(rootRow, 1, gn.getRootRow());
            addChild(gn);
        }
    }


    /**
     * Returns the container holding the leaf at index, but only when the linked child is
     * composite; otherwise null.
     */
    public ContainerNode getRowAt(int index) {
        ViewItem root = EquationUtil.getNode(sheet, rootRow, 1);
        if (root.isComposite()) {
            return (ContainerNode) getPageItem(index).getParent();
        }
        return null;
    }

    /**
     * 取指定范围内的单位(Container Node)
     * @param start
     * @param size
     * @return
     */
    public ContainerNode getRowInRange(int start, int size) {
        ViewItem item = getItemInRange(start, size);
        return item != null ? (ContainerNode) item.getParent() : null;
    }


    @Override
    public int containsIndex(int index) {
        ViewItem chlid = EquationUtil.getNode(sheet, rootRow, 1);
        // Single-child test: with start offset 0 and a node count of 5, index 4 gives 0 and index
        // 5 gives -1.
        if (chlid.getStartOffset() <= index && chlid.getNodeCount() > index) {
            return 0;
        }
        return -1;
    }

    @Override
    public ViewItem getChild(int index) {
        // Ignores index and always returns the column-1 child, which is why getParentItem's
        // getChild(1) returns the same node.
        return EquationUtil.getNode(sheet, rootRow, 1);
    }

    @Override
    public ViewItem getParentItem() {
        return getChild(1);
    }


    @Override
    public final int getSpanAt(int start, int size) {
        return 0;
    }


    /**
     * 调用子对象的 getSize()
     *
     * @return
     */
    @Override
    public final int getSize() {
        return EquationUtil.getNode(sheet, rootRow, 1).getLength();
    }

    @Override
    public int measureRange(int start, int size, int[] offsets) {

        return EquationUtil.getNode(sheet, rootRow, 1).measureRange(start, size, offsets);
    }

    @Override
    public int measureCharacters(int offset, int index3, int[] pans) {
        return EquationUtil.getNode(sheet, rootRow, 1).measureCharacters(offset, index3, pans);
    }


    @Override
    public boolean isLeaf() {
        return EquationUtil.getNode(sheet, rootRow, 1).isLeaf();
    }

    @Override
    public float getPageX() {
        // getPageRight's width attribute times the horizontal scale; the second term is always
        // zero.
        return (getPageRight()) * scaleTransform.getScaleX() + 0.00f * DlgUtility.POINT_TO_PIXEL;
    }

    @Override
    public float getPageY() {
        return (getPageBottom()) * scaleTransform.getScaleY() + 0.00f * DlgUtility.POINT_TO_PIXEL;
    }

    @Override
    public float getPageWidth() {
        // Returns plus or minus the horizontal scale according to the sign of getPageRight: a
        // width of -2 with scaleX 1.5 gives -1.5. getPageLeft below applies the same sign test to
        // the vertical scale.
        return getPageRight() >= 0 ? (1 * scaleTransform.getScaleX()) : (-1 * scaleTransform.getScaleX());
    }

    @Override
    public float getPageLeft() {
        return getPageRight() >= 0 ? (1 * scaleTransform.getScaleY()) : (-1 * scaleTransform.getScaleY());
    }

    @Override
    public float getPageTop() {
        // Borrows the scale transform from the context's model when none has been built, so
        // context must be set through setPageListener first.
        if (scaleTransform == null) {
            scaleTransform = ((EquationObject) context.getContentModel()).getScaleTransform();
        }
        NavigableNode nn = (NavigableNode) getChild(0);
        ContainerNode cn = (ContainerNode) nn.getChild(0);
        // Follows sub-scales 0, 0 and then the one for the last child of the first container; 0.3
        // of that baseline is added to this baseline, so baselines of 10 and 20 give 23.
        ScaleTransform st = scaleTransform.getSubScale(0).getSubScale(0).getSubScale(cn.getChildCount() - 1);
        float top = st.getBaseline() * 0.3f;
        return (scaleTransform.getBaseline() + top);
    }


    /**
     * @param width
     * @param height
     */
    @Override
    public void setPageOrigin(float width, float height) {
        setPageWidth(width);
        setPageHeight(height);
    }


    @Override
    public void setPageWidth(float rate) {
        ViewItem item = getParentItem();
        // No change when the child is composite and holds a single node. Otherwise the width
        // attribute -102 is set, the level committed and column 0 rewritten; setPageHeight writes
        // -101 the same way but does not rewrite the row.
        if (item.isComposite() && getNodeCount() == 1) {
            return;
        }
        AttrTable util = EquationUtil.resolveAttrTable(sheet.getBinder().getApp(), sheet);
        int level = util.setFloat(268435504, getLevel(), -102, rate);
        commitValue(level);
        sheet.setValueAt(getRootRow(), 0, this);
    }

    @Override
    public void setPageHeight(float rate) {
        ViewItem item = getParentItem();
        if (item.isComposite() && getNodeCount() == 1) {
            return;
        }
        AttrTable util = EquationUtil.resolveAttrTable(sheet.getBinder().getApp(), sheet);
        int level = util.setFloat(268435504, getLevel(), -101, rate);
        commitValue(level);
    }


    @Override
    public float getPageRight() {
        // Without a binder the width defaults to 1; getPageBottom does the same for the height
        // attribute -101.
        if (sheet.getBinder() == null) {
            return 1;
        }
        return EquationUtil.getScaleAttr(this, -102);
    }

    @Override
    public float getPageBottom() {
        if (sheet.getBinder() == null) {
            return 1;
        }
        return EquationUtil.getScaleAttr(this, -101);
    }

    @Override
    public final void setPageWidths(int[] widths) {
    }

    @Override
    public final void setPageHeights(int[] heights) {
    }

    @Override
    public void setPageSize(float top, float left) {
        // Converts pixel sizes back to attribute values: top 30 with scaleX 1.5 sets a width of
        // 20.
        setPageOrigin((top - (0)) / scaleTransform.getScaleX(), (left - (0)) / scaleTransform.getScaleY());
    }

    @Override
    public void setPageMarginTop(float top) {
        setPageWidth((top - (0)) / scaleTransform.getScaleX());
    }

    @Override
    public void setPageMarginLeft(float x) {
        setPageHeight((x - (0)) / scaleTransform.getScaleY());
    }


    @Override
    public int getPageOffset(int index) {
        return index;
    }

    @Override
    public int getFirstAttrId() {
        return 100;
    }

    @Override
    public void setPageOffsets(int[] offsets) {
        // Keeps the caller's array itself and does not call repaintPage, so scaleRatios keep the
        // values derived from the previous borders until repaintPage runs.
        borderValues = offsets;
        sheet.setValueAt(rootRow, 0, this);
    }


    @Override
    public float getScaleByAttr(int type) {
        // Ids 100 to 104 select ratios 0 to 4, so 102 returns borderValues[2] / borderValues[0];
        // any other id falls back to ratio 0.
        switch (type) {
            case 100:
                return scaleRatios[0];
            case 101:
                return scaleRatios[1];
            case 102:
                return scaleRatios[2];
            case 103:
                return scaleRatios[3];
            case 104:
                return scaleRatios[4];
        }
        return scaleRatios[0];
    }

    @Override
    public int[] getPageOffsets() {
        // Returns the live array, so a caller's writes change this object's borders.
        return borderValues;
    }


    @Override
    public void setPageMargins(int index, int length, int dummy) {
        // length is used as the level for the row lookup and recorded as the event size.
        ViewItem item = getItemInRange(index, length);
        ContainerNode parent = (ContainerNode) item.getParent();
        int other = parent.getFirstAttrId();
        // Only a changed value does anything: it records the whole container as a type-13 event,
        // adds an undo entry while an edit is open, sets the new value and notifies. An equal
        // value is left alone.
        if (other != dummy) {
            ChangeInfo ci = new ChangeInfo((byte) 13);
            ci.offset = index;
            ci.size = length;
            ci.parent = parent;
            ci.index = 0;
            ci.extent = parent.getLength();
            ci.length = parent.getChildCount();
            if (editDepth > 0) {
                ci.removed = other;
                ci.added = dummy;
                recordEdit((byte) 6, ci);
            }
            parent.setAttrValue(dummy);
            notifyUpdate(ci);
        }
    }


    @Override
    public void setPageColumns(int dimension) {
        // Setters and getters pair by attribute id: setPageColumns with getPageRows on 166,
        // setPageRows with getPageCount on 164, setPageCount with getPageIndex on 167, and
        // setPageIndexValue with getPageNumber on 165.
        setPageNumber(166, dimension);
    }


    @Override
    public int getPageRows() {
        return getPageSize(166);
    }

    @Override
    public void setPageRows(int height) {
        setPageNumber(164, height);
    }

    @Override
    public int getPageCount() {
        return getPageSize(164);
    }

    @Override
    public void setPageCount(int i) {
        setPageNumber(167, i);
    }

    @Override
    public int getPageIndex() {
        return getPageSize(167);
    }

    @Override
    public void setPageIndexValue(int row) {
        setPageNumber(165, row);
    }

    @Override
    public int getPageNumber() {
        return getPageSize(165);
    }

    /**
     * 修改子对象的指定属性
     *
     * @param id
     * @param type
     */
    @Override
    public void setPageNumber(int id, int type) {
        // Writes only when the child is a shape: the shape's level is updated with the new value
        // and the shape is stored back at its own row and column. Otherwise the call has no
        // effect.
        if (isPageDirty()) {
            ShapeEquation se = (ShapeEquation) getParentItem();

            AttrTable util = EquationUtil.resolveAttrTable(sheet.getBinder().getApp(), sheet);
            int level = util.withAttr(268435504, se.getLevel(), id, type);
            se.setLevel(level);
            sheet.setValueAt(se.getRootRow(), se.getRootCol(), se);
        }
    }

    @Override
    public int getPageSize(int id) {
        // Reads from the child whether or not it is a shape.
        return EquationUtil.getAttr(getParentItem(), id);
    }


    @Override
    public GeneralPath getPagePath() {
        if (isPageDirty()) {
            ShapeEquation se = (ShapeEquation) getParentItem();
            return se.getPath();
        } else {
            return null;
        }
    }

    @Override
    public void setPageVisible(boolean show) {
        setPageNumber(-71, show ? 1 : 0);
    }

    @Override
    public boolean isPageVisible() {
        // True only for a stored value of exactly 1, the value setPageVisible writes for show.
        if (getPageSize(-71) == 1) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isPageLocked() {
        if (isPageDirty()) {
            ShapeEquation se = (ShapeEquation) getParentItem();
            return se.isLocked();
        }
        return false;
    }

    @Override
    public boolean isPageDirty() {
        // True only when a column-1 child exists with object type 1, the kind that addChildren
        // stores directly as an object; the shape-based accessors test this before casting.
        ViewItem child = EquationUtil.findChild(sheet, rootRow, 1);
        if (child != null && child.getObjectType() == 1) {
            return true;
        }
        return false;
    }

    @Override
    public float getPageScale() {
        if (isPageDirty()) {
            return ((ShapeEquation) getParentItem()).getScale();
        }
        // -1 signals that there is no shape child to read a scale from.
        return -1f;
    }

    @Override
    public void setPageScale(float scale) {
        if (isPageDirty()) {
            ((ShapeEquation) getParentItem()).setScale(scale);
        }
    }

    @Override
    public ViewItem getParent() {
        return null;
    }

    @Override
    public int getRowIndex() {
        return -1;
    }


    public ScaleTransform getScaleTransform() {
        return scaleTransform;
    }


    @Override
    public int getPageText(int type) {
        return EquationUtil.getAttr(this, OperatorCodes.getAttrCode(type));
    }

    /**
     * 更新 EQ属性表中特定属性
     *
     * @param type        ：公式级别
     * @param termination ：新的属性值
     * @param isGlobal    ：为 true 时按公共属性表合并
     */
    public ChangeInfo updateEquationValue(int type, int termination, boolean isGlobal) {


        AttrTable at = EquationUtil.resolveAttrTable(sheet.getBinder().getApp(), sheet);

        ChangeInfo ci = new ChangeInfo((byte) 15);

        // The store is committed before the book's attribute table is read, so ta reflects pending
        // changes.
        sheet.getBinder().getStore().commit();
        AttrTable ta = ConfigStore.forBook(sheet.getBinder()).getAttrTable();

        // The global path merges termination into the book table and commits the result; it
        // neither rewrites the row nor records undo.
        if (isGlobal) {
            int in_att_val = AttrTable.resolveAttIndex(ta, at, 268435504, termination, sheet.size(), sheet.size());
            commitValue(in_att_val);
        } else {
            if (editDepth != 0) {
                // The old attributes are copied out before the style and level change so undo can
                // restore them.
                ci.removed = AttrTable.copyAttr(at, ta, 268435504, getLevel(), sheet.size());
            }
            // A style carrying termination is built from the current attribute for this level,
            // then set into the object's level under that level's attribute code.
            int style = at.setAttribute(268435506, EquationUtil.getAttr(this, OperatorCodes.getAttrCode(type)), 268435506, termination);
            int in_att_val = at.setAttribute(268435504, getLevel(),
                    OperatorCodes.getAttrCode(type), style);
            commitValue(in_att_val);
            sheet.setValueAt(getRootRow(), 0, this);
            if (editDepth != 0) {
                ci.added = AttrTable.copyAttr(at, ta, 268435504, in_att_val, sheet.size());

            }
        }

        if (editDepth != 0 && !isGlobal) {
            recordEdit((byte) 3, ci);
        }
        notifyUpdate(ci);
        return ci;
    }

    @Override
    public int getChildCount() {
        return 1;
    }


    /**
     * Only the outermost call creates the group record (kind 7); nested calls only deepen
     * editDepth and share that record.
     */
    public synchronized void beginEdit(String name) {
        editDepth++;
        if (pendingEdit == null) {
            pendingEdit = new UndoCommand((byte) 7, name, this);
        }
    }

    /**
     * Calls must pair with beginEdit; only the call that brings the depth back to zero marks the
     * record as no longer pending, hands it to the host and clears it.
     */
    public synchronized void endEdit() {
        --editDepth;
        if (editDepth == 0) {
            if (pendingEdit != null) {
                pendingEdit.pending = false;
                ((EquationEditor) host).insertPicture(pendingEdit);
                pendingEdit = null;
            }
        }
    }

    /**
     * All three notify helpers cast host to EquationEditor, so host must be set to such an editor
     * through setHost before any edit; with a null host they fail with a NullPointerException.
     */
    private void notifyInsert(ChangeInfo record) {
        ((EquationEditor) host).refreshElement(record);
    }

    private void notifyRemove(ChangeInfo record) {
        ((EquationEditor) host).notifyElementAdded(record);
    }

    void notifyUpdate(ChangeInfo info) {
        ((EquationEditor) host).notifyElementRemoved(info);
    }

    void recordEdit(byte type, ChangeInfo info) {//用于后退功能
        UndoCommand data = null;
        // Type 3 builds a pair record, type 4 an indexed range, and type 5 an int-array record
        // such as changeScales sends; every other type builds a range record with added passed
        // before removed.
        switch (type) {
            case 3:
                data = UndoCommand.newPairOp(type, info.getIndex(), info.getRemoved(), info.getAdded(), this);
                break;
            case 4:
                data = UndoCommand.newIndexedRangeOp(type, info.getOffset(), info.getSize(), info.getRemoved(), info.getAdded(), this);
                break;
            case 5:
                data = UndoCommand.newArrayOp(type, ((int[]) info.getRemoved()), (int[]) info.getAdded(), this);
                break;
            default:
                data = UndoCommand.newRangeOp(type, info.getOffset(), info.getSize(), info.getAdded(), info.getRemoved(), this);
        }

        // Merging: with nothing pending the record becomes pendingEdit; a pending group gets it
        // appended; a single pending record is wrapped with the new one in a new group. Two edits
        // made without beginEdit therefore end up in one kind-7 group.
        if (pendingEdit == null) {
            pendingEdit = data;
        } else if (pendingEdit.getKind() == 7) {
            pendingEdit.append(data);
        } else {
            UndoCommand ed = new UndoCommand((byte) 7, this);
            ed.append(pendingEdit);
            ed.append(data);
            pendingEdit = ed;
        }
    }

    @Override
    public void redraw() {
        ViewItem item = getParentItem();
        item.redraw();
    }

    @Override
    public char[] getPageText(int start, int end, int row) {
        // Reads end - start characters from consecutive children of the row at level row, starting
        // with the child that holds start; each of those children must be a CharItem, so start 2
        // and end 5 read three.
        char[] chars = new char[end - start];
        ContainerNode pt = getRowInRange(start, row);
        int index = pt.containsIndex(start);
        for (int i = 0; i < chars.length; i++, index++) {
            chars[i] = ((CharItem) pt.getChild(index)).getChar();
        }
        return chars;
    }

    /**
     * 由子对象填充结果，再按 result 移动光标
     *
     * @param result : result[0] 不为 9 时，result[2] 为行，result[1] 为光标位置
     * @param index  :
     * @param offset ：result[0] 为 9 时的光标位置
     */
    @Override
    public void fillPageRange(int[] result, int index, int offset) {
        ViewItem head = EquationUtil.getNode(sheet, rootRow, 1);

        // With a non-group child neither the range nor the caret is touched.
        if (!(head instanceof GroupNode)) {
            return;
        }
        ((GroupNode) head).getChildList().fillPageRange(result, index, offset);

        CaretHandler caret = ((EquationEditor) host).getCaret();

        if (result[0] != 9) {

            caret.setRow(result[2]);
            caret.moveCaret(result[1]);
        } else {
            caret.moveCaret(offset);
        }
    }


    void commitValue(int level) {
        // The attribute table is looked up on every call, and sheet.size() is passed for both size
        // arguments.
        applyAttribute(EquationUtil.resolveAttrTable(sheet.getBinder().getApp(), sheet), level, sheet.size(), sheet.size());
    }


    @Override
    public int getRootRow() {
        return rootRow;
    }


    @Override
    public int getRootCol() {
        return 0;
    }

    /**
     * @param index ：
     */
    @Override
    public void clearCache(int index) {
    }

    @Override
    public int getMaxSize(int size) {
        return Integer.MAX_VALUE;
    }


    @Override
    public int getMaxSizeAt(int index, int max) {
        return Integer.MAX_VALUE;
    }

    @Override
    public float getDefaultScale(int type) {
        // The width and height attribute ids default to 1; every other type has no default and
        // gives NaN.
        switch (type) {
            case -102:
            case -101: {
                return 1;
            }
        }
        return Float.NaN;
    }

    @Override
    public float getWeightAt(int index, int format) {
        return Float.NaN;
    }

    @Override
    public Object getSlotValue(int select) {
        return null;
    }


    @Override
    public DoorData getDoorData() {
        return sheet;
    }


    @Override
    public void setPageListener(ContentView listener) {
        this.context = listener;
    }

    @Override
    public ContentView getPageListener() {
        return context;
    }

    @Override
    public int getAttrType() {
        return 268435504;
    }

    public int getPriority() {
        return 0;
    }

    @Override
    public int getInternalType() {
        return 1572864;
    }

    @Override
    public int getDoorsObjectType() {
        return 1572864;
    }

    @Override
    public DoorsObject clone(DoorData sheet, int rootRow, DoorData target, int rootCol, int flag) {
        // Clone shares the host but drops scaleTransform and metrics; addChild, reached through
        // addChildren below, rebuilds them for the copy against the target sheet.
        EquationObject obj = (EquationObject) super.clone(sheet, rootRow, target, rootCol, flag);
        obj.borderValues = borderValues.clone();
        obj.scaleRatios = scaleRatios.clone();
        obj.sheet = target;
        obj.scaleTransform = null;
        obj.metrics = null;
        obj.host = host;

        // For section type 3 the copy is returned without a row in the target and without a child.
        if (getSectionType(flag) == 3) {
            return obj;
        }
        obj.rootRow = target.indexOfAll(new Object[]{obj});
        // rootRow and sheet in this part are the parameters, which hide the fields; only
        // this.sheet names the field.
        Object data = this.sheet.getItem(rootRow, 1);
        DoorsObject tmp;
        // A child linked by row number is cloned at its own row and its new row is stored in the
        // copy's column 1; a child stored as an object is cloned at the copy's row.
        if (data instanceof Integer) {
            tmp = getParentItem().getDoorObject().clone(sheet, ((Integer) data).intValue(), target, -1, flag);
            target.setValueAt(obj.rootRow, 1, ((ViewItem) tmp).getRootRow());
        } else {
            tmp = getParentItem().getDoorObject().clone(sheet, obj.rootRow, target, obj.rootRow, flag);
        }

        obj.addChildren(new ViewItem[]{(ViewItem) tmp});
        return obj;
    }

    @Override
    public int pasteFrom(DoorData sheet1, int row1, DoorData sheet, int rootRow, int attrType, int internal) {
        // sheet here is the parameter and hides the field until the next line assigns it; the
        // source row's column 0 is cleared before this object is registered in the target.
        super.blend(sheet1, row1, sheet, rootRow, attrType, internal);
        this.sheet = sheet;
        Object[] objs = {this};
        sheet1.setValueAt(row1, 0, null);
        int newRootRow = sheet.indexOfAll(objs);
        this.rootRow = newRootRow;
        Object data = sheet1.getItem(row1, 1);
        // A child linked by row is pasted recursively and its new row stored; a child stored as an
        // object is blended, moved into the new row and pointed at the target sheet. In both cases
        // the source link is cleared.
        if (data instanceof Integer) {
            int childRow = ((Integer) data).intValue();
            NavigableNode child = (NavigableNode) ((ViewItem) sheet1.getItem(childRow, 0)).getNavigable();
            int childNewRowNum = child.pasteFrom(sheet1, childRow, sheet, -1, attrType, internal);

            sheet1.setValueAt(row1, 1, null);
            sheet.setValueAt(newRootRow, 1, childNewRowNum);
        } else {
            ((ViewItem) data).getDoorObject().blend(sheet1, row1, sheet, newRootRow, attrType, internal);

            sheet1.setValueAt(row1, 1, null);
            sheet.setValueAt(newRootRow, 1, data);
            ((SheetNode) data).doc = sheet;
        }
        getParentItem().getSpanAt(newRootRow, 0);
        return newRootRow;
    }


    @Override
    public void dispose() {
        // The child is disposed and the row cleared before the fields are nulled, since both need
        // sheet. Clearing the static pendingEdit drops any open record for every equation.
        ViewItem parent = getParentItem();
        if (parent != null) {
            parent.dispose();
        }

        sheet.fillFrom(rootRow, null);
        sheet = null;
        host = null;
        metrics = null;
        scaleTransform = null;
        context = null;
        pendingEdit = null;
        borderValues = null;
        scaleRatios = null;
    }


    @Override
    public void resetItem() {
        sheet.setValueAt(rootRow, 0, this);
    }

    @Override
    public byte[] getBytes(DoorData sheet, int flag) {
        // Output order is the superclass bytes, then the encoded borderValues, then the child's
        // bytes, with either byte block skipped when null, all between the before-save and
        // after-save adjustments.
        adjustBeforeSave(sheet, -1, -1);
        ByteWriter out = new ByteWriter();
        byte[] unit = super.getBytes(sheet, flag);
        if (unit != null) {
            out.write(unit);
        }
        out.write(BinaryCodec.encodeInts(borderValues));
        unit = getParentItem().getDoorObject().getBytes(sheet, flag);
        if (unit != null) {
            out.write(unit);
        }
        adjustAfterSave(sheet, -1, -1);
        return out.toByteArray();
    }


    @Override
    public void releaseChildren() {
        // Releases the child's own children and clears this row, but does not dispose the child
        // node.
        NavigableNode nn = (NavigableNode) getParentItem().getNavigable();
        if (nn != null) {
            nn.releaseChildren();
        }
        sheet.fillFrom(rootRow, null);
    }

    @Override
    public ArrayList tokenize(String text) {
        ViewItem[] formula = EquationFactory.parse(sheet, text.toCharArray(), null, 9);
        ArrayList list = new ArrayList();
        for (int i = 0; i < formula.length; i++) {
            list.add(formula[i]);
        }
        return list;
    }

    @Override
    public ArrayList buildFormula(String text1, String text2, int attrType) {
        ArrayList firstList = tokenize(text1);
        // A null second text gives a null list, which is passed on unchanged.
        ArrayList secondList = text2 == null ? null : tokenize(text2);
        return buildEquation(firstList, secondList, attrType);
    }

    @Override
    public ArrayList buildEquation(ArrayList numerator, ArrayList denominator, int result) {
        // The attribute table is resolved with a null sheet here. Result 1 builds kind 12 from two
        // zero pairs, result 2 builds kind 13 from an object entry and a pair, result 0 builds
        // kind 16 with no attribute (-1), and any other value returns null.
        AttrTable at = EquationUtil.resolveAttrTable(sheet.getBinder().getApp(), null);
        if (result == 1) {
            ShortPairBuffer sb = at.getPairBuffer();
            sb.putPair(-94, 0);
            sb.putPair(-93, 0);
            int type = sb.flushTo(268435504, -1);
            return EquationFactory.build(sheet, type, copyNodeList(numerator), copyNodeList(denominator), 12);
        } else if (result == 2) {
            ShortPairBuffer sb = at.getPairBuffer();
            sb.putObject(98, new byte[]{0, (byte) 1, (byte) 0xff, (byte) 0xff}, 536870970);
            sb.putPair(-92, 2);
            int type = sb.flushTo(268435504, -1);
            return EquationFactory.build(sheet, type, copyNodeList(numerator), copyNodeList(denominator), 13);
        } else if (result == 0) {
            return EquationFactory.build(sheet, -1, copyNodeList(numerator), copyNodeList(denominator), 16);
        }
        return null;
    }


    @Override
    public void appendNodes(ArrayList nodes) {
        nodes = copyNodeList(nodes);
        ViewItem[] items = new ViewItem[nodes.size()];
        items = (ViewItem[]) nodes.toArray(items);
        // Inserts before the last position: with a node count of 5 the nodes go in at index 4. A
        // page listener must be set for the refresh that follows.
        insertNodesWithEvent(getNodeCount() - 1, 1, items, null);
        getPageListener().refreshContent();
    }

    /**
     * Shallow copy, so the factory gets its own list over the same nodes; null stays null, and an
     * element that is not a ViewItem throws ClassCastException.
     */
    private ArrayList copyNodeList(ArrayList nodes) {
        if (nodes == null) {
            return null;
        }
        int len = nodes.size();
        ArrayList ns = new ArrayList();
        for (int i = 0; i < len; i++) {
            ns.add((ViewItem) nodes.get(i));
        }
        return ns;
    }



}
