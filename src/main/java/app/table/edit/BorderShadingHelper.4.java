package app.table.edit;

import game.commonkit.DlgUtility;
import emo.doors.CellRange;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.MessageBox;

import app.border2.TableHelper;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.barcode.SolidObjectModel;
import app.editor.input.DocumentPane;
import app.doc.util.TextEditor;
import app.format.CellStyle;
import app.format2.CellStyle2;
import app.chart.style2.LineWidthManager;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.table.frame.IFrame;
import app.layout.tree.model.DocumentModel;
import app.layout.tree.node.Bounds;
import app.layout.tree.node.LayoutNode;
import app.props.ColorScheme;
import app.sheet.edit4.RangeEditor;
import app.table.action.RangeFormatter;
import app.commands.ActionCommand;
import app.sheet.style.StyleUtil;
import app.layout.flow.ContainerBox;
import app.layout.pagestate.TextFlowEditor;

import java.awt.Color;

/**
 * 表格边框/底纹的设置与拖拽编辑
 */
public class BorderShadingHelper {

    // ==================== 成员与标志常量 ====================

    private EditContext context;

    private ColorScheme colorScheme;
    private static final byte FLAG_NONE = 0;
    private static final byte FLAG_SIDE_MARK = 2;
    private TextEditor document;

    // ==================== 边框/底纹 ====================

    /**
     * 设置矩形框的边框
     *
     * @param root root
     * @param bounds 边界范围
     * @param x1 x1
     * @param y1 y1
     * @param x2 x2
     * @param y2 y2
     */
    public void setBorderOnRect(LayoutNode root, Bounds bounds, float x1, float y1, float x2, float y2) {
        if (root == null) return;

        if (root.getType() != 4) return;

        TextFlowEditor editor = (TextFlowEditor) (root);
        if (editor.isLocked()) {
            return;
        }
        ShapeNode shapelect = editor.getTable();
        if (shapelect == null) {
            return;
        }
        DocumentModel doc = root.getDocument();
        // The hit point is moved 2 units inside the bounds' top-left corner, so a point lying
        // exactly on a cell edge still resolves to this cell rather than to its neighbour.
        PageLayout box = shapelect.getCellAt(TextFlowEditor.pointToOffset(bounds.x + 2.0F, bounds.y + 2.0F), doc);
        if (box == null) {
            return;
        }
        refresh();
        // The undo record is added before the cell is changed, so it holds the table's state from
        // before the edit.
        if (doc.isUndoEnabled()) {
            // 保存操作状态
            doc.addEdit(new ActionCommand(shapelect, 6));
        }

        // The flag is built from the four corners of the dragged rectangle, so callers must pass
        // the rectangle's own coordinates rather than the bounds of the hit cell.
        byte flag = cornerFlags(bounds, x1, y1, x2, y2);

        applyBorderToCell(box, flag);

        // The start and end offsets of the one changed cell are passed as a two-element range, so
        // the table's style data is brought up to date for that cell only.
        RangeEditor.updateRangeStyles(shapelect, new long[]{box.getStartOffset(), box.getEndOffset() });

        // Bit 0x10 and bit 0x20 are the two diagonal bits tested in applyBorderToCell. If either
        // is set, the edit is named as a diagonal edit; otherwise it is named as a border and
        // shading edit.
        if ((flag & 0x10) != 16 && (flag & 0x20) != 32) {
            document.setEditName("\u8bbe\u7f6e\u8fb9\u6846\u548c\u5e95\u7eb9\u683c\u5f0f");
        } else {
            document.setEditName("\u659c\u7ebf");
        }
        invalidate();
    }

    /**
     * 精确定位边框设置，通过文档位置(pos)确定单元格
     * @param root  文本行根节点
     * @param flag  边框标志
     * @param pos   文档位置
     */
    public void setBorderAtPosition(LayoutNode root, byte flag, long pos) {
        if (root == null) return;
        if (root.getType() != 4) return;
        refresh();
        TextFlowEditor editor = (TextFlowEditor) root;
        if (editor.isLocked()) return;
        ShapeNode shapelect = editor.getTable();
        if (shapelect == null) return;

        PageLayout box = shapelect.getCellAt(pos, root.getDocument());
        if (box == null) return;
        DocumentModel doc = this.document.getDocument();
        if (doc.isUndoEnabled()) {
            doc.addEdit(new ActionCommand(shapelect, 6));
        }

        applyBorderToCell(box, flag);

        RangeEditor.updateRangeStyles(shapelect, new long[]{box.getStartOffset(), box.getEndOffset() });
        if ((flag & 0x10) != 16 && (flag & 0x20) != 32) {
            document.setEditName("\u8bbe\u7f6e\u8fb9\u6846\u548c\u5e95\u7eb9\u683c\u5f0f");
        } else {
            document.setEditName("\u659c\u7ebf");
        }
        invalidate();
    }

