package app.text.layout3;

import app.doc.util.TextEditor;
import app.geom.render.LayoutNode;
import app.print.sheet.PageView;
import app.barcode.ShapeEditor;
import app.editor.input.RulerView;
import java.util.Vector;

// Lays out the children of a view in flowing rows, single columns and tables.
public class FlowPainter
{
    private FlowPainter() { }

    /**
     * Returns value only when selection is 1, otherwise null.
     */
    public static String valueIfSelected( int selection, String value )
    {
        if( selection == 1 )
            return value;
        return null;
    }

    /**
     * A forced flow layout with no side gap or height offset.
     */
    public static void layoutSingleRow( PageLayoutView parent, Anchor start, float gap,
          float maxWidth, float maxHeight, int layoutMode, int layoutStyle, float scale )
    {
        layoutFlow( parent, start, gap, 0, 0, maxWidth, maxHeight, layoutMode, layoutStyle, scale, true );
    }

    /**
     * Positions the children of parent from startPoint. When doForce is false only the part from
     * the row before startPoint down to the visible bottom is redone and the parent only grows;
     * when true every child is placed.
     */
    public static void layoutFlow( PageLayoutView parent, Anchor startPoint, float vgap, float lrgap, float heightOffset,
          float maxWidth, float maxHeight, int layoutMode, int layoutStyle, float scale, boolean doForce )
    {
        TextEditor editor = (TextEditor) parent.getEditor();
        if( parent.renderState.layoutType == 1 && editor.getLayoutFormat() == 1 && doForce && parent.getViewMode() != 1 )
        {
            arrangeChildren( parent, startPoint, vgap, lrgap, heightOffset, maxWidth, maxHeight, layoutMode, layoutStyle, scale, doForce );
            return;
        }

        LayoutNode child = parent.isDirectRender() ? parent.getFirstChild() : startPoint;
        final boolean isTable = LayoutUtils.isCellView( parent );

        // vertical gap between objects
        float vgap2 = isTable ? computeTrailingSpace( parent, lrgap, heightOffset, maxWidth, maxHeight, scale, (byte) 1 ) : vgap;

        // A view of type 47 with a positive limit row is laid out by layoutTable, which receives
        // vgap2 as its gap.
        if( parent.getViewType() == 47 && ((CellEditor) parent).getLimitRow() > 0 )
        {
            layoutTable( (CellEditor) parent, startPoint, vgap2, lrgap, heightOffset, maxWidth, maxHeight, layoutMode, layoutStyle, scale, doForce );
            return;
        }

        // Tables start half a gap down, other views a full gap.
        float yPos = isTable ? vgap2 / 2 : vgap;

        // An incremental pass restarts at the start of the row holding the node before startPoint.
        // Walking back, x falls within a row, so a predecessor further right, or in the same
        // column and higher, belongs to the previous row. If none is found, child ends null and
        // layout restarts from the first child.
        if( !doForce )
        {
            // find the last node previously laid out

            child = child.getPrevious();
            if( child != null )
            {
                float prevX = child.getX();
                yPos = child.getY();

                while( child != null )
                {
                    child = child.getPrevious();
                    if( child != null )
                    {
                        // make sure we are left to right, top to bottom

                        float nextX = child.getX();
                        float nextY = child.getY();

                        if( nextX > prevX || (nextX == prevX && nextY < yPos) )
                        {
                            child = child.getNext();           // this is the last node laid out, so position after
                            break;
                        }
                        prevX = nextX;
                    }
                }
            }
        }

        if( child == null )         // if there are no nodes
        {
            child = parent.getFirstChild();
            yPos = isTable ? vgap2 / 2 : vgap;
        }
        else if( !doForce )
        {
            // complete the prior partial layout reposition

            LayoutNode yanode = child;
            float horiz = child.getX();
            yPos = child.getY();

            // Walks forward through that row to take its topmost y as the restart height; child
            // stays at the row start. The walk ends at the first node further left, or in the same
            // column and lower.
            while( yanode != null )
            {
                yanode = yanode.getNext();
                if( yanode != null )
                {
                    float dstX = yanode.getX();
                    float dstY = yanode.getY();

                    if( dstX < horiz || (dstX == horiz && dstY > yPos) )
                    {
                        break;
                    }
                    yPos = Math.min( yPos, dstY );

                    horiz = dstX;
                }
            }
        }

        final float startY = yPos;
        Anchor linkedComponent = (Anchor) child;       // the node being laid out at prior

        // Equals vgap / 2 up to float rounding; tables get no side offset.
        final float horizOffset = isTable ? 0 : vgap * scale / 2 / scale;

        boolean reachedStart = false;

        float usableWidth = maxWidth / scale - horizOffset;

        float heightTotal = 0;             // the total height so we know where to stop

        float maxOfRows = 0;

        // Falls back to one centered column when not even one gap fits or layoutStyle is 1.
        if( usableWidth < vgap || layoutStyle == 1 )
        {
            // one centered column

            while( child != null )
            {
                LayoutNode current = child;
                reachedStart = reachedStart || child == startPoint;

                float childWidth = child.getLayoutWidth( (byte) 0 );
                // Centers the child, never left of horizOffset: usableWidth 500, width 200 and
                // horizOffset 5 give 152.5.
                float spcdxl = (usableWidth - childWidth) / 2 + horizOffset / 2;

                if( child instanceof PageView && editor.getLayoutFormat() == -1 )
                {
                    if( spcdxl < horizOffset ) spcdxl = horizOffset;
                    float sc = vgap2;
                    if( RulerView.verbose )
                    {
                        if( childWidth > usableWidth + horizOffset ) spcdxl = 0;
                        // A child taller than the view is placed at the top with no gap after it.
                        if( child.getHeight() > maxHeight / scale ) { yPos = 0; sc = 0; }
                        child.setLocation( spcdxl, yPos );
                        yPos += child.getHeight() + sc;
                        maxOfRows = Math.max( maxOfRows, childWidth + 2 * spcdxl );
                    }
                    else
                    {
                        child.setLocation( spcdxl, yPos );
                        // Here the height is truncated to a whole number before advancing.
                        yPos += (int) child.getHeight() + vgap2;
                        maxOfRows = Math.max( maxOfRows, childWidth + 2 * spcdxl );
                    }
                }
                else
                {
                    if( spcdxl < horizOffset ) spcdxl = horizOffset;
                    child.setLocation( spcdxl, yPos );
                    yPos += child.getHeight() + vgap2;
                    maxOfRows = Math.max( maxOfRows, childWidth + 2 * spcdxl );
                }
                // In direct-render mode the running height counts twice the baseline instead of
                // the node height.
                heightTotal += parent.isDirectRender()
                        ? ((Anchor) child).getBaseline() + ((Anchor) child).getBaseline()
                        : child.getHeight() + vgap2;

                child = child.getNext();
                // An incremental pass stops once heightTotal, counted from the restart point,
                // passes the visible bottom heightOffset + maxHeight/scale, but only after
                // startPoint has been placed and when the current node is not above that limit;
                // forced passes always run to the last child.
                if( !doForce && heightTotal > heightOffset + maxHeight / scale && reachedStart
                        && !LayoutUtils.isAboveLimit( current, heightOffset + maxHeight / scale ) )
                {
                    break;
                }
            }
            // usableWidth + horizOffset is maxWidth / scale, so the reported width never falls
            // below the view width.
            maxOfRows = Math.max( maxOfRows, usableWidth + horizOffset );
        }
        else
        {
            float baselineSpan = 0;
            Vector<LayoutNode> line = new Vector<>();
            final boolean rightJustified =
                    ((TextEditor) linkedComponent.getEditor()).getDocument().getParagraphFormat().getAlignment() == 1 ||
                    ((TextEditor) linkedComponent.getEditor()).getDocument().getParagraphFormat().getAlignment() == 15;

            rowLoop:
            while( child != null )
            {
                LayoutNode current = child;
                reachedStart = reachedStart || child == startPoint;

                float firstSpan = 2 * vgap + child.getLayoutWidth( (byte) 0 );
                float remaining = usableWidth - firstSpan;

                // A child wider than the row with a gap on each side gets a row of its own at x =
                // vgap; spcdxl only widens the reported width.
                if( remaining <= 0 )
                {
                    // the component is too wide for the space
                    child.setLocation( vgap, yPos );
                    yPos += child.getHeight() + vgap2;
                    float spcdxl = (usableWidth - firstSpan) / 2 + vgap + horizOffset / 2;
                    if( spcdxl < horizOffset ) spcdxl = horizOffset;
                    maxOfRows = Math.max( maxOfRows, Math.max( firstSpan - 2 * vgap + 2 * spcdxl, usableWidth + horizOffset ) );
                    child = child.getNext();
                    continue;
                }

                float rowSpan = firstSpan;
                float rowHeight = child.getHeight();
                float step = firstSpan - vgap;
                // fullSpan is the width of a regular row of items as wide as the first. With
                // usableWidth 500, vgap 10 and a first width of 80: firstSpan 100, remaining 400,
                // step 90, four more fit, fullSpan 460, and with horizOffset 5 xPos is 20 + 10 +
                // 2.5 = 32.5.
                float fullSpan = firstSpan + (int) (remaining / step) * step;
                float xPos = (usableWidth - fullSpan) / 2 + vgap + horizOffset / 2;
                boolean unevenHeights = false;
                int count = 0;

                // The first child is always placed; each later child joins only if its width plus
                // gap still fits in remaining. After the last child the loop keeps spending the
                // last step on empty slots, so count reflects how many columns would fit; those
                // slots add nothing to rowSpan.
                while( remaining >= 0 )
                {
                    if( child != null )
                    {
                        line.add( child );
                        child.setLocation( xPos, yPos );
                        xPos += step;
                        float childHeight = child.getHeight();
                        if( rowHeight != childHeight )
                        {
                            if( rowHeight < childHeight )
                                rowHeight = childHeight;
                            unevenHeights = true;
                        }
                        baselineSpan = Math.max( ((Anchor) child).getBaseline() + ((Anchor) child).getBaseline(), baselineSpan );
                        child = child.getNext();
                        // A positive layoutStyle caps the children per row at that number.
                        if( ++count >= layoutStyle && layoutStyle > 0 )
                            break;
                        if( child != null )
                        {
                            float childWidth = child.getLayoutWidth( (byte) 0 );
                            // A zero-width child advances the row by nothing, not even the gap.
                            step = childWidth + (childWidth > 0 ? vgap : 0);
                        }
                    }
                    else
                    {
                        if( count >= layoutStyle - 1 && layoutStyle > 0 )
                            break;
                        count++;
                    }
                    remaining -= step;
                    if( child != null )
                        rowSpan += remaining >= 0 ? step : 0;
                }

                // re-center the row if it is not a regular grid
                int columnLimit = parent.getMaxColumns();
                int size;
                // The row is rebuilt from rowSpan when heights differ, it is shorter than the
                // regular grid, layoutStyle is above 1, or more slots fit than the parent allows;
                // each cell is also centered in the row height. With usableWidth 500, gap 10 and
                // widths 80 and 120, rowSpan is 230 and the cells start at 145 and 235.
                if( (unevenHeights || rowSpan != fullSpan || layoutStyle > 1 || columnLimit < count) && (size = line.size()) > 0 )
                {
                    float x = (usableWidth - rowSpan) / 2 + vgap;
                    for( int i = 0; i < size; i++ )
                    {
                        LayoutNode cell = line.get( i );
                        cell.setLocation( x, yPos + (rowHeight - cell.getHeight()) / 2 );
                        float cellWidth = cell.getLayoutWidth( (byte) 0 );
                        x += rowSpan > 0 ? cellWidth + vgap : 0;
                    }
                }

                // mirror the row for right-to-left alignments
                int lineSize;
                // Alignment 1 or 15 mirrors the row: the first cell is reflected across the usable
                // width and each later cell goes left of the previous by its own width plus gap.
                // With usableWidth 500, horizOffset 5 and the cells above, x becomes 280 and 150.
                if( (lineSize = line.size()) > 0 && rightJustified )
                {
                    LayoutNode first = line.get( 0 );
                    float x = usableWidth - first.getX() - first.getWidth() + horizOffset;
                    first.setX( x );
                    for( int i = 1; i < lineSize; i++ )
                    {
                        LayoutNode cell = line.get( i );
                        float cellWidth = cell.getLayoutWidth( (byte) 0 );
                        x -= cellWidth > 0 ? cellWidth + vgap : 0;
                        cell.setX( x );
                    }
                }
                line.clear();

                yPos += rowHeight + vgap2;
                heightTotal += rowHeight + vgap2;
                maxOfRows = Math.max( maxOfRows, usableWidth + horizOffset );
                // Unlike the column branch, a direct-render parent is always laid out to the end.
                if( !doForce && heightTotal > heightOffset + maxHeight / scale && reachedStart
                        && !LayoutUtils.isAboveLimit( current, heightOffset + maxHeight / scale ) && !parent.isDirectRender() )
                {
                    break rowLoop;
                }
            }
        }

        float totalHeight = Math.max( maxHeight / scale, yPos );

        // center the children vertically
        if( (startY == vgap && !parent.needsLayout || parent.layoutDirty) && maxHeight / scale > yPos )
        {
            float newOffset = (totalHeight - yPos) / 2;

            for( LayoutNode node = parent.getFirstChild(); node != null; node = node.getNext() )
                node.setY( node.getY() + newOffset );
        }

        // Incremental passes only grow the parent; forced passes set the size even when smaller
        // and then call removeBean. Direct-render parents are sized in arrangeLines.
        if( !doForce && (parent.getHeight() < totalHeight || parent.getWidth() < maxOfRows) )
        {
            if( !parent.isDirectRender() )
                parent.setSize( maxOfRows, totalHeight );
        }
        else if( doForce )
        {
            if( !parent.isDirectRender() )
                parent.setSize( maxOfRows, totalHeight );
            ((ShapeEditor) parent.getOwner().getComponentAt( 2 )).removeBean();
        }

        arrangeLines( parent, linkedComponent, scale, maxHeight, maxOfRows, doForce );
    }

