package app.sheet.selection2;

import app.bitset.RangeIterator;
import app.layout.RangeExpander;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.chart.style2.CharacterStyle;
import app.macro.support.FormatAttributes;
import app.macro.support.StyleUtils;
import app.sheet.edit.SheetUtil;
import app.sheet.format.SheetFormatAction;
import app.sheet.drawing2.AttributeTable;
import app.sheet.model.pane.PaneAttribute;
import app.sheet.paste.ClipItemFactory;
import g.a4.h.duplicate.LayoutHelper;
import app.chart.interaction.CommentShape;
import app.sheet.view.SheetView;
import app.attrs.RowSpanElement;
import app.ui.attr.AttributeSink;
import app.ui.draw.RangeIteratorBase;
import app.view.control.ControlEditor;
import game.commonkit.ReflectUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.CellArea;
import emo.eiobeans.com.MacroComponentContainer;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.ComponentListener;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.CellRange;
import emo.interfaces.ss.ma.RangeTable;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.util.Vector;

public class CellSelection implements CellRange{
    private AppContext2 application;
    private boolean reverse = false;
    private RangeIteratorBase drawContext;
    private WorksheetImpl host;
    private SheetModel2 sheet;
    private SpreadsheetView sheetContext;
    private Vector ranges;
    private boolean enabled = true;
    private boolean dirty;
    private boolean changed;
    private RangeIterator cellIterator;

    private CellStyle2 buildCellFormat(CharacterStyle style)
    {
        CellStyle2 newStyle = new CellStyle2(application);
        if(style == null){
            return newStyle;
        }
        // A non-empty Latin font name takes precedence over the East Asian one.
        if(style.getLatinFontValue()!= null && style.getLatinFontValue().length() > 0){
            newStyle.fontNameSet = true; // 有西文名称的属性
            newStyle.fontName = style.getLatinFontValue();
        }
        // The East Asian name is used only when the Latin name is null. An empty Latin string
        // therefore blocks both names.
        if(style.getLatinFontValue() == null && style.getAsiaFontValue()!= null && style.getAsiaFontValue().length() > 0){
            newStyle.fontNameSet = true; // 有东亚字体名称的属性
            newStyle.fontName = style.getAsiaFontValue();
        }
        if(style.getComplexFontName()!= null && style.getComplexFontName().length() > 0){
            newStyle.complexFontSet = true;  //有复杂文字字体名称的属性
            newStyle.complexFontName = style.getComplexFontName();
        }
        if(style.getFontStyle() != -1){
            newStyle.fontStyleSet = true; // 字型属性
            newStyle.fontStyle = style.getFontStyle();
        }
        if(style.getFontSize()>0){
            newStyle.fontSizeSet = true; //字体大小属性
            newStyle.fontSize = style.getFontSize();
        }
        // Font state is reset after the name, style and size fields are set and before colour and
        // decoration are copied. Moving this call would change which fields it sees.
        newStyle.resetFontState();
        if(style.getForeground()!= null){
            newStyle.colorSet = true; //字体颜色属性
            newStyle.color = style.getForeground();
        }
        // Underline, strike, effect and caps are marked as set only when they differ from the new
        // style's current value, so unchanged values do not override the cell.
        if(style.getUnderlineType() != newStyle.underline){
            newStyle.underlineSet = true; // 下划线属性
            newStyle.underline = style.getUnderlineType();
        }
        if(style.getUnderlineColor() != null){
            newStyle.underlineColorSet = true; // 下划线颜色属性
            newStyle.underlineColor = style.getUnderlineColor();
        }
        int ss = newStyle.toStrikeType(style.getStrikeThrough(), style.getDoubleStrike());
        if(ss != newStyle.strike){
            newStyle.strikeSet = true; // 删除线属性
            newStyle.strike = ss;
        }
        int fss = newStyle.toScriptType(style.getSuperScript(), style.getSubScript());
        // Script is always marked as set, even when neither superscript nor subscript is on.
        // Script type 1 means superscript and 2 means subscript.
        newStyle.scriptSet = true; // 上下标
        newStyle.script = fss;
        newStyle.superscript = newStyle.script == 1;
        newStyle.subscript = newStyle.script == 2;
        // 字体的特效属性: 阴影、空心、浮雕、阳纹
        int shadow = newStyle.toEffectType(style.getFontShadow(), style.getOutline(), style.
                getEmboss(), style.getEngrave());
        if(shadow != newStyle.effect){
            newStyle.effectSet = true; // 是否使用字体的特效属性
            newStyle.effect = shadow;
        }
        int allCaps = newStyle.toCapsType(style.getSmallcaps(), style.getAllcaps());
        if(allCaps != newStyle.caps){
            newStyle.capsSet = true; // 是否使用字母大小写属性
            newStyle.caps = allCaps;
        }
        return newStyle;
    }


