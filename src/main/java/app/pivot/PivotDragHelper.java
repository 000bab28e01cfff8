/*
 * Paints drop-target hints over the pivot layout in a sheet view and turns mouse events over pivot
 * regions into cursor changes, dialogs, expand/collapse toggles, drill-downs or an armed field
 * drag. dispatchMouse is the entry point: presses go to handlePress, releases and clicks to
 * handleRelease, and moves and enters to updateCursor. Two pieces of static state link these
 * calls. clickConsumed is set when a press is taken by field buttons or a toggle, and it is
 * cleared by the next release or click. View flag 16 is set when a single press arms a drag, and
 * handleRelease clears it. paintHints also uses hintShown to refresh or hide the field panel once
 * the model is back to a single view.
 */
package app.pivot;

import game.commonkit.ColorUtil;
import emo.commonkit.font.FontCache;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.InstantBar;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.ss.dialog.pivot.DetailDataDialog;
import emo.system.MessageBox;
import emo.system.AppContext2;
import emo.system.ShapeContextMenu;
import emo.doors.CellRange;

import app.sheet.view.SheetView;
import app.sheet.edit.SheetUtil;
import app.sheet.filter.CellRangeResolver;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.FormulaToken;
import app.sheet.filter2.ItemFlags;
import app.pivot.style2.AutoFilterHelper;
import app.pivot.style2.BorderPainter;
import app.pivot.style2.PivotFieldPanel;
import app.filter.menu.ItemPropertiesDialog;
import app.filter.menu.ValueFieldDialog;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.Vector;

/**
 * 数据透视表视图事件处理对象，提供拖放提示的绘制及鼠标事件处理方法。
 */
public class PivotDragHelper
{
    /**
     * 交叉表会话对象
     */
    private static Vector sessions;

    /**
     * 内部事件处理标记。
     */
    private static boolean clickConsumed;

    /**
     * Set while a pivot region is found and the model's binder holds more than one view.
     * paintHints reads it on a later paint with a single view to decide whether the field panel
     * must be refreshed or hidden.
     */
    public static boolean hintShown;

    /********************************************* 静态接口方法 ***********************************************/