    /**
     * Table variant of layoutFlow: the same row packing plus a limiting cell at getLimitRow,
     * getLimitColumn that starts at getLimitY; no vertical centering.
     */
    public static void layoutTable( CellEditor parent,
            Anchor startPoint, float vgap, float lrgap, float heightOffset,
            float maxWidth, float maxHeight, int layoutMode, int layoutStyle,
            float scale, boolean doForce )
    {
        LayoutNode child = startPoint;

        float yPos = vgap / 2;

        float heightLimit = parent.getLimitY();
        final int cellLayoutRow = parent.getLimitRow();
        final int cellLayoutCol = parent.getLimitColumn();

        // With a relayout pending, the limit row and column stay but the limit y is reset from the
        // editor's visible top, or without an editor from an estimate around the middle of the
        // view.
        if( child != null && ((PageLayout2) parent.getLayout()).isRelayoutNeeded() )
        {
            TextEditor tc = (TextEditor) parent.getEditor();
            parent.setLimit( cellLayoutRow, cellLayoutCol,
                    tc != null ? (float) tc.getVisibleRect().getY() : heightOffset + maxHeight / 2 - child.getHeight() / 2 * scale );
            heightLimit = parent.getLimitY();
        }

        // if any limits are relevant to table, then heightLimit > 0

        final boolean limitsActive = heightLimit > 0;

        if( !doForce )
        {
            child = child.getPrevious();

            // For a single column the restart is the node before startPoint, or startPoint itself
            // when it has none; no row scan is done.
            if( layoutStyle == 1 )
            {
                child = child == null ? startPoint : child;
            }
            else if( child != null )
            {
                float prevX = child.getX();
                yPos = child.getY();

                while( child != null )
                {
                    child = child.getPrevious();
                    if( child != null )
                    {
                        float nextX = child.getX();
                        float nextY = child.getY();
                        if( nextX > prevX || (nextX == prevX && nextY < yPos) )
                        {
                            child = child.getNext();           // this is the last node laid out, so position after
                            break;
                        }
                        prevX = nextX;
                    }
                }
            }
        }

        if( child == null )         // if there are no nodes
        {
            child = parent.getFirstChild();
            yPos = vgap / 2;
        }
        else if( !doForce )
        {
            // complete the prior partial layout reposition in normal sequence

            LayoutNode yanode = child;
            float dstX = child.getX();
            yPos = child.getY();

            while( yanode != null )
            {
                yanode = yanode.getNext();
                if( yanode != null )
                {
                    float prevX = dstX;
                    float nextX = yanode.getX();
                    float dstY = yanode.getY();
                    if( nextX < prevX || (nextX == prevX && dstY > yPos) )
                    {
                        break;
                    }
                    yPos = Math.min( yPos, dstY );
                    dstX = nextX;
                }
            }
        }

        Anchor linkedComponent = (Anchor) child;
        final float horizOffset = 0;
        boolean reachedStart = false;
        float usableWidth = maxWidth / scale - horizOffset;
        float maxOfRows = 0;

        if( usableWidth < vgap || layoutStyle == 1 )
        {
            // just do one column, centered - remember layout could be called for specific node

            while( child != null )
            {
                LayoutNode current = child;
                Anchor childAnchor = (Anchor) child;
                int row = childAnchor.getRow();
                reachedStart = reachedStart || child == startPoint;

                float widthOfCell = child.getLayoutWidth( (byte) 0 );
                float x = (usableWidth - widthOfCell) / 2 + horizOffset / 2;
                if( x < horizOffset )
                    x = horizOffset;

                // the limiting cell restarts at the limit height
                float top = limitsActive && row == cellLayoutRow && childAnchor.getColumn() == cellLayoutCol ? heightLimit : yPos;
                // A cell in a row before the limiting row whose bottom plus gap would pass
                // heightLimit is moved up by its own height plus gap. With limit 300, gap 10,
                // height 50 and yPos 260 it is placed at 200.
                boolean belowLimit = !(limitsActive && top + child.getHeight() + vgap > heightLimit && row < cellLayoutRow);
                final float y = belowLimit ? top : top - child.getHeight() - vgap;

                child.setLocation( x, y );

                // The advance test uses >= while placement uses >, so a cell ending exactly on the
                // limit keeps its place but yPos does not move. With limit 300, gap 10, height 50
                // and yPos 240 the cell sits at 240 and the next one lands there too. A moved cell
                // at 200 also leaves yPos at 260, so such cells stack at one y.
                yPos = y + (!(limitsActive && y + child.getHeight() + vgap >= heightLimit && row < cellLayoutRow)
                        ? child.getHeight() + vgap : 0);

                maxOfRows = Math.max( maxOfRows, widthOfCell + 2 * x );

                child = child.getNext();         // get the next component in the group
                if( !doForce && yPos > heightOffset + maxHeight / scale && reachedStart
                        && !LayoutUtils.isAboveLimit( current, heightOffset + maxHeight / scale ) )
                    break;
            }
            maxOfRows = Math.max( maxOfRows, usableWidth + horizOffset );
        }
        else
        {
            Vector<LayoutNode> line = new Vector<>();
            final boolean isRightJustified =
                ((TextEditor) parent.getEditor()).getDocument().getParagraphFormat().getAlignment() == 1 ||
                ((TextEditor) parent.getEditor()).getDocument().getParagraphFormat().getAlignment() == 15;

            while( child != null )
            {
                LayoutNode current = child;
                reachedStart = reachedStart || child == startPoint;
                Anchor childAnchor = (Anchor) child;
                int row = childAnchor.getRow();

                float top = limitsActive && row == cellLayoutRow && childAnchor.getColumn() == cellLayoutCol ? heightLimit : yPos;
                boolean belowLimit = !(limitsActive && top + child.getHeight() + vgap > heightLimit && row < cellLayoutRow);
                final float y = belowLimit ? top : top - child.getHeight() - vgap;

                float firstSpan = 2 * vgap + child.getLayoutWidth( (byte) 0 );
                float remaining = usableWidth - firstSpan;

                if( remaining <= 0 )
                {
                    child.setLocation( vgap, y );
                    yPos = y + (!(limitsActive && y + child.getHeight() + vgap > heightLimit && row < cellLayoutRow)
                            ? child.getHeight() + vgap : 0);
                    child = child.getNext();
                    maxOfRows = Math.max( firstSpan, Math.max( maxOfRows, usableWidth + horizOffset ) );
                    continue;
                }

                float rowSpan = firstSpan;
                float rowHeight = child.getHeight();
                float step = firstSpan - vgap;
                float fullSpan = firstSpan + (int) (remaining / step) * step;
                float xPos = (usableWidth - fullSpan) / 2 + vgap + horizOffset / 2;
                boolean unevenHeights = false;
                int count = 0;

                while( remaining >= 0 )
                {
                    if( child != null )
                    {
                        line.add( child );
                        child.setLocation( xPos, y );
                        xPos += step;
                        float childHeight = child.getHeight();
                        if( rowHeight != childHeight )
                        {
                            if( rowHeight < childHeight )
                                rowHeight = childHeight;
                            unevenHeights = true;
                        }
                        child = child.getNext();
                        if( ++count >= layoutStyle && layoutStyle > 0 )
                            break;
                        if( child == null )
                        {
                            remaining -= step;
                            rowSpan += remaining >= 0 ? step : 0;
                            continue;
                        }
                        Anchor next = (Anchor) child;
                        float childWidth = child.getLayoutWidth( (byte) 0 );
                        step = childWidth + (childWidth > 0 ? vgap : 0);
                        // The limiting cell always begins a new row, so it can start at
                        // heightLimit.
                        if( next.getRow() != cellLayoutRow || next.getColumn() != cellLayoutCol )
                        {
                            remaining -= step;
                            rowSpan += remaining >= 0 ? step : 0;
                            continue;
                        }
                        // the limiting cell starts a new row
                        rowSpan += remaining >= step ? step : 0;
                        break;
                    }
                    else
                    {
                        if( count >= layoutStyle - 1 && layoutStyle > 0 )
                            break;
                        count++;
                        remaining -= step;
                        rowSpan += remaining >= 0 ? step : 0;
                    }
                }

                int size;
                if( (unevenHeights || rowSpan != fullSpan || layoutStyle > 1) && (size = line.size()) > 0 )
                {
                    float x = (usableWidth - rowSpan) / 2 + vgap;
                    for( int i = 0; i < size; i++ )
                    {
                        LayoutNode cell = line.get( i );
                        cell.setLocation( x, y + (rowHeight - cell.getHeight()) / 2 );
                        float cellWidth = cell.getLayoutWidth( (byte) 0 );
                        x += rowSpan > 0 ? cellWidth + vgap : 0;
                    }
                }

                int lineSize;
                if( (lineSize = line.size()) > 0 && isRightJustified )
                {
                    LayoutNode first = line.get( 0 );
                    float x = usableWidth - first.getX() - first.getWidth() + horizOffset;
                    first.setX( x );
                    for( int i = 1; i < lineSize; i++ )
                    {
                        LayoutNode cell = line.get( i );
                        float cellWidth = cell.getLayoutWidth( (byte) 0 );
                        x -= cellWidth > 0 ? cellWidth + vgap : 0;
                        cell.setX( x );
                    }
                }
                line.clear();

                // As in the single column, yPos stays put when a row before the limiting row would
                // pass the limit.
                yPos = y + (!(limitsActive && y + rowHeight + vgap > heightLimit && row < cellLayoutRow) ? rowHeight + vgap : 0);
                maxOfRows = Math.max( maxOfRows, usableWidth + horizOffset );
                if( !doForce && yPos > heightOffset + maxHeight / scale && reachedStart
                        && !LayoutUtils.isAboveLimit( current, heightOffset + maxHeight / scale ) )
                    break;
            }
        }

        float totalHeight = Math.max( maxHeight / scale, yPos );
        if( !doForce && (parent.getHeight() < totalHeight || parent.getWidth() < maxOfRows) )
        {
            if( !parent.isDirectRender() )
                parent.setSize( maxOfRows, totalHeight );
        }
        else if( doForce )
        {
            if( !parent.isDirectRender() )
                parent.setSize( maxOfRows, totalHeight );
            ((ShapeEditor) parent.getOwner().getComponentAt( 2 )).removeBean();
        }

        arrangeLines( parent, linkedComponent, scale, maxHeight, maxOfRows, doForce );
    }