    /**
     * extent中列出的偏移(相对区域起点)对应的行标记为1，其余为0，再交给LayoutHelper处理。
     * checkContent为false时，若LayoutHelper检查不通过则直接返回。
     */
    @Override
    public void setRowsHidden(int[] extent, boolean vertical, boolean del, boolean checkContent){
        // The area runs from the selection's start column to its end column and end row. In
        // vertical mode it starts one column to the right.
        LayoutHelper h = new LayoutHelper();
        int c = vertical ? getStartColumn() + 1 : getStartColumn();
        int r = getStartRow();
        int n = getEndColumn();
        int m = getEndRow();
        CellArea range = new CellArea(c,r,n,m);
        // Alerts are forced on for this operation. The finally block restores the previous setting
        // even after the early return.
        boolean old = MessageBox.isAlertsOn();
        try {
            MessageBox.setAlertsOn(true);
            h.setRange(range);
            // When checkContent is false, the helper's content check must pass or nothing changes.
            // When it is true, the check is skipped here and apply receives false.
            if (!checkContent
                    &&  !h.checkContent(sheet, c, r, n, m)){
                return;
            }
            h.setVertical(vertical);
            h.setDeleteFlag(del);
            IntList list = h.getRowList(sheet, c, r, m);
            int size = list.size();
            // This is a two-pointer merge. extent must hold row offsets in the same ascending
            // order as the helper's row list, and any offset that is out of order or absent from
            // the list is skipped. For example, with start row 5, extent {0,2} and list {5,6,7},
            // the flags become {1,0,1}.
            int i = 0, len = extent.length;
            int[] tmpList = new int[size];
            for(int k = 0; k < size; k++){
                if(i < len && (extent[i] + r) == list.get(k)){
                    tmpList[k] = 1;
                    i++;
                }else {
                    tmpList[k] = 0;
                }
            }

            int[] lists = new int[size];
            for (int k = 0; k < size; k++){
                lists[k] = list.get(k);
            }
            // The column just before the area is restored before the area itself. The rows and
            // flags are set only after both restores.
            h.restoreBefore(sheet, c - 1, r, m);
            h.restore(sheet, c, r, m);
            h.setRows(lists);
            h.setFlags(tmpList);
            h.apply(sheet, !checkContent);
        }finally {
            MessageBox.setAlertsOn(old);
        }
    }

    /**
     * 将属性应用到选中区域，仅当所有区域都不为空且类型不小于2时才应用
     */
    @Override
    public void applyAttributes(AttributeSink attributes) {
        // An empty or missing area list means there is nothing to format, so the method returns
        // without touching the sheet.
        if (ranges == null || ranges.size() == 0) {
            return;
        }
        int size = ranges.size();
        // Every area is checked before anything is applied. One null area, or one with kind below
        // 2, cancels the whole call, so no area is ever formatted on its own.
        while (--size >= 0) {
            CellArea r = (CellArea) ranges.elementAt(size);
            if (r == null || r.getKind() < 2) {
                return;
            }
        }
        // 应用文本属性
        CellStyle2 formatAttribute = new CellStyle2(application);
        formatAttribute.useMask = true;
        int k = 268435479;

        // The flags from the attribute set and the sheet's style context become the mask of the
        // text format. Only the bits it reports are applied.
        int props = StyleUtils.applyStyleFlags((FormatAttributes)attributes, sheetContext.getStyleContext(),k);
        formatAttribute.mask = props;
        // This second style carries a fixed mask of its own and is passed alongside the text
        // format to the formatter.
        CellStyle2 container = new CellStyle2(application);
        container.useMask = true;
        container.mask = -2;
        SheetFormatAction act = getFormatter();
        act.applyFormat(null, sheetContext, sheet, formatAttribute, container);
        return;
    }