    public static void paintHints( SheetView view, Graphics g )
    {
        // Entry 14 of the sheet is cast to PivotStyleManager. When the sheet has no such entry,
        // the region stays null and painting stops at the early return below.
        PivotStyleManager styledef = (PivotStyleManager) view.getSheet().findEntry( 14 );
        FormulaEvaluator region = (FormulaEvaluator) ( styledef != null ? styledef.findRegionFor( view ) : null );

        SheetModel2 model = view.getEditTarget();

        AppContext2 app = view.getAppContext();

        // When another view has focus, the region and model are taken from the active view, while
        // rectangles are still computed in this view's grid.
        SheetView activeView = ( SheetView ) app.getActiveView();
        if( activeView != null && !activeView.equals( view ) )
        {
            region = ( FormulaEvaluator ) ( styledef != null ? styledef.findRegionFor( activeView ) : null );
            model = activeView.getEditTarget();
        }
        // With several views bound to the model, only the flag is set and the panel is left as it
        // is. The panel work in the else branch happens on a later paint with a single view.
        if( region != null && model.getBinder().getViews().size() > 1 )
        {
            hintShown = true;
        }
        else
        {
            // Back to one view over a region: the field panel is updated for this view once and
            // the flag is cleared, so later paints skip this update.
            if( region != null && hintShown )
            {
                AutoFilterHelper.updateFieldPanel( app, region, view, true );
                hintShown = false;
            }
            // No region under the view while the panel is shown: the panel is hidden only if the
            // shape layer actually holds a field panel.
            if( region == null && AutoFilterHelper.isFieldPanelShown( app ) && hintShown )
            {
                if( AutoFilterHelper.findFieldPanel( model.getBinder().getShapeLayer() ) != null )
                    AutoFilterHelper.setFieldPanelVisible( app, false );
                hintShown = true;
            }
        }
        if ( region == null ) return;

        // 仅在字段面板存在且显示时绘制提示
        if ( AutoFilterHelper.getFieldPanel( view.getAppContext() ) == null
                || !AutoFilterHelper.isFieldPanelShown( view.getAppContext() ) ) return;

        // Hints are drawn only for a generated session. Otherwise the method ends after the panel
        // bookkeeping above, with nothing painted.
        app.filter.rule.SheetView sheet = region.getHandler(); //交叉表会话

/********************************* 透视表已生成 *********************************/
        if ( sheet.isGenerated() ) //透视表已生成
        {
            // Stays null when the region has no filter range, and then both the page border and
            // the page hint are skipped.
            Rectangle pageRect = null;
/********************************* 页字段绘制区域 *********************************/
            CellRange pageRange = SheetInteractions.getFilterRect( region );

            int gridIndex = view.getGridIndex();

            if ( pageRange != null )
            {
                // A cell range becomes a pixel rectangle spanning from the top-left of its first
                // cell to the bottom-right of its last. For example, start x 10 and end x 90 with
                // width 40 give width 90 + 40 - 10 = 120. A zero x or y is replaced by -1, so the
                // border starts one pixel outside the view edge.
                Rectangle rect0 = view.computeCellRect( gridIndex, pageRange.getStartRow(), pageRange.getStartColumn(), false );
                Rectangle rect1 = view.computeCellRect( gridIndex, pageRange.getEndRow(), pageRange.getEndColumn(), false );

                pageRect = new Rectangle( rect0.x == 0 ? -1 : rect0.x, rect0.y == 0 ? -1 : rect0.y, rect1.x + rect1.width - rect0.x,
                        rect1.y + rect1.height - rect0.y );
            }

            // Unlike the page range, the header and footer ranges are used without a null check,
            // so the shapes that produce them must be present once the session is generated.
            CellRange range = SheetInteractions.getHeaderRect( region );

            Rectangle rect0 = view.computeCellRect( gridIndex, range.getStartRow(), range.getStartColumn(), false );
            Rectangle rect1 = view.computeCellRect( gridIndex, range.getEndRow(), range.getEndColumn(), false );

            Rectangle headerRect = new Rectangle( rect0.x == 0 ? -1 : rect0.x, rect0.y == 0 ? -1 : rect0.y,
                    rect1.x + rect1.width - rect0.x, rect1.y + rect1.height - rect0.y );

            // The footer rectangle is built the same way, reusing range, rect0 and rect1. The
            // header values are already copied into headerRect.
            range = SheetInteractions.getFooterRect( region );

            rect0 = view.computeCellRect( gridIndex, range.getStartRow(), range.getStartColumn(), false );
            rect1 = view.computeCellRect( gridIndex, range.getEndRow(), range.getEndColumn(), false );

            Rectangle footerRect = new Rectangle( rect0.x == 0 ? -1 : rect0.x, rect0.y == 0 ? -1 : rect0.y,
                    rect1.x + rect1.width - rect0.x, rect1.y + rect1.height - rect0.y );

/********************************* 数据域绘制区域 *********************************/
            range = region.getDefinition().getListEntries().size() == 0 && region.getDefinition().isLoaded().size() != 0 ? region
                    .getDataBounds()
                    : SheetInteractions.getLeftRect( region );

            // range is the region's data bounds when there are no list entries but isLoaded is
            // non-empty; otherwise it is the left rectangle. row and col keep its top-left corner
            // for the size cap further down.
            int row = range.getStartRow(), col = range.getStartColumn();

            rect0 = view.computeCellRect( gridIndex, row, col, false );
            rect1 = view.computeCellRect( gridIndex, range.getEndRow(), range.getEndColumn(), false );

            Rectangle dataRect = new Rectangle( rect0.x == 0 ? -1 : rect0.x, rect0.y == 0 ? -1 : rect0.y,
                    rect1.x + rect1.width - rect0.x, rect1.y + rect1.height - rect0.y );

            // In a mirrored view, every border rectangle is shifted one pixel left. drawHint
            // mirrors the text position separately.
            if(view.isMirrored()){
                if(pageRect != null){
                    pageRect.x -= 1;
                }
                headerRect.x -= 1;
                footerRect.x -= 1;
                dataRect.x -= 1;
            }

            // The caller's color and stroke are saved here and restored at the end of the
            // generated branch.
            java.awt.Graphics2D g2 = (java.awt.Graphics2D) g;
            java.awt.Color color = g2.getColor();
            java.awt.Stroke stroke = g2.getStroke();

            // A two-pixel stroke is used for all zone borders drawn below.
            g2.setStroke( new BasicStroke( 2.0F ) );
            // 设置区域边框颜色
            g2.setColor( Color.BLUE );
/********************************* 绘制页字段提示 *********************************/

            if ( pageRect != null ) {

                // With no page fields, the page border and hint are drawn only if every cell of
                // the page range is empty. has becomes true on the first non-null value, and later
                // cells cannot reset it.
                if( region.getDefinition().getPageFields().size() == 0 ) {
                    int startRow =pageRange.getStartRow(), startCol =pageRange.getStartColumn() ;
                    int endRow =pageRange.getEndRow(), endCol =pageRange.getEndColumn() ;
                    SheetModel2 moder = view.getEditTarget();
                    boolean has=false;
                    for(int i=startRow;i<=endRow;i++) {
                        for(int j=startCol;j<=endCol;j++) {
                            Object object=moder.getCellValue( i, j );
                            if(object!=null) {
                                has=true;
                                break;
                            }
                        }
                    }
                    if( !has ) {
                        g2.draw( pageRect );
                        drawHint( g2, view,"请将页字段拖至此处", pageRect );
                    }
                } else
                    g2.draw( pageRect );
            }
            // drawHint leaves the graphics color gray, so blue is set again before the remaining
            // borders are drawn.
            g2.setColor( java.awt.Color.BLUE );

            g2.draw( headerRect );
            g2.draw( footerRect );
            g2.draw( dataRect );

            // The row, column and data hints appear only while the definition has no list entries.
            // After that, only the borders remain.
            if ( region.getDefinition().getListEntries().size() == 0 )
            {
/********************************* 绘制行字段、列字段提示 *********************************/
                Vector v1 = region.getDefinition().getRightItems();
                // getRightItems decides the row hint in the header rectangle, and isLoaded decides
                // the column hint in the footer rectangle. A null or empty vector means the zone
                // is still empty.
                Vector v2 = region.getDefinition().isLoaded();

                if ( v1 == null || v1.size() == 0 )
                {
                    drawHint( g2, view, "将行字段拖至此处", headerRect );
                }
                if ( v2 == null || v2.size() == 0 )
                {
                    drawHint( g2, view, "将列字段拖至此处", footerRect );
                }
/********************************* 绘制数据字段提示 *********************************/
                //当数据区域过大，没有展示的必要时，截取显示
                int deltaRow = range.getEndRow() - row;
                // The data hint is capped at 13 rows by 6 columns from the top-left cell. For
                // example, a range over rows 3 to 40 gives deltaRow 37, which is at least 13, so
                // it becomes 12 and the hint covers rows 3 to 15.
                int deltaCol = range.getEndColumn() - col;

                int max_row = 12;
                int max_col = 5;

                if ( deltaRow >= ( max_row + 1 ) || deltaCol >= ( max_col + 1 ) )
                {
                    if ( deltaRow >= ( max_row + 1 ) ) deltaRow = max_row;
                    if ( deltaCol >= ( max_col + 1 ) ) deltaCol = max_col;

                    // Only the width and height are recomputed. x and y keep the values taken from
                    // rect0, including the -1 substitution and the mirror shift.
                    rect1 = view.computeCellRect( gridIndex, row + deltaRow, col + deltaCol, false );
                    dataRect.width = rect1.x + rect1.width - rect0.x;
                    dataRect.height = rect1.y + rect1.height - rect0.y;
                }
                drawHint( g2, view, "请将数据字段拖至此处", dataRect );
            }
            // g and g2 are the same object, so this restores the color saved before drawing,
            // together with the stroke.
            g.setColor( color );
            g2.setStroke( stroke );
        }
    }