    /**
     * 将当前选择的线型设为表格的默认边框
     * @param shape     表格
     */
    private void applyDefaultFormat(ShapeNode shape) {
        if (shape == null) {
            return;
        }
        // Command id 14 selects the grid line settings (width, color, style, pattern, scheme).
        // Every other id uses the plain line settings, and for those, pattern and scheme stay at
        // -1 and null.
        final boolean isGrid = this.document.getCommandId() == 14;
        CellStyle style;
        final float width;
        final Color color;
        final int k;
        int backPatter = -1;
        ColorScheme frontType = null;

        if (isGrid) {
            width = this.getGridLineWidth();
            color = this.getGridLineColor();
            k = this.getGridLineStyle();
            backPatter = this.getGridPattern();
            frontType = this.getGridScheme();
            style = shape.getTableAttributes().getGridBorderStyle();
        } else {
            width = this.getLineWidth();
            color = this.getLineColor();
            k = this.getLineStyle();
            style = shape.getTableAttributes().getBorderStyle();
        }

        // 1. 设置边框颜色
        style.topColor = color;
        style.rightColor = color;
        style.bottomColor = color;
        style.leftColor = color;

        style.innerVerticalColor = color;
        style.innerHorizontalColor = color;

        // 2. 设置边框样式
        style.topStyle = k;
        style.rightStyle = k;
        style.bottomStyle = k;
        style.leftStyle = k;

        style.innerVerticalStyle = k;
        style.innerHorizontalStyle = k;

        // 3. 设置边框宽度
        style.topWidth = width;
        style.rightWidth = width;
        style.bottomWidth = width;
        style.leftWidth = width;

        style.innerVerticalWidth = width;
        style.innerHorizontalWidth = width;


        // Line styles from 22 upward also set a cell spacing of 2 points, converted to units.
        // Smaller styles leave the current spacing unchanged.
        if (k >= 22) {
            shape.getTableAttributes().setCellSpacing(DlgUtility.pointsToUnits(2.0F));
        }

        // Only the grid path writes pattern and scheme. The plain path leaves the stored pattern
        // and scheme of each side as they were.
        if (isGrid) {
            style.topPattern = backPatter;
            style.rightPattern = backPatter;
            style.bottomPattern = backPatter;
            style.leftPattern = backPatter;

            style.innerVerticalPattern = backPatter;
            style.innerHorizontalPattern = backPatter;

            style.topScheme = frontType;
            style.rightScheme = frontType;
            style.bottomScheme = frontType;
            style.leftScheme = frontType;

            style.innerVerticalScheme = frontType;
            style.innerHorizontalScheme = frontType;

            // The changed style object is written back through the grid or plain setter that
            // matches where it was read from.
            shape.getTableAttributes().setGridBorderStyle(style);
        } else {
            shape.getTableAttributes().setBorderStyle(style);
        }
    }