    /**
     * 在当前单元格插入一个宏组件
     */
    @Override
    public ControlEditor insertComponent(int helpId){
        // The component is placed in the start cell of the first area, and the sheet is notified
        // with a fixed change code.
        int x = getStartColumn();
        int y = getStartRow();
        MacroComponentContainer comp = new MacroComponentContainer(sheet, x, y, helpId);
        sheet.setCellValue(x, y, comp);
        sheet.fireChanged(2L);
        return comp;
    }

    /**
     * 把宏组件转化成一个窗体 form
     */
    @Override
    public ControlEditor placeComponent(){
        // Only a single-area selection can be converted. Any other selection returns null.
        if (ranges.size() != 1) {
            return null;
        }
        CellArea cellRange = (CellArea) ranges.get(0);
        int colIndex = cellRange.getStartColumn();
        int rowIndex = cellRange.getStartRow();

        Object obj = sheet.getCellValue(colIndex, rowIndex);
        SheetView sheetView = (SheetView)application.getActiveView();
        if(sheetView != null){
            CommentShape controller = sheetView
                    .getSelectionMediator();

            // Only a cell holding an editor can be converted, and only while a selection mediator
            // exists.
            if (obj instanceof ControlEditor && controller != null) {

                MacroComponentContainer macrocomp = (MacroComponentContainer)obj;
                ISolidObject shape = controller.getSolidObject(macrocomp);
                int w = macrocomp.getComponentWidth();
                int h = macrocomp.getComponentHeight();
                // A clone becomes the floating object. The original stays with the listener, which
                // is told it moved, while the cell is cleared and the clone is returned.
                MacroComponentContainer macrocomp1 = (MacroComponentContainer)macrocomp.clone();
                macrocomp1.setSolidObject(shape);
                macrocomp1.setFloating(true);
                shape.setDataByPointer(macrocomp1);
                shape.setCellPosition(0);
                // The shape's bounds come from the cell's row and column positions and the
                // component's own width and height.
                shape.setBounds(SheetUtil.getColumnIndexAt(sheet, 0, rowIndex - 1), //x
                        SheetUtil.getColumnRangeFit(sheet, 0, colIndex - 1),  //y
                        w, h);
                sheet.getShapeLayer().addObject(shape);
                sheet.setCellValue(colIndex, rowIndex, null);
                ComponentListener notifier = (ComponentListener)sheet.getHandler(22);
                if(notifier != null){
                    notifier.componentMoved(sheet, macrocomp);
                }
                sheet.fireChanged(33554432L);
                application.statusBar.showText(ShapeObjectUtils.getDisplayText(shape));
                // The new shape becomes the only selected object, and the clipboard items are
                // refreshed afterwards.
                if (sheetView != null && controller != null) {
                    controller.deSelectAll();
                    controller.select(shape, true);
                    controller.synchronizeState(shape);
                }
                ClipItemFactory.refresh(application);
                return macrocomp1;
            }
        }
        return null;
    }

    @Override
    public Vector getRanges() {
        return ranges;
    }

    /**
     * 获取选中区域单元格总数
     */
    @Override
    public int getCellCount(){
        int count = 0;
        // Bounds are inclusive. For example, columns 2 to 4 and rows 1 to 3 give 3 × 3 = 9 cells.
        // In multi-area mode the areas are summed as given, so cells covered by two areas count
        // twice.
        if (isMultiArea()) {
            CellRange[] ranges = getAreas();
            for (int m = 0; m < ranges.length; m++) {
                int startCol = ranges[m].getStartColumn();
                int endCol = ranges[m].getEndColumn();
                int startRow = ranges[m].getStartRow();
                int endRow = ranges[m].getEndRow();
                count += (endCol - startCol + 1) * (endRow - startRow + 1);
            }
            return count;
        }
        else {
            // 选中区域
            int startCol = getStartColumn();
            int endCol = getEndColumn();
            int startRow = getStartRow();
            int endRow = getEndRow();
            count = (endCol - startCol + 1) * (endRow - startRow + 1);
        }
        return count;
    }