    /**
     * 在指定的hint区域中，用灰色字串绘制拖放目标操作提示。
     *
     * @param hint 指示要显示的拖放目标hint。
     */
    private static void drawHint( Graphics2D g2, SheetView view, String hint, Rectangle rect )
    {
        // The text is scaled to fit the rectangle. Wide rectangles fit the string to 90 percent of
        // the width and the full height; tall ones are drawn rotated by 90 degrees with the two
        // sides swapped. For example, rw 200, rh 20, a text width of 100 (padding included) and a
        // text height of 16 give rate min(1.8, 1.25) = 1.25.
        int rw = rect.width;
        int rh = rect.height;

        float rate;
        double angle;
        final Font srcf = UIConstants.FONT;
        FontMetrics fm = FontCache.getCompositeMetrics( srcf );

        // 缩减百分比
        float txtLen = fm.stringWidth( hint ) + 2;
        float txtHei = fm.getHeight();
        // The two pixels added to the string width act as padding in the fit ratio. After
        // rescaling, the width is measured again without them.
        if ( rw >= rh )
        {
            rate = Math.min( ( float ) ( rw * 0.9F / txtLen ), ( float ) ( rh / txtHei ) );
            angle = 0;
        }
        else
        {
            rate = Math.min( ( float ) ( rh * 0.9F / txtLen ), ( float ) ( rw / txtHei ) );
            angle = Math.PI / 2.0;
        }
        // 重新设置字体
        Font font;
        // A rate of exactly 1 keeps the base font. Otherwise the size is scaled, and a result of 2
        // points or less draws nothing. That return happens before the font or color is touched,
        // so the caller's graphics state stays as it was.
        if ( rate != 1 )
        {
            float size = srcf.getSize() * rate;
            if ( size <= 2 ) return; // 字号过小则不绘制

            font = srcf.deriveFont( size );
            fm = FontCache.getCompositeMetrics( font );
            txtLen = fm.stringWidth( hint );
            txtHei = fm.getHeight();
        }
        else font = srcf;

        // The caller's font is restored at the end. The gray color set next is not restored here,
        // so paintHints sets its border color again itself.
        Font orgf = g2.getFont();
        // 设置提示字串颜色
        g2.setColor( ColorUtil.getColor( 102, 102, 102 ) );
        g2.setFont( font );

        if ( rw >= rh )
        {
            // For a mirrored view, x is reflected across the view width and the mirror transform
            // is applied before drawing, then the saved transform is put back. For example, view
            // width 800, rect.x 100 and width 200 give x = 500.
            AffineTransform orgat = g2.getTransform();
            int x = rect.x;
            if(view.isMirrored()){
                x = view.getWidth() - rect.x - rect.width;
                orgat = g2.getTransform();
                g2.transform(view.getMirrorTransform());
            }
            // The string is centered in the rectangle: the baseline is the top plus half the spare
            // height plus the ascent, and x is the left edge plus half the spare width.
            g2.drawString( hint, x + ( rw - txtLen ) / 2.0F, rect.y + ( rh - txtHei ) / 2.0F + fm.getAscent() );
            if(view.isMirrored()){
                g2.setTransform(orgat);
            }
        }
        else
        {
            // The vertical case rotates by a quarter turn around the rectangle's center, which
            // stays fixed, then draws the same centered string. Restoring the saved transform
            // undoes both the mirror and the rotation.
            AffineTransform orgat = g2.getTransform();
            int x = rect.x;
            if(view.isMirrored()){
                x = view.getWidth() - rect.x - rect.width;
                g2.transform(view.getMirrorTransform());
            }
            g2.rotate( angle, x + rw / 2, rect.y + rh/ 2 );
            g2.drawString( hint, x + ( rw - txtLen ) / 2.0F, rect.y + ( rh - txtHei ) / 2.0F + fm.getAscent() );
            g2.setTransform( orgat );
        }
        g2.setFont( orgf );
    }


    /********************************* 事件处理 ***********************************************/