    /**
     * 应用边框标志设置表格边框样式
     * @param root      布局根节点
     * @param flag      边框标志
     */
    protected void applyBorderFlags(LayoutNode root, byte flag) {
        if (root == null) return;

        refresh();

        // The root is cast without a type check, so the caller must pass a ContainerBox.
        final ContainerBox textPane = (ContainerBox) root;

        PageLayout box = textPane.getDocumentLayout();
        if (box == null) {
            return;
        }
        if (box.getDocument().isUndoEnabled()) {
            // 保存操作状态
            ActionCommand acOld = new ActionCommand((ShapeNode) (box.getParent().getParent()), new long[]{ box.getStartOffset(), box.getEndOffset() }, 0);
            box.getDocument().addEdit(acOld);
        }
        long pos = box.getStartOffset();
        SdtController control = ContentControls.getFormStore(root.getDocument());
        ShapeElement mate = control == null ? null : control.getControlAt(pos, true);
        // The undo record has already been added when a locked form control causes this early
        // return.
        if (mate != null && mate.isLocked()) {//表单域锁定状态不能操作
            return;
        }
        CellStyle tableStyle = box.getAttributes().getBorderStyle();
        final Color color;
        int backPatter = -1;
        ColorScheme frontType = null;
        final float width;
        final int k;
        if (this.document.getCommandId() == 14) {
            color = this.getGridLineColor();
            backPatter = this.getGridPattern();
            frontType = this.getGridScheme();
            width = this.getGridLineWidth();
            k = this.getGridLineStyle();
        } else {
            color = this.getLineColor();
            width = this.getLineWidth();
            k = this.getLineStyle();
        }

        // A line style of -1 is stored as -2. The side tests in editCellBorder treat values below
        // -1 as "no border", so this mapping makes -1 act as no border. Every other style value is
        // stored unchanged.
        int borderStyle = k;
        if (k == -1) {
            borderStyle = -2;
        }

        // Each set bit writes one side: 1 top, 2 right, 4 bottom, 8 left, 0x10 diagonal down, 0x20
        // diagonal up. All six sides share one CellStyle object, and it is passed to each setter
        // after that side's fields are filled in.
        if ((flag & 1) == 1) {
            tableStyle.topColor = color;
            tableStyle.topPattern = backPatter;
            tableStyle.topScheme = frontType;
            tableStyle.topStyle = borderStyle;
            tableStyle.topWidth = width;
            box.getAttributes().setTopBorder(tableStyle);
        }

        if ((flag & 2) == 2) {
            tableStyle.rightColor = color;
            tableStyle.rightPattern = backPatter;
            tableStyle.rightScheme = frontType;
            tableStyle.rightStyle = borderStyle;
            tableStyle.rightWidth = width;
            box.getAttributes().setRightBorder(tableStyle);
        }

        if ((flag & 4) == 4) {
            tableStyle.bottomColor = color;
            tableStyle.bottomPattern = backPatter;
            tableStyle.bottomScheme = frontType;
            tableStyle.bottomStyle = borderStyle;
            tableStyle.bottomWidth = width;
            box.getAttributes().setBottomBorder(tableStyle);
        }

        if ((flag & 8) == 8) {
            tableStyle.leftColor = color;
            tableStyle.leftPattern = backPatter;
            tableStyle.leftScheme = frontType;
            tableStyle.leftStyle = borderStyle;
            tableStyle.leftWidth = width;
            box.getAttributes().setLeftBorder(tableStyle);
        }

        if ((flag & 0x10) == 16) {
            tableStyle.diagonalDownColor = color;
            tableStyle.diagonalDownPattern = backPatter;
            tableStyle.diagonalDownScheme = frontType;
            tableStyle.diagonalDownStyle = borderStyle;
            tableStyle.diagonalDownWidth = width;
            box.getAttributes().setDiagonalDownBorder(tableStyle);
        }

        if ((flag & 0x20) == 32) {
            tableStyle.diagonalUpColor = color;
            tableStyle.diagonalUpPattern = backPatter;
            tableStyle.diagonalUpScheme = frontType;
            tableStyle.diagonalUpStyle = borderStyle;
            tableStyle.diagonalUpWidth = width;
            box.getAttributes().setDiagonalUpBorder(tableStyle);
        }
        RangeEditor.updateRangeStyles((ShapeNode) box.getParent().getParent(), new long[]{box.getStartOffset(), box.getEndOffset() });

        invalidate();

        if ((flag & 0x10) != 16 && (flag & 0x20) != 32) {
            document.setEditName("\u8bbe\u7f6e\u8fb9\u6846\u548c\u5e95\u7eb9\u683c\u5f0f");
        } else {
            document.setEditName("\u659c\u7ebf");
        }
    }