    /**
     * 获取选中区域包含的所有单元格range
     */
    @Override
    public CellRange[] getCells(){
        // The array is sized by getCellCount. In the single-area path only the part also inside
        // the used range is filled, so trailing slots may stay null.
        CellRange[] cellRanges = new CellRange[getCellCount()];
        int k = 0;
        CellRange selRange = host.getUsedRange();
        if(this.isMultiArea()){
            CellRange[] ranges = getAreas();
            for(int i = 0; i < ranges.length; i++){
                int startCol = ranges[i].getStartColumn();
                int startRow = ranges[i].getStartRow();
                int endCol =  ranges[i].getEndColumn();
                int endRow = ranges[i].getEndRow();
                // Cells are added column by column, with the rows inside each column.
                for(int col = startCol; col <= endCol; col++){
                    for(int row = startRow; row <= endRow ; row++){
                        cellRanges[k++] = host.getRange(col, row, col, row);
                    }
                }
            }
            return cellRanges;
        }else{
            // The result is narrowed to its overlap with the used range. A null result leaves
            // every slot null.
            selRange = ((CellSelection)selRange).subtractSelection(this); //获取选中区域
            if(selRange!= null){
                int startCol = selRange.getStartColumn();
                int startRow = selRange.getStartRow();
                int endCol = selRange.getEndColumn();
                int endRow = selRange.getEndRow();
                for(int i = startCol; i <= endCol; i++){
                    for(int j = startRow; j <= endRow; j++){
                        CellRange cellRange = host.getRange(i,j,i,j);
                        cellRanges[k++] = cellRange;
                    }
                }
                return cellRanges;
            }else{
                return cellRanges;
            }
        }
    }

    @Override
    public RangeIteratorBase getIterator(){
        // The iterator is created once on first use and reused for the life of this selection.
        if(drawContext == null){
            drawContext = new RangeProvider(this);
        }
        return drawContext;
    }