    /**
     * For direct-render parents, groups children into lines by vertical overlap, aligns them on
     * baselines and sizes the parent.
     */
    private static void arrangeLines( PageLayoutView parent, Anchor bl, float scale, float maxHeight, float width, boolean doForce )
    {
        if( parent.getViewType() == 47 ) return;

        // Only direct-render parents are grouped into lines; others just have the arranged flag
        // cleared.
        if( !parent.isDirectRender() )
        {
            for( Anchor node = (Anchor) parent.getFirstChild(); node != null; node = (Anchor) node.getNext() )
                node.setArranged( false );
            return;
        }

        Anchor node = (Anchor) parent.getFirstChild();
        Vector<Anchor> line = new Vector<>();
        float y = 0;
        float max = 0;
        Anchor hmax = node;
        boolean first = true;
        boolean found = false;

        do
        {
            // collect the nodes that overlap the current line
            float horizontal = node.getY() + node.getHeight();
            // A line holds the node that opens it and every following node whose top is not below
            // that node's bottom; children are taken in list order.
            for( ; node != null && node.getY() <= horizontal; node = (Anchor) node.getNext() )
            {
                node.setArranged( true );
                line.add( node );
                found = found || node == bl;

                // hmax keeps the lowest-topped node seen so far and is not reset per line; it is
                // only read for the first line.
                if( node.getY() > hmax.getY() ) hmax = node;

                // Each line is as tall as its tallest line height plus 10.
                max = Math.max( max, node.getLineHeight() + 10 );
            }

            if( first && hmax != null )
            {
                // (4 - b*scale)/scale + b reduces to 4/scale, so the first line's reference y is a
                // 4-unit screen margin whatever the baseline; at scale 2 it is 2.
                y = (4 - hmax.getBaseline() * scale) / scale + hmax.getBaseline();
            }

            // Lines before the one holding bl keep their y; from that line on every line is
            // placed, while y advances for all.
            for( int i = 0, s = line.size(); i < s && found; i++ )
            {
                Anchor cell = line.get( i );
                // Centers each node's line height in the line and lifts it by its baseline: y 2,
                // baseline 12, max 30 and line height 20 give a top of -5.
                cell.setY( y - cell.getBaseline() + (max - cell.getLineHeight()) / 2 );
            }

            if( first )
            {
                // Later lines start from the 4/scale margin plus the first line's height, whatever
                // hmax was.
                y = 4 / scale;
            }
            y += max;
            max = 0;

            line.clear();
            first = false;
        }
        while( node != null );

        // resize the layout manager

        float heightTotal = Math.max( maxHeight / scale, y + 3 );
        if( (!parent.needsLayout || parent.layoutDirty) && maxHeight / scale > y + 3 )
        {
            float newOffset = (heightTotal - y - 3) / 2;

            for( LayoutNode cell = parent.getFirstChild(); cell != null; cell = cell.getNext() )
                cell.setY( cell.getY() + newOffset );
        }

        if( !doForce && (parent.getHeight() < heightTotal || parent.getWidth() < width) )
            parent.setSize( width, heightTotal );
        else if( doForce )
            parent.setSize( width, heightTotal );
    }