    /**
     * 应用边框到单元格
     * @param textpane  单元格
     * @param flag      边框标志
     */
    private void applyBorderToCell(PageLayout textpane, byte flag) {
        // Border flags use the same bit layout and the same -1 to -2 style mapping as
        // applyBorderFlags. Undo and refresh are left to the caller.
        if (textpane == null) return;
        CellStyle tableStyle = textpane.getAttributes().getBorderStyle();
        final Color color;
        int backPatter = -1;
        ColorScheme frontType = null;
        final float width;
        final int k;

        if (this.document.getCommandId() == 14) {
            color = this.getGridLineColor();
            backPatter = this.getGridPattern();
            frontType = this.getGridScheme();
            width = this.getGridLineWidth();
            k = this.getGridLineStyle();
        } else {
            color = this.getLineColor();
            width = this.getLineWidth();
            k = this.getLineStyle();
        }

        int borderStyle = k;
        if (k == -1) {
            borderStyle = -2;
        }

        if ((flag & 1) == 1) {
            tableStyle.topColor = color;
            tableStyle.topPattern = backPatter;
            tableStyle.topScheme = frontType;
            tableStyle.topStyle = borderStyle;
            tableStyle.topWidth = width;
            textpane.getAttributes().setTopBorder(tableStyle);
        }

        if ((flag & 2) == 2) {
            tableStyle.rightColor = color;
            tableStyle.rightPattern = backPatter;
            tableStyle.rightScheme = frontType;
            tableStyle.rightStyle = borderStyle;
            tableStyle.rightWidth = width;
            textpane.getAttributes().setRightBorder(tableStyle);
        }

        if ((flag & 4) == 4) {
            tableStyle.bottomColor = color;
            tableStyle.bottomPattern = backPatter;
            tableStyle.bottomScheme = frontType;
            tableStyle.bottomStyle = borderStyle;
            tableStyle.bottomWidth = width;
            textpane.getAttributes().setBottomBorder(tableStyle);
        }

        if ((flag & 8) == 8) {
            tableStyle.leftColor = color;
            tableStyle.leftPattern = backPatter;
            tableStyle.leftScheme = frontType;
            tableStyle.leftStyle = borderStyle;
            tableStyle.leftWidth = width;
            textpane.getAttributes().setLeftBorder(tableStyle);
        }

        if ((flag & 0x10) == 16) {
            tableStyle.diagonalDownColor = color;
            tableStyle.diagonalDownPattern = backPatter;
            tableStyle.diagonalDownScheme = frontType;
            tableStyle.diagonalDownStyle = borderStyle;
            tableStyle.diagonalDownWidth = width;
            textpane.getAttributes().setDiagonalDownBorder(tableStyle);
        }

        if ((flag & 0x20) == 32) {
            tableStyle.diagonalUpColor = color;
            tableStyle.diagonalUpPattern = backPatter;
            tableStyle.diagonalUpScheme = frontType;
            tableStyle.diagonalUpStyle = borderStyle;
            tableStyle.diagonalUpWidth = width;
            textpane.getAttributes().setDiagonalUpBorder(tableStyle);
        }
    }

    // ==================== 颜色/样式选择器 ====================

    private int getLineStyle() {
        return LineWidthManager.getInstance().getSelectedPosition();
    }

    private float getLineWidth() {
        return LineWidthManager.getInstance().getWidth();
    }

    private Color getLineColor() {
        return LineWidthManager.getInstance().getColor();
    }

    private int getGridLineStyle() {
        return LineWidthManager.getInstance().getActiveTableIndex();
    }

    private float getGridLineWidth() {
        return LineWidthManager.getInstance().getActiveWidth();
    }

    private Color getGridLineColor() {
        return LineWidthManager.getInstance().getActiveColor();
    }

    private int getGridPattern() {
        return LineWidthManager.getInstance().getActiveValue();
    }

    private ColorScheme getGridScheme() {
        return LineWidthManager.getInstance().getActiveType();
    }


    // ==================== 边框拖拽 ====================