    /**
     * 根据命中区域同步光标属性。
     */
    public static boolean updateCursor( SheetView view, int px, int py )
    {
        // 高32位为行，低16位为列
        long hitPos = SheetUtil.hitTest( view, px, py, 0 );
        // The hit position packs the row into the high 32 bits and the column into the low 16
        // bits, read as a short. For example, row 5 and column 3 come back as (5 << 32) | 3, so
        // shifting gives 5 and the short cast gives 3.
        int hitRow = ( int ) ( hitPos >> 32 );
        int hitCol =  ( int ) ( short ) hitPos;

        SheetModel2 model = view.getEditTarget();

        PivotStyleManager styledef = (PivotStyleManager) model.getSheet().findEntry( 14 );
        // The region is looked up at the hit cell rather than from the view, so the cursor
        // reflects only the pivot table under the pointer.
        FormulaEvaluator region = (FormulaEvaluator) ( styledef != null ? styledef.findRegionAt( model, hitRow, hitCol ) : null );

        // Outside every pivot region the cursor is left unchanged, and false lets the caller treat
        // the move as unhandled.
        if ( region == null ) return false;

        app.filter.rule.SheetView sheet = region.getHandler(); //交叉表会话

        // The pan cursor is offered only for a generated session that allows dragging.
        // isNotEdtable and isReadonly further block it when the source is locked, or when a shape
        // is selected and protection bit 0x1000 is clear.
        boolean isGen = sheet.isGenerated() && !BorderPainter.isDragDisabled( sheet );
        // The low 4 bits of part choose the area case below. Bits 0x10 and 0x40 then refine the
        // choice within a case.
        int part = SheetInteractions.resolvePart( region, hitRow, hitCol, 6 ); //命中区域
        boolean isNotEdtable = AutoFilterHelper.isLocked( region.getDefinition().getSource() );
        boolean isReadonly = model.isShapeSelected() && ( model.getProtectionFlags() & 0x1000 ) == 0;
        // 低4位为区域类型
        switch ( part & 0xf )
        {
        // Area 1 shows the pan cursor when bit 0x10 is set and nothing blocks it. Otherwise a
        // field button under the pointer gets the default arrow only when editing is allowed;
        // everywhere else the select cursor is used.
        case 1:
            if ( ( part & 0x10 ) != 0 && isGen && !isNotEdtable && !isReadonly )
            {
                view.setCursor( SheetInteractions.getPanCursor() ); // 透视状态
            }
            else
            {
                if( region.getFieldButtons().isOnFieldButton( view, px,py ) && !isReadonly && !AutoFilterHelper.isLocked( region.getDefinition().getSource() ) )
                    view.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR )  );
                else
                    view.setCursor( SheetInteractions.getSelectCursor() ); //选择
            }
            break;
        // Area 2 with 0x10 set and 0x40 clear prefers the field button arrow, then the pan cursor.
        // In the other state, only the drop-down gets the arrow, and only when editing is allowed.
        case 2:
            if ( ( part & 0x10 ) != 0 && ( part & 0x40 ) == 0 )
            {
                if( region.getFieldButtons().isOnFieldButton( view, px,py ) && !isReadonly && !AutoFilterHelper.isLocked( region.getDefinition().getSource() ) )
                    view.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR )  );
                else if ( isGen && !isReadonly && !isNotEdtable )
                    view.setCursor( SheetInteractions.getPanCursor() ); // 透视状态
                else
                    view.setCursor( SheetInteractions.getSelectCursor() );
            }
            else
            {
                // Cells whose format direction is 1 test the drop-down one pixel to the left.
                // handlePress applies the same shift before its toggle test.
                int px3 = model.getCellFormat( hitRow, hitCol ) != null && model.getCellFormat( hitRow, hitCol ).direction == 1 ? px - 1 : px;
                if( region.getFieldButtons().isOnDropDown( view, px3, py ) )
                    if( !isReadonly && !isNotEdtable )
                        view.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR )  );
                    else
                        view.setCursor( SheetInteractions.getSelectCursor() );
                else
                    view.setCursor( SheetInteractions.getSelectCursor() );
            }
            break;
        // Area 3 matches area 2, except that when the drop-down is not hit, a field button still
        // gets the arrow, regardless of read-only or lock state.
        case 3:
            if ( ( part & 0x10 ) != 0 && ( part & 0x40 ) == 0 )
            {
                if( region.getFieldButtons().isOnFieldButton( view, px,py ) && !isReadonly && !AutoFilterHelper.isLocked( region.getDefinition().getSource() ) )
                    view.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR )  );
                else if ( isGen && !isReadonly && !isNotEdtable )
                    view.setCursor( SheetInteractions.getPanCursor() ); // 透视状态
                else
                    view.setCursor( SheetInteractions.getSelectCursor() );
            }
            else
            {
                if( region.getFieldButtons().isOnDropDown( view, px, py ) )
                    if( !isReadonly && !isNotEdtable )
                        view.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR )  );
                    else
                        view.setCursor( SheetInteractions.getSelectCursor() );
                else
                {
                    if( region.getFieldButtons().isOnFieldButton( view, px,py ) )
                        view.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR )  );
                    else
                        view.setCursor( SheetInteractions.getSelectCursor() );   //选择
                }
            }
            break;
        // Area 4 always shows the select cursor.
        case 4:
            view.setCursor( SheetInteractions.getSelectCursor() );
            break;
        // Areas 5 and 6 share one rule: pan when bit 0x10 is set and the session is generated and
        // editable, otherwise select.
        case 5:
        case 6:
            if ( ( part & 0x10 ) != 0 && isGen && !isReadonly && !isNotEdtable )
            {
                view.setCursor( SheetInteractions.getPanCursor() ); // 透视状态
            }
            else
                view.setCursor( SheetInteractions.getSelectCursor() );
            break;
        default:
            view.setCursor( SheetInteractions.getSelectCursor() );
            break;
        }
        // Every path returns false, so dispatchMouse reports moves and enters as unhandled even
        // after the cursor has changed.
        return false;
    }

    /**
     * 处理鼠标按下事件，返回true表示事件已处理。
     */
    private static boolean handlePress( SheetView view, MouseEvent me, int px, int py )
    {

/************************************* 双击响应 **************************************/
        boolean dlbclk = me.getClickCount() >= 2;
        // A double-click is refused while the field panel is updating. With no panel, it is
        // refused when the model has several views, and the message is shown before any hit
        // testing.
        if ( dlbclk )
        {
            if ( AutoFilterHelper.getFieldPanel( view.getAppContext() ) != null )
            {
                PivotFieldPanel panel  = ( PivotFieldPanel ) AutoFilterHelper.getFieldPanel( view.getAppContext() );
                if ( panel.isUpdating() )
                {
                    MessageBox.show( "w11913" );
                    return true;
                }
            }
            else if(view.getEditTarget().getBinder().getViews().size() > 1)
            {
                MessageBox.show( "w11915" );
                return true;
            }
        }
        // The press is decoded the same way as in updateCursor: row from the high 32 bits, column
        // from the low 16 bits read as a short.
        long hitPos = SheetUtil.hitTest( view, px, py, 0 );
        int hitRow = ( int ) ( hitPos >> 32 );
        int hitCol =  ( int ) ( short ) hitPos;

        SheetModel2 model = view.getEditTarget();
        // A hit inside a merged range is moved to the range's top-left cell, so the region and
        // part lookups see the anchor cell.
        CellRange descr0 = model.getRangeAt( hitRow, hitCol );
        if ( descr0 != null ) //合并单元格
        {
            hitRow = descr0.getStartRow();
            hitCol = descr0.getStartColumn();
        }
/************************* 得到命中区域的透视表 *******************************/

        PivotStyleManager styledef = (PivotStyleManager) model.getSheet().findEntry( 14 );
        // Both the region and the part type below are resolved from the anchor cell, not from the
        // raw pixel hit.
        FormulaEvaluator region = (FormulaEvaluator) ( styledef != null ? styledef.findRegionAt( model, hitRow, hitCol ) : null );
        boolean isNotChange = false;
        // A second lookup passes the view's column start and column count as row and column. When
        // it finds a different region than the hit, isNotChange lets the press go on even though
        // the panel is active.
        FormulaEvaluator region2 = (FormulaEvaluator) ( styledef != null ? styledef.findRegionAt( model, view.getColumnStart(),view.getColumnCount() ) : null );
        if ( region != null && region2 != null && region != region2 ) {
            isNotChange = true;
        }
        // Returning false makes dispatchMouse forward the press to the view's normal handling.
        // This happens with an active panel over the same region, or whenever the model has
        // several views.
        if( (!isNotChange && AutoFilterHelper.isPanelActive( view.getAppContext() )) || view.getEditTarget().getBinder().getViews().size() > 1 ) return false;

        // While the drag flag from an earlier press is still set, further single presses are
        // consumed without any action.
        if ( !dlbclk && ( view.getFlags() & 0x10 ) != 0 ) return true;

        // While text is being composed, the press goes to the view's own handling.
        if ( view.getAppContext().isComposing() ) return false;

/********************************* 当前视图有编辑状态 ****************************************/
        if ( view.getAppContext().isEditing() && !view.commitEdit() ) return true;

        // A pending edit must commit first, since a failed commit consumes the press. A found lock
        // index then blocks any pivot action with a message.
        if ( view.getAppContext().findLockIndex( view.getAppContext() ) != -1 )
        {
            MessageBox.show( "w10941" );
            return true;
        }
/********************************* 响应空区域通知 ****************************************/
        if (region == null )
        {
            // Presses outside any pivot region are left to the view.
            return false;
        }

        int modi = me.getModifiersEx();
        // Presses with the middle button held are consumed and do nothing.
        if ((modi & MouseEvent.BUTTON2_DOWN_MASK) != 0) return true;

        if( EBeanUtilities.isPopupTrigger( me ) )  { // 弹出上下文菜单
            /********************************* 让选择区包含当前选择单元 *******************************/
            if( !dlbclk && ( modi & MouseEvent.BUTTON1_DOWN_MASK ) == 0 ) {
                // Before the context menu opens, the right-clicked cell is made part of the
                // selection. Selections are scanned newest first. If none contains the cell, a
                // one-cell selection is added; if one does, temp is set to the last selection in
                // the list.
                CellRange temp = null;
                boolean checked = false;
                Vector v = view.getSelectedDoors();
                for ( int i = v.size(); i-- > 0; ) {
                    temp = ( CellRange ) v.get( i );
                    if ( temp.contains( hitRow, hitCol ) ) {
                        checked = true;
                        break;
                    }
                }
                if( !checked ) {
                    temp = new CellRange( hitRow, hitCol, hitRow, hitCol );
                    view.addSelection( temp );
                } else {
                    Vector v1 = view.getSelectedDoors();
                    temp = ( CellRange ) v1.get( v1.size() - 1 );
                }
                // Entire-row or entire-column selections skip the pivot menu and go to the view's
                // default handling.
                if ( temp.isEntireRow() || temp.isEntireColumn() ) return false;
                AppContext2 apc = view.getAppContext();
                // Option states 535 and 536 both mirror the region's auto-refresh setting before
                // menu 68 is shown at the mouse point.
                apc.getOptions().setState( 535, region.getDefinition().isAutoRefresh() ? 1 : 0 );
                apc.getOptions().setState( 536, region.getDefinition().isAutoRefresh() ? 1 : 0 );
                ShapeContextMenu scm = new ShapeContextMenu( view.getAppContext());
                scm.showAt( 68, view, me.getX(), me.getY() );
                // In touch mode, an instant bar tied to the same menu is also shown at the event
                // position.
                if( view.getAppContext().touchMode ) {
                    InstantBar instantbar = view.showInstantBar( 2, scm );
                    if ( instantbar != null ) {
                        instantbar.show( me , 0, 0);
                    }
                }
            }
            // A popup trigger is always consumed over a region, even when the menu block was
            // skipped because of a double-click or a held button 1.
            return true;
        }
/********************************* 计算命中类型并执行相关处理 ****************************************/
        int hitType = PivotStyleManager.resolveRefAt( region, hitRow, hitCol, 22 ); //鼠标落下时命中的区域
        // In the switch below, the low 4 bits of hitType choose the area, bits 0x10 and 0x20
        // refine it, and bits from 8 up carry an index used by the value field dialogs.
        app.filter.rule.SheetView sheet = region.getHandler();
        boolean handled=false;
        switch ( hitType & 0xf )
        {
        // Area 1 with bit 0x10: a double-click opens item properties for the page field, but only
        // in classic layout with an unlocked source; a single click arms the drag. Without the
        // bit, field buttons get the press first.
        case 1:
            if((hitType & 0x10)!=0 ){
                if ( dlbclk ){
                    // This guard repeats across the handler: a shape is selected and protection
                    // bit 0x1000 is clear. Each dialog path stops with the same message in that
                    // state.
                    if( model.isShapeSelected()  && (model.getProtectionFlags()&0x1000) == 0){
                        MessageBox.show( "w10441" );
                        return true;
                    }
                    if ( region.getDefinition().isClassicLayout() && !region.getDefinition().isSourceLocked() ){
                        new ItemPropertiesDialog( view.getAppContext().getMainFrame(), sheet.getPageField( hitType ), sheet, region, true ).show();
                        return true;
                    }else{
                        return false;
                    }
                }
                else
                    handled = true;
            }else{
                if( region.getFieldButtons().processPress(view, me, px, py ) ) {
                    // Marks the press as consumed so that handleRelease swallows the next release
                    // or click, and dispatchMouse reports drags as handled until then.
                    clickConsumed = true;
                    return true;
                }
            }
            break;
        case 2:
        {
            // From here on, the header lookups use coordinates relative to the table's top-left
            // cell. The ItemFlags branch adds the start back when it needs sheet cells.
            hitRow -= region.getTableRange().getStartRow();
            hitCol -= region.getTableRange().getStartColumn();
            if( (hitType&0x20)!=0 && dlbclk ) {
                if ( region.getDefinition().getCache().isExternal() ){
                    MessageBox.show( "w12021" );
                    return true;
                }
                // Bits from 8 up carry the field index; a header token of the data placeholder (owner -2) overrides it
                // with the value field index it carries.
                int index= hitType >>8;
                Object column= region.getHeaderToken( hitRow, hitCol, 8 );
                if( column instanceof FormulaToken && ((FormulaToken) column).getOwner() == -2){
                    index = ((FormulaToken) column).getArg();
                }
                new ValueFieldDialog( view.getAppContext().getMainFrame(), index , sheet, region ).setVisible( true );
                return true;
            }else{
                if (  region.getFieldButtons().processPress(view, me, px, py ) ){
                    clickConsumed = true;
                    return true;
                }
                // getHeaderItem returns null, a FilterColumn, an ItemFlags or a FilterColumn
                // array, and each kind gets its own branch below.
                Object  v = region.getHeaderItem( hitRow, hitCol, false );
                if( v ==null && dlbclk ) {
                    CellRangeResolver rpe = region.getDefinition();
                    Vector pv = rpe.getRightItems();
                    Vector vl = rpe.isLoaded();
                    // isLdd is true when exactly one of getRightItems and isLoaded holds a single
                    // entry, the other is empty, and there are no list entries. For example, one
                    // right item with an empty isLoaded qualifies, and then a drill-down is tried
                    // before any message.
                    boolean isLdd  = ( pv.size() == 1 && vl.isEmpty()
                            || vl.size() == 1 && pv.isEmpty() ) && rpe.getListEntries().isEmpty();
/********************************* 响应值区域 *******************************/
                    if(isLdd && region.drillDown( hitRow , hitCol ) ) return true;
                    if ( region.getDefinition().getCache().isExternal() ){
                        MessageBox.show( "w12021" );
                        return true;
                    }else {
                        MessageBox.show( "w10936" );
                        return true;
                    }
                }
                // For a FilterColumn, a double-click opens item properties unless it is
                // calculated. Grouped or hidden columns are allowed only in classic layout.
                // findIndex -2 skips the dialog but still consumes the press. A single click arms
                // the drag only on the header area's start row.
                if(v instanceof FilterColumn ){
                    if ( dlbclk ){
                        if( model.isShapeSelected()  && (model.getProtectionFlags()&0x1000) == 0){
                            MessageBox.show( "w10441" );
                            return true;
                        }
                        if ( !((FilterColumn)v).isCalculated() &&
                                (!((FilterColumn)v).isGrouped()||region.getDefinition().isClassicLayout())
                                && (!((FilterColumn)v).isHidden()||region.getDefinition().isClassicLayout())  ){
                            if(((FilterColumn)v).findIndex()!=-2 )
                                new ItemPropertiesDialog( view.getAppContext().getMainFrame(), (FilterColumn)v, sheet, region, false ).show();
                            return true;
                        }else{
                            return false;
                        }
                    }else{
                        if(hitRow == region.getHeaderArea().getStartRow() ) handled = true;
                    }
                }else if(  v instanceof FilterColumn ){
                    if(hitRow == region.getHeaderArea().getStartRow() ) handled = true;
                }
                else if( v instanceof ItemFlags ){
                    // The relative hit is turned back into sheet coordinates to read the cell
                    // format. Direction 1 shifts px one pixel left before the toggle test, as in
                    // updateCursor.
                    int hitrow = region.getTableRange().getStartRow(), hitcol = region.getTableRange().getStartColumn();
                    if( model.getCellFormat( hitRow + hitrow, hitCol + hitcol ) != null
                            && model.getCellFormat( hitRow + hitrow, hitCol + hitcol ).direction == 1 ) px--;
                    if ( region.getFieldButtons().isOnToggle(view, me, px, py ) ) {
                        if ( region.getDefinition().getCache().isExternal() ){
                            MessageBox.show( "w12021" );
                            return true;
                        }
                        clickConsumed = true;
                        ItemFlags flags = ( ItemFlags ) v;

                        // Only the toggled cell is selected before the refresh, and the cursor is
                        // reset to the arrow.
                        Vector vec = new Vector();
                        int actRow = hitRow + region.getTableRange().getStartRow();
                        int actCol = hitCol + region.getTableRange().getStartColumn();
                        vec.add( new CellRange( actRow, actCol, actRow, actCol ) );
                        region.getSelection().select( vec, actRow, actCol, true );
                        view.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );

                        flags.setExpanded( !flags.isExpanded() );
                        // The expanded flag is flipped only long enough to copy the session: the
                        // copy carries the new state while the live session is restored, so
                        // refreshTarget takes over the copy with the new state.
                        app.filter.rule.SheetView tmp =sheet.copy();
                        flags.setExpanded( !flags.isExpanded() );

                        // The updating flag brackets refreshTarget so the region knows the change
                        // comes from a toggle click; it is cleared again right after.
                        region.setUpdating( true );
                        region.refreshTarget( tmp, null, -1 );
                        region.setUpdating( false );
                        return true;
                    }
                    // A double-click on an item needs an editable session. The toggle runs only
                    // for even click counts, so a triple click does not undo the double-click:
                    // count 2 toggles, 3 does not, 4 toggles. Both cases consume the press.
                    if ( dlbclk  ){
                        if( model.isShapeSelected() && (model.getProtectionFlags()&0x1000) == 0 ){
                            MessageBox.show( "w10441" );
                            return true;
                        }
                        if ( region.getDefinition().getCache().isExternal() ){
                            MessageBox.show( "w12021" );
                            return true;
                        }
                        if(!sheet.isEditable() ) return false;
                        if (  me.getClickCount() % 2 == 0 ) {
                            ItemFlags flags = ( ItemFlags ) v;
                            flags.setExpanded( !flags.isExpanded() );
                            app.filter.rule.SheetView tmp =sheet.copy();
                            flags.setExpanded( !flags.isExpanded() );

                            region.refreshTarget( tmp, null, -1 );
                        }
                        return true;
                    }
                }else if( v instanceof FilterColumn[] ){
                    // For a non-empty array, a double-click first needs a header token. A token
                    // owned by -2 opens its value field dialog. Otherwise, after the protection
                    // and external checks, the detail data dialog opens in mode 2 for an editable
                    // session.
                    if( ((FilterColumn[])v).length > 0 ) {
                        if(dlbclk) {
                            FormulaToken token = ( FormulaToken ) region.getHeaderToken( hitRow, hitCol ,8 );
                            if( token == null ) {
                                MessageBox.show( "w10936" );
                                return true;
                            }
                            if ( token != null && token.getOwner() == -2 ){
                                if ( region.getDefinition().getCache().isExternal() ){
                                    MessageBox.show( "w12021" );
                                    return true;
                                }
                                int single = token.getArg();
                                new ValueFieldDialog( view.getAppContext().getMainFrame(), single , sheet, region ).setVisible( true );
                                return true;
                            }
                            if( model.isShapeSelected()  && (model.getProtectionFlags()&0x1000) == 0){
                                MessageBox.show( "w10441" );
                                return true;
                            }
                            if ( region.getDefinition().getCache().isExternal() ){
                                MessageBox.show( "w12021" );
                                return true;
                            }
                            if( !sheet.isEditable() ) return false;
                            new DetailDataDialog( view.getAppContext().getMainFrame(), region, ( FilterColumn[] ) v, token, 2 ).setVisible( true ); //显示源数据对话框
                            return true;
                        }
                    }else if( ((FilterColumn[])v).length == 0 && dlbclk && model.getCellValue( hitRow+region.getTableRange().getStartRow(), hitCol+region.getTableRange().getStartColumn() ) != null ){
                        return true;
                    }
                }
            }
            break;
        }
        // Area 3 mirrors area 2 for the side area. With bit 0x20, the value field index comes
        // straight from hitType >> 8, with no token override.
        case 3:
            if ( (hitType&0x20)!=0 && dlbclk )
            {
                if ( region.getDefinition().getCache().isExternal() ){
                    MessageBox.show( "w12021" );
                    return true;
                }
                int index= hitType >>8;
                new ValueFieldDialog( view.getAppContext().getMainFrame(), index, sheet, region ).setVisible( true );
                return true;
            }else{  //默认处理
                if ( region.getFieldButtons().processPress(view, me, px, py ) ){
                    clickConsumed = true;
                    return true;
                }
                // The side lookups below use table-relative coordinates, like the header branch
                // does.
                hitRow -= region.getTableRange().getStartRow();
                hitCol -= region.getTableRange().getStartColumn();
                Object o =region.getSideItem( hitRow, hitCol, false );
                if( o == null && dlbclk ){
                    // When nothing is under the cursor, the shape key kind chooses the response.
                    // Kinds 3 and 9 with an external cache, or kind 17 with an empty isLoaded, get
                    // special handling. Kind 0 within the isLoaded column count gets its own
                    // message, kind 1 goes to the view, and everything else gets the generic
                    // message.
                    int type = SheetInteractions.unpackKind( SheetInteractions.getShapeKey( region, hitRow, hitCol ) );
                    if((type==3 || type == 9) && region.getDefinition().getCache().isExternal()){
                        MessageBox.show( "w12021" );
                        return true;
                    }else if(  region.getDefinition().isLoaded().isEmpty() && type == 17 ){
                        new ValueFieldDialog( view.getAppContext().getMainFrame(), 0, sheet, region ).show();
                        return true;
                    }
                    System.out.println(type);
                    if( type == 0 && hitCol-region.getSideArea().getColumnOffset() < region.getDefinition().isLoaded().size() ) {
                        MessageBox.show( "w11095" );
                    } else if( type == 1 ) {
                        return false;
                    } else {
                        MessageBox.show( "w10936" );
                    }
                    return true;
                }
                // A FilterColumn is handled as in the header branch, with the drag armed only on
                // the side area's start row.
                if( o instanceof FilterColumn ) {
                    if(dlbclk ) {
                        if( model.isShapeSelected()  && (model.getProtectionFlags()&0x1000) == 0){
                            MessageBox.show( "w10441" );
                            return true;
                        }
                        if(!((FilterColumn)o).isCalculated()
                                &&(!((FilterColumn)o).isGrouped()||region.getDefinition().isClassicLayout())
                                &&(!((FilterColumn)o).isHidden()||region.getDefinition().isClassicLayout())  ){
                            if(((FilterColumn)o).findIndex()!=-2 )
                                new ItemPropertiesDialog( view.getAppContext().getMainFrame(), (FilterColumn)o, sheet, region, false ).show();
                            return true;
                        }else{
                            return false;
                        }
                    }else{
                        if(hitRow == region.getSideArea().getStartRow()  ) handled = true;
                    }
                }else{
                    if(  o instanceof FilterColumn ){
                        if(hitRow == region.getSideArea().getStartRow()  ) handled = true;
                    }else if( o instanceof ItemFlags){
                        if ( region.getFieldButtons().isOnToggle( view, me, px, py ) ){
                            if ( region.getDefinition().getCache().isExternal() ){
                                MessageBox.show( "w12021" );
                                return true;
                            }
                            clickConsumed = true;
                            ItemFlags flags = ( ItemFlags ) o;

                            // Same flip, copy and restore as in the header branch, but this
                            // side-area toggle goes through refresh instead of refreshTarget and
                            // selects the cell afterwards.
                            flags.setExpanded( !flags.isExpanded() );
                            app.filter.rule.SheetView tmp =sheet.copy();
                            flags.setExpanded( !flags.isExpanded() );
                            region.refresh( tmp, true, -1 );
                            Vector vec = new Vector();
                            int actRow = hitRow + region.getTableRange().getStartRow();
                            int actCol = hitCol + region.getTableRange().getStartColumn();
                            vec.add( new CellRange( actRow, actCol, actRow, actCol ) );
                            region.getSelection().select( vec, actRow, actCol, true );
                            view.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR )  );
                            return true;
                        }
                        // Unlike the header branch, a side-area double-click toggles on every
                        // click count, once the protection, external and editable checks pass.
                        if ( dlbclk  )
                        {
                            if( model.isShapeSelected()  && (model.getProtectionFlags()&0x1000) == 0){
                                MessageBox.show( "w10441" );
                                return true;
                            }
                            if ( region.getDefinition().getCache().isExternal() ){
                                MessageBox.show( "w12021" );
                                return true;
                            }

                            if(!sheet.isEditable() ) return false;
                            {
                                ItemFlags flags = ( ItemFlags ) o;
                                // Here the copy is taken while the flag is still flipped and the
                                // flag is only restored after refreshTarget returns, so the live
                                // session holds the toggled state during the apply.
                                flags.setExpanded( !flags.isExpanded() );
                                region.refreshTarget( sheet.copy(), null, -1 );
                                flags.setExpanded( !flags.isExpanded() );
                            }
                            return true;
                        }
                    }else if( o instanceof FilterColumn[] ){
                        // A value token (owner -2) goes straight to its value field dialog after
                        // the protection check, with no external-cache check. Other tokens open
                        // the detail data dialog in mode 3, or fall back to the view when the
                        // session is not editable.
                        if( ((FilterColumn[])o).length > 0 ) {
                            if ( dlbclk ) {
                                FormulaToken token = ( FormulaToken ) region.getSideToken( hitRow, hitCol , 8 );
                                if ( token != null && token.getOwner() == -2 ) {
                                    if( model.isShapeSelected()  && (model.getProtectionFlags()&0x1000) == 0){
                                        MessageBox.show( "w10441" );
                                        return true;
                                    }
                                    int fieldIdx = token.getArg();
                                    ValueFieldDialog vfd = new ValueFieldDialog( view.getAppContext().getMainFrame(), fieldIdx, sheet, region );
                                    vfd.setVisible( true );
                                    return true;
                                } else {
                                    if( model.isShapeSelected()  && (model.getProtectionFlags()&0x1000) == 0){
                                        MessageBox.show( "w10441" );
                                        return true;
                                    }
                                    if ( region.getDefinition().getCache().isExternal() ){
                                        MessageBox.show( "w12021" );
                                        return true;
                                    }

                                    if(sheet.isEditable()) {
                                        DetailDataDialog ddd = new DetailDataDialog( view.getAppContext().getMainFrame(), region, ( FilterColumn[] ) o, token, 3);
                                        ddd.setVisible( true ); //显示源数据对话框
                                        return true;
                                    } else
                                        return false;
                                }
                            }
                        }else if( ((FilterColumn[])o).length == 0 && dlbclk && model.getCellValue( hitRow+region.getTableRange().getStartRow(), hitCol+region.getTableRange().getStartColumn() ) != null ){
                            return true;
                        }
                    }
                }
            }
            break;
        // Area 4 drills down on a double-click using table-relative coordinates. A locked drill
        // consumes the press without action, and the drill-down result is ignored because the
        // press is consumed either way. Single clicks go to the view.
        case 4:
            if( dlbclk )
            {
                if(!sheet.isEditable() ) {
                    MessageBox.show( "w11848" );
                    return true;
                }
                int drow= hitRow-region.getTableRange().getStartRow();
                int dcol= hitCol-region.getTableRange().getStartColumn();
                if( region.getDefinition().isDrillLocked() )
                    return true;
                if( region.drillDown(drow,dcol) )
                    return true;
                return true;
            }
            return false;
        case 5: //空白字段
        {
            // The cell value is read with sheet coordinates before the conversion to
            // table-relative coordinates used by getDataItem.
            Object df = model.getCellValue( hitRow, hitCol  );
            hitRow -= region.getTableRange().getStartRow();
            hitCol -= region.getTableRange().getStartColumn();
            Object o = region.getDataItem( hitRow, hitCol );
            if( o == null && dlbclk  ){
                MessageBox.show( "w10936" );
                return true;
            }
            if( o instanceof FilterColumn ) {
                if(dlbclk ) {

                    // An empty cell under a FilterColumn is consumed silently in classic layout
                    // and answered with a message otherwise.
                    if( df == null && region.getDefinition().isClassicLayout() ){
                        return true;
                    }
                    if( df == null && !region.getDefinition().isClassicLayout() ){
                        MessageBox.show( "w11848" );
                        return true;
                    }
                    if( model.isShapeSelected()  && (model.getProtectionFlags()&0x1000) == 0){
                        MessageBox.show( "w10441" );
                        return true;
                    }
                    if ( region.getDefinition().getCache().isExternal() ){
                        MessageBox.show( "w12021" );
                        return true;
                    }

                    // Outside classic layout, the dialog opens only when the relative hit lies in
                    // the header area; other cells go to the view.
                    if(!region.getDefinition().isClassicLayout() && !region.getHeaderArea().contains( hitRow, hitCol ) ) return false;
                    ValueFieldDialog vfd = new ValueFieldDialog( view.getAppContext().getMainFrame(), 0, sheet, region ); //项目属性对话框
                    vfd.show();
                    return true;
                }else{
                    handled = true;
                }
            }
            break;
        }
        // Area 6 opens the value field dialog for index hitType >> 8 on a double-click, after the
        // protection and external checks. A single click arms the drag.
        case 6:
            if ( dlbclk )
            {
                if( model.isShapeSelected()  && (model.getProtectionFlags()&0x1000) == 0){
                    MessageBox.show( "w10441" );
                    return true;
                }
                if ( region.getDefinition().getCache().isExternal() ){
                    MessageBox.show( "w12021" );
                    return true;
                }
                ValueFieldDialog vfd = new ValueFieldDialog( view.getAppContext().getMainFrame(), hitType >> 8, sheet, region ); //项目属性对话框
                vfd.show();
                return true;
            }else{
                handled = true;
            }
            break;
        // Unknown areas go to the view's default handling.
        default:
            return false;
        }