    /**
     * 查找当前单元格沿某个方向的边缘单元格位置
     * @param direction - int，遍历方向：-4162或3、-4159或1 向起始方向遍历；
     *        -4121或4、-4161或2 向末尾方向遍历；其他值返回null
     * @return CellRange - 找到的单元格
     */
    @Override
    public CellRange findEdge(int direction){
        int startCol = getStartColumn(), endColumn = getEndColumn();
        int startRow = getStartRow(), endRow = getEndRow();

        CellArea r = null;
        Vector results = new Vector();
        // Each direction has two accepted codes. Any other value returns null.
        switch(direction){
            case -4162 :
            case 3 :{
                // Moving left, a filled cell is returned if its right neighbour is empty, which is
                // the near edge of a block. If the neighbour is filled, the cell is returned only
                // when its left neighbour is empty, which is the far edge of the block.
                for(int i = startCol -1; i >= 0; i--){
                    boolean b_left = sheet.getCellValue(i + 1, startRow) == null ? false : true;
                    if(sheet.getCellValue(i, startRow) != null){
                        if(!b_left){
                            r = new CellArea(i, startRow, i, startRow);
                            results.add(r);
                            return new CellSelection(host,results);
                        }else{
                            if(sheet.getCellValue(i - 1, startRow) == null){
                                r = new CellArea(i, startRow, i, startRow);
                                results.add(r);
                                return new CellSelection(host,results);
                            }
                        }
                    }
                }
                // If no edge is found, column 0 of the same row is returned.
                r = new CellArea(0,startRow, 0, startRow);
                results.add(r);
                return new CellSelection(host,results);
            }

            case -4159 :
            case 1 :{
                // Moving up, the first filled cell above is returned. Blocks are not treated
                // specially, and row 0 is returned if none is found.
                for(int j = startRow - 1; j >=0; j--){
                    if(sheet.getCellValue(startCol, j)!= null){
                        r = new CellArea(startCol, j, startCol, j);
                        results.add(r);
                        return new CellSelection(host, results);
                    }
                }
                r = new CellArea(startCol, 0, startCol, 0);
                results.add(r);
                return new CellSelection(host,results);
            }

            case -4121 :
            case 4 :{
                // Moving right, only cells up to column 1048575 are scanned, with the same block
                // rules as moving left. If no edge is found, column 1048575 is returned.
                RangeIterator ri = sheet.getCellIterator(startCol + 1, startRow, 1048575, startRow, false);
                boolean b_left = false;
                while(ri.hasNext()){
                    CellData cd;
                    // The left-neighbour state is read before next(), using the iterator's
                    // position at that moment.
                    b_left = sheet.getCellValue(ri.getColumn() - 1, startRow) == null ? false : true;
                    cd = (CellData) ri.next();
                    if(cd.getContent()!= null){
                        int col = ri.getColumn();
                        if(!b_left){
                            r = new CellArea(col, startRow,col, startRow);
                            results.add(r);
                            return new CellSelection(host, results);
                        }else {
                            if(sheet.getCellValue(col + 1, startRow) == null){
                                r = new CellArea(col, startRow,col, startRow);
                                results.add(r);
                                return new CellSelection(host, results);
                            }
                        }
                    }
                }
                r = new CellArea(1048575, startRow, 1048575, startRow);
                results.add(r);
                return new CellSelection(host, results);
            }
            case -4161 :
            case 2 :{
                boolean bottomTemp = false;
                // Moving down, only cells up to row 16383 are scanned, with the same block rules.
                // If no edge is found, row 16383 is returned.
                RangeIterator it = sheet.getCellIterator(startCol, startRow + 1, startCol, 16383, false);
                while(it.hasNext()){
                    CellData cell;
                    bottomTemp = sheet.getCellValue(startCol,it.getRow()-1) == null ? false : true;
                    cell = (CellData) it.next();
                    if(cell.getContent() != null){
                        int row = it.getRow();
                        if(!bottomTemp){
                            r = new CellArea(startCol, row, startCol, row);
                            results.add(r);
                            return new CellSelection(host, results);
                        }else {
                            if(sheet.getCellValue(startCol, row + 1) == null){
                                r = new CellArea(startCol, row, startCol, row);
                                results.add(r);

                                return new CellSelection(host, results);
                            }
                        }
                    }
                }
                r = new CellArea(startCol, 16383, startCol, 16383);
                results.add(r);
                return new CellSelection(host, results);
            }
        }
        return null;
    }

    @Override
    public CellRange offsetBy(int col_offset, int row_offset){
        int col = getStartColumn() + col_offset;
        int row = getStartRow() + row_offset;
        CellArea r = new CellArea(col, row, col, row);
        Vector results = new Vector();
        results.add(r);
        return new CellSelection(host, results);
    }

    /**
     * @param edited -  boolean, true——返回每个单元格，false——只返回有内容的单元格
     * @param searchForward - boolean, 传给单元格遍历器的遍历方式
     * @return CellRange 返回查找到的单元格
     */
    @Override
    public CellRange findFirst(boolean edited, boolean searchForward){
        // The mode and the iterator are kept in fields so that findNext continues the same scan. A
        // new findFirst call restarts both.
        reverse = edited;
        int startCol = getStartColumn(), endCol = getEndColumn();
        int startRow = getStartRow(), endRow = getEndRow();
        cellIterator = sheet.getCellIterator(startCol, startRow,endCol,endRow,searchForward);
        while(cellIterator.hasNext()){
            // When edited is true, every cell the iterator yields is returned. Otherwise only
            // cells with content are returned.
            if(edited){
                cellIterator.next();
                return cellAt(cellIterator.getColumn(),cellIterator.getRow());
            }else {
                CellData cell = (CellData) cellIterator.next();
                if(cell.getContent()!= null){
                    return cellAt(cellIterator.getColumn(),cellIterator.getRow());
                }
            }
        }
        return null;
    }