    public void applyBorderDragged(LayoutNode lineRoot, float x1, float y1, float x2, float y2, byte bCellAlign) {
        if (lineRoot == null) {
            return;
        }
        TextFlowEditor self = (TextFlowEditor) lineRoot;
        if (self.isLocked()) {
            return;
        }
        ShapeNode shapelect = self.getTable();
        if (shapelect == null) {
            return;
        }

        // The drag is given as two corner points. Width and height come from their difference, so
        // x2 and y2 are expected to be at least x1 and y1.
        Bounds tempBounds = new Bounds(x1, y1, x2 - x1, y2 - y1);
        CellRange range = computeCellDoors(lineRoot, tempBounds, true);
        short drageAlign = ((IFrame) lineRoot).getDirection();

        // 第 5 位记录每次检测的结果
        boolean[] valid = new boolean[]{true, true, true, true, false};
        boolean[] drageTheads = new boolean[4];
        // Direction 1 swaps which corner is tested for the second and fourth sides, so hits are
        // taken from the mirrored layout.
        if (drageAlign == 1) {
            valid = findEdgeHit(self, tempBounds.x, tempBounds.y, range, true, true, valid);
            drageTheads[0] = valid[4];

            valid = checkSideCollision(self, tempBounds.x + tempBounds.width, tempBounds.y, range, true, true, valid);
            drageTheads[1] = valid[4];

            valid = findEdgeHit(self, tempBounds.x + tempBounds.width, tempBounds.y + tempBounds.height, range, false, true, valid);
            drageTheads[2] = valid[4];

            valid = checkSideCollision(self, tempBounds.x, tempBounds.y, range, false, true, valid);
            drageTheads[3] = valid[4];
        } else {
            findEdgeHit(self, tempBounds.x, tempBounds.y, range, true, true, valid);
            drageTheads[0] = valid[4];

            checkSideCollision(self, tempBounds.x, tempBounds.y, range, true, true, valid);
            drageTheads[1] = valid[4];

            findEdgeHit(self, tempBounds.x + tempBounds.width, tempBounds.y + tempBounds.height, range, false, true, valid);
            drageTheads[2] = valid[4];

            checkSideCollision(self, tempBounds.x + tempBounds.width, tempBounds.y, range, false, true, valid);
            drageTheads[3] = valid[4];
        }

        // Style 4 combined with a hit on side 1 can move the target range one column past the end
        // of the hit cell's range. This happens only when the spacing is at most 1.0.
        if (bCellAlign == 4 && drageTheads[1]) {
            if (range.getStartColumn() < shapelect.getColumnCount()) {
                PageLayout box = shapelect.getCell(range.getStartRow(), range.getStartColumn());
                if (box != null) {
                    CellRange tempRange = box.getRange();

                    final int col = tempRange.getEndColumn();
                    if (col > range.getEndRow() && tempRange.getStartColumn() < range.getEndColumn()) {
                        float sapceX = shapelect.getSpacing(range.getEndRow());
                        if (sapceX <= 1.0F) {
                            range.setStartColumn(col + 1);
                            range.setEndColumn(col + 1);
                        }
                    }
                }
            }
        }

        // The form control lock check runs after refresh but before the undo record is added, so
        // an edit refused because of a lock adds no undo entry.
        refresh();

        DocumentModel doc = lineRoot.getDocument();
        PageLayout box = shapelect.getCell(range.getStartRow(), range.getStartColumn());
        if (box != null) {
            long pos = box.getStartOffset();
            SdtController control = ContentControls.getFormStore(doc);
            ShapeElement mate = control == null ? null : control.getControlAt(pos, true);
            if (mate != null && mate.isLocked()) {//表单域锁定状态不能操作
                return;
            }
        }
        if (doc.isUndoEnabled()) {
            // 保存操作状态
            doc.addEdit(new ActionCommand(shapelect, 6));
        }
        // Running OLE objects are stopped only in view type 1.
        final int preCount = this.document.getViewSettings().viewType;
        if (preCount == 1) {
            IShapeMediator mediator = this.document.getShapeMediator();
            if (mediator != null) {
                SolidObjectModel model = (SolidObjectModel) mediator.getModel();
                if (model != null) {
                    // Both rows are clamped to the table's last row, so a range that runs past the
                    // table still maps to existing rows.
                    int startRow = range.getFirstRow() > shapelect.getLastRow() ? shapelect.getLastRow() : range.getFirstRow();
                    int endRow = range.getLastRow() > shapelect.getLastRow() ? shapelect.getLastRow() : range.getLastRow();

                    // When the range is a single row, an edit to side 1 widens it one row up, and
                    // an edit to side 3 widens it one row down, staying inside the table. Objects
                    // in the neighbouring row are then stopped too.
                    if (startRow == endRow) {
                        if (bCellAlign == 1) {
                            startRow = startRow > 0 ? --startRow : startRow;
                        } else if (bCellAlign == 3) {
                            endRow = endRow < shapelect.getRowCount() - 1 ? ++endRow : endRow;
                        }
                    }

                    // 停止所涉及行中正在运行的 OLE 对象
                    long pos = shapelect.getRow(startRow).getStartOffset();
                    long count = shapelect.getRow(endRow).getEndOffset() - pos;
                    ISolidObject[] obj = model.getObjectsInRange(pos, count);
                    if (obj != null) {
                        for (int j = 0; j < obj.length; j++) {
                            Object dataByPointer = obj[j].getDataByPointer();
                            if (dataByPointer instanceof OleObject) {
                                OleObject oleObj = (OleObject) dataByPointer;
                                if (oleObj.isOleRunning()) {
                                    oleObj.setOleRunning(false);
                                    // Each running OLE object is marked as not running first, then
                                    // passed operation code 3.
                                    oleObj.opOleObject(3);
                                }
                            }
                        }
                    }
                }
            }
        }

        float pwidth;
        pwidth = self.getContentWidth();

        short k = 0;
        // Align values 1, 2, 3 and 4 map to side masks 4, 8, 1 and 2. A protected table shows
        // message w11069 and returns after the undo record has already been added.
        switch (bCellAlign) {
            case 1:
                if (shapelect.getTableAttributes().isProtected()) {
                    MessageBox.show("w11069");
                    return;
                }
                k = RangeFormatter.applyLineEdit(this.document, doc, shapelect, lineRoot, range, (short) 4, pwidth);
                break;
            case 2:
                if (shapelect.getTableAttributes().isProtected()) {
                    MessageBox.show("w11069");
                    return;
                }
                k = RangeFormatter.applyLineEdit(this.document, doc, shapelect, lineRoot, range, (short) 8, pwidth);
                break;
            case 3:
                if (shapelect.getTableAttributes().isProtected()) {
                    MessageBox.show("w11069");
                    return;
                }
                k = RangeFormatter.applyLineEdit(this.document, doc, shapelect, lineRoot, range, (short) 1, pwidth);
                break;
            case 4:
                if (shapelect.getTableAttributes().isProtected()) {
                    MessageBox.show("w11069");
                    return;
                }
                k = RangeFormatter.applyLineEdit(this.document, doc, shapelect, lineRoot, range, (short) 2, pwidth);
                break;
            default:
                break;
        }
        // The result code picks the edit name: 1 is a border edit and 2 is a cell merge. Any other
        // value keeps the previous name.
        switch (k) {
            case 1:
                this.document.setEditName("\u8bbe\u7f6e\u8fb9\u6846\u548c\u5e95\u7eb9\u683c\u5f0f");
                break;
            case 2:
                this.document.setEditName("\u5408\u5e76\u5355\u5143\u683c");
                break;
            default:
                break;
        }
        invalidate();
    }