/********************************* 向用户展示拖动hint ****************************************/
        int rowType = SheetInteractions.unpackKind( SheetInteractions.getShapeKey( region, hitRow - region.getTableRange().getStartRow(),
                hitCol - region.getTableRange().getStartColumn() ) );

        // For kind 15, a double-click is consumed unless clickCount + 1 is a multiple of 3. For
        // example, count 2 gives 3 % 3 = 0 and falls through, while count 3 gives 4 % 3 = 1 and is
        // consumed.
        if ( dlbclk ){
            if((  me.getClickCount()+1)%3 !=0 && rowType == 15 )
                return true;
        }

        // The drag can be armed only for a generated session that allows moves, whatever the area
        // branches decided.
        if ( !sheet.isGenerated() || BorderPainter.isMoveDisabled( sheet ) ) handled = false;
/********************************* 向鼠标悬浮提请拖放操作提示 ****************************************/
        if( handled && !dlbclk  ) {
            hitRow = ( int ) ( hitPos >> 32 );
            hitCol =  ( int ) ( short ) hitPos ;
            // Flag 16 is the bit that handlePress and handleRelease test with 0x10, and the status
            // line shows the drag prompt. Returning false still lets dispatchMouse forward the
            // press to the view.
            view.setFlags( 16 );
            SheetInteractions.updateCursorAndStatus( view.getAppContext(), "通过鼠标拖放来透视或重排字段", -1 );
        }
        return false;
    }

    /**
     * 处理鼠标单击及释放事件，清除拖放提示状态。
     */
    private static boolean handleRelease( SheetView view, MouseEvent me )
    {
        /********************************* 如已处理按下事件，则清除标记 ****************************************/
        if( clickConsumed  )
        {
            // Release and click both arrive here. For example, after a consumed press, the release
            // clears the mark and returns true, and the click that follows falls through to the
            // flag check.
            clickConsumed = false;
            return true;
        }
/********************************* 无拖放提示状态则不处理 ****************************************/
        if( (view.getFlags() & 0x10) == 0 ) return false;

        // While button 1 is still held, the drag state is kept and the event is consumed.
        if( ( me.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK ) != 0  ) return true;

        // -17 is the bitwise complement of 16, the value set when the drag was armed. The cursor
        // and status are reset with no text, and false leaves the event to other handlers.
        view.setFlags( -17 );
        SheetInteractions.updateCursorAndStatus( view.getAppContext(), null, -1 );
        return false;
    }

    /**
     * 鼠标事件处理
     * @param view 当前视图
     * @param me 当前鼠标事件
     * @param px x坐标
     * @param py y坐标
     * @return 事件是否已处理
     */
    public static boolean dispatchMouse( SheetView view, MouseEvent me, int px, int py )
    {
        // Read-only sheets get no pivot mouse handling at all.
        if( view.getSheet().isReadOnly() )
            return false;

        switch ( me.getID() )
        {
        case MouseEvent.MOUSE_PRESSED:
            // A press is always reported as handled: when handlePress declines it, the event is
            // first forwarded to the view's own mouse handling.
            if( !handlePress( view, me, px, py ) )
                view.forwardMouseEvent( me );
            return true;
        case MouseEvent.MOUSE_CLICKED:
        case MouseEvent.MOUSE_RELEASED:
            return handleRelease( view, me );
        case MouseEvent.MOUSE_MOVED:
        case MouseEvent.MOUSE_ENTERED:
            return updateCursor( view, px, py );
        case MouseEvent.MOUSE_DRAGGED:
            // Drags count as handled only between a consumed press and the next release or click.
            return clickConsumed;
        }
        return false;
    }

    /**
     * 移除当前的活动回话
     */
    public static void removeSession( SheetView view )
    {
        // A null list means no panel has been registered, so there is nothing to dispose.
        if(sessions==null) return;
        // The loop runs backwards, so removing an element does not shift the indices still to be
        // visited. Every panel bound to the view is removed and disposed, not just the first.
        for ( int k = sessions.size(); k-- > 0; )
        {
            if ( sessions.get(k) != null && ( ( PivotFieldPanel ) sessions.get( k ) ).getView() == view )
            {
                PivotFieldPanel session  = ( (PivotFieldPanel)sessions.get( k ) );
                sessions.remove( session );
                session.dispose();
                session = null;
            }
        }

    }

    /**
     * 区域处理，渲染
     */
    public static int renderCell(SheetView view,Graphics2D g,SheetModel2 viewSheet,int x,int y , int w , int h,float zoom,FormulaEvaluator zoomRegion){
        // Painting is delegated to the region's field buttons, and their return value is passed
        // back unchanged. zoomRegion must be non-null.
        return zoomRegion.getFieldButtons().paint( g, view, viewSheet, x, y, w, h, zoom );
    }
}