    @Override
    public CellRange findNext(){
        // findNext returns null if findFirst has not been called, or once the scan is exhausted.
        if(cellIterator != null){
            while(cellIterator.hasNext()){
                if(reverse){
                    cellIterator.next();
                    return cellAt(cellIterator.getColumn(),cellIterator.getRow());
                }else {
                    CellData cell = (CellData) cellIterator.next();
                    if(cell.getContent()!= null){
                        return cellAt(cellIterator.getColumn(),cellIterator.getRow());
                    }
                }
            }
            return null;
        }else {
            return null;
        }
    }

    /**
     * This wraps a single cell in a new one-area selection on the same host.
     */
    private CellRange cellAt(int x, int y){
        Vector results = new Vector();
        CellArea r = new CellArea(x, y, x,y);
        results.add(r);
        return new CellSelection(host, results);
    }

    @Override
    public RangeTable createTable(){
        RangeTable cellRange = (RangeTable) ReflectUtil.newInstance2("g.a4.l.a3");
        cellRange.init(sheetContext.getTableSource());
        return cellRange;
    }

    /**
     * 单元格所在行的高度
     */
    @Override
    public float getRowHeight(){
        float size = 0.0f;
        SheetView sheetView = (SheetView)application.getActiveView();
        // When the sheet is not the view's edit target, the height is measured from the pane's
        // stored level up to the row before the start row. Otherwise it is the view's screen Y of
        // the start row.
        if(sheetView.getEditTarget()!= sheet){
            int y = ((PaneAttribute) ((AttributeTable) sheet.getRowModel(0)).getAttribute(0)).getLevel();
            size = sheet.getRowOffset(y, getStartRow() - 1, sheet.getLayoutMode());
        }else{
            if(sheetView != null){
                size = sheetView.computeRowScreenY(sheetView.getGridIndex(),getStartRow(), false);
            }
        }
        return size;
    }

    @Override
    public float getColumnWidth(){
        float size = 0.0f;
        SheetView sheetView = (SheetView)application.getActiveView();
        // This follows the same rule as getRowHeight, but uses the pane's stored position and the
        // column before the start column.
        if(sheetView.getEditTarget()!= sheet){
            int x = ((PaneAttribute) ((AttributeTable) sheet.getRowModel(0)).getAttribute(0)).getPosition();
            size = sheet.getColumnOffset(x, getStartColumn() - 1, sheet.getLayoutMode());
        }else {
            if(sheetView != null){
                size = sheetView.computeColumnScreenX(sheetView.getGridIndex(),getStartColumn(), false);
            }
        }
        return size;
    }

    @Override
    public CellRange getActiveCell(){
        int col = getStartColumn();
        int row = getStartRow();
        // The start cell is expanded, so a merged cell yields its full area.
        CellArea r = RangeExpander.expandCell(sheet, col, row);
        Vector results = new Vector();
        results.add(r);
        return new CellSelection(host, results);
    }