    /**
     * 在单元格的某一条边或斜线上进行线条编辑
     *
     * @param nodeLhead root
     * @param code 边或斜线的代码
     * @param x1 x1
     * @param y1 y1
     */
    public void editCellBorder(LayoutNode nodeLhead, byte code, float x1, float y1) {
        if (nodeLhead == null) return;

        // The node is cast to ContainerBox without a check. Its grandparent is used as the table.
        PageLayout box = ((ContainerBox) nodeLhead).getDocumentLayout();
        if (box == null) {
            return;
        }
        final ShapeNode shapelect = (ShapeNode) box.getParent().getParent();
        if (shapelect == null) {
            return;
        }
        final long pos = box.getStartOffset();
        refresh();
        DocumentModel doc = nodeLhead.getDocument();

        SdtController control = ContentControls.getFormStore(doc);
        ShapeElement mate = control == null ? null : control.getControlAt(pos, true);
        if (mate != null && mate.isLocked()) {//表单域锁定状态不能操作
            return;
        }
        final CellStyle rectStyle = box.getAttributes().getBorderStyle();
        final CellRange range = box.getRange();
        // For a merged cell spanning two columns in one row, a hit column test is made 6 units
        // below y1. If it lands on the cell's last column, the range is narrowed to start at that
        // column.
        if (box.isMerged() && range.getFirstRow() == range.getLastRow() && range.getFirstColumn() == range.getLastColumn() - 1) {
            TextFlowEditor lineRoot = (TextFlowEditor) nodeLhead.getParent().getParent();

            int[] interval = new int[2];
            TextFlowEditor.findColumnSpan(lineRoot, x1, x1, y1 + 6.0F, interval, false);
            if (lineRoot.hasColumnLayout() && interval[0] == interval[1] && interval[0] == range.getLastColumn()) {
                range.setStartColumn(interval[0]);
            }
        }

        // next is the cell range widened by one row and one column. Each side case then collapses
        // one dimension of it onto the edge being edited.
        CellRange next = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow() + 1, range.getEndColumn() + 1);
        boolean left = shapelect.getTableAttributes().getDirection() == 1;
        short k = 0;
        LayoutNode zero = null;