    /**
     * Lays direct-render children left to right from x = 5 with 10 units between content widths,
     * shifting each by its offset so its content starts at the running x. Widths 100 and 60 with
     * no offset give x 5 and 115 and a width of 185.
     */
    private static void arrangeColumns( PageLayoutView parent, Anchor bl, float scale, float maxWidth, float height, boolean doForce )
    {
        if( parent.getViewType() == 47 ) return;

        // Other parents only have arranging and clipping turned off.
        if( !parent.isDirectRender() )
        {
            for( Anchor node = (Anchor) parent.getFirstChild(); node != null; node = (Anchor) node.getNext() )
            {
                node.setArranged( false );
                ( ( CellBorder ) node ).setClipping( false );
            }
            return;
        }

        Anchor node = (Anchor) parent.getFirstChild();
        float x = 5;
        boolean first = true;
        boolean found = false;

        for( ; node != null; node = (Anchor) node.getNext() )
        {
            node.setArranged( true );
            ( ( CellBorder ) node ).setClipping( true );
            float left = x - node.getOffsetX();
            x += ( ( CellBorder ) node ).getContentWidth() + 10;
            node.setX( left );
        }

        // resize the layout manager

        float widthTotal = Math.max( maxWidth / scale, x );

        if( !doForce && ( parent.getHeight() < height || parent.getWidth() < widthTotal ) )
            parent.setSize( widthTotal, height );
        else if( doForce )
            parent.setSize( widthTotal, height );
    }

}