    /**
     * 从当前单元格向两侧各最多查找100个单元格，取以txt开头(不区分大小写)的文本用于自动补全。
     * 找到不一致的匹配、或txt只含空白时返回空串；相邻单元格都为空时停止查找。
     */
    public String autoComplete(String txt) {
        // A null or empty input yields an empty string.
        if(txt == null || txt.length() == 0){
            return "";
        }
        String sub = txt;
        String str = "";
        String key = "";
        Object cmpValue = null;
        int x = getStartColumn(); //列
        int y = getStartRow();    //行
        int lastX = x;
        int execCount = 0;
        CellArea rg = null;
        boolean isMergeCell = false;
        //处理光标左边的内容
        Vector vec = sheet.getMergedAreas();
        int size = vec == null ? 0 :vec.size();
        // The scan moves left at most 100 columns away from the start column, looking at the cell
        // at x - 1 on each pass.
        while(x >= 1 && Math.abs(x - lastX) < 100){
            isMergeCell = false;
            CellStyle2 fm = sheet.getCellStyle(x - 1, y);
            if(fm != null && fm.merged && size != 0) {
                for(int i = 0; i < size; i++){
                    rg = (CellArea) vec.get(i);
                    if(rg.contains(x - 1, y)){
                        isMergeCell = true;
                        break;
                    }
                }
            }
            cmpValue = null;
            // A merged area is skipped as a whole. x is set to its first column and then
            // incremented, so the x-- at the bottom leaves the next probe one column left of the
            // area.
            if(isMergeCell){  //向左移动的列需要退回到合并单元格左边的列
                x = rg.getStartColumn();
                if(rg.getStartRow() <= y && y <= rg.getEndRow()){
                    fm = sheet.getCellStyle(x, rg.getStartRow());
                    if(fm == null || (fm != null && !fm.hidden)){ //有合并的不能被隐藏
                        cmpValue = sheet.getCellValue(x, rg.getStartRow());
                    }
                    x++;
                } else { //表示合并的高度不一致，需要退回一列
                    x--;
                    continue;
                }
            } else {
                if(fm == null || (fm != null && !fm.hidden)){ //列不能被隐藏
                    cmpValue = sheet.getCellValue(x - 1, y);
                }
            }
            if(isMergeCell && rg.getStartRow() != y){
                //当合并单元格的高度不一致时会出现
            }
            else {
                if(cmpValue instanceof SheetStorage){
                    cmpValue = ((SheetStorage)cmpValue).getPayload();
                }
                if(cmpValue instanceof String || cmpValue instanceof RowSpanElement){
                    String tmpStr = "";
                    if(cmpValue instanceof RowSpanElement){
                        RowSpanElement span = (RowSpanElement)cmpValue;
                        tmpStr = span.getText();
                        // 多行文本末尾会带 '\r'，需去掉
                        if(tmpStr.endsWith("\r")){
                            tmpStr = tmpStr.substring(0, tmpStr.length() - 1);
                        }
                    }else{
                        tmpStr = (String)cmpValue;
                    }
                    // Matching ignores case. key is the typed prefix followed by the rest of the
                    // cell text, while str keeps the cell text as written. For example, typing
                    // "ab" next to "Abc" gives a key of "abc" and a str of "Abc".
                    if(tmpStr.toLowerCase().startsWith(sub.toLowerCase())){
                        // A second match that differs from the first, ignoring case, or a prefix
                        // made only of whitespace clears key and stops the scan. An empty key
                        // makes the method return "".
                        if(execCount != 0 && !tmpStr.equalsIgnoreCase(key.substring(0, key.length() >= 1 ? key.length(): 0))
                                || sub.trim().length() == 0){
                            key = "";
                            break;
                        }
                        execCount++;
                        key = sub + tmpStr.substring(sub.length());
                        str = tmpStr;
                    }
                }
            }
            // The scan stops once the probed cell and the cells above and below it are all empty.
            // For a merged neighbour, the value in its top-left cell is used.
            if(y >= 0 && y <= 16383){
                /**
                 * 当前、下面和上面单元格都为空时退出
                 */
                Object data = null;
                if(y != 16383){
                    fm = sheet.getCellStyle(x - 1, y + 1);
                    CellArea rang = fm != null && fm.merged ? sheet.getMergedArea(x - 1, y + 1) : null;
                    if(rang != null){ //下面为合并单元格
                        data = sheet.getCellValue(rang.getStartColumn(), rang.getStartRow());
                    }else{
                        data = sheet.getCellValue(x - 1, y + 1);
                    }
                }
                Object upper = null;
                if(y != 0){
                    fm = sheet.getCellStyle(x - 1, y - 1);
                    CellArea rang = fm != null && fm.merged ? sheet.getMergedArea(x - 1, y - 1) : null;
                    if(rang != null){  //上面为合并单元格
                        upper = sheet.getCellValue(rang.getStartColumn(), rang.getStartRow());
                    }else{
                        upper = sheet.getCellValue(x - 1, y - 1);
                    }
                }
                if(cmpValue == null && data == null && upper == null){
                    break;
                }
            }else if(cmpValue == null){
                break;
            }
            x--;
        }

        //处理光标右边的情况

        x = lastX;
        y = getStartRow();
        while(x < 1048575 && Math.abs(x - lastX) < 100){
            isMergeCell = false;
            CellStyle2 fm = sheet.getCellStyle(x + 1, y);
            if(fm != null && fm.merged && size != 0){
                for(int i = 0; i < size; i++){
                    rg = (CellArea) vec.get(i);
                    if(rg.contains(x + 1, y)){
                        isMergeCell = true;
                        break;
                    }
                }
            }
            cmpValue = null;
            // A merged area on the right is skipped by setting x to its last column. The x-- here
            // and the x++ at the bottom make the next probe land just past the area.
            if(isMergeCell){  //向右移动的列需要退回到合并单元格右边的列
                x = rg.getEndColumn();
                if(rg.getStartRow() <= y && y <= rg.getEndRow()){ //合并宽度一致
                    fm = sheet.getCellStyle(rg.getStartColumn(), rg.getStartRow());
                    if(fm == null || (fm != null && !fm.hidden)){ //有合并的不能被隐藏
                        cmpValue = sheet.getCellValue(rg.getStartColumn(), rg.getStartRow());
                    }

                    x--;
                } else {
                    x++;
                    continue;
                }
            } else {
                if(fm == null || (fm != null && !fm.hidden)){
                    cmpValue = sheet.getCellValue(x + 1, y);
                }
            }
            if(isMergeCell && rg.getStartRow() != y){
                //当合并单元格的高度不一致时会出现
            } else {
                if(cmpValue instanceof SheetStorage){
                    cmpValue = ((SheetStorage)cmpValue).getPayload();
                }
                if(cmpValue instanceof String || cmpValue instanceof RowSpanElement){
                    String tmpStr = "";
                    if(cmpValue instanceof RowSpanElement){
                        RowSpanElement span = (RowSpanElement)cmpValue;
                        tmpStr = span.getText();
                        // 多行文本末尾会带 '\r'，需去掉
                        if(tmpStr.endsWith("\r")){
                            tmpStr = tmpStr.substring(0, tmpStr.length() - 1);
                        }
                    }else{
                        tmpStr = (String)cmpValue;
                    }
                    if(tmpStr.toLowerCase().startsWith(sub.toLowerCase())){
                        if(execCount != 0 && !tmpStr.equalsIgnoreCase(key.substring(0, key.length() >= 1 ? key.length(): 0))
                                || sub.trim().length() == 0){
                            key = "";
                            break;
                        }
                        execCount++;
                        key = sub + tmpStr.substring(sub.length());
                        str = tmpStr;
                    }
                }
            }
            if(y >= 0 && y <= 16383){
                /**
                 * 当前、下面和上面单元格都为空时退出
                 */
                Object data = null;
                if(y != 16383){
                    fm = sheet.getCellStyle(x + 1, y + 1);
                    CellArea rang = fm != null && fm.merged ? sheet.getMergedArea(x + 1, y + 1) : null;
                    if(rang != null){
                        data = sheet.getCellValue(rang.getStartColumn(), rang.getStartRow());
                    }else{
                        data = sheet.getCellValue(x + 1, y + 1);
                    }
                }
                Object upper = null;
                if(y != 0){
                    fm = sheet.getCellStyle(x + 1, y - 1);
                    CellArea rang = fm != null && fm.merged ? sheet.getMergedArea(x + 1, y - 1) : null;
                    if(rang != null){  //上面为合并单元格
                        upper = sheet.getCellValue(rang.getStartColumn(), rang.getStartRow());
                    }else{
                        upper = sheet.getCellValue(x + 1, y - 1);
                    }
                }
                if(cmpValue == null && data == null && upper == null){
                    break;
                }
            }
            else if(cmpValue == null){
                break;
            }
            x++;
        }
        // When no match was found or a conflict cleared key, "" is returned. Otherwise the matched
        // cell's own text is returned.
        if(key.equalsIgnoreCase("")){
            return key;
        }
        return str;
    }
}