        float pdw = 0;
        if (nodeLhead.getParent() != null) {
            zero = nodeLhead.getParent().getParent();
            if (zero == null) {
                return;
            }
            pdw = ((IFrame) zero).getContentWidth();
        }
        boolean isTableData = true;
        if ((box.getContent() != null) && (box.getContent() != null && !box.getContent().isEmpty())) {
            isTableData = false;
        }
        final int[] lock = shapelect.getTableAttributes().getStyleInfo();
        // For style ids from 1 to 105, the cell counts as empty only if it has no nested table and
        // no content.
        if (lock[0] <= 105 && lock[0] > 0) {
            isTableData = box.getNestedTable() == null && (box.getContent() == null || box.getContent() != null && box.getContent().isEmpty());
        }
        boolean test = false;
        if (isTableData) {
            // 除被编辑的边外，其余边是否都没有边框
            int startRow = range.getStartRow();
            int startCol = range.getStartColumn();
            CellStyle2 cellStyle = TableHelper.getStyleCopy(doc, shapelect.getId(), startRow, startCol);
            int topLine = cellStyle.topBorder;
            int bottomLine = cellStyle.bottomBorder;
            int leftLine = cellStyle.leftBorder;
            int rightLine = cellStyle.rightBorder;
            if (box.isMerged()) {
                rightLine = TableHelper.getStyleCopy(doc, shapelect.getId(), range.getEndRow(), range.getEndColumn()).rightBorder;
                bottomLine = TableHelper.getStyleCopy(doc, shapelect.getId(), range.getEndRow(), range.getStartColumn()).bottomBorder;
            }
            // test is true when every side other than the edited one has no border. The opposite
            // bottom side counts -1 as no border, while the other sides require a value below -1.
            if (code == 1) {
                test = bottomLine <= -1 && leftLine < -1 && rightLine < -1;
            } else if (code == 3) {
                test = topLine < -1 && leftLine < -1 && rightLine < -1;
            } else if (code == 2) {
                test = bottomLine <= -1 && topLine < -1 && rightLine < -1;
            } else if (code == 4) {
                test = bottomLine <= -1 && leftLine < -1 && topLine < -1;
            }
        }

        final int type = this.document.getViewSettings().viewType;
        // A borderless cell whose node spans exactly one position is removed outright instead of
        // edited. View type 2 never takes this path.
        if (test && type != 2) {
            final boolean isLastChildren = nodeLhead.getStartPosition(doc) + 1L == nodeLhead.getEndPosition(doc);
            if (isLastChildren) {
                ((DocumentPane) this.document).getTableController().getCellActions().removeCell(this.document, box.getStartOffset(), shapelect);
                return;
            }
        }

        if (this.document.getViewSettings().viewType == 1) {
            IShapeMediator mediator = this.document.getShapeMediator();
            if (mediator != null) {
                SolidObjectModel model = (SolidObjectModel) mediator.getModel();
                if (model != null) {
                    int startRow = range.getFirstRow();
                    int endRow = range.getLastRow();

                    // For code 1 the affected rows are widened one row up, and for code 3 one row
                    // down, staying inside the table, matching the drag case above.
                    if (code == 1) {
                        startRow = startRow > 0 ? --startRow : startRow;
                    } else if (code == 3) {
                        endRow = endRow < shapelect.getRowCount() - 1 ? ++endRow : endRow;
                    }

                    // 停止所涉及行中正在运行的 OLE 对象
                    long pos2 = shapelect.getRow(startRow).getStartOffset();
                    long count = shapelect.getRow(endRow).getEndOffset() - pos2;
                    ISolidObject[] obj = model.getObjectsInRange(pos2, count);
                    if (obj != null) {
                        for (int j = 0; j < obj.length; j++) {
                            Object data = obj[j].getDataByPointer();
                            if (data instanceof OleObject) {
                                OleObject oleObj = (OleObject) data;
                                if (oleObj.isOleRunning()) {
                                    oleObj.setOleRunning(false);
                                    oleObj.opOleObject(3);
                                }
                            }
                        }
                    }
                }
            }
        }

        switch (code) {
            case 1:
                if (shapelect.getTableAttributes().isProtected()) {
                    MessageBox.show("w11069");
                    return;
                }
                next.setEndRow(next.getStartRow());
                k = RangeFormatter.applyLineEdit(this.document, doc, shapelect, zero, next, (short) 4, pdw);

                break;
            case 2:
                if (shapelect.getTableAttributes().isProtected()) {
                    MessageBox.show("w11069");
                    return;
                }
                // In direction 1 the left and right masks are swapped, so code 2 and code 4 edit
                // the mirrored side.
                if (left) {
                    next.setStartColumn(next.getEndColumn());
                    k = RangeFormatter.applyLineEdit(this.document, doc, shapelect, zero, next, (short) 2, pdw);
                } else {
                    next.setEndColumn(next.getStartColumn());
                    k = RangeFormatter.applyLineEdit(this.document, doc, shapelect, zero, next, (short) 8, pdw);
                }

                break;
            case 3:
                if (shapelect.getTableAttributes().isProtected()) {
                    MessageBox.show("w11069");
                    return;
                }
                next.setStartRow(next.getEndRow());
                k = RangeFormatter.applyLineEdit(this.document, doc, shapelect, zero, next, (short) 1, pdw);

                break;
            case 4:
                if (shapelect.getTableAttributes().isProtected()) {
                    MessageBox.show("w11069");
                    return;
                }
                if (left) {
                    next.setEndColumn(next.getStartColumn());
                    k = RangeFormatter.applyLineEdit(this.document, doc, shapelect, zero, next, (short) 8, pdw);
                } else {
                    next.setStartColumn(next.getEndColumn());
                    k = RangeFormatter.applyLineEdit(this.document, doc, shapelect, zero, next, (short) 2, pdw);
                }

                break;
            case 5:
            {
                // Diagonal codes 5 and 6 edit the other diagonal when the requested one has no
                // line and the other one has. If neither diagonal has a line, k stays 0.
                if (rectStyle.diagonalDownStyle < -1
                        && rectStyle.diagonalUpStyle >= -1) {
                    k = RangeFormatter.applyDiagonalEdit(doc, shapelect, box, (short) 32);
                } else if (rectStyle.diagonalDownStyle >= -1) {
                    k = RangeFormatter.applyDiagonalEdit(doc, shapelect, box, (short) 16);
                }
            }
            break;
            case 6:
            {
                if (rectStyle.diagonalUpStyle < -1
                        && rectStyle.diagonalDownStyle >= -1) {
                    k = RangeFormatter.applyDiagonalEdit(doc, shapelect, box, (short) 16);
                } else if (rectStyle.diagonalUpStyle >= -1) {
                    k = RangeFormatter.applyDiagonalEdit(doc, shapelect, box, (short) 32);
                }
            }
            break;
            default:
                break;
        }

        if (doc.getSelectionModel().getSelectionType() == 2) {
            StyleUtil.applyShapeStyle(TableHelper.getSelectedFreeTableFromEvent(doc.getSelectionModel()), shapelect, shapelect.getTableAttributes().getStyleOptions(), false);
        }
        document.refreshLayout();

        PageLayout nextBox = shapelect.getCell(next.getStartRow(), next.getStartColumn());
        // Result 3 skips caret placement and later resets the caret to the edited cell's start.
        // For a covered cell, the caret goes to the merge head instead.
        if (nextBox != null && k != 3) {
            long textPos = nextBox.getStartOffset();
            if (nextBox.isCovered()) {
                textPos = nextBox.getMergeHead().getStartOffset(); //有合并的,直接返回合并格的第一格
            } else if (nextBox.isContinued()) {
                // A continued cell puts the caret one position before its start. For code 4 it is
                // moved to the start of the cell found at that position.
                textPos = textPos - 1;
                if (code == 4) {
                    textPos = shapelect.getCellAt(textPos, doc).getStartOffset();
                }
            }
            this.document.getCaret().setPoint(x1, y1);
            this.document.getCaret().moveTo(textPos);
        }

        // Result 0 also covers untouched diagonal cases, so those keep the diagonal edit name.
        switch (k) {
            case 0:
                document.setEditName("\u659c\u7ebf");
                break;
            case 1:
                document.setEditName("\u8bbe\u7f6e\u8fb9\u6846\u548c\u5e95\u7eb9\u683c\u5f0f");
                break;
            case 2:
                document.setEditName("\u5408\u5e76\u5355\u5143\u683c");
                break;
            case 3:
                document.getCaret().resetTo(pos);
                document.setEditName("\u5220\u9664\u884c");
                break;
            default:
                break;
        }

        invalidate();
    }
}
